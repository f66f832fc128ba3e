/*
 * Visual document titled "Exit Note" that holds two forms, the general form and the items form,
 * added in that order in initializeForms.
 */
package un.broker.exitnote.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.exitnote.C_ExitNote;

/**
 * Screens of the exit note: the general page and one page per item.
 */
public class VD_ExitNote extends KVisualDocument implements C_ExitNote, Zoomable {

    public VD_ExitNote() {
        setTitle(lng("Exit Note"));
    }

    public void initializeForms() {
        final VF_General vf_General = new VF_General();
        addForm(vf_General);
        final VF_Item vf_Item = new VF_Item();
        addForm(vf_Item);
    }

    /**
     * Messages are looked up in the un.asybrk bundle.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
