/*
 * Stand-in for the part of the Oracle server's SQL that H2 (in its Oracle mode) does not run. The
 * connections of OracleDataSource hand each statement through here before H2 prepares or runs it;
 * only these constructs are changed, every other statement goes on as it is:
 * - the difference of two dates (SYSDATE, a TRUNC of a date, or a column that the database types as
 *   a date) is a number of days with fractions, as in Oracle, where H2 gives an interval; a date less
 *   a parameter takes the parameter as a number of days;
 * - the old outer join "(+)": the (+) table is joined with LEFT JOIN ... ON its condition;
 * - rows generated with CONNECT BY ROWNUM <= n from DUAL come from SYSTEM_RANGE;
 * - FOR UPDATE OF before ORDER BY goes after the order;
 * - SELECT UNIQUE is SELECT DISTINCT;
 * - a CASE expression closed with END CASE is closed with END;
 * - TO_DATE of a date column alone (Oracle's date of the column's text in its default format, without the time) is the
 *   column's TRUNC;
 * - an anonymous PL/SQL block of one procedure call becomes a CALL.
 */
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OracleSql {

	private static final String OPERAND = "sysdate|trunc\\s*\\((?:[^()]|\\([^()]*\\))*\\)|[a-z_][\\w$#]*(?:\\.[a-z_][\\w$#]*)?";

	private static final Pattern DIFFERENCE = Pattern.compile("(?<![\\w$#.])(" + OPERAND + ")\\s*-\\s*(" + OPERAND
			+ "|\\(\\s*\\?\\s*\\)|\\?)(?![\\w$#.(])", Pattern.CASE_INSENSITIVE);

	private static final Pattern OUTER_CONDITION = Pattern.compile("([\\w$#]+\\.[\\w$#]+)(\\s*\\(\\+\\))?\\s*=\\s*([\\w$#]+\\.[\\w$#]+)(\\s*\\(\\+\\))?");

	private static final Pattern CONNECT_BY = Pattern.compile("\\bfrom\\s+dual\\s+connect\\s+by\\s+rownum\\s*<=\\s*(\\d+|\\?)",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern FOR_UPDATE_OF = Pattern.compile("\\s(for\\s+update\\s+of\\s+[\\w$#.]+(?:\\s*,\\s*[\\w$#.]+)*)\\s+(order\\s+by\\s.*)$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/** Oracle's older spelling of select distinct */
	private static final Pattern SELECT_UNIQUE = Pattern.compile("\\bselect\\s+unique\\b", Pattern.CASE_INSENSITIVE);

	/** a CASE expression closed as a PL/SQL CASE statement is */
	private static final Pattern END_CASE = Pattern.compile("\\bend\\s+case\\b", Pattern.CASE_INSENSITIVE);

	/** TO_DATE of a column alone */
	private static final Pattern TO_DATE = Pattern.compile("\\bto_date\\s*\\(\\s*([a-z_][\\w$#]*(?:\\.[a-z_][\\w$#]*)?)\\s*\\)", Pattern.CASE_INSENSITIVE);

	private static final Pattern BLOCK = Pattern.compile("^\\s*begin\\s+([\\w$#.]+\\s*\\(.*\\))\\s*;\\s*end\\s*;\\s*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private OracleSql() {
	}

	/**
	 * @param h2 the connection whose metadata types the columns
	 * @return the statement in the form H2 runs
	 */
	static String toH2(Connection h2, String sql) throws SQLException {
		if (sql == null)
			return null;
		String s = BLOCK.matcher(sql).replaceFirst("call $1");
		s = CONNECT_BY.matcher(s).replaceAll("from SYSTEM_RANGE(1, $1)");
		s = SELECT_UNIQUE.matcher(s).replaceAll("select distinct");
		s = END_CASE.matcher(s).replaceAll("end");
		if (s.toLowerCase().contains("to_date"))
			s = datesWithoutTime(h2, s);
		s = FOR_UPDATE_OF.matcher(s).replaceFirst(" $2 $1");
		for (String joined = s; joined != null; joined = joined.contains("(+)") ? outerJoin(joined) : null)
			s = joined;
		return s.indexOf('-') < 0 ? s : dateDifferences(h2, s);
	}

	/** each TO_DATE of a date column alone as the column's TRUNC */
	private static String datesWithoutTime(Connection h2, String sql) throws SQLException {
		Map<String, Boolean> dates = new HashMap<String, Boolean>();
		StringBuilder sb = new StringBuilder();
		Matcher m = TO_DATE.matcher(sql);
		int done = 0;
		while (m.find())
			if (isDate(h2, sql, m.group(1), dates)) {
				sb.append(sql, done, m.start()).append("TRUNC(").append(m.group(1)).append(")");
				done = m.end();
			}
		return sb.append(sql.substring(done)).toString();
	}

	/** the first (+) condition as a LEFT JOIN of its table after the table it is joined to; null if it can't be read */
	private static String outerJoin(String sql) {
		Matcher c = OUTER_CONDITION.matcher(sql);
		boolean found;
		while ((found = c.find()) && (c.group(2) == null) == (c.group(4) == null))
			;
		if (!found)
			return null;
		String outer = c.group(c.group(2) != null ? 1 : 3);
		outer = outer.substring(0, outer.indexOf('.'));
		String other = c.group(c.group(2) != null ? 3 : 1);
		String on = c.group(1) + " = " + c.group(3);
		String rest = sql.substring(0, c.start()) + "1 = 1" + sql.substring(c.end());
		Matcher outerItem = lastItem(sql, outer, c.start());
		Matcher otherItem = lastItem(sql, other.substring(0, other.indexOf('.')), c.start());
		if (outerItem == null || otherItem == null || !outerItem.group(1).equals(",")) {
			// a further condition of a table already joined goes into its ON
			Matcher joined = Pattern.compile("\\bLEFT JOIN [\\w$#.]+ " + Pattern.quote(outer) + " ON ").matcher(sql).region(0, c.start());
			return joined.find() ? rest.substring(0, joined.end()) + on + " AND " + rest.substring(joined.end()) : null;
		}
		String join = " LEFT JOIN " + (outerItem.group(2) != null ? outerItem.group(2) + " " : "") + outerItem.group(3) + " ON " + on;
		rest = rest.substring(0, outerItem.start()) + rest.substring(outerItem.end());
		int at = otherItem.end() > outerItem.start() ? otherItem.end() - (outerItem.end() - outerItem.start()) : otherItem.end();
		return rest.substring(0, at) + join + rest.substring(at);
	}

	/** the last item "table alias" (or the table alone) of a FROM list or a JOIN before the end */
	private static Matcher lastItem(String sql, String alias, int end) {
		Matcher m = Pattern.compile("(\\bfrom\\b|,|\\bjoin\\b)\\s*(?:([\\w$#.]+)\\s+(?:as\\s+)?)?(" + Pattern.quote(alias) + ")(?![\\w$#])(?!\\s*[.(])",
				Pattern.CASE_INSENSITIVE).matcher(sql).region(0, end);
		int last = -1;
		while (m.find())
			last = m.start();
		return last >= 0 && m.find(last) ? m : null;
	}

	/** each difference of two dates as the number of days between them */
	private static String dateDifferences(Connection h2, String sql) throws SQLException {
		Map<String, Boolean> dates = new HashMap<String, Boolean>();
		StringBuilder sb = new StringBuilder();
		Matcher m = DIFFERENCE.matcher(sql);
		int done = 0;
		int from = 0;
		while (m.find(from)) {
			String left = m.group(1);
			String right = m.group(2);
			String h2Form = !isDate(h2, sql, left, dates) ? null
					: right.contains("?") ? left + " - CAST(? AS NUMBER)"
							: isDate(h2, sql, right, dates) ? "(EXTRACT(EPOCH FROM (" + left + ") - (" + right + ")) / 86400)" : null;
			from = m.start(2);
			if (h2Form != null) {
				sb.append(sql, done, m.start()).append(h2Form);
				done = from = m.end();
			}
		}
		return sb.append(sql.substring(done)).toString();
	}

	/** whether an operand is SYSDATE, a TRUNC of a date or a column that a table of the statement types as a date */
	private static boolean isDate(Connection h2, String sql, String operand, Map<String, Boolean> dates) throws SQLException {
		String o = operand.trim();
		if (o.equalsIgnoreCase("sysdate"))
			return true;
		if (o.toLowerCase().startsWith("trunc")) {
			String inner = o.substring(o.indexOf('(') + 1, o.length() - 1);
			int depth = 0;
			for (int i = 0; i < inner.length(); i++) {
				char ch = inner.charAt(i);
				depth += ch == '(' ? 1 : ch == ')' ? -1 : 0;
				if (ch == ',' && depth == 0) {
					inner = inner.substring(0, i);
					break;
				}
			}
			return inner.trim().matches("(?i)" + OPERAND) && isDate(h2, sql, inner, dates);
		}
		Boolean known = dates.get(o.toUpperCase());
		if (known != null)
			return known;
		int dot = o.indexOf('.');
		String qualifier = dot < 0 ? null : o.substring(0, dot);
		String column = o.substring(dot + 1).toUpperCase();
		boolean date = false;
		DatabaseMetaData md = h2.getMetaData();
		String escape = md.getSearchStringEscape();
		try (ResultSet rs = md.getColumns(null, null, null, column.replace("_", escape + "_"))) {
			while (rs.next() && !date) {
				int type = rs.getInt("DATA_TYPE");
				String table = Pattern.quote(rs.getString("TABLE_NAME"));
				date = !"INFORMATION_SCHEMA".equals(rs.getString("TABLE_SCHEM"))
						&& (type == Types.DATE || type == Types.TIMESTAMP || type == Types.TIMESTAMP_WITH_TIMEZONE)
						&& (qualifier == null ? Pattern.compile("(?i)\\b" + table + "\\b").matcher(sql).find()
								: qualifier.equalsIgnoreCase(rs.getString("TABLE_NAME"))
										|| Pattern.compile("(?i)\\b" + table + "\\s+(?:as\\s+)?" + Pattern.quote(qualifier) + "\\b").matcher(sql).find());
			}
		}
		dates.put(o.toUpperCase(), date);
		return date;
	}
}
