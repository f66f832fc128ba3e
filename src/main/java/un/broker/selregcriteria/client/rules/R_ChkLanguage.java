/*
 * On GUI document initialization, stores the language code of the visual document's locale in LNG.
 * It then calls changeOriginalContent, which makes that value the element's original content.
 */
package un.broker.selregcriteria.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.selregcriteria.C_SelRegCriteria;
import un.broker.selregcriteria.D_SelRegCriteria;
import un.broker.selregcriteria.client.VD_SelRegCriteria;

public class R_ChkLanguage extends Rule implements C_SelRegCriteria {

	private VD_SelRegCriteria vd;
	private D_SelRegCriteria doc;
	
    public R_ChkLanguage(VD_SelRegCriteria vd, D_SelRegCriteria doc) {        
        super();
        this.vd = vd;
        this.doc = doc;
    }

    public void apply(KernelEvent e) {        
        doc.de("LNG").tryToSetContent(vd.getLocale().getLanguage());
        doc.de("LNG").changeOriginalContent();
    }
}
