/*
 * Stand-in for the application server: the binder "un.asybrk B_Exi" (exit note numbering series):
 * read by keys (2084), store, delete (1259).
 */
package so.kernel.server.binders;

import so.kernel.server.KeyedBinderHandler;

public class H_Exi extends KeyedBinderHandler {

    public H_Exi() {
        super(1259);
    }
}
