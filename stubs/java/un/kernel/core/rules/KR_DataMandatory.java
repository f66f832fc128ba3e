/*
 * Stand-in for the ASYCUDA kernel (un.kernel.core.rules): the mandatory-data
 * rule; lng(name) gives its message for a data ("<name> is mandatory").
 */
package un.kernel.core.rules;

public final class KR_DataMandatory {

    private KR_DataMandatory() { }

    /** A translated message. */
    public static final class Message {
        private final String text;
        Message(String text) { this.text = text; }
        public String getTranslation() { return text; }
        @Override
        public String toString() { return text; }
    }

    public static Message lng(Object name) {
        return new Message(name + " is mandatory");
    }
}
