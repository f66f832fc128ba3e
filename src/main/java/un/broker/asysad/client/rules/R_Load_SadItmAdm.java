/*
 * Fetches the administrative item selection records for the current declaration and stores them in
 * its ADM field. execute builds search criteria from the declarant code, office, year and number,
 * and starts a find on the last D_AdmItmSel binder shortcut. It hands the returned handle to a
 * Loader, which reads results over a socket in a request and reply loop and adds a combined year,
 * declarant and number description to each result. Meanwhile execute waits in getItems until the
 * loader finishes. The list of items is the only state the two share.
 */
package un.broker.asysad.client.rules;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import so.kernel.client.ClientTransactionManager;
import so.kernel.client.DesktopMain;
import so.kernel.client.PleaseWait;
import so.kernel.core.BinderShortcut;
import so.kernel.core.ClientBinderInfo;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.FindItemStructure;
import so.kernel.core.FinderInfo;
import so.kernel.core.KTLHandler;
import so.kernel.core.KernelEvent;
import so.kernel.core.RuleInterface;
import so.kernel.core.events.client.GUIPageGainFocusEvent;
import so.kernel.core.search.ResultItem;
import so.kernel.core.search.SearchCriteria;
import so.kernel.core.search.SearchCriterion;
import so.kernel.core.search.SearchResultInputStream;
import so.kernel.core.search.SearchResultOutputStream;

import un.broker.admitmsel.C_AdmItmSel;
import un.broker.admitmsel.D_AdmItmSel;
import un.broker.asysad.client.VP_SadAdmItmSel;

public class R_Load_SadItmAdm
        implements RuleInterface, C_AdmItmSel {
    public R_Load_SadItmAdm() {

    }

    /**
     * Wraps a single-value condition on one finder field; the operation code is passed through as
     * given.
     */
    private SearchCriterion createSearchCriterion(String name, String type, int operation,
                                                  Object value) {
        FindItemStructure fis = new FindItemStructure(name, "", type, operation);

        fis.setFirstValue(value);

        return new SearchCriterion(name, fis);
    }

    private class Loader
            extends KTLHandler {
        @Override
        protected void implReject() {
        }

        /**
         * Filled by the handler thread and returned by getItems only after isFinished is true.
         */
        List items = new ArrayList();

        @Override
        protected void implRun(Socket socket) {
            try {
                // Paired with leaveSection in the finally block so the wait indicator ends even
                // when the exchange throws.
                PleaseWait.enterSection();

                SearchResultOutputStream out = new SearchResultOutputStream(socket.
                        getOutputStream());

                // Opens the exchange; any reply other than 4369 ends it without reading results.
                out.writeInt(273);
                out.flush();

                SearchResultInputStream in = new SearchResultInputStream(socket.
                        getInputStream());

                int iStartCommand = in.readInt();

                if (iStartCommand == 4369) {

                    boolean stopped = false;

                    // request results one by one until the server stops the search
                    while (!stopped) {

                        // Each 1 asks for the next reply, which is either a result (17) or a stop
                        // code.
                        out.writeInt(1);
                        out.flush();

                        int iCmd = in.readInt();
                        switch (iCmd) {
                            // An unknown code stops the loop without sending the closing 4369 that
                            // codes 18 and 2 receive.
                            default:
                                stopped = true;
                                break;
                            case 18:
                                stopped = true;
                                out.writeInt(4369);
                                out.flush();
                                break;
                            case 2:
                                stopped = true;
                                out.writeInt(4369);
                                out.flush();
                                break;
                            case 17:
                                ResultItem item = in.readResult();

                                if (item == null) {
                                    // This break only leaves the switch, so a null result is
                                    // skipped and the next one is requested.
                                    break;
                                }

                                DataSet admItm = item.getDocument().ds("normal");

                                admItm.add("SADDSC");

                                DataField year = admItm.ds("SAD").de("YEA");
                                DataField dec = admItm.ds("SAD").de("DEC");
                                DataField nbr = admItm.ds("SAD").de("NBR");

                                // Empty fields give empty parts but keep their spaces, so three
                                // empty fields yield two spaces.
                                String newContent = year.getString("") + " " +
                                        dec.getString("") + " " + nbr.getString("");

                                item.addViewableData("SADDSC", newContent);

                                items.add(item);
                                break;
                        }
                    }
                }

            } catch (Exception e) {
                // Items already read stay in the list after an error, so getItems can return a
                // partial result.
                e.printStackTrace();
            } finally {
                PleaseWait.leaveSection();
            }
        }

        public List getItems() {
            // Polls every 100 ms and blocks the caller until the handler has finished; an
            // interrupt is printed and polling continues.
            while (!isFinished()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return items;
        }

    }

    public void execute(KernelEvent kernelevent) {

        Document doc = (Document) kernelevent.getSource();
        boolean visible = false;

        // Events other than page focus always pass; a page-focus event passes only for the admin
        // item selection page.
        if (!(kernelevent instanceof GUIPageGainFocusEvent) ||
                ((GUIPageGainFocusEvent) kernelevent).getPage() instanceof
                VP_SadAdmItmSel) {
            visible = true;
        } else {
            return;
        }

        // Nothing is searched until the description DSC is filled.
        if (doc.ds("PTY").ds("COL").de("DSC").getString("").length() > 0) {
            int id = 0;

            // Keeps the last shortcut id in the enumeration; with none, id stays 0.
            for (Enumeration enume = ClientBinderInfo.getAllShortcutIdsForClass(D_AdmItmSel.
                    class.getName());
                 enume.hasMoreElements(); ) {
                id = ((Integer) enume.nextElement()).intValue();
            }

            BinderShortcut shortcut = ClientBinderInfo.createBinderShortcut(id);

            SearchCriteria sc = new SearchCriteria();

            sc.addCriterion(createSearchCriterion(FinderInfo.ds("SAD").de("DEC"),
                    "so.kernel.core.types.String",
                    3,
                    doc.ds("DEC").de("COD").getContent()));

            sc.addCriterion(createSearchCriterion(FinderInfo.ds("SAD").de("CUO"),
                    "so.kernel.core.types.String",
                    3,
                    doc.ds("IDE").ds("CUO").de("COD").getContent()));

            sc.addCriterion(createSearchCriterion(FinderInfo.ds("SAD").de("YEA"),
                    "so.kernel.core.types.Integer",
                    5,
                    doc.ds("DEC").ds("REF").de("YER").getContent()));

            sc.addCriterion(createSearchCriterion(FinderInfo.ds("SAD").de("NBR"),
                    "so.kernel.core.types.String",
                    3,
                    doc.ds("DEC").ds("REF").de("NBR").getContent()));

            try {

                Object wildCard = ClientTransactionManager.find(shortcut.getBinderName(),
                        id,
                        sc,
                        null);

                Loader loader = new Loader();

                DesktopMain.registerWildCard(wildCard, loader);

                List items = loader.getItems();

                // The array has exactly as many slots as there are items, e.g. an empty ADM array
                // when nothing was found.
                doc.de("ADM").tryToSetContent((ResultItem[]) items.toArray(new
                        ResultItem[
                                items.size()]));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
