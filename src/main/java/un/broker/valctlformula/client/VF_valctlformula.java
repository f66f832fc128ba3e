/*
 * Form holding the one VP_valctlformula page under a localized name. It returns false from
 * isTabbedPaneAlwaysVisible.
 */
package un.broker.valctlformula.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_valctlformula extends VisualForm {

    public VF_valctlformula() {
        super();
        setName(lng("Valuation formula"));

    }

    public void initializePages() {
        VP_valctlformula vp_valctlformula = new VP_valctlformula();
        addPage(vp_valctlformula);
    }

    public boolean isTabbedPaneAlwaysVisible() {
        return false;
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
