/*
 * Seeds route control 7 and four delivery scans in an in-memory H2 database in Oracle mode, runs
 * PDRouteControl.fillWearerAccountabilityHist twice for route 7 and reads WEARERACCOUNTABILITYHIST
 * back as one string. A session with a user profile and a transaction on the same connection are
 * opened before the calls and closed in reverse order in finally. The single expected row shows
 * the scans summed per customer, wearer, product and size, stamped with the route's driving date,
 * and not doubled by the second run.
 */
package obvatia.dal.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * Before a route goes to the drivers' devices, what its wearers are delivered is recorded per
 * wearer, product and size (H2, Oracle mode).
 */
class PDRouteControlWearerAccountabilityTest {

	@Test
	void garmentsScannedOutForWearersOnTheRouteAreCountedOnceAfterARepeatedRun() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:weareraccountability;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				// The driving date of route 7 is the date expected as DELIVERYDATE in the history
				// row.
				stmt.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, DRIVINGDATE) values (7, DATE '2026-12-14')");
				String scan = "insert into DELIVERYSCAN (ROUTECONTROL_ID, CUSTOMER_LINK_ID, WEAREREMPLOYMENT_LINK_ID, PRODUCT_LINK_ID, "
						+ "SIZEDEFINITION_LINK_ID, UNIQUEITEM_LINK_ID) values ";
				// Two scans of different unique items (1 and 2) for the same customer, wearer,
				// product and size give a delivered quantity of 2.
				stmt.execute(scan + "(7, 100, 200, 300, 400, 1)");
				stmt.execute(scan + "(7, 100, 200, 300, 400, 2)");
				// a pool item of no wearer, and an item of another route
				stmt.execute(scan + "(7, 100, null, 300, 400, 3)");
				// Scan 3 has no wearer and scan 4 is on route 8, so neither counts; with either
				// one included the quantity would be 3.
				stmt.execute(scan + "(8, 100, 200, 300, 400, 4)");
			}
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDRouteControl pd = new PDRouteControl();
				// The second call on the same route checks that repeating the fill leaves one row
				// with quantity 2, not two rows or a quantity of 4.
				pd.fillWearerAccountabilityHist(7);
				pd.fillWearerAccountabilityHist(7);
				try (Statement stmt = con.createStatement();
						ResultSet rs = stmt.executeQuery("select CUSTOMER_LINK_ID, WEAREREMPLOYMENT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
								+ "to_char(DELIVERYDATE, 'YYYY-MM-DD'), DELIVEREDQTY from WEARERACCOUNTABILITYHIST")) {
					// Each row becomes "customer wearer product size date qty;", so any extra row
					// would show up as a second segment in the string.
					StringBuilder rows = new StringBuilder();
					while (rs.next())
						rows.append(rs.getLong(1)).append(' ').append(rs.getLong(2)).append(' ').append(rs.getLong(3)).append(' ')
								.append(rs.getLong(4)).append(' ').append(rs.getString(5)).append(' ').append(rs.getInt(6)).append(';');
					assertEquals("100 200 300 400 2026-12-14 2;", rows.toString());
				}
			} finally {
				// The transaction ends before the session, the reverse of the order in which they
				// were started.
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}
}
