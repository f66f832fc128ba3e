package un.broker.inspact.client.rules;

import java.util.Date;
import java.util.Iterator;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;

/**
 * Implementation class for the rule "R_ChkKeys"
 */
public class R_ChkKeys extends Rule implements C_InspAct {

  private transient D_InspAct doc;

  /**
   * Construction pass the document
   */
  public R_ChkKeys(D_InspAct doc) {
    this.doc = doc;
  }

  /**
   * The method apply is called if the rule is trigged.
   */
  public void apply(KernelEvent e) {
    // Missing key values read as "", except the date, which stays null.
    String cuoCode      = doc.ds("IDE").ds("CUO").de("COD").getString("").trim();
    String sadRegSer    = doc.ds("SAD").ds("REG").de("SER").getString("").trim();
    String sadRegNbr    = doc.ds("SAD").ds("REG").de("NBR").getString("").trim();
    Object sadRegDate = doc.ds("SAD").ds("REG").de("DAT").getContent();
    
    // Errors are attached to all four key fields together, so a rejection marks the whole key.
    MessageDestination md = getList(new MessageDestination[]
        { doc.ds("IDE").ds("CUO").de("COD")
        , doc.ds("SAD").ds("REG").de("SER")
        , doc.ds("SAD").ds("REG").de("NBR")
        , doc.ds("SAD").ds("REG").de("DAT")
    }
    );

    // if !New do nothing
    if(!doc.getOperationClassName().equals("New"))
      return;


    // Any empty key field clears the declaration data copied by an earlier lookup. This keeps the
    // act from showing data that belongs to another key.
    if(cuoCode.equals("")) {
      resetSadData();
      return;
    }

    // Is one of the key fields invalid?
    if(sadRegSer.equals("")) {
      resetSadData();
      return;
    }

    // Is one of the key fields invalid?
    if(sadRegNbr.equals("")) {
      resetSadData();
      return;
    }

    // Is one of the key fields invalid?
    if(sadRegDate == null) {
      resetSadData();
      return;
    }

    TransactionEvent te;
    DataSet dest;

    // Build the key data set sent to the server
    DataSet source = new DataSet();
    // The request mirrors the document's IDE/CUO and SAD/REG layout but carries only the four key
    // fields.
    DataSet ide = source.seg("IDE");
    DataSet cuo = ide.seg("CUO");
    cuo.add("COD");

    DataSet sad = source.seg("SAD");
    DataSet reg = sad.seg("REG");
    reg.add("SER");
    reg.add("NBR");
    reg.add("DAT");

    source.ds("SAD").ds("REG").de("SER").tryToSetContent(doc.ds("SAD").ds("REG").de("SER").getContent());
    source.ds("SAD").ds("REG").de("NBR").tryToSetContent(doc.ds("SAD").ds("REG").de("NBR").getContent());
    source.ds("SAD").ds("REG").de("DAT").tryToSetContent(doc.ds("SAD").ds("REG").de("DAT").getContent());
    source.ds("IDE").ds("CUO").de("COD").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());

    // Check whether an inspection act exists
    te = doc.applyMiddleEvent(2574, source);
    // A missing reply or item ends the check silently and leaves all fields as they are.
    dest = (DataSet)te.getResult();
    if(dest == null) return;

    DocumentRead_Item item = (DocumentRead_Item)dest.getContent();
    if(item == null) return;
    DataSet keys = item.getDataSet();

    // if inspection document already exists reject
    if(keys!=null)
    {
      // A non-null data set means an act already exists for this key. The copied data is cleared
      // so it cannot be reused.
      setError(md, lng("Inspection act already created for this declaration"), KernelEventConstants.DATA_VERIFY);

      resetSadData(); // an error message is shown, so the data is reset
      return;
    }

    // Check whether the declaration exists
    te = doc.applyMiddleEvent(2576, source);
    // The same key set is sent again, this time to look up the declaration itself.
    dest =  (DataSet)te.getResult();
    if(dest == null) return;

    item = (DocumentRead_Item)dest.getContent();
    if(item == null)
      return;

