/*
 * Fills the LNG field with the language code of the visual document's locale each time the rule
 * fires.
 */
package un.broker.selloccriteria.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.selloccriteria.C_SelLocCriteria;
import un.broker.selloccriteria.D_SelLocCriteria;
import un.broker.selloccriteria.client.VD_SelLocCriteria;

public class R_ChkLanguage extends Rule implements C_SelLocCriteria
{
	private VD_SelLocCriteria vd;
	private D_SelLocCriteria doc;
	public R_ChkLanguage(VD_SelLocCriteria vd, D_SelLocCriteria doc)
	{	
		super();
		this.vd=vd;
		this.doc=doc;
	}
	public void apply(KernelEvent e)
	{
		doc.de("LNG").tryToSetContent( vd.getLocale().getLanguage() );
		// Makes the language just filled the field's original content as well as its current one.
		doc.de("LNG").changeOriginalContent();
		
	}
}
