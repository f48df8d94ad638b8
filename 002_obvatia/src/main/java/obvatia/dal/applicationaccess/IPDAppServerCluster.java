/*
 * Extends the generic persistence contract for AppServerCluster with state queries by server or
 * cluster ID. It also has a load/store pair that moves the shutdown messages as one
 * DummyAppServerCluster object. Every method declares ServerArchipelException.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.DummyAppServerCluster;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;

/**
 * Data access of AppServerCluster objects.
 */
public interface IPDAppServerCluster extends IPersistenceDelegate<AppServerCluster> {

	/**
	 * This method is keyed by the application server ID, whereas isClusterUp below takes a cluster
	 * ID.
	 */
	public Timestamp getClusterShutDownTimeForServer(long applicationServerId) throws ServerArchipelException;

	public boolean isClusterUp(long appServerClusterID) throws ServerArchipelException;

	public DummyAppServerCluster loadAllShutDownClusterMessages() throws ServerArchipelException;

	public void storeAllShutDownClusterMessages(DummyAppServerCluster dummyCluster) throws ServerArchipelException;
}
