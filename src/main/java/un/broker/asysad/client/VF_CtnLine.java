/*
 * Numbered-page form for container lines whose base class gets the localized title, the CTNLINE
 * key, two numbers and false; getVisualPage supplies its pages, and unlike the single-page forms
 * it keeps the tab strip always visible.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.client.KVisualPage;

public class VF_CtnLine extends KVisualFormWithNumberedPages {
public VF_CtnLine() {
	super(lng("Container lines"), "CTNLINE", 11115, 11116, false);
	setName(lng("Container lines"));
	
}
public boolean isTabbedPaneAlwaysVisible() {
	return true;
}
	public static String lng(String msgName){
		return IntlObj.createMessage  ( "un.asybrk" , msgName );
	}
	/**
	 * Each page number gets a fresh VP_CtnLine, because pageNumber is ignored.
	 */
	public KVisualPage getVisualPage(int pageNumber) {
		return new VP_CtnLine();
	}
	
}
