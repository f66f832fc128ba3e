/*
 * Stand-in for the application server: the binder "un.asybrk B_Reg" (SAD registration numbering series):
 * read by keys (2084), store, delete (1259).
 */
package so.kernel.server.binders;

import so.kernel.server.KeyedBinderHandler;

public class H_Reg extends KeyedBinderHandler {

    public H_Reg() {
        super(1259);
    }
}
