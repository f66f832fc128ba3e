package un.broker.asysad.client.rules;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import un.broker.asysad.D_asysad;

/**
 * The PIN code of the account payment (FIN.PIN.TMP) never leaves the client
 * in clear: at a final action it is replaced by its SHA-256 digest (hex) in
 * the data sent to the server.
 */
public class R_EncryptPINCode extends Rule {

    private final D_asysad doc;

    public R_EncryptPINCode(D_asysad doc) { this.doc = doc; }

    public void apply(KernelEvent e) {
        if (!(e instanceof PrepareDocumentToSendEvent)) return;
        // The digest goes into the data being sent (the event's result), not into the document's
        // field.
        DataField pin = ((PrepareDocumentToSendEvent) e).getResult().ds("FIN").ds("PIN").de("TMP");
        String clear = pin == null ? "" : pin.getString("");
        // A value that is already 64 lowercase hex digits is taken as a digest and left alone, so
        // it is never hashed twice.
        if (clear.isEmpty() || clear.matches("[0-9a-f]{64}")) return;
        pin.tryToSetContent(digest(clear));
    }

    static String digest(String s) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Two lowercase hex digits per byte: 32 bytes give 64 characters, the form tested
            // above.
            for (byte b : h) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException x) {
            throw new IllegalStateException(x);
        }
    }
}
