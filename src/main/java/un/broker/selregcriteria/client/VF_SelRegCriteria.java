package un.broker.selregcriteria.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * Visual form class.
 * It contains visual pages (VP_SelRegCriteria instances) only.
 */

public class VF_SelRegCriteria extends VisualForm {
	public VF_SelRegCriteria() {
		super();
		setName(lng("Regional Criteria"));
	}
	/**
	 * Only one page is added, so the tabbed pane does not have to stay visible.
	 */
	public void initializePages() {
		VP_SelRegCriteria vpage = new VP_SelRegCriteria();
		addPage(vpage);
	}
	//the tabbed pane is not always shown
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}
	private static String lng(String s) {
	    return IntlObj.createMessage("un.asybrk", s);
	}
}
