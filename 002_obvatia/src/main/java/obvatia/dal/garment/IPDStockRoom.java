/*
 * Declares the stockroom queries and updates that the business layer reaches through
 * IPersistenceDelegate<StockRoom>. They return stockroom lists, stock quantities, supplier,
 * location-type, label and out-of-stock action records. Most methods take plain long IDs and
 * boolean switches and report failure as ServerArchipelException. Only
 * resetPOBoxQuantityCorrections, recalculatePrWoLinks and determineCurrentAveragePurchasePrice
 * throw SQLException, so their callers must handle database errors themselves. Many results are
 * raw ArrayList with no element type, so callers cast each element to the class they expect.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.DTOStockRoom;
import obvatia.bl.garment.LocationTypePerStockroom;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.ProductPerStock;
import obvatia.bl.garment.StockLabels;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockValueDTO;
import obvatia.bl.garment.StockroomOOSActions;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of StockRoom objects, implemented by PDStockRoom.
 */
public interface IPDStockRoom extends IPersistenceDelegate<StockRoom> {

	/**
	 * Returns a raw ArrayList. Its first four parameters match the first four of
	 * getProdPerStockRoomDefineSupp, which adds a productID before allProducts.
	 */
	public ArrayList getAllProductsPerStockRoom(long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc, boolean allProducts)
			throws ServerArchipelException;

	/**
	 * Returns a single PersistentObject rather than a list, so callers cast it to the concrete
	 * class they need. It uses the same stockroomID, laundryOwned and customerRelatedID arguments
	 * as getAllProductsPerStockRoom.
	 */
	public PersistentObject getProductPerStockRoom(long stockroomID, boolean laundryOwned, long customerRelatedID, long productID)
			throws ServerArchipelException;

	/**
	 * Works from stock definition items the caller already holds, passed as a raw ArrayList,
	 * instead of from a stockroom ID. perGrade is the only other input.
	 */
	public ArrayList getAllSizesPerStockRoom(ArrayList stockDefinitionItems, boolean perGrade)
			throws ServerArchipelException;

	/**
	 * Counts for one combination of stockroom, product, size and quality grade, returned as a
	 * primitive long. The caller passes the storeNonUniquePerLocation setting on each call.
	 */
	public long getActualStock(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean storeNonUniquePerLocation, boolean onlyNotUnique)
			throws ServerArchipelException;

	public long getMinCustomerLinkID() throws ServerArchipelException;

	/**
	 * Returns one StockRoom for a business unit ID. getAllStockRoomsByPriorities gives a list
	 * instead and has a justFirstRecord switch.
	 */
	public StockRoom getStockRoomWithHighestPriorityForBusinessUnit(long businessUnitID) throws ServerArchipelException;

	/**
	 * Takes the BusinessUnit object rather than its ID and returns an untyped list.
	 */
	public ArrayList getAllStockRoomsServiceOneBUForCombo(BusinessUnit bu) throws ServerArchipelException;

	/**
	 * The only stockroom list in this interface typed as ArrayList<StockRoom>. serviceEmblems and
	 * fromWorkOrder are its extra switches.
	 */
	public ArrayList<StockRoom> getAllStockRoomsServicedByBUForCombo(BusinessUnit bu, boolean serviceEmblems, boolean fromWorkOrder)
			throws ServerArchipelException;

	/**
	 * Like getStockRoomWithHighestPriorityForBusinessUnit, it returns a single StockRoom for a
	 * business unit ID, but it also takes a work order line ID.
	 */
	public StockRoom getStockRoomWithHigherPriorityForWOL(long buID, long workOrderLineID) throws ServerArchipelException;

