/*
 * Builds a form page for one manifest waybill (bill of lading) entry. The constructor applies
 * page-wide colours, fonts and borders. The overriding methods then place captions and input
 * fields at absolute pixel positions, bind each field to an element in the document's nested data
 * sets, and disable the fields the user may not edit. Each input is a pooled ElfField held in an
 * instance field. That one object reference is what ties a field's position, its data binding and
 * its enabled state together across those methods. Every caption, description and the background
 * image path pass through the private lng helper.
 */
package un.broker.bol.client;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.client.elf.ElfVisualPage;
import so.kernel.core.DataSet;
import so.swing.IconResourcer;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.bol.C_Bol;
import un.broker.bol.D_Bol;

/**
 * All bound data comes from the document returned by getDocument, which initFacets casts to D_Bol,
 * so the page only works against that document type.
 */
public class VP_Bol extends ElfVisualPage implements C_Bol
{
	/**
	 * Each field is taken from the inherited elfFieldPool in an instance initializer. Java runs
	 * these after the superclass constructor returns and before the rest of this constructor, so
	 * the pool must already be usable by then. The fields are transient, so Java serialization
	 * skips them. Every Ftx field is bound as a memo, every Fdt field as a date and every Fcx
	 * field through addFacetHistorize.
	 */
	private transient ElfField Fcx_KeyCuoCod=elfFieldPool.getElfField();
	/**
	 * Shows the description that goes with Fcx_KeyCuoCod. Both are bound inside the CUO data set,
	 * and this one is disabled in initRules.
	 */
	private transient ElfField Fld_CuoNam=elfFieldPool.getElfField();
	/**
	 * Fld_KeyVoyNbr, Fdt_KeyDepDat and Fld_KeyBolRef are bound to the root elements VOY, DAT and
	 * REF rather than inside BOL or GEN, and all three stay editable.
	 */
	private transient ElfField Fld_KeyVoyNbr=elfFieldPool.getElfField();
	private transient ElfField Fdt_KeyDepDat=elfFieldPool.getElfField();
	
	/**
	 * Arrival date and time and registration year and number all come from the GEN data set, and
	 * all four are disabled in initRules.
	 */
	private transient ElfField Fdt_ArrDat=elfFieldPool.getElfField();
	private transient ElfField Fdt_ArrTim=elfFieldPool.getElfField();
	private transient ElfField Fld_RegYea=elfFieldPool.getElfField();
	private transient ElfField Fld_RegNbr=elfFieldPool.getElfField();
	
	private transient ElfField Fld_KeyBolRef=elfFieldPool.getElfField();
	/**
	 * Line and sub-line numbers map to BOL elements LIN and SLI. They are read-only and placed
	 * side by side at x=730 and x=800 under the "B/L Number" caption.
	 */
	private transient ElfField Fld_BolNbr=elfFieldPool.getElfField();
	private transient ElfField Fld_BolSlnNbr=elfFieldPool.getElfField();
	private transient ElfField Fcx_TypCod=elfFieldPool.getElfField();
	private transient ElfField Fld_TypNam=elfFieldPool.getElfField();
	/**
	 * The nature code is a plain two-character text binding. The codes listed in its description
	 * string are not checked anywhere in this class.
	 */
	private transient ElfField Fld_BolNat=elfFieldPool.getElfField();
	private transient ElfField Fld_PrvDoc=elfFieldPool.getElfField();
	private transient ElfField Fld_UCrNbr=elfFieldPool.getElfField();
	private transient ElfField Fcx_DepCod=elfFieldPool.getElfField();
	private transient ElfField Fld_DepNam=elfFieldPool.getElfField();
	private transient ElfField Fcx_DesCod=elfFieldPool.getElfField();
	private transient ElfField Fld_DesNam=elfFieldPool.getElfField();

	/**
	 * Mode, nationality and transporter name are all bound under GEN.TRP and are all disabled, so
	 * this page only displays them.
	 */
	private transient ElfField Fcx_MotCod=elfFieldPool.getElfField();
	private transient ElfField Fld_MotNam=elfFieldPool.getElfField();
	private transient ElfField Fld_MotIde=elfFieldPool.getElfField();
	private transient ElfField Fcx_NatCod=elfFieldPool.getElfField();
	private transient ElfField Fld_NatNam=elfFieldPool.getElfField();
	/**
	 * The exporter, consignee and notify groups each have the same shape under BOL: a code with a
	 * history facet, a name and a multi-line address memo. The carrier group below follows that
	 * shape but lives under GEN and is disabled.
	 */
	private transient ElfField Fld_ExpCod=elfFieldPool.getElfField();
	private transient ElfField Fld_ExpNam=elfFieldPool.getElfField();
	private transient ElfField Ftx_ExpAdd=elfFieldPool.getElfField();
	private transient ElfField Fld_ConCod=elfFieldPool.getElfField();
	private transient ElfField Fld_ConNam=elfFieldPool.getElfField();
	private transient ElfField Ftx_ConAdd=elfFieldPool.getElfField();
	private transient ElfField Fld_NotCod=elfFieldPool.getElfField();
	private transient ElfField Fld_NotNam=elfFieldPool.getElfField();
	private transient ElfField Ftx_NotAdd=elfFieldPool.getElfField();
	/**
	 * The carrier code is a plain text binding, unlike the history-backed party codes above it.
	 */
	private transient ElfField Fld_CarCod=elfFieldPool.getElfField();
	private transient ElfField Fld_CarNam=elfFieldPool.getElfField();
	private transient ElfField Ftx_CarAdd=elfFieldPool.getElfField();
	private transient ElfField Fld_CtnNbr=elfFieldPool.getElfField();
	private transient ElfField Fld_BolSta=elfFieldPool.getElfField();
	private transient ElfField Fld_SubNbr=elfFieldPool.getElfField();
	private transient ElfField Fcx_PkgCod=elfFieldPool.getElfField();
	private transient ElfField Fld_PkgNam=elfFieldPool.getElfField();
	private transient ElfField Ftx_ShpMrk=elfFieldPool.getElfField();

