/*
 * Declares the delivery operations as one interface on top of IGenericManager, with no state of
 * its own, so every rule lives in the implementing class. Every method throws
 * ServerArchipelException, which callers must declare or handle. IDs are mostly primitive longs,
 * and dates are usually long values. Many signatures pass several same-typed longs or booleans in
 * a row, so they must be matched by position. Several methods use raw ArrayList or Collection,
 * which leaves the element type to the implementation.
 */
package obvatia.bl.delivery;

import obvatia.bl.IGenericManager;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.GarmentBatchCustDep;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.VStockRoomPerRoute;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.scan.BatchJobContent;
import obvatia.callback.CallbackObject;
import obvatia.dto.DTOCode;
import obvatia.dto.DTONumber;
import obvatia.dto.delivery.DTOContainer;
import obvatia.dto.delivery.DTOLinenSmoothenerQuantities;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * The delivery services (routes and route stops, packing notes and their lines, containers, delivery notes)
 * as the client and the server call them; the client gets it from ProxyAppServer.getInstance().getDeliveryMgr().
 */
public interface IDeliveryMgr extends IGenericManager {

	/**
	 * Takes the bulk note's ID, not a PackingNote object, and returns the resulting PackingNote.
	 */
	PackingNote addBinDeliveryNote(long bulkNoteID) throws ServerArchipelException;

	/**
	 * Accepts any PersistentObject, so the compiler does not restrict the subclass. The
	 * implementation defines what the returned long means.
	 */
	long addCleanCountDelivery(PersistentObject po) throws ServerArchipelException;

	void addContainer(Container container) throws ServerArchipelException;

	/**
	 * Takes a whole RouteControl, as findPickedUpContainersForRouteControl does. That method
	 * returns typed PickedUpContainers instead of a raw list.
	 */
	void addContainerPickedUpsIfNeededAtInitialization(RouteControl routeControl) throws ServerArchipelException;

	java.util.List<PickedUpContainers> findPickedUpContainersForRouteControl(RouteControl routeControl) throws ServerArchipelException;

	void addContainerSecondaryID(Container currentContainer, String newIDCode) throws ServerArchipelException;

	void addExchangeCart(ExchangeCart exchangeCart) throws ServerArchipelException;

	long addPackingNoteContainer(PackingNoteContainer pnc) throws ServerArchipelException;

	void addToDeliveryNote(PackingNote packingNote, Object delVarAdded) throws ServerArchipelException;

	/**
	 * distributionpoint_id, id, businessUnitID and customer_id are all long, and fixedAmount,
	 * flag, excludeTM3 and addRQA are all boolean. A swapped argument therefore still compiles.
	 * The result is a raw ArrayList.
	 */
	java.util.ArrayList addZeroLines(CallbackObject callbackObj, long distributionpoint_id, long id, String reference,
			boolean fixedAmount, long businessUnitID, long customer_id, boolean flag, boolean excludeTM3,
			int plpcToBeSkipped, ReasonCode reasonCode, boolean addRQA) throws ServerArchipelException;

	boolean alreadyExistsExchangeCartForContainer(long containerID) throws ServerArchipelException;

	boolean arePrePackingNotes(List<Long> packingNoteIDs) throws ServerArchipelException;

	/**
	 * dataArray is a raw ArrayList, as in assignPackingNotesToRC below, so the expected element
	 * type is set only by the implementation.
	 */
	void assignClientDeliveryNotesToRC(RouteControl routeControl, ArrayList dataArray) throws ServerArchipelException;

	void assignPackingNotesToRC(RouteControl routeControl, ArrayList dataArray) throws ServerArchipelException;

	/**
	 * Five long parameters follow one another (routeID, id, custID, plantID, deliveryPointID), so
	 * the order must match this declaration exactly.
	 */
	Stop calculateStopForCDN(long routeID, long id, long custID, long plantID, long deliveryPointID)
			throws ServerArchipelException;

	/**
	 * Returns an int instead of a boolean, as canDeleteDeliveryScheme and canDeleteRouteStop do.
	 * The meaning of each value is defined by the implementation.
	 */
	int canDeleteDeliveryDay(long customerID, long id, int daynr) throws ServerArchipelException;

	int canDeleteDeliveryScheme(long customerID, long deliverySchemeId) throws ServerArchipelException;

	boolean canDeletePLPDPcheckOnSiteInv(long productListPerDistribPointID) throws ServerArchipelException;

	int canDeleteRouteStop(long customerID, long dspsID, long dayID) throws ServerArchipelException;

	boolean canDeleteStandardDeliveryLineCheckRentalQuantityAdjustment(long productListPerDistribPointID)
			throws ServerArchipelException;

	void cancelBinPackingNote(long id) throws ServerArchipelException;

	void cancelConsignmentNote(long idOfConsignmentNote) throws ServerArchipelException;

	/**
	 * Range overload: the arguments are named as min/max pairs for depot, route, customer,
	 * department, distribution point, note and packing department. Adjacent bounds share a type,
	 * so a swapped pair still compiles. The overload below takes DTOPackingNote rows instead of
	 * ranges.
	 */
	void cancelPackingNotes(CallbackObject callbackObject, int selectionOn, long id, long id2, String minDepotCode,
			String maxDepotCode, long minRouteNo, long maxRouteNo, long minCustomerNo, long maxCustomerNo,
			long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo, long maxDistributionPointNo,
			long minNoteNo, long maxNoteNo, String minPackDepCode, String maxPackDepCode, boolean bStandardPN,
			boolean bCleanReturnNotes, boolean bDeliveryNotesInPrg, boolean restoreDV, long businessUnitID)
			throws ServerArchipelException;

