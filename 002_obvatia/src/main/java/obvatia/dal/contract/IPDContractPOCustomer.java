/*
 * Extends the persistence delegate for ContractPOCustomer with lookups by purchase-order or
 * contract-customer ID, and with updates, replacement and removal of these records. Dates are
 * passed as long values. One lookup returns DTOContractPurchaseOrderCustomers instead of entity
 * objects, and all methods declare ServerArchipelException.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractPOCustomer;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.contract.DTOContractPurchaseOrderCustomers;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ContractPOCustomer objects, implemented by PDContractPOCustomer.
 */
public interface IPDContractPOCustomer extends IPersistenceDelegate<ContractPOCustomer> {

	/**
	 * Returns entity objects; the next method takes the same ID but returns
	 * DTOContractPurchaseOrderCustomers.
	 */
	public ArrayList<ContractPOCustomer> getContractPOCustomerForContractPurchaseOrderID(long contractPurchaseOrderID)
			throws ServerArchipelException;

	public ArrayList<DTOContractPurchaseOrderCustomers> getContractPOCustomerDTOsForContractPurchaseOrderID(long contractPurchaseOrderID)
			throws ServerArchipelException;

	/**
	 * Takes the ContractPOCustomer object itself plus the termination date as a long value.
	 */
	public void updateContractPOCustomerForTerminatedContract(ContractPOCustomer contractPOCustomer, long contractTerminationDateLong)
			throws ServerArchipelException;

	/**
	 * Takes the old purchase order by ID but the new one as a ContractPurchaseOrder object.
	 */
	public void replacePurchaseOrder(long oldContractPurchaseOrderID, ContractPurchaseOrder newContractPurchaseOrder)
			throws ServerArchipelException;

	public ArrayList<ContractPOCustomer> getContractPurchaseOrdersForContractCustomerID(long contractCustomerID)
			throws ServerArchipelException;

	public void removeContractPOCustomer(long contractPurchaseOrderID, long contractCustomerID)
			throws ServerArchipelException;

	/**
	 * Adds an end date as a long value to the two IDs that removeContractPOCustomer takes; the
	 * update variant below takes the same three arguments.
	 */
	public void removeCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(long contractPurchaseOrderID, long contractCustomerID, long endDateLong)
			throws ServerArchipelException;

	public void updateCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(long contractPurchaseOrderID, long contractCustomerID, long endDateLong)
			throws ServerArchipelException;
}