	/**
	 * Declared quantities come straight from BOL (PKG.NBR for packages, GRO for mass), while
	 * remaining quantities come from the BOL.OPE subset (PKA, WGA). This class never computes one
	 * from the other.
	 */
	private transient ElfField Fld_PckDcl=elfFieldPool.getElfField();
	private transient ElfField Fld_PckRem=elfFieldPool.getElfField();
	private transient ElfField Fld_WgtDcl=elfFieldPool.getElfField();
	private transient ElfField Fld_WgtRem=elfFieldPool.getElfField();
	private transient ElfField Fld_VolCbm=elfFieldPool.getElfField();
	
	private transient ElfField Ftx_GdsDsc=elfFieldPool.getElfField();
	/**
	 * Despite the Fcx prefix, Fcx_LocNam is bound to the DSC element and disabled, acting as the
	 * description for Fcx_LocCod.
	 */
	private transient ElfField Fcx_LocCod=elfFieldPool.getElfField();
	private transient ElfField Fcx_LocNam=elfFieldPool.getElfField();
	private transient ElfField Fld_LocInf=elfFieldPool.getElfField();
	private transient ElfField Fld_FrgInd=elfFieldPool.getElfField();
	/**
	 * Each monetary value is paired with a currency code field. All four currencies use the same
	 * lookup table and key.
	 */
	private transient ElfField Fld_FrgVal=elfFieldPool.getElfField();
	private transient ElfField Fcx_FrgCur=elfFieldPool.getElfField();
	private transient ElfField Fld_CusVal=elfFieldPool.getElfField();
	private transient ElfField Fcx_CusCur=elfFieldPool.getElfField();
	private transient ElfField Fld_TrpVal=elfFieldPool.getElfField();
	private transient ElfField Fcx_TrpCur=elfFieldPool.getElfField();
	private transient ElfField Fld_InsVal=elfFieldPool.getElfField();
	private transient ElfField Fcx_InsCur=elfFieldPool.getElfField();
	/**
	 * The seal fields read number, mark, party code and party description from BOL.SEA. Only the
	 * party description is disabled.
	 */
	private transient ElfField Fld_SeaNbr=elfFieldPool.getElfField();
	private transient ElfField Fld_SeaMrk=elfFieldPool.getElfField();
	private transient ElfField Fld_SeaMK2=elfFieldPool.getElfField();
	private transient ElfField Fcx_SeaCod=elfFieldPool.getElfField();
	private transient ElfField Fcx_SeaNam=elfFieldPool.getElfField();
	private transient ElfField Fld_InfDsc=elfFieldPool.getElfField();
	/**
	 * The onward transport group sits under BOL.OPE.ONW in three subsets (TRS, TSH and CAR). All
	 * eight fields from here to the end of the list are disabled in initRules.
	 */
	private transient ElfField Fcx_TrsCuoCod=elfFieldPool.getElfField();
	private transient ElfField Fcx_TrsCuoNam=elfFieldPool.getElfField();
	private transient ElfField Fld_TrsRef=elfFieldPool.getElfField();
	private transient ElfField Fcx_TrhLocCod=elfFieldPool.getElfField();
	private transient ElfField Fld_TrhLocNam=elfFieldPool.getElfField();
	private transient ElfField Fld_TrhRef=elfFieldPool.getElfField();
	private transient ElfField Fcx_OnwCarCod=elfFieldPool.getElfField();
	private transient ElfField Fld_OnwCarNam=elfFieldPool.getElfField();

	/**
	 * initVisualPage runs before the inherited initVisualControlsI18n, so the default fonts,
	 * colours and borders are already set when that final call runs.
	 */
	public VP_Bol()
	{
		super();
		initVisualPage();
		initVisualControlsI18n();
	}

	/**
	 * Sets the background layers and the default look for labels, title stripes and text fields.
	 * Every Color here uses the four-argument RGBA form.
	 */
	@Override
	public void initVisualPage()
	{
		// The image path itself goes through lng before IconResourcer.getLngIcon loads it, so the
		// translation set also controls which background file is used.
		setBackgroundImage(IconResourcer.getLngIcon(lng("img/backgrounds/backgrounds/VP_Bol.gif")),false);
		addImage(  10, 2, IconResourcer.getIcon("img/UN_flag.gif")); 
		// The gradient's two colours have alpha 82 and 166, below the opaque 255, so they tint
		// rather than hide what lies beneath.
		setBackgroundFilter(new Color(204,204,204,255),false);
		setBackgroundGradientFilter(0,0,new Color(153,153,153,82),0,60,new Color(204,204,255,166),1);

		setDefaultJLabelFont(new Font("Arial",Font.BOLD,12));
		setDefaultJLabelColor(new Color(0,0,51,255),new Color(255,153,0,44),false);
		// Borders are picked by index from AWVisualTemplate.borders and cast to Border: index 0
		// for labels, 7 for title stripes and 6 for every text field state. That collection must
		// therefore hold an element at index 7, or this method fails while the page is still being
		// constructed.
		setDefaultJLabelBorder(((Border)AWVisualTemplate.borders.get(0)));
		setDefaultKTitleStripeFont(new Font("Arial",Font.BOLD,15));
		setDefaultKTitleStripeColor(new Color(204,204,204,255),new Color(0,0,51,255),true);
		setDefaultKTitleStripeBorder((Border)AWVisualTemplate.borders.get(7));
		
		// Six text field states are styled: normal, error, warning, focused, focused error and
		// focused warning. They all share border 6 and the first colour (0,0,51), and differ only
		// in the second colour. Normal uses (235,233,237), error (255,102,102), warning
		// (255,255,153) and focused (153,153,255).
		setDefaultJTextFieldFont(new Font("Arial",Font.BOLD,12));
		setDefaultJTextFieldColor(new Color(0,0,51,255),new Color(235,233,237,255),true);
		setDefaultJTextFieldBorder(((Border)AWVisualTemplate.borders.get(6)));
		setDefaultErrorJTextFieldColor(new Color(0,0,51,255),new Color(255,102,102,255),true);
		setDefaultErrorJTextFieldBorder((Border)AWVisualTemplate.borders.get(6));
		setDefaultWarningJTextFieldColor(new Color(0,0,51,255),new Color(255,255,153,255),true);
		setDefaultWarningJTextFieldBorder((Border)AWVisualTemplate.borders.get(6));
		setDefaultFocusedJTextFieldColor(new Color(0,0,51,255),new Color(153,153,255,255),true);
		setDefaultFocusedJTextFieldBorder((Border)AWVisualTemplate.borders.get(6));
		// Focused error and focused warning reuse exactly the colours of their unfocused versions,
		// so focus does not change how a field in those states is painted.
		setDefaultFocusedErrorJTextFieldColor(new Color(0,0,51,255),new Color(255,102,102,255),true);
		setDefaultFocusedErrorJTextFieldBorder((Border)AWVisualTemplate.borders.get(6));
		setDefaultFocusedWarningJTextFieldColor(new Color(0,0,51,255),new Color(255,255,153,255),true);
		setDefaultFocusedWarningJTextFieldBorder((Border)AWVisualTemplate.borders.get(6));
	}

