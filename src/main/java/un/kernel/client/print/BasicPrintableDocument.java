/*
 * Document that lays printables out top to bottom onto pages it creates on demand, and serves as
 * their PrintHelper. preparePrintedDocument resets the current page, then the subclass adds
 * strings and printables. Each printable calls check, which appends a new page whenever the next
 * item would pass the page bottom. Baselines restart at 0 on each new page. The add methods draw
 * on the current page, so check must have created one first.
 */
package un.kernel.client.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.print.PageFormat;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import so.kernel.core.Document;
import so.kernel.core.PrintableDocument;
import so.kernel.core.PrintablePage;

public abstract class BasicPrintableDocument  extends PrintableDocument implements PrintHelper {
    
    private PrintablePage page;
    private PageFormat pageformat;
    private PrintableString lastString;
    
    /**
     * Falls back from the human name to the parent shortcut description, then to the document
     * name.
     */
    public String getJobName(Document document){
        String name = document.getHumanName();
        if (name == null) {
            name = document.getParentShortcut().getDescription();
        }
        if (name == null) {
            name = document.getName().toString();
        }
        return name;
    }
    
    public final void preparePrintedDocument(Document document, PageFormat pf) {
        this.pageformat=pf;
        // Dropping the page makes the first check of this run create a fresh page.
        page = null;
        preparePrintedDocument(document);
    }
    
    protected abstract void preparePrintedDocument(Document document);
    
    public int check(int currentBaseLine, int nextHeight){
        int nextBaseLine = currentBaseLine+nextHeight;
        // Example: baseline 700 plus height 30 gives 730; if the page allows less, a new page is
        // added and 0 returned.
        if (this.page==null || nextBaseLine > page.getPrintableHeight() || nextBaseLine > page.getY2() ) {
            currentBaseLine = addPage();
        }
        return currentBaseLine;
    }

    protected final int addPage() {
        // The page number is one more than the count of pages already appended.
        page= new PrintablePage(pageformat, getHeader(), getIcon(), getFooter(), this.getPageable().getNumberOfPages()+1);
        page.set72thUnit();
        initPage(pageformat, page);
        append(page, pageformat);
        return 0;
    }
    
    protected int getPageWidth() {
        return (int)pageformat.getWidth();
    }
    
    protected String getFooter() {
        return null;
    }
    
    protected String getHeader() {
        return null;
    }    
    
    protected ImageIcon getIcon() {
        return null;
    }
    
    protected final int addString(Object source, String pattern, String[] dataNames, Font font, int alignment, int x1, int x2, int y1, boolean cr, boolean underline, boolean lineAllWidth, int firstLineIndent){
        // Vertical alignment is fixed to ALIGN_CENTER; the string is measured at width x2-x1 with
        // startX 0 before its height is taken.
        PrintableString p = new PrintableString(pattern,dataNames, font, getInterline(), getTextMargin(), Printable.ALIGN_CENTER, alignment, underline, lineAllWidth, firstLineIndent);
        p.init(source, 0, x2-x1);
        this.lastString = p;
        return addPrintable(p, x1, x2, y1, p.getHeight(x2-x1), cr);
    }
    
    protected final int addPrintable(Printable p, int x1, int x2, int y1, int height, boolean cr){
        // The returned baseline already includes the printable's height and margins, counted from
        // the page top if check broke the page.
        int baseLine = p.print(this, x1, y1,0, x2-x1,height);
        if (cr) {
            baseLine = addLine(baseLine);
        }
        else{
            // Without cr the caller gets y1 back, so the next item starts on the same line.
            baseLine = y1;
        }
        return baseLine;
    }
   
    protected final int getLastTextWidth(){
        // Adds 2 to the widest measured line of the last string; with no string yet the result is
        // just 2.
        return 2+(this.lastString!=null?this.lastString.getMaxWidth(0):0);
    }

    protected void initPage(PageFormat pf, PrintablePage p) {
    }
    
    protected int addLine(int baseLine) {
        return addLine(baseLine, 0);
    }
    
    protected int addLine(int baseLine, int height) {
        // Example: baseline 100, interline 5 and height 0 give 105.
        return baseLine+getInterline()+height;
    }
    
    public int getNumberOfPages(Document document, PageFormat pf) {
        return 1;
    }
    
    protected final int getLastHeight(){
       // Reads the area of the last object added to the current page, so a page must exist.
       return (int) this.page.getLastPrintableObjectArea().getHeight();
    }
    
    protected abstract int getInterline();
    
    protected abstract int getTextMargin();
    
    
    /* section  PrintHelper */
    
    public void add(int x, int y, int w, int h, Object o){
        // o must be a JComponent; anything else raises ClassCastException.
        page.addComponent(x, y, w, h, (JComponent)o);
    }
    
    public void addHorizontalLine(int x, int y, int w, float thickness, Color c){
        page.addHorizontalLine(x, y, w, thickness, c);
    }
    
    public void addVerticalLine(int x, int y, int h, float thickness, Color c){
        page.addVerticalLine(x, y, h, thickness, c);
    }
    
    public void addShape(int x, int y, int w, int h, float thickness, Color fg, int shape, Color bg){
        // The fill goes first so the outline drawn by addBox lies on top of it.
        page.addRectangle(x, y, w, h, bg);
        page.addBox(x, y, w, h, thickness, fg);
    }
}
