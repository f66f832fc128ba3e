package un.broker.inspact.client.rules;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.StartOperationEvent;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;

/**
 * Implementation class for the rule "R_AutoReRouteSAD"
 */
public class R_AutoReRouteSAD extends Rule implements C_InspAct {
    /**
     * Store the document
     */
     private D_InspAct doc;

    /**
     * Construction pass the document
     */
    public R_AutoReRouteSAD(D_InspAct doc) {
        this.doc = doc;
    }

    /**
     * The method apply is called if the rule is trigged.
     */
    public void apply(KernelEvent e) {
        OperationDoneEvent ev = (OperationDoneEvent)e;
        ev.getStartOperation();

        // Nothing is offered unless the TMP.FLG flag is set; a missing flag counts as false.
        if(!doc.ds("TMP").de("FLG").getBoolean(false))
            return;

        //
        // Create dialog
        //
        JLabel labelInfo = new JLabel();
        String msg = lng("All selectivity criteria are signed off, Re-route the declaration: ");

        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(
            DesktopMain.sharedInstance(),
            msg,
            labelInfo
        );

        JCheckBox rerouteGreen = new JCheckBox(lng("Re-route to green"));
        dlg.addSelectionComponent(rerouteGreen);

        JCheckBox rerouteBlue = new JCheckBox(lng("Re-route to blue"));
        dlg.addSelectionComponent(rerouteBlue);

        // A colour code already held in TMP.COL ticks the matching box and disables the other, so
        // the opposite route cannot be picked. A missing or empty code leaves both boxes free.
        if(doc.ds("TMP").de("COL") != null && doc.ds("TMP").de("COL").getContent() != null && !"".equals(doc.ds("TMP").de("COL").getContent())) {
          if(doc.ds("TMP").de("COL").getContent().equals("GRE")) {
            rerouteGreen.setSelected(true);
            rerouteBlue.setEnabled(false);
          }
          if(doc.ds("TMP").de("COL").getContent().equals("BLU")) {
            rerouteBlue.setSelected(true);
            rerouteGreen.setEnabled(false);
          }
        }

        // Show the dialog until exactly one re-route option is selected
        do {
          // Neither box ticked, or both ticked, shows the dialog again.
          dlg.show();
        } while(!((rerouteBlue.isSelected()) || ((rerouteGreen.isSelected()))) || (rerouteBlue.isSelected() && rerouteGreen.isSelected()));


        //
        // Do something with result of dialog
        //
        int option = dlg.getOption();

        // Build up the key set (instance id)
         DataSet keys = new DataSet("keys");
         keys.add("instanceId");
         // The re-route operation is keyed on the declaration instance id that R_ChkKeys stores in
         // SAD.SID.
         keys.de("instanceId").tryToSetContent(doc.ds("SAD").de("SID").getContent());

        if(rerouteBlue.isSelected()) {
           // Both re-routes start the same operation class and differ only in the operation name.
           // The loop above guarantees exactly one of these two events fires.
           KernelEvent evt = new StartOperationEvent("un.asybrk B_asysad", doc, "Re-route to blue",keys);
           doc.fire(evt);
        }
        
        if(rerouteGreen.isSelected()) {
           KernelEvent evt = new StartOperationEvent("un.asybrk B_asysad", doc, "Re-route to green",keys);
           doc.fire(evt);
        }

        // Any option other than 1 leaves the document open after the re-route.
        if(option == 1) {
            // this will close the document. The client framework not have to
            // prompt the user for saving or so. Simply closing is done.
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
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }

}
