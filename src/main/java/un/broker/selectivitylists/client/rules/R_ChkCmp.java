/*
 * Validates a company code entered in a field, only for New or Update operations, by asking the
 * server with event 2026. The returned name is copied into NAM of the field's own dataset.
 */
package un.broker.selectivitylists.client.rules;

import java.util.Date;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;

public class R_ChkCmp extends Rule implements C_selectivitylists {

	private D_selectivitylists doc;

	protected void apply(KernelEvent e) {
		DataField d = e.getDataField();
		DataSet ds = d.getParent();
		D_selectivitylists doc = (D_selectivitylists) d.getDocument();
		if (doc == null) {
			return;
		}
		if (doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Update")) {
			// A blank code clears NAM and returns without calling the server.
			if (d.getContent() == null || d.getContentString().trim().equals("")) {
				ds.de("NAM").tryToSetContent("");
				return;
			}
		} else
			return;
		// The lookup filter carries the code, the document's WDE date as DAT, and its LNG
		// language.
		DataSet source = new DataSet();
		source.add("COD");
		source.de("COD").copyFrom(d);
		source.add("DAT");
		source.de("DAT").tryToSetContent((Date) doc.de("WDE").getContent());
		source.add("LNG");
		source.de("LNG").tryToSetContent(doc.de("LNG").getContent());
		TransactionEvent te = doc.applyMiddleEvent(2026, source);
		// A server exception or a null result reports a system error on the field together with
		// the event, and NAM keeps its previous value.
		if (te.getException() != null || te.getResult() == null) {
			setError(
					d,
					lng("System error: Server exception in rule un.broker.selectivitylists.client.rules.R_ChkCmp"),
					e);
			return;
		} else {
			DataSet dest = te.getResult();
			// A null NAM in the reply means the code is unknown: an error is set and NAM is
			// cleared.
			if (dest.de("NAM").getContent() != null) {
				ds.de("NAM").tryToSetContent(dest.de("NAM").getString(""));
			} else {
				setError(d, lng("Company code incorrect"));
				ds.de("NAM").tryToSetContent("");
			}
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
