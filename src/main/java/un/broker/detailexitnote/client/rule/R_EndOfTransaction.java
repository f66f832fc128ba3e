/*
 * Runs after an operation on the gate pass finishes and builds an end-of-transaction dialog with
 * two print check boxes and an e-mail panel, then shows it. Once showKEndOfTransaction returns, it
 * reads the choices and acts on them in a fixed order: full print, condensed print, e-mail, then
 * close or restart. Full print uses the PDF that the server's answer carries. The condensed print
 * and the mail are passed on as events fired on the document. Closing is fired last, so the print
 * and mail events are fired while the document is still open.
 */
package un.broker.detailexitnote.client.rule;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.KVisualDocument;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.CommitedServerEvent;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.SendMailEvent;
import so.kernel.core.events.StartOperationEvent;
import so.swing.KOptionPane;

import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.D_DetailExitNote;
import un.broker.detailexitnote.client.VD_DetailExitNote;
import un.kernel.client.KEndOfTransactionDialogDisplayer;
import un.kernel.client.KOuterPage;
import un.kernel.util.JasperPrintingToolClient;

/**
 * This Rule is triggered when an operation on the gate pass is successfully
 * finished. It shows a KEndOfTransactionDialog: print the gate pass (the PDF
 * of the server's answer), print it condensed, e-mail it, close or start a
 * new one
 */
public class R_EndOfTransaction extends Rule implements C_DetailExitNote {
  /**
   * The document behind vd, cast once in the constructor; every event this rule fires goes to it.
   */
  private D_DetailExitNote doc;
  private VD_DetailExitNote vd;

  public R_EndOfTransaction(VD_DetailExitNote vd) {
    super();
    this.vd = vd;
    // The cast expects vd to hold a D_DetailExitNote; any other document fails here with a
    // ClassCastException.
    this.doc = (D_DetailExitNote)vd.getDocument();
  }

  @SuppressWarnings("rawtypes")
public void apply(KernelEvent e) {
    // The rule must only be registered for OPERATION_DONE; any other event type fails this cast.
    OperationDoneEvent ev = (OperationDoneEvent)e;
    JLabel labelInfo = new JLabel();
    labelInfo.setOpaque(true);
    
    // For example, a final action named "Store" gives "Store is done.", with the second part
    // translated.
    String msg = ev.getFinalAction().getHumanName() + " " + lng("is done.");

    KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), msg, labelInfo);
    
    JCheckBox printDocument = new JCheckBox(lng("Print gate pass document"));
    dlg.addSelectionComponent(printDocument);
    
    JCheckBox printDocumentCondensed = new JCheckBox(lng("Print gate pass document, condensed"));
    dlg.addSelectionComponent(printDocumentCondensed);    
    
    KOuterPage mailPanel = new KOuterPage(vd);
    mailPanel.setLayout(new BorderLayout(15, 0));
    JCheckBox sendTo = new JCheckBox(lng("e-Mail to:"));
    mailPanel.add(BorderLayout.WEST, sendTo);
    JComboBox destinee = KOuterPage.getComboBoxPool().getKComboBox();
    mailPanel.add(BorderLayout.CENTER, destinee);
    // new DataField: a temporary DataField
    DataField fld_destinee = mailPanel.tmp("fld_destinee"); 
    mailPanel.addFacet(destinee, fld_destinee, KVisualDocument.fmt_ANY35(), "history_email_recievers");
    dlg.addSelectionComponent(mailPanel);
    
    KEndOfTransactionDialogDisplayer.showKEndOfTransaction(dlg);
    // Only options 1 and 4 are handled below; any other option leaves the document open.
    int option = dlg.getOption();

    if (printDocument.isSelected()) {
        DataSet result = ev.getServerEvent().getDataSet();
        // If there is no answer data set, no PDF field, or no content in it, an error message is
        // shown instead of printing.
        if (result == null || result.de("PDF") == null || result.de("PDF").getContent() == null) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                    lng("ERROR: Problem occur during the print creation on the server, please contact your administrator."),
                    "ERROR on creating the report", 0);
        } else {
            byte[] zippedPDF = (byte[]) (byte[])result.de("PDF").getContent();
            JasperPrintingToolClient.showZippedPDFPrint(zippedPDF);
        }
    }
    
    if (printDocumentCondensed.isSelected()){
	// The condensed print is left to whatever rule the document has for event 2025.
	doc.fire(new KernelEvent(doc, 2025));     
    }
    
    if (sendTo.isSelected()) {
        SendMailEvent sme = new SendMailEvent(doc);
        // An empty address field gives "" as the recipient; no check is made here.
        sme.addTo( fld_destinee.getString(""));
        sme.setSubject(lng("Subject"));
        sme.setContent(lng("Body"));
 
        // A committed server event is handed to the attachment with the document; otherwise only
        // the document is attached.
        if (ev.getServerEvent() instanceof CommitedServerEvent) {
            sme.addAttachment(doc, (CommitedServerEvent)ev.getServerEvent());
        }  else {
        	sme.addAttachment(doc);
        }
        doc.fire(sme);      	
    }
    
    if (option == 1) {
      doc.fire(new DoCloseEvent(ev.getDocument()));
    }
    
    else if (option == 4) {
      // The close is fired before the new operation, which is started by class name with the
      // operation "New".
      doc.fire(new DoCloseEvent(ev.getDocument()));
      doc.fire(new StartOperationEvent(doc,"un.broker.detailexitnote.D_DetailExitNote","New" ));
    }
  }

    /**
     * Messages are looked up in the un.asybrk bundle.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk",property);
    }
}
