/*
 * Declarants form with one page, VP_selectivitylistsDec. Both constructors give the form the
 * localized Declarants name, the no-argument one through the superclass constructor and the other
 * through setName.
 */
package un.broker.selectivitylists.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * Declarants (VISUAL)
 *
 */
public class VF_selectivitylistsDec extends VisualForm {
	
	private static final long serialVersionUID = 1L;

	public VF_selectivitylistsDec() {
		super(lng("Declarants"));
	}
	
	public VF_selectivitylistsDec(String n) {
		setName(lng("Declarants"));
	}
	
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	  }
	@Override
	protected void initializePages() {
		addPage(new VP_selectivitylistsDec());
	}

    private static String lng(String ppty) {
        return IntlObj.createMessage("un.asybrk", ppty);
    }
    
}
