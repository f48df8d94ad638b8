/*
 * Stand-in for Oracle's JDBC driver class. The real driver only talks to an Oracle server; this
 * one takes the jdbc:oracle: URLs and hands the connections on to H2 through
 * oracle.jdbc.pool.OracleDataSource. Loading the class registers it with DriverManager.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.jdbc.pool.OracleDataSource;

public class OracleDriver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * @return an H2 connection for a jdbc:oracle: URL, null for other URLs
	 */
	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		OracleDataSource dataSource = new OracleDataSource();
		dataSource.setURL(url);
		return dataSource.getConnection(info.getProperty("user"), info.getProperty("password"));
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:oracle:");
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return org.h2.engine.Constants.VERSION_MAJOR;
	}

	@Override
	public int getMinorVersion() {
		return org.h2.engine.Constants.VERSION_MINOR;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
