/*
 * Fills a declaration document from an authorization and from the line transactions recorded since
 * the last summary declaration. apply prompts in a loop for a customs office code and an
 * authorization reference until a middle-event lookup returns a document or the user cancels. It
 * then issues two more middle events: one for the latest summary declaration date and time, and
 * one for the pending line transactions. It trims the LIN and ITM sub-lists to their first entry,
 * copies header data from the authorization and every line into LIN, and merges lines that share
 * seven classification codes into one ITM entry with summed masses, unit counts and invoice value.
 * The DataSet named source carries the keys, and later the date and time, through all three middle
 * events; filled non-blank fields are disabled.
 */
package un.broker.asysad.client.rules;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KLookupModel;
import so.kernel.client.swing.model.ReferenceComboBoxTableViewModel;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.DefaultReferenceModel;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.client.facets.TextDocument;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KComboBox;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.models.ComboBoxTableViewModelFactory;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.DS_Lin;
import un.broker.asysad.DS_Sup;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.DC_asysad;
import un.broker.asysad.client.VD_asysad;
import un.kernel.client.FormatDictionary;
import un.kernel.core.HistorizedModelDelegator;
import un.kernel.core.client.format.TextPatternFormatter;

/**
 * Rule whose apply acts only when the event data is a D_asysad; any other event data is ignored.
 * It keeps no state between calls apart from vd.
 */
public class R_GeneratePrdSumDcl extends Rule {

    /**
     * Passed to DC_asysad.define_ReferenceDataRulesItem for each generated item; being transient,
     * it is left out of any serialized form of the rule.
     */
    private transient VD_asysad vd;

    public R_GeneratePrdSumDcl(VD_asysad vd) {
        this.vd = vd;
    }

