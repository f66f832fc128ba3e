/*
 * Stand-in for the ASYCUDA Swing library (so.swing): a bar code label. It
 * shows the coded text between bar marks (the scanner side is a text field).
 */
package so.swing;

import javax.swing.JLabel;

public class KBarCode extends JLabel {

    private String code = "";

    public KBarCode() {
        super("", CENTER);
    }

    @Override
    public void setText(String text) {
        code = text == null ? "" : text;
        super.setText(code.isEmpty() ? "" : "||| " + code + " |||");
    }

    /** The coded text. */
    public String getCode() { return code; }

    // the settings of the bar code drawing (type, code set, sizes, colours)
    private int barCodeType;
    private String title;
    public void setBarCodeType(int t) { barCodeType = t; }
    public void setTitle(String t) { title = t; }
    public void setCheckCharacter(boolean b) { }
    public void setCode128Set(char c) { }
    public void setUPCESytem(char c) { }
    public void setBarHeightCM(double d) { }
    public void setLeftMarginCM(double d) { }
    public void setTopMarginCM(double d) { }
    public void setBarCodeForeground(java.awt.Color c) { setForeground(c); }
    public void setBarCodeBackground(java.awt.Color c) { setBackground(c); }
}
