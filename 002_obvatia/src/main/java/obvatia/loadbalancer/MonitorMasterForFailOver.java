package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.AppServer;

/**
 * Runs on a slave: every period it checks, through the load balancer manager, whether the master
 * of the cluster is still alive, so the slave can take over when it is not.
 */
public class MonitorMasterForFailOver implements Runnable, IStoppableThread {

	private static final int WAIT_MILLI_SECONDS = 30000;
	private final Object monitor = new Object();
	private boolean shouldStop = false;

	private final ILoadBalancerSlave loadBalancerSlave;

	public MonitorMasterForFailOver(ILoadBalancerSlave loadBalancerSlave) {
		this.loadBalancerSlave = loadBalancerSlave;
	}

	public void run() {
		try {
			AppServer.startSession(AppServer.getInstance().createDummySession(null));
			while (!shouldStop) {
				Main.getBean(LoadBalancerMgr.class).monitorMasterForFailOver(loadBalancerSlave, this);
				synchronized (monitor) {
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
