package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.bl.Main;
import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.spring.DependencyInjector;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * A system user as the user maintenance keeps it, on the program's schema (H2, Oracle mode): stored
 * through the application access manager bean, found by name and password, changed; a wrong
 * password finds no user.
 */
class ApplicationAccessMgrTest {

	@Test
	void systemUserIsStoredFoundByPasswordAndChanged() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:applicationaccessmgr;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			ctx.register(DependencyInjector.class);
			ctx.scan("obvatia.bl", "obvatia.dal");
			Main.setApplicationContext(ctx);
			ctx.refresh();
			ctx.getBean(DependencyInjector.class).postInjectCyclicDependencies();
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(1));
			session.setCurrentLanguage(new Language(1));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				ApplicationAccessMgr mgr = ctx.getBean(ApplicationAccessMgr.class);
				SysUserProfile user = new SysUserProfile();
				user.setName("JDOE");
				user.setFullName("Jane Doe");
				user.setPassword("secret");
				user.setActive(true);
				user.setUserGroup(new UserGroup(1));
				user.setLanguage(new Language(1));
				// what addSystemUser stores; its refresh of the running server's user list needs a started server
				long id = mgr.genericCreate(user);

				SysUserProfile found = mgr.checkUserPassCombination("JDOE", "secret");
				assertEquals(id, found.getID());
				assertEquals("Jane Doe", found.getFullName());
				assertThrows(InvalidSysUserException.class, () -> mgr.checkUserPassCombination("JDOE", "wrong"));

				found.setFullName("Jane Smith");
				found.setPassword("secret");
				mgr.genericUpdate(found);
				assertEquals("Jane Smith", mgr.getSysUserProfile(id).getFullName());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}
}
