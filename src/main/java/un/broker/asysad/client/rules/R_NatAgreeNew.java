/*
 * Checks the national additional procedure code of declaration items (TAR.PRC.NAT) against the
 * agreement flag that "UN_CP3_TAB" holds for it on the date PTY.WDE, and reshapes the item field
 * LNK.PRV.WHS to match. apply either checks the single item behind the triggering field or walks
 * every item of "ITM". For each item it reads the flag, then enables, clears or decorates the WHS
 * field. It then tests the agreement codes (getAgreementCode), the company registration
 * (isValidCmp) and the commodity code intervals (ConvertString, parseCode, isInRange), and reports
 * failures through setError. The fields sad, itm and d are overwritten by each apply call and keep
 * their values between calls.
 */
package un.broker.asysad.client.rules;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

import so.i18n.IntlObj;
import so.kernel.client.VisualBinderManager;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.client.elf.ElfSystem;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.LinkedFieldKeyInfo;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareAttachedFinderEvent;
import so.util.DebugOutput;

import un.adtcommons.client.visual.DHMMapManager;
import un.asyref.UNACTTAB.C_UNACTTAB;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Gsg;
import un.broker.asysad.client.VP_Itm;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;
import un.kernel.util.intervalparser.ParseException;
import un.kernel.util.intervalparser.TariffManagementParser;
import un.kernel.util.intervalparser.TariffSyntaxClasses;

/**
 * Checks the national additional code of the items against its agreement
 * setting in "UN_CP3_TAB": the agreement codes of "UN_AGR_TAB", the companies
 * of "UN_AGR_CMP" and the commodity code intervals of the agreement.
 */
public class R_NatAgreeNew extends Rule implements TariffSyntaxClasses {

	/**
	 * Field of the last triggering event, set at the start of apply; it is null when the event
	 * carries no field, and it is reused as a message destination in the all-items tariff error.
	 */
	DataField d;
	/**
	 * Declaration being checked: set by the constructor and replaced by the document of the event
	 * field whenever that field is present.
	 */
	D_asysad sad;
	/**
	 * Current item; it comes from the event field's sub-document or from the item loop and keeps
	 * its value between calls, so when an event has no field the NAT test at the top of apply
	 * looks at the item left by an earlier call.
	 */
	DS_Itm itm;
	/**
	 * Used as the current item when the triggering field is named "COD", just before the all-items
	 * loop takes over and reassigns itm.
	 */
	DataSet itm1;
	/**
	 * Visual document whose first form holds the item pages; apply does nothing while it is null,
	 * and executeFinder reads the selected page from it.
	 */
	VD_asysad vd = null;
	JPanel addPanel;


	/**
	 * Only stores the declaration and its visual document; the item and field are picked up later
	 * from each event.
	 */
	public R_NatAgreeNew(D_asysad doc, VD_asysad vd) {
		this.sad = doc;
		this.vd = vd;
	}

