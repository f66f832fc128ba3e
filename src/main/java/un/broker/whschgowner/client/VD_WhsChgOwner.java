/*
 * Visual document for the goods ownership change. It sets a translated title and adds one form,
 * VF_WhsChgOwner. lng looks up texts in the un.asybrk message bundle.
 */
package un.broker.whschgowner.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.whschgowner.C_WhsChgOwner;

public class VD_WhsChgOwner extends KVisualDocument implements C_WhsChgOwner, Zoomable {
	private static final long serialVersionUID = 1L;

	public VD_WhsChgOwner() {
		setTitle(lng("Change Goods Ownership"));

	}

	public void initializeForms() {
		addForm(new VF_WhsChgOwner());

	}

	public static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
