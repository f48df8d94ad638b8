package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.Main;
import obvatia.bl.StartedServer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.util.SelectionCriteria;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A unique item as the scan processes find it (H2, Oracle mode): created with its link row, found
 * by its chip (primary ID) or by a secondary ID, in its own business unit only when the unit is
 * checked.
 */
class PDUniqueItemTest {

	@TempDir
	static Path install;

	/** the server of the tests that run the jobs as the program joins them; it starts once in a JVM */
	private static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		ArrayList<String> rows = new ArrayList<String>();
		// the seed holds the garment statuses (STATUS_ID the code) and stays (STAY_ID 100 and the number, 120 "At the customer")
		rows.add("insert into PRODUCT (PRODUCT_ID, CODE, PARENTPRODUCT_ID, MODEL) values (3, 'P3', 3, 'N')");
		rows.add("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (3, 1, 'Shirt')");
		rows.add("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (4, 'S4', 'N', 'N')");
		rows.add("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRINTSTICKERATOUTSCAN, CHIPPED, CREDITFOAPALCODE, EMBLEMDEFAULT, "
				+ "STOCKREPLENISHMENTDEFAULT) values (12, 'F', 'Y', 'N', 'N', 'N', 'N', 'N')");
		// wearer 8 (number 1) of customer 6 (number 600), with a wearer inventory line of product 3 in size 4
		rows.add("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (6, 600, 'Hospital', 1)");
		rows.add("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, STANDARDPACKAMOUNT, ACTIVE, DELNOTETOEMAIL, BULKDELIVERIESDEPT, "
				+ "EXCLUDEFROMBULKDELIVERY) values (10, 6, 1, 'N', 'Y', 'N', 'N', 'N')");
		rows.add("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (11, 10, 1, 'Y')");
		rows.add("insert into WEARER (WEARER_ID, WEARERNUMBER, FULLNAME, CUSTOMER_ID, SEX, DUMMYFORPOOL, WEBWEARER) values (8, 1, 'J. Doe', 6, 'M', 'N', 'N')");
		rows.add("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (9, 8, 1, 11)");
		rows.add("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINVENTORY) "
				+ "values (7, 9, 3, 4, 12, 2)");
		rows.add("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXWASHES, "
				+ "ALLOWTOREPLACE) values (60, 6, 3, 4, 12, 40, '1')");
		// the wearer's garments in circulation: 5 (AMM bar code 1234567) and 25, which has been washed 50 times, missed its
		// delivery yesterday and is in the laundry (stay 30); a garment without an ID code and a ragged one
		for (int id : new int[] { 5, 25 }) {
			rows.add("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, STAY_ID, POOLITEM, BUSINESSUNIT_ID, WASHESTOTAL, PRODUCT_ID, SIZEDEFINITION_ID, "
					+ "FINISHINGMETHOD_ID, RELATEDCUSTOMER_ID, PLANNEDDELIVERYDATE, LASTOUTSCANDATE) values (" + id + ", 'A" + (95 + id) + "', 20, "
					+ (id == 5 ? "120, 2, 1, 3, 3, 4, 12, 6, null, null)" : "130, 2, 1, 50, 3, 4, 12, 6, trunc(sysdate) - 1, TIMESTAMP '2026-02-01 10:00:00')"));
			rows.add("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID, FREEEXTRAGARMENT) values (" + id + ", 9, 7, 'N')");
			rows.add("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, DAYSINCIRCPREVISSUE) values (" + id + ", 0)");
			rows.add("insert into UNIQUEITEM_LINK (UNIQUEITEM_LINK_ID, UNIQUEITEM_ID) values (" + id + ", " + id + ")");
		}
		// garment 35 of the wearer is to be delivered in a week, and fits line 90 of the contents of OR pack product 95
		rows.add("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, STAY_ID, POOLITEM, BUSINESSUNIT_ID, WASHESTOTAL, PRODUCT_ID, SIZEDEFINITION_ID, "
				+ "FINISHINGMETHOD_ID, RELATEDCUSTOMER_ID, PLANNEDDELIVERYDATE) values (35, 'A130', 20, 130, 2, 1, 0, 3, 4, 12, 6, trunc(sysdate) + 7)");
		rows.add("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID, FREEEXTRAGARMENT) values (35, 9, 7, 'N')");
		rows.add("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, DAYSINCIRCPREVISSUE) values (35, 0)");
		rows.add("insert into PACKCONTENTS (PACKCONTENTS_ID, PACK_ID, PACKSEQUENCE, PRODUCT_ID, SIZEDEFINITION_ID) values (90, 95, 1, 3, 4), (91, 95, 2, 93, 4)");
		// a packing note of route 7 on its date for distribution point 11, with 5 of product 3 counted and garment 5 scanned out
		rows.add("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID) values (2, 7, 'City', 1)");
		rows.add("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (4, 2, 1, DATE '2026-03-02')");
		rows.add("insert into PACKINGNOTE (PACKINGNOTE_ID, DISTRIBUTIONPOINT_ID, ROUTECONTROL_ID, PROCESSBUSINESSUNIT_ID, DELIVERYDATE) "
				+ "values (100, 11, 4, 1, DATE '2026-03-02')");
		rows.add("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) "
				+ "values (101, 100, 3, 4, 12, 5)");
		rows.add("insert into DELIVERYSCAN (PACKINGNOTE_ID, UNIQUEITEM_LINK_ID, BUSINESSUNIT_ID) values (100, 5, 1)");
		rows.add("insert into SECONDARYUNIQUEITEM (UNIQUEITEM_ID, SECONDARYID, BUSINESSUNIT_ID) values (5, '1234567', 1)");
		// pool garment 45 in stock, of the product and size that the stock transfer of internal purchase order 300 ships
		rows.add("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, POOLITEM, BUSINESSUNIT_ID, PRODUCT_ID, SIZEDEFINITION_ID) "
				+ "values (45, 'A140', 10, 1, 1, 3, 4)");
		rows.add("insert into STOCKTRANSFERHEADER (STOCKTRANSFERHEADER_ID, INTERNALPURCHASEORDERHEADER_ID, ACCEPTED) values (310, 300, 'N')");
		rows.add("insert into STOCKTRANSFERLINE (STOCKTRANSFERLINE_ID, STOCKTRANSFERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID) values (311, 310, 3, 4)");
		rows.add("insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID, SEQUENCENUMBER, FREEITEM, CHARGEDFORLOSS) values (70, 7, 1, 'N', 'N')");
		rows.add("insert into WEAREREMPLOYMENT_LINK (WEAREREMPLOYMENT_LINK_ID, WEAREREMPLOYMENT_ID, WEARERNUMBER) values (9, 9, 1)");
		rows.add("insert into PRODUCT_LINK (PRODUCT_LINK_ID, PRODUCT_ID, CODE) values (3, 3, 'P3')");
		rows.add("insert into SIZEDEFINITION_LINK (SIZEDEFINITION_LINK_ID, SIZEDEFINITION_ID, CODE) values (4, 4, 'S4')");
		rows.add("insert into RAGGEDITEM (RAGGEDITEM_ID, PRIMARYID, WEAREREMPLOYMENT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, POOLITEM, "
				+ "RAGTIMESTAMP) values (80, 'R1', 9, 3, 4, 2, TIMESTAMP '2026-01-10 10:00:00')");
		// item 5 was scanned out to the customer
		rows.add("insert into TRANSACTIONTYPE (TRANSACTIONTYPE_ID, FACTORYDESCRIPTION) values (72, 'Outscan')");
		rows.add("insert into TRANSACTIONTYPE_DESC (TRANSACTIONTYPE_ID, LANGUAGE_ID, DESCRIPTION) values (72, 1, 'Out-scan')");
		rows.add("insert into SCAN (SCAN_ID, UNIQUEITEM_LINK_ID, TRANSACTIONTYPE_ID, BUSINESSUNIT_ID, SCANTIMESTAMP, STAY_ID, DELIVERYNOTENUMBER) "
				+ "values (50, 5, 72, 1, TIMESTAMP '2026-02-01 10:00:00', 120, 501)");
		// the automatic replacement flag of the plant
		rows.add("insert into FLAG (FLAG_ID, CODE, FLAGTYPE, PRIORITY, INCLUDEINCOMPLETNESSCHECK, SHOWALWAYS, EXPORTTOGARMENTDISPENSER, USEINWEBAPPLICATION, "
				+ "EXPORTTOPDA, SHOWONWASHLIST, RECALLITEMFROMGARMDISP, ASSIGNFLAGCANCELSCAN, PROHIBITDELIVERY, REPAIR) "
				+ "values (40, 'REPL', 1, 1, 'N', 0, 'N', 'N', 'N', 'N', 'N', 'N', 0, 'N')");
		rows.add("insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, FLAG_ID, EVENT, PLANT_ID, SELECTABLE, DELETABLE, TRANSFERABLE) values (41, 40, 'AUTOFLAG_4', 1, "
				+ "'Y', 'Y', 'Y')");
		// the automatic season flag of the plant
		rows.add("insert into FLAG (FLAG_ID, CODE, FLAGTYPE, PRIORITY, INCLUDEINCOMPLETNESSCHECK, SHOWALWAYS, EXPORTTOGARMENTDISPENSER, USEINWEBAPPLICATION, "
				+ "EXPORTTOPDA, SHOWONWASHLIST, RECALLITEMFROMGARMDISP, ASSIGNFLAGCANCELSCAN, PROHIBITDELIVERY, REPAIR) "
				+ "values (42, 'SEASON', 1, 1, 'N', 0, 'N', 'N', 'N', 'N', 'N', 'N', 0, 'N')");
		rows.add("insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, FLAG_ID, EVENT, PLANT_ID, SELECTABLE, DELETABLE, TRANSFERABLE) values (43, 42, 'AUTOFLAG_29', 1, "
				+ "'Y', 'Y', 'Y')");
		server = new StartedServer(install, "uniqueitemtest", rows.toArray(new String[0]));
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	private interface Job {
		void run(IPDUniqueItem pd) throws Exception;
	}

