/*
 * Seeds customer 1 with a name in an in-memory H2 database in Oracle mode and passes an update
 * statement to PDDatabaseScript.validateDatabaseScript inside a nested transaction on the same
 * connection. The row is then read back with the raw connection, and the old name is expected, so
 * validation must report the script valid without leaving its change behind.
 */
package obvatia.dal.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.session.AppServer;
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
 * A database script is validated before it is stored or run, on the program's schema (H2, Oracle mode).
 */
class PDDatabaseScriptTest {

	@Test
	void validatingAScriptAppliesNothing() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:databasescript;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into CUSTOMER (CUSTOMER_ID, NAME) values (1, 'Hospital North')");
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				// A well-formed update of an existing row is expected to validate as true.
				assertTrue(new PDDatabaseScript().validateDatabaseScript("update CUSTOMER set NAME = 'changed' where CUSTOMER_ID = 1"));
				try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery("select NAME from CUSTOMER where CUSTOMER_ID = 1")) {
					rs.next();
					// The name is still "Hospital North" while the transaction is still open, so
					// validation left no change visible even on this connection.
					assertEquals("Hospital North", rs.getString(1));
				}
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}
}
