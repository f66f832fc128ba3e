package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Checks the BL reference of the items against the manifest reference.
 */
public class R_ChkBLField extends Rule {
    private D_asysad doc;
    
    /**
     * The rule works on the declaration passed in here, not on the event source.
     */
    public R_ChkBLField(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
    	
        // The whole check runs only when Client.AW.Man is "1".
        if ("1".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.Man"))) {
        	
        	//Declaration ref entered by operator
			String manifestRef = doc.ds("IDE").de("MAN").getString("");
			//Manif ref empty ?
			boolean manRefEmpty = "".equals(manifestRef);

			
			KNumberedSubDocument itmCln = null;
			
			KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)doc.ds("ITM");
			
			/**
			 * List of preceding document codes that have detail output
			 * */
			String procPrvDocOut_ = GlobalConfigUtilities.getProperty(".asysad.ListPrvDocOut");
			String[] procPrvDocOut = null;
			// Values shorter than four characters are replaced by "xxxx". Each comma-separated
			// entry needs at least four characters, because the loops below take substring(2, 4)
			// of it.
			if (procPrvDocOut_ != null && !"".equals(procPrvDocOut_) && procPrvDocOut_.length() >=4 ) {
				procPrvDocOut = procPrvDocOut_.split(",");
			} else {
				procPrvDocOut = new String[]{"xxxx"};
			}
			
			/**
			 * List of procedures which go out with an AT (not the document, just the code)
			 * */
			String ListATTOut_2 = GlobalConfigUtilities.getProperty(".asysad.ListATTOut");
			String[] ListATTOut2 = null;
			if (ListATTOut_2 != null && !"".equals(ListATTOut_2) && ListATTOut_2.length() >=4 ) {
				ListATTOut2 = ListATTOut_2.split(",");
			} else {
				ListATTOut2 = new String[]{"xxxx"};
			}
			
			/**
			 * List of procedures that need to have the AT (document) in the Tariff
			 * In addition to the Manifest reference
			 * */
			String ListATAndManifest_ = GlobalConfigUtilities.getProperty(".asysad.ListATAndMan");
			String[] ListATAndManifest = null;
			if (ListATAndManifest_ != null && !"".equals(ListATAndManifest_) && ListATAndManifest_.length() >=4 ) {
				ListATAndManifest = ListATAndManifest_.split(",");
			} else {
				ListATAndManifest = new String[]{"xxxx"};
			}
			
			//procedure determining tracking
			boolean procOut = false;
			//AT (not document)
			boolean procATTOut2 = false;
			boolean procATAndMan = false;
			
			//Focus on the preceding documents of the clean declaration 
			KNumberedSubDataSet prvDocWO_sds = (KNumberedSubDataSet)doc.ds("INT");
			KNumberedSubDocument prvDocWO;
			int arc;
			String reference;
			for (int i=0;i<itm_sds.countDocuments();i++) {
				itmCln = itm_sds.at(i+1);
				
				
				
				//1. Do you track the predecessor
				String proc;
				//Procedure of declaration preceded by manifest
				procOut = false;
				procATTOut2 = false;
				procATAndMan = false;
				proc = itmCln.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");
				// Four-character procedure codes are compared by their last two characters with
				// the last two of each list entry, so 4071 is compared as 71.
				if (proc.length()==4) {
					//Keep the last 2 characters
					proc = proc.substring(2, 4);
				}
				
				for (int p=0;p<procPrvDocOut.length;p++) {
					if (proc.equals(procPrvDocOut[p].substring(2, 4))) {
						procOut = true;
					}
				}
				for (int p=0;p<ListATTOut2.length;p++) {
					if (proc.equals(ListATTOut2[p].substring(2, 4))) {
						procATTOut2 = true;
					}
				}
				
				String proc4;
				//Procedure between manifest and AT explicitly called in the Tariff part
				proc4 = itmCln.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");
				
				// This list is compared against the full procedure code, not just its last two
				// characters.
				for (int p=0;p<ListATAndManifest.length;p++) {
					if (proc4.equals(ListATAndManifest[p])) {
						procATAndMan = true;
					}
				}
				
				
				if (procOut || procATTOut2 || procATAndMan) {
					for (int j=0;j<prvDocWO_sds.countDocuments();j++) {
						prvDocWO = prvDocWO_sds.at(j+1);
						arc = prvDocWO.ds("normal").de("ARC").getInt(0);
						// A previous document belongs to the item whose 1-based position equals
						// its ARC; only the first such document is used.
						if (i+1 == arc) {
							// AT-and-manifest takes precedence over ListATTOut, which takes
							// precedence over ListPrvDocOut.
							if (procATAndMan) {
								// The reference is office, registration date, serial and number
								// separated by single spaces, then " art. " and the article.
								reference = prvDocWO.ds("normal").ds("IDE").ds("CUO").de("COD").getString("");
								reference = reference + " " + prvDocWO.ds("normal").ds("IDE").ds("REG").de("DAT").getString("");
								reference = reference + " " + prvDocWO.ds("normal").ds("IDE").ds("REG").de("SER").getString("");
								reference = reference + " " + prvDocWO.ds("normal").ds("IDE").ds("REG").de("NBR").getString("");
								reference = reference + " art. " + prvDocWO.ds("normal").ds("TAR").ds("HSC").de("ART").getString("");
								
								String AD = itmCln.ds("normal").ds("TAR").de("ATT").getString("");
								// The prefix is added only when ATT does not already start with
								// it, so running the rule again does not stack it.
								if (!AD.startsWith(reference + "/")) {
									itmCln.ds("normal").ds("TAR").de("ATT").tryToSetContent(reference +"/ "+AD);
								}
								break;
							} else if (procATTOut2) {
								reference = lng("Please view previous decl.");
								itmCln.ds("normal").ds("LNK").de("TPT").tryToSetContent(reference);
								break;
							} else if (procOut) {
								reference = prvDocWO.ds("normal").ds("IDE").ds("CUO").de("COD").getString("");
								reference = reference + " " + prvDocWO.ds("normal").ds("IDE").ds("REG").de("DAT").getString("");
								reference = reference + " " + prvDocWO.ds("normal").ds("IDE").ds("REG").de("SER").getString("");
								reference = reference + " " + prvDocWO.ds("normal").ds("IDE").ds("REG").de("NBR").getString("");
								reference = reference + " art. " + prvDocWO.ds("normal").ds("TAR").ds("HSC").de("ART").getString("");
								itmCln.ds("normal").ds("LNK").de("TPT").tryToSetContent(reference);
							}
							break;
						}
					}
				}
				
			}
			
			
			
			// This loop runs after the one above so that BL references written into TPT there are
			// checked too.
			for (int i=0;i<itm_sds.countDocuments();i++) {
				itmCln = itm_sds.at(i+1);
				//BL reference entered by manifest item operator
				String bolRef = itmCln.ds("normal").ds("LNK").de("TPT").getString("");
				//Empty BL ref ?
				boolean bolRefEmpty = "".equals(bolRef);
				
				
				//2. validation bolRef / Man
				MessageDestination cleanCheck = getList(new MessageDestination[] {
						itmCln.ds("normal").ds("LNK").de("TPT"),
						doc.ds("IDE").de("MAN")});
				// Empty items are not checked.
				if (!itmCln.isEmpty()) {
					//When the operator does not refer to a declaration manifest
					if (manRefEmpty) {
						
						//In this case, BL reference field empty
						if (!bolRefEmpty) {
							
							//Procedure of declaration preceded by manifest
							procOut = false;
							String proc = itmCln.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");
							if (proc.length()==4) {
								//Keep the last 2 characters
								proc = proc.substring(2, 4);
							}
							
							for (int p=0;p<procPrvDocOut.length;p++) {
								if (proc.equals(procPrvDocOut[p].substring(2, 4))) {
									procOut = true;
								}
							}
							
							// This reads the same property with the same parsing as ListATTOut2
							// above.
							String procATTOut_ = GlobalConfigUtilities.getProperty(".asysad.ListATTOut");
							String[] procATTOut = null;
							if (procATTOut_ != null && !"".equals(procATTOut_) && procATTOut_.length() >=4 ) {
								procATTOut = procATTOut_.split(",");
							} else {
								procATTOut = new String[]{"xxxx"};
							}
							
							//procedure not part of the exception list
							boolean procATT = false;
							for (int p=0;p<procATTOut.length;p++) {
								if (proc.equals(procATTOut[p].substring(2, 4))) {
									procATT = true;
								}
							}
							
							// With no manifest reference, a BL reference is allowed only for
							// procedures in ListPrvDocOut or ListATTOut.
							if (!procOut && !procATT) {
								setError(cleanCheck,
										lng("BL reference must be empty when manifest reference is empty"),
										cleanCheck,
										KernelEventConstants.DATA_CHANGED);
							}
						}
					} else {
						//In this case, let's check that the BL reference is not empty
						if (bolRefEmpty) {
							// The errors mark both the BL reference and the manifest reference.
							setError(cleanCheck,
									lng("BL reference cannot be empty"),
									cleanCheck,
									KernelEventConstants.DATA_CHANGED);
						}
					}
				}
			}
		}
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }

}
