package obvatia.dal.delivery;

import obvatia.bl.delivery.ContainerScan;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ContainerScan objects, implemented by PDContainerScan.
 */
public interface IPDContainerScan extends IPersistenceDelegate<ContainerScan> {
}