    /**
     * Runs the whole flow in one call: prompt, three middle events, then an in-place rewrite of
     * the LIN, ITM and header fields of sad. It returns early without touching sad if the user
     * cancels, if the line query gives no result, or if that result reports zero lines.
     */
    public void apply(KernelEvent e) {

        if (e.getData() instanceof D_asysad) {

            // Set only when the lookup inside the loop succeeds; fillSADFromAuthorization reads it
            // afterwards.
            DataSet autDoc = null;

            KNumberedSubDataSet lin_sds = null;
            KNumberedSubDataSet itm_sds = null;

            D_asysad sad = (D_asysad) e.getData();
            // Built inside the loop from the entered keys; after a valid lookup it is reused, with
            // DAT and TIM added, as the input to the two later middle events.
            DataSet source = null;

            // KComboBox with customs office codes ...

            KComboBox comboBox = new KComboBox();
            comboBox.setBackground(java.awt.Color.white);

            // The CUO_CODNAM lookup format gives the columns and widths for the office combo box,
            // while historize supplies the office rows from UN_CUO_TAB for this document.
            KLookupModel lookupModel = FormatDictionary.getInstance()
                    .getLookupFormat("CUO_CODNAM");
            HistorizedModelDelegator historize = DHMMapManager.getModel(sad,
                    "UN_CUO_TAB", 0);
            int maxLen = lookupModel.getFieldLength();

            // data is passed as null, so the list comes from historize; the data argument is only
            // read when historize is null.
            setComboBoxModel(comboBox, null, historize, lookupModel,
                    maxLen);

            // Preselects the office already on the document, trimmed, with empty text when it is
            // unset.
            comboBox.setSelectedItem(sad.ds("IDE").ds("CUO").de("COD")
                    .getString("").trim());

            // JTextField with Authorization key ...

            JTextField textField = new JTextField(20);
            // The text field's document is a TextDocument built on the UN17 pattern formatter.
            TextPatternFormatter format = new TextPatternFormatter("UN17");
            textField.setDocument(new TextDocument(format));

            JPanel addPanel = createJPanel(textField, comboBox);

            // Authorization keys input dialog box ...

            int chosenOption = 0;
            // The loop repeats while the user presses OK and no authorization has been found.
            // firstPrompt suppresses the error message on the first pass, and cuoCode and autRef
            // keep the previous entries so the right message can be chosen.
            boolean validAuthorization = false;
            boolean firstPrompt = true;
            String cuoCode = "";
            String autRef = "";

            // 0 = OK option
            while ((chosenOption == 0)
                    && (!validAuthorization)) {

                // From the second pass on, the message reflects the last attempt: both keys filled
                // means the lookup failed; otherwise a key was blank.
                if (!firstPrompt) {
                    if (!cuoCode.equals("") && !autRef.equals("")) {
                        KOptionPane
                                .showMessageDialog(
                                        DesktopMain.sharedInstance(),
                                        lng("Authorization document does not exist"));
                    } else {
                        KOptionPane.showMessageDialog(DesktopMain
                                .sharedInstance(), lng("Authorization keys cannot be blank"));
                    }
                }

                // 2 = OK / Cancel buttons
                chosenOption = KOptionPane.showConfirmDialog(DesktopMain
                        .sharedInstance(), addPanel,lng("Enter keys of authorization document"),
                        2);

                firstPrompt = false;

                // If nothing is selected, cuoCode keeps its previous value, which is empty on the
                // first pass.
                if (comboBox.getSelectedItem() != null) {
                    cuoCode = comboBox.getSelectedItem().toString().trim();
                }
                autRef = textField.getText().trim();

                // A request is built only when both keys are present: a DataSet with a CUO segment
                // holding COD and an AUT segment holding REF, filled with the trimmed entries.
                if (!cuoCode.equals("") && !autRef.equals("")) {
                    source = new DataSet();
                    DataSet cuo = source.seg("CUO");
                    cuo.add("COD");
                    DataSet aut = source.seg("AUT");
                    aut.add("REF");

                    source.ds("CUO").de("COD").tryToSetContent(cuoCode);
                    source.ds("AUT").de("REF").tryToSetContent(autRef);

                    // Middle event 2025 is the lookup. Success needs no exception, a result, and
                    // content in that result; the content is then cast to DocumentRead_Item.
                    TransactionEvent te = sad.applyMiddleEvent(2025, source);

                    if ((te.getException() == null) && (te.getResult() != null) && (te.getResult().getContent() != null)) {
                        DataSet dest = te.getResult();
                        DocumentRead_Item item = (DocumentRead_Item) dest
                                .getContent();
                        // An item of type 3 counts as not found and keeps the loop going. Any
                        // other type accepts the authorization and keeps its data set for later.
                        if (item.getType() == 3) {
                            validAuthorization = false;
                        } else {
                            validAuthorization = true;
                            autDoc = item.getDataSet();
                        }
                    } else {
                        validAuthorization = false;
                    }
                } else { // cuoCode = "" or autRef = ""
                    validAuthorization = false;
                }
            }

            // Leaving the loop with any option other than 0 means the dialog was closed or
            // cancelled, and sad is left unchanged. With option 0 the loop ends only after a valid
            // lookup, so source and autDoc are set from here on.
            if (chosenOption != 0) {
                return;
            }

            /*----------------find appropriate data from the ds_summaryDeclaration-----------------*/

            /*Use the MO2 request for summary declaration maximum date*/

            TransactionEvent te = sad.applyMiddleEvent(2026, source);

            // The result of event 2026 is read as a VLD flag plus a normal segment that holds DAT
            // and TIM.
            DataSet ds_summaryDeclaration = te.getResult();

            // DAT and TIM are added to source only now. The 2026 request therefore carried just
            // the two keys, while the 3051 request carries the keys plus the date and time.
            source.add("DAT");
            source.add("TIM");

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");

            String formattedDateString = null;
            String formattedTimeString = null;

            // When VLD is "0", DAT and TIM are sent as null; any other VLD value copies the date
            // and time from the normal segment.
            if (ds_summaryDeclaration.de("VLD").getString("").trim().equals("0")) {
                source.de("DAT").tryToSetContent(null);
                source.de("TIM").tryToSetContent(null);
            } else {
                Date latestSummaryDeclDate = (Date)ds_summaryDeclaration.ds("normal").de("DAT").getContent();
                Date latestSummaryDeclTime = (Date)ds_summaryDeclaration.ds("normal").de("TIM").getContent();
                source.de("DAT").tryToSetContent(ds_summaryDeclaration.ds("normal").de("DAT").getContent());
                source.de("TIM").tryToSetContent(ds_summaryDeclaration.ds("normal").de("TIM").getContent());
            }

            /*----------------find line transactions that have not yet been cumulated-----------------*/

            /*Use the MO2 request for cumulated line transactions list*/

            te = sad.applyMiddleEvent(3051, source);

            // The 3051 result holds NBR, the line count, plus one child data set per line, named
            // by its zero-based index from "0" to NBR-1.
            DataSet result = te.getResult();

            if (result == null) {
                return;
            }

           // A missing NBR reads as 0, which ends the rule with the message below.
           int nbrLinesSelected = result.de("NBR").getInt(0);

            if (nbrLinesSelected == 0) {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),lng("ERROR: No line transactions have been created " +
                        "since last summary declaration was generated"));
                return;
            }

