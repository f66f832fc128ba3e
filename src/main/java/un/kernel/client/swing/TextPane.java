/*
 * Swing text pane that paints its content rotated counterclockwise by a given angle in degrees and
 * raised by the font descent.
 */
package un.kernel.client.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTextPane;

public class TextPane extends JTextPane {

    /**
     * Rotation in degrees; zero skips both the rotation and the height translation.
     */
    private double angle;

    public TextPane () {
        this(0.0);
    }

    public TextPane (double angle) {
        super();
        this.angle = angle;
    }

    @Override
    public void paint(Graphics g) {
        int tr = getFontMetrics(getFont()).getDescent();
        Graphics2D g2=(Graphics2D)g;
        // angle is given in degrees
        double rad = Math.PI*angle/180;
        if (angle != 0.0) {
            // For an angle of 90, rad is PI/2, so rotate(-PI/2) turns drawing counterclockwise on
            // screen.
            g2.rotate(-rad);
            g2.translate(-getHeight(), 0);
        }
        // Shifted up by the descent only while the superclass paints, then shifted back.
        g2.translate(0, -tr);
        super.paint(g);
        g2.translate(0, tr);
        if (angle != 0.0) {
            g2.translate(0, -getHeight());
            g2.rotate(rad);
        }
    }
}
