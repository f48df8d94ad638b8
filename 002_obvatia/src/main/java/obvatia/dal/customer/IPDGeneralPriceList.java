/*
 * Declares GeneralPriceList persistence: grid and combo queries, links to contract price lists,
 * ratification of general prices, chain updates of index code and lock date, and external price
 * import. Most methods throw ServerArchipelException, but the three external price methods throw
 * java.sql.SQLException instead, so callers must handle both. Several queries return raw
 * ArrayList, and getPersistenceDelegate exposes a PersistenceDelegateHelper.
 */
package obvatia.dal.customer;

import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegateHelper;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of GeneralPriceList objects, implemented by PDGeneralPriceList.
 */
public interface IPDGeneralPriceList extends IPersistenceDelegate<GeneralPriceList> {

	public void actionsAfterStorePO(GeneralPriceList obj) throws ServerArchipelException;

	/**
	 * Takes a String specification of visible columns alongside the SelectionCriteria.
	 */
	public ArrayList getCollectionForGrid(String visibleColumnsSpecification, SelectionCriteria c)
			throws ServerArchipelException;

	public ArrayList getCollectionForCombo_MAManagement(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Resolves the link between one general price list and one contract.
	 */
	public ContractPriceList getContractPriceList(long generalPriceListID, long contractID) throws ServerArchipelException;

	public ArrayList loadBothPricelists(SelectionCriteria sc, long contractID) throws ServerArchipelException;

	public ArrayList getPriceIndexCodes(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getAllGeneralPriceListsForContractPriceListCombo(int priceType, long contractID)
			throws ServerArchipelException;

	/**
	 * Carries an end date and a flag for also putting that end date on the customer price list.
	 */
	public void inactivateContractPriceList(long contractPriceListID, long contractID, long generalPriceListID, java.sql.Date endDate, boolean putEndDateOnCustomerPriceList)
			throws ServerArchipelException;

	/**
	 * Returns the maximum numeric code as a String, not a number.
	 */
	public String getMaxNumericCodeForType(int priceType) throws ServerArchipelException;

	public void fillGenericPriceForMasterAccManagement(GeneralPriceList gpl, long customerID)
			throws ServerArchipelException;

	/**
	 * Returns a boxed Boolean; unboxing a null result would throw NullPointerException.
	 */
	public Boolean existsCodeAndPriceTypeCombination(String priceListCode, int priceType) throws ServerArchipelException;

	public boolean isLineLinkedToGeneralPriceList(long generalPriceListID, long currencyID) throws ServerArchipelException;

	public ArrayList notAllowedPriceListsDefined(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The overload adds isForCurrentCustomerOnly.
	 */
	public ArrayList notAllowedPriceListsDefined(SelectionCriteria sc, boolean isForCurrentCustomerOnly)
			throws ServerArchipelException;

	/**
	 * Changes the price index code and lock date together for the list's chain.
	 */
	public void updatePerChain(long generalPriceListID, String newPriceIndexCode, java.sql.Date newLockDate)
			throws ServerArchipelException;

	public long getDefaultGeneralPriceList() throws ServerArchipelException;

	public boolean arePricesDefinedForPriceList(long generalPriceListID, int priceType) throws ServerArchipelException;

	/**
	 * Checks volume pricing by customer, product and size IDs.
	 */
	public boolean hasGeneralPriceListWithVolumePricing(long cust_id, long prod_id, long size_id)
			throws ServerArchipelException;

	public List<DTOPriceRatification> getGeneralPricesForRatificationDialog(int priceType, long generalPriceListID, long currencyID)
			throws ServerArchipelException;

	public void confirmRatification(List<DTOPriceRatification> prices) throws ServerArchipelException;

	public void deleteForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException;

	public ArrayList<GeneralPriceList> getAllGeneralPriceListForCombo(long contractID, int priceType)
			throws ServerArchipelException;

	/**
	 * Takes one ID per price list kind (wash, rent, replacement, sales, weights, repair) plus a
	 * job part ID.
	 */
	public void externalUpdatePrices(long generalWashPriceListID, long generalRentPriceListID, long generalReplacementPriceListID, long generalSalesPriceListID, long generalWeightsPriceListID, long generalRepairPriceListID, long absLogProcessJobPartID)
			throws SQLException;

	/**
	 * Customer-scoped overload of the external update.
	 */
	public void externalUpdatePrices(long customerID, long absLogProcessJobPartID) throws SQLException;

	public void importExternalPrices(long absLogProcessJobPartID) throws SQLException;

	public void activateGPL(long generalPriceListID) throws ServerArchipelException;

	/**
	 * The only method here without a throws clause.
	 */
	public PersistenceDelegateHelper getPersistenceDelegate();

	public boolean hasDefaultPriceForSelectedCurrency(int priceType, long currencyID) throws ServerArchipelException;
}
