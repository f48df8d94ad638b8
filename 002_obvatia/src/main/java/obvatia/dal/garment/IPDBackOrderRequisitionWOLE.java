/*
 * Declares persistence for BackOrderRequisitionWOLE rows, most of it keyed by a purchase
 * requisition ID. It fetches BackOrderExecution objects or their Long IDs, bulk creates rows, and
 * loads one row for a pair of requisition and back order line emblem IDs.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderExecution;
import obvatia.bl.garment.BackOrderRequisitionWOLE;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of BackOrderRequisitionWOLE objects, implemented by PDBackOrderRequisitionWOLE.
 */
public interface IPDBackOrderRequisitionWOLE extends IPersistenceDelegate<BackOrderRequisitionWOLE> {

	public ArrayList<BackOrderExecution> getBackOrderExecutionWOLECollectionForPurchaseRequisition(long purchaseRequisitionID)
			throws ServerArchipelException;

	/**
	 * As in the WOL requisition delegate, the list of executions travels as one String.
	 */
	public void createBackOrderRequisitionWOLEForPReqExecutionList(long purchaseRequisitionID, String boExecWoleList)
			throws ServerArchipelException;

	public BackOrderRequisitionWOLE getBackOrderRequisitionWOLE(long purchaseRequisitionID, long backOrderLineEmblemID)
			throws ServerArchipelException;

	public ArrayList<Long> getBackOrderExecutionWOLEIDs(long purchaseRequisitionID) throws ServerArchipelException;

	public boolean existsBackOrderRequisitionWOLEForWOLE(long workOrderLineEmblemID) throws ServerArchipelException;
}
