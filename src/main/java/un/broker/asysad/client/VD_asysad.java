/*
 * Client window for a declaration document. It builds the window's forms and shows or hides pages
 * based on configuration and the document's own data. It keeps the same numbered item pages linked
 * across the main and valuation forms, and imports a declaration from XML. Import buffers the
 * stream and stores the raw bytes, parses them into a separate data set, pads that set's tax and
 * supplementary lists, and copies it into the live document through paste or pasteFromXMLSpi.
 * Afterwards it re-adds item rules, fires recalculation events and recomputes totals, reporting
 * progress through a shared progress bar updated on the Swing event thread.
 */
package un.broker.asysad.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Stack;

import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import so.i18n.IntlObj;
import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.client.PleaseWait;
import so.kernel.client.VisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.client.Zoomable;
import so.kernel.core.ClientBinderInfo;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.EventStack;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.SubDataSet;
import so.kernel.core.SubDocument;
import so.kernel.core.events.NotifyEvent;
import so.kernel.core.events.special.DataListener;
import so.kernel.core.xml.Document2XML;
import so.kernel.core.xml.Document2XMLSpec;
import so.kernel.core.xml.XmlParseException;

import un.adtcommons.client.visual.AWGCUtil;
import un.adtcommons.client.visual.KVisualDocument;
import un.adtcommons.visual.ClientProgressBarFactory;
import un.adtcommons.visual.ProgressBar;
import un.broker.admitmsel.D_AdmItmSel;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.rules.R_ApplyAfterUpgrade;
import un.broker.asysad.client.rules.R_ChkBlBlocSplit;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.util.AWUtil;

@SuppressWarnings("serial")
public class VD_asysad extends KVisualDocument implements Zoomable 
{
	/**
	 * Chooses how deletion behaves; the window starts in DELETE_ITEM and setDeleteMode switches
	 * it.
	 */
	public enum DeleteMode
	{
		// removes all the items of a page and shifts all later items
		// to fill their positions
		DELETE_PAGE,
		
		// removes only the item from the table
		DELETE_ITEM;
	};
	
	// resolves the schema from the classpath
	private class MyEntityResolver implements EntityResolver 
	{
		/**
		 * Loads the systemId as a resource path relative to VD_asysad on the classpath; if no such
		 * resource exists the InputSource wraps a null stream.
		 */
		public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException 
		{
			InputSource xsd = new InputSource(VD_asysad.class.getResourceAsStream(systemId));
			xsd.setSystemId("null");
			return xsd;
		}
	}
	
	/**
	 * Remembers the latest error or fatal error reported by the parser and ignores warnings; it
	 * never rethrows, so the caller must inspect the stored exception to learn of a failure.
	 */
	private class MyErrorHandler implements ErrorHandler
	{
		private SAXParseException exception;

		public void error(SAXParseException exception) throws SAXException 
		{
			if (exception != null) 
				this.exception = exception;
		}

		public void fatalError(SAXParseException exception) throws SAXException 
		{
			if (exception != null) 
				this.exception = exception;
		}

		public void warning(SAXParseException exception) throws SAXException{}
	}
	
	/**
	 * Form titles passed to setFormVisible come from this lookup in the "un.asybrk" message set,
	 * so they must match the titles the forms were created with.
	 */
	private static String lng(String property)
	{
		return IntlObj.createMessage("un.asybrk", property);
	}
	
