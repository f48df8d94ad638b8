/*
 * Stand-in for a pool of Oracle's Universal Connection Pool (UCP), which needs Oracle's own JDBC
 * driver and so cannot pool H2 connections. This is a small working pool of its own: it opens its
 * connections through a data source (oracle.jdbc.pool.OracleDataSource, which hands on to H2),
 * keeps at least its initial and minimum number open, lends at most its maximum, makes a borrower
 * wait up to the connection wait timeout, counts borrowed and available connections, drops the
 * connections that a borrower marked invalid, and reclaims connections left unused by their
 * borrower for longer than the abandoned connection timeout. Implicit connection caches
 * (oracle.jdbc.pool.OracleConnectionCacheManager) are pools of this kind too.
 */
package oracle.ucp;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleConnectionCacheCallback;
import oracle.ucp.jdbc.ValidConnection;

public class UniversalConnectionPool {

	private final String name;
	private final DataSource factory;
	private final int minSize;
	private final int maxSize;
	private final int initialSize;
	private final int waitSeconds;
	private final int abandonedSeconds;
	/** Auto-commit mode of new connections, null for the driver's default. */
	private final String defaultAutoCommit;

	/** Open connections that nobody has borrowed. */
	private final Deque<Connection> available = new ArrayDeque<Connection>();
	/** Connections lent out, by the connection the borrower holds. */
	private final Map<Connection, Lease> borrowed = new IdentityHashMap<Connection, Lease>();
	private UniversalConnectionPoolLifeCycleState state = UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_STOPPED;

	/**
	 * @param limits MinLimit, MaxLimit, InitialLimit, ConnectionWaitTimeout and
	 *        AbandonedConnectionTimeout (seconds, 0 = off), and defaultAutoCommit
	 */
	public UniversalConnectionPool(String name, DataSource factory, Properties limits) {
		this.name = name;
		this.factory = factory;
		this.minSize = Integer.parseInt(limits.getProperty("MinLimit", "0"));
		this.maxSize = Integer.parseInt(limits.getProperty("MaxLimit", String.valueOf(Integer.MAX_VALUE)));
		this.initialSize = Integer.parseInt(limits.getProperty("InitialLimit", "0"));
		this.waitSeconds = Integer.parseInt(limits.getProperty("ConnectionWaitTimeout", "0"));
		this.abandonedSeconds = Integer.parseInt(limits.getProperty("AbandonedConnectionTimeout", "0"));
		this.defaultAutoCommit = limits.getProperty("defaultAutoCommit");
	}

	public String getName() {
		return name;
	}

	public synchronized UniversalConnectionPoolLifeCycleState getLifeCycleState() {
		return state;
	}

	public synchronized UniversalConnectionPoolStatistics getStatistics() {
		return new UniversalConnectionPoolStatistics(borrowed.size(), available.size());
	}

	/**
	 * Opens the initial connections; the pool fails if one cannot be opened.
	 */
	public synchronized void start() throws SQLException {
		state = UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_STARTING;
		try {
			fill(Math.max(minSize, initialSize));
			state = UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_RUNNING;
		} catch (SQLException e) {
			closeAvailable();
			state = UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_FAILED;
			throw e;
		}
	}

	/**
	 * Closes the available connections; borrowed ones are closed when they come back.
	 */
	public synchronized void stop() {
		state = UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_STOPPED;
		closeAvailable();
		for (Lease lease : borrowed.values()) {
			lease.discard = true;
		}
		notifyAll();
	}

	/**
	 * Replaces all connections: the available ones at once, the borrowed ones when they come back.
	 */
	public synchronized void recycle() throws UniversalConnectionPoolException {
		closeAvailable();
		for (Lease lease : borrowed.values()) {
			lease.discard = true;
		}
		try {
			fill(minSize);
		} catch (SQLException e) {
			UniversalConnectionPoolException ex = new UniversalConnectionPoolException(
					"Cannot recycle connection pool " + name + ": " + e.getMessage(), e.getErrorCode());
			ex.initCause(e);
			throw ex;
		}
		notifyAll();
	}

