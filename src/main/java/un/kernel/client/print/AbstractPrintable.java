/*
 * Base for printables that need an init before printing and that carry a margin and alignments.
 * The final print checks the init and the slot height, then shifts y for vertical alignment. It
 * next lets the helper move to a new page and finally calls the subclass print inside the margins.
 */
package un.kernel.client.print;

public abstract class AbstractPrintable implements Printable {
    protected int margin;
    protected int verticalAlignment;
    protected int horizontalAlignment;
    protected boolean initDone;
    
    public AbstractPrintable (int margin, int verticalAlignment, int horizontalAlignment){
        super();
        this.margin=margin;
        this.verticalAlignment=verticalAlignment;
        this.horizontalAlignment=horizontalAlignment;
    }
    
    public final int print(PrintHelper page, int x, int y, int startX, int w, int h){
        if (!initDone) {
            throw new IllegalArgumentException("The init must be done before print for : "+this);
        }
        // Height is measured at the full width w, while the subclass later draws at w minus both
        // margins.
        int realHeight = getHeight(w);
        if (h < realHeight) {
            throw new IllegalArgumentException("The height givent :"+h+"is less than the Printable height :"+realHeight);
        }
        if (h > realHeight) {
            if (verticalAlignment == ALIGN_TOP) {
                y += margin;
            } else if (verticalAlignment == ALIGN_TOP) {
                y += ((h-realHeight-margin)/2);
            } else if (verticalAlignment == ALIGN_BOTTOM) {
                // Example: h 30, real height 20 and margin 2 give y + 12.
                y = y + h - realHeight + margin;
            }
        }
        // check may start a new page, and y then becomes that page's top, which is 0 for
        // BasicPrintableDocument.
        y = page.check(y, h);
        print(page, x+margin, y, startX, w-2*margin);
        // Next free baseline: the slot height plus a margin above and below, counted from the
        // possibly reset y.
        return y+h+2*margin;
    }
    
    protected abstract void print(PrintHelper page,int x, int y,int startX, int w);
    
    public final void init(Object source,int startX, int w) {
        initDone = true;
        calculate(source,startX, w);
    }
    
    public final void reinit(Object source,int startX, int w){
        // Clears the flag and reruns init, which calls calculate again; whether the results change
        // is up to the subclass calculate.
        initDone = false;
        init(source,startX, w);
    }
    
    protected abstract void calculate(Object source,int startX, int w);
    
}
