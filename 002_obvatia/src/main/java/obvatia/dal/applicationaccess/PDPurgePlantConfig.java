/*
 * Maps purge configurations, each a number of weeks to keep for a plant and a purge table, to rows
 * of PURGEPLANTCONFIG. Reads go through readDataIntoObject, which yields the plant and the purge
 * table as objects holding only their IDs. getCollection and getAllPlantsForCopyPurgeConfiguration
 * then fill those objects through genericLoadInfo after closing their own query. Writes bind
 * through bindValues in the column order of the SQL strings set in the constructor, and getUnique
 * finds the row for one plant and purge table.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PurgePlantConfig;
import obvatia.bl.applicationaccess.PurgeTable;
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

import org.springframework.stereotype.Repository;

/**
 * Delegate of PurgePlantConfig (PURGEPLANTCONFIG).
 */
@Repository
public class PDPurgePlantConfig extends PersistenceDelegate<PurgePlantConfig> implements IPDPurgePlantConfig {

	private static final String FIELDS = "PURGEPLANTCONFIG_ID,NUMBEROFWEEKSTOKEEP,PLANT_ID,PURGETABLE_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDPurgePlantConfig() {
		// create binds six parameters in FIELDS order, ID first; in the update the ID comes last.
		CREATE = "insert into PURGEPLANTCONFIG (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update PURGEPLANTCONFIG set NUMBEROFWEEKSTOKEEP = ?, PLANT_ID = ?, PURGETABLE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PURGEPLANTCONFIG_ID = ?";
		REMOVE = "delete from PURGEPLANTCONFIG where PURGEPLANTCONFIG_ID = ?";
		TABLENAME = "PURGEPLANTCONFIG";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PURGEPLANTCONFIG where PURGEPLANTCONFIG_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PURGEPLANTCONFIG where PURGEPLANTCONFIG_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, PurgePlantConfig o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "PURGEPLANTCONFIG");
		// The new ID is set on o as well as returned.
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// bindValues fills parameters 2 to 6: weeks, plant, purge table, user and timestamp.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PurgePlantConfig o, long sysUserID) throws Exception {
		// Started at 1, bindValues returns 6, the slot of the ID in the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			// No updated row means no configuration with that ID, raised with NO_DATA_FOUND as the
			// vendor code.
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PurgePlantConfig o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getNumberOfWeeksToKeep());
		// A missing plant or purge table is written as SQL NULL.
		if (o.getPlant() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPlant().getID());
		}
		if (o.getPurgeTable() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPurgeTable().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// The time written is the moment of binding, on every create and store.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PurgePlantConfig o) throws Exception {
		ResultSet rs = null;
		try {
			// The statement belongs to the caller; only the result set is closed here.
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
	public int readDataIntoObject(ResultSet rs, PurgePlantConfig o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setNumberOfWeeksToKeep(rs.getInt(idx++));
		// getLong returns 0 for NULL, so wasNull decides whether a reference object is made; a
		// NULL column gives a null reference, not an object with ID 0.
		long plantID = rs.getLong(idx++);
		o.setPlant(rs.wasNull() ? null : new Plant(plantID));
		long purgeTableID = rs.getLong(idx++);
		if (rs.wasNull()) {
			o.setPurgeTable(null);
		} else {
			PurgeTable purgeTable = new PurgeTable();
			purgeTable.setID(purgeTableID);
			o.setPurgeTable(purgeTable);
		}
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<PurgePlantConfig> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list exists before the try, so a failure leaves the rows read so far, and the result
		// is never null.
		ArrayList<PurgePlantConfig> result = new ArrayList<PurgePlantConfig>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Without a "0 = 0", the condition, when there is one, opens the where clause itself;
			// rows come out in ID order.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PURGEPLANTCONFIG"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PURGEPLANTCONFIG_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PurgePlantConfig o = new PurgePlantConfig();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// the grid shows each row's plant code and purge table, which readDataIntoObject reads as bare IDs
		for (PurgePlantConfig o : result) {
			if (o.getPlant() != null) {
				genericLoadInfo(o.getPlant());
			}
			if (o.getPurgeTable() != null) {
				genericLoadInfo(o.getPurgeTable());
			}
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only "purgePlantConfig.plant" is translated; every other name passes through as a column
		// name.
		if (property.equals("purgePlantConfig.plant")) {
			return "PLANT_ID";
		}
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<PurgePlantConfig> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PurgePlantConfig> result = new ArrayList<PurgePlantConfig>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters bind by position from 1 through setObject, so the long IDs go in as
				// Long values.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PurgePlantConfig o = new PurgePlantConfig();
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
	public void deleteAllConfigurationsForPlant(long destinationPlantId) throws ServerArchipelException {
		// Removes by PLANT_ID, covering every purge table of that plant.
		removeRecords("PURGEPLANTCONFIG", "PLANT_ID", destinationPlantId);
	}

	@Override
	public ArrayList getAllPlantsForCopyPurgeConfiguration(long plantIdToBeExcluded) throws ServerArchipelException {
		// the other plants that have a purge configuration to copy
		ArrayList<Plant> plants = new ArrayList<Plant>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// distinct gives each plant once, however many tables it configures, and "<>" is never
			// true for a NULL PLANT_ID, so rows without a plant are left out. Example: rows for
			// plants 3, 3 and 7 with 3 excluded yield one Plant, 7.
			stmt = Transaction.getConnection().prepareStatement("select distinct PLANT_ID from PURGEPLANTCONFIG where PLANT_ID <> ? order by PLANT_ID");
			stmt.setLong(1, plantIdToBeExcluded);
			rs = stmt.executeQuery();
			while (rs.next()) {
				plants.add(new Plant(rs.getLong(1)));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (Plant plant : plants) {
			// Each plant is filled only after the query's resources are closed.
			genericLoadInfo(plant);
		}
		return plants;
	}

	@Override
	public PurgePlantConfig getUnique(long destinationPlantId, long purgeTableID) throws ServerArchipelException {
		// There is no order by, so when several rows match, which comes first is up to the
		// database; no match gives null.
		ArrayList<PurgePlantConfig> configs = select("select " + FIELDS + " from PURGEPLANTCONFIG where PLANT_ID = ? and PURGETABLE_ID = ?", destinationPlantId, purgeTableID);
		return configs.isEmpty() ? null : configs.get(0);
	}
}
