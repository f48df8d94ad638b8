/*
 * Checks the tag app's login against a web user on an in-memory H2 schema. The user's row stores a
 * password hashed by the encryption named in its PASSWORDENCRYPTION column. A Spring context is
 * built the way the server builds it. It is registered with Main, refreshed, and then cyclic
 * dependencies are injected. Inside a nested transaction on the H2 connection, the test makes
 * three login calls and compares their error codes. Afterwards it ends the transaction and clears
 * Main's context.
 */
package obvatia.bl.webservices.si;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.spring.DependencyInjector;
import obvatia.bl.Main;
import obvatia.util.ABSCripto;
import obvatia.util.ABSEncryptionFactory;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The tag app's login, taken from the application server's Spring context as ServerMgr builds it, on the
 * program's schema (H2, Oracle mode): the password is checked against the web user's stored hash.
 */
class SITagMobileWSTest {

	@Test
	void aWrongPasswordIsRefusedAndTheRightOneGetsPastTheCheck() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:sitag;MODE=Oracle");
				AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (PreparedStatement stmt = con.prepareStatement(
					"insert into WEBUSER (WEBUSER_ID, LOGINNAME, PASSWORD, PASSWORDENCRYPTION, ACTIVE, READONLY) values (5, 'tag', ?, ?, 'Y', 'N')")) {
				// The stored hash comes from the same named encryption that column two records,
				// with the row's ID 5 passed as the second argument.
				stmt.setString(1, new ABSEncryptionFactory().getABSEncryption("PBKDF2SHA256B64").encrypt("secret", 5));
				stmt.setString(2, "PBKDF2SHA256B64");
				stmt.executeUpdate();
			}
			context.register(DependencyInjector.class);
			context.scan("obvatia.bl", "obvatia.dal");
			// Main receives the context before refresh, so it is already set while the beans are
			// created.
			Main.setApplicationContext(context);
			context.refresh();
			// This step runs only after refresh, once every bean exists, and before the service is
			// used.
			context.getBean(DependencyInjector.class).postInjectCyclicDependencies();
			ISITagMobileWS ws = context.getBean(ISITagMobileWS.class);

			// The nested transaction gives the login calls below this H2 connection.
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				// The client sends its password through ABSCripto.encryptPassword. A wrong one
				// gives WU005.
				assertEquals("WU005", ws.loginWebUserSI("1", "tag", ABSCripto.encryptPassword("guess"), "phone").getErrorCode());
				// the right password passes; the user then has no customers
				assertEquals("WU004", ws.loginWebUserSI("1", "tag", ABSCripto.encryptPassword("secret"), "phone").getErrorCode());
				// A login name with no WEBUSER row gives WU001.
				assertEquals("WU001", ws.loginWebUserSI("1", "nobody", ABSCripto.encryptPassword("secret"), "phone").getErrorCode());
			} finally {
				AppServer.endNestedTransaction();
				// The context itself is closed by try-with-resources, and here Main drops its
				// reference to it.
				Main.setApplicationContext(null);
			}
		}
	}
}
