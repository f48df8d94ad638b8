package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.Main;
import obvatia.bl.StartedServer;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.bl.customer.Department;
import obvatia.callback.CallbackObject;
import obvatia.util.ABSUtil;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The options that the garment forms hand to the garment manager, each called as its first-commit form calls it against a
 * started server: the progress windows of a batch close and of a purchase order export end, a purchase order mailed
 * carries the PDF exported under the path given; the issue of a work order
 * takes the lines of its purchase order link, the route controls' orders to print are those of the origin asked; the
 * priority, pick list printed, not approved, standard inventory and minimal wearer options change the records they name.
 */
class GarmentArgumentsTest {

	@TempDir
	static Path install;
	static StartedServer server;
	static IGarmentMgr mgr;
	static GreenMail mail;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("mail.smtps.ssl.trust", "localhost");
		mail = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTPS));
		mail.start();
		server = new StartedServer(install, "garmentarguments",
				// purchase orders go by mail (document type 3) through the plant's mail server
				"merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('SMTPSERVERNAME', 1, 'GARMENT', 'localhost', 'S')",
				"merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('MAILPORT', 1, 'GARMENT', '"
						+ mail.getSmtps().getPort() + "', 'I')",
				"insert into EMAILSETTING (EMAILSETTING_ID, PLANT_ID, DOCUMENTTYPE, FROMACCOUNT, SUBJECT, BODY) values (60, 1, 3, 'buyer@laundry.example', "
						+ "'Purchase order', 'Please deliver')",
				"insert into SUPPLIER (SUPPLIER_ID, NAME, SUPPLIERNUMBER, SUPPLIERTYPE, CURRENCY_ID, COUNTRY_ID, FINEXPORT, EMAIL) "
						+ "values (800, 'Weavers Ltd', 41, 0, 1, 1, 'N', 'orders@weavers.example')",
				"insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, SUPPLIER_ID, STATUS_ID, PROCESSEDTOWORKORDER, CURRENCY_ID, ORDERPRIORITY_ID) values (62, 6200, 800, 502, 'N', 1, 90)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE, RECORDPASSIVESTOCK, USEGRADECATEGORYDEFECT, SHOWONPICKLISTRSC, ALTERNATIVESIZERESERVATION) values (10, 'SHIRT', 1, 'Y', 'N', 0, 'N', 'N')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (20, 'M', 'N', 'N')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRINTSTICKERATOUTSCAN, EMBLEMDEFAULT, STOCKREPLENISHMENTDEFAULT, CHIPPED) "
						+ "values (30, 'FOLD', 'Y', 'N', 'N', 'N', 'N')",
				"insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, NEWGARMENT, DEFECTITEM, DEFAULTQUALITYGRADE) values (40, 'NEW', 1, 'Y', 'N', 'Y')",
				"insert into REASONCODE (REASONCODE_ID, CODE) values (50, 'ISSUE')",
				"insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER, ACTIVE, DATEINACTIVE) values (500, 'Acme Care', 1001, 'Y', DATE '2099-12-31')",
				// on route control 70: an order in progress (20), a sales note (origin 6, new) and a mounting order waiting for approval
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, STATUS_ID, ORIGIN, ROUTECONTROL_ID) values (1, 101, 500, 985, 1, 70), "
						+ "(2, 102, 500, 981, 6, 70), (3, 103, 500, 980, 10, 70)",
				"update WORKORDER set NEEDEDDATE = DATE '2030-01-01', DELIVERFROM = 2",
				// the order in progress has a line on purchase order line 60 (of purchase order 61) and one without
				"insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER) values (61, 6100)",
				"insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, UNIQUEITEM, "
						+ "QUANTITYORDERED, QUANTITYCANCELLED, QUANTITYRECEIVED) values (60, 61, 10, 20, 'N', 2, 0, 0)",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, REQUESTEDGRADE_ID, "
						+ "REASONCODE_ID, QUANTITYORDERED, QUANTITYFILLED, QUANTITYCANCELLED, CODEUNIQUELY, PURCHASEORDERLINE_ID) "
						+ "values (11, 1, 10, 20, 30, 40, 50, 2, 0, 0, 'N', 60), (12, 1, 10, 20, 30, 40, 50, 1, 0, 0, 'N', null)",
				"insert into ORDERPRIORITY (ORDERPRIORITY_ID, ORDERTYPE, PRIORITYCODE, SEQUENCENUMBER) values (90, 1, 'URGENT', 1)",
				"insert into GARMENTBATCH (GARMENTBATCH_ID, BUSINESSUNIT_ID, GARMENTBATCHNUMBER, BATCHSTATUS, DELIVERYDATE) values (95, 1, 1, 0, DATE '2030-01-01')",
				// a wearer of function 80, whose standard inventory puts 3 shirts in use, with a line of 3 shirts
				"insert into WEARERFUNCTION (WEARERFUNCTION_ID, CODE, CUSTOMER_ID) values (80, 'NURSE', 500)",
				"insert into STANDARDINVENTORY (STANDARDINVENTORY_ID, WEARERFUNCTION_ID, PRODUCT_ID, PUTINUSE) values (81, 80, 10, 3)",
				"insert into WEARER (WEARER_ID, WEARERNUMBER, FULLNAME, CUSTOMER_ID) values (82, 1, 'Ann Nurse', 500)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, WEARERFUNCTION_ID) values (83, 82, 1, 80)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, MAXINVENTORY, DATEACTIVE) "
						+ "values (84, 83, 10, 20, 3, DATE '2020-01-01')",
				// the customer's department with its distribution point
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE) values (85, 500, 1, 'Ward', 'Y')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE) values (86, 85, 1, 'Ward 1', 'Y')");
		mgr = server.proxy.getGarmentMgr();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
		mail.stop();
	}

	@Test
	void theProgressWindowsOfABatchCloseAndAPurchaseOrderExportEndAndAMailedOrderCarriesItsPdf() throws Exception {
		// GarmentBatchTable's Close batch and PurchaseOrderNotExportedTable's export, each with its progress window's callback
		CallbackObject close = new CallbackObject("close-batch");
		mgr.closeGarmentBatch(close, new GarmentBatch(95));
		assertTrue(close.isProcessEnded());
		assertEquals("1", server.query("select BATCHSTATUS from GARMENTBATCH"));

		CallbackObject export = new CallbackObject("export-orders");
		mgr.exportPurchaseOrders(export, new ArrayList());
		assertTrue(export.isProcessEnded());

		// SendPurchaseOrdersThread mails purchase order 6200 with the PDF that the report server exported for supplier 41
		Path pdf = Files.createDirectories(install.resolve("pdf/41")).resolve("PurchaseOrder_6200.pdf");
		Files.writeString(pdf, "%PDF order 6200");
		ArrayList<PurchaseOrderHeader> orders = new ArrayList<PurchaseOrderHeader>();
		orders.add(mgr.genericLoad(62, PurchaseOrderHeader.class));
		mgr.sendPurchaseOrdersByMail(new CallbackObject("mail-orders"), orders, false, install.resolve("pdf").toString());
		assertEquals(1, mail.getReceivedMessages().length);
		assertEquals("orders@weavers.example", mail.getReceivedMessages()[0].getAllRecipients()[0].toString());
		assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getWholeMessage(mail.getReceivedMessages()[0]).contains("PurchaseOrder_6200.pdf"));
		assertEquals("20", server.query("select S.CODE from PURCHASEORDERHEADER PO, STATUS S where S.STATUS_ID = PO.STATUS_ID and PO.PURCHASEORDERHEADER_ID = 62"));
	}

	@Test
	void anIssueTakesTheLinesOfItsPurchaseOrderLinkAndThePrintTheOrdersOfTheOrigin() throws Exception {
		// WorkOrderLinesToIssueTable for the lines of purchase order line 60, JReceiveItemsPO per work order of purchase order 61
		assertEquals("[11]", lines(mgr.getWorkOrderForIssue(1, true, 60, -1, 0)));
		assertEquals("[11]", lines(mgr.getWorkOrderForIssue(1, false, -1, 61, 1)));
		assertEquals("[11, 12]", lines(mgr.getWorkOrderForIssue(1, -1)));

		// PrintPutUpDocForm's reprint of the sales notes (6) and of the mounting orders (10) of the route control
		ArrayList<Long> routeControls = new ArrayList<Long>(Arrays.asList(70L));
		assertEquals("[2]", mgr.getAllOrdersToPrintForRouteStatusControls(routeControls, 6).toString());
		assertEquals("[3]", mgr.getAllOrdersToPrintForRouteStatusControls(routeControls, 10).toString());
	}

	@Test
	void theOptionsChangeTheRecordsTheyName() throws Exception {
		// the status control's To priority: the order in progress gets the priority status, the new one keeps its status
		mgr.updateOrderPriority(OrderPriority.OrderType.WORKORDER, new long[] { 1, 2 }, 90, true);
		assertEquals("1 90 25, 2 90 10", server.query("select WO.WORKORDER_ID, WO.ORDERPRIORITY_ID, S.CODE from WORKORDER WO, STATUS S "
				+ "where S.STATUS_ID = WO.STATUS_ID and WO.WORKORDER_ID in (1, 2) order by 1"));

		// the status control prints the garment pick list, then the emblem pick list
		mgr.updatePickListPrinted(1, false, true);
		assertEquals("Y null", server.query("select PICKLISTPRINTED, EMBLEMPICKLISTPRINTED from WORKORDER where WORKORDER_ID = 1"));
		mgr.updatePickListPrinted(1, true, true);
		assertEquals("Y Y", server.query("select PICKLISTPRINTED, EMBLEMPICKLISTPRINTED from WORKORDER where WORKORDER_ID = 1"));

		// ConfirmMountingOrderActionDialog sets the mounting order back to not approved with its new expected date
		mgr.updateMountingOrderStatusToNotApproved(3, 2, ABSUtil.fromDateToLong(Date.valueOf("2031-05-01")));
		assertEquals("05 2031-05-01", server.query("select S.CODE, TO_CHAR(WO.NEEDEDDATE, 'YYYY-MM-DD') from WORKORDER WO, STATUS S where S.STATUS_ID = WO.STATUS_ID "
				+ "and WO.WORKORDER_ID = 3"));

		// JStandardInventory raises the maximum from 3 to 5 and updates the wearers
		StandardInventory si = mgr.genericLoad(81, StandardInventory.class);
		si.setPutInUse(5);
		mgr.updateStandardInventoryAndWearerInventories(si, 3);
		assertEquals("5 5", server.query("select SI.PUTINUSE, WI.MAXINVENTORY from STANDARDINVENTORY SI, WEARERINVENTORY WI"));

		// WearerSmallForm's new wearer in the department chosen
		long wearerID = mgr.createWearerMinimum(500, 77, "Bob Porter", new Department(85));
		assertEquals("86", server.query("select DISTRIBUTIONPOINT_ID from WEAREREMPLOYMENT where WEARER_ID = " + wearerID));
	}

	/**
	 * Confirming purchase order line 60 moves the expected complete date of the open work orders with a line on it
	 * (ExpectedDeliveryDateHelper): with UPDATEEDDONCONFIRMPO 2 of those delivered from 2 (order 1), with 3 of those from 1, else of all.
	 */
	@Test
	void theWorkOrdersThatAConfirmedPurchaseOrderLineMovesAreThoseTheSettingDeliversFrom() throws Exception {
		server.db.createStatement().execute("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, STATUS_ID, ORIGIN, DELIVERFROM) "
				+ "values (4, 104, 500, 985, 1, 1)");
		server.db.createStatement().execute("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
				+ "QUANTITYORDERED, QUANTITYFILLED, QUANTITYCANCELLED, PURCHASEORDERLINE_ID) values (13, 4, 10, 20, 1, 0, 0, 60)");
		Session session = new Session();
		session.setSysUserProfile(new SysUserProfile(1));
		AppServer.startNestedSession(session);
		AppServer.startNestedTransaction(new Transaction(server.db, true, true));
		try {
			IPDWorkOrder pd = Main.getBean(IPDWorkOrder.class);
			ArrayList<String> orders = new ArrayList<String>();
			for (int setting : new int[] { 2, 3, 0 })
				orders.add(pd.getWOInfoForUpdateExpectedCompleteDate(60, setting).stream().map(wo -> String.valueOf(wo.getID())).toList().toString());
			assertEquals("[[1], [4], [1, 4]]", orders.toString());
		} finally {
			AppServer.endNestedTransaction();
			AppServer.endNestedSession();
		}
	}

	private static String lines(WorkOrder wo) {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (WorkOrderLine line : wo.getAllWorkOrderLines())
			ids.add(line.getID());
		ids.sort(null);
		return ids.toString();
	}
}
