/*
 * Declares what a persistence delegate of BackOrderAllocationWOLE objects offers beyond the
 * generic IPersistenceDelegate operations. These are reads by selection criteria or by ID,
 * allocated quantities, the next sequence number, and updates and removals keyed by long IDs.
 * Every operation reports failure as ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderAllocationWOLE;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of BackOrderAllocationWOLE objects, implemented by PDBackOrderAllocationWOLE.
 */
public interface IPDBackOrderAllocationWOLE extends IPersistenceDelegate<BackOrderAllocationWOLE> {

	public ArrayList<BackOrderAllocationWOLE> getCollectionForBOEE(SelectionCriteria sc) throws ServerArchipelException;

	public int getQtyAllocatedForBackOrderWOLE(long stockReservationPerGradeID, int stockType)
			throws ServerArchipelException;

	public int getNextBOAllocationSequence(long boeWOLID) throws ServerArchipelException;

	/**
	 * Gives back a long ID rather than an object, looked up from the execution ID, the srg ID and
	 * the unique flag together.
	 */
	public long getBOAllocationWOLEForExecutionSRGUnique(long backOrderExecutionID, long srgID, boolean unique)
			throws ServerArchipelException;

	public void updateBOAllocationWOLEQuantity(long boaWOLEID, int quantity) throws ServerArchipelException;

	/**
	 * Takes the execution ID, not an allocation ID, as its key.
	 */
	public void removeAllocationsForBackOrderExecutionWOLE(long backOrderExecutionID) throws ServerArchipelException;

	public ArrayList<BackOrderAllocationWOLE> getBOAllocationWOLEForSDOrder(long workOrderID)
			throws ServerArchipelException;

	public ArrayList<BackOrderAllocationWOLE> getBOAllocationWOLEForSDOrderLine(long workOrderLineID)
			throws ServerArchipelException;
}
