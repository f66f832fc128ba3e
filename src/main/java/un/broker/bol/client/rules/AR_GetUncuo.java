/*
 * Looks up the description of the office code in a bill of lading, waiting on the document's
 * verify and close events. It sends the CUO code to the server as middle event 1124 and writes the
 * returned CNA value into the CUO description. An item of type 3 instead clears the description
 * with a warning, and a failed call puts an error on CUO.
 */
package un.broker.bol.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.bol.C_Bol;
import un.broker.bol.D_Bol;

public class AR_GetUncuo extends AsynchronousRule implements C_Bol
{
	public AR_GetUncuo(D_Bol bol)
	{
		this.bol = bol;
		supportMultiThread(true);
		addWaitEvent(bol, KernelEventConstants.DOCUMENT_VERIFY);
		addWaitEvent(bol, KernelEventConstants.DOCUMENT_CLOSED);
	}

	/**
	 * applies the AsynchronousRule
	 * 
	 * @param e  the KernelEvent which evokes the AsynchronousRule  
	 */
  protected void perform(KernelEvent e)
  {
    // ignore events from disabled fields
    DataField d = e.getDataField();
    if (!d.isEnabled())
    {
      return;
    }

    // we only interested if CUO is filled
    if (bol.de("CUO").getString("").trim().equals(""))
      return;

    DataSet source = new DataSet();
    source.add("CUO");
    // The request carries only the code, taken from the COD element of the CUO subset and stored
    // under the name CUO.
    source.de("CUO").copyFrom(bol.ds("CUO").de("COD"));
    
    System.out.println("**********************************");
    System.out.println("AR_GetUncuo (1) - Source.de(CUO): "+ source.de("CUO").getString());
    System.out.println("**********************************");

    // perform event and store the result
    TransactionEvent te = bol.applyMiddleEvent(1124, source);

    // Any of these three conditions counts as a failed call, so the cast of the content below is
    // reached only when content exists.
    if ((te.getException() != null) || (te.getResult() == null) || (te.getResult().getContent() == null))
    {
      setError(bol.de("CUO"), lng("Server exception problem"), e);
      return;
    }

    // get the result
    DataSet dest = te.getResult();
    DocumentRead_Item item = (DocumentRead_Item)dest.getContent();
    if (item.getType() == 3)
    {      
      bol.ds("CUO").de("DSC").setString("");
      setWarning(bol.de("CUO"), lng("Office code not found"), e);
    }
    else
    {
      DataSet result = item.getDataSet();

      bol.ds("CUO").de("DSC").setString(result.de("CNA").getString(""));
      
      System.out.println("*******************************");
      System.out.println("AR_GetUncuo (2) - bol.de(CNA): "+ bol.de("CNA").getString());
      System.out.println("*******************************");
    }
  }

	/**
	 * Document read and updated by perform, set once in the constructor.
	 */
	private D_Bol bol = null;

        private static String lng(String property) {
          return IntlObj.createMessage("un.asybrk", property);
        }
}
