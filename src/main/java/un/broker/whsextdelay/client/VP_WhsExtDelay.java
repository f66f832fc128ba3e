/*
 * Entry page of the delay extension: the user types the four declaration key parts and presses
 * Search, which fires event 2027 on the document, and the rule registered for it fills model,
 * registration date, expiration date and maximum delay. Typing a number of days into the
 * delay-extension field then lets another rule compute the new expiration date. initFacets binds
 * every field to a path in the document data, so the page and the rules exchange values only
 * through the document, and initRules disables the fields that the rules fill.
 */
package un.broker.whsextdelay.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.client.elf.ElfVisualPage;
import so.kernel.core.KernelEvent;
import so.swing.IconResourcer;
import so.swing.KButton;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.whsextdelay.C_WhsExtDelay;
import un.broker.whsextdelay.D_WhsExtDelay;

public class VP_WhsExtDelay extends ElfVisualPage implements C_WhsExtDelay
{
    
    /**
     * Assigned in initVisualControls; null before that.
     */
    private transient KButton   Btn_Search      = null;
    
    /**
     * Each field comes from elfFieldPool; transient keeps these Swing controls out of Java
     * serialization of the page.
     */
    private transient ElfField fld_DecYear = elfFieldPool.getElfField();
    private transient ElfField fld_DecOff = elfFieldPool.getElfField();
    private transient ElfField fld_DecSer = elfFieldPool.getElfField();
    private transient ElfField fld_DecNbr = elfFieldPool.getElfField();
    private transient ElfField fld_DecMod = elfFieldPool.getElfField();
    private transient ElfField fld_DecModDsc = elfFieldPool.getElfField();
    private transient ElfField fld_DecRegDat = elfFieldPool.getElfField();
    private transient ElfField fld_DecExpDat = elfFieldPool.getElfField();
    private transient ElfField fld_NewExpDat = elfFieldPool.getElfField();
    private transient ElfField fld_MaxDelay = elfFieldPool.getElfField();
    private transient ElfField fld_DlyExt = elfFieldPool.getElfField();
    
    public VP_WhsExtDelay()
    {
        initVisualPage();
        initVisualControlsI18n();
    }
    
    public void initVisualPage()
    {
        // Fixed 600 by 600 page; all later bounds are absolute pixel positions inside it.
        this.setSize(600, 600);
        
        this.setBackgroundFilter(Color.WHITE);
        
        this.setDefaultPageBorder(underlineFieldBorder);
        
        this.setDefaultFocusedJTextFieldColor(new Color(0, 0, 51, 255),
                new Color(222, 222, 253, 255), true);
        this.setDefaultJTextFieldBorder((Border)AWVisualTemplate.borders.get(1));
        
        this.setDefaultJTextFieldColor(new Color(0, 0, 51, 255), new Color(
                235, 233, 237, 255), false);
        // Error and warning states get their own border and colors, so a field's validation state
        // shows on the field itself.
        this.setDefaultErrorJTextFieldBorder((Border)AWVisualTemplate.borders
                .get(2));
        
        this.setDefaultErrorJTextFieldColor(new Color(0, 0, 51, 255),
                new Color(255, 159, 159, 255), false);
        this.setDefaultWarningJTextFieldBorder((Border)AWVisualTemplate.borders
                .get(3));
        
        this.setDefaultWarningJTextFieldColor(new Color(0, 0, 51, 255),
                new Color(255, 255, 153, 255), false);
        // All three focused variants (plain, error, warning) share border 4 from the template, and
        // focused error and focused warning also share the same colors.
        this
                .setDefaultFocusedJTextFieldBorder((Border)AWVisualTemplate.borders
                        .get(4));
        this
                .setDefaultFocusedErrorJTextFieldBorder((Border)AWVisualTemplate.borders
                        .get(4));
        
        this.setDefaultFocusedErrorJTextFieldColor(new Color(0, 0, 51, 255),
                new Color(247, 210, 247, 255), true);
        this
                .setDefaultFocusedWarningJTextFieldBorder((Border)AWVisualTemplate.borders
                        .get(4));
        
        this.setDefaultFocusedWarningJTextFieldColor(new Color(0, 0, 51, 255),
                new Color(247, 210, 247, 255), true);
        this.setDefaultJLabelFont(new Font("Arial", Font.BOLD, 11));
        this.setDefaultJLabelColor(new Color(0, 91, 57), Color.black, false);
        
        this.setDefaultJLabelBorder((Border)AWVisualTemplate.borders.get(0));       
    }
    
