/*
 * Stand-in for the ASYCUDA reference module (un.asyref): the tariff lines
 * (UN_TAR_TAB: TAR_COD, UOM_COD1..3) as the reference service answers them.
 */
package un.asyref.services.spi;

import java.util.Date;
import java.util.Map;

public class AWTariffVerifier {
    public static class TariffInfo {
        private final Map<String, String> row;
        TariffInfo(Map<String, String> row) { this.row = row; }
        public boolean isTariffDateValid() { return true; }
        public String getUnitOfMeasure(int i) { String v = row.get("UOM_COD" + i); return v == null || v.isEmpty() ? null : v; }
    }

    public TariffInfo getTariff(String code, Date date, boolean full) {
        Map<String, String> r = so.kernel.server.AppServer.get().lookup("UN_TAR_TAB", "TAR_COD", code);
        return r == null ? null : new TariffInfo(r);
    }
}
