/*
 * Declares data access for unique items over the generic UniqueItem delegate. It covers lookups
 * from an ID code string to a UniqueItem or a long ID, stay and status updates, rag and
 * loss-invoicing batches, stock and push-order handling, web and report queries, and bulk
 * processes driven by a PlantProcess. Many lookups come as overload families that differ by
 * trailing positional booleans and IDs, so a call that swaps two booleans still compiles. Every
 * member declares ServerArchipelException, and the two push-order lookups also declare
 * java.sql.SQLException.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.RepairHistory;

import obvatia.bl.customer.Customer;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.DTOMissingItemsParameters;
import obvatia.bl.scan.FinalInspectionScannedItem;
import obvatia.bl.scan.InternalValueCalculationProcess;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.RecalculateEndDateForRentProcedures;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemModification;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemNonPoolDTO;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.scan.DTOScansAndCountsPerRouteDate;
import obvatia.dto.scan.DTOUniqueItemForUndoOutScan;
import obvatia.dto.scan.DTOUniqueItemScanForWeb;
import obvatia.dto.scan.WebUniqueItemNonPool;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Data access of UniqueItem objects, implemented by PDUniqueItem.
 */
public interface IPDUniqueItem extends IPersistenceDelegate<UniqueItem> {

	public void updateUIResValInfoForWearer(long wearerID) throws ServerArchipelException;

	public int getNumberOfUiForOutscanStockroomShippingPerWOL(long workOrderID, long wolID)
			throws ServerArchipelException;

	/**
	 * Takes an OutputStreamWriter along with plant and special size IDs, and returns a long.
	 */
	public long getUniqueItemsForExportToIndaut(long plantID, long specialSizeId, OutputStreamWriter osw)
			throws ServerArchipelException;

	/**
	 * The first of four getUniqueItemByIDCodeCheckForORBU overloads, with nine arguments; the
	 * others take six, twelve and fifteen. All four start with the business unit ID, the ID code
	 * and checkRag, isOverAllUniqueGarmentID, loadAlsoStatusCode, checkForOrBU in that order. The
	 * seventh argument is an int named number here but a long in the twelve- and fifteen-argument
	 * forms.
	 */
	public UniqueItem getUniqueItemByIDCodeCheckForORBU(long buId, String idCode, boolean checkRag, boolean isOverAllUniqueGarmentID, boolean loadAlsoStatusCode, boolean checkForOrBU, int number, boolean flag4, Plant plant)
			throws ServerArchipelException;

	/**
	 * One of seven getUniqueItemID overloads that map an ID code string to a long. This one and
	 * the one-argument form take no booleans. The others start with checkBusinessUnit and, in the
	 * longer forms, flag2 and checkPrimary before a fourth boolean and any trailing IDs.
	 */
	public long getUniqueItemID(String primaryID, long buID) throws ServerArchipelException;

	public void loadSecondaryIDInfo(UniqueItem uniqueItem) throws ServerArchipelException;

	public ArrayList getNonPoolItemsForRecall(long customerID) throws ServerArchipelException;

	/**
	 * There are two getUniqueItemByIDCode overloads. This two-argument one returns a
	 * UniqueItemNonPool; the four-argument one below returns a plain UniqueItem and adds checkRag
	 * and databaseSettingsOverAllUniqueGarmentID.
	 */
	public UniqueItemNonPool getUniqueItemByIDCode(long businessUnitID, String primaryID)
			throws ServerArchipelException;

	/**
	 * Both text lookups per customer take a free-text string before the customer ID and return raw
	 * ArrayLists.
	 */
	public ArrayList getNonPoolItemsForUnimat(String text, long customerID) throws ServerArchipelException;

	public ArrayList getNonPoolItemsForUnimatCheckIn(String text, long customerID) throws ServerArchipelException;

	public void updateToCleanInGarmDisp(long customerID) throws ServerArchipelException;

	public ArrayList getNonPoolItemsForInscanTransaction(long customerID) throws ServerArchipelException;

	/**
	 * isExportSecondary sits in the slot where the longer overloads put checkSecondary.
	 */
	public long getUniqueItemID(String idCode, boolean checkBusinessUnit, boolean flag2, boolean checkPrimary, boolean isExportSecondary)
			throws ServerArchipelException;

	/**
	 * uniqueItemNonPoolExists, isPoolItem and getPoolItem all take the same long ID, and
	 * getPoolItem returns an int rather than a boolean.
	 */
	public boolean uniqueItemNonPoolExists(long uniqueItemID) throws ServerArchipelException;

	public boolean isPoolItem(long uniqueItemID) throws ServerArchipelException;

	public int getPoolItem(long uniqueItemID) throws ServerArchipelException;

	public long getUniqueItemID(String iDCode, boolean checkBusinessUnit) throws ServerArchipelException;

	public ArrayList loadAllModifications(long uniqueItemID) throws ServerArchipelException;

	public void updateUniquePoolItemsDeliveryDate(long noteNumber, Date deliveryDate) throws ServerArchipelException;