	/**
	 * Places every caption and field by x, y, width and height. Captions mostly sit 20 pixels
	 * above their field; for example, the "Voyage number" caption is at (30,100) and Fld_KeyVoyNbr
	 * at (30,120). Field columns start at x=30 on the left and x=495 on the right. The calls are
	 * not in screen order, so find a widget by its coordinates, not by its position in this list.
	 */
	@Override
	public void initVisualControls()
	{
		// The stripe runs from x=72 to x=924 (72+852), a little wider than the widest fields,
		// which end near x=906.
		addTitleStripe(   72,  9,852,24,lng("Manifest - Waybill"));
		// lng uses the English text as the translation key. Editing any caption or description
		// string, spelling included, changes the key that is looked up.
		add(   30, 60,110,20,lng("Customs office"));		//FIELD_LAB_KEYCUOCOD		-- Customs Office
		add(  220,100,128,20,lng("Date of departure"));		//FIELD_LAB_KEYDEPDAT		-- Date of departure
		add(   30,100,160,20,lng("Voyage number"));			//FIELD_LAB_KEYVOYNBR		-- Voyage number
		add(  220,140, 67,20,lng("B/L Type"));				//FIELD_LAB_TYPCOD			-- Type code
		add(   30,140,160,20,lng("B/L ref. number"));		//FIELD_LAB_KEYBOLREF		-- B/L reference
		add(   30,180,160,20,lng("Previous document"));		//FIELD_LAB_PRVDOC			-- Previous document

		add(   30,220,200,20,lng("Place of loading"));		//FIELD_LAB_DEPCOD			--- Location code AND Name
		// Group headings such as "Carrier", "Transport" and "Notify" sit at x=40, ten pixels right
		// of the x=30 field captions. On the right side, the same offset gives 505 against 495.
		add(   40,270,100,20,lng("Carrier"));				//FIELD_LAB_CARCOD			-- Carrier code
		add(   40,430,100,20,lng("Transport"));				//FIELD_LAB_TRANSPORT		-- Mode of Transport
		add(   30,450, 50,20,lng("Mode"));					//FIELD_LAB_MOTCOD			-- Mot code
		add(   30,490, 75,20,lng("Nationality"));			//FIELD_LAB_NATCOD			-- Nationality of transport			
		add(   40,540,100,20,lng("Notify"));				//FIELD_LAB_NOTCOD			-- Notify code			
		add(   30,720,120,20,lng("Total containers"));		//FIELD_LAB_CTNNBR			-- Number of containers
		add(   30,760,114,20,lng("Packages codes"));		//FIELD_LAB_PKGCOD			-- Package type code		
		add(   30,780,130,20,lng("Marks & nb."));			//FIELD_LAB_SHPMRK			-- Shipping Mark
		add(   30,870,154,20,lng("Manifested Packages"));		//FIELD_LAB_PCKDCL			-- Package number		
		add(   40,930,210,20,lng("Description of goods"));	//FIELD_LAB_GDSDSC			-- Goods description
		add(   30,900,154,20,lng("Remaning Packages"));			//FIELD_LAB_PCKREM			-- Remaining Packages	
		add(   40,1020,100,20,lng("Location"));			//FIELD_LAB_QALNAM			-- Location description
		add(   30,1080, 60,20,lng("P/C Ind"));			//FIELD_LAB_FRGIND			-- Freight P/C indicator
		add(   40,1060, 50,20,lng("Freight"));			//FIELD_LAB_FRGIND			-- Freight title
		add(   40,1100,150,20,lng("Values declared for"));			//Declared values title
		
		add(   30,1120,60,20,lng("Customs"));			//FIELD_LAB_CUSVAL			-- Customs value
		add(   40,1140,60,20,lng("Seals"));				//FIELD_LAB_SEAS			-- Seals * number and marks * code
		add(   30,1160,110,20,lng("Seals number"));			//FIELD_LAB_SEANBR			-- Seal number
		add(  220,1160,70,20,lng("Marks"));				//FIELD_LAB_SEAMRK			-- Seal mark
		add(   40,1180,80,20,lng("Information"));		//FIELD_LAB_INFDSC			--  information
		add(   40,1220,180,20,lng("Onward transport"));	//FIELD_LAB_ONW				-- Onward transport
		add(   30,1240,60,20,lng("Transit"));			//FIELD_LAB_TRSCOD			-- Transit customs office code
		add(   30,1271,120,20,lng("Transhipment"));		//FIELD_LAB_TRHLOC			-- Transhipment location code
		add(   30,1300,120,20,lng("Carrier"));			//FIELD_LAB_OWNCARCOD		-- Onward carrier code
		
		
		//FIELD_LAB_ARRDAT		-- Arrival date
		add(  495,100,100,20,lng("Date of arrival"));			//FIELD_LAB_ARRDAT			
		add(  495,140, 49,24,lng("Nature"));					//FIELD_LAB_BOLNAT	
		add(  495,180, 31,20,lng("UCR"));						//FIELD_LAB_UCRNBR
		add(  495,220,200,20,lng("Place of unloading"));		//FIELD_LAB_DESCOD		
		add(  505,270,190,20,lng("Exporter/Shipper"));			//FIELD_LAB_EXPCOD		
		add(  495,450, 57,20,lng("Identity"));					//FIELD_LAB_MOTIDE		
		add(  505,540,100,20,lng("Consignee"));					//FIELD_LAB_CONCOD		
		add(  320,720, 51,20,lng("Status"));					//FIELD_LAB_BOLSTA		--  BOL STATUS
		add(  495,720,222,20,lng("Item (number of degrouped B/L)"));					//FIELD_LAB_SUBNBR		--  SUB-BOL NUMBER
		add(  380,870,165,20,lng("Manifested Gross Mass"));		//FIELD_LAB_WGTDCL			-- Gross weight	
		add(  380,900,154,20,lng("Remaining Gross Mass"));		//FIELD_LAB_WGTREM			-- Remaining Gross weight
		add(  320,1080,70,20,lng("Amount"));						//FIELD_LAB_FRGVAL
		add(  320,1120,70,20,lng("Transport"));						//FIELD_LAB_TRPVAL
		add(  730,100,180,20,lng("Registration number"));					//FIELD_LAB_REGNBR
		add(  620,100,110,20,lng("Time of arrival"));					//FIELD_LAB_ARRTIM
		add(  730,140,180,20,lng("B/L Number"));					//FIELD_LAB_BOLNBR
		add(  720,900,94,20,lng("Volume(CBM)"));						//FIELD_LAB_VOLCBM			-- Volume
		add(  665,1120,70,20,lng("Insurance"));						//FIELD_LAB_INSVAL
		add(  585,1160,50,20,lng("Party"));						//FIELD_LAB_SEACOD			-- Party code * Party descrption
		add(  521,1240,100,20,lng("Doc. reference"));			//FIELD_LAB_TRSREF			-- Transit document reference
		add(  520,1270,100,20,lng("Doc. reference"));			//FIELD_LAB_TRHREF			-- Transhipment document reference
		
		
		// The slash sits between the registration year and number fields. Fld_RegYea spans x=730
		// to 780, the slash spans 785 to 795 and Fld_RegNbr starts at 800, all at y=120.
		add(  785,120,10,20,"/");

		// With an ElfField, add takes a second translated string describing the field instead of a
		// caption to draw.
		add(  140, 60, 70,20,Fcx_KeyCuoCod,				lng("Customs office code"));	//FIELD_LAB_KEYCUOCOD		-- Customs Office code
		add(  220, 60,215,20,Fld_CuoNam,					lng("Customs office name"));	//FIELD_LAB_CUONAM			-- Customs Office Description
		add(  30,120,160,20,Fld_KeyVoyNbr,				lng("Voyage number"));		//FIELD_LAB_KEYVOYNBR		-- Voyage number
		add(  220,120,110,20,Fdt_KeyDepDat,				lng("Date of departure"));	//FIELD_LAB_KEYDEPDAT		-- Date of departure
		add(   30,160,160,20,Fld_KeyBolRef,				lng("Bill of lading reference number"));	//FIELD_LAB_KEYBOLREF		-- B/L reference
		add(   220,160, 50,20,Fcx_TypCod,				lng("B/L type"));		//FIELD_LAB_TYPCOD			-- B/L Type code
		
		add(   30,240, 50,20,Fcx_DepCod,					lng("Place of loading - code"));		//FIELD_LAB_DEPCOD			-- Place of loading code
		add(   90,240,240,20,Fld_DepNam,					lng("Place of loading - name"));		//FIELD_LAB_DEPNAM			-- Place of loading name
		// Placed at y=200 under its caption at y=180, so it falls between the B/L reference row
		// and the place of loading row.
		add(  30,200,160,20,Fld_PrvDoc,					lng("Previous document - B/L reference number of Master B/L"));	//	FIELD_LAB_PRVDOC	-- B/L reference number of Master B/L
		add(   30,290,160,20,Fld_CarCod,					lng("Carrier code")); 				//FIELD_LAB_KEYCARCOD		-- Carrier
		add(   30,320,410,20,Fld_CarNam,					lng("Carrier name"));			//FIELD_LAB_CARNAM			-- Carrier name
		// Address fields are 80 pixels tall, four times the usual 20, to hold the multi-line memo
		// bound in initFacets.
		add(   30,340,410,80,Ftx_CarAdd,					lng("Carrier address"));				//FIELD_LAB_CARADD			-- Carrier address
		add(   30,470, 40,20,Fcx_MotCod,					lng("Mode of Transport - code")); 					//FIELD_LAB_MOTCOD			-- Mode of transportation
		add(   80,470,360,20,Fld_MotNam,					lng("Mode of Transport - description"));	//FIELD_LAB_MOTNAM			-- Mode of transportation
		add(   30,510, 40,20,Fcx_NatCod,					lng("Nationality of transport - country code")); 				//FIELD_LAB_NATCOD				-- Nationality of transport
		add(   80,510,360,20,Fld_NatNam,					lng("Nationality of transport - country name"));	//FIELD_LAB_NATNAM			-- Nationality of transport
		add(   30,560,160,20,Fld_NotCod,					lng("Notify code")); 					//FIELD_LAB_NOTCOD			-- Notify code
		add(   30,590,410,20,Fld_NotNam,					lng("Notify name")); 					//FIELD_LAB_NOTNAM			-- Notify name
		add(   30,610,410,80,Ftx_NotAdd,					lng("Notify address")); 				//FIELD_LAB_NOTADD			-- Notify address
		add(  150,720, 70,20,Fld_CtnNbr,					lng("Number of containers")); 					//FIELD_LAB_CTNNBR			-- Number of containers
		add(  150,760, 40,20,Fcx_PkgCod,					lng("Package type code"));		//FIELD_LAB_PKGCOD			-- Package type code
		add(  205,760, 235,20,Fld_PkgNam,				lng("Description of packages"));		//FIELD_LAB_PKGNAM				-- Packages name
		// The shipping mark and goods description areas are about 875 wide, spanning both columns.
		// They are the only fields that cross from the left layout column into the right one.
		add(   32,799,875,60,Ftx_ShpMrk,					lng("Shipping mark"));		//FIELD_LAB_SHPMRK			-- Shipping Mark
		
		add(  200,870, 80,20,Fld_PckDcl,					lng("Number of packages"));		//FIELD_LAB_PCKDCL			-- Package number
		add(  30,950,875,70,Ftx_GdsDsc,					lng("Goods description"));		//FIELD_LAB_GDSDSC			-- Goods description
		add(  200,900, 80,20,Fld_PckRem,					lng("Remaining Number of packages"));		//FIELD_LAB_PCKREM			-- Remaining Packages		
		add(  30,1040,170,20,Fcx_LocCod,					lng("Location code"));			//FIELD_LAB_QALCOD			-- Location code
		add(  220,1040,340,20,Fcx_LocNam,					lng("Location name"));			//FIELD_LAB_QALNAM			-- Location description
		add(  110,1080, 51,20,Fld_FrgInd,					lng("Freight P/C indicator"));			//FIELD_LAB_FRGIND			-- Freight P/C indicator
		add(  110,1120, 90,20,Fld_CusVal,					lng("Customs value"));			//FIELD_LAB_CUSVAL			-- Customs value		
		add(  220,1120, 40,20,Fcx_CusCur,					lng("Customs currency"));			//FIELD_LAB_CUSVAL			-- Customs currency		
		add(  139,1160, 61,20,Fld_SeaNbr,					lng("Seal number"));			//FIELD_LAB_SEANBR			-- Seal number
		add(   30,1200,876,20,Fld_InfDsc,					lng("Information"));			//FIELD_LAB_INFDSC			--  information	
		add(  160,1240, 70,20,Fcx_TrsCuoCod,				lng("Transit customs office code"));			//FIELD_LAB_TRSCOD			-- Transit customs office code
		add(  160,1270, 70,20,Fcx_TrhLocCod,				lng("Transhipment location code"));			//FIELD_LAB_TRHLOC			-- Transhipment location code
		add(  160,1300,160,20,Fcx_OnwCarCod,					lng("Onward carrier code"));				//FIELD_LAB_OWNCARCOD		-- Onward carrier code
		
		
		add(  495,120,110,20,Fdt_ArrDat,					lng("Date of arrival"));			//FIELD_LAB_ARRDAT			-- Arrival date
		add(  270,160,170,20,Fld_TypNam,					lng("B/L description"));				//FIELD_LAB_TYPNAM			-- B/L type description
		// The code list appears only in this description text. The binding in initFacets applies a
		// two-character format and nothing more.
		add(  495,160, 40,20,Fld_BolNat,					lng("B/L nature code - equals 22 (Export), 23 (Import),24 (Transit) or 28 (Transhipment)"));	//FIELD_LAB_BOLNAT			-- B/L nature
		add(  495,240, 50,20,Fcx_DesCod,					lng("Place of unloading - code"));				//FIELD_LAB_DESCOD			-- Place of unlading code
		add(  495,200,410,20,Fld_UCrNbr,					lng("Unique Carrier Reference number"));				//FIELD_LAB_UCRNBR			-- Unique carrier reference
		add(  495,290,160,20,Fld_ExpCod,					lng("Exporter code")); 					//FIELD_LAB_EXPCOD			-- Exporter code
		add(  495,320,410,20,Fld_ExpNam,					lng("Exporter name"));				//FIELD_LAB_EXPNAM			-- Exporter name
		add(  495,340,410,80,Ftx_ExpAdd,					lng("Exporter address"));				//FIELD_LAB_EXPADD			-- Exporter address
		add(  495,470,235,20,Fld_MotIde,					lng("Name of the transporter"));		//FIELD_LAB_MOTIDE			-- Mode of transportation identity
		add(  495,560,160,20,Fld_ConCod,					lng("Consignee code")); 					//FIELD_LAB_CONCOD			-- Consignee code
		add(  495,590,410,20,Fld_ConNam,					lng("Consignee name")); 					//FIELD_LAB_CONNAM			-- Consignee name
		add(  495,609,410,80,Ftx_ConAdd,					lng("Consignee address")); 					//FIELD_LAB_CONADD			-- Consignee address
		add( 370,720, 70,20,Fld_BolSta,					lng("B/L status"));		//FIELD_LAB_BOLSTA		--  BOL STATUS
		add( 410,1080, 90,20,Fld_FrgVal,					lng("Freight value"));		//FIELD_LAB_FRGVAL			-- Freight value
		add( 410,1120, 90,20,Fld_TrpVal,					lng("Transport value"));		//FIELD_LAB_TRPVAL			-- Transport value
		add(  290,1160,270,20,Fld_SeaMrk,					lng("Marks of seals"));		//FIELD_LAB_SEAMRK			-- Seal mark
		add(  260,1240,210,20,Fcx_TrsCuoNam,				lng("Transit customs office name"));		//FIELD_LAB_TRSCOD			-- Transit customs office name
		add(  260,1270,210,20,Fld_TrhLocNam,				lng("Transhipment location name"));			//FIELD_LAB_TRHLOC			-- Transhipment location name
		add(  495,1300,410,20,Fld_OnwCarNam,				lng("Onward carrier name"));			//FIELD_LAB_OWNCARCOD		-- Onward carrier name

		add(  620,120, 70,20,Fdt_ArrTim,					lng("Time of arrival"));		//FIELD_LAB_ARRTIM			-- Arrival time
		// Registration year, line number and, further down, the registration and sub-line numbers
		// use a third column at x=730 and x=800, to the right of the main right column.
		add(  730,120, 50,20,Fld_RegYea,					lng("Manifest year of registration"));		//FIELD_LAB_REGYEA			-- Register year
		add(  730,160, 60,20,Fld_BolNbr,					lng("Bill of lading line number"));		//FIELD_LAB_BOLNBR			-- B/L line number
		add(  555,240,240,20,Fld_DesNam,					lng("Place of unloading - name"));			//FIELD_LAB_DESNAM			-- Place of unlading name
		add(  720,720, 70,20,Fld_SubNbr,					lng("Number of sub B/Ls"));		//FIELD_LAB_SUBNBR			-- Sub bol number
		add(  545,870, 80,20,Fld_WgtDcl,					lng("Gross mass"));			//FIELD_LAB_WGTDCL			-- Gross weight
		add(  545,900, 80,20,Fld_WgtRem,					lng("Remaining Gross mass"));		//FIELD_LAB_wgtrem			-- Remaining Gross weight
		add(  585,1040,320,20,Fld_LocInf,					lng("Location info"));		//FIELD_LAB_LOCINF			-- Location info
		add(  520,1080, 40,20,Fcx_FrgCur,					lng("Freight currency"));				//FIELD_LAB_FRGVAL			-- Freight currency
		add(  755,1120, 90,20,Fld_InsVal,					lng("Insurance value"));		//FIELD_LAB_INSVAL			-- Insurance value
		add(  520,1120, 40,20,Fcx_TrpCur,					lng("Transport currency"));		//FIELD_LAB_TRPVAL			-- Transport currency		
		add(  655,1160, 53,20,Fcx_SeaCod,					lng("Sealing party code"));		//FIELD_LAB_SEACOD			-- Seal party code
		add(  730,1160,175,20,Fcx_SeaNam,					lng("Sealing party decription"));		//FIELD_LAB_SEACOD			-- Seal party description
		add(  630,1240,275,20,Fld_TrsRef,					lng("Transit document reference"));		//FIELD_LAB_TRSREF			-- Transit document reference
		add(  630,1270,275,20,Fld_TrhRef,					lng("Transhipment document reference"));		//FIELD_LAB_TRHREF			-- Transhipment document reference

		add(  800,120, 70,20,Fld_RegNbr,					lng("Manifest serial registration number"));		//FIELD_LAB_REGNBR			-- Number
		add(  800,160, 60,20,Fld_BolSlnNbr,					lng("Bill of lading sub line number"));		//FIELD_LAB_BOLSLNNBR		--  BOL SUB LINE NUMBER	
		add(  825,900, 80,20,Fld_VolCbm,					lng("Volume in Cubic Meter"));			//FIELD_LAB_VOLCBM			-- Volume		
		add(  865,1120, 40,20,Fcx_InsCur,					lng("Insurance currency"));		//FIELD_LAB_INSVAL			-- Insurance currency		
	}

