/*
 * Single-page form that holds one VP_AsnCom page under the localized "Info. Page" name and does
 * not force its tab strip to stay visible.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_AsnCom extends VisualForm {
public VF_AsnCom() {
	super();
	setName(lng("Info. Page"));
}

public void initializePages() {
	VP_AsnCom vp_AsnCom = new VP_AsnCom();
	addPage(vp_AsnCom);
}
public boolean isTabbedPaneAlwaysVisible() {
	return false;
}
private static String lng(String msgName) {
	return IntlObj.createMessage  ( "un.asybrk" , msgName );
}
}
