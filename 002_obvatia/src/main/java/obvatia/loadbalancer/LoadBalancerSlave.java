/*
 * Tracks the plant processes this application server runs for one cluster and reports them to the
 * cluster master through heartbeats. startProcess wraps each process in a ProcessExecutor run on
 * its own MyProcessExecutor thread and records that thread in executedProcessesThreadList.
 * killProcess and killAllRunningProcesses take entries out of that list and kill them.
 * fillHeartBeat reads a status from each entry and adds the refresh flags. The list is guarded by
 * executedProcessesLock, and the flags by synchronized(this). startService starts a
 * MonitorMasterForFailOver thread, which stopService or becomeMaster stop and join. initialize
 * sets actualApplicationServerId, which heartbeats and killAllRunningProcesses use, so it belongs
 * before them.
 */
package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.IAppServer;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDAppServerClusterContent;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDFailOverProcess;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.IRemoteBridgeClientInvoker;
import obvatia.proxy.ProxyAppServer;
import obvatia.proxy.ProxyAppServerCommon;
import obvatia.proxy.RemoteInvocation;
import obvatia.proxy.RemoteInvocationResult;
import obvatia.util.ABSResourceBundle;
import obvatia.util.AbsThreadFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.naming.NamingException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the Spring container build a new instance on each lookup, so each instance
 * keeps its own cluster id, process list and monitor thread.
 */
@Service
@Scope("prototype")
public class LoadBalancerSlave implements ILoadBalancerSlave {
	
	protected Logger logger = Logger.getLogger(this.getClass());
	
	protected final ReentrantReadWriteLock appServerClusterLock = new ReentrantReadWriteLock();
	/**
	 * Guards executedProcessesThreadList: fillHeartBeat takes the read lock, while adding,
	 * pruning, removing or replacing entries takes the write lock.
	 */
	protected final ReentrantReadWriteLock executedProcessesLock = new ReentrantReadWriteLock();

	/**
	 * The monitor and its thread are created together by monitorMasterForFailOver and stopped
	 * together by stopMonitorMasterForFailOver.
	 */
	private MonitorMasterForFailOver monitorMasterForFailOver;
	private Thread monitorMasterForFailOverThread;

	protected IPDAppServerCluster pdAppServerCluster;
	protected IPDAppServerClusterContent pdAppServerClusterContent;
	protected IPDApplicationServer pdApplicationServer;
	protected IPDPlantProcess pdPlantProcess;
	protected IPDFailOverProcess pdFailOverProcess;

	/**
	 * Holds one entry per started process thread; a finished thread stays here until the next
	 * startProcess prunes it, so heartbeats in between still report its final status.
	 */
	private ArrayList<MyProcessExecutor> executedProcessesThreadList = new ArrayList<MyProcessExecutor>();

	protected long appServerClusterId;
	protected long actualApplicationServerId;

	/**
	 * Both fields are written only by getSlaveHeartBeat: the last heartbeat received from the
	 * master and the time it arrived.
	 */
	private IHeartBeat masterHeartBeat = null;
	private Timestamp lastSlaveAccessedTime = null;

	/**
	 * Raised by informMasterForRefresh and read-and-cleared by fillHeartBeat, both under
	 * synchronized(this), so each raised flag is carried by the next heartbeat only.
	 */
	private boolean plantProcessListNeedsRefresh;
	private boolean slaveListNeedsRefresh;

	/**
	 * Set only by becomeMaster; nothing in this class sets it back to false.
	 */
	private boolean master = false;
	
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

	/**
	 * Stores the cluster id and also reads this server's id from the registered database object,
	 * while setAppServerClusterId changes only the cluster id.
	 */
	public void initialize(long appServerClusterId) {
		this.appServerClusterId = appServerClusterId;
		ApplicationServer appServer = (ApplicationServer) AppServer
				.getInstance().getRegisteredDBObject();
		actualApplicationServerId = appServer.getID();
		if (isDebugEnabled())
			debug("INIT" + appServerClusterId);
	}
	
