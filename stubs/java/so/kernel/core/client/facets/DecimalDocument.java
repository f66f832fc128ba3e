/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.client.facets):
 * the text of a number field: digits, one decimal point, a sign and the
 * grouping commas only.
 */
package so.kernel.core.client.facets;

import java.text.Format;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class DecimalDocument extends PlainDocument {
    private final Format format;

    public DecimalDocument(Format format) { this.format = format; }
    public Format getFormat() { return format; }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) return;
        String all = getText(0, getLength());
        String next = all.substring(0, offs) + str + all.substring(offs);
        if (!next.matches("-?[0-9,]*\\.?[0-9]*")) return;
        super.insertString(offs, str, a);
    }
}
