/*
 * Stand-in for the ASYCUDA kernel (un.kernel.util): shows a rule text field
 * (kept as text or as the bytes parseText gives) in a RuleTextPane and writes
 * the edited text back when the focus leaves it.
 */
package un.kernel.util;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.nio.charset.StandardCharsets;

import so.kernel.core.DataField;
import so.kernel.core.VisualFacet;

public class VisualFacetRuleText extends VisualFacet {

    public VisualFacetRuleText(DataField data, RuleTextPane pane) {
        super(data, pane);
        pane.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) { commit(); }
        });
    }

    private RuleTextPane pane() { return (RuleTextPane) component; }

    @Override
    public void refresh() {
        Object c = data.getContent();
        String s = c == null ? "" : c instanceof byte[] ? new String((byte[]) c, StandardCharsets.UTF_8) : c.toString();
        if (!s.equals(pane().getText())) pane().setText(s);
    }

    @Override
    public Object getValue() {
        String s = pane().getText().trim();
        return s.isEmpty() ? null : s;
    }
}
