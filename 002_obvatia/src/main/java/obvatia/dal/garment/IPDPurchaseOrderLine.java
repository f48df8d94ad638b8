/*
 * Extends IPDPOChild for PurchaseOrderLine with collection queries, quantity updates, export reads
 * and check-in lists. Most keys are purchase order line or header IDs. Some methods key by work
 * order line, supplier product or stock reservation per grade instead. Collections come back as
 * raw or typed ArrayLists or as List<DTOPurchaseOrderLine>. Every method throws
 * ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.dal.IPDPOChild;
import obvatia.dto.garment.DTOPurchaseOrderLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of PurchaseOrderLine objects, implemented by PDPurchaseOrderLine.
 */
public interface IPDPurchaseOrderLine extends IPDPOChild<PurchaseOrderLine> {

	/**
	 * orderByLineID only chooses whether results are ordered by line ID; the selection itself
	 * comes from the criteria.
	 */
	public ArrayList getCollection(SelectionCriteria sc, boolean orderByLineID) throws ServerArchipelException;

	public WorkOrderLine getExportInformation(long purchaseOrderLineID) throws ServerArchipelException;

	public long getSumOrderedNotDirect(SelectionCriteria sc) throws ServerArchipelException;

	public boolean existsLinesNotCompleted(long purchaseOrderID) throws ServerArchipelException;

	/**
	 * This update and updateQuantityCancelledDeliverFromStock return an int, while the other
	 * quantity updates return nothing.
	 */
	public int updateQuantityOrderedDirectIssue(long purchaseOrderLineID, int qty) throws ServerArchipelException;

	/**
	 * fileLayout is a byte code passed with the purchase order ID.
	 */
	public ArrayList<PurchaseOrderLine> getLinesForRedKapVFastExport(long purchaseOrderID, byte fileLayout)
			throws ServerArchipelException;

	public boolean existsActivePOLForSupplierProduct(long supplierProductID) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList whose element type is not declared here.
	 */
	public void updateTaxeCodes(ArrayList pol_taxes) throws ServerArchipelException;

	public void updatePOLForPosExport(PurchaseOrderLine pol) throws ServerArchipelException;

	public ArrayList getPurchaseOrderLinesForExportKardexShuttle(long poID) throws ServerArchipelException;

	/**
	 * Keyed by a work order line ID, not a purchase order line ID.
	 */
	public void updateQuantityCancelled(long workOrderLineID, int qty) throws ServerArchipelException;

	public long getQtyOrderedWithPriorityForSRPG(long srpgID) throws ServerArchipelException;

	public int updateQuantityCancelledDeliverFromStock(long purchaseOrderLineID, int qty) throws ServerArchipelException;

	public long getPurchaseOrderNumber(long lineID) throws ServerArchipelException;

	/**
	 * The oldest purchase order line (first in, first out) with items received in stock and not
	 * all issued yet for the product, size, quality grade and related customer (-1: none), or -1.
	 */
	public long getPurchaseOrderLineForFIFO(long relatedCustomerID, long productID, long sizeID, long qualityGradeID)
			throws ServerArchipelException;

	/**
	 * The column to change is named by a String, with the int quantity given last.
	 */
	public void updateQuantity(long purchaseOrderLineID, String column, int qty) throws ServerArchipelException;

	public boolean isPOlineUnique(long lineID) throws ServerArchipelException;

	/**
	 * Two check-in lists with the same parameters, one for purchase orders and one for internal
	 * purchase orders; showIncomplete applies to both.
	 */
	public List<DTOPurchaseOrderLine> getCollectionForCheckInItemsFromPO(long purchaseOrderHeaderID, boolean showIncomplete)
			throws ServerArchipelException;

	public List<DTOPurchaseOrderLine> getCollectionForCheckInItemsFromInternalPO(long purchaseOrderHeaderID, boolean showIncomplete)
			throws ServerArchipelException;

	public ArrayList<PurchaseOrderLine> getPurchaseOrderLineForPOH(long pohID) throws ServerArchipelException;

	/**
	 * Returns nothing and takes the line object itself rather than an ID.
	 */
	public void loadModificationsForPOL(PurchaseOrderLine pol) throws ServerArchipelException;
}
