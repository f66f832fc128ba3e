/*
 * Form that owns the single progress page: initializePages creates and adds it, and destroy clears
 * the reference.
 */
package un.broker.printmanager.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

import un.broker.printmanager.C_PrinterManager;

public class VF_PrinterManager extends VisualForm implements C_PrinterManager {

	private VP_PrinterManager vp_PrinterManager;

	public void initializePages() {
		vp_PrinterManager = new VP_PrinterManager();
		addPage(vp_PrinterManager);
	}

	protected void destroy() {
		super.destroy();
		// Cleared after the base teardown; the visual document and the print rule check this
		// getter for null before they touch the page, so they stop using the page once it is gone.
		setVp_PrinterManager(null);
	}
	/**
	 * Returns whether to have the Tabbed Pane always visible
	 */
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	public VP_PrinterManager getVp_PrinterManager() {
		return vp_PrinterManager;
	}

	private static String lng(String property) {
		return (IntlObj.createMessage("un.asybrk", property));
	}
	
	public void setVp_PrinterManager(VP_PrinterManager vpPrinterManager) {
		vp_PrinterManager = vpPrinterManager;
	}
}
