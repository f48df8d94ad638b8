/*
 * Declares the server calls for scanning and stock work on unique items, non-unique quantities,
 * bundles, cleanroom batches, multi-read batches, delivery loads and shipment lists. Every method
 * declared here except getCurrentStockRoomLocation and clearUniqueItemScanInfoMultiReadCache
 * throws ServerArchipelException, and the calls that also declare ScanException make callers
 * handle a second checked type. Most calls pass entities as long IDs and dates as long values, and
 * many lists are raw ArrayList. The caller is therefore responsible for element types and argument
 * order, since the compiler cannot catch two swapped long arguments.
 */
package obvatia.bl.scan;

import obvatia.bl.IGenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.GarmentBatchCustDep;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.BundleProduct;
import obvatia.bl.product.Modification;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SortingColor;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.product.SubstituteSize;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.callback.CallbackObject;
import obvatia.dto.DTONumber;
import obvatia.dto.DTONumber2;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.dto.delivery.DTODeliveryScan;
import obvatia.dto.garment.DTOShipmentListLineORPack;
import obvatia.dto.multiread.MultiReadDTO;
import obvatia.dto.scan.DTODeliveryLotMonitor;
import obvatia.dto.scan.DTOUniqueItemForUndoOutScan;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The scanning services (garments and unique items scanned in and out, containers, labels, repairs) as the
 * client and the server call them. Implemented by ScanMgr; the client gets it from
 * ProxyAppServer.getInstance().getScanMgr().
 */
public interface IScanMgr extends IGenericManager {

	/**
	 * Returns the concrete UniqueItemNonPool rather than PersistentObject. After the ID code come
	 * five long customer IDs in a fixed order, then checkRag and isSales. It also declares
	 * ScanException.
	 */
	UniqueItemNonPool getUniqueItemFromUniqueStock(String IDCode, long customerID, long billToCustomerID,
			long masterAccountID, long commonCustomerID, long otherCustomerID, boolean checkRag, boolean isSales)
			throws ServerArchipelException, ScanException;

	/**
	 * Same as the eight-argument overload with a trailing int workOrderOrigin. The longest
	 * overload adds issueForBackOrder after that.
	 */
	UniqueItemNonPool getUniqueItemFromUniqueStock(String IDCode, long customerID, long billToCustomerID,
			long masterAccountID, long commonCustomerID, long otherCustomerID, boolean checkRag, boolean isSales,
			int workOrderOrigin) throws ServerArchipelException, ScanException;

	/**
	 * Returned as PersistentObject, so the caller casts to the item type it expects. A wrong cast
	 * fails at run time with ClassCastException, not at compile time.
	 */
	PersistentObject getUniqueItem(long itemID) throws ServerArchipelException;

	/**
	 * Takes the UniqueItem type, while the getUniqueItem lookups return PersistentObject, so a
	 * fetched object must be cast before it can be passed back here.
	 */
	void updateUniqueItem(UniqueItem obj) throws ServerArchipelException;

	/**
	 * Looks up by ID code rather than by long ID. The three-argument form adds internalBU after
	 * isAmm, and both booleans are positional.
	 */
	PersistentObject getUniqueItem(String idCodeStr, boolean isAmm) throws ServerArchipelException;

	PersistentObject getUniqueItem(String idCodeStr, boolean isAmm, boolean internalBU) throws ServerArchipelException;

	/**
	 * Returns a typed list. itemId, managingBU and targetStockroom are three longs in a row, so
	 * the arguments must follow this order.
	 */
	ArrayList<StockRoomLocation> getStandardStockroomLocations(long itemId, long managingBU, long targetStockroom)
			throws ServerArchipelException;

	/**
	 * Four long IDs followed by the overflow flag. Unlike getUniqueItem, it returns UniqueItem, so
	 * no cast is needed.
	 */
	UniqueItem getUniqueItemForReceivePushOrder(String IDCode, long managingBU, long targetStockroom, long workOrderID,
			boolean overflow) throws ServerArchipelException;

	PersistentObject getRagItem(String idCodeStr) throws ServerArchipelException;

	/**
	 * Takes ten long IDs followed by bUpdateUI. The current and new size, and the current and new
	 * finishing method, come as adjacent pairs (size_id, newsize_id and finishingMethod_id,
	 * newFinishingMethod_id), so swapping a pair still compiles.
	 */
	void updateFinishingMethodForWearerInv(long wearerEmpl_id, long wearerInv_id, long product_id, long size_id,
			long newsize_id, long finishingMethod_id, long newFinishingMethod_id, long flagID, long reasoncode_id,
			boolean bUpdateUI) throws ServerArchipelException;

	/**
	 * Returns the ID as a long, not the item. The two-argument overload adds checkOnBU.
	 */
	long getUniqueItemID(String idCodeStr) throws ServerArchipelException;

	long getUniqueItemID(String idCodeStr, boolean checkOnBU) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so callers cast each element.
	 */
	ArrayList getAllUniqueItemFlags(long uniqueItemID, boolean justActive) throws ServerArchipelException;

	/**
	 * Takes the flags as a raw ArrayList, the same declared type getAllUniqueItemFlags returns,
	 * followed by two positional booleans.
	 */
	void storeAllUniqueItemFlags(long uniqueItemID, ArrayList flags, boolean removeWorkOrder, boolean clearDeliveryDate)
			throws ServerArchipelException;

	/**
	 * Checks by business unit ID and ID code, with checkRag as a third, positional input.
	 */
	boolean existsUniqueItem(long businessUnitID, String IDCode, boolean checkRag) throws ServerArchipelException;

	/**
	 * Takes only a boolean and returns nothing; no item, batch or date is passed with it.
	 */
	void setIsInscanDate(boolean isInscanDate) throws ServerArchipelException;

	/**
	 * The widest lookup overload. dpForPool, cleanRoomBatchId, scanDate, pickListID and
	 * deliveryLoadID are all long, so passing them out of order compiles. It declares
	 * ScanException, as every getUniqueItemInfoForScan overload does.
	 */
	UniqueItemScanInfo getUniqueItemInfoForScan(long dpForPool, long cleanRoomBatchId, String IDCode, int scanType,
			long scanDate, long pickListID, long deliveryLoadID) throws ServerArchipelException, ScanException;

	/**
	 * The shortest lookup overload: just the ID code and the int scan type.
	 */
	UniqueItemScanInfo getUniqueItemInfoForScan(String IDCode, int scanType)
			throws ServerArchipelException, ScanException;

	/**
	 * Returns a raw ArrayList. Its eighteen parameters mix long IDs with long dates, and the
	 * cleanroom batch appears twice: as the String cleanroomBatchNumber and as the CleanroomBatch
	 * object.
	 */
	ArrayList processScan(long uiID, ArrayList scanFlags, int scantype, boolean accept, String cleanroomBatchNumber,
			long inscanlDate, long qualityTestType_ID, long pickListID, long outscanDate, long outgoingRouteID,
			long outgoingRouteDate, long outgoingStopId, CleanroomBatch cleanroomBatch, String container,
			double productWeight, long sterilizationDate, long dpForPool, long deliveryLoadID)
			throws ServerArchipelException, ScanException;

	/**
	 * Takes and returns a UniqueItemScanInfo, the type the getUniqueItemInfoForScan overloads
	 * return.
	 */
	UniqueItemScanInfo getRouteInfo(UniqueItemScanInfo uisi) throws ServerArchipelException;

	/**
	 * Returns an int rather than the list processScan returns. The repairs come as a raw ArrayList
	 * next to the flags.
	 */
	int processRepairScan(long uiID, ArrayList scanFlags, ArrayList repairs, boolean accept, int scanType)
			throws ServerArchipelException, ScanException;

	/**
	 * Both this method and getFlagSoundsForDialog take only the int scan type and return raw
	 * lists.
	 */
	ArrayList getShowFlagsPerDialog(int scanType) throws ServerArchipelException;

	ArrayList getFlagSoundsForDialog(int scantype) throws ServerArchipelException;

