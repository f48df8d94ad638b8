/*
 * Declares data access for InvoiceJob records. It adds a combo listing, two frequency-ID lookups
 * and a date-driven schedule query. Every method can throw the checked ServerArchipelException.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of InvoiceJob objects, implemented by PDInvoiceJob.
 */
public interface IPDInvoiceJob extends IPersistenceDelegate<InvoiceJob> {

	/**
	 * Returns a raw ArrayList, so callers must cast its elements to whatever type the implementing
	 * class stores.
	 */
	public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * This lookup and the next both return a long. This one is keyed on a business unit ID and the
	 * next on a cluster ID.
	 */
	public long getInvoiceFrequencyID(long buID) throws ServerArchipelException;

	public long getInvoiceFrequencyFromCluster(long clusterID) throws ServerArchipelException;

	/**
	 * Takes the date as a java.sql.Date and returns a typed list of InvoiceJobSchedule objects.
	 */
	public ArrayList<InvoiceJobSchedule> getInvoiceJobScheduleForProcess(Date sysdate) throws ServerArchipelException;
}
