/*
 * Extends the child-object delegate for ContractCustomer with loading, lookups, updates and
 * compliancy queries for links between customers and contracts. Methods are keyed by contract,
 * customer, contract-product or contract-customer IDs. Some take java.sql.Date values and others
 * take dates as long values, so callers must use the form each signature asks for. Compliancy
 * queries return DTOCustomerContractCompliancy lists, quantity-control rows are read and written
 * as DTOContractCustomerForQuantityControl lists, and every method declares
 * ServerArchipelException.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.customer.Customer;
import obvatia.dal.IPDPOChild;
import obvatia.dto.contract.DTOContractCustomerForQuantityControl;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of ContractCustomer objects, implemented by PDContractCustomer.
 */
public interface IPDContractCustomer extends IPDPOChild<ContractCustomer> {

	/**
	 * Returns a raw ArrayList, so the compiler does not check the element type and callers cast
	 * each element; the boolean is passed as onlyShowActive.
	 */
	public ArrayList loadAll(long parentID, boolean onlyShowActive) throws ServerArchipelException;

	/**
	 * Takes the activity date as a java.sql.Date and returns a single ContractCustomer, not a
	 * list.
	 */
	public ContractCustomer getActiveContractCustomer(long customerID, Date dateActive) throws ServerArchipelException;

	/**
	 * Takes the customer ID and a raw ArrayList, so the signature does not check what the list
	 * holds.
	 */
	public void storeContractCustomer(long customerID, ArrayList contractCust) throws ServerArchipelException;

	public void putEndDateOnCustPriceLists(ContractCustomer contractCustomer, boolean putEndDate)
			throws ServerArchipelException;

	/**
	 * Takes SelectionCriteria, an int selector, a String value and two customer IDs, and returns a
	 * raw ArrayList.
	 */
	public ArrayList loadAllAvailableContracts(SelectionCriteria sc, int select, String containsValue, long custID, long linkedToCustID)
			throws ServerArchipelException;

	/**
	 * Receives a ProxyCallbackProgressListener together with the Customer object and a
	 * java.sql.Date, and returns a raw ArrayList.
	 */
	public ArrayList setContractsCustomerMasterAcc(ProxyCallbackProgressListener proxyPL, Customer customer, Date inactiveDate)
			throws ServerArchipelException;

	public boolean hasCustomerDefinedAnyContract(long customerID) throws ServerArchipelException;

	public boolean hasDifferentMasterAccount(long contractID, long newCustomerID) throws ServerArchipelException;

	public void updatePO(ContractCustomer cc) throws ServerArchipelException;

	public void updateEndDateOnCustContract(ContractCustomer contractCustomer) throws ServerArchipelException;

	/**
	 * Returns ArrayList<ContractCustomer>; this lookup and the contract-ID lookups after it take
	 * dates as long values, unlike getActiveContractCustomer, which takes a java.sql.Date.
	 */
	public ArrayList<ContractCustomer> getActiveContractCustomerForContractID(long contractID)
			throws ServerArchipelException;

	public ArrayList<ContractCustomer> getContractCustomerForContractIDAndEndDate(long contractID, long contractEndDateLong)
			throws ServerArchipelException;

	public ArrayList<ContractCustomer> getContractCustomerForContractIDAndTerminationDate(long contractID, long contractTerminationDateLong)
			throws ServerArchipelException;

	/**
	 * Takes both the current end date and the new end date as long values, whereas the
	 * terminated-contract update below takes only the new termination date.
	 */
	public void updateContractCustomersForExtendedContract(long contractID, long contractEndDateLong, long newEndDateLong)
			throws ServerArchipelException;

	public void updateContractCustomersForTerminatedContract(long contractID, long newTerminationDateLong)
			throws ServerArchipelException;

	public ArrayList<ContractCustomer> getContractCustomerForContractID(long contractID, boolean isShowOnlyActive)
			throws ServerArchipelException;

	/**
	 * Takes a start date and an end date as long values, the same pair that
	 * hasCustomerAlreadyBillingOrAllInclusiveContract takes.
	 */
	public ArrayList<ContractCustomer> getContractCustomerCollectionForCombo(long contractID, long cpoStartDateLong, long cpoEndDateLong)
			throws ServerArchipelException;

	public boolean hasCustomerAlreadyBillingOrAllInclusiveContract(long customerID, long cpoStartDateLong, long cpoEndDateLong)
			throws ServerArchipelException;

	public void updateContractCustomer(ContractCustomer contractCustomer) throws ServerArchipelException;

	public ArrayList<ContractCustomer> getAllContractCustomerForProcessing(long contractPriceListID)
			throws ServerArchipelException;

	/**
	 * Returns Contract objects rather than ContractCustomer objects, given a customer ID, a start
	 * and end date as long values, and a contract ID.
	 */
	public ArrayList<Contract> getAllActiveContractAs(long customerID, long ccStartDateLong, long ccEndDateLong, long contractID)
			throws ServerArchipelException;

