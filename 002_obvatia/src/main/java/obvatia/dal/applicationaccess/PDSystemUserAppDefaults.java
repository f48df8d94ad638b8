/*
 * Keeps per-user application defaults in SYSTEMUSERAPPDEFAULTS, one row per user keyed by
 * sysuser_id. create does not draw a new ID; it takes the key from the object, which must already
 * hold the user's ID, and existsRecordForCurrentSystemUser tells whether that user already has a
 * row. Writes bind through bind, and reads go through readDataIntoObject. Flags are kept as
 * 'Y'/'N' text and the department as a nullable key.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SystemUserAppDefaults;
import obvatia.bl.plant.PlantDepartment;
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
 * The defaults of the application per system user; its ID is the ID of the system user.
 */
@Repository
public class PDSystemUserAppDefaults extends PersistenceDelegate<SystemUserAppDefaults> implements IPDSystemUserAppDefaults {
	/**
	 * sysuser_id is the user the defaults belong to. systemuser_id is the user who last wrote the
	 * row, bound from sysUserID.
	 */
	private static final String FIELDS = "sysuser_id,defaultplantdepartment_id,lefthandoperation,pamode,piecesnotbundles,printparkedsheet,systemuser_id,timestamp";

	public PDSystemUserAppDefaults() {
		TABLENAME = "SYSTEMUSERAPPDEFAULTS";
		TABLE_FIELDS = FIELDS;
		// Eight parameters, one per column of FIELDS, with the key first.
		CREATE = "insert into SYSTEMUSERAPPDEFAULTS (" + FIELDS + ") values (" + getParams(8) + ")";
		// The key is the eighth parameter, where bind leaves off when started at 1.
		STORE = "update SYSTEMUSERAPPDEFAULTS set defaultplantdepartment_id = ?, lefthandoperation = ?, pamode = ?, piecesnotbundles = ?, printparkedsheet = ?, systemuser_id = ?, timestamp = ? where sysuser_id = ?";
		LOAD = "select " + FIELDS + " from SYSTEMUSERAPPDEFAULTS where sysuser_id = ?";
		REMOVE = "delete from SYSTEMUSERAPPDEFAULTS where sysuser_id = ?";
		// Locks the row with for update and reads who changed it last and when.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from SYSTEMUSERAPPDEFAULTS where sysuser_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, SystemUserAppDefaults obj, long sysUserID) throws SQLException {
		// No department binds NULL, and it is read back as no department through wasNull.
		if (obj.getDefaultPlantDepartment() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getDefaultPlantDepartment().getID());
		// True is written as 'Y' and false as 'N'; on reading, only 'Y' counts as true.
		stmt.setString(idx++, obj.isLeftHandOperation() ? "Y" : "N");
		stmt.setInt(idx++, obj.getPaMode());
		stmt.setString(idx++, obj.isPiecesNotBundles() ? "Y" : "N");
		stmt.setString(idx++, obj.isPrintParkedSheet() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// From 2 the values fill 2 to 8 and 9 is returned; from 1 they fill 1 to 7 and 8 is
		// returned.
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, SystemUserAppDefaults obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		// getLong gives 0 for NULL, so wasNull is checked right after it. The PlantDepartment
		// holds only its ID.
		long defaultplantdepartmentID = rs.getLong(idx++);
		obj.setDefaultPlantDepartment(rs.wasNull() ? null : new PlantDepartment(defaultplantdepartmentID));
		obj.setLeftHandOperation("Y".equals(rs.getString(idx++)));
		obj.setPaMode(rs.getInt(idx++));
		obj.setPiecesNotBundles("Y".equals(rs.getString(idx++)));
		obj.setPrintParkedSheet("Y".equals(rs.getString(idx++)));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, SystemUserAppDefaults obj, long sysUserID) throws Exception {
		// No ID is drawn: the object must already carry the user's ID, which becomes the key.
		long id = obj.getID();
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SystemUserAppDefaults obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means the user has no row yet, and that is raised as an SQLException
		// carrying NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SystemUserAppDefaults obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// No row means the user has no defaults stored, and that is raised with NO_DATA_FOUND.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<SystemUserAppDefaults> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// 'where 0 = 0' lets a condition be appended with ' and ' or left out. Rows are
			// ordered by sysuser_id.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SYSTEMUSERAPPDEFAULTS where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by sysuser_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<SystemUserAppDefaults> result = new ArrayList<SystemUserAppDefaults>();
			while (rs.next()) {
				// The 0 is replaced by the ID read from the row.
				SystemUserAppDefaults obj = new SystemUserAppDefaults(0);
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If the handler returns after a failure, the caller gets null rather than an empty
			// list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only id is renamed, to the key column; other names pass unchanged as column names.
		if (property.equals("id"))
			return "SYSUSER_ID";
		return property;
	}

	@Override
	public boolean existsRecordForCurrentSystemUser(long userID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from SYSTEMUSERAPPDEFAULTS where sysuser_id = ?");
			stmt.setLong(1, userID);
			rs = stmt.executeQuery();
			// A count query returns one row, so the answer is whether the count is above zero. A
			// failing query, once handled, also gives false, the same as no row.
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
