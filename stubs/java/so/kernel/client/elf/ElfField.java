/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client.elf): a place
 * on a page for one field; the facet that is added for it puts its component
 * (text field, memo, check box...) inside.
 */
package so.kernel.client.elf;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import so.kernel.core.VisualFacet;

public class ElfField extends JPanel {

    private JComponent inner = new JTextField();
    private Component view = inner;
    private VisualFacet facet;

    public ElfField() {
        super(new BorderLayout());
        add(inner, BorderLayout.CENTER);
    }

    /** Puts a component in the field (view: what is shown, e.g. its scroll pane). */
    public void setComponent(JComponent c, Component view) {
        remove(this.view);
        inner = c;
        this.view = view == null ? c : view;
        add(this.view, BorderLayout.CENTER);
        inner.setToolTipText(getToolTipText());
        inner.setEnabled(isEnabled());
        revalidate();
    }

    public JComponent getComponent() { return inner; }
    public VisualFacet getFacet() { return facet; }
    public void setFacet(VisualFacet f) { facet = f; }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        inner.setEnabled(b);
    }

    @Override
    public void setToolTipText(String t) {
        super.setToolTipText(t);
        if (inner != null) inner.setToolTipText(t);
    }

    /** The text shown (for a text field or memo). */
    public String getText() {
        return inner instanceof javax.swing.text.JTextComponent ? ((javax.swing.text.JTextComponent) inner).getText() : null;
    }

    /** The place of the field on its page (as the page's skin gives it). */
    public int x, y, width, height;
    private String mask;

    @Override
    public void setBounds(int x, int y, int w, int h) {
        this.x = x; this.y = y; this.width = w; this.height = h;
        super.setBounds(x, y, w, h);
    }

    /** Places the field and names it: the name is its tooltip, which the facet bound next gives its data (the name in its messages). */
    public void set(int x, int y, int w, int h, String name) { setBounds(x, y, w, h); setName(name); setToolTipText(name); }

    public void setMask(String m) { mask = m; }

    /** The facet's description: the parts of its mask ("X35*5" is X35 and 5). */
    public FacetObj getFacetObj() { return new FacetObj(mask == null ? new String[] {""} : mask.split("\\*")); }

    public static class FacetObj {
        private final String[] param;
        FacetObj(String[] p) { param = p; }
        public String[] getParam() { return param; }
    }
}
