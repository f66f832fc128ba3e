/*
 * Places one object at a fixed size within the slot, aligned horizontally, and clips its width
 * when it would overflow.
 */
package un.kernel.client.print;

public class PrintableObject extends AbstractPrintable {

    private Object o ;
    private int height;
    private int width;

    public PrintableObject(Object o, int height, int width, int margin, int verticalAlignment, int horizontalAlignment) {
        super(margin, verticalAlignment, horizontalAlignment);
        this.o=o;
        this.height=height;
        this.width=width;
    }

    protected void print(PrintHelper page, int x, int y,int startX,  int w) {
        // Clip case. Example: w 100, width 40, startX 80 make width 20; the field keeps 20 for
        // later calls.
        if (startX+width > w) {
            width = w-startX;
        }
        else {
            if (horizontalAlignment == ALIGN_RIGHT) {
                // Example with w 100 and width 40: right alignment gives startX 60, centering adds
                // 30.
                startX=w-width;
            }
            else if (horizontalAlignment == ALIGN_CENTER) {
                startX+=(w-width)/2;
            }
        }
        page.add(x+startX, y, width, height, o);
    }

    protected void calculate(Object source,int startX,  int w) {
    }


    public int getHeight(int w) {
        // Height counts the margin above and below.
        return height+2*margin;
    }
    
    public int getMaxWidth(int w) {
        return Math.min(width, w);
    }

    public boolean isBreakable() {
        return false;
    }


}
