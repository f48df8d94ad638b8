/*
 * Declares persistence for RemitBatch objects: lookups by business unit and date, a find-or-create
 * entry point, total updates and portal-related calls.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.RemitBatch;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTODouble;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of RemitBatch objects, implemented by PDRemitBatch.
 */
public interface IPDRemitBatch extends IPersistenceDelegate<RemitBatch> {

	/**
	 * Takes a business unit ID and a date; unlike the open-batch lookup below, it takes no payment
	 * type.
	 */
	public RemitBatch getClosedRemitBatchForBUAndDate(long businessUnitID, Date date) throws ServerArchipelException;

	/**
	 * The int third argument, named number, is the payment type that narrows the open batch on top
	 * of business unit and date.
	 */
	public RemitBatch getOpenRemitBatchForBUDateAndPaymentType(long businessUnitID, Date date, int number)
			throws ServerArchipelException;

	/**
	 * Takes a customer ID and a whole BusinessUnit object rather than IDs, and returns a
	 * RemitBatch.
	 */
	public RemitBatch findRemitBatchOrCreateNewOne(long customerID, BusinessUnit invoiceBusinessUnit)
			throws ServerArchipelException;

	/**
	 * Returns void and takes the batch itself, so any result has to come back through the
	 * RemitBatch passed in.
	 */
	public void getMinRouteForRemitBatch(RemitBatch rb) throws ServerArchipelException;

	public boolean isBuDefinedInBusinessUnitsPerUserGroupForCurrentUser(long businessUnitID, long customerID)
			throws ServerArchipelException;

	/**
	 * The single long serves as the batch ID; totalAmount is the value to store.
	 */
	public void updateRBTotalAmount(long remitBatchIdAndAmountID, double totalAmount) throws ServerArchipelException;

	/**
	 * Returns a DTODouble rather than a RemitBatch, keyed only by the default invoice business
	 * unit ID.
	 */
	public DTODouble getRemitBatchForWebPayment(long defaultInvoiceBUID) throws ServerArchipelException;

	/**
	 * Takes no arguments, so it is not limited to any one business unit or batch.
	 */
	public void closeAllRemitBatchPortal() throws ServerArchipelException;
}
