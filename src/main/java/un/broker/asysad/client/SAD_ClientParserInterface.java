/*
 * Lets a user enter and review manual taxes, for one item or for the whole document, and writes
 * them into the document's data sets. askTax drives the flow. For a tax code other than 000 it
 * works on the item's TAX/LIN lines, and shows a dialog for any of base, rate or amount that was
 * passed as -1. For code 000 it copies the starred lines from a temporary set into the real tax
 * lines and lists them in a table with Add and Delete buttons. doTax and updTax do the writes and
 * report status through negative Double codes, and askTax marks each tax it touches with TYP "M".
 * The doc, itm and res1 sets are shared state fixed at construction, and whether itm and res1 are
 * null decides between item and global handling.
 */
package un.broker.asysad.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KLookupModel;
import so.kernel.client.skinParsers.FontRewriteSkinParser;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.client.facets.DecimalDocument;
import so.swing.IconResourcer;
import so.swing.KButton;
import so.swing.KComboBox;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.models.ComboBoxTableViewModelFactory;
import un.asytax.taxation.C_Tax;
import un.asytax.taxation.ClientParserInterface;
import un.asytax.taxation.TaxationParserInterface;
import un.broker.sharedUtils.ServerDate;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.client.BackgroundPanel;
import un.kernel.client.FormatDictionary;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.HistorizedModelDelegator;
import un.kernel.core.KDocument;
import un.kernel.core.VerifierDelegator;
import un.kernel.core.format.SharedFormatDictionary;
import un.kernel.util.AWUtil;

/**
 * Client-side tax parser whose writes all go into the DataSets given to the constructor; results
 * are returned as a Double where 0 means success and negative values signal a refusal.
 */
public class SAD_ClientParserInterface extends TaxationParserInterface implements C_Tax,ClientParserInterface {

  /** The document data set (ROOT or SUB)... NOTE: may be null */
  private final DataSet doc;

  /** The item data set, contained in the ROOT - the SUB is in the res ds */
  private final DataSet itm;

  /** The rule rank for the current processing */
  private final int ruleRnk;

  /** The first result set, holding the tax lines (LIN) */
  private final DataSet res1;

  /** The second result set */
  private final DataSet res2;

  /** The current date */
  private final ServerDate now_date;

  /**
   * The only constructor of this class.
   *
   * @param doc the document that contains all the taxes
   *            They are contained in the GTX tag for the GLOBAL taxes, or in the TAX tag for the single tax
   * @param itm the item that contains the taxes NOTE: may be null
   * @param ruleRnk the rule rank for the current processing
   */
  public SAD_ClientParserInterface(
      final DataSet doc,
      final DataSet itm,
      final int ruleRnk,
      final DataSet res1,
      final DataSet res2,
      ServerDate now_date) {

    // The same values go to the superclass and are also kept in this class's own fields, which the
    // methods below read directly; the superclass receives null for its first and seventh
    // arguments and the tag "Client".
    super(null, doc, itm, ruleRnk, res1, res2, null, "Client");
    this.doc = doc;
    this.itm = itm;
    this.ruleRnk = ruleRnk;
    this.res1 = res1;
    this.res2 = res2;
    this.now_date = now_date;

  }


