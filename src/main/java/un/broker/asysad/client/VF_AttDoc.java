/*
 * Single-page form for VP_AttDoc that passes its localized "Att. Doc." title to the base
 * constructor instead of calling setName, and does not force the tab strip to stay visible.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_AttDoc extends VisualForm {

	private static final long serialVersionUID = 1L;


public VF_AttDoc() {
	super(lng("Att. Doc."));
}

public void initializePages() {
	this.addPage( new VP_AttDoc() );
}

public boolean isTabbedPaneAlwaysVisible() {
	return false;
}

private static String lng ( String msgName ) {
return IntlObj.createMessage ( "un.asybrk", msgName );
}
}
