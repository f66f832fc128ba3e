/*
 * Validates the payment account in FIN/ACC, either when that field fires or at document level,
 * including document initialization when no field comes with the event. It asks middle event 2028
 * whether the code is valid and records the returned account type in IDE/PST/TMP. It then reads
 * the account with event 2029 or 2030 to reject suspended accounts and, for type C, to take the
 * overdraft limit. Event 2031 supplies a balance that the declared duty is checked against.
 * Finally, the account's owning company and declarant must agree with the declaration's consignee
 * or exporter and its declarant. Each failure sets an error on FIN/ACC and stops.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;

public class R_ChkPaymentAcc extends Rule {

	//===============================================================================
	// R_ChkPaymentAcc.java
	//===============================================================================
	// The purpose of this rule to check the payment accounts both deferred payment
	// account and central bank of accountancy
	//-------------------------------------------------------------------------------

	public void apply(KernelEvent e) {
    
		// The field is null when the rule fires at document level. The branches below then take
		// the document from the event source.
		DataField d = e.getDataField();
		D_asysad doc;
		boolean init = false;
		double maxOvd = 0.0;
    
		// ######################################################
		// VERY COMPLICATED PART FOR DEALING WITH ACCOUNT CODE
		// ######################################################
		// payment accounts are olso checked at document level
		// but not if the doc is opening...
		if (d == null) {
      
			doc = (D_asysad)e.getSource();
      
			// At initialization d stays null, which is why the enabled check below is skipped when
			// init is true. Any other document-level event checks FIN/ACC itself.
			if (e.getID() == KernelEventConstants.GUI_DOCUMENT_INIT.getID()) {
				// if the doc is loading, we get null
				// just checking if it is smthing else.......
				init = true;
			}
			else {
				d = doc.ds("FIN").de("ACC");
			}
		}
		else {
			doc = (D_asysad)d.getDocument();
		}
		// if we are opening not valid document - e.g. return obcject
		if (doc == null)
			return;

		// Only these three operation classes are checked; other operations return at once.
		if ( ! ("Retrieve".equals(doc.getOperationClassName()) || "New".equals(doc.getOperationClassName())
				|| "Design".equals(doc.getOperationClassName()) ) )
			return;
    
		// do nothing if field not enabled  (not at doc init)
		if (!init) {
			if (!d.isEnabled()) {
				// Clears the account type stored by an earlier check of this field.
				doc.ds("IDE").ds("PST").ds("TMP").de("TY2").tryToSetContent(null);
				return;
			}
		}

		// if no acc set... seting the TMP ACC TYP
		if(doc.ds("FIN").de("ACC").getString("").trim().equals("")) {
			// At init TY1 is cleared through tryToSetOriginalContent, and on later checks TY2 is
			// cleared through tryToSetContent. The same split is used when the type is stored
			// below.
			if (init)
				doc.ds("IDE").ds("PST").ds("TMP").de("TY1").tryToSetOriginalContent(null);
			else
				doc.ds("IDE").ds("PST").ds("TMP").de("TY2").tryToSetContent(null);
			return;
		}
    
		DataSet source = new DataSet();
		DataSet acc = source.seg("ACC");
		TransactionEvent te;

		acc.add("COD");
		source.ds("ACC").de("COD").tryToSetContent(doc.ds("FIN").de("ACC").getContent());

		// Event 2028 validates the code. A null result ends the check without an error, and VLD of
		// 0 marks the code invalid.
		te = doc.applyMiddleEvent(2028, source);
		DataSet result = te.getResult();
		if (result == null) return;

		if (result.de("VLD").getString("").trim().equals("0")) {
			setError(doc.ds("FIN").de("ACC"), lng("Invalid deferred payment reference"), KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
			return;
		}
    
		DataField begDate = result.ds("normal").ds("ACC").ds("DAT").de("BEG");
		DataField endDate = result.ds("normal").ds("ACC").ds("DAT").de("END");
    
		String accCmpCod = result.ds("normal").ds("ACC").ds("OWN").de("CMP").getString("").trim();
		String accDecCod = result.ds("normal").ds("ACC").ds("OWN").de("DEC").getString("").trim();
    
		// The validity dates returned are copied into the same request, which is reused for the
		// account read below.
		DataSet dat = source.ds("ACC").seg("DAT");
		dat.add("BEG");
		dat.add("END");
    
		source.ds("ACC").ds("DAT").de("BEG").copyFrom(begDate);
		source.ds("ACC").ds("DAT").de("END").copyFrom(endDate);

		// C - Credit
		// P - Prepayment
		String accountType = result.de("TYP").getString("").trim();

		if (init)
			doc.ds("IDE").ds("PST").ds("TMP").de("TY1").tryToSetOriginalContent(accountType);
		else
			doc.ds("IDE").ds("PST").ds("TMP").de("TY2").tryToSetContent(accountType);

		// Accounts of type C are read with event 2029 and every other type with 2030. An exception
		// or an empty result ends the check silently.
		if (accountType.equals("C")) {
			te = doc.applyMiddleEvent(2029, source);
		}
		else {
			te = doc.applyMiddleEvent(2030, source);
		}
    
		// ####################
		//  POSSIBLE PROBLEM
		// ####################
		// NEED TO CHECK IF THE CURRENCY OF SAD IS SAME AS CURRENCY OF ACC
		if (te.getException() != null || te.getResult() == null || te.getResult().getContent() == null)
			return;
    
		DataSet dest = te.getResult();
		DocumentRead_Item item = (DocumentRead_Item)dest.getContent();
		if (item.getType() == 3)
		{ //account suspended
			setError(doc.ds("FIN").de("ACC"), lng("Account is suspended") ,KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
			return;
		}
		if (accountType.equals("C")) {
			DataSet cred_acc = item.getDataSet();
			// The credit limit AMT, zero if absent, becomes the allowed overdraft for the C
			// balance check below.
			maxOvd = cred_acc.ds("normal").ds("ACC").de("AMT").getDouble(0);
		}

		// check for avaliable balance for prepayment account
		if (accountType.equals("P")) {
			// A fresh request is built for event 2031. TYP is sent as 2 here and as 1 for credit
			// accounts below.
			source = new DataSet();

			source.add("COD");
			source.de("COD").copyFrom(doc.ds("FIN").de("ACC"));
			source.add("TYP");
			source.de("TYP").tryToSetContent("2");

			te = doc.applyMiddleEvent(2031, source);

			if (te.getException() != null) {
				setError(doc.ds("FIN").de("ACC"), lng("Server exception problem in R_ChkPaymentAcc") ,KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
				return;
			}

			String doc_state = doc.getDocumentStatus();
			result = te.getResult();
      
			// TDO : Si le retour est invalide la bal n'existe pas!!
			if (!result.de("Err_flg").getString("").trim().equals("0")) {
				// A nonzero Err_flg is itself used as the message key.
				setError(doc.ds("FIN").de("ACC"),  lng(result.de("Err_flg").getString("").trim()) ,KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
				return;
			}
	      
			// The balance is compared only while the document status is null, Stored or
			// Registered.
			if (doc_state == null || doc_state.equals("Stored") || doc_state.equals("Registered")) {
				double bal = result.de("BAL").getDouble();
	      
				double dty = doc.ds("FIN").ds("AMT").de("DTY").getDouble(0);
	      
				// A prepayment account must cover the whole duty: bal 500 with dty 600 fails, and
				// bal 600 passes.
				if (dty > bal) {
					setError(doc.ds("FIN").de("ACC"), lng("Account has insufficient credit") ,KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
					return;
				}
			}
		}


		// A type other than C or P skips both balance checks but still reaches the owner checks.
		if (accountType.equals("C"))
		{
			source = new DataSet();

			source.add("COD");
			source.de("COD").copyFrom(doc.ds("FIN").de("ACC"));
			source.add("TYP");
			source.de("TYP").tryToSetContent("1");

			te = doc.applyMiddleEvent(2031, source);

			if (te.getException() != null) {
				setError(doc.ds("FIN").de("ACC"), lng("Server exception problem in R_ChkPaymentAcc") ,KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
				return;
			}

			String doc_state = doc.getDocumentStatus();
			result = te.getResult();
      
			// TDO : Si le retour est invalide la bal n'existe pas!!
			if (!result.de("Err_flg").getString("").trim().equals("0")) {
				setError(doc.ds("FIN").de("ACC"), lng(result.de("Err_flg").getString("").trim()) ,KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
				return;
			}
	      
			if (doc_state == null || doc_state.equals("Stored")|| doc_state.equals("Registered")) {
				double bal = result.de("BAL").getDouble();

				double dty = doc.ds("FIN").ds("AMT").de("DTY").getDouble(0);

				// The balance may go negative by up to maxOvd. With bal 1000, dty 1500 and maxOvd
				// 400, 1000 - 1500 = -500 is below -400 and fails; maxOvd 600 would pass.
				if (bal - dty < (maxOvd*(-1))) {
					setError(doc.ds("FIN").de("ACC"), lng("Max overdraft exceeded"), KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
					return;
				}
			}
		}

    
		// ###################################
		// Company checking
		// ###################################
		if(!accCmpCod.equals("")) {
			// Flow 1 compares the account company with the consignee and flow 0 with the exporter.
			// Any other flow value skips the company check, as does an empty code on the
			// declaration.
			if (sadUtil.getSADFlow(doc) == 1) {
				if ((! doc.ds("CMP").ds("CON").de("COD").getString("").trim().equals("")) && (!doc.ds("CMP").ds("CON").de("COD").getString("").trim().equals(accCmpCod))) {
					// The error is registered with both fields listed in cleanCheck.
					MessageDestination cleanCheck = getList(new MessageDestination []{doc.ds("FIN").de("ACC"),doc.ds("CMP").ds("CON").de("COD")});
					setError(doc.ds("FIN").de("ACC"), lng("Account company code incompatible with consignee code"), cleanCheck ,KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
					return;
				}
			}
			else if (sadUtil.getSADFlow(doc) == 0)
			{
				if ((! doc.ds("CMP").ds("EXP").de("COD").getString("").trim().equals("")) && (!doc.ds("CMP").ds("EXP").de("COD").getString("").trim().equals(accCmpCod))) {
					MessageDestination cleanCheck = getList(new MessageDestination []{doc.ds("FIN").de("ACC"),doc.ds("CMP").ds("EXP").de("COD")});
					setError(doc.ds("FIN").de("ACC"), lng("Account company code incompatible with exporter code"), cleanCheck ,KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
					return;
				}
			}
		}
    
		// ###################################
		// Declarant checking
		// ###################################
		if(!accDecCod.equals(""))
		{
			// An empty declarant code on the document skips this comparison, as does an empty
			// accDecCod above.
			if((!doc.ds("DEC").de("COD").getString("").trim().equals(""))  && (!doc.ds("DEC").de("COD").getString("").trim().equals(accDecCod))) 
			{
				MessageDestination cleanCheck = getList(new MessageDestination []{doc.ds("FIN").de("ACC"),doc.ds("DEC").de("COD")});
				setError(doc.ds("FIN").de("ACC"), lng("Account declarant code incompatible with declarant code"), cleanCheck ,KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
				return;
			}
		}
    
	}
  
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk",property);
	}

}
