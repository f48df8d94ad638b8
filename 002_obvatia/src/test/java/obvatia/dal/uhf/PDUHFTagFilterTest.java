/*
 * Checks PDUHFTagFilter against an in-memory H2 database in Oracle mode, built from the schema
 * script on the classpath. The connection is registered with AppServer as a nested transaction.
 * The rows inserted through plain JDBC on that same connection are the ones the persistence class
 * reads back. endNestedTransaction runs in finally, so a failed assertion does not leave the
 * transaction open.
 */
package obvatia.dal.uhf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.session.AppServer;
import obvatia.bl.uhf.UHFTagFilter;
import obvatia.dal.Transaction;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * The UHF tag filters that the readers' scanning filters load (H2, Oracle mode): each with its scan
 * prefix and whether it marks the tags of containers.
 */
class PDUHFTagFilterTest {

	@Test
	void filtersAreReadWithTheirPrefixAndContainerFlag() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:uhftagfilter;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDUHFTagFilter pd = new PDUHFTagFilter();
				// Checked before any insert: an empty table has no filter marked for container
				// tags.
				assertFalse(pd.existsUHFTagForContainers());
				try (Statement stmt = con.createStatement()) {
					// Row 1 is a plain prefix filter ('N'); row 2 is the one marked as a container
					// tag ('Y').
					stmt.execute("insert into UHFTAGFILTER (UHFTAGFILTER_ID, SCANPREFIXFILTER, CONTAINERTAG) values (1, 'E200', 'N')");
					stmt.execute("insert into UHFTAGFILTER (UHFTAGFILTER_ID, SCANPREFIXFILTER, CONTAINERTAG) values (2, 'C0', 'Y')");
				}
				// With null as the argument both rows come back, and the asserts rely on their
				// order: ID 1 first, then ID 2.
				List<UHFTagFilter> filters = pd.getCollection(null);
				assertEquals(2, filters.size());
				assertEquals("E200", filters.get(0).getScanPrefixFilter());
				assertFalse(filters.get(0).isContainerTag());
				assertEquals(2, filters.get(1).getID());
				assertTrue(filters.get(1).isContainerTag());
				// Now true, because of row 2's 'Y'.
				assertTrue(pd.existsUHFTagForContainers());
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}
}
