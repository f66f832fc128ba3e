/*
 * Decides whether the vehicle subform should be shown by matching each item's tariff code against
 * configured prefixes, then applies that choice to the first VF_Vehicle form of the visual
 * document. On a document-verify event it also cross-checks the vehicle lines: it maps vehicle
 * item numbers to their rounded supplementary quantity, and rejects chassis numbers containing
 * whitespace or vehicles linked to items missing from that map by showing an error and consuming
 * the event. When no item qualifies on verify, it deletes every vehicle line. The prefix lists
 * come from comma-separated global configuration properties read in the constructor.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Pattern;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_Vehicle;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Shows or hides the vehicle subform if relevant items exist.
 */
public class R_ManageViewVehicleForm extends Rule
{
	// Class attributes	
	private D_asysad doc;
	private VD_asysad vd;

	/**
	 * Trimmed tariff prefixes that make an item a vehicle item; the set is empty when the property
	 * is absent, and then no item qualifies.
	 */
	private HashSet<String> tariffCodes;
	/**
	 * This set is static and is replaced on every constructor call, so the static
	 * isTariffException uses the list loaded by the most recently built rule.
	 */
	private static HashSet<String> tariffCodesExceptions;

	private static Pattern WHITESPACE = Pattern.compile("\\s");

	/****************/
	/* Constructors */
	/****************/

	/**
	 * Constructor
	 * 
	 * @param doc The SAD document
	 * @param vd The visual document containing VF_Vehicle
	 */
	public R_ManageViewVehicleForm(D_asysad doc, VD_asysad vd)
	{
		this.doc = doc;
		this.vd = vd;
		this.tariffCodes = new HashSet<String>();
		tariffCodesExceptions = new HashSet<String>();
		String tariffCodes = GlobalConfigUtilities.getProperty("Client.un.asybrk.asysad.vehiclePage.tariff");
		if (tariffCodes != null)
		{
			// Each comma-separated entry is trimmed, so "8703, 8711" yields the prefixes "8703"
			// and "8711".
			String[] tariffList = tariffCodes.split(",");
			for (String code : tariffList)
			{
				if (code != null) 
				{
					this.tariffCodes.add(code.trim());
				}
			}
		}
		String tariffExceptions = GlobalConfigUtilities.getProperty("Client.un.asybrk.asysad.vehiclePage.tariffException");
		if (tariffExceptions != null)
		{
			String[] tariffExList = tariffExceptions.split(",");
			for (String xCode : tariffExList)
			{
				if (xCode != null) 
				{
					tariffCodesExceptions.add(xCode.trim());
				}
			}
		}
	}

	/*****************/
	/* Rule's method */
	/*****************/

