/*
 * Checks the extension request before it goes on. The delay DLY must be present and positive, and
 * must not exceed the limit read from UN_CPR_TAB for ACT_COD 07 as of the WDE date. At least one
 * product must also be selected in SEL.
 */
package un.broker.whsextdly.client.rules;

import java.util.Date;
import java.util.Iterator;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.whsextdly.C_WhsExtDly;
import un.broker.whsextdly.D_WhsExtDly;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;

public class R_DocumentVerify extends Rule implements C_WhsExtDly {
	
	D_WhsExtDly doc;

	public R_DocumentVerify(D_WhsExtDly doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		
		String time_ = doc.de("DLY").getString("");
		if("".equals(time_)) {
			setError(doc.de("DLY"), lng("Extension delay mandatory"), e);
			return;
		}
		int time = Integer.parseInt(time_);
		
		// There is no return here, so a non-positive delay still goes through the table check
		// below.
		if (time <= 0) {
			setError(doc.de("DLY"), lng("Warehouse time delay must be more than 0"), e);
		}
		ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
		Iterator<?> iterator = verifier.find("UN_CPR_TAB", 
					(Date)doc.de("WDE").getContent(),
					"CPR_DEL",
					"ACT_COD", "07");
		// Only the first matching CPR_DEL value is compared; for example, a delay of 30 against a
		// limit of 20.0 is rejected, while 20 passes.
		if(iterator.hasNext() && time > (Double)iterator.next()) {
			setError(doc.de("DLY"), lng("Warehouse delay is greater than that authorised by the requested procedure"), e);
		}

		if (iterator != null) {
			verifier.closeIterator(iterator);
		}
		
		KNumberedSubDataSet prod_sel_sds = (KNumberedSubDataSet) doc.ds("SEL");
		if (prod_sel_sds.countDocuments() == 0) {
			KOptionPane.showMessageDialog(
					DesktopMain.sharedInstance(),
					lng("No product selected for delay extension"));
			// Consuming the event stops it once the message has been shown.
			e.consume();
			return;
		}
	}

	public static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
