/*
 * Declares the ClientDeliveryNote queries and updates on top of the operations inherited from
 * IPersistenceDelegate<ClientDeliveryNote>. They cover notes and note IDs within batches, lists
 * for printing, sorting and reports, invoicing queries, and bulk updates of delivery dates,
 * routes, stops and packing-note links. Every Date is java.sql.Date, whether written in full or
 * taken through the import. Many lists are raw ArrayList, so the signatures do not fix their
 * element type.
 */
package obvatia.dal.pwb;

import obvatia.bl.applicationaccess.ProcessSaperionPDFArchiving;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ResidentialDeliveryNoteLine;
import obvatia.bl.pwb.ResidentialDeliveryNoteLineWeight;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.pwb.DTOClientDeliveryNote;
import obvatia.dto.pwb.DTOClientDeliveryNoteForWeb;
import obvatia.dto.ra.ProductCountsDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SendReportsFromServer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data access of ClientDeliveryNote objects, implemented by PDClientDeliveryNote.
 */
public interface IPDClientDeliveryNote extends IPersistenceDelegate<ClientDeliveryNote> {

	/**
	 * Every parameter is a primitive except the two dates, so only minDate and maxDate can be
	 * passed as null.
	 */
	public ArrayList getCollectionForClientDeliveryNoteReport(long buID, long customerID, long minDepartment, long maxDepartment, long minClient, long maxClient, int year, int week, long minBatchnr, long maxBatchnr, long minNote, long maxNote, java.sql.Date minDate, java.sql.Date maxDate)
			throws ServerArchipelException;

	public Batch getBatchForPresort(long clientID, java.sql.Date date) throws ServerArchipelException;

	/**
	 * Looks up by buCode, a String, not by an ID.
	 */
	public long getNoteNumber(String buCode) throws ServerArchipelException;

	public ArrayList getCollectionForClient(long clientID, java.sql.Date fromDate, boolean onlyNotInvoiced)
			throws ServerArchipelException;

	public DistributionPoint getDistributionPoint(long clientDeliveryNoteID) throws ServerArchipelException;

	public int getNumberOfClientDelNotesInBatch(long batchID, int cdnOrigin) throws ServerArchipelException;

	/**
	 * Two overloads; the second adds onlyOpenCDNs, and both return a long for a client, batch and
	 * origin.
	 */
	public long getClientDelNoteIDInBatch(long clientID, long batchID, int origin) throws ServerArchipelException;

	public long getClientDelNoteIDInBatch(long clientID, long batchID, int origin, boolean onlyOpenCDNs)
			throws ServerArchipelException;

	public long getClientDelNoteIDInBatchFromOutscan(long batchID, long uriID) throws ServerArchipelException;

	public long getAnyClientDelNoteIDInBatch(long customerID, long batchID, long departmentID)
			throws ServerArchipelException;

	public long getClientDelNoteIDInBulkBatch(long clientID, long masterBatchID) throws ServerArchipelException;

	public ArrayList getCollectionForSort(long batchID, long customerID, long routeID, int presortNumber, int sortOrder)
			throws ServerArchipelException;

	public int getHighestSequenceNumberInBatch(long batchID) throws ServerArchipelException;

	public int getHighestBoxNumberInBatch(long batchID, int presortnr) throws ServerArchipelException;

	public boolean isNoteInvoiced(long clientDeliveryNoteId) throws ServerArchipelException;

	public boolean isNoteAlreadyCorrected(long correctedNoteId, long correctionNoteId) throws ServerArchipelException;

	public ArrayList<ClientDeliveryNote> getClientDelNotesInBatchForPaterNoster(long batchID)
			throws ServerArchipelException;

	/**
	 * Besides the filters, it takes a raw list of notes and a bInscan flag, and returns a typed
	 * List.
	 */
	public List<ClientDeliveryNote> getClientDelNotesInBatchForPrint(long batchID, int customerFilter, int presortNumber, ArrayList clientDelNotes, boolean bInscan)
			throws ServerArchipelException;

