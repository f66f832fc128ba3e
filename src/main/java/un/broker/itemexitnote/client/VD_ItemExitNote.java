/*
 * Visual document of the item exit note: it sets a localized window title and adds the general
 * form, then the item form, in that order.
 */
package un.broker.itemexitnote.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.itemexitnote.C_ItemExitNote;
import un.broker.itemexitnote.D_ItemExitNote;

public class VD_ItemExitNote extends KVisualDocument implements C_ItemExitNote,Zoomable {
	
    public VD_ItemExitNote() {
        setTitle(lng("exitnote Document"));
    }
    
    public void initializeForms() {
        final VF_General vf_General = new VF_General();
        addForm(vf_General);

        final VF_Item vf_Item = new VF_Item();
        addForm(vf_Item);
    	
    }
	
    
    protected void initRules() {
    	// Only casts the document; no visual rules are registered here.
    	final D_ItemExitNote doc = (D_ItemExitNote) getDocument();
    }
        
    private static String lng(String property)
     {
         return IntlObj.createMessage("un.asybrk",property);
     }

}
