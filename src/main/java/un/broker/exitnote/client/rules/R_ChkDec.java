/*
 * For a New document, validates the declarant code in the edited field. It fills the NAM element
 * of the same parent data set with the name the server returns for middle event 2027.
 */
package un.broker.exitnote.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.exitnote.C_ExitNote;
import un.broker.exitnote.D_ExitNote;

public class R_ChkDec
  extends Rule
  implements C_ExitNote
{
  private D_ExitNote doc;
  
  public R_ChkDec(D_ExitNote doc)
  {
    this.doc = doc;
  }
  
  protected void apply(KernelEvent e)
  {
    DataField d = e.getDataField();
    
    DataSet ds = d.getParent();
    
    D_ExitNote doc = (D_ExitNote)d.getDocument();
    if (doc == null) {
      return;
    }
    if (!doc.getOperationClassName().equals("New")) {
      return;
    }
    // A missing or blank code clears NAM without asking the server, so no stale name stays beside
    // an empty code.
    if ((d.getContent() == null) || (d.getContentString().trim().equals("")))
    {
      ds.de("NAM").tryToSetContent("");
      return;
    }
    // The request set holds one COD element copied from the edited field, and the result's content
    // is read as a DocumentRead_Item.
    DataSet source = new DataSet();
    source.add("COD");
    source.de("COD").copyFrom(d);
    TransactionEvent te = doc.applyMiddleEvent(2027, source);
    if ((te.getException() == null) && (te.getResult() != null) && (te.getResult().getContent() != null))
    {
      DataSet dest = te.getResult();
      
      DocumentRead_Item item = (DocumentRead_Item)dest.getContent();
      // An item of type 3 is treated as a wrong code, which sets the error and clears NAM; any
      // other type copies NAM from the item's data set.
      if (item.getType() != 3)
      {
        DataSet res = item.getDataSet();
        ds.de("NAM").tryToSetContent(res.de("NAM").getString(""));
      }
      else
      {
        setError(d, lng("Declarant code incorrect"));
        ds.de("NAM").tryToSetContent("");
      }
    }
    else
    {
      setError(d, lng("System error: Server exception in rule un.broker.exitnote.client.rules.R_ChkDec"), e);
    }
  }
  
  private static String lng(String property)
  {
    return IntlObj.createMessage("un.asybrk", property);
  }
}
