/*
 * Fires kernel events with code 17 on every item's foreign amount FCX and currency code COD fields
 * in the six VIT blocks, so that the rules attached to those fields run again for each item. It
 * works on the document given to the constructor and ignores the content of the incoming event.
 * For each item, all six amounts are fired first, then the six currency codes.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/** La classe R_Val_Amt_DV redéclenche les rules des montants (FCX)
 * et des codes devise de chaque item (VIT).
 */
public class R_Val_Amt_DV extends  Rule{

    /**
     * Document whose items are walked on each apply; it must be non-null by then.
     */
    D_asysad doc;

     public R_Val_Amt_DV(D_asysad doc){
     this.doc=doc;
   }

     public  void apply(KernelEvent e){

      KNumberedSubDataSet sds_itm=(KNumberedSubDataSet)doc.ds("ITM");
       KNumberedSubDocument itm=null;

       // Counts from 0 while items are numbered from 1, hence at(i + 1): three items give at(1),
       // at(2) and at(3).
       for(int i=0; i<sds_itm.countDocuments(); i++){

        itm=sds_itm.at(i+1);

             // Each event takes the field it is fired on as its source, so the field's own rules
             // receive that field.
             itm.ds("VIT").ds("INV").ds("AMT").de("FCX").fire(new KernelEvent(itm.ds("VIT").ds("INV").ds("AMT").de("FCX"),17));
             itm.ds("VIT").ds("EFR").ds("AMT").de("FCX").fire(new KernelEvent(itm.ds("VIT").ds("EFR").ds("AMT").de("FCX"),17));
             itm.ds("VIT").ds("IFR").ds("AMT").de("FCX").fire(new KernelEvent(itm.ds("VIT").ds("IFR").ds("AMT").de("FCX"),17));
             itm.ds("VIT").ds("INS").ds("AMT").de("FCX").fire(new KernelEvent(itm.ds("VIT").ds("INS").ds("AMT").de("FCX"),17));
             itm.ds("VIT").ds("OTC").ds("AMT").de("FCX").fire(new KernelEvent(itm.ds("VIT").ds("OTC").ds("AMT").de("FCX"),17));
             itm.ds("VIT").ds("DED").ds("AMT").de("FCX").fire(new KernelEvent(itm.ds("VIT").ds("DED").ds("AMT").de("FCX"),17));

             // Currency codes are fired only after all six amounts of the same item.
             itm.ds("VIT").ds("INV").ds("CUR").de("COD").fire(new KernelEvent(itm.ds("VIT").ds("INV").ds("CUR").de("COD"),17));
             itm.ds("VIT").ds("EFR").ds("CUR").de("COD").fire(new KernelEvent(itm.ds("VIT").ds("EFR").ds("CUR").de("COD"),17));
             itm.ds("VIT").ds("IFR").ds("CUR").de("COD").fire(new KernelEvent(itm.ds("VIT").ds("IFR").ds("CUR").de("COD"),17));
             itm.ds("VIT").ds("INS").ds("CUR").de("COD").fire(new KernelEvent(itm.ds("VIT").ds("INS").ds("CUR").de("COD"),17));
             itm.ds("VIT").ds("OTC").ds("CUR").de("COD").fire(new KernelEvent(itm.ds("VIT").ds("OTC").ds("CUR").de("COD"),17));
             itm.ds("VIT").ds("DED").ds("CUR").de("COD").fire(new KernelEvent(itm.ds("VIT").ds("DED").ds("CUR").de("COD"),17));
       }
     }
}
