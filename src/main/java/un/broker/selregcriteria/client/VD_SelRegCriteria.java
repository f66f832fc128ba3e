package un.broker.selregcriteria.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.selregcriteria.C_SelRegCriteria;
import un.broker.selregcriteria.D_SelRegCriteria;

/**
 * Visual document class for GUIs.
 * It can handle user interaction and
 * provides convenience methods for component menu actions.
 */
public class VD_SelRegCriteria extends KVisualDocument
                                implements C_SelRegCriteria, Zoomable {

    /**
     * The title goes through the "un.asybrk" message bundle, like every label in this package.
     */
    public VD_SelRegCriteria() {
        super();
        setTitle(lng("Selectivity Criteria"));
    }
    /**
     * A single form is added, and that form holds the single page.
     */
    public void initializeForms() {
        VF_SelRegCriteria vform = new VF_SelRegCriteria();
        addForm(vform);
    }
    protected void initRules() {
    	D_SelRegCriteria doc = (D_SelRegCriteria)getDocument();
    }
	private static String lng(String s) {
	    return IntlObj.createMessage("un.asybrk", s);
	}
	
}
