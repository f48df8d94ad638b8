/*
 * Offers one set of operations for stock rooms, pick lists, stock receipts and stock values.
 * Callers pass mostly long ids, some domain objects and SelectionCriteria, and get back raw
 * ArrayList or Collection results, typed lists, DTOs or single numbers. Every method declares
 * ServerArchipelException. Some calls chain through shared DTO types: getCheckinHistoryLines,
 * getCheckinWOLines and getCheckinPutAwayLines return the lists that correctCheckedInQuantities,
 * prepareWOsBasedOnCheckedInQuantities and putAwayItemsBasedOnCheckedInQuantities take back.
 * Pick-list and PR-generation locks each have a release method keyed by the same id, and several
 * batch operations take a CallbackObject first.
 */
package obvatia.bl.garment;

import obvatia.bl.IGenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Supplier;
import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.callback.CallbackObject;
import obvatia.dto.DTOCodeDouble;
import obvatia.dto.DTONumber;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.dto.garment.DTOCheckinMonitorCorrections;
import obvatia.dto.garment.DTOCheckinMonitorLinkedWOLines;
import obvatia.dto.garment.DTOCheckinMonitorReplenishment;
import obvatia.dto.garment.DTOPurchaseOrderInformation;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The stock room services (stock rooms, locations, stock quantities and reservations, receipts into stock,
 * stock values) as the client and the server call them; the client gets it from
 * ProxyAppServer.getInstance().getStockRoomMgr().
 */
public interface IStockRoomMgr extends IGenericManager {

	/**
	 * Both lists are raw ArrayLists, so the compiler checks nothing about their elements; the
	 * caller must put in exactly the element type the implementation reads.
	 */
	boolean allPickListOrdersProcessed(ArrayList originList, ArrayList stockRoomList) throws ServerArchipelException;

	boolean allPickListsProcessed(long objectID) throws ServerArchipelException;

	/**
	 * This is a separate overload that adds forPDA to the single-argument form. Nothing in these
	 * declarations ties the shorter form to a particular forPDA value.
	 */
	boolean allPickListsProcessed(long objectID, boolean forPDA) throws ServerArchipelException;

	/**
	 * Asks the question for a whole list of business units at once, while
	 * existsStockRoomServicingBU asks it for a single one; the ids arrive boxed as Long.
	 */
	boolean areBUsServicingStockroom(long processingStockRoomID, List<Long> businessUnitIDs)
			throws ServerArchipelException;

	/**
	 * The location ids come in a raw ArrayList beside the SelectionCriteria, so their element type
	 * is not checked at compile time.
	 */
	boolean areLocationsStillValid(SelectionCriteria sc, ArrayList locationsID) throws ServerArchipelException;

	/**
	 * The arguments are positional, and number, number2, number3 and number4 are all ints of the
	 * same kind. Swapping two of them still compiles, so match each one against the
	 * implementation; lminimumFutureDate is a long, not a Date.
	 */
	DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerService(long processingStockRoomId,
			long customerId, int number, long businessUnitId, long lminimumFutureDate, boolean flag, int number2,
			int number3, long departmentID, int number4) throws ServerArchipelException;

	/**
	 * Returns the same DTOWorkOrderDelivery as the method above but is keyed by wearer and product
	 * ids as well. It ends with the int prewash and typeOfMerchandise, whose order is easy to swap
	 * unnoticed.
	 */
	DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM(long stockroomID,
			long customerID, long wearerID, long productID, long businessUnitID, long id, boolean flag,
			long departmentID, int prewash, int typeOfMerchandise) throws ServerArchipelException;

	/**
	 * Also returns DTOWorkOrderDelivery, here for an internal shipping date. It takes no flag or
	 * department, and prewash is its last int.
	 */
	DTOWorkOrderDelivery calculateInternalShippingDateForExtendedCustomerService(long stockroomID, long customerId,
			long productID, long businessUnitId, long lminimumFutureDate, int prewash) throws ServerArchipelException;

	/**
	 * Returns an int where canDeleteStockRoomLocationType returns a boolean; the meaning of each
	 * int value is set by the implementation.
	 */
	int canDeleteStockRoomLocation(long stID) throws ServerArchipelException;

	boolean canDeleteStockRoomLocationType(long parentObjectID, long locationTypeID) throws ServerArchipelException;

	/**
	 * The value parameter is typed Object, so any argument compiles; the five ids before it are
	 * all long and can be swapped without a compiler error.
	 */
	boolean checkOutOfService(long stockRoomID, long productID, long sizeID, long gradeID, Object value, long id)
			throws ServerArchipelException;

	/**
	 * Takes the whole WorkOrder rather than its id and returns the date as a long.
	 */
	long computeWorkOrderExpectedDeliveryDate(WorkOrder wo) throws ServerArchipelException;

