/*
 * Extends the persistence delegate for ContractProduct with loading from a statement, date updates
 * for extended or terminated contracts, and lookups of contract IDs, categories, price lists and
 * sales prices. It also declares RS DTO lists for route dates and compliancy-status lists.
 * Parameters mix contract, customer, product, size-definition and finishing-method IDs with
 * java.sql.Date values and dates as long values. Every method but loadInfo declares
 * ServerArchipelException; loadInfo declares the broader Exception.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractDTO;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.contract.DTOContractForContractProduct;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.dto.ra.RSContractProdChngDTO;
import obvatia.dto.ra.RSContractProdDTO;
import obvatia.dto.ra.RSContractProdDelFDTO;
import obvatia.dto.ra.RSContractProdInsPDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Data access of ContractProduct objects, implemented by PDContractProduct.
 */
public interface IPDContractProduct extends IPersistenceDelegate<ContractProduct> {

	/**
	 * Takes a caller-supplied PreparedStatement with the ContractProduct and declares plain
	 * Exception, so callers must handle any checked exception.
	 */
	public void loadInfo(PreparedStatement stmt, ContractProduct contractproduct) throws Exception;

	/**
	 * Takes the Contract object plus the current and new end dates as long values, while the
	 * contract-customer variant takes a contract ID.
	 */
	public void updateContractProductsForExtendedContract(Contract contract, long contractEndDateLong, long newEndDateLong)
			throws ServerArchipelException;

	/**
	 * Takes only the new termination date, as a long value.
	 */
	public void updateContractProductsForTerminatedContract(Contract contract, long newTerminationDateLong)
			throws ServerArchipelException;

	public void updateEndDate(long contractProductID) throws ServerArchipelException;

	public DTOContractForContractProduct getAllContractInfoForContractProduct(long contractID)
			throws ServerArchipelException;

	public ArrayList<ContractProduct> getAvailableContractProducts(long contractID) throws ServerArchipelException;

	/**
	 * Returns a Map from one ContractProduct to a List of ContractProducts, given a contract ID,
	 * start and end java.sql.Date values, a List<Long> of selected contract-product IDs, a
	 * brand-restriction flag and a contract-customer ID.
	 */
	public Map<ContractProduct,List<ContractProduct>> getContractProductsForCopyPLPC(long contractID, Date contractStartDate, Date contractEndDate, List<Long> selectedContractProductIDs, boolean brandRestriction, long contractCustomerID)
			throws ServerArchipelException;

	/**
	 * The RA methods pass the route date as a java.sql.Date; the change and delete lookups below
	 * take an RS contract-product ID instead of a customer and contract.
	 */
	public List<RSContractProdDTO> getAllRSContractProductsForRA(long customerID, long contractID, Date routeDate, long plantID)
			throws ServerArchipelException;

	public List<RSContractProdChngDTO> getAllRSContractProdChngForRA(long rsContractProdID, Date routeDate)
			throws ServerArchipelException;

	public List<RSContractProdDelFDTO> getAllRSContractProdDelForRA(long rsContractProdID, Date routeDate)
			throws ServerArchipelException;

	/**
	 * Takes a whole RSContractProdDTO, the element type that getAllRSContractProductsForRA
	 * returns, with the route date and two boolean flags.
	 */
	public List<RSContractProdInsPDTO> getRSContractProdInsuranceForBudgetProtection(RSContractProdDTO rsContractProd, Date routeDate, boolean hasBudgetProtection, boolean hasImageCare)
			throws ServerArchipelException;

	/**
	 * These status methods take both a contract ID and a customer ID and return
	 * List<DTOProductCompliancyStatus>.
	 */
	public List<DTOProductCompliancyStatus> getProductBillingCompliancyStatus(long contractID, long customerID)
			throws ServerArchipelException;

	/**
	 * Returns DTOCustomerContractCompliancy rows for a contract ID alone, unlike the status
	 * methods around it.
	 */
	public List<DTOCustomerContractCompliancy> getAllCustomersWithContractProducts(long contractID)
			throws ServerArchipelException;

	public List<DTOProductCompliancyStatus> getProductLogisticsCompliancyStatus(long contractID, long customerID)
			throws ServerArchipelException;

	public List<DTOProductCompliancyStatus> getProductMiscellaneousCompliancyStatus(long contractID, long customerID)
			throws ServerArchipelException;

	public long getContractIDForContractProduct(long contractProductID) throws ServerArchipelException;

	public List<DTOProductCompliancyStatus> getAllContractProductsForCompliancyStatus(long contractID, long customerID)
			throws ServerArchipelException;

	/**
	 * Returns an int for a contract-product ID.
	 */
	public int getContractCategory(long contractProductID) throws ServerArchipelException;

	public boolean isReleased(long contractProductID) throws ServerArchipelException;

	public List<DTOCustomerContractCompliancy> getCustomersUsingContractProduct(long contractProductID)
			throws ServerArchipelException;

	public List<DTOProductCompliancyStatus> getProductBgProtectionComponentCompliancyStatus(long contractID, long customerID)
			throws ServerArchipelException;

	public List<DTOProductCompliancyStatus> getProductImageCareCompliancyStatus(long contractID, long customerID)
			throws ServerArchipelException;

	/**
	 * Takes customer, product, size-definition and finishing-method IDs and returns a long;
	 * getContractProductForContractAndPLPC below takes a contract ID in place of the customer ID.
	 */
	public long getContractProductForPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	/**
	 * Takes the price type as a long here, whereas the create-or-update methods on the price-list
	 * and discount-list delegates take it as an int.
	 */
	public ContractPriceList getContractPriceListForContractAndPriceType(ContractProduct contractProduct, Date startDate, long priceType)
			throws ServerArchipelException;

	public GeneralSalesPrice getGeneralSalesPriceForContractProduct(ContractProduct contractProduct, Date startDate)
			throws ServerArchipelException;

	public void updateRelease(long contractproductID) throws ServerArchipelException;

	public boolean isProductNotDefinedForAllCustomers(ContractProduct contractProduct) throws ServerArchipelException;

	/**
	 * Takes a product-list-per-customer ID and returns a single ContractProduct.
	 */
	public ContractProduct getActiveContractForPLPC(long productListPerCustomerID) throws ServerArchipelException;

	public long getContractProductForContractAndPLPC(long contractID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	public boolean isContractProductNotUsed(ContractProduct contractProduct) throws ServerArchipelException;

	/**
	 * Takes a ContractDTO rather than a Contract, the first invoice date as a long value and a
	 * boolean named updateEndDates.
	 */
	public void updateContractProductsEndDates(ContractDTO contract, long firstInvoiceDateLong, boolean updateEndDates)
			throws ServerArchipelException;
}
