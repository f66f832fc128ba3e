/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.events): asks the
 * desktop to send a mail about a document: receivers, subject, text and
 * attachments (the document, or the server's answer to its final action).
 */
package so.kernel.core.events;

import java.util.ArrayList;
import java.util.List;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;

public class SendMailEvent extends KernelEvent {

    public static final int ID = 2000;

    private final List<String> to = new ArrayList<>();
    private final List<DataSet> attachments = new ArrayList<>();
    private String subject = "";
    private String content = "";

    public SendMailEvent(Document doc) {
        super(doc, ID);
    }

    public void addTo(String address) {
        for (String a : address.split("[,;]")) if (!a.trim().isEmpty()) to.add(a.trim());
    }

    public void setSubject(String s) { subject = s; }
    public void setContent(String s) { content = s; }
    public void addAttachment(Document doc) { attachments.add(doc); }
    public void addAttachment(Document doc, CommitedServerEvent answer) {
        attachments.add(answer.getDataSet() != null ? answer.getDataSet() : doc);
    }

    public List<String> getTo() { return to; }
    public String getSubject() { return subject; }
    public String getContent() { return content; }
    public List<DataSet> getAttachments() { return attachments; }
}
