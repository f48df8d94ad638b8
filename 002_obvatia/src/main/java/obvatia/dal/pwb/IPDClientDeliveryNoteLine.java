/*
 * Extends the IPDPOChild contract for ClientDeliveryNoteLine with lookups by parent or by four
 * IDs, per-batch and per-presort-number queries, counting-line creation, invoicing reads and
 * writes, and an update driven by a UniqueResidentialItem. Every method declares
 * ServerArchipelException, so each call must catch or rethrow it. Several methods take or return a
 * raw ArrayList, so the compiler does not check element types there and callers must cast.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of ClientDeliveryNoteLine objects, implemented by PDClientDeliveryNoteLine.
 */
public interface IPDClientDeliveryNoteLine extends IPDPOChild<ClientDeliveryNoteLine> {

	/**
	 * Takes a parent ID and a boolean. Unlike most lists in this interface, the result is typed to
	 * ClientDeliveryNoteLine.
	 */
	public ArrayList<ClientDeliveryNoteLine> loadAll(long parentID, boolean loadDetails) throws ServerArchipelException;

	/**
	 * Has the same four-ID parameter list as getUniqueClientDeliveryNoteLine, but returns the line
	 * object rather than a long.
	 */
	public ClientDeliveryNoteLine getClientDeliveryNoteLine(long clientDeliveryNoteID, long productID, long sizeID, long finishingID)
			throws ServerArchipelException;

	public long getUniqueClientDeliveryNoteLine(long clientDeliveryNoteID, long productID, long sizeID, long finishingID)
			throws ServerArchipelException;

	/**
	 * The boolean is passed along with the client ID. The result is a raw ArrayList.
	 */
	public ArrayList getDelayedProducts(long clientID, boolean outstandingOnly) throws ServerArchipelException;

	/**
	 * Takes four IDs and then four int counts in the order scannedIN, countedIN, scannedOUT,
	 * countedOUT. All four counts are plain ints, so the compiler will not catch two of them
	 * passed in swapped positions.
	 */
	public long updateLine(long cdnID, long productID, long sizeID, long fmID, int scannedIN, int countedIN, int scannedOUT, int countedOUT)
			throws ServerArchipelException;

	public ArrayList getMissingProducts(long batchID, long clientID, int presortNumber) throws ServerArchipelException;

	public ArrayList getIncompleteDeliveryNotes(long batchID, int presortNumber) throws ServerArchipelException;

	public int countDeliveryNoteLineNotCountedOut(long batchID, int presortNumber) throws ServerArchipelException;

	public ArrayList<ClientDeliveryNoteLine> addClientDeliveryNoteLinesForCounting(long customerID, long clientId, long clientDeliveryNoteID, Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * Has the same seven parameters as getNotInvoicedLinesForCappedClient, so only the method name
	 * tells the two apart. The dates are java.sql.Date.
	 */
	public ArrayList getNotInvoicedLines(long businessUnitID, long customerID, long clientID, Date startDate, Date endDate, boolean tgForecastGen, int clientInvoicedBasedOn)
			throws ServerArchipelException;

	public ArrayList getNotInvoicedLinesForCappedClient(long businessUnitID, long customerID, long clientID, Date startDate, Date endDate, boolean tgForecastGen, int clientInvoicedBasedOn)
			throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList, so nothing checks at compile time what the list holds.
	 */
	public void setLinesToInvoiced(ArrayList cdnLines) throws ServerArchipelException;

	public ArrayList getNotInvoicedLinesDirect(ArrayList cdnIDs, boolean tgForecastGen) throws ServerArchipelException;

	/**
	 * This is the only method here keyed by a UniqueResidentialItem rather than by IDs.
	 */
	public ClientDeliveryNoteLine updateCDNLineAndLineScan(UniqueResidentialItem uri) throws ServerArchipelException;
}
