/*
 * Form of the assessment series. It holds a single page and reports that its tabbed pane need not
 * always be visible.
 */
package un.broker.serial.ast.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_Ast extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_Ast() {
		setName(lng("Assessment series"));
	}

	public void initializePages() {
		addPage(new VP_Ast());
	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	private static String lng(final String i18n) {
		return IntlObj.createMessage("un.asybrk", i18n);
	}
}
