/*
 * Checks the vehicle table of a declaration against its items and the manifest bills of lading. On
 * document verification, each vehicle row must point to an existing item and its chassis number
 * must be found on that item's bill of lading. Each item whose tariff starts with a configured
 * vehicle prefix must then have exactly as many vehicle rows as its supplementary quantity. On
 * events 12029 and 12030 the pending entry in TEM.VEH is checked instead: its item must exist and
 * carry a vehicle tariff, its chassis must be unique, there must be room for it, and it must be on
 * the bill of lading. Each failure either marks an error on the item tariff field or shows a
 * dialog, moves focus and consumes the event.
 */
package un.broker.asysad.client.rules;

import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.DS_Sup;
import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.util.AWUtil;

/**
 * Checks the vehicles entered on the declaration against its items and
 * the bills of lading of the manifest.
 **/
public class R_ChkVehicleOnSadGsg extends Rule implements C_asysad {

	/**
	 * Vehicle tariff prefixes, loaded once per rule instance; an empty set makes every tariff
	 * non-vehicle.
	 */
	private HashSet<String> tariffCodes = new HashSet<String>();

	/**
	 * Loads the vehicle tariff codes from the global configuration
	 */
	public R_ChkVehicleOnSadGsg()
	{
		// The property is a comma-separated list, and each entry is trimmed. An empty entry, as in
		// "8703,,8704", becomes "", which is a prefix of every tariff code.
		String tariffCodes = GlobalConfigUtilities.getProperty("Client.un.asybrk.asysad.vehiclePage.tariff");
		if(tariffCodes != null)
		{
		    String tariffList[] = tariffCodes.split(",");
		    for(String code : tariffList)
		    {		    		
		    		if(code != null)
		    			this.tariffCodes.add(code.trim());
		    }
		}
	}
	

	/**
   * @see so.kernel.core.Rule#apply(KernelEvent)
	 */
  protected void apply(KernelEvent e)
  {
  	// Events whose data is not a D_asysad are ignored entirely.
  	if (e.getData() instanceof D_asysad)
    {
      D_asysad doc = (D_asysad)e.getData();      

      //get vehicle and items sub datasets
      KNumberedSubDataSet sds_veh = (KNumberedSubDataSet) doc.ds("VEH");
      KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
      
      int totalVehicles = sds_veh.countDocuments();
      
      
      // The verification pass stops at the first bad vehicle row, so later rows and the item count
      // checks are not reached.
      if(e.getID() == KernelEventConstants.DOCUMENT_VERIFY.getID())
      {
      	
      	  String blReference = "";
          for (int v=1; v<=totalVehicles; v++)
          {
	                KNumberedSubDocument vehicle = sds_veh.getDocument(v);	        	
	        	// The chassis is read with a "" default and trimmed, so a blank chassis ends up in
	        	// the same warning as a missing item.
	        	String tableVin = vehicle.de("CHA").getString("").trim();
	        	int tableItm = vehicle.de("ITM").getInt(0);
	          blReference = "";
	        	if(!this.itemFound(doc, tableItm) || tableVin == null || "".equals(tableVin))
	        	{
		            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("WARNING: Item No. ("+ tableItm + ") does not exist on S.A.D."), "Warning", JOptionPane.WARNING_MESSAGE);
	        		doc.ds("TEM").ds("VEH").de("CHA").jumpHere(); 
	        		e.consume();
	                return; 
	
	        	}	        	
	        	//Get the Bill Reference to process BL no
	        	blReference = items.getDocument(tableItm).ds("LNK").de("TPT").getString("").trim();
		        // The item is located by its position for the bill of lading lookup, while
		        // itemFound matched it by its RNK key.
		        boolean isOnBL = verifyChassisOnBL(blReference, tableVin, doc);
		     	   
		        if (!isOnBL){
		           KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("ERROR:Chassis No. ("+ tableVin + ") is not found on BL("+blReference+")"), "Error", JOptionPane.ERROR_MESSAGE);
		     	   doc.ds("TEM").ds("VEH").de("CHA").jumpHere(); 
		     	   e.consume();
		     	   return;
		        }
        	
        	
        }
      }

