/*
 * Adds lookups of product-list-per-customer entries not linked to a contract to the persistence
 * delegate for ContractProductPLPC. The results are DTO lists or a single long ID.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductPLPC;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.contract.DTOContractProductPLPC;
import obvatia.dto.contract.DTOProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of ContractProductPLPC objects, implemented by PDContractProductPLPC.
 */
public interface IPDContractProductPLPC extends IPersistenceDelegate<ContractProductPLPC> {

	/**
	 * Takes a contract ID, while getNotLinkedPLPCToContract takes a customer ID.
	 */
	public List<DTOContractProductPLPC> getNonContractProducts(long contractID) throws ServerArchipelException;

	public ArrayList<DTOProductListPerCustomer> getNotLinkedPLPCToContract(long customerID) throws ServerArchipelException;

	/**
	 * Takes a ProductListPerCustomer object and declares java.sql.SQLException as well as
	 * ServerArchipelException, so callers must handle both.
	 */
	public long getPLPCIDIfNotLinkedToContract(ProductListPerCustomer plpc) throws ServerArchipelException, java.sql.SQLException;
}
