/*
 * Rule that copies the language code of the visual document's locale into the document's LNG entry
 * and then calls changeOriginalContent, so that value is recorded as the entry's original content.
 */
package un.broker.whsextdelay.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.whsextdelay.C_WhsExtDelay;
import un.broker.whsextdelay.D_WhsExtDelay;
import un.broker.whsextdelay.client.VD_WhsExtDelay;

public class R_ChkLanguage extends Rule implements C_WhsExtDelay
{
    private VD_WhsExtDelay vd;
    private D_WhsExtDelay doc;
    
    public R_ChkLanguage(VD_WhsExtDelay vd, D_WhsExtDelay doc)
    {
        this.vd = vd;
        this.doc = doc;
    }
    
    public void apply(KernelEvent e)
    {
        doc.de("LNG").tryToSetContent(vd.getLocale().getLanguage());
        doc.de("LNG").changeOriginalContent();
    }
    
}
