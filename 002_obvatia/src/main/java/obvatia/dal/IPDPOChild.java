package obvatia.dal;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * The data access of objects stored as children of a parent object.
 */
public interface IPDPOChild<T extends PersistentObject & IPOChild> extends IPersistenceDelegate<T> {

	/** @return all children of the parent */
	ArrayList<T> loadAll(long parentID) throws ServerArchipelException;

	/** stores the children of the parent according to their database flags */
	void storeAll(long parentID, ArrayList<T> objectList) throws ServerArchipelException;

	/** stores the children; with onlyInfo the actions after create and store are skipped */
	void storeAll(long parentID, ArrayList<T> objectList, boolean onlyInfo) throws ServerArchipelException;

	void remove(T obj) throws ServerArchipelException;

	void removeAll(long parentID) throws ServerArchipelException;

	void removeAll(long parentID, boolean throwNoDataFound) throws ServerArchipelException;
}
