/*
 * The client's view of HelperMgr: lookups of IDs and objects in a named table by the values of its
 * fields, the file flags of a print directory, and updates of one column of the row with a given
 * ID. It also inherits the generic data access of IGenericManager.
 */
package obvatia.bl;

import obvatia.dto.util.FileFlags;
import obvatia.exceptions.ServerArchipelException;

/**
 * The generic helper services of the server (IDs of rows by their codes, single columns, file flags of a
 * print directory) as the client calls them; the client gets it from ProxyAppServer.getInstance().getHelperMgr().
 */
public interface IHelperMgr extends IGenericManager {

	FileFlags getFileFlags(String printDirectory) throws ServerArchipelException;

	long getFirstID(String tableName, String idFieldName, String fieldName, Object value)
			throws ServerArchipelException;

	/**
	 * This overload takes the field with the code before the ID field; every other getIDByCode
	 * overload takes the ID field first.
	 */
	long getIDByCode(String tableName, String fieldName, String idFieldName, Object value)
			throws ServerArchipelException;

	long getIDByCode(String tableName, String idFieldName, int counter, String[] fieldNames, Object[] values)
			throws ServerArchipelException;

	long getIDByCode(String tableName, String idFieldName, String fieldName1, Object value1, String fieldName2,
			Object value2) throws ServerArchipelException;

	long getIDByCode(String tableName, String idFieldName, int counter, String[] fieldNames, Object[] values,
			boolean servweb) throws ServerArchipelException;

	long getIDByCode(String tableName, String idFieldName, int counter, String[] fieldNames, Object[] values,
			Object[] operators) throws ServerArchipelException;

	long getIDByCode(String tableName, String idFieldName, String fieldName1, Object value1, String fieldName2,
			Object value2, String fieldName3, Object value3) throws ServerArchipelException;

	Object getObjectByCode(String tableName, String idFieldName, int counter, String[] fieldNames, Object[] values)
			throws ServerArchipelException;

	<T extends PersistentObject> T getPersistentObjectByCode(Class<T> poClass, String tableName, String fieldName,
			String idFieldName, String value) throws ServerArchipelException;

	/**
	 * Both updateColumn overloads address one row by its ID and set the named column.
	 */
	void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException;

	void updateColumn(String tableName, String columnName, long id, Object value, int sqlType) throws ServerArchipelException;
}