	/**
	 * The second overload adds printQueResidentialLabel and clientInvoicedBasedOn to the same
	 * seven parameters.
	 */
	public ArrayList getNotInvoicedClientDelNotes(long businessUnitID, long customerID, long clientID, Date startDate, Date endDate, int invoiceWeigth, boolean tgForecastGen)
			throws ServerArchipelException;

	public ArrayList getNotInvoicedClientDelNotes(long businessUnitID, long customerID, long clientID, Date startDate, Date endDate, int invoiceWeigth, boolean tgForecastGen, boolean printQueResidentialLabel, int clientInvoicedBasedOn)
			throws ServerArchipelException;

	/**
	 * Takes the notes as a raw ArrayList.
	 */
	public void setNotesToInvoiced(ArrayList cdns) throws ServerArchipelException;

	public boolean existsDeliveryHistory(long invoiceLineID) throws ServerArchipelException;

	public ArrayList getNotesInfo(long invoiceBU, long customerID, Date startDate, Date toDate)
			throws ServerArchipelException;

	public boolean getChangeDelDateInBatch(long batchID) throws ServerArchipelException;

	public void updateDelDateInBatch(long batchID, Date newDate) throws ServerArchipelException;

	public Date getMinDeliveryDateInBatch(long batchID) throws ServerArchipelException;

	public ArrayList<DTOClientDeliveryNoteForWeb> getClientDeliveryNotes(long clientID) throws ServerArchipelException;

	public ArrayList getClientDelNotesForDirectInvoice(long businessUnitID, ArrayList batches)
			throws ServerArchipelException;

	public ArrayList getNotInvoicedClientDelNotesDirect(ArrayList cdnIDs, boolean tgForecastGen)
			throws ServerArchipelException;

	public ArrayList updateCDNForSortDeviceScan(long batchID, long ltxSortSessionID) throws ServerArchipelException;

	/**
	 * clientInvoicedBasedOn is an int here, as in the second getNotInvoicedClientDelNotes.
	 */
	public int getSpecialChargeQty(long specialChargeID, long deliveryNoteID, int clientInvoicedBasedOn)
			throws ServerArchipelException;

	public ArrayList getNotInvoicedClientDelNotesForCappedClient(long businessUnitID, long customerID, long clientID, Date startDate, Date endDate, boolean tgForecastGen, boolean printQueResidentialLabel)
			throws ServerArchipelException;

	/**
	 * This method and the next two take the same note, finishing-method and maxSort arguments, and
	 * return a boolean, a single note and a map from notes to longs in turn.
	 */
	public boolean exceedsMaxSort(long clientDeliveryNoteID, long finishingMethodID, long maxSort)
			throws ServerArchipelException;

	public ClientDeliveryNote determineAdditionalClientDeliveryNote(long clientDeliveryNoteID, long finishingMethodID, long maxSort)
			throws ServerArchipelException;

	public HashMap<ClientDeliveryNote,Long> getNotFullCDN(long clientDeliveryNoteID, long finishingMethodID, long maxSort)
			throws ServerArchipelException;

	public long duplicateClientDeliveryNote(long clientDeliveryNoteID, long batchID) throws ServerArchipelException;

	public void cancelClientDeliveryNote(long clientDeliveryNoteID) throws ServerArchipelException;

	/**
	 * Takes a report sender, a plant ID and the archiving process object, and returns nothing.
	 */
	public void exportToSaperionPDFArchiving(SendReportsFromServer sendReportsFromServer, long plantID, ProcessSaperionPDFArchiving process)
			throws ServerArchipelException;

	public ArrayList<DTOClientDeliveryNote> getClientDelNotesInBatch(long batchID) throws ServerArchipelException;

	public ClientDeliveryNote getClientDelNoteForEmptyBox(long clientID, long batchID) throws ServerArchipelException;

	public ArrayList<ResidentialDeliveryNoteLine> getClientDelNoteLinesNotCompletedPN(long batchID, int presortNumber)
			throws ServerArchipelException;

