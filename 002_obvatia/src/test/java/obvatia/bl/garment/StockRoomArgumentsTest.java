package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.Main;
import obvatia.bl.StartedServer;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.product.Product;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDStandardLocationPerProduct;

/**
 * The options that the stock room and scan forms hand to their managers, each called as its first-commit form calls it
 * against a started server: the available stock of a customer-related work order counts the related customer's stock, a
 * unique item is looked up in the business unit asked, and completing a pick list confirms the quantity typed.
 */
class StockRoomArgumentsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "stockroomarguments",
				"insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, DEFAULTQUALITYGRADE, NEWGARMENT, DEFECTITEM) values (1, 'NEW', 1, 'N', 'Y', 'N')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (4, 'M', 'N', 'N')",
				"insert into ADDRESS (ADDRESS_ID, STREET) values (103, 'Mill Lane')",
				"insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, DELIVERYADDRESS_ID, REGISTERPICKINGFROMSTOCK, REGISTERPICKINGFORWORKORDER, REGISTERPICKINGFORGENERALPOOL, "
						+ "REGISTERPICKINGFORCUSTOMERPOOL, REGISTERPICKINGFORSALESNOTE, REGISTERPICKINGFORSTOCKDELIVER, REGISTERPICKINGFORMOUNTING) "
						+ "values (103, 'MAIN', 'Main stock', 103, 'N', 'N', 'N', 'N', 'N', 'N', 'N')",
				"insert into STOCKROOMSSERVICINGBU (STOCKROOM_ID, BUSINESSUNIT_ID, PRIORITY) values (103, 1, 1)",
				"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (141, 103, 'A', '01')",
				// product 5, size M in stock room 103: 4 free, 2 of customer 6 and 5 of customer 9, its related customer
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMER_ID, CUSTOMEROWNED)"
						+ " values (11, 103, 5, 4, null, 'N'), (12, 103, 5, 4, 6, 'Y'), (13, 103, 5, 4, 9, 'Y')",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE,"
						+ " QTYNONUNIQUERESERVED) values (21, 11, 1, 4, 0), (23, 12, 1, 2, 0), (24, 13, 1, 5, 0)",
				// a unique item of business unit 2
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (2, 'SOUTH', 'South', 1)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, BUSINESSUNIT_ID, POOLITEM) values (31, 'X31', 5, 4, 2, 1)",
				// a pick list of 3 free shirts at location 141, nothing picked yet, with the picking reason code
				"insert into REASONCODE (REASONCODE_ID, CODE) values (60, 'PICK')",
				"merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT) key (NAME, PLANT_ID) "
						+ "values ('REASONCODEFORPICKING', 1, 'GARMENT', 'PICK', 'S', 'N')",
				"insert into PICKLIST (PICKLIST_ID, ORIGIN, STATUS_ID, PICKLISTNUMBER, BUSINESSUNIT_ID, PROCESSINGSTOCKROOM_ID, PICKLISTTYPE, "
						+ "PICKLISTPRINTED, TIMESTAMP) values (1, 3, 710, 1, 1, 103, 1, 'N', CURRENT_TIMESTAMP)",
				"insert into PICKLISTLINE (PICKLISTLINE_ID, PICKLIST_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QTYTOPICK, QTYPICKED, QTYCANCELLED, "
						+ "CONFIRMEDCOMPLETELY, PICKWITHDIFF, TIMESTAMP) values (2, 1, 21, 1, 3, 0, 0, 'N', 'N', CURRENT_TIMESTAMP)",
				"insert into PICKLISTLINELOCATION (PICKLISTLOCATION_ID, PICKLISTLINE_ID, STOCKROOMLOCATION_ID, QTYTOPICK, QTYPICKED, TIMESTAMP) values (3, 2, 141, 3, 0, CURRENT_TIMESTAMP)",
				"insert into STOCKQUANTITY (STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE, QTYUNIQUE, QTYUNIQUEWITHMODIFICATIONS, TIMESTAMP) values (21, 141, 3, 0, 0, CURRENT_TIMESTAMP)");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void theRelatedCustomersStockCountsAndAUniqueItemIsFoundInTheBusinessUnitAsked() throws Exception {
		// GenerateWorkOrderForm for customer 6, customer related to customer 9: the free stock, customer 6's and customer 9's
		assertEquals(11, server.proxy.getStockRoomMgr().getAvailableStock(6, true, 5, 4, 1, true, false, 9, true, 103, 1, true));
		// without a related customer the free and the customer's own stock
		assertEquals(6, server.proxy.getStockRoomMgr().getAvailableStock(6, true, 5, 4, 1, true, false, 6, true, 103, 1, true));

		// JStockCorrectionUnique asks in any business unit (-1), JMakeUniqueCustomerOwnedItems in the current one
		assertTrue(server.proxy.getScanMgr().existsUniqueItem(-1L, "X31", false));
		assertFalse(server.proxy.getScanMgr().existsUniqueItem(1, "X31", false));
	}

	@Test
	void completingAPickListConfirmsTheQuantityTyped() throws Exception {
		// JConfirmPicking's Complete with 3 typed for the line
		server.proxy.getStockRoomMgr().processCompletePicking(1, 2, 3, false);
		assertEquals("3 3 Y 0 30", server.query("select PLLL.QTYPICKED, PLL.QTYPICKED, PLL.CONFIRMEDCOMPLETELY, SQ.QTYNONUNIQUE, S.CODE "
				+ "from PICKLISTLINELOCATION PLLL, PICKLISTLINE PLL, STOCKQUANTITY SQ, PICKLIST PL, STATUS S where PLL.PICKLISTLINE_ID = PLLL.PICKLISTLINE_ID "
				+ "and SQ.STOCKRESERVATIONPERGRADE_ID = PLL.STOCKRESERVATIONPERGRADE_ID and PL.PICKLIST_ID = PLL.PICKLIST_ID and S.STATUS_ID = PL.STATUS_ID"));
	}

	/**
	 * JConfirmPicking's Confirm of a pick list all of non-unique stock confirms each location of an item and grade for what is open
	 * on it: 2 on location 141 and 3 on 143, not the item's 5 on the first.
	 */
	@Test
	void confirmingAPickListGivesEachLocationOfAnItemItsOpenQuantity() throws Exception {
		server.db.setAutoCommit(true);
		execute("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (143, 103, 'A', '03')",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) values (15, 103, 6, 4, 'N')",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE, QTYNONUNIQUERESERVED) "
						+ "values (26, 15, 1, 10, 0)",
				"insert into STOCKQUANTITY (STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE, QTYUNIQUE, QTYUNIQUEWITHMODIFICATIONS, TIMESTAMP) "
						+ "values (26, 141, 4, 0, 0, CURRENT_TIMESTAMP), (26, 143, 6, 0, 0, CURRENT_TIMESTAMP)",
				"insert into PICKLIST (PICKLIST_ID, ORIGIN, STATUS_ID, PICKLISTNUMBER, BUSINESSUNIT_ID, PROCESSINGSTOCKROOM_ID, PICKLISTTYPE, "
						+ "PICKLISTPRINTED, TIMESTAMP) values (4, 3, 710, 4, 1, 103, 1, 'N', CURRENT_TIMESTAMP)",
				"insert into PICKLISTLINE (PICKLISTLINE_ID, PICKLIST_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QTYTOPICK, QTYPICKED, QTYCANCELLED, "
						+ "CONFIRMEDCOMPLETELY, PICKWITHDIFF, TIMESTAMP) values (5, 4, 26, 1, 5, 0, 0, 'N', 'N', CURRENT_TIMESTAMP)",
				"insert into PICKLISTLINELOCATION (PICKLISTLOCATION_ID, PICKLISTLINE_ID, STOCKROOMLOCATION_ID, QTYTOPICK, QTYPICKED, TIMESTAMP) "
						+ "values (6, 5, 141, 2, 0, CURRENT_TIMESTAMP), (7, 5, 143, 3, 0, CURRENT_TIMESTAMP)");
		server.proxy.getStockRoomMgr().processConfirmPicking(false, "", 5, 4, 5, 6);
		assertEquals("6 2 2, 7 3 3", server.query("select PLLL.PICKLISTLOCATION_ID, PLLL.QTYPICKED, SQ.QTYNONUNIQUE from PICKLISTLINELOCATION PLLL, "
				+ "STOCKQUANTITY SQ where PLLL.PICKLISTLINE_ID = 5 and SQ.STOCKRESERVATIONPERGRADE_ID = 26 and SQ.STOCKROOMLOCATION_ID = "
				+ "PLLL.STOCKROOMLOCATION_ID order by PLLL.PICKLISTLOCATION_ID"));
	}

	/**
	 * Where picking is confirmed without a scan (CONFIRMPICKNOSCAN 1), completing a line of garments with modifications (stock
	 * type 3) takes the quantity typed off the stock with modifications; the unique stock stays.
	 */
	@Test
	void completingAPickOfGarmentsWithModificationsTakesThemOffThatStock() throws Exception {
		server.db.setAutoCommit(true);
		execute("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) values (16, 103, 7, 4, 'N')",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID) values (27, 16, 1)",
				"insert into STOCKQUANTITY (STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE, QTYUNIQUE, QTYUNIQUEWITHMODIFICATIONS, TIMESTAMP) "
						+ "values (27, 141, 0, 5, 3, CURRENT_TIMESTAMP)",
				"insert into PICKLIST (PICKLIST_ID, ORIGIN, STATUS_ID, PICKLISTNUMBER, BUSINESSUNIT_ID, PROCESSINGSTOCKROOM_ID, PICKLISTTYPE, "
						+ "PICKLISTPRINTED, TIMESTAMP) values (8, 3, 710, 8, 1, 103, 1, 'N', CURRENT_TIMESTAMP)",
				"insert into PICKLISTLINE (PICKLISTLINE_ID, PICKLIST_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QTYTOPICK, QTYPICKED, QTYCANCELLED, "
						+ "CONFIRMEDCOMPLETELY, PICKWITHDIFF, TIMESTAMP) values (9, 8, 27, 3, 2, 0, 0, 'N', 'N', CURRENT_TIMESTAMP)",
				"insert into PICKLISTLINELOCATION (PICKLISTLOCATION_ID, PICKLISTLINE_ID, STOCKROOMLOCATION_ID, QTYTOPICK, QTYPICKED, TIMESTAMP) "
						+ "values (10, 9, 141, 2, 0, CURRENT_TIMESTAMP)");
		SystemSetting noScan = server.proxy.getConfigurationMgr().getAllSystemSettings(1, "SCAN", "CONFIRMPICKNOSCAN", false).get(0);
		noScan.setValue("1");
		server.proxy.getConfigurationMgr().updateSystemSetting(noScan);
		try {
			server.proxy.getStockRoomMgr().processCompletePicking(8, 9, 2, false);
		} finally {
			noScan.setValue("0");
			server.proxy.getConfigurationMgr().updateSystemSetting(noScan);
		}
		assertEquals("5 1", server.query("select QTYUNIQUE, QTYUNIQUEWITHMODIFICATIONS from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = 27"));
	}

	/**
	 * JPurchaseOrderLine's out-of-service check (restriction 5) of a line not unique compares the non-unique stock of the grade,
	 * kept on the reservation as the plant stores it (STORENONUNIQUEPERLOCATION N): 4 coats, not the 2 unique ones and the 3 on the
	 * location; a unique line counts the unique ones too.
	 */
	@Test
	void theOutOfServiceCheckOfALineNotUniqueComparesTheNonUniqueStock() throws Exception {
		execute("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) values (14, 103, 8, 4, 'N')",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE) values (25, 14, 1, 4)",
				"insert into STOCKQUANTITY (STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE, QTYUNIQUE, QTYUNIQUEWITHMODIFICATIONS, TIMESTAMP) "
						+ "values (25, 141, 3, 2, 0, CURRENT_TIMESTAMP)");
		assertEquals(4, server.proxy.getStockRoomMgr().getActualStock(103, 8, 4, 1, true));
		assertEquals(6, server.proxy.getStockRoomMgr().getActualStock(103, 8, 4, 1, false));
	}

	/**
	 * MoveStockForm's move of the used garments (stock grade 2) moves the item of that grade on location 141 to 142 (the items keep
	 * the reason code they came into stock with), not the new one nor the defect one. A put-away (ScanMgr moving an item within the stock room) takes a standard location
	 * of the product only where it allows the item's grade, or the grade the item gets: 141 new, 142 used.
	 */
	@Test
	void aStockMoveAndAPutAwayTakeTheGradeAsked() throws Exception {
		execute("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, DEFAULTQUALITYGRADE, NEWGARMENT, DEFECTITEM) values (2, 'USED', 2, 'N', 'N', 'N'), "
				+ "(3, 'TORN', 3, 'N', 'N', 'Y')", "insert into PRODUCT (PRODUCT_ID, CODE) values (9, 'COAT')",
				"update STOCKROOMLOCATION set OVERFLOWLOCATION = 'N' where STOCKROOMLOCATION_ID = 141",
				"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (142, 103, 'A', '02')",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, STATUS_ID, BUSINESSUNIT_ID, POOLITEM, CUSTOMEROWNED, TIMESTAMP) "
						+ "values (91, 'C91', 9, 4, 10, 1, 1, 'N', CURRENT_TIMESTAMP), (92, 'C92', 9, 4, 10, 1, 1, 'N', CURRENT_TIMESTAMP), "
						+ "(93, 'C93', 9, 4, 10, 1, 1, 'N', CURRENT_TIMESTAMP)",
				"insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, QUALITYGRADE_ID, STOCKROOMLOCATION_ID, REASONCODE_ID, TIMESTAMP) values (91, 1, 141, 60, "
						+ "CURRENT_TIMESTAMP), (92, 2, 141, 60, CURRENT_TIMESTAMP), (93, 3, 141, 60, CURRENT_TIMESTAMP)",
				"insert into STANDARDLOCATIONPERPRODUCT (STANDARDLOCATIONPERPRODUCT_ID, STOCKROOMLOCATION_ID, PRODUCT_ID, ACTIVE, CUSTOMEROWNED, ALLOWEDGRADE) "
						+ "values (51, 141, 9, 'Y', 'N', 'N'), (52, 142, 9, 'Y', 'N', 'U')");
		server.proxy.getStockRoomMgr().moveStockProcess(new CallbackObject("move"), 103, 103, 141, 142, null, null, null, null, 1, 2, false, false, -1, false,
				false, false, true, -1, 60, false);
		assertEquals("91 141, 92 142, 93 141", server.query("select UNIQUEITEM_ID, STOCKROOMLOCATION_ID from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID in (91, 92, 93) "
				+ "order by UNIQUEITEM_ID"));

		UniqueItemPool coat = new UniqueItemPool(91);
		coat.setProduct(new Product(9));
		coat.setUniqueItemFixedInfo(new UniqueItemFixedInfo());
		coat.getUniqueItemFixedInfo().setQualityGrade(new QualityGrade(1));
		coat.getUniqueItemFixedInfo().getQualityGrade().setNewGarment(true);
		QualityGrade used = new QualityGrade(2);
		AppServer.startNestedTransaction(new Transaction(server.db, true, true));
		try {
			IPDStandardLocationPerProduct pd = Main.getBean(IPDStandardLocationPerProduct.class);
			assertEquals("true false false true", pd.isLocationDefinedAsStandardAndActive(141, false, -1, false, false, coat, null) + " "
					+ pd.isLocationDefinedAsStandardAndActive(142, false, -1, false, false, coat, null) + " "
					+ pd.isLocationDefinedAsStandardAndActive(141, false, -1, false, false, coat, used) + " "
					+ pd.isLocationDefinedAsStandardAndActive(142, false, -1, false, false, coat, used));
		} finally {
			AppServer.endNestedTransaction();
		}
	}

	private static void execute(String... rows) throws Exception {
		try (java.sql.Statement stmt = server.db.createStatement()) {
			for (String row : rows)
				stmt.execute(row);
		}
	}
}
