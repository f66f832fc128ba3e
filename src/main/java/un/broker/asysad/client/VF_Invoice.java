/*
 * Numbered-page form for scanned invoices whose base class gets the localized title, the SUPL key
 * and two numbers; each page it requests is a new VP_Invoice.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.client.KVisualPage;

public class VF_Invoice extends KVisualFormWithNumberedPages{

	public VF_Invoice() {
	
		super(lng("Scanned Invoice(s)"), "SUPL", 17578,17577);

	}
	public KVisualPage getVisualPage(int pageNumber) {
		return new VP_Invoice();
	}
	
	public static String lng(String msgName){
		return IntlObj.createMessage  ( "un.asybrk" , msgName );
	}
	

}
