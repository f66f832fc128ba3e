/*
 * Looks up the name for a code entered in the DEC set and writes it to NAM in the same parent set,
 * only when the document's operation is New. It sends the code with middle event 2027, then 2026,
 * each time with a DataSet holding a copy of COD.
 */
package un.broker.detailexitnote.client.rule;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.D_DetailExitNote;

public class R_ChkDec extends Rule implements C_DetailExitNote{
	
	private D_DetailExitNote doc;
	
	public R_ChkDec(D_DetailExitNote docE){
		doc=docE;
	}

	@Override
	protected void apply(KernelEvent e) {
		DataField d = e.getDataField();
		DataSet ds = d.getParent() ;
		D_DetailExitNote doc = (D_DetailExitNote) d.getDocument();
		if (doc==null) return;  //no loaded document
		if (!doc.getOperationClassName().equals("New")) return;

		if(d.getContent() !=null && !d.getContentString().trim().equals("")){
			DataSet source = new DataSet();
            source.add("COD");
            source.de("COD").copyFrom(d);
			
            final TransactionEvent te = doc.applyMiddleEvent(
            		2027,
						source);
            if ((te.getException()==null) && (te.getResult()!=null)
                && (te.getResult().getContent()!=null)) {

              DataSet dest = (DataSet) te.getResult();
              DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
              // A type other than 3 from 2027 fills NAM and returns, so 2026 is never sent. Type 3
              // clears NAM and falls through to the 2026 lookup.
              if (item.getType()!=3) {
                DataSet res = item.getDataSet();
                ds.de("NAM").tryToSetContent(res.de("NAM").getString(""));
                return;
              }
              else {
                ds.de("NAM").tryToSetContent("");

              }
            }

			else {

				// After this error the rule still goes on and sends 2026 with the same source.
				setError(d,lng("System error: Server exception in rule un.broker.exitnote.client.rules.R_ChkDec"),e);
			}            
			
		
			final TransactionEvent te1 = doc.applyMiddleEvent(
                    2026,
                    source);
                if ((te1.getException()==null) && (te1.getResult()!=null)
                    && (te1.getResult().getContent()!=null)) {

                  DataSet dest = (DataSet) te1.getResult();
                  DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
                  // Type 3 from 2026 marks the code as incorrect and clears NAM; any other type
                  // fills NAM from the returned data set.
                  if (item.getType()!=3) {
                    DataSet res = item.getDataSet();
                    ds.de("NAM").tryToSetContent(res.de("NAM").getString(""));
                       
                  }
                  else {
                	setError(d,lng("Declarant code incorrect"));  
                    ds.de("NAM").tryToSetContent("");

                  }
                }

    			else {

    				setError(d,lng("System error: Server exception in rule un.broker.exitnote.client.rules.R_ChkCmp"),e);
    			}
		}
		else{
			// A null or blank code clears NAM without any lookup.
			ds.de("NAM").tryToSetContent("");
		}
	}
	private static String lng(final String label) {
        return IntlObj.createMessage("un.asybrk",label);
    }

}
