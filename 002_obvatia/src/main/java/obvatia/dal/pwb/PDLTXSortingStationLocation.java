/*
 * Stores the locations of sorting stations in LTXSORTINGSTATIONLOCATION as PDPOChild children of a
 * station. Each location has a row and a position, each given as a number and a code, plus an
 * active flag. Writes go through bindValues in FIELDS order; the flag is stored as 'Y' or 'N' and
 * read back as true only for 'Y'. loadAll lists a station's locations by row and position. Two
 * scan queries return active locations as DTOSortingLocations through sortingLocations.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.LTXSortingStation;
import obvatia.bl.pwb.LTXSortingStationLocation;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.SqlHelper;
import obvatia.dto.pwb.DTOSortingLocations;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The locations (row and position) of a sorting station (LTXSORTINGSTATIONLOCATION); the parent is
 * the sorting station.
 */
@Repository
public class PDLTXSortingStationLocation extends PDPOChild<LTXSortingStationLocation> implements IPDLTXSortingStationLocation {

	/**
	 * Nine columns: the insert binds the ID and then eight values through bindValues.
	 */
	private static final String FIELDS = "LTXSORTINGSTATIONLOCATION_ID,LTXSORTINGSTATION_ID,ROWNUMBER,ROWCODE,POSITIONNUMBER,POSITIONCODE,ACTIVE,SYSTEMUSER_ID,TIMESTAMP";

	public PDLTXSortingStationLocation() {
		super("insert into LTXSORTINGSTATIONLOCATION (" + FIELDS + ") values (" + getParams(9) + ")",
				"update LTXSORTINGSTATIONLOCATION set LTXSORTINGSTATION_ID = ?, ROWNUMBER = ?, ROWCODE = ?, POSITIONNUMBER = ?, POSITIONCODE = ?, "
						+ "ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LTXSORTINGSTATIONLOCATION_ID = ?",
				"delete from LTXSORTINGSTATIONLOCATION where LTXSORTINGSTATIONLOCATION_ID = ?");
		TABLENAME = "LTXSORTINGSTATIONLOCATION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from LTXSORTINGSTATIONLOCATION where LTXSORTINGSTATIONLOCATION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LTXSORTINGSTATIONLOCATION where LTXSORTINGSTATIONLOCATION_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, LTXSortingStationLocation o, long sysUserID) throws Exception {
		// The new ID is bound as parameter 1 and returned to the caller.
		long id = getTableNextID(Transaction.getConnection(), "LTXSORTINGSTATIONLOCATION");
		stmt.setLong(1, id);
		// bindValues fills parameters 2 to 9.
		bindValues(stmt, 2, parentID, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, LTXSortingStationLocation o, long sysUserID) throws Exception {
		// bindValues fills 1 to 8 and returns 9, which is the placeholder of the where clause.
		int idx = bindValues(stmt, 1, parentID, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, long parentID, LTXSortingStationLocation o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, parentID);
		stmt.setInt(idx++, o.getRow());
		stmt.setString(idx++, o.getRowCode());
		stmt.setInt(idx++, o.getPosition());
		stmt.setString(idx++, o.getPositionCode());
		// The flag is stored as "Y" or "N", which the scan queries compare against.
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LTXSortingStationLocation o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, LTXSortingStationLocation o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long stationID = rs.getLong(idx++);
		// A NULL station gives a null reference; otherwise the station object carries only its ID.
		o.setSortingStation(rs.wasNull() ? null : new LTXSortingStation(stationID));
		o.setRow(rs.getInt(idx++));
		o.setRowCode(rs.getString(idx++));
		o.setPosition(rs.getInt(idx++));
		o.setPositionCode(rs.getString(idx++));
		// Any value other than "Y", NULL included, reads as inactive.
		o.setActive("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		LTXSortingStation station = ((LTXSortingStationLocation) po).getSortingStation();
		// Gives -1 when the location has no station.
		return station == null ? -1 : station.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		LTXSortingStationLocation o = (LTXSortingStationLocation) po;
		// The message names the row and position codes. A null object gives only the prefix.
		return "LTXSortingStationLocation " + (o == null ? "" : o.getRowCode() + " " + o.getPositionCode());
	}

	/** the locations of the sorting station, by row and position */
	@Override
	public ArrayList<LTXSortingStationLocation> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LTXSortingStationLocation> result = new ArrayList<LTXSortingStationLocation>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from LTXSORTINGSTATIONLOCATION where LTXSORTINGSTATION_ID = ? "
					+ "order by ROWNUMBER, POSITIONNUMBER");
			// Locations are ordered by row number, then by position number.
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The constructor takes the ID from column 1, and readDataIntoObject sets it again
				// from the same column.
				LTXSortingStationLocation o = new LTXSortingStationLocation(rs.getLong(1));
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
	 * Finds the station through the session, so a session without a station gives an empty list.
	 */
	@Override
	public ArrayList getAllSortingStationLocationsForDeviceScanInfo(long sortSessionID) throws ServerArchipelException {
		// the active locations of the session's sorting station, in row and position order
		return sortingLocations("select L.LTXSORTINGSTATIONLOCATION_ID, L.ROWCODE, L.POSITIONCODE from LTXSORTINGSTATIONLOCATION L, LTXSORTSESSION S "
				+ "where L.LTXSORTINGSTATION_ID = S.LTXSORTINGSTATION_ID and S.LTXSORTSESSION_ID = ? and L.ACTIVE = 'Y' "
				+ "order by L.ROWNUMBER, L.POSITIONNUMBER", sortSessionID);
	}

	/**
	 * A location is treated as taken when a session location has the same row and position codes,
	 * not the same ID, on a session of the same station whose batch has status 3. Inactive
	 * locations are never returned.
	 */
	@Override
	public ArrayList getSortingstationLocationForSortDeviceScan(long ltxSortingStationID) throws ServerArchipelException {
		// the station's active locations that no session of a batch still in sorting (status 3) holds
		return sortingLocations("select L.LTXSORTINGSTATIONLOCATION_ID, L.ROWCODE, L.POSITIONCODE from LTXSORTINGSTATIONLOCATION L "
				+ "where L.LTXSORTINGSTATION_ID = ? and L.ACTIVE = 'Y' and not exists (select 1 from LTXSORTSESSIONLOCATION SL, LTXSORTSESSION S, BATCH B "
				+ "where SL.LTXSORTSESSION_ID = S.LTXSORTSESSION_ID and S.BATCH_ID = B.BATCH_ID and B.STATUS = 3 "
				+ "and S.LTXSORTINGSTATION_ID = L.LTXSORTINGSTATION_ID and SL.ROWCODE = L.ROWCODE and SL.POSITIONCODE = L.POSITIONCODE) "
				+ "order by L.ROWNUMBER, L.POSITIONNUMBER", ltxSortingStationID);
	}

	/** the rows (location ID, row code, position code) as DTOSortingLocations */
	private ArrayList<DTOSortingLocations> sortingLocations(String sql, Object... values) throws ServerArchipelException {
		ArrayList<DTOSortingLocations> result = new ArrayList<DTOSortingLocations>();
		// Casting through Number turns any numeric type the driver returns for the ID into a long.
		for (Object[] row : SqlHelper.rows(sql, values)) {
			DTOSortingLocations dto = new DTOSortingLocations();
			dto.setSortingStationLocationID(((Number) row[0]).longValue());
			dto.setRowCode((String) row[1]);
			dto.setPositionCode((String) row[2]);
			result.add(dto);
		}
		return result;
	}
}