    public void initVisualControls()
    {
        char e_aigu = Character.toChars(233)[0];
        
        // Flag image at the top left, beside the title.
        this.addImage(30, 20, IconResourcer.getIcon("img/UN_flag.gif"));
        
        // The title label spans x 115 to 515 and centers its text in that band.
        JLabel jl = new JLabel(lng("Extension of delay"));
        jl.setVisible(true);
        jl.setBackground(Color.WHITE);
        jl.setOpaque(true);
        jl.setBounds(115, 35, 400, 20);
        jl.setFont(new java.awt.Font("Arial", Font.BOLD, 14));
        jl.setHorizontalAlignment(SwingConstants.CENTER);
        jl.setHorizontalTextPosition(SwingConstants.CENTER);
        jl.setForeground(new Color(0, 136, 9, 255));
        this.add(jl);
        
        // beg is the base y: the declaration key row sits at beg + 40 = 135.
        int beg = 95;
        
        this.add(30, beg + 40, 110, 20, "Declaration :");
        this.add(150, beg + 40, 30, 20, fld_DecYear, "Year");
        this.add(200, beg + 40, 40, 20, fld_DecOff, "Office");
        this.add(250, beg + 40, 20, 20, fld_DecSer, "Serial");
        this.add(300, beg + 40, 110, 20, fld_DecNbr, "Dec. Ref. Nber");
        
        // Search fires event 2027 instead of querying directly, so the lookup runs in R_DeclInfo,
        // which DC_WhsExtDelay registers for that number.
        this.add(
                Btn_Search =
                        new KButton("Search", lng("Info Declaration"))
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                D_WhsExtDelay doc =
                                        (D_WhsExtDelay)VP_WhsExtDelay.this
                                                .getDocument();

                                doc
                                        .fire(new KernelEvent(doc,
                                                2027));
                            }
                        });
        Btn_Search.setBounds(450, beg + 40, 110, 20);
        // Shifting beg to 105 puts the first detail row at 175, 40 px below the key row, with 30
        // px between the rows at 205, 235 and 265.
        beg = beg + 10;
        
        // Two columns: labels at x 30 with fields at 150, and labels at x 300 with fields at 420.
        this.add(30, beg + 70, 110, 20, "Model:");
        this.add(30, beg + 100, 110, 20, "Registered on:");
        this.add(30, beg + 130, 110, 20, "Expired on");
        this.add(300, beg + 130, 110, 20, "Maximum delay");
        this.add(30, beg + 160, 120, 20, "Extension");
        this.add(300, beg + 160, 110, 20, "Delay extension");
        
        this.add(150, beg + 70, 110, 20, fld_DecMod, "Model");
        this.add(150, beg + 100, 110, 20, fld_DecRegDat, "Registered on");
        this.add(150, beg + 130, 110, 20, fld_DecExpDat, "Expired on");
        this.add(420, beg + 130, 110, 20, fld_MaxDelay, "Maximum delay");
        // The row labelled Extension shows the computed new expiration date; the days typed by the
        // user go in fld_DlyExt to its right.
        this.add(150, beg + 160, 110, 20, fld_NewExpDat, "New expiration date");
        this.add(420, beg + 160, 110, 20, fld_DlyExt, "Delay extension");
        
    }
    
    public void initFacets()
    {
        // Each field is bound to a path in the document data; R_DeclInfo reads the four key paths
        // and writes MOD, REG/DAT, EXP/DAT and DLY/MAX.
        this.addFacetText(fld_DecYear, ds("DEC").de("YER"), "X4");
        this.addFacetText(fld_DecOff, ds("DEC").de("CUO"), "UX5");
        this.addFacetText(fld_DecSer, ds("DEC").de("SER"), "UX1");
        this.addFacetText(fld_DecNbr, ds("DEC").de("NBR"), "N10");
        this.addFacetText(fld_DecMod, ds("DEC").de("MOD"), "X50");
        this.addFacetText(fld_DecModDsc, ds("DEC").de("MDS"), "X50");
        this.addFacetText(fld_DecRegDat, ds("DEC").ds("REG").de("DAT"), "X50");
        this.addFacetText(fld_DecExpDat, ds("DEC").ds("EXP").de("DAT"), "X50");
        this.addFacetText(fld_MaxDelay, ds("DLY").de("MAX"), "X50");
        // EXP/NDA is written by R_ComputeNewExpDate, and DLY/EXT is the entry whose change
        // triggers it.
        this.addFacetText(fld_NewExpDat, ds("DEC").ds("EXP").de("NDA"), "X50");
        this.addFacetText(fld_DlyExt, ds("DLY").de("EXT"), "X50");

    }
    
    public void initRules()
    {
        // Fields filled by the rules are disabled; only the four key fields and the delay
        // extension stay editable.
        fld_DecMod.setEnabled(false);
        fld_DecModDsc.setEnabled(false);        
        fld_DecExpDat.setEnabled(false);
        fld_MaxDelay.setEnabled(false);
        fld_NewExpDat.setEnabled(false);
        fld_DecRegDat.setEnabled(false);
    }
    
    public static String lng(String property)
    {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
