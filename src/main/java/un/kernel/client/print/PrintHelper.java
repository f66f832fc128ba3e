/*
 * Drawing surface that printables draw through, plus the page-break check that decides where the
 * next item starts.
 */
package un.kernel.client.print;

import java.awt.Color;

public interface PrintHelper {
    /**
     * Shape codes for the shape argument of addShape.
     */
    public static final int RECTANGLE = 1;
    public static final int OVAL = 2;
    public static final int ROUND_RECTANGLE = 3;
    
    /**
     * Returns the baseline to use, which may be a new page's top instead of the one given.
     */
    public int check(int baseLine, int nextHeight);    
    public  void addHorizontalLine(int x, int y, int w, float thickness, Color c);
    public  void addVerticalLine(int x, int y, int h, float thickness, Color c);
    public  void addShape(int x, int y, int w, int h, float thickness, Color fg, int shape, Color bg);
    public void add(int x, int y, int w, int h, Object o);

}
