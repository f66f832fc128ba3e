/*
 * Single-page form showing one VP_Val page under the localized "Val. Note" name; it does not force
 * the tab strip to stay visible.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_Val extends VisualForm {
public VF_Val() {
	super();

	setName(lng("Val. Note"));
}

public void initializePages() {
	
	VP_Val vp_Val = new VP_Val();
	this.addPage(vp_Val);
	
	
}
public boolean isTabbedPaneAlwaysVisible() {
	return false;
}
private static String lng(String msgName) {
	return IntlObj.createMessage  ( "un.asybrk" , msgName );
}
}
