/*
 * Declares the PackingNote data-access contract on top of the generic persistence delegate typed
 * to PackingNote. It covers note numbering and lookup, delivery date and route updates,
 * consignment and bulk-note links, invoicing, stop moves and cancellations, signatures, e-mail
 * queuing, and search, print and cleanup selections. Callers pass ids, java.sql.Date values,
 * SelectionCriteria or domain objects such as Stop, RouteControl and InvoiceHeader, and get back
 * PackingNote objects, lists, ids or booleans. Many methods return raw ArrayList or Collection, so
 * callers must cast elements. Every method can throw ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.delivery.DeliveryNoteProcessing;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteTax;
import obvatia.bl.delivery.Status;
import obvatia.bl.ors.RecallPNLCBean;
import obvatia.bl.webservice.LinenAssist.PackingNoteStruct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import obvatia.dto.delivery.DTOPackingNote;
import java.util.Collection;
import obvatia.bl.plant.PlantDepartment;
import java.util.HashMap;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.callback.CallbackObject;

/**
 * Data access of PackingNote objects, implemented by PDPackingNote.
 */
public interface IPDPackingNote extends IPersistenceDelegate<PackingNote> {

	/**
	 * Maps a String code to a note number returned as a primitive long.
	 */
	public long getNoteNumber(String code) throws ServerArchipelException;

	/**
	 * Takes the note itself and returns void, so anything loaded can reach the caller only through
	 * that same object.
	 */
	public void loadDetailsForContainerScan(PackingNote pn) throws ServerArchipelException;

	/**
	 * Sets the date, stop id, stop number, route control id and route id for one note id in a
	 * single call.
	 */
	public void updateDeliveryDateAndRouteInfo(long packingNoteID, Date date, long stopID, long stopNumber, long routeControlID, long routeID)
			throws ServerArchipelException;

	/**
	 * The three source ids, for product, size definition and finishing method, follow the
	 * distribution point and start date.
	 */
	public ArrayList<PackingNote> getNotesInProgressAfterDate(long distributionPointID, Date startDate, long sourceProductID, long sourceSizeDefinitionID, long sourceFmID)
			throws ServerArchipelException;

	public boolean existsBulkPackingNotes(long custID, long deptID) throws ServerArchipelException;

	/**
	 * The colli count comes first and the line id second. storeNumberOfColli below takes a whole
	 * PackingNote instead.
	 */
	public void storeNumberOfColliGivenPNL(int noOfColli, long pnlID) throws ServerArchipelException;

	public PackingNote getPackingNoteForContainerStickerLST(long pnID) throws ServerArchipelException;

	public void storeNumberOfColli(PackingNote pn) throws ServerArchipelException;

	/**
	 * Plural form of the method above. It takes and returns raw ArrayLists, so both the ids and
	 * the results need casts.
	 */
	public ArrayList getPackingNotesForContainerStickerLST(ArrayList packingNoteIDs) throws ServerArchipelException;

	public boolean getDepartmentEmailMayBeSent(long packingNoteID) throws ServerArchipelException;

	/**
	 * Returns an int rather than void, unlike loadDetailsForContainerScan, which also takes a
	 * PackingNote.
	 */
	public int loadWithLock(PackingNote pn) throws ServerArchipelException;

	public void insertPackingNoteTax(PackingNoteTax pnt) throws ServerArchipelException;

	/**
	 * Checks at note level. The next method asks the same for a single note line id.
	 */
	public boolean isPackingNoteOnPickList(long pnID) throws ServerArchipelException;

	public boolean isPackingNoteLineOnPickList(long pnlID) throws ServerArchipelException;

	/**
	 * scansOnDeliveryNote is an int passed alongside the whole note.
	 */
	public void updateOutOfCirculationHistoryForPackingNote(PackingNote pn, int scansOnDeliveryNote)
			throws ServerArchipelException;

	public void updateSortBatchesForPN(long pnID) throws ServerArchipelException;

	/**
	 * The boolean follows the note and workstation ids. getInProcessAtWorkstationID at the end of
	 * this interface returns a long for a note id.
	 */
	public void updateInProcessAtWorkstation(long pnID, long workstationID, boolean flag)
			throws ServerArchipelException;

