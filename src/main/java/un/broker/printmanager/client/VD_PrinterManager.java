package un.broker.printmanager.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JMenuBar;
import javax.swing.JProgressBar;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.Zoomable;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.events.NotifyEvent;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.printmanager.C_PrinterManager;

public class VD_PrinterManager extends KVisualDocument implements C_PrinterManager, Zoomable {
	private static final long serialVersionUID = 1L;

	private VF_PrinterManager vf_PrinterManager;

	public VD_PrinterManager() {
		setTitle(lng("Print Manager"));
	}

	protected void initializeForms() {
		vf_PrinterManager = new VF_PrinterManager();
		addForm(vf_PrinterManager);
	}


	/**
	 * Drops the form reference after the base destroy, so later server notifications see null and
	 * skip all progress handling.
	 */
	protected void destroy() {
		super.destroy();
		setVf_PrinterManager(null);
	}

	protected void initRules() {
	}

	/**
	 * Returns whether to have the Tabbed Pane always visible
	 */
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	/**
	 * Updates the progress bars from server progress notifications and
	 * closes the document once all print jobs are finished.
	 */
	protected void notificationFromServer(NotifyEvent e) {
		// we must send the base class the event
		super.notificationFromServer(e); 
		// now check for visualizations,
		// reminder: this is a visualization
		// document hence just for the GUI.
		// mind: not every notification need
		// require visualization handling.
		if (e.getID() == 2026 &&
				getVf_PrinterManager() != null && getVf_PrinterManager().getVp_PrinterManager() != null) {
			// VD has been created already, and PageForm created already
			Integer progressInt = ((DataSet) e.getData()).de("PROGRESS_INFORMATION").getContentInteger();
			// PROGRESS_KEY must match the key the bar was added under; an unknown key finds no bar
			// and a value below 100 is then ignored.
			Integer progressKey = ((DataSet) e.getData()).de("PROGRESS_KEY").getContentInteger();
			// Any value of 100 or more counts as finished and removes the bar instead of updating
			// it.
			if (progressInt.intValue() < 100) {
				JProgressBar bar = getVf_PrinterManager().getVp_PrinterManager().getProgressBar(progressKey);
				if (bar != null) {
					bar.setIndeterminate(false);
					bar.setStringPainted(true);
					bar.setValue(progressInt);
				}
			} else {
				getVf_PrinterManager().getVp_PrinterManager().removeProgressBar(progressKey);
			}
			// Checked after every matching notification, so the document closes as soon as the
			// last bar is removed.
			if (getVf_PrinterManager().getVp_PrinterManager().emptyProgressBars()) {
				// all done, we can safely close the window.
				Document doc = getVf_PrinterManager().getDocument();
				// Set before firing event 86 so that closing the document does not ask the user.
				doc.donotAskUser(true);
				doc.fire(new KernelEvent(doc, 86));
				// From now on, closing the desktop window ends the application through goodBye(0).
				DesktopMain.sharedInstance().addWindowListener(defaultWindowClosingListener);
			}
		}
	}
	/**
	 * An empty menu bar, so this document shows no menu entries.
	 */
	protected JMenuBar createMenuBar() {
		return new JMenuBar();
	}
	public VF_PrinterManager getVf_PrinterManager() {
		return vf_PrinterManager;
	}
	private static String lng(String property) {
		return (IntlObj.createMessage("un.asybrk", property));
	}
	
	public void setVf_PrinterManager(VF_PrinterManager vfPrinterManager) {
		vf_PrinterManager = vfPrinterManager;
	}
	
	/**
	 * helper to be able to enable a VD close via Windows/Alt-F4
	 */
	static WindowAdapter defaultWindowClosingListener = new WindowAdapter () {
		public void windowClosing(WindowEvent e) {
			DesktopMain.goodBye( 0 );
		}
	};
}
