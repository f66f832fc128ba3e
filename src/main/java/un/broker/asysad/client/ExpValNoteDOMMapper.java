/*
 * Resolves a numeric field code to one DataField of a declaration DataSet for the export valuation
 * note. The item is looked up first from the ITM sub-dataset by its 1-based number. A switch then
 * picks a path of ds and de calls: codes 1 to 15 and 80 to 82 read header elements under VGS, IDE
 * and TPT, while 17 to 30, 83 and 84 read the chosen item. Any code without a case yields null.
 */
package un.broker.asysad.client;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;

import un.broker.asysad.DS_Itm;

public class ExpValNoteDOMMapper {
	
	/**
	 * Method, that maps values to DataFields for the Export Valuation Note.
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
		// Valid item numbers run from 1 to countDocuments, so with three items, 0 or 4 returns
		// null. This check runs before the switch, so even header-only codes such as 1 return null
		// when the item number is out of range.
		if (itmNbr < 1 || itmNbr > itm_sds.countDocuments()) {
			return null;
		}
		else {
			itm = (DS_Itm) itm_sds.getDocument(itmNbr);
		}
		// Header and item codes repeat one pattern in groups of four per cost section (INV, IFR,
		// DED): FCX amount, currency COD, currency RAT, then NMU amount. Item codes are the header
		// codes plus 16, so 5 reads header IFR FCX and 21 reads item IFR FCX.
		switch (fieldNo) {
		case 1:
			df = sad.ds("VGS").ds("INV").ds("AMT").de("FCX");
			break;
		case 2:
			df = sad.ds("VGS").ds("INV").ds("CUR").de("COD");
			break;
		case 3:
			df = sad.ds("VGS").ds("INV").ds("CUR").de("RAT");
			break;
		case 4:
			df = sad.ds("VGS").ds("INV").ds("AMT").de("NMU");
			break;
		case 5:
			df = sad.ds("VGS").ds("IFR").ds("AMT").de("FCX");
			break;
		case 6:
			df = sad.ds("VGS").ds("IFR").ds("CUR").de("COD");
			break;
		case 7:
			df = sad.ds("VGS").ds("IFR").ds("CUR").de("RAT");
			break;
		case 8:
			df = sad.ds("VGS").ds("IFR").ds("AMT").de("NMU");
			break;
		case 9:
			df = sad.ds("VGS").ds("DED").ds("AMT").de("FCX");
			break;
		case 10:
			df = sad.ds("VGS").ds("DED").ds("CUR").de("COD");
			break;
		case 11:
			df = sad.ds("VGS").ds("DED").ds("CUR").de("RAT");
			break;
		case 12:
			df = sad.ds("VGS").ds("DED").ds("AMT").de("NMU");
			break;
		case 13:
			df = sad.ds("VGS").ds("WGT").de("GRS");
			break;
		case 14:
			df = sad.ds("VGS").de("CST");
			break;
		case 15:
			df = sad.ds("VGS").de("CIF");
			break;
		case 17:	
			df = itm.ds("VIT").ds("INV").ds("AMT").de("FCX");
			break;
		case 18:
			df = itm.ds("VIT").ds("INV").ds("CUR").de("COD");
			break;
		case 19:
			df = itm.ds("VIT").ds("INV").ds("CUR").de("RAT");
			break;
		case 20:
			df = itm.ds("VIT").ds("INV").ds("AMT").de("NMU");
			break;
		case 21:
			df = itm.ds("VIT").ds("IFR").ds("AMT").de("FCX");
			break;
		case 22:
			df = itm.ds("VIT").ds("IFR").ds("CUR").de("COD");
			break;
		case 23:
			df = itm.ds("VIT").ds("IFR").ds("CUR").de("RAT");
			break;
		case 24:
			df = itm.ds("VIT").ds("IFR").ds("AMT").de("NMU");
			break;
		case 25:
			df = itm.ds("VIT").ds("DED").ds("AMT").de("FCX");
			break;
		case 26:
			df = itm.ds("VIT").ds("DED").ds("CUR").de("COD");
			break;
		case 27:
			df = itm.ds("VIT").ds("DED").ds("CUR").de("RAT");
			break;
		case 28:
			df = itm.ds("VIT").ds("DED").ds("AMT").de("NMU");
			break;
		case 29:
			df = itm.ds("VIT").de("CST");
			break;
		case 30:
			df = itm.ds("VIT").de("STV");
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
		case 83:
			df = itm.ds("VIT").ds("WGT").de("GRS");
			break;
		case 84:
			df = itm.ds("TAR").de("PRI");
			break;
		}
		return df;
		
	}

}
