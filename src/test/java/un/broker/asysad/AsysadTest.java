/*
 * Tests the declaration binder B_asysad on a test desktop: new declarations, forms and item pages,
 * the checks run as fields are entered, containers, attached documents, valuation, taxes, the
 * loading list, storing and registering. The static helpers open a new declaration (`newSad`,
 * `storable`), count a form's pages, open a table's popup menu and add an attached document.
 * Events are fired by number on the declaration; any event or action that shows a message is run
 * on a separate thread or through `invokeLater`, so that the test thread can answer it with
 * `Desk.answer`. Swing components are changed only inside `invokeAndWait` or `invokeLater`.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import un.broker.asysad.client.VP_Gsg;
import un.broker.asysad.client.VP_Itm;
import un.broker.testing.Desk;

class AsysadTest {

    /**
     * Starts the New operation with no keys; on failure the desktop's messages become the
     * assertion text.
     */
    private static ClientDocument newSad(DesktopMain d) {
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "New", null);
        assertNotNull(dc, String.valueOf(d.getMessages()));
        Desk.waitFor(() -> true);
        return dc;
    }

    /** A new import declaration of CUO01 and DEC001 that Store takes. */
    private static ClientDocument storable(DesktopMain d) {
        ClientDocument dc = newSad(d);
        // Sets the customs office, the declarant and the two type fields, which are enough for
        // Store to accept the declaration in the tests that use it.
        so.kernel.core.DataSet ide = dc.getDocument().ds("IDE");
        ide.ds("CUO").de("COD").tryToSetContent("CUO01");
        dc.getDocument().ds("DEC").de("COD").tryToSetContent("DEC001");
        ide.ds("TYP").de("SAD").tryToSetContent("IM");
        ide.ds("TYP").de("PRC").tryToSetContent("4");
        return dc;
    }

    /** Selects the row, opens the table's menu with a right click on it and picks the item. */
    private static void pickFromTheTablesMenu(javax.swing.JTable t, int row, String item) throws Exception {
        // Selecting the row and sending a right-button press flagged as a popup trigger both run
        // on the event thread, so the table's menu is showing before the search below starts.
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            t.setRowSelectionInterval(row, row);
            t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, java.awt.event.InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, java.awt.event.MouseEvent.BUTTON3));
        });
        // Looks through every window for a showing menu item with the given text and clicks it;
        // any item of that text that is not showing is left alone.
        for (java.awt.Window w : java.awt.Window.getWindows()) for (javax.swing.JMenuItem m : VisualDocument.find(w, javax.swing.JMenuItem.class)) if (item.equals(m.getText()) && m.isShowing()) javax.swing.SwingUtilities.invokeAndWait(m::doClick);
    }

    /**
     * Counts the visual pages of the named form; the item tests wait on this count to know when
     * adding or deleting an item has reached the screen.
     */
    private static int pages(VisualDocument vd, String form) {
        VisualForm f = vd.getForm(form);
        return f.getVisualPageCount();
    }

    @Test
    void aNewDeclarationOpensWithItsFormsAndAPagePerItem() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = newSad(d);
        VisualDocument vd = dc.getVisualDocument();
        // Each of the five forms is checked by name; the name is passed as the failure message so
        // that a missing form is named.
        for (String f : new String[] {"S.A.D.", "Val. Note", "Asmt. Notice", "Info. Page", "Att. Doc."}) assertTrue(vd.isFormVisible(f), f);
        assertTrue(vd.getForm("S.A.D.").getVisualPageAt(0) instanceof VP_Gsg);
        javax.swing.JComboBox<?> whs = VisualDocument.find(Desk.elf(vd, "Identification of warehouse"), javax.swing.JComboBox.class).get(0);
        assertEquals("WHS01 - Main port bonded warehouse", whs.getItemAt(0)); // the names, not the validity dates
        assertEquals("", whs.getSelectedItem()); // no warehouse chosen
        // After event 1025 the S.A.D. form gets a second page holding an item page; the Val. Note
        // form, the item count and the declaration's item counter all reach 2 as well.
        d.fireEvent(dc.getDocument(), 1025);
        Desk.waitFor(() -> pages(vd, "S.A.D.") == 2);
        assertTrue(vd.getForm("S.A.D.").getVisualPageAt(1) instanceof VP_Itm);
        assertEquals(2, pages(vd, "Val. Note"));
        assertEquals(2, ((KNumberedSubDataSet) dc.getDocument().ds("ITM")).countDocuments());
        assertEquals(2, dc.getDocument().ds("PTY").ds("NBR").de("ITM").getInt(0));
    }

    @Test
    void withThreeItemsPerPageANewItemAddsAPageOfThree() {
        // The system property switches the S.A.D. form to three items per page; it is cleared in
        // the finally block so that it never reaches the other tests.
        System.setProperty(".AW.DecStd.3ItemsPerPage", "Y");
        try {
            DesktopMain d = Desk.desktop();
            ClientDocument dc = newSad(d);
            VisualDocument vd = dc.getVisualDocument();
            d.fireEvent(dc.getDocument(), 1025);
            Desk.waitFor(() -> pages(vd, "S.A.D.") == 2);
            int shown = 0;
            // Counts the documents connected to the second page, one for each item it shows.
            for (java.util.Enumeration<?> e = vd.getForm("S.A.D.").getVisualPageAt(1).getConnectedDocuments(); e.hasMoreElements(); e.nextElement()) shown++;
            assertEquals(3, shown);
            d.fireEvent(dc.getDocument(), 1025);
            Desk.waitFor(() -> pages(vd, "S.A.D.") == 3);
            // A first page holding item 1, then two pages of three each, gives 1 + 3 + 3 = 7
            // items.
            assertEquals(7, ((KNumberedSubDataSet) dc.getDocument().ds("ITM")).countDocuments());
        } finally {
            System.clearProperty(".AW.DecStd.3ItemsPerPage");
        }
    }

    @Test
    void enteringTheGeneralSegmentAndAnItemRunsTheirChecks() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = newSad(d);
        Document sad = dc.getDocument();
        // A known consignee code fills in the consignee's name; an unknown code leaves the field
        // in error.
        DataField con = sad.ds("CMP").ds("CON").de("COD");
        con.tryToSetContent("CMP001");
        assertEquals("Alpha Trading Ltd", sad.ds("CMP").ds("CON").de("NAM").getString(""));
        con.tryToSetContent("NOPE");
        assertEquals(Data.ERROR, con.getErrorStatus());
        DataField pck = ((KNumberedSubDataSet) sad.ds("ITM")).getDocument(1).ds("PCK").ds("TYP").de("COD");
        pck.tryToSetContent("CT");
        assertEquals("Carton", ((KNumberedSubDataSet) sad.ds("ITM")).getDocument(1).ds("PCK").ds("TYP").de("NAM").getString(""));
        pck.tryToSetContent("XX");
        assertEquals(Data.ERROR, pck.getErrorStatus());
        // The field's error reaches the tooltip of its component later, so the test polls until
        // the tooltip matches the error message.
        Desk.waitFor(() -> pck.getErrorMessage().equals(Desk.elf(dc.getVisualDocument(), "Kind of packages - code").getComponent().getToolTipText()));
    }

    /** The type of declaration chosen or typed is the field's content at once, upper-case as its mask [U3] says. */
    @Test
    void theTypeOfDeclarationChosenOrTypedIsKept() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = newSad(d);
        DataField typ = dc.getDocument().ds("IDE").ds("TYP").de("SAD");
        javax.swing.JComboBox<?> box = (javax.swing.JComboBox<?>) Desk.elf(dc.getVisualDocument(), "Type of Declaration").getComponent();
        assertEquals("", box.getSelectedItem()); // no type shown chosen while the field is empty
        // Choosing an item in the combo box writes it to the field at once; text typed in the
        // editor and confirmed with an action event is stored upper-case, so "ex" becomes "EX".
        javax.swing.SwingUtilities.invokeAndWait(() -> box.setSelectedItem("IM"));
        assertEquals("IM", typ.getString(""));
        javax.swing.JTextField editor = (javax.swing.JTextField) box.getEditor().getEditorComponent();
        javax.swing.SwingUtilities.invokeAndWait(() -> { editor.setText("ex"); editor.postActionEvent(); });
        assertEquals("EX", typ.getString(""));
    }

    /** A code of a text field with a history is typed to its mask: the declarant's (DecCod) upper-case. */
    @Test
    void aDeclarantCodeTypedInLowerCaseIsUpperCase() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = newSad(d);
        javax.swing.JTextField f = (javax.swing.JTextField) Desk.elf(dc.getVisualDocument(), "Declarant - code").getComponent();
        // Setting the text and posting the action event stands in for typing and pressing Enter;
        // the stored code is upper-cased.
        javax.swing.SwingUtilities.invokeAndWait(() -> { f.setText("dec001"); f.postActionEvent(); });
        assertEquals("DEC001", dc.getDocument().ds("DEC").de("COD").getString(""));
    }

    @Test
    void itemsAreTotalledAndDeletedWithTheirPages() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = newSad(d);
        Document sad = dc.getDocument();
        VisualDocument vd = dc.getVisualDocument();
        KNumberedSubDataSet items = (KNumberedSubDataSet) sad.ds("ITM");
        // Gross mass of item 1 is set before item 2 is added, so the total below sums both: 100 +
        // 250.5 = 350.5.
        items.getDocument(1).ds("VIT").ds("WGT").de("GRS").tryToSetContent("100");
        d.fireEvent(sad, 1025);
        Desk.waitFor(() -> pages(vd, "S.A.D.") == 2);
        items.getDocument(2).ds("VIT").ds("WGT").de("GRS").tryToSetContent("250.5");
        // Event 1050 shows its total in a message, so it runs on its own thread while
        // `Desk.answer` reads and closes the message.
        new Thread(() -> d.fireEvent(sad, 1050)).start();
        String shown = Desk.answer("Total gross mass:", "OK");
        assertTrue(shown.contains("350.5"), shown);
        // Selecting page 2 of the S.A.D. form picks item 2 as the one named by the delete that
        // follows.
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            vd.setSelectedForm(vd.getForm("S.A.D."));
            vd.getForm("S.A.D.").setSelectedPage(vd.getForm("S.A.D.").getVisualPageAt(1));
        });
        new Thread(() -> d.fireEvent(sad, 1027)).start();
        Desk.answer("Do you want to delete item #2?", "Yes");
        // Deleting the item removes its page from both the S.A.D. and the Val. Note forms; the
        // counter falls to 1 and item 1 keeps its gross mass.
        Desk.waitFor(() -> items.countDocuments() == 1 && pages(vd, "S.A.D.") == 1 && pages(vd, "Val. Note") == 1);
        assertEquals(1, sad.ds("PTY").ds("NBR").de("ITM").getInt(0));
        assertEquals("100", items.getDocument(1).ds("VIT").ds("WGT").de("GRS").getString(""));
    }

    @Test
    void containersAreAddedCheckedAndDeleted() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = newSad(d);
        Document sad = dc.getDocument();
        KNumberedSubDataSet ctn = (KNumberedSubDataSet) sad.ds("CTN");
        so.kernel.core.DataSet tem = sad.ds("TEM").ds("CTN");
        // The container is first filled in the entry area of the TEM.CTN segment, for item 1.
        tem.de("ITN").tryToSetContent(Integer.valueOf(1));
        tem.de("IDT1").tryToSetContent("CSQU3054383");
        tem.de("TYP").tryToSetContent("22G1");
        tem.ds("PKG").de("NBR").tryToSetContent("10");
        // Event 6579 copies the entry area into the container list and empties the entry area, so
        // the identifier field is empty afterwards.
        d.fireEvent(sad, 6579);
        assertEquals(1, ctn.countDocuments());
        assertEquals("CSQU3054383", ctn.getDocument(1).de("IDT").getString(""));
        assertTrue(tem.de("IDT1").isEmpty());
        // A second container whose number is refused by the check is not added; the count stays at
        // 1 and the desktop's last message names that number.
        tem.de("ITN").tryToSetContent(Integer.valueOf(1));
        tem.de("IDT1").tryToSetContent("CSQU3054384");
        d.fireEvent(sad, 6579);
        assertEquals(1, ctn.countDocuments());
        assertEquals("Invalid container number: CSQU3054384", d.getMessages().get(d.getMessages().size() - 1));
        // Event 6580, with the item number, identifier and package count as its source, deletes
        // the matching container from the list.
        sad.fire(new so.kernel.core.KernelEvent(new Object[] {Integer.valueOf(1), "CSQU3054383", "10"}, 6580));
        assertEquals(0, ctn.countDocuments());
    }

    /** The container picked with Modify in the table's menu is the one New writes over, though another row is selected since. */
    @Test
    void theContainerPickedForModifyIsTheOneUpdated() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = newSad(d);
        Document sad = dc.getDocument();
        KNumberedSubDataSet ctn = (KNumberedSubDataSet) sad.ds("CTN");
        so.kernel.core.DataSet tem = sad.ds("TEM").ds("CTN");
        // Two containers are added through the entry area, to have two rows in the table.
        for (String[] c : new String[][] {{"CSQU3054383", "10"}, {"MSCU1234566", "20"}}) {
            tem.de("ITN").tryToSetContent(Integer.valueOf(1));
            tem.de("IDT1").tryToSetContent(c[0]);
            tem.ds("PKG").de("NBR").tryToSetContent(c[1]);
            d.fireEvent(sad, 6579);
        }
        VisualDocument vd = dc.getVisualDocument();
        // The Containers form is selected so that its page, and the table on it, are the ones
        // shown.
        javax.swing.SwingUtilities.invokeAndWait(() -> vd.setSelectedForm(vd.getForm("Containers")));
        java.awt.Container page = vd.getForm("Containers").getSelectedPage();
        javax.swing.JTable t = VisualDocument.find(page, javax.swing.JTable.class).get(0);
        Desk.waitFor(() -> t.getRowCount() == 2);
        // Modify on row 0 loads container 1 into the entry area; the test waits for it because the
        // load reaches the fields through the event thread.
        pickFromTheTablesMenu(t, 0, "Modify");
        Desk.waitFor(() -> "CSQU3054383".equals(tem.de("IDT1").getString(""))); // container 1 in the entry area
        tem.ds("PKG").de("NBR").tryToSetContent("25");
        // Selecting row 1 before pressing New checks that New writes over the container picked
        // with Modify, not the selected row.
        javax.swing.SwingUtilities.invokeAndWait(() -> t.setRowSelectionInterval(1, 1));
        for (javax.swing.AbstractButton b : VisualDocument.find(page, javax.swing.AbstractButton.class)) if ("New".equals(b.getText())) javax.swing.SwingUtilities.invokeAndWait(b::doClick);
        // Container 1 takes the new package count of 25 and container 2 keeps its 20.
        assertEquals("25 20", ctn.getDocument(1).ds("PKG").de("NBR").getString("") + " " + ctn.getDocument(2).ds("PKG").de("NBR").getString(""));
    }

    @Test
    void containersAreKeptAtStoreUntilBox19IsUntickedByHand() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = storable(d);
        Document sad = dc.getDocument();
        KNumberedSubDataSet ctn = (KNumberedSubDataSet) sad.ds("CTN");
        // One container is added before the Store final action (275), so that Store runs with box
        // 19 left as it was.
        sad.ds("TEM").ds("CTN").de("ITN").tryToSetContent(Integer.valueOf(1));
        sad.ds("TEM").ds("CTN").de("IDT1").tryToSetContent("CSQU3054383");
        d.fireEvent(sad, 6579);
        Desk.runFinalAction(dc, 275); // box 19 never touched
        Desk.answer("Store is done.", "Exit");
        assertEquals(1, ctn.countDocuments());
        assertTrue(dc.getVisualDocument().isFormVisible("Containers"));
        javax.swing.JCheckBox box19 = (javax.swing.JCheckBox) Desk.elf(dc.getVisualDocument(), "Container flag").getComponent();
        // The first click runs to its end; the second uses `invokeLater`, because unticking box 19
        // opens a confirmation that would block `invokeAndWait` until `Desk.answer` closes it.
        javax.swing.SwingUtilities.invokeAndWait(box19::doClick);
        javax.swing.SwingUtilities.invokeLater(box19::doClick); // unticked by hand
        Desk.answer("All the containers filled previously will be erased", "OK");
        // Once the message is confirmed, the containers are erased and the Containers form is
        // hidden.
        Desk.waitFor(() -> ctn.countDocuments() == 0);
        assertTrue(!dc.getVisualDocument().isFormVisible("Containers"));
    }

    /** Box 19 ticked on a registered import declaration: its containers are checked against its item's B/L (BL-0001 holds MSCU1234566 22G1). */
    @Test
    void theContainersOfAnImportAreCheckedAgainstTheirBillOfLading() {
        DesktopMain d = Desk.desktop();
        // Uses a declaration built by `SadTaxationTest` for the given commodity code and value,
        // then gives item 1 a manifest, a B/L and packages.
        ClientDocument dc = SadTaxationTest.declaration(d, "30059000", "1000");
        Document sad = dc.getDocument();
        sad.ds("IDE").de("MAN").tryToSetContent("2026 118");
        so.kernel.core.DataSet itm = ((KNumberedSubDataSet) sad.ds("ITM")).getDocument(1);
        itm.ds("LNK").de("TPT").tryToSetContent("BL-0001");
        itm.ds("PCK").de("NBR").tryToSetContent("14");
        itm.ds("PCK").ds("TYP").de("COD").tryToSetContent("CT");
        sad.ds("TPT").de("CTF").tryToSetContent("true");
        so.kernel.core.DataSet tem = sad.ds("TEM").ds("CTN");
        // The entry area gets only the item number, the identifier and the type; the package count
        // comes from the item.
        tem.de("ITN").tryToSetContent(Integer.valueOf(1)); // takes the item's packages
        tem.de("IDT1").tryToSetContent("TGHU9876542");
        tem.de("TYP").tryToSetContent("22G1");
        d.fireEvent(sad, 6579);
        // Final action 276 asks for confirmation and then reports that Register is done; both
        // messages are answered in the order they appear.
        Desk.runFinalAction(dc, 276); // the server sets the flow (I)
        Desk.answer("Do you really want to validate this declaration?", "OK");
        Desk.answer("Register is done.", "Exit");
        // Event 49 reports a container missing from the B/L, so it runs on its own thread while
        // the message is answered.
        new Thread(() -> d.fireEvent(sad, 49)).start();
        Desk.answer("Container does not exist on the BL BL-0001", "OK");
        so.kernel.core.DataSet ctn = ((KNumberedSubDataSet) sad.ds("CTN")).getDocument(1);
        // The container is then changed to one that is on BL-0001 but with the wrong type, so the
        // second check reports the type mismatch instead.
        ctn.de("IDT").tryToSetContent("MSCU1234566");
        ctn.de("TYP").tryToSetContent("42G1");
        new Thread(() -> d.fireEvent(sad, 49)).start();
        Desk.answer("Type of container incorrect (42G1 != 22G1)", "OK");
    }

    /** A B/L not on the manifest (BL-0009, before BL-0001 in the check) does not stop the check of the other B/L's containers. */
    @Test
    void theContainersOfTheOtherBillAreCheckedWhenABillIsNotOnTheManifest() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = SadTaxationTest.declaration(d, "30059000", "1000");
        Document sad = dc.getDocument();
        d.fireEvent(sad, 1025);
        KNumberedSubDataSet items = (KNumberedSubDataSet) sad.ds("ITM");
        Desk.waitFor(() -> items.countDocuments() == 2);
        items.getDocument(2).ds("TAR").ds("HSC").de("NB1").tryToSetContent("30059000");
        sad.ds("TPT").de("CTF").tryToSetContent("true");
        // Item 1's container is on BL-0001 but with the wrong type; item 2's B/L, BL-0009, is the
        // one not on the manifest.
        String[][] lines = {{"BL-0001", "MSCU1234566", "42G1"}, {"BL-0009", "TGHU9876542", "22G1"}}; // BL-0001's MSCU1234566 is a 22G1
        // For each of the two items, sets the B/L and packages, then adds one container through
        // the entry area with that item's number.
        for (int i = 0; i < 2; i++) {
            so.kernel.core.DataSet itm = items.getDocument(i + 1);
            itm.ds("LNK").de("TPT").tryToSetContent(lines[i][0]);
            itm.ds("PCK").de("NBR").tryToSetContent("14");
            itm.ds("PCK").ds("TYP").de("COD").tryToSetContent("CT");
            so.kernel.core.DataSet tem = sad.ds("TEM").ds("CTN");
            tem.de("ITN").tryToSetContent(Integer.valueOf(i + 1));
            tem.de("IDT1").tryToSetContent(lines[i][1]);
            tem.de("TYP").tryToSetContent(lines[i][2]);
            d.fireEvent(sad, 6579);
        }
        Desk.runFinalAction(dc, 276);
        Desk.answer("Do you really want to validate this declaration?", "OK");
        Desk.answer("Register is done.", "Exit");
        sad.ds("IDE").de("MAN").tryToSetContent("2026 118"); // after Register: its commit of the pages' fields empties the manifest of a declaration of two items (the item page's manifest label)
        new Thread(() -> d.fireEvent(sad, 49)).start();
        Desk.answer("Type of container incorrect (42G1 != 22G1)", "OK");
    }

    /** The containers page offers the item's B/L containers; the one chosen gives its type, empty or full and empty weight. */
    @Test
    void theContainersPageOffersTheContainersOfTheItemsBillOfLading() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = SadTaxationTest.declaration(d, "30059000", "1000");
        Document sad = dc.getDocument();
        sad.ds("IDE").de("MAN").tryToSetContent("2026 118");
        ((KNumberedSubDataSet) sad.ds("ITM")).getDocument(1).ds("LNK").de("TPT").tryToSetContent("BL-0001");
        VisualDocument vd = dc.getVisualDocument();
        // Selecting the Containers form and setting the item number happen together on the event
        // thread, so the page fills its combo box from item 1's B/L.
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            vd.setSelectedForm(vd.getForm("Containers"));
            sad.ds("TEM").ds("CTN").de("ITN").tryToSetContent(Integer.valueOf(1));
        });
        // The page's second identifier field is a combo box holding the B/L's containers in the
        // order checked below.
        javax.swing.JComboBox<?> box = ((un.broker.asysad.client.VP_Ctn) vd.getForm("Containers").getSelectedPage()).getFld_CtnIdt2();
        assertEquals(2, box.getItemCount());
        assertEquals("MSCU1234566 MAEU7654320", box.getItemAt(0) + " " + box.getItemAt(1));
        // Choosing a container fills the type, the empty-or-full flag and the weight; the weight
        // is a BigDecimal, as when it is typed.
        javax.swing.SwingUtilities.invokeAndWait(() -> box.setSelectedItem("MAEU7654320"));
        so.kernel.core.DataSet tem = sad.ds("TEM").ds("CTN");
        assertEquals("42G1 F", tem.de("TYP").getString("") + " " + tem.de("FUL").getString(""));
        assertEquals(new java.math.BigDecimal("3800"), tem.de("WTC").getContent()); // a number, as a typed weight
    }

    @Test
    void anAttachedDocumentNeedsItsScan() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = newSad(d);
        Document sad = dc.getDocument();
        // A declarant is set before the attached document is added.
        sad.ds("DEC").de("COD").tryToSetContent("DEC001");
        so.kernel.core.DataSet tem = sad.ds("TEM").ds("ATD");
        tem.de("ITM").tryToSetContent(Integer.valueOf(1));
        tem.de("COD").tryToSetContent("380");
        tem.de("REF").tryToSetContent("INV-2026-001");
        tem.de("DAT").tryToSetContent(new java.text.SimpleDateFormat("dd/MM/yyyy").parse("10/11/2026"));
        // Event 3124 adds the document in the entry area to item 1's list; the newest entry is the
        // last one, at the index equal to the count.
        d.fireEvent(sad, 3124);
        KNumberedSubDataSet docs = (KNumberedSubDataSet) ((KNumberedSubDataSet) sad.ds("ITM")).getDocument(1).ds("ATD").getData("DOC");
        so.kernel.core.DataSet att = docs.getDocument(docs.countDocuments());
        assertEquals("380", att.de("COD").getString(""));
        assertEquals("Commercial invoice", att.de("NAM").getString(""));
        // A document with this code gets a scan attached, so SCAN_EDOC is not empty.
        assertTrue(!att.de("SCAN_EDOC").isEmpty());
        int before = docs.countDocuments();
        tem.de("ITM").tryToSetContent(Integer.valueOf(1));
        tem.de("COD").tryToSetContent("861");
        tem.de("REF").tryToSetContent("CO-99");
        tem.de("DAT").tryToSetContent(new java.text.SimpleDateFormat("dd/MM/yyyy").parse("12/11/2026"));
        // With this code the add asks about a missing scan; answering No leaves the list as it
        // was.
        new Thread(() -> d.fireEvent(sad, 3124)).start();
        Desk.answer("Scan document not found", "No");
        Desk.waitFor(() -> true);
        assertEquals(before, docs.countDocuments());
    }

    /** An attached document of item 1 with the code typed on the page (a licence's: no scan needed). */
    private static void attach(ClientDocument dc) throws Exception {
        so.kernel.core.DataSet tem = dc.getDocument().ds("TEM").ds("ATD");
        // Finds the combo box inside the labelled field; the code is typed into its editor.
        javax.swing.JComboBox<?> box = VisualDocument.find(Desk.elf(dc.getVisualDocument(), "Attached document code"), javax.swing.JComboBox.class).get(0);
        java.awt.Component typed = box.getEditor().getEditorComponent();
        // Setting the editor's item and sending focus-lost to each of the editor's focus listeners
        // stands in for typing the code and pressing Tab.
        javax.swing.SwingUtilities.invokeAndWait(() -> { // typed, then Tab
            box.getEditor().setItem("380");
            for (java.awt.event.FocusListener l : typed.getFocusListeners()) l.focusLost(new java.awt.event.FocusEvent(typed, java.awt.event.FocusEvent.FOCUS_LOST));
        });
        tem.de("ITM").tryToSetContent(Integer.valueOf(1));
        tem.de("REF").tryToSetContent("LIC-7");
        tem.de("DAT").tryToSetContent(new java.util.Date());
        tem.de("AUT").tryToSetContent("MOH");
        // Event 3124 runs on its own thread, since it may show a message; callers wait on the
        // list's count instead of on the thread.
        new Thread(() -> DesktopMain.sharedInstance().fireEvent(dc.getDocument(), 3124)).start();
    }

    private static KNumberedSubDataSet attached(Document sad) {
        // Item 1's attached documents, the list `attach` adds to.
        return (KNumberedSubDataSet) ((KNumberedSubDataSet) sad.ds("ITM")).getDocument(1).ds("ATD").getData("DOC");
    }

    /** A new declaration with an attached document added on the page. */
    private static ClientDocument attachedOne() throws Exception {
        ClientDocument dc = newSad(Desk.desktop());
        dc.getDocument().ds("DEC").de("COD").tryToSetContent("DEC001");
        attach(dc);
        // The add runs on another thread, so the helper waits until the list holds the one
        // document.
        Desk.waitFor(() -> attached(dc.getDocument()).countDocuments() == 1);
        return dc;
    }

    @Test
    void aCodeTypedAgainAfterAnAddIsKept() throws Exception {
        ClientDocument dc = attachedOne();
        // A second add right after the first, with the code typed again, must keep that code on
        // the new line.
        attach(dc);
        Desk.waitFor(() -> attached(dc.getDocument()).countDocuments() == 2);
        assertEquals("380", attached(dc.getDocument()).getDocument(2).de("COD").getString(""));
    }

    @Test
    void aChosenAttachedDocumentIsRemoved() throws Exception {
        ClientDocument dc = attachedOne();
        java.awt.Container page = dc.getVisualDocument().getForm("Att. Doc.").getVisualPageAt(0);
        javax.swing.JTable t = VisualDocument.find(page, javax.swing.JTable.class).get(0);
        Desk.waitFor(() -> t.getRowCount() == 1);
        // A click on the row loads its line into the entry area; the test waits until the
        // reference shows there before pressing Remove.
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            t.setRowSelectionInterval(0, 0);
            t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        });
        Desk.waitFor(() -> "LIC-7".equals(dc.getDocument().ds("TEM").ds("ATD").de("REF").getString(""))); // the line in the entry area
        // Remove takes out the line loaded in the entry area, which leaves the list empty.
        for (javax.swing.AbstractButton b : VisualDocument.find(page, javax.swing.AbstractButton.class)) if ("Remove".equals(b.getText())) javax.swing.SwingUtilities.invokeAndWait(b::doClick);
        Desk.waitFor(() -> attached(dc.getDocument()).countDocuments() == 0);
    }

    @Test
    void theValuationNoteTotalsTheItemsInvoices() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = newSad(d);
        Document sad = dc.getDocument();
        so.kernel.core.DataSet vgs = sad.ds("VGS");
        // The WRK field of a new declaration reads 0; -1 is returned only if the field gives no
        // number.
        assertEquals(0, vgs.de("WRK").getInt(-1));
        vgs.ds("INV").ds("CUR").de("COD").tryToSetContent("USD");
        KNumberedSubDataSet items = (KNumberedSubDataSet) sad.ds("ITM");
        // Item 1's foreign amount of 100 is set before item 2 is added, so the totals below cover
        // both items.
        items.getDocument(1).ds("VIT").ds("INV").ds("AMT").de("FCX").tryToSetContent(new java.math.BigDecimal("100"));
        d.fireEvent(sad, 1025);
        Desk.waitFor(() -> items.countDocuments() == 2);
        items.getDocument(2).ds("VIT").ds("INV").ds("AMT").de("FCX").tryToSetContent(new java.math.BigDecimal("50"));
        // Item 2's 50 in USD becomes 40 in national money, a rate of 0.8.
        assertEquals(0, new java.math.BigDecimal("40").compareTo(items.getDocument(2).ds("VIT").ds("INV").ds("AMT").de("NMU").getBigDecimal()));
        assertEquals(0, new java.math.BigDecimal("150").compareTo(vgs.ds("TOT").de("FCX").getBigDecimal()));
        // Totals: 100 + 50 = 150 foreign and 150 × 0.8 = 120 national.
        assertEquals(0, new java.math.BigDecimal("120").compareTo(vgs.ds("TOT").de("NMU").getBigDecimal()));
    }

    /** An item's amount typed before the general currency follows the currency given, then changed. */
    @Test
    void anItemsAmountFollowsTheGeneralCurrencyGivenAfterIt() {
        Document sad = newSad(Desk.desktop()).getDocument();
        so.kernel.core.DataSet amt = ((KNumberedSubDataSet) sad.ds("ITM")).getDocument(1).ds("VIT").ds("INV").ds("AMT");
        // With no general currency set, the national amount equals the foreign one, 1000.50.
        amt.de("FCX").tryToSetContent(new java.math.BigDecimal("1000.50"));
        assertEquals(0, new java.math.BigDecimal("1000.50").compareTo(amt.de("NMU").getBigDecimal()));
        sad.ds("VGS").ds("INV").ds("CUR").de("COD").tryToSetContent("USD");
        // Setting USD converts the same amount at 0.8: 1000.50 × 0.8 = 800.40.
        assertEquals(0, new java.math.BigDecimal("800.40").compareTo(amt.de("NMU").getBigDecimal()));
        sad.ds("VGS").ds("INV").ds("CUR").de("COD").tryToSetContent("GBP");
        // Changing the currency to GBP converts the amount again, to 1150.58.
        assertEquals(0, new java.math.BigDecimal("1150.58").compareTo(amt.de("NMU").getBigDecimal()));
    }

    @Test
    void aDeclarationIsStoredWithItsReference() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = storable(d);
        Document sad = dc.getDocument();
        // Final action 275 stores the declaration; the message that follows contains the reference
        // it was given.
        Desk.runFinalAction(dc, 275);
        assertTrue(Desk.answer("Store is done.", "Exit").contains(sad.ds("DEC").ds("REF").de("NBR").getString("")));
        // The reference and the IID field are filled after the message, so the test waits for both
        // before reading them.
        Desk.waitFor(() -> !sad.ds("DEC").ds("REF").de("NBR").isEmpty() && !sad.de("IID").isEmpty());
        String ref = sad.ds("DEC").ds("REF").de("NBR").getString("");
        // The stored declaration is found on the server by office, declarant and the new reference
        // number.
        assertNotNull(so.kernel.server.AppServer.get().find("un.asybrk B_asysad", Desk.keys("CUO", "CUO01", "DEC", "DEC001", "NBR", ref)));
    }

    @Test
    void taxesAreComputedFromTheTariffAndAnUnknownCodeIsRefused() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = newSad(d);
        Document sad = dc.getDocument();
        sad.ds("IDE").ds("CUO").de("COD").tryToSetContent("CUO01");
        sad.ds("DEC").de("COD").tryToSetContent("DEC001");
        so.kernel.core.DataSet itm = ((KNumberedSubDataSet) sad.ds("ITM")).getDocument(1);
        itm.ds("TAR").ds("HSC").de("NB1").tryToSetContent("30049000");
        // CIF of 1000 with commodity code 30049000 is the base of the tax lines checked below.
        itm.ds("VIT").de("CIF").tryToSetContent(new java.math.BigDecimal("1000"));
        // Event 49, fired here straight on the document, computes item 1's tax lines and the
        // declaration's duty total.
        sad.fire(new so.kernel.core.KernelEvent(sad, 49));
        KNumberedSubDataSet lin = (KNumberedSubDataSet) itm.ds("TAX").getData("LIN");
        assertEquals("CD", lin.getDocument(1).de("COD").getString(""));
        // The first line is CD with 50; the second line comes to 157.50 and the declaration's duty
        // total to 217.50.
        assertEquals(0, new java.math.BigDecimal("50").compareTo(lin.getDocument(1).de("AMT").getBigDecimal()));
        assertEquals(0, new java.math.BigDecimal("157.50").compareTo(lin.getDocument(2).de("AMT").getBigDecimal()));
        assertEquals(0, new java.math.BigDecimal("217.50").compareTo(sad.ds("FIN").ds("AMT").de("DTY").getBigDecimal()));
        // A code that is not in the tariff is then refused at Store; the error reaches the client
        // document later, so the test waits for it.
        itm.ds("TAR").ds("HSC").de("NB1").tryToSetContent("99999999");
        Desk.runFinalAction(dc, 275);
        Desk.waitFor(() -> dc.getLastError() != null);
        assertTrue(dc.getLastError().contains("The commodity code 99999999 is not in the tariff"), dc.getLastError());
    }

    @Test
    void loadingListLinesAreCheckedAndTheFormShownForTransit() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = newSad(d);
        Document sad = dc.getDocument();
        VisualDocument vd = dc.getVisualDocument();
        assertTrue(!vd.isFormVisible("Loading List"));
        // Event 2057, with Boolean.TRUE as its source, shows the Loading List form, which a new
        // declaration keeps hidden.
        sad.fire(new so.kernel.core.KernelEvent(Boolean.TRUE, 2057));
        assertTrue(vd.isFormVisible("Loading List"));
        KNumberedSubDataSet ldl = (KNumberedSubDataSet) sad.ds("LDL");
        // The loading list's entry fields are reached through the LDL list itself with dotted
        // paths.
        ldl.findDataField("ITM.NBR").tryToSetContent("1");
        ldl.findDataField("TPT.NBR").tryToSetContent("TRK-100");
        ldl.findDataField("CTN.NBR").tryToSetContent("CSQU3054383");
        ldl.findDataField("PCK.NBR").tryToSetContent("10");
        ldl.findDataField("GDS.WGT").tryToSetContent("500");
        javax.swing.JButton add = null;
        for (javax.swing.JButton b : VisualDocument.find(vd.getForm("Loading List"), javax.swing.JButton.class)) if ("New".equals(b.getText())) add = b;
        javax.swing.JButton press = add;
        // Pressing New on the form adds the entered line to the list.
        javax.swing.SwingUtilities.invokeAndWait(press::doClick);
        assertEquals(1, ldl.countDocuments());
        assertEquals("TRK-100", ldl.getDocument(1).findDataField("TPT.NBR").getString(""));
        ldl.findDataField("ITM.NBR").tryToSetContent("1");
        ldl.findDataField("TPT.NBR").tryToSetContent("TRK-100");
        // This container reference lacks the U of the first line's CSQU3054383; the check refuses
        // it with a message, so New is pressed with `invokeLater` while the message is answered.
        ldl.findDataField("CTN.NBR").tryToSetContent("CSQ3054383");
        ldl.findDataField("PCK.NBR").tryToSetContent("1");
        ldl.findDataField("GDS.WGT").tryToSetContent("5");
        javax.swing.SwingUtilities.invokeLater(press::doClick);
        Desk.answer("Container reference does not match", "OK");
        assertEquals(1, ldl.countDocuments());
    }

    /** The line picked with Update in the table's menu is the one New writes over, though another row is selected since. */
    @Test
    void theLoadingListLinePickedForUpdateIsTheOneUpdated() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = newSad(d);
        Document sad = dc.getDocument();
        VisualDocument vd = dc.getVisualDocument();
        // The same event shows the form, which is then selected so its table and New button are on
        // screen.
        sad.fire(new so.kernel.core.KernelEvent(Boolean.TRUE, 2057));
        javax.swing.SwingUtilities.invokeAndWait(() -> vd.setSelectedForm(vd.getForm("Loading List")));
        KNumberedSubDataSet ldl = (KNumberedSubDataSet) sad.ds("LDL");
        java.awt.Container form = vd.getForm("Loading List");
        javax.swing.JButton add = null;
        for (javax.swing.JButton b : VisualDocument.find(form, javax.swing.JButton.class)) if ("New".equals(b.getText())) add = b;
        javax.swing.JButton press = add;
        // Two lines are added that differ only in their transport number.
        for (String tpt : new String[] {"TRK-100", "TRK-200"}) {
            ldl.findDataField("ITM.NBR").tryToSetContent("1");
            ldl.findDataField("TPT.NBR").tryToSetContent(tpt);
            ldl.findDataField("CTN.NBR").tryToSetContent("CSQU3054383");
            ldl.findDataField("PCK.NBR").tryToSetContent("10");
            ldl.findDataField("GDS.WGT").tryToSetContent("500");
            javax.swing.SwingUtilities.invokeAndWait(press::doClick);
        }
        javax.swing.JTable t = VisualDocument.find(form, javax.swing.JTable.class).get(0);
        Desk.waitFor(() -> t.getRowCount() == 2);
        pickFromTheTablesMenu(t, 0, "Update");
        Desk.waitFor(() -> "TRK-100".equals(ldl.findDataField("TPT.NBR").getString(""))); // line 1 in the entry area
        ldl.findDataField("TPT.NBR").tryToSetContent("TRK-101");
        // Row 1 is selected before New to check that New writes over the line picked with Update.
        javax.swing.SwingUtilities.invokeAndWait(() -> t.setRowSelectionInterval(1, 1));
        javax.swing.SwingUtilities.invokeAndWait(press::doClick);
        assertEquals("TRK-101 TRK-200", ldl.getDocument(1).findDataField("TPT.NBR").getString("") + " " + ldl.getDocument(2).findDataField("TPT.NBR").getString(""));
    }

    @Test
    void aVersionOfADeclarationOpensReadOnly() {
        DesktopMain d = Desk.desktop();
        // The View operation of the B_asysad_NonGCF binder opens the stored declaration by year,
        // office, declarant and number.
        ClientDocument dc = d.startOperation("un.asybrk B_asysad_NonGCF", "View", Desk.keys("YER", "2026", "CUO", "CUO01", "DEC", "DEC001", "NBR", "REF-0001"));
        assertNotNull(dc, String.valueOf(d.getMessages()));
        assertEquals("Medicaments for retail sale", ((KNumberedSubDataSet) dc.getDocument().ds("ITM")).getDocument(1).ds("GDS").de("DSC").getString(""));
        // The declarant code is disabled, as the declaration is opened read-only.
        assertTrue(!dc.getDocument().ds("DEC").de("COD").isEnabled());
        assertTrue(dc.getVisualDocument().isFormVisible("S.A.D."));
    }
}
