/*
 * Wraps a JDBC connection so that each statement it hands out is a dynamic proxy that records bind
 * values and times its execute calls. Connection methods that create no statement go straight to
 * the wrapped connection. A StatementHandler keeps the parameters set by index on its statement.
 * When an execute method runs, the handler rebuilds the SQL with those values through completeSql
 * and sends both texts, the elapsed milliseconds and the owning transaction to
 * TransactionDebugLogger. Results and exceptions of the real statement reach the caller unchanged.
 */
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

	/**
	 * Handed to the logger with every statement, so the log can name the transaction that ran it.
	 */
	private final Transaction transaction;
	/**
	 * The real driver connection that every call is delegated to.
	 */
	private final Connection connection;

	public ABSConnection(Transaction transaction, Connection connection) {
		this.transaction = transaction;
		this.connection = connection;
	}

	/** wraps a statement so that its executions are logged; sql is null for a plain Statement */
	private Object wrap(Statement statement, String sql) {
		// CallableStatement is tested first because it extends PreparedStatement. The proxy
		// implements just the one chosen interface, so the casts in prepareCall and
		// prepareStatement succeed, but driver-specific interfaces of the real statement are not
		// visible through it.
		Class<?> type = statement instanceof CallableStatement ? CallableStatement.class
				: statement instanceof PreparedStatement ? PreparedStatement.class : Statement.class;
		// The handler holds the real statement and forwards to it; the proxy class is defined in
		// the class loader of this class.
		return Proxy.newProxyInstance(ABSConnection.class.getClassLoader(), new Class<?>[] { type },
				new StatementHandler(statement, sql));
	}

	/** the SQL with its bind values in place of the ? markers */
	static String completeSql(String sql, Map<Integer, Object> bindings) {
		StringBuilder sb = new StringBuilder();
		int index = 0;
		boolean inString = false;
		// Walks the SQL once, counting ? markers from 1 only outside single-quoted literals, and
		// replaces each counted marker that has a binding. For example, where a = ? and b = 'x?'
		// and c = ? with bindings 1 → 5 and 2 → O'Brien gives where a = 5 and b = 'x?' and c =
		// 'O''Brien'.
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			// A doubled quote inside a literal flips the flag twice, so the scan stays inside the
			// literal.
			if (c == '\'')
				inString = !inString;
			if (c == '?' && !inString) {
				index++;
				// A marker without a recorded value is copied as ? but still advances the index,
				// so later markers keep their numbers.
				if (bindings.containsKey(index)) {
					Object value = bindings.get(index);
					// A null value, as stored for setNull, prints as NULL and numbers and booleans
					// print unquoted. Anything else goes through toString in quotes with its own
					// quotes doubled, so a date shows in its toString form.
					if (value == null)
						sb.append("NULL");
					else if (value instanceof Number || value instanceof Boolean)
						sb.append(value);
					else
						sb.append('\'').append(value.toString().replace("'", "''")).append('\'');
					// Skips the append below so the ? itself is not copied as well.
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
		/**
		 * Parameter index → last value set, kept sorted. Values stay across executions until they
		 * are overwritten or clearParameters runs, as JDBC keeps parameters.
		 */
		private final Map<Integer, Object> bindings = new TreeMap<Integer, Object>();

		StatementHandler(Statement statement, String sql) {
			this.statement = statement;
			this.sql = sql;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			// Any method starting with set that has an Integer first argument and at least one
			// more argument is recorded, with the second argument as the value; setNull stores
			// null whatever its type argument. Setters by parameter name and one-argument setters
			// such as setFetchSize are not recorded.
			if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer)
				bindings.put((Integer) args[0], name.equals("setNull") ? null : args[1]);
			else if (name.equals("clearParameters"))
				bindings.clear();
			// Every method that is not an execute variant, addBatch and close included, is
			// forwarded without timing or logging.
			if (!name.startsWith("execute"))
				return call(method, args);
			// An execute call given the SQL as its first argument logs that text, while the
			// no-argument forms of a prepared statement log the prepared SQL. On a plain
			// Statement, executeBatch has neither, so nothing is logged.
			String executed = args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : sql;
			// Wall-clock milliseconds around the delegated call only.
			long start = System.currentTimeMillis();
			try {
				return call(method, args);
			} finally {
				// Because this runs in finally, a failing execution is logged too, with the time
				// until it failed, and its exception still propagates.
				if (executed != null) {
					// An identity comparison: bind values are filled in only when the prepared SQL
					// itself is run. A text passed to execute is logged unchanged in both
					// arguments.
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
				// Unwraps the reflection wrapper so the caller sees the driver's own SQLException
				// or runtime exception, as if it had called the statement directly.
				throw e.getCause();
			}
		}
	}

	@Override
	public void abort(java.util.concurrent.Executor executor) throws SQLException {
		connection.abort(executor);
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

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return connection.createArrayOf(typeName, elements);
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
		// A plain Statement gets no SQL here; its text is taken from each execute call.
		return (Statement) wrap(connection.createStatement(), null);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return (Statement) wrap(connection.createStatement(resultSetType, resultSetConcurrency), null);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return (Statement) wrap(connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability), null);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return connection.createStruct(typeName, attributes);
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

	public String getClientInfo(String name) throws SQLException {
		return connection.getClientInfo(name);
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

	public boolean isValid(int timeout) throws SQLException {
		return connection.isValid(timeout);
	}

	/**
	 * Asked of the wrapped connection, so it answers for the driver's classes and not for this
	 * wrapper.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return connection.isWrapperFor(iface);
	}

	public String nativeSQL(String sql) throws SQLException {
		return connection.nativeSQL(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		// The SQL is kept in the handler so that no-argument executes can be logged with it.
		return (CallableStatement) wrap(connection.prepareCall(sql), sql);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return (CallableStatement) wrap(connection.prepareCall(sql, resultSetType, resultSetConcurrency), sql);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return (CallableStatement) wrap(connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability), sql);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return (PreparedStatement) wrap(connection.prepareStatement(sql), sql);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return (PreparedStatement) wrap(connection.prepareStatement(sql, columnNames), sql);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return (PreparedStatement) wrap(connection.prepareStatement(sql, autoGeneratedKeys), sql);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return (PreparedStatement) wrap(connection.prepareStatement(sql, columnIndexes), sql);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return (PreparedStatement) wrap(connection.prepareStatement(sql, resultSetType, resultSetConcurrency), sql);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return (PreparedStatement) wrap(connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability), sql);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		connection.releaseSavepoint(savepoint);
	}

	public void rollback() throws SQLException {
		connection.rollback();
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		connection.rollback(savepoint);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		connection.setAutoCommit(autoCommit);
	}

	public void setCatalog(String catalog) throws SQLException {
		connection.setCatalog(catalog);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		connection.setClientInfo(properties);
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		connection.setClientInfo(name, value);
	}

	public void setHoldability(int holdability) throws SQLException {
		connection.setHoldability(holdability);
	}

	public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
		connection.setNetworkTimeout(executor, milliseconds);
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		connection.setReadOnly(readOnly);
	}

	public Savepoint setSavepoint() throws SQLException {
		return connection.setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return connection.setSavepoint(name);
	}

	public void setSchema(String schema) throws SQLException {
		connection.setSchema(schema);
	}

	public void setTransactionIsolation(int level) throws SQLException {
		connection.setTransactionIsolation(level);
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		connection.setTypeMap(map);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Returns what the wrapped connection unwraps to, so statements made through the result
		// bypass the logging.
		return connection.unwrap(iface);
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return connection.getTypeMap();
	}
}