	/**
	 * Validates the national additional code of the changed item, or of all
	 * items when no single item is concerned, and adjusts the warehouse /
	 * company field of the item page.
	 * 
	 * @param e the triggering event
	 */
	public void apply(KernelEvent e) {

		// Without a visual document there are no pages whose facets could be changed, so the whole
		// rule is skipped.
		if (vd == null) {
			return;
		}

		// Item pages are looked up by rank in this first form of the tabbed pane.
		VisualForm vf = vd.getFormAtTabbedPane(0);

		String cp3Tab = "UN_CP3_TAB";
		// Each bTest flag marks a check that the agreement flag demands, and the matching bOK flag
		// records its success; an error is raised only when a test is set and its OK flag is still
		// false.
		boolean bTestAgrCode = false;
		boolean bTestCmpCode = false;
		boolean bTestTariff = false;
		boolean bAgrCodeOK = false;
		boolean bCmpCodeOK = false;
		boolean bTariffOK = false;
		// Numeric agreement flag read from "UN_CP3_TAB"; the values 0 to 3 are handled, and any
		// other value only prints a warning.
		int cp3AgrValue = 0;

		d = e.getDataField();

		// When the event carries a field, the declaration and the item are taken from that field
		// so the rule follows the record that was actually edited.
		if (d != null) {
			sad = (D_asysad) d.getDocument();
			itm = (DS_Itm) d.getSubDocument();
		}

		// True means every item of the declaration is checked instead of a single one.
		Boolean iterate = false;

		// With no current item all items are checked; with an item whose NAT is null or empty the
		// rule returns at once, and no other item is checked either.
		if (itm == null) {
			iterate = true;
		} else {
			if (itm.ds("TAR").ds("PRC").de("NAT").getContent() == null) {
				return;
			}

			if (itm.ds("TAR").ds("PRC").de("NAT").getContent().equals("")) {
				return;
			}
		}

		// Company code tested against the agreement; it stays null unless the event field is WHS
		// or flag 1 or 3 fills it.
		String cmpCode = null;
		Object prc = null;
		// One verifier serves all table lookups of this call; iterators taken from it are handed
		// back with closeIterator once read.
		ArefHTCompatible verifier = VerifierDelegator.getVerifier(sad);
		Iterator it = null;

		// No field means all items are checked; a field not named "COD" selects its own item; a
		// "COD" field switches to itm1 and to the all-items loop.
		if (d == null) {
			iterate = true;
		} else if (d.getName() != "COD") {
			itm = (DS_Itm) d.getSubDocument();
		} else {
			itm = (DS_Itm) this.itm1;
			iterate = true;
		}

		if (!iterate) {

			String codError = null;

			itm.ds("LNK").ds("PRV").de("WHS").getString("");

			if (sad == null) {
				return;
			}

			prc = d.getContent();

			// A WHS edit supplies the company code directly from the new content.
			if (d.getName() == "WHS") {
				cmpCode = d.getContentString();
				prc = itm.ds("TAR").ds("PRC").de("NAT").getContent();
			}

			// After an NB1 edit the check waits for a full commodity code: with NAT and NB1 set,
			// "8471300" (7 characters) returns without checking, while "84713000" goes on.
			if (d.getName() == "NB1") {
				if (itm.ds("TAR").ds("PRC").de("NAT").getContent() != null) {
					if (d.getContent() != null) {
						prc = itm.ds("TAR").ds("PRC").de("NAT").getContent();
						if (d.getContentString().length() != 8)
							return;
					}
				}
			}

			if (d.getName() == "COD") {
				prc = itm.ds("TAR").ds("PRC").de("NAT").getContent();
			}

			// Re-tested because the NB1 branch above may pass with NAT still null.
			if (itm.ds("TAR").ds("PRC").de("NAT").getContent() == null) {

				return;

			} else {

				// Reads column CP3_AGR of the "UN_CP3_TAB" rows whose CP3_COD equals NAT and that
				// are valid on WDE; only the first row is used.
				it = verifier.find(cp3Tab, (Date) sad.ds("PTY").de("WDE").getContent(), "CP3_AGR",
						"CP3_COD", itm.ds("TAR").ds("PRC").de("NAT").getContent());

				// A code with no row in the table is not checked at all.
				if (!it.hasNext()) {
					return;
				} else {
					String cp3Agr = (String) it.next();
					if (cp3Agr != null) {

						// parseInt throws NumberFormatException for a non-numeric flag, and that
						// exception leaves apply.
						cp3AgrValue = Integer.parseInt(cp3Agr);

						VisualPage vp;
						// Page index for the item: with three items per page it is (RNK + 1) / 3,
						// giving ranks 1 → 0, 2 to 4 → 1 and 5 → 2; otherwise it is RNK - 1.
						if ("Y".equalsIgnoreCase(
								GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"))) {
							// se il valore della propriet√† di configurazione √®
							// "Y" allora lavoro con 3 item per pagina
							vp = vf.getPageAtTabbedPane(
									(itm.de("RNK").getContentInteger() + 1) / 3);
						} else {
							// altrimenti lavoro con 1 item per pagina
							vp = vf.getPageAtTabbedPane(
									itm.de("RNK").getContentInteger() - 1);
						}

						// Flag 0 only handles the warehouse field; 1 tests the declaration's
						// exporter or consignee; 2 asks for a company code in WHS; 3 takes the
						// company from WHS and tests it.
						switch (cp3AgrValue) {
						case 0:

							// Closed here because this case returns before the common close at the
							// end.
							if (it != null) {
								verifier.closeIterator(it);
							}

							// WHS stays usable only for a warehouse-to-warehouse extended
							// procedure, as decided by check; otherwise it is disabled and any
							// value is cleared, so no stale warehouse code remains.
							if (check(itm.ds("TAR").ds("PRC").de("EXT").getContentString())) {
								itm.ds("LNK").ds("PRV").de("WHS")
										.setEnabled(true);

							} else {

								itm.ds("LNK").ds("PRV").de("WHS")
										.setEnabled(false);
								if (itm.ds("LNK").ds("PRV").de("WHS").getContent() != null) {
									itm.ds("LNK").ds("PRV").de("WHS")
											.tryToSetContentNull();
								}
							}

							// VP_Gsg finds the label directly, while VP_Itm also needs the slot on
							// the page: 0 with one item per page, or (RNK - 2) % 3 with three,
							// e.g. rank 2 → 0, 3 → 1, 4 → 2, 5 → 0.
							if (vp instanceof VP_Gsg) {
								((VP_Gsg) vp).addFacetHistorize(
										((VP_Gsg) vp)
												.getfieldori("Additional warehouse code"),
										itm.ds("LNK").ds("PRV")
												.de("WHS"),
										DHMMapManager.getModel(sad, "UN_WHS_TAB", 0), "WHS_CODNAM");
							} else if (!("Y".equalsIgnoreCase(
									GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage")))) {
								((VP_Itm) vp).addFacetHistorize(
										((VP_Itm) vp).getfieldori(
												lng("Additional warehouse code"), 0),
										itm.ds("LNK").ds("PRV")
												.de("WHS"),
										DHMMapManager.getModel(sad, "UN_WHS_TAB", 0), "WHS_CODNAM");
							} else {
								((VP_Itm) vp).addFacetHistorize(
										((VP_Itm) vp).getfieldori(
												lng("Additional warehouse code"), (itm.de("RNK").getContentInteger() - 2) % 3),
										itm.ds("LNK").ds("PRV")
												.de("WHS"),
										DHMMapManager.getModel(sad, "UN_WHS_TAB", 0), "WHS_CODNAM");
							}

							// Flag 0 needs no agreement, company or tariff test.
							return;

						// Same warehouse enabling as flag 0, then the company to test comes from
						// the declaration parties.
						case 1:
							if (check(itm.ds("TAR").ds("PRC").de("EXT").getContentString())) {
								itm.ds("LNK").ds("PRV").de("WHS")
										.setEnabled(true);

							} else {

								itm.ds("LNK").ds("PRV").de("WHS")
										.setEnabled(false);
								if (itm.ds("LNK").ds("PRV").de("WHS").getContent() != null) {
									itm.ds("LNK").ds("PRV").de("WHS")
											.tryToSetContentNull();
								}
							}

							// Exports test the exporter code and imports test the consignee code;
							// any other declaration type skips the checks for this item.
							if (sad.isExport()) {
								cmpCode = sad.ds("CMP").ds("EXP").de("COD").getContentString();
							} else if (sad.isImport()) {
								cmpCode = sad.ds("CMP").ds("CON").de("COD").getContentString();
							} else {

								if (it != null) {
									verifier.closeIterator(it);
								}
								return;
							}

							bTestAgrCode = true;
							bTestCmpCode = true;
							break;
						// Flag 2 turns WHS into a company code field.
						case 2:
							itm.ds("LNK").ds("PRV").de("WHS")
									.setEnabled(true);

							// TODO If Re-edit with a different
							// company?
							if (cmpCode == null) {
								if (vp instanceof VP_Gsg) {
									((VP_Gsg) vp).addFacetText(

											((VP_Gsg) vp).getfieldori(
													"Company code"),
										itm.ds("LNK").ds("PRV")
													.de("WHS"),
											"CmpCod");
								} else if (!("Y".equalsIgnoreCase(GlobalConfigUtilities
										.getProperty(".AW.DecStd.3ItemsPerPage")))) {
									((VP_Itm) vp).addFacetText(
											((VP_Itm) vp).getfieldori(lng("Company code"),
													0),
											itm.ds("LNK").ds("PRV")
											.de("WHS"),
									"CmpCod");
								} else {
									((VP_Itm) vp).addFacetText(
											((VP_Itm) vp).getfieldori(lng("Company code"),
													(itm.de("RNK").getContentInteger() - 2) % 3),
											itm.ds("LNK").ds("PRV")
													.de("WHS"),
									"CmpCod");
								}

								itm.ds("LNK").ds("PRV").de("WHS")
										.setEnabled(true);
								itm.ds("LNK").ds("PRV").de("WHS")
										.setAttachedFinder("Cmp", "code", "Company name");
							}

							// Flag 2 sets no test; only the required-company check at the end
							// applies.
							if (it != null) {
								verifier.closeIterator(it);
							}
							break;
						// Flag 3 turns WHS into a company field and then tests the company typed
						// there.
						case 3:

							itm.ds("LNK").ds("PRV").de("WHS").setEnabled(true);

							if (vp instanceof VP_Gsg) {
								((VP_Gsg) vp).addFacetText(
										((VP_Gsg) vp).getfieldori("Company code"),
										itm.ds("LNK").ds("PRV").de("WHS"),
										"CmpCod");
							} else if (!("Y".equalsIgnoreCase(
									GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage")))) {
								((VP_Itm) vp).addFacetText(
										((VP_Itm) vp).getfieldori(lng("Company code"), 0),
										itm.ds("LNK").ds("PRV").de("WHS"),
										"CmpCod");
							} else {
								((VP_Itm) vp).addFacetText(
										((VP_Itm) vp).getfieldori(lng("Company code"), (itm.de("RNK").getContentInteger() - 2) % 3),
										itm.ds("LNK").ds("PRV").de("WHS"),
										"CmpCod");
							}

							itm.ds("LNK").ds("PRV").de("WHS")
									.setEnabled(true);
							itm.ds("LNK").ds("PRV").de("WHS")
									.setAttachedFinder("Cmp", "code", "Company name");
								// The WHS content is cast to String, so this holds only while WHS
								// stores text.
								cmpCode = (String) itm.ds("LNK").ds("PRV")
										.de("WHS").getContent();

							bTestAgrCode = true;
							bTestCmpCode = true;

							break;
						default:
							// Unknown flag: only a console warning, and no check is made.
							System.out.println("WARNING: No value ");
							if (it != null) {
								verifier.closeIterator(it);
							}
							return;
						}
					}
					// Runs only for flags 1 and 3, the cases that set both test flags.
					if (bTestAgrCode || bTestCmpCode) {
						ArrayList<String> agrCode = null;
						String Goodagr = null;

						if (bTestAgrCode) {
							// getAgreementCode returns a list in every case, possibly empty, so
							// bAgrCodeOK becomes true whenever this test runs.
							agrCode = getAgreementCode(itm.ds("TAR").ds("PRC")
									.de("NAT").getString(""));
							if (agrCode != null) {
								bAgrCodeOK = true;
							}
						}
						// is the company a valid company for this agreement?
						if (bTestCmpCode) {
							// Goodagr is the first agreement code the company is registered under
							// in "UN_AGR_CMP", or null; it selects the interval row below.
							Goodagr = isValidCmp(cmpCode, agrCode);
							if (Goodagr != null) {
								bCmpCodeOK = true;
							}
						}

						if (bAgrCodeOK) {
							String hsCode = null;
							// Reads SEL_HSC, the commodity code intervals of the row for this NAT
							// and agreement code on the declaration date.
							Iterator<String> itAgrTab = verifier.find("UN_AGR_TAB",
									(Date) sad.ds("PTY").de("WDE").getContent(),
									"SEL_HSC", new String[] { "CP3_COD", "AGR_COD" },
									new String[] {
											(String) itm.ds("TAR").ds("PRC")
											.de("NAT").getContent(),
											Goodagr });
							// Only the first row counts; a null or empty interval text leaves the
							// tariff test off.
							if (itAgrTab.hasNext()) {
								hsCode = itAgrTab.next();
								if (hsCode != null && !"".equals(hsCode)) {
									bTestTariff = true;
								}
							}
							if (itAgrTab != null) {
								verifier.closeIterator(itAgrTab);
							}
							// Commas in the interval text become "..", which parseCode reads; NB1
							// passes when it falls inside any one interval.
							if (bTestTariff && !"".equals(hsCode)) {
								Vector v = parseCode(ConvertString(hsCode, ","));

								for (int i = 0; i < v.size(); i++) {
									TariffSyntaxClasses.Interval o = (TariffSyntaxClasses.Interval) v
											.get(i);

									String ctrHsCodeSt = (String) itm
											.ds("TAR").ds("HSC")
											.de("NB1").getContent();

									if (ctrHsCodeSt != null && !"".equals(ctrHsCodeSt)) {

										try {
											// The OR keeps a match from an earlier interval; a
											// number format failure is only logged and counts as
											// no match for that interval.
											bTariffOK |= isInRange(ctrHsCodeSt, o.lo, o.hi);
										} catch (Exception ex) {
											DebugOutput.print("Conversion PB : " + ex.getMessage());
										}
									}

								}

							}
						}
					}
					// Agreement error marked on NAT alone, with no event type passed to setError.
					if (bTestAgrCode && !bAgrCodeOK) {
						setError(
								getList(new MessageDestination[] {
										itm.ds("TAR").ds("PRC")
												.de("NAT") }),
										lng("Additional Code and Agreement flag are incompatible"),
										getList(new MessageDestination[] {
												itm.ds("TAR").ds("PRC")
														.de("NAT") }));

					}
					// The company error points at NAT and at the field that held the company: WHS
					// for flag 3, the exporter code for exports, the consignee code for imports.
					if (bTestCmpCode && !bCmpCodeOK) {
						if (cp3AgrValue == 3) {
							setError(
									getList(new MessageDestination[] {
											itm.ds("TAR").ds("PRC")
													.de("NAT"),
											itm.ds("LNK").ds("PRV")
													.de("WHS") }),
											lng("Agreement does not match with company"),
											getList(new MessageDestination[] {
													itm.ds("TAR").ds("PRC")
															.de("NAT"),
													itm.ds("LNK").ds("PRV")
													.de("WHS") }),
											KernelEventConstants.DATA_VERIFY);
						} else if (sad.isExport()) {
							setError(getList(new MessageDestination[] {
									itm.ds("TAR").ds("PRC")
											.de("NAT"),
									sad.ds("CMP").ds("EXP").de("COD") }),
									lng("Agreement does not match with exporteur"),
									getList(new MessageDestination[] {
											itm.ds("TAR").ds("PRC")
													.de("NAT"),
											sad.ds("CMP").ds("EXP").de("COD") }),
									KernelEventConstants.DATA_VERIFY);

						} else if (sad.isImport()) {
							setError(getList(new MessageDestination[] {
									itm.ds("TAR").ds("PRC")
											.de("NAT"),
									sad.ds("CMP").ds("CON").de("COD") }),
									lng("Agreement does not match with consignee"),
									getList(new MessageDestination[] {
											itm.ds("TAR").ds("PRC")
													.de("NAT"),
											sad.ds("CMP").ds("CON").de("COD") }),
									KernelEventConstants.DATA_VERIFY);

						}
					}
					// The tariff error also marks WHS for flag 3, where the company and therefore
					// the agreement row came from that field.
					if (bTestTariff && !bTariffOK) {
						if (cp3AgrValue == 3) {
							setError(getList(new MessageDestination[] {
									itm.ds("TAR").ds("HSC").de("NB1"),
									itm.ds("TAR").ds("PRC").de("NAT"),
									itm.ds("LNK").ds("PRV")
													.de("WHS") }),
											lng("Additional Code and Commodity code are incompatible"),
											getList(new MessageDestination[] { itm.ds("TAR")
													.ds("HSC").de("NB1"),
													itm.ds("TAR").ds("PRC")
															.de("NAT"),
													itm.ds("LNK").ds("PRV")
													.de("WHS") }));
						} else {
							setError(
									getList(new MessageDestination[] {
											itm.ds("TAR").ds("HSC")
													.de("NB1"),
											itm.ds("TAR").ds("PRC")
													.de("NAT") }),
									lng("Additional Code and Commodity code are incompatible"),
									getList(new MessageDestination[] {
											itm.ds("TAR").ds("HSC")
													.de("NB1"),
											itm.ds("TAR").ds("PRC")
													.de("NAT") }));
						}
					}
					// With flag 2 a WHS that is empty or null (read with "" as the default) raises
					// the required company code error.
					if (itm.ds("LNK").ds("PRV").de("WHS").getString("")
							.equals("") && cp3AgrValue == 2) {
						setError(
								getList(new MessageDestination[] {
										itm.ds("LNK").ds("PRV")
												.de("WHS"),
										itm.ds("TAR").ds("PRC")
												.de("NAT") }),
										lng("Company - Code, input required"),
										getList(new MessageDestination[] {
												itm.ds("LNK").ds("PRV")
														.de("WHS"),
												itm.ds("TAR").ds("PRC")
														.de("NAT") }),
										KernelEventConstants.DATA_VERIFY);
					}

					// The flag iterator is closed here for the cases that break out of the switch.
					if (it != null) {
						verifier.closeIterator(it);

					}

				}
			}
		} else {

			// In the all-items branch a current item with no NAT still stops the whole loop.
			if (itm != null) {
				if (itm.ds("TAR").ds("PRC").de("NAT").getContent() == null) {
					return;
				}
			}

			// Items are numbered from 1 to countDocuments inclusive.
			KNumberedSubDataSet itmSds = (KNumberedSubDataSet) sad.ds("ITM");

			for (int j = 1; j <= itmSds.countDocuments(); j++) {
				DataSet itm1 = itmSds.getDocument(j);
				itm = (DS_Itm) itm1;
				// The test flags are reset for each item so one item's results never carry over;
				// cmpCode and cp3AgrValue are not reset.
				String codError = null;
				bTestAgrCode = false;
				bTestCmpCode = false;
				bTestTariff = false;
				bAgrCodeOK = false;
				bCmpCodeOK = false;
				bTariffOK = false;

				itm.ds("LNK").ds("PRV").de("WHS").getString("");

				if (sad == null) {
					return;
				}

				prc = itm.ds("TAR").ds("PRC").de("NAT").getContent();
				// Items without NAT are skipped, and the next item is checked.
				if (itm.ds("TAR").ds("PRC").de("NAT").getContent() == null) {
					continue;
				} else {
					// Same "UN_CP3_TAB" lookup as in the single-item path, done once per item.
					it = verifier.find(cp3Tab, (Date) sad.ds("PTY").de("WDE").getContent(),
							"CP3_AGR", "CP3_COD", itm.ds("TAR").ds("PRC").de("NAT").getContent());
				}
				if (!it.hasNext()) {
					continue;
				} else {
					String cp3Agr = (String) it.next();

					if (cp3Agr != null) {
						// Same page selection by rank as in the single-item path.
						cp3AgrValue = Integer.parseInt(cp3Agr);

						VisualPage vp;
						if ("Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage")) ){
							// se il valore della propriet√† di configurazione √®
							// "Y" allora lavoro con 3 item per pagina
							vp = vf.getPageAtTabbedPane((itm.de("RNK").getContentInteger() + 1) / 3);
						} else {
							// altrimenti lavoro con 1 item per pagina
							vp = vf.getPageAtTabbedPane(itm.de("RNK").getContentInteger() - 1);
						}

						switch (cp3AgrValue) {
						case 0:
							if (it != null) {

								verifier.closeIterator(it);

							}

							// The enabled state follows check, but unlike the single-item path a
							// warehouse code already in WHS is left in place.
							itm.ds("LNK").ds("PRV").de("WHS").setEnabled(check(itm.ds("TAR").ds("PRC").de("EXT").getContentString()));
							if (vp instanceof VP_Gsg) {
								((VP_Gsg) vp).addFacetHistorize(

										((VP_Gsg) vp).getfieldori("Additional warehouse code"),
										itm.ds("LNK").ds("PRV").de("WHS"),
										DHMMapManager.getModel(sad, "UN_WHS_TAB", 0), "WHS_CODNAM");
							} else if (!(("Y").equalsIgnoreCase(
									GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage")))) {
								((VP_Itm) vp).addFacetHistorize(

										((VP_Itm) vp).getfieldori(lng("Additional warehouse code"), 0),
										itm.ds("LNK").ds("PRV").de("WHS"),
										DHMMapManager.getModel(sad, "UN_WHS_TAB", 0), "WHS_CODNAM");
							} else {
								((VP_Itm) vp).addFacetHistorize(

										((VP_Itm) vp).getfieldori(lng("Additional warehouse code"), (itm.de("RNK").getContentInteger() - 2) % 3 ),
										itm.ds("LNK").ds("PRV").de("WHS"),
										DHMMapManager.getModel(sad, "UN_WHS_TAB", 0), "WHS_CODNAM");
							}

							continue;

						// Here flag 1 leaves the enabled state of WHS unchanged and only picks the
						// company to test.
						case 1:
							if (sad.isExport()) {
								cmpCode = sad.ds("CMP").ds("EXP").de("COD").getContentString();
							} else if (sad.isImport()) {
								cmpCode = sad.ds("CMP").ds("CON").de("COD").getContentString();

							} else {
								if (it != null) {
									verifier.closeIterator(it);
								}

								continue;
							}
							bTestAgrCode = true;
							bTestCmpCode = true;

							break;
						case 2:
							itm.ds("LNK").ds("PRV").de("WHS").setEnabled(true);
							// cmpCode may still hold the company of an earlier item in this loop,
							// and then the company facet and finder are not installed for this
							// item.
							if (cmpCode == null) {
								if (vp instanceof VP_Gsg) {
									((VP_Gsg) vp).addFacetText(
											((VP_Gsg) vp).getfieldori("Company code"),
											itm.ds("LNK").ds("PRV").de("WHS"),
											"CmpCod");
								} else if (!(("Y").equalsIgnoreCase(
										GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage")))) {
									((VP_Itm) vp).addFacetText(
											((VP_Itm) vp).getfieldori(lng("Company code"), 0),
											itm.ds("LNK").ds("PRV").de("WHS"),
											"CmpCod");
								} else {
									((VP_Itm) vp).addFacetText(
											((VP_Itm) vp).getfieldori(lng("Company code"), (itm.de("RNK").getContentInteger() - 2) % 3),
											itm.ds("LNK").ds("PRV").de("WHS"),
											"CmpCod");
								}

								itm.ds("LNK").ds("PRV").de("WHS").setEnabled(true);
								itm.ds("LNK").ds("PRV").de("WHS").setAttachedFinder(
										"Cmp", "code", "Company name");
							}
							if (it != null) {

								verifier.closeIterator(it);

							}
							// continue skips the rest of the loop body, so in this loop the
							// required-company error is never raised for flag 2.
							continue;
						case 3:

							itm.ds("LNK").ds("PRV").de("WHS").setEnabled(true);
							if (vp instanceof VP_Gsg) {
								((VP_Gsg) vp).addFacetText(
										((VP_Gsg) vp).getfieldori("Company code"),
										itm.ds("LNK").ds("PRV").de("WHS"), "CmpCod");
							} else if (!(("Y").equalsIgnoreCase(
									GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage")))) {
								((VP_Itm) vp).addFacetText(
										((VP_Itm) vp).getfieldori(lng("Company code"), 0),
										itm.ds("LNK").ds("PRV").de("WHS"), "CmpCod");
							} else {
								((VP_Itm) vp).addFacetText(
										((VP_Itm) vp).getfieldori(lng("Company code"), (itm.de("RNK").getContentInteger() - 2) % 3),
										itm.ds("LNK").ds("PRV").de("WHS"), "CmpCod");
							}

							itm.ds("LNK").ds("PRV").de("WHS").setEnabled(true);
							itm.ds("LNK").ds("PRV").de("WHS").setAttachedFinder(
									"Cmp", "code", "Company name");
								// Becomes the company for this item and, since cmpCode is not
								// reset, for the flag 2 items that follow.
								cmpCode = (String) itm.ds("LNK").ds("PRV")
										.de("WHS").getContent();

							bTestAgrCode = true;
							bTestCmpCode = true;

							break;
						default:
							System.out.println("WARNING: No value ");
							if (it != null) {
								verifier.closeIterator(it);
							}

							continue;
						}
					}

					// Declared per item so the agreement found for one item is not reused for the
					// next.
					String Goodagr = null;
					if (bTestAgrCode || bTestCmpCode) {
						ArrayList<String> agrCode = null;

						if (bTestAgrCode) {
							agrCode = getAgreementCode(itm.ds("TAR").ds("PRC").de("NAT").getString(""));
							if (agrCode != null) {
								if (!"".equals(agrCode)) {
									bAgrCodeOK = true;
								}
							}
						}

						// is the company a valid company for this agreement?
						if (bTestCmpCode) {
							Goodagr = isValidCmp(cmpCode, agrCode);
							if (Goodagr != null) {
								bCmpCodeOK = true;
							}
						}
						if (bAgrCodeOK) {
							String hsCode = null;
							// Get associated commodity code interval
							Iterator<String> itAgrTab = verifier.find("UN_AGR_TAB",
									(Date) sad.ds("PTY").de("WDE").getContent(),
									"SEL_HSC", new String[] { "CP3_COD", "AGR_COD" },
									new String[] {

											(String) itm.ds("TAR").ds("PRC")
													.de("NAT").getContent(),
											Goodagr });
							if (itAgrTab.hasNext()) {
								hsCode = itAgrTab.next();
								if (hsCode != null && !"".equals(hsCode)) {
									bTestTariff = true;
								}
							}

							if (itAgrTab != null) {
								verifier.closeIterator(itAgrTab);
							}

							// Same interval parsing and matching as in the single-item path,
							// against this item's NB1.
							if (bTestTariff && !"".equals(hsCode)) {
								Vector v = parseCode(ConvertString(hsCode, ","));

								for (int i = 0; i < v.size(); i++) {
									TariffSyntaxClasses.Interval o = (TariffSyntaxClasses.Interval) v
											.get(i);

									String ctrHsCodeSt = (String) itm
											.ds("TAR").ds("HSC")
											.de("NB1").getContent();

									if (ctrHsCodeSt != null && !"".equals(ctrHsCodeSt)) {

										try {
											bTariffOK |= isInRange(ctrHsCodeSt, o.lo, o.hi);
										} catch (Exception ex) {
											DebugOutput.print("Conversion PB : " + ex.getMessage());
										}
									}

								}

							}
						}
					}
					// Same error reporting as in the single-item path, repeated for each item in
					// turn.
					if (bTestAgrCode && !bAgrCodeOK) {
						setError(
								getList(new MessageDestination[] {
										itm.ds("TAR").ds("PRC")
												.de("NAT") }),
										lng("Additional Code and Agreement flag are incompatible"),
										getList(new MessageDestination[] {
												itm.ds("TAR").ds("PRC")
														.de("NAT") }));

					}
					if (bTestCmpCode && !bCmpCodeOK) {
						if (cp3AgrValue == 3) {
							setError(
									getList(new MessageDestination[] {
											itm.ds("TAR").ds("PRC")
													.de("NAT"),
											itm.ds("LNK").ds("PRV")
													.de("WHS") }),
											lng("Agreement does not match with company"),
											getList(new MessageDestination[] {
													itm.ds("TAR").ds("PRC")
															.de("NAT"),
													itm.ds("LNK").ds("PRV")
													.de("WHS") }),
											KernelEventConstants.DATA_VERIFY);
						} else if (sad.isExport()) {
							setError(getList(new MessageDestination[] {
									itm.ds("TAR").ds("PRC")
											.de("NAT"),
									sad.ds("CMP").ds("EXP").de("COD") }),
									lng("Agreement does not match with exporteur"),
									getList(new MessageDestination[] {
											itm.ds("TAR").ds("PRC")
													.de("NAT"),
											sad.ds("CMP").ds("EXP").de("COD") }),
									KernelEventConstants.DATA_VERIFY);

						} else if (sad.isImport()) {
							setError(getList(new MessageDestination[] {
									itm.ds("TAR").ds("PRC")
											.de("NAT"),
									sad.ds("CMP").ds("CON").de("COD") }),
									lng("Agreement does not match with consignee"),
									getList(new MessageDestination[] {
											itm.ds("TAR").ds("PRC")
													.de("NAT"),
											sad.ds("CMP").ds("CON").de("COD") }),
									KernelEventConstants.DATA_VERIFY);

						}
					}

					if (bTestTariff && !bTariffOK) {
						if (cp3AgrValue == 3) {
							setError(getList(new MessageDestination[] {
									itm.ds("TAR").ds("HSC").de("NB1"),
									itm.ds("TAR").ds("PRC").de("NAT"),
									itm.ds("LNK").ds("PRV")
													.de("WHS") }),
											lng("Additional Code and Commodity code are incompatible"),
											getList(new MessageDestination[] { itm.ds("TAR")
													.ds("HSC").de("NB1"),
													itm.ds("TAR").ds("PRC")
															.de("NAT"),
													itm.ds("LNK").ds("PRV")
													.de("WHS") }));
						} else {
							// The third destination is d, the field of the triggering event, not a
							// field of this item.
							setError(getList(new MessageDestination[] {
									itm.ds("TAR").ds("HSC").de("NB1"),
									itm.ds("TAR").ds("PRC").de("NAT"), d }),
									lng("Additional Code and Commodity code are incompatible"),
									getList(new MessageDestination[] { itm.ds("TAR")
											.ds("HSC").de("NB1"),
											itm.ds("TAR").ds("PRC").de("NAT"),
											d }));
						}
					}
					if (itm.ds("LNK").ds("PRV").de("WHS").getString("")
							.equals("") && cp3AgrValue == 2) {
						setError(
								getList(new MessageDestination[] {
										itm.ds("LNK").ds("PRV")
												.de("WHS"),
										itm.ds("TAR").ds("PRC")
												.de("NAT") }),
										lng("Company - Code, input required"),
										getList(new MessageDestination[] {
												itm.ds("LNK").ds("PRV")
														.de("WHS"),
												itm.ds("TAR").ds("PRC")
														.de("NAT") }),
										KernelEventConstants.DATA_VERIFY);
					}

					// Closes the flag iterator of the item that reached the end of the loop body.
					if (it != null) {
						verifier.closeIterator(it);

					}
				}
			}
		}

	}

	/**
	 * Looks up the agreement codes linked to the national additional code in
	 * "UN_AGR_TAB".
	 * 
	 * @param natCode
	 * @return the agreement codes found, possibly empty
	 */

	private ArrayList<String> getAgreementCode(String natCode) {

		// A null or blank code returns an empty list without any lookup.
		ArrayList<String> agrCode = new ArrayList<String>();

		if (natCode != null && natCode.trim().length() > 0) {

			ArefHTCompatible verifier = VerifierDelegator
					.getVerifier(sad);

			// Collects every AGR_COD of the "UN_AGR_TAB" rows with this CP3_COD that are valid on
			// WDE, in iterator order and keeping duplicates.
			Iterator<String> it = verifier.find("UN_AGR_TAB",
					(Date) sad.ds("PTY").de("WDE").getContent(), "AGR_COD",
					"CP3_COD", natCode);

			while (it.hasNext()) {

				agrCode.add(it.next());

			}

			if (it != null) {
				verifier.closeIterator(it);
			}

		}

		return agrCode;
	}

	/**
	 * Checks if comm_code_ is in interval [lo,hi).
	 * 
	 * @param comm_code_
	 *            code to test
	 * @param lo
	 *            low interval value
	 * @param hi
	 *            high interval value
	 * @return true if 'comm_code_' is in [lo,hi)
	 */

	public boolean isInRange(String comm_code_, String lo, String hi) {

		// Throws NumberFormatException for non-digit input; apply catches it per interval.
		long comm_code = Long.parseLong(comm_code_);
		String concat = "0";

		// lo is right-padded with '0' up to the code length, e.g. lo "8471" with code "84713000"
		// becomes "84710000".
		int lo_length = lo.length();
		for (int j = comm_code_.length(); j > lo_length; j--)
			lo += concat;
		// A ':' in hi stands for 9 and makes the padding '9': hi "8471:" becomes "84719" and then
		// "84719999"; without ':' hi "8472" becomes "84720000".
		concat = (hi.indexOf(":") != -1) ? "9" : "0";
		hi = hi.replaceAll(":", "9");
		int hi_length = hi.length();
		for (int h = comm_code_.length(); h > hi_length; h--)
			hi += concat;

		long lo_ = Long.parseLong(lo);
		long ho_ = Long.parseLong(hi);

		// The upper bound is exclusive, so with hi "8471:" the code 84719999 itself fails while
		// 84719998 passes.
		if (lo_ <= comm_code && comm_code < ho_) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Parses the Hs Code.
	 * 
	 * @param line
	 *            intervals liste
	 * @return list, or null if the line cannot be parsed
	 */

	private Vector parseCode(String line) {

		Vector v = null;

		// The parser keeps static state: it is built once on an empty reader and then
		// re-initialised, so each result depends on the ReInit that comes right before Start.
		if (TariffManagementParser.tariffManagementParser == null) {
			TariffManagementParser.tariffManagementParser = new TariffManagementParser(new StringReader(""));
		} else {
			TariffManagementParser tariffManagementParser = TariffManagementParser.tariffManagementParser;

			TariffManagementParser.ReInit(System.in);

		}
		// Points the shared parser at the interval text, e.g. "0101..0105" after ConvertString.
		TariffManagementParser.ReInit(new StringReader(line));

		try {
			// On a ParseException the parser's error is logged and null is returned instead of a
			// list.
			TariffManagementParser.Start();
			v = TariffManagementParser.getIntervalList();
		} catch (ParseException pe) {
			TariffSyntaxClasses.ParserError pError = TariffManagementParser.getError();
			DebugOutput.print(pError.toString());
		}

		return v;

	}

	private static String lng(String property) {

		// The English text is the key of the message looked up in bundle "un.asybrk".
		return IntlObj.createMessage("un.asybrk", property);

	}

	/**
	 * Opens the attached finder for the given field.
	 * 
	 * @param d
	 *            linked field
	 */
	public void executeFinder(DataField d) {

		// Works on the page currently selected in the visual document, not on the page of a given
		// item.
		VisualPage vp = vd.getSelectedForm().getSelectedPage();

		if (vp == null) {
			return;
		}
		if (!d.isLinkedField()) {
			return;
		}
		// With no finder attached, the focused field's value is saved and a
		// PrepareAttachedFinderEvent is fired, and this call opens nothing.
		if (d.getAttachedFinder() == null) {
			ElfSystem.saveFocusedFieldInData();
			d.fire(new PrepareAttachedFinderEvent(d, null, d.getDocument(), null));
			return;
		}
		// Otherwise the finder starts with the key information of the linked field.
		LinkedFieldKeyInfo keyInfo = new LinkedFieldKeyInfo(d);
		VisualBinderManager.startAttachedFinder(vd, keyInfo);

	}

	/**
	 * Checks whether the requested and the previous activity of a 4 character
	 * extended procedure code are both warehouse actions.
	 * 
	 * @param extPrc
	 * @return true if PRV_ACT_COD and REQ_ACT_COD are warehouse actions
	 */
	public boolean check(String extPrc) {

		String cppTab = "UN_CPP_TAB";
		String cprTab = "UN_CPR_TAB";
		String prgCuo = "UN_PRG_CUO";
		String prgTab = "UN_PRG_TAB";
		String prvAct = "";
		String reqAct = "";
		int index = sad.ds("PTY").de("CLN").getInt(0);
		String index_ = (index == 0) ? "" : (index + 1) + "";

		// Null, empty and any code whose length is not 4 give false.
		if (!"".equals(extPrc) && extPrc != null) {
			String x = "";
			// Length of Nat Code has to be 4
			if (extPrc.length() == 4) {
				// Nat Code Downstream
				// Prv Activity

				x = extPrc.substring(2, 4);

				// For a code such as "1234", "34" is looked up in "UN_CPP_TAB" as the previous
				// activity and "12" in "UN_CPR_TAB" as the requested activity, both on WDE.
				ArefHTCompatible verifier1 = VerifierDelegator
						.getVerifier(sad);

				Iterator it1 = verifier1.find(cppTab,
						(Date) sad.ds("PTY").de("WDE").getContent(), "ACT_COD", "CPP_COD", x);

				// Only the first row is read; a missing row leaves the activity as "".
				if (it1.hasNext()) {
					String actCod = (String) it1.next();
					if (actCod != null) {
						prvAct = actCod;
					}
				}
				if (it1 != null) {
					verifier1.closeIterator(it1);
				}

				// Nat Code Upstream
				// Req Activity
				x = extPrc.substring(0, 2);

				ArefHTCompatible verifier2 = VerifierDelegator
						.getVerifier(sad);

				Iterator it2 = verifier2.find(cprTab,
						(Date) sad.ds("PTY").de("WDE").getContent(), "ACT_COD", "CPR_COD", x);

				if (it2.hasNext()) {
					String actCod = (String) it2.next();
					if (actCod != null) {
						reqAct = actCod;
					}
				}
				if (it2 != null) {
					verifier2.closeIterator(it2);
				}

				if (reqAct == null) {
					return false;
				}

				// True only when both activities are WAREHOUSE_BY_SAD or WAREHOUSE_BY_STOCK codes,
				// in any combination.
				if (((C_UNACTTAB.ACTIONS.WAREHOUSE_BY_SAD.getCode().equals(prvAct))
						|| (C_UNACTTAB.ACTIONS.WAREHOUSE_BY_STOCK.getCode().equals(prvAct)))
						&& ((C_UNACTTAB.ACTIONS.WAREHOUSE_BY_SAD.getCode().equals(reqAct)
								|| (C_UNACTTAB.ACTIONS.WAREHOUSE_BY_STOCK.getCode().equals(reqAct))))) {
					return true;
				}
			} else {
				return false;
			}

		}

		return false;
	}

	/**
	 * 
	 * @param cmpCode
	 *            company code to be validated
	 * @param agrCode
	 *            agreement codes
	 * @return the first agreement code the company is registered for, or null
	 */
	private String isValidCmp(String cmpCode, ArrayList<String> agrCode) {
		// Agreement codes are tried in list order, and the first one with a "UN_AGR_CMP" row for
		// this company on WDE is returned.
		String bResponse = null;
		for(int i = 0; i < agrCode.size(); i++) {
			if (cmpCode != null && agrCode != null) {
				// A blank company code matches no agreement, so the result stays null.
				if (cmpCode.trim().length() > 0 && agrCode.size() > 0) {

					ArefHTCompatible verifier = VerifierDelegator
							.getVerifier(sad);

					Iterator<String> it = verifier.find("UN_AGR_CMP",
							(Date) sad.ds("PTY").de("WDE").getContent(), "CMP_COD",
							new String[] { "AGR_COD", "CMP_COD" },
							new String[] { agrCode.get(i), cmpCode });

					if (it.hasNext()) {
						bResponse = agrCode.get(i);
						return bResponse;
					}

					if (it != null) {
						verifier.closeIterator(it);
					}
				}
			}
		}
		return bResponse;
	}

	/**
	 * 
	 * @param ChIn
	 *            commodity code (interval)
	 * @param pattern
	 *            separator
	 * @return commodity code (interval) with each separator replaced by ".."
	 */
	private String ConvertString(String ChIn, String pattern) {
		// replaceAll reads pattern as a regular expression; "," has no special meaning there, so
		// "0101,0105" becomes "0101..0105".
		return ChIn.replaceAll(pattern, "..");
	}
}
