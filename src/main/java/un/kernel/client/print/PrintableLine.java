/*
 * Horizontal rule that spans the whole width it is given, drawn at the slot's top after alignment.
 */
package un.kernel.client.print;

import java.awt.Color;

public class PrintableLine  extends AbstractPrintable {

    private float thickness;
    private Color color;
    private int height;
    
    public PrintableLine(int margin ,int verticalAlignment, int horizontalAlignment, float thickness, int height, Color color) {
        super(margin ,verticalAlignment, horizontalAlignment);
        this.thickness=thickness;
        this.color=color;
        this.height=height;
    }

    @Override
    public void print(PrintHelper page,int x, int y,int startX, int w) {
        page.addHorizontalLine(x,y,w, this.thickness, this.color);
    }

    public int getHeight(int w) {
        // The slot is at least as tall as the truncated thickness; for example, thickness 2.5 and
        // height 1 give 2.
        return Math.max((int)this.thickness, this.height);
    }


    public int getMaxWidth(int w) {
        // Claims the full width, so in a MultiplePrintable row it leaves no room beside it.
        return w;
    }

    public boolean isBreakable() {
        return false;
    }

    @Override
    protected void calculate(Object source,int startX, int w) {
    }

}
