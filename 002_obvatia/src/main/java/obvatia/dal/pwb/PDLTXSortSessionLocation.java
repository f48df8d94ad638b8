/*
 * Maps LTXSortSessionLocation objects to rows of LTXSORTSESSIONLOCATION and adds two queries for
 * sort device scans. Inserts write the three value columns plus the owning session and a sort
 * string. Updates and reads touch only the ID and the three value columns, so this class sets the
 * session and sort string once, at creation, and never reads them back. getCollection and the
 * private select share the same row loop. releaseUnusedForSortDeviceScan deletes through SqlHelper
 * instead of its own statements.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.LTXSortSessionLocation;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of LTXSortSessionLocation (LTXSORTSESSIONLOCATION).
 */
@Repository
public class PDLTXSortSessionLocation extends PersistenceDelegate<LTXSortSessionLocation> implements IPDLTXSortSessionLocation {

	/**
	 * readDataIntoObject, LOAD and the selects read only these four columns; LTXSORTSESSION_ID and
	 * SORTSTRING are not among them.
	 */
	private static final String FIELDS = "LTXSORTSESSIONLOCATION_ID,ROWCODE,POSITIONCODE,ITEMSINLOCATION";

	public PDLTXSortSessionLocation() {
		// There are six placeholders: the four FIELDS columns, then the session ID at 5 and the
		// sort string at 6.
		CREATE = "insert into LTXSORTSESSIONLOCATION (" + FIELDS + ",LTXSORTSESSION_ID,SORTSTRING) values (" + getParams(6) + ")";
		STORE = "update LTXSORTSESSIONLOCATION set ROWCODE = ?, POSITIONCODE = ?, ITEMSINLOCATION = ? where LTXSORTSESSIONLOCATION_ID = ?";
		REMOVE = "delete from LTXSORTSESSIONLOCATION where LTXSORTSESSIONLOCATION_ID = ?";
		TABLENAME = "LTXSORTSESSIONLOCATION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from LTXSORTSESSIONLOCATION where LTXSORTSESSIONLOCATION_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, LTXSortSessionLocation o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "LTXSORTSESSIONLOCATION");
		// The new ID is also set on the object, so the caller's object carries its row's key.
		o.setID(id);
		stmt.setLong(1, id);
		int idx = bindValues(stmt, 2, o, sysUserID);
		// bindValues, starting at 2, fills places 2 to 4 and returns 5, the session's place; the
		// location must have its session set here.
		stmt.setLong(idx++, o.getLtxSortSession().getID());
		stmt.setString(idx, o.getSortString());
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LTXSortSessionLocation o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		// bindValues, starting at 1, fills places 1 to 3, so the ID lands on 4, the where clause.
		stmt.setLong(idx, o.getID());
		// No updated row means the location is gone, which is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, LTXSortSessionLocation o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getRowCode());
		stmt.setString(idx++, o.getPositionCode());
		stmt.setInt(idx++, o.getItemsInLocation());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LTXSortSessionLocation o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, LTXSortSessionLocation o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setRowCode(rs.getString(idx++));
		o.setPositionCode(rs.getString(idx++));
		o.setItemsInLocation(rs.getInt(idx++));
		return idx;
	}

	@Override
	public ArrayList<LTXSortSessionLocation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LTXSortSessionLocation> result = new ArrayList<LTXSortSessionLocation>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from LTXSORTSESSIONLOCATION"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by LTXSORTSESSIONLOCATION_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The object is built with 0, and readDataIntoObject then sets the row's ID and
				// values.
				LTXSortSessionLocation o = new LTXSortSessionLocation(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Unlike the session delegate, a failure still returns a list: empty, or holding the
			// rows read before the failure.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<LTXSortSessionLocation> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LTXSortSessionLocation> result = new ArrayList<LTXSortSessionLocation>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// JDBC places start at 1, hence i + 1; the parameters are bound in the order
				// given.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				LTXSortSessionLocation o = new LTXSortSessionLocation(0);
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
	public ArrayList getCollectionForProcessSortDeviceScan(long ltxSortSessionID, long clientID, boolean isLaundryServicesParticipant) throws ServerArchipelException {
		// a participant of the laundry services has a location of its own; the others share the session's last location
		if (isLaundryServicesParticipant)
			return select("select " + FIELDS + " from LTXSORTSESSIONLOCATION L where L.LTXSORTSESSION_ID = ? and exists (select 1 "
					+ "from LTXSORTSESSIONLOCCONTENTS C where C.LTXSORTSESSIONLOCATION_ID = L.LTXSORTSESSIONLOCATION_ID and C.CLIENT_ID = ?) "
					+ "order by L.LTXSORTSESSIONLOCATION_ID", ltxSortSessionID, clientID);
		// Otherwise the query returns only the session's locations whose SORTSTRING equals what
		// ABSUtil.LeftPad builds from an empty string, width 80 and 'Z'; clientID is not used in
		// this branch.
		return select("select " + FIELDS + " from LTXSORTSESSIONLOCATION where LTXSORTSESSION_ID = ? and SORTSTRING = ? "
				+ "order by LTXSORTSESSIONLOCATION_ID", ltxSortSessionID, ABSUtil.LeftPad("", 80, 'Z'));
	}

	@Override
	public void releaseUnusedForSortDeviceScan(long ltxSortSessionID) throws ServerArchipelException {
		// the session's locations that got no item go back to the sorting station, with their contents
		String unused = "select LTXSORTSESSIONLOCATION_ID from LTXSORTSESSIONLOCATION where LTXSORTSESSION_ID = ? and nvl(ITEMSINLOCATION, 0) = 0";
		// Contents go first because the subquery finds locations by their item count, and once the
		// locations are deleted it would find none, leaving their contents behind.
		SqlHelper.execute("delete from LTXSORTSESSIONLOCCONTENTS where LTXSORTSESSIONLOCATION_ID in (" + unused + ")", ltxSortSessionID);
		// Each statement binds the session ID once, into its subquery.
		SqlHelper.execute("delete from LTXSORTSESSIONLOCATION where LTXSORTSESSIONLOCATION_ID in (" + unused + ")", ltxSortSessionID);
	}
}