	/**
	 * List overload: takes the chosen DTOPackingNote rows directly, plus a free text. restoreDV is
	 * present in both overloads.
	 */
	void cancelPackingNotes(CallbackObject callbackObject, ArrayList<DTOPackingNote> pns, boolean restoreDV,
			String text) throws ServerArchipelException;

	void cancelRouteAssistantTransactions(ArrayList selectedTrans) throws ServerArchipelException;

	/**
	 * The soil flag and the min/max customer and ticket pairs have the same shape as in
	 * reprintWeighingTickets. onlyZeroWeights appears only here.
	 */
	void cancelWeighingTickets(CallbackObject callbackObject, boolean soil, long id, long id2, long minCustomerNr,
			long maxCustomerNr, long minTicket, long maxTicket, boolean onlyZeroWeights) throws ServerArchipelException;

	/**
	 * isPrimary here and the boolean of getContainerPrimaryOrSecondaryID are the only places the
	 * interface separates a primary from a secondary ID code. addContainerSecondaryID takes no
	 * such flag.
	 */
	void changeContainerIDCode(Container currentContainer, String newIDCode, boolean isPrimary)
			throws ServerArchipelException;

	void changeStatusOfRouteAssistantTransaction(long rat_ID, int status) throws ServerArchipelException;

	boolean checkBUForUserGroup(long processedBU, long internalBU) throws ServerArchipelException;

	/**
	 * selected, selected2 and selected3 are positional booleans whose meaning the signature does
	 * not give, so callers must follow the implementation's order.
	 */
	boolean checkBeforeCleanUpDeliveryNotes(int number, boolean selected, boolean selected2, boolean selected3, long id)
			throws ServerArchipelException;

	/**
	 * DTONumber is the only object among mostly primitive arguments, so it is the only argument
	 * whose state the implementation could change for the caller to see. typeOfFieldChecked and
	 * sampleItem follow the two unnamed longs.
	 */
	long checkCirculatingInvLimit(long distributionPointID, long productID, long sizeDefinitionID,
			long finishingMethodID, int number, long id, long id2, boolean flag, DTONumber dTONumber,
			int typeOfFieldChecked, boolean sampleItem) throws ServerArchipelException;

	void cleanUpDeliveryNotes(CallbackObject callbackObject, boolean processed, boolean inProgress, boolean cancelled,
			long id, boolean deleteBulk, boolean deleteBin) throws ServerArchipelException;

	/**
	 * The ten booleans origin1 to origin10 are told apart only by position, and so are the four
	 * leading longs id to id4.
	 */
	void cleanUpDeliveryVariations(CallbackObject callbackObject, long id, long id2, long id3, long id4,
			long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode,
			long minDistributionPointNo, long maxDistributionPointNo, int status, int quantity, int type,
			boolean origin1, boolean origin2, boolean origin3, boolean origin4, boolean origin5, boolean origin6,
			boolean origin7, boolean origin8, boolean origin9, boolean origin10, int action,
			boolean onlyCurrentBUForDataHistory, boolean onlyCurrentBUForCustomer, boolean excludeRental)
			throws ServerArchipelException;

	void cleanUpPickUpQuantities(CallbackObject callbackObject, long id, long id2, long minCustomerNo,
			long maxCustomerNo, long minDepartmentNo, long maxDepartmentNo, long minDistributionPointNo,
			long maxDistributionPointNo, String statusCode, int action) throws ServerArchipelException;

	void cleanUpWeighingTickets(CallbackObject callbackObject, boolean soil, boolean clean, boolean processed,
			boolean inProgress, boolean cancelled, long id) throws ServerArchipelException;

	/**
	 * sortbatches is a raw ArrayList, and its element type is fixed by the implementation.
	 */
	void closeSortBatch(CallbackObject callbackObj, ArrayList sortbatches) throws ServerArchipelException;

	/**
	 * Shares reference, fixedAmount, businessUnitID, excludeTM3, plpcToBeSkipped and reasonCode
	 * with addZeroLines. sequence, day and multiply are three adjacent ints.
	 */
	ArrayList copyDeliveryStandard(CallbackObject callbackObject, long id, long id2, int sequence, int day,
			int multiply, long id3, String reference, boolean fixedAmount, long businessUnitID, boolean excludeTM3,
			int plpcToBeSkipped, ReasonCode reasonCode, boolean fromDeliveryVariations) throws ServerArchipelException;

	/**
	 * Takes the child notes as a typed List<PackingNote> and returns one PackingNote. The
	 * multi-read methods updateStatusInProgressForPackingNotesMultiReadShipment and
	 * updateContainersForMultiReadPackingNotes take the same list type.
	 */
	PackingNote createBulkPakingNoteForOutscanMultiReadShipment(List<PackingNote> childPackingNotes)
			throws ServerArchipelException;

	/**
	 * Three-argument overload. The one below has four arguments, with a trailing long after the
	 * int, so the argument count decides which one is called.
	 */
	void deleteDeliveryScheme(long customerID, long id, int number) throws ServerArchipelException;

	void deleteDeliveryScheme(long customerID, long cmbDeliverySchemeID, int iDay, long id)
			throws ServerArchipelException;

	void deleteNotVisitedStops(CallbackObject callbackObject, ArrayList stopsList) throws ServerArchipelException;

	void deletePackingNoteContainer(long id) throws ServerArchipelException;

	void deleteRouteStop(long id) throws ServerArchipelException;

	/**
	 * The ID parameter has the same name as in getContainerReplacingExchangeCart, which takes the
	 * same kind of ID.
	 */
	void disconnectExchangeCart(long exchangeCartOrReplacementID) throws ServerArchipelException;

	/**
	 * uniqueItemID is a boxed Long, unlike the other IDs, so it can be null. undoOutscan takes its
	 * item ID as a primitive long.
	 */
	void disconnectORPack(PackingNoteLine pnl, Long uniqueItemID, int undoMode, String chargeNumber)
			throws ServerArchipelException;

