/*
 * Walks every item of the declaration held in doc and adjusts it. When the single-bill setting is
 * on, it first spreads item 1's TPT link value to other items. It then sets the form count from
 * the item count and prunes empty attachment rows. For each item, it either resets an empty item's
 * value fields or refreshes a filled item's labels. Finally it opens the error window if any
 * messages are queued and fires event 19 on each global value group's FCX field. The static
 * helpers detach the amount rules before the clears and reattach them afterwards, so the clears
 * run with none of the matched rules attached.
 */
package un.broker.asysad.client.rules;

import java.util.Enumeration;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.RuleInterface;

import un.broker.asysad.DS_Att;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.R_CopyItemPrice;
import un.broker.asysad.R_VAL_Amt;
import un.broker.asysad.R_VAL_ComputeTotal;
import un.broker.asysad.R_VAL_RedoFcx;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_AfterXMLImportMng extends Rule {
    
	/**
	 * Declaration whose ITM, PTY and VGS sets apply reads and rewrites; set once by the
	 * constructor.
	 */
	private D_asysad doc;
	
	public R_AfterXMLImportMng(D_asysad doc) {
		this.doc = doc;
	}
	
	@Override
	public void apply(KernelEvent e) {
		// Item 1's TPT value is the source for the others; i runs from 1 to count-1 and addresses
		// item i+1, so item 1 is never overwritten and with a single item the loop body never
		// runs.
		if("Y".equals(GlobalConfigUtilities.getProperty(".AW.ManStd.SingleBol"))){
			KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
			KNumberedSubDocument itmCln = null;
			String firstBL = itm_sds.at(1).ds("normal").ds("LNK").de("TPT").getContentString();
			for(int i = 1; i < itm_sds.countDocuments(); i++) {
				itmCln = (KNumberedSubDocument)itm_sds.at(i+1);
				// Copies when the item's NB1 is non-empty or its number mod 3 is 2; for example
				// item 5 gives 5 % 3 = 2 and is copied even with an empty NB1, while item 4 is
				// copied only if NB1 is filled.
				if(!"".equals(itmCln.ds("TAR").ds("HSC").de("NB1").getString("")) || (i+1) == 2 || (i+1) % 3 == 2)
                    itmCln.ds("normal").ds("LNK").de("TPT").tryToSetContent(firstBL);
                    itmCln.ds("normal").ds("LNK").de("TPT").setEnabled(false);
			}
		}
			
			
		// The form total comes from the full item count, taken before any item is tested for
		// emptiness, so empty items still count toward forms.
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
		int itmNbr = itm_sds.countDocuments();
		int realFormTotal = this.calculateNbrFromTot(itmNbr);
		doc.ds("PTY").ds("FRM").de("TOT").setInteger(realFormTotal);
		// Items are numbered from 1 in the numbered sub-dataset, hence the inclusive upper bound.
		for(int i = 1; i <= itm_sds.countDocuments(); i++){
			DataSet itm = itm_sds.getDocument(i);
			KNumberedSubDataSet att_sds = (KNumberedSubDataSet)itm.ds("ATD").ds("DOC");
			// Scanning from the highest index down means a deletion can only touch rows already
			// visited, so no remaining attachment is skipped.
			for(int j = att_sds.countDocuments(); j > 0; j--){
				DS_Att att = (DS_Att)att_sds.at(j);
				if(att.isEmpty())
					att_sds.deleteDocument(j);
			}
			// An empty item has amount, currency code, rate and NMU nulled in all six value
			// groups: INV, EFR, IFR, INS, OTC and DED.
			if(((DS_Itm)itm).isEmpty()){
				// Detach the value rules, clear the value fields, then attach the rules again
				this.removeRule(itm.ds("VIT").ds("INV").ds("AMT").de("FCX"));
				this.removeRule(itm.ds("VIT").ds("INV").ds("CUR").de("COD"));
				this.removeRule(itm.ds("VIT").ds("INV").ds("CUR").de("RAT"));
				this.removeRule(itm.ds("VIT").ds("EFR").ds("AMT").de("FCX"));
				this.removeRule(itm.ds("VIT").ds("EFR").ds("CUR").de("COD"));
				this.removeRule(itm.ds("VIT").ds("EFR").ds("CUR").de("RAT"));
				this.removeRule(itm.ds("VIT").ds("IFR").ds("AMT").de("FCX"));
				this.removeRule(itm.ds("VIT").ds("IFR").ds("CUR").de("COD"));
				this.removeRule(itm.ds("VIT").ds("IFR").ds("CUR").de("RAT"));
				this.removeRule(itm.ds("VIT").ds("INS").ds("AMT").de("FCX"));
				this.removeRule(itm.ds("VIT").ds("INS").ds("CUR").de("COD"));
				this.removeRule(itm.ds("VIT").ds("INS").ds("CUR").de("RAT"));
				this.removeRule(itm.ds("VIT").ds("OTC").ds("AMT").de("FCX"));
				this.removeRule(itm.ds("VIT").ds("OTC").ds("CUR").de("COD"));
				this.removeRule(itm.ds("VIT").ds("OTC").ds("CUR").de("RAT"));
				this.removeRule(itm.ds("VIT").ds("DED").ds("AMT").de("FCX"));
				this.removeRule(itm.ds("VIT").ds("DED").ds("CUR").de("COD"));
				this.removeRule(itm.ds("VIT").ds("DED").ds("CUR").de("RAT"));
				
				// For every field, tryToSetContentNull comes before changeOriginalContent;
				// swapping them would run changeOriginalContent on the imported value instead of
				// the null.
				itm.ds("VIT").ds("INV").ds("AMT").de("FCX").tryToSetContentNull();
				itm.ds("VIT").ds("INV").ds("AMT").de("FCX").changeOriginalContent();
                itm.ds("VIT").ds("INV").ds("CUR").de("COD").tryToSetContentNull();
                itm.ds("VIT").ds("INV").ds("CUR").de("COD").changeOriginalContent();
                itm.ds("VIT").ds("INV").ds("CUR").de("RAT").tryToSetContentNull();
                itm.ds("VIT").ds("INV").ds("CUR").de("RAT").changeOriginalContent();
                itm.ds("VIT").ds("INV").ds("AMT").de("NMU").tryToSetContentNull();
                itm.ds("VIT").ds("INV").ds("AMT").de("NMU").changeOriginalContent();
                itm.ds("VIT").ds("EFR").ds("AMT").de("FCX").tryToSetContentNull();
                itm.ds("VIT").ds("EFR").ds("AMT").de("FCX").changeOriginalContent();
                itm.ds("VIT").ds("EFR").ds("CUR").de("COD").tryToSetContentNull();
                itm.ds("VIT").ds("EFR").ds("CUR").de("COD").changeOriginalContent();
                itm.ds("VIT").ds("EFR").ds("CUR").de("RAT").tryToSetContentNull();
                itm.ds("VIT").ds("EFR").ds("CUR").de("RAT").changeOriginalContent();
                itm.ds("VIT").ds("EFR").ds("AMT").de("NMU").tryToSetContentNull();
                itm.ds("VIT").ds("EFR").ds("AMT").de("NMU").changeOriginalContent();
                itm.ds("VIT").ds("IFR").ds("AMT").de("FCX").tryToSetContentNull();
                itm.ds("VIT").ds("IFR").ds("AMT").de("FCX").changeOriginalContent();
                itm.ds("VIT").ds("IFR").ds("CUR").de("COD").tryToSetContentNull();
                itm.ds("VIT").ds("IFR").ds("CUR").de("COD").changeOriginalContent();
                itm.ds("VIT").ds("IFR").ds("CUR").de("RAT").tryToSetContentNull();
                itm.ds("VIT").ds("IFR").ds("CUR").de("RAT").changeOriginalContent();
                itm.ds("VIT").ds("IFR").ds("AMT").de("NMU").tryToSetContentNull();
                itm.ds("VIT").ds("IFR").ds("AMT").de("NMU").changeOriginalContent();
                itm.ds("VIT").ds("INS").ds("AMT").de("FCX").tryToSetContentNull();
                itm.ds("VIT").ds("INS").ds("AMT").de("FCX").changeOriginalContent();
                itm.ds("VIT").ds("INS").ds("CUR").de("COD").tryToSetContentNull();
                itm.ds("VIT").ds("INS").ds("CUR").de("COD").changeOriginalContent();
                itm.ds("VIT").ds("INS").ds("CUR").de("RAT").tryToSetContentNull();
                itm.ds("VIT").ds("INS").ds("CUR").de("RAT").changeOriginalContent();
                itm.ds("VIT").ds("INS").ds("AMT").de("NMU").tryToSetContentNull();
                itm.ds("VIT").ds("INS").ds("AMT").de("NMU").changeOriginalContent();
                itm.ds("VIT").ds("OTC").ds("AMT").de("FCX").tryToSetContentNull();
                itm.ds("VIT").ds("OTC").ds("AMT").de("FCX").changeOriginalContent();
                itm.ds("VIT").ds("OTC").ds("CUR").de("COD").tryToSetContentNull();
                itm.ds("VIT").ds("OTC").ds("CUR").de("COD").changeOriginalContent();
                itm.ds("VIT").ds("OTC").ds("CUR").de("RAT").tryToSetContentNull();
                itm.ds("VIT").ds("OTC").ds("CUR").de("RAT").changeOriginalContent();
                itm.ds("VIT").ds("OTC").ds("AMT").de("NMU").tryToSetContentNull();
                itm.ds("VIT").ds("OTC").ds("AMT").de("NMU").changeOriginalContent();
                itm.ds("VIT").ds("DED").ds("AMT").de("FCX").tryToSetContentNull();
                itm.ds("VIT").ds("DED").ds("AMT").de("FCX").changeOriginalContent();
                itm.ds("VIT").ds("DED").ds("CUR").de("COD").tryToSetContentNull();
                itm.ds("VIT").ds("DED").ds("CUR").de("COD").changeOriginalContent();
                itm.ds("VIT").ds("DED").ds("CUR").de("RAT").tryToSetContentNull();
                itm.ds("VIT").ds("DED").ds("CUR").de("RAT").changeOriginalContent();
                itm.ds("VIT").ds("DED").ds("AMT").de("NMU").tryToSetContentNull();
                itm.ds("VIT").ds("DED").ds("AMT").de("NMU").changeOriginalContent();
                
                // R_VAL_Amt comes back on event 17 for FCX and RAT only; the COD fields do not get
                // their rules back here.
                this.addRule(itm.ds("VIT").ds("INV").ds("AMT").de("FCX"));
                this.addRule(itm.ds("VIT").ds("INV").ds("CUR").de("RAT"));
                this.addRule(itm.ds("VIT").ds("EFR").ds("AMT").de("FCX"));
                this.addRule(itm.ds("VIT").ds("EFR").ds("CUR").de("RAT"));
                this.addRule(itm.ds("VIT").ds("IFR").ds("AMT").de("FCX"));
                this.addRule(itm.ds("VIT").ds("IFR").ds("CUR").de("RAT"));
                this.addRule(itm.ds("VIT").ds("INS").ds("AMT").de("FCX"));
                this.addRule(itm.ds("VIT").ds("INS").ds("CUR").de("RAT"));
                this.addRule(itm.ds("VIT").ds("OTC").ds("AMT").de("FCX"));
                this.addRule(itm.ds("VIT").ds("OTC").ds("CUR").de("RAT"));
                this.addRule(itm.ds("VIT").ds("DED").ds("AMT").de("FCX"));
                this.addRule(itm.ds("VIT").ds("DED").ds("CUR").de("RAT"));
                
                // ComputeTotal on events 16 and 17, and RedoFcx on DATA_CHANGED, are restored on
                // the INV group alone; the other five groups keep only R_VAL_Amt after the reset,
                // and the tariff price gets CopyItemPrice on event 19.
                R_VAL_ComputeTotal total = R_VAL_ComputeTotal.sharedInstance();
                itm.ds("VIT").ds("INV").ds("AMT").de("NMU").addRule(total, 16);
                itm.ds("VIT").ds("INV").ds("AMT").de("NMU").addRule(total, 17);
                itm.ds("VIT").ds("INV").ds("AMT").de("FCX").addRule(total, 16);
                itm.ds("VIT").ds("INV").ds("AMT").de("FCX").addRule(total, 17);
                itm.ds("VIT").ds("INV").ds("AMT").de("FCX").addRule(R_VAL_RedoFcx.sharedInstance(), KernelEventConstants.DATA_CHANGED);
                R_CopyItemPrice price = R_CopyItemPrice.sharedInstance();
                itm.ds("TAR").de("PRI").addRule(price, 19);
			} else {
				// A filled item gets events 5039 and 5042 fired on it, then its four LBL captions
				// are set from the message bundle; changeOriginalContent runs on the whole LBL set
				// once all four are written.
				itm.fire(new KernelEvent(itm, 5039));
				itm.fire(new KernelEvent(itm, 5042));
				itm.ds("LBL").de("PRI").setString(lng("42 Item Price"));
				itm.ds("LBL").de("VTM").setString(lng("43 V.M."));
				itm.ds("LBL").de("VMC").setString(lng("code."));
				itm.ds("LBL").de("ADJ").setString(lng("45 Adjustment"));
				itm.ds("LBL").changeOriginalContent();
			}
		}
		
		// Messages left in the container by the steps above open the error window; with zero
		// messages the window is left as it is.
		int err = doc.getMessageContainer().getMessageSize();
		if(err > 0)
			doc.setErrorWindowVisible(true);
		
		// Event 19 is fired on each global group's FCX only after all per-item work is finished,
		// in the order INV, EFR, IFR, INS, OTC, DED.
		DataSet vgs = doc.ds("VGS");
		DataSet inv = vgs.ds("INV");
		DataSet efr = vgs.ds("EFR");
		DataSet ifr = vgs.ds("IFR");
		DataSet ins = vgs.ds("INS");
		DataSet otc = vgs.ds("OTC");
		DataSet ded = vgs.ds("DED");
		inv.ds("AMT").de("FCX").fire(new KernelEvent(inv.ds("AMT").de("FCX"), 19));
		efr.ds("AMT").de("FCX").fire(new KernelEvent(efr.ds("AMT").de("FCX"), 19));
		ifr.ds("AMT").de("FCX").fire(new KernelEvent(ifr.ds("AMT").de("FCX"), 19));
		ins.ds("AMT").de("FCX").fire(new KernelEvent(ins.ds("AMT").de("FCX"), 19));
		otc.ds("AMT").de("FCX").fire(new KernelEvent(otc.ds("AMT").de("FCX"), 19));
		ded.ds("AMT").de("FCX").fire(new KernelEvent(ded.ds("AMT").de("FCX"), 19));
	}
	
	/**
	 * Attaches the shared R_VAL_Amt instance on event 17.
	 */
	private static void addRule(DataField d) {
        d.addRule(R_VAL_Amt.sharedInstance(), 17);
    }
	
	@SuppressWarnings("unchecked")
    private static void removeRule(DataField d) {
        // Rules are matched by fully qualified class name, so every instance of the three classes
        // is dropped and rules of any other class stay attached.
        Enumeration rules = d.getRules();
        while( rules.hasMoreElements() ) {
            RuleInterface rule = (RuleInterface)rules.nextElement();
            boolean remove = ( "un.broker.asysad.R_VAL_Amt".equals( rule.getClass().getName() )
            				|| "un.broker.asysad.R_VAL_ComputeTotal".equals(rule.getClass().getName())
            				|| "un.broker.asysad.R_VAL_RedoFcx".equals(rule.getClass().getName()) );
            if( remove )
                d.removeRule( rule );
        }
    }
	
	/**
	 * Resolves property as a key in the un.asybrk bundle through IntlObj.createMessage.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk",property);
	}

	// The first form holds one item, every further form holds three
	private int calculateNbrFromTot(int itmTot){
		// Worked numbers: 7 items give ceil(6 / 3) + 1 = 3 forms, 4 items give ceil(3 / 3) + 1 =
		// 2, 1 item gives 1; with 0 items ceil(-1 / 3) is -0.0, whose intValue is 0, so the result
		// is still 1.
		return new Double(Math.ceil(new Double(itmTot-1).doubleValue()/3*1)).intValue() + 1;
	}
}
