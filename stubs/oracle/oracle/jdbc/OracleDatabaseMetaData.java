/*
 * Stand-in for the metadata class of Oracle's JDBC driver. The driver in use is H2 (see
 * oracle.jdbc.pool.OracleDataSource), so the version reported is H2's.
 */
package oracle.jdbc;

public final class OracleDatabaseMetaData {

	private OracleDatabaseMetaData() {
	}

	/**
	 * @return the major version of the JDBC driver in use, which is H2's
	 */
	public static int getDriverMajorVersionInfo() {
		return org.h2.engine.Constants.VERSION_MAJOR;
	}
}
