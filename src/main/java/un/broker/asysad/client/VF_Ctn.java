/*
 * Single-page form showing one VP_Ctn page under the localized "Containers" name; its lng lookup
 * is public and static, so other classes can call it.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_Ctn extends VisualForm {
public VF_Ctn(){
	super();
	setName(lng("Containers"));
}

public void initializePages() {
	VP_Ctn vp_Ctn = new VP_Ctn();
	this.addPage(vp_Ctn);
}
public boolean isTabbedPaneAlwaysVisible() {
	return false;
}
public static String lng(String msgName){
	return IntlObj.createMessage  ( "un.asybrk" , msgName );
}
}
