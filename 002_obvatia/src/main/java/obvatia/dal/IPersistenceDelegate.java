/*
 * Declares the operations, generic over a PersistentObject subtype T, that a persistence delegate
 * offers. They cover creating, loading, storing and removing an object, querying lists through a
 * SelectionCriteria, and lower-level helpers that build SQL text, bind statement variables and
 * read JDBC result-set columns. Most operations report failures as ServerArchipelException, while
 * the methods that work directly on a ResultSet or PreparedStatement throw SQLException. Many
 * operations come as overloads that add boolean or String parameters to a shorter form.
 */
package obvatia.dal;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The generic data access of one kind of persistent object, as implemented by PersistenceDelegate.
 * The IPDXxx interface of each object extends it with its own queries.
 */
public interface IPersistenceDelegate<T extends PersistentObject> {

	long create(T obj) throws ServerArchipelException;

	long create(T obj, boolean logUniqueConstrainedException) throws ServerArchipelException;

	long create(boolean withExtraInfoSet, T obj) throws ServerArchipelException;

	long createInfo(T obj) throws ServerArchipelException;

	void load(T obj) throws ServerArchipelException;

	void load(T obj, boolean logNoDataFound) throws ServerArchipelException;

	void loadInfo(T obj) throws ServerArchipelException;

	void loadInfo(T obj, boolean logNoDataFoundException) throws ServerArchipelException;

	void loadDetails(T obj) throws ServerArchipelException;

	void store(T obj) throws ServerArchipelException;

	void store(T obj, boolean logUniqueConstrainedException) throws ServerArchipelException;

	void store(T obj, boolean logUniqueConstrainedException, boolean logNoDataFoundException) throws ServerArchipelException;

	void storeInfo(T obj) throws ServerArchipelException;

	void remove(long id) throws ServerArchipelException;

	void remove(long id, boolean logNoDataFoundException) throws ServerArchipelException;

	void remove(long id, boolean logNoDataFoundException, boolean executeActions) throws ServerArchipelException;

	/**
	 * getCollection returns a list typed to T, while dynamicGetCollection lets each call site pick
	 * the element type U by inference, so the compiler cannot check U against the objects the
	 * implementation actually puts in the list.
	 */
	ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException;

	<U> ArrayList<U> dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException;

	long getUnique(T po) throws ServerArchipelException;

	void checkTimestamp(T obj) throws ServerArchipelException;

	void checkTimestamp(T obj, String waitForLock) throws ServerArchipelException;

	POUpdateInfo lockAndGetUpdateInfo(T obj) throws ServerArchipelException;

	POUpdateInfo lockAndGetUpdateInfo(T obj, String waitForLock) throws ServerArchipelException;

	POUpdateInfo getPOUpdateInfo(long id) throws ServerArchipelException;

	/**
	 * Both readDataIntoObject forms and both doBindVariables forms throw SQLException instead of
	 * ServerArchipelException, so a caller must handle JDBC errors itself.
	 */
	int readDataIntoObject(ResultSet rs, T po, int idx) throws SQLException;

	int readDataIntoObject(ResultSet rs, T po, int idx, boolean loadAll) throws SQLException;

	int getTableFieldsCount();

	String getTableFields();

	String getTableFields(boolean all);

	String getTableFields(String alias);

	String getTableFields(String alias, boolean all);

	long getSequenceNextVal(String seqName) throws ServerArchipelException;

	boolean existsSequence(String seqName) throws ServerArchipelException;

	/**
	 * additionalWhereFields and additionalWhereValues are raw ArrayLists, so nothing at compile
	 * time fixes their element types or requires the two lists to be the same length.
	 */
	boolean checkLifeSpan(long id, Date startDate, Date endDate, ArrayList additionalWhereFields, ArrayList additionalWhereValues)
			throws ServerArchipelException;

	ArrayList loadRelatedChildren(String sqlStatement, long parentID, String childrenClassName) throws ServerArchipelException;

	void updateRelatedChildren(String CREATE, String REMOVE, long parentID, ArrayList objectList) throws ServerArchipelException;

	double getSumAmount(String amountColumn, String tableName, SelectionCriteria sc) throws ServerArchipelException;

	void updateStatus(String tableName, long id, long newStatusID) throws ServerArchipelException;

	/**
	 * value is an Object, so any type compiles here; how it is bound is left to the
	 * implementation, and only the overload below also takes an int sqlType.
	 */
	void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException;

	void updateColumn(String tableName, String columnName, long id, Object value, int sqlType) throws ServerArchipelException;

	void updateColumn(String tableName, String columnWhere, Object valueWhere, String columnToUpdate, Object value, int sqlType)
			throws ServerArchipelException;

	void updateByAddingToColumn(String tableName, String columnWhere, Object valueWhere, String columnToUpdate, Object value)
			throws ServerArchipelException;

	/**
	 * columnsWhere and valuesWhere are raw ArrayLists, so the interface does not require their
	 * element types or lengths to match.
	 */
	void removeRecords(String tableName, ArrayList columnsWhere, ArrayList valuesWhere) throws ServerArchipelException;

	void removeRecords(String tableName, String columnWhere, Object valueWhere) throws ServerArchipelException;

	void removeRecords(String tableName, String columnWhere, Object valueWhere, String columnWhere2, Object valueWhere2)
			throws ServerArchipelException;

	Object selectOneColumnGeneric(String sqlStatement) throws ServerArchipelException;

	Object selectOneColumnGeneric(String sqlStatement, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * These two overloads take a caller-supplied Connection, while the two above take none and
	 * leave getting a connection to the implementation.
	 */
	Object selectOneColumnGeneric(Connection conn, String sqlStatement) throws ServerArchipelException;

	Object selectOneColumnGeneric(Connection conn, String sqlStatement, SelectionCriteria sc) throws ServerArchipelException;

	String getSQLWhere(SelectionCriteria sc);

	String getOneWhereClause(String fieldName, String propertyName, int relOperator);

	Object getBinding(int index, SelectionCriteria sc);

	String getRelationalOperator(int index);

	void doBindVariables(PreparedStatement stmt, SelectionCriteria sc) throws SQLException;

	/**
	 * The extra int lets binding begin at a given parameter position; the shorter overload above
	 * fixes no start position in this interface.
	 */
	void doBindVariables(int startBindingFrom, PreparedStatement stmt, SelectionCriteria sc) throws SQLException;

	/**
	 * The interface does not fix the length of the returned array or how it relates to maxCol.
	 */
	boolean[] getVisibleColumns(SelectionCriteria sc, int maxCol);
}