  /**
   * Displays a message.
   *
   * @param message
   * @param title  the dialog title
   * @param messageType The notification type of the message; one of javax.swing.JOptionPane.ERROR_MESSAGE, javax.swing.JOptionPane.INFORMATION_MESSAGE, javax.swing.JOptionPane.QUESTION_MESSAGE, javax.swing.JOptionPane.WARNING_MESSAGE, or javax.swing.JOptionPane.PLAIN_MESSAGE
   */
  public void showMessageDialog(Object message, String title, int messageType) {
    // The shared desktop main window is used as the dialog parent.
    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message, title, messageType);
  }


  /** Displays a message - error format - and returns 0 */
  public Double displayErr(String message) {

    // The value returned is the constant 0, so callers cannot tell from it that a message was
    // shown.
    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
    return new Double(0);

  }

  /**
   * Asks the user for a manual item tax, or shows the manual global taxes
   * when the tax code is 000.
   */
  public Double askTax(
      String taxCode, String mop,
      Double baseValue, Double rateValue, Double amountValue) {

    // Both branches below depend on a KDocument: the verifier lookup in the item dialog and the
    // historized tax code list in the global view. Any other document gets -1 before anything is
    // read or written.
    if (!(doc instanceof KDocument))
      return new Double(-1);

    // Holds the matching item tax line once it is found. Every later search in the item branch
    // reuses it, and it is dereferenced only when exists is true.
    KNumberedSubDocument itm_tax = null;

    boolean exists = false;

    DecimalFormat dcm; // All purpose decimal format

    Iterator   it;

    /* *** Variables needed for the item tax retrieval *** */

    // The item tax subdocument
    KNumberedSubDataSet itm_tax_sds;


    // The global tax document
    KNumberedSubDocument glo_tax;

    /* *** Variables needed for the item tax retrieval *** */


    // Are we manipulating an item tax?

    if ( !taxCode.trim().equals("000")) { // SUB TAX
     // Without an item there is no TAX/LIN set to edit, and without res1 there are no computed
     // lines to prefill from, so the item branch returns 0 and does nothing.
     if ((itm == null)||(res1 == null))
     {
	return new Double(0);
     }


    // res1's LIN lines hold the computed taxes and are used only to prefill the dialog fields; the
    // manual tax itself is written into itm's TAX/LIN.
    KNumberedSubDataSet tmp_itm_tax_sds = (KNumberedSubDataSet) res1.ds("LIN");
    itm_tax_sds = (KNumberedSubDataSet) itm.ds("TAX").ds("LIN");
    KNumberedSubDataSet ask_itm_tax_sds = (KNumberedSubDataSet) itm.ds("TMP").ds("ASK");

    // Linear search by trimmed code that stops at the first match, so when codes are duplicated
    // only the first such line is updated and marked.
    for (int j = 1; j <= itm_tax_sds.countDocuments(); j++) {
          itm_tax = itm_tax_sds.at(j);

         if ( itm_tax.de("COD").getString("").trim().equals(taxCode.trim())) {
             exists = true;
             break;
         }
    }

    // A value of -1 for base, rate or amount means it must be asked for, and when all three are
    // supplied no dialog appears. Example: askTax("B00", mop, 100.0, 5.0, 5.0) with B00 already
    // present updates that line in place and returns 0.
    if (exists && (baseValue.doubleValue()!=-1) && (rateValue.doubleValue()!=-1) && (amountValue.doubleValue()!=-1))
    {
       updTax(taxCode,mop,baseValue, rateValue, amountValue);
       // TYP "M" flags the line as manually entered; updTax does not set it, so it is set here
       // after the write.
       itm_tax.de("TYP").setString("M"); //Setting manual tax

       return new Double(0);

    }else if (!exists && (baseValue.doubleValue()!=-1) && (rateValue.doubleValue()!=-1) && (amountValue.doubleValue()!=-1))
    {
       // doTax fills the first line whose code is blank but does not say which one, so the set is
       // searched again to find that line before marking it.
       doTax(taxCode,mop,baseValue, rateValue, amountValue);

        for (int j = 1; j <= itm_tax_sds.countDocuments(); j++) {
          itm_tax = itm_tax_sds.at(j);

         if ( itm_tax.de("COD").getString("").trim().equals(taxCode.trim())) {
             exists = true;
             break;
         }
        }

       // exists stays false when doTax refused the tax (for example a negative value or no blank
       // line left), so nothing is marked, yet 0 is still returned.
       if (exists)
             itm_tax.de("TYP").setString("M");

       return new Double(0);

    }


     // DIALOG CREATION

    GridBagLayout     gridbag     = new GridBagLayout();
    // The dialog is a two-column grid with labels in column 0 and values in column 1. Row 0 holds
    // the code and description, and rows 2 to 4 hold whichever of base, rate and amount were
    // passed as -1.
    BackgroundPanel addPanel = new BackgroundPanel(gridbag);
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(3,3,3,3);
    c.anchor = GridBagConstraints.WEST;

    c.gridx = 0;
    c.gridy = 0;
    final JLabel label1 = new JLabel(lng("Tax"),SwingConstants.LEFT);
    gridbag.setConstraints(label1, c);

    String taxDsc= "";
    ArefHTCompatible verifier = null;
    Date wde;

    c.gridx = 1;
    c.gridy = 0;
    // doc is always a KDocument at this point because of the check at the start of the method, so
    // verifier is set before it is used below.
    if (doc instanceof KDocument) verifier = VerifierDelegator.getVerifier((KDocument)doc);

    // The lookup date is PTY/WDE when a PTY set exists and IDE/DAT otherwise; the description is
    // then read from UN_TAX_TAB as valid on that date.
    if (doc.ds("PTY")== null)
     wde = (Date)doc.ds("IDE").de("DAT").getContent();
     else
     wde = (Date)doc.ds("PTY").de("WDE").getContent();

    // Only the first TAX_DSC found for the trimmed code is shown. When none is found, the label
    // shows the code followed by blanks.
    it = verifier.find("UN_TAX_TAB",wde,"TAX_DSC","TAX_COD",taxCode.trim());
    if (it.hasNext()) {
           taxDsc =  (String)it.next();

    }
   // The iterator is handed back to the verifier once it has been read.
   if (it != null) verifier.closeIterator(it);
   final JLabel label2 = new JLabel(taxCode+"   "+taxDsc,SwingConstants.LEFT);
   label2.setHorizontalTextPosition(SwingConstants.LEFT);
   gridbag.setConstraints(label2, c);
   addPanel.add(label1);
   addPanel.add(label2);

    JTextField tf_base = null;

    JTextField tf_rate = null;

    JTextField tf_amt  = null;

    // A field is built only for a value passed as -1, and the matching tf_ variable stays null
    // otherwise. That null later tells which values to read back from the dialog.
    if (baseValue.doubleValue()==-1)
     {

    c.gridx = 0;
    c.gridy = 2;
    final JLabel label3 = new JLabel(lng("Base amount"),SwingConstants.LEFT);

    gridbag.setConstraints(label3, c);
    addPanel.add(label3);

    c.gridx = 1;
    c.gridy = 2;
    tf_base = new JTextField(20);
    // All three fields in this dialog use a DecimalDocument built on the NMU numeric format, the
    // rate field included.
    dcm = FormatDictionary.getInstance().getNumericFormat ("NMU");
    tf_base.setDocument( new DecimalDocument(dcm) );


   // Prefills the field with BSE from the first res1 line that has the same code. If none matches
   // the field starts empty, and an empty field at OK makes the method return without writing.
   for (int j = 1; j <= tmp_itm_tax_sds.countDocuments(); j++) {
                KNumberedSubDocument tmp_itm_tax = tmp_itm_tax_sds.at(j);
                if (tmp_itm_tax.de("COD").getString("").trim().equals(taxCode.trim()))
 		{
      		    // Get base amount
                    tf_base.setText(tmp_itm_tax.de("BSE").getString("0").trim());
		    break;
 		}
   }

    gridbag.setConstraints(tf_base, c);

    addPanel.add( tf_base);

     }

     if ( rateValue.doubleValue() == -1 )
     {

    c.gridx = 0;
    c.gridy = 3;

    final JLabel label4 = new JLabel(lng("Rate"),SwingConstants.LEFT);

    gridbag.setConstraints(label4, c);
    addPanel.add(label4);

    c.gridx = 1;
    c.gridy = 3;
    tf_rate = new JTextField(20);
    dcm = FormatDictionary.getInstance().getNumericFormat ("NMU");
    tf_rate.setDocument( new DecimalDocument(dcm) );


    // Same prefill as for the base, but taken from RAT.
    for (int j = 1; j <= tmp_itm_tax_sds.countDocuments(); j++) {
                KNumberedSubDocument tmp_itm_tax = tmp_itm_tax_sds.at(j);
                if (tmp_itm_tax.de("COD").getString("").trim().equals(taxCode.trim()))
 		{
                    tf_rate.setText(tmp_itm_tax.de("RAT").getString("0").trim());
		    break;
 		}
     }

    gridbag.setConstraints(tf_rate, c);
    addPanel.add(tf_rate);
     }

     if (amountValue.doubleValue() == -1 )
     {

    c.gridx = 0;
    c.gridy = 4;

    final JLabel label5 = new JLabel(lng("Amount"),SwingConstants.LEFT);
    gridbag.setConstraints(label5, c);
    addPanel.add(label5);

    c.gridx = 1;
    c.gridy = 4;
    tf_amt = new JTextField(20);
    dcm = FormatDictionary.getInstance().getNumericFormat ("NMU");
    tf_amt.setDocument( new DecimalDocument(dcm) );


    // Same prefill again, taken from AMT.
    for (int j = 1; j <= tmp_itm_tax_sds.countDocuments(); j++) {
                KNumberedSubDocument tmp_itm_tax = tmp_itm_tax_sds.at(j);
                if ( tmp_itm_tax.de("COD").getString("").trim().equals(taxCode.trim()))
 		  {
                    tf_amt.setText(tmp_itm_tax.de("AMT").getString("0").trim());
		    break;
 		  }
              }

    gridbag.setConstraints(tf_amt, c);
    addPanel.add(tf_amt);
     }
    // Only OK is acted on. Any other choice skips every write and falls through to the final
    // return of 0.
    int result1 = KOptionPane.showConfirmDialog (DesktopMain.sharedInstance(), addPanel,lng("Manual item tax"),JOptionPane.QUESTION_MESSAGE);
    if (result1==JOptionPane.OK_OPTION)
    {

      // Each shown field must be non-blank, and the first blank one returns 0 with nothing
      // written. Commas are stripped before parsing, so "1,250.50" becomes 1250.5; text that still
      // does not parse as a double throws NumberFormatException.
      if (tf_base != null)
       if ("".equals(tf_base.getText().trim())) return new Double(0);
       else baseValue = new Double(removeComma(tf_base.getText().trim()));


     if (tf_rate != null)
       if ("".equals(tf_rate.getText().trim())) return new Double(0);
       else rateValue = new Double(removeComma(tf_rate.getText().trim()));

     if (tf_amt != null)
       if ("".equals(tf_amt.getText().trim())) return new Double(0);
       else amountValue = new Double(removeComma(tf_amt.getText().trim()));

       // From here the write mirrors the path without a dialog: update and mark an existing line,
       // or add a new one and search again to mark it.
       if (exists) {

         updTax(taxCode,mop,baseValue, rateValue, amountValue);
         itm_tax.de("TYP").setString("M");

       } else {

         doTax(taxCode,mop,baseValue, rateValue, amountValue);
         for (int j = 1; j <= itm_tax_sds.countDocuments(); j++) {
                  itm_tax = itm_tax_sds.at(j);

                 if ( itm_tax.de("COD").getString("").trim().equals(taxCode.trim())) {
                     exists = true;
                     break;
                 }
        }

       if (exists)
       itm_tax.de("TYP").setString("M");

       }

    }

  }
  else  // GLOBAL TAX

   {
    // Code 000 selects the global view. Without a document or a GTX set there is nothing to show,
    // and -1 is returned.
    if ( doc == null ) return new Double(-1);

    if (doc.ds("GTX")==null)
      return new Double(-1);

    // The global tax subdocument
    KNumberedSubDocument tmp_glo_tax = null;

    // The tax document
    KNumberedSubDocument tax;


    /* *** Variables needed for the global tax retrieval *** */

    // The global tax subdocuments
    KNumberedSubDataSet glo_tax_sds;
    KNumberedSubDataSet  tmp_glo_tax_sds;

    /* *** Variables needed for the global tax retrieval *** */


    glo_tax_sds = (KNumberedSubDataSet)doc.ds("GTX").ds("GLT");
    // TMP/GTX/GLT holds the pending global taxes that seed the table when no item is involved.
    tmp_glo_tax_sds = (KNumberedSubDataSet)doc.ds("TMP").ds("GTX").ds("GLT");

    // The first pass only counts qualifying lines so the data array can be sized exactly. A line
    // qualifies when its code is non-blank and its MOP is "*"; for example, lines (A01,*), ( ,*)
    // and (B02,X) give counter 1.
    int counter = 0;
    for (int j = 1; j <= tmp_glo_tax_sds.countDocuments(); j++) {
                tmp_glo_tax   = tmp_glo_tax_sds.at(j);

                if (("".equals(tmp_glo_tax.de("COD").getString("").trim())) ||
                    !("*".equals(tmp_glo_tax.de("MOP").getString("").trim())))
	          continue;
                else
	          counter++;
    }

    // Amounts are displayed with the shared NMU format and rates with the TxnRat format.
    dcm = SharedFormatDictionary.getInstance().getNumericFormat ("NMU");
    DecimalFormat dcmRate = FormatDictionary.getInstance().getNumericFormat ("TxnRat");

    Object[][] data = null;
    // With no item or no res1, the rows come from TMP/GTX/GLT. Otherwise they come from res1's LIN
    // lines and are written to the item.
    if ((itm==null)||(res1 == null))
    {
    data = new Object [counter][4];
    counter = 0;
    for (int j = 1; j <= tmp_glo_tax_sds.countDocuments(); j++) {
                tax = tmp_glo_tax_sds.at(j);

                if (("".equals(tax.de("COD").getString("").trim())) ||
                    !("*".equals(tax.de("MOP").getString("").trim())))
	          continue;
		else
		{
			  // Each qualifying pending line is copied into the real tax lines through doTax with
			  // MOP "*". Its status is not checked, so a code that is already present (-2) still
			  // gets a table row and is still marked manual below.
			  doTax(tax.de("COD").getString("").trim(),"*",new Double(tax.de("BSE").getDouble(0)), new Double( tax.de("RAT").getDouble(0)),new Double(tax.de("AMT").getDouble(0)));
                          BigDecimal ammontare_base;
                          BigDecimal tot_ammontare;
                          BigDecimal rate;
                          // When the NMU grouping separator is a comma, the stored texts lose
                          // their commas before BigDecimal parsing, so "1,200.50" becomes 1200.50;
                          // otherwise the text is parsed as it stands.
                          if (dcm.getDecimalFormatSymbols().getGroupingSeparator () ==  ',') {
                              ammontare_base = new BigDecimal(removeComma(tax.de("BSE").getString("").trim()));
                              tot_ammontare = new BigDecimal(removeComma(tax.de("AMT").getString("").trim()));
                              rate =  new BigDecimal(removeComma(tax.de("RAT").getString("").trim()));
                          }
                          else {
                                ammontare_base = new BigDecimal(tax.de("BSE").getString("").trim());
                                tot_ammontare = new BigDecimal(tax.de("AMT").getString("").trim());
                                rate =  new BigDecimal(tax.de("RAT").getString("").trim());
                                }
		   	  // Each row holds code, base, rate and amount, in the order of columnNames below.
		   	  data[counter][0] = tax.de("COD").getString("").trim();
      		  	  data[counter][1] = dcm.format(ammontare_base);
		   	  data[counter][2] = dcmRate.format(rate);
		   	  data[counter][3] = dcm.format(tot_ammontare);

                   counter++;


    // The GLT line with the same code is looked up and flagged TYP "M". If doTax refused the line
    // and no match exists, nothing is flagged.
    glo_tax_sds = (KNumberedSubDataSet)doc.ds("GTX").ds("GLT");
    exists = false;
    glo_tax = null;
    for (int k = 1; k <= glo_tax_sds.countDocuments(); k++) {
                 glo_tax = glo_tax_sds.at(k);
                 if ( glo_tax.de("COD").getString("").trim().equals(tax.de("COD").getString("").trim()))
                      {
                         exists = true;
                         break;
                       }
               } 
	           	   
          if (exists)
             glo_tax.de("TYP").setString("M");



		}
    }
    }else{

    // Same two-pass scheme as above, counting the starred lines with a code in res1's LIN.
    int counter_itm = 0;
    KNumberedSubDataSet tmp_ask_tax = (KNumberedSubDataSet) res1.ds("LIN");

    for (int j = 1; j <= tmp_ask_tax.countDocuments(); j++) {
                tax = tmp_ask_tax.at(j);

                if (("".equals(tax.de("COD").getString("").trim())) ||
                    !("*".equals(tax.de("MOP").getString("").trim())))
	          continue;
                else
	          counter_itm++;
     }


    data = new Object [counter_itm][4];
    counter_itm = 0;    

    for (int j = 1; j <= tmp_ask_tax.countDocuments(); j++) {
                tax = tmp_ask_tax.at(j);

                if (("".equals(tax.de("COD").getString("").trim())) ||
                    !("*".equals(tax.de("MOP").getString("").trim())))
	          continue;
		else
		{
                          // Because itm is non-null here, doTax writes into itm's TAX/LIN. The
                          // table row is added whatever status it returns.
                          doTax(tax.de("COD").getString("").trim(),"*",new Double(tax.de("BSE").getDouble(0)), new Double( tax.de("RAT").getDouble(0)),new Double(tax.de("AMT").getDouble(0)));
                          BigDecimal ammontare_base;
                          BigDecimal tot_ammontare;
                          BigDecimal rate;
                          if (dcm.getDecimalFormatSymbols().getGroupingSeparator () ==  ',') {
                              ammontare_base = new BigDecimal(removeComma(tax.de("BSE").getString("").trim()));
                              tot_ammontare = new BigDecimal(removeComma(tax.de("AMT").getString("").trim()));
                              rate =  new BigDecimal(removeComma(tax.de("RAT").getString("").trim()));
                          }
                          else {
                                ammontare_base = new BigDecimal(tax.de("BSE").getString("").trim());
                                tot_ammontare = new BigDecimal(tax.de("AMT").getString("").trim());
                                rate =  new BigDecimal(tax.de("RAT").getString("").trim());
                                }
		   	  data[counter_itm][0] = tax.de("COD").getString("").trim();
      		  	  data[counter_itm][1] = dcm.format(ammontare_base);
		   	  data[counter_itm][2] = dcmRate.format(rate);
		   	  data[counter_itm][3] = dcm.format(tot_ammontare);

                   counter_itm++;


    // The item line carrying this code, if any, is flagged manual.
    itm_tax_sds = (KNumberedSubDataSet) itm.ds("TAX").ds("LIN");
    exists = false;
    itm_tax = null;
    for (int k = 1; k <= itm_tax_sds.countDocuments(); k++) {
                 itm_tax = itm_tax_sds.at(k);
                 if ( itm_tax.de("COD").getString("").trim().equals(tax.de("COD").getString("").trim()))
                      {
                         exists = true;
                         break;
                       }
            }


          if (exists)
             itm_tax.de("TYP").setString("M");


		}
     }
    }





    /* Create the view of the manual taxes */

    String[] columnNames = {lng("Tax code"), lng("Base amount"),lng("Rate"), lng("Amount")};

    // TableModel forbids cell editing, so the table changes only through the Add and Delete
    // buttons, which also change the document.
    final TableModel tableModel = new TableModel(data,columnNames);

    DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();

    rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

    DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
    centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);

    // Rows have a fixed height of 15 in a 350 by 100 viewport, so between six and seven rows are
    // visible at once. Single selection lets Delete act on exactly one row.
    final JTable table = new KTable(FontRewriteSkinParser.getKernelFont("KVisualPage.normal"), 15,true);
    table.setRowHeight(15);
    table.setFocusable(false);
    table.setBounds(0, 0, 350, 100);
    table.setModel(tableModel);
    table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    table.setPreferredScrollableViewportSize(new Dimension(350, 100));

    // The code column is centred and the three numeric columns are right aligned.
    table.getColumnModel().getColumn(0).setCellRenderer(centerRenderer);
    table.getColumnModel().getColumn(1).setCellRenderer(rightRenderer);
    table.getColumnModel().getColumn(2).setCellRenderer(rightRenderer);
    table.getColumnModel().getColumn(3).setCellRenderer(rightRenderer);

    JPanel viewPanel = new JPanel (new BorderLayout());


    JScrollPane scrollPane = new JScrollPane(table);
    viewPanel.add(scrollPane,BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel (new FlowLayout(FlowLayout.LEFT));
    viewPanel.add(buttonPanel,BorderLayout.PAGE_START);

    JButton Btn_Add, Btn_Del;
    // The Add action asks for a code, a base and a rate, and derives the amount as base times rate
    // over 100. It stores the tax through doTax and, on success, appends the row to the table and
    // flags the stored line TYP "M".
    buttonPanel.add(Btn_Add = new KButton( "Add" , lng("Add")) {

      // lng is redeclared inside the button so that calls made in its handler resolve against the
      // un.asybrk message set.
      public String lng (String property) { return IntlObj.createMessage ("un.asybrk", property); }

      public void actionPerformed () {
	 final JLabel label1;
	 final JLabel label2;
	 final JLabel label3;
	 KComboBox tf_taxCod= new KComboBox();
        tf_taxCod.setBackground(Color.white);

       // Tax codes come from the TAX_CODNAM lookup, and historized is built over UN_TAX_TAB for
       // this document. askTax returned early for any document that is not a KDocument, so
       // historized is never null here; setComboBoxModel therefore takes its lookup branch, and
       // the null field is never read.
       KLookupModel lkm = (KLookupModel)FormatDictionary.getInstance().getLookupFormat("TAX_CODNAM");
       HistorizedModelDelegator historized = null;
       if ( (SAD_ClientParserInterface.this.doc) instanceof KDocument) {
         historized =  new HistorizedModelDelegator( ((so.kernel.core.KDocument) SAD_ClientParserInterface.this.doc), "UN_TAX_TAB", 0 );
       }
       int maxLen = lkm.getFieldLength();
       setComboBoxModel(tf_taxCod, null ,historized, lkm,maxLen);
    	final JTextField tf_base = new JTextField(20);
        DecimalFormat nbf = FormatDictionary.getInstance().getNumericFormat ("NMU");
        tf_base.setDocument( new DecimalDocument(nbf) );


    	final JTextField tf_rate = new JTextField(20);
        // The rate field uses the TxnRat format, unlike the base field, which uses NMU.
        DecimalFormat nbr = FormatDictionary.getInstance().getNumericFormat ("TxnRat");
        tf_rate.setDocument( new DecimalDocument(nbr) );




    // The Add dialog grid has the tax code, base and rate in rows 0 to 2. There is no amount field
    // because the amount is derived.
    GridBagLayout     gridbag     = new GridBagLayout();
    BackgroundPanel addPanel = new BackgroundPanel( gridbag );
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(3,3,3,3);
    c.anchor = GridBagConstraints.WEST;

    c.gridx = 0;
    c.gridy = 0;
    label1 = new JLabel(lng("Tax code"),SwingConstants.LEFT);

    gridbag.setConstraints(label1, c);


    c.gridx = 1;
    c.gridy = 0;
    gridbag.setConstraints(tf_taxCod, c);

    c.gridx = 0;
    c.gridy = 1;
    label2 = new JLabel(lng("Base amount"),SwingConstants.LEFT);

    gridbag.setConstraints(label2, c);

    c.gridx = 1;
    c.gridy = 1;
    gridbag.setConstraints(tf_base, c);

    c.gridx = 0;
    c.gridy = 2;
    label3 = new JLabel(lng("Rate"),SwingConstants.LEFT);

    gridbag.setConstraints(label3, c);

    c.gridx = 1;
    c.gridy = 2;
    gridbag.setConstraints(tf_rate, c);

    addPanel.add(tf_taxCod);
    addPanel.add(tf_base);
    addPanel.add(tf_rate);

    addPanel.add(label1);
    addPanel.add(label2);
    addPanel.add(label3);


    int result = KOptionPane.showConfirmDialog (DesktopMain.sharedInstance(), addPanel, lng("Add tax"), JOptionPane.QUESTION_MESSAGE);


	// Any choice but OK closes the dialog with no change.
	if (result==JOptionPane.OK_OPTION) {


    /* Validate the entered values */

    if (result==0) {
      // A missing code, a blank base or rate, or a value typed with a leading minus each shows
      // "Invalid entry!" and adds nothing.
      if ( tf_taxCod.getSelectedItem () == null  ||
           tf_base.getText().trim().equals("") || tf_rate.getText().trim().equals("")) {
        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),lng("Invalid entry!"));
        return;
      }
      if (tf_base.getText().startsWith("-") || tf_rate.getText().startsWith("-") ) {
          KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),lng("Invalid entry!"));
          return;
      }
    }

    /* Add the tax */

     BigDecimal ammontare_base;
     BigDecimal tot_ammontare;
     BigDecimal rate;

     boolean exists;
     KNumberedSubDocument itm_tax;
     KNumberedSubDataSet glo_tax_sds;
     KNumberedSubDocument glo_tax;

     String value= null;
     // The NMU grouping separator decides how typed text becomes a number. With ',' the grouping
     // commas are stripped; otherwise dots are dropped and the comma becomes the decimal point.
     DecimalFormat dcmFmt =  FormatDictionary.getInstance().getNumericFormat ("NMU");
     Double result1 = null;

     if (dcmFmt.getDecimalFormatSymbols().getGroupingSeparator () ==  ',') {
           ammontare_base = new BigDecimal(removeComma(tf_base.getText().trim()));
           rate = new BigDecimal(removeComma(tf_rate.getText().trim()));
           BigDecimal result2 = ammontare_base.multiply(rate);
           // Dividing by 100 at the product's scale plus 2 is always exact, so ROUND_UNNECESSARY
           // never throws. Example: base 1000.00 times rate 5.5 gives 5500.000 at scale 3; divided
           // at scale 5 this is 55.00000, which NMU formatting turns into the value text.
           tot_ammontare =  result2.divide(new BigDecimal("100"),result2.scale()+2,BigDecimal.ROUND_UNNECESSARY);
           value=dcmFmt.format(tot_ammontare);
           // The formatted amount is parsed back after its commas are stripped, so what doTax
           // stores matches the text shown in the table rather than the unrounded product.
           result1 = doTax((String)tf_taxCod.getSelectedItem(),"*",new Double(removeComma(tf_base.getText().trim())), new Double(removeComma(tf_rate.getText().trim())),new Double(removeComma(value)));

           // Only a 0 status adds the row and flags the stored line. A status of -2 means the code
           // is already present and is reported to the user; other negative statuses pass
           // silently.
           if ( result1.doubleValue() == 0)
                // Feedback on view model
           {

                    Object []rowToAdd =  {(String)tf_taxCod.getSelectedItem(), dcmFmt.format(ammontare_base),nbr.format(rate),value};
                      tableModel.addRow(rowToAdd);
                      // With an item, doTax wrote into itm's TAX/LIN, so the flag is set there;
                      // otherwise it wrote into GTX/GLT.
                      if ((itm!=null) && (res1 != null)) {
                        KNumberedSubDataSet itm_tax_sds = (KNumberedSubDataSet) itm.ds("TAX").ds("LIN");
                        exists = false;
                        itm_tax = null;
                        for (int k = 1; k <= itm_tax_sds.countDocuments(); k++) {
                            itm_tax = itm_tax_sds.at(k);
                            if ( itm_tax.de("COD").getString("").trim().equals(((String)tf_taxCod.getSelectedItem()).trim())){
                                exists = true;
                                break;
                            }
                        } 
	           	   
                      if (exists)
                              itm_tax.de("TYP").setString("M");
                    }else{

    glo_tax_sds = (KNumberedSubDataSet)doc.ds("GTX").ds("GLT");
    exists = false;
    glo_tax = null;
    for (int k = 1; k <= glo_tax_sds.countDocuments(); k++) {
                 glo_tax = glo_tax_sds.at(k);
                 if ( glo_tax.de("COD").getString("").trim().equals(((String)tf_taxCod.getSelectedItem()).trim()))
                      {
                         exists = true;
                         break;
                       }
               } 
	           	   
          if (exists)
             glo_tax.de("TYP").setString("M");


                    }
           }
          else
              if ( result1.doubleValue() == -2)
                 KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),lng("Tax already exists!"));





   }else {
           // When the grouping separator is not a comma, the dot is treated as grouping and the
           // comma as the decimal point. For example, "1.234,56" becomes "1234,56" and then
           // "1234.56".
           ammontare_base = new BigDecimal(tf_base.getText().trim().replace(".","").replace(",","."));
           rate = new BigDecimal(tf_rate.getText().trim().replace(".","").replace(",","."));
           BigDecimal result2 = ammontare_base.multiply(rate);
           tot_ammontare =  result2.divide(new BigDecimal("100"),result2.scale()+2,BigDecimal.ROUND_UNNECESSARY);
           value=dcmFmt.format(tot_ammontare);
           // The formatted amount goes through the same conversion, so the stored amount equals
           // the displayed one.
           result1 = doTax((String)tf_taxCod.getSelectedItem(),"*",new Double(tf_base.getText().trim().replace(".","").replace(",",".")), new Double(tf_rate.getText().trim().replace(".","").replace(",",".")),new Double(value.replace(".","").replace(",",".")));

           if ( result1.doubleValue() == 0)
                // Feedback on view model
           {

                    Object []rowToAdd =  {(String)tf_taxCod.getSelectedItem(), dcmFmt.format(ammontare_base),nbr.format(rate),value};
                      tableModel.addRow(rowToAdd);
                      if ((itm!=null) && (res1 != null)) {
                        KNumberedSubDataSet itm_tax_sds = (KNumberedSubDataSet) itm.ds("TAX").ds("LIN");
                        exists = false;
                        itm_tax = null;
                        for (int k = 1; k <= itm_tax_sds.countDocuments(); k++) {
                            itm_tax = itm_tax_sds.at(k);
                            if ( itm_tax.de("COD").getString("").trim().equals(((String)tf_taxCod.getSelectedItem()).trim())){
                                exists = true;
                                break;
                            }
                        }
                      if (exists)
                              itm_tax.de("TYP").setString("M");
                   }
                   else{


    glo_tax_sds = (KNumberedSubDataSet)doc.ds("GTX").ds("GLT");
    exists = false;
    glo_tax = null;
    for (int k = 1; k <= glo_tax_sds.countDocuments(); k++) {
                 glo_tax = glo_tax_sds.at(k);
                 if ( glo_tax.de("COD").getString("").trim().equals(((String)tf_taxCod.getSelectedItem()).trim()))
                      {
                         exists = true;
                         break;
                       }
               } 
	           	   
          if (exists)
             glo_tax.de("TYP").setString("M");

                 }
            } else
                  if ( result1.doubleValue() == -2)
                   KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),lng("Tax already exists!"));



           }


        }


 }



    }, BorderLayout.CENTER);

	// All three icon states of the Add button use the same image.
	Btn_Add.setIcon (IconResourcer.getIcon ("img/Btn_New_Normal.gif"));
	Btn_Add.setRolloverIcon (IconResourcer.getIcon ("img/Btn_New_Normal.gif"));
	Btn_Add.setPressedIcon (IconResourcer.getIcon ("img/Btn_New_Normal.gif"));




    buttonPanel.add(Btn_Del = new KButton( "Delete" , lng("Delete")) {

    public void actionPerformed() {
        /*-- Get the selected row --*/

        int selectedRow = table.getSelectedRow();


        // getSelectedRow returns -1 when no row is selected, and that case only shows a message.
        if (selectedRow != -1) // A row was selected (otherwise it's -1)
          {

            tableModel.getValueAt(selectedRow, 0).toString();

            // The selected row's code is deleted from the document first. The row leaves the table
            // only when delTax returns 0, so a refused delete leaves both the table and the
            // document unchanged.
            Double result = delTax(tableModel.getValueAt(selectedRow, 0).toString());


            /*-- Remove a row from the table --*/

            if ( result.doubleValue() == 0)
               tableModel.removeRow(selectedRow);

         }
        else
        {
           KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),lng("No record selected for deletion!"));

        }

    }



  }, BorderLayout.CENTER);
	Btn_Del.setIcon (IconResourcer.getIcon ("img/Btn_No_Normal.gif"));
	Btn_Del.setRolloverIcon (IconResourcer.getIcon ("img/Btn_No_Normal.gif"));
	Btn_Del.setPressedIcon (IconResourcer.getIcon ("img/Btn_No_Normal.gif"));

  // With an item, the title carries the item's rank from keys/RNK. This dialog only closes the
  // view; every edit has already taken effect through the buttons while it was open.
  if ((itm != null) && (res1 != null)) KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), viewPanel, lng("Manual taxes for item")+" "+itm.ds("keys").de("RNK").getString(), JOptionPane.QUESTION_MESSAGE ,null);
  else KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), viewPanel, lng("Manual global taxes"), JOptionPane.QUESTION_MESSAGE ,null);



 } // end GLOBAL TAX


  // Every path that completes, including a cancelled dialog, reports 0.
  return new Double(0);

  }

  /**
   * Adds a tax to the item, or to the global taxes when there is no item
   */
  public Double doTax(
      final String taxCode,
      final String mop,
      final Double baseValue,
      final Double rateValue,
      final Double amountValue) {


	boolean exists = false;     // Does the tax code exist?

    // Negative inputs are refused before anything is read, each with its own code: -8 for base, -7
    // for rate and -9 for amount. Zero is accepted.
    if ( baseValue.doubleValue() < 0 ) return new Double(-8);

    if ( rateValue.doubleValue() < 0 ) return new Double(-7);

    if ( amountValue.doubleValue() < 0 ) return new Double(-9);


    SharedFormatDictionary.getInstance().getNumericFormat ("NMU");

     // No item means the tax is global and goes into GTX/GLT; that branch returns -1 when GTX is
     // absent.
     if (itm == null)
     {
         if (doc.ds("GTX")==null)
           return new Double(-1);

         // Get global tax subdocuments
         KNumberedSubDataSet glo_tax_sds = (KNumberedSubDataSet) doc.ds("GTX").ds("GLT");

         // Does the tax code already exist?
         exists = false;
         KNumberedSubDocument glo_tax = null;
         // A code that is already present, compared after trimming, gives -2 and leaves the set
         // unchanged.
         for (int i = 1; i <= glo_tax_sds.countDocuments(); i++) {
                 glo_tax = glo_tax_sds.at(i);
                 if ( glo_tax.de("COD").getString("").trim().equals(taxCode.trim()))
                      {
                         exists = true;
                         break;
                       }
               }
               if (exists)
                   return new Double(-2);

         // The first line with a blank code is reused. Base and amount are turned into BigDecimal
         // and passed through GlobalConfigUtilities.getBigDecimal with NMU, while the rate is
         // stored as the Double given.
         for (int i = 1; i <= glo_tax_sds.countDocuments(); i++) {
             glo_tax = glo_tax_sds.at(i);
             if ( glo_tax.de("COD").getString("").trim().equals(""))
             {
                 glo_tax.de("COD").tryToSetContent(taxCode);
                 glo_tax.de("BSE").tryToSetContent(GlobalConfigUtilities.getBigDecimal(new BigDecimal(baseValue.doubleValue()),"NMU"));
                 glo_tax.de("RAT").tryToSetContent(rateValue);
                 glo_tax.de("AMT").tryToSetContent(GlobalConfigUtilities.getBigDecimal(new BigDecimal(amountValue.doubleValue()),"NMU"));
                 glo_tax.de("MOP").tryToSetContent(mop);

                 return new Double(0);
             }


      }
            // When no blank line exists, the set is asked for the position one past its last line,
            // and that line is filled in the same way.
            KNumberedSubDocument tmp_doc = glo_tax_sds.at(glo_tax_sds.countDocuments()+1);
            tmp_doc.de("COD").tryToSetContent(taxCode);
            tmp_doc.de("BSE").tryToSetContent(GlobalConfigUtilities.getBigDecimal(new BigDecimal(baseValue.doubleValue()),"NMU"));
            tmp_doc.de("RAT").tryToSetContent(rateValue);
            tmp_doc.de("AMT").tryToSetContent(GlobalConfigUtilities.getBigDecimal(new BigDecimal(amountValue.doubleValue()),"NMU"));
            tmp_doc.de("MOP").tryToSetContent(mop);
            return new Double(0);

     }
            // Get item tax subdocuments
            KNumberedSubDataSet itm_tax_sds = (KNumberedSubDataSet) itm.ds("TAX").ds("LIN");

            // Does the tax code already exist?
            exists = false;
            KNumberedSubDocument itm_tax = null;
            // In the item branch, the same duplicate check runs on itm's TAX/LIN.
            for (int i = 1; i <= itm_tax_sds.countDocuments(); i++) {
                    itm_tax = itm_tax_sds.at(i);
                    if ( itm_tax.de("COD").getString("").trim().equals(taxCode.trim()))
                      {
                         exists = true;
                         break;
                       }
            }

            if (exists)
               return new Double(-2);

            // Unlike the global branch, only existing blank lines are filled here; when none is
            // left the method returns -1.
            for (int i = 1; i <= itm_tax_sds.countDocuments(); i++) {
                 itm_tax = itm_tax_sds.at(i);
                 if ( itm_tax.de("COD").getString("").trim().equals(""))
                 {
                  itm_tax.de("COD").tryToSetContent(taxCode);
                  itm_tax.de("BSE").tryToSetContent(GlobalConfigUtilities.getBigDecimal(new BigDecimal(baseValue.doubleValue()),"NMU"));
                  itm_tax.de("RAT").tryToSetContent(rateValue);
                  itm_tax.de("AMT").tryToSetContent(GlobalConfigUtilities.getBigDecimal(new BigDecimal(amountValue.doubleValue()),"NMU"));
                  itm_tax.de("MOP").tryToSetContent(mop);

               return new Double(0);

                }
            }

            return new Double(-1);
    }

  /**
   * Updates an existing tax of the item, or of the global taxes when there is no item
   */
  public Double updTax(
      final String taxCode,
      final String mop,
      final Double baseValue,
      final Double rateValue,
      final Double amountValue) {


	boolean exists = false;     // Does the tax code exist?


    // Same sign checks and return codes as doTax.
    if ( baseValue.doubleValue() < 0 ) return new Double(-8);

    if ( rateValue.doubleValue() < 0 ) return new Double(-7);

    if ( amountValue.doubleValue() < 0 ) return new Double(-9);


    DecimalFormat dcmFmt;
    dcmFmt = SharedFormatDictionary.getInstance().getNumericFormat ("NMU");
    // No item means the global GTX/GLT lines are updated. The method returns -1 if GTX is absent
    // or the code is not found.
    if (itm == null)
    {
    	if (doc.ds("GTX")==null)
                return new Double(-1);

         // Get global tax subdocuments
        KNumberedSubDataSet glo_tax_sds = (KNumberedSubDataSet) doc.ds("GTX").ds("GLT");

         // Does the tax code exist?
         exists = false;
         KNumberedSubDocument glo_tax = null;
         for (int i = 1; i <= glo_tax_sds.countDocuments(); i++) {
                 glo_tax = glo_tax_sds.at(i);
                 if ( glo_tax.de("COD").getString("").trim().equals(taxCode.trim()))
                      {
                         exists = true;
                         break;
                       }
               }

         if (exists)
         {
                 // Base and amount go through AWUtil.formatDoubleAndTruncate with the shared NMU
                 // format and are stored as Double, while the rate is stored as given. COD and TYP
                 // are left as they were.
                 glo_tax.de("BSE").tryToSetContent(new Double( AWUtil.formatDoubleAndTruncate(baseValue.doubleValue(), dcmFmt)));
                 glo_tax.de("RAT").tryToSetContent(rateValue);
                 glo_tax.de("AMT").tryToSetContent(new Double( AWUtil.formatDoubleAndTruncate(amountValue.doubleValue(), dcmFmt)));
                 glo_tax.de("MOP").tryToSetContent(mop);
         }
         else
               return new Double(-1);
         }

         else{
            // Get item tax subdocuments
            KNumberedSubDataSet itm_tax_sds = (KNumberedSubDataSet) itm.ds("TAX").ds("LIN");

            // Does the tax code exist?
            exists = false;
            KNumberedSubDocument itm_tax = null;
            // The item branch mirrors the global one on itm's TAX/LIN and returns -1 when no line
            // has the code.
            for (int i = 1; i <= itm_tax_sds.countDocuments(); i++) {
                    itm_tax = itm_tax_sds.at(i);
                    if ( itm_tax.de("COD").getString("").trim().equals(taxCode.trim()))
                      {
                         exists = true;
                         break;
                       }
            }
             if (exists) {

	     itm_tax.de("BSE").tryToSetContent(new Double( AWUtil.formatDoubleAndTruncate(baseValue.doubleValue(), dcmFmt)));
            itm_tax.de("RAT").tryToSetContent(rateValue);
            itm_tax.de("AMT").tryToSetContent(new Double( AWUtil.formatDoubleAndTruncate(amountValue.doubleValue(), dcmFmt)));
            itm_tax.de("MOP").tryToSetContent(mop);
             }
             else
               return new Double(-1);
         }

            // Reached only after a successful update in either branch.
            return new Double(0);
}

  /**
   * Plain model with no editable cells */
  private class TableModel extends DefaultTableModel
  {
         public TableModel(Object obj[][], Object[] colNames)
         {
            super(obj,colNames);
         }


    /**
     * Always false, so no cell can be edited from the table.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {

        return false;

    }

  } // class TableModel

  /**
   * Sets the combo box model. With a historized delegator, the model comes from
   * ComboBoxTableViewModelFactory for the lookup; without one, a single entry holds the field's
   * content or the localized "n/a". When lkm.size() is above 1 and a historized delegator is
   * present, the popup is also shown as a table with sized columns.
   */
  private void setComboBoxModel(
    KComboBox combo_box,
    DataField field,
    HistorizedModelDelegator historized,
    KLookupModel lkm,
    int maxLen) {

    if (lkm.size() > 1) {
      if (historized == null) {

        String[] content = new String[1];
        if (field.getContent () != null) {
                  content[0] = field.getContent ().toString ();
        } else {
                  content[0] = lng ("n/a");
        }
        ComboBoxModel lstModel = new DefaultComboBoxModel(content);
        combo_box.setModel(lstModel);

      } else {
        ComboBoxModel lstModel = ComboBoxTableViewModelFactory.getViewModel(historized, lkm);
        combo_box.setModel(lstModel);
              //the dimension the combo's popup will have
        combo_box.setPreferredPopupSize(new Dimension(lkm.getWidth(), 100));
              //how the columns of the model will be layed out in the popup
          for (int i = 0; i < lkm.size(); i++) {
            // Each of the lkm.size() columns gets its lookup column width as both bounds of its
            // range.
            combo_box.setRangeAt(i,lkm.getColWidth(i),lkm.getColWidth(i));
          }
        //needed to show the popup as a table view with columns
        combo_box.setTableViewInPopup(true);
      }

    } else {
      if (historized == null) {
        String[] content = new String[1];
        if (field.getContent () != null) {
                  content[0] = field.getContent ().toString ();
        } else {
                  content[0] = lng ("n/a");
        }
        combo_box.setModel(new DefaultComboBoxModel(content));

      } else {

        ComboBoxModel lstModel = ComboBoxTableViewModelFactory.getViewModel(historized, lkm);
        combo_box.setModel(lstModel);

      }

    }

  }

  /**
   * Drops every ',' and keeps all other characters, so "12,345.6" gives "12345.6". A null input
   * throws NullPointerException from toCharArray.
   */
  private String removeComma(String amount) {
            StringBuffer result = new StringBuffer();
            char[] value = amount.toCharArray();
            for (int i = 0; i < value.length; i++) {
                if (value[i] != ',') {
                    result.append(value[i]);
                }
            }
            return result.toString();
        }

  /**
   * Resolves UI texts through the message set named un.asybrk.
   */
  private static String lng (String property) { return IntlObj.createMessage ("un.asybrk", property); }

} // class SAD_ClientParserInterface
