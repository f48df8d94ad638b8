package obvatia.dal.garment;

import obvatia.bl.garment.PlantFlagOptions;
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
 * Delegate of PlantFlagOptions (PLANTFLAGOPTIONS).
 */
@Repository
public class PDPlantFlagOptions extends PersistenceDelegate<PlantFlagOptions> implements IPDPlantFlagOptions {

	private static final String FIELDS = "DIALOG_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDPlantFlagOptions() {
		CREATE = "insert into PLANTFLAGOPTIONS (" + FIELDS + ") values (" + getParams(3) + ")";
		STORE = "update PLANTFLAGOPTIONS set SYSTEMUSER_ID = ?, TIMESTAMP = ? where DIALOG_ID = ?";
		REMOVE = "delete from PLANTFLAGOPTIONS where DIALOG_ID = ?";
		TABLENAME = "PLANTFLAGOPTIONS";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PLANTFLAGOPTIONS where DIALOG_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLANTFLAGOPTIONS where DIALOG_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, PlantFlagOptions o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "PLANTFLAGOPTIONS");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PlantFlagOptions o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PlantFlagOptions o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantFlagOptions o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, PlantFlagOptions o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<PlantFlagOptions> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantFlagOptions> result = new ArrayList<PlantFlagOptions>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PLANTFLAGOPTIONS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by DIALOG_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantFlagOptions o = new PlantFlagOptions();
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
	private ArrayList<PlantFlagOptions> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantFlagOptions> result = new ArrayList<PlantFlagOptions>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantFlagOptions o = new PlantFlagOptions();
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
	public ArrayList<PlantFlagOptions> getPlantFlagOptionsForFlag(long flagID) throws ServerArchipelException {
		return select("select " + FIELDS + " from PLANTFLAGOPTIONS where FLAG_ID = ? order by DIALOG_ID", flagID);
	}
}
