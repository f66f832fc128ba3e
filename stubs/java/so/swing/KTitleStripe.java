/*
 * Stand-in for the ASYCUDA Swing library (so.swing): a coloured title band
 * with its label.
 */
package so.swing;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class KTitleStripe extends JPanel {

    private final JLabel label;

    public KTitleStripe(JLabel label) {
        super(new BorderLayout());
        this.label = label;
        add(label, BorderLayout.CENTER);
    }

    public JLabel getLabel() { return label; }

    @Override
    public void setFont(Font f) {
        super.setFont(f);
        if (label != null) label.setFont(f);
    }
}
