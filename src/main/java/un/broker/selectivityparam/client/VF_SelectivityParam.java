/*
 * The single form, named "Parameters", of the selectivity parameters window; it holds the one page
 * VP_SelectivityParam and does not force the tab pane to show.
 */
package un.broker.selectivityparam.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_SelectivityParam extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_SelectivityParam() {
		super();
		setName(lng("Parameters"));
	}

	public void initializePages() {
		addPage(new VP_SelectivityParam());
	}

	@Override
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
