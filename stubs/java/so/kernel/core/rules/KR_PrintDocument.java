/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.rules): prints a
 * printable document laid out for the event's document: each page is
 * rendered to a PNG file in the printer folder (the printer stand-in).
 */
package so.kernel.core.rules;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.io.File;

import javax.imageio.ImageIO;

import so.kernel.core.Data;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.PrintableDocument;
import so.kernel.core.Rule;

public class KR_PrintDocument extends Rule {
    private final PrintableDocument printable;
    private final int copies;

    public KR_PrintDocument(PrintableDocument printable, int copies) { this.printable = printable; this.copies = copies; }

    public void apply(KernelEvent e) {
        Document doc = e.getSource() instanceof Data ? ((Data) e.getSource()).getDocument() : null;
        if (doc == null) return;
        PageFormat pf = new PageFormat();
        printable.reset();
        printable.preparePrintedDocument(doc, pf);
        Pageable p = printable.getPageable();
        String job = String.valueOf(printable.getJobName(doc)).replaceAll("[^A-Za-z0-9_.-]", "_");
        for (int c = 0; c < copies; c++) {
            for (int i = 0; i < p.getNumberOfPages(); i++) {
                PageFormat f = p.getPageFormat(i);
                BufferedImage img = new BufferedImage((int) f.getWidth(), (int) f.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, img.getWidth(), img.getHeight());
                try {
                    p.getPrintable(i).print(g, f, i);
                    if (c == 0 && p.getPrintable(i) instanceof so.kernel.core.PrintablePage)
                        so.kernel.client.Printer.printedText(((so.kernel.core.PrintablePage) p.getPrintable(i)).getTexts(), i == 0);
                    ImageIO.write(img, "png", new File(so.kernel.client.Printer.folder(), job + "-" + System.currentTimeMillis() + "-" + (i + 1) + ".png"));
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                } finally {
                    g.dispose();
                }
            }
        }
    }
}
