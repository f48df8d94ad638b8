package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.Main;
import obvatia.bl.StartedServer;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.util.SelectionCriteria;

/**
 * A personal garment scanned in and out at the application server, through ProxyAppServer as the scan dialogs call it:
 * the inscan takes it into the laundry (stay 30), the outscan back to the wearer (stay 20) with a delivery scan and, washes
 * counted at the outscan, one wash more; an item that is not in circulation is refused at the inscan.
 */
class ScanMgrTest {

	private static final String ITEM = "select S.STAYNR, UI.WASHESTOTAL, (select count(*) from SCAN where UNIQUEITEM_LINK_ID = 5), (select count(*) from DELIVERYSCAN) "
			+ "from UNIQUEITEM UI, STAY S where S.STAY_ID = UI.STAY_ID and UI.UNIQUEITEM_ID = 5";

	/** the timestamp of the rows that are stored again (their check of changes by others compares it) */
	private static final String TS = "TIMESTAMP '2026-01-05 08:00:00'";

	@TempDir
	static Path install;

	private static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		ArrayList<String> rows = new ArrayList<String>();
		// the seed's garment statuses (STATUS_ID the code) and stays (STAY_ID 100 and the number); bundles read for half complete
		// an outscan or receive
		rows.add("merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('UHFOUTSCANBUNDLEPERC', 1, 'LOGIN', '50', 'I')");
		rows.add("insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE) values (2, 1, 'WASH')");
		rows.add("insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE) values (6, 1, '7')");
		rows.add("merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('COUNTWASHESAT', 1, 'LOGIN', 'Out', 'S')");
		rows.add("insert into PRODUCT (PRODUCT_ID, CODE, PARENTPRODUCT_ID, WASHINGPROCESS_ID, MODEL) values (3, 'P3', 3, 2, 'N')");
		rows.add("insert into WASHINGPROCESS (WASHINGPROCESS_ID, CODE, DURATION) values (2, 'W2', 60)");
		rows.add("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (4, 'S4', 'N', 'N')");
		rows.add("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRINTSTICKERATOUTSCAN, CHIPPED, CREDITFOAPALCODE, EMBLEMDEFAULT, "
				+ "STOCKREPLENISHMENTDEFAULT) values (12, 'F', 'Y', 'N', 'N', 'N', 'N', 'N')");
		// personal garments of wearer 8 of customer 6, item 5 in circulation at the customer, item 15 not
		rows.add("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (6, 600, 'Hospital', 1)");
		rows.add("insert into WEARER (WEARER_ID, WEARERNUMBER, FULLNAME, CUSTOMER_ID, SEX, DUMMYFORPOOL, WEBWEARER) values (8, 1, 'J. Doe', 6, 'M', 'N', 'N')");
		rows.add("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (10, 6, 1)");
		rows.add("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (11, 10, 1)");
		rows.add("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (9, 8, 1, 11)");
		rows.add("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINVENTORY, "
				+ "TIMESTAMP) values (7, 9, 3, 4, 12, 2, " + TS + ")");
		for (int id : new int[] { 5, 15 }) {
			rows.add("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, STAY_ID, POOLITEM, BUSINESSUNIT_ID, WASHESTOTAL, PRODUCT_ID, "
					+ "SIZEDEFINITION_ID, FINISHINGMETHOD_ID, RELATEDCUSTOMER_ID, TIMESTAMP) values (" + id + ", 'A" + (95 + id) + "', " + (id == 5 ? 20 : 10)
					+ ", 120, 2, 1, 0, 3, 4, 12, 6, " + TS + ")");
			rows.add("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID, FREEEXTRAGARMENT, TIMESTAMP) values (" + id + ", 9, 7, 'N', "
					+ TS + ")");
		}
		for (int id : new int[] { 5, 15 })
			rows.add("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, DAYSINCIRCPREVISSUE) values (" + id + ", 0)");
		// and the history links that the forms making them write
		rows.add("insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, NAME, CUSTOMERNUMBER) values (6, 6, 'Hospital', 600)");
		rows.add("insert into DEPARTMENT_LINK (DEPARTMENT_LINK_ID, CUSTOMER_LINK_ID, DEPARTMENT_ID, DEPARTMENTNUMBER) values (10, 6, 10, 1)");
		rows.add("insert into DISTRIBUTIONPOINT_LINK (DISTRIBUTIONPOINT_LINK_ID, DISTRIBUTIONPOINTNUMBER, DISTRIBUTIONPOINT_ID, DEPARTMENT_LINK_ID) "
				+ "values (11, 1, 11, 10)");
		// a second wearer of the customer, to whom garments are moved
		rows.add("insert into WEARER (WEARER_ID, WEARERNUMBER, FULLNAME, CUSTOMER_ID, SEX, DUMMYFORPOOL, WEBWEARER) values (18, 2, 'A. Roe', 6, 'F', 'N', 'N')");
		rows.add("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (19, 18, 1, 11)");
		// a pool garment of the customer (item 25) for a delivery lot's line of wearer 8, and the automatic flag of a
		// temporarily assigned pool garment
		rows.add("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, STAY_ID, POOLITEM, BUSINESSUNIT_ID, WASHESTOTAL, PRODUCT_ID, "
				+ "SIZEDEFINITION_ID, FINISHINGMETHOD_ID, RELATEDCUSTOMER_ID, TIMESTAMP) values (25, 'A120', 20, 130, 1, 1, 0, 3, 4, 12, 6, " + TS + ")");
		rows.add("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, DAYSINCIRCPREVISSUE) values (25, 0)");
		rows.add("insert into UNIQUEITEM_LINK (UNIQUEITEM_LINK_ID, UNIQUEITEM_ID) values (25, 25)");
		rows.add("insert into DELIVERYLOAD (DELIVERYLOAD_ID, CODE, BUSINESSUNIT_ID, STATUS) values (30, 'LOT 30', 1, 1)");
		rows.add("insert into DELIVERYLOADDETAIL (DELIVERYLOADDETAIL_ID, WEARERINVENTORY_ID, DELIVERYLOAD_ID, TODELIVERQUANTITY) values (31, 7, 30, 1)");
		rows.add("insert into FLAG (FLAG_ID, CODE, FLAGTYPE, PRIORITY, INCLUDEINCOMPLETNESSCHECK, SHOWALWAYS, EXPORTTOGARMENTDISPENSER, USEINWEBAPPLICATION, "
				+ "EXPORTTOPDA, SHOWONWASHLIST, RECALLITEMFROMGARMDISP, ASSIGNFLAGCANCELSCAN, PROHIBITDELIVERY, REPAIR) "
				+ "values (40, 'TMP', 1, 1, 'N', 0, 'N', 'N', 'N', 'N', 'N', 'N', 0, 'N')");
		rows.add("insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, FLAG_ID, EVENT, PLANT_ID, SELECTABLE, DELETABLE, TRANSFERABLE) values (41, 40, 'AUTOFLAG_31', 1, 'Y', 'Y', 'Y')");
		// a pool garment in circulation at customer 6, to be ragged in a batch
		rows.add("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, STAY_ID, POOLITEM, BUSINESSUNIT_ID, WASHESTOTAL, PRODUCT_ID, "
				+ "SIZEDEFINITION_ID, FINISHINGMETHOD_ID, RELATEDCUSTOMER_ID, TIMESTAMP) values (35, 'A130', 20, 120, 1, 1, 0, 3, 4, 12, 6, " + TS + ")");
		rows.add("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, DAYSINCIRCPREVISSUE) values (35, 0)");
		rows.add("insert into UNIQUEITEM_LINK (UNIQUEITEM_LINK_ID, UNIQUEITEM_ID) values (35, 35)");
		// a route with its depot for the bulk put-up
		rows.add("insert into DEPOT (DEPOT_ID, CODE, DESCRIPTION, PLANT_ID) values (3, 'D1', 'North', 1)");
		rows.add("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, DEPOT_ID, PLANT_ID) values (2, 7, 'City', 3, 1)");
		rows.add("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, NOOFCONNECTEDUSERS, INVOICESGENERATED, ROUTELISTPRINTED, "
				+ "SOILTICKETSPRINTED, ROUTESETTLEMENTPRINTED, ACTIVESTOCKCOMPLETED, BULKPUTUPROUTECOMPLETED, TRUCKRELOADCALCULATED, DELIVERYNOTESPRINTED, "
				+ "RELIEFDRIVER) values (4, 2, 1, trunc(sysdate), 0, 0, 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N')");
		// a garment of wearer 18 (employment 29) at garment dispenser 61, clean in the dispenser (stay 22), on its way to stock
		// room 71 by a stock transfer
		rows.add("insert into GARMENTDISPENSER (GARMENTDISPENSER_ID, CODE, DESCRIPTION, CUSTOMER_ID, DISPENSERNUMBER, USEDFORPOOL, USESECONDARYID) "
				+ "values (60, '61', 'Hall', 6, 61, 'N', 'N')");
		rows.add("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID, GARMENTDISPENSER_ID) values (29, 18, 2, 11, 60)");
		rows.add("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, STAY_ID, POOLITEM, BUSINESSUNIT_ID, WASHESTOTAL, PRODUCT_ID, "
				+ "SIZEDEFINITION_ID, FINISHINGMETHOD_ID, RELATEDCUSTOMER_ID, TIMESTAMP) values (45, 'A140', 20, 122, 2, 1, 0, 3, 4, 12, 6, " + TS + ")");
		rows.add("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, FREEEXTRAGARMENT, TIMESTAMP) values (45, 29, 'N', " + TS + ")");
		rows.add("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, DAYSINCIRCPREVISSUE) values (45, 0)");
		rows.add("insert into STOCKTRANSFERHEADER (STOCKTRANSFERHEADER_ID, TARGETSTOCKROOM_ID, ACCEPTED) values (70, 71, 'N')");
		rows.add("insert into STOCKTRANSFERUNIQUEITEM (STOCKTRANSFERUNIQUEITEM_ID, STOCKTRANSFERHEADER_ID, UNIQUEITEM_LINK_ID, PRIMARY_ID, ACCEPTED) "
				+ "values (72, 70, 45, 'A140', 'N')");
		server = new StartedServer(install, "scantest", rows.toArray(new String[0]));
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void aUniqueItemIsScannedInAndOut() throws Exception {
		IScanMgr scan = server.proxy.getScanMgr();
		long now = System.currentTimeMillis();
		UniqueItemScanInfo in = scan.getUniqueItemInfoForScan(-1, -1, "A100", 1, now, -1, -1);
		scan.processScan(in.getId(), new ArrayList(), 1, true, null, now, -1, -1, -1, -1, -1, -1, null, null, 0, -1, -1, -1);
		assertEquals("30 0 1 0", server.query(ITEM));

		UniqueItemScanInfo out = scan.getUniqueItemInfoForScan(-1, -1, "A100", 2, now, -1, -1);
		scan.processScan(out.getId(), new ArrayList(), 2, true, null, -1, -1, -1, now, -1, -1, -1, null, null, 0, -1, -1, -1);
		assertEquals("20 1 2 1", server.query(ITEM));

		assertThrows(ScanException.class, () -> scan.getUniqueItemInfoForScan(-1, -1, "A110", 1, now, -1, -1));
	}

