/*
 * Stand-in for the application server's reports (Jasper on the real server):
 * a plain PDF of a document's data, made with Apache PDFBox.
 */
package so.kernel.server;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;

public final class Pdf {

    private Pdf() { }

    /** A PDF with a title and one line per filled field of the data. */
    public static byte[] of(String title, DataSet data) {
        List<String> lines = new ArrayList<>();
        if (data != null) {
            for (DataField f : data.allFields()) {
                if (!f.isEmpty()) lines.add(AppServer.relativePath(data, f) + ": " + f.getShownString("")); // numbers as the screen shows them
            }
        }
        return of(title, lines);
    }

    public static byte[] of(String title, List<String> lines) {
        try (PDDocument pdf = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            List<String> all = new ArrayList<>(lines);
            int i = 0;
            do {
                PDPage page = new PDPage();
                pdf.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(pdf, page)) {
                    cs.beginText();
                    cs.setFont(bold, 14);
                    cs.newLineAtOffset(50, 740);
                    cs.showText(clean(title));
                    cs.setFont(font, 10);
                    for (int n = 0; n < 60 && i < all.size(); n++, i++) {
                        cs.newLineAtOffset(0, -12);
                        cs.showText(clean(all.get(i)));
                    }
                    cs.endText();
                }
            } while (i < all.size());
            pdf.save(out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The PDF zipped, for the callers that unzip it. */
    public static byte[] zipped(String name, byte[] pdf) {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream(); ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(pdf);
            z.closeEntry();
            z.finish();
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String clean(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) sb.append(c >= 32 && c < 256 ? c : ' ');
        return sb.length() > 110 ? sb.substring(0, 110) : sb.toString();
    }
}