            /*-----------------------fill line transactions data in SAD data source--------------------*/

            lin_sds = (KNumberedSubDataSet) sad.ds("LIN"); 

            // Keep the first line transaction, delete the others one by one ...

            while (lin_sds.countDocuments() > 1) {
                // deleteDocument is given countDocuments(), so the last entry is removed on each
                // pass. Positions are 1-based and entry 1 is kept: 4 entries become 1 after three
                // deletions.
                lin_sds.deleteDocument(lin_sds.countDocuments());
            }

            itm_sds = (KNumberedSubDataSet) sad.ds("ITM"); 

            // Keep the first item, delete the others one by one ...

            while (itm_sds.countDocuments() > 1) {
                // Same trimming as for LIN, leaving only item 1 before the groups are written from
                // position 1 onward.
                itm_sds.deleteDocument(itm_sds.countDocuments());
            }

            // Data from authorization doc ...

            fillSADFromAuthorization(sad, autDoc);
            //disable menu before globalising the summary declaration
            sad.setEnabledOperationEvent(1025,false);
            // Five operation events (1025, 1027, 1324, 1334 and 1335) are switched off once the
            // header has been filled from the authorization.
            sad.setEnabledOperationEvent(1027,false);
            sad.setEnabledOperationEvent(1324,false);
            sad.setEnabledOperationEvent(1334,false);
            sad.setEnabledOperationEvent(1335,false);
            // Line transactions data ...
            double totalAmountInvoiced = 0.0;
            // counter counts the items created, so the ITM entry used is counter + 1 and items
            // stay contiguous even when lines are merged. totalised[j] marks a line already summed
            // into an earlier one.
            int counter = 0;
            boolean[] totalised = new boolean[nbrLinesSelected]; 

            for (int i = 0; i < totalised.length; i++) {
                totalised[i] = false;
            }

