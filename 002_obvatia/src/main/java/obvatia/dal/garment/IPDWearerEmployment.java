/*
 * Declares WearerEmployment data access on top of IPDPOChild<WearerEmployment>. One group creates
 * GD transactions from an employment and its inventory and unique item. Others look up
 * employments, garments in circulation and budgets by customer, GD code range and issue dates. The
 * load methods fill a passed WearerEmployment in place, and the update methods renumber, link and
 * store. All methods throw ServerArchipelException. Lists come back as raw ArrayLists except
 * getWearerEmploymentsForWearerFunction.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of WearerEmployment objects.
 */
public interface IPDWearerEmployment extends IPDPOChild<WearerEmployment> {

	/**
	 * The value argument is typed Object, and a boolean flag follows it. The compiler checks
	 * neither its type nor which of the two trailing arguments is meant.
	 */
	void createGDTransactionForReturnToStockOrRag(BusinessUnit businessUnit, WearerEmployment wearerEmployment, UniqueItemNonPool ui, SizeDefinition sizeDefinition, Object value, boolean flag)
			throws ServerArchipelException;

	void createGDTransactionsForChangeWearer(WearerEmployment we) throws ServerArchipelException;

	void createGDTransactionsIssueUniqueItems(WearerEmployment destWE, WearerInventory destWearerInventory, UniqueItemNonPool uinp)
			throws ServerArchipelException;

	void createGDTransactionsProductWearerInventory(WearerEmployment destWE, WearerInventory destWearerInventory, boolean takenOff)
			throws ServerArchipelException;

	/**
	 * Takes the source employment and inventory, whereas the issue and product methods above take
	 * the destination. The disconnected flag is passed alongside.
	 */
	void createGDTransactionsRagOrDisconnectUniqueItems(WearerEmployment sourceWE, WearerInventory sourceWearerInventory, boolean disconnected, UniqueItemNonPool uinp)
			throws ServerArchipelException;

	boolean createWearerEmploymentForLctTransaction(long customerID, Wearer wearer, long productID, Date deliveryDate, String transactionNumber)
			throws ServerArchipelException;

	String getCostCenterCodeForInitialUpload(long customerID, String garmentDispenserCode, long wearerNumber)
			throws ServerArchipelException;

	long getDistributionPointNumberForExportToGD(long customerID, String garmentDispenserCode, long wearerNumber)
			throws ServerArchipelException;

	/**
	 * The GD code range is given as two Strings, so any ordering between min and max is string
	 * ordering.
	 */
	ArrayList getEmploymentsWithGarmentDispenser(long customerID, String minGDCode, String maxGDCode)
			throws ServerArchipelException;

	long getFirstSequenceNumberWearerEmploymentForWearer(long wearerID) throws ServerArchipelException;

	/**
	 * Two overloads share this name: the six-argument form adds includeAssigned. Callers who need
	 * a particular value for that flag must call the longer form.
	 */
	ArrayList getGarmentsInCirculation(long customerID, String minGDCode, String maxGDCode, Date fromIssueDate, Date toIssueDate)
			throws ServerArchipelException;

	ArrayList getGarmentsInCirculation(long customerID, String minGDCode, String maxGDCode, Date fromIssueDate, Date toIssueDate, boolean includeAssigned)
			throws ServerArchipelException;

	/**
	 * Same range and date parameters as getGarmentsInCirculation, with the trailing boolean named
	 * includeAssignedGarments.
	 */
	ArrayList getGarmentsInCirculationForABSStandardInitExport(long customerID, String minGDCode, String maxGDCode, Date fromIssueDate, Date toIssueDate, boolean includeAssignedGarments)
			throws ServerArchipelException;

	/**
	 * Two overloads: one takes only the wearerID; the other adds a boolean flag and a Customer
	 * object.
	 */
	ArrayList getInfoCollection(long wearerID) throws ServerArchipelException;

	ArrayList getInfoCollection(long wearerID, boolean flag, Customer customer) throws ServerArchipelException;

	long getMainCustomerDeliveryPointID(long wempID) throws ServerArchipelException;

	int getNumberOfEmployments(long newWearerID) throws ServerArchipelException;

	ArrayList getPoolItemForExportGarments(long customerID, String minGDCode, String maxGDCode, Date fromIssueDate, Date toIssueDate)
			throws ServerArchipelException;

	ArrayList getWEForABSStandardInitialUpload(long customerID, String minGDCode, String maxGDCode)
			throws ServerArchipelException;

	/**
	 * The two Date parameters have the same type and near-identical names, so swapping them
	 * compiles. The result is a long array that callers read by index.
	 */
	long[] getWearerActualBudget(long wearerEmploymentID, Date currentDate, Date currentDate2) throws ServerArchipelException;

	WearerEmployment getWearerEmploymentForMovingUniqueItems(long destEmploymentID) throws ServerArchipelException;

	long getWearerEmploymentIDWithGD(long newWearerID) throws ServerArchipelException;

	ArrayList<WearerEmployment> getWearerEmploymentsForWearerFunction(long wearerFunctionId, long customerId)
			throws ServerArchipelException;

	boolean isAllInvetoryLinesWithPersonalizedGarments(long customerNumber, long wearerNumber) throws ServerArchipelException;

	ArrayList loadEveryting(long wearerID) throws ServerArchipelException;

	/**
	 * loadJustInfo, loadRelatedInfo and loadWithoutWearerInventories return void and take an
	 * existing WearerEmployment. Any data they load must therefore end up in that passed object.
	 */
	void loadJustInfo(WearerEmployment wearerEmployment) throws ServerArchipelException;

	void loadRelatedInfo(WearerEmployment wearerEmployment) throws ServerArchipelException;

	/**
	 * Unlike the void loaders, this takes only an id and returns the WearerEmployment.
	 */
	WearerEmployment loadWEBudgetInfo(long wempID) throws ServerArchipelException;

	void loadWithoutWearerInventories(WearerEmployment we) throws ServerArchipelException;

	void removeLink(long id) throws ServerArchipelException;

	/**
	 * The sequence number is a short, the same type returned by
	 * IPDWearer.getMaxWearerEmploymentSeq.
	 */
	void renumberEmployments(long wearerID, short sequenceNumber) throws ServerArchipelException;

	void setWearer(Wearer wearer) throws ServerArchipelException;

	void storeGarmentBudgetTransaction(WearerEmployment we) throws ServerArchipelException;

	/**
	 * Differs from storeGarmentBudgetTransaction by also taking a webUserID.
	 */
	void storeGarmentBudgetTransactionForQuitWearer(WearerEmployment we, long webUserID) throws ServerArchipelException;

	boolean updateWearerEmploymentForLctTransaction(long customerID, long wearerID, long productID, Date deliveryDate, String transactionNumber)
			throws ServerArchipelException;

	boolean existChargedLossItemsForWearerEmployment(long wearerEmploymentID) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList of employment ids and returns an int.
	 */
	int getOnlyRentOrSalesItemForDepartment(ArrayList wearerEmploymentIDs) throws ServerArchipelException;
}
