package obvatia.dal.transactiondebug;

/**
 * The executions of one SQL statement with bind variables, with what the database tells about it.
 */
public class SQLWithBindingsStatistics extends SQLStatistics {

	public SQLWithBindingsStatistics(String identifier, String sql, String sqlWithBindings, String stackTrace,
			long executionTime, String transactionInfo) {
		super(identifier, sql, sqlWithBindings, stackTrace, executionTime, transactionInfo);
	}

	@Override
	public int getType() {
		return 1;
	}

	/** @return the header line of the report */
	public static String getDisplayColumns() {
		return SQLStatistics.getDisplayColumns() + ";SQL ID;Buffer gets/Exec.;Disk reads/Exec.;CPU time/Exec.(s);"
				+ "Elapsed time/Exec.(s)";
	}

	public String toString() {
		String line = super.toString();
		line = line.substring(0, line.length() - System.getProperty("line.separator").length());
		if (getSqlInformation() == null || !getSqlInformation().isFetched())
			return line + ";;;;;" + System.getProperty("line.separator");
		return line + ";" + getSqlId() + ";" + getBufferGetsPerExec() + ";" + getDiskReadsPerExec() + ";"
				+ getCpuTimePerExec() + ";" + getElapsedTimePerExec() + System.getProperty("line.separator");
	}
}
