/*
 * Generic delegate for PrintQueueResidentialItem with DTO listing, job processing, client delivery
 * note updates, invoicing and per-client queries. Two overloads of
 * updateAllPrintQueueResidentialItem differ in their keys: one takes a client delivery note, a
 * client and two prices, the other takes a list of IDs and a charge flag. Several methods return
 * raw ArrayLists, so callers cast the elements.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOPrintQueueResidentialItem;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of PrintQueueResidentialItem objects, implemented by PDPrintQueueResidentialItem.
 */
public interface IPDPrintQueueResidentialItem extends IPersistenceDelegate<PrintQueueResidentialItem> {

	/**
	 * Returns DTOPrintQueueResidentialItem objects filtered by SelectionCriteria.
	 */
	public ArrayList<DTOPrintQueueResidentialItem> getDTOCollection(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes one print queue ID and returns nothing.
	 */
	public void setPrintQueueToProcessed(long printQueueID) throws ServerArchipelException;

	/**
	 * Scoped by label printer ID; returns a raw ArrayList.
	 */
	public ArrayList getNotProcessedJobs(long labelPrinterID) throws ServerArchipelException;

	/**
	 * Takes the item to complete and returns nothing.
	 */
	public void loadAdditionalPrintInformation(PrintQueueResidentialItem printQueue) throws ServerArchipelException;

	/**
	 * Links one item ID to a client delivery note ID.
	 */
	public void updateClientDeliveryNote(long uiID, long clientDeliveryNoteID) throws ServerArchipelException;

	/**
	 * Takes a client delivery note ID, a client ID and two double prices.
	 */
	public void updateAllPrintQueueResidentialItem(long clientDeliveryNoteID, long clientID, double price, double patchprice)
			throws ServerArchipelException;

	/**
	 * Returns a double amount for one client delivery note.
	 */
	public double getAmountForClientDeliveryNote(long clientDeliveryNoteID) throws ServerArchipelException;

	/**
	 * Takes a business unit, a raw ArrayList of client delivery notes and a boolean flag.
	 */
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, ArrayList cDeliveryNotes, boolean tgForecastGen)
			throws ServerArchipelException;

	/**
	 * Takes only the raw list of lines, with no invoice header, unlike
	 * IPDPrintQueue.setLinesToInvoiced.
	 */
	public void setLinesToInvoiced(ArrayList pqLines) throws ServerArchipelException;

	/**
	 * Scoped by client ID and a java.sql.Date start date.
	 */
	public ArrayList getPrintQueueResidentialItemsPerClient(long clientID, java.sql.Date fromDate)
			throws ServerArchipelException;

	/**
	 * Overload keyed by a raw list of item IDs and a boolean charge flag instead of a delivery
	 * note and prices.
	 */
	public void updateAllPrintQueueResidentialItem(ArrayList pqriIDs, boolean charge) throws ServerArchipelException;
}