	/** runs the job on the server's delegate in a session of the system user, as the managers and plant processes call it */
	private static void onServer(Job job) throws Exception {
		Session session = new Session();
		session.setSysUserProfile(new SysUserProfile(1));
		session.setCurrentLanguage(new obvatia.bl.customer.Language(1));
		AppServer.startNestedSession(session);
		AppServer.startNestedTransaction(new Transaction(server.db, true, true));
		try {
			job.run(Main.getBean(IPDUniqueItem.class));
		} finally {
			AppServer.endNestedTransaction();
			AppServer.endNestedSession();
		}
	}

	/**
	 * A lease (the status quo's) leaves the garment with its residual value and lease weeks, which it is read back with; the
	 * customer buys the garments of its product list line out and the lease buy-out report lists them; a wearer who quits
	 * takes the residual value off his garments.
	 */
	@Test
	void aLeasedGarmentKeepsItsResidualValueUntilItIsBoughtOut() throws Exception {
		onServer(pd -> {
			UniqueItem ui = new UniqueItem(5);
			pd.loadInfo(ui);
			ui.setResidualValue(40);
			ui.setResidualValueAmount(10);
			ui.setLeaseWeeks(3);
			pd.updateResidualValueForLease(ui);
			UniqueItem read = new UniqueItem(5);
			pd.loadInfo(read);
			assertEquals("40.0 10.0 3", read.getResidualValue() + " " + read.getResidualValueAmount() + " " + read.getLeaseWeeks());
			ProductListPerCustomer plpc = new ProductListPerCustomer();
			plpc.setCustomer(new Customer(6));
			plpc.setProduct(new Product(3));
			assertEquals("[5, 25, 35]", ids(pd.getUniqueItemsForBuyOut(plpc, null)));
			assertEquals("[5]", ids(pd.getAllForLeaseBuyOutReport(6, true, 0, 0, true, 0, 0, true, 0, 0, true, "", "", true, "", "", true, "", "", true, "",
					"")));
			pd.updateUIResValInfoForWearer(8);
		});
		assertEquals("0 0 null", server.query("select RESIDUALVALUE, RESIDUALVALUEAMOUNT, LEASEWEEKS from UNIQUEITEM where UNIQUEITEM_ID = 5"));
	}

