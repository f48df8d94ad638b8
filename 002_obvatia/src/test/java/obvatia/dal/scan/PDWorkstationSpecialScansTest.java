/*
 * Tests that special scans are stored per workstation through PDWorkstationSpecialScans and read
 * back by workstation ID through GenericManager.genericLoadAll. The delegate is registered in a
 * Spring context handed to Main so that the generic load can reach it. Rows flagged 'I' are
 * inserted, and a loaded row flagged 'D' and stored again is removed. The last two checks confirm
 * that the deletion on workstation 3 leaves workstation 4 untouched.
 */
package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.scan.WorkstationSpecialScans;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

/**
 * The special scans of a workstation, each naming its special scan, stored and loaded by the workstation's ID through the generic
 * child calls (H2, Oracle mode), as the workstation's delegate and its form do.
 */
class PDWorkstationSpecialScansTest {

	@Test
	void specialScansAreKeptPerWorkstation() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:wsspecialscans;MODE=Oracle");
				GenericApplicationContext context = new GenericApplicationContext()) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			PDWorkstationSpecialScans pd = new PDWorkstationSpecialScans();
			context.registerBean(IPDWorkstationSpecialScans.class, () -> pd);
			// The context must be refreshed before it is handed to Main, or the registered
			// delegate is not yet available.
			context.refresh();
			Main.setApplicationContext(context);
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				// Workstation 3 gets two scans (special scans 50 and 51) and workstation 4 gets
				// one (50), so the per-workstation counts at the end can differ.
				pd.storeAll(3, scans(2));
				pd.storeAll(4, scans(1));
				GenericManager mgr = new GenericManager() {
				};

				ArrayList<WorkstationSpecialScans> loaded = mgr.genericLoadAll(3, WorkstationSpecialScans.class);
				assertEquals(2, loaded.size());
				// The scans built below set no system user, so the 7 read back matches the session
				// profile set earlier.
				assertEquals(7, loaded.get(0).getSystemUserID());
				assertEquals(50, loaded.get(0).getSpecialScan().getID());
				// After this store, workstation 3 should drop from two rows to one, while
				// workstation 4 keeps its single row.
				loaded.get(0).setDbFlag('D');
				pd.storeAll(3, loaded);
				assertEquals(1, mgr.genericLoadAll(3, WorkstationSpecialScans.class).size());
				assertEquals(1, mgr.genericLoadAll(4, WorkstationSpecialScans.class).size());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				// Resetting the context keeps later tests from reaching this test's delegate.
				Main.setApplicationContext(null);
			}
		}
	}

	/** @return count new special scans, flagged for insertion */
	private static ArrayList<WorkstationSpecialScans> scans(int count) {
		ArrayList<WorkstationSpecialScans> scans = new ArrayList<WorkstationSpecialScans>();
		for (int i = 0; i < count; i++) {
			WorkstationSpecialScans wss = new WorkstationSpecialScans();
			wss.setDbFlag('I');
			// Special scan IDs count up from 50, so a count of 2 yields scans 50 and 51.
			wss.setSpecialScan(new obvatia.bl.scan.SpecialScan(50 + i));
			scans.add(wss);
		}
		return scans;
	}
}
