/*
 * Vertical spacer that draws nothing and takes no width, so it only pushes later items down.
 */
package un.kernel.client.print;

public class PrintableBlank implements Printable {

    private int height;
    
    public PrintableBlank(int height) {
        this.height=height;
    }

    public int print(PrintHelper page, int x, int y, int startX, int w, int h) {
        // Ignores the slot height h and advances only by its own height.
        return y+height;
    }
    

    public int getHeight(int w) {
        return height;

    }

    public int getMaxWidth(int w) {
        return 0;
    }

    public boolean isBreakable() {
        return false;
    }

    public void init(Object source,int startX, int w) {
    }

}
