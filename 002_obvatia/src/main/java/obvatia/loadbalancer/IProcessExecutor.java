package obvatia.loadbalancer;

import obvatia.bl.applicationaccess.PlantProcess;

/**
 * Runs one plant process on this server for the load balancer.
 */
public interface IProcessExecutor extends Runnable {

	ILoadBalancerSlave getLoadBalancerSlave();

	PlantProcess getPlantProcess();

	PlantProcessStatus getPlantProcessStatus();

	void setPlantProcessStatus(PlantProcessStatus plantProcessStatus);

	void setRescheduleProcess(boolean rescheduleProcess);

	/**
	 * Stops the process; its status becomes 4 (killed).
	 */
	void kill();
}
