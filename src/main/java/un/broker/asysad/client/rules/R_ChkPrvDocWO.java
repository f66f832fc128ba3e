/*
 * Checks that declaration items whose extended procedure codes are listed in the configuration
 * correctly write off previous documents, and prorates those documents' taxes onto this
 * declaration. apply reads comma-separated lists of procedure codes and declarant codes and marks
 * the items that need checking. checkItemsAndPrvDocs then compares each item with its
 * previous-document rows in INT. getPrvDocWOHash groups those rows by previous document, and each
 * document is fetched through a middle event so that remaining weight, supplementary units and
 * warehouses can be checked. getItemTaxes accumulates the prorated tax amounts in the shared taxes
 * map, and saveAllTaxes writes that map into ATX; any failed check shows a dialog and consumes the
 * event.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_ChkPrvDocWO extends Rule {

    
	double  rapport ; 		
	double  quantite ;				
	double  poids_net ;				
	double  nb_colis ; 
                          
                         	
	
	private D_asysad doc = null;
	/**
	 * Set by apply when any item's procedure matches the ATT list. When it is true, apply skips
	 * the missing-item check and checkItemsAndPrvDocs.
	 */
	private boolean procATT = false;
	/**
	 * Tax code mapped to a Double running total. getItemTaxes adds to it and saveAllTaxes reads
	 * it, and apply replaces it on every call so totals never carry over between runs.
	 */
	HashMap taxes = new HashMap();
	
	/**
	 * Every read and every ATX write in the instance methods goes to this document.
	 */
	public R_ChkPrvDocWO(D_asysad doc) {
		this.doc = doc;
	}


    public void apply(KernelEvent e) {
        
    	// Both fields are reset first because the same rule instance can be applied repeatedly.
    	procATT = false;
    	taxes = new HashMap();
		// When IDE.AST.NBR already holds content, the whole rule is skipped.
		if (doc.ds("IDE").ds("AST").de("NBR").getContent() != null) return;

        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
        KNumberedSubDocument itm = null;

        boolean sir = false;
        boolean procOut = false;
		String procPrvDocOut_; 
		String procATTOut_;
		String exclDeclarants_;
		String declarantsUsedSTP_;
		String[] procPrvDocOut = null;
		String[] procATTOut = null;
		String[] exclDeclarants = null;
		String[] declarantsUsedSTP = null;

        procPrvDocOut_ = GlobalConfigUtilities.getProperty(".asysad.ListPrvDocOut");
		procATTOut_ = GlobalConfigUtilities.getProperty(".asysad.ListATTOut");
		exclDeclarants_ = GlobalConfigUtilities.getProperty(".asysad.ListDeclarantNoPrvDoc");
		declarantsUsedSTP_ = GlobalConfigUtilities.getProperty(".asysad.ListDeclarantUsedSTP");
		

    	// A missing, empty or shorter-than-four-character property falls back to a single
    	// four-character entry, so the substring(2,4) calls in the item loop still have something
    	// to cut.
    	if (procPrvDocOut_ == null || "".equals(procPrvDocOut_) || procPrvDocOut_.length() < 4) {
    		procPrvDocOut = new String[]{"xxxx"};
    	}else procPrvDocOut = procPrvDocOut_.split(",");
    	
    	if (procATTOut_ == null || "".equals(procATTOut_) || procATTOut_.length() < 4) {
    		procATTOut = new String[]{"xxxx"};
    	}else procATTOut = procATTOut_.split(",");
    	
    	if (exclDeclarants_ == null || "".equals(exclDeclarants_) || exclDeclarants_.length() < 4) {
    		exclDeclarants = new String[]{"xxxx"};
    	}else exclDeclarants = exclDeclarants_.split(",");
    	
    	if (declarantsUsedSTP_ == null || "".equals(declarantsUsedSTP_) || declarantsUsedSTP_.length() < 4) {
    		declarantsUsedSTP = new String[]{"xxxx"};
    	}else declarantsUsedSTP = declarantsUsedSTP_.split(",");
    	
    	
		boolean stp = false;
		
        ArrayList itemsToBeChecked = new ArrayList();

        for(int i=0;i<itm_sds.countDocuments();i++){
        	itm = itm_sds.at(i+1);
        	               
			        // A four-character extended procedure is reduced to its last two characters,
			        // and configured entries are cut the same way. For example, an item code
			        // "4071" becomes "71" and matches a list entry "1071".
			        String proc = itm.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");
			        if (proc.length() == 4) proc = proc.substring(2,4);
			        for (int p=0;p<procPrvDocOut.length;p++) {
			        	// Items matching the write-off list are recorded by their 1-based position
			        	// and later must have a row in INT.
			        	if (proc.equals(procPrvDocOut[p].substring(2,4))) {
			        		procOut = true;
			        		itemsToBeChecked.add(Integer.valueOf(i+1));
			        	}
			        }
			        for (int p=0;p<procATTOut.length;p++) {
			        	// Matching the ATT list sets procOut but adds no item to itemsToBeChecked.
			        	if (proc.equals(procATTOut[p].substring(2,4))) {
			        		procOut = true;
			        		procATT = true;
			        	}
			        }
			       
			        // The declarant test does not depend on the item, so it gives the same answer
			        // on every pass through the loop.
			        for (int p=0;p<exclDeclarants.length;p++) {
			        	if (doc.ds("DEC").de("COD").getString("").equals(exclDeclarants[p])) {
			        		sir = true;
			        	}
			        }
			        String tpt = itm.ds("normal").ds("LNK").de("TPT").getString("");
			        // STP exemption needs both the declarant code in the configured list and an
			        // item whose transport link TPT is "STP".
			        for (int p=0;p<declarantsUsedSTP.length;p++) {
			        	if (doc.ds("DEC").de("COD").getString("").equals(declarantsUsedSTP[p])
								&& ("STP".equals(tpt))) {
			        		stp = true;
			        	}
			        }
			        
		}
    	// The rule continues only when some item matched a list, the declarant is not excluded,
    	// and no STP exemption applies. Every other case returns without consuming the event.
    	if (procOut == false || sir == true) return;
    	if ((procOut == true && sir == false) && 
    			procOut == true && stp == false) {
    	} else return;    
    	

		char    e_aigu = Character.toChars(233)[0];
		
		KNumberedSubDataSet prvDocWO_sds = (KNumberedSubDataSet) doc.ds("INT");
		
		// At least one previous-document row is required as soon as a write-off procedure is
		// present, even under the ATT list.
		if(prvDocWO_sds.countDocuments()==0){
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No previous document specified"));
			e.consume();
			return;
		}
		
		boolean whsTransfert = false;
		KNumberedSubDataSet sds_itm = (KNumberedSubDataSet) doc.ds("ITM");
		int itmCount = 0;
		// Counts the non-empty item documents; the next loop then looks at the first itmCount
		// positions.
		for (int j=1;j<=sds_itm.countDocuments();j++){
			if (!(sds_itm.getDocument(j).isEmpty())) {
				itmCount++;
      	 	}
		}
		
		for (int i=0;i< itmCount;i++){
			KNumberedSubDocument itm_ = sds_itm.at(i + 1);
			String extPrc = itm_.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");

			Object[] bool = sadUtil.isWhsActCodeServer(extPrc, doc);
			// Marks a warehouse transfer when both flags returned for any of those items are true.
			// This changes how warehouses are checked further down.
			if ((Boolean) bool[0] && (Boolean) bool[1]) {
				whsTransfert = true;
			}
		}
    	ArrayList missingItems = new ArrayList();
    	// For each required item, searches INT for a row whose ARC equals the item number; an
    	// empty ARC reads as 0 and matches nothing.
    	for (int i=0;i<itemsToBeChecked.size();i++) {
    		boolean found = false;
    		for (int j=0;j<prvDocWO_sds.countDocuments();j++) {
    			KNumberedSubDocument prvDocWO = prvDocWO_sds.at(j+1);
    			if (prvDocWO.ds("normal").de("ARC").getInt(0) == ((Integer) itemsToBeChecked.get(i)).intValue()) {
    				found = true;
    			}
    			double prv_valeur=(prvDocWO.ds("normal").ds("VAL").de("PRC").getDouble(0));
				double prv_quantite=(prvDocWO.ds("normal").ds("SUP").de("QTY").getDouble(0));
				double prv_poids_net=0;
    		}
    		if (found == false) {
    			missingItems.add(((Integer) itemsToBeChecked.get(i)));
    		}
    	}
    	// The message lists the missing numbers, each with a leading comma. For example, items 2
    	// and 5 give ",2,5".
    	if (missingItems.size() > 0 && procATT == false) {
    		String err = "";
    		for (int i=0;i<missingItems.size();i++) {
    			err += "," + missingItems.get(i);
    		}
    		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Following items must write-off previous documents") + ": \n" + err);
    		e.consume();
            return;
    	}
    	// checkItemsAndPrvDocs shows its own dialog, so only the event is consumed here.
    	if (procATT == false && !checkItemsAndPrvDocs((KNumberedSubDataSet) doc.ds("INT"),(KNumberedSubDataSet) doc.ds("ITM"),doc)) {
    		e.consume();
            return;
    	}
    	    
    	// Groups rows so that each distinct previous document is fetched once, however many items
    	// write it off.
    	HashMap prvDocs = getPrvDocWOHash(prvDocWO_sds);
    	
		Iterator i = prvDocs.entrySet().iterator();
		while (i.hasNext()) {
    		Map.Entry me = (Map.Entry) i.next();
    		Object ref = me.getKey();
    		ArrayList items = (ArrayList) me.getValue();
    		// key format: NBR,SER,DAT,CUO
    		Object[] refSplit = ((String) ref).split(",");
    		DataSet criteria = new DataSet();
    		DataSet ide = criteria.seg("IDE");
			DataSet reg = ide.seg("REG");
			DataSet cuo = ide.seg("CUO");
			reg.add("NBR");
			reg.add("SER");
			cuo.add("COD");
			// The criteria are taken from the grouped key: registration number and series, office
			// code from the fourth part, and the third (date) part placed in DEC.REF.YER.
			criteria.ds("IDE").ds("REG").de("NBR").tryToSetContent(refSplit[0]);
			criteria.ds("IDE").ds("REG").de("SER").tryToSetContent(refSplit[1]);
			criteria.ds("IDE").ds("CUO").de("COD").tryToSetContent(refSplit[3]);
	        
			DataSet dec = criteria.seg("DEC");
			DataSet ref_ = dec.seg("REF");
			ref_.add("YER").tryToSetContent(refSplit[2]);
			
			// The result is taken as the stored previous declaration; null means none was found
			// for these criteria.
			TransactionEvent te = doc.applyMiddleEvent(2049, criteria);
            DataSet prvDoc_ = te.getResult();
            
			if (prvDoc_ == null) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document does not exist") + " :" + ref);
				e.consume();
                return;
			}
            
            DataSet prvDoc = prvDoc_.ds("normal");
			for (int j=0;j<items.size();j++) {
				Object[] wo = (Object[]) items.get(j);
				Integer art = (Integer) wo[0];
        		BigDecimal netWeight = (BigDecimal) wo[1];
				// The write-off weight is normalised with the NETMASS setting before it is
				// compared with the previous item's weight.
				netWeight = GlobalConfigUtilities.getBigDecimal(netWeight, "NETMASS");
				Integer pckNbr = (Integer) wo[2];
				BigDecimal supUnit = (BigDecimal) wo[3];
        		KNumberedSubDataSet prvDocItm_sds = (KNumberedSubDataSet) prvDoc.ds("ITM");
        		// wo[0] is the item number on the previous document (TAR.HSC.ART), so this selects
        		// the item being written off.
        		KNumberedSubDocument prvDocItm = prvDocItm_sds.at(art);
        		BigDecimal resWeight = GlobalConfigUtilities.getBigDecimal(prvDocItm.ds("VIT").ds("WGT").de("NET"), "NETMASS").subtract(netWeight);
        		int resPck = prvDocItm.ds("PCK").de("NBR").getInt(0) - pckNbr.intValue();
				BigDecimal resSup = BigDecimal.ZERO;

				boolean su = false;
				String whsCode = prvDoc.ds("WHS").de("COD").getString("");

				// wo[14] is the ARC value, the number of the declaration item that carries this
				// write-off.
				int decl_itm_nb_ = ((Integer) wo[14]).intValue();
        		KNumberedSubDocument itm_decl = itm_sds.at(decl_itm_nb_);
		        String proc = itm_decl.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");
		        
				// In a transfer, the previous warehouse is taken from the first declaration item
				// for every row. It must be set, equal the previous document's warehouse and
				// differ from this declaration's warehouse.
				if (whsTransfert) {
					String prv_whs = itm_sds.at(1).ds("normal").ds("LNK").ds("PRV").de("WHS").getString("");
					if (prv_whs == null || "".equals(prv_whs)) {
						KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
								lng("Previous warehouse is mandatory during warehouse transfer"));
						e.consume();
		        		return;
					}
					if (!prv_whs.equals(whsCode)) {
						KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
								lng("Warehouse on previous document is different than warehouse on declaration.") 
								+ " " + lng("(Itm. " + decl_itm_nb_ + ")"));
						e.consume();
		        		return;
					}
					if (prv_whs.equals(doc.ds("WHS").de("COD").getString(""))) {
						KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
								lng("Previous warehouse and destination warehouse must be different"));
						e.consume();
		        		return;
					}
				} else {
					// Outside a transfer, a warehouse mismatch is an error only when the previous
					// document names a warehouse and the first flag returned for this item's
					// procedure is true.
					Object[] bool = sadUtil.isWhsActCodeServer(proc, doc);
					boolean previousWithWarehouse = ((Boolean) bool[0]);
					if (!"".equals(whsCode) 
							&& !whsCode.equals(doc.ds("WHS").de("COD").getString("")) 
							&& previousWithWarehouse) {
						KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
								lng("Warehouse on previous document is different than warehouse on declaration.") 
								+ " " + lng("(Itm. " + decl_itm_nb_ + ")"));
						e.consume();
		        		return;
					}
				}
        		// The share of the previous item being written off, by weight against NETI, kept
        		// to five decimals and rounded up. For example, 250 out of 1000 gives 0.25000.
        		BigDecimal prorata = netWeight.divide(GlobalConfigUtilities.getBigDecimal(prvDocItm.ds("VIT").ds("WGT").de("NETI"), "NETMASS"), 5, RoundingMode.UP);

				// When the previous item has a supplementary unit code in its first TAR.SUP row,
				// both the remaining quantity and the prorata come from supplementary units
				// instead of weight. For example, 30 of QTYI 120 gives 0.25000.
				DataSet unite_sup = ((KNumberedSubDataSet)prvDocItm.ds("TAR").ds("SUP")).at(1).ds("normal");
		        if (unite_sup.de("COD") != null && !"".equals(unite_sup.de("COD").getString(""))) {
		        	su = true;
	        		resSup = GlobalConfigUtilities.getBigDecimal(unite_sup.de("QTY"), "SUP").subtract(supUnit);
	        		resSup = GlobalConfigUtilities.getBigDecimal(resSup, "SUP");
					prorata = supUnit.divide(GlobalConfigUtilities.getBigDecimal(unite_sup.de("QTYI"), "SUP"), 5, RoundingMode.CEILING);
				}
				
				// Builds the reference shown in the messages as date-office-series-number.
				String ref_with_dash = refSplit[2] + "-" + refSplit[3] + "-" + refSplit[1] + "-" + refSplit[0];
	            System.out.println("resWeight: " + resWeight);

				// A negative remainder means this write-off takes more than the previous item
				// still holds.
				if (resWeight.compareTo(new BigDecimal(0)) == -1) {
	        		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document") + ": " + ref_with_dash + 
	        				" " + lng("item") + " " + art + ": "+lng("not enough remaining weight"));
	        		e.consume();
	        		return;
	        	} 
	            System.out.println("resSup: " + resSup);
				if (resSup.compareTo(new BigDecimal(0)) == -1) {
	        		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document") + ": " + ref_with_dash + 
	        				" " + lng("item") + " " + art + ": "+lng("not enough remaining quantities"));
	        		e.consume();
	        		return;
	        	} 
				// Weight fully used while supplementary units remain is rejected, and so is the
				// reverse case below. This keeps both measures exhausted together.
				if (resWeight.compareTo(new BigDecimal(0)) == 0 && resSup.compareTo(new BigDecimal(0)) == 1) {
	        		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document") + ": " + ref_with_dash + 
	        				" " + lng("item") + " " + art + ": " + lng("weight totally written-off, please write-off the s.u."));
	        		e.consume();
	        		return;
	        	}
				if (su && resSup.compareTo(new BigDecimal(0)) == 0 && resWeight.compareTo(new BigDecimal(0)) == 1) {
	        		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document") + ": " + ref_with_dash + 
	        				" " + lng("item") + " " + art + ": " + lng("s.u. totally written-off, please write-off the weight"));
	        		e.consume();
	        		return;
	        	}
	        	
	        	// Taxes are added only after every check has passed for this row. A later failure
	        	// returns before saveAllTaxes, so nothing is written to ATX.
	        	getItemTaxes((KNumberedSubDataSet) prvDocItm.ds("TAX").ds("LIN"), prorata.doubleValue());
	        	
			}
		}
		
		// Reached only when no previous document or row failed, so ATX is replaced as a whole.
		saveAllTaxes();
	}
	
	

	/**
	 * Writes one ATX row per tax code in HashMap iteration order, which is unspecified, so the row
	 * order of codes can change between runs.
	 */
	public void saveAllTaxes() {
		KNumberedSubDataSet atx_sds = (KNumberedSubDataSet) doc.ds("ATX");
		int index=0;
		Iterator i = taxes.entrySet().iterator();
		while (i.hasNext()) {
			index++;
    		Map.Entry me = (Map.Entry) i.next();
    		Object ref = me.getKey();
    		Double amt = (Double) me.getValue();
    		
    		atx_sds.at(index).ds("normal").de("COD").tryToSetContent(ref);
    		atx_sds.at(index).ds("normal").de("AMT").tryToSetContent(amt);
		}
		// Rows beyond the written codes are cleared, so codes left over from an earlier run do not
		// survive.
		for (int k = index + 1; k <= atx_sds.countDocuments(); k++) {
			atx_sds.at(k).ds("normal").de("COD").tryToSetContent(null);
			atx_sds.at(k).ds("normal").de("AMT").tryToSetContent(null);
		}
	}



	/**
	 * Each tax line's AMT is multiplied by the prorata and added to the total for its code. For
	 * example, AMT 400 at 0.25 adds 100, and a second line with the same code adds its share on
	 * top.
	 */
	public void getItemTaxes(KNumberedSubDataSet sds_prvDoc_taxes, double prorata) {
		for (int i=0;i<sds_prvDoc_taxes.countDocuments();i++) {
			DataSet tax = sds_prvDoc_taxes.at(i+1).ds("normal");
			String code = tax.de("COD").getString("");
			double amt = tax.de("AMT").getDouble(0)*prorata;
			if (taxes.containsKey(code)) {
				Double value = ((Double) taxes.get(code));
				Double result = value + amt;
				taxes.put(code, result);
			} else {
				taxes.put(code, amt);
			}
		}
	}
	



	/**
	 * Builds a map from previous-document key to the list of write-off rows for that document.
	 * Each row is an Object[17] that apply reads at positions 0 to 3 and 14.
	 */
	public static HashMap getPrvDocWOHash(KNumberedSubDataSet prvDocWO) {
		HashMap prvDocs = new HashMap(40);

		for (int i=0;i<prvDocWO.countDocuments();i++) {
			DataSet prvDoc_ = prvDocWO.at(i+1).ds("normal");
			// The parts are joined with commas as they are, so empty content shows up in the key
			// as the text "null".
			String ref = prvDoc_.ds("IDE").ds("REG").de("NBR").getContent() + "," + 
							prvDoc_.ds("IDE").ds("REG").de("SER").getContent() + "," + 
							prvDoc_.ds("IDE").ds("REG").de("DAT").getContent() + "," + 
							prvDoc_.ds("IDE").ds("CUO").de("COD").getContent();
			if (prvDocs.containsKey(ref)) {
				ArrayList items = (ArrayList) prvDocs.get(ref);

				// Positions 0 to 3 hold the previous item number, net weight, package count and
				// supplementary quantity. Positions 4 to 7 repeat the reference, 8 to 11 hold
				// tariff, origin and package data, 12 and 13 hold the VIP weight and SPP quantity,
				// 14 holds the declaration item, and 15 and 16 hold the values.
				Object[] wo = new Object[17];
				wo[0] = prvDoc_.ds("TAR").ds("HSC").de("ART").getContentInteger();
				wo[1] = GlobalConfigUtilities.getBigDecimal(prvDoc_.ds("VIT").ds("WGT").de("NET"), "NETMASS");
				wo[2] = prvDoc_.ds("PCK").de("NBR").getContentInteger();
				wo[3] = GlobalConfigUtilities.getBigDecimal(prvDoc_.ds("SUP").de("QTY"), "SUP");
				wo[4] = prvDoc_.ds("IDE").ds("CUO").de("COD").getContent();
				wo[5] = prvDoc_.ds("IDE").ds("REG").de("DAT").getContent();
				wo[6] = prvDoc_.ds("IDE").ds("REG").de("SER").getContent();
				wo[7] = prvDoc_.ds("IDE").ds("REG").de("NBR").getContent();
				wo[8] = prvDoc_.ds("TAR").ds("HSC").de("NB1").getContent();
				wo[9] = prvDoc_.ds("TAR").ds("HSC").de("NB2").getContent();
				wo[10] = prvDoc_.ds("GDS").ds("ORG").de("CTY").getContent();
				wo[11] = prvDoc_.ds("PCP").de("NBR").getContentInteger();
				wo[12] = GlobalConfigUtilities.getBigDecimal(prvDoc_.ds("VIP").ds("WGT").de("NET"), "NETMASS");
				wo[13] = GlobalConfigUtilities.getBigDecimal(prvDoc_.ds("SPP").de("QTY"), "SUP");
				wo[14] = prvDoc_.de("ARC").getContentInteger();
				wo[15] = prvDoc_.ds("VAL").de("CUR").getBigDecimal();
				wo[16] = prvDoc_.ds("VAL").de("PRC").getBigDecimal();
				items.add(wo);
			} else {
				ArrayList items = new ArrayList(40);
				Object[] wo = new Object[17];
				wo[0] = prvDoc_.ds("TAR").ds("HSC").de("ART").getContentInteger();
				wo[1] = GlobalConfigUtilities.getBigDecimal(prvDoc_.ds("VIT").ds("WGT").de("NET"), "NETMASS");
				wo[2] = prvDoc_.ds("PCK").de("NBR").getContentInteger();
				wo[3] = GlobalConfigUtilities.getBigDecimal(prvDoc_.ds("SUP").de("QTY"), "SUP");
				wo[4] = prvDoc_.ds("IDE").ds("CUO").de("COD").getContent();
				wo[5] = prvDoc_.ds("IDE").ds("REG").de("DAT").getContent();
				wo[6] = prvDoc_.ds("IDE").ds("REG").de("SER").getContent();
				wo[7] = prvDoc_.ds("IDE").ds("REG").de("NBR").getContent();
				wo[8] = prvDoc_.ds("TAR").ds("HSC").de("NB1").getContent();
				wo[9] = prvDoc_.ds("TAR").ds("HSC").de("NB2").getContent();
				wo[10] = prvDoc_.ds("GDS").ds("ORG").de("CTY").getContent();
				wo[11] = prvDoc_.ds("PCP").de("NBR").getContentInteger();
				// In this first-row branch, positions 12 and 13 are read with getBigDecimal
				// directly rather than through the NETMASS and SUP settings used in the branch
				// above.
				wo[12] = prvDoc_.ds("VIP").ds("WGT").de("NET").getBigDecimal();
				wo[13] = prvDoc_.ds("SPP").de("QTY").getBigDecimal();
				wo[14] = prvDoc_.de("ARC").getContentInteger();
				wo[15] = prvDoc_.ds("VAL").de("CUR").getBigDecimal();
				wo[16] = prvDoc_.ds("VAL").de("PRC").getBigDecimal();
				items.add(wo);
				prvDocs.put(ref, items);
			}
		}
		return prvDocs;		
	}
	
	
	/**
	 * Compares each declaration item with every INT row linked to it through ARC. A tariff
	 * mismatch returns false at once; other mismatches overwrite errorMsg, so only the last one
	 * found is shown, in a single dialog at the end.
	 */
	public static boolean checkItemsAndPrvDocs(KNumberedSubDataSet prvDocs, KNumberedSubDataSet sds_itm, D_asysad doc) {
		String tarConfig = GlobalConfigUtilities.getProperty(".tar.config.NP");
   	    // Length limit for the tariff suffix cut from the linked document: property "2" gives 10,
   	    // "3" gives 11, anything else gives 9.
   	    int length =("2".equals(tarConfig)?10:("3".equals(tarConfig)?11:9));  	    
		boolean ret = true;char    e_aigu = Character.toChars(233)[0];
		DataSet itm = null, prvDoc = null;
		String errorMsg = "";
		boolean spec = false;
		
		for (int i=0;i<sds_itm.countDocuments();i++) {
			itm = sds_itm.at(i+1).ds("normal");
			// RNK defaults to -1 and ARC to -2, so an item with no rank never matches a row with
			// no ARC.
			int artDec = sds_itm.at(i+1).ds("keys").de("RNK").getInt(-1);
			for (int j=0;j<prvDocs.countDocuments();j++) {
				prvDoc = prvDocs.at(j+1).ds("normal");
				int artPrcPrvDoc = prvDoc.de("ARC").getInt(-2);
				if (artDec == artPrcPrvDoc) {
					spec=false;
					String[] value;
					
					// When the HS parts differ, the difference is allowed only if LNK.PRV.DOC
					// holds three '&'-separated parts whose middle part matches the previous
					// document. That middle part is cut into six characters, two characters, then
					// the rest up to the length limit; for example, with limit 9, "12345678AB"
					// gives "123456", "78" and "A".
					if (!itm.ds("TAR").ds("HSC").de("NB1").getString("").equals(prvDoc.ds("TAR").ds("HSC").de("NB1").getString(""))
							|| !itm.ds("TAR").ds("HSC").de("NB2").getString("").equals(prvDoc.ds("TAR").ds("HSC").de("NB2").getString(""))) {
						value = itm.ds("LNK").ds("PRV").de("DOC").getString("").trim().split("&");
						if (value!=null && value.length==3){
   	    		 			String hs6_cod= value[1].trim().substring(0,6);
   	    		 			String tar_pr1= value[1].trim().substring(6,8);
   	    		 			String tar_pr2= value[1].trim().substring(8,Math.min(length,value[1].trim().length()));
   	    		 			String hsCode = hs6_cod+tar_pr1;
							if (!hsCode.equals((String)prvDoc.ds("TAR").ds("HSC").de("NB1").getString(""))
									|| !tar_pr2.equals((String)prvDoc.ds("TAR").ds("HSC").de("NB2").getString(""))) {
								errorMsg = lng("SH Code on item No.") +" "+ artDec + " " + lng("is different than the one is the previous doc. table");
								KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),errorMsg);
								
								return false;   
							}
	    		 			// spec makes the comparisons below use the third part of the link
	    		 			// instead of this item's own weight and quantity.
	    		 			spec = true;
						}
						
					}

					
					if (!itm.ds("GDS").ds("ORG").de("CTY").getString("").equals(prvDoc.ds("GDS").ds("ORG").de("CTY").getString(""))) {
						errorMsg = lng("Country of origin on item No.") +" "+ artDec + " " + lng("is different than the one is the previous doc. table");
					}
					
					if (!itm.ds("TAR").ds("HSC").de("NB5").getString("").trim().equals((String)prvDoc.ds("TAR").ds("HSC").de("NB5").getString("").trim())) {
						
						errorMsg = lng("Product specification code on item No.") +" "+ artDec + " " + lng("is different to the one in the previous doc. table");
					}

					if (itm.ds("PCK").de("NBR").getInt(0) != prvDoc.ds("PCK").de("NBR").getInt(0)) {
						errorMsg = lng("Nb. of packages on item No.") +" "+ artDec + " " + lng("is different than the one is the previous doc. table");
					}
					
					
        			// Without a code change, net weight, supplementary quantity and unit CIF value
        			// must each be within 0.5 of the previous row.
        			if (spec==false){
        		        if (Math.abs(itm.ds("VIT").ds("WGT").de("NET").getDouble(0) - prvDoc.ds("VIT").ds("WGT").de("NET").getDouble(0)) > 0.5) {
        					errorMsg = lng("Net weight on item No.") +" "+ artDec + " " + lng("is different than the one in the previous doc. table");
        				}
                		
    					DataSet unite_sup_decl = ((KNumberedSubDataSet)itm.ds("TAR").ds("SUP")).at(1).ds("normal");
    					if (unite_sup_decl.de("COD") != null && !"".equals(unite_sup_decl.de("COD").getString(""))) {
            	            DataSet unite_sup = (DataSet)prvDoc.ds("SUP");
            	            if (Math.abs((double)unite_sup.de("QTY").getDouble(0) - unite_sup_decl.de("QTY").getDouble(0)) > 0.5) {
        					errorMsg = lng("Sup. Unit on item No.") +" "+ artDec + " " + lng("is different than the one is the previous doc. table");
    						}
    					}
    					KNumberedSubDataSet sds_usp_itm = (KNumberedSubDataSet)itm.ds("TAR").ds("SUP");
    					BigDecimal uniteSup=null;
    					BigDecimal weight= GlobalConfigUtilities.getBigDecimal(itm.ds("VIT").ds("WGT").de("NET"),"NETMASS",BigDecimal.ZERO);
    					boolean unitesup=false;
    					if (sds_usp_itm.at(1).ds("normal").de("COD") != null && !sds_usp_itm.at(1).ds("normal").de("COD").getString("").equals("")) {
    						unitesup=true;uniteSup=GlobalConfigUtilities.getBigDecimal(sds_usp_itm.at(1).ds("normal").de("QTY"),"SUP",BigDecimal.ZERO);}

    					 BigDecimal valCur=GlobalConfigUtilities.getBigDecimal(itm.ds("VIT").de("CIF"),"NMU",BigDecimal.ZERO);
    					 // The unit value divides CIF by the supplementary quantity when the item
    					 // has a unit code, and by weight otherwise. A zero divisor skips the
    					 // value check.
    					 BigDecimal divisor= unitesup? uniteSup:weight;
    					 BigDecimal valCurUnit= divisor.signum()==0? null:valCur.divide(divisor,5,RoundingMode.CEILING);
        		         if (valCurUnit != null && Math.abs(valCurUnit.doubleValue() - prvDoc.ds("VAL").de("CUR").getDouble(0)) > 0.5) {
        					errorMsg = lng("CIF value on item No.") +" "+ artDec + " " + lng("is different than the one is the previous doc. table");
        				}		
    	
        			}
            		else {
            			
        				value = itm.ds("LNK").ds("PRV").de("DOC").getString("").trim().split("&");
    					if (value!=null && value.length==3){
    						String hs6_cod= value[1].trim().substring(0,6);
    						String tar_pr1= value[1].trim().substring(6,8);
    						String tar_pr2= value[1].trim().substring(8,Math.min(length,value[1].trim().length()));
    	
							boolean uom=false;
												    		
							// Asks the middle tier whether the new tariff line defines a first
							// unit of measure. A non-empty "it" in the result makes the link's
							// third part count as a supplementary quantity.
							DataSet criteria = new DataSet();
									    		
							criteria.add("HS6_COD").tryToSetContent(hs6_cod);
							criteria.add("TAR_PR1").tryToSetContent(tar_pr1);
							criteria.add("TAR_PR2").tryToSetContent(tar_pr2);
							criteria.add("S3").tryToSetContent("UOM_COD1");
							criteria.add("WDE").tryToSetContent(doc.ds("PTY").de("WDE").getContent());
											    		
							TransactionEvent te = doc.applyMiddleEvent(3876, criteria);
										    		
							if (te.getResult().de("it") != null && te.getResult().de("it").getString("").trim().length() > 0) {
								uom=true;
							}   			
							// With a unit, the third part is compared with the previous
							// supplementary quantity, and the item's own weight must still match.
							if (uom==true){ 
								BigDecimal valCur=GlobalConfigUtilities.getBigDecimal(itm.ds("VIT").de("CIF"),"NMU",BigDecimal.ZERO);
        						BigDecimal valCurUnit= valCur.divide(new BigDecimal(new Double(value[2]).doubleValue()),5,RoundingMode.CEILING);
        						if (Math.abs(valCurUnit.doubleValue() - prvDoc.ds("VAL").de("CUR").getDouble(0)) > 0.5) {
        								errorMsg = lng("CIF value on item No.") +" "+ artDec + " " + lng("is different than the one is the previous doc. table");
        						}	
        						if (Math.abs(itm.ds("VIT").ds("WGT").de("NET").getDouble(0)- prvDoc.ds("VIT").ds("WGT").de("NET").getDouble(0)) > 0.5) {
        								errorMsg = lng("Net weight on item No.") +" "+ artDec + " " + lng("is different than the one is the previous doc. table");
    							}
					    		DataSet unite_sup =	(DataSet)prvDoc.ds("SUP");
            	        		if (Math.abs(unite_sup.de("QTY").getDouble(0)-new Double(value[2]).doubleValue()) > 0.5) {
    								errorMsg = lng("Sup. Unit on item No.") +" "+ artDec +" "+"("+lng("change of SH code")+") "+lng("is different than the one is the previous doc. table");
    							}
							} 
        					else{
        							// Without a unit, the third part is taken as the weight, so it
        							// divides CIF and is compared with the previous net weight.
        							BigDecimal valCur=GlobalConfigUtilities.getBigDecimal(itm.ds("VIT").de("CIF"),"NMU",BigDecimal.ZERO);
        							BigDecimal valCurUnit= valCur.divide(new BigDecimal(new Double(value[2]).doubleValue()),5,RoundingMode.CEILING);
        							if (Math.abs(valCurUnit.doubleValue() - prvDoc.ds("VAL").de("CUR").getDouble(0)) > 0.5) {
        								errorMsg = lng("CIF value on item No.") +" "+ artDec + " " + lng("is different than the one is the previous doc. table");
        							}	
    						if (Math.abs((double)(new Double(value[2]).doubleValue())-prvDoc.ds("VIT").ds("WGT").de("NET").getDouble(0)) > 0.5) {
        								errorMsg = lng("Net weight on item No.") +" "+ artDec + " "+"("+lng("change of SH code")+")"+" "+lng("is different than the one is the previous doc. table");
    						}
							}
						}
            		}
				}
			}
		}
    	
		// Also fails when an INT row points to an item number that no declaration item carries.
		for (int i=0;i<prvDocs.countDocuments();i++) {
			prvDoc = prvDocs.at(i+1).ds("normal");
			int artPrcPrvDoc = prvDoc.de("ARC").getInt(-2);
			boolean found = false;
			for (int j=0;j<sds_itm.countDocuments();j++) {
				itm = sds_itm.at(j+1).ds("normal");
				int artDec = sds_itm.at(j+1).ds("keys").de("RNK").getInt(-1);
				if (artDec == artPrcPrvDoc) {
					found = true;
				}
			}
			if (found == false) {
				ret = false;
				errorMsg = "Un document pr"+e_aigu+"c"+e_aigu+"dent fait r"+e_aigu+"f"+e_aigu+"rence a l'article courant No" + artPrcPrvDoc + " qui n'existe plus";
				errorMsg = lng("A previous document is linked to the current item No") + " " + artPrcPrvDoc + " " + lng("which does not exist anymore");
			}
		}
		// Any recorded mismatch makes the result false, even if no early return happened.
		if (!(errorMsg.equals(""))) {
			ret = false;
		    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),errorMsg);
		}
		return ret;		
	}
	
	/**
	 * Looks up the translated text for the key in the "un.asybrk" message bundle.
	 */
	public static String lng(String property) {
    	return IntlObj.createMessage("un.asybrk", property);
    }
}
