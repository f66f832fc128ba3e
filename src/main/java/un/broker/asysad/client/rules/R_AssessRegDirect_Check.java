/*
 * Revalidates key declaration fields for operations 281 and 297 of a send-preparation event. It
 * fires event 19 on company codes, the declarant code, the financial account, destination and
 * export country, and each item's tariff and origin fields. It then reads each field's error
 * status. On any Data.ERROR, it shows a localized dialog and consumes the event.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

public class R_AssessRegDirect_Check extends Rule {
	
	/**
	 * Declaration whose fields are revalidated; supplied by the constructor.
	 */
	private D_asysad sad;
	
	public R_AssessRegDirect_Check(D_asysad sad) {
		this.sad = sad;		
	}

	@Override
	protected void apply(KernelEvent e) {
		// An event that is not a PrepareDocumentToSendEvent throws ClassCastException at this
		// cast.
		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent)(Object)e;
		int op = ev.getOperation().getID();
		// Only the direct assess/register operations are checked
		if(op != 281 && op != 297)
			return;
		boolean error = false;
		
		DataSet cmp = sad.ds("CMP");
		DataSet dec = sad.ds("DEC");

		// Each fire stands outside the || expression, so every field is still revalidated after
		// the first error; only the status read is short-circuited.
		cmp.ds("EXP").de("COD").fire(new KernelEvent(cmp.ds("EXP").de("COD"), 19));
		error = error || (cmp.ds("EXP").de("COD").getErrorStatus() == Data.ERROR);

		cmp.ds("CON").de("COD").fire(new KernelEvent(cmp.ds("CON").de("COD"), 19));
		error = error || (cmp.ds("CON").de("COD").getErrorStatus() == Data.ERROR);

		cmp.ds("FIS").de("COD").fire(new KernelEvent(cmp.ds("FIS").de("COD"), 19));
		error = error || (cmp.ds("FIS").de("COD").getErrorStatus() == Data.ERROR);				

		dec.de("COD").fire(new KernelEvent(dec.de("COD"), 19));
		error = error || (dec.de("COD").getErrorStatus() == Data.ERROR);

		sad.ds("FIN").de("ACC").fire(new KernelEvent(sad.ds("FIN").de("ACC"), 19));
		error = error || (sad.ds("FIN").de("ACC").getErrorStatus() == Data.ERROR);	

		// Destination and export country groups fire both COD and CRG before testing either, and
		// the group counts as an error if either one fails.
		sad.ds("GEN").ds("CTY").ds("DES").de("COD").fire(new KernelEvent(sad.ds("GEN").ds("CTY").ds("DES").de("COD"), 19));
		sad.ds("GEN").ds("CTY").ds("DES").de("CRG").fire(new KernelEvent(sad.ds("GEN").ds("CTY").ds("DES").de("CRG"), 19));
		error = error || ((sad.ds("GEN").ds("CTY").ds("DES").de("COD").getErrorStatus() == Data.ERROR) || (sad.ds("GEN").ds("CTY").ds("DES").de("CRG").getErrorStatus() == Data.ERROR));

		sad.ds("GEN").ds("CTY").ds("EPT").de("COD").fire(new KernelEvent(sad.ds("GEN").ds("CTY").ds("EPT").de("COD"), 19));
		sad.ds("GEN").ds("CTY").ds("EPT").de("CRG").fire(new KernelEvent(sad.ds("GEN").ds("CTY").ds("EPT").de("CRG"), 19));
		error = error || ((sad.ds("GEN").ds("CTY").ds("EPT").de("COD").getErrorStatus() == Data.ERROR) || (sad.ds("GEN").ds("CTY").ds("EPT").de("CRG").getErrorStatus() == Data.ERROR));
		
		KNumberedSubDataSet itm_sds1 = (KNumberedSubDataSet) sad.ds("ITM");
		
		// Both HS code parts are checked on every item, while origin country and CRG are fired
		// only when they hold content, so an empty origin never raises an error here.
		for (int j = 1; j <= itm_sds1.countDocuments(); j++) {
			DataSet itm1 = itm_sds1.getDocument(j);
			itm1.ds("TAR").ds("HSC").de("NB1").fire(new KernelEvent(itm1.ds("TAR").ds("HSC").de("NB1"), 19));
			itm1.ds("TAR").ds("HSC").de("NB2").fire(new KernelEvent(itm1.ds("TAR").ds("HSC").de("NB2"), 19));
			error = error || (itm1.ds("TAR").ds("HSC").de("NB1").getErrorStatus() == Data.ERROR) || (itm1.ds("TAR").ds("HSC").de("NB2").getErrorStatus() == Data.ERROR);
		
					if (itm1.ds("GDS").ds("ORG").de("CTY").getContent() != null) {
						itm1.ds("GDS").ds("ORG").de("CTY").fire(new KernelEvent(itm1.ds("GDS").ds("ORG").de("CTY"), 19));		
						error = error || itm1.ds("GDS").ds("ORG").de("CTY").getErrorStatus() == Data.ERROR;
					}
					
					if (itm1.ds("GDS").ds("ORG").de("CRG").getContent() != null) {
						itm1.ds("GDS").ds("ORG").de("CRG").fire(new KernelEvent(itm1.ds("GDS").ds("ORG").de("CRG"), 19));		
						error = error || itm1.ds("GDS").ds("ORG").de("CRG").getErrorStatus() == Data.ERROR;
					}
		}
		
		// One dialog reports all failures with two localized lines; consume runs only on failure,
		// so a declaration that passes leaves the event untouched.
		if (error) {
			KOptionPane.showMessageDialog(
					DesktopMain.sharedInstance(),
					lng("Impossible to assess this declaration!") + "\n" + lng("Please retrieve this declaration and check it."));					
			e.consume();
			}
		
	}
	

	/**
	 * Resolves property as a key in the un.asybrk bundle.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk",property);
	}
}
