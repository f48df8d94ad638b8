package obvatia.loadbalancer;

/**
 * An application server as a member of its cluster.
 */
public interface IAppServerClusterContent extends IApplicationServer {
}
