/*
 * Each call on the connection proxy goes to the connection last given to setConnection, so
 * setConnection has to come before the first call. Any Statement the call returns comes back
 * wrapped in a second proxy. That proxy runs each call first and then tells the notifier about
 * data changes.
 */
package obvatia.dal;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

/**
 * Stands between a transaction and its JDBC connection. The statements the connection hands out
 * are wrapped so that every statement that changes data (executeUpdate, executeBatch, or execute
 * without a result set) is reported to the notifier.
 */
public class AbsConnectionInvocationHandler implements InvocationHandler {

	private final IUpdateNotifier notifier;
	private Connection connection;

	public AbsConnectionInvocationHandler(IUpdateNotifier notifier) {
		this.notifier = notifier;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object result = call(connection, method, args);
		if (result instanceof Statement) {
			// CallableStatement is tested first because it extends PreparedStatement, which
			// extends Statement; the proxy implements only the one interface chosen here.
			Class<?> type = result instanceof CallableStatement ? CallableStatement.class
					: result instanceof PreparedStatement ? PreparedStatement.class : Statement.class;
			return Proxy.newProxyInstance(AbsConnectionInvocationHandler.class.getClassLoader(), new Class<?>[] { type },
					new StatementHandler(result));
		}
		return result;
	}

	private static Object call(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper so callers get the SQLException or other error the
			// target itself threw.
			throw e.getCause();
		}
	}

	/** reports the statements that change data */
	private class StatementHandler implements InvocationHandler {

		private final Object statement;

		StatementHandler(Object statement) {
			this.statement = statement;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Object result = call(statement, method, args);
			String name = method.getName();
			// The notifier is reached only after the call returned, so a statement that throws is
			// not reported. A call to execute counts only when it returns false (an update count
			// or no result), so execute on a select is not reported.
			if (name.startsWith("executeUpdate") || name.startsWith("executeLargeUpdate") || name.startsWith("executeBatch")
					|| name.startsWith("executeLargeBatch") || (name.equals("execute") && Boolean.FALSE.equals(result)))
				notifier.updateExecuted();
			return result;
		}
	}
}
