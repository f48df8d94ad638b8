/*
 * Maps COMPORTCONFIGURATION rows, each a child of a workstation, to ComportConfiguration objects
 * and back. The constructor gives the insert, update and delete SQL to PDPOChild and sets the load
 * and lock queries. create and store fill those statements through the shared bindValues, while
 * loadInfo, loadAll and select turn rows into objects through readDataIntoObject. The column order
 * of FIELDS must match both the insert parameters and the order readDataIntoObject reads in.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ComportConfiguration;
import obvatia.bl.applicationaccess.SerialDevice;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ComportConfiguration (COMPORTCONFIGURATION).
 */
@Repository
public class PDComportConfiguration extends PDPOChild<ComportConfiguration> implements IPDComportConfiguration {

	private static final String FIELDS = "COMPORTCONFIGURATION_ID,WORKSTATION_ID,SERIALDEVICE_ID,COMPORT,SORTBOXESPERROW,SORTDEVICENUMBER,SORTROWS,SYSTEMUSER_ID,TIMESTAMP";

	public PDComportConfiguration() {
		// The 9 passed to getParams has to equal the nine columns listed in FIELDS.
		super("insert into COMPORTCONFIGURATION (" + FIELDS + ") values (" + getParams(9) + ")",
				"update COMPORTCONFIGURATION set SERIALDEVICE_ID = ?, COMPORT = ?, SORTBOXESPERROW = ?, SORTDEVICENUMBER = ?, SORTROWS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COMPORTCONFIGURATION_ID = ?",
				"delete from COMPORTCONFIGURATION where COMPORTCONFIGURATION_ID = ?");
		TABLENAME = "COMPORTCONFIGURATION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from COMPORTCONFIGURATION where COMPORTCONFIGURATION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COMPORTCONFIGURATION where COMPORTCONFIGURATION_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ComportConfiguration o, long sysUserID) throws Exception {
		// The new id is taken before the insert and set on the object, so the caller sees it once
		// execute below has written the row.
		long id = getTableNextID(Transaction.getConnection(), "COMPORTCONFIGURATION");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// WORKSTATION_ID comes from parentID, not from the object, and store never binds it again,
		// so an existing configuration keeps its workstation.
		stmt.setLong(idx++, parentID);
		// bindValues starts at 3 and fills SERIALDEVICE_ID 3, COMPORT 4, SORTBOXESPERROW 5,
		// SORTDEVICENUMBER 6, SORTROWS 7, SYSTEMUSER_ID 8 and TIMESTAMP 9; the index 10 it returns
		// is not needed.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ComportConfiguration o, long sysUserID) throws Exception {
		// Here bindValues fills the seven set columns as 1 to 7 and returns 8, the position of
		// COMPORTCONFIGURATION_ID in the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this id, reported as an SQLException with
		// NO_DATA_FOUND as its vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ComportConfiguration o, long sysUserID) throws SQLException {
		// A configuration without a serial device is stored as SQL NULL, which readDataIntoObject
		// reads back as no device.
		if (o.getSerialDevice() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, o.getSerialDevice().getID());
		stmt.setInt(idx++, o.getComport());
		stmt.setInt(idx++, o.getSortBoxesPerRow());
		stmt.setInt(idx++, o.getSortDeviceNumber());
		stmt.setInt(idx++, o.getSortRows());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is taken from the application server's clock at bind time, not from the
		// database.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ComportConfiguration o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ComportConfiguration o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The workstation and the serial device are filled with their ids only; none of their
		// other properties are loaded here.
		o.setWorkstation(new Workstation(rs.getLong(idx++)));
		long serialDeviceID = rs.getLong(idx++);
		// wasNull must follow the getLong directly, since getLong gives 0 for NULL; without it a
		// missing device would become a device with id 0.
		if (!rs.wasNull()) {
			SerialDevice serialDevice = new SerialDevice();
			serialDevice.setID(serialDeviceID);
			o.setSerialDevice(serialDevice);
		}
		o.setComport(rs.getInt(idx++));
		o.setSortBoxesPerRow(rs.getInt(idx++));
		o.setSortDeviceNumber(rs.getInt(idx++));
		o.setSortRows(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Needs the object to carry a workstation, otherwise getWorkstation() is null and this
		// throws a NullPointerException.
		return ((ComportConfiguration) po).getWorkstation().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ComportConfiguration " + po.getID();
	}

	@Override
	public ArrayList<ComportConfiguration> loadAll(long parentID) throws ServerArchipelException {
		// Returns the configurations of one workstation, ordered by their id.
		return select("select " + FIELDS + " from COMPORTCONFIGURATION where WORKSTATION_ID = ? order by COMPORTCONFIGURATION_ID", parentID);
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ComportConfiguration> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ComportConfiguration> result = new ArrayList<ComportConfiguration>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// The parameters are bound in their given order to positions 1 on; setObject leaves
			// the SQL type to the driver, chosen from the Java value.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ComportConfiguration o = new ComportConfiguration();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// On any error the handler runs and, if it returns, the rows read so far are returned,
			// possibly an empty list.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
