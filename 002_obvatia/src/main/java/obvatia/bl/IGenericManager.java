package obvatia.bl;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * The data access that every manager offers for any persistent object, implemented once by
 * GenericManager: each call goes to the persistence delegate of the object's class.
 */
public interface IGenericManager {

	/** @return the object of the class with the given ID, loaded with its details */
	<T extends PersistentObject> T genericLoad(long id, Class<T> poClass) throws ServerArchipelException;

	/**
	 * @param logNoDataFound if false, a missing row reaches the caller as a NoDataFoundException
	 */
	<T extends PersistentObject> T genericLoad(long id, Class<T> poClass, boolean logNoDataFound) throws ServerArchipelException;

	<T extends PersistentObject> ArrayList<T> genericGetAll(SelectionCriteria sc, Class<T> poClass) throws ServerArchipelException;

	<T extends PersistentObject> ArrayList<T> genericDynamicGetAll(SelectionCriteria sc, Class<T> poClass) throws ServerArchipelException;

	/** @return the children of the parent with the given ID */
	<T extends PersistentObject> ArrayList<T> genericLoadAll(long parentID, Class<T> poClass) throws ServerArchipelException;

	/** @return the ID of the created object */
	long genericCreate(PersistentObject po) throws ServerArchipelException;

	void genericUpdate(PersistentObject po) throws ServerArchipelException;

	/** creates the object when no row has its ID yet, else stores it; @return its ID */
	long genericCreateOrUpdate(PersistentObject po) throws ServerArchipelException;

	void genericDelete(long id, Class<? extends PersistentObject> poClass) throws ServerArchipelException;

	/** loads the child object by the keys it holds; @return the object */
	<T extends PersistentObject> T genericChildLoad(T po, Class<? extends PersistentObject> poClass) throws ServerArchipelException;

	void genericChildDelete(PersistentObject po, Class<? extends PersistentObject> poClass) throws ServerArchipelException;

	/** sets one column of the rows whose columnWhere equals valueWhere */
	void genericUpdateColumn(Class<? extends PersistentObject> poClass, String tableName, String columnToUpdate, String columnWhere,
			Object valueWhere, Object value) throws ServerArchipelException;
}
