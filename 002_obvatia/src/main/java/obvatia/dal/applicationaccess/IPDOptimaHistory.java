/*
 * Generic delegate for OptimaHistory with a statement-loading hook and plant- and date-scoped
 * queries.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.OptimaHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;

/**
 * Data access of OptimaHistory objects, implemented by PDOptimaHistory.
 */
public interface IPDOptimaHistory extends IPersistenceDelegate<OptimaHistory> {

	/**
	 * Takes a caller-supplied PreparedStatement and the object to fill, and declares plain
	 * Exception rather than ServerArchipelException.
	 */
	public void loadInfo(PreparedStatement stmt, OptimaHistory po) throws Exception;

	/**
	 * Returns a double; its only input is the boolean station flag.
	 */
	public double getOptimaStationLine(boolean station) throws ServerArchipelException;

	/**
	 * The java.sql.Date picks the day for the given plant; the result is a raw ArrayList.
	 */
	public ArrayList getAllOptimaHistoryPerDate(long plantID, Date dateSelected) throws ServerArchipelException;

	/**
	 * Takes a plant ID and an int number and returns a raw ArrayList.
	 */
	ArrayList getAllOptimaNormOnDay(long plantID, int number) throws ServerArchipelException;
}