	/**
	 * Takes the ids as a list of Long rather than PackingNote objects.
	 */
	public void updateStatusEmptyPackingNotes(ArrayList<Long> pnEmptyIDs) throws ServerArchipelException;

	/**
	 * Overload with an int plant department id and a trailing startedFromScansAndCounts switch.
	 * The overload below takes a long plant department id and has no switch.
	 */
	public long getPackingNoteInProgress(long distributionPointID, long delPointID, long processBusinessUnitID, Date deliveryDate, int plantDepartmentID, long internalBusinessUnitId, boolean startedFromScansAndCounts)
			throws ServerArchipelException;

	public PackingNote loadInfoForErrorMessage(long packingNoteID) throws ServerArchipelException;

	/**
	 * Takes a trailing boolean. The overload further down with the same leading parameters has
	 * none. Both return a PackingNote rather than a boolean, despite the exists prefix.
	 */
	public PackingNote existsPackingNoteForDistributionPoint(long distributionPointLinkID, long deliveryPointLinkID, Date deliveryDate, boolean flag)
			throws ServerArchipelException;

	public long getPackingNoteInProgress(long dipID, long delPointID, long processBusinessUnitID, Date deliveryDate, long plantDepartmentID, long internalBusinessUnitId)
			throws ServerArchipelException;

	public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Links a list of notes to one consignment id and returns nothing.
	 */
	public void setNotesForConsignment(List<PackingNote> notes, long cnID) throws ServerArchipelException;

	public List<PackingNote> getNotesForBulkConsignment(long customerID, Date deliveryDate)
			throws ServerArchipelException;

	public boolean isTransportCostCalculated(long workOrderID) throws ServerArchipelException;

	/**
	 * Returns a PackingNoteStruct from the LinenAssist web service package, not a PackingNote.
	 */
	public PackingNoteStruct getNoteNumber_PDAInfo(long lastNoteNumber, long businessUnitID)
			throws ServerArchipelException;

	/**
	 * Range filters come in min/max pairs for departments (long) and delivery points (String).
	 * Further arguments are the level, a delivery-date-only switch, ids and a reference string.
	 */
	public List<PackingNote> getNotesForConsignment(long customerID, Date deliveryDate, long minDepartmentNr, long maxDepartmentNr, String minDelPoint, String maxDelPoint, int consignmentNoteLevel, boolean onDeliveryDateOnly, long deliveryPointID, long routeID, String pnReference)
			throws ServerArchipelException;

	public void updateStatusCustomerPackingNote(long pnID) throws ServerArchipelException;

	public ArrayList<PackingNote> getAllLinkedNotes(long pnID) throws ServerArchipelException;

	public void updateDeliveredQtyCustomerPackingNote(long pnID) throws ServerArchipelException;

	/**
	 * Sets a bulk note id on the passed note. The next method takes only the note and returns
	 * void.
	 */
	public void updatePakingNoteWithBulkPackingNote(PackingNote p, long bulkPackingNoteID)
			throws ServerArchipelException;

	public void updatePakingNoteWithBulkPackingNoteNull(PackingNote pn) throws ServerArchipelException;

	/**
	 * The parameter named pn is a long id, not a PackingNote.
	 */
	public boolean isPrePackingNote(long pn) throws ServerArchipelException;

	public Date getDeliveryDate(long packingNoteID) throws ServerArchipelException;

	public PackingNote existsPackingNoteForDistributionPoint(long distributionPointID, long deliveryPointID, Date deliveryDate)
			throws ServerArchipelException;

	public long getPNLinkedToCustomerPackingNote(long number) throws ServerArchipelException;

	/**
	 * Has the same parameters as getCNReferenceListForCustomerAndDate, and both return String
	 * lists.
	 */
	public List<String> getPNReferenceListForCustomerAndDate(long customerID, Date dnDeliveryDate)
			throws ServerArchipelException;

	public List<String> getCNReferenceListForCustomerAndDate(long customerID, Date dnDeliveryDate)
			throws ServerArchipelException;

	/**
	 * Setter and getter pair over a Hashtable from Long keys to lists of BagTag. Hashtable rejects
	 * null keys and values with NullPointerException.
	 */
	public void setBtCreatedPerCust(Hashtable<Long,ArrayList<BagTag>> hashtable) throws ServerArchipelException;

