/*
 * Builds the window for the extraction screen: a titled document that holds one form, which in
 * turn holds the single page with the period and file fields.
 */
package un.broker.eurotrace.client;

import so.i18n.IntlObj;
import so.kernel.client.KVisualDocument;
import so.kernel.client.Zoomable;

import un.eurotrace.extractions.C_EuroTrace;
import un.eurotrace.extractions.D_Eurotrace;

/**
 * This class initializes the visual document for Eurotrace.
 * 
 */

public class VD_Eurotrace extends KVisualDocument implements C_EuroTrace, Zoomable
{
	//----------------------------------------------------------------------------------------
	// CONSTRUCTORS AND INITIALIZERS
	//----------------------------------------------------------------------------------------
	public VD_Eurotrace()
	{
		super();
		this.setTitle(lng("Statistics Eurotrace Extractions"));
		// Starting size only; initializeForms replaces it with the preferred size once the form is
		// added.
		this.setSize(200, 300);
	}
	
	public void initializeForms()
	{
		VF_Eurotrace vf_Eurotrace = new VF_Eurotrace();
		this.addForm(vf_Eurotrace);
		// Sizing must follow addForm so the preferred size takes the form's layout into account.
		this.setSize(this.getPreferredSize());
	}
	
	protected void initRules()
	{
		D_Eurotrace doc = (D_Eurotrace)getDocument();
	}
	


	//========================================================================================
	// UTILITY
	//========================================================================================
	private static String lng(String property)
	{
		return (IntlObj.createMessage("un.asybrk", property));
	}
	
}
