/*
 * Maps treatment check schemes to and from the TREATMENTCHECKSCHEME table over the current
 * Transaction's connection. The constructor fills the inherited statement strings. create, store
 * and loadInfo each receive a statement prepared from those strings and bind it in the placeholder
 * order the strings fix. create and store share bind, so both stamp the user and the current time.
 * readDataIntoObject turns a row in FIELDS order into the object, both for loadInfo and for
 * getCollection, which lists schemes by condition, sorted by code.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.TreatmentCheckScheme;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The treatment check schemes: after how many washes which items are flagged for a check.
 */
@Repository
public class PDTreatmentCheckScheme extends PersistenceDelegate<TreatmentCheckScheme> implements IPDTreatmentCheckScheme {
	/**
	 * The column order here is the order of the insert's placeholders and of readDataIntoObject's
	 * reads, so the three must change together.
	 */
	private static final String FIELDS = "treatmentcheckscheme_id,code,description,systemuser_id,timestamp";

	public PDTreatmentCheckScheme() {
		TABLENAME = "TREATMENTCHECKSCHEME";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into TREATMENTCHECKSCHEME (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update TREATMENTCHECKSCHEME set code = ?, description = ?, systemuser_id = ?, timestamp = ? where treatmentcheckscheme_id = ?";
		LOAD = "select " + FIELDS + " from TREATMENTCHECKSCHEME where treatmentcheckscheme_id = ?";
		REMOVE = "delete from TREATMENTCHECKSCHEME where treatmentcheckscheme_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from TREATMENTCHECKSCHEME where treatmentcheckscheme_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, TreatmentCheckScheme obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setString(idx++, obj.getDescription());
		stmt.setLong(idx++, sysUserID);
		// The change time comes from the server clock at binding, not from the object, so every
		// insert and update stamps the row anew.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, TreatmentCheckScheme obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setCode(rs.getString(idx++));
		obj.setDescription(rs.getString(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, TreatmentCheckScheme obj, long sysUserID) throws Exception {
		// The new ID from getTableNextID goes to placeholder 1. bind then fills 2 to 5 with code,
		// description, user and timestamp, which makes the five of getParams(5).
		long id = getTableNextID(Transaction.getConnection(), "TREATMENTCHECKSCHEME");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, TreatmentCheckScheme obj, long sysUserID) throws Exception {
		// bind fills placeholders 1 to 4 and returns 5, the placeholder of the where clause's ID.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means no row has this ID, which is reported as an SQLException
		// carrying the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TreatmentCheckScheme obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<TreatmentCheckScheme> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// The condition 0 = 0 lets an optional criteria clause be appended with " and ",
			// whether or not one exists.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from TREATMENTCHECKSCHEME where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by code");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<TreatmentCheckScheme> result = new ArrayList<TreatmentCheckScheme>();
			while (rs.next()) {
				TreatmentCheckScheme obj = new TreatmentCheckScheme(0);
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// After the handler returns, the caller gets null rather than an empty list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Properties not named here are used unchanged as column names.
		if (property.equals("id"))
			return "TREATMENTCHECKSCHEME_ID";
		if (property.equals("code"))
			return "CODE";
		if (property.equals("description"))
			return "DESCRIPTION";
		if (property.equals("active_YN"))
			return "ACTIVE";
		return property;
	}
}
