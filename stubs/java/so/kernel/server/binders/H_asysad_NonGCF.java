/*
 * Stand-in for the application server: the binder of the declarations'
 * versions ("un.asybrk B_asysad_NonGCF", read only): it reads the documents of
 * the declaration binder and answers its middle events; View reads the
 * declaration with the keys YER, CUO, DEC, NBR in its version NUM (1 = the
 * first one kept; none or the last = the current one).
 */
package so.kernel.server.binders;

import so.kernel.core.DataSet;
import so.kernel.server.Record;

public class H_asysad_NonGCF extends H_asysad {

    @Override
    public String storeOf(String binder) { return "un.asybrk B_asysad"; }

    @Override
    public Record read(String binder, DataSet keys) {
        DataSet k = new DataSet("keys");
        for (String f : new String[] {"YER", "CUO", "DEC", "NBR"}) k.add(f).setContentSilently(keys.de(f) == null ? null : keys.de(f).getContent());
        Record r = server.find(binder, k);
        if (r == null) return null;
        int num = keys.de("NUM") == null ? 0 : keys.de("NUM").getInt(0);
        if (num < 1 || num > r.versions.size()) return r;
        return new Record(binder, r.instanceId, r.keys, r.versions.get(num - 1), "Version " + num);
    }
}
