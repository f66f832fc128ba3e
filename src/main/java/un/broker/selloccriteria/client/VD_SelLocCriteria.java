/*
 * Top-level window for the selectivity local criteria document; it sets a translated title and
 * holds a single form.
 */
package un.broker.selloccriteria.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.selloccriteria.C_SelLocCriteria;

public class VD_SelLocCriteria extends KVisualDocument implements C_SelLocCriteria, Zoomable {


	private static final long serialVersionUID = 1L;

	public VD_SelLocCriteria() {
		super();
		setTitle(lng("Selectivity Criteria"));		
	}
	
	public void initializeForms() {
		addForm(new VF_SelLocCriteria());
	}

	/**
	 * Translates the key through IntlObj with the un.asybrk message set.
	 */
	private static String lng(String property)	{
		return IntlObj.createMessage("un.asybrk", property);
	}
}
