package obvatia.dal.customer;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Loads the general price lists of the price list grid (GeneralPriceListTableModel): the price
 * lists that the criteria select, each with the details that the grid shows (chain, maintaining
 * user group, authorising user, the user groups allowed to see it). The contract price list
 * (grid columns 11 to 14) is looked up, one query per row, only when one of those columns is
 * visible.
 */
public class GeneralPDPriceListHelper {

	/** the grid columns that show the contract price list */
	private static final int[] CONTRACT_COLUMNS = { 11, 12, 13, 14 };

	/**
	 * @param visibleColumnsSpecification the visible grid columns, comma separated; null or empty
	 *            means all
	 * @param sc the criteria of GeneralPriceListTable (price type, active, user group)
	 * @param pd the delegate that reads the rows
	 * @param session the caller's session (not needed: the criteria carry the user group filter)
	 * @return the GeneralPriceList objects
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList dynamicGetCollection(String visibleColumnsSpecification, SelectionCriteria sc,
			PDGeneralPriceList pd, Session session) throws ServerArchipelException {
		if (!isAnyColumnVisible(visibleColumnsSpecification, CONTRACT_COLUMNS))
			sc.addConditionWithDeletePrevious("loadcontractpricelist", 1, "N", 9);
		ArrayList al = pd.getCollection(sc);
		if (al != null) {
			for (Object o : al)
				pd.loadDetails((GeneralPriceList) o, false);
		}
		return al;
	}

	private static boolean isAnyColumnVisible(String visibleColumnsSpecification, int[] columns) {
		if (visibleColumnsSpecification == null || visibleColumnsSpecification.trim().isEmpty())
			return true;
		String visible = "," + visibleColumnsSpecification.replace(" ", "") + ",";
		for (int col : columns) {
			if (visible.contains("," + col + ","))
				return true;
		}
		return false;
	}
}
