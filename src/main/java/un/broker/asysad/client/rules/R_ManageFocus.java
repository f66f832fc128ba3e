/*
 * On any event it selects the first form, shows its first page and moves focus to the first
 * focusable component on that page; if no component can take focus, focus is left unchanged.
 */
package un.broker.asysad.client.rules;

import java.awt.Component;

import so.kernel.client.KVisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

public class R_ManageFocus extends Rule {
	private KVisualDocument vdoc;
	private D_asysad doc;

	public R_ManageFocus(KVisualDocument vdoc, D_asysad doc) {
		this.vdoc = vdoc;
		this.doc = doc;
	}

	protected void apply(KernelEvent e) {
		VisualForm sadForm = vdoc.getVisualFormAt(0);
		vdoc.setSelectedForm(sadForm);
		sadForm.setSelectedPage(sadForm.getVisualPageAt(0));
		Component[] components = sadForm.getVisualPageAt(0).getComponents();
		for (Component cmp : components) {
			if(cmp.isFocusable()) {
				cmp.requestFocus();
				break;
			}
		}
	}
}
