/*
 * Represents one top-SQL entry whose output row is a semicolon-separated line in the column order
 * of getDisplayColumns. toString builds totals by multiplying the per-execution figures inherited
 * from SQLStatistics by the execution count. Counts are cut to whole numbers and times are rounded
 * to two decimals through formatDecimalSymbol, and the SQL column comes from the attached
 * SQLInformation. The static sort methods reorder a list of keys in place, descending by one
 * metric of the statistics each key maps to, and return that same list.
 */
package obvatia.dal.transactiondebug;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * SQL statistics representation for SQL top statistics.
 */
public class SQLTopSqlStatistics extends SQLStatistics {

	public SQLTopSqlStatistics(String sqlId, String sqlText,
			String sqlWithBindings, String description, long executions,
			String transaction) {
		super(sqlId, sqlText, sqlWithBindings, description, executions,
				transaction);
	}

	/**
	 * Get SQL with Oracle variables instead of actual values.
	 */
	public String getSql() {
		// Without attached SQLInformation the SQL column of the row is empty instead of failing.
		if (getSqlInformation() != null) {
			return getSqlInformation().getSqlFullText();
		}

		return "";
	}

	@Override
	public int getType() {
		return 2;
	}

	/**
	 * Get a list of column names for header.
	 * 
	 * @return the header line
	 */
	public static String getDisplayColumns() {
		// Columns are in the same order as the fields written by toString, with the SQL text last.
		return "SQL ID;#Buffer gets;Buffer gets/Exec.;#Disk reads;Disk reads/Exec.;"
				+ "#CPU time(s);CPU time/Exec.(s);#Elapsed time(s);Elapsed time/Exec.(s);Executions;"
				+ "SQL" + System.getProperty("line.separator");
	}

	Double formatDecimalSymbol(double value) {
		// Rounds to two decimals with HALF_UP by formatting and then parsing back, so 0.125
		// becomes "0.13" and then 0.13. The first format uses the default locale, whose decimal
		// separator may be a comma ("0,13"), which Double.valueOf rejects. The retry uses
		// Locale.ROOT symbols, which use a dot. If both parses fail, the unrounded value is
		// returned.
		DecimalFormat twoDFormDot = new DecimalFormat("#.##");
		DecimalFormat twoDFormComma = new DecimalFormat("#.##",
				DecimalFormatSymbols.getInstance(Locale.ROOT));
		twoDFormDot.setRoundingMode(RoundingMode.HALF_UP);
		twoDFormComma.setRoundingMode(RoundingMode.HALF_UP);
		Double formatted = value;

		try {
			formatted = Double.valueOf(twoDFormDot.format(value));
		} catch (NumberFormatException ne) {
			try {
				formatted = Double.valueOf(twoDFormComma.format(value));
			} catch (NumberFormatException e) {
			}
		}

		return formatted;
	}

	/**
	 * Get String representation.
	 */
	public String toString() {
		// Each total is the per-execution value times executions, cut to a long: 12.5 buffer gets
		// per execution over 3 executions give 37.5, written as 37.
		Long bufferGetsTotal = Double.valueOf(
				this.getBufferGetsPerExec() * this.getExecutions()).longValue();
		Long diskReadssTotal = Double.valueOf(
				this.getDiskReadsPerExec() * this.getExecutions()).longValue();
		Double cpuTimeTotal = formatDecimalSymbol(this.getCpuTimePerExec()
				* this.getExecutions());
		Double elapsedTimeTotal = formatDecimalSymbol(this
				.getElapsedTimePerExec() * this.getExecutions());

		// Per-execution counts are truncated, not rounded, so 12.9 becomes 12.
		Long bufferGetsTotalPerExec = Double.valueOf(
				this.getBufferGetsPerExec()).longValue();
		Long diskReadssTotalPerExec = Double.valueOf(
				this.getDiskReadsPerExec()).longValue();
		Double cpuTimeTotalPerExec = formatDecimalSymbol(this
				.getCpuTimePerExec());
		Double elapsedTimeTotalPerExec = formatDecimalSymbol(this
				.getElapsedTimePerExec());
		Long executions = this.getExecutions();

		// The field order must stay in step with the header from getDisplayColumns.
		String toString = this.getSqlId() + ";" + bufferGetsTotal + ";"
				+ bufferGetsTotalPerExec + ";" + diskReadssTotal + ";"
				+ diskReadssTotalPerExec + ";" + cpuTimeTotal + ";"
				+ cpuTimeTotalPerExec + ";" + elapsedTimeTotal + ";"
				+ elapsedTimeTotalPerExec + ";" + executions + ";"
				+ this.getSql() + System.getProperty("line.separator");

		return toString;
	}

	/**
	 * Sort by buffer gets.
	 * 
	 * @param keys
	 *            keys to sort
	 * @param langForComp
	 *            statistics by key
	 * @return the sorted keys
	 */
	public static List sortEntriesDescBufferGets(List keys, final Map langForComp) {
		// Sorts the caller's list in place; because Collections.sort is stable, keys with equal
		// values keep their incoming order.
		Collections.sort(keys, new Comparator() {
			public int compare(Object left, Object right) {
				if (left != null && right != null) {
					String leftKey = (String) left;
					String rightKey = (String) right;
					double leftValue = 0.0, rightValue = 0.0;
					// A key with no entry in the map counts as 0.0, so it sorts after every key
					// with a positive value.
					SQLStatistics leftStat = (SQLStatistics) langForComp.get(leftKey);
					SQLStatistics rightStat = (SQLStatistics) langForComp.get(rightKey);

					if (leftStat != null) {
						leftValue = leftStat.getBufferGetsPerExec();
					}

					if (rightStat != null) {
						rightValue = rightStat.getBufferGetsPerExec();
					}

					// The reversed results give descending order: the larger value returns -1 and
					// comes first, so 80 sorts before 30.
					if (leftValue < rightValue) {
						return 1;
					} else if (leftValue == rightValue) {
						return 0;
					} else {
						return -1;
					}

				} else {
					// If either key is null, the comparator returns -1 without looking anything
					// up.
					return -1;
				}
			}
		});
		return keys;
	}

