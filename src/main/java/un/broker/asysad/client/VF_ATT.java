/*
 * Visual form with one VP_ATT page, named with the localized "Previous doc" message; building its
 * pages also hides the form itself.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_ATT extends VisualForm {
public VF_ATT() {
	super();
	this.setName(lng("Previous doc"));
}

public void initializePages() {

	VP_ATT vp_ATT = new VP_ATT();
	this.setVisible(false);
	this.addPage(vp_ATT);
	
	
}

public boolean isTabbedPaneAlwaysVisible() {
	return false;
}

/**
 * Looks up msgName in the un.asybrk message set through IntlObj.
 */
public static String lng(final String msgName) {
	return IntlObj.createMessage("un.asybrk", msgName);
}
}