	/**
	 * linesForProcessing has the DTOCheckinMonitorCorrections type that getCheckinHistoryLines
	 * returns, so rows loaded there can be edited and passed back here.
	 */
	void correctCheckedInQuantities(StockRoom stockroom, StockRoomLocation checkinLocationForStockRoom,
			int typeOfMerchandise, long id, List<DTOCheckinMonitorCorrections> linesForProcessing)
			throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList; updateStockDifference is the single-StockQuantity counterpart that
	 * takes an int difference.
	 */
	void correctStockQuantities(ArrayList changedStockQuantities) throws ServerArchipelException;

	/**
	 * qty is an int while most stock totals here are long. The correction date is a long, and the
	 * location is passed as an id next to the StockReservationPerGrade object.
	 */
	void correctStockReservation(StockReservationPerGrade srpg, int qty, ReasonCode reasonCode,
			long stockRoomLocationID, boolean addToExistingQuantity, long correctionDate)
			throws ServerArchipelException;

	/**
	 * The rows are keyed by stock room, stock definition and an int gradeCategory;
	 * updateInternalSupplyChains writes InternalSupplyChain objects instead.
	 */
	void deleteInternalSupplyChains(long stockRoomID, long stockDefinitionPerItemID, int gradeCategory)
			throws ServerArchipelException;

	/**
	 * Uses the same (parentObjectID, id) pair as getLocationTypeStockroom.
	 * canDeleteStockRoomLocationType takes the same two ids in the same order.
	 */
	void deleteLocationTypeStockroom(long parentObjectID, long id) throws ServerArchipelException;

	/**
	 * A stock quantity is identified here by the pair of StockReservationPerGrade id and location
	 * id, not by an id of its own.
	 */
	void deleteStockQuantity(long stockReservationPerGradeID, long stockRoomLocationID) throws ServerArchipelException;

	void disconnectProductsFromLocation(long srlID) throws ServerArchipelException;

	boolean existDefectItemsInStock(long objectID) throws ServerArchipelException;

	/**
	 * Takes poID while exportPOToKardexShuttle takes purchaseOrderNumber. The names differ, so
	 * confirm both expect the same kind of value before passing one method's argument to the
	 * other.
	 */
	boolean existTransForExportKardexShuttle(long poID) throws ServerArchipelException;

	/** Exports the receptions of one purchase order to the Kardex shuttle; -2 without export directory, 0 when nothing to export, 1 otherwise. */
	long exportPOToKardexShuttle(long purchaseOrderNumber) throws ServerArchipelException;

	boolean existsStockRoomServicingBU(long processingStockRoomID, long processBusinessUnitID)
			throws ServerArchipelException;

