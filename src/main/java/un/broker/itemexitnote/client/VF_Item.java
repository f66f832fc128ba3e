/*
 * Form of numbered pages over the "ITM" segment, titled "Items"; every page is drawn by a new
 * VP_Itm.
 */
package un.broker.itemexitnote.client;

import so.i18n.IntlObj;
import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.client.KVisualPage;

import un.broker.itemexitnote.C_ItemExitNote;

public class VF_Item extends KVisualFormWithNumberedPages implements C_ItemExitNote {
	public VF_Item() {
		super(lng("Items"), "ITM", 1026, 1028, false);
	}

	/**
	 * The page number is ignored, and each call builds a new page instance.
	 */
	public KVisualPage getVisualPage(int pageNumber) {
		return new VP_Itm();
	}

	private static String lng(String property)
	{
	   return IntlObj.createMessage("un.asybrk", property);
	}

}
