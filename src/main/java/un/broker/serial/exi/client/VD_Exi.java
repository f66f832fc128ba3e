/*
 * Top-level window for the Exi document. The constructor sets the translated title and fills two
 * lookup models, one listing CUO_COD with CUO_NAM, the other CUO_NAM alone. initializeForms adds
 * the single VF_Exi form and only then sizes the window to its preferred size.
 */
package un.broker.serial.exi.client;

import so.i18n.IntlObj;
import so.kernel.client.KLookupModel;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.serial.exi.C_Exi;

public class VD_Exi extends KVisualDocument implements C_Exi, Zoomable {

    public KLookupModel CUO_COD_lookup= new KLookupModel("CUO_COD", 7);
    public KLookupModel CUO_NAM_lookup= new KLookupModel("CUO_NAM", 35);
    

	public VD_Exi() {
		setTitle(lng("Declaration numbering"));
		CUO_COD_lookup.addColumn("CUO_COD",50);
		CUO_COD_lookup.addColumn("CUO_NAM",200);
		CUO_NAM_lookup.addColumn("CUO_NAM",200);
	}

	public void initializeForms() {
		VF_Exi vf_Exi = new VF_Exi();
		addForm(vf_Exi);
		setSize(getPreferredSize());
	}
	
    private static String lng(final String i18n) {
        return IntlObj.createMessage("un.asybrk", i18n);
    }
}