	/**
	 * Lends a connection, starting the pool first if it is not running. When all connections are
	 * lent, waits up to the connection wait timeout for one to come back.
	 *
	 * @return the connection, or null if none came free in time
	 */
	public synchronized Connection borrow() throws SQLException {
		if (state != UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_RUNNING) {
			start();
		}
		long deadline = System.currentTimeMillis() + waitSeconds * 1000L;
		while (available.isEmpty() && borrowed.size() >= maxSize) {
			reclaimAbandoned();
			long left = deadline - System.currentTimeMillis();
			if (borrowed.size() < maxSize) {
				break;
			}
			if (left <= 0) {
				return null;
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new SQLException("Interrupted while waiting for a connection of pool " + name, e);
			}
			if (state != UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_RUNNING) {
				throw new SQLException("Connection pool " + name + " is stopped");
			}
		}
		Connection physical = available.isEmpty() ? open() : available.pop();
		Lease lease = new Lease(physical);
		Connection connection = (Connection) Proxy.newProxyInstance(UniversalConnectionPool.class.getClassLoader(),
				new Class<?>[] { OracleConnection.class, ValidConnection.class }, lease);
		borrowed.put(connection, lease);
		return connection;
	}

	private synchronized void giveBack(Connection connection, Lease lease) {
		if (borrowed.remove(connection) == null) {
			return; // reclaimed before
		}
		boolean keep = !lease.invalid && !lease.discard
				&& state == UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_RUNNING;
		try {
			keep = keep && !lease.physical.isClosed();
		} catch (SQLException e) {
			keep = false;
		}
		if (keep) {
			available.push(lease.physical);
		} else {
			closeQuietly(lease.physical);
		}
		notifyAll();
	}

	/**
	 * Takes back the borrowed connections unused for longer than the abandoned connection timeout,
	 * unless their cache callback wants them left with the borrower.
	 */
	private void reclaimAbandoned() {
		if (abandonedSeconds <= 0) {
			return;
		}
		long limit = System.currentTimeMillis() - abandonedSeconds * 1000L;
		for (Map.Entry<Connection, Lease> entry : new ArrayList<Map.Entry<Connection, Lease>>(borrowed.entrySet())) {
			Lease lease = entry.getValue();
			if (lease.lastUse < limit && (lease.callback == null
					|| lease.callback.handleAbandonedConnection((OracleConnection) entry.getKey(), lease.callbackData))) {
				borrowed.remove(entry.getKey());
				lease.closed = true;
				closeQuietly(lease.physical);
			}
		}
	}

	private void fill(int size) throws SQLException {
		while (available.size() + borrowed.size() < size) {
			available.push(open());
		}
	}

	private Connection open() throws SQLException {
		Connection physical = factory.getConnection();
		if (defaultAutoCommit != null) {
			physical.setAutoCommit(Boolean.parseBoolean(defaultAutoCommit));
		}
		return physical;
	}

	private void closeAvailable() {
		while (!available.isEmpty()) {
			closeQuietly(available.pop());
		}
	}

	private static void closeQuietly(Connection physical) {
		try {
			physical.close();
		} catch (SQLException e) {
			// The connection is dropped either way.
		}
	}

	/**
	 * One loan of a connection: the borrower's calls go on to the pooled connection, except
	 * close, which gives it back, and the validity and cache callback calls, which the pool answers.
	 */
	private final class Lease implements InvocationHandler {

		final Connection physical;
		volatile long lastUse = System.currentTimeMillis();
		volatile boolean closed;
		volatile boolean invalid;
		volatile boolean discard;
		volatile OracleConnectionCacheCallback callback;
		volatile Object callbackData;

		Lease(Connection physical) {
			this.physical = physical;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			switch (method.getName()) {
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "toString":
				return "pooled connection of " + name;
			case "close":
				if (!closed) {
					closed = true;
					giveBack((Connection) proxy, this);
				}
				return null;
			case "isClosed":
				return closed || physical.isClosed();
			case "setInvalid":
				invalid = true;
				return null;
			case "registerConnectionCacheCallback":
				callback = (OracleConnectionCacheCallback) args[0];
				callbackData = args[1];
				return null;
			default:
				break;
			}
			if (method.getName().equals("isValid")) {
				return !closed && !invalid && physical.isValid(args == null ? 0 : (Integer) args[0]);
			}
			if (closed) {
				throw new SQLException("Closed Connection", "08003", 17008);
			}
			lastUse = System.currentTimeMillis();
			try {
				return method.invoke(physical, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}
}
