/*
 * Looks up a previous declaration from the reference typed into the TEM segment of a D_asysad
 * document. It then copies one of that declaration's items back into TEM, or clears TEM and shows
 * a message. apply first resets the entry fields and checks that office code, series, registration
 * number, year and item number are filled. It then sends middle event 17581 to fetch the previous
 * document's PTY colour, and middle event 2049 to fetch the item with its status and ownership
 * flags. cleanFields is the shared reset on the failure paths, and lng resolves every user
 * message.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

/**
 * Rule bound at construction to one document and holding no other state, so each apply call works
 * only from the document's current TEM contents and the server replies.
 */
public class R_GetPreviousDocumentData extends Rule {
	/**
	 * Document read and written by every step; apply and cleanFields both reach its TEM segment
	 * through it.
	 */
	D_asysad doc;
	
	public R_GetPreviousDocumentData(D_asysad doc) {
        this.doc = doc;
	}

	@Override
	public void apply(KernelEvent e) {

    // Each run starts by blanking NET, QTY, NBR, ARC and EXT and restoring the edit state: NBR,
    // NET, QTY and VLC editable and ARC locked. A rejected lookup leaves the fields in this state.
    doc.ds("TEM").de("NET").tryToSetContent(null);
    doc.ds("TEM").de("QTY").tryToSetContent(null);
    doc.ds("TEM").de("NBR").tryToSetContent(null);   
    doc.ds("TEM").de("ARC").tryToSetContent(null);
    doc.ds("TEM").de("EXT").tryToSetContent(null);
    
    doc.ds("TEM").de("NBR").setEnabled(true);
    doc.ds("TEM").de("NET").setEnabled(true);
    doc.ds("TEM").de("QTY").setEnabled(true);
    doc.ds("TEM").de("VLC").setEnabled(true);
    doc.ds("TEM").de("ARC").setEnabled(false);

    // The reference parts are read as trimmed strings with an empty default, so a null field
    // counts the same as a blank one; ART defaults to 0, which the check below treats as missing.
    String ser = doc.ds("TEM").de("SER").getString("").trim();
    String rnb = doc.ds("TEM").de("RNB").getString("").trim();
    String cod = doc.ds("TEM").de("COD").getString("").trim();
    String dat = doc.ds("TEM").de("DAT").getString("").trim();
    int art =  doc.ds("TEM").de("ART").getInt(0);
            
    
    if ((art == 0) ||
    	("".equals(ser)) ||
    	("".equals(rnb)) ||
    	("".equals(cod)) ||
    	("".equals(art)) ||
    	("".equals(dat))) {
    	cleanFields();
    	return;
    }
        
    // DAT must parse as an integer year. A non-numeric value prints the exception and leaves year
    // at 0, which clears the fields and stops, just as an entered 0 does.
    int year = 0;
    try {
    	year = Integer.parseInt(dat);
    }catch(Exception ex) {
        ex.printStackTrace();
    }

    if(year==0) {
        cleanFields();
        return;
    }

    // First query: the criteria nest IDE.CUO.COD, IDE.REG.SER, IDE.REG.NBR and AST.RYR, filled
    // from TEM's COD, SER, RNB and raw DAT content. The reply must carry a PTY segment, or the
    // previous document is reported as missing.
    DataSet criteria = new DataSet();
    DataSet ide = criteria.seg("IDE");
    DataSet cuo = ide.seg("CUO");
    cuo.add("COD");
    DataSet reg  = ide.seg("REG");
    reg.add("SER");
    reg.add("NBR");
    DataSet ast  = criteria.seg("AST");
    ast.add("RYR");

    criteria.ds("IDE").ds("REG").de("SER").tryToSetContent(doc.ds("TEM").de("SER").getContent());
    criteria.ds("IDE").ds("REG").de("NBR").tryToSetContent(doc.ds("TEM").de("RNB").getContent());
    criteria.ds("IDE").ds("CUO").de("COD").tryToSetContent(doc.ds("TEM").de("COD").getContent());
    criteria.ds("AST").de("RYR").tryToSetContent(doc.ds("TEM").de("DAT").getContent());

    TransactionEvent firstEvent = doc.applyMiddleEvent(17581, criteria);
    DataSet firstResult = firstEvent.getResult();
    if (firstResult == null || firstResult.ds("PTY") == null) {
    	KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document does not exist."));
    	cleanFields();
    	return;
    }
    DataSet pty = firstResult.ds("PTY");

    // The previous document passes only when PTY.COL.DSC, trimmed, equals the localized text for
    // Green or Blue. Any other colour clears ART and the copied item fields, reports the entry as
    // not released and consumes the event; this is the only path that consumes it.
    if(lng("Green").equals(pty.ds("COL").de("DSC").getString("").trim())||
    	lng("Blue").equals(pty.ds("COL").de("DSC").getString("").trim())){
				
    }else{
        doc.ds("TEM").de("ART").tryToSetContent(null);
        doc.ds("TEM").de("NB1").tryToSetContent(null);
    	doc.ds("TEM").de("NB2").tryToSetContent(null);
    	doc.ds("TEM").de("CTY").tryToSetContent(null);
    	doc.ds("TEM").de("NBRR").tryToSetContent(null);    
    	doc.ds("TEM").de("NBRI").tryToSetContent(null);
    	doc.ds("TEM").de("NETR").tryToSetContent(null);
    	doc.ds("TEM").de("NETI").tryToSetContent(null);
    	doc.ds("TEM").de("QTYI").tryToSetContent(null);
    	doc.ds("TEM").de("QTYR").tryToSetContent(null);
    	doc.ds("TEM").de("VLU").tryToSetContent(null);
        doc.ds("TEM").de("VLC").tryToSetContent(null);
        doc.ds("TEM").de("NB5").tryToSetContent(null);
    	KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                lng("Customs have not released entry: " + cod + " "+ ser +" "+ rnb + " "+ dat));
            
    	e.consume(); 
    	return;
    }//end if color !
      
