/*
 * Drives the selectivity-parameter screen on the shared desktop. param fills a new document's
 * office code and its EXP and IMP flags. validate then runs final action 257 on a separate thread
 * while the test thread presses Exit on the expected result dialog. The tests check the message
 * each office and flag combination gets. They also check that picking an office from the combo
 * leaves only its code in the editor, and that a repeated office-and-flags pair or another user's
 * office is refused on the field.
 */
package un.broker.selectivityparam;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.core.Document;
import un.broker.testing.Desk;

class SelectivityParamTest {

    private static final String BINDER = "un.asybrk B_SelectivityParam";

    /**
     * Values go through tryToSetContent on the document, so a refusal is kept as the field's error
     * message and does not throw; the third test reads those messages back.
     */
    private static Document param(DesktopMain d, String office, boolean exp, boolean imp) {
        Document doc = d.startOperation(BINDER, "New", null).getDocument();
        doc.ds("CUO").de("COD").tryToSetContent(office);
        doc.de("EXP").tryToSetContent(exp);
        doc.de("IMP").tryToSetContent(imp);
        return doc;
    }

    private static void validate(DesktopMain d, Document doc, String result) throws Exception {
        ClientDocument dc = d.getClientDocument(doc);
        Desk.waitFor(() -> true); // the fields show what was set
        // The action runs on its own thread so this one stays free to find and press its dialog.
        // The join bounds the wait at ten seconds.
        Thread t = new Thread(() -> dc.runFinalAction(dc.getOperation().getFinalAction(257)));
        t.start();
        Desk.answer(result, "Exit");
        t.join(10000);
    }

    @Test
    void theValidationReportsTheStateOfTheSelectivityJob() throws Exception {
        DesktopMain d = Desk.desktop();
        validate(d, param(d, "CUO01", true, false), "Validation done");
        // IMP alone on CUO02 gives the stopped-timer message, while neither flag set gives the
        // inexistent-job message.
        validate(d, param(d, "CUO02", false, true), "Validation is done but timer is not running");
        validate(d, param(d, "CUO02", false, false), "Validation is done but job is inexistent");
    }

    @Test
    void anOfficeChosenFromTheListShowsItsCode() throws Exception {
        ClientDocument dc = Desk.desktop().startOperation(BINDER, "New", null);
        javax.swing.JComboBox<?> box = (javax.swing.JComboBox<?>) Desk.elf(dc.getVisualDocument(), "Office code").getComponent();
        javax.swing.SwingUtilities.invokeAndWait(() -> box.setSelectedItem("CUO02 - Airport office"));
        Desk.waitFor(() -> true);
        assertEquals("CUO02", box.getEditor().getItem());
    }

    @Test
    void aTakenOfficeAndFlowOrAnOfficeOfAnotherUserIsRefused() throws Exception {
        DesktopMain d = Desk.desktop();
        validate(d, param(d, "CUO01", false, true), "Validation done");
        // CUO01 with IMP was just stored, so a second document with the same office and flags gets
        // the key error on IMP.
        assertEquals("Document keys are not unique", param(d, "CUO01", false, true).de("IMP").getErrorMessage());
        assertEquals("You are not authorized at this customs office", param(d, "CUO03", true, false).ds("CUO").de("COD").getErrorMessage());
    }
}
