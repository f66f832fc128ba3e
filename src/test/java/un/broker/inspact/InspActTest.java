/*
 * Exercises the inspection act binder through the desktop client. Each test starts an act, fills
 * its keys and fields through the document model, and checks what the rules derive or refuse. The
 * open helper fills the office, serial, number and registration date, so every test that uses it
 * depends on a stored declaration matching those values. Storing is checked by answering, in a
 * fixed order, the dialogs the final action raises, then reading the stored record back from the
 * server by the same keys.
 */
package un.broker.inspact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.core.Document;
import so.kernel.server.AppServer;
import so.kernel.server.Record;
import un.broker.testing.Desk;

class InspActTest {

    /**
     * Used both to start operations and to find stored records, so both look in the same binder.
     */
    private static final String BINDER = "un.asybrk B_Inspection_Act";

    /** An act opened for the declaration of an office and registration (serial C, the date). */
    private static ClientDocument open(String operation, String nbr) {
        ClientDocument dc = Desk.desktop().startOperation(BINDER, operation, null);
        Document doc = dc.getDocument();
        doc.ds("IDE").ds("CUO").de("COD").tryToSetContent("CUO01");
        doc.ds("SAD").ds("REG").de("SER").tryToSetContent("C");
        doc.ds("SAD").ds("REG").de("NBR").tryToSetContent(nbr);
        // The registration date is set last; a test that needs the date of a particular stored
        // declaration overwrites it afterwards.
        doc.ds("SAD").ds("REG").de("DAT").tryToSetContent("14/11/2026");
        return dc;
    }

    @Test
    void identifiesTheDeclarationStoresTheActAndOffersToReRouteIt() {
        ClientDocument dc = open("New", "1");
        Document doc = dc.getDocument();
        // Once the declaration is identified, the rules fill the declarant's name and the model,
        // and they disable the number field so it cannot be changed.
        assertEquals("Broker One Ltd, 1 Harbour Road", doc.ds("SAD").ds("DEC").de("NAM").getString());
        assertEquals("IM4", doc.ds("SAD").de("MOD").getString());
        assertFalse(doc.ds("SAD").ds("REG").de("NBR").isEnabled());
        // Event 2526's menu item only becomes enabled some time after identification, so the test
        // waits for it before firing the event.
        Desk.waitFor(() -> DesktopMain.sharedInstance().getEventItem(doc, 2526).isEnabled());
        DesktopMain.sharedInstance().fireEvent(doc, 2526);
        // Only an open document of the declaration binder in its View operation satisfies the
        // check; the desktop's messages are given as the failure text, so a failure shows why no
        // such view appeared.
        assertTrue(DesktopMain.sharedInstance().getOpenDocuments().stream().anyMatch(c -> c.getBinder().getBinderName().equals("un.asybrk B_asysad")
            && c.getOperation().getName().equals("View")), String.valueOf(DesktopMain.sharedInstance().getMessages()));

        // Fraud code 02 on the first fraud row is resolved to its name by the rules.
        doc.ds("FRD").ds("FR1").de("COD").tryToSetContent("02");
        assertEquals("Undervaluation", doc.ds("FRD").ds("FR1").de("NAM").getString());
        doc.ds("CRI").de("CR1").tryToSetContent("HLT-PHARMA");
        doc.ds("CRI").de("CR2").tryToSetContent("HLT-ORIGIN");
        // The final action raises two dialogs in turn, the sign-off question and then the store
        // message, and each answer must name its dialog's text.
        Desk.runFinalAction(dc, 257);
        Desk.answer("All selectivity criteria are signed off", "Continue");
        Desk.answer("Store is done.", "Exit");
        // The key repeats the office, serial and number that open set, so this finds the act just
        // stored.
        Record act = AppServer.get().find(BINDER, Desk.keys("CUO", "CUO01", "SER", "C", "NBR", "1"));
        assertEquals("02", act.get("FRD.FR1.COD"));
        // all criteria signed off, a fraud found: re-routed to blue
        assertEquals("BLU", doc.ds("TMP").de("COL").getString());
        assertTrue(doc.ds("TMP").de("FLG").getBoolean(false));
    }