	public void initializeForms ()
	{
		//vf_asysad will be the first page of the D_asysad document
		VF_asysad vf_asysad = new VF_asysad ();
		// Form order matters: importFromXML expects the form at index 2 to be VF_Asn and the one
		// at index 0 to be this main form, which holds as long as these three are added first.
		addForm (vf_asysad);


		
		VF_ValItm vf_ValItm = new VF_ValItm ();
		addForm (vf_ValItm);
		
		VF_Asn vf_Asn = new VF_Asn ();
		addForm (vf_Asn);
		
		VF_AsnCom vf_AsnCom = new VF_AsnCom ();
		addForm (vf_AsnCom);
		
		VF_AttDoc vf_AttDoc = new VF_AttDoc ();
		addForm (vf_AttDoc);
 
		// The vehicle page is added only when the property is exactly "Y"; any other value or an
		// absent property leaves it out.
		String vehiclePage = GlobalConfigUtilities.getProperty("Client.un.asybrk.asysad.vehiclePage");
		if(vehiclePage != null && "Y".equals(vehiclePage)) {
			VF_Vehicle vf_Vehicle = new VF_Vehicle ();
			addForm(vf_Vehicle);
		}

		// The registration date is copied into a standalone field so the upgrade rule can decide
		// whether its control applies; invoice and scan pages are added only for a registered
		// document where it does not.
		D_asysad sad = (D_asysad) getDocument ();
		DataField df = new DataField();
		df.tryToSetContent(sad.ds("IDE").ds("REG").de("DAT").getContent());
		R_ApplyAfterUpgrade applyAfterUpdate = new R_ApplyAfterUpgrade(df);
		Boolean apply = applyAfterUpdate.isApplyControl();
		if ((df.getContent() != null) && (!apply)) {
			VF_Invoice vf_Invoice = new VF_Invoice();
			addForm (vf_Invoice);
			
			VF_ScanDoc vf_ScanDoc = new VF_ScanDoc();
			addForm (vf_ScanDoc);
		}
		
		VF_SadAdmItmSel vf_ItmAdmSel = new VF_SadAdmItmSel();
		addForm(vf_ItmAdmSel);
		
		Document doc = getDocument();
		
		VF_LoadingList vf_LoadingList = new VF_LoadingList();
		addForm(vf_LoadingList);
		// A missing VID field marks a view-only document, in which case the loading list keeps its
		// default visibility; otherwise it is shown only when at least one loading-list entry
		// exists.
		if (doc.de("VID") != null) { // not view
			KNumberedSubDataSet ldl = ((KNumberedSubDataSet) doc.ds("LDL"));
			if (ldl.countAll() == 0) {
				this.setFormVisible(lng("Loading List"), false);
			} else {
				this.setFormVisible(lng("Loading List"), true);
			}
		}
		
		//Invisible UN pages
		boolean visibleATT = false;
		boolean visiblePrvDocs = false;
		
		String procPrvDocOut_ = GlobalConfigUtilities.getProperty(".asysad.ListPrvDocOut");
		String procATTOut_ = GlobalConfigUtilities.getProperty(".asysad.ListATTOut");
		String exclDeclarants_ = GlobalConfigUtilities.getProperty(".asysad.ListDeclarantNoPrvDoc");
		String declarantsUsedSTP_ = GlobalConfigUtilities.getProperty(".asysad.ListDeclarantUsedSTP");
		
		String[] procPrvDocOut = null;
		String[] procATTOut = null;
		String[] exclDeclarants = null;
		String[] declarantsUsedSTP = null;
		
		// A property shorter than four characters is replaced by a single placeholder entry so the
		// substring(2, 4) comparisons below always have something to work on.
		if (procPrvDocOut_ == null || "".equals(procPrvDocOut_) || procPrvDocOut_.length() < 4) {
			procPrvDocOut = new String[]{"xxxx"};
		} else {
			procPrvDocOut = procPrvDocOut_.split(",");
		}
		if (procATTOut_ == null || "".equals(procATTOut_) || procATTOut_.length() < 4) {
			procATTOut = new String[]{"xxxx"};
		} else {
			procATTOut = procATTOut_.split(",");
		}
		if (exclDeclarants_ == null || "".equals(exclDeclarants_) || exclDeclarants_.length() < 4) {
			exclDeclarants = new String[]{"xxxx"};
		} else {
			exclDeclarants = exclDeclarants_.split(",");
		}
		if (declarantsUsedSTP_ == null || "".equals(declarantsUsedSTP_) || declarantsUsedSTP_.length() < 4) {
			declarantsUsedSTP = new String[]{"xxxx"};
		} else {
			declarantsUsedSTP = declarantsUsedSTP_.split(",");
		}
		
		// Selecting page Att and ATT only if item procedure is out
		KNumberedSubDocument itm = null;
		String proc = null;
		
		// Visibility flags build up over all items: any item whose procedure matches a list turns
		// a flag on, and exclusions reset it at that item only, so a later matching item can turn
		// it on again.
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
		for (int i = 0; i < itm_sds.countDocuments(); i++) {
			itm = itm_sds.at(i+1);
			proc = itm.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");
	
			// For a four-character procedure code only its last two characters are compared, e.g.
			// "4000" becomes "00" and matches a list entry such as "1000"; codes of other lengths
			// are compared whole.
			if (proc.length() == 4) {
				proc = proc.substring(2, 4);
			}
			for (int p = 0; p < procPrvDocOut.length; p++) {
				if (proc.equals(procPrvDocOut[p].substring(2, 4))) {
					visiblePrvDocs = true;
				}
			}
			
			for (int p = 0; p < procATTOut.length; p++) {
				if (proc.equals(procATTOut[p].substring(2, 4))) {
					visibleATT = true;
				}
			}
			
			//Selection Prev doc and att are removed, if declarant is in the list
			for (int p = 0; p < exclDeclarants.length; p++) {
				// Because the declarant code is document-wide, a listed declarant resets both
				// flags on every item, so they always end false.
				if (doc.ds("DEC").de("COD").getString("").equals(exclDeclarants[p])) {
					visiblePrvDocs = false;
					visibleATT = false;
				}
			}

			// The STP exclusion depends on each item's transport value, so it only clears the
			// flags for items whose TPT is "STP" when the declarant is listed.
			String tpt = itm.ds("normal").ds("LNK").de("TPT").getString("");
			for (int p = 0; p < declarantsUsedSTP.length; p++) {
				if (doc.ds("DEC").de("COD").getString("").equals(declarantsUsedSTP[p]) && "STP".equals(tpt)) {
					visiblePrvDocs = false;
					visibleATT = false;
				}
			}
			
		}

		
		VF_Int vf_Int = new VF_Int();
		addForm(vf_Int);

		
		
		VF_ATT vf_ATT = new VF_ATT();
		addForm(vf_ATT);

		// Both pages are located by their translated titles; the ATT flag drives the page titled
		// "Previous doc".
		setFormVisible(lng("Previous document"), visiblePrvDocs);
		setFormVisible(lng("Previous doc"), visibleATT);

		//Containers Page
		VF_Ctn vf_Ctn = new VF_Ctn();
		addForm(vf_Ctn);	
		
	    // The containers page is hidden only when CTF trims to exactly "false"; an empty or absent
	    // value keeps it visible.
	    if ("false".equals(doc.ds("TPT").de("CTF").getString("").trim())) {
	    	this.setFormVisible(lng("Containers"), false);
	      } else {
	    	  this.setFormVisible(lng("Containers"), true);
	      }			
	    
	    
	    //select ITM by ADM
	    //if in configuration "Client.OtherAdmsSelectivity" is true
		//and if the user has the right to open D_AdmItmSel document
		//the page "other admissions" is visible
		//else the page is invisible
		//if the D_asysad document has no registration serial,
		//the page "other admissions" is invisible
		
		if ((!"".equals(doc.ds("IDE").ds("REG").de("SER").getString("")))
				&& (doc.ds("IDE").ds("REG").de("SER").getContent() != null)) {
			if ("true".equals(GlobalConfigUtilities.getProperty(
					doc, "Client.OtherAdmsSelectivity")) 
					&& hasAccessToAdm()) {
				this.setFormVisible(vf_ItmAdmSel, true);
			} else {
				this.setFormVisible(vf_ItmAdmSel, false);
			}
		} else {
			this.setFormVisible(vf_ItmAdmSel, false);
		}
		
		VF_SelCtl vf_selctl = new VF_SelCtl();
		addForm(vf_selctl);
		// As with the loading list, the selectivity control page is only toggled for editable
		// documents and shown when there are control entries.
		if (doc.de("VID") != null) { // not view
			KNumberedSubDataSet sec = ((KNumberedSubDataSet) doc.ds("SEC"));
			if (sec.countAll() == 0) {
				this.setFormVisible(lng("Selectivity control"), false);
			} else {
				this.setFormVisible(lng("Selectivity control"), true);
			}
		}
		
		//Containers List Page
		VF_CtnLine vfCtnLine = new VF_CtnLine();
		addForm(vfCtnLine);
		KNumberedSubDataSet ctnLine =  (KNumberedSubDataSet) doc.ds("CTNLINE");
		// The container lines page is switched on only when lines exist; otherwise its default
		// visibility is left unchanged.
		if (ctnLine != null && ctnLine.countAll() > 0) {
			this.setFormVisible(lng("Container lines"), true);
		}
	}
	
