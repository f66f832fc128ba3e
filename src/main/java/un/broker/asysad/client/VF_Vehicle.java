/*
 * Single-page form for VP_Vehicle that passes its localized "Vehicle(s) information" title to the
 * base constructor and does not force the tab strip to stay visible.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_Vehicle extends VisualForm{

	private static final long serialVersionUID = 1L;

	public VF_Vehicle() {
		super(lng("Vehicle(s) information"));
	}

	public void initializePages() {
		this.addPage(new VP_Vehicle());
	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	private static String lng ( String msgName ) {
		return IntlObj.createMessage  ( "un.asybrk" , msgName );
	}
}
