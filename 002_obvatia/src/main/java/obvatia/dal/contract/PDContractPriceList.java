/*
 * Maps rows of CONTRACTPRICELIST, the links from a contract to general price lists with validity
 * period, priority, price type and an agreed flag, to ContractPriceList objects and back. The
 * basic create, store, load and select paths share bindValues and readDataIntoObject, which follow
 * FIELDS order. Beyond plain CRUD, the class also looks up a contract's list for a price type,
 * preferring the general price list whose code equals the contract's code. It can create such a
 * list, with its link, when none is supplied, and it filters lists by period. The
 * contract-and-product check queries CONTRACTPRODUCT and CONTRACTCUSTOMER directly.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.Main;
import obvatia.dal.DbUtils;
import obvatia.dal.customer.IPDGeneralBgProtectionPrice;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ContractPriceList (CONTRACTPRICELIST).
 */
@Repository
public class PDContractPriceList extends PDPOChild<ContractPriceList> implements IPDContractPriceList {

	/**
	 * Ten columns, read and inserted in this order, with the contract column second.
	 */
	private static final String FIELDS = "CONTRACTPRICELIST_ID,CONTRACT_ID,STARTDATE,GENERALPRICELIST_ID,ENDDATE,AGREED,PRIORITY,PRICETYPE,SYSTEMUSER_ID,TIMESTAMP";

	public PDContractPriceList() {
		// Ten placeholders: create binds the id at 1, the contract at 2, and bindValues binds 3 to
		// 10.
		super("insert into CONTRACTPRICELIST (" + FIELDS + ") values (" + getParams(10) + ")",
				"update CONTRACTPRICELIST set STARTDATE = ?, GENERALPRICELIST_ID = ?, ENDDATE = ?, AGREED = ?, PRIORITY = ?, PRICETYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTPRICELIST_ID = ?",
				"delete from CONTRACTPRICELIST where CONTRACTPRICELIST_ID = ?");
		TABLENAME = "CONTRACTPRICELIST";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTPRICELIST where CONTRACTPRICELIST_ID = ?";
		// Fetches the row's last user and write time with a for update lock held until the
		// transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTPRICELIST where CONTRACTPRICELIST_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ContractPriceList o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTPRICELIST");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ContractPriceList o, long sysUserID) throws Exception {
		// Eight values take placeholders 1 to 8, so the id of the where clause binds at 9. The
		// contract column is not updated.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An update that touches no row means the id is gone. It is reported as an SQLException
		// with NO_DATA_FOUND as its vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractPriceList o, long sysUserID) throws SQLException {
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		if (o.getGeneralPriceList() == null) {
			// Without a general price list the column is set to SQL NULL of numeric type.
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getGeneralPriceList().getID());
		}
		stmt.setTimestamp(idx++, o.getEndDate() == null ? null : new java.sql.Timestamp(o.getEndDate().getTime()));
		// The flag is stored as the single letter Y or N.
		stmt.setString(idx++, o.isAgreed() ? "Y" : "N");
		stmt.setShort(idx++, o.getPriority());
		stmt.setShort(idx++, o.getPriceType());
		stmt.setLong(idx++, sysUserID);
		// Every write stamps the row with the server's current time.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractPriceList o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ContractPriceList o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long contractID = rs.getLong(idx++);
		// getLong gives 0 for NULL, so wasNull decides whether a contract holder is created. The
		// same check applies to the general price list below.
		o.setContract(rs.wasNull() ? null : new Contract(contractID));
		o.setStartDate(rs.getTimestamp(idx++));
		long generalPriceListID = rs.getLong(idx++);
		o.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		o.setEndDate(rs.getTimestamp(idx++));
		// Only Y reads back as agreed; N, NULL or any other value reads as not agreed.
		o.setAgreed("Y".equals(rs.getString(idx++)));
		o.setPriority(rs.getShort(idx++));
		o.setPriceType(rs.getShort(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Needs the contract to be set on the object.
		return ((ContractPriceList) po).getContract().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ContractPriceList " + po.getID();
	}

	@Override
	public ArrayList<ContractPriceList> loadAll(long parentID) throws ServerArchipelException {
		// A contract's lists come by priority, then start date.
		return select("select " + FIELDS + " from CONTRACTPRICELIST where CONTRACT_ID = ? order by PRIORITY, STARTDATE", parentID);
	}

	@Override
	public ArrayList<ContractPriceList> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractPriceList> result = new ArrayList<ContractPriceList>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTPRICELIST"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACTPRICELIST_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractPriceList o = new ContractPriceList();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ContractPriceList> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractPriceList> result = new ArrayList<ContractPriceList>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractPriceList o = new ContractPriceList();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public ContractPriceList createOrUpdateGeneralBgProtectionPriceListForContract(int priceType, Contract contract, ArrayList<GeneralBgProtectionPrice> prices, List<GeneralPriceList> contractPriceLists) throws ServerArchipelException {
		// the contract's general price list of the type (the one named after the contract first), else a new one named
		// after the contract and given to it; the budget protection prices are stored in it as their flags say
		GeneralPriceList list = null;
		if (contractPriceLists != null) {
			for (GeneralPriceList gpl : contractPriceLists) {
				// The first list of the price type is taken, then replaced by each later one whose
				// code equals the contract's code. With lists A (code X), B (code C1) and C (code
				// C1) for contract code C1, the loop ends on C. If no code matches, A is kept.
				if (gpl.getPriceType() == priceType && (list == null || (contract.getCode() != null && contract.getCode().equals(gpl.getCode())))) {
					list = gpl;
				}
			}
		}
		ContractPriceList cpl;
		// With no matching list, a new active general price list is created with the contract's
		// code, description and currency. A priority 1, agreed link covering the contract's start
		// and end dates is then created for it.
		if (list == null) {
			list = new GeneralPriceList();
			list.setPriceType(priceType);
			list.setCode(contract.getCode());
			list.setDescription(contract.getDescription());
			list.setCurrency(contract.getCurrency());
			list.setActive(true);
			Main.getBean(IPDGeneralPriceList.class).create(list);
			cpl = new ContractPriceList();
			cpl.setContract(contract);
			cpl.setGeneralPriceList(list);
			cpl.setPriceType((short) priceType);
			cpl.setPriority((short) 1);
			cpl.setAgreed(true);
			cpl.setStartDate(contract.getStartDate());
			cpl.setEndDate(contract.getEndDate());
			create(cpl);
		} else {
			// With an existing list, the link is looked up again from the database without
			// details. The prices are still attached to list, the one picked above.
			cpl = getGeneralPriceListForContract(priceType, contract, false);
		}
		if (prices != null) {
			for (GeneralBgProtectionPrice price : prices) {
				// Each price gets the chosen list before storeAll saves them under that list's id.
				price.setGeneralPriceList(list);
			}
			Main.getBean(IPDGeneralBgProtectionPrice.class).storeAll(list.getID(), prices);
		}
		return cpl;
	}

