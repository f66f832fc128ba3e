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
}
