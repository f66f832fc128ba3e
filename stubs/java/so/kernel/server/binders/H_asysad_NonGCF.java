/*
 * Stand-in for the application server: the binder of the declarations'
 * versions ("un.asybrk B_asysad_NonGCF", read only): it reads the documents of
 * the declaration binder and answers its middle events.
 */
package so.kernel.server.binders;

public class H_asysad_NonGCF extends H_asysad {
    @Override
    public String storeOf(String binder) { return "un.asybrk B_asysad"; }
}
