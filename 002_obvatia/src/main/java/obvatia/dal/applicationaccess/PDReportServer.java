/*
 * Maps report servers, each an ID and an optional report server cluster, to rows of REPORTSERVER
 * and lists them by selection criteria. Writes bind through bindValues in the column order of the
 * SQL strings set in the constructor, stamping the calling user and the server's current time.
 * Reads go through readDataIntoObject, which takes the columns by position in FIELDS order.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ReportServer;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.dal.DbUtils;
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
 * Delegate of ReportServer (REPORTSERVER).
 */
@Repository
public class PDReportServer extends PersistenceDelegate<ReportServer> implements IPDReportServer {

	private static final String FIELDS = "REPORTSERVER_ID,REPORTSERVERCLUSTER_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDReportServer() {
		// create binds four parameters, REPORTSERVER_ID first; in the update it comes last.
		CREATE = "insert into REPORTSERVER (" + FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update REPORTSERVER set REPORTSERVERCLUSTER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where REPORTSERVER_ID = ?";
		REMOVE = "delete from REPORTSERVER where REPORTSERVER_ID = ?";
		TABLENAME = "REPORTSERVER";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from REPORTSERVER where REPORTSERVER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from REPORTSERVER where REPORTSERVER_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, ReportServer o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "REPORTSERVER");
		// The new ID is set on o as well as returned.
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// bindValues fills parameters 2 to 4: cluster, user and timestamp.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ReportServer o, long sysUserID) throws Exception {
		// Started at 1, bindValues returns 4, the slot of REPORTSERVER_ID in the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			// No updated row means no report server with that ID, raised with NO_DATA_FOUND as the
			// vendor code.
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ReportServer o, long sysUserID) throws SQLException {
		// A server without a cluster is written as SQL NULL.
		if (o.getReportServerCluster() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getReportServerCluster().getID());
		}
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ReportServer o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ReportServer o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong gives 0 for NULL, so wasNull tells a missing cluster from cluster 0; the cluster
		// made here carries only its ID.
		long reportServerClusterID = rs.getLong(idx++);
		o.setReportServerCluster(rs.wasNull() ? null : new ReportServerCluster(reportServerClusterID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<ReportServer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ReportServer> result = new ArrayList<ReportServer>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// The condition, when there is one, opens the where clause; rows come out in ID order.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from REPORTSERVER"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by REPORTSERVER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ReportServer o = new ReportServer();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// A failure goes to the handler; rows read before it stay in the list, which is empty
			// rather than null when none were read.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// Every property name is used unchanged as the column name.
		return property;
	}
}
