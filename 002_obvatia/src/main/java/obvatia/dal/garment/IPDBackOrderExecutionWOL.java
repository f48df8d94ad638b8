/*
 * Declares what a persistence delegate of BackOrderExecutionWOL objects offers beyond those of
 * IPDPOChild. These are lookups by supplier, work order line, purchase requisition and purchase
 * order line detail, and quantity and sequence queries. It also covers yes/no link checks and
 * updates of error code, quantity, quantity filled and supplier product size. Every operation
 * reports failure as ServerArchipelException, and each one is keyed by long IDs except the
 * criteria reads and the requisition-based lookup.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of BackOrderExecutionWOL objects, implemented by PDBackOrderExecutionWOL.
 */
public interface IPDBackOrderExecutionWOL extends IPDPOChild<BackOrderExecutionWOL> {

	public void updateBOEWOLErrorCode(long boeWOLID, int errorCode) throws ServerArchipelException;

	/**
	 * The external and internal supplier reads share one signature, taking selection criteria and
	 * returning an ArrayList, while the ID-keyed reads below return a List.
	 */
	public ArrayList<BackOrderExecutionWOL> getBOExecutionWOLCollectionForExternalSupplier(SelectionCriteria conditions)
			throws ServerArchipelException;

	public ArrayList<BackOrderExecutionWOL> getBOExecutionWOLCollectionForInternalSupplier(SelectionCriteria conditions)
			throws ServerArchipelException;

	/**
	 * Gives back a long ID rather than an object, looked up from the back order line ID and the
	 * supplier ID.
	 */
	public long getBOExecutionForWOLAndSupplier(long backOrderWOLID, long supplierID) throws ServerArchipelException;

	public long getQtyForBackOrder(long backOrderWOLID, int type) throws ServerArchipelException;

	public int getNextBOExecutionSequence(long backOrderWOLID) throws ServerArchipelException;

	public void updateBOEWOLQuantity(long boeWOLID, int quantity) throws ServerArchipelException;

	/**
	 * One of two separate yes/no checks on the same execution ID, this one for the purchase
	 * requisition link; the next one is for the purchase order link.
	 */
	public boolean isBOEWOLLinkedToPurchaseRequisition(long backOrderExecutionWOLID) throws ServerArchipelException;

	public boolean isBOEWOLLinkedToPurchaseOrder(long backOrderExecutionWOLID) throws ServerArchipelException;

	public boolean existsBackOrderExecutionWOLOnPurchaseRequisitionForWO(long woID) throws ServerArchipelException;

	public List<BackOrderExecutionWOL> getBOExecutionForWOL(long workOrderLineID) throws ServerArchipelException;

	public int getQtyOnBackOrderExecutionWOL(long backOrderExecutionID) throws ServerArchipelException;

	/**
	 * The only lookup here that takes a whole PurchaseRequisition object instead of an ID.
	 */
	public List<BackOrderExecutionWOL> getBOExecutionForLinkingPREQToReplenishmentPO(PurchaseRequisition purchaseRequisition)
			throws ServerArchipelException;

	public List<BackOrderExecutionWOL> getBOExecutionForPurchaseRequisition(long purchaseRequisitionID)
			throws ServerArchipelException;

	public void deleteBackOrderExecutionsLinkedToPREQ(long purchaseRequisitionID) throws ServerArchipelException;

	public List<BackOrderExecutionWOL> getReplenishmentBOExecutionsForPOLD(long purchaseOrderLineDetailID)
			throws ServerArchipelException;

	public List<BackOrderExecutionWOL> getBOExecutionsForPOLD(long purchaseOrderLineDetailID)
			throws ServerArchipelException;

	public List<BackOrderExecutionWOL> getBOExecutionsForIssueSDO(long workOrderLineID, long internalSupplierID)
			throws ServerArchipelException;

	public void updateBOEWOLQuantityFilled(long boeWOLID, int quantityFilled) throws ServerArchipelException;

	/**
	 * Takes a purchase requisition ID rather than an execution ID, with the aggregated supplier
	 * product size ID to write.
	 */
	public void updateBOEWOLSupplierProductSize(long purchaseRequisitionID, long aggSupplierProductSizeID)
			throws ServerArchipelException;
}
