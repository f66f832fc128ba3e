package un.broker.selnatcriteria.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.selnatcriteria.C_SelNatCriteria;
import un.broker.selnatcriteria.D_SelNatCriteria;

public class VD_SelNatCriteria extends KVisualDocument implements C_SelNatCriteria, Zoomable {

    /** Constructs a new instance of  this Visual Document. */
    public VD_SelNatCriteria() {
        super();
        // The title is looked up through lng, so it follows the user's language.
        setTitle(lng("Selectivity Parameters"));
    } // END OF C'tor

    /**
     * Initialization of Forms.
     */
    public void initializeForms() {
        // This visual document has exactly one form.
        VF_SelNatCriteria vf_SelNatCriteria = new VF_SelNatCriteria();
        addForm(vf_SelNatCriteria);
    } // END OF initializeForms()

    /**
     * Initialisation of visual rules.
     */
    protected void initRules() {
        D_SelNatCriteria doc = (D_SelNatCriteria) getDocument();
    } // END OF initRules

/**
 * Returns the text for the given key from the "un.asybrk" message bundle.
 */
private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    } // END OF lng

} // END OF class VD_SelNatCriteria
