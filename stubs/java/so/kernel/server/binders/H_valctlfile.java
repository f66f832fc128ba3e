/*
 * Stand-in for the application server: the binder "un.asybrk B_valctlfile"
 * (valuation control files): the formula of a code (1075, from the stored
 * formulas of "un.asybrk B_valctlformula"), the valuation pictures (TSC) of
 * the commodity (1076, from the records of the valuation system's binder
 * "un.asyval B_Tsc": the picture is drawn from the record), store, delete
 * (260).
 */
package so.kernel.server.binders;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.rules.DocumentRead_Item;
import so.kernel.server.KeyedBinderHandler;
import so.kernel.server.Record;

public class H_valctlfile extends KeyedBinderHandler {

    private static final String FORMULAS = "un.asybrk B_valctlformula";
    private static final String TSC = "un.asyval B_Tsc";

    public H_valctlfile() {
        super(260);
    }

    @Override
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        DataSet out = new DataSet();
        switch (id) {
        case 1075: {
            Record r = server.find(FORMULAS, in);
            out.tryToSetContent(r == null ? new DocumentRead_Item(DocumentRead_Item.NOT_FOUND, null)
                                          : new DocumentRead_Item(DocumentRead_Item.FOUND, (DataSet) r.data.clone()));
            return out;
        }
        case 1076: {
            List<DataSet> tscs = new ArrayList<>();
            for (Record r : server.records(TSC)) {
                if (!r.get("COD").equals(str(in, "COD")) || !r.get("CTY").equals(str(in, "CTY.COD"))) continue;
                DataSet t = new DataSet();
                t.seg("keys").add("instanceId").tryToSetContent(Integer.valueOf(r.instanceId.replaceAll("\\D", "")));
                t.seg("normal").add("IMG").tryToSetContent(picture(r));
                tscs.add(t);
            }
            out.add("TSCS").tryToSetContent(tscs);
            return out;
        }
        default:
            return super.middleEvent(doc, id, in);
        }
    }

    private static String str(DataSet in, String path) {
        so.kernel.core.Data d = in.getData(path);
        return d == null || d.getContent() == null ? "" : d.getContent().toString().trim();
    }

    /** The picture of a valuation record: its commodity, origin and value range. */
    private static byte[] picture(Record r) throws Exception {
        BufferedImage img = new BufferedImage(240, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 240, 100);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, 239, 99);
        g.drawString(r.get("COD") + " " + r.get("CTY"), 10, 25);
        g.drawString(r.get("DSC"), 10, 50);
        g.drawString(r.get("MIN") + " - " + r.get("MAX"), 10, 75);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }
}
