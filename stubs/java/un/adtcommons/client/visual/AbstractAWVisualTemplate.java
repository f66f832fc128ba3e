/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons): a page of a fixed
 * size (its skin: a plain background) on which labels and fields are placed
 * by coordinates and fields are bound to data through facets.
 */
package un.adtcommons.client.visual;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import so.kernel.client.elf.ElfField;
import so.kernel.client.elf.ElfVisualPage;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.RuleInterface;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJCheckBox;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.KTextField;
import so.swing.KTitleStripe;

public abstract class AbstractAWVisualTemplate extends ElfVisualPage {

    private static final Font LABEL_FONT = new Font("Dialog", Font.PLAIN, 11);

    protected final String skinName;
    private Color stripeBackground = new Color(204, 204, 204);
    private Color stripeForeground = new Color(0, 0, 51);
    private boolean stripeOpaque = true;

    protected AbstractAWVisualTemplate(String skinName, int width, int height) {
        this.skinName = skinName;
        setSize(width, height);
        setBackground(new Color(236, 236, 236));
    }

    /** Builds the controls (the texts are the code's own). */
    public void initVisualControlsI18n() {
        initVisualControls();
    }

    // ---- placing ----------------------------------------------------------
    public JLabel add(int x, int y, int w, int h, String label) {
        JLabel l = new JLabel(label);
        l.setFont(LABEL_FONT);
        add(x, y, w, h, l);
        return l;
    }

    /** Places a control, over the opaque controls added before that it overlaps (a table added first does not hide it); a scroll pane placed before whose lower part it would cover ends above it (its scroll bar stays usable). */
    public Component add(int x, int y, int w, int h, Component c) {
        c.setBounds(x, y, w, h);
        for (Component k : getComponents()) if (k instanceof JScrollPane && k.getY() < y && k.getBounds().intersects(c.getBounds())) k.setSize(k.getWidth(), y - k.getY());
        int i = getComponentCount();
        for (int k = i - 1; k >= 0; k--) if (getComponent(k).isOpaque() && getComponent(k).getBounds().intersects(c.getBounds())) i = k;
        add(c, i);
        return c;
    }

    /** A colour stripe (an opaque label) added as it is, its place already set, goes above the controls placed before that it would cover. */
    @Override
    protected void addImpl(Component c, Object constraints, int index) {
        if (index < 0 && c instanceof JLabel && c.isOpaque()) for (Component k : getComponents()) if (k != c && k.getBounds().intersects(c.getBounds())) c.setLocation(c.getX(), k.getY() - c.getHeight());
        if (c instanceof JButton && c.getWidth() > 0 && c.getPreferredSize().width > c.getWidth()) { // a button narrower than its text: thin margins, then as wide and no higher than its text (a square picture button covers nothing below it)
            ((JButton) c).setMargin(new java.awt.Insets(2, 2, 2, 2));
            c.setSize(Math.max(c.getWidth(), c.getPreferredSize().width), c.getPreferredSize().width > c.getWidth() ? Math.min(c.getHeight(), c.getPreferredSize().height) : c.getHeight());
        }
        super.addImpl(c, constraints, index);
    }

    public Component add(int x, int y, int w, int h, Component c, String tooltip) {
        if (c instanceof JComponent) ((JComponent) c).setToolTipText(tooltip);
        return add(x, y, w, h, c);
    }

    public void addTitleStripeAndFlag(int x, int y, int w, int h, KTitleStripe stripe) {
        stripe.setBackground(stripeBackground);
        stripe.getLabel().setForeground(stripeForeground);
        stripe.setOpaque(stripeOpaque);
        add(x, y, w, h, stripe);
    }

    public Color getDefaultKTitleStripeBackground() { return stripeBackground; }
    public boolean getDefaultKTitleStripeOpaque() { return stripeOpaque; }
    public Font getDefaultKTitleStripeFont() { return new Font("Dialog", Font.BOLD, 13); }
    public Font getDefaultJLabelFont() { return LABEL_FONT; }

