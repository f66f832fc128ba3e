/*
 * Fills the section's LNG field with the language code of the visual document's locale. It then
 * calls changeOriginalContent on LNG so that the value is recorded as the field's original
 * content.
 */
package un.broker.sections.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.sections.C_Sections;
import un.broker.sections.D_Sections;
import un.broker.sections.client.VD_Sections;

public class R_ChkLanguage extends Rule implements C_Sections
{
   	private VD_Sections vd;
   	private D_Sections doc;

    public R_ChkLanguage(VD_Sections vd, D_Sections doc)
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
