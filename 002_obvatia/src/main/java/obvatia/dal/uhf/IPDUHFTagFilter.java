package obvatia.dal.uhf;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of UHFTagFilter objects.
 */
public interface IPDUHFTagFilter extends IPersistenceDelegate<PersistentObject> {

	public boolean existsUHFTagForContainers() throws ServerArchipelException;
}
