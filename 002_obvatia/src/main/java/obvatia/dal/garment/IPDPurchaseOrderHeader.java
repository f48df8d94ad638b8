/*
 * Extends the persistence delegate for PurchaseOrderHeader with lookups by purchase order number,
 * ID, line, work order, supplier, invoice line and requisition. It also covers export,
 * stock-delivery, EDI and cancel updates. Results are raw ArrayLists, long or int values, a double
 * amount, a java.sql.Date or PurchaseOrderHeader and WorkOrder objects. All methods except
 * processImportContractPurchaseOrder throw ServerArchipelException; that method throws
 * SQLException.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.WorkOrder;
import obvatia.callback.CallbackObject;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Data access of PurchaseOrderHeader objects, implemented by PDPurchaseOrderHeader.
 */
public interface IPDPurchaseOrderHeader extends IPersistenceDelegate<PurchaseOrderHeader> {

	/**
	 * Returns a long ID rather than an object, found by purchase order number within a business
	 * unit.
	 */
	public long findUniqueByNumberAndBusinessUnit(long poNr, long businessUnitID) throws ServerArchipelException;

	public boolean hasPlantCompanyConnected(long purchaseOrderID) throws ServerArchipelException;

	public ArrayList getWorkOrderCollection(long workOrderID) throws ServerArchipelException;

	public ArrayList checkIfExistsPOLWithoutTaxCodes(ArrayList poHeaderList) throws ServerArchipelException;

	/**
	 * Takes no arguments and returns a raw list. updatePOHForPosExport then works on one header ID
	 * at a time.
	 */
	public ArrayList getPOHForPosExport() throws ServerArchipelException;

	public void updatePOHForPosExport(long pohID) throws ServerArchipelException;

	public void processStockDelivery(PlantProcess plantProcess) throws ServerArchipelException;

	public PurchaseOrderHeader getPOHForStockTransHeader(WorkOrder wo) throws ServerArchipelException;

	/**
	 * Keyed by the purchase order number, not by its ID, and answers with an int type code.
	 */
	public int getPOHType(long poNumber) throws ServerArchipelException;

	public WorkOrder getSDOForPurchaseOrder(long poID) throws ServerArchipelException;

	/**
	 * The supplier check takes an active and an inactive date as java.sql.Date.
	 */
	public boolean checkPurchaseOrderForSupplier(long supplierID, Date dateactive, Date dateinactive)
			throws ServerArchipelException;

	/**
	 * Two "minimal" lookups both start from a purchase order line ID and return a
	 * PurchaseOrderHeader.
	 */
	public PurchaseOrderHeader getPOHMinimalInfoForPOLine(long poLineID) throws ServerArchipelException;

	public PurchaseOrderHeader getPOHMinimalStockroomInfoForPOLine(long poLineID) throws ServerArchipelException;

	public boolean isSupplierInactive(long pohID) throws ServerArchipelException;

	public ArrayList getCollectionForSearchField(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns a double amount. period and dateType are int codes, and approvalDate is a
	 * java.sql.Date.
	 */
	public double getApprovedPOAmountPerPeriodEmployee(long employeeID, int period, Date approvalDate, int dateType)
			throws ServerArchipelException;

	/**
	 * Takes no arguments and throws SQLException rather than ServerArchipelException.
	 */
	public void processImportContractPurchaseOrder() throws SQLException;

	/**
	 * Takes a whole InvoiceLine and returns an int.
	 */
	public int getPurchaseOrder(InvoiceLine il) throws ServerArchipelException;

	public void callCreatePOS(long stockRoomID) throws ServerArchipelException;

	public Date getConfirmDateForPurchaseOrder(long purchseOrderId) throws ServerArchipelException;

	/**
	 * Builds from a requisition, an OrderPriority and a status ID together.
	 */
	public PurchaseOrderHeader getPOHForPurchaseRequisition(PurchaseRequisition pr, OrderPriority orderPriority, long statusID)
			throws ServerArchipelException;

	public void updateEDIPurchasingOrderHeaderAndLines(long purchaseOrderHeaderID) throws ServerArchipelException;

	public PurchaseOrderHeader getMinPurchaseOrderInfo(long workOrderID) throws ServerArchipelException;

	/**
	 * Pairs with updateStatusToCancelled below; both take the header ID.
	 */
	public boolean hasAllPOLinesCancelled(long purchaseOrderHeaderID) throws ServerArchipelException;

	public void updateStatusToCancelled(long purchaseOrderHeaderID) throws ServerArchipelException;

	/** The approvals of the purchase order header, with the approving employee, oldest first. */
	public java.util.List<obvatia.bl.garment.PurchaseOrderApproval> getPurchaseOrderApprovals(long purchaseOrderHeaderID)
			throws ServerArchipelException;
}
