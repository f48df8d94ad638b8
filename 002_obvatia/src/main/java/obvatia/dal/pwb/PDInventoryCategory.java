/*
 * Stores customers' inventory categories in INVENTORYCATEGORY and reports which invoicing options
 * a customer's other categories already use. create, store and loadInfo work on statements for the
 * constructor's SQL. They bind through bindValues and read through readDataIntoObject, both in the
 * column order of FIELDS. getCollection and the private select helper build a new object per row,
 * and if the handler returns after an error they return whatever was gathered.
 * getAllUsedForOptionSelected fills a five-slot array from a distinct query over the customer's
 * categories.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.InventoryCategory;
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
 * Delegate of InventoryCategory (INVENTORYCATEGORY).
 */
@Repository
public class PDInventoryCategory extends PersistenceDelegate<InventoryCategory> implements IPDInventoryCategory {

	/**
	 * The ID comes first, then the four columns that bindValues sets, in this order.
	 */
	private static final String FIELDS = "INVENTORYCATEGORY_ID,USEFORINVOICING,CATEGORYCODE,CUSTOMER_ID,DESCRIPTION";

	public PDInventoryCategory() {
		// There are five placeholders: the ID at 1, then bindValues from 2.
		CREATE = "insert into INVENTORYCATEGORY (" + FIELDS + ") values (" + getParams(5) + ")";
		// bindValues, started at 1, fills 1 to 4 and returns 5, which is the ID placeholder.
		STORE = "update INVENTORYCATEGORY set USEFORINVOICING = ?, CATEGORYCODE = ?, CUSTOMER_ID = ?, DESCRIPTION = ? where INVENTORYCATEGORY_ID = ?";
		REMOVE = "delete from INVENTORYCATEGORY where INVENTORYCATEGORY_ID = ?";
		TABLENAME = "INVENTORYCATEGORY";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from INVENTORYCATEGORY where INVENTORYCATEGORY_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, InventoryCategory o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "INVENTORYCATEGORY");
		// The object receives the new ID before the insert, so the caller's instance names the row
		// it created.
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, InventoryCategory o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no category has this ID.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, InventoryCategory o, long sysUserID) throws SQLException {
		// The option is stored as a plain int, and getAllUsedForOptionSelected counts only the
		// values 0 to 4 as options.
		stmt.setInt(idx++, o.getUseForInvoicing());
		stmt.setString(idx++, o.getCategoryCode());
		// the customer whose category it is (its grid lists a customer's categories) and its description
		if (o.getCustomer() == null)
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		else
			stmt.setLong(idx++, o.getCustomer().getID());
		stmt.setString(idx++, o.getDescription());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InventoryCategory o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, InventoryCategory o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setUseForInvoicing(rs.getInt(idx++));
		o.setCategoryCode(rs.getString(idx++));
		// getLong returns 0 for NULL, so wasNull separates a category without a customer from
		// customer ID 0. The Customer built here carries only its ID.
		long customerID = rs.getLong(idx++);
		o.setCustomer(rs.wasNull() ? null : new obvatia.bl.customer.Customer(customerID));
		o.setDescription(rs.getString(idx++));
		return idx;
	}

	@Override
	public ArrayList<InventoryCategory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Because the list exists before the query, a handled error returns the rows read so far
		// rather than null.
		ArrayList<InventoryCategory> result = new ArrayList<InventoryCategory>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from INVENTORYCATEGORY"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by INVENTORYCATEGORY_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// readDataIntoObject overwrites the placeholder ID of 0.
				InventoryCategory o = new InventoryCategory(0);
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
	private ArrayList<InventoryCategory> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InventoryCategory> result = new ArrayList<InventoryCategory>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InventoryCategory o = new InventoryCategory(0);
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
	public Boolean[] getAllUsedForOptionSelected(long inventoryCategoryID, long customerID) throws ServerArchipelException {
		// per "use for invoicing" option (0 to 4): whether another inventory category of the customer uses it already
		Boolean[] used = new Boolean[5];
		// The slots start as FALSE rather than null, so an option no other category uses reads
		// false.
		java.util.Arrays.fill(used, Boolean.FALSE);
		// The category itself is excluded, so its own current option is not reported as taken, and
		// "between 0 and 4" keeps each value a valid index. Example: if other categories of the
		// customer use options 1 and 3, the result is FALSE, TRUE, FALSE, TRUE, FALSE.
		for (Long option : SqlHelper.longs("select distinct USEFORINVOICING from INVENTORYCATEGORY where CUSTOMER_ID = ? and INVENTORYCATEGORY_ID <> ? "
				+ "and USEFORINVOICING between 0 and 4", customerID, inventoryCategoryID))
			used[option.intValue()] = Boolean.TRUE;
		return used;
	}
}