    // Second query: the same reference, but with RYR as the parsed int year, plus the company code
    // and ART as ITM. The company code comes from CMP.EXP.COD for export documents and from
    // CMP.CON.COD otherwise.
    criteria = new DataSet();
    criteria.seg("IDE").seg("CUO").add("COD").tryToSetContent(doc.ds("TEM").de("COD").getContent());
    criteria.ds("IDE").seg("REG").add("SER").tryToSetContent(doc.ds("TEM").de("SER").getContent());      	
    criteria.ds("IDE").ds("REG").add("NBR").tryToSetContent(doc.ds("TEM").de("RNB").getContent());            	
    criteria.seg("AST").add("RYR").tryToSetContent(year);
    String companyCode = (doc.isExport())
        ? doc.ds("CMP").ds("EXP").de("COD").getString("").trim() 
        : doc.ds("CMP").ds("CON").de("COD").getString("").trim();
    
    criteria.seg("CMP").add("COD").tryToSetContent(companyCode);
    criteria.add("ITM").tryToSetContent(art);
    TransactionEvent te = doc.applyMiddleEvent(2049,criteria);
    DataSet dest = te.getResult();
 
    // The reply's SAD value picks the outcome: 1 means the previous document exists and the item
    // is checked further, and 2 means it is cancelled. A null reply, a missing SAD or any other
    // value is reported as no previous document.
    if((dest !=null) && (dest.de("SAD") != null) && (dest.de("SAD").getInt(0) == 1)){
    	    DataSet item= dest.ds("ITM");
            // The item must be present and not have FALSE content, and its CMP flag must be true;
            // a false or missing CMP means the goods belong to another company.
            if((item !=null)&&!Boolean.FALSE.equals(item.getContent())){
        		if ((item.de("CMP")!= null)&&item.de("CMP").getBoolean(false)){
                		
            		KNumberedSubDataSet items= (KNumberedSubDataSet)doc.ds("ITM") ;
                        KNumberedSubDataSet inter_items= (KNumberedSubDataSet)doc.ds("INT") ;
                        int tot_int_sds= inter_items.countDocuments();
                        DataSet FirstItem = items.at(1);
    	    	    	// Before anything is copied, item 1 of this document must have both
    	    	    	// TAR.PRC.EXT and TAR.PRC.NAT filled; otherwise the user is asked to
    	    	    	// complete it and apply returns without calling cleanFields.
    	    	    	if (!FirstItem.ds("TAR").ds("PRC").de("EXT").getString("").equals("")
    	    			&& 
    	    			!FirstItem.ds("TAR").ds("PRC").de("NAT").getString("").equals(""))   {

    	    	    		//Setting  ARC     
    	    	    		int tot_item= items.countDocuments();

    	    	    		// With more than one ITM entry and at least one INT entry, the INT
    	    	    		// count replaces the item count. Example: 3 items and 2 INT entries
    	    	    		// give tot_item 2.
    	    	    		if ((tot_item>1) && (tot_int_sds>=1)){
    	    	    			tot_item = tot_int_sds ;
    	    	    		}
    	    	    		
    	    	    		// With no ITM entries nothing is copied and apply returns with TEM as
    	    	    		// reset at the start. A single item gives Art_current 1, otherwise the
    	    	    		// count itself is used.
    	    	    		if (tot_item>0){
    	    	    			int Art_current = 1;
    	    	    			if (tot_item!= 1){
    	    	    				Art_current = tot_item;
    	    	    			}
    	    	    			String COMP_NB1  = items.at(Art_current).ds("normal").ds("TAR").ds("HSC").de("NB1").getString("");
    	    	    			String COMP_NB2  = items.at(Art_current).ds("normal").ds("TAR").ds("HSC").de("NB2").getString("");
    	    	    			String COMP_CTY = items.at(Art_current).ds("normal").ds("GDS").ds("ORG").de("CTY").getString("");
                                System.out.println("tot_int_sds: " + tot_int_sds + " totItem:" + tot_item);
     	    	    			// Art_current is raised by one when that item already has NB1, NB2
     	    	    			// and CTY filled and the INT count equals tot_item. Example: 3
     	    	    			// items, 3 INT entries and item 3 complete give ARC 4; a single
     	    	    			// item with no INT entry stays at 1, since 0 differs from 1.
     	    	    			if (!"".equals(COMP_NB1) && !"".equals(COMP_NB2) && !"".equals(COMP_CTY)
        	    				&& tot_int_sds == tot_item){
    	    	    				Art_current =Art_current+1;
    	    	    			} 
    	    	    			
    	    	    			doc.ds("TEM").de("ARC").tryToSetContent(Art_current);
    	    	    			
    	    	    			// Once ARC is set, NBR is locked while NET, QTY and VLC stay
    	    	    			// editable.
    	    	    			doc.ds("TEM").de("NBR").setEnabled(false);
    	    	    			doc.ds("TEM").de("NBR").setEnabled(false); 
    	    	    			doc.ds("TEM").de("NET").setEnabled(true);
    	    	    			doc.ds("TEM").de("QTY").setEnabled(true);
    	    	    			doc.ds("TEM").de("VLC").setEnabled(true);
    	    	    		
    	    	    		// Copies the previous item's tariff codes, origin, remaining (REM) and
    	    	    		// declared (QTY) packages, weight, supplementary quantity and value
    	    	    		// into TEM. PRV and HSC both receive NB1 and NB2 joined by one space;
    	    	    		// for example, NB1 8703 and NB2 23 give "8703 23".
    	    	    		doc.ds("TEM").de("NB1").tryToSetContent(item.ds("TAR").ds("HSC").de("NB1").getContent());
    	    		    	doc.ds("TEM").de("NB2").tryToSetContent(item.ds("TAR").ds("HSC").de("NB2").getContent());
    	    		    	doc.ds("TEM").de("NB5").tryToSetContent(item.ds("TAR").ds("HSC").de("NB5").getContent());
    	    		    	
    	    		    	String itemTariff = item.ds("TAR").ds("HSC").de("NB1").getString("").trim()+ " " +item.ds("TAR").ds("HSC").de("NB2").getString("").trim();

    	    		    	doc.ds("TEM").de("PRV").tryToSetContent(itemTariff);
    	    		    	doc.ds("TEM").de("CTY").tryToSetContent(item.ds("GDS").ds("ORG").de("CTY").getContent());
    	    		    	doc.ds("TEM").de("NBRR").tryToSetContent(item.ds("REM").de("PCK").getContent());
    	    		    	doc.ds("TEM").de("NBRI").tryToSetContent(item.ds("QTY").de("PCK").getContent());
    	    		    	doc.ds("TEM").de("NETR").tryToSetContent(item.ds("REM").de("WGT").getContent());
    	    		    	doc.ds("TEM").de("NETI").tryToSetContent(item.ds("QTY").de("WGT").getContent());
    	    		    	doc.ds("TEM").de("QTYI").tryToSetContent(item.ds("QTY").de("SUP").getContent());
    	    		    	doc.ds("TEM").de("QTYR").tryToSetContent(item.ds("REM").de("SUP").getContent());
    	    		    	doc.ds("TEM").de("VLU").tryToSetContent(item.ds("QTY").de("VAL").getContent());
    	    	    		doc.ds("TEM").de("EXT").tryToSetContent(item.ds("TAR").ds("PRC").de("EXT").getContent());
    	    		    	//Preview Information
    	    		    	doc.ds("TEM").de("HSC").tryToSetContent(itemTariff);

    	    		    	doc.ds("TEM").de("CTC").tryToSetContent(item.ds("GDS").ds("ORG").de("CTY").getContent());

    	    		    	doc.ds("TEM").de("VLC").tryToSetContent(item.ds("QTY").de("VLC").getContent());
    	    		    	//End Preview Information

                doc.ds("TEM").de("DS3").tryToSetContent(item.ds("GDS").ds("PRV").ds("ITM").de("DS3").getContent()!=null?item.ds("GDS").ds("PRV").ds("ITM").de("DS3").getContent():null);
                // TYP and MK1, like DS3 just above, are copied from the item's GDS.PRV.ITM
                // segment.
                doc.ds("TEM").de("TYP").tryToSetContent(item.ds("GDS").ds("PRV").ds("ITM").de("TYP").getContent()!=null?item.ds("GDS").ds("PRV").ds("ITM").de("TYP").getContent():null);
                doc.ds("TEM").de("MK1").tryToSetContent(item.ds("GDS").ds("PRV").ds("ITM").de("MK1").getContent()!=null?item.ds("GDS").ds("PRV").ds("ITM").de("MK1").getContent():null);
    	    	    		}// eof tot_item
    	    	    		// The success path and the zero-item path both return here without
    	    	    		// cleanFields, keeping whatever was written.
    	    	    		return;

            		}else{
    	    			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
    	    					lng("Please complete the customs procedure code on item # 1"));
    	    			return;
    	    	    }//End if complete t data
            	}else{
            		String message = lng("Goods on previous document belongs to other company.");
    	    		// A non-blank WHS.COD appends the advice to contact the helpdesk about a
    	    		// change of ownership.
    	    		if (!"".equals(doc.ds("WHS").de("COD").getString("").trim())){
						message += " "+ lng("Contact helpdesk to request a change of ownership");
    	    		}
    	    			
    	    		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
    	    	    cleanFields();
    	    	    return;
            	}//end If Company.
    
        	}else{
    	    	    		
    	    	 KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                     lng("Item number does not exist"));
    				cleanFields();
    				return ;
            }
        	
        }else if((dest !=null) && (dest.de("SAD") != null) && (dest.de("SAD").getInt(0) == 2)){
    		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
    				lng("Previous document has been cancelled. Use a different previous reference or cancel the declaration"));
    	}else{//Previous Document does not Exist
    		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document does not exist."));
    	}
        // Reached only after the cancelled and not-existing messages, since every other branch
        // returns earlier.
        cleanFields();

    }//fin METODO
    
    /**
     * Blanks the copied item fields and the preview fields in TEM. It leaves the reference fields
     * SER, RNB, COD, DAT and ART, and also ARC, untouched, so the user can correct the entry.
     */
    private void cleanFields() {
 
        doc.ds("TEM").de("NB1").tryToSetContent(null);
    	doc.ds("TEM").de("NB2").tryToSetContent(null);
        doc.ds("TEM").de("NB5").tryToSetContent(null);

    	doc.ds("TEM").de("PRV").tryToSetContent(null);
    	
    	doc.ds("TEM").de("CTY").tryToSetContent(null);
    	doc.ds("TEM").de("NBRR").tryToSetContent(null);    
    	doc.ds("TEM").de("NBRI").tryToSetContent(null);
    	doc.ds("TEM").de("NETR").tryToSetContent(null);
    	doc.ds("TEM").de("NETI").tryToSetContent(null);
    	doc.ds("TEM").de("QTYI").tryToSetContent(null);
    	doc.ds("TEM").de("QTYR").tryToSetContent(null);
    	doc.ds("TEM").de("VLU").tryToSetContent(null);
    	doc.ds("TEM").de("EXT").tryToSetContent(null);
       
        //Cleaning aditional Information 
        doc.ds("TEM").de("DS3").tryToSetContent(null);
        doc.ds("TEM").de("SP1").tryToSetContent(null);
        doc.ds("TEM").de("SP2").tryToSetContent(null);
        
        doc.ds("TEM").de("HSC").tryToSetContent(null);
    	doc.ds("TEM").de("CTC").tryToSetContent(null);
    	doc.ds("TEM").de("VLC").tryToSetContent(null);
        //FIn Cleaning aditional Information  
    	
    }
    
    /**
     * Resolves a message key through IntlObj in the un.asybrk group; it is static, so it needs no
     * rule instance.
     */
    public static String lng(String property) {
    	return IntlObj.createMessage("un.asybrk", property);
    }
    
	
}
