/*
 * Adds an item to a declaration and prepares it when a kernel event carrying that declaration
 * arrives. apply fires the add-item event, updates the stored item and form totals, then runs
 * applyRule on the new item, or on a page's worth of items when three-item pages are configured.
 * applyRule copies the terms of delivery from the header. For items after the first, it also sets
 * item fields by the declaration flow and per-field configuration properties, applies the header
 * container flag and attaches verification rules. valSetWrkItm then sets which valuation lines are
 * editable and copies valid header currency codes into them. All data read and written belongs to
 * the event's declaration; the only field is the view passed on to collaborators.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.R_ExportDataMandatory;
import un.broker.asysad.R_ImportDataMandatory;
import un.broker.asysad.client.DC_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Each instance is bound to one view, while apply acts only on the declaration carried by the
 * event it receives, so one instance can serve many events.
 */
public class R_Itm_New extends Rule
{

/**
 * The view handed to DC_asysad when reference-data rules are defined, and to each verification
 * rule attached in applyRule; it is set once, by the constructor.
 */
private VD_asysad vd;

/**
 * Stores the view used for every item this rule instance prepares.
 */
public R_Itm_New (VD_asysad adVd)
{
	vd = adVd;
}

/**
 * Apply
 */
public void apply (KernelEvent e)
{
	// Events carrying any other kind of data are ignored, so nothing is fired or changed for them.
	if ( e.getData() instanceof D_asysad )
	{
		D_asysad sad = (D_asysad)e.getData();
		
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad.ds ("ITM");
		// Taken before the add-item event is fired, so it is one past the number of items present
		// beforehand: with 3 existing items the new item is number 4. Every later lookup in this
		// method goes by this number.
		int itmNbr = itm_sds.countDocuments() + 1;

		// add the new item to the document
		sad.fire(new KernelEvent(1026));
		
		// set the number of items and forms

		int oldTot = sad.ds ("PTY").ds ("NBR").de ("ITM").getInt (0);
		// Compares the item count after the event with the stored total. If they match, the stored
		// total goes up by one (stored 3, count 3 gives 4); otherwise it is replaced by the live
		// count (stored 2, count 4 gives 4).
		if ( itm_sds.countDocuments() == oldTot )
			sad.ds ("PTY").ds ("NBR").de ("ITM").setInteger (oldTot+1);
		else
			sad.ds ("PTY").ds ("NBR").de ("ITM").setInteger (itm_sds.countDocuments());

		// set the number of Forms

		int realFormTotal = calculateNbrFromTot (itmNbr);
	    
		// The form total comes from itmNbr, not from the item total just stored, so the two can
		// disagree when the else branch above ran.
		sad.ds ("PTY").ds ("FRM").de ("TOT").setInteger (realFormTotal);

		// This property is read without the declaration argument. A missing property gives false
		// because the literal is the receiver of equalsIgnoreCase, and a lower-case "y" also turns
		// page mode on.
		boolean is3ItemPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));
		
		if (is3ItemPage)
		{
			// Kept so that each pass can step forward from the first new item while itmNbr is
			// overwritten inside the loop.
			int firstItemNbr = itmNbr;
			// Runs applyRule on getNbrOfItemsInPage consecutive numbers, starting at the first new
			// item; applyRule fetches each item from ITM by that number.
			for (int idx=0; idx< DS_Itm.getNbrOfItemsInPage(); idx++)
			{
				itmNbr = firstItemNbr + idx;
				applyRule(sad, itmNbr);
				// Inside the loop only idx > 0 can fail, so the first pass never reconfigures an
				// earlier item.
				if ( idx <  DS_Itm.getNbrOfItemsInPage() && idx>0 )
                {
                      // Counts backwards from the first new item: with firstItemNbr 5 and three
                      // items per page, passes 1 and 2 target items 4 and 3. Item numbers of 1 or
                      // below fail the test below and are left alone.
                      int previousItemNbr = firstItemNbr - idx;
                      if ( previousItemNbr > 1 )
                      {
                            Rule imRule = R_ImportDataMandatory.sharedInstance();   
                            Rule exRule = R_ExportDataMandatory.sharedInstance();                     
                            // The earlier item is flagged as having its config fields checked. The
                            // property set looked up for the declaration under the "un.asybrk
                            // B_asysad" key is then applied to it with the shared import and
                            // export mandatory-data rules and a true flag. Finally its field
                            // states are refreshed.
                            DS_Itm previousItem = (DS_Itm)itm_sds.getDocument ( previousItemNbr );
                            previousItem.setAreConfigFieldsChecked(true);
                            GlobalConfigUtilities.applyConfig(
                                        GlobalConfigUtilities.getProperties(
                                               sad,
                                                     "un.asybrk B_asysad",
                                                     sad),
                                               previousItem,
                                               imRule,
                                               exRule,
                                               true         );
                          previousItem.forceFieldStateRefresh(true);
                      }
                }
			}
		}
	    else
			applyRule(sad, itmNbr);
	}
}

/**
 * Prepares one item, given by its one-based number in ITM. Item 1 gets only the reference-data
 * rules, the terms-of-delivery copy, valuation setup and the single-BOL handling. Later items also
 * get flow- and configuration-driven field states, the container-flag handling and two
 * verification rules. Each branch re-fetches the item by number rather than reusing the local
 * reference.
 */
