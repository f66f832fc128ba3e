/*
 * Checks, while creating a section, whether another section already has the same key pair: the
 * customs office code (CUO.COD) and the section code (COD). It copies only those two keys into a
 * fresh DataSet and sends it through middle event 1048. When that lookup returns a read item that
 * holds a data set, it raises a verification error on both key fields.
 */
package un.broker.sections.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.sections.C_Sections;
import un.broker.sections.D_Sections;

/**
 * Displays a message to the user if the section key in not unique
 */
public class R_ChkKeys extends Rule implements C_Sections {

    private transient D_Sections doc;

    public R_ChkKeys(D_Sections doc)
    {
        this.doc = doc;
    }

    public void apply(KernelEvent e)
    {
        // The destination groups both key fields, so the single error is shown against the office
        // code and the section code together.
        MessageDestination md               = getList( new MessageDestination[] { doc.ds( "CUO" ).de( "COD" ), doc.de( "COD" ) } );

        if (!doc.getOperationClassName().equals("New"))
            return;
        // The lookup runs only when both keys are filled in; a blank office code or an empty
        // section code skips it.
        if (doc.ds("CUO").de("COD").getString("").trim().equals(""))
            return;
        if (doc.de("COD").getString("").equals(""))
            return;

        // The request carries only the two keys, built with the same CUO/COD layout as the
        // document so the lookup can read them from the same paths.
        DataSet     source  = new DataSet();
        DataSet     cuo     = source.seg("CUO");
        cuo.add("COD");

        source.add("COD");
        source.de("COD").tryToSetContent(doc.de("COD").getContentString());

        source.ds("CUO").de("COD").tryToSetContent(doc.ds("CUO").de("COD").getContentString());

        // Look up an existing section with the same keys
        TransactionEvent ev = doc.applyMiddleEvent(1048,source);
        DataSet          dest = ev.getResult();

        // If the lookup returns no result, or no read item, or an item with no data set, then no
        // match was found and the keys are accepted.
        if (dest == null)
            return;

        DocumentRead_Item   item    = (DocumentRead_Item) dest.getContent();

        if (item == null)
            return;

        DataSet    keys     = item.getDataSet();
        if (keys != null)
            setError( md, lng("Document keys are not unique"), KernelEventConstants.DATA_VERIFY );
    }

    private static String lng ( String property )
    {
        return IntlObj.createMessage( "un.asybrk", property );
    }
}