      // The item loop serves both paths. On verification it checks counts per item. On 12029 and
      // 12030 the whole pending-entry check runs once per item, and not at all when there are no
      // items.
      int totalItems = items.countDocuments();
      for (int i=1; i<=totalItems; i++)
      {
        KNumberedSubDocument item = items.getDocument(i);              
        String tariffCode = item.ds("TAR").ds("HSC").de("NB1").getString("").trim()+
        										item.ds("TAR").ds("HSC").de("NB2").getString("").trim()+
        										item.ds("TAR").ds("HSC").de("NB3").getString("").trim();

        if(e.getID() == KernelEventConstants.DOCUMENT_VERIFY.getID())
        {
          // Vehicle items must have as many table entries as supplementary units
          if(isVehicleTariffConfig(tariffCode) && !R_ManageViewVehicleForm.isTariffException(tariffCode))
          {
            // For example, supplementary quantity 3 with two vehicle rows gives the "verify
            // number" error. No rows at all gives the "must be entered" error instead.
            int tableEntries = countItemTableEntries(doc, i);
            int suppUnit = getItemSuppValue(doc, i);

            if(!itemFoundInTable(doc, i))
              setError(item.ds("TAR").ds("HSC").de("NB1"), lng(suppUnit + " Vehicle(s) for item " + i + " must be entered in vehicle table!!"));
            else if(suppUnit != tableEntries)
              setError(item.ds("TAR").ds("HSC").de("NB1"), lng("Please verify number of vehicles entered on vehicle table for line item " + i));
          }
        }
        else if(e.getID() == 12029 || e.getID() == 12030)
        {      		
      	//Get item for which are adding vehicle
	      int vehicleRnk = doc.ds("TEM").ds("VEH").de("ITM").getInt(0);  	      

      	
      	// The item, tariff, duplicate and count checks run only when all five pending fields have
      	// content. The item and bill of lading check further down runs either way.
      	if(vehicleIsValid(doc))
      	{
	      	if(!itemFound(doc, vehicleRnk))
	      	{
	            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("WARNING: Item No. ("+ vehicleRnk + ") does not exist on S.A.D."), "Warning", JOptionPane.WARNING_MESSAGE);
	        		doc.ds("TEM").ds("VEH").de("ITM").jumpHere(); 
	        		e.consume();
	          return; 
	
	      	}
	      	
	      	if(!isVehicleItemValidVehicleTariff(doc))
	      	{
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("ERROR: Item No. ("+ vehicleRnk + ") is not valid Vehicle tariff"), "Error", JOptionPane.ERROR_MESSAGE);
        		doc.ds("TEM").ds("VEH").de("ITM").jumpHere(); 
        		e.consume();
          return; 
	      	}
	      	
	      	// Loop through the whole records to check for duplication of chassis no
	      	for (int j=1; j<=totalVehicles; j++)
	      	{
		        KNumberedSubDocument veh = sds_veh.getDocument(j);
		        String vehVIN_table = veh.ds("normal").de("CHA").getString("");
		        String vehVIN_field = doc.ds("TEM").ds("VEH").de("CHA").getString("");        
		        
		        // Rows or a pending entry with an empty chassis are skipped, so blanks never count
		        // as duplicates.
		        if("".equals(vehVIN_table) || "".equals(vehVIN_field))
		        	continue;
		        // Event 12030 skips both the duplicate check and the count limit, so the pending
		        // entry may match its own row.
		        if(vehVIN_field.equals(vehVIN_table) && e.getID() != 12030)
		        {
		            JOptionPane.showMessageDialog(DesktopMain.sharedInstance(),lng("Chassis number already exist in table"),"Chassis exists already",JOptionPane.ERROR_MESSAGE);  	
		            doc.ds("TEM").ds("VEH").de("CHA").jumpHere(); 
		            e.consume();  
		          return;                                                                                                    
		        }
		        
	        	// This count check sits inside the row loop, so it is reached only after some row
	        	// with a non-empty chassis. With quantity 2 and two rows for the item, a further
	        	// add is refused.
	        	int tableEntries = countItemTableEntries(doc,  vehicleRnk);  
	        	int suppUnit = getItemSuppValue(doc,  vehicleRnk);  
	        	
	        	if(suppUnit == tableEntries && e.getID() != 12030)
	        	{
		            JOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Cannot add any more vehicles for Item " + vehicleRnk + ".\nYou have already entered the number of supplementary units"), "Total vehicles", JOptionPane.ERROR_MESSAGE);
		            doc.ds("TEM").ds("VEH").de("CHA").jumpHere(); 
		          e.consume();
		          return;
	        	}
	        	
	      	}
      	}
      	

      	String blReference = "";
      	String vehVIN_field = doc.ds("TEM").ds("VEH").de("CHA").getString("");        
      