private void applyRule(D_asysad sad, int itmNbr)
{
	KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad.ds ("ITM");
	DS_Itm item = (DS_Itm) itm_sds.getDocument (itmNbr);
	
	// Runs before any field is touched, so every field edit below happens after the item's
	// reference-data rules are in place.
	DC_asysad.define_ReferenceDataRulesItem(sad, vd, item, false);
	
		// copy the terms of delivery from the declaration
		DataSet tod = item.ds ("TPT").ds ("TOD") ;
		// Both header values are copied as raw content through tryToSetContent, not converted to
		// strings.
		tod.de ("COD").tryToSetContent (sad.ds ("TPT").ds ("TOD").de ("COD").getContent());
		tod.de ("PLC").tryToSetContent (sad.ds ("TPT").ds ("TOD").de ("PLC").getContent());

		// +++++++
		// +
		// +                let fields depend on flow
		// +	and config parameter
		// +
		if (itmNbr > 1)						// for all other items
		{
		   // Only flow codes 0 and 1 change field states here. For any other code, the container
		   // handling and verification rules further down still apply to the item.
		   int typ = sadUtil.getSADFlow(sad);
		   if (typ == 0)  // import	
		   {	
			// Import flow: the price labels are blanked, and VTM is always disabled and cleared.
			// Every other field follows one pattern: when its configuration property equals "P",
			// the field is disabled, emptied and committed with changeOriginalContent; for any
			// other value, including a missing property, it is enabled again.
			DS_Itm itm = (DS_Itm)((KNumberedSubDataSet) sad.ds("ITM")).getDocument(itmNbr);
			itm.ds("LBL").de("PRI").setString("");
			itm.ds("LBL").de("VTM").setString("");
			itm.ds("LBL").de("VMC").setString("");
			itm.ds("LBL").de("ADJ").setString("");
			// Called once on the whole LBL set after the four labels change, so the blanked labels
			// become its original content together.
			itm.ds("LBL").changeOriginalContent();

			itm.ds("TAR").de("VTM").setEnabled(false);
			itm.ds("TAR").de("VTM").setString("");
			itm.ds("TAR").de("VTM").changeOriginalContent();

			// In export CRG is always disabled, but in import this property decides.
			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.GdsOrgCrg")))	
			{
			    itm.ds("GDS").ds("ORG").de("CRG").setEnabled(false);
				itm.ds("GDS").ds("ORG").de("CRG").setString("");
				itm.ds("GDS").ds("ORG").de("CRG").changeOriginalContent();
			}				
			else itm.ds("GDS").ds("ORG").de("CRG").setEnabled(true);

			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmTxtRsv")))
			{
			   itm.ds("TXT").de("RSV").setEnabled(false);
			   itm.ds("TXT").de("RSV").setString("");
			   itm.ds("TXT").de("RSV").changeOriginalContent();
			} else itm.ds("TXT").de("RSV").setEnabled(true);



			// In this branch NAT is emptied with setString(""), while the export branch empties it
			// with tryToSetContent(null).
			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmTarPrcNat")))
			{
			   itm.ds("TAR").ds("PRC").de("NAT").setEnabled(false);
			   itm.ds("TAR").ds("PRC").de("NAT").setString("");
			   itm.ds("TAR").ds("PRC").de("NAT").changeOriginalContent();
			} else itm.ds("TAR").ds("PRC").de("NAT").setEnabled(true);
				
			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmPckTypCod")))
			{
			   itm.ds("PCK").ds("TYP").de("COD").setEnabled(false);
			   itm.ds("PCK").ds("TYP").de("COD").setString("");
			   itm.ds("PCK").ds("TYP").de("COD").changeOriginalContent();
			} else itm.ds("PCK").ds("TYP").de("COD").setEnabled(true);
				
			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmTxtFre")))
			{
			   itm.ds("TXT").de("FRE").setEnabled(false);
		 	   itm.ds("TXT").de("FRE").setString("");
			   itm.ds("TXT").de("FRE").changeOriginalContent();
			} else itm.ds("TXT").de("FRE").setEnabled(true);

			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmTarQuo")))
			{
			   itm.ds("TAR").ds("QTA").de("COD").setEnabled(false);
			   itm.ds("TAR").ds("QTA").de("COD").setString("");
			   itm.ds("TAR").ds("QTA").de("COD").changeOriginalContent();
			} else itm.ds("TAR").ds("QTA").de("COD").setEnabled(true);

			// One property governs two fields: TPT and SLN are disabled and cleared together, or
			// both re-enabled.
			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmLnkTpt")))
			{
			   itm.ds("LNK").de("TPT").setEnabled(false);
			   itm.ds("LNK").de("TPT").setString("");
			   itm.ds("LNK").de("TPT").changeOriginalContent();
			   itm.ds("LNK").de("SLN").setEnabled(false);
			   itm.ds("LNK").de("SLN").setString("");
			   itm.ds("LNK").de("SLN").changeOriginalContent();
			} else { 
				itm.ds("LNK").de("TPT").setEnabled(true);
			    itm.ds("LNK").de("SLN").setEnabled(true);
			}

			// Weight, licence amount, package count and several HS sub-code fields are emptied
			// with tryToSetContent(null) rather than with an empty string.
			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmVitWgtNet")))
			{
			   itm.ds("VIT").ds("WGT").de("NET").setEnabled(false);
			   itm.ds("VIT").ds("WGT").de("NET").tryToSetContent(null);
			   itm.ds("VIT").ds("WGT").de("NET").changeOriginalContent();
			} else itm.ds("VIT").ds("WGT").de("NET").setEnabled(true);
				
			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmGdsDsc")))
			{
               itm.ds("GDS").de("DSC").setEnabled(false);
               itm.ds("GDS").de("DSC").setString("");
               itm.ds("GDS").de("DSC").changeOriginalContent();
			} else itm.ds("GDS").de("DSC").setEnabled(true);

			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmGdsDsc3")))
			{
               itm.ds("GDS").de("DS3").setEnabled(false);
               itm.ds("GDS").de("DS3").setString("");
               itm.ds("GDS").de("DS3").changeOriginalContent();
			} else itm.ds("GDS").de("DS3").setEnabled(true);

			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmVitWgtGrs")))
			{
			   itm.ds("VIT").ds("WGT").de("GRS").setEnabled(false);
			   itm.ds("VIT").ds("WGT").de("GRS").tryToSetContent(null);
			   itm.ds("VIT").ds("WGT").de("GRS").changeOriginalContent();
			} else itm.ds("VIT").ds("WGT").de("GRS").setEnabled(true);
				
			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmTarPrf")))
			{
			   itm.ds("TAR").de("PRF").setEnabled(false);
			   itm.ds("TAR").de("PRF").setString("");
			   itm.ds("TAR").de("PRF").changeOriginalContent();
			} else itm.ds("TAR").de("PRF").setEnabled(true);

			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmLicAmtVal")))
			{
			   itm.ds("LIC").ds("AMT").de("VAL").setEnabled(false);
			   itm.ds("LIC").ds("AMT").de("VAL").tryToSetContent(null);
			   itm.ds("LIC").ds("AMT").de("VAL").changeOriginalContent();
			} else itm.ds("LIC").ds("AMT").de("VAL").setEnabled(true);

			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmLicAmtQty")))
			{
			   itm.ds("LIC").ds("AMT").de("QTY").setEnabled(false);
			   itm.ds("LIC").ds("AMT").de("QTY").tryToSetContent(null);
			   itm.ds("LIC").ds("AMT").de("QTY").changeOriginalContent();
			} else itm.ds("LIC").ds("AMT").de("QTY").setEnabled(true);

			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmLicCod")))
			{
			   itm.ds("LIC").de("COD").setEnabled(false);
			   itm.ds("LIC").de("COD").setString("");
			   itm.ds("LIC").de("COD").changeOriginalContent();
			} else itm.ds("LIC").de("COD").setEnabled(true);

			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmGdsCtnCt4")))
			{
               itm.ds("GDS").ds("CTN").de("CT4").setEnabled(false);
               itm.ds("GDS").ds("CTN").de("CT4").setString("");
               itm.ds("GDS").ds("CTN").de("CT4").changeOriginalContent();
			} else itm.ds("GDS").ds("CTN").de("CT4").setEnabled(true);
			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmGdsCtnCt3")))
			{
               itm.ds("GDS").ds("CTN").de("CT3").setEnabled(false);
               itm.ds("GDS").ds("CTN").de("CT3").setString("");
               itm.ds("GDS").ds("CTN").de("CT3").changeOriginalContent();
			} else itm.ds("GDS").ds("CTN").de("CT3").setEnabled(true);
			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmGdsCtnCt2")))
			{
               itm.ds("GDS").ds("CTN").de("CT2").setEnabled(false);
               itm.ds("GDS").ds("CTN").de("CT2").setString("");
               itm.ds("GDS").ds("CTN").de("CT2").changeOriginalContent();
			} else itm.ds("GDS").ds("CTN").de("CT2").setEnabled(true);
			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmGdsCtnCt1")))
			{
               itm.ds("GDS").ds("CTN").de("CT1").setEnabled(false);
               itm.ds("GDS").ds("CTN").de("CT1").setString("");
               itm.ds("GDS").ds("CTN").de("CT1").changeOriginalContent();
			} else itm.ds("GDS").ds("CTN").de("CT1").setEnabled(true);

         	  if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmPckNbr")))
             {
            	 itm.ds("PCK").de("NBR").setEnabled(false);
				 itm.ds("PCK").de("NBR").tryToSetContent(null);
            	 itm.ds("PCK").de("NBR").changeOriginalContent();
             }else itm.ds("PCK").de("NBR").setEnabled(true);

         	if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmTarHscNb5"))) {
                 itm.ds("TAR").ds("HSC").de("NB5").setEnabled(false);
                 itm.ds("TAR").ds("HSC").de("NB5").setString("");
                 itm.ds("TAR").ds("HSC").de("NB5").changeOriginalContent();
         	}else itm.ds("TAR").ds("HSC").de("NB5").setEnabled(true);

         	if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmTarHscNb2"))) {
         		itm.ds("TAR").ds("HSC").de("NB2").setEnabled(false);
         		itm.ds("TAR").ds("HSC").de("NB2").tryToSetContent(null);
         		itm.ds("TAR").ds("HSC").de("NB2").changeOriginalContent();
         	}else itm.ds("TAR").ds("HSC").de("NB2").setEnabled(true);
         	
         	if("P".equals(GlobalConfigUtilities.getProperty(sad,"Client.AW.ItmTarHscNb3"))) {
         		itm.ds("TAR").ds("HSC").de("NB3").setEnabled(false);
         		itm.ds("TAR").ds("HSC").de("NB3").tryToSetContent(null);
         		itm.ds("TAR").ds("HSC").de("NB3").changeOriginalContent();
         	}else itm.ds("TAR").ds("HSC").de("NB3").setEnabled(true);
         	
         	if("P".equals(GlobalConfigUtilities.getProperty(sad,"Client.AW.ItmTarHscNb4"))) {
         		itm.ds("TAR").ds("HSC").de("NB4").setEnabled(false);
         		itm.ds("TAR").ds("HSC").de("NB4").tryToSetContent(null);
         		itm.ds("TAR").ds("HSC").de("NB4").changeOriginalContent();
         	}else itm.ds("TAR").ds("HSC").de("NB4").setEnabled(true);
         	
         	 if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmPckMrkMk2"))) {
                 itm.ds("PCK").ds("MRK").de("MK2").setEnabled(false);
                 itm.ds("PCK").ds("MRK").de("MK2").setString("");
                 itm.ds("PCK").ds("MRK").de("MK2").changeOriginalContent();
         	 }else itm.ds("PCK").ds("MRK").de("MK2").setEnabled(true);
         	 
         	 if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmPckMrkMk1")))
             {
                 itm.ds("PCK").ds("MRK").de("MK1").setEnabled(false);
                 itm.ds("PCK").ds("MRK").de("MK1").setString("");
                 itm.ds("PCK").ds("MRK").de("MK1").changeOriginalContent();
             }else itm.ds("PCK").ds("MRK").de("MK1").setEnabled(true);

                // Whatever the configuration, in import ADJ and PRI are emptied, committed and
                // then disabled for every item after the first.
                itm.ds("VIT").de("ADJ").tryToSetContent(null);
               	itm.ds("VIT").de("ADJ").changeOriginalContent();
               	itm.ds("VIT").de("ADJ").setEnabled(false); 

            	  itm.ds("TAR").de("PRI").tryToSetContent(null);
            	  itm.ds("TAR").de("PRI").changeOriginalContent();
            	  itm.ds("TAR").de("PRI").setEnabled(false);
		}											
		  
		   else if (typ == 1)  // export
		   {
		   	// Export flow differs from import in a few places. The labels get localized texts
		   	// instead of being blanked, CRG is always disabled, and VTM follows its own ItmTarVmt
		   	// property instead of being forced off. The configurable fields use the same "P"
		   	// pattern.
		   	DS_Itm itm = (DS_Itm)((KNumberedSubDataSet) sad.ds("ITM")).getDocument(itmNbr);
			  // Each literal is a message key resolved through lng, so changing the text here
			  // changes the lookup key as well.
			  itm.ds("LBL").de("PRI").setString(lng("42 Item Price"));
			  itm.ds("LBL").de("VTM").setString(lng("43 V.M."));
			  itm.ds("LBL").de("VMC").setString(lng("code."));
			  itm.ds("LBL").de("ADJ").setString(lng("45 Adjustment"));
			  itm.ds("LBL").changeOriginalContent();

		   		itm.ds("GDS").ds("ORG").de("CRG").setEnabled(false);
			   if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmTxtRsv")))
			   {
			      itm.ds("TXT").de("RSV").setEnabled(false);
		    	  itm.ds("TXT").de("RSV").setString("");
			      itm.ds("TXT").de("RSV").changeOriginalContent();
			   } else itm.ds("TXT").de("RSV").setEnabled(true);

			   if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmLnkTpt")))
			   {
			      itm.ds("LNK").de("TPT").setEnabled(false);
			      itm.ds("LNK").de("TPT").setString("");
		    	  itm.ds("LNK").de("TPT").changeOriginalContent();
		    	  itm.ds("LNK").de("SLN").setEnabled(false);
			      itm.ds("LNK").de("SLN").setString("");
		    	  itm.ds("LNK").de("SLN").changeOriginalContent();
		    	  
			   } else {
			      itm.ds("LNK").de("TPT").setEnabled(true);
			      itm.ds("LNK").de("SLN").setEnabled(true);
			   }

			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmTarPrcNat")))
			{
			   itm.ds("TAR").ds("PRC").de("NAT").setEnabled(false);
			   itm.ds("TAR").ds("PRC").de("NAT").tryToSetContent(null);
			   itm.ds("TAR").ds("PRC").de("NAT").changeOriginalContent();
			} else itm.ds("TAR").ds("PRC").de("NAT").setEnabled(true);

			   
			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmPckTypCod")))
			{
			   itm.ds("PCK").ds("TYP").de("COD").setEnabled(false);
			   itm.ds("PCK").ds("TYP").de("COD").setString("");
			   itm.ds("PCK").ds("TYP").de("COD").changeOriginalContent();
			} else itm.ds("PCK").ds("TYP").de("COD").setEnabled(true);

			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmTarQuo")))
			{
			   itm.ds("TAR").ds("QTA").de("COD").setEnabled(false);
			   itm.ds("TAR").ds("QTA").de("COD").setString("");
			   itm.ds("TAR").ds("QTA").de("COD").changeOriginalContent();
			} else itm.ds("TAR").ds("QTA").de("COD").setEnabled(true);

				
			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmTxtFre")))
			{
			   itm.ds("TXT").de("FRE").setEnabled(false);
			   itm.ds("TXT").de("FRE").setString("");
			   itm.ds("TXT").de("FRE").changeOriginalContent();
			} else itm.ds("TXT").de("FRE").setEnabled(true);



			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmVitWgtNet")))
			{
			   itm.ds("VIT").ds("WGT").de("NET").setEnabled(false);
			   itm.ds("VIT").ds("WGT").de("NET").tryToSetContent(null);
			   itm.ds("VIT").ds("WGT").de("NET").changeOriginalContent();
			} else itm.ds("VIT").ds("WGT").de("NET").setEnabled(true);

			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmGdsDsc")))
			{
               itm.ds("GDS").de("DSC").setEnabled(false);
               itm.ds("GDS").de("DSC").setString("");
               itm.ds("GDS").de("DSC").changeOriginalContent();
			} else itm.ds("GDS").de("DSC").setEnabled(true);

         	if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmGdsDsc3")))
			{
               itm.ds("GDS").de("DS3").setEnabled(false);
               itm.ds("GDS").de("DS3").setString("");
               itm.ds("GDS").de("DS3").changeOriginalContent();
			} else itm.ds("GDS").de("DS3").setEnabled(true);


			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmVitWgtGrs")))
			{
			   itm.ds("VIT").ds("WGT").de("GRS").setEnabled(false);
			   itm.ds("VIT").ds("WGT").de("GRS").tryToSetContent(null);
			   itm.ds("VIT").ds("WGT").de("GRS").changeOriginalContent();
			} else itm.ds("VIT").ds("WGT").de("GRS").setEnabled(true);
				
			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmTarPrf")))
			{
			   itm.ds("TAR").de("PRF").setEnabled(false);
			   itm.ds("TAR").de("PRF").setString("");
			   itm.ds("TAR").de("PRF").changeOriginalContent();
			} else itm.ds("TAR").de("PRF").setEnabled(true);

			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmLicAmtVal")))
			{
			   itm.ds("LIC").ds("AMT").de("VAL").setEnabled(false);
			   itm.ds("LIC").ds("AMT").de("VAL").tryToSetContent(null);
			   itm.ds("LIC").ds("AMT").de("VAL").changeOriginalContent();
			} else itm.ds("LIC").ds("AMT").de("VAL").setEnabled(true);

			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmLicAmtQty")))
			{
			   itm.ds("LIC").ds("AMT").de("QTY").setEnabled(false);
			   itm.ds("LIC").ds("AMT").de("QTY").tryToSetContent(null);
			   itm.ds("LIC").ds("AMT").de("QTY").changeOriginalContent();
			} else itm.ds("LIC").ds("AMT").de("QTY").setEnabled(true);

			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmLicCod")))
			{
			   itm.ds("LIC").de("COD").setEnabled(false);
			   itm.ds("LIC").de("COD").setString("");
			   itm.ds("LIC").de("COD").changeOriginalContent();
			} else itm.ds("LIC").de("COD").setEnabled(true);

			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmGdsCtnCt4")))
			{
               itm.ds("GDS").ds("CTN").de("CT4").setEnabled(false);
               itm.ds("GDS").ds("CTN").de("CT4").setString("");
               itm.ds("GDS").ds("CTN").de("CT4").changeOriginalContent();
			} else itm.ds("GDS").ds("CTN").de("CT4").setEnabled(true);
			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmGdsCtnCt3")))
			{
               itm.ds("GDS").ds("CTN").de("CT3").setEnabled(false);
               itm.ds("GDS").ds("CTN").de("CT3").setString("");
               itm.ds("GDS").ds("CTN").de("CT3").changeOriginalContent();
			} else itm.ds("GDS").ds("CTN").de("CT3").setEnabled(true);
			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmGdsCtnCt2")))
			{
               itm.ds("GDS").ds("CTN").de("CT2").setEnabled(false);
               itm.ds("GDS").ds("CTN").de("CT2").setString("");
               itm.ds("GDS").ds("CTN").de("CT2").changeOriginalContent();
			} else itm.ds("GDS").ds("CTN").de("CT2").setEnabled(true);
			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmGdsCtnCt1")))
			{
               itm.ds("GDS").ds("CTN").de("CT1").setEnabled(false);
               itm.ds("GDS").ds("CTN").de("CT1").setString("");
               itm.ds("GDS").ds("CTN").de("CT1").changeOriginalContent();
			} else itm.ds("GDS").ds("CTN").de("CT1").setEnabled(true);

			// Only this flow has a property for VTM; import disables it unconditionally.
			if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmTarVmt")))
			{
			   itm.ds("TAR").de("VTM").setEnabled(false);
			   itm.ds("TAR").de("VTM").setString("");
			   itm.ds("TAR").de("VTM").changeOriginalContent();
			} else itm.ds("TAR").de("VTM").setEnabled(true);	
         	  if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmPckNbr")))
             {
            	 itm.ds("PCK").de("NBR").setEnabled(false);
				 itm.ds("PCK").de("NBR").tryToSetContent(null);
            	 itm.ds("PCK").de("NBR").changeOriginalContent();
             }else itm.ds("PCK").de("NBR").setEnabled(true);
         	
            	
         	if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmTarHscNb5"))) {
                 itm.ds("TAR").ds("HSC").de("NB5").setEnabled(false);
                 itm.ds("TAR").ds("HSC").de("NB5").setString("");
                 itm.ds("TAR").ds("HSC").de("NB5").changeOriginalContent();
         	}else itm.ds("TAR").ds("HSC").de("NB5").setEnabled(true);
         	
         		
         	if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmTarHscNb2"))) {
         		itm.ds("TAR").ds("HSC").de("NB2").setEnabled(false);
         		itm.ds("TAR").ds("HSC").de("NB2").tryToSetContent(null);
         		itm.ds("TAR").ds("HSC").de("NB2").changeOriginalContent();
         	}else itm.ds("TAR").ds("HSC").de("NB2").setEnabled(true);
         	
         	if("P".equals(GlobalConfigUtilities.getProperty(sad,"Client.AW.ItmTarHscNb3"))) {
         		itm.ds("TAR").ds("HSC").de("NB3").setEnabled(false);
         		itm.ds("TAR").ds("HSC").de("NB3").tryToSetContent(null);
         		itm.ds("TAR").ds("HSC").de("NB3").changeOriginalContent();
         	}else itm.ds("TAR").ds("HSC").de("NB3").setEnabled(true);
         	
         	if("P".equals(GlobalConfigUtilities.getProperty(sad,"Client.AW.ItmTarHscNb4"))) {
         		itm.ds("TAR").ds("HSC").de("NB4").setEnabled(false);
         		itm.ds("TAR").ds("HSC").de("NB4").tryToSetContent(null);
         		itm.ds("TAR").ds("HSC").de("NB4").changeOriginalContent();
         	}else itm.ds("TAR").ds("HSC").de("NB4").setEnabled(true);
         	
         	 if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmPckMrkMk2"))) {
                 itm.ds("PCK").ds("MRK").de("MK2").setEnabled(false);
                 itm.ds("PCK").ds("MRK").de("MK2").setString("");
                 itm.ds("PCK").ds("MRK").de("MK2").changeOriginalContent();
         	 }else itm.ds("PCK").ds("MRK").de("MK2").setEnabled(true);
         	 
         	 if("P".equals(GlobalConfigUtilities.getProperty(sad,".AW.ItmPckMrkMk1")))
             {
                 itm.ds("PCK").ds("MRK").de("MK1").setEnabled(false);
                 itm.ds("PCK").ds("MRK").de("MK1").setString("");
                 itm.ds("PCK").ds("MRK").de("MK1").changeOriginalContent();
             }else itm.ds("PCK").ds("MRK").de("MK1").setEnabled(true);

               	// Unlike import, ADJ is given content 1 and stays editable. PRI is disabled but
               	// keeps its existing content.
               	itm.ds("VIT").de("ADJ").tryToSetContent(1);
               	itm.ds("VIT").de("ADJ").changeOriginalContent();
               	itm.ds("VIT").de("ADJ").setEnabled(true);

            	  itm.ds("TAR").de("PRI").setEnabled(false);
            } 

       // Runs after the per-field settings, whatever the flow. When the header CTF flag reads
       // exactly "false", the whole CTN set is disabled and CT1 to CT4 are emptied and committed.
       // Any other value, including an empty one, enables the set.
       DS_Itm itm1 = (DS_Itm)((KNumberedSubDataSet) sad.ds ("ITM")).getDocument (itmNbr);
       if ("false".equals(sad.ds("TPT").de("CTF").getString("")))
       {   	
             itm1.ds("GDS").ds("CTN").setEnabled(false);
             itm1.ds("GDS").ds("CTN").de("CT1").setString("");
             itm1.ds("GDS").ds("CTN").de("CT1").changeOriginalContent();
             itm1.ds("GDS").ds("CTN").de("CT2").setString("");
             itm1.ds("GDS").ds("CTN").de("CT2").changeOriginalContent();
             itm1.ds("GDS").ds("CTN").de("CT3").setString("");
             itm1.ds("GDS").ds("CTN").de("CT3").changeOriginalContent();
             itm1.ds("GDS").ds("CTN").de("CT4").setString("");
             itm1.ds("GDS").ds("CTN").de("CT4").changeOriginalContent();
       }else itm1.ds("GDS").ds("CTN").setEnabled(true);

	// Verification rules are attached to the EXT and NAT procedure fields for DATA_VERIFY events;
	// each rule receives the declaration and the view.
	DS_Itm itemDone = (((DS_Itm)((KNumberedSubDataSet) sad.ds ("ITM")).getDocument (itmNbr)));
	itemDone.ds("TAR").ds("PRC").de("EXT").addRule (new R_ExecSuspProc(sad, vd), KernelEventConstants.DATA_VERIFY);
	itemDone.ds("TAR").ds("PRC").de("NAT").addRule (new R_NatAgreeNew (sad, vd),KernelEventConstants.DATA_VERIFY);
		}

	// Runs for every item, the first included, after the field states above. Only the transport
	// reference handling below comes later.
	valSetWrkItm( sad,itmNbr);
	
			// Active only when the global SingleBol property is "Y" and the declaration-level
			// .AW.Man property is "1". Because of the itmNbr > 1 test, item 1 is never changed
			// here.
			if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.ManStd.SingleBol")) && "1".equals(GlobalConfigUtilities.getProperty(sad,".AW.Man")))
			{
				String tpt = null;
				if ( itmNbr  > 1)
				{
					// take over the transport document reference of the first item
					tpt   = ((DS_Itm)((KNumberedSubDataSet) sad.ds ("ITM")).at (1)).ds("LNK").de("TPT").getString("").trim();
					// A blank first-item reference clears and re-enables this item's TPT field.
					// Otherwise the field is disabled, whether or not the reference is copied into
					// it.
					if ( !("".equals(tpt)))
					{
						// The reference is copied when this item already has an NB1 tariff code,
						// or when (itmNbr + 1) % 3 == 2. For example, item 4 gives 5 % 3 = 2 and
						// is copied; item 5 gives 0 and is copied only if its NB1 is filled.
						if (! ("".equals(((DS_Itm)((KNumberedSubDataSet) sad.ds ("ITM")).at (itmNbr)).ds("TAR").ds("HSC").de("NB1").getString(""))) 
							  || itmNbr + 1 == 2
							  || (itmNbr + 1) % 3 == 2     )
						{	
							((DS_Itm)((KNumberedSubDataSet) sad.ds ("ITM")).at (itmNbr)).ds("LNK").de("TPT").setString(tpt);
						}
						((DS_Itm)((KNumberedSubDataSet) sad.ds ("ITM")).at (itmNbr)).ds("LNK").de("TPT").setEnabled(false);
					} else	{
							((DS_Itm)((KNumberedSubDataSet) sad.ds ("ITM")).at (itmNbr)).ds("LNK").de("TPT").setString("");
							((DS_Itm)((KNumberedSubDataSet) sad.ds ("ITM")).at (itmNbr)).ds("LNK").de("TPT").setEnabled(true);
				    }
			    }
			}
		
   }

