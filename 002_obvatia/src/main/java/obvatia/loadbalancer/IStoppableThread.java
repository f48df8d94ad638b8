package obvatia.loadbalancer;

/**
 * A loop of the load balancer that runs until it is told to stop.
 */
public interface IStoppableThread {

	boolean isShouldStop();

	void setShouldStop(boolean shouldStop);
}
