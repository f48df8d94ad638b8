package obvatia.loadbalancer;

/**
 * The logging of a load balancer, which its helper threads use.
 */
public interface ILoadBalancerAppServer {

	boolean isDebugEnabled();

	void debug(String message);

	void log(Exception th);

	void log(Exception th, String message);

	void log(String message);
}
