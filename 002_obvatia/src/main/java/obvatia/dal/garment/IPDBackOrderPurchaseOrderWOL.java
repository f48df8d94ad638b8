/*
 * Declares persistence for BackOrderPurchaseOrderWOL rows beyond the inherited generic operations,
 * and every call can fail with ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderPurchaseOrderWOL;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of BackOrderPurchaseOrderWOL objects, implemented by PDBackOrderPurchaseOrderWOL.
 */
public interface IPDBackOrderPurchaseOrderWOL extends IPersistenceDelegate<BackOrderPurchaseOrderWOL> {

	/**
	 * Creates rows for one purchase order line detail from a list of Long IDs and returns nothing.
	 */
	public void createBackOrderPurchaseWOLForPreqExecutionList(long purchaseOrderLineDetailID, ArrayList<Long> boExecWolList)
			throws ServerArchipelException;

	public boolean existsBackOrderPurchaseOrderWOLForWorkOrderLine(long workOrderLineID) throws ServerArchipelException;

	/**
	 * Takes the same single work order line ID as the check above; its name narrows it to purchase
	 * orders not yet approved.
	 */
	public boolean existsBackOrderPurchaseOrderWOLForWorkOrderLineForNotApprovedPO(long workOrderLineID)
			throws ServerArchipelException;
}