	/**
	 * The automatic flag of the plant of the current business unit (event AUTOFLAG_31, flag 40) is found before the general
	 * one (none in the seed), asked by the client directly (ProxyAppServer, as the issue of pool garments asks) and through
	 * the scan manager; no plant gives the general one.
	 */
	@Test
	void thePlantsAutomaticFlagIsFoundBeforeTheGeneralOne() throws Exception {
		assertEquals("40 40", server.proxy.getAutoFlag(31, 1).getID() + " " + server.proxy.getScanMgr().getAutoFlag(31).getID());
		assertNull(server.proxy.getAutoFlag(31, -1));
	}

	/**
	 * A garment moved for a while to another wearer (the inscan's move dialog): it goes onto a new inventory line of the
	 * wearer, which takes the line's maximum with it, and keeps its first wearer to be moved back; an unknown code is refused.
	 */
	@Test
	void aGarmentIsMovedToAnotherWearerForAWhile() throws Exception {
		ArrayList<String> ids = new ArrayList<String>();
		ids.add("A110");
		server.proxy.getScanMgr().moveUniqueItems(ids, 19, true);
		assertEquals("19 9 7 true", server.query("select UINP.WEAREREMPLOYMENT_ID, UINP.ORIGINALWEAREREMPLOYMENT_ID, UINP.ORIGINALWEARERINVENTORY_ID, "
				+ "UINP.MOVEDDATE is not null from UNIQUEITEMNONPOOL UINP where UINP.UNIQUEITEM_ID = 15"));
		assertEquals("9 1, 19 1", server.query("select WEAREREMPLOYMENT_ID, MAXINVENTORY from WEARERINVENTORY where WEARERINVENTORY_ID = 7 "
				+ "or WEARERINVENTORY_ID = (select WEARERINVENTORY_ID from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = 15) order by 1"));
		ids.set(0, "X1");
		assertThrows(Exception.class, () -> server.proxy.getScanMgr().moveUniqueItems(ids, 19, true));
	}

	/** The rag in batch: the pool garments in circulation of the customer's range are ragged, the others stay. */
	@Test
	void poolGarmentsInCirculationAreRaggedInABatch() throws Exception {
		obvatia.util.SelectionCriteria sc = new obvatia.util.SelectionCriteria();
		sc.addCondition("testRun", 1, Boolean.FALSE, 9);
		sc.addCondition("ragPoolItems", 1, Boolean.TRUE, 9);
		sc.addCondition("ragNonPoolItems", 1, Boolean.FALSE, 9);
		sc.addCondition("minCustomerNo", 1, Long.valueOf(600), 9);
		sc.addCondition("maxCustomerNo", 1, Long.valueOf(600), 9);
		ArrayList stays = new ArrayList();
		stays.add(Long.valueOf(120));
		server.proxy.getScanMgr().ragItemsInBatch(new obvatia.callback.CallbackObject(), sc, "RAGINBATCH", stays);
		assertEquals("A130", server.query("select PRIMARYID from RAGGEDITEM"));
		assertEquals("0", server.query("select count(*) from UNIQUEITEM where UNIQUEITEM_ID = 35"));
	}

	/**
	 * Pool garments assigned for a while to the wearer of a delivery lot's line: each is temporarily assigned (stay 23)
	 * to the wearer's employment, flagged and scanned; a personal garment is refused.
	 */
	@Test
	void poolGarmentsAreAssignedToTheWearerOfADeliveryLotForAWhile() throws Exception {
		ArrayList<String> ids = new ArrayList<String>();
		ids.add("A120");
		server.proxy.getScanMgr().assignPoolGarmentsTemporarily(31, ids);
		assertEquals("23 9 40 1", server.query("select S.STAYNR, (select WEAREREMPLOYMENT_ID from WEARERTEMPASSIGNMENT where UNIQUEITEM_LINK_ID = 25), "
				+ "(select FLAG_ID from UNIQUEITEMFLAG where UNIQUEITEM_ID = 25), (select count(*) from SCAN where UNIQUEITEM_LINK_ID = 25) "
				+ "from UNIQUEITEM UI, STAY S where UI.STAY_ID = S.STAY_ID and UI.UNIQUEITEM_ID = 25"));
		ids.set(0, "A100");
		assertThrows(Exception.class, () -> server.proxy.getScanMgr().assignPoolGarmentsTemporarily(31, ids));
	}

	/**
	 * The bulk put-up by route: a route taken into the outscan gets its row for the substitutes and one workstation
	 * more, is listed as opened, and once completed is no longer loaded but listed as completed on its driving date.
	 */
	@Test
	void aRouteIsPutUpInBulk() throws Exception {
		IScanMgr scan = server.proxy.getScanMgr();
		ArrayList<Long> routes = new ArrayList<Long>(java.util.List.of(4L));
		ArrayList<BulkPutUpRouteView> added = scan.addRoutesInOutscanBulkByRoute(routes);
		assertEquals("7 D1 North 1", added.get(0).getRouteNumber() + " " + added.get(0).getDepotCode() + " " + added.get(0).getDepotDescription() + " "
				+ added.get(0).getStatus());
		assertEquals("4 null 1", server.query("select ASD.ROUTECONTROL_ID, ASD.PRODUCT_ID, RC.NOOFCONNECTEDUSERS from ACTIVESTOCKDELIVERY ASD, ROUTECONTROL RC "
				+ "where RC.ROUTECONTROL_ID = ASD.ROUTECONTROL_ID"));
		SelectionCriteria opened = new SelectionCriteria().addCondition("statusOpened", 1, "true", 9);
		assertEquals(3, ((BulkPutUpRouteView) scan.getAllForOutscanBulkByRoute(opened).get(0)).getStatus());

		// completed as completeRouteForOutscanBulk marks it
		server.db.createStatement().executeUpdate("update ROUTECONTROL set BULKPUTUPROUTECOMPLETED = 'Y' where ROUTECONTROL_ID = 4");
		assertEquals(0, scan.loadRoutesForOutscanBulkByRoute(routes).size());
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		SelectionCriteria completed = new SelectionCriteria().addCondition("statusCompleted", 1, "true", 9)
				.addCondition("statusCompletedFromDate", 1, today, 9).addCondition("statusCompletedToDate", 1, today, 9);
		assertEquals(4, ((BulkPutUpRouteView) scan.getAllForOutscanBulkByRoute(completed).get(0)).getStatus());
	}

	/**
	 * Batch jobs of a plant department are numbered per week and department (week * 100 + department code, then a running
	 * number of three digits), and the open ones are listed for the inscan by plant, department and status.
	 */
	@Test
	void batchJobsAreNumberedAndListedForTheInscan() throws Exception {
		IScanMgr scan = server.proxy.getScanMgr();
		obvatia.bl.plant.PlantDepartment department = new obvatia.bl.plant.PlantDepartment(6);
		department.setCode("7");
		long prefix = obvatia.util.ABSUtil.getWeekNumber(new java.sql.Date(System.currentTimeMillis())) * 100 + 7;
		assertEquals(prefix * 1000 + 1, scan.createNewBatchJob(department).getBatchnumber());
		assertEquals(prefix * 1000 + 2, scan.createNewBatchJob(department).getBatchnumber());
		SelectionCriteria open = new SelectionCriteria().addCondition("plant", 1, 1L, 9).addCondition("plantDepartment", 1, 6L, 9)
				.addCondition("status", 1, 1, 9);
		assertEquals(2, scan.getAllBatchJobsForInscan(open).size());
	}

	/**
	 * The tags of a multi-read batch as the outscan shows them (per customer, department and wearer), as the flag scan
	 * counts and shows them (each garment with its wearer) and as the pool outscan counts them per product and size; a tag of no garment
	 * is left out.
	 */
	@Test
	void aMultiReadBatchIsShownPerScreen() throws Exception {
		IScanMgr scan = server.proxy.getScanMgr();
		java.sql.Statement stmt = server.db.createStatement();
		stmt.executeUpdate("insert into MULTIREADSCANBATCH (MULTIREADSCANBATCH_ID, SUBATCH) values (21, 0)");
		for (String idCode : new String[] { "A100", "Z999" })
			stmt.executeUpdate("insert into MULTIREADSCANBATCHCONTENTS (MULTIREADSCANBATCHCONTENTS_ID, MULTIREADSCANBATCH_ID, IDCODE, SUBBATCHNUMBER) "
					+ "values (SEQ_MULTIREADSCANBATCHCONTENTS.NEXTVAL, 21, '" + idCode + "', 0)");
		MultiReadOutscanBatchContentsLine line = scan.getBatchContentsForOutscan(21, false, true, true).get(0);
		assertEquals("Hospital J. Doe 1", line.getCustomerName() + " " + line.getWearerName() + " " + line.getQuantity());
		assertEquals(1, scan.doMultiReadProcedure(20, 21, 1, null));
		MultiReadFlagScanBatchContents garment = scan.getBatchContentsForFlagScan(21).get(0);
		assertEquals("A100 J. Doe", garment.getPrimaryID() + " " + garment.getWearerName());
		MultiReadOutscanPoolBatchContents pool = scan.getBatchContentsForOutscanPool(21).get(0);
		assertEquals("P3 S4 1", pool.getProductDescription() + " " + pool.getSizeDescription() + " " + pool.getQuantityScanned());
	}

