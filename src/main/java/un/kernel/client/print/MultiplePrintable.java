/*
 * Lays out child printables one after another, moving to a new row when cr is set or a child plus
 * its gap does not fit the width left. print and getHeight walk the children with the same
 * placement rules, so the reported height matches what print draws. getMaxWidth sums child widths
 * and gaps, and calculate initialises every child.
 */
package un.kernel.client.print;

public class MultiplePrintable  extends AbstractPrintable {

    private Printable[] printables;
    /**
     * Gap after child i, so at least printables.length-1 entries are needed.
     */
    private int[] marginBetween;
    private boolean cr;
    private int interline;
    
    
    public MultiplePrintable(Printable[] printables, int[] marginBetween, boolean cr, int margin, int interline, int verticalAlignment, int horizontalAlignment) {
        super(margin, verticalAlignment, horizontalAlignment);
        this.printables=printables;
        this.marginBetween=marginBetween;
        this.cr=cr;
        this.interline=interline;
    }

    protected void print(PrintHelper page,int x, int y,int  startX, int w) {
        // Each child is drawn at the current position first; the wrap test then only moves the
        // position for the next child.
        for (int cpt=0; cpt<printables.length; cpt++) {
            int pHeight = printables[cpt].getHeight(w);
            printables[cpt].print(page, x, y, startX, w , pHeight);
            int pWidth = printables[cpt].getMaxWidth(w);
            if ( cpt < (printables.length-1) ) {
                pWidth += marginBetween[cpt];
            }
            // Example: w=100, startX=70, pWidth=40 gives 30<40, so it is too large.
            boolean tooLarge = w-startX<pWidth;
            if (cr || tooLarge) {
                if (tooLarge && printables[cpt].isBreakable()) {
                    // A breakable child that overflows places the next one at w-pWidth, here
                    // 100-40=60, instead of column 0.
                    startX = w-pWidth;
                }
                else {
                    startX = 0;
                }
                y = y + pHeight + interline;

            }
            else {
                startX += pWidth;
            }
            
        }
    }

    public int getHeight(int w) {
        int height = 0;
        int x = 0;
        int top = 0;
        for (int cpt=0; cpt<printables.length; cpt++) {
            int pHeight =  printables[cpt].getHeight(w);
            int pWidth = printables[cpt].getMaxWidth(w);
            if ( cpt < (printables.length-1) ) {
                pWidth += marginBetween[cpt];
            }
            boolean tooLarge = w-x<pWidth;
            if (cr || tooLarge) {
                if (tooLarge && printables[cpt].isBreakable()) {
                    x = w-pWidth;
                }
                else {
                    x = 0;
                }
                height = height + pHeight + interline;
                // top marks the start of the current row, so same-row children extend height by
                // their own height from there.
                top = height;
            }
            else {
                x+=pWidth;
                // Row height follows its tallest child.
                height = Math.max(height, top + pHeight);
                
            }
        }
        return height;
    }

    public boolean isBreakable() {
        return cr;
    }

    public int getMaxWidth(int w) {
        int out=0;
        for (int cpt=0; cpt<printables.length; cpt++) {
            int pWidth = printables[cpt].getMaxWidth(w);
            out += pWidth;
            if ( cpt < (printables.length-1) ) {
                out += marginBetween[cpt];
            }
        }
        return out;
    }

    public void calculate(Object source,int startX, int w) {
        for (int cpt=0; cpt<printables.length; cpt++) {
            printables[cpt].init(source,startX, w);
        }
        
    }

}
