/*
 * Maps sorting import definitions to and from rows of SORTINGIMPORTDEFINITION over JDBC. The
 * constructor fills the inherited SQL strings. create and store bind their parameters through
 * bindValues, which follows the column order of FIELDS after the ID. Every read, single or by
 * criteria, goes through readDataIntoObject, which walks FIELDS in that same order. Plant and
 * workstation are rebuilt from their ID alone, and a null reference maps to SQL NULL in both
 * directions. getCollection turns selection criteria into a where clause, with
 * getDBColumnByProperty translating property names into columns.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.SortingImportDefinition;
import obvatia.bl.plant.Plant;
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
 * Delegate of the sorting import definitions of a plant (SORTINGIMPORTDEFINITION): the transaction
 * that the items read at a location of the sorting get, the location they go on to and the
 * workstation that books them.
 */
@Repository
public class PDSortingImportDefinition extends PersistenceDelegate<SortingImportDefinition> implements IPDSortingImportDefinition {

	/**
	 * CREATE, LOAD, getCollection and readDataIntoObject all share this column order, so changing
	 * it means changing the binds and the reads in step.
	 */
	private static final String FIELDS = "SORTINGIMPORTDEFINITION_ID,PLANT_ID,LOCATION,NEXTLOCATION,TRANSACTION,WORKSTATION_ID,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Pairs of property and column scanned by getDBColumnByProperty; for example nextLocation
	 * gives NEXTLOCATION.
	 */
	private static final String[][] PROPERTY_COLUMNS = { { "plant", "PLANT_ID" }, { "location", "LOCATION" }, { "nextLocation", "NEXTLOCATION" }, { "transaction", "TRANSACTION" }, { "workstation", "WORKSTATION_ID" } };

	public PDSortingImportDefinition() {
		// getParams(8) matches the eight columns of FIELDS.
		CREATE = "insert into SORTINGIMPORTDEFINITION (" + FIELDS + ") values (" + getParams(8) + ")";
		// The ID is the last parameter here, which is why store binds the values from 1 and the ID
		// after them.
		STORE = "update SORTINGIMPORTDEFINITION set PLANT_ID = ?, LOCATION = ?, NEXTLOCATION = ?, TRANSACTION = ?, WORKSTATION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SORTINGIMPORTDEFINITION_ID = ?";
		REMOVE = "delete from SORTINGIMPORTDEFINITION where SORTINGIMPORTDEFINITION_ID = ?";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SORTINGIMPORTDEFINITION where SORTINGIMPORTDEFINITION_ID = ?";
		// Reads the row's last user and timestamp and, through for update, locks the row until the
		// transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SORTINGIMPORTDEFINITION where SORTINGIMPORTDEFINITION_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, SortingImportDefinition o, long sysUserID) throws Exception {
		// The new ID is set on the object before the insert runs, so the object carries it even if
		// the insert then fails.
		long id = getTableNextID(Transaction.getConnection(), "SORTINGIMPORTDEFINITION");
		o.setID(id);
		stmt.setLong(1, id);
		// The ID takes parameter 1 and the values take 2 to 8.
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SortingImportDefinition o, long sysUserID) throws Exception {
		// bindValues fills parameters 1 to 7 and returns 8, the position of the ID in the where
		// clause of STORE.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means no row has that ID, and this is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SortingImportDefinition o, long sysUserID) throws SQLException {
		if (o.getPlant() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPlant().getID());
		}
		stmt.setString(idx++, o.getLocation());
		stmt.setString(idx++, o.getNextLocation());
		stmt.setShort(idx++, o.getTransaction());
		if (o.getWorkstation() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWorkstation().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the server's clock at binding time, not a value kept on the object.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SortingImportDefinition o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An ID without a row is reported as NO_DATA_FOUND instead of leaving the object
			// unchanged.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed here, because the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, SortingImportDefinition o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long plantID = rs.getLong(idx++);
		// getLong gives 0 for NULL, so wasNull is what tells no plant apart from a plant with ID
		// 0.
		o.setPlant(rs.wasNull() ? null : new Plant(plantID));
		o.setLocation(rs.getString(idx++));
		o.setNextLocation(rs.getString(idx++));
		o.setTransaction(rs.getShort(idx++));
		long workstationID = rs.getLong(idx++);
		o.setWorkstation(rs.wasNull() ? null : new Workstation(workstationID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, SortingImportDefinition o, int idx, boolean loadAll) throws SQLException {
		// The loadAll flag is ignored, and the row is read the same way either way.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<SortingImportDefinition> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SortingImportDefinition> al = new ArrayList<SortingImportDefinition>();
		try {
			// Rows are ordered by LOCATION; with no criteria the statement has no where clause and
			// selects every row.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SORTINGIMPORTDEFINITION" + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by LOCATION");
			if (sqlWhere != null) {
				// Only a where clause has placeholders to bind.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SortingImportDefinition o = new SortingImportDefinition();
				readDataIntoObject(rs, o, 1);
				al.add(o);
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, the rows read so far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** the column of a property of the selection criteria; other names are taken as columns */
	@Override
	public String getDBColumnByProperty(String property) {
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return pc[1];
			}
		}
		// Names not in PROPERTY_COLUMNS pass through unchanged, so a column name such as TIMESTAMP
		// also works as a property.
		return property;
	}
}
