/*
 * Tests data-access reads and writes around purchase order lines, work orders and pick lists
 * against an H2 database in Oracle mode loaded from the shared schema script. Each test seeds rows
 * with plain SQL, then runs the data-access calls inside a nested transaction opened through
 * AppServer on the same connection. The tests that write also open a nested session with user
 * profile 7 first and end the two in reverse order. The first test traces which purchase order
 * line wins. The others read back a stored work order flag and a created pick list line with its
 * origin.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.garment.PickList;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PickListLineOrigin;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * The purchase order line an issued item is booked on first in, first out (H2, Oracle mode): the
 * oldest received line of the product, size, grade and customer that still has items not booked.
 * A pick list line and its origin keep what the pick list generator gives them.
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
				// No line has size 21, and the result is -1.
				assertEquals(-1, pd.getPurchaseOrderLineForFIFO(-1, 10, 21, 3));
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}

	/** A work order marked printed by the work order status control keeps the mark, which the pick list generation reads. */
	@Test
	void workOrderKeepsThatItWasPrinted() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:printed;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, ORIGIN, TIMESTAMP) values (4, 40, 1, CURRENT_TIMESTAMP)");
			}
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			// The session is opened before the transaction and, in the finally block, closed after
			// it, so the two stay nested.
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDWorkOrder pd = new PDWorkOrder();
				// A fresh lookup by number follows the store, so the assertion does not rest on
				// the object changed here.
				obvatia.bl.garment.WorkOrder wo = pd.getWorkOrderByNumber(40);
				wo.setWorkOrderPrinted(true);
				pd.store(wo);
				assertTrue(pd.getWorkOrderByNumber(40).isWorkOrderPrinted());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}

	@Test
	void pickListLineAndOriginKeepTheWorkOrderLineTheyPick() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:picklist;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				// a mounting order (origin 10) of a pick list for work orders (origin 2)
				stmt.execute("insert into PICKLIST (PICKLIST_ID, ORIGIN) values (1, 2)");
				stmt.execute("insert into WORKORDER (WORKORDER_ID, ORIGIN) values (2, 10)");
				stmt.execute("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, QUANTITYORDERED) values (3, 2, 5)");
			}
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				// as PickListGenerator.createPickListLine and createPickListLineOrigin make them
				PickListLine line = new PickListLine(-1);
				line.setPickList(new PickList(1));
				line.setStockType(1);
				line.setQtyToPick(5);
				line.setLineNumber(1);
				new PDPickListLine().create(line);
				PickListLineOrigin origin = new PickListLineOrigin(-1);
				origin.setPickListLine(new PickListLine(line.getID()));
				// Base line type 10, table WORKORDERLINE and link 3 point the origin at the work
				// order line seeded above.
				origin.setBaseLineType(10);
				origin.setBaseLineTable("WORKORDERLINE");
				origin.setBaseLineTableLink(3);
				origin.setQtyToPick(5);
				new PDPickListLineOrigin().create(origin);

				// the confirmation of the mounting order finds the work order line through the origin
				ArrayList<?> lines = new PDWorkOrderLine().getWorkOrderLinesForMountingOrder(line.getID());
				assertEquals(1, lines.size());
				assertEquals(3, ((WorkOrderLine) lines.get(0)).getID());
				try (Statement stmt = con.createStatement();
						ResultSet rs = stmt.executeQuery("select PLL.LINENUMBER, PLO.QTYTOPICK from PICKLISTLINE PLL, PICKLISTLINEORIGIN PLO"
								+ " where PLO.PICKLISTLINE_ID = PLL.PICKLISTLINE_ID")) {
					assertTrue(rs.next());
					// Joining the two numbers into one string checks line number 1 and origin
					// quantity 5 in a single assertion.
					assertEquals("1/5", rs.getInt(1) + "/" + rs.getInt(2));
				}
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}
}
