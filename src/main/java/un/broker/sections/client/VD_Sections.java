/*
 * Visual document for sections with a localized title, made of two forms added in order: the main
 * section form first and the location-of-goods form second.
 */
package un.broker.sections.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.sections.C_Sections;

public class VD_Sections extends KVisualDocument implements C_Sections, Zoomable {

	private static final long	serialVersionUID = 1L;

    public VD_Sections() {
        setTitle(lng("Sections"));
    }

    public void initializeForms() {
        addForm(new VF_Sections());
        addForm(new VF_SectionsLoc());
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
