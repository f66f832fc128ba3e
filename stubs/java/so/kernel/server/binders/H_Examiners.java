/*
 * Stand-in for the application server: the binder "un.asybrk B_Examiners"
 * (examiners of the sections of an office): key check, offices, the section
 * (read from the sections' store, in the office asked) and the user (table UN_USR_TAB).
 */
package so.kernel.server.binders;

import java.util.Map;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.rules.DocumentRead_Item;
import so.kernel.server.Record;

public class H_Examiners extends ReferenceHandler {

    @Override
    protected String[] keyPaths() { return new String[] {"CUO", "CUO.COD", "SEC", "SEC", "COD", "COD"}; }

    @Override
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        switch (id) {
        case 1050: return answer("User authorized customs offices", offices());
        case 2075: return keyCheck(doc, in);
        case 1047: {
            DataSet k = new DataSet("keys");
            k.add("CUO").setContentSilently(in.getData("CUO.COD") == null ? null : in.getData("CUO.COD").getContent());
            k.add("COD").setContentSilently(in.de("COD").getContent());
            Record r = server.find("un.asybrk B_Sections", k); // the section of the office, else one of that code elsewhere
            if (r == null) for (Record x : server.records("un.asybrk B_Sections")) if (x.get("COD").equalsIgnoreCase(in.de("COD").getString(""))) r = x;
            DataSet out = new DataSet();
            out.tryToSetContent(r == null ? new DocumentRead_Item(DocumentRead_Item.NOT_FOUND, null)
                                          : new DocumentRead_Item(DocumentRead_Item.FOUND, (DataSet) r.data.clone()));
            return out;
        }
        case 1049: {
            Map<String, String> row = server.lookup("UN_USR_TAB", "USR_COD", in.de("COD").getString(""));
            DataSet out = new DataSet();
            out.add("Id1").setContentSilently(row == null ? null : row.get("USR_COD"));
            out.add("Id2").setContentSilently(row == null ? null : row.get("USR_NAM"));
            out.add("offices").setContentSilently(row == null ? "" : row.get("USR_CUO"));
            return out;
        }
        default: return super.middleEvent(doc, id, in);
        }
    }
}