	public ArrayList<ResidentialDeliveryNoteLineWeight> getClientDelNoteWeightLinesNotCompletedPN(long batchID, int presortNumber)
			throws ServerArchipelException;

	/**
	 * This setter and the next take the same key of batch, customer, distribution point, delivery
	 * point, processBuID, internalBuID and presort number; the next also takes the date, route and
	 * stop values.
	 */
	public void setPackingNoteForClientDeliveryNotes(long packingNoteID, long batchID, long customerID, long distributionPointID, long deliveryPointID, long processBuID, long internalBuID, int presortNumber)
			throws ServerArchipelException;

	public void setDeliveryDateAndRouteInfoForClientDeliveryNotes(Date delDate, long routeID, int stopNumber, long routeControlID, long stopID, long batchID, long customerID, long distributionPointID, long deliveryPointID, long processBuID, long internalBuID, int presortNumber)
			throws ServerArchipelException;

	public void syncDeliveryDateWithResidentialDeliveryNote(long clientDeliveryNoteId, Date newDeliveryDate)
			throws ServerArchipelException;

	public ArrayList<PackingNote> getResidentialDeliveryNotesForBatch(long batchID, int presortNumber)
			throws ServerArchipelException;

	public void updateDelDateAndRouteInfo(long cdnID, Date newDate, long routeID, int stopNumber, long routeControlID, long stopID)
			throws ServerArchipelException;

	/**
	 * Two overloads; the second adds a presort number, typed long here though other methods take
	 * it as an int.
	 */
	public void updateClosingDate(long batchID) throws ServerArchipelException;

	public void updateClosingDate(long batchID, long presortNumber) throws ServerArchipelException;

	public void updateClientDeliveryNotesForMoveStop(long oldStopID, long newStopID, RouteControl rc, int stopnr, Date newDate)
			throws ServerArchipelException;

	/**
	 * Overloads for a single stop ID or a raw list of stops.
	 */
	public void updateClientDeliveryNotesForCancelStop(long stopID) throws ServerArchipelException;

	public void updateClientDeliveryNotesForCancelStop(ArrayList stopList) throws ServerArchipelException;

	public void updateClientDeliveryNotesForStopNumber(long stopID, int stopnr) throws ServerArchipelException;

	/**
	 * Returns an int, unlike the void update methods around it.
	 */
	public int updateClientDeliveryNotesForCustomerRouteDate(long customerID, long routeID, Date deliveryDate, long stopID, long routeControlID, int stopnr, long deliveryPointID)
			throws ServerArchipelException;

	public ArrayList<ClientDeliveryNote> getNotAssignedCDNs(RouteControl rc) throws ServerArchipelException;

	public void linkCNDToRC(RouteControl rc, ClientDeliveryNote cdn, Stop stop) throws ServerArchipelException;

	public void updateAllCDNsBelongingToPN(Stop stop, long pn_id) throws ServerArchipelException;

	public boolean existMultipleDeliveryDatesInBatch(long batchID) throws ServerArchipelException;

	public List<String> getPackingNoteStatusForClientDelNotesInBatch(long batchID) throws ServerArchipelException;

	/**
	 * Takes typed Stop objects, where the single-stop update above takes plain IDs.
	 */
	public void batchUpdateClientDeliveryNotesForCustomerRouteDate(ArrayList<Stop> stops) throws ServerArchipelException;

	/**
	 * This method and the next both take a uniqueResidentialItemID and return one note.
	 */
	public ClientDeliveryNote getClientDelNoteForResidentialItem(long uniqueResidentialItemID)
			throws ServerArchipelException;

	public ClientDeliveryNote getClientDelNoteForURI(long uniqueResidentialItemID) throws ServerArchipelException;

	/**
	 * Takes a typed list of note IDs and a language ID.
	 */
	public ArrayList<ProductCountsDTO> getProductCountsForCDNList(ArrayList<Long> cdnIDlist, long langID)
			throws ServerArchipelException;

	/**
	 * Takes a list of Long and returns an int.
	 */
	public int getResidentialInscansForCDNList(ArrayList<Long> templist) throws ServerArchipelException;
}
