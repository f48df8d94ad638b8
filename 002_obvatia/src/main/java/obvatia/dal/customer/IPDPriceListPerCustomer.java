/*
 * Declares access to price lists linked to customers: lookups by customer, price type and general
 * price list, updates driven by contract extension or termination, priority handling per customer
 * and price type, and the ratification dialog flow. Collection results are raw ArrayLists in some
 * methods and typed lists of PriceListPerCustomer or DTOPriceRatification in others. Every method
 * reports failures through ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of PriceListPerCustomer objects, implemented by PDPriceListPerCustomer.
 */
public interface IPDPriceListPerCustomer extends IPersistenceDelegate<PriceListPerCustomer> {

	public ArrayList getCollection(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException;

	public boolean existsCustomerSpecificPrice(long customerId, int priceListType) throws ServerArchipelException;

	public void updatePriceListPerCustomerForContractPriceListStartDate(long generalPriceListID, Date newContractPriceListStartDate)
			throws ServerArchipelException;

	public boolean isProductDefinedInPriceListPerCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	public ArrayList getPriceListsPerContractCustomer(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes a customer id, a price type, a general price list id and an activity date, and returns
	 * a single object.
	 */
	public PriceListPerCustomer getPriceListPerCustomer(long cust_id, int priceType, long gpl_id, Date dateActive)
			throws ServerArchipelException;

	public void disconnectPriceListFromContract(long gpl_ID, int priceType) throws ServerArchipelException;

	public boolean isPriceListInUseByCustomers(long gpl_id, int priceType) throws ServerArchipelException;

	public void changeDefaultGeneralPriceList(long old_id, long gpl_id) throws ServerArchipelException;

	/**
	 * The dialog list from this method has the same DTO list type that confirmRatification and
	 * deleteForRatification take.
	 */
	public List<DTOPriceRatification> getCustomerPricesForRatificationDialog(long customerID, int priceType, long currencyID)
			throws ServerArchipelException;

	public void confirmRatification(List<DTOPriceRatification> prices) throws ServerArchipelException;

	public void deleteForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException;

	/**
	 * Overloaded with the next method, which adds an isTerminate flag.
	 */
	public ArrayList<PriceListPerCustomer> getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(Contract contract, ContractPriceList cpl, ContractCustomer cc)
			throws ServerArchipelException;

	public ArrayList<PriceListPerCustomer> getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(Contract contract, ContractPriceList cpl, ContractCustomer cc, boolean isTerminate)
			throws ServerArchipelException;

	/**
	 * Takes the new end date as a long rather than a Date, as does the terminated-contract variant
	 * below.
	 */
	public void updatePriceListsPerCustomersForExtendedContract(PriceListPerCustomer priceListPerCustomer, long newEndDateLong)
			throws ServerArchipelException;

	public void updatePriceListsPerCustomersForTerminatedContract(PriceListPerCustomer priceListPerCustomer, long newEndDateLong)
			throws ServerArchipelException;

	/**
	 * Takes customer, price type and priority as shorts;
	 * getAvailablePriorityForCustomerAndPriceType below adds an int minimum value.
	 */
	public short getMinPriorityForCustomerAndPriceType(long customerID, short priceType, short priority)
			throws ServerArchipelException;

	public void removePriceListPerCustomerForCPLAndCustomer(ContractPriceList cpl, long customerID, long endDateLong)
			throws ServerArchipelException;

	public void updatePriceListPerCustomerForCPLAndCustomer(ContractPriceList cpl, long customerID, long endDateLong)
			throws ServerArchipelException;

	/**
	 * Returns boxed Integer price types, while other methods take the price type as int or short.
	 */
	public ArrayList<Integer> getAllPriceTypeAvailable() throws ServerArchipelException;

	public ArrayList<PriceListPerCustomer> populatePriceListsPerContractTable(long contractID, long customerID)
			throws ServerArchipelException;

	public void updatePriceListsPerCustomersEndDate(long priceListPerCustomerID, long newEndDateLong)
			throws ServerArchipelException;

	public ArrayList<PriceListPerCustomer> getPriceListPerCustomerForProcessing(long generalPriceListID, long customerID)
			throws ServerArchipelException;

	public boolean existsCustAndPriceType(long customerID, int priceType) throws ServerArchipelException;

	public short getAvailablePriorityForCustomerAndPriceType(long customerID, short priceType, short priority, int minValue)
			throws ServerArchipelException;

	public boolean hasAccessForUserGroup(long gpl_id, long userGrpId) throws ServerArchipelException;
}
