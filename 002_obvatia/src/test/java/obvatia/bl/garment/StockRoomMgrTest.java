package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.product.Supplier;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.Session;
import obvatia.bl.session.AppServer;
import obvatia.bl.Main;
import obvatia.bl.StartedServer;
import obvatia.dal.Transaction;
import obvatia.spring.DependencyInjector;
import obvatia.dal.garment.IPDStockTransferHeader;
import obvatia.dal.garment.IPDStockTransferLine;
import obvatia.dal.garment.IPDStockTransferUniqueItem;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.PDPickListLine;
import obvatia.dal.garment.PDPickListLineLocation;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The internal supply chains of a stock definition per item as the supply chain table saves them, on
 * the program's schema (H2, Oracle mode): a save replaces the chains of the item and grade category.
 * A pick list takes its stock from the picking locations in their sequence, and a confirmed list of
 * which nothing was picked counts as cancelled. The garments of a push order go out on one stock
 * transfer, a line per product, size and grade, and are known as the push order's until received;
 * an open order goes on its customer's route and is ordered with its purchase order. Non-unique
 * items are issued from the customer's stock before the free stock, in the grade asked.
 */
class StockRoomMgrTest {

	@Test
	void savingTheSupplyChainsReplacesThoseOfTheItemAndGradeCategory() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:stockroommgr;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into INTERNALSUPPLYCHAIN (STOCKROOM_ID, SUPPLIER_ID, DEFINITIONLEVEL, STOCKDEFINITIONPERITEM_ID, GRADECATEGORY) "
						+ "values (1, 30, 2, 3, 1)");
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				StockRoomMgr mgr = new StockRoomMgr();
				mgr.updateInternalSupplyChains(new ArrayList<InternalSupplyChain>(Arrays.asList(chain(10), chain(11))));
				assertEquals("10 11 30", suppliers(con));

				mgr.updateInternalSupplyChains(new ArrayList<InternalSupplyChain>(Arrays.asList(chain(12))));
				assertEquals("12 30", suppliers(con));

				mgr.deleteInternalSupplyChains(1, 2, 0);
				assertEquals("30", suppliers(con));
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}

	@Test
	void aPickListTakesItsLocationsInSequenceAndIsCancelledWhenNothingWasPicked() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:picklist;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into LOCATIONTYPE (LOCATIONTYPE_ID, PICKINGLOCATION) values (1, 'Y')");
				stmt.execute("insert into LOCATIONTYPE (LOCATIONTYPE_ID, PICKINGLOCATION) values (2, 'N')");
				// reservation 9 in stock at locations 21 (sequence 2), 22 (sequence 1), 23 (empty) and 24 (no picking location)
				stmt.execute("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, LOCATIONTYPE_ID, PICKINGSEQUENCE) values (21, 1, 2)");
				stmt.execute("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, LOCATIONTYPE_ID, PICKINGSEQUENCE) values (22, 1, 1)");
				stmt.execute("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, LOCATIONTYPE_ID, PICKINGSEQUENCE) values (23, 1, 3)");
				stmt.execute("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, LOCATIONTYPE_ID, PICKINGSEQUENCE) values (24, 2, 0)");
				stmt.execute("insert into STOCKQUANTITY (STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (9, 21, 5)");
				stmt.execute("insert into STOCKQUANTITY (STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (9, 22, 3)");
				stmt.execute("insert into STOCKQUANTITY (STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (9, 23, 0)");
				stmt.execute("insert into STOCKQUANTITY (STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (9, 24, 7)");
				stmt.execute("insert into PICKLISTLINE (PICKLISTLINE_ID, PICKLIST_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QTYTOPICK, QTYPICKED) values (1, 4, 9, 1, 6, 0)");
				stmt.execute("insert into PICKLISTLINE (PICKLISTLINE_ID, PICKLIST_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QTYTOPICK, QTYPICKED) values (2, 4, 9, 1, 1, 0)");
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDPickListLine lines = new PDPickListLine();
				StringBuilder locations = new StringBuilder();
				for (PickListLineLocation location : lines.getCollectionForAllowedLocations(9, 1))
					locations.append(location.getStockRoomLocation().getID()).append(':').append(location.getQtyToPick()).append(' ');
				assertEquals("22:3 21:5 ", locations.toString());
				assertTrue(new PDPickListLineLocation().isPickListNonUnique(4));

				assertTrue(lines.areAllLinesCountedWithPickedZeroQty(4));
				try (Statement stmt = con.createStatement()) {
					stmt.execute("update PICKLISTLINE set QTYPICKED = 1 where PICKLISTLINE_ID = 2");
				}
				assertFalse(lines.areAllLinesCountedWithPickedZeroQty(4));
				assertFalse(lines.areAllLinesCountedWithPickedZeroQty(5));
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}

	@Test
	void aPushOrderShipsItsGarmentsOnOneTransfer() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:pushorder;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, PROCESSINGSTOCKROOM_ID, CUSTOMER_LINK_ID, ORIGIN, STATUS_ID) values (8, 800, 2, 6, 10, 981)");
				stmt.execute("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PURCHASEORDERLINE_ID) values (81, 8, 90)");
			}
			ctx.register(DependencyInjector.class);
			ctx.scan("obvatia.bl", "obvatia.dal");
			ctx.refresh();
			Main.setApplicationContext(ctx);
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				IPDWorkOrder pdWorkOrder = ctx.getBean(IPDWorkOrder.class);
				IPDStockTransferHeader pdHeader = ctx.getBean(IPDStockTransferHeader.class);
				IPDStockTransferLine pdLine = ctx.getBean(IPDStockTransferLine.class);
				IPDStockTransferUniqueItem pdItem = ctx.getBean(IPDStockTransferUniqueItem.class);
				WorkOrder pushOrder = pdWorkOrder.getWorkOrderForPushOrder(8);
				StockTransferHeader sth = pdHeader.createOrUpdateStockTransferHeaderForPushOrder(pushOrder);
				assertEquals(sth.getID(), pdHeader.createOrUpdateStockTransferHeaderForPushOrder(pushOrder).getID());
				assertEquals(2, sth.getSourceStockroom().getID());
				for (long item : new long[] { 5, 6 }) {
					StockTransferLine stl = pdLine.createOrUpdateStockTransferlineForPushOrder(sth.getID(), 1, 3, 4, 1);
					StockTransferUniqueItem stui = new StockTransferUniqueItem();
					stui.setStockTransferHeader(new StockTransferHeader(sth.getID()));
					stui.setStockTransferLine(new StockTransferLine(stl.getID()));
					stui.setUniqueItemLink(new UniqueItemPool(item));
					stui.setPrimaryId("A" + item);
					pdItem.create(stui);
				}
				assertEquals("2", string(con, "select QTYSHIPPED || '' from STOCKTRANSFERLINE"));
				assertTrue(pdLine.existRecordForUniqueItems(sth.getID(), 3, 4, 1));
				assertFalse(pdLine.existRecordForUniqueItems(sth.getID(), 3, 4, 2));
				assertEquals(8, pdWorkOrder.checkPushOrder(6).getID());
				assertEquals("800", pdItem.getWOFromStockTransferUniqueItem("A5"));

				// the open mounting order goes on the customer's next route; its purchase order's approval orders it
				assertEquals(1, pdWorkOrder.getAllOrdersToLinkToRouteStatusControl(6, -1, 3, java.sql.Date.valueOf("2026-12-14")).size());
				pdWorkOrder.updateForPurchaseOrderApproval(90);
				assertEquals("Y", string(con, "select ORDERED from WORKORDER where WORKORDER_ID = 8"));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	@Test
	void theStockToIssueNonUniqueItemsFromIsTheCustomersThenTheFreeStockInTheGradeAsked(@TempDir Path install) throws Exception {
		try (StartedServer server = new StartedServer(install, "nonuniquestock",
				"insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY) values (1, 'NEW', 1), (2, 'USED', 2)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH) values (4, 'M', 'N')",
				// in stock room 3 for product 5, size M: free stock, the stock of customer 6 and of customer 9
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMER_ID, CUSTOMEROWNED)"
						+ " values (11, 3, 5, 4, null, 'N'), (12, 3, 5, 4, 6, 'Y'), (13, 3, 5, 4, 9, 'Y')",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE,"
						+ " QTYNONUNIQUERESERVED) values (21, 11, 1, 7, 1), (22, 11, 2, 4, 0), (23, 12, 1, 2, 0), (24, 13, 1, 5, 0)")) {
			IStockRoomMgr mgr = server.proxy.getStockRoomMgr();
			assertEquals("[23 NEW 2, 21 NEW 7]", stock(mgr.getStockReservationsPerGradeNU(5, 4, 6, false, 1, 3, false, null, -1, 0, false, false)));
			// any grade, without a customer: the free stock only, the grade of the higher priority number first
			assertEquals("[22 USED 4, 21 NEW 7]", stock(mgr.getStockReservationsPerGradeNU(5, 4, -1, false, -1, 3, false, null, -1, 0, false, false)));
		}
	}

	/** each stock row as its ID, grade and non-unique quantity */
	private static String stock(ArrayList<?> rows) {
		ArrayList<String> al = new ArrayList<String>();
		for (Object o : rows) {
			StockReservationPerGrade srg = (StockReservationPerGrade) o;
			al.add(srg.getID() + " " + srg.getQualityGrade().getCode() + " " + srg.getQtyNonUnique());
		}
		return al.toString();
	}

	private static String string(Connection con, String sql) throws Exception {
		try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** @return a chain of stock room 1, item 2 and grade category 0 from the supplier */
	private static InternalSupplyChain chain(long supplierID) {
		InternalSupplyChain isc = new InternalSupplyChain();
		isc.setStockroom(new StockRoom(1));
		isc.setStockDefinitionPerItem(new StockDefinitionPerItem(2));
		isc.setSupplier(new Supplier(supplierID));
		isc.setDefinitionLevel(2);
		isc.setGradeCategory(0);
		return isc;
	}

	/** @return the suppliers of all chains of stock room 1, in order */
	private static String suppliers(Connection con) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select SUPPLIER_ID from INTERNALSUPPLYCHAIN where STOCKROOM_ID = 1 order by SUPPLIER_ID")) {
			while (rs.next())
				sb.append(sb.length() == 0 ? "" : " ").append(rs.getLong(1));
		}
		return sb.toString();
	}
}
