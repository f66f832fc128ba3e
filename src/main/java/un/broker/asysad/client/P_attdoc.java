/*
 * Lays out and prints a report of the documents attached to each item of a declaration-style
 * document. First comes a header grid of reference fields. Then, for each item with at least one
 * non-empty attached document, come a bold numbered heading and a four-column table of those
 * documents. preparePrintedDocument does all the layout, passing a vertical baseLine from one
 * print call to the next so each block starts where the previous one ended. One source list is
 * reused: first as the header rows' sources, then cleared and refilled for each item as the
 * table's data rows.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;

import so.i18n.IntlFormat;
import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.swing.IconResourcer;
import so.swing.i18n.format.DateFormatProxy;

import un.kernel.client.FormatDictionary;
import un.kernel.client.print.BasicPrintableDocument;
import un.kernel.client.print.Printable;
import un.kernel.client.print.PrintableString;
import un.kernel.client.print.table.Column;
import un.kernel.client.print.table.Row;
import un.kernel.client.print.table.RowContainer;
import un.kernel.client.print.table.Table;

public class P_attdoc extends BasicPrintableDocument {

    /**
     * Data cells use this plain 8-point font; labels and article headings use its bold derivative.
     */
    private static final Font DEFAULT_FONT = new Font("Arial", Font.PLAIN, 8);
    private static final Font BOLD_FONT = DEFAULT_FONT.deriveFont(Font.BOLD);
    /**
     * Background colour of the item table's header cells.
     */
    private static final Color GREY = new Color(192, 192, 192);

    /**
     * Horizontal bounds of the content: it runs from x=0 to the page width minus 140, so a
     * 600-wide page leaves 460 units of usable width.
     */
    private static final int LEFT_MARGIN = 0;
    private static final int RIGHT_MARGIN = 140;

    protected String getHeader() {
        return lng("Attached document");
    }

    protected String getFooter() {
        // Footer is the current user's name and today's date, formatted with the dictionary's
        // "Date" format; the cast requires that format to be a DateFormatProxy.
        return DesktopMain.getUserName() + " : " + ((DateFormatProxy) FormatDictionary.getInstance().getDateFormat("Date")).format(new Date());
    }

    protected ImageIcon getIcon() {
        return IconResourcer.getIcon("img/UN_flag.gif");
    }

    protected void preparePrintedDocument(Document document) {
        int baseLine = 0;
        int leftX = LEFT_MARGIN;
        int rightX = getPageWidth() - RIGHT_MARGIN;
        int pageWidth = rightX - leftX;

        //<editor-fold defaultstate="collapsed" desc="HEADER">
        List source = new ArrayList();
        // Header grid with four columns weighted 40, 40, 20 and 20. For every row created below,
        // one entry is appended to source in the same order: null for the label-only first row,
        // and the document for each row that reads fields. rc.init then receives that list.
        RowContainer rc = new RowContainer(null, pageWidth, new int[]{40, 40, 20, 20}, 1, 1, 0, 0);
        int line = 0;
        Row row = rc.getOrCreateRow(line++);
        source.add(null);
        row.addColumn(createLabel(lng("Customs reference")), 1, 1);
        row.addColumn(createLabel(lng("Assessement reference")), 1, 1);
        row.addColumn(createLabel(lng("Model")), 1, 1);
        row.addColumn(createLabel(lng("Nbr of items")), 1, 1);
        row = rc.getOrCreateRow(line++);
        source.add(document);
        // Message pattern whose placeholders are filled, in order, from the named fields; the
        // third placeholder is formatted as a date using the dictionary's "Date" pattern.
        row.addColumn(createStringData("{0} {1} {2, date, " + FormatDictionary.getInstance().getDateFormatPattern("Date") + "}", new String[]{"IDE.REG.SER", "IDE.REG.NBR", "IDE.REG.DAT"}), 1, 1);
        row.addColumn(createStringData("{0} {1} {2, date, " + FormatDictionary.getInstance().getDateFormatPattern("Date") + "}", new String[]{"IDE.AST.SER", "IDE.AST.NBR", "IDE.AST.DAT"}), 1, 1);
        row.addColumn(createStringData("{0} {1}", new String[]{"IDE.TYP.SAD", "IDE.TYP.PRC"}), 1, 1);
        row.addColumn(createStringData("{0}", new String[]{"PTY.NBR.ITM"}), 1, 1);
        row = rc.getOrCreateRow(line++);
        source.add(document);
        row.addColumn(createLabel(lng("Declarant reference")), 1, 1);
        // The Declarant label spans three columns, so this row fills 1 + 3 = 4 columns like the
        // first rows.
        row.addColumn(createLabel(lng("Declarant")), 3, 1);
        row = rc.getOrCreateRow(line++);
        source.add(document);
        // This cell spans two rows and sits beside both the number row and the name row below.
        // That is why the last row gets only the three-column name cell.
        row.addColumn(createStringData("{0}", new String[]{"DEC.REF.YER"}), 1, 2);
        row.addColumn(createStringData("{0}", new String[]{"DEC.REF.NBR"}), 3, 1);
        row = rc.getOrCreateRow(line++);
        source.add(document);
        row.addColumn(createStringData("{0}", new String[]{"DEC.NAM"}), 3, 1);
        rc.init(source, 0, pageWidth);
        // print returns the baseline just below the grid, and the next block starts from it.
        baseLine = rc.print(this, leftX, baseLine);
        baseLine = addLine(baseLine, 10);//</editor-fold>

        KNumberedSubDataSet sds_itm = (KNumberedSubDataSet) document.ds("ITM");
        int article = 1;

        // Item table with columns weighted 15, 80, 60 and 30, and a grey header row of four
        // labels.
        Table table = new Table(getPageWidth(), new int[]{15, 80, 60, 30}, 1, 1, 1, 1);
        Column col = table.addHeaderColumn(0, createLabel(lng("Code")), 1, 1);
        col.setBackground(GREY);
        col = table.addHeaderColumn(0, createLabel(lng("Description")), 1, 1);
        col.setBackground(GREY);
        col = table.addHeaderColumn(0, createLabel(lng("Reference")), 1, 1);
        col.setBackground(GREY);
        col = table.addHeaderColumn(0, createLabel(lng("Date")), 1, 1);
        col.setBackground(GREY);
        // Table data source: null for the header row, then the shared source list. Because that
        // list is cleared and refilled for each item, this same object serves every item's table.
        Object table_source = new Object[]{null, source};

        //<editor-fold defaultstate="collapsed" desc="ITM">
        Enumeration itemEnum = sds_itm.getAllElements();
        while (itemEnum.hasMoreElements()) {
            DataSet itm = (DataSet) itemEnum.nextElement();
            boolean added = false;
            // Each item keeps its attached documents under its ATD/DOC sub-dataset.
            KNumberedSubDataSet att_sds = (KNumberedSubDataSet) itm.ds("ATD").ds("DOC");

            // Per-item reset: the row index, the row sources and the table's previous data rows
            // are all cleared before this item's documents are added.
            line = 0;
            source.clear();
            table.getData().clear();

            Enumeration docEnum = att_sds.getAllElements();
            while (docEnum.hasMoreElements()) {
                KNumberedSubDocument doc = (KNumberedSubDocument) docEnum.nextElement();

                // Empty attached documents are skipped, so an item whose documents are all empty
                // prints nothing.
                if (!doc.isEmpty()) {
                    // The heading is printed once, just before the item's first non-empty
                    // document, with a 10-unit gap above it.
                    if (!added) {
                        baseLine = addLine(baseLine, 10);
                        // Prints the bold article heading between leftX and rightX, passing the
                        // article number as the message argument, and moves the baseline below it.
                        baseLine = addString(new Integer(article), lng("Article n\u00c2\u00b0 {0}"), null, BOLD_FONT, 1, leftX, rightX, baseLine, true, false, true, 0);
                        added = true;
                    }

                    source.add(doc);
                    table.addColumn(line, createStringData("{0}", new String[]{"COD"}), 1, 1);
                    table.addColumn(line, createStringData("{0}", new String[]{"NAM"}), 1, 1);
                    table.addColumn(line, createStringData("{0}", new String[]{"REF"}), 1, 1);
                    table.addColumn(line, createStringData(
                            "{0, date, " + FormatDictionary.getInstance().getDateFormatPattern("Date") + "}",
                            new String[]{"DAT"}), 1, 1);
                }

                line++;
            }
            // The table is laid out and printed only when the item produced a heading; print
            // returns the baseline below the table.
            if (added) {
                table.init(table_source, 0, pageWidth);
                baseLine = table.print(this, leftX, baseLine, 0, pageWidth, 0);
            }
            // Incremented for every item, printed or not, so the number matches the item's
            // position. For example, if item 1 has no documents and item 2 has some, the only
            // heading shows 2.
            article++;
        }//</editor-fold>
    }

    /**
     * Fixed bold text with no bound data names.
     */
    private Printable createLabel(String s) {
        return new PrintableString(s, null, BOLD_FONT, 0, 0, 1, 0, false, false, 0);
    }

    /**
     * Plain-font text built by filling pattern s from the named fields of the row's source object.
     */
    private Printable createStringData(String s, String[] dataNames) {
        return new PrintableString(s, dataNames, DEFAULT_FONT, 0, 0, 1, 0, false, false, 0);
    }

    /**
     * One unit of spacing between lines and one unit of inner text margin.
     */
    protected int getInterline() {
        return 1;
    }

    protected int getTextMargin() {
        return 1;
    }

    /**
     * Both lng variants look texts up in the "un.asybrk" bundle; the second one also fills message
     * arguments.
     */
    protected String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }

    protected String lng(String property, Object[] args) {
        return IntlFormat.createMessage("un.asybrk", property, args);
    }
}