/**
 * Form count for itmTot items, where the first form holds one item and each further form holds
 * three: ceil((itmTot - 1) / 3) + 1. Worked values: 1 gives 1, 2 gives 2, 4 gives 2, 5 gives 3, 8
 * gives 4. An input of 0 gives ceil(-1/3), which is -0.0, so the result is 1.
 */
private int calculateNbrFromTot (

int itmTot)
{
	return	new Double ( Math.ceil(	new Double (itmTot-1).doubleValue() / 3	) ).intValue() + 1;

	
}

/**
 * Copies the currency code of each of the six header valuation lines in VGS to the matching item
 * line. Any line whose trimmed code sadUtil rejects is skipped. The lines are checked
 * independently, so one invalid code does not stop the others.
 */
private void copyCurrency(D_asysad sad, DataSet inv, DataSet efr, DataSet ifr, DataSet ins, DataSet otc, DataSet ded)
{
    DataSet vgs = sad.ds("VGS");
    
    if (sadUtil.isCurCodValid(sad, vgs.ds("INV").ds("CUR").de("COD").getString("").trim()))
		copyCurrencyLine(vgs.ds("INV"), inv);
    
    if (sadUtil.isCurCodValid(sad, vgs.ds("EFR").ds("CUR").de("COD").getString("").trim()))
		copyCurrencyLine(vgs.ds("EFR"), efr);

    if (sadUtil.isCurCodValid(sad, vgs.ds("IFR").ds("CUR").de("COD").getString("").trim()))
		copyCurrencyLine(vgs.ds("IFR"), ifr);

    if (sadUtil.isCurCodValid(sad, vgs.ds("INS").ds("CUR").de("COD").getString("").trim()))
		copyCurrencyLine(vgs.ds("INS"), ins);

    if (sadUtil.isCurCodValid(sad, vgs.ds("OTC").ds("CUR").de("COD").getString("").trim()))
		copyCurrencyLine(vgs.ds("OTC"), otc);

    if (sadUtil.isCurCodValid(sad, vgs.ds("DED").ds("CUR").de("COD").getString("").trim()))
		copyCurrencyLine(vgs.ds("DED"), ded);
}

