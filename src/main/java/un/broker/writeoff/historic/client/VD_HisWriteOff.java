/*
 * Visual document for the historic write-off screen; it only sets a localized title and builds no
 * forms.
 */
package un.broker.writeoff.historic.client;

import so.i18n.IntlObj;
import so.kernel.client.KVisualDocument;

public class VD_HisWriteOff extends KVisualDocument {

	public VD_HisWriteOff() {
		
		this.setTitle(lng("SAD Historic write off"));
	}
    
    /** Appelée pour créer les formulaires directement. */
    protected void initializeForms() {
    }

    /**
     * Looks up resourceName as a message of the un.asybrk resources through IntlObj.
     */
    private static String lng(String resourceName){
        return IntlObj.createMessage("un.asybrk",resourceName);
    }
}
