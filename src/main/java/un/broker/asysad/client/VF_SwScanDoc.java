/*
 * Single-page form showing one VP_SwScanDoc page, named with the localized "ASW Scan. Doc."
 * message, with the tab strip not forced to stay visible.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_SwScanDoc extends VisualForm {
public VF_SwScanDoc() {
	super();
	this.setName(lng("ASW Scan. Doc."));
}

public void initializePages() {
	VP_SwScanDoc vp_scn = new VP_SwScanDoc();
	this.addPage(vp_scn);
	
}
public boolean isTabbedPaneAlwaysVisible() {
	return false;
}
public static String lng(String msgName) {
	return IntlObj.createMessage  ( "un.asybrk" , msgName );
}
}
