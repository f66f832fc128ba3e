/*
 * Companies form with one page, VP_selectivitylistsCmp. Both constructors give the form the
 * localized Companies name, the no-argument one through the superclass constructor and the other
 * through setName.
 */
package un.broker.selectivitylists.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * Companies (VISUAL)
 *
 */
public class VF_selectivitylistsCmp extends VisualForm {
	
	private static final long serialVersionUID = 1L;

	public VF_selectivitylistsCmp() {
		super(lng("Companies"));
	}
	
	public VF_selectivitylistsCmp(String n) {
		setName(lng("Companies"));
	}
	
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	  }
	@Override
	protected void initializePages() {
		addPage(new VP_selectivitylistsCmp());
	}

    private static String lng(String ppty) {
        return IntlObj.createMessage("un.asybrk", ppty);
    }
	
}
