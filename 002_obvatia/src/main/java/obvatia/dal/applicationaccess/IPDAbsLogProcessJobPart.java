/*
 * Extends the generic persistence contract for AbsLogProcessJobPart with two lookups. Both return
 * untyped ArrayLists, so callers cast the elements, and both declare ServerArchipelException.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Data access of AbsLogProcessJobPart objects.
 */
public interface IPDAbsLogProcessJobPart extends IPersistenceDelegate<AbsLogProcessJobPart> {

	/**
	 * The parameters are a dialog ID, a process ID and a mobiledevice ID, plus a Timestamp
	 * fromDate.
	 */
	public ArrayList getSubProcessNameForLog(long dialog_id, long process_id, long mobiledevice_id, Timestamp fromDate) throws ServerArchipelException;

	public ArrayList loadAbsLogProcessJobParts(long abslogprocessjob_id) throws ServerArchipelException;
}
