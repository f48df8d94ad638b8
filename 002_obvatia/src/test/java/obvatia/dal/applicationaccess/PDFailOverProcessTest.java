/*
 * Tests for the data-access classes of failover, cluster content and the process log, each run on
 * its own named in-memory H2 database that is built from the classpath schema script and seeded
 * with plain JDBC. Each test then opens a nested transaction on that same connection and calls
 * delegates that are never handed the connection. The nested transaction is ended in a finally
 * block, so a failed assertion still closes it. Results are turned into strings so that one
 * equality check covers both contents and order.
 */
package obvatia.dal.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * The failover table of the load balancer on the program's schema (H2, Oracle mode): the master of
 * a cluster sees the processes that the servers of its cluster run, each with its server.
 */
class PDFailOverProcessTest {

	@Test
	void masterSeesTheProcessesOfItsClusterUntilTheyEnd() throws Exception {
		// A named in-memory H2 database lives only while a connection to it is open, so closing
		// this connection at the end of the try discards all rows. The distinct names keep the
		// tests from seeing each other's data.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:failover;MODE=Oracle")) {
			// If the script is not on the classpath, getResourceAsStream returns null and the
			// InputStreamReader constructor throws NullPointerException before any test step runs.
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				// servers 1 and 2 in cluster 10, server 3 in cluster 20
				stmt.execute("insert into APPSERVERCLUSTERCONTENT (APPSERVERCLUSTER_ID, APPLICATIONSERVER_ID) values (10, 1)");
				stmt.execute("insert into APPSERVERCLUSTERCONTENT (APPSERVERCLUSTER_ID, APPLICATIONSERVER_ID) values (10, 2)");
				stmt.execute("insert into APPSERVERCLUSTERCONTENT (APPSERVERCLUSTER_ID, APPLICATIONSERVER_ID) values (20, 3)");
			}
			// The delegates below are given no connection, so they run on the transaction started
			// here and see the rows seeded above.
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDFailOverProcess pd = new PDFailOverProcess();
				pd.createFailOverProcess(101, 1);
				pd.createFailOverProcess(102, 2);
				// Process 103 runs on server 3, which belongs only to cluster 20, so the cluster
				// 10 query must leave it out.
				pd.createFailOverProcess(103, 3);
				// The expected list is ordered, so this also checks that the rows come back as 101
				// then 102.
				assertEquals(Arrays.asList("101@1", "102@2"), list(pd.getAllFailOverProcesses(10)));

				try (Statement stmt = con.createStatement()) {
					// Clearing every stamp first means the query below sees only stamps written by
					// the update call.
					stmt.execute("update FAILOVERPROCESS set TIMESTAMP = null");
				}
				// Both process IDs are passed with server 1, but 102 runs on server 2, so a
				// correct update stamps only 101.
				pd.updateFailOverProcesses(1, new ArrayList<Long>(Arrays.asList(101L, 102L)));
				try (Statement stmt = con.createStatement();
						ResultSet rs = stmt.executeQuery("select PLANTPROCESS_ID from FAILOVERPROCESS where TIMESTAMP is not null")) {
					// only the process that server 1 runs is stamped
					rs.next();
					assertEquals(101, rs.getLong(1));
					assertEquals(false, rs.next());
				}

				// One row is removed by process ID and another by server, which leaves only 101 in
				// cluster 10 and nothing in cluster 20.
				pd.deleteFailOverProcess(102);
				pd.deleteFailOverProcessesForApplicationServer(3);
				assertEquals(Arrays.asList("101@1"), list(pd.getAllFailOverProcesses(10)));
				assertEquals(Arrays.asList(), list(pd.getAllFailOverProcesses(20)));
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}

	/** A server of a cluster is loaded with its status (the load query of the delegate is set). */
	@Test
	void serverOfAClusterIsLoadedWithItsStatus() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:clustercontent;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into APPSERVERCLUSTERCONTENT (APPSERVERCLUSTER_ID, APPLICATIONSERVER_ID, ACTUALSTATUS) values (10, 1, 2)");
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				// Server ID 1 and cluster 10 together name the one seeded row, whose ACTUALSTATUS
				// is 2.
				AppServerClusterContent content = new AppServerClusterContent(1);
				content.setAppServerCluster(new AppServerCluster(10));
				new PDAppServerClusterContent().load(content);
				assertEquals(2, content.getActualStatus());
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}

	/** The process log lists each job once, with or without a plant process or dialog, with its counts of warnings, errors and lines. */
	@Test
	void processLogListsEachJobOnceWithItsCounts() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:processlog;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into PROCESS (PROCESS_ID, DESCRIPTION) values (9001, 'Billing')");
				stmt.execute("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID) values (5, 1, 9001)");
				stmt.execute("insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANT_ID) values (1, 1)");
				stmt.execute("insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANT_ID, PLANTPROCESS_ID) values (2, 1, 5)");
				stmt.execute("insert into ABSLOGPROCESSJOBPART (ABSLOGPROCESSJOBPART_ID, ABSLOGPROCESSJOB_ID) values (10, 1)");
				stmt.execute("insert into ABSLOGPROCESSJOBPART (ABSLOGPROCESSJOBPART_ID, ABSLOGPROCESSJOB_ID) values (11, 2)");
				// The pre-increment gives the four lines IDs 1 to 4. All of them go to part 10 of
				// job 1, so job 2 has no lines and is expected as 0/0/0.
				int line = 0;
				for (int priority : new int[] { 1, 2, 3, 3 })
					stmt.execute("insert into ABSLOGPROCESSJOBLINE (ABSLOGPROCESSJOBLINE_ID, ABSLOGPROCESSJOBPART_ID, PRIORITY) values (" + ++line + ", 10, " + priority + ")");
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				ArrayList<String> jobs = new ArrayList<String>();
				// getCollection returns untyped elements, so each one is cast.
				for (Object o : new PDAbsLogProcessJob().getCollection(null)) {
					AbsLogProcessJob job = (AbsLogProcessJob) o;
					jobs.add(job.getID() + " " + job.getPlant().getCode() + " " + (job.getPlantProcess() == null ? "-" : job.getPlantProcess().getProcess().getDescription())
							+ " " + job.getNoOfWarnings() + "/" + job.getNoOfErrors() + "/" + job.getNoOfLines());
				}
				assertEquals(Arrays.asList("1 MAIN - 1/2/4", "2 MAIN Billing 0/0/0"), jobs);
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}

	/**
	 * Each process becomes "plantProcessID@serverID" in iteration order. For example, process 101
	 * on server 1 becomes "101@1".
	 */
	private static ArrayList<String> list(ArrayList<FailOverProcess> processes) {
		ArrayList<String> result = new ArrayList<String>();
		for (FailOverProcess p : processes)
			result.add(p.getPlantProcessID() + "@" + p.getApplicationServer().getID());
		return result;
	}
}