	/**
	 * Sort by disk reads.
	 * 
	 * @param keys
	 *            keys to sort
	 * @param langForComp
	 *            statistics by key
	 * @return the sorted keys
	 */
	public static List sortEntriesDescDiskReads(List keys, final Map langForComp) {
		// Uses the same scheme as the buffer-gets sort, keyed on disk reads per execution.
		Collections.sort(keys, new Comparator() {
			public int compare(Object left, Object right) {
				if (left != null && right != null) {
					String leftKey = (String) left;
					String rightKey = (String) right;
					double leftValue = 0.0, rightValue = 0.0;
					SQLStatistics leftStat = (SQLStatistics) langForComp.get(leftKey);
					SQLStatistics rightStat = (SQLStatistics) langForComp
							.get(rightKey);

					if (leftStat != null) {
						leftValue = leftStat.getDiskReadsPerExec();
					}

					if (rightStat != null) {
						rightValue = rightStat.getDiskReadsPerExec();
					}

					if (leftValue < rightValue) {
						return 1;
					} else if (leftValue == rightValue) {
						return 0;
					} else {
						return -1;
					}
				}

				// Reached when either key is null; the other key is not looked up.
				return -1;
			}
		});
		return keys;
	}

	/**
	 * Sort by CPU time.
	 * 
	 * @param keys
	 *            keys to sort
	 * @param langForComp
	 *            statistics by key
	 * @return the sorted keys
	 */
	public static List sortEntriesDescCpuTime(List keys, final Map langForComp) {
		// Uses the same scheme, keyed on CPU time per execution.
		Collections.sort(keys, new Comparator() {
			public int compare(Object left, Object right) {
				if (left != null && right != null) {
					String leftKey = (String) left;
					String rightKey = (String) right;
					double leftValue = 0.0, rightValue = 0.0;
					SQLStatistics leftStat = (SQLStatistics) langForComp.get(leftKey);
					SQLStatistics rightStat = (SQLStatistics) langForComp
							.get(rightKey);

					if (leftStat != null) {
						leftValue = leftStat.getCpuTimePerExec();
					}

					if (rightStat != null) {
						rightValue = rightStat.getCpuTimePerExec();
					}

					if (leftValue < rightValue) {
						return 1;
					} else if (leftValue == rightValue) {
						return 0;
					} else {
						return -1;
					}
				}

				return -1;
			}
		});
		return keys;
	}

	/**
	 * Sort by elapsed time.
	 * 
	 * @param keys
	 *            keys to sort
	 * @param langForComp
	 *            statistics by key
	 * @return the sorted keys
	 */
	public static List sortEntriesDescElapsedTime(List keys, final Map langForComp) {
		// Uses the same scheme, keyed on elapsed time per execution.
		Collections.sort(keys, new Comparator() {
			public int compare(Object left, Object right) {
				if (left != null && right != null) {
					String leftKey = (String) left;
					String rightKey = (String) right;
					double leftValue = 0.0, rightValue = 0.0;
					SQLStatistics leftStat = (SQLStatistics) langForComp.get(leftKey);
					SQLStatistics rightStat = (SQLStatistics) langForComp
							.get(rightKey);

					if (leftStat != null) {
						leftValue = leftStat.getElapsedTimePerExec();
					}

					if (rightStat != null) {
						rightValue = rightStat.getElapsedTimePerExec();
					}

					if (leftValue < rightValue) {
						return 1;
					} else if (leftValue == rightValue) {
						return 0;
					} else {
						return -1;
					}
				}

				return -1;
			}
		});
		return keys;
	}

	/**
	 * Sort by executions.
	 * 
	 * @param keys
	 *            keys to sort
	 * @param langForComp
	 *            statistics by key
	 * @return the sorted keys
	 */
	public static List sortEntriesDescExecutions(List keys, final Map langForComp) {
		Collections.sort(keys, new Comparator() {
			public int compare(Object left, Object right) {
				if (left != null && right != null) {
					String leftKey = (String) left;
					String rightKey = (String) right;
					double leftValue = 0.0, rightValue = 0.0;
					SQLStatistics leftStat = (SQLStatistics) langForComp.get(leftKey);
					SQLStatistics rightStat = (SQLStatistics) langForComp
							.get(rightKey);

					if (leftStat != null) {
						// Execution counts are widened to double so the same comparison as in the
						// other sorts applies.
						leftValue = leftStat.getExecutions().longValue();
					}

					if (rightStat != null) {
						rightValue = rightStat.getExecutions().longValue();
					}

					if (leftValue < rightValue) {
						return 1;
					} else if (leftValue == rightValue) {
						return 0;
					} else {
						return -1;
					}
				}

				// Reached when either key is null, which places the left key first.
				return -1;
			}
		});
		return keys;
	}

}
