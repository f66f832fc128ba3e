/*
 * Starts a criteria view for the selected administration item. It acts on a
 * PrepareDocumentToSendEvent only for operation 264, taking the finder's selected document, and on
 * any other event it uses the event's source document. Keys are built from the SAD year, office,
 * declarant, number and date plus the item and administration. The operation name is chosen by
 * matching the color description against localized color names, and a StartOperationEvent for the
 * B_Criteria_nonGCF binder is fired on the matching document.
 */
package un.broker.admitmsel.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.kernel.core.events.StartOperationEvent;

import un.broker.admitmsel.C_AdmItmSel;
import un.broker.admitmsel.D_AdmItmSel;

/**
 * Client class for rule: Launch find criteria view for finder.
 */
public class R_ViewCriteria extends Rule implements C_AdmItmSel {

    // ------------------------------------------------------------------------
    /**
     * Executes the rule.
     * 
     * @param e
     *            KernelEvent
     */
    public void apply(KernelEvent e) {
		// The operation names are fixed text, while the color names they are chosen by are
		// localized through lng.
		final String OP_VIEW_RED = "View criteria (red)";
		final String OP_VIEW_YELLOW = "View criteria (yellow)";
		final String OP_VIEW_BLUE = "View criteria (blue)";
		final String OP_VIEW_GREEN = "View criteria (green)";
        System.out.println(" traitement du view criuteria cote selectite des autres administartion ");
        DataSet admItmSel = null;
        PrepareDocumentToSendEvent ev = null;
        if (e instanceof PrepareDocumentToSendEvent) {
            ev = (PrepareDocumentToSendEvent) e;
            // Retrieve the operation that has been performed
            int op = ev.getOperation().getID();
            // Send events for any other operation are ignored.
            if (op != 264) {
                return;
            }
            System.out.println(" cas 1 ");
            admItmSel = ev.getFinderSelectedDocument();
        } else {
        	System.out.println(" cas 2 ");
            // The cast requires the event's source to be a D_AdmItmSel.
            admItmSel = (D_AdmItmSel) e.getSource();
        }
        // keys of the selected declaration item
        DataSet keys = new DataSet("keys");
        keys.add("YER");
        keys.de("YER").copyFrom(admItmSel.ds("SAD").de("YEA"));
        keys.add("CUO");
        keys.de("CUO").copyFrom(admItmSel.ds("SAD").de("CUO"));
        keys.add("DEC");
        keys.de("DEC").copyFrom(admItmSel.ds("SAD").de("DEC"));
        System.out.println(" sad dec "+admItmSel.ds("SAD").de("DEC").getString(""));
        keys.add("NBR");
        keys.de("NBR").copyFrom(admItmSel.ds("SAD").de("NBR"));
        System.out.println(" sad nbr "+admItmSel.ds("SAD").de("NBR").getString(""));
        keys.add("ITM");
        keys.de("ITM").copyFrom(admItmSel.de("ITM"));
        keys.add("ADM");
        keys.de("ADM").copyFrom(admItmSel.de("ADM"));
        keys.add("DAT");
        keys.de("DAT").copyFrom(admItmSel.ds("SAD").de("DAT"));
        

        if (e instanceof PrepareDocumentToSendEvent || admItmSel instanceof D_AdmItmSel) {
            String oper;
			// Compares against the localized color words: a description equal to lng("Blue") gives
			// OP_VIEW_BLUE, and an empty or unmatched description gives plain View.
			if ( admItmSel.ds("PTY").ds("COL").de("DSC").getString("").equals(lng("Red")) )
	             oper = OP_VIEW_RED;
			else if ( admItmSel.ds("PTY").ds("COL").de("DSC").getString("").equals(lng("Blue")) )
				oper= OP_VIEW_BLUE;
			else if ( admItmSel.ds("PTY").ds("COL").de("DSC").getString("").equals(lng("Yellow")) )
				oper= OP_VIEW_YELLOW;
			else if ( admItmSel.ds("PTY").ds("COL").de("DSC").getString("").equals(lng("Green")) )
				oper= OP_VIEW_GREEN;
			else
				oper= "View";			 
            
            // For a send event the operation starts on, and is fired through, that event's
            // document; otherwise it is the selected document itself.
            KernelEvent evt = new StartOperationEvent(
                    "un.asybrk B_Criteria_nonGCF",
                    ev != null ? ev.getDocument() : (D_AdmItmSel) admItmSel, 
                    oper , 
                    keys);
            		(ev != null ? ev.getDocument() : (D_AdmItmSel) admItmSel).fire(evt);
        }
    }

    /**
     * Looks up the text in the un.asybrk message bundle, so the color matches depend on the
     * current language.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
