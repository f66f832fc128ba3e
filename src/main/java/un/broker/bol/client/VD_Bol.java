/*
 * Window for the manifest binding document, with a localized title and a single VF_Bol form.
 */
package un.broker.bol.client;

import so.i18n.IntlObj;
import so.kernel.client.KVisualDocument;
import so.kernel.client.Zoomable;

import un.broker.bol.C_Bol;

public class VD_Bol extends KVisualDocument implements C_Bol, Zoomable
{
	public VD_Bol()
	{
		super();
		setTitle(lng("ASYCUDA++ Manifest binding"));
	}

	public void initializeForms()
	{
		VF_Bol form = new VF_Bol();
		addForm(form);
		// Sizing comes after addForm so the preferred size takes the form into account.
		setSize(getPreferredSize());

	}

        private static String lng(String property) {
          return IntlObj.createMessage("un.asybrk", property);
        }
}
