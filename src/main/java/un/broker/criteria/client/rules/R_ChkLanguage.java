/*
 * Copies the language code of the locale held by the VD_Criteria instance into the LNG element of
 * the D_Criteria document, then calls changeOriginalContent on that same element, each time the
 * rule is applied.
 */
package un.broker.criteria.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.criteria.C_Criteria;
import un.broker.criteria.D_Criteria;
import un.broker.criteria.client.VD_Criteria;

public class R_ChkLanguage extends Rule implements C_Criteria {

	private VD_Criteria vd;
	private D_Criteria doc;
	
	public R_ChkLanguage(VD_Criteria vdE, D_Criteria docE)
	  {
		vd=vdE;
		doc=docE;
	  }
	public void apply(KernelEvent e) {
		
		doc.de("LNG").tryToSetContent(vd.getLocale()
				.getLanguage());
	     doc.de("LNG").changeOriginalContent();

	}

}
