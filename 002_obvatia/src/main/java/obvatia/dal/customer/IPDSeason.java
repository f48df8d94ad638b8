/*
 * Extends IPDPOChild for Season records with week loaders, week checks per season type and season
 * searches by customer, product, size and finishing method. Those searches come as three overloads
 * that add filterDate and then checkSize.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.SeasonWeek;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.util.ArrayList;

/**
 * Data access of Season objects, implemented by PDSeason.
 */
public interface IPDSeason extends IPDPOChild<Season> {

	/**
	 * Among the methods declared here, this is the one that returns a typed list,
	 * ArrayList<SeasonWeek>. The AsInts loader and the searches return raw lists.
	 */
	public ArrayList<SeasonWeek> loadAllSeasonWeeks(long seasonID) throws ServerArchipelException;

	public ArrayList getAvailableWeeksForSeasonType(long seasontypeID, long seasonID) throws ServerArchipelException;

	public ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException;

	public ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID, boolean filterDate)
			throws ServerArchipelException;

	public ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID, boolean filterDate, boolean checkSize)
			throws ServerArchipelException;

	/**
	 * Receives a PreparedStatement from the caller next to the seasonID, so the statement comes
	 * from outside this call.
	 */
	public ArrayList loadAllSeasonWeeksAsInts(PreparedStatement stmtLoadAll, long seasonID) throws ServerArchipelException;

	public boolean isWeekDefinedForSeasonType(long seasonTypeID, int weekNumber) throws ServerArchipelException;

	/**
	 * Takes a generic PersistentObject rather than a Season and returns void.
	 */
	public void loadSeasonMinInfo(PersistentObject obj) throws ServerArchipelException;
}
