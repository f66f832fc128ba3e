package un.broker.inspact.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;

/**
 * Visual Document for Document.
 * This is the outer frame of the document, where all forms are defined.
 */
public class VD_InspAct extends KVisualDocument implements C_InspAct, Zoomable {

	private static final long serialVersionUID = 1L;

	public VD_InspAct() {
		super();
		setTitle(lng("Inspection Act"));
	}
	
	/**
	 * Visual form(s) definition method.
	 * Adds the form and, for system create or retrieve operations,
	 * prevents the document from being closed or cancelled.
	 */
	public void initializeForms() {
		// The form is added before the operation check, so it exists whether or not closing is
		// locked.
		addForm(new VF_InspAct());
		D_InspAct doc = (D_InspAct) getDocument();
		// Only System Create and System Retrieve lock the window. Any other operation, or none,
		// leaves Close and Cancel available.
		if(doc.getStartedOperation()!=null && 
				("System Create".equals(doc.getStartedOperation().getName()) ||
						"System Retrieve".equals(doc.getStartedOperation().getName()))) {
			this.setClosable(false);
			menuItemCancel.setVisible(false);
		}
	}
	
	/**
	 * Resolves s as a message in the un.asybrk domain.
	 */
	private static String lng(String s) {
		return IntlObj.createMessage("un.asybrk", s);
	}		
}
