package un.broker.asysad.client;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Vector;

import so.kernel.client.ClientDocument;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.DataVerifierRule;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.RuleInterface;
import so.kernel.core.client.rules.KR_Export;
import so.kernel.core.client.rules.KR_Import;
import so.kernel.core.client.rules.KR_PrintWYSIWYG;
import so.kernel.core.rules.KR_PrintDocument;

import un.adtcommons.client.rules.R_ManageTableActions;
import un.adtcommons.visual.ClientProgressBarFactory;
import un.adtcommons.visual.ProgressBar;
import un.broker.asysad.DS_Att;
import un.broker.asysad.DS_Sup;
import un.broker.asysad.D_asysad;
import un.broker.asysad.R_ChkTrsAcc;
import un.broker.asysad.R_DoTaxation;
import un.broker.asysad.R_VerifyDecCmpAuthorization;
import un.broker.asysad.R_VerifyMultipleDeclarantAuthorization;
import un.broker.asysad.X_asysad;
import un.broker.asysad.client.rules.R_AddCtn;
import un.broker.asysad.client.rules.R_AddPreviousDocument;
import un.broker.asysad.client.rules.R_AfterXMLImportMng;
import un.broker.asysad.client.rules.R_AssessRegDirect_Check;
import un.broker.asysad.client.rules.R_AssessRegisterDirect;
import un.broker.asysad.client.rules.R_BlackBook;
import un.broker.asysad.client.rules.R_ChangeWorkingModeWhenXMLImport;
import un.broker.asysad.client.rules.R_CheckImpLic;
import un.broker.asysad.client.rules.R_CheckPhytoLink;
import un.broker.asysad.client.rules.R_ChkAllTsc;
import un.broker.asysad.client.rules.R_ChkAuthorisedOffice;
import un.broker.asysad.client.rules.R_ChkBLField;
import un.broker.asysad.client.rules.R_ChkBLWriteOff;
import un.broker.asysad.client.rules.R_ChkBlBlocSplit;
import un.broker.asysad.client.rules.R_ChkCmp;
import un.broker.asysad.client.rules.R_ChkCmpGtyAcc;
import un.broker.asysad.client.rules.R_ChkDec;
import un.broker.asysad.client.rules.R_ChkExited;
import un.broker.asysad.client.rules.R_ChkKeys;
import un.broker.asysad.client.rules.R_ChkLanguage;
import un.broker.asysad.client.rules.R_ChkPEOperation;
import un.broker.asysad.client.rules.R_ChkPrp;
import un.broker.asysad.client.rules.R_ChkScan;
import un.broker.asysad.client.rules.R_ChkScanItm;
import un.broker.asysad.client.rules.R_ChkSuspProc;
import un.broker.asysad.client.rules.R_ChkUsrAccessRights;
import un.broker.asysad.client.rules.R_ChkVehicleOnSadGsg;
import un.broker.asysad.client.rules.R_Chk_Nber_Items;
import un.broker.asysad.client.rules.R_CleanCont;
import un.broker.asysad.client.rules.R_CleanDocumentAfterOperation;
import un.broker.asysad.client.rules.R_CleanDocumentIfClosing;
import un.broker.asysad.client.rules.R_CleanServerMessageFromTaxation;
import un.broker.asysad.client.rules.R_CountImpLic;
import un.broker.asysad.client.rules.R_CtnChkClient;
import un.broker.asysad.client.rules.R_CtnrClient;
import un.broker.asysad.client.rules.R_DelCtn;
import un.broker.asysad.client.rules.R_DeleteRel;
import un.broker.asysad.client.rules.R_DoTariff;
import un.broker.asysad.client.rules.R_DynamicLabels;
import un.broker.asysad.client.rules.R_EditableNameFieldVehicle;
import un.broker.asysad.client.rules.R_EncryptPINCode;
import un.broker.asysad.client.rules.R_EndOfTransaction;
import un.broker.asysad.client.rules.R_ExaminerAssignment;
import un.broker.asysad.client.rules.R_ExecSuspProc;
import un.broker.asysad.client.rules.R_ExportRelease;
import un.broker.asysad.client.rules.R_FillFieldPrvDoc;
import un.broker.asysad.client.rules.R_Final_Action;
import un.broker.asysad.client.rules.R_Full_History;
import un.broker.asysad.client.rules.R_GeneratePrdSumDcl;
import un.broker.asysad.client.rules.R_GetBol;
import un.broker.asysad.client.rules.R_GetLoginName;
import un.broker.asysad.client.rules.R_GetPreviousDocumentData;
import un.broker.asysad.client.rules.R_GetVehicleDataFromWaybill;
import un.broker.asysad.client.rules.R_History;
import un.broker.asysad.client.rules.R_ImportXLS;
import un.broker.asysad.client.rules.R_Itm_Delete;
import un.broker.asysad.client.rules.R_Itm_New;
import un.broker.asysad.client.rules.R_Itm_Switch_Scroll;
import un.broker.asysad.client.rules.R_LaunchXMLExport;
import un.broker.asysad.client.rules.R_ListContainers;
import un.broker.asysad.client.rules.R_ListContainersData;
import un.broker.asysad.client.rules.R_Load_SadItmAdm;
import un.broker.asysad.client.rules.R_LodgementChecks;
import un.broker.asysad.client.rules.R_MOP;
import un.broker.asysad.client.rules.R_ManageAsnEvent;
import un.broker.asysad.client.rules.R_ManageAttDoc;
import un.broker.asysad.client.rules.R_ManageFocus;
import un.broker.asysad.client.rules.R_ManageIntForm;
import un.broker.asysad.client.rules.R_ManageItmVisualEvents;
import un.broker.asysad.client.rules.R_ManageLoadingListVisibilty;
import un.broker.asysad.client.rules.R_ManageSelCtrlVisibilty;
import un.broker.asysad.client.rules.R_ManageTotalLabel;
import un.broker.asysad.client.rules.R_ManageViewBolEvent;
import un.broker.asysad.client.rules.R_ManageViewExitNoteEvent;
import un.broker.asysad.client.rules.R_ManageViewInspActEvent;
import un.broker.asysad.client.rules.R_ManageViewLoadListPrintIcon;
import un.broker.asysad.client.rules.R_ManageViewRcptEvent;
import un.broker.asysad.client.rules.R_ManageViewVehicleForm;
import un.broker.asysad.client.rules.R_ManuelExaminerAssignment;
import un.broker.asysad.client.rules.R_NatAgreeNew;
import un.broker.asysad.client.rules.R_Nber_Items;
import un.broker.asysad.client.rules.R_OperationDone;
import un.broker.asysad.client.rules.R_P_ExaminerSadDetails;
import un.broker.asysad.client.rules.R_Print;
import un.broker.asysad.client.rules.R_PrintHistory;
import un.broker.asysad.client.rules.R_PrintLoadingList;
import un.broker.asysad.client.rules.R_PrintReleaseOrder;
import un.broker.asysad.client.rules.R_ProgressBar;
import un.broker.asysad.client.rules.R_PrvCommCode;
import un.broker.asysad.client.rules.R_Putdata;
import un.broker.asysad.client.rules.R_ReleaseOrder;
import un.broker.asysad.client.rules.R_RemoteCheck;
import un.broker.asysad.client.rules.R_RerouteOrClear;
import un.broker.asysad.client.rules.R_SaveStamp;
import un.broker.asysad.client.rules.R_ScanSettings;
import un.broker.asysad.client.rules.R_SelectItem;
import un.broker.asysad.client.rules.R_SuspProcAfterXML;
import un.broker.asysad.client.rules.R_TaxesList;
import un.broker.asysad.client.rules.R_Total_Pack;
import un.broker.asysad.client.rules.R_VAL_Init_Document;
import un.broker.asysad.client.rules.R_VerifyPreviousDocument;
import un.broker.asysad.client.rules.R_ViewBol;
import un.broker.asysad.client.rules.R_ViewCriteria;
import un.broker.asysad.client.rules.R_ViewExitNote;
import un.broker.asysad.client.rules.R_ViewInspAct;
import un.broker.asysad.client.rules.R_ViewRcpt;
import un.broker.asysad.client.rules.R_ViewTotMass;
import un.broker.asysad.client.rules.R_Viewformvdf;
import un.broker.asysad.client.rules.VR_Done;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.core.rules.KR_HTConnectorFactory;

