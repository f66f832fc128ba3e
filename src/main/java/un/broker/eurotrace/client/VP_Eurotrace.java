/*
 * Lays out the extraction page and binds its two fields to the document: the period to EXT/PRD and
 * the file name to EXT/NAM. Clicking the file field pops up a one-item menu whose action fires
 * kernel event 2050 on the document, the code DC_Eurotrace binds to R_GetExtraction, so the save
 * dialog runs from there. The page itself registers no rules.
 */
package un.broker.eurotrace.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.KernelEvent;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.IconResourcer;
import so.swing.KTextField;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.eurotrace.extractions.C_EuroTrace;
import un.eurotrace.extractions.D_Eurotrace;

/**
 * This class initializes the visual page for Eurotrace.
 * 
 */
public class VP_Eurotrace extends AWVisualTemplate implements C_EuroTrace
{

	//----------------------------------------------------------------------------------------
	// MEMBER VARIABLES
	//----------------------------------------------------------------------------------------
	private static final long serialVersionUID = 1L;
	/**
	 * Taken from the shared field pool at construction; initFacets later ties it to EXT/PRD with
	 * format N6.
	 */
	private transient ElfField fld_Period = elfFieldPool.getKTextField();
	/**
	 * Null until initVisualControls builds it as a KTextField; initFacets relies on that having
	 * happened first.
	 */
	private transient JTextField fld_File = null;
	
	//----------------------------------------------------------------------------------------
	//  CONSTRUCTORS AND INITIALIZERS
	//----------------------------------------------------------------------------------------
	public VP_Eurotrace()
	{
		super("asybrk", 620, 435);
		this.initVisualControlsI18n();
	}
	
	public void initVisualControls()
	{
		// logo and title
		addImage(20, 30, IconResourcer.getIcon("img/UN_flag.gif"));
		addTitleStripeAndFlag(0, 0, 620, 25, lng("Statistics Eurotrace Extractions"));
	
		// labels
		add(107, 106, 220, 20, lng("Extraction Period (YYYYMM)"));
		add(107, 175, 220, 20, lng("Extracted File"));
		
		// fields
		add(310, 106, 220, 20, fld_Period, lng("Extraction period (yyyyMM)"));
	
		fld_File = new KTextField();
		add(310, 175, 220, 20, fld_File,lng("Extraction File"));
		
		// clicking the file field opens the download menu
		fld_File.addMouseListener(new MouseAdapter()
				{
					public void mouseClicked(MouseEvent e)
					{
						// A new popup is built on every click, so the menu and its listener are
						// not reused between clicks.
						SetMenuPopup().show(e.getComponent(), e.getX(), e.getY());
					}
				}
			);
			
	}
	
	public void initFacets()
	{
		D_Eurotrace doc = (D_Eurotrace)getDocument();
		addFacetText(fld_Period, ds("EXT").de("PRD"), "N6");
		addVisualFacet(new VisualFacetJTextField(ds("EXT").de("NAM"), fld_File,"X25"));
	}
	
	public JPopupMenu SetMenuPopup()
	{
		JMenuItem labelPopupMenuView = null;
		D_Eurotrace doc = (D_Eurotrace)getDocument();
		labelPopupMenuView = new JMenuItem(lng("Download File"));
		labelPopupMenuView.addActionListener ( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Only the event code is sent; R_GetExtraction reads the file name and bytes from
				// the document itself.
				getDocument().fire(new KernelEvent(getDocument(), 2050));
			}
			
		});
		JPopupMenu labelPopupMenu = new JPopupMenu();
		labelPopupMenu.add(labelPopupMenuView);
		return labelPopupMenu;
	}
	
	public void initRules()
	{
	}
	
	public static String lng(String property)
	{
		return (IntlObj.createMessage("un.asybrk", property));
	}
	
}
