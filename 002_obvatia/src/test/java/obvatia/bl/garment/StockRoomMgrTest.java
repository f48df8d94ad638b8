package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.Session;
import obvatia.bl.session.AppServer;
import obvatia.bl.Main;
import obvatia.bl.StartedServer;
import obvatia.callback.CallbackObject;
import obvatia.dto.DTONumber;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.dto.garment.DTOCheckinMonitorLinkedWOLines;
import obvatia.dal.Transaction;
import obvatia.spring.DependencyInjector;
import obvatia.dal.garment.IPDStockRoomLocation;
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
import java.util.Collection;
import java.util.stream.Collectors;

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
 * items are issued from the customer's stock before the free stock, in the grade asked. The stock values show the average
 * purchase prices, which the inventory value change sets; a push order's items are received into stock; a replacement takes
 * the stock of its grade's priority; the stock correction lists the items of a location and records a difference on a row
 * without one; the check-in monitor shows what is
 * checked in less what is prepared and not yet filled. A standard location defined per size keeps its sizes.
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
				stmt.execute("update WORKORDER set ENTRYDATE = DATE '2026-12-01', CREATIONTIMESTAMP = TIMESTAMP '2026-12-03 10:00:00' where WORKORDER_ID = 8");
				// location 01 of stock room 2 lies in area X and has no row
				stmt.execute("insert into LOCATIONTYPE (LOCATIONTYPE_ID, CODE) values (1, 'PICK')");
				stmt.execute("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONTYPE_ID, AREACODE, LOCATIONCODE, OVERFLOWLOCATION)"
						+ " values (51, 2, 1, 'X', '01', 'N')");
				// location 52 holds 3 pieces, and an empty row of a reservation also held at 53
				stmt.execute("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID) values (61), (62)");
				stmt.execute("insert into STOCKQUANTITY (STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYUNIQUE, QTYUNIQUEWITHMODIFICATIONS, QTYNONUNIQUE)"
						+ " values (61, 52, 0, 0, 3), (62, 52, 0, 0, 0), (62, 53, 0, 0, 1)");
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
				// the order keeps the entry date it was stored with, not the day it was created
				assertEquals("2026-12-01", String.valueOf(pushOrder.getEntryDate()));
				assertEquals(51, ctx.getBean(IPDStockRoomLocation.class).getStockRoomLocation(2, null, "01", "X").getID());
				// a location that holds stock is not deleted, nor is its stock
				assertEquals(2, ctx.getBean(IPDStockRoomLocation.class).canDeleteStockRoomLocation(52));
				assertEquals("3", string(con, "select sum(QTYNONUNIQUE) || '' from STOCKQUANTITY where STOCKROOMLOCATION_ID = 52"));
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
				"insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, DEFAULTQUALITYGRADE, NEWGARMENT, DEFECTITEM) values (1, 'NEW', 1, 'N', 'Y', 'N'), "
						+ "(2, 'USED', 2, 'N', 'N', 'N')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (4, 'M', 'N', 'N')",
				// in stock room 3 for product 5, size M: free stock, the stock of customer 6 and of customer 9
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMER_ID, CUSTOMEROWNED)"
						+ " values (11, 3, 5, 4, null, 'N'), (12, 3, 5, 4, 6, 'Y'), (13, 3, 5, 4, 9, 'Y')",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE,"
						+ " QTYNONUNIQUERESERVED) values (21, 11, 1, 7, 1), (22, 11, 2, 4, 0), (23, 12, 1, 2, 0), (24, 13, 1, 5, 0)",
				// stock room 103 of the other jobs, serving the business unit, with its locations
				"insert into ADDRESS (ADDRESS_ID, STREET) values (103, 'Mill Lane')",
				"insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, DELIVERYADDRESS_ID, REGISTERPICKINGFROMSTOCK, REGISTERPICKINGFORWORKORDER, REGISTERPICKINGFORGENERALPOOL, "
						+ "REGISTERPICKINGFORCUSTOMERPOOL, REGISTERPICKINGFORSALESNOTE, REGISTERPICKINGFORSTOCKDELIVER, REGISTERPICKINGFORMOUNTING) "
						+ "values (103, 'MAIN', 'Main stock', 103, 'N', 'N', 'N', 'N', 'N', 'N', 'N')",
				"insert into STOCKROOMSSERVICINGBU (STOCKROOM_ID, BUSINESSUNIT_ID, PRIORITY) values (103, 1, 1)",
				"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (141, 103, 'A', '01'), (142, 103, 'A', '02'), "
						+ "(143, 103, 'A', '03')")) {
			IStockRoomMgr mgr = server.proxy.getStockRoomMgr();
			assertEquals("[23 NEW 2, 21 NEW 7]", stock(mgr.getStockReservationsPerGradeNU(5, 4, 6, false, 1, 3, false, null, -1, 0, false, false)));
			// any grade, without a customer: the free stock only, the grade of the higher priority number first
			assertEquals("[22 USED 4, 21 NEW 7]", stock(mgr.getStockReservationsPerGradeNU(5, 4, -1, false, -1, 3, false, null, -1, 0, false, false)));
			theStockValuesShowTheAveragePurchasePricesThatTheInventoryValueChangeSets(server, mgr);
			theItemsOfAPushOrderAreReceivedIntoStockAndAcceptedOnItsTransfer(server, mgr);
			aReplacementTakesTheStockOfItsGradesPriority(server, mgr);
			theStockCorrectionListsTheItemsOfTheLocation(server, mgr);
			theCheckInMonitorListsTheCheckedInEmblemsLessThosePreparedForTheirOrders(server, mgr);
			// the standard location of the trousers on a service location, with the truck load that its form (washroom module) sets
			StandardLocationPerProduct standard = new StandardLocationPerProduct();
			standard.setStockRoomLocation(new StockRoomLocation(142));
			standard.setProduct(new Product(115));
			standard.setStandardTruckLoad(12);
			// defined per size, in size M, as its form hands the sizes grid's rows
			StandardLocationPerSize size = new StandardLocationPerSize();
			size.setSizeDefinition(new SizeDefinition(4));
			size.setDbFlag('I');
			standard.setAllSizes(new ArrayList<>(Arrays.asList(size)));
			standard.setDefinePerSize(true);
			long id = mgr.genericCreate(standard);
			StandardLocationPerProduct loaded = mgr.genericLoad(id, StandardLocationPerProduct.class);
			assertEquals(12, loaded.getStandardTruckLoad());
			assertEquals("M", ((StandardLocationPerSize) loaded.getAllSizes().get(0)).getSizeDefinition().getCode());
			assertEquals("4 12", string(server.db, "select SIZEDEFINITION_ID || ' ' || STANDARDTRUCKLOAD from STANDARDLOCATIONPERSIZE where STANDARDLOCATIONPERPRODUCT_ID = " + id));
			// the size deleted in the form comes back flagged 'D' on its save
			((StandardLocationPerSize) loaded.getAllSizes().get(0)).setDbFlag('D');
			mgr.genericUpdate(loaded);
			assertEquals("0", string(server.db, "select count(*) from STANDARDLOCATIONPERSIZE"));
		}
	}

	private static void theStockValuesShowTheAveragePurchasePricesThatTheInventoryValueChangeSets(StartedServer server, IStockRoomMgr mgr) throws Exception {
		execute(server.db, "insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE) values (107, 'WORK')",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (105, 'SHIRT', 107)",
				// in stock room 103 of the shirt M: of grade NEW 4 pieces at 2 and 6 at 3 (and 5 used up at 9), of grade USED 2 at 1
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) values (111, 103, 105, 4, 'N')",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID) values (121, 111, 1), (122, 111, 2)",
				"insert into STOCKVALUEFIFO (STOCKVALUEFIFO_ID, STOCKRESERVATIONPERGRADE_ID, TRANSACTIONDATE, ORIGIN, QUANTITY, QTYACTUALSTOCK, PIECEVALUE) values "
						+ "(131, 121, DATE '2024-01-02', 1, 4, 4, 2), (132, 121, DATE '2024-02-03', 1, 6, 6, 3), (133, 121, DATE '2023-12-01', 1, 5, 0, 9), "
						+ "(134, 122, DATE '2024-03-04', 1, 2, 2, 1)");
		// the shirt's value in the stock room and in all stock rooms (-1); the grade NEW's pieces left, at its average price 26 / 10
		assertEquals("[SHIRT 12 28.0]", general(mgr.getAllStockValueAvgppGeneral(103, 0, 0, null)));
		assertEquals("[SHIRT 12 28.0]", general(mgr.getAllStockValueAvgppGeneral(-1, 0, 0, null)));
		assertEquals("[6 3.0 2.6, 4 2.0 2.6]", details(mgr.getAllStockValueAvgppDetails(103, 105, 4, 0, 1, false, 0, 0, null)));
		assertEquals("[10, 26.0]", mgr.getAllStockroomsStockValueAvgpp(105, 0, 1, true, false, null, null, "NEW", "NEW").toString());
		// the grade NEW at 5, after a test run that changes nothing
		for (boolean commit : new boolean[] { false, true })
			mgr.updateAvgPrices(new CallbackObject("t"), 1, true, false, "0", "0", "NEW", "NEW", "SHIRT", 105, 1, "26", "10", 1, " ", 0, "2.6", 5, 0, "count", commit);
		assertEquals("[10, 50.0]", mgr.getAllStockroomsStockValueAvgpp(105, 0, 1, true, false, null, null, "NEW", "NEW").toString());
		assertEquals("[12, 52.0]", mgr.getAllStockroomsStockValueAvgpp(105, 0, 3, true, true, null, null, null, null).toString());
		assertEquals("[SHIRT 12 52.0]", general(mgr.getAllStockValueAvgppGeneral(103, 0, 0, null)));
		assertEquals("[10 5.0 5.0]", details(mgr.getAllStockValueAvgppDetails(103, 105, 4, 0, 1, false, 0, 0, null)));
	}

	private static void theItemsOfAPushOrderAreReceivedIntoStockAndAcceptedOnItsTransfer(StartedServer server, IStockRoomMgr mgr) throws Exception {
		// the push order 800 of the internal customer 106, which orders for stock room 103, asks for a jacket M; the Issue Stock
		// Delivery screen issues A70 from location 144 of stock room 3 on its line
		execute(server.db, "insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (125, 'JACKET', 2)",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRINTSTICKERATOUTSCAN, EMBLEMDEFAULT, STOCKREPLENISHMENTDEFAULT, CHIPPED) "
						+ "values (126, 'FOLD', 'Y', 'N', 'N', 'N', 'N')",
				"insert into REASONCODE (REASONCODE_ID, CODE) values (127, 'STOCK')",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (2, 'EAST', 'East', 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERTYPE, ORDERINGSTOCKROOM_ID, DEFAULTBUSINESSUNIT_ID) values (106, 1, 103, 2)",
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, PROCESSINGSTOCKROOM_ID, ORIGIN, STATUS_ID, REASONCODE_ID, BUSINESSUNIT_ID) "
						+ "values (108, 800, 106, 3, 9, 981, 127, 1)",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, REQUESTEDGRADE_ID, "
						+ "REASONCODE_ID, QUANTITYORDERED, QUANTITYFILLED, QUANTITYCANCELLED, CODEUNIQUELY) values (109, 108, 125, 4, 126, 1, 127, 1, 0, 0, 'Y')",
				"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE, OVERFLOWLOCATION) values (144, 3, 'B', '01', 'N')",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, STATUS_ID, BUSINESSUNIT_ID, POOLITEM, CUSTOMEROWNED, "
						+ "WASHESTOTAL, TIMESTAMP) values (170, 'A70', 125, 4, 10, 1, 0, 'N', 3, CURRENT_TIMESTAMP)",
				"insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, QUALITYGRADE_ID, STOCKROOMLOCATION_ID, LASTONSTOCKDATE, TIMESTAMP) values (170, 1, 144, DATE '2026-01-05', "
						+ "CURRENT_TIMESTAMP)");
		server.proxy.getScanMgr().issueStockDelivery(109, 108, 127, 1, "A70", 1, false, null, null, false, -1, -1, null, 0, null);
		// the transfer goes from the order's business unit to the customer's, which the stock definitions' transit lists compare
		assertEquals("1 2", server.query("select SOURCEBUSINESSUNIT_ID, TARGETBUSINESSUNIT_ID from STOCKTRANSFERHEADER"));
		// scanned at the receipt into stock room 103 and placed on location 141, as the screen does, then received
		UniqueItem ui = server.proxy.getScanMgr().getUniqueItemForReceivePushOrder("A70", -1, 103, -1, true);
		assertEquals("A70", ui.getStockTransferUniqueItem().getPrimaryId());
		ui.getUniqueItemFixedInfo().setStockRoomLocation(new StockRoomLocation(141));
		mgr.receiveItemsFromPushOrder(new ArrayList<UniqueItem>(Arrays.asList(ui)), 103);
		assertEquals("10 3 141 1", server.query("select UI.STATUS_ID, UI.WASHESTOTAL, F.STOCKROOMLOCATION_ID, F.QUALITYGRADE_ID from UNIQUEITEM UI, "
				+ "UNIQUEITEMFIXEDINFO F where F.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UI.UNIQUEITEM_ID = 170"));
		assertEquals("1", server.query("select SQ.QTYUNIQUE from STOCKQUANTITY SQ, STOCKRESERVATIONPERGRADE B, STOCKDEFINITIONPERITEM C where SQ.STOCKROOMLOCATION_ID = 141 "
				+ "and B.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID and C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID and C.PRODUCT_ID = 125"));
		assertEquals("Y 1 Y", server.query("select STUI.ACCEPTED, STL.QTYACCEPTED, STH.ACCEPTED from STOCKTRANSFERUNIQUEITEM STUI, STOCKTRANSFERLINE STL, STOCKTRANSFERHEADER STH"));
	}

	private static void aReplacementTakesTheStockOfItsGradesPriority(StartedServer server, IStockRoomMgr mgr) throws Exception {
		execute(server.db, "insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, DEFAULTQUALITYGRADE, NEWGARMENT, DEFECTITEM) values (3, 'OLD', 3, 'N', 'N', 'N')",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (115, 'TROUSERS')",
				"insert into MODIFICATION (MODIFICATION_ID, CODE, STOCKWITHSTANDARDSIZE, USEINWEBAPPLICATION) values (150, 'SHORT', 'N', 'N')",
				// the wearer's line of the trousers M, folded (30), shortened, to replace in the special grade USED
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, SPECIALGRADE_ID) values (160, 115, 4, 30, 2)",
				"insert into WEARERINVENTORYMODIFICATION (WEARERINVENTORY_ID, MODIFICATION_ID, SEQUENCENUMBER) values (160, 150, 1)",
				// on location 142: 2 plain and 1 modified of grade NEW, 4 of USED, 8 of OLD
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) values (112, 103, 115, 4, 'N')",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID) values (123, 112, 1), (124, 112, 2), "
						+ "(125, 112, 3)",
				"insert into STOCKQUANTITY (STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYUNIQUE, QTYUNIQUEWITHMODIFICATIONS, QTYNONUNIQUE) "
						+ "values (123, 142, 2, 1, 0), (124, 142, 4, 0, 0), (125, 142, 8, 0, 0)");
		// a garment of the line, as the replacement's screen hands it: priority 2 of USED, modified stock, folded
		UniqueItemNonPool uinp = new UniqueItemNonPool(180);
		uinp.setWearerInventory(new WearerInventory(160));
		uinp.setProduct(new Product(115));
		uinp.setSizeDefinition(new SizeDefinition(4));
		DTONumber priority = mgr.getPriorityForActualStock(uinp, new ReasonCode(1));
		assertEquals("2 1 30", priority.getID() + " " + priority.getNumber() + " " + priority.getName());
		assertEquals(7, mgr.getActualStockForReplace(uinp, new ReasonCode(1)));
	}

	private static void theStockCorrectionListsTheItemsOfTheLocation(StartedServer server, IStockRoomMgr mgr) throws Exception {
		// on location 143: A1; A2 counted by the correction (its last scan); A3 of customer 9's own stock, counted by the stock
		// inventory; A4 scanned again after the correction; A5 on location 142
		execute(server.db, "insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, RELATEDCUSTOMER_ID, CUSTOMEROWNED) values "
				+ "(191, 'A1', 115, 4, null, 'N'), (192, 'A2', 115, 4, null, 'N'), (193, 'A3', 115, 4, 9, 'Y'), (194, 'A4', 115, 4, null, 'N'), (195, 'A5', 115, 4, null, 'N')",
				"insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, STOCKROOMLOCATION_ID, QUALITYGRADE_ID) values (191, 143, 1), (192, 143, 1), (193, 143, 1), "
						+ "(194, 143, 1), (195, 142, 1)",
				"insert into SCAN (SCAN_ID, UNIQUEITEM_LINK_ID, TRANSACTIONTYPE_ID, SCANTIMESTAMP) values (901, 192, 10, TIMESTAMP '2024-01-01 08:00:00'), "
						+ "(902, 192, 84, TIMESTAMP '2024-01-02 08:00:00'), (903, 193, 65, TIMESTAMP '2024-01-02 08:00:00'), "
						+ "(904, 194, 84, TIMESTAMP '2024-01-02 08:00:00'), (905, 194, 10, TIMESTAMP '2024-01-03 08:00:00')");
		// the general stock as the correction's table lists it, without and with the counted items; the items that the move to the
		// inspection takes after the stock inventory; customer 9's own stock
		assertEquals("[A1, A4]", items(mgr.getUniqueItemsForCorrection(115, 4, -1, false, 1, 143, true, false, false, 0)));
		assertEquals("[A1, A2 scanned, A4]", items(mgr.getUniqueItemsForCorrection(115, 4, -1, false, 1, 143, false, false, false, 0)));
		assertEquals("[A1, A4]", items(mgr.getUniqueItemsForCorrection(-1, -1, -1, null, -1, 143, true, true, true, 103)));
		assertEquals("[A3]", items(mgr.getUniqueItemsForCorrection(115, 4, 9, true, 1, 143, true, false, false, 0)));
		// a correction on a stock row that has no difference yet records it
		execute(server.db, "insert into STOCKQUANTITY (STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYUNIQUE) values (123, 143, 4)");
		StockQuantity sq = new StockQuantity();
		sq.setStockReservationPerGrade(new StockReservationPerGrade(123));
		sq.setStockRoomLocation(new StockRoomLocation(143));
		mgr.updateStockDifference(sq, -1);
		assertEquals("-1", string(server.db, "select STOCKDIFFERENCE from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = 123 and STOCKROOMLOCATION_ID = 143"));
	}

	private static void theCheckInMonitorListsTheCheckedInEmblemsLessThosePreparedForTheirOrders(StartedServer server, IStockRoomMgr mgr) throws Exception {
		// 5 badges checked in today on the check-in location 146 of stock room 103 from purchase order line 137, of which the
		// emblem 139 of work order 801 has 4 on back order
		execute(server.db, "insert into LOCATIONTYPE (LOCATIONTYPE_ID, CODE, ACTIVE) values (13, 'CHECKIN', 'Y')",
				"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONTYPE_ID, ROWCODE, LOCATIONCODE, STANDARDCHECKINLOCATION, "
						+ "OVERFLOWLOCATION) values (146, 103, 13, 'IN', '01', 'Y', 'N')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (135, 'BADGE', 4)",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) values (113, 103, 135, 4, 'N')",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID) values (126, 113, 1)",
				"insert into STOCKQUANTITY (STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYUNIQUE, QTYUNIQUEWITHMODIFICATIONS, QTYNONUNIQUE) values (126, 146, 0, 0, 5)",
				"insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, STOCKROOM_ID) values (136, 4712, 103)",
				"insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID) values (137, 136, 135, 4)",
				"insert into RECEIVEINSTOCKHISTORY (RECEIVEINSTOCKHISTORY_ID, RECEIVEDATE, QUANTITY, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUALITYGRADE_ID, "
						+ "PURCHASEORDERLINE_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, CHECKEDOUTCOMPLETELY) values (138, CURRENT_TIMESTAMP, 5, 135, 4, 1, 137, 126, 146, 0)",
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, ORIGIN, STATUS_ID) values (141, 801, 1, 981)",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID) values (140, 141)",
				"insert into WORKORDERLINEEMBLEM (WORKORDERLINEEMBLEM_ID, WORKORDERLINE_ID, PRODUCT_ID, SIZEDEFINITION_ID, QTYREQUESTED) values (139, 140, 135, 4, 4)",
				"insert into PURCHASEORDERLINEDETAIL (PURCHASEORDERLINEDETAIL_ID, PURCHASEORDERLINE_ID) values (142, 137)",
				"insert into BACKORDERWOLE (BACKORDERWOLE_ID, WORKORDERLINEEMBLEM_ID) values (143, 139)",
				"insert into BACKORDEREXECUTIONWOLE (BACKORDEREXECUTIONWOLE_ID, BACKORDERWOLE_ID, QUANTITYORDERED, QUANTITYFILLED) values (144, 143, 4, 0)",
				"insert into BACKORDERPURCHASEORDERWOLE (BACKORDERPURCHASEORDERWOLE_ID, BACKORDEREXECUTIONWOLE_ID, PURCHASEORDERLINEDETAIL_ID) values (145, 144, 142)");
		// 2 of them prepared for the emblem, as the monitor's prepare dialog hands them
		DTOCheckinMonitorLinkedWOLines emblem = new DTOCheckinMonitorLinkedWOLines();
		emblem.setWorkOrderLineEmblemID(139);
		emblem.setQtyToPrepare(2);
		mgr.prepareWOsBasedOnCheckedInQuantities(new StockRoom(103), new StockRoomLocation(146), 137, 126, 4,
				new ArrayList<DTOCheckinMonitorLinkedWOLines>(Arrays.asList(emblem)));
		// the monitor: 3 left in the check-in, 2 still to issue; the emblem's line still lacks 2
		DTOCheckinMonitor line = mgr.getCheckinMonitorLines(103, true, 146).get(0);
		assertEquals("BADGE 3 2", line.getProduct().getCode() + " " + line.getQuantityInCheckIn() + " " + line.getQuantityToIssue());
		DTOCheckinMonitorLinkedWOLines linked = mgr.getCheckinWOLines(146, 137, 126, 4).get(0);
		assertEquals("801 139 2", linked.getWorkOrderNumber() + " " + linked.getWorkOrderLineEmblemID() + " " + linked.getQtyOrdered());
	}

	private static void execute(Connection con, String... rows) throws Exception {
		try (Statement stmt = con.createStatement()) {
			for (String row : rows)
				stmt.execute(row);
		}
	}

	/** each product's row of a stock value list as its code, quantity and value */
	private static String general(Collection<?> rows) {
		return rows.stream().map(o -> (StockValueFifoGeneral) o)
				.map(r -> r.getProduct().getCode() + " " + (r.getGeneralStockQty() + r.getCustomerStockQty()) + " " + r.getValue()).collect(Collectors.toList()).toString();
	}

	/** each entry as its quantity left, piece value and average piece value */
	private static String details(Collection<?> rows) {
		return rows.stream().map(o -> (StockValueAvgpp) o).map(r -> r.getQtyActualStock() + " " + r.getPieceValue() + " " + r.getAvgPieceValue())
				.collect(Collectors.toList()).toString();
	}

	/** each item as its code, marked when scanned */
	private static String items(Collection<?> rows) {
		return rows.stream().map(o -> (UniqueItem) o).map(ui -> ui.getPrimaryID() + (ui.isScannedCorrection() ? " scanned" : "")).collect(Collectors.toList()).toString();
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
