/*
 * Maps detail rows of EMPLOYEEFUNCTIONAUTHDEFDET, each holding its rule's key as a plain number,
 * an optional currency and an amount. create takes a new key, binds it first and the values after
 * it, and store binds the same values with the key last. The rule delegate sets the rule key on
 * each detail before creating it. Reads give each detail a currency object holding only its ID.
 * Collections are sorted by key and can be filtered by rule.
 */
package obvatia.dal.plant;

import obvatia.bl.customer.Currency;
import obvatia.bl.plant.EmployeeFunctionAuthDefDet;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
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
 * Delegate of EmployeeFunctionAuthDefDet (EMPLOYEEFUNCTIONAUTHDEFDET), the budget of an authorization rule in a currency.
 */
@Repository
public class PDEmployeeFunctionAuthDefDet extends PersistenceDelegate<EmployeeFunctionAuthDefDet> implements IPDEmployeeFunctionAuthDefDet {

	/**
	 * The column order here is the order readDataIntoObject reads and CREATE binds: the key first,
	 * then bindValues' order.
	 */
	private static final String FIELDS = "EMPLOYEEFUNCTIONAUTHDEFDET_ID,EMPLOYEEFUNCTIONAUTHDEF_ID,CURRENCY_ID,AMOUNT,SYSTEMUSER_ID,TIMESTAMP";

	public PDEmployeeFunctionAuthDefDet() {
		// The 6 matches the six columns of FIELDS.
		CREATE = "insert into EMPLOYEEFUNCTIONAUTHDEFDET (" + FIELDS + ") values (" + getParams(6) + ")";
		// The value columns follow bindValues' order; the key is last, at the index bindValues
		// returns.
		STORE = "update EMPLOYEEFUNCTIONAUTHDEFDET set EMPLOYEEFUNCTIONAUTHDEF_ID = ?, CURRENCY_ID = ?, AMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMPLOYEEFUNCTIONAUTHDEFDET_ID = ?";
		REMOVE = "delete from EMPLOYEEFUNCTIONAUTHDEFDET where EMPLOYEEFUNCTIONAUTHDEFDET_ID = ?";
		TABLENAME = "EMPLOYEEFUNCTIONAUTHDEFDET";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from EMPLOYEEFUNCTIONAUTHDEFDET where EMPLOYEEFUNCTIONAUTHDEFDET_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EMPLOYEEFUNCTIONAUTHDEFDET where EMPLOYEEFUNCTIONAUTHDEFDET_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, EmployeeFunctionAuthDefDet o, long sysUserID) throws Exception {
		// The key is set on the detail before binding, so the caller's object holds it after
		// create.
		long id = getTableNextID(Transaction.getConnection(), "EMPLOYEEFUNCTIONAUTHDEFDET");
		o.setID(id);
		stmt.setLong(1, id);
		// From 2, bindValues fills 2 rule, 3 currency, 4 amount, 5 user and 6 timestamp.
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, EmployeeFunctionAuthDefDet o, long sysUserID) throws Exception {
		// Here bindValues fills 1 to 5 and returns 6, the key placeholder.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this key; it is raised with NO_DATA_FOUND as the
		// vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, EmployeeFunctionAuthDefDet o, long sysUserID) throws SQLException {
		// The rule key is bound with setLong, so it cannot be written as NULL; it must be set on
		// the detail before create.
		stmt.setLong(idx++, o.getEmployeeFunctionAuthDefID());
		// setObject with Types.NUMERIC lets a missing currency go in as NULL, and
		// readDataIntoObject turns it back into null.
		stmt.setObject(idx++, o.getCurrency() == null ? null : Long.valueOf(o.getCurrency().getID()), Types.NUMERIC);
		stmt.setDouble(idx++, o.getAmount());
		stmt.setLong(idx++, sysUserID);
		// Each write stamps the row with the server's current time.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmployeeFunctionAuthDefDet o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// With no row for the key, no field of the detail is changed before the failure.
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
	public int readDataIntoObject(ResultSet rs, EmployeeFunctionAuthDefDet o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// Read with getLong, a NULL rule key would become 0.
		o.setEmployeeFunctionAuthDefID(rs.getLong(idx++));
		long currencyID = rs.getLong(idx++);
		// wasNull is what tells a missing currency from one with ID 0.
		o.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
		o.setAmount(rs.getDouble(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<EmployeeFunctionAuthDefDet> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<EmployeeFunctionAuthDefDet> result = new ArrayList<EmployeeFunctionAuthDefDet>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Sorted by key; variables are bound only when the criteria produced a where clause.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from EMPLOYEEFUNCTIONAUTHDEFDET"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by EMPLOYEEFUNCTIONAUTHDEFDET_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each row becomes a new detail, and its currency is not loaded beyond its ID.
				EmployeeFunctionAuthDefDet o = new EmployeeFunctionAuthDefDet();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Exceptions go to ExceptionHandlerServer.handle; if it returns, the details read so
			// far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria select by the authorization rule definition; other names are columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// The match is exact and lowercase; any other name, such as "CURRENCY_ID", is used as a
		// column unchanged.
		if (property.equals("employeefunctionauthdef"))
			return "EMPLOYEEFUNCTIONAUTHDEF_ID";
		return property;
	}
}
