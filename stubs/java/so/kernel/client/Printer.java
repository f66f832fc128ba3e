/*
 * Stand-in for the printer: a page "printed" is written as a PNG image in the
 * printer folder (setting Client.printer.folder; by default asybrk-printer in
 * the temporary folder).
 */
package so.kernel.client;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import un.globalConfig.util.GlobalConfigUtilities;

public final class Printer {

    private Printer() { }

    public static File folder() {
        File f = new File(GlobalConfigUtilities.getProperty("Client.printer.folder",
                new File(System.getProperty("java.io.tmpdir"), "asybrk-printer").getPath()));
        f.mkdirs();
        return f;
    }

    /** Prints a component as it is shown; answers the file written. */
    public static File print(Component c, String name) {
        int w = Math.max(1, c.getWidth()), h = Math.max(1, c.getHeight());
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, w, h);
        c.printAll(g);
        g.dispose();
        String base = name.replaceAll("[^A-Za-z0-9_.-]", "_") + "-" + System.currentTimeMillis();
        File out = new File(folder(), base + ".png");
        for (int n = 2; out.exists(); n++) out = new File(folder(), base + "-" + n + ".png"); // two pages printed in the same millisecond
        try {
            ImageIO.write(img, "png", out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static final java.util.List<String> LAST_TEXT = new java.util.ArrayList<>();

    /** Notes the texts of the pages of the job being printed (the first page starts a job). */
    public static synchronized void printedText(java.util.List<String> texts, boolean newJob) {
        if (newJob) LAST_TEXT.clear();
        LAST_TEXT.addAll(texts);
    }

    /** The texts of the last job printed from a printable document. */
    public static synchronized java.util.List<String> lastText() { return new java.util.ArrayList<>(LAST_TEXT); }
}
