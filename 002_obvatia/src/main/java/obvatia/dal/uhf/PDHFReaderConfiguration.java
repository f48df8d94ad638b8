/*
 * Persists HFReaderConfiguration objects in the HFREADERCONFIGURATION table through SQL templates
 * that the constructor hands to the inherited PersistenceDelegate. FIELDS, bind and
 * readDataIntoObject share one column order, and create, store and loadInfo fill the statements
 * prepared from those templates. Queries run on the connection of the current Transaction, and
 * their failures go to ExceptionHandlerServer. The workstation lookups build on the private select
 * helper and on the inherited store.
 */
package obvatia.dal.uhf;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.uhf.HFReaderConfiguration;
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
 * The configuration of the HF reader of a workstation.
 */
@Repository
public class PDHFReaderConfiguration extends PersistenceDelegate<HFReaderConfiguration> implements IPDHFReaderConfiguration {
	/**
	 * This column order is the order of readDataIntoObject and of the CREATE markers, and, after
	 * the ID, the order of bind.
	 */
	private static final String FIELDS = "hfreaderconfiguration_id,workstation_id,readerid,username,password,sensor,systemuser_id,timestamp";

	public PDHFReaderConfiguration() {
		TABLENAME = "HFREADERCONFIGURATION";
		TABLE_FIELDS = FIELDS;
		// The 8 matches the eight columns of FIELDS.
		CREATE = "insert into HFREADERCONFIGURATION (" + FIELDS + ") values (" + getParams(8) + ")";
		// The ID comes last here, which is why store binds from index 1 and then puts the ID at
		// the index that bind returns.
		STORE = "update HFREADERCONFIGURATION set workstation_id = ?, readerid = ?, username = ?, password = ?, sensor = ?, systemuser_id = ?, timestamp = ? where hfreaderconfiguration_id = ?";
		LOAD = "select " + FIELDS + " from HFREADERCONFIGURATION where hfreaderconfiguration_id = ?";
		REMOVE = "delete from HFREADERCONFIGURATION where hfreaderconfiguration_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from HFREADERCONFIGURATION where hfreaderconfiguration_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, HFReaderConfiguration obj, long sysUserID) throws SQLException {
		// A configuration without a workstation stores NULL instead of failing on getID.
		if (obj.getWorkstation() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getWorkstation().getID());
		stmt.setString(idx++, obj.getReaderId());
		// The username is turned into text with toString; a null username stays null.
		stmt.setString(idx++, obj.getUsername() == null ? null : obj.getUsername().toString());
		stmt.setString(idx++, obj.getPassword());
		// The flag is stored as Y or N, and readDataIntoObject reads any other value, NULL
		// included, as false.
		stmt.setString(idx++, obj.isSensor() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		// The stored timestamp is the time of this write, not the object's own timestamp.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// Called with idx 1 this returns 8, and with idx 2 it returns 9.
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, HFReaderConfiguration obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		long workstationID = rs.getLong(idx++);
		// getLong gives 0 for SQL NULL, so wasNull tells a missing workstation apart from ID 0.
		// The workstation is a new object that carries only its ID.
		obj.setWorkstation(rs.wasNull() ? null : new Workstation(workstationID));
		obj.setReaderId(rs.getString(idx++));
		obj.setUsername(rs.getString(idx++));
		obj.setPassword(rs.getString(idx++));
		obj.setSensor("Y".equals(rs.getString(idx++)));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, HFReaderConfiguration obj, long sysUserID) throws Exception {
		// The new ID is taken before the insert, bound at index 1 and returned to the caller.
		long id = getTableNextID(Transaction.getConnection(), "HFREADERCONFIGURATION");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, HFReaderConfiguration obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means the ID no longer exists, which is reported as a SQLException
		// with NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, HFReaderConfiguration obj) throws Exception {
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
	public ArrayList<HFReaderConfiguration> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// where 0 = 0 lets the optional condition be appended with and; rows come ordered by
			// ID.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from HFREADERCONFIGURATION where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by hfreaderconfiguration_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<HFReaderConfiguration> result = new ArrayList<HFReaderConfiguration>();
			while (rs.next()) {
				HFReaderConfiguration obj = new HFReaderConfiguration();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			// If handle returns instead of throwing, the caller gets null, not an empty list.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<HFReaderConfiguration> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound by position from 1 with setObject, so their Java types decide
			// the SQL types.
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			ArrayList<HFReaderConfiguration> result = new ArrayList<HFReaderConfiguration>();
			while (rs.next()) {
				HFReaderConfiguration obj = new HFReaderConfiguration();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "HFREADERCONFIGURATION_ID";
		if (property.equals("workstation"))
			return "WORKSTATION_ID";
		// Any other property is used unchanged as the column name.
		return property;
	}

	/** @return the configuration of the HF reader of the workstation, null if it has none */
	@Override
	public HFReaderConfiguration findHFConfigurationForWorkstation(Workstation workstation) throws ServerArchipelException {
		// This query has no order by, so when several rows match, the one returned is whichever
		// the database delivers first.
		ArrayList<HFReaderConfiguration> configurations = select("select " + FIELDS + " from HFREADERCONFIGURATION where workstation_id = ?",
				workstation.getID());
		// Returns null both when nothing matched and when select returned null after an error.
		return configurations == null || configurations.isEmpty() ? null : configurations.get(0);
	}

	/** stores the configuration of the HF reader that the workstation holds */
	@Override
	public void updateHFConfigurationForWorkstation(Workstation ws) throws ServerArchipelException {
		HFReaderConfiguration configuration = ws.getHfReaderConfiguration();
		// The back-reference is set so that bind writes this workstation's ID into workstation_id;
		// the workstation must hold a configuration.
		configuration.setWorkstation(ws);
		store(configuration);
	}
}