	void disconnectSERfromStop(long serID) throws ServerArchipelException;

	/**
	 * distributionPointID is an int here, while it is a long elsewhere, so a caller holding a long
	 * needs an explicit cast.
	 */
	boolean existsActiveSDLForDepartmentDistributionPoint(long id, int distributionPointID) throws ServerArchipelException;

	boolean existsBulkPackingNotes(long custID, long departmentID) throws ServerArchipelException;

	boolean existsDeliveryScans(long workOrderID) throws ServerArchipelException;

	boolean existsGarmentSalesHistory(long workOrderID) throws ServerArchipelException;

	boolean existsMovedStopsForRouteControl(long rcID) throws ServerArchipelException;

	/**
	 * Has the same parameter list as existsNotInvoicedWeighingTicket below, so the method name
	 * alone selects delivery notes or weighing tickets.
	 */
	boolean existsNotInvoicedDeliveryNote(long customerID, long weighingCategoryID, long id, int invoiceMethod)
			throws ServerArchipelException;

	boolean existsNotInvoicedWeighingTicket(long customerID, long weighingCategoryID, long id, int invoiceMethod)
			throws ServerArchipelException;

	boolean existsPLPCWithDeeSchemeDelivery(long customerID, long deliverySchemeId) throws ServerArchipelException;

	boolean existsPackingNoteLinkedToDeliveryNoteRemark(long deliveryNoteRemarkID) throws ServerArchipelException;

	boolean existsStraightEvenReturnsForRouteControl(long rcID) throws ServerArchipelException;

	/** @return the deliveries and pick-ups (DeliveryOrPickUp) of all stops of the route control */
	ArrayList getAllDeliveriesAndPickUps(RouteControl routeControl) throws ServerArchipelException;

	/** Writes the delivered and returned quantities of the edited deliveries and pick-ups. */
	void processDeliveriesAndPickUps(RouteControl routeControl, ArrayList allDeliveriesAndPickUps)
			throws ServerArchipelException;

	/**
	 * flag is a boxed Boolean and may be null. noteNumber and number are adjacent longs, and the
	 * min/max pairs mix String and long bounds.
	 */
	void exportConsignmentNoteOnServer(String pdfExportPath, long reportRunID, long noteNumber, long number,
			Boolean flag, String minBU, String maxBU, long minDep, long maxDep, String minDp, String maxDp,
			String externalOrderNr, String languageCode) throws ServerArchipelException;

	void exportOrderFormOnServer(String pdfExportPath, long reportRunID2, long noteNumber, long number, String minBU,
			String maxBU, long minDep, long maxDep, String languageCode) throws ServerArchipelException;

	void exportPDS(CallbackObject callbackObject, ArrayList allRouteControls) throws ServerArchipelException;

	void exportSortBatches(ArrayList batches, SortBatch currentsortbatch, boolean alternatesorting)
			throws ServerArchipelException;

	/**
	 * Route bounds here are ints. testRun is a boolean, as in
	 * importRouteStopChangesFromExternalRouteOptimization.
	 */
	void exportToExternalRouteOptimization(CallbackObject callbackObject, long id, int minRouteNumber,
			int maxRouteNumber, boolean allRoutes, boolean testRun) throws ServerArchipelException;

	void fillWearerAccountabilityHist(CallbackObject callbackObject, ArrayList<RouteControl> routeControls)
			throws ServerArchipelException;

	String findNotDeliveredDepartmentsOnDay(long id, long customerID, long id2) throws ServerArchipelException;

	/**
	 * active and selected are adjacent booleans, and the result is a raw ArrayList.
	 */
	ArrayList geAllDeliverySchemesPerStop(long customerID, boolean active, boolean selected)
			throws ServerArchipelException;

	/**
	 * id to id7 and text to text7 are told apart only by position, and four unnamed booleans are
	 * spread among them.
	 */
	void generateAverageDeliveryVariations(CallbackObject callbackObject, long id, long id2, long id3, long id4,
			long id5, long id6, long id7, String text, String text2, String text3, String text4, String text5,
			String text6, boolean flag, boolean flag2, boolean flag3, ReasonCode reasonCode, int number, String text7,
			boolean flag4) throws ServerArchipelException;

	List<ConsignmentNote> generateConsignmentNoteForCustomer(CallbackObject callbackObject, long id, long customerID,
			long minDep, long maxDep, String minDp, String maxDp, String externalOrderNr, boolean flag, String text)
			throws ServerArchipelException;

	/**
	 * Single-route form with a long route ID. The next overload-like method takes an int range
	 * routeNumber to routeNumber2, like the two getConsignmentNotesForRouteAndDate variants.
	 */
	List<ConsignmentNote> generateConsignmentNoteForRoute(CallbackObject callbackObject, long id, long fromRouteID,
			String externalOrderNr) throws ServerArchipelException;

	List<ConsignmentNote> generateConsignmentNoteForRoutes(CallbackObject callbackObject, long id, int routeNumber,
			int routeNumber2, String externalOrderNr) throws ServerArchipelException;

	List<PackingNote> generateDeliveryNoteForCleanroomBatch(CallbackObject progress, long cleanRoomBatchID,
			long batchNumber) throws ServerArchipelException;

	/**
	 * Shorter overload: it takes a single Object value and one BatchJobContent, with two unnamed
	 * booleans and two longs at the end.
	 */
	ArrayList generateDeliveryNotesFromDeliveryScans(CallbackObject callbackObject, long employeeID,
			ArrayList routecontrols, ArrayList customers, ArrayList departments, ArrayList distributionpoints, long id,
			long plantDepartmentID, Object value, BatchJobContent bjc, boolean flag, boolean showAllInOutscanSortBatch,
			String text, long processingBU, boolean flag2, long id2) throws ServerArchipelException;

