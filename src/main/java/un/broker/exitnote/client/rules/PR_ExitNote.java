/*
 * Requests a print from the server. It opens a print dialog, sends middle event 2031 with an empty
 * data set through the document, and closes the dialog on each of three outcomes. It then shows
 * either the returned zipped PDF or an error message.
 */
package un.broker.exitnote.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.exitnote.C_ExitNote;
import un.broker.exitnote.D_ExitNote;
import un.kernel.util.JasperPrintingToolClient;

public class PR_ExitNote
  extends Rule
  implements C_ExitNote
{
  private D_ExitNote doc;
  
  public PR_ExitNote(D_ExitNote doc)
  {
    this.doc = doc;
  }
  
  protected void apply(KernelEvent kernelevent)
  {
    int dlgID = JasperPrintingToolClient.startPrintDialog();
    
    DataSet source = new DataSet();
    TransactionEvent te = this.doc.applyMiddleEvent(2031, source);
    // A server exception takes precedence over any result. Otherwise the result, its PDF element
    // and that element's content are checked in turn, and the && chain stops at the first null, so
    // no lookup runs on a missing result.
    if (te.getException() != null)
    {
      JasperPrintingToolClient.endPrintDialog(dlgID);
      KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("ERROR: Exception thrown during the print creation on the server, please contact your administrator."), "ERROR on creating the report", 0);
    }
    else if ((te.getResult() != null) && (te.getResult().de("PDF") != null) && (te.getResult().de("PDF").getContent() != null))
    {
      byte[] zippedPDF = (byte[])te.getResult().de("PDF").getContent();
      JasperPrintingToolClient.endPrintDialog(dlgID);
      JasperPrintingToolClient.showZippedPDFPrint(zippedPDF);
    }
    else
    {
      // Reached when there is no exception but the result, its PDF element or its content is null.
      JasperPrintingToolClient.endPrintDialog(dlgID);
      KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("ERROR: Problem occur during the print creation on the server, please contact your administrator."), "ERROR on creating the report", 0);
    }
  }
  
  private static String lng(String property)
  {
    return IntlObj.createMessage("un.asybrk", property);
  }
}
