/*
 * Print rule that, when applied, opens the print progress dialog and starts a SwingWorker. The
 * worker sends middle event 2035 with an empty DataSet off the event thread and reads the PDF
 * element of the result as a byte array. done() then runs on the event thread, closes the dialog
 * by its id, and either shows an error message or hands the bytes to JasperPrintingToolClient for
 * display.
 */
package un.broker.detailexitnote.client.rule;

import javax.swing.SwingWorker;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.D_DetailExitNote;
import un.kernel.util.JasperPrintingToolClient;

public class PR_DetailExitNote extends Rule implements C_DetailExitNote {

  private D_DetailExitNote doc;

    /** Constructor */
    public PR_DetailExitNote(D_DetailExitNote doc) {
    	this.doc=doc;
    }

    /** Method applying the event on the online documents */
    @Override
    protected void apply(KernelEvent evt) {


        /* Opens the print progress dialog */
        final int dlgID = JasperPrintingToolClient.startPrintDialog();

        SwingWorker<String, Object> sw = new SwingWorker<String, Object>() {

            private byte[] zippedPDF;
            // Starts true and is cleared on an exception in the transaction or when the result
            // carries no PDF content; done() reads it after doInBackground has finished.
            private boolean success = true;

            @Override
            protected String doInBackground() throws Exception {

            	DataSet source =
                      new DataSet();
              TransactionEvent te =
                  doc.applyMiddleEvent(
                  2035,
                  source);

              // A missing result, a missing PDF element and a PDF element with null content all
              // end the same way, as a failed print.
              if (te.getException() != null) {
                  /* ERROR */
                  success = false;
              } else if (te.getResult() != null &&
            		  te.getResult().de("PDF")!= null &&
            		  te.getResult().de("PDF").getContent() != null) {
                  zippedPDF=(byte[])(byte[])te.getResult().de("PDF").getContent();
              } else {
                  /* No PDF in the result */
                  success = false;
              }

                // The worker's return value is not used; the outcome reaches done() through the
                // zippedPDF and success fields.
                return null;
            }

            @Override
            public void done() {
                JasperPrintingToolClient.endPrintDialog(dlgID);
                if (!success) {
                    KOptionPane.showMessageDialog(
                        DesktopMain.sharedInstance(),
                        lng("ERROR: Exception thrown during the print creation on the server, please contact your administrator."),
                        "ERROR on creating the report", 0);
                } else if (zippedPDF != null) {
                    JasperPrintingToolClient.showZippedPDFPrint(zippedPDF);
                }

            }

        };
        sw.execute();
    }

    private static String lng(final String label) {
        return IntlObj.createMessage("un.asybrk",label);
    }
}