	/** A bundle sort box of the workstation is listed with its items, and clearing it takes the items out and the box away. */
	@Test
	void aBundleSortBoxIsListedAndCleared() throws Exception {
		IScanMgr scan = server.proxy.getScanMgr();
		long workstationID = server.proxy.getWorkstationID();
		java.sql.Statement stmt = server.db.createStatement();
		stmt.executeUpdate("insert into BUNDLESORTBOX (BUNDLESORTBOX_ID, WORKSTATION_ID, BOXNUMBER, PRODUCT_ID, SIZEDEFINITION_ID) values (31, "
				+ workstationID + ", 1, 3, 4)");
		stmt.executeUpdate("insert into BUNDLESORTBOXCONTENTS (BUNDLESORTBOX_ID, UNIQUEITEM_ID) values (31, 5)");
		SelectionCriteria ofWorkstation = new SelectionCriteria().addCondition("WORKSTATION_ID", 1, workstationID, 9);
		BundleSortBox box = scan.getAllBundleSortBoxes(ofWorkstation).get(0);
		assertEquals("1 1 A100", box.getBoxnumber() + " " + box.getNumberOfItems() + " "
				+ box.getAllBundleSortBoxContents().get(0).getUniqueItem().getPrimaryID());
		scan.clearBox(31);
		assertEquals("0 0", server.query("select (select count(*) from BUNDLESORTBOX), (select count(*) from BUNDLESORTBOXCONTENTS)"));
	}

	/**
	 * The undo out-scan of a packing note lists the garments scanned out on it, each with the note's line of its product and
	 * size, and finds one of them by its ID code; a garment not on the note is not found, and the note has no OR packs until one
	 * is scanned out on it, which is disconnected from it again.
	 */
	@Test
	void theGarmentsOfAPackingNoteAreListedForTheUndoOutScan() throws Exception {
		IScanMgr scan = server.proxy.getScanMgr();
		java.sql.Statement stmt = server.db.createStatement();
		stmt.executeUpdate("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID) values (50, 5001, 11, 1)");
		stmt.executeUpdate("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (51, 50, 3, 4)");
		stmt.executeUpdate("insert into DELIVERYSCAN (PACKINGNOTE_ID, UNIQUEITEM_LINK_ID) values (50, 25)");
		try {
			SelectionCriteria sc = new SelectionCriteria().addCondition("packingnote_id", 1, Long.valueOf(50), 9).addCondition("customerPackingNote", 1,
					Boolean.FALSE, 9);
			ArrayList<obvatia.dto.scan.DTOUniqueItemForUndoOutScan> items = scan.getCollectionUniqueItemPoolOrNonPool(sc);
			assertEquals("1 25 P3 S4 51", items.size() + " " + items.get(0).getID() + " " + items.get(0).getProduct().getCode() + " "
					+ items.get(0).getSize().getCode() + " " + items.get(0).getPackingNoteLine().getID());
			assertEquals(51, scan.getDTOUniqueItemForUndoOutScanByIDCode("A120", 50, false, false).getPackingNoteLine().getID());
			assertNull(scan.getDTOUniqueItemForUndoOutScanByIDCode("A100", 50, false, false));
			assertEquals(0, scan.getCollectionUniqueItemORPack(sc).size());
			// an OR pack scanned out on the note (at the customer, 120, status 20) disconnected from it gets back its status and stay
			addGarmentInTheLaundry(stmt, 67, 3, null);
			stmt.executeUpdate("update UNIQUEITEM set STAY_ID = 120, PREVSTAY_ID = 130, PREVSTATUS_ID = 10 where UNIQUEITEM_ID = 67");
			stmt.executeUpdate("insert into UNIQUEORPACK (UNIQUEITEM_ID) values (67)");
			stmt.executeUpdate("insert into DELIVERYSCAN (PACKINGNOTE_ID, UNIQUEITEM_LINK_ID) values (50, 67)");
			obvatia.dto.scan.DTOUniqueItemForUndoOutScan pack = scan.getCollectionUniqueItemORPack(sc).get(0);
			server.proxy.getDeliveryMgr().disconnectORPack(pack.getPackingNoteLine(), pack.getID(), 0, pack.getBatchNumber());
			assertEquals("10 130 0", server.query("select STATUS_ID, STAY_ID, (select count(*) from DELIVERYSCAN where UNIQUEITEM_LINK_ID = 67) "
					+ "from UNIQUEITEM where UNIQUEITEM_ID = 67"));
		} finally {
			stmt.executeUpdate("delete from DELIVERYSCAN where PACKINGNOTE_ID = 50");
		}
	}

	/** The garments at the customer's garment dispensers are listed in the stays asked for, each with its dispenser and wearer. */
	@Test
	void theGarmentsAtAGarmentDispenserAreListedPerStay() throws Exception {
		ArrayList<Integer> stays = new ArrayList<Integer>(java.util.List.of(22));
		SelectionCriteria sc = new SelectionCriteria().addCondition("customer_id", 1, 6L, 9).addCondition("possibleStays", 1, stays, 9);
		ArrayList items = server.proxy.getScanMgr().getUniqueItemsInGarmentDispenser(sc);
		UniqueItemNonPool garment = (UniqueItemNonPool) items.get(0);
		assertEquals("1 A140 61 A. Roe 22", items.size() + " " + garment.getPrimaryID() + " " + garment.getWearerEmployment().getGarmentDispenser()
				.getDispenserNumber() + " " + garment.getWearerEmployment().getWearer().getFullName() + " " + garment.getStay().getStayNr());
		stays.set(0, 25);
		assertEquals(0, server.proxy.getScanMgr().getUniqueItemsInGarmentDispenser(sc).size());
	}

	/** A garment pushed to a stock room is received there with its product and fixed info; one not transferred is refused. */
	@Test
	void aGarmentPushedToAStockRoomIsReceived() throws Exception {
		IScanMgr scan = server.proxy.getScanMgr();
		UniqueItem ui = scan.getUniqueItemForReceivePushOrder("A140", -1, 71, -1, true);
		assertEquals("45 P3 true", ui.getID() + " " + ui.getProduct().getCode() + " " + (ui.getUniqueItemFixedInfo() != null));
		assertThrows(Exception.class, () -> scan.getUniqueItemForReceivePushOrder("A100", -1, 71, -1, true));
	}

	/**
	 * The end of full rent of the rented garments of the ranges is recalculated from their last issue; without a residual
	 * value scheme on a product list line of the garment, full rent does not end.
	 */
	@Test
	void theEndOfFullRentIsRecalculatedFromTheLastIssue() throws Exception {
		// the folder of the process logs, as an installation has it
		java.nio.file.Files.createDirectories(install.resolve("log").resolve("processes"));
		server.db.createStatement().executeUpdate("update UNIQUEITEMFIXEDINFO set LASTISSUEDATE = DATE '2026-02-02' where UNIQUEITEM_ID = 45");
		long from = java.sql.Date.valueOf("2026-01-01").getTime();
		long to = java.sql.Date.valueOf("2026-12-31").getTime();
		server.proxy.getScanMgr().recalculateEndDateForRent(new obvatia.callback.CallbackObject(), 600, 600, "P3", "P3", "S4", "S4", from, to, false);
		assertEquals("2099-12-31 00:00:00.0 null", server.query("select (select ENDDATEFULLRENT from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID = 45), "
				+ "(select ENDDATEFULLRENT from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID = 5) from DUAL"));
	}

	/**
	 * Before a wearer moves, the garments of the employment that carry flags are listed with their flags, so that the
	 * flags' transfer rules can be checked.
	 */
	@Test
	void theFlaggedGarmentsOfAWearerAreListedForTheMove() throws Exception {
		java.sql.Statement stmt = server.db.createStatement();
		stmt.executeUpdate("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (45, 40, DATE '2026-01-01')");
		try {
			ArrayList garments = server.proxy.getScanMgr().getUniqueGarmentsFlagsPerWearer(18, (short) 2, null, -1);
			UniqueItem garment = (UniqueItem) garments.get(1);
			assertEquals("2 true A140 TMP", garments.size() + " " + garments.get(0) + " " + garment.getPrimaryID() + " "
					+ garment.getAllUniqueItemFlags().get(0).getCode());
			assertEquals(0, server.proxy.getScanMgr().getUniqueGarmentsFlagsPerWearer(18, (short) 1, null, -1).size());
		} finally {
			stmt.executeUpdate("delete from UNIQUEITEMFLAG where UNIQUEITEM_ID = 45");
		}
	}

	/**
	 * The stack check: a stack read into a batch of the workstation is refused in pool mode for a customer's garment, then
	 * checked against the packing note switched to (too many pieces for its line, then approved), the customer's open
	 * notes that order the product are offered, and the stack becomes a bundle of its garments once its size is right.
	 */
	@Test
	void aStackIsCheckedAgainstItsPackingNoteAndBundled() throws Exception {
		IScanMgr scan = server.proxy.getScanMgr();
		java.sql.Statement stmt = server.db.createStatement();
		stmt.executeUpdate("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, DISTRIBUTIONPOINT_ID, REMARK) values (150, 500, 610, 11, 'Ward 2')");
		stmt.executeUpdate("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, TOBEDELIVEREDAMOUNT, "
				+ "DELIVEREDAMOUNT) values (151, 150, 3, 4, 1, 0)");
		MultiReadScanBatch batch = new MultiReadScanBatch();
		batch.setWorkstation(new obvatia.bl.applicationaccess.Workstation(server.proxy.getWorkstationID()));
		batch.setID(scan.genericCreate(batch));
		obvatia.dto.multiread.MultiReadDTO read = new obvatia.dto.multiread.MultiReadDTO(batch, new java.util.TreeSet<String>(java.util.List.of("A100", "A120")));
		assertEquals(7, scan.doValidateScanStackCheck(read, false).getPackingNoteErrorCode());
		assertEquals(6, scan.doStackCheckAfterPackingNoteError(batch.getID(), 2, 150));
		assertEquals(0, scan.doStackCheckAfterPackingNoteError(batch.getID(), 1, 150));
		obvatia.dto.stackcheck.DTOPackingNoteStackCheck note = scan.getPackingNotesForStackCheck(2, 6, "", 3, 4).get(0);
		assertEquals("500 600 Hospital Ward 2", note.getPackingNoteInfoString("") + " " + note.getCustomerInfoString() + " " + note.getPackingNoteRemark());

		assertEquals(0, scan.doStackCheckProcessing(batch.getID(), 3, 1));
		long bundleID = scan.doStackCheckProcessing(batch.getID(), 2, 1);
		assertEquals("2 500 2", server.query("select QUANTITY, DELIVERYNOTENUMBER, (select count(*) from UNIQUEITEM where CURRENTUNIQUEBUNDLE_ID = "
				+ "B.UNIQUEBUNDLE_ID) from UNIQUEBUNDLE B where UNIQUEBUNDLE_ID = " + bundleID));
	}

