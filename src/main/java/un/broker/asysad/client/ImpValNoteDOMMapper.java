package un.broker.asysad.client;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;

import un.broker.asysad.DS_Itm;

/**
 * Maps an import valuation note field number to its DataField on the declaration or on one item.
 * The numbering differs from the export mapper.
 */
public class ImpValNoteDOMMapper {
	
	/**
	 * Method, that maps values to DataFields for the Import Valuation Note.
	 * 
	 * @param fieldNo
	 *            field that should be read out or set
	 * @param sad
	 *            with data
	 * @param itmNbr
	 *            number, for which should be read out
	 * @return DataField
	 */
	public static DataField getDataField(int fieldNo, DataSet sad, int itmNbr) {
		DataField df = null;
		DS_Itm itm = null;

		
		if (sad == null) {
			return null;
		}
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad.ds("ITM");
		// Item numbers are 1-based. The check comes before the switch, so an out-of-range item
		// yields null even for declaration-only fields like 1, 80 or 106.
		if (itmNbr < 1 || itmNbr > itm_sds.countDocuments()) {
			return null;
		}
		itm = (DS_Itm) itm_sds.getDocument(itmNbr);				
		
		// Numbers not listed, such as 28, 29, 54 to 79 or 85 to 105, leave df null.
		switch (fieldNo) {
		case 1:		//1. Invoice amount
			// Each cost block uses four consecutive numbers: amount FCX, currency COD, currency
			// RAT, then amount NMU.
			df = sad.ds("VGS").ds("INV").ds("AMT").de("FCX");
			break;
		case 2:		//Invoice currency code
			df = sad.ds("VGS").ds("INV").ds("CUR").de("COD");
			break;
		case 3:		//Invoice currency rate
			df = sad.ds("VGS").ds("INV").ds("CUR").de("RAT");
			break;
		case 4:
			df = sad.ds("VGS").ds("INV").ds("AMT").de("NMU");
			break;
		case 5:		// 2. Freight amount
			df = sad.ds("VGS").ds("EFR").ds("AMT").de("FCX");
			break;
		case 6:		//Freight currency code
			df = sad.ds("VGS").ds("EFR").ds("CUR").de("COD");
			break;
		case 7:		//Freight currency rate
			df = sad.ds("VGS").ds("EFR").ds("CUR").de("RAT");
			break;
		case 8:
			df = sad.ds("VGS").ds("EFR").ds("AMT").de("NMU");
			break;
		case 9:
			df = sad.ds("VGS").ds("INS").ds("AMT").de("FCX");
			break;
		case 10:
			df = sad.ds("VGS").ds("INS").ds("CUR").de("COD");
			break;
		case 11:
			df = sad.ds("VGS").ds("INS").ds("CUR").de("RAT");
			break;
		case 12:
			df = sad.ds("VGS").ds("INS").ds("AMT").de("NMU");
			break;
		case 13:	// 4. Other costs amount
			df = sad.ds("VGS").ds("OTC").ds("AMT").de("FCX");
			break;
		case 14:	//Other costs currency code
			df = sad.ds("VGS").ds("OTC").ds("CUR").de("COD");
			break;
		case 15:	//Other costs currency rate
			df = sad.ds("VGS").ds("OTC").ds("CUR").de("RAT");
			break;
		case 16:
			df = sad.ds("VGS").ds("OTC").ds("AMT").de("NMU");
			break;
		case 17:
			// IFR follows OTC in the import numbering, whereas the export mapper places IFR right
			// after INV.
			df = sad.ds("VGS").ds("IFR").ds("AMT").de("FCX");
			break;
		case 18:
			df = sad.ds("VGS").ds("IFR").ds("CUR").de("COD");
			break;
		case 19:
			df = sad.ds("VGS").ds("IFR").ds("CUR").de("RAT");
			break;
		case 20:
			df = sad.ds("VGS").ds("IFR").ds("AMT").de("NMU");
			break;
		case 21:	// 6. Deductions amount
			df = sad.ds("VGS").ds("DED").ds("AMT").de("FCX");
			break;
		case 22:	//Deductions currency code
			df = sad.ds("VGS").ds("DED").ds("CUR").de("COD");
			break;
		case 23:	//Deductions currency rate
			df = sad.ds("VGS").ds("DED").ds("CUR").de("RAT");
			break;
		case 24:
			df = sad.ds("VGS").ds("DED").ds("AMT").de("NMU");
			break;
		case 25:	// 7. Total gross weight
			df = sad.ds("VGS").ds("WGT").de("GRS");
			break;
		case 26:	// 8. Customs value amount
			df = sad.ds("VGS").de("CST");
			break;
		case 27:
			df = sad.ds("VGS").de("CIF");
			break;
			
		// Item fields 30 to 53 repeat declaration fields 1 to 24 on the item's VIT, offset by 29:
		// 1 maps to 30, and 21 (DED amount) maps to 50. Declaration fields 25 to 27 have no item
		// counterpart in this range, and item gross weight is 83.
		case 30:	// Item Tarif 1. Item invoice amount
			df = itm.ds("VIT").ds("INV").ds("AMT").de("FCX");
			break;
		case 31:		//Invoice currency code
			df = itm.ds("VIT").ds("INV").ds("CUR").de("COD");
			break;
		case 32:		//Invoice currency rate
			df = itm.ds("VIT").ds("INV").ds("CUR").de("RAT");
			break;
		case 33:
			df = itm.ds("VIT").ds("INV").ds("AMT").de("NMU");
			break;
		case 34:	// 2. Freight amount
			df = itm.ds("VIT").ds("EFR").ds("AMT").de("FCX");
			break;
		case 35:		//Freight currency code
			df = itm.ds("VIT").ds("EFR").ds("CUR").de("COD");
			break;
		case 36:		//Freight currency rate
			df = itm.ds("VIT").ds("EFR").ds("CUR").de("RAT");
			break;
		case 37:
			df = itm.ds("VIT").ds("EFR").ds("AMT").de("NMU");
			break;
		case 38:
			df = itm.ds("VIT").ds("INS").ds("AMT").de("FCX");
			break;
		case 39:
			df = itm.ds("VIT").ds("INS").ds("CUR").de("COD");
			break;
		case 40:
			df = itm.ds("VIT").ds("INS").ds("CUR").de("RAT");
			break;
		case 41:
			df = itm.ds("VIT").ds("INS").ds("AMT").de("NMU");
			break;
		case 42:	// 4. Other costs amount
			df = itm.ds("VIT").ds("OTC").ds("AMT").de("FCX");
			break;
		case 43:	//Other costs currency code
			df = itm.ds("VIT").ds("OTC").ds("CUR").de("COD");
			break;
		case 44:	//Other costs currency rate
			df = itm.ds("VIT").ds("OTC").ds("CUR").de("RAT");
			break;
		case 45:
			df = itm.ds("VIT").ds("OTC").ds("AMT").de("NMU");
			break;
		case 46:
			df = itm.ds("VIT").ds("IFR").ds("AMT").de("FCX");
			break;
		case 47:
			df = itm.ds("VIT").ds("IFR").ds("CUR").de("COD");
			break;
		case 48:
			df = itm.ds("VIT").ds("IFR").ds("CUR").de("RAT");
			break;
		case 49:
			df = itm.ds("VIT").ds("IFR").ds("AMT").de("NMU");
			break;
		case 50:	// 6. Deductions amount
			df = itm.ds("VIT").ds("DED").ds("AMT").de("FCX");
			break;
		case 51:	//Deductions currency code
			df = itm.ds("VIT").ds("DED").ds("CUR").de("COD");
			break;
		case 52:	//Deductions currency rate
			df = itm.ds("VIT").ds("DED").ds("CUR").de("RAT");
			break;
		case 53:
			df = itm.ds("VIT").ds("DED").ds("AMT").de("NMU");
			break;		
		case 80:
			df = sad.ds("IDE").ds("CUO").de("COD");
			break;
		case 81:
			df = sad.ds("TPT").ds("MOT").ds("BRD").de("COD");
			break;
		case 82:
			df = sad.ds("TPT").ds("MOT").de("INL");			
			break;
		case 83: 	// 12. Item gross weight
			df = itm.ds("VIT").ds("WGT").de("GRS");
			break;
		case 84:	// 6. Item price
			df = itm.ds("TAR").de("PRI");
			break;
		case 106:
			// Only the import mapper exposes IDE MAN.
			df = sad.ds("IDE").de("MAN");
			break;		
		}

		return df;
		
	}

}