    // declaration doesn't exist
    if(item.getDataSet() == null) {
      if(doc.getOperationClassName().equals("New")) {
        setError(md, lng("Declaration does not exist"), KernelEventConstants.DATA_VERIFY);
        resetSadData();
        return;
      }
    }
    else{
        // Declaration values come from the "normal" sub-set of the reply; the instance id comes
        // from its "keys" sub-set.
        DataSet result = item.getDataSet().ds("normal");

        // Auto Lock if this is the first time
        if(doc.ds("SAD").de("LCK").getString("").trim().equals("0")) {
            boolean lockSuccessful = true;

            if(lockSuccessful) {
                // LCK "0" marks the first successful lookup. Setting it to "1" and disabling the
                // key fields freezes the key once data is filled. R_CloseDocument sets it back to
                // "0".
                doc.ds("SAD").de("LCK").setString("1");
                // disable table fields
                doc.ds("SAD").ds("REG").de("SER").setEnabled(false);
                doc.ds("SAD").ds("REG").de("NBR").setEnabled(false);
                doc.ds("SAD").ds("REG").de("DAT").setEnabled(false);
                doc.ds("IDE").ds("CUO").de("COD").setEnabled(false);
            }
            else {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Declaration could not be locked. Inspection act will now be closed"));
            }
        }

        // fill fields
        doc.ds("SAD").ds("DEC").de("COD").tryToSetContent( result.ds("DEC").de("COD").getContent() );
        // The source field is YER and the target field is YEA.
        doc.ds("SAD").ds("DEC").ds("REF").de("YEA").tryToSetContent( result.ds("DEC").ds("REF").de("YER").getContent() );
        doc.ds("SAD").ds("DEC").ds("REF").de("NBR").tryToSetContent( result.ds("DEC").ds("REF").de("NBR").getContent() );

        doc.ds("SAD").ds("AST").de("SER").tryToSetContent( result.ds("IDE").ds("AST").de("SER").getContent() );
        doc.ds("SAD").ds("AST").de("NBR").tryToSetContent( result.ds("IDE").ds("AST").de("NBR").getContent() );
        doc.ds("SAD").ds("AST").de("DAT").tryToSetContent( result.ds("IDE").ds("AST").de("DAT").getContent() );

        // MOD joins the SAD type and the procedure code, for example "IM" and "4" give "IM4".
        // getSADFlow splits it back at the last character.
        String mod = result.ds("IDE").ds("TYP").de("SAD").getString().trim() +
                   result.ds("IDE").ds("TYP").de("PRC").getString().trim();
        doc.ds("SAD").de("MOD").tryToSetContent( mod );

        doc.ds("SAD").de("ITM").tryToSetContent( result.ds("PTY").ds("NBR").de("ITM").getContent() );

        //Initialize SAD instance ID, required by the New Inspection Operation
        doc.ds("SAD").de("SID").tryToSetContent( item.getDataSet().ds("keys").de("instanceId").getContent() );
    }

    // Set Flow only if all key fields are empty
    if (cuoCode.length() != 0 || sadRegSer.length() != 0 || sadRegNbr.length() != 0 || sadRegDate != null)
      return;
    int i = this.getSADFlow(doc);
      doc.ds("SAD").de("FLW").tryToSetContent(i);

    }

  /**
   * This clears every field copied from the declaration: text fields become "", date and number
   * fields become null. The key fields and the lock flag are not touched.
   */
  private void resetSadData() {
    doc.ds("SAD").ds("DEC").de("COD").tryToSetContent("");
    doc.ds("SAD").ds("DEC").ds("REF").de("YEA").tryToSetContent(null);
    doc.ds("SAD").ds("DEC").ds("REF").de("NBR").tryToSetContent("");

    doc.ds("SAD").ds("AST").de("SER").tryToSetContent("");
    doc.ds("SAD").ds("AST").de("NBR").tryToSetContent("");
    doc.ds("SAD").ds("AST").de("DAT").tryToSetContent(null);

    doc.ds("SAD").de("MOD").tryToSetContent("");
    doc.ds("SAD").de("ITM").tryToSetContent(null);
    doc.ds("SAD").ds("AMT").de("REV").tryToSetContent(null);
    doc.ds("SAD").ds("AMT").de("RFD").tryToSetContent(null);
  }

    /**
     * Find the flow of the SAD:
     * @param doc the inspection act document
     * Return -1 if the information is not in the table,
     *        otherwise 0 or 1
     */
  public int getSADFlow(D_InspAct doc) {
    String modTab = "UN_MOD_TAB";

    // MOD must hold at least one character, otherwise substring throws.
    String model = doc.ds("SAD").de("MOD").getString().trim();
    // The last character is the procedure code and the rest is the model code, so "IM4" gives "IM"
    // and "4".
    String fld_cod = model.substring(0, model.length()-1).trim();
    String fld_gpc = model.substring(model.length()-1).trim();

    ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
    Date now = (Date)doc.de("WDE").getContent();

    // MOD_FLW is looked up in the table valid at the document's WDE date, matching both codes.
    // Only the first row counts.
    Iterator it = verifier.find(modTab, now,
                "MOD_FLW", new String[] {"MOD_COD", "CP1_COD"}, new Object[] {fld_cod, fld_gpc});

    // The iterator is closed on every path. No row, or a value other than "0" or "1", gives -1.
    if(it.hasNext())
    {
      String typ = (String)it.next();
      if(typ.equals("0")) {
        if(it != null)
          verifier.closeIterator(it);
        return 0;
      } else if(typ.equals("1")) {
        if(it != null)
          verifier.closeIterator(it);
        return 1;
      } else {
        if(it != null)
          verifier.closeIterator(it);
        return -1;
      }// ...if(typ.equals("0"))
    } else {
        if(it != null)
          verifier.closeIterator(it);
        return -1;
      }// ...if(it.hasNext())
  }// end getSADFlow

    /**
     * Get localized string out of resource bundle.
     *
     * @param property String key in resource bundle
     *
     * @return Localized string
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
