/*
 * Adds to IPersistenceDelegate for AllocationTransactionPDA a single yes/no check.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.AllocationTransaction;
import obvatia.bl.delivery.AllocationTransactionPDA;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;

/**
 * Data access of AllocationTransactionPDA objects, implemented by PDAllocationTransactionPDA.
 */
public interface IPDAllocationTransactionPDA extends IPersistenceDelegate<AllocationTransactionPDA> {

	/**
	 * The time argument is a java.sql.Timestamp, so it carries a time of day, unlike the
	 * java.sql.Date parameters of the other interfaces here.
	 */
	public boolean isAllocationTransactionAlreadyProcessed(AllocationTransaction allocationTransaction, Timestamp countTransactionTimestamp)
			throws ServerArchipelException;
}
