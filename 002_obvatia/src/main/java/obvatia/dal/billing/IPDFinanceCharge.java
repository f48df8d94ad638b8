package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.Collection;

/**
 * Data access of FinanceCharge objects, implemented by PDFinanceCharge.
 */
public interface IPDFinanceCharge extends IPersistenceDelegate<PersistentObject> {

	public Collection<?> getOutstandingFinanceChargesForCustomer(long customerID, boolean flag)
			throws ServerArchipelException;

	public void setDateProcessed(Object financeCharges, Date invoiceDate) throws ServerArchipelException;

	public Date getMaxCutOffDate() throws ServerArchipelException;

	public void removeFinanceChargesForCustomer() throws ServerArchipelException;

	public Date existOutstandingFinanceChargesForCustomer() throws ServerArchipelException;

	/** stores an outstanding finance charge (a late charge) of the amount for the customer */
	public void createFinanceCharge(long customerID, double amountDue, Date date) throws ServerArchipelException;
}
