/*
 * The "General" form of the manual list window; it holds one page, VP_General, and does not force
 * the tab pane to show.
 */
package un.broker.selmanlists.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_General extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_General() {
		super();
		setName(lng("General"));
	}

	public void initializePages() {
		addPage(new VP_General());
	}

	@Override
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
