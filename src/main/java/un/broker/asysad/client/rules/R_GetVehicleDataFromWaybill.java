/*
 * Fills the vehicle fields under TEM.VEH from the server when a value is entered in the field
 * carried by the triggering event. apply needs the office code, the manifest reference and the
 * selected item number TEM.VEH.ITM. It decodes the manifest reference into office, year and
 * number, takes that item's transport reference, and sends them with the entered value as middle
 * event 101227. The reply's RES array is copied by position into eight vehicle fields, and
 * clearFields blanks those fields when the item number is missing or the reply is empty.
 */
package un.broker.asysad.client.rules;

import java.text.NumberFormat;
import java.util.Locale;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.kernel.util.AWUtil;

public class R_GetVehicleDataFromWaybill extends Rule implements C_asysad {
	/**
	 * Both fields are transient, so they are left out if the rule is serialized.
	 */
	private transient D_asysad doc;
    private transient VD_asysad vd;
    

	public R_GetVehicleDataFromWaybill(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
        this.vd = vd;
	}

	
	public void apply(KernelEvent e) {
        DataField field = e.getDataField(); 

        // A null field or blank entry ends the rule with nothing cleared, as does a missing office
        // code or manifest reference below; only a missing item number clears the vehicle fields.
        if (field == null || "".equals(field.getString("")))
            return;
        
		if (doc.ds("IDE").ds("CUO").de("COD").getContent() == null){
			return;
        }

		if (doc.ds("IDE").de("MAN").getContent() == null){
			return;
        }
		if (doc.ds("TEM").ds("VEH").de("ITM").getContent()== null){
			this.clearFields();
			return;
		}

        String officeCode = doc.ds("IDE").ds("CUO").de("COD").getString("");
        String manifestReference = doc.ds("IDE").de("MAN").getString("");
        String manifestRegYear = "";
		String manifestRegNumber = "";

		//Set Information from Manifest
        DataSet decodeManifest = AWUtil.decodeManifest(manifestReference, officeCode);
        if(decodeManifest.de("IDE.CUO.COD") != null)
            officeCode = decodeManifest.de("IDE.CUO.COD").getString("").trim();
        if(decodeManifest.de("GEN.REG.YEA") != null)
        manifestRegYear = decodeManifest.de("GEN.REG.YEA").getString("").trim();
        if(decodeManifest.de("GEN.REG.NBR") != null)
        manifestRegNumber = decodeManifest.de("GEN.REG.NBR").getString("").trim();
        //Fin Set Information from Manifest
        KNumberedSubDataSet sds = (KNumberedSubDataSet) doc.ds("ITM");
        // TEM.VEH.ITM is the item number used to pick the ITM entry whose LNK.TPT reference is
        // sent as REF.
        String blReference = sds.at(doc.ds("TEM").ds("VEH").de("ITM").getInt()).ds("LNK").de("TPT").getString("");

        DataSet criteria = new DataSet();
        // The criteria are flat: CHA holds the entered value, followed by CUO, YER, NBR and REF.
        criteria.add("CHA").tryToSetContent(field.getString(""));
        criteria.add("CUO").tryToSetContent(officeCode);
        criteria.add("YER").tryToSetContent(manifestRegYear);
        criteria.add("NBR").tryToSetContent(manifestRegNumber);
        criteria.add("REF").tryToSetContent(blReference);
        TransactionEvent te = doc.applyMiddleEvent(101227, criteria);
        DataSet result = te.getResult();
        // A null reply, a missing RES or null RES content clears the vehicle fields instead of
        // keeping values from an earlier lookup.
        if (result == null || result.de("RES") == null || result.de("RES").getContent() == null) {
            this.clearFields();
            return;
        }

        Object [] vehInfo = (Object[]) result.de("RES").getContent();
        

        Locale locale = new Locale("en", "GB");
        NumberFormat.getInstance(locale); 
		
        // A non-empty RES array is read by position: 0 engine NBR, 1 engine CAP, 2 ODO, 3 model
        // COD, 4 model NAM, 5 YER, 6 COL, 7 CON; an empty array clears the fields.
        if(vehInfo.length>0){
            doc.ds("TEM").ds("VEH").ds("ENG").de("NBR").tryToSetContent(vehInfo[0]);
            doc.ds("TEM").ds("VEH").ds("ENG").de("CAP").tryToSetContent(vehInfo[1]);
            doc.ds("TEM").ds("VEH").de("ODO").tryToSetContent(vehInfo[2]);
            doc.ds("TEM").ds("VEH").ds("MOD").de("COD").tryToSetContent(vehInfo[3]);
            doc.ds("TEM").ds("VEH").ds("MOD").de("NAM").tryToSetContent(vehInfo[4]);
            doc.ds("TEM").ds("VEH").de("YER").tryToSetContent(vehInfo[5]);
            doc.ds("TEM").ds("VEH").de("COL").tryToSetContent(vehInfo[6]);
            doc.ds("TEM").ds("VEH").de("CON").tryToSetContent(vehInfo[7]);
        }else{
			this.clearFields(); 
        }
         
	}

	/**
	 * Sets each of the eight TEM.VEH fields that apply fills to null through tryToSetContentNull.
	 */
	private void clearFields(){
		doc.ds("TEM").ds("VEH").ds("ENG").de("NBR").tryToSetContentNull();
		doc.ds("TEM").ds("VEH").ds("ENG").de("CAP").tryToSetContentNull();
		doc.ds("TEM").ds("VEH").de("ODO").tryToSetContentNull();
		doc.ds("TEM").ds("VEH").ds("MOD").de("COD").tryToSetContentNull();
		doc.ds("TEM").ds("VEH").ds("MOD").de("NAM").tryToSetContentNull();
		doc.ds("TEM").ds("VEH").de("YER").tryToSetContentNull();
		doc.ds("TEM").ds("VEH").de("COL").tryToSetContentNull();
		doc.ds("TEM").ds("VEH").de("CON").tryToSetContentNull();		
	}
		
}
