/*
 * Form with a single page, VP_WhsChgOwner, and a translated name. isTabbedPaneAlwaysVisible
 * returns false, so the tabbed pane is not forced visible.
 */
package un.broker.whschgowner.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_WhsChgOwner extends VisualForm {
	private static final long serialVersionUID = 1L;

	public VF_WhsChgOwner() {
		setName(lng("Change Goods Ownership"));
	}

	public void initializePages() {
		addPage(new VP_WhsChgOwner());
	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	public static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
