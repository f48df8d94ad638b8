/*
 * Seeds route control 1, driving on 2026-12-18, with two stops at delivery point 5: stop 100 for
 * customer 7 and stop 101 for customer 8. It then calls PDStop.existsStopForCustomer inside a
 * nested transaction on the same H2 connection. Each call changes only the stop or the date, so
 * each false result pins down one condition the lookup must meet.
 */
package obvatia.dal.billing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * The outscan asks whether the planned out stop is a stop of the customer on the day, on the
 * program's schema (H2, Oracle mode).
 */
class PDStopTest {

	@Test
	void thePlannedStopIsAStopOfTheCustomerOnItsDrivingDateOnly() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:stopforcustomer;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, DRIVINGDATE) values (1, DATE '2026-12-18')");
				stmt.execute("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, DELIVERYPOINT_ID) values (100, 1, 7, 5)");
				stmt.execute("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, DELIVERYPOINT_ID) values (101, 1, 8, 5)");
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDStop pdStop = new PDStop();
				// The same date is passed as both date arguments, which gives a window of a single
				// day.
				Date day = Date.valueOf("2026-12-18");
				// Customer 7 with its own stop 100 on the route's driving date meets every
				// condition.
				assertTrue(pdStop.existsStopForCustomer(7, 100, day, day));
				assertFalse(pdStop.existsStopForCustomer(7, 101, day, day), "another customer's stop");
				Date nextDay = Date.valueOf("2026-12-19");
				// One day after the route's driving date, stop 100 no longer matches.
				assertFalse(pdStop.existsStopForCustomer(7, 100, nextDay, nextDay), "another day");
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}
}
