package obvatia.dal.transactiondebug;

import obvatia.dal.Transaction;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The connection of a transaction while the transaction debug logging is on. It hands every call
 * on to the wrapped connection; the statements it gives out report each SQL they execute, with
 * its bind values and its execution time, to the TransactionDebugLogger.
 */
public class ABSConnection implements Connection {

	private final Transaction transaction;
	private final Connection connection;

	public ABSConnection(Transaction transaction, Connection connection) {
		this.transaction = transaction;
		this.connection = connection;
	}

	/** wraps a statement so that its executions are logged; sql is null for a plain Statement */
	private Object wrap(Statement statement, String sql) {
		Class<?> type = statement instanceof CallableStatement ? CallableStatement.class
				: statement instanceof PreparedStatement ? PreparedStatement.class : Statement.class;
		return Proxy.newProxyInstance(ABSConnection.class.getClassLoader(), new Class<?>[] { type },
				new StatementHandler(statement, sql));
	}

	/** the SQL with its bind values in place of the ? markers */
	static String completeSql(String sql, Map<Integer, Object> bindings) {
		StringBuilder sb = new StringBuilder();
		int index = 0;
		boolean inString = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'')
				inString = !inString;
			if (c == '?' && !inString) {
				index++;
				if (bindings.containsKey(index)) {
					Object value = bindings.get(index);
					if (value == null)
						sb.append("NULL");
					else if (value instanceof Number || value instanceof Boolean)
						sb.append(value);
					else
						sb.append('\'').append(value.toString().replace("'", "''")).append('\'');
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/** records the bind values of a statement and logs each execution */
	private class StatementHandler implements InvocationHandler {

		private final Statement statement;
		private final String sql;
		private final Map<Integer, Object> bindings = new TreeMap<Integer, Object>();

		StatementHandler(Statement statement, String sql) {
			this.statement = statement;
			this.sql = sql;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer)
				bindings.put((Integer) args[0], name.equals("setNull") ? null : args[1]);
			else if (name.equals("clearParameters"))
				bindings.clear();
			if (!name.startsWith("execute"))
				return call(method, args);
			String executed = args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : sql;
			long start = System.currentTimeMillis();
			try {
				return call(method, args);
			} finally {
				if (executed != null) {
					String complete = executed == sql ? completeSql(sql, bindings) : executed;
					TransactionDebugLogger.getInstance().logStatement(transaction, executed, complete,
							System.currentTimeMillis() - start);
				}
			}
		}

		private Object call(Method method, Object[] args) throws Throwable {
			try {
				return method.invoke(statement, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}

	@Override
		public void abort(java.util.concurrent.Executor p0) throws SQLException {
			connection.abort(p0);
		}

	public void clearWarnings() throws SQLException {
		connection.clearWarnings();
	}

	public void close() throws SQLException {
		connection.close();
	}

	public void commit() throws SQLException {
		connection.commit();
	}

	public Array createArrayOf(String p0, Object[] p1) throws SQLException {
		return connection.createArrayOf(p0, p1);
	}

	public Blob createBlob() throws SQLException {
		return connection.createBlob();
	}

	public Clob createClob() throws SQLException {
		return connection.createClob();
	}

	public NClob createNClob() throws SQLException {
		return connection.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return connection.createSQLXML();
	}

	public Statement createStatement() throws SQLException {
		return (Statement) wrap(connection.createStatement(), null);
	}

	public Statement createStatement(int p0, int p1) throws SQLException {
		return (Statement) wrap(connection.createStatement(p0, p1), null);
	}

	public Statement createStatement(int p0, int p1, int p2) throws SQLException {
		return (Statement) wrap(connection.createStatement(p0, p1, p2), null);
	}

	public Struct createStruct(String p0, Object[] p1) throws SQLException {
		return connection.createStruct(p0, p1);
	}

	public boolean getAutoCommit() throws SQLException {
		return connection.getAutoCommit();
	}

	public String getCatalog() throws SQLException {
		return connection.getCatalog();
	}

	public Properties getClientInfo() throws SQLException {
		return connection.getClientInfo();
	}

	public String getClientInfo(String p0) throws SQLException {
		return connection.getClientInfo(p0);
	}

	public int getHoldability() throws SQLException {
		return connection.getHoldability();
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return connection.getMetaData();
	}

	public int getNetworkTimeout() throws SQLException {
		return connection.getNetworkTimeout();
	}

	public String getSchema() throws SQLException {
		return connection.getSchema();
	}

	public int getTransactionIsolation() throws SQLException {
		return connection.getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		return connection.getWarnings();
	}

	public boolean isClosed() throws SQLException {
		return connection.isClosed();
	}

	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}

	public boolean isValid(int p0) throws SQLException {
		return connection.isValid(p0);
	}

	public boolean isWrapperFor(Class<?> p0) throws SQLException {
		return connection.isWrapperFor(p0);
	}

	public String nativeSQL(String p0) throws SQLException {
		return connection.nativeSQL(p0);
	}

	public CallableStatement prepareCall(String p0) throws SQLException {
		return (CallableStatement) wrap(connection.prepareCall(p0), p0);
	}

	public CallableStatement prepareCall(String p0, int p1, int p2) throws SQLException {
		return (CallableStatement) wrap(connection.prepareCall(p0, p1, p2), p0);
	}

	public CallableStatement prepareCall(String p0, int p1, int p2, int p3) throws SQLException {
		return (CallableStatement) wrap(connection.prepareCall(p0, p1, p2, p3), p0);
	}

	public PreparedStatement prepareStatement(String p0) throws SQLException {
		return (PreparedStatement) wrap(connection.prepareStatement(p0), p0);
	}

	public PreparedStatement prepareStatement(String p0, String[] p1) throws SQLException {
		return (PreparedStatement) wrap(connection.prepareStatement(p0, p1), p0);
	}

	public PreparedStatement prepareStatement(String p0, int p1) throws SQLException {
		return (PreparedStatement) wrap(connection.prepareStatement(p0, p1), p0);
	}

	public PreparedStatement prepareStatement(String p0, int[] p1) throws SQLException {
		return (PreparedStatement) wrap(connection.prepareStatement(p0, p1), p0);
	}

	public PreparedStatement prepareStatement(String p0, int p1, int p2) throws SQLException {
		return (PreparedStatement) wrap(connection.prepareStatement(p0, p1, p2), p0);
	}

	public PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) throws SQLException {
		return (PreparedStatement) wrap(connection.prepareStatement(p0, p1, p2, p3), p0);
	}

	public void releaseSavepoint(Savepoint p0) throws SQLException {
		connection.releaseSavepoint(p0);
	}

	public void rollback() throws SQLException {
		connection.rollback();
	}

	public void rollback(Savepoint p0) throws SQLException {
		connection.rollback(p0);
	}

	public void setAutoCommit(boolean p0) throws SQLException {
		connection.setAutoCommit(p0);
	}

	public void setCatalog(String p0) throws SQLException {
		connection.setCatalog(p0);
	}

	public void setClientInfo(Properties p0) throws SQLClientInfoException {
		connection.setClientInfo(p0);
	}

	public void setClientInfo(String p0, String p1) throws SQLClientInfoException {
		connection.setClientInfo(p0, p1);
	}

	public void setHoldability(int p0) throws SQLException {
		connection.setHoldability(p0);
	}

	public void setNetworkTimeout(java.util.concurrent.Executor p0, int p1) throws SQLException {
		connection.setNetworkTimeout(p0, p1);
	}

	public void setReadOnly(boolean p0) throws SQLException {
		connection.setReadOnly(p0);
	}

	public Savepoint setSavepoint() throws SQLException {
		return connection.setSavepoint();
	}

	public Savepoint setSavepoint(String p0) throws SQLException {
		return connection.setSavepoint(p0);
	}

	public void setSchema(String p0) throws SQLException {
		connection.setSchema(p0);
	}

	public void setTransactionIsolation(int p0) throws SQLException {
		connection.setTransactionIsolation(p0);
	}

	public void setTypeMap(Map<String, Class<?>> p0) throws SQLException {
		connection.setTypeMap(p0);
	}

	public <T> T unwrap(Class<T> p0) throws SQLException {
		return connection.unwrap(p0);
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return connection.getTypeMap();
	}
}