	/**
	 * Sets the appserver cluster id for this slave.
	 */
	public void setAppServerClusterId(long appServerClusterId){
		this.appServerClusterId = appServerClusterId;
		if (isDebugEnabled())
			debug("INIT" + appServerClusterId);		
	}

	public boolean isMaster() {
		return master;
	}

	/**
	 * Only raises flags, never lowers them; several calls before the next heartbeat merge into one
	 * true value per flag.
	 */
	public void informMasterForRefresh(boolean plantProcessList, boolean slaveList) {
		synchronized (this) {
			if (plantProcessList)
				plantProcessListNeedsRefresh = true;
			if (slaveList)
				slaveListNeedsRefresh = true;
		}
	}

	public IHeartBeat fillHeartBeat(IApplicationServer applicationServer) {
		HeartBeatStatus heartBeatStatus = new HeartBeatStatus();
		try {
			// The result is discarded; status 3 is set after this call, and a NullPointerException
			// anywhere in this block leaves status 4 instead.
			AppServer.getInstance();
			heartBeatStatus.setApplicationServerStatus(3);
			// Every caller in this class passes null, so the heartbeat carries an
			// ApplicationServer built from actualApplicationServerId.
			if (applicationServer==null)
				applicationServer = new ApplicationServer(actualApplicationServerId);
		} catch (NullPointerException e) {
			heartBeatStatus.setApplicationServerStatus(4);			
		}
		
		
		// Reading and resetting under the same lock as informMasterForRefresh keeps a flag raised
		// between the read and the reset from being lost.
		synchronized (this) {
			heartBeatStatus.setPlantProcessListNeedsRefresh(plantProcessListNeedsRefresh);
			plantProcessListNeedsRefresh = false;

			heartBeatStatus.setSlaveListNeedsRefresh(slaveListNeedsRefresh);
			slaveListNeedsRefresh = false;
		}
		
		ArrayList<PlantProcessStatus> plantProcessStatuses = new ArrayList<PlantProcessStatus>();
		try {
			// The read lock lets concurrent heartbeats run together while blocking list changes
			// that would break this iteration.
			executedProcessesLock.readLock().lock();
			for (Iterator<MyProcessExecutor> it = executedProcessesThreadList
					.iterator(); it.hasNext();) {
				MyProcessExecutor processExecutorThread = (MyProcessExecutor) it
						.next();
				plantProcessStatuses.add(processExecutorThread
						.getProcessExecutor().getPlantProcessStatus());
			}
		} finally {
			executedProcessesLock.readLock().unlock();
		}
		heartBeatStatus.setPlantProcessStatuses(plantProcessStatuses);
		HeartBeat heartBeat = new HeartBeat();
		heartBeat.setAppServer(applicationServer);
		heartBeat.setStatus(heartBeatStatus);
		return heartBeat;
	}

	public long getAppServerClusterId() {
		return appServerClusterId;
	}

	public void log(Exception th) {
		log(th, "");
	}

	public void log(Exception th, String message) {
		ExceptionHandlerServer.handleWithLogOnly(th, message);

		if (logger.isEnabledFor(Level.ERROR)) {
			if (message != null && !"".equals(message.trim()))
				logger.error(message);
			logger.error(th);
		}
	}

