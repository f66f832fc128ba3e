/*
 * Builds the single Inspection Act form: it sets the form's translated name, adds one VP_InspAct
 * page, and reports the tab strip as not always visible.
 */
package un.broker.inspact.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * Inspection Act form for Visual Document.
 */
public class VF_InspAct extends VisualForm{
	
	private static final long serialVersionUID = 1L;
	
	public VF_InspAct() {
		super();
		setName(lng("Inspection Act"));
	}
	
	public void initializePages() {
		addPage(new VP_InspAct());
	}
	
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}
	
	private static String lng(String s) {
		return IntlObj.createMessage("un.asybrk", s);
	}		
}
