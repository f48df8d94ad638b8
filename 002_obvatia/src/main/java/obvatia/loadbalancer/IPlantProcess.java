package obvatia.loadbalancer;

/**
 * A plant process that the load balancer runs on one server of the cluster.
 */
public interface IPlantProcess {

	long getID();
}
