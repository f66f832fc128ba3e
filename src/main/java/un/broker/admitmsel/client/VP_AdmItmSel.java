/*
 * Builds an 840 by 565 page that shows one administration's selectivity data for a declaration
 * item: customs office, administration, declaration reference, tariff code, goods description and
 * two long documentation memos, under a colored title stripe. The constructor takes every field
 * from elfFieldPool, initVisualControls places captions and fields at fixed coordinates, and
 * initFacets binds each field to a data element, colors the stripe and disables the single-line
 * fields. The stripe is the one piece of state every color method shares. After a transaction
 * ends, initColor(int) recolors the stripe from the final action's ID.
 */
package un.broker.admitmsel.client;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.swing.KTitleStripe;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.admitmsel.C_AdmItmSel;

/**
 * Base Class for implementing class VP_AdmItmSel .
 */
public class VP_AdmItmSel extends AWVisualTemplate implements
        C_AdmItmSel {

    private static final long serialVersionUID = 1L;

    /**
     * The field references are transient, so they are not serialized with the page; the
     * constructor fills each one from elfFieldPool.
     */
    private transient ElfField Fld_CuoCod;
    private transient ElfField Fld_Adm;
    private transient ElfField Ftx_Doc;
    private transient ElfField Ftx_Doc2;
    private transient ElfField Fld_SadYea;
    private transient ElfField Fld_SadDec;
    private transient ElfField Fld_SadNbr;
    /**
     * Created with an empty label whose text initVisualControls sets; every initTitleColor method
     * changes only this stripe.
     */
    private transient KTitleStripe stripe;
    private transient ElfField Fld_HsCod;
    private transient ElfField Fld_GDsc;


    public VP_AdmItmSel() {
        // The width 840 matches the title stripe, which spans the whole page.
        super("asybrk", 840, 565);
        this.Fld_CuoCod = elfFieldPool.getElfField();
        this.Fld_Adm = elfFieldPool.getElfField();
        this.Ftx_Doc = elfFieldPool.getElfField();
        this.Ftx_Doc2 = elfFieldPool.getElfField();
        this.Fld_SadYea = elfFieldPool.getElfField();
        this.Fld_SadDec = elfFieldPool.getElfField();
        this.Fld_SadNbr = elfFieldPool.getElfField();
        this.stripe = new KTitleStripe(new JLabel());
        this.Fld_HsCod = elfFieldPool.getElfField();
        this.Fld_GDsc = elfFieldPool.getElfField();
        // Runs after all the fields and the stripe are assigned, so none of them is still null
        // when it runs.
        initVisualControlsI18n();
   }

    /**
     * add the components.
     */
    public void initVisualControls() {

        // The stripe takes the full page width and the top 25 pixels.
        addTitleStripeAndFlag(0, 0, 840, 25, this.stripe);
        this.stripe.getLabel().setText(lng("Administration Item Selectivity Information"));
        
        // Arguments are x, y, width and height; each caption sits 20 pixels above its field, for
        // example the Customs Office caption at y 55 and its field at y 75.
        add(20, 55, 110, 20, lng("Customs Office"));
        add(20, 75, 60, 20, this.Fld_CuoCod
                , lng("Customs Office Code"));

        add(170 ,55, 110, 20, lng("Administration"));
        add(170 ,75, 60, 20, this.Fld_Adm, lng("Administration"));

        // The three reference fields share row 125 with a 10 pixel gap: the year field ends at
        // 20+60=80 and the declarant field starts at 90; the declarant field ends at 160 and the
        // number field starts at 170.
        add(20, 105, 150, 20, lng("Declaration Reference"));
        add(20, 125, 60, 20, this.Fld_SadYea, lng("Year"));
        add(90, 125, 70, 20, this.Fld_SadDec, lng("Declarant Code"));
        add(170, 125, 100, 20, this.Fld_SadNbr, lng("Reference Number"));

        add(20, 230, 100, 20, lng("Documentation"));
        // The memo areas are 810 wide, so starting at x 20 they end at 830, leaving 10 pixels
        // inside the 840 width.
        add(20, 250, 810, 175, this.Ftx_Doc, lng("Comments 1"));

        add(20, 440, 120, 20, lng("Documentation 2"));
        add(20, 460, 810, 175, this.Ftx_Doc2, lng("Comments 2"));

        // Although added last, this row sits at y 170, between the declaration reference and the
        // documentation blocks.
        add(20, 170, 144, 20, lng("Item Details:"));
        add(140, 170, 90, 20, this.Fld_HsCod, lng("Tariff Commodity Code"));
        add(250, 170, 580, 20, this.Fld_GDsc, lng("Goods Commercial Description"));
    }

    /**
     * init the facets and the masks.
     */
    public void initFacets() {
        // Colors the stripe from the data's color indicator before any field is bound.
        initColor();

        // Office, year, declarant and number are read from the SAD subset, while the
        // administration, tariff code, description and both memos are top-level elements; each
        // mask string is passed as it stands.
        addFacetText(this.Fld_CuoCod, ds("SAD").de("CUO"), "UN10");
        
        addFacetText(this.Fld_SadYea, ds("SAD").de("YEA"), "UN10");
        addFacetText(this.Fld_SadDec, ds("SAD").de("DEC"), "UN10");
        addFacetText(this.Fld_SadNbr, ds("SAD").de("NBR"), "UN10");

        addFacetText(this.Fld_Adm, de("ADM"), "UN10");
        
        addFacetText(this.Fld_HsCod, de("HSC"), "X10");
        addFacetText(this.Fld_GDsc, de("GDSC"), "X100");
        
        addFacetMemo(this.Ftx_Doc, de("DSC1"), "X4000");
        addFacetMemo(this.Ftx_Doc2, de("DSC2"), "X4000");

        // Every single-line field is disabled; the two memo fields are not changed here.
        this.Fld_CuoCod.setEnabled(false);
        this.Fld_SadYea.setEnabled(false);
        this.Fld_SadDec.setEnabled(false);
        this.Fld_SadNbr.setEnabled(false);
        this.Fld_Adm.setEnabled(false);
        this.Fld_HsCod.setEnabled(false);
        this.Fld_GDsc.setEnabled(false);
    }
    /**
     * This method init the color of the message.
     */
    public void initColor() {
    	
        // The empty default and trim turn a missing or blank indicator into an empty string, which
        // matches no case and falls through to the default colors; an indicator of " 3 " trims to
        // "3" and gives red.
        String color = ds("PTY").ds("COL").de("IND").getString("").trim();
       
        if (color.equals("3")) {
            initTitleColorRed();
        } else if (color.equals("1")) {
            initTitleColorBlue();
        } else if (color.equals("2")) {
            initTitleColorYellow();
        } else if (color.equals("0")) {
            initTitleColorGreen();
        } else if (color.equals("Query")) {
            // This case compares the literal text Query, not a digit.
            initTitleColorQuery();
        } else {
            initTitleColor();
        }
    }
    
    /**
     * This method init the title color to the default color
     */
    public void initTitleColor() {
    	
        // Restores the template's default background, opacity and font, which undoes any earlier
        // colored state.
        this.stripe.setBackground(super.getDefaultKTitleStripeBackground());
        this.stripe.setOpaque(super.getDefaultKTitleStripeOpaque());
        this.stripe.setFont(super.getDefaultKTitleStripeFont());
    }
    
    /**
     * This method init the title color to red
     */
    public void initTitleColorRed() {
    	
        // Each colored variant also makes the stripe opaque so the background is painted, and sets
        // bold 15-point Arial.
        this.stripe.setBackground(Color.RED);
        this.stripe.setOpaque(true);
        this.stripe.setFont(new Font("Arial", Font.BOLD, 15));
    }

    /**
     * This method init the title color to yellow
     */
    public void initTitleColorYellow() {
    	
        this.stripe.setBackground(Color.YELLOW);
        this.stripe.setOpaque(true);
        this.stripe.setFont(new Font("Arial", Font.BOLD, 15));
    }

    /**
     * This method init the title color to blue
     */
    public void initTitleColorBlue() {
    	
        this.stripe.setBackground(Color.BLUE);
        this.stripe.setOpaque(true);
        this.stripe.setFont(new Font("Arial", Font.BOLD, 15));
    }
    
    /**
     * This method init the title color to green
     */
    public void initTitleColorGreen() {
    	
        this.stripe.setBackground(Color.GREEN);
        this.stripe.setOpaque(true);
        this.stripe.setFont(new Font("Arial", Font.BOLD, 15));
    }
    
    /**
     * This method init the title color to magenta (query)
     */
    public void initTitleColorQuery() {
    	
        this.stripe.setBackground(Color.MAGENTA);
        this.stripe.setOpaque(true);
        this.stripe.setFont(new Font("Arial", Font.BOLD, 15));
    }
    
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
    
    /**
     * Re-initializes the color of the title bar, depending
     * on the given final action.
     * @param action final action
     */
    public void initColor(int action) {
        // Set to false only by the default branch, so any ID without a case restores the default
        // stripe.
        boolean found = true;
        
        // Each color has two action IDs: 259 or 1261 gives red, 262 or 1259 blue, 260 or 1260
        // yellow, 261 or 1258 green, 263 or 1262 the query color.
        switch (action) {
        case 259:
        case 1261:
            initTitleColorRed();
            break;
            
        case 262:
        case 1259:
            initTitleColorBlue();
            break;
            
        case 260:
        case 1260:
            initTitleColorYellow();
            break;
            
        case 261:
        case 1258:
            initTitleColorGreen();
            break;
            
        case 263:
        case 1262:
            initTitleColorQuery();
            break;
            
        default:
            found = false;
        }
        
        // For example, an action ID of 0 lands here and resets the stripe to the template
        // defaults.
        if ( !found ) {
            initTitleColor();
        }
    }
}
