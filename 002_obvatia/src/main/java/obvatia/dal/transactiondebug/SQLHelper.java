package obvatia.dal.transactiondebug;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsServerTransactional;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Helper class for getting additional information about SQLs and SQL execution
 * plans from the DB.
 */
@Service
@Scope("prototype")
@AbsServerTransactional(doCommit = false)
public class SQLHelper implements MethodObject {

	/**
	 * Get from v$SQL referenced SQL information partially required for SQL
	 * trace (top 25 results).
	 * 
	 * @param sortArg
	 *            filter for top SQL result (sort by buffer get, disk reads, ...
	 *            etc.)
	 * @param allSqlInformation
	 *            already known SQL information
	 * @param allTopSql
	 *            to be filled with top SQL statistics
	 */
	@SuppressWarnings("all")
	public void retreiveSqlInfo(String sortArg,
			HashMap<String, SQLInformation> allSqlInformation,
			HashMap<String, SQLStatistics> allTopSql) {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();

			String sqlStatement = "SELECT sql_id, max(sql_text), "
					+ " round((SUM(buffer_gets)/SUM(executions)), 0), "
					+ "round((SUM(disk_reads)/SUM(executions)), 0), "
					+ "round((SUM(cpu_time)/1000000/SUM(executions)), 3) , "
					+ "round((SUM(elapsed_time)/1000000/SUM(executions)), 3), "
					+ "SUM(executions) FROM v$sql "
					+ "WHERE executions > 0 GROUP BY sql_id ORDER BY "
					+ sortArg;

			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();

			String _id = "";
			String _text = "";
			Double _bufferGetsPerExec = 0.0;
			Double _diskReadsPerExec = 0.0;
			Double _cpuTimePerExec = 0.0;
			Double _elapsedTimePerExec = 0.0;
			Long _executions = 0L;

			int count = 0;
			while (rs.next() && count < 25) {
				count++;
				_id = rs.getString(1);
				_text = rs.getString(2);
				_bufferGetsPerExec = rs.getDouble(3);
				_diskReadsPerExec = rs.getDouble(4);
				_cpuTimePerExec = rs.getDouble(5);
				_elapsedTimePerExec = rs.getDouble(6);
				_executions = rs.getLong(7);

				SQLInformation sqlInformation = allSqlInformation.get(_id);
				if (sqlInformation == null) {
					String explainPlan = getExplainPlan(con, _id);
					sqlInformation = new SQLInformation(_id, _text,
							_bufferGetsPerExec, _diskReadsPerExec,
							_cpuTimePerExec, _elapsedTimePerExec, _executions,
							explainPlan);
				}

				SQLStatistics topSql = allTopSql.get(_id);
				if (topSql == null) {
					topSql = SQLStatistics
							.create(2, _id,
									_text, _text, "", 0L, AppServer
											.getCurrentTransaction().toString());
					topSql.setSqlInformation(sqlInformation);
					allTopSql.put(_id, topSql);
				}
			}
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Get from v$SQL referenced SQL information for SQL trace (full
	 * information).
	 * 
	 * @param sqlQuery
	 *            SQL statement
	 * @param con
	 *            DB connection
	 * @return the SQL information, not marked as fetched if nothing was found
	 */
	public SQLInformation getSqlInformation(String sqlQuery, Connection con) {
		SQLInformation sqlInformation = new SQLInformation("?", "?", -1.0, -1.0,
				-1.0, -1.0, -1L, "?");
		sqlInformation.setFetched(false);

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			sqlQuery = sqlQuery.trim() + "%";
			String sqlStatement = "select sql_id, sql_fulltext, round((buffer_gets/executions), 0), "
					+ "round((disk_reads/executions), 0), "
					+ "round((cpu_time/1000000/executions), 3) , "
					+ "round((elapsed_time/1000000/executions), 3), executions "
					+ "from v$sql where sql_fulltext like ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, sqlQuery);
			rs = stmt.executeQuery();

			boolean sqlIds = false;
			String _id = "";
			String _fullText = "";
			Double _bufferGetsPerExec = 0.0;
			Double _diskReadsPerExec = 0.0;
			Double _cpuTimePerExec = 0.0;
			Double _elapsedTimePerExec = 0.0;
			Long _executions = 0L;

			if (rs.next()) {
				sqlIds = true;
				_id = rs.getString(1);
				_fullText = rs.getString(2);
				_bufferGetsPerExec += rs.getDouble(3);
				_diskReadsPerExec += rs.getDouble(4);
				_cpuTimePerExec += rs.getDouble(5);
				_elapsedTimePerExec += rs.getDouble(6);
				_executions += rs.getLong(7);
			}

			if (sqlIds) {
				String explainPlan = getExplainPlan(con, _id);
				sqlInformation = new SQLInformation(_id, _fullText,
						_bufferGetsPerExec, _diskReadsPerExec, _cpuTimePerExec,
						_elapsedTimePerExec, _executions, explainPlan);
				sqlInformation.setFetched(true);
			}

			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
		} catch (SQLException e) {
		} finally {
			DbUtils.close(rs, stmt);
		}

		return sqlInformation;
	}

	/**
	 * Extract SQL information from DB v$SQL.
	 * 
	 * @param allSqlIds
	 *            to be set during the execution
	 * @param allSql
	 *            list of SQLs to be looked up in DB
	 * @param allSqlInformation
	 *            to be set during the execution
	 * @param helper
	 *            instance of this class
	 */
	@SuppressWarnings("all")
	public void extractSQLInfo(HashMap<String, String> allSqlIds,
			HashMap<?, ? extends SQLStatistics> allSql,
			HashMap<String, SQLInformation> allSqlInformation, SQLHelper helper) {

		Connection con = Transaction.getConnection();
		// Get SQL information
		Iterator<SQLStatistics> it = (Iterator<SQLStatistics>) allSql.values()
				.iterator();
		SQLStatistics stat = null;
		while (it.hasNext()) {
			stat = it.next();
			if (stat.shouldBeDisplayed()) {
				String sqlText = stat.getSqlWithBindings();
				SQLInformation sqlInformation = null;

				if (!allSqlIds.containsKey(sqlText)) {
					sqlInformation = getSqlInformation(sqlText, con);
					if (sqlInformation != null) {
						allSqlIds.put(sqlText, sqlInformation.getSqlId());
					}
				} else {
					String sqlId = allSqlIds.get(sqlText);
					sqlInformation = allSqlInformation.get(sqlId);
				}

				if (sqlInformation != null) {
					stat.setSqlInformation(sqlInformation);

					if (!allSqlInformation.containsKey(sqlInformation.getSqlId())) {
						allSqlInformation.put(sqlInformation.getSqlId(),
								sqlInformation);
					}
				}
			}
		}
	}

	/**
	 * Get execution plan of a referenced already executed SQL from DB v$SQL.
	 * @param con DB connection
	 * @param sqlId ID of the SQL in question
	 * @return the execution plan lines
	 */
	public String getExplainPlan(Connection con, String sqlId) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuffer explainPlan = new StringBuffer();

		try {
			String sqlStatement = "select PLAN_TABLE_OUTPUT "
					+ "from TABLE(dbms_xplan.display_cursor(?))";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, sqlId);
			rs = stmt.executeQuery();

			while (rs.next()) {
				explainPlan.append(rs.getString(1));
				explainPlan.append("\r\n");
			}
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;

		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			DbUtils.close(rs, stmt);
		}

		return explainPlan.toString();
	}

}
