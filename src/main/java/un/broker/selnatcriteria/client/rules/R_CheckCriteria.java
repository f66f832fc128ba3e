/*
 * Checks the criteria text held in a RuleTextPane. On DATA_CHANGING, a syntax error reported by
 * the pane becomes an error on the field; on DATA_VERIFY, a parsed text of zero bytes becomes an
 * "Empty error". The event name decides which check runs.
 */
package un.broker.selnatcriteria.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.selnatcriteria.C_SelNatCriteria;
import un.kernel.util.RuleTextPane;

/**
 * Check the Criteria text field
 */

public class R_CheckCriteria extends Rule implements C_SelNatCriteria {
	
	/**
	 * The pane given to the constructor; the rule only reads its state.
	 */
	private transient RuleTextPane tp = null;
	
    public R_CheckCriteria(RuleTextPane tp) {
        super();
        this.tp = tp;
    }
    
    public void apply(KernelEvent e) {
    	if(KernelEvent.getEventName(e).equals("DATA_CHANGING")) {
        	if(tp.isSyntaxError()) {
				DataField d = e.getDataField();
				setError(d, d.getHumanName()+" "+lng("syntax error"));
	        }
    	}
    	if(KernelEvent.getEventName(e).equals("DATA_VERIFY")) {
    		// The parsed text is taken as a byte array; its length alone decides the empty case.
    		byte[] rule = (byte[])tp.parseText();
    		if(rule.length == 0) {
				DataField d = e.getDataField();
				setError(d, d.getHumanName()+" "+lng("Empty error"));
			}
    	}
    }
	private static String lng(String s) {
	    return IntlObj.createMessage("un.asybrk", s);
	}
}