	public Hashtable<Long,ArrayList<BagTag>> getBtCreatedPerCust() throws ServerArchipelException;

	public boolean arePackingNotesForCustomerRouteDate(long id, long routeID, Date drivingDate, boolean flag)
			throws ServerArchipelException;

	/**
	 * Both the customer list argument and the result are raw ArrayLists.
	 */
	public ArrayList getRouteControlForSelectedDeliveryDate(Date deliveryDate, ArrayList arCustomers)
			throws ServerArchipelException;

	public PackingNote getNotInvoicedPackingNote(long dipID, Date deliveryDate, int number)
			throws ServerArchipelException;

	/**
	 * Same leading id and date as the PackingNote-returning lookups below, but it answers with a
	 * boolean.
	 */
	public boolean isPackingNoteFound(long distributionPointID, Date deliveryDate, int origin, long plantDepartmentID, long bulkPackingNoteID)
			throws ServerArchipelException;

	/**
	 * straightEvenReturn is the only named switch among these id/date/int lookups.
	 */
	public PackingNote getPackingNoteFound(long id, Date deliveryDate, int number, long pdID, boolean straightEvenReturn)
			throws ServerArchipelException;

	public boolean isStandardDeliveryProcessedOnPackingNote(long id, Date deliveryDate, int number, long pdID, long id2)
			throws ServerArchipelException;

	public int getServiceDaysForPackingNoteProdDate(long packNoteID) throws ServerArchipelException;

	public void updatePNProductionDate(long packNoteID, Date newProductionDate) throws ServerArchipelException;

	/**
	 * id2 and id3 are passed as they stand after the int.
	 */
	public PackingNote getPackingNote(long id, Date deliveryDate, int number, long id2, long id3)
			throws ServerArchipelException;

	public void setBulkPackingNote(long bulkPackingNoteID) throws ServerArchipelException;

	/**
	 * Takes the regular bag count as an int and returns a long.
	 */
	public long getNumberOfExtraBags(long processBUId, int noRegularBags) throws ServerArchipelException;

	/**
	 * passNumbers is a switch on the raw ArrayList of note ids.
	 */
	public ArrayList getDeliveryNotesForAsciiPrinting(ArrayList packingNoteIDs, boolean passNumbers)
			throws ServerArchipelException;

	public PackingNote getPackingNoteInfoForPrintingContainerLabels(long packingNoteID) throws ServerArchipelException;

	public ArrayList getPackingNotesForExportPDS(long rcID) throws ServerArchipelException;

	public ArrayList getTransportArticlesForExternalRouteOptimization(long stopID, long languageID)
			throws ServerArchipelException;

	/**
	 * Takes the old stop id with the new stop, route control and route ids and the new stop
	 * number.
	 */
	public void updateForExternalOptimizing(long oldStopID, long newStop2ID, long newRCID, int newStopNr, long routeID)
			throws ServerArchipelException;

	/**
	 * Reads lines for one PackingNoteLine. The next two methods write a single RecallPNLCBean line
	 * each.
	 */
	public ArrayList<RecallPNLCBean> getPackContentsForCreatePackingNote(PackingNoteLine pnl)
			throws ServerArchipelException;

	/**
	 * Returns an int, while insertPackContentsForCreatePackingNote returns void for the same bean
	 * type.
	 */
	public int updatePackContentsForCreatePackingNote(RecallPNLCBean line) throws ServerArchipelException;

	public void insertPackContentsForCreatePackingNote(RecallPNLCBean line) throws ServerArchipelException;

	public void updatePackingNoteStatus(long packingNoteID, long statusID) throws ServerArchipelException;

	/**
	 * Longest of the getNotInvoicedNotes overloads that take no flag2. Each overload here appears
	 * once with and once without a trailing CustomerActivities list.
	 */
	public ArrayList getNotInvoicedNotes(long customerID, long statusPrinted, long invoiceBU_ID, Date startDate, Date endDate, boolean directDeliveries, boolean flag, int invoiceType, boolean tgForecastGen, ArrayList<CustomerActivities> custActivities)
			throws ServerArchipelException;

