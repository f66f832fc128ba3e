/*
 * Form for the validation series document. It names itself from the un.asybrk bundle and holds the
 * single page VP_Sto, without a forced tab strip.
 */
package un.broker.serial.sto.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * Document: VD_Sto
 */
public class VF_Sto extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_Sto() {
		setName(lng("SAD validation series"));
	}

	public void initializePages() {
		addPage(new VP_Sto() );
	}
	
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}
	
	public static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
