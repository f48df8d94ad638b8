/*
 * Declares persistence of work order line reservations, addressed by work order line, stock type
 * and stock reservation ID, and optionally a sequence number. It hands out the last free sequence
 * of a work order, removes reservations, locks the reservations of a line, and answers existence
 * and reserved-quantity queries per line, order, alternative size or selection criteria.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Data access of WorkOrderLineReservation objects, implemented by PDWorkOrderLineReservation.
 */
public interface IPDWorkOrderLineReservation extends IPersistenceDelegate<WorkOrderLineReservation> {

	public long getLastFreeSequence(long woID) throws ServerArchipelException;

	public void removeWorkOrderLineReservation(long workOrderLineID, int stocktype, long stockReservationID)
			throws ServerArchipelException;

	/**
	 * Unlike the overload above, this one also narrows the removal by the sequence number.
	 */
	public void removeWorkOrderLineReservation(long workOrderLineID, int stocktype, long stockReservationID, long seqNr)
			throws ServerArchipelException;

	/**
	 * Declares SQLException rather than ServerArchipelException, so callers must handle the JDBC
	 * error themselves.
	 */
	public void loadInfoWithCheck(WorkOrderLineReservation obj) throws SQLException;

	/**
	 * The list is a raw ArrayList, so callers cast its elements.
	 */
	public ArrayList lockAllWorkOrderlineReservation(long workOrderLineID, boolean summarizeQtyNonUnique)
			throws ServerArchipelException;

	public boolean existWorkOrderlineReservationWithQty(long workOrderID) throws ServerArchipelException;

	public boolean existsWorkOrderlineReservation(long workOrderLineID) throws ServerArchipelException;

	public boolean existsWorkOrderlineReservationForAlternativeSize(long sizeDefID, long productID, int stockType, long workOrderLineID)
			throws ServerArchipelException;

	public boolean existsWorkOrderlineReservation(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getWorkOrderlineReservationsGrade(long workOrderLineID) throws ServerArchipelException;

	public long getQtyReservedForSRPG(long srpgID, SelectionCriteria sc) throws ServerArchipelException;

	public int getQuantityReservedPerWOL(long workOrderLineID) throws ServerArchipelException;
}
