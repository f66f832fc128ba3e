/*
 * Stand-in for the application server: the binder "un.asybrk B_SelLocCriteria"
 * (selectivity criteria), with its keys.
 */
package so.kernel.server.binders;

public class H_SelLocCriteria extends CriteriaHandler {

    @Override
    protected String[] keyPaths() { return new String[] {"CUO", "CUO.COD", "COD", "COD", "BEG", "DAT.BEG"}; }
}
