/*
 * Sole form of the screen. It takes the same localised title, holds the single page VP_WhsExtDly,
 * and returns false so the tab strip is not forced visible.
 */
package un.broker.whsextdly.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_WhsExtDly extends VisualForm {

    private static final long serialVersionUID = 1L;

    public VF_WhsExtDly() {
        super();
        setName(VD_WhsExtDly.lng("Extension of Delay"));
    }

    public void initializePages() {
        addPage(new VP_WhsExtDly());
    }

    public boolean isTabbedPaneAlwaysVisible() {
        return false;
    }

    public static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