	private boolean isAddPageNecessary = true;
	
	public boolean isAddPageNecessary ()
	{
		return (isAddPageNecessary);
	}
	
	public void setAddPageNecessary(boolean isAddPageNecessary)
	{
		this.isAddPageNecessary = isAddPageNecessary;
	}

	private DeleteMode deleteMode = DeleteMode.DELETE_ITEM;
	
	public DeleteMode getDeleteMode ()
	{
		return (deleteMode);
	}

	protected boolean shouldCreateNewPage = false;
	
	protected int rankOfItemBeingAdded = -1;
	
	
	public String locale;
	
	public VD_asysad ()
	{
		 setTitle (lng("SAD"));
	}
	
	public void setDeleteMode(DeleteMode deleteMode)
	{
		this.deleteMode = deleteMode;
	}
	
	@Override
	public void internalFrameClosed(InternalFrameEvent event)
	{
		D_asysad doc = (D_asysad) getDocument ();
		super.internalFrameClosed (event);
		
		// The first close only sets the mark and the second close releases the document's data
		// through ripDataSet, so a single close event never frees data still in use.
		if(doc.isMarkedToBeCleaned())
		{
			AWGCUtil.ripDataSet (doc);
		} else {
			// we mark the document to be "cleaned" - this
			// is done here because when closing a document
			// the internalFrameClosed can be called twice
			doc.setMarkedToBeCleaned (true);
		}
	}
	
