/*
 * Rejects section codes that contain a forbidden character, such as a space, quote, asterisk,
 * brace or caret, when a new criteria is created. Other operations and an empty code are skipped.
 */
package un.broker.selloccriteria.client.rules;

import java.text.MessageFormat;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.selloccriteria.C_SelLocCriteria;
import un.broker.selloccriteria.D_SelLocCriteria;

public class R_ChkCode extends Rule implements C_SelLocCriteria
{
	private transient D_SelLocCriteria doc;
	public R_ChkCode(D_SelLocCriteria doc)
	{
		super();
		this.doc = doc;
	}
	public void apply(KernelEvent e)
	{
		
		String [] prohibited = {" ","'","*","{","}","^","\""};
		
		if(!doc.getOperationClassName().equals("New")) return;
		if(doc.de("COD").getString("").equals("")) return;
		String section = doc.de("COD").getString("");
		int error = -1;
		for(int i=0;i<prohibited.length;i++)
			if (section.contains(prohibited[i])) {
				error = i;
				break;
			}
		// Only the first prohibited entry found, in array order, is reported. For "A B*" the space
		// is reported, because it is checked before the asterisk.
		if(error>=0){
			MessageFormat formater = new MessageFormat(lng("Section code contains a prohibited character : \" {0} \" "));
			setError(doc.de("COD"),formater.format(new Object[]{prohibited[error]}), doc.de("COD"), e);
		}
	}
	private static String lng( String property )
	{
		return IntlObj.createMessage("un.asybrk", property );
	}
}
