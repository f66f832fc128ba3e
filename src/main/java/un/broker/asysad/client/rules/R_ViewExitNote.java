/*
 * Finds and opens the exit note for an assessed declaration by trying three server lookups in
 * turn. A search dataset is built from the office and the assessment serial, number and date.
 * Middle event 3097 returns a list of detail keys, and every non-null entry opens its own detail
 * view. Only when none opened does it try 3047 for a single exit note, then 3046 for an item exit
 * note. It stops at the first one that yields keys, and ends silently when a lookup returns null.
 */
package un.broker.asysad.client.rules;

import java.util.ArrayList;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

public class R_ViewExitNote extends Rule {

	private transient VD_asysad vd;

	private transient D_asysad doc = null;

	public R_ViewExitNote(D_asysad doc, VD_asysad vd) {
		super();
		this.doc = doc;
		this.vd = vd;
	}
	
	public void apply(KernelEvent e) {
		
		// IDE.YEA and IDE.NBR are created but left empty. Only the office and the AST fields are
		// filled.
		DataSet source = new DataSet();		
		DataSet ide = source.seg("IDE");
		ide.add("YEA");
		ide.add("NBR");

		DataSet cuo = ide.seg("CUO");
		cuo.add("COD");			
		source.ds("IDE").ds("CUO").de("COD").copyFrom(doc.ds("IDE").ds("CUO").de("COD"));
		source.ds("IDE").seg("AST").add("NBR").copyFrom(doc.ds("IDE").ds("AST").de("NBR"));
		source.ds("IDE").ds("AST").add("SER").copyFrom(doc.ds("IDE").ds("AST").de("SER"));
		source.ds("IDE").ds("AST").add("DAT").copyFrom(doc.ds("IDE").ds("AST").de("DAT"));
		
		TransactionEvent te = doc.applyMiddleEvent(3097, source);
		DataSet dest = te.getResult();
		if (dest == null)
			return;

		ArrayList keysList = (ArrayList) dest.de("LST").getContent(); 
		boolean found = false	;

		// One B_Exit_Note_Detail view is fired per non-null key set, so a list of three opens
		// three views.
		for (int i = 0; i < keysList.size(); i++) {
			DataSet keys = (DataSet) keysList.get(i);
			if (keys != null) {
				KernelEvent evt = new StartOperationEvent("un.asybrk B_Exit_Note_Detail",
						doc, "View", keys);
				doc.fire(evt);
				found = true;
			} 
		} 

		if (found)
			return;

		te = doc.applyMiddleEvent(3047, source);
		dest = te.getResult();
		if (dest == null)
			return;

		DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
		if (item == null)
			return;

		DataSet keys = item.getDataSet();
		if (keys != null) {
			KernelEvent evt = new StartOperationEvent("un.asybrk B_Exit_Note",
					doc, "View", keys);
			doc.fire(evt);
			return;
		}
		
		te = doc.applyMiddleEvent(3046, source);
		dest = te.getResult();
		if (dest == null)
			return;
		
		item = (DocumentRead_Item) dest.getContent();
		if (item == null)
			return;
		
		keys = item.getDataSet();
		if (keys != null) {
			KernelEvent evt = new StartOperationEvent("un.asybrk B_Item_Exit_Note",
					doc, "View", keys);
			doc.fire(evt);
			return;
		}
			
		
	}	//apply
	
}
