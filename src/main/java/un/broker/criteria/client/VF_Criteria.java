/*
 * Form with exactly one page, chosen by the RDM flag of the first CRI record: the detailed
 * criteria page when that flag is set and false, otherwise the random-selection page.
 */
package un.broker.criteria.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;
import so.kernel.core.KNumberedSubDataSet;

import un.broker.criteria.C_Criteria;
import un.broker.criteria.DS_Itm;
import un.broker.criteria.D_Criteria;

public class VF_Criteria extends VisualForm implements C_Criteria {

	public VF_Criteria() {
		setName( lng("Criteria"));
	}

	public void initializePages() {
	
		D_Criteria doc = ( D_Criteria) getDocument();	
		VP_Criteria vp;
		
		KNumberedSubDataSet cri_sds = (KNumberedSubDataSet)doc.ds( "CRI");
		DS_Itm	cri_1 = ( DS_Itm) cri_sds.at(1);
		
		// A null RDM is handled like true, so RDM null or true both give VP_Random and only false
		// gives VP_Criteria.
		if (cri_1.de( "RDM").getContent() != null){
		  	if(!cri_1.de("RDM").getBoolean()){
		  		vp = new VP_Criteria();
				addPage(vp);
		  	}else{
		  		addPage(new VP_Random());
		  	}
		}else{
			addPage(new VP_Random());
		}
	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}
	
	private static String lng(final String property) {
        return IntlObj.createMessage("un.asybrk",property);
    }
}
