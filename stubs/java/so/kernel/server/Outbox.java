/*
 * Stand-in for the mail the application server sends: a mail is a folder in
 * the outbox folder (setting Client.outbox.folder; by default asybrk-outbox in
 * the temporary folder) holding message.txt (To, Subject, text) and its
 * attachments.
 */
package so.kernel.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import un.globalConfig.util.GlobalConfigUtilities;

public final class Outbox {

    private static int sent;

    private Outbox() { }

    public static File folder() {
        File f = new File(GlobalConfigUtilities.getProperty("Client.outbox.folder",
                new File(System.getProperty("java.io.tmpdir"), "asybrk-outbox").getPath()));
        f.mkdirs();
        return f;
    }

    /** Sends a mail; answers its folder. */
    public static synchronized File send(String to, String subject, String text, Map<String, byte[]> attachments) throws Exception {
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        File box = folder();
        String name = subject.replaceAll("[^A-Za-z0-9_.-]", "_");
        File mail;
        do mail = new File(box, stamp + "-" + (++sent) + "-" + name);
        while (mail.exists()); // a mail of its own, also when the clock tells a time already used
        mail.mkdirs();
        String msg = "To: " + to + "\nSubject: " + subject + "\n\n" + text + "\n";
        Files.write(new File(mail, "message.txt").toPath(), msg.getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<String, byte[]> a : attachments.entrySet()) Files.write(new File(mail, a.getKey()).toPath(), a.getValue());
        return mail;
    }
}
