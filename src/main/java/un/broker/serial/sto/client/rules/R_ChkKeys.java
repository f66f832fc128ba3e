/*
 * Rejects a new document whose keys already belong to an existing record. The check runs only in
 * the New operation. apply copies YER, SIT.COD and DEC.COD into a request and sends it as middle
 * event 2084. If the reply holds a document item with a data set, SIT.COD and YER get a
 * verification error and the event is consumed.
 */
package un.broker.serial.sto.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.serial.sto.C_Sto;
import un.broker.serial.sto.D_Sto;

/**
 * Checks that keys fields are unique
 */
public class R_ChkKeys extends Rule implements C_Sto {
    private transient D_Sto doc;
  
  	public R_ChkKeys(D_Sto doc){
    	this.doc=doc;
  	}

  	public void apply(KernelEvent e) {
      // Any other operation skips the check entirely.
      if (!doc.getOperationClassName().equals("New")){
        return;
      }
      
	    DataSet source = new DataSet();
	    source.add("YER");
	    DataSet sit=source.seg("SIT");
	    sit.add("COD");
	    source.de("YER").tryToSetContent(doc.de("YER").getContent());
	    source.ds("SIT").de("COD").tryToSetContent(doc.ds("SIT").de("COD").getContent());
	    
	    DataSet dec=source.seg("DEC");
	    dec.add("COD");
	    source.ds("DEC").de("COD").tryToSetContent(doc.ds("DEC").de("COD").getContent());
	    
	    TransactionEvent te=doc.applyMiddleEvent(2084,source);
      DataSet dest=te.getResult();
      // No result or no item means no matching record, so the keys are accepted silently.
      if (dest==null){
        return;
      }
      DocumentRead_Item item=(DocumentRead_Item)dest.getContent();
      if (item==null){
        return;
      }
      DataSet keys=item.getDataSet();
      // A non-null data set means a record with these keys was found; consuming the event stops
      // its further handling.
      if (keys!=null){
		    MessageDestination md=getList(new MessageDestination[]{doc.ds("SIT").de("COD"),doc.de("YER")});
		    setError(md,lng("Document keys are not unique"),KernelEventConstants.DATA_VERIFY);
    		e.consume();
    		return;
      }
	}
	
	
	private static String lng(String property){
  		return IntlObj.createMessage("un.asybrk",property);
	}
}
