package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KComboBox;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Ctn;
import un.kernel.util.AWUtil;

/**
 * Adds (6579) the container typed in the entry area of the containers page
 * (TEM.CTN: item, number typed or chosen among the B/L's, type, empty/full,
 * goods, packages, weights) as a new CTN line, or writes it over the line
 * given as the event's source (6582, an Integer from 1). The item must exist,
 * the number must pass the container check and not be used twice for the
 * same item; the entry area is then cleared.
 */
public class R_AddCtn extends Rule {

    private final D_asysad doc;
    private final VD_asysad vd;

    public R_AddCtn(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    private static String lng(String s) { return IntlObj.createMessage("un.asybrk", s); }

    public void apply(KernelEvent e) {
        DataSet tem = doc.ds("TEM").ds("CTN");
        KNumberedSubDataSet ctn = (KNumberedSubDataSet) doc.ds("CTN");
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        // Only event 6582 with an Integer source writes over a line. Any other event adds one.
        int row = e.getID() == 6582 && e.getSource() instanceof Integer ? (Integer) e.getSource() : -1;

        int item = tem.de("ITN").getInt(-1);
        if (item < 1 || item > items.countDocuments()) {
            refuse(e, lng("Invalid item number"));
            return;
        }
        // The number comes first from IDT1, then IDT, then the selection in the B/L combo box.
        String idt = tem.de("IDT1").getString("").trim();
        if (idt.isEmpty()) idt = tem.de("IDT").getString("").trim();
        if (idt.isEmpty()) idt = chosenFromBol();
        if (AWUtil.checkCtnFull(idt, doc.ds("IDE").ds("CUO").de("COD").getString("")) != AWUtil.CTN_RESULT.OK) {
            refuse(e, lng("Invalid container number") + ": " + idt);
            return;
        }
        for (int i = 1; i <= ctn.countDocuments(); i++) {
            if (i == row) continue;
            DataSet c = ctn.getDocument(i);
            // The match ignores case. The line being updated is skipped so it can keep its own
            // number.
            if (c.ds("ITM").de("NBR").getInt(-1) == item && idt.equalsIgnoreCase(c.de("IDT").getString("").trim())) {
                refuse(e, lng("This container is already declared for this item"));
                return;
            }
        }
        // A row outside 1..count adds a new line instead of writing over one.
        DataSet line = row > 0 && row <= ctn.countDocuments() ? ctn.getDocument(row) : ctn.addDocument();
        line.ds("ITM").de("NBR").tryToSetContent(Integer.valueOf(item));
        // Stored upper-cased, the form the duplicate check above compares without case.
        line.de("IDT").tryToSetContent(idt.toUpperCase());
        line.de("TYP").tryToSetContent(tem.de("TYP").getContent());
        line.de("FUL").tryToSetContent(tem.de("FUL").getContent());
        line.de("GDS").tryToSetContent(tem.de("GDS").getContent());
        line.de("WTC").tryToSetContent(tem.de("WTC").getContent());
        line.ds("PKG").de("NBR").tryToSetContent(tem.ds("PKG").de("NBR").getContent());
        line.ds("PKG").de("TYP").tryToSetContent(tem.ds("PKG").de("TYP").getContent());
        line.ds("PKG").de("WGT").tryToSetContent(tem.ds("PKG").de("WGT").getContent());
        // The entry area is cleared only after a line was written. A refusal returns earlier and
        // leaves what the user typed.
        for (so.kernel.core.DataField f : tem.allFields()) f.tryToSetContent(null);
    }

    /** The container chosen in the list of the B/L's containers, if any. */
    private String chosenFromBol() {
        if (vd == null) return "";
        for (int i = 0; i < vd.getVisualFormCount(); i++) {
            for (so.kernel.client.VisualPage p : vd.getVisualFormAt(i).getPages()) {
                if (p instanceof VP_Ctn) {
                    KComboBox box = ((VP_Ctn) p).getFld_CtnIdt2();
                    Object o = box == null ? null : box.getSelectedItem();
                    // The first VP_Ctn found decides. Nothing selected gives an empty string.
                    return o == null ? "" : o.toString().trim();
                }
            }
        }
        return "";
    }

    private void refuse(KernelEvent e, String message) {
        e.consume();
        DesktopMain.showError(message);
    }
}
