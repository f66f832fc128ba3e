/*
 * Stand-in for the ASYCUDA desktop framework: a facet on any text component;
 * when the focus leaves it the subclass parses the text (parseFinale) and
 * sets the value (setValue writes it to the data).
 */
package so.kernel.core.client.facets;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

import so.kernel.core.Data;
import so.kernel.core.VisualFacet;

public class VisualFacetJTextComponent extends VisualFacet {

    public VisualFacetJTextComponent(Data data, JTextComponent text) {
        super(data, text);
        text.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) { parseFinale(); }
        });
    }

    /** Called when the edit ends: by default the text is the value. */
    protected void parseFinale() {
        setValue(((JTextComponent) component).getText());
    }

    /** Writes a value to the data (empty text is no value). */
    public void setValue(String text) {
        Object v = text == null || text.trim().isEmpty() ? null : text;
        Object old = data.getContent();
        if (v == null ? old == null : v.equals(old)) return;
        data.tryToSetContent(v);
    }

    @Override
    public boolean commit() {
        parseFinale();
        return true;
    }

    @Override
    public void refresh() {
        Object c = data == null ? null : data.getContent();
        String s = c == null ? "" : c.toString();
        if (!s.equals(((JTextComponent) component).getText())) ((JTextComponent) component).setText(s);
    }
}