	/**
	 * Same as the overload above minus the CustomerActivities list.
	 */
	public ArrayList getNotInvoicedNotes(long customerID, long statusPrinted, long invoiceBU_ID, Date startDate, Date endDate, boolean directDeliveries, boolean flag, int invoiceType, boolean tgForecastGen)
			throws ServerArchipelException;

	/**
	 * Takes an int where the date-range overloads take an end date.
	 */
	public ArrayList getNotInvoicedNotes(long customerID, long statusPrinted, long invoiceBU_ID, Date startDate, int number, boolean flag, ArrayList<CustomerActivities> custActivities)
			throws ServerArchipelException;

	public ArrayList getNotInvoicedNotes(long customerID, long statusDelNotePrintedID, long invoiceBU_ID, Date startDate, int number, boolean flag)
			throws ServerArchipelException;

	/**
	 * Adds flag2 before the CustomerActivities list.
	 */
	public ArrayList getNotInvoicedNotes(long customerID, long statusPrinted, long invoiceBU_ID, Date startDate, Date endDate, boolean directDeliveries, boolean flag, int invoiceType, boolean tgForecastGen, boolean flag2, ArrayList<CustomerActivities> custActivities)
			throws ServerArchipelException;

	public ArrayList getNotInvoicedNotes(long customerID, long statusPrinted, long invoiceBU_ID, Date startDate, Date endDate, boolean directDeliveries, boolean flag, int invoiceType, boolean tgForecastGen, boolean flag2)
			throws ServerArchipelException;

	/**
	 * Statuses are a typed list of Status, unlike the raw statuses list in a later
	 * getNotInvoicedNotes overload.
	 */
	public ArrayList getNotesInfo(long customerID, ArrayList<Status> statuses, long id, Date startDate, Date endDate, boolean directEU)
			throws ServerArchipelException;

	/**
	 * Four invoicing writes each take a raw ArrayList of notes together with an InvoiceHeader and
	 * return nothing.
	 */
	public void setDeliveryNotesToInvoiced(ArrayList deliveryNote, InvoiceHeader invoiceHeader)
			throws ServerArchipelException;

	public void updateDeliveryNotesToInvoiced(ArrayList processedDeliveryNotes, InvoiceHeader invoiceHeader)
			throws ServerArchipelException;

	public void insertPNLForInvoiceHeader(ArrayList processedDeliveryNotes, InvoiceHeader invoiceHeader)
			throws ServerArchipelException;

	public void updatePackingNoteContainerToInvoiced(ArrayList processedDeliveryNotes, InvoiceHeader invoiceHeader)
			throws ServerArchipelException;

	/**
	 * Work order ids are typed as Long, and the result is a raw ArrayList.
	 */
	public ArrayList getPackingNotesForTransportCost(ArrayList<Long> workOrdersID, Date startDate, Date endDate)
			throws ServerArchipelException;

	/**
	 * This overload filters by a route control id and an invoice date and has four unnamed flags.
	 */
	public ArrayList getNotInvoicedNotes(long customerID, ArrayList statuses, long invoiceBUID, long routeControlID, Date invoiceDate, boolean flag, boolean flag2, boolean flag3, boolean flag4)
			throws ServerArchipelException;

	/**
	 * The int origin is the second key beside the invoice id.
	 */
	public long getPackingNoteIDForinvoiceAndOrigin(long invoiceID, int number) throws ServerArchipelException;

	public void lockPackingNotes(long currentRouteControlID) throws ServerArchipelException;

	public void updatePackingNoteWithStop(long packingNoteIDForSpecialOrder, Stop stop) throws ServerArchipelException;

	/**
	 * The original driving date and a DeliveryNoteProcessing object are passed in, alongside the
	 * route control id.
	 */
	public void processDeliveryNotesOnCompleteSettlement(long routeControlID, Date originalDrivingDate, DeliveryNoteProcessing deliveryNoteProcessing)
			throws ServerArchipelException;

	/**
	 * Takes InvoiceHeader objects and returns note ids as a list of Long.
	 */
	public ArrayList<Long> getPackingNotesForDeletedTestInvoices(ArrayList<InvoiceHeader> addInvoices)
			throws ServerArchipelException;

	/**
	 * Takes the ids returned by the method above in the same List of Long form.
	 */
	public void updateInvoiceStatus(ArrayList<Long> packingNoteIDs) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList for one stop id.
	 */
	public ArrayList getPackingNotesToMove(long stopID) throws ServerArchipelException;

