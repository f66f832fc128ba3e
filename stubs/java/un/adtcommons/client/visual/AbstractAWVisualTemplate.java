/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons): a page of a fixed
 * size (its skin: a plain background) on which labels and fields are placed
 * by coordinates and fields are bound to data through facets.
 */
package un.adtcommons.client.visual;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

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

    public Component add(int x, int y, int w, int h, Component c) {
        c.setBounds(x, y, w, h);
        add(c);
        return c;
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
    private VisualFacet bind(ElfField f, VisualFacet facet, Component view) {
        f.setComponent(facet.getComponent(), view);
        f.setFacet(facet);
        Data d = facet.getData();
        if (d != null && f.getToolTipText() != null) d.setHumanName(f.getToolTipText());
        if (d != null) facet.getComponent().setEnabled(f.isEnabled() && d.isEnabled());
        addVisualFacet(facet);
        return facet;
    }

    public VisualFacet addFacetText(ElfField f, DataField d, String mask) {
        return bind(f, new VisualFacetJTextField(d, new JTextField(), mask), null);
    }

    public VisualFacet addFacetMemo(ElfField f, DataField d, String mask) {
        JTextArea a = new JTextArea();
        a.setLineWrap(true);
        a.setWrapStyleWord(true);
        return bind(f, new VisualFacetJTextField(d, a, mask), new JScrollPane(a));
    }

    public VisualFacet addFacetCheckBox(ElfField f, DataField d) {
        JCheckBox b = new JCheckBox();
        b.setOpaque(false);
        return bind(f, new VisualFacetJCheckBox(d, b), null);
    }

    /** Registers a rule on a data of the page. */
    public void addRule(Data d, RuleInterface rule, int eventId) {
        d.addRule(rule, eventId);
    }

    // ---- added for serial, valctlfile, valctlformula, eurotrace, printouts (issue 8) ----
    public static final int FIRST_CONTROL_X = 10;
    public static final int FIRST_CONTROL_Y = 35;
    public static final int LEFT_PADDING = 10;
    public static final int RIGHT_PADDING = 10;
    public static final int BOTTOM_PADDING = 10;
    public static final int PADDING = 20;
    public static final int VERTICAL_LABEL_FIELD_SPACE = 20;

    private static final java.util.Map<String, java.util.List<String>> HISTORIES = new java.util.HashMap<>();

    public void addTitleStripeAndFlag(int x, int y, int w, int h, String title) {
        JLabel l = new JLabel(title);
        KTitleStripe stripe = new KTitleStripe(l);
        stripe.setFont(getDefaultKTitleStripeFont());
        addTitleStripeAndFlag(x, y, w, h, stripe);
    }

    /** A frame with a title around a group of fields. */
    public javax.swing.JPanel addTitledBorder(int x, int y, int w, int h, String title) {
        javax.swing.JPanel p = new javax.swing.JPanel(null);
        p.setOpaque(false);
        p.setBorder(javax.swing.BorderFactory.createTitledBorder(title));
        add(x, y, w, h, p);
        return p;
    }

    public JLabel addImage(int x, int y, javax.swing.ImageIcon icon) {
        JLabel l = new JLabel(icon);
        add(x, y, Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()), l);
        return l;
    }

    /** A lookup field offering the values of a reference-table column. */
    public VisualFacet addFacetHistorize(ElfField f, DataField d, javax.swing.ComboBoxModel<String> model, String format) {
        javax.swing.JComboBox<String> box = new javax.swing.JComboBox<>(model);
        return bind(f, new so.kernel.core.client.facets.VisualFacetJComboBox(d, box, format, null), null);
    }

    /** A field that offers the values entered before under a history key. */
    public VisualFacet addFacetTextHistory(ElfField f, DataField d, String format, String historyKey) {
        java.util.List<String> history = HISTORIES.computeIfAbsent(historyKey, k -> new java.util.ArrayList<>());
        javax.swing.JComboBox<String> box = new javax.swing.JComboBox<>(history.toArray(new String[0]));
        return bind(f, new so.kernel.core.client.facets.VisualFacetJComboBox(d, box, format, history), null);
    }

    public VisualFacet addFacetNumeric(ElfField f, DataField d, String format) {
        JTextField t = new JTextField();
        t.setHorizontalAlignment(JTextField.RIGHT);
        return bind(f, new so.kernel.core.client.facets.VisualFacetFormatted(d, t, format, false), null);
    }

    public VisualFacet addFacetDate(ElfField f, DataField d, String format) {
        return bind(f, new so.kernel.core.client.facets.VisualFacetFormatted(d, new JTextField(), format, true), null);
    }

    /** The plain facet of a field: its text. */
    protected void addElfFacet(ElfField f, Data d) {
        if (d instanceof DataField) addFacetText(f, (DataField) d, null);
    }
}
