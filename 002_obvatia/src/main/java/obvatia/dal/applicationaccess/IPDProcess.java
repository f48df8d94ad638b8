/*
 * Generic delegate for Process with one time-bounded query.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Process;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Data access of Process objects.
 */
public interface IPDProcess extends IPersistenceDelegate<Process> {

	/**
	 * The lower bound is a java.sql.Timestamp; the result is a raw ArrayList.
	 */
	public ArrayList getProcessesForProcessLog(Timestamp fromDate) throws ServerArchipelException;
}
