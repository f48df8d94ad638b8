/*
 * Stand-in for the type constants of Oracle's JDBC driver; the statements they are used on are H2
 * statements (see oracle.jdbc.pool.OracleDataSource). Only the constant the project uses is here.
 */
package oracle.jdbc;

import java.sql.Types;

public final class OracleTypes {

	/** Oracle's NUMBER, bound as the standard NUMERIC type. */
	public static final int NUMBER = Types.NUMERIC;

	private OracleTypes() {
	}
}
