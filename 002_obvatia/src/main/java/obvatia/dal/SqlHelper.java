package obvatia.dal;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Runs the delegates' own short statements on the transaction's connection, the values bound as
 * parameters; a failure goes to {@link ExceptionHandlerServer} as in the delegates.
 */
public final class SqlHelper {

	private SqlHelper() {
	}

	/** @return every row, each as its column values */
	public static List<Object[]> rows(String sql, Object... values) throws ServerArchipelException {
		List<Object[]> rows = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			int count = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[count];
				for (int i = 0; i < count; i++)
					row[i] = rs.getObject(i + 1);
				rows.add(row);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rows;
	}

	/** @return the first row, or null when there is none */
	public static Object[] row(String sql, Object... values) throws ServerArchipelException {
		List<Object[]> rows = rows(sql, values);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** @return the first column of every row as numbers (null rows skipped) */
	public static ArrayList<Long> longs(String sql, Object... values) throws ServerArchipelException {
		ArrayList<Long> list = new ArrayList<>();
		for (Object[] row : rows(sql, values))
			if (row[0] != null)
				list.add(((Number) row[0]).longValue());
		return list;
	}

	/** @return the number in the first column of the first row, or the default when there is none */
	public static long queryLong(long dflt, String sql, Object... values) throws ServerArchipelException {
		Object[] row = row(sql, values);
		return row == null || row[0] == null ? dflt : ((Number) row[0]).longValue();
	}

	/** @return the first column of the first row, or null */
	public static Object value(String sql, Object... values) throws ServerArchipelException {
		Object[] row = row(sql, values);
		return row == null ? null : row[0];
	}

	/** runs an insert, update or delete; @return the number of rows */
	public static int execute(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = prepare(sql, values);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static PreparedStatement prepare(String sql, Object... values) throws SQLException {
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null)
				stmt.setNull(i + 1, java.sql.Types.NULL);
			else if (values[i] instanceof java.util.Date && !(values[i] instanceof java.sql.Timestamp))
				stmt.setTimestamp(i + 1, new java.sql.Timestamp(((java.util.Date) values[i]).getTime()));
			else
				stmt.setObject(i + 1, values[i]);
		}
		return stmt;
	}
}
