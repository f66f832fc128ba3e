/*
 * On form focus, locks or unlocks the invoice foreign amount and currency code fields and carries
 * the tab page across forms. Each field is toggled only when its configuration property is "P": it
 * is disabled on the main form and enabled on the valuation forms. When the main form gains focus,
 * it copies the tab index of the view's form at position 1; the item valuation form copies the one
 * at position 0.
 */
package un.broker.asysad.client.rules;

import so.kernel.client.VisualForm;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_Val;
import un.broker.asysad.client.VF_ValItm;
import un.broker.asysad.client.VF_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_SelectItem extends Rule {

	private D_asysad doc;
    private VD_asysad vd;
    private boolean is3ItemsPage = false;

    public R_SelectItem() {
        // Only the letter Y, in either case, turns the flag on.
        is3ItemsPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));
    }

    public R_SelectItem(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
		is3ItemsPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));
	}

	public void apply(KernelEvent e) {

		if (e instanceof GUIFormGainFocusEvent) {
			GUIFormGainFocusEvent ev = (GUIFormGainFocusEvent) e;
			// This local doc, taken from the event, hides the field for the rest of this branch.
			Document doc = (Document) ev.getSource();
			VisualForm vf = ev.getForm();
			//On the main form invoice information becomes read only if P
			//On the valuation forms invoice information is enabled again
			if (vf instanceof VF_asysad) {
				if ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.VgsInvAmtFcx"))) {
					doc.ds("VGS").ds("INV").ds("AMT").de("FCX").setEnabled(false);
				}
				if ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.VgsInvCurCod"))) {
					doc.ds("VGS").ds("INV").ds("CUR").de("COD").setEnabled(false);
				}
			} else if (vf instanceof VF_ValItm || vf instanceof VF_Val) {
				if ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.VgsInvAmtFcx"))) {
					doc.ds("VGS").ds("INV").ds("AMT").de("FCX").setEnabled(true);
				}
				if ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.VgsInvCurCod"))) {
					doc.ds("VGS").ds("INV").ds("CUR").de("COD").setEnabled(true);
				}
			}
			if (vf instanceof VF_asysad)
			{
				int pos = vd.getFormAtTabbedPane(1).getSelectedIndexAtTabbedPane();
				vf.setSelectedIndexAtTabbedPane(pos);
			}
			else if (vf instanceof VF_ValItm)
			{
				int pos = vd.getFormAtTabbedPane(0).getSelectedIndexAtTabbedPane();
				vf.setSelectedIndexAtTabbedPane(pos);
			}

		} else {
			// Other events use the stored document and view and decide by the view's selected
			// form; any form other than the main one enables the fields, not only the valuation
			// forms.
			VisualForm selectedForm = vd.getSelectedForm();
			if(selectedForm instanceof VF_asysad){
				if ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.VgsInvAmtFcx"))){
					doc.ds("VGS").ds("INV").ds("AMT").de("FCX").setEnabled(false);
				}
				if ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.VgsInvCurCod"))){
					doc.ds("VGS").ds("INV").ds("CUR").de("COD").setEnabled(false);
				}
			}else{
				if ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.VgsInvAmtFcx"))){
					doc.ds("VGS").ds("INV").ds("AMT").de("FCX").setEnabled(true);
				}
				if ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.VgsInvCurCod"))){
					doc.ds("VGS").ds("INV").ds("CUR").de("COD").setEnabled(true);
				}
			}
		}

	}

	private void setSelectedPage(Document doc, VisualForm vf) {
		// PAG counts pages from 1, and 0 means no page is stored; for example, PAG 3 selects tab
		// index 2.
		if (doc.ds("PTY").de("PAG").getInt(0) != 0) {
			vf.setSelectedIndexAtTabbedPane(doc.ds("PTY").de("PAG").getInt(0) - 1);
		}

	}
}
