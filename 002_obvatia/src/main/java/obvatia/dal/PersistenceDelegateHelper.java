package obvatia.dal;

import obvatia.bl.PersistentObject;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import obvatia.util.SessionCache;
import obvatia.util.TableRowHelper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Builds the SQL of the selection criteria (where clause, bind values) and the dynamic SQL of the
 * search grids (the visible columns of a page of rows, or the row count) for a persistence
 * delegate or a dynamic SQL helper. The overrides of the duplicate and additional columns are
 * session variables of the owner class.
 */
public class PersistenceDelegateHelper {

	private final Class<?> ownerClass;

	public PersistenceDelegateHelper(Class<?> ownerClass) {
		this.ownerClass = ownerClass;
	}

	/**
	 * @param fieldName the selection criteria property
	 * @param propertyName the SQL expression the condition applies to
	 * @param value the bind placeholder ("?") or, with buildValue, the value itself, which is then
	 *            written into the SQL as a literal
	 * @return for example "C.NAME LIKE ?" or "UPPER(C.NAME) LIKE 'AB%'"
	 */
	public String getOneWhereClause(String fieldName, String propertyName, int relOperator, String value, boolean buildValue) {
		String operator = TableRowHelper.getRelationalOperator(relOperator);
		if (relOperator == 13 || relOperator == 14)
			return propertyName + " " + operator;
		String column = (relOperator == 11 || relOperator == 12 || relOperator == 16) ? "UPPER(" + propertyName + ")" : propertyName;
		// a code compared as a range is padded as its value is (getBinding), so "25" to "30" takes in "30"
		if (relOperator >= 3 && relOperator <= 6 && fieldName != null && (fieldName.endsWith(".code") || fieldName.equals("code")))
			column = "LPAD(" + propertyName + ", " + getCodeLength() + ", '0')";
		// an inactive date not set ends nothing: the record is active after any date
		if ((relOperator == 3 || relOperator == 4) && "dateInactive".equals(fieldName))
			column = "NVL(" + propertyName + ", DATE '9999-12-31')";
		String sqlValue = value;
		if (buildValue)
			sqlValue = "'" + String.valueOf(getBinding(fieldName, value, relOperator)).replace("'", "''") + "'";
		return column + " " + operator + " " + sqlValue;
	}

	public String getOneWhereClause(String fieldName, String propertyName, int relOperator) {
		return getOneWhereClause(fieldName, propertyName, relOperator, "?", false);
	}

	/**
	 * @return the conditions of sc joined by their boolean operators, in brackets, or null when sc
	 *         has no condition
	 */
	public String getSQLWhere(SelectionCriteria sc, IDynamicSqlHelper helper) {
		if (sc == null || sc.getNoConditions() == 0)
			return null;
		StringBuilder sqlWhere = new StringBuilder("(");
		for (int i = 0; i < sc.getNoConditions(); i++) {
			if (i > 0)
				sqlWhere.append(' ').append(getBooleanOperator(sc.getBoolOperator(i))).append(' ');
			int relOperator = sc.getRelOperator(i);
			String column = helper.getDBColumnByProperty(sc.getField(i));
			if (relOperator == 17 || relOperator == 18) {
				// 17 IN and 18 NOT IN the values of a collection, a mark per value
				int count = ((Collection<?>) sc.getValue(i)).size();
				sqlWhere.append(relOperator == 17 ? ABSUtil.prepareConditionsForSqlInSplitted(column, count)
						: ABSUtil.prepareConditionsForSqlNotInSplitted(column, count, 0));
			} else
				sqlWhere.append(getOneWhereClause(sc.getField(i), column, relOperator));
		}
		return sqlWhere.append(')').toString();
	}

	public void doBindVariables(PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
		doBindVariables(1, stmt, sc);
	}

