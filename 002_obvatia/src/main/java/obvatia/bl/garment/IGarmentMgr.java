/*
 * Declares the server-side garment operations as a single interface over wearers, wearer
 * inventories, lockers, work orders and their lines, back orders, purchase orders and requests,
 * shipment lists and flags. Every method declares ServerArchipelException in its throws clause.
 * Most inputs are primitive long ids or bl objects, and results come back as bl objects, DTOs,
 * primitives or collections, many of them raw, so callers cast their elements. Many operations
 * come in parallel families, such as the OR variants of shipment lists and the WOL and WOLE
 * variants of back orders, whose signatures mirror each other. The signatures fix no order of
 * calls between methods.
 */
package obvatia.bl.garment;

import obvatia.bl.scan.ScanException;
import obvatia.bl.IGenericManager;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRanking;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.SortBatchContents;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.callback.CallbackObject;
import obvatia.dto.DTONumber2;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * The garment services (wearers and their inventory, lockers, work orders, purchase orders, shipments,
 * replacements) as the client and the server call them; the client gets it from
 * ProxyAppServer.getInstance().getGarmentMgr().
 */
public interface IGarmentMgr extends IGenericManager {

	/**
	 * Returns a long for the added line. addLocker, addPurchaseOrderLine, addWearerInventory and
	 * createWorkOrderLineEmblem also take the object and return a long, not the stored object.
	 */
	long addEmblemTemplateLine(EmblemTemplateLine po) throws ServerArchipelException;

	long addLocker(Locker existingLocker) throws ServerArchipelException;

	/**
	 * Takes eight positional arguments, and several long and int counts and ids sit side by side.
	 * Swapping numberOfBanks with numberOfLockers, or customerID with deliveryPointID, still
	 * compiles. The bank and locker start codes are Strings, and the int result is the only
	 * output.
	 */
	int addMultipleLockers(long customerID, long deliveryPointID, String bankStartCode, long numberOfBanks,
			String lockerStartCode, long numberOfLockers, boolean skipIOU, int paddingLength)
			throws ServerArchipelException;

	long addPurchaseOrderLine(PurchaseOrderLine po) throws ServerArchipelException;

	long addWearerInventory(WearerInventory wi) throws ServerArchipelException;

	/**
	 * Returns a long like addWearerInventory, but also takes a DTOPhaseOutWearerInventory
	 * alongside the inventory.
	 */
	long addWearerInventoryWithProductConversion(WearerInventory wi,
			DTOPhaseOutWearerInventory dtoPhaseOutWearerInventory) throws ServerArchipelException;

	/**
	 * This one-argument form returns a long, while the two-argument form below adds
	 * shouldUpdateEDDOnWO and returns a raw ArrayList whose elements the caller casts. Both take
	 * the line as a PersistentObject, so the compiler does not check that a work order line is
	 * what gets passed.
	 */
	long addWorkOrderLine(PersistentObject obj) throws ServerArchipelException;

	ArrayList addWorkOrderLine(PersistentObject po, boolean shouldUpdateEDDOnWO) throws ServerArchipelException;

	void approveInternalPurchaseOrder(PurchaseOrderHeader purchaseOrderHeader) throws ServerArchipelException;

	/**
	 * deliverFrom is a long here but an int in generateWorkOrders and replacementRenewal. flag is
	 * a boxed Boolean, so unlike the primitive flags it can be passed null.
	 * approveWorkOrderAndGeneratePO below takes these same eight arguments in the same order, plus
	 * a trailing callingDlg String.
	 */
	void approveWorkOrder(CallbackObject callbackObject, ArrayList<WorkOrder> workOrders, long deliverFrom,
			int startRent, long id, ReasonCode reasonCode, Boolean flag, double discount)
			throws ServerArchipelException;

	void approveWorkOrderAndGeneratePO(CallbackObject callbackObject, ArrayList<WorkOrder> workOrders, long deliverFrom,
			int startRent, long id, ReasonCode reasonCode, Boolean flag, double discount, String callingDlg)
			throws ServerArchipelException;

	boolean areIssuedItemsforSalesOrder(long workOrderID) throws ServerArchipelException;

	/**
	 * Takes only an inventory id and a quantity. The unique-item counterpart below takes the whole
	 * WearerInventory, chooses attach or remove through its add flag, and passes the flag value as
	 * an untyped Object.
	 */
	void attachDecreaseFlagNonUniqueItem(long wiID, int quantity, ProductListPerCustomer plpc)
			throws ServerArchipelException;

	void attachOrRemoveFlagUniqueItem(WearerInventory wi, boolean add, boolean flag2, Object value,
			ProductListPerCustomer plpc) throws ServerArchipelException;

	/**
	 * Takes six long ids in a row, so the compiler cannot catch a swapped pair. The
	 * extended-customer-service variant below takes the same list with wearerInventoryID inserted
	 * before departmentID, making seven longs. A call moved from one method to the other must
	 * shift departmentID one position to the right.
	 */
	DTOWorkOrderDelivery calculateDefaultDeliveryDate(long stockRoomID, long customerID, long wearerID,
			long businessUnitID, long id, long departmentID) throws ServerArchipelException;

	DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerService(long stockRoomID, long customerID,
			long wearerID, long businessUnitID, long id, long wearerInventoryID, long departmentID)
			throws ServerArchipelException;

	boolean canCustomerBudgetDefinitionBeDeleted(SelectionCriteria sc) throws ServerArchipelException;

	void cancelPurchaseOrders(ArrayList selectedRows) throws ServerArchipelException;

	void changePurchaseRequestSupplier(PurchaseRequest purchaseRequest, SupplierProduct supplierProduct)
			throws ServerArchipelException;

	/**
	 * Returns a single boolean for a raw ArrayList of ids. The element type is not checked at
	 * compile time, so passing objects where Long ids are expected fails only when the elements
	 * are read.
	 */
	boolean checkPurchaseOrderForCancel(ArrayList sdoIDs) throws ServerArchipelException;

	boolean checkPurchaseOrderForSupplier(long supID, long id, long id2) throws ServerArchipelException;

	/**
	 * Returns a DTONumber2 instead of a primitive, from an object id and an int.
	 */
	DTONumber2 checkShippedQty(long objectID, int intValue) throws ServerArchipelException;

	ArrayList checkWearerInventoriesForMoveWearer(long weID, long customer2ID, boolean flag)
			throws ServerArchipelException;

	boolean circInvDiffersFromMaxInv(ArrayList selections, long custID) throws ServerArchipelException;

	/**
	 * Like the other methods that take a CallbackObject first (approvals, exports, generation
	 * runs, recalculation, the initial upload), this one receives the callback alongside its
	 * input.
	 */
	void closeGarmentBatch(CallbackObject callbackObject, GarmentBatch garmentBatch) throws ServerArchipelException;

