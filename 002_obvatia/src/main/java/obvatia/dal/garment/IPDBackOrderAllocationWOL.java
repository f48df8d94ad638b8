/*
 * Declares what a persistence delegate of BackOrderAllocationWOL objects offers beyond the generic
 * IPersistenceDelegate operations. These are reads by selection criteria or by ID, allocated
 * quantities, the next sequence number, and updates and removals keyed by long IDs. Every
 * operation reports failure as ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderAllocationWOL;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of BackOrderAllocationWOL objects, implemented by PDBackOrderAllocationWOL.
 */
public interface IPDBackOrderAllocationWOL extends IPersistenceDelegate<BackOrderAllocationWOL> {

	public ArrayList<BackOrderAllocationWOL> getCollectionForBOE(SelectionCriteria sc) throws ServerArchipelException;

	public int getQtyAllocatedForBackOrderWOL(long stockReservationPerGradeID, int stockType)
			throws ServerArchipelException;

	/**
	 * Returns the quantities as boxed Long values, one list for a single work order line ID.
	 */
	public ArrayList<Long> getAllocatedQuantityForWOL(long wolID, boolean nonUnique) throws ServerArchipelException;

	public int getNextBOAllocationSequence(long boeWOLID) throws ServerArchipelException;

	/**
	 * Gives back a long ID rather than an object, looked up from the execution ID, the srg ID and
	 * the unique flag together.
	 */
	public long getBOAllocationWOLForExecutionSRGUnique(long backOrderExecutionID, long srgID, boolean unique)
			throws ServerArchipelException;

	public void updateBOAllocationWOLQuantity(long boaWOLID, int quantity) throws ServerArchipelException;

	public void removeAllocationsForBackOrderExecutionWOL(long backOrderExecutionID) throws ServerArchipelException;

	public ArrayList<BackOrderAllocationWOL> getBOAllocationWOLForSDOrder(long workOrderID) throws ServerArchipelException;

	public ArrayList<BackOrderAllocationWOL> getBOAllocationWOLForSDOrderLine(long workOrderLineID)
			throws ServerArchipelException;
}
