/*
 * When the final action's ID is 258, copies EXP, IMP, DOC, CRI and ADM from the server's
 * RES/normal data set into the document. It then disables DAT/END and fills it with the server's
 * end date.
 */
package un.broker.selregcriteria.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;

import un.broker.selregcriteria.C_SelRegCriteria;
import un.broker.selregcriteria.D_SelRegCriteria;

public class VR_Done extends Rule implements C_SelRegCriteria
{
	D_SelRegCriteria doc;
	public VR_Done(D_SelRegCriteria doc)
	{
		this.doc = doc;
	}
	public void apply(KernelEvent e)
	{
		OperationDoneEvent ev = (OperationDoneEvent) e;
		if (ev.getFinalAction().getID() == 258)
		{
			// 'RES' VALUES
			DataSet set = ev.getServerEvent().getDataSet();
			DataSet result = set.ds("RES");
			doc.de("EXP").tryToSetContent(result.ds("normal").de("EXP").getContent());
			doc.de("IMP").tryToSetContent(result.ds("normal").de("IMP").getContent());
			doc.de("DOC").tryToSetContent(result.ds("normal").de("DOC").getContent());
			doc.de("CRI").tryToSetContent(result.ds("normal").de("CRI").getContent());
			doc.de("ADM").tryToSetContent(result.ds("normal").de("ADM").getContent());
			// The end date is locked before being set, so the value shown is the server's and the
			// user cannot change it.
			doc.ds("DAT").de("END").setEnabled(false);
			doc.ds("DAT").de("END").tryToSetContent(result.ds("normal").ds("DAT").de("END").getContent());
		}
	}
}