	/**
	 * Binds each field to a data element reached through a chain of ds calls ending in de. The
	 * facet kinds used are plain text with a format string, date, memo, positive numeric, text
	 * with history, and historize with a lookup table from the document. The cast to D_Bol throws
	 * ClassCastException if getDocument returns any other type.
	 */
	@Override
	public void initFacets()
	{
		// bill of lading header
		D_Bol d_bol = (D_Bol)getDocument();
		// Code and description pairs follow one pattern: the code binds to COD and the description
		// to DSC in the same data set, both use the same table name, and the keys end in CODNAM
		// and NAM respectively. Customs office, B/L type, locations, mode, country, packages,
		// storage location, seals and onward carrier all repeat this pattern.
		addFacetHistorize(Fcx_KeyCuoCod,ds("CUO").de("COD"),d_bol.htI18n("UN_CUO_TAB",0),"CUO_CODNAM");
		addFacetHistorize(Fld_CuoNam,ds("CUO").de("DSC"),d_bol.htI18n("UN_CUO_TAB",3),"CUO_NAM");
		addFacetText(Fld_RegYea,ds("GEN").ds("REG").de("YEA"),"N4");
		addFacetText(Fld_RegNbr,ds("GEN").ds("REG").de("NBR"),"N11");

		addFacetText(Fld_BolNbr,ds("BOL").de("LIN"),"N5");
		addFacetText(Fld_BolSlnNbr,ds("BOL").de("SLI"),"N5");
		addFacetText(Fld_KeyVoyNbr,de("VOY"),"UX17");
		// The departure date binds to the root DAT element, while arrival date and time come from
		// GEN.ARR. The time field uses addFacetDate with "Time" instead of "Date".
		addFacetDate(Fdt_KeyDepDat,de("DAT"),"Date");

		addFacetDate(Fdt_ArrDat,ds("GEN").ds("ARR").de("DAT"),"Date");
		addFacetDate(Fdt_ArrTim,ds("GEN").ds("ARR").de("TIM"),"Time");

		addFacetText(Fld_KeyBolRef,de("REF"),"UX25");
		addFacetHistorize(Fcx_TypCod,ds("BOL").ds("TYP").de("COD"),d_bol.htI18n("UN_TRD_TAB",0),"TRD_CODNAM");
		addFacetHistorize(Fld_TypNam,ds("BOL").ds("TYP").de("DSC"),d_bol.htI18n("UN_TRD_TAB",0),"TRD_NAM");
		addFacetText(Fld_BolNat,ds("BOL").de("NAT"),"N2");
		addFacetText(Fld_PrvDoc,ds("BOL").de("PRV"),"UX17");
		addFacetText(Fld_UCrNbr,ds("BOL").de("UCR"),"AX35");
		// The lod and unl locals keep each code/name pair bound to the same sibling set. Loading
		// and unloading share the UN_LOC_TAB table and the same keys, and differ only in which
		// data set they bind to.
		DataSet lod = ds("BOL").ds("LOD");
		addFacetHistorize(Fcx_DepCod,lod.de("COD"),d_bol.htI18n("UN_LOC_TAB",0),"LOC_CODNAM");
		addFacetHistorize(Fld_DepNam,lod.de("DSC"),d_bol.htI18n("UN_LOC_TAB",0),"LOC_NAM");

		DataSet unl = ds("BOL").ds("UNL");
		addFacetHistorize(Fcx_DesCod,unl.de("COD"),d_bol.htI18n("UN_LOC_TAB",0),"LOC_CODNAM");
		addFacetHistorize(Fld_DesNam,unl.de("DSC"),d_bol.htI18n("UN_LOC_TAB",0),"LOC_NAM");

		addFacetText(Fld_CarCod,ds("GEN").ds("CAR").de("COD"),"UX17");
		addFacetText(Fld_CarNam,ds("GEN").ds("CAR").de("NAM"),"AX35");
		// Each address memo binds to the single AD1 element, so all its lines are stored in that
		// one element.
		addFacetMemo(Ftx_CarAdd,ds("GEN").ds("CAR").de("AD1"),"X145*4*35");
		
		// The exporter, notify and consignee codes all pass the same "CmpCod" and "history_cmp"
		// arguments, which the carrier code's plain binding does not use.
		addFacetTextHistory(Fld_ExpCod,ds("BOL").ds("EXP").de("COD"),"CmpCod","history_cmp");
		addFacetText(Fld_ExpNam,ds("BOL").ds("EXP").de("NAM"),"AX35");
		addFacetMemo(Ftx_ExpAdd,ds("BOL").ds("EXP").de("AD1"),"X145*4*35");
		DataSet mot = ds("GEN").ds("TRP").ds("MOT");
		addFacetHistorize(Fcx_MotCod,mot.de("COD"),d_bol.htI18n("UN_MOT_TAB",0),"MOT_CODNAM");
		addFacetHistorize(Fld_MotNam,mot.de("DSC"),d_bol.htI18n("UN_MOT_TAB",0),"MOT_NAM");
		addFacetText(Fld_MotIde,ds("GEN").ds("TRP").de("NAM"),"AX27");
		DataSet nat = ds("GEN").ds("TRP").ds("NAT");
		addFacetHistorize(Fcx_NatCod,nat.de("COD"),d_bol.htI18n("UN_CTY_TAB",0),"CTY_CODNAM");
		addFacetHistorize(Fld_NatNam,nat.de("DSC"),d_bol.htI18n("UN_CTY_TAB",1),"CTY_NAM");
		addFacetTextHistory(Fld_NotCod,ds("BOL").ds("NOT").de("COD"),"CmpCod","history_cmp");
		addFacetText(Fld_NotNam,ds("BOL").ds("NOT").de("NAM"),"AX35");
		addFacetMemo(Ftx_NotAdd,ds("BOL").ds("NOT").de("AD1"),"X145*4*35");
		addFacetTextHistory(Fld_ConCod,ds("BOL").ds("CON").de("COD"),"CmpCod","history_cmp");
		addFacetText(Fld_ConNam,ds("BOL").ds("CON").de("NAM"),"AX35");
		addFacetMemo(Ftx_ConAdd,ds("BOL").ds("CON").de("AD1"),"X145*4*35");
		addFacetText(Fld_CtnNbr,ds("BOL").de("CTN"),"N8");
	
		addFacetText(Fld_BolSta,ds("BOL").de("STA"),"UX3");
	
		
		addFacetText(Fld_SubNbr,ds("BOL").de("SUB"),"N5");
		addFacetHistorize(Fcx_PkgCod,ds("BOL").ds("PKG").de("COD"),d_bol.htI18n("UN_PKG_TAB",0),"PCK_CODNAM");
		addFacetHistorize(Fld_PkgNam,ds("BOL").ds("PKG").de("DSC"),d_bol.htI18n("UN_PKG_TAB",3),"PCK_NAM");

		addFacetMemo(Ftx_ShpMrk,ds("BOL").ds("MRK").de("M01"),"X360*10*35");

		// Both package counts use the "Pack_Nbr" key. Whatever that key defines applies equally to
		// declared and remaining counts.
		addFacetNumericPositive(Fld_PckDcl,ds("BOL").ds("PKG").de("NBR"),"Pack_Nbr");
		addFacetNumericPositive(Fld_PckRem,ds("BOL").ds("OPE").de("PKA"),"Pack_Nbr");

		addFacetNumericPositive(Fld_WgtDcl,ds("BOL").de("GRO"),"WGT");
		addFacetNumericPositive(Fld_WgtRem,ds("BOL").ds("OPE").de("WGA"),"WGT");
		// Volume uses the same "WGT" key as the two masses, so all three are formatted alike.
		addFacetNumericPositive(Fld_VolCbm,ds("BOL").de("CBM"),"WGT");

	
		// Goods description binds only to G01 and shipping marks only to M01, each with its own
		// memo layout string.
		addFacetMemo(Ftx_GdsDsc,ds("BOL").ds("DSC").de("G01"),"X180*5*35");
		addFacetHistorize(Fcx_LocCod,ds("BOL").ds("OPE").ds("LOC").de("COD"),d_bol.htI18n("UN_SHD_TAB",0),"SHD_CODNAM");
		addFacetHistorize(Fcx_LocNam,ds("BOL").ds("OPE").ds("LOC").de("DSC"),d_bol.htI18n("UN_SHD_TAB",3),"SHD_NAM");
		addFacetText(Fld_LocInf,ds("BOL").ds("OPE").ds("LOC").de("INF"),"AX35");
		addFacetText(Fld_FrgInd,ds("BOL").ds("FRG").ds("IND").de("COD"),"UX3");
		// Freight, customs, transport and insurance values all use "FMU". Each has a matching
		// currency bound to UN_CUR_TAB with key CUR_CODNAM.
		addFacetNumericPositive(Fld_FrgVal,ds("BOL").ds("FRG").de("VAL"),"FMU");
		addFacetHistorize(Fcx_FrgCur,ds("BOL").ds("FRG").de("CUR"),d_bol.htI18n("UN_CUR_TAB",0),"CUR_CODNAM");
		addFacetNumericPositive(Fld_CusVal,ds("BOL").ds("CUS").de("VAL"),"FMU");
		addFacetHistorize(Fcx_CusCur,ds("BOL").ds("CUS").de("CUR"),d_bol.htI18n("UN_CUR_TAB",0),"CUR_CODNAM");
		addFacetNumericPositive(Fld_TrpVal,ds("BOL").ds("TRP").de("VAL"),"FMU");
		addFacetHistorize(Fcx_TrpCur,ds("BOL").ds("TRP").de("CUR"),d_bol.htI18n("UN_CUR_TAB",0),"CUR_CODNAM");
		
		addFacetNumericPositive(Fld_InsVal,ds("BOL").ds("INS").de("VAL"),"FMU");
		addFacetHistorize(Fcx_InsCur,ds("BOL").ds("INS").de("CUR"),d_bol.htI18n("UN_CUR_TAB",0),"CUR_CODNAM");
		addFacetText(Fld_SeaNbr,ds("BOL").ds("SEA").de("NBR"),"N5");
		addFacetText(Fld_SeaMrk,ds("BOL").ds("SEA").de("MK1"),"UX20");
		addFacetHistorize(Fcx_SeaCod,ds("BOL").ds("SEA").de("COD"),d_bol.htI18n("UN_SEA_TAB",0),"SEA_CODNAM");
		addFacetHistorize(Fcx_SeaNam,ds("BOL").ds("SEA").de("DSC"),d_bol.htI18n("UN_SEA_TAB",3),"SEA_NAM");
		addFacetText(Fld_InfDsc,ds("BOL").ds("INF").de("IN1"),"AX70");
		// These are the deepest bindings, four data sets down under BOL.OPE.ONW. The transhipment
		// code binds to LCO rather than COD, and its reference to DIS rather than REF.
		addFacetHistorize(Fcx_TrsCuoCod,ds("BOL").ds("OPE").ds("ONW").ds("TRS").de("COD"),d_bol.htI18n("UN_CUO_TAB",0),"CUO_CODNAM");
		addFacetHistorize(Fcx_TrsCuoNam,ds("BOL").ds("OPE").ds("ONW").ds("TRS").de("DSC"),d_bol.htI18n("UN_CUO_TAB",3),"CUO_NAM");
		addFacetText(Fld_TrsRef,ds("BOL").ds("OPE").ds("ONW").ds("TRS").de("REF"),"AX35");
		addFacetHistorize(Fcx_TrhLocCod,ds("BOL").ds("OPE").ds("ONW").ds("TSH").de("LCO"),d_bol.htI18n("UN_LOC_TAB",0),"LOC_CODNAM");
		addFacetHistorize(Fld_TrhLocNam,ds("BOL").ds("OPE").ds("ONW").ds("TSH").de("DSC"),d_bol.htI18n("UN_LOC_TAB",3),"LOC_NAM");
		addFacetText(Fld_TrhRef,ds("BOL").ds("OPE").ds("ONW").ds("TSH").de("DIS"),"AX35");
		addFacetHistorize(Fcx_OnwCarCod,ds("BOL").ds("OPE").ds("ONW").ds("CAR").de("COD"),d_bol.htI18n("UN_CAR_TAB",0),"CAR_CODNAM");
		addFacetHistorize(Fld_OnwCarNam,ds("BOL").ds("OPE").ds("ONW").ds("CAR").de("NAM"),d_bol.htI18n("UN_CAR_TAB",3),"CAR_NAM");

	}

