/*
 * Drives a customs declaration through the desktop client and checks how its items, tax lines and
 * totals come out. Each test builds a fresh import declaration with declaration(), sets fields
 * directly in the document's data tree, and then fires a numbered event or runs a numbered final
 * action. It then reads back tax lines, totals, error states or dialog contents. Events that open
 * modal dialogs are fired on their own thread, so the test thread stays free to find those dialogs
 * by title and answer or press them. Swing components are changed only through SwingUtilities.
 * Amounts are compared with compareTo, so "1000" and "1000.00" count as equal.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import un.broker.testing.Desk;

public class SadTaxationTest {

    /**
     * Opens a "New" operation and fills the customs office, declarant, declaration type and
     * commodity code of item 1, which is already there without being added. A null cif leaves the
     * item's CIF unset, so tests can make it derive from prices and the valuation note instead.
     */
    public static ClientDocument declaration(DesktopMain d, String hs, String cif) {
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "New", null);
        Desk.waitFor(() -> true);
        Document sad = dc.getDocument();
        sad.ds("IDE").ds("CUO").de("COD").tryToSetContent("CUO01");
        sad.ds("DEC").de("COD").tryToSetContent("DEC001");
        sad.ds("IDE").ds("TYP").de("SAD").tryToSetContent("IM");
        sad.ds("IDE").ds("TYP").de("PRC").tryToSetContent("4");
        DataSet itm = ((KNumberedSubDataSet) sad.ds("ITM")).getDocument(1);
        itm.ds("TAR").ds("HSC").de("NB1").tryToSetContent(hs);
        // The string is parsed into a BigDecimal, so the CIF holds the exact decimal with no
        // double rounding.
        if (cif != null) itm.ds("VIT").de("CIF").tryToSetContent(new BigDecimal(cif));
        return dc;
    }

    private static BigDecimal amt(DataSet line) { return line.de("AMT").getBigDecimal(); }

    /**
     * Compares by value, not by equals, so a field holding 1000.00 passes for "1000". On failure
     * the message is the field's own text, which shows what it held.
     */
    private static void is(String amount, so.kernel.core.DataField f) {
        assertEquals(0, new BigDecimal(amount).compareTo(f.getBigDecimal()), f.getString(""));
    }

    @Test
    void verifyingTaxesTheItemsAndTheDeclaration() {
        DesktopMain d = Desk.desktop();
        Document sad = declaration(d, "30049000", "1000").getDocument();
        // The assertions below show that after event 49 item 1 carries CD 50 and VAT 157.50, which
        // sum to 207.50 in the assessment total. Adding the processing fee of 10 gives 217.50 for
        // both the total to be paid and the duty.
        d.fireEvent(sad, 49);
        KNumberedSubDataSet lin = (KNumberedSubDataSet) ((KNumberedSubDataSet) sad.ds("ITM")).getDocument(1).ds("TAX").ds("LIN");
        assertEquals("CD", lin.getDocument(1).de("COD").getString(""));
        assertEquals(0, new BigDecimal("50").compareTo(amt(lin.getDocument(1))));
        assertEquals("VAT", lin.getDocument(2).de("COD").getString(""));
        assertEquals(0, new BigDecimal("157.50").compareTo(amt(lin.getDocument(2))));
        DataSet glt = ((KNumberedSubDataSet) sad.ds("GTX").ds("GLT")).getDocument(1);
        assertEquals("Processing fee", glt.de("DSC").getString(""));
        assertEquals(0, BigDecimal.TEN.compareTo(amt(glt)));
        assertEquals("Value added tax", ((KNumberedSubDataSet) sad.ds("AST").ds("ITX")).getDocument(2).de("DSC").getString(""));
        assertEquals(0, new BigDecimal("217.50").compareTo(sad.ds("FIN").ds("AMT").de("TBP").getBigDecimal()));
        is("207.50", sad.ds("AST").de("TOT"));
        is("217.50", sad.ds("FIN").ds("AMT").de("DTY"));
    }

    @Test
    void theItemsAreTaxedOnTheirCifFromTheValuationNote() {
        DesktopMain d = Desk.desktop();
        // The CIF is left null here, so the items' CIFs can only come from their prices and the
        // valuation note's currencies and external freight.
        ClientDocument dc = declaration(d, "30049000", null);
        Document sad = dc.getDocument();
        DataSet vgs = sad.ds("VGS");
        vgs.ds("INV").ds("CUR").de("COD").tryToSetContent("USD");
        vgs.ds("EFR").ds("CUR").de("COD").tryToSetContent("USD");
        vgs.ds("EFR").ds("AMT").de("FCX").tryToSetContent(new BigDecimal("450"));
        KNumberedSubDataSet items = (KNumberedSubDataSet) sad.ds("ITM");
        items.getDocument(1).ds("TAR").de("PRI").tryToSetContent(new BigDecimal("1100"));
        // Event 1025 adds a second item asynchronously, so the test waits until the count reaches
        // 2 before it touches item 2.
        d.fireEvent(sad, 1025);
        Desk.waitFor(() -> items.countDocuments() == 2);
        items.getDocument(2).ds("TAR").ds("HSC").de("NB1").tryToSetContent("61091000");
        items.getDocument(2).ds("TAR").de("PRI").tryToSetContent(new BigDecimal("2200"));
        // Items priced 1100 and 2200 end with CIFs of 1000 and 2000, and the note's CIF is their
        // sum, 3000.
        is("1000", items.getDocument(1).ds("VIT").de("CIF"));
        is("2000", items.getDocument(2).ds("VIT").de("CIF"));
        is("3000", vgs.de("CIF"));
        Desk.waitFor(() -> true);
        // The field's display text is read here, not its value, which is why the trailing decimals
        // count.
        assertEquals("1000.00", Desk.field(dc.getVisualDocument(), "Statistical value")); // in the NMU format's decimals, as on the items' pages
        d.fireEvent(sad, 49);
        // The total due is 30 above the assessment total of 967.50, where the single-item
        // declaration showed a difference of 10.
        is("967.50", sad.ds("AST").de("TOT"));
        is("997.50", sad.ds("FIN").ds("AMT").de("DTY"));
    }

    /** A price corrected is taxed: the invoice amount it gave follows it, one typed on the Val. Note stays. */
    @Test
    void aCorrectedItemPriceIsTaxed() {
        DesktopMain d = Desk.desktop();
        Document sad = declaration(d, "30049000", null).getDocument();
        DataSet itm = ((KNumberedSubDataSet) sad.ds("ITM")).getDocument(1);
        itm.ds("TAR").de("PRI").tryToSetContent(new BigDecimal("2000"));
        // The second price replaces the first, so the CIF below follows 640 and not 2000.
        itm.ds("TAR").de("PRI").tryToSetContent(new BigDecimal("640"));
        d.fireEvent(sad, 49);
        is("640", itm.ds("VIT").de("CIF"));
        is("132.80", sad.ds("AST").de("TOT")); // CD 32 + VAT 100.80
        // With 700 typed as the item's invoice amount, a later price of 650 no longer reaches the
        // CIF.
        itm.ds("VIT").ds("INV").ds("AMT").de("FCX").tryToSetContent(new BigDecimal("700"));
        itm.ds("TAR").de("PRI").tryToSetContent(new BigDecimal("650"));
        is("700", itm.ds("VIT").de("CIF"));
    }

    @Test
    void theTotalGrossMassFollowsTheMassesTypedAfterThePrices() {
        DesktopMain d = Desk.desktop();
        Document sad = declaration(d, "30049000", null).getDocument();
        KNumberedSubDataSet items = (KNumberedSubDataSet) sad.ds("ITM");
        d.fireEvent(sad, 1025);
        Desk.waitFor(() -> items.countDocuments() == 2);
        // The prices are entered before the masses, so the total must still pick up masses typed
        // afterwards: 210 + 44 = 254.
        items.getDocument(1).ds("TAR").de("PRI").tryToSetContent(new BigDecimal("1100"));
        items.getDocument(2).ds("TAR").de("PRI").tryToSetContent(new BigDecimal("2200"));
        items.getDocument(1).ds("VIT").ds("WGT").de("GRS").tryToSetContent(new BigDecimal("210"));
        items.getDocument(2).ds("VIT").ds("WGT").de("GRS").tryToSetContent(new BigDecimal("44"));
        is("254", sad.ds("VGS").ds("TOT").de("GRS"));
    }

    @Test
    void anUnknownCurrencyIsRefused() {
        DesktopMain d = Desk.desktop();
        Document sad = declaration(d, "30049000", null).getDocument();
        so.kernel.core.DataField cod = sad.ds("VGS").ds("INV").ds("CUR").de("COD");
        // The refused code is flagged as an error, and no exchange rate is filled in for it.
        cod.tryToSetContent("XYZ");
        assertEquals(Data.ERROR, cod.getErrorStatus());
        assertTrue(sad.ds("VGS").ds("INV").ds("CUR").de("RAT").isEmpty());
    }

    @Test
    void aManualTaxIsAskedAndTheDeclarationRegisters() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = declaration(d, "22030000", "1000");
        // The tariff used here needs a manual item tax, so final action 276 opens the "Manual item
        // tax" dialog and waits for it to be answered before it goes on.
        Desk.runFinalAction(dc, 276);
        Desk.waitFor(() -> Desk.dialog("Manual item tax") != null);
        javax.swing.JDialog ask = Desk.dialog("Manual item tax");
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            // Every text field in the dialog gets 100, and that amount reappears as the EXC line
            // below.
            for (javax.swing.JTextField f : so.kernel.client.VisualDocument.find(ask.getContentPane(), javax.swing.JTextField.class)) f.setText("100");
        });
        Desk.answer("Amount", "OK");
        Desk.answer("Do you really want to validate this declaration?", "OK");
        Desk.answer("Register is done.", "Exit");
        Document sad = dc.getDocument();
        // Registration runs after the dialogs close, so the tax lines are read only once a
        // registration number is present.
        Desk.waitFor(() -> !sad.ds("IDE").ds("REG").de("NBR").isEmpty());
        DataSet exc = ((KNumberedSubDataSet) ((KNumberedSubDataSet) sad.ds("ITM")).getDocument(1).ds("TAX").ds("LIN")).getDocument(2);
        assertEquals("EXC", exc.de("COD").getString(""));
        is("100", exc.de("AMT"));
    }

    /** Presses a button of the dialog of that title once it shows. */
    private static void press(String title, String button) {
        Desk.waitFor(() -> Desk.dialog(title) != null);
        // Every button with that exact text is clicked. invokeLater returns at once, so the test
        // thread is not held if the click opens another modal dialog.
        for (javax.swing.AbstractButton b : so.kernel.client.VisualDocument.find(Desk.dialog(title).getContentPane(), javax.swing.AbstractButton.class))
            if (button.equals(b.getText())) javax.swing.SwingUtilities.invokeLater(b::doClick);
        Desk.waitFor(() -> true);
    }

    /** A tariff with manual taxes (000): the item's are added (Cancel adds none), seen again and deleted, and are in the totals. */
    @Test
    void theManualTaxesOfAnItemAreAddedSeenAndDeleted() throws Exception {
        DesktopMain d = Desk.desktop();
        Document sad = declaration(d, "24022000", "1000").getDocument();
        // Event 49 blocks while its manual-tax dialogs are open, so it runs on its own thread and
        // the loop below answers those dialogs.
        new Thread(() -> d.fireEvent(sad, 49)).start();
        for (String answer : new String[] {"Cancel", "OK"}) {
            press("Manual taxes for item 1", "Add");
            Desk.waitFor(() -> Desk.dialog("Add tax") != null);
            javax.swing.JDialog add = Desk.dialog("Add tax");
            javax.swing.SwingUtilities.invokeAndWait(() -> {
                javax.swing.JComboBox<?> cod = so.kernel.client.VisualDocument.find(add.getContentPane(), javax.swing.JComboBox.class).get(0);
                // The loop does not stop at a match, so if several entries start with "EXC" the
                // last one stays selected.
                for (int i = 0; i < cod.getItemCount(); i++) if (String.valueOf(cod.getItemAt(i)).startsWith("EXC")) cod.setSelectedIndex(i);
                java.util.List<javax.swing.JTextField> t = so.kernel.client.VisualDocument.find(add.getContentPane(), javax.swing.JTextField.class);
                // The last two text fields hold the base amount and the rate. 1000 × 13.37 / 100
                // gives the 133.70 checked below.
                t.get(t.size() - 2).setText("1000");
                t.get(t.size() - 1).setText("13.37");
            });
            Desk.answer("Base amount", answer);
        }
        press("Manual taxes for item 1", "OK");
        press("Manual global taxes", "OK");
        DataSet exc = ((KNumberedSubDataSet) ((KNumberedSubDataSet) sad.ds("ITM")).getDocument(1).ds("TAX").ds("LIN")).getDocument(2);
        // Taxing goes on in the other thread, so the test waits for a positive total to be paid.
        // An empty field reads as zero here.
        Desk.waitFor(() -> sad.ds("FIN").ds("AMT").de("TBP").getBigDecimal(BigDecimal.ZERO).signum() > 0);
        assertEquals("EXC", exc.de("COD").getString(""));
        is("133.70", exc.de("AMT")); // in the NMU format's decimals, not the binary tail of a double
        is("638.70", sad.ds("FIN").ds("AMT").de("TBP")); // CD 300, VAT 195, EXC 133.70, processing fee 10
        new Thread(() -> d.fireEvent(sad, 49)).start();
        Desk.waitFor(() -> Desk.dialog("Manual taxes for item 1") != null);
        // When the dialog opens again, its table lists the EXC tax added earlier as its first row.
        javax.swing.JTable t = so.kernel.client.VisualDocument.find(Desk.dialog("Manual taxes for item 1").getContentPane(), javax.swing.JTable.class).get(0);
        assertEquals("EXC", t.getValueAt(0, 0));
        javax.swing.SwingUtilities.invokeAndWait(() -> t.setRowSelectionInterval(0, 0));
        press("Manual taxes for item 1", "Delete");
        assertEquals(0, t.getRowCount());
        press("Manual taxes for item 1", "OK");
        press("Manual global taxes", "OK");
        // Deleting the EXC tax takes the total down by 133.70, from 638.70 to 505.
        Desk.waitFor(() -> sad.ds("FIN").ds("AMT").de("TBP").getBigDecimal(BigDecimal.ZERO).compareTo(new BigDecimal("505")) == 0);
    }

    /** The server's assessment names the global tax it computes: the assessed declaration's Asmt. Notice reads the processing fee's name. */
    @Test
    void theAssessedDeclarationsNoticeNamesItsGlobalTax() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = declaration(d, "30049000", "1000");
        Document sad = dc.getDocument();
        // Final action 281 asks for confirmation and then reports assessment, and the test answers
        // both.
        Desk.runFinalAction(dc, 281);
        Desk.answer("Do you really want to assess this declaration", "OK");
        Desk.answer("Assessment is done.", "Exit");
        Desk.waitFor(() -> Desk.dialog("End of transaction") != null);
        Desk.answer("", "Exit");
        // The declaration is reopened with "View" using its keys only after the client has
        // released it, so the notice fields are read from the stored declaration.
        Desk.waitFor(() -> d.getClientDocument(sad) == null);
        so.kernel.client.VisualDocument vd = d.startOperation("un.asybrk B_asysad", "View", sad.getKeys()).getVisualDocument();
        assertEquals("PRF Processing fee", Desk.field(vd, "Global Tax Code 1") + " " + Desk.field(vd, "Global Tax Description 1"));
    }

    @Test
    void aCommodityCodeOutOfTheTariffIsAnError() {
        DesktopMain d = Desk.desktop();
        Document sad = declaration(d, "99999999", "1000").getDocument();
        d.fireEvent(sad, 49);
        so.kernel.core.DataField nb1 = ((KNumberedSubDataSet) sad.ds("ITM")).getDocument(1).ds("TAR").ds("HSC").de("NB1");
        assertEquals(Data.ERROR, nb1.getErrorStatus());
        assertEquals("The commodity code 99999999 is not in the tariff", nb1.getErrorMessage());
    }

    @Test
    void theRemoteCheckTaxesTheDeclarationOnTheServer() {
        DesktopMain d = Desk.desktop();
        Document sad = declaration(d, "30049000", "1000").getDocument();
        // Event 3053 ends with a "Check is done" message that has to be answered, so it runs on
        // its own thread. Its totals match those of local event 49 in the first test.
        new Thread(() -> d.fireEvent(sad, 3053)).start();
        Desk.answer("Check is done", "OK");
        assertEquals(0, new BigDecimal("207.50").compareTo(sad.ds("AST").de("TOT").getBigDecimal()));
        assertEquals(0, new BigDecimal("217.50").compareTo(sad.ds("FIN").ds("AMT").de("DTY").getBigDecimal()));
        assertEquals("VAT", ((KNumberedSubDataSet) ((KNumberedSubDataSet) sad.ds("ITM")).getDocument(1).ds("TAX").ds("LIN")).getDocument(2).de("COD").getString(""));
    }

    @Test
    void theRemoteCheckPutsTheServersErrorOnTheField() {
        DesktopMain d = Desk.desktop();
        Document sad = declaration(d, "99999999", "1000").getDocument();
        // Here the event is fired on the test thread and no message is answered, yet the server's
        // tariff error still ends up on the commodity code field.
        d.fireEvent(sad, 3053);
        so.kernel.core.DataField nb1 = ((KNumberedSubDataSet) sad.ds("ITM")).getDocument(1).ds("TAR").ds("HSC").de("NB1");
        assertEquals("The commodity code 99999999 is not in the tariff", nb1.getErrorMessage());
    }

    @Test
    void aWordInANumberFieldIsNamedByTheRemoteCheckAndStoreBeforeAnyCheckReadsIt() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = declaration(d, "30049000", "1000");
        // A word typed into a numeric field must be reported by name both by the remote check and
        // when final action 275 is refused.
        Desk.typeAndLeave(dc.getVisualDocument(), "Total number of packages", "seven");
        new Thread(() -> d.fireEvent(dc.getDocument(), 3053)).start();
        Desk.answer("Total number of packages: seven is not a number", "OK");
        // The refusal returns false and leaves the same message as the client document's last
        // error.
        assertFalse(dc.runFinalAction(dc.getOperation().getFinalAction(275)));
        assertEquals("Total number of packages: seven is not a number", dc.getLastError());
    }

    @Test
    void theTaxDetailOfAnItemListsItsTaxes() {
        DesktopMain d = Desk.desktop();
        Document sad = declaration(d, "30049000", "1000").getDocument();
        d.fireEvent(sad, 49);
        // Event 2059 opens a modal detail dialog, so it is fired from another thread after event
        // 49 has taxed the item.
        new Thread(() -> d.fireEvent(sad, 2059)).start();
        Desk.waitFor(() -> Desk.dialog("Taxes detail for item 1") != null);
        javax.swing.JDialog dlg = Desk.dialog("Taxes detail for item 1");
        javax.swing.JTable t = so.kernel.client.VisualDocument.find(dlg.getContentPane(), javax.swing.JTable.class).get(0);
        // The table has two rows, CD and VAT, and the VAT is in row index 1.
        assertEquals(2, t.getRowCount());
        assertEquals("VAT", t.getValueAt(1, 0));
        // The dialog is disposed by hand, since nothing else closes it.
        dlg.dispose();
    }
}