	/**
	 * The rag pool screen: the pool garments read into a batch are counted at the validation and ragged with the rag
	 * reason chosen when the batch is processed, keeping their finishing method; a tag of a personal garment is left alone.
	 */
	@Test
	void poolGarmentsReadOnTheRagPoolScreenAreRagged() throws Exception {
		IScanMgr scan = server.proxy.getScanMgr();
		java.sql.Statement stmt = server.db.createStatement();
		addGarmentInTheLaundry(stmt, 65, 1, null);
		stmt.executeUpdate("insert into RAGREASON (RAGREASON_ID, CHARGERESIDUALINSURANCE, BYPASSCUSTOMERINSURANCE) values (70, 0, 'N')");
		MultiReadScanBatch batch = new MultiReadScanBatch();
		batch.setID(scan.genericCreate(batch));
		obvatia.dto.multiread.MultiReadDTO read = new obvatia.dto.multiread.MultiReadDTO(batch, new java.util.TreeSet<String>(java.util.List.of("A160", "A100")));
		assertEquals(1, scan.registerScannedTagsForMultiRead(10, 1, read));
		scan.doMultiReadProcedure(10, batch.getID(), 2, java.util.Map.of("RAGREASON_ID", "70"));
		assertEquals("1 0 1", server.query("select (select count(*) from RAGGEDITEM where PRIMARYID = 'A160'), (select count(*) from UNIQUEITEM where "
				+ "UNIQUEITEM_ID = 65), (select count(*) from UNIQUEITEM where UNIQUEITEM_ID = 5)"));
		try {
			// the ragged garment in the list of a fabric charge it bears, with its finishing method
			stmt.executeUpdate("insert into UNIQUEITEMFABRICCHARGE (UNIQUEITEM_LINK_ID, FABRICCHARGE_ID) values (65, 66)");
			RaggedItem ragged = scan.getRaggedItemsPerFabricCharge(66).get(0);
			assertEquals("A160 F", ragged.getPrimaryID() + " " + ragged.getFinishingMethod().getCode());
			// and in the list of ragged items, read by the position of RAGGEDITEM's columns
			RaggedItem listed = scan.genericGetAll(new SelectionCriteria(), RaggedItem.class).stream().filter(r -> "A160".equals(r.getPrimaryID())).findFirst().get();
			assertEquals("70 true", listed.getRagReason().getID() + " " + (listed.getRagTimestamp() != null));
		} finally {
			stmt.executeUpdate("delete from RAGGEDITEM where PRIMARYID = 'A160'");
		}
	}

