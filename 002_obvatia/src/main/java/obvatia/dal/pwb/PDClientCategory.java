/*
 * Persists a customer's client categories in CLIENTCATEGORY and reports which invoicing options
 * their linked inventory categories use. The constructor fills the inherited SQL strings. create
 * takes a new ID from getTableNextID and sets it on the object, and bindValues writes the three
 * value columns for both create and store. The rows have no user or timestamp column. After an
 * error that the handler does not rethrow, getCollection returns the rows read so far, which may
 * be none.
 */
package obvatia.dal.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.ClientCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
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
 * Delegate of ClientCategory (CLIENTCATEGORY).
 */
@Repository
public class PDClientCategory extends PersistenceDelegate<ClientCategory> implements IPDClientCategory {

	/**
	 * Four columns with the key first; create binds the ID at 1 and bindValues the rest from 2.
	 */
	private static final String FIELDS = "CLIENTCATEGORY_ID,CUSTOMER_ID,CATEGORYCODE,DESCRIPTION";

	public PDClientCategory() {
		CREATE = "insert into CLIENTCATEGORY (" + FIELDS + ") values (" + getParams(4) + ")";
		// The key is last, bound at the index bindValues returns, 4.
		STORE = "update CLIENTCATEGORY set CUSTOMER_ID = ?, CATEGORYCODE = ?, DESCRIPTION = ? where CLIENTCATEGORY_ID = ?";
		REMOVE = "delete from CLIENTCATEGORY where CLIENTCATEGORY_ID = ?";
		TABLENAME = "CLIENTCATEGORY";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CLIENTCATEGORY where CLIENTCATEGORY_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ClientCategory o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CLIENTCATEGORY");
		// The new ID is set on o as well as returned, so the caller's object carries it at once.
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The returned index is not needed here: the three values fill positions 2 to 4.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ClientCategory o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ClientCategory o, long sysUserID) throws SQLException {
		// o must have a customer; a null one fails here with a NullPointerException.
		stmt.setLong(idx++, o.getCustomer().getID());
		stmt.setString(idx++, o.getCategoryCode());
		stmt.setString(idx++, o.getDescription());
		// FIELDS has no user or timestamp column, so sysUserID is not bound.
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientCategory o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// An unknown ID is reported as a SQLException with NO_DATA_FOUND as its vendor
				// code.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ClientCategory o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// Only the customer ID is read; the Customer is built from it alone.
		o.setCustomer(new Customer(rs.getLong(idx++)));
		o.setCategoryCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		return idx;
	}

	@Override
	public ArrayList<ClientCategory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ClientCategory> result = new ArrayList<ClientCategory>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Without criteria no where clause is added, and all categories come in ID order.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CLIENTCATEGORY"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CLIENTCATEGORY_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ClientCategory o = new ClientCategory();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns, execution continues to the return of result, which holds the
			// rows read before the error.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ClientCategory> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ClientCategory> result = new ArrayList<ClientCategory>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ClientCategory o = new ClientCategory();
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

	/** the categories are selected per customer */
	@Override
	public String getDBColumnByProperty(String property) {
		// The match ignores case, so customer and CUSTOMER both map to CUSTOMER_ID; anything else
		// passes through as the column name.
		return property.equalsIgnoreCase("customer") ? "CUSTOMER_ID" : property;
	}

	@Override
	public Boolean[] getAllUsedForOptionSelectedPerClientCategory(long customerID, long clientCategoryID, boolean onlyActive) throws ServerArchipelException {
		// per "use for invoicing" option (0 to 4): whether an inventory category of the customer with that option is linked to the
		// client category; only active ones: only the categories that hold products
		Boolean[] used = new Boolean[5];
		// Entries start as FALSE, not null, so options that no row reports read as FALSE.
		java.util.Arrays.fill(used, Boolean.FALSE);
		// The bound 'Y' or 'N' switches the product check: with 'N' the test ? = 'N' holds for
		// every row and the exists clause does not matter. Limiting USEFORINVOICING to 0 to 4
		// keeps each value a valid index of used.
		for (Long option : SqlHelper.longs("select distinct IC.USEFORINVOICING from INVENTORYCATEGORY IC join CLIENTCATEGORYINVENTORY CCI on "
				+ "CCI.INVENTORYCATEGORY_ID = IC.INVENTORYCATEGORY_ID where IC.CUSTOMER_ID = ? and CCI.CLIENTCATEGORY_ID = ? and IC.USEFORINVOICING between 0 "
				+ "and 4 and (? = 'N' or exists (select 1 from INVENTORYCATEGORYPRODUCT ICP where ICP.INVENTORYCATEGORY_ID = IC.INVENTORYCATEGORY_ID))",
				customerID, clientCategoryID, onlyActive ? "Y" : "N"))
			used[option.intValue()] = Boolean.TRUE;
		return used;
	}
}
