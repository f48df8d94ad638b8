/*
 * Declares the customer manager's operations as a single interface extending IGenericManager, with
 * no fields or default methods of its own. Every method is declared to throw
 * ServerArchipelException, so a caller handles that one checked type for any failure. Batch
 * operations take a CallbackObject as their first parameter, and several of them also take testRun
 * or canCommit flags. Many lookups return a raw ArrayList or Collection, leaving element types to
 * the implementation, and identifiers travel as long values.
 */
package obvatia.bl.customer;

import obvatia.bl.IGenericManager;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.contract.CompliancyTemplate;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractBillingComments;
import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.bl.garment.CustomerBudgetUnit;
import obvatia.bl.garment.Wearer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.delivery.DTOGenerateDeliveryNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The customer services (customers, departments, distribution and delivery points, delivery schemes, cost
 * centers, product lists per customer, transfers and conversions) as the client and the server call them; the
 * client gets it from ProxyAppServer.getInstance().getCustomerMgr().
 */
public interface ICustomerMgr extends IGenericManager {

	/**
	 * Takes a CustomerInterface record and returns nothing, so a failure reaches the caller only
	 * as ServerArchipelException.
	 */
	void addChainAndNationalAccount(CustomerInterface rec) throws ServerArchipelException;

	/**
	 * Accepts any PersistentObject, not only a CostCenter, so the compiler does not check the
	 * argument's type; updateCostCenterDeleteOldAddress, by contrast, takes a CostCenter.
	 */
	long addCostCenter(PersistentObject costCenter) throws ServerArchipelException;

	/**
	 * The add methods here take the object to store and return a long, except
	 * addChainAndNationalAccount, which returns nothing.
	 */
	long addCostCenterGroup(CostCenterGroup costCenterGroup) throws ServerArchipelException;

	long addCustomerActivities(CustomerActivities custAct) throws ServerArchipelException;

	long addDepartment(Department po) throws ServerArchipelException;

	long addDistributionPoint(DistributionPoint distrPoint) throws ServerArchipelException;

	/**
	 * These checks return a plain boolean and take only IDs or nothing, so the caller need not
	 * load any objects first.
	 */
	boolean areLockersLinkedToSubCustomer(long cID) throws ServerArchipelException;

	boolean areMonthsDefinedforCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Takes no customer or other ID, unlike the checks around it.
	 */
	boolean arePeriodsDefined() throws ServerArchipelException;

	boolean canChangeCutOffDate(long customerID, long buID) throws ServerArchipelException;

	boolean canInactivateContactPerson(long poID) throws ServerArchipelException;

	/**
	 * One of the operations with both a CallbackObject and a testRun flag, as are cplRenewal,
	 * inactivateCustomers, transferCustomer and transferRoute; the String and customerSelection
	 * values are passed on as they are.
	 */
	void convertProductsForCustomer(CallbackObject callbackObject, String text, int customerSelection, long customerId,
			boolean testRun) throws ServerArchipelException;

	/**
	 * Selects by ranges: customer numbers as long min and max, products and clusters as String min
	 * and max, plus one frequency ID; the two leading longs carry only the generic names id and
	 * id2.
	 */
	void cplRenewal(CallbackObject callbackObject, long id, long id2, long minCustomerNo, long maxCustomerNo,
			String minProduct, String maxProduct, long frequencyID, String minCluster, String maxCluster,
			boolean testRun) throws ServerArchipelException;

	/**
	 * Takes the budget line types as a raw ArrayList, so element types are not checked at compile
	 * time; getInvoiceLinesTypesForCustomerBudget reads by a parameter of the same name,
	 * customerBudgetDefinitionID.
	 */
	void createInvoiceLinesTypesForCustomerBudget(long customerBudgetDefinitionID, ArrayList allCustomerBudgetLineTypes)
			throws ServerArchipelException;

	void createOrStoreCustomerEfficiencyCheck(CustomerEfficiencyCheck customerEfficiencyCheck)
			throws ServerArchipelException;

	/**
	 * Takes a CallbackObject and two booleans named flag and flag2 after three longs; only
	 * position tells the booleans apart, so swapping them still compiles.
	 */
	void createStopForCustomer(CallbackObject callbackObject, long customerID, long id, long number, boolean flag,
			boolean flag2) throws ServerArchipelException;

	boolean customerHasCostCenterSpecificSpecialCharge(long customerID) throws ServerArchipelException;

	/** the customer special charges (ID only) billed on the cost center */
	ArrayList getCostCenterSpecialCharges(long costCenterID) throws ServerArchipelException;

	/**
	 * Counterpart of getCostCenterSpecialCharges: it takes the IDs as a typed list of Long, while
	 * that getter returns a raw ArrayList.
	 */
	void storeCostCenterSpecialCharges(long costCenterID, ArrayList<Long> customerSpecialChargeIDs) throws ServerArchipelException;

	void deleteAllWEBUserDepartments(long objectID) throws ServerArchipelException;

	/**
	 * Needs both the contract purchase order ID and the contract customer ID;
	 * loadContractPOCustomer reads with a matching pair of longs.
	 */
	void deleteContractPOCustomer(long cpoID, long contractCustomerID) throws ServerArchipelException;

	void deleteCustomer(long id) throws ServerArchipelException;

	/**
	 * Its customerID, activityID and prevProcessBuID parameters also appear in
	 * isDefinedCustomerActivity and updateRentBusinessUnit; the trailing boolean has only the
	 * generic name flag.
	 */
	void deleteCustomerActivities(long customerID, long activityID, long prevProcessBuID, boolean flag)
			throws ServerArchipelException;

	void deleteCustomerCoverPageInfo(long initialCustomerID) throws ServerArchipelException;

	void deleteCustomerInvoiceAppendix(long customerID, long ciaID) throws ServerArchipelException;

	void deleteDepartment(long objectID) throws ServerArchipelException;

	void deleteInvoiceLinesTypesForCustomerBudget(long id) throws ServerArchipelException;

	/**
	 * Unlike the other delete methods, which take IDs (deleteStopsForCustomer also a list), this
	 * one takes a whole PriceIndexHistory object.
	 */
	void deletePriceIndexHistory(PriceIndexHistory priceIndexHistory) throws ServerArchipelException;

	void deleteStopsForCustomer(long id, long customerID, ArrayList arrayList) throws ServerArchipelException;