	protected void apply(KernelEvent e)
	{
		boolean isVisible = false;

		KNumberedSubDataSet items = (KNumberedSubDataSet)doc.ds("ITM");

		// Compute the total number of items available for vehicles
		HashMap<Integer, Integer> supVsVeh = new HashMap<Integer,Integer>();
		int totalItems = items.countDocuments();
		for (int i = 1; i <= totalItems; i++)
		{
			KNumberedSubDocument item = items.getDocument(i);
			// The tariff code joins the three trimmed HSC parts; for example, "8703", "23" and
			// "19" give "87032319".
			String tarifCode = item.ds("TAR").ds("HSC").de("NB1").getString("").trim()+
					item.ds("TAR").ds("HSC").de("NB2").getString("").trim()+
					item.ds("TAR").ds("HSC").de("NB3").getString("").trim();
			if (isVisibleCode(tarifCode))
			{
				isVisible = true;
				// Outside verification one match is enough; during verification the loop goes on
				// so every qualifying item is checked for an entry in supVsVeh.
				if (e.getID()!=KernelEventConstants.DOCUMENT_VERIFY.getID())
				{
					// If we have at least one line, then stop the loop
					break;
				}
				else
				{
					// Initialize the supplementary units list
					int itemNumber = item.ds("keys").de("RNK").getInt(0);
					KNumberedSubDataSet sups = (KNumberedSubDataSet)item.ds("TAR").ds("SUP");
					KNumberedSubDocument sup = (sups.countDocuments() > 0) ? (KNumberedSubDocument)sups.getDocument(1) : null;
					// Only the first supplementary unit line counts; items with none, or with a
					// zero or negative quantity, get no entry, so vehicles cannot be linked to
					// them.
					BigDecimal qty = (sup == null) ? BigDecimal.ZERO : GlobalConfigUtilities.getBigDecimal(sup.de("QTY"), "SUP", BigDecimal.ZERO);
					if (qty.compareTo(BigDecimal.ZERO) > 0)
					{
						// Rounding mode 0 is ROUND_UP, so a quantity of 2.3 becomes 3.
						supVsVeh.put(itemNumber, qty.setScale(0, 0).intValue());
					}
				}
			}
		}
		KNumberedSubDataSet VEH = (KNumberedSubDataSet)doc.ds("VEH");
		int totalVehicles = VEH.countDocuments();

		// verify all values (processing only for document validation event, otherwise just hide/show the form below)
		if (isVisible&&(e.getID()==KernelEventConstants.DOCUMENT_VERIFY.getID()))
		{
			for (int i = 1; i <= totalVehicles; i++)
			{
				KNumberedSubDocument vehicle = (KNumberedSubDocument)VEH.getDocument(i);
				String vinNumber = vehicle.ds("normal").de("CHA").getString("").trim();
				int itemNumber = vehicle.ds("normal").de("ITM").getInt(0);
				// The chassis number is checked after trimming, so only inner whitespace triggers
				// this error, and the loop continues so every faulty line is reported.
				if (WHITESPACE.matcher(vinNumber).find())
				{
					String message = lng("Spaces are not allowed on chassis number [{0}] - Please, correct vehicle entry on line {1}");
					message = MessageFormat.format(message, vinNumber, vehicle.ds("keys").de("RNK").getInt(0));
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message, lng("Error"), KOptionPane.ERROR_MESSAGE);
					e.consume();
				}
				if (!supVsVeh.containsKey(itemNumber))
				{
					String message = lng("Item {0} is not a vehicle tariff and is linked with vehicle chassis {1}, please, update your vehicle information");
					message = MessageFormat.format(message, itemNumber, vinNumber);
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message, lng("Error"), KOptionPane.ERROR_MESSAGE);
					e.consume();
				}
				else
				{
					// Each linked vehicle takes one unit from the item's remaining count.
					supVsVeh.put(itemNumber, supVsVeh.get(itemNumber)-1);
				}
			}
		}
		else if (!isVisible&&(e.getID()==KernelEventConstants.DOCUMENT_VERIFY.getID()))
		{
			// Lines are removed from the last one down, so each index still points to an existing
			// line even if a deletion renumbers the others.
			for (int i = totalVehicles; i > 0; i--)
			{
				VEH.deleteDocument(i);
			}
		}

		// Find the form to hide/show and apply the decision
		int formCount = vd.getVisualFormCount();
		for (int i = 0; i < formCount; i++)
		{
			VisualForm form = vd.getVisualFormAt(i);
			if (!VF_Vehicle.class.isInstance(form))
			{
				continue;
			}
			// The form is toggled only when its visibility differs, and the loop stops at the
			// first VF_Vehicle found.
			if (isVisible != vd.isFormVisible(form.getName()))
			{
				vd.setFormVisible(form, isVisible);
			}
			break;
		}
	}

	/**
	 * Returns true when the code starts with any configured prefix and with no exception prefix;
	 * for example, prefix "8703" and exception "870390" accept "87032319" but reject "87039010".
	 */
	private boolean isVisibleCode(String tarifCode)
	{
		Iterator<String> it = tariffCodes.iterator();
		while (it.hasNext())
		{
			String visibleCode = it.next();
			if (tarifCode.startsWith(visibleCode) && !isTariffException(tarifCode))
			{
				return true;
			}
		}
		return false;
	}

	public static boolean isTariffException(String tarifCode)
	{
		Iterator<String> it = tariffCodesExceptions.iterator();
		while (it.hasNext())
		{
			String tariffEx = it.next();
			if (tarifCode.startsWith(tariffEx))
			{
				return true;
			}
		}
		return false;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Private methods
	////////////////////////////////////////////////////////////////////////////////////////////////

	private static String lng(String property)
	{
		return IntlObj.createMessage("un.asybrk", property);
	}

}
