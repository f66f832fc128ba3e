/*
 * Checks the declarant code in the DEC segment against the server and, if the declarant is
 * accepted, fills in the declarant name and locks it. apply sends DEC.COD with the current server
 * date as middle event 1033. An exception, a missing result, a missing NAM, or a false or missing
 * STA becomes an error on the code field. A blank code skips the lookup and re-enables the name
 * field so it can be typed by hand.
 */
package un.broker.serial.sto.client.rules;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.serial.sto.C_Sto;
import un.broker.serial.sto.D_Sto;
import un.broker.sharedUtils.ServerDate;

/**
 * Checks that declarant is not suspended
 * and if so disables the name field (to avoid further altering)
 *
 */
public class R_ChkDec extends Rule implements C_Sto {
    /**
     * Document whose DEC segment is read and written; transient keeps it out of Java serialization
     * of the rule.
     */
    private transient D_Sto doc;
  
  	public R_ChkDec(D_Sto doc){
    		this.doc=doc;
  	}

  	public void apply(KernelEvent e) {
      DataField d=doc.ds("DEC").de("COD");
      DataSet ds=d.getParent();
      // A null, empty or whitespace-only code raises no error and leaves the name editable.
      if (d.getContent()==null || d.getContentString().trim().equals("")){
         ds.de("NAM").setEnabled(true);
         return;
      }  	        
	    DataSet source = new DataSet();
	    source.add("COD");
	    source.de("COD").copyFrom(d);
	    source.add("DAT");
      // Formatting and reparsing with this day pattern drops the time of day, so DAT carries the
      // server date at midnight.
      DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
      ServerDate s_date;
        try {
            s_date = new ServerDate();
            s_date.initServerDate(doc, e);
            source.de("DAT").tryToSetContent(formatter.parse(formatter.format(s_date)));
        } catch (Exception e1) {   
        }
	    TransactionEvent te=doc.applyMiddleEvent(1033,source);
	    if (te.getException()!=null || te.getResult()==null){
		    setError(d,lng("System error: Server exception in rule " + getClass().getName()),e);
	        return;
	    }
	    if (te.getResult().de("NAM")==null){
	        setError(d,lng("Declarant code incorrect")); 
	        return;
	    }
        // A missing STA is treated the same as a false one, so only an explicit true passes.
        if (te.getResult().de("STA")==null || !te.getResult().de("STA").getBoolean(false)){
            setError(d,lng("Declarant is suspended")); 
            return;
        }
        DataSet result=te.getResult();
        ds.de("NAM").tryToSetContent(result.de("NAM").getString(""));
        // Disable NAM field
        ds.de("NAM").changeOriginalContent();
        ds.de("NAM").setEnabled(false);
        // Names of 35 characters or more are cut to their first 35, so a 40-character name keeps
        // characters 0 to 34; a 12-character name is stored whole.
        if(result.de("NAM").getString("").length()>= 35){
            doc.ds("DEC").de("NAM").setString(result.de("NAM").getString("").substring(0, 35));
        }else{
            doc.ds("DEC").de("NAM").setString(result.de("NAM").getString("").substring(0, result.de("NAM").getString("").length()));
        }
	}
  	
	private static String lng(String property){
	  	return IntlObj.createMessage("un.asybrk",property);
	}
}
