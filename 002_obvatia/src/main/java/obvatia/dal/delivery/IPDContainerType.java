package obvatia.dal.delivery;

import obvatia.bl.delivery.ContainerType;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ContainerType objects, implemented by PDContainerType.
 */
public interface IPDContainerType extends IPersistenceDelegate<ContainerType> {
}
