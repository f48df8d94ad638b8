/*
 * Exercises the OR pack and sterilization calls of the application server through the proxy,
 * against one database that a single started server holds for all tests in the class. The start
 * seeds a sterilizer, a treatment type, a charge-file user, reason codes, runs, packs with
 * contents, a customer with a packing note and a cleanroom batch. Each test calls a manager and
 * then checks the outcome with SQL or on the returned objects. Several tests insert extra rows
 * directly and delete them again in a finally block, so the seeded rows that other tests count on
 * are left as they were.
 */
package obvatia.bl.ors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.ors.CleanroomBatchPKBoxQty;
import obvatia.bl.scan.UniqueORPack;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.dto.ors.DTODepositORPackContents;
import obvatia.dto.ors.DTODepositORPacks;
import obvatia.dto.ors.DTOORPackStatusControlCustomer;
import obvatia.dto.ors.DTOORPackStatusControlCustomerDetails;
import obvatia.dto.ors.DTOORPackStatusControlLabels;
import obvatia.dto.ors.DTOORPackStatusControlPackContents;
import obvatia.dto.ors.DTOORPackStatusControlPacks;
import obvatia.dto.ors.DTOORPackStatusControlShowOrders;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * A sterilization run recorded from a sterilizer's charge file at the application server, through ProxyAppServer: the
 * run of the sterilizer's business unit with the treatment type named in the file, done by the charge files' user; a
 * file of an unknown sterilizer is refused. A rejected run cancels its packs, a completed run's packs are sterile. The OR
 * pack status control shows a pack with its contents, the deposit's packs, the packing notes of OR packs with their lines,
 * labels and orders; a box label of a cleanroom batch keeps the quantities packed into it; a quick load names the packs
 * that it cannot load.
 */
class OrsMgrTest {

	/**
	 * Keeps only runs with a sterilizer, which leaves out the seeded runs 7, 8 and 9, so the
	 * result shows just the runs recorded from charge files.
	 */
	private static final String RUNS = "select STERILIZER_ID, TREATMENTTYPE_ID, CHARGENUMBER, STATUS, EMPLOYEE_ID, BUSINESSUNIT_ID, "
			+ "STERILIZATIONTIMESTAMP from STERILIZATIONRUN where STERILIZER_ID is not null";

	@TempDir
	static Path install;

	/** the server starts once in a JVM, so the tests share it */
	private static StartedServer server;

