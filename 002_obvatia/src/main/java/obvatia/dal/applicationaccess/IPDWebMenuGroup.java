/*
 * Adds loading by ID and sequence updates to the generic persistence delegate for WebMenuGroup.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of WebMenuGroup objects.
 */
public interface IPDWebMenuGroup extends IPersistenceDelegate<WebMenuGroup> {

	/**
	 * Loads one WebMenuGroup by its ID as a typed result.
	 */
	public WebMenuGroup getWebMenuGroup(long webMenuGroupID) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList, so the types of its elements are not checked at compile time.
	 */
	public void updateAllWebMenuGroupsSequences(ArrayList all) throws ServerArchipelException;

	/**
	 * Accepts any PersistentObject, not only a WebMenuGroup, together with an updateSequences
	 * flag.
	 */
	public void updateWebMenuGroup(PersistentObject po, boolean updateSequences) throws ServerArchipelException;
}
