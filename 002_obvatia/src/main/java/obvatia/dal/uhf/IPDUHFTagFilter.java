/*
 * Extends the persistence calls of UHF tag filters with one yes-or-no check about tags for
 * containers.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFTagFilter;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of UHFTagFilter objects.
 */
public interface IPDUHFTagFilter extends IPersistenceDelegate<UHFTagFilter> {

	public boolean existsUHFTagForContainers() throws ServerArchipelException;
}
