package un.broker.asysad.client;

import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import so.i18n.IntlObj;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.PrintableDocument;
import so.kernel.core.PrintablePage;
import so.swing.IconResourcer;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.DS_Sup;
import un.broker.asysad.DS_Tax;
import un.broker.sharedUtils.ServerDate;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.client.FormatDictionary;

/**
 * Holds no fields. Every piece of layout state lives in locals of preparePrintedDocument: current
 * row, column base, name tokenizers, current item, supplementary unit and tax lines. Each call
 * therefore starts from the same initial offsets, and nothing carries over from one printed
 * document to the next.
 */
public final class P_asysad extends PrintableDocument {


  /**
   * Lays out the declaration: the first form carries the general data and the
   * first item, each further form carries up to three more items.
   * @param doc
   * @param pageFormat
   */

  //--------------------------------------------------
  public void preparePrintedDocument(Document doc, PageFormat pageFormat)
  //--------------------------------------------------
  {
    // Contants require for formating
    int maxLengthOfMemoLine = 35;

    // Seven DecimalFormat patterns are looked up once per call by key, and each numeric field
    // below passes one of them to formatNumericString. The Taxes pattern is used only for tax
    // bases and tax rates, on the first page and on continuation pages alike. To change how one
    // kind of number looks, change what FormatDictionary returns for that key.
    DecimalFormat taxesFormat  =
      FormatDictionary.getInstance().getNumericFormat("Taxes");

    // The NMU pattern serves most money values: the statistical value, item price, item
    // statistical value, every tax amount, the item tax total, and the guaranty, FEE and DTY
    // totals. It also formats the per-code totals and grand total on continuation pages, and,
    // without padding, the licence value.
    DecimalFormat nmuFormat  =
      FormatDictionary.getInstance().getNumericFormat("NMU");

    // The FMU pattern is used only for the invoice amount in foreign currency read from
    // VGS.INV.AMT.FCX on the first page.
    DecimalFormat fmuFormat  =
      FormatDictionary.getInstance().getNumericFormat("FMU");

    // The RAT pattern formats both the invoice exchange rate on row 19 and each item's VIT.ADJ
    // value on the first and continuation pages.
    DecimalFormat ratFormat  =
      FormatDictionary.getInstance().getNumericFormat("RAT");

    // Gross and net mass have separate patterns, looked up under WGT and NETMASS. Both are applied
    // on the first page and again for each item slot of the continuation pages.
    DecimalFormat grsMassFormat  =
      FormatDictionary.getInstance().getNumericFormat("WGT");

    DecimalFormat netMassFormat  =
      FormatDictionary.getInstance().getNumericFormat("NETMASS");

    // The SUP pattern formats only the quantity of each item's first supplementary unit.
    DecimalFormat supFormat  =
      FormatDictionary.getInstance().getNumericFormat("SUP");

    // Set paper to A4

    int INCH = 72;

    // A4 dimensions in points at 72 per inch: 8.27 × 72 = 595.44 wide and 11.69 × 72 = 841.68
    // high.
    final double  LETTER_WIDTH = 8.27 *INCH ;
    final double  LETTER_HEIGHT = 11.69 * INCH ;

    Paper paper = new Paper();

    paper.setSize(LETTER_WIDTH, LETTER_HEIGHT);
    // The imageable area covers the whole sheet from (0, 0), so there is no margin offset. Every
    // position given to addString below is measured from the sheet's top-left corner.
    paper.setImageableArea(0, 0, LETTER_WIDTH, LETTER_HEIGHT);

    // apply the paper to the page format
    pageFormat.setPaper(paper);

    IconResourcer.getIcon("img/LogoPrintout.gif");

    DateFormat dateFormat = new SimpleDateFormat();

    // initServerDate receives the document and a null second argument before the value is
    // formatted with SimpleDateFormat's default pattern and default locale symbols.
    ServerDate s_date = new ServerDate();
    s_date.initServerDate(doc,null);
    String strDate = dateFormat.format(s_date).toString();

    // Counts pages as they are built and is raised once for each continuation form in the loop
    // further down.
    int pageNo = 1;
    PrintablePage page = new PrintablePage(pageFormat);
    // Called before any text is placed, so every coordinate passed to addString on this first page
    // is read in the unit this call selects.
    page.setCmUnit();

    // Offsets from top left
    int lineNo = 0;
    // Every field position is baseColumn plus a fixed offset across, and baseLine plus interLine
    // times lineNo down. For row 4 the vertical position is 0.3 + 0.42 × 4 = 1.98. Advancing
    // lineNo is the only way the code moves down, so each lineNo++ keeps later fields on their
    // fixed rows, even one that follows a row printing nothing. Removing or adding an increment
    // shifts everything below it.
    double baseColumn = 2.1;
    double baseLine = 0.3;
    double interLine = 0.42;

    // A monospaced font gives every character the same advance width. The 35-character cap on name
    // lines and the 15-character padding of numbers therefore become fixed printed widths, and
    // padded numbers line up on their right edge.
    Font vSFont = new Font("Monospaced", Font.PLAIN, 10);

    // Header section

    // CMP Code
    final int ExpCodeLength = 17;
    // The exporter code goes on row 0 at offset 4.5. It is cut to 17 characters by
    // limitLengthOfString.
    String ExpCode = new String();

    // Only the export flow masks this code, and the key read here is .AW.CmpExpCod. An import
    // flow, or any other flow value, prints the stored code.
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.CmpExpCod"))) )
    {
      ExpCode = "XXXXXXXXXXXXXXXXX";
    }
    else
    {
      // Uppercased but not trimmed here. The trim happens inside limitLengthOfString before the
      // 17-character cut, so a stored code of 20 characters prints its first 17.
      ExpCode = doc.ds("CMP").ds("EXP").de("COD").getString("").toUpperCase();
    }    

    page.addString(baseColumn + 4.5 , baseLine + interLine*lineNo,
            limitLengthOfString(ExpCode,ExpCodeLength), vSFont);

    // Row 1 holds the first line of the exporter name with the declaration type codes, the customs
    // office code and the office name.
    lineNo++;

    // Company Name
    StringTokenizer st_exp =  new StringTokenizer( doc.ds("CMP").ds("EXP").de("NAM").getString("").trim(), "\n");


    if ( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.CmpExpNam"))) )
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                     "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", vSFont);
    }
    else
    {
      // StringTokenizer treats consecutive newlines as a single separator, so blank lines inside
      // the stored name do not produce empty rows. An empty name yields no token and leaves the
      // row blank.
      if (st_exp.hasMoreTokens())
      {
        // Each name line is trimmed and cut to maxLengthOfMemoLine, 35 characters. Text beyond
        // that on a line is dropped, not wrapped onto the next row.
        page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                       limitLengthOfString(st_exp.nextToken(),maxLengthOfMemoLine), vSFont);
      }
    }

    // SAD
    page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo, doc.ds("IDE").ds("TYP").de("SAD").getString("").trim(), vSFont);
    // PRC
    page.addString(baseColumn + 10.2 , baseLine + interLine*lineNo, doc.ds("IDE").ds("TYP").de("PRC").getString("").trim(), vSFont);
    // TRS
    page.addString(baseColumn + 10.7 , baseLine + interLine*lineNo, doc.ds("IDE").ds("TYP").de("TRS").getString("").trim(), vSFont);


    // Kept in a variable rather than read inline because each continuation page prints the same
    // office code beside its Office label.
    final int CustomsOfficeCodeLength = 5;
    String CustomsOfficeCode = new String();

    // Customs Office code
    CustomsOfficeCode = doc.ds("IDE").ds("CUO").de("COD").getString("").toUpperCase();

    // The office code is cut to five characters, so a stored code of seven characters prints only
    // its first five.
    page.addString(baseColumn + 12.5 , baseLine + interLine*lineNo,
            limitLengthOfString(CustomsOfficeCode,CustomsOfficeCodeLength), vSFont);

    // Customs Office Name
    page.addString(baseColumn + 13.6 , baseLine + interLine*lineNo, doc.ds("IDE").ds("CUO").de("NAM").getString("").trim(), vSFont);

    // Row 2: second exporter-name line, registration series at 12.5, number at 13.2 and
    // registration date at 16 through formatDate.
    lineNo++;

    // Same masking rule as row 1. When unmasked, the second token of st_exp is consumed here.
    if ( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.CmpExpNam"))) )
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                     "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", vSFont);
    }
    else
    {
      if (st_exp.hasMoreTokens())
      {
        page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                       limitLengthOfString(st_exp.nextToken(),maxLengthOfMemoLine), vSFont);
      }
    }

    // SER
    page.addString(baseColumn + 12.5 , baseLine + interLine*lineNo, doc.ds("IDE").ds("REG").de("SER").getString("").trim(), vSFont);

    // NBR
    page.addString(baseColumn + 13.2 , baseLine + interLine*lineNo, doc.ds("IDE").ds("REG").de("NBR").getString("").trim(), vSFont);


    // DAT
    page.addString(baseColumn + 16 , baseLine + interLine*lineNo, formatDate((java.util.Date)doc.ds("IDE").ds("REG").de("DAT").getContent()), vSFont);

    // Row 3: third name line, form number 1 at 9.3, the total form count from calculateTotNbrFrm,
    // the loading list count and the manifest reference.
    lineNo++;

    if ( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.CmpExpNam"))) )
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                     "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", vSFont);
    }
    else
    {
      if (st_exp.hasMoreTokens())
      {
        page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                       limitLengthOfString(st_exp.nextToken(),maxLengthOfMemoLine), vSFont);
      }
    }

    // GNR

    page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo, "1", vSFont); /* 1*/

    // TOT
    // Sunt 3 articole pe un formular

    page.addString(baseColumn + 10.0, baseLine + interLine*lineNo, calculateTotNbrFrm(doc), vSFont);

    // LDL
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.PtyNbrLdl"))) )
    {
      // The loading list count is masked for either flow when Client.AW.PtyNbrLdl is P. Both
      // masking branches print the same five x characters, so only the third branch reads
      // PTY.NBR.LDL.
      page.addString(baseColumn + 10.8 , baseLine + interLine*lineNo, "XXXXX", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.PtyNbrLdl"))) )
    {
      page.addString(baseColumn + 10.8 , baseLine + interLine*lineNo, "XXXXX", vSFont);
    }
    else
    {
      page.addString(baseColumn + 10.8 , baseLine + interLine*lineNo, doc.ds("PTY").ds("NBR").de("LDL").getString("").trim(), vSFont);
    }

    // The Manifest label is printed in all three branches, and only the value beside it changes.
    // The export test reads Client.AW.IdeNam. The import test reads .AW.IIdeManRef through the
    // getProperty overload that takes no document.
    if ( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.IdeNam"))) )
    {
      page.addString(baseColumn + 12.5 , baseLine + interLine*lineNo, lng("Manifest:") + " " , vSFont);
      page.addString(baseColumn + 14.5 , baseLine + interLine*lineNo, "XXXXXXXXXXXXXXXXXXXXXXXXXXXX", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(".AW.IIdeManRef"))) )
    {
      page.addString(baseColumn + 12.5 , baseLine + interLine*lineNo, lng("Manifest:") + " " , vSFont);
      page.addString(baseColumn + 14.5 , baseLine + interLine*lineNo, "XXXXXXXXXXXXXXXXXXXXXXXXXXXX", vSFont);
    }
    else
    {
      // MNF
      page.addString(baseColumn + 12.5 , baseLine + interLine*lineNo, lng("Manifest:") + " " , vSFont);
      // IDE.MAN is printed trimmed and without a length limit, unlike the name lines.
      page.addString(baseColumn + 14.5 , baseLine + interLine*lineNo, doc.ds("IDE").de("MAN").getString("").trim(), vSFont);
    }


    // Row 4: fourth exporter-name line, which is the first address line.
    lineNo++;

    if ( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.CmpExpNam"))) )
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                     "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", vSFont);
    }
    else
    {
      if (st_exp.hasMoreTokens()) // address 1
      {
        page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                       limitLengthOfString(st_exp.nextToken(),maxLengthOfMemoLine), vSFont);
      }
    }

    // Row 5: fifth name line plus item count, package count, year and reference. st_exp is not
    // read after this row, so a sixth or later line of the exporter name is not printed.
    lineNo++;

    if ( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.CmpExpNam"))) )
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                     "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", vSFont);
    }
    else
    {
      if (st_exp.hasMoreTokens()) // address 2
      {
        page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                       limitLengthOfString(st_exp.nextToken(),maxLengthOfMemoLine), vSFont);
      }
    }

    // ITM
    page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo, doc.ds("PTY").ds("NBR").de("ITM").getString("").trim(), vSFont);

    // PCK
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmPckNbr"))) )
    {
      // The package count is masked for either flow under Client.AW.ItmPckNbr. The same key also
      // masks each item's package number in the item rows.
      page.addString(baseColumn + 10.8 , baseLine + interLine*lineNo, "XXXXX", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmPckNbr"))) )
    {
      page.addString(baseColumn + 10.8 , baseLine + interLine*lineNo, "XXXXX", vSFont);
    }
    else
    {    
      page.addString(baseColumn + 10.8 , baseLine + interLine*lineNo, doc.ds("PTY").ds("NBR").de("PCK").getString("").trim(), vSFont);
    }


    // YER
    page.addString(baseColumn + 12.8, baseLine + interLine*lineNo, doc.ds("DEC").ds("REF").de("YER").getString("").trim(), vSFont);

    // REF
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.DecRefNbr"))) )
    {
      // The reference number is masked for either flow under Client.AW.DecRefNbr. The year printed
      // beside it has no masking test.
      page.addString(baseColumn + 14 , baseLine + interLine*lineNo, "XXXXXXXXXXX", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.DecRefNbr"))) )
    {
      page.addString(baseColumn + 14 , baseLine + interLine*lineNo, "XXXXXXXXXXX", vSFont);
    }
    else
    {    
      page.addString(baseColumn + 14 , baseLine + interLine*lineNo, doc.ds("DEC").ds("REF").de("NBR").getString("").trim(), vSFont);    
    }

    // Row 6: consignee code at 4.5 and fiscal code at 13.8.
    lineNo++;

    // The consignee code is masked only for the import flow. The export flow prints CMP.CON.COD
    // trimmed and without a length limit.
    if ( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.CmpConCod"))) )
    {
      page.addString(baseColumn + 4.5 , baseLine + interLine*lineNo, "XXXXXXXXXXXXXXXXX", vSFont);
    }
    else
    {
      page.addString(baseColumn + 4.5 , baseLine + interLine*lineNo, doc.ds("CMP").ds("CON").de("COD").getString("").trim(), vSFont);
    }

    // FisCod
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.CmpFisCod"))) )
    {
      // The fiscal code placeholder has 17 x characters for either flow when Client.AW.CmpFisCod
      // is P.
      page.addString(baseColumn + 13.8 , baseLine + interLine*lineNo, "XXXXXXXXXXXXXXXXX", vSFont);
    }    
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.CmpFisCod"))) )
    {
      page.addString(baseColumn + 13.8 , baseLine + interLine*lineNo, "XXXXXXXXXXXXXXXXX", vSFont);
    }    
    else
    {
      page.addString(baseColumn + 13.8 , baseLine + interLine*lineNo, doc.ds("CMP").ds("FIS").de("COD").getString("").trim(), vSFont);
    }

    // Row 7 starts the two name columns: consignee name at 2.6 and fiscal name at 11.4.
    lineNo++;

    // Consignee name lines are consumed one per row over rows 7 to 11, up to five lines.
    StringTokenizer st_con =  new StringTokenizer( doc.ds("CMP").ds("CON").de("NAM").getString("").trim(), "\n");
    // Fiscal name lines are read over only rows 7 to 9, so at most three of them are printed.
    StringTokenizer st_fis =  new StringTokenizer( doc.ds("CMP").ds("FIS").de("NAM").getString("").trim(),"\n");

    // Conname
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.CmpConNam"))) )
    {
      // Consignee name masking applies only to the export flow. Each of the five rows repeats the
      // test on Client.AW.CmpConNam, so masked rows never advance st_con.
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                     "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", vSFont);
    }
    else
    {
      if (st_con.hasMoreTokens())
      {
        page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                       limitLengthOfString(st_con.nextToken(),maxLengthOfMemoLine), vSFont);
      }
    }

    // FisName
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.CmpFisNam"))) )
    {
      // The fiscal name is masked for both flows with the same lower-case placeholder. Otherwise
      // its next line goes at offset 9.3, cut to 35 characters.
      page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo,
                     "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.CmpFisNam"))) )
    {
      page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo,
                     "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {
      if (st_fis.hasMoreTokens())
      {
        page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo,
                       limitLengthOfString(st_fis.nextToken(),maxLengthOfMemoLine), vSFont);
      }
    }

    // Row 8: second consignee line and second fiscal line.
    lineNo++;

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.CmpConNam"))) )
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                     "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {
      if (st_con.hasMoreTokens())
      {
        page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                       limitLengthOfString(st_con.nextToken(),maxLengthOfMemoLine), vSFont);
      }
    }

    // FisName
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.CmpFisNam"))) )
    {
      page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo,
                     "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.CmpFisNam"))) )
    {
      page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo,
                     "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {
      if (st_fis.hasMoreTokens())
      {
        page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo,
                       limitLengthOfString(st_fis.nextToken(),maxLengthOfMemoLine), vSFont);
      }
    }

    // Row 9: third consignee line and third and last fiscal line.
    lineNo++;

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.CmpConNam"))) )
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                     "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {
      if (st_con.hasMoreTokens())
      {
        page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                       limitLengthOfString(st_con.nextToken(),maxLengthOfMemoLine), vSFont);
      }
    }

    // FisName
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.CmpFisNam"))) )
    {
      page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo,
                     "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.CmpFisNam"))) )
    {
      page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo,
                     "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {
      if (st_fis.hasMoreTokens())
      {
        page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo,
                       limitLengthOfString(st_fis.nextToken(),maxLengthOfMemoLine), vSFont);
      }
    }
    // Rows 10 and 11 finish the consignee name with its fourth and fifth lines. Row 11 also
    // carries the flag and trading countries, the statistical value and CAP.
    lineNo++;

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.CmpConNam"))) )
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                     "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {
      if (st_con.hasMoreTokens())
      {
        page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                       limitLengthOfString(st_con.nextToken(),maxLengthOfMemoLine), vSFont);
      }
    }
    lineNo++;

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.CmpConNam"))) )
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                     "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {
      if (st_con.hasMoreTokens())
      {
        page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                       limitLengthOfString(st_con.nextToken(),maxLengthOfMemoLine), vSFont);
      }
    }

    // Country "FLT"
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.GenCtyFlt"))) )
    {
      // Flag country placeholder of three x characters for either flow under Client.AW.GenCtyFlt.
      page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo, "XXX", vSFont);
    }    
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.GenCtyFlt"))) )
    {
      page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo, "XXX", vSFont);
    }
    else
    {
      page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo, doc.ds("GEN").ds("CTY").de("FLT").getString("").trim(), vSFont);
    }

    // TRD
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.GenCtyTrd"))) )
    {
      page.addString(baseColumn + 11.0 , baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.GenCtyTrd"))) )
    {
      page.addString(baseColumn + 11.0 , baseLine + interLine*lineNo, "xxx", vSFont);
    }    
    else
    {
      page.addString(baseColumn + 11.0 , baseLine + interLine*lineNo, doc.ds("GEN").ds("CTY").de("TRD").getString("").trim(), vSFont);
    }

    // VDT
    {
      // VDT is stored as a decimal string. formatNumericString parses it through Double, formats
      // it with the NMU pattern and pads it to 15 characters; an empty VDT stays empty and prints
      // nothing.
      final String strval    = doc.ds("GEN").de("VDT").getString("").trim(); //1.000
      page.addString(baseColumn + 13.2, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
    }


    // CAP
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.GenCap"))) )
    {
      // CAP placeholder of five x characters for either flow under Client.AW.GenCap.
      page.addString(baseColumn + 16.8 , baseLine + interLine*lineNo, "XXXXX", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.GenCap"))) )
    {
      page.addString(baseColumn + 16.8 , baseLine + interLine*lineNo, "XXXXX", vSFont);
    }    
    else
    {
      page.addString(baseColumn + 16.8 , baseLine + interLine*lineNo, doc.ds("GEN").de("CAP").getString("").trim(), vSFont);
    }

    // Row 12 holds only the declarant code at offset 4.5.
    lineNo++;

    // DecCode

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.DecCod"))) )
    {
      // The declarant code is masked for either flow under Client.AW.DecCod with 17 lower-case x
      // characters.
      page.addString(baseColumn + 4.5,baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.DecCod"))) )
    {
      page.addString(baseColumn + 4.5,baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }    
    else
    {
      page.addString(baseColumn + 4.5,baseLine + interLine*lineNo, doc.ds("DEC").de("COD").getString("").trim(), vSFont);
    }

    lineNo++;

    // Declarant Name
    StringTokenizer st_dec = new StringTokenizer( doc.ds("DEC").de("NAM").getString("").trim(), "\n");

    // Declarant name lines go on rows 13, 14 and 15, one token each, at offset 0.5. A fourth line
    // is not printed, and no masking test applies to this name.
    if (st_dec.hasMoreTokens()) // address1
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                     limitLengthOfString(st_dec.nextToken(),maxLengthOfMemoLine), vSFont);
    }

    // Export country name
    page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo, doc.ds("GEN").ds("CTY").ds("EPT").de("NAM").getString("").trim(), vSFont);

    // Export country code
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.GenCtyEptCod"))) )
    {
      // Export country code placeholder for either flow. The country name printed just before it
      // at 9.3 has no masking test.
      page.addString(baseColumn + 14.1, baseLine + interLine*lineNo, "xxx", vSFont);
    }    
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.GenCtyEptCod"))) )
    {
      page.addString(baseColumn + 14.1, baseLine + interLine*lineNo, "xxx", vSFont);
    }        
    else
    {    
      page.addString(baseColumn + 14.1, baseLine + interLine*lineNo, doc.ds("GEN").ds("CTY").ds("EPT").de("COD").getString("").trim(), vSFont);
    }

    // Export country region
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.GenCtyEptCrg"))) )
    {
      // Only the export flow masks the export region. An import flow prints GEN.CTY.EPT.CRG
      // trimmed.
      page.addString(baseColumn + 15 , baseLine + interLine*lineNo, "xx", vSFont);
    }
    else
    {
      page.addString(baseColumn + 15 , baseLine + interLine*lineNo, doc.ds("GEN").ds("CTY").ds("EPT").de("CRG").getString("").trim(), vSFont);
    }

    // DES INF Code
    if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.GenCtyDesCod"))) )
    {
      // The destination code, and the destination region that follows, are masked only for the
      // import flow, the opposite of the export-region rule above.
      page.addString(baseColumn + 16.4 , baseLine + interLine*lineNo, "xxx", vSFont);
    }    
    else
    {
      page.addString(baseColumn + 16.4 , baseLine + interLine*lineNo, doc.ds("GEN").ds("CTY").ds("DES").de("COD").getString("").trim(), vSFont);
    }


    // DesInfCrg
    if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.GenCtyDesCrg"))) )
    {
      page.addString(baseColumn + 17.3, baseLine + interLine*lineNo, "xx", vSFont);
    }
    else
    {
      page.addString(baseColumn + 17.3, baseLine + interLine*lineNo, doc.ds("GEN").ds("CTY").ds("DES").de("CRG").getString("").trim(), vSFont);
    }

    // Rows 14 and 15 carry the second and third declarant lines. Row 15 also gets the origin
    // country at 9.3 and the destination name at 13.9.
    lineNo++;

    if (st_dec.hasMoreTokens()) // address2
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                     limitLengthOfString(st_dec.nextToken(),maxLengthOfMemoLine), vSFont);
    }

    lineNo++;

    if (st_dec.hasMoreTokens()) // address3
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo,
                     limitLengthOfString(st_dec.nextToken(),maxLengthOfMemoLine), vSFont);
    }

    // ORG
    page.addString(baseColumn + 9.3, baseLine + interLine*lineNo, doc.ds("GEN").ds("CTY").de("ORG").getString("").trim(), vSFont);

    // DES
    page.addString(baseColumn + 13.9, baseLine + interLine*lineNo, doc.ds("GEN").ds("CTY").ds("DES").de("NAM").getString("").trim(), vSFont);

    // Two increments leave row 16 empty, so the departure transport data lands on row 17.
    lineNo++;
    lineNo++;

    // TRANSPORT MEANS AT DEPARTURE:

    // DPA
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.TptMotDpaNam"))) )
    {
      // Departure means placeholder of 27 x characters for either flow under
      // Client.AW.TptMotDpaNam.
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }    
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.TptMotDpaNam"))) )
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }    
    else
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, doc.ds("TPT").ds("MOT").ds("DPA").de("NAM").getString("").trim(), vSFont);
    }
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.TptMotDpaCty"))) )
    {
      // Departure nationality placeholder for either flow under Client.AW.TptMotDpaCty. The
      // container flag after it prints 1 when getBoolean(false) on TPT.CTF returns true, and 0
      // otherwise.
      page.addString(baseColumn + 7.3 , baseLine + interLine*lineNo, "xxx", vSFont);
    }    
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.TptMotDpaCty"))) )
    {
      page.addString(baseColumn + 7.3 , baseLine + interLine*lineNo, "xxx", vSFont);
    }    
    else
    {    
      page.addString(baseColumn + 7.3 , baseLine + interLine*lineNo, doc.ds("TPT").ds("MOT").ds("DPA").de("CTY").getString("").trim(), vSFont);
    }

    // CTF

    if (doc.ds("TPT").de("CTF").getBoolean(false))
      page.addString(baseColumn + 8.2, baseLine + interLine*lineNo, "1", vSFont);
    else
      page.addString(baseColumn + 8.2, baseLine + interLine*lineNo, "0", vSFont);

    // TOD
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.TptTodCod"))) )
    {
      // Delivery terms code placeholder of three x characters for either flow under
      // Client.AW.TptTodCod.
      page.addString(baseColumn + 9.3, baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.TptTodCod"))) )
    {
      page.addString(baseColumn + 9.3, baseLine + interLine*lineNo, "xxx", vSFont);
    }    
    else
    {    
      page.addString(baseColumn + 9.3, baseLine + interLine*lineNo, doc.ds("TPT").ds("TOD").de("COD").getString("").trim(), vSFont);
    }


    // TOD
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.TptTodPlc"))) )
    {
      // Delivery place placeholder of 35 x characters for either flow under Client.AW.TptTodPlc.
      // The unmasked place is printed trimmed with no length limit.
      page.addString(baseColumn + 10.4 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.TptTodPlc"))) )
    {
      page.addString(baseColumn + 10.4 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {    
      page.addString(baseColumn + 10.4 , baseLine + interLine*lineNo, doc.ds("TPT").ds("TOD").de("PLC").getString("").trim(), vSFont);
    }

    // TOD Sit
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.TptTodSit"))) )
    {
      // Delivery situation placeholder for either flow under Client.AW.TptTodSit.
      page.addString(baseColumn + 17.5 , baseLine + interLine*lineNo, "XX", vSFont);
    }    
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.TptTodSit"))) )
    {
      page.addString(baseColumn + 17.5 , baseLine + interLine*lineNo, "XX", vSFont);
    }
    else
    {    
      page.addString(baseColumn + 17.5 , baseLine + interLine*lineNo, doc.ds("TPT").ds("TOD").de("SIT").getString("").trim(), vSFont);
    }

    // Two increments leave row 18 empty, so the border transport line is row 19.
    lineNo++;

    lineNo++;


    // TRANSPORT MEANS AT BORDER:

    // BRD
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.TptMotBrdNam"))) )
    {
      // Border means name placeholder for either flow under Client.AW.TptMotBrdNam.
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }    
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.TptMotBrdNam"))) )
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }    
    else
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, doc.ds("TPT").ds("MOT").ds("BRD").de("NAM").getString("").trim(), vSFont);
    }

    // BrdCtyCod
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.TptMotBrdCty"))) )
    {
      page.addString(baseColumn + 8.3 , baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.TptMotBrdCty"))) )
    {
      page.addString(baseColumn + 8.3 , baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else
    {
      page.addString(baseColumn + 8.3 , baseLine + interLine*lineNo, doc.ds("TPT").ds("MOT").ds("BRD").de("CTY").getString("").trim(), vSFont);
    }

    // FIN Cur

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.VgsInvCurCod"))) )
    {
      // The invoice currency test reads Client.AW.VgsInvCurCod for the export flow. For the import
      // flow it reads .AW.IFinCurCod through the overload without the document.
      page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(".AW.IFinCurCod"))) )
    {
      page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo, "xxx", vSFont);
    }    
    else
    {
      page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo, doc.ds("VGS").ds("INV").ds("CUR").de("COD").getString("").trim(), vSFont);
    }

    // FIN FCX
    {
      // The foreign-currency invoice amount uses the FMU pattern and is left-padded to 15
      // characters at offset 10.5. An empty amount prints nothing.
      final String fxStrVal    = doc.ds("VGS").ds("INV").ds("AMT").de("FCX").getString("").trim(); //1.000
      page.addString(baseColumn + 10.5, baseLine + interLine*lineNo, formatNumericString(fxStrVal, fmuFormat), vSFont);
    }

    // RAT
    {
      // The exchange rate at offset 12.8 uses the RAT pattern, the same one later applied to each
      // item's ADJ value.
      final String ratStrVal    = doc.ds("VGS").ds("INV").ds("CUR").de("RAT").getString("").trim(); //1.000
      page.addString(baseColumn + 12.8, baseLine + interLine*lineNo, formatNumericString(ratStrVal, ratFormat), vSFont);
    }

    // FIN Type Og Spec NA1

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.FinTraNa1"))) )
    {
      // Transaction nature digits NA1 and NA2 print as two one-character fields at 16.2 and 16.7.
      // Each is masked with a single x under its own key for either flow.
      page.addString(baseColumn + 16.2 , baseLine + interLine*lineNo, "x", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.FinTraNa1"))) )
    {
      page.addString(baseColumn + 16.2 , baseLine + interLine*lineNo, "x", vSFont);
    }    
    else
    {
      page.addString(baseColumn + 16.2 , baseLine + interLine*lineNo, doc.ds("FIN").ds("TRA").de("NA1").getString("").trim(), vSFont);
    }

    // FIN Type Og Spec NA2

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.FinTraNa2"))) )
    {
      page.addString(baseColumn + 16.7 , baseLine + interLine*lineNo, "x", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.FinTraNa2"))) )
    {
      page.addString(baseColumn + 16.7 , baseLine + interLine*lineNo, "x", vSFont);
    }    
    else
    {    
      page.addString(baseColumn + 16.7 , baseLine + interLine*lineNo, doc.ds("FIN").ds("TRA").de("NA2").getString("").trim(), vSFont);
    }
    // Row 20 carries only the bank label and bank code at the right.
    lineNo++;

    //FIN Bank Cod
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.FinBnkCod"))) )
    {
      // The Bank: label is printed in all three branches. Masking touches only the 17-character
      // code beside it.
      page.addString(baseColumn + 12.8 , baseLine + interLine*lineNo, lng("Bank:"), vSFont);
      page.addString(baseColumn + 14.1 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.FinBnkCod"))) )
    {
      page.addString(baseColumn + 12.8 , baseLine + interLine*lineNo, lng("Bank:"), vSFont);
      page.addString(baseColumn + 14.1 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }    
    else
    {
      page.addString(baseColumn + 12.8 , baseLine + interLine*lineNo, lng("Bank:"), vSFont);
      page.addString(baseColumn + 14.1 , baseLine + interLine*lineNo, doc.ds("FIN").ds("BNK").de("COD").getString("").trim(), vSFont);
    }
    // Row 21: border office code, inland mode, loading place code and name, and terms of payment
    // code and name.
    lineNo++;

    // MOT BorderCod
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.TptMotBrdCod"))) )
    {
      // Border means code placeholder for either flow under Client.AW.TptMotBrdCod.
      page.addString(baseColumn + 0.2 , baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.TptMotBrdCod"))) )
    {
      page.addString(baseColumn + 0.2 , baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else
    {    
      page.addString(baseColumn + 0.2 , baseLine + interLine*lineNo, doc.ds("TPT").ds("MOT").ds("BRD").de("COD").getString("").trim(), vSFont);
    }

    // MOT In

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.TptMotIn"))) )
    {
      page.addString(baseColumn + 2.4 , baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.TptMotIn"))) )
    {
      page.addString(baseColumn + 2.4 , baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else
    {
      page.addString(baseColumn + 2.4 , baseLine + interLine*lineNo, doc.ds("TPT").ds("MOT").de("INL").getString("").trim(), vSFont);
    }

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.TptLopCod"))) )
    {
      // The loading place code is masked for either flow under Client.AW.TptLopCod. Its name at
      // offset 6.0 is printed without any masking test.
      page.addString(baseColumn + 4.7 , baseLine + interLine*lineNo, "xxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.TptLopCod"))) )
    {
      page.addString(baseColumn + 4.7 , baseLine + interLine*lineNo, "xxxxx", vSFont);
    }
    else
    {
      page.addString(baseColumn + 4.7 , baseLine + interLine*lineNo, doc.ds("TPT").ds("LOP").de("COD").getString("").trim(), vSFont);
    }

    page.addString(baseColumn + 6.0 , baseLine + interLine*lineNo, doc.ds("TPT").ds("LOP").de("NAM").getString("").trim(), vSFont);

    // FIN TopCod

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.FinTopCod"))) )
    {

      // The terms of payment code reads key .AW.FinTopCod for both flows. The name at offset 10.3
      // is printed unmasked in every case.
      page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.FinTopCod"))) )
    {
      page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo, "xxx", vSFont);
    }    

    else
    {   
      page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo, doc.ds("FIN").ds("TOP").de("COD").getString("").trim(), vSFont);
    }
    page.addString(baseColumn + 10.3 , baseLine + interLine*lineNo, doc.ds("FIN").ds("TOP").de("NAM").getString("").trim(), vSFont);
    lineNo++;

    // Row 22 repeats the Bank: label further left and prints the bank name, which has no masking
    // test.
    page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo, lng("Bank:"), vSFont);
    page.addString(baseColumn + 10.8 , baseLine + interLine*lineNo, doc.ds("FIN").ds("BNK").de("NAM").getString("").trim(), vSFont);
    lineNo++;

    // TPT CuoCod
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.TptCuoCod"))) )
    {
      // Row 23: clearance office code and name, goods location, bank branch and the Cont: field.
      page.addString(baseColumn + 0.2, baseLine + interLine*lineNo, "xxxxx", vSFont);
    }    
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.TptCuoCod"))) )
    {
      page.addString(baseColumn + 0.2, baseLine + interLine*lineNo, "xxxxx", vSFont);
    }
    else
    {    
      page.addString(baseColumn + 0.2 , baseLine + interLine*lineNo, doc.ds("TPT").ds("CUO").de("COD").getString("").trim(), vSFont);
    }


    page.addString(baseColumn + 1.5, baseLine + interLine*lineNo, doc.ds("TPT").ds("CUO").de("NAM").getString("").trim(), vSFont);

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.TptLoc"))) )
    {
      // Goods location placeholder of 17 x characters for either flow under .AW.TptLoc.
      page.addString(baseColumn + 4.7, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }    
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.TptLoc"))) )
    {
      page.addString(baseColumn + 4.7, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {
      page.addString(baseColumn + 4.7, baseLine + interLine*lineNo, doc.ds("TPT").de("LOC").getString("").trim(), vSFont);
    }

    // FIN Bank Branch
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.FinBnkBra"))) )
    {
      // The Branch: label is printed in every branch of this test. Only the value at 11.0 is
      // masked.
      page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo, lng("Branch:") + " ", vSFont);
      page.addString(baseColumn + 11.0 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.FinBnkBra"))) )
    {
      page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo, lng("Branch:") + " ", vSFont);
      page.addString(baseColumn + 11.0 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }    
    else
    {
      page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo, lng("Branch:") + " ", vSFont);
      page.addString(baseColumn + 11.0 , baseLine + interLine*lineNo, doc.ds("FIN").ds("BNK").de("BRA").getString("").trim(), vSFont);
    }

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.FinBnkFre"))) )
    {
      // The Cont: label stays in every branch. The 35-character placeholder or BNK.FRE goes at
      // 13.2.
      page.addString(baseColumn + 12 , baseLine + interLine*lineNo, lng("Cont:"), vSFont);
      page.addString(baseColumn + 13.2 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.FinBnkFre"))) )
    {
      page.addString(baseColumn + 12 , baseLine + interLine*lineNo, lng("Cont:"), vSFont);
      page.addString(baseColumn + 13.2 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }    
    else
    {
      page.addString(baseColumn + 12 , baseLine + interLine*lineNo, lng("Cont:"), vSFont);
      page.addString(baseColumn + 13.2 , baseLine + interLine*lineNo, doc.ds("FIN").ds("BNK").de("FRE").getString("").trim(), vSFont);
    }
    // Two increments leave row 24 blank, so item 1 starts at row 25, at y = 0.3 + 0.42 × 25 =
    // 10.8.
    lineNo++;


    lineNo++;

    // Item Section
    KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)doc.ds("ITM");
    // at() is numbered from 1 here and in the continuation loop. The first page reads item 1
    // without checking the count, so this layout expects the ITM set to contain at least one item.
    DS_Itm itm = (DS_Itm)itm_sds.at(1);


    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmPckMrkMk1"))) )
    {
      page.addString(baseColumn + 0.5, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmPckMrkMk1"))) )
    {
      page.addString(baseColumn + 0.5, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }    
    else
    {
      page.addString(baseColumn + 0.5, baseLine + interLine*lineNo, itm.ds("PCK").ds("MRK").de("MK1").getString("").trim(), vSFont);
    }

    // The item rank and first HS code part are printed without a masking test.
    page.addString(baseColumn + 10.3, baseLine + interLine*lineNo, itm.de("RNK").getString("").trim(), vSFont);
    page.addString(baseColumn + 11.6,baseLine + interLine*lineNo, itm.ds("TAR").ds("HSC").de("NB1").getString("").trim(), vSFont);


    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarHscNb2"))) )
    {
      // The second HS code part is masked with three x characters for either flow under
      // Client.AW.ItmTarHscNb2.
      page.addString(baseColumn + 13.9,baseLine + interLine*lineNo, "xxx", vSFont);
    }    
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarHscNb2"))) )
    {
      page.addString(baseColumn + 13.9,baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else
    {    
      page.addString(baseColumn + 13.9,baseLine + interLine*lineNo, itm.ds("TAR").ds("HSC").de("NB2").getString("").trim(), vSFont);
    }

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarHscNb5"))) )
    {
      // Fifth HS part placeholder of 11 x characters for either flow under Client.AW.ItmTarHscNb5.
      page.addString(baseColumn + 17.1, baseLine + interLine*lineNo, "xxxxxxxxxxx", vSFont);
    }

    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarHscNb5"))) )
    {
      page.addString(baseColumn + 17.1, baseLine + interLine*lineNo, "xxxxxxxxxxx", vSFont);
    }    

    else
    {    
      page.addString(baseColumn + 17.1, baseLine + interLine*lineNo, itm.ds("TAR").ds("HSC").de("NB5").getString("").trim(), vSFont);
    }

    // Row 26 holds only the second marks line.
    lineNo++;

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmPckMrkMk2"))) )
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }    
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmPckMrkMk2"))) )
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }    
    else
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, itm.ds("PCK").ds("MRK").de("MK2").getString("").trim(), vSFont);
    }

    // Row 27: package count, package type code and name, origin country and region, gross mass and
    // preference.
    lineNo++;

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmPckNbr"))) )
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmPckNbr"))) )
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else
    {
      // The package number is masked with three x characters under Client.AW.ItmPckNbr, the same
      // key that masks the declaration-level package count on row 5.
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, itm.ds("PCK").de("NBR").getString("").trim(), vSFont);
    }

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmPckTypCod"))) )
    {
      page.addString(baseColumn + 3.0 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmPckTypCod"))) )
    {
      page.addString(baseColumn + 3.0 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {
      page.addString(baseColumn + 3.0 , baseLine + interLine*lineNo, itm.ds("PCK").ds("TYP").de("COD").getString("").trim(), vSFont); // CT
    }

    // The package type name and the origin country after it are printed unmasked.
    page.addString(baseColumn + 5.0 , baseLine + interLine*lineNo, itm.ds("PCK").ds("TYP").de("NAM").getString("").trim(), vSFont); // CT

    page.addString(baseColumn + 11.9, baseLine + interLine*lineNo, itm.ds("GDS").ds("ORG").de("CTY").getString("").trim(),vSFont);

    // CRG
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsOrgCrg"))) )
    {
      // The origin region is masked only for the export flow. An import flow prints GDS.ORG.CRG.
      page.addString(baseColumn + 12.7,baseLine + interLine*lineNo, "xx", vSFont);
    }
    else
    {      
      page.addString(baseColumn + 12.7,baseLine + interLine*lineNo, itm.ds("GDS").ds("ORG").de("CRG").getString("").trim(), vSFont);
    }

    //WGT Gross
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmVitWgtGrs"))) )
    {
      // The placeholder starts at offset 13.9, while the real gross mass starts at 13.4 as a
      // 15-character padded string, so its digits sit at the right end of that width.
      page.addString(baseColumn + 13.9, baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmVitWgtGrs"))) )
    {
      page.addString(baseColumn + 13.9, baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else
    {
      final String strval    = itm.ds("VIT").ds("WGT").de("GRS").getString("").trim(); //1.000
      // The WGT pattern applies. An empty mass stays empty and prints nothing.
      page.addString(baseColumn + 13.4, baseLine + interLine*lineNo, formatNumericString(strval, grsMassFormat), vSFont);
    }


    //Tariff PRF
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarPrf"))) )
    {
      // Preference placeholder of 17 x characters for either flow under Client.AW.ItmTarPrf.
      page.addString(baseColumn + 17.0, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarPrf"))) )
    {
      page.addString(baseColumn + 17.0, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {
      page.addString(baseColumn + 17.0, baseLine + interLine*lineNo, itm.ds("TAR").de("PRF").getString("").trim(), vSFont);
    }

    // Row 28: containers 1 and 2 at offsets 0.5 and 6.0.
    lineNo++;
    //Containers 1 and 2

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsCtnCt1"))) )
    {
      // Each of the four container fields has its own key, Client.AW.ItmGdsCtnCt1 to Ct4, and
      // masks with 17 x characters for either flow.
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsCtnCt1"))) )
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {   
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, itm.ds("GDS").ds("CTN").de("CT1").getString("").trim(), vSFont);
    }

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsCtnCt2"))) )
    {
      page.addString(baseColumn + 6.0 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsCtnCt2"))) )
    {
      page.addString(baseColumn + 6.0 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {    
      page.addString(baseColumn + 6.0 , baseLine + interLine*lineNo, itm.ds("GDS").ds("CTN").de("CT2").getString("").trim(), vSFont);
    }

    // Row 29: containers 3 and 4, extended and national procedure codes, net mass and quota.
    lineNo++;
    //Containers 3 and 4

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsCtnCt3"))) )
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsCtnCt3"))) )
    {
      page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }    
    else
    {
      page.addString(baseColumn+0.5 , baseLine + interLine*lineNo, itm.ds("GDS").ds("CTN").de("CT3").getString("").trim(), vSFont);
    }

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsCtnCt4"))) )
    {
      page.addString(baseColumn + 6.0 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsCtnCt4"))) )
    {
      page.addString(baseColumn + 6.0 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {
      page.addString(baseColumn + 6.0 , baseLine + interLine*lineNo, itm.ds("GDS").ds("CTN").de("CT4").getString("").trim(), vSFont);
    }

    // Extended Tariff
    page.addString(baseColumn + 11.6 , baseLine + interLine*lineNo, itm.ds("TAR").ds("PRC").de("EXT").getString("").trim(), vSFont);


    // Tariff Prc Nat
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarPrcNat"))) )
    {
      // National procedure placeholder for either flow under Client.AW.ItmTarPrcNat. The extended
      // procedure printed just before it has no masking test.
      page.addString(baseColumn + 12.8 , baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarPrcNat"))) )
    {
      page.addString(baseColumn + 12.8 , baseLine + interLine*lineNo, "xxx", vSFont);
    }        
    else
    {
      page.addString(baseColumn + 12.8 , baseLine + interLine*lineNo, itm.ds("TAR").ds("PRC").de("NAT").getString("").trim(), vSFont);
    }


    // WGT Net
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmVitWgtNet"))) )
    {
      page.addString(baseColumn + 13.9, baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmVitWgtNet"))) )
    {
      page.addString(baseColumn + 13.9, baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else
    {
      final String strval    = itm.ds("VIT").ds("WGT").de("NET").getString("").trim(); //1.000
      // Net mass uses the NETMASS pattern and the same 13.4 start as gross mass, with a three-x
      // placeholder at 13.9 when masked.
      page.addString(baseColumn + 13.4, baseLine + interLine*lineNo, formatNumericString(strval, netMassFormat), vSFont);
    }

    // Quota
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarQuo"))) )
    {
      page.addString(baseColumn + 17.0 , baseLine + interLine*lineNo, "xxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarQuo"))) )
    {
      page.addString(baseColumn + 17.0 , baseLine + interLine*lineNo, "xxxxxx", vSFont);
    }
    else
    {    
      // The quota is masked with six x characters for either flow under Client.AW.ItmTarQuo.
      page.addString(baseColumn + 17.0 , baseLine + interLine*lineNo, itm.ds("TAR").de("QUO").getString("").trim(), vSFont);
    }

    // Rows 30 to 34 hold the description block. DSC lines go on rows 30, 31 and 34, DS3 on row 32,
    // and the transport link on row 33.
    lineNo++;

    // Description

    StringTokenizer  st_gdsDsc = new StringTokenizer( itm.ds("GDS").de("DSC").getString("").trim(), "\n");

    // Under Client.AW.ItmGdsDsc both flows print a 44-x placeholder and the tokenizer is not
    // advanced. Rows 31 and 34 repeat the same test, so the description is either fully masked or
    // read line by line.
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsDsc"))) )
    {
      page.addString(baseColumn + 0.5, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsDsc"))) )
    {
      page.addString(baseColumn + 0.5, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {
      // The first description line is indented by 0.5. The later DSC lines start at baseColumn
      // itself.
      if(st_gdsDsc.hasMoreTokens())
      {
        page.addString(baseColumn + 0.5, baseLine + interLine*lineNo,
                       limitLengthOfString(st_gdsDsc.nextToken(),maxLengthOfMemoLine), vSFont);
      }
    }

    lineNo++;

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsDsc"))) )
    {
      page.addString(baseColumn, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsDsc"))) )
    {
      page.addString(baseColumn, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {
      if(st_gdsDsc.hasMoreTokens())
      {
        page.addString(baseColumn, baseLine + interLine*lineNo,
                       limitLengthOfString(st_gdsDsc.nextToken(),maxLengthOfMemoLine), vSFont);
      }
    }

    lineNo++;
    // Description 3
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsDsc3"))) )
    {
      page.addString(baseColumn, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsDsc3"))) )
    {
      page.addString(baseColumn, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {
      // Description 3 has its own key. When unmasked, DS3 is printed, cut to 44 characters, only
      // if DSC still has a line left after the first two. The check consumes nothing, so the third
      // DSC line still appears on row 34.
      if(st_gdsDsc.hasMoreTokens())
      {
        page.addString(baseColumn, baseLine + interLine*lineNo,
                       limitLengthOfString(itm.ds("GDS").de("DS3").getString("").trim(), 44), vSFont);
      }
    }

    lineNo++;



    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmLnkTpt"))) )
    {
      page.addString(baseColumn + 11.6 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmLnkTpt"))) )
    {
      page.addString(baseColumn + 11.6 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {
      // The transport document link on row 33 is masked for either flow with 26 x characters under
      // Client.AW.ItmLnkTpt.
      page.addString(baseColumn + 11.6 , baseLine + interLine*lineNo, itm.ds("LNK").de("TPT").getString("").trim(), vSFont);
    }

    lineNo++;


    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsDsc"))) )
    {
      page.addString(baseColumn , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsDsc"))) )
    {
      page.addString(baseColumn , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }    
    else
    {
      // Reads the third DSC line. Any fourth or later description line is not printed on the first
      // page.
      if (st_gdsDsc.hasMoreTokens())
      {
        page.addString(baseColumn , baseLine + interLine*lineNo,
                       limitLengthOfString(st_gdsDsc.nextToken(),maxLengthOfMemoLine), vSFont);
      }
    }

    lineNo++;

    // LIC Number
    page.addString(baseColumn + 0.2 , baseLine + interLine*lineNo, lng("Nr. licentei") + " ", vSFont);
    // Row 35 begins with the licence label at 0.2, printed outside the masking test, followed by
    // the licence code at 3.1.
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmLicCod"))) )
    {
      page.addString(baseColumn + 3.1, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmLicCod"))) )
    {
      page.addString(baseColumn + 3.1,baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {    
      page.addString(baseColumn + 3.1,baseLine + interLine*lineNo, itm.ds("LIC").de("COD").getString("").trim(), vSFont);
    }

    // Valuta License
    page.addString(baseColumn + 5.0 , baseLine + interLine*lineNo, lng("D.Val.") + " ", vSFont);
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmLicAmtVal"))) )
    {
      page.addString(baseColumn + 6.4, baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else if ( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmLicAmtVal"))) )
    {
      page.addString(baseColumn + 6.4, baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else
    {
      final String strval    = itm.ds("LIC").ds("AMT").de("VAL").getString("").trim(); //1.000
      // The licence value uses formatNumericString2: the same parsing and NMU pattern as other
      // money values, but without the 15-character padding, so it starts right at offset 6.4 after
      // the D.Val. label.
      page.addString(baseColumn + 6.4, baseLine + interLine*lineNo, formatNumericString2(strval, nmuFormat), vSFont);
    }


    // Quantity
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmLicAmtQty"))) )
    {
      page.addString(baseColumn + 8.8, baseLine + interLine*lineNo, "xxx", vSFont);
    }

    else if ( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmLicAmtQty"))) )
    {
      page.addString(baseColumn + 8.8, baseLine + interLine*lineNo, "xxx", vSFont);
    }
    else
    {    
      // The licence quantity is printed as stored and trimmed, with no numeric formatting.
      page.addString(baseColumn + 8.8, baseLine + interLine*lineNo, itm.ds("LIC").ds("AMT").de("QTY").getString("").trim(), vSFont);
    }

    //SUP Quantity
    KNumberedSubDataSet sup_sds = (KNumberedSubDataSet)itm.ds("TAR").ds("SUP");
    // Only supplementary unit 1 of the item is read. Further SUP entries do not appear on the
    // form.
    DS_Sup  sup = (DS_Sup)sup_sds.at(1);

    // The unit code goes at 11.5. The padded quantity below starts slightly to its left at 11.25.
    page.addString(baseColumn + 11.5 , baseLine + interLine*lineNo, sup.de("COD").getString("").trim(), vSFont); // Unit Measure

    {
      // QTY
      final String strval    = sup.de("QTY").getString("").trim(); //1.000
      // The SUP pattern applies. An empty quantity stays empty and prints nothing.
      page.addString(baseColumn + 11.25, baseLine + interLine*lineNo, formatNumericString(strval, supFormat), vSFont);
    }

    // PRICE
    {
      final String strval    = itm.ds("TAR").de("PRI").getString("").trim(); //1.000
      // The item price is formatted with the NMU pattern and padded, starting at offset 13.9.
      page.addString(baseColumn + 13.9, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
    }

    // VTcod
    if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarVmt"))) )
    {
      // The valuation method is masked only for the import flow, with a single x. The export flow
      // prints TAR.VTM.
      page.addString(baseColumn + 17.35 ,baseLine + interLine*lineNo, "x", vSFont);
    }
    else
    {
      page.addString(baseColumn + 17.35 ,baseLine + interLine*lineNo, itm.ds("TAR").de("VTM").getString("").trim(), vSFont);
    }
    // Row 36 holds the tariff VDT at 1.3, printed as stored without numeric formatting, unlike the
    // general VDT on row 11.
    lineNo++;

    // Tariff VDT
    page.addString(baseColumn + 1.3 , baseLine + interLine*lineNo, itm.ds("TAR").de("VDT").getString("").trim(), vSFont);

    lineNo++;

    //ATT,AIC - Additional informations

    page.addString(baseColumn + 0.2 , baseLine + interLine*lineNo, itm.ds("TAR").de("ATT").getString("").trim(), vSFont);
    // Row 37: ATT at 0.2 and AIC at 12.2, followed by the VIT.ADJ value formatted with the RAT
    // pattern at 15.0.
    page.addString(baseColumn + 12.2 , baseLine + interLine*lineNo, itm.ds("TAR").de("AIC").getString("").trim(), vSFont);

    {
      // ADJ
      final String strval    = itm.ds("VIT").de("ADJ").getString("").trim(); //1.000
      page.addString(baseColumn + 15.0, baseLine + interLine*lineNo, formatNumericString(strval, ratFormat), vSFont);
    }
    lineNo++;

    // Previous
    page.addString(baseColumn + 0.2, baseLine + interLine*lineNo, itm.ds("LNK").ds("PRV").de("DOC").getString("").trim(), vSFont);
    // Row 38: previous document and warehouse references, both unmasked.
    page.addString(baseColumn + 9.0, baseLine + interLine*lineNo, itm.ds("LNK").ds("PRV").de("WHS").getString("").trim(), vSFont);

    lineNo++;

    // Observations
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTxtRsv"))) )
    {
      // Row 39: reserved text is masked with 20 x characters and free text with 35, each under its
      // own key for either flow. The statistical value follows at 15.0.
      page.addString(baseColumn + 0.2 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTxtRsv"))) )
    {
      page.addString(baseColumn + 0.2 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {
      page.addString(baseColumn + 0.2 , baseLine + interLine*lineNo, itm.ds("TXT").de("RSV").getString("").trim() , vSFont);
    }

    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTxtFre"))) )
    {
      page.addString(baseColumn + 6.7, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTxtFre"))) )
    {
      page.addString(baseColumn + 6.7, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
    }
    else
    {    
      page.addString(baseColumn + 6.7, baseLine + interLine*lineNo, itm.ds("TXT").de("FRE").getString("").trim() , vSFont);
    }

    {
      // STV
      final String strval    = itm.ds("VIT").de("STV").getString("").trim(); //1.000
      // The item statistical value VIT.STV uses the NMU pattern.
      page.addString(baseColumn + 15.0, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
    }

    lineNo++;
    lineNo++;

    // Tax Section I
    KNumberedSubDataSet tax_sds = (KNumberedSubDataSet)itm.ds("TAX").ds("LIN");
    // Tax lines are read by number from 1 to 8 without a count check. The first page prints all
    // eight on rows 41 to 48, each with code at 0, base at 0.3, rate at 2.8, amount at 5.3 and
    // method of payment at 8.7.
    DS_Tax tax1 = (DS_Tax)tax_sds.at(1); 

    page.addString(baseColumn + 0 , baseLine + interLine*lineNo, tax1.de("COD").getString("").trim(), vSFont);

    {
      // BSE
      final String strval    = tax1.de("BSE").getString("").trim(); //1.000
      // Tax base and rate both use the Taxes pattern and the amount uses NMU, so the three numbers
      // on one line can differ in decimals.
      page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
    }
    {
      // RAT
      final String strval    = tax1.de("RAT").getString("").trim(); //1.000
      page.addString(baseColumn + 2.8, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
    }
    {
      // AMT
      final String strval    = tax1.de("AMT").getString("").trim(); //1.000
      page.addString(baseColumn + 5.3, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
    }

    page.addString(baseColumn + 8.7, baseLine + interLine*lineNo, tax1.de("MOP").getString("").trim(), vSFont);

    // FIN ACC
    if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.FinAcc"))) )
    {

      page.addString(baseColumn + 9.3, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }
    else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.FinAcc"))) )
    {
      page.addString(baseColumn + 9.3, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
    }    

    else
    {    
      page.addString(baseColumn + 9.3, baseLine + interLine*lineNo, doc.ds("FIN").de("ACC").getString("").trim(), vSFont);
    }
    // The warehouse code and warehouse time share row 41, with a literal slash separator at 15.8
    // between them.
    page.addString(baseColumn + 13.8, baseLine + interLine*lineNo, doc.ds("WHS").de("COD").getString("").trim(), vSFont);

    {
      page.addString(baseColumn + 15.8 , baseLine + interLine*lineNo, " / ", vSFont);
    }

    page.addString(baseColumn + 16.4 , baseLine + interLine*lineNo, doc.ds("WHS").de("TIM").getString("").trim(), vSFont);

    lineNo++;

    DS_Tax tax2 = (DS_Tax)tax_sds.at(2);

    page.addString(baseColumn + 0, baseLine + interLine*lineNo, tax2.de("COD").getString("").trim(), vSFont);

    {
      // BSE
      final String strval    = tax2.de("BSE").getString("").trim(); //1.000
      page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
    }
    {
      // RAT
      final String strval    = tax2.de("RAT").getString("").trim(); //1.000
      page.addString(baseColumn + 2.8, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
    }
    {
      // AMT
      final String strval    = tax2.de("AMT").getString("").trim(); //1.000
      page.addString(baseColumn + 5.3, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
    }

    page.addString(baseColumn + 8.7, baseLine + interLine*lineNo, tax2.de("MOP").getString("").trim(), vSFont);
    page.addString(baseColumn + 16.4, baseLine + interLine*lineNo, doc.ds("FIN").ds("AMT").de("MNL").getString("").trim(), vSFont);

    lineNo++;

    DS_Tax tax3 = (DS_Tax)tax_sds.at(3);

    page.addString(baseColumn + 0, baseLine + interLine*lineNo, tax3.de("COD").getString("").trim(), vSFont);

    {
      // BSE
      final String strval    = tax3.de("BSE").getString("").trim(); //1.000
      page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
    }
    {
      // RAT
      final String strval    = tax3.de("RAT").getString("").trim(); //1.000
      page.addString(baseColumn + 2.8, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
    }
    {
      // AMT
      final String strval    = tax3.de("AMT").getString("").trim(); //1.000
      page.addString(baseColumn + 5.3, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
    }

    page.addString(baseColumn + 8.7, baseLine + interLine*lineNo, tax3.de("MOP").getString("").trim(), vSFont); // Mod Plata
    page.addString(baseColumn + 9.2, baseLine + interLine*lineNo, lng("Modalitate Plata"), vSFont); // Mod Plata
    page.addString(baseColumn + 13.0, baseLine + interLine*lineNo, doc.ds("FIN").de("MPN").getString("").trim(), vSFont); // Mod Plata

    lineNo++;

    DS_Tax tax4 = (DS_Tax)tax_sds.at(4);

    page.addString(baseColumn + 0, baseLine + interLine*lineNo, tax4.de("COD").getString("").trim(), vSFont);

    {
      // BSE
      final String strval    = tax4.de("BSE").getString("").trim(); //1.000
      page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
    }
    {
      // RAT
      final String strval    = tax4.de("RAT").getString("").trim(); //1.000
      page.addString(baseColumn + 2.8, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
    }
    {
      // AMT
      final String strval    = tax4.de("AMT").getString("").trim(); //1.000
      page.addString(baseColumn + 5.3, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
    }


    page.addString(baseColumn + 8.7, baseLine + interLine*lineNo, tax4.de("MOP").getString("").trim(), vSFont);
    page.addString(baseColumn + 9.2, baseLine + interLine*lineNo, lng("Nr. validare"), vSFont);
    // Row 44: IDE.AST series at 13.0, number at 13.2 and date at 15.8. A null date prints as an
    // empty string through formatDate.
    page.addString(baseColumn + 13.0, baseLine + interLine*lineNo, doc.ds("IDE").ds("AST").de("SER").getString("").trim(), vSFont);
    page.addString(baseColumn + 13.2, baseLine + interLine*lineNo, doc.ds("IDE").ds("AST").de("NBR").getString("").trim(), vSFont);
    page.addString(baseColumn + 15.8, baseLine + interLine*lineNo, formatDate((java.util.Date) doc.ds("IDE").ds("AST").de("DAT").getContent()), vSFont);



    lineNo++;

    DS_Tax tax5 = (DS_Tax)tax_sds.at(5);

    page.addString(baseColumn + 0, baseLine + interLine*lineNo, tax5.de("COD").getString("").trim(), vSFont);

    {
      // BSE
      final String strval    = tax5.de("BSE").getString("").trim(); //1.000
      page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
    }
    {
      // RAT
      final String strval    = tax5.de("RAT").getString("").trim(); //1.000
      page.addString(baseColumn + 2.8, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
    }
    {
      // AMT
      final String strval    = tax5.de("AMT").getString("").trim(); //1.000
      page.addString(baseColumn + 5.3, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
    }

    page.addString(baseColumn + 8.7, baseLine + interLine*lineNo, tax5.de("MOP").getString("").trim(), vSFont);
    page.addString(baseColumn + 9.2, baseLine + interLine*lineNo, lng("Nr. borderou"), vSFont);
    page.addString(baseColumn + 13.0, baseLine + interLine*lineNo, doc.ds("IDE").ds("RCP").de("SER").getString("").trim(), vSFont);
    page.addString(baseColumn + 13.2, baseLine + interLine*lineNo, doc.ds("IDE").ds("RCP").de("NBR").getString("").trim(), vSFont);
    page.addString(baseColumn + 15.8, baseLine + interLine*lineNo, formatDate((java.util.Date) doc.ds("IDE").ds("RCP").de("DAT").getContent()), vSFont);

    lineNo++;

    DS_Tax tax6 = (DS_Tax)tax_sds.at(6);

    page.addString(baseColumn + 0, baseLine + interLine*lineNo, tax6.de("COD").getString("").trim(), vSFont);

    {
      // BSE
      final String strval    = tax6.de("BSE").getString("").trim(); //1.000
      page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
    }
    {
      // RAT
      final String strval    = tax6.de("RAT").getString("").trim(); //1.000
      page.addString(baseColumn + 2.8, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
    }
    {
      // AMT
      final String strval    = tax6.de("AMT").getString("").trim(); //1.000
      page.addString(baseColumn + 5.3, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
    }


    page.addString(baseColumn + 8.7, baseLine + interLine*lineNo, tax6.de("MOP").getString("").trim(), vSFont);
    // Row 46: guaranty label, FIN.GTY.AMT formatted with NMU at 12.2, and its date at 15.8.
    page.addString(baseColumn + 9.2, baseLine + interLine*lineNo, lng("Guaranty"), vSFont);
    {
      // Guaranty amount
      final String strval    = doc.ds("FIN").ds("GTY").de("AMT").getString("").trim(); //1.000
      page.addString(baseColumn + 12.2, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
    }

    page.addString(baseColumn + 15.8, baseLine + interLine*lineNo, formatDate((java.util.Date)doc.ds("FIN").ds("GTY").de("DAT").getContent()), vSFont);

    lineNo++;

    DS_Tax tax7 = (DS_Tax)tax_sds.at(7);

    page.addString(baseColumn + 0, baseLine + interLine*lineNo, tax7.de("COD").getString("").trim(), vSFont);

    {
      // BSE
      final String strval    = tax7.de("BSE").getString("").trim(); //1.000
      page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
    }
    {
      // RAT
      final String strval    = tax7.de("RAT").getString("").trim(); //1.000
      page.addString(baseColumn + 2.8, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
    }
    {
      // AMT
      final String strval    = tax7.de("AMT").getString("").trim(); //1.000
      page.addString(baseColumn + 5.3, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
    }


    page.addString(baseColumn + 8.7, baseLine + interLine*lineNo, tax7.de("MOP").getString("").trim(), vSFont);
    // Row 47: the Total global label with FIN.AMT.FEE at 12.2.
    page.addString(baseColumn + 9.2, baseLine + interLine*lineNo, lng("Total global"), vSFont);
    {
      // FEE
      final String strval    = doc.ds("FIN").ds("AMT").de("FEE").getString("").trim(); //1.000
      page.addString(baseColumn + 12.2, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
    }

    lineNo++;

    DS_Tax tax8 = (DS_Tax)tax_sds.at(8);

    page.addString(baseColumn + 0, baseLine + interLine*lineNo, tax8.de("COD").getString("").trim(), vSFont);

    {
      // BSE
      final String strval    = tax8.de("BSE").getString("").trim(); //1.000
      page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
    }
    {
      // RAT
      final String strval    = tax8.de("RAT").getString("").trim(); //1.000
      page.addString(baseColumn + 2.8,baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
    }
    {
      // AMT
      final String strval    = tax8.de("AMT").getString("").trim(); //1.000
      page.addString(baseColumn + 5.3, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
    }


    page.addString(baseColumn + 8.7, baseLine + interLine*lineNo, tax8.de("MOP").getString("").trim(), vSFont);
    // Row 48: the Total SAD label with FIN.AMT.DTY at 12.2.
    page.addString(baseColumn + 9.2, baseLine + interLine*lineNo, lng("Total SAD"), vSFont);
    {
      // DTY
      final String strval    = doc.ds("FIN").ds("AMT").de("DTY").getString("").trim(); //1.000
      page.addString(baseColumn + 12.2, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
    }

    // Row 49 holds the item's tax total and its method of payment, under the amount and MOP
    // columns of the tax lines.
    lineNo++;

    {
      //Item ITA,  ITM
      final String strval    = itm.ds("TAX").de("AMT").getString("").trim(); //1.000
      page.addString(baseColumn + 5.3, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
    }

    page.addString(baseColumn + 8.7, baseLine + interLine*lineNo, itm.ds("TAX").de("MOP").getString("").trim(), vSFont);

    // Eleven increments move from row 49 to row 60, at y = 0.3 + 0.42 × 60 = 25.5, where the
    // trader section begins.
    lineNo++;
    lineNo++;
    lineNo++;
    lineNo++;
    lineNo++;
    lineNo++;
    lineNo++;
    lineNo++;
    lineNo++;
    lineNo++;
    lineNo++;

    // Trader Sect
    page.addString(baseColumn + 1.9, baseLine + interLine*lineNo, doc.ds("TRS").de("CTL").getString("").trim(), vSFont);
    // The PTY.CDE date goes on row 60. getContent is cast to Date, so the field must hold a Date
    // or null; a null prints as an empty string.
    page.addString(baseColumn + 13.2, baseLine + interLine*lineNo, formatDate((java.util.Date) doc.ds("PTY").de("CDE").getContent()), vSFont);
    lineNo++;

    // Row 61: SLS number and identifier, followed by the TRS.LIM date at 5.3.
    page.addString(baseColumn + 1.9, baseLine + interLine*lineNo, doc.ds("TRS").ds("SLS").de("NBR").getString("").trim(), vSFont);
    page.addString(baseColumn + 2.7, baseLine + interLine*lineNo, doc.ds("TRS").ds("SLS").de("IDE").getString("").trim(), vSFont);
    page.addString(baseColumn + 5.3, baseLine + interLine*lineNo, formatDate((java.util.Date) doc.ds("TRS").de("LIM").getContent()), vSFont);
    lineNo++;

    page.addString(baseColumn + 1.9, baseLine + interLine*lineNo, doc.ds("TRS").de("COF").getString("").trim(), vSFont);
    // Row 62: TRS.COF at 1.9 and DEC.REP at 9.8.
    page.addString(baseColumn + 9.8, baseLine + interLine*lineNo, doc.ds("DEC").de("REP").getString("").trim(), vSFont);
    lineNo++;
    lineNo++;
    lineNo++;

    // The first page is appended here, before any continuation page is built, so pages are added
    // in form order.
    append(page,pageFormat);

    // One continuation form per three further items
    for (int i=2;i <= itm_sds.countDocuments();i+=3 )
    {
      // The loop variable i is the first item of each continuation form: 2, 5, 8 and so on, while
      // i does not exceed the item count. With six items it runs for i = 2 (items 2 to 4) and i =
      // 5 (items 5 and 6). With one item it does not run.
      pageNo++;
      // Each continuation form gets a PrintablePage of its own, built on the same pageFormat as
      // the first.
      page = new PrintablePage(pageFormat);

      // Offsets from top left
      lineNo = 0;
      // These resets are needed. The previous form's tax section ends with baseColumn at 2.1 + 9.1
      // = 11.2 and lineNo at 65, so without them the next form would start in the right column
      // near the bottom.
      baseColumn = 2.1;
      baseLine = 0.3;
      interLine = 0.42;


      // The header shows the exporter code for flow E and the consignee code otherwise, so any
      // other flow value, including empty, takes the consignee branch. Masking reads .AW.CmpExpCod
      // or .AW.CmpConCod.
      if (doc.ds("PTY").de("FLW").getString("").trim().equals("E"))
      {
        if( "P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.CmpExpCod")) )
        {
          page.addString(baseColumn + 4.5 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
        }
        else
        {
          page.addString(baseColumn + 4.5 , baseLine + interLine*lineNo, doc.ds("CMP").ds("EXP").de("COD").getString("").trim(), vSFont);
        }
      }
      else
      {
        if( "P".equals(GlobalConfigUtilities.getProperty(doc, ".AW.CmpConCod")) )
        {
          page.addString(baseColumn + 4.5 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
        }
        else
        {
          page.addString(baseColumn + 4.5 , baseLine + interLine*lineNo, doc.ds("CMP").ds("CON").de("COD").getString("").trim(), vSFont);
        }
      }

      // The Office label goes at 12.5. The office code captured on the first page, cut to five
      // characters, goes at 15.0.
      page.addString(baseColumn + 12.5 , baseLine + interLine*lineNo, lng("Office:") + " ", vSFont);
      page.addString(baseColumn + 15.0 , baseLine + interLine*lineNo, limitLengthOfString(CustomsOfficeCode,CustomsOfficeCodeLength), vSFont);

      lineNo++;

      // The same flow choice as the code above: exporter name for E, consignee name otherwise,
      // split on newlines. Up to three lines are printed on rows 1 to 3, with no masking test.
      StringTokenizer st_expOrCon;
      if (doc.ds("PTY").de("FLW").getString("").trim().equals("E"))
      {
        st_expOrCon = new StringTokenizer(doc.ds("CMP").ds("EXP").de("NAM").getString("").trim(), "\n");
      }
      else
      {
        st_expOrCon = new StringTokenizer(doc.ds("CMP").ds("CON").de("NAM").getString("").trim(), "\n");
      }

      if (st_expOrCon.hasMoreTokens())
      {
        // The first name line starts at baseColumn, without the 0.5 indent used for names on the
        // first page.
        page.addString(baseColumn , baseLine + interLine*lineNo,
                       limitLengthOfString(st_expOrCon.nextToken(),maxLengthOfMemoLine), vSFont);
      }

   // SAD
   page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo, doc.ds("IDE").ds("TYP").de("SAD").getString("").trim(), vSFont);
   // PRC
   page.addString(baseColumn + 10.2 , baseLine + interLine*lineNo, doc.ds("IDE").ds("TYP").de("PRC").getString("").trim(), vSFont);
   // TRS
   page.addString(baseColumn + 10.7 , baseLine + interLine*lineNo, doc.ds("IDE").ds("TYP").de("TRS").getString("").trim(), vSFont);
   // Customs Office Name
   page.addString(baseColumn + 12.5 , baseLine + interLine*lineNo, doc.ds("IDE").ds("CUO").de("NAM").getString("").trim(), vSFont);


   // Row 2 holds only the second name line.
   lineNo++;

   if (st_expOrCon.hasMoreTokens() ) // address 1
   {
     page.addString(baseColumn , baseLine + interLine*lineNo,
                    limitLengthOfString(st_expOrCon.nextToken(),maxLengthOfMemoLine), vSFont);
   }

   lineNo++;

   if (st_expOrCon.hasMoreTokens() ) // address 2
   {
     page.addString(baseColumn , baseLine + interLine*lineNo,
                    limitLengthOfString(st_expOrCon.nextToken(),maxLengthOfMemoLine), vSFont);
   }

   // The form number is derived from i: i = 2 gives (3 / 3) + 1 = 2, and i = 5 gives (6 / 3) + 1 =
   // 3, matching this page's position in the set.
   int formNbr = (i + 1)/3 + 1;
   page.addString(baseColumn + 9.3 , baseLine + interLine*lineNo, (new Integer(formNbr)).toString(), vSFont);

   // The total form count is recomputed from the item count on every page and equals the value
   // printed on page 1.
   page.addString(baseColumn + 10.0, baseLine + interLine*lineNo, calculateTotNbrFrm(doc), vSFont);


   // Two increments skip row 4, so the first item slot of the form starts on row 5.
   lineNo++;

   lineNo++;

   for(int j=0; j<=2; j++)
   {
     // Slots past the item count become null. Every row advance below sits outside the null
     // checks, so an empty slot still takes its full 14 rows. The tax section therefore starts on
     // row 5 + 3 × 14 = 47 however many items the form holds.
     if (i+j <= itm_sds.countDocuments())
     {
       // Reuses the itm variable from the first page. From here on it refers to the item in the
       // current slot.
       itm = (DS_Itm)itm_sds.at(i + j);
     }
     else
     {
       itm = null;
     }

     if (itm != null)
     {
       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
       && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmPckMrkMk1"))) )
       {
         page.addString(baseColumn + 0.5, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
       && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmPckMrkMk1"))) )
       {
         page.addString(baseColumn + 0.5, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
       }    
       else
       {
         // Item rows repeat the first-page layout with the same offsets and masking keys. The
         // slot's first row holds marks, rank and HS parts.
         page.addString(baseColumn + 0.5, baseLine + interLine*lineNo, itm.ds("PCK").ds("MRK").de("MK1").getString("").trim(), vSFont);
       }

       page.addString(baseColumn + 10.3, baseLine + interLine*lineNo, itm.de("RNK").getString("").trim(), vSFont);

       page.addString(baseColumn + 11.6,baseLine + interLine*lineNo, itm.ds("TAR").ds("HSC").de("NB1").getString("").trim(), vSFont);


       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarHscNb2"))) )
       {
         page.addString(baseColumn + 13.9,baseLine + interLine*lineNo, "xxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarHscNb2"))) )
       {
         page.addString(baseColumn + 13.9,baseLine + interLine*lineNo, "xxx", vSFont);
       }    
       else
       {
         page.addString(baseColumn + 13.9,baseLine + interLine*lineNo, itm.ds("TAR").ds("HSC").de("NB2").getString("").trim(), vSFont);
       }

       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarHscNb5"))) )
       {
         page.addString(baseColumn + 17.1, baseLine + interLine*lineNo, "xxxxxxxxxxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarHscNb5"))) )
       {
         page.addString(baseColumn + 17.1, baseLine + interLine*lineNo, "xxxxxxxxxxx", vSFont);
       }    
       else
       {
         page.addString(baseColumn + 17.1, baseLine + interLine*lineNo, itm.ds("TAR").ds("HSC").de("NB5").getString("").trim(), vSFont);
       }
     }

     // Slot row 2: second marks line.
     lineNo++;

     if (itm != null)
     {
       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmPckMrkMk2"))) )
       {
         page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmPckMrkMk2"))) )
       {
         page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
       }    
       else
       {
         page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, itm.ds("PCK").ds("MRK").de("MK2").getString("").trim(), vSFont);
       }
     }

     // Slot row 3: package, origin, gross mass and preference, laid out as on first-page row 27.
     lineNo++;

     if (itm != null)
     {
       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmPckNbr"))) )
       {
         page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, "xxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmPckNbr"))) )
       {
         page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, "xxx", vSFont);
       }    
       else
       {
         page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, itm.ds("PCK").de("NBR").getString("").trim(), vSFont);
       }

       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty("Client.AW.ItmPckTypCod"))) )
       {
         page.addString(baseColumn + 3.0 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmPckTypCod"))) )
       {
         page.addString(baseColumn + 3.0 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
       }
       else
       {
         page.addString(baseColumn + 3.0 , baseLine + interLine*lineNo, itm.ds("PCK").ds("TYP").de("COD").getString("").trim(), vSFont); // CT
       }

       page.addString(baseColumn + 5.0 , baseLine + interLine*lineNo, itm.ds("PCK").ds("TYP").de("NAM").getString("").trim(), vSFont); // CT

       page.addString(baseColumn + 11.9, baseLine + interLine*lineNo, itm.ds("GDS").ds("ORG").de("CTY").getString("").trim(),vSFont);

       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsOrgCrg"))) )
       {
         page.addString(baseColumn + 12.7,baseLine + interLine*lineNo, "xx", vSFont);
       }
       else
       {
         page.addString(baseColumn + 12.7,baseLine + interLine*lineNo, itm.ds("GDS").ds("ORG").de("CRG").getString("").trim(), vSFont);
       }

       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmVitWgtGrs"))) )
       {
         page.addString(baseColumn + 13.9, baseLine + interLine*lineNo, "xxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmVitWgtGrs"))) )
       {
         page.addString(baseColumn + 13.9, baseLine + interLine*lineNo, "xxx", vSFont);
       }
       else
       {
         final String strval    = itm.ds("VIT").ds("WGT").de("GRS").getString("").trim(); //1.000
         page.addString(baseColumn + 13.4, baseLine + interLine*lineNo, formatNumericString(strval, grsMassFormat), vSFont);
       }

       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarPrf"))) )
       {
         page.addString(baseColumn + 17.0, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarPrf"))) )
       {
         page.addString(baseColumn + 17.0, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
       }
       else
       {    
         page.addString(baseColumn + 17.0, baseLine + interLine*lineNo, itm.ds("TAR").de("PRF").getString("").trim(), vSFont);
       }
     }
     // Slot row 4: containers 1 and 2.
     lineNo++;

     if (itm != null)
     {
       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsCtnCt1"))) )
       {
         page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsCtnCt1"))) )
       {
         page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
       }
       else
       {   
         page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, itm.ds("GDS").ds("CTN").de("CT1").getString("").trim(), vSFont);
       }

       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsCtnCt2"))) )
       {
         page.addString(baseColumn + 6.0 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsCtnCt2"))) )
       {
         page.addString(baseColumn + 6.0 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
       }    
       else
       {
         page.addString(baseColumn + 6.0 , baseLine + interLine*lineNo, itm.ds("GDS").ds("CTN").de("CT2").getString("").trim(), vSFont);
       }
     }
     // Slot row 5: containers 3 and 4, procedure codes, net mass and quota.
     lineNo++;

     if (itm != null)
     {
       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsCtnCt3"))) )
       {
         page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsCtnCt3"))) )
       {
         page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
       }    
       else
       {
         page.addString(baseColumn + 0.5 , baseLine + interLine*lineNo, itm.ds("GDS").ds("CTN").de("CT3").getString("").trim(), vSFont);
       }

       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsCtnCt4"))) )
       {
         page.addString(baseColumn + 6.0 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsCtnCt4"))) )
       {
         page.addString(baseColumn + 6.0 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
       }    
       else
       {    
         page.addString(baseColumn + 6.0 , baseLine + interLine*lineNo, itm.ds("GDS").ds("CTN").de("CT4").getString("").trim(), vSFont);
       }

       page.addString(baseColumn + 11.6 , baseLine + interLine*lineNo, itm.ds("TAR").ds("PRC").de("EXT").getString("").trim(), vSFont);

       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarPrcNat"))) )
       {
         page.addString(baseColumn + 12.8 , baseLine + interLine*lineNo, "xxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarPrcNat"))) )
       {
         page.addString(baseColumn + 12.8 , baseLine + interLine*lineNo, "xxx", vSFont);
       }        
       else
       {
         page.addString(baseColumn + 12.8 , baseLine + interLine*lineNo, itm.ds("TAR").ds("PRC").de("NAT").getString("").trim(), vSFont);
       }

       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmVitWgtNet"))) )
       {
         page.addString(baseColumn + 13.9, baseLine + interLine*lineNo, "xxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmVitWgtNet"))) )
       {
         page.addString(baseColumn + 13.9, baseLine + interLine*lineNo, "xxx", vSFont);
       }
       else
       {
         final String strval    = itm.ds("VIT").ds("WGT").de("NET").getString("").trim(); //1.000
         page.addString(baseColumn + 13.4, baseLine + interLine*lineNo, formatNumericString(strval, netMassFormat), vSFont);
       }

       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarQuo"))) )
       {
         page.addString(baseColumn + 17.0, baseLine + interLine*lineNo, "xxxxxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarQuo"))) )
       {
         page.addString(baseColumn + 17.0, baseLine + interLine*lineNo, "xxxxxx", vSFont);
       }
       else
       {    
         page.addString(baseColumn + 17.0, baseLine + interLine*lineNo, itm.ds("TAR").de("QUO").getString("").trim(), vSFont);
       }
     }
     // Slot rows 6 to 8 hold the description. Unlike the first page, no DS3 field is printed and
     // the third DSC line follows directly on row 8.
     lineNo++;

     if (itm != null)
     {
       // A new tokenizer for each item, so description lines of one item never spill into the next
       // slot.
       st_gdsDsc = new StringTokenizer(itm.ds("GDS").de("DSC").getString("").trim(), "\n");

       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsDsc"))) )
       {
         page.addString(baseColumn + 0.5, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsDsc"))) )
       {
         page.addString(baseColumn + 0.5, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
       }
       else if(st_gdsDsc.hasMoreTokens())
       {
         // When masked, the tokenizer is left untouched. The two following description rows test
         // the same key, so they are masked too.
         page.addString(baseColumn + 0.5, baseLine + interLine*lineNo,
                        limitLengthOfString(st_gdsDsc.nextToken(),maxLengthOfMemoLine), vSFont);
       }
     }
     // Slot row 7: second description line and the transport link at 11.6.
     lineNo++;

     if (itm != null)
     {
       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsDsc"))) )
       {
         page.addString(baseColumn , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsDsc"))) )
       {
         page.addString(baseColumn , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
       }    
       else if(st_gdsDsc.hasMoreTokens())
       {
         page.addString(baseColumn , baseLine + interLine*lineNo,
                        limitLengthOfString(st_gdsDsc.nextToken(),maxLengthOfMemoLine), vSFont);
       }

       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmLnkTpt"))) )
       {
         page.addString(baseColumn + 11.6 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmLnkTpt"))) )
       {
         page.addString(baseColumn + 11.6 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
       }
       else
       {
         page.addString(baseColumn + 11.6 , baseLine + interLine*lineNo, itm.ds("LNK").de("TPT").getString("").trim(), vSFont);
       }
     }
     lineNo++;

     if (itm != null)
     {
       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsDsc"))) )
       {
         page.addString(baseColumn , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsDsc"))) )
       {
         page.addString(baseColumn , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
       }    
       else if(st_gdsDsc.hasMoreTokens())
       {
         page.addString(baseColumn , baseLine + interLine*lineNo,
                        limitLengthOfString(st_gdsDsc.nextToken(),maxLengthOfMemoLine), vSFont);
       }
     }
     // Slot row 9: licence label, code, value, quantity, first supplementary unit, price and
     // valuation method.
     lineNo++;

     if (itm != null)
     {
       page.addString(baseColumn + 0.2 , baseLine + interLine*lineNo, lng("Nr. licentei") + " ", vSFont);

       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmLicCod"))) )
       {
         page.addString(baseColumn + 3.1, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmLicCod"))) )
       {
         page.addString(baseColumn + 3.1, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxx", vSFont);
       }
       else
       {    
         page.addString(baseColumn + 3.1, baseLine + interLine*lineNo, itm.ds("LIC").de("COD").getString("").trim(), vSFont);
       }

       page.addString(baseColumn + 5.0 , baseLine + interLine*lineNo, lng("D.Val.") + " ", vSFont);

       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmLicAmtVal"))) )
       {
         page.addString(baseColumn + 6.4, baseLine + interLine*lineNo, "xxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmLicAmtVal"))) )
       {
         page.addString(baseColumn + 6.4, baseLine + interLine*lineNo, "xxx", vSFont);
       }
       else
       {
         final String strval    = itm.ds("LIC").ds("AMT").de("VAL").getString("").trim(); //1.000
         page.addString(baseColumn + 6.4, baseLine + interLine*lineNo, formatNumericString2(strval,nmuFormat), vSFont);
       }

       if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmLicAmtQty"))) )
       {
         page.addString(baseColumn + 8.8, baseLine + interLine*lineNo, "xxx", vSFont);
       }
       else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmLicAmtQty"))) )
       {
         page.addString(baseColumn + 8.8, baseLine + interLine*lineNo, "xxx", vSFont);
       }    
       else
       {
         page.addString(baseColumn + 8.8, baseLine + interLine*lineNo, itm.ds("LIC").ds("AMT").de("QTY").getString("").trim(), vSFont);
       }

       // Reassigns the shared sup variables to this item's first supplementary unit.
       sup_sds = (KNumberedSubDataSet)itm.ds("TAR").ds("SUP");
       sup = (DS_Sup)sup_sds.at(1);

       page.addString(baseColumn + 11.5,baseLine + interLine*lineNo, sup.de("COD").getString("").trim(), vSFont); // Unit Measure

       {
         // QTY
         final String strval    = sup.de("QTY").getString("").trim(); //1.000
         page.addString(baseColumn + 11.25, baseLine + interLine*lineNo, formatNumericString(strval, supFormat), vSFont);
       }

       {
         // PRICE
         final String strval    = itm.ds("TAR").de("PRI").getString("").trim(); //1.000
         page.addString(baseColumn + 13.9, baseLine + interLine*lineNo, formatNumericString(strval,nmuFormat), vSFont);
       }


       if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
           && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTarVmt"))) )
       {
         page.addString(baseColumn + 17.35 ,baseLine + interLine*lineNo, "x", vSFont);
       }
       else
       {
         page.addString(baseColumn + 17.35 ,baseLine + interLine*lineNo, itm.ds("TAR").de("VTM").getString("").trim(), vSFont);
       }

      }
      // Slot row 10: tariff VDT.
      lineNo++;

      if (itm != null)
      {
        page.addString(baseColumn + 1.3 , baseLine + interLine*lineNo, itm.ds("TAR").de("VDT").getString("").trim(), vSFont);
      }
      // Slot row 11: ATT, AIC and ADJ.
      lineNo++;

      if (itm != null)
      {
        page.addString(baseColumn + 0.2 , baseLine + interLine*lineNo, itm.ds("TAR").de("ATT").getString("").trim(), vSFont);
        page.addString(baseColumn + 12.2 , baseLine + interLine*lineNo, itm.ds("TAR").de("AIC").getString("").trim(), vSFont);

        {
         // ADJ
         final String strval    = itm.ds("VIT").de("ADJ").getString("").trim(); //1.000
         page.addString(baseColumn + 15.0, baseLine + interLine*lineNo, formatNumericString(strval,ratFormat), vSFont);
        }
      }
      // Slot row 12: previous document and warehouse.
      lineNo++;

      if (itm != null)
      {
        page.addString(baseColumn + 0.2, baseLine + interLine*lineNo, itm.ds("LNK").ds("PRV").de("DOC").getString("").trim(), vSFont);
        page.addString(baseColumn + 9.0, baseLine + interLine*lineNo, itm.ds("LNK").ds("PRV").de("WHS").getString("").trim(), vSFont);
      }
      // Slot row 13: reserved text, free text and statistical value.
      lineNo++;

      if (itm != null)
      {
        if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
        && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTxtRsv"))) )
        {
          page.addString(baseColumn + 0.2 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxx", vSFont);
        }
        else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
            && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTxtRsv"))) )
        {
          page.addString(baseColumn + 0.2 , baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxx", vSFont);
        }  
        else
        {
          page.addString(baseColumn + 0.2 , baseLine + interLine*lineNo, itm.ds("TXT").de("RSV").getString("").trim(), vSFont);
        }

        if( ("E".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
            && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTxtFre"))) )
        {
          page.addString(baseColumn + 6.7, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
        }
        else if( ("I".equals(doc.ds("PTY").de("FLW").getString("").trim()) )
            && ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmTxtFre"))) )
        {
          page.addString(baseColumn + 6.7, baseLine + interLine*lineNo, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", vSFont);
        }  
        else
        {
          page.addString(baseColumn + 6.7, baseLine + interLine*lineNo, itm.ds("TXT").de("FRE").getString("").trim(), vSFont);
        }
        {
         // STV
         final String strval    = itm.ds("VIT").de("STV").getString("").trim(); //1.000
         page.addString(baseColumn + 15.0, baseLine + interLine*lineNo, formatNumericString(strval,nmuFormat), vSFont);
        }
      }
      // The second increment leaves slot row 14 empty as a gap before the next slot.
      lineNo++;
      lineNo++;

    } // End item iteration

    // tmp holds row 47, where the tax blocks of the first two slots start side by side.
    int tmp = lineNo;

    // Item taxes: first item left, second item right, third item below the first
    for(int j=0; j<=2; j++)
    {
      // The slot lookup repeats the one above. Null slots leave their tax block empty but still
      // advance ten rows.
      if (i+j <= itm_sds.countDocuments())
      {
        itm = (DS_Itm)itm_sds.at(i + j);
      }
      else
      {
        itm = null;
      }

      // For the second slot, rows are rewound to tmp and the column moves right by 9.1 to 11.2, so
      // its tax block sits beside the first.
      if (j == 1)
      {
        lineNo = tmp;
        baseColumn = baseColumn + 9.1;
      }

      // For the third slot, lineNo is already tmp + 10 = 57, below the first two blocks. It
      // becomes the new tmp and the column returns to 2.1.
      if (j == 2)
      {
        tmp = lineNo;
        baseColumn = baseColumn - 9.1;
      }

      if (itm != null)
      {
        // Tax lines for the item in this slot. Slots 1 to 8 are read without checking how many
        // exist.
        tax_sds = (KNumberedSubDataSet)itm.ds("TAX").ds("LIN");
        tax1 = (DS_Tax)tax_sds.at(1);

        // Same five columns as the first-page tax rows: code, padded base, padded rate, padded
        // amount, method of payment.
        page.addString(baseColumn + 0, baseLine + interLine*lineNo, tax1.de("COD").getString("").trim(), vSFont);

        {
          // BSE
          final String strval    = tax1.de("BSE").getString("").trim(); //1.000
          page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
        }
        {
          // RAT
          final String strval    = tax1.de("RAT").getString("").trim(); //1.000
          page.addString(baseColumn + 2.8, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
        }
        {
          // AMT
          final String strval    = tax1.de("AMT").getString("").trim(); //1.000
          page.addString(baseColumn + 5.3, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
        }

        page.addString(baseColumn + 8.7, baseLine + interLine*lineNo, tax1.de("MOP").getString("").trim(), vSFont);
      }

      lineNo++;

      if (itm != null)
      {
        tax2 = (DS_Tax)tax_sds.at(2);

        page.addString(baseColumn + 0, baseLine + interLine*lineNo, tax2.de("COD").getString("").trim(), vSFont);

        {
          // BSE
          final String strval    = tax2.de("BSE").getString("").trim(); //1.000
          page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
        }
        {
          // RAT
          final String strval    = tax2.de("RAT").getString("").trim(); //1.000
          page.addString(baseColumn + 2.8, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
        }
        {
          // AMT
          final String strval    = tax2.de("AMT").getString("").trim(); //1.000
          page.addString(baseColumn + 5.3, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
        }

        page.addString(baseColumn + 8.7, baseLine + interLine*lineNo, tax2.de("MOP").getString("").trim(), vSFont);
      }

      lineNo++;

      if (itm != null)
      {
        tax3 = (DS_Tax)tax_sds.at(3);

        page.addString(baseColumn + 0 , baseLine + interLine*lineNo, tax3.de("COD").getString("").trim(),vSFont);

        {
          // BSE
          final String strval    = tax3.de("BSE").getString("").trim(); //1.000
          page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
        }
        {
          // RAT
          final String strval    = tax3.de("RAT").getString("").trim(); //1.000
          page.addString(baseColumn + 2.8, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
        }
        {
          // AMT
          final String strval    = tax3.de("AMT").getString("").trim(); //1.000
          page.addString(baseColumn + 5.3, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
        }

        page.addString(baseColumn + 8.7, baseLine + interLine*lineNo, tax3.de("MOP").getString("").trim(), vSFont);
      }
      lineNo++;

      if (itm != null)
      {
        tax4 = (DS_Tax)tax_sds.at(4);

        page.addString(baseColumn + 0 , baseLine + interLine*lineNo, tax4.de("COD").getString("").trim(), vSFont);

        {
          // BSE
          final String strval    = tax4.de("BSE").getString("").trim(); //1.000
          page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
        }
        {
          // RAT
          final String strval    = tax4.de("RAT").getString("").trim(); //1.000
          page.addString(baseColumn + 2.8, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
        }
        {
          // AMT
          final String strval    = tax4.de("AMT").getString("").trim(); //1.000
          page.addString(baseColumn + 5.3, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
        }

        page.addString(baseColumn + 8.7, baseLine + interLine*lineNo, tax4.de("MOP").getString("").trim(), vSFont);
      }
      lineNo++;

      if (itm != null)
      {
        tax5 = (DS_Tax)tax_sds.at(5);

        page.addString(baseColumn + 0, baseLine + interLine*lineNo, tax5.de("COD").getString("").trim(), vSFont);
        {
          // BSE
          final String strval    = tax5.de("BSE").getString("").trim(); //1.000
          page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
        }
        {
          // RAT
          final String strval    = tax5.de("RAT").getString("").trim(); //1.000
          page.addString(baseColumn + 2.8, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
        }

        {
          // AMT
          final String strval    = tax5.de("AMT").getString("").trim(); //1.000
          page.addString(baseColumn + 5.3, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
        }

        page.addString(baseColumn + 8.7, baseLine + interLine*lineNo, tax5.de("MOP").getString("").trim(), vSFont);

      }
      lineNo++;

      if (itm != null)
      {
        tax6 = (DS_Tax)tax_sds.at(6);

        page.addString(baseColumn + 0, baseLine + interLine*lineNo, tax6.de("COD").getString("").trim(), vSFont);

        {
          // BSE
          final String strval    = tax6.de("BSE").getString("").trim(); //1.000
          page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
        }

        {
          // RAT
          final String strval    = tax6.de("RAT").getString("").trim(); //1.000
          page.addString(baseColumn + 2.8, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
        }

        {
          // AMT
          final String strval    = tax6.de("AMT").getString("").trim(); //1.000
          page.addString(baseColumn + 5.3, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
        }

        page.addString(baseColumn + 8.7, baseLine + interLine*lineNo, tax6.de("MOP").getString("").trim(), vSFont);
      }
      lineNo++;

      if (itm != null)
      {
        tax7 = (DS_Tax)tax_sds.at(7);

        page.addString(baseColumn + 0, baseLine + interLine*lineNo, tax7.de("COD").getString("").trim(), vSFont);

        {
          // BSE
          final String strval    = tax7.de("BSE").getString("").trim(); //1.000
          page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
        }

        {
          // RAT
          final String strval    = tax7.de("RAT").getString("").trim(); //1.000
          page.addString(baseColumn + 2.8, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
        }

        {
          // AMT
          final String strval    = tax7.de("AMT").getString("").trim(); //1.000
          page.addString(baseColumn + 5.3, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
        }

        page.addString(baseColumn + 8.7, baseLine + interLine*lineNo, tax7.de("MOP").getString("").trim(), vSFont);
      }
      lineNo++;

      if (itm != null)
      {
        tax8 = (DS_Tax)tax_sds.at(8);
        page.addString(baseColumn + 0, baseLine + interLine*lineNo, tax8.de("COD").getString("").trim(), vSFont);

        {
          // BSE
          final String strval    = tax8.de("BSE").getString("").trim(); //1.000
          page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
        }

        {
          // RAT
          final String strval    = tax8.de("RAT").getString("").trim(); //1.000
          page.addString(baseColumn + 2.8, baseLine + interLine*lineNo, formatNumericString(strval, taxesFormat), vSFont);
        }

        {
          // AMT
          final String strval    = tax8.de("AMT").getString("").trim(); //1.000
          page.addString(baseColumn + 5.3, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
        }

        page.addString(baseColumn + 8.7, baseLine + interLine*lineNo, tax8.de("MOP").getString("").trim(), vSFont);
      }
      lineNo++;

      // The ninth row of the block holds the item tax total and its method of payment.
      if (itm != null)
      {
        {
          //Item ITA,  ITM
          final String strval    = itm.ds("TAX").de("AMT").getString("").trim(); //1.000
          page.addString(baseColumn + 5.3, baseLine + interLine*lineNo, formatNumericString(strval, nmuFormat), vSFont);
        }

        page.addString(baseColumn + 8.7, baseLine + interLine*lineNo, itm.ds("TAX").de("MOP").getString("").trim(), vSFont);
      }
      // Each block is ten rows: eight tax lines, the item total and this blank row. The next
      // slot's block therefore starts exactly ten rows lower unless it is rewound.
      lineNo++;
      lineNo++;
    } // End tax iteration

    // Totals go beside the third slot's block: lineNo returns to 57 and baseColumn moves from 2.1
    // to 11.2.
    lineNo = tmp;
    baseColumn +=  9.1;

    // Per-code totals of the method-1 tax lines across this form's items, one row per distinct
    // code, at most eight rows.
    String[][] totalItemTaxes = calculateTotalOfItemTaxes(i, itm_sds);

    // Row layout: code at 0, summed amount padded at 0.3, and the literal method 1 at 3.6.
    page.addString(baseColumn + 0, baseLine + interLine*lineNo, totalItemTaxes[0][0], vSFont);

    // Rows past the distinct-code count hold empty strings in all three cells. The amount is
    // skipped, and the code and method columns draw empty text.
    if (!"".equals(totalItemTaxes[0][1]))
    {
      final String strval2    = totalItemTaxes[0][1]; //1.000
      page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval2, nmuFormat), vSFont);
    }

    page.addString(baseColumn + 3.6, baseLine + interLine*lineNo, totalItemTaxes[0][2], vSFont);
    lineNo++;

    page.addString(baseColumn + 0, baseLine + interLine*lineNo, totalItemTaxes[1][0], vSFont);

    if (!"".equals(totalItemTaxes[1][1]))
    {
      final String strval2    = totalItemTaxes[1][1]; //1.000
      page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval2, nmuFormat), vSFont);
    }

    page.addString(baseColumn + 3.6, baseLine + interLine*lineNo, totalItemTaxes[1][2], vSFont);
    lineNo++;

    page.addString(baseColumn + 0, baseLine + interLine*lineNo, totalItemTaxes[2][0], vSFont);

    if (!"".equals(totalItemTaxes[2][1]))
    {
      final String strval2    = totalItemTaxes[2][1]; //1.000
      page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval2, nmuFormat), vSFont);
    }

    page.addString(baseColumn + 3.6, baseLine + interLine*lineNo, totalItemTaxes[2][2], vSFont);
    lineNo++;

    page.addString(baseColumn + 0, baseLine + interLine*lineNo, totalItemTaxes[3][0], vSFont);

    if (!"".equals(totalItemTaxes[3][1]))
    {
      final String strval2    = totalItemTaxes[3][1]; //1.000
      page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval2, nmuFormat), vSFont);
    }

    page.addString(baseColumn + 3.6, baseLine + interLine*lineNo, totalItemTaxes[3][2], vSFont);
    lineNo++;

    page.addString(baseColumn + 0, baseLine + interLine*lineNo, totalItemTaxes[4][0], vSFont);

    if (!"".equals(totalItemTaxes[4][1]))
    {
      final String strval2    = totalItemTaxes[4][1]; //1.000
      page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval2, nmuFormat), vSFont);
    }

    page.addString(baseColumn + 3.6, baseLine + interLine*lineNo, totalItemTaxes[4][2], vSFont);
    lineNo++;

    page.addString(baseColumn + 0, baseLine + interLine*lineNo, totalItemTaxes[5][0], vSFont);

    if (!"".equals(totalItemTaxes[5][1]))
    {
      final String strval2    = totalItemTaxes[5][1]; //1.000
      page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval2, nmuFormat), vSFont);
    }

    page.addString(baseColumn + 3.6, baseLine + interLine*lineNo, totalItemTaxes[5][2], vSFont);
    lineNo++;

    page.addString(baseColumn + 0, baseLine + interLine*lineNo, totalItemTaxes[6][0], vSFont);

    if (!"".equals(totalItemTaxes[6][1]))
    {
      final String strval2    = totalItemTaxes[6][1]; //1.000
      page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval2, nmuFormat), vSFont);
    }

    page.addString(baseColumn + 3.6, baseLine + interLine*lineNo, totalItemTaxes[6][2], vSFont);
    lineNo++;

    page.addString(baseColumn + 0, baseLine + interLine*lineNo, totalItemTaxes[7][0], vSFont);

    if (!"".equals(totalItemTaxes[7][1]))
    {
      final String strval2    = totalItemTaxes[7][1]; //1.000
      page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(strval2, nmuFormat), vSFont);
    }

    page.addString(baseColumn + 3.6, baseLine + interLine*lineNo, totalItemTaxes[7][2], vSFont);
    lineNo++;

    // The grand total of the eight total rows is added in BigDecimal from the unformatted strings,
    // so the sum is exact. Rows 14.5 and 2 give 16.5, which is printed on row 65 with method 1.
    BigDecimal totAmt = new BigDecimal( "0" );

    for (int k=0; k <= 7 ; k++)
    {
      if (!totalItemTaxes[k][1].equals(""))
      {
        // Each non-empty cell came from BigDecimal.toString in calculateTotalOfItemTaxes, so it
        // parses back without error.
        totAmt = totAmt.add(new BigDecimal(totalItemTaxes[k][1]));
      }
    }

    // Formatted with NMU and padded to 15 characters, like the rows above.
    page.addString(baseColumn + 0.3, baseLine + interLine*lineNo, formatNumericString(totAmt.toString(), nmuFormat), vSFont);
    page.addString(baseColumn + 3.6, baseLine + interLine*lineNo, "1", vSFont);

    // Each continuation page is appended once its totals are placed, after the page before it.
    append(page,pageFormat);

  } //Form iteration

} //prepareDoc

  //--------------------------------------------------
  private String[][] calculateTotalOfItemTaxes(int i, KNumberedSubDataSet itm_sds)
  //--------------------------------------------------
  {
    // Builds an 8 × 3 table: column 0 holds the tax code, column 1 the summed amount as a
    // BigDecimal string, and column 2 the method of payment 1. itm holds the form's up to three
    // items.
    DS_Itm[] itm = new DS_Itm[3];
    // Distinct codes in order of first appearance. A code enters only from a line whose MOP is 1.
    Vector itmTaxes = new Vector();
    String[][] totalItemTaxes = new String[8][3];

    //First init the totalItemsTaxes :

    for(int j = 0; j <= 7; j++)
    {
      for(int k = 0; k <= 2; k++)
      {
        // Every cell starts as an empty string, so unused rows print nothing and the caller's
        // empty checks hold.
        totalItemTaxes[j][k] = "";
      }
    }

    //Get the current items :
    itm[0] = (DS_Itm)itm_sds.at(i);


    // Item i is read without a check, since the caller only passes i not above the item count.
    // Later slots are null past the count.
    if (i+1 <= itm_sds.countDocuments())
    {
      itm[1] = (DS_Itm)itm_sds.at(i+1);
    }
    else
    {
      itm[1] = null;
    }

    if (i+2 <= itm_sds.countDocuments())
    {
      itm[2] = (DS_Itm)itm_sds.at(i+2);
    }
    else
    {
      itm[2] = null;
    }

    //First of all, get all the items tax which 
    //participate to amount for this form

    for(int j = 0; j <= 2; j++)
    {
      if (itm[j] == null)
      {
        // Slots are filled in order, so once a slot is null every later slot is null too.
        break;//because this form has less then 3 elements
      }
      KNumberedSubDataSet tax_sds = (KNumberedSubDataSet)itm[j].ds("TAX").ds("LIN");

      for(int k = 1 ; k <= 8; k++)
      {
        //Get the current tax
        DS_Tax tax = (DS_Tax)tax_sds.at(k);
        String taxCod = tax.de("COD").getString("").trim();
        String taxMop = tax.de("MOP").getString("").trim();

        // A line with an empty code, or with a MOP other than 1, is ignored, so it stays out of
        // the totals.
        if (!taxCod.equals("") && taxMop.equals("1"))
        {
          //This is an item tax which participate to amount compute so add it to the list
          // if it doesn't already in

          if (!itmTaxes.contains(taxCod) && itmTaxes.size() < 8 )
          {
            // The size cap keeps the list within the eight rows of the table. A ninth distinct
            // code is dropped.
            itmTaxes.add(taxCod);
          }
        }
      }
    }

    //So, now if the vector has at least one element, compute for each
    //element the tax amount ...
    for(int j = 0 ; j < itmTaxes.size(); j++)
    {
      // Row j of the table follows position j in the list. If item A has code C1 with amount 10.5,
      // and item B has C1 with 4 and C2 with 2, all under MOP 1, the rows become [C1, 14.5, 1] and
      // [C2, 2, 1].
      String taxCod = (String)itmTaxes.elementAt(j);
      totalItemTaxes[j][0]  = taxCod;
      BigDecimal totTaxAmt = new BigDecimal( "0" );

      for(int k = 0; k <= 2; k++)
      {
        if (itm[k] == null)
        {
          // Skips null slots. Since null slots only come at the end, this has the same effect as
          // the break in the first pass.
          continue;
        }

        //OK for the current item, get the current tax
        KNumberedSubDataSet tax_sds = (KNumberedSubDataSet)itm[k].ds("TAX").ds("LIN");

        for(int l = 1 ; l <= 8; l++)
        {
          //Get the current tax
          DS_Tax tax = (DS_Tax)tax_sds.at(l);

          //If the current tax code is equals to the searched one, add it
          //to the total
          if (tax.de("COD").getString("").trim().equals(taxCod) && tax.de("MOP").getString("").trim().equals("1"))
          {
             // A matching line with an empty amount adds nothing. A non-numeric amount raises
             // NumberFormatException from BigDecimal.
             if (!tax.de("AMT").getString("").trim().equals(""))
            {
              totTaxAmt = totTaxAmt.add(new BigDecimal(tax.de("AMT").getString("").trim()));
            }
          }
        }
      }

      //Make the total amount for the current tax code
      totalItemTaxes[j][1] = totTaxAmt.toString();

      // Column 2 is the fixed method 1, because only MOP 1 lines enter the sum.
      totalItemTaxes[j][2] = "1";

    }
    // The caller always receives eight rows. Rows beyond the number of distinct codes keep their
    // empty strings.
    return totalItemTaxes;
  }


    /**
     * Formats a date in dd/mm/yyyy format
     *
     * @param d the date to be (re)formatted
     * @return the date in dd/mm/yyyy format
     */
    //    --------------------------------------------------
    private String formatDate( final Date d )
    //    --------------------------------------------------
    {
        String dte = null;
        // A new SimpleDateFormat is built per call, with two-digit day and month and a four-digit
        // year, in the default time zone.
        DateFormat formatter = new SimpleDateFormat( "dd/MM/yyyy" );

        // Null input, as from a date field with no content, gives an empty string instead of an
        // exception.
        if (d != null)
        {
            dte = formatter.format(d);

            return dte;
        }
        else
            return "";

    } // formatDate

    //    --------------------------------------------------
    private boolean odd(int i)
    //    ------------------------------------------
    {
        // Integer division truncates toward zero, so 2 × (i / 2) equals i only for even i. i = 7
        // gives 6 ≠ 7 (odd), i = −3 gives −2 ≠ −3 (odd), and i = 4 gives 4 (even).
        return 2*(i/2) != i;

    } // odd

    /**
     * @see so.kernel.core.PrintableDocument#getNumberOfPages(so.kernel.core.Document, java.awt.print.PageFormat)
     */
    //    --------------------------------------------------
    public int getNumberOfPages(
            final Document  document,
            final PageFormat pap )
       //    ------------------------------------------
    {
        // Counts pages from the item count, using the same rule as preparePrintedDocument's loop:
        // one first page plus one page per three further items.
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)document.ds("ITM");
        int nbrItems = itm_sds.countDocuments();

        // For an item count n other than 1, the result is ceil((n − 1) / 3) + 1. Four items give 1
        // + 1 = 2 and five give 2 + 1 = 3. With zero items, Math.ceil(−1/3) is −0.0, which casts
        // to 0, so the result is 1.
        if (nbrItems == 1) return 1;
        else return (int)Math.ceil(((double)nbrItems -1)/3) +1;

    } // getNumberOfPages

    /**
     * Builds the print job name from the office code, declarant code and reference.
     */
    //    --------------------------------------------------
  public String getJobName( final Document doc )
    //  ------------------------------------------
  {
    // Joins the localized Declaration word with the office code, declarant code, reference year
    // and reference number, separated by commas. Empty fields leave empty places between the
    // commas.
    final String s =
      lng("Declaration")
      + " "
      + doc.ds("IDE").ds("CUO").de("COD").getString("").trim()
      + ", "
      + doc.ds("DEC").de("COD").getString("").trim()
      + ", "
      + doc.ds("DEC").ds("REF").de("YER").getString("").trim()
      + ", "
      + doc.ds("DEC").ds("REF").de("NBR").getString("").trim();

    return s;

  } // getJobName


 // Formats the number and left-pads it with blanks to 15 characters
 public  String formatNumericString(String inputStr, DecimalFormat df)
    {
      String outputStr = null;
      // Empty input is returned unchanged, so absent values print nothing. A null argument passes
      // this test and then throws NullPointerException in the Double constructor.
      if ("".equals(inputStr))
        return inputStr;
      // Parsing goes through double, so the stored decimal string becomes a binary value before
      // formatting. Non-numeric text throws NumberFormatException and stops the layout.
      double d = (new Double(inputStr)).doubleValue();
      outputStr = df.format(d);
      int n = outputStr.length();
      // Left-pads to 15 characters by taking the tail of a 15-blank string: an 8-character result
      // gets 15 − 8 = 7 blanks. Results of 15 or more characters are returned unpadded.
      if (n < 15)
        outputStr = ("               ").substring(n) + outputStr;
      return outputStr;
    }// formatNumericString

      /**
       * Same parsing and formatting as formatNumericString but without padding, for values that
       * must start exactly at their offset.
       */
      public  String formatNumericString2(String inputStr, DecimalFormat df)
    {

       // Empty input is returned as is. Other input goes through double before formatting.
       if ("".equals(inputStr))
        return inputStr;

      double d = (new Double(inputStr)).doubleValue();

      String outputStr = df.format(d);

     return outputStr;
    }// formatNumericString2


    /******************************************************************************************************
     * Trims a String and cuts it to the given maximum length if it is longer
     ******************************************************************************************************/
    public static String limitLengthOfString(
                                         final String s,
                                         final int maxLengthOfLine
                                        )
    //    ------------------------------------------
    {

        // Trimming comes first, so leading blanks do not use up the limit. A null argument throws
        // NullPointerException.
        final String sTrimmed = s.trim();

        // For example, "  ABCDEFGH " with limit 5 trims to ABCDEFGH and returns ABCDE. A string at
        // or under the limit is returned trimmed but otherwise unchanged.
        if( sTrimmed.length()> maxLengthOfLine ) return sTrimmed.substring(0,maxLengthOfLine);

        return sTrimmed;

    } // limitLengthOfString


    /**
     * Formatting number of formulars in an item list
     *
     * @param doc the document to be (re)formatted
     * @return the formatted number of formulars needed for the items
     */
    //    --------------------------------------------------
    protected static String calculateTotNbrFrm( final Document doc )
    //    --------------------------------------------------
    {

        /**
         * Calculates the total number of formulars needed for an amount of items.
         * If only 0 or 1 item is printed => 1 form
         * If 2, 3 or 4 items are printed => 2 forms
         * If 5, 6 or 7 items are printed => 3 forms etc.
         */
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)doc.ds("ITM");
        // Integer division: 1 item gives 2/3 + 1 = 1, 4 items give 5/3 + 1 = 2, and 5 items give
        // 6/3 + 1 = 3. For one or more items this equals getNumberOfPages.
        int nbrForms = ((itm_sds.countDocuments()+1)/3) + 1;
        return (new Integer(nbrForms)).toString();

    } // calculateTotNbrFrm

    // Internationalization method for all printouts
   private static String lng(String property) {
       // Passes the key, with the fixed name un.asybrk, to IntlObj.createMessage and returns its
       // result unchanged. Every label on the pages goes through here.
       return IntlObj.createMessage("un.asybrk", property);
   }

}   // class P_asysad

//------------------------------eof---------------------------------------
