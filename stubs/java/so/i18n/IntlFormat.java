/*
 * Stand-in for the ASYCUDA i18n library (so.i18n): a message with arguments
 * ({0}, {1}...) in the code's English text.
 */
package so.i18n;

import java.text.MessageFormat;

public final class IntlFormat {

    private IntlFormat() { }

    public static Message createIntlMessageObject(String bundle, String pattern, Object[] args) {
        return new Message(MessageFormat.format(pattern, args));
    }

    /** A message with its arguments put in. */
    public static final class Message {
        private final String text;
        Message(String text) { this.text = text; }
        public String getTranslation() { return text; }
        @Override
        public String toString() { return text; }
    }

    /** A message with its arguments ({0}...) put in. */
    public static String createMessage(String bundle, String pattern, Object[] args) {
        return java.text.MessageFormat.format(pattern, args == null ? new Object[0] : args);
    }
}
