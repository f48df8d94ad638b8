/*
 * Maps LTXSortSession objects to rows of LTXSORTSESSION. The constructor builds the SQL texts that
 * the inherited PersistenceDelegate runs. create and store fill those statements through bind, and
 * loadInfo and getCollection read rows through readDataIntoObject, so FIELDS, the SQL texts, bind
 * and readDataIntoObject must keep the same column order. getCollection adds the criteria's where
 * clause to its own select, and getDBColumnByProperty names the columns whose names differ from
 * their properties.
 */
package obvatia.dal.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.LTXSortSession;
import obvatia.bl.pwb.LTXSortingStation;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The sessions in which a sorting station sorts the items of a batch of a customer.
 */
@Repository
public class PDLTXSortSession extends PersistenceDelegate<LTXSortSession> implements IPDLTXSortSession {
	/**
	 * readDataIntoObject reads in this column order, and CREATE's placeholders are bound in it,
	 * with the ID first.
	 */
	private static final String FIELDS = "ltxsortsession_id,ltxsortingstation_id,batch_id,customer_id,sorttype,systemuser_id,timestamp";

	public PDLTXSortSession() {
		TABLENAME = "LTXSORTSESSION";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into LTXSORTSESSION (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update LTXSORTSESSION set ltxsortingstation_id = ?, batch_id = ?, customer_id = ?, sorttype = ?, systemuser_id = ?, timestamp = ? where ltxsortsession_id = ?";
		LOAD = "select " + FIELDS + " from LTXSORTSESSION where ltxsortsession_id = ?";
		REMOVE = "delete from LTXSORTSESSION where ltxsortsession_id = ?";
		// The for update locks the session's row while returning its last user and change time.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from LTXSORTSESSION where ltxsortsession_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, LTXSortSession obj, long sysUserID) throws SQLException {
		// A missing station, batch or customer is written as NULL; the next two references follow
		// the same pattern.
		if (obj.getLtxSortingStation() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getLtxSortingStation().getID());
		if (obj.getBatch() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getBatch().getID());
		if (obj.getCustomer() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getCustomer().getID());
		stmt.setInt(idx++, obj.getSortType());
		stmt.setLong(idx++, sysUserID);
		// The change time comes from the server's clock at binding, not from the object.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// For CREATE, starting at 2, the six columns fill places 2 to 7 and 8 comes back; for
		// STORE, starting at 1, they fill 1 to 6 and 7 is where the ID goes.
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, LTXSortSession obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		// getLong gives 0 for a NULL column, so wasNull, checked right after, decides between no
		// station and a station stub holding only its ID; batch and customer work the same way.
		long ltxsortingstationID = rs.getLong(idx++);
		obj.setLtxSortingStation(rs.wasNull() ? null : new LTXSortingStation(ltxsortingstationID));
		long batchID = rs.getLong(idx++);
		obj.setBatch(rs.wasNull() ? null : new Batch(batchID));
		long customerID = rs.getLong(idx++);
		obj.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		obj.setSortType(rs.getInt(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, LTXSortSession obj, long sysUserID) throws Exception {
		// The ID comes from the table's next-ID source before the insert and is returned to the
		// caller; this method does not set it on obj.
		long id = getTableNextID(Transaction.getConnection(), "LTXSORTSESSION");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LTXSortSession obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means the session no longer exists, and this is reported as an
		// SQLException carrying NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LTXSortSession obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Only the first row of the result is read.
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<LTXSortSession> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// The 0 = 0 condition lets the criteria's clause be joined with and, whether or not a
			// clause exists.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from LTXSORTSESSION where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by ltxsortsession_id");
			// Variables are bound only when a clause exists, because without one the statement has
			// no placeholders from the criteria.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<LTXSortSession> result = new ArrayList<LTXSortSession>();
			while (rs.next()) {
				LTXSortSession obj = new LTXSortSession();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			// On any failure the error goes to ExceptionHandlerServer and the caller gets null,
			// not an empty list.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "LTXSORTSESSION_ID";
		if (property.equals("batch"))
			return "BATCH_ID";
		if (property.equals("customer"))
			return "CUSTOMER_ID";
		if (property.equals("ltxSortingStation"))
			return "LTXSORTINGSTATION_ID";
		// Any other property passes through unchanged, e.g. sortType stays sortType.
		return property;
	}
}
