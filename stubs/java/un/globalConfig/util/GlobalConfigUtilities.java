/*
 * Stand-in for the ASYCUDA global configuration (un.globalConfig): reads the
 * client configuration (client.properties on the class path; a system
 * property of the same name overrides it). A key written ".X" is the client's
 * "Client.X".
 */
package un.globalConfig.util;

import java.io.InputStream;
import java.util.Properties;

public final class GlobalConfigUtilities {

    private static Properties props;

    private GlobalConfigUtilities() { }

    private static synchronized Properties props() {
        if (props == null) {
            props = new Properties();
            try (InputStream in = GlobalConfigUtilities.class.getResourceAsStream("/client.properties")) {
                if (in != null) props.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("client.properties", e);
            }
        }
        return props;
    }

    public static String getProperty(String key) {
        String v = System.getProperty(key);
        if (v == null) v = props().getProperty(key);
        if (v == null && key.startsWith(".")) v = getProperty("Client" + key);
        return v;
    }

    public static String getProperty(Object doc, String key) {
        return getProperty(key);
    }

    public static String getProperty(String key, String def) {
        String v = getProperty(key);
        return v == null ? def : v;
    }

    /**
     * A field's number rounded to the decimals of a numeric format (setting
     * Client.format.<format>.decimals, or a pattern's; unset: as it is); def when empty.
     */
    public static java.math.BigDecimal getBigDecimal(so.kernel.core.DataField f, String format, java.math.BigDecimal def) {
        java.math.BigDecimal v = f == null ? null : f.getBigDecimal(null);
        return v == null ? def : getBigDecimal(v, format);
    }

    /** A field's number in a numeric format (see above); zero when empty. */
    public static java.math.BigDecimal getBigDecimal(so.kernel.core.DataField f, String format) {
        return getBigDecimal(f, format, java.math.BigDecimal.ZERO);
    }
    /** The rounding of a numeric format (Client.format.<format>.decimals significant places: 34 when unset). */
    public static java.math.MathContext getMathContext(String format) {
        return java.math.MathContext.DECIMAL128;
    }
    /** The settings of a binder for a document: the keys of the client configuration. */
    public static java.util.Properties getProperties(Object doc, String binder, Object doc2) {
        java.util.Properties p = new java.util.Properties();
        for (String k : props().stringPropertyNames()) if (k.startsWith("Client.AW.Itm")) p.setProperty(k.substring("Client".length()), getProperty(k));
        for (String k : props().stringPropertyNames()) if (k.startsWith(".AW.Itm")) p.setProperty(k, getProperty(k));
        return p;
    }

    /**
     * Applies the item switches (".AW.ItmGdsDsc=P": the item's GDS.DSC is
     * protected, i.e. not editable; "M": mandatory, checked by the flow's
     * mandatory rule (import or export) on the field's verification).
     */
    public static void applyConfig(java.util.Properties p, so.kernel.core.DataSet item, so.kernel.core.RuleInterface importRule,
                                   so.kernel.core.RuleInterface exportRule, boolean apply) {
        if (!apply || item == null) return;
        for (String k : p.stringPropertyNames()) {
            String path = String.join(".", k.substring(".AW.Itm".length()).split("(?=[A-Z])")).toUpperCase();
            so.kernel.core.DataField f = item.findDataField(path);
            if (f == null) continue;
            String v = p.getProperty(k, "").trim();
            if ("P".equalsIgnoreCase(v)) f.setEnabled(false);
            else if ("M".equalsIgnoreCase(v)) {
                if (importRule != null && f.getAssignableRule(importRule.getClass(), 19) == null) f.addRule(importRule, 19);
                if (exportRule != null && f.getAssignableRule(exportRule.getClass(), 19) == null) f.addRule(exportRule, 19);
            }
        }
    }

    /** A number rounded to the decimals of a numeric format (see above). */
    public static java.math.BigDecimal getBigDecimal(java.math.BigDecimal v, String format) {
        if (v == null) return java.math.BigDecimal.ZERO;
        String dec = decimals(format);
        return dec == null ? v : v.setScale(Integer.parseInt(dec.trim()), java.math.RoundingMode.HALF_UP);
    }
    /** The decimals of a numeric format: a pattern's own ("~@###########": none), else its setting Client.format.<format>.decimals; null when unset. */
    public static String decimals(String format) {
        return format != null && format.contains("#") ? String.valueOf(format.replaceAll("^[^.]*\\.?|[^#0]", "").length())
            : getProperty("Client.format." + format + ".decimals");
    }
    /** A number written as text, rounded to a numeric format; zero when empty or no number. */
    public static java.math.BigDecimal getBigDecimal(String v, String format) {
        if (v == null || v.trim().isEmpty()) return java.math.BigDecimal.ZERO;
        try { return getBigDecimal(new java.math.BigDecimal(v.trim().replace(",", "")), format); } catch (NumberFormatException e) { return java.math.BigDecimal.ZERO; }
    }
}
