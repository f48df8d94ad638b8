/*
 * Declares data access for the unrelated loans of a customer. It covers collections for display,
 * for soil tickets and for loss charges, and processing a quantity against a product and size. It
 * also covers moving or deleting loans by delivery date and reference number.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of UnrelatedLoan objects, implemented by PDUnrelatedLoan.
 */
public interface IPDUnrelatedLoan extends IPersistenceDelegate<UnrelatedLoan> {

	public ArrayList getCollection(long customerID, boolean outstandingOnly, Date fromDate, String reference)
			throws ServerArchipelException;

	public ArrayList getCollectionForSoilTicket(long customerID, Date toDate, boolean calledFromCleanroomBatch)
			throws ServerArchipelException;

	public ArrayList getCollectionForLossCharges(long customerID, Date toDate) throws ServerArchipelException;

	public PersistentObject getUnrelatedLoanForPackingNoteLine(long packingNoteLineID) throws ServerArchipelException;

	/**
	 * The overload at 550 adds a return date. Both return a double and name the quantity column to
	 * update as a string.
	 */
	public double processUnrelatedLoan(long customerID, long productID, long sizeID, double qty, String referenceNumber, String toBeUpdatedQtyColumn, boolean checkReferenceNumber)
			throws ServerArchipelException;

	public double processUnrelatedLoan(long customerID, long productID, long sizeID, double qty, String referenceNumber, String toBeUpdatedQtyColumn, boolean checkReferenceNumber, Date returnDate)
			throws ServerArchipelException;

	/**
	 * It takes both the new and the old delivery date and reference number for the customer.
	 */
	public void moveUnrelatedLoans(Date returnDateLoan, Date deliveryDate, String referenceNumber, Date oldDeliveryDate, String oldReferenceNumber, long customerID)
			throws ServerArchipelException;

	public void deleteUnrelatedLoans(Date deliveryDate, String referenceNumber, long customerID)
			throws ServerArchipelException;

	public boolean existsOutstandingUnrelatedLoans(long customerID) throws ServerArchipelException;

	/**
	 * Unlike the other methods here, it declares no ServerArchipelException.
	 */
	public boolean existUnrelatedLoan(long customerID, long productID, long sizeIdD, Date date, String referenceNum);
}