    public void setDefaultKTitleStripeColor(Color background, Color foreground, boolean opaque) {
        stripeBackground = background;
        stripeForeground = foreground;
        stripeOpaque = opaque;
    }

    // ---- facets -----------------------------------------------------------
    public VisualFacet addFacetText(ElfField f, DataField d, String mask) {
        return bindElf(f, new VisualFacetJTextField(d, new JTextField(), mask), null);
    }

    public VisualFacet addFacetCheckBox(ElfField f, DataField d) {
        JCheckBox b = new JCheckBox(f.width > 2 * f.height ? f.getToolTipText() : null); // a field wider than its box shows its text
        b.setFont(LABEL_FONT);
        b.setOpaque(false);
        return bindElf(f, new VisualFacetJCheckBox(d, b), null);
    }

    /** Registers a rule on a data of the page. */
    public void addRule(Data d, RuleInterface rule, int eventId) {
        d.addRule(rule, eventId);
    }

    // ---- margins and borders of the pages ----
    public static final int FIRST_CONTROL_X = 10;
    public static final int FIRST_CONTROL_Y = 35;
    public static final int LEFT_PADDING = 10;
    public static final int RIGHT_PADDING = 10;
    public static final int BOTTOM_PADDING = 10;
    public static final int PADDING = 20;
    public static final int VERTICAL_LABEL_FIELD_SPACE = 20;