	/**
	 * Takes the old and new stop ids, a RouteControl, an int and a destination date.
	 */
	public void updatePackingNotesForMoveStop(long stopID, long newStopID, RouteControl rc, int number, Date destDate)
			throws ServerArchipelException;

	/**
	 * Overload that takes a raw list of stops. The next overload takes a single stop id.
	 */
	public void updatePackingNotesForCancelStop(ArrayList stopList) throws ServerArchipelException;

	public void updatePackingNotesForCancelStop(long stopID) throws ServerArchipelException;

	public void updatePackingNotesForStopNumber(long stopID, int prevStopNr) throws ServerArchipelException;

	/**
	 * Returns a list of Boolean for one stop id rather than a single answer.
	 */
	public ArrayList<Boolean> existNotesForCancelStop(long stopId) throws ServerArchipelException;

	public PackingNote getBulkPackingNoteForChild(long childPackingNoteNumber) throws ServerArchipelException;

	/**
	 * Returns a long rather than a boolean, despite the exists prefix.
	 */
	public long existsPackingNoteForDistribPoint(long plantDepartmentId, long distributionPointID)
			throws ServerArchipelException;

	/**
	 * Takes a note number and the id of a workstation plant department.
	 */
	public PackingNote getPNForCRBLWorkstationPlantDep(long noteNumber, long wsPlantDepID)
			throws ServerArchipelException;

	public boolean hasDeliveryScansForPackingNote(long packingNoteNumber) throws ServerArchipelException;

	public ArrayList<PackingNote> getPackingNotesForWeb(SelectionCriteria sc, long customerID)
			throws ServerArchipelException;

	/**
	 * The processed packing notes of the plant that may be e-mailed and are not yet sent (e-mail
	 * status 0), with the contact of their department, delivery point or customer.
	 */
	public ArrayList<obvatia.bl.applicationaccess.SendReportsByEmail.POEmailEntity> getPackingNotesToBeSendByEmail(long plantID)
			throws ServerArchipelException;

	/**
	 * Two block-outscan methods keyed by a customer packing note id. The first names all notes
	 * linked to it, the second the note itself.
	 */
	void blockOutscanForAllLinkedToCustomerPackingNote(long customerPackingNoteID) throws ServerArchipelException;
	void blockOutscanForCustomerPackingNote(long customerPackingNoteID) throws ServerArchipelException;
	/**
	 * Returns a raw ArrayList for customer and business unit. The next method has the same
	 * parameters.
	 */
	ArrayList getOutstandingNotes(long customerID, long businessUnitID) throws ServerArchipelException;
	ArrayList getOutstandingNotInvoicedNotes(long customerID, long businessUnitID) throws ServerArchipelException;
	void updatePackingNoteSignature(long stopID, long noteNumber) throws ServerArchipelException;
	void updatePackingNoteSignature(long stopID) throws ServerArchipelException;
	/**
	 * Takes a Stop object rather than its id.
	 */
	ArrayList<PackingNote> getPackingNotesForStop(Stop stop) throws ServerArchipelException;
	void updatePackingNoteSignatureForDelNotes(long stopID, String noteNumbers) throws ServerArchipelException;

	/**
	 * Range filters come in min/max pairs: depot and pack department codes as Strings, and route,
	 * customer, department, distribution point and note numbers as longs. Three switches select
	 * standard, clean-return and in-progress notes.
	 */
	ArrayList<DTOPackingNote> getPackingNotesForCancel(int selectionOn, Date fromDate, Date toDate, String minDepotCode, String maxDepotCode, long minRouteNo, long maxRouteNo, long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo, long maxDistributionPointNo, long minNoteNo, long maxNoteNo, String minPackDepCode, String maxPackDepCode, boolean bStandardPN, boolean bCleanReturnNotes, boolean bDeliveryNotesInPrg, long businessUnitID) throws ServerArchipelException;

	/**
	 * Takes an int, three booleans and a date, and returns only yes or no.
	 */
	boolean existsNotesBeforeCleanUp(int number, boolean selected, boolean selected2, boolean selected3, Date date) throws ServerArchipelException;