	/**
	 * Links or unlinks one item sub-document on the given page and on the matching page of every
	 * other VF_asysad or VF_ValItm form, so the item appears consistently across them. With a
	 * VP_Gsg page, the sub-document is also attached to that page's data set before it is
	 * connected.
	 */
	public void doLinkSubDocToPage(SubDocument subDoc, VisualPage vp, int pageNumber, KVisualFormWithNumberedPages parentForm, boolean link)
	{
		if(!link)
		{
			vp.disconnectSubDocument (subDoc);
		} else {
			// if we link this sub-document we should attach it to the data set
			// that is currently under modification
			if(vp instanceof VP_Gsg)
			{
				((VP_Gsg)vp).attachDataSet (subDoc);
			}
			vp.connectNewDocument (subDoc);
		}

		/*
		 * Note: This sub-doc might not appear on the same page on all the forms involved in the given item!
		 */
		subDoc.de("RNK").getInt ();		
		
		int totForms = getVisualFormCount ();
		String vpName = vp.getName();
		// the page number is taken from the page name prefix before "#"
		pageNumber = Integer.valueOf(vpName.substring(0, vpName.indexOf("#"))).intValue()-1;
		for(int i=0;i<totForms;i++)
		{
			VisualForm f = getVisualFormAt (i);
			if(!(f instanceof VF_asysad ||
				  f instanceof VF_ValItm))
			{
				continue;
			}
			// The parent form is skipped because its page vp was already handled above.
			if(parentForm.equals (f))
			{
				continue;
			}
			VisualPage otherVp = f.getPageAtTabbedPane (pageNumber);

			if(!link)
			{
				otherVp.disconnectSubDocument (subDoc);
			} else {
				// if we link this sub-document we should attach it to the data set
				// that is currently under modification
				if(otherVp instanceof VP_Gsg)
				{
					((VP_Gsg)otherVp).attachDataSet (subDoc);
				}
				otherVp.connectNewDocument (subDoc);
			}
		}
	}
	
	
	/**
	 * Shifts items down one page for every page from pageStart on: each page drops the item it
	 * showed and takes the item one page's worth further on, then all those pages are
	 * re-initialised. Progress is split in equal steps across both passes; e.g. 10 pages from
	 * pageStart 5 give a step of 10.
	 */
	public void refreshSubsequentPages (int pageStart, KVisualFormWithNumberedPages vf)
	{
		KNumberedSubDataSet sds = (KNumberedSubDataSet) getDocument ().ds("ITM");
				
		int nextPage = pageStart;
		KNumberedSubDataSet itmSds = (KNumberedSubDataSet) getDocument().ds("ITM");
		informUserOfProgress (lng("Rearranging subsequent pages"), 0);

		int totalPages = vf.getVisualPageCount();
		int progressStep = 50/(totalPages-nextPage);
		int currentProgress = progressStep;
		
		// first we relink the items shown on all the pages
		for(;nextPage<totalPages;nextPage++)
		{
			currentProgress += progressStep;
			informUserOfProgress (lng("Rearranging subsequent pages"), currentProgress);
			
			VisualPage vp = vf.getVisualPageAt (nextPage);
			
			// first item shown on the page before the shift
			int oldfirstItemOnPage = nextPage * DS_Itm.getNbrOfItemsInPage () - 2;    
			
			doLinkSubDocToPage (itmSds.getDocument (oldfirstItemOnPage), vp, nextPage, vf, false);
			
			doLinkSubDocToPage (itmSds.getDocument (oldfirstItemOnPage + DS_Itm.getNbrOfItemsInPage ()), vp, nextPage, vf, true);
		}
		
		// then we re-init the pages
		for(nextPage=pageStart;nextPage<totalPages;nextPage++)
		{
			VisualPage vp = vf.getVisualPageAt (nextPage);
			currentProgress += progressStep;
			informUserOfProgress (lng("Rearranging subsequent pages"), currentProgress);
			// Re-initialisation happens only after every page is relinked, so no page redraws
			// while a neighbour still holds the old item.
			reinitPageAndSisterPagesInOtherForms (vp, nextPage);
		}
		
		// Sending 100 hides the progress bar in informUserOfProgress.
		informUserOfProgress (lng("Rearranging subsequent pages"), 100);
	}

	/**
	 * Reinitialises the page at pageNumber in each other VF_asysad and VF_ValItm form, then the
	 * given page itself last.
	 */
	public void reinitPageAndSisterPagesInOtherForms (VisualPage page, int pageNumber)
	{		
		VisualForm parentForm = page.getVisualForm ();
		
		int totForms = getVisualFormCount ();
		for(int i=0;i<totForms;i++)
		{
			VisualForm f = getVisualFormAt (i);
			if(!(f instanceof VF_asysad ||
				  f instanceof VF_ValItm))
			{
				continue;
			}
			if(parentForm.equals (f))
			{
				continue;
			}
			
			VisualPage otherPage = f.getVisualPageAt (pageNumber);
			otherPage.reinit ();
		}
		
		page.reinit ();
	}
	
	/**
	 * Sums gross weight, national amount and foreign amount over all items and writes the totals
	 * to the VGS.TOT fields. Each value has commas removed and is trimmed before parsing, with a
	 * missing value read as "0"; e.g. "1,250.5" and "49.5" add up to 1300.0. Sums are kept in
	 * BigDecimal and only converted to double when stored.
	 */
	private void calculateTotals (D_asysad sad)
	{
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad.ds("ITM");			
		BigDecimal totGrs = new BigDecimal("0");			
		BigDecimal totNmu = new BigDecimal("0");
		BigDecimal totFcx = new BigDecimal("0");
		DS_Itm itm = null;
			
		for (int i=1; i <= itm_sds.countDocuments (); i++)
		{
			// Item ranks in the numbered set are one-based, hence the loop from 1 to
			// countDocuments inclusive.
			itm = (DS_Itm) (Object) itm_sds.at(i);
			totGrs = totGrs.add (new BigDecimal(AWUtil.removeCommas (itm.ds("VIT").ds("WGT").de("GRS").getString("0").trim ())) );
			totNmu = totNmu.add (new BigDecimal(AWUtil.removeCommas (itm.ds("VIT").ds("INV").ds("AMT").de("NMU").getString("0").trim ())) );  
			totFcx = totFcx.add (new BigDecimal(AWUtil.removeCommas (itm.ds("VIT").ds("INV").ds("AMT").de("FCX").getString("0").trim ())) );
		}
		
		sad.ds("VGS").ds("TOT").de("GRS").setDouble (totGrs.doubleValue());
		sad.ds("VGS").ds("TOT").de("NMU").setDouble (totNmu.doubleValue());
		sad.ds("VGS").ds("TOT").de("FCX").setDouble (totFcx.doubleValue());
	}
	