public class DC_asysad extends ClientDocument {
    public static Vector cty_list;

    /**
     * Adds cross-check lookup rules on the reference-data code and name fields of the general
     * segment. Pass lng_chg=true only when re-running after a language switch: old connector rules
     * are removed first, and the code fields are fired afterwards.
     */
    public static void define_ReferenceDataRulesGS(D_asysad doc, VD_asysad vd, boolean lng_chg) {
        doc.ds("PTY");
        DataSet ide = doc.ds("IDE");
        doc.ds("CMP");
        doc.ds("DEC");
        DataSet gen = doc.ds("GEN");
        DataSet tpt = doc.ds("TPT");
        DataSet fin = doc.ds("FIN");
        doc.ds("WHS");
        doc.ds("TRS");
        doc.ds("VGS");
        doc.ds("TOT");

        String bnk_tab = "UN_BNK_TAB";
        String bra_tab = "UN_BRA_TAB";
        String cuo_tab = "UN_CUO_TAB";
        String cty_tab = "UN_CTY_TAB";
        String top_tab = "UN_TOP_TAB";
        String loc_tab = "UN_LOC_TAB";

        // An explicit view locale takes precedence. Otherwise the language of the view's Locale is
        // used.
        String lng = (vd.locale == null) ? vd.getLocale().getLanguage() : vd.locale;
        Object[] indexes = sadUtil.getLngIndexes(doc, lng);
        ((Integer) indexes[0]).intValue();
        // The suffix picks the language-specific name or description column in the reference
        // tables. For example, index "2" turns "CUO_NAM" into "CUO_NAM2", while "4" and "5" fall
        // back to the unsuffixed column "CUO_NAM".
        String index_ = (String) indexes[1];
        if (index_.equals("4") || index_.equals("5"))
            index_ = "";

        // On a language change, the existing connector rules are stripped before new ones are
        // added below. Otherwise the rules bound to the previous language's columns would stay on
        // these fields next to the new ones.
        if(lng_chg){
            removeHTConnectorRule(doc.ds("GEN").ds("CTY").ds("EPT").de("COD"));
            removeHTConnectorRule(doc.ds("GEN").ds("CTY").ds("EPT").de("NAM"));
            removeHTConnectorRule(doc.ds("GEN").ds("CTY").ds("DES").de("COD"));
            removeHTConnectorRule(doc.ds("GEN").ds("CTY").ds("DES").de("NAM"));
            removeHTConnectorRule(fin.ds("BNK").de("COD"));
            removeHTConnectorRule(fin.ds("BNK").de("BRA"));
            removeHTConnectorRule(doc.ds("RLS").ds("CUO").de("COD"));
            removeHTConnectorRule(ide.ds("CUO").de("COD"));
            removeHTConnectorRule(tpt.ds("CUO").de("COD"));

            removeHTConnectorRule(fin.ds("TOP").de("COD"));
            removeHTConnectorRule(tpt.ds("LOP").de("COD"));
            removeHTConnectorRule(tpt.ds("LOP").de("NAM"));
            removeHTConnectorRule(tpt.ds("CUO").de("NAM"));
            removeHTConnectorRule(doc.ds("TRS").ds("DES").de("CUO"));
            removeHTConnectorRule(doc.ds("TRS").ds("DES").de("NAM"));
            removeHTConnectorRule(ide.ds("CUO").de("NAM"));
            removeHTConnectorRule(fin.ds("TOP").de("NAM"));
        }

        // Cross check of bank data
        Data[] targets = { fin.ds("BNK").de("NAM") };
        String[] targetsName = { "BNK_NAM" + index_ };
        // In this file, code-to-name lookups pass 0 with the *_COD column as key. Name-to-code
        // lookups pass 3 with the language-suffixed name column as key. The target column list
        // must be in the same order as the targets array.
        Rule rule = KR_HTConnectorFactory.getHTConnectorRule(doc, bnk_tab, 0, "BNK_COD", targets, targetsName);
        fin.ds("BNK").de("COD").addRule(rule, KernelEventConstants.DATA_VERIFY);
        // The branch lookup has no targets, so it validates the branch code against UN_BRA_TAB
        // without filling any other field.
        rule = KR_HTConnectorFactory.getHTConnectorRule(doc, bra_tab, 3, "BRA_COD", new Data[] {},
                new String[] {});
        fin.ds("BNK").de("BRA")
                .addRule(rule, KernelEventConstants.DATA_VERIFY);

        // Cross check on customs office Release
        // in case we veify CODE we want to fill the name
        Data[] targets1 = { doc.ds("RLS").ds("CUO").de("NAM") };

        // for names we want to lookup code
        String[] targets1Name = { "CUO_NAM" + index_ };

        // this is customs code
        Rule ruleTarget1 = KR_HTConnectorFactory.getHTConnectorRule(doc, cuo_tab, 0, "CUO_COD", targets1,
                targets1Name);

        // add rule to location of description
        doc.ds("RLS").ds("CUO").de("COD").addRule(ruleTarget1, KernelEventConstants.DATA_VERIFY);

        // Cross check of customs office IDE
        // in case we veify CODE we want to fill the name
        Data[] targets2 = { ide.ds("CUO").de("NAM") };

        // for names we want to lookup code
        String[] targets2Name = { "CUO_NAM" + index_ };

        // this is customs code
        Rule ruleTarget2 = KR_HTConnectorFactory.getHTConnectorRule(doc, cuo_tab, 0, "CUO_COD", targets2,
                targets2Name);

        // add rule to location of description
        ide.ds("CUO").de("COD").addRule(ruleTarget2, KernelEventConstants.DATA_VERIFY);

        // Cross check on transport customs office
        // in case we verify CODE we want to fill the name
        Data[] targets3 = { tpt.ds("CUO").de("NAM") };

        // for names we want to look up code
        String[] targets3Name = { "CUO_NAM" + index_ };

        // this is customs code
        Rule ruleTarget3 = KR_HTConnectorFactory.getHTConnectorRule(doc, cuo_tab, 0, "CUO_COD", targets3,
                targets3Name);

        // add rule to location of description
        tpt.ds("CUO").de("COD").addRule(ruleTarget3, KernelEventConstants.DATA_VERIFY);

        // Cross check on transport customs office name
        Data[] targets31 = { tpt.ds("CUO").de("COD") };

        // The code column is never suffixed, because codes are the same for every language. Only
        // the name or description columns carry index_.
        String[] targets31Name = { "CUO_COD" };

        // This is a reverse lookup: a name entered in the current language fills the office code.
        Rule ruleTarget31 = KR_HTConnectorFactory.getHTConnectorRule(doc, cuo_tab, 3, "CUO_NAM" + index_,
                targets31, targets31Name);

        tpt.ds("CUO").de("NAM").addRule(ruleTarget31, KernelEventConstants.DATA_VERIFY);

        // Cross check on terms of payment Fin.TOP
        Data[] targets4 = { doc.ds("FIN").ds("TOP").de("NAM") };
        String[] targets4Name = { "TOP_DSC" + index_ };
        rule = KR_HTConnectorFactory.getHTConnectorRule(doc, top_tab, 0, "TOP_COD", targets4, targets4Name);
        fin.ds("TOP").de("COD").addRule(rule, KernelEventConstants.DATA_VERIFY);

        // Cross check on terms of payment Fin.TOP
        // for names we want to lookup code
        Data[] targets41 = { doc.ds("FIN").ds("TOP").de("COD") };
        String[] targets41Name = { "TOP_COD" };
        // this is term of payment
        rule = KR_HTConnectorFactory.getHTConnectorRule(doc, top_tab, 3, "TOP_DSC" + index_, targets41,
                targets41Name);
        // add rule to location of description
        fin.ds("TOP").de("NAM").addRule(rule, KernelEventConstants.DATA_VERIFY);

        // Cross check on transport location lop
        // in case we veify CODE we want to fill the name
        Data[] targets5 = { tpt.ds("LOP").de("NAM") };

        // for names we want to lookup code
        String[] targets5Name = { "LOC_DSC" + index_ };

        // this is location code
        Rule ruleTarget5 = KR_HTConnectorFactory.getHTConnectorRule(doc, loc_tab, 0, "LOC_COD", targets5,
                targets5Name);

        // add rule to location of description
        tpt.ds("LOP").de("COD").addRule(ruleTarget5, KernelEventConstants.DATA_VERIFY);

        // Cross check on transport location lop
        Data[] targets51 = { tpt.ds("LOP").de("COD") };

        String[] targets51Name = { "LOC_COD" };

        Rule ruleTarget51 = KR_HTConnectorFactory.getHTConnectorRule(doc, loc_tab, 3, "LOC_DSC" + index_,
                targets51, targets51Name);

        tpt.ds("LOP").de("NAM").addRule(ruleTarget51, KernelEventConstants.DATA_VERIFY);

        // Cross check on export country
        // in case we veify CODE we want to fill the name
        Data[] targets6 = { gen.ds("CTY").ds("EPT").de("NAM") };

        // for names we want to lookup code
        String[] targetsName6 = { "CTY_DSC" + index_ };

        // this is country code
        rule = KR_HTConnectorFactory.getHTConnectorRule(doc, cty_tab, 0, "CTY_COD", targets6, targetsName6);

        // add rule to location of description
        doc.ds("GEN").ds("CTY").ds("EPT").de("COD").addRule(rule, KernelEventConstants.DATA_VERIFY);

        // Cross check on export country name
        // in case we veify the name we want to fill the CODE
        Data[] targets61 = { gen.ds("CTY").ds("EPT").de("COD") };

        // for names we want to lookup code
        String[] targetsName61 = { "CTY_COD" };

        // this is country description
        rule = KR_HTConnectorFactory.getHTConnectorRule(doc, cty_tab, 3, "CTY_DSC" + index_, targets61,
                targetsName61);

        // add rule to location of description
        doc.ds("GEN").ds("CTY").ds("EPT").de("NAM").addRule(rule, KernelEventConstants.DATA_VERIFY);

        // Cross check on destination country
        // in case we veify CODE we want to fill the name
        Data[] targets7 = { gen.ds("CTY").ds("DES").de("NAM") };

        // for names we want to lookup code
        String[] targetsName7 = { "CTY_DSC" + index_ };

        // this is country code
        rule = KR_HTConnectorFactory.getHTConnectorRule(doc, cty_tab, 0, "CTY_COD", targets7, targetsName7);

        // add rule to location of description
        doc.ds("GEN").ds("CTY").ds("DES").de("COD").addRule(rule, KernelEventConstants.DATA_VERIFY);

        // Cross check on destination country name
        // in case we veify the name we want to fill the CODE
        Data[] targets71 = { gen.ds("CTY").ds("DES").de("COD") };

        // for names we want to lookup code
        String[] targetsName71 = { "CTY_COD" };

        // this is country description
        rule = KR_HTConnectorFactory.getHTConnectorRule(doc, cty_tab, 3, "CTY_DSC" + index_, targets71,
                targetsName71);
        // add rule to location of description
        doc.ds("GEN").ds("CTY").ds("DES").de("NAM").addRule(rule, KernelEventConstants.DATA_VERIFY);

        // The transit destination office code lives in field CUO, not COD. Its name is filled from
        // the language-suffixed office name column.
        Data[] targets8 = { doc.ds("TRS").ds("DES").de("NAM") };

        // for names we want to look up code
        String[] targets8Name = { "CUO_NAM" + index_ };

        // this is customs code
        rule = KR_HTConnectorFactory.getHTConnectorRule(doc, cuo_tab, 0, "CUO_COD", targets8, targets8Name);

        // add rule to location of description
        doc.ds("TRS").ds("DES").de("CUO").addRule(rule, KernelEventConstants.DATA_VERIFY);

        // Reverse lookup for the transit destination: the name fills the office code field CUO.
        Data[] targets81 = { doc.ds("TRS").ds("DES").de("CUO") };

        // for names we want to look up code
        String[] targets81Name = { "CUO_COD" };

        // this is customs office name
        rule = KR_HTConnectorFactory.getHTConnectorRule(doc, cuo_tab, 3, "CUO_NAM" + index_, targets81,
                targets81Name);

        // add rule to location of description
        doc.ds("TRS").ds("DES").de("NAM").addRule(rule, KernelEventConstants.DATA_VERIFY);


        // This runs only on a language change, and only after all the rules above have been
        // re-registered. Whatever event 19 triggers on these code fields therefore meets the
        // new-language rules, not an empty rule list.
        if(lng_chg) {
            doc.ds("GEN").ds("CTY").ds("DES").de("COD").fire(new KernelEvent(
                    doc.ds("GEN").ds("CTY").ds("DES").de("COD"), 19));
            doc.ds("GEN").ds("CTY").ds("EPT").de("COD").fire(new KernelEvent(
                    doc.ds("GEN").ds("CTY").ds("EPT").de("COD"), 19));
            fin.ds("BNK").de("COD").fire(new KernelEvent(fin.ds("BNK").de("COD"),
                    19));
            fin.ds("BNK").de("BRA").fire(new KernelEvent(fin.ds("BNK").de("BRA"),
                    19));
            doc.ds("RLS").ds("CUO").de("COD").fire(new KernelEvent(doc.ds("RLS").ds("CUO").de("COD"),
                    19));
            ide.ds("CUO").de("COD").fire(new KernelEvent(ide.ds("CUO").de("COD"),
                    19));
            tpt.ds("CUO").de("COD").fire(new KernelEvent(tpt.ds("CUO").de("COD"),
                    19));
            fin.ds("TOP").de("COD").fire(new KernelEvent(fin.ds("TOP").de("COD"),
                    19));
            tpt.ds("LOP").de("COD").fire(new KernelEvent(tpt.ds("LOP").de("COD"),
                    19));
        }

        // These document-level checks are added on every call of this method, including calls made
        // for a language change.
        doc.addRule(new R_CheckPhytoLink(doc), KernelEventConstants.DOCUMENT_VERIFY);
        doc.addRule(new R_CheckImpLic(doc), KernelEventConstants.DOCUMENT_VERIFY);
        doc.addRule(new R_CountImpLic(doc), KernelEventConstants.DOCUMENT_VERIFY);
    }

