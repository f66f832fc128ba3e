/*
 * Single-page form that shows one VP_Asn page under the localized "Asmt. Notice" name and does not
 * force its tab strip to stay visible.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_Asn extends VisualForm {
public VF_Asn() {
	super();
	
	setName(lng("Asmt. Notice"));
}

public void initializePages() {
	VP_Asn vp_Asn = new VP_Asn();
	this.addPage(vp_Asn);
}
public boolean isTabbedPaneAlwaysVisible() {
	return false;
}
private static String lng(String msgName) {
	return IntlObj.createMessage  ( "un.asybrk" , msgName );
}
}