	/**
	 * The int package type comes before the SelectionCriteria; generateIdCode takes the same int.
	 */
	boolean isSecondaryIdCodeConfigured(int packageType, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns a String. isPrimary and isGenerate are positional booleans, so swapping them
	 * compiles.
	 */
	String changeIDCode(UniqueItem uniqueItem, String newIDCode, boolean isPrimary, boolean isGenerate)
			throws ServerArchipelException;

	String generateIdCode(int packageType) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, unlike getAllNotProcessedDeliveryScans, which takes the same two
	 * parameter types and returns ArrayList<DTODeliveryScan>.
	 */
	ArrayList getAllNotProcessedDeliveryScansOld(int tableType, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The label layout ID comes before the workstation ID; both are long.
	 */
	LabelPrinter getConfiguredLabelPrinter(long labelLayoutID, long workStationID) throws ServerArchipelException;

	/**
	 * Two long IDs followed by an int label type.
	 */
	LabelLayout getConfiguredLabelLayout(long customerID, long wearerFunctionID, int labelType)
			throws ServerArchipelException;

	/**
	 * Like changeIDCode but without the isPrimary flag, and it also returns a String.
	 */
	String addSecondaryID(UniqueItem uniqueItem, String newIDCode, boolean isGenerate) throws ServerArchipelException;

	/**
	 * Returns a typed list of AutomaticFlag. updateAutomaticFlag and validateAutomaticFlag take
	 * the same type, and validation reports an int.
	 */
	ArrayList<AutomaticFlag> getAllAutomaticFlags(SelectionCriteria sc) throws ServerArchipelException;

	void updateAutomaticFlag(AutomaticFlag obj) throws ServerArchipelException;

	int validateAutomaticFlag(AutomaticFlag obj) throws ServerArchipelException;

	/**
	 * Returns a raw list. updateTransactionType takes a TransactionType, while getTransactionType
	 * returns PersistentObject, which the caller casts.
	 */
	ArrayList getAllTransactionTypes(SelectionCriteria sc) throws ServerArchipelException;

	/** @return the special scans (SPECIALSCANS), each with its stay and transaction type */
	ArrayList<SpecialScan> getAllAvailableTransaction() throws ServerArchipelException;

	void updateTransactionType(TransactionType obj) throws ServerArchipelException;

	PersistentObject getTransactionType(long id) throws ServerArchipelException;

	/**
	 * Returns a String for the given long ID; the boolean is the only other input.
	 */
	String getPrimaryOrSecondaryID(long id, boolean primary) throws ServerArchipelException;

	/**
	 * The repair history detail lookup returns a raw list, and updateRepairHistory takes a
	 * RepairHistory.
	 */
	ArrayList getDetailsRepairHistory(SelectionCriteria sc) throws ServerArchipelException;

	void updateRepairHistory(RepairHistory obj) throws ServerArchipelException;

	/**
	 * Returns List<RepairType>, while getAllAutoAddRepairTypes and getAllRepairTypesPerBU return
	 * raw lists.
	 */
	List<RepairType> getAllRepairTypesDefaultFor() throws ServerArchipelException;

	ArrayList getAllAutoAddRepairTypes(long uniqueItemID) throws ServerArchipelException;

	/**
	 * Four long arguments in a row (route, date, customer, delivery point), so argument order must
	 * match the declaration.
	 */
	boolean existsActiveStopInRsc(long routeId, long dateL, long customerId, long deliveryPointId)
			throws ServerArchipelException;

	/**
	 * Returns a long count for the same flag, remark, date and filter arguments that
	 * putUniqueItemsFlag takes.
	 */
	long getCountForUniqueItemsFlag(boolean bPutFlag, Flag flag, String flagRemark, long lflagDate,
			UniqueItemsSelectFilter filter) throws ServerArchipelException;

	/**
	 * Takes the same arguments as getCountForUniqueItemsFlag, after a leading CallbackObject, and
	 * returns nothing.
	 */
	void putUniqueItemsFlag(CallbackObject pl, boolean bPutFlag, Flag flag, String flagRemark, long lflagDate,
			UniqueItemsSelectFilter filter) throws ServerArchipelException;

	/**
	 * Returns PersistentObject and also declares ScanException.
	 */
	PersistentObject getUniqueItemForReturnToStock(String idCodeStr) throws ServerArchipelException, ScanException;

	/**
	 * The single-item form. ragUniqueItem takes the same arguments with a RagReason inserted after
	 * normLifeTime. Here enteredPercentage precedes calculatedPercentage, while
	 * returnToStockNonUniqueItem takes them the other way round; both are doubles, so a swap
	 * compiles. The plpc parameter is the type getProductListPerCustomer returns.
	 */
	void returnToStockUniqueItem(UniqueItem uniqueitem, SizeDefinition prevSize, double enteredPercentage,
			double calculatedPercentage, int normLifeTime, QualityGrade prevQuality, ArrayList scanFlags,
			boolean createWearerGarmBudgetTrans, ProductListPerCustomer plpc, int action, long replacementWorkOrderID,
			int residualValueHistoryTransactionType) throws ServerArchipelException;

	/**
	 * The batch form takes a list of DTOUniqueItemReturnToStock, the type
	 * getUniqueItemForReturnToStockInBatch returns one at a time.
	 */
	void returnToStockUniqueItemInBatch(List<DTOUniqueItemReturnToStock> uniqueitemDTOList)
			throws ServerArchipelException;

	/**
	 * Takes the same DTO list as returnToStockUniqueItemInBatch plus one RagReason that is passed
	 * for the whole list.
	 */
	void ragUniqueItemInBatch(List<DTOUniqueItemReturnToStock> uniqueitemDTOList, RagReason ragReason)
			throws ServerArchipelException;

	/**
	 * Takes a long item ID rather than a DTO or UniqueItem, plus a RagReason and a ReasonCode.
	 */
	void ragUniqueItemForOutscanSortBatch(long uniqueitemID, RagReason ragReason, ReasonCode reasonCode)
			throws ServerArchipelException;

	/**
	 * Same argument layout as returnToStockUniqueItem, with ragReason after normLifeTime; the long
	 * replacement work order ID stays in the second-to-last slot.
	 */
	void ragUniqueItem(UniqueItem uniqueitem, SizeDefinition prevSize, double enteredPercentage,
			double calculatedPercentage, int normLifeTime, RagReason ragReason, QualityGrade prevQuality,
			ArrayList scanFlags, boolean createWearerGarmBudgetTrans, ProductListPerCustomer plpc, int action,
			long workOrderReplacementID, int residualValueHistoryTransactionType) throws ServerArchipelException;

	/**
	 * Both this lookup and getDetailsEmblemHistory return raw lists; updateEmblemHistory takes the
	 * EmblemHistory record class directly.
	 */
	ArrayList getAllEmblemHistorys(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getDetailsEmblemHistory(SelectionCriteria sc) throws ServerArchipelException;

	void updateEmblemHistory(EmblemHistory obj) throws ServerArchipelException;

	/**
	 * Issue history lookups return raw lists, and getIssueHistory returns PersistentObject, which
	 * the caller casts.
	 */
	ArrayList getAllIssueHistorys(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getDetailsIssueHistory(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes the object as a PersistentObject together with the old and new transaction type IDs,
	 * in that order.
	 */
	void updateTransactionTypeForLastScan(PersistentObject obj, long oldTransactionTypeID, long newTransactionTypeID)
			throws ServerArchipelException;

	PersistentObject getIssueHistory(long id) throws ServerArchipelException;

	/**
	 * Takes 41 parameters, most of them positional longs and booleans. The
	 * isWorkOrderLineLinkedToPickList argument is a boolean, the same type the method
	 * isWorkOrderLineLinkedToPickList returns. fabricCharges is a long[], the type
	 * checkFabricChargesForIssue returns. Returns a raw ArrayList.
	 */
	ArrayList issuePoolItem(boolean isUniqueItem, boolean isDirectIssue, boolean isGenerate, int quantity,
			long workOrderID, long workOrderLineID, long customerID, long productID, long sizeDefID, long finMethodID,
			long reasonCodeID, long requestedQualityGradeID, long issuedQualityGradeID, String primaryID,
			long codeLabelLayoutID, long nameLabelLayoutID, ArrayList emblemTemplateLines, long lendDateFullRent,
			boolean isCustomerOwnedStock, boolean isCustomerRelatedStock, long uniqueItemID,
			boolean calledFromReceiveItemsFromPO, boolean issueAsLeaseItem, double replacementPrice,
			boolean putMissingFlag, long lmissingFlagDate, String missingFlagRemark, boolean itemWillBeSold,
			ArrayList reservations, int quantDirect, boolean fromUniqueStock, long pickListId,
			long pickListLineOriginId, boolean isWorkOrderLineLinkedToPickList, PickListLine pll, int reference,
			long purchaseOrderLineId, String secondaryID, String referenceImmediateIssue, int chipItems,
			long[] fabricCharges) throws ServerArchipelException;

	/**
	 * Returns UniqueItem directly. The two-argument overload adds fromReceiveItemsPO.
	 */
	UniqueItem getUniqueItemForIssue(String IDCode) throws ServerArchipelException;

	UniqueItem getUniqueItemForIssue(String IDCode, boolean fromReceiveItemsPO) throws ServerArchipelException;

	boolean existsWorkOrderlineReservation(long workOrderLineID) throws ServerArchipelException;

	/**
	 * Both this method and existsWorkOrderlineReservation return a boolean keyed by long IDs.
	 */
	boolean isUniqueItemReservationOK(long uiID, long workOrderLineID) throws ServerArchipelException;

	int getNextSequenceWI(long wearerInventoryID) throws ServerArchipelException;

	/**
	 * Same parameter list as returnToStockNonUniqueItemNoWait. Product, size, customer, business
	 * unit, wearer employment and distribution point come as six adjacent longs, and
	 * calculatedPercentage precedes enteredPercentage, the reverse of returnToStockUniqueItem.
	 */
	void returnToStockNonUniqueItem(ArrayList nonUniqueItems, long product_id, long size_id, long customer_id,
			long customerDefBU_id, long weareremployment_id, long dpoint_id, double calculatedPercentage,
			double enteredPercentage, ReasonCode reasonCode, long quality_id, boolean customerRelated, int normLifeTime,
			long stockRoom_id, ArrayList locations, ArrayList emblems, boolean createWearerGarmBudgetTrans, int action)
			throws ServerArchipelException;

	/**
	 * Same parameter types and order as returnToStockNonUniqueItem, so a call compiles against
	 * either method unchanged.
	 */
	void returnToStockNonUniqueItemNoWait(ArrayList nonUniqueItemsOrig, long product_id, long size_id, long customer_id,
			long customerDefBU_id, long weareremployment_id, long dpoint_id, double calculatedPercentage,
			double enteredPercentage, ReasonCode reasonCode, long quality_id, boolean customerRelated, int normLifeTime,
			long stockRoom_id, ArrayList locations, ArrayList emblems, boolean createWearerGarmBudgetTrans, int action)
			throws ServerArchipelException;

	/**
	 * A single int quantity and a String remark, with plpd_id last; unlike the other
	 * return-to-stock forms, it takes no list of items.
	 */
	void returnNonUniqueFromCustomerToStock(long product_id, long size_id, long customer_id, ReasonCode reasonCode,
			long quality_id, int quantity, long stockRoom_id, ArrayList locations, String remark, long plpd_id)
			throws ServerArchipelException;

	/**
	 * Same parameter list as ragNonUniqueItem. Unlike the return-to-stock forms, it has no
	 * quality, stock room or locations arguments, and it adds a RagReason after the ReasonCode.
	 */
	void ragNonUniqueItemNoWait(ArrayList nonUniqueItemsOrig, long product_id, long size_id, long customer_id,
			long customerDefBU_id, long weareremployment_id, long dpoint_id, double calculatedPercentage,
			double enteredPercentage, ReasonCode reasonCode, RagReason ragreason, boolean customerRelated,
			int normLifeTime, ArrayList emblems, boolean createWearerGarmBudgetTrans, int action)
			throws ServerArchipelException;

	/**
	 * Shares its full parameter list with ragNonUniqueItemNoWait; calculatedPercentage again
	 * precedes enteredPercentage.
	 */
	void ragNonUniqueItem(ArrayList nonUniqueItems, long product_id, long size_id, long customer_id,
			long customerDefBU_id, long weareremployment_id, long dpoint_id, double calculatedPercentage,
			double enteredPercentage, ReasonCode reasonCode, RagReason ragreason, boolean customerRelated,
			int normLifeTime, ArrayList emblems, boolean createWearerGarmBudgetTrans, int action)
			throws ServerArchipelException;

	/**
	 * Out-of-circulation lookups return raw lists, and getOutOfCirculationHistory returns
	 * PersistentObject, which the caller casts.
	 */
	ArrayList getAllOutOfCirculationHistorys(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getDetailsOutOfCircHistory(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getDetailsRestocking(SelectionCriteria sc) throws ServerArchipelException;

	void updateOutOfCirculationHistory(OutOfCirculationHistory obj) throws ServerArchipelException;

	PersistentObject getOutOfCirculationHistory(long id) throws ServerArchipelException;

	/**
	 * Takes 38 parameters and returns a raw ArrayList. wearerEmploymentID is the 33rd argument
	 * here, but the 6th in issueNonPoolItemDirectWO. DTONumber2 is the last parameter.
	 */
	ArrayList issueNonPoolItemDirect(long ldeliveryDate, long routeID, long wearerInventoryID,
			long processBusinessUnitID, boolean issueUnique, long reasonCodeID, long reqQualityGradeID,
			long qualityGradeID, int startRentFrom, long lstartDateFullRent, long lendDateFullRent, long lflagStartDate,
			boolean itemFreeOfCharge, boolean itemWillBeSold, boolean customerRelated, boolean outscanDelivery,
			String IDCode, int quantity, ArrayList modifications, ArrayList emblems, long codeLabelLayoutID,
			long nameLabelLayoutID, boolean issueAsLeaseItem, double replacementPrice, boolean putMissingFlag,
			long lmissingFlagDate, String missingFlagRemark, SubstituteProduct substProduct, SubstituteSize substSize,
			ArrayList reservations, boolean issueSubstitutionFromStock, ArrayList uiFlagMissingModifications,
			long wearerEmploymentID, long customerID, long plpcID, String secondaryIDCode, long stopID,
			DTONumber2 dtoPhaseInQty) throws ServerArchipelException;

	/**
	 * Takes 44 parameters. Compared with issueNonPoolItemDirect, the work order line, work order
	 * and wearer employment IDs come early, and referenceImmediateIssue is added at the end after
	 * the DTONumber2.
	 */
	ArrayList issueNonPoolItemDirectWO(long ldeliveryDate, long routeID, long wearerInventoryID, long workOrderLineID,
			long workOrderID, long wearerEmploymentID, long processBusinessUnitID, boolean issueUnique,
			long reasonCodeID, long reqQualityGradeID, long qualityGradeID, int startRentFrom, long lstartDateFullRent,
			long lendDateFullRent, long lflagStartDate, boolean itemFreeOfCharge, boolean itemWillBeSold,
			boolean customerRelated, boolean outscanDelivery, String IDCode, int quantity, ArrayList modifications,
			ArrayList emblems, long codeLabelLayoutID, long nameLabelLayoutID, boolean calledFromReceiveItemsFromPO,
			boolean issueAsLeaseItem, double replacementPrice, boolean putMissingFlag, long lmissingFlagDate,
			String missingFlagRemark, SubstituteProduct substProduct, SubstituteSize substSize, ArrayList reservations,
			boolean issueSubstitutionFromStock, long uniqueItemToBeReplacedId, ArrayList uiFlagMissingModifications,
			int optionSelected, long pickListId, long pickListLineOriginId, String secondaryIDCode, long stopID,
			DTONumber2 dtoPhaseInQty, String referenceImmediateIssue) throws ServerArchipelException;

	/**
	 * Returns a long. quantity and quantityDirect are both int, and the argument lists include
	 * three raw ArrayLists (modifications, reservations, emblems) plus uiFlagMissingModifications.
	 */
	long issueSalesItem(long workOrderLineID, long processBusinessUnitID, String IDCode, int quantity, long ragReasonID,
			ArrayList modifications, ArrayList reservations, ArrayList emblems, boolean putMissingFlag,
			long missingFlagDate, String missingFlagRemark, ArrayList uiFlagMissingModifications,
			boolean calledFromReceiveItemsFromPO, int quantityDirect, boolean uniquelyCoded, long pickListId,
			long pickListLineOriginId, boolean isWorkOrderLineLinkedToPickList, long purchaseOrderLineID,
			String referenceImmediateIssue) throws ServerArchipelException;

	/**
	 * Returns PersistentObject and declares no ScanException, unlike
	 * getUniqueItemForReturnToStock.
	 */
	PersistentObject getUniqueItemForRagFromStock(String idCodeStr) throws ServerArchipelException;

	ArrayList getUniqueItemsInGarmentDispenser(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes a CallbackObject first, then the criteria, a dialog code and a raw list of stays, and
	 * returns nothing.
	 */
	void ragItemsInBatch(CallbackObject progress, SelectionCriteria sc, String dialogCode, ArrayList stays)
			throws ServerArchipelException;

	/**
	 * Returns ContainerScanInfo and also declares ScanException.
	 */
	ContainerScanInfo getContainerInfoForScan(String IDCode) throws ServerArchipelException, ScanException;

	ArrayList getUniqueItemsSmall(SelectionCriteria sc) throws ServerArchipelException;

	void clearUniqueItemActiveLocation(long uniqueItemID) throws ServerArchipelException;

	/**
	 * Both this method and noOfProductSizesInUniqueItems return a long count for the given
	 * SelectionCriteria.
	 */
	long noOfCustomersInUniqueItems(SelectionCriteria sc) throws ServerArchipelException;

	long noOfProductSizesInUniqueItems(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns a long. After the CallbackObject come over thirty positional range bounds and
	 * all-flags, so each min/max pair must follow its all-flag in declaration order.
	 */
	long getReportParamsForResValuePerWearerReport(CallbackObject progressBar, String natAccountCode, String chainCode,
			long masterAccountID, long debtorID, long minCustNo, long maxCustNo, boolean allDepartments,
			long minDepartment, long maxDepartment, boolean allWearers, long minWearer, long maxWearer,
			boolean allEmployments, int minEmployment, int maxEmployment, boolean allFunctions, String minFunction,
			String maxFunction, boolean allProducts, String minProduct, String maxProduct, boolean allFinishing,
			String minFinishing, String maxFinishing, boolean allFlags, String minFlag, String maxFlag,
			boolean onlyInactiveWearers, long lresValueDate, double minResidualValue, boolean isCustomerBNL,
			boolean useLinearDepreciation) throws ServerArchipelException;

	/**
	 * Takes the whole UniqueItem and a long date, and returns a raw list.
	 */
	ArrayList getResidualValueWithLinearDepreciation(UniqueItem ui, long resValueDate) throws ServerArchipelException;

	/**
	 * Same kind of range bounds as getReportParamsForResValuePerWearerReport but for one customer
	 * ID, with no CallbackObject, and it also returns a long.
	 */
	long getReportParamsForLeaseBuyOutReport(long customerID, boolean allDepartments, long minDepartment,
			long maxDepartment, boolean allWearers, long minWearer, long maxWearer, boolean allEmployments,
			int minEmployment, int maxEmployment, boolean allFunctions, String minFunction, String maxFunction,
			boolean allProducts, String minProduct, String maxProduct, boolean allFinishing, String minFinishing,
			String maxFinishing, boolean allFlags, String minFlag, String maxFlag) throws ServerArchipelException;

	void setOutgoingRouteAsPlannedOutRoute(long uiID) throws ServerArchipelException;

	/**
	 * Returns a CheckUniqueItemValue. An int stockType sits between the grade ID and the stock
	 * room location ID.
	 */
	CheckUniqueItemValue checkIDCodeForCorrectionUnique(String IDCode, long productID, long sizeID, long gradeID,
			int stockType, long stockRoomLocationID) throws ServerArchipelException;

	/**
	 * Declares no checked exception, so callers need no try block; it takes no arguments and
	 * returns a StockRoomLocation.
	 */
	StockRoomLocation getCurrentStockRoomLocation();

	/**
	 * Takes a StockQuantity object and an int diff, which may be negative as far as the type
	 * allows.
	 */
	void processStockCorrectionUnique(long uiID, boolean changeLocation, ReasonCode reason, StockQuantity stockQuantity,
			int diff) throws ServerArchipelException;

	/**
	 * Returns nothing. The int maxQuantity comes before the long customer ID.
	 */
	void processUniqueBundle(long uiID, ArrayList scanFlags, boolean accept, int maxQuantity, long customerID)
			throws ServerArchipelException;

	/**
	 * Returns the ID code as a String. generate and maxInventory follow the given ID code.
	 */
	String createBundle(String idCode, boolean generate, int maxInventory) throws ServerArchipelException;

	/**
	 * Takes no arguments, so nothing in the call says which bundle is meant.
	 * setCurrentUniqueBundle is the call in this group that passes a UniqueBundle.
	 */
	PersistentObject getUnfinishedBundle() throws ServerArchipelException;

	void setCurrentUniqueBundle(UniqueBundle ub) throws ServerArchipelException;

	/**
	 * Returns a typed list of BundleProduct. The distinct flag and shortDesc follow the two long
	 * IDs.
	 */
	ArrayList<BundleProduct> getAllBundleProducts(long customerID, long productID, boolean distinct, String shortDesc)
			throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList. The int quantities nrBundles, qty and maxQty sit among long IDs,
	 * and the list of BundleSortBoxContents comes last.
	 */
	ArrayList createBundles(String idCode, boolean generate, int nrBundles, long customerID, long productID,
			long sizeID, long finishingMethodID, int qty, int maxQty, ArrayList<BundleSortBoxContents> bsbcList)
			throws ServerArchipelException;

	ArrayList getAllUniqueBundleItemLinks(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes the location as a String and declares ScanException.
	 */
	void updateUniqueItemDepositStockLocation(long uiID, String depositStockScanLocation)
			throws ServerArchipelException, ScanException;

	/**
	 * Takes only the new int maximum, with no bundle argument.
	 */
	void updateMaxQuantityUniqueBundle(int maxQuantity) throws ServerArchipelException;

	/**
	 * Takes no arguments and returns nothing.
	 */
	void createUniqueItemFromRag() throws ServerArchipelException;

	ArrayList getAllUniqueItemEmblems(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes the work order line ID before the unique item ID; both are long.
	 */
	ArrayList getUniqueIemEmblemsToAttachWOL(long woLineID, long uniqueItemID) throws ServerArchipelException;

	/**
	 * Takes an int flag ID, not a Flag object.
	 */
	boolean hasAutoFlagDefined(long uiID, int autoFlagID) throws ServerArchipelException;

	/**
	 * Takes Boolean[] rather than boolean[], so entries may hold null, plus a ReasonCode[]
	 * alongside the emblem list. The two-argument overload takes only the item and a raw list.
	 */
	void detachUniqueItemEmblems(UniqueItem ui, ArrayList uniqueItemEmblems, Boolean[] putOnStock, ReasonCode[] rc)
			throws ServerArchipelException;

	void detachUniqueItemEmblems(UniqueItem ui, ArrayList uiEmblemLines) throws ServerArchipelException;

	/**
	 * Three long IDs in a row: unique item, emblem template, work order line.
	 */
	boolean shouldDetachEmblems(long uniqueItemID, long emblemTemplateID, long workOrderLineID)
			throws ServerArchipelException;

	/**
	 * Returns a long count for the product, size and requested quantity, all long.
	 */
	long getNoOfAvailableEmblemsOnStock(long productID, long sizeDefinitionID, long requestedQuantity)
			throws ServerArchipelException;

	/**
	 * The three-argument overload also passes a PersistentObject.
	 */
	void setScanMode(int scanMode, String batchnumber) throws ServerArchipelException;

	void setScanMode(int scanMode, String batchnumber, PersistentObject po) throws ServerArchipelException;

	/**
	 * Takes a CallbackObject, a raw list of IDs and a business unit ID, and returns nothing.
	 */
	void printBundleLabels(CallbackObject pl, ArrayList idList, long buID) throws ServerArchipelException;

	boolean existsItemsLinkedToFlag(long flagID) throws ServerArchipelException;

	/**
	 * Returns PersistentObject and declares ScanException.
	 */
	PersistentObject getUniqueItemForReturnCreditItems(String IDCode, long productID, long sizeID, long workorderID)
			throws ServerArchipelException, ScanException;

	/**
	 * Takes thirteen parameters, ending with the rag flag and a RagReason.
	 */
	void returnCreditItems(UniqueItem uniqueItem, long workorderID, boolean updateStatusToInProgress,
			boolean updateStatusToCompleted, long workorderLineID, int qtyReturned, boolean unique,
			StockRoomLocation srl, boolean customerRelated, long sizeID, QualityGrade grade, boolean rag,
			RagReason ragReason) throws ServerArchipelException;

	/**
	 * Takes a CallbackObject and two booleans, one for in-scans and one for out-scans, and returns
	 * nothing.
	 */
	void importInOutScans(CallbackObject pl, boolean importInscans, boolean importOutscans)
			throws ServerArchipelException;

	/**
	 * Returns a new BatchJob for the PlantDepartment.
	 */
	BatchJob createNewBatchJob(PlantDepartment pd) throws ServerArchipelException;

	/**
	 * cleanroomBatchNumber is a long, the type getNextCleanroomBatchNumber returns.
	 */
	CleanroomBatch createNewCleanroomBatchForTreatmentScan(PlantDepartment pd, Workstation creationWorkstation,
			String remark, TreatmentType treatmentType, long cleanroomBatchNumber) throws ServerArchipelException;

	long getNextCleanroomBatchNumber() throws ServerArchipelException;

	ArrayList getAllBatchJobContentsForDepartment(long departmentID) throws ServerArchipelException;

	/**
	 * Both batch job list calls take SelectionCriteria and return raw lists;
	 * getAllBatchJobContents takes a long parent ID instead.
	 */
	ArrayList getAllBatchJobs(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllBatchJobsForInscan(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllBatchJobContents(long parentID) throws ServerArchipelException;

	/**
	 * Takes the BatchJob object itself.
	 */
	void lockBatchJob(BatchJob batchJob) throws ServerArchipelException;

	/**
	 * Takes only the fromInscan flag, with no BatchJob argument, so the call does not say which
	 * job is released.
	 */
	void releaseBatchJob(boolean fromInscan) throws ServerArchipelException;

	/**
	 * The no-argument overload takes no department; the other overload takes a Department.
	 */
	SortingColor getLastSortingColor() throws ServerArchipelException;

	SortingColor getLastSortingColor(Department dep) throws ServerArchipelException;

	/**
	 * Returns a typed list of CustomerProcessListDetail. canCreateDeliveryNoteFromOutscanSortBatch
	 * takes one of these with a BatchJobContent.
	 */
	ArrayList<CustomerProcessListDetail> getAllCustomerProcessListDetails(SelectionCriteria sc, long batchJobId)
			throws ServerArchipelException;

	/**
	 * Returns an int. The int outScanNoDelivery is the same type as DeliveryScan's
	 * outScanNoDelivery field.
	 */
	int undoOutscan(String idCode, int outScanNoDelivery) throws ServerArchipelException;

	/**
	 * Returns an int and, unlike undoOutscan, also declares ScanException.
	 */
	int rewashFromOutscanSortBatch(String idCode) throws ServerArchipelException, ScanException;

	/**
	 * Returns void, so from this signature a caller can only see a normal return or a
	 * ServerArchipelException.
	 */
	void canCreateDeliveryNoteFromOutscanSortBatch(CustomerProcessListDetail cpld, BatchJobContent bjc)
			throws ServerArchipelException;

	ArrayList getOptimaStationLineInformation() throws ServerArchipelException;

	/**
	 * Takes a long department ID and returns a String.
	 */
	String useAtAnotherWorkstation(long departmentID) throws ServerArchipelException;

	/**
	 * Takes a CallbackObject and a raw list of lines, and returns nothing.
	 */
	void processOfflineScan(CallbackObject pl, ArrayList allLines) throws ServerArchipelException;

	/**
	 * Takes the content as a PersistentObject, so any persistent subtype compiles.
	 */
	void actionReleaseBatchJobContent(PersistentObject po) throws ServerArchipelException;

	/**
	 * Takes twenty parameters. convertFrom, action, convertItems and customerRelated are all ints,
	 * so their order must match the declaration.
	 */
	void convertItemsOwnedProperty(CallbackObject pl, int convertFrom, int action, int convertItems,
			int customerRelated, long customerID, long minWearerNr, long maxWearerNr, String minFunction,
			String maxFunction, String minProduct, String maxProduct, String minSize, String maxSize, String minFinMeth,
			String maxFinMeth, boolean convertInactiveWearers, boolean putFlag, long reasonCodeID, long flagID)
			throws ServerArchipelException;

	/**
	 * Takes no arguments and returns a long, like getNextCleanroomBatchNumber.
	 */
	long getCurrentBatchJobNumber() throws ServerArchipelException;

	ArrayList getScansAndCountsPerDistributionPoint(SelectionCriteria conditions) throws ServerArchipelException;

	/**
	 * Takes ten parameters after the CallbackObject: customer, the wearer, work order and
	 * assign-date ranges, the delivery date and the employee, all long.
	 */
	void outScanWorkOrdersInBatch(CallbackObject pl, long customerID, long minWearer, long maxWearer, long minWorkOrder,
			long maxWorkOrder, long minAssignDate, long maxAssignDate, long deliveryDate, long employeeID)
			throws ServerArchipelException;

	PersistentObject getRouteItemInformation(long uniqueID) throws ServerArchipelException;

	/**
	 * Takes a RaggedItem, a QualityGrade, a ReasonCode and a StockRoomLocation as objects, not
	 * IDs.
	 */
	void putRagItemBackOnStock(RaggedItem raggedItem, QualityGrade qd, ReasonCode rc, StockRoomLocation srl)
			throws ServerArchipelException;

	/**
	 * Like withdrawalFromOutscanSortBatch, it takes an ID code and returns an int.
	 */
	int outLineFromOutscanSortBatch(String idCode) throws ServerArchipelException;

	/**
	 * A long business unit ID followed by two Strings for the workstation code and the batch
	 * number.
	 */
	long getNoOfScansPerCleanroomBatch(long businessUnitID, String workstationCode, String cleanroomBatchNumber)
			throws ServerArchipelException;

	/**
	 * This and getNoOfUniqueItemNonPool_ChargedForLoss each take a single long ID and return a
	 * long.
	 */
	long getNoOfItemsForReplacementFlag(long wiID) throws ServerArchipelException;

	long getNoOfUniqueItemNonPool_ChargedForLoss(long wiID) throws ServerArchipelException;

	PersistentObject getUniqueItemForLossCharge(long wiID) throws ServerArchipelException;

	/**
	 * Returns a String, not a boolean, despite the exists prefix.
	 */
	String existsCustomerOwnedOrLeaseItemsInCirculation(long wearerInventoryID) throws ServerArchipelException;

	ArrayList getAllRepairTypesPerBU(long businessUnitID) throws ServerArchipelException;

	/**
	 * Takes a raw list for the business unit; deleteRepairTypesPerBU takes a single repair type ID
	 * instead.
	 */
	void updateRepairTypesPerBU(long businessUnitID, ArrayList allRepairTypesPerBU) throws ServerArchipelException;

	void deleteRepairTypesPerBU(long businessUnitID, long repairTypeID) throws ServerArchipelException;

	/**
	 * Returns UniqueItemScanInfo and takes the Customer and PackingNote as objects, with an int
	 * type last.
	 */
	UniqueItemScanInfo validateDeliveryNote_UniqueItem(String IDCode, Customer cust, PackingNote pn, int type)
			throws ServerArchipelException;

	/**
	 * Returns an int. The MultiReadDTO comes after two int codes.
	 */
	int registerScannedTagsForMultiRead(int screenType, int operationOnIDCodes, MultiReadDTO params)
			throws ServerArchipelException;

	/**
	 * Returns a long, while the following multi-read calls return int. stackSize and result are
	 * ints.
	 */
	long doStackCheckProcessing(long multiReadScanBatchID, int stackSize, int result) throws ServerArchipelException;

	int doCompleteBundleOutscan(long multiReadScanBatchID) throws ServerArchipelException;

	int doCompleteBundleReceiveScan(long multiReadScanBatchID) throws ServerArchipelException;

	int doUpPhaseProcessing(long multiReadScanBatchID) throws ServerArchipelException;

	/**
	 * Accepts any Map<String,String>, unlike generatePackingNoteFromShipmentList, which requires
	 * HashMap.
	 */
	int doMultiReadProcedure(int screenType, long multiReadScanBatchID, int operationOnIDCodes,
			Map<String,String> params) throws ServerArchipelException;

	/**
	 * Declares no checked exception and takes no arguments.
	 */
	void clearUniqueItemScanInfoMultiReadCache();

	/**
	 * Takes a long[] of item IDs and returns an array of UniqueItemScanInfoMultiRead rather than a
	 * list.
	 */
	UniqueItemScanInfoMultiRead[] processDeliveryNote_UniqueItemMultiRead(long[] itemIDsToBeProcessed, long customerID,
			long packingNoteID) throws ServerArchipelException;

	/**
	 * Returns ArrayList<Boolean>, whose entries may be null as far as the type allows.
	 */
	ArrayList<Boolean> validateDeliveryNote(UniqueItemScanInfo uisi, Customer cust, PackingNote pn, boolean useFM)
			throws ServerArchipelException;

	/**
	 * Returns a long. The reservations list is typed as StockReservationPerGrade here, but is a
	 * raw ArrayList in issuePoolItem.
	 */
	long issueStockDelivery(long workOrderLineID, long workOrderID, long reasonCodeID, long qualityGradeID,
			String IDCode, int quantity, boolean calledFromReceiveItemsFromPO, SubstituteProduct substProduct,
			ArrayList<StockReservationPerGrade> reservations, boolean isGeneratedQty, long pickListId,
			long pickListLineOriginId, PickListLine pll, int reference, String referenceImmediateIssue)
			throws ServerArchipelException;

	/**
	 * Returns UniqueItem and declares ScanException.
	 */
	UniqueItem getUniqueItemForPickingScan(long businessUnitID, String IDCode, long pickListID)
			throws ServerArchipelException, ScanException;

	/**
	 * Returns a boolean and declares ScanException. accepted is the last argument.
	 */
	boolean isCreatedStockTransferUniqueItem(long stockTransferHeaderId, String IDCode, boolean accepted)
			throws ServerArchipelException, ScanException;

	PersistentObject getCustomerForDistributionPoint(long id) throws ServerArchipelException;

	/**
	 * Takes one import line as a String and returns a raw list.
	 */
	ArrayList parseAndProcessShuttleImportLine(long businessUnitID, String importLine) throws ServerArchipelException;

	/**
	 * Ten parameters after the CallbackObject, ending with isTestRun. The ranges come as min/max
	 * pairs.
	 */
	void recalculateEndDateForRent(CallbackObject pl, long minCustomer, long maxCustomer, String minProduct,
			String maxProduct, String minSize, String maxSize, long minDate, long maxDate, boolean isTestRun)
			throws ServerArchipelException;

	/**
	 * Takes the unique item and a WorkOrder object, with the work order line and grade as long
	 * IDs.
	 */
	void receiveItemsFromDismountingOrderUnique(UniqueItem uniqueitem, int normLifeTime, WorkOrder workOrder,
			long wolID, long qualityGradeID, boolean isCustomerRelated) throws ServerArchipelException;

	/**
	 * The non-unique form takes WorkOrder and WorkOrderLine objects, a raw list of locations and
	 * an int quantity.
	 */
	void receiveItemsFromDismountingOrderNonUnique(WorkOrder workOrder, WorkOrderLine workOrderLine, int normLifeTime,
			boolean customerRelated, ReasonCode reasonCode, long qualityGradeID, ArrayList stockRoomLocations,
			int quantity) throws ServerArchipelException;

	long getNumberOfChipsToBeAssignedForWorkOrder(long workOrderID) throws ServerArchipelException;

	/**
	 * Takes an int mode after the new chip code. marryChipCodeToUniqueItem takes the UniqueItem
	 * object and no mode.
	 */
	void assignChipCodeToUniqueItem(long uniqueItemID, String newChipCode, int mode) throws ServerArchipelException;

	boolean validateChipCodeForAssignChipCodeScan(String IDCode) throws ServerArchipelException;

	ArrayList getAllDrivenDaysForRouteNoAndPlant(int routeNumber, long plantID) throws ServerArchipelException;

	/**
	 * Takes Boolean free rather than boolean, so null is a third value the type allows. The same
	 * holds in getNoOfUniqueItemNonPoolForBothReplacementFlag and getNoOfUniqueItemsCustomerOwned.
	 */
	int getNoOfUniqueItemNonPoolForFlag(long wiID, int automaticFlag, Boolean free) throws ServerArchipelException;

	ArrayList getWorkOrderlineReservationsGrade(long workOrderLineID) throws ServerArchipelException;

	/**
	 * Takes the wearer ID, a short employment sequence number, a WearerInventory object and a
	 * further long ID.
	 */
	ArrayList getUniqueGarmentsFlagsPerWearer(long wearer_id, short emplSeqNr, WearerInventory wi, long id)
			throws ServerArchipelException;

	PersistentObject getAutomaticFlagForFlagID(long flagID) throws ServerArchipelException;

	void deleteUniqueItemFlag(long parentId, long flagID) throws ServerArchipelException;

	List<AutomaticFlag> getGeneralOrPlantSpecificAutomaticFlags(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes an int dialog type and a UniqueItemScanInfo and returns an int.
	 */
	int treatmentCheckNeeded(int dialogType, UniqueItemScanInfo uisi) throws ServerArchipelException;

	TreatmentScan getTreatmentScanInfo(long scanID) throws ServerArchipelException;

	ArrayList getTreatmentScanCharacteristics(long treatmentScanID) throws ServerArchipelException;

	Flag getAutoFlag(int type) throws ServerArchipelException;

	/**
	 * Takes a first UniqueItemScanInfo and a sameIDCode flag besides the ID code, and declares
	 * ScanException.
	 */
	UniqueItemScanInfo getUniqueItemInfoForScanQuickAssembleORS(String IDCode,
			UniqueItemScanInfo uniqueItemScanInfoFirst, int scanType, boolean sameIDCode)
			throws ServerArchipelException, ScanException;

	PersistentObject getUniqueItemORPackContents(String idCodeStr) throws ServerArchipelException;

	ArrayList loadRepairTypes(boolean customerOwned, long customerID) throws ServerArchipelException;

	int withdrawalFromOutscanSortBatch(String idCode) throws ServerArchipelException;

	ArrayList getModificationFlag(ArrayList modifications) throws ServerArchipelException;

	void updateNoChargeLoss(long wearerInventoryID) throws ServerArchipelException;

	/**
	 * Returns a long. processChipCodeForIssuebagContentsScan takes a long unique item ID plus the
	 * ID code and a WearerInventory.
	 */
	long validateChipCodeForIssuebagContentsScan(String IDCode) throws ServerArchipelException;

	void processChipCodeForIssuebagContentsScan(long uniqueItemID, String idCode, WearerInventory wi)
			throws ServerArchipelException;

	/**
	 * Three positional booleans follow the criteria.
	 */
	ArrayList getGarmentsPerWearer(SelectionCriteria sc, boolean inCircGarments, boolean unique, boolean nonUnique)
			throws ServerArchipelException;

	long getNoOfUniqueItemNonPoolForBothReplacementFlag(long wiID, boolean selectionOnDate, Boolean free)
			throws ServerArchipelException;

	/**
	 * Returns the same element type as processIDCodesIssueFromStock and
	 * receiveItemIntoStockMultiRead. The validate and process flags come near the end, before the
	 * PurchaseOrderLine.
	 */
	ArrayList<MultiReadDirectIssuePoolBatchContents> processIDCodes(long customerID, long workOrderID,
			long workorderLineID, long productID, long sizeID, long finishingMethodID, long reasoncodeID,
			long wolrGradeID, long issuedGradeID, LabelLayout codeLabelLayout, long endDateRent,
			boolean isCustomerOwnedStock, boolean isCustomerRelatedStock, boolean itemWillBeSold,
			ArrayList<String> idCodesList, boolean isDirectIssue, boolean isUniqueStock, boolean validate,
			boolean process, PurchaseOrderLine purchaseOrderLine) throws ServerArchipelException;

	/**
	 * Written with fully qualified java.util.ArrayList, which is the same type as the imported
	 * ArrayList. validate and process are again the last two arguments.
	 */
	java.util.ArrayList<MultiReadDirectIssuePoolBatchContents> processIDCodesIssueFromStock(
			java.util.ArrayList<String> idCodesList, long workOrderLineID, long workOrderID, long processBusinessUnitID,
			long reasonCodeID, long issuedQualityGradeID, long reqQualityGradeID, boolean customerRelated, int quantity,
			boolean calledFromReceiveItemsFromPO, SubstituteProduct substProduct, java.util.ArrayList reservations,
			boolean isGeneratedQty, long pickListId, long pickListLineOriginId, PickListLine pll, int reference,
			Customer customer, int workOrderOrigin, boolean validate, boolean process) throws ServerArchipelException;

	/**
	 * The older overload starts with a CallbackObject, has no validate, process or purchase order
	 * line arguments, and returns a raw list.
	 */
	ArrayList processIDCodes(CallbackObject pl, long customerID, long workOrderID, long workorderLineID, long productID,
			long sizeID, long finishingMethodID, long reasoncodeID, long wolrGradeID, long issuedGradeID,
			LabelLayout codeLabelLayout, long endDateRent, boolean isCustomerOwnedStock, boolean isCustomerRelatedStock,
			boolean itemWillBeSold, java.util.ArrayList idCodesList) throws ServerArchipelException;

	int getNoOfUniqueItemsCustomerOwned(long wiID, Boolean free) throws ServerArchipelException;

	ArrayList getAllMultiReadExceptionReasons(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * groupBySize is the only input besides the batch ID.
	 */
	List<MultiReadInscanBatchContents> getAllContentsForBatch(long multiScanBatchID, boolean groupBySize)
			throws ServerArchipelException;

	List<MultiReadFlagScanBatchContents> getBatchContentsForFlagScan(long multiScanBatchID)
			throws ServerArchipelException;

	List<MultiReadOutscanPoolBatchContents> getBatchContentsForOutscanPool(long multiScanBatchID)
			throws ServerArchipelException;

	/**
	 * Returns a DTONumber rather than a long.
	 */
	DTONumber getNoOfContainersScannedInOutscanPool(long multiScanBatchID) throws ServerArchipelException;

	List<MultiReadInscanContinuousBatchContents> getBatchContentsForInscanContinuous(long multiScanBatchID)
			throws ServerArchipelException;

	List<MultiReadInscanContinuousBatchContents> getBatchContentsForRewashContinuous(long multiScanBatchID)
			throws ServerArchipelException;

	/**
	 * Three positional booleans follow the batch ID.
	 */
	List<MultiReadOutscanBatchContentsLine> getBatchContentsForOutscan(long multiScanBatchID, boolean scanByRoute,
			boolean showDepartment, boolean showWearer) throws ServerArchipelException;

	/**
	 * Same signature shape as getAllRejectReasonsForBatchWithBundle: a long batch ID in, a list of
	 * MultiReadExceptionReasonInfo out.
	 */
	List<MultiReadExceptionReasonInfo> getAllRejectReasonsForBatch(long multiReadScanBatchID)
			throws ServerArchipelException;

	List<MultiReadExceptionReasonInfo> getAllRejectReasonsForBatchWithBundle(long multiReadScanBatchID)
			throws ServerArchipelException;

	/**
	 * Four long IDs: product, size, stock room and stock room location.
	 */
	long getNoOfAvailableEmblemsOnStockroomLocation(long productID, long sizeDefinitionID, long stockroomID,
			long stockRoomLocationID) throws ServerArchipelException;

	/**
	 * Returns a String built for the given route and stop IDs.
	 */
	String getRouteNumberAndDescriptioForScanDisplay(long routeID, long stopID) throws ServerArchipelException;

	int getNumberOfBoxesInBatch(long batchID) throws ServerArchipelException;

	/**
	 * The garment batch calls in this group each take the long batch ID first.
	 */
	void closeGarmentBatch(long batchID) throws ServerArchipelException;

	void releaseWorkstationForGarmentBatch(long batchID) throws ServerArchipelException;

	boolean isCustomerScannedInBatch(long batchID, long customerID) throws ServerArchipelException;

	int getBoxNumberInBatchForId(long batchID, long itemID) throws ServerArchipelException;

	ArrayList getCollectionForGarmentBatchCompletnessCheck(long batchId, SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * Returns a typed list of GarmentBatchCustDep.
	 */
	ArrayList<GarmentBatchCustDep> loadGarmentBatchDetailsForDeliveryNote(long batchID) throws ServerArchipelException;

	void setToCompletedGarmentBatch(long batchID) throws ServerArchipelException;

	ArrayList getAllForOutscanBulkByRoute(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * addRoutesInOutscanBulkByRoute and loadRoutesForOutscanBulkByRoute both take ArrayList<Long>
	 * route IDs and return BulkPutUpRouteView lists.
	 */
	ArrayList<BulkPutUpRouteView> addRoutesInOutscanBulkByRoute(ArrayList<Long> routeIDs)
			throws ServerArchipelException;

	ArrayList<BulkPutUpRouteView> loadRoutesForOutscanBulkByRoute(ArrayList<Long> routeIDs)
			throws ServerArchipelException;

	/**
	 * Takes a raw route list and a boolean increase.
	 */
	void updateAllRouteControlsForOutscanBulk(ArrayList routeList, boolean increase) throws ServerArchipelException;

	/**
	 * Declares ScanException, unlike the other outscan bulk calls.
	 */
	void completeRouteForOutscanBulk(long routeControlID) throws ServerArchipelException, ScanException;

	/**
	 * The fourth argument is pickListID here but customerID in the five-argument overload. Both
	 * are long, so mixing the overloads up still compiles.
	 */
	UniqueItemScanInfo getUniqueItemInfoForScan(String idCode, int scanType, long inscanlDate, long pickListID,
			long customerID, ArrayList routeControlID) throws ServerArchipelException, ScanException;

	/**
	 * The fourth and fifth arguments are customerID and distributionPointID.
	 */
	UniqueItemScanInfo getUniqueItemInfoForScan(String idCode, int scanType, long inscanlDate, long customerID,
			long distributionPointID) throws ServerArchipelException, ScanException;

	/**
	 * Takes the item's primary ID as a String and its long ID; the active stock delivery ID comes
	 * first.
	 */
	void cancelOutscanBulkPutUpByRoute(long activeStockDeliveryID, String uniqueItemPrimaryID, long uniqueItemID)
			throws ServerArchipelException, ScanException;

	BulkPutUpRouteView loadRouteForOutscanBulkByRoute(long routeControlID) throws ServerArchipelException;

	/**
	 * Takes a start and end date and an int route status; the following full-load calls take
	 * SelectionCriteria instead of the status.
	 */
	ArrayList loadAllRoutesForFullLoadStatusControl(long startDate, long endDate, int statusOfRoute)
			throws ServerArchipelException;

	ArrayList loadAllProductGroupsForFullLoadStatusControl(long startDate, long endDate, SelectionCriteria sc)
			throws ServerArchipelException;

	ArrayList loadAllProductsForFullLoadStatusControl(long startDate, long endDate, SelectionCriteria sc)
			throws ServerArchipelException;

	ArrayList loadAllRouteProductsForFullLoadStatusControl(long routeControlID, SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * Takes a raw list of pick list statuses and returns a boolean.
	 */
	boolean isWorkOrderLineLinkedToPickList(long workOrderLineID, ArrayList possiblePickListStatuses)
			throws ServerArchipelException;

	/**
	 * Returns an int quantity for the sort box.
	 */
	int getSortBoxQtyAndUpdateSBStatus(long sortBoxID) throws ServerArchipelException;

	/**
	 * Takes a long batch ID and an int new status.
	 */
	void updateCGPBatchStatus(long CGPBatchID, int newStatus) throws ServerArchipelException;

	ArrayList getCGPSortBoxUniqueItemForSortBox(long sortboxID) throws ServerArchipelException;

	ArrayList getSortBoxesForPackingScreen() throws ServerArchipelException;

	ArrayList getCGPMancoItemsForCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Takes year and week as Strings, not ints, plus an int region, and returns a String.
	 */
	String determineHighestCGPBatchSequenceNumber(String year, String week, int region) throws ServerArchipelException;

	void processCGPMancoScan(long id, long sortBoxID) throws ServerArchipelException;

	void deleteCGPSortBoxesForWorkstation(long workstationID) throws ServerArchipelException;

	/**
	 * Returns a raw list. The WO ID code is passed as a String, and an int transport unit number
	 * comes last.
	 */
	ArrayList processWOScanForShipmentList(String scannedWOIDCode, long shipmentListID, long shipToBUId,
			long supplyingStockRoomId, int transportUnitNo) throws ServerArchipelException;

	/**
	 * Returns a long. The ship-to and ship-by business unit IDs are adjacent longs.
	 */
	long processORPackScanForAddToShipmentList(String scannedORPackIDCode, long shipmentListID, long shipToBUId,
			long shipByBUId, int transportUnitNo) throws ServerArchipelException;

	/**
	 * Takes the ship-by business unit but no ship-to or transport unit number.
	 */
	boolean processORPackScanForReceiveShipmentList(String scannedORPackIDCode, long shipmentListID, long shipByBUId)
			throws ServerArchipelException;

	/**
	 * Returns ArrayList<IssueHistory> for a list of DTONumber line IDs.
	 */
	ArrayList<IssueHistory> getItemsOnShipmentList(ArrayList<DTONumber> shipmentListLineIDs)
			throws ServerArchipelException;

	/**
	 * Three long IDs: issue history, shipment list line, unique item.
	 */
	void deleteItemFromShipmentList(long issueHistoryID, long shipmentListLineID, long uniqueItemID)
			throws ServerArchipelException;

	/**
	 * Takes one DTOShipmentListLineORPack and a String. cancelItemFromShipmentListOR takes a list
	 * of the same DTO type.
	 */
	void deleteItemFromShipmentListOR(DTOShipmentListLineORPack dtoShipmentListLineORPack,
			String shipmentListNoAndTransportUnitNo) throws ServerArchipelException;

	void cancelItemFromShipmentListOR(List<DTOShipmentListLineORPack> listORsToBeCancelled)
			throws ServerArchipelException;

	/**
	 * Same as the six-argument overload with a trailing isSubstituteMode flag.
	 */
	UniqueItemScanInfo getUniqueItemInfoForScan(String IDCode, int scanType, long inscanlDate, long pickListID,
			long customerID, ArrayList routeControlID, boolean isSubstituteMode)
			throws ServerArchipelException, ScanException;

	/**
	 * Takes 23 parameters. customerDeliverypointsToBeProcessed and deliveryPointsPerCustomerId are
	 * declared as HashMap, not Map, so callers must pass a HashMap or a subclass of it. Returns a
	 * raw list.
	 */
	ArrayList generatePackingNoteFromShipmentList(CallbackObject progress, long employeeID, ArrayList routeControls,
			ArrayList customers, ArrayList departments, ArrayList distributionPoints, long ldeliveryDate,
			long plantDepartmentID, ArrayList deliveryScans, BatchJobContent bjc, String dialogCode,
			long processingBusinessUnitId, long internalBusinessUnitId, long internalPlantDepartmentId,
			HashMap<Long,ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed, int deliveryDateSelectionMode,
			boolean finalizePackingNotes, int plantDepartmentSelection, long deliveryScansReferenceDateL,
			HashMap<Long,HashMap<Long,ArrayList<Long>>> deliveryPointsPerCustomerId, ArrayList workOrderIDs,
			ArrayList shipmentListIDs) throws ServerArchipelException;

	/**
	 * Returns a PackingNote that createPackingNoteLineForCRBL can take along with a unique item
	 * ID.
	 */
	PackingNote createPackingNoteForCRBL(UniqueItemScanInfo uisi, long plantDepartmentId)
			throws ServerArchipelException;

	PackingNoteLine createPackingNoteLineForCRBL(long uiID, PackingNote pn) throws ServerArchipelException;

	PackingNote getPackingNoteForORPackCRBL(long plantDepartmentId, long distributionPointID)
			throws ServerArchipelException;

	ArrayList getSizeAndFinishingMethodCodes(long uiid) throws ServerArchipelException;

	/**
	 * Returns a long count for one unique item ID.
	 */
	long getNoOfExistingModifications(long uniqueItemId) throws ServerArchipelException;

	/**
	 * Returns a list typed by the IUniqueItem interface.
	 */
	ArrayList<IUniqueItem> getReplacedItemsForWorkOrder(long workOrderID) throws ServerArchipelException;

	/**
	 * Both the ORPack and the pool or non-pool collection lookups return
	 * DTOUniqueItemForUndoOutScan lists.
	 */
	ArrayList<DTOUniqueItemForUndoOutScan> getCollectionUniqueItemORPack(SelectionCriteria sc)
			throws ServerArchipelException;

	ArrayList<DTOUniqueItemForUndoOutScan> getCollectionUniqueItemPoolOrNonPool(SelectionCriteria sc)
			throws ServerArchipelException;

	boolean existsUIforPoolNonPool(String IDCode, long packingNoteID) throws ServerArchipelException;

	boolean existsDeliveryScanOrScanForPackingNoteAndUniqueItem(long packingNoteID, String IDCode)
			throws ServerArchipelException;

	boolean existsUIforDisconnectORPacks(String IDCode, long businessUnitID) throws ServerArchipelException;

	/**
	 * Returns one DTOUniqueItemForUndoOutScan. The two booleans forORPack and
	 * forCustomerPackingNote are positional.
	 */
	DTOUniqueItemForUndoOutScan getDTOUniqueItemForUndoOutScanByIDCode(String IDCode, long packingNoteId,
			boolean forORPack, boolean forCustomerPackingNote) throws ServerArchipelException;

	/**
	 * Takes seven parameters, including a raw flag list, and declares ScanException.
	 */
	void processOutScanFromScansAndCounts(long uiID, long newFmID, long customerID, long refDate, long depID,
			long dipID, ArrayList scanFlags) throws ServerArchipelException, ScanException;

	/**
	 * The cleanroom batch is given both as a String number and as a long ID.
	 * updateCleanroomBatchStatus is the last argument.
	 */
	void processPoolOutscanFromCleanroomBatch(String cleanRoomBatchNumber, long cleanroomBatchId, long uiID,
			long customerID, long depID, long dipID, ArrayList scanFlags, String customerContainer,
			double productWeight, boolean updateCleanroomBatchStatus) throws ServerArchipelException, ScanException;

	/**
	 * Takes a batch ID and ArrayList<String> ID codes.
	 */
	void deleteContentsForBatch(long multiReadScanBatchId, ArrayList<String> idCodes) throws ServerArchipelException;

	void updateCustomerRagReasons(ArrayList customerRagReasons) throws ServerArchipelException;

	/**
	 * Takes and returns UniqueItemScanInfo. useTreatmentCheck is an int, not a boolean.
	 */
	UniqueItemScanInfo validateAndReturnDataFromUisi(UniqueItemScanInfo uisi, long custID, long date,
			int useTreatmentCheck, boolean settingCheckOnSiteInvLimit3) throws ServerArchipelException;

	/**
	 * The date comes last here, but first in the eleven-argument overload. Both overloads start
	 * with longs, so confusing them compiles.
	 */
	ProductListPerCustomer getProductListPerCustomer(long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, long ldate) throws ServerArchipelException;

	List<TreatmentType> getActiveTreatmentTypesForBatch() throws ServerArchipelException;

	/**
	 * Takes an int status, a long timestamp and a String wash cycle number; storeWashCycleNumber
	 * takes only the batch ID and the number.
	 */
	void completeCleanroomBatch(long batchID, int status, long timestamp, String washCycleNumber)
			throws ServerArchipelException;

	List<CleanroomBatchContent> getCleanroomBatchContents(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes the CleanroomBatch object and returns an int count.
	 */
	int countCleanroomBatchContentsForBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException;

	List<TreatmentType> getTreatmentTypesForUIForInscanInCleanroomBatch(String primaryID)
			throws ServerArchipelException;

	void changeTreatmentType(CleanroomBatch batch) throws ServerArchipelException;

	/**
	 * Takes the int status before the String primary ID.
	 */
	List<CleanroomBatch> findCleanroomBatchForUIAndStatus(int batchstatus, String primaryid)
			throws ServerArchipelException;

	/**
	 * Takes a String search field and a long[] of IDs.
	 */
	boolean isWearerInventoryInBatch(String strSearchField, long[] searchIds) throws ServerArchipelException;

	void rejectCleanroomBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException;

	void executeTreatmentOnCleanroomBatch(CleanroomBatch cleanroomBatch, TreatmentType treatmentType)
			throws ServerArchipelException;

	void cloneBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException;

	/**
	 * Takes a typed list of TreatmentScan and a storeCharacteristics flag.
	 */
	void addTreatmentScanAndCharacteristics(CleanroomBatch cleanroomBatch, ArrayList<TreatmentScan> characteristics,
			boolean storeCharacteristics) throws ServerArchipelException;

	/**
	 * Four long IDs: unique item, product, size, customer.
	 */
	BundleSortBox getBundleSortBoxWithContents(long uniqueItemID, long productID, long sizeID, long customerID)
			throws ServerArchipelException;

	boolean existsBundleSortBoxContent(long uniqueItemID) throws ServerArchipelException;

	void clearBox(long id) throws ServerArchipelException;

	ArrayList<BundleSortBox> getAllBundleSortBoxes(SelectionCriteria sc) throws ServerArchipelException;

	TreatmentScan findTreatmentScanForCleanroomBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException;

	boolean hasClone(CleanroomBatch cleanroomBatch) throws ServerArchipelException;

	/**
	 * Returns a raw list. Eleven parameters mix int codes with long IDs.
	 */
	ArrayList processIssueItemsForBundleSortScan(int qty, String primaryID, long productID, long sizeID, int poolType,
			long customerID, int qualityGradeType, long reasonCodeID, boolean printLabels, long bundleSortBoxID,
			int bundleQuantity) throws ServerArchipelException;

	/**
	 * Returns a raw list and declares ScanException.
	 */
	ArrayList processBundleSortScan(long uniqueItemID, ArrayList scanFlags, boolean accept, int bundleQuantity)
			throws ServerArchipelException, ScanException;

	/**
	 * Takes the BatchJob object, as lockBatchJob does.
	 */
	void setCurrentBatchJob(BatchJob bj) throws ServerArchipelException;

	/**
	 * Returns a typed CustomerReason list. updateCustomerReasonCodes takes a raw list, and
	 * deleteCustomerReasonCodes takes two long IDs.
	 */
	ArrayList<CustomerReason> getAllCustomerReasonCodes(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<Customer> getAllCustomersForReasonCode(SelectionCriteria sc) throws ServerArchipelException;

	void updateCustomerReasonCodes(ArrayList customerReasonCodes) throws ServerArchipelException;

	void deleteCustomerReasonCodes(long customerID, long reasonCodeID) throws ServerArchipelException;

	/**
	 * Takes a long packing note number and returns List<PackingNote>.
	 */
	List<PackingNote> findChildPackingNotesForBulkKnowingAChildPackingNoteInBulk(long childPackingNoteNumber)
			throws ServerArchipelException;

	/**
	 * Keyed by a long packing note number.
	 */
	boolean hasDeliveryScansForPackingNote(long packingNoteNumber) throws ServerArchipelException;

	/**
	 * Returns an int for a long batch ID.
	 */
	int getVirtualNumberMultiRead(long multiReadScanBatchID) throws ServerArchipelException;

	List<MultiReadOutscanPoolBatchContents> getBatchContentsForOutscanPoolTrackingOnly(long multiScanBatchID)
			throws ServerArchipelException;

	/**
	 * Returns WorkstationUHFReader entries for a long parent ID; getScanStationsFeedingThisBuffer
	 * returns Workstation entries for a long parent ID.
	 */
	List<WorkstationUHFReader> getWorkstationsInUseByUHFConcentrator(long parentID) throws ServerArchipelException;

	void storeWashCycleNumber(long batchID, String washCycleNumber) throws ServerArchipelException;

	/**
	 * Takes a long configuration ID and an int status.
	 */
	void updateStatusForAttendedUhfReaderConfiguration(long uhfReaderConfigurationId, int status)
			throws ServerArchipelException;

	List<Workstation> getScanStationsFeedingThisBuffer(long parentID) throws ServerArchipelException;

	/**
	 * Takes the parameters DTO before the CallbackObject, the reverse of most calls here.
	 */
	List<UniqueItem> calculateUniqueItemsForReportMissingItems(DTOMissingItemsParameters parameters,
			CallbackObject progressBar) throws ServerArchipelException;

	/**
	 * Takes the rejected batch and the clone batch as objects and returns a long.
	 */
	long cloneCleanroomBatchFromRejected(CleanroomBatch rejectedCleanroomBatch, CleanroomBatch clonedCleanroomBatch)
			throws ServerArchipelException;

	/**
	 * Returns ArrayList<UniqueItem> for one ID code.
	 */
	ArrayList<UniqueItem> getAllUniqueItemsForReceiveInStock(String IDCode) throws ServerArchipelException;

	boolean existsOverallPrimaryOrSecondary(String IDCode) throws ServerArchipelException;

	StockTransferHeader getStockTransferHeader(long stockTransferHeaderId) throws ServerArchipelException;

	/**
	 * Returns a DistributionPoint directly for an ID code.
	 */
	DistributionPoint getDistributionPointForPrimaryOrSecondaryID(String idCode) throws ServerArchipelException;

	List<MultiReadOutscanPoolScanAndCountBatchContents> getBatchContentsForOutscanPoolScanAndCount(
			long multiScanBatchID) throws ServerArchipelException;

	/**
	 * Takes a long business unit ID and a String ID code, in that order.
	 */
	UniqueItem getUniqueItemByIDCode(long buID, String IDCode) throws ServerArchipelException;

	/**
	 * Takes a long delivery date and a long department ID and returns an int.
	 */
	int getNumberOfNewBatches(long delDate, long depID) throws ServerArchipelException;

	/**
	 * Takes UniqueItem and Workstation objects with a long work order ID, and returns a long.
	 */
	long processStockroomShippingScan(UniqueItem uniqueItem, Workstation workstation, long workOrderID)
			throws ServerArchipelException;

	/**
	 * Takes a WorkOrder object plus business unit and employee IDs, and returns List<PackingNote>.
	 */
	List<PackingNote> processWOForStockroomShipping(WorkOrder workOrder, long businessUnitID, long employeeID)
			throws ServerArchipelException;

	void marryChipCodeToUniqueItem(UniqueItem uniqueItem, String newChipCode) throws ServerArchipelException;

	/**
	 * Returns an int expected quantity for a long work order ID.
	 */
	int getStockroomShippingQtyExpectedForWO(long workOrderID) throws ServerArchipelException;

	List<WorkOrderLine> getAllWorkOrderLineForIssueSDO(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The longest getUniqueItemFromUniqueStock overload: the ten-argument form plus
	 * issueForBackOrder at the end.
	 */
	UniqueItemNonPool getUniqueItemFromUniqueStock(String IDCode, long customerID, long billToCustomerID,
			long masterAccountID, long commonCustomerID, long otherCustomerID, boolean checkRag, boolean isSales,
			int workOrderOrigin, boolean issueForBackOrder) throws ServerArchipelException, ScanException;

	/**
	 * Both MultiReadExchangeCart lookups take a long batch ID.
	 */
	List<MultiReadExchangeCartCleanReturn> getMultiReadExchangeCartCleanReturnCollection(long multiReadBatchId)
			throws ServerArchipelException;

	List<MultiReadExchangeCartSoilInscans> getMultiReadExchangeCartSoilInscansCollection(long multiReadBatchId)
			throws ServerArchipelException;

	/**
	 * forWOL comes before the long ID.
	 */
	int getQuantityPreparedNotIssued(boolean forWOL, long id) throws ServerArchipelException;

	/**
	 * Takes the unique item ID before the customer ID.
	 */
	boolean isAllowedToRepair(long uniqueItemID, long custId) throws ServerArchipelException;

	/**
	 * Takes 27 parameters. The ArrayLists stockRoomLocations and quantities are raw. modification1
	 * to modification3 are three Modification arguments in a fixed order, and validate is last.
	 */
	ArrayList<MultiReadDirectIssuePoolBatchContents> receiveItemIntoStockMultiRead(boolean forUnique,
			boolean isGenerate, List<String> primaryIDList, long uniqueItemID, long stockRoomID, long productID,
			long sizeDefinitionID, long qualityGradeID, int ageInWeeks, int noOfWashes, long reasonCodeID,
			boolean customerOwned, long customerRelatedID, ArrayList stockRoomLocations, ArrayList quantities,
			boolean isTemporaryID, Modification modification1, Modification modification2, Modification modification3,
			LabelLayout labelLayout, long stockTransferHeaderID, boolean isUpdatingTransferStock, String lotNumber,
			long stockTransferLineID, boolean undoPickAndReturnToStock, boolean isOverAllUniqueID, boolean validate)
			throws ServerArchipelException;

	/**
	 * Returns UniqueORPack and declares ScanException.
	 */
	UniqueORPack getUniqueORPackForDepositQuickScan(String idCode) throws ServerArchipelException, ScanException;

	/**
	 * Takes the cleanroom batch ID before the unique item ID.
	 */
	boolean existsOutscanRecordForCurrentBatch(long cleanroomBatchID, long uniqueItemID) throws ServerArchipelException;

	/**
	 * Takes a long packing note ID and a String ID code, the same order as
	 * existsDeliveryScanOrScanForPackingNoteAndUniqueItem.
	 */
	boolean existsDeliveryScanForLinkedCustomerPackingNoteAndUniqueItem(long packingNoteID, String IDCode)
			throws ServerArchipelException;

	/**
	 * Returns typed lists per fabric charge ID. getRaggedItemsPerFabricCharge returns RaggedItem
	 * entries.
	 */
	ArrayList<UniqueItemPool> getUniqueItemsPerFabricCharge(long fabricChargeID) throws ServerArchipelException;

	ArrayList<RaggedItem> getRaggedItemsPerFabricCharge(long fabricChargeID) throws ServerArchipelException;

	/**
	 * Returns a long[], the type issuePoolItem takes as fabricCharges.
	 */
	long[] checkFabricChargesForIssue(long productID, long stockroomID) throws ServerArchipelException;

	/**
	 * Takes ArrayList<UniqueItemPool>, the type getUniqueItemsPerFabricCharge returns, plus a flag
	 * ID, free text and putFlag.
	 */
	void putOrRemoveFlagForUniqueItemsPerFabricCharge(ArrayList<UniqueItemPool> uniqueItems, long flagID,
			String freeText, boolean putFlag) throws ServerArchipelException;

	/**
	 * Typed successor to getAllNotProcessedDeliveryScansOld: same parameter types, but an
	 * ArrayList<DTODeliveryScan> result.
	 */
	ArrayList<DTODeliveryScan> getAllNotProcessedDeliveryScans(int tableType, SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * Takes an int tab number and returns DTODeliveryScan entries.
	 */
	ArrayList<DTODeliveryScan> getAllNotProcessedProducts(int tabNumber, SelectionCriteria sc)
			throws ServerArchipelException;

	void deleteDuplicateNotProcessedDeliveryScans(long businessUnitId) throws ServerArchipelException;

	/**
	 * Eleven arguments: the long date first, then four long IDs, an int billing method and five
	 * positional booleans.
	 */
	ProductListPerCustomer getProductListPerCustomer(long dateL, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, int billingMethod, boolean bLoadInfo, boolean useSizeStar,
			boolean exactMatchOnStartDate, boolean checkFutureActive, boolean loadDeliveryDays)
			throws ServerArchipelException;

	/**
	 * Returns one DTOUniqueItemReturnToStock, the element type returnToStockUniqueItemInBatch and
	 * ragUniqueItemInBatch take in a list. It declares ScanException.
	 */
	DTOUniqueItemReturnToStock getUniqueItemForReturnToStockInBatch(long stockroomID, String idCodeStr,
			boolean returnToStock) throws ServerArchipelException, ScanException;

	/**
	 * Returns void but declares ScanException, so a caller sees a result only as a normal return
	 * or a thrown exception.
	 */
	void validateUIForReturnToStockOrRag(UniqueItem uniqueitem, int action, boolean returnToStock)
			throws ServerArchipelException, ScanException;

	int getNoScannedBundles(long multiScanBatchID) throws ServerArchipelException;

	/**
	 * Returns DTORouteDeliveryDateInfo for an ID code.
	 */
	DTORouteDeliveryDateInfo getDeliveryScanForUniqueItem(String IDCode) throws ServerArchipelException;

	/**
	 * Four long IDs: distribution point, product, size, finishing method.
	 */
	ProductListPerDistributionPoint getPLPD(long distributionPointID, long productID, long sizeDefinitionID, long fmID)
			throws ServerArchipelException;

	/**
	 * Takes no arguments and returns a String.
	 */
	String getNewStackLabel() throws ServerArchipelException;

	/**
	 * Takes a MultiReadDTO and a refresh flag, and returns a
	 * MultiReadStackCheckStackGroupedContents.
	 */
	MultiReadStackCheckStackGroupedContents doValidateScanStackCheck(MultiReadDTO multiReadDTO,
			boolean refreshUponRemovedItems) throws ServerArchipelException;

	/**
	 * Returns DeliveryLoad entries for a long delivery date.
	 */
	ArrayList<DeliveryLoad> getDeliveryLoadCodesInProgress(long deliveryDate) throws ServerArchipelException;

	/**
	 * Returns ArrayList<String> for a delivery date and a lot code.
	 */
	ArrayList<String> getDeliveryLoadSequenceNumberInProgress(long deliveryDate, String deliveryLotCode)
			throws ServerArchipelException;

	/**
	 * Takes an ID code, a delivery date and two Strings, and returns DeliveryLoadDetail entries,
	 * the type DeliveryLoadDetailScan holds.
	 */
	List<DeliveryLoadDetail> getDeliveryLots(String idCode, long deliveryDate, String lotNr, String sequenceNr)
			throws ServerArchipelException;

	void closeLot(long deliveryLoadID) throws ServerArchipelException;

	/**
	 * Returns ArrayList<DeliveryScan>, the class whose equalProductTo compares product, size and
	 * finishing method.
	 */
	ArrayList<DeliveryScan> getDeliveryScansForUniqueItemDeliveryLoad(long deliveryLoadID)
			throws ServerArchipelException;

	/**
	 * Takes the delivery load ID and the unique item ID, in that order.
	 */
	DeliveryLoadDetail getDeliveryLoadDetailForConfirmSortPosition(long deliveryLoadID, long uniqueItemID)
			throws ServerArchipelException;

	void callInitializeDeliveryLoad(long deliveryLoadID) throws ServerArchipelException;

	/**
	 * Takes a DTODeliveryLotMonitor and returns List<DeliveryLoad>.
	 */
	List<DeliveryLoad> getDeliveryLotList(DTODeliveryLotMonitor dtoDeliveryLotMonitor) throws ServerArchipelException;

	ArrayList<Customer> getDeliveryLoadCustomers(long deliverydate) throws ServerArchipelException;

	/**
	 * Three longs: delivery date, customer ID, delivery point ID.
	 */
	ArrayList<DeliveryLoad> getDeliveryLoadCodes(long deliverydate, long customerID, long deliveryPointID)
			throws ServerArchipelException;

	List<DeliveryLoadDetail> getDeliveryLoadDetails(long deliveryLoadID) throws ServerArchipelException;

	/**
	 * Takes a long batch ID, an int stack size and a long packing note ID, and returns an int.
	 */
	int doStackCheckAfterPackingNoteError(long multiReadScanBatchID, int stackSize, long packingNoteID)
			throws ServerArchipelException;

	/**
	 * Returns a long route ID for one delivery load detail ID.
	 */
	long getRouteIDForDeliveryLoadDetail(long pDeliveryLoadDetailID) throws ServerArchipelException;

	/** Moves the unique items with the given ID codes to the wearer employment, for good or for a while. */
	void moveUniqueItems(ArrayList<String> primaryIDs, long wearerEmploymentID, boolean temporary)
			throws ServerArchipelException;

	/** Assigns the pool garments with the given ID codes to a delivery load detail for a while. */
	void assignPoolGarmentsTemporarily(long deliveryLoadDetailID, ArrayList<String> primaryIDs)
			throws ServerArchipelException;

	/**
	 * The easy care (third party) rag reasons of a customer's product in a size and finishing
	 * method, for a dialog; with ragReasonCustomerID above 0 that customer's own rag reasons too.
	 */
	ArrayList getDialogsForNewRagReason(long ragReasonID) throws ServerArchipelException;

	/**
	 * onlyActive comes first. After the five long IDs and before the last one sits the String
	 * dialogCode. Returns a raw list.
	 */
	ArrayList getAllRagReasonsForEasyCare(boolean onlyActive, long customerID, long productID, long sizeID,
			long finishingMethodID, String dialogCode, long ragReasonCustomerID) throws ServerArchipelException;

	/**
	 * The per-product counts of a completeness check (rows of the Product and an int[] of counts)
	 * for the customer, department, route and date of the criteria.
	 */
	ArrayList getCollectionForCompletnessCheck(SelectionCriteria sc) throws ServerArchipelException;

	/** The images (photos) taken of the unique item, oldest first. */
	ArrayList<byte[]> getUniqueItemImages(long uniqueItemID) throws ServerArchipelException;

	/** Stores one more image of the unique item and returns its number of images. */
	int addUniqueItemImage(long uniqueItemID, byte[] image) throws ServerArchipelException;

	/**
	 * @return the packing notes a stack that failed its check may go on: those of the kind of
	 *         selection for the customer (or the other customer by name), product and size
	 */
	ArrayList<obvatia.dto.stackcheck.DTOPackingNoteStackCheck> getPackingNotesForStackCheck(int selection, long customerID,
			String otherCustomerName, long productID, long sizeID) throws ServerArchipelException;
}
