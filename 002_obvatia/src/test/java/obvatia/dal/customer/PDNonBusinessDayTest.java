/*
 * Seeds two customers and four closed days in an in-memory H2 database in Oracle mode, then
 * queries PDNonBusinessDay inside a nested transaction on the same connection. NON_KEYWORDS in the
 * URL lets names such as VALUE, YEAR, MONTH and DAY be used as plain identifiers rather than read
 * as keywords.
 */
package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * The closed days of a customer (its plant's and its own) and the first business day of a stockroom, on the
 * program's schema (H2, Oracle mode).
 */
class PDNonBusinessDayTest {

	@Test
	void closedDaysAndFirstBusinessDay() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:nonbusinessday;MODE=Oracle;NON_KEYWORDS=VALUE,YEAR,MONTH,DAY")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				// Both customers get default business unit 1, matching PLANT_ID 1 of the closed
				// days; nothing else ties customer 2 to the plant-wide day of 2026-03-02.
				stmt.execute("insert into CUSTOMER (CUSTOMER_ID, DEFAULTBUSINESSUNIT_ID) values (1, 1)");
				stmt.execute("insert into CUSTOMER (CUSTOMER_ID, DEFAULTBUSINESSUNIT_ID) values (2, 1)");
				// a plant day, a day of customer 2, a day of customer 1, a day of stockroom 5
				stmt.execute("insert into NONBUSINESSDAY (NONBUSINESSDAY_ID, NONBUSINESSDAY, PLANT_ID, CLOSESTATUS, MOVEDAYS) values (1, DATE '2026-03-02', 1, 1, 0)");
				stmt.execute("insert into NONBUSINESSDAY (NONBUSINESSDAY_ID, NONBUSINESSDAY, CUSTOMER_ID, PLANT_ID, CLOSESTATUS, MOVEDAYS) values (2, DATE '2026-03-03', 2, 1, 1, 0)");
				stmt.execute("insert into NONBUSINESSDAY (NONBUSINESSDAY_ID, NONBUSINESSDAY, CUSTOMER_ID, PLANT_ID, CLOSESTATUS, MOVEDAYS) values (3, DATE '2026-03-04', 1, 1, 1, 0)");
				stmt.execute("insert into NONBUSINESSDAY (NONBUSINESSDAY_ID, NONBUSINESSDAY, STOCKROOM_ID, CLOSESTATUS, MOVEDAYS) values (4, DATE '2026-03-10', 5, 1, 0)");
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDNonBusinessDay pd = new PDNonBusinessDay();
				// For customer 2 in March, the expected days are the plant day 03-02 and its own
				// day 03-03; customer 1's 03-04 and stockroom 5's 03-10 are excluded. Comparing
				// sets means the order of the returned dates does not matter.
				assertEquals(new HashSet<Date>(Arrays.asList(Date.valueOf("2026-03-02"), Date.valueOf("2026-03-03"))),
						new HashSet<Object>(pd.getClosedDaysForCustomer(2, Date.valueOf("2026-03-01"), Date.valueOf("2026-03-31"))));
				// The plant day has CLOSESTATUS 1, and that is the value customer 2 gets for
				// 03-02.
				assertEquals(1, pd.getCloseStatusForCustomer(2, Date.valueOf("2026-03-02")));
				// Stockroom 5 is closed on 2026-03-10, so the first business day from that date is
				// the 11th.
				assertEquals(Date.valueOf("2026-03-11"), pd.getFirstBusinessDateForStockroom(5, Date.valueOf("2026-03-10")));
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}
}
