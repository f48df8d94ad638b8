/*
 * Reads and writes SorTexx device configurations in SORTEXXDEVICECONFIG. The plant and one
 * workstation per LED colour (red, green, yellow) are kept as nullable foreign keys. Writes bind
 * through bindValues, and reads go through readDataIntoObject, which restores the plant and
 * workstations as objects holding only their IDs. After a create or store, the compartments are
 * written with genericStoreAll under the configuration's ID, and loadDetails reads them back with
 * genericLoadAll. Two queries help assign workstations: which other configuration already holds a
 * workstation, and which workstations of a plant are still free.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SorTexxDevCompartment;
import obvatia.bl.applicationaccess.SorTexxDeviceConfig;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.Plant;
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
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of SorTexxDeviceConfig (SORTEXXDEVICECONFIG).
 */
@Repository
public class PDSorTexxDeviceConfig extends PersistenceDelegate<SorTexxDeviceConfig> implements IPDSorTexxDeviceConfig {

	/**
	 * Eighteen columns. The three workstation columns come as red, green, yellow, the order of
	 * COLORS, which bindValues relies on.
	 */
	private static final String FIELDS = "SORTEXXDEVICECONFIG_ID,CONFIRMMODEDEFON,DEBUGMODE,DESCRIPTION,IPNUMBER,NOOFSIMULTANEOUSITEMS,PLANT_ID,PORT,SENSORDELAYTIME,SENSORPOLLINTERVAL,SENSORSATTACHED,USERMAYCHANGEMODE,WARNINGLIGHTATTACHED,REDWORKSTATION_ID,GREENWORKSTATION_ID,YELLOWWORKSTATION_ID,SYSTEMUSER_ID,TIMESTAMP";

	/** the LED colours, in the order of their workstation columns */
	private static final int[] COLORS = { SorTexxDeviceConfig.COLOR_RED, SorTexxDeviceConfig.COLOR_GREEN, SorTexxDeviceConfig.COLOR_YELLOW };

