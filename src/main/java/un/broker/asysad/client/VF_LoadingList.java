/*
 * Single-page form for VP_LoadingList whose localized "Loading List" title is resolved once into
 * the public FORM_TITLE constant when the class loads, then handed to the base constructor.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_LoadingList extends VisualForm {
	
	static public final String FORM_TITLE=lng("Loading List");
	
	public VF_LoadingList(){
		super(FORM_TITLE);
	}
	
	private static String lng(String msgName){
		return IntlObj. createMessage("un.asybrk" , msgName);
	}
	
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}
	
	
	protected void initializePages() {
		VP_LoadingList vp_ll = new VP_LoadingList();
		this.addPage(vp_ll);
	}
	
}