	boolean doesAllBUinUsedHaveNewActivity(long productGroupID, long newActivityID, long oldActivityID)
			throws ServerArchipelException;

	/**
	 * Returns a Collection rather than an ArrayList, so the type gives callers no index access and
	 * no promise of order.
	 */
	Collection dynamicGetDepartmentCollection(SelectionCriteria sc) throws ServerArchipelException;

	void enforceCustomerBillingComment(CustomerBillingComment cbc) throws ServerArchipelException;

	CustomerBudgetProtection enforceCustomerBudgetProtection(long dtoID,
			ContractComponentBgProtection contractComponentBgProtection) throws ServerArchipelException;

	/**
	 * Takes a raw list together with a Class<?>; the compiler does not tie the list's elements to
	 * that class, so a mismatch can only show at run time.
	 */
	void enforceCustomerPrices(long dtoID, ArrayList customerPriceList, Class<?> poClass)
			throws ServerArchipelException;

	/**
	 * Queries by SelectionCriteria, unlike the ID-based exists checks around it.
	 */
	boolean existCustomerBudgetUnit(SelectionCriteria sc) throws ServerArchipelException;

	boolean existsActiveContractsWithOldScheduledEndDate(long objectID, long id) throws ServerArchipelException;

	boolean existsBillingForContractProduct(long cpID) throws ServerArchipelException;

	boolean existsContractsWithOldScheduledEndDate(long objectID, long id) throws ServerArchipelException;

	/**
	 * Two of its three long parameters carry only the generic names id and id2, so argument order
	 * rests on position alone.
	 */
	boolean existsCustomerBudgetDefForCust(long custID, long id, long id2) throws ServerArchipelException;

	/**
	 * Passes the value named dateL as a long, not as a Date object.
	 */
	boolean existsCustomerBudgetDefinition(long customerID, long buID, long dateL) throws ServerArchipelException;

	boolean existsCustomersForBUPerUserGroup(long customerID) throws ServerArchipelException;

	boolean existsCustomersForDebtor(long custID, boolean flag, long id) throws ServerArchipelException;

	/**
	 * An exists check that returns a String rather than a boolean like the others, so callers read
	 * whatever text the implementation builds.
	 */
	String existsDepartmentsForWebUsers(long custID, long id) throws ServerArchipelException;

	/**
	 * Takes the selected rows as a raw ArrayList whose element type the declaration leaves open.
	 */
	boolean existsTransportArticleForConsumptionPoint(long parentObjectID, ArrayList selectedRows)
			throws ServerArchipelException;

	/**
	 * Combines a CallbackObject, a customer number range, two booleans named expCust and expDept,
	 * and an int selectedValue.
	 */
	void exportToProteus(CallbackObject callbackObject, long minCustomerNo, long maxCustomerNo, boolean expCust,
			boolean expDept, int selectedValue) throws ServerArchipelException;

	/**
	 * Overloaded: this form takes one customer ID, the next takes six general price-list IDs named
	 * for wash, rent, replacement, sales, weights and repair prices; both return a long.
	 */
	long externalUpdatePrices(long customerID) throws ServerArchipelException;

	long externalUpdatePrices(long generalWashPriceListID, long generalRentPriceListID,
			long generalReplacementPriceListID, long generalSalesPriceListID, long generalWeightsPriceListID,
			long generalRepairPriceListID) throws ServerArchipelException;

	/**
	 * Takes the adjustment percentage as an int, so a fractional percentage cannot be passed, and
	 * the period as start and end year and month ints next to a periodType code.
	 */
	long generateUsageTargets(long customerID, long budgetUnitID, long targetUsageDate, int adjustmentPercentage,
			int periodType, int startYear, int endYear, int startMonth, int endMonth) throws ServerArchipelException;

	/**
	 * Its int number has the same type as the argument of getErpObjects below.
	 */
	PersistentObject getAbsObjectForErpObject(long transferId, int number) throws ServerArchipelException;

	/** @return the rows of the ERP transfer table of the kind (3 customers, 2 cost centers, 4 delivery points) */
	ArrayList<PersistentObject> getErpObjects(int number) throws ServerArchipelException;

	Address getAddressForCustomer(long customerID, String text) throws ServerArchipelException;

	/**
	 * Returns a typed ArrayList of Contract; the two middle longs carry only the generic names id
	 * and id2.
	 */
	ArrayList<Contract> getAllActiveContractAs(long customerID, long id, long id2, long contractID)
			throws ServerArchipelException;

