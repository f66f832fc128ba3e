/*
 * Visual document for the valuation formula. The constructor sets a localized title, and
 * initializeForms adds a single VF_valctlformula form. Text is looked up in the "un.asybrk"
 * message bundle.
 */
package un.broker.valctlformula.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.valctlformula.C_valctlformula;
import un.broker.valctlformula.D_valctlformula;

public class VD_valctlformula extends KVisualDocument implements C_valctlformula, Zoomable {


    public VD_valctlformula() {
        super();
        setTitle(lng("Valuation control - formula"));
    }

    public void initializeForms() {
        VF_valctlformula vf_valctlformula = new VF_valctlformula();
        addForm(vf_valctlformula);
    }

    protected void initRules() {
        D_valctlformula doc = (D_valctlformula) getDocument();
    }

    /**
     * Returns the message for the given key from the "un.asybrk" bundle.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
