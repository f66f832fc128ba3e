/*
 * Visual document for criteria: the constructor sets a translated title, and initializeForms adds
 * the one criteria form and then sizes itself to its preferred size.
 */
package un.broker.criteria.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.criteria.C_Criteria;

public class VD_Criteria extends KVisualDocument implements C_Criteria, Zoomable  { 

	public VD_Criteria() { 
		setTitle( lng( "ASYCUDA++ Criteria binding"));
	}

	public void initializeForms() {
		VF_Criteria	vf_Criteria  = new VF_Criteria();
		addForm(vf_Criteria);
		setSize( getPreferredSize());
	}

    private static String lng(final String property) {
        return IntlObj.createMessage("un.asybrk",property);
    }
}
