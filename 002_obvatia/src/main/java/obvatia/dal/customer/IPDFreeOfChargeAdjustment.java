/*
 * Declares FreeOfChargeAdjustment persistence: amounts and sums per plpdpID, week-based loading
 * through a caller-supplied PreparedStatement, date lookups per plpdID, and a hook run after
 * creation from a dialog.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;

/**
 * Data access of FreeOfChargeAdjustment objects, implemented by PDFreeOfChargeAdjustment.
 */
public interface IPDFreeOfChargeAdjustment extends IPDPOChild<FreeOfChargeAdjustment> {

	public int getFreeOfChargeAmountPerPLPDip(long plpdpID) throws ServerArchipelException;

	/**
	 * Overload that works on a Connection passed in by the caller, so it can run inside the
	 * caller's transaction.
	 */
	public int getFreeOfChargeAmountPerPLPDip(Connection conn, long plpdpID) throws ServerArchipelException;

	/**
	 * Receives an already prepared statement and returns a raw java.util.Hashtable, so keys and
	 * values must be cast.
	 */
	public java.util.Hashtable loadAllFreeOfChargeAdjustmentsPerWeeks(PreparedStatement stmt, long plpdpID, java.sql.Date startDate, java.sql.Date endDate)
			throws ServerArchipelException;

	public Date getExpirationDateOfReferenceContract(Date beforeDate, long plpdID) throws ServerArchipelException;

	public FreeOfChargeAdjustment getFreeOfChargeAdjustment(int adjustmentType, long plpdID, long fcaID)
			throws ServerArchipelException;

	public boolean existsFreeOfChargeAdjustmentType1or4(Date adjustmentDate, long plpdID) throws ServerArchipelException;

	public void actionsAfterCreateFromDialog(FreeOfChargeAdjustment fca) throws ServerArchipelException;

	public int getSumQuantityPerDip(long plpdpID, Date adjustmentDate) throws ServerArchipelException;

	/**
	 * Takes a reference date and plpdID and returns one adjustment object rather than a list.
	 */
	public FreeOfChargeAdjustment getMostRecentFOCA(Date referenceDate, long plpdID) throws ServerArchipelException;
}