	/**
	 * Makes read-only every description shown beside an editable code, every field bound under
	 * GEN, the B/L line numbers, status and sub count, and the whole onward transport group. The
	 * root keys, parties, quantities, values, currencies and most other BOL fields stay editable.
	 */
	@Override
	public void initRules()
	{
		// These descriptions sit next to code fields that stay editable: customs office, B/L type,
		// package, storage location and sealing party.
		Fld_CuoNam.setEnabled(false);
		Fld_TypNam.setEnabled(false);
		Fld_PkgNam.setEnabled(false);
		Fcx_LocNam.setEnabled(false);
		Fcx_SeaNam.setEnabled(false);

		// With this block, every field bound under GEN is disabled: registration, arrival, mode,
		// nationality, transporter and carrier.
		Fld_RegYea.setEnabled(false);
		Fld_RegNbr.setEnabled(false);
		Fld_BolNbr.setEnabled(false);
		Fld_BolSlnNbr.setEnabled(false);
		Fdt_ArrDat.setEnabled(false);
		Fdt_ArrTim.setEnabled(false);
		Fcx_MotCod.setEnabled(false);
		Fld_MotNam.setEnabled(false);
		Fld_MotIde.setEnabled(false);
		Fcx_NatCod.setEnabled(false);
		Fld_NatNam.setEnabled(false);
		Fld_DepNam.setEnabled(false);
		Fld_DesNam.setEnabled(false);
		Fld_CarCod.setEnabled(false);
		Fld_CarNam.setEnabled(false);
		Ftx_CarAdd.setEnabled(false);
		// Status and the sub B/L count map to BOL STA and SUB and are display-only here.
		Fld_BolSta.setEnabled(false);
		Fld_SubNbr.setEnabled(false);
		// Covers all eight onward transport fields, so transit, transhipment and onward carrier
		// data are only displayed on this page.
		Fcx_TrsCuoCod.setEnabled(false);
		Fcx_TrsCuoNam.setEnabled(false);
		Fld_TrsRef.setEnabled(false);
		Fcx_TrhLocCod.setEnabled(false);
		Fld_TrhLocNam.setEnabled(false);
		Fld_TrhRef.setEnabled(false);
		Fcx_OnwCarCod.setEnabled(false);
		Fld_OnwCarNam.setEnabled(false);
	}
	
	//I18n****************************************
	private static String lng(String toStr)
	{
    // Every caption, field description and the background path are looked up as keys in the
    // "un.asybrk" message set through IntlObj.createMessage.
    return IntlObj.createMessage("un.asybrk", toStr);
	}
	//I18n****************************************
	private transient Border border=null;
}
