/*
 * Tests the admissibility item selection binder end to end on a test desktop: each test finds a
 * hit by its ADM key with `view`, then drives the opened hit through its events and final actions.
 * Checks are made on the shown fields, on the colour of the hit's title stripe, on the documents
 * the desktop opens afterwards, on the pages shown by the browser and on the record the server
 * stores. The newest document a step opens is taken from the end of the desktop's list of open
 * documents.
 */
package un.broker.admitmsel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Map;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.Finder;
import so.kernel.client.OSBrowser;
import so.kernel.client.VisualDocument;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.Operation;
import so.kernel.server.AppServer;
import so.swing.KTitleStripe;
import un.broker.criteria.D_Criteria;
import un.broker.testing.Desk;

class AdmItmSelTest {

    /**
     * Binder name given to both the finder and the server lookup, so every test reads and writes
     * the same stored hits.
     */
    private static final String BINDER = "un.asybrk B_AdmItmSel";

    /**
     * Opens the "View" finder and searches on one ADM value; the search must give exactly one row,
     * so that running row 0 is the wanted hit.
     */
    private ClientDocument view(DesktopMain d, String adm) {
        Finder f = d.openFinder(BINDER, "View");
        assertEquals(1, f.search(Map.of("ADM", adm)).size());
        return f.run(0, "View");
    }

    /**
     * Takes the first title stripe in the content pane; its background is the lane colour the
     * tests compare against.
     */
    private static Color stripe(ClientDocument dc) {
        return VisualDocument.find(dc.getVisualDocument().getContentPane(), KTitleStripe.class).get(0).getBackground();
    }

    @Test
    void findsAndViewsAHitWithItsLaneColour() {
        // The HEALTH hit is on the red lane; its comment field is shown but disabled, since the
        // hit is only viewed.
        ClientDocument dc = view(Desk.desktop(), "HEALTH");
        assertEquals("CUO01", Desk.field(dc.getVisualDocument(), "Customs Office Code"));
        assertEquals("Check the import permit of the Ministry of Health.", Desk.field(dc.getVisualDocument(), "Comments 1"));
        assertEquals(Color.RED, stripe(dc));
        assertFalse(Desk.elf(dc.getVisualDocument(), "Comments 1").getComponent().isEnabled());
    }

    @Test
    void viewCriteriaFromTheFinderOpensThemInTheLaneOperation() {
        DesktopMain d = Desk.desktop();
        Finder f = d.openFinder(BINDER, "Find");
        f.search(Map.of("ADM", "HEALTH"));
        f.run(0, "View criteria");
        // The criteria document opened by the finder's action is the last one in the desktop's
        // list of open documents.
        ClientDocument cri = d.getOpenDocuments().get(d.getOpenDocuments().size() - 1);
        assertTrue(cri.getDocument() instanceof D_Criteria);
        assertEquals("View criteria (red)", cri.getOperation().getName());
        assertEquals(2, ((so.kernel.core.KNumberedSubDataSet) cri.getDocument().ds("CRI")).countDocuments());
    }

    @Test
    void theViewCriteriaEventOpensTheCriteriaOfTheViewedHit() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = view(d, "STD");
        // Event 1025 fired on a viewed STD hit opens its criteria; the operation name then gives
        // the yellow lane rather than HEALTH's red.
        d.fireEvent(dc.getDocument(), 1025);
        ClientDocument cri = d.getOpenDocuments().get(d.getOpenDocuments().size() - 1);
        assertEquals("View criteria (yellow)", cri.getOperation().getName());
        assertEquals("STD-ELEC", cri.getDocument().de("COD").getString(""));
    }

    @Test
    void viewingTheDeclarationOpensItInTheSadBinder() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = view(d, "HEALTH");
        // The count taken before the event is also the index the newly opened declaration gets,
        // because new documents go at the end of the list.
        int before = d.getOpenDocuments().size();
        d.fireEvent(dc.getDocument(), 2031);
        assertEquals(before + 1, d.getOpenDocuments().size(), String.valueOf(d.getMessages()));
        ClientDocument sad = d.getOpenDocuments().get(before);
        assertEquals("un.asybrk B_asysad", sad.getBinder().getBinderName());
        assertEquals("View", sad.getOperation().getName());
        assertEquals("DEC001", sad.getDocument().ds("DEC").de("COD").getString(""));
        assertEquals("REF-0001", sad.getDocument().getKeys().de("NBR").getString(""));
        assertEquals("Medicaments for retail sale", ((so.kernel.core.KNumberedSubDataSet) sad.getDocument().ds("ITM")).getDocument(1).ds("GDS").de("DSC").getString(""));
    }

    @Test
    void previewsTheDetailsOfARegisteredDeclarationAsPdf() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = view(d, "HEALTH");
        int before = OSBrowser.getDisplayed().size();
        d.fireEvent(dc.getDocument(), 2025);
        // The preview is built by an asynchronous rule, so the test waits for every such rule
        // before counting the browser's pages.
        AsynchronousRule.awaitAll();
        assertEquals(before + 1, OSBrowser.getDisplayed().size());
        File pdf = new File(new URI(OSBrowser.getDisplayed().get(before)));
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
    }

    @Test
    void previewSaysWhenTheDeclarationIsNotRegistered() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = view(d, "AGRI");
        int before = OSBrowser.getDisplayed().size();
        // AGRI has no registered declaration: answering the message leaves the browser's list as
        // it was.
        d.fireEvent(dc.getDocument(), 2025);
        Desk.answer("Declaration not registered", "OK");
        AsynchronousRule.awaitAll();
        assertEquals(before, OSBrowser.getDisplayed().size());
    }

    @Test
    void aLaneActionIsStoredAndClosesTheHit() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = view(d, "STD");
        // Final action 1258 is looked up on the hit's own operation; once it has run, the hit is
        // no longer open and the stored lane indicator reads "0".
        Operation green = dc.getOperation().getFinalAction(1258);
        assertTrue(dc.runFinalAction(green));
        assertNull(d.getClientDocument(dc.getDocument()));
        assertEquals("0", AppServer.get().find(BINDER, Desk.keys("ADM", "STD")).get("PTY.COL.IND"));
    }
}
