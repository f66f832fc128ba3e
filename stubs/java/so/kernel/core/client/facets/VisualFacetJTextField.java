/*
 * Stand-in for the ASYCUDA desktop framework: a text component showing a
 * field; the text is written back on Enter and when the focus leaves.
 * The mask ("UX10": U upper case, N digits only, then the length; a named
 * mask such as "CmpCod" is the setting Client.format.<name>.mask) shapes it;
 * the mask "Date" makes the text a date (dd/MM/yyyy).
 */
package so.kernel.core.client.facets;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.VisualFacet;
import un.globalConfig.util.GlobalConfigUtilities;

public class VisualFacetJTextField extends VisualFacet {

    private final String mask;
    private boolean refusing; // the box shows a text it refused

    public VisualFacetJTextField(Data data, JTextComponent text) {
        this(data, text, null);
    }

    public VisualFacetJTextField(Data data, JTextComponent text, String mask) {
        super(data, text);
        this.mask = mask == null ? "" : GlobalConfigUtilities.getProperty("Client.format." + mask + ".mask", mask); // a named mask's pattern is a setting
        if (text instanceof JTextField) ((JTextField) text).addActionListener(e -> commit());
        text.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) { commit(); }
        });
    }

    public JTextComponent getTextComponent() { return (JTextComponent) component; }

    /** A number typed: the field's content when it holds that number already (shown in other decimals), else the number. */
    protected Object number(java.math.BigDecimal n) {
        return data instanceof DataField ? ((DataField) data).sameNumberOr(n) : n;
    }

    /** A number facet's text as a number (null when empty), or the text when it is no number. */
    protected Object typedNumber() {
        String s = getTextComponent().getText().trim();
        if (s.isEmpty()) return null;
        java.math.BigDecimal n = DataField.number(s);
        return n == null ? s : n;
    }

    /**
     * Writes the text that the facet reads as a date or a number (read: what it reads, the text when it reads none): a text
     * that is none is an error on the field ("two is not a number"), and a digits-only field's data is emptied instead; a number reads in the field's format once written.
     */
    protected boolean commitRead(Object read, String what) {
        boolean ok = !(data instanceof DataField) || (read instanceof String && mask.startsWith("N") ? commit(null) : super.commit());
        if (read == null && refusing && data.isRefused()) ((DataField) data).verify(); // the box emptied takes the text it refused back (not another box of the field): the field is judged as left empty
        refusing = read instanceof String;
        if (read instanceof String) {
            data.refuse(read + " is not " + what);
            return false;
        }
        if (read instanceof java.math.BigDecimal) refresh();
        return ok;
    }

    @Override
    public void refresh() {
        if (!(data instanceof DataField)) return;
        String s = ((DataField) data).getString("");
        if (!s.equals(getTextComponent().getText())) getTextComponent().setText(s);
    }

    @Override
    public Object getValue() {
        String s = getTextComponent().getText();
        if (data instanceof DataField && s.equals(((DataField) data).getString(""))) return data.getContent(); // the content as shown (e.g. a name a rule filled), not the user's typing
        if (mask.startsWith("N")) s = s.trim(); // digits read without spaces
        if (mask.startsWith("U")) s = s.toUpperCase();
        String len = mask.replaceAll("\\D", "");
        if (!len.isEmpty() && s.length() > Integer.parseInt(len)) s = s.substring(0, Integer.parseInt(len));
        if (!s.equals(getTextComponent().getText())) getTextComponent().setText(s);
        if (mask.equals("Date") && !s.isEmpty()) {
            // a date facet writes a date (a text that is not one stays text, for the field's checks)
            try { return new java.text.SimpleDateFormat("dd/MM/yyyy").parse(s.trim()); } catch (java.text.ParseException e) { return s; }
        }
        return s.isEmpty() ? null : s;
    }

    /** Writes the text; in a field masked N a text typed that is not digits only is an error on the field (the content as shown is not judged: a model IM4 the server filled). */
    @Override
    public boolean commit() {
        if (!mask.startsWith("N")) return data instanceof DataField ? super.commit() : true;
        Object v = getValue();
        return commitRead(v == null || v == data.getContent() || v.toString().matches("\\d+") ? null : v.toString(), "a number (digits only)");
    }
}
