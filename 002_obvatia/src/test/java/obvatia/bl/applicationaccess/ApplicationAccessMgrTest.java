package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.bl.Main;
import obvatia.bl.StartedServer;
import obvatia.bl.product.BundleProduct;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.ProductSize;
import obvatia.util.SelectionCriteria;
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
import java.nio.file.Path;
import java.util.ArrayList;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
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

	@TempDir
	static Path install;

	@Test
	void bundleProductsAreListedBySizeAndFinishingMethodAndCounted() throws Exception {
		String[] rows = { "insert into PRODUCT (PRODUCT_ID, CODE, SHORTDESCRIPTION, PACK, ACTIVE) values (3, 'TOWEL', 'Bath towel', 'N', 'Y')",
				"insert into PRODUCT_DESC (PRODUCT_ID, DESCRIPTION, LANGUAGE_ID) values (3, 'Towel', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, SHORTDESCRIPTION, PACK, ACTIVE) values (7, 'SHEET', 'Bed sheet', 'N', 'Y')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (4, 'S')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (5, 'M')",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, ACTIVE) values (3, 4, 'Y')",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, ACTIVE) values (3, 5, 'Y')",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, ACTIVE) values (7, 4, 'Y')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (12, 'F')",
				"insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (3, 12)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (6, 600, 'Hospital', 'Y')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
						+ "values (21, 6, 3, 5, 12)" };
		try (StartedServer server = new StartedServer(install, "bundletest", rows)) {
			IApplicationAccessMgr mgr = server.proxy.getApplicationAccessMgr();
			SelectionCriteria count = new SelectionCriteria();
			count.setBeginRow(0);
			// the towels of the short description: a row per size, counted
			assertEquals(2L, mgr.getDetailsBundleProducts(count, 0, 0, true, "towel").get(0));
			SelectionCriteria page = new SelectionCriteria();
			page.setBeginRow(1);
			page.setEndRow(50);
			ArrayList<?> all = mgr.getDetailsBundleProducts(page, 0, 0, true, null);
			// each size of the towel (by code) with its finishing method; the sheet has none and gives no row
			assertEquals("TOWEL M F, TOWEL S F", describe(all));
			assertEquals("TOWEL M F", describe(mgr.getDetailsBundleProducts(page, 6, 0, true, null)));
		}
	}

	private static String describe(ArrayList<?> bundleProducts) {
		StringBuilder sb = new StringBuilder();
		for (Object o : bundleProducts) {
			BundleProduct bp = (BundleProduct) o;
			sb.append(sb.length() == 0 ? "" : ", ").append(bp.getCode()).append(' ')
					.append(((ProductSize) bp.getAllProductSizes().get(0)).getCode()).append(' ')
					.append(((ProductFinishingMethod) bp.getAllProductFinishingMethods().get(0)).getCode());
		}
		return sb.toString();
	}
}