    /** The borders of the skins, by number. */
    public static final java.util.List<javax.swing.border.Border> borders = java.util.Arrays.asList(
        javax.swing.BorderFactory.createEmptyBorder(),
        javax.swing.BorderFactory.createLineBorder(java.awt.Color.GRAY),
        javax.swing.BorderFactory.createEtchedBorder(),
        javax.swing.BorderFactory.createLoweredBevelBorder(),
        javax.swing.BorderFactory.createRaisedBevelBorder(),
        javax.swing.BorderFactory.createLineBorder(java.awt.Color.DARK_GRAY, 2),
        javax.swing.BorderFactory.createLineBorder(new java.awt.Color(153, 153, 153)),
        javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, java.awt.Color.GRAY));

    /** A title stripe (with the flag) of the given title. */
    public so.swing.KTitleStripe addTitleStripeAndFlag(int x, int y, int w, int h, String title) {
        so.swing.KTitleStripe s = new so.swing.KTitleStripe(new JLabel(title));
        s.setFont(getDefaultKTitleStripeFont());
        addTitleStripeAndFlag(x, y, w, h, s);
        return s;
    }

    /** A titled frame around a part of the page (behind what is placed in it). */
    public void addTitledBorder(int x, int y, int w, int h, String title) {
        javax.swing.JPanel p = new javax.swing.JPanel(null);
        p.setOpaque(false);
        p.setBorder(javax.swing.BorderFactory.createTitledBorder(title));
        p.setBounds(x, y, w, h);
        add(p);
        setComponentZOrder(p, getComponentCount() - 1);
    }

    /** A number field: the text is read as a number (a text that is no number is kept and fails the field's rules). */
    public VisualFacet addFacetNumeric(ElfField f, DataField d, String format) {
        JTextField t = new JTextField();
        t.setHorizontalAlignment(JTextField.RIGHT);
        return bindElf(f, new so.kernel.core.client.facets.VisualFacetBigDecimal(d, t, format), null);
    }

    /** A code field with the codes of a reference table to choose from (typing is allowed). */
    public VisualFacet addFacetHistorize(ElfField f, DataField d, un.kernel.core.HistorizedModelDelegator model, String format) {
        linkToTable(d, model, format);
        javax.swing.JComboBox<String> box = so.kernel.core.client.facets.VisualFacetJComboBox.codeBox(model == null ? new String[0] : model.getLabels().toArray(new String[0]));
        box.setEditable(true);
        VisualFacet facet = new VisualFacet(d, box) {
            @Override
            public void refresh() {
                String s = d == null ? "" : d.getString("");
                if (model != null && f.getWidth() >= namesWidth(format)) s = model.labelOf(s); // a field as wide as its names shows the name beside the code
                if (!s.equals(String.valueOf(box.getEditor().getItem()))) { box.getEditor().setItem(s); box.setSelectedItem(s); } // no former choice stays selected
            }
            @Override
            public Object getValue() {
                Object item = box.isEditable() ? box.getEditor().getItem() : box.getSelectedItem();
                String s = item == null ? "" : item.toString().trim();
                if (model != null) s = model.codeOf(s);
                return s.isEmpty() ? null : s;
            }
            @Override
            public boolean commit() {
                boolean ok = super.commit();
                if (d != null && d.getString("").equals(getValue())) javax.swing.SwingUtilities.invokeLater(this::showContent); // a chosen entry ("GBP - Pound sterling") or a code typed in another case shows as the field's content
                return ok;
            }
        };
        box.addActionListener(e -> facet.commit());
        return bindElf(f, facet, null);
    }

    /**
     * The width a format gives to the columns shown after the field's own (starred) ones, e.g. "MOD_COD * 75; MOD_NAM 300" gives 300,
     * "TR1_COD 15; TR2_COD * 15" none (a column before the starred one restricts it): no width.
     */
    private static int namesWidth(String format) {
        int w = Integer.MAX_VALUE;
        for (String c : format == null ? new String[0] : format.substring(format.lastIndexOf('*') + 1).split(";")) if (!c.contains("*") && c.trim().matches(".* \\d+")) w = Math.min(w, Integer.parseInt(c.trim().replaceAll(".* ", "")));
        return w;
    }

    /** A control added to the page as it is (its place already set). */
    public void addPageControl(Component c) {
        if (c.getParent() != this) add(c);
    }

    public KTextField getKTextField() { return new KTextField(); }

    /** Puts the focus in the first enabled field of the page. */
    public void focusFirstComponent() {
        for (Component c : getComponents()) {
            if (c instanceof ElfField && c.isEnabled()) { ((ElfField) c).getComponent().requestFocusInWindow(); return; }
        }
    }

    public VisualFacet addFacetDate(ElfField f, DataField d, String format) {
        return bindElf(f, new so.kernel.core.client.facets.VisualFacetFormatted(d, new JTextField(), format, true), null);
    }

    /** The plain facet of a field: its text. */
    protected void addElfFacet(ElfField f, Data d) {
        if (d instanceof DataField) addFacetText(f, (DataField) d, null);
    }

    /** A choice among texts; the data holds the index of the choice. */
    public VisualFacet addFacetChoice(ElfField f, DataField d, String[] choices) {
        javax.swing.JComboBox<String> box = new javax.swing.JComboBox<>(choices);
        VisualFacet facet = new VisualFacet(d, box) {
            @Override
            public void refresh() {
                int i = ((DataField) data).getInt(-1);
                if (box.getSelectedIndex() != i) box.setSelectedIndex(i >= 0 && i < choices.length ? i : -1);
            }
            @Override
            public Object getValue() {
                return box.getSelectedIndex() < 0 ? null : Integer.valueOf(box.getSelectedIndex());
            }
        };
        box.addActionListener(e -> facet.commit());
        return bindElf(f, facet, null);
    }

    /** A plain check box bound to a field. */
    public VisualFacet addFacet(javax.swing.JCheckBox b, DataField d) {
        VisualFacet facet = new VisualFacetJCheckBox(d, b);
        addVisualFacet(facet);
        return facet;
    }

    /** A plain text component bound to a field, with its mask. */
    public VisualFacet addFacet(javax.swing.text.JTextComponent t, DataField d, String mask) {
        VisualFacet facet = new VisualFacetJTextField(d, t, mask);
        addVisualFacet(facet);
        return facet;
    }

    public VisualFacet addFacet(javax.swing.text.JTextComponent t, DataField d) {
        return addFacet(t, d, null);
    }

    private String[] skinNames;
    private String[] stampNames;
    private java.awt.Rectangle[] stampRects;

    /** Several skins (the first is used; the others are variants such as "paid"), stamp areas. */
    protected AbstractAWVisualTemplate(String[] skins, int width, int height, boolean scrollable, String[] stampNames, java.awt.Rectangle[] stampRects) {
        this(skins == null || skins.length == 0 ? null : skins[0], width, height);
        this.skinNames = skins;
        this.stampNames = stampNames;
        this.stampRects = stampRects;
    }

    /** A label showing a field's content (read only). */
    public VisualFacet addFacetLabel(ElfField f, DataField d) {
        JLabel l = new JLabel();
        l.setFont(getDefaultJLabelFont());
        return bindElf(f, new VisualFacet(d, l) {
            public void refresh() { l.setText(data instanceof DataField ? ((DataField) data).getString("") : ""); }
        }, null);
    }

    /**
     * A code of a reference table restricted by the value of another field (e.g. the office): a table keyed on a
     * later column offers the rows whose first column holds that value (e.g. the national codes of the item's procedure).
     */
    public VisualFacet addFacetHistorizeRestricted(ElfField f, DataField d, un.kernel.core.HistorizedModelDelegator model, String format, DataField restrictedBy) {
        VisualFacet facet = addFacetHistorize(f, d, model, format);
        if (model == null || model.getColumn() == 0) return facet;
        javax.swing.JComboBox<String> box = (javax.swing.JComboBox<String>) facet.getComponent();
        Runnable offer = () -> {
            javax.swing.DefaultComboBoxModel<String> m = new javax.swing.DefaultComboBoxModel<>(model.getLabels(restrictedBy.getString("")).toArray(new String[0]));
            m.setSelectedItem(box.getSelectedItem()); // a new model changes no choice: nothing is written to the field
            box.setModel(m);
        };
        offer.run();
        restrictedBy.addPropertyChangeListener(e -> { if ("Content".equals(e.getPropertyName())) javax.swing.SwingUtilities.invokeLater(offer); });
        return facet;
    }

    /** A password field bound to a field. */
    public VisualFacet addFacetPassword(so.swing.KPasswordField p, DataField d, String mask) {
        VisualFacet facet = new VisualFacetJTextField(d, p, mask);
        addVisualFacet(facet);
        return facet;
    }

    /** A button that fires an event on the page's data set (the document when none). */
    public VisualFacet addFacetButton(ElfField f, String label, int eventId) {
        javax.swing.JButton b = new javax.swing.JButton(label);
        VisualFacet facet = new VisualFacet(null, b) { public void refresh() { } };
        b.addActionListener(e -> {
            so.kernel.core.DataSet ds = getAttachedDataSet() != null ? getAttachedDataSet() : getDocument();
            if (ds != null) new Thread(() -> ds.fire(new so.kernel.core.KernelEvent(ds, eventId)), "event " + eventId).start();
        });
        f.setComponent(b, null);
        f.setFacet(facet);
        addVisualFacet(facet);
        return facet;
    }

    /** A decimal number field. */
    public VisualFacet addFacetBigDecimal(ElfField f, DataField d, String format) {
        return addFacetNumeric(f, d, format);
    }

    /** A choice in a given combo box; the data holds the index of the choice. */
    public VisualFacet addFacetChoice(javax.swing.JComboBox box, DataField d, String[] choices) {
        box.setModel(new javax.swing.DefaultComboBoxModel<>(choices));
        VisualFacet facet = new VisualFacet(d, box) {
            public void refresh() {
                int i = ((DataField) data).getInt(-1);
                if (box.getSelectedIndex() != i) box.setSelectedIndex(i >= 0 && i < choices.length ? i : -1);
            }
            public Object getValue() { return box.getSelectedIndex() < 0 ? null : Integer.valueOf(box.getSelectedIndex()); }
        };
        box.addActionListener(e -> facet.commit());
        addVisualFacet(facet);
        return facet;
    }

    /** The index of the page's free spaces (kept by the layout; rebuilt after changes). */
    public SpaceIndex getSpaceIndex() { return new SpaceIndex(); }
    public static class SpaceIndex { public void rebuilt(java.awt.Container c) { c.revalidate(); c.repaint(); } }

    /** Positions in the skin's scale (1:1 here). */
    public int calculateNewX(int x) { return x; }
    public int calculateNewY(int y) { return y; }

    /** Shows the data again in all facets of the page. */
    public void refresh() { for (VisualFacet v : getFacets()) v.showContent(); }

    /** A value of the skins' settings (awskin.{0}... with the skin's name): the client setting, else the default. */
    public static String getPropertyValue(String key, String def) {
        return un.globalConfig.util.GlobalConfigUtilities.getProperty(java.text.MessageFormat.format(key, "default"), def);
    }

    /** A code of a reference table given by its language model. */
    public VisualFacet addFacetHistorize(ElfField f, DataField d, so.kernel.core.ht.DefaultHistorizeModel model, String format) {
        return addFacetHistorize(f, d, model instanceof un.kernel.core.HistorizedModelDelegator ? (un.kernel.core.HistorizedModelDelegator) model
            : model == null ? null : new un.kernel.core.HistorizedModelDelegator(model.getTableName(), 0), format);
    }

    /**
     * A code of a reference table whose row fills several fields: the format
     * names the columns ("MOD_COD [U3] * 30; CP1_COD [N1] 15; ..."); choosing
     * or typing a code fills the field with the first column and the fields
     * of the other elf fields with the next ones. The list shows the code and
     * the columns that fill no field (its names): the code alone when none.
     */
    public VisualFacet addFacetHistorizeMultipleData(ElfField f, DataField d, un.kernel.core.HistorizedModelDelegator model, int column,
                                                     String format, ElfField[] fields) {
        java.util.List<String> cols = new java.util.ArrayList<>();
        for (String part : format.split(";")) cols.add(part.trim().split("[\\s\\[*]")[0]);
        java.util.List<java.util.Map<String, String>> rows = model == null ? new java.util.ArrayList<>() : model.getRows();
        javax.swing.JComboBox<String> box = so.kernel.core.client.facets.VisualFacetJComboBox.codeBox();
        for (java.util.Map<String, String> r : rows) {
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < cols.size(); k++) {
                String v = r.get(cols.get(k));
                if (v != null && !v.isEmpty() && (k == 0 || k >= fields.length || fields[k] == null)) sb.append(sb.length() == 0 ? "" : " - ").append(v); // the code and its names, not what fills the other fields
            }
            box.addItem(sb.toString());
        }
        box.setEditable(true);
        boolean upper = format.split(";")[0].contains("[U"); // the code's mask, e.g. [U3]
        VisualFacet facet = new VisualFacet(d, box) {
            public void refresh() {
                String s = d.getString("");
                if (s.equals(String.valueOf(box.getEditor().getItem()))) return;
                box.getEditor().setItem(s);
                box.setSelectedItem(s); // no former choice stays selected
            }
            public Object getValue() {
                Object item = box.getEditor().getItem();
                String s = item == null ? "" : item.toString().trim();
                int i = s.indexOf(" - ");
                if (upper && i < 0 && !s.equals(s.toUpperCase())) box.getEditor().setItem(s = s.toUpperCase());
                return s.isEmpty() ? null : i > 0 ? s.substring(0, i).trim() : s;
            }
            @Override
            public boolean commit() {
                Object item = box.getEditor().getItem();
                String text = item == null ? "" : item.toString().trim();
                String before = d.getString("");
                boolean ok = super.commit();
                String code = d.getString("");
                if (code.equals(before)) return ok; // the other fields are filled when the type is given or changed
                for (int i = 0; i < rows.size(); i++) {
                    java.util.Map<String, String> r = rows.get(i);
                    if (!code.equalsIgnoreCase(r.get(cols.get(0))) || text.contains(" - ") && !text.equals(box.getItemAt(i))) continue;
                    for (int k = 1; k < fields.length && k < cols.size(); k++) {
                        if (fields[k] != null && fields[k].getFacet() != null && fields[k].getFacet().getData() != null) fields[k].getFacet().getData().tryToSetContent(r.get(cols.get(k)));
                    }
                    break;
                }
                return ok;
            }
        };
        box.addActionListener(e -> facet.commit());
        return bindElf(f, facet, null);
    }
}
