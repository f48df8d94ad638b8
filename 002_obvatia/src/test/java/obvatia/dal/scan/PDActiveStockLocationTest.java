package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * The active stock location an item is put in at inscan (H2, Oracle mode): the first by priority
 * that fits its size, that its customer, product and size may share, and whose delivery schemes
 * meet those of the item's delivery lines.
 */
class PDActiveStockLocationTest {

	@Test
	void firstFreeFittingLocationByPriority() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:asl;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				String asl = "insert into ACTIVESTOCKLOCATION (ACTIVESTOCKLOCATION_ID, BUSINESSUNIT_ID, ACTIVE, PRIORITY, MAXIMUMWIDTH, "
						+ "MAXIMUMLENGTH, MULTIPLESTORAGEALLOWED, MULTIPLECUSTOMERSALLOWED, MULTIPLEPRODUCTSIZEALLOWED) values ";
				stmt.execute(asl + "(1, 1, 'Y', 1, 50, 0, 'N', 'N', 'N')"); // too narrow
				stmt.execute(asl + "(2, 1, 'Y', 2, 0, 0, 'Y', 'N', 'Y')"); // shared, one customer only
				stmt.execute(asl + "(3, 1, 'Y', 3, 0, 0, 'N', 'N', 'N')"); // kept for delivery scheme 7
				stmt.execute(asl + "(4, 1, 'Y', 4, 0, 0, 'N', 'N', 'N')");
				stmt.execute(asl + "(5, 2, 'Y', 0, 0, 0, 'N', 'N', 'N')"); // other business unit
				stmt.execute("insert into UNIQUEITEM (UNIQUEITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID, RELATEDCUSTOMER_ID, ACTIVESTOCKLOCATION_ID) "
						+ "values (100, 10, 20, 44, 2)");
				stmt.execute("insert into ACTIVESTOCKLOCATIONDELSCHEME (ACTIVESTOCKLOCATION_ID, DELIVERYSCHEME_ID) values (3, 7)");
				stmt.execute("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, DELIVERYSCHEME_ID) values (5, 8)");
				stmt.execute("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, DELIVERYSCHEME_ID) values (6, 7)");
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDActiveStockLocation pd = new PDActiveStockLocation();
				assertEquals(4, pd.getAvailableActiveStockLocation(1, 45, 10, 20, 60, 0, "(5)", "").getID());
				// the same customer may share location 2
				assertEquals(2, pd.getAvailableActiveStockLocation(1, 44, 11, 21, 60, 0, "(5)", "").getID());
				// a delivery line with scheme 7 opens location 3
				assertEquals(3, pd.getAvailableActiveStockLocation(1, 45, 10, 20, 60, 0, "(5,6)", "(1,3)").getID());
				try (Statement stmt = con.createStatement()) {
					stmt.execute("insert into UNIQUEITEM (UNIQUEITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID, ACTIVESTOCKLOCATION_ID) values (101, 10, 20, 4)");
				}
				assertNull(pd.getAvailableActiveStockLocation(1, 45, 10, 20, 60, 0, "", ""));
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}
}
