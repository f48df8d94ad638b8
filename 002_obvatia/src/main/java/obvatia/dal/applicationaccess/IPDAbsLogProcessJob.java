/*
 * Adds two operations to the generic persistence contract for AbsLogProcessJob. One updates a
 * single job by its long ID; the other deletes by a java.sql.Date cutoff and a PlantProcess and
 * returns an int.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of AbsLogProcessJob objects, implemented by PDAbsLogProcessJob.
 */
public interface IPDAbsLogProcessJob extends IPersistenceDelegate<AbsLogProcessJob> {

	public void updateAbsLogProcessJobForEndTimestamp(long absLogProcessJobID) throws ServerArchipelException;

	public int deleteAbsProcessLog(java.sql.Date cleanUpDateForAbsProcessLog, PlantProcess plantProcess)
			throws ServerArchipelException;
}