	@Override
	public ArrayList getAllContractPriceLists(long generalPriceListID) throws ServerArchipelException {
		// The links of all contracts to one general price list, by contract and then priority.
		return select("select " + FIELDS + " from CONTRACTPRICELIST where GENERALPRICELIST_ID = ? order by CONTRACT_ID, PRIORITY", generalPriceListID);
	}

	@Override
	public ArrayList<ContractPriceList> getAvailableContractPriceLists(long contractID, Date startDate, Date endDate) throws ServerArchipelException {
		// the price lists of the contract valid in some part of the period, with their general price lists
		ArrayList<ContractPriceList> al = select("select " + FIELDS + " from CONTRACTPRICELIST where CONTRACT_ID = ? and (STARTDATE is null or STARTDATE <= ?)"
				+ " and (ENDDATE is null or ENDDATE >= ?) order by PRIORITY, STARTDATE", contractID, endDate, startDate);
		for (ContractPriceList cpl : al) {
			genericLoadInfo(cpl.getGeneralPriceList());
		}
		return al;
	}

	@Override
	public ContractPriceList getGeneralPriceListForContract(int priceType, Contract contract, boolean arg3) throws ServerArchipelException {
		// the contract's price list of the type, preferring the one named after the contract, with its general price list
		ContractPriceList found = null;
		// Rows come by priority, latest start first within a priority, and the first row is taken.
		// A later row replaces it only when its list's code equals the contract's code and the
		// current pick's code does not. The first such code match therefore wins.
		for (ContractPriceList cpl : select("select " + FIELDS + " from CONTRACTPRICELIST where CONTRACT_ID = ? and PRICETYPE = ? order by PRIORITY, STARTDATE desc",
				contract.getID(), priceType)) {
			genericLoadInfo(cpl.getGeneralPriceList());
			if (found == null || (contract.getCode() != null && contract.getCode().equals(cpl.getGeneralPriceList().getCode())
					&& !contract.getCode().equals(found.getGeneralPriceList().getCode()))) {
				found = cpl;
			}
		}
		// Details of the found general price list are loaded only when arg3 is true.
		if (found != null && arg3) {
			genericLoadDetails(found.getGeneralPriceList());
		}
		return found;
	}

	@Override
	public boolean isProductDefinedInCustomerContract(long productID, long customerID) throws ServerArchipelException {
		// the product is a product of a contract that the customer has
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from CONTRACTPRODUCT CP, CONTRACTCUSTOMER CC where CP.PRODUCT_ID = ?"
					+ " and CC.CONTRACT_ID = CP.CONTRACT_ID and CC.CUSTOMER_LINK_ID = ?");
			stmt.setLong(1, productID);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			// True when at least one contract that has the product also links the customer. If
			// handle returns after a failure, the result is false.
			return rs.next() && rs.getLong(1) > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void loadContractPriceList(ContractPriceList oldCpl, boolean withDetails) throws ServerArchipelException {
		// loadInfo comes first so the general price list holder it reads is the one that the
		// following calls fill.
		loadInfo(oldCpl);
		genericLoadInfo(oldCpl.getGeneralPriceList());
		if (withDetails) {
			genericLoadDetails(oldCpl.getGeneralPriceList());
		}
	}
}
