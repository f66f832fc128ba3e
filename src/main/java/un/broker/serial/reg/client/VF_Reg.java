/*
 * Form of the SAD registration series. It holds one page and reports that its tabbed pane need not
 * always be visible.
 */
package un.broker.serial.reg.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * Document: VD_Reg
 */
public class VF_Reg extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_Reg() {
		setName(lng("SAD registration series"));
	}

	public void initializePages() {
		addPage(new VP_Reg());
	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	/**
	 * This is public, unlike the page-level helpers, and returns the un.asybrk translation of
	 * property.
	 */
	public static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