	boolean existsWorkOrderlineReservation(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns a boxed Boolean, the same type as the existsWOLRForAlternativeSize parameter of
	 * getStockReservationsPerGradeNU, so the result can be passed straight on. Unboxing a null
	 * result would throw NullPointerException.
	 */
	Boolean existsWorkOrderlineReservationForAlternativeSize(long sizeDefinitionID, long productID, int stockType,
			long workOrderLineID) throws ServerArchipelException;

	/**
	 * Shares the (isNew, stockRoomID) pair with getAllStockLabels and getEmptyStockLabels.
	 */
	void fillTable(boolean isNew, long stockRoomID) throws ServerArchipelException;

	/**
	 * Gets progress handling through the CallbackObject. lockStockRoomForPRGeneration and
	 * releaseStockRoomForPRGeneration are the stock-room lock pair declared for PR generation.
	 */
	void generatePurchaseRequisitions(CallbackObject callbackObject, SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * mobileDeviceID is an int here, but updatePickListAfterAssignToPDA takes mobiledevice_id as a
	 * long.
	 */
	PickList generateUniqueOptimizedPickListFromPool(long businessUnitID, long id, String areaCode, int mobileDeviceID)
			throws ServerArchipelException;

	/**
	 * The four ids are all long and positional, and onlyNotUnique narrows the count.
	 */
	long getActualStock(long idSupplStockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean onlyNotUnique)
			throws ServerArchipelException;

	/**
	 * Takes the same (UniqueItemNonPool, ReasonCode) pair as getPriorityForActualStock but returns
	 * a plain long instead of a DTONumber.
	 */
	long getActualStockForReplace(UniqueItemNonPool uinp, ReasonCode reasonCode) throws ServerArchipelException;

	long getActualStockPerStandardLocation(long locationID, long productID, boolean customerOwned, long customerID)
			throws ServerArchipelException;

	/**
	 * Sizes are given as a min/max code range in Strings. The same first six parameters, in the
	 * same order, start inventoryWriteOffStockValue.
	 */
	ArrayList getActualStockValueFifo(long stockroomID, long productID, String minSize, String maxSize,
			int selectedValue, long customerID) throws ServerArchipelException;

	ArrayList getAllAreasForStockRoomLocation(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<StockRoomServicingBU> getAllBusinessUnits(long stockroomID) throws ServerArchipelException;

	ArrayList getAllConfirmPickedItems(long id) throws ServerArchipelException;

	/**
	 * Takes the product ids as a long[] array rather than a list.
	 */
	ArrayList getAllForPlantAndProduct(long plantID, long[] productIds) throws ServerArchipelException;

	ArrayList getAllLocationTypesPerStockroom(long stockroomID, boolean typeOverflowOrPick)
			throws ServerArchipelException;

	ArrayList getAllLocationTypesStockroom(long parentObjectID) throws ServerArchipelException;

	ArrayList getAllPickListsForCombo(SelectionCriteria sc) throws ServerArchipelException;

	/** @return the stock per size of the stock definitions: [0] per grade, [1] per size, new or used and defect */
	ArrayList getAllSizesPerStockRoom(ArrayList stockDefinitionItems, boolean perGrade) throws ServerArchipelException;

	/**
	 * The product and size ranges are String code pairs. The customer-related and customer-owned
	 * flags plus customerID match those of getAllStockRoomLocationsForMoveStockWithinStockRoom.
	 */
	ArrayList getAllProductsForMoveStockWithinStockroom(long stockRoomLocationID, String minProductCode,
			String maxProductCode, String minSizeCode, String maxSizeCode, int stockGradeType,
			boolean customerRelatedStock, boolean customerOwnedStock, long customerID) throws ServerArchipelException;

	Collection getAllProductsPerStockRoom(long stockroomID, boolean laundryOwned, long customerRelatedID,
			SelectionCriteria sc, boolean allProducts) throws ServerArchipelException;

	Collection getAllProductsPerStockRoomLocation(long srlID, boolean selected) throws ServerArchipelException;

	/**
	 * Returns an untyped Collection; getEmptyStockLabels takes the same arguments, and
	 * updateStockLabels writes a raw list back.
	 */
	Collection getAllStockLabels(boolean isNew, long stockRoomID) throws ServerArchipelException;

	/**
	 * Returns an int, where most stock totals in this interface are long.
	 */
	int getAllStockQuantityPerLocation(long oldLocationID) throws ServerArchipelException;

	ArrayList getAllStockRoomLocationLocations(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllStockRoomLocationRows(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllStockRoomLocationWithSPL(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Its ten positional arguments mix four booleans with long ids. exceptingStockRoomLocationID
	 * leaves one location out, and productIDs is a raw ArrayList.
	 */
	ArrayList getAllStockRoomLocationsForMoveStockWithinStockRoom(long stockroomID, long locationTypeID, String area,
			boolean overflowLocations, long exceptingStockRoomLocationID, ArrayList productIDs,
			boolean stockCustomerRelated, boolean stockCustomerOwned, long relatedCustomerID, long selectedSizeID)
			throws ServerArchipelException;

	/**
	 * Takes the Plant object. The int typeOfMerchandise also appears in getAllStockRoomsTOM, which
	 * takes a plantID instead.
	 */
	ArrayList getAllStockRoomsLinkedToPlant(Plant plant, int typeOfMerchandise) throws ServerArchipelException;

	/**
	 * Plants are chosen by a String code range from fromPlantCode to toPlantCode, not by id.
	 */
	ArrayList getAllStockRoomsLinkedToPlantAndUserForCombo(String fromPlantCode, String toPlantCode, long userID)
			throws ServerArchipelException;

	ArrayList getAllStockRoomsManagedByBU(BusinessUnit bu) throws ServerArchipelException;

	ArrayList getAllStockRoomsManagedByBUsOfUserGroup(long userGroupID) throws ServerArchipelException;

	/**
	 * One of the few stock-room lookups typed as ArrayList<StockRoom>; the others return raw
	 * lists.
	 */
	ArrayList<StockRoom> getAllStockRoomsServicedByBUForCombo(BusinessUnit bu, boolean serviceEmblems,
			boolean fromWorkOrder) throws ServerArchipelException;

	ArrayList getAllStockRoomsServicedByOrManagedByBU(long userID, BusinessUnit bu) throws ServerArchipelException;

	ArrayList getAllStockRoomsServicedByUserGroupAndStockroomForCombo(long userID, long stockRoomID)
			throws ServerArchipelException;

	ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userID) throws ServerArchipelException;

	ArrayList getAllStockRoomsTOM(int typeOfMerchandise, long plantID) throws ServerArchipelException;

	/**
	 * id, id2 and selected are positional and share their types with neighbouring arguments. A
	 * swap between productID, sizeID, customerID, gradeID, id and id2 still compiles.
	 */
	Collection getAllStockValueAvgppDetails(long stockroomID, long productID, long sizeID, long customerID,
			long gradeID, boolean selected, long id, long id2, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The Avgpp and Fifo general lookups take the same parameters in the same order, and so do
	 * their detail lookups, apart from the gradeID, id and id2 that only the Avgpp details take.
	 */
	Collection getAllStockValueAvgppGeneral(long stockRoomID, long customerID, long purchaseNr, SelectionCriteria sc)
			throws ServerArchipelException;

	Collection getAllStockValueFifoDetails(long stockroomID, long productID, long sizeID, long customerID,
			boolean selected, SelectionCriteria sc) throws ServerArchipelException;

	Collection getAllStockValueFifoGeneral(long stockRoomID, long customerID, long purchaseNr, SelectionCriteria sc)
			throws ServerArchipelException;

	ArrayList getAllStockroomOOSActions(long stockroomID) throws ServerArchipelException;

	/**
	 * Returns OOS action rows for a stock room just as getAllStockroomOOSActions does;
	 * updateStockroomOOSActions takes such a raw list with an addMode flag.
	 */
	ArrayList getEmptyStockroomOOSActions(long stockroomID) throws ServerArchipelException;

	ArrayList getAllOOSRestrictions(long oosActionID) throws ServerArchipelException;

	void updateStockroomOOSActions(ArrayList stockroomOOSActions, boolean addMode) throws ServerArchipelException;

	/**
	 * The sizes and grades are both String min/max code ranges. selectedValue is an int, and
	 * selected and selected2 are booleans, all positional.
	 */
	ArrayList getAllStockroomsStockValueAvgpp(long objectID, long id, int selectedValue, boolean selected,
			boolean selected2, String minSize, String maxSize, String minGrade, String maxGrade)
			throws ServerArchipelException;

	ArrayList<StockRoomSupplier> getAllSuppliers(long stockRoomID) throws ServerArchipelException;

	/**
	 * Keyed by the same dialogCode String as isAutoPrintStockReceptionSticker.
	 */
	ArrayList<StockLabels> getAutoPrintPerStockroom(long stockroomId, String dialogCode) throws ServerArchipelException;

	ArrayList getAvailableLocationTypesStockroom(long stockroomID) throws ServerArchipelException;

	ArrayList getAvailableLocations(SelectionCriteria sc, boolean selectJustNeeded) throws ServerArchipelException;

	long getAvailableNUQuantityForWO(long workOrderLineID) throws ServerArchipelException;

	ArrayList getAvailableStandardLocations(long srID, boolean customerOwned, long id, boolean selected)
			throws ServerArchipelException;

	/**
	 * This ten-argument overload and the twelve-argument one both begin with customer id, boolean,
	 * product, size and an int priority. Their booleans and stock room id sit at different
	 * positions, so take care when switching between them.
	 */
	long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeID, int priority,
			boolean onlyNonUnique, boolean addModif, boolean selected, long stockRoomID, boolean flag)
			throws ServerArchipelException;

	long getAvailableStock(long custID, boolean custRelated, long productID, long sizeDefinitionID, int priority,
			boolean flag, boolean addModif, long relatedCustomerID, boolean custRelated2, long processingStockRoomID,
			int number, boolean flag2) throws ServerArchipelException;

	/**
	 * Returns an int count. customerOwned, flag and flag2 are positional booleans after the id.
	 */
	int getAvailableUniqueStockQuantity(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID,
			boolean customerOwned, long id, boolean flag, boolean flag2) throws ServerArchipelException;

	/**
	 * Keyed by srID, while the other check-in monitor calls take a stockroomLocationID; a caller
	 * needs the check-in location to go further.
	 */
	ArrayList<DTOCheckinMonitor> getCheckinMonitorLines(long srID, boolean showCompletedLines, long id)
			throws ServerArchipelException;

	/** the purchase order lines checked in at the location for the product, size and grade */
	ArrayList<DTOPurchaseOrderInformation> getPurchaseOrderInformations(long stockroomLocationID, long productID,
			long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException;

	/** the check-ins of the purchase order line at the location, with what was prepared of them */
	ArrayList<DTOCheckinMonitorCorrections> getCheckinHistoryLines(long stockroomLocationID, long purchaseOrderLineID,
			long stockReservationPerGradeID, boolean checkLineNotComplete, boolean loadPreparedQuantity,
			int typeOfMerchandise) throws ServerArchipelException;

	/** the work order lines waiting for the items of the purchase order line */
	ArrayList<DTOCheckinMonitorLinkedWOLines> getCheckinWOLines(long stockroomLocationID, long purchaseOrderLineID,
			long stockReservationPerGradeID, int typeOfMerchandise) throws ServerArchipelException;

	/** the lines the checked-in items can be put away to */
	ArrayList<DTOCheckinMonitorReplenishment> getCheckinPutAwayLines(long stockroomLocationID,
			long stockReservationPerGradeID) throws ServerArchipelException;

	/**
	 * Takes the same purchaseOrderHeaderID as checkInItemsFromPO, and the Collection it returns is
	 * untyped.
	 */
	Collection getCollectionForCheckInItemsFromPO(long purchaseOrderHeaderID, boolean showIncomplete)
			throws ServerArchipelException;

	/** Checks in the given quantities (line id to quantity) of the lines of an external purchase order. */
	void checkInItemsFromPO(long purchaseOrderHeaderID, java.util.Map<Long, Integer> quantities)
			throws ServerArchipelException;

	/**
	 * The internal purchase order counterpart of the lookup above, with an unnamed-purpose
	 * selected flag in place of showIncomplete.
	 */
	Collection getCollectionForCheckInItemsFromInternalPO(long purchaseOrderHeaderID, boolean selected)
			throws ServerArchipelException;

	ArrayList<PickList> getCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns a PickListLineOrigin object, not a number, for the given origin id.
	 */
	PickListLineOrigin getDefaultIssueQty(long plloId) throws ServerArchipelException;

	/**
	 * This overload resolves the product, size and finishing method by String codes; the next one
	 * takes ids and an extra id.
	 */
	StockRoom getDefaultStockroomForPLPC(long customerID, String code, String code2, String finishingMethodCode,
			long reasonCodeID, boolean checkExistingPLPC) throws ServerArchipelException;

	StockRoom getDefaultStockroomForPLPC(long customerID, long productID, long sizeID, long finishingMethodID,
			long rcGenID, boolean checkAlsoPLPC, long id) throws ServerArchipelException;

	StockRoom getDefaultStockroomForReturnEmblem(long productID, long sizeID) throws ServerArchipelException;

	Collection getEmptyStockLabels(boolean isNew, long stockRoomID) throws ServerArchipelException;

	ArrayList getExternalSuppliersWithLinkedSupplierProducts(long stockroomID, long laundryProductID,
			long laundrySizeID) throws ServerArchipelException;

	int getHighestPriorityReserved(long id) throws ServerArchipelException;

	long getLastChangedDate(StockReservationPerGrade srpg) throws ServerArchipelException;

	/**
	 * Returns a bare PersistentObject that the caller casts. insertUpdateLocationType takes such
	 * an object back and returns a long.
	 */
	PersistentObject getLocationTypeStockroom(long parentID, long id) throws ServerArchipelException;

	DTOBusinessUnit getManagedByBUForStockRoom(long stockRoomID) throws ServerArchipelException;

	Collection getPOLineConfimationsCollectionForPO(SelectionCriteria sc) throws ServerArchipelException;

	PickList getPickListForPickingScan(long plID) throws ServerArchipelException;

	/**
	 * Overload of the single-id form that adds idAsParamater; the two are separate declarations.
	 */
	PickList getPickListForPickingScan(long plId, boolean idAsParamater) throws ServerArchipelException;

	/**
	 * Uses pickList_id, and updatePickListAfterAssignToPDA takes picklist_id and a long device id.
	 */
	ArrayList getPickListInfoForAssignPDA(long pickList_id) throws ServerArchipelException;

	ArrayList<PickList> getPickListsForMoveStops(long rcID) throws ServerArchipelException;

	String getPlantCodeForStockRoom(long stockRoomID) throws ServerArchipelException;

	DTONumber getPriorityForActualStock(UniqueItemNonPool uniqueItemNonPool, ReasonCode reasonCode)
			throws ServerArchipelException;

	/**
	 * laundryOwned, customerRelatedID and value are typed Object here, while
	 * getSizesPerStockRoomDefineSupp takes a boolean and a long for the same names, so any boxed
	 * value compiles.
	 */
	ArrayList getProdPerStockRoomDefineSupp(long stockroomID, Object laundryOwned, Object customerRelatedID,
			Object value, long id, boolean allProducts) throws ServerArchipelException;

	ArrayList getSizesPerStockRoomDefineSupp(long stockroomID, long productID, boolean laundryOwned, long customerRelatedID)
			throws ServerArchipelException;

	String getProductDescriptionForProduct(long productID) throws ServerArchipelException;

	/**
	 * Returns a bare PersistentObject, so the caller must cast the result.
	 */
	PersistentObject getProductPerStockRoom(long stockroomID, boolean laundryOwned, long customerID, long id)
			throws ServerArchipelException;

	Collection getProductsInStockForGrid(SelectionCriteria sc) throws ServerArchipelException;

	Collection getPurchaseOrderApprovalCollectionForPO(SelectionCriteria sc) throws ServerArchipelException;

	Collection getPurchaseOrderLineDetails(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns a DTOCodeDouble. All six ids are positional longs, and currencyID comes last.
	 */
	DTOCodeDouble getPurchasePrice(long productID, long sizeDefinitionID, long finishingMethodID, long stockRoomID,
			long customerID, long currencyID) throws ServerArchipelException;

	/**
	 * Thirteen positional arguments, many of them booleans. prefferedStockroomID, originWO and
	 * woForWearers come at the end.
	 */
	long getQuantityPickableForWOL(long wolID, long customerID, boolean customerOwned, long productID,
			long sizeDefinitionID, int priority, boolean onlyNonUnique, boolean addModif, long debtorOrMasterAccountID,
			boolean isBillToCustomer, long prefferedStockroomID, int originWO, boolean woForWearers)
			throws ServerArchipelException;

	Collection getReceptionHistory(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns the StockDefinitionPerItem for a location id. getStockDefinitionPerItem finds one by
	 * stock room, product and size instead, with loadDetails.
	 */
	StockDefinitionPerItem getSDIFromStockRoomLocation(long fromSRLid) throws ServerArchipelException;

	String getStandardLocationPerProductStockType(StandardLocationPerProduct stdLocPerProd)
			throws ServerArchipelException;

	StockDefinitionPerItem getStockDefinitionPerItem(long stockroomID, long productID, long sizeDefinitionID,
			boolean customerOwned, long id, boolean loadDetails) throws ServerArchipelException;

	Collection getStockQuantities(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	int getStockQuantityPerLocation(long stockRoomLocationID, long productID, long id, long qualityGradeID, boolean customerOwned, long customerID)
			throws ServerArchipelException;

	/**
	 * Six keys identify one StockReservationPerGrade: stock room, product, size, customer, the
	 * customerOwned flag and grade.
	 */
	StockReservationPerGrade getStockReservationPerGrade(long stockRoomID, long productID, long sizeDefinitionID,
			long customerID, boolean customerOwned, long qualityGradeID) throws ServerArchipelException;

	StockRoom getStockRoomHighestPriorityForBU(long buID) throws ServerArchipelException;

	StockRoom getStockRoomHighestPriorityForCustomerBU(long customerID) throws ServerArchipelException;

	/**
	 * Takes the same (id, rowCode, locationCode) arguments as getStockRoomLocationID but returns
	 * the whole object.
	 */
	StockRoomLocation getStockRoomLocation(long id, String rowCode, String locationCode) throws ServerArchipelException;

	long getStockRoomLocationID(long id, String rowCode, String locationCode) throws ServerArchipelException;

	ArrayList getStockRoomLocationTruck(long stockroomID, long truckID) throws ServerArchipelException;

	ArrayList getStockRoomSuppliersPerProduct(long stockRoomID, long productID) throws ServerArchipelException;

	StockTransferHeader getStockTransferHeaderForWorkOrder(long woID) throws ServerArchipelException;

	/**
	 * Returns the stock type as a String, as getStandardLocationPerProductStockType does.
	 */
	String getStockType(long stockRoomLocationID) throws ServerArchipelException;

	StockValueFifo getStockValueFifo(long id) throws ServerArchipelException;

	/**
	 * The year is an int. storeAllNonBusinessDaysForStockroom writes changed days back as a raw
	 * list.
	 */
	ArrayList getStockroomNonBusinessDaysCollection(long stockroomID, int newValueYear) throws ServerArchipelException;

	String getStockroomPassword(long stockRoomID) throws ServerArchipelException;

	long getSumOfQtyCounted(long srpgID) throws ServerArchipelException;

	/**
	 * Both this sum and getSumOfQtyCounted take a StockReservationPerGrade id and return a long.
	 */
	long getSumQtyNonUnique(long stockReservationPerGradeID) throws ServerArchipelException;

	ArrayList getSupplierAndCustomerForStockRoom(long srID, int number) throws ServerArchipelException;

	StockRoomSupplier getSupplierForApparelCenter() throws ServerArchipelException;

	ArrayList<Supplier> getSupplierForCombo(long stockRoomID, boolean onlyActive) throws ServerArchipelException;

	ArrayList getSupplierProduct(SelectionCriteria sc) throws ServerArchipelException;

	Collection getTruckStockLocations(long stockroomID) throws ServerArchipelException;

	/**
	 * customerOwned is a boxed Boolean here, so null is accepted. Locations start from
	 * minLocationID, and useDTO and excludeStockInventoryScan are further flags.
	 */
	ArrayList getUniqueItemsForCorrection(long productID, long sizeID, long id, Boolean customerOwned, long gradeID,
			long minLocationID, boolean selected, boolean excludeStockInventoryScan, boolean useDTO, long stockRoomID)
			throws ServerArchipelException;

	Collection getUniqueItemsPerStock(long stockdefinitionID) throws ServerArchipelException;

	/**
	 * alsoNonUnique widens the total. getUsedVolumeUniqueNonUnique returns a DTONumber for the
	 * same location instead of a long.
	 */
	long getUsedVolume(long srlID, boolean alsoNonUnique) throws ServerArchipelException;

	DTONumber getUsedVolumeUniqueNonUnique(long srlID) throws ServerArchipelException;

	/**
	 * Returns a Status. The int number sits between the order number and the supplying stock room.
	 */
	Status getWOStatusPerNoOrigin(long purchaseOrderNumber, int number, long supplyingStockroomID)
			throws ServerArchipelException;

	Collection getWorkOrderLinesForAdvancedPurchasingPO(long polID) throws ServerArchipelException;

	ArrayList getWorkOrderReservationsPerStock(long stockdefinitionID, SelectionCriteria sc)
			throws ServerArchipelException;

	boolean hasCheckInLocation(long stockRoomID, int shipTo) throws ServerArchipelException;

	/**
	 * Takes and returns generic lists: a List of StockDefinitionPerItem in, a List<Long> out.
	 */
	List<Long> insertStockDefinitionPerItems(List<StockDefinitionPerItem> stockdefinitions)
			throws ServerArchipelException;

	/**
	 * The insert flag picks between the two modes the name lists, and stockStore is a further
	 * boolean; the result is a long.
	 */
	long insertUpdateLocationType(PersistentObject currentObject, long parentObjectID, boolean insert, boolean stockStore)
			throws ServerArchipelException;

	/**
	 * Shares its first six parameters with getActualStockValueFifo, then adds the double
	 * pieceValue and a remark.
	 */
	void inventoryWriteOffStockValue(long stockroomID, long productID, String minSize, String maxSize,
			int selectedValue, long customerID, double pieceValue, String remark) throws ServerArchipelException;

	boolean isAutoPrintStockReceptionSticker(long stockRoomID, String dialogCode, int typeOfMerchandise, boolean newGarment)
			throws ServerArchipelException;

	/**
	 * lotNumber is the same String that receiveIdCodesIntoStockPO and receiveItemIntoStockPO take.
	 */
	boolean isLotReceived(long businessUnitID, long crtproductID, long crtsizeID, String lotNumber)
			throws ServerArchipelException;

	boolean isPickListLineRelated(String text, long workOrderLineID) throws ServerArchipelException;

	ArrayList loadStockRoomForScreen(StockRoom stockRoom) throws ServerArchipelException;

	/**
	 * releasePickList takes the locked pick list's id to undo this. updateInProcessAtWorkstation
	 * offers a release flag on a PickList object as well.
	 */
	void lockPickListForWorkStation(long plID) throws ServerArchipelException;

	void lockStockRoomForPRGeneration(long stockRoomID) throws ServerArchipelException;

	/**
	 * Ranges come as min/max pairs for stock room and location ids and for product and size codes.
	 * testRun is the final flag, and progress goes through the CallbackObject.
	 */
	void moveStockProcess(CallbackObject callbackObject, long minStockroomID, long maxStockroomID, long minLocationID,
			long maxLocationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode,
			int stockType, int stockGrade, boolean bStockCustRelated, boolean bStockCustOwned, long stockCustomerNo,
			boolean bOverflowLocation, boolean bChangeStockCustRelated, boolean bChangeStockCustOwned,
			boolean bGeneralStock, long changeCustomerNo, long reasonCodeID, boolean testRun)
			throws ServerArchipelException;

	/**
	 * Twenty-three positional arguments, most of them generic flags, texts, ids and Objects. Only
	 * locationTypeInspectID and uniqueItemsToBeMovedIDs (a raw list) are named for their role, so
	 * check each position against the implementation.
	 */
	void moveStockProcessCloseInventory(CallbackObject callbackObject, long id, boolean flag, String text, String text2,
			String text3, String text4, int number, int number2, boolean flag2, boolean flag3, long id2,
			long locationTypeInspectID, long id3, boolean flag4, boolean flag5, Object value, long id4, boolean flag6,
			ArrayList uniqueItemsToBeMovedIDs, Object value2, boolean flag7, boolean flag8)
			throws ServerArchipelException;

	/**
	 * linesForProcessing has the DTOCheckinMonitorLinkedWOLines type that getCheckinWOLines
	 * returns, and the purchase order line and StockReservationPerGrade ids are the same kinds as
	 * that call takes.
	 */
	void prepareWOsBasedOnCheckedInQuantities(StockRoom stockroom, StockRoomLocation checkinLocationForStockRoom,
			long selectedPurchaseOrderLineID, long stockReservationPerGradeID, int typeOfMerchandise,
			List<DTOCheckinMonitorLinkedWOLines> linesForProcessing) throws ServerArchipelException;

	/**
	 * number is an int and pickWithDiff a boolean; both are positional after the two ids.
	 */
	void processCompletePicking(long pickListID, long pickListLineID, int number, boolean pickWithDiff)
			throws ServerArchipelException;

	void processConfirmPicking(boolean pickWithDiff, String text, Object value, long pickListID, long pickListLineID,
			long pickListLineLocationID) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList, so its element type is not checked at compile time.
	 */
	void processWOForPickList(ArrayList generatePickListForWO) throws ServerArchipelException;

	/**
	 * linesForProcessing has the DTOCheckinMonitorReplenishment type that getCheckinPutAwayLines
	 * returns for the same location and StockReservationPerGrade.
	 */
	void putAwayItemsBasedOnCheckedInQuantities(StockRoom stockroom, StockRoomLocation checkinLocationForStockRoom,
			long stockReservationPerGradeID, int typeOfMerchandise, long id,
			List<DTOCheckinMonitorReplenishment> linesForProcessing) throws ServerArchipelException;

	/**
	 * This overload reports through a CallbackObject and returns a raw ArrayList. The location
	 * ids, quantities and idCodesList are all untyped lists.
	 */
	ArrayList receiveIdCodesIntoStockPO(CallbackObject callbackObject, boolean forUnique, boolean flag, long id,
			long productID, long sizeID, long gradeID, long reasonCodeID, boolean customerOwned, long customerID,
			ArrayList stockRoomLocationIDs, ArrayList quantities, boolean temporaryID, LabelLayout labelLayout,
			long supplierID, boolean isRecordPassiveStock, long orderID, long orderLineID,
			boolean isUpdatingTransferStock, String lotNumber, ArrayList idCodesList) throws ServerArchipelException;

	/**
	 * This overload uses boxed Long and Boolean arguments, so null compiles in those slots. It
	 * ends with validate and process, and it returns a typed list of
	 * MultiReadDirectIssuePoolBatchContents.
	 */
	List<MultiReadDirectIssuePoolBatchContents> receiveIdCodesIntoStockPO(boolean flag, boolean flag2, Long id,
			Long id2, Long id3, long id4, long id5, Boolean flag3, long id6, ArrayList arrayList,
			ArrayList<Object> quantities, Boolean flag4, Object value, Long id7, Boolean flag5, Long id8, Long id9,
			Boolean flag6, Object value2, ArrayList<String> idCodeList, boolean validate, boolean process)
			throws ServerArchipelException;

	/**
	 * Returns print queue entries. stockRoomLocationIDs and quantities are typed lists passed side
	 * by side, among twenty-six positional arguments.
	 */
	ArrayList<PrintQueue> receiveItemIntoStock(boolean forUnique, boolean isGenerate, String idCode, int number,
			long id, long productID, long sizeDefinitionID, long id2, int number2, int number3, long id3,
			boolean selected, long customerID, ArrayList<Long> stockRoomLocationIDs, ArrayList<Integer> quantities,
			boolean flag, Object value, Object value2, Object value3, LabelLayout labelLayout, long sthIDNU,
			boolean flag2, Object value4, long id4, boolean flag3, Object value5) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList. Its stockRoomLocations and quantities lists are untyped, and it
	 * ends with lotNumber and supplierDelNoteNumber.
	 */
	ArrayList receiveItemIntoStockPO(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID,
			long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, long reasonCodeID,
			boolean customerOwned, long customerID, ArrayList stockRoomLocations, ArrayList quantities,
			boolean isTemporaryID, LabelLayout labelLayout, long supplierID, boolean recordPasiveStock,
			long purchaseOrderID, long lineID, boolean isUpdatingTransferStock, String lotNumber,
			String supplierDelNoteNumber) throws ServerArchipelException;

	void receiveItemsFromPushOrder(ArrayList<UniqueItem> validated, long id) throws ServerArchipelException;

	void releasePickList(long lockedPickListID) throws ServerArchipelException;

	void releaseStockRoomForPRGeneration(long stockRoomID) throws ServerArchipelException;

	void selectPurchaseRequisitionAlternativeSupplier(CallbackObject callbackObject,
			List<PurchaseRequisition> purchaseRequisitions, Supplier supplier) throws ServerArchipelException;

	/**
	 * Works on a StockValueFifo such as getStockValueFifo returns; intValue is an int, and
	 * pieceValue a double.
	 */
	void splitStockValueFifo(StockValueFifo stockValueFifo, int intValue, double pieceValue, String remark)
			throws ServerArchipelException;

	void storeAllNonBusinessDaysForStockroom(ArrayList updatedDays) throws ServerArchipelException;

	void storeAllStandardLocationsPerProduct(ArrayList selected) throws ServerArchipelException;

	/**
	 * The third argument, sdiDummy, is typed Object, so any value compiles there.
	 */
	void storeStockDefinitionItems(long id, ArrayList<Long> arrayList, Object sdiDummy) throws ServerArchipelException;

	boolean supplierProductDefined(long supplierID, long productID) throws ServerArchipelException;

	/**
	 * actualValue, actualQty and oldPieceValue are passed as Strings, while newPieceValue is a
	 * double. canCommit is the last argument and progress goes through the CallbackObject.
	 */
	void updateAvgPrices(CallbackObject callbackObject, long businessUnitID, boolean allSizes, boolean allGrades,
			String fromSizeCode, String toSizeCode, String fromGradeCode, String toGradeCode, String productCode,
			long productID, long currencyID, String actualValue, String actualQty, int stockType, String customer,
			long customerID, String oldPieceValue, double newPieceValue, long reasonCodeID, String remark,
			boolean canCommit) throws ServerArchipelException;

	/**
	 * Takes the PickList object, not its id, with separate release and updateTimestamp flags.
	 */
	void updateInProcessAtWorkstation(PickList pickList, boolean release, boolean updateTimestamp) throws ServerArchipelException;

	void updateInternalSupplyChains(ArrayList<InternalSupplyChain> result) throws ServerArchipelException;

	void updatePickListAfterAssignToPDA(long picklist_id, long mobiledevice_id) throws ServerArchipelException;

	/**
	 * The difference is an int applied to one StockQuantity object.
	 */
	void updateStockDifference(StockQuantity sq, int difference) throws ServerArchipelException;

	void updateStockLabels(ArrayList stockLabels) throws ServerArchipelException;

	/**
	 * The stock per grade and location of one product size from which non unique items can be
	 * issued for a work order line (StockReservationPerGrade rows).
	 */
	ArrayList getStockReservationsPerGradeNU(long productID, long sizeDefinitionID, long customerID,
			boolean customerRelated, long qualityGradeID, long stockRoomID, boolean existsWOLRForUnfSize,
			Boolean existsWOLRForAlternativeSize, long workOrderLineID, int woOrigin, boolean flag1, boolean flag2)
			throws ServerArchipelException;
}
