/*
 * Runs the master's periodic check of how slaves execute processes. run opens a dummy session and
 * initializes through LoadBalancerMgr. It then loops: while the master's running-process list is
 * non-null it asks LoadBalancerMgr to check the slaves, and it waits up to 30 seconds between
 * rounds. stop sets shouldStop and notifies the monitor so a waiting loop wakes at once, and the
 * session always ends in finally.
 */
package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.AppServer;
import obvatia.util.ABSUtil;

import java.sql.Timestamp;

public class MonitorSlaveForProcessExecution implements Runnable, IStoppableThread {

	private static final int WAIT_MILLI_SECONDS = 30000;
	public static final Timestamp MIN_TIMESTAMP = ABSUtil.getABSMinTimestamp();
	private final Object monitor = new Object();
	private boolean shouldStop = false;

	private IMasterAppServer loadBalancerMaster;

	public MonitorSlaveForProcessExecution(IMasterAppServer loadBalancerMaster) {
		this.loadBalancerMaster = loadBalancerMaster;
	}

	public void run() {
		try {
			AppServer.startSession(AppServer.getInstance().createDummySession(null));
		
			Main.getBean(LoadBalancerMgr.class).initializeMonitorSlaveForProcessExecution(loadBalancerMaster);
			while (!shouldStop) {
				if (!shouldStop && loadBalancerMaster.getRunningProcesses() != null)
					Main.getBean(LoadBalancerMgr.class).monitorSlaveForProcessExecution(loadBalancerMaster, this);
				synchronized (monitor) {
					// Checking the flag while holding the monitor means a stop that came before
					// this point skips the wait, so its notify is not missed.
					if (!shouldStop) {					
						try {
							monitor.wait(WAIT_MILLI_SECONDS);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							return;
						}
					}
				}
			}
		} finally {
			AppServer.endSession();
		}
	}

	public void stop() {
		loadBalancerMaster.debug("Trying to stop MonitorSlaveForProcessExecution");
		synchronized (monitor) {
			shouldStop = true;
			monitor.notify();
		}
	}
	
	public void setLoadBalancerMaster(IMasterAppServer loadBalancerMaster) {
		this.loadBalancerMaster = loadBalancerMaster;
	}

	public boolean isShouldStop() {
		return shouldStop;
	}

	/**
	 * This write neither holds the monitor nor notifies it, so a waiting loop notices it only when
	 * its 30-second wait times out.
	 */
	public void setShouldStop(boolean shouldStop) {
		this.shouldStop = shouldStop;
	}

}
