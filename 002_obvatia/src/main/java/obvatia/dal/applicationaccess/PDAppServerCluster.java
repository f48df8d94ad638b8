/*
 * Persists the application server clusters of APPSERVERCLUSTER and answers questions about a
 * cluster's state. bind writes the columns after the ID and readDataIntoObject reads FIELDS in
 * order. getCollection also reads the master server's name and port from the subqueries in MASTER.
 * The shutdown time of a server's clusters and whether a cluster's master is alive are read
 * straight from the tables. The shutdown messages in every language go through the injected
 * description helper, which initialize points at APPSERVERCLUSTER_DESC.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.DummyAppServerCluster;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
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
import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The clusters of application servers: their master server and the shutdown of the servers.
 */
@Repository
public class PDAppServerCluster extends PersistenceDelegate<AppServerCluster> implements IPDAppServerCluster {
	private static final String FIELDS = "appservercluster_id,code,description,clustertype,masterapplicationserver_id,systemuser_id,timestamp";

	/** after FIELDS in the list of clusters, the name and port of the master server */
	private static final String MASTER = ",(select S.SERVERNAME from APPLICATIONSERVER S where S.APPLICATIONSERVER_ID = MASTERAPPLICATIONSERVER_ID)"
			+ ",(select S.SERVERPORT from APPLICATIONSERVER S where S.APPLICATIONSERVER_ID = MASTERAPPLICATIONSERVER_ID)";

	/** the key of the shutdown messages of all clusters in APPSERVERCLUSTER_DESC */
	private static final long SHUTDOWN_MESSAGES_ID = 0;

	/** a cluster is up while its master refreshed its timestamp within this time (twice its refresh period) */
	private static final long MASTER_ALIVE_MILLIS = 10 * 60 * 1000L;

	/**
	 * The shutdown messages are read and written through this helper under the fixed key
	 * SHUTDOWN_MESSAGES_ID, shared by the load and the store method.
	 */
	@Autowired
	private DescriptionObjectPDHelper pdDescriptionObject;

	public PDAppServerCluster() {
		TABLENAME = "APPSERVERCLUSTER";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into APPSERVERCLUSTER (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update APPSERVERCLUSTER set code = ?, description = ?, clustertype = ?, masterapplicationserver_id = ?, systemuser_id = ?, timestamp = ? where appservercluster_id = ?";
		LOAD = "select " + FIELDS + " from APPSERVERCLUSTER where appservercluster_id = ?";
		REMOVE = "delete from APPSERVERCLUSTER where appservercluster_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from APPSERVERCLUSTER where appservercluster_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, AppServerCluster obj, long sysUserID) throws SQLException {
		// For create, with the ID at 1: code 2, description 3, type 4, master 5, user 6, time 7.
		// For store these shift to 1 to 6 and the ID goes to 7.
		stmt.setString(idx++, obj.getCode());
		stmt.setString(idx++, obj.getDescription());
		stmt.setInt(idx++, obj.getType());
		// A missing master is written as NULL and read back as null.
		if (obj.getMasterApplicationServer() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getMasterApplicationServer().getID());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, AppServerCluster obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setCode(rs.getString(idx++));
		obj.setDescription(rs.getString(idx++));
		obj.setType(rs.getInt(idx++));
		long masterapplicationserverID = rs.getLong(idx++);
		obj.setMasterApplicationServer(rs.wasNull() ? null : new ApplicationServer(masterapplicationserverID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, AppServerCluster obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "APPSERVERCLUSTER");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, AppServerCluster obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AppServerCluster obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<AppServerCluster> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// MASTER adds two subqueries correlated on each row's MASTERAPPLICATIONSERVER_ID; they
			// give the master's name and port, or NULL when the cluster has no master.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + MASTER + " from APPSERVERCLUSTER where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by code");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<AppServerCluster> result = new ArrayList<AppServerCluster>();
			while (rs.next()) {
				AppServerCluster obj = new AppServerCluster(0);
				// readDataIntoObject returns the index after FIELDS, 8, where the master's name
				// and then its port follow.
				int idx = readDataIntoObject(rs, obj, 1);
				String serverName = rs.getString(idx++);
				int serverPort = rs.getInt(idx++);
				// Name and port are read on every row but kept only on a row with a master;
				// without one the subqueries gave NULL.
				if (obj.getMasterApplicationServer() != null) {
					obj.getMasterApplicationServer().setServerName(serverName);
					obj.getMasterApplicationServer().setServerPort(serverPort);
				}
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "APPSERVERCLUSTER_ID";
		if (property.equals("code"))
			return "CODE";
		if (property.equals("description"))
			return "DESCRIPTION";
		// type is matched ignoring case, the other properties exactly.
		if (property.equalsIgnoreCase("type"))
			return "CLUSTERTYPE";
		if (property.equals("masterApplicationServer"))
			return "MASTERAPPLICATIONSERVER_ID";
		return property;
	}

	/**
	 * Runs once after injection, so pdDescriptionObject is already set when the description table
	 * name is passed to it.
	 */
	@PostConstruct
	public void initialize() {
		pdDescriptionObject.initialize("APPSERVERCLUSTER_DESC");
	}

	/** @return the time at which the cluster of the server is shut down; null while it is not */
	@Override
	public Timestamp getClusterShutDownTimeForServer(long applicationServerId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// When several clusters hold the server, the earliest set shutdown time wins; clusters
			// without one are filtered out.
			stmt = Transaction.getConnection().prepareStatement("select min(c.shutdowntime) from APPSERVERCLUSTER c, APPSERVERCLUSTERCONTENT cc "
					+ "where cc.appservercluster_id = c.appservercluster_id and cc.applicationserver_id = ? and c.shutdowntime is not null");
			stmt.setLong(1, applicationServerId);
			rs = stmt.executeQuery();
			// An aggregate without grouping always returns one row, so with no match its value is
			// NULL and getTimestamp gives null.
			return rs.next() ? rs.getTimestamp(1) : null;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return whether the master of the cluster is running: it refreshed its timestamp lately */
	@Override
	public boolean isClusterUp(long appServerClusterID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The join needs a master row, so a cluster without a master, or with a stale one,
			// counts 0.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from APPSERVERCLUSTER c, APPLICATIONSERVER a "
					+ "where a.applicationserver_id = c.masterapplicationserver_id and c.appservercluster_id = ? and a.timestamp > ?");
			stmt.setLong(1, appServerClusterID);
			// MASTER_ALIVE_MILLIS is 10 * 60 * 1000 = 600000 ms, so the threshold is now minus
			// 600000 ms. A master whose timestamp is 300000 ms old counts; one 700000 ms old does
			// not.
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis() - MASTER_ALIVE_MILLIS));
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// A handled failure reports the cluster as down.
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the message shown when the clusters shut down, in every language */
	@Override
	public DummyAppServerCluster loadAllShutDownClusterMessages() throws ServerArchipelException {
		DummyAppServerCluster messages = new DummyAppServerCluster();
		try {
			messages.setAllDescriptions(pdDescriptionObject.loadDescriptions(SHUTDOWN_MESSAGES_ID));
		} catch (SQLException e) {
			// After a failure the returned object carries no descriptions.
			ExceptionHandlerServer.handle(e);
		}
		return messages;
	}

	@Override
	public void storeAllShutDownClusterMessages(DummyAppServerCluster dummyCluster) throws ServerArchipelException {
		try {
			// The user of the change comes from getSysUserID, since the method receives none.
			pdDescriptionObject.storeDescriptions(SHUTDOWN_MESSAGES_ID, getSysUserID(), dummyCluster.getAllDescriptions());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
