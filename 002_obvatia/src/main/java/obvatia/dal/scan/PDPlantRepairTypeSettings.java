package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.PlantRepairTypeSettings;
import obvatia.bl.scan.RepairType;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PlantRepairTypeSettings (PLANTREPAIRTYPESETTINGS), the settings of a repair type
 * (REPAIRTYPE_ID). They are loaded by their repair type: PDRepairType hands in a new settings
 * object that holds only the repair type.
 */
@Repository
public class PDPlantRepairTypeSettings extends PDPOChild<PlantRepairTypeSettings> implements IPDPlantRepairTypeSettings {

	private static final String FIELDS = "PLANTREPAIRTYPESETTINGS_ID,REPAIRTYPE_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDPlantRepairTypeSettings() {
		super("insert into PLANTREPAIRTYPESETTINGS (" + FIELDS + ") values (" + getParams(4) + ")",
				"update PLANTREPAIRTYPESETTINGS set REPAIRTYPE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTREPAIRTYPESETTINGS_ID = ?",
				"delete from PLANTREPAIRTYPESETTINGS where PLANTREPAIRTYPESETTINGS_ID = ?");
		TABLENAME = "PLANTREPAIRTYPESETTINGS";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PLANTREPAIRTYPESETTINGS where REPAIRTYPE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLANTREPAIRTYPESETTINGS where PLANTREPAIRTYPESETTINGS_ID = ? for update";
	}

	@Override
	public ArrayList<PlantRepairTypeSettings> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from PLANTREPAIRTYPESETTINGS where REPAIRTYPE_ID = ? order by PLANTREPAIRTYPESETTINGS_ID", parentID);
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, PlantRepairTypeSettings o, long sysUserID) throws Exception {
		setParent(o, parentID);
		long id = getTableNextID(Transaction.getConnection(), "PLANTREPAIRTYPESETTINGS");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, PlantRepairTypeSettings o, long sysUserID) throws Exception {
		setParent(o, parentID);
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** points the settings at the repair type parentID unless they already hold it */
	private static void setParent(PlantRepairTypeSettings o, long parentID) {
		if (o.getRepairType() == null || o.getRepairType().getID() != parentID) {
			o.setRepairType(new RepairType(parentID));
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		RepairType repairType = ((PlantRepairTypeSettings) po).getRepairType();
		return repairType == null ? 0 : repairType.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "PlantRepairTypeSettings " + (po == null ? "" : po.getID());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PlantRepairTypeSettings o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, getParentID(o));
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** reads the settings of the object's repair type; a repair type without a row keeps new settings */
	@Override
	public void loadInfo(PreparedStatement stmt, PlantRepairTypeSettings o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, getParentID(o));
			rs = stmt.executeQuery();
			if (rs.next()) {
				readDataIntoObject(rs, o, 1);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, PlantRepairTypeSettings o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setRepairType(new RepairType(rs.getLong(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<PlantRepairTypeSettings> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantRepairTypeSettings> result = new ArrayList<PlantRepairTypeSettings>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PLANTREPAIRTYPESETTINGS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PLANTREPAIRTYPESETTINGS_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantRepairTypeSettings o = new PlantRepairTypeSettings();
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

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<PlantRepairTypeSettings> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantRepairTypeSettings> result = new ArrayList<PlantRepairTypeSettings>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantRepairTypeSettings o = new PlantRepairTypeSettings();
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
