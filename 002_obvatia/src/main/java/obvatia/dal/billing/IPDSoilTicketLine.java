/*
 * Declares child-object persistence for SoilTicketLine, with reasonability lookup and update,
 * finishing method changes, batch line updates, a recalculation of auto soil quantities and a DTO
 * list for one Stop.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SoilReasonability;
import obvatia.bl.billing.SoilTicketLine;
import obvatia.bl.billing.Stop;
import obvatia.dal.IPDPOChild;
import obvatia.dto.ra.SoilTicketLineDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of SoilTicketLine objects, implemented by PDSoilTicketLine.
 */
public interface IPDSoilTicketLine extends IPDPOChild<SoilTicketLine> {

	/**
	 * Takes a PersistentObject, as the ticket-level update in IPDSoilTicket does.
	 */
	public void updateSoilReasonability(PersistentObject po) throws ServerArchipelException;

	/**
	 * Keyed by process business unit, customer, product, size, finishing method and an int day
	 * number.
	 */
	public SoilReasonability getSoilReasonability(long processBusinessUnitID, long customerID, long productID, long sizeID, long finishingMethodID, int dayNumber)
			throws ServerArchipelException;

	/**
	 * Moves lines from sourceFinMethID to destinationFinMethID for the given customer, product and
	 * size; sizeStarID is passed as a separate ID.
	 */
	public ArrayList changeFinishingMethod(long customerID, long productID, long sizeID, long sourceFinMethID, long destinationFinMethID, long sizeStarID)
			throws ServerArchipelException;

	/**
	 * Takes a typed list of lines and returns a single boolean for the whole batch.
	 */
	public boolean updateSoilTicketLine(ArrayList<SoilTicketLine> soilCounts) throws ServerArchipelException;

	/**
	 * newValue and percentage are passed with the key and a start date; dayID is a long here while
	 * dayNumber above is an int.
	 */
	public void recalculateAutoSoilQtyForSoilTicketLine(long customerID, long productID, long sizeID, long fmID, long dayID, Date startDate, int newValue, double percentage)
			throws ServerArchipelException;

	/**
	 * Returns SoilTicketLineDTO objects for one Stop rather than SoilTicketLine entities.
	 */
	public List<SoilTicketLineDTO> getSoilTicketListForRA(Stop stop) throws ServerArchipelException;
}
