/*
 * Extends the child-object delegate for ContractPriceList with creation, lookups and loading of
 * contract price lists. Dates appear here as java.sql.Date values, and one lookup returns a raw
 * ArrayList while another returns ArrayList<ContractPriceList>.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of ContractPriceList objects, implemented by PDContractPriceList.
 */
public interface IPDContractPriceList extends IPDPOChild<ContractPriceList> {

	/**
	 * Takes an int price type, the Contract, an ArrayList<GeneralBgProtectionPrice> and a
	 * List<GeneralPriceList>, and returns one ContractPriceList.
	 */
	public ContractPriceList createOrUpdateGeneralBgProtectionPriceListForContract(int priceType, Contract contract, ArrayList<GeneralBgProtectionPrice> prices, List<GeneralPriceList> contractPriceLists)
			throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList for a general price list ID, so callers cast the elements.
	 */
	public ArrayList getAllContractPriceLists(long generalPriceListID) throws ServerArchipelException;

	/**
	 * Takes the contract ID with start and end dates as java.sql.Date.
	 */
	public ArrayList<ContractPriceList> getAvailableContractPriceLists(long contractID, Date startDate, Date endDate)
			throws ServerArchipelException;

	public ContractPriceList getGeneralPriceListForContract(int priceType, Contract contract, boolean arg3)
			throws ServerArchipelException;

	public boolean isProductDefinedInCustomerContract(long productID, long customerID) throws ServerArchipelException;

	/**
	 * Takes an existing ContractPriceList and a withDetails flag, and returns nothing.
	 */
	public void loadContractPriceList(ContractPriceList oldCpl, boolean withDetails) throws ServerArchipelException;
}