	private boolean isEnabled (Data d)
	{
		// Only fields that are enabled and not read-only receive pasted content.
		return (d.isEnabled () && !d.isReadOnly());
	}
	
	/**
	 * Parallel stacks of destination and source data sets; each push must be paired with one on
	 * the other stack so that myPasteSpiStack pops matching pairs.
	 */
	private Stack<DataSet> dDataSetList;
	private Stack<DataSet> sDataSetList;
	
	/**
	 * Pops one destination/source pair and merges the source into the destination by child name,
	 * recursing for nested data sets. Sub-documents are matched by name; unmatched ones are taken
	 * by rank in a numbered set or newly created otherwise. Destination sub-documents that
	 * received nothing are deleted at the end. The source loses its listeners and its nested sets
	 * as it is consumed.
	 */
	private void myPasteSpiStack ()
	{
		DataSet dds = dDataSetList.pop ();
		DataSet sds = sDataSetList.pop ();

		// first we remove all the listeners from the source
		Iterator<DataListener> itr = sds.dataListeners ();
		// Listeners are collected first and removed afterwards so the listener iterator is not
		// changed while it is being walked.
		ArrayList<DataListener> toBeRemoved = new ArrayList<DataListener> ();
		while(itr.hasNext ())
		{
			DataListener lsn = itr.next ();
			toBeRemoved.add (lsn);
		}
		
		for(DataListener lsn: toBeRemoved)
		{
			sds.removeDataListener (lsn);
		}

		Data sd = null;
		
		for (Enumeration names = sds.nameElements(); names.hasMoreElements(); ) 
		{
			Object name = names.nextElement();
			sd = sds.getData(name);
			Data dd = dds.getData(name);
			// Children are merged only when both sides have one under the same name with the same
			// concrete class; all other children are skipped.
			if (dd != null && dd.getClass().equals(sd.getClass())) 
			{
				if (sd instanceof SubDataSet) 
				{
					// we are going to check in which documents we
					// did load something to know in the end which
					// ones to remove
					IdentityHashMap whole = new IdentityHashMap();
					
					// we created an identity map for all the documents
					// of this kind in the document
					for(Enumeration allElems=((SubDataSet)dd).getAllElements();allElems.hasMoreElements();)
					{
						Data d = (Data)allElems.nextElement ();
						whole.put (d, d);
					}
					
					DataSet dall = ((SubDataSet) dd).getAll();

					Enumeration allSubs = ((SubDataSet)sd).getAllElements();
					while(allSubs.hasMoreElements ())
					{
						DataSet srcSub = (DataSet)allSubs.nextElement ();
						DataSet dstSub = dall.getDataSet (srcSub.getName ());
						if(dstSub != null)
						{
							// we found the document under this name
							whole.remove (dstSub);
							dDataSetList.push (dstSub);
							sDataSetList.push (srcSub);
							myPasteSpiStack ();
							continue;
						} else {
							// we check if the data set is a "KNUMBERED" one
							// and then try to get doc by number
							// if not we create a new document
							try
							{
								// Calls the private repaintFromEventQueue of VisualDocument
								// through reflection before a destination sub-document is fetched
								// or created; any failure is only printed and the paste continues.
								Method mthd = VisualDocument.class.getDeclaredMethod ("repaintFromEventQueue", new Class[]{});
								mthd.setAccessible (true);
								mthd.invoke (this, new Object[]{});
								
								
							} catch(Exception ex) {
								ex.printStackTrace ();
							}
							
							if(dd instanceof KNumberedSubDataSet)
							{
								// For a numbered set the destination is the document at the
								// source's rank, e.g. source item 4 fills destination item 4.
								dstSub = ((KNumberedSubDataSet)dd).at (((KNumberedSubDocument)srcSub).getRankOfDocument ());
							} else {
								dstSub = ((SubDataSet)dd).createSubDocument ();
							}

						}

						// A sub-document found by name has already been merged and skipped by
						// continue; only fetched or created ones reach this point and are added
						// after their recursive merge.
						dDataSetList.push (dstSub);
						sDataSetList.push (srcSub);
						myPasteSpiStack ();
						
						((SubDataSet)dd).add (dstSub);
					}
					
					// we have to delete all the un-used documents
					Iterator iter = whole.keySet ().iterator ();
					while(iter.hasNext ())
					{
						((SubDataSet)dd).delete ((DataSet)iter.next ());
					}
				} else if (sd instanceof DataSet) 
				{
					dDataSetList.push ((DataSet) dd);
					sDataSetList.push ((DataSet) sd);
					myPasteSpiStack ();
				} else if (sd.getErrorStatus() == Data.CORRECT) 
				{
					if(dd.isPasteManually ())
					{
						importManually(sd, dd);
					} else {
						if (isEnabled(dd)) {
							dd.tryToSetContent(sd.getContent());
						}
					}
				}
			}
			
			// Nested sets are removed from the source once merged, so the same source cannot be
			// pasted twice.
			if(sd != null && (sd instanceof SubDataSet || sd instanceof DataSet))
			{
				// we have to clean the source
				sds.removeData (sd);
			}
		}
	}
	

