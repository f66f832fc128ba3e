package un.broker.selnatcriteria.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_SelNatCriteria extends VisualForm {
    /** Constructor of this Visual Form. */
    public VF_SelNatCriteria() {
        super();
        setName(lng("National Criteria"));
    } // END OF C'tor

    /** Initialization of Pages. */
    public void initializePages() {
        // Only one page is added, so the tab bar stays hidden.
        VP_SelNatCriteria vp_SelNatCriteria = new VP_SelNatCriteria();
        addPage(vp_SelNatCriteria);
    } // END OF initializePages

    /**
     * Defines whether the tab bar should be visible even when the form contains only one page.
     *
     * @return false, the tab bar is not shown for a single page.
     */
    public boolean isTabbedPaneAlwaysVisible() {
        // With a single page this means no tab bar is drawn.
        return false;
    }

/**
 * Returns the text for the given key from the "un.asybrk" message bundle.
 */
private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    } // END OF lng

} // END OF class VF_SelNatCriteria