	public PDSorTexxDeviceConfig() {
		// Eighteen parameters, one per column of FIELDS, with the ID first.
		CREATE = "insert into SORTEXXDEVICECONFIG (" + FIELDS + ") values (" + getParams(18) + ")";
		// The ID is the eighteenth parameter, the index bindValues returns when started at 1.
		STORE = "update SORTEXXDEVICECONFIG set CONFIRMMODEDEFON = ?, DEBUGMODE = ?, DESCRIPTION = ?, IPNUMBER = ?, NOOFSIMULTANEOUSITEMS = ?, PLANT_ID = ?, PORT = ?, SENSORDELAYTIME = ?, SENSORPOLLINTERVAL = ?, SENSORSATTACHED = ?, USERMAYCHANGEMODE = ?, WARNINGLIGHTATTACHED = ?, REDWORKSTATION_ID = ?, GREENWORKSTATION_ID = ?, YELLOWWORKSTATION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SORTEXXDEVICECONFIG_ID = ?";
		REMOVE = "delete from SORTEXXDEVICECONFIG where SORTEXXDEVICECONFIG_ID = ?";
		TABLENAME = "SORTEXXDEVICECONFIG";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SORTEXXDEVICECONFIG where SORTEXXDEVICECONFIG_ID = ?";
		// Locks the row with for update and reads who changed it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SORTEXXDEVICECONFIG where SORTEXXDEVICECONFIG_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, SorTexxDeviceConfig o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "SORTEXXDEVICECONFIG");
		// The ID must be on the object, since actionsAfterCreatePO stores the compartments under
		// o.getID().
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SorTexxDeviceConfig o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SorTexxDeviceConfig o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.isConfirmModeDefOn() ? "Y" : "N");
		stmt.setString(idx++, o.isDebugMode() ? "Y" : "N");
		stmt.setString(idx++, o.getDescription());
		stmt.setString(idx++, o.getIpNumber());
		stmt.setInt(idx++, o.getNoOfSimultaneousItems());
		// No plant binds NULL, and readDataIntoObject turns NULL back into no plant.
		if (o.getPlant() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPlant().getID());
		}
		stmt.setInt(idx++, o.getPort());
		stmt.setInt(idx++, o.getSensorDelayTime());
		stmt.setInt(idx++, o.getSensorPollInterval());
		stmt.setString(idx++, o.isSensorsAttached() ? "Y" : "N");
		stmt.setString(idx++, o.isUserMayChangeMode() ? "Y" : "N");
		stmt.setString(idx++, o.isWarningLightAttached() ? "Y" : "N");
		// Binds the workstations in the order of COLORS, matching REDWORKSTATION_ID,
		// GREENWORKSTATION_ID and YELLOWWORKSTATION_ID; a colour without a workstation gets NULL.
		// Reordering COLORS would put workstations into the wrong columns.
		for (int color : COLORS) {
			Workstation workstation = o.getWorkstationForColorIndex(color);
			if (workstation == null) {
				stmt.setNull(idx++, Types.NUMERIC);
			} else {
				stmt.setLong(idx++, workstation.getID());
			}
		}
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		// Example: from 1, twelve values, three workstations, the user and the time fill 1 to 17,
		// and 18 is returned, the ID's place in STORE. From 2, as in create, they fill 2 to 18.
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SorTexxDeviceConfig o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// No row means the ID does not exist, and that is raised as an SQLException carrying
			// NO_DATA_FOUND.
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
	public int readDataIntoObject(ResultSet rs, SorTexxDeviceConfig o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setConfirmModeDefOn("Y".equals(rs.getString(idx++)));
		o.setDebugMode("Y".equals(rs.getString(idx++)));
		o.setDescription(rs.getString(idx++));
		o.setIpNumber(rs.getString(idx++));
		o.setNoOfSimultaneousItems(rs.getInt(idx++));
		// getLong gives 0 for NULL, so wasNull must be asked right after it to tell a missing
		// plant from ID 0. The Plant holds only its ID.
		long plantID = rs.getLong(idx++);
		o.setPlant(rs.wasNull() ? null : new Plant(plantID));
		o.setPort(rs.getInt(idx++));
		o.setSensorDelayTime(rs.getInt(idx++));
		o.setSensorPollInterval(rs.getInt(idx++));
		o.setSensorsAttached("Y".equals(rs.getString(idx++)));
		o.setUserMayChangeMode("Y".equals(rs.getString(idx++)));
		o.setWarningLightAttached("Y".equals(rs.getString(idx++)));
		// The same NULL check is made for each colour. Each Workstation holds only its ID until it
		// is loaded, as getSorTexxDeviceConfigForWorkstation does with loadDetails.
		long redID = rs.getLong(idx++);
		o.setRedWorkstation(rs.wasNull() ? null : new Workstation(redID));
		long greenID = rs.getLong(idx++);
		o.setGreenWorkstation(rs.wasNull() ? null : new Workstation(greenID));
		long yellowID = rs.getLong(idx++);
		o.setYellowWorkstation(rs.wasNull() ? null : new Workstation(yellowID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<SorTexxDeviceConfig> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// If the handler returns after a failure, the rows read so far are returned, never null.
		ArrayList<SorTexxDeviceConfig> result = new ArrayList<SorTexxDeviceConfig>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SORTEXXDEVICECONFIG"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SORTEXXDEVICECONFIG_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SorTexxDeviceConfig o = new SorTexxDeviceConfig();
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
	private ArrayList<SorTexxDeviceConfig> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SorTexxDeviceConfig> result = new ArrayList<SorTexxDeviceConfig>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// setObject binds each value by its Java type, in order from index 1.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SorTexxDeviceConfig o = new SorTexxDeviceConfig();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns, the rows read before the failure are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the device's compartments are stored with it */
	@Override
	protected void actionsAfterCreatePO(SorTexxDeviceConfig o) throws ServerArchipelException {
		// Without a compartment list nothing is stored. Otherwise a new list of the same
		// compartments is stored under the configuration's ID.
		if (o.getCompartments() != null)
			genericStoreAll(o.getID(), new ArrayList<SorTexxDevCompartment>(o.getCompartments()), SorTexxDevCompartment.class);
	}

	@Override
	protected void actionsAfterStorePO(SorTexxDeviceConfig o) throws ServerArchipelException {
		// An update writes the compartments the same way as a create.
		actionsAfterCreatePO(o);
	}

	/** the device's compartments */
	@Override
	public void loadDetails(SorTexxDeviceConfig o) throws ServerArchipelException {
		// The compartments are looked up by the configuration's ID and replace those on the
		// object.
		o.setCompartments(genericLoadAll(o.getID(), SorTexxDevCompartment.class));
	}

	@Override
	public SorTexxDeviceConfig getSorTexxDeviceConfigForWorkstation(long excludeSorTexxDeviceConfigId, long workstationId, boolean loadDetails) throws ServerArchipelException {
		// another device that has the workstation on one of its LED colours, or null; with loadDetails its workstations are loaded
		ArrayList<SorTexxDeviceConfig> configs = select("select " + FIELDS + " from SORTEXXDEVICECONFIG where SORTEXXDEVICECONFIG_ID <> ?"
				+ " and (REDWORKSTATION_ID = ? or GREENWORKSTATION_ID = ? or YELLOWWORKSTATION_ID = ?)", excludeSorTexxDeviceConfigId, workstationId, workstationId, workstationId);
		// No other configuration holds the workstation.
		if (configs.isEmpty()) {
			return null;
		}
		// If several configurations match, only the first is returned, and the query has no order
		// by. Example: workstation 7 is on the red LED of configuration 3; asked while editing 5,
		// configuration 3 is returned.
		SorTexxDeviceConfig config = configs.get(0);
		if (loadDetails) {
			// Only the colours that have a workstation are loaded; the others stay null.
			for (int color : COLORS) {
				if (config.getWorkstationForColorIndex(color) != null) {
					genericLoadInfo(config.getWorkstationForColorIndex(color));
				}
			}
		}
		return config;
	}

	@Override
	public List<Workstation> getWorkstationsNotConnectedToSorTexxDeviceConfig(long exceptSorTexxDeviceConfigId, long plantId) throws ServerArchipelException {
		// the plant's workstations that no other device has on an LED colour
		ArrayList<Workstation> workstations = new ArrayList<Workstation>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A workstation is left out when any configuration other than the excepted one has it
			// in one of its three colour columns. NULL columns match nothing, so unused colours
			// exclude nothing. The excepted configuration's own workstations stay in the list,
			// which is ordered by CODE.
			stmt = Transaction.getConnection().prepareStatement("select W.WORKSTATION_ID from WORKSTATION W where W.PLANT_ID = ? and not exists (select 1 from SORTEXXDEVICECONFIG C"
					+ " where C.SORTEXXDEVICECONFIG_ID <> ? and W.WORKSTATION_ID in (C.REDWORKSTATION_ID, C.GREENWORKSTATION_ID, C.YELLOWWORKSTATION_ID)) order by W.CODE");
			stmt.setLong(1, plantId);
			stmt.setLong(2, exceptSorTexxDeviceConfigId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				workstations.add(new Workstation(rs.getLong(1)));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Runs after the statement is closed and fills each workstation with genericLoadInfo.
		// After a failed query, only the workstations read before the failure are loaded.
		for (Workstation workstation : workstations) {
			genericLoadInfo(workstation);
		}
		return workstations;
	}
}
