/*
 * The one form of the warehouse list request; it holds only the page VP_List and does not force
 * the tab pane to show.
 */
package un.broker.printouts.whs.List.client;

import so.kernel.client.VisualForm;
import un.broker.printouts.whs.List.C_List;

public class VF_List extends VisualForm implements C_List {

	private static final long serialVersionUID = 1L;

	public void initializePages() {
		addPage(new VP_List());
	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}
}
