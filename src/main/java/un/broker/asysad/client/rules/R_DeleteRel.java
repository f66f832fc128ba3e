/*
 * Empties the REL subsection of the document carried by the event, unless its operation is
 * "Control Results". Elements are first copied into a list and then deleted, so the enumeration is
 * never walked while the section is being changed.
 */
package un.broker.asysad.client.rules;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;

import un.broker.asysad.D_asysad;

/**
 * Delete the SubDataSet REL in order to create a new.
 */
public class R_DeleteRel extends Rule {
	
    private D_asysad sad;
	
	public R_DeleteRel(D_asysad sad) {
		this.sad=sad;
	}

    @Override
    public void apply(KernelEvent e) {
    	
                
        // The document from the event is used here, not the one passed to the constructor.
        D_asysad sad = (D_asysad)e.getSource();
        
        if("Control Results".equals(sad.getOperationClassName()))return;
        
    	SubDataSet sadRel= (SubDataSet) sad.ds("REL");
    	Enumeration enume= sadRel.getAllElements();
    	
    	List<DataSet> toDelete = new ArrayList<DataSet>();
    	while (enume.hasMoreElements()){
    		DataSet rel = (DataSet)enume.nextElement();
    		toDelete.add(rel);			
    	}
    	for (DataSet dataSet : toDelete) {
    		sadRel.delete(dataSet);
		}
       
    }
}