	/**
	 * Takes only the shipment list id. closeShipmentOR, loadShipmentListForClose and
	 * loadShipmentListORForClose use the same id-only shape for the ShipmentList and
	 * ShipmentListOR pair.
	 */
	void closeShipment(long shipmentListId) throws ServerArchipelException;

	void closeShipmentOR(long shipmentListORId) throws ServerArchipelException;

	void confirmDismountingOrder(long workOrderID, long id) throws ServerArchipelException;

	void confirmMountingOrder(long workOrderID, long id) throws ServerArchipelException;

	void confirmPurchaseOrder(PurchaseOrderHeader po) throws ServerArchipelException;

	/**
	 * Takes the same PurchaseOrderHeader as confirmPurchaseOrder plus a completeConfirmation flag.
	 */
	void confirmPurchaseOrderAdvancedPurchasing(PurchaseOrderHeader po, boolean completeConfirmation)
			throws ServerArchipelException;

	void connectNotConnectedWearers(long cgdID, long garmentDispenserID) throws ServerArchipelException;

	ArrayList countGarmentsMarkedForReplacement(long wearerinventoryID) throws ServerArchipelException;

	long countOrderPriorities(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns a long. The customer is passed as an id, but the department is passed as a whole
	 * Department object.
	 */
	long createWearerMinimum(long customerID, long wearerNumber, String fullName, Department department)
			throws ServerArchipelException;

	long createWorkOrderLineEmblem(WorkOrderLineEmblem po) throws ServerArchipelException;

	void deleteEmblemTemplate(long id) throws ServerArchipelException;

	void deleteEmblemTemplateLine(long id) throws ServerArchipelException;

	void deleteFlexFieldGroup(long nID) throws ServerArchipelException;

	void deleteLocker(long id) throws ServerArchipelException;

	/**
	 * Returns an int, while every other delete method in this interface returns void.
	 */
	int deleteProductConversion(long productConversionId) throws ServerArchipelException;

	void deleteProductSortGroup(ProductSortGroup productSortGroup) throws ServerArchipelException;

	void deletePurchaseOrderHeaderAndCleanWOL(long id) throws ServerArchipelException;

	void deletePurchaseRequests(ArrayList purchaseRequests) throws ServerArchipelException;

	/**
	 * Takes a typed list of boxed Long ids, so the type allows null elements, unlike the primitive
	 * long ids used elsewhere.
	 */
	void deleteShipmentListLines(ArrayList<Long> sllIds) throws ServerArchipelException;

	void deleteStandardInventoryWithGDTransaction(long objectID, long customerID, String code)
			throws ServerArchipelException;

	void deleteWearerEmploymentAndWearer(long id) throws ServerArchipelException;

	void deleteWearerEmploymentFlag(long weID) throws ServerArchipelException;

	void deleteWearerFunctionWithGDTransaction(long id, long customerID, boolean usesGarmentDispenser)
			throws ServerArchipelException;

	void deleteWearerInventory(long id) throws ServerArchipelException;

	void determineAvailability(CallbackObject callbackObject, ArrayList workorders, String text)
			throws ServerArchipelException;

	long duplicateStatusQuoHeader(StatusQuoHeader sqHeader) throws ServerArchipelException;

	/**
	 * Takes the bank and locker codes together as one List<String>; the signature does not fix how
	 * a bank and its locker are paired in that list.
	 */
	boolean existBankLockers(long customerID, long deliveryPointID, List<String> bankAndLockerList)
			throws ServerArchipelException;

	boolean existChargedLossItemsForWearerEmployment(long wearerEmploymentID) throws ServerArchipelException;

	/**
	 * Returns an int rather than a boolean. Its four long ids must stay in the given order, since
	 * any order compiles.
	 */
	int existNotCompletedWorkOrderForWearerInventory(long wearerEmploymentID, long initialProductID,
			long prevSizeID, long prevFinishingMethodID) throws ServerArchipelException;

	boolean existPSPSWithSDISupplyChainRule(long pspsID) throws ServerArchipelException;

	boolean existReasonCode(long objId) throws ServerArchipelException;

	boolean existStockroomLocation(long objId) throws ServerArchipelException;

	boolean existsActivePOLForSupplierProduct(long supplierProductID) throws ServerArchipelException;

	boolean existsAutomaticFlagForNonUnique(int number, long id) throws ServerArchipelException;

	boolean existsAutomaticFlagForUnique(int number, long id) throws ServerArchipelException;

	/**
	 * sequenceNumber is a short. Any int argument, even a literal like 1, needs an explicit
	 * (short) cast, because method calls allow no implicit narrowing.
	 */
	boolean existsCustomerOwnedGarmentsPerWearer(long wearerID, short sequenceNumber) throws ServerArchipelException;

	/**
	 * Takes three long ids, a header id and two ints (type, subType), with no date parameter of
	 * any kind.
	 */
	boolean existsSQRunForDate(long id, int type, long invoiceBusinessUnitID, long processBusinessUnitID,
			long sqHeaderID, int subType) throws ServerArchipelException;

	boolean existsWearerInventoryForWearerFunction(long wfID, long productID, int prevMaxInventory)
			throws ServerArchipelException;

	/**
	 * Returns a String rather than a boolean, and takes both wearer_id and wearerEmploymentID
	 * among its six longs.
	 */
	String existsWearerInventoryWithDifferentFinishMethod(long customerID, long wearer_id, long wearerEmploymentID,
			long productID, long sizeDefID, long fmID) throws ServerArchipelException;

	boolean existsWearerInvoiceCategory(long customerID, long productID, String code) throws ServerArchipelException;

	boolean existsWorkOrderLineForWearerInventory(WearerInventory wi) throws ServerArchipelException;

	/**
	 * Takes the selected ids as a long[] and returns a byte.
	 */
	byte exportGarmentPickList(long[] selIDs, boolean hasKARDEXSHUTTLE) throws ServerArchipelException;

	void exportPurchaseOrders(CallbackObject callbackObject, ArrayList purchaseorders) throws ServerArchipelException;

	void exportStockTransactions(CallbackObject callbackObject, long id, long id2) throws ServerArchipelException;

	void exportWorkOrdersToAxapta(CallbackObject callbackObject, ArrayList workorders, String text)
			throws ServerArchipelException;

	/**
	 * Returns a typed ArrayList<GenericPrice> but takes its source as a plain PersistentObject.
	 */
	ArrayList<GenericPrice> findAllSalesPrices(PersistentObject persistentObject) throws ServerArchipelException;

	PersistentObject findSalesEmployee(long id, long custID, long productID, long sizeDefinitionID,
			long finishingMethodID, int number) throws ServerArchipelException;

	Employee findSalesEmployeeForCredit(long creditWoID, long productID, long sizeID, long finID, long gradeID,
			int number) throws ServerArchipelException;

	/**
	 * Has the same 25-parameter list, in the same order, as the void generateWorkOrders below;
	 * only this one returns the List<WorkOrder>. The two ReasonCode arguments (7th and 12th) and
	 * the five booleans (9th, 10th, 11th, 13th, 19th) can be swapped without a compile error.
	 */
	List<WorkOrder> generateAndPrintWorkOrders(CallbackObject callbackObject, String logForScreen, Wearer wearer,
			String txtCustomerReference, long id, long id2, ReasonCode reasonCode, int deliverFrom, boolean flag,
			boolean flag2, boolean allowPhasedDelivery, ReasonCode reasonCodeFreeOfCharge, boolean makeReservation,
			String remark, int startRent, long id3, ArrayList<?> wearerInventories, long stockRoomID,
			boolean workOrderExpress, long priorityID, long workOrderReferenceID, long businessUnitID,
			String opportunity, long id4, boolean createWoPerInventoryLine) throws ServerArchipelException;

	void generateMountingOrders(CallbackObject callbackObject, ArrayList consumptionPoints, Customer selectedCustomer)
			throws ServerArchipelException;

	void generatePOForPickedOrders(CallbackObject callbackObject, ArrayList workOrders, String callingDlg)
			throws ServerArchipelException;

	void generatePurchaseRequests(CallbackObject callbackObject, StockRoom stockRoom, boolean isQtyBasedOnMinStock,
			boolean isQtyBasedOnDirectWO, long id, long id2, long id3, String referenceNumber, long id4,
			Supplier supplier, ArrayList productGroups, int productCategory, Object objectAccordingToProductCategory,
			boolean isWearerIndividualWO, boolean isSalesWO, boolean isPoolWO, CustomerRanking customerRanking,
			int purchaseType, boolean useProductConsumptionRanking, boolean isReservationsOnly)
			throws ServerArchipelException;

	/**
	 * This generateWorkOrders overload takes wearerFunctionID and productID in place of a Wearer
	 * and an inventory list, has 21 parameters and returns List<WorkOrder>. It differs from the
	 * 25-parameter void overload in arity and in its second parameter type (long versus String).
	 */
	List<WorkOrder> generateWorkOrders(CallbackObject callbackObject, long wearerFunctionID, long productID,
			String txtCustomerReference, long id, long id2, ReasonCode reasonCode, int deliverFrom, boolean flag,
			boolean flag2, boolean allowPhasedDelivery, ReasonCode reasonCodeFreeOfCharge, boolean makeReservation,
			String remark, int startRent, long id3, long stockRoomID, boolean workOrderExpress, long priorityID,
			long workOrderReferenceID, boolean createWoPerInventoryLine) throws ServerArchipelException;

	/**
	 * Returns nothing; a caller that needs the resulting list calls generateAndPrintWorkOrders
	 * with the same arguments.
	 */
	void generateWorkOrders(CallbackObject callbackObject, String logForScreen, Wearer wearer,
			String txtCustomerReference, long id, long id2, ReasonCode reasonCode, int deliverFrom, boolean flag,
			boolean flag2, boolean allowPhasedDelivery, ReasonCode reasonCodeFreeOfCharge, boolean makeReservation,
			String remark, int startRent, long id3, ArrayList<?> wearerInventories, long stockRoomID,
			boolean workOrderExpress, long priorityID, long workOrderReferenceID, long businessUnitID,
			String opportunity, long id4, boolean createWoPerInventoryLine) throws ServerArchipelException;

	/**
	 * Takes the same arguments as generateWorkOrdersAndReturnToStockInBatch plus a RagReason after
	 * rc. In both methods the CallbackObject comes last, unlike in the other methods here where it
	 * comes first.
	 */
	ArrayList<WorkOrder> generateWorkOrdersAndRagInBatch(ArrayList<DTOUniqueItemReturnToStock> listUI, ReasonCode rc,
			RagReason ragReason, ReasonCode rcFree, long orderPriorityID, int deliverFrom,
			CallbackObject callbackObject) throws ServerArchipelException;

	ArrayList<WorkOrder> generateWorkOrdersAndReturnToStockInBatch(ArrayList<DTOUniqueItemReturnToStock> listUI,
			ReasonCode rc, ReasonCode rcFree, long orderPriorityID, int deliverFrom, CallbackObject callbackObject)
			throws ServerArchipelException;

	/**
	 * Takes a customer id and a priceType String and returns a single IPOPrice. getAllPrices takes
	 * the same String with currentContract and returns a raw list.
	 */
	IPOPrice getActualPrice(long customerID, String priceType) throws ServerArchipelException;

	ArrayList getAllBanksForCustomer(long customerID, boolean alsoOccupied, long deliveryPointID)
			throws ServerArchipelException;

	/**
	 * This 5-argument overload adds wearerID and subCustomer to the 3-argument one, and it moves
	 * alsoOccupied from second to third position. getAllLockersForBankAndCustomer has the same
	 * 4-versus-6 split.
	 */
	ArrayList getAllBanksForCustomer(long customerID, long wearerID, boolean alsoOccupied, long deliveryPointID,
			boolean subCustomer) throws ServerArchipelException;

	ArrayList getAllCharacteristicTemplatesLinesActive(long id, boolean active) throws ServerArchipelException;

	Collection getAllDepartmentsWithBudgets(SelectionCriteria conditions) throws ServerArchipelException;

	ArrayList getAllEmblemTemplateLines(SelectionCriteria sc) throws ServerArchipelException;

	Collection getAllEmblemTemplates(SelectionCriteria conditions) throws ServerArchipelException;

	/**
	 * The fully qualified java.util.ArrayList is the same type as the imported ArrayList used in
	 * the other signatures.
	 */
	java.util.ArrayList getAllEmblemTemplatesInfo(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllExtStockTransType(Object value) throws ServerArchipelException;

	ArrayList<CharacteristicsTemplateLine> getAllFlexFields(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<Characteristic> getAllFlexFieldsForDialog(String text) throws ServerArchipelException;

	ArrayList<CharacteristicsTemplate> getAllFlexFieldsPerDialog(String dialogCode) throws ServerArchipelException;

	ArrayList getAllInUseByWorkOrders(long id, boolean selected) throws ServerArchipelException;

	ArrayList getAllInternalSuppliersForSupplyChains(long stockroomID, long stockDefinitionPerItemID,
			int gradeCategoryDefinition) throws ServerArchipelException;

	java.util.ArrayList getAllInventoriesForInvoiceCategory(long oid) throws ServerArchipelException;

	ArrayList getAllLabelLayoutEngines(long llID) throws ServerArchipelException;

	ArrayList<Locker> getAllLockers(SelectionCriteria conditions) throws ServerArchipelException;

	ArrayList getAllLockersForBankAndCustomer(long customerID, String bank, boolean alsoOccupied, long deliveryPointID)
			throws ServerArchipelException;

	ArrayList getAllLockersForBankAndCustomer(long customerID, String bank, long wearerID, boolean alsoOccupied,
			long deliveryPointID, boolean subCustomer) throws ServerArchipelException;

	ArrayList getAllMobileDevicesForEmployee(long empID) throws ServerArchipelException;

	Collection getAllMountingOrders(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllNoAutomaticFlags(SelectionCriteria sc, long flagID) throws ServerArchipelException;

	ArrayList getAllOrdersToPrintForRouteStatusControls(ArrayList ids, int number) throws ServerArchipelException;

	ArrayList getAllPrices(long currentContract, String priceType) throws ServerArchipelException;

	ArrayList getAllProductSortGroup(Object value) throws ServerArchipelException;

	Collection getAllProductSortGroupPerPlants(SelectionCriteria conditions) throws ServerArchipelException;

	List<PurchaseRequisition> getAllPurchaseRequisitionsForLinkToReplenishmentPO(SelectionCriteria conditions)
			throws ServerArchipelException;

	ArrayList getAllRealQtyInCirculationPerPLPC(ProductListPerCustomer plpc, long id) throws ServerArchipelException;

	ArrayList getAllReasonCodesForEasyCare(String dialogCode, boolean garmentReason, long customerID, long productID,
			long sizeID, long finishingMethodID) throws ServerArchipelException;

	/**
	 * The two overloads differ only in their second parameter (String versus ArrayList). A literal
	 * null there is ambiguous and does not compile, so it needs a cast to pick an overload. The
	 * short first parameter needs a cast just as in existsCustomerOwnedGarmentsPerWearer.
	 */
	ArrayList getAllSelectableFlagsForDialog(short number, String text, boolean flag, boolean flag2)
			throws ServerArchipelException;

	ArrayList getAllSelectableFlagsForDialog(short number, ArrayList formNames, boolean selectable, boolean flag)
			throws ServerArchipelException;

	ArrayList getAllTreatmentsAndCharacteristicsForTreatmentScan(String treatmentTypeIDs, boolean flag)
			throws ServerArchipelException;

	ArrayList getAllUnimatWearersPerCustomer(long customerID) throws ServerArchipelException;

	ArrayList getAllWearerEmployments(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllWearerEmploymentsForSearchField(Object value, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllWearerFunctionsShort(Object value) throws ServerArchipelException;

	/**
	 * Returns a typed Wearer, while getWearerInfo below returns a PersistentObject that the caller
	 * casts.
	 */
	Wearer getAllWearerInfo(long selectedWearerId) throws ServerArchipelException;

	ArrayList getAllWearerInventorys(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * active is a boxed Boolean, so the type allows null as a third value.
	 * getShortWearerEmploymentsForCustomer and getWearerEmployments use a primitive onlyActive
	 * instead.
	 */
	ArrayList getAllWearersPerCustomer(long customerID, Boolean active) throws ServerArchipelException;

	ArrayList<WorkOrderLine> getAllWorkOrderLinesWithWOInfo(SelectionCriteria sc) throws ServerArchipelException;

	List getAllWorkOrderReferenceNumbers(SelectionCriteria conditions) throws ServerArchipelException;

	ArrayList getAllWorkOrderReferenceNumbersForCombo(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllWorkOrders(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Shares its last four parameters with getWorkOrdersForSearchFieldSelection, but takes a
	 * CallbackObject first where that method takes an Object value.
	 */
	ArrayList getAllWorkOrdersForSearchField(CallbackObject pl, SelectionCriteria sc, ArrayList possibleStatusCodes,
			ArrayList arrayList, int filterForGarments) throws ServerArchipelException;

	Collection getAllWorkordersForMaintainSalesNotes(SelectionCriteria conditions) throws ServerArchipelException;

	ArrayList getAllYearsWeeksForSQType(int sqType) throws ServerArchipelException;

	Flag getAutomaticFlag(int number) throws ServerArchipelException;

	ArrayList getAvailableEmblemPlacementImage(long emblemTemplateID, long emblemTemplateLineID)
			throws ServerArchipelException;

	Collection getBOExecutionWOLCollectionForExternalSupplier(SelectionCriteria conditions)
			throws ServerArchipelException;

	Collection getBOExecutionWOLCollectionForInternalSupplier(SelectionCriteria conditions)
			throws ServerArchipelException;

	Collection getBOExecutionWOLECollectionForExternalSupplier(SelectionCriteria conditions)
			throws ServerArchipelException;

	Collection getBOExecutionWOLECollectionForInternalSupplier(SelectionCriteria conditions)
			throws ServerArchipelException;

	/**
	 * getBackOrderExecutionProcessingLevelForWO takes a work order id, while its WOLE counterpart
	 * below takes the WorkOrderLineEmblem object itself. Both return an int.
	 */
	int getBackOrderExecutionProcessingLevelForWO(long woID) throws ServerArchipelException;

	int getBackOrderExecutionProcessingLevelForWorkOrderLineEmbl(WorkOrderLineEmblem line)
			throws ServerArchipelException;

	long getBackOrderQtyForWOL(long lineID) throws ServerArchipelException;

	long getBackOrderQtyForWOLE(long emblemID) throws ServerArchipelException;

	/**
	 * Takes six parameters with the two booleans interleaved among the longs, so each one must go
	 * in its own slot.
	 */
	ArrayList getReservationsPerWorkOrderLine(long workOrderLineID, boolean billToCustomerRelated, long customerID,
			boolean storeNonUniquePerLocation, long productID, long sizeID) throws ServerArchipelException;

	/**
	 * Pairs with storeBackOrderWOL below, and the WOLE pair has the same shape. The get methods
	 * take the line or emblem id, while the store methods take the object and return nothing.
	 */
	BackOrderWOL getBackOrderWOL(long lineID) throws ServerArchipelException;

	ArrayList getPurchaseOrderLinesForWorkOrder(long workOrderID) throws ServerArchipelException;

	BackOrderWOLE getBackOrderWOLE(long emblemID) throws ServerArchipelException;

	void storeBackOrderWOL(BackOrderWOL backOrderWOL) throws ServerArchipelException;

	void storeBackOrderWOLE(BackOrderWOLE backOrderWOLE) throws ServerArchipelException;

	Collection getBoxesInGarmentBatch(long garmentBatchID) throws ServerArchipelException;

	ArrayList<WearerInvoiceCategory> getCollectionForCombo(long customerId, long productID)
			throws ServerArchipelException;

	ProductListPerCustomer getConvertedPLPCForWIReplacement(WearerInventory wi) throws ServerArchipelException;

	CustomerGarmentDispenser getCustomerGarmentDispenserNoErrorMessage(long customerID) throws ServerArchipelException;

	EmblemTemplate getDefaultEmblemTemplate(long customerID, long prodID, long id) throws ServerArchipelException;

	/**
	 * getDefaultNewWearerNumber, getFirstFreeWearerNumber and getMaxWearerNumber each return one
	 * long per customer, the latter two from a parameter named customer2ID. Their signatures do
	 * not relate the three values to each other.
	 */
	long getDefaultNewWearerNumber(long customerID) throws ServerArchipelException;

	/** the licensed dialogs that other reason codes are linked to, selectable; stored for a reason code that exists */
	ArrayList getDialogsForNewReasonCode(long reasonCodeID) throws ServerArchipelException;

	/**
	 * Stores the wearer; a quitting wearer gets the inactive flag, and with releaseLocker also frees its lockers and
	 * has its new work orders cancelled.
	 */
	void updateWearer(Wearer wearer, boolean quit, long webUserID, boolean releaseLocker) throws ServerArchipelException;

	/**
	 * Takes the nested OrderPriority.OrderType plus an unnamed boolean flag.
	 */
	OrderPriority getDefaultPriority(OrderPriority.OrderType orderType, boolean flag) throws ServerArchipelException;

	ArrayList<DeliveredQtyPerInventory> getDeliveredQuantitiesPerInventoryPerCustomer(long customerID, long id)
			throws ServerArchipelException;

	WearerEmployment getDetailWearerEmployment(long wearerEmploymentID) throws ServerArchipelException;

	Collection getDetailsAllLockers(SelectionCriteria conditions) throws ServerArchipelException;

	Collection getDetailsSalesHistory(SelectionCriteria conditions) throws ServerArchipelException;

	ArrayList getDetailsWearerEmploymentsForSearchField(SelectionCriteria sc) throws ServerArchipelException;

	Collection getDetailsWorkOrders(SelectionCriteria sc, boolean flag, int tabNr) throws ServerArchipelException;

	EmblemTemplate getEmblemTemplateFromWearerFunctionOrPLPC(long customerID, long productID, long wearerFunctionID,
			long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

	PersistentObject getEmblemTemplateLine(long id) throws ServerArchipelException;

	PersistentObject getExtStockTransType(long id) throws ServerArchipelException;

	FinishingMethod getFinishingMethodFromWI(long wempID, long productID) throws ServerArchipelException;

	/**
	 * The int number sits between productID and sizeDefinitionID, so passing an id in its place
	 * fails to compile only when the id is a long.
	 */
	ProductListPerCustomer getFirstActiveProductListPerCustomer(long custID, long productID, int number,
			long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

	long getFirstFreeWearerNumber(long customer2ID) throws ServerArchipelException;

	WearerEmployment getFirstWearerEmploymentForWearer(long wearerID) throws ServerArchipelException;

	String getFreeTextRepairFlag(long id) throws ServerArchipelException;

	ArrayList getInfoAboutReplacementWO(long woID) throws ServerArchipelException;

	/**
	 * Its four unnamed long ids (id to id4) give no hint of their order, and any order compiles;
	 * the result is an int.
	 */
	int getInformationForBundleSortScan(long id, long id2, long id3, long id4) throws ServerArchipelException;

	ArrayList<WorkOrder> getInvalidWoForRecalculation(ArrayList<WorkOrder> woList) throws ServerArchipelException;

	LabelLayout getLabelLayoutForPoolItems() throws ServerArchipelException;

	LabelLayout getLabelLayoutForReceiveOnStock(long exceptedID) throws ServerArchipelException;

	LabelLayout getLabelLayoutForUsedForPool(long exceptedID) throws ServerArchipelException;

	/**
	 * Takes all work order ids as a single String, not a list;
	 * getAllTreatmentsAndCharacteristicsForTreatmentScan does the same with its treatment type
	 * ids. The type does not fix the format of that String.
	 */
	ArrayList getLinesBeforeCancelWorkOrder(String workOrderIDs) throws ServerArchipelException;

	ArrayList<WorkOrderLine> getLinesForPushNU(long persistentObjectID, long sthIDNU) throws ServerArchipelException;

	ArrayList<StockTransferLine> getLinesForPushREC(long id, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Looks up a locker by String bank and locker codes plus two long ids, unlike deleteLocker and
	 * setLockerToFree, which take a locker id.
	 */
	Locker getLocker(String bankStr, String lockerStr, long customerID, long deliveryPointID)
			throws ServerArchipelException;

	WearerEmployment getMaxWearerEmployment(long customerID) throws ServerArchipelException;

	long getMaxWearerNumber(long customer2ID) throws ServerArchipelException;

	WearerEmployment getMinWearerEmployment(long customerID) throws ServerArchipelException;

	int getNrOfReturnedItems(long wiID) throws ServerArchipelException;

	int getNumberOfLinesOnShipmentList(long id) throws ServerArchipelException;

	int getNumberOfLinesOnShipmentListOR(long id) throws ServerArchipelException;

	int getNumberOfScans(long garmentBatchID, int number) throws ServerArchipelException;

	int getNumberOfSubstitutesForWearerInventory(long wiID) throws ServerArchipelException;

	int getNumberWearerBudgetTransRecords(long weID) throws ServerArchipelException;

	ArrayList<ProductConversion> getOldPhaseOutProductForStandardInventorys(long customerID, ArrayList stdInv)
			throws ServerArchipelException;

	int getOnlyRentOrSalesItemForDepartment(ArrayList wearerEmpIDs) throws ServerArchipelException;

	/**
	 * Has the same leading (OrderPriority.OrderType, long[] objectIds) pair as
	 * updateOrderPriority, so one id array can be passed to both.
	 */
	OrderPriority getOrderPriorityForOrders(OrderPriority.OrderType orderType, long[] objectIds)
			throws ServerArchipelException;

	/**
	 * getOrderedQtyByReservation below has the identical parameter shape (three longs, an int, a
	 * long) and also returns a long. Its names spell out stockroomId where this one has srOrBuId.
	 */
	long getOrderedQty(long productId, long sizeDefinitionId, long srOrBuId, int qgPriority, long uiId)
			throws ServerArchipelException;

	long getOrderedQtyByReservation(long productId, long sizeDefinitionId, long stockroomId, int qualityGradePriority,
			long uniqueItemId) throws ServerArchipelException;

	/**
	 * Returns a raw HashMap, so neither the key type nor the value type is checked at compile
	 * time.
	 */
	HashMap getOrderedQtyForWearerInventory(ArrayList wearerInventories) throws ServerArchipelException;

	ArrayList getOutstandingWO(long wearerEmploymentID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	long getParentWOID(long id) throws ServerArchipelException;

	/**
	 * The single-id and raw-list overloads both return raw ArrayLists.
	 */
	ArrayList getPickListsForWorkOrder(long woID) throws ServerArchipelException;

	ArrayList getPickListsForWorkOrders(ArrayList woList) throws ServerArchipelException;

	OrderPriority getPriorityForPurchaseOrderCategory(int purchaseCategory) throws ServerArchipelException;

	/**
	 * checkDate is an int, not a Date.
	 */
	ProductConversion getProductConversionForMoveWearer(long customerID, long productID, int checkDate, boolean checkSource)
			throws ServerArchipelException;

	PersistentObject getPurchaseOrderLine(long id) throws ServerArchipelException;

	/**
	 * This 5-argument overload and the 2-argument one below differ by arity. Its two unnamed
	 * booleans come first, so their order matters.
	 */
	Collection getPurchaseWorkOrderLines(long polID, boolean flag, boolean flag2, int number, SelectionCriteria sc)
			throws ServerArchipelException;

	/** The lines of one work order that are tied to a line of the given purchase order. */
	Collection getPurchaseWorkOrderLines(long purchaseOrderHeaderID, long workOrderID) throws ServerArchipelException;

	QualityGrade getQualityGradeForHighPriority(boolean isNewItem, boolean isDefectItem) throws ServerArchipelException;

	QualityGrade getQualityGradeForPriority(int priority) throws ServerArchipelException;

	/**
	 * Takes a raw List of ids and returns a single long total.
	 */
	long getQuantityFilledForWO(List woIDs) throws ServerArchipelException;

	Collection getScansInGarmentBatch(long garmentBatchID) throws ServerArchipelException;

	ArrayList getShipmentListLinesWithWOExtraInfo(long shipmentListID, int transportUnitNumber)
			throws ServerArchipelException;

	ArrayList getShipmentListsDynamic(SelectionCriteria conditions) throws ServerArchipelException;

	ArrayList getShipmentListsORDynamic(SelectionCriteria conditions) throws ServerArchipelException;

	Collection getShortWearerEmploymentsForCustomer(long custID, boolean onlyActive, SelectionCriteria conditions)
			throws ServerArchipelException;

	/**
	 * Ends in three booleans in a row (flag, onlyCirculation, showPrice), which can be swapped
	 * without a compile error.
	 */
	Collection getShortWearerInventoryForCustomer(long customerID, boolean onlyActive, SelectionCriteria sc,
			boolean flag, boolean onlyCirculation, boolean showPrice) throws ServerArchipelException;

	SizeDefinition getSizeFromWI(long wempID, long productID) throws ServerArchipelException;

	SortBatchContents getSortBatchContentsForOutscan(long id, int number) throws ServerArchipelException;

	/**
	 * This 4-argument overload adds customerID and wearerConsNumber to the 2-argument one.
	 */
	SortBatchContents getSortBatchContentsForOutscan(long id, int number, long customerID, long wearerConsNumber)
			throws ServerArchipelException;

	SoundConfiguration getSoundConfigurationForEvent(String eventCode, String text2) throws ServerArchipelException;

	String getStartDateForUniqueItemAutomaticFlag(int number, long id) throws ServerArchipelException;

	long getStdInventoryForReport(long id) throws ServerArchipelException;

	/**
	 * Returns a float, unlike the other quantity methods here, which return int or long.
	 */
	float getSumWithoutQualityGrade(long objectID) throws ServerArchipelException;

	Collection getSupplierProductsAndPreffered(SelectionCriteria conditions, StockRoom stockRoom, Customer customer,
			Product product, SizeDefinition sizeDefinition) throws ServerArchipelException;

	int getSupplierType(int supplierNumber) throws ServerArchipelException;

	/**
	 * Returns a long rather than a Wearer object.
	 */
	long getWearerByNumber(long customer2ID, long wearerNr) throws ServerArchipelException;

	PersistentObject getWearerByWearerEmploymentID(long wearerEmploymentID) throws ServerArchipelException;

	WearerEmployment getWearerEmployment(long weID) throws ServerArchipelException;

	Collection getWearerEmployments(long customerID, boolean onlyActive, SelectionCriteria sc)
			throws ServerArchipelException;

	PersistentObject getWearerFunctionForDisplay(long id) throws ServerArchipelException;

	WearerFunction getWearerFunctionInventoryAndPrice(long wearerFunctionID) throws ServerArchipelException;

	PersistentObject getWearerInfo(long wearerID) throws ServerArchipelException;

	ArrayList getWearerInventoriesForIssueBagContents(long id) throws ServerArchipelException;

	WearerInventory getWearerInventory(long wiID) throws ServerArchipelException;

	/**
	 * This overload finds a WearerInventory by three longs (employment, product, size), while the
	 * one above takes a single inventory id.
	 */
	WearerInventory getWearerInventory(long wempID, long productID, long sizeID) throws ServerArchipelException;

	WearerInventory getWearerInventoryAndEmployment(long oID) throws ServerArchipelException;

	ArrayList<QualityGrade> getWearerInventoryInfoForDefaultGrade(long wiID) throws ServerArchipelException;

	PersistentObject getWorkOrder(long woID) throws ServerArchipelException;

	WorkOrder getWorkOrderForDismounting(long woID) throws ServerArchipelException;

	/**
	 * getWorkOrderForIssue has three overloads. This one-id form returns a PersistentObject, while
	 * the two-long and five-argument forms return a typed WorkOrder.
	 */
	PersistentObject getWorkOrderForIssue(long poID) throws ServerArchipelException;

	WorkOrder getWorkOrderForIssue(long workOrderID, long id) throws ServerArchipelException;

	WorkOrder getWorkOrderForIssue(long woID, boolean poLinked, long purchaseOrderLineID, long poID, int selectedValue)
			throws ServerArchipelException;

	WorkOrderLine getWorkOrderLine(long id) throws ServerArchipelException;

	ArrayList getWorkOrderLineModifications(long workOrderLineID) throws ServerArchipelException;

	List<WorkOrderLine> getWorkOrderLinesAmounts(long wearerEmploymentID) throws ServerArchipelException;

	Status getWorkOrderStatus(long woID) throws ServerArchipelException;

	ArrayList getWorkOrdersForSearchFieldSelection(Object value, SelectionCriteria sc, ArrayList possibleStatusCodes,
			ArrayList arrayList, int filterForGarments) throws ServerArchipelException;

	boolean hasCustomerNotConnectedWearers(long cgdID) throws ServerArchipelException;

	boolean hasPlantCompanyConnected(long id) throws ServerArchipelException;

	boolean hasPreferedSupplier(PurchaseRequest purchaseRequest) throws ServerArchipelException;

	boolean hasWearerInventorySubstitutes(long wiID) throws ServerArchipelException;

	boolean hasWorkOrderQtyFilled(long woID) throws ServerArchipelException;

	boolean hasWorkOrderQytReturned(long woID) throws ServerArchipelException;

	boolean hasWorkOrderSubstitutes(long woID) throws ServerArchipelException;

	/**
	 * Takes twelve parameters, including five booleans named selected to selected5 and an int, all
	 * positional, so a swapped pair compiles.
	 */
	void initialUpload(CallbackObject callbackObject, long customerID, String minGDCode, String maxGDCode, long id,
			long id2, boolean selected, boolean selected2, boolean selected3, int number, boolean selected4,
			boolean selected5) throws ServerArchipelException;

	void insertLockers(ArrayList lockers) throws ServerArchipelException;

	boolean isBOEWOLELinkedToPurchaseOrder(long id) throws ServerArchipelException;

	boolean isBOEWOLELinkedToPurchaseRequisition(long id) throws ServerArchipelException;

	boolean isBOEWOLLinkedToPurchaseOrder(long id) throws ServerArchipelException;

	boolean isBOEWOLLinkedToPurchaseRequisition(long id) throws ServerArchipelException;

	boolean isBOWOLELinkedToPurchaseRequisition(long backOrderWOLEID) throws ServerArchipelException;

	boolean isBOWOLLinkedToPurchaseRequisition(long backOrderWOLID) throws ServerArchipelException;

	boolean isPoolGarmentsTabVisible(long customerID) throws ServerArchipelException;

	boolean isProductDefinedForSize(int supplierNumber, Product product, SizeDefinition sizeDefinition)
			throws ServerArchipelException;

	boolean isSizeUsedByWearerInventory(long sdID) throws ServerArchipelException;

	boolean isStockroomRegisterPickingFlag(long id, String flagColumn) throws ServerArchipelException;

	boolean isUniquePriority(long objId, int priority) throws ServerArchipelException;

	boolean isUsedByWS(long mobileDeviceID) throws ServerArchipelException;

	boolean isWorkOrderCompletelyPicked(long woID) throws ServerArchipelException;

	boolean isWorkOrderOnPicklist(long woID) throws ServerArchipelException;

	BusinessUnit loadPlantAddresInfo(Object selectedShipToBUOR) throws ServerArchipelException;

	Collection loadRelatedWorkOrders(long objectID, long customerID) throws ServerArchipelException;

	ShipmentList loadShipmentListForClose(long shipmentListId) throws ServerArchipelException;

	ShipmentListOR loadShipmentListORForClose(long shipmentListORId) throws ServerArchipelException;

	WearerInventory loadWearerInventoryDataForGridDisplay(WearerInventory wi) throws ServerArchipelException;

	PersistentObject loadWithInsertCustomerGarmentDispenser(long id) throws ServerArchipelException;

	/**
	 * The only method in this interface that declares ScanException in addition to
	 * ServerArchipelException. Its twelve parameters include a BusinessUnit object among long ids.
	 */
	UniqueItemNonPool makeUniqueCustomerOwnedItem(long customerID, long wearerEmploymentID, long productID,
			long sizeDefID, long fmID, String text, boolean fromOutscanSortBatch, long id, boolean noAction,
			boolean onlyOutScan, BusinessUnit processingBU, long id2) throws ServerArchipelException, ScanException;

	/**
	 * Takes seventeen parameters, mostly longs, plus two raw ArrayLists of inventories and an int
	 * selectedOption. checkWearerInventoriesForMoveWearer and getProductConversionForMoveWearer
	 * share its move-wearer naming.
	 */
	void moveWearer(long wearerID, long objectID, long customer2ID, long wearerNr, String customerEmployeeNumber, long newWearerID,
			DistributionPoint distribPoint, WearerFunction function, long lockerCupboardID, long lockerExternalID,
			GarmentDispenser garmentDispenser, long deliveryPointID, long reasonCodeID, long flagID,
			ArrayList wearerInventoryDontMatchFm, int selectedOption, ArrayList pcSpecWearerInventories)
			throws ServerArchipelException;

	/**
	 * Both back-order methods take the line object and return an int.
	 */
	int putWOLEmblemReservationsInBackOrder(WorkOrderLineEmblem wole) throws ServerArchipelException;

	int putWOLReservationsInBackOrder(WorkOrderLine wol) throws ServerArchipelException;

	void reExportPurchaseOrders(CallbackObject callbackObject, int batchnr, long id) throws ServerArchipelException;

	void recalculateReservations(CallbackObject pl, ArrayList workOrders, boolean directIssue, String dialogCode)
			throws ServerArchipelException;

	void receiveShipmentORWithoutScan(long shipmentListORId) throws ServerArchipelException;

	/**
	 * replacementRenewal has three overloads. This one and the next both have 20 parameters and
	 * are told apart only by the 18th (boolean here, long there) and the 20th (long here, Object
	 * there). The raw versus ArrayList<ReplacementRenewal> third parameter erases to the same
	 * type. The third overload has 21 parameters.
	 */
	ArrayList replacementRenewal(CallbackObject callbackObject, long customerID, ArrayList selections, boolean test,
			String customerReference, long id, long id2, ReasonCode reasonCode, int deliverFrom, boolean customerOwned,
			boolean customerRelated, int activateFlag, String remark, boolean flag, String text, long stockroomID,
			boolean flag2, boolean isExpressOrder, long priorityID, long workOrderReferenceNumberID)
			throws ServerArchipelException;

	ArrayList replacementRenewal(CallbackObject callbackObject, long customerID,
			ArrayList<ReplacementRenewal> selections, boolean test, String customerReference, long id, long id2,
			ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated, int activateFlag,
			String remark, boolean flag, String text, long stockroomID, boolean isExpressOrder, long priorityID,
			long workOrderReferenceNumberID, Object value) throws ServerArchipelException;

	ArrayList replacementRenewal(CallbackObject callbackObject, long customerID, ArrayList selections, boolean test,
			String customerReference, long id, long id2, ReasonCode reasonCode, int deliverFrom, boolean customerOwned,
			boolean customerRelated, int activateFlag, String remark, String text, long stockroomID,
			boolean isExpressOrder, int difCircMethod, long priorityID, long workOrderReferenceNumberID,
			boolean allowPhasedDelivery, long id3) throws ServerArchipelException;

	/**
	 * A separately named method rather than an overload, with 22 parameters. It adds a
	 * BusinessUnit and a second ReasonCode at the end.
	 */
	ArrayList replacementRenewalWithPhasedDelivery(CallbackObject callbackObject, long customerID, ArrayList selections,
			boolean test, String customerReference, long id, long id2, ReasonCode reasonCode, int deliverFrom,
			boolean customerOwned, boolean customerRelated, int activateFlag, String remark, boolean flag, String text,
			long stockroomID, boolean isExpressOrder, boolean allowPhasedDelivery, long priority,
			long workOrderReferenceNumberID, BusinessUnit bu, ReasonCode reasonCodeFreeOfCharge)
			throws ServerArchipelException;

	void resetGDTransactions(ArrayList gdTransactions) throws ServerArchipelException;

	void saveCustomerBudgets(ArrayList dataArray) throws ServerArchipelException;

	/**
	 * Takes all email addresses as a single String, and the type does not fix how several
	 * addresses are separated.
	 */
	void sendCustomsFile(CallbackObject pl, boolean reuseIfAlreadyCreated, long shipmentListId, String emailAddresses)
			throws ServerArchipelException;

	void sendEmailWearerCredentials(ArrayList<Wearer> wearers) throws ServerArchipelException;

	/**
	 * The file, mail and EDI sends and updatePurchaseOrdersHeaderStatus each take a resend boolean
	 * next to a typed list of PurchaseOrderHeader. The file and mail methods also take a path
	 * String.
	 */
	void sendPurchaseOrdersByFile(CallbackObject pl, ArrayList<PurchaseOrderHeader> purchaseorders, boolean isResend,
			String exportPath) throws ServerArchipelException;

	void sendPurchaseOrdersByMail(CallbackObject callbackObject, ArrayList<PurchaseOrderHeader> ordersByMail,
			boolean resend, String pdfExportPath) throws ServerArchipelException;

	void setLockerToFree(long lockerID) throws ServerArchipelException;

	void splitWorkOrder(WorkOrder parentWO, String text, long id) throws ServerArchipelException;

	void storeAllGarmentDispenserMessages(ArrayList gdmListForUpdate) throws ServerArchipelException;

	void storePurchaseOrdersLines(ArrayList<PurchaseOrderLine> purchaseOrderLines) throws ServerArchipelException;

	/**
	 * Takes two row ids and returns a POUpdateInfo rather than void.
	 */
	POUpdateInfo swapOrderPriorirtyRows(long plpdp1ID, long plpdp2ID) throws ServerArchipelException;

	void updateAllPurchaseRequests(ArrayList changedPurchaseRequests) throws ServerArchipelException;

	void updateAllSortingDefinitions(ArrayList sortingDefList) throws ServerArchipelException;

	/** replaces the flag's options in the plant by the given ones; none removes the flag's plant options there */
	void storePlantFlagOptions(long flagID, long plantID, ArrayList<PlantFlagOptions> options) throws ServerArchipelException;

	void updateDeliveredQuantitiesPerInventory(ArrayList<DeliveredQtyPerInventory> lines, long id)
			throws ServerArchipelException;

	void updateEDIPurchasingOrderHeaderAndLines(ArrayList<PurchaseOrderHeader> ordersByEDI, boolean isResend)
			throws ServerArchipelException;

	void updateEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) throws ServerArchipelException;

	void updateExtStockTransType(ExtStockTransType extStockTransType) throws ServerArchipelException;

	/**
	 * Takes the GarmentSalesHistory bean as its whole input.
	 */
	void updateGarmentSalesHistory(GarmentSalesHistory obj) throws ServerArchipelException;

	void updateIssueAtWorkstation(WorkOrder lastWorkOrder, boolean release) throws ServerArchipelException;

	/**
	 * The three unnamed booleans (flag, flag2, flag3) precede id, so their order matters.
	 */
	void updateMountingOrderStatusToCancel(long workOrderID, boolean flag, boolean flag2, boolean flag3, long id)
			throws ServerArchipelException;

	void updateMountingOrderStatusToNotApproved(long workOrderID, long woDeliverFrom, long id)
			throws ServerArchipelException;

	void updateOrderPriority(OrderPriority.OrderType orderType, long[] objectIds, long newOpID,
			boolean updateWorkOrderStatusToPriority) throws ServerArchipelException;

	void updatePickListPrinted(long woID, boolean flag, boolean flag2) throws ServerArchipelException;

	void updatePurchaseOrderLine(PurchaseOrderLine purchaseOrderLine) throws ServerArchipelException;

	void updatePurchaseOrdersHeaderStatus(CallbackObject pl, ArrayList<PurchaseOrderHeader> ordersToUpdateStatus,
			boolean isResend) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList and two unnamed long ids. updateWearerFunctionPrices below takes the
	 * same leading callback, customerID and wearerFunctionID, without the two ids.
	 */
	void updateStandarInventoryPrices(CallbackObject callbackObject, long customerID, long wearerFunctionID, long id,
			long id2, ArrayList arrayList) throws ServerArchipelException;

	/**
	 * prevMaxInventory is the same int-typed value that existsWearerInventoryForWearerFunction
	 * also takes.
	 */
	void updateStandardInventoryAndWearerInventories(StandardInventory si, int prevMaxInventory)
			throws ServerArchipelException;

	void updateWIMaxInventory(long wiID, int maxInventory) throws ServerArchipelException;

	void updateWearerFunctionPrices(CallbackObject callbackObject, long customerID, long wearerFunctionID,
			ArrayList arrayList) throws ServerArchipelException;

	void updateWearerInventory(WearerInventory wi) throws ServerArchipelException;

	void updateWearerInventoryTemporaryRentStop(ArrayList ids, long id, long id2) throws ServerArchipelException;

	void updateWorkOrderLine(WorkOrderLine workOrderLine) throws ServerArchipelException;

	/**
	 * workOrderLineID is a boxed Long, so the type allows null, unlike the primitive supplierID
	 * beside it.
	 */
	void updateWorkOrderLineDefaultSupplier(Long workOrderLineID, long supplierID) throws ServerArchipelException;

	void updateWorkOrderLineEmblem(WorkOrderLineEmblem workOrderLineEmblem) throws ServerArchipelException;

	void updateWorkOrderPrinted(WorkOrder wo) throws ServerArchipelException;

	void updateWorkOrderRemark(long woID, String remark) throws ServerArchipelException;

	void updateWorkOrderStatusToCancel(long workOrderID, boolean directIssue) throws ServerArchipelException;

	void updateWorkOrderStatusToCompleted(long woID) throws ServerArchipelException;

	/**
	 * added is an int, not a boolean.
	 */
	void updateWorkOrdersPickingPool(ArrayList woList, int added) throws ServerArchipelException;

	/**
	 * Takes a customer id plus the whole WearerInventory and returns a boolean.
	 */
	boolean wearerInventoryUsesMBYO(long customerID, WearerInventory wearerInventory) throws ServerArchipelException;

	/** Moves one wearer inventory, with its items, to another wearer employment of the customer. */
	void moveWearerInventory(long wearerInventoryID, long toWearerEmploymentID) throws ServerArchipelException;

	/** The work order lines to approve (intercompany ordering), with their pickable quantities. */
	List<DTOWorkOrderLineApproval> getWorkOrderLinesForApproval(SelectionCriteria sc, boolean loadAvailableQty)
			throws ServerArchipelException;

	/** Approves the work order lines, delivering from stock (2) or from a purchase order (1). */
	void approveWorkOrderLines(CallbackObject callbackObject, ArrayList<DTOWorkOrderLineApproval> workOrderLines,
			long deliverFrom, ReasonCode reasonCode) throws ServerArchipelException;

	/** The purchase requisitions that match the criteria (e.g. "stockRoom"), with their details. */
	List<PurchaseRequisition> getAllPurchaseRequisitions(SelectionCriteria sc) throws ServerArchipelException;
}
