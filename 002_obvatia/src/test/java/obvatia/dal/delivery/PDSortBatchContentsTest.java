/*
 * Checks that reading sort batch contents fills each entry's wearer with the search name and
 * emblem name from the wearer row. It uses an H2 database in Oracle mode built from the shared
 * schema script. The rows are inserted on the raw connection first, and the read then runs inside
 * a nested transaction on that same connection.
 */
package obvatia.dal.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.delivery.SortBatchContents;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.util.SelectionCriteria;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * The contents of a sort batch carry the search name and emblem name of each item's wearer (H2, Oracle mode).
 */
class PDSortBatchContentsTest {

	@Test
	void contentsCarryTheWearersNames() throws Exception {
		// The in-memory database lives only while this connection is open, so closing it at the
		// end of the block drops every row, and its own name keeps it apart from the other tests'
		// databases.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:sortbatchcontents;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into WEARER (WEARER_ID, WEARERNUMBER, SEARCHNAME, EMBLEMNAME) values (3, 301, 'SMITH JOHN', 'John')");
				stmt.execute("insert into LOCKER (LOCKER_ID, BANK, LOCKER) values (4, 'B1', 'L17')");
				stmt.execute("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, LOCKER_ID) values (5, 3, 4)");
				stmt.execute("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID) values (6, 5)");
				// The rows form a chain: wearer 3 to employment 5 with locker 4, item 6 to
				// employment 5, and the content row to item 6 and wearer 3.
				stmt.execute("insert into SORTBATCHCONTENTS (SORTBATCHCONTENTS_ID, SORTBATCH_ID, UNIQUEITEM_ID, WEARER_ID) values (1, 2, 6, 3)");
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				// A fresh criteria object brings back the single inserted content row, hence the
				// size of 1.
				ArrayList<?> contents = new PDSortBatchContents().getCollection(new SelectionCriteria());
				assertEquals(1, contents.size());
				SortBatchContents sbc = (SortBatchContents) contents.get(0);
				assertEquals("SMITH JOHN", sbc.getWearer().getSearchName());
				assertEquals("John", sbc.getWearer().getEmblemName());
			} finally {
				// Ends the nesting even when an assertion above fails.
				AppServer.endNestedTransaction();
			}
		}
	}
}
