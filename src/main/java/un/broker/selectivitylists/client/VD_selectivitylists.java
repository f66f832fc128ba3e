/*
 * Visual document for the selectivity lists. It sets the localized window title and registers five
 * forms, for general data, companies, declarants, countries and commodities, in that order.
 */
package un.broker.selectivitylists.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.selectivitylists.C_selectivitylists;

/**
 * Document (VISUAL)
 *
 */
public class VD_selectivitylists extends
			KVisualDocument implements 
C_selectivitylists,Zoomable{
	
	private static final long serialVersionUID = 1L;

	public VD_selectivitylists() {
		setTitle(lng("Selectivity Lists"));
	}
	
	@Override
	public void initializeForms() {
		addForm(new VF_selectivitylists());		
		addForm(new VF_selectivitylistsCmp());		
		addForm(new VF_selectivitylistsDec());		
		addForm(new VF_selectivitylistsCty());		
		addForm(new VF_selectivitylistsTar());		
	}

    /**
     * Looks up the text for the given key in the un.asybrk message bundle.
     */
    private static String lng(String ppty) {
        return IntlObj.createMessage("un.asybrk", ppty);
    }

	}