	/**
	 * Longer overload: it adds the deliveryScans list, the internal business unit and plant
	 * department IDs, two nested HashMaps keyed by Long, two delivery dates as long, and
	 * noOfColli. The argument count alone selects this one.
	 */
	ArrayList generateDeliveryNotesFromDeliveryScans(CallbackObject callbackObject, long employeeID,
			ArrayList routeControls, ArrayList customers, ArrayList departments, ArrayList distributionPoints,
			long deliveryDate, long processingPlantDepartmentId, ArrayList deliveryScans,
			BatchJobContent dummyBatchJobContent, String dialogCode, long processingBusinessUnitId,
			long internalBusinessUnitId, long internalPlantDepartmentId,
			HashMap<Long,ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed, int number,
			boolean finalizePackingNotes, int plantDepartmentSelection, long deliveryDate2,
			HashMap<Long,HashMap<Long,ArrayList<Long>>> deliveryPointsPerCustomerAndRouteControlId, int noOfColli,
			long id) throws ServerArchipelException;

	ArrayList generateDeliveryNotesFromDeliveryScansForGarmentBatch(CallbackObject callbackObject, long employeeID,
			ArrayList routecontrols, ArrayList<GarmentBatchCustDep> garmentBatchList, long plantDepartmentID,
			BatchJobContent bjc, boolean showAllInOutscanSortBatch, long processingBU) throws ServerArchipelException;

	/**
	 * List form: dPoints is a raw ArrayList of the points to process. The trailing
	 * ssRestrictGeneratePN, generatePrePackingNotes and isSplitByReference match the range
	 * overload below.
	 */
	void generatePackingNotes(CallbackObject callbackObject, long businessUnitID, ArrayList dPoints, long id, long id2,
			long id3, boolean flag, boolean flag2, int ssRestrictGeneratePN, int generatePackingNotesForRouteInProgress,
			String minPackingDepartmentCode, String maxPackingDepartmentCode, boolean generatePrePackingNotes,
			boolean isSplitByReference) throws ServerArchipelException;

	/**
	 * Range form: the delivery, production and pack deadline dates are passed as long values.
	 * generatePackingNotesFromDeliveryVariations passes its delivery date as java.sql.Date
	 * instead.
	 */
	void generatePackingNotes(CallbackObject callbackObject, int selection, int sortingType, long plantID,
			long businessUnitID, long deliveryDate, boolean skipDepartments, boolean stdDelOnly, String minDepotCode,
			String maxDepotCode, int minRouteNumber, int maxRouteNumber, long minCustomerNumber, long maxCustomerNumber,
			long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo, long maxDistributionPointNo,
			String fromPlantDepartmentCode, String toPlantDepartmentCode, long productionDate, long packDeadlineDate,
			boolean includeHolidayUsageFactor, String text, int ssRestrictGeneratePN, boolean generatePrePackingNotes,
			boolean isSplitByReference) throws ServerArchipelException;

	void generatePackingNotesFromInscan(CallbackObject callbackObject, long customerID, long numberOfContainers,
			long id) throws ServerArchipelException;

	int getAllCleanCountSumForMakeDeliveryNote(long id, long departmentID) throws ServerArchipelException;

	ArrayList<DTOContainer> getAllDTOContainers(SelectionCriteria conditions) throws ServerArchipelException;

