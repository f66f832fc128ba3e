/*
 * When an invoice form is selected, this rule reads the value declaration reference number and
 * date from the invoice page's data, sends them to the middle tier through the document, and fires
 * a start operation event that opens the matching value declaration for viewing. If either
 * reference field is empty it stops with no message. If the middle tier returns no result, no item
 * or no item data, it shows a "not created" message instead.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualPage;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.DS_Invoice;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_Invoice;

// This class select the form of Value declaration that correspond to the actual invoice
// then send event to open form
public class R_Viewformvdf extends Rule implements C_asysad{

	/**
	 * The view that supplies the selected form and page; nothing is done unless that form is a
	 * VF_Invoice.
	 */
	private VD_asysad vd;
	/**
	 * The document used both for the middle tier call and to fire the start operation event.
	 */
	private D_asysad doc;

	public R_Viewformvdf(D_asysad doc, VD_asysad vd){
		this.vd=vd;
		this.doc=doc;
	}

	@Override
	public void apply(KernelEvent e) {
		KVisualPage vp = null;
		if (vd.getSelectedForm() instanceof VF_Invoice){
			vp = (KVisualPage)vd.getSelectedForm().getSelectedPage();
			DS_Invoice supplier = (DS_Invoice)vp.getAttachedDataSet();
			// Both NBR and DAT must be set, otherwise the rule returns without telling the user.
			if ((supplier.ds("VDF").ds("REF").de("DAT").getContent() == null)
				|| (supplier.ds("VDF").ds("REF").de("NBR").getContent() == null))
				return;

			// A new data set with only the VDF/REF path and its NBR and DAT elements, so only the
			// two key values reach the middle tier.
			DataSet source = new DataSet();
			DataSet vdf = source.seg("VDF");
			DataSet ref = vdf.seg("REF");
			ref.add("NBR");
			ref.add("DAT");

			source.ds("VDF").ds("REF").de("DAT").copyFrom(supplier.ds("VDF").ds("REF").de("DAT"));
			source.ds("VDF").ds("REF").de("NBR").copyFrom(supplier.ds("VDF").ds("REF").de("NBR"));
			// The call waits for its answer; the result is expected to carry a DocumentRead_Item
			// as its content.
			TransactionEvent te = doc.applyMiddleEvent(17579, source);
			DataSet dest = te.getResult();
			if (dest == null) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Value Declaration form not created"));
				return;
			}
			DocumentRead_Item item = (DocumentRead_Item)dest.getContent();
			if (item == null) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Value Declaration form not created"));
				return;
			}

			DataSet keys = item.getDataSet();
			if (keys == null) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Value Declaration form not created"));
				return;
			}

			// Opens in "View" mode, keyed by the "keys" sub set of the returned item's data.
			KernelEvent evt = (KernelEvent) new StartOperationEvent("un.asydev Val_declaration", doc, "View", keys.ds("keys"));
			doc.fire(evt);
		}

	}
	/**
	 * Looks up the text in the "un.asybrk" message bundle through IntlObj.
	 */
	private static String lng ( String property ){
		return IntlObj.createMessage ("un.asybrk",property);
	}

}