    /**
     * Adds cross-check lookup rules for one item. It covers package type, attached document types
     * and supplementary units. Rules are added only for the attached-document and
     * supplementary-unit rows that exist when it runs. Rows added later get none from this call.
     */
    public static void define_ReferenceDataRulesItem(D_asysad doc, VD_asysad vd, DataSet itm, boolean lng_chg) {
        DataSet vit = itm.ds("VIT");
        vit.ds("INV");
        vit.ds("EFR");
        vit.ds("IFR");
        vit.ds("INS");
        vit.ds("OTC");
        vit.ds("DED");
        // The property key starts with a dot and is compared case-insensitively, so "y" also
        // enables it. When enabled, the item gets a progress bar rule on event 1028 that uses the
        // view's progress bar, not this document's field.
        boolean is3ItemsPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage")) ;
        if (is3ItemsPage) {
            itm.addRule(new R_ProgressBar(vd, vd.getProgressBar()), 1028);
        }
        itm.ds("LNK").de("TPT").addRule(new R_ChkBlBlocSplit(), KernelEventConstants.DATA_CHANGED);
        DataSet pck = itm.ds("PCK");
        String pkg_tab = "UN_PKG_TAB";
        String atd_tab = "UN_ATD_TAB";
        String uom_tab = "UN_UOM_TAB";

        String lng = (vd.locale == null) ? vd.getLocale().getLanguage() : vd.locale;
        Object[] indexes = sadUtil.getLngIndexes(doc, lng);
        ((Integer) indexes[0]).intValue();
        String index_ = (String) indexes[1];
        if (index_.equals("4") || index_.equals("5"))
            index_ = "";

        if (lng_chg) {
            removeHTConnectorRule(pck.ds("TYP").de("COD"));
            removeHTConnectorRule(pck.ds("TYP").de("NAM"));

        }

        // Cross check on Item Package Type
        // in case we veify CODE we want to fill the name
        Data[] targets = { pck.ds("TYP").de("NAM") };
        // for names we want to lookup code
        String[] targetsName = { "PKG_DSC" };
        // this is a package type code
        Rule rule = KR_HTConnectorFactory.getHTConnectorRule(doc, pkg_tab, 0, "PKG_COD", targets, targetsName);
        // add rule to location of description
        pck.ds("TYP").de("COD")
                .addRule(rule, KernelEventConstants.DATA_VERIFY);

        // Cross check on Item Package Type
        // for names we want to lookup code
        Data[] targets2 = { pck.ds("TYP").de("COD") };
        // for names we want to lookup code
        String[] targets2Name = { "PKG_COD" };
        // this is a package type description
        Rule rule2 = KR_HTConnectorFactory
                .getHTConnectorRule(doc, pkg_tab, 3, "PKG_DSC", targets2, targets2Name);
        // add rule to location of description
        pck.ds("TYP").de("NAM").addRule(rule2, KernelEventConstants.DATA_VERIFY);

        // Cross check on Item Attached Document Type
        KNumberedSubDataSet att_sds = (KNumberedSubDataSet) itm.ds("ATD").ds("DOC");
        // The numbered sub-datasets are 1-based, and the loop runs up to and including
        // countDocuments(). An empty set adds no rules.
        for (int i = 1; i <= att_sds.countDocuments(); i++) {
            DS_Att att = (DS_Att) (Object) att_sds.at(i);
            // in case we veify CODE we want to fill the name
            if (lng_chg) {
                // Only the code field's connector is removed for attached documents. No
                // name-to-code rule is set on their NAM field here.
                removeHTConnectorRule(att.de("COD"));
            }
            targets = new Data[] { att.de("NAM") };

            // for names we want to lookup code
            // this is a Attached document type code
            String[] targetsName3 = { "ATD_DSC" };

            // rule2 is reused for each row, but every row gets its own rule instance bound to its
            // own NAM target.
            rule2 = KR_HTConnectorFactory.getHTConnectorRule(doc, atd_tab, 0, "ATD_COD", targets, targetsName3);

            // add rule to location of description
            att.de("COD").addRule(rule2, KernelEventConstants.DATA_VERIFY);

            if(lng_chg) {
                // This fires the code field of each attached-document row. The row's new rule is
                // already attached at this point.
                att.de("COD").fire(new KernelEvent(att.de("COD"), 19));
            }
        }

        // to check if picture is taken in case attached doc type is
        // picture
        doc.ds("TEM").ds("ATD").de("IMG").addRule(new R_ScanSettings(), KernelEventConstants.DATA_CHANGED);

        // Cross check on unit of measure
        // in case we veify CODE we want to fill the name
        targetsName = new String[] { "UOM_DSC" + index_ };
        // this is a unit of measure code

        KNumberedSubDataSet sup_sds = (KNumberedSubDataSet) itm.ds("TAR").ds("SUP");
        // Same 1-based inclusive loop as the attached documents above. Each supplementary-unit row
        // gets its own code-to-name rule.
        for (int i = 1; i <= sup_sds.countDocuments(); i++) {
            DS_Sup sup = (DS_Sup) (Object) sup_sds.at(i);
            targets = new Data[] { sup.de("NAM") };
            if (lng_chg) {
                removeHTConnectorRule(sup.de("COD"));
            }

            rule = KR_HTConnectorFactory.getHTConnectorRule(doc, uom_tab, 0, "UOM_COD",
                    targets, targetsName);

            // add rule to location of description
            sup.de("COD").addRule(rule, KernelEventConstants.DATA_VERIFY);
            if (lng_chg) {
                // This runs on a language change only, after the row's new rule is attached.
                sup.de("COD").fire(new KernelEvent(sup.de("COD"), 19));
            }
        }
    }

