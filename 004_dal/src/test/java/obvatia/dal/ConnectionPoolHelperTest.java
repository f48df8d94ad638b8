/*
 * Runs the connection pool helper against an H2 TCP server started once for the class on a free
 * port, holding the schema read from a classpath script. Each test builds its own pool from
 * properties text, named by its own cache name, and destroys it in a finally block. The tests
 * check autocommit, used and available counts, Oracle-style SQL and error codes, and what happens
 * when the pool is exhausted.
 */
package obvatia.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import obvatia.util.MessageQueueThread;
import obvatia.util.PropertiesChecked;

import oracle.ucp.UniversalConnectionPoolException;

import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens pooled connections the way the report server does, to an H2 TCP server that holds the
 * program's schema, and runs Oracle SQL on them.
 */
class ConnectionPoolHelperTest {

	/**
	 * An in-memory database. DB_CLOSE_DELAY=-1 keeps it alive after the setup connection closes,
	 * so the pool's connections still find the schema.
	 */
	private static final String SID = "mem:pooltest;DB_CLOSE_DELAY=-1";

	private static Server server;
	private static MessageQueueThread log;

	@TempDir
	static Path logFolder;

	@BeforeAll
	static void startDatabase() throws Exception {
		// -ifNotExists lets a connection over TCP create the in-memory database.
		server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists").start();
		// Oracle mode is needed here so the schema script is parsed as Oracle SQL.
		try (Connection conn = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + server.getPort() + "/" + SID
				+ ";MODE=Oracle", "SA", "");
				Reader schema = new InputStreamReader(ConnectionPoolHelperTest.class.getClassLoader()
						.getResourceAsStream("obvatia/dal/schema.sql"), StandardCharsets.UTF_8)) {
			RunScript.execute(conn, schema);
		}
		// The log that the helper writes to, kept in the temporary folder.
		log = new MessageQueueThread(logFolder.toString() + File.separator, "ConnectionPoolHelperTest");
	}

	@AfterAll
	static void stopDatabase() {
		server.stop();
	}

	private static IAbsConnectionHelper createHelper(String cacheName, String settings) throws Exception {
		// The settings text is parsed as a properties file, one key per line.
		PropertiesChecked prop = new PropertiesChecked(null);
		prop.load(new ByteArrayInputStream(settings.getBytes(StandardCharsets.ISO_8859_1)));
		// The pool connects as SA with an empty password to the SID on this server's port, under
		// the given cache name.
		return ConnectionPoolHelper.createConnectionPoolHelper(log, prop, "thin", "", cacheName, SID, "SA", "",
				"localhost", server.getPort());
	}

	@Test
	void pooledConnectionRunsOracleSql() throws Exception {
		// At least 1 and at most 2 sessions, with a wait timeout of 1 for a free connection.
		IAbsConnectionHelper helper = createHelper("oraclesql",
				"DBMinNumberofSessions=1\nDBMaxNumberofSessions=2\nDBConnectionWaitTimeout=1\n");
		try {
			Connection conn = helper.openCon();
			// Autocommit is off, so the inserts stay uncommitted until the rollback below.
			assertFalse(conn.getAutoCommit());
			assertEquals(1, helper.getNumberOfUsedConnections());
			try (Statement stmt = conn.createStatement()) {
				// The settings inserted below name this group.
				stmt.execute("insert into SETTINGGROUP (GROUPNAME) values ('General')");
				String insert = "insert into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) "
						+ "values (?, 1, 'General', ?, 'S')";
				try (PreparedStatement ps = conn.prepareStatement(insert)) {
					ps.setString(1, "A");
					// A null value, so the NVL query below must return 'none'.
					ps.setString(2, null);
					ps.executeUpdate();
					ps.setString(1, "B");
					ps.setString(2, "b");
					ps.executeUpdate();
					// The persistence code tells a duplicate by Oracle's DUP_VAL_ON_INDEX code.
					SQLException duplicate = assertThrows(SQLException.class, ps::executeUpdate);
					assertEquals(1, duplicate.getErrorCode());
				}
				ResultSet rs = stmt.executeQuery("select NVL(VALUE, 'none') from SYSTEMSETTING where NAME = 'A'");
				rs.next();
				assertEquals("none", rs.getString(1));
				// ROWNUM is Oracle syntax; one matching row gives a count of 1.
				rs = stmt.executeQuery("select count(*) from SYSTEMSETTING where ROWNUM <= 1");
				rs.next();
				assertEquals(1, rs.getInt(1));
				rs = stmt.executeQuery("select SEQ_REPORTPARAM.NEXTVAL from DUAL");
				rs.next();
				long first = rs.getLong(1);
				rs = stmt.executeQuery("select SEQ_REPORTPARAM.NEXTVAL from DUAL");
				rs.next();
				// Two NEXTVAL calls differ by exactly 1.
				assertEquals(first + 1, rs.getLong(1));
			}
			// Discards the inserted rows, so the connection goes back to the pool without
			// uncommitted changes.
			conn.rollback();
			helper.closeConn(conn, false);
			// After closeConn, the one lent connection counts as available again.
			assertEquals(0, helper.getNumberOfUsedConnections());
			assertEquals(1, helper.getNumberOfAvailableConnections());
		} finally {
			// Runs even when an assertion fails, so no pool outlives its test.
			helper.destroyConnectionPool();
		}
	}

	@Test
	void exhaustedPoolEndsInSqlException() throws Exception {
		IAbsConnectionHelper helper = createHelper("exhausted",
				"DBMinNumberofSessions=1\nDBMaxNumberofSessions=1\nDBConnectionWaitTimeout=1\n");
		try {
			Connection conn = helper.openCon();
			// The only connection is held, so the second request fails once the wait timeout ends.
			// The pool's own exception is the cause.
			SQLException ex = assertThrows(SQLException.class, helper::openCon);
			assertEquals(45064, assertInstanceOf(UniversalConnectionPoolException.class, ex.getCause()).getErrorCode());
			helper.closeConn(conn, false);
			// Once the connection is returned, the pool can lend it again.
			helper.closeConn(helper.openCon(), false);
		} finally {
			helper.destroyConnectionPool();
		}
	}
}