            for (int i = 0; i < nbrLinesSelected; i++) {

                // normal is this line's data set from the 3051 result. For the first line of a
                // group, its WGT, TAR and INV amounts are overwritten below with the group totals
                // before they are copied into an item.
                DataSet normal = result.ds(new Integer(i).toString());
                
                // Every line, merged or not, gets its own LIN entry at position i + 1 with office,
                // authorization reference, LIN, SFT, DAT and TIM.
                DS_Lin lineTransaction = (DS_Lin) lin_sds.at(i + 1);

                lineTransaction.ds("CUO").de("COD").copyFrom(
                        normal.ds("CUO").de("COD"));

                lineTransaction.ds("AUT").de("REF").copyFrom(
                        normal.ds("AUT").de("REF"));
                    
                lineTransaction.de("LIN").copyFrom(normal.de("LIN"));
                lineTransaction.de("SFT").copyFrom(normal.de("SFT"));
                lineTransaction.de("DAT").copyFrom(normal.de("DAT"));
                lineTransaction.de("TIM").copyFrom(normal.de("TIM"));

                if (!totalised[i]) {

                    double totalGrossMass = normal.ds("WGT").de("GRS").getDouble(0.0);
                    double totalNetMass = normal.ds("WGT").de("NET").getDouble(0.0);
                    double totalNbrStaUnit = normal.ds("TAR").ds("STA").de("NBR").getDouble(0.0);
                    double totalNbrSupUnit1 = normal.ds("TAR").ds("SUP").ds("FST").de("NBR").getDouble(0.0);
                    double totalNbrSupUnit2 = normal.ds("TAR").ds("SUP").ds("SND").de("NBR").getDouble(0.0);
                    double totalInvValue = normal.ds("INV").de("VAL").getDouble(0.0);

                    // Only lines after i are checked, so each pair is compared once and the first
                    // line of a group holds its totals.
                    for (int j = i + 1; j < nbrLinesSelected; j++) {
                        if (!totalised[j]
                                && normal.ds("TAR").de("COD").getString("")
                                        .trim().equals(
                                                result.ds(new Integer(j).toString()).ds("TAR").de("COD")
                                                        .getString("").trim())
                                        
                                && normal.ds("TAR").de("PRE").getString("")
                                        .trim().equals(
                                                result.ds(new Integer(j)
                                                        .toString()).ds("TAR")
                                                        .de("PRE").getString("")
                                                        .trim())

                                && normal.ds("CTY").ds("ORG").de("COD").getString("")
                                        .trim().equals(
                                                result.ds(new Integer(j).toString()).ds("CTY").ds("ORG").de("COD")
                                                        .getString("").trim())

                                && normal.ds("PRF").de("COD").getString("").trim().equals(
                                        result.ds(new Integer(j).toString()).ds("PRF").de("COD").getString("").trim())

                                && normal.ds("QUO").de("COD").getString("")
                                        .trim().equals(
                                                result.ds(new Integer(j).toString()).ds("QUO").de("COD")
                                                        .getString("").trim())

                                && normal.ds("CPC").de("NAT").getString("")
                                        .trim().equals(
                                                result.ds(new Integer(j).toString()).ds("CPC")
                                                        .de("NAT").getString("")
                                                        .trim())

                                && normal.ds("CPC").de("EXT").getString("")
                                        .trim().equals(
                                                result.ds(new Integer(j).toString()).ds("CPC")
                                                        .de("EXT").getString("")
                                                        .trim()) )
                        {
                            totalised[j] = true;
                            totalGrossMass += result.ds(new Integer(j).toString()).ds("WGT").de("GRS").getDouble(0.0);
                            totalNetMass += result.ds(new Integer(j).toString()).ds("WGT").de("NET").getDouble(0.0);
                            totalNbrStaUnit += result.ds(new Integer(j).toString()).ds("TAR").ds("STA").de("NBR").getDouble(0.0); 
                            totalNbrSupUnit1 += result.ds(new Integer(j).toString()).ds("TAR").ds("SUP").ds("FST").de("NBR").getDouble(0.0); 
                            totalNbrSupUnit2 += result.ds(new Integer(j).toString()).ds("TAR").ds("SUP").ds("SND").de("NBR").getDouble(0.0);
                            totalInvValue += result.ds(new Integer(j).toString()).ds("INV").de("VAL").getDouble(0.0);
                        } // End of totalisation
                    }

                    // Totals are written back into normal so that fillSADItemFromLineTransaction
                    // reads the summed values rather than the line's own.
                    normal.ds("WGT").de("GRS").tryToSetContent(totalGrossMass);
                    normal.ds("WGT").de("NET").tryToSetContent(totalNetMass);
                    normal.ds("TAR").ds("STA").de("NBR").tryToSetContent(totalNbrStaUnit); 
                    normal.ds("TAR").ds("SUP").ds("FST").de("NBR").tryToSetContent(totalNbrSupUnit1);
                    normal.ds("TAR").ds("SUP").ds("SND").de("NBR").tryToSetContent(totalNbrSupUnit2);
                    normal.ds("INV").de("VAL").tryToSetContent(totalInvValue);

                    // Items ...

                    DS_Itm itm = (DS_Itm) itm_sds.at(counter + 1);

                    // Reference data rules are defined on the item before it is filled. counter
                    // then advances so the next group uses the next position.
                    DC_asysad.define_ReferenceDataRulesItem(sad, vd, itm, false);

                    counter++;

                    // The running invoice total is passed in and returned with this group's summed
                    // INV VAL added.
                    totalAmountInvoiced = fillSADItemFromLineTransaction(itm,normal, totalAmountInvoiced);
                }
            }

            // Amount invoiced ...

            sad.ds("VGS").ds("INV").ds("AMT").de("FCX") 
                    .tryToSetContent(totalAmountInvoiced); 
            // The same total goes to both the INV AMT FCX and TOT FCX fields of VGS; only the
            // invoice amount field is then disabled.
            sad.ds("VGS").ds("TOT").de("FCX") 
                    .tryToSetContent(totalAmountInvoiced);
      
