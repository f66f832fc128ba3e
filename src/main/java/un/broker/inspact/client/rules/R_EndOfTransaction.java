package un.broker.inspact.client.rules;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.KVisualDocument;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.CommitedServerEvent;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.SendMailEvent;
import so.kernel.core.events.StartOperationEvent;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;
import un.broker.inspact.client.VD_InspAct;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.client.KEndOfTransactionDialogDisplayer;
import un.kernel.client.KOuterPage;

/**
 * Implementation class for the rule "R_EndOfTransaction"
 */
public class R_EndOfTransaction extends Rule implements C_InspAct
{
   private D_InspAct doc;
   private VD_InspAct vd;

   /**
    * Construction pass the document
    */
   public R_EndOfTransaction(VD_InspAct vd)
   {
      this.vd = vd;
      // The document is taken from the visual document, so both fields refer to the same act.
      this.doc = (D_InspAct)vd.getDocument();
   }

   /**
    * The method apply is called if the rule is trigged.
    */
   public void apply(KernelEvent e)
   {
      OperationDoneEvent ev = (OperationDoneEvent)e;

      //
      // Create dialog
      //
      JLabel labelInfo = new JLabel();
      // The label is made opaque so its background is painted.
      labelInfo.setOpaque(true);

      String msg = ev.getFinalAction().getHumanName() + " " +lng("is done.");
      int type;
      System.out.println("Operation "+doc.getStartedOperation().getName());
      if("System Create".equals(doc.getStartedOperation().getName()) || 
         "System Retrieve".equals(doc.getStartedOperation().getName()))
      {
        type = 53;
      } else
        type = 55;

      KEndOfTransactionDialog dlg = KEndOfTransactionDialogDisplayer.createKEndOfTransactionDialog(DesktopMain.sharedInstance(), msg, labelInfo);
      JCheckBox printDocument =
         new JCheckBox(lng("Print Inspection Act"));

      JCheckBox printDocumentCondensed =
         new JCheckBox(lng("Print hardcopy"));
      // Only this print box is added to the dialog. When ticked it fires event 2525 after the
      // dialog closes.
      dlg.addSelectionComponent(printDocumentCondensed);

      // email panel
      KOuterPage mailPanel = new KOuterPage(vd);
      mailPanel.setLayout(new BorderLayout(15,0));
      JCheckBox sendTo = new JCheckBox(lng("e-Mail to:"));
      mailPanel.add(BorderLayout.WEST, sendTo);

      JComboBox destinee = KOuterPage.getComboBoxPool().getKComboBox();
      mailPanel.add(BorderLayout.CENTER, destinee);
      // The chosen address is read back through this temporary field once the dialog closes.
      // Entries are kept in the "history_email_recievers" history.
      DataField fld_destinee = mailPanel.tmp("fld_destinee");
      mailPanel.addFacet(destinee, fld_destinee, KVisualDocument.fmt_ANY35(), "history_email_recievers");

      dlg.addSelectionComponent(mailPanel);

      // show dialog
      KEndOfTransactionDialogDisplayer.showKEndOfTransaction(dlg);

      //
      // Do something with result of dialog
      //
      int option = dlg.getOption();

      if(printDocument.isSelected()) {
        doc.fire(new KernelEvent(doc, 2524));
      }

      if(printDocumentCondensed.isSelected()) {
        doc.fire(new KernelEvent(doc, 2525));
      }

      if(sendTo.isSelected())
      {
        SendMailEvent sme = new SendMailEvent(doc);
        // A blank address field adds an empty recipient.
        sme.addTo(fld_destinee.getString(""));
        sme.setSubject(lng("Subject"));
        sme.setContent(lng("Body"));
        // if it is a commited server event we can add the 'result'
        if(ev.getServerEvent() instanceof CommitedServerEvent)
          sme.addAttachment(doc, (CommitedServerEvent)ev.getServerEvent());
        else
          sme.addAttachment(doc);

        doc.fire(sme);
      }

      System.out.println("Operation "+doc.getStartedOperation().getName());
      // The document closes only if TMP.FLG is unset and the operation is not "Selectivity
      // Retrieve". In addition, Client.IAss and Client.EAss must each be other than "true", unless
      // the operation is "System Retrieve". A set TMP.FLG is the same flag that enables the
      // re-route dialog, so it keeps the document open.
      if(option == 1)
      {
        // this will close the document. The client framework not have to
        // prompt the user for saving or so. Simply closing is done.
        if(!doc.ds("TMP").de("FLG").getBoolean(false) && 
           (!"true".equals(GlobalConfigUtilities.getProperty(doc, "Client.IAss")) || "System Retrieve".equals(doc.getStartedOperation().getName())) && 
           (!"true"
           .equals(GlobalConfigUtilities.getProperty(doc, "Client.EAss")) || "System Retrieve".equals(doc.getStartedOperation().getName())) && !"Selectivity Retrieve".equals(doc.getStartedOperation().getName()))
          doc.fire(new DoCloseEvent(ev.getDocument()));
      }
      
      if(option == 2)
      {
             //do nothing in the End of Transaction Dialog, Only the print was selected
      }

      // The new operation starts even when the close conditions keep the current document open.
      if(option == 4) // New
      {
        // this will close the document. The client framework not have to
        // prompt the user for saving or so. Simply closing is done.
        if(!doc.ds("TMP").de("FLG").getBoolean(false) && 
           (!"true".equals(GlobalConfigUtilities.getProperty(doc, "Client.IAss")) || "System Retrieve".equals(doc.getStartedOperation().getName())) && 
           (!"true"
           .equals(GlobalConfigUtilities.getProperty(doc, "Client.EAss")) || "System Retrieve".equals(doc.getStartedOperation().getName())) && !"Selectivity Retrieve".equals(doc.getStartedOperation().getName()))
          doc.fire(new DoCloseEvent(ev.getDocument()));

        // ready to start new transaction
        doc.fire(new StartOperationEvent(doc, "un.broker.inspact.D_InspAct", "New"));
      }

      // This test is stricter than for options 1 and 4: there is no "System Retrieve" exception,
      // so either property set to "true" keeps the document open.
      if(option == 0) {
        if(!doc.ds("TMP").de("FLG").getBoolean(false) &&
           !"true".equals(GlobalConfigUtilities.getProperty(doc, "Client.IAss")) && !"true".equals(GlobalConfigUtilities.getProperty(doc, "Client.EAss")) && !"Selectivity Retrieve".equals(doc.getStartedOperation().getName()) )
          doc.fire(new DoCloseEvent(ev.getDocument()));

      }

   }

   /**
    * Get localized string out of resource bundle.
    *
    * @param property String key in resource bundle
    *
    * @return Localized string
    */
   private static String lng(String property)
   {
      return IntlObj.createMessage("un.asybrk",property);
   }
}
