/*
 * Visual document for the exit note. It sets a localised title and adds a single VF_General form,
 * and otherwise defers to KVisualDocument; the server-notification and just-opened overrides only
 * call the superclass.
 */
package un.broker.detailexitnote.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;
import so.kernel.core.events.NotifyEvent;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.D_DetailExitNote;

public class VD_DetailExitNote extends KVisualDocument implements
        C_DetailExitNote, Zoomable {

    public VD_DetailExitNote() {
        super();
        setTitle(lng("ExitNote Document (c)2009"));
    }

    @Override
    public void initializeForms() {
        /* One form for this document */
        VF_General vf = new VF_General();
        addForm(vf);
    }

    @Override
    protected void initRules() {
        D_DetailExitNote doc = (D_DetailExitNote) getDocument();
    }

    @Override
    protected void notificationFromServer(NotifyEvent notify) {
        super.notificationFromServer(notify);
    }

    @Override
    protected void justOpened() {
        super.justOpened();
    }

    /**
     * Localises a label through IntlObj under the un.asybrk key.
     */
    private static String lng(final String label) {
        return IntlObj.createMessage("un.asybrk",label);
    }
}
