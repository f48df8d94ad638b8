package obvatia.bl.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.session.AppServer;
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
