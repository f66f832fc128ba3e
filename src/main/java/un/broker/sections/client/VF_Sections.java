/*
 * Form holding the single section page, named with the localized "Sections" label;
 * isTabbedPaneAlwaysVisible returns false.
 */
package un.broker.sections.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_Sections extends VisualForm {

	private static final long	serialVersionUID = 1L;

	public VF_Sections() {
        setName(lng("Sections"));
    }

    public void initializePages() {
        addPage(new VP_Sections());
    }

    public boolean isTabbedPaneAlwaysVisible() {
        return false;
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
