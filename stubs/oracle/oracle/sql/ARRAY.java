/*
 * Stand-in for the array value of Oracle's JDBC driver: it hands on to an array that the H2
 * connection creates from the elements (a Java array of objects or of primitives).
 */
package oracle.sql;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class ARRAY implements Array {

	private final Array array;

	public ARRAY(ArrayDescriptor type, Connection connection, Object elements) throws SQLException {
		Object[] boxed = new Object[java.lang.reflect.Array.getLength(elements)];
		for (int i = 0; i < boxed.length; i++) {
			boxed[i] = java.lang.reflect.Array.get(elements, i);
		}
		this.array = connection.createArrayOf(type.getSQLTypeName(), boxed);
	}

	@Override
	public String getBaseTypeName() throws SQLException {
		return array.getBaseTypeName();
	}

	@Override
	public int getBaseType() throws SQLException {
		return array.getBaseType();
	}

	@Override
	public Object getArray() throws SQLException {
		return array.getArray();
	}

	@Override
	public Object getArray(Map<String, Class<?>> map) throws SQLException {
		return array.getArray(map);
	}

	@Override
	public Object getArray(long index, int count) throws SQLException {
		return array.getArray(index, count);
	}

	@Override
	public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
		return array.getArray(index, count, map);
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		return array.getResultSet();
	}

	@Override
	public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
		return array.getResultSet(map);
	}

	@Override
	public ResultSet getResultSet(long index, int count) throws SQLException {
		return array.getResultSet(index, count);
	}

	@Override
	public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
		return array.getResultSet(index, count, map);
	}

	@Override
	public void free() throws SQLException {
		array.free();
	}
}
