/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): the format of
 * a code/name lookup, by name ("CUO_CODNAM").
 */
package so.kernel.client;

public class KLookupModel {

    private final String name;

    public KLookupModel(String name) { this.name = name; }

    public String getName() { return name; }

    // ---- issue 3 (SAD) -------------------------------------------------------
    /** The columns of the lookup: "CUO_CODNAM2" is CUO_COD and CUO_NAM2; "CUO_NAM" only CUO_NAM. */
    public java.util.List<String> getColumns() {
        java.util.List<String> out = new java.util.ArrayList<>();
        int i = name.indexOf("CODNAM");
        if (i < 0) i = name.indexOf("CODDSC");
        if (i >= 0) {
            out.add(name.substring(0, i) + "COD");
            out.add(name.substring(0, i) + name.substring(i + 3));
        } else {
            out.add(name);
        }
        return out;
    }
    public int size() { return getColumns().size(); }
    /** The width in pixels of a column (codes narrow, names wide). */
    public int getColWidth(int i) { return getColumns().get(i).endsWith("COD") ? 60 : 220; }
    public int getWidth() { int w = 0; for (int i = 0; i < size(); i++) w += getColWidth(i); return w; }
    /** The length of the code typed in the field. */
    public int getFieldLength() { return 17; }
    /** The text shown for a row: the values of the columns, joined by " - ". */
    public String label(java.util.Map<String, String> row) {
        StringBuilder sb = new StringBuilder();
        for (String c : getColumns()) {
            String v = row.get(c);
            if (v == null && c.matches(".*\\d$")) v = row.get(c.substring(0, c.length() - 1));
            if (v == null || v.isEmpty()) continue;
            if (sb.length() > 0) sb.append(" - ");
            sb.append(v);
        }
        return sb.toString();
    }
}
