/*
 * Stores sorting stations in LTXSORTINGSTATION, each linking a workstation, a sorting device and a
 * business unit. It also answers where a client's items go in a sort session. The three references
 * are written as IDs or SQL NULL and read back as objects that carry only an ID. getCollection
 * adds their codes and descriptions through subqueries for display. loadDetails fills the device
 * and the station's locations through the two delegate fields. checkSortSessionLocationForClient
 * and loadRowCodeAndPositionCode share the CLIENT_LOCATION query, which finds the session location
 * that holds a client.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.LTXSortingDevice;
import obvatia.bl.pwb.LTXSortingStation;
import obvatia.bl.pwb.URIScanInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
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
 * Delegate of LTXSortingStation (LTXSORTINGSTATION).
 */
@Repository
public class PDLTXSortingStation extends PersistenceDelegate<LTXSortingStation> implements IPDLTXSortingStation {

	/**
	 * There are no user or timestamp columns, so neither the insert nor the update binds them.
	 */
	private static final String FIELDS = "LTXSORTINGSTATION_ID,WORKSTATION_ID,LTXSORTINGDEVICE_ID,BUSINESSUNIT_ID";

	/**
	 * Lists the station's locations and finds its free ones.
	 */
	private IPDLTXSortingStationLocation pdLTXSortingStationLocation;
	/**
	 * Loads the full sorting device in loadDetails.
	 */
	private IPDLTXSortingDevice pdLTXSortingDevice;

	public PDLTXSortingStation() {
		CREATE = "insert into LTXSORTINGSTATION (" + FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update LTXSORTINGSTATION set WORKSTATION_ID = ?, LTXSORTINGDEVICE_ID = ?, BUSINESSUNIT_ID = ? where LTXSORTINGSTATION_ID = ?";
		REMOVE = "delete from LTXSORTINGSTATION where LTXSORTINGSTATION_ID = ?";
		TABLENAME = "LTXSORTINGSTATION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from LTXSORTINGSTATION where LTXSORTINGSTATION_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, LTXSortingStation o, long sysUserID) throws Exception {
		// The ID is fetched before the insert and set on the object.
		long id = getTableNextID(Transaction.getConnection(), "LTXSORTINGSTATION");
		o.setID(id);
		stmt.setLong(1, id);
		// The ID takes parameter 1, so the three references fill parameters 2 to 4.
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LTXSortingStation o, long sysUserID) throws Exception {
		// bindValues fills 1 to 3 and returns 4, which is the placeholder of the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds the workstation, the sorting device and the business unit from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, LTXSortingStation o, long sysUserID) throws SQLException {
		setID(stmt, idx++, o.getWorkstation());
		setID(stmt, idx++, o.getSortingDevice());
		setID(stmt, idx++, o.getBusinessUnit());
		return idx;
	}

