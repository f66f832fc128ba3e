/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client.elf): a page
 * made of elf fields.
 */
package so.kernel.client.elf;

import so.kernel.client.KVisualPage;

public class ElfVisualPage extends KVisualPage {

    protected static transient ElfFieldPool elfFieldPool = new ElfFieldPool();

    // ---- page building of the hand-styled pages ----
    private java.awt.Font g6LabelFont = new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11);
    private java.awt.Color g6LabelColor;
    private java.awt.Font g6StripeFont = new java.awt.Font("Dialog", java.awt.Font.BOLD, 13);
    private java.awt.Color g6StripeBackground = new java.awt.Color(204, 204, 204);
    private java.awt.Color g6StripeForeground = new java.awt.Color(0, 0, 51);
    private javax.swing.ImageIcon g6BackgroundImage;
    /** A border that underlines a field. */
    protected transient javax.swing.border.Border underlineFieldBorder =
        javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, java.awt.Color.GRAY);
    private javax.swing.border.Border elfLabelBorder;
    private javax.swing.border.Border elfFieldBorder;
    private javax.swing.border.Border elfFocusedFieldBorder;
    private java.awt.Color[] elfFieldColors;
    private java.awt.Color[] elfFocusedFieldColors;
    private java.awt.Font elfFieldFont = new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10); // small enough for a year or an office in the fields sized for them; a page may name its size
    private final java.util.Map<String, Object> elfLook = new java.util.HashMap<>();

    /** Sets the page's look (background, default fonts and colours) before its controls. */
    public void initVisualPage() { }

    /** Builds the controls (the texts are the code's own). */
    public void initVisualControlsI18n() { initVisualControls(); }

    public javax.swing.JLabel add(int x, int y, int w, int h, String label) {
        javax.swing.JLabel l = new javax.swing.JLabel(label);
        l.setFont(g6LabelFont);
        if (g6LabelColor != null) l.setForeground(g6LabelColor);
        if (elfLabelBorder != null) l.setBorder(elfLabelBorder);
        add(x, y, w, h, l);
        return l;
    }

    public java.awt.Component add(int x, int y, int w, int h, java.awt.Component c) {
        c.setBounds(x, y, w, h);
        add(c);
        return c;
    }

    public java.awt.Component add(int x, int y, int w, int h, java.awt.Component c, String tooltip) {
        if (c instanceof javax.swing.JComponent) ((javax.swing.JComponent) c).setToolTipText(tooltip);
        return add(x, y, w, h, c);
    }

    public so.swing.KTitleStripe addTitleStripe(int x, int y, int w, int h, String title) {
        return addTitleStripe(x, y, w, h, title, g6StripeBackground);
    }

    public so.swing.KTitleStripe addTitleStripe(int x, int y, int w, int h, String title, java.awt.Color background) {
        so.swing.KTitleStripe s = new so.swing.KTitleStripe(new javax.swing.JLabel(title));
        s.setBackground(background);
        s.setOpaque(true);
        s.getLabel().setForeground(g6StripeForeground);
        s.getLabel().setFont(g6StripeFont);
        add(x, y, w, h, s);
        return s;
    }

    /** A panel with a titled border placed on the page (behind what is added later). */
    public javax.swing.JPanel getTitledBorder(int x, int y, int w, int h, String title) {
        javax.swing.JPanel p = new javax.swing.JPanel(null);
        p.setOpaque(false);
        p.setBorder(javax.swing.BorderFactory.createTitledBorder(title));
        p.setBounds(x, y, w, h);
        add(p);
        return p;
    }

    public void addTitledBorder(int x, int y, int w, int h, String title) {
        getTitledBorder(x, y, w, h, title);
    }

    /** The titled frames of the page stay behind what is added after them (a button over a framed table takes its clicks); a label a few pixels narrower than its text (the look's font is a little wider than the page's) takes its text's width, up to the next control on its row (the pixels it lacks on its left). */
    @Override
    protected void addImpl(java.awt.Component c, Object constraints, int index) {
        if (c instanceof javax.swing.JLabel && c.getWidth() > 0 && c.getPreferredSize().width - c.getWidth() <= 6) c.setSize(Math.max(c.getWidth(), c.getPreferredSize().width), c.getHeight());
        super.addImpl(c, constraints, index);
        for (java.awt.Component k : getComponents()) if (k != c) {
            if (k instanceof javax.swing.JPanel && ((javax.swing.JPanel) k).getBorder() instanceof javax.swing.border.TitledBorder) setComponentZOrder(k, getComponentCount() - 1);
            endBefore(k, c);
            endBefore(c, k);
        }
    }

    /** A label as wide as its text that runs a few pixels into a control on its row moves left to end where the control begins. */
    private static void endBefore(java.awt.Component l, java.awt.Component o) {
        int over = l.getX() + l.getWidth() - o.getX();
        if (l instanceof javax.swing.JLabel && o.getX() > l.getX() && over > 0 && over <= 6 && l.getWidth() == l.getPreferredSize().width && l.getBounds().intersects(o.getBounds())) l.setLocation(l.getX() - over, l.getY());
    }

    public javax.swing.JLabel addImage(int x, int y, javax.swing.ImageIcon icon) {
        javax.swing.JLabel l = new javax.swing.JLabel(icon);
        add(x, y, icon.getIconWidth(), icon.getIconHeight(), l);
        return l;
    }

    public void setBackgroundImage(javax.swing.ImageIcon icon, boolean tiled) { g6BackgroundImage = icon; }
    public void setBackgroundFilter(java.awt.Color c, boolean b) { setBackground(c); }
    public void setBackgroundFilter(java.awt.Color c) { setBackground(c); setOpaque(true); }
    public void setDefaultPageBorder(javax.swing.border.Border b) { elfLook.put("page.border", b); }
    public void setBackgroundGradientFilter(int x1, int y1, java.awt.Color c1, int x2, int y2, java.awt.Color c2, int cycle) { }
    public void setDefaultJLabelFont(java.awt.Font f) { g6LabelFont = f; }
    public void setDefaultJLabelColor(java.awt.Color fg, java.awt.Color bg, boolean opaque) { g6LabelColor = fg; }
    public void setDefaultJLabelBorder(javax.swing.border.Border b) { elfLabelBorder = b; }
    public void setDefaultKTitleStripeFont(java.awt.Font f) { g6StripeFont = f; }
    public void setDefaultKTitleStripeColor(java.awt.Color bg, java.awt.Color fg, boolean opaque) { g6StripeBackground = bg; g6StripeForeground = fg; }
    public void setDefaultKTitleStripeBorder(javax.swing.border.Border b) { }
    public void setDefaultJTextFieldFont(java.awt.Font f) { elfFieldFont = new java.awt.Font("Dialog", java.awt.Font.PLAIN, f.getSize()); } // the fields keep the look's plain face
    public void setDefaultJTextFieldColor(java.awt.Color fg, java.awt.Color bg, boolean opaque) { elfFieldColors = new java.awt.Color[] {fg, bg}; }
    public void setDefaultJTextFieldBorder(javax.swing.border.Border b) { elfFieldBorder = b; }
    public void setDefaultErrorJTextFieldColor(java.awt.Color fg, java.awt.Color bg, boolean opaque) { elfLook.put("error.color", bg); }
    public void setDefaultErrorJTextFieldBorder(javax.swing.border.Border b) { elfLook.put("error.border", b); }
    public void setDefaultWarningJTextFieldColor(java.awt.Color fg, java.awt.Color bg, boolean opaque) { elfLook.put("warning.color", bg); }
    public void setDefaultWarningJTextFieldBorder(javax.swing.border.Border b) { elfLook.put("warning.border", b); }
    public void setDefaultFocusedJTextFieldColor(java.awt.Color fg, java.awt.Color bg, boolean opaque) { elfFocusedFieldColors = new java.awt.Color[] {fg, bg}; }
    public void setDefaultFocusedJTextFieldBorder(javax.swing.border.Border b) { elfFocusedFieldBorder = b; }
    public void setDefaultFocusedErrorJTextFieldColor(java.awt.Color fg, java.awt.Color bg, boolean opaque) { elfLook.put("focused.error.color", bg); }
    public void setDefaultFocusedErrorJTextFieldBorder(javax.swing.border.Border b) { elfLook.put("focused.error.border", b); }
    public void setDefaultFocusedWarningJTextFieldColor(java.awt.Color fg, java.awt.Color bg, boolean opaque) { elfLook.put("focused.warning.color", bg); }
    public void setDefaultFocusedWarningJTextFieldBorder(javax.swing.border.Border b) { elfLook.put("focused.warning.border", b); }

    // ---- facets of the elf pages ----------------------------------------------
    /** Puts a facet's component in the field and shows the data there. */
    protected so.kernel.core.VisualFacet bindElf(ElfField f, so.kernel.core.VisualFacet facet, java.awt.Component view) {
        if (facet.getComponent() instanceof javax.swing.JComboBox || facet.getComponent() instanceof javax.swing.JTextField) facet.getComponent().setFont(getFieldFont()); // a field reads in the page's field font
        f.setComponent(facet.getComponent(), view);
        f.setFacet(facet);
        so.kernel.core.Data d = facet.getData();
        if (d != null && f.getToolTipText() != null) d.setHumanName(f.getToolTipText());
        if (d != null) facet.getComponent().setEnabled(f.isEnabled() && d.isEnabled());
        addVisualFacet(facet);
        return facet;
    }

    /** The font of the page's text fields. */
    protected java.awt.Font getFieldFont() { return elfFieldFont; }

    /** Binds a text field to a field, in the page's field colours and borders. */
    public so.kernel.core.VisualFacet addFacetText(ElfField f, so.kernel.core.DataField d, String mask) {
        javax.swing.JTextField t = new javax.swing.JTextField();
        t.setFont(elfFieldFont);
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
        return bindElf(f, new so.kernel.core.client.facets.VisualFacetJTextField(d, t, mask), null);
    }

    public so.kernel.core.VisualFacet addFacetMemo(ElfField f, so.kernel.core.DataField d, String mask) {
        javax.swing.JTextArea a = new javax.swing.JTextArea();
        a.setLineWrap(true);
        a.setWrapStyleWord(true);
        return bindElf(f, new so.kernel.core.client.facets.VisualFacetJTextField(d, a, mask), new javax.swing.JScrollPane(a));
    }

    /** A date or time ("Date", "Time"): shown and typed as text. */
    public so.kernel.core.VisualFacet addFacetDate(ElfField f, so.kernel.core.DataField d, String format) {
        return bindElf(f, new so.kernel.core.client.facets.VisualFacetJTextField(d, new javax.swing.JTextField(), format), null);
    }

    public so.kernel.core.VisualFacet addFacetNumeric(ElfField f, so.kernel.core.DataField d, String format) {
        return bindElf(f, new so.kernel.core.client.facets.VisualFacetJDouble(d, new javax.swing.JTextField(), format), null);
    }

    /** A number that may not be negative. */
    public so.kernel.core.VisualFacet addFacetNumericPositive(ElfField f, so.kernel.core.DataField d, String format) {
        so.kernel.core.client.facets.VisualFacetJDouble v = new so.kernel.core.client.facets.VisualFacetJDouble(d, new javax.swing.JTextField(), format);
        v.setPositive(true);
        return bindElf(f, v, null);
    }

    /** A text field remembering what was typed (history): shown as a text field, with its mask. */
    public so.kernel.core.VisualFacet addFacetTextHistory(ElfField f, so.kernel.core.DataField d, String mask, String history) {
        return addFacetText(f, d, mask);
    }

    /** A code or name of a reference table: a combo box of the table's values that one may also type in. */
    public so.kernel.core.VisualFacet addFacetHistorize(ElfField f, so.kernel.core.DataField d, un.kernel.core.HistorizedModelDelegator model, String format) {
        linkToTable(d, model, format);
        return bindElf(f, new so.kernel.core.client.facets.VisualFacetJComboBox(d, model == null ? new java.util.ArrayList<>() : model.getValues()), null);
    }

    /** The same, restricted to the values of a restricted model (e.g. the user's offices): another value typed is refused, with an error on the field. */
    public so.kernel.core.VisualFacet addFacetHistorizeRestrictedMultipleData(ElfField f, so.kernel.core.DataField d,
            un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory.Model model, String format, Object other) {
        linkToTable(d, model.getTableModel(), format);
        return bindElf(f, new so.kernel.core.client.facets.VisualFacetJComboBox(d, model.getValues()) {
            private String refused; // the error of the value last refused
            @Override
            public Object getValue() { // an offered value typed in either case is that value, in the list's spelling
                Object v = super.getValue();
                for (String o : model.getValues()) if (o.equalsIgnoreCase(String.valueOf(v))) return o;
                return v;
            }
            @Override
            public boolean commit() {
                Object v = getValue();
                if (v != null && !v.equals(super.getValue())) javax.swing.SwingUtilities.invokeLater(() -> ((javax.swing.JComboBox<?>) getComponent()).setSelectedItem(v)); // the box shows it so
                if (v != null && !model.getValues().contains(v) && !v.equals(d.getString(""))) {
                    so.kernel.core.Rule.setError(d, refused = v + " is not in the list");
                    javax.swing.SwingUtilities.invokeLater(() -> ((javax.swing.JComboBox<?>) getComponent()).getEditor().setItem(d.getString(""))); // the box shows the field's content again
                    return false;
                }
                if (refused != null && refused.equals(d.getErrorMessage())) d.resetError(); // a value offered takes the refusal off
                return super.commit();
            }
        }, null);
    }

    /** The fields shown with a column of a reference table; a value of the table set in one fills its neighbours (other columns) from its row. */
    private final java.util.Map<so.kernel.core.DataField, TableColumn> tableFields = new java.util.LinkedHashMap<>();
    private record TableColumn(un.kernel.core.HistorizedModelDelegator model, String column) { }
    private boolean fillingFromTable;
    private final java.beans.PropertyChangeListener fillFromTable = e -> {
        if (!"Content".equals(e.getPropertyName()) || fillingFromTable) return;
        so.kernel.core.DataField src = (so.kernel.core.DataField) e.getSource();
        TableColumn c = tableFields.get(src);
        java.util.Map<String, String> row = null;
        for (java.util.Map<String, String> r : c.model().getRows()) if (src.getString("").trim().equalsIgnoreCase(r.get(c.column()))) row = r;
        if (row == null) return;
        fillingFromTable = true;
        try {
            for (java.util.Map.Entry<so.kernel.core.DataField, TableColumn> o : tableFields.entrySet()) {
                TableColumn oc = o.getValue();
                if (o.getKey().getParent() != src.getParent() || oc.column().equals(c.column()) || !oc.model().getTable().equals(c.model().getTable())) continue;
                o.getKey().tryToSetContent(row.get(oc.column()));
            }
        } finally { fillingFromTable = false; }
    };

    /** Links a field to the column of a reference table that its format names (else the model's column). */
    protected void linkToTable(so.kernel.core.DataField d, un.kernel.core.HistorizedModelDelegator model, String format) {
        String column = d == null || model == null ? null : model.columnOf(format);
        if (column == null) return;
        tableFields.put(d, new TableColumn(model, column));
        d.addPropertyChangeListener(fillFromTable);
    }

    @Override
    public void removeAllFacets() {
        super.removeAllFacets();
        for (so.kernel.core.DataField d : tableFields.keySet()) d.removePropertyChangeListener(fillFromTable);
        tableFields.clear();
    }

    /** Shows a field's content in a component of its own (e.g. a bar code). */
    public so.kernel.core.VisualFacet addFacet(so.swing.KBarCode c, so.kernel.core.DataField d) {
        so.kernel.core.VisualFacet v = new so.kernel.core.VisualFacet(d, c) {
            public void refresh() { c.setText(((so.kernel.core.DataField) data).getString("")); }
            @Override
            public boolean commit() { return true; } // a bar code only shows its data
        };
        addVisualFacet(v);
        return v;
    }

    public so.kernel.core.VisualFacet addFacetMemo(ElfField f, so.kernel.core.DataField d) {
        return addFacetMemo(f, d, null);
    }

    /** The facet of the field that has the focus on this page, or null. */
    public ElfFacet getFocusedComponentFacet() {
        java.awt.Component c = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        while (c != null && !(c instanceof ElfField)) c = c.getParent();
        if (c == null || ((ElfField) c).getFacet() == null) return lastFocused;
        return new ElfFacet(((ElfField) c).getFacet());
    }
    private ElfFacet lastFocused;
    /** Records the facet last focused (tests and rules running off the screen). */
    public void setFocusedFacet(so.kernel.core.VisualFacet f) { lastFocused = f == null ? null : new ElfFacet(f); }

    /** Puts the focus in a field. */
    public void elfFocusRequest(ElfField f) { if (f != null) f.getComponent().requestFocusInWindow(); }
}
