/*
 * Numbered-page form for the whole declaration: page 1 is a VP_Gsg page and the later pages show
 * the ITM item sub-documents on VP_Itm pages. The .AW.DecStd.3ItemsPerPage property, read once at
 * construction, chooses between several items per page and one item per page. deletePage moves or
 * removes pages when an item goes, getVisualPage builds or reuses pages, and shouldCreateNewPage
 * decides whether a newly added item opens a page. In multi-item mode these steps read the delete
 * mode and the add-page flag from VD_asysad, so that state has to be set before they run.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.client.KVisualPage;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.SubDocument;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

public class VF_asysad extends KVisualFormWithNumberedPages {
	private static final long serialVersionUID = 1L;

private static String lng(String msgName){
	return IntlObj.createMessage  ( "un.asybrk" , msgName );
}
/**
 * Set only in the constructor; the value "Y", ignoring case, enables several items per page, and
 * any other value or a missing property disables it.
 */
private boolean is3ItemPage = false;
public VF_asysad() {
	super(lng("S.A.D."),"ITM",1026, 1028);
	is3ItemPage= "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));

}


public void deletePage(SubDocument subDoc){

	DS_Itm itm=(DS_Itm)subDoc;
	D_asysad sad=(D_asysad)this.getDocument();
    KNumberedSubDataSet itm_sds=(KNumberedSubDataSet) sad.ds("ITM");
	
	
	int itmNbr;
	KVisualPage page=null;
	
	itmNbr=itm.getRankOfDocument();
	// Deleting rank 1 or lower rebinds the first page to item 2 instead of removing a page, unless
	// only one visual page exists.
	if (itmNbr<=1 && this.getVisualPageCount()!=1){
		
		page=(KVisualPage) getVisualPageAt(0);
		page.disconnectSubDocument(subDoc);
		page.connectNewDocument((SubDocument) (itm_sds.getDocument(2)));
		// In multi-item mode only a VP_Gsg first page gets item 2's data attached; the page is
		// reinitialized either way.
		if (is3ItemPage){
			boolean isGeneralSegment = page instanceof VP_Gsg;
			if (isGeneralSegment){
				page.attachDataSet((SubDocument)itm_sds.getDocument(2));
			}
			page.reinit();
		}else{
			// With one item per page, the first page takes item 2's data and the page at index 1,
			// which showed item 2, is deleted.
			page.attachDataSet((SubDocument)itm_sds.getDocument(2));
			page.reinit();
			deletePage(getVisualPageAt(1));
		}
		
	}
	else{
		if(is3ItemPage){
			// With 3 items per page, deleting item 5 gives pageNumber (5+1)/3 = 2 and
			// lastItemOnPage 7, and (5-1)%3 = 1 marks it as first on its page.
			int pageNumber = (itmNbr+1) / DS_Itm.getNbrOfItemsInPage();
			int lastItemOnPage = (pageNumber * DS_Itm.getNbrOfItemsInPage()) + 1;
			page=(KVisualPage)getVisualPageAt(pageNumber);
			SubDocument replacementSubdoc = null;
			VD_asysad.DeleteMode deleteMode = ((VD_asysad)getVisualDocument()).getDeleteMode();
			if (deleteMode == VD_asysad.DeleteMode.DELETE_PAGE){
				page.disconnectSubDocument(subDoc);
				boolean isFirstItemOnPage = (itmNbr -1)%DS_Itm.getNbrOfItemsInPage() == 1;
				// On the last tab, the page goes only if the item was first on it and its rank
				// equals the remaining item count plus one; on other tabs, being first is enough.
				if(pageNumber == countPagesAtTabbedPane()-1){ 
					int realItemTotal = itm_sds.countDocuments();
					if(isFirstItemOnPage && itmNbr == realItemTotal +1){
						deletePage(page);
					}
				}
				else{
					if (isFirstItemOnPage)
						deletePage(page);
				}
				
			}
			
			if (deleteMode == VD_asysad.DeleteMode.DELETE_ITEM){
				// Off the last tab, the slot is refilled with the item at rank lastItemOnPage + 1;
				// on the last tab, the add-page flag is cleared instead.
				if(pageNumber != countPagesAtTabbedPane() - 1){
					page.disconnectSubDocument(subDoc);
					replacementSubdoc = itm_sds.getDocument(lastItemOnPage +1);
					page.connectNewDocument(replacementSubdoc);
					page.reinit();
				}
				else{
					((VD_asysad)getVisualDocument()).setAddPageNecessary(false);
				}
			}
		}
		else{
			// With one item per page, item n sits at page index n-1, which is removed.
			page=(KVisualPage) getVisualPageAt(itmNbr-1);
			deletePage(page);
		}
	}
}


	public KVisualPage getVisualPage(int pageNumber) {
		// Page 1 is always a new VP_Gsg in both modes; item pages start at number 2.
		if (pageNumber == 1) {
			return new VP_Gsg();
		} else {
			if(is3ItemPage){
				if (getPageAtTabbedPane(pageNumber) == null){
					VP_Itm newPage = new VP_Itm();
					KNumberedSubDataSet items = (KNumberedSubDataSet) getDocument().ds("ITM");
					int maxItems = DS_Itm.getNbrOfItemsInPage();
					int itemRank = (pageNumber * maxItems) - 1;
					// With 3 per page, page 3 gives totalAfterItemAdded 5, so the loop connects
					// items.at(6) and items.at(7); itemRank takes no part in this.
					int totalAfterItemAdded = ((pageNumber-1) * maxItems) - 1;
					for (int i=1; i<maxItems; i++){
						DS_Itm newSubDoc = (DS_Itm) items.at(totalAfterItemAdded + i);
						// Each item connected here has its config-fields-checked flag reset to
						// false before the page uses it.
						newSubDoc.setAreConfigFieldsChecked(false);
						newPage.connectNewDocument(newSubDoc);
					}
					return newPage;
				}
				else
					return (KVisualPage)getPageAtTabbedPane(pageNumber);
			}
			else{
                return new VP_Itm();
			}
		} 
	}

	@Override
	protected void destroy() {
		super.destroy();

	}
	
	@Override
	protected boolean shouldCreateNewPage(SubDocument newItem) {

		if (is3ItemPage) {
			KNumberedSubDocument kNewItem = (KNumberedSubDocument) newItem;
			int itmNbr = kNewItem.getRankOfDocument();

			VD_asysad vdSad = (VD_asysad) getVisualDocument();
			if (itmNbr == 1)
				return vdSad.isAddPageNecessary();
			// Rank 1 follows the add-page flag alone; with 3 per page, ranks 2, 5 and 8 open a new
			// page, because their remainder is 2, but only while the flag is set.
			int remainder = itmNbr % DS_Itm.getNbrOfItemsInPage();
			boolean shouldCreateNewPage = vdSad.isAddPageNecessary()
					&& remainder == DS_Itm.getNbrOfItemsInPage() - 1;
			return shouldCreateNewPage;
		} else
			return super.shouldCreateNewPage(newItem);
	}

}
