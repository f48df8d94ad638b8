package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
 * The purchase order line an issued item is booked on first in, first out (H2, Oracle mode): the
 * oldest received line of the product, size, grade and customer that still has items not booked.
 */
class PDPurchaseOrderLineTest {

	@Test
	void oldestReceivedLineWithItemsLeft() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:fifo;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID) values (1)");
				stmt.execute("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, CUSTOMER_LINK_ID) values (2, 44)");
				String pol = "insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
						+ "REQUESTEDGRADE_ID, QUANTITYRECEIVED, LASTRECEIVEDDATE) values ";
				stmt.execute(pol + "(11, 1, 10, 20, null, 2, DATE '2026-01-01')"); // all booked below
				stmt.execute(pol + "(12, 1, 10, 20, null, 3, DATE '2026-02-01')");
				stmt.execute(pol + "(13, 1, 10, 20, null, 3, DATE '2026-03-01')");
				stmt.execute(pol + "(14, 2, 10, 20, null, 1, DATE '2025-12-01')"); // the customer's
				stmt.execute(pol + "(15, 1, 10, 20, 9, 1, DATE '2025-11-01')"); // other grade
				stmt.execute(pol + "(16, 1, 10, 20, null, 1, null)"); // not received
				stmt.execute("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, PURCHASEORDERLINE_ID) values (100, 11)");
				stmt.execute("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, PURCHASEORDERLINE_ID) values (101, 11)");
				stmt.execute("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, PURCHASEORDERLINE_ID) values (102, 12)");
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDPurchaseOrderLine pd = new PDPurchaseOrderLine();
				assertEquals(12, pd.getPurchaseOrderLineForFIFO(-1, 10, 20, 3));
				assertEquals(15, pd.getPurchaseOrderLineForFIFO(-1, 10, 20, 9));
				assertEquals(14, pd.getPurchaseOrderLineForFIFO(44, 10, 20, 3));
				assertEquals(-1, pd.getPurchaseOrderLineForFIFO(-1, 10, 21, 3));
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}
}
