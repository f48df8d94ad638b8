/*
 * Declares the operations on contracts, customer product lists, price and discount lists, delivery
 * dates and stops, weighing categories, compliancy, brands, purchase orders and imported EDI
 * orders. Records are named by long ids, and dates are passed as long values. Many results are raw
 * ArrayLists whose elements callers must cast. Every method except
 * existsNotCompletedWorkOrders(ArrayList) declares ServerArchipelException, and
 * releaseContractProduct and genericSaveContractProduct also declare
 * ContractProductValidationException. Several names are overloaded and told apart by their
 * parameter lists, and each method that takes a CallbackObject takes it as its first argument.
 */
package obvatia.bl.contract;

import obvatia.bl.IGenericManager;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.PriceListPerMarketSegment;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResValSchemePerPLPCReasonCode;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.delivery.ReferenceWeighing;
import obvatia.bl.delivery.ReferenceWeighingDetails;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.Activity;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.WeighingCategory;
import obvatia.callback.CallbackObject;
import obvatia.dto.contract.DTOCompliancyProductAttributes;
import obvatia.dto.contract.DTOContractCustomerForQuantityControl;
import obvatia.dto.contract.DTOContractPOMonitor;
import obvatia.dto.contract.DTOContractPONumber;
import obvatia.dto.contract.DTOContractProductPLPC;
import obvatia.dto.contract.DTOContractPurchaseOrderUsage;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;
import obvatia.dto.contract.DTOEDI_I_ContractPOLine;
import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The contract services (contracts and their customers, products, components, prices and discounts) as the
 * client and the server call them. Implemented by ContractMgr; the client gets it from
 * ProxyAppServer.getInstance().getContractMgr().
 */
public interface IContractMgr extends IGenericManager {

	/**
	 * Three uniqueness checks return a boolean: this one is scoped by customer and wcpcID, the
	 * next by contract and contract product, and isNANNumberUnique also by product. The numbers
	 * are longs, so leading zeros cannot be carried.
	 */
	boolean isEANWNumberUnique(long customerID, long wcpcID, long eanNumber) throws ServerArchipelException;

	boolean isEANNumberUnique(long contractID, long contractProductID, long eanNumber) throws ServerArchipelException;

	boolean isNANNumberUnique(long contractID, long productID, long contractProductID, long nanNumber)
			throws ServerArchipelException;

	/**
	 * Returns one WeighingCategory for the customer, with the delivery date given as a long.
	 */
	WeighingCategory getResidentialWeighingCategory(long customerID, long deliveryDate) throws ServerArchipelException;

	/**
	 * Four overloads of this name differ in argument count: three ids and two flags here, two ids
	 * and two flags next, three ids with a typed ArrayList<WeighingCategoryPerCustomer> result
	 * after that, and a seven-argument form that adds internalProcessingBU_ID and checkInternalBU.
	 * Only the three-id form has a typed result; the others return a raw ArrayList whose elements
	 * the caller must cast.
	 */
	ArrayList getAllWeighingCategoryPerCustomersByBU(long customer_id, long processBU_id, long invoiceBU_id,
			boolean callFromWeighingTicketTS, boolean checkInvoiceBU) throws ServerArchipelException;

	ArrayList getAllWeighingCategoryPerCustomersByBU(long customer_id, long processBU_id,
			boolean callFromWeighingTicketTS, boolean checkInvoiceBU) throws ServerArchipelException;

	ArrayList<WeighingCategoryPerCustomer> getAllWeighingCategoryPerCustomersByBU(long customer_id, long processBU_id,
			long invoiceBU_id) throws ServerArchipelException;

	/**
	 * The id and both period ends are longs; two raw ArrayLists carry extra where fields and their
	 * values. checkLifeSpanPriceListPerCustomer has the same parameter shape.
	 */
	boolean checkLifeSpanWeighingCategoryPerCustomer(long id, long lstartDate, long lendDate,
			ArrayList additionalWhereFields, ArrayList additionalWhereValues) throws ServerArchipelException;

	/**
	 * Looks up by customer, weighing category and a long date, and returns one
	 * WeighingCategoryPerCustomer.
	 */
	WeighingCategoryPerCustomer getWeighingCategoryPerCustomerAndActivePrice(long customerID, long weighingCategoryID,
			long ldate) throws ServerArchipelException;

