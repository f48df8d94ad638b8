package obvatia.loadbalancer;

import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.FailOverProcess;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The load balancer of the master of a cluster: it hands the plant processes to the servers of the
 * cluster in turn, keeps their heartbeats and monitors the processes they run.
 */
public interface IMasterAppServer extends ILoadBalancerSlave {

	void startUpdatingFailoverTable();

	void stopUpdatingFailoverTable();

	void startMonitorSlaveForProcessExecution();

	void stopMonitorSlaveForProcessExecution();

	void maintainPlantProcessList();

	void updateListOfAvailableServersInCluster(ArrayList<AppServerClusterContent> servers);

	/**
	 * The next server in turn for the request, skipping those already tried for it; null when all
	 * were tried.
	 */
	IAppServerClusterContent getNextAvailableExecutor(int requestNumber, long plantProcesId);

	void monitorPlantProcessExecution(IApplicationServer applicationServer, IPlantProcess plantProcess);

	/**
	 * Sends the master's heartbeat to the slave and returns the slave's answer.
	 */
	IHeartBeat retrieveSlaveHeartBeat(IHeartBeat masterHeartBeat, ApplicationServer slaveApplicationServer);

	void updateHeartBeat(long applicationServerId, IHeartBeat heartBeat);

	IHeartBeat getLatestHeartBeat(long applicationServerId);

	void addProcessForMonitoring(FailOverProcess failOverProcess);

	void addProcessForMonitoring(FailOverProcess plantProcess, LoadBalancerTimestampObject timestampObject);

	ConcurrentHashMap<FailOverProcess, LoadBalancerTimestampObject> getRunningProcesses();
}
