package un.broker.asysad.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.AbstractOperation;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJRadioButton;
import so.kernel.core.client.facets.VisualFacetJTextField;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.D_asysad;
import un.broker.client.swing.TableMouseAdapter;
import un.kernel.core.HistorizedModelDelegator;

/**
 * The class describes a Vehicle Data Entry Page. It represents a visual component.
 */
public class VP_Vehicle extends AWVisualTemplate {
    
	/** Serial version UID for serialization. */
	private static final long serialVersionUID = 1L;
	
	/** The value to specify the "padding" between the top of a titled border and the contained fields and controls. */
    private static int PADDING = 25; 
    
    /** The value to specify the "padding" between the bottom of a titled border and the contained fields and controls. */
    private static int BOTTOM_PADDING = 10; 

    /** Elf field element representing the vehicle's item number. */
    private transient ElfField itemNumber = elfFieldPool.getElfField();
    
    /** Elf field element representing the chassis (frame) number. */
    private transient ElfField chassisNumber = elfFieldPool.getElfField();
        
    /** Elf field element representing the number of engine, shown in the dedicated serial numbers on the vehicle engine block. */
    private transient ElfField engineNumber = elfFieldPool.getElfField();
    
    /** Elf field element representing the engine displacement in cc. */
    private transient ElfField engineDisplacement = elfFieldPool.getElfField();
    
    /** Elf field element representing the unladen weight of a vehicle. */
    private transient ElfField curbWeight = elfFieldPool.getElfField();
    
    /** Elf field element representing the odometer reading of the vehicle. */
    private transient ElfField odometerReading= elfFieldPool.getElfField();
    
    /** Elf field element representing the year when the vehicle was manufactured. */
    private transient ElfField manufactureYear = elfFieldPool.getElfField();
    
    /** Elf field element representing the predominant color for the vehicle. */
    private transient ElfField vehicleColor = elfFieldPool.getElfField();
        
    /** Radio button to represent whether the vehicle is new. */
    private transient JRadioButton newVehicle = new JRadioButton();
    
    /** Radio button to represent whether the vehicle is used. */
    private transient JRadioButton usedVehicle = new JRadioButton();
    
    /** Button group object to manage the about mentioned radio buttons "Used vehicle"/"New vehicle". */
    private transient ButtonGroup usedIndicator = new ButtonGroup();
    
    /** Elf field element representing the number of seats for the vehicle. */
    private transient ElfField seatingCapacity = elfFieldPool.getElfField();
    
    /** Elf field element representing the number of doors for the vehicle. */
    private transient ElfField doorsNumber = elfFieldPool.getElfField();
            
    /** Elf field element representing the size of wheels. */
    private transient ElfField tyreSize = elfFieldPool.getElfField();
    
    /** Elf field element representing the brand code name found on the vehicle. */
    private transient ElfField brandCode = elfFieldPool.getElfField();
    
    /** Elf field element representing the brand full name found on the vehicle. */
    private transient ElfField brandName = elfFieldPool.getElfField();
    
    /** Elf field element representing the vehicle model name found on the vehicle. */
    private transient ElfField modelName = elfFieldPool.getElfField();
    
    /** Elf field element representing the vehicle seat's position code. */
    private transient ElfField seatingPositionCode = elfFieldPool.getElfField();
    
    /** Elf field element representing the descriptive name of the vehicle seat's position. */
    private transient ElfField seatingPositionName = elfFieldPool.getElfField();
    
    /** Elf field element representing the vehicle's fuel type code. */
    private transient ElfField fuelCode = elfFieldPool.getElfField();
    
    /** Elf field element representing the vehicle's fuel type name. */
    private transient ElfField fuelName = elfFieldPool.getElfField();
    
    /** Elf field element representing the import license number. */
    private transient ElfField importLicenseNumber = elfFieldPool.getElfField();
    
    /** Elf field element representing the vehicle concessionary indicator. */
    private transient ElfField concessionaryIndicator = elfFieldPool.getElfField();
    
    /** Elf field representing the corresponding creation button. */
    private transient ElfField addButton = elfFieldPool.getElfField();
    
    /** Elf field representing the corresponding update button. */
    private transient ElfField updButton = elfFieldPool.getElfField();
    
    /** Elf field representing the corresponding cancel button. */
    private transient ElfField cancelButton = elfFieldPool.getElfField();
    
