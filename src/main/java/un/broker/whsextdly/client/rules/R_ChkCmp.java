/*
 * Validates the company code in the owner data set against the server and, when valid, fills in
 * and locks the company name. The rule sends the code and the document's WDE date as a middle
 * event, then branches on the returned data set. An exception or no result, no NAM, or a false or
 * absent STA each raise an error on the code field; otherwise NAM is copied in.
 */
package un.broker.whsextdly.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.whsextdly.C_WhsExtDly;
import un.broker.whsextdly.D_WhsExtDly;

public class R_ChkCmp extends Rule implements C_WhsExtDly {
	private D_WhsExtDly doc;
	public R_ChkCmp(D_WhsExtDly doc) {
		this.doc = doc;
	}

	@Override
	protected void apply(KernelEvent e) {

		DataField d = e.getDataField();
		// Without a triggering field, the owner's company code is the one checked.
		if (d == null)
			d = doc.ds("OWN").de("COD");
		DataSet ds = d.getParent();
		// A blank code unlocks the name so it can be typed by hand, and skips the server call.
		if (d.getContent() == null || d.getContentString().trim().equals("")) {
			ds.de("NAM").setEnabled(true);
			return;
		}
		DataSet source = new DataSet();
		source.add("COD");
		source.de("COD").tryToSetContent(ds.de("COD").getContent());
		source.add("DAT");
		source.de("DAT").tryToSetContent(doc.de("WDE").getContent());

		TransactionEvent te = doc.applyMiddleEvent(2030, source);

		if (te.getException() != null || te.getResult() == null)
			setError(d, lng("System error: Server exception in rule un.broker.asysad.client.rules.R_ChkCmp"), e);
		else if (te.getResult().de("NAM") == null)
			setError(doc.ds("OWN").de("COD"), lng("Company code incorrect"));
		else if(te.getResult().de("STA") == null || !te.getResult().de("STA").getBoolean(false))
			setError(doc.ds("OWN").de("COD"), lng("Company is suspended"));
		else {
			DataSet result = te.getResult();
			ds.de("NAM").tryToSetContent(result.de("NAM").getString(""));
			ds.de("NAM").changeOriginalContent();
			ds.de("NAM").setEnabled(false);
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
