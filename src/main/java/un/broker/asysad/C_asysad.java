package un.broker.asysad;

/**
 * Constants of the declaration: messages of the server's account, warehouse
 * and manifest write-off checks (by the error number the server answers) and
 * the print options offered at the end of a final action.
 */
public interface C_asysad {

    /** R_ChkCmpGtyAcc: ERR of middle event 6134 (0 = correct, 5 = items not covered). */
    String[] errorCmpGtyAcc = {
        "",
        "Guarantee account does not exist",
        "Guarantee account is not valid at this date",
        "Guarantee account does not belong to the company",
        "Guarantee account is suspended",
        "Guarantee account balance is insufficient for items",
        "Guarantee account balance is insufficient",
    };

    /** R_ChkWhsData: warehouse error numbers. */
    String[] WHS_ERROR = {
        "Warehouse code does not exist",
        "Warehouse is not valid at this date",
        "Warehouse is not authorised for this office",
        "Warehouse is not authorised for this company",
        "Warehouse delay is exceeded",
        "Warehouse quantity is insufficient",
    };

    /**
     * R_ChkBLWriteOff: manifest write-off errors: {message, item fields in error
     * (comma list), "1" when the error only counts for a registered declaration}.
     */
    String[][] errorManifestWO2 = {
        {"", "LNK.TPT", "0"},
        {"Bill of lading does not exist", "LNK.TPT", "0"},
        {"Bill of lading is not for this office", "LNK.TPT", "0"},
        {"Bill of lading is already written off", "LNK.TPT", "1"},
        {"Bill of lading is blocked", "LNK.TPT", "0"},
        {"Number of packages exceeds the bill of lading", "PCK.NBR", "0"},
        {"Gross mass exceeds the bill of lading", "VIT.WGT.GRS", "0"},
        {"Package type differs from the bill of lading", "PCK.TYP.COD", "0"},
        {"Consignee differs from the bill of lading", "LNK.TPT", "0"},
        {"Package type or number differs from the bill of lading", "PCK.TYP.COD,PCK.NBR", "0"},
        {"Packages and gross mass differ from the bill of lading", "PCK.NBR,VIT.WGT.GRS", "0"},
        {"Manifest is not registered", "LNK.TPT", "1"},
    };

    /** The print options after a final action; the setting key takes the operation's name. */
    enum PRINT_OPTIONS {
        /**
         * Each key ends in a {0} that the operation's name replaces, so every operation has its
         * own setting for each option. Key names differ in case from the constants, e.g. WHOLESAD
         * uses wholeSad and ASSESSMENTNOTICE uses assessmentNotice.
         */
        CUSTOMIZED("Client.AW.asysad.print.customized.{0}"),
        ATTACH_DOCS("Client.AW.asysad.print.attachDocs.{0}"),
        HARDCOPY("Client.AW.asysad.print.hardcopy.{0}"),
        WHOLESAD("Client.AW.asysad.print.wholeSad.{0}"),
        INFOPAGE("Client.AW.asysad.print.infoPage.{0}"),
        FIRSTPAGE("Client.AW.asysad.print.firstPage.{0}"),
        ASSESSMENTNOTICE("Client.AW.asysad.print.assessmentNotice.{0}"),
        RELEASEORDER("Client.AW.asysad.print.releaseOrder.{0}");

        private final String property;

        PRINT_OPTIONS(String property) { this.property = property; }

        /**
         * Answers the key with {0} still in it; a caller must put the operation's name in before
         * reading the setting.
         */
        public String getProperty() { return property; }
    }
}
