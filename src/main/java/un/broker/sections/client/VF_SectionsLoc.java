/*
 * Form holding the single location-of-goods page; its localized title goes to the superclass
 * constructor, and isTabbedPaneAlwaysVisible returns false.
 */
package un.broker.sections.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_SectionsLoc extends VisualForm  {

	private static final long	serialVersionUID = 1L;

	public VF_SectionsLoc() {
        super(lng("Location of Goods"));
    }

    protected void initializePages() {
        addPage(new VP_SectionsLoc());
    }

    public boolean isTabbedPaneAlwaysVisible() {
        return false;
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
