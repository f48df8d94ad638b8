/*
 * Stand-in for the data source of Oracle's JDBC driver. The real driver only talks to an Oracle
 * server; this one hands every connection on to H2 in its Oracle compatibility mode:
 * jdbc:oracle:<type>:@<server>:<port>:<SID> becomes jdbc:h2:tcp://<server>:<port>/<SID> (the SID
 * is the database path or mem:name that the H2 TCP server serves), and the ORA error codes that
 * the project tests are reported for H2's matching errors, and the Oracle SQL that H2 lacks is handed
 * on in H2's form (OracleSql). With connection caching on, connections
 * come from the implicit cache that OracleConnectionCacheManager keeps under the cache name.
 */
package oracle.jdbc.pool;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;

import org.h2.api.ErrorCode;

public class OracleDataSource implements DataSource {

	/**
	 * H2 options that make it read and sort like Oracle; the column names that are keywords in H2
	 * but not in Oracle are taken as names.
	 */
	static final String H2_OPTIONS = ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE,YEAR,MONTH,DAY";

	/** jdbc:oracle:thin:@server:port:SID */
	private static final Pattern SID_URL = Pattern.compile("jdbc:oracle:\\w+:@([^:/@]+):(\\d+):(.+)");

	/** jdbc:oracle:oci:@SID, a database on this machine (H2's default TCP port). */
	private static final Pattern OCI_URL = Pattern.compile("jdbc:oracle:oci\\d*:@([^:@]+)");

	/** H2 error code to the ORA code that the project's callers test. */
	private static final Map<Integer, Integer> ORA_CODES = Map.ofEntries(
			Map.entry(ErrorCode.DUPLICATE_KEY_1, 1),
			Map.entry(ErrorCode.LOCK_TIMEOUT_1, 54),
			Map.entry(ErrorCode.DEADLOCK_1, 60),
			Map.entry(ErrorCode.COLUMN_NOT_FOUND_1, 904),
			Map.entry(ErrorCode.NOT_ENOUGH_RIGHTS_FOR_1, 1031),
			Map.entry(ErrorCode.WRONG_USER_OR_PASSWORD, 1017),
			Map.entry(ErrorCode.DIVISION_BY_ZERO_1, 1476),
			Map.entry(ErrorCode.DATA_CONVERSION_ERROR_1, 1722),
			Map.entry(ErrorCode.USER_ALREADY_EXISTS_1, 1920),
			Map.entry(ErrorCode.SEQUENCE_NOT_FOUND_1, 2289),
			Map.entry(ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_PARENT_MISSING_1, 2291),
			Map.entry(ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_CHILD_EXISTS_1, 2292),
			Map.entry(ErrorCode.NO_DATA_AVAILABLE, 17011),
			Map.entry(ErrorCode.CONNECTION_BROKEN_1, 17008));

	/** the methods of a connection or statement that take an SQL text, which goes on to H2 in the form H2 runs (OracleSql) */
	private static final Set<String> SQL_TAKERS = Set.of("prepareStatement", "prepareCall", "execute", "executeQuery", "executeUpdate",
			"executeLargeUpdate", "addBatch");

	String url;
	String user;
	String password;
	private boolean connectionCachingEnabled;
	private String connectionCacheName;
	private Properties connectionCacheProperties = new Properties();
	private PrintWriter logWriter;
	private int loginTimeout;

