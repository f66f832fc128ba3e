/*
 * Drives the desktop client through a declaration's end-of-transaction actions and checks both the
 * document and the server record. The static register helper builds a declaration with
 * SadTaxationTest.declaration, runs final action 276 and answers its confirmation and "Register is
 * done." dialogs. It then waits for the registration number and returns the server record found by
 * the document's instance id. SadLinksTest and SadLinks2Test also start from this helper. Each
 * test opens its own desktop and reaches later states by starting an operation on the record's
 * keys and running a further final action.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.core.Document;
import so.kernel.server.AppServer;
import so.kernel.server.Record;
import un.broker.testing.Desk;

class SadFinalActionsTest {

    /** A new declaration registered (276) through its confirmation and end-of-transaction dialogs. */
    static Record register(DesktopMain d, String hs) {
        // The tariff code comes from the caller and the value is fixed at 1000, so every
        // registered declaration here has the same value.
        ClientDocument dc = SadTaxationTest.declaration(d, hs, "1000");
        Document sad = dc.getDocument();
        Desk.runFinalAction(dc, 276);
        Desk.answer("Do you really want to validate this declaration?", "OK");
        Desk.answer("Register is done.", "Exit");
        // The wait lets the server write the registration number back into the document, so the
        // record returned is the registered one rather than a draft.
        Desk.waitFor(() -> !sad.ds("IDE").ds("REG").de("NBR").isEmpty());
        return AppServer.get().findByInstance("un.asybrk B_asysad", sad.getInstanceId());
    }

    @Test
    void aRegisteredDeclarationIsAssessedWithItsNumbersAndTaxes() {
        DesktopMain d = Desk.desktop();
        // Registration must give series C and the status "Registered" before the assessment, final
        // action 259, runs on a retrieved copy.
        Record r = register(d, "30059000");
        assertEquals("Registered", r.status);
        assertEquals("C", r.get("IDE.REG.SER"));
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys);
        Document sad = dc.getDocument();
        Desk.runFinalAction(dc, 259);
        // The confirmation must name the registration series and number, here "C " followed by the
        // record's IDE.REG.NBR.
        Desk.answer("Do you really want to assess this declaration C " + r.get("IDE.REG.NBR"), "OK");
        String shown = Desk.answer("Assess is done.", "Exit");
        Desk.waitFor(() -> !sad.ds("IDE").ds("AST").de("NBR").isEmpty());
        // Desk.answer returns the dialog's message text, which must show the assessment series L
        // followed by the number the document received.
        assertTrue(shown.contains("L " + sad.ds("IDE").ds("AST").de("NBR").getString("")), shown);
        assertEquals("Assessed", r.status);
        assertEquals("Green", sad.ds("PTY").ds("COL").de("DSC").getString(""));
        // compareTo is used rather than equals because BigDecimal.equals also compares scale, so
        // 275 would not equal 275.00.
        assertEquals(0, new java.math.BigDecimal("275").compareTo(sad.ds("FIN").ds("AMT").de("TBP").getBigDecimal()));
    }

    /** A declaration only registered reads its registration year on its Asmt. Notice; the assessed seed C 2 reads its years, office and taxes. */
    @Test
    void theAssessmentNoticeReadsTheRegistrationYearOfARegisteredDeclaration() {
        DesktopMain d = Desk.desktop();
        Record r = register(d, "30059000");
        VisualDocument vd = d.startOperation("un.asybrk B_asysad", "View", r.keys).getVisualDocument();
        // The year shown must equal the server clock's year, formatted with the "yyyy" pattern.
        assertEquals(new java.text.SimpleDateFormat("yyyy").format(AppServer.get().now()), Desk.field(vd, "Registration Year"));
        // The seeded declaration is looked up by office, declarant and reference only, with no
        // year key.
        Record c2 = AppServer.get().find("un.asybrk B_asysad", Desk.keys("CUO", "CUO01", "DEC", "DEC001", "NBR", "REF-0002"));
        VisualDocument seed = d.startOperation("un.asybrk B_asysad", "View", c2.keys).getVisualDocument();
        // substring(6) takes each stored date from its seventh character on, and the notice must
        // show that part as the year.
        assertEquals(c2.get("IDE.REG.DAT").substring(6) + " " + c2.get("IDE.AST.DAT").substring(6) + " Port office",
            Desk.field(seed, "Registration Year") + " " + Desk.field(seed, "Assessment Year") + " " + Desk.field(seed, "Office Name"));
        assertEquals("VAT 300.00 PRF 60.00 360.00", Desk.field(seed, "Items Tax 2") + " " + Desk.field(seed, "Items Tax Amount 2") + " "
            + Desk.field(seed, "Global Tax Code 1") + " " + Desk.field(seed, "Global Tax Amount 1") + " " + Desk.field(seed, "Total General"));
    }

    @Test
    void aDeclarationWithoutTypeIsNotRegistered() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = SadTaxationTest.declaration(d, "30059000", "1000");
        // Clearing the declaration type must make registration fail with a message naming it, and
        // the registration number must stay empty.
        dc.getDocument().ds("IDE").ds("TYP").de("SAD").tryToSetContent(null);
        Desk.runFinalAction(dc, 276);
        Desk.answer("Do you really want to validate this declaration?", "OK");
        Desk.waitFor(() -> d.getMessages().contains("The declaration can't be registered; missing: declaration type"));
        assertTrue(dc.getDocument().ds("IDE").ds("REG").de("NBR").isEmpty());
    }

    @Test
    void theServerRefusesToDeleteARegisteredDeclaration() {
        DesktopMain d = Desk.desktop();
        Record r = register(d, "30059000");
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys);
        // Final action 266 asks for deletion; for a registered declaration the server must refuse
        // with a message, and the record must still be found by its instance id.
        Desk.runFinalAction(dc, 266);
        Desk.answer("Do you really want to delete this declaration", "OK");
        Desk.waitFor(() -> d.getMessages().contains("The declaration is registered: this operation is not allowed"));
        assertNotNull(AppServer.get().findByInstance("un.asybrk B_asysad", r.instanceId));
    }
}
