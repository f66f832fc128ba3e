/*
 * Each time it applies, attaches an R_ExecSuspProc data-verify rule to the TAR PRC EXT field of
 * the stored document's items.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

public class R_SuspProcAfterXML extends Rule{
	private transient D_asysad doc;
    private transient VD_asysad vd;

	public  R_SuspProcAfterXML(D_asysad doc) {
		this.doc = doc;
	}

	public  R_SuspProcAfterXML(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}

	public void apply(KernelEvent e) {
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)doc.ds("ITM");
		KNumberedSubDocument itm = null;
		// The loop reads item i+1, so it covers items 2 through the count; with 3 items it visits
		// 2 and 3, and item 1 gets no rule.
		for (int i=1;i<itm_sds.countDocuments();i++)
		{
			itm = (KNumberedSubDocument)itm_sds.at(i+1);
			itm.ds("TAR").ds("PRC").de("EXT").addRule(new R_ExecSuspProc(doc, vd), KernelEventConstants.DATA_VERIFY);
		}
	}
}
