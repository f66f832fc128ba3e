/*
 * Countries form holding one page, VP_selectivitylistsCty, named with the localized Countries
 * label passed to the superclass constructor; isTabbedPaneAlwaysVisible returns false.
 */
package un.broker.selectivitylists.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * Countries (VISUAL)
 *
 */
public class VF_selectivitylistsCty extends VisualForm {
	
	private static final long serialVersionUID = 1L;

	public VF_selectivitylistsCty() {
		super(lng("Countries"));	
	}
	
	@Override
	protected void initializePages() {
		addPage(new VP_selectivitylistsCty());
	}

    private static String lng(String ppty) {
        return IntlObj.createMessage("un.asybrk", ppty);
    }
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	  }
	
}
