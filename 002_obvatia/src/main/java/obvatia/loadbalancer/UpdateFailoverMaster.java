/*
 * Repeats the manager's failover-table update for the master on its own thread, waiting up to 30
 * seconds between rounds until stop is called.
 */
package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.AppServer;

/**
 * Runs on the master: every period it updates the failover table through the load balancer
 * manager, for the processes the master monitors.
 */
public class UpdateFailoverMaster implements Runnable, IStoppableThread {

	private static final int WAIT_MILLI_SECONDS = 30000;
	private final Object monitor = new Object();
	private boolean shouldStop = false;

	private final IMasterAppServer loadBalancerMaster;

	public UpdateFailoverMaster(IMasterAppServer loadBalancerMaster) {
		this.loadBalancerMaster = loadBalancerMaster;
	}

	public void run() {
		try {
			// The session is opened once before the loop, and the finally block closes it however
			// the loop ends.
			AppServer.startSession(AppServer.getInstance().createDummySession(null));
			while (!shouldStop) {
				Main.getBean(LoadBalancerMgr.class).updateFailoverMaster(loadBalancerMaster, this);
				synchronized (monitor) {
					// The flag is checked under the same lock that stop takes, so a stop between
					// the update and the wait is not missed.
					if (!shouldStop) {
						try {
							monitor.wait(WAIT_MILLI_SECONDS);
						} catch (InterruptedException e) {
							// Restores the interrupt flag before leaving the loop.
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
		synchronized (monitor) {
			shouldStop = true;
			monitor.notify();
		}
	}

	public boolean isShouldStop() {
		return shouldStop;
	}

	public void setShouldStop(boolean shouldStop) {
		this.shouldStop = shouldStop;
	}
}