	/**
	 * Runs once before all tests; the rows seeded here are shared, and later tests rely on their
	 * IDs, such as pack 110, note 83, batch 90 and distribution point 82.
	 */
	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "orstest",
				"insert into STERILIZER (STERILIZER_ID, CODE, ACTIVE, PLANT_ID, BUSINESSUNIT_ID) values (2, 'ST1', 'Y', 1, 1)",
				"insert into TREATMENTTYPE (TREATMENTTYPE_ID, CODE, ACTIVE, REGISTERBYDEFAULT) values (3, 'STEAM', 'Y', 'N')",
				// the user that the charge files come in as, with its employee
				"insert into EMPLOYEE (EMPLOYEE_ID, NAME, EMPLOYEENUMBER, PLANT_ID) values (4, 'Charge files', 4, 1)",
				"insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, USERGROUP_ID, FULLNAME, LANGUAGE_ID, PASSWORD, ACTIVE, SYSADMIN, "
						+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES, EMPLOYEE_ID) "
						+ "select 5, 'MMM', 1, 'Charge files', 1, PASSWORD, 'Y', 'N', 0, 0, 0, 4 from SYSTEMUSER where USERNAME = 'ABSADM'",
				// the reasons that an OR pack may be rejected for, and one that is no OR pack reason
				"insert into REASONCODE (REASONCODE_ID, CODE, ORPACKREASON) values (31, 'AWRONG', 'Y'), (32, 'REJECT', 'Y'), (33, 'LOST', 'N')",
				"insert into STERILIZATIONRUN (STERILIZATIONRUN_ID, STATUS, CHARGENUMBER, BUSINESSUNIT_ID) values (7, 1, 'C7', 1), (8, 1, 'C8', 1)",
				// pack 100 of run 7 holds item 102; pack 101 is of run 8
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID) values (100, 'P100', 420), (101, 'P101', 420), (102, 'I102', 420)",
				"insert into UNIQUEORPACK (UNIQUEITEM_ID, TREATMENTTYPE_ID) values (100, 3), (101, 3)",
				"insert into UNIQUEORPACKCONTENTS (UNIQUEORPACKCONTENTS_ID, UNIQUEITEM_ID) values (50, 100)",
				"insert into UNIQUEORPACKUNIQUECONTENTS (UNIQUEORPACKCONTENTS_ID, UNIQUEITEM_ID) values (50, 102)",
				"insert into UNIQUEORPACKSTERILE (UNIQUEITEM_ID, STERILIZATIONRUN_ID) values (100, 7), (101, 8)",
				// sterile pack 110 of product 70 (run 9) holds item 112 and lies on deposit location D1; item 113 and four counted
				// pieces of product 72 are in cleanroom batch 90 for distribution point 82 of customer 80
				"insert into PRODUCT (PRODUCT_ID, CODE) values (70, 'OKSET'), (72, 'CLOTH')",
				"insert into PRODUCTORPACK (PRODUCT_ID, STERILE) values (70, 'Y')",
				"insert into STERILIZATIONRUN (STERILIZATIONRUN_ID, STATUS, CHARGENUMBER, BUSINESSUNIT_ID) values (9, 1, 'C9', 1)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, PRODUCT_ID, BUSINESSUNIT_ID) values (110, 'P110', 430, 70, 1), "
						+ "(112, 'I112', 420, 72, 1), (113, 'I113', 420, 72, 1)",
				"insert into UNIQUEORPACK (UNIQUEITEM_ID, TREATMENTTYPE_ID, PRODUCEDBYBU_ID, DEPOSITSTOCKLOCATION) values (110, 3, 1, 'D1')",
				"insert into UNIQUEORPACKCONTENTS (UNIQUEORPACKCONTENTS_ID, UNIQUEITEM_ID, PACKSEQUENCE) values (52, 110, 1)",
				"insert into UNIQUEORPACKUNIQUECONTENTS (UNIQUEORPACKCONTENTS_ID, UNIQUEITEM_ID) values (52, 112)",
				"insert into UNIQUEORPACKSTERILE (UNIQUEITEM_ID, STERILIZATIONRUN_ID) values (110, 9)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (80, 800, 'Hospital')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (81, 80, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (82, 81, 1)",
				// packing note 830 orders five packs of product 70, two of them assembled
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID, DELIVERYDATE, PRODUCTIONDATE) "
						+ "values (83, 830, 82, 1, DATE '2027-01-05', DATE '2027-01-04')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, TOBEDELIVEREDAMOUNT, ASSEMBLEDQUANTITY) values (84, 83, 70, 5, 2)",
				"insert into CLEANROOMBATCH (CLEANROOMBATCH_ID, BUSINESSUNIT_ID) values (90, 1)",
				"insert into CLEANROOMBATCHCUSTOMER (CLEANROOMBATCHCUSTOMER_ID, CLEANROOMBATCH_ID, DISTRIBUTIONPOINT_LINK_ID) values (91, 90, 82)",
				"insert into CLEANROOMBATCHCONTENT (CLEANROOMBATCHCONTENT_ID, CLEANROOMBATCH_ID, UNIQUEITEM_ID, CLEANROOMBATCHCUSTOMER_ID) values (92, 90, 113, 91)",
				"insert into CLEANROOMBATCHCOUNTCONTENT (CLEANROOMBATCHCOUNTCONTENT_ID, CLEANROOMBATCHCUSTOMER_ID, PRODUCT_LINK_ID, QUANTITY) values (93, 91, 72, 4)",
				// of the packs Q120 to Q121 for a quick load, Q120 holds contents already and Q121 is of another product
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, PRODUCT_ID) values (120, 'Q120', 420, 70), (121, 'Q121', 420, 72)",
				"insert into UNIQUEORPACK (UNIQUEITEM_ID) values (120), (121)",
				"insert into UNIQUEORPACKCONTENTS (UNIQUEORPACKCONTENTS_ID, UNIQUEITEM_ID, PACKSEQUENCE) values (53, 120, 1)");
	}

	/**
	 * Closes the one shared server once the last test of the class has run.
	 */
	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/**
	 * The file lines carry the codes ST1 and STEAM, and the expected row names sterilizer 2,
	 * treatment type 3, status 1, employee 4 of the charge-file user and business unit 1 of the
	 * sterilizer.
	 */
	@Test
	void aSterilizationRunIsRecordedFromTheChargeFileOfASterilizer() throws Exception {
		// Milliseconds of the sterilization moment, which come back unchanged in
		// STERILIZATIONTIMESTAMP.
		long sterilized = Timestamp.valueOf("2027-01-04 10:00:00").getTime();
		server.proxy.getOrsMgr().addSterilizationRunForChargeFile("ST1", "C100", new String[] { "ST1", "STEAM", "END" }, true, sterilized);
		assertEquals("2 3 C100 1 4 1 2027-01-04 10:00:00.0", server.query(RUNS));

		// a rejected charge gets the OR pack reason REJECT
		server.proxy.getOrsMgr().addSterilizationRunForChargeFile("ST1", "C102", new String[] { "ST1", "STEAM", "END" }, false, sterilized);
		// REJECT (32) is chosen and not AWRONG (31), although both are OR pack reasons; status 2
		// marks the rejected run.
		assertEquals("2 32", server.query("select STATUS, REJECTREASONCODE_ID from STERILIZATIONRUN where CHARGENUMBER = 'C102'"));

		// An unknown sterilizer code makes the server refuse the whole file with an exception.
		assertThrows(ServerArchipelException.class, () -> server.proxy.getOrsMgr().addSterilizationRunForChargeFile("ST9", "C101",
				new String[] { "ST9", "STEAM", "END" }, true, sterilized));
		// The status filter drops the rejected C102 run, and C100 is still the only run with a
		// sterilizer and status 1.
		assertEquals("2 3 C100 1 4 1 2027-01-04 10:00:00.0", server.query(RUNS + " and STATUS = 1"));
	}

	/**
	 * Run 7 holds pack 100 with item 102 and run 8 holds pack 101, so each call here should change
	 * exactly one pack.
	 */
	@Test
	void aRejectedRunCancelsItsPacksAndACompletedRunsPacksAreSterile() throws Exception {
		// The arguments are run 7, charge C7, 9 and 4; the expected row shows 9 as the cancel
		// reason code and 4 as the cancel employee.
		server.proxy.getOrsMgr().rejectCancelPacks(7, "C7", 9, 4);
		// Pack 100 goes from status 420 to 460, keeping 420 as its previous status, and records
		// cancel action 2; pack 101 of run 8 is untouched, so its cancel columns stay null.
		assertEquals("100 460 420 9 4 C7 2, 101 420 null null null null null", server.query("select UI.UNIQUEITEM_ID, UI.STATUS_ID, "
				+ "UI.PREVSTATUS_ID, UP.CANCELREASONCODE_ID, UP.CANCELEMPLOYEE_ID, UP.CANCELCHARGENUMBER, UP.CANCELACTION from UNIQUEITEM UI, "
				+ "UNIQUEORPACK UP where UP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UI.UNIQUEITEM_ID in (100, 101) order by 1"));
		// Cancelling also empties the pack: item 102 is no longer among the contents of pack 100.
		assertEquals("", server.query("select UNIQUEITEM_ID from UNIQUEORPACKUNIQUECONTENTS where UNIQUEORPACKCONTENTS_ID = 50"));

		// Completing run 8 gives pack 101 status 430, the status of the seeded sterile pack 110,
		// while the cancelled pack 100 keeps 460.
		server.proxy.getOrsMgr().completeCharge(8);
		assertEquals("100 460, 101 430", server.query("select UNIQUEITEM_ID, STATUS_ID from UNIQUEITEM where UNIQUEITEM_ID in (100, 101) order by 1"));
	}

	/**
	 * Uses the sterile pack 110 of run C9 and product OKSET, which holds item 112 and lies at
	 * deposit location D1.
	 */
	@Test
	void theStatusControlShowsAPackWithItsContentsAndTheDepositsPacks() throws Exception {
		SelectionCriteria sc = new SelectionCriteria().addCondition("orPackPrimaryID", 1, "P110", 9);
		// One pack matches primary ID P110, and it reports the charge number C9 of its run, status
		// code 30 and sterile flag 1.
		ArrayList packs = server.proxy.getOrsMgr().getORPacks(sc, -1, -1, -1, 0, 0, true);
		DTOORPackStatusControlPacks pack = (DTOORPackStatusControlPacks) packs.get(0);
		assertEquals("1 110 OKSET C9 30 1", packs.size() + " " + pack.getID() + " " + pack.getProductCode() + " " + pack.getChargeNumber() + " "
				+ pack.getStatusCode() + " " + pack.getSterile());
		ArrayList contents = server.proxy.getOrsMgr().getORPackContents(new SelectionCriteria().addCondition("packContentsID", 1, 110L, 9));
		DTOORPackStatusControlPackContents content = (DTOORPackStatusControlPackContents) contents.get(0);
		assertEquals("1 I112 CLOTH", contents.size() + " " + content.getIDCode() + " " + content.getProductCode());
		// the history of item 112 is the pack it was put in
		ArrayList history = server.proxy.getOrsMgr().getORHistory(new SelectionCriteria(), 112, false);
		assertEquals("1 110", history.size() + " " + ((UniqueORPack) history.get(0)).getID());

		// Of the seeded packs, only pack 110 has a product, a business unit and a deposit
		// location, so business unit 1 shows one group of product 70 with one pack available.
		ArrayList<DTODepositORPacks> deposit = server.proxy.getOrsMgr().getDepositORPacks(new SelectionCriteria().addCondition("businessunit_id", 1, 1L, 9));
		DTODepositORPacks group = deposit.get(0);
		assertEquals("1 70 OKSET 1 1", deposit.size() + " " + group.getProductID() + " " + group.getProductCode() + " " + group.getProdBuID() + " "
				+ group.getAvailableQty());
		// The group's size and finishing method IDs are passed back unchanged, so the detail call
		// reaches the same pack; its stay code is the deposit location D1.
		ArrayList<DTODepositORPackContents> details = server.proxy.getOrsMgr().getDepositORPackDetails(null, 70, group.getSizeDefinitionID(),
				group.getFinishingMethodID(), 1, 1);
		assertEquals("P110 D1 C9", details.get(0).getPrimaryID() + " " + details.get(0).getStayCode() + " " + details.get(0).getChargeNumber());
	}

	/**
	 * P111 shares product, business unit and deposit location with P110 but has status 460 and a
	 * cancel time stamp, and the listing still returns P110 alone.
	 */
	@Test
	void aCancelledPackIsNoLongerListedAmongTheDepositsPacks() throws Exception {
		server.db.createStatement().execute("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, PRODUCT_ID, BUSINESSUNIT_ID) "
				+ "values (111, 'P111', 460, 70, 1)");
		server.db.createStatement().execute("insert into UNIQUEORPACK (UNIQUEITEM_ID, TREATMENTTYPE_ID, PRODUCEDBYBU_ID, DEPOSITSTOCKLOCATION, "
				+ "CANCELTIMESTAMP) values (111, 3, 1, 'D1', TIMESTAMP '2027-01-04 12:00:00')");
		try {
			assertEquals("P110", server.proxy.getOrsMgr().getDepositORPackDetails(null, 70, -1, -1, 1, 1).stream()
					.map(DTODepositORPackContents::getPrimaryID).collect(java.util.stream.Collectors.joining(" ")));
		} finally {
			// The pack row is deleted before the item row, the reverse of the inserts, so the
			// shared server again has P110 as its only deposit pack of product 70.
			server.db.createStatement().execute("delete from UNIQUEORPACK where UNIQUEITEM_ID = 111");
			server.db.createStatement().execute("delete from UNIQUEITEM where UNIQUEITEM_ID = 111");
		}
	}

	/**
	 * Cart 210 of cart type 100 is created with pack 110 loaded on it.
	 */
	@Test
	void aCartReadForSterilizationHoldsItsPacksAndTheirTreatmentType() throws Exception {
		server.db.createStatement().execute("insert into CARTTYPE (CARTTYPE_ID, CODE, CATEGORY, MAXVOLUME) values (100, 'OR', 0, 5)");
		server.db.createStatement().execute("insert into CART (CART_ID, PLANT_ID, CARTNUMBER, CARTTYPE_ID, STATUS_ID) values (210, 1, 21, 100, 2202)");
		server.db.createStatement().execute("insert into UNIQUEORPACKCART (UNIQUEITEM_ID, CART_ID) values (110, 210)");
		try {
			// The expected cart is 210 with one pack loaded and treatment type 3, the treatment
			// type of pack 110.
			CartInfo cart = server.proxy.getOrsMgr().getCartByIDCodeOrNumberCheck(null, false);
			assertEquals("210 1 3", cart.getID() + " " + cart.getPacksLoadedNo() + " " + cart.getTreatmentTypeID());
		} finally {
			// The link row goes first, then the cart, then its type, the reverse of the inserts.
			server.db.createStatement().execute("delete from UNIQUEORPACKCART where CART_ID = 210");
			server.db.createStatement().execute("delete from CART where CART_ID = 210");
			server.db.createStatement().execute("delete from CARTTYPE where CARTTYPE_ID = 100");
		}
	}

	/**
	 * Pack product 70 gets two pieces of product 72 in size L with finishing method PRESS; both of
	 * these rows exist only for this test.
	 */
	@Test
	void aContentAddedToAPackIsListedAmongItsActiveContents() throws Exception {
		server.db.createStatement().execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (7, 'L')");
		server.db.createStatement().execute("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (12, 'PRESS', 'Y')");
		PackContents content = new PackContents();
		content.setPack(new Product(70));
		content.setProduct(new Product(72));
		content.setSizeDefinition(new SizeDefinition(7));
		content.setFinishingMethod(new FinishingMethod(12));
		content.setAmount(2);
		content.setDateActive(Date.valueOf("2026-01-01"));
		try {
			server.proxy.getProductMgr().addPackContents(content);
			// Reads the contents of pack 70 that are active at the current time; the new line,
			// active since an earlier day, is expected first.
			PackContents active = (PackContents) server.proxy.getProductMgr().loadAllActivePackContents(70, true, System.currentTimeMillis(), 0).get(0);
			assertEquals("70 72 2", active.getPack().getID() + " " + active.getProduct().getID() + " " + active.getAmount());
		} finally {
			// Every PACKCONTENTS row is removed, not only the new one, and then the size and
			// finishing method rows that it refers to.
			server.db.createStatement().execute("delete from PACKCONTENTS");
			server.db.createStatement().execute("delete from FINISHINGMETHOD where FINISHINGMETHOD_ID = 12");
			server.db.createStatement().execute("delete from SIZEDEFINITION where SIZEDEFINITION_ID = 7");
		}
	}

	/**
	 * Batch 90 is the only cleanroom batch seeded, and an empty criteria object adds no condition.
	 */
	@Test
	void theCleanroomBatchesAreListedWithoutAnyCondition() throws Exception {
		assertEquals("[90]", server.proxy.getOrsMgr().genericGetAll(new SelectionCriteria(), CleanroomBatch.class).stream()
				.map(batch -> batch.getID()).collect(java.util.stream.Collectors.toList()).toString());
	}

	/**
	 * Uses packing note 83 (number 830) of customer 80, delivered on day and produced the day
	 * before, with five packs of product 70 ordered and two assembled.
	 */
	@Test
	void theStatusControlShowsThePackingNotesOfORPacksWithTheirLabelsAndOrders() throws Exception {
		long day = Date.valueOf("2027-01-05").getTime();
		ArrayList customers = server.proxy.getOrsMgr().getORCustomerInfo(new SelectionCriteria(), 1, 0, 80, 0, 1, -1, 2, day, day);
		DTOORPackStatusControlCustomer note = (DTOORPackStatusControlCustomer) customers.get(0);
		assertEquals("1 830 Hospital 5 2", customers.size() + " " + note.getNoteNumber() + " " + note.getCustomerName() + " " + note.getQtyOrdered()
				+ " " + note.getAssembledQty());
		// The same call with 1 instead of 2 as its eighth argument finds no note.
		assertEquals(0, server.proxy.getOrsMgr().getORCustomerInfo(new SelectionCriteria(), 1, 0, 80, 0, 1, -1, 1, day, day).size());
		// The single line of note 83 repeats the 5 ordered and 2 assembled of product OKSET.
		DTOORPackStatusControlCustomerDetails line = (DTOORPackStatusControlCustomerDetails) server.proxy.getOrsMgr().getORCustomerDetailsInfo(83).get(0);
		assertEquals("OKSET 5 2", line.getProductCode() + " " + line.getToBeDelivered() + " " + line.getAssambledAmount());

		SelectionCriteria sc = new SelectionCriteria().addCondition("CustomerNumberSelection", 1, 800L, 9);
		DTOORPackStatusControlLabels labels = (DTOORPackStatusControlLabels) server.proxy.getOrsMgr().getORLabelsInfo(sc, 2, 0, 0, 0, 1, -1, 2, day,
				day).get(0);
		// The seed holds one sterilized pack of product 70, pack 110, which matches the 1 given
		// for both sterilized and produced or on deposit.
		assertEquals("70 5 2 1 1", labels.getProductID() + " " + labels.getOrdered() + " " + labels.getAssembled() + " " + labels.getSterilized() + " "
				+ labels.getProducedOrOnDeposit());
		// Quantity 3 is what note 830 still needs: 5 ordered less 2 assembled.
		DTOORPackStatusControlShowOrders order = (DTOORPackStatusControlShowOrders) server.proxy.getOrsMgr().getOROrders(70, labels.getProductSizeID(),
				labels.getProductFinishingMethodID(), 1, 1, new SelectionCriteria()).get(0);
		assertEquals("800 830 3", order.getCustomerNumber() + " " + order.getPackingNoteNumber() + " " + order.getQuantity());
		// the sterile packs that business unit 1 still assembles for the notes produced on the 4th, none on the 5th
		order = (DTOORPackStatusControlShowOrders) server.proxy.getOrsMgr().getORProcessOrders(1, 70, 2, Date.valueOf("2027-01-04").getTime()).get(0);
		assertEquals("800 830 3", order.getCustomerNumber() + " " + order.getPackingNoteNumber() + " " + order.getQuantity());
		assertEquals(0, server.proxy.getOrsMgr().getORProcessOrders(1, 70, 2, day).size());
	}

	/**
	 * Batch 90 for distribution point 82 holds item 113 and four counted pieces, all of product
	 * 72, so the first box can take 4 + 1 = 5.
	 */
	@Test
	void aBoxLabelOfACleanroomBatchKeepsTheQuantitiesPackedIntoIt() throws Exception {
		// Before any box is saved, the line carries box ID -1; after saving, it carries the ID
		// that createOrUpdateBoxLabel returns.
		List<CleanroomBatchPKBoxQty> box = server.proxy.getOrsMgr().getProductsForBoxLabel(90, 82, 1, false);
		assertEquals("1 72 5 -1", box.size() + " " + box.get(0).getProduct().getID() + " " + box.get(0).getQuantity() + " "
				+ box.get(0).getCleanroomBatchPKBox().getID());
		// Only 3 of the 5 go into the box that is saved here.
		box.get(0).setQuantity(3);
		long boxID = server.proxy.getOrsMgr().createOrUpdateBoxLabel(box);
		box = server.proxy.getOrsMgr().getProductsForBoxLabel(90, 82, 1, false);
		assertEquals("3 " + boxID, box.get(0).getQuantity() + " " + box.get(0).getCleanroomBatchPKBox().getID());
		// With 2 in place of 1, the quantity offered is 2, the 5 less the 3 already kept in the
		// saved box.
		assertEquals(2, server.proxy.getOrsMgr().getProductsForBoxLabel(90, 82, 2, false).get(0).getQuantity());
	}

	/**
	 * Adds link rows for the seeded customer, department and distribution point, plus scan 94 as
	 * the in-scan record of content 92.
	 */
	@Test
	void theDetailsOfACleanroomBatchNameTheDistributionPointOfTheirItems() throws Exception {
		// item 113 of batch 90, scanned in, for distribution point 1 'Theatre' of customer 800
		String[] seed = { "insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, NAME, CUSTOMERNUMBER) values (80, 80, 'Hospital', 800)",
				"insert into DEPARTMENT_LINK (DEPARTMENT_LINK_ID, CUSTOMER_LINK_ID, DEPARTMENT_ID, DEPARTMENTNUMBER) values (81, 80, 81, 1)",
				"insert into DISTRIBUTIONPOINT_LINK (DISTRIBUTIONPOINT_LINK_ID, DISTRIBUTIONPOINTNUMBER, DISTRIBUTIONPOINT_ID, DEPARTMENT_LINK_ID, "
						+ "DESCRIPTION) values (82, 1, 82, 81, 'Theatre')",
				"insert into SCAN (SCAN_ID, SYSTEMUSER_ID, SCANTIMESTAMP) values (94, 1, TIMESTAMP '2027-01-04 08:00:00')",
				"update CLEANROOMBATCHCONTENT set INSCANRECORD_ID = 94 where CLEANROOMBATCHCONTENT_ID = 92" };
		for (String sql : seed)
			server.db.createStatement().execute(sql);
		try {
			// Batch 90 with its customer row 91 gives item I113 of product CLOTH, with point
			// number 1 and description Theatre.
			DTOCleanroomBatchDetails item = server.proxy.getOrsMgr().getCleanroomBatchViewDetails(90, 91).get(0);
			assertEquals("I113 CLOTH 1 Theatre", item.getIdCode() + " " + item.getProductCode() + " " + item.getConsPointNo() + " "
					+ item.getConsPointName());
		} finally {
			// The scan reference is cleared before scan 94 is deleted, and each link row is
			// deleted before the row it refers to, so content 92 is back as seeded.
			server.db.createStatement().execute("update CLEANROOMBATCHCONTENT set INSCANRECORD_ID = null where CLEANROOMBATCHCONTENT_ID = 92");
			server.db.createStatement().execute("delete from SCAN where SCAN_ID = 94");
			server.db.createStatement().execute("delete from DISTRIBUTIONPOINT_LINK where DISTRIBUTIONPOINT_LINK_ID = 82");
			server.db.createStatement().execute("delete from DEPARTMENT_LINK where DEPARTMENT_LINK_ID = 81");
			server.db.createStatement().execute("delete from CUSTOMER_LINK where CUSTOMER_LINK_ID = 80");
		}
	}

	/**
	 * The condition carries no value, and the stays returned reduce to the two stay types 1 and 3.
	 */
	@Test
	void theReportsPerStayOfferTheStaysOfGarmentsAndORPacks() throws Exception {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("staytype_is_GARMENT_or_OR_PACK", 1, null, 9);
		assertEquals("[1, 3]", server.proxy.getGarmentMgr().genericGetAll(sc, obvatia.bl.garment.Stay.class).stream()
				.map(stay -> (int) stay.getStayType()).distinct().sorted().collect(java.util.stream.Collectors.toList()).toString());
	}

	@Test
	void aQuickLoadNamesThePacksThatAreAssignedAlreadyOrOfAnotherProduct() throws Exception {
		// Neither pack can be loaded, since Q120 already has contents and Q121 is of product 72,
		// so the result joins both IDs with a slash.
		assertEquals("Q120/Q121", server.proxy.getProductMgr().quickLoadORSAssembler("Q120", "Q121", 210, 100, 4, 4,
				new Timestamp(System.currentTimeMillis()), null, 1, null));
		// Neither refused pack is placed on a cart.
		assertEquals("", server.query("select UNIQUEITEM_ID from UNIQUEORPACKCART where UNIQUEITEM_ID in (120, 121)"));
	}
}
