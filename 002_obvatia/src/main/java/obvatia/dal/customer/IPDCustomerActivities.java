/*
 * Declares the CustomerActivities contract linking a customer's activities, products, product
 * lists and weighing categories to business units. It covers lookups of processing, internal and
 * invoicing business units, cut-off dates and invoice frequencies; checks of whether an activity
 * is defined, combinable or invoiced; and updates keyed by a customer and a from/to business-unit
 * pair. Most business units come back as long IDs and some as BusinessUnit objects. Every member
 * throws ServerArchipelException except createCustomerActivitiesForDestinationPLPC, which throws
 * SQLException. getDefaultInvoiceFrequency works on a Connection the caller supplies.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Activity;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of CustomerActivities objects, implemented by PDCustomerActivities.
 */
public interface IPDCustomerActivities extends IPersistenceDelegate<CustomerActivities> {

	/**
	 * First of five overloads, each adding one trailing parameter to the one before:
	 * separateInvoices, invoiceHeaderID, frecuencyId, then orderByCutOffDate. All five return a
	 * raw ArrayList.
	 */
	public ArrayList getAllActivitiesInvoicedByBU(long customerID, long invoiceBusinessUnitID)
			throws ServerArchipelException;

	/**
	 * separateInvoices is a boxed Boolean, so the type admits null as well as true and false.
	 */
	public ArrayList getAllActivitiesInvoicedByBU(long customerID, long invoiceBusinessUnitID, Boolean separateInvoices)
			throws ServerArchipelException;

	public ArrayList getAllActivitiesInvoicedByBU(long customerID, long invoiceBusinessUnitID, Boolean separateInvoices, long invoiceHeaderID)
			throws ServerArchipelException;

	public ArrayList getAllActivitiesInvoicedByBU(long customerID, long invoiceBusinessUnitID, Boolean separateInvoices, long invoiceHeaderID, long frecuencyId)
			throws ServerArchipelException;

	public ArrayList getAllActivitiesInvoicedByBU(long customerID, long invoiceBusinessUnitID, Boolean separateInvoices, long invoiceHeaderID, long frecuencyId, boolean orderByCutOffDate)
			throws ServerArchipelException;

	/**
	 * Three long IDs in a row, in the order id, activity_id, processbusinessunit_id, so a swap
	 * still compiles.
	 */
	public void removeCustomerActivities(long id, long activity_id, long processbusinessunit_id)
			throws ServerArchipelException;

	public CustomerActivities getFirstCustomerActivities(long customerID) throws ServerArchipelException;

	public ArrayList getAllActiveActivitiesPerCustomer(long customerID, long languageID) throws ServerArchipelException;

	/**
	 * The single-customer form above takes one languageID. This list form takes ArrayList<Long>
	 * customer IDs and two language IDs, one for the web user and one for the plant, and returns
	 * typed Activity elements.
	 */
	public ArrayList<Activity> getAllActiveActivitiesPerCustomers(ArrayList<Long> customerIDs, long webUserlanguageId, long plantLanguageId)
			throws ServerArchipelException;

	public ArrayList getAllCustomerActivities(long customerID) throws ServerArchipelException;

	/**
	 * Takes the same ArrayList<Long> of customer IDs as getAllActiveActivitiesPerCustomers, but
	 * only the web user's language ID.
	 */
	public ArrayList<Activity> getAllCustomerActivitiesForWeb(ArrayList<Long> customerIDs, long webUserLanguageId)
			throws ServerArchipelException;

	/**
	 * Overload of the one-argument getAllCustomerActivities that adds currentBUID.
	 */
	public ArrayList getAllCustomerActivities(long customerID, long currentBUID) throws ServerArchipelException;

	public ArrayList getAllCustomerActivitiesExtraInfo(long customerID) throws ServerArchipelException;

	/**
	 * Overload of the one-argument getAllCustomerActivitiesExtraInfo that adds an activityID and a
	 * checkDefaultBU flag.
	 */
	public ArrayList getAllCustomerActivitiesExtraInfo(long customerID, long activityID, boolean checkDefaultBU)
			throws ServerArchipelException;

	public long getProcessBUForProduct(long customerID, long productID) throws ServerArchipelException;

	public long getProcessBUForPWBProduct(long customerID) throws ServerArchipelException;

	/**
	 * This method, getActivitiesNotInvoicedYet, updateInvoiceBU and updateProcessBU all start with
	 * customerID then fromBUID, and three of them add toBUID. updateProcessBU returns a raw
	 * ArrayList, while updateInvoiceBU returns nothing.
	 */
	public ArrayList getActivitiesNotProcessedByNewBU(long customerID, long fromBUID, long toBUID)
			throws ServerArchipelException;

