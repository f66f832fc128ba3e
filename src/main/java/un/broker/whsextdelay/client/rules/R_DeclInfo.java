/*
 * Rule for event 2027 that looks up a declaration by year, office, serial and number. It sends
 * those four values in a DEC segment through applyMiddleEvent(2026), reports a missing result, an
 * ERROR entry or a missing INFO segment in an error dialog, and otherwise copies model,
 * registration date, expiration date and maximum delay into the document.
 */
package un.broker.whsextdelay.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.whsextdelay.C_WhsExtDelay;
import un.broker.whsextdelay.D_WhsExtDelay;
import un.broker.whsextdelay.client.VD_WhsExtDelay;

public class R_DeclInfo extends Rule implements C_WhsExtDelay
{
    VD_WhsExtDelay vd;
    D_WhsExtDelay doc;
    
    public R_DeclInfo(VD_WhsExtDelay vd, D_WhsExtDelay doc)
    {
        this.vd = vd;
        this.doc = doc;
        
    }
    
    public void apply(KernelEvent e)
    {
        String decYer = doc.ds("DEC").de("YER").getString("");
        String decCuo = doc.ds("DEC").de("CUO").getString("");
        String decSer = doc.ds("DEC").de("SER").getString("");
        String decNbr = doc.ds("DEC").de("NBR").getString("");
        // Any empty key part ends the rule silently, with no request and no dialog.
        if ("".equals(decYer) || "".equals(decCuo) || "".equals(decSer)
                || "".equals(decNbr))
        {
            return;
        }
        // The request is a fresh DataSet holding only the four key values, not the whole document.
        DataSet source = new DataSet();
        DataSet dec = source.seg("DEC");
        dec.add("YER").tryToSetContent(decYer);
        dec.add("CUO").tryToSetContent(decCuo);
        dec.add("SER").tryToSetContent(decSer);
        dec.add("NBR").tryToSetContent(decNbr);
        
        // server-side declaration lookup
        TransactionEvent te = doc.applyMiddleEvent(2026, source);
        
        DataSet result = te.getResult();
        
        if (result == null)
        {
            KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),

                    lng("Declaration inexistent"), lng("error"),
                    -1, 1);
            return;
        }
        
        if (result.de("ERROR") != null)
        {
            // The server's ERROR text is itself passed to lng, so it is shown through the message
            // bundle lookup.
            KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),

                    lng(result.de("ERROR").getString("")), lng("error"),
                    -1, 1);
            return;
        }
        
        if (result.ds("INFO") == null)
        {
            KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Declaration inexistent"), lng("error"),
                    -1, 1);

            return;
        }
        
        
        // INFO is expected to carry DEC (with MOD, REG/DAT and EXP/DAT) and DLY/MAX.
        DataSet info = result.ds("INFO");
        
        DataSet decl = info.ds("DEC");
        
        doc.ds("DEC").de("MOD").tryToSetContent(decl.de("MOD").getString(""));
        doc.ds("DEC").ds("REG").de("DAT").tryToSetContent(
                decl.ds("REG").de("DAT").getString(""));
        // Setting EXP/DAT does not trigger R_ComputeNewExpDate, which listens only on DLY/EXT, so
        // NDA is recomputed only at the next extension change.
        doc.ds("DEC").ds("EXP").de("DAT").tryToSetContent(
                decl.ds("EXP").de("DAT").getString(""));
        doc.ds("DLY").de("MAX").tryToSetContent(
                info.ds("DLY").de("MAX").getString(""));
    }
    
    public static String lng(String property)
    {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
