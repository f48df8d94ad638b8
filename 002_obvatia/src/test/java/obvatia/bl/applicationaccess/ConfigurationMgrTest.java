package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.Main;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.spring.DependencyInjector;

import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;

import javax.naming.Context;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * A system setting as the settings screen keeps it, on the program's schema (H2, Oracle mode): read
 * through the configuration manager bean, changed, and the changed value is what the database and
 * the running server's settings then hold.
 */
class ConfigurationMgrTest {

	@Test
	void changedSettingIsStoredAndServedByTheServer() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:configurationmgr;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			ctx.register(DependencyInjector.class);
			ctx.scan("obvatia.bl", "obvatia.dal");
			Main.setApplicationContext(ctx);
			ctx.refresh();
			ctx.getBean(DependencyInjector.class).postInjectCyclicDependencies();
			AppServer server = new AppServer("localhost", 0, 0, null, false); // the server singleton, without data source or modules
			// a running server is one bound in a naming context; this one only takes the binding
			server.setContext((Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class }, (p, m, a) -> null));
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(1));
			session.setCurrentLanguage(new Language(1));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				server.buildSystemSettingsList(); // as the server reads them at its start
				ConfigurationMgr mgr = ctx.getBean(ConfigurationMgr.class);
				ArrayList<SystemSetting> settings = mgr.getAllSystemSettings(1, "LOGIN", "MAXINVALIDPASSWRETRIES", false);
				assertEquals(1, settings.size());
				SystemSetting setting = settings.get(0);
				assertEquals("3", setting.getValue());

				setting.setValue("5");
				mgr.updateSystemSetting(setting);
				assertEquals("5", mgr.getAllSystemSettings(1, "LOGIN", "MAXINVALIDPASSWRETRIES", false).get(0).getValue());
				assertEquals("5", String.valueOf(server.getSettingValue(new Plant(1), "MAXINVALIDPASSWRETRIES")));
			} finally {
				server.setContext(null);
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}
}
