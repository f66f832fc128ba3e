/*
 * Form labelled with the localized "Bill of Lading" text, whose only page is a VP_Bol added in
 * initializePages.
 */
package un.broker.bol.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_Bol extends VisualForm
{
	public VF_Bol()
	{
		super();
		setName(lng("Bill of Lading"));
	}

	public void initializePages()
	{
		VP_Bol page = new VP_Bol();
		addPage(page);
	}

        private static String lng(String property) {
          return IntlObj.createMessage("un.asybrk", property);
        }
}