	ArrayList getAllDeliveryTerms(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllDeliveryVariations(SelectionCriteria sc, boolean flag) throws ServerArchipelException;

	void storeDeliveryVariations(long distributionPointID, ArrayList rows) throws ServerArchipelException;

	/**
	 * Takes the date as java.sql.Date, while most methods here pass dates as long.
	 */
	void approveScrutiny(long distributionPointID, java.sql.Date date, boolean allReferences, String reference) throws ServerArchipelException;

	/**
	 * nrOfContainers is a long, as numberOfContainers is in generatePackingNotesFromInscan.
	 */
	void generatePackingNotesFromDeliveryVariations(long distributionPointID, long processingBuID, long internalBuID, java.sql.Date deliveryDate,
			boolean allDepartments, int deliveriesType, String reference, boolean printTransportLabels, String pnRemark, String dnRemark,
			boolean prePackingNotes, boolean splitByReference, long nrOfContainers) throws ServerArchipelException;

	/**
	 * departmentID is the third long here but the second long in
	 * getStandardDeliveryProductAmountSum, so arguments copied between the two calls must be
	 * reordered.
	 */
	int getAllDeliveryVariationsProductSum(long id, long id2, long departmentID, long id3, long id4)
			throws ServerArchipelException;

	ArrayList getAllDistinctRouteNumbersForCombo(long plantID) throws ServerArchipelException;

	ArrayList getAllOnSiteInventoryAdjustmentsPerDP(long id, long distribID) throws ServerArchipelException;

	java.util.Collection getAllOptimaHistoryPerDate(long plantID, long id) throws ServerArchipelException;

	ArrayList getAllOptimaNormOnDay(long plantID, int number) throws ServerArchipelException;

	Collection getAllPackingDeliveryNotes(SelectionCriteria sc, boolean flag) throws ServerArchipelException;

	ArrayList getAllPackingNoteContainerForPN(long id) throws ServerArchipelException;

	ArrayList getAllPackingNotesForCombo(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * possibleOrigins is typed ArrayList<Integer> here, while the weighing ticket search methods
	 * take a raw ArrayList.
	 */
	ArrayList getAllPackingNotesForSearchField(Object value, SelectionCriteria sc, ArrayList<String> possibleStatuses,
			ArrayList<Integer> possibleOrigins) throws ServerArchipelException;

	ArrayList<RouteControl> getAllRouteControlsForSpecialOrders(SelectionCriteria sc, long custID, int number)
			throws ServerArchipelException;

	ArrayList getAllRouteStopsForCustomerForDay(long customerID, long dayID, long plantId, long deliveryPointID, long id)
			throws ServerArchipelException;

	ArrayList getAllRoutesForCombo(long plant_id, String routeActive, boolean onlyRouteNumbers)
			throws ServerArchipelException;

	ArrayList getAllRoutesForCustomerAndDrivingDate(long customerID, long id, boolean flag)
			throws ServerArchipelException;

	/**
	 * Takes the same leading IDs as getAllRouteStopsForCustomerForDay, and adds isOrderByDayNo
	 * before the trailing long.
	 */
	ArrayList getAllRoutesForCustomerForDay(long customerID, long dayID, long plantID, long deliveryPointID,
			boolean isOrderByDayNo, long id) throws ServerArchipelException;

	/**
	 * This and the next two overloads differ in arity and, between the four-argument forms, in
	 * their last parameter: a boolean isPackingDay or a long id. A literal true or 0L therefore
	 * picks the overload.
	 */
	ArrayList getAllRoutesForDay(long dayID, String routeActive) throws ServerArchipelException;

	ArrayList getAllRoutesForDay(long dayID, long plantID, String routeActive, boolean isPackingDay)
			throws ServerArchipelException;

	ArrayList getAllRoutesForDay(long dayID, long plant_ID, String routeActive, long id) throws ServerArchipelException;

	ArrayList getAllRoutesForDayAndScheme(long deliveryDayID, DeliveryScheme forDeliveryScheme)
			throws ServerArchipelException;

	ArrayList getAllRoutesForDayAndSystemUser(long dayID, long userID, String routeActive) throws ServerArchipelException;

	ArrayList getAllRoutesForDayDistrictRouteManager(long dayID, long plantID, String routeActive, long id,
			String minDistrictCode, String maxDistrictCode, long minRouteMgrNo, long maxRouteMgrNo)
			throws ServerArchipelException;

	ArrayList getAllRoutesForSchemes(SelectionCriteria sc, ArrayList<DeliveryScheme> dSchemes)
			throws ServerArchipelException;

	ArrayList getAllRoutesFromRouteControls(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllRoutesValidForDay(long dayID, long plantID, String text, long id) throws ServerArchipelException;

	ArrayList getAllScansByRoute(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllShipmentTypes(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllSoilCountRoutesFromRouteControls(long id, long plantID, String routeActive)
			throws ServerArchipelException;

	Collection getAllSortBatchDefinitionsContents(long batchID) throws ServerArchipelException;

	ArrayList<Long> getAllStatusesNotIncluded(SelectionCriteria scStatus) throws ServerArchipelException;

	Collection getAllUnrelatedLoans(long customerID, boolean outstandingOnly, long id, String reference)
			throws ServerArchipelException;

	ArrayList getAllWeighingTicketsForSearchField(Object value, SelectionCriteria sc,
			ArrayList<String> possibleStatuses, ArrayList possibleOrigins) throws ServerArchipelException;

	ArrayList getAllWeighingTicketsSearchFieldTable(SelectionCriteria sc, ArrayList possibleStatusCodes,
			ArrayList possibleOrigins) throws ServerArchipelException;

	BagTag getBagTag(String text) throws ServerArchipelException;

	ArrayList getBagTagsForRouteControls(ArrayList arrayList, String minPackingDep, String maxPackingDep)
			throws ServerArchipelException;

	BusinessUnit getBusinessUnitForRoute(long rID) throws ServerArchipelException;

	String getCNExternalOrderNumber(long consignmentNoteNumber) throws ServerArchipelException;

	List<Long> getChildNotesForBulkPackingNotes(ArrayList<Long> bulkNotesForSelectedRows)
			throws ServerArchipelException;

	List<DistributionPoint> getCollectionForDistributionPointSearchField(SelectionCriteria sc)
			throws ServerArchipelException;

	List<ExchangeCart> getCollectionForExchangeCart(SelectionCriteria sc) throws ServerArchipelException;

	Collection getCollectionForSalesOrders(SelectionCriteria sc) throws ServerArchipelException;

	List<ConsignmentNote> getConsignmentNotesForCustomerAndDate(long id, long customerID, String minBU, String maxBU,
			String cnReference) throws ServerArchipelException;

	List<ConsignmentNote> getConsignmentNotesForRouteAndDate(long id, long fromRouteID, String minBU, String maxBU)
			throws ServerArchipelException;

	List<ConsignmentNote> getConsignmentNotesForRouteAndDate(long id, int routeNumber, int routeNumber2, String minBU,
			String maxBU) throws ServerArchipelException;

	long getConsignmentStateFroNoteNumber(long id) throws ServerArchipelException;

	/**
	 * Lookup by ID code returns the PersistentObject base type, so a caller must cast it. The
	 * overload by long ID returns a Container directly.
	 */
	PersistentObject getContainer(String idCode) throws ServerArchipelException;

	Container getContainer(long containerID) throws ServerArchipelException;

	long getContainerID(SelectionCriteria sc) throws ServerArchipelException;

	String getContainerPrimaryOrSecondaryID(long objectID, boolean flag) throws ServerArchipelException;

	String getContainerReplacingExchangeCart(long exchangeCartOrReplacementID) throws ServerArchipelException;

	Collection getContentsPerSortBatch(long batchID) throws ServerArchipelException;

	/**
	 * The Collection<?> wildcard lets callers read elements only as Object.
	 */
	Collection<?> getCustomerListForGeneratePNAtInscan() throws ServerArchipelException;

	int getDelayedEvenExchangeFromPLCP(long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	/**
	 * Both type arguments are wildcards, so keys and values are read as Object and must be cast.
	 */
	Hashtable<?,?> getDeliveredAmountsPerWeek(long customerID, long deptID, String prodCode, String sizeCode,
			long distribPointID, int year) throws ServerArchipelException;

	ArrayList<PackingNote> getDeliveryNotesInProgressForCompletenessCheckScans(long id, ArrayList routecontrols,
			ArrayList customers, ArrayList departments, ArrayList distributionPoints, long processingBusinessUnitId,
			long internalBusinessUnitId, PlantDepartment processingPlantDepartment,
			HashMap<Long,ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed) throws ServerArchipelException;

	ArrayList getDeliveryNotesPerRouteControl(long rcID, boolean asc) throws ServerArchipelException;

	DeliverySchemesPerStop getDeliverySchemeRouteStopForCustomerRouteStopNr(long customerID, long id, long dayID,
			int stopNr) throws ServerArchipelException;

	ArrayList getDeliverySchemesForRouteStop(long routeStopID) throws ServerArchipelException;

	ArrayList getDynamicCollectionForSearchField(CallbackObject pl, SelectionCriteria sc, ArrayList possibleStatusCodes,
			ArrayList<Integer> possibleOrigins) throws ServerArchipelException;

	/**
	 * Returns the PersistentObject base type (ExchangeCartReplacement is one such subclass), so a
	 * cast or instanceof check is needed to reach subclass methods.
	 */
	PersistentObject getExchangeCartOrReplacement(long containerID) throws ServerArchipelException;

	/**
	 * Returns a short, not an int or long.
	 */
	short getFirstUniqueSequence(long itemID, int ssDeliverySortSeqReusage) throws ServerArchipelException;

	long getInvoiceBUForSalesNote(long id, long productID) throws ServerArchipelException;

	BusinessUnit getInvoiceBusinessUnitForRoute(long rID) throws ServerArchipelException;

	DTOBagTag getLastBagTagForPrint(SelectionCriteria sc1) throws ServerArchipelException;

	ArrayList getBagTagsForStatusControl(SelectionCriteria sc) throws ServerArchipelException;

	PackingNote getLastPackingNote(long distributionPointID) throws ServerArchipelException;

	long getLastVisitedOnDate(long routeStopID) throws ServerArchipelException;

	/**
	 * lfutureDate and the result are long date values. checkNonBusinessDays and addNrDays are the
	 * only parameters whose names suggest how the date is shifted.
	 */
	long getNeededDateForWOrkOrderGeneration(long lfutureDate, long customerID, long departmentID,
			int typeOfMerchandise, boolean checkNonBusinessDays, long wearerID, long stockRoomID, int addNrDays)
			throws ServerArchipelException;

	/**
	 * Returns a PackingNote object, not a bare number.
	 */
	PackingNote getNextNoteNumber(long currentNoteID, long id) throws ServerArchipelException;

	long getNoOfCustGDefTaxChangedForWeighingCategory(long weighingCategoryID, long newTaxGroupID)
			throws ServerArchipelException;

	int getNoOfTransportArticlesForPrintingStickers(long distID) throws ServerArchipelException;

	ArrayList<ClientDeliveryNote> getNotAssignedCDNs(RouteControl routeControl) throws ServerArchipelException;

	ArrayList getNotAssignedDelNotes(RouteControl routeControl) throws ServerArchipelException;

	long getNrOfScannedContainersByCustomer(int number, long customerID) throws ServerArchipelException;

	int getNumberOfContainersPerDeliveryNote(long pnID) throws ServerArchipelException;

	int getOnSiteInvQuantityPerPLPC(long plpcID, long id) throws ServerArchipelException;

	int getOnSiteInvQuantityPerPLPDP(long plpdpID, long id) throws ServerArchipelException;

	int getPLPCChargeWashOnlyForCog(long id, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID) throws ServerArchipelException;

	/**
	 * Returns the PersistentObject base type, so the caller casts it. The two trailing booleans
	 * are told apart only by position.
	 */
	PersistentObject getPNWithCacheAndRemovePrevPNFromCache(long poID, long id, boolean flag, boolean flag2)
			throws ServerArchipelException;

	/**
	 * Three booleans in a row: flag, isCustomerDirectInvAllServices and flag2.
	 */
	PackingNote getPackingNote(long id, boolean flag, boolean isCustomerDirectInvAllServices, boolean flag2)
			throws ServerArchipelException;

	PackingNote getPackingNoteByNumber(long lastNoteNumber) throws ServerArchipelException;

	ArrayList getPackingNotesForPrintingPackers(ArrayList notes) throws ServerArchipelException;

	ArrayList<PackingNote> getPackingNotesForRouteControls(ArrayList routes, String minPackingDep, String maxPackingDep,
			boolean flag) throws ServerArchipelException;

	ArrayList getPackingNotesForWiperSticker(ArrayList packingNoteIDs) throws ServerArchipelException;

	/**
	 * List form with only the note IDs and noOfColli. The method below takes the customer and
	 * address fields one by one, plus a single pnlID.
	 */
	void printASCIIContainerStickersLST(ArrayList packingNoteIDs, int noOfColli) throws ServerArchipelException;

	void printASCIIContainerStickerLST(String regionCode, int routeNumber, int stopNumber, String customerName, String customerExtraName1,
			long customerNumber, String customerStreet, String customerStreet2, String customerCity, long departmentNumber, int noOfColli,
			long pnlID) throws ServerArchipelException;

	/**
	 * Single-ID form. The overload below takes batch job, department and customer IDs, and both
	 * return a long date.
	 */
	long getPlannedDeliveryDate(long id) throws ServerArchipelException;

	long getPlannedDeliveryDate(long batchJobID, long departmentID, long customerID) throws ServerArchipelException;

	List<String> getPnReferencesForCN(long customerID, long deliveryDate, int printCNAction)
			throws ServerArchipelException;

	Collection getPrePackingNotesForLinenSmoothener(SelectionCriteria sc) throws ServerArchipelException;

	ReasonCode getReasonCodeForCancelORPacksForDN(boolean flag) throws ServerArchipelException;

	Collection getReduceQuantitiesForLinenSmoothener(ArrayList<Long> packingNotesIDs, SelectionCriteria parentSc)
			throws ServerArchipelException;

	Route getRouteByRouteStop(long routeStopID) throws ServerArchipelException;

	List<DTOCode> getRouteCodeMasterList() throws ServerArchipelException;

	int getRouteControlExportedToPDAStatus(long stopID) throws ServerArchipelException;

	ArrayList getRouteControlForSelectedDeliveryDate(long id, ArrayList arCustomers) throws ServerArchipelException;

	RouteStop getRouteForCustomerAndDistributionPoint(long id, long customerID, long deliveryPointID)
			throws ServerArchipelException;

	VStockRoomPerRoute getRouteFromVStockRoomPerRoute(long routeID, long id) throws ServerArchipelException;

	RouteStop getRouteStopForCustRouteDelPoint(long customerID, long routeID, long deliveryPointID, boolean flag)
			throws ServerArchipelException;

	RouteStop getRouteStopForCustomerForDate(long custID, long id, int number) throws ServerArchipelException;

	/**
	 * The same three longs appear in a different order in the _WithSetOutgoingRoute variant below,
	 * with id first instead of last. A copied call compiles either way.
	 */
	RouteStop getRouteStopForCustomerForRoute(long customerID, long plannedOutRouteID, long id)
			throws ServerArchipelException;

	RouteStop getRouteStopForCustomerForRoute_WithSetOutgoingRoute(long id, long customerID, long plannedOutRouteID)
			throws ServerArchipelException;

	RouteStop getRouteStopForReturnRoute(RouteStop rs) throws ServerArchipelException;

	ArrayList getRouteStopsForRouteControlCreation(long routeID) throws ServerArchipelException;

	ArrayList getSortBatchContentsForLuumakiExport(long batchID) throws ServerArchipelException;

	int getStandardDeliveryProductAmountSum(long id, long departmentID, long id2, long id3, long id4)
			throws ServerArchipelException;

	Status getStatus(String type, String code) throws ServerArchipelException;

	/**
	 * deliveryDate is a long value, between the customer ID and the delivery point ID.
	 */
	ArrayList<RouteStop> getStopListOfCustomerAndDeliveryPoint(long processingBusinessUnitId, long routeID, long customerID,
			long deliveryDate, long deliveryPointId) throws ServerArchipelException;

	ArrayList getStopNumberAndRouteForDelDateCustDelPoint(long id, long customerID, long deliveryPointID)
			throws ServerArchipelException;

	ArrayList getWearerCountPerSortBatch(long sbID) throws ServerArchipelException;

	boolean hasAnyLinesNotBulk(long pnID) throws ServerArchipelException;

	boolean hasMoreBU() throws ServerArchipelException;

	boolean hasScanProductsOnPackingNoteLines(PackingNote packingNote) throws ServerArchipelException;

	void importRouteStopChangesFromExternalRouteOptimization(CallbackObject callbackObject, boolean testRun)
			throws ServerArchipelException;

	void inactivateContainer(Container container) throws ServerArchipelException;

	/**
	 * Returns a long instead of a boolean, and the implementation defines what it holds.
	 */
	long isContainerUsedAsReplacement(long containerID) throws ServerArchipelException;

	boolean isDeliverySchemeInUseForExchangeCart(long deliverySchemeId, long customerID) throws ServerArchipelException;

	int isRouteStopDefined(long customerID, long id, int number, long id2, long id3) throws ServerArchipelException;

	void moveBagTags(long customerID, long id) throws ServerArchipelException;

	void moveClientDeliveryNote(ClientDeliveryNote cdn, long toClientID, long flagID, String workstationCode)
			throws ServerArchipelException;

	/**
	 * The from and to values come in parallel groups of day, route, stop and delivery scheme.
	 * fromDayNumber and toDayNumber are ints, as the route and stop numbers are.
	 */
	void moveRouteStopProcedure(CallbackObject callbackObject, long id, long id2, long number, String text,
			int fromDayNumber, int routeNumber, String depotCode, int stopNumber, String fromDeliverySchemeCode,
			int toDayNumber, int toRouteNumber, int toStopNumber, String toDeliverySchemeCode, int sortSequence)
			throws ServerArchipelException;

	boolean packingNoteContainsWiperBox(long packingNoteID) throws ServerArchipelException;

	boolean packingNoteHasDeliverableLine(long objectID) throws ServerArchipelException;

	void printBundleTags(CallbackObject callbackObject, ArrayList routes, String minPackingDep, String maxPackingDep,
			String currentOpenedForm) throws ServerArchipelException;

	void printGarmentBundleTags(CallbackObject callbackObject, ArrayList routes, String minPackingDep,
			String maxPackingDep, String currentOpenedForm) throws ServerArchipelException;

	void processBulkPackingNotes(List<Long> bulkNotes, boolean flag) throws ServerArchipelException;

	/**
	 * Single-note form. processDeliveryNotes below takes a typed list with the same Plant and a
	 * trailing text.
	 */
	void processDeliveryNote(PackingNote pn, Plant plant, boolean flag, boolean flag2) throws ServerArchipelException;

	void processDeliveryNotes(CallbackObject callbackObject, ArrayList<PackingNote> packingAndCustomerNotes,
			Plant plant, boolean flag, String text) throws ServerArchipelException;

	void processPackingNotesForLinenSmoothener(ArrayList<Long> selectedRows) throws ServerArchipelException;

	void processPackingNotesLinkedToBulkDeliveryNote(PackingNote bulkPackingNote, boolean copyContainer)
			throws ServerArchipelException;

	/**
	 * clobData carries the input as a String. testRun is an int here, while it is a boolean in the
	 * route optimisation methods.
	 */
	long processReceiveIncidentalInventory(String clobData, long customerID, long lInventoryDate, int factor,
			int testRun) throws ServerArchipelException;

	/**
	 * Stop IDs come as a primitive long array, not a list. fromProcess is the only boolean.
	 */
	long processScrutiny(long[] stopIds, int plantProcessID, long dialogId, boolean fromProcess) throws ServerArchipelException;

	long processSendIncidentalInventory(long fromCustomerNo, long toCustomerNo, Employee emailReceiver, int sortOrder,
			boolean exportToFolder) throws ServerArchipelException;

	void processSinglePackingNoteFromMultiReadOutscan(PackingNote packingNote) throws ServerArchipelException;

	void processSubstituteBackContainer(long containerID, ExchangeCart exchangeCart) throws ServerArchipelException;

	/**
	 * packingNotesIDs has the same type and name as in getReduceQuantitiesForLinenSmoothener. The
	 * entered quantities come as typed DTOLinenSmoothenerQuantities.
	 */
	void reduceQuantitiesForLinenSmoothener(CallbackObject callbackObject, ArrayList<Long> packingNotesIDs,
			ArrayList<DTOLinenSmoothenerQuantities> enteredQuantities, String message) throws ServerArchipelException;

	void refreshLinesOnBulkPackingNote(PackingNote bulkPackingNote, List<PackingNote> packingNotes)
			throws ServerArchipelException;

	void relinkOutStandingDelScansForAllRoutes(ArrayList routeControlsToBePrinted) throws ServerArchipelException;

	/**
	 * Uses the same range parameters as the range form of cancelPackingNotes, ending with
	 * mentionReprint and businessUnitID.
	 */
	ArrayList reprintDeliveryNotes(CallbackObject callbackObject, int selectionOn, long id, long id2,
			String minDepotCode, String maxDepotCode, long minRouteNo, long maxRouteNo, long minCustomerNo,
			long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo,
			long maxDistributionPointNo, long minNoteNo, long maxNoteNo, String minPackDepCode, String maxPackDepCode,
			boolean mentionReprint, long businessUnitID) throws ServerArchipelException;

	/**
	 * Same as reprintDeliveryNotes, with alsoReprintInProgress added before mentionReprint.
	 */
	ArrayList reprintPackingNotes(CallbackObject callbackObject, int selectionOn, long id, long id2,
			String minDepotCode, String maxDepotCode, long minRouteNo, long maxRouteNo, long minCustomerNo,
			long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo,
			long maxDistributionPointNo, long minNoteNo, long maxNoteNo, String minPackDepCode, String maxPackDepCode,
			boolean alsoReprintInProgress, boolean mentionReprint, long businessUnitID) throws ServerArchipelException;

	ArrayList reprintWeighingTickets(CallbackObject callbackObject, boolean soil, long id, long id2, long minCustomerNr,
			long maxCustomerNr, long minTicket, long maxTicket) throws ServerArchipelException;

	void saveAllUnrelatedLoans(ArrayList result) throws ServerArchipelException;

	void sendDeliveryNotesByMail(CallbackObject callbackObject, ArrayList delveryNotesIds)
			throws ServerArchipelException;

	void setPackingNotesForRouteToSigned(long rcID, boolean signed) throws ServerArchipelException;

	void storeAllPackingNotesLines(long packingnoteID, ArrayList<PackingNoteLine> allPackingNoteLines)
			throws ServerArchipelException;

	/**
	 * dtoUniqueItemID is a primitive long, so it cannot be null, unlike the boxed Long in
	 * disconnectORPack.
	 */
	void undoOutscan(PackingNoteLine packingNoteLine, long dtoUniqueItemID, long pnID,
			boolean customerPackingNoteOrigin) throws ServerArchipelException;

	void updateAllPakingNotesWithBulkPackingNoteNull(List<PackingNote> packingNotes) throws ServerArchipelException;

	void updateContainer(Container container) throws ServerArchipelException;

	void updateContainersForMultiReadPackingNotes(long containerID, PackingNote bulkPackingNote,
			List<PackingNote> packingNotes) throws ServerArchipelException;

	/**
	 * Returns a Workstation, although the method name describes an update.
	 */
	Workstation updateInProcessAtWorkstation(long noteID, long workstationSettingsID, boolean flag)
			throws ServerArchipelException;

	void updateOnSiteInventories(ArrayList lines) throws ServerArchipelException;

	void updateOrderedQuantitiesOnPNL(int quantity, long packingNoteLineID) throws ServerArchipelException;

	ArrayList updatePackingNoteForShowOnInvoiceAppendix(long pnID, boolean val) throws ServerArchipelException;

	void updateRouteControlDeliveryNotesPrinted(long rcID, boolean deliveryNotesPrinted) throws ServerArchipelException;

	void updateRouteControlWorkstationLock(long routeControlID, boolean unlock) throws ServerArchipelException;

	void updateStatusInProgressForPackingNotesMultiReadShipment(List<PackingNote> childPackingNotes)
			throws ServerArchipelException;

	void updateStraightEvenReturnRecordsForAllRoutes(ArrayList all) throws ServerArchipelException;

	/**
	 * Returns a POUpdateInfo instead of void, unlike most update methods here.
	 */
	POUpdateInfo updateWorkOrderInvoiceBusinessUnit(long id, long woID) throws ServerArchipelException;
}
