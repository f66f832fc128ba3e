package un.broker.admitmsel.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.admitmsel.C_AdmItmSel;

/**
 * Base Class for implementing class VD_AdmItmSel.
 */
public class VD_AdmItmSel extends KVisualDocument implements
        C_AdmItmSel, Zoomable {

    private static final long serialVersionUID = 1L;

    private VF_AdmItmSel vf_AdmItmSel;

    public VD_AdmItmSel() {
        super();

        setTitle(lng("Items Other Administrations Selectivity"));
    }

    /**
     * Initialize forms.
     */
    @Override
    protected void initializeForms() {
        // The form is kept in a field because reinitTitle delegates to it. Calling reinitTitle
        // before initializeForms has run finds the field null.
        this.vf_AdmItmSel = new VF_AdmItmSel();
        addForm(this.vf_AdmItmSel);

    }

    /**
     * The English label text is the lookup key in the "un.asybrk" message bundle.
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
        this.vf_AdmItmSel.reinitTitle(action);
    }
}
