/*
 * Declares the persistence contract for UniqueItemEmblem records, extending the inherited delegate
 * operations with one query driven by selection criteria.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemEmblem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of UniqueItemEmblem objects, implemented by PDUniqueItemEmblem.
 */
public interface IPDUniqueItemEmblem extends IPersistenceDelegate<UniqueItemEmblem> {

	/**
	 * The result is a raw ArrayList, so element types are not checked by the compiler and callers
	 * must cast.
	 */
	public ArrayList getCollectionForUI(SelectionCriteria sc) throws ServerArchipelException;
}