	public void setURL(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setConnectionCachingEnabled(boolean enabled) {
		this.connectionCachingEnabled = enabled;
	}

	public void setConnectionCacheName(String name) {
		this.connectionCacheName = name;
	}

	public void setConnectionCacheProperties(Properties properties) {
		this.connectionCacheProperties = properties;
	}

	public Properties getConnectionCacheProperties() {
		return connectionCacheProperties;
	}

	/**
	 * With caching on, borrows from the cache and returns null when none was free within the
	 * cache's ConnectionWaitTimeout; otherwise opens a new H2 connection.
	 */
	@Override
	public Connection getConnection() throws SQLException {
		if (connectionCachingEnabled) {
			return OracleConnectionCacheManager.getConnectionCacheManagerInstance()
					.cache(connectionCacheName).borrow();
		}
		return getConnection(user, password);
	}

	@Override
	public Connection getConnection(String userName, String userPassword) throws SQLException {
		Connection h2;
		try {
			h2 = DriverManager.getConnection(toH2Url(url), userName, userPassword);
		} catch (SQLException e) {
			throw toOracleError(e);
		}
		return (Connection) Proxy.newProxyInstance(OracleDataSource.class.getClassLoader(),
				new Class<?>[] { OracleConnection.class }, new Handoff(h2));
	}

	/**
	 * Closes this data source's connection cache, if it has one.
	 */
	public void close() throws SQLException {
		OracleConnectionCacheManager manager = OracleConnectionCacheManager.getConnectionCacheManagerInstance();
		if (connectionCachingEnabled && manager.existsCache(connectionCacheName)) {
			manager.removeCache(connectionCacheName, 0);
		}
	}

	/**
	 * Maps an Oracle URL to the H2 URL of the same database; an H2 URL is taken as it is.
	 */
	static String toH2Url(String oracleUrl) throws SQLException {
		if (oracleUrl == null) {
			throw new SQLException("No URL set");
		}
		if (oracleUrl.startsWith("jdbc:h2:")) {
			return oracleUrl;
		}
		Matcher m = SID_URL.matcher(oracleUrl);
		if (m.matches()) {
			return "jdbc:h2:tcp://" + m.group(1) + ":" + m.group(2) + "/" + m.group(3) + H2_OPTIONS;
		}
		m = OCI_URL.matcher(oracleUrl);
		if (m.matches()) {
			return "jdbc:h2:tcp://localhost/" + m.group(1) + H2_OPTIONS;
		}
		throw new SQLException("Unsupported database URL: " + oracleUrl, "08001");
	}

	/**
	 * The same error with the ORA code that Oracle reports for it, where the project tests one.
	 */
	static SQLException toOracleError(SQLException e) {
		Integer code = ORA_CODES.get(e.getErrorCode());
		if (code == null) {
			return e;
		}
		SQLException mapped = e instanceof SQLIntegrityConstraintViolationException
				? new SQLIntegrityConstraintViolationException(e.getMessage(), e.getSQLState(), code, e)
				: new SQLException(e.getMessage(), e.getSQLState(), code, e);
		mapped.setStackTrace(e.getStackTrace());
		return mapped;
	}

	/**
	 * Hands each call on to the H2 connection, statement or result set and reports its errors with
	 * ORA codes. The statements and result sets that they return are handed on the same way.
	 */
	private static final class Handoff implements InvocationHandler {

		private final Object target;

		Handoff(Object target) {
			this.target = target;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getDeclaringClass() == Object.class && !method.getName().equals("toString")) {
				return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
			}
			if (method.getDeclaringClass() == OracleConnection.class) {
				throw new SQLFeatureNotSupportedException("Only a connection of a connection cache takes a cache callback");
			}
			if (target instanceof ResultSet && method.getName().equals("getFetchSize") && ((ResultSet) target).getStatement() != null) {
				// Oracle's result set takes the fetch size of its statement; H2's answers the whole row count of a scrollable one
				return ((ResultSet) target).getStatement().getFetchSize();
			}
			if (args != null && args[0] instanceof String && SQL_TAKERS.contains(method.getName())) {
				args = args.clone();
				args[0] = OracleSql.toH2(target instanceof Connection ? (Connection) target : ((Statement) target).getConnection(), (String) args[0]);
			}
			Object invoked = target;
			if (target instanceof PreparedStatement && method.getName().startsWith("execute") && args != null && args.length == 1
					&& args[0] instanceof String) {
				// Oracle's driver runs an SQL text handed to a prepared statement as a plain statement; H2 refuses
				// that, so it goes to a new plain statement of the same connection, closed with its result set.
				Statement plain = ((PreparedStatement) target).getConnection().createStatement();
				plain.closeOnCompletion();
				invoked = plain;
			}
			Object result;
			try {
				result = method.invoke(invoked, args);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof SQLException && target instanceof Connection && method.getName().equals("prepareStatement")
						&& String.valueOf(cause.getMessage()).startsWith("Unknown data type") && ((String) args[0]).matches("(?is).*trunc\\(\\s*\\?\\s*\\).*")) {
					// Oracle takes a date bound to TRUNC(?); H2 must be told the type of the parameter
					Object[] typed = args.clone();
					typed[0] = ((String) args[0]).replaceAll("(?i)trunc\\(\\s*\\?\\s*\\)", "trunc(cast(? as timestamp))");
					return invoke(proxy, method, typed);
				}
				if (cause instanceof SQLException && target instanceof Connection && method.getName().equals("prepareStatement")) {
					// Oracle's driver parses a statement when it runs it, not when it is prepared: the error comes then
					return deferredError(toOracleError((SQLException) cause));
				}
				throw cause instanceof SQLException ? toOracleError((SQLException) cause) : cause;
			}
			if ((result instanceof Statement || result instanceof ResultSet) && method.getReturnType().isInterface()) {
				return Proxy.newProxyInstance(OracleDataSource.class.getClassLoader(),
						new Class<?>[] { method.getReturnType() }, new Handoff(result));
			}
			return result;
		}
	}

	/** a prepared statement that takes its parameters and throws the error when it is run */
	private static PreparedStatement deferredError(SQLException error) {
		return (PreparedStatement) Proxy.newProxyInstance(OracleDataSource.class.getClassLoader(), new Class<?>[] { PreparedStatement.class },
				(proxy, method, args) -> {
					if (method.getName().startsWith("execute") || method.getName().equals("getParameterMetaData"))
						throw error;
					return method.getName().equals("isClosed") ? Boolean.FALSE : null;
				});
	}

	@Override
	public PrintWriter getLogWriter() {
		return logWriter;
	}

	@Override
	public void setLogWriter(PrintWriter out) {
		this.logWriter = out;
	}

	@Override
	public void setLoginTimeout(int seconds) {
		this.loginTimeout = seconds;
	}

	@Override
	public int getLoginTimeout() {
		return loginTimeout;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("Not a wrapper for " + iface.getName());
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