	/**
	 * The plant processes: a garment washed as often as its product list line allows gets the automatic replacement flag; a
	 * garment that missed its delivery is short at the customer (CGP manco) until the process puts it in circulation there;
	 * the garment's out-scan after the start of its wearer inventory's temporary rent stop ends the stop.
	 */
	@Test
	void thePlantProcessesFlagGarmentsPutThemInCirculationAndEndRentStops() throws Exception {
		server.db.createStatement().executeUpdate("update WEARERINVENTORY set TEMPORARYRENTSTOPSTARTDATE = DATE '2026-01-15' where WEARERINVENTORY_ID = 7");
		PlantProcess process = new PlantProcess();
		process.setPlant(new Plant(1));
		onServer(pd -> {
			pd.putAutoReplacementFlag(process);
			assertEquals("[25]", ids(pd.getCGPMancoItemsForCustomer(6)));
			pd.putItemsInCirculation(process);
			assertEquals("[]", ids(pd.getCGPMancoItemsForCustomer(6)));
			pd.temporaryWearerInventoryRentStop(process);
		});
		assertEquals("25 40, 20 120 null, 2026-02-01 00:00:00.0", server.query("select UNIQUEITEM_ID, FLAG_ID from UNIQUEITEMFLAG")
				+ ", " + server.query("select STATUS_ID, STAY_ID, PLANNEDDELIVERYDATE from UNIQUEITEM where UNIQUEITEM_ID = 25")
				+ ", " + server.query("select TEMPORARYRENTSTOPENDDATE from WEARERINVENTORY where WEARERINVENTORY_ID = 7"));
	}

