/*
 * Opens the tariff operation "un.asytar B_Tariff" in "Open full" mode on the document by firing a
 * StartOperationEvent. Any exception while firing is reported to the user as the tariff module not
 * being installed.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualPage;
import so.kernel.client.VisualForm;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.StartOperationEvent;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

public class R_DoTariff extends Rule {

    private transient VD_asysad vd;
    private transient D_asysad doc = null;

    public R_DoTariff(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    @Override
    public void apply(KernelEvent abstractEvent) {
        // Requires a selected form whose selected page is a KVisualPage attached to a DS_Itm;
        // otherwise the casts fail before the tariff is opened.
        VisualForm vf = vd.getSelectedForm();
        KVisualPage vp = (KVisualPage) vf.getSelectedPage();
        DS_Itm itm = (DS_Itm) vp.getAttachedDataSet();

        try {
            KernelEvent evt = new StartOperationEvent("un.asytar B_Tariff", doc, "Open full", "Open full");
            doc.fire(evt);
        } catch (Exception exc) {
            // Only a message is shown; the exception is not rethrown.
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("The tariff module has not been installed"));
        }
    }

    //............................ TOOLS ...............................
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
