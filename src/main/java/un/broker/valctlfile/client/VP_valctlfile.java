/*
 * Lays out and binds the single page of the valuation control file. Captions and fields for
 * commodity, tariff, countries, formula, manual limits and calculated statistics sit at fixed
 * pixel positions, and initFacets binds each field to its data element with a format or a country
 * lookup. When TSC.FLG is set, initRules fetches the first matching record through searchTsc and
 * shows its image, which opens that record in View on double-click. A double-click on the page
 * closes a document started in View.
 */
package un.broker.valctlfile.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataSet;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.StartOperationEvent;
import so.swing.KOptionPane;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.valctlfile.C_valctlfile;
import un.broker.valctlfile.D_valctlfile;

/**
 * Main modeling page for VALUATION CONTROL file
 */
public class VP_valctlfile extends AWVisualTemplate implements C_valctlfile{
    /**
     * Field slots from the inherited pool; each is placed in initVisualControls and bound in
     * initFacets, so a new field needs both steps.
     */
    private transient ElfField Fld_ComCod = elfFieldPool.getElfField();
    private transient ElfField Fld_TarSpc = elfFieldPool.getElfField();
    private transient ElfField Fld_TarDsc = elfFieldPool.getElfField();
    private transient ElfField Fld_CtyCod = elfFieldPool.getElfField();
    private transient ElfField Fld_CtyNam = elfFieldPool.getElfField();
    private transient ElfField Fld_EptCod = elfFieldPool.getElfField();
    private transient ElfField Fld_EptNam = elfFieldPool.getElfField();
    private transient ElfField Fld_ForCod= elfFieldPool.getElfField();
    private transient ElfField Fld_ForNam= elfFieldPool.getElfField();
    private transient ElfField Fld_ManMin = elfFieldPool.getElfField();
    private transient ElfField Fld_ManMax = elfFieldPool.getElfField();
    private transient ElfField Fld_CalItm = elfFieldPool.getElfField();
    private transient ElfField Fld_CalMin = elfFieldPool.getElfField();
    private transient ElfField Fld_CalMax = elfFieldPool.getElfField();
    private transient ElfField Fld_CalAve = elfFieldPool.getElfField();
    private transient ElfField Fld_CalVar = elfFieldPool.getElfField();
    private JLabel labIcon = new JLabel();

    public VP_valctlfile() {
        super("asybrk.SAD", 620, 550);
        initVisualControlsI18n();
    }
    
	@Override
    public void initVisualControls() {
	    // Arguments read as x, y, width, height in pixels; the three bordered boxes span y 40 to
	    // 210, 220 to 380 and 390 to 540.
	    addTitleStripeAndFlag(0, 0, 620, 24, lng("Valuation control file"));
	    addTitledBorder(10, 40, 600, 170, lng(""));
	    add(30, 60, 160, 20, lng("Commodity code"));
	    add(200, 60, 100, 20, lng("Tariff spec"));
	    add(310, 60, 200, 20, lng("Country of origin"));
	    add(310, 105, 200, 20, lng("Country of export"));
	    
	    addTitledBorder(10, 220, 600, 160, lng(""));
	    add(30, 230, 160, 20, lng("Formula"));
	    add(30, 290, 120, 20, lng("Manual values:"));
	    add(30, 320, 160, 20, lng("Minimum value"));
	    add(280, 320, 160, 20, lng("Maximum value"));
	    
	    addTitledBorder(10, 390, 600, 150, lng(""));
	    add(30, 400, 150, 20, lng("Sample size"));
	    add(280, 400, 200, 20, lng("Declaration items"));
	    add(30, 440, 160, 20, lng("Minimum value"));
	    add(280, 440, 160, 20, lng("Maximum value"));
	    add(30, 490, 160, 20, lng("Average"));
	    add(280, 490, 160, 20, lng("Variance"));
	    
	    // Each field sits 20 pixels below its caption, e.g. the Commodity code caption at y 60 and
	    // its field at y 80; the sample size count instead shares its caption's row at x 180.
	    add(30, 80, 130, 20, Fld_ComCod,lng("Commodity code"));
	    add(200, 80, 40, 20, Fld_TarSpc,lng("Tariff spec"));
	    add(310, 80, 40, 20, Fld_CtyCod,lng("Country of origin code"));
	    add(380, 80, 210, 20, Fld_CtyNam,lng("Country of origin name"));
	    add(310, 125, 40, 20, Fld_EptCod,lng("Country of export code"));
	    add(380, 125, 210, 20, Fld_EptNam,lng("Country of export name"));
	    add(30, 150, 560, 45, Fld_TarDsc,lng("Tariff description"));
	    
	    add(30, 250, 130, 20, Fld_ForCod,lng("Formula code"));
	    add(200, 250, 390, 20, Fld_ForNam,lng("Formula name"));
	    add(505, 270, 240, 100, labIcon);
	    add(30, 340, 190, 20, Fld_ManMin,lng("Minimum manual value"));
	    add(280, 340, 190, 20, Fld_ManMax,lng("Maximum manual value"));
	    add(180, 400, 40, 20, Fld_CalItm,lng("Calculated items"));
	    add(30, 460, 190, 20, Fld_CalMin,lng("Calculated minimum value"));
	    add(280, 460, 190, 20, Fld_CalMax,lng("Calculated maximum value"));
	    add(30, 510, 190, 20, Fld_CalAve,lng("Average"));
	    add(280, 510, 190, 20, Fld_CalVar,lng("Variance"));
	}

