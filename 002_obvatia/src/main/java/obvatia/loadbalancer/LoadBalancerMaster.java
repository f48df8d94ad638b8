/*
 * Runs the master side of cluster load balancing. Becoming master starts two background threads,
 * the failover-table updater and the slave process monitor, then refreshes the scheduled process
 * list. Stopping halts scheduled processes, stops both threads and sends a status-4 heartbeat to
 * every other server. startProcess allows one start at a time through a static semaphore and skips
 * processes already in runningProcesses. It then picks servers round robin through
 * getNextAvailableExecutor and starts the process remotely or through the inherited local
 * startProcess. The ID-sorted server list is written under appServerClusterLock's write lock and
 * read under its read lock.
 */
package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.IAppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.AbsThreadFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * Master part of LoadBalancer on Application server.
 * It will
 * 	- start to "listen" for the heartbeats for the other application servers in the cluster
 *  - make decisions
 *  - ...
 * </pre>
 * 
 */
@Service
@Scope("prototype")
public class LoadBalancerMaster extends LoadBalancerSlave
		implements IMasterAppServer {

	/**
	 * Source of per-start request numbers; incrementAndGet is used, so the first request number
	 * handed out is 2.
	 */
	private AtomicInteger eequestNumberGenerator = new AtomicInteger(1);

	/** Store here a local cache of the application server cluster content */
	private ArrayList<AppServerClusterContent> allApplicationServers;
	/**
	 * Latest heartbeat per application server ID, replaced by updateHeartBeat and read by
	 * getLatestHeartBeat.
	 */
	private Hashtable<Long, IHeartBeat> latestHeartBeats = new Hashtable<Long, IHeartBeat>();
	/**
	 * Per request number, the server IDs already handed out for that request, so a retry within
	 * one start never picks the same server twice; startProcess removes the entry when it finishes
	 * or gives up.
	 */
	private Hashtable<Integer, ArrayList<Long>> foundExecutorsPerRequestnumber = new Hashtable<Integer, ArrayList<Long>>();

	/**
	 * ID of the last server handed out, shared across all requests so round robin continues
	 * between starts; -1 makes the next pick the first server with a non-negative ID.
	 */
	private long lastUsedApplicationServerId = -1;

	/** Updater for the failover table */
	private UpdateFailoverMaster updateFailoverMaster;
	/**
	 * Thread running updateFailoverMaster; set to null once stopped.
	 */
	private Thread updateFailoverMasterThread;

	/**
	 * Monitor started by startMonitorSlaveForProcessExecution, with its thread below.
	 */
	private MonitorSlaveForProcessExecution monitorSlaveForProcessExecution;
	private Thread monitorSlaveForProcessExecutionThread;

	/** Processes under monitoring, with their timestamp objects. */
	private ConcurrentHashMap<FailOverProcess, LoadBalancerTimestampObject> runningProcesses;

	/**
	 * This is because the process shouldn't kept on two servers same time. This
	 * is a very serious problem, which must be avoided!!!
	 */
	private static Semaphore lock = new Semaphore(1);

	public LoadBalancerMaster() {
		super();
	}

	@Override
	public void initialize(long appServerClusterId) {
		super.initialize(appServerClusterId);
		if (isDebugEnabled()) {
			debug("INIT appServerClusterId="+appServerClusterId);
		}
	}

	@Override
	public void startUpdatingFailoverTable() {
		if (isDebugEnabled()) {
			debug("startUpdatingFailoverTable");
		}
		// Cluster ID, server name and port are only used to build a readable thread name.
		long clusterId = AppServer.getInstance().getAppServerClusterID();
		String serverName = AppServer.getInstance().getRegisteredDBObject()
				.getServerName();
		long serverPort = AppServer.getInstance().getRegisteredDBObject()
				.getServerPort();
		updateFailoverMaster = new UpdateFailoverMaster(this);
		updateFailoverMasterThread = AbsThreadFactory.getInstance()
				.newThread(updateFailoverMaster,
						"LoadBalancer-Master-UpdateFailOverMaster-Cluster: "
								+ clusterId + "-" + serverName + ":"
								+ serverPort);
		updateFailoverMasterThread.start();
	}

	@Override
	public void stopUpdatingFailoverTable() {
		if (isDebugEnabled()) {
			debug("stopUpdatingFailoverTable");
		}
		if (updateFailoverMaster != null) {
			// Signal the updater to stop before waiting for its thread.
			updateFailoverMaster.stop();
		}
		if (updateFailoverMasterThread != null) {
			try {
				// When the updater itself calls this, joining its own thread would only wait out
				// the full 5-second timeout, so the join is skipped.
				if (!updateFailoverMasterThread.equals(Thread.currentThread())) {
					updateFailoverMasterThread.join(5000);
				}
			} catch (InterruptedException e) {
			} finally {
				// Cleared in finally, so the reference is dropped even if the join was interrupted
				// or timed out.
				updateFailoverMasterThread = null;
			}
		}
	}

	@Override
	public void startMonitorSlaveForProcessExecution() {
		if (isDebugEnabled()) {
			debug("startMonitorSlaveForProcessExecution");
		}
		// The monitored-process map is created here. addProcessForMonitoring, isProcessRunning and
		// removeProcessForMonitoring need this call first, and each restart discards previously
		// monitored processes.
		runningProcesses = new ConcurrentHashMap<FailOverProcess, LoadBalancerTimestampObject>();
		long clusterId = AppServer.getInstance().getAppServerClusterID();
		String serverName = AppServer.getInstance().getRegisteredDBObject()
				.getServerName();
		long serverPort = AppServer.getInstance().getRegisteredDBObject()
				.getServerPort();
		monitorSlaveForProcessExecution = new MonitorSlaveForProcessExecution(
				this);
		monitorSlaveForProcessExecutionThread = AbsThreadFactory
				.getInstance().newThread(
						monitorSlaveForProcessExecution,
						"LoadBalancer-Master-MonitorProcessExecution-Cluster: "
								+ clusterId + "-" + serverName + ":"
								+ serverPort);
		monitorSlaveForProcessExecutionThread.start();
	}

	@Override
	public void stopMonitorSlaveForProcessExecution() {
		if (isDebugEnabled()) {
			debug("stopMonitorSlaveForProcessExecution");
		}
		if (monitorSlaveForProcessExecution != null) {
			monitorSlaveForProcessExecution.stop();
		}
		if (monitorSlaveForProcessExecutionThread != null) {
			try {
				// Unlike the failover updater, this waits with no timeout until the monitor's run
				// ends.
				monitorSlaveForProcessExecutionThread.join();
			} catch (InterruptedException e) {
			} finally {
				monitorSlaveForProcessExecutionThread = null;
			}
		}
	}

	@Override
	public void maintainPlantProcessList() {
		if (isDebugEnabled()) {
			debug("maintainPlantProcessList");
		}
		AppServer.getInstance().updateServerScheduledProcessesList();
	}

	@Override
	public void updateListOfAvailableServersInCluster(
			ArrayList<AppServerClusterContent> servers) {
		if (isDebugEnabled()) {
			debug("updateListOfAvailableServersInCluster "
					+ (servers == null ? -1 : servers.size()));
		}
		try {
			// Write lock keeps readers from seeing the list while it is being sorted or replaced.
			appServerClusterLock.writeLock().lock();

			/**
			 * Order the servers - it's important to have always the same
			 * ordering to not to make decisions for one process on two or more
			 * servers same time.
			 */
			if (servers != null) {
				// Sorted in place by ascending ID; getNextAvailableExecutor relies on this order
				// to find the next higher ID.
				Collections.sort(servers, new MyComparator());
			}
		} finally {
			// Assigned in finally, before unlocking, so the caller's list object becomes the cache
			// even if sorting throws.
			allApplicationServers = servers;
			appServerClusterLock.writeLock().unlock();
		}
	}

	@Override
	public IAppServerClusterContent getNextAvailableExecutor(
			int requestNumber, long plantProcesId) {
		if (isDebugEnabled()) {
			debug("getNextAvailableExecutor requestNumber="+requestNumber+", plantProcesId="+plantProcesId);
		}
		AppServerClusterContent content = null;
		// IDs already tried for this request; a new empty list on the first call for a request.
		ArrayList<Long> serverIDsPerRequest = foundExecutorsPerRequestnumber
				.get(requestNumber);
		if (serverIDsPerRequest == null)
			serverIDsPerRequest = new ArrayList<Long>();

		try {
			appServerClusterLock.readLock().lock();
			if (allApplicationServers != null) {
				AppServerClusterContent ascc = null;

				int noOfRetries = 0;

				// Round robin: take the next server after the last used one,
				// skipping servers already tried for this request.
				do {
					// Example: sorted IDs 3, 5, 9 with last used 5 picks 9; with last used 9 no ID
					// is higher, so it wraps to 3.
					boolean found = false;
					Iterator<AppServerClusterContent> it = allApplicationServers
							.iterator();
					while (!found && it.hasNext()) {
						ascc = it.next();
						if (lastUsedApplicationServerId < ascc.getID()) {
							found = true;
						}
					}
					if (!found) {
						// On an empty list get(0) throws; the catch below logs it and the method
						// returns null.
						ascc = allApplicationServers.get(0);
					}

					lastUsedApplicationServerId = ascc.getID();

					// The loop runs at most once per server. For example, with three servers all
					// already tried, it stops after three picks.
					noOfRetries++;
				} while (serverIDsPerRequest.contains(lastUsedApplicationServerId) && noOfRetries < allApplicationServers
								.size());

				// Every server was already tried, so none is returned and round robin restarts
				// from the lowest ID next time.
				if (serverIDsPerRequest
						.contains(lastUsedApplicationServerId)) {
					ascc = null;
					lastUsedApplicationServerId = -1;
				}

				content = ascc;
			}
		} catch (Exception e) {
			log(e);
		} finally {
			appServerClusterLock.readLock().unlock();
		}

		if (content != null) {
			// Record the chosen ID so a later call with the same request number skips it.
			serverIDsPerRequest.add(content.getID());
			foundExecutorsPerRequestnumber.remove(requestNumber);
			foundExecutorsPerRequestnumber
					.put(requestNumber, serverIDsPerRequest);
		}

		return (IAppServerClusterContent) content;
	}

	/**
	 * Only writes a debug message; it has no other effect.
	 */
	@Override
	public void monitorPlantProcessExecution(
			IApplicationServer applicationServer, IPlantProcess plantProcess) {
		if (isDebugEnabled()) {
			debug("monitorPlantProcessExecution applicationServer="
							+ applicationServer + ", plantProcess="
							+ plantProcess);
		}
	}

	@Override
	public void becomeMaster() {
		if (isDebugEnabled()) {
			debug("becomeMaster");
		}
		/**
		 * heartbeating is already running.
		 */
		super.becomeMaster();

		// Order after the inherited becomeMaster: failover updater, then process monitor, then the
		// scheduled process list.
		startUpdatingFailoverTable();
		startMonitorSlaveForProcessExecution();
		maintainPlantProcessList();
	}

	@Override
	public void startService() {

		if (isDebugEnabled()) {
			debug("startService");
		}
		becomeMaster();
	}

	@Override
	public void stopService() {
		if (isDebugEnabled()) {
			debug("stopService");
		}
		// Scheduled processes stop before the monitor and updater threads, and slaves are told
		// last.
		AppServer.getInstance().stopScheduledProcesses();
		stopMonitorSlaveForProcessExecution();
		stopUpdatingFailoverTable();
		informSlavesThatMasterIsGoingToSleep();
	}

	private void informSlavesThatMasterIsGoingToSleep() {
		if (isDebugEnabled()) {
			debug("informSlavesThatMasterIsGoingToSleep");
		}
		try {
			appServerClusterLock.readLock().lock();
			if (allApplicationServers != null) {
				// Fill heartBeat information about the system parameters.
				IHeartBeat masterHeartBeat = fillHeartBeat(null);
				masterHeartBeat.getStatus().setApplicationServerStatus(4);
				IHeartBeat slaveHeartBeat = null;
				// Each server except this one is sent the heartbeat; a failure is logged inside
				// retrieveSlaveHeartBeat and does not end the loop.
				for (AppServerClusterContent appServer : allApplicationServers) {
					if (appServer.getID() == actualApplicationServerId) {
						continue;
					}
					// update Heart Beat
					slaveHeartBeat = retrieveSlaveHeartBeat(masterHeartBeat,
							appServer);
				}
			}
		} finally {
			appServerClusterLock.readLock().unlock();
		}
	}

	/**
	 * Orders servers by ascending ID; a null first argument sorts before anything, and a null
	 * second argument sorts after anything.
	 */
	private class MyComparator implements Comparator<ApplicationServer> {

		@Override
		public int compare(ApplicationServer o1, ApplicationServer o2) {
			if (o1 == null) {
				return -1;
			}
			if (o2 == null) {
				return 1;
			}

			if (o1.getID() < o2.getID()) {
				return -1;
			} else if (o1.getID() > o2.getID()) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	@Override
	public IHeartBeat retrieveSlaveHeartBeat(
			IHeartBeat masterHeartBeat,
			ApplicationServer slaveApplicationServer) {
		// Returns null when no remote instance is obtained or the call throws. When the remote
		// server answers null, it returns a HeartBeat with a null status, so callers can tell an
		// unreachable server from one that sent nothing.
		IHeartBeat hb = null;
		try {
			IAppServer remoteAppServer = getRemoteApplicationServerInstanceUsingBridgeAndAnonymousInvoker(slaveApplicationServer);

			/**
			 * TODO - Handle the eventuall disconnections.
			 */
			if (remoteAppServer != null) {
				if (isDebugEnabled()) {
					debug("retrieveSlaveHeartBeat "
							+ slaveApplicationServer.getServerName() + ":"
							+ slaveApplicationServer.getServerPort());
				}
				hb = remoteAppServer.retrieveSlaveHeartBeat(masterHeartBeat);

				if (hb == null) {
					hb = new HeartBeat();
					hb.setStatus(null);// To handle the exception.
				}
			}
		} catch (Exception e) {
			log(e);
		}
		return hb;
	}

	@Override
	public void updateHeartBeat(long applicationServerId, IHeartBeat heartBeat) {
		Long key = new Long(applicationServerId);
		// Clean the old one...
		latestHeartBeats.remove(key);
		if (heartBeat != null) {
			// and store the new one.
			latestHeartBeats.put(key, heartBeat);
		}
	}

	@Override
	public IHeartBeat getLatestHeartBeat(long applicationServerId) {
		Long key = new Long(applicationServerId);

		// Null when no heartbeat is stored for this ID.
		return latestHeartBeats.get(key);
	}

	/**
	 * Registers the process for monitoring with a timestamp object starting at
	 * the minimal timestamp.
	 */
	@Override
	public void addProcessForMonitoring(FailOverProcess failOverProcess) {
		// Starts at MonitorSlaveForProcessExecution.MIN_TIMESTAMP and delegates to the
		// two-argument overload.
		LoadBalancerTimestampObject timestampObject = new LoadBalancerTimestampObject(
				MonitorSlaveForProcessExecution.MIN_TIMESTAMP, false);

		addProcessForMonitoring(failOverProcess, timestampObject);
	}

	@Override
	public IHeartBeat startProcess(Timestamp startedTime,
			IPlantProcess plantprocess, boolean startedFromClient)
			throws ServerArchipelException {
		if (startedFromClient) {
			log("Process started manually (plantProcess="
					+ plantprocess.getID() + ")");
		} else {
			log("Process started scheduled (plantProcess="
					+ plantprocess.getID() + ")");
		}

		if (isDebugEnabled()) {
			debug("START PROCESS " + "plantprocess = " + plantprocess);
		}

		IHeartBeat heartBeat = null;
		boolean acquired = false;

		try {
			// Static semaphore with one permit, shared by every instance in the JVM, so the
			// running check and the monitoring registration below never interleave between two
			// starts.
			lock.acquire();
			// Release in finally happens only if the permit was actually taken.
			acquired = true;
			if (!isProcessRunning(plantprocess.getID())) {
				// TODO Make a remote call to server(master or one of the slave
				// to find the next possible startProcessServer!!)

				int actualRequestNumber = eequestNumberGenerator
						.incrementAndGet();
				boolean retValue = false;

				ArrayList<Long> appServerIds = new ArrayList<Long>();
				IAppServerClusterContent processedByApplicationServer;

				// Tries servers until one start succeeds or no untried server remains.
				while (!retValue) {
					processedByApplicationServer = getNextAvailableExecutor(
							actualRequestNumber, plantprocess.getID());

					// No executor left: drop this request's tried list and return null; finally
					// still releases the permit.
					if (processedByApplicationServer == null) {
						// TODO: Error handling!!!
						ExceptionHandlerServer
								.addToLog("There is no available executor for this process!   "
										+ plantprocess);
						foundExecutorsPerRequestnumber.remove(actualRequestNumber);
						return null;
					} else {
						Long key = processedByApplicationServer.getID();
						// A repeated ID also ends the attempt with null, as a second guard against
						// looping on one server.
						if (appServerIds.contains(key)) {
							foundExecutorsPerRequestnumber.remove(actualRequestNumber);
							return null;
						} else {
							appServerIds.add(key);
							retValue = false;
						}
					}

					ApplicationServer applicationServer = new ApplicationServer(
							processedByApplicationServer.getID());

					// Initialize the Application Server to ensure server is
					// there
					// or not
					Main.getBean(LoadBalancerMgr.class)
							.loadApplicationServer(applicationServer, this);

					// Remote servers get the start through a remote call; the master's own ID runs
					// it locally.
					if (processedByApplicationServer.getID() != this.actualApplicationServerId) {
						try {
							IAppServer remoteAppServer = getRemoteApplicationServerInstanceUsingBridgeAndAnonymousInvoker(processedByApplicationServer);
							// A null remote instance leaves retValue false, so the loop moves on
							// to the next server.
							if (remoteAppServer != null) {
								if (isDebugEnabled()) {
									debug("startProcess remotely on "
											+ processedByApplicationServer
													.getServerName()
											+ ":"
											+ processedByApplicationServer
													.getServerPort());
								}

								// Registered for monitoring before the remote start call is made.
								addProcessForMonitoring(new FailOverProcess(
										(PlantProcess) plantprocess,
										applicationServer));

								heartBeat = remoteAppServer.startProcess(
										startedTime, plantprocess,
										startedFromClient);
								retValue = true;
							}
						} catch (Exception e) {
							// A failed remote start is logged and the next server is tried.
							log(e);
							retValue = false;
						}
					} else {
						if (isDebugEnabled()) {
							debug("startProcess on MASTER ("
									+ processedByApplicationServer
											.getServerName()
									+ ":"
									+ processedByApplicationServer
											.getServerPort() + ")");
						}
						addProcessForMonitoring(new FailOverProcess(
								(PlantProcess) plantprocess, applicationServer));
						// Local start through the inherited implementation; a
						// ServerArchipelException from it propagates after the permit is released.
						heartBeat = super.startProcess(startedTime,
								plantprocess, startedFromClient);
						retValue = true;
					}
				}

				// Clear this request's tried list once a start succeeded.
				foundExecutorsPerRequestnumber.remove(actualRequestNumber);
			} else {
				if (isDebugEnabled()) {
					debug("PROCESS NOT STARTED! (Process "
							+ plantprocess.getID() + " is already running)");
				}

				// An already running process is silently skipped for scheduled starts, but a
				// manual start gets an exception.
				if (startedFromClient) {
					throw new ServerArchipelException(
							"PROCESS NOT STARTED! (Process "
									+ plantprocess.getID()
									+ " is already running)");
				}
			}
		} catch (InterruptedException e) {
		} finally {
			if (acquired) {
				lock.release();
			}
		}

		return heartBeat;
	}

	@Override
	public void addProcessForMonitoring(FailOverProcess plantProcess,
			LoadBalancerTimestampObject timestampObject) {
		// Put replaces the timestamp object of an equal process already being monitored.
		runningProcesses.put(plantProcess, timestampObject);

		log("ADD_PROCESSFORMONITORING: " + plantProcess);
	}

	public boolean isProcessRunning(long plantProcessId) {
		// Lookup uses a FailOverProcess built from the ID alone, so the result depends on how
		// FailOverProcess defines equals and hashCode.
		log("ISRUNNING_PROCESSFORMONITORING = " + this.runningProcesses.containsKey(new FailOverProcess(plantProcessId))
				+ " : " + plantProcessId);
		return this.runningProcesses
				.containsKey(new FailOverProcess(plantProcessId));
	}

	@Override
	public void removeProcessForMonitoring(FailOverProcess plantProcess) {
		runningProcesses.remove(plantProcess);

		log("REMOVE_PROCESSFORMONITORING: " + plantProcess);
	}

	@Override
	public ConcurrentHashMap<FailOverProcess, LoadBalancerTimestampObject> getRunningProcesses() {
		// Returns the live map itself, so callers see and affect later changes.
		return runningProcesses;
	}

}