	ArrayList getAllProductGroupPerCustomers(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * ProductGroupPerCustomer records are read and deleted by the customer id and product group id
	 * together rather than by one id; add returns a long, and update takes the whole object.
	 */
	PersistentObject getProductGroupPerCustomer(long customer_id, long productgroup_id) throws ServerArchipelException;

	long addProductGroupPerCustomer(ProductGroupPerCustomer obj) throws ServerArchipelException;

	void updateProductGroupPerCustomer(ProductGroupPerCustomer obj) throws ServerArchipelException;

	void deleteProductGroupPerCustomer(long customer_id, long productgroup_id) throws ServerArchipelException;

	ArrayList getDetailsAllStandardDeliverysPerCustomer(long customerID, boolean onlyActive, SelectionCriteria sc)
			throws ServerArchipelException;

	void deleteStandardDelivery(long id) throws ServerArchipelException;

	ArrayList getAllSequencesStandardDelivery(long distributionpoint_id) throws ServerArchipelException;

	/**
	 * One standard delivery line is read or deleted by its own id; the two list calls below return
	 * raw ArrayLists selected by plpcID or by sdID, while
	 * getAllStandardDeliveryLinesForContractProduct returns a typed list.
	 */
	PersistentObject getStandardDeliveryLine(long id) throws ServerArchipelException;

	void deleteStandardDeliveryLine(long id) throws ServerArchipelException;

	ArrayList getAllStandardDeliveryLinesForPLPC(long plpcID) throws ServerArchipelException;

	ArrayList getAllStandardDeliveryLinesForSD(long sdID) throws ServerArchipelException;

	/**
	 * Returns a ProductListPerCustomer object for the given plpcId, not a boolean.
	 */
	ProductListPerCustomer existsConvertedPlpc(long plpcId) throws ServerArchipelException;

	/**
	 * Two overloads share the first six parameters and differ only in the last: a
	 * Map<Long,ProductSize> here, of the type that getProductAllSizes returns, or a long
	 * deliveryDate. A null last argument selects this Map form, because null cannot be a long; a
	 * literal 0 selects the long form, because an int widens to long but cannot become a Map.
	 */
	ArrayList getAllProductContractSizes(long customerID, long productID, boolean takeSizesFromProductWhenSizeStar,
			long distributionPointID, boolean excludeConvertedPlpc, long fmID,
			java.util.Map<Long,ProductSize> productSizesMap) throws ServerArchipelException;

	ArrayList getAllProductContractSizes(long customerID, long productID, boolean takeSizesFromProductWhenSizeStar,
			long distributionPointID, boolean excludeConvertedPlpc, long fmID, long deliveryDate)
			throws ServerArchipelException;

	ArrayList getProdContractSizeDefInPriceListPerCustomer(long customerID, long productID,
			long filterForPriceListPerCustomer_CustomerID, long filterForPriceListPerCustomer_FinMethodID)
			throws ServerArchipelException;

	/**
	 * Both list loaders take SelectionCriteria, a customer id, onlyActive and loadPrices. This one
	 * adds two quantity-loading flags and one visibleColumn String; the next adds visibleColumns
	 * and enableRentOnStockAtCustomerLevel.
	 */
	ArrayList getDetailsAllProductListsPerCustomer(SelectionCriteria sc, long customerID, boolean onlyActive,
			boolean loadPrices, boolean loadRentalQuantity, boolean loadFixedQuantity, String visibleColumn)
			throws ServerArchipelException;

	ArrayList getAllProductListsPerCustomer(SelectionCriteria sc, long customerID, boolean onlyActive,
			boolean loadPrices, String visibleColumns, boolean enableRentOnStockAtCustomerLevel)
			throws ServerArchipelException;

	/**
	 * Returns a long; the flag is passed together with the line, and the variant that also takes
	 * standard delivery lines and mat ordering info follows.
	 */
	long addProductListPerCustomer(ProductListPerCustomer productListPerCustomer,
			boolean createPgpcAndCustomerActivities) throws ServerArchipelException;

	/** creates the product list line with its mat ordering info and standard delivery lines (see ContractService) */
	long addProductListPerCustomerAndSDL(ProductListPerCustomer plpc, ArrayList sdlLines, MatOrderingInfo matInfo,
			long routeAssistantTransaction_ID, boolean updateActualCostReportPrice, boolean loadContractCode) throws ServerArchipelException;

	/**
	 * The object carries the new values, and three booleans accompany it.
	 */
	void updateProductListPerCustomer(ProductListPerCustomer obj, boolean updateUnderlyingSDLEndDate, boolean quitMat,
			boolean updateActualCostReportPrice) throws ServerArchipelException;

	void deleteProductListPerCustomer(long id) throws ServerArchipelException;

	/**
	 * Five lookups below take the same customer, product, size definition and finishing method ids
	 * plus a long date, and each returns one ProductListPerCustomer; only this one also takes
	 * getDummy.
	 */
	ProductListPerCustomer getProductListPerCustomerAndActivePrices(long customerID, long productID,
			long sizeDefinitionID, long finishingMethodID, long ldate, boolean getDummy) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomerForReplacementRenewal(long customerID, long productID,
			long sizeDefinitionID, long finishingMethodID, long ldate) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomerSmallInfo(long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, long ldate) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomerAndProductSize(long customerID, long productID,
			long sizeDefinitionID, long finishingMethodID, long ldate) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomerForIssue(long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, long ldate) throws ServerArchipelException;

	/**
	 * Returns a long and is the only one of three related calls that takes lookForStopMovedin and
	 * addNrDays. getNextDeliveryDateWithRouteStop takes the remaining six arguments and also
	 * returns a long, and getNextRouteStopForCustomer takes the same six and returns a RouteStop.
	 */
	long getNextDeliveryDate(long date, long customerID, long departmentID, int typeOfMerchandise,
			boolean checkNonBusinessDays, boolean lookForStopMovedin, long addNrDays, long deliveryPointID)
			throws ServerArchipelException;

	RouteStop getNextRouteStopForCustomer(long date, long customerID, long departmentID, int typeOfMerchandise,
			boolean checkNonBusinessDays, long deliveryPointID) throws ServerArchipelException;

	PersistentObject getRentalQuantityAdjustment(long id) throws ServerArchipelException;

	/**
	 * Takes the adjustment as a plain PersistentObject together with a route assistant transaction
	 * id, and returns a long.
	 */
	long addRentalQuantityAdjustment(PersistentObject obj, long routeAssistantTransaction_ID)
			throws ServerArchipelException;

	ArrayList getAllPLPDPForPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	/**
	 * Takes two ids and returns a POUpdateInfo; getCountSequencePLPDP reads a count for one
	 * distribution point and product.
	 */
	POUpdateInfo swapPLPDPCountSequences(long plpdpID1, long plpdpID2) throws ServerArchipelException;

	ArrayList getAllContractsPerCustomers(long customerID) throws ServerArchipelException;

	long getRelatedEndDate(long valContractID, long valDate, int queryForCategory) throws ServerArchipelException;

	/**
	 * Returns a PersistentObject that the caller must cast; the customer id and date are both
	 * longs.
	 */
	PersistentObject getActiveContract(long customerID, long lDate) throws ServerArchipelException;

	/**
	 * Takes the same GainLostReason and Competitor types that ContractsPerCustomer stores for a
	 * loss, with the inactive date and flagStartDate as longs and two booleans for scope.
	 */
	void recordLostBusiness(CallbackObject pl, Customer customer, boolean lostCompleteCustomer, Activity activity,
			long linactiveDate, GainLostReason lostReason, Competitor competitor, boolean markAllWearersAsInactive,
			long flagStartDate) throws ServerArchipelException;

	/**
	 * Source and target consumption points are given by id, and four booleans are passed along
	 * with them.
	 */
	void copyProductListPerDistributionPoint(CallbackObject pl, long fromConsumptionPointID, long toConsumptionPointID,
			boolean copyDeliveryStandards, boolean copyNormStockLevels, boolean copyRentalQuantities,
			boolean copyTemporaryStops) throws ServerArchipelException;

	void copyFromProductListPerCustomer(CallbackObject pl, long destinationConsumptionPointID, long customerID,
			boolean includeDEEProducts) throws ServerArchipelException;

	ArrayList getAllGeneralPriceLists(String visibleColumn, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The raw lists of customer price lists and customer discount lists are both filtered by
	 * SelectionCriteria and onlyActive.
	 */
	ArrayList getAllPriceListPerCustomers(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException;

	boolean checkLifeSpanPriceListPerCustomer(long id, long lstartDate, long lendDate, ArrayList additionalWhereFields,
			ArrayList additionalWhereValues) throws ServerArchipelException;

	ArrayList getAllDiscountListPerCustomers(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException;

	boolean existsCustomerSpecificPrice(long customerId, int priceListType) throws ServerArchipelException;

	/**
	 * Two overloads: this one takes only the price type and the lines; the next adds a parent
	 * PersistentObject, like saveAllCustomerPrices, getAllCustomerPrices and
	 * getAllCustomerDiscounts, which all take priceType together with parentPO.
	 */
	void saveAllCustomerDiscounts(int priceType, ArrayList lines) throws ServerArchipelException;

	void saveAllCustomerPrices(int priceType, PersistentObject parentPO, ArrayList prices)
			throws ServerArchipelException;

	void saveAllCustomerDiscounts(int priceType, PersistentObject parentPO, ArrayList discounts)
			throws ServerArchipelException;

	ArrayList getAllCustomerPrices(int priceType, PersistentObject parentPO) throws ServerArchipelException;

	ArrayList getAllCustomerDiscounts(int priceType, PersistentObject parentPO) throws ServerArchipelException;

	/**
	 * Takes priceComponent as an int, the same parameter that findBudgetPrice and the contract
	 * budget protection lookups take.
	 */
	ArrayList getAllBudgetProtectionCustomerPrices(PersistentObject parentPO, int priceComponent)
			throws ServerArchipelException;

	/**
	 * Returns one GenericPrice for a price type, object and long date; findPriceWithVolume adds an
	 * int quantity, and findDiscount returns a GenericDiscount for the same three arguments.
	 */
	GenericPrice findPrice(int priceType, PersistentObject po, long ldate) throws ServerArchipelException;

	GenericPrice findPriceWithVolume(int priceType, PersistentObject po, long ldate, int qty)
			throws ServerArchipelException;

	/**
	 * Takes the product list line itself rather than ids, plus an int wash price type.
	 */
	CustomerWashPrice findCustomerWashPrice(ProductListPerCustomer plpc, long ldate, int washPriceType)
			throws ServerArchipelException;

	GenericDiscount findDiscount(int priceType, PersistentObject po, long ldate) throws ServerArchipelException;

	/**
	 * Both delete calls take the price or discount object together with its int price type, not an
	 * id.
	 */
	void deleteCustomerPrice(int priceType, GenericPrice price) throws ServerArchipelException;

	void deleteCustomerDiscount(int priceType, GenericDiscount discount) throws ServerArchipelException;

	/**
	 * Both priority calls return a raw Hashtable, so keys and values must be cast;
	 * getSpecificPriceListPriority returns one int for a single price type.
	 */
	Hashtable getSpecificPriceListPriorities(long customerID, long ldate) throws ServerArchipelException;

	Hashtable getSpecificDiscountListPriorities(long customerID, long ldate) throws ServerArchipelException;

	ArrayList getCurrentCWRentPrices(ProductListPerCustomer plpc, boolean matchExactCustomerFrequency)
			throws ServerArchipelException;

	/**
	 * Takes noOfChanges as an int, then the usual customer, product, size and finishing method
	 * ids, a long date and two flags, and returns one GenericRentPrice.
	 */
	GenericRentPrice getDefaultWearerInventoryPrice(int noOfChanges, long customerID, long productID,
			long sizeDefinitionID, long finishingMethodID, long ldate, boolean useSysSettingSetPricePerChange,
			boolean fromWearerInv) throws ServerArchipelException;

	void deletePriceListPerMarketSegment(long id) throws ServerArchipelException;

	/**
	 * Price list per market segment records follow get, add, update and delete, with get and
	 * delete keyed by one long id and add returning a long.
	 */
	PersistentObject getPriceListPerMarketSegment(long id) throws ServerArchipelException;

	long addPriceListPerMarketSegment(PriceListPerMarketSegment obj) throws ServerArchipelException;

	void updatePriceListPerMarketSegment(PriceListPerMarketSegment obj) throws ServerArchipelException;

	int getSpecificPriceListPriority(long customerID, int priceType, long ldate) throws ServerArchipelException;

	/**
	 * Two overloads: the short form takes four ids, the long form adds filterDate and checkSize.
	 */
	ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException;

	ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID,
			boolean filterDate, boolean checkSize) throws ServerArchipelException;

	boolean existsPLPCForSeasonType(long seasonTypeID) throws ServerArchipelException;

	/**
	 * Both visit checks take the visit date as a long; the second also takes weekCheck.
	 */
	boolean isCustomerVisited(long lvisitDate, long customerID, boolean checkNonBusinessDays)
			throws ServerArchipelException;

	boolean isCustomerVisitedOrHasMovedInStop(long lvisitDate, long customerID, boolean checkNonBusinessDays,
			boolean weekCheck) throws ServerArchipelException;

	ArrayList getProductsInServiceDataContainer(SelectionCriteria sc, boolean loadPrices, boolean loadRentalQuantity)
			throws ServerArchipelException;

	ArrayList getPriceIndexCodes(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns a double rather than a price object.
	 */
	double getRentProductPricePerCustomer(long customerID, long productID) throws ServerArchipelException;

	/**
	 * Despite the shared prefix, existsProductListPerCustomer returns a raw ArrayList and
	 * existsPLPC an int, not booleans.
	 */
	ArrayList existsProductListPerCustomer(ProductListPerCustomer plpc) throws ServerArchipelException;

	int existsPLPC(ProductListPerCustomer plpc) throws ServerArchipelException;

	/**
	 * Takes the old and new product list lines and three ranges: department ids and codes, dip ids
	 * and codes as longs, and function ids as longs with function codes as Strings. The reason
	 * code is given both as an id and as a String.
	 */
	void changeFinishingMethod(CallbackObject pl, String dialogCode, ProductListPerCustomer plpcOld,
			ProductListPerCustomer plpcNew, int val, long minDepID, long maxDepID, long minDepCode, long maxDepCode,
			long minDipID, long maxDipID, long minDipCode, long maxDipCode, long minFunctionID, long maxFunctionID,
			String minFunctionCode, String maxFunctionCode, long reasonCodeID, String reasonCode)
			throws ServerArchipelException;

	/**
	 * The department range comes here as two Department objects, unlike the long ids of
	 * changeFinishingMethod.
	 */
	void connectTemplateMethod(CallbackObject pl, String dialogCode, ProductListPerCustomer plpc, WearerFunction wf,
			boolean bOverwriteExisting, boolean bAddFlagForMisingEmblem, boolean bRemoveFlagForMisingEmblem,
			Department min_Dep, Department max_Dep, boolean connectYN) throws ServerArchipelException;

	/**
	 * Declares no checked exception, unlike every other method here, including its four-id
	 * overload further down.
	 */
	boolean existsNotCompletedWorkOrders(ArrayList wearerInvetories);

	long getNextDeliveryDateWithRouteStop(long ldate, long customerID, long departmentID, int typeOfMerchandise,
			boolean checkNonBusinessDays, long deliveryPointID) throws ServerArchipelException;

	/**
	 * Takes the customer, the general price list and a start date, all as longs, and returns
	 * nothing.
	 */
	void copyPLPCFromPriceList(long customerID, long generalPriceListID, long startDate) throws ServerArchipelException;

	ArrayList loadAllPriceLines(GeneralPriceList generalpricelist, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Receives the old and new PriceListPerCustomer together with three booleans named add, update
	 * and delete.
	 */
	void inheritPriceListMA(CallbackObject pl, boolean add, boolean update, boolean delete,
			PriceListPerCustomer plpcOld, PriceListPerCustomer plpc) throws ServerArchipelException;

	/**
	 * ResValSchemePerPLPCReasonCode records follow add, update, get and delete, plus a raw list
	 * per plpcID.
	 */
	long addResValSchemePerPLPCReasonCode(ResValSchemePerPLPCReasonCode obj) throws ServerArchipelException;

	void updateResValSchemePerPLPCReasonCode(ResValSchemePerPLPCReasonCode obj) throws ServerArchipelException;

	PersistentObject getResValSchemePerPLPCReasonCode(long id) throws ServerArchipelException;

	ArrayList loadAllResValSchemePerPLPCReasonCode(long plpcID) throws ServerArchipelException;

	void deleteResValSchemePerPLPCReasonCode(long id) throws ServerArchipelException;

	/**
	 * Takes a product list line id and a reason code id and returns one ResidualValueScheme.
	 */
	ResidualValueScheme getResidualValSchemeForPLPCReasonCode(long plpcID, long reasonCodeID)
			throws ServerArchipelException;

	boolean isWashCOGPriceDefined() throws ServerArchipelException;

	/**
	 * Two raw lists follow: products first, then the sizes of one product.
	 */
	ArrayList getAllProductsWithCOGPrice() throws ServerArchipelException;

	ArrayList getAllSizesWithCOGPrice(long productID) throws ServerArchipelException;

	/**
	 * onlyActive is a Boolean object here, so null can be passed, unlike the primitive flags; the
	 * allowed merchandise types and billing methods come as raw ArrayLists and uniquePoolProducts
	 * as a String.
	 */
	ArrayList getAllProductListPerCustomer(long customerID, long businessUnitID, long invoiceBusinessUnitID,
			long internalProcessingBUID, Boolean onlyActive, ArrayList allowedMerchandizeTypes,
			ArrayList allowedBillingMethods, String uniquePoolProducts, boolean replaceSizeStartWithRealSizes,
			boolean loadProcessingBU, boolean useCogAllowedOnlyPLPCExt) throws ServerArchipelException;

	/**
	 * Builds a ProductListPerCustomer from the four ids and returns it to the caller.
	 */
	ProductListPerCustomer createPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	ArrayList loadAllAvailableContracts(SelectionCriteria sc, int select, String containsValue, long custID,
			long linkedToCustID) throws ServerArchipelException;

	ArrayList loadAllContractCustomers(long customerID, boolean onlyShowActive) throws ServerArchipelException;

	/**
	 * Takes the contract customers as a raw ArrayList for one customer id;
	 * loadAllContractCustomers returns a raw list for the same customer id.
	 */
	void storeAllContractCustomer(long customerID, ArrayList contracts) throws ServerArchipelException;

	/**
	 * The boolean putEndDate is passed along with the ContractCustomer.
	 */
	void putEndDateOnCustPriceLists(ContractCustomer contractCust, boolean putEndDate) throws ServerArchipelException;

	/**
	 * The two search-field loaders take the same arguments and both return raw ArrayLists.
	 */
	ArrayList getAllContractsForSearchField(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllContractsForSearchFieldTable(CallbackObject pl, SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * Returns a PersistentObject that the caller must cast.
	 */
	PersistentObject getContract(long id) throws ServerArchipelException;

	ArrayList getAllGeneralPriceListsForCombo_MA(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllContractPriceLists(long generalPriceListID) throws ServerArchipelException;

	ArrayList getContractPriceLists(SelectionCriteria sc, long contractID) throws ServerArchipelException;

	PersistentObject getContractAndBothPricelists(long contractCustID, long contractID) throws ServerArchipelException;

	ContractCustomer getActiveCustomerContract(long customerID, long lDate) throws ServerArchipelException;

	/**
	 * Unlike most add methods here, addContractAndBothPricelists returns void, so the caller gets
	 * no long back.
	 */
	void updateContractAndBothPricelists(Contract contract) throws ServerArchipelException;

	void addContractAndBothPricelists(Contract contract) throws ServerArchipelException;

	/**
	 * Contract amendments follow get, update, add and delete, with add returning a long.
	 */
	PersistentObject getContractAmendment(long id) throws ServerArchipelException;

	void updateContractAmendment(ContractAmendment obj) throws ServerArchipelException;

	long addContractAmendment(ContractAmendment obj) throws ServerArchipelException;

	void deleteContractAmendment(long id) throws ServerArchipelException;

	ArrayList getAllGeneralPriceListsForContractPriceListCombo(int priceType, long contractID)
			throws ServerArchipelException;

	/**
	 * Returns the result as a String, not as a number.
	 */
	String getMaxNumericCodeForType(int priceType) throws ServerArchipelException;

	/**
	 * Takes a ContractPriceList object and a general price list id, and returns a long.
	 */
	long connectGeneralPriceList(ContractPriceList cpl, long gplID) throws ServerArchipelException;

	void updateGeneralAndContractPriceList(PersistentObject obj) throws ServerArchipelException;

	long addGeneralAndContractPriceList(PersistentObject obj) throws ServerArchipelException;

	/**
	 * Takes two DeliveryScheme objects and returns a boolean.
	 */
	boolean matchDeliveryScheme(DeliveryScheme dScheme1, DeliveryScheme dScheme2) throws ServerArchipelException;

	/**
	 * Two overloads: the four-argument form and a five-argument form that inserts
	 * checkStopsWihtoutDistributionPoint before processingBusinessUnitID.
	 */
	ArrayList getStatusFromStopsForDateField(long distributionPointID, long customerIDOfDistribPoint, int year,
			long processingBusinessUnitID) throws ServerArchipelException;

	ArrayList getStatusFromStopsForDateField(long distributionPointID, long customerIDOfDistribPoint, int year,
			boolean checkStopsWihtoutDistributionPoint, long processingBusinessUnitID) throws ServerArchipelException;

	/**
	 * Takes the driving date as a long and returns a boolean, not a stop.
	 */
	boolean getStopForCustomerForDate(long customerID, long drivingDate, boolean checkRouteStop)
			throws ServerArchipelException;

	ArrayList getPriceListsPerContractCustomer(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Source selection goes by customer, product group and a product code range given as Strings;
	 * targets are narrowed by customer number range, chain, market segment and business unit, each
	 * with its own boolean switch. createOrCopy is an int, and canCommit is passed as the last
	 * flag.
	 */
	void copyProductListPerCustomer(CallbackObject pl, long fromCustomerID, long fromProductGroupID,
			boolean allProductGroups, boolean allProducts, String fromProductCode, String toProductCode,
			boolean nonGarments, boolean garments, boolean sales, boolean emblems, boolean residential,
			long minCustomerNo, long maxCustomerNo, boolean onlyChain, long chainID, boolean onlyMarketSegment,
			long marketSegmentID, boolean onlyBU, long businessUnitID, int createOrCopy, boolean customerSpecificPrices,
			boolean canCommit) throws ServerArchipelException;

	/**
	 * Takes a CallbackObject named progressBar first, then a date, a customer number range and a
	 * business unit id, and returns a long.
	 */
	long createReportParamsForCustomerPrices(CallbackObject progressBar, long forDateLongValue, long minCustomerNumber,
			long maxCustomerNumber, long buID) throws ServerArchipelException;

	boolean existsWOsForPurchaseOrderHeaders(ArrayList purchaseOrderHeaders) throws ServerArchipelException;

	/**
	 * Takes a Customer object, an int price type, a long date and a price flag, and returns a
	 * boolean.
	 */
	boolean getAllActivePriceLists(Customer customer, int priceType, long date, boolean price)
			throws ServerArchipelException;

	/**
	 * Both lookups take the product list line and a long date and return a CustomerRentPrice; the
	 * second adds size and billing group to its name only.
	 */
	CustomerRentPrice findCustomerChangesPerWeekFrequency(ProductListPerCustomer plpc, long date)
			throws ServerArchipelException;

	CustomerRentPrice findCustomerChangesPerWeekFrequencyBySizeBillingGroup(ProductListPerCustomer plpc, long date)
			throws ServerArchipelException;

	/**
	 * findBestFitPriceForGivenNoOfChanges is a Boolean object, so null can be passed.
	 */
	GenericRentPrice findPricePerPLPCAndFrequency(ProductListPerCustomer plpc, long date, int changesPerWeek,
			Boolean findBestFitPriceForGivenNoOfChanges) throws ServerArchipelException;

	ArrayList getFixedInfoForCombosInContractScreen() throws ServerArchipelException;

	ArrayList getFixedInfoForCombosInPLPCScreen() throws ServerArchipelException;

	long getDeliveryStandardForDistributionPoint(long distributionpointID) throws ServerArchipelException;

	/**
	 * The four-id overload of existsNotCompletedWorkOrders, which declares
	 * ServerArchipelException.
	 */
	boolean existsNotCompletedWorkOrders(long wearerEmploymentID, long productID, long sizeDefinitionID,
			long finishingMethodID) throws ServerArchipelException;

	/**
	 * Takes the overlapping stop ids as a raw ArrayList; getOverlappingTemporaryDelStops takes the
	 * same six customer, product, size, finishing method and period arguments and returns a raw
	 * ArrayList.
	 */
	void addTempDelStops(PersistentObject obj, long customerID, long productID, long sizeID, long fmID,
			long tempDelStopStartDate, long tempDelStopEndDate, ArrayList overlappingTempDelStop_ids)
			throws ServerArchipelException;

	ArrayList getOverlappingTemporaryDelStops(long customerID, long productID, long sizeID, long fmID,
			long tempDelStopStartDate, long tempDelStopEndDate) throws ServerArchipelException;

	ArrayList getWorkOrderIDsPerPurchaseOrderIDs(long poID) throws ServerArchipelException;

	boolean existsWorkOrderLine(WearerInventory wi) throws ServerArchipelException;

	/**
	 * Takes a stock room id, a language code String and a raw list of work orders.
	 */
	ArrayList getWorkOrderIDsForReport(long stockRoomID, String languageCode, ArrayList worders)
			throws ServerArchipelException;

	/**
	 * Two overloads; the second adds isForCurrentCustomerOnly.
	 */
	ArrayList notAllowedPriceListsDefined(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList notAllowedPriceListsDefined(SelectionCriteria sc, boolean isForCurrentCustomerOnly)
			throws ServerArchipelException;

	int getCountSequencePLPDP(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	/**
	 * Takes the customer, int price type, general price list id and active date, and returns one
	 * PriceListPerCustomer.
	 */
	PriceListPerCustomer getPriceListPerCustomer(long cust_id, int priceType, long gpl_id, long dateActive)
			throws ServerArchipelException;

	/**
	 * Looks up by contract code String rather than by id.
	 */
	Contract loadContractForSearchField(String contractCode) throws ServerArchipelException;

	/**
	 * The seven-argument overload of getAllWeighingCategoryPerCustomersByBU, returning a raw
	 * ArrayList.
	 */
	ArrayList getAllWeighingCategoryPerCustomersByBU(long customer_id, long processBU_id, long invoiceBU_id,
			long internalProcessingBU_ID, boolean callFromWeighingTicketTS, boolean checkInternalBU,
			boolean checkInvoiceBU) throws ServerArchipelException;

	ArrayList getCutOffDateAndInvoicingBU(long customerID) throws ServerArchipelException;

	/**
	 * Returns an IPOPrice for the product list line id and a long date.
	 */
	IPOPrice getActualPriceForPLPC(long plpc_ID, long date) throws ServerArchipelException;

	boolean hasDifferentMasterAccount(long contractID, long newCustomerID) throws ServerArchipelException;

	/**
	 * Takes contact ids as a raw ArrayList and returns a raw ArrayList.
	 */
	ArrayList sendEmail(ArrayList conatctIDs) throws ServerArchipelException;

	DeliveryScheme getHighestFreqDelSchemePerCustomerPLPC(long customerID, long prodID, long sizeID, long fmID)
			throws ServerArchipelException;

	void updateDeeDeliveryScheme(long plpcID, long deliverySchemeID) throws ServerArchipelException;

	ArrayList getAllOtherPLPCs(long plpcID, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Applies one int chargeExcess value to every product list line id in the raw list.
	 */
	void updateChargeExcess(int chargeExcess, ArrayList plpcIDs) throws ServerArchipelException;

	ArrayList getPLPCDeliveryHistory(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getCollectionForRelatedLoanBilling(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getCollectionForReportResidualPoolItems(SelectionCriteria sc, long customer_ID)
			throws ServerArchipelException;

	/**
	 * The general and contract price list ids are passed together with their int price type.
	 */
	void disconnectPriceListFromContract(long gpl_ID, long cpl_ID, int pricetype) throws ServerArchipelException;

	boolean isPriceListInUseByCustomers(long gpl_id, int priceType) throws ServerArchipelException;

	void deletePriceListFromContractAndGeneralPriceList(long cpl_id, long gpl_id) throws ServerArchipelException;

	boolean arePricesDefinedForPriceList(long generalPriceListID, int priceType) throws ServerArchipelException;

	ArrayList getPLPDCollectionForInventoryTab(SelectionCriteria sc, long distribPointID)
			throws ServerArchipelException;

	ArrayList getCustomerSalesPricesOptimized(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes customer, product and size definition ids, an int priceComponent and a long date.
	 */
	GenericPrice findBudgetPrice(long customerID, long productID, long sizeDefinitionID, int priceComponent, long date)
			throws ServerArchipelException;

	ArrayList getGeneralPriceLists(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes no start date, unlike getNextDeliveryDate; perPLPC and the product, size and finishing
	 * method ids are passed together, and isOutscanBulk last.
	 */
	long getNextDeliveryDatePerSDL(long customerID, long departmentID, int typeOfMerchandise,
			boolean checkNonBusinessDays, boolean perPLPC, long productID, long sizeDefinitionID, long fmID,
			boolean isOutscanBulk) throws ServerArchipelException;

	/**
	 * Contract purchase order lines follow get, add, update and delete; the invoice line types are
	 * read and written as raw lists keyed by a raw list of parent ids.
	 */
	ArrayList getAllContractPurchaseOrders(SelectionCriteria sc, boolean showOnlyActive) throws ServerArchipelException;

	void deleteContractPurchaseOrder(long id) throws ServerArchipelException;

	void updateContractPOInvLineTypeCollection(ArrayList parentIDs, ArrayList contractPOInvLineType)
			throws ServerArchipelException;

	ArrayList loadContractPOInvLineTypeCollection(ArrayList parentIDs) throws ServerArchipelException;

	PersistentObject getContractPurchaseOrderLine(long id) throws ServerArchipelException;

	long addContractPurchaseOrderLine(ContractPurchaseOrderLine obj) throws ServerArchipelException;

	void updateContractPurchaseOrderLine(ContractPurchaseOrderLine obj) throws ServerArchipelException;

	void deleteContractPurchaseOrderLine(long id) throws ServerArchipelException;

	/**
	 * Takes five ids and an int mode, and returns a boolean.
	 */
	boolean isPriceForVolume1(long prod_id, long size_id, long gpl_id, long gsp_id, int mode)
			throws ServerArchipelException;

	boolean hasGeneralPriceListWithVolumePricing(long cust_id, long prod_id, long size_id)
			throws ServerArchipelException;

	/**
	 * Reference weighings and their details each follow get, add, update and delete, keyed by one
	 * long id, with add returning a long.
	 */
	ArrayList getAllReferenceWeighingPerCustomers(SelectionCriteria sc) throws ServerArchipelException;

	PersistentObject getReferenceWeighingPerCustomer(long id) throws ServerArchipelException;

	long addReferenceWeighingPerCustomer(ReferenceWeighing obj) throws ServerArchipelException;

	void updateReferenceWeighingPerCustomer(ReferenceWeighing obj) throws ServerArchipelException;

	void deleteReferenceWeighingPerCustomer(long id) throws ServerArchipelException;

	void deleteReferenceWeighingDetails(long id) throws ServerArchipelException;

	PersistentObject getReferenceWeighingDetails(long id) throws ServerArchipelException;

	long addReferenceWeighingDetails(ReferenceWeighingDetails obj) throws ServerArchipelException;

	void updateReferenceWeighingDetails(ReferenceWeighingDetails obj) throws ServerArchipelException;

	/**
	 * Takes the weighing date as a long and the current reference weighing id.
	 */
	boolean existAnotherReferenceWeighingWithHigherDate(long customerID, long weighingCategoryID, long lWeighingDate,
			long referenceWeighingID) throws ServerArchipelException;

	/**
	 * Returns a double for one product and size id pair.
	 */
	double getPieceWeight(long productID, long sizeID) throws ServerArchipelException;

	/**
	 * Returns a map from a Long key to ProductSize for one product.
	 */
	Map<Long,ProductSize> getProductAllSizes(long productID) throws ServerArchipelException;

	ProductSize getProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException;

	/**
	 * Ratification comes in four triples of get, confirm and delete: general prices, general
	 * discounts, customer prices and customer discounts. The List<DTOPriceRatification> that each
	 * get returns has the type that the matching confirm and delete take; the price getters take a
	 * currencyID, the discount getters do not.
	 */
	List<DTOPriceRatification> getGeneralPricesForRatificationDialog(int priceType, long generalPriceListID,
			long currencyID) throws ServerArchipelException;

	void confirmRatificationForGeneralPrices(List<DTOPriceRatification> prices) throws ServerArchipelException;

	void deleteGeneralPricesForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException;

	List<DTOPriceRatification> getGeneralDiscountsForRatificationDialog(int priceType, long generalPriceListID)
			throws ServerArchipelException;

	void confirmRatificationForGeneralDiscounts(List<DTOPriceRatification> prices) throws ServerArchipelException;

	void deleteGeneralDiscountsForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException;

	List<DTOPriceRatification> getCustomerPricesForRatificationDialog(long customerID, int priceType, long currencyID)
			throws ServerArchipelException;

	void confirmRatificationForCustomerPrices(List<DTOPriceRatification> prices) throws ServerArchipelException;

	void deleteCustomerPricesForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException;

	List<DTOPriceRatification> getCustomerDiscountsForRatificationDialog(long customerID, int priceType)
			throws ServerArchipelException;

	void confirmRatificationForCustomerDiscounts(List<DTOPriceRatification> prices) throws ServerArchipelException;

	void deleteCustomerDiscountsForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException;

	/**
	 * Returns a POUpdateInfo for one contract id.
	 */
	POUpdateInfo getPOUpdateInfo(long contractId) throws ServerArchipelException;

	/**
	 * The only compliancy list here typed as ArrayList<ContractCompliancy>, read by contract id.
	 */
	ArrayList<ContractCompliancy> getAllContractCompliancyForContract(long contractID) throws ServerArchipelException;

	/**
	 * Takes a contract id and a template id.
	 */
	void applyCompliancyTemplateToContract(long contractID, long compliancyTemplateID) throws ServerArchipelException;

	ArrayList getContractInUseByCustomers(SelectionCriteria sc) throws ServerArchipelException;

	boolean isSystemUserInMaintenanceGroup(long contractID, long systemUserID) throws ServerArchipelException;

	/**
	 * Both save calls take an int price type, a Contract and a raw list, and return the
	 * ContractPriceList or ContractDiscountList object.
	 */
	ContractPriceList saveAllGeneralContractPrices(int priceType, Contract contract, ArrayList prices)
			throws ServerArchipelException;

	/**
	 * findGeneralContractPrice returns one GenericPrice, while findGeneralPrice below returns a
	 * raw ArrayList for the same kind of arguments.
	 */
	GenericPrice findGeneralContractPrice(int priceType, GeneralPriceList priceList, PersistentObject po, long ldate)
			throws ServerArchipelException;

	ArrayList findGeneralPrice(int priceType, GeneralPriceList priceList, PersistentObject parentPO, long ldate)
			throws ServerArchipelException;

	ContractDiscountList saveAllGeneralContractDiscounts(int priceType, Contract contract, ArrayList discounts)
			throws ServerArchipelException;

	GenericDiscount findGeneralContractDiscount(int priceType, GeneralDiscountList priceList, PersistentObject po,
			long ldate) throws ServerArchipelException;

	/**
	 * The discount list is passed here as a plain PersistentObject and the parent as a
	 * ProductListPerCustomer, and the result is typed as ArrayList<GenericDiscount>.
	 */
	ArrayList<GenericDiscount> findGeneralDiscount(int priceType, PersistentObject priceList,
			ProductListPerCustomer parentPO, long ldate) throws ServerArchipelException;

	ArrayList getContractDiscountLists(SelectionCriteria selectionCriteria, long contractID)
			throws ServerArchipelException;

	/**
	 * One call deletes either kind; the boolean price argument chooses between a price and a
	 * discount.
	 */
	void deleteGeneralPriceDiscount(int priceType, PersistentObject genericPriceDiscount, boolean price)
			throws ServerArchipelException;

	List<GenericPrice> getAllBudgetProtectionPriceForCustomer(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Three creators, one per general price type, each taking one price object and returning
	 * nothing.
	 */
	void createSpecialGeneralRentPrices(GeneralRentPrice generalRentPrice) throws ServerArchipelException;

	void createSpecialGeneralSalesPrices(GeneralSalesPrice generalSalesPrice) throws ServerArchipelException;

	void createSpecialGeneralReplacementPrices(GeneralReplacementPrice generalReplacementPrice)
			throws ServerArchipelException;

	ArrayList getGeneralSizeSpecialPricesForToolTip(int priceType, GenericPrice parentPrice)
			throws ServerArchipelException;

	/**
	 * Sets an int rule for every product of a contract; the group is named by a String table name.
	 * The pricing variant below takes no table name.
	 */
	void updateCompliancyRuleForAllContractProducts(long contractID, int compliancyRule, String groupAttributeTableName)
			throws ServerArchipelException;

	/**
	 * Attributes are saved as a typed list for a contract and read back per parent id and int
	 * group number.
	 */
	void saveAllCompliancyContractAttributes(ArrayList<CompliancyGroupAttributes> lines, long contractID)
			throws ServerArchipelException;

	ArrayList<CompliancyGroupAttributes> loadAllForAttributeGroup(long parentID, int groupNumber)
			throws ServerArchipelException;

	void updateCompliancyRulePricingForAllContractProducts(long contractID, int compliancyRule)
			throws ServerArchipelException;

	/**
	 * Takes the contract end date, the line, two frequency flags and the contract code String, and
	 * returns a typed list of GenericPrice.
	 */
	ArrayList<GenericPrice> findContractChangesPerWeekPrices(long contractID, long contractEndDate,
			ProductListPerCustomer po, boolean checkFreq, boolean matchExactCustomerFrequency, String contractCode)
			throws ServerArchipelException;

	/**
	 * Budget protection prices for a contract are written as a typed list and read back either as
	 * one price for a long date or as a full typed list, both per int priceComponent.
	 */
	ContractPriceList createOrUpdateGeneralBgProtectionPriceListForContract(int priceType, Contract contract,
			ArrayList<GeneralBgProtectionPrice> prices) throws ServerArchipelException;

	GenericPrice findContractGeneralBudgetProtectionPrice(long contractID, ProductListPerCustomer plpc,
			int priceComponent, long longDate) throws ServerArchipelException;

	ArrayList<GenericPrice> getAllGeneralBgProtectionPricesForContractProduct(long contractID,
			ProductListPerCustomer plpc, int priceComponent) throws ServerArchipelException;

	/**
	 * Takes an attribute name String and returns an int rule.
	 */
	int getContractCompliancyForContractAttributeName(long contractID, String attributeName)
			throws ServerArchipelException;

	ArrayList getAllGeneralImageCarePricesForContractProduct(ProductListPerCustomer plpc, long contractID)
			throws ServerArchipelException;

	GenericPrice findGenericInsurancePriceForContractProduct(ProductListPerCustomer plpc, long contractID)
			throws ServerArchipelException;

	/**
	 * The contract-level compliancy lists below all return List<DTOCustomerContractCompliancy> for
	 * one contract id, one per group: billing, logistics, miscellaneous, budget protection and
	 * image care.
	 */
	List<DTOCustomerContractCompliancy> getCustomerContractProductBillingCompliancy(long contractID)
			throws ServerArchipelException;

	List<DTOCustomerContractCompliancy> getCustomerContractProductLogisticsCompliancy(long contractID)
			throws ServerArchipelException;

	List<DTOCustomerContractCompliancy> getCustomerContractProductMiscellaneousCompliancy(long contractID)
			throws ServerArchipelException;

	List<DTOCustomerContractCompliancy> getCustomerContractProductBudgetProtection(long contractID)
			throws ServerArchipelException;

	List<DTOCustomerContractCompliancy> getCustomerContractProductImageCare(long contractID)
			throws ServerArchipelException;

	/**
	 * The status calls return List<DTOProductCompliancyStatus> and take a customer id as well as
	 * the contract id.
	 */
	List<DTOProductCompliancyStatus> getProductBillingCompliancyStatus(long contractID, long customerID)
			throws ServerArchipelException;

	/**
	 * The per-product calls take a contract product id instead of a contract id; the billing and
	 * pricing ones further down take both.
	 */
	List<DTOCustomerContractCompliancy> getCustomerLogisticsCompliancyForContractProduct(long contractProductID)
			throws ServerArchipelException;

	List<DTOCustomerContractCompliancy> getCustomerMiscellaneousCompliancyForContractProduct(long contractProductID)
			throws ServerArchipelException;

	List<DTOCustomerContractCompliancy> getCommonProductsPricingCompliancy(long contractID)
			throws ServerArchipelException;

	List<DTOProductCompliancyStatus> getProductLogisticsCompliancyStatus(long contractID, long customerID)
			throws ServerArchipelException;

	List<DTOProductCompliancyStatus> getProductMiscellaneousCompliancyStatus(long contractID, long customerID)
			throws ServerArchipelException;

	List<DTOCustomerContractCompliancy> getCustomerImageCareCompliancyForContractProduct(long contractProductID)
			throws ServerArchipelException;

	List<DTOCustomerContractCompliancy> getCustomerBudgetProtectionForContractProduct(long contractProductID)
			throws ServerArchipelException;

	List<DTOCustomerContractCompliancy> getCustomerAddBillingCompliancyForContractProduct(long contractProductID)
			throws ServerArchipelException;

	/**
	 * Loads one ContractProductAddBilling by contract product id; logNoDataFound travels with the
	 * request, and the store call below takes the object back.
	 */
	ContractProductAddBilling loadContractProductAddBilling(long contractProductID, boolean logNoDataFound)
			throws ServerArchipelException;

	void storeContractProductAddBilling(ContractProductAddBilling contractProductAddBilling)
			throws ServerArchipelException;

	List<DTOProductCompliancyStatus> getProductPricingCompliancyStatus(long contractID, long customerID)
			throws ServerArchipelException;

	List<DTOCustomerContractCompliancy> getContractProductPricingCompliancy(long contractID, long contractProductID)
			throws ServerArchipelException;

	List<DTOCustomerContractCompliancy> getCustomerBillingCompliancyForContractProduct(long contractID,
			long contractProductID) throws ServerArchipelException;

	/**
	 * Takes a product list line id and returns a boolean.
	 */
	boolean isPLPCLinkedToContract(long productListPerCustomerID) throws ServerArchipelException;

	List<DTOProductCompliancyStatus> getProductBgProtectionCompliancyStatus(long contractID, long customerID)
			throws ServerArchipelException;

	List<DTOProductCompliancyStatus> getProductImageCareCompliancyStatus(long contractID, long customerID)
			throws ServerArchipelException;

	boolean isContractProdSizeSurchargePricing(long contractID) throws ServerArchipelException;

	/**
	 * Three String lookups: two descriptions, one from a contract product id and one from a
	 * product list line id, and one contract code from a product list line id.
	 */
	String getContractDescriptionFromProductContractID(long contractProductID) throws ServerArchipelException;

	String getContractDescriptionFromProductPLPC_ID(long plpcID) throws ServerArchipelException;

	String getContractCodeForPLPC(long plpcID) throws ServerArchipelException;

	/**
	 * Two calls take one RouteTransaction each, and the third takes a typed list of them.
	 */
	void updateContractAdjustmentsTransactionsForCheckInScreen(RouteTransaction routetransaction)
			throws ServerArchipelException;

	void updateContractAdjustmentsTransactionsForCheckInDeliveryScreen(RouteTransaction routetransaction)
			throws ServerArchipelException;

	void updateAllContractAdjustmentsTransactionsForCheckInScreen(ArrayList<RouteTransaction> routeTransactionList)
			throws ServerArchipelException;

	/**
	 * Each returns a typed list of Boolean values, read for a contract, a product list line or a
	 * distribution line id.
	 */
	ArrayList<Boolean> getEditableValuesFromContractForContractAdjustmentOnRouteCheckIn(long contract_ID)
			throws ServerArchipelException;

	ArrayList<Boolean> getEditableValuesFromPLPCForContractAdjustmentOnRouteCheckIn(long plpc_id)
			throws ServerArchipelException;

	ArrayList<Boolean> getEditableValuesFromPLDPForContractAdjustmentOnRouteCheckIn(long pldp_id)
			throws ServerArchipelException;

	boolean getNonContractSuggestedRulesForTemplate(long templateID) throws ServerArchipelException;

	/**
	 * One of two methods here that also declare ContractProductValidationException, so callers
	 * must handle it besides ServerArchipelException.
	 */
	void releaseContractProduct(long contractproductID)
			throws ServerArchipelException, ContractProductValidationException;

	void terminateContractProduct(long contractProductID) throws ServerArchipelException;

	/**
	 * restrictToCustomersWithBrands narrows the typed list of ContractCustomer objects.
	 */
	ArrayList<ContractCustomer> getAvailableContractCustomersForAddingProduct(long contractID, long contractProductID,
			boolean restrictToCustomersWithBrands) throws ServerArchipelException;

	<T extends PersistentObject> ArrayList<T> genericSaveContractProduct(ArrayList<T> list, long contractProductID)
			throws ServerArchipelException, ContractProductValidationException;

	boolean allowNonContractProductsForSpecificCustomer(long customerId) throws ServerArchipelException;

	boolean existContractsLinkedToCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Single-customer form: the int rb*Selected values accompany the typed lists of purchase
	 * orders, price lists and product ids. processAddCustomersToContract takes a list of
	 * ContractCustomer, a ContractBrand and two more selection pairs for emblem templates and
	 * wearer functions.
	 */
	void processAddCustomerToContract(CallbackObject pl, Contract contract, Customer customer, long dfStartDateLong,
			long dfEndDateLong, int rbCopyPOSelected, ArrayList<ContractPurchaseOrder> contractPurchaseOrders,
			int rbCopyPriceListSelected, ArrayList<ContractPriceList> contractPriceLists, int rbCopyProductSelected,
			ArrayList<Long> contractProductIDs) throws ServerArchipelException;

	void processAddCustomersToContract(CallbackObject pl, Contract contract, List<ContractCustomer> contractCustomers,
			ContractBrand contractBrand, long dfStartDateLong, long dfEndDateLong, int rbCopyPOSelected,
			ArrayList<ContractPurchaseOrder> contractPurchaseOrders, int rbCopyPriceListSelected,
			ArrayList<ContractPriceList> contractPriceLists, int rbCopyProductSelected,
			ArrayList<Long> contractProductIDs, int rbCopyEmblemTemplatesSelected,
			List<Long> contractEmblemTemplatesIDs, int rbContractWearerFunctions,
			ArrayList<ContractWearerFunction> selectedContractWearerFunctions) throws ServerArchipelException;

	/**
	 * cbCopyPrices and an int selection accompany the list of product ids.
	 */
	void processAddProductsToContract(CallbackObject pl, Contract contract, boolean cbCopyPrices,
			int rbCopyProductSelected, ArrayList<Long> contractProductIDs) throws ServerArchipelException;

	void processAddProductToCustomers(CallbackObject pl, ContractProduct contractProduct,
			List<ContractCustomer> contractCustomers) throws ServerArchipelException;

	/**
	 * Returns one ContractProduct for a product list line id.
	 */
	ContractProduct getActiveContractForPLPC(long productListPerCustomerID) throws ServerArchipelException;

	/**
	 * Returns a HashMap keyed by Integer with DTOCompliancyProductAttributes values.
	 */
	HashMap<Integer,DTOCompliancyProductAttributes> getComplianceRulesForContractAttribute(long contractID,
			long contractProductID) throws ServerArchipelException;

	List<DTOContractProductPLPC> getNonContractProducts(long contractID) throws ServerArchipelException;

	/**
	 * Filters by currency, national account and chain ids, a customer name String and a customer
	 * number.
	 */
	ArrayList<ContractCustomer> getAvailableCustomersForAddingToContract(long contractID, long currencyID,
			long nationalAccountID, long chainID, String customerName, long customerNumber)
			throws ServerArchipelException;

	boolean isContractAllowNotContractProductsForPLPC(long customerID) throws ServerArchipelException;

	long getExpirationDateOfReferenceContract(long beforeDate, long plpdID) throws ServerArchipelException;

	/**
	 * Takes an int adjustment type and two ids, and returns one FreeOfChargeAdjustment.
	 */
	FreeOfChargeAdjustment getFreeOfChargeAdjustment(int adjustmentType, long plpdID, long fcaID)
			throws ServerArchipelException;

	boolean existsFreeOfChargeAdjustmentType1or4(long adjustmentDate, long plpdID) throws ServerArchipelException;

	/**
	 * Approve and reject both take a typed List<RouteTransaction> and return nothing.
	 */
	void approveRouteTransactions(List<RouteTransaction> routeTransactions) throws ServerArchipelException;

	/**
	 * getPrimaryContract returns a Contract for a secondary id; getSecondaryContractsPerContract
	 * returns a typed ArrayList<ContractDTO>.
	 */
	Contract getPrimaryContract(long secondaryId) throws ServerArchipelException;

	boolean existCustomersLinkedToContract(long contractId) throws ServerArchipelException;

	void rejectRouteTransactions(List<RouteTransaction> routeTransactions) throws ServerArchipelException;

	void actionsAfterCreateFromDialog(FreeOfChargeAdjustment fca) throws ServerArchipelException;

	ArrayList<ContractDTO> getSecondaryContractsPerContract(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Stores a component given as a plain PersistentObject; createContractComponents takes the
	 * same type.
	 */
	void storeContractComponents(PersistentObject component) throws ServerArchipelException;

	void storeContractBillingComments(ContractBillingComments component) throws ServerArchipelException;

	/**
	 * The lost reason and competitor come as long ids here, not as the objects that
	 * recordLostBusiness takes.
	 */
	void terminateContract(CallbackObject pl, Contract contract, long lostReasonCodeID, long lostCompetitorID,
			long newTerminationDateLong, boolean shouldTerminateComponents) throws ServerArchipelException;

	/**
	 * The current end date, an int duration, a new end date and a renegotiated date are all
	 * passed; the dates are longs.
	 */
	void extendContract(CallbackObject pl, Contract contract, long contractEndDate, int newDuration,
			long newEndDateLong, long renegotiatedDateLong) throws ServerArchipelException;

	void createContractComponents(PersistentObject component) throws ServerArchipelException;

	ArrayList<DTOContractPOMonitor> getCollectionForContractPOMonitor(SelectionCriteria sc)
			throws ServerArchipelException;

	ArrayList<DTOContractPurchaseOrderUsage> getCollectionForContractPurchaseOrderUsage(long contractPurchaseOrderID)
			throws ServerArchipelException;

	/**
	 * Map keys are matched by the equals and hashCode of DTOContractPONumber;
	 * getAllCPOsLinkedToInvoiceIncludingBlank returns a list of that same type. The invoice number
	 * is a String here but a long in that getter.
	 */
	void changeContractPO(HashMap<DTOContractPONumber,DTOContractPONumber> contractPoList, long invoiceHeaderID,
			String invoiceNumber, String parentDialog) throws ServerArchipelException;

	ArrayList<DTOContractPONumber> getAllCPOsLinkedToInvoiceIncludingBlank(long invoiceHeaderID, long customerID,
			long invoiceNumber, long lInvoiceDate) throws ServerArchipelException;

	/**
	 * Four customer-level boolean checks, each keyed by one customer id.
	 */
	boolean isContractUsingSurchargePricing(long customerID) throws ServerArchipelException;

	boolean isContractAllowNonContractProducts(long customerID) throws ServerArchipelException;

	boolean isContractNotAllowNonContractEmbTemp(long customerID) throws ServerArchipelException;

	boolean isContractNotAllowNonContractWearerFunc(long customerID) throws ServerArchipelException;

	/**
	 * Brand links come as available and selected lists, for products and for customers, each typed
	 * by its own brand class.
	 */
	ArrayList<ContractProductBrand> getAvailableContractProductsForBrand(long contractID, long brandID)
			throws ServerArchipelException;

	ArrayList<ContractProductBrand> getSelectedContractProductsForBrand(long brandID) throws ServerArchipelException;

	ArrayList<ContractCustomerBrand> getSelectedContractCustomersForBrand(long brandID) throws ServerArchipelException;

	ArrayList<ContractCustomerBrand> getAvailableContractCustomersForBrand(long contractID, long brandID)
			throws ServerArchipelException;

	ArrayList<ContractCustomerQM> getAvailableContractCustomersForQM(long contractID, long brandID)
			throws ServerArchipelException;

	/**
	 * Takes a brand id; existCustomersUsingQM takes the same.
	 */
	boolean existCustomersUsingBrand(long brandID) throws ServerArchipelException;

	boolean checkIfCustomerProductsAreInThisBrandOrBrandLess(long customerID, long contractID,
			List<Long> contractProductIDs) throws ServerArchipelException;

	boolean checkIfCustomersHavePLPCForThisContractProduct(ContractProductBrand contractProductBrand,
			List<Long> contractCustomersIDs) throws ServerArchipelException;

	boolean customerHasBrandedContract(long customerID) throws ServerArchipelException;

	/**
	 * Emblem templates and wearer functions follow the same pattern: a store call with an allow
	 * flag, an int rule getter, and an update call further down that takes the int rule back.
	 */
	void storeContractComponentsForEmblemTemplates(long contractID, boolean allowNonContractEmbTemp)
			throws ServerArchipelException;

	int getCompliancyAttributeRuleForContractEmblemTemplate(long contractID) throws ServerArchipelException;

	ArrayList<ContractEmbTemp> getAvailableContractEmblemTemplates(long contractID) throws ServerArchipelException;

	void storeContractComponentsForWearerFunctions(long contractID, boolean allowNonContractWearerFunction)
			throws ServerArchipelException;

	int getCompliancyAttributeRuleForContractWearerFunction(long contractID) throws ServerArchipelException;

	/**
	 * Returns typed lists of Product and FinishingMethod objects for a contract.
	 */
	ArrayList<Product> getAvailableMerchandiseGarmentsForContract(long contractID) throws ServerArchipelException;

	ArrayList<FinishingMethod> getAvailableFinishingMethodsForContractProduct(long contractID, long productID)
			throws ServerArchipelException;

	ArrayList<ContractWearerFunction> getAvailableContractWearerFunctions(long contractID)
			throws ServerArchipelException;

	/**
	 * Both comment checks take one customer id and return a boolean.
	 */
	boolean isInvoiceCommentFromContractAndIsEnforced(long customerId) throws ServerArchipelException;

	boolean isStatementCommentFromContractAndIsEnforced(long customerId) throws ServerArchipelException;

	ArrayList<ContractBrand> getContractBrandsForContract(long contractID) throws ServerArchipelException;

	ArrayList<ContractEmbTempBrand> getAvailableContractEmblemTemplatesForBrand(long contractID, long brandID)
			throws ServerArchipelException;

	ArrayList<ContractWearerFuncBrand> getAvailableContractWearerFunctionsForBrand(long contractID, long brandID)
			throws ServerArchipelException;

	List<DTOContractCustomerForQuantityControl> getContractCustomersForQuantityControl(long contractID)
			throws ServerArchipelException;

	/**
	 * Takes a general price list id and a user group id, and returns a boolean.
	 */
	boolean hasAccessForUserGroup(long gpl_id, long userGrpId) throws ServerArchipelException;

	/**
	 * Create and store take the same two arguments: one ContractComponentQtyCtrl and the list of
	 * DTOContractCustomerForQuantityControl rows.
	 */
	void createContractComponentsForQuantityControl(ContractComponentQtyCtrl contractComponentQtyCtrl,
			List<DTOContractCustomerForQuantityControl> contractCustomersForQuantityControl)
			throws ServerArchipelException;

	void storeContractComponentsForQuantityControl(ContractComponentQtyCtrl contractComponentQtyCtrl,
			List<DTOContractCustomerForQuantityControl> contractCustomersForQuantityControl)
			throws ServerArchipelException;

	/**
	 * requiredQtyControlInt is an int passed with the four ids.
	 */
	boolean getQtyControl(long customerID, long productID, long sizeDefinitionID, long finishigMethodID,
			int requiredQtyControlInt) throws ServerArchipelException;

	boolean getConsumptionPointQtyControl(long customerID) throws ServerArchipelException;

	void updateEmblemTemplateGroupForCompliancy(long customerID, long contractID) throws ServerArchipelException;

	/**
	 * Imported EDI orders are read as typed header DTOs, their lines are fetched by order number
	 * String, and deleteEDI_I_ContractPO takes the same String.
	 */
	ArrayList<DTOEDI_I_ContractPOHeader> getContractPOsAwaitingImport() throws ServerArchipelException;

	ArrayList<DTOEDI_I_ContractPOLine> getContractPOLinesAwaitingImport(String uspsOrderNumber)
			throws ServerArchipelException;

	void deleteEDI_I_ContractPO(String uspsOrderNumber) throws ServerArchipelException;

	boolean isContractProductBrandless(long contractID, long productID, long finishingMethodID)
			throws ServerArchipelException;

	ContractComponentQtyCtrl getContractComponentQtyControl(long contractID) throws ServerArchipelException;

	boolean hasDefaultPriceForSelectedCurrency(int priceType, long currencyID) throws ServerArchipelException;

	/**
	 * Returns an int, while the three checks below return booleans for the same contract product
	 * id.
	 */
	int getAllowReturnToStockForContractProduct(long contractProductID) throws ServerArchipelException;

	boolean getGarmentLossForContractProduct(long contractProductID) throws ServerArchipelException;

	boolean getGarmentMaintenanceForContractProduct(long contractProductID) throws ServerArchipelException;

	boolean getMBYOForContractProduct(long contractProductID) throws ServerArchipelException;

	boolean isMerchandiseBuyoutCharge(long customerID) throws ServerArchipelException;

	void updateCompliancyRuleForEmblemTemplates(long contractID, int compliancyRule) throws ServerArchipelException;

	void updateCompliancyRuleForWearerFunctions(long contractID, int compliancyRule) throws ServerArchipelException;

	boolean existCustomersUsingQM(long brandID) throws ServerArchipelException;

	/**
	 * Takes Contract and Product objects with a finishing method id, and returns a double.
	 */
	double getRentProductPricePerContract(Contract contract, Product product, long finishingMethodID)
			throws ServerArchipelException;

	/**
	 * Takes a contract product id, an int tabNo and qmGID, and returns a typed list of
	 * StandardDeliveryLine.
	 */
	ArrayList<StandardDeliveryLine> getAllStandardDeliveryLinesForContractProduct(long contractProductID, int tabNo,
			long qmGID) throws ServerArchipelException;

	/** @return the finishing methods of the customer's contract product valid on the date (as a long) */
	java.util.ArrayList getAllProductContractFinishingMethods(long customerID, long productID, boolean onlyActive,
			boolean excludePhasedOut, long date) throws ServerArchipelException;

	/** @return the finishing methods that have a cost-of-goods wash price for the product size */
	java.util.ArrayList getAllFinishingMethodsWithCOGPrice(long productID, long sizeID) throws ServerArchipelException;
}
