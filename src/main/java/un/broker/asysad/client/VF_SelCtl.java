/*
 * Single-page form for VP_SelCtl whose localized "Selectivity control" title is resolved once into
 * the public FORM_TITLE constant when the class loads and applied with setName.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;


public class VF_SelCtl extends VisualForm {
	
	static public final String FORM_TITLE=lng("Selectivity control") ;
	
public VF_SelCtl() {
	super();
	this.setName(FORM_TITLE);
}

public void initializePages() {
	
		VP_SelCtl vp_SelCtl = new VP_SelCtl();
		this.addPage(vp_SelCtl);
	
}
public boolean isTabbedPaneAlwaysVisible() {
	return false;
}
public static String lng(String msgName) {
	return IntlObj.createMessage  ( "un.asybrk" , msgName );
}
}
