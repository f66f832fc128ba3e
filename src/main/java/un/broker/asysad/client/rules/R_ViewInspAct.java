/*
 * Opens the inspection act recorded for a registered declaration. The office code and the
 * registration serial, number and date are copied into a search dataset and sent with middle event
 * 3048. The result is unwrapped as a DocumentRead_Item, and its dataset is used as keys to start
 * the B_Inspection_Act view operation. A null result, a null item or a null keys dataset each show
 * the same "Inspection Act not created" message and stop.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

public class R_ViewInspAct extends Rule {

	private transient VD_asysad vd;

	private transient D_asysad doc = null;

	public R_ViewInspAct(D_asysad doc, VD_asysad vd) {
		super();
		this.doc = doc;
		this.vd = vd;
	}

	public void apply(KernelEvent e) {
		
		// Only these four fields are sent, so the lookup depends on the declaration being
		// registered.
		DataSet source = new DataSet();

		DataSet ide = source.seg("IDE");
		DataSet cuo = ide.seg("CUO");

		cuo.add("COD");			
		
		DataSet reg = ide.seg("REG");
		reg.add("SER");
		reg.add("NBR");
		reg.add("DAT");
		
		source.ds("IDE").ds("CUO").de("COD").copyFrom(doc.ds("IDE").ds("CUO").de("COD"));
		source.ds("IDE").ds("REG").de("SER").copyFrom(doc.ds("IDE").ds("REG").de("SER"));
		source.ds("IDE").ds("REG").de("NBR").copyFrom(doc.ds("IDE").ds("REG").de("NBR"));
		source.ds("IDE").ds("REG").de("DAT").copyFrom(doc.ds("IDE").ds("REG").de("DAT"));

		TransactionEvent te = doc.applyMiddleEvent(3048, source);
		DataSet dest = te.getResult();
		if (dest == null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Inspection Act not created"));
			return;
		}

		DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
		if (item == null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Inspection Act not created"));
			return;
		}
		
		DataSet keys = item.getDataSet();
		if (keys == null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Inspection Act not created"));
			return;
		}
			
		// Fired on the declaration, so the view opens as an operation of it.
		KernelEvent evt = new StartOperationEvent("un.asybrk B_Inspection_Act",
				doc, "View", keys);
		doc.fire(evt);
	}

	
	private static String lng( String s )
	{
		return IntlObj.createMessage( "un.asybrk",s);
	}
}
