/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.events): asks the
 * desktop to send an e-mail (receivers, subject, body, the document and the
 * server's answer as attachments). The desktop writes it as a file to the
 * outbox folder (setting Client.outbox.folder; by default asybrk-outbox in the
 * temporary folder).
 */
package so.kernel.core.events;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import un.globalConfig.util.GlobalConfigUtilities;

public class SendMailEvent extends KernelEvent {

    public static final int ID = 1100;

    private final List<String> to = new ArrayList<>();
    private String subject = "";
    private String content = "";
    private final List<String> attachments = new ArrayList<>();

    public SendMailEvent(Document doc) {
        super(doc, ID);
    }

    public void addTo(String receivers) {
        if (receivers == null) return;
        for (String r : receivers.split("[,;]")) if (!r.trim().isEmpty()) to.add(r.trim());
    }

    public void setSubject(String s) { subject = s; }
    public void setContent(String s) { content = s; }

    /** Attaches the document's data. */
    public void addAttachment(Document doc) {
        StringBuilder sb = new StringBuilder();
        for (DataField f : doc.allFields()) if (!f.isEmpty()) sb.append(f.getPath()).append('=').append(f.getString("")).append('\n');
        attachments.add(sb.toString());
    }

    /** Attaches the document and the server's answer to its final action. */
    public void addAttachment(Document doc, CommitedServerEvent answer) {
        addAttachment(doc);
        if (answer != null && answer.getDataSet() != null) {
            StringBuilder sb = new StringBuilder();
            for (DataField f : answer.getDataSet().allFields()) {
                if (!f.isEmpty() && !(f.getContent() instanceof byte[])) sb.append(f.getPath()).append('=').append(f.getString("")).append('\n');
            }
            attachments.add(sb.toString());
        }
    }

    public List<String> getTo() { return to; }

    /** Writes the mail to the outbox; answers the file (null when there is no receiver). */
    public File send() throws IOException {
        if (to.isEmpty()) return null;
        File dir = new File(GlobalConfigUtilities.getProperty("Client.outbox.folder",
                new File(System.getProperty("java.io.tmpdir"), "asybrk-outbox").getPath()));
        dir.mkdirs();
        StringBuilder sb = new StringBuilder();
        sb.append("To: ").append(String.join(", ", to)).append('\n');
        sb.append("Subject: ").append(subject).append("\n\n").append(content).append('\n');
        for (String a : attachments) sb.append("\n--- attachment ---\n").append(a);
        File f = new File(dir, "mail-" + System.currentTimeMillis() + "-" + System.nanoTime() + ".txt");
        Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        return f;
    }
}
