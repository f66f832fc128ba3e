/*
 * Single form of the local criteria window; it holds one page and does not force its tabbed pane
 * to stay visible.
 */
package un.broker.selloccriteria.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_SelLocCriteria extends VisualForm {

	private static final long serialVersionUID = 1L;
	public VF_SelLocCriteria() {
		super();
		setName(lng("Local Criteria"));
	}

	public void initializePages() {
		addPage(new VP_SelLocCriteria());
	}

	@Override
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	private static String lng(String property)	{
		return IntlObj.createMessage("un.asybrk", property);
	}
}