	/** binds the values of the conditions (IS NULL and IS NOT NULL have none) from the given index */
	public void doBindVariables(int startBindingFrom, PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
		if (sc == null)
			return;
		int index = startBindingFrom;
		for (int i = 0; i < sc.getNoConditions(); i++) {
			int relOperator = sc.getRelOperator(i);
			if (relOperator == 13 || relOperator == 14)
				continue;
			if (relOperator == 17 || relOperator == 18) {
				Collection<?> values = (Collection<?>) sc.getValue(i);
				for (Object value : values)
					stmt.setObject(index++, getBinding(sc.getField(i), value, 1));
				if (values.isEmpty() && relOperator == 17)
					stmt.setObject(index++, null); // the one mark of an empty IN list, which then matches nothing
				continue;
			}
			Object value = getBinding(i, sc);
			if (value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp))
				value = new Timestamp(((java.util.Date) value).getTime());
			stmt.setObject(index++, value);
		}
	}

	/** @return the value to bind for condition index of sc (see PersistenceDelegate.getBinding) */
	public Object getBinding(int index, SelectionCriteria sc) {
		return getBinding(sc.getField(index), sc.getValue(index), sc.getRelOperator(index));
	}

	private Object getBinding(String fieldName, Object value, int relOperator) {
		if (value instanceof Boolean)
			value = ((Boolean) value).booleanValue() ? "Y" : "N";
		else if (value instanceof PersistentObject)
			value = ((PersistentObject) value).getID();
		else if (value instanceof Character)
			value = value.toString();
		switch (relOperator) {
		case 3:
		case 4:
		case 5:
		case 6:
			if (fieldName != null && (fieldName.endsWith(".code") || fieldName.equals("code")))
				return ABSUtil.LeftPad(value.toString(), getCodeLength(), '0');
			return value;
		case 7:
		case 12:
			return "%" + (relOperator == 12 ? ABSUtil.getUpperValueSpecialCasing(value.toString()) : value.toString()) + "%";
		case 8:
			return value.toString() + "%";
		case 11:
			return ABSUtil.getUpperValueSpecialCasing(value.toString()) + "%";
		case 13:
		case 14:
			return "";
		case 15:
			return "%" + value.toString();
		case 16:
			return ABSUtil.getUpperValueSpecialCasing(value.toString());
		default:
			return value;
		}
	}

	private int getCodeLength() {
		return SessionCache.getSessionVariable(ownerClass, "codeLength", 10);
	}


	private static String getBooleanOperator(int boolOperator) {
		switch (boolOperator) {
		case 9:
			return "AND";
		case 10:
			return "OR";
		}
		throw new IllegalArgumentException("Wrong boolean operator " + boolOperator);
	}

	/* grid columns */

	public void setAdditionalColumnsByRowNumOverride(Object[][] additionalColumns, Class<?> forClass) {
		SessionCache.setSessionVariable(forClass, "additionalColumnsByRowNum", additionalColumns);
	}

	public Object[][] getAdditionalColumnsByRowNumOverride() {
		return SessionCache.getSessionVariable(ownerClass, "additionalColumnsByRowNum", (Object[][]) null);
	}

	public int[][] getDuplicateColumnsByRowNumOverride() {
		return SessionCache.getSessionVariable(ownerClass, "duplicateColumnsByRowNum", (int[][]) null);
	}

	/**
	 * Removes from the visible columns of sc (in place) the duplicates of visible columns, then
	 * @return per column index below maxCol whether it is visible
	 */
	public boolean[] getVisibleColumns(SelectionCriteria sc, int maxCol) {
		ArrayList visible = sc.getVisibleColumns();
		boolean[] result = new boolean[maxCol];
		if (visible == null)
			return result;
		int[][] duplicates = getDuplicateColumnsByRowNumOverride();
		if (duplicates != null) {
			for (int[] row : duplicates) {
				if (visible.contains(Integer.valueOf(row[0])))
					for (int j = 1; j < row.length; j++)
						visible.remove(Integer.valueOf(row[j]));
			}
		}
		for (Object idx : visible)
			if ((Integer) idx < maxCol)
				result[(Integer) idx] = true;
		return result;
	}

	/** @return per row of the additional columns of helper whether one of its grid columns is visible */
	public boolean[] getVisibleAdditionalColumns(SelectionCriteria sc, IDynamicSqlHelper helper) {
		Object[][] additional = helper.getAdditionalColumnsByRowNumOverride();
		if (additional == null)
			return new boolean[0];
		ArrayList visible = sc.getVisibleColumns();
		boolean[] result = new boolean[additional.length];
		for (int i = 0; i < additional.length && visible != null; i++) {
			for (int j = 0; j < additional[i].length - 1; j++) {
				if (visible.contains(additional[i][j]))
					result[i] = true;
			}
		}
		return result;
	}

	/**
	 * @return the database columns of the visible additional columns (when withAdditional) and of
	 *         the visible grid columns in ascending order, separated by commas; selectedBefore: the
	 *         columns that the select takes before them
	 */
	public String getNeededColumnNames(ArrayList visibleColumns, boolean withAdditional, IDynamicSqlHelper helper, String... selectedBefore) {
		ArrayList<String> names = new ArrayList<String>();
		// a column name that two columns select (the same column, or the codes of two tables: s.code, f.code) is
		// selected the second time under an alias of its own, as the page's outer select (select dynamicsql.*) takes
		// no column name twice
		HashSet<String> taken = new HashSet<String>();
		for (String before : selectedBefore)
			taken.add(columnName(before));
		if (withAdditional) {
			Object[][] additional = helper.getAdditionalColumnsByRowNumOverride();
			for (int i = 0; additional != null && visibleColumns != null && i < additional.length; i++) {
				for (int j = 0; j < additional[i].length - 1; j++) {
					if (visibleColumns.contains(additional[i][j])) {
						String name = String.valueOf(additional[i][additional[i].length - 1]);
						names.add(taken.add(columnName(name)) ? name : name + " A" + i);
						break;
					}
				}
			}
		}
		for (int idx : sortedColumns(visibleColumns)) {
			String name = helper.getDBColumnNameByIndex(idx);
			if (name != null && name.trim().length() > 0)
				names.add(taken.add(columnName(name)) ? name : name + " COL" + idx);
		}
		return String.join(", ", names);
	}

	/** @return the name of the last column that the select list part selects, without its table */
	private static String columnName(String selected) {
		return selected.trim().replaceFirst("(?s).*[,.\\s]", "").toUpperCase();
	}

	private static ArrayList<Integer> sortedColumns(ArrayList columns) {
		ArrayList<Integer> sorted = new ArrayList<Integer>();
		if (columns != null)
			for (Object idx : columns)
				sorted.add((Integer) idx);
		Collections.sort(sorted);
		return sorted;
	}

	/**
	 * Builds the statement of one page of a search grid: the fixed columns (or the id column when
	 * there are none), the visible additional columns and the visible grid columns, followed by
	 * sqlFromWhere and ordered by the ordered columns of sc (column + 1, negative: descending), or not at
	 * all when the caller cleared them (null) to order in sqlFromWhere itself. A begin
	 * row 0 asks for the row count instead. The page limits are the last two bind variables (see
	 * PersistenceDelegate.doBindRowLoadVariables).
	 */
	public String prepareDynamicSql(SelectionCriteria sc, String sqlFromWhere, String sqlFixedColumns, String idColumn, IDynamicSqlHelper helper) {
		return prepareDynamicSql(sc, sqlFromWhere, sqlFixedColumns, idColumn, helper, null);
	}

	/**
	 * Like prepareDynamicSql above; a given sqlStatement (with its own select list and order) is
	 * only limited to the page, and sqlFromWhere is used for the count.
	 */
	public String prepareDynamicSql(SelectionCriteria sc, String sqlFromWhere, String sqlFixedColumns, String idColumn, IDynamicSqlHelper helper,
			String sqlStatement) {
		return prepareDynamicSql(sc, sqlFromWhere, sqlFixedColumns, idColumn, helper, sqlStatement, null);
	}

	/** Like prepareDynamicSql above; an optimizer hint (not null) follows the select keyword of the statement. */
	public String prepareDynamicSql(SelectionCriteria sc, String sqlFromWhere, String sqlFixedColumns, String idColumn, IDynamicSqlHelper helper,
			String sqlStatement, String sqlHint) {
		if (sc != null && PersistenceDelegate.isCountSelect(sc))
			return countSql(idColumn, sqlFromWhere);
		String select = sqlHint == null ? "select " : "select " + sqlHint + " ";
		String sql = sqlStatement;
		if (sql == null) {
			String fixed = (sqlFixedColumns == null || sqlFixedColumns.trim().length() == 0) ? idColumn : sqlFixedColumns;
			// a visible column that is also a fixed one is selected under an alias (the page's select takes no name twice)
			String columns = getNeededColumnNames(sc == null ? null : sc.getVisibleColumns(), true, helper, fixed.split(","));
			sql = select + fixed + (columns.length() > 0 ? ", " + columns : "") + " " + sqlFromWhere + getOrderBy(sc, idColumn, helper, false);
		} else if (sqlHint != null) {
			sql = sql.replaceFirst("(?i)^\\s*select\\s", java.util.regex.Matcher.quoteReplacement(select));
		}
		return sc == null ? sql : limitToPage(sql);
	}

	/**
	 * Like prepareDynamicSql, but each visible grid column is selected under the alias COL + index
	 * and the order uses those aliases, so that a column expression with bind variables appears
	 * only once in the statement (not C + index: the database names a long unnamed fixed column C + its position).
	 *
	 * @param sqlAdditionalColumns columns selected after the fixed ones, or null
	 * @param sqlDefaultOrderBy order (without ORDER BY) when sc orders no column, or null
	 */
	public String prepareDynamicSqlWithOrderByAliases(SelectionCriteria sc, String sqlFromWhere, String sqlFixedColumns, String idColumn,
			String sqlAdditionalColumns, String sqlDefaultOrderBy, int maxCol, IDynamicSqlHelper helper) {
		if (PersistenceDelegate.isCountSelect(sc))
			return countSql(idColumn, sqlFromWhere);
		StringBuilder sql = new StringBuilder("select ");
		sql.append((sqlFixedColumns == null || sqlFixedColumns.trim().length() == 0) ? idColumn : sqlFixedColumns);
		if (sqlAdditionalColumns != null && sqlAdditionalColumns.trim().length() > 0)
			sql.append(", ").append(sqlAdditionalColumns);
		String additional = getNeededColumnNames(sc.getVisibleColumns(), true, new ColumnsOnly(helper));
		if (additional.length() > 0)
			sql.append(", ").append(additional);
		for (int idx : sortedColumns(sc.getVisibleColumns())) {
			String name = helper.getDBColumnNameByIndex(idx);
			if (idx < maxCol && name != null && name.trim().length() > 0)
				sql.append(", ").append(name).append(" COL").append(idx);
		}
		sql.append(' ').append(sqlFromWhere);
		String orderBy = getOrderBy(sc, idColumn, helper, true, maxCol);
		if (orderBy.length() == 0 && sqlDefaultOrderBy != null)
			orderBy = " ORDER BY " + sqlDefaultOrderBy;
		return limitToPage(sql.append(orderBy).toString());
	}

	/**
	 * @return the row count of sqlFromWhere, without the ORDER BY that a caller may end it with at the top level (one in
	 *         brackets, such as a subquery's or an OVER clause's, or in a string literal stays), which a count refuses
	 */
	private static String countSql(String idColumn, String sqlFromWhere) {
		StringBuilder top = new StringBuilder(sqlFromWhere);
		int depth = 0;
		boolean literal = false;
		for (int i = 0; i < top.length(); i++) {
			char c = top.charAt(i);
			if (c == '\'')
				literal = !literal;
			else if (!literal && c == '(')
				depth++;
			else if (!literal && c == ')')
				depth--;
			if (literal || depth > 0)
				top.setCharAt(i, ' ');
		}
		java.util.regex.Matcher orderBy = java.util.regex.Pattern.compile("(?i)\\border\\s+by\\b").matcher(top);
		return "select count(" + idColumn + ") " + (orderBy.find() ? sqlFromWhere.substring(0, orderBy.start()) : sqlFromWhere);
	}

	private static String getOrderBy(SelectionCriteria sc, String idColumn, IDynamicSqlHelper helper, boolean byAlias) {
		return getOrderBy(sc, idColumn, helper, byAlias, Integer.MAX_VALUE);
	}

	private static String getOrderBy(SelectionCriteria sc, String idColumn, IDynamicSqlHelper helper, boolean byAlias, int maxCol) {
		if (sc != null && sc.getOrderedColumns() == null)
			return "";
		ArrayList<String> order = new ArrayList<String>();
		if (sc != null) {
			for (Object o : sc.getOrderedColumns()) {
				// the grid hands column + 1, a descending one as -(column + 1)
				int idx = (Integer) o;
				int col = Math.abs(idx) - 1;
				String name = helper.getDBColumnNameByIndex(col);
				if (name == null || name.trim().length() == 0
						|| (byAlias && (col >= maxCol || sc.getVisibleColumns() == null || !sc.getVisibleColumns().contains(col))))
					continue;
				order.add((byAlias ? "COL" + col : name) + (idx < 0 ? " DESC" : ""));
			}
		}
		if (byAlias && order.isEmpty())
			return "";
		if (idColumn != null && !idColumn.trim().toLowerCase().startsWith("distinct"))
			order.add(idColumn);
		return order.isEmpty() ? "" : " ORDER BY " + String.join(", ", order);
	}

	/** the rows from the begin row to the end row; end row and begin row are bound last */
	private static String limitToPage(String sql) {
		return "select * from (select dynamicsql.*, rownum rnum from ( " + sql + " ) dynamicsql where rownum <= ? ) where rnum >= ? ";
	}

	/** the additional columns of a helper without its grid columns */
	private static final class ColumnsOnly implements IDynamicSqlHelper {
		private final IDynamicSqlHelper helper;

		ColumnsOnly(IDynamicSqlHelper helper) {
			this.helper = helper;
		}

		@Override
		public ArrayList getCollection(SelectionCriteria sc) {
			return null;
		}

		@Override
		public String getDBColumnByProperty(String property) {
			return helper.getDBColumnByProperty(property);
		}

		@Override
		public String getDBColumnNameByIndex(int index) {
			return "";
		}

		@Override
		public int[][] getDuplicateColumnsByRowNumOverride() {
			return helper.getDuplicateColumnsByRowNumOverride();
		}

		@Override
		public Object[][] getAdditionalColumnsByRowNumOverride() {
			return helper.getAdditionalColumnsByRowNumOverride();
		}
	}
}
