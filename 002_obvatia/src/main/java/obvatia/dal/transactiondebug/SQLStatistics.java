package obvatia.dal.transactiondebug;

/**
 * The executions of one SQL statement, from one call path and transaction, by this application
 * server: how often it ran and how long it took. Type 0 groups the completed statements (with
 * their values), type 1 the statements with bind variables, type 2 the top statements of the
 * database.
 */
public class SQLStatistics implements SQLLogPresentation {

	private final String identifier;
	private final String sql;
	private final String sqlWithBindings;
	private final String stackTrace;
	private final String transactionInfo;
	private long executions;
	private long totalExecutionTime;
	private long maxExecutionTime;
	private SQLInformation sqlInformation;

	public SQLStatistics(String identifier, String sql, String sqlWithBindings, String stackTrace, long executionTime,
			String transactionInfo) {
		this.identifier = identifier;
		this.sql = sql;
		this.sqlWithBindings = sqlWithBindings;
		this.stackTrace = stackTrace;
		this.transactionInfo = transactionInfo;
		this.executions = 1;
		this.totalExecutionTime = executionTime;
		this.maxExecutionTime = executionTime;
	}

	/** creates the statistics of the given type with its first execution */
	public static SQLStatistics create(int type, String identifier, String sql, String sqlWithBindings, String stackTrace,
			long executionTime, String transactionInfo) {
		switch (type) {
		case 1:
			return new SQLWithBindingsStatistics(identifier, sql, sqlWithBindings, stackTrace, executionTime, transactionInfo);
		case 2:
			return new SQLTopSqlStatistics(identifier, sql, sqlWithBindings, stackTrace, executionTime, transactionInfo);
		default:
			return new SQLStatistics(identifier, sql, sqlWithBindings, stackTrace, executionTime, transactionInfo);
		}
	}

	/** adds one execution */
	public synchronized void update(long executionTime) {
		executions++;
		totalExecutionTime += executionTime;
		if (executionTime > maxExecutionTime)
			maxExecutionTime = executionTime;
	}

	public int getType() {
		return 0;
	}

	public String getSqlId() {
		return sqlInformation != null ? sqlInformation.getSqlId() : identifier;
	}

	public String getSql() {
		return sql;
	}

	public String getSqlWithBindings() {
		return sqlWithBindings;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public String getTransactionInfo() {
		return transactionInfo;
	}

	public long getTotalExecutionTime() {
		return totalExecutionTime;
	}

	/** @return the executions counted in the database when known, else those of this server */
	public Long getExecutions() {
		return sqlInformation != null && sqlInformation.isFetched() ? sqlInformation.getExecutions() : executions;
	}

	public double getBufferGetsPerExec() {
		return sqlInformation != null ? sqlInformation.getBufferGetsPerExec() : 0.0;
	}

	public double getDiskReadsPerExec() {
		return sqlInformation != null ? sqlInformation.getDiskReadsPerExec() : 0.0;
	}

	public double getCpuTimePerExec() {
		return sqlInformation != null ? sqlInformation.getCpuTimePerExec() : 0.0;
	}

	public double getElapsedTimePerExec() {
		return sqlInformation != null ? sqlInformation.getElapsedTimePerExec() : 0.0;
	}

	public SQLInformation getSqlInformation() {
		return sqlInformation;
	}

	public void setSqlInformation(SQLInformation sqlInformation) {
		this.sqlInformation = sqlInformation;
	}

	public boolean shouldBeDisplayed() {
		return true;
	}

	/** @return the header line of the report */
	public static String getDisplayColumns() {
		return "Executions;Total time(ms);Average time(ms);Max time(ms);SQL;Transaction;Stack trace";
	}

	public String toString() {
		return executions + ";" + totalExecutionTime + ";" + (totalExecutionTime / executions) + ";" + maxExecutionTime + ";"
				+ sql + ";" + transactionInfo + ";" + stackTrace + System.getProperty("line.separator");
	}
}
