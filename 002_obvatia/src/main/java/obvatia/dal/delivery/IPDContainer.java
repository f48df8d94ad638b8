package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Container;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of Container objects, implemented by PDContainer.
 */
public interface IPDContainer extends IPersistenceDelegate<Container> {

	public PersistentObject getContainer(String idCode) throws ServerArchipelException;
}