    /** Table listing the entered vehicles, created lazily. */
    private transient KTable vehicleTable = null;

    /**
     * Constructor to set the name of the corresponding page and other along width and height, and
     * initialize the internationalized properties from the corresponding .properties file.
     */
    public VP_Vehicle () {
        // Field initializers, including every pooled ElfField, run after super() returns and
        // before this call, so the localized setup sees all fields already taken from the pool.
        // The page is 925 by 800 pixels.
        super("asybrk.SAD", 925, 800);
        initVisualControlsI18n();
    }

    /**
     * @see so.kernel.core.client.VisualComponent#initVisualControls()
     */
    public void initVisualControls () {
        
        // set the title of the page / heading shown at the top of the vehicle information page
        addTitleStripeAndFlag(0, 0, 925, 25, lng("SAD") + " - " + lng("Vehicle(s) Information Page"));
        
        // place a big titled border with "Vehicle Data Entry" caption, containing all the most likely vehicle-specific fields        
        int vehicleTitledLocation = 55;
        // Border height is 25 + 380 + 10 = 415, so it spans y 55 to 470. The lowest controls, the
        // buttons at offset 355 and 25 high, end at y 460, inside it.
        addTitledBorder(10, vehicleTitledLocation, 895, PADDING + 380 + BOTTOM_PADDING, 
        		lng("Vehicle Data Entry"));
       
        // place all likely vehicle-specific fields
        
        /* ******************************* LEFT-SIDED FIELDS ******************************************* */
        // set the vehicle item's number on the left-side of the page by default
        add(20    , vehicleTitledLocation + PADDING    ,  150,  20, lng("Item"));
        // Each left-column entry is a label row with its field 20 pixels lower, so entries step by
        // 40. The item field is only 40 wide.
        add(20    , vehicleTitledLocation + PADDING + 20,   40,  20, itemNumber, lng("Item Number"));
        
        // set the chassis (frame) number label and corresponding field
        add(20    , vehicleTitledLocation + PADDING + 40,  150,  20, lng("Chassis Number"));
        add(20    , vehicleTitledLocation + PADDING + 60,  150,  20, chassisNumber, lng("Chassis Number"));
        
    	// place the label and field for an engine number
        add(20    , vehicleTitledLocation + PADDING + 80,  150,  20, lng("Engine Number"));
        add(20    , vehicleTitledLocation + PADDING + 100, 150, 20, engineNumber, lng("Engine number"));
       
        // place the label and the engine displacement text field
        add(20    , vehicleTitledLocation + PADDING + 120, 150, 20, lng("Engine Displacement (cc)"));
        add(20    , vehicleTitledLocation + PADDING + 140, 150, 20, engineDisplacement, lng("Engine Displacement/Capacity (cc)"));
        
        // set the curb weight label and corresponding field
        add(20    , vehicleTitledLocation + PADDING + 160, 150, 20, lng("Unladen Weight"));
        add(20    , vehicleTitledLocation + PADDING + 180, 150, 20, curbWeight, lng("Unladen Weight"));
        
    	// place the label and field for an odometer reading, shown as whole numbers without decimals
    	add(20    , vehicleTitledLocation + PADDING + 200, 150, 20, lng("Odometer Reading"));
    	
    	add(20    , vehicleTitledLocation + PADDING + 220, 150, 20, odometerReading, lng("Odometer Reading"));
    	
    	// set the label for the descriptive fuel name
        add(20    , vehicleTitledLocation + PADDING + 240, 150, 20,  lng("Fuel Type"));
        
    	// set the fuel's Code, as shown in a designated historized data model
        add(20    , vehicleTitledLocation + PADDING + 260, 80, 20, fuelCode, lng("Fuel Type Code"));
		
		// set the fuel's Name under the corresponding label for the next code
		add(120   , vehicleTitledLocation + PADDING + 260, 200, 20, fuelName, lng("Fuel Type Name"));
		
		// set the label for a vehicle's tyre size
		add(20    , vehicleTitledLocation + PADDING + 280, 150, 20, lng("Tyre Size"));
		// The fuel entry breaks that step: one label at +240, then code at x 20, 80 wide, and name
		// at x 120 on the same +260 row, leaving a 20 pixel gap. The tyre field at +300 is the
		// lowest left-column field and ends at +320.
		add(20    , vehicleTitledLocation + PADDING + 300, 150, 20, tyreSize, lng("Tyre Size"));
        
        /* ******************************* RIGHT-SIDED FIELDS ************************************* */
        int rightSidedFieldsX = 440;
        
        // set the vehicle's make (brand) at the right side of the page
		add(rightSidedFieldsX      , vehicleTitledLocation + PADDING     , 150, 20, lng("Make/Brand"));
		// Right column starts at x 440. Code fields are 80 wide and name fields start 100 further
		// right, 270 wide, so they end at x 810, flush with the 370-wide model field.
		add(rightSidedFieldsX      , vehicleTitledLocation + PADDING + 20,  80, 20, brandCode, lng("Make/Brand Code"));
		add(rightSidedFieldsX + 100, vehicleTitledLocation + PADDING + 20, 270, 20, brandName, lng("Make/Brand Name"));

		// set the label for a vehicle's model
		add(rightSidedFieldsX     , vehicleTitledLocation + PADDING + 40, 150, 20, lng("Model"));
		
		// set the brand model under the corresponding label
		add(rightSidedFieldsX     , vehicleTitledLocation + PADDING + 60, 370, 20, modelName, lng("Vehicle Model Name"));
		
		// display manufactureYear elf field & label for a vehicle manufacture year
		add(rightSidedFieldsX     , vehicleTitledLocation + PADDING +  80, 150, 20, lng("Manufacture Year"));
		add(rightSidedFieldsX     , vehicleTitledLocation + PADDING + 100, 150, 20, manufactureYear, lng("Manufacture Year"));
		
		// display Vehicle Color elf field & label for the predominant color for the vehicle
		add(rightSidedFieldsX     , vehicleTitledLocation + PADDING + 120, 150, 20, lng("Color"));
		add(rightSidedFieldsX     , vehicleTitledLocation + PADDING + 140, 150, 20, vehicleColor, lng("Vehicle Color"));
		
		// display Doors Number elf field & label for number of door number for the vehicle
		add(rightSidedFieldsX     , vehicleTitledLocation + PADDING + 160, 150, 20, lng("Doors Number"));
		add(rightSidedFieldsX     , vehicleTitledLocation + PADDING + 180, 150, 20, doorsNumber, lng("Doors Number"));
		
		// display Seating Capacity elf field & label for a number of seats for the vehicle
		add(rightSidedFieldsX     , vehicleTitledLocation + PADDING + 200, 150, 20, lng("Seating Capacity"));
		add(rightSidedFieldsX     , vehicleTitledLocation + PADDING + 220, 150, 20, seatingCapacity, lng("Seating Capacity"));
		
		// display Seating Position elf fields & label for a vehicle seat's position code and the corresponding name
		add(rightSidedFieldsX     , vehicleTitledLocation + PADDING + 240,  150, 20,          lng("Seating Position"));
		// Same code/name split as the brand: code at x 440, name at x 540, ending at x 810.
		add(rightSidedFieldsX     , vehicleTitledLocation + PADDING + 260,   80, 20,   seatingPositionCode, lng("Seating Position Code"));
		add(rightSidedFieldsX + 100, vehicleTitledLocation + PADDING + 260, 270, 20, seatingPositionName, lng("Seating Position Name"));
		
		// display both used and new vehicle radio buttons indicating whether a subject vehicle is used or not
		add(rightSidedFieldsX     , vehicleTitledLocation + PADDING + 285, 150, 20, newVehicle, lng("New Vehicle"));
		// Radios sit at +285, 5 pixels below the seating position row that ends at +280. The used
		// radio starts 160 right of the new one, just past its 150 width.
		add(rightSidedFieldsX + 160, vehicleTitledLocation + PADDING + 285, 150, 20, usedVehicle, lng("Used Vehicle"));
	
        // display concessionary elf field & check box for a concessionary vehicle
		add(rightSidedFieldsX     , vehicleTitledLocation + PADDING + 305, 200, 20, concessionaryIndicator, lng("Concessionary Vehicle"));
		
        // aggregate both used and new vehicle radio buttons for further management (clearing the selection, checking by value and so on)
        usedIndicator.add(newVehicle); 
        // The ButtonGroup keeps at most one of the two radios selected, so selecting one deselects
        // the other; clearSelection leaves both unselected.
        usedIndicator.add(usedVehicle);
        
        // place another, smaller titled border for the import license number, right under the big one
        addTitledBorder(10, vehicleTitledLocation, 895, PADDING + 330 + BOTTOM_PADDING, 
        		lng("Vehicle Data Entry"));
        
        // place the label and text field for an import license number
		add(20 , vehicleTitledLocation + PADDING + 340, 400, 20, lng("Import License Number"));
		// The license label at +340 and field at +360 sit under the left column, whose last field
		// ends at +320. The 400 width ends at x 420, clear of the buttons from x 500.
		add(20  , vehicleTitledLocation + PADDING + 360, 400, 20, importLicenseNumber, lng("Import License Number"));
        
        // set a plus button for adding a vehicle
        add(500, vehicleTitledLocation  + PADDING + 355, 25, 25, addButton, lng("Add Vehicle"));
        
        // set the update button for an updating vehicle details
        add(530, vehicleTitledLocation  + PADDING + 355, 25, 25, updButton, lng("Update Vehicle"));
        
        // set the cancel button for an already updated vehicle details
        add(560, vehicleTitledLocation  + PADDING + 355, 25, 25, cancelButton, lng("Cancel Update"));

        /* ******************************* VEHICLE  TABLE PART ******************************************* */
        
        // define a table for all input vehicles with a header and columns on it
        // Y location of the table, placed below the input fields
        int tableLocation = vehicleTitledLocation + PADDING + 380 + BOTTOM_PADDING + 20;
        
        // place Vehicle title border information section
        addTitledBorder(10, tableLocation, 895, PADDING + 150 + BOTTOM_PADDING, lng("Vehicle List Summary"));
        
        // define the Vehicle Table
        JScrollPane jp = new JScrollPane(getVehicleTable());
        
        // make the viewport and the scroll pane of the table transparent, so as the border underneath can be seen
        jp.getViewport().setOpaque(false);
        // Both the viewport and the scroll pane paint their own backgrounds, so both must be
        // non-opaque for the titled border to show through.
        jp.setOpaque(false);
        // The table border starts at y 55 + 25 + 380 + 10 + 20 = 490 and is 185 high. The scroll
        // pane starts at y 515, is 150 high, ends at 665 and spans x 20 to 885.
        add(20, tableLocation + PADDING, 865, 150, jp); // displays the vehicle table
    }

