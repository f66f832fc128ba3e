/*
 * Form holding one VP_Exi page, named with a translated title and reporting false from
 * isTabbedPaneAlwaysVisible.
 */
package un.broker.serial.exi.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_Exi extends VisualForm {

	public VF_Exi() {
		setName(lng("Exit Note series"));
	}
	
	public void initializePages() {
		VP_Exi vp_Exi = new VP_Exi();
		addPage(vp_Exi);
	}
	
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

    private static String lng(final String i18n) {
        return IntlObj.createMessage("un.asybrk", i18n);
    }
}