    @Override
    public void initFacets() {
        D_valctlfile doc=(D_valctlfile)getDocument(); 
        // The third argument is the format name each field is bound with; the manual and
        // calculated minimum, maximum and average share one format, while the variance uses
        // another.
        addFacetText(Fld_ComCod,doc.de("COD"),"ComCod");
        addFacetText(Fld_TarSpc,doc.de("SPC"),"UN4");
        addFacetMemo(Fld_TarDsc,doc.de("DSC"),"X140*3*44");
        // Origin and export use the same UN_CTY_TAB model, code fields with argument 0 and name
        // fields with 3, so both country pairs behave alike.
        addFacetHistorize(Fld_CtyCod,doc.ds("CTY").de("COD"),DHMMapManager.getModel(doc,"UN_CTY_TAB",0),"CTY_CODNAM");
        addFacetHistorize(Fld_CtyNam,doc.ds("CTY").de("NAM"),DHMMapManager.getModel(doc,"UN_CTY_TAB",3),"CTY_NAM");
        addFacetHistorize(Fld_EptCod,doc.ds("EPT").de("COD"),DHMMapManager.getModel(doc,"UN_CTY_TAB",0),"CTY_CODNAM");
        addFacetHistorize(Fld_EptNam,doc.ds("EPT").de("NAM"),DHMMapManager.getModel(doc,"UN_CTY_TAB",3),"CTY_NAM");
        addFacetText(Fld_ForCod,doc.ds("FOR").de("COD"),"UN17");
        addFacetText(Fld_ForNam,doc.ds("FOR").de("NAM"),"X60");
        
        addFacetNumeric(Fld_ManMin,doc.de("MMI"),"ValCtlVal");
        addFacetNumeric(Fld_ManMax,doc.de("MMA"),"ValCtlVal");
        addFacetText(Fld_CalItm,doc.de("ITM"),"N11");
        addFacetNumeric(Fld_CalMin,doc.de("CMI"),"ValCtlVal");
        addFacetNumeric(Fld_CalMax,doc.de("CMA"),"ValCtlVal");
        addFacetNumeric(Fld_CalAve,doc.de("CAV"),"ValCtlVal");
        addFacetNumeric(Fld_CalVar,doc.de("CVV"),"NMU");
	    
    }
    
    @Override
    public void initRules() {
        D_valctlfile doc=(D_valctlfile)getDocument();
        // The lookup and image listener are set up only when TSC.FLG is true; otherwise the icon
        // label is left as created.
        if(doc.ds("TSC").de("FLG").getBoolean(false)){
            searchTsc();
            // searchTsc must run first because it fills TSC.IMG and TSC.INS read here; after a
            // server error they keep their previous content.
            Object obj=doc.ds("TSC").de("IMG").getContent();
            if (obj==null) {
                labIcon.setIcon(null);
                labIcon.setVisible(false);
            } else {
                Icon ic = new ImageIcon((byte[]) obj);
                labIcon.setIcon(ic);
                labIcon.setVisible(true);
                labIcon.addMouseListener(new MouseAdapter(){
                    public void mouseClicked(MouseEvent event){
                        // Only double-clicks act; TSC.INS is read at click time and passed as
                        // instanceId to the View operation of un.asyval.tsc.D_Tsc.
                        if(event.getClickCount()==2){
                            DataSet doc_keys = new DataSet("keys");
                            doc_keys.add("instanceId").tryToSetContent(getDocument().ds("TSC").de("INS").getInt());
                            if (doc_keys != null)
                                getDocument().fire(new StartOperationEvent(getDocument(), 
                                        "un.asyval.tsc.D_Tsc", 
                                        "View", doc_keys));
                        }
                    }
                });
            }
        }
        
        // A double-click on the page closes the document only when it was started in View, so
        // other operations are never closed this way.
        addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent event){
                if (event.getClickCount()==2 &&  getDocument().getStartedOperation().equals("View")){
                    getDocument().fire(new DoCloseEvent(getDocument()));
                }
            }
        });
    }

    /**
     * Sends a copy of the document's "normal" data set as middle event 1076. On success it copies
     * the first returned record's instance id and image into TSC.INS and TSC.IMG. An exception or
     * a missing result shows an error dialog instead.
     */
    private void searchTsc(){
        D_valctlfile doc=(D_valctlfile)getDocument();
        DataSet source = new DataSet();
        source.copyFrom(doc.ds("normal"));
        TransactionEvent te=doc.applyMiddleEvent(1076,source);
        if (te.getException()!=null || te.getResult()==null){
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                    lng("System error: Server exception in rule " + getClass().getName()),lng("ERROR"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        List<DataSet> tscs = (List<DataSet>)te.getResult().de("TSCS").getContent();
        // Nothing is copied when the list is empty or the reply has an Err_flg element; with
        // several records, only the first is used.
        if(!tscs.isEmpty()&& te.getResult().de("Err_flg")==null){
            DataSet tscDoc = tscs.get(0);
            doc.ds("TSC").de("INS").tryToSetContent(tscDoc.ds("keys").de("instanceId").getContent());
            doc.ds("TSC").de("IMG").tryToSetContent(tscDoc.ds("normal").de("IMG").getContent());
        }
    }
    
    private static String lng(String property){
        return IntlObj.createMessage("un.asybrk",property);
    }
}
