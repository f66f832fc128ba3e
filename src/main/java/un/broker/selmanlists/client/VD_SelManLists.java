/*
 * The window of manual selectivity lists, titled from the un.asybrk bundle, with two forms in this
 * order: General for the list's code and description, Items for its items.
 */
package un.broker.selmanlists.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;
import un.adtcommons.client.visual.KVisualDocument;
import un.broker.selmanlists.C_SelManLists;

public class VD_SelManLists extends KVisualDocument implements C_SelManLists, Zoomable {

	private static final long serialVersionUID = 1L;

	public VD_SelManLists() {
		super();
		setTitle(lng("Selectivity Manual Lists"));
	}

	public void initializeForms() {
		addForm(new VF_General());
		addForm(new VF_Items());
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
