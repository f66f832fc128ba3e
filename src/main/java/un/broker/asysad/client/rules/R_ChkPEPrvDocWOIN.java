/*
 * Checks a retrieved declaration against the previous declaration it writes off, using that
 * declaration's remaining balances. The rule acts only while the Retrieve operation runs and
 * IDE/AST/NBR is set. At least one item's extended procedure must also start with the same two
 * characters as a configured entry, and no item may qualify for the STP bypass. The rule then
 * fetches the previous declaration by registration number, series, customs office and reference
 * year. It recomputes the remaining net weight and supplementary quantity on each item that
 * matches by position, and it refuses to remove previous items that are written off or that rank
 * before one that is. Every failure shows a dialog and consumes the event.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;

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
import un.globalConfig.util.GlobalConfigUtilities;

public class R_ChkPEPrvDocWOIN extends Rule
{
  /**
   * Document that every apply call reads and writes. The constructor sets it.
   */
  private D_asysad doc;

  public R_ChkPEPrvDocWOIN(D_asysad doc)
  {
    this.doc = doc;
  }

  /**
   * Runs the checks in order and stops at the first failure, which shows a dialog and consumes e.
   * The silent returns leave e unconsumed.
   */
  protected void apply(KernelEvent e)
  {
    // Set once any item's procedure matches the configured list. It is never reset, so one
    // matching item is enough.
    boolean inProc  = false;
    //===============================================================================
    // Controls to run only during the Retrieve operation
    //===============================================================================
    if("Retrieve".equals(doc.getStartedOperation().getName()))
    {
      //===============================================================================
      // if doc not loaded, do not apply
      //===============================================================================
      if(doc.ds("IDE").ds("AST").de("NBR").getContent() ==  null ||
    	 doc.ds("IDE").ds("AST").de("NBR").getString("").equals(""))
      {
        return;
      }

      // Current items, numbered from 1. Both at(i+1) and getDocument(i+1) below use 1-based
      // positions.
      KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)doc.ds("ITM");
      KNumberedSubDocument itm = null;

      // Each property is read as a comma-separated list of codes and split below.
      String procPrvDocIn_ = GlobalConfigUtilities.getProperty(".asysad.ListPrvDocIn");
      String procPrvDocOut_ = GlobalConfigUtilities.getProperty(".asysad.ListPrvDocOut");
      String procATTOut_ = GlobalConfigUtilities.getProperty(".asysad.ListATTOut");
      String exclDeclarants_ = GlobalConfigUtilities.getProperty(".asysad.ListDeclarantNoPrvDoc");
      String declarantsUsedSTP_ = GlobalConfigUtilities.getProperty(".asysad.ListDeclarantUsedSTP");
      
      String [] procPrvDocOut = null;
      String [] procATTOut = null;
      String [] exclDeclarants = null;
      String [] declarantsUsedSTP = null;
      String [] procPrvDocIn = null;

      // A value that is missing, empty or under four characters becomes a one-entry array holding
      // xxxx, so every loop below has an array to scan. For example, AB is replaced, while
      // 4000,4100 splits into two entries.
      if(procPrvDocOut_ == null || "".equals(procPrvDocOut_) || procPrvDocOut_.length() < 4) 
      {
    	  procPrvDocOut = new String[1];
          procPrvDocOut[0] = "xxxx";
      }
      else
      {
    	  procPrvDocOut = procPrvDocOut_.split(",");
      }

      if(procATTOut_ == null || "".equals(procATTOut_) || procATTOut_.length() < 4) 
      {
    	  procATTOut = new String[1];
          procATTOut[0] = "xxxx";
      }
      else
      {
    	  procATTOut = procATTOut_.split(",");
      }

      if(exclDeclarants_ == null || "".equals(exclDeclarants_) ||  exclDeclarants_.length() < 4) 
      {
    	  exclDeclarants = new String[1];
    	  exclDeclarants[0] = "xxxx";
      }
      else
      {
    	  exclDeclarants = exclDeclarants_.split(",");
      }
      
      if(declarantsUsedSTP_ == null || "".equals(declarantsUsedSTP_) ||  declarantsUsedSTP_.length() < 4) 
      {
    	  declarantsUsedSTP = new String[1];
    	  declarantsUsedSTP[0] = "xxxx";
      }
      else
      {
    	  declarantsUsedSTP = declarantsUsedSTP_.split(",");
      }
      
      // Entries here are compared by their first two characters only, so 4000 and 4071 both match
      // an item whose extended procedure starts with 40.
      if(procPrvDocIn_ == null || "".equals(procPrvDocIn_) || procPrvDocIn_.length() < 4) 
      {
    	  procPrvDocIn = new String[1];
          procPrvDocIn[0] = "xxxx";
      }
      else
      {
    	  procPrvDocIn = procPrvDocIn_.split(",");
      }
    
      // Becomes true when any item uses STP transport and the declarant code is in the STP list.
      // Like inProc, it is never reset.
      boolean stp = false;
      
      //===============================================================================
      // Check if the previous procedure is one of the configured ones
      // Bypassed for declarants using STP transport
      //===============================================================================
      for(int i = 0; i < itm_sds.countDocuments(); i++)
      {
    	itm = itm_sds.at(i+1);
    	
    	// Only the first two characters of TAR/PRC/EXT are kept, so the field must hold at least
    	// two characters.
    	String prev = itm.ds("TAR").ds("PRC").de("EXT").getString("").substring(0,2);
    	
    	for(int j = 0; j < procPrvDocIn.length; j++)
    	{
    	  if(prev.equals(procPrvDocIn[j].substring(0,2)))
    	  {
    	    inProc = true;
    	  }
    	}
    	
    	String tpt = itm.ds("normal").ds("LNK").de("TPT").getString("");
    	
    	for(int p = 0; p < declarantsUsedSTP.length; p++)
    	{
			// The declarant code is the same for every item and only the transport code varies, so
			// one STP item for a listed declarant bypasses the whole rule.
			if(doc.ds("DEC").de("COD").getString("").equals(declarantsUsedSTP[p]) && "STP".equals(tpt))
			{
			    stp = true;
			}
    	}
      }
      
      // No item carries a configured previous procedure, so there is nothing to check.
      if(inProc == false)
      {
    	return;
      }
      
      // The STP bypass applies even when inProc is true.
      if(stp == true)
      {
    	return;
      }
      
      char e_aigu = Character.toChars(0x00E9)[0];

      //==================================================================================
      // get previous declaration information
      //==================================================================================
      DataSet criteria = new DataSet();
      // The criteria mirror the document paths IDE/REG/NBR, IDE/REG/SER, IDE/CUO/COD and
      // DEC/REF/YER. Segments and fields are created with seg and add first so the de lookups
      // below find them.
      DataSet ide = criteria.seg("IDE");
      DataSet reg = ide.seg("REG");
      DataSet cuo = ide.seg("CUO");
     
      reg.add("NBR");
      reg.add("SER");
      cuo.add("COD");

      // Set Registration Number, Registration Serie and customs office code
      criteria.ds("IDE").ds("REG").de("NBR").tryToSetContent(doc.ds("IDE").ds("REG").de("NBR").getContent());
      criteria.ds("IDE").ds("REG").de("SER").tryToSetContent(doc.ds("IDE").ds("REG").de("SER").getContent());
      criteria.ds("IDE").ds("CUO").de("COD").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());

      //===============================================================================
      // Add the reference year
      //===============================================================================
      DataSet dec = criteria.seg("DEC");
      DataSet ref_ = dec.seg("REF");
      ref_.add("YER").tryToSetContent(doc.ds("DEC").ds("REF").de("YER").getContent());

      // Middle event 2049 looks up the previous declaration from these criteria. A null result
      // stops the post-entry with a dialog.
      TransactionEvent te = doc.applyMiddleEvent(2049, criteria);
      DataSet prvDoc_ = te.getResult();
      if(prvDoc_ == null)
      {
         KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
                                       lng("Previous document does not exist"));
         e.consume();
         return;
      }
      // The previous declaration's data is read from its normal segment. If that segment is
      // absent, the rule returns without a message and e stays unconsumed.
      DataSet prvDoc = prvDoc_.ds("normal");
      if(prvDoc == null)
      {
        return;
      }

      KNumberedSubDataSet prvDoc_itms = (KNumberedSubDataSet)prvDoc.ds("ITM");
      KNumberedSubDocument prvDoc_itm = null;

      String nb1, nb2, nb5;
      String prv_nb1, prv_nb2, prv_nb5;

	  String org, prv_org;

      for(int i = 0; i < itm_sds.countDocuments(); i++)
      {
    	itm = itm_sds.getDocument(i+1);
    	
    	//==============================================================================
    	// if items added in current doc. => Nothing to check on previous doc
    	//==============================================================================
      
    	prvDoc_itm = (prvDoc_itms.countDocuments() >= i + 1? prvDoc_itms.getDocument(i+1) : null);
    	// HS code parts NB1, NB2 and NB5 plus origin country identify an item. All four must equal
    	// those of the previous item at the same position before balances are checked.
    	nb1 = itm.ds("normal").ds("TAR").ds("HSC").de("NB1").getString("");
        nb2 = itm.ds("normal").ds("TAR").ds("HSC").de("NB2").getString("");
        nb5 = itm.ds("normal").ds("TAR").ds("HSC").de("NB5").getString("");

   	    org = itm.ds("normal").ds("GDS").ds("ORG").de("CTY").getString("");
   	    
   	    if(prvDoc_itm == null)
    	{
    	  continue;
    	}
    	prv_nb1 = prvDoc_itm.ds("normal").ds("TAR").ds("HSC").de("NB1").getString("");
        prv_nb2 = prvDoc_itm.ds("normal").ds("TAR").ds("HSC").de("NB2").getString("");
        prv_nb5 = prvDoc_itm.ds("normal").ds("TAR").ds("HSC").de("NB5").getString("");
                
        prv_org = prvDoc_itm.ds("normal").ds("GDS").ds("ORG").de("CTY").getString("");
    	
        if(!(prv_nb1.equals(nb1) && prv_nb2.equals(nb2) && prv_nb5.equals(nb5)) || !(prv_org.equals(org)))
        {
          //==================================================================================
          // Item does not exist in previous declaration
          //==================================================================================
          continue;
        }

    	// Missing amounts read as zero.
    	BigDecimal defaultValue = new BigDecimal("0");
    	BigDecimal initWeight = prvDoc_itm.ds("normal").ds("VIT").ds("WGT").de("NETI").getBigDecimal(defaultValue);
    	BigDecimal currentWeight = itm.ds("normal").ds("VIT").ds("WGT").de("NET").getBigDecimal(defaultValue);
    	// weightDiff is how far the current net weight falls below the previous initial weight
    	// NETI. REM is the previous remaining weight NET less that amount. Example: NETI 1000, NET
    	// 300 and current NET 800 give weightDiff 200 and REM 100; current NET 500 gives
    	// weightDiff 500 and REM -200, which is rejected below.
    	BigDecimal weightDiff = initWeight.subtract(currentWeight);
    	BigDecimal remWeight = prvDoc_itm.ds("normal").ds("VIT").ds("WGT").de("NET").getBigDecimal(defaultValue);
            	
    	// REM may not exist on the item yet, so it is added on first use and overwritten later. It
    	// is written before the sign check, so a negative value stays stored when the check
    	// rejects it.
    	if(itm.ds("normal").ds("VIT").ds("WGT").de("REM") == null)
    	{
          itm.ds("normal").ds("VIT").ds("WGT").add("REM").tryToSetContent(remWeight.subtract(weightDiff));
    	}
    	else
    	{
    	  itm.ds("normal").ds("VIT").ds("WGT").de("REM").tryToSetContent(remWeight.subtract(weightDiff));
    	}
            	
        // The message reports the previous remaining weight NET, not the computed REM, and names
        // the item by its position i+1.
        if(remWeight.subtract(weightDiff).doubleValue() < 0.0)
        {
          KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
          lng("Impossible to process post-entry: Only") + " " + remWeight.doubleValue() + " " + lng("kilos remaining on") + " " + lng("Item No") + (i+1) + " " + lng("of previous document")); 
          e.consume();
          return;  
        }
            	
    	// Only the first supplementary-unit entry is checked, and only when its COD is set. The
    	// first entry of the previous item supplies QTYI and QTY.
    	DataSet unite_sup = ((KNumberedSubDataSet)itm.ds("normal").ds("TAR").ds("SUP")).at(1).ds("normal");
    	if(unite_sup.de("COD") != null && !"".equals(unite_sup.de("COD").getString("")))
    	{
          DataSet unite_sup_prv = ((KNumberedSubDataSet)prvDoc_itm.ds("normal").ds("TAR").ds("SUP")).at(1).ds("normal");
    	            	
    	  BigDecimal initQty = unite_sup_prv.de("QTYI").getBigDecimal(defaultValue);
    	  BigDecimal currentQty = unite_sup.de("QTY").getBigDecimal(defaultValue);
    	  // Same arithmetic as for weight: REM = previous QTY - (QTYI - current QTY). For example,
    	  // QTYI 50, QTY 20 and current QTY 40 give REM 10.
    	  BigDecimal qtyDiff = initQty.subtract(currentQty);
    	  BigDecimal remQty = unite_sup_prv.de("QTY").getBigDecimal(defaultValue);
    	            	
    	  if(unite_sup.de("REM") == null)
    	  {
    	    unite_sup.add("REM").tryToSetContent(remQty.subtract(qtyDiff));
    	  }
    	  else
    	  {
    	    unite_sup.de("REM").tryToSetContent(remQty.subtract(qtyDiff));
    	  }
    	            	
    	  if(remQty.subtract(qtyDiff).doubleValue() < 0.0)
    	  {
    	    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
    	    lng("Impossible to process post-entry: Only") + " " + remQty.doubleValue() + " " + lng("s.u. remaining on") + lng("Item No") + (i+1) + " " + lng("of previous document"));
    	    e.consume();
    	    return;
    	  }  	
    	}
      }

      // Holds the 0-based position of the last previous item whose NETI differs from NET, meaning
      // it is at least partly written off. It stays 0 when no item is.
      int index = 0;
      //=============================================================================
      // Find the last item of the previous document that has been written-off
      //=============================================================================
      for(int i = 0; i < prvDoc_itms.countDocuments(); i++)
      {
        boolean found = false;
        prvDoc_itm = prvDoc_itms.at(i+1);
        
        BigDecimal defaultValue = new BigDecimal("0");
        BigDecimal initWeight = prvDoc_itm.ds("normal").ds("VIT").ds("WGT").de("NETI").getBigDecimal(defaultValue);
        BigDecimal remWeight = prvDoc_itm.ds("normal").ds("VIT").ds("WGT").de("NET").getBigDecimal(defaultValue);
        
        // Compared as double values, so 100 and 100.00 count as equal.
        if(!(initWeight.doubleValue() == remWeight.doubleValue()))
        {
          index = i;
        }
      }
      
      //==============================================================================
      // if any item of previous document has not been put in this one
      // then check it has not been written-off or above other items
      //==============================================================================
      for(int i = 0; i < prvDoc_itms.countDocuments(); i++)
      {
    	boolean found = false;      
		
        prvDoc_itm = prvDoc_itms.at(i+1);
        
        // Matching here uses NB1, NB2 and origin only, without NB5, and a match at any position in
        // the current document counts.
        prv_nb1 = prvDoc_itm.ds("normal").ds("TAR").ds("HSC").de("NB1").getString("");
        prv_nb2 = prvDoc_itm.ds("normal").ds("TAR").ds("HSC").de("NB2").getString("");
        
        prv_org = prvDoc_itm.ds("normal").ds("GDS").ds("ORG").de("CTY").getString("");
        
        for(int j = 0; j < itm_sds.countDocuments(); j++)
        {
          itm = itm_sds.at(j+1);
          
          nb1 = itm.ds("normal").ds("TAR").ds("HSC").de("NB1").getString("");
          nb2 = itm.ds("normal").ds("TAR").ds("HSC").de("NB2").getString("");
          
          org = itm.ds("normal").ds("GDS").ds("ORG").de("CTY").getString("");
          
          if(prv_nb1.equals(nb1) && prv_nb2.equals(nb2) && (prv_org.equals(org)))
          {
            found = true;
          }
        }
        
        // A previous item with no match has been removed from the current declaration.
        if(found == false)
        {
          BigDecimal defaultValue = new BigDecimal("0");
          BigDecimal initWeight = prvDoc_itm.ds("normal").ds("VIT").ds("WGT").de("NETI").getBigDecimal(defaultValue);
          BigDecimal remWeight = prvDoc_itm.ds("normal").ds("VIT").ds("WGT").de("NET").getBigDecimal(defaultValue);
          
          // Removing a previous item that is itself partly written off is refused.
          if(!(initWeight.doubleValue() == remWeight.doubleValue()))
          {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
            lng("Impossible to delete item") + " " + prv_nb1 + prv_nb2 + ", " + lng("item already written-off"));
            e.consume();
            return;
          }
          
          // Removing an item ranked before the last written-off one is refused. Example: with item
          // 3 written off, index is 2, so removing item 2 (i = 1) fails while removing item 4 (i =
          // 3) passes. With nothing written off, index is 0 and this never triggers.
          if(i < index)
          {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
            lng("Impossible to delete item No.") + " " + (i + 1) + ". " + lng("One item of greater rank (Itm. nb.) had already been written-off"));
            e.consume();
            return;
          }
        }
      }
    }
    return;
  }
  
  /**
   * Translates a message key through the un.asybrk resource, which every dialog text in this rule
   * goes through.
   */
  public static String lng(String property)
  {
    return IntlObj.createMessage("un.asybrk", property);
  }
}
