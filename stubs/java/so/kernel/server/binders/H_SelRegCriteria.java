/*
 * Stand-in for the application server: the binder "un.asybrk B_SelRegCriteria"
 * (selectivity criteria), with its keys.
 */
package so.kernel.server.binders;

public class H_SelRegCriteria extends CriteriaHandler {

    @Override
    protected String[] keyPaths() { return new String[] {"COD", "COD", "BEG", "DAT.BEG"}; }
}