	/**
	 * There are two getPrimaryOrSecondaryID overloads. This one takes a raw Set of IDs and returns
	 * a raw ArrayList; the other takes one item ID and returns a single String. Both end with the
	 * boolean primary.
	 */
	public ArrayList getPrimaryOrSecondaryID(Set iDs, boolean primary) throws ServerArchipelException;

	/**
	 * Matches the cancel-packing-note updates in IPDScan. Here too, two take the packing note ID
	 * alone and two take the note number with a business unit ID.
	 */
	public void updateUIforDeleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException;

	public void updateUniqueORPacksforDeleteDeliveryScansForCancelPackingNote(long packingNoteID)
			throws ServerArchipelException;

	public void updateUniqueItemsForCancelPackingNote(long pnNoteNumber, long businessUnitID)
			throws ServerArchipelException;

	public void updateUniqueORPacksForCancelPackingNote(long pnNoteNumber, long businessUnitID)
			throws ServerArchipelException;

	public boolean existsORPackSterileForUniqueItem(long uiID) throws ServerArchipelException;

	public void updateUniqueItemORPack(long uniqueItemID) throws ServerArchipelException;

	/**
	 * Returns a typed List<UniqueItem> for one unique item ID.
	 */
	public List<UniqueItem> getAllUniqueItemForORPackContent(long uniqueItemID) throws ServerArchipelException;

	public void updateUniqueItemPreviousStatusAndStay(UniqueItem uniqueItem) throws ServerArchipelException;

	public void updateUniqueItemLastDistributionPoint(UniqueItem uniqueItem) throws ServerArchipelException;

	public void updateUniqueItemPreviousState(UniqueItem uniqueItem) throws ServerArchipelException;

	public void updateUniqueItemWashesTotal(long uniqueItemID, int washesTotal) throws ServerArchipelException;

	/**
	 * decreaseUniqueItemWashes is the only switch. The non-pool variant below takes just the
	 * cleanroom batch ID.
	 */
	public void updateUniqueItemsForCleanroomBatch(long cleanroomBatchID, boolean decreaseUniqueItemWashes)
			throws ServerArchipelException;

	public void updateUniqueItemNonPoolForCleanroomBatch(long cleanroomBatchID) throws ServerArchipelException;

	/**
	 * allowPackContents is a byte, not a boolean, and sits between the pack contents ID and
	 * useForMultiScan. packageType is an int, and the three pack IDs are longs that can be swapped
	 * without a compile error.
	 */
	public UniqueItemScanInfo getUniqueItemInfoForScanInPack(String iDCode, int packageType, long packContentsID, byte allowPackContents, boolean useForMultiScan, long parentPackID, long packID, boolean checkPackContents)
			throws ServerArchipelException;

	/**
	 * Both loss invoice-line updates take a raw list and a java.sql.Date, and the two settlement
	 * reset methods below share that shape.
	 */
	public void updateLossInvoiceLine(ArrayList processedLossWearerInventoriesR, Date invoiceDate)
			throws ServerArchipelException;

	public void updateLossDecreaseInvoiceLine(ArrayList processedDecreaseWINV, Date invoiceDate)
			throws ServerArchipelException;

	/**
	 * There are two getUniqueItemAMM overloads. This one takes a String named uniqueItemID plus
	 * customer and wearer numbers and returns UniqueItemFixedInfo. The one-argument form takes an
	 * ID code string and returns a long.
	 */
	public UniqueItemFixedInfo getUniqueItemAMM(String uniqueItemID, long custNumber, long wearerNumber)
			throws ServerArchipelException;

	/**
	 * Takes three long IDs in the order wearer inventory, status, flag, and then a date. The longs
	 * can be swapped without a compile error.
	 */
	public void putFlagForWInvInCirculationGarments(long wInvID, long statusID, long flagID, Date date)
			throws ServerArchipelException;

	public UniqueItem getUniqueItemByIDCode(long currentBusinessUnitID, String stringValue1, boolean checkRag, boolean databaseSettingsOverAllUniqueGarmentID)
			throws ServerArchipelException;

	/**
	 * ragInBatch and makeCOGFromCompleteSettlement each have two overloads. The longer forms add a
	 * boolean and a java.sql.Date after the reason arguments; the shorter ones stop at the
	 * reasons.
	 */
	public void ragInBatch(ArrayList al, ReasonCode reasonCodeProcessLostItems, RagReason ragReasonProcessLostItems, boolean onlyFlagged, Date datePlusDays)
			throws ServerArchipelException;

	public void makeCOGFromCompleteSettlement(ArrayList al, ReasonCode reasonCodeProcessLostItems, boolean flag, Date datePlusDays)
			throws ServerArchipelException;

	/**
	 * Has the same shape as IPDNonUniqueItem.ragInBatchForMBYO: the reason code, the rag reason
	 * and then an invoice ID, with no item list.
	 */
	public void ragInBatchForMBYO(ReasonCode reasonCodeProcessLostItems, RagReason ragReasonProcessLostItems, long invoiceID)
			throws ServerArchipelException;