      	// A rank of zero or less, an unknown item or a blank chassis all give the item warning
      	// before any bill of lading lookup.
      	if(!itemFound(doc, vehicleRnk) || vehicleRnk <= 0 || vehVIN_field == null || "".equals(vehVIN_field))
      	{
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("WARNING: Item No. ("+ vehicleRnk + ") does not exist on S.A.D."), "Warning", JOptionPane.WARNING_MESSAGE);
        		doc.ds("TEM").ds("VEH").de("CHA").jumpHere(); 
        		e.consume();
          return; 

      	}

      	//Get the Bill Reference to process BL no
        blReference = items.getDocument(vehicleRnk).ds("LNK").de("TPT").getString("");
        // Unlike the verification pass, this chassis is not trimmed before the lookup.
        boolean isOnBL = verifyChassisOnBL(blReference, vehVIN_field, doc); 
	        
        if (!isOnBL){
           KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("ERROR:Chassis No. ("+ vehVIN_field + ") is not found on BL("+blReference+")"), "Error", JOptionPane.ERROR_MESSAGE);                        	      	
           doc.ds("TEM").ds("VEH").de("CHA").jumpHere(); 
           e.consume();
           return;           
        }
        	        
        }
      }
    }
  }
  
  
  /**
   * Verify the existence of Chassis no on BL
   * @param blReference
   * @param vehVIN_field
   * @param doc
   * @return
   */
  private boolean verifyChassisOnBL(String blReference, String vehVIN_field, D_asysad doc){
	  // Returns true, so no check is made, when the customs office code or the manifest reference
	  // is empty. Otherwise it asks the server for the chassis under the decoded manifest and bill
	  // of lading.
	  String officeCode="";
	  String manifestReference="";
	    
  	  //if CUO exist continuing 
	  if (doc.ds("IDE").ds("CUO").de("COD").getContent() != null && !doc.ds("IDE").ds("CUO").de("COD").getContentString().equals("")){
  		 
  		  //if Mannifest no exist, process manifest info. 
  		  if (doc.ds("IDE").de("MAN").getContent() != null && !doc.ds("IDE").de("MAN").getContentString().equals("")){			  	  
  			  
  			  // The raw office code and manifest reference are decoded below. The office code is
  			  // replaced by the decoded one when present, and the year and number default to "".
  			  officeCode = doc.ds("IDE").ds("CUO").de("COD").getString("");
  			  manifestReference = doc.ds("IDE").de("MAN").getString("");
  			  
  			  String manifestRegYear ="";
  			  String manifestRegNumber ="";
			  
  	  		  // Decode manifest reference
			  DataSet decodeManifest = AWUtil.decodeManifest(manifestReference,officeCode);
			  
			  //Reload returned office code if ok
			  if (decodeManifest.de("IDE.CUO.COD") != null) officeCode = decodeManifest.de("IDE.CUO.COD").getString("").trim();
			  
			  //Manifest registration year
			  if (decodeManifest.de("GEN.REG.YEA") != null) manifestRegYear = decodeManifest.de("GEN.REG.YEA").getString("").trim();
			  
			  //Manifest registration number
			  if (decodeManifest.de("GEN.REG.NBR") != null) manifestRegNumber = decodeManifest.de("GEN.REG.NBR").getString("").trim();
  			  
		  	  //Create new dataSet for search parameters
		  	  DataSet criteria = new DataSet();
		  	  criteria.add("CHA");
		  	  criteria.de("CHA").tryToSetContent (vehVIN_field);
				  
		  	  criteria.add("CUO");   
		  	  criteria.de("CUO").tryToSetContent (officeCode);
				  
		  	  criteria.add("YER");
		  	  criteria.de("YER").tryToSetContent (manifestRegYear);
				  
		  	  criteria.add("NBR");
		  	  criteria.de("NBR").tryToSetContent (manifestRegNumber);
				  
		  	  criteria.add("REF");
		  	  criteria.de("REF").tryToSetContent (blReference);
				  
		      // The criteria carry CHA, CUO, YER, NBR and REF as flat fields.
		      TransactionEvent vte = doc.applyMiddleEvent (101227, criteria);

		  	  // The result's RES content is cast to an object array, of which only positions 8 and
		  	  // 9 are read here.
		  	  Object[] vehInfo =  (Object[])(Object[])vte.getResult().de("RES").getContent();
		  	  
		  	  DataField df = new DataField();
		  	  df.tryToSetContent(vehInfo[9]);
		  	  R_ApplyAfterUpgrade applyAfterUpdate = new R_ApplyAfterUpgrade(df);
		  	  Boolean apply = applyAfterUpdate.isApplyControl();
	
		  	  // Position 9 is passed to R_ApplyAfterUpgrade; when it reports that controls do not
		  	  // apply, the chassis is accepted without comparison.
		  	  if(!apply)//Controls not activated, do not carry on validation
		  		  	return true;		  	  
		  	  
		  	  // Position 8 must equal the chassis exactly, with case and spacing kept.
		  	  if(vehInfo[8] != null && vehInfo[8].equals(vehVIN_field))//VIN exist
		  	  					return true;//valid
		  	  
		  	  return false;//invalid
  		  }
  		  
  		return true;
  	  }
	  
	return true;
  }
  
  
  /**
   * Check if tariff code starts with one of the configured vehicle tariff codes
   * @param tariffCode
   * @return
   */
  private boolean isVehicleTariffConfig(String tariffCode)
  {
  	// This is a prefix match: code "87032310" matches a configured "8703" but not "870".
  	Iterator<String> it = tariffCodes.iterator();
  	while(it.hasNext())
  	{
  		String tCode = it.next();
  		if(tariffCode.startsWith(tCode))
  			return true;
  	}
  	
  	return false;
  }
  
  
  private boolean itemFound(D_asysad doc, int vehRnk)
  {
    // Matches by the item's RNK key, not by its position in the list.
    KNumberedSubDataSet sds_items = (KNumberedSubDataSet) doc.ds("ITM");
    for (int j=1; j<=sds_items.countDocuments(); j++) 
    {
	    KNumberedSubDocument item = sds_items.getDocument(j);
	    int itemRnk = item.ds("keys").de("RNK").getInt();	        
	    
	    if(vehRnk == itemRnk)
	    {
	    	return true;
	    }
    }            
    
    return false;
  }  
  
  
  private boolean itemFoundInTable(D_asysad doc, int itm)
  {
    // Despite the variable name, this scans the vehicle table for any row whose ITM equals the
    // given item.
    KNumberedSubDataSet sds_items = (KNumberedSubDataSet) doc.ds("VEH");
    for (int j=1; j<=sds_items.countDocuments(); j++) 
    {
	    KNumberedSubDocument item = sds_items.getDocument(j);
	    int vehRnk = item.de("ITM").getInt();
	    
	    if(itm == vehRnk)
	    {
	    	return true;
	    }
    }            
    
    return false;
  }  
  
  
  private int countItemTableEntries(D_asysad doc, int itmNbr)
  {  	
  	// Counts the vehicle rows pointing to the item; duplicates each count once.
  	int totalItemRecords = 0;
    KNumberedSubDataSet sds_items = (KNumberedSubDataSet) doc.ds("VEH");
    for (int j=1; j<=sds_items.countDocuments(); j++) 
    {
	    KNumberedSubDocument item = sds_items.getDocument(j);
	    int itemRnk = item.de("ITM").getInt();	        
	    
	    if(itmNbr == itemRnk)
	    	totalItemRecords++;
    }            

  	return totalItemRecords;
  }
  
  
  private int getItemSuppValue(D_asysad doc, int itmNbr)
  {  	
  	int itemSuppValue = 0;
    KNumberedSubDataSet sds_items = (KNumberedSubDataSet) doc.ds("ITM");
    
    // The item is fetched by position, and only the first supplementary unit row is read; a
    // missing quantity gives 0.
    KNumberedSubDocument item = sds_items.getDocument(itmNbr);
	  KNumberedSubDataSet sup_sds = (KNumberedSubDataSet) item.ds("TAR").ds("SUP");
	  DS_Sup sup = new DS_Sup();
	  
	  sup = (DS_Sup)sup_sds.at(1);
	  itemSuppValue = sup.de("QTY").getInt(0);

  	return itemSuppValue;
  }  
  
  
  private boolean vehicleIsValid(D_asysad doc)
  {
  	// All five pending fields must have non-null content; values are not otherwise checked.
  	if(doc.ds("TEM").ds("VEH").de("CHA").getContentString() != null &&
  	   doc.ds("TEM").ds("VEH").ds("ENG").de("NBR").getContentString() != null &&
  	   doc.ds("TEM").ds("VEH").ds("ENG").de("CAP").getContentInteger() != null &&
  	   doc.ds("TEM").ds("VEH").de("LIC").getContentString() != null &&
  	   doc.ds("TEM").ds("VEH").de("ITM").getContentString() != null)
  	  return true;
  	
  	return false;
  }
  
  
  private boolean isVehicleItemValidVehicleTariff(D_asysad doc)
  {  	
    KNumberedSubDataSet sds_veh = (KNumberedSubDataSet) doc.ds("VEH");
    KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
    
    int tmpVehicleItem = doc.ds("TEM").ds("VEH").de("ITM").getInt(0);
    KNumberedSubDocument item = items.getDocument(tmpVehicleItem);
    String tariffCode = item.ds("TAR").ds("HSC").de("NB1").getString("").trim()+
													item.ds("TAR").ds("HSC").de("NB2").getString("").trim()+
													item.ds("TAR").ds("HSC").de("NB3").getString("").trim();
  	
    // Only the configured prefixes are checked here; the tariff exceptions used during
    // verification are not applied.
    if(isVehicleTariffConfig(tariffCode))
    	return true;
    
    return false;
  }

  /**
   * This method is used for the Internationalization
   */
  public static String lng(String property){
    // Messages come from the "un.asybrk" bundle.
    return IntlObj.createMessage("un.asybrk", property);
  }
}