	//imports the fields that are marked to be pasted manually
	protected void importManually(Data src, Data target) {
  	   //Total page
      if("TOT".equals(target.getName()) && target.getParent() != null && "FRM".equals(target.getParent().getName())) {
      target.tryToSetContent(src.getContent());
      }

      //form number
      if("NBR".equals(target.getName()) 
      && target.getParent() != null 
      && "FRM".equals(target.getParent().getName())) {
      target.tryToSetContent(src.getContent());
      }

      //item number
      if("ITM".equals(target.getName()) 
      && target.getParent() != null 
      && "NBR".equals(target.getParent().getName())) {
      target.tryToSetContent(src.getContent());
      }

      //licence quantity
      if("QTY".equals(target.getName()) 
      && target.getParent() != null 
      && "AMT".equals(target.getParent().getName()) 
      && target.getParent().getParent() != null 
      && "LIC".equals(target.getParent().getParent().getName())) {
      target.tryToSetContent(src.getContent());
      }

      //licence value
      if("VAL".equals(target.getName()) 
      && target.getParent() != null 
      && "AMT".equals(target.getParent().getName()) 
      && target.getParent().getParent() != null 
      && "LIC".equals(target.getParent().getParent().getName())) {
      target.tryToSetContent(src.getContent());
      }

      //container field
      if("CT1".equals(target.getName()) 
      && target.getParent() != null 
      && "CTN".equals(target.getParent().getName())) {
      target.tryToSetContent(src.getContent());
      }

      //container field
      if("CT2".equals(target.getName()) 
      && target.getParent() != null 
      && "CTN".equals(target.getParent().getName())) {
      target.tryToSetContent(src.getContent());
      }

      //container field
      if("CT3".equals(target.getName()) 
      && target.getParent() != null 
      && "CTN".equals(target.getParent().getName())) {
      target.tryToSetContent(src.getContent());
      }

      //container field
      if("CT4".equals(target.getName()) 
      && target.getParent() != null 
      && "CTN".equals(target.getParent().getName())) {
      target.tryToSetContent(src.getContent());
      }

      //declarant code and name, unless the declarant flag is set
      if(("COD".equals(target.getName()) && target.getParent() != null && "DEC".equals(target.getParent().getName())) ||
    		  ("NAM".equals(target.getName()) && target.getParent() != null && "DEC".equals(target.getParent().getName()))) {
    	  D_asysad doc = (D_asysad) getDocument ();
    	  // The declarant code and name are kept as they are when the current document's declarant
    	  // flag trims to "1".
    	  if(!"1".equals(doc.ds("DEC").de("FLG").getString("").trim())){
    		  target.tryToSetContent(src.getContent());
    	  }
      }

      //currency code
      if("COD".equals(target.getName()) 
      && target.getParent() != null 
      && "CUR".equals(target.getParent().getName())) {
      target.tryToSetContent(src.getContent());
      }

      //amount in foreign currency
      if("FCX".equals(target.getName()) 
      && target.getParent() != null 
      && "AMT".equals(target.getParent().getName())) {
      target.tryToSetContent(src.getContent());
      }

      //gross weight
      if("GRS".equals(target.getName()) 
      && target.getParent() != null 
      && "WGT".equals(target.getParent().getName())) {
      target.tryToSetContent(src.getContent());
      }

      //goods type name
      if("NAM".equals(target.getName()) && target.getParent() != null && "GTY".equals(target.getParent().getName())) {
    		  target.tryToSetContent(src.getContent());
      }
	}
	
	@Override
	protected boolean verifyDocument() 
	{
		// The started operation is compared through its string form.
		if("View".equals(getDocument ().getStartedOperation ().toString ()))
		{
			// a document opened for viewing is not verified
			return (false);
		}

		return (super.verifyDocument ());
	}
	