	/**
	 * The season flag (plant process 29): the garments of a product list line whose season type has no season holding the
	 * current week are flagged once their customer allows the season auto flag, and lose the flag when a season holds the week.
	 */
	@Test
	void theSeasonFlagMarksTheGarmentsOfLinesOutOfSeason() throws Exception {
		int week = obvatia.util.ABSUtil.getWeekNumber(new java.util.Date());
		Statement db = server.db.createStatement();
		db.executeUpdate("insert into SEASON (SEASON_ID, CODE, SEASONTYPE_ID) values (51, 'SUMMER', 50)");
		db.executeUpdate("insert into SEASONWEEK (SEASON_ID, WEEKNUMBER) values (51, " + (week % 52 + 1) + ")");
		db.executeUpdate("update PRODUCTLISTPERCUSTOMER set SEASONTYPE_ID = 50 where PRODUCTLISTPERCUSTOMER_ID = 60");
		PlantProcess process = new PlantProcess();
		process.setPlant(new Plant(1));
		String flagged = "select count(*) from UNIQUEITEMFLAG where FLAG_ID = 42";
		try {
			onServer(pd -> pd.putSeasonalFlag(process));
			String notAllowed = server.query(flagged);
			db.executeUpdate("update CUSTOMER set SEASONAUTOFLAGALLOWED = 'Y' where CUSTOMER_ID = 6");
			onServer(pd -> pd.putSeasonalFlag(process));
			String outOfSeason = server.query("select listagg(UNIQUEITEM_ID, ' ') within group (order by UNIQUEITEM_ID) from UNIQUEITEMFLAG where FLAG_ID = 42");
			db.executeUpdate("insert into SEASONWEEK (SEASON_ID, WEEKNUMBER) values (51, " + week + ")");
			onServer(pd -> pd.putSeasonalFlag(process));
			assertEquals("0, 5 25 35, 0", notAllowed + ", " + outOfSeason + ", " + server.query(flagged));
		} finally {
			db.executeUpdate("update PRODUCTLISTPERCUSTOMER set SEASONTYPE_ID = null where PRODUCTLISTPERCUSTOMER_ID = 60");
			db.executeUpdate("delete from UNIQUEITEMFLAG where FLAG_ID = 42");
		}
	}

