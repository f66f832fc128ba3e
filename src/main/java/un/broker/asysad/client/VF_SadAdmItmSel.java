/*
 * Single-page form holding one VP_SadAdmItmSel page, titled with the localized "Items
 * administrations selectivity" message; its pages are added in the protected initializePages
 * override.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_SadAdmItmSel extends VisualForm {

public VF_SadAdmItmSel() {
	super (lng("Items administrations selectivity"));
}

protected void initializePages() {
	VP_SadAdmItmSel vp_ItmAdmSel = new VP_SadAdmItmSel();
	this.addPage(vp_ItmAdmSel);
}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	private static String lng(String msgName){
		return IntlObj.createMessage  ( "un.asybrk" , msgName );
	}
}
