/*
 * Extends the child-delegate contract for CostCenter with queries keyed by customer, customer
 * number, cost center group, invoice address, distribution-point link or contact person, plus
 * updates that return nothing. Apart from the single ProductListPerCustomer argument, every
 * parameter is a primitive, so that is the only argument that can be null. Each member reports
 * failure through ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of CostCenter objects, implemented by PDCostCenter.
 */
public interface IPDCostCenter extends IPDPOChild<CostCenter> {

	public ArrayList<CostCenter> getInfoCollection(long customerID) throws ServerArchipelException;

	/**
	 * Overload of the one-argument form that adds a loadAddInfo flag and a costCenterGroupID.
	 */
	public ArrayList<CostCenter> getInfoCollection(long customerID, boolean loadAddInfo, long costCenterGroupID)
			throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so callers cast its elements. existsCostCenterOverview takes the
	 * same customerNumber and custType pair.
	 */
	public ArrayList getCostCenterOverview(long customerNumber, int custType) throws ServerArchipelException;

	public boolean existsCostCenterOverview(long customerNumber, int custType) throws ServerArchipelException;

	public ArrayList getHistoryCostCenter(long distPointLinkID, long customerLinkID) throws ServerArchipelException;

	public void updateCostCenterInvoiceAddressForCustomer(long invoiceAddressID, long customerID)
			throws ServerArchipelException;

	public ArrayList<CostCenter> getAllCostCentersForCustomerForWeb(long customerID, long webUserID)
			throws ServerArchipelException;

	public boolean existsCostCenterWithAddress(long invoiceAddressID) throws ServerArchipelException;

	/**
	 * This is the only member here that takes an object, so a null reference can reach the
	 * implementation only through this call.
	 */
	public CostCenter getFirstCostCenterForPLPC(ProductListPerCustomer plpc) throws ServerArchipelException;

	/**
	 * Takes the same contactPersonID and replaceContactPersonID pair as
	 * IPDCustomer.updateCustomerForReplacedPerson.
	 */
	public void updateCostCenterForReplacedPerson(long contactPersonID, long replaceContactPersonID)
			throws ServerArchipelException;

	public boolean customerHasCostCenterSpecificSpecialCharge(long customerID) throws ServerArchipelException;

	public CostCenter getNoSpecificSpecialChargeCostCenter(long customerID) throws ServerArchipelException;

	/**
	 * Uses the same argument order as updateCostCenterInvoiceAddressForCustomer, invoiceAddressID
	 * first and customerID second. Both are long, so swapped arguments still compile.
	 */
	public void updateCostCenterGroupInvoiceAddressForCustomer(long invoiceAddressID, long customerID)
			throws ServerArchipelException;

	public void connectUnlinkedCostCentersToCostCenterGroup(long customerID) throws ServerArchipelException;

	public ArrayList<CostCenter> getAllCostCentersPerCustomerAndCostCenterGroup(long customerID, long costCenterGroupID)
			throws ServerArchipelException;
}
