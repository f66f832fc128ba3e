package un.broker.admitmsel.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * Base Class for implementing class VF_AdmItmSel.
 */
public class VF_AdmItmSel extends VisualForm {

    private static final long serialVersionUID = 1L;

    private VP_AdmItmSel vp_Gsg;

    /**
     * Constructor.
     */
    public VF_AdmItmSel() {
        super();

        setName(lng("Administrations selectivity"));
    }

    @Override
    public void initializePages() {
        // The page is kept in a field so reinitTitle can reach it. A call made before
        // initializePages would find the field null.
        this.vp_Gsg = new VP_AdmItmSel();
        addPage(this.vp_Gsg);
    }

    /**
     * This is the same bundle lookup as in VD_AdmItmSel and VP_AdmItmSel.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }

    /**
     * Re-initializes the color of the title bar, depending
     * on the given final action.
     * @param action final action
     */
    public void reinitTitle(int action) {
        this.vp_Gsg.initColor(action);
    }
}
