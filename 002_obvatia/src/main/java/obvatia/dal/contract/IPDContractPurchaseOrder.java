/*
 * Declares the data access of contract purchase orders: on top of the operations inherited from
 * IPDPOChild typed on ContractPurchaseOrder, it adds lookups by criteria, contract, customer and
 * invoice, a usage query, an invoiced-amount update and two EDI imports. Every declared method
 * throws ServerArchipelException. The lookups return ArrayList, typed in every case except
 * getCollection, whose raw list leaves the element type to the implementation.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.dal.IPDPOChild;
import obvatia.dto.contract.DTOContractPONumber;
import obvatia.dto.contract.DTOContractPurchaseOrderUsage;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of ContractPurchaseOrder objects, implemented by PDContractPurchaseOrder.
 */
public interface IPDContractPurchaseOrder extends IPDPOChild<ContractPurchaseOrder> {

	/**
	 * Raw ArrayList, so callers cast the elements themselves; the flag is passed alongside the
	 * criteria, not inside them.
	 */
	public ArrayList getCollection(SelectionCriteria sc, boolean showOnlyActive) throws ServerArchipelException;

	public boolean existDifferentDefBUForCustLinkedToPO(long contractPurchaseOrderID) throws ServerArchipelException;

	public void updateInvoicedAmount(long contractPurchaseOrderID, double invoicedAmount) throws ServerArchipelException;

	/**
	 * The period comes as two java.sql.Date values and the customers' units as a list of Long IDs,
	 * next to the contract ID.
	 */
	public ArrayList<ContractPurchaseOrder> getAvailableContractPurchaseOrders(long contractID, java.sql.Date contractStartDate, java.sql.Date contractEndDate, List<Long> customerBUIDList)
			throws ServerArchipelException;

	public ArrayList<DTOContractPONumber> getAllCPOsLinkedToInvoice(long invoiceHeaderID) throws ServerArchipelException;

	public ArrayList<DTOContractPurchaseOrderUsage> getCollectionForContractPurchaseOrderUsage(long contractPurchaseOrderID)
			throws ServerArchipelException;

	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForCombo(long customerId, SelectionCriteria sc)
			throws ServerArchipelException;

	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForComboForInvoice(long customerId, SelectionCriteria sc)
			throws ServerArchipelException;

	public ArrayList<ContractPurchaseOrder> getContractPurchaseOrdersForPurchaseOrderToCustomerCombo(ContractCustomer contractCustomer)
			throws ServerArchipelException;

	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForContractProductMisc(long contractID, SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * Both imports return nothing and report failure only by exception; the first is keyed by
	 * plant, one order number and user, the second by plant and user alone.
	 */
	public void importEDIContractPO(long plantID, String uspsOrderNumber, long systemUserID) throws ServerArchipelException;

	public void importEDIFedStripPO(long plantID, long systemUserID) throws ServerArchipelException;
}
