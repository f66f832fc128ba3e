/*
 * Writes the declaration to an XML file chosen by the user when the started operation is the
 * localized export to T1 XML. It proposes a file name built from the office code, registration
 * series and number. It then loops on a save dialog until the user picks a new file, agrees to
 * replace an existing one or cancels. An approved file receives the document through the T1 export
 * spec and a success message. After the dialog, whatever its outcome, the rule fires kernel event
 * 86 on the document.
 */
package un.broker.asysad.client.rules;

import java.awt.ComponentOrientation;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.X_toT1;

public class R_LaunchXMLExport
        extends Rule {


    D_asysad doc;

    public R_LaunchXMLExport(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {

        String s = doc.getStartedOperation().toString();

        // The operation's text is compared with the localized label, so the match depends on the
        // current language's message for that key.
        if (s.equals(lng("Export to T1 XML"))) {
            JFileChooser chooser = new JFileChooser();

            String fileName = "";

            // Example: office ABC, series S and number 12 give ABC_S_12.xml, relative to the
            // chooser's current directory.
            fileName +=
                    doc.ds("IDE").ds("CUO").de("COD").getContentString() +
                    "_" +
                    doc.ds("IDE").ds("REG").de("SER").getContentString() +
                    "_" +
                    doc.ds("IDE").ds("REG").de("NBR").getContentString() +
                    ".xml";

            File file = new File(fileName);

            chooser.setSelectedFile(file);
            chooser.setVisible(true);
            chooser.applyComponentOrientation(ComponentOrientation.getOrientation(
                    JComponent
                    .
                    getDefaultLocale
                    ()));

            chooser.setSize(400, 400);

            boolean exists = true;

            File f = null;

            int selection = 0;
            // keep asking until a free file is chosen, an existing one is overwritten or the dialog is cancelled
            while (exists) {
                selection = chooser.showSaveDialog(DesktopMain.sharedInstance());
                if (selection == JFileChooser.APPROVE_OPTION) {
                    f = chooser.getSelectedFile();
                    // Declining the overwrite leaves exists true, so the dialog reopens; if the
                    // delete fails the file still exists and the user is asked again.
                    if (f.exists()) {
                        int response = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
                            "Overwrite existing file?",
                            "Confirm Overwrite",
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                        if (response == JOptionPane.OK_OPTION) {
                            f.delete();
                            exists = f.exists();
                        }
                    } else
                        exists = false;
                } else
                    exists = false;
            }
            // The result of the last dialog decides: only an approved file that was free or has
            // just been deleted is written.
            if (selection == JFileChooser.APPROVE_OPTION) {
                OutputStream out = null;

                try {
                    out = new FileOutputStream(f);
                } catch (IOException ex) {
                    System.out.println("FileOutputStream Problem");
                }

                // If the stream could not be opened the export is skipped with no dialog, only a
                // console line.
                if (out != null)
                try {
                    doc.exportDocumentToXML(out, X_toT1.getDocumentToXMLSpec());
                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                        lng("Export XML successful"));
                } catch (IOException ex) {
                    System.out.println("Export XML Problem");
                }

            }

            // Fired after any outcome of the dialog, including cancel and a failed export.
            doc.fire(new KernelEvent(doc, 86));
        }
    }

    /**
     * Looks up the text for the key in the un.asybrk message bundle.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);

    }
}
