/*
 * Stand-in for the ASYCUDA i18n framework (so.i18n): the messages are the
 * code's own English text, so a message is its key.
 */
package so.i18n;

import java.util.Locale;

public final class IntlObj {

    private IntlObj() { }

    public static String createMessage(String bundle, String key) {
        return key;
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
