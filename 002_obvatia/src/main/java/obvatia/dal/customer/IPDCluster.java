package obvatia.dal.customer;

import obvatia.bl.customer.Cluster;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of Cluster objects, implemented by PDCluster.
 */
public interface IPDCluster extends IPersistenceDelegate<Cluster> {
}
