package obvatia.loadbalancer;

import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.session.IAppServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;

/**
 * The load balancer of an application server in its cluster: it runs the plant processes the
 * master hands it, answers the master's heartbeats and watches the master to take over when it
 * fails.
 */
public interface ILoadBalancerSlave extends ILoadBalancerAppServer {

	void initialize(long appServerClusterId);

	long getAppServerClusterId();

	long getActualApplicationServerId();

	boolean isMaster();

	void becomeMaster();

	void startService();

	void stopService();

	IApplicationServer getMasterInMyCluster();

	/**
	 * Tells the master, with the next heartbeat, to reload its plant process list or its list of
	 * servers.
	 */
	void informMasterForRefresh(boolean plantProcessList, boolean slaveList);

	/**
	 * Records the master's heartbeat and answers with this server's own.
	 */
	IHeartBeat getSlaveHeartBeat(IHeartBeat masterHeartBeat);

	IHeartBeat getMasterHeartBeat();

	Timestamp getLastSlaveAccessedTime();

	IHeartBeat startProcess(Timestamp startedTime, IPlantProcess pp, boolean startedFromClient) throws ServerArchipelException;

	IHeartBeat killProcess(long plantProcessId);

	void killAllRunningProcesses();

	void removeProcessForMonitoring(FailOverProcess plantProcess);

	/**
	 * The application server at that address, reached through its remote bridge in its server
	 * session; null when it cannot be reached.
	 */
	IAppServer getRemoteApplicationServerInstanceUsingBridgeAndAnonymousInvoker(IApplicationServer applicationServer);
}
