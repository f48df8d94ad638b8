/*
 * Adds to the IPersistenceDelegate contract for CustomerClientDelNoteRemark one deletion keyed by
 * a customer ID and a java.sql.Date.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.CustomerClientDelNoteRemark;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of CustomerClientDelNoteRemark objects.
 */
public interface IPDCustomerClientDelNoteRemark extends IPersistenceDelegate<CustomerClientDelNoteRemark> {

	/**
	 * The date parameter is a java.sql.Date, not a java.util.Date.
	 */
	public void deleteCustomerClientDelNoteForOneCustomer(long custID, Date startdate) throws ServerArchipelException;
}
