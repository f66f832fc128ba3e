/*
 * Toggles the tab layout of every form in the skin between two modes. scrollSwitch is static, so
 * all instances share one setting. Each apply flips that setting and passes it to MyTabbedPaneUI
 * for the first component of each non-null form.
 */
package un.broker.asysad.client.rules;

import javax.swing.JComponent;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.adtcommons.client.visual.MyTabbedPaneUI;
import un.broker.asysad.client.VD_asysad;

public class R_Itm_Switch_Scroll extends Rule {
	private VD_asysad vd = null;
	private static boolean scrollSwitch = false;

	public R_Itm_Switch_Scroll(VD_asysad vd) {
		this.vd = vd;
	}

	public void apply(KernelEvent e) {
		scrollSwitch = !scrollSwitch;
		// Forms are visited by tab index and null entries are skipped, so every existing form
		// receives the same flag.
		for (int i = 0; i < this.vd.countFormsAtTabbedPane(); i++) {
			VisualForm vf = this.vd.getFormAtTabbedPane(i);
			if (vf != null) {
				// The first child of each form must be a JComponent for this cast to succeed.
				MyTabbedPaneUI.initializeTabLayout(
						(JComponent) vf.getComponents()[0], scrollSwitch);
			}
		}
	}

	/**
	 * Copies twelve sub-datasets (VAL, LBL, PCK, ATD, TAR, GDS, BLK, LNK, LIC, TAX, VIT, TPT) from
	 * the old item into the new one.
	 */
	private void copyitem(DataSet oldItem, DataSet newItem) {
		newItem.ds("VAL").copyFrom(oldItem.ds("VAL"));
		newItem.ds("LBL").copyFrom(oldItem.ds("LBL"));
		newItem.ds("PCK").copyFrom(oldItem.ds("PCK"));
		newItem.ds("ATD").copyFrom(oldItem.ds("ATD"));

		newItem.ds("TAR").copyFrom(oldItem.ds("TAR"));
		newItem.ds("GDS").copyFrom(oldItem.ds("GDS"));
		newItem.ds("BLK").copyFrom(oldItem.ds("BLK"));
		newItem.ds("LNK").copyFrom(oldItem.ds("LNK"));

		newItem.ds("LIC").copyFrom(oldItem.ds("LIC"));
		newItem.ds("TAX").copyFrom(oldItem.ds("TAX"));
		newItem.ds("VIT").copyFrom(oldItem.ds("VIT"));
		newItem.ds("TPT").copyFrom(oldItem.ds("TPT"));
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
