/*
 * Form named "General" whose only page, VP_Gsg, is created and added when initializePages is
 * called.
 */
package un.broker.exitnote.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * General form of the exit note.
 */
public class VF_General extends VisualForm {

    public VF_General() {
        setName(lng("General"));
    }

    public void initializePages() {
        final VP_Gsg vp_Gsg = new VP_Gsg();
        addPage(vp_Gsg);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
