/*
 * Opens the bill of lading that belongs to a declaration's manifest, or fills the declaration's
 * transport names from it. The manifest reference in IDE.MAN is decoded with the customs office
 * into search criteria, and the first item's transport reference is added to them. The server is
 * then asked whether the manifest exists. On a verify event the B/L is read and the vessel name
 * and nationality are copied into the means-of-transport fields. On event 1034 the B/L view is
 * started, and a message is shown if nothing was found.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualPage;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.kernel.util.AWUtil;

public class R_ViewBol extends Rule {

	/**
	 * Source of the selected form and page in apply.
	 */
	private transient VD_asysad vd;
	private transient D_asysad doc = null;
	public R_ViewBol(D_asysad doc, VD_asysad vd) {
		super();
		this.doc = doc;
		this.vd = vd;
	}

	public void apply(KernelEvent e){

		VisualForm vf = vd.getSelectedForm();
		KVisualPage vp = (KVisualPage)vf.getSelectedPage();
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");

		// Nothing is done when the manifest reference or the first item's transport reference is
		// blank. Items are numbered from 1.
		if("".equals(doc.ds("IDE").de("MAN").getString("").trim()) || "".equals(itm_sds.at(1).ds("LNK").de("TPT").getString("").trim()))
			return;

		if(doc.ds("IDE").de("MAN").getString("") != null && itm_sds.at(1).ds("LNK").de("TPT").getString("") != null) 
		{
			//decode manifest
			DataSet criteria = AWUtil.decodeManifest(doc.ds("IDE").de("MAN").getString("").trim(), doc.ds("IDE").ds("CUO").de("COD").getString(""));
			// A null result, or criteria without an IDE segment, is reported as an invalid
			// manifest reference for every event ID, not only for 1034.
			if(criteria != null && criteria.ds("IDE") != null){
			    String reference=itm_sds.at(1).ds("LNK").de("TPT").getString("").trim();
			    // The trimmed transport reference of item 1 becomes criteria.IDE.REF, so both
			    // server calls below search with it.
			    criteria.ds("IDE").add("REF").tryToSetContent(reference);

			    // Middle event 3045 checks whether the manifest exists. A null result means it was
			    // not found.
			    TransactionEvent te = doc.applyMiddleEvent(3045, criteria);
				DataSet manifestKeys = te.getResult();
				if(manifestKeys != null){ //manifest found
					DocumentRead_Item item = (DocumentRead_Item) manifestKeys.getContent() ;
					if ( item!=null && item.getDataSet()!=null )
					{	

						// Verify events only update data and return here, so they never open the
						// view.
						if(e.getID() == KernelEventConstants.DATA_VERIFY.getID() || e.getID() == KernelEventConstants.DOCUMENT_VERIFY.getID()){

							// retrieve the B/L and update transport motor details
							TransactionEvent te2 = doc.applyMiddleEvent(3099, criteria);
							DataSet manifestNormal = te2.getResult();
							DocumentRead_Item BolDs = manifestNormal == null ? null : (DocumentRead_Item) manifestNormal.getContent() ;
							DataSet Bols = BolDs == null ? null : BolDs.getDataSet();

							if(Bols != null && !"".equals(Bols.ds("GEN").ds("TPT").de("NAM").getString(""))){

								// The same vessel name goes to both the departure and border
								// transport, and the nationality code goes to both CTY fields.
								doc.ds("TPT").ds("MOT").ds("DPA").de("NAM").tryToSetContent(Bols.ds("GEN").ds("TPT").de("NAM").getString(""));
								doc.ds("TPT").ds("MOT").ds("BRD").de("NAM").tryToSetContent(Bols.ds("GEN").ds("TPT").de("NAM").getString(""));
								doc.ds("TPT").ds("MOT").ds("BRD").de("CTY").tryToSetContent(Bols.ds("GEN").ds("TPT").ds("NAT").de("COD").getString(""));
								doc.ds("TPT").ds("MOT").ds("DPA").de("CTY").tryToSetContent(Bols.ds("GEN").ds("TPT").ds("NAT").de("COD").getString(""));
							}

							return;
						}

						if(e.getID() == 1034){
							KernelEvent evt = new StartOperationEvent("un.asyman B_Bol", doc, "View", item.getDataSet());
							doc.fire(evt);
						}
					}

					else if(e.getID() == 1034) {

						String msg = lng("Cannot find the B/L");
						KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng(msg), lng("Error"), 0);
						return;
					}
				}
				else if(e.getID() == 1034){
					
					String msg = lng("Cannot find the B/L");
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng(msg), lng("Error"), 0);
					return;
				}

			}else{
				String msg = lng("Invalid manifest reference");
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng(msg), lng("Error"), 0);
				return;
			}
		}


	}

	/**
	 * Nulls the departure and border vessel names and the transport office code.
	 */
	public void clearFields() {

		doc.ds("TPT").ds("MOT").ds("DPA").de("NAM").tryToSetContentNull();
		doc.ds("TPT").ds("MOT").ds("BRD").de("NAM").tryToSetContentNull();
		doc.ds("TPT").ds("CUO").de("COD").tryToSetContentNull();

	}

	private static String lng( String s )
	{
		return IntlObj.createMessage( "un.asybrk",s );
	}

}