	/**
	 * The web portal: the customer's garments of wearers with their count, one garment with its customer, and its scans in
	 * the web user's language.
	 */
	@Test
	void theWebPortalListsTheCustomersGarmentsWithTheirScans() throws Exception {
		onServer(pd -> {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("productID", 1, Long.valueOf(3), 9);
			List<obvatia.dto.scan.WebUniqueItemNonPool> garments = pd.getNonPoolGarmentsPerCustomerForNewWeb(6, 1, sc, true);
			assertEquals("A100 1234567 1 null Shirt S4, A120", garments.get(0).getPrimaryID() + " " + garments.get(0).getSecondaryID() + " "
					+ garments.get(0).getWearerNumber() + " " + garments.get(0).getProductCode() + " " + garments.get(0).getProductDescription() + " "
					+ garments.get(0).getSizeCode() + ", " + garments.get(1).getPrimaryID());
			assertEquals(3, pd.countNonPoolGarmentsPerCustomerForNewWeb(6, 1, sc, true));
			assertEquals(6, pd.getNonPoolGarmentForWEB(5, 1).getCustomer().getID());
			List<obvatia.dto.scan.DTOUniqueItemScanForWeb> scans = pd.getScanHistoryForWeb(5, 2, 1, null, null);
			assertEquals("2026-02-01 10:00:00.0 Out-scan At the customer 501", scans.get(0).getScanTimestamp() + " " + scans.get(0).getTransactionTypeDescription()
					+ " " + scans.get(0).getStayDescription() + " " + scans.get(0).getDeliveryNoteNumber());
		});
	}

	/** The garments of a wearer's screen (through ProxyAppServer): those without an ID code, and the ragged ones. */
	@Test
	void theGarmentsOfAWearerShowTheNonUniqueAndTheRaggedOnes() throws Exception {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("wearerID", 1, Long.valueOf(8), 9);
		sc.addCondition("employmentNr", 1, Short.valueOf((short) 1), 9);
		ArrayList nonUnique = server.proxy.getScanMgr().getGarmentsPerWearer(sc, true, false, true);
		assertEquals("[70] Hospital P3", ids(nonUnique) + " " + ((obvatia.bl.scan.NonUniqueItem) nonUnique.get(0)).getCustomer().getName() + " "
				+ ((obvatia.bl.scan.NonUniqueItem) nonUnique.get(0)).getWearerInventory().getProduct().getCode());
		assertEquals("[80]", ids(server.proxy.getScanMgr().getGarmentsPerWearer(sc, false, false, false)));
	}