	public ArrayList getActivitiesNotInvoicedYet(long customerID, long fromBUID) throws ServerArchipelException;

	public void updateInvoiceBU(long customerID, long fromBUID, long toBUID) throws ServerArchipelException;

	public ArrayList updateProcessBU(long customerID, long fromBUID, long toBUID) throws ServerArchipelException;

	public boolean existsInvalidActivityForTransfer(long customerID, long toBUID) throws ServerArchipelException;

	/**
	 * Takes only the target business unit plus a hasInternalCalc flag, and reports its outcome as
	 * a boolean.
	 */
	public boolean updateInternalProcessBU(long customerID, long toBUID, boolean hasInternalCalc)
			throws ServerArchipelException;

	public long getInvoiceBUForProduct(long customerID, long productID) throws ServerArchipelException;

	public ArrayList getAllInvoiceBUForCustomer(long customerID) throws ServerArchipelException;

	public long getInvoiceBUForWeighingCategory(long customerID, long weighingCategoryID) throws ServerArchipelException;

	/**
	 * The processing business unit comes first here, before customerID, unlike
	 * getInvoiceBUForWeighingCategory where customerID leads.
	 */
	public long getInternalBUForWeighingCategory(long processingBusinessUnitId, long customerID, long weighingCategoryID)
			throws ServerArchipelException;

	public long getInvoiceBUForActivity(long customerID, long activityID) throws ServerArchipelException;

	public long getInvoiceBUForCustomer(long customerID) throws ServerArchipelException;

	public long getProcessBUForPLPC(long plpcID) throws ServerArchipelException;

	/**
	 * The checkOnBU flag chooses between two ways of reading the date, and the result is a
	 * java.sql.Date.
	 */
	public Date getLastCutOffDate(long customerID, boolean checkOnBU) throws ServerArchipelException;

	public Date getMaxCutOffDate(long customerID) throws ServerArchipelException;

	public boolean sameCutOffDate(long customerID) throws ServerArchipelException;

	public long getInvoiceBUForCustProduct(long customerID, long productID, long buID) throws ServerArchipelException;

	/**
	 * Keyed by a product group and two activity IDs rather than by customer, the same shape as
	 * doesAllBUinUsedHaveNewActivity.
	 */
	public boolean addNotDefinedCustActiv(long productGroupID, long activID, long prevActivID)
			throws ServerArchipelException;

	public void updateInvoiceFrequencyForCustomer(long customerID, long invoiceFrequencyID) throws ServerArchipelException;

	/**
	 * Five long IDs precede the cutOffDate, so their order is not type-checked.
	 */
	public boolean isActivitiyPerCustomerCombinable(long customerID, long processBusinessUnitID, long activityID, long invoiceBUId, long invoiceFrequencyID, Date cutOffDate)
			throws ServerArchipelException;

	/**
	 * The only member here that takes the caller's Connection as its first argument.
	 */
	public InvoiceFrequency getDefaultInvoiceFrequency(Connection conn, long customerID) throws ServerArchipelException;

	public boolean isDefinedCustomerActivityPerPlant(long custId, long activityId, long prBUID, long plantID)
			throws ServerArchipelException;

	/**
	 * The two isDefinedCustomerActivity overloads differ only in their fifth parameter. For
	 * example, isDefinedCustomerActivity(c, a, p, i, true) selects this one, while passing 7L as
	 * the last argument selects the invBUId form.
	 */
	public boolean isDefinedCustomerActivity(long custId, long activityId, long prBUId, long intBUId, boolean checkDefaultBU)
			throws ServerArchipelException;

	public boolean isDefinedCustomerActivity(long custId, long activityId, long prBUId, long intBUId, long invBUId)
			throws ServerArchipelException;

	/**
	 * The invoicing business unit comes before the processing one here, the reverse of
	 * isDefinedCustomerActivity, where prBUId comes first.
	 */
	public boolean isInvoicedIntoOneInvBU(long custId, long activityId, long invBUID, long prBUID)
			throws ServerArchipelException;

	/**
	 * The customer IDs arrive in a raw ArrayList, so the element type is not checked at compile
	 * time.
	 */
	public void updateCustomerActivities(ArrayList customersIDs, Date invoiceDate, long currentBU_ID)
			throws ServerArchipelException;

	public long getInvoicedBUForPrintQueueResidentialLabels(long customerID, long processBusinessUnitID)
			throws ServerArchipelException;

	public ArrayList getProcessBUCodeForProduct(long customerID, long productID) throws ServerArchipelException;

	public long getProcessBUForWeighingCategory(long customerID, long weighingCategoryID) throws ServerArchipelException;

	public boolean isInvoicedByDifferentBU(long custId, long invBUID) throws ServerArchipelException;