    @Test
    void identifiesADeclarationRegisteredButNotAssessed() {
        // The date is copied from the stored declaration REF-0011 so that the act matches a
        // declaration that is registered but not assessed.
        Record sad = AppServer.get().find("un.asybrk B_asysad", Desk.keys("CUO", "CUO01", "NBR", "REF-0011"));
        Document doc = open("New", "11").getDocument();
        doc.ds("SAD").ds("REG").de("DAT").tryToSetContent(sad.data.ds("IDE").ds("REG").de("DAT").getContent());
        assertEquals("IM7", doc.ds("SAD").de("MOD").getString());
        // Identification also fills the declaration's item count, 2 for this declaration.
        assertEquals(2, doc.ds("SAD").de("ITM").getInt());
    }

    @Test
    void anAmountTypedReadsInItsFormatOnceTheFieldIsLeft() throws Exception {
        ClientDocument dc = Desk.desktop().startOperation(BINDER, "New", null);
        // The value is typed into the visible field and the field is then left, which is when the
        // format is applied: 275.5 reads 275.50.
        Desk.typeAndLeave(dc.getVisualDocument(), "Penalty Amount", "275.5");
        assertEquals("275.50", Desk.field(dc.getVisualDocument(), "Penalty Amount"));
    }

    @Test
    void aNegativePenaltyOrACommaThatSeparatesNoThousandsIsRefusedOnTheField() throws Exception {
        ClientDocument dc = Desk.desktop().startOperation(BINDER, "New", null);
        // -15 is refused as not positive, and "1,5" is refused because its comma does not group
        // thousands. "1,250.5" is accepted, and it shows without the grouping and with two
        // decimals, as 1250.50.
        Desk.typeAndLeave(dc.getVisualDocument(), "Penalty Amount", "-15");
        assertEquals("-15 is not a positive number", dc.getDocument().ds("PEN").de("AMT").getErrorMessage());
        Desk.typeAndLeave(dc.getVisualDocument(), "Penalty Amount", "1,5");
        assertEquals("1,5 is not a number", dc.getDocument().ds("PEN").de("AMT").getErrorMessage());
        Desk.typeAndLeave(dc.getVisualDocument(), "Penalty Amount", "1,250.5");
        assertEquals("1250.50", Desk.field(dc.getVisualDocument(), "Penalty Amount"));
    }

    @Test
    void refusesAnUnknownDeclaration() {
        ClientDocument dc = open("New", "999");
        // No stored declaration has number 999, so the refusal lands on the number field.
        assertEquals("Declaration does not exist", dc.getDocument().ds("SAD").ds("REG").de("NBR").getErrorMessage());
    }

    @Test
    void refusesAnUnknownFraudCode() {
        ClientDocument dc = Desk.desktop().startOperation(BINDER, "New", null);
        // The third fraud row is used with code 77, which the fraud codes do not contain.
        dc.getDocument().ds("FRD").ds("FR3").de("COD").tryToSetContent("77");
        assertEquals("Fraud code not found", dc.getDocument().ds("FRD").ds("FR3").de("COD").getErrorMessage());
    }

    @Test
    void wantsAResultOfTheInspectionWhenTheSystemAsksForIt() {
        ClientDocument dc = open("Hidden New", "1");
        // In the Hidden New operation, final action 257 returns false on the test thread with no
        // dialog to answer. The refusal is placed on the first fraud code.
        assertFalse(dc.runFinalAction(dc.getOperation().getFinalAction(257)));
        assertEquals("Give a fraud code or declare the goods conform", dc.getDocument().ds("FRD").ds("FR1").de("COD").getErrorMessage());
    }
}
