/*
 * After an operation on a section finishes, shows an end-of-transaction dialog and acts on what
 * the user picked. Two extra choices are added to the dialog: a print checkbox and an e-mail row
 * whose address combo is bound to a temporary field. Once the dialog returns, it fires the print
 * event, then the mail event, and then, depending on the dialog option, closes the document or
 * closes it and starts a new "New" section operation.
 */
package un.broker.sections.client.rules;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.KVisualDocument;
import so.kernel.client.KVisualPage;
import so.kernel.client.VisualForm;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.CommitedServerEvent;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.SendMailEvent;
import so.kernel.core.events.StartOperationEvent;

import un.broker.sections.C_Sections;
import un.broker.sections.D_Sections;
import un.broker.sections.client.VD_Sections;
import un.kernel.client.KEndOfTransactionDialogDisplayer;
import un.kernel.client.KOuterPage;

/**
 * Displays a message to the user at end of creation of section
 *
 */
public class R_EndOfTransaction extends Rule implements C_Sections
{
    private D_Sections doc;
   	private VD_Sections vd;

    /**
     * The document is taken from the visual document once, so both fields refer to the same
     * section.
     */
    public R_EndOfTransaction(VD_Sections vd)
    {
        this.vd = vd;
        doc = (D_Sections) vd.getDocument();
    }

    public void apply(KernelEvent e)
    {
        OperationDoneEvent ev = (OperationDoneEvent) e;
        VisualForm vf = vd.getSelectedForm();
        KVisualPage vp = (KVisualPage) vf.getSelectedPage();
        // The message begins with the human name of the operation's final action, followed by the
        // translated "is done.".
        String message = ev.getFinalAction().getHumanName() + " " + lng( "is done." );

        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), message);

        JCheckBox printDocument = new JCheckBox(lng("Print document"));
        dlg.addSelectionComponent(printDocument);

        KOuterPage mailPanel = new KOuterPage(vd);
        mailPanel.setLayout(new BorderLayout(15,0));

        JCheckBox sendTo = new JCheckBox(lng("e-Mail to:"));
        mailPanel.add("West", sendTo);

        JComboBox destinee;
        DataField fld_destinee;

        destinee = KOuterPage.getComboBoxPool().getKComboBox();
        mailPanel.add("Center", destinee);

        // The temporary field fld_destinee holds the combo's value. addFacet ties the two together
        // and gives the combo the history key "history_email_recievers".
        fld_destinee = (DataField)mailPanel.tmp("fld_destinee");
        mailPanel.addFacet(destinee, fld_destinee, KVisualDocument.fmt_ANY35(), "history_email_recievers");

        dlg.addSelectionComponent(mailPanel);

        KEndOfTransactionDialogDisplayer.showKEndOfTransaction(dlg);

        // The option and the checkbox states are read only after the displayer call returns.
        int option = dlg.getOption();

        if(printDocument.isSelected())
            doc.fire(new KernelEvent(doc, 1034));

        // When the server event is a CommitedServerEvent, the attachment is built with that commit
        // event; otherwise only the document is attached.
        if(sendTo.isSelected())
        {
           SendMailEvent sme = new SendMailEvent(doc);
           sme.addTo(fld_destinee.getString(""));
           sme.setSubject(lng("Subject"));
           sme.setContent(lng("Body"));

           if(ev.getServerEvent() instanceof CommitedServerEvent)
               sme.addAttachment(doc, (CommitedServerEvent)ev.getServerEvent());
           else
               sme.addAttachment(doc);

           doc.fire(sme);
        }

        // Print and mail are fired before any close, so they still act on the open document.
        if(option == 1)
            doc.fire(new DoCloseEvent(ev.getDocument()));

        // Option 4 closes the current document and then starts a fresh "New" operation on
        // D_Sections.
        if(option == 4)
        {
            doc.fire( new DoCloseEvent( ev.getDocument() ) );

            String  ope = "New";
            doc.fire( new StartOperationEvent (doc, "un.broker.sections.D_Sections", ope ) );
        }
    }

    private static String lng ( String property )
    {
        return IntlObj.createMessage( "un.asybrk", property );
    }
}
