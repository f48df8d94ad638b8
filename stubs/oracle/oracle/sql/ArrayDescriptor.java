/*
 * Stand-in for the array type descriptor of Oracle's JDBC driver. It only carries the name of the
 * SQL array type; the arrays themselves are H2 arrays (see ARRAY).
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class ArrayDescriptor {

	private final String sqlTypeName;

	private ArrayDescriptor(String sqlTypeName) {
		this.sqlTypeName = sqlTypeName;
	}

	public static ArrayDescriptor createDescriptor(String sqlTypeName, Connection connection) throws SQLException {
		return new ArrayDescriptor(sqlTypeName);
	}

	public String getSQLTypeName() {
		return sqlTypeName;
	}
}
