/*
 * Stand-in for the ASYCUDA reference module (un.asyref): the actions of the
 * customs procedure codes (UN_ACT_TAB): their codes and whether they are a
 * suspense (warehouse) action.
 */
package un.asyref.UNACTTAB;

public interface C_UNACTTAB {
    enum ACTIONS {
        WAREHOUSE_BY_SAD("07", true), WAREHOUSE_BY_STOCK("08", true), TRANSIT("80", true), HOME_USE("40", false);
        private final String code;
        private final boolean suspense;
        ACTIONS(String code, boolean suspense) { this.code = code; this.suspense = suspense; }
        public String getCode() { return code; }
        public boolean isSuspenseAction() { return suspense; }
        public static ACTIONS ofCode(String c) { for (ACTIONS a : values()) if (a.code.equals(c)) return a; return null; }
    }
}
