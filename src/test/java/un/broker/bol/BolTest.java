/*
 * Opens a bill of lading in view mode through the test desk with two key values, then checks the
 * loaded data, the visual form and the language field.
 */
package un.broker.bol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import un.broker.testing.Desk;

class BolTest {

    @Test
    void viewsABillOfLadingOfTheManifest() {
        ClientDocument dc = Desk.desktop().startOperation("un.asyman B_Bol", "View", Desk.keys("CUO", "CUO01", "REF", "BL-0001"));
        // Reads through the BOL and DSC segments down to field G01, following the path
        // BOL.DSC.G01.
        assertEquals("Medicaments and bandages", dc.getDocument().ds("BOL").ds("DSC").de("G01").getString());
        assertEquals("Pharma Export BV", Desk.field(dc.getVisualDocument(), "Exporter name"));
        assertTrue(Desk.shown(dc.getVisualDocument(), "Exporter name"));
        assertEquals("Hamburg", Desk.field(dc.getVisualDocument(), "Transhipment location name"));
        // The expected value comes from the default locale of the JVM running the test, so the
        // check does not depend on the machine's language.
        assertEquals(java.util.Locale.getDefault().getLanguage(), dc.getDocument().de("LNG").getString());
    }
}