	@Override
	protected void notificationFromServer(NotifyEvent event) 
	{
		super.notificationFromServer (event);

		// For this one server event id, the progress bar becomes determinate, is reset to 0 and is
		// labelled with the event data's PRINT_INFORMATION text.
		if(event.getID () == 11094 && getProgressBar() != null)
		{
			ClientProgressBarFactory.getProgressBar (getProgressBar()).setIndeterminate (false);
			ClientProgressBarFactory.getProgressBar (getProgressBar()).setStringPainted (true);
			ClientProgressBarFactory.setValue (0, getProgressBar());
			ClientProgressBarFactory.setLabel (((DataSet)event.getData ()).de("PRINT_INFORMATION").getContentString (), getProgressBar());
		}
	}	
	
	/**
	 * Imports a declaration from XML into the current document. The stream is fully buffered so
	 * the raw bytes can be stored in the XML field and still be parsed. The parsed set is cleaned,
	 * a few values are copied first, and the rest is pasted. Recalculation and UI refresh follow
	 * the paste.
	 */
	public void importFromXML (InputStream in, Document2XMLSpec spi)
	throws IOException, XmlParseException
	{
		D_asysad doc = (D_asysad) getDocument ();
		ByteArrayOutputStream bos;
		// Save the received XML in the document.
		try {
			bos = new ByteArrayOutputStream();
			// Reads byte by byte until end of stream; the original stream is then replaced by one
			// over the buffered bytes, so it is consumed exactly once.
			int ch = in.read();

			while (ch != -1) {
				bos.write(ch);
				ch = in.read();
			}

			byte[] byteArray = bos.toByteArray();
			in = new ByteArrayInputStream(byteArray);

			if(doc != null && doc.de("XML") != null) {
				doc.de("XML").tryToSetContent(byteArray);
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
		doc = null;

		PleaseWait.enterSection ();

		// The importing flag and the wait section are reset in the finally block even when parsing
		// or pasting throws.
		EventStack.setImporting (true);
		String temp;
		try {

		    DataSet document = Document2XML.readXml (getDocument(), in, spi);
		    // Padding and empty-document removal run on the parsed set before anything is copied
		    // into the live document.
		    cleanXmlDom(document);
		    
		    // Copy some data from the resulting document to the current document.
		    // The customs office code of the imported document is kept
		    // and restored after pasting.
		    getDocument().ds("CMP").ds("CON").de("COD").tryToSetContent (document.ds("CMP").ds("CON").de("COD").getContent ());
				getDocument().ds("CMP").ds("EXP").de("COD").tryToSetContent (document.ds("CMP").ds("EXP").de("COD").getContent ());
				getDocument().ds("VGS").de("WRK").tryToSetContent (document.ds("VGS").de("WRK").getContent ());
		    // The parsed customs office code is held here and written back after the paste,
		    // overriding whatever the paste put there; if reading or pasting throws, the method
		    // exits before that restore.
		    temp = document.ds("IDE").ds("CUO").de("COD").getContentString();

			if (document != null) { 
				// A parsed set containing an SPI child goes through paste; otherwise
				// pasteFromXMLSpi is used.
				if (document.getData ("SPI") != null) {
					paste(document);
				} else {
					pasteFromXMLSpi(document);
				}
			}
		} finally {
			EventStack.setImporting (false);
			PleaseWait.leaveSection ();
		}

		getDocument().ds("IDE").ds("CUO").de("COD").tryToSetContent (temp);
		
		doc = (D_asysad) getDocument ();
		
		if(doc == null)
		{
			return;
		}
		
		// Relies on the third form added in initializeForms; the tax count is set on its first
		// page only when that form is a VF_Asn.
		VisualForm vf = getVisualFormAt (2);
		if(vf instanceof VF_Asn)
		{
			VP_Asn vp = (VP_Asn)((VF_Asn)vf).getVisualPageAt (0);
			KNumberedSubDataSet sds_tax = (KNumberedSubDataSet) doc.ds("AST").ds("ITX");
			(vp).setItemTaxesCount(sds_tax.countDocuments());
		}
		
		// clear the declarant reference number if it contains #
		String ref = doc.ds("DEC").ds("REF").de("NBR").getString("");
		// Any reference number containing "#" is cleared entirely, e.g. "AB#12" becomes "".
		if(ref.contains ("#"))
		{
			doc.ds("DEC").ds("REF").de("NBR").tryToSetContent ("");
		}
		
		// Rules are re-added after the paste so each item present now, including ones created
		// during the import, gets its own rule.
		addRules(doc);
		
		// We're making sure everything's recalculated.
		doc.ds("IDE").ds("TYP").de("SAD").fire(new KernelEvent(doc.ds("IDE").ds("TYP").de("SAD"), 19));
		doc.ds("VGS").de("WRK").fire(new KernelEvent(doc.ds("VGS").de("WRK"), 19));
		
		doc.ds("VGS").ds("INV").ds("AMT").de("NMU").fire(new KernelEvent(doc.ds("VGS").ds("INV").ds("AMT").de("NMU"), 19));
		calculateTotals(doc);
		// Selecting the third form and then the first leaves the main form showing its first page,
		// which then requests focus.
		this.setSelectedForm(this.getVisualFormAt(2));
		VisualForm sadForm = this.getVisualFormAt(0);
		this.setSelectedForm(sadForm);
		sadForm.setSelectedPage(sadForm.getVisualPageAt(0));
		sadForm.getVisualPageAt(0).requestFocusInWindow();
	}
	
	/**
	 * Adds a new R_ChkBlBlocSplit to each item's LNK.TPT field, run on DATA_CHANGED, iterating
	 * one-based item ranks.
	 */
	private void addRules(DataSet doc) {
		R_ChkBlBlocSplit r;
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
		DS_Itm itm;

		for(int i = 1; i <= itm_sds.countDocuments(); i++) {
			itm = (DS_Itm) (Object) itm_sds.at(i);
			r = new R_ChkBlBlocSplit();
			itm.ds("LNK").de("TPT").addRule(r, KernelEventConstants.DATA_CHANGED);
		}
	}
	
	/**
	 * Works on the "normal" part of the parsed set and returns early if it or its items are
	 * missing. It drops empty attached documents of each item and pads the numbered lists to fixed
	 * minimum sizes: 3 supplementary units and 8 tax lines per item, 5 global taxes and 14 item
	 * taxes. Lists already at or above their minimum are left as they are; e.g. an item with 1
	 * supplementary unit gains 2.
	 */
	private void cleanXmlDom (DataSet doc) {
		doc = doc.ds("normal");
		
		if (doc == null || doc.ds("ITM") == null) {
			return;
		}
		
		DataSet items = doc.ds("ITM").getDataSet("all");
		int totalItems = items.sizePos();
		for (int i = 0; i < totalItems; i++) {
		    DataSet item = (DataSet) items.getDataPos(i);
		    DataSet attDocs = item.ds("ATD").ds("DOC").getDataSet("all");
		    int totalDocs = attDocs.sizePos();
		    
		    // Walks positions from last to first so removing an empty document does not shift the
		    // positions still to be checked.
		    for (int j = totalDocs - 1; j >= 0; j--) {
				KNumberedSubDocument att = (KNumberedSubDocument) attDocs.getDataPos(j);
				
				if (att.isEmpty()) {
				    attDocs.removeData(att);
				}
		    }
		    
		    KNumberedSubDataSet tmp = (KNumberedSubDataSet) item.ds("TAR").ds("SUP");
		    int totalSups = tmp.countDocuments();
		    for (int j = totalSups; j < 3; j++) {
				tmp.addDocument();
		    }
		    
		    tmp = (KNumberedSubDataSet) item.ds("TAX").ds("LIN");
		    int totalTaxes = tmp.countDocuments();
		    for (int j = totalTaxes; j < 8; j++) {
				tmp.addDocument();
		    }
		}
		
		KNumberedSubDataSet globalTaxes = (KNumberedSubDataSet) doc.ds("GTX").ds("GLT");
		for (int i = globalTaxes.countDocuments(); i < 5; i++) {
		    globalTaxes.addDocument();
		}
		
		KNumberedSubDataSet itemTaxes = (KNumberedSubDataSet) doc.ds("AST").ds("ITX");
		for (int i = itemTaxes.countDocuments(); i < 14; i++) {
		    itemTaxes.addDocument();
		}
	};
	
	// shows the progress in the progress bar and hides it once 100 is reached
	public void informUserOfProgress (String label, int progress)
	{
		// The bar is opened synchronously if it is closed so it appears at once; the Runnable
		// checks again on the event thread in case an earlier 100 call hid it meanwhile.
		final ProgressBar progressBar = this.getProgressBar ();
		final int progressFinal 	   = progress;
		final String labelFinal	   = label;
		if (!ClientProgressBarFactory.isOpened (progressBar))
		{
			ClientProgressBarFactory.displayProgressBar (progressBar, label);
			ClientProgressBarFactory.getProgressBar (progressBar).setStringPainted (true);
		}
		
		SwingUtilities.invokeLater (new Runnable () {
			public void run ()
			{
				if (!ClientProgressBarFactory.isOpened (progressBar))
				{
					ClientProgressBarFactory.displayProgressBar (progressBar, labelFinal);
					ClientProgressBarFactory.getProgressBar (progressBar).setStringPainted (true);
				}

				// Values below 100 update the bar and its label, while 100 or more hides it, so
				// callers finish with 100.
				if (progressFinal < 100)
				{
					ClientProgressBarFactory.setValue (progressFinal, progressBar);
					ClientProgressBarFactory.setLabel (labelFinal, progressBar);
				}
				else
				{
					ClientProgressBarFactory.hideProgressBar(progressBar);
				}
			}
			});
	}
	
	/**
	 * Grants access when any shortcut registered for D_AdmItmSel passes the access check with
	 * right 5; with no shortcuts it returns false.
	 */
	public boolean hasAccessToAdm() {
		Enumeration<Integer> allShortcutIdsForClass = ClientBinderInfo.
				getAllShortcutIdsForClass(D_AdmItmSel.class.getName());
		while (allShortcutIdsForClass.hasMoreElements()) {
			Integer id = allShortcutIdsForClass.nextElement();

			if (ClientBinderInfo.checkAccessRight(id, 5)) {
				return true;
			}
		}
		return false;
	}
}
