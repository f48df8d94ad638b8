package obvatia.bl.loadbalancer;

import obvatia.bl.GenericManager;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessHistory;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDAppServerClusterContent;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDFailOverProcess;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IHeartBeat;
import obvatia.loadbalancer.ILoadBalancerAppServer;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.loadbalancer.IPlantProcess;
import obvatia.loadbalancer.LoadBalancerMaster;
import obvatia.loadbalancer.LoadBalancerSlave;
import obvatia.loadbalancer.LoadBalancerTimestampObject;
import obvatia.loadbalancer.MonitorMasterForFailOver;
import obvatia.loadbalancer.MonitorSlaveForProcessExecution;
import obvatia.loadbalancer.PlantProcessStatus;
import obvatia.loadbalancer.UpdateFailoverMaster;
import obvatia.loadbalancer.UpdateFailoverProcesses;
import obvatia.util.AbsThreadFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * The database work of the load balancer of a cluster of application servers: the history of the
 * plant processes run, the failover table (which server runs which process, so that the master
 * can take over the processes of a server that stopped) and the master of the cluster.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class LoadBalancerMgr extends GenericManager {

	private transient IPDApplicationServer pdApplicationServer;
	private transient IPDAppServerCluster pdAppServerCluster;
	private transient IPDPlantProcess pdPlantProcess;
	private transient IPDFailOverProcess pdFailOverProcess;
	private transient IPDAppServerClusterContent pdAppServerClusterContent;

	/**
	 * @param rescheduleProcess not part of the history (the run itself reschedules the process)
	 * @return the history record of the run of the process, started now
	 */
	@AbsTransactional(doCommit = true)
	public PlantProcessHistory createPlantProcessHistory(PlantProcess plantProcess, boolean rescheduleProcess)
			throws ServerArchipelException {
		PlantProcessHistory history = new PlantProcessHistory();
		history.setPlantProcess(plantProcess);
		history.setStartTimestamp(new Timestamp(System.currentTimeMillis()));
		history.setStatus(1);
		history.setID(genericCreate(history));
		return history;
	}

	/** stores the end of the run and the status that the run left on the process */
	@AbsTransactional(doCommit = true)
	public void updatePlantProcessHistory(PlantProcessHistory history) throws ServerArchipelException {
		if (history == null)
			return;
		history.setEndTimestamp(new Timestamp(System.currentTimeMillis()));
		history.setStatus(history.getPlantProcess().getStatus());
		genericUpdate(history);
	}

	/** stores the process (after it was killed) as no longer run by any server */
	@AbsTransactional(doCommit = true)
	public void updatePlantProcess(PlantProcess plantProcess, ILoadBalancerSlave loadBalancerSlave) {
		try {
			plantProcess.setProcessedByAppSrv(null);
			pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
		} catch (ServerArchipelException e) {
			loadBalancerSlave.log(e);
		}
	}

	/** loads the server record; a server that is no longer there is logged */
	public void loadApplicationServer(ApplicationServer applicationServer, LoadBalancerMaster loadBalancerMaster) {
		try {
			pdApplicationServer.loadInfo(applicationServer);
		} catch (ServerArchipelException e) {
			loadBalancerMaster.log(e);
		}
	}

	/** @return the master server of the cluster, null when it has none */
	public ApplicationServer getMasterInCluster(long appServerClusterID, LoadBalancerSlave loadBalancerSlave) {
		try {
			AppServerCluster cluster = new AppServerCluster(appServerClusterID);
			pdAppServerCluster.loadInfo(cluster);
			return cluster.getMasterApplicationServer();
		} catch (ServerArchipelException e) {
			loadBalancerSlave.log(e);
			return null;
		}
	}

	/* ---------------------------------------------------------------- failover table */

	/** records that this server runs the process */
	@AbsTransactional(doCommit = true)
	public void createFailOverProcess(long plantProcessID, ILoadBalancerAppServer loadBalancer) throws ServerArchipelException {
		pdFailOverProcess.createFailOverProcess(plantProcessID, AppServer.getInstance().getRegisteredDBObject().getID());
		if (loadBalancer != null && loadBalancer.isDebugEnabled())
			loadBalancer.debug("Failover process " + plantProcessID + " created");
	}

	/** the process has ended on this server */
	@AbsTransactional(doCommit = true)
	public void removeFailOverProcess(long plantProcessID) {
		try {
			pdFailOverProcess.deleteFailOverProcess(plantProcessID);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
	}

	/** the server runs no process any more */
	@AbsTransactional(doCommit = true)
	public void removeAllFailOverProcesses(long applicationServerID, ILoadBalancerAppServer loadBalancer)
			throws ServerArchipelException {
		pdFailOverProcess.deleteFailOverProcessesForApplicationServer(applicationServerID);
		if (loadBalancer != null && loadBalancer.isDebugEnabled())
			loadBalancer.debug("Failover processes of server " + applicationServerID + " removed");
	}

	/** the processes of the server are killed: their failover records go */
	@AbsTransactional(doCommit = true)
	public void removeFailoverProcessesForApplicationServer(long applicationServerID, LoadBalancerSlave loadBalancerSlave) {
		try {
			pdFailOverProcess.deleteFailOverProcessesForApplicationServer(applicationServerID);
		} catch (ServerArchipelException e) {
			loadBalancerSlave.log(e);
		}
	}

	/**
	 * Stamps the failover records of the server with now: they are those of the processes that it
	 * runs, so that the master sees the server alive.
	 */
	@AbsTransactional(doCommit = true)
	public void updateExecutedFailOverProcesses(ApplicationServer currentApplicationServer, UpdateFailoverProcesses updater,
			ILoadBalancerAppServer loadBalancer, List<IPlantProcess> executedProcesses) throws ServerArchipelException {
		ArrayList<Long> plantProcessIDs = new ArrayList<Long>(executedProcesses.size());
		for (IPlantProcess pp : executedProcesses)
			plantProcessIDs.add(pp.getID());
		pdFailOverProcess.updateFailOverProcesses(currentApplicationServer.getID(), plantProcessIDs);
		if (loadBalancer != null && loadBalancer.isDebugEnabled())
			loadBalancer.debug("Failover processes of server " + currentApplicationServer.getID() + ": " + plantProcessIDs);
	}

	/* ---------------------------------------------------------------- master */

	/** the master starts monitoring the processes that the failover table holds, on the servers of its cluster */
	@SuppressWarnings("unchecked")
	public void initializeMonitorSlaveForProcessExecution(IMasterAppServer master) {
		master.getRunningProcesses().clear();
		addFailOverProcessesForMonitoring(master);
		try {
			master.updateListOfAvailableServersInCluster(pdAppServerClusterContent.loadAll(master.getAppServerClusterId()));
		} catch (ServerArchipelException e) {
			master.log(e);
		}
	}

	/** the master also monitors the processes recorded since it last looked */
	public void updateFailoverMaster(IMasterAppServer master, UpdateFailoverMaster updater) {
		addFailOverProcessesForMonitoring(master);
	}

	private void addFailOverProcessesForMonitoring(IMasterAppServer master) {
		try {
			for (FailOverProcess fop : pdFailOverProcess.getAllFailOverProcesses(master.getAppServerClusterId()))
				if (!master.getRunningProcesses().containsKey(fop))
					master.addProcessForMonitoring(fop);
		} catch (ServerArchipelException e) {
			master.log(e);
		}
	}

	/**
	 * Asks each server that runs a monitored process for its heartbeat. A process that the
	 * heartbeat shows is confirmed; one that its server no longer reports has ended there and is
	 * no longer monitored; the processes of a server that cannot be reached are marked failed
	 * (status 3) and freed, so that they are scheduled again.
	 */
	public void monitorSlaveForProcessExecution(IMasterAppServer master, MonitorSlaveForProcessExecution monitor) {
		IHeartBeat ownHeartBeat = ((LoadBalancerSlave) master).fillHeartBeat(null);
		for (Map.Entry<FailOverProcess, LoadBalancerTimestampObject> e : master.getRunningProcesses().entrySet()) {
			if (monitor.isShouldStop())
				return;
			FailOverProcess fop = e.getKey();
			ApplicationServer executor = fop.getApplicationServer();
			if (executor == null)
				continue;
			if (executor.getServerName() == null)
				loadApplicationServer(executor, (LoadBalancerMaster) master);
			IHeartBeat heartBeat = executor.getID() == master.getActualApplicationServerId() ? ownHeartBeat
					: master.retrieveSlaveHeartBeat(ownHeartBeat, executor);
			master.updateHeartBeat(executor.getID(), heartBeat);
			if (heartBeat == null) {
				failProcess(master, fop);
			} else if (isRunning(heartBeat, fop.getPlantProcessID())) {
				e.getValue().setTimestamp(new Timestamp(System.currentTimeMillis()));
				e.getValue().setConfirmed(true);
			} else if (heartBeat.getStatus() != null) {
				master.removeProcessForMonitoring(fop);
			}
		}
	}

	private static boolean isRunning(IHeartBeat heartBeat, long plantProcessID) {
		if (heartBeat.getStatus() == null || heartBeat.getStatus().getPlantProcessStatuses() == null)
			return false;
		for (PlantProcessStatus s : heartBeat.getStatus().getPlantProcessStatuses())
			if (s.getPlantProcess() != null && s.getPlantProcess().getID() == plantProcessID && s.getStatus() == 1)
				return true;
		return false;
	}

	private void failProcess(IMasterAppServer master, FailOverProcess fop) {
		master.log("Server " + fop.getApplicationServer().getID() + " cannot be reached; process " + fop.getPlantProcessID()
				+ " is marked failed");
		try {
			self(this).failPlantProcess(fop.getPlantProcessID());
		} catch (ServerArchipelException ex) {
			master.log(ex);
		}
		master.removeProcessForMonitoring(fop);
	}

	/** marks the process failed, frees it and drops its failover record */
	@AbsTransactional(doCommit = true)
	public void failPlantProcess(long plantProcessID) throws ServerArchipelException {
		PlantProcess plantProcess = new PlantProcess(plantProcessID);
		pdPlantProcess.load(plantProcess);
		plantProcess.setStatus(3);
		plantProcess.setProcessedByAppSrv(null);
		pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
		pdFailOverProcess.deleteFailOverProcess(plantProcessID);
	}

	/* ---------------------------------------------------------------- slave */

	/**
	 * A slave whose cluster has no master, or whose master cannot be reached (its remote bridge is
	 * not found), restarts its load balancer, which makes it the master when it gets the cluster
	 * first. The restart runs on a thread of its own, as it stops this monitor.
	 */
	public void monitorMasterForFailOver(ILoadBalancerSlave slave, MonitorMasterForFailOver monitor) {
		ApplicationServer master = getMasterInCluster(slave.getAppServerClusterId(), (LoadBalancerSlave) slave);
		if (master != null && master.getID() != slave.getActualApplicationServerId()) {
			try {
				pdApplicationServer.loadInfo(master);
			} catch (ServerArchipelException e) {
				slave.log(e);
			}
		}
		boolean masterGone = master == null || master.getID() != slave.getActualApplicationServerId()
				&& slave.getRemoteApplicationServerInstanceUsingBridgeAndAnonymousInvoker(master) == null;
		if (!masterGone || monitor.isShouldStop())
			return;
		slave.log("The master of cluster " + slave.getAppServerClusterId() + " is not active; this server tries to take over");
		monitor.setShouldStop(true);
		AbsThreadFactory.getInstance().newThread(() -> AppServer.getInstance().reStartLoadBalancerService(false),
				"LoadBalancer-Slave-TakeOver-Cluster: " + slave.getAppServerClusterId()).start();
	}
}
