/*
 * The window of the selectivity parameters: it sets a title translated from the un.asybrk bundle
 * and holds one form, VF_SelectivityParam.
 */
package un.broker.selectivityparam.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;
import un.adtcommons.client.visual.KVisualDocument;
import un.broker.selectivityparam.C_SelectivityParam;

public class VD_SelectivityParam extends KVisualDocument implements C_SelectivityParam, Zoomable {

	private static final long serialVersionUID = 1L;

	public VD_SelectivityParam() {
		super();
		setTitle(lng("Selectivity Parameters"));
	}

	public void initializeForms() {
		addForm(new VF_SelectivityParam());
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
