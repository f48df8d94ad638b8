package obvatia.loadbalancer;

/**
 * An application server of a cluster, as the load balancer reaches it.
 */
public interface IApplicationServer {

	long getID();

	String getServerName();

	/**
	 * The port of its RMI registry.
	 */
	int getServerPort();
}