	private static void setID(PreparedStatement stmt, int idx, PersistentObject o) throws SQLException {
		// A missing reference, or one whose ID is 0 or less, is stored as SQL NULL. An object that
		// was never saved therefore writes no link.
		if (o != null && o.getID() > 0)
			stmt.setLong(idx, o.getID());
		else
			stmt.setNull(idx, Types.NUMERIC);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LTXSortingStation o) throws Exception {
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

	/** the station's sorting device, whose most locations its form reads, and its locations, which it lists */
	@Override
	public void loadDetails(LTXSortingStation o) throws ServerArchipelException {
		// The device is loaded only when the station has one. The location list is replaced every
		// time, and it is empty when the station has no locations.
		if (o.getSortingDevice() != null)
			pdLTXSortingDevice.loadInfo(o.getSortingDevice());
		// Locations are matched to the station by its ID, so the station must have been loaded or
		// saved first.
		o.setAllSortingStationLocations(pdLTXSortingStationLocation.loadAll(o.getID()));
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, LTXSortingStation o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong returns 0 for NULL, so wasNull separates a NULL column from an ID of 0. A NULL
		// gives a null reference.
		long id = rs.getLong(idx++);
		o.setWorkstation(rs.wasNull() ? null : new Workstation(id));
		id = rs.getLong(idx++);
		LTXSortingDevice device = null;
		// The device is built with only its ID; loadDetails fills in the rest.
		if (!rs.wasNull()) {
			device = new LTXSortingDevice();
			device.setID(id);
		}
		o.setSortingDevice(device);
		id = rs.getLong(idx++);
		o.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		return idx;
	}

	@Override
	public ArrayList<LTXSortingStation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LTXSortingStation> result = new ArrayList<LTXSortingStation>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// with the codes and descriptions of the workstation and the sorting device and the business unit's code, which the
			// grid shows
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + ", (select CODE from WORKSTATION W where "
					+ "W.WORKSTATION_ID = LTXSORTINGSTATION.WORKSTATION_ID), (select DESCRIPTION from WORKSTATION W where W.WORKSTATION_ID = "
					+ "LTXSORTINGSTATION.WORKSTATION_ID), (select CODE from LTXSORTINGDEVICE D where D.LTXSORTINGDEVICE_ID = "
					+ "LTXSORTINGSTATION.LTXSORTINGDEVICE_ID), (select DESCRIPTION from LTXSORTINGDEVICE D where D.LTXSORTINGDEVICE_ID = "
					+ "LTXSORTINGSTATION.LTXSORTINGDEVICE_ID), (select CODE from BUSINESSUNIT B where B.BUSINESSUNIT_ID = "
					+ "LTXSORTINGSTATION.BUSINESSUNIT_ID) from LTXSORTINGSTATION" + (sqlWhere != null ? " where " + sqlWhere : "")
					+ " order by LTXSORTINGSTATION_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The ID of 0 is overwritten by readDataIntoObject.
				LTXSortingStation o = new LTXSortingStation(0);
				// The four FIELDS columns are read at 1 to 4, so idx is 5. The workstation's code
				// and description are at 5 and 6, the device's at 7 and 8, and the business unit's
				// code at 9.
				int idx = readDataIntoObject(rs, o, 1);
				// Codes are set only on references that exist. A NULL reference makes its
				// subqueries give NULL anyway.
				if (o.getWorkstation() != null) {
					o.getWorkstation().setCode(rs.getString(idx));
					o.getWorkstation().setDescription(rs.getString(idx + 1));
				}
				if (o.getSortingDevice() != null) {
					o.getSortingDevice().setCode(rs.getString(idx + 2));
					o.getSortingDevice().setDescription(rs.getString(idx + 3));
				}
				if (o.getBusinessUnit() != null)
					o.getBusinessUnit().setCode(rs.getString(idx + 4));
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns, the stations read before the error are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<LTXSortingStation> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LTXSortingStation> result = new ArrayList<LTXSortingStation>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound by position, starting at 1, in the order given.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				LTXSortingStation o = new LTXSortingStation(0);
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

	/**
	 * The check fails only when both conditions hold: no session location holds the client, and
	 * the session's station has no free location. When the client already has a location, the
	 * free-location query is not run, because the && stops early.
	 */
	@Override
	public void checkSortSessionLocationForClient(long sortSessionID, long clientID) throws ServerArchipelException {
		// the client's items go to the session's location that holds the client, else to a free location of the station
		if (SqlHelper.row(CLIENT_LOCATION, sortSessionID, clientID) == null && pdLTXSortingStationLocation.getSortingstationLocationForSortDeviceScan(
				SqlHelper.queryLong(-1, "select LTXSORTINGSTATION_ID from LTXSORTSESSION where LTXSORTSESSION_ID = ?", sortSessionID)).isEmpty())
			throw new ServerArchipelException("The client " + clientID + " has no location in the sort session " + sortSessionID
					+ " and the sorting station has no free location");
	}

	/**
	 * Reads the client ID from the scan info and looks it up among the session's locations.
	 */
	@Override
	public void loadRowCodeAndPositionCode(URIScanInfo usi, long ltxsortsessionID) throws ServerArchipelException {
		// the row and position of the client's location, shown as the item's sorting info
		Object[] row = SqlHelper.row(CLIENT_LOCATION, ltxsortsessionID, usi.getClientID());
		// When no location holds the client, the scan info keeps its earlier sorting info.
		if (row != null) {
			// The first column is the row code and the second the position code, in the order
			// CLIENT_LOCATION selects them.
			usi.setSortingInfo1((String) row[0]);
			usi.setSortingInfo2((String) row[1]);
		}
	}

	/** the row and position codes of the session's location that holds the client */
	private static final String CLIENT_LOCATION = "select L.ROWCODE, L.POSITIONCODE from LTXSORTSESSIONLOCATION L, LTXSORTSESSIONLOCCONTENTS C "
			+ "where C.LTXSORTSESSIONLOCATION_ID = L.LTXSORTSESSIONLOCATION_ID and L.LTXSORTSESSION_ID = ? and C.CLIENT_ID = ? "
			+ "order by L.LTXSORTSESSIONLOCATION_ID";
}
