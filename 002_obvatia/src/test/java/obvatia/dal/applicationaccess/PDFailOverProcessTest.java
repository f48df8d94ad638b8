package obvatia.dal.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:failover;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				// servers 1 and 2 in cluster 10, server 3 in cluster 20
				stmt.execute("insert into APPSERVERCLUSTERCONTENT (APPSERVERCLUSTER_ID, APPLICATIONSERVER_ID) values (10, 1)");
				stmt.execute("insert into APPSERVERCLUSTERCONTENT (APPSERVERCLUSTER_ID, APPLICATIONSERVER_ID) values (10, 2)");
				stmt.execute("insert into APPSERVERCLUSTERCONTENT (APPSERVERCLUSTER_ID, APPLICATIONSERVER_ID) values (20, 3)");
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDFailOverProcess pd = new PDFailOverProcess();
				pd.createFailOverProcess(101, 1);
				pd.createFailOverProcess(102, 2);
				pd.createFailOverProcess(103, 3);
				assertEquals(Arrays.asList("101@1", "102@2"), list(pd.getAllFailOverProcesses(10)));

				try (Statement stmt = con.createStatement()) {
					stmt.execute("update FAILOVERPROCESS set TIMESTAMP = null");
				}
				pd.updateFailOverProcesses(1, new ArrayList<Long>(Arrays.asList(101L, 102L)));
				try (Statement stmt = con.createStatement();
						ResultSet rs = stmt.executeQuery("select PLANTPROCESS_ID from FAILOVERPROCESS where TIMESTAMP is not null")) {
					// only the process that server 1 runs is stamped
					rs.next();
					assertEquals(101, rs.getLong(1));
					assertEquals(false, rs.next());
				}

				pd.deleteFailOverProcess(102);
				pd.deleteFailOverProcessesForApplicationServer(3);
				assertEquals(Arrays.asList("101@1"), list(pd.getAllFailOverProcesses(10)));
				assertEquals(Arrays.asList(), list(pd.getAllFailOverProcesses(20)));
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}

	private static ArrayList<String> list(ArrayList<FailOverProcess> processes) {
		ArrayList<String> result = new ArrayList<String>();
		for (FailOverProcess p : processes)
			result.add(p.getPlantProcessID() + "@" + p.getApplicationServer().getID());
		return result;
	}
}
