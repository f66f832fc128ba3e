/*
 * Holds the single extraction page and asks for the tab strip to stay hidden, as there is only one
 * page to switch to.
 */
package un.broker.eurotrace.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * This class initializes each of the visual pages in the form.
 * 
 */
public class VF_Eurotrace extends VisualForm
{
	public void initializePages()
	{
		VP_Eurotrace vp_Eurotrace = new VP_Eurotrace();
		this.addPage(vp_Eurotrace);
	}
	
	public boolean isTabbedPaneAlwaysVisible()
	{
		return false;
	}
	
	//========================================================================================
	// UTILITY
	//========================================================================================
	public static String lng(String property)
	{
		// Looks up the text in the un.asybrk message bundle; the same lookup is repeated in each
		// class of this screen.
		return (IntlObj.createMessage("un.asybrk", property));
	}
}