    /**
     * @see so.kernel.core.client.VisualComponent#initFacets()
     */
    public void initFacets () {
    	
        // access the Vehicle DataSet of the SAD document, the root of all elements containing vehicle data
        D_asysad sad = (D_asysad) getDocument();
        // Every facet in this method binds to the TEM.VEH data set of the document, or to one of
        // its sub-sets ENG, FUL, BRD, MOD and DRV.
        DataSet veh = sad.ds("TEM").ds("VEH");
        
        // bind the certain fields, shown on the page, with corresponding properties declared in the Vehicle DataSet
        
        // add a facet to Item field
        addFacetNumericPositive(itemNumber, veh.de("ITM"), "~###");
        
        // add facets to Chassis and Engine fields
        addFacetText(chassisNumber, veh.de("CHA"), "UN25");
        addFacetText(engineNumber, veh.ds("ENG").de("NBR"), "UN25");
        // Engine number and displacement share the ENG sub-set.
        addFacetNumericPositive(engineDisplacement, veh.ds("ENG").de("CAP"), "~#########0");
        
        // add a facet for curbWeight field as well as for odometerReading field
        addFacetNumericPositive(curbWeight, veh.de("WGT"), "WGT");
        addFacetNumericPositive(odometerReading, veh.de("ODO"), "~#########0");
        
        // bind a DataField fuel type to the corresponding field by a facet, including associated properties
        addFacetHistorize(fuelCode, veh.ds("FUL").de("COD"), DHMMapManager.getModel(sad, "UN_VEH_FUL", 0), "FUL_COD * 75; FUL_NAM 300");
        // The historized lookup fills FUL.COD; the name is bound separately to FUL.NAM in the same
        // sub-set.
        addFacetText(fuelName, veh.ds("FUL").de("NAM"), "UX50");
        
        // bind the tyre size field to the related DataField
        addFacetText(tyreSize, veh.de("TYR"), "UX50");
        
        // bind the brand code and name fields to the related DataFields
        addFacetHistorize(brandCode, veh.ds("BRD").de("COD"), DHMMapManager.getModel(sad, "UN_VEH_BRA", 0), "BRA_COD * 75; BRA_NAM 300");
        addFacetText(brandName, veh.ds("BRD").de("NAM"), "UX50");
        
        // When the UN_VEH_MOD model exists, the model lookup is restricted by the BRD.COD data
        // field, so the offered models follow the selected brand code. Its columns put BRA_COD
        // before the model columns.
        final HistorizedModelDelegator model = DHMMapManager.getModel(sad, "UN_VEH_MOD", 0);
        if (model != null) {
      
        // bind the model field restricted by the selected brand code
        HistorizedModelDelegator brandModel = model;
        // The model field is bound to MOD.COD, while the table column shows MOD.NAM.
        addFacetHistorizeRestricted(modelName, veh.ds("MOD").de("COD"), brandModel, "BRA_COD * 75; MOD_COD * 75; MOD_NAM 300", veh.ds("BRD").de("COD"));
        }
        else
        addFacetHistorize(modelName, veh.ds("MOD").de("COD"), DHMMapManager.getModel(sad, "UN_VEH_MOD", 0), "MOD_COD * 75; MOD_NAM 300");
        
        // add a facet on manufactureYear field which has to contain valid positive numbers
        addFacetNumericPositive(manufactureYear, veh.de("YER"), "~####");
        
        // add a facet to the corresponding field used to enter the defined vehicle colors
        addFacetText(vehicleColor, veh.de("COL"), "UX50");
        
        // add two facets to display the number of doors and seats
        addFacetNumericPositive(doorsNumber, veh.de("DOR"), "~#########0");
        addFacetNumericPositive(seatingCapacity, veh.de("SEA"), "~#########0");
        
        // bind the seating position code and name fields to the related DataFields
        addFacetHistorize(seatingPositionCode, veh.ds("DRV").de("COD"), DHMMapManager.getModel(sad, "UN_VEH_DSP", 0), "DSP_COD * 75; DSP_NAM 300");
        // The seating position code and name live in the DRV sub-set.
        addFacetText(seatingPositionName, veh.ds("DRV").de("NAM"), "UX50");
        
        // associate two new and used radio buttons for an indicator of a used vehicle with the corresponding DataField 
        addVisualFacet(new VisualFacetJRadioButton(veh.de("CON"), usedVehicle));
        addVisualFacet(new VisualFacetJRadioButton(veh.de("TMP"), newVehicle));
        
 	    // bind concessionary indicator CheckBox with an underlying Data Field
 	    addFacetCheckBox(concessionaryIndicator, veh.de("FLG"));
        
        // add facet to import license number field
        addFacetText(importLicenseNumber, veh.de("LIC"), "N50");
        
        // add the buttons firing the corresponding events
        addFacetButton(addButton, "New", 12029);
        // The button events 12029, 12030 and 12033 differ from 12031 and 12032, which the table
        // mouse listeners in initRules fire.
        addFacetButton(updButton, "Open", 12030);
 	    addFacetButton(cancelButton, "Cancel", 12033);
      
        // Customize the Vehicle Table, binding the designed columns with both DataFields and Facets
        
      // define an array of headers of columns
        String[] columnNames = new String[]  {lng("Item"),
                                              lng("Chassis Number"),
                                              lng("Engine Number"),
                                              lng("Make"),
                                              lng("Model"),
                                              lng("Used?")};
        
        // columnNames, dataNames and facets are matched by index, and the width array below
        // follows the same order, so all four need six entries in one order. Dotted names reach
        // into sub-sets, as in ENG.NBR. The widths 40 + 250 + 220 + 150 + 150 + 40 = 850 fit the
        // 865-wide scroll pane.
        String[] dataNames = new String[] {"ITM",
                                           "CHA",
                                          "ENG.NBR",
                                          "BRD.NAM",
                                          "MOD.NAM",
                                          "CON"};
        
        // Each column gets its own facet with a fresh JTextField.
        VisualFacet<?>[] facets = new VisualFacet<?>[]{new VisualFacetJTextField(this.ds("VEH"), new JTextField()),
        		                                       new VisualFacetJTextField(this.ds("VEH"), new JTextField()),
                                                       new VisualFacetJTextField(this.ds("VEH"), new JTextField()),
                                                       new VisualFacetJTextField(this.ds("VEH"), new JTextField()),
                                                       new VisualFacetJTextField(this.ds("VEH"), new JTextField()),
                                                       new VisualFacetJTextField(this.ds("VEH"), new JTextField())};
        
        // instantiate the specific facet to bind the vehicle table to the corresponding data set and column facets
        
        VisualFacetJTableSDSImpl<KTable> vehFacet = new VisualFacetJTableSDSImpl(new DataField("VEH", ds("VEH")), getVehicleTable(), 
                                                                                 columnNames, dataNames, facets, false, false, null);
    
        addVisualFacet(vehFacet);

      	  // set the width for each column of the vehicle table
        getVehicleTable().customizeTable(new int[] {40, 250, 220, 150, 150, 40}, null);
    }
    
