/*
 * Declares persistence for BackOrderRequisitionWOL rows: a bulk create and an ID lookup, both
 * keyed by purchase requisition ID, and a boolean check per work order line.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderRequisitionWOL;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of BackOrderRequisitionWOL objects, implemented by PDBackOrderRequisitionWOL.
 */
public interface IPDBackOrderRequisitionWOL extends IPersistenceDelegate<BackOrderRequisitionWOL> {

	/**
	 * The back order execution list is passed as a single String, not as a list of IDs.
	 */
	public void createBackOrderRequisitionWOLForPReqExecutionList(long purchaseRequisitionID, String boExecWolList)
			throws ServerArchipelException;

	public ArrayList<Long> getBackOrderExecutionWOLIDs(long purchaseRequisitionID) throws ServerArchipelException;

	public boolean existsBackOrderRequisitionWOLForWorkOrderLine(long workOrderLineID) throws ServerArchipelException;
}
