/*
 * Stand-in for the application server: the binder "un.asybrk B_SelManLists"
 * (manual selectivity lists), stored by code.
 */
package so.kernel.server.binders;

public class H_SelManLists extends ReferenceHandler {

    @Override
    protected String[] keyPaths() { return new String[] {"COD", "COD"}; }
}
