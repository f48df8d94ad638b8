/*
 * Declares the persistence contract for RentalQuantityAdjustment records. It inherits the generic
 * child-object operations of IPDPOChild and adds creation, deletion, balance and amount queries,
 * line counts and updates, keyed mostly by plpd ids or by the distribution point, product, size
 * and finishing-method ids. Every method added here declares ServerArchipelException, so callers
 * handle one checked exception type for all of them. Several query families come as overloads that
 * add a date limit or boolean switches. Many return a raw ArrayList or HashMap, whose element
 * types callers must cast to.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.garment.ReasonCode;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import obvatia.dto.DTONumber;

/**
 * Data access of RentalQuantityAdjustment objects, implemented by PDRentalQuantityAdjustment.
 */
public interface IPDRentalQuantityAdjustment extends IPDPOChild<RentalQuantityAdjustment> {

	/**
	 * Takes the correction as an int, together with a ReasonCode object and a quality_id. It
	 * returns void, so nothing it creates is handed back to the caller.
	 */
	public void createRQARecordPerDistributionPoints(long plpd_id, int m_CorrectionQty, ReasonCode reasonCode, long quality_id)
			throws ServerArchipelException;

	public void deleteRelatedRQAperPN(long noteNumber) throws ServerArchipelException;

	public void deleteRelatedRentalQuantityAdjustments(long dvID) throws ServerArchipelException;

	/**
	 * The two overloads differ only by the upToToday flag. Both return the balance as a plain int,
	 * which tops out at 2147483647.
	 */
	public int getBalancePerPLPDip(long plpd_id) throws ServerArchipelException;

	public int getBalancePerPLPDip(long plpd_id, boolean upToToday) throws ServerArchipelException;

	/**
	 * Filters through a SelectionCriteria object and returns an untyped ArrayList, so callers cast
	 * each entry.
	 */
	public ArrayList getCollectionForRelatedLoanBilling(SelectionCriteria sc) throws ServerArchipelException;

	public int getLineCountPerPLPDP(long plpdID) throws ServerArchipelException;

	/**
	 * One overload takes a single plpd id; this one takes the four-part key of distribution point,
	 * product, size and finishing method instead. Both return an int count.
	 */
	public int getLineCountPerPLPDP(long distributionPointID, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException;

	public ArrayList getRQAForDelVar(long dvID) throws ServerArchipelException;

	public int getRentAmountForCustomerAndProduct(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate)
			throws ServerArchipelException;

	public int getRentAmountForProduct(long distributionPointID, long productID, long sizeID, long finishingMethodID, Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * Three overloads share this name. This one ends with a long iD. The next two put a
	 * distributionPointID there, then add an int arg7 and one or three trailing booleans, arg8 to
	 * arg10. All three return an int.
	 */
	public int getRentAmountPerPLPCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date endDate, long iD)
			throws ServerArchipelException;

	public int getRentAmountPerPLPCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date aBSMaxDate, long distributionPointID, int arg7, boolean arg8)
			throws ServerArchipelException;

	public int getRentAmountPerPLPCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate, long distributionPointID, int arg7, boolean arg8, boolean arg9, boolean arg10)
			throws ServerArchipelException;

	/**
	 * Both overloads return a raw HashMap, so key and value types are set by the implementation.
	 * The longer one also takes a raw ArrayList of standardDeliveryLines and three more booleans.
	 */
	public HashMap getRentAmountPerPLPCustomerPerYearWeek(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date startDateUnderUse, Date endDateUnderUse, long dpID, boolean arg8)
			throws ServerArchipelException;

	public HashMap getRentAmountPerPLPCustomerPerYearWeek(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date startDate, Date endUnderUse, long dpID, boolean arg8, boolean arg9, boolean arg10, ArrayList standardDeliveryLines, boolean arg12)
			throws ServerArchipelException;

	public int getRentAmountPerPLPDip(long plpdpID) throws ServerArchipelException;

	/**
	 * Same as the one-argument overload but with a checkRQADate added. Both return an int amount.
	 */
	public int getRentAmountPerPLPDip(long plpdpID, Date checkRQADate) throws ServerArchipelException;

	public ArrayList getRentalQuantitiesForConfirmMountingOrder(long workOrderID) throws ServerArchipelException;

	public int getRentalQuantitiesForDismounting(long prevPlpdID, Date mountingDate) throws ServerArchipelException;

	/**
	 * Returns a yes-or-no answer for one combination of plpd id, adjustment date and quantity.
	 */
	public boolean isRentalQtyAdjustmentAlreadyUpdated(long plpdID, Date adjustmentDate, int quantity)
			throws ServerArchipelException;

	/**
	 * Takes a whole raw ArrayList of adjustments plus the owning productListPerDistrPointID in a
	 * single call.
	 */
	public void storeAllForProductListPerDistribPoint(ArrayList allRentalQuantitiesAdjustment, long productListPerDistrPointID)
			throws ServerArchipelException;

	/**
	 * Takes an old and a new plpdip id and returns void.
	 */
	public void updateFutureRQA(long plpdipOldID, long plpdipNewID) throws ServerArchipelException;

	public void updateRentalQtyAndSetNullDelVar(RentalQuantityAdjustment rqa) throws ServerArchipelException;

	public int getOustandingLoanPerPLPCustomerForPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate, long distributionPointID)
			throws ServerArchipelException;

	public RentalQuantityAdjustment getRentalQuantityAdjustment(long plpdpID) throws ServerArchipelException;

	/**
	 * Declared without the public modifier, yet public anyway, as every interface method is.
	 */
	boolean canDeleteStandardDeliveryLineCheckRentalQuantityAdjustment(long productListPerDistribPointID) throws ServerArchipelException;

	/**
	 * Returns a java.sql.Date rather than a flag. Its eleven parameters include a DTONumber
	 * object, an int typeOfFieldChecked and the sampleItem switch.
	 */
	Date checkCirculatingInvLimit(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, int number, Date fromDate, Date toDate, boolean checkLaterDates, DTONumber dTONumber, int typeOfFieldChecked, boolean sampleItem) throws ServerArchipelException;
}
