package obvatia.loadbalancer;

/**
 * Keeps the failover table up to date with the plant processes this server runs.
 */
public interface IUpdateFailoverProcess {

	void addService(IPlantProcess pp);

	void removeService(IPlantProcess pp);

	void stopUpdate();
}
