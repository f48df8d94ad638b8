/*
 * Extends the persistence delegate for PurchaseRequisition with requisition builders and lookups
 * driven by SelectionCriteria. It adds quantity updates, a delete, an aggregate check and a
 * quantity sum keyed by stockroom, supplier and ordering term. Most lists are typed
 * ArrayList<PurchaseRequisition>, and a few are List. Every method throws ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.product.DTOSupplierOrderingTerm;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of PurchaseRequisition objects, implemented by PDPurchaseRequisition.
 */
public interface IPDPurchaseRequisition extends IPersistenceDelegate<PurchaseRequisition> {

	/**
	 * The build and lookup methods come in WOL and WOLEmblem pairs with matching parameters.
	 */
	public ArrayList<PurchaseRequisition> buildWOLPurchaseRequisitions(long legalEntityStockRoomID, SelectionCriteria sc)
			throws ServerArchipelException;

	public ArrayList<PurchaseRequisition> buildWOLEmblemPurchaseRequisitions(long legalEntityStockRoomID, SelectionCriteria sc)
			throws ServerArchipelException;

	public ArrayList<PurchaseRequisition> getAllPurchaseRequisitions(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList<PurchaseRequisition> getExistingPurchaseRequisitionsWOL(SelectionCriteria sc)
			throws ServerArchipelException;

	public ArrayList<PurchaseRequisition> getExistingPurchaseRequisitionsWOLEmblem(SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * Returns one detailed requisition, while getBackOrderLinesForPurchaseRequisition returns its
	 * back order lines as a single BackOrderExecutionWOL.
	 */
	public PurchaseRequisition getDetailedPurchaseRequisition(long purchaseRequisitionID) throws ServerArchipelException;

	public BackOrderExecutionWOL getBackOrderLinesForPurchaseRequisition(long purchaseRequisitionID)
			throws ServerArchipelException;

	public List<PurchaseRequisition> getAllPurchaseRequisitionsForLinkToReplenishmentPO(SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * Takes both the requisition ID and a PurchaseRequisition object carrying the quantities.
	 */
	public void updateQuantitiesForPREQ(long purchaseRequisitionID, PurchaseRequisition pr) throws ServerArchipelException;

	public List<String> getLaundryProductCodesForAggregatePREQ(long stockroomID, long supplierOrderingTermID)
			throws ServerArchipelException;

	public void deletePurchaseRequisitionsLinkedToReplenishmentWO(long purchaseRequisitionID)
			throws ServerArchipelException;

	/**
	 * Needs all four keys: ordering term, stockroom, supplier and int delivery days.
	 */
	public boolean existsAggregatedPurchaseRequisitionOtherUser(long supplierOrderingTermID, long stockroomID, long supplierID, int deliveryDays)
			throws ServerArchipelException;

	/**
	 * Reads its keys from a DTOSupplierOrderingTerm. checkDeliveryTerm decides whether the
	 * delivery term also applies, and the result is an int quantity.
	 */
	public int getAggregatedPurchaseRequisitionQty(DTOSupplierOrderingTerm dto, boolean checkDeliveryTerm)
			throws ServerArchipelException;
}
