package un.broker.selnatcriteria.client.rules;

import java.text.MessageFormat;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.selnatcriteria.C_SelNatCriteria;
import un.broker.selnatcriteria.D_SelNatCriteria;

public class R_ChkCode extends Rule implements C_SelNatCriteria {

	private transient D_SelNatCriteria doc;

	public R_ChkCode(D_SelNatCriteria doc) {
		super();
		this.doc = doc;
	}

	/** Rejects a new code that contains one of the prohibited characters. */
	public void apply(KernelEvent e) {
		// The code is refused at the first character found, in this order. For example, "A B*"
		// reports the space.
		String[] prohibited = {" ","'","*","{","}","^","\""};
		
		// Only codes of new documents are checked; stored codes are left as they are.
		if(!doc.getOperationClassName().equals("New"))
			return;
		
		// An empty code is left to the mandatory check of the document.
		if(doc.de("COD").getString("").equals(""))
			return;
		
		/** operation is new and code is not empty, check code **/
		String section = doc.de("COD").getString("");
		int error = -1;
		for(int i=0; i<prohibited.length; i++) {
			if(section.contains(prohibited[i])) {
				error = i;
				break;
			}
		}
		//a prohibited character was found
		if(error>=0) {
			MessageFormat formater = new MessageFormat(lng("Section code contains a prohibited character : \" {0} \" "));
			setError(doc.de("COD"), formater.format(new Object[] {prohibited[error]}), doc.de("COD"),e);
		}
	}

    private static String lng(String s) {
        return IntlObj.createMessage("un.asybrk", s);
    }
}
