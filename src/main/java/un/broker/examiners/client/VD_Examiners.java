package un.broker.examiners.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.examiners.C_Examiners;

/**
 * This class initializes the visual document for the <i>Examiners</i> interface.
 */

public class VD_Examiners extends KVisualDocument implements C_Examiners, Zoomable
{

	private static final long serialVersionUID = 1L;

	/**
	 * This extends the KVisualDocument from un.adtcommons, not the so.kernel.client one that
	 * VD_Eurotrace uses.
	 */
	public VD_Examiners()
	{
		super();
		setTitle(lng("Examiners"));

	}

	//  Add the forms
	public void initializeForms()
	{
		// There is a single form, and no size is set here.
		addForm(new VF_Examiners());
	}

	private static String lng(String property)
	{
		return (IntlObj.createMessage("un.asybrk", property));
	}
}
