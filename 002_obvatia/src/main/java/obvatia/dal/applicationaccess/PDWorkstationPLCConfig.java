/*
 * Stores the relais configurations of a workstation in WORKSTATIONPLCCONFIG as children of the
 * workstation. Each configuration links an optional business unit, depot and sound to a relais
 * number. Absent foreign keys are written as SQL NULL by bindValues, and readDataIntoObject reads
 * them back as null references by checking wasNull after each one. create and store first point
 * the object at the given parent, so WORKSTATION_ID matches it. The three Prio lookups each pick
 * one configuration for a work order: the first matches on business unit and route depot, the
 * second on the depot alone and the third on the business unit alone; first returns the first row
 * or null.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.WorkstationPLCConfig;
import obvatia.bl.garment.Sound;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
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
 * Delegate of WorkstationPLCConfig (WORKSTATIONPLCCONFIG).
 */
@Repository
public class PDWorkstationPLCConfig extends PDPOChild<WorkstationPLCConfig> implements IPDWorkstationPLCConfig {

	private static final String FIELDS = "WORKSTATIONPLCCONFIG_ID,WORKSTATION_ID,BUSINESSUNIT_ID,DEPOT_ID,RELAISNUMBER,SOUND_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDWorkstationPLCConfig() {
		// Eight placeholders: the ID, then the seven columns of bindValues; store binds those
		// seven and puts the ID eighth.
		super("insert into WORKSTATIONPLCCONFIG (" + FIELDS + ") values (" + getParams(8) + ")",
				"update WORKSTATIONPLCCONFIG set WORKSTATION_ID = ?, BUSINESSUNIT_ID = ?, DEPOT_ID = ?, RELAISNUMBER = ?, SOUND_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKSTATIONPLCCONFIG_ID = ?",
				"delete from WORKSTATIONPLCCONFIG where WORKSTATIONPLCCONFIG_ID = ?");
		TABLENAME = "WORKSTATIONPLCCONFIG";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WORKSTATIONPLCCONFIG where WORKSTATIONPLCCONFIG_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKSTATIONPLCCONFIG where WORKSTATIONPLCCONFIG_ID = ? for update";
	}

	/** the relais configurations of the Workstation parentID */
	@Override
	public ArrayList<WorkstationPLCConfig> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkstationPLCConfig> result = new ArrayList<WorkstationPLCConfig>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WORKSTATIONPLCCONFIG where WORKSTATION_ID = ? order by WORKSTATIONPLCCONFIG_ID");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkstationPLCConfig o = new WorkstationPLCConfig();
				readDataIntoObject(rs, o, 1);
				// The where clause makes WORKSTATION_ID equal to parentID, so setParent normally
				// keeps the workstation that readDataIntoObject set and replaces only a null or
				// differing one.
				setParent(o, parentID);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** points the relais configuration at its Workstation parentID unless it already holds it */
	private static void setParent(WorkstationPLCConfig o, long parentID) {
		// Compares by ID, so a workstation object with the same ID is kept; for example, with
		// parentID 12 a workstation of ID 12 stays, while one of ID 0, or none at all, is
		// replaced.
		if (o.getWorkstation() == null || o.getWorkstation().getID() != parentID) {
			o.setWorkstation(new Workstation(parentID));
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		Workstation parent = ((WorkstationPLCConfig) po).getWorkstation();
		// A configuration with no workstation gives 0 as its parent ID.
		return parent == null ? 0 : parent.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// A null object yields the bare prefix "WorkstationPLCConfig ".
		return "WorkstationPLCConfig " + (po == null ? "" : po.getID());
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, WorkstationPLCConfig o, long sysUserID) throws Exception {
		// Done before binding, so WORKSTATION_ID is written as parentID whatever workstation the
		// object held.
		setParent(o, parentID);
		long id = getTableNextID(Transaction.getConnection(), "WORKSTATIONPLCCONFIG");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// Binds the seven columns at indexes 2 to 8, after the ID at 1.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, WorkstationPLCConfig o, long sysUserID) throws Exception {
		setParent(o, parentID);
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero rows updated means the ID is gone, which is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WorkstationPLCConfig o, long sysUserID) throws SQLException {
		if (o.getWorkstation() == null) {
			// A missing reference is bound as a NUMERIC NULL, because setLong cannot express an
			// absent value.
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWorkstation().getID());
		}
		if (o.getBusinessUnit() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getBusinessUnit().getID());
		}
		if (o.getDepot() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getDepot().getID());
		}
		// The relais number has no null case and is bound as an int.
		stmt.setInt(idx++, o.getRelaisNumber());
		if (o.getSound() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSound().getID());
		}
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WorkstationPLCConfig o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, WorkstationPLCConfig o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long workstationID = rs.getLong(idx++);
		// getLong yields 0 for NULL, so wasNull tells no workstation apart from a workstation with
		// ID 0; the same check follows each optional ID below.
		o.setWorkstation(rs.wasNull() ? null : new Workstation(workstationID));
		long businessUnitID = rs.getLong(idx++);
		o.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		long depotID = rs.getLong(idx++);
		o.setDepot(rs.wasNull() ? null : new Depot(depotID));
		o.setRelaisNumber(rs.getInt(idx++));
		long soundID = rs.getLong(idx++);
		o.setSound(rs.wasNull() ? null : new Sound(soundID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<WorkstationPLCConfig> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkstationPLCConfig> result = new ArrayList<WorkstationPLCConfig>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WORKSTATIONPLCCONFIG"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WORKSTATIONPLCCONFIG_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkstationPLCConfig o = new WorkstationPLCConfig();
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
	private ArrayList<WorkstationPLCConfig> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkstationPLCConfig> result = new ArrayList<WorkstationPLCConfig>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkstationPLCConfig o = new WorkstationPLCConfig();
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
	public boolean existsPLCConfigForWorkstation(long workstationID) throws ServerArchipelException {
		// Loads whole rows only to test whether at least one exists for the workstation.
		return !select("select " + FIELDS + " from WORKSTATIONPLCCONFIG where WORKSTATION_ID = ?", workstationID).isEmpty();
	}

	/**
	 * Rows whose BUSINESSUNIT_ID or DEPOT_ID is NULL never match here, because equality with NULL
	 * is not true; no order by is given, so when several rows match, the database decides which
	 * comes first.
	 */
	@Override
	public WorkstationPLCConfig getPLCConfigForWorkorderPrio1(long workstationID, long workorderID) throws ServerArchipelException {
		// the workstation's configuration for the work order's business unit and the depot of its route
		return first(select("select " + FIELDS + " from WORKSTATIONPLCCONFIG C where C.WORKSTATION_ID = ? and exists (select 1 from WORKORDER W, ROUTE R"
				+ " where W.WORKORDER_ID = ? and W.ROUTE_ID = R.ROUTE_ID and W.BUSINESSUNIT_ID = C.BUSINESSUNIT_ID and R.DEPOT_ID = C.DEPOT_ID)", workstationID, workorderID));
	}

	/**
	 * Needs the work order to have a route whose depot is set; a work order without a route
	 * matches nothing.
	 */
	@Override
	public WorkstationPLCConfig getPLCConfigForWorkorderPrio2(long workstationID, long workorderID) throws ServerArchipelException {
		// the workstation's configuration for the depot of the work order's route, whatever the business unit
		return first(select("select " + FIELDS + " from WORKSTATIONPLCCONFIG C where C.WORKSTATION_ID = ? and C.BUSINESSUNIT_ID is null and exists"
				+ " (select 1 from WORKORDER W, ROUTE R where W.WORKORDER_ID = ? and W.ROUTE_ID = R.ROUTE_ID and R.DEPOT_ID = C.DEPOT_ID)", workstationID, workorderID));
	}

	/**
	 * Compares only the work order's own business unit, so no route is needed; a work order with a
	 * NULL BUSINESSUNIT_ID matches nothing.
	 */
	@Override
	public WorkstationPLCConfig getPLCConfigForWorkorderPrio3(long workstationID, long workorderID) throws ServerArchipelException {
		// the workstation's configuration for the work order's business unit, whatever the depot
		return first(select("select " + FIELDS + " from WORKSTATIONPLCCONFIG C where C.WORKSTATION_ID = ? and C.DEPOT_ID is null and exists"
				+ " (select 1 from WORKORDER W where W.WORKORDER_ID = ? and W.BUSINESSUNIT_ID = C.BUSINESSUNIT_ID)", workstationID, workorderID));
	}

	/**
	 * Returns null when nothing matched, otherwise the first row in whatever order the query
	 * returned.
	 */
	private static WorkstationPLCConfig first(ArrayList<WorkstationPLCConfig> configs) {
		return configs.isEmpty() ? null : configs.get(0);
	}
}
