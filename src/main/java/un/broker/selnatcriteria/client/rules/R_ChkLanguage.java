/*
 * Sets the document's LNG element to the language code of the visual document's locale each time
 * the rule is applied.
 */
package un.broker.selnatcriteria.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.selnatcriteria.C_SelNatCriteria;
import un.broker.selnatcriteria.D_SelNatCriteria;
import un.broker.selnatcriteria.client.VD_SelNatCriteria;

public class R_ChkLanguage extends Rule implements C_SelNatCriteria {

	private VD_SelNatCriteria vd;
	private D_SelNatCriteria doc;
	
    public R_ChkLanguage(VD_SelNatCriteria vd, D_SelNatCriteria doc) {        
        super();
        this.vd = vd;
        this.doc = doc;
    }

    public void apply(KernelEvent e) {        
        doc.de("LNG").tryToSetContent(vd.getLocale().getLanguage());
        // Records the just-set language as the element's original content, so the original and
        // current contents both hold it.
        doc.de("LNG").changeOriginalContent();
    }
}