/**
 * The caller validates the trimmed string, but this method copies the untrimmed raw content.
 */
private void copyCurrencyLine(DataSet dsFrom, DataSet dsTo)
{
    // Get VGS Line Details
    Object cod  = dsFrom.ds("CUR").de("COD").getContent();
    
    // A null source code leaves the target code untouched instead of clearing it.
    if (cod != null)
    {
	dsTo.ds("CUR").de("COD").tryToSetContent(cod);
	// The copied code becomes the target field's original content.
	dsTo.ds("CUR").de("COD").changeOriginalContent();
    }
}

/**
 * Disables the six valuation line sets as wholes; callers then re-enable only the fields a mode
 * allows.
 */
private void setDisableAllLines(DataSet inv, DataSet efr, DataSet ifr, DataSet ins, DataSet otc, DataSet ded)
{
    inv.setEnabled(false);
    efr.setEnabled(false);
    ifr.setEnabled(false);
    ins.setEnabled(false);
    otc.setEnabled(false);
    ded.setEnabled(false);
}



/**
 * Sets which valuation fields of item itmNbr are editable according to the declaration's isVal_Wrk
 * modes 0, 1 and 2, then copies header currency codes. The mode blocks run in sequence and each
 * begins by disabling all lines. When several modes hold, the last matching block decides which
 * fields stay enabled.
 */