	/**
	 * Overloaded by user ID. The overload below adds a BusinessUnit for callers that have one.
	 */
	public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userID) throws ServerArchipelException;

	public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userID, BusinessUnit bu)
			throws ServerArchipelException;

	/**
	 * Plants are given by code strings, fromPlantCode and toPlantCode, rather than by ID.
	 */
	public ArrayList getAllStockRoomsLinkedToPlantAndUserForCombo(String fromPlantCode, String toPlantCode, long userID)
			throws ServerArchipelException;

	/**
	 * The int typeOfMerchandise also appears in getAllStockRoomsTOM and
	 * isAutoPrintStockReceptionSticker.
	 */
	public ArrayList getAllStockRoomsLinkedToPlant(Plant plant, int typeOfMerchandise) throws ServerArchipelException;

	public ArrayList getAllStockRoomsServicedByUserGroupAndStockroomForCombo(long userID, long stockRoomID)
			throws ServerArchipelException;

	/**
	 * Keyed by stockroom location ID rather than stockroom ID, together with the customerOwned
	 * flag and customerID.
	 */
	public long getActualStockPerStandardLocation(long stockRoomLocationID, long productID, boolean customerOwned, long customerID)
			throws ServerArchipelException;

	public String getStockType(long stockRoomLocationID) throws ServerArchipelException;

	public ArrayList getAllSuppliers(long stockroomID) throws ServerArchipelException;

	/**
	 * Takes the same stockroom and supplier IDs as canDeleteStockRoomSupplier, which a caller can
	 * consult before removing.
	 */
	public void removeSupplier(long stockRoomID, long supplierID) throws ServerArchipelException;

	/**
	 * Returns an int rather than a boolean, so callers compare the value instead of testing it as
	 * true or false.
	 */
	public int canDeleteStockRoomSupplier(long stockRoomID, long supplierID) throws ServerArchipelException;

	public ArrayList getStockRoomSuppliersPerProduct(long stockRoomID, long productID) throws ServerArchipelException;

	/**
	 * The overload below adds originWO and woForWearers after these nine arguments. Both return a
	 * primitive long.
	 */
	public long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean onlyNonUnique, boolean addModif, boolean isBillToCustomer, long prefferedStockroomID)
			throws ServerArchipelException;

	public long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean onlyNonUnique, boolean addModif, boolean isBillToCustomer, long prefferedStockroomID, int originWO, boolean woForWearers)
			throws ServerArchipelException;

	/**
	 * Shares its first five arguments with getAvailableStock, then takes addUnique,
	 * processingStockRoomID and workorderLineID. existsLowerGradeRequest takes these same eight
	 * arguments plus a raw list of work order IDs.
	 */
	public ArrayList getPhysicalAndReservedStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean addUnique, long processingStockRoomID, long workorderLineID)
			throws ServerArchipelException;

	public StockRoom getDefaultStockroomForReturnEmblem(long productID, long sizeID, long qualitygradeID)
			throws ServerArchipelException;

	/**
	 * Returns a boxed Long, unlike the primitive long counts elsewhere here. Unboxing a null
	 * reference would throw NullPointerException.
	 */
	public Long getTotalAvailableStock(long productID, long sizeDefinitionID) throws ServerArchipelException;

	/**
	 * Products and sizes are given by min and max code strings rather than IDs, as in the two
	 * process-non-unique methods.
	 */
	public boolean getReservationForStock(long stockRoomID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockGrade, boolean bStockCustRelated, boolean bStockCustOwned, long stockCustomerNo)
			throws ServerArchipelException;

	/**
	 * Keyed only by the unique item ID. The overload below adds the isCWS flag, and both return a
	 * StockQuantity.
	 */
	public StockQuantity decreaseUniqueStock(long uiID) throws ServerArchipelException;

	public StockQuantity decreaseUniqueStock(long uiID, boolean isCWS) throws ServerArchipelException;

	public boolean isStoredInMultipleLocation(long prodID, long sizeID) throws ServerArchipelException;

	/**
	 * Shares bChangeStockCustRelated and changeCustomerNo with the process-non-unique methods.
	 */
	public boolean isValidLocation(long prodID, long sizeID, long maxLocationTo, boolean bChangeStockCustRelated, long changeCustomerNo)
			throws ServerArchipelException;

	/**
	 * Takes the same seventeen parameters, with the same types in the same order, as
	 * getStockResForProcessNonUniqueStock. Because so many are adjacent longs, Strings or
	 * booleans, swapping two of them still compiles.
	 */
	public ArrayList getProductsForProcessNonUniqueStock(long fromStockRoomID, long toStockRoomID, long minLocationID, long maxLocationTo, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockGrade, boolean bStockCustRelated, boolean bStockCustOwned, long stockCustomerNo, boolean bOverflowLocation, boolean bChangeStockCustRelated, boolean bChangeStockCustOwned, long changeCustomerNo, boolean isStoreNonUniqueQtyPerLocationSysSetting)
			throws ServerArchipelException;

	public ArrayList getStockResForProcessNonUniqueStock(long fromStockRoomID, long toStockRoomID, long minLocationID, long maxLocationTo, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockGrade, boolean bStockCustRelated, boolean bStockCustOwned, long stockCustomerNo, boolean bOverflowLocation, boolean bChangeStockCustRelated, boolean bChangeStockCustOwned, long changeCustomerNo, boolean isStoreNonUniqueQtyPerLocation)
			throws ServerArchipelException;

	public ArrayList getAllStockRoomsServicedByOrManagedByBU(long userID, BusinessUnit bu) throws ServerArchipelException;

	public ArrayList getAllStockRoomsManagedByBU(BusinessUnit bu) throws ServerArchipelException;

	public ArrayList getAllLocationTypesStockroom(long stockroomID) throws ServerArchipelException;

	/**
	 * Receives the object as a plain PersistentObject with its parent ID. The insert switch
	 * separates insert from update, and the result is a primitive long.
	 */
	public long insertUpdateLocationType(PersistentObject po, long parentID, boolean insert, boolean stockStore)
			throws ServerArchipelException;

	/**
	 * Uses the same stockroom and location type ID pair as getLocationTypeStockroom and
	 * canDeleteStockRoomLocationType.
	 */
	public void removeLocationTypeStockroom(long stockRoomID, long locationTypeID) throws ServerArchipelException;

	public LocationTypePerStockroom getLocationTypeStockroom(long stockroomID, long locationtypeID)
			throws ServerArchipelException;

	public ArrayList getAvailableLocationTypesStockroom(long stockroomID) throws ServerArchipelException;

	public boolean isBUServicingStockroom(long stockRoomID, long businessUnitID) throws ServerArchipelException;

	public ArrayList getAllLocationTypesPerStockroom(long stockroomID) throws ServerArchipelException;

	/**
	 * Overload of the method above with the extra locationOverflowPick switch.
	 */
	public ArrayList getAllLocationTypesPerStockroom(long stockroomID, boolean locationOverflowPick)
			throws ServerArchipelException;

	public boolean existDefectItemsInStock(long stockRoomID) throws ServerArchipelException;

	/**
	 * Returns a boolean, unlike canDeleteStockRoomSupplier, which returns an int.
	 */
	public boolean canDeleteStockRoomLocationType(long stockRoomID, long locationTypeID) throws ServerArchipelException;

	public ArrayList getAllStockRoomsByPriorities(SelectionCriteria sc, BusinessUnit bu, boolean justFirstRecord)
			throws ServerArchipelException;

	/**
	 * Shares its leading key of stockroom, customer-related ID, product, size, quality grade and
	 * newItem with getPicked and getAllocations. Its parameter named unique is an int here and in
	 * getPicked, but a boolean in getAllocations.
	 */
	public long getTransitInOut(long stockRoomID, long customerRelatedID, long productID, long sizeID, long qualityGradeID, boolean newItem, boolean in, int unique, boolean defectItem)
			throws ServerArchipelException;

	public StockValueDTO getProductValue(ArrayList prodList, long defaultSupplierID) throws ServerArchipelException;

	/**
	 * Overload of the method above that adds determineValuationMethod. Both take the products as a
	 * raw list.
	 */
	public StockValueDTO getProductValue(ArrayList prodList, long defaultSupplierID, boolean determineValuationMethod)
			throws ServerArchipelException;

	public long getPicked(long stockRoomID, long customerRelatedID, long productID, long sizeID, long qualityGradeID, boolean newItem, int unique, boolean defectItem)
			throws ServerArchipelException;

	/**
	 * Here unique is a boolean, so callers coming from getPicked or getTransitInOut must convert
	 * their int value.
	 */
	public long getAllocations(long stockRoomID, long customerRelatedID, long productID, long sizeID, long qualityGradeID, boolean newItem, boolean unique, boolean defectItem)
			throws ServerArchipelException;

	public boolean isBUManagedByStockroom(long stockRoomID, long buID) throws ServerArchipelException;

	public String getStockroomPassword(long stockRoomID) throws ServerArchipelException;

	public ArrayList getAllStockRoomsTOM(int typeOfMerchandise, long plantID) throws ServerArchipelException;

	/**
	 * The overload below adds a businessUnitID after the same six arguments. Both return one
	 * StockRoom.
	 */
	public StockRoom getDefaultStockroomForPLPC(long customerID, long productID, long sizeID, long finishingMethodID, long reasonCodeID, boolean checkAlsoPLPC)
			throws ServerArchipelException;

	public StockRoom getDefaultStockroomForPLPC(long customerID, long productID, long sizeID, long finishingMethodID, long reasonCodeID, boolean checkAlsoPLPC, long businessUnitID)
			throws ServerArchipelException;

	public ArrayList getAllStockRoomsServicedByBUForCustomerProduct(long customerID, long productID)
			throws ServerArchipelException;

	public StockRoom getCodeAndName(long stockroomID) throws ServerArchipelException;

	/**
	 * getAllStockLabels, getEmptyStockLabels and fillTable all take the same isNew and stockRoomID
	 * pair.
	 */
	public ArrayList getAllStockLabels(boolean isNew, long stockRoomID) throws ServerArchipelException;

	public ArrayList getEmptyStockLabels(boolean isNew, long stockRoomID) throws ServerArchipelException;

	public void fillTable(boolean isNew, long stockRoomID) throws ServerArchipelException;

	/**
	 * Takes the labels as a raw ArrayList.
	 */
	public void updateStockLabels(ArrayList stockLabels) throws ServerArchipelException;

	public boolean isAutoPrintStockReceptionSticker(long stockRoomID, String dialogCode, int typeOfMerchandise, boolean isGradeNew)
			throws ServerArchipelException;

	public long getPlantForStockroom(long stockroomID) throws ServerArchipelException;

	public boolean supplierProductDefined(long supplierID, long productID) throws ServerArchipelException;

	/**
	 * Typed as ArrayList<StockLabels>. It takes the same dialogCode string as
	 * isAutoPrintStockReceptionSticker.
	 */
	public ArrayList<StockLabels> getAutoPrintPerStockroom(long stockRoomID, String dialogCode)
			throws ServerArchipelException;

	public ArrayList getStockRoomAreaCodes(long stockRoomID) throws ServerArchipelException;

	/**
	 * Returns a stockroom ID as a primitive long rather than a StockRoom, and also takes a
	 * mobileDeviceID.
	 */
	public long getDefaultStockRoomIDForPickListForPlant(long plantID, long mobileDeviceID) throws ServerArchipelException;

	public ArrayList getStockRoomsForPickListForPlant(long plantID) throws ServerArchipelException;

	/**
	 * Returns a Workstation for the stockroom and workstation IDs. releaseStockRoomForPRGeneration
	 * takes the stockroom ID only.
	 */
	public Workstation getPRGenLockingWorkstation(long stockRoomID, long workstationId) throws ServerArchipelException;

	public void releaseStockRoomForPRGeneration(long stockRoomID) throws ServerArchipelException;

	public boolean isStockRegisterPicking(long srgID) throws ServerArchipelException;

	public ArrayList getProdPerStockRoomDefineSupp(long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc, long productID, boolean allProducts)
			throws ServerArchipelException;

	public ArrayList getAllSizesPerStockPerNewUsedDefSupp(ArrayList stockDefinitionItems) throws ServerArchipelException;

	public boolean existsLowerGradeRequest(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean addUnique, long processingStockRoomID, long workorderLineID, ArrayList workOrderIds)
			throws ServerArchipelException;

	/**
	 * Typed as ArrayList<StockroomOOSActions>, whereas getEmptyStockroomOOSActions returns a raw
	 * list.
	 */
	public ArrayList<StockroomOOSActions> getAllStockroomOOSActions(long stockRoomID) throws ServerArchipelException;

	public ArrayList getEmptyStockroomOOSActions(long stockRoomID) throws ServerArchipelException;

	public ArrayList<OOSRestriction> getAllRestrictions(long actionID) throws ServerArchipelException;

	/**
	 * Takes the actions as a raw ArrayList, with addMode as the only switch.
	 */
	public void updateStockroomOOSActions(ArrayList stockOOSActions, boolean addMode) throws ServerArchipelException;

	/**
	 * One of the three methods here that throw SQLException instead of ServerArchipelException.
	 */
	public void resetPOBoxQuantityCorrections(long stockRoom_id) throws SQLException;

	public void recalculatePrWoLinks() throws SQLException;

	/**
	 * Returns a primitive double and throws SQLException, while getAveragePricePerSRPG in
	 * IPDStockValueFifo throws ServerArchipelException.
	 */
	public double determineCurrentAveragePurchasePrice(long srpgId) throws SQLException;

	public long getStockroomOOSRestrictionForOOSAction(long stockRoomID, long oosActionID) throws ServerArchipelException;

	public long getStockroomLegalEntity(long stockRoomID) throws ServerArchipelException;

	/**
	 * Returns a DTOStockRoom rather than a StockRoom.
	 */
	public DTOStockRoom getStockroomInfoForWOReplenishment(long stockRoomID) throws ServerArchipelException;

	public ArrayList<StockroomOOSActions> getAllStockroomOOSActionsWithoutAdvancedPurchasing(long stockRoomID)
			throws ServerArchipelException;

	public boolean hasCheckInLocation(long stockroomID, int shipTo) throws ServerArchipelException;

	/**
	 * Takes a whole StockRoom object rather than an ID and returns a raw list.
	 */
	public ArrayList loadStockRoomForScreen(StockRoom stockRoom) throws ServerArchipelException;

	public int getSupplyChainPerGradeCategory(long stockRoomID) throws ServerArchipelException;

	public StockRoom getOrderingStockRoomForCustomer(long customerID) throws ServerArchipelException;

	public DTOBusinessUnit getManagedByBUForStockRoom(long stockRoomID) throws ServerArchipelException;

	/**
	 * The only method here declared to return the List interface; the others return ArrayList.
	 */
	public List<ProductPerStock> getAllSizesNotInStockPerNewUsedDefSuppForExistingProduct(long productID, long stockroomID)
			throws ServerArchipelException;

	/**
	 * Returns a stockroom ID as a primitive long, not a StockRoom.
	 */
	public long getStockRoomByCode(String stockRoomCode) throws ServerArchipelException;

	/**
	 * One row (a list of 26 values) per size of the product, with the stock definition of the
	 * stockroom and owner where one exists; see PDStockRoom for the columns.
	 */
	public ArrayList getSizesPerStockRoomDefineSupp(long stockroomID, long productID, boolean laundryOwned, long customerRelatedID)
			throws ServerArchipelException;
}
