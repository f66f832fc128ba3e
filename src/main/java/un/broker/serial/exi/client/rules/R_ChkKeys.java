/*
 * Rejects a new Exi document whose key is already taken; DC_Exi registers it for DOCUMENT_VERIFY.
 * For the "New" operation class only, it copies YER and SIT COD into a fresh DataSet, runs middle
 * event 2084 with it, and counts any read result carrying a DataSet as a duplicate. It then sets a
 * DATA_VERIFY error on those two fields and consumes the event; a null result or null content lets
 * the event pass.
 */
package un.broker.serial.exi.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.serial.exi.C_Exi;
import un.broker.serial.exi.D_Exi;

public class R_ChkKeys extends Rule implements C_Exi{

    private transient D_Exi doc;

    public R_ChkKeys(D_Exi doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        if (doc.getOperationClassName().equals("New")) {
            // Only YER and SIT COD go into the key, so two documents that differ only in CHR still
            // clash.
            DataSet compoundKey = new DataSet();
            compoundKey.add("YER");
            compoundKey.seg("SIT").add("COD");
            compoundKey.de("YER").tryToSetContent(doc.de("YER").getContent());
            compoundKey.ds("SIT").de("COD").tryToSetContent(doc.ds("SIT").de("COD").getContent());
            // 2084: read an existing document by its keys
            TransactionEvent te = doc.applyMiddleEvent(2084, compoundKey);

            DataSet dest = te.getResult();
            if (dest == null) {
                return;
            }
            DocumentRead_Item item = (DocumentRead_Item)dest.getContent();
            if (item == null) {
                return;
            }
            DataSet keys = item.getDataSet();
            if (keys != null) {
                MessageDestination md = getList(new MessageDestination[] {doc.ds("SIT").de("COD"), doc.de("YER")});
                setError(md, lng("Document keys are not unique"), KernelEventConstants.DATA_VERIFY);
                e.consume();
                return;
            }
        }
    }

    private static String lng(final String i18n) {
        return IntlObj.createMessage("un.asybrk", i18n);
    }
}
