package obvatia.dal.transactiondebug;

import obvatia.bl.Main;

import java.util.HashMap;

/**
 * What the database tells about one SQL statement (v$sql): its figures per execution and its
 * execution plan.
 */
public class SQLInformation implements SQLLogPresentation {

	private final String sqlId;
	private final String sqlFullText;
	private final double bufferGetsPerExec;
	private final double diskReadsPerExec;
	private final double cpuTimePerExec;
	private final double elapsedTimePerExec;
	private final long executions;
	private final String explainPlan;
	private boolean fetched = true;

	public SQLInformation(String sqlId, String sqlFullText, double bufferGetsPerExec, double diskReadsPerExec,
			double cpuTimePerExec, double elapsedTimePerExec, long executions, String explainPlan) {
		this.sqlId = sqlId;
		this.sqlFullText = sqlFullText;
		this.bufferGetsPerExec = bufferGetsPerExec;
		this.diskReadsPerExec = diskReadsPerExec;
		this.cpuTimePerExec = cpuTimePerExec;
		this.elapsedTimePerExec = elapsedTimePerExec;
		this.executions = executions;
		this.explainPlan = explainPlan;
	}

	/**
	 * Looks up in the database the statements of allSql that are not known yet.
	 *
	 * @param allSqlIds SQL text -> SQL id, filled here
	 * @param allSql the statistics of the statements
	 * @param allSqlInformation SQL id -> information, filled here
	 */
	@SuppressWarnings("unchecked")
	public static void extractSQLInformation(HashMap allSqlIds, HashMap allSql, HashMap allSqlInformation) {
		synchronized (allSql) {
			SQLHelper helper = Main.getBean(SQLHelper.class);
			helper.extractSQLInfo(allSqlIds, allSql, allSqlInformation, helper);
		}
	}

	/**
	 * @param sortArg the ORDER BY expression of v$sql that ranks the statements
	 * @param allSqlInformation the known information, completed here
	 * @return SQL id -> statistics of the top statements
	 */
	@SuppressWarnings("unchecked")
	public static HashMap getTopSQL(String sortArg, HashMap allSqlInformation) {
		HashMap<String, SQLStatistics> allTopSql = new HashMap<String, SQLStatistics>();
		Main.getBean(SQLHelper.class).retreiveSqlInfo(sortArg, allSqlInformation, allTopSql);
		return allTopSql;
	}

	public String getSqlId() {
		return sqlId;
	}

	public String getSqlFullText() {
		return sqlFullText;
	}

	public double getBufferGetsPerExec() {
		return bufferGetsPerExec;
	}

	public double getDiskReadsPerExec() {
		return diskReadsPerExec;
	}

	public double getCpuTimePerExec() {
		return cpuTimePerExec;
	}

	public double getElapsedTimePerExec() {
		return elapsedTimePerExec;
	}

	public long getExecutions() {
		return executions;
	}

	public String getExplainPlan() {
		return explainPlan;
	}

	public boolean isFetched() {
		return fetched;
	}

	public void setFetched(boolean fetched) {
		this.fetched = fetched;
	}

	/** only the statements found in the database are reported */
	public boolean shouldBeDisplayed() {
		return fetched;
	}

	public String toString() {
		String nl = System.getProperty("line.separator");
		return sqlId + ";" + executions + ";" + bufferGetsPerExec + ";" + diskReadsPerExec + ";" + cpuTimePerExec + ";"
				+ elapsedTimePerExec + ";" + sqlFullText + nl + explainPlan + nl;
	}
}
