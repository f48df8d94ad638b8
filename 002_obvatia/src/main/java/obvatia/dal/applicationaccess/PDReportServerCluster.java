/*
 * Reads and writes report server clusters in REPORTSERVERCLUSTER. The constructor fills the
 * inherited SQL strings. create and store bind their values through bind, while loadInfo and
 * getCollection turn rows into objects with readDataIntoObject, so all of them depend on the
 * column order of FIELDS. Flags are kept as 'Y'/'N' text, and each write records the acting user
 * and the current time. The helper count runs single-number queries for countRSCDefault and
 * canBeDisconected, which look at the active default clusters and at the dialogs that use a
 * cluster.
 */
package obvatia.dal.applicationaccess;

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
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The clusters of report servers that the dialogs send their reports to; one active cluster is the default.
 */
@Repository
public class PDReportServerCluster extends PersistenceDelegate<ReportServerCluster> implements IPDReportServerCluster {
	/**
	 * This is the order readDataIntoObject reads and CREATE binds: the ID first, then the seven
	 * columns that bind fills.
	 */
	private static final String FIELDS = "reportservercluster_id,description,reporttype,active,defaultservercluster,roundrobin,systemuser_id,timestamp";

	public PDReportServerCluster() {
		TABLENAME = "REPORTSERVERCLUSTER";
		TABLE_FIELDS = FIELDS;
		// Eight parameters, one per column of FIELDS, with the ID first.
		CREATE = "insert into REPORTSERVERCLUSTER (" + FIELDS + ") values (" + getParams(8) + ")";
		// The ID is the last parameter here, so store binds the seven values from 1 and the ID at
		// 8.
		STORE = "update REPORTSERVERCLUSTER set description = ?, reporttype = ?, active = ?, defaultservercluster = ?, roundrobin = ?, systemuser_id = ?, timestamp = ? where reportservercluster_id = ?";
		LOAD = "select " + FIELDS + " from REPORTSERVERCLUSTER where reportservercluster_id = ?";
		REMOVE = "delete from REPORTSERVERCLUSTER where reportservercluster_id = ?";
		// Locks the row with for update and reads who changed it last and when.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from REPORTSERVERCLUSTER where reportservercluster_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, ReportServerCluster obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getDescription());
		stmt.setInt(idx++, obj.getReportType());
		// True is written as 'Y' and false as 'N'. readDataIntoObject turns only 'Y' back into
		// true, so any other text or NULL reads as false.
		stmt.setString(idx++, obj.isActive() ? "Y" : "N");
		stmt.setString(idx++, obj.isDefaultServerCluster() ? "Y" : "N");
		stmt.setInt(idx++, obj.getRoundRobin());
		stmt.setLong(idx++, sysUserID);
		// The time comes from the clock at binding, not from the object's own timestamp.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// Example: from 2 the values fill 2 to 8 and 9 is returned; from 1 they fill 1 to 7 and 8
		// is returned, which is the place of the ID in STORE.
		return idx;
	}

	/**
	 * Reads the eight columns from idx on in FIELDS order and returns idx plus eight, so a caller
	 * can read more columns after them.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, ReportServerCluster obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setDescription(rs.getString(idx++));
		obj.setReportType(rs.getInt(idx++));
		obj.setActive("Y".equals(rs.getString(idx++)));
		obj.setDefaultServerCluster("Y".equals(rs.getString(idx++)));
		obj.setRoundRobin(rs.getInt(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, ReportServerCluster obj, long sysUserID) throws Exception {
		// The new ID is taken on the transaction's connection and returned. It is not set on obj
		// here.
		long id = getTableNextID(Transaction.getConnection(), "REPORTSERVERCLUSTER");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ReportServerCluster obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means no row has this ID, and that is raised as an SQLException carrying
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ReportServerCluster obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Only the first row is read.
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<ReportServerCluster> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// 'where 0 = 0' lets the optional condition be appended with ' and ' whether or not
			// there is one. Rows come ordered by description.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from REPORTSERVERCLUSTER where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by description");
			// Variables are bound only when getSQLWhere returned a condition, since without one
			// the statement has no parameters.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<ReportServerCluster> result = new ArrayList<ReportServerCluster>();
			while (rs.next()) {
				// The 0 is replaced by the ID that readDataIntoObject reads.
				ReportServerCluster obj = new ReportServerCluster(0);
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			// If the handler returns instead of throwing, the caller gets null, not an empty list.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps the property names used in selection criteria to columns. Any other name, for
		// example roundRobin, is returned unchanged and used as the column name.
		if (property.equals("id"))
			return "REPORTSERVERCLUSTER_ID";
		if (property.equals("description"))
			return "DESCRIPTION";
		if (property.equals("reportType"))
			return "REPORTTYPE";
		if (property.equals("active"))
			return "ACTIVE";
		if (property.equals("defaultServerCluster"))
			return "DEFAULTSERVERCLUSTER";
		return property;
	}

	/**
	 * Binds each parameter as a long from index 1 on and returns the first column of the first
	 * row. It returns 0 when there is no row, or when the query fails and the handler returns.
	 */
	private long count(String sqlStatement, long... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++)
				stmt.setLong(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the number of active default clusters */
	@Override
	public long countRSCDefault() throws ServerArchipelException {
		// No parameters: the statement counts the default clusters that are also active.
		return count("select count(*) from REPORTSERVERCLUSTER where defaultservercluster = 'Y' and active = 'Y'");
	}

	/**
	 * @param isDefault whether the cluster is a default one
	 * @return whether no dialog sends its reports to the cluster and, for a default cluster,
	 *         another active default cluster remains
	 */
	@Override
	public boolean canBeDisconected(long repServerClusterID, boolean isDefault) throws ServerArchipelException {
		// Any dialog sending its reports to the cluster makes the answer false, whether the
		// cluster is default or not.
		if (count("select count(*) from DIALOGS where reportservercluster_id = ?", repServerClusterID) > 0)
			return false;
		// A cluster that is not default passes here. For a default one, another active default
		// cluster must remain. With A and B both active defaults, asking for A counts B, 1 > 0, so
		// the answer is true; with A alone the count is 0 and the answer is false.
		return !isDefault || count("select count(*) from REPORTSERVERCLUSTER where defaultservercluster = 'Y' and active = 'Y' "
				+ "and reportservercluster_id <> ?", repServerClusterID) > 0;
	}
}