	public void log(String message) {
		if (logger.isInfoEnabled())
			logger.info(message);
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void debug(String message) {
		logger.debug(message);
	}

	/**
	 * Delegates to the LoadBalancerMgr bean, passing this slave's cluster id and the slave itself.
	 */
	public IApplicationServer getMasterInMyCluster() {
		return (IApplicationServer) Main.getBean(LoadBalancerMgr.class).getMasterInCluster(
				appServerClusterId,
				this);
	}

	public boolean isMasterAlive(IApplicationServer master) {
		return false;
	}

	/**
	 * Blocks until the monitor thread ends, because stopMonitorMasterForFailOver joins it.
	 */
	public void becomeMaster() {
		if (isDebugEnabled())
			debug("become MASTER");
		master = true;
		stopMonitorMasterForFailOver();
	}

	/**
	 * The thread name is built from AppServer's cluster id, not from appServerClusterId, e.g.
	 * "LoadBalancer-Slave-MonitorMaster-Cluster: 5-host:8080"; each call replaces the stored
	 * monitor and thread references.
	 */
	public void monitorMasterForFailOver() {
		long clusterId = AppServer.getInstance().getAppServerClusterID();
		String serverName = AppServer.getInstance().getRegisteredDBObject().getServerName();
		long serverPort = AppServer.getInstance().getRegisteredDBObject().getServerPort();
		monitorMasterForFailOver = new MonitorMasterForFailOver(
				this);
		monitorMasterForFailOverThread = AbsThreadFactory.getInstance()
				.newThread(monitorMasterForFailOver,
						"LoadBalancer-Slave-MonitorMaster-Cluster: " + clusterId + "-"
								+ serverName + ":" + serverPort);
		monitorMasterForFailOverThread.start();
	}

	/**
	 * Signals the monitor, then waits for its thread to end; an interruption during the wait is
	 * swallowed, and the thread reference is cleared either way.
	 */
	private void stopMonitorMasterForFailOver() {
		if (monitorMasterForFailOver != null)
			monitorMasterForFailOver.stop();
		if (monitorMasterForFailOverThread != null) {
			try {
				monitorMasterForFailOverThread.join();
			} catch (InterruptedException e) {
			} finally {
				monitorMasterForFailOverThread = null;
			}
		}
	}

	/**
	 * Called with the master's heartbeat; the heartbeat and the access time are recorded before
	 * this slave answers with its own heartbeat.
	 */
	public IHeartBeat getSlaveHeartBeat(IHeartBeat masterHeartBeat) {
		this.masterHeartBeat = masterHeartBeat;
		lastSlaveAccessedTime = new Timestamp(System.currentTimeMillis());
		return fillHeartBeat(null);
	}

	public IHeartBeat getMasterHeartBeat() {
		return masterHeartBeat;
	}

	public Timestamp getLastSlaveAccessedTime() {
		return lastSlaveAccessedTime;
	}

	public IHeartBeat startProcess(Timestamp startedTime, IPlantProcess pp, boolean startedFromClient) throws ServerArchipelException {
		if (isDebugEnabled()) {
			debug("START PROCESS pp=" + pp);
		}

		try {
			// The new thread is started and added while the write lock is held, so a heartbeat
			// sees the list either before or after the change, never during it.
			executedProcessesLock.writeLock().lock();
			ProcessExecutor processExecutor = new ProcessExecutor(this,
					startedTime, pp);
			// The rescheduling flag is the inverse of startedFromClient: client starts run without
			// it, all other starts with it.
			processExecutor.setRescheduleProcess(!startedFromClient);
			MyProcessExecutor processExecutorThread = new MyProcessExecutor(
					processExecutor, AbsThreadFactory.getInstance()
							.getNextThreadNamePrefix()
							+ " - ProcessExecutor " + pp.getID());
			processExecutorThread.start();
			// remove the dead threads
			for (Iterator<MyProcessExecutor> it = executedProcessesThreadList
					.iterator(); it.hasNext();) {
				MyProcessExecutor thread = (MyProcessExecutor) it.next();
				if (!thread.isAlive())
					it.remove();
			}
			executedProcessesThreadList.add(processExecutorThread);
		} finally {
			executedProcessesLock.writeLock().unlock();
		}
		// Computed after the lock is released, so the returned heartbeat already includes the new
		// process.
		return fillHeartBeat(null);
	}

	/**
	 * Removes the first entry whose plant process id matches; when none matches, nothing is killed
	 * and a heartbeat is still returned.
	 */
	public IHeartBeat killProcess(long plantProcessId) {
		if (isDebugEnabled()) {
			debug("killProcess plantProcessId = " + plantProcessId);
		}
		MyProcessExecutor executedProcessesThreadToKill = null;
		try {
			executedProcessesLock.writeLock().lock();
			for (Iterator<MyProcessExecutor> it = executedProcessesThreadList.iterator(); it
					.hasNext();) {
				MyProcessExecutor executedProcessesThread = (MyProcessExecutor) it
						.next();
				if (executedProcessesThread.getProcessExecutor()
						.getPlantProcess().getID() == plantProcessId) {
					executedProcessesThreadToKill = executedProcessesThread;
					it.remove();
					break;
				}
			}
		} finally {
			executedProcessesLock.writeLock().unlock();
			// The kill runs in finally after unlocking, so the killed thread's work does not run
			// while other threads are blocked on the list.
			if (executedProcessesThreadToKill != null)
				killMyProcessExecutorThread(executedProcessesThreadToKill);
		}
		return fillHeartBeat(null);
	}

	/**
	 * Stops the executor first and then interrupts its thread; any exception from interrupt is
	 * swallowed.
	 */
	public void killMyProcessExecutorThread(
			MyProcessExecutor executedProcessesThread) {
		executedProcessesThread.kill();
		if (executedProcessesThread != null)
			try {
				executedProcessesThread.interrupt();
			} catch (Exception e) {
			}
	}

	public void startService() {
		if (isDebugEnabled())
			debug("START Service");
		monitorMasterForFailOver();
	}

	public void stopService() {
		if (isDebugEnabled())
			debug("STOP Service");
		stopMonitorMasterForFailOver();
	}

	/**
	 * Under the write lock, failover records for this server are removed through LoadBalancerMgr
	 * first, then every thread is killed and removed, and the list is replaced with a new empty
	 * one.
	 */
	public void killAllRunningProcesses() {
		try {
			executedProcessesLock.writeLock().lock();
			Main.getBean(LoadBalancerMgr.class)
					.removeFailoverProcessesForApplicationServer(
							actualApplicationServerId, this);
			MyProcessExecutor executedProcessesThread = null;
			for (Iterator<MyProcessExecutor> it = executedProcessesThreadList
					.iterator(); it.hasNext();) {
				executedProcessesThread = it.next();
				killMyProcessExecutorThread(executedProcessesThread);
				it.remove();
			}
			executedProcessesThreadList = new ArrayList<MyProcessExecutor>();
		} finally {
			executedProcessesLock.writeLock().unlock();
		}
	}

	public long getActualApplicationServerId() {
		return actualApplicationServerId;
	}

	/**
	 * Returns a proxy whose calls go through the remote bridge for the given server's name and
	 * port, via an anonymous invoker that forwards each invocation; on NamingException it returns
	 * null and logs only a non-blank message.
	 */
	public IAppServer getRemoteApplicationServerInstanceUsingBridgeAndAnonymousInvoker(final IApplicationServer applicationServer) {
		IAppServer appServer = null;
		try {
			final IRemoteBridge remoteBridge = 	ProxyAppServerCommon.retreiveRemoteBridge(false, applicationServer.getServerName(), applicationServer.getServerPort());
			IRemoteBridgeClientInvoker invoker = new IRemoteBridgeClientInvoker() {
				public RemoteInvocationResult invoke(RemoteInvocation invocation)
						throws Exception {					
					return remoteBridge.invoke(invocation);
				}			
			};
			appServer = (IAppServer) ProxyAppServer.createProxy(IAppServer.class, invoker, null);
		} catch (NamingException e) {
			String msg = e.getMessage();
			if (msg != null && !"".equals(msg.trim())) {
				log(applicationServer.getServerName()+"  not connectable. "+e.getMessage().trim());	
			}
		}
		return appServer;
	}
	
	public void removeProcessForMonitoring(FailOverProcess plantProcess){
	}	
}