	public CustomerActivities getCustomerActivityIncludeNotRelated(long customerID) throws ServerArchipelException;

	public BusinessUnit getInternalBUForProduct(long customerID, long productID) throws ServerArchipelException;

	/**
	 * Overload of the two-argument getInternalBUForProduct that adds a processBUID.
	 * getInternalAndInvBUForProduct takes the same three IDs but returns a list of BusinessUnit.
	 */
	public BusinessUnit getInternalBUForProduct(long customerID, long productID, long processBUID)
			throws ServerArchipelException;

	public ArrayList<BusinessUnit> getInternalAndInvBUForProduct(long customerID, long productID, long processBUID)
			throws ServerArchipelException;

	public ArrayList getCutOffDateAndInvoicingBU(long customerID) throws ServerArchipelException;

	public ArrayList getAllBUForGeneralPoolItem(long customerID, long productID, long buID) throws ServerArchipelException;

	/**
	 * The packing note lines are passed as a raw ArrayList ahead of the customer ID.
	 */
	public Date getMinCutOffDateForPackingNote(ArrayList packingNoteLines, long custID) throws ServerArchipelException;

	public BusinessUnit getProductProcessingBUforInternal(long customerID, long productID) throws ServerArchipelException;

	public ArrayList getAllInternalRelatedBU(long buID, long customerID) throws ServerArchipelException;

	public ArrayList getAllProcessingBUForCustomerSoiledPLPC(Date date, long customerID) throws ServerArchipelException;

	public BusinessUnit getProcessingBUFOrWebLabelPrinter(long plantID, long customerID) throws ServerArchipelException;

	public PlantDepartment getCustProductPlantDepartForInternal(long productID, long customerID)
			throws ServerArchipelException;

	public boolean hasCustomerActivitiesProcessedAndInternal(long customerID, long processbusinessunitID, long internalprocessingbuID)
			throws ServerArchipelException;

	public long getPlantIDForProcessingBUForPLPC(long plpcID) throws ServerArchipelException;

	public long getPlantIDForProcessingBUForCustomer(long customerID) throws ServerArchipelException;

	public boolean doesAllBUinUsedHaveNewActivity(long productGroupID, long newActivityID, long oldActivityID)
			throws ServerArchipelException;

	/**
	 * newProcessingBU comes first and oldProcessingBU last, with customerID and activityID between
	 * them.
	 */
	public void updateRentBusinessUnit(long newProcessingBU, long customerID, long activityID, long oldProcessingBU)
			throws ServerArchipelException;

	public long getCustActivityBURentForCustomerAndProduct(long customerID, long productID) throws ServerArchipelException;

	public BusinessUnit getInternalProcessBUForPWBProduct(long customerID) throws ServerArchipelException;

	public Date getCutOffDateForProduct(long customerID, long productID) throws ServerArchipelException;

	public ArrayList<BusinessUnit> getCustomerActivitiesBUsForResidential(long customerID) throws ServerArchipelException;

	/**
	 * Throws SQLException rather than ServerArchipelException, so callers must catch or declare
	 * java.sql.SQLException.
	 */
	public void createCustomerActivitiesForDestinationPLPC(ProductListPerCustomer destPlpc, long systemUserID)
			throws SQLException;

	public ArrayList<CustomerActivities> getCustomerActivitiesNotInvoced(long buId, Date invoicePeriodCloseDate)
			throws ServerArchipelException;

	/**
	 * Takes the same buId and invoicePeriodCloseDate as getCustomerActivitiesNotInvoced, but
	 * returns a boolean instead of the list.
	 */
	public boolean areThereCustomerActivitiesNotInvoced(long buId, Date invoicePeriodCloseDate)
			throws ServerArchipelException;

	/**
	 * The date comes first and the business unit ID second.
	 */
	public void updateCutOffDateForCustomerActivities(Date date, long buID) throws ServerArchipelException;

	/**
	 * Takes no arguments and returns a long rather than a Date, unlike the other cut-off getters
	 * here.
	 */
	public long getMinimumCutOffDateForCurrentBusinessUnit() throws ServerArchipelException;

	public CustomerActivities getCustomerActivityForWeighingCategory(long customerID, long weighingCategoryID)
			throws ServerArchipelException;

	public boolean existsCAIncludeNotActivityRelCharges(long customerID) throws ServerArchipelException;

	public void setIncludeNotActivityRelCharges(long customerID, long activityID) throws ServerArchipelException;

	/**
	 * Returns List rather than ArrayList.
	 */
	public List<BusinessUnit> getAllProcessingBUForCustomer(long customerID) throws ServerArchipelException;

	public Date getDefaultCutOffDate(long customerID, long businessUnitID) throws ServerArchipelException;
}
