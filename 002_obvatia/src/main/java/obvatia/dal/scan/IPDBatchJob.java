/*
 * Declares BatchJob storage operations beyond the inherited generic ones, including batch
 * numbering per plant and lookup of free batch jobs; every method can throw
 * ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.BatchJob;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of BatchJob objects, implemented by PDBatchJob.
 */
public interface IPDBatchJob extends IPersistenceDelegate<BatchJob> {

	public long getNextFreeBatchNumber(int prefix, long plantID) throws ServerArchipelException;

	public void cleanUpNotUsedAndNotClosedBatchJobs() throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so the compiler does not check the element type and callers must
	 * cast.
	 */
	public ArrayList loadAllBatchJobs(SelectionCriteria sc) throws ServerArchipelException;

	public boolean hasBatchJobContentsNewOrInProgress(long batchJobID) throws ServerArchipelException;

	public void setPlantID(long plantID) throws ServerArchipelException;

	/**
	 * Overloaded with the long version on the next line: an int argument binds here exactly and a
	 * long one binds there, so passing 7 selects this method and 7L selects the other.
	 */
	BatchJob getFirstFreeBatchJob(long plantDepartmentID, int workstationID) throws ServerArchipelException;
	BatchJob getFirstFreeBatchJob(long plantDepartmentID, long workstationID) throws ServerArchipelException;
}
