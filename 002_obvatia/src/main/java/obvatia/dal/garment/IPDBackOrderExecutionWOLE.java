/*
 * Declares what a persistence delegate of BackOrderExecutionWOLE objects offers beyond those of
 * IPDPOChild. These are reads by selection criteria, supplier, purchase requisition and purchase
 * order line detail, and quantity and sequence queries. It also covers yes/no link checks and
 * updates of error code, quantity and supplier product size, keyed by long IDs. Every operation
 * reports failure as ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderExecutionWOLE;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of BackOrderExecutionWOLE objects, implemented by PDBackOrderExecutionWOLE.
 */
public interface IPDBackOrderExecutionWOLE extends IPDPOChild<BackOrderExecutionWOLE> {

	public void updateBOEWOLEErrorCode(long boeWOLEID, int errorCode) throws ServerArchipelException;

	public ArrayList<BackOrderExecutionWOLE> getBOExecutionWOLECollectionForExternalSupplier(SelectionCriteria conditions)
			throws ServerArchipelException;

	public ArrayList<BackOrderExecutionWOLE> getBOExecutionWOLECollectionForInternalSupplier(SelectionCriteria conditions)
			throws ServerArchipelException;

	public long getQtyForBackOrder(long backOrderWOLEID, int type) throws ServerArchipelException;

	/**
	 * Gives back a long ID rather than an object, looked up from the back order line ID and the
	 * supplier ID.
	 */
	public long getBOExecutionForWOLEAndSupplier(long backOrderWOLEID, long supplierID) throws ServerArchipelException;

	public int getNextBOExecutionSequence(long backOrderWOLEID) throws ServerArchipelException;

	public void updateBOEWOLEQuantity(long boeWOLEID, int quantity) throws ServerArchipelException;

	/**
	 * One of two separate yes/no checks on the same execution ID, this one for the purchase
	 * requisition link; the next one is for the purchase order link.
	 */
	public boolean isBOEWOLELinkedToPurchaseRequisition(long backOrderExecutionWOLEID) throws ServerArchipelException;

	public boolean isBOEWOLELinkedToPurchaseOrder(long backOrderExecutionWOLEID) throws ServerArchipelException;

	public boolean existsBackOrderExecutionWOLEOnPurchaseRequisitionForWO(long woID) throws ServerArchipelException;

	public int getQtyOnBackOrderExecutionWOLE(long backOrderExecutionID) throws ServerArchipelException;

	public List<BackOrderExecutionWOLE> getBOExecutionForPurchaseRequisition(long purchaseRequisitionID)
			throws ServerArchipelException;

	public void deleteBackOrderExecutionsLinkedToPREQ(long purchaseRequisitionID) throws ServerArchipelException;

	public List<BackOrderExecutionWOLE> getBOExecutionsForPOLD(long purchaseOrderLineDetailID)
			throws ServerArchipelException;

	public void updateBOEWOLQuantity(long boeWOLID, int quantity) throws ServerArchipelException;

	/**
	 * Takes a purchase requisition ID rather than an execution ID, with the aggregated supplier
	 * product size ID to write.
	 */
	public void updateBOEWOLESupplierProductSize(long purchaseRequisitionID, long aggSupplierProductSizeID)
			throws ServerArchipelException;
}
