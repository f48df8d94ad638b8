/*
 * Collects execution statistics for SQL statements as they run and renders them as a text report.
 * Each execution is recorded twice through updatesTotals, once in a map keyed by the statement
 * with bind variables and once in a map keyed by the completed statement. Each map is pruned by
 * dropping the entries with the smallest total execution time. display trims both maps to the
 * configured maximum and derives SQL information and top-SQL lists from them through
 * SQLInformation. It then concatenates one section per map, and most of the work runs under locks
 * taken on the map objects themselves.
 */
package obvatia.dal.transactiondebug;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SQLTracker
{
	/**
	 * Lazily created singleton; getInstance is synchronized so concurrent first calls build only
	 * one tracker.
	 */
	private static SQLTracker instance = null;
	/**
	 * Slack added to the configured maximum during recording, so pruning only starts once a map
	 * holds this many extra entries.
	 */
	private long cleanUpInterval = 5000;
	private HashMap allSqlComplete = new HashMap();
	private HashMap allSqlWithBindings = new HashMap();
	/**
	 * Filled and read only through SQLInformation, together with allSqlIds, when display runs.
	 */
	private HashMap allSqlInformation = new HashMap();
	private HashMap allSqlIds = new HashMap();

	private SQLTracker()
	{
	}

	public static synchronized SQLTracker getInstance()
	{
		if (instance == null)
			instance = new SQLTracker();
		return instance;
	}

	/**
	 * Swaps in four new empty maps, discarding all collected statistics and SQL information.
	 */
	public void reset()
	{
		allSqlComplete = new HashMap();
		allSqlWithBindings = new HashMap();
		allSqlInformation = new HashMap();
		allSqlIds = new HashMap();
	}

	public void updatesTotals(String sqlWithBindings, 
			                  String sqlComplete, 
			                  String stackTrace,
                              long executionTime,
                              String transactionInfo)
	{
		// The trace passes through ABSUtil.replaceLineBreaksTabs with an empty replacement before
		// it is hashed or stored, so both maps receive the same trace text.
		stackTrace = ABSUtil.replaceLineBreaksTabs(stackTrace, "");
		// type 1: statement with bind variables, type 0: completed statement
		update(allSqlWithBindings, 1, sqlWithBindings, 
			   sqlWithBindings, stackTrace, executionTime, transactionInfo);
		update(allSqlComplete, 0, sqlComplete, 
			   sqlWithBindings, stackTrace, executionTime, transactionInfo);
	}

	/**
	 * Looks up the statistic for one execution, creating it or adding the execution time to it,
	 * then prunes the map; sql is the grouping text, while sqlWithBindings is always passed on to
	 * the statistic.
	 */
	private void update(HashMap allSql, 
			            int type,
                        String sql, 
                        String sqlWithBindings, 
                        String stackTrace, 
                        long executionTime, 
                        String transactionInfo)
	{
		// The lookup, the insert and the pruning run as one step per map, so another thread
		// recording into the same map cannot interleave.
		synchronized(allSql)
		{
			// The key joins two decimal hash codes and the transaction info; for example, hash
			// codes 12 and -5 with info "T1" give "12-5T1", so executions differing only in trace
			// or transaction are grouped apart.
			String identifier = "" + sql.hashCode() + stackTrace.hashCode() + transactionInfo;
			SQLStatistics stat = (SQLStatistics)allSql.get(identifier);
			if (stat == null)
			{
				stat = SQLStatistics.create(type, identifier, sql, sqlWithBindings, stackTrace, executionTime, transactionInfo);
				allSql.put(identifier, stat);
			}
			else
				stat.update(executionTime);
			
			// remove the short executions
			removeShortestExecutionTimeEntries(allSql, 
					TransactionDebugLogger.getInstance().getShowGroupedMaxEntries() + cleanUpInterval);

		}
	}

	/**
	 * Does nothing until the map exceeds maxNumberEntries. With a configured maximum of 100,
	 * recording triggers at 5101 entries, and cleanupEntries then removes the 5001 smallest totals
	 * to get back to 100.
	 */
	private void removeShortestExecutionTimeEntries(HashMap allSql, long maxNumberEntries)
	{
		if (allSql.size() <= maxNumberEntries)
			return;
		try
		{
			// Sorting and removing work on a copy of the keys, because iterating the key set while
			// removing from the map would throw ConcurrentModificationException.
			List keys = new ArrayList(allSql.keySet());

			// Passed as a Map so the comparator, which needs a final parameter, can read the
			// statistics.
			Map langForComp = allSql;	
			sortEntriesAscending(keys, langForComp);
			cleanupEntries(allSql, keys);
			keys = null;
		}
		catch (Exception e)
		{
			// Any failure is only written to the executed-transactions log, and the map keeps its
			// current size.
			ExceptionHandlerServer.writeInExecutedTransactionsLog(e.getMessage());
		}
	}

	private void cleanupEntries(HashMap allSql, List keys)
	{
		Iterator i = keys.iterator();
		Object k = null;
		// The stop condition is the configured maximum itself, not the threshold that triggered
		// the cleanup, so each cleanup removes the keys from the front of the ascending list,
		// smallest totals first.
		while (allSql.size() > TransactionDebugLogger.getInstance().getShowGroupedMaxEntries())
			if (i.hasNext())
			{
				k = i.next();
				allSql.remove(k);
			}
	}

	/**
	 * Sorts the map entries by total execution time in the ascending order.
	 * 
	 * @param keys the list of keys.
	 * @param langForComp the map with elements
	 */
	private List sortEntriesAscending(List keys, final Map langForComp) 
	{
		Collections.sort(keys, new Comparator() 
		{
			public int compare(Object left, Object right) 
			{
				// Keys whose statistic is missing from the map are treated as having a total of 0.
				if (left == null || right == null)
					return -1;
				// extract from langForComp
				String leftKey = (String) left;
				String rightKey = (String) right;
				long leftValue = 0, rightValue = 0;
				SQLStatistics leftStat = (SQLStatistics) langForComp.get(leftKey);
				SQLStatistics rightStat = (SQLStatistics) langForComp.get(rightKey);
				if (leftStat != null)
					leftValue = leftStat.getTotalExecutionTime(); 
				if (rightStat != null)
					rightValue = rightStat.getTotalExecutionTime();
				if (leftValue < rightValue)
					return -1; // left < right
				else if (leftValue == rightValue)
					return 0;
				else
					return 1;
			}
		});
		return keys;
	}

	/**
	 * Sorts the map entries by total execution time in the descending order.
	 * 
	 * @param keys the list of keys.
	 * @param langForComp the map with elements
	 */
	private List sortEntriesDescending(List keys, final Map langForComp) 
	{
		// Reverses the ascending order, putting the largest totals first; display uses it so the
		// most expensive groups head each section.
		Collections.sort(keys, new Comparator() 
		{
			public int compare(Object left, Object right) 
			{
				if (left == null || right == null)
					return -1;
				// extract from langForComp
				String leftKey = (String) left;
				String rightKey = (String) right;
				long leftValue = 0, rightValue = 0;
				SQLStatistics leftStat = (SQLStatistics) langForComp.get(leftKey);
				SQLStatistics rightStat = (SQLStatistics) langForComp.get(rightKey);
				if (leftStat != null)
					leftValue = leftStat.getTotalExecutionTime(); 
				if (rightStat != null)
					rightValue = rightStat.getTotalExecutionTime();
				if (leftValue < rightValue)
					return 1; // left < right
				else if (leftValue == rightValue)
					return 0;
				else
					return -1;
			}
		});
		return keys;
	}

	public String display()
	{
		// The maximum is enforced here without the cleanUpInterval slack, so the report never
		// lists more grouped entries than configured.
		synchronized(allSqlWithBindings)
		{
			// just make sure that the requirements regarding number of entries is also observed
			removeShortestExecutionTimeEntries(allSqlWithBindings, 
					    TransactionDebugLogger.getInstance().getShowGroupedMaxEntries());
		}
		synchronized(allSqlComplete)
		{
			// just make sure that the requirements regarding number of entries is also observed
			removeShortestExecutionTimeEntries(allSqlComplete, 
					    TransactionDebugLogger.getInstance().getShowGroupedMaxEntries());
		}

		// update sql information
		SQLInformation.extractSQLInformation(allSqlIds, allSqlWithBindings, allSqlInformation);
		SQLInformation.extractSQLInformation(allSqlIds, allSqlComplete, allSqlInformation);
		
		// Each argument is an ordering expression handed to SQLInformation.getTopSQL along with
		// the collected SQL information; the five results feed the top-SQL sections below.
		HashMap allTopSqlBufferGets = SQLInformation.getTopSQL("ROUND((SUM(BUFFER_GETS)/SUM(EXECUTIONS)),0) DESC", 
															   allSqlInformation);
		HashMap allTopSqlDiskReads = SQLInformation.getTopSQL("ROUND((SUM(DISK_READS)/SUM(EXECUTIONS)),0)  DESC", 
															   allSqlInformation);
		HashMap allTopSqlCpuTime = SQLInformation.getTopSQL("ROUND((SUM(CPU_TIME)/SUM(EXECUTIONS)),0) DESC", 
															   allSqlInformation);
		HashMap allTopSqlElapsedTime = SQLInformation.getTopSQL("ROUND((SUM(ELAPSED_TIME)/SUM(EXECUTIONS)),0)  DESC", 
			   allSqlInformation);
		HashMap allTopSqlExecutions = SQLInformation.getTopSQL("SUM(EXECUTIONS) DESC", 
				   allSqlInformation);

		// Section headings use a literal CRLF, while the per-section helper uses the system line
		// separator.
		String toString = "";
		toString += "" + display("SQL Information", null, 
				new ArrayList(allSqlInformation.keySet()), 
				allSqlInformation);
		
		toString += "\r\n";
		toString += "Top SQL Statements executed by the Oracle database\r\n";
		toString += "\r\n";
		toString += display("Top SQL Information - Buffer Gets Per Execution", 
				SQLTopSqlStatistics.getDisplayColumns(), 
			    SQLTopSqlStatistics.sortEntriesDescBufferGets(
			    		new ArrayList(allTopSqlBufferGets.keySet()),
			    		allTopSqlBufferGets), 
			    allTopSqlBufferGets);

		toString += display("Top SQL Information - Disk Reads Per Execution", 
				SQLTopSqlStatistics.getDisplayColumns(), 
			    SQLTopSqlStatistics.sortEntriesDescDiskReads(
			    		new ArrayList(allTopSqlDiskReads.keySet()),
			    		allTopSqlDiskReads), 
			    		allTopSqlDiskReads);

		toString += display("Top SQL Information - Cpu Time Per Execution", 
				SQLTopSqlStatistics.getDisplayColumns(), 
			    SQLTopSqlStatistics.sortEntriesDescCpuTime(
			    		new ArrayList(allTopSqlCpuTime.keySet()),
			    		allTopSqlCpuTime), allTopSqlCpuTime);

		toString += display("Top SQL Information - Elapsed Time Per Execution", 
				SQLTopSqlStatistics.getDisplayColumns(), 
			    SQLTopSqlStatistics.sortEntriesDescElapsedTime(
			    		new ArrayList(allTopSqlElapsedTime.keySet()),
			    		allTopSqlElapsedTime), allTopSqlElapsedTime);

		toString += display("Top SQL Information - Executions", 
				SQLTopSqlStatistics.getDisplayColumns(), 
			    SQLTopSqlStatistics.sortEntriesDescExecutions(
			    		new ArrayList(allTopSqlExecutions.keySet()),
			    		allTopSqlExecutions), allTopSqlExecutions);
		
		toString += "\r\n";
		toString += "SQL Statements executed by this application server\r\n";
		toString += "\r\n";
		// Sorting and rendering stay under the map's lock, so entries recorded meanwhile cannot
		// change the map while its keys are copied and read.
		synchronized(allSqlWithBindings)
		{
		toString += display("Grouped statements, with bind variables", SQLWithBindingsStatistics.getDisplayColumns(), 
				sortEntriesDescending(
			            new ArrayList(allSqlWithBindings.keySet()),
					    allSqlWithBindings), 
					    allSqlWithBindings);		
		}
		synchronized(allSqlComplete)
		{
		toString += display("Grouped statements, completed", SQLStatistics.getDisplayColumns(), 
				sortEntriesDescending(
			            new ArrayList(allSqlComplete.keySet()),
					    allSqlComplete), 
					    allSqlComplete);
		}
		return toString;
	}

	/**
	 * Renders one section: the title, then the optional header when not null, then the text of
	 * each value whose shouldBeDisplayed returns true, in the order of keys; every value must
	 * implement SQLLogPresentation.
	 */
	private String display(String title, String header, 
			               List keys, 
			               HashMap allSql)
	{
		StringBuffer display = new StringBuffer("");
		display.append(title);
		display.append(System.getProperty("line.separator"));
		if (header != null)
		{
			display.append(header);
			display.append(System.getProperty("line.separator"));
		}
		// The section helper locks the map itself. In display, the same thread already holds this
		// lock for the last two sections, and Java monitors allow it to be taken again.
		synchronized(allSql)
		{
			Iterator it = keys.iterator();
			SQLLogPresentation stat = null;
			while(it.hasNext())
			{
				stat = (SQLLogPresentation)allSql.get(it.next());
				if (stat.shouldBeDisplayed())	
					display.append(stat.toString());
			}
		}
		display.append(System.getProperty("line.separator"));
		return display.toString();
	}
}
