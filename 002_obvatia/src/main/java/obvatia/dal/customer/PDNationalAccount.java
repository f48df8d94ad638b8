/*
 * Maps NationalAccount objects to rows of the NATIONALACCOUNT table for the generic
 * PersistenceDelegate base class. The constructor fills the base class's SQL strings. create and
 * store both bind through bindValues, whose order matches FIELDS and the update statement.
 * loadInfo and getCollection turn rows back into objects through readDataIntoObject. create draws
 * the next key with getTableNextID on the current transaction's connection, and each write stamps
 * the acting user and the current time into the row.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.NationalAccount;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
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
 * Delegate of NationalAccount (NATIONALACCOUNT).
 */
@Repository
public class PDNationalAccount extends PersistenceDelegate<NationalAccount> implements IPDNationalAccount {

	/**
	 * The order of these columns is shared by the insert's parameters and by readDataIntoObject,
	 * so adding a column means changing the placeholder count, bindValues and the reader together.
	 */
	private static final String FIELDS = "NATIONALACCOUNT_ID,CODE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP";

	public PDNationalAccount() {
		// Five placeholders, one per column of FIELDS: ID, code, description, user and timestamp.
		CREATE = "insert into NATIONALACCOUNT (" + FIELDS + ") values (" + getParams(5) + ")";
		// The key comes last here, so store binds the value columns from index 1 and puts the ID
		// at the index bindValues returns, which is 5.
		STORE = "update NATIONALACCOUNT set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where NATIONALACCOUNT_ID = ?";
		REMOVE = "delete from NATIONALACCOUNT where NATIONALACCOUNT_ID = ?";
		TABLENAME = "NATIONALACCOUNT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from NATIONALACCOUNT where NATIONALACCOUNT_ID = ?";
		// Reads only the last writer and time of one row, and locks that row with for update.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from NATIONALACCOUNT where NATIONALACCOUNT_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, NationalAccount o, long sysUserID) throws Exception {
		// The new ID is set on the object before the insert, so the object and the return value
		// agree once create succeeds.
		long id = getTableNextID(Transaction.getConnection(), "NATIONALACCOUNT");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// Fills parameters 2 to 5; the returned next index is not needed, because the ID already
		// sits at 1.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, NationalAccount o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this ID; this is reported as an SQLException whose
		// vendor code is NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, NationalAccount o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		stmt.setLong(idx++, sysUserID);
		// The stored timestamp is the JVM's clock at bind time, not the timestamp held by the
		// object.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, NationalAccount o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An empty result means no row has the object's ID.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Reading starts at column 1 because LOAD selects exactly FIELDS.
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, NationalAccount o, int idx) throws SQLException {
		// Each read advances idx, so these five columns can be read from any offset in a wider
		// row; starting at 1, the method returns 6.
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<NationalAccount> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<NationalAccount> result = new ArrayList<NationalAccount>();
		try {
			// A null clause means the criteria give no filter, so nothing is bound and every row
			// is returned, ordered by ID.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from NATIONALACCOUNT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by NATIONALACCOUNT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				NationalAccount o = new NationalAccount();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Failures go to the server exception handler; if it returns, the rows read so far are
			// returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names; the combo's country by country */
	@Override
	public String getDBColumnByProperty(String property) {
		// For "country" the where clause gets the qualified NATIONALACCOUNT.COUNTRY_ID; any other
		// property string is used as the column name exactly as given.
		return property.equals("country") ? "NATIONALACCOUNT.COUNTRY_ID" : property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<NationalAccount> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<NationalAccount> result = new ArrayList<NationalAccount>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// The parameters bind by position with setObject, so the first argument fills the
			// first placeholder (index 1).
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				NationalAccount o = new NationalAccount();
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
}