	public void resetToZeroLossReplacementInvoiceLineFromSettlement(ArrayList wearerInv, Date invoiceDate)
			throws ServerArchipelException;

	public void resetToZeroLossDecreaseInvoiceLineFromSettlement(ArrayList wearerInv, Date invoiceDate)
			throws ServerArchipelException;

	public void ragInBatch(ArrayList wiLinesForRagInBatchOrMakeCOG, ReasonCode reasonCodeProcessLostItems, RagReason ragReasonProcessLostItems)
			throws ServerArchipelException;

	public void makeCOGFromCompleteSettlement(ArrayList wiLinesForRagInBatchOrMakeCOG, ReasonCode reasonCodeProcessLostItems)
			throws ServerArchipelException;

	/**
	 * Returns a PackingNote for the item. getPackingNoteForUniqueItem near the end has the same
	 * argument and return types under another name.
	 */
	public PackingNote getPackingNoteNumberForUniqueItem(long itemID) throws ServerArchipelException;

	/**
	 * Takes three long IDs in the order product, size definition, wearer employment, and returns a
	 * boolean.
	 */
	public boolean isPrintNameLabelOnEmblemTemplateLevel(long productID, long sizeDefinitionID, long wearerEmploymentID)
			throws ServerArchipelException;

	/**
	 * labelType is an int and the two IDs are longs; the result is a LabelLayout.
	 */
	public LabelLayout getConfiguredLabelLayout(long customerID, long wearerFunctionID, int labelType)
			throws ServerArchipelException;

	public String getPrimaryOrSecondaryID(long itemID, boolean primary) throws ServerArchipelException;

	public long getUniqueItemAMM(String idCodeStr) throws ServerArchipelException;

	public boolean isCurrentBusinessUnitForUniqueItem(String idCodeStr) throws ServerArchipelException;

	/**
	 * After the four booleans come the current business unit ID and then two more booleans, flag5
	 * and internalBU. The seven-argument form further down stops after flag5.
	 */
	public long getUniqueItemID(String iDCode, boolean checkBusinessUnit, boolean flag2, boolean checkPrimary, boolean checkSecondary, long currentBusinessUnitID, boolean flag5, boolean internalBU)
			throws ServerArchipelException;

	public BusinessUnit getConnectedBU(String idCodeStr, boolean flag, boolean isAmm) throws ServerArchipelException;

	/**
	 * getRepairPointers, getNoOfRepairPointers and both updateRepairPointers overloads take the
	 * item ID first and the repair flag ID second, both longs.
	 */
	public ArrayList getRepairPointers(long uniqueItemID, long flagRepairID) throws ServerArchipelException;

	public String getBusinessUnitInformationForUniqueItem(String iDCode) throws ServerArchipelException;

	/**
	 * Returns a long. storeAllModificationsUpdateStock takes a count under the name
	 * noOfExistingModifications as its third argument.
	 */
	public long getNoOfExistingModifications(long uniqueItemId) throws ServerArchipelException;

	/**
	 * Takes the transaction type as a String, not an ID, plus the scan ID, and returns a long.
	 */
	public long createWebServiceTransaction(UniqueItem uniqueItem, String transactionType, long scanID)
			throws ServerArchipelException;

	public void storeAllModificationsUpdateStock(UniqueItem uniqueItem, ArrayList<UniqueItemModification> allUniqueItemModifications, long noOfExistingModifications)
			throws ServerArchipelException;

	/**
	 * Takes a sequence name as a String and returns a String rather than a number.
	 */
	public String getStringSequenceNextVal(String seqName) throws ServerArchipelException;

	public String getStatusForUniqueItem(long uniqueItemID) throws ServerArchipelException;

	public long getProductForUniqueItem(long uipID) throws ServerArchipelException;

	public void loadInfoForIssue(UniqueItem uniqueItem) throws ServerArchipelException;

	/**
	 * There are two overloads. The four-argument form adds product, size definition and customer
	 * IDs after the route control ID.
	 */
	public ArrayList getQuitMatUniqueItemsForActiveOutscan(long routeControlID, long productID, long sizeDefinitionID, long customerID)
			throws ServerArchipelException;

	public ArrayList getQuitMatUniqueItemsForActiveOutscan(long routeControlID) throws ServerArchipelException;

	/**
	 * Takes a ProductListPerCustomer and a WearerInventory as objects, not as IDs.
	 */
	public ArrayList getUniqueItemsForBuyOut(ProductListPerCustomer plpc, WearerInventory wi)
			throws ServerArchipelException;

	public void updateResidualValueForLease(UniqueItem ui) throws ServerArchipelException;

	/**
	 * considerOverAllDBSetting is the only switch, and the result is a boolean.
	 */
	public boolean uniqueItemExists(String idCode, long businessUnitID, boolean considerOverAllDBSetting)
			throws ServerArchipelException;

	public boolean isValidForStockTransfer(long purchaseOrderId, String idCode) throws ServerArchipelException;

