/*
 * Stand-in for the application server: the binder "un.asybrk
 * B_valctlformula" (valuation formulas): store, delete (260).
 */
package so.kernel.server.binders;

import so.kernel.server.KeyedBinderHandler;

public class H_valctlformula extends KeyedBinderHandler {

    public H_valctlformula() {
        super(260);
    }
}
