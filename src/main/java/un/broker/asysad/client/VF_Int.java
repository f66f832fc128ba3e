/*
 * Form named with the localized "Previous document" message that hides itself and then adds one
 * VP_PreviousDocument page when its pages are initialized.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_Int extends VisualForm {
public VF_Int() {
	super();
	this.setName(lng("Previous document"));
}

public void initializePages() {

    this.setVisible(false);
	this.addPage(new VP_PreviousDocument());
	
}

public static String lng ( String msgName ) {
	return IntlObj.createMessage  ( "un.asybrk" , msgName );
}
}
