package un.broker.asysad.client.rules;

import java.util.Map;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.server.AppServer;
import un.broker.asysad.D_asysad;

/**
 * The make, model and fuel of a vehicle (TEM.VEH.BRD/MOD/FUL): a code of the
 * reference tables (UN_VEH_BRA/MOD/FUL) fills its name, which then cannot be
 * edited; an unknown or empty code lets the user type the name.
 */
public class R_EditableNameFieldVehicle extends Rule {

    private final D_asysad doc;

    public R_EditableNameFieldVehicle(D_asysad doc) { this.doc = doc; }

    public void apply(KernelEvent e) {
        DataField cod = e.getDataField();
        if (cod == null) return;
        DataSet part = cod.getParent();
        DataField nam = part.de("NAM");
        if (nam == null) return;
        String table, prefix;
        // Any part other than BRD or MOD uses the fuel table.
        switch (part.getName()) {
            case "BRD": table = "UN_VEH_BRA"; prefix = "BRA"; break;
            case "MOD": table = "UN_VEH_MOD"; prefix = "MOD"; break;
            default: table = "UN_VEH_FUL"; prefix = "FUL"; break;
        }
        String code = cod.getString("").trim();
        // Column names come from the prefix, e.g. BRA_COD and BRA_NAM for a make.
        Map<String, String> row = code.isEmpty() ? null : AppServer.get().lookup(table, prefix + "_COD", code);
        if (row != null) {
            nam.tryToSetContent(row.get(prefix + "_NAM"));
            nam.setEnabled(false);
        } else {
            // An unknown or empty code leaves the name as it is. It becomes editable except in
            // View operations.
            nam.setEnabled(!doc.getOperationClassName().startsWith("View"));
        }
    }
}