	Collection getAllBudgetsOrNoBudgetsDepartment(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList; as with many list getters here, the caller must cast the elements.
	 */
	ArrayList getAllChainsForDebtorsOfBusinessUnit(long businessUnitID) throws ServerArchipelException;

	/**
	 * The onlyActive flag recurs under the same name in other per-customer and per-department
	 * getters here.
	 */
	ArrayList getAllContactPersonsPerCustomer(long custID, boolean onlyActive) throws ServerArchipelException;

	/**
	 * The purchase-order getters for combos take the parent ID plus SelectionCriteria and return
	 * typed lists of ContractPurchaseOrder or ContractPurchaseOrderLine.
	 */
	ArrayList<ContractPurchaseOrderLine> getAllContractPurchaseOrderLinesForCombo(long contractPurchaseOrderId,
			SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForCombo(long customerId, SelectionCriteria sc)
			throws ServerArchipelException;

	ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForComboForInvoice(long customerId,
			SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForContractProductMisc(long contractID,
			SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllCostCenterGroupsPerCustomer(long customerID) throws ServerArchipelException;

	ArrayList getAllCostCentersPerCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Adds a cost center group ID to the customer ID of getAllCostCentersPerCustomer.
	 */
	ArrayList getAllCostCentersPerCustomerAndCostCenterGroup(long customerID, long costCenterGroupID)
			throws ServerArchipelException;

	ArrayList<CustomerActivities> getAllCustomerActivitiesExtraInfo(long customerID) throws ServerArchipelException;

	/**
	 * Overload adding an int and a flag to the customer ID; the one-argument form above takes the
	 * customer ID alone.
	 */
	ArrayList<CustomerActivities> getAllCustomerActivitiesExtraInfo(long customerID, int number, boolean flag)
			throws ServerArchipelException;

	/**
	 * Two overloads share this name: one selects by SelectionCriteria, the other by customer ID,
	 * and both return a raw ArrayList.
	 */
	ArrayList getAllCustomerActivitiess(SelectionCriteria sc1) throws ServerArchipelException;

	ArrayList getAllCustomerActivitiess(long customerID) throws ServerArchipelException;

	ArrayList getAllCustomerBudgetDefinition(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllCustomerDeliveryDays(long customerID) throws ServerArchipelException;

	Collection getAllCustomerInvoiceBudgetsPerYear(SelectionCriteria conditions) throws ServerArchipelException;

	/**
	 * Takes the year as an int beside the customer ID; the department and plant variants below
	 * take the same int year.
	 */
	ArrayList getAllCustomerNonBusinessDays(long customerID, int year) throws ServerArchipelException;

	ArrayList getAllCustomerSurveyTypes(long customerID) throws ServerArchipelException;

	ArrayList getAllCustomerTransportArticles(long customerID) throws ServerArchipelException;

	/**
	 * Returns the List interface of DTOCustomerContractCompliancy, so callers should not rely on
	 * ArrayList methods or casts.
	 */
	List<DTOCustomerContractCompliancy> getAllCustomersForContract(long objectID) throws ServerArchipelException;

	ArrayList getAllCustomersForPayBySearchFieldTable(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Overloaded with a six-argument form: this one has two booleans named flag and flag2, the
	 * other names them onlyDebtors and alsoNotExisting and adds a String and a list of Integers
	 * named allowedGarmentInsurances.
	 */
	ArrayList getAllCustomersForSearchField(Object value, SelectionCriteria sc, boolean flag, boolean flag2)
			throws ServerArchipelException;

	/**
	 * Takes value as a plain Object, so the compiler accepts any type for it.
	 */
	ArrayList getAllCustomersForSearchField(Object value, SelectionCriteria sc, boolean onlyDebtors, boolean alsoNotExisting,
			String text, ArrayList<Integer> allowedGarmentInsurances) throws ServerArchipelException;

	/**
	 * Its overload below takes custID, a String and a boolean named flag in place of onlyActive.
	 */
	ArrayList getAllDeliveryPointsPerCustomer(long customerID, boolean onlyActive) throws ServerArchipelException;

	ArrayList getAllDeliveryPointsPerCustomer(long custID, String text, boolean flag) throws ServerArchipelException;

	ArrayList getAllDeliveryPointsPerCustomerForMainCustomerDeliveryPoints(long customerID,
			SelectionCriteria conditions) throws ServerArchipelException;

	ArrayList getAllDepartmentNonBusinessDays(long customerID, long departmentID, int year)
			throws ServerArchipelException;

	/**
	 * Seven arguments, four of them booleans that differ only by position, so a swapped pair still
	 * compiles.
	 */
	ArrayList getAllDepartmentsPerCustomer(long customerID, boolean onlyActive, long id,
			boolean considerAllocationMethod, int number, boolean pwbCheck, boolean loadDeliveryDays)
			throws ServerArchipelException;

	ArrayList getAllDepartmentsPerCustomerPerPlantDep(long customerID, boolean onlyActive, long plantDepartmentID)
			throws ServerArchipelException;

	/**
	 * Keyed by customer ID and a String, while the two getAllDistributionPointsPerCustomer
	 * overloads below use a flag instead.
	 */
	ArrayList getAllDistributionPointsForCustomer(long customerID, String text) throws ServerArchipelException;

	ArrayList getAllDistributionPointsPerCustomer(long customerID, boolean flag) throws ServerArchipelException;

	/**
	 * Takes the customer ID as a boxed Long, so null compiles here, unlike the primitive long of
	 * the overload above.
	 */
	ArrayList getAllDistributionPointsPerCustomer(Long cID, boolean flag, long id) throws ServerArchipelException;

	ArrayList getAllDistributionPointsPerDepartment(long departmentID, boolean onlyActive)
			throws ServerArchipelException;

	/**
	 * Overload adding a loadMore flag to the two-argument form above.
	 */
	ArrayList getAllDistributionPointsPerDepartment(long departmentID, boolean onlyActive, boolean loadMore)
			throws ServerArchipelException;

	/**
	 * The int priceType has the same type as the Integer elements that getAllPriceTypeAvailable
	 * returns.
	 */
	ArrayList<GeneralPriceList> getAllGeneralPriceListForCombo(long contractID, int priceType)
			throws ServerArchipelException;

	/**
	 * Its two long parameters are named customerNumber and departmentNumber rather than as IDs.
	 */
	ArrayList getAllLinkDistributionPointsForDepartment(long customerNumber, long departmentNumber)
			throws ServerArchipelException;

	/**
	 * Two lookups by SelectionCriteria: this one returns a raw ArrayList, the ByCode variant a
	 * typed list of MasterAgreement.
	 */
	ArrayList getAllMasterAgreementsForSearchField(SelectionCriteria criteria) throws ServerArchipelException;

	ArrayList<MasterAgreement> getAllMasterAgreementsForSearchFieldByCode(SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * @return the changes of a master agreement, newest first, each row a list: change ID, change
	 *         timestamp, user, field, old value, new value
	 */
	ArrayList getMasterAgreementHistory(long masterAgreementID) throws ServerArchipelException;

	/**
	 * The monthly and weekly patient-day getters take the year and webUserID as int plus an adjust
	 * flag; the weekly form adds fromWeek and toWeek.
	 */
	Collection getAllMonthlyPatientDaysPerYearCustomer(int year, long customerID, int webUserID, boolean adjust)
			throws ServerArchipelException;

	/**
	 * customerID is an int here, so a long ID must be cast to call it; minBUCode and maxBUCode
	 * form a String range.
	 */
	ArrayList getAllPayByCustomersForComboPerBU(int customerID, boolean sendPayByList, String minBUCode, String maxBUCode)
			throws ServerArchipelException;

	ArrayList getAllPayByCustomersForSearchField(Object value, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllPlantNonBusinessDays(long plantID, int year) throws ServerArchipelException;

	/**
	 * Takes no arguments and returns boxed Integers.
	 */
	ArrayList<Integer> getAllPriceTypeAvailable() throws ServerArchipelException;

	/**
	 * Three of its four longs and the boolean carry generic names, so only customerID and the
	 * String text are told apart by name or type.
	 */
	ArrayList getAllSurveyScores(long id, long customerID, long id2, long id3, boolean flag, String text)
			throws ServerArchipelException;

	List<WEBUserDepartment> getAllWebUserCustomerDepartments(long objectID) throws ServerArchipelException;

	Collection getAllWeeklyPatientDaysPerYearCustomer(int year, long customerID, int fromWeek, int toWeek,
			int webUserID, boolean adjust) throws ServerArchipelException;

	/**
	 * These Available getters return typed lists and take contractID first, except
	 * getAvailableContractProductsForCustomer, which takes persistentObjectID first.
	 */
	ArrayList<ContractPriceList> getAvailableContractPriceLists(long contractID, long id, long id2)
			throws ServerArchipelException;

	ArrayList<ContractProduct> getAvailableContractProducts(long contractID) throws ServerArchipelException;

	ArrayList<ContractProduct> getAvailableContractProductsForCustomer(long persistentObjectID, long contractID)
			throws ServerArchipelException;

	/**
	 * buIds is declared as List, so any List implementation can be passed, unlike the ArrayList
	 * parameters elsewhere in this interface.
	 */
	ArrayList<ContractPurchaseOrder> getAvailableContractPurchaseOrders(long contractID, long id, long id2,
			List<Long> buIds) throws ServerArchipelException;

	long getBulkDeliveryDepartment(long custID) throws ServerArchipelException;

	int getClusterFinancialYearStart(long customerID, long frequencyID) throws ServerArchipelException;

	ArrayList getClustersForPlant(long plantID) throws ServerArchipelException;

	/**
	 * Takes a customer number range as two longs, as exportToProteus and cplRenewal also do.
	 */
	ArrayList getCollectionByCustomerNumberRange(long minCustomerNo, long maxCustomerNo) throws ServerArchipelException;

	ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns a Collection, not a list, selected by customer, an int priceType and a long named
	 * id.
	 */
	Collection getCollectionForMissingPrices(long customerID, int priceType, long id) throws ServerArchipelException;

	String getCommunicationMethodCodeForPrintingOrderForms(long custID) throws ServerArchipelException;

	Collection getCompliancyTemplateLines(long compliancyTemplateID) throws ServerArchipelException;

	ContactPerson getContactPerson(long customerID, long surveyTypeID) throws ServerArchipelException;

	/**
	 * Takes compliancyTemplateID like getCompliancyTemplateLines above, but returns a typed
	 * ArrayList of ContractAttribute where that one returns a raw Collection.
	 */
	ArrayList<ContractAttribute> getContractAttributes(long compliancyTemplateID) throws ServerArchipelException;

	ContractBillingComments getContractBillingCommentsForIDAndType(long id, int number) throws ServerArchipelException;

	/**
	 * Returns Collection<?>, so elements come back as Object and must be cast.
	 */
	Collection<?> getContractPurchaseOrdersForContractCustomerID(long objectID) throws ServerArchipelException;

	ArrayList<ContractPurchaseOrder> getContractPurchaseOrdersForPurchaseOrderToCustomerCombo(
			ContractCustomer contractCustomer) throws ServerArchipelException;

	Country getCountryForCustomerBU(long customerID) throws ServerArchipelException;

	/**
	 * Needs the customer, activity and processBusinessUnitID together; getFirstCustomerActivities
	 * returns one by customer alone.
	 */
	CustomerActivities getCustomerActivities(long customer_id, long activityID, long processBusinessUnitID) throws ServerArchipelException;

	Customer getCustomerAndDeliverySchemes(long customerID) throws ServerArchipelException;

	Currency getCustomerCurrency(long customerID) throws ServerArchipelException;

	InvoiceFrequency getCustomerDefaultFrequency(long customerID) throws ServerArchipelException;

	/**
	 * drivingDay is an int; the flag here is named activeOnly, the other way round from the
	 * onlyActive flags elsewhere.
	 */
	ArrayList getCustomerDeliverySchemeForDay(long customerId, int drivingDay, boolean activeOnly)
			throws ServerArchipelException;

	/**
	 * Returns a plain PersistentObject, so callers cast to the concrete type they expect.
	 */
	PersistentObject getCustomerDeliverySchemePerWeek(long customerID, long id) throws ServerArchipelException;

	ArrayList getCustomerDeliverySchemes(long customerID) throws ServerArchipelException;

	Collection getCustomerDetailsDataContainer(SelectionCriteria sc) throws ServerArchipelException;

	PersistentObject getCustomerEDIInfo(long oID) throws ServerArchipelException;

	/**
	 * Takes no arguments; the implementation alone decides which customer comes back.
	 */
	Customer getCustomerForLCTTransaction() throws ServerArchipelException;

	/**
	 * getCustomerInfo and getCustomerRelatedInfo each have a one-argument form and one with an
	 * added boolean named flag.
	 */
	Customer getCustomerInfo(long customerID) throws ServerArchipelException;

	Customer getCustomerInfo(long custID, boolean flag) throws ServerArchipelException;

	ArrayList getCustomerInfoForCFD(long poID) throws ServerArchipelException;

	Customer getCustomerInfoForCostCenter(long customerId) throws ServerArchipelException;

	Customer getCustomerInfoWithRestrict(long poID) throws ServerArchipelException;

	CustomerInternetOptions getCustomerInternetOptionsForCustomer(long customerID) throws ServerArchipelException;

	String getCustomerLanguageCode(long customerID) throws ServerArchipelException;

	CustomerLockerManagement getCustomerLockerManagement(long customer2ID) throws ServerArchipelException;

	Customer getCustomerMinimalInfo(long customerID) throws ServerArchipelException;

	/**
	 * Year and month are boxed Integers, so null compiles here, while getPeriodEndDate takes its
	 * period as an int; the result is a long.
	 */
	long getCustomerMonthEndDate(long customerID, Integer toYear, Integer month) throws ServerArchipelException;

	long getCustomerMonthStartDate(long customerID, Integer fromYear, Integer fromMonth) throws ServerArchipelException;

	long getCustomerPlantID(long customerID) throws ServerArchipelException;

	Customer getCustomerRelatedInfo(long customerID) throws ServerArchipelException;

	Customer getCustomerRelatedInfo(long custID, boolean flag) throws ServerArchipelException;

	/**
	 * The only get method here that takes a CallbackObject, placed first as in the batch
	 * operations; it repeats the onlyDebtors, alsoNotExisting, value and allowedGarmentInsurances
	 * arguments of getAllCustomersForSearchField in a different order.
	 */
	ArrayList getCustomerSRCData(CallbackObject pl, SelectionCriteria sc, boolean onlyDebtors, boolean alsoNotExisting, Object value,
			ArrayList<Integer> allowedGarmentInsurances) throws ServerArchipelException;

	Customer getCustomerWithCBI(long customerID, boolean flag) throws ServerArchipelException;

	long getCustomerWithNonBusinessDay(ArrayList stops, long id) throws ServerArchipelException;

	Collection getCustomersForInvoiceCluster(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getCustomersForTemporaryAssignmentComboBox(long uniqueItemID) throws ServerArchipelException;

	/**
	 * Two overloads: one reads its selection from a RouteControl, the other from twelve explicit
	 * parameters with min and max pairs for depot codes, route numbers, customer numbers and
	 * minCommMeth/maxCommMeth.
	 */
	ArrayList getCustomersToPrintOrderForm(RouteControl rc2) throws ServerArchipelException;

	ArrayList getCustomersToPrintOrderForm(long id, int selectionOn, String minDepotCode, String maxDepotCode,
			long minRouteNo, long maxRouteNo, long minCustomerNo, long maxCustomerNo, String minCommMeth,
			String maxCommMeth, long languageID, long plantID) throws ServerArchipelException;

	/**
	 * Two overloads: the third parameter is a boolean here and a plain Object value in the other,
	 * which also adds a trailing flag; both take an InvoiceFrequency and hasInvoicePerActivity.
	 */
	long getCutOffDate(long customerID, long buID, boolean flag, InvoiceFrequency invoiceFrequency,
			boolean hasInvoicePerActivity) throws ServerArchipelException;

	long getCutOffDate(long customerID, long invoiceBUID, Object value, InvoiceFrequency invoiceFrequency,
			boolean hasInvoicePerActivity, boolean flag) throws ServerArchipelException;

	long getDefIDPerCountry(long countryID) throws ServerArchipelException;

	TransportArticle getDefaultCustomerTransportArticle(long customerID) throws ServerArchipelException;

	List<PhoneFaxDefinition> getDefaultPhoneFaxDefinition(long id) throws ServerArchipelException;

	CharacteristicPredefValue getDefaultValueForCharacteristicID(long id) throws ServerArchipelException;

	/**
	 * Returns a List of Day; loadDepartmentDeliveryDays returns the same element type as an
	 * ArrayList.
	 */
	List<Day> getDeliveryDaysForOrderDeadLine(long id) throws ServerArchipelException;

	/**
	 * typeOfMerchandise is an int, as in loadDepartmentDeliveryDays.
	 */
	ArrayList getDeliveryDaysPerCustomer(long custID, int typeOfMerchandise) throws ServerArchipelException;

	DeliveryPoint getDeliveryPointForDistribPoint(long distributionPointID) throws ServerArchipelException;

	Collection getDetailsPriceUpdateHistory(SelectionCriteria conditions) throws ServerArchipelException;

	/**
	 * Takes the scan and count list as a raw ArrayList and returns a single
	 * DTOGenerateDeliveryNote.
	 */
	DTOGenerateDeliveryNote getDistributionPointForCustomerDelPointDelivScan(ArrayList scanAndCountList,
			long processingBusinessUnitId, long id) throws ServerArchipelException;

	ArrayList getDistributionPointForCustomerDelivPoint(long customerID, long id, boolean flag, boolean flag2)
			throws ServerArchipelException;

	DistributionPoint getDistributionPointInfo(long dpID) throws ServerArchipelException;

	ArrayList<DialogFlexFields> getErpFlexFieldsForCustomer(long customerNumber) throws ServerArchipelException;

	String getExtraname1ByCustomerId(long custID) throws ServerArchipelException;

	CustomerActivities getFirstCustomerActivities(long customerID) throws ServerArchipelException;

	/**
	 * Two overloads: the no-argument form and one bounded by defaultCustomerMin and
	 * defaultCustomerMax, both passed as Object.
	 */
	long getFirstFreeCustomerNumber() throws ServerArchipelException;

	long getFirstFreeCustomerNumber(Object defaultCustomerMin, Object defaultCustomerMax)
			throws ServerArchipelException;

	Customer getInfoCustomerForWorkOrder(Customer cust) throws ServerArchipelException;

	ArrayList getInvoiceLinesTypesForCustomerBudget(long customerBudgetDefinitionID) throws ServerArchipelException;

	Language getLanguageForCustomer(long customerID) throws ServerArchipelException;

	long getLastCutOffDate(long custID, boolean checkOnBU) throws ServerArchipelException;

	ArrayList getMainCustDelPointForDelPoint(long deliveryPointID, Object value) throws ServerArchipelException;

	ArrayList getMarketSegmentCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Four booleans named flag to flag4 plus the business unit ID; the overload below names its
	 * flags processed, invoiced and byDefault and takes a SelectionCriteria last, and
	 * getMinCustomer mirrors both forms.
	 */
	Customer getMaxCustomer(boolean flag, boolean flag2, long businessUnitID, boolean flag3, boolean flag4)
			throws ServerArchipelException;

	Customer getMaxCustomer(boolean processed, boolean invoiced, long businessUnitID, boolean byDefault,
			SelectionCriteria selectionCriteriaForCustomerSearchField) throws ServerArchipelException;

	long getMaxCustomerNumber() throws ServerArchipelException;

	long getMaxCutOffDate(long customerID) throws ServerArchipelException;

	/**
	 * The debtor variants keep only processed, invoiced and the business unit ID.
	 */
	Customer getMaxDebtor(boolean processed, boolean invoiced, long businessUnitID) throws ServerArchipelException;

	/**
	 * getMaxInvCustomer and getMinInvCustomer select by business unit and invoice frequency IDs
	 * instead of flags.
	 */
	Customer getMaxInvCustomer(long businessUnitID, long invoiceFrequencyID) throws ServerArchipelException;

	long getMaxLegacyCustomerNumber() throws ServerArchipelException;

	Customer getMinCustomer(boolean flag, boolean flag2, long businessUnitID, boolean flag3, boolean flag4)
			throws ServerArchipelException;

	Customer getMinCustomer(boolean processed, boolean invoiced, long businessUnitID, boolean byDefault,
			SelectionCriteria selectionCriteriaForCustomerSearchField) throws ServerArchipelException;

	Customer getMinDebtor(boolean processed, boolean invoiced, long businessUnitID) throws ServerArchipelException;

	Customer getMinInvCustomer(long businessUnitID, long invoiceFrequencyID) throws ServerArchipelException;

	/**
	 * Thirteen arguments, ten of them booleans named flag to flag10, plus an int, an Object and
	 * the business unit ID, told apart only by position.
	 */
	Customer getMinMaxCustomer(boolean flag, boolean flag2, boolean flag3, long businessUnitID, boolean flag4,
			boolean flag5, boolean flag6, int number, boolean flag7, boolean flag8, boolean flag9, Object value,
			boolean flag10) throws ServerArchipelException;

	ArrayList getMonthsPerYear(long customerID, int year) throws ServerArchipelException;

	long getMostRecentCutOffDateFromClusters(ArrayList clusters) throws ServerArchipelException;

	long getNextAvailableDistributionPointNumber(long departmentID) throws ServerArchipelException;

	/**
	 * Ten arguments mixing int years and months, long department codes, an adjPatientDays flag and
	 * a plain Object value; year and year2 are adjacent ints, so swapping them compiles.
	 */
	long getNoOfPatientDays(int webUserID, long customerID, int year, int year2, int minmonth, int maxmonth,
			long minDepartmentCode, long maxDepartmentCode, boolean adjPatientDays, Object value)
			throws ServerArchipelException;

	/**
	 * Each filter comes as an all flag followed by a min and max String, for products, sizes,
	 * finishing methods, product groups and activity codes; two longs named id and id2 close the
	 * list.
	 */
	ArrayList getNoOfPatientDaysPerCostCentre(int webUserID, long customerID, int year, int minmonth, int maxmonth,
			long minDepartmentCode, long maxDepartmentCode, boolean adjusted, boolean allProducts, String minProduct,
			String maxProduct, boolean allSizes, String minSize, String maxSize, boolean allFinishingMethods, String minFinishingMethod,
			String maxFinishingMethod, boolean allProductGroups, String minProductGroup, String maxProductGroup, boolean allActivities,
			String minActivityCode, String maxActivityCode, long id, long id2) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList whether or not countOnly is set; the flag does not change the
	 * declared result type.
	 */
	ArrayList getPLPCBudgetProducts(long customerID, long distributionPointID, long departmentID, boolean countOnly)
			throws ServerArchipelException;

	/**
	 * Looks up by customer, a String, and a product, size and finishing method ID triple,
	 * returning a single ProductListPerCustomer.
	 */
	ProductListPerCustomer getPLPCWithSameShortCountCode(long custID, String text, long productID,
			long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

	/**
	 * webuserID is a long here but an int in the patient-day methods, so one value must be
	 * converted to pass it to both.
	 */
	POUpdateInfo getPOUpdateInfo(String text, long webuserID) throws ServerArchipelException;

	String getPathToOpenFile(long customerID) throws ServerArchipelException;

	/**
	 * getPeriodStartDate and getPeriodEndDate take the year as a boxed Integer and the period as
	 * an int, and return a long.
	 */
	long getPeriodEndDate(Integer toYear, int toPeriod) throws ServerArchipelException;

	long getPeriodStartDate(Integer fromYear, int fromPeriod) throws ServerArchipelException;

	ArrayList getPeriodYears() throws ServerArchipelException;

	ArrayList getPeriodsForYear(int year) throws ServerArchipelException;

	long getPhoneFaxDefID(long countryID) throws ServerArchipelException;

	ArrayList getPostalCode(String zipCode, long id) throws ServerArchipelException;

	long getProcessBUForPWBProduct(long customerID, long id) throws ServerArchipelException;

	long getProcessBUForProduct(long customerID, long productID) throws ServerArchipelException;

	/**
	 * Takes lastCustomer, lastProduct and lastSize after an ID, then a languageID, all as longs.
	 */
	ArrayList getProductsSizesFinishingMethodsFromSDL(long id, long lastCustomer, long lastProduct, long lastSize,
			long languageID) throws ServerArchipelException;

	ArrayList getRandomSurveyContactPerson(long customerID) throws ServerArchipelException;

	/**
	 * Ten long arguments in a row, three named only id, id2 and id3; since all share one type, a
	 * swap compiles without complaint.
	 */
	List<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnit(long lastCustomer, long id, long id2, long depID,
			long selectedBudgetUnitID, long languageID, long id3, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException;

	ArrayList getTargetUsagePerBudgetUnitForCustomer(long id, long customerID, long budgetUnitID)
			throws ServerArchipelException;

	/**
	 * Takes a TargetUsagePerBudgetUnit object rather than IDs and returns a List of the same type.
	 */
	List<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnitHistory(TargetUsagePerBudgetUnit tubu)
			throws ServerArchipelException;

	Country getTaxableCountry() throws ServerArchipelException;

	ArrayList getTransparencyOverview(long custNumber, int custType, int number) throws ServerArchipelException;

	Address getVisitAddressByCustomerId(long custID) throws ServerArchipelException;

	long getWOCustomerRelatedID(Customer customer, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException;

	Wearer getWearerByEmail(String emailAddress) throws ServerArchipelException;

	Wearer getWearerWithEmptyOrDuplicateAdminNumber(long customerID) throws ServerArchipelException;

	WEBUser getWebUserCustomerLinked(long customerID, long id) throws ServerArchipelException;

	ArrayList getYears(long customerID) throws ServerArchipelException;

	/**
	 * Apart from parentPOID, the int and longs carry only generic names such as param, id and id2.
	 */
	boolean hasDeliveriesForNonBusinessDays(int param, long parentPOID, long id, long id2)
			throws ServerArchipelException;

	boolean hasDirectInvoicesForNonBusinessDay(long customerID, long id) throws ServerArchipelException;

	/**
	 * Takes no arguments and returns a long, as externalUpdatePrices does.
	 */
	long importExternalPrices() throws ServerArchipelException;

	/**
	 * A batch operation with a CallbackObject, a customer range, a SelectionCriteria and a testRun
	 * flag.
	 */
	void inactivateCustomers(CallbackObject pl, long minCustomer, long maxCustomer, SelectionCriteria sc,
			boolean testRun) throws ServerArchipelException;

	/**
	 * Takes six longs, the last named only id; invoiceBusinessUnitID and invoiceFrequencyID sit
	 * beside processBusinessUnitID and activityID.
	 */
	boolean isActivitiyPerCustomerCombinable(long customerID, long processBusinessUnitID, long activityID,
			long invoiceBusinessUnitID, long invoiceFrequencyID, long id) throws ServerArchipelException;

	boolean isCustomerAccesibleForUserGroup(long cID, long userGroupID, boolean flag, boolean flag2)
			throws ServerArchipelException;

	boolean isCustomerCommMethodOrder(ArrayList customers) throws ServerArchipelException;

	boolean isCustomerProcessedByBusinessUnit(long customerID, long businessUnitID) throws ServerArchipelException;

	/**
	 * onlyProcessed and onlyInvoiced are adjacent booleans, so their order rests on position
	 * alone.
	 */
	boolean isCustomerProcessedOrInvoicedByBU(long custID, long businessUnitID, boolean onlyProcessed, boolean onlyInvoiced)
			throws ServerArchipelException;

	boolean isCustomerUsingMerchandiseBuyoutCharge(long customerID) throws ServerArchipelException;

	boolean isDefinedCustomerActivity(long customerID, long activityID, long prevProcessBuID)
			throws ServerArchipelException;

	boolean isFirstActivitiyPerCustomer(long customerID) throws ServerArchipelException;

	boolean isMasterAccountInheritPriceList(long customerID) throws ServerArchipelException;

	boolean isNonBusinessDayForPlant(long plantId, long id) throws ServerArchipelException;

	boolean isReturnSameContainer(long customerID) throws ServerArchipelException;

	boolean isWebUserCustDefaultInvoicedProcessedbyBU(long customerID, long plantID) throws ServerArchipelException;

	Collection loadAllCustomerInvoiceAppendixes(long customerID) throws ServerArchipelException;

	ArrayList loadAllCustomersPerClusters(long customerID) throws ServerArchipelException;

	/**
	 * contactNumber is an int while the customer ID is a long.
	 */
	ContactPerson loadContactPersonByNumber(int contactNumber, long customerID) throws ServerArchipelException;

	PersistentObject loadContractPOCustomer(long id, long contractCustomerID) throws ServerArchipelException;

	/**
	 * Takes the number as a plain Object, with searchForNotExisting as the only flag.
	 */
	Customer loadCustForSearchField(Object number, boolean searchForNotExisting) throws ServerArchipelException;

	/**
	 * Takes a Customer and returns a Customer; the declaration does not say whether the same
	 * object comes back.
	 */
	Customer loadCustomerGarmentDispenserAndLockerManagement(Customer cust) throws ServerArchipelException;

	/**
	 * Returns void although it takes a Customer, so any result must come through changes to that
	 * object or to other state.
	 */
	void loadCustomerResidentialSettings(Customer customer) throws ServerArchipelException;

	ArrayList<Day> loadDepartmentDeliveryDays(long departmentID, int typeOfMerchandise) throws ServerArchipelException;

	ProductListPerCustomer loadPLPCminInfo(long plpcID) throws ServerArchipelException;

	/**
	 * printASCIIOrderForm and printXMLOrderForm each have a form taking a raw list of route
	 * controls and a single form taking a RouteControl and a list of Long lines.
	 */
	void printASCIIOrderForm(ArrayList routeControlsForOrderForm) throws ServerArchipelException;

	void printASCIIOrderForm(RouteControl rc, ArrayList<Long> lines) throws ServerArchipelException;

	void printXMLOrderForm(ArrayList routeControlsForOrderForm, String printerLocation) throws ServerArchipelException;

	/**
	 * The single XML form returns a boolean, where the other print methods return nothing.
	 */
	boolean printXMLOrderForm(RouteControl rc, String printerLocation, ArrayList<Long> lines)
			throws ServerArchipelException;

	long processCompliancyTemplateLines(CompliancyTemplate ct, ArrayList dataArray) throws ServerArchipelException;

	/**
	 * processDirectImp_ContractPO and processDirectImp_ContractPOInvLnType take an import row ID
	 * and a systemUserID and return an int; the reprocess methods below take a String instead.
	 */
	int processDirectImp_ContractPO(long imp_ContractPOID, long systemUserID) throws ServerArchipelException;

	int processDirectImp_ContractPOInvLnType(long imp_ContractPOInvLineTypeID, long systemUserID)
			throws ServerArchipelException;

	/**
	 * The end date is passed as a long named dfEndDateLong beside the ContractCustomer.
	 */
	void processEndCustomerContract(CallbackObject callbackObject, ContractCustomer contractCustomer,
			long dfEndDateLong) throws ServerArchipelException;

	/**
	 * Both recordLost methods take a CallbackObject and SelectionCriteria; only
	 * recordLostCustomer_calcResValAndCreateInvoice returns anything, a SelectionCriteria.
	 */
	void recordLostCust_FinalizeInvAndRagGarments(CallbackObject callbackObject, SelectionCriteria sc)
			throws ServerArchipelException;

	SelectionCriteria recordLostCustomer_calcResValAndCreateInvoice(CallbackObject callbackObject, SelectionCriteria sc)
			throws ServerArchipelException;

	void reprocessImp_ContractPO(String text) throws ServerArchipelException;

	void reprocessImp_ContractPOInvLineType(String text) throws ServerArchipelException;

	boolean sameCutOffDate(long customerID) throws ServerArchipelException;

	/**
	 * The store and save methods that take raw lists leave the element type to the implementation.
	 */
	void saveCustomerInvoiceBudgets(ArrayList dataArray) throws ServerArchipelException;

	void setIncludeNotActivityRelCharges(long customerID, long activityID) throws ServerArchipelException;

	void storeAllCustomerBudgetUnits(long customerID, ArrayList<CustomerBudgetUnit> data)
			throws ServerArchipelException;

	void storeAllCustomerInvoiceAppendixes(long id, ArrayList dataArray) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList after storing, unlike storeAllCustomerBudgetUnits and
	 * storeAllNonBusinessDays, which return void.
	 */
	ArrayList storeAllCustomerSpecialCharges(long parentObjectID, ArrayList newSpecialCharges)
			throws ServerArchipelException;

	void storeAllNonBusinessDays(ArrayList updatedDays) throws ServerArchipelException;

	/**
	 * Returns a boolean and takes both the schemes and the delivery days as raw ArrayLists, plus
	 * cmbDeliverySchemeID and a long named id.
	 */
	boolean storeCustomerDeliverySchemes(long customerID, long cmbDeliverySchemeID, ArrayList customerDeliverySchemes,
			ArrayList deliveryDays, long id) throws ServerArchipelException;

	void storeNonBusinessDaysAndTempStops(ArrayList updatedDays, boolean flag) throws ServerArchipelException;

	/**
	 * Takes two PredefinedContactNotes objects of the same type, so which is which rests on
	 * position alone.
	 */
	void switchSequenceSpeedNotes(PredefinedContactNotes predefinedContactNotes,
			PredefinedContactNotes predefinedContactNotes2) throws ServerArchipelException;

	/**
	 * transferCustomer and transferRoute both take from and to BusinessUnit, testRun and
	 * isProcessBU, but in different orders: testRun comes last here and before isProcessBU in
	 * transferRoute.
	 */
	boolean transferCustomer(CallbackObject pl, Customer customer, BusinessUnit fromBU, BusinessUnit toBU,
			PlantDepartment plantDep, boolean isProcessBU, boolean testRun) throws ServerArchipelException;

	boolean transferRoute(CallbackObject pl, Route route, BusinessUnit fromBU, BusinessUnit toBU, boolean testRun,
			boolean isProcessBU) throws ServerArchipelException;

	void updateAllCustomersForCurrentPlant(long currObjID, boolean selected) throws ServerArchipelException;

	void updateContractCustomer(ContractCustomer contractCustomer) throws ServerArchipelException;

	void updateCostCenterDeleteOldAddress(CostCenter cc, long prevAddressID) throws ServerArchipelException;

	void updateCustomerActivities(CustomerActivities po) throws ServerArchipelException;

	/**
	 * Four adjacent booleans named isIdentifier1Changed to isIdentifier4Changed, so their order is
	 * kept only by position.
	 */
	void updateCustomerEdiValues(long objectID, boolean isIdentifier1Changed, boolean isIdentifier2Changed,
			boolean isIdentifier3Changed, boolean isIdentifier4Changed) throws ServerArchipelException;

	void updateCustomerSurveyTypeDate(long customerID, long id, long id2) throws ServerArchipelException;

	/**
	 * updateAllDip and inactivateSDL are adjacent booleans after the Department, told apart only
	 * by position.
	 */
	void updateDepartment(Department dep, boolean updateAllDip, boolean inactivateSDL) throws ServerArchipelException;

	void updatePatientDays(ArrayList lines, long custID, int selYear) throws ServerArchipelException;

	void updatePriceListsPerCustomersEndDate(long priceListPerCustomerID, long id) throws ServerArchipelException;

	/**
	 * priceUpdateListType is a list of GeneralPriceList here but an int in updatePrices;
	 * availableTypes is a second list of the same element type.
	 */
	void updatePricePerChain(CallbackObject callbackObject, long businessUnitID, boolean updateChainPriceList,
			boolean allChains, String fromChainCode, String toChainCode, long currencyID, boolean allCustomers,
			long minCustomerNumber, long maxCustomerNumber, ArrayList<GeneralPriceList> priceUpdateListType,
			ArrayList<GeneralPriceList> availableTypes, boolean allPriceIndexCode, String priceIndexCode,
			boolean applyPercentage, double percentage, long id, String newPriceIndexCode, long id2, long id3,
			boolean skipProduct, boolean includeInactive, boolean canCommit) throws ServerArchipelException;

	/**
	 * Takes 65 arguments, largely all flags paired with from and to bounds, the apply switches
	 * with their percentage, fixed amount and currency values, and canCommit; many neighbours
	 * share a type, so a shifted argument can still compile.
	 */
	void updatePrices(CallbackObject callbackObject, long businessUnitID, boolean updateGeneralPriceList,
			int priceUpdateListType, boolean allPriceIndexCode, String fromPriceIndexCode, String toPriceIndexCode,
			boolean allPriceList, String fromPriceCode, String toPriceCode, boolean allMarketSegments,
			String fromMarketSegmentCode, String toMarketSegmentCode, boolean allChains, String fromChainCode,
			String toChainCode, boolean allCustomers, long minCustomerNumber, long maxCustomerNumber,
			boolean allProductGroups, boolean allProducts, boolean allSizes, boolean allFinishingMethods,
			boolean allWeighingCategories, boolean allRepairTypes, boolean allChanges, boolean allSpecialCharges,
			boolean allWearerFunction, String fromProductGroupCode, String toProductGroupCode, String fromProductCode,
			String toProductCode, String fromSizeCode, String toSizeCode, String fromFinishingMethodCode,
			String toFinishingMethodCode, String fromWeighingCategoryCode, String toWeighingCategoryCode,
			long fromChanges, long toChanges, long fromFrequency, long toFrequency, String fromRepairType,
			String toRepairType, String fromSpecialChargeCode, String toSpecialChargeCode,
			String fromWearerFunctionCode, String toWearerFunctionCode, boolean updateFixedRepairPrice,
			boolean updatePerMinutePrice, boolean applyPercentage, double percentage, boolean applyFixedAmount,
			double fixedAmount, boolean applyCurrency, long currencyID, long id, boolean skipProduct,
			boolean excludeAniversary, boolean includeInactive, boolean canCommit, String text,
			boolean allBudgetProtectionComponents, int fromBudgetProtectionComponent, int toBudgetProtectionComponent)
			throws ServerArchipelException;

	void updateRentBusinessUnit(long processBusinessUnitID, long customerID, long activityID, long prevProcessBuID)
			throws ServerArchipelException;

	/**
	 * Takes the ints selectZIPCode and selectReplace, then the current and new sales person each
	 * as a long ID and a String, plus canCommit and a trailing String.
	 */
	void updateSalesPerson(CallbackObject callbackObject, int selectZIPCode, String zipCode, int selectReplace,
			long currentSalesPersonID, String currentPerson, long newSalesPersonID, String newPerson, boolean canCommit,
			String text) throws ServerArchipelException;

	/**
	 * recNum is a boxed Long, so null compiles here, beside a String plantNumber and an int.
	 */
	void updateStatusForCRMI(long recID, String plantNumber, Long recNum, int number) throws ServerArchipelException;

	/**
	 * Takes a typed list of TargetUsagePerBudgetUnit, the element type that
	 * getTargetUsagePerBudgetUnit returns.
	 */
	void updateTargetUsagesPerBudgetUnit(ArrayList<TargetUsagePerBudgetUnit> data) throws ServerArchipelException;

	/**
	 * Checks by SelectionCriteria, whereas getPostalCode looks up by a zip code String and a long.
	 */
	boolean zipCodeExists(SelectionCriteria sc) throws ServerArchipelException;
}
