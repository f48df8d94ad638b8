package obvatia.dal.uhf;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of UHFTagFilter objects.
 */
public interface IPDUHFTagFilter {

	public boolean existsUHFTagForContainers() throws ServerArchipelException;
}
