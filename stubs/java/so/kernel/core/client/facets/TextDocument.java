/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.client.facets):
 * the text of a field kept to its mask (length, upper case, digits).
 */
package so.kernel.core.client.facets;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import un.kernel.core.client.format.TextPatternFormatter;

public class TextDocument extends PlainDocument {
    private final TextPatternFormatter format;

    public TextDocument(TextPatternFormatter format) { this.format = format; }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null || format == null) { super.insertString(offs, str, a); return; }
        String all = getText(0, getLength());
        String next = format.format(all.substring(0, offs) + str + all.substring(offs));
        remove(0, getLength());
        super.insertString(0, next, a);
    }
}