            sad.ds("VGS").ds("INV").ds("AMT").de("FCX").setEnabled(false); 
        }
    }

    /**
     * Sets the combo box model from a DefaultReferenceModel. With more than one lookup column it
     * uses a table-view popup sized from the lookup's total width and column widths; with one
     * column it uses a plain model. A null reference shows a single entry: the text of data's
     * content, or "n/a" when that content is null. maxLen is not read.
     */
    private void setComboBoxModel(KComboBox comboBox, DataField data,
            DefaultReferenceModel reference, KLookupModel  lookupModel,
            int maxLen) {

        String[] str;

        if (lookupModel.size() > 1) {
            if (reference == null) {
                str = new String[1];
                if (data.getContent() != null) {
                    str[0] = data.getContent().toString();
                } else {
                    str[0] = "n/a";
                }
                ComboBoxModel model = new DefaultComboBoxModel<>(str);
                comboBox.setModel(model);
            } else {                 
                ComboBoxModel model = new ReferenceComboBoxTableViewModel(reference, lookupModel);
                comboBox.setModel(model);
                comboBox.setPreferredPopupSize(new Dimension(lookupModel.getWidth(),100));
                for (int i = 0; i < lookupModel.size(); i++) {
                    comboBox.setRangeAt(i, lookupModel.getColWidth(i), lookupModel.getColWidth(i));
                }
                comboBox.setTableViewInPopup(true);
            }
        } else {
            if (reference == null) {
                str = new String[1];
                if (data.getContent() != null) {
                    str[0] = data.getContent().toString();
                } else {
                    str[0] = "n/a";
                }
                comboBox.setModel(new DefaultComboBoxModel<>(str));
            } else {
                ReferenceComboBoxTableViewModel model = new ReferenceComboBoxTableViewModel(reference, lookupModel);
                comboBox.setModel(model);
            }
        }
    }


    /**
     * Works like the other overload, but takes its rows from a HistorizedModelDelegator wrapped by
     * ComboBoxTableViewModelFactory.getViewModel; apply calls this one.
     */
    private void setComboBoxModel(KComboBox comboBox, DataField data,
            HistorizedModelDelegator historize, KLookupModel lookupModel,
            int maxLen) {

        String[] str;

        if (lookupModel.size() > 1) {
            if (historize == null) { 
                str = new String[1];
                if (data.getContent() != null) {
                    str[0] = data.getContent().toString();
                } else {
                    str[0] = "n/a";
                }
                ComboBoxModel model = new DefaultComboBoxModel<>(str);
                comboBox.setModel(model);
            } else {
                ComboBoxModel model = ComboBoxTableViewModelFactory.getViewModel(historize, lookupModel);
                comboBox.setModel(model);
                comboBox.setPreferredPopupSize(new Dimension(lookupModel.getWidth(),100));
                for (int i = 0; i < lookupModel.size(); i++) {
                    comboBox.setRangeAt(i, lookupModel.getColWidth(i), lookupModel.getColWidth(i));
                }
                comboBox.setTableViewInPopup(true);
            }
        } else {
            if (historize == null) {
                str = new String[1];
                if (data.getContent() != null) {
                    str[0] = data.getContent().toString();
                } else {
                    str[0] = "n/a";
                }
                comboBox.setModel(new DefaultComboBoxModel<>(str));
            } else {
                ComboBoxModel model = ComboBoxTableViewModelFactory.getViewModel(historize, lookupModel);
                comboBox.setModel(model);
            }            
        }
    }

    /**
     * Copies one grouped line into itm and returns totalAmountInvoiced increased by the line's INV
     * VAL, or by 0.0 when it is missing. Entries 1, 2 and 3 of the item's TAR SUP list take TAR
     * STA, TAR SUP FST and TAR SUP SND in that order. Codes are copied as trimmed strings;
     * quantities, masses and the amount are copied as raw content.
     */
    private double fillSADItemFromLineTransaction(DS_Itm itm, DataSet normal,
            double totalAmountInvoiced) {

        itm.ds("TAR").ds("HSC").de("NB1").tryToSetContent(normal.ds("TAR").de("COD").getString("").trim()); //Customs Commodity Code
        itm.ds("TAR").ds("HSC").de("NB2").tryToSetContent(normal.ds("TAR").de("PRE").getString("").trim()); //HS Commodity Code
        
        KNumberedSubDataSet sup_sds = (KNumberedSubDataSet) itm.ds("TAR").ds("SUP");

        DS_Sup sup1 = (DS_Sup) sup_sds.at(1); //Supplementary unit
        sup1.de("COD").tryToSetContent(normal.ds("TAR").ds("STA").de("UOM").getString("").trim());
        sup1.de("QTY").tryToSetContent(normal.ds("TAR").ds("STA").de("NBR").getContent());

        DS_Sup sup2 = (DS_Sup) sup_sds.at(2); //Supplementary unit
        sup2.de("COD").tryToSetContent(normal.ds("TAR").ds("SUP").ds("FST").de("COD").getString("").trim());
        sup2.de("QTY").tryToSetContent(normal.ds("TAR").ds("SUP").ds("FST").de("NBR").getContent());

        DS_Sup sup3 = (DS_Sup) sup_sds.at(3); //Supplementary unit
        sup3.de("COD").tryToSetContent(normal.ds("TAR").ds("SUP").ds("SND").de("COD").getString("").trim());
        sup3.de("QTY").tryToSetContent(normal.ds("TAR").ds("SUP").ds("SND").de("NBR").getContent());
             

        itm.ds("GDS").ds("ORG").de("CTY").tryToSetContent(normal.ds("CTY").ds("ORG").de("COD").getString("").trim()); // Country of origin 
        itm.ds("TAR").de("PRF").tryToSetContent(normal.ds("PRF").de("COD").getString("").trim());// Preference Code
        itm.ds("TAR").ds("PRC").de("EXT").tryToSetContent(normal.ds("CPC").de("EXT").getString("").trim()); // CPC Extension 
        itm.ds("TAR").ds("PRC").de("NAT").tryToSetContent(normal.ds("CPC").de("NAT").getString("").trim()); // CPC National 
        itm.ds("TAR").de("QUO").tryToSetContent(normal.ds("QUO").de("COD").getString("").trim()); // Quota code
        itm.ds("VIT").ds("WGT").de("GRS").tryToSetContent(normal.ds("WGT").de("GRS").getContent());
        itm.ds("VIT").ds("WGT").de("NET").tryToSetContent(normal.ds("WGT").de("NET").getContent());
        itm.ds("VIT").ds("INV").ds("AMT").de("FCX").tryToSetContent(normal.ds("INV").de("VAL").getContent());
        totalAmountInvoiced += normal.ds("INV").de("VAL").getDouble(0.0);
        itm.ds("VIT").ds("INV").ds("CUR").de("COD").tryToSetContent(normal.ds("INV").ds("CUR").de("COD").getString("").trim()); // Invoice currency code 
        
        // Every field that ends up holding non-blank text is disabled, so copied values cannot be
        // edited while blank ones stay open. NAM of the second and third entries is checked the
        // same way, although this method does not set it.
        if (!"".equals(sup1.de("COD").getString("").trim())) {  
            sup1.de("COD").setEnabled(false); 
        }

        if (!"".equals(sup1.de("QTY").getString("").trim())) { 
            sup1.de("QTY").setEnabled(false); 
        }

        if (!"".equals(sup2.de("COD").getString("").trim())) {  
            sup2.de("COD").setEnabled(false); 
        }

        if (!"".equals(sup2.de("NAM").getString("").trim())) {  
            sup2.de("NAM").setEnabled(false); 
        }

        if (!"".equals(sup2.de("QTY").getString("").trim())) { 
            sup2.de("QTY").setEnabled(false); 
        }

        if (!"".equals(sup3.de("COD").getString("").trim())) {  
            sup3.de("COD").setEnabled(false); 
        }

        if (!"".equals(sup3.de("NAM").getString("").trim())) {  
            sup3.de("NAM").setEnabled(false); 
        }

        if (!"".equals(sup3.de("QTY").getString("").trim())) { 
            sup3.de("QTY").setEnabled(false); 
        }


        // The same rule covers the commodity codes, origin country, preference, CPC parts, quota,
        // masses, invoice amount and currency.
        if (!"".equals(itm.ds("TAR").ds("HSC").de("NB1").getString("").trim())) { 
            itm.ds("TAR").ds("HSC").de("NB1").setEnabled(false); 
        }

        if (!"".equals(itm.ds("TAR").ds("HSC").de("NB2").getString("").trim())) { 
            itm.ds("TAR").ds("HSC").de("NB2").setEnabled(false); 
        }

        if (!"".equals(itm.ds("GDS").ds("ORG").de("CTY").getString("").trim())) { 
            itm.ds("GDS").ds("ORG").de("CTY").setEnabled(false); 
        }

        if (!"".equals(itm.ds("TAR").de("PRF").getString("").trim())) {  
            itm.ds("TAR").de("PRF").setEnabled(false); 
        }

        if (!"".equals(itm.ds("TAR").ds("PRC").de("EXT").getString("").trim())) {  
            itm.ds("TAR").ds("PRC").de("EXT").setEnabled(false); 
        }

        if (!"".equals(itm.ds("TAR").ds("PRC").de("NAT").getString("").trim())) {  
            itm.ds("TAR").ds("PRC").de("NAT").setEnabled(false); 
        }

        if (!"".equals(itm.ds("TAR").de("QUO").getString("").trim())) { 
            itm.ds("TAR").de("QUO").setEnabled(false); 
        }

        if (!"".equals(itm.ds("VIT").ds("WGT").de("GRS").getString("").trim())) { 
            itm.ds("VIT").ds("WGT").de("GRS").setEnabled(false); 
        }

        if (!"".equals(itm.ds("VIT").ds("WGT").de("NET").getString("").trim())) {  
            itm.ds("VIT").ds("WGT").de("NET").setEnabled(false); 
        }

        if (!"".equals(itm.ds("VIT").ds("INV").ds("AMT").de("FCX").getString("").trim())) {
            itm.ds("VIT").ds("INV").ds("AMT").de("FCX").setEnabled(false); 
        }

        if (!"".equals(itm.ds("VIT").ds("INV").ds("CUR").de("COD").getString("").trim())) {  
            itm.ds("VIT").ds("INV").ds("CUR").de("COD").setEnabled(false); 
        }
         
        return totalAmountInvoiced;
    }

    /**
     * Copies header fields from autDoc into sad: office, DEC COD, FIN ACC taken from ACC REF, the
     * SAD and PRC types, currency, and TOD code and place, followed by the holder code and name.
     * Non-blank fields are then disabled; FIN ACC and TOD PLC are filled without being disabled.
     */
    private void fillSADFromAuthorization(D_asysad sad, DataSet autDoc) {
  
        sad.ds("IDE").ds("CUO").de("COD").tryToSetContent(autDoc.ds("CUO").de("COD").getString("").trim());
        sad.ds("DEC").de("COD").tryToSetContent(autDoc.ds("DEC").de("COD").getString("").trim());
        sad.ds("FIN").de("ACC").tryToSetContent(autDoc.ds("ACC").de("REF").getString("").trim());
        sad.ds("IDE").ds("TYP").de("SAD").tryToSetContent(autDoc.ds("TYP").de("SAD").getString("").trim());
        sad.ds("IDE").ds("TYP").de("PRC").tryToSetContent(autDoc.ds("TYP").de("PRC").getString("").trim());
        sad.ds("VGS").ds("INV").ds("CUR").de("COD").tryToSetContent(autDoc.ds("CUR").de("COD").getString("").trim());
        sad.ds("TPT").ds("TOD").de("COD").tryToSetContent(autDoc.ds("TOD").de("COD").getString("").trim()); 
        sad.ds("TPT").ds("TOD").de("PLC").tryToSetContent(autDoc.ds("TOD").de("PLC").getString("").trim()); 
        
        // Prints the flow value to standard output before that value selects the party that
        // receives the holder.
        System.out.println("SAD flow = " + sad.ds("PTY").de("FLW").getString("").trim());

        // Flow "E" puts the authorization holder into CMP EXP; any other value, blank included,
        // puts it into CMP CON.
        if (sad.ds("PTY").de("FLW").getString("").trim().equals("E")) {
            sad.ds("CMP").ds("EXP").de("COD").tryToSetContent(autDoc.ds("AUT").ds("HOL").de("COD").getString("").trim()); 
            sad.ds("CMP").ds("EXP").de("NAM").tryToSetContent(autDoc.ds("AUT").ds("HOL").de("NAM").getString("").trim());

            if (!"".equals(sad.ds("CMP").ds("EXP").de("COD").getString("").trim())) {                
                sad.ds("CMP").ds("EXP").de("COD").setEnabled(false);            
            }

            if (!"".equals(sad.ds("CMP").ds("EXP").de("NAM").getString("").trim())) {                
                sad.ds("CMP").ds("EXP").de("NAM").setEnabled(false);            
            }

        } else {
            sad.ds("CMP").ds("CON").de("COD").tryToSetContent(autDoc.ds("AUT").ds("HOL").de("COD").getString("").trim()); 
            sad.ds("CMP").ds("CON").de("NAM").tryToSetContent(autDoc.ds("AUT").ds("HOL").de("NAM").getString("").trim());

            if (!"".equals(sad.ds("CMP").ds("CON").de("COD").getString("").trim())) {                
                sad.ds("CMP").ds("CON").de("COD").setEnabled(false);            
            }

            if (!"".equals(sad.ds("CMP").ds("CON").de("NAM").getString("").trim())) {                
                sad.ds("CMP").ds("CON").de("NAM").setEnabled(false);            
            }
        }

        
        if (!"".equals(sad.ds("IDE").ds("CUO").de("COD").getString("").trim())) { 
            sad.ds("IDE").ds("CUO").de("COD").setEnabled(false); 
        }

        // IDE CUO NAM is not filled here; it is disabled only if it already holds text.
        if (!"".equals(sad.ds("IDE").ds("CUO").de("NAM").getString("").trim())) { 
            sad.ds("IDE").ds("CUO").de("NAM").setEnabled(false); 
        }

        if (!"".equals(sad.ds("DEC").de("COD").getString("").trim())) {
            sad.ds("DEC").de("COD").setEnabled(false);
        }

        if (!"".equals(sad.ds("IDE").ds("TYP").de("SAD").getString("").trim())) { 
            sad.ds("IDE").ds("TYP").de("SAD").setEnabled(false); 
        }

        if (!"".equals(sad.ds("IDE").ds("TYP").de("PRC").getString("").trim())) { 
            sad.ds("IDE").ds("TYP").de("PRC").setEnabled(false); 
        }

        if (!"".equals(sad.ds("VGS").ds("INV").ds("CUR").de("COD").getString("").trim())) {
            sad.ds("VGS").ds("INV").ds("CUR").de("COD").setEnabled(false); 
        }

        if (!"".equals(sad.ds("TPT").ds("TOD").de("COD").getString("").trim())) { 
            sad.ds("TPT").ds("TOD").de("COD").setEnabled(false); 
        }
        
    }

    /**
     * Builds a two-row form: row 0 holds the office label and combo box, row 1 the reference label
     * and text field. Labels sit in column 0 and inputs in column 1, all anchored west with
     * 10-pixel insets. GridBagLayout.setConstraints stores a copy of c, so changing c afterwards
     * leaves components already set unchanged.
     */
    private JPanel createJPanel(JTextField textField, KComboBox comboBox) {

        GridBagLayout gridbag = new GridBagLayout();
        JPanel addPanel = new JPanel(gridbag);
        java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();

        c.insets = new java.awt.Insets(10, 10, 10, 10);
        c.anchor = java.awt.GridBagConstraints.WEST;

        // Customs office ...

        c.gridx = 1;
        c.gridy = 0;
        gridbag.setConstraints(comboBox, c);
        c.gridx = 0;
        c.gridy = 0;

        JLabel label1 = new JLabel(lng("Customs office"),
                JLabel.LEFT);
        gridbag.setConstraints(label1, c);

        // Reference of authorization ...

        c.gridx = 0;
        c.gridy = 1;

        JLabel label2 = new JLabel(lng("Authorization reference"), JLabel.LEFT);
        gridbag.setConstraints(label2, c);

        c.gridx = 1;
        c.gridy = 1;
        gridbag.setConstraints(textField, c);


        // The order of add calls does not affect placement, because each component's stored
        // constraints decide its cell.
        addPanel.add(label1);

        addPanel.add(label2);

        addPanel.add(comboBox);

        addPanel.add(textField);

        return addPanel;

    }

    /**
     * Resolves every dialog and label text through IntlObj.createMessage, using the un.asybrk
     * group and the English text as the key.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