	/**
	 * The ID codes of the interfaces: an AMM bar code finds the garment, of the wearer of the customer only; the Indaut export
	 * writes a line per garment of the plant; a garment in stock is valid for the stock transfer of the internal purchase
	 * order that ships its product and size only.
	 */
	@Test
	void theInterfacesFindAndExportTheGarments() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		onServer(pd -> {
			assertEquals(5, pd.getUniqueItemAMM("1234567"));
			assertEquals(5, pd.getUniqueItemAMM("1234567", 600, 1).getID());
			assertEquals(null, pd.getUniqueItemAMM("1234567", 600, 2));
			OutputStreamWriter osw = new OutputStreamWriter(out, StandardCharsets.UTF_8);
			assertEquals(3, pd.getUniqueItemsForExportToIndaut(1, -1, osw));
			assertTrue(pd.isValidForStockTransfer(300, "A140"));
			assertFalse(pd.isValidForStockTransfer(301, "A140"));
		});
		assertTrue(out.toString(StandardCharsets.UTF_8).startsWith("A100;"), out.toString(StandardCharsets.UTF_8));
	}

	/**
	 * The residual value reports: the residual value per wearer of the garments in circulation of a customer number range, and
	 * the garments of a product range not scanned since a date.
	 */
	@Test
	void theResidualValueReportsSelectTheGarmentsOfTheirRanges() throws Exception {
		onServer(pd -> {
			assertEquals("[5, 25, 35]", ids(pd.getAllForResValuePerWearerReport(null, null, 0, 0, 600, 600, true, 0, 0, true, 0, 0, true, 0, 0, true, "", "", true,
					"", "", true, "", "", true, "", "", false)));
			assertEquals("[]", ids(pd.getAllForResValuePerWearerReport(null, null, 0, 0, 700, 800, true, 0, 0, true, 0, 0, true, 0, 0, true, "", "", true,
					"", "", true, "", "", true, "", "", false)));
			List<obvatia.bl.scan.UniqueItemNonPoolDTO> notScanned = pd.getReportParamsForNotScannedProductsReport(true, 0, 0, true, 0, 0, true, 0, 0, true, 0, 0,
					true, "", "", false, "P3", "P3", true, "", "", true, "", "", true, "", "", true, "", "", true, "", "", java.sql.Date.valueOf("2026-03-01"), 1, "20");
			assertEquals("3 6 3", notScanned.size() + " " + notScanned.get(0).getCustomerID() + " " + notScanned.get(0).getProductID());
		});
	}

	/**
	 * The assembly of an OR pack (through ProxyAppServer as its scan dialog calls it): a garment of the product and size of
	 * the pack contents' line is taken, one of another line's product refused.
	 */
	@Test
	void aGarmentOfThePackContentsLineIsScannedIntoTheORPack() throws Exception {
		assertEquals(35, server.proxy.getOrsMgr().getUniqueItemInfoForScanInPack("A130", 1, 90, (byte) 0, false, 200, 95, true).getId());
		assertThrows(Exception.class, () -> server.proxy.getOrsMgr().getUniqueItemInfoForScanInPack("A130", 1, 91, (byte) 0, false, 200, 95, true));
	}

	/**
	 * The out-scan sort and the completeness check: the garments expected for the customer's delivery in a week; the garments
	 * scanned out and the quantity counted on the packing notes per route on its date, per customer, per distribution point
	 * and per product line of a distribution point; the garments missing at the customer, not scanned since a date.
	 */
	@Test
	void theScansAndCountsOfTheDeliveriesAreSummed() throws Exception {
		onServer(pd -> {
			java.sql.Date nextWeek = new java.sql.Date(obvatia.util.ABSUtil.getTruncSysdate().getTime() + 7L * 24 * 3600 * 1000);
			assertEquals("[35]", ids(pd.getExpectedUniqueItems(nextWeek, 6, -1, -1, false, null, -1, -1, -1, -1, -1, false)));
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("processingBusinessUnit", 1, Long.valueOf(1), 9);
			obvatia.dto.scan.DTOScansAndCountsPerRouteDate route = pd.getScansAndCountsPerRouteDate(sc).get(0);
			assertEquals("4 7 1 5", route.getRouteControlID() + " " + route.getRouteNumber() + " " + route.getQuantityScanned() + " " + route.getQuantityCounted());
			obvatia.bl.scan.ScanAndCount dp = (obvatia.bl.scan.ScanAndCount) pd.getScansAndCountsPerDistributionPoint(sc).get(0);
			obvatia.dto.scan.DTOScansAndCountsPerRouteDate customer = (obvatia.dto.scan.DTOScansAndCountsPerRouteDate) pd.getScansAndCountsPerCustomer(sc).get(0);
			assertEquals("600 0 1 5", customer.getCustomerNumber() + " " + customer.getRouteNumber() + " " + customer.getQuantityScanned() + " "
					+ customer.getQuantityCounted());
			assertEquals("11 Hospital", dp.getDistributionPoint().getID() + " " + dp.getCustomer().getName());
			sc.addCondition("DISTRIBUTION_POINT_ID", 1, Long.valueOf(11), 9);
			obvatia.bl.scan.ScanAndCount line = (obvatia.bl.scan.ScanAndCount) pd.getScansAndCountsPerDistributionPoint(sc).get(0);
			assertEquals("60 1 5", line.getProductListPerCustomer().getID() + " " + line.getQuantityScanned() + " " + line.getQuantityCounted());
		});
		obvatia.bl.scan.DTOMissingItemsParameters parameters = new obvatia.bl.scan.DTOMissingItemsParameters();
		parameters.setCustomerID(6);
		parameters.setLastScanBefore(java.sql.Date.valueOf("2026-03-01"));
		assertEquals(5, server.proxy.getScanMgr().calculateUniqueItemsForReportMissingItems(parameters, null).get(0).getID());
	}

	private static String ids(List<?> objects) {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (Object o : objects)
			ids.add(((obvatia.bl.PersistentObject) o).getID());
		return ids.toString();
	}

	@Test
	void itemFoundByPrimaryOrSecondaryIDPerBusinessUnit() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:uniqueitem;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDUniqueItem pd = new PDUniqueItem();
				UniqueItem ui = new UniqueItem();
				ui.setPrimaryID("E200341201");
				ui.setProduct(new Product(10));
				ui.setBusinessUnit(new BusinessUnit(1));
				long id = pd.create(ui);
				try (Statement stmt = con.createStatement();
						ResultSet rs = stmt.executeQuery("select UNIQUEITEM_ID from UNIQUEITEM_LINK where UNIQUEITEM_LINK_ID = " + id)) {
					assertTrue(rs.next());
					assertEquals(id, rs.getLong(1));
				}
				assertTrue(pd.addSecondaryID(id, "B-77", "E200341201", 1));
				assertEquals(id, pd.getUniqueItemID("E200341201", 1L));
				assertEquals(id, pd.getUniqueItemID("B-77", true, false, true, true, 1L, false, false));
				// another unit does not see the item unless the unit is not checked
				assertEquals(-1, pd.getUniqueItemID("B-77", true, false, true, true, 2L, false, false));
				assertEquals(id, pd.getUniqueItemID("B-77", false, false, true, true, 2L, false, false));
				// the primary search alone does not find a secondary ID
				assertEquals(-1, pd.getUniqueItemID("B-77", true, false, true, false, 1L, false, false));
				// a code already used by another item is not added
				UniqueItem other = new UniqueItem();
				other.setPrimaryID("E200341202");
				other.setBusinessUnit(new BusinessUnit(1));
				long otherID = pd.create(other);
				assertFalse(pd.addSecondaryID(otherID, "B-77", "E200341202", 1));
				UniqueItem loaded = new UniqueItem(id);
				pd.loadInfo(loaded);
				assertEquals(10, loaded.getProduct().getID());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}

	/**
	 * A cancelled packing note: the items scanned out with it are planned for no delivery any more and their last out-scan
	 * is the one before the note's; the OR packs (pool item 3) scanned with it are cancelled apart from them.
	 */
	@Test
	void itemsScannedOutWithACancelledPackingNoteAreTakenBack() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:cancelnote;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				for (int id : new int[] { 1, 2 }) {
					stmt.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, PLANNEDDELIVERYDATE, LASTOUTSCANDATE) values (" + id
							+ ", 'C" + id + "', " + (id == 1 ? 1 : 3) + ", TIMESTAMP '2026-03-02 00:00:00', TIMESTAMP '2026-03-01 10:00:00')");
					stmt.executeUpdate("insert into SCAN (SCAN_ID, UNIQUEITEM_LINK_ID, DELIVERYNOTENUMBER, BUSINESSUNIT_ID, TRANSACTIONTYPE_ID, SCANTIMESTAMP) "
							+ "values (" + id + "0, " + id + ", 8001, 1, 2, TIMESTAMP '2026-02-01 10:00:00')");
					stmt.executeUpdate("insert into SCAN (SCAN_ID, UNIQUEITEM_LINK_ID, DELIVERYNOTENUMBER, BUSINESSUNIT_ID, TRANSACTIONTYPE_ID, SCANTIMESTAMP) "
							+ "values (" + id + "1, " + id + ", 9001, 1, 2, TIMESTAMP '2026-03-01 10:00:00')");
				}
			}
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDUniqueItem pd = new PDUniqueItem();
				String items = "select UNIQUEITEM_ID, PLANNEDDELIVERYDATE, LASTOUTSCANDATE from UNIQUEITEM order by 1";
				pd.updateUniqueItemsForCancelPackingNote(9001, 1);
				assertEquals("1 null 2026-02-01 10:00:00.0, 2 2026-03-02 00:00:00.0 2026-03-01 10:00:00.0", rows(con, items));
				pd.updateUniqueORPacksForCancelPackingNote(9001, 1);
				assertEquals("1 null 2026-02-01 10:00:00.0, 2 null 2026-02-01 10:00:00.0", rows(con, items));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}

	private static String rows(Connection con, String sql) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			while (rs.next())
				sb.append(sb.length() == 0 ? "" : ", ").append(rs.getLong(1)).append(' ').append(rs.getTimestamp(2)).append(' ').append(rs.getTimestamp(3));
		}
		return sb.toString();
	}
}
