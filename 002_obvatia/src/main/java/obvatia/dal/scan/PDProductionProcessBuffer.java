/*
 * Maps production process buffers to PRODUCTIONPROCESSBUFFER rows. The constructor gives the base
 * delegate its insert, update, delete, load and lock statements. create and store bind their
 * columns through bindValues, and readDataIntoObject reads them back, both in the order of FIELDS.
 * getCollection also reads each plant's code for display. getScanStationsFeedingThisBuffer lists
 * the workstations linked to a buffer and loads each one through the workstation delegate.
 */
package obvatia.dal.scan;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.scan.ProductionProcessBuffer;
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
 * Delegate of ProductionProcessBuffer (PRODUCTIONPROCESSBUFFER).
 */
@Repository
public class PDProductionProcessBuffer extends PersistenceDelegate<ProductionProcessBuffer> implements IPDProductionProcessBuffer {

	/**
	 * Loads each workstation that getScanStationsFeedingThisBuffer finds.
	 */
	private obvatia.dal.applicationaccess.IPDWorkstation pdWorkstation;

	/**
	 * The column order here governs CREATE, LOAD, getCollection and readDataIntoObject, so a
	 * change here means changing bindValues and readDataIntoObject to match.
	 */
	private static final String FIELDS = "PRODUCTIONPROCESSBUFFER_ID,CODE,DESCRIPTION,PLANT_ID,ACTIVE,SYSTEMUSER_ID,TIMESTAMP";

	public PDProductionProcessBuffer() {
		// Seven parameters, one for each column of FIELDS: the ID takes the first and bindValues
		// fills the other six.
		CREATE = "insert into PRODUCTIONPROCESSBUFFER (" + FIELDS + ") values (" + getParams(7) + ")";
		// The ID comes last in the update, so store binds the values from 1 and the ID at the
		// index that bindValues returns.
		STORE = "update PRODUCTIONPROCESSBUFFER set CODE = ?, DESCRIPTION = ?, PLANT_ID = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTIONPROCESSBUFFER_ID = ?";
		REMOVE = "delete from PRODUCTIONPROCESSBUFFER where PRODUCTIONPROCESSBUFFER_ID = ?";
		TABLENAME = "PRODUCTIONPROCESSBUFFER";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PRODUCTIONPROCESSBUFFER where PRODUCTIONPROCESSBUFFER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTIONPROCESSBUFFER where PRODUCTIONPROCESSBUFFER_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, ProductionProcessBuffer o, long sysUserID) throws Exception {
		// For example, the ID goes to parameter 1 and bindValues fills parameters 2 to 7,
		// returning 8, which create does not need.
		long id = getTableNextID(Transaction.getConnection(), "PRODUCTIONPROCESSBUFFER");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ProductionProcessBuffer o, long sysUserID) throws Exception {
		// bindValues fills parameters 1 to 6 and returns 7, the position of the ID in the where
		// clause of STORE.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means no buffer has this ID; the SQLException carries NO_DATA_FOUND as
		// its vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ProductionProcessBuffer o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		// A buffer without a plant is stored with PLANT_ID as NULL.
		if (o.getPlant() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, o.getPlant().getID());
		// Active is stored as Y or N.
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductionProcessBuffer o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as NO_DATA_FOUND, the same as a failed store.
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
	public int readDataIntoObject(ResultSet rs, ProductionProcessBuffer o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		// getLong returns 0 for NULL, so wasNull is what tells "no plant" apart from a plant with
		// ID 0.
		long plantID = rs.getLong(idx++);
		o.setPlant(rs.wasNull() ? null : new obvatia.bl.plant.Plant(plantID));
		// Any value other than N, NULL included, reads as active.
		o.setActive(!"N".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<ProductionProcessBuffer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductionProcessBuffer> result = new ArrayList<ProductionProcessBuffer>();
		try {
			// getSQLWhere returns null when there are no conditions, and then neither the where
			// clause nor the binding is used.
			String sqlWhere = getSQLWhere(sc);
			// the plant's code too, which the grid shows
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + ", (select CODE from PLANT where PLANT.PLANT_ID = "
					+ "PRODUCTIONPROCESSBUFFER.PLANT_ID) from PRODUCTIONPROCESSBUFFER" + (sqlWhere != null ? " where " + sqlWhere : "")
					+ " order by PRODUCTIONPROCESSBUFFER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The 0 is replaced by the ID read from the row.
				ProductionProcessBuffer o = new ProductionProcessBuffer(0);
				// The plant code subquery is the column after FIELDS: index 8, the value
				// readDataIntoObject returns. It is only applied when the row has a plant, because
				// with NULL PLANT_ID no Plant object exists.
				int idx = readDataIntoObject(rs, o, 1);
				if (o.getPlant() != null)
					o.getPlant().setCode(rs.getString(idx));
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
	private ArrayList<ProductionProcessBuffer> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductionProcessBuffer> result = new ArrayList<ProductionProcessBuffer>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductionProcessBuffer o = new ProductionProcessBuffer(0);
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
	public List<Workstation> getScanStationsFeedingThisBuffer(long parentID) throws ServerArchipelException {
		// the workstations whose scans put garments in the buffer
		List<Workstation> result = new ArrayList<Workstation>();
		// IDs come in ascending order, so the list keeps that order.
		for (Long id : obvatia.dal.SqlHelper.longs("select WORKSTATION_ID from WORKSTATION where PRODUCTIONPROCESSBUFFER_ID = ? order by WORKSTATION_ID", parentID)) {
			Workstation workstation = new Workstation(id);
			// One loadInfo call per workstation, so the work grows with the number of linked
			// workstations.
			pdWorkstation.loadInfo(workstation);
			result.add(workstation);
		}
		return result;
	}
}
