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

	void addChainAndNationalAccount(CustomerInterface rec) throws ServerArchipelException;

	long addCostCenter(PersistentObject costCenter) throws ServerArchipelException;

	long addCostCenterGroup(CostCenterGroup costCenterGroup) throws ServerArchipelException;

	long addCustomerActivities(CustomerActivities custAct) throws ServerArchipelException;

	long addDepartment(Department po) throws ServerArchipelException;

	long addDistributionPoint(DistributionPoint distrPoint) throws ServerArchipelException;

	boolean areLockersLinkedToSubCustomer(long id) throws ServerArchipelException;

	boolean areMonthsDefinedforCustomer(long id) throws ServerArchipelException;

	boolean arePeriodsDefined() throws ServerArchipelException;

	boolean canChangeCutOffDate(long id, long id2) throws ServerArchipelException;

	boolean canInactivateContactPerson(long id) throws ServerArchipelException;

	void convertProductsForCustomer(CallbackObject callbackObject, String text, int customerSelection, long customerId,
			boolean testRun) throws ServerArchipelException;

	void cplRenewal(CallbackObject callbackObject, long id, long id2, long minCustomerNo, long maxCustomerNo,
			String minProduct, String maxProduct, long frequencyID, String minCluster, String maxCluster,
			boolean testRun) throws ServerArchipelException;

	void createInvoiceLinesTypesForCustomerBudget(long id, ArrayList allCustomerBudgetLineTypes)
			throws ServerArchipelException;

	void createOrStoreCustomerEfficiencyCheck(CustomerEfficiencyCheck customerEfficiencyCheck)
			throws ServerArchipelException;

	void createStopForCustomer(CallbackObject callbackObject, long id, long id2, long number, boolean flag,
			boolean flag2) throws ServerArchipelException;

	boolean customerHasCostCenterSpecificSpecialCharge(long id) throws ServerArchipelException;

	void deleteAllWEBUserDepartments(long id) throws ServerArchipelException;

	void deleteContractPOCustomer(long id, long id2) throws ServerArchipelException;

	void deleteCustomer(long id) throws ServerArchipelException;

	void deleteCustomerActivities(long id, long id2, long id3, boolean flag) throws ServerArchipelException;

	void deleteCustomerCoverPageInfo(long id) throws ServerArchipelException;

	void deleteCustomerInvoiceAppendix(long customerID, long id) throws ServerArchipelException;

	void deleteDepartment(long id) throws ServerArchipelException;

	void deleteInvoiceLinesTypesForCustomerBudget(long id) throws ServerArchipelException;

	void deletePriceIndexHistory(PriceIndexHistory priceIndexHistory) throws ServerArchipelException;

	void deleteStopsForCustomer(long id, long id2, ArrayList arrayList) throws ServerArchipelException;

	boolean doesAllBUinUsedHaveNewActivity(long id, long id2, long id3) throws ServerArchipelException;

	Collection dynamicGetDepartmentCollection(SelectionCriteria sc) throws ServerArchipelException;

	void enforceCustomerBillingComment(CustomerBillingComment cbc) throws ServerArchipelException;

	CustomerBudgetProtection enforceCustomerBudgetProtection(long id,
			ContractComponentBgProtection contractComponentBgProtection) throws ServerArchipelException;

	void enforceCustomerPrices(long id, ArrayList customerPriceList, Class<?> poClass) throws ServerArchipelException;

	boolean existCustomerBudgetUnit(SelectionCriteria sc) throws ServerArchipelException;

	boolean existsActiveContractsWithOldScheduledEndDate(long id, long id2) throws ServerArchipelException;

	boolean existsBillingForContractProduct(long id) throws ServerArchipelException;

	boolean existsContractsWithOldScheduledEndDate(long id, long id2) throws ServerArchipelException;

	boolean existsCustomerBudgetDefForCust(long id, long id2, long id3) throws ServerArchipelException;

	boolean existsCustomerBudgetDefinition(long customerId, long id, long dateL) throws ServerArchipelException;

	boolean existsCustomersForBUPerUserGroup(long id) throws ServerArchipelException;

	boolean existsCustomersForDebtor(long id, boolean flag, long id2) throws ServerArchipelException;

	String existsDepartmentsForWebUsers(long custID, long id) throws ServerArchipelException;

	boolean existsTransportArticleForConsumptionPoint(long id, ArrayList selectedRows) throws ServerArchipelException;

	void exportToProteus(CallbackObject callbackObject, long minCustomerNo, long maxCustomerNo, boolean expCust,
			boolean expDept, int selectedValue) throws ServerArchipelException;

	long externalUpdatePrices(long customerID) throws ServerArchipelException;

	long externalUpdatePrices(long generalWashPriceListID, long generalRentPriceListID,
			long generalReplacementPriceListID, long generalSalesPriceListID, long generalWeightsPriceListID,
			long generalRepairPriceListID) throws ServerArchipelException;

	long generateUsageTargets(long customerID, long budgetUnitID, long targetUsageDate, int adjustmentPercentage,
			int periodType, int startYear, int endYear, int startMonth, int endMonth) throws ServerArchipelException;

	PersistentObject getAbsObjectForErpObject(long transferId, int number) throws ServerArchipelException;

	Address getAddressForCustomer(long id, String text) throws ServerArchipelException;

	ArrayList<Contract> getAllActiveContractAs(long id, long id2, long id3, long id4) throws ServerArchipelException;

	Collection getAllBudgetsOrNoBudgetsDepartment(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllChainsForDebtorsOfBusinessUnit(long businessUnitID) throws ServerArchipelException;

	ArrayList getAllContactPersonsPerCustomer(long customerID, boolean onlyActive) throws ServerArchipelException;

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

	ArrayList getAllCostCentersPerCustomerAndCostCenterGroup(long customerID, long costCenterGroupID)
			throws ServerArchipelException;

	ArrayList<CustomerActivities> getAllCustomerActivitiesExtraInfo(long id) throws ServerArchipelException;

	ArrayList<CustomerActivities> getAllCustomerActivitiesExtraInfo(long id, int number, boolean flag)
			throws ServerArchipelException;

	ArrayList getAllCustomerActivitiess(SelectionCriteria sc1) throws ServerArchipelException;

	ArrayList getAllCustomerActivitiess(long customerID) throws ServerArchipelException;

	ArrayList getAllCustomerBudgetDefinition(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllCustomerDeliveryDays(long customerID) throws ServerArchipelException;

	Collection getAllCustomerInvoiceBudgetsPerYear(SelectionCriteria conditions) throws ServerArchipelException;

	ArrayList getAllCustomerNonBusinessDays(long customerID, int year) throws ServerArchipelException;

	ArrayList getAllCustomerSurveyTypes(long customerID) throws ServerArchipelException;

	ArrayList getAllCustomerTransportArticles(long customerID) throws ServerArchipelException;

	List<DTOCustomerContractCompliancy> getAllCustomersForContract(long id) throws ServerArchipelException;

	ArrayList getAllCustomersForPayBySearchFieldTable(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllCustomersForSearchField(Object value, SelectionCriteria sc, boolean flag, boolean flag2)
			throws ServerArchipelException;

	ArrayList getAllCustomersForSearchField(Object value, SelectionCriteria sc, boolean flag, boolean flag2,
			String text, ArrayList<Integer> allowedGarmentInsurances) throws ServerArchipelException;

	ArrayList getAllDeliveryPointsPerCustomer(long customerID, boolean onlyActive) throws ServerArchipelException;

	ArrayList getAllDeliveryPointsPerCustomer(long id, String text, boolean flag) throws ServerArchipelException;

	ArrayList getAllDeliveryPointsPerCustomerForMainCustomerDeliveryPoints(long customerID,
			SelectionCriteria conditions) throws ServerArchipelException;

	ArrayList getAllDepartmentNonBusinessDays(long customerID, long departmentID, int year)
			throws ServerArchipelException;

	ArrayList getAllDepartmentsPerCustomer(long customerID, boolean onlyActive, long id,
			boolean considerAllocationMethod, int number, boolean pwbCheck, boolean loadDeliveryDays)
			throws ServerArchipelException;

	ArrayList getAllDepartmentsPerCustomerPerPlantDep(long customerID, boolean onlyActive, long plantDepartmentID)
			throws ServerArchipelException;

	ArrayList getAllDistributionPointsForCustomer(long customerID, String text) throws ServerArchipelException;

	ArrayList getAllDistributionPointsPerCustomer(long id, boolean flag) throws ServerArchipelException;

	ArrayList getAllDistributionPointsPerCustomer(Long cID, boolean flag, long id) throws ServerArchipelException;

	ArrayList getAllDistributionPointsPerDepartment(long departmentID, boolean onlyActive)
			throws ServerArchipelException;

	ArrayList getAllDistributionPointsPerDepartment(long departmentID, boolean onlyActive, boolean loadMore)
			throws ServerArchipelException;

	ArrayList<GeneralPriceList> getAllGeneralPriceListForCombo(long contractID, int priceType)
			throws ServerArchipelException;

	ArrayList getAllLinkDistributionPointsForDepartment(long customerNumber, long departmentNumber)
			throws ServerArchipelException;

	ArrayList getAllMasterAgreementsForSearchField(SelectionCriteria criteria) throws ServerArchipelException;

	ArrayList<MasterAgreement> getAllMasterAgreementsForSearchFieldByCode(SelectionCriteria sc)
			throws ServerArchipelException;

	Collection getAllMonthlyPatientDaysPerYearCustomer(int number, long id, int number2, boolean flag)
			throws ServerArchipelException;

	ArrayList getAllPayByCustomersForComboPerBU(int number, boolean sendPayByList, String minBUCode, String maxBUCode)
			throws ServerArchipelException;

	ArrayList getAllPayByCustomersForSearchField(Object value, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllPlantNonBusinessDays(long id, int year) throws ServerArchipelException;

	ArrayList<Integer> getAllPriceTypeAvailable() throws ServerArchipelException;

	ArrayList getAllSurveyScores(long id, long id2, long id3, long id4, boolean flag, String text)
			throws ServerArchipelException;

	List<WEBUserDepartment> getAllWebUserCustomerDepartments(long id) throws ServerArchipelException;

	Collection getAllWeeklyPatientDaysPerYearCustomer(int number, long id, int number2, int number3, int number4,
			boolean flag) throws ServerArchipelException;

	ArrayList<ContractPriceList> getAvailableContractPriceLists(long id, long id2, long id3)
			throws ServerArchipelException;

	ArrayList<ContractProduct> getAvailableContractProducts(long id) throws ServerArchipelException;

	ArrayList<ContractProduct> getAvailableContractProductsForCustomer(long id, long id2)
			throws ServerArchipelException;

	ArrayList<ContractPurchaseOrder> getAvailableContractPurchaseOrders(long id, long id2, long id3, List<Long> buIds)
			throws ServerArchipelException;

	long getBulkDeliveryDepartment(long custID) throws ServerArchipelException;

	int getClusterFinancialYearStart(long id, long id2) throws ServerArchipelException;

	ArrayList getClustersForPlant(long id) throws ServerArchipelException;

	ArrayList getCollectionByCustomerNumberRange(long minCustomerNo, long maxCustomerNo) throws ServerArchipelException;

	ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	Collection getCollectionForMissingPrices(long customerID, int priceType, long id) throws ServerArchipelException;

	String getCommunicationMethodCodeForPrintingOrderForms(long id) throws ServerArchipelException;

	Collection getCompliancyTemplateLines(long id) throws ServerArchipelException;

	ContactPerson getContactPerson(long customerID, long surveyTypeID) throws ServerArchipelException;

	ArrayList<ContractAttribute> getContractAttributes(long id) throws ServerArchipelException;

	ContractBillingComments getContractBillingCommentsForIDAndType(long id, int number) throws ServerArchipelException;

	Collection<?> getContractPurchaseOrdersForContractCustomerID(long id) throws ServerArchipelException;

	ArrayList<ContractPurchaseOrder> getContractPurchaseOrdersForPurchaseOrderToCustomerCombo(
			ContractCustomer contractCustomer) throws ServerArchipelException;

	Country getCountryForCustomerBU(long id) throws ServerArchipelException;

	CustomerActivities getCustomerActivities(long customer_id, long id, long id2) throws ServerArchipelException;

	Customer getCustomerAndDeliverySchemes(long customerID) throws ServerArchipelException;

	Currency getCustomerCurrency(long customerID) throws ServerArchipelException;

	InvoiceFrequency getCustomerDefaultFrequency(long id) throws ServerArchipelException;

	ArrayList getCustomerDeliverySchemeForDay(long customerId, int drivingDay, boolean flag)
			throws ServerArchipelException;

	PersistentObject getCustomerDeliverySchemePerWeek(long id, long id2) throws ServerArchipelException;

	ArrayList getCustomerDeliverySchemes(long id) throws ServerArchipelException;

	Collection getCustomerDetailsDataContainer(SelectionCriteria sc) throws ServerArchipelException;

	PersistentObject getCustomerEDIInfo(long oID) throws ServerArchipelException;

	Customer getCustomerForLCTTransaction() throws ServerArchipelException;

	Customer getCustomerInfo(long customerID) throws ServerArchipelException;

	Customer getCustomerInfo(long custID, boolean flag) throws ServerArchipelException;

	ArrayList getCustomerInfoForCFD(long id) throws ServerArchipelException;

	Customer getCustomerInfoForCostCenter(long customerId) throws ServerArchipelException;

	Customer getCustomerInfoWithRestrict(long id) throws ServerArchipelException;

	CustomerInternetOptions getCustomerInternetOptionsForCustomer(long id) throws ServerArchipelException;

	String getCustomerLanguageCode(long id) throws ServerArchipelException;

	CustomerLockerManagement getCustomerLockerManagement(long id) throws ServerArchipelException;

	Customer getCustomerMinimalInfo(long customerID) throws ServerArchipelException;

	long getCustomerMonthEndDate(long id, Integer toYear, Integer month) throws ServerArchipelException;

	long getCustomerMonthStartDate(long id, Integer fromYear, Integer fromMonth) throws ServerArchipelException;

	long getCustomerPlantID(long id) throws ServerArchipelException;

	Customer getCustomerRelatedInfo(long customerID) throws ServerArchipelException;

	Customer getCustomerRelatedInfo(long id, boolean flag) throws ServerArchipelException;

	ArrayList getCustomerSRCData(CallbackObject pl, SelectionCriteria sc, boolean flag, boolean flag2, Object value,
			ArrayList<Integer> allowedGarmentInsurances) throws ServerArchipelException;

	Customer getCustomerWithCBI(long id, boolean flag) throws ServerArchipelException;

	long getCustomerWithNonBusinessDay(ArrayList stops, long id) throws ServerArchipelException;

	Collection getCustomersForInvoiceCluster(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getCustomersForTemporaryAssignmentComboBox(long uniqueItemID) throws ServerArchipelException;

	ArrayList getCustomersToPrintOrderForm(RouteControl rc2) throws ServerArchipelException;

	ArrayList getCustomersToPrintOrderForm(long id, int selectionOn, String minDepotCode, String maxDepotCode,
			long minRouteNo, long maxRouteNo, long minCustomerNo, long maxCustomerNo, String minCommMeth,
			String maxCommMeth, long languageID, long plantID) throws ServerArchipelException;

	long getCutOffDate(long id, long id2, boolean flag, InvoiceFrequency invoiceFrequency,
			boolean hasInvoicePerActivity) throws ServerArchipelException;

	long getCutOffDate(long id, long id2, Object value, InvoiceFrequency invoiceFrequency,
			boolean hasInvoicePerActivity, boolean flag) throws ServerArchipelException;

	long getDefIDPerCountry(long id) throws ServerArchipelException;

	TransportArticle getDefaultCustomerTransportArticle(long customerID) throws ServerArchipelException;

	List<PhoneFaxDefinition> getDefaultPhoneFaxDefinition(long id) throws ServerArchipelException;

	CharacteristicPredefValue getDefaultValueForCharacteristicID(long id) throws ServerArchipelException;

	List<Day> getDeliveryDaysForOrderDeadLine(long id) throws ServerArchipelException;

	ArrayList getDeliveryDaysPerCustomer(long customer_id, int number) throws ServerArchipelException;

	DeliveryPoint getDeliveryPointForDistribPoint(long distributionPointID) throws ServerArchipelException;

	Collection getDetailsPriceUpdateHistory(SelectionCriteria conditions) throws ServerArchipelException;

	DTOGenerateDeliveryNote getDistributionPointForCustomerDelPointDelivScan(ArrayList scanAndCountList,
			long processingBusinessUnitId, long id) throws ServerArchipelException;

	ArrayList getDistributionPointForCustomerDelivPoint(long id, long id2, boolean flag, boolean flag2)
			throws ServerArchipelException;

	DistributionPoint getDistributionPointInfo(long id) throws ServerArchipelException;

	ArrayList<DialogFlexFields> getErpFlexFieldsForCustomer(long number) throws ServerArchipelException;

	String getExtraname1ByCustomerId(long id) throws ServerArchipelException;

	CustomerActivities getFirstCustomerActivities(long customerID) throws ServerArchipelException;

	long getFirstFreeCustomerNumber() throws ServerArchipelException;

	long getFirstFreeCustomerNumber(Object defaultCustomerMin, Object defaultCustomerMax)
			throws ServerArchipelException;

	Customer getInfoCustomerForWorkOrder(Customer cust) throws ServerArchipelException;

	ArrayList getInvoiceLinesTypesForCustomerBudget(long id) throws ServerArchipelException;

	Language getLanguageForCustomer(long customerID) throws ServerArchipelException;

	long getLastCutOffDate(long id, boolean flag) throws ServerArchipelException;

	ArrayList getMainCustDelPointForDelPoint(long deliveryPointID, Object value) throws ServerArchipelException;

	ArrayList getMarketSegmentCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	Customer getMaxCustomer(boolean flag, boolean flag2, long currentBusinessUnitID, boolean flag3, boolean flag4)
			throws ServerArchipelException;

	Customer getMaxCustomer(boolean flag, boolean flag2, long id, boolean flag3,
			SelectionCriteria selectionCriteriaForCustomerSearchField) throws ServerArchipelException;

	long getMaxCustomerNumber() throws ServerArchipelException;

	java.sql.Date getMaxCutOffDate(long customerID) throws ServerArchipelException;

	Customer getMaxDebtor(boolean flag, boolean flag2, long id) throws ServerArchipelException;

	Customer getMaxInvCustomer(long id, long id2) throws ServerArchipelException;

	long getMaxLegacyCustomerNumber() throws ServerArchipelException;

	Customer getMinCustomer(boolean flag, boolean flag2, long currentBusinessUnitID, boolean flag3, boolean flag4)
			throws ServerArchipelException;

	Customer getMinCustomer(boolean flag, boolean flag2, long id, boolean flag3,
			SelectionCriteria selectionCriteriaForCustomerSearchField) throws ServerArchipelException;

	Customer getMinDebtor(boolean flag, boolean flag2, long id) throws ServerArchipelException;

	Customer getMinInvCustomer(long id, long id2) throws ServerArchipelException;

	Customer getMinMaxCustomer(boolean flag, boolean flag2, boolean flag3, long id, boolean flag4, boolean flag5,
			boolean flag6, int number, boolean flag7, boolean flag8, boolean flag9, Object value, boolean flag10)
			throws ServerArchipelException;

	ArrayList getMonthsPerYear(long customerID, int year) throws ServerArchipelException;

	long getMostRecentCutOffDateFromClusters(ArrayList clusters) throws ServerArchipelException;

	long getNextAvailableDistributionPointNumber(long id) throws ServerArchipelException;

	long getNoOfPatientDays(int number, long customerID, int year, int year2, int minmonth, int maxmonth,
			long minDepartmentCode, long maxDepartmentCode, boolean adjPatientDays, Object value)
			throws ServerArchipelException;

	ArrayList getNoOfPatientDaysPerCostCentre(int number, long customerID, int year, int minmonth, int maxmonth,
			long minDepartmentCode, long maxDepartmentCode, boolean flag, boolean flag2, String minProduct,
			String maxProduct, boolean flag3, String minSize, String maxSize, boolean flag4, String minFinishingMethod,
			String maxFinishingMethod, boolean flag5, String minProductGroup, String maxProductGroup, boolean flag6,
			String minActivityCode, String maxActivityCode, long id, long id2) throws ServerArchipelException;

	ArrayList getPLPCBudgetProducts(long id, long id2, long id3, boolean flag) throws ServerArchipelException;

	ProductListPerCustomer getPLPCWithSameShortCountCode(long id, String text, long id2, long id3, long id4)
			throws ServerArchipelException;

	POUpdateInfo getPOUpdateInfo(String text, long id) throws ServerArchipelException;

	String getPathToOpenFile(long customerID) throws ServerArchipelException;

	long getPeriodEndDate(Integer toYear, int toPeriod) throws ServerArchipelException;

	long getPeriodStartDate(Integer fromYear, int fromPeriod) throws ServerArchipelException;

	ArrayList getPeriodYears() throws ServerArchipelException;

	ArrayList getPeriodsForYear(int year) throws ServerArchipelException;

	long getPhoneFaxDefID(long id) throws ServerArchipelException;

	ArrayList getPostalCode(String text, long id) throws ServerArchipelException;

	long getProcessBUForPWBProduct(long id, long id2) throws ServerArchipelException;

	long getProcessBUForProduct(long customerID, long productID) throws ServerArchipelException;

	ArrayList getProductsSizesFinishingMethodsFromSDL(long id, long lastCustomer, long lastProduct, long lastSize,
			long id2) throws ServerArchipelException;

	ArrayList getRandomSurveyContactPerson(long id) throws ServerArchipelException;

	List<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnit(long lastCustomer, long id, long id2, long id3,
			long selectedBudgetUnitID, long id4, long id5, long id6, long id7, long id8) throws ServerArchipelException;

	ArrayList getTargetUsagePerBudgetUnitForCustomer(long id, long id2, long id3) throws ServerArchipelException;

	List<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnitHistory(TargetUsagePerBudgetUnit tubu)
			throws ServerArchipelException;

	Country getTaxableCountry() throws ServerArchipelException;

	ArrayList getTransparencyOverview(long custNumber, int custType, int number) throws ServerArchipelException;

	Address getVisitAddressByCustomerId(long id) throws ServerArchipelException;

	long getWOCustomerRelatedID(Customer customer, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException;

	Wearer getWearerByEmail(String emailAddress) throws ServerArchipelException;

	Wearer getWearerWithEmptyOrDuplicateAdminNumber(long id) throws ServerArchipelException;

	WEBUser getWebUserCustomerLinked(long id, long id2) throws ServerArchipelException;

	ArrayList getYears(long customerID) throws ServerArchipelException;

	boolean hasDeliveriesForNonBusinessDays(int param, long id, long id2, long id3) throws ServerArchipelException;

	boolean hasDirectInvoicesForNonBusinessDay(long id, long id2) throws ServerArchipelException;

	long importExternalPrices() throws ServerArchipelException;

	void inactivateCustomers(CallbackObject pl, long minCustomer, long maxCustomer, SelectionCriteria sc,
			boolean testRun) throws ServerArchipelException;

	boolean isActivitiyPerCustomerCombinable(long id, long id2, long id3, long id4, long id5, long id6)
			throws ServerArchipelException;

	boolean isCustomerAccesibleForUserGroup(long id, long id2, boolean flag, boolean flag2)
			throws ServerArchipelException;

	boolean isCustomerCommMethodOrder(ArrayList customers) throws ServerArchipelException;

	boolean isCustomerProcessedByBusinessUnit(long customerID, long id) throws ServerArchipelException;

	boolean isCustomerProcessedOrInvoicedByBU(long id, long id2, boolean flag, boolean flag2)
			throws ServerArchipelException;

	boolean isCustomerUsingMerchandiseBuyoutCharge(long customerID) throws ServerArchipelException;

	boolean isDefinedCustomerActivity(long id, long id2, long id3) throws ServerArchipelException;

	boolean isFirstActivitiyPerCustomer(long id) throws ServerArchipelException;

	boolean isMasterAccountInheritPriceList(long id) throws ServerArchipelException;

	boolean isNonBusinessDayForPlant(long plantId, long id) throws ServerArchipelException;

	boolean isReturnSameContainer(long id) throws ServerArchipelException;

	boolean isWebUserCustDefaultInvoicedProcessedbyBU(long id, long id2) throws ServerArchipelException;

	Collection loadAllCustomerInvoiceAppendixes(long customerID) throws ServerArchipelException;

	ArrayList loadAllCustomersPerClusters(long customerID) throws ServerArchipelException;

	ContactPerson loadContactPersonByNumber(int number, long id) throws ServerArchipelException;

	PersistentObject loadContractPOCustomer(long id, long id2) throws ServerArchipelException;

	Customer loadCustForSearchField(Object number, boolean searchForNotExisting) throws ServerArchipelException;

	Customer loadCustomerGarmentDispenserAndLockerManagement(Customer cust) throws ServerArchipelException;

	void loadCustomerResidentialSettings(Customer customer) throws ServerArchipelException;

	ArrayList<Day> loadDepartmentDeliveryDays(long departmentID, int typeOfMerchandise) throws ServerArchipelException;

	ProductListPerCustomer loadPLPCminInfo(long id) throws ServerArchipelException;

	void printASCIIOrderForm(ArrayList routeControlsForOrderForm) throws ServerArchipelException;

	void printASCIIOrderForm(RouteControl rc, ArrayList<Long> lines) throws ServerArchipelException;

	void printXMLOrderForm(ArrayList routeControlsForOrderForm, String printerLocation) throws ServerArchipelException;

	boolean printXMLOrderForm(RouteControl rc, String printerLocation, ArrayList<Long> lines)
			throws ServerArchipelException;

	long processCompliancyTemplateLines(CompliancyTemplate ct, ArrayList dataArray) throws ServerArchipelException;

	int processDirectImp_ContractPO(long id, long systemUserID) throws ServerArchipelException;

	int processDirectImp_ContractPOInvLnType(long id, long systemUserID) throws ServerArchipelException;

	void processEndCustomerContract(CallbackObject callbackObject, ContractCustomer contractCustomer,
			long dfEndDateLong) throws ServerArchipelException;

	void recordLostCust_FinalizeInvAndRagGarments(CallbackObject callbackObject, SelectionCriteria sc)
			throws ServerArchipelException;

	SelectionCriteria recordLostCustomer_calcResValAndCreateInvoice(CallbackObject callbackObject, SelectionCriteria sc)
			throws ServerArchipelException;

	void reprocessImp_ContractPO(String text) throws ServerArchipelException;

	void reprocessImp_ContractPOInvLineType(String text) throws ServerArchipelException;

	boolean sameCutOffDate(long id) throws ServerArchipelException;

	void saveCustomerInvoiceBudgets(ArrayList dataArray) throws ServerArchipelException;

	void setIncludeNotActivityRelCharges(long id, long id2) throws ServerArchipelException;

	void storeAllCustomerBudgetUnits(long id, ArrayList<CustomerBudgetUnit> data) throws ServerArchipelException;

	void storeAllCustomerInvoiceAppendixes(long id, ArrayList dataArray) throws ServerArchipelException;

	ArrayList storeAllCustomerSpecialCharges(long id, ArrayList newSpecialCharges) throws ServerArchipelException;

	void storeAllNonBusinessDays(ArrayList updatedDays) throws ServerArchipelException;

	boolean storeCustomerDeliverySchemes(long id, long cmbDeliverySchemeID, ArrayList customerDeliverySchemes,
			ArrayList deliveryDays, long id2) throws ServerArchipelException;

	void storeNonBusinessDaysAndTempStops(ArrayList updatedDays, boolean flag) throws ServerArchipelException;

	void switchSequenceSpeedNotes(PredefinedContactNotes predefinedContactNotes,
			PredefinedContactNotes predefinedContactNotes2) throws ServerArchipelException;

	boolean transferCustomer(CallbackObject pl, Customer customer, BusinessUnit fromBU, BusinessUnit toBU,
			PlantDepartment plantDep, boolean isProcessBU, boolean testRun) throws ServerArchipelException;

	boolean transferRoute(CallbackObject pl, Route route, BusinessUnit fromBU, BusinessUnit toBU, boolean testRun,
			boolean isProcessBU) throws ServerArchipelException;

	void updateAllCustomersForCurrentPlant(long id, boolean selected) throws ServerArchipelException;

	void updateContractCustomer(ContractCustomer contractCustomer) throws ServerArchipelException;

	void updateCostCenterDeleteOldAddress(CostCenter cc, long id) throws ServerArchipelException;

	void updateCustomerActivities(CustomerActivities po) throws ServerArchipelException;

	void updateCustomerEdiValues(long id, boolean isIdentifier1Changed, boolean isIdentifier2Changed,
			boolean isIdentifier3Changed, boolean isIdentifier4Changed) throws ServerArchipelException;

	void updateCustomerSurveyTypeDate(long id, long id2, long id3) throws ServerArchipelException;

	void updateDepartment(Department dep, boolean updateAllDip, boolean inactivateSDL) throws ServerArchipelException;

	void updatePatientDays(ArrayList lines, long custID, int selYear) throws ServerArchipelException;

	void updatePriceListsPerCustomersEndDate(long id, long id2) throws ServerArchipelException;

	void updatePricePerChain(CallbackObject callbackObject, long id, boolean updateChainPriceList, boolean allChains,
			String fromChainCode, String toChainCode, long currencyID, boolean allCustomers, long minCustomerNumber,
			long maxCustomerNumber, ArrayList<GeneralPriceList> priceUpdateListType,
			ArrayList<GeneralPriceList> availableTypes, boolean allPriceIndexCode, String priceIndexCode,
			boolean applyPercentage, double percentage, long id2, String newPriceIndexCode, long id3, long id4,
			boolean skipProduct, boolean includeInactive, boolean canCommit) throws ServerArchipelException;

	void updatePrices(CallbackObject callbackObject, long id, boolean updateGeneralPriceList, int priceUpdateListType,
			boolean allPriceIndexCode, String fromPriceIndexCode, String toPriceIndexCode, boolean allPriceList,
			String fromPriceCode, String toPriceCode, boolean allMarketSegments, String fromMarketSegmentCode,
			String toMarketSegmentCode, boolean allChains, String fromChainCode, String toChainCode,
			boolean allCustomers, long minCustomerNumber, long maxCustomerNumber, boolean allProductGroups,
			boolean allProducts, boolean allSizes, boolean allFinishingMethods, boolean allWeighingCategories,
			boolean allRepairTypes, boolean allChanges, boolean allSpecialCharges, boolean allWearerFunction,
			String fromProductGroupCode, String toProductGroupCode, String fromProductCode, String toProductCode,
			String fromSizeCode, String toSizeCode, String fromFinishingMethodCode, String toFinishingMethodCode,
			String fromWeighingCategoryCode, String toWeighingCategoryCode, long fromChanges, long toChanges,
			long fromFrequency, long toFrequency, String fromRepairType, String toRepairType,
			String fromSpecialChargeCode, String toSpecialChargeCode, String fromWearerFunctionCode,
			String toWearerFunctionCode, boolean updateFixedRepairPrice, boolean updatePerMinutePrice,
			boolean applyPercentage, double percentage, boolean applyFixedAmount, double fixedAmount,
			boolean applyCurrency, long currencyID, long id2, boolean skipProduct, boolean excludeAniversary,
			boolean includeInactive, boolean canCommit, String text, boolean allBudgetProtectionComponents,
			int fromBudgetProtectionComponent, int toBudgetProtectionComponent) throws ServerArchipelException;

	void updateRentBusinessUnit(long id, long id2, long id3, long id4) throws ServerArchipelException;

	void updateSalesPerson(CallbackObject callbackObject, int selectZIPCode, String zipCode, int selectReplace,
			long currentSalesPersonID, String currentPerson, long newSalesPersonID, String newPerson, boolean canCommit,
			String text) throws ServerArchipelException;

	void updateStatusForCRMI(long id, String plantNumber, Long recNum, int number) throws ServerArchipelException;

	void updateTargetUsagesPerBudgetUnit(ArrayList<TargetUsagePerBudgetUnit> data) throws ServerArchipelException;

	boolean zipCodeExists(SelectionCriteria sc) throws ServerArchipelException;
}
