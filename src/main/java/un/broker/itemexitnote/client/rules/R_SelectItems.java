/*
 * Lets a user creating a new item exit note pick items of a referenced declaration and copy them
 * into the note. apply checks the note's state and the declaration keys, sends those keys and the
 * customs office code to the server, and receives the declaration's items. When a global setting
 * is "1", it first reads the declaration and stops if it is missing or not released. The items
 * appear in a modal table dialog. Its OK button copies each selected item and the declaration
 * header into the note, then disables the key fields.
 */
package un.broker.itemexitnote.client.rules;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.IconResourcer;
import so.swing.KButton;
import so.swing.KPanel;

import un.broker.itemexitnote.C_ItemExitNote;
import un.broker.itemexitnote.DS_Itm;
import un.broker.itemexitnote.D_ItemExitNote;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Rule run on a data field event of an item exit note document.
 */
public class R_SelectItems extends Rule implements C_ItemExitNote {

    /**
     * Returns without doing anything unless every precondition holds. The lookup runs only for the
     * New operation, with declaration code, year and number all non-blank, and only when the
     * triggering field is enabled.
     */
    public void apply(KernelEvent e) {
        DataField d = e.getDataField();
        D_ItemExitNote doc = (D_ItemExitNote) d.getDocument();
        if (doc == null) {
            return;
        }
        if (!doc.getOperationClassName().equals("New")) {
            return;
        }
        if (doc.ds("DEC").de("COD").getString("").trim().equals("")) {
            return;
        }
        if (doc.ds("DEC").ds("REF").de("YEA").getString("").trim().equals("")) {
            return;
        }
        if (doc.ds("DEC").ds("REF").de("NBR").getString("").trim().equals("")) {
            return;
        }
        if (d.isEnabled() == false) {
            return;
        }

        DataSet source;
        DataSet dec;
        DataSet ref;

        // The request carries only DEC.COD, DEC.REF.YEA, DEC.REF.NBR and IDE.CUO.COD, each copied
        // from the note. Each sub-set is created with seg and each element with add before its
        // value is copied in.
        source = new DataSet();
        dec = source.seg("DEC");
        dec.add("COD");
        source.ds("DEC").de("COD").copyFrom(doc.ds("DEC").de("COD"));
        ref = dec.seg("REF");
        ref.add("YEA");
        ref.add("NBR");
        source.ds("DEC").ds("REF").de("YEA").copyFrom(doc.ds("DEC").ds("REF").de("YEA"));
        source.ds("DEC").ds("REF").de("NBR").copyFrom(doc.ds("DEC").ds("REF").de("NBR"));
        source.seg("IDE").seg("CUO").add("COD");
        source.ds("IDE").ds("CUO").de("COD").copyFrom(doc.ds("IDE").ds("CUO").de("COD"));

        TransactionEvent te = null;
        // Groups the three declaration key fields so that every error below is shown on them.
        MessageDestination md = getList(new MessageDestination[]{doc.ds("DEC").de("COD"), doc.ds("DEC").ds("REF").de("YEA"), doc.ds("DEC").ds("REF").de("NBR")});
        if ("1".equals(GlobalConfigUtilities.getProperty(doc, ".AW.UseExitNoteWithoutReleaseOrder"))) {
            // read the declaration to check that it exists and has been released
            te = doc.applyMiddleEvent(2034, source);
            // A server exception, a missing result or a result with no content all give the same
            // generic error.
            if ((te.getException() != null) || (te.getResult() == null) || (te.getResult().getContent() == null)) {
                setError(md, lng("Server exception problem"), md, e);
                return;
            }
            DataSet dest = te.getResult();
            DocumentRead_Item item = (DocumentRead_Item)dest.getContent();
            // An item of type 3 is treated as "no declaration found".
            if ( item.getType() == 3 ) {
                setError(md, lng("Declaration does not exist!"), md, e);
                return; // Nothing found
            }
            DataSet result = item.getDataSet().ds("normal");
            // RLO.NBR is read with a default of 0, so an empty or zero release order number blocks
            // the note.
            if ("1".equals(GlobalConfigUtilities.getProperty(doc, ".AW.UseExitNoteWithoutReleaseOrder")) && result.ds("RLO").de("NBR").getInt(0) == 0) {
                setError(md, lng("The declaration have not yet been released. Please do the operation Release Order first."), md, e);
                return;
            }
        }
        // Sent with the same request data set. The reply is read for RES.Err_flg and for the item
        // list under normal.ITM.
        te = doc.applyMiddleEvent(2028, source);

        if ((te.getException() == null) && (te.getResult() != null)) {
            // Non-blank Err_flg text is used as the message key and shown on the key fields, and
            // no dialog opens.
            if (!te.getResult().ds("RES").de("Err_flg").getString("").trim().equals("")) {
                setError(md, lng(te.getResult().ds("RES").de("Err_flg").getString("").trim()), KernelEventConstants.DATA_VERIFY);
            } else {

                DataSet result_normal = te.getResult().ds("normal");
                KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) result_normal.ds("ITM");
                // One row per declaration item, with the five columns in the order of
                // createColumnNames. Items are numbered from 1, so row i comes from item i+1. The
                // OK handler relies on this same mapping.
                Object[][] rows = new Object[itm_sds.countDocuments()][5];
                for (int i = 0; i < itm_sds.countDocuments(); i++) {
                    DS_Itm itm = (DS_Itm) ((DataSet) itm_sds.at(i + 1));
                    rows[i][0] = itm.de("NBR").getString("").trim();
                    rows[i][1] = itm.ds("PCK").de("NBR").getString("").trim();
                    rows[i][2] = itm.ds("PCK").ds("TYP").de("COD").getString("").trim();
                    rows[i][3] = itm.ds("GDS").de("DS1").getString("").trim();
                    rows[i][4] = itm.ds("GDS").de("DS2").getString("").trim();
                }
                // The dialog is modal, so this call returns only after OK disposes it.
                // result_normal is passed so OK can copy fields that the table does not display.
                new SelectionDialog(rows, doc, e, result_normal);

            }
        } else {
            setError(md, lng("Server exception problem"), KernelEventConstants.DATA_VERIFY);
            return;
        }
    }

    /**
     * Modal picker that shows the declaration items and, on OK, writes the chosen ones into the
     * note held in doc.
     */
    class SelectionDialog extends JDialog {

        private transient JTable table = null;
        private transient DefaultTableModel model = null;
        private transient KButton buttonView = null;
        private transient KernelEvent e = null;
        private transient D_ItemExitNote doc = null;
        private transient DataSet result = null;

        SelectionDialog(Object[][] data, D_ItemExitNote doc, KernelEvent e, DataSet result) {
            super(DesktopMain.sharedInstance());
            this.e = e;
            this.doc = doc;
            this.result = result;
            this.setModal(true);
            this.setTitle(lng("Please select declaration items to be used to generate item exit note"));
            // The window close button does nothing, so OK is the way this dialog is dismissed.
            this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

            JPanel contentPanel = createContentPanel();
            getContentPane().add(contentPanel, BorderLayout.CENTER);
            contentPanel.add(createDeclarationsPanel(data), BorderLayout.CENTER);
            contentPanel.add(createButtonPanel(), BorderLayout.SOUTH);
            pack();

            Dimension dimension = getSize();
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension screenSize = toolkit.getScreenSize();
            // Centres the packed dialog on screen. For example, a 1920x1080 screen and a 520x260
            // dialog give the location (700, 410).
            setLocation((screenSize.width - dimension.width) / 2, (screenSize.height - dimension.height) / 2);
            setVisible(true);
        }

        private Object[] createColumnNames() {
            Object[] columnNames = new Object[5];
            columnNames[0] = lng("Item number");
            columnNames[1] = lng("Number of packages");
            columnNames[2] = lng("Type of packages");
            columnNames[3] = lng("Description of goods - 1");
            columnNames[4] = lng("Description of goods - 2");
            return columnNames;
        }

        private JPanel createContentPanel() {

            KPanel contentPane = new KPanel();
            contentPane.setLayout(null);
            contentPane.setBackgroundImage(IconResourcer.getIcon("img/BG_Finder.gif"), 3);
            contentPane.setOpaque(false);
            contentPane.setBackground(Color.red);
            contentPane.setBackgroundFilter(new Color(204, 204, 204, 255), false);
            contentPane.setBackgroundGradientFilter(0, 0, new Color(255, 255, 255, 0), 0, 60, new Color(175, 171, 205, 255), 1);
            // BorderLayout replaces the earlier null layout because the constructor adds children
            // with the CENTER and SOUTH constraints.
            contentPane.setLayout(new BorderLayout());

            return contentPane;

        }

        private JScrollPane createDeclarationsPanel(Object[][] data) {
            model = new DefaultTableModel(data, createColumnNames());
            table = new JTable(model) {

                // Every cell is read-only, so the table serves only for row selection.
                public boolean isCellEditable(int row, int column) {
                    return false;
                }
            };

            table.setOpaque(false);
            // Lets the user select items that are not next to each other, for example with
            // ctrl-click.
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            ListSelectionModel selectionModel = table.getSelectionModel();
            selectionModel.addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {
                    // Skips the intermediate events fired while a selection is still being
                    // dragged.
                    if (e.getValueIsAdjusting()) {
                        return;
                    }
                    ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                    if (lsm.isSelectionEmpty()) {
                    } else {
                    }
                }
            });

            JScrollPane statusPanel = new JScrollPane(table);
            statusPanel.setOpaque(false);
            statusPanel.getViewport().setOpaque(false);
            // This preferred size is what pack uses to size the dialog around the table.
            statusPanel.setPreferredSize(new Dimension(500, 200));
            return statusPanel;
        }

        private JPanel createButtonPanel() {
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout());
            buttonPanel.setOpaque(false);

            buttonPanel.add(buttonView = new KButton("OK") {

                // Copies the selected rows into the note's ITM list in order, from slot 1 onward.
                // For example, if rows 2 and 5 (0-based) are selected, result items 3 and 6 fill
                // note items 1 and 2.
                public void actionPerformed() {
                    KNumberedSubDataSet res_itm_sds = (KNumberedSubDataSet)result.ds("ITM");
                    KNumberedSubDataSet itm_sds     = (KNumberedSubDataSet)doc.ds("ITM");
                    int nbrSelected = 0;
                    int counter = 1;
                    for (int i = 0; i < table.getRowCount(); i++) {
                        ListSelectionModel lsm = table.getSelectionModel();
                        if (lsm.isSelectedIndex(i)) {
                            // res_itm follows the table row index, while itm follows counter,
                            // which advances only on selected rows.
                            DS_Itm res_itm = (DS_Itm) ((DataSet) res_itm_sds.at(i + 1));
                            DS_Itm itm = (DS_Itm) ((DataSet) itm_sds.at(counter));
                            nbrSelected++;
                            counter++;

                            itm.de("NBR").copyFrom(res_itm.de("NBR"));
                            itm.ds("PCK").de("MK1").copyFrom(res_itm.ds("PCK").de("MK1"));
                            itm.ds("PCK").de("MK2").copyFrom(res_itm.ds("PCK").de("MK2"));
                            itm.ds("PCK").de("NBR").copyFrom(res_itm.ds("PCK").de("NBR"));
                            itm.ds("PCK").ds("TYP").de("COD").copyFrom(res_itm.ds("PCK").ds("TYP").de("COD"));
                            itm.ds("PCK").ds("TYP").de("NAM").copyFrom(res_itm.ds("PCK").ds("TYP").de("NAM"));
                            // goods descriptions are cut to at most 69 characters
                            String ds1 = res_itm.ds("GDS").de("DS1").getString("");
                            // Keeps at most 69 characters. An 80-character description becomes its
                            // first 69 characters, and a 40-character one is kept whole.
                            itm.ds("GDS").de("DS1").tryToSetContent( ds1.length() >= 69 ? ds1.substring(0, 69) : ds1.substring(0, ds1.length()) );
                            String ds2 = res_itm.ds("GDS").de("DS2").getString("");
                            itm.ds("GDS").de("DS2").tryToSetContent( ds2.length() >= 69 ? ds2.substring(0, 69) : ds2.substring(0, ds2.length()) );
                            itm.ds("CTN").de("NB1").copyFrom(res_itm.ds("CTN").de("NB1"));
                            itm.ds("CTN").de("NB2").copyFrom(res_itm.ds("CTN").de("NB2"));
                            itm.ds("CTN").de("NB3").copyFrom(res_itm.ds("CTN").de("NB3"));
                            itm.ds("CTN").de("NB4").copyFrom(res_itm.ds("CTN").de("NB4"));
                            itm.ds("WGT").de("GRS").copyFrom(res_itm.ds("WGT").de("GRS"));

                            itm.ds("BOL").de("REF").copyFrom(res_itm.ds("BOL").de("REF"));
                            // The Legacy flag is read from RES in the result's parent. In legacy
                            // mode, BOL.REF is kept only when the declaration's manifest reference
                            // is non-empty; otherwise it is cleared.
                            if (("Y".equals(result.getParent().ds("RES").de("Legacy").getString("")))){                                
                                if (result.ds("MAN").de("REF")!=null && !"".equals(result.ds("MAN").de("REF").getString("")))
                                    itm.ds("BOL").de("REF").copyFrom(res_itm.ds("BOL").de("REF"));
                                else{
                                    itm.ds("BOL").de("REF").tryToSetContent("");
                                }
                            }
                            
                        }

                    }
                    // Only when at least one row was picked are the key fields disabled and the
                    // declaration header (status, registration, assessment, shipping data) copied.
                    // Otherwise an error is set on the key fields. Either way the dialog closes.
                    if (nbrSelected > 0) {
                        doc.ds("DEC").de("COD").setEnabled(false);
                        doc.ds("DEC").ds("REF").de("YEA").setEnabled(false);
                        doc.ds("DEC").ds("REF").de("NBR").setEnabled(false);
                        doc.ds("IDE").ds("CUO").de("COD").setEnabled(false);

                        doc.de("STA").copyFrom(result.de("STA"));
                        doc.ds("REG").de("YEA").copyFrom(result.ds("REG").de("YEA"));
                        doc.ds("REG").de("SER").copyFrom(result.ds("REG").de("SER"));
                        doc.ds("REG").de("NBR").copyFrom(result.ds("REG").de("NBR"));
                        doc.ds("REG").de("DAT").copyFrom(result.ds("REG").de("DAT"));
                        doc.ds("ASS").de("YEA").copyFrom(result.ds("ASS").de("YEA"));
                        doc.ds("ASS").de("SER").copyFrom(result.ds("ASS").de("SER"));
                        doc.ds("ASS").de("NBR").copyFrom(result.ds("ASS").de("NBR"));
                        doc.ds("ASS").de("DAT").copyFrom(result.ds("ASS").de("DAT"));
                        // The manifest reference is copied only in legacy mode, matching the
                        // per-item BOL rule above.
                        if (("Y".equals(result.getParent().ds("RES").de("Legacy").getString("")))){
                            doc.ds("MAN").de("REF").copyFrom(result.ds("MAN").de("REF"));
                        }
                        doc.ds("SHD").de("COD").copyFrom(result.ds("SHD").de("COD"));
                    } else {
                        MessageDestination md = Rule.getList(new MessageDestination[]{doc.ds("DEC").de("COD"), doc.ds("DEC").ds("REF").de("YEA"), doc.ds("DEC").ds("REF").de("NBR")});
                        setError(md, lng("No items selected"), KernelEventConstants.DATA_VERIFY);
                    }
                    dispose();
                }
            });

            return buttonPanel;
        }
    }

    /**
     * Resolves a message key through the "un.asybrk" message set, for dialog texts and errors.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