    /**
     * Removes every rule on the field whose runtime class is exactly
     * so.kernel.core.rules.KR_HTConnector. Subclasses and all other rule types are kept. A field
     * with no rules is left unchanged.
     */
    public static void removeHTConnectorRule(DataField d){
        for (Enumeration rules = d.getRules(); rules.hasMoreElements(); ) {
            RuleInterface rule = (RuleInterface) rules.nextElement();
            boolean remove = "so.kernel.core.rules.KR_HTConnector".equals(rule.getClass().getName());
            if(remove)  d.removeRule(rule);
        }
    }

    /**
     * One progress bar is shared by the final-action, taxation and progress-bar rules of this
     * document.
     */
    public ProgressBar progressBar = ClientProgressBarFactory.getInstance();

    /**
     * Registers rules that need only the document model, not the view.
     */
    void initRules(D_asysad doc) {

        // Lodgement checks on final action
        doc.addRule(new R_LodgementChecks(), KernelEventConstants.FINAL_ACTION_REQUESTED);

        // clean server messages coming from taxation
        doc.addRule(new R_CleanServerMessageFromTaxation(doc), KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
        // Define printing rules
        doc.addRule(new P_AssessmentNotice(doc), new KernelEvent(4026));
        doc.addRule(new P_InformationPage(doc), new KernelEvent(4030));

        doc.addRule(new R_ChkAllTsc(), KernelEventConstants.DOCUMENT_VERIFY);

        // rule to change document state after closing document.
        doc.addRule(new R_CleanDocumentIfClosing(), KernelEventConstants.DOCUMENT_CLOSED);
        // clean document after operation end
        doc.addRule(new R_CleanDocumentAfterOperation(), KernelEventConstants.OPERATION_DONE);

        // rule that enable saving
        doc.addRule(new R_SaveStamp(), KernelEventConstants.FINAL_ACTION_REQUESTED);
        // Check company and guarantee link rules
        doc.addRule(new R_ChkCmpGtyAcc(doc), KernelEventConstants.DOCUMENT_VERIFY);
        // A separate R_ChkCmpGtyAcc instance also runs when the guarantee name changes, besides
        // the document-level check.
        doc.ds("FIN").ds("GTY").de("NAM").addRule(new R_ChkCmpGtyAcc(doc), KernelEventConstants.DATA_CHANGED);

        doc.addRule(new R_ChkSuspProc(doc), KernelEventConstants.DOCUMENT_VERIFY);

        // check if blocl code is cahnged
        doc.ds("IDE").de("MAN").addRule(new R_ChkBlBlocSplit(), KernelEventConstants.DATA_CHANGED);
        // The same split check is triggered by the item transport link, the manifest field and the
        // office code.
        doc.ds("IDE").ds("CUO").de("COD").addRule(new R_ChkBlBlocSplit(), KernelEventConstants.DATA_CHANGED);
        // chk Qty field in Waybill page when(Previous SAD is register ,
        // Re-use quantity field )
        doc.ds("TEM").de("QTY").addRule(new R_FillFieldPrvDoc(doc), KernelEventConstants.DATA_VERIFY);
        // Manual asignment used in combination with automatic
        // assignement in final action
        doc.addRule(new R_ManuelExaminerAssignment(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);

        // Automatic examiner assignment
        doc.addRule(new R_ExaminerAssignment(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.addRule(new R_LaunchXMLExport(doc), KernelEventConstants.OPERATION_DONE);
        // rule to get logged in user name
        doc.addRule(new R_GetLoginName(), KernelEventConstants.DOCUMENT_INIT);
        // export release
        doc.addRule(new R_ExportRelease(), KernelEventConstants.FINAL_ACTION_REQUESTED);
        // print release order
        doc.addRule(new PR_ReleaseOrder(doc), new KernelEvent(1123));
        // release order
        doc.addRule(new R_ReleaseOrder(), KernelEventConstants.FINAL_ACTION_REQUESTED);
        // rerout or clear
        doc.addRule(new R_RerouteOrClear(), KernelEventConstants.FINAL_ACTION_REQUESTED);

        doc.addRule(new R_PrintReleaseOrder(), KernelEventConstants.FINAL_ACTION_REQUESTED);

        doc.addRule(new R_ChkExited(), KernelEventConstants.FINAL_ACTION_REQUESTED);
        // check user access rights
        doc.addRule(new R_ChkUsrAccessRights(), KernelEventConstants.DOCUMENT_INIT);
        doc.addRule(new R_ChkUsrAccessRights(), KernelEventConstants.DOCUMENT_VERIFY);
        // One R_ViewCriteria instance serves both the final action and event 1039.
        R_ViewCriteria viewCriteria = new R_ViewCriteria();
        doc.addRule(viewCriteria, KernelEventConstants.FINAL_ACTION_REQUESTED);
        // click on view criteria button
        doc.addRule(viewCriteria, 1039);
        // rule to change Gui after operation done
        doc.addRule(R_OperationDone.sharedInstance(), KernelEventConstants.OPERATION_DONE);
        // define VAL init
        doc.addRule(new R_VAL_Init_Document(), KernelEventConstants.DOCUMENT_INIT);
        // add rule to view history page.
        R_History viewHistory = new R_History();
        // One instance of each history rule answers both the final action and its own event (3042
        // or 3055).
        doc.addRule(viewHistory, KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.addRule(viewHistory, 3042);
        // add rule to view full history page.
        R_Full_History viewFullHistory = new R_Full_History();
        doc.addRule(viewFullHistory, KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.addRule(viewFullHistory, 3055);

        doc.addRule(new R_AssessRegisterDirect(), KernelEventConstants.OPERATION_DONE);
        doc.addRule(new R_RemoteCheck(), 3053);



        // R_Final_Action and the taxation rule below share this document's progress bar.
        doc.addRule(new R_Final_Action(this.progressBar), KernelEventConstants.FINAL_ACTION_REQUESTED);
        // To set Total number of items and total number of
        // packages
        doc.addRule(new R_Nber_Items(), KernelEventConstants.DOCUMENT_VERIFY);
        doc.addRule(new R_Total_Pack(), KernelEventConstants.DOCUMENT_VERIFY);
        // To Check if it is PE operation or Normal operation
        doc.addRule(new R_ChkPEOperation(), KernelEventConstants.DOCUMENT_VERIFY);

        // taxation on document verify
        doc.addRule(new DataVerifierRule(new R_DoTaxation(doc, "Client", this.progressBar)),
                KernelEventConstants.DOCUMENT_VERIFY);

        // Rule to delete all relationship if document is delated.
        doc.addRule(new R_DeleteRel(doc), KernelEventConstants.DOCUMENT_VERIFY);
        doc.addRule(new R_VerifyPreviousDocument(doc), KernelEventConstants.DOCUMENT_VERIFY);

        // Event 1324 has four registrations here: suspension procedure after XML, import
        // post-processing, the XML import itself and a working-mode change. A view-aware
        // R_SuspProcAfterXML is added to 1324 again in the other initRules.
        doc.addRule(new R_SuspProcAfterXML(doc), 1324);

        doc.addRule(new R_AfterXMLImportMng(doc), 1324);

        doc.addRule(
                new KR_Import(doc, 1324, X_asysad.getDocumentToXMLSpecImport()),
                1324);

        doc.addRule(new R_ChangeWorkingModeWhenXMLImport(doc), 1324);

        // XML export has two rules: event 1334 with the standard spec, and event 1335 with the
        // same spec and the extra flag set to true.
        doc.addRule(
                new KR_Export(doc, 1334, X_asysad.getDocumentToXMLSpecExport()),
                1334);

        doc.addRule(
                new KR_Export(doc, 1335, true, X_asysad.getDocumentToXMLSpecExport()),
                1335);

        // These instances are not kept or registered here. Anything they do happens inside their
        // constructors.
        new R_ChkScan(doc);
        new R_ChkScanItm(doc);
        // One company check instance is shared by the exporter, consignee and fiscal code fields.
        Rule chkCmp = new R_ChkCmp(doc);
        Rule chkDec = new R_ChkDec(doc);
        DataSet cmp = doc.ds("CMP");
        DataSet dec = doc.ds("DEC");
        cmp.ds("EXP").de("COD").addRule(chkCmp, KernelEventConstants.DATA_VERIFY);
        cmp.ds("CON").de("COD").addRule(chkCmp, KernelEventConstants.DATA_VERIFY);
        cmp.ds("FIS").de("COD").addRule(chkCmp, KernelEventConstants.DATA_VERIFY);
        // The declarant check runs both on the declarant code field and on document verify.
        dec.de("COD").addRule(chkDec, KernelEventConstants.DATA_VERIFY);
        doc.addRule(chkDec, KernelEventConstants.DOCUMENT_VERIFY);

        Rule chkPrp = new R_ChkPrp(doc);
        doc.ds("TRS").ds("RSP").de("COD").addRule(chkPrp, KernelEventConstants.DATA_VERIFY);

        // This comparison is case-sensitive, unlike the BlackBook and 3-items checks. Only an
        // exact "Y" skips R_ChkTrsAcc on the guarantee name.
        if (!"Y".equals(GlobalConfigUtilities.getProperty("Client.AW.GtyStd.T1IndCompGty")))
            doc.ds("FIN").ds("GTY").de("NAM").addRule(new R_ChkTrsAcc(), KernelEventConstants.DATA_VERIFY);

        // check office of transport
        doc.ds("IDE").ds("CUO").de("COD").addRule(new R_ChkAuthorisedOffice(), KernelEventConstants.DATA_VERIFY);
        // check modilite of payment
        doc.ds("FIN").de("ACC").addRule(new R_MOP(), KernelEventConstants.DATA_VERIFY);
        // add previous document
        doc.addRule(new R_AddPreviousDocument(doc), 2048);

        // Rule to verify BL
        doc.addRule(new R_ChkBLField(doc), KernelEventConstants.DOCUMENT_VERIFY);

        // BL write off check
        doc.addRule(new R_ChkBLWriteOff(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);
        // R_DynamicLabels() to change labels
        doc.addRule(new R_DynamicLabels(), KernelEventConstants.DOCUMENT_INIT);

        doc.addRule(new R_Chk_Nber_Items(), KernelEventConstants.DOCUMENT_VERIFY);

        doc.addRule(new R_CtnChkClient(), KernelEventConstants.DOCUMENT_VERIFY);
        // assessment and register of direct trasit and check does
        // it have import item
        doc.addRule(new R_AssessRegDirect_Check(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);

        doc.addRule(new R_CheckImpLic(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);
        // encrypt PIN code
        doc.addRule(new R_EncryptPINCode(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);

    }

    /**
     * Registers rules that need the view: vehicle page, printing, item navigation, containers,
     * tariff and optional PDF printing. It also adds the reference-data lookups for the general
     * segment and for each existing item.
     */
    void initRules(D_asysad doc, VD_asysad vd) {

        // Exact, case-sensitive "Y" is required. Any other value, or a missing property, leaves
        // the declarant/office check off.
        if ("Y".equals(GlobalConfigUtilities.getProperty("Client.jm.asysad.verifyDecCmpAuth"))) {
            // Match declarant with Authorised customs office
            doc.addRule(new R_VerifyDecCmpAuthorization(doc), KernelEventConstants.DOCUMENT_VERIFY);
        }
        // Multiple-declarant authorization is always on. Separate instances check at document
        // level and on the declarant code field.
        doc.addRule(new R_VerifyMultipleDeclarantAuthorization(doc), KernelEventConstants.DOCUMENT_VERIFY);
        doc.ds("DEC").de("COD").addRule(new R_VerifyMultipleDeclarantAuthorization(doc), KernelEventConstants.DATA_VERIFY);

        // The vehicle page rules are registered only when this property is exactly "Y".
        if ("Y".equals(GlobalConfigUtilities.getProperty("Client.un.asybrk.asysad.vehiclePage"))) {

            //Vehicle Page
            R_ManageViewVehicleForm ruleVehicleForm = new R_ManageViewVehicleForm(doc, vd);
            doc.addRule(ruleVehicleForm, KernelEventConstants.GUI_DOCUMENT_INIT);
            doc.addRule(ruleVehicleForm, 12024);
            doc.addRule(ruleVehicleForm, KernelEventConstants.GUI_DOCUMENT_INIT);
            doc.addRule(ruleVehicleForm, KernelEventConstants.DOCUMENT_VERIFY);

            // fieldFrom, fieldTo and keys are parallel arrays of 23 entries, matched by index.
            // Each fieldTo entry is the fieldFrom path without the "TEM.VEH." prefix. Adding or
            // removing a field means changing all three arrays at the same position.
            String[] fieldFrom = {
                    "TEM.VEH.ITM", //0
                    "TEM.VEH.VIN", //1
                    "TEM.VEH.CHA", //2
                    "TEM.VEH.ENG.NBR", //3
                    "TEM.VEH.ENG.CAP", //4
                    "TEM.VEH.WGT", //5
                    "TEM.VEH.ODO",  //6
                    "TEM.VEH.YER", //7
                    "TEM.VEH.COL", //8
                    "TEM.VEH.CON", //9
                    "TEM.VEH.SEA", //10
                    "TEM.VEH.DOR", //11
                    "TEM.VEH.TYR", //12
                    "TEM.VEH.BRD.COD", //13
                    "TEM.VEH.BRD.NAM", //14
                    "TEM.VEH.MOD.COD", //15
                    "TEM.VEH.MOD.NAM", //16
                    "TEM.VEH.DRV.COD", //17
                    "TEM.VEH.DRV.NAM", //18
                    "TEM.VEH.FUL.COD",  //19
                    "TEM.VEH.FUL.NAM", //20
                    "TEM.VEH.LIC", //21
                    "TEM.VEH.FLG" //22
            };
            String[] fieldTo = {
                    "ITM", "VIN",//chassis
                    "CHA",
                    "ENG.NBR",
                    "ENG.CAP",
                    "WGT", "ODO",
                    "YER", "COL", "CON", "SEA", "DOR",
                    "TYR", "BRD.COD", "BRD.NAM", "MOD.COD",
                    "MOD.NAM", "DRV.COD", "DRV.NAM", "FUL.COD", "FUL.NAM", "LIC",
                    "FLG"
            };
            // The flags set to true are at indexes 0, 2, 3, 4, 14 and 15, which are ITM, CHA,
            // ENG.NBR, ENG.CAP, BRD.NAM and MOD.COD. The row counts are 7, 9 and 7, which total
            // 23.
            boolean[] keys = {
                    true, false, true, true, true, false, false,
                    false, false, false, false, false, false, false, true, true,
                    false, false, false, false, false, false, false
            };
            // The rule is built with events 12029 and 12031. Update (12030), load (12032) and
            // cancel (12033) are set afterwards. The same instance is registered for all five
            // events below, so it keeps one state across them.
            R_ManageTableActions manageVehicleTbl = new R_ManageTableActions(vd, 12029, 12031, false,
                    "VEH", fieldFrom, fieldTo, keys, null, "getVehicleTable");
            manageVehicleTbl.setShowWarningDeleteMessage(true);
            manageVehicleTbl.setShowWarningAddMessage(true);
            manageVehicleTbl.setUpdateEventId(12030);
            manageVehicleTbl.setAfterUpdateMethod("setVisibleAfterUpdateButtons");
            //add event to view Vehicle page with Load event
            manageVehicleTbl.setLoadEventId(12032);
            // The after-load method depends on the started operation. "View" gets
            // setVisibleAfterTblRowClick, and any other operation gets setVisibleAfterLoadButtons.
            // With no started operation, no after-load method is set.
            if(doc.getStartedOperation()!=null) {
                if (doc.getStartedOperation().equals("View")) {
                    manageVehicleTbl.setAfterLoadMethod("setVisibleAfterTblRowClick");
                } else {
                    manageVehicleTbl.setAfterLoadMethod("setVisibleAfterLoadButtons");
                }
            }
            manageVehicleTbl.setCancelUpdateEventId(12033);
            doc.addRule(manageVehicleTbl, 12029);
            doc.addRule(manageVehicleTbl, 12031);
            doc.addRule(manageVehicleTbl, 12032);
            doc.addRule(manageVehicleTbl, 12030);
            doc.addRule(manageVehicleTbl, 12033);

            // Rule to make editable some field of Vehicle page
            R_EditableNameFieldVehicle editableVehicle = new R_EditableNameFieldVehicle(doc);
            // One R_EditableNameFieldVehicle instance is shared by the brand, model and fuel code
            // fields.
            doc.ds("TEM").ds("VEH").ds("BRD").de("COD")
                    .addRule(editableVehicle, KernelEventConstants.DATA_VERIFY);

            doc.ds("TEM").ds("VEH").ds("MOD").de("COD")
                    .addRule(editableVehicle, KernelEventConstants.DATA_VERIFY);

            doc.ds("TEM").ds("VEH").ds("FUL").de("COD")
                    .addRule(editableVehicle, KernelEventConstants.DATA_VERIFY);
            // when we change vehicle item, we check if this vehicle on sad_gsg or not and we replace it by text representation
            R_ChkVehicleOnSadGsg chkVehicle = new R_ChkVehicleOnSadGsg();
            doc.addRule(chkVehicle, 12029);
            doc.addRule(chkVehicle, 12030);
            doc.addRule(chkVehicle, KernelEventConstants.DOCUMENT_VERIFY);

            doc.ds("TEM").ds("VEH").de("CHA").addRule(
                    new R_GetVehicleDataFromWaybill(doc, vd),
                    KernelEventConstants.DATA_VERIFY);
        }

        // rule to display imported data from xls in View Table form
        doc.addRule(new R_Viewformvdf(doc, vd), 17580);

        // rule to get the bill of lading
        doc.addRule(new R_GetBol(doc, vd), 4124);

        doc.addRule(new R_SelectItem(doc, vd), KernelEventConstants.DOCUMENT_VERIFY);

        // Two separate R_ManageTotalLabel instances handle GUI init and event 2058.
        doc.addRule(new R_ManageTotalLabel(doc, vd), KernelEventConstants.GUI_DOCUMENT_INIT);
        doc.addRule(new R_ManageTotalLabel(doc, vd), 2058);

        doc.addRule(new R_TaxesList(doc, vd), 2059);

        // Event 2058 is fired only when no operation has started. The R_ManageTotalLabel rule for
        // 2058 must already be registered above for this firing to reach it.
        if(doc.getStartedOperation()==null){
            doc.fire(new KernelEvent(2058));
        }

        // Each event id gets its own R_ProgressBar instance, and all of them drive the same
        // progress bar.
        doc.addRule(new R_ProgressBar(vd, this.progressBar), 1024);
        doc.addRule(new R_ProgressBar(vd, this.progressBar), 86);
        doc.addRule(new R_ProgressBar(vd, this.progressBar), 54);
        doc.addRule(new R_ProgressBar(vd, this.progressBar), 53);
        doc.addRule(new R_ProgressBar(vd, this.progressBar), 84);
        doc.addRule(new R_ProgressBar(vd, this.progressBar), 260);
        doc.addRule(new R_ProgressBar(vd, this.progressBar), 81);
        doc.addRule(new R_ProgressBar(vd, this.progressBar), 49);
        // to check language
        doc.addRule(new R_ChkLanguage(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);


        doc.ds("TEM").ds("CTN").de("ITN").addRule(new R_ListContainers(doc, vd),
                KernelEventConstants.DATA_CHANGED);

        doc.addRule(new R_ListContainersData(doc, vd), 3098);

        // add rule to update container status if included in table
        doc.ds("TEM").ds("CTN").de("ITN").addRule(new R_Putdata(), KernelEventConstants.DATA_VERIFY);
        //Clean table DB
        doc.addRule(new R_CleanCont(doc, vd), KernelEventConstants.DOCUMENT_VERIFY);

        //rule for TLE Printing from server
        doc.addRule(new R_Print(vd, doc), new KernelEvent(2144));
        doc.addRule(new R_Print(vd, doc), new KernelEvent(2147));
        doc.addRule(new R_Print(false, vd, doc), new KernelEvent(2145));

        // rule for loading list printing from server
        doc.addRule(new R_PrintLoadingList(vd, doc),
                new KernelEvent(2146));

        doc.addRule(new R_ChkLanguage(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);

        doc.addRule(new R_P_ExaminerSadDetails(vd, doc), new KernelEvent(11038));

        doc.addRule(new R_PrintHistory(vd, doc), new KernelEvent(11039));

        // When we are in document Level ,an we change CTF(Container full or
        // empty)value ,container status change
        doc.ds("TPT").de("CTF")
                .addRule(new R_CtnrClient(vd), KernelEventConstants.DATA_VERIFY);

        // One R_AddCtn instance answers both 6579 and 6582, while delete (6580) has its own rule.
        Rule r = new R_AddCtn(doc, vd);
        doc.addRule(r, 6579);
        doc.addRule(r, 6582);
        doc.addRule(new R_DelCtn(doc), 6580);

        // One key check instance is shared by the office, year, number and declarant fields and by
        // the final action.
        R_ChkKeys chkKeys = new R_ChkKeys();

        // rule to check key field and refrence numbers
        doc.ds("IDE").ds("CUO").de("COD").addRule(chkKeys, KernelEventConstants.DATA_VERIFY);
        doc.ds("DEC").ds("REF").de("YER").addRule(chkKeys, KernelEventConstants.DATA_VERIFY);
        doc.ds("DEC").ds("REF").de("NBR").addRule(chkKeys, KernelEventConstants.DATA_VERIFY);
        doc.addRule(chkKeys, KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.ds("DEC").de("COD").addRule(chkKeys, KernelEventConstants.DATA_VERIFY);

        // Rule to fill Previous document data
        R_GetPreviousDocumentData rulePrv = new R_GetPreviousDocumentData(doc);
        doc.ds("TEM").de("ART").addRule(rulePrv, KernelEventConstants.DATA_VERIFY);
        doc.ds("TEM").de("SER").addRule(rulePrv, KernelEventConstants.DATA_VERIFY);
        doc.ds("TEM").de("RNB").addRule(rulePrv, KernelEventConstants.DATA_VERIFY);
        doc.ds("TEM").de("COD").addRule(rulePrv, KernelEventConstants.DATA_VERIFY);
        doc.ds("TEM").de("DAT").addRule(rulePrv, KernelEventConstants.DATA_VERIFY);

        // rule to view total mass
        doc.addRule(new R_ViewTotMass(), 1050);

        // rule to check previous commercial code on Waybill page.
        doc.addRule(new R_PrvCommCode(doc, vd), 2052);

        // rule to Print Printer Friendly document
        doc.addRule(new KR_PrintWYSIWYG(vd), new KernelEvent(1032));

        doc.addRule(new KR_PrintDocument(new P_attdoc(), 1), new KernelEvent(1049));
        doc.addRule(new KR_PrintDocument(new P_asysad(), 1), new KernelEvent(1040));

        // This reads the same property as define_ReferenceDataRulesItem, so both places agree on
        // 3-items mode.
        boolean is3ItemsPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage")) ;

        doc.addRule(new R_Itm_New(vd), 1025);

        Rule deleteItmManager = new R_Itm_Delete(vd);
        doc.addRule(deleteItmManager, 1027);
        // In 3-items mode, event 11036 also deletes items, using the same rule instance as 1027.
        if (is3ItemsPage) doc.addRule(deleteItmManager, 11036);

        doc.addRule(new R_Itm_Switch_Scroll(vd), 7069);

        doc.addRule(new R_SelectItem(doc, vd), KernelEventConstants.GUI_FORM_GAIN_FOCUS);

        doc.addRule(new R_ManageItmVisualEvents(doc, vd), KernelEventConstants.GUI_PAGE_GAIN_FOCUS);
        doc.addRule(new R_ManageItmVisualEvents(doc, vd), KernelEventConstants.GUI_FORM_GAIN_FOCUS);
        doc.addRule(new R_ManageItmVisualEvents(doc, vd), KernelEventConstants.GUI_PAGE_GAIN_FOCUS);
        doc.addRule(new R_ManageItmVisualEvents(doc, vd), 1027);
        doc.addRule(new R_ManageItmVisualEvents(doc, vd), 1025);


        doc.ds("IDE").de("MAN").addRule(new R_ManageViewBolEvent(), KernelEventConstants.DATA_VERIFY);

        // sync of AYI & View tabs of IDE
        doc.addRule(new R_ManageViewBolEvent(), KernelEventConstants.GUI_FORM_GAIN_FOCUS);
        doc.addRule(new R_ViewBol(doc, vd), 1034);
        // sync of Insp. Act./Rcpt. & View tabs of IDE
        doc.addRule(new R_ManageViewInspActEvent(), KernelEventConstants.GUI_FORM_GAIN_FOCUS);
        doc.addRule(new R_ViewInspAct(doc, vd), 1038);
        doc.addRule(new R_ManageViewExitNoteEvent(), KernelEventConstants.GUI_FORM_GAIN_FOCUS);
        doc.addRule(new R_ViewExitNote(doc, vd), 1036);
        // sync of AYC & View tabs of IDE
        doc.addRule(new R_ManageAsnEvent(doc, vd), KernelEventConstants.GUI_FORM_GAIN_FOCUS);
        doc.addRule(new R_ManageAsnEvent(doc, vd), KernelEventConstants.GUI_FORM_GAIN_FOCUS);

        // rule to do tariff calculations
        doc.addRule(new R_DoTariff(doc, vd), 2038);

        // sync of Inspector & Office Codes
        doc.ds("IDE").ds("RCP");
        R_ManageViewRcptEvent manageRcpt = new R_ManageViewRcptEvent();
        doc.ds("IDE").ds("CUO").de("COD").addRule(manageRcpt, KernelEventConstants.DATA_VERIFY);
        doc.ds("IDE").ds("RCP").addRule(manageRcpt, KernelEventConstants.DATA_VERIFY);
        doc.addRule(manageRcpt, KernelEventConstants.GUI_FORM_GAIN_FOCUS);
        doc.addRule(new R_ViewRcpt(doc, vd), 1035);

        // to change GUI after operation done
        doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);
        // to add rules for ValueForbidden during operation done
        doc.addRule(new VR_Done(doc), KernelEventConstants.OPERATION_DONE);

        // define rules on table elements
        KNumberedSubDataSet itm_sds1 = (KNumberedSubDataSet) doc.ds("ITM");
        // Per-item rules are added only for items that exist at this point, with 1-based indices
        // up to countDocuments().
        for (int j = 1; j <= itm_sds1.countDocuments(); j++) {
            DataSet itm1 = itm_sds1.getDocument(j);
            // rule on getting confirmation if amounts and rates are valuated
            // on demand when Tariff Code DataField is changed or Tariff Supp Unit DataField is changed
            itm1.ds("TAR").ds("PRC").de("EXT")
                    .addRule(new R_ExecSuspProc(doc, vd), KernelEventConstants.DATA_VERIFY);
            itm1.ds("TAR").ds("PRC").de("NAT")
                    .addRule(new R_ExecSuspProc(doc, vd), KernelEventConstants.DATA_VERIFY);
            itm1.ds("TXT").de("RSV")
                    .addRule(new R_ExecSuspProc(doc, vd), KernelEventConstants.DATA_VERIFY);

            itm1.ds("TAR")
                    .ds("PRC")
                    .de("NAT")
                    .addRule(new R_NatAgreeNew(doc, vd),
                            KernelEventConstants.DATA_VERIFY);
            itm1.ds("LNK")
                    .ds("PRV")
                    .de("WHS")
                    .addRule(new R_NatAgreeNew(doc, vd),
                            KernelEventConstants.DATA_VERIFY);
            itm1.ds("TAR")
                    .ds("HSC")
                    .de("NB1")
                    .addRule(new R_NatAgreeNew(doc, vd),
                            KernelEventConstants.DATA_VERIFY);
            doc.ds("CMP")
                    .ds("EXP")
                    .de("COD")
                    .addRule(new R_NatAgreeNew(doc, vd),
                            KernelEventConstants.DATA_VERIFY);
            doc.ds("CMP")
                    .ds("CON")
                    .de("COD")
                    .addRule(new R_NatAgreeNew(doc, vd),
                            KernelEventConstants.DATA_VERIFY);
            // Initial registration with lng_chg=false, so nothing is removed and no event 19 is
            // fired.
            DC_asysad.define_ReferenceDataRulesItem(doc, vd, itm1, false);

            R_ViewBol r_chkbl = new R_ViewBol(doc, vd);
            doc.addRule(r_chkbl, KernelEventConstants.DOCUMENT_VERIFY);
            itm1.ds("LNK").de("TPT").addRule(r_chkbl, KernelEventConstants.DATA_VERIFY);
        }

        // to check Suspension Procedure(s)
        doc.addRule(new R_ChkSuspProc(doc, vd),
                KernelEventConstants.GUI_DOCUMENT_INIT);
        // to check National Comments
        doc.addRule(new R_NatAgreeNew(doc, vd),
                KernelEventConstants.GUI_DOCUMENT_INIT);

        doc.addRule(new R_GeneratePrdSumDcl(vd), 1054);

        // PDF printing rules are optional; the print operations are hidden when the classes are missing
        try {
            Class cls = Class.forName("so.vectorgraphics.rules.DocumentToPDF");
            // The Integer argument is boxed because reflective construction takes only objects.
            Object[] arguments = {vd, new P_asysad(), new Integer(0)};
            Constructor[] cstrs = cls.getConstructors();
            Rule pdfRule = (Rule) cstrs[0].newInstance(arguments);
            doc.addRule(pdfRule, new KernelEvent(4024));
        } catch (Exception cnfe) {
            doc.setEnabledOperationEvent(4024, false);
            doc.setVisibleOperationEvent(4024, false);
        }

        // Operation 4025 follows the same pattern with a single view argument. Any exception while
        // loading or constructing the class disables and hides it.
        try {
            Class cls = Class.forName("so.vectorgraphics.rules.PrintWYSIWYGToPDF");
            Object[] arguments = {vd};
            Constructor[] cstrs = cls.getConstructors();
            Rule pdfRule = (Rule) cstrs[0].newInstance(arguments);
            doc.addRule(pdfRule, new KernelEvent(4025));
        } catch (Exception cnfe) {
            doc.setEnabledOperationEvent(4025, false);
            doc.setVisibleOperationEvent(4025, false);
        }

        doc.addRule(new R_SuspProcAfterXML(doc, vd), 1324);

        doc.addRule(new R_ImportXLS(doc, vd), 1344);

        doc.addRule(new R_ManageIntForm(doc, vd), 2053);
        doc.addRule(new R_ManageIntForm(doc, vd), KernelEventConstants.GUI_DOCUMENT_INIT);

        // DEPLOY VGS-enabled Rules
        define_ReferenceDataRulesGS(doc, vd, false);

        // deploy View SadAdmItm tab
        RuleInterface ruleSadItmAdm = new R_Load_SadItmAdm();
        // Loads the SadItmAdm view on event 261.
        doc.addRule(ruleSadItmAdm, 261);

        Rule r_loadingListvisibility = new R_ManageLoadingListVisibilty(vd, doc);
        doc.addRule(r_loadingListvisibility, 2057);
        doc.addRule(r_loadingListvisibility, KernelEventConstants.GUI_DOCUMENT_INIT);

        // manage the print button of the loading list
        doc.addRule(new R_ManageViewLoadListPrintIcon(vd),KernelEventConstants.GUI_FORM_GAIN_FOCUS);

        // BlackBook rule
        if ("Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.BlackBook.enable"))) {
            doc.addRule(new R_BlackBook(vd), 1224);
        }

        // One R_ManageAttDoc instance handles events 3124 to 3127 and document verify. The verify
        // registration is the only one here that passes an extra argument (150).
        R_ManageAttDoc ruleAtt = new R_ManageAttDoc(vd);
        doc.addRule(ruleAtt, 3124);
        doc.addRule(ruleAtt, 3125);
        doc.addRule(ruleAtt, 3126);
        doc.addRule(ruleAtt, 3127);
        doc.addRule(ruleAtt, KernelEventConstants.DOCUMENT_VERIFY, 150);
        // manage visibility of selection controls
        doc.addRule(new R_ManageSelCtrlVisibilty(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);
        // manage focus
        doc.addRule(new R_ManageFocus(vd, doc), 146);
    }

}