	/**
	 * Takes its criteria as one DTOMissingItemsParameters object and returns a typed list of
	 * UniqueItem.
	 */
	public ArrayList<UniqueItem> getUniqueItemsForReportMissingItems(DTOMissingItemsParameters parameters)
			throws ServerArchipelException;

	public ArrayList<String> getAllUniqueItemsForOutscanStockroomShipping(long workOrderID)
			throws ServerArchipelException;

	/**
	 * There are two addSecondaryID overloads. This one adds a business unit ID and returns a
	 * boolean, while the three-argument one returns nothing. In both, the secondary ID comes
	 * before the primary ID, and as both are Strings, swapping them compiles.
	 */
	public boolean addSecondaryID(long uniqueItemID, String secondaryID, String primaryID, long businessUnitID)
			throws ServerArchipelException;

	public void updateUniqueItemPreviousStayAndLastOutScanDate(UniqueItem uniqueItem) throws ServerArchipelException;

	/**
	 * Mirrors IPDNonUniqueItem.processAllNonUniqueItemsForInternalValue, with a Status placed
	 * between the writer and the plant ID.
	 */
	public void processAllUniqueItemsForInternalValue(OutputStreamWriter logProcessing, Status statusType, long plantID, ArrayList<CostPriceListPerPlant> priceLists, InternalValueCalculationProcess internalValueCalculationProcess)
			throws ServerArchipelException;

	public boolean isRag(String iDCode) throws ServerArchipelException;

	public ArrayList<StockRoomLocation> getStandardStockroomLocations(UniqueItem ui, long managingBU, long targetStockroom)
			throws ServerArchipelException;

	/**
	 * The last argument is a boxed Boolean named booleanValue, so it accepts null as well as true
	 * and false. overflow, beside it, is a primitive.
	 */
	public void loadInfoReceiveFromPushOrder(UniqueItem ui, long managingBU, long workOrderID, long targetStockroom, boolean overflow, Boolean booleanValue)
			throws ServerArchipelException;

	/**
	 * These two lookups also declare java.sql.SQLException, so callers handle it besides
	 * ServerArchipelException.
	 */
	public long getUniqueItemForReceivePushOrder(String iDCode, long targetStockroom) throws ServerArchipelException, java.sql.SQLException;

	public long getUniqueItemForReceivePushOrderAccepted(String iDCode, long targetStockroom)
			throws ServerArchipelException, java.sql.SQLException;

	public UniqueItem getInfoForMoveStockWithinStockRoom(long itemID, long fromStockRoomID)
			throws ServerArchipelException;

	/**
	 * Takes eight long IDs in a row: wearer employment, wearer inventory, product, size, new size,
	 * new finishing method, flag and reason code. Any two can be swapped without a compile error.
	 */
	public void updateFinishingMethodForWearerInv(long wearerEmpl_id, long wearerInv_id, long product_id, long size_id, long newsize_id, long newFinishingMethod_id, long flagID, long reasoncode_id)
			throws ServerArchipelException;

	public long getUniqueItemID(String iDCode) throws ServerArchipelException;

	/**
	 * Returns a long, while clearPlannedDeliveryDate returns nothing.
	 */
	public long clearReplacementWorkOrder(long uniqueItemID) throws ServerArchipelException;

	public void clearPlannedDeliveryDate(long uniqueItemID) throws ServerArchipelException;

	/**
	 * Takes a UniqueItemScanInfo and returns one.
	 */
	public UniqueItemScanInfo getRouteInfo(UniqueItemScanInfo uisi) throws ServerArchipelException;

	/**
	 * isPrimary is the only switch after the new ID code string.
	 */
	public void changeUniqueItemIDCode(long uniqueItemID, String newIDCode, boolean isPrimary)
			throws ServerArchipelException;

	public boolean isUniqueItemConnectedToWearerWithGD(long uniqueItemID) throws ServerArchipelException;

	public void addSecondaryID(long uniqueItemID, String secondaryID, String primaryID) throws ServerArchipelException;

	/**
	 * The twelve-argument form. Its seventh argument is a long customerID, followed by flag4, the
	 * Plant, an internal business unit ID and two more booleans, hasCentralStock and
	 * checkForCurrentBU.
	 */
	public UniqueItem getUniqueItemByIDCodeCheckForORBU(long processingBusinessUnitId, String iDCode, boolean checkRag, boolean isOverAllUniqueGarmentID, boolean loadAlsoStatusCode, boolean checkForOrBU, long customerID, boolean flag4, Plant plant, long internalBUID, boolean hasCentralStock, boolean checkForCurrentBU)
			throws ServerArchipelException;

	/**
	 * Takes twelve positional arguments. They are the delivery date, then customer, department and
	 * route IDs, showAllInOutscanSort and a batch number string. Then come processing and internal
	 * business unit and plant department IDs as four longs, the int plantDepartmentSelection and
	 * isGarmentBatchSort. The seven longs can be swapped without a compile error.
	 */
	public ArrayList getExpectedUniqueItems(Date dateOfNextDelivery, long customerID, long departmentID, long routeID, boolean showAllInOutscanSort, String batchNumber, long processingBusinessUnitID, long processingPlantDepartmentID, long internalBusinessUnitID, long internalPlantDepartmentID, int plantDepartmentSelection, boolean isGarmentBatchSort)
			throws ServerArchipelException;