    /**
     * Get for vehicle table field and construct it if needed. 
     * @return KTable (vehicle table).
     */
    public KTable getVehicleTable() {
      	
    	// Created on first use, so initVisualControls, initFacets and initRules all work on the
    	// same table instance, whichever runs first.
    	if(vehicleTable == null) {
    		vehicleTable = new KTable(getDefaultJLabelFont(), 20, true);
    	}
      	
      	return vehicleTable;
    }
    
    /**
     * Hides all three buttons after a table row click, then sets the radios from CON: true selects
     * used, anything else selects new. Because of the button group, one radio is selected on
     * return.
     */
    public void setVisibleAfterTblRowClick() {
    	
 	// make the buttons Add, Update and Cancel not visible
    	addButton.setVisible(false);
    	updButton.setVisible(false);
    	cancelButton.setVisible(false);
    	
    	// indicate whether a used vehicle option in a corresponding radio button is selected
		if (getDocument().ds("TEM").ds("VEH").de("CON").getBoolean(false)) {
			usedVehicle.setSelected(true);
		}
		else {
			// otherwise set a new vehicle indicator
			newVehicle.setSelected(true);
		}
    }
    
/**
 * Puts the page in update mode after a vehicle is loaded: only Update and Cancel show, the radios
 * follow CON, and focus goes to the chassis number.
 */
public void setVisibleAfterLoadButtons() {
    	
 	// hide the Add button and show the Update and Cancel buttons
    	addButton.setVisible(false);
    	updButton.setVisible(true);
    	cancelButton.setVisible(true);
    	
    	// indicate whether a used vehicle option in a corresponding radio button is selected
		if (getDocument().ds("TEM").ds("VEH").de("CON").getBoolean(false)) {
			usedVehicle.setSelected(true);
		}
		else {
			// otherwise set a new vehicle indicator
			newVehicle.setSelected(true);
		}
		
		// set the text input focus into the chassis number field
		elfFocusRequest(chassisNumber);
    }
    
/**
 * Returns the page to entry mode: only Add shows, both radios stay unselected until the user picks
 * one, and focus goes to the chassis number.
 */
public void setVisibleAfterUpdateButtons() {
    	
    // hide the Update and Cancel buttons and show the Add button
    	updButton.setVisible(false);
    	cancelButton.setVisible(false);
    	addButton.setVisible(true);
    	
    	// clear the selection of the new/used vehicle radio buttons
    	usedIndicator.clearSelection();
    	
    	// set the text input focus into the chassis number field
    	elfFocusRequest(chassisNumber);    	
    }
    
/**
 * Works on the document passed in, not on getDocument(). Covers every data element bound on this
 * page, including TMP, which on this page only the new-vehicle radio uses.
 */
public void enableFields(Document doc) {
    	
		// enable all vehicle data elements shown on the page
		
	    doc.ds("TEM").ds("VEH").de("ITM").setEnabled(true);
	    doc.ds("TEM").ds("VEH").de("CHA").setEnabled(true);
	    doc.ds("TEM").ds("VEH").ds("ENG").de("NBR").setEnabled(true);
	    doc.ds("TEM").ds("VEH").ds("ENG").de("CAP").setEnabled(true);
	    doc.ds("TEM").ds("VEH").de("WGT").setEnabled(true);
	    doc.ds("TEM").ds("VEH").de("ODO").setEnabled(true);
	    doc.ds("TEM").ds("VEH").ds("FUL").de("COD").setEnabled(true);
	    doc.ds("TEM").ds("VEH").ds("FUL").de("NAM").setEnabled(true);
	    doc.ds("TEM").ds("VEH").de("TYR").setEnabled(true);
	    doc.ds("TEM").ds("VEH").ds("BRD").de("COD").setEnabled(true);
	    doc.ds("TEM").ds("VEH").ds("BRD").de("NAM").setEnabled(true);
	    doc.ds("TEM").ds("VEH").ds("MOD").de("NAM").setEnabled(true);
	    doc.ds("TEM").ds("VEH").ds("MOD").de("COD").setEnabled(true);
	    doc.ds("TEM").ds("VEH").de("YER").setEnabled(true);
	    doc.ds("TEM").ds("VEH").de("COL").setEnabled(true);
	    doc.ds("TEM").ds("VEH").de("DOR").setEnabled(true);
	    doc.ds("TEM").ds("VEH").de("SEA").setEnabled(true);
	    doc.ds("TEM").ds("VEH").ds("DRV").de("COD").setEnabled(true);
	    doc.ds("TEM").ds("VEH").ds("DRV").de("NAM").setEnabled(true);
	    doc.ds("TEM").ds("VEH").de("CON").setEnabled(true);
	    doc.ds("TEM").ds("VEH").de("LIC").setEnabled(true);
	    doc.ds("TEM").ds("VEH").de("FLG").setEnabled(true);
	    doc.ds("TEM").ds("VEH").ds("MOD").de("NAM").setEnabled(true);
	    doc.ds("TEM").ds("VEH").de("CON").setEnabled(true);
	    doc.ds("TEM").ds("VEH").de("TMP").setEnabled(true);
        
	}
	
