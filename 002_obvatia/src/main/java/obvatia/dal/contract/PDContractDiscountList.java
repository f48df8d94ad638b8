/*
 * Writes a contract's discounts into a general discount list kept per contract and price type, and
 * returns the list wrapped in a ContractDiscountList. Only
 * createOrUpdateGeneralDiscountListForContract does work: it finds the list through
 * CONTRACTDISCOUNTLIST or makes one, then hands each discount to the wash or rent delegate
 * according to its flag. The generic create, store, loadInfo and getCollection entry points all
 * throw UnsupportedOperationException.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractDiscountList;
import obvatia.bl.Main;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GenericDiscount;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.customer.IPDGeneralDiscountList;
import obvatia.dal.customer.IPDGeneralRentDiscount;
import obvatia.dal.customer.IPDGeneralWashDiscount;
import java.sql.Timestamp;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ContractDiscountList.
 */
@Repository
public class PDContractDiscountList extends PersistenceDelegate<PersistentObject> implements IPDContractDiscountList {

	/**
	 * Saves the discounts (each by its flag: I creates, U stores, D removes) in the contract's
	 * general discount list of the price type (1 wash, 2 rent); a contract without one gets a new
	 * active list named after it, linked over the contract's dates (CONTRACTDISCOUNTLIST).
	 * @return the contract's list, its lines the discounts
	 */
	@Override
	public ContractDiscountList createOrUpdateGeneralDiscountListForContract(int priceType, Contract contract, ArrayList discounts) throws ServerArchipelException {
		IPDGeneralDiscountList pdGeneralDiscountList = Main.getBean(IPDGeneralDiscountList.class);
		// queryLong yields -1 when no link exists. If several links exist, the one with the latest
		// STARTDATE wins.
		long listID = SqlHelper.queryLong(-1, "select GENERALDISCOUNTLIST_ID from CONTRACTDISCOUNTLIST where CONTRACT_ID = ? and PRICETYPE = ? "
				+ "order by STARTDATE desc", contract.getID(), priceType);
		GeneralDiscountList list = new GeneralDiscountList(listID);
		if (listID < 0) {
			list.setPriceType(priceType);
			list.setCode(contract.getCode());
			list.setDescription(contract.getDescription());
			list.setActive(true);
			// The list is created before the link row, whose insert reads list.getID().
			pdGeneralDiscountList.create(list);
			// The link row takes the contract's start and end dates, the current user and the
			// current time; its key comes from the sequence.
			SqlHelper.execute("insert into CONTRACTDISCOUNTLIST (CONTRACTDISCOUNTLIST_ID, CONTRACT_ID, GENERALDISCOUNTLIST_ID, PRICETYPE, STARTDATE, "
					+ "ENDDATE, SYSTEMUSER_ID, TIMESTAMP) values (SEQ_CONTRACTDISCOUNTLIST.NEXTVAL, ?, ?, ?, ?, ?, ?, ?)", contract.getID(), list.getID(),
					priceType, contract.getStartDate(), contract.getEndDate(), getSysUserID(), new Timestamp(System.currentTimeMillis()));
		} else {
			// An existing list only has its header loaded here; its stored lines are not read.
			pdGeneralDiscountList.loadInfo(list);
		}
		// A price type other than 1 or 2 gives no delegate, so none of the discounts are written,
		// yet they still become the list's lines below.
		IPersistenceDelegate pd = priceType == 1 ? Main.getBean(IPDGeneralWashDiscount.class)
				: priceType == 2 ? Main.getBean(IPDGeneralRentDiscount.class) : null;
		if (discounts != null && pd != null) {
			for (Object o : discounts) {
				GenericDiscount discount = (GenericDiscount) o;
				discount.setGeneralDiscountList(list);
				// A flag other than I, U or D writes nothing for that discount, and D needs no
				// break because it is the last case.
				switch (discount.getDbFlag()) {
				case 'I':
					pd.create(discount);
					break;
				case 'U':
					pd.store(discount);
					break;
				case 'D':
					// Removal uses only the discount's ID.
					pd.remove(discount.getID());
				}
			}
		}
		// Every passed discount becomes a line, including those flagged D and those of an unknown
		// flag; a null list leaves the lines null.
		list.setDiscountLines(discounts);
		ContractDiscountList cdl = new ContractDiscountList();
		cdl.setGeneralDiscountList(list);
		return cdl;
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// All four generic entry points fail by design, so callers must use the dedicated method
		// instead.
		throw new UnsupportedOperationException("PDContractDiscountList reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDContractDiscountList reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDContractDiscountList reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractDiscountList reads and writes with its own queries");
	}
}
