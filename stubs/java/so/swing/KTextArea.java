/*
 * Stand-in for the ASYCUDA Swing library (so.swing): the framework's text
 * area is Swing's, wrapping words.
 */
package so.swing;

import javax.swing.JTextArea;

public class KTextArea extends JTextArea {
    public KTextArea() {
        setLineWrap(true);
        setWrapStyleWord(true);
    }
}
