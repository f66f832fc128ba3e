/*
 * Deletes the supplier shown on the selected page after the user confirms, by firing an event on
 * the declaration with that supplier as its source.
 */
package un.broker.asysad.client.rules;

import java.text.MessageFormat;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.client.KVisualPage;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;
import so.util.DebugOutput;

import un.broker.asysad.C_asysad;
import un.broker.asysad.DS_Invoice;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

public class R_SupplierDelete extends Rule implements C_asysad {


	private VD_asysad vd;

    public R_SupplierDelete(VD_asysad vd)
    {
        this.vd = vd;
    }

	public void apply(KernelEvent e) {
		if (e.getData() instanceof D_asysad) {
			D_asysad sad = (D_asysad) e.getData();
			// The rule acts only on the document the view displays; any other document is logged
			// and ignored.
			if (sad != vd.getDocument()) {
				DebugOutput.error("The rule has been added to a doc that is not attached to given skin");
				return;
			}

		    KVisualFormWithNumberedPages vf =
		                (KVisualFormWithNumberedPages) vd.getSelectedForm();
			KVisualPage vp = (KVisualPage) vf.getSelectedPage();
			DS_Invoice supplier = (DS_Invoice) vp.getAttachedDataSet();

			if(supplier == null)
			    return;

			String supplier_name = supplier.ds("INV").ds("SPL").de("NAM").getContentString();


			// A supplier with no name is deleted without asking.
			if(supplier_name==null||supplier_name.equals(""))
			{
				doDelete(sad, supplier);
			    return;
			}
			MessageFormat formater = new MessageFormat(lng("Do you want to delete the supplier, {0}?"));

			int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
			        formater.format(new Object[] {supplier_name}),
			        lng("Confirmation"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
			        null);

			if(answer == JOptionPane.YES_OPTION)
			{
				doDelete(sad, supplier);
			}
		}
	}

	private void doDelete(D_asysad sad, DS_Invoice supplier) {
		// This rule changes no data itself; removal goes only through this event on the
		// declaration.
		sad.fire(new KernelEvent(supplier, 17577));
	}

	public static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
