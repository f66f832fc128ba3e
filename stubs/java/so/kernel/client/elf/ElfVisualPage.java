/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client.elf): a page
 * made of elf fields.
 */
package so.kernel.client.elf;

import so.kernel.client.KVisualPage;

public class ElfVisualPage extends KVisualPage {

    protected transient ElfFieldPool elfFieldPool = new ElfFieldPool();

    // ---- issue 9 (warehouse modules): a page laid out and dressed by hand -----
    /** A border that underlines a field. */
    protected transient javax.swing.border.Border underlineFieldBorder =
        javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, java.awt.Color.GRAY);
    private java.awt.Font elfLabelFont = new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11);
    private java.awt.Color elfLabelColor;
    private javax.swing.border.Border elfLabelBorder;
    private javax.swing.border.Border elfFieldBorder;
    private javax.swing.border.Border elfFocusedFieldBorder;
    private java.awt.Color[] elfFieldColors;
    private java.awt.Color[] elfFocusedFieldColors;
    private final java.util.Map<String, Object> elfLook = new java.util.HashMap<>();

    public void setBackgroundFilter(java.awt.Color c) { setBackground(c); setOpaque(true); }
    public void setDefaultPageBorder(javax.swing.border.Border b) { elfLook.put("page.border", b); }
    public void setDefaultJLabelFont(java.awt.Font f) { elfLabelFont = f; }
    public void setDefaultJLabelColor(java.awt.Color fg, java.awt.Color bg, boolean opaque) { elfLabelColor = fg; }
    public void setDefaultJLabelBorder(javax.swing.border.Border b) { elfLabelBorder = b; }
    public void setDefaultJTextFieldBorder(javax.swing.border.Border b) { elfFieldBorder = b; }
    public void setDefaultJTextFieldColor(java.awt.Color fg, java.awt.Color bg, boolean opaque) { elfFieldColors = new java.awt.Color[] {fg, bg}; }
    public void setDefaultFocusedJTextFieldBorder(javax.swing.border.Border b) { elfFocusedFieldBorder = b; }
    public void setDefaultFocusedJTextFieldColor(java.awt.Color fg, java.awt.Color bg, boolean opaque) { elfFocusedFieldColors = new java.awt.Color[] {fg, bg}; }
    public void setDefaultErrorJTextFieldBorder(javax.swing.border.Border b) { elfLook.put("error.border", b); }
    public void setDefaultErrorJTextFieldColor(java.awt.Color fg, java.awt.Color bg, boolean opaque) { elfLook.put("error.color", bg); }
    public void setDefaultWarningJTextFieldBorder(javax.swing.border.Border b) { elfLook.put("warning.border", b); }
    public void setDefaultWarningJTextFieldColor(java.awt.Color fg, java.awt.Color bg, boolean opaque) { elfLook.put("warning.color", bg); }
    public void setDefaultFocusedErrorJTextFieldBorder(javax.swing.border.Border b) { elfLook.put("focused.error.border", b); }
    public void setDefaultFocusedErrorJTextFieldColor(java.awt.Color fg, java.awt.Color bg, boolean opaque) { elfLook.put("focused.error.color", bg); }
    public void setDefaultFocusedWarningJTextFieldBorder(javax.swing.border.Border b) { elfLook.put("focused.warning.border", b); }
    public void setDefaultFocusedWarningJTextFieldColor(java.awt.Color fg, java.awt.Color bg, boolean opaque) { elfLook.put("focused.warning.color", bg); }

    /** An image at its own size. */
    public void addImage(int x, int y, javax.swing.ImageIcon icon) {
        javax.swing.JLabel l = new javax.swing.JLabel(icon);
        l.setBounds(x, y, icon.getIconWidth(), icon.getIconHeight());
        add(l);
    }

    /** A label in the page's label font, colour and border. */
    public javax.swing.JLabel add(int x, int y, int w, int h, String label) {
        javax.swing.JLabel l = new javax.swing.JLabel(label);
        l.setFont(elfLabelFont);
        if (elfLabelColor != null) l.setForeground(elfLabelColor);
        if (elfLabelBorder != null) l.setBorder(elfLabelBorder);
        l.setBounds(x, y, w, h);
        add(l);
        return l;
    }

    public java.awt.Component add(int x, int y, int w, int h, java.awt.Component c, String tooltip) {
        if (c instanceof javax.swing.JComponent) ((javax.swing.JComponent) c).setToolTipText(tooltip);
        c.setBounds(x, y, w, h);
        add(c);
        return c;
    }

    /** Binds a text field to a field, in the page's field colours and borders. */
    public so.kernel.core.VisualFacet addFacetText(ElfField f, so.kernel.core.DataField d, String mask) {
        javax.swing.JTextField t = new javax.swing.JTextField();
        if (elfFieldBorder != null) t.setBorder(elfFieldBorder);
        if (elfFieldColors != null) { t.setForeground(elfFieldColors[0]); t.setBackground(elfFieldColors[1]); }
        t.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent e) {
                if (elfFocusedFieldBorder != null) t.setBorder(elfFocusedFieldBorder);
                if (elfFocusedFieldColors != null) { t.setForeground(elfFocusedFieldColors[0]); t.setBackground(elfFocusedFieldColors[1]); }
            }
            @Override
            public void focusLost(java.awt.event.FocusEvent e) {
                if (elfFieldBorder != null) t.setBorder(elfFieldBorder);
                if (elfFieldColors != null) { t.setForeground(elfFieldColors[0]); t.setBackground(elfFieldColors[1]); }
            }
        });
        so.kernel.core.VisualFacet facet = new so.kernel.core.client.facets.VisualFacetJTextField(d, t, mask);
        f.setComponent(t, null);
        f.setFacet(facet);
        if (d != null && f.getToolTipText() != null) d.setHumanName(f.getToolTipText());
        if (d != null) t.setEnabled(f.isEnabled() && d.isEnabled());
        addVisualFacet(facet);
        return facet;
    }

    /** Builds the controls (the texts are the code's own). */
    public void initVisualControlsI18n() {
        initVisualControls();
    }
}
