/*
 * Declares InternalValueHistory operations: deletion by year, week and plant, fetching the last
 * entry for given criteria, and creation.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.scan.InternalValueHistory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Data access of InternalValueHistory objects, implemented by PDInternalValueHistory.
 */
public interface IPDInternalValueHistory extends IPersistenceDelegate<PersistentObject> {

	/**
	 * Year and week are separate ints, as in deleteHistoryUntil on the next line.
	 */
	public void deleteHistory(int todayYear, int todayWeek, long plantID) throws ServerArchipelException;

	public void deleteHistoryUntil(int untilYear, int untilWeek, long plantID) throws ServerArchipelException;

	public InternalValueHistory getLastInternalValueHistory(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * create takes the concrete type while the interface's generic type is PersistentObject.
	 */
	public void create(InternalValueHistory ivh) throws ServerArchipelException;
}