	/**
	 * Returns an ArrayList, while the per-area compliancy methods that follow return the List
	 * interface.
	 */
	public ArrayList<DTOCustomerContractCompliancy> getCustomerContractCompliancyList(long contractID)
			throws ServerArchipelException;

	public List<DTOCustomerContractCompliancy> getCustomerContractProductBillingCompliancy(long contractID)
			throws ServerArchipelException;

	public List<DTOCustomerContractCompliancy> getCustomerContractProductLogisticsCompliancy(long contractID)
			throws ServerArchipelException;

	public List<DTOCustomerContractCompliancy> getCustomerContractProductMiscellaneousCompliancy(long contractID)
			throws ServerArchipelException;

	public List<DTOCustomerContractCompliancy> getCustomerContractProductBudgetProtection(long contractID)
			throws ServerArchipelException;

	public List<DTOCustomerContractCompliancy> getCustomerContractProductImageCare(long contractID)
			throws ServerArchipelException;

	/**
	 * These per-contract-product variants take a contract-product ID instead of a contract ID but
	 * return the same List<DTOCustomerContractCompliancy> as the contract-level ones above.
	 */
	public List<DTOCustomerContractCompliancy> getCustomerBillingCompliancyForContractProduct(long contractProductID)
			throws ServerArchipelException;

	public List<DTOCustomerContractCompliancy> getCustomerLogisticsCompliancyForContractProduct(long contractProductID)
			throws ServerArchipelException;

	public List<DTOCustomerContractCompliancy> getCustomerMiscellaneousCompliancyForContractProduct(long contractProductID)
			throws ServerArchipelException;

	public List<DTOCustomerContractCompliancy> getCustomerImageCareCompliancyForContractProduct(long contractProductID)
			throws ServerArchipelException;

	public List<DTOCustomerContractCompliancy> getCustomerBudgetProtectionForContractProduct(long contractProductID)
			throws ServerArchipelException;

	public List<DTOCustomerContractCompliancy> getCustomerAddBillingCompliancyForContractProduct(long contractProductID)
			throws ServerArchipelException;

	/**
	 * Takes the restrictToCustomersWithBrands flag;
	 * existsAvailableContractCustomersForAddingProduct takes the same three arguments but returns
	 * a boolean instead of the list.
	 */
	public ArrayList<ContractCustomer> getAvailableContractCustomersForAddingProduct(long contractID, long contractProductID, boolean restrictToCustomersWithBrands)
			throws ServerArchipelException;

	public boolean allowNonContractProductsForSpecificCustomer(long customerID) throws ServerArchipelException;

	public boolean existContractsLinkedToCustomer(long customerID) throws ServerArchipelException;

	public boolean existCustomersLinkedToContract(long contractId) throws ServerArchipelException;

	/**
	 * Takes currency, national-account and chain IDs, a customer name String and a long customer
	 * number; the secondary-contract variant below has the same parameter list.
	 */
	public ArrayList<ContractCustomer> getAvailableCustomersForAddingToPrimaryContract(long contractID, long currencyID, long nationalAccountID, long chainID, String customerName, long customerNumber)
			throws ServerArchipelException;

	public ArrayList<ContractCustomer> getAvailableCustomersForAddingToSecondaryContract(long contractID, long currencyID, long nationalAccountID, long chainID, String customerName, long customerNumber)
			throws ServerArchipelException;

	public ContractCustomer getContractCustomer(long customerID, long contractID) throws ServerArchipelException;

	/**
	 * Returns only the long ID for the customer and contract pair, while getContractCustomer above
	 * returns the whole object for the same pair.
	 */
	public long getContractCustomerID(long customerID, long contractID) throws ServerArchipelException;

	public boolean existsActiveContractCustomerWithoutInstallDate(long customerID) throws ServerArchipelException;

	/**
	 * Takes a contract-customer ID, not a customer ID, with the first invoice date as a long
	 * value.
	 */
	public void updateInstallDate(long contractCustomerID, long firstInvoiceDateLong) throws ServerArchipelException;

	/**
	 * Returns a List of DTOContractCustomerForQuantityControl, the same element type that
	 * updateContractCustomersForQuantityControl takes.
	 */
	public List<DTOContractCustomerForQuantityControl> getContractCustomersForQuantityControl(long contractID)
			throws ServerArchipelException;

	public void updateContractCustomersForQuantityControl(List<DTOContractCustomerForQuantityControl> contractCustomersForQuantityControl)
			throws ServerArchipelException;

	public boolean existsAvailableContractCustomersForAddingProduct(long contractID, long contractProductID, boolean restrictToCustomersWithBrands)
			throws ServerArchipelException;
}