private void valSetWrkItm( D_asysad sad,int itmNbr)	{
	

	DS_Itm itm = (DS_Itm)((KNumberedSubDataSet) sad.ds ("ITM")).getDocument (itmNbr);
    DataSet vit = itm.ds ("VIT");
    
    DataSet inv = vit.ds ("INV");
    DataSet efr = vit.ds ("EFR");
    DataSet ifr = vit.ds ("IFR");
    DataSet ins = vit.ds ("INS");
    DataSet otc = vit.ds ("OTC");
    DataSet ded = vit.ds ("DED");
    if(sad!=null){
      // Modes 0 and 1 leave only the invoice foreign amount editable and copy the header
      // currencies.
      if(sad.isVal_Wrk(0))
      {
        setDisableAllLines(inv, efr, ifr, ins, otc, ded);
        inv.ds ("AMT").de ("FCX").setEnabled(true);
        copyCurrency(sad, inv, efr, ifr, ins, otc, ded);
      }

      if(sad.isVal_Wrk(1))
      {
        setDisableAllLines(inv, efr, ifr, ins, otc, ded);
        inv.ds ("AMT").de ("FCX").setEnabled(true);
        copyCurrency(sad, inv, efr, ifr, ins, otc, ded);
      }

      // Mode 2 re-enables amount and currency code for INV, IFR and DED in every case. It does the
      // same for EFR, INS and OTC only when the operation is New or Retrieve and the flow is
      // export.
      if(sad.isVal_Wrk(2))
      {
        setDisableAllLines(inv, efr, ifr, ins, otc, ded);
		if ( (sad.getOperationClassName().equals("New") || sad.getOperationClassName().equals("Retrieve")) 
				&&	sadUtil.getSADFlow(sad) == 1 )	{
	    		efr.ds ("AMT").de ("FCX").setEnabled(true);
	    	    efr.ds ("CUR").de ("COD").setEnabled(true);	

	    		ins.ds ("AMT").de ("FCX").setEnabled(true);
	    		ins.ds ("CUR").de ("COD").setEnabled(true);	

	    		otc.ds ("AMT").de ("FCX").setEnabled(true);
	    		otc.ds ("CUR").de ("COD").setEnabled(true);
        }
        inv.ds ("AMT").de ("FCX").setEnabled(true);
        inv.ds ("CUR").de ("COD").setEnabled(true);

        ifr.ds ("AMT").de ("FCX").setEnabled(true);
        ifr.ds ("CUR").de ("COD").setEnabled(true);

        ded.ds ("AMT").de ("FCX").setEnabled(true);
        ded.ds ("CUR").de ("COD").setEnabled(true);
      }

      // Copies the header currencies whenever mode 2 is off, including when no mode is set and no
      // line was disabled.
      if(sad!=null&&(!sad.isVal_Wrk(2))) {
        DataSet vgs = sad.ds("VGS");
           if (sadUtil.isCurCodValid(sad, vgs.ds("INV").ds("CUR").de("COD").getString("").trim()))
       	      copyCurrencyLine(vgs.ds("INV"), inv);

           if (sadUtil.isCurCodValid(sad, vgs.ds("EFR").ds("CUR").de("COD").getString("").trim()))
       	      copyCurrencyLine(vgs.ds("EFR"), efr);

           if (sadUtil.isCurCodValid(sad, vgs.ds("IFR").ds("CUR").de("COD").getString("").trim()))
       	      copyCurrencyLine(vgs.ds("IFR"), ifr);

           if (sadUtil.isCurCodValid(sad, vgs.ds("INS").ds("CUR").de("COD").getString("").trim()))
       	     copyCurrencyLine(vgs.ds("INS"), ins);

           if (sadUtil.isCurCodValid(sad, vgs.ds("OTC").ds("CUR").de("COD").getString("").trim()))
       	      copyCurrencyLine(vgs.ds("OTC"), otc);

           if (sadUtil.isCurCodValid(sad, vgs.ds("DED").ds("CUR").de("COD").getString("").trim()))
       	      copyCurrencyLine(vgs.ds("DED"), ded);
      }
    }

}


/**
 * Resolves the given key in the un.asybrk message bundle through IntlObj; used for the export
 * label texts.
 */
private static String lng (String property) 	// extract the language-dependent message
{
     	return IntlObj.createMessage ("un.asybrk", property) ;
}
	
}