	/**
	 * The outscan's multi-read: the garments in the laundry read into a batch are counted at the validation and outscanned
	 * to their wearer (stay 20) with a delivery scan when the batch is processed; a tag of no garment is left out.
	 */
	@Test
	void garmentsReadOnTheOutscanScreenAreOutscanned() throws Exception {
		IScanMgr scan = server.proxy.getScanMgr();
		java.sql.Statement stmt = server.db.createStatement();
		stmt.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "MAXINVENTORY, TIMESTAMP) values (57, 9, 3, 4, 12, 5, " + TS + ")");
		addGarmentInTheLaundry(stmt, 55, 2, 6L);
		stmt.executeUpdate("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID, FREEEXTRAGARMENT, TIMESTAMP) "
				+ "values (55, 9, 57, 'N', " + TS + ")");
		MultiReadScanBatch batch = new MultiReadScanBatch();
		batch.setID(scan.genericCreate(batch));
		obvatia.dto.multiread.MultiReadDTO read = new obvatia.dto.multiread.MultiReadDTO(batch, new java.util.TreeSet<String>(java.util.List.of("A150", "Z998")));
		assertEquals(1, scan.registerScannedTagsForMultiRead(1, 1, read));
		assertEquals(1, scan.doMultiReadProcedure(1, batch.getID(), 2, null));
		assertEquals("20 1", server.query("select S.STAYNR, (select count(*) from DELIVERYSCAN where UNIQUEITEM_LINK_ID = 55) from UNIQUEITEM UI, STAY S "
				+ "where S.STAY_ID = UI.STAY_ID and UI.UNIQUEITEM_ID = 55"));
		// the scan in and out counts all delivery scans
		stmt.executeUpdate("delete from DELIVERYSCAN where UNIQUEITEM_LINK_ID = 55");
	}

	/**
	 * The label layout of a garment's code or name label: the wearer function's, else the customer's, else the default
	 * layout of the label type.
	 */
	@Test
	void theLabelLayoutIsTheWearerFunctionsThenTheCustomersThenTheDefault() throws Exception {
		IScanMgr scan = server.proxy.getScanMgr();
		java.sql.Statement stmt = server.db.createStatement();
		for (int id : new int[] { 91, 92, 93 })
			stmt.executeUpdate("insert into LABELLAYOUT (LABELLAYOUT_ID, CODE, LABELTYPE, DEFAULTLAYOUT) values (" + id + ", 'L" + id + "', "
					+ (id == 92 ? 2 : 1) + ", '" + (id == 93 ? "Y" : "N") + "')");
		stmt.executeUpdate("insert into WEARERFUNCTION (WEARERFUNCTION_ID, CODE, CUSTOMER_ID, CODELABELLAYOUT_ID) values (90, 'NURSE', 6, 91)");
		stmt.executeUpdate("update CUSTOMER set NAMELABELLAYOUT_ID = 92 where CUSTOMER_ID = 6");
		try {
			assertEquals("L91 L92 L93", scan.getConfiguredLabelLayout(6, 90, 1).getCode() + " " + scan.getConfiguredLabelLayout(6, 90, 2).getCode() + " "
					+ scan.getConfiguredLabelLayout(6, -1, 1).getCode());
		} finally {
			stmt.executeUpdate("update CUSTOMER set NAMELABELLAYOUT_ID = null where CUSTOMER_ID = 6");
			stmt.executeUpdate("delete from LABELLAYOUT where LABELLAYOUT_ID in (91, 92, 93)");
		}
	}

	/**
	 * An OR pack: its scan info for the assembly carries its treatment type, and once it is scanned in, the garment packed
	 * in it takes its stay in the laundry (30) too.
	 */
	@Test
	void anORPackIsScannedWithItsTreatmentAndItsContentsFollowIt() throws Exception {
		IScanMgr scan = server.proxy.getScanMgr();
		java.sql.Statement stmt = server.db.createStatement();
		addGarmentInTheLaundry(stmt, 75, 1, 6L);
		addGarmentInTheLaundry(stmt, 76, 1, 6L);
		// both at the customer
		stmt.executeUpdate("update UNIQUEITEM set STAY_ID = 120 where UNIQUEITEM_ID in (75, 76)");
		stmt.executeUpdate("insert into TREATMENTTYPE (TREATMENTTYPE_ID, CODE, COLOR) values (78, 'STER', 'red')");
		stmt.executeUpdate("insert into UNIQUEORPACK (UNIQUEITEM_ID, TREATMENTTYPE_ID) values (75, 78)");
		stmt.executeUpdate("insert into UNIQUEORPACKCONTENTS (UNIQUEORPACKCONTENTS_ID, UNIQUEITEM_ID, PRODUCT_ID) values (77, 75, 3)");
		stmt.executeUpdate("insert into UNIQUEORPACKUNIQUECONTENTS (UNIQUEORPACKCONTENTS_ID, UNIQUEITEM_ID) values (77, 76)");
		long now = System.currentTimeMillis();
		UniqueItemScanInfo info = scan.getUniqueItemInfoForScan(-1, -1, "A170", 28, now, -1, -1);
		assertEquals("STER red 78", info.getTreatmentTypeCode() + " " + info.getTreatmentTypeColor() + " " + info.getTreatmentTypeID());
		UniqueItemScanInfo in = scan.getUniqueItemInfoForScan(-1, -1, "A170", 1, now, -1, -1);
		scan.processScan(in.getId(), new ArrayList(), 1, true, null, now, -1, -1, -1, -1, -1, -1, null, null, 0, -1, -1, -1);
		assertEquals("30 30", server.query("select (select S.STAYNR from UNIQUEITEM UI, STAY S where S.STAY_ID = UI.STAY_ID and UI.UNIQUEITEM_ID = 75), "
				+ "(select S.STAYNR from UNIQUEITEM UI, STAY S where S.STAY_ID = UI.STAY_ID and UI.UNIQUEITEM_ID = 76) from DUAL"));
	}

	/**
	 * The UNIMAT export of the customer's garments at its garment dispensers (through the delegate, as the export's plant
	 * process calls it): the recall list holds those flagged for recall, the check-in list those at the customer (stay 20),
	 * which are clean in the dispenser (stay 22) once exported.
	 */
	@Test
	void theGarmentsAtAGarmentDispenserAreListedForTheUNIMATExport() throws Exception {
		java.sql.Statement stmt = server.db.createStatement();
		stmt.executeUpdate("insert into FLAG (FLAG_ID, CODE, FLAGTYPE, PRIORITY, RECALLITEMFROMGARMDISP) values (80, 'RCL', 1, 1, 'Y')");
		stmt.executeUpdate("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (45, 80, DATE '2026-01-01')");
		stmt.executeUpdate("update UNIQUEITEM set STAY_ID = 120 where UNIQUEITEM_ID = 45");
		obvatia.bl.session.Session session = new obvatia.bl.session.Session();
		session.setSysUserProfile(new obvatia.bl.applicationaccess.SysUserProfile(1));
		obvatia.bl.session.AppServer.startNestedSession(session);
		obvatia.bl.session.AppServer.startNestedTransaction(new obvatia.dal.Transaction(server.db, true, true));
		try {
			obvatia.dal.scan.IPDUniqueItem pd = obvatia.bl.Main.getBean(obvatia.dal.scan.IPDUniqueItem.class);
			assertEquals("[A140, 61, null]", pd.getNonPoolItemsForUnimat(null, 6).toString());
			assertEquals("[A140, 61, , null]", pd.getNonPoolItemsForUnimatCheckIn(null, 6).toString());
			pd.updateToCleanInGarmDisp(6);
			assertEquals("22", server.query("select S.STAYNR from UNIQUEITEM UI, STAY S where S.STAY_ID = UI.STAY_ID and UI.UNIQUEITEM_ID = 45"));
		} finally {
			obvatia.bl.session.AppServer.endNestedTransaction();
			obvatia.bl.session.AppServer.endNestedSession();
			stmt.executeUpdate("delete from UNIQUEITEMFLAG where FLAG_ID = 80");
			stmt.executeUpdate("update UNIQUEITEM set STAY_ID = 122 where UNIQUEITEM_ID = 45");
		}
	}

	/**
	 * The settlement of a wearer's lost garments (through the delegate, as the settlement calls it): the garments of the
	 * inventory line charged for loss become customer owned, then are ragged in a batch; the line's other garment stays.
	 */
	@Test
	void theGarmentsChargedForLossAreSettledAsCustomerOwnedAndRagged() throws Exception {
		java.sql.Statement stmt = server.db.createStatement();
		stmt.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "MAXINVENTORY, TIMESTAMP) values (87, 9, 3, 4, 12, 2, " + TS + ")");
		for (int id : new int[] { 85, 86 }) {
			addGarmentInTheLaundry(stmt, id, 2, 6L);
			stmt.executeUpdate("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID, FREEEXTRAGARMENT, CHARGEDFORLOSS, "
					+ "TIMESTAMP) values (" + id + ", 9, 87, 'N', '" + (id == 85 ? "Y" : "N") + "', " + TS + ")");
		}
		stmt.executeUpdate("update UNIQUEITEM set STAY_ID = 120 where UNIQUEITEM_ID in (85, 86)");
		stmt.executeUpdate("insert into REASONCODE (REASONCODE_ID, CODE) values (89, 'LOST')");
		stmt.executeUpdate("insert into RAGREASON (RAGREASON_ID, CHARGERESIDUALINSURANCE, BYPASSCUSTOMERINSURANCE) values (88, 0, 'N')");
		obvatia.bl.session.Session session = new obvatia.bl.session.Session();
		session.setSysUserProfile(new obvatia.bl.applicationaccess.SysUserProfile(1));
		session.setCurrentLanguage(server.proxy.getApplicationAccessMgr().getLanguageForCode("en"));
		session.setBusinessUnit((obvatia.bl.plant.BusinessUnit) server.proxy.getPlantMgr().getBusinessUnitPerSystemUser().get(0));
		obvatia.bl.session.AppServer.startNestedSession(session);
		obvatia.bl.session.AppServer.startNestedTransaction(new obvatia.dal.Transaction(server.db, true, true));
		try {
			obvatia.dal.scan.IPDUniqueItem pd = obvatia.bl.Main.getBean(obvatia.dal.scan.IPDUniqueItem.class);
			ArrayList<Long> lines = new ArrayList<Long>(java.util.List.of(87L));
			pd.makeCOGFromCompleteSettlement(lines, new obvatia.bl.garment.ReasonCode(89));
			assertEquals("85 Y, 86 null", server.query("select UNIQUEITEM_ID, CUSTOMEROWNED from UNIQUEITEM where UNIQUEITEM_ID in (85, 86) order by 1"));
			pd.ragInBatch(lines, new obvatia.bl.garment.ReasonCode(89), new RagReason(88));
			assertEquals("A180 86", server.query("select (select PRIMARYID from RAGGEDITEM where PRIMARYID = 'A180'), (select UNIQUEITEM_ID from UNIQUEITEM "
					+ "where UNIQUEITEM_ID in (85, 86)) from DUAL"));
		} finally {
			obvatia.bl.session.AppServer.endNestedTransaction();
			obvatia.bl.session.AppServer.endNestedSession();
			stmt.executeUpdate("delete from RAGGEDITEM where PRIMARYID = 'A180'");
		}
	}

	/**
	 * The route assistant's unload scan of a packing note container (through the delegate, as the import of its
	 * transactions calls it): the garments in the container are at the customer (stay 20), their stay before kept.
	 */
	@Test
	void theGarmentsOfAnUnloadedContainerAreAtTheCustomer() throws Exception {
		java.sql.Statement stmt = server.db.createStatement();
		addGarmentInTheLaundry(stmt, 96, 1, 6L);
		stmt.executeUpdate("insert into PACKINGNOTECONTAINERCONTENT (UNIQUEITEM_LINK_ID, PACKINGNOTECONTAINER_ID) values (96, 95)");
		obvatia.bl.session.Session session = new obvatia.bl.session.Session();
		session.setSysUserProfile(new obvatia.bl.applicationaccess.SysUserProfile(1));
		obvatia.bl.session.AppServer.startNestedSession(session);
		obvatia.bl.session.AppServer.startNestedTransaction(new obvatia.dal.Transaction(server.db, true, true));
		try {
			obvatia.bl.Main.getBean(obvatia.dal.scan.IPDUniqueItem.class).updatePackingNoteContainerContentUIForUnloadScan(95,
					java.sql.Timestamp.valueOf("2026-03-02 10:00:00"));
			assertEquals("20 30 2026-03-02 10:00:00.0", server.query("select S.STAYNR, (select STAYNR from STAY where STAY_ID = UI.PREVSTAY_ID), UI.LASTSCANDATE "
					+ "from UNIQUEITEM UI, STAY S where S.STAY_ID = UI.STAY_ID and UI.UNIQUEITEM_ID = 96"));
		} finally {
			obvatia.bl.session.AppServer.endNestedTransaction();
			obvatia.bl.session.AppServer.endNestedSession();
			// back in the laundry, out of the pool garments ragged in a batch
			stmt.executeUpdate("update UNIQUEITEM set STAY_ID = 130 where UNIQUEITEM_ID = 96");
		}
	}

	/** a garment of product 3 in size 4 in the laundry (stay 30), its ID code "A" and its ID plus 95 */
	/**
	 * The rewash, rejects, send to laundry and receive from laundry screens: each validates the garments it takes among
	 * those read and moves them with a scan: a garment in the laundry to the rewash (stay 31), a garment at the customer
	 * rejected into the laundry (33), both to the outside laundry (35) and back into the laundry (30).
	 */
	@Test
	void garmentsReadOnTheRewashRejectsAndOutsideLaundryScreensChangeStay() throws Exception {
		IScanMgr scan = server.proxy.getScanMgr();
		java.sql.Statement stmt = server.db.createStatement();
		addGarmentInTheLaundry(stmt, 101, 2, 6L);
		addGarmentInTheLaundry(stmt, 102, 2, 6L);
		stmt.executeUpdate("update UNIQUEITEM set STAY_ID = 120 where UNIQUEITEM_ID = 102");
		MultiReadScanBatch batch = new MultiReadScanBatch();
		batch.setID(scan.genericCreate(batch));
		obvatia.dto.multiread.MultiReadDTO read = new obvatia.dto.multiread.MultiReadDTO(batch, new java.util.TreeSet<String>(java.util.List.of("A196", "A197")));
		assertEquals(1, scan.registerScannedTagsForMultiRead(9, 1, read));
		assertEquals(1, scan.doMultiReadProcedure(9, batch.getID(), 2, null));
		assertEquals(1, scan.doMultiReadProcedure(21, batch.getID(), 2, null));
		String stays = "select (select S.STAYNR from UNIQUEITEM UI, STAY S where S.STAY_ID = UI.STAY_ID and UI.UNIQUEITEM_ID = 101), "
				+ "(select S.STAYNR from UNIQUEITEM UI, STAY S where S.STAY_ID = UI.STAY_ID and UI.UNIQUEITEM_ID = 102), "
				+ "(select count(*) from SCAN where UNIQUEITEM_LINK_ID in (101, 102)) from DUAL";
		assertEquals("31 33 2", server.query(stays));
		assertEquals(2, scan.doMultiReadProcedure(12, batch.getID(), 2, null));
		assertEquals(0, scan.doMultiReadProcedure(12, batch.getID(), 1, null));
		assertEquals(2, scan.doMultiReadProcedure(11, batch.getID(), 2, null));
		assertEquals("30 30 6", server.query(stays));
	}

	/**
	 * A bundle read for at least the UHFOUTSCANBUNDLEPERC share: its garments not read count as read virtually, and the
	 * receive from the outside laundry brings them back with the garments read.
	 */
	@Test
	void theGarmentsNotReadOfABundleReadForHalfAreReceivedWithIt() throws Exception {
		IScanMgr scan = server.proxy.getScanMgr();
		java.sql.Statement stmt = server.db.createStatement();
		stmt.executeUpdate("insert into UNIQUEBUNDLE (UNIQUEBUNDLE_ID, QUANTITY) values (160, 2)");
		for (int id : new int[] { 103, 104 }) {
			addGarmentInTheLaundry(stmt, id, 2, 6L);
			stmt.executeUpdate("update UNIQUEITEM set STAY_ID = 135, CURRENTUNIQUEBUNDLE_ID = 160 where UNIQUEITEM_ID = " + id);
		}
		MultiReadScanBatch batch = new MultiReadScanBatch();
		batch.setID(scan.genericCreate(batch));
		obvatia.dto.multiread.MultiReadDTO read = new obvatia.dto.multiread.MultiReadDTO(batch, new java.util.TreeSet<String>(java.util.List.of("A198")));
		assertEquals(1, scan.registerScannedTagsForMultiRead(11, 3, read));
		assertEquals(1, scan.getVirtualNumberMultiRead(batch.getID()));
		assertEquals(1, scan.doCompleteBundleReceiveScan(batch.getID()));
		assertEquals("30 30", server.query("select (select S.STAYNR from UNIQUEITEM UI, STAY S where S.STAY_ID = UI.STAY_ID and UI.UNIQUEITEM_ID = 103), "
				+ "(select S.STAYNR from UNIQUEITEM UI, STAY S where S.STAY_ID = UI.STAY_ID and UI.UNIQUEITEM_ID = 104) from DUAL"));
	}

	/**
	 * The completeness check of a customer counts its garments per product: in the laundry, out that day, and not on a
	 * product line of their distribution point.
	 */
	@Test
	void theCompletenessCheckCountsACustomersGarmentsPerProduct() throws Exception {
		IScanMgr scan = server.proxy.getScanMgr();
		java.sql.Statement stmt = server.db.createStatement();
		addGarmentInTheLaundry(stmt, 105, 2, 7L);
		addGarmentInTheLaundry(stmt, 106, 2, 7L);
		stmt.executeUpdate("update UNIQUEITEM set STAY_ID = 120, LASTOUTSCANDATE = sysdate where UNIQUEITEM_ID = 106");
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customer", 1, Long.valueOf(7), 9);
		sc.addCondition("date", 1, new java.sql.Date(System.currentTimeMillis()), 9);
		ArrayList line = (ArrayList) scan.getCollectionForCompletnessCheck(sc).get(0);
		assertEquals("P3 [1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1]", ((obvatia.bl.product.Product) line.get(0)).getCode() + " "
				+ java.util.Arrays.toString((int[]) line.get(1)));
	}

	/**
	 * The rag reasons to choose for a customer's garment (the easy care combo) and those of a dialog's combo: the active
	 * ones of no customer, of the customer and of the other customer given; another customer's own are not listed.
	 */
	@Test
	void theRagReasonsOfACustomerAreTheGeneralAndItsOwnActiveOnes() throws Exception {
		IScanMgr scan = server.proxy.getScanMgr();
		java.sql.Statement stmt = server.db.createStatement();
		for (int id : new int[] { 71, 72, 73 })
			stmt.executeUpdate("insert into RAGREASON (RAGREASON_ID, CHARGERESIDUALINSURANCE, BYPASSCUSTOMERINSURANCE, CODE, ACTIVE) values (" + id
					+ ", 0, 'N', 'R" + id + "', '" + (id == 72 ? "N" : "Y") + "')");
		for (String row : new String[] { "6, 71", "6, 72", "16, 73" })
			stmt.executeUpdate("insert into CUSTOMERRAGREASON (CUSTOMER_ID, RAGREASON_ID) values (" + row + ")");
		stmt.executeUpdate("insert into RAGREASONDIALOGS (RAGREASON_ID, DIALOG_ID, SELECTABLE) values (71, 421, 'Y')");
		assertEquals("R71 R73 ", codes(scan.getAllRagReasonsForEasyCare(true, 6, 3, 4, 12, null, 16)));
		assertEquals("", codes(scan.getAllRagReasonsForEasyCare(false, 17, 3, 4, 12, null, -1)));
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("active", 1, "Y", 9);
		sc.addCondition("filterForDialog", 1, "AutomaticFlag", 9);
		sc.addCondition("customerRagReason", 1, Long.valueOf(6), 9);
		assertEquals("R71 ", codes(scan.genericGetAll(sc, RagReason.class)));
	}

	/** the codes of the rag reasons that have one */
	private static String codes(java.util.Collection<?> ragReasons) {
		StringBuilder codes = new StringBuilder();
		for (Object ragReason : ragReasons)
			if (((RagReason) ragReason).getCode() != null)
				codes.append(((RagReason) ragReason).getCode()).append(' ');
		return codes.toString();
	}

	/** The internal value history of a garment, the latest week first, as its table in the garment form lists it. */
	@Test
	void theInternalValueHistoryOfAGarmentIsListed() throws Exception {
		java.sql.Statement stmt = server.db.createStatement();
		for (int week : new int[] { 1, 2 })
			stmt.executeUpdate("insert into INTERNALVALUEHISTORY (INTERNALVALUEHISTORY_ID, UNIQUEITEM_ID, YEAR, WEEK, PERCENTAGE, NUMBEROFWASHES) "
					+ "values (" + (180 + week) + ", 15, 2026, " + week + ", " + (100 - week * 10) + ", " + week + ")");
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("uniqueItem", 1, Long.valueOf(15), 9);
		StringBuilder weeks = new StringBuilder();
		for (Object o : server.proxy.getScanMgr().genericGetAll(sc, InternalValueHistory.class))
			weeks.append(((InternalValueHistory) o).getWeek()).append(' ').append(((InternalValueHistory) o).getPercentage()).append(' ');
		assertEquals("2 80.0 1 90.0 ", weeks.toString());
	}

	/** A rag reason keeps the description that its form gives it, and is listed with it. */
	@Test
	void aRagReasonKeepsItsDescription() throws Exception {
		IScanMgr scan = server.proxy.getScanMgr();
		RagReason ragReason = new RagReason();
		ragReason.setCode("TORN");
		ragReason.addDescription(new obvatia.bl.DescriptionObject('I', new obvatia.bl.customer.Language(1), "Torn"));
		long id = scan.genericCreate(ragReason);
		assertEquals("Torn", ((RagReason) scan.genericLoad(id, RagReason.class)).getDescription(new obvatia.bl.customer.Language(1)).getDescription());
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("code", 1, "TORN", 9);
		assertEquals("Torn", ((RagReason) scan.genericGetAll(sc, RagReason.class).get(0)).getAllDescriptions().get(0).getDescription());
		// the lists of rag reasons of the other tests stay as they have them
		scan.genericDelete(id, RagReason.class);
	}

	/** The active stock locations of a business unit are listed with their days and delivery schemes, as their table asks. */
	@Test
	void activeStockLocationsAreListedWithTheirDaysAndDeliverySchemes() throws Exception {
		java.sql.Statement stmt = server.db.createStatement();
		stmt.executeUpdate("insert into ACTIVESTOCKLOCATION (ACTIVESTOCKLOCATION_ID, BUSINESSUNIT_ID, ACTIVE, SECTION, LOCATION) values (41, 1, 'Y', 'A', '1')");
		stmt.executeUpdate("insert into ACTIVESTOCKLOCATIONDAY (ACTIVESTOCKLOCATION_ID, DAY_ID) values (41, 2)");
		stmt.executeUpdate("insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK, DEFAULTDELIVERYSCHEME) values (7, 'WEEKLY', 1, 0, 'N')");
		stmt.executeUpdate("insert into ACTIVESTOCKLOCATIONDELSCHEME (ACTIVESTOCKLOCATION_ID, DELIVERYSCHEME_ID) values (41, 7)");
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("businessUnit", 1, Long.valueOf(1), 9);
		sc.addCondition("loadDays", 1, Boolean.TRUE, 9);
		sc.addCondition("loadDeliverySchemes", 1, Boolean.TRUE, 9);
		ActiveStockLocation asl = (ActiveStockLocation) server.proxy.getScanMgr().genericGetAll(sc, ActiveStockLocation.class).get(0);
		assertEquals("41 2 7", asl.getID() + " " + ((obvatia.bl.PersistentObject) asl.getAllDays().get(0)).getID() + " "
				+ ((obvatia.bl.PersistentObject) asl.getAllDelSchemes().get(0)).getID());
	}

	/**
	 * Non-unique garments of wearer 8 ragged and returned to stock on the return to stock screen: their out of circulation
	 * history is for the customer's default business unit, which the invoicing and the ragged items report select on.
	 */
	@Test
	void nonUniqueGarmentsOutOfCirculationAreForTheCustomersBusinessUnit() throws Exception {
		IScanMgr scan = server.proxy.getScanMgr();
		addReasonAndGrade().executeUpdate("insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID, SEQUENCENUMBER) values (111, 7, 1), (112, 7, 2)");
		obvatia.bl.garment.ReasonCode reason = new obvatia.bl.garment.ReasonCode(113);
		scan.ragNonUniqueItem(new ArrayList(java.util.List.of(new NonUniqueItem(111))), 3, 4, 6, 1, 9, 11, 0, 0, reason, new RagReason(114), false, 0, null,
				false, 1);
		scan.returnToStockNonUniqueItem(new ArrayList(java.util.List.of(new NonUniqueItem(112))), 3, 4, 6, 1, 9, 11, 0, 0, reason, 117, false, 0, 115, null,
				null, false, 2);
		assertEquals("1, 1", server.query("select FORBUSINESSUNIT_ID from OUTOFCIRCULATIONHISTORY where REASONCODE_ID = 113"));
	}

	/**
	 * A leased pool garment (billing method 5) issued on the issue screen keeps the contract's replacement price, from which
	 * the lease is computed; so does a leased personal garment issued directly to wearer 8.
	 */
	@Test
	void aLeasedGarmentKeepsItsReplacementPrice() throws Exception {
		IScanMgr scan = server.proxy.getScanMgr();
		java.sql.Statement stmt = addReasonAndGrade();
		stmt.executeUpdate("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, STATUS_ID, BUSINESSUNIT_ID) values (120, 1200, 6, 981, 1)");
		stmt.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, "
				+ "REQUESTEDGRADE_ID, QUANTITYORDERED, QUANTITYFILLED, QUANTITYCANCELLED) values (121, 120, 3, 4, 12, 117, 1, 0, 0)");
		scan.issuePoolItem(true, true, false, 1, 120, 121, 6, 3, 4, 12, 113, 117, 117, "A221", -1, -1, null, -1, false, true, -1, false, true, 50.0, false, -1,
				null, false, null, 0, false, -1, -1, false, null, 0, -1, null, null, 0, null);
		// wearer 8's line of product 118, which supplier 119 supplies
		stmt.executeUpdate("insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME, SUPPLIERTYPE, CURRENCY_ID, COUNTRY_ID, FINEXPORT) values (119, 119, 'Weaver', 0, 1, 1, 'N')");
		stmt.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, SUPPLIER_ID) values (118, 'P118', 119)");
		stmt.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINVENTORY, "
				+ "DATEINACTIVE, TIMESTAMP) values (119, 9, 118, 4, 12, 2, DATE '2999-12-31', " + TS + ")");
		scan.issueNonPoolItemDirect(System.currentTimeMillis(), -1, 119, 1, true, 113, 117, 117, 1, -1, -1, -1, false, false, false, true, "A222", 1, null, null,
				-1, -1, true, 60.0, false, -1, null, null, null, null, false, null, -1, -1, -1, null, -1, null);
		assertEquals("50, 60", server.query("select REPLACEMENTPRICE from UNIQUEITEM where PRIMARYID in ('A221', 'A222') order by 1"));
	}

	/**
	 * The cancel line of an imported outscan (INDAUT) with ID codes unique per business unit: the outscan undone is that of
	 * the garment of the import's business unit (the session's), not that of the garment with the same code in another unit.
	 * A flag that cancels the scan takes back an outscan of a cleaning batch.
	 */
	@Test
	void anImportedCancelUndoesTheOutscanOfTheGarmentOfItsBusinessUnit() throws Exception {
		java.sql.Statement stmt = server.db.createStatement();
		stmt.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (2, 'EAST', 'East', 1)");
		addGarmentInTheLaundry(stmt, 135, 2, 6L);
		addGarmentInTheLaundry(stmt, 136, 2, 6L);
		stmt.executeUpdate("update UNIQUEITEM set PRIMARYID = 'A230', BUSINESSUNIT_ID = 2, STAY_ID = 120, PREVSTAY_ID = 130, LASTOUTSCANDATE = sysdate "
				+ "where UNIQUEITEM_ID = 136");
		stmt.executeUpdate("update UNIQUEITEM set PRIMARYID = 'A230' where UNIQUEITEM_ID = 135");
		obvatia.bl.session.Session session = new obvatia.bl.session.Session();
		session.setSysUserProfile(new obvatia.bl.applicationaccess.SysUserProfile(1));
		session.setCurrentLanguage(server.proxy.getApplicationAccessMgr().getLanguageForCode("en"));
		obvatia.bl.plant.BusinessUnit east = new obvatia.bl.plant.BusinessUnit(2);
		east.setPlant(new obvatia.bl.plant.Plant(1));
		session.setBusinessUnit(east);
		obvatia.bl.session.AppServer.startNestedSession(session);
		obvatia.bl.session.AppServer.startNestedTransaction(new obvatia.dal.Transaction(server.db, true, true));
		try {
			assertEquals(1, obvatia.bl.Main.getBean(ScanProcedures.class).undoOutscanSortBatch("A230", new java.sql.Timestamp(System.currentTimeMillis()), false));
			assertEquals("136", server.query("select UNIQUEITEM_LINK_ID from SCAN where TRANSACTIONTYPE_ID = 0 and PRIMARYID = 'A230'"));
			// the garment is back in the laundry, its stay before the outscan
			assertEquals("130", server.query("select STAY_ID from UNIQUEITEM where UNIQUEITEM_ID = 136"));
			// the wash counted at an outscan taken back (the outscan of a delivery note undone): one less than the garment's total
			stmt.executeUpdate("update UNIQUEITEM set WASHESTOTAL = 5 where UNIQUEITEM_ID = 135");
			obvatia.bl.Main.getBean(obvatia.bl.delivery.DeliveryService.class).updateUniqueItemWashes(135);
			assertEquals("4", server.query("select WASHESTOTAL from UNIQUEITEM where UNIQUEITEM_ID = 135"));
			// a flag that cancels the scan, put on garment 137 outscanned in cleaning batch 1390, takes back that outscan: the garment
			// is back in the laundry, its last outscan the one before the batch's
			addGarmentInTheLaundry(stmt, 137, 1, null);
			stmt.executeUpdate(flag(138, "CLEAN"));
			stmt.executeUpdate("update UNIQUEITEM set STAY_ID = 120, PREVSTAY_ID = 130, LASTOUTSCANDATE = sysdate where UNIQUEITEM_ID = 137");
			stmt.executeUpdate("insert into CLEANROOMBATCHCONTENT (CLEANROOMBATCHCONTENT_ID, CLEANROOMBATCH_ID, UNIQUEITEM_ID, OUTSCANRECORD_ID) values (138, 139, 137, 1)");
			stmt.executeUpdate("insert into DELIVERYSCAN (UNIQUEITEM_LINK_ID, BATCHNUMBER, SCANTIMESTAMP) values (137, 1390, sysdate), (137, null, " + TS + ")");
			obvatia.bl.garment.Flag flag = new obvatia.bl.garment.Flag(138);
			flag.setAssignFlagCancelScan(true);
			obvatia.bl.ors.CleanroomBatch batch = new obvatia.bl.ors.CleanroomBatch(139);
			batch.setCleanRoomBatchNumber(1390);
			obvatia.bl.Main.getBean(ScanService.class).processAssignFlag(flag, null, java.util.List.of(new UniqueItem(137)), batch);
			assertEquals("130 2026-01-05 08:00:00.0", server.query("select STAY_ID, LASTOUTSCANDATE from UNIQUEITEM where UNIQUEITEM_ID = 137"));
		} finally {
			stmt.executeUpdate("delete from DELIVERYSCAN where UNIQUEITEM_LINK_ID = 137");
			obvatia.bl.session.AppServer.endNestedTransaction();
			obvatia.bl.session.AppServer.endNestedSession();
		}
	}

	/**
	 * A ragged pool garment put back on stock (the undo rag form) is a garment in stock again with the residual value
	 * (percentage and amount) that it was ragged with.
	 */
	@Test
	void aRaggedGarmentPutBackOnStockKeepsItsResidualValue() throws Exception {
		IScanMgr scan = server.proxy.getScanMgr();
		java.sql.Statement stmt = addReasonAndGrade();
		stmt.executeUpdate("merge into PRODUCT_LINK (PRODUCT_LINK_ID, PRODUCT_ID, CODE) key (PRODUCT_LINK_ID) values (3, 3, 'P3')");
		stmt.executeUpdate("insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME, SUPPLIERTYPE, CURRENCY_ID, COUNTRY_ID, FINEXPORT) values (161, 161, 'Mill', 0, 1, 1, 'N')");
		stmt.executeUpdate("insert into RAGREASON (RAGREASON_ID, CHARGERESIDUALINSURANCE, BYPASSCUSTOMERINSURANCE) values (162, 0, 'N')");
		stmt.executeUpdate("insert into RAGGEDITEM (RAGGEDITEM_ID, PRIMARYID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, POOLITEM, SUPPLIER_ID, BUSINESSUNIT_ID, "
				+ "RAGREASON_ID, PREVSTATUS_ID, PREVSTAY_ID, RESIDUALVALUE, RESIDUALVALUEPERCENTAGE, RAGTIMESTAMP) "
				+ "values (160, 'A255', 3, 4, 1, 161, 1, 162, 10, 110, 12.5, 40, sysdate)");
		scan.putRagItemBackOnStock((RaggedItem) scan.getRagItem("A255"), new obvatia.bl.garment.QualityGrade(117), new obvatia.bl.garment.ReasonCode(113), null);
		assertEquals("10 40 12.5", server.query("select STATUS_ID, RESIDUALVALUE, RESIDUALVALUEAMOUNT from UNIQUEITEM where PRIMARYID = 'A255'"));
	}

	/** A garment issued on a stock delivery from a pick list is booked as issued on the pick list's origin line. */
	@Test
	void aStockDeliveryIssuedFromAPickListIsBookedOnItsOriginLine() throws Exception {
		java.sql.Statement stmt = addReasonAndGrade();
		stmt.executeUpdate("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, PROCESSINGSTOCKROOM_ID, ORIGIN, STATUS_ID, REASONCODE_ID, "
				+ "BUSINESSUNIT_ID) values (140, 1400, 6, 143, 9, 981, 113, 1)");
		stmt.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, "
				+ "REQUESTEDGRADE_ID, QUANTITYORDERED, QUANTITYFILLED, QUANTITYCANCELLED, CODEUNIQUELY) values (141, 140, 3, 4, 12, 117, 1, 0, 0, 'Y')");
		stmt.executeUpdate("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE, OVERFLOWLOCATION) values (144, 143, 'B', '01', 'N')");
		addGarmentInTheLaundry(stmt, 142, 1, null);
		stmt.executeUpdate("update UNIQUEITEM set STATUS_ID = 10 where UNIQUEITEM_ID = 142");
		stmt.executeUpdate("update UNIQUEITEMFIXEDINFO set QUALITYGRADE_ID = 117, STOCKROOMLOCATION_ID = 144, LASTONSTOCKDATE = DATE '2026-01-05' where UNIQUEITEM_ID = 142");
		stmt.executeUpdate("insert into PICKLISTLINEORIGIN (PICKLISTLINEORIGIN_ID, PICKLISTLINE_ID, QTYPICKED, QTYISSUED, BASELINETABLE, BASELINETABLE_LINK_ID) "
				+ "values (146, 145, 1, 0, 'WORKORDERLINE', 141)");
		server.proxy.getScanMgr().issueStockDelivery(141, 140, 113, 117, "A237", 1, false, null, null, false, 147, 146, null, 0, null);
		assertEquals("1", server.query("select QTYISSUED from PICKLISTLINEORIGIN where PICKLISTLINEORIGIN_ID = 146"));
	}

	/**
	 * Non-unique garments that a dismounting order collected back into stock leave circulation: their out of circulation
	 * history is written with the quantity received and the stock room, for the business unit of the order's customer.
	 */
	@Test
	void nonUniqueGarmentsReceivedFromADismountingOrderLeaveCirculation() throws Exception {
		java.sql.Statement stmt = addReasonAndGrade();
		stmt.executeUpdate("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, STATUS_ID, REASONCODE_ID, BUSINESSUNIT_ID, "
				+ "DISTRIBUTIONPOINT_LINK_ID, WEAREREMPLOYMENT_LINK_ID) values (150, 1500, 6, 981, 113, 1, 11, 9)");
		stmt.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, "
				+ "REQUESTEDGRADE_ID, REASONCODE_ID, QUANTITYORDERED, QUANTITYFILLED, QUANTITYCANCELLED) values (151, 150, 3, 4, 12, 117, 113, 2, 0, 0)");
		obvatia.bl.garment.WorkOrder wo = server.proxy.getGarmentMgr().getWorkOrderForDismounting(150);
		// the form shows the order's customer, whose business unit the history is for
		assertEquals("600 Hospital", wo.getCustomer().getNumber() + " " + wo.getCustomer().getName());
		// and its department and distribution point; the reservations' recalculation, loading the order alike, prints its wearer
		assertEquals("1 1 1", wo.getDistributionPoint().getDepartment().getNumber() + " " + wo.getDistributionPoint().getDistributionPointNumber() + " "
				+ wo.getWearerEmployment().getWearer().getWearerNumber());
		obvatia.bl.garment.StockRoomLocation location = new obvatia.bl.garment.StockRoomLocation(154);
		location.setStockRoom(new obvatia.bl.garment.StockRoom(153));
		server.proxy.getScanMgr().receiveItemsFromDismountingOrderNonUnique(wo, wo.getAllWorkOrderLines().get(0), 0, false,
				new obvatia.bl.garment.ReasonCode(116), 117, new ArrayList(java.util.List.of(location)), 2);
		assertEquals("2 153 1", server.query("select QUANTITY, STOCKROOM_ID, FORBUSINESSUNIT_ID from OUTOFCIRCULATIONHISTORY where REASONCODE_ID = 116"));
	}

	/**
	 * the reason code 113 and the grade 117 of the issues and returns, the link of size 4 and the product flags that a work
	 * order line of product 3 loads with
	 */
	private static java.sql.Statement addReasonAndGrade() throws Exception {
		java.sql.Statement stmt = server.db.createStatement();
		stmt.executeUpdate("merge into REASONCODE (REASONCODE_ID, CODE) key (REASONCODE_ID) values (113, 'WORN')");
		stmt.executeUpdate("merge into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, DEFAULTQUALITYGRADE, NEWGARMENT, DEFECTITEM) key (QUALITYGRADE_ID) "
				+ "values (117, 'NEW', 1, 'N', 'Y', 'N')");
		stmt.executeUpdate("merge into SIZEDEFINITION_LINK (SIZEDEFINITION_LINK_ID, SIZEDEFINITION_ID, CODE) key (SIZEDEFINITION_LINK_ID) values (4, 4, 'S4')");
		stmt.executeUpdate("update PRODUCT set USEGRADECATEGORYDEFECT = 0, SHOWONPICKLISTRSC = 'N' where PRODUCT_ID = 3");
		return stmt;
	}

	/**
	 * A garment of a line with one garment still to be returned (QtyToBeReturnedDecreaseMax), scanned in: it gets the automatic
	 * flag 7 (flag 147) and the line one garment less to be returned, its circulating inventory as it was.
	 */
	@Test
	void aGarmentToBeReturnedIsFlaggedAtTheInscanAndCountedOffItsLine() throws Exception {
		java.sql.Statement stmt = server.db.createStatement();
		stmt.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (179, 18, 9, 11)");
		stmt.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINVENTORY, "
				+ "CIRCINVENTORY, QTYTOBERETURNEDDECREASEMAX, DATEACTIVE, TIMESTAMP) values (177, 179, 3, 4, 12, 1, 2, 1, DATE '2020-01-01', " + TS + ")");
		stmt.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, STAY_ID, POOLITEM, BUSINESSUNIT_ID, WASHESTOTAL, PRODUCT_ID, "
				+ "SIZEDEFINITION_ID, FINISHINGMETHOD_ID, RELATEDCUSTOMER_ID, TIMESTAMP) values (171, 'R171', 20, 120, 2, 1, 0, 3, 4, 12, 6, " + TS + ")");
		stmt.executeUpdate("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID, FREEEXTRAGARMENT, TIMESTAMP) values (171, 179, 177, "
				+ "'N', " + TS + ")");
		stmt.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, DAYSINCIRCPREVISSUE) values (171, 0)");
		stmt.executeUpdate(flag(147, "RETURN"));
		stmt.executeUpdate("insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, FLAG_ID, EVENT, PLANT_ID, SELECTABLE, DELETABLE, TRANSFERABLE) values (148, 147, 'AUTOFLAG_7', "
				+ "1, 'Y', 'Y', 'Y')");
		server.proxy.getScanMgr().getUniqueItemInfoForScan(-1, -1, "R171", 1, System.currentTimeMillis(), -1, -1);
		assertEquals("147 0 2", server.query("select (select FLAG_ID from UNIQUEITEMFLAG where UNIQUEITEM_ID = 171), QTYTOBERETURNEDDECREASEMAX, CIRCINVENTORY "
				+ "from WEARERINVENTORY where WEARERINVENTORY_ID = 177"));
	}

	/**
	 * PutRemoveFlagsInBatchForm's count before a run over the personal garments: putting the flag 149 counts them all, taking it
	 * off counts the one that has it.
	 */
	@Test
	void theCountBeforeAFlagIsTakenOffInBatchIsOfTheGarmentsThatHaveIt() throws Exception {
		java.sql.Statement stmt = server.db.createStatement();
		stmt.executeUpdate(flag(149, "COUNT"));
		stmt.executeUpdate("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (15, 149, DATE '2026-01-01')");
		try {
			UniqueItemsSelectFilter personal = new UniqueItemsSelectFilter();
			personal.fillDefaultValues();
			obvatia.bl.garment.Flag flag = new obvatia.bl.garment.Flag(149, "COUNT");
			assertEquals(server.query("select count(*) from UNIQUEITEMNONPOOL") + " 1", server.proxy.getScanMgr().getCountForUniqueItemsFlag(true, flag, "", 0,
					personal) + " " + server.proxy.getScanMgr().getCountForUniqueItemsFlag(false, flag, "", 0, personal));
		} finally {
			stmt.executeUpdate("delete from UNIQUEITEMFLAG where FLAG_ID = 149");
		}
	}

	/**
	 * The full load status of a day counts the active stock of every route control driving that day, whatever its hour.
	 */
	@Test
	void theFullLoadStatusOfADayCountsTheRoutesDrivingLaterThatDay() throws Exception {
		java.sql.Statement stmt = server.db.createStatement();
		stmt.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, NOOFCONNECTEDUSERS, INVOICESGENERATED, ROUTELISTPRINTED, "
				+ "SOILTICKETSPRINTED, ROUTESETTLEMENTPRINTED, ACTIVESTOCKCOMPLETED, BULKPUTUPROUTECOMPLETED, TRUCKRELOADCALCULATED, DELIVERYNOTESPRINTED, "
				+ "RELIEFDRIVER) values (184, 2, 1, TIMESTAMP '2026-03-02 10:00:00', 0, 0, 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N')");
		stmt.executeUpdate("insert into ACTIVESTOCKDELIVERY (ACTIVESTOCKDELIVERY_ID, ROUTECONTROL_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUANTITYREQUESTED, "
				+ "QUANTITYDELIVERED) values (185, 184, 3, 4, 2, 1)");
		try {
			long day = java.sql.Date.valueOf("2026-03-02").getTime();
			assertEquals("[[3, P3, null, S4, 2, 1]]", server.proxy.getScanMgr().loadAllProductsForFullLoadStatusControl(day, day, new SelectionCriteria()).toString());
		} finally {
			stmt.executeUpdate("delete from ACTIVESTOCKDELIVERY where ACTIVESTOCKDELIVERY_ID = 185");
			stmt.executeUpdate("delete from ROUTECONTROL where ROUTECONTROL_ID = 184");
		}
	}

	/**
	 * 3 garments issued against a work order line reservation of 5 (stock 10, 5 reserved, stock not kept per location): the
	 * stock loses the 3 taken, and the reserved quantity and the reservation drop by 3.
	 */
	@Test
	void aPartlyUsedReservationTakesOnlyTheIssuedQuantityFromStock() throws Exception {
		java.sql.Statement stmt = server.db.createStatement();
		stmt.executeUpdate("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, DEFAULTQUALITYGRADE, NEWGARMENT, DEFECTITEM) values (191, 'USED', 2, 'N', 'N', 'N')");
		stmt.executeUpdate("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID) values (192, 193, 3)");
		stmt.executeUpdate("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE, "
				+ "QTYNONUNIQUERESERVED, QTYUNIQUERESERVED) values (194, 192, 191, 10, 5, 0)");
		stmt.executeUpdate("insert into WORKORDERLINERESERVATION (WORKORDERLINE_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QUANTITY, SEQUENCENUMBER) "
				+ "values (195, 194, 1, 5, 1)");
		Session session = new Session();
		session.setSysUserProfile(new SysUserProfile(1));
		session.setBusinessUnit((BusinessUnit) server.proxy.getPlantMgr().getBusinessUnitPerSystemUser().get(0));
		session.setCurrentLanguage(server.proxy.getApplicationAccessMgr().getLanguageForCode("en"));
		AppServer.startNestedSession(session);
		AppServer.startNestedTransaction(new Transaction(server.db, true, true));
		try {
			// no work order, no stock transaction (createTransaction 1)
			Main.getBean(ScanService.class).updateNonUniqueStockWO(3, 195, -1, false, false, 0, -1, true, 0, 0, true, 1, null, true);
		} finally {
			AppServer.endNestedTransaction();
			AppServer.endNestedSession();
		}
		assertEquals("7 2 2", server.query("select SRG.QTYNONUNIQUE, SRG.QTYNONUNIQUERESERVED, WOR.QUANTITY from STOCKRESERVATIONPERGRADE SRG, "
				+ "WORKORDERLINERESERVATION WOR where WOR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID and SRG.STOCKRESERVATIONPERGRADE_ID = 194"));
	}

	private static String flag(int id, String code) {
		return "insert into FLAG (FLAG_ID, CODE, FLAGTYPE, PRIORITY, INCLUDEINCOMPLETNESSCHECK, SHOWALWAYS, EXPORTTOGARMENTDISPENSER, USEINWEBAPPLICATION, "
				+ "EXPORTTOPDA, SHOWONWASHLIST, RECALLITEMFROMGARMDISP, ASSIGNFLAGCANCELSCAN, PROHIBITDELIVERY, REPAIR) values (" + id + ", '" + code
				+ "', 1, 1, 'N', 0, 'N', 'N', 'N', 'N', 'N', 'N', 0, 'N')";
	}

	private static void addGarmentInTheLaundry(java.sql.Statement stmt, int id, int poolItem, Long relatedCustomerID) throws java.sql.SQLException {
		stmt.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, STAY_ID, POOLITEM, BUSINESSUNIT_ID, WASHESTOTAL, PRODUCT_ID, "
				+ "SIZEDEFINITION_ID, FINISHINGMETHOD_ID, RELATEDCUSTOMER_ID, TIMESTAMP) values (" + id + ", 'A" + (95 + id) + "', 20, 130, " + poolItem
				+ ", 1, 0, 3, 4, 12, " + relatedCustomerID + ", " + TS + ")");
		stmt.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, DAYSINCIRCPREVISSUE) values (" + id + ", 0)");
		stmt.executeUpdate("insert into UNIQUEITEM_LINK (UNIQUEITEM_LINK_ID, UNIQUEITEM_ID) values (" + id + ", " + id + ")");
	}
}
