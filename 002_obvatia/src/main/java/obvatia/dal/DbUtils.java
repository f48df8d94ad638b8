package obvatia.dal;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Closes JDBC result sets and statements quietly (in finally blocks): null is skipped and a
 * failure to close is only logged.
 */
public final class DbUtils {

	private static final Logger logger = Logger.getLogger(DbUtils.class);

	private DbUtils() {
	}

	public static void close(ResultSet rs) {
		if (rs == null)
			return;
		try {
			rs.close();
		} catch (SQLException e) {
			logger.warn("Cannot close result set: " + e.getMessage());
		}
	}

	public static void close(Statement stmt) {
		if (stmt == null)
			return;
		try {
			stmt.close();
		} catch (SQLException e) {
			logger.warn("Cannot close statement: " + e.getMessage());
		}
	}

	/** closes the result set first, then the statement */
	public static void close(ResultSet rs, Statement stmt) {
		close(rs);
		close(stmt);
	}
}
