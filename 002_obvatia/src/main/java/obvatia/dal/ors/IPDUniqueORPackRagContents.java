/*
 * Declares deletion and listing of rag contents by ragged item. The generic delegate is typed to
 * PersistentObject, so inherited methods use the base type, while the listing here is typed.
 */
package obvatia.dal.ors;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.ors.UniqueORPackRagContents;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of UniqueORPackRagContents objects.
 */
public interface IPDUniqueORPackRagContents extends IPersistenceDelegate<PersistentObject> {

	public void deleteORPackRagContentsForRaggedItem(long uniqueORPackContentsID, long raggedItemID) throws ServerArchipelException;

	public ArrayList<UniqueORPackRagContents> getAllUniqueORPackRagContentsForRaggedItem(long raggedItemID) throws ServerArchipelException;
}
