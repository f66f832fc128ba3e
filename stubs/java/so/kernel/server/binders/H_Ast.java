/*
 * Stand-in for the application server: the binder "un.asybrk B_Ast" (assessment numbering series):
 * read by keys (2084), store, delete (2027).
 */
package so.kernel.server.binders;

import so.kernel.server.KeyedBinderHandler;

public class H_Ast extends KeyedBinderHandler {

    public H_Ast() {
        super(2027);
    }
}
