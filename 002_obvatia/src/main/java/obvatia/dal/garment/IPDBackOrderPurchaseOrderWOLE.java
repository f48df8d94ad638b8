/*
 * Declares persistence for BackOrderPurchaseOrderWOLE rows on top of the generic delegate: one
 * bulk create and four boolean checks. Two of the checks are keyed by a work order line emblem ID
 * and two by a work order ID.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderPurchaseOrderWOLE;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of BackOrderPurchaseOrderWOLE objects, implemented by PDBackOrderPurchaseOrderWOLE.
 */
public interface IPDBackOrderPurchaseOrderWOLE extends IPersistenceDelegate<BackOrderPurchaseOrderWOLE> {

	/**
	 * Unlike the requisition variant, the IDs arrive as an ArrayList of Long rather than as a
	 * String.
	 */
	public void createBackOrderPurchaseWOLEForPreqExecutionList(long purchaseOrderLineDetailID, ArrayList<Long> boExecWoleList)
			throws ServerArchipelException;

	public boolean existsBackOrderPurchaseOrderWOLEForWOLE(long workOrderLineEmblemID) throws ServerArchipelException;

	public boolean existsBackOrderPurchaseOrderWOLEForWOLEForNotApprovedPO(long workOrderLineEmblemID)
			throws ServerArchipelException;

	public boolean existsBackOrderExecutionWOLEOnPurchaseOrderForWO(long woID) throws ServerArchipelException;

	public boolean existsBackOrderExecutionWOLEOnPurchaseOrderWaitingForApprovalForWO(long woID)
			throws ServerArchipelException;
}
