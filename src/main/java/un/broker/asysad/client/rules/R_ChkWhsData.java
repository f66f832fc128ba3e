/*
 * On a prepare-to-send event, the rule validates the declaration's warehouse movements with the
 * server before a listed set of operations may proceed. It first reads each item's procedure code
 * through sadUtil.isWhsActCodeServer to find outbound, inbound and transfer movements, and checks
 * the previous warehouse for transfers. It then sends a criteria DataSet with two item maps and
 * header fields through middle event 2056. It reports the returned ERR array on matching item
 * fields or on the warehouse code, consumes the event and opens the error window. For operations
 * 281 and 297, any failure instead shows a modal dialog.
 */
package un.broker.asysad.client.rules;

import java.util.Calendar;
import java.util.HashMap;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.broker.sharedUtils.ServerDate;
import un.globalConfig.util.GlobalConfigUtilities;

/**
* This class is use to check warehouse item data
*/
public class R_ChkWhsData
	extends Rule
{

	/**
	 * Declaration set once by the constructor; its ITM, WHS, IDE, DEC and CMP sections are read,
	 * and DEC.REF.YER may be written.
	 */
	private D_asysad sad;

	/**
	 * Resolves a message key through IntlObj in the "un.asybrk" bundle; used for every user-facing
	 * text in this rule.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

	public R_ChkWhsData(D_asysad sad)
	{
		this.sad = sad;
	}

	/**
	 * The event is cast to PrepareDocumentToSendEvent, so registering this rule for another event
	 * type throws ClassCastException.
	 */
	public void apply(KernelEvent e)
	{

		// Items are numbered from 1, which is why the loops below call at(i + 1).
		KNumberedSubDataSet sds_itm = (KNumberedSubDataSet) sad.ds("ITM");
		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;

		// only the listed operation codes are checked
		int op = ev.getOperation().getID();
		if (op != 276 &&
			op != 273 &&
			op != 259 &&
			op != 297 &&
			op != 280 &&
			op != 281 &&
			op != 278 &&
			op != 324 &&
			op != 271)
			return;

		// For these three operations the check runs only when getSADFlow returns 0; any other flow
		// value leaves the document untouched.
		if (op == 276 ||
			op == 273 ||
			op == 271) {

			if (sadUtil.getSADFlow(sad) != 0) {
				return;
			}
		}

		// For 276 and 259, the declaration year becomes the year of the server date, not the
		// client clock, and is then recorded as the field's original content.
		if (op == 276 ||
			op == 259) {
			ServerDate s_date = new ServerDate();
			s_date.initServerDate(sad, e);
		    Calendar cal = Calendar.getInstance();
		    cal.setTime(s_date);
		    int curYear = cal.get(Calendar.YEAR);
			sad.ds("DEC").ds("REF").de("YER").tryToSetContent(curYear);
			sad.ds("DEC").ds("REF").de("YER").changeOriginalContent();
		}

		// The flags accumulate over all items: a single item with both flags makes the whole
		// declaration a transfer, even if other items move one way only.
		boolean whsTransfert = false;
		boolean whsOut = false;// always contain mouvements starting from local warehouse
		boolean whsIn = false;// always contain mouvements reaching local warehouse
		KNumberedSubDocument itm = null;

		// When the property is "Y" (any case), items whose configuration fields are not checked
		// are left out of the scan; every item must then be a DS_Itm for the cast.
		boolean is3ItemsPage= "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));

		for (int i = 0; i < sds_itm.countDocuments(); i++) {

			itm = sds_itm.at(i + 1);

			if (is3ItemsPage && !(((DS_Itm)itm).areConfigFieldsChecked()))
				continue;

			String extPrc = itm.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");

			// Element 0 of the returned array is read as the outbound flag and element 1 as the
			// inbound flag.
			Object[] whsFlags = sadUtil.isWhsActCodeServer(extPrc, sad);

			if(((Boolean)whsFlags[0]).booleanValue() && ((Boolean)whsFlags[1]).booleanValue())
				whsTransfert = true;

			if(((Boolean)whsFlags[0]).booleanValue())
				whsOut = true;

			if(((Boolean)whsFlags[1]).booleanValue())
				whsIn = true;

		}

		// Any non-blank IDE.AST.NBR counts as a post entry.
		boolean postEntry = sad.ds("IDE").ds("AST").de("NBR").getString("").equals("") ? false : true;
		// Example: all items only inbound and IDE.AST.NBR empty means the rule returns here
		// without contacting the server.
		if (!whsOut && !postEntry) {
			return;
		}

		// For 281 and 297, failures are reported by printDirectError instead of field errors.
		boolean directAsst = false;
		if (op == 281 || op == 297) {
			directAsst = true;
		}

		String prvWhs = "";

		if (whsTransfert) {
			// The previous warehouse is taken only from item 1, even when the transfer flags came
			// from another item.
			prvWhs = sds_itm.at(1).ds("normal").ds("LNK").ds("PRV").de("WHS").getString("");
		}

		String whsCode = sad.ds("WHS").de("COD").getString("");
		if (whsTransfert) {

			// An empty previous warehouse, or one equal to WHS.COD, blocks the operation. The
			// error is attached to item 1's PRV.WHS field and the event is consumed.
			if("".equals(prvWhs))
			{
				if (directAsst) {
					printDirectError();
					e.consume();
					return;
				} else {
					setError(sds_itm.at(1).ds("normal").ds("LNK").ds("PRV").de("WHS"), lng("Previous warehouse is mandatory during warehouse transfer"), KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
					e.consume();
					return;
				}
			}
			else if(whsCode.equals(prvWhs))
			{
				if (directAsst) {
					printDirectError();
					e.consume();
					return;
				} else {
					setError(sds_itm.at(1).ds("normal").ds("LNK").ds("PRV").de("WHS"), lng("Previous warehouse and destination warehouse must be different"), KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
					e.consume();
					return;
				}
			}

		}

		// The third argument selects the map: true fills index 0 and false fills index 1 of the
		// array sent under WHS_LIST.
		HashMap itemsIn = sadUtil.getItems(sds_itm, sad, true, whsTransfert);
		HashMap itemsOut = sadUtil.getItems(sds_itm, sad, false, whsTransfert);

		Object[] items = new Object[2];

		items[0] = itemsIn;
		items[1] = itemsOut;

		String fld_cod = sad.ds("IDE").ds("TYP").de("SAD").getString("");
		String fld_gpc = sad.ds("IDE").ds("TYP").de("PRC").getString("");

		DataSet criteria = new DataSet();
		criteria.add("WHS_LIST").tryToSetContent(items);
		// PST carries "1" for a post entry and "0" otherwise; IDE.PST.DAT is added without
		// content.
		criteria.add("PST").tryToSetContent(postEntry ? "1" : "0");

		criteria.seg("IDE").seg("TYP").add("SAD").tryToSetContent(fld_cod);
		criteria.ds("IDE").ds("TYP").add("PRC").tryToSetContent(fld_gpc);
		criteria.ds("IDE").seg("PST").add("DAT");
		criteria.ds("IDE").seg("AST").add("DAT").tryToSetContent(sad.ds("IDE").ds("AST").de("DAT").getContent());

		criteria.seg("CMP").seg("CON").add("COD").tryToSetContent(sad.ds("CMP").ds("CON").de("COD").getString(""));
		criteria.ds("CMP").seg("EXP").add("COD").tryToSetContent(sad.ds("CMP").ds("EXP").de("COD").getString(""));

		criteria.seg("DEC").seg("REF").add("NBR").tryToSetContent(sad.ds("DEC").ds("REF").de("NBR").getString(""));
		criteria.ds("DEC").ds("REF").add("YER").copyFrom(sad.ds("DEC").ds("REF").de("YER"));

		criteria.ds("IDE").seg("CUO").add("COD").tryToSetContent(sad.ds("IDE").ds("CUO").de("COD").getString(""));

		criteria.ds("DEC").add("COD").tryToSetContent(sad.ds("DEC").de("COD").getString(""));

		criteria.ds("IDE").seg("REG").add("SER").tryToSetContent(sad.ds("IDE").ds("REG").de("SER").getString(""));
		criteria.ds("IDE").ds("REG").add("NBR").copyFrom(sad.ds("IDE").ds("REG").de("NBR"));
		criteria.ds("IDE").ds("REG").add("DAT").copyFrom(sad.ds("IDE").ds("REG").de("DAT"));

		// A null result from the server is treated as a failed check and blocks the operation like
		// any other warehouse error.
		TransactionEvent te = sad.applyMiddleEvent(2056, criteria);
		DataSet whsError = te.getResult();

		if (whsError == null) {
			if (directAsst) {
				printDirectError();
				e.consume();
				return;
			} else {
				setError(sad.ds("WHS").de("COD"), lng("Error during warehouse checks"), KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
				e.consume();
				return;
			}
		}

		DataField cmp = null;
		int sadFlow = sadUtil.getSADFlow(sad);
		// Errors on items also point at CMP.CON.COD when the flow is 1, and at CMP.EXP.COD for
		// every other flow value.
		if(sadFlow == 1)
		{
			cmp = sad.ds("CMP").ds("CON").de("COD");
		}
		else
		{
			cmp = sad.ds("CMP").ds("EXP").de("COD");
		}

		// ERR holds an Object[]. Element 0 is an Integer index into C_asysad.WHS_ERROR, with -1
		// meaning no error. Element 1 is an optional product string. An optional element 2 is
		// compared with the item's NB5.
		Object[] error = (Object[]) whsError.de("ERR").getContent();
		boolean errorSet = false;

		if (((Integer) error[0]).intValue()!=-1) {

			itm = null;
			String errMessage = lng(C_asysad.WHS_ERROR[((Integer) error[0]).intValue()]);
			System.out.println("ERR "+errMessage);

			// A non-empty element 1 means the error concerns specific goods, so the items are
			// searched for a match.
			boolean item = (error[1] != null && !"".equals(error[1])); // check item (HS8 & )

			if (item) {

				errMessage = errMessage +" "+ (String) error[1];

				for (int i = 0; i < sds_itm.countDocuments(); i++) {

					itm = sds_itm.at(i + 1);

					// Example: NB1 "1234", NB2 "5678" and NB5 "AB" give "12345678 AB", which is
					// compared with error[1].
					String itemProduct = itm.ds("normal").ds("TAR").ds("HSC").de("NB1").getString("") +
										 itm.ds("normal").ds("TAR").ds("HSC").de("NB2").getString("") +
										 " " + itm.ds("normal").ds("TAR").ds("HSC").de("NB5").getString("");

					////////SUPP ITEM
					boolean supUnit = false;

					// If the first supplementary unit has a non-empty COD, the error marks its QTY
					// instead of the item's net weight.
					KNumberedSubDataSet sds_usp_dec = (KNumberedSubDataSet) itm.ds("TAR").ds("SUP");
					KNumberedSubDocument itm_sds_usp_dec = sds_usp_dec.at(1);

					if(itm_sds_usp_dec != null && itm_sds_usp_dec.de("COD") != null )
						if(!"".equals(itm_sds_usp_dec.de("COD").getString("")))
							supUnit = true;
					///////

					String product = "";
					// Only a previous-document value with exactly three "&"-separated parts yields
					// a product code, built from its middle part.
					String[] value = itm.ds("LNK").ds("PRV").de("DOC").getString("").trim().split("&");

					if (value != null && value.length == 3) {
						String hs6_cod = value[1].trim().substring(0, 6);
						String tar_pr1 = value[1].trim().substring(6, 8);
						String np = GlobalConfigUtilities.getProperty("Client.tar.config.NP");
						String tar_pr2 = "";
						if (!"0".equals(np)) {
							// Example: middle part "12345678901" gives "12345678" plus "90" when
							// NP is "2", and "901" for any other value but "0". An unset NP
							// follows the second branch.
							tar_pr2 =  "2".equals(np) ? value[1].trim().substring(8, 10) : value[1].trim().substring(8, Math.min(11, value[1].trim().length()));
						}

						product = hs6_cod + tar_pr1 + tar_pr2;
					}

					// When NB5 is non-blank and the server sent a third element, NB5 must equal
					// error[2]; otherwise the product code alone decides the match.
					boolean isValidTar = (!itm.ds("normal").ds("TAR").ds("HSC").de("NB5").getString("").trim().equals("") && error.length > 2);

					if (itemProduct.equals(error[1]) && (!isValidTar || itm.ds("normal").ds("TAR").ds("HSC").de("NB5").getString("").trim().equals(error[2]))) {

						MessageDestination md = getList(new MessageDestination[]{(supUnit)?itm_sds_usp_dec.de("QTY"):itm.ds("VIT").ds("WGT").de("NET"), itm.ds("GDS").ds("ORG").de("CTY"), cmp});

						if(isValidTar) {
							errMessage = errMessage+" "+itm.ds("normal").ds("TAR").ds("HSC").de("NB5").getContentString();
							md = md.attach(itm.ds("normal").ds("TAR").ds("HSC").de("NB5").shadow());
						}

						setError(md, errMessage, KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
						errorSet = true;
					}
					// A match on the previous-document product is checked independently, so one
					// item can receive both errors.
					if (product.equals(error[1]) && (!isValidTar  || itm.ds("normal").ds("TAR").ds("HSC").de("NB5").getString("").trim().equals(error[2]))) {
						MessageDestination md = getList(new MessageDestination[]{itm.ds("LNK").ds("PRV").de("DOC"), itm.ds("GDS").ds("ORG").de("CTY"), cmp});

						if(isValidTar) {
							errMessage = errMessage+" "+itm.ds("normal").ds("TAR").ds("HSC").de("NB5").getContentString();
							md = md.attach(itm.ds("normal").ds("TAR").ds("HSC").de("NB5").shadow());
						}

						setError(md, errMessage, KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
						errorSet = true;
					}

				}

				// In direct mode the dialog is shown after the item errors have already been set.
				if (directAsst) {
					printDirectError();
					e.consume();
					return;
				}

				// If no item matched the product, the message falls back to the warehouse code
				// field.
				if (!errorSet) {
					setError(sad.ds("WHS").de("COD"), errMessage, KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
				}
				e.consume();
				sad.setErrorWindowVisible(true);
				return;

			} else {

				// An error without a product is always attached to WHS.COD.
				if (directAsst) {
					printDirectError();
					e.consume();
					return;
				}

				setError(sad.ds("WHS").de("COD"), errMessage, KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
				e.consume();
				sad.setErrorWindowVisible(true);

			}
		}

	}

	/**
	 * Shows a modal dialog over the shared desktop frame with two localized lines joined by a
	 * newline.
	 */
	private void printDirectError()
	{
		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Impossible to assess this declaration!") + "\n" +
												 lng("Please retrieve this declaration and check it."));
	}
}
