package un.broker.valctlformula.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.valctlformula.C_valctlformula;
import un.kernel.util.RuleTextPane;

/**
 * This rule marks the changed field as erroneous when the criteria text pane
 * reports a syntax error.
 */
public class R_CheckCriteria extends Rule implements C_valctlformula {

	/**
	 * Never null-checked, so the pane must be passed in before the rule is applied.
	 */
	private transient RuleTextPane tp = null;

	public R_CheckCriteria(RuleTextPane tp) {
		this.tp = tp;
	}

	@Override
	public void apply(KernelEvent e) {
		// An error is only set on a syntax error; otherwise the rule does nothing to the field.
		if (tp.isSyntaxError()) {
			DataField d = e.getDataField();
			setError(d, d.getHumanName() + " " + lng("syntax error"));
			return;
		}

	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
