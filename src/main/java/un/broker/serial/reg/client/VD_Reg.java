/*
 * Visual document for declaration numbering registration. It sets a localized title, prepares two
 * customs office lookup models and contributes the single form VF_Reg, with no tab strip forced
 * visible. The code lookup shows code and name columns, while the name lookup shows only the name.
 */
package un.broker.serial.reg.client;

import so.i18n.IntlObj;
import so.kernel.client.KLookupModel;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.serial.reg.C_Reg;

/**
 * @stereotype Document
 * 
 */
public class VD_Reg extends KVisualDocument implements C_Reg,Zoomable {
    
	private static final long serialVersionUID = 1L;
	
	public KLookupModel CUO_COD_lookup = new KLookupModel("CUO_COD", 7);
	public KLookupModel CUO_NAM_lookup = new KLookupModel("CUO_NAM", 35);
	
    public VD_Reg() {
        super();
        setTitle(lng("Declaration numbering"));
        
 		CUO_COD_lookup.addColumn("CUO_COD",50);
		CUO_COD_lookup.addColumn("CUO_NAM",200);

		CUO_NAM_lookup.addColumn("CUO_NAM",200);
        
    }


	public void initializeForms() {
		addForm(new VF_Reg() );
		
	} 
	
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}


	/**
	 * Resolves display text from the un.asybrk message bundle.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
