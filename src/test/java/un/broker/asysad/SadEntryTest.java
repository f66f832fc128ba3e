/*
 * Covers data entry on a new or prepared declaration: procedure codes, write-off of previous
 * declarations, the vehicles page, national codes checked against agreements, code tables,
 * processing programs and licences. Most tests set fields on the Document directly and read back
 * values or error messages. Tests that need a dialog or a popup drive Swing components on the
 * event thread and answer the dialog from the test thread. newSad, item, previous, vehicleSad and
 * threeVehicles build the states, while beside, click, vehicleTable and delete reach components
 * that have no field name.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import un.broker.testing.Desk;

/** Data entry of the declaration: previous documents, vehicles, suspense procedures, licences, the screens. */
class SadEntryTest {

    private static ClientDocument newSad(DesktopMain d) {
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "New", null);
        // A failed start returns null; the desktop messages then become the failure text.
        assertNotNull(dc, String.valueOf(d.getMessages()));
        Desk.waitFor(() -> true);
        return dc;
    }

    private static DataSet item(Document sad, int n) {
        // Items in the ITM subset are numbered from 1.
        return ((KNumberedSubDataSet) sad.ds("ITM")).getDocument(n);
    }

    /** The previous declaration's office, serial, number and year, then its item (the last field asks the server). */
    private static void previous(Document sad, String nbr) {
        DataSet tem = sad.ds("TEM");
        tem.de("COD").tryToSetContent("CUO01");
        tem.de("SER").tryToSetContent("C");
        tem.de("DAT").tryToSetContent("2026");
        // RNB goes last because its value starts the server lookup, which needs the office, serial
        // and year to be set already.
        tem.de("RNB").tryToSetContent(nbr);
    }

    @Test
    void theProcedureTypedAfterTheTypeStaysWhenTheFieldsAreCommittedAgain() throws Exception {
        ClientDocument dc = newSad(Desk.desktop());
        DataSet typ = dc.getDocument().ds("IDE").ds("TYP");
        javax.swing.JComboBox<?> box = (javax.swing.JComboBox<?>) Desk.elf(dc.getVisualDocument(), "Type of Declaration").getComponent();
        // The type is typed into the combo's editor and committed as a user would, which fills the
        // procedure with "4".
        javax.swing.SwingUtilities.invokeAndWait(() -> { box.getEditor().setItem("IM"); dc.getVisualDocument().commitEdits(); });
        assertEquals("4", typ.de("PRC").getString(""));
        // The procedure is overwritten by hand after the type; the later commit must not recompute
        // it from the type.
        typ.de("PRC").tryToSetContent("7");
        javax.swing.SwingUtilities.invokeAndWait(dc.getVisualDocument()::commitEdits); // as a final action does
        assertEquals("7", typ.de("PRC").getString(""));
    }

    @Test
    void aWordInTheGeneralProcedureIsNamedAtStoreThoughOtherPagesShowTheProcedure() throws Exception {
        ClientDocument dc = newSad(Desk.desktop());
        // A letter typed into a digits-only field is accepted on entry and only refused when
        // storing (275).
        Desk.typeAndLeave(dc.getVisualDocument(), "Declaration General Procedure code", "x");
        Desk.runFinalAction(dc, 275);
        Desk.waitFor(() -> dc.getLastError() != null);
        // The error names the box "General Regime", not by the label the value was typed into.
        assertEquals("General Regime: x is not a number (digits only)", dc.getLastError());
    }

    @Test
    void anItemWritesOffAPreviousDeclaration() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = newSad(d);
        Document sad = dc.getDocument();
        sad.ds("IDE").ds("TYP").de("SAD").tryToSetContent("IM");
        sad.ds("CMP").ds("CON").de("COD").tryToSetContent("CMP001");
        // Extended 4000 with national 000 is the procedure under which the previous declaration is
        // looked up.
        item(sad, 1).ds("TAR").ds("PRC").de("EXT").tryToSetContent("4000");
        item(sad, 1).ds("TAR").ds("PRC").de("NAT").tryToSetContent("000");
        // Declaration 31 is the previous one; its item 1 is chosen through ART.
        previous(sad, "31");
        DataSet tem = sad.ds("TEM");
        tem.de("ART").tryToSetContent(Integer.valueOf(1));
        // PRV shows the previous item's commodity code and national precision, and ARC shows its
        // article.
        assertEquals("22030010 000", tem.de("PRV").getString(""));
        assertEquals(1, tem.de("ARC").getInt(0));
        tem.de("QTY").tryToSetContent("1200");
        // NET is read as an int, with 0 as the value when it is empty.
        assertEquals(1300, tem.de("NET").getInt(0));
        // Event 2048 ends with a question about a second item, so it runs on its own thread and
        // the test answers No.
        new Thread(() -> d.fireEvent(sad, 2048)).start();
        Desk.answer("Do you want to add item #2?", "No");
        KNumberedSubDataSet wo = (KNumberedSubDataSet) sad.ds("INT");
        Desk.waitFor(() -> sad.ds("PTY").ds("NBR").de("PCK").getInt(0) == 50); // the declaration is totalled last
        // Exactly one write-off row is added, carrying previous registration number 31 and article
        // 1.
        assertEquals(1, wo.countDocuments());
        assertEquals(31, wo.getDocument(1).ds("IDE").ds("REG").de("NBR").getInt(0));
        assertEquals(1, wo.getDocument(1).de("ARC").getInt(0));
        // The write-off also copies the previous item's commodity code and net weight into item 1.
        assertEquals("22030010", item(sad, 1).ds("TAR").ds("HSC").de("NB1").getString(""));
        assertEquals(1300, item(sad, 1).ds("VIT").ds("WGT").de("NET").getInt(0));
    }

    @Test
    void anItemWhoseProcedureWasClearedWritesOffOutsideAWarehouse() {
        DesktopMain d = Desk.desktop();
        Document sad = newSad(d).getDocument();
        sad.ds("IDE").ds("TYP").de("SAD").tryToSetContent("IM");
        sad.ds("CMP").ds("CON").de("COD").tryToSetContent("CMP001");
        DataSet prc = item(sad, 1).ds("TAR").ds("PRC");
        prc.de("EXT").tryToSetContent("4000"); // the look-up of the previous item needs the procedure of item 1
        prc.de("NAT").tryToSetContent("000");
        previous(sad, "31");
        sad.ds("TEM").de("ART").tryToSetContent(Integer.valueOf(1));
        sad.ds("TEM").de("QTY").tryToSetContent("1200");
        // Clearing the procedure after the previous item is found checks that adding the write-off
        // no longer depends on it.
        prc.de("EXT").tryToSetContent(null);
        new Thread(() -> d.fireEvent(sad, 2048)).start();
        Desk.answer("Do you want to add item #2?", "No");
        Desk.waitFor(() -> ((KNumberedSubDataSet) sad.ds("INT")).countDocuments() == 1);
    }

    /** The text field on the row of the label in the dialog (the change of SH code's fields have no names). */
    private static javax.swing.JTextField beside(javax.swing.JDialog dialog, String label) {
        // Finds a label with exactly this text, then takes the first text field under the label's
        // parent whose vertical centre is less than 6 pixels from the label's. A label at y 100
        // with height 20 has its centre at 110, so a field at y 98 with height 24 (centre 110)
        // matches, while one at y 120 with height 20 (centre 130) does not.
        for (javax.swing.JLabel l : VisualDocument.find(dialog.getContentPane(), javax.swing.JLabel.class))
            if (label.equals(l.getText()))
                for (javax.swing.JTextField t : VisualDocument.find(l.getParent(), javax.swing.JTextField.class))
                    if (Math.abs(t.getY() + t.getHeight() / 2 - l.getY() - l.getHeight() / 2) < 6) return t;
        // If no label or field matches, the test fails with the label's text.
        throw new AssertionError("no field " + label);
    }

    @Test
    void theChangeOfSHCodeOfAPreviousDocumentFillsItWithTheOldCodesUnitAndLocksIt() throws Exception {
        DesktopMain d = Desk.desktop();
        Document sad = newSad(d).getDocument();
        sad.ds("IDE").ds("TYP").de("SAD").tryToSetContent("IM");
        sad.ds("CMP").ds("CON").de("COD").tryToSetContent("CMP001");
        DataSet itm = item(sad, 1);
        itm.ds("TAR").ds("HSC").de("NB1").tryToSetContent("22030010");
        itm.ds("TAR").ds("PRC").de("EXT").tryToSetContent("4000");
        // The click runs later on the event thread because it opens a modal dialog; invokeAndWait
        // would block until the dialog closed, and the test could not answer it.
        javax.swing.SwingUtilities.invokeLater(d.getEventItem(sad, 2052)::doClick);
        Desk.answer("Wrong extended procedure", "OK");
        itm.ds("TAR").ds("PRC").de("EXT").tryToSetContent("4070"); // previous procedure 70: warehousing (07)
        // The same dialog is filled twice, with a 10-digit code and then a 9-digit code, and both
        // times the discharge is confirmed.
        for (String code : new String[] {"2203000000", "220300000"}) {
            javax.swing.SwingUtilities.invokeLater(d.getEventItem(sad, 2052)::doClick);
            Desk.waitFor(() -> Desk.dialog("Previous document reference") != null);
            javax.swing.JDialog dialog = Desk.dialog("Previous document reference");
            javax.swing.JTextField prv = beside(dialog, "Previous Commodity code");
            javax.swing.SwingUtilities.invokeAndWait(() -> {
                prv.setText(code);
                // setText does not move the focus, so the field's focus-lost listeners are called
                // directly to make the code be looked up.
                for (java.awt.event.FocusListener l : prv.getFocusListeners()) l.focusLost(new java.awt.event.FocusEvent(prv, java.awt.event.FocusEvent.FOCUS_LOST));
                beside(dialog, "National precision #5").setText("0001");
                beside(dialog, "Discharge").setText("1300");
            });
            // The units field is read on the test thread after invokeAndWait has returned, so the
            // lookup has already run.
            assertEquals("LTR", beside(dialog, "Supplementary units").getText()); // UOM_COD1 of 22030000
            Desk.answer("Discharge", "OK");
        }
        // One of the two entries is refused with this message; the reference kept is the 10-digit
        // one, as the assertion below shows.
        Desk.answer("Wrong commodity code", "OK");
        so.kernel.core.DataField doc = itm.ds("LNK").ds("PRV").de("DOC");
        // DOC joins consignee, previous commodity code, discharge and precision with '&': CMP001,
        // 2203000000, 1300 and 0001 give "CMP001&2203000000&1300&0001".
        assertEquals("CMP001&2203000000&1300&0001", doc.getString(""));
        // The reference is locked, and the earlier error on the extended procedure is gone.
        assertTrue(!doc.isEnabled());
        assertEquals(null, itm.ds("TAR").ds("PRC").de("EXT").getErrorMessage());
    }

    @Test
    void theVerifiedCommodityCodeGivesBox41AndTheValuationNoteTheTariffsUnitsAndACodeOutOfTheTariffNone() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = SadTaxationTest.declaration(d, "84713000", "1000"); // unit NMB
        Document sad = dc.getDocument();
        // Event 49 is fired directly; the tariff's unit code fills box 41 while both supplementary
        // quantities stay empty.
        d.fireEvent(sad, 49);
        Desk.waitFor(() -> true);
        VisualDocument vd = dc.getVisualDocument();
        assertEquals("NMB", Desk.field(vd, "Supplementary units, code"));
        assertEquals("", Desk.field(vd, "Supplementary unit (#1)") + Desk.field(vd, "Supplementary unit (#2)"));
        so.kernel.core.DataField nb1 = item(sad, 1).ds("TAR").ds("HSC").de("NB1");
        // A code that is not in the tariff empties the unit code, the first unit and the valuation
        // note's description, and sets the error on NB1.
        nb1.tryToSetContent("99999999");
        d.fireEvent(sad, 49);
        Desk.waitFor(() -> true);
        assertEquals("", Desk.field(vd, "Supplementary units, code") + Desk.field(vd, "Supplementary unit (#1)") + Desk.field(vd, "Supplementary value 1 description"));
        assertEquals("The commodity code 99999999 is not in the tariff", nb1.getErrorMessage());
    }

    @Test
    void anItemOutOfAWarehouseByStockHasThePreviousDocumentPageAndStores() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = SadTaxationTest.declaration(d, "30049000", null);
        Document sad = dc.getDocument();
        sad.ds("CMP").ds("CON").de("COD").tryToSetContent("CMP001");
        // The warehouse WHS01 is set both on the declaration and on the item's previous document.
        sad.ds("WHS").de("COD").tryToSetContent("WHS01");
        item(sad, 1).ds("TAR").ds("PRC").de("EXT").tryToSetContent("4071");
        item(sad, 1).ds("TAR").ds("PRC").de("NAT").tryToSetContent("000");
        item(sad, 1).ds("LNK").ds("PRV").de("WHS").tryToSetContent("WHS01");
        // The previous document page stays hidden until event item 2053 is clicked.
        assertTrue(!dc.getVisualDocument().isFormVisible("Previous document"));
        // This click opens no dialog, so invokeAndWait can wait for it.
        javax.swing.SwingUtilities.invokeAndWait(d.getEventItem(sad, 2053)::doClick);
        Desk.waitFor(() -> dc.getVisualDocument().isFormVisible("Previous document"));
        previous(sad, "31");
        sad.ds("TEM").de("ART").tryToSetContent(Integer.valueOf(1));
        sad.ds("TEM").de("QTY").tryToSetContent("1200");
        new Thread(() -> d.fireEvent(sad, 2048)).start();
        Desk.answer("Do you want to add item #2?", "No");
        // Storing with the write-off in place must succeed, and IID is filled once it is stored.
        Desk.runFinalAction(dc, 275);
        Desk.answer("Store is done.", "Exit");
        Desk.waitFor(() -> !sad.de("IID").isEmpty());
    }

    @Test
    void aPreviousDeclarationNotReleasedIsRefused() {
        DesktopMain d = Desk.desktop();
        Document sad = newSad(d).getDocument();
        // Here ART is set first and the number is typed last, which starts the lookup of
        // declaration 1.
        sad.ds("TEM").de("ART").tryToSetContent(Integer.valueOf(1));
        sad.ds("TEM").de("COD").tryToSetContent("CUO01");
        sad.ds("TEM").de("SER").tryToSetContent("C");
        sad.ds("TEM").de("DAT").tryToSetContent("2026");
        Desk.type(sad.ds("TEM").de("RNB"), "1");
        // Declaration 1 of CUO01 is not released, so it is refused and ART and PRV are cleared.
        Desk.answer("Customs have not released entry: CUO01 C 1 2026", "OK");
        Desk.waitFor(() -> sad.ds("TEM").de("ART").isEmpty());
        assertTrue(sad.ds("TEM").de("PRV").isEmpty());
    }

    private static ClientDocument vehicleSad(DesktopMain d) {
        // The vehicle page switch is only needed while the document opens; it is cleared in
        // finally.
        System.setProperty("Client.un.asybrk.asysad.vehiclePage", "Y");
        try {
            ClientDocument dc = newSad(d);
            Document sad = dc.getDocument();
            sad.ds("IDE").ds("CUO").de("COD").tryToSetContent("CUO01");
            sad.ds("IDE").de("MAN").tryToSetContent("2026 119");
            // Item 1 gets HS code 87032310, a supplementary quantity of 2 and transport document
            // BL-0003 on the manifest.
            item(sad, 1).ds("TAR").ds("HSC").de("NB1").tryToSetContent("87032310");
            ((KNumberedSubDataSet) item(sad, 1).ds("TAR").getData("SUP")).getDocument(1).de("QTY").tryToSetContent("2");
            item(sad, 1).ds("LNK").de("TPT").tryToSetContent("BL-0003");
            return dc;
        } finally {
            System.clearProperty("Client.un.asybrk.asysad.vehiclePage");
        }
    }

    @Test
    void aVehicleOfTheBillOfLadingIsAdded() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = vehicleSad(d);
        Document sad = dc.getDocument();
        // Event 12024 shows the vehicles page.
        d.fireEvent(sad, 12024);
        assertTrue(dc.getVisualDocument().isFormVisible("Vehicle(s) information"));
        DataSet veh = sad.ds("TEM").ds("VEH");
        // Filling the template's item, licence and chassis looks the chassis up on the bill of
        // lading, which fills the model and the engine number read below.
        veh.de("ITM").tryToSetContent(Integer.valueOf(1));
        veh.de("LIC").tryToSetContent("AB-123-CD");
        veh.de("CHA").tryToSetContent("JTDBR32E720012345");
        assertEquals("Corolla", veh.ds("MOD").de("NAM").getString(""));
        Desk.waitFor(() -> true);
        // The combo shows the model as its code and name.
        assertEquals("COR - Corolla", VisualDocument.find(Desk.elf(dc.getVisualDocument(), "Vehicle Model Name"), javax.swing.JComboBox.class).get(0).getEditor().getItem()); // the model's name shown
        assertEquals("1NZ-4567890", veh.ds("ENG").de("NBR").getString(""));
        // Event 12029 copies the template into a new VEH row and empties the template's chassis.
        d.fireEvent(sad, 12029);
        KNumberedSubDataSet rows = (KNumberedSubDataSet) sad.ds("VEH");
        assertEquals(1, rows.countDocuments());
        assertEquals("JTDBR32E720012345", rows.getDocument(1).de("CHA").getString(""));
        assertTrue(veh.de("CHA").isEmpty());
    }

    @Test
    void aChassisNotOnTheBillOfLadingIsRefused() {
        DesktopMain d = Desk.desktop();
        Document sad = vehicleSad(d).getDocument();
        DataSet veh = sad.ds("TEM").ds("VEH");
        veh.de("ITM").tryToSetContent(Integer.valueOf(1));
        veh.de("LIC").tryToSetContent("AB-123-CD");
        // This chassis is not on BL-0003, so adding it is refused.
        veh.de("CHA").tryToSetContent("XXX0000000");
        veh.ds("ENG").de("NBR").tryToSetContent("E-1");
        veh.ds("ENG").de("CAP").tryToSetContent(Integer.valueOf(1200));
        // The refusal is a dialog, so the add runs on its own thread and no row is added.
        new Thread(() -> d.fireEvent(sad, 12029)).start();
        Desk.answer("Chassis No. (XXX0000000) is not found on BL(BL-0003)", "OK");
        Desk.waitFor(() -> true);
        assertEquals(0, ((KNumberedSubDataSet) sad.ds("VEH")).countDocuments());
    }

    @Test
    void theVehiclesBrandListOffersTheBrandsAndTheOneChosenFillsItsName() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = vehicleSad(d);
        d.fireEvent(dc.getDocument(), 12024);
        javax.swing.JComboBox<?> box = (javax.swing.JComboBox<?>) Desk.elf(dc.getVisualDocument(), "Make/Brand Code").getComponent();
        // The list shows each brand as its code and name.
        assertEquals("TOY - Toyota", box.getItemAt(0));
        // Choosing a brand on the event thread fills the brand name and locks it.
        javax.swing.SwingUtilities.invokeAndWait(() -> box.setSelectedIndex(0));
        so.kernel.core.DataField name = dc.getDocument().ds("TEM").ds("VEH").ds("BRD").de("NAM");
        assertEquals("Toyota", name.getString(""));
        assertTrue(!name.isEnabled());
    }

    /** A click (or a right-click) on a row of the vehicles table, as the mouse makes it. */
    private static void click(javax.swing.JTable table, int row, boolean right) throws Exception {
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            // The row is selected first, then the three mouse events land 5 pixels inside the cell
            // of column 1, as a real click would.
            table.setRowSelectionInterval(row, row);
            java.awt.Rectangle r = table.getCellRect(row, 1, true);
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 1,
                        right && id == MouseEvent.MOUSE_PRESSED, right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
        });
    }

    /** The vehicles page of a declaration whose item 1 has three vehicles in the table. */
    private static ClientDocument threeVehicles(DesktopMain d) throws Exception {
        ClientDocument dc = vehicleSad(d);
        Document sad = dc.getDocument();
        sad.ds("IDE").de("MAN").tryToSetContent(null); // no manifest: the chassis are not looked up on a bill of lading
        ((KNumberedSubDataSet) item(sad, 1).ds("TAR").getData("SUP")).getDocument(1).de("QTY").tryToSetContent("3");
        d.fireEvent(sad, 12024);
        // The vehicles form is selected on the event thread so it is the page shown.
        javax.swing.SwingUtilities.invokeAndWait(() -> dc.getVisualDocument().setSelectedForm(dc.getVisualDocument().getForm("Vehicle(s) information")));
        DataSet veh = sad.ds("TEM").ds("VEH");
        for (String vin : new String[] {"JTDBR32E720012345", "WVWZZZ1KZ9W123456", "SALLAAA146A396122"}) {
            veh.de("ITM").tryToSetContent(Integer.valueOf(1));
            veh.de("LIC").tryToSetContent("2026001");
            veh.de("CHA").tryToSetContent(vin);
            // Each engine number is "E-" plus the first three characters of the chassis, for
            // example "E-WVW".
            veh.ds("ENG").de("NBR").tryToSetContent("E-" + vin.substring(0, 3));
            veh.ds("ENG").de("CAP").tryToSetContent(Integer.valueOf(1600));
            d.fireEvent(sad, 12029);
        }
        assertEquals(3, ((KNumberedSubDataSet) sad.ds("VEH")).countDocuments());
        return dc;
    }

    private static javax.swing.JTable vehicleTable(ClientDocument dc) {
        // Takes the first vehicles page found in the document's content pane.
        return VisualDocument.find(dc.getVisualDocument().getContentPane(), un.broker.asysad.client.VP_Vehicle.class).get(0).getVehicleTable();
    }

    /** Chooses the row as a drag does (loading nothing), right-click > Delete, and the answer to its question. */
    private static void delete(DesktopMain d, javax.swing.JTable table, int row, String answer) throws Exception {
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            table.setRowSelectionInterval(row, row);
            // A right press at (5,5) with the popup flag opens the row menu without loading the
            // row into the template.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
        });
        // The popup is found in the desktop's layered pane once it appears.
        Desk.waitFor(() -> !VisualDocument.find(d.getLayeredPane(), javax.swing.JMenuItem.class).isEmpty());
        for (javax.swing.JMenuItem m : VisualDocument.find(d.getLayeredPane(), javax.swing.JMenuItem.class))
            if ("Delete".equals(m.getText())) javax.swing.SwingUtilities.invokeLater(() -> { javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath(); m.doClick(); });
        Desk.answer("Would you like to delete this line?", answer);
    }

    @Test
    void theVehicleRowClickedIsTheRowLoadedUpdatedAndDeletedOnceConfirmed() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = threeVehicles(d);
        Document sad = dc.getDocument();
        DataSet veh = sad.ds("TEM").ds("VEH");
        KNumberedSubDataSet rows = (KNumberedSubDataSet) sad.ds("VEH");
        javax.swing.JTable table = vehicleTable(dc);
        // Clicking row 2 loads the third vehicle into the template.
        click(table, 2, false);
        assertEquals("SALLAAA146A396122", veh.de("CHA").getString(""));
        // Answering No keeps all three rows.
        delete(d, table, 0, "No");
        assertEquals(3, rows.countDocuments());
        delete(d, table, 0, "Yes"); // a row above the loaded one
        // Deleting row 0 has moved the loaded vehicle from row 3 to row 2.
        veh.de("COL").tryToSetContent("Red");
        // Event 12030 updates the loaded row and must follow the vehicle to its new place, so row
        // 2 gets the colour and row 1 does not.
        d.fireEvent(sad, 12030);
        assertEquals("SALLAAA146A396122", rows.getDocument(2).de("CHA").getString(""));
        assertEquals("Red", rows.getDocument(2).de("COL").getString(""));
        assertTrue(rows.getDocument(1).de("COL").isEmpty());
        // Row 0 now holds the second vehicle.
        click(table, 0, false);
        assertEquals("WVWZZZ1KZ9W123456", veh.de("CHA").getString(""));
        delete(d, table, 0, "Yes"); // the loaded row
        // Deleting the loaded row empties the template.
        assertTrue(veh.de("CHA").isEmpty());
        // With nothing loaded, the update is refused by a dialog answered from this thread, and
        // one row is left.
        new Thread(() -> d.fireEvent(sad, 12030)).start();
        Desk.answer("does not exist on S.A.D.", "OK");
        assertEquals(1, rows.countDocuments());
        assertEquals("SALLAAA146A396122", rows.getDocument(1).de("CHA").getString(""));
    }

    @Test
    void theItemTabsSwitchToOneScrollingRow() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = newSad(d);
        JTabbedPane tabs = dc.getVisualDocument().getForm("S.A.D.").getTabbedPane();
        // Event 7069 switches the tab layout of the S.A.D. form; fired twice, it returns to where
        // it started.
        int before = tabs.getTabLayoutPolicy();
        d.fireEvent(dc.getDocument(), 7069);
        assertNotEquals(before, tabs.getTabLayoutPolicy());
        d.fireEvent(dc.getDocument(), 7069);
        assertEquals(before, tabs.getTabLayoutPolicy());
    }

    @Test
    void aTransitProcedureOpensTheLoadingListAndTheTransitFields() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = newSad(d);
        Document sad = dc.getDocument();
        item(sad, 1).ds("TAR").ds("PRC").de("NAT").tryToSetContent("000");
        // Extended procedure 8000 opens the loading list and enables the transit responsible
        // field; 4000 closes and disables them again.
        item(sad, 1).ds("TAR").ds("PRC").de("EXT").tryToSetContent("8000");
        assertTrue(dc.getVisualDocument().isFormVisible("Loading List"));
        assertTrue(sad.ds("TRS").ds("RSP").de("COD").isEnabled());
        item(sad, 1).ds("TAR").ds("PRC").de("EXT").tryToSetContent("4000");
        assertTrue(!dc.getVisualDocument().isFormVisible("Loading List"));
        assertTrue(!sad.ds("TRS").ds("RSP").de("COD").isEnabled());
    }

    @Test
    void aWarehouseProcedureNeedsTheWarehouse() {
        DesktopMain d = Desk.desktop();
        Document sad = newSad(d).getDocument();
        item(sad, 1).ds("TAR").ds("PRC").de("NAT").tryToSetContent("000");
        item(sad, 1).ds("TAR").ds("PRC").de("EXT").tryToSetContent("7000");
        // Event 49 is fired on the document itself, without the desktop, and sets the warehouse
        // error on WHS.COD.
        sad.fire(new so.kernel.core.KernelEvent(sad, 49));
        assertEquals("Warehouse code is mandatory for a warehouse procedure", sad.ds("WHS").de("COD").getErrorMessage());
    }

    @Test
    void theNationalCodeIsCheckedAgainstItsAgreement() {
        Document sad = SadTaxationTest.declaration(Desk.desktop(), "30049000", null).getDocument();
        DataSet prc = item(sad, 1).ds("TAR").ds("PRC");
        so.kernel.core.DataField con = sad.ds("CMP").ds("CON").de("COD"), whs = item(sad, 1).ds("LNK").ds("PRV").de("WHS");
        con.tryToSetContent("CMP001");
        prc.de("EXT").tryToSetContent("4000");
        prc.de("NAT").tryToSetContent("120"); // the agreement of CMP001 for 3004 to 3005
        assertEquals(null, prc.de("NAT").getErrorMessage());
        // Changing the consignee checks the national code again.
        con.tryToSetContent("CMP002");
        assertEquals("Agreement does not match with consignee", prc.de("NAT").getErrorMessage());
        con.tryToSetContent("CMP001");
        // A commodity code outside the agreement's range is refused on the national code.
        item(sad, 1).ds("TAR").ds("HSC").de("NB1").tryToSetContent("84713000");
        assertEquals("Additional Code and Commodity code are incompatible", prc.de("NAT").getErrorMessage());
        // Under 7071 with national 110, the item's warehouse field opens.
        prc.de("EXT").tryToSetContent("7071");
        prc.de("NAT").tryToSetContent("110"); // between warehouses
        assertTrue(whs.isEnabled());
        whs.tryToSetContent("WHS01");
        // NAT is emptied and set to 110 again under 4000, after which the warehouse field is
        // closed and emptied.
        prc.de("EXT").tryToSetContent("4000");
        prc.de("NAT").tryToSetContent("");
        prc.de("NAT").tryToSetContent("110");
        assertTrue(!whs.isEnabled() && whs.isEmpty());
        prc.de("NAT").tryToSetContent("130"); // for a company not given
        assertEquals("Company - Code, input required", prc.de("NAT").getErrorMessage());
        // The same field takes a company code, CMP001, for the national codes 130 and 140.
        whs.tryToSetContent("CMP001");
        prc.de("NAT").tryToSetContent("140"); // the agreement of CMP002
        // 140 belongs to CMP002's agreement, so CMP001 is refused.
        assertEquals("Agreement does not match with company", prc.de("NAT").getErrorMessage());
    }

    @Test
    void aChangeOfConsigneeLeavesTheWarehouseOfAWarehouseItemOpen() {
        Document sad = SadTaxationTest.declaration(Desk.desktop(), "30049000", null).getDocument();
        DataSet prc = item(sad, 1).ds("TAR").ds("PRC");
        so.kernel.core.DataField whs = item(sad, 1).ds("LNK").ds("PRV").de("WHS");
        prc.de("EXT").tryToSetContent("7071");
        prc.de("NAT").tryToSetContent("110"); // between warehouses: no agreement
        assertTrue(whs.isEnabled());
        sad.ds("CMP").ds("CON").de("COD").tryToSetContent("CMP001"); // all the items are checked again
        // The warehouse field stays open after the re-check.
        assertTrue(whs.isEnabled());
    }

    @Test
    void theNationalCodeListOffersTheCodesOfTheItemsProcedureAndTheOneChosenFillsTheBox() throws Exception {
        ClientDocument dc = newSad(Desk.desktop());
        DataSet prc = item(dc.getDocument(), 1).ds("TAR").ds("PRC");
        javax.swing.JComboBox<?> box = (javax.swing.JComboBox<?>) Desk.elf(dc.getVisualDocument(), "Additional National code").getComponent();
        // Joins every offered item with "; " into one string, so the whole list is compared at
        // once.
        java.util.function.Supplier<String> offered = () -> { StringBuilder s = new StringBuilder(); for (int i = 0; i < box.getItemCount(); i++) s.append(box.getItemAt(i)).append("; "); return s.toString(); };
        prc.de("EXT").tryToSetContent("7071");
        Desk.waitFor(() -> true);
        // Under 7071 only 000 and 110 are offered.
        assertEquals("000 - No national procedure; 110 - Goods moved between warehouses; ", offered.get());
        prc.de("EXT").tryToSetContent("4000");
        Desk.waitFor(() -> true);
        assertEquals("000 - No national procedure; 120 - Medicaments under a consignee agreement; 130 - Goods for a named company; "
            + "140 - Computers under a company agreement; ", offered.get());
        // Choosing index 1 writes its code, 120, into NAT.
        javax.swing.SwingUtilities.invokeAndWait(() -> box.setSelectedIndex(1));
        assertEquals("120", prc.de("NAT").getString(""));
    }

    @Test
    void theBankItsBranchTheTermsAndThePlaceOfLoadingAreCodesOfTheirTables() throws Exception {
        ClientDocument dc = SadTaxationTest.declaration(Desk.desktop(), "30049000", null);
        Document sad = dc.getDocument();
        DataSet bnk = sad.ds("FIN").ds("BNK");
        bnk.de("COD").tryToSetContent("BNK99");
        // An unknown bank code is refused with the name of the table it was looked up in.
        assertEquals("BNK99: unknown value (UN_BNK_TAB)", bnk.de("COD").getErrorMessage());
        bnk.de("COD").tryToSetContent("BNK01");
        Desk.waitFor(() -> true);
        javax.swing.JComboBox<?> box = (javax.swing.JComboBox<?>) Desk.elf(dc.getVisualDocument(), "Bank branch - code").getComponent();
        assertEquals(2, box.getItemCount()); // the branches of BNK01 only
        assertEquals("001 - Harbour Road branch", box.getItemAt(0));
        bnk.de("BRA").tryToSetContent("001");
        sad.ds("FIN").ds("TOP").de("COD").tryToSetContent("01");
        sad.ds("TPT").ds("LOP").de("COD").tryToSetContent("GBLON");
        // With bank, branch, terms and loading place all valid, the store goes through.
        Desk.runFinalAction(dc, 275);
        Desk.answer("Store is done.", "Exit");
    }

    @Test
    void anInwardProcessingItemNeedsAProgramOfTheOfficeTheConsigneeAndTheProcedure() {
        ClientDocument dc = SadTaxationTest.declaration(Desk.desktop(), "30049000", "1000");
        Document sad = dc.getDocument();
        sad.ds("CMP").ds("CON").de("COD").tryToSetContent("CMP001");
        DataSet prc = item(sad, 1).ds("TAR").ds("PRC");
        prc.de("NAT").tryToSetContent("000");
        prc.de("EXT").tryToSetContent("5100");
        // 5100 needs a processing program, which is given in RSV.
        assertEquals("Processing program is mandatory", prc.de("EXT").getErrorMessage());
        String[][] wrong = {{"PRG02", "Office code of processing program does not match office code of declaration"},
            {"PRG03", "Company of processing program is not compatible with this declaration"},
            {"PRG04", "Action code of program does not match that of the requested procedure"}};
        // Each wrong program is set in turn and gives its own error on the extended procedure.
        for (String[] w : wrong) {
            item(sad, 1).ds("TXT").de("RSV").tryToSetContent(w[0]);
            assertEquals(w[1], prc.de("EXT").getErrorMessage());
        }
        // PRG01 matches office, consignee and procedure, so the store passes.
        item(sad, 1).ds("TXT").de("RSV").tryToSetContent("PRG01");
        Desk.runFinalAction(dc, 275);
        Desk.answer("Store is done.", "Exit");
    }

    @Test
    void aBoxThatARuleRenamesIsNamedSoInItsTooltipAndAtStore() {
        ClientDocument dc = SadTaxationTest.declaration(Desk.desktop(), "30049000", "1000");
        Document sad = dc.getDocument();
        DataSet prc = item(sad, 1).ds("TAR").ds("PRC");
        prc.de("NAT").tryToSetContent("000");
        prc.de("EXT").tryToSetContent("5100");
        Desk.waitFor(() -> true);
        // runFinalAction returns false when the store is refused, and the last error is prefixed
        // with the box name given by the rule, "Processing program".
        assertTrue(!dc.runFinalAction(dc.getOperation().getFinalAction(275)) && dc.getLastError().contains("Processing program: Processing program is mandatory"), dc.getLastError());
        // The same name labels the field on screen.
        assertNotNull(Desk.elf(dc.getVisualDocument(), "Processing program"));
        prc.de("EXT").tryToSetContent("4000");
        prc.de("NAT").tryToSetContent("130");
        Desk.waitFor(() -> true);
        // With 130 and no company, the store error names the box "Company code".
        assertTrue(!dc.runFinalAction(dc.getOperation().getFinalAction(275)) && dc.getLastError().contains("Company code: Company - Code, input required"), dc.getLastError());
    }

    @Test
    void aLicenceMustHoldTheItemsQuantity() throws Exception {
        // Licence checks are on only while this property is set.
        System.setProperty("Client.AW.DecStd.LICENCE", "Y");
        try {
            DesktopMain d = Desk.desktop();
            ClientDocument dc = newSad(d);
            Document sad = dc.getDocument();
            sad.ds("IDE").ds("TYP").de("SAD").tryToSetContent("IM");
            sad.ds("DEC").de("COD").tryToSetContent("DEC001");
            sad.ds("CMP").ds("CON").de("COD").tryToSetContent("CMP001");
            DataSet itm = item(sad, 1);
            itm.ds("TAR").ds("HSC").de("NB1").tryToSetContent("30049000");
            itm.ds("GDS").ds("ORG").de("CTY").tryToSetContent("DE");
            DataSet tem = sad.ds("TEM").ds("ATD"); // the licence entered on the attached documents' page
            tem.de("ITM").tryToSetContent(Integer.valueOf(1));
            tem.de("COD").tryToSetContent("911");
            tem.de("REF").tryToSetContent("2026 7");
            tem.de("DAT").tryToSetContent(new java.text.SimpleDateFormat("dd/MM/yyyy").parse("10/11/2026"));
            javax.swing.JTextField aut = (javax.swing.JTextField) Desk.elf(dc.getVisualDocument(), "Licence authority").getComponent();
            // The authority is typed and confirmed with an action event, as pressing Enter would.
            javax.swing.SwingUtilities.invokeAndWait(() -> { aut.setText("IMPLIC"); aut.postActionEvent(); });
            // Event 3124 is fired once the licence template is filled.
            d.fireEvent(sad, 3124);
            // 600 fits the licence; the check runs through event 49 on the document.
            itm.ds("LIC").ds("AMT").de("QTY").tryToSetContent("600");
            sad.fire(new so.kernel.core.KernelEvent(sad, 49));
            so.kernel.core.DataField nb1 = itm.ds("TAR").ds("HSC").de("NB1");
            // String.valueOf turns a missing error into "null", which does not contain "licence",
            // so having no error also passes.
            assertTrue(!String.valueOf(nb1.getErrorMessage()).contains("licence"), nb1.getErrorMessage());
            itm.ds("LIC").ds("AMT").de("QTY").tryToSetContent("1500");
            sad.fire(new so.kernel.core.KernelEvent(sad, 49));
            // 1500 exceeds what the licence has left for item 1.
            assertEquals("Amount available for IMPLIC licence/permit on item 1 is insufficient!!", nb1.getErrorMessage());
        } finally {
            System.clearProperty("Client.AW.DecStd.LICENCE");
        }
    }
}
