package obvatia.util;

/**
 * Helpers for building a grid's query from its selection criteria and reading its visible columns.
 * Operators are those of SelectionCriteria.
 */
public class TableRowHelper {

	/** The SQL operator of a relational operator code. */
	public static String getRelationalOperator(int relOperator) {
		switch (relOperator) {
		case 1:
			return "=";
		case 2:
			return "<>";
		case 3:
			return ">";
		case 4:
			return ">=";
		case 5:
			return "<=";
		case 6:
			return "<";
		case 7:
		case 8:
		case 11:
		case 12:
		case 15:
		case 16:
			return "LIKE";
		case 13:
			return "IS NULL";
		case 14:
			return "IS NOT NULL";
		default:
			throw new IllegalArgumentException("Wrong relational operator " + relOperator);
		}
	}

	/** The value to bind for the operator: LIKE wildcards added, upper case where searched so; "" for IS (NOT) NULL. */
	public static String getBinding(Object value, int relOperator) {
		String v = value == null ? "" : value instanceof Boolean ? ((Boolean) value ? "Y" : "N") : value.toString();
		switch (relOperator) {
		case 7:
			return "%" + v + "%";
		case 8:
			return v + "%";
		case 11:
			return ABSUtil.getUpperValueSpecialCasing(v) + "%";
		case 12:
			return "%" + ABSUtil.getUpperValueSpecialCasing(v) + "%";
		case 13:
		case 14:
			return "";
		case 15:
			return "%" + v;
		case 16:
			return ABSUtil.getUpperValueSpecialCasing(v);
		default:
			return v;
		}
	}

	public static boolean isColumnShown(int column, boolean[] columns) {
		return columns != null && column >= 0 && column < columns.length && columns[column];
	}

	/** The result set index of a shown column: idxFixed plus the shown columns before it. */
	public static int getIdxColumnShown(int column, boolean[] columns, int idxFixed) {
		int idx = idxFixed;
		for (int i = 0; i < column && i < columns.length; i++) {
			if (columns[i]) {
				idx++;
			}
		}
		return idx;
	}
}
