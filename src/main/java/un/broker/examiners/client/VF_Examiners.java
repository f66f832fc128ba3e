/*
 * Single-page form for the examiners screen, named General, with the tab strip hidden since it has
 * just one page.
 */
package un.broker.examiners.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * This class initializes the visual forms for the <i>Examiners</i> interface.
 */

public class VF_Examiners extends VisualForm
{

	private static final long serialVersionUID = 1L;

	public VF_Examiners()
	{
		super();
		// The name is looked up in the un.asybrk message bundle.
		setName(lng("General"));
	}

	public void initializePages()
	{
		addPage(new VP_Examiners());
	}

	public boolean isTabbedPaneAlwaysVisible()
	{
		return false;
	}

	private static String lng(String property)
	{
		return (IntlObj.createMessage("un.asybrk", property));
	}
}
