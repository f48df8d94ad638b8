package obvatia.bl.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.ScanMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.spring.DependencyInjector;
import obvatia.dal.Transaction;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The product conversion of the product wizard on the program's schema (H2, Oracle mode): a test
 * run only counts, a real run moves the lines of the product size, the unique items only within
 * the plant.
 */
class ProductMgrTest {

	@Test
	void conversionMovesTheProductSizeAndTheUniqueItemsOfThePlantOnly() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:productmgr;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into BUSINESSUNIT (BUSINESSUNIT_ID, PLANT_ID) values (901, 10)");
				stmt.execute("insert into BUSINESSUNIT (BUSINESSUNIT_ID, PLANT_ID) values (902, 20)");
				stmt.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (1, 5, 7)");
				stmt.execute("insert into UNIQUEITEM (UNIQUEITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID, BUSINESSUNIT_ID) values (1, 5, 7, 901)");
				stmt.execute("insert into UNIQUEITEM (UNIQUEITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID, BUSINESSUNIT_ID) values (2, 5, 7, 902)");
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				ProductMgr mgr = new ProductMgr();
				File log = mgr.convertProduct(null, 5, 6, 7, 8, 10, false, true);
				assertTrue(Files.readAllLines(log.toPath()).contains("UNIQUEITEM: 1"));
				assertEquals("5/7 5/7 5/7", products(con));

				mgr.convertProduct(null, 5, 6, 7, 8, 10, false, false);
				assertEquals("6/8 6/8 5/7", products(con));
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}

	/**
	 * The treatment types offered for a garment scanned into a cleanroom batch: those of the check scheme of its
	 * customer's product line for its number of washes, else those of its product's scheme in the plant.
	 */
	@Test
	void treatmentTypesOfAGarmentComeFromItsProductLineElseItsProduct() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:producttreatments;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				for (String sql : new String[] { "insert into TREATMENTTYPE (TREATMENTTYPE_ID, CODE, ACTIVE) values (1, 'STERILE', 'Y')",
						"insert into TREATMENTTYPE (TREATMENTTYPE_ID, CODE, ACTIVE) values (2, 'CHECK', 'Y')",
						"insert into TREATMENTCHECKSCHEME (TREATMENTCHECKSCHEME_ID, CODE, ACTIVE) values (1, 'LINE', 'Y')",
						"insert into TREATMENTCHECKSCHEME (TREATMENTCHECKSCHEME_ID, CODE, ACTIVE) values (2, 'PRODUCT', 'Y')",
						"insert into TREATMENTCHECKSCHEMEDETAIL (TREATMENTCHECKSCHEMEDETAIL_ID, TREATMENTCHECKSCHEME_ID, NUMBEROFWASHESFROM, NUMBEROFWASHESTO, "
								+ "TREATMENTTYPE_ID) values (1, 1, 0, 10, 1)",
						"insert into TREATMENTCHECKSCHEMEDETAIL (TREATMENTCHECKSCHEMEDETAIL_ID, TREATMENTCHECKSCHEME_ID, NUMBEROFWASHESFROM, NUMBEROFWASHESTO, "
								+ "TREATMENTTYPE_ID) values (2, 1, 11, 99, 2)",
						"insert into TREATMENTCHECKSCHEMEDETAIL (TREATMENTCHECKSCHEMEDETAIL_ID, TREATMENTCHECKSCHEME_ID, TREATMENTTYPE_ID) values (3, 2, 2)",
						"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, TREATMENTCHECKSCHEME_ID) "
								+ "values (1, 6, 5, 7, 1)",
						"insert into PLANTPRODUCTSETTINGS (PRODUCT_ID, PLANT_ID, TREATMENTCHECKSCHEME_ID) values (5, 1, 2)",
						"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, RELATEDCUSTOMER_ID, WASHESTOTAL) values (1, 'A1', 5, 7, 6, 3)",
						"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, RELATEDCUSTOMER_ID, WASHESTOTAL) values (2, 'B2', 5, 7, 8, 3)" })
					stmt.execute(sql);
			}
			ctx.register(DependencyInjector.class);
			ctx.scan("obvatia.bl", "obvatia.dal");
			Main.setApplicationContext(ctx);
			ctx.refresh();
			ctx.getBean(DependencyInjector.class).postInjectCyclicDependencies();
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(1));
			session.setCurrentLanguage(new Language(1));
			session.setBusinessUnit(new BusinessUnit(1));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				ScanMgr scanMgr = ctx.getBean(ScanMgr.class);
				assertEquals("STERILE", scanMgr.getTreatmentTypesForUIForInscanInCleanroomBatch("A1").get(0).getCode());
				assertEquals("CHECK", scanMgr.getTreatmentTypesForUIForInscanInCleanroomBatch("B2").get(0).getCode());
				assertEquals(1, scanMgr.getTreatmentTypesForUIForInscanInCleanroomBatch("B2").size());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/** @return product/size of the product list line and of unique items 1 and 2 */
	private static String products(Connection con) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select PRODUCT_ID, SIZEDEFINITION_ID from (select 0 K, PRODUCT_ID, SIZEDEFINITION_ID "
						+ "from PRODUCTLISTPERCUSTOMER union all select UNIQUEITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID from UNIQUEITEM) order by K")) {
			while (rs.next())
				sb.append(sb.length() == 0 ? "" : " ").append(rs.getLong(1)).append('/').append(rs.getLong(2));
		}
		return sb.toString();
	}
}
