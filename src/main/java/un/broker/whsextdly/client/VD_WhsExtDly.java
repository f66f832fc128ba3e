/*
 * Top-level visual document of the extension-of-delay screen. It sets its localised title and
 * holds one form, VF_WhsExtDly, whose page carries all fields; lng looks messages up in the
 * un.asybrk message source.
 */
package un.broker.whsextdly.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.whsextdly.C_WhsExtDly;

public class VD_WhsExtDly extends KVisualDocument 
implements C_WhsExtDly, Zoomable {

    private static final long serialVersionUID = 1L;

    public VD_WhsExtDly() {
        super();
        setTitle(lng("Extension of Delay"));
    }

    public void initializeForms() {
        addForm(new VF_WhsExtDly());
    }

    public static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }

}
