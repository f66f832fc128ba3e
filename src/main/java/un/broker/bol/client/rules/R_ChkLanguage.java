/*
 * Sets the LNG field to the language code of the visual document's locale, then records that value
 * as the original content of LNG.
 */
package un.broker.bol.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.bol.C_Bol;
import un.broker.bol.D_Bol;
import un.broker.bol.client.VD_Bol;

public class R_ChkLanguage extends Rule implements C_Bol
{
	private VD_Bol vd;
	private D_Bol doc;
	public R_ChkLanguage(VD_Bol vd, D_Bol doc)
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
