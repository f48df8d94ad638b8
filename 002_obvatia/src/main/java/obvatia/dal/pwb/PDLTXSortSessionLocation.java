package obvatia.dal.pwb;

import obvatia.bl.pwb.LTXSortSessionLocation;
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
 * Delegate of LTXSortSessionLocation (LTXSORTSESSIONLOCATION).
 */
@Repository
public class PDLTXSortSessionLocation extends PersistenceDelegate<LTXSortSessionLocation> implements IPDLTXSortSessionLocation {

	private static final String FIELDS = "LTXSORTSESSIONLOCATION_ID,ROWCODE,POSITIONCODE,ITEMSINLOCATION";

	public PDLTXSortSessionLocation() {
		CREATE = "insert into LTXSORTSESSIONLOCATION (" + FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update LTXSORTSESSIONLOCATION set ROWCODE = ?, POSITIONCODE = ?, ITEMSINLOCATION = ? where LTXSORTSESSIONLOCATION_ID = ?";
		REMOVE = "delete from LTXSORTSESSIONLOCATION where LTXSORTSESSIONLOCATION_ID = ?";
		TABLENAME = "LTXSORTSESSIONLOCATION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from LTXSORTSESSIONLOCATION where LTXSORTSESSIONLOCATION_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, LTXSortSessionLocation o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "LTXSORTSESSIONLOCATION");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LTXSortSessionLocation o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<LTXSortSessionLocation> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LTXSortSessionLocation> result = new ArrayList<LTXSortSessionLocation>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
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
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void releaseUnusedForSortDeviceScan(long ltxSortSessionID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
