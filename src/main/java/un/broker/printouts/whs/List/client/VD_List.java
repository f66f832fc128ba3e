/*
 * The window of the warehouse list request: it sets a title translated from the un.asybrk bundle,
 * holds the single form VF_List, and does not force the tab pane to show.
 */
package un.broker.printouts.whs.List.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;
import un.adtcommons.client.visual.KVisualDocument;
import un.broker.printouts.whs.List.C_List;

public class VD_List extends KVisualDocument implements C_List, Zoomable {

	private static final long serialVersionUID = 1L;

	public VD_List() {
		super();
		setTitle(lng("Warehouse list"));
	}

	protected void initializeForms() {
		addForm(new VF_List());
	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	/**
	 * Looks the text up in the un.asybrk bundle.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
