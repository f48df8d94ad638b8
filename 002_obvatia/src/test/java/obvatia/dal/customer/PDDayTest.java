/*
 * Loads days through PDDay after initialize, in an in-memory H2 database in Oracle mode. The
 * session has a user profile and current language 1, and the transaction runs on the same
 * connection. Day 8 is written straight into the DAY table after the first load, and loadInfo is
 * expected to find it. NoDataFoundException is expected for day 99, which never exists, and for
 * day 8 after remove(8).
 */
package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.NoDataFoundException;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * Days are loaded from the shared cache of all days (H2, Oracle mode): a day added after the cache was filled is
 * loaded, and a day that is not in the table, or no longer, is no data found.
 */
class PDDayTest {

	@Test
	void addedDaysAreLoadedAndMissingDaysAreNoDataFound() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:day;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			session.setCurrentLanguage(new Language(1));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDDay pd = new PDDay(new DescriptionObjectPDHelper());
				// initialize runs before any loadInfo call; day 1 comes from the schema script,
				// since the test inserts nothing before loading it.
				pd.initialize();
				Day monday = new Day(1);
				pd.loadInfo(monday, false);
				assertEquals(1, monday.getDayNumber());
				try (Statement stmt = con.createStatement()) {
					// Inserted with a plain statement, bypassing PDDay, so the next load shows
					// that a row added outside it is still found.
					stmt.execute("insert into DAY (DAY_ID, DAYNUMBER, SYSTEMUSER_ID) values (8, 8, 1)");
				}
				Day added = new Day(8);
				pd.loadInfo(added, false);
				assertEquals(8, added.getDayNumber());
				assertThrows(NoDataFoundException.class, () -> pd.loadInfo(new Day(99), false));
				// After remove(8), loading day 8 is expected to fail in the same way as the
				// never-present day 99.
				pd.remove(8);
				assertThrows(NoDataFoundException.class, () -> pd.loadInfo(new Day(8), false));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}
}