	/**
	 * The three leading booleans select processed, in-progress and cancelled notes. deleteBulk and
	 * deleteBin come after the date.
	 */
	ArrayList<PackingNote> getPackingNotesForCleanUp(boolean processed, boolean inProgress, boolean cancelled, Date date, boolean deleteBulk, boolean deleteBin) throws ServerArchipelException;

	boolean existsNotInvoicedDeliveryNote(long customerID, long weighingCategoryID, Date date, int invoiceMethod) throws ServerArchipelException;

	/**
	 * Keyed by a delivery note remark id.
	 */
	boolean existsPackingNoteLinkedToDeliveryNoteRemark(long deliveryNoteRemarkID) throws ServerArchipelException;

	/**
	 * Returns a raw Collection, so callers must cast.
	 */
	Collection getAllPackingDeliveryNotes(SelectionCriteria sc, boolean flag) throws ServerArchipelException;

	/**
	 * The search value is an Object. Statuses are Strings and origins are Integers.
	 */
	ArrayList getAllPackingNotesForSearchField(Object value, SelectionCriteria sc, ArrayList<String> possibleStatuses, ArrayList<Integer> possibleOrigins) throws ServerArchipelException;

	Collection getCollectionForSalesOrders(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes raw lists of route controls, customers, departments and distribution points. It also
	 * takes a HashMap from customer ids to the DeliveryPoint lists to process.
	 */
	ArrayList<PackingNote> getDeliveryNotesInProgressForCompletenessCheckScans(Date date, ArrayList routecontrols, ArrayList customers, ArrayList departments, ArrayList distributionPoints, long processingBusinessUnitId, long internalBusinessUnitId, PlantDepartment processingPlantDepartment, HashMap<Long,ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed) throws ServerArchipelException;

	/**
	 * asc picks the sort direction of the returned raw ArrayList.
	 */
	ArrayList getDeliveryNotesPerRouteControl(long rcID, boolean asc) throws ServerArchipelException;

	/**
	 * Takes a CallbackObject in the place where getAllPackingNotesForSearchField takes an Object
	 * value.
	 */
	ArrayList getDynamicCollectionForSearchField(CallbackObject pl, SelectionCriteria sc, ArrayList possibleStatusCodes, ArrayList<Integer> possibleOrigins) throws ServerArchipelException;

	PackingNote getLastPackingNote(long distributionPointID) throws ServerArchipelException;

	/**
	 * Returns a PackingNote, not a number, for the given next note number and plant department.
	 */
	PackingNote getNextNoteNumber(long nextNoteNumber, long plantDepartmentID) throws ServerArchipelException;

	ArrayList getNotAssignedDelNotes(RouteControl routeControl) throws ServerArchipelException;

	PackingNote getPackingNoteByNumber(long lastNoteNumber) throws ServerArchipelException;

	ArrayList getPackingNotesForPrintingPackers(ArrayList notes) throws ServerArchipelException;

	/**
	 * Packing department bounds are Strings, and onlyWithModelProducts narrows the result.
	 */
	ArrayList<PackingNote> getPackingNotesForRouteControls(ArrayList routes, String minPackingDep, String maxPackingDep, boolean onlyWithModelProducts) throws ServerArchipelException;

	ArrayList getPackingNotesForWiperSticker(ArrayList packingNoteIDs) throws ServerArchipelException;

	Collection getPrePackingNotesForLinenSmoothener(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Shares the range-pair layout of getPackingNotesForCancel and adds deliveryNotes,
	 * alsoReprintInProgress and mentionReprint switches.
	 */
	ArrayList getNotesForReprint(boolean deliveryNotes, int selectionOn, Date fromDate, Date toDate, String minDepotCode, String maxDepotCode, long minRouteNo, long maxRouteNo, long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo, long maxDistributionPointNo, long minNoteNo, long maxNoteNo, String minPackDepCode, String maxPackDepCode, boolean alsoReprintInProgress, boolean mentionReprint, long businessUnitID) throws ServerArchipelException;

	void queueDeliveryNoteEmail(long pnID) throws ServerArchipelException;

	/**
	 * signed sets the flag for every note of one route control id.
	 */
	void setPackingNotesForRouteToSigned(long rcID, boolean signed) throws ServerArchipelException;

	long getInProcessAtWorkstationID(long pnID) throws ServerArchipelException;
}