    /**
     * @see so.kernel.core.client.VisualComponent#initRules()
     */
    public void initRules () {
    	
    	// get a currently running operation 
    	AbstractOperation startedOperation = super.getDocument().getStartedOperation(); 
       
    	// add mouse adapters to the vehicle table
    	if(startedOperation != null && !("View".equals(startedOperation.getName()))) {
			// add a mouse adapter performing the standard table actions on the vehicle table
			getVehicleTable().addMouseListener(new TableMouseAdapter(getVehicleTable(), getDocument(), 12031, 12032));
			// add a mouse adapter used to load vehicle details once row in the table is selected			
			getVehicleTable().addMouseListener(new MouseAdapter () {
				// This listener is added only when an operation has started and it is not View,
				// next to the TableMouseAdapter, which is also given 12032. It fires 12032 with
				// the selected row index as an Integer; with no selected row the index is -1 and
				// nothing fires.
				public void mouseClicked(MouseEvent e) {
					int selectedRow = getVehicleTable().getSelectedRow();
					if (selectedRow != -1) {
						getDocument().fire(new KernelEvent(new Integer(selectedRow), 12032));
				}
			}
         });
        }
        
        // make the update and cancel buttons not visible later on
        cancelButton.setVisible(false);
        // Add stays visible at start; Update and Cancel show only once a row is loaded.
        updButton.setVisible(false);
        
        // clear the selection of used vehicle radio button by default, especially in case
        // of vehicle table click possibility
        usedIndicator.clearSelection();
        
		// indicate whether a used vehicle option in a corresponding radio button is selected
		if (getDocument().ds("TEM").ds("VEH").de("CON").getBoolean(false)) {
			// Clearing first and then selecting from CON leaves exactly one radio selected,
			// matching the current data.
			usedVehicle.setSelected(true);
		}
		else {
			// otherwise set a new vehicle indicator
			newVehicle.setSelected(true);
		}
		
		 // make out whether the current operation is a special operation
		 // to view an already created vehicle only
		if(startedOperation != null && "View".equals(startedOperation.getName())) {		
			  // In View, Add is hidden and this listener takes the place of the one above, since
			  // that branch needs a non-View operation. A null started operation gets neither
			  // listener.
			  addButton.setVisible(false);
			  getVehicleTable().addMouseListener(new MouseAdapter() {
				  public void mouseClicked(MouseEvent e) {
					// The table is re-enabled on each click before the row is read.
					getVehicleTable().setEnabled(true);
					int selectedRow = getVehicleTable().getSelectedRow();
					if (selectedRow != -1) {
						getDocument().fire(new KernelEvent(new Integer(selectedRow), 12032));
					}
					// Marks the event consumed, so listeners that check isConsumed ignore it.
					e.consume();
                 }
			  });
		}  
    }

    /**
     * Returns the localized message for the given key.
     */
    private static String lng (String key) {

        // All page texts are looked up by key in the un.asybrk message bundle.
        return IntlObj.createMessage("un.asybrk", key);
    }

}
