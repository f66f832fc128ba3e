/*
 * Stand-in for the application server: the binder "un.asybrk B_SelNatCriteria"
 * (selectivity criteria), with its keys.
 */
package so.kernel.server.binders;

public class H_SelNatCriteria extends CriteriaHandler {

    @Override
    protected String[] keyPaths() { return new String[] {"COD", "COD", "BEG", "DAT.BEG"}; }
}
