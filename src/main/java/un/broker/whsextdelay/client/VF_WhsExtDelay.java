/*
 * Form that holds the single VP_WhsExtDelay page under a localized name; isTabbedPaneAlwaysVisible
 * returns false, so no tab strip is forced for this one page.
 */
package un.broker.whsextdelay.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_WhsExtDelay extends VisualForm
{
    public VF_WhsExtDelay()
    {
        this.setName(VD_WhsExtDelay.lng("Extension of delay"));
    }
    
    public void initializePages()
    {
        VP_WhsExtDelay vp = new VP_WhsExtDelay();
        this.addPage(vp);
    }
    
    public boolean isTabbedPaneAlwaysVisible()
    {
        return false;
    }
    
    public static String lng(String property)
    {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
