/*
 * Contract for printable items: init measures against a source, then height and width drive the
 * layout and print draws.
 */
package un.kernel.client.print;

public interface Printable {
    
    public static final int ALIGN_TOP = 1;
    public static final int ALIGN_BOTTOM = 3;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_RIGHT = 2;

    
    /**
     * Returns the next free baseline after the item.
     */
    public int print(PrintHelper page, int x, int y, int startX, int w, int h);
    public int getHeight(int w);
    public int getMaxWidth(int w);
    public boolean isBreakable();
    public void init(Object source, int startX, int w);
}