	public long getUniqueItemIDCheckTemporary(String idCode) throws ServerArchipelException;

	public ArrayList getUniqueItemsInGarmentDispenser(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getUniqueItemsForActiveStockLocation(long activeStockLocationID) throws ServerArchipelException;

	/**
	 * getUniqueItemsSmall returns a raw list, while the two SelectionCriteria counts after it
	 * return longs.
	 */
	public ArrayList getUniqueItemsSmall(SelectionCriteria sc) throws ServerArchipelException;

	public long noOfCustomersInUniqueItems(SelectionCriteria sc) throws ServerArchipelException;

	public long noOfProductSizesInUniqueItems(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getExpectedItemsForActiveOutscan(long productID, long sizeID, long customerID)
			throws ServerArchipelException;

	/**
	 * Starts with account and chain codes, master account and debtor IDs, and a customer number
	 * range with no all-switch. Each further range is an all-switch with a min and a max: longs
	 * for departments and wearers, ints for employments, Strings for functions, products,
	 * finishing and flags. onlyInactiveWearers ends the list, and swapped bounds compile.
	 */
	public ArrayList getAllForResValuePerWearerReport(String natAccountCode, String chainCode, long masterAccountID, long debtorID, long minCustNo, long maxCustNo, boolean allDepartments, long minDepartment, long maxDepartment, boolean allWearers, long minWearer, long maxWearer, boolean allEmployments, int minEmployment, int maxEmployment, boolean allFunctions, String minFunction, String maxFunction, boolean allProducts, String minProduct, String maxProduct, boolean allFinishing, String minFinishing, String maxFinishing, boolean allFlags, String minFlag, String maxFlag, boolean onlyInactiveWearers)
			throws ServerArchipelException;

	/**
	 * Follows the same all-switch, min and max pattern for routes, customers, departments,
	 * wearers, product groups, products, sizes, finishing, flags, stays and chains. Then come a
	 * not-scanned-after date, a business unit ID and a status code string. Unlike its neighbours,
	 * it returns a typed List<UniqueItemNonPoolDTO>.
	 */
	public List<UniqueItemNonPoolDTO> getReportParamsForNotScannedProductsReport(boolean allRoutes, long minRoute, long maxRoute, boolean allCustomers, long minCustNo, long maxCustNo, boolean allDepartments, long minDepartment, long maxDepartment, boolean allWearers, long minWearer, long maxWearer, boolean allProductGroups, String minProductGroup, String maxProductGroup, boolean allProducts, String minProduct, String maxProduct, boolean allSizes, String minSize, String maxSize, boolean allFinishing, String minFinishing, String maxFinishing, boolean allFlags, String minFlag, String maxFlag, boolean allStays, String minStay, String maxStay, boolean allChains, String minChainCode, String maxChainCode, Date notScannedAfterDate, long businessUnitID, String statusCode)
			throws ServerArchipelException;

	/**
	 * Uses the same pattern for one customer ID, from departments through flags, without the
	 * account arguments and onlyInactiveWearers of the residual value report.
	 */
	public ArrayList getAllForLeaseBuyOutReport(long customerID, boolean allDepartments, long minDepartment, long maxDepartment, boolean allWearers, long minWearer, long maxWearer, boolean allEmployments, int minEmployment, int maxEmployment, boolean allFunctions, String minFunction, String maxFunction, boolean allProducts, String minProduct, String maxProduct, boolean allFinishing, String minFinishing, String maxFinishing, boolean allFlags, String minFlag, String maxFlag)
			throws ServerArchipelException;

	/**
	 * This method and the two per-PLPC lists share the argument order customer, product, size,
	 * finishing method, all longs. countUniqueItemFlagForQuitMat inserts a date after the
	 * customer.
	 */
	public long countUniqueItemsInDepositStock(long customerID, long productID, long sizeID, long finMethID)
			throws ServerArchipelException;

	public ArrayList getUniqueGarmentsPerPLPC(long customerID, long productID, long sizeID, long finMethID)
			throws ServerArchipelException;

	public ArrayList getUniqueGarmentsPerWePLPC(long customerID, long productID, long sizeID, long finMethID)
			throws ServerArchipelException;

	public long countUniqueItemFlagForQuitMat(long customerID, Date date, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException;

	/**
	 * Uses the same order as getExpectedItemsForActiveOutscan: product, size, then customer.
	 */
	public ArrayList getUniqueItemsForActiveOutscanAlternativeProcedure(long productID, long sizeDefinitionID, long relatedCustomerID)
			throws ServerArchipelException;

	/**
	 * The details variant takes an array of route control IDs ahead of the same SelectionCriteria
	 * and returns the same DTO list type. The per-route, per-customer and per-distribution-point
	 * forms return raw ArrayLists.
	 */
	public ArrayList<DTOScansAndCountsPerRouteDate> getScansAndCountsPerRouteDate(SelectionCriteria conditions)
			throws ServerArchipelException;

	public ArrayList<DTOScansAndCountsPerRouteDate> getScansAndCountsPerRouteDateDetails(long[] routeControlIDs, SelectionCriteria conditions)
			throws ServerArchipelException;

	public ArrayList getScansAndCountsPerRoute(SelectionCriteria conditions) throws ServerArchipelException;

	public ArrayList getScansAndCountsPerCustomer(SelectionCriteria conditions) throws ServerArchipelException;

	public ArrayList getScansAndCountsPerDistributionPoint(SelectionCriteria conditions) throws ServerArchipelException;

	public void updateUniqueItemLinkOnRag(long id) throws ServerArchipelException;

	/**
	 * Returns a String, not a boolean, despite the exists prefix.
	 */
	public String existsCustomerOwnedOrLeaseItemsInCirculation(long wearerInventoryID) throws ServerArchipelException;

	/**
	 * Takes a raw list of item IDs and one destination customer ID, and returns a boolean.
	 */
	public boolean checkRelatedCustomerForMoveUniqueItems(ArrayList uniqueItemsIDs, long destinationCustomerID)
			throws ServerArchipelException;

	public long getNumberOfChipsToBeAssignedForWorkOrder(long workOrderID) throws ServerArchipelException;

	/**
	 * Returns a boolean, while validateChipCodeForIssuebagContentsScan returns a long for the same
	 * two arguments.
	 */
	public boolean validateChipCodeForAssignChipCodeScan(long currentBusinessUnitID, String iDCode)
			throws ServerArchipelException;

	public String getSortAdressForUniqueItem(long uniqueItemId) throws ServerArchipelException;

	/**
	 * Mixes a short employment sequence number, a WearerInventory object and two longs, the last
	 * of them named only id.
	 */
	public ArrayList getUniqueGarmentsFlagsPerWearer(long wearer_id, short emplSeqNr, WearerInventory wi, long id)
			throws ServerArchipelException;

	public long getUniqueItemID(String idCodeStr, boolean checkBusinessUnit, boolean flag2, boolean checkPrimary, boolean checkSecondary, long id, boolean flag5)
			throws ServerArchipelException;

	public void updateNoChargeLoss(long wearerInventoryID) throws ServerArchipelException;

	public long validateChipCodeForIssuebagContentsScan(long currentBusinessUnitID, String iDCode)
			throws ServerArchipelException;

	/**
	 * The three dynamic collections take only a SelectionCriteria and return raw ArrayLists.
	 * dynamicGetCollectionUniquePool further down returns ArrayList<UniqueItem>.
	 */
	public ArrayList dynamicGetCollectionUnique(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList dynamicGetCollectionNonUnique(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList dynamicGetCollectionRags(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes the scanned item IDs as ArrayList<Long>, then the wearer ID, the out route ID and a
	 * date. It returns FinalInspectionScannedItem lines, the type the next method returns for a
	 * single ID code.
	 */
	public ArrayList<FinalInspectionScannedItem> getMissingUniqueItemsForFinalInspection(ArrayList<Long> scannedIds, long wearerId, long outRouteId, Date outRouteDate)
			throws ServerArchipelException;

	public FinalInspectionScannedItem getUniqueItemInfoForFinalInspection(String iDCode, long businessUnitId)
			throws ServerArchipelException;

	public ArrayList getCGPMancoItemsForCustomer(long customerID) throws ServerArchipelException;

	public ArrayList getSizeAndFinishingMethodCodes(long uiid) throws ServerArchipelException;

	/**
	 * The ORPack and pool-or-non-pool variants each have a SelectionCriteria list here and an int
	 * count per packing note below.
	 */
	public ArrayList<DTOUniqueItemForUndoOutScan> getCollectionUniqueItemORPack(SelectionCriteria sc)
			throws ServerArchipelException;

	public ArrayList<DTOUniqueItemForUndoOutScan> getCollectionUniqueItemPoolOrNonPool(SelectionCriteria sc)
			throws ServerArchipelException;

	public int getCountUniqueItemORPack(long packingNoteID) throws ServerArchipelException;

	public int getCountUniqueItemPoolOrNonPool(long packingNoteID) throws ServerArchipelException;

	public boolean existsUIforPoolNonPool(String iDCode, long packingNoteID) throws ServerArchipelException;

	public boolean existsUIforDisconnectORPacks(String iDCode, long businessUnitID) throws ServerArchipelException;

	/**
	 * forORPack and forCustomerPackingNote are positional booleans after the packing note ID.
	 */
	public DTOUniqueItemForUndoOutScan getDTOUniqueItemForUndoOutScanByIDCode(String iDCode, long packingNoteId, boolean forORPack, boolean forCustomerPackingNote)
			throws ServerArchipelException;

	/**
	 * keepPrevious is the only switch after the item and stay IDs.
	 */
	public void updateStayStatus(long uniqueItemID, long stayID, boolean keepPrevious) throws ServerArchipelException;

	public boolean isAtCustomer(long uniqueItemID) throws ServerArchipelException;

	public ArrayList<UniqueItem> getAllUniqueItemsForReceiveInStock(String iDCode) throws ServerArchipelException;

	public boolean existsOverallPrimaryOrSecondary(String iDCode) throws ServerArchipelException;

	public boolean isUniqueItemCOG(long uniqueItemID) throws ServerArchipelException;

	public ArrayList<UniqueItemPool> getUniqueItemsPerFabricCharge(long fabricChargeID) throws ServerArchipelException;

	/**
	 * The items on the stock room location, of the product, size and grade (all when -1) and, when the ownership is given,
	 * of that stock (the customer's, the general stock without one), each marked when the stock correction scanned it.
	 */
	public ArrayList<UniqueItemPool> getUniqueItemsForCorrection(long productID, long sizeID, long customerID, Boolean customerOwned, long gradeID,
			long stockRoomLocationID, boolean hideScanned, boolean withStockInventoryScan) throws ServerArchipelException;

	/**
	 * Takes only the UniqueItem, unlike storeAllModificationsUpdateStock, which also takes a typed
	 * modification list and an existing count.
	 */
	public void storeAllModifications(UniqueItem ui) throws ServerArchipelException;

	public ArrayList<UniqueItem> dynamicGetCollectionUniquePool(SelectionCriteria sc) throws ServerArchipelException;

	public void updateStatusForRouteReturnedToStock(long uiID) throws ServerArchipelException;

	public boolean existsDummyForPoolWearer(long uniqueItemID) throws ServerArchipelException;

	/**
	 * Customer bounds are longs, product and size bounds Strings, and date bounds java.sql.Date.
	 * They are followed by a residual value scheme ID and the RecalculateEndDateForRentProcedures
	 * object.
	 */
	public void recalculateEndDateForRent(long minCustomer, long maxCustomer, String minProduct, String maxProduct, String minSize, String maxSize, Date minDate, Date maxDate, long residualvalueschemeID, RecalculateEndDateForRentProcedures recalculateEndDateForRentProcedures)
			throws ServerArchipelException;

	/**
	 * The fifteen-argument form: the twelve-argument one plus allowUniqueItemsInStock,
	 * checkOnlyForItemsInCirculation and flag2. Its seventh argument is named id rather than
	 * customerID.
	 */
	public UniqueItem getUniqueItemByIDCodeCheckForORBU(long businessUnitID, String iDCode, boolean checkRag, boolean isOverAllUniqueGarmentID, boolean loadAlsoStatusCode, boolean checkForOrBU, long id, boolean flag, Plant plant, long internalBusinessUnitID, boolean hasCentralStockModule, boolean checkForCurrentBU, boolean allowUniqueItemsInStock, boolean checkOnlyForItemsInCirculation, boolean flag2)
			throws ServerArchipelException;

	/**
	 * The six-argument form, with only the shared leading business unit ID, ID code and four
	 * booleans.
	 */
	public UniqueItem getUniqueItemByIDCodeCheckForORBU(long processBUID, String uniqueItemIdCode, boolean checkRag, boolean isOverAllUniqueGarmentID, boolean loadAlsoStatusCode, boolean checkForOrBU)
			throws ServerArchipelException;

	public int getActualNumberOfWashes(long uisiID) throws ServerArchipelException;

	/**
	 * This six-argument form ends with a process business unit ID rather than another boolean.
	 */
	public long getUniqueItemID(String uniqueItemIdCode, boolean checkBusinessUnit, boolean flag2, boolean checkPrimary, boolean checkSecondary, long processBUID)
			throws ServerArchipelException;

	public long getStatusInCirculationID() throws ServerArchipelException;

	/**
	 * The four PlantProcess methods each take only that object and return nothing.
	 */
	public void putItemsInCirculation(PlantProcess plantProcess) throws ServerArchipelException;

	public void putAutoReplacementFlag(PlantProcess plantProcess) throws ServerArchipelException;

	public void putSeasonalFlag(PlantProcess plantProcess) throws ServerArchipelException;

	public void temporaryWearerInventoryRentStop(PlantProcess plantProcess) throws ServerArchipelException;

	/**
	 * The list and the count share all four arguments, and the count returns an int.
	 */
	public List<WebUniqueItemNonPool> getNonPoolGarmentsPerCustomerForNewWeb(long customerID, long languageID, SelectionCriteria sc, boolean webUserProductDescriptionOnly)
			throws ServerArchipelException;

	public int countNonPoolGarmentsPerCustomerForNewWeb(long customerID, long languageID, SelectionCriteria sc, boolean webUserProductDescriptionOnly)
			throws ServerArchipelException;

	public UniqueItemNonPool getNonPoolGarmentForWEB(long uiID, long languageID) throws ServerArchipelException;

	/**
	 * Takes two language IDs, the web user's and the plant's, and then a date range as
	 * java.sql.Date.
	 */
	public List<DTOUniqueItemScanForWeb> getScanHistoryForWeb(long uniqueitemId, long webUserLanguageId, long plantLanguageId, Date minDate, Date maxDate)
			throws ServerArchipelException;

	/**
	 * Returns a Timestamp from an update that takes a work order ID and a uinpID.
	 */
	public Timestamp updateReplacementWoForUI(long workOrderID, long uinpID) throws ServerArchipelException;

	/**
	 * The unique items that the rag in batch selects (the conditions of RagInBatchForm: stock or
	 * circulation, pool or non-pool, ranges of customers, wearers, products, sizes, grades, dates
	 * and flags), in the stays given (empty or null: any stay); non-pool items loaded with their
	 * customer, wearer employment and wearer.
	 */
	public ArrayList getUniqueItemsToRag(SelectionCriteria sc, ArrayList stays) throws ServerArchipelException;

	/**
	 * The members from here to the end omit public, but in an interface they are public and
	 * abstract all the same.
	 */
	ArrayList getUniqueItemInfoORSForScan(String idCode, int scanType) throws ServerArchipelException;
	/**
	 * The boolean is named only arg1.
	 */
	int getNumberOfModifications(long uniqueItemID, boolean arg1) throws ServerArchipelException;
	/**
	 * loadDetailsForBNL has a one-argument overload and a two-argument one that adds loadInfo.
	 */
	void loadDetailsForBNL(UniqueItem ui, boolean loadInfo) throws ServerArchipelException;
	void loadDetailsForBNL(UniqueItem ui) throws ServerArchipelException;
	PackingNote getPackingNoteForUniqueItem(long uniqueItemID) throws ServerArchipelException;
	Customer getCustomerForTemporaryAssignPoolGarment(long uniqueItemID) throws ServerArchipelException;
	/**
	 * Like getUniqueItemInfoORSForScan, but takes a first UniqueItemScanInfo instead of an int
	 * scan type.
	 */
	ArrayList getUniqueItemInfoORSForQuickAssembleScan(String idCode, UniqueItemScanInfo firstScan) throws ServerArchipelException;
	void loadSizeDescription(UniqueItem uniqueItem) throws ServerArchipelException;
	/**
	 * Takes a raw list of unique items and returns nothing.
	 */
	void batchUpdate(ArrayList uniqueItems) throws ServerArchipelException;
	/**
	 * Takes four IDs in the customer, product, size, finishing order of the deposit-stock count,
	 * plus a scanned unique item ID, and returns an int.
	 */
	int countUniqueItemsInLaundry(long customerID, long productID, long sizeID, long finishingMethodID, long scannedUniqueItemID) throws ServerArchipelException;
	void updateWashesTotal(long uniqueItemID, Timestamp timestamp) throws ServerArchipelException;
	void updateORPackStatus(UniqueItem ui) throws ServerArchipelException;
	void updateDistributionPointForPoolItems(long oldDistributionPointID, long newDistributionPointID) throws ServerArchipelException;
	/**
	 * Returns Object, as do both updateRepairPointers overloads and transferUniqueItemsToNewBU, so
	 * callers must cast whatever comes back.
	 */
	Object updateBatchNumber(long uniqueItemID, long batchNumber) throws ServerArchipelException;
	int getNoOfRepairPointers(long uniqueItemID, long repairFlagID) throws ServerArchipelException;
	/**
	 * The four-argument overload takes an untyped arg2 and a typed RepairHistory list; the
	 * three-argument one takes a raw list of repair pointers.
	 */
	Object updateRepairPointers(long uniqueItemID, long repairFlagID, Object arg2, ArrayList<RepairHistory> repairsDone) throws ServerArchipelException;
	Object updateRepairPointers(long uniqueItemID, long repairFlagID, ArrayList repairPointers) throws ServerArchipelException;
	UniqueItem getUniqueItemByIDCodeRouteAssistant(String idCode, long stopID) throws ServerArchipelException;
	/**
	 * getIdenticalUniqueItems and getMinMaxID both end with the boolean primaryIDs, the latter
	 * adding smallest. transferUniqueItemsToNewBU takes the same customer and from/to business
	 * unit IDs as this method.
	 */
	ArrayList getIdenticalUniqueItems(long customerID, long fromBusinessUnitID, long toBusinessUnitID, boolean primaryIDs) throws ServerArchipelException;
	String getMinMaxID(long customerID, long businessUnitID, boolean primaryIDs, boolean smallest) throws ServerArchipelException;
	Object transferUniqueItemsToNewBU(long customerID, long fromBusinessUnitID, long toBusinessUnitID) throws ServerArchipelException;
	/**
	 * Pairs by arguments with IPDScan.createScanForPNContainerContentUIForUnloadScan, which takes
	 * the same packing note container ID and scan Timestamp plus a route ID.
	 */
	void updatePackingNoteContainerContentUIForUnloadScan(long packingNoteContainerID, Timestamp scanDateTime) throws ServerArchipelException;
}
