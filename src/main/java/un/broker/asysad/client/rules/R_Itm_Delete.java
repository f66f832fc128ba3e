/*
 * Deletes goods items from the declaration shown in the attached VD_asysad skin, then rewrites the
 * item total and the form total. apply ignores events whose data is not the skin's own D_asysad.
 * When the global setting ".AW.DecStd.3ItemsPerPage" is "Y", event ID 11036 deletes the focused
 * item and any other ID deletes the whole page. Otherwise the item attached to the current page is
 * deleted. Each deletion asks for confirmation and fires event 1028 for the item. After the
 * deletion, PTY.NBR.ITM and PTY.FRM.TOT are recomputed from the item count.
 */
package un.broker.asysad.client.rules;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.client.KVisualPage;
import so.kernel.client.PleaseWait;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.client.elf.ElfFacet;
import so.kernel.client.elf.ElfVisualPage;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDocument;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_Itm_Delete extends Rule {
	private final VD_asysad vd;

	public R_Itm_Delete(VD_asysad vd) {
		this.vd = vd;
	}

	public void apply(KernelEvent e) {
		if (!(e.getData() instanceof D_asysad)) {
			return;
		}

		D_asysad sad = (D_asysad) e.getData();
		// A rule attached to another document's skin does nothing, so only the skin's own
		// declaration is changed.
		if (sad != vd.getDocument()) {
			System.out
					.println("The rule has been added to the document that is not attached to given skin");
			return;
		}

		final VisualForm vf = this.vd.getSelectedForm();
		ElfVisualPage vp = (ElfVisualPage) vf.getSelectedPage();
		KNumberedSubDataSet itmVector = (KNumberedSubDataSet) sad.ds("ITM");
		DS_Itm itm = (DS_Itm) vp.getAttachedDataSet();
		if (itm == null) {
			return;
		}
		boolean is3ItemPage = "Y".equalsIgnoreCase(GlobalConfigUtilities
				.getProperty(".AW.DecStd.3ItemsPerPage"));

		if (is3ItemPage) {
			int pageNumber = vf.getSelectedIndexAtTabbedPane();
			boolean deletingWholePage = e.getID() != 11036;
			// The page index times the items per page, plus one; for example, tab page 2 with 3
			// items per page gives 7.
			int lastItemOnPage = pageNumber * DS_Itm.getNbrOfItemsInPage() + 1;
			if (lastItemOnPage == 0) {
				lastItemOnPage = 1;
			}

			if (deletingWholePage) {
				deleteWholePage(lastItemOnPage, itmVector, vp);
			} else {
				deleteSingleItem(getFocusedItem(vp), itmVector, vp, true);
			}
			// Clears the config-check flag on the last two items where their rank is above 1. For
			// example, 5 items clears items 5 and 4, while 2 items clears only item 2.
			int totItems = itmVector.countDocuments();
			if (totItems > 1) {
				for (int i = 0; i < 2; i++) {
					int idx = totItems - i;
					if (idx > 1) {
						((DS_Itm) itmVector.getDocument(idx))
								.setAreConfigFieldsChecked(false);
					}
				}
			}
		} else {
			deleteItemAndPage(vp, itmVector, sad);
		}
		int totItems = itmVector.countDocuments();
		int oldTot = sad.ds("PTY").ds("NBR").de("ITM").getInt(0);
		// If the count still equals the stored total, the stored value is lowered by one. For
		// example, a stored 5 with a count of 5 becomes 4, while a count of 4 is stored as is.
		if (totItems == oldTot) {
			sad.ds("PTY").ds("NBR").de("ITM").setInteger(oldTot - 1);
		} else {
			sad.ds("PTY").ds("NBR").de("ITM")
					.setInteger(itmVector.countDocuments());
		}

		sad.ds("PTY").ds("NBR").de("ITM").changeOriginalContent();

		int itmTot = sad.ds("PTY").ds("NBR").de("ITM").getInt(0);
		// The form total is derived from the item total just written, so it follows that value
		// rather than the raw count.
		int realFormTotal = calculateNbrFromTot(itmTot);
		sad.ds("PTY").ds("FRM").de("TOT").setInteger(realFormTotal);
		sad.ds("PTY").ds("FRM").de("TOT").changeOriginalContent();
	}

	/**
	 * Computes ceil((itmTot - 1) / 3) + 1. For example, 1 gives 1, 2 to 4 give 2, 5 to 7 give 3,
	 * and 0 gives 1 because ceil(-1/3) is zero.
	 */
	private int calculateNbrFromTot(int itmTot) {
		return new Double(Math.ceil(
				new Double(itmTot - 1).doubleValue() / 3.0D)).intValue() + 1;
	}

	private void deleteItemAndPage(KVisualPage vp,
			KNumberedSubDataSet itmVector, Document sad) {
		DS_Itm itm = (DS_Itm) vp.getAttachedDataSet();
		// The rank of the attached item is what the confirmation message shows.
		int itmNbr = itm.getRankOfDocument();
		MessageFormat formater = new MessageFormat(
				lng("Do you want to delete item #{0}?"));
		int answer = KOptionPane.showConfirmDialog(
				DesktopMain.sharedInstance(),
				formater.format(new Object[] { new Integer(itmNbr) }),
				PleaseWait.lng("Confirmation"), 0, 3, null);
		// Answer 0 is the first (Yes) option; any other answer leaves the item untouched.
		if (answer == 0) {
			itm.fire(new KernelEvent(itm, 1028));
			sad.fire(new KernelEvent(itm, 1028));

			// After the deletion, event 19 is fired on the first item's GDS.ORG.CTY field, with
			// the matching field under "normal" as the event source.
			DS_Itm firstItem = (DS_Itm) itmVector.at(1);
			firstItem
					.ds("GDS")
					.ds("ORG")
					.de("CTY")
					.fire(new KernelEvent(
							firstItem.ds("normal").ds("GDS")
									.ds("ORG").de("CTY"),
							19));
		}
	}

	/**
	 * With displayDialog false, called from deleteWholePage, the item is deleted without a prompt
	 * and the page relinking below is skipped.
	 */
	private void deleteSingleItem(int itemInFocus,
			KNumberedSubDataSet itemVector, VisualPage vp,
			boolean displayDialog) {
		boolean userOk = true;
		if (displayDialog) {
			// No focused item is accepted only when exactly one item exists, in which case item 1
			// is used. Otherwise the user is told to place the cursor, and the method returns.
			if (itemInFocus == -1) {
				int totalItems = itemVector.countDocuments();
				if (totalItems != 1) {
					KOptionPane
							.showMessageDialog(
									DesktopMain.sharedInstance(),
									lng("No item selected, please position the cursor on the relevant item"));
					userOk = false;
					return;
				}
				itemInFocus = 1;
				userOk = false;
			}

			int userChoice = KOptionPane.showConfirmDialog(
					DesktopMain.sharedInstance(),
					MessageFormat.format(lng("Do you want to delete item #{0}"),
							new Object[] { Integer.valueOf(itemInFocus) }),
					PleaseWait.lng("Confirmation").intern(), 0);
			// The confirmation result decides the outcome even when item 1 was chosen by default
			// above.
			userOk = userChoice == 0;
		}

		if (userOk) {
			DS_Itm itm = (DS_Itm) itemVector.getDocument(itemInFocus);
			final KVisualFormWithNumberedPages vfSad = (KVisualFormWithNumberedPages) vp.getVisualForm();
			final VD_asysad vdSad = (VD_asysad) vfSad.getVisualDocument();

			// Only interactive deletions set DELETE_ITEM here; deleteWholePage sets DELETE_PAGE
			// before its loop.
			if (displayDialog) {
				vdSad.setDeleteMode(VD_asysad.DeleteMode.DELETE_ITEM);
			}
			itm.getDocument().fire(new KernelEvent(itm, 1028));

			// Integer division gives the tab page of the deleted rank; for example, with 3 items
			// per page, rank 5 gives page 2 and rank 1 gives page 0.
			final int pageNumber = (itemInFocus + 1)
					/ DS_Itm.getNbrOfItemsInPage();

			if (displayDialog) {
				// On the last tab page, the deleted item's page is relinked and then linked to a
				// replacement item. The replacement is item 1 on page 0, otherwise the position
				// one past the current count. Adding a page is suppressed while this happens.
				if (pageNumber == vfSad.countPagesAtTabbedPane() - 1) {
					vdSad.setAddPageNecessary(false);
					vdSad.doLinkSubDocToPage(itm, vp, pageNumber, vfSad, false);
					KNumberedSubDocument newItem = pageNumber == 0 ? itemVector
							.at(1) : itemVector.at(itemVector
							.countDocuments() + 1);
					((DS_Itm) newItem).setAreConfigFieldsChecked(false);

					vdSad.doLinkSubDocToPage(newItem, vp,
							pageNumber, vfSad, true);
					vdSad.setAddPageNecessary(true);

					vdSad.reinitPageAndSisterPagesInOtherForms(vp, pageNumber);
				} else {
					System.out.println(itemVector.countDocuments());
					if (vdSad.getDeleteMode() == VD_asysad.DeleteMode.DELETE_ITEM) {
						itemVector.at(itemVector.countDocuments() + 1);
					}
					System.out.println(itemVector.countDocuments());

					// Later pages, starting after pageNumber, are refreshed on a separate thread,
					// so this method returns before the refresh ends.
					Runnable r = new Runnable() {
						public void run() {
							vdSad.refreshSubsequentPages(pageNumber + 1, vfSad);
						}
					};
					Thread t = new Thread(r);
					t.start();
				}
			}
		}
	}

	/**
	 * Builds the confirmation pattern from the page size. For example, with 3 items per page and
	 * lastItemOnPage 7, the parameters are [3, 7, 6, 5] and the suffix is "({1},{2} and {3})?",
	 * with "and" translated.
	 */
	private void deleteWholePage(int lastItemOnPage,
			KNumberedSubDataSet itemVector, VisualPage vp) {
		int maxNbrItemsOnPage = DS_Itm.getNbrOfItemsInPage();

		StringBuilder builder = new StringBuilder("");
		List<Integer> parameters = new ArrayList<>();
		int i = 0;
		parameters.add(new Integer(maxNbrItemsOnPage));
		for (; i < maxNbrItemsOnPage - 1; i++) {
			parameters.add(new Integer(lastItemOnPage - i));
			if (i != 0) {
				builder.append(",");
			}
			builder.append("{").append(i + 1).append("}");
		}

		parameters.add(new Integer(lastItemOnPage - i));
		builder.insert(0, "(").append(" ").append(lng("and").intern())
				.append(" {").append(++i).append("})");

		String msg = lng(
				"Do you want to delete all {0} items on this page")
				.intern();
		builder.insert(0, msg).append("?");

		MessageFormat format = new MessageFormat(builder.toString());
		int choice = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), format.format(parameters.toArray()), PleaseWait.lng("Confirmation"), 0);
		VisualForm vfSad = vp.getVisualForm();

		if (choice == 0) {
			((VD_asysad) vfSad.getVisualDocument())
					.setDeleteMode(VD_asysad.DeleteMode.DELETE_PAGE);
			int i2 = lastItemOnPage;
			// Deletes ranks from lastItemOnPage downward, one per item slot on the page, with no
			// per-item dialog.
			for (int count = 0; count < maxNbrItemsOnPage; count++) {
				i2 = lastItemOnPage - count;
				deleteSingleItem(i2, itemVector, vp, false);
			}

			DS_Itm firstItem = (DS_Itm) itemVector.at(1);
			firstItem
					.ds("GDS")
					.ds("ORG")
					.de("CTY")
					.fire(new KernelEvent(
							firstItem.ds("normal").ds("GDS")
									.ds("ORG").de("CTY"),
							19));
		}
	}

	/**
	 * Returns the RNK of the item that owns the focused field, or -1 when no field has focus or
	 * the field has no sub-document.
	 */
	private int getFocusedItem(ElfVisualPage vp) {
		ElfFacet facet = vp.getFocusedComponentFacet();
		if (facet == null) {
			return -1;
		}
		SubDocument item = facet.getDataField().getSubDocument();
		if (item == null) {
			return -1;
		}
		return item.de("RNK").getInt();
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
