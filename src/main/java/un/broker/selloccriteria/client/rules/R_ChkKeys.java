/*
 * Prevents creating a criteria whose keys already exist. This applies only in the New operation
 * and only when both the office code (CUO.COD) and the criteria code are filled. It copies the two
 * keys into a request DataSet and sends it as middle event 1074. When the returned
 * DocumentRead_Item carries a data set, a DATA_VERIFY error is raised on both key fields.
 */
package un.broker.selloccriteria.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.selloccriteria.C_SelLocCriteria;
import un.broker.selloccriteria.D_SelLocCriteria;

public class R_ChkKeys extends Rule implements C_SelLocCriteria
{
	private transient D_SelLocCriteria doc;
	public R_ChkKeys(D_SelLocCriteria doc)
	{
		super();
		this.doc = doc;
	}
	public void apply(KernelEvent e)
	{
		// Combines both key fields into one destination, so the duplicate error appears on each of
		// them.
		final MessageDestination md = 
			getList(new MessageDestination[] {doc.ds("CUO").de("COD"),doc.de("COD")});
		
		if(!doc.getOperationClassName().equals("New")) return;
		if(doc.ds("CUO").de("COD").getString("").trim().equals("")) return;
		if(doc.de("COD").getString("").equals("")) return;
		
		// The request follows the document's key layout: a CUO segment holding COD, plus a
		// top-level COD.
		DataSet source = new DataSet();
		final DataSet cuo = source.seg("CUO");
		cuo.add("COD");
		source.add("COD");
		
		source.de("COD").tryToSetContent( doc.de( "COD" ).getContentString() );
		source.ds("CUO").de("COD").tryToSetContent( doc.ds("CUO").de("COD") .getContentString() );

		// An existing record with the same keys makes the new one a duplicate
		TransactionEvent te = doc.applyMiddleEvent(1074, source);
		DataSet dest = te.getResult();
		
		// A missing result or item is taken to mean no record was found, so no error is raised.
		if(dest==null) return;
		DocumentRead_Item item = (DocumentRead_Item)dest.getContent();
		if(item==null) return;
		DataSet keys = item.getDataSet();
		if (keys!=null)
		{
			setError( md,
					lng("Document keys are not unique"),
					KernelEventConstants.DATA_VERIFY);
			return;
		}
		
		
	}
	private static String lng( String property )
	{
		return IntlObj.createMessage("un.asybrk", property );
	}
}
