/*
 * When the "Client.AW.Man" property is "1", this rule checks a declaration's bills of lading
 * against its manifest on the server and blocks the event if the check fails. It first filters by
 * operation ID, may stamp the reference year, and may copy item 1's transport reference onto other
 * items. It then gathers the bills, builds a criteria DataSet and sends it through middle event
 * 3082. It reads the answer in this order: MAN field, then PST field, then an ERR list matched
 * item by item, and otherwise a generic failure. Each failure consumes the event, either with a
 * modal dialog (directAsst) or with field errors.
 */
package un.broker.asysad.client.rules;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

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
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.broker.sharedUtils.ServerDate;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.util.AWUtil;

/**
 * Holds the declaration it checks; every read and write in apply goes through this reference.
 */
public class R_ChkBLWriteOff extends Rule {
   private D_asysad doc;

   public R_ChkBLWriteOff(D_asysad doc) {
      this.doc = doc;
   }

   public void apply(KernelEvent e) {
      if(!"1".equals(GlobalConfigUtilities.getProperty(this.doc, "Client.AW.Man"))) {
         return;
      } else {
         // Events that are not PrepareDocumentToSendEvent keep op at 0. No branch below lists 0,
         // so such events get the full check.
         int op = 0;
         if(e instanceof PrepareDocumentToSendEvent) {
            PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent)e;
            op = ev.getOperation().getID();
         }

         // Operation 261 on a declaration with a blank AST.SER is skipped unless
         // ".AW.ManStd.Bol_Res" is "Y".
         if(op == 261 && "".equals(this.doc.ds("IDE").ds("AST").de("SER").getString("").trim()) && !"Y".equals(GlobalConfigUtilities.getProperty(".AW.ManStd.Bol_Res"))) {
            return;
         } else if(op == 275 || op == 272 || op == 270) {
            return;
         } else if(op != 281 && op != 289 && op != 288 && op != 287 && op != 286 && op != 352 && op != 351 && op != 354 && op != 355) {
            // When fullChk is false, only errors whose table row has "1" in column 2 are reported
            // (see the regChk test below). A Bol_Res of "Y" forces the full check for every
            // operation.
            boolean fullChk = true;
            if(op == 274 || op == 273 || op == 276 || op == 271) {
               fullChk = false;
            }

            if("Y".equals(GlobalConfigUtilities.getProperty(".AW.ManStd.Bol_Res"))) {
               fullChk = true;
            }

            // For operations 276 and 259, DEC.REF.YER is set to the server's current year
            // (Calendar field 1 is YEAR). That value is then recorded as the field's original
            // content.
            if(op == 276 || op == 259) {
               ServerDate s_date = new ServerDate();
               s_date.initServerDate(this.doc, e);
               Calendar cal = Calendar.getInstance();
               cal.setTime(s_date);
               int curYear = cal.get(1);
               this.doc.ds("DEC").ds("REF").de("YER").tryToSetContent(curYear);
               this.doc.ds("DEC").ds("REF").de("YER").changeOriginalContent();
            }

            KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)this.doc.ds("ITM");
            String manifestRef = this.doc.ds("IDE").de("MAN").getString("");
            // Without a manifest reference there is nothing to match against, so the rule accepts
            // the event.
            if("".equals(manifestRef)) {
               return;
            } else {
               KNumberedSubDocument itmCln = null;
               boolean directAsst = false;
               // Operation 281 was already filtered out above, so in practice only 297 sets this
               // flag.
               if(op == 281 || op == 297) {
                  directAsst = true;
               }

               // With SingleBol "Y", item 1's transport reference is copied onto items numbered 2,
               // 5, 8 and so on, and onto any item whose TAR.HSC.NB1 is filled. For example, with
               // 6 items, items 2 and 5 always receive it.
               boolean singleBol = "Y".equals(GlobalConfigUtilities.getProperty(".AW.ManStd.SingleBol"));
               String firstBL = itm_sds.at(1).ds("normal").ds("LNK").de("TPT").getContentString();

               for(int i = 0; i < itm_sds.countDocuments(); ++i) {
                  itmCln = itm_sds.at(i + 1);
                  if(singleBol && (!"".equals(itmCln.ds("TAR").ds("HSC").de("NB1").getString("")) || i + 1 == 2 || (i + 1) % 3 == 2)) {
                     itmCln.ds("normal").ds("LNK").de("TPT").tryToSetContent(firstBL);
                  }
               }

               // If the items yield no bills, there is nothing to write off, and the event passes.
               Map bills = AWUtil.getListOfBLs(itm_sds, e);
               if(bills.isEmpty()) {
                  return;
               } else {
                  DataSet criteria = new DataSet();
                  criteria.add("MAN").tryToSetContent(manifestRef);
                  criteria.add("BLS").tryToSetContent(bills);
                  criteria.add("CUO").tryToSetContent(this.doc.ds("IDE").ds("CUO").de("COD").getString(""));
                  String fld_cod = this.doc.ds("IDE").ds("TYP").de("SAD").getString("");
                  String fld_gpc = this.doc.ds("IDE").ds("TYP").de("PRC").getString("");
                  criteria.add("SAD").tryToSetContent(fld_cod);
                  criteria.add("PRC").tryToSetContent(fld_gpc);
                  criteria.add("FLW").tryToSetContent(sadUtil.getSADFlow(this.doc));
                  criteria.add("LOC").tryToSetContent(this.doc.ds("TPT").de("LOC").getString(""));
                  // The reference joins the customs office code, RYR, REG.SER and REG.NBR with
                  // single spaces, e.g. "office year series number".
                  String declRef = "";
                  declRef = this.doc.ds("IDE").ds("CUO").de("COD").getContentString();
                  declRef = declRef + " " + this.doc.ds("AST").de("RYR").getContentString();
                  declRef = declRef + " " + this.doc.ds("IDE").ds("REG").de("SER").getContentString();
                  declRef = declRef + " " + this.doc.ds("IDE").ds("REG").de("NBR").getContentString();
                  criteria.add("REF").tryToSetContent(declRef);
                  // TYP is 0 when AST.SER is blank. Otherwise it is 1, and the office,
                  // registration series and number, RYR and reference year are copied into nested
                  // IDE, AST and DEC segments.
                  if("".equals(this.doc.ds("IDE").ds("AST").de("SER").getString("").trim())) {
                     criteria.add("TYP").tryToSetContent(0);
                  } else {
                     criteria.add("TYP").tryToSetContent(1);
                     DataSet ide = criteria.seg("IDE");
                     DataSet cuo = ide.seg("CUO");
                     cuo.add("COD").tryToSetContent(this.doc.ds("IDE").ds("CUO").de("COD").getContent());
                     DataSet reg = ide.seg("REG");
                     reg.add("SER").tryToSetContent(this.doc.ds("IDE").ds("REG").de("SER").getContent());
                     reg.add("NBR").tryToSetContent(this.doc.ds("IDE").ds("REG").de("NBR").getContent());
                     DataSet ast = criteria.seg("AST");
                     ast.add("RYR").tryToSetContent(this.doc.ds("AST").de("RYR").getContentString());
                     DataSet dec = criteria.seg("DEC");
                     DataSet ref = dec.seg("REF");
                     ref.add("YER").tryToSetContent(this.doc.ds("DEC").ds("REF").de("YER").getContent());
                  }

                  // Builds a minimal nested copy holding only the document's normal.IDE.TYP.PRC,
                  // normal.IDE.TYP.SAD and normal.IDE.CUO.COD, and sends it under DOC.
                  DataSet docSad = new DataSet();
                  docSad.seg("normal").seg("IDE").seg("TYP").add("PRC");
                  docSad.ds("normal").ds("IDE").ds("TYP").de("PRC").copyFrom(this.doc.ds("normal").ds("IDE").ds("TYP").de("PRC"));
                  docSad.ds("normal").ds("IDE").ds("TYP").add("SAD");
                  docSad.ds("normal").ds("IDE").ds("TYP").de("SAD").copyFrom(this.doc.ds("normal").ds("IDE").ds("TYP").de("SAD"));
                  docSad.ds("normal").ds("IDE").seg("CUO").add("COD");
                  docSad.ds("normal").ds("IDE").ds("CUO").de("COD").copyFrom(this.doc.ds("normal").ds("IDE").ds("CUO").de("COD"));
                  criteria.add("DOC").tryToSetContent(docSad);
                  // Each failure branch below hides the error window, sets the error and consumes
                  // the event, then shows the window again. A null result, or one carrying none of
                  // MAN, PST or ERR, ends in the generic "Problem during BLs checking" error.
                  TransactionEvent te = this.doc.applyMiddleEvent(3082, criteria);
                  DataSet err = te.getResult();
                  if(err != null && err.de("MAN") != null) {
                     if(directAsst) {
                        this.printDirectError();
                        e.consume();
                        return;
                     } else {
                        this.doc.setErrorWindowVisible(false);
                        this.setError(this.doc.ds("IDE").de("MAN"), lng("Manifest does not exist"), KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
                        e.consume();
                        this.doc.setErrorWindowVisible(true);
                        return;
                     }
                  } else if(err != null && err.de("PST") != null) {
                     if(directAsst) {
                        this.printDirectError();
                        e.consume();
                        return;
                     } else {
                        this.doc.setErrorWindowVisible(false);
                        this.setError(this.doc.ds("IDE").de("MAN"), lng("Declaration before post entry not found in the system, B/L write-off not possible"), KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
                        e.consume();
                        this.doc.setErrorWindowVisible(true);
                        return;
                     }
                  } else if(err != null && err.de("ERR") != null) {
                     // ERR holds a list of Object[] entries, and an empty list means every bill
                     // passed.
                     ArrayList errors = (ArrayList)err.de("ERR").getContent();
                     if(errors.size() == 0) {
                        return;
                     } else {
                        KNumberedSubDocument itm = null;
                        boolean atLeastOneError = false;

                        // Each item is matched against the server entries by its transport
                        // reference and its SLN line, via containsBLRef.
                        for(int i = 0; i < itm_sds.countDocuments(); ++i) {
                           itm = itm_sds.at(i + 1);
                           String billRef = itm.ds("normal").ds("LNK").de("TPT").getString("");
                           String billRefLine = itm.ds("normal").ds("LNK").de("SLN").getString("");
                           ArrayList errorsList = this.containsBLRef(errors, billRef, billRefLine);

                           for(int j = 0; j < errorsList.size(); ++j) {
                              Object[] errorsTable = (Object[])errorsList.get(j);
                              // Entry slot 0 is the code that indexes errorManifestWO2. Code 0
                              // means no error. Column 0 of the row is the message and column 1
                              // lists the fields to flag.
                              int error = ((Integer)errorsTable[0]).intValue();
                              if(error != 0) {
                                 boolean regChk = C_asysad.errorManifestWO2[error][2].equals("1");
                                 if(fullChk || regChk) {
                                    MessageDestination cleanCheck = this.getMessageDestination(error, itm);
                                    // Codes 9 and 10 are reported only when the item's package
                                    // type code equals the code carried in entry slot 1.
                                    if(error == 9 || error == 10) {
                                       String itemPckCode = itm.ds("PCK").ds("TYP").de("COD").getString("");
                                       String errorPckCode = (String)errorsTable[1];
                                       if(itemPckCode.equals(errorPckCode)) {
                                          atLeastOneError = true;
                                          this.setError(cleanCheck, lng(C_asysad.errorManifestWO2[error][0]) + ", " + billRef, cleanCheck, KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
                                       }
                                    } else {
                                       atLeastOneError = true;
                                       this.setError(cleanCheck, lng(C_asysad.errorManifestWO2[error][0]) + ", " + billRef, cleanCheck, KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
                                    }
                                 }
                              }
                           }
                        }

                        // The event is consumed only if at least one error was actually set;
                        // errors filtered out by fullChk or the package check let it pass.
                        if(atLeastOneError) {
                           if(directAsst) {
                              this.printDirectError();
                              e.consume();
                           } else {
                              this.doc.setErrorWindowVisible(false);
                              e.consume();
                              this.doc.setErrorWindowVisible(true);
                           }
                        }

                     }
                  } else if(directAsst) {
                     this.printDirectError();
                     e.consume();
                     return;
                  } else {
                     this.doc.setErrorWindowVisible(false);
                     this.setError(this.doc.ds("IDE").de("MAN"), lng("Problem during BLs checking"), KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
                     e.consume();
                     this.doc.setErrorWindowVisible(true);
                     return;
                  }
               }
            }
         }
      }
   }

   /**
    * Column 1 of the error row is a comma-separated list of field paths. Each path is looked up
    * with findData on the item, and the results are combined with getList, so "A,B" yields two
    * destinations.
    */
   private MessageDestination getMessageDestination(int error, KNumberedSubDocument itmNormal) {
      MessageDestination[] md = null;
      String fields = C_asysad.errorManifestWO2[error][1];
      String[] fieldsTable = fields.split(",");
      md = new MessageDestination[fieldsTable.length];

      for(int i = 0; i < fieldsTable.length; ++i) {
         md[i] = (DataField)itmNormal.findData(fieldsTable[i]);
      }

      return getList(md);
   }

   /**
    * Collects the server entries that concern one item. Slot 0 is the error type as a string and
    * slot 1 is the reference. Types 26, 27 and 28 compare against the reference plus "//" plus the
    * line, e.g. "BL1//3". Each match becomes {Integer type, slot 2 or ""}. A non-numeric type
    * makes new Integer throw NumberFormatException.
    */
   private ArrayList containsBLRef(ArrayList errors, String billRef, String billRefLine) {
      ArrayList resultList = new ArrayList();

      for(int i = 0; i < errors.size(); ++i) {
         Object[] table = (Object[])errors.get(i);
         String errType = (String)table[0];
         String strRef = billRef;
         if("26".equals(errType) || "27".equals(errType) || "28".equals(errType)) {
            strRef = billRef + "//" + billRefLine;
         }

         if(strRef.equals(table[1])) {
            resultList.add(new Object[]{new Integer(errType), table.length == 3?(String)table[2]:""});
         }
      }

      return resultList;
   }

   /**
    * Shown instead of field errors when directAsst is set, telling the user to retrieve the
    * declaration.
    */
   private void printDirectError() {
      KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Impossible to assess this declaration!") + "\n" + lng("Please retrieve this declaration and check it."));
   }

   /**
    * Resolves a message key through IntlObj in the "un.asybrk" bundle.
    */
   private static String lng(String property) {
      return IntlObj.createMessage("un.asybrk", property);
   }
}
