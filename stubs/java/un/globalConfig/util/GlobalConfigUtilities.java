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

    // ---- issue 9 (warehouse modules) ----------------------------------------
    /**
     * A field's number rounded to the decimals of a numeric format (setting
     * Client.format.<format>.decimals; unset: as it is); def when empty.
     */
    public static java.math.BigDecimal getBigDecimal(so.kernel.core.DataField f, String format, java.math.BigDecimal def) {
        java.math.BigDecimal v = f == null ? null : f.getBigDecimal(null);
        if (v == null) return def;
        String dec = getProperty("Client.format." + format + ".decimals");
        return dec == null ? v : v.setScale(Integer.parseInt(dec.trim()), java.math.RoundingMode.HALF_UP);
    }
}
