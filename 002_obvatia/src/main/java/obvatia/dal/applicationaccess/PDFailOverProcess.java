/*
 * Keeps FAILOVERPROCESS rows, which assign plant processes to application servers, using its own
 * statements. Every write goes through execute, which binds the given values in order. The
 * base-class hooks create, store, loadInfo and getCollection all throw
 * UnsupportedOperationException, so the base class's generic paths cannot be used with this
 * delegate. getAllFailOverProcesses joins APPSERVERCLUSTERCONTENT to list the assignments of every
 * server in one cluster. Timestamps are taken from the server clock at call time.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.util.SelectionCriteria;

import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The failover table FAILOVERPROCESS (PLANTPROCESS_ID, APPLICATIONSERVER_ID, TIMESTAMP): one row for
 * each plant process that an application server of a cluster runs.
 */
@Repository
public class PDFailOverProcess extends PersistenceDelegate<PersistentObject> implements IPDFailOverProcess {

	/**
	 * Within this class, the name CREATE refers to this constant.
	 */
	private static final String CREATE = "insert into FAILOVERPROCESS (plantprocess_id, applicationserver_id, timestamp) values (?, ?, ?)";
	/**
	 * Removes the process's assignment whichever server holds it.
	 */
	private static final String DELETE = "delete from FAILOVERPROCESS where plantprocess_id = ?";
	private static final String DELETE_FOR_SERVER = "delete from FAILOVERPROCESS where applicationserver_id = ?";
	/**
	 * Only rows matching both the server and the process get the new time. A process held by
	 * another server is left as it is, and execute does not treat zero updated rows as an error.
	 */
	private static final String UPDATE = "update FAILOVERPROCESS set timestamp = ? where applicationserver_id = ? and plantprocess_id = ?";
	/**
	 * Lists only the servers recorded in the cluster, ordered by plant process.
	 */
	private static final String SELECT_FOR_CLUSTER = "select f.plantprocess_id, f.applicationserver_id from FAILOVERPROCESS f, APPSERVERCLUSTERCONTENT c "
			+ "where c.applicationserver_id = f.applicationserver_id and c.appservercluster_id = ? order by f.plantprocess_id";

	@Override
	public void createFailOverProcess(long plantProcessID, long applicationServerID) throws ServerArchipelException {
		// The parameter order follows the columns of CREATE: process, server, time.
		execute(CREATE, plantProcessID, applicationServerID, new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public void deleteFailOverProcess(long plantProcessID) throws ServerArchipelException {
		execute(DELETE, plantProcessID);
	}

	@Override
	public void deleteFailOverProcessesForApplicationServer(long applicationServerID) throws ServerArchipelException {
		execute(DELETE_FOR_SERVER, applicationServerID);
	}

	@Override
	public void updateFailOverProcesses(long applicationServerID, ArrayList<Long> plantProcessIDs) throws ServerArchipelException {
		// A single timestamp is used for the whole call, so every refreshed row carries the same
		// time. Each ID runs its own statement, and an empty list changes nothing.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (Long plantProcessID : plantProcessIDs)
			execute(UPDATE, now, applicationServerID, plantProcessID);
	}

	@Override
	public ArrayList<FailOverProcess> getAllFailOverProcesses(long appServerClusterID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list is created before the try, so after a failure the rows read so far are returned
		// once the handler returns.
		ArrayList<FailOverProcess> result = new ArrayList<FailOverProcess>();
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT_FOR_CLUSTER);
			stmt.setLong(1, appServerClusterID);
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(new FailOverProcess(new PlantProcess(rs.getLong(1)), new ApplicationServer(rs.getLong(2))));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	private void execute(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			// JDBC parameters start at 1. setObject takes the SQL type from the Java value, for
			// example Long or Timestamp.
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			// The row count is ignored, so deleting or updating nothing is not an error.
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// Any call through the base class's generic create path fails here.
		throw new UnsupportedOperationException("PDFailOverProcess reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDFailOverProcess reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDFailOverProcess reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDFailOverProcess reads and writes with its own queries");
	}
}
