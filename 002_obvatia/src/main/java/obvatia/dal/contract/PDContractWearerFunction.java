/*
 * Maps CONTRACTWEARERFUNCTION rows onto ContractWearerFunction objects. The constructor sets the
 * insert, update, delete, load and lock SQL, and create, store, loadInfo and readDataIntoObject
 * bind and read in that column order. bindValues is shared by create and store so that both write
 * the five value columns the same way. getCollection reads by SelectionCriteria and handles one
 * extra condition in memory, and loadDetails and loadPrices attach the function's default
 * inventories and default wearer prices. createContractWearerFunctionCust records the link from
 * the function to a WEARERFUNCTION_ID in CONTRACTWEARERFUNCTIONCUST.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractWearerFunction;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ContractWearerFunction (CONTRACTWEARERFUNCTION).
 */
@Repository
public class PDContractWearerFunction extends PersistenceDelegate<ContractWearerFunction> implements IPDContractWearerFunction {

	/**
	 * Used by loadDetails to read the function's default inventories, keyed by the function's ID.
	 */
	private IPDContractStdInventory pdContractStdInventory;

	private static final String FIELDS = "CONTRACTWEARERFUNCTION_ID,CONTRACT_ID,CODE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP";

	public PDContractWearerFunction() {
		// The six FIELDS columns: create binds the ID at 1, and bindValues binds the remaining
		// five at 2 to 6.
		CREATE = "insert into CONTRACTWEARERFUNCTION (" + FIELDS + ") values (" + getParams(6) + ")";
		// The five value columns come before the ID, so store can call bindValues from 1 and put
		// the ID at the index it returns.
		STORE = "update CONTRACTWEARERFUNCTION set CONTRACT_ID = ?, CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTWEARERFUNCTION_ID = ?";
		REMOVE = "delete from CONTRACTWEARERFUNCTION where CONTRACTWEARERFUNCTION_ID = ?";
		TABLENAME = "CONTRACTWEARERFUNCTION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTWEARERFUNCTION where CONTRACTWEARERFUNCTION_ID = ?";
		// Takes a row lock on the function with "for update" and reads its last user and time.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTWEARERFUNCTION where CONTRACTWEARERFUNCTION_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, ContractWearerFunction o, long sysUserID) throws Exception {
		// The ID is set on the object before the insert, so the caller's object carries its new ID
		// when the call returns.
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTWEARERFUNCTION");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ContractWearerFunction o, long sysUserID) throws Exception {
		// Starting at 1, bindValues fills 1 to 5 and returns 6, the index of the ID in the where
		// clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// If no row has the ID, the call fails with NO_DATA_FOUND instead of updating nothing.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractWearerFunction o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, o.getContractID());
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is always the current time, never the one held by the object.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractWearerFunction o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An unknown ID fails with NO_DATA_FOUND; only the result set is closed here, because
			// the statement belongs to the caller.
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
	public int readDataIntoObject(ResultSet rs, ContractWearerFunction o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setContractID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the default inventory of the wearer function */
	@Override
	public void loadDetails(ContractWearerFunction o) throws ServerArchipelException {
		o.setDefaultInventories(pdContractStdInventory.loadAll(o.getID()));
	}

	/**
	 * The wearer functions of the selection; FILTERFORCONTRACTCUSTOMERBRAND (a contract customer) keeps those in no brand
	 * and those in a brand of the contract customer.
	 */
	@Override
	public ArrayList<ContractWearerFunction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// With null criteria there is no brand condition, and the plain query runs.
		SelectionCriteria.ConditionObject brand = sc == null ? null : sc.getConditionForField("FILTERFORCONTRACTCUSTOMERBRAND");
		if (brand != null) {
			// The caller's criteria keep the condition because a copy is edited. The condition
			// must be removed before the recursive call, or that call would take this branch again
			// without end.
			SelectionCriteria criteria = sc.makeCopy();
			criteria.getAndRemoveCondition("FILTERFORCONTRACTCUSTOMERBRAND");
			ArrayList<ContractWearerFunction> all = getCollection(criteria);
			// For example, function 5 is linked to brand 2, and contract customer 9 has brand 2 in
			// CONTRACTCUSTOMERBRAND, so it is kept. Function 6 is linked only to brand 4, which
			// customer 9 lacks, so it is dropped.
			ArrayList<Long> allowed = SqlHelper.longs("select CWF.CONTRACTWEARERFUNCTION_ID from CONTRACTWEARERFUNCTION CWF where not exists (select 1 "
					+ "from CONTRACTWEARERFUNCBRAND B where B.CONTRACTWEARERFUNCTION_ID = CWF.CONTRACTWEARERFUNCTION_ID) or exists (select 1 from "
					+ "CONTRACTWEARERFUNCBRAND B, CONTRACTCUSTOMERBRAND CCB where B.CONTRACTWEARERFUNCTION_ID = CWF.CONTRACTWEARERFUNCTION_ID and "
					+ "CCB.CONTRACTBRAND_ID = B.CONTRACTBRAND_ID and CCB.CONTRACTCUSTOMER_ID = ?)", brand.value);
			// The brand filter is applied in memory to the result of the other conditions, so the
			// order by ID is kept.
			all.removeIf(cwf -> !allowed.contains(cwf.getID()));
			return all;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractWearerFunction> result = new ArrayList<ContractWearerFunction>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTWEARERFUNCTION"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACTWEARERFUNCTION_ID");
			if (sqlWhere != null) {
				// Values are bound only when getSQLWhere produced a where clause.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractWearerFunction o = new ContractWearerFunction();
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
	private ArrayList<ContractWearerFunction> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractWearerFunction> result = new ArrayList<ContractWearerFunction>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractWearerFunction o = new ContractWearerFunction();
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
	public void createContractWearerFunctionCust(long contractWearerFunctionID, long wearerFunctionID) throws ServerArchipelException {
		// links the customer's wearer function to the contract's it was copied from; a link that exists fails on the key
		SqlHelper.execute("insert into CONTRACTWEARERFUNCTIONCUST (CONTRACTWEARERFUNCTION_ID, WEARERFUNCTION_ID, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (?, ?, ?, ?)", contractWearerFunctionID, wearerFunctionID, getSysUserID(), new java.sql.Timestamp(System.currentTimeMillis()));
	}

	@Override
	public ArrayList<ContractWearerFunction> getAvailableContractWearerFunctions(long contractID) throws ServerArchipelException {
		// Every function of the contract, whether or not it is linked to a brand.
		return select("select " + FIELDS + " from CONTRACTWEARERFUNCTION where CONTRACT_ID = ? order by CONTRACTWEARERFUNCTION_ID", contractID);
	}

	@Override
	public void loadPrices(ContractWearerFunction contractWearerFunction) throws ServerArchipelException {
		// the contract's default wearer prices of the function (CONTRACTDEFAULTWEARERPRICE), by start date
		ArrayList<DefaultWearerPrice> prices = new ArrayList<DefaultWearerPrice>();
		for (Object[] row : SqlHelper.rows("select CONTRACTDEFAULTWEARERPRICE_ID, STARTDATE, PRICE from CONTRACTDEFAULTWEARERPRICE "
				+ "where CONTRACTWEARERFUNCTION_ID = ? order by STARTDATE", contractWearerFunction.getID())) {
			DefaultWearerPrice price = new DefaultWearerPrice();
			price.setID(((Number) row[0]).longValue());
			// A null start date stays null, and any other is converted to a java.sql.Date with the
			// same milliseconds.
			price.setStartDate(row[1] == null ? null : new java.sql.Date(((java.util.Date) row[1]).getTime()));
			// A null price is read as 0.
			price.setPrice(row[2] == null ? 0 : ((Number) row[2]).doubleValue());
			// Each price refers back to this function.
			price.setWearerFunction(contractWearerFunction);
			prices.add(price);
		}
		// The list replaces any prices the object held before.
		contractWearerFunction.setWearerPrices(prices);
	}
}
