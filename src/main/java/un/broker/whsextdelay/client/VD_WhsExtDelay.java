/*
 * Top-level visual document for the delay extension: it sets the localized title, adds the single
 * VF_WhsExtDelay form and sizes itself to fit.
 */
package un.broker.whsextdelay.client;

import so.i18n.IntlObj;
import so.kernel.client.KVisualDocument;
import so.kernel.client.Zoomable;

import un.broker.whsextdelay.C_WhsExtDelay;

public class VD_WhsExtDelay extends KVisualDocument implements C_WhsExtDelay,
                                                                      Zoomable
{
    public VD_WhsExtDelay()
    {
        this.setTitle(lng("Extension of delay"));
    }
    
    public void initializeForms()
    {
        VF_WhsExtDelay vf = new VF_WhsExtDelay();
        this.addForm(vf);
        // Sized after addForm, so the preferred size is measured with the form present.
        this.setSize(this.getPreferredSize());
    }
    
    public static String lng(String property)
    {
        // Looks up property in the un.asybrk message bundle; the form, page and rules repeat this
        // same helper.
        return IntlObj.createMessage("un.asybrk", property);
    }
}
