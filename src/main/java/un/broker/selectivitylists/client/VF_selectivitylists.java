/*
 * Top-level General form with a localized name and a single page, VP_selectivitylists;
 * isTabbedPaneAlwaysVisible returns false for this form.
 */
package un.broker.selectivitylists.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * General (VISUAL)
 *
 */
public class VF_selectivitylists extends VisualForm {
	
	private static final long serialVersionUID = 1L;

	public VF_selectivitylists() {
		setName(lng("General"));
	}
	
	@Override
	public void initializePages() {
		addPage(new VP_selectivitylists());
	}
	
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	  }	

    private static String lng(String ppty) {
        return IntlObj.createMessage("un.asybrk", ppty);
    }
	
}
