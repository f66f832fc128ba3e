/*
 * The container type, fill state, weight, goods and package fields under TEM.CTN are set to null
 * on every call. IDT is kept whenever ITN holds a value.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Clears the container entry fields of the document.
 */

public class R_CleanCont
	extends Rule

{
	private transient VD_asysad vd;
	private transient D_asysad doc = null;


	public R_CleanCont(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}


	public void apply(KernelEvent e) {
		if(doc.ds("TEM").ds("CTN").de("ITN").getString("").equals(""))
			doc.ds("TEM").ds("CTN").de("IDT").tryToSetContentNull();

		doc.ds("TEM").ds("CTN").de("TYP").tryToSetContentNull();
		doc.ds("TEM").ds("CTN").de("FUL").tryToSetContentNull();
		doc.ds("TEM").ds("CTN").de("WTC").tryToSetContentNull();
		 doc.ds("TEM").ds("CTN").de("GDS").tryToSetContentNull();
		doc.ds("TEM").ds("CTN").ds("PKG").de("TYP").tryToSetContentNull();
		doc.ds("TEM").ds("CTN").ds("PKG").de("NBR").tryToSetContentNull();
		doc.ds("TEM").ds("CTN").ds("PKG").de("WGT").tryToSetContentNull();



	}
}
