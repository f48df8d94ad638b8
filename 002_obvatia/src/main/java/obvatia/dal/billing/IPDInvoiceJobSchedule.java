/*
 * Declares data access for InvoiceJobSchedule records. It adds a filtered listing and two write
 * operations: one sets a status by ID, the other takes a whole schedule object.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of InvoiceJobSchedule objects, implemented by PDInvoiceJobSchedule.
 */
public interface IPDInvoiceJobSchedule extends IPersistenceDelegate<InvoiceJobSchedule> {

	/**
	 * Besides the SelectionCriteria, it takes a java.sql.Date and an onlyScheduledJobs flag, and
	 * it returns a raw ArrayList.
	 */
	public ArrayList getInvoiceJobSchedules(SelectionCriteria sc, Date date, boolean onlyScheduledJobs)
			throws ServerArchipelException;

	/**
	 * The status comes first and the schedule ID second. Both are longs, so swapped arguments
	 * still compile.
	 */
	public void updateStatus(long status, long invoiceJobScheduleID) throws ServerArchipelException;

	public void updateAfterGeneratingProcess(InvoiceJobSchedule invoiceJobSched) throws ServerArchipelException;
}
