/*
 * Declares the remote operations for OR packs, carts, sterilization runs and cleanroom batches,
 * and all but three of them declare the checked ServerArchipelException. Most calls pass plain
 * long IDs instead of objects. They answer with DTOs, persistent objects or raw ArrayLists whose
 * element types the compiler does not check. Dates travel as long values or as java.sql.Timestamp.
 * Several print and bulk operations take a CallbackObject, and the print calls return PrintQueue
 * entries.
 */
package obvatia.bl.ors;

import obvatia.bl.IGenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.billing.SoilLine;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.bl.scan.UniqueORPack;
import obvatia.callback.CallbackObject;
import obvatia.dto.DTOActive;
import obvatia.dto.DTODouble;
import obvatia.dto.ors.DTOAssemblePackContents;
import obvatia.dto.ors.DTOAssemblePacks;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.dto.ors.DTOCleanroomBatchContent;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.dto.ors.DTODepositORPackContents;
import obvatia.dto.ors.DTODepositORPacks;
import obvatia.dto.ors.DTOORPackStatusControlLabels;
import obvatia.dto.ors.DTOORPackStatusControlPacks;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The sterile set services (OR packs, their contents and labels, cleanroom batches) as the client and the
 * server call them. Implemented by OrsMgr; the client gets it from ProxyAppServer.getInstance().getOrsMgr().
 */
public interface IOrsMgr extends IGenericManager {

	/**
	 * Returns a raw ArrayList, as many queries here do, so nothing checks element types at compile
	 * time and each caller must cast them.
	 */
	ArrayList getCurrentContents(SelectionCriteria sc, long id) throws ServerArchipelException;

	/**
	 * The next cart number is an int per plant ID, so it cannot go past Integer.MAX_VALUE.
	 */
	int getNextValueForCartNumber(long plantID) throws ServerArchipelException;

	UniqueIdConfiguration getUniqueIdConfiguration(int packageType) throws ServerArchipelException;

