package obvatia.dal.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.delivery.DTOBagTag;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.scan.BagTagScanInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of BagTag (BAGTAG).
 */
@Repository
public class PDBagTag extends PersistenceDelegate<BagTag> implements IPDBagTag {

	private static final String FIELDS = "BAGTAG_ID,PACKINGNOTE_ID,EXTRABAG,PRIMARYID";

	public PDBagTag() {
		CREATE = "insert into BAGTAG (" + FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update BAGTAG set PACKINGNOTE_ID = ?, EXTRABAG = ?, PRIMARYID = ? where BAGTAG_ID = ?";
		REMOVE = "delete from BAGTAG where BAGTAG_ID = ?";
		TABLENAME = "BAGTAG";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from BAGTAG where BAGTAG_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, BagTag o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "BAGTAG");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, BagTag o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, BagTag o, long sysUserID) throws SQLException {
		if (o.getPackingNote() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPackingNote().getID());
		}
		stmt.setString(idx++, o.isExtraBag() ? "Y" : "N");
		stmt.setString(idx++, o.getPrimaryID());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, BagTag o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, BagTag o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long packingNoteID = rs.getLong(idx++);
		o.setPackingNote(rs.wasNull() ? null : new PackingNote(packingNoteID));
		o.setExtraBag("Y".equals(rs.getString(idx++)));
		o.setPrimaryID(rs.getString(idx++));
		return idx;
	}

	@Override
	public ArrayList<BagTag> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BagTag> result = new ArrayList<BagTag>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from BAGTAG"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by BAGTAG_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				BagTag o = new BagTag();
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
	private ArrayList<BagTag> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BagTag> result = new ArrayList<BagTag>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				BagTag o = new BagTag();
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
	public void updateBagTagOnDeliveryNoteProcessing(PackingNote pn) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int getNumberOfBagsAttachedToStop(long stopID) throws ServerArchipelException {
		return (int) number("select count(*) from BAGTAG where STOP_ID = ?", stopID);
	}

	@Override
	public void updateSortedBagTag(long bagTagID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	/** the route control of the bag tag's stop, or null */
	@Override
	public RouteControl getBagTagRouteControl(long bagTagID) throws ServerArchipelException {
		long rcID = number("select S.ROUTECONTROL_ID from BAGTAG B, STOP S where S.STOP_ID = B.STOP_ID and B.BAGTAG_ID = ?", bagTagID);
		return rcID > 0 ? new RouteControl(rcID) : null;
	}

	/** moves the bag tags of the stop to the new stop */
	@Override
	public void updateBagTagsForMoveStop(Stop stop, Stop newStop) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update BAGTAG set STOP_ID = ? where STOP_ID = ?");
			stmt.setLong(1, newStop.getID());
			stmt.setLong(2, stop.getID());
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public BagTagScanInfo getBagTagScanInfo(String iDCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void processScanBagTag(BagTagScanInfo bagTagScanInfo) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int getNumberOfScannedBags(long workstationID, Date lastScanDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void processReceiveScanBagTag(BagTagScanInfo bagTagScanInfo) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateDrivingDate(long objID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	/** the bag tag with the primary ID, or null */
	@Override
	public BagTag getBagTag(String text) throws ServerArchipelException {
		ArrayList<BagTag> list = select("select " + FIELDS + " from BAGTAG where PRIMARYID = ?", text);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public ArrayList getBagTagsForRouteControls(ArrayList arrayList, String minPackingDep, String maxPackingDep) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public DTOBagTag getLastBagTagForPrint(SelectionCriteria sc1) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	/** the driving date of the route control of the bag tag's stop, or null */
	@Override
	public Object getPlannedDeliveryDate(long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select RC.DRIVINGDATE from BAGTAG B, STOP S, ROUTECONTROL RC where S.STOP_ID = B.STOP_ID"
					+ " and RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID and B.BAGTAG_ID = ?");
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getDate(1) : null;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void moveBagTags(long customerID, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	/** @return the number in the first column of the first row, 0 when there is none */
	private long number(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
