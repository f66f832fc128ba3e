/*
 * Shows, relabels and hides the progress bar of a visual document in response to events fired by a
 * D_asysad document. The constructor attaches a bar to the visual document once, and apply then
 * maps event IDs to display, label or hide calls on that same bar.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.adtcommons.visual.ClientProgressBarFactory;
import un.adtcommons.visual.ProgressBar;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * 
 * If appropriate Display a progress bar 
 *
 */
public class R_ProgressBar extends Rule {

	private VD_asysad vd = null;

	public R_ProgressBar(VD_asysad vd, ProgressBar progressPopup) {

		if (progressPopup == null) {
			// A null bar is replaced with the factory instance; it is attached only if the visual
			// document has none yet, so an existing bar is kept.
			progressPopup =  ClientProgressBarFactory.getInstance();
		}

		if (progressPopup != null && vd.getProgressBar() == null) {
			vd.setProgressBar(progressPopup);
			progressPopup.setVisualDocument(vd);
		}

		this.vd = vd;

	}

	public void apply(KernelEvent e) {
		if (e.getSource() instanceof D_asysad) {

			int id =  e.getID();

			// Hide the displayed progress bar on these document events
			if (ClientProgressBarFactory.isDisplayed(vd.getProgressBar()) && (1024 == id || 86 == id || 54 == id || 53 == id || 84 == id || 260 == id) ) {
				ClientProgressBarFactory.hideProgressBar(vd.getProgressBar());
			} else if (81 == id) {
				// Event 81 shows the bar with a "Checking..." label.
				ClientProgressBarFactory.displayProgressBar(vd.getProgressBar(), lng("Checking..."));
			} else if (49 == id) {
				ClientProgressBarFactory.setLabel("Document Verified", vd.getProgressBar());				
			}
		}
	}

	/** Translation function */
	private static String lng(String property) {
	    return( IntlObj.createMessage("un.asybrk", property) );
	}
}
