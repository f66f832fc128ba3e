/*
 * Builds the report's parameter page. It holds three radio buttons for registered, assessed or
 * post entry, a customs-office code with its name, and a daybook date range. initVisualControls
 * places the controls in rows one VERTICAL_LABEL_FIELD_SPACE apart inside a titled border.
 * initFacets binds each control to a document element: NBR.REG/ASS/POS, CUO.COD/NAM and
 * DAT.BEG/END. The document rules therefore read and write those elements, not the widgets.
 */
package un.broker.printouts.DateToDate.client;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.client.facets.VisualFacetJRadioButton;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.printouts.DateToDate.C_DateToDate;
import un.broker.printouts.DateToDate.D_DateToDate;

/**
 * The VisualTemplate that defines how the pages are displayed.
 */
public class VP_DateToDate extends AWVisualTemplate implements C_DateToDate {

	/**
	 * Serial version UID.
	 */

	private static final long serialVersionUID = 1L;

	private transient JRadioButton Fld_FlgReg= new JRadioButton(lng("Registered"));
	
	private transient JRadioButton Fld_FlgAss= new JRadioButton(lng("Assessed"));
	
	private transient JRadioButton Fld_FlgPos= new JRadioButton(lng("Post Entry"));
	
	private transient ElfField Fcx_CustOffCod = elfFieldPool.getElfField();
	
	private transient ElfField Fld_CustOffNam = elfFieldPool.getElfField();

	private transient ElfField Fld_DateFrom = elfFieldPool.getElfField();

	private transient ElfField Fld_DateTo = elfFieldPool.getElfField();

	private transient ButtonGroup btnGrp=null;
    
	/**
	 * Created lazily and then reused, so all three radio buttons join one ButtonGroup; selecting
	 * one deselects the other two.
	 */
	private ButtonGroup getBtnGrp() {
		if (btnGrp==null){
			btnGrp=new ButtonGroup();
		}
		return btnGrp;
	}
	
	
	/**
	 * This is the default constructor
	 */
	public VP_DateToDate() {
		// A 460 by 200 page; the title stripe drawn in initVisualControls spans the same 460
		// width.
		super("", 460, 200);
		initVisualControlsI18n();
	}
	
	
	/**
	 * Method initVisualControls.
	 * This method is called once to initialize all the controls of the VisualPage.
	 */
	public void initVisualControls() {

		addTitleStripeAndFlag(0, 0, 460, 25,lng("SAD - Date to Date Report"));
		
		// Every row starts at this x, and the right-hand controls are placed as offsets from it.
		int baseX = FIRST_CONTROL_X + LEFT_PADDING;
		

		add(baseX, FIRST_CONTROL_Y, 150, 20,Fld_FlgReg,lng("Registered"));
		getBtnGrp().add(Fld_FlgReg);
		add(baseX+170, FIRST_CONTROL_Y, 150, 20,Fld_FlgAss,lng("Assessed"));
		getBtnGrp().add(Fld_FlgAss);
		add(baseX+320, FIRST_CONTROL_Y, 150, 20,Fld_FlgPos,lng("Post Entry"));
		getBtnGrp().add(Fld_FlgPos);
		
		
		// The height covers top padding, three row steps, 20 px for the last row of date fields
		// and bottom padding. The rows are office label, code/name, From/To labels and date
		// fields.
		int fieldsSpaceH=PADDING + 3*VERTICAL_LABEL_FIELD_SPACE + 20  + BOTTOM_PADDING ;
		// The width is left padding, the name field's 90 px offset and its 340 px width, plus
		// right padding, so the border encloses the widest row.
		int fieldsSpaceW=LEFT_PADDING + 90 + 340 + RIGHT_PADDING;
		// The border starts one row step below the radio buttons, so it does not overlap them.
		addTitledBorder(FIRST_CONTROL_X, FIRST_CONTROL_Y + VERTICAL_LABEL_FIELD_SPACE, fieldsSpaceW, fieldsSpaceH, lng("Parameters"));

		int baseY = FIRST_CONTROL_Y + VERTICAL_LABEL_FIELD_SPACE + PADDING;

		add(baseX								, baseY						  , 250, 20,lng("Customs office"));
		// The code field is 70 px wide and the name starts at +90, which leaves a 20 px gap
		// between them.
		add(baseX								, baseY+1*VERTICAL_LABEL_FIELD_SPACE, 70, VERTICAL_LABEL_FIELD_SPACE,Fcx_CustOffCod,lng("Customs office - code"));
		add(baseX+90							, baseY+1*VERTICAL_LABEL_FIELD_SPACE, 340, VERTICAL_LABEL_FIELD_SPACE,Fld_CustOffNam,lng("Customs office - name"));
		
		add(baseX								, baseY+2*VERTICAL_LABEL_FIELD_SPACE, 100, 20,lng("From"));
		// The To label sits at the same +330 offset as the Daybook date to field, so the label
		// lines up above its field.
		add(baseX+330							, baseY+2*VERTICAL_LABEL_FIELD_SPACE, 50, 20,lng("To"));
		add(baseX								, baseY+3*VERTICAL_LABEL_FIELD_SPACE, 100, 20, Fld_DateFrom, lng("Daybook date from"));
		add(baseX+330							, baseY+3*VERTICAL_LABEL_FIELD_SPACE, 100, 20, Fld_DateTo, lng("Daybook date to"));

		
	}

	
	/**
	 * Method initFacets.
	 * Initialize and associate all the facets for data elements contained in the page with their visual representation.
	 * Initialize any localization information.
	 */
	public void initFacets() {
		D_DateToDate doc = (D_DateToDate)getDocument();
		
		// The code field's history model reads UN_CUO_TAB, the same table the document's lookup
		// rule uses to fill the name.
		addFacetHistorize(Fcx_CustOffCod, ds("CUO").de("COD"), DHMMapManager.getModel(doc, "UN_CUO_TAB", 0), "CUO_CODNAM");
		addFacetText(Fld_CustOffNam, ds("CUO").de("NAM"), "UN35");
		addFacetDate(Fld_DateFrom,ds("DAT").de("BEG"),"Date");
		addFacetDate(Fld_DateTo,ds("DAT").de("END"),"Date");
		addVisualFacet(new VisualFacetJRadioButton(ds("NBR").de("REG"),Fld_FlgReg) );
		addVisualFacet(new VisualFacetJRadioButton(ds("NBR").de("ASS"),Fld_FlgAss) );
		addVisualFacet(new VisualFacetJRadioButton(ds("NBR").de("POS"),Fld_FlgPos) );
	}
	
	/**
	 * Method initRules.
	 * Put here the data rules that the VisualPage suggests.
	 */
	
	public void initRules() {
      	// The name is only filled by the lookup from the code, so the user cannot edit it.
      	Fld_CustOffNam.setEnabled(false); 
	}  
	private static String lng(String property){
	    return IntlObj.createMessage("un.asybrk", property);
	}
}