	ArrayList getAllCartTypesForComboBox(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getCollectionForCartsTable(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllBusinessUnits() throws ServerArchipelException;

	boolean isDeliverToBU(long BUID) throws ServerArchipelException;

	/**
	 * The OR business unit ID here matches the orBU side of ORDeliverBusinessUnit;
	 * removeORDeliverToBU below names one link by both of its sides.
	 */
	ArrayList getAllORDeliverToBU(long orBUID) throws ServerArchipelException;

	void removeORDeliverToBU(long orBUID, long deliverToBUID) throws ServerArchipelException;

	ArrayList getAllProductsByExpirationCode(long expirationCodeID, SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * Takes the isRaggedItem flag that getORHistory also takes; getUniqueORPack below takes only
	 * the ID.
	 */
	UniqueORPack getUniqueORPackWithContents(long uniqueItemID, boolean isRaggedItem) throws ServerArchipelException;

	UniqueORPack getUniqueORPack(long uniqueItemID) throws ServerArchipelException;

	ArrayList getORHistory(SelectionCriteria sc, long ORpackID, boolean isRagged) throws ServerArchipelException;

	/**
	 * Three overloads share this name and return a UniqueORPack, not a boolean; this one adds
	 * loadPack in front, and the last adds checkInscan, checkCancelled and checkRecalled after
	 * checkDelivered.
	 */
	UniqueORPack isORPackContents(boolean loadPack, long uniqueItemID, boolean checkDelivered)
			throws ServerArchipelException;

	UniqueORPack isORPackContents(long uniqueItemID, boolean checkDelivered) throws ServerArchipelException;

	UniqueORPack isORPackContents(long uniqueItemID, boolean checkDelivered, boolean checkInscan,
			boolean checkCancelled, boolean checkRecalled) throws ServerArchipelException;

	void updateCartForPackScan(Cart cart) throws ServerArchipelException;

	/**
	 * The one-argument form and the form with checkForCounterSterilizationProcesses share a name;
	 * the confirm-sterilization variant further down also takes a cart number, a sterilizer ID and
	 * the first scanned cart.
	 */
	CartInfo getCartByIDCodeOrNumberCheck(String IDCode) throws ServerArchipelException;

	CartInfo getCartByIDCodeOrNumberCheck(String IDCode, boolean checkForCounterSterilizationProcesses)
			throws ServerArchipelException;

	/**
	 * Mixes IDs with objects: the time comes as a Timestamp and the stay as a Stay, while the
	 * cart, item, both employees, treatment type and related customer are long IDs.
	 */
	void loadOnCart(long cartID, long uniqueItemId, long loadEmployeeID, long assembleEmployeeID, Timestamp timestamp,
			Stay stay, int type, long treatmentTypeID, long relatedCustomer) throws ServerArchipelException;

	int getNoOfPrintingLabelsPerWorkstation(long workstationID) throws ServerArchipelException;

	/**
	 * printLabels and printCleanroomLabels share the callback, workstation, employee and noOfORLW
	 * count, and only the cleanroom form also takes a raw orLabelsPerWorkstation list. Both return
	 * PrintQueue entries.
	 */
	ArrayList<PrintQueue> printLabels(CallbackObject co, long workstation, long employeeID, int noOfORLW)
			throws ServerArchipelException;

	/**
	 * Identifies the run both by sterilizationRunID and by chargeNumber, and takes a
	 * cleanRoomCharge flag; it too returns PrintQueue entries.
	 */
	ArrayList<PrintQueue> approveCharge(long sterilizationRunID, String chargeNumber, long treatmentTypeID,
			boolean cleanRoomCharge, long employeeID) throws ServerArchipelException;

	ArrayList<PrintQueue> printCleanroomLabels(CallbackObject co, long workstation, long employeeID, int noOfORLW,
			ArrayList orLabelsPerWorkstation) throws ServerArchipelException;

	/**
	 * The two recallPacks overloads differ only in what they recall from, a sterilization run ID
	 * or a raw list of packs. The five trailing flags keep the same order, so a swapped pair of
	 * booleans still compiles.
	 */
	ArrayList recallPacks(CallbackObject co, long sterilizationRunID, Employee employee, ReasonCode reasonCode,
			boolean createPackingNotes, boolean freeOfCharge, boolean printPackingNotes, boolean printRecallReport,
			boolean pageBreak) throws ServerArchipelException;

	ArrayList recallPacks(CallbackObject co, ArrayList packs, Employee employee, ReasonCode reasonCode,
			boolean createPackingNotes, boolean freeOfCharge, boolean printPackingNotes, boolean printRecallReport,
			boolean pageBreak) throws ServerArchipelException;

	/**
	 * getORLabelsInfo and getORCustomerInfo take identical parameter lists; dateType is an int,
	 * and fromDate and toDate are long values, not Timestamps.
	 */
	ArrayList getORLabelsInfo(SelectionCriteria sc, int sterile, int showLabels, long customerID, long deliveryPointID,
			long procBusinessUnitID, long intBusinessUnitID, int dateType, long fromDate, long toDate)
			throws ServerArchipelException;

	ArrayList getORCustomerInfo(SelectionCriteria sc, int sterile, int showLabels, long customerID,
			long deliveryPointID, long procBusinessUnitID, long intBusinessUnitID, int dateType, long fromDate,
			long toDate) throws ServerArchipelException;

	ArrayList getORCustomerDetailsInfo(long packingNoteID) throws ServerArchipelException;

	ArrayList getOROrders(long productID, long sizeDefinitionID, long finishingMethodID, long procBUID, long intBUID,
			SelectionCriteria sc) throws ServerArchipelException;

	void saveOrUpdateORLabelsPerWorkstation(DTOORPackStatusControlLabels dto, boolean deleteAll)
			throws ServerArchipelException;

	void assembleORPackContents(UniqueORPackContents uniqueORPackContents, UniqueItemScanInfo uniqueItemScanInfo)
			throws ServerArchipelException;

	/**
	 * Accepts any PersistentObject rather than a UniqueORPackContents, so the compiler does not
	 * restrict the argument to pack contents.
	 */
	long addUniqueORPackContents(PersistentObject obj) throws ServerArchipelException;

	/**
	 * The unique form takes the scanned item's UniqueItemScanInfo; the non-unique form below
	 * instead takes a delivery date as long, a lotNumber and an int quantity. Both take the pack
	 * ID, the DTOAssemblePacks, one pack content and a PackContentsAlternative, and both return
	 * DTOActive.
	 */
	DTOActive processTSORSUniquePack(UniqueItemScanInfo uniqueItemScanInfo, DTOAssemblePacks dtoAssemblePack,
			long uniqueORPackId, DTOAssemblePackContents packContentToBeProcessed,
			PackContentsAlternative packContentsAlternative) throws ServerArchipelException;

	PrintQueue printORSPackLabel(long uniqueORPackId) throws ServerArchipelException;

	DTOActive processTSORSNonUniquePackContent(long uniqueORPackId, DTOAssemblePacks dtoAssemblePack,
			long deliveryDateL, DTOAssemblePackContents dtoPackContent, PackContentsAlternative packContentsAlternative,
			String lotNumber, int quantity) throws ServerArchipelException;

	/**
	 * Both lot-number checks return an int rather than a boolean, and only the first is narrowed
	 * by packID.
	 */
	int lotNumberDefined(long packID, long productID, long sizeID, String lotNr) throws ServerArchipelException;

	int lotNumberDefinedForPackContent(long productId, long sizeDefinitionId, String lotNr)
			throws ServerArchipelException;

	/**
	 * The IDs arrive as a list of lists of Object, so each inner list is a row whose element types
	 * and order the implementation defines.
	 */
	void cancelPacks(CallbackObject co, List<List<Object>> IDs, long reasonCodeID, long employeeID)
			throws ServerArchipelException;

	ArrayList<PrintQueue> reprintLabels(CallbackObject co, ArrayList IDs) throws ServerArchipelException;

	void stopAssembleORPackContents(long uniqueORPackID) throws ServerArchipelException;

	/**
	 * Uses the same date window as getORLabelsInfo, an int dateType with long fromDate and toDate,
	 * plus a forDepositORPack flag.
	 */
	ArrayList getORPacks(SelectionCriteria sc, long intBusinessUnitID, long procBusinessUnitID, int dateType,
			long fromDate, long toDate, boolean forDepositORPack) throws ServerArchipelException;

	ArrayList getORPackContents(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * allowPackContents is a byte, not a boolean, so it can carry more than two values; the two
	 * pack IDs and packContentsID place the scan within a pack.
	 */
	UniqueItemScanInfo getUniqueItemInfoForScanInPack(String IDCode, int packageType, long packContentsID,
			byte allowPackContents, boolean useForMultiScan, long parentPackID, long packID, boolean checkPackContents)
			throws ServerArchipelException;

	/**
	 * packingDate is a boxed Long, so callers may pass null, unlike the primitive long dates
	 * elsewhere in this interface.
	 */
	ArrayList getORProcessOrders(long BUID, long productID, int sterile, Long packingDate)
			throws ServerArchipelException;

	ArrayList getAllORProductsMinimalInfo() throws ServerArchipelException;

	CartInfo getCartByIDCodeOrNumberCheckForConfirmStrilization(String IDCode, int cartNumber, long sterilizerID,
			CartInfo firstScannedCart) throws ServerArchipelException;

	/**
	 * Takes the union of the parameters of IConfirmSterilizationProcessing: the characteristics
	 * list from the confirm call, rejectReasonCodeID from the reject calls, plus an int action.
	 */
	long processingConfirmSterilization(ArrayList carts, ArrayList characteristics, long sterilizerID, String chargeNr,
			long treatmentTypeID, long employeeID, long rejectReasonCodeID, int action) throws ServerArchipelException;

	void processOrders(ArrayList list, boolean allOrdered, boolean clearQueue, long productID, int sterileType,
			long deliveryPointID) throws ServerArchipelException;

	boolean isChargeNumberUnique(String chargeNumber) throws ServerArchipelException;

	boolean isCartLoaded(long treatmentTypeID) throws ServerArchipelException;

	int getLabelsPerORPack(long productID) throws ServerArchipelException;

	long getFirstDateWithAssemblePacksData(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * This pair and validateOutscannedItemInCleanroomBatch are the only methods here that declare
	 * no ServerArchipelException. The unregister call takes no ID, so the line to drop must be
	 * known from the session itself.
	 */
	void registerPackingNoteLinePerSession(long packingNoteLineId);

	void unregisterPackingNoteLinePerSession();

	ArrayList<DTOAssemblePacks> getDataForAssemblePacks(SelectionCriteria sc) throws ServerArchipelException;

	DTOAssemblePacks putPackingNoteInProgressForTSORS(long packingNoteLineId) throws ServerArchipelException;

	ArrayList<DTOAssemblePackContents> getAllPackConetntsForAssemblePack(long uniqueORPackId, long packProductId,
			long deliveryDateL) throws ServerArchipelException;

	ArrayList getCollectionForProductLotNumber(long productID, String lotNumber, boolean showOnlyAvailable,
			long businessUnitID) throws ServerArchipelException;

	/**
	 * receivedOrUsed is an int rather than a boolean, so its accepted values are set by the
	 * implementation.
	 */
	ArrayList getCollectionForProductLotNumberDetails(long businessUnitID, long productID, String lotNumber,
			long sizeDefinitionID, int receivedOrUsed) throws ServerArchipelException;

	ArrayList getAllSterilizationRun(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllPacksForSterilizationRun(long sterilizationRunID) throws ServerArchipelException;

	DTOORPackStatusControlPacks loadPackForSterilizationRunStatusControl(long packID) throws ServerArchipelException;

	ArrayList loadPacksPrintRecallReportForSterilizatioRun(long sterilizationRunID) throws ServerArchipelException;

	void updateSterilizationRunReprintRecallReport(long sterilizationRunID) throws ServerArchipelException;

	/**
	 * Unlike loadOnCart, unloading takes only the unique item ID and an employee ID, not a cart
	 * ID.
	 */
	void unloadFromCart(long uiID, long empID) throws ServerArchipelException;

	/**
	 * This pair takes any PersistentObject, while updateORLabelForWorkstation below takes
	 * OrLabelsPerWorkstation objects directly, the new one and the previous one.
	 */
	void loadOrLAbelsPerWorkstation(PersistentObject obj) throws ServerArchipelException;

	void removeOrLAbelsPerWorkstation(PersistentObject obj) throws ServerArchipelException;

	void updateORLabelForWorkstation(OrLabelsPerWorkstation orLabelsPerWorkstation, OrLabelsPerWorkstation prevOrLabel)
			throws ServerArchipelException;

	void completeCharge(long sterilizationRunID) throws ServerArchipelException;

	void disconnectCart(long cartID) throws ServerArchipelException;

	/**
	 * These four take the same run ID, charge number, reason code and employee;
	 * IConfirmSterilizationProcessing's reject calls take cart lists and a sterilizer ID instead.
	 */
	void rejectCancelPacks(long srID, String chargeNumber, long reasonCodeID, long employeeID)
			throws ServerArchipelException;

	void rejectUnloadCarts(long srID, String chargeNumber, long reasonCodeID, long empID)
			throws ServerArchipelException;

	void rejectSR(long srID, String chargeNumber, long reasonCodeID, long empID) throws ServerArchipelException;

	void resterilizeSR(long srID, String chargeNumber, long reasonCodeID, long empID) throws ServerArchipelException;

	void completeChargeSR(long srID) throws ServerArchipelException;

	PrintQueue scanPacks(SterilizationRun sterilizationRun, UniqueItemScanInfo uis) throws ServerArchipelException;

	/**
	 * Works from codes rather than IDs: a sterilizer code, a charge number and an array of
	 * treatment type codes. One long timestamp covers either outcome, and sterilizationOK tells
	 * which outcome it is.
	 */
	void addSterilizationRunForChargeFile(String sterilizerCode, String chargeNumber, String[] tratmentTypeCodes,
			boolean sterilizationOK, long sterilizationOrRejectTimestamp) throws ServerArchipelException;

	/**
	 * coolDownTime is an int, and its unit is not fixed by this signature.
	 */
	void updateCoolDownTime(long sterilizationRunID, int coolDownTime) throws ServerArchipelException;

	ArrayList<Workstation> getWorkstationsForTCPListen() throws ServerArchipelException;

	ArrayList<Workstation> getWorkstationsForTCPListenForSterilizers() throws ServerArchipelException;

	/**
	 * A run can be looked up here from a cart ID alone, or below from the sterilizer's IP address
	 * and port together with the cart ID.
	 */
	SterilizationRun getSterilizationRunForDock(long cartID) throws ServerArchipelException;

	int getSRStatus(long sterilizationRunID) throws ServerArchipelException;

	SterilizationRun getSterilizationRunForSterilizerScan(String ipAddress, long port, long cartID)
			throws ServerArchipelException;

	/**
	 * Returns a long; the carts to attach come in a raw ArrayList.
	 */
	long createSterilizationRunWithCartsAttached(SterilizationRun sr, ArrayList cartsToBeAdded)
			throws ServerArchipelException;

	boolean isFMDefinedInPackContents(long packContentsID, long uiID) throws ServerArchipelException;

	/**
	 * These three methods key stored ID codes by sterilization run and, for counting and
	 * disconnecting, also by the product, size and finishing method ID triple.
	 */
	UniqueItemsPerSterilizationRun storeIDCodePerSterilizationRun(String IDCode, SterilizationRun sr, Workstation ws)
			throws ServerArchipelException;

	int getQtyIDCodesPerSterilizationRun(SterilizationRun sr, long productID, long sizeID, long fmID)
			throws ServerArchipelException;

	void disconnectUniqueItem(long sterilizationRunID, long uniqueItemID, long productID, long sizeID, long fmID)
			throws ServerArchipelException;

	void updateAassembleTimestamp(long uniqueORPackID, boolean endAssemble) throws ServerArchipelException;

	void updateChargeNumber(long sterilizationRunID, String chargeNumber) throws ServerArchipelException;

	int getNumberOfCarts(long sterilizationRunID) throws ServerArchipelException;

	boolean isCartStillAvailable(long cartID) throws ServerArchipelException;

	/**
	 * The ModifyBatch variant below adds a batchId to the same criteria and returns the same
	 * List<Cart>.
	 */
	List<Cart> getCollectionForCartComboBox(SelectionCriteria sc) throws ServerArchipelException;

	List<Cart> getCollectionForCartComboBoxModifyBatch(SelectionCriteria sc, long batchId)
			throws ServerArchipelException;

	List<DTOCleanroomBatchContent> getCleanroomBatchContent(long cleanroomBatchID) throws ServerArchipelException;

	DTOCleanroomBatchDetails getCleanroomBatchScannedContent(long cleanroomBatchID, long cleanroombatchCustomerId,
			long cleanroombatchContentId) throws ServerArchipelException;

	/**
	 * Both return a DTODouble for one batch and machine compartment, while
	 * getMaxLoadForMachineCompartment below returns the limit as an int.
	 */
	DTODouble getPiecesAndWeight(long cleanroomBatchID, long machineCompartmentID) throws ServerArchipelException;

	DTODouble getMaxAndCurrentWeight(long cleanroomBatchID, long machineCompartmentID) throws ServerArchipelException;

	int getMaxLoadForMachineCompartment(long machineCompartmentID) throws ServerArchipelException;

	String getColorFromMachineCompartmentLimit(long machineCompartmentID, double weight) throws ServerArchipelException;

	ArrayList<DTOCleanroomBatch> getCollectionForCleanroomBatchSearchField(SelectionCriteria sc)
			throws ServerArchipelException;

	List<DTOCleanroomBatch> getCollectionForCleanroomBatchControl(SelectionCriteria sc) throws ServerArchipelException;

	List<DTOCleanroomBatchDetails> getCleanroomBatchViewDetails(long cleanroomBatchID, long cleanroomBatchCustomerId)
			throws ServerArchipelException;

	String getCustomerContainerForCleanroombatch(long cleanroomBatchId, long customerNo) throws ServerArchipelException;

	String getCustomerContainerForOutscan(UniqueItemScanInfo uisi, long cbId) throws ServerArchipelException;

	void updateCleanroomBatch(DTOCleanroomBatch cleanroomBatchDto) throws ServerArchipelException;

	boolean disconnectCartFromCleanroomBatch(long cleanRoomBatchID, long cartID) throws ServerArchipelException;

	long addCleanroomBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException;

	void storeCleanroomBatch(CleanroomBatch cleanroomBatch, boolean cartChanged) throws ServerArchipelException;

	void updatePrintedCleanroomBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException;

	CleanroomBatch.CustomerValidation validateCustomerForCleanroomBatch(long customerID, long cleanroomBatchID)
			throws ServerArchipelException;

	boolean isWashingProcesAlternative(String washingProcessCode, String cleanroomWashingProcessCode)
			throws ServerArchipelException;

	/**
	 * The next-status and previous-status calls take the same three arguments: batch IDs as a
	 * list, the status they are in now, and the cleanroomBatchCompletionSystemSetting int.
	 */
	void updateCleanroomBatchToNextStatus(List<Long> cleanroomBatchIDList, int currentStatus,
			int cleanroomBatchCompletionSystemSetting) throws ServerArchipelException;

	boolean existsPickUpContainersForThisDateAndCustomer(long collectionDate, long distrPointID)
			throws ServerArchipelException;

	void updateCleanroomBatchToPreviousStatus(List<Long> cleanroomBatchIDList, int currentStatus,
			int cleanroomBatchCompletionSystemSetting) throws ServerArchipelException;

	void updateRepairBatch(long cleanroomBatchID, boolean isRepairBatch) throws ServerArchipelException;

	boolean validateWashingProcessForBatchItems(long cleanroomBatchID, long washingProcessID)
			throws ServerArchipelException;

	long isItemScannedInOtherBatch(long uisiId, long cleanroomBatchID) throws ServerArchipelException;

	/**
	 * Declares no checked exception, unlike its neighbours, and returns a list of
	 * CleanroomBatch.ItemValidation entries; the two pool flags and the ssUnexpAllowanceCRBOutScan
	 * int are passed along with the selected customer and distribution point.
	 */
	List<CleanroomBatch.ItemValidation> validateOutscannedItemInCleanroomBatch(UniqueItemScanInfo uisi,
			CleanroomBatch cleanroomBatch, boolean fromOutscanPool, long selectedCustomerID,
			long selectedDistributionPointID, boolean fromFlagScanPool, int ssUnexpAllowanceCRBOutScan);

	int getCleanroomBatchStatus(long cleanroomBatchID) throws ServerArchipelException;

	List<DTOCleanroomBatchDetails> getCleanroomBatchViewContents(long cleanroomBatchID, boolean forPacking)
			throws ServerArchipelException;

	void deleteCleanroomBatchContent(List<DTOCleanroomBatchDetails> dtoCleanroomBatchDetails)
			throws ServerArchipelException;

	void updateCleanCountsForCleanroomBatch(long cleanroomBatchID, List<DTOCleanroomBatchDetails> data,
			boolean updateBatchStatus) throws ServerArchipelException;

	/**
	 * Count contents are read by batch customer ID, not by batch ID, and are deleted as a list but
	 * modified one at a time.
	 */
	List<CleanroomBatchCountContent> getCleanroomBatchCountContents(long cleanroomBatchCustomerID)
			throws ServerArchipelException;

	void deleteCleanroomBatchCountContent(List<CleanroomBatchCountContent> cleanroomBatchCountContents)
			throws ServerArchipelException;

	void modifyCleanroomBatchCountContent(CleanroomBatchCountContent cbcc) throws ServerArchipelException;

	void updateBatchWhenReopen(long cleanroomBatchID) throws ServerArchipelException;

	void updateDeliveryDateForCleanroomBatchCustomer(CleanroomBatchCustomer cleanroomBatchCustomer)
			throws ServerArchipelException;

	int getQuantityForSoilCountLine(long cleanroomBatchID, SoilCountLine scl, String customerContainer)
			throws ServerArchipelException;

	List<DTOCleanroomBatch> getCollectionForCleanroomBatchPacking(SelectionCriteria sc) throws ServerArchipelException;

	List<TreatmentType> getTreatmentTypesForSterilizer(Sterilizer s) throws ServerArchipelException;

	/**
	 * This group and addSterilizationRunForCleanRoomBatch at the end each take a
	 * DTOCleanroomBatchDetails row and a batch ID alongside the run or its ID.
	 */
	SterilizationRun findSterilizationRunForCleanroomBatchOrItem(long cleanroomBatchID,
			DTOCleanroomBatchDetails cleanroomBatchDetailsDto, boolean redisplaySterilizationForCurrentProduct)
			throws ServerArchipelException;

	void createSterilizationRunAndUpdateCleanRoomBatch(SterilizationRun sterilizationRun,
			DTOCleanroomBatchDetails cleanroomBatchDetailsDto, long cleanroomBatchId) throws ServerArchipelException;

	void updateSterilizationRunAndUpdateCleanRoomBatch(SterilizationRun sterilizationRun,
			DTOCleanroomBatchDetails cleanroomBatchDetailsDto, long cleanroomBatchId) throws ServerArchipelException;

	void updateAfterBatchRejection(CleanroomBatch cleanroomBatch, long cartID) throws ServerArchipelException;

	/**
	 * The autocomplete pair both take the batch ID with a list of DTOCleanroomBatchDetails; only
	 * this one also takes a SterilizationRun and a second detail list.
	 */
	void updateSterilizationRunAndCountForAutocomplete(SterilizationRun sterilizationRun,
			List<DTOCleanroomBatchDetails> productsForAutocompleteWithSterilizationRequired, long cleanroomBatchId,
			List<DTOCleanroomBatchDetails> cleanroomBatchDetails) throws ServerArchipelException;

	void updateCleanCountDeliveryForAutocomplete(long cleanroomBatchId,
			List<DTOCleanroomBatchDetails> cleanroomBatchDetails) throws ServerArchipelException;

	void updateBatchStatusToCompleted(long batchId) throws ServerArchipelException;

	void closeCleanroomBatch(CleanroomBatch batch, int status) throws ServerArchipelException;

	List<DistributionPoint> getDistributionPointsForBatch(long cleanroomBatchID) throws ServerArchipelException;

	/**
	 * Box labels use an int number per batch. getProductsForBoxLabel takes that number, and
	 * createOrUpdateBoxLabel takes back a list of the same CleanroomBatchPKBoxQty type and returns
	 * a long.
	 */
	int getNextBoxLabelNumber(long cleanroomBatchID) throws ServerArchipelException;

	List<CleanroomBatchPKBoxQty> getProductsForBoxLabel(long cleanroomBatchID, long distributionPointID, int boxNumber,
			boolean showAdditionalBatches) throws ServerArchipelException;

	long createOrUpdateBoxLabel(List<CleanroomBatchPKBoxQty> boxQuantitiesList) throws ServerArchipelException;

	DTOCleanroomBatchContent getBatchInfoForBoxNumber(long cleanroomBatchId, int boxNumber)
			throws ServerArchipelException;

	List<DTOCleanroomBatchDetails> getCleanroomBatchViewSummary(long cleanroomBatchId) throws ServerArchipelException;

	List<String> getDepositInSterileOrNonSterile(long buId, boolean isSterile) throws ServerArchipelException;

	ArrayList getAllBUORDeliverToBU(long orBUID) throws ServerArchipelException;

	ArrayList getAllBUORProducingForBU(long orBUID) throws ServerArchipelException;

	/**
	 * The producing-location check returns an int while the delivery-location check returns a
	 * boolean. The delivery check and the update take an int locationType and the old location,
	 * and the update also takes the new one.
	 */
	int existsORPackOnProducingDepositLocation(long businessUnitID, String oldSterileLocation,
			String oldNonSterileLocation) throws ServerArchipelException;

	boolean existsORPackOnDeliveryDepositLocation(long buID, long deliveryBUID, String oldLocation, int locationType)
			throws ServerArchipelException;

	void updateDeliveryDepositLocationForORPack(long buID, long deliveryBUID, String oldLocation, String newLocation,
			int locationType) throws ServerArchipelException;

	/**
	 * Returns the ORDeliverBusinessUnit for one pair of business unit IDs, the same pair that
	 * removeORDeliverToBU takes.
	 */
	ORDeliverBusinessUnit getORDeliveryBU(long orBusinessUnitID, long deliveryToBusinessUnitID)
			throws ServerArchipelException;

	ArrayList<DTODepositORPacks> getDepositORPacks(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<DTODepositORPackContents> getDepositORPackDetails(SelectionCriteria sc, long productID,
			long sizeDefinitionID, long finishingMethodID, long prodBUID, long deliveryBUID)
			throws ServerArchipelException;

	/**
	 * Returns a date as a long; updateSterilizationDateForBatch below takes the new date as a long
	 * together with a callback.
	 */
	long getSterilizationDateIfRequired(long cleanroomBatchId, long distributionPointId) throws ServerArchipelException;

	void updateSterilizationDateForBatch(CallbackObject callbackObj, long newSterilizationDateLong,
			long cleanroomBatchID) throws ServerArchipelException;

	boolean isSterilizationDateRequired(List<SoilLine> soilLines, long customerId) throws ServerArchipelException;

	boolean existItemsInBatchWithSterilizationDate(long cleanroomBatchId) throws ServerArchipelException;

	String getCustomerContainerForOutscanPool(UniqueItemScanInfo uniqueItemScanInfo, long cleanroomBatchID,
			long customerNumber) throws ServerArchipelException;

	long getMaxSoilCountDateForCleanRoomBatch(long businessUnitID, long dpID) throws ServerArchipelException;

	boolean validateScanInGarmentInCRBC(UniqueItemScanInfo uisi, long cleanroomBatchID, int ssUnexpAllowanceCRBOutScan)
			throws ServerArchipelException;

	/**
	 * Finds a run by business unit and charge number, whereas addSterilizationRunForCleanRoomBatch
	 * below takes a run by its ID alone.
	 */
	SterilizationRun findSterilizationRunForChargeNumberAndBU(long businessUnitID, String chargeNumber)
			throws ServerArchipelException;

	void addSterilizationRunForCleanRoomBatch(long sterilizationRunID,
			DTOCleanroomBatchDetails cleanroomBatchDetailsDto, long cleanroomBatchId) throws ServerArchipelException;
}
