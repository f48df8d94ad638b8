/*
 * Declares TurnoverForecastHeader persistence for a business unit's year and week range, plus the
 * creation and existence check of detail rows.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.TurnoverForecastDetail;
import obvatia.bl.billing.TurnoverForecastHeader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of TurnoverForecastHeader objects, implemented by PDTurnoverForecastHeader.
 */
public interface IPDTurnoverForecastHeader extends IPersistenceDelegate<TurnoverForecastHeader> {

	/**
	 * The year and weeks are ints. The same BusinessUnit, year, start week and end week select
	 * rows in getCollection and removeAllTurnoverForecastHeaders.
	 */
	public boolean hasTurnoverGroups(BusinessUnit businessUnit, int year, int fromWeek, int toWeek)
			throws ServerArchipelException;

	/**
	 * Takes a TurnoverForecastDetail, as createTurnoverForecastDetail does, though the interface
	 * is typed on the header.
	 */
	public boolean alreadyExists(TurnoverForecastDetail tfd) throws ServerArchipelException;

	public void createTurnoverForecastDetail(TurnoverForecastDetail tfd) throws ServerArchipelException;

	public ArrayList getCollection(BusinessUnit businessUnit, int year, int fromWeekNo, int toWeekNo)
			throws ServerArchipelException;

	public void removeAllTurnoverForecastHeaders(BusinessUnit businessUnit, int year, int fromWeekNo, int toWeekNo)
			throws ServerArchipelException;
}
