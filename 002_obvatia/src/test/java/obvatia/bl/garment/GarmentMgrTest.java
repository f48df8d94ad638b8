/*
 * Tests the garment manager against H2 in-memory databases that each test builds from the
 * program's schema script and fills with its own rows under its own database name. The code is
 * reached in three ways. The first two tests create plain objects inside a nested AppServer
 * transaction on the JDBC connection. The next two take the manager bean from a scanned Spring
 * context under a nested session. The last starts a StartedServer and calls the managers through
 * its proxy. That test then runs its private helper methods in a fixed order against one database
 * and one GreenMail server, and they reuse the product, size and finishing method rows its setup
 * inserted.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Employee;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.StandardDelivery;
import obvatia.callback.CallbackObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.spring.DependencyInjector;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The picking state of a work order as the status control reads it, on the program's schema (H2,
 * Oracle mode): a line counts as picked when its picked and cancelled quantities cover the order.
 * The occupation levels list of a customer's departments with their monthly budgets (the budget units of
 * the customer to choose from; the purchase order split criteria of an item type; an emblem placement stored with
 * its description), an inventory
 * line moved to another wearer with its garments and one added with its product conversion. The
 * wearers' inventory of a customer, of a wearer invoice category and of a bag to issue garments to,
 * and the lines that a wearer moving to another customer has of products that customer lacks.
 * At the application server, through ProxyAppServer as the forms call it: a sales note split into
 * what it delivered and a new note of the rest, whose open lines go to the pick list export file
 * and to Axapta;
 * a mounting order of a standard delivery's adjustments to be mounted;
 * the quantities delivered per wearer inventory line entered for a day and read back the next; a
 * wearer mailed the web shop login; a customer-owned garment made unique and its wearer moved to
 * another customer; contract and supplier product prices, the invoices of a replacement work
 * order, a stock room's purchase requests and the uniform assistant's settings.
 */
class GarmentMgrTest {

	@Test
	void aWorkOrderIsCompletelyPickedWhenPickedAndCancelledCoverEveryLine() throws Exception {
		// H2 keeps a named in-memory database only while a connection to it is open, so this try
		// block bounds the database's life; MODE=Oracle is H2's Oracle compatibility mode.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:garmentmgr;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			// Both rows belong to work order 7, the only order the checks ask about; unlisted
			// columns stay null, so neither line has a filled quantity at first.
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, QUANTITYORDERED, QUANTITYPICKED, QUANTITYCANCELLED) "
						+ "values (1, 7, 4, 4, null)");
				stmt.execute("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, QUANTITYORDERED, QUANTITYPICKED, QUANTITYCANCELLED) "
						+ "values (2, 7, 3, 1, 2)");
			}
			// GarmentMgr is created with new rather than taken from a Spring context, and it still
			// finds the rows because it reads through the nested transaction wrapping this
			// connection; endNestedTransaction sits in finally so that a failed assertion does not
			// leave the transaction open.
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				GarmentMgr mgr = new GarmentMgr();
				assertTrue(mgr.isWorkOrderCompletelyPicked(7));
				assertFalse(mgr.hasWorkOrderQtyFilled(7));

				try (Statement stmt = con.createStatement()) {
					// The change goes through the same connection the manager reads through, so
					// the next two checks see it without a commit.
					stmt.execute("update WORKORDERLINE set QUANTITYCANCELLED = 1, QUANTITYFILLED = 1 where WORKORDERLINE_ID = 2");
				}
				assertFalse(mgr.isWorkOrderCompletelyPicked(7));
				assertTrue(mgr.hasWorkOrderQtyFilled(7));
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}

	/** The sales to invoice of a completed work order: the garment sold and the emblem sold on it, each as its own product. */
	@Test
	void theEmblemSoldOnAGarmentIsInvoicedAsTheEmblem() throws Exception {
		// Each test uses its own database name, so the rows inserted here never meet those of the
		// other tests.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:garmentsales;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			// Work order 1 of customer 6 has one completed line selling product 3 in size 4 for
			// 20, and one emblem on that line selling product 5 in size 6 for 2. Each sale has its
			// own history row, one keyed by the line and the other by the emblem.
			execute(con, "insert into WORKORDER (WORKORDER_ID, CUSTOMER_LINK_ID, BUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values (1, 6, 1, 1)",
					"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, SALESPRICE, COMPLETIONDATE) "
							+ "values (11, 1, 3, 4, 20, DATE '2026-03-02')",
					"insert into WORKORDERLINEEMBLEM (WORKORDERLINEEMBLEM_ID, WORKORDERLINE_ID, PRODUCT_ID, SIZEDEFINITION_ID, SALESPRICE) values (21, 11, 5, 6, 2)",
					"insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, QUANTITY, WORKORDERLINE_ID, AMOUNT) values (31, 1, 11, 20)",
					"insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, QUANTITY, WORKORDERLINEEMBLEM_ID, AMOUNT) values (32, 1, 21, 2)");
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				StringBuilder sales = new StringBuilder();
				// The data-layer class is called directly for customer 6, with a cutoff later than
				// the line's completion date; the remaining arguments are null or false.
				for (GarmentSalesHistory gsh : new obvatia.dal.garment.PDGarmentSalesHistory().getLinesToInvoice(null, new Customer(6),
						null, java.sql.Date.valueOf("2026-03-31"), false, null))
					sales.append(gsh.getProduct().getID() + "/" + gsh.getSizeDefinition().getID() + " " + gsh.getSalesPrice() + ";");
				// The emblem's history row reports the emblem's own product, size and sales price,
				// not those of the garment it sits on; the garment's row comes first.
				assertEquals("3/4 20.0;5/6 2.0;", sales.toString());
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}

	/**
	 * Budget units, split criteria and placements go through the generic get, create and load
	 * methods. Department budgets are read per level and saved back by their 'U' flag. Then one
	 * inventory line is moved to another employment and another is added with a product
	 * conversion.
	 */
	@Test
	void occupationLevelsAreListedAndSavedAndAnInventoryLineMovesWithItsGarments() throws Exception {
		// NON_KEYWORDS lets H2 accept VALUE, YEAR, MONTH and DAY as plain column names, which
		// BUDGET2's YEAR and MONTH columns need; the try block closes the Spring context along
		// with the connection.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:garmentmgrjobs;MODE=Oracle;NON_KEYWORDS=VALUE,YEAR,MONTH,DAY");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into COSTCENTER (COSTCENTER_ID, CODE) values (3, 'CC')");
				stmt.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE, COSTCENTER_ID) values (4, 6, 1, 'Ward', 'Y', 3)");
				stmt.execute("insert into BUDGET2 (BUDGET2_ID, BUDGETUNIT_ID, CUSTOMER_ID, DEPARTMENT_ID, YEAR, MONTH, QUANTITY) values (1, 2, 6, 4, 2026, 1, 10)");
				stmt.execute("insert into BUDGET2 (BUDGET2_ID, BUDGETUNIT_ID, CUSTOMER_ID, DEPARTMENT_ID, YEAR, MONTH, QUANTITY) values (2, 2, 6, null, 2026, 1, 30)");
				stmt.execute("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, MAXINVENTORY) values (7, 9, 3, 2)");
				stmt.execute("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID) values (5, 9, 7)");
				stmt.execute("insert into BUDGETUNIT (BUDGETUNIT_ID, CODE) values (2, 'PCS')");
				stmt.execute("insert into BUDGETUNIT (BUDGETUNIT_ID, CODE) values (8, 'KG')");
				stmt.execute("insert into CUSTOMERBUDGETUNIT (CUSTOMER_ID, BUDGETUNIT_ID) values (6, 2)");
				stmt.execute("insert into POSPLITCRITERIONTYPE (POSPLITCRITERIONTYPE_ID, CODE, ITEMTYPE) values (1, 'BRAND', 2)");
				stmt.execute("insert into POSPLITCRITERIONTYPE (POSPLITCRITERIONTYPE_ID, CODE, ITEMTYPE) values (2, 'EMBTYPE', 4)");
			}
			// refresh has to follow register and scan, and the finished context goes to Main
			// before any manager is used.
			ctx.register(DependencyInjector.class);
			ctx.scan("obvatia.bl", "obvatia.dal");
			ctx.refresh();
			Main.setApplicationContext(ctx);
			// The session carries system user profile 7. The nested session opens before the
			// nested transaction, and in the finally block it closes after it.
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				// The manager is fetched by its interface, so it comes with whatever the context
				// injected into it.
				IGarmentMgr mgr = ctx.getBean(IGarmentMgr.class);
				// the budget units of the customer, as the form's combo box lists them, and the split criteria of garments
				SelectionCriteria units = new SelectionCriteria();
				// Only unit 2 is linked to customer 6 through CUSTOMERBUDGETUNIT, so the condition
				// on the CBU alias yields PCS alone, while the call with null criteria returns
				// both units.
				units.addCondition("CBU.CUSTOMER_ID", 1, Long.valueOf(6), 9);
				assertEquals("PCS", mgr.genericGetAll(units, BudgetUnit.class).stream().map(BudgetUnit::getCode).reduce("", String::concat));
				assertEquals(2, mgr.genericGetAll(null, BudgetUnit.class).size());
				SelectionCriteria garments = new SelectionCriteria();
				// BRAND has item type 2 and EMBTYPE item type 4, so the condition on PST.ITEMTYPE
				// keeps BRAND only.
				garments.addCondition("PST.ITEMTYPE", 1, Integer.valueOf(2), 9);
				assertEquals("BRAND", mgr.genericGetAll(garments, POSplitCriterionType.class).stream().map(POSplitCriterionType::getCode).reduce("", String::concat));
				// a placement is stored with its description and read back with it
				Placement sleeve = new Placement();
				sleeve.setCode("SL");
				sleeve.addDescription(new DescriptionObject('I', new Language(1), "Left sleeve"));
				// genericCreate returns the new ID, which genericLoad uses to read the placement
				// back; the description is looked up by language 1, the language it was added
				// under.
				Placement stored = mgr.genericLoad(mgr.genericCreate(sleeve), Placement.class);
				assertEquals("SL Left sleeve", stored.getCode() + " " + stored.getDescription(new Language(1)).getDescription());
				// The four conditions select customer 6 at department level rather than customer
				// level, the budgets' year and budget unit 2.
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("customerId", 1, Long.valueOf(6), 9);
				sc.addCondition("customerLevel", 1, Boolean.FALSE, 9);
				sc.addCondition("year", 1, Integer.valueOf(2026), 9);
				sc.addCondition("budgetUnitId", 1, Long.valueOf(2), 9);
				ArrayList levels = new ArrayList(mgr.getAllDepartmentsWithBudgets(sc));
				// Only department 4 comes back; the customer-level row with no department is not
				// one of the department levels.
				assertEquals(1, levels.size());
				DepartmentWithBudget ward = (DepartmentWithBudget) levels.get(0);
				assertEquals(1, ward.getNumber());
				Budget2 january = ward.getAllBudgets().get(0);
				// Budget 1 goes from 10 to 12 and is flagged 'U'; the check reads the row straight
				// from the connection to show that the save reached the table.
				january.setQuantity(12);
				january.setDbFlag('U');
				mgr.saveCustomerBudgets(levels);
				assertEquals("12", string(con, "select QUANTITY from BUDGET2 where BUDGET2_ID = 1"));
				// the customer's own budget (no department) is changed in place
				sc = new SelectionCriteria();
				sc.addCondition("customerId", 1, Long.valueOf(6), 9);
				sc.addCondition("customerLevel", 1, Boolean.TRUE, 9);
				sc.addCondition("year", 1, Integer.valueOf(2026), 9);
				sc.addCondition("budgetUnitId", 1, Long.valueOf(2), 9);
				// With customerLevel true, the single level returned holds the budget row whose
				// department is null, budget 2 with 30.
				ArrayList customerLevel = new ArrayList(mgr.getAllDepartmentsWithBudgets(sc));
				Budget2 customers = ((DepartmentWithBudget) customerLevel.get(0)).getAllBudgets().get(0);
				customers.setQuantity(32);
				customers.setDbFlag('U');
				mgr.saveCustomerBudgets(customerLevel);
				// listagg over every row without a department returns only 32, so the save changed
				// budget 2 and added no second customer-level row.
				assertEquals("32", string(con, "select listagg(QUANTITY, ',') from BUDGET2 where DEPARTMENT_ID is null"));

				mgr.moveWearerInventory(7, 19);
				assertEquals("19 19", string(con, "select WI.WEAREREMPLOYMENT_ID || ' ' || UINP.WEAREREMPLOYMENT_ID from WEARERINVENTORY WI, UNIQUEITEMNONPOOL UINP"
						+ " where WI.WEARERINVENTORY_ID = 7 and UINP.UNIQUEITEM_ID = 5"));

				// a line of a phased-out product comes with the line of the product it converts to
				WearerInventory phaseOut = line(19, 3);
				WearerInventory phaseIn = line(19, 13);
				DTOPhaseOutWearerInventory conversion = new DTOPhaseOutWearerInventory();
				conversion.setPhaseInWearerInventory(phaseIn);
				conversion.setPhaseOutWearerInventory(phaseOut);
				// The returned ID is that of the new phase-out row. phaseIn by then carries the ID
				// it was stored under, which the expected value relies on, and the subquery shows
				// that this line's product is 13.
				long id = mgr.addWearerInventoryWithProductConversion(phaseOut, conversion);
				assertEquals(phaseIn.getID() + " 13", string(con, "select PHASEINWEARERINVENTORY_ID || ' ' || (select PRODUCT_ID from WEARERINVENTORY"
						+ " where WEARERINVENTORY_ID = PHASEINWEARERINVENTORY_ID) from PHASEOUTWEARERINVENTORY where PHASEOUTWEARERINVENTORY_ID = " + id));
			} finally {
				// Closing in the reverse order of opening and then clearing Main's context keeps
				// the closed context from being used by code that runs after this test.
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * Ann's employment 11 has a jacket line with maximum 3 and 1 circulating in invoice category
	 * 8, and a trousers line with 2 of 2. Bob's employment 12 has a jacket line in category 8 that
	 * is already inactive. Wearer 500 of customer 40 is the bag, and new customer 7's list has the
	 * jacket in size 1 and a trousers row that ended.
	 */
	@Test
	void theWearersInventoryIsListedPerCustomerCategoryAndBagAndAMoveFindsTheProductsTheNewCustomerLacks() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:garmentmgrinventory;MODE=Oracle;NON_KEYWORDS=VALUE,YEAR,MONTH,DAY");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into WEARER (WEARER_ID, WEARERNUMBER, FULLNAME, CUSTOMER_ID, SEX, DUMMYFORPOOL, WEBWEARER) values (1, 101, 'Ann', 6, 'F', 'N', 'N')");
				stmt.execute("insert into WEARER (WEARER_ID, WEARERNUMBER, FULLNAME, CUSTOMER_ID, SEX, DUMMYFORPOOL, WEBWEARER) values (2, 102, 'Bob', 6, 'M', 'N', 'N')");
				stmt.execute("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (11, 1, 1)");
				stmt.execute("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (12, 2, 1)");
				stmt.execute("insert into PRODUCT (PRODUCT_ID, CODE) values (3, 'JACKET')");
				stmt.execute("insert into PRODUCT (PRODUCT_ID, CODE) values (13, 'TROUSERS')");
				stmt.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (4, 'M', 'N', 'N')");
				stmt.execute("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE, MAXINVENTORY,"
						+ " CIRCINVENTORY, WEARERINVOICECATEGORY_ID) values (21, 11, 3, 4, DATE '2026-01-01', 3, 1, 8)");
				stmt.execute("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE, MAXINVENTORY,"
						+ " CIRCINVENTORY) values (22, 11, 13, 4, DATE '2026-01-01', 2, 2)");
				stmt.execute("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE, DATEINACTIVE,"
						+ " MAXINVENTORY, CIRCINVENTORY, WEARERINVOICECATEGORY_ID) values (23, 12, 3, 4, DATE '2026-01-01', DATE '2026-02-01', 2, 0, 8)");
				// bag 500 of the LCT customer (search name KLM) takes a jacket
				stmt.execute("insert into CUSTOMER (CUSTOMER_ID, SEARCHNAME) values (40, 'KLM')");
				stmt.execute("insert into WEARER (WEARER_ID, WEARERNUMBER, FIRSTNAME, CUSTOMER_ID) values (3, 500, 'BAG', 40)");
				stmt.execute("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (13, 3, 1)");
				stmt.execute("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE, MAXINVENTORY)"
						+ " values (24, 13, 3, 4, DATE '2026-01-01', 1)");
				// the new customer 7 has the jacket in every size, the trousers no more
				stmt.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE)"
						+ " values (31, 7, 3, 1, DATE '2026-01-01')");
				stmt.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE, DATEINACTIVE)"
						+ " values (32, 7, 13, 4, DATE '2026-01-01', DATE '2026-02-01')");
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
				IGarmentMgr mgr = ctx.getBean(IGarmentMgr.class);
				assertEquals("[21 101 JACKET M, 22 101 TROUSERS M, 23 102 JACKET M]", lines(mgr.getShortWearerInventoryForCustomer(6, false, null, false, false, false)));
				// only the active lines still to complete, of one wearer
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("wearerNumber", 1, Long.valueOf(101), 9);
				assertEquals("[21 101 JACKET M]", lines(mgr.getShortWearerInventoryForCustomer(6, true, sc, true, false, false)));

				assertEquals("[[101, Ann, JACKET, null, M, 3, 3], [102, Bob, JACKET, null, M, 3, 2]]", mgr.getAllInventoriesForInvoiceCategory(8).toString());

				ArrayList bag = mgr.getWearerInventoriesForIssueBagContents(500);
				assertEquals(1, bag.size());
				assertEquals("24 JACKET M", ((WearerInventory) bag.get(0)).getID() + " " + ((WearerInventory) bag.get(0)).getProduct().getCode() + " "
						+ ((WearerInventory) bag.get(0)).getSizeDefinition().getCode());

				// For employment 11 moving to customer 7, the jacket is on 7's list and is not
				// reported even though that row's size is 1 and the line's is 4. The trousers row
				// there has ended, so only the trousers line comes back.
				ArrayList missing = mgr.checkWearerInventoriesForMoveWearer(11, 7, true);
				assertEquals(1, missing.size());
				WearerInventory trousers = (WearerInventory) missing.get(0);
				assertEquals("TROUSERS 1", trousers.getProduct().getCode() + " " + trousers.getCircInvLease());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/** each line as its ID, wearer number, product and size */
	private static String lines(java.util.Collection<?> lines) {
		// Each element is cast to WearerInventory, so any other element type fails the helper; the
		// wearer number is reached through the line's employment.
		ArrayList<String> al = new ArrayList<String>();
		for (Object o : lines) {
			WearerInventory wi = (WearerInventory) o;
			al.add(wi.getID() + " " + wi.getWearerEmployment().getWearer().getWearerNumber() + " " + wi.getProduct().getCode() + " "
					+ wi.getSizeDefinition().getCode());
		}
		return al.toString();
	}

	/**
	 * The whole server-side flow shares one StartedServer and one GreenMail server, and each later
	 * step relies on what the earlier ones stored, such as the rest note's ID and the delivered
	 * quantity saved for the first day.
	 */
	@Test
	void aSalesNoteIsSplitItsRestExportedForPickingAndDeliveredQuantitiesAreEntered(@TempDir Path install) throws Exception {
		// Both export directory settings point here, inside the test's temporary install
		// directory, so the exported files can be read back.
		Path export = Files.createDirectories(install.resolve("export"));
		// This JavaMail property makes the client trust the certificate that GreenMail presents on
		// localhost for SMTPS.
		System.setProperty("mail.smtps.ssl.trust", "localhost");
		// Port 0 lets the mail server take any free port; the port it really got is written into
		// the MAILPORT setting below.
		GreenMail mail = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTPS));
		mail.start();
		// The account's user name and password match the MAILUSERNAME and MAILUSERPASSWORD
		// settings, so the server's login to send mail succeeds.
		mail.setUser("shop@laundry.example", "shop", "secret");
		// The rows are merged or inserted for plant 1 and passed to StartedServer, which gets them
		// into its database before the proxy is used.
		String[] rows = {
				// the wearer credentials mail (document type 16) through the plant's mail server
				"merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('SMTPSERVERNAME', 1, 'GARMENT', 'localhost', 'S')",
				"merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('MAILPORT', 1, 'GARMENT', '" + mail.getSmtps().getPort() + "', 'I')",
				"merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('MAILUSERNAME', 1, 'GARMENT', 'shop', 'S')",
				"merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('MAILUSERPASSWORD', 1, 'GARMENT', 'secret', 'S')",
				"insert into EMAILSETTING (EMAILSETTING_ID, PLANT_ID, DOCUMENTTYPE, FROMACCOUNT, SUBJECT, BODY) values (60, 1, 16, 'shop@laundry.example', "
						+ "'Your login', 'Welcome')", "merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('EXPDIRSTOCKHANDLING', 1, 'GARMENT', '"
				+ export + "', 'S')",
				"merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('EXPDIRWOAXAPTA', 1, 'GARMENT', '" + export + "', 'S')",
				"insert into PRODUCT (PRODUCT_ID, CODE, PARENTPRODUCT_ID, MODEL, ACTIVE, USEGRADECATEGORYDEFECT, SHOWONPICKLISTRSC) values (3, 'JACKET', 3, 'N', 'Y', 0, 'N')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (4, 'S4', 'N', 'N')",
				// sales note 500 of customer 6: 5 jackets ordered, 2 delivered
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, STATUS_ID, ORIGIN, BUSINESSUNIT_ID, CUSTOMER_LINK_ID, REMARK) values (30, 500, 981, 6, 1, 6, 'N')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRINTSTICKERATOUTSCAN, CHIPPED, CREDITFOAPALCODE, EMBLEMDEFAULT, "
						+ "STOCKREPLENISHMENTDEFAULT) values (12, 'F', 'Y', 'N', 'N', 'N', 'N', 'N')",
				"insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, DEFAULTQUALITYGRADE, NEWGARMENT, DEFECTITEM) values (13, 'A', 1, 'Y', 'Y', 'N')",
				"insert into REASONCODE (REASONCODE_ID, CODE) values (14, 'SALE')",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, REQUESTEDGRADE_ID, "
						+ "REASONCODE_ID, QUANTITYORDERED, QUANTITYFILLED, QUANTITYCANCELLED, TIMESTAMP) values (31, 30, 3, 4, 12, 13, 14, 5, 2, 0, CURRENT_TIMESTAMP)",
				// wearer 77 of customer 6 with 3 jackets in the inventory
				"insert into WEARER (WEARER_ID, WEARERNUMBER, FULLNAME, CUSTOMER_ID) values (40, 77, 'Ann', 6)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (41, 40, 1)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, MAXINVENTORY, DATEACTIVE) "
						+ "values (42, 41, 3, 4, 3, DATE '2026-01-01')",
				// the standard delivery 50 of distribution point 51, whose jackets get 6 more to be mounted, 2 of them at first
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID) values (50, 51)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
						+ "values (52, 51, 3, 4, 12)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, STANDARDDELIVERY_ID) values (53, 52, 50)",
				"insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, QUANTITY, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITYFIRSTDELIVERY, TOBEMOUNTED, "
						+ "DESIREDMOUNTINGDATE, REASONCODE_ID) values (54, 6, 52, 2, 'Y', DATE '2027-03-01', 14)" };
		// try-with-resources stops the application server before the finally block stops the mail
		// server.
		try (StartedServer server = new StartedServer(install, "garmentjobs", rows)) {
			IGarmentMgr mgr = server.proxy.getGarmentMgr();
			WorkOrder note = new WorkOrder(30);
			// Work order 30 ordered 5, filled 2 and cancelled 0. The split leaves 2 on note 500
			// and puts the other 3 on a new note numbered 1 with the same origin, and the expected
			// string shows their status codes, 30 and 10.
			mgr.splitWorkOrder(note, "rest", ABSUtil.fromDateToLong(java.sql.Date.valueOf("2027-02-01")));
			assertEquals("500 6 30 2, 1 6 10 3", server.query("select WO.WORKORDERNUMBER, WO.ORIGIN, S.CODE, WOL.QUANTITYORDERED from WORKORDER WO"
					+ " join STATUS S on S.STATUS_ID = WO.STATUS_ID join WORKORDERLINE WOL on WOL.WORKORDER_ID = WO.WORKORDER_ID order by WO.WORKORDERNUMBER desc"));
			// The split created exactly one other work order, and its ID is the rest note used by
			// the exports below.
			long rest = Long.parseLong(server.query("select WORKORDER_ID from WORKORDER where WORKORDER_ID <> 30"));
			// The two calls return 10 and 11. For both calls, the file holds the rest note's 3
			// open jackets twice; note 30, whose 2 ordered jackets were all filled, adds no line
			// of its own.
			assertEquals(10, mgr.exportGarmentPickList(new long[] { rest }, false));
			assertEquals(11, mgr.exportGarmentPickList(new long[] { rest, 30 }, false));
			assertEquals("1;JACKET;S4;3\r\n1;JACKET;S4;3\r\n", Files.readString(export.resolve("LEANLIFT_PICKLIST.EXP")));
			// the new note sent to Axapta: its file has the open jackets, and it is marked exported
			mgr.exportWorkOrdersToAxapta(new CallbackObject(), new ArrayList<Object>(Arrays.asList(new WorkOrder(rest))), null);
			assertTrue(Files.readString(export.resolve("WO_" + server.query("select CODE from PLANT where PLANT_ID = 1") + "_1.xml")).contains(
					"ARTNR=\"JACKET\" MAAT=\"S4\" LMAAT=\"\" AANTAL=\"3\""));
			assertEquals("Y", server.query("select EXPORTED from WORKORDER where WORKORDER_ID = " + rest));

			// Standard delivery 50's adjustment 54 adds 6 jackets, 2 of them in the first
			// delivery, and is flagged to be mounted.
			mgr.generateMountingOrders(new CallbackObject(), new ArrayList<Object>(Arrays.asList(new StandardDelivery(50))), new Customer(6));
			// The mounting order belongs to customer 6, and its needed date is the adjustment's
			// desired mounting date. Its line carries the 6 and the 2 and points back to
			// adjustment 54, which records the order's ID in MOUNTINGORDER_ID.
			assertEquals("10 6 2027-03-01 6 2 54", server.query("select WO.ORIGIN, WO.CUSTOMER_LINK_ID, to_char(WO.NEEDEDDATE, 'YYYY-MM-DD'), WOL.QUANTITYORDERED,"
					+ " WOL.QUANTITYFIRSTDELIVERY, WOL.RENTALQTYADJUSTMENT_ID from WORKORDER WO, WORKORDERLINE WOL, RENTALQTYADJUSTMENT RQA"
					+ " where RQA.RENTALQTYADJUSTMENT_ID = 54 and WO.WORKORDER_ID = RQA.MOUNTINGORDER_ID and WOL.WORKORDER_ID = WO.WORKORDER_ID"));
			// the plant's mounting order availability check (plant process 76) determines its availability again
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			session.setBusinessUnit((obvatia.bl.plant.BusinessUnit) server.proxy.getPlantMgr().getBusinessUnitPerSystemUser().get(0));
			session.setCurrentLanguage(server.proxy.getApplicationAccessMgr().getLanguageForCode("en"));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(server.db, true, true));
			try {
				obvatia.bl.applicationaccess.PlantProcess check = new obvatia.bl.applicationaccess.PlantProcess();
				check.setPlant(session.getCurrentBusinessUnit().getPlant());
				// The PlantProcess carries only the plant of the session's business unit.
				Main.getBean(obvatia.dal.garment.IPDWorkOrder.class).checkMountOrderAvailability(check);
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
			// Only the mounting order has origin 10 here, and after the check it has a reservation
			// timestamp.
			assertEquals("true", server.query("select RESERVATIONTIMESTAMP is not null from WORKORDER where ORIGIN = 10"));

			long monday = ABSUtil.fromDateToLong(java.sql.Date.valueOf("2027-01-04"));
			ArrayList<DeliveredQtyPerInventory> lines = mgr.getDeliveredQuantitiesPerInventoryPerCustomer(6, monday);
			assertEquals(1, lines.size());
			DeliveredQtyPerInventory line = lines.get(0);
			// Wearer 77's one jacket line comes back for customer 6 with no quantity yet entered
			// for that day.
			assertEquals(null, line.getDeliveredQty());
			line.setDeliveredQty(2);
			// The list is saved for the same day it was read for.
			mgr.updateDeliveredQuantitiesPerInventory(lines, monday);
			// the next day shows Monday's delivery as the last one; Monday's row, read before the save, may not be saved again
			DeliveredQtyPerInventory tuesday = mgr.getDeliveredQuantitiesPerInventoryPerCustomer(6, ABSUtil.fromDateToLong(java.sql.Date.valueOf("2027-01-05")))
					.get(0);
			assertEquals("77 3 2 2027-01-04 null", tuesday.getWearerNumber() + " " + tuesday.getQuantity() + " " + tuesday.getLastDeliveredQty() + " "
					+ tuesday.getLastDeliveryDate() + " " + tuesday.getDeliveredQty());
			line.setDeliveredQty(5);
			// The list read before the first save is saved again with 5 and is rejected, and the
			// stored quantity stays 2.
			assertThrows(Exception.class, () -> mgr.updateDeliveredQuantitiesPerInventory(lines, monday));
			assertEquals("2", server.query("select DELIVEREDQTY from DELIVEREDQTYPERINVENTORY where WEARERINVENTORY_ID = 42"));

			Wearer ann = new Wearer(40);
			ann.setEmailAddress("ann@hospital.example");
			ann.setPassword("pw77");
			// The mail goes through the GreenMail server set up above; its subject and body come
			// from the EMAILSETTING row, and the body also holds the address and password that
			// were set on the wearer.
			mgr.sendEmailWearerCredentials(new ArrayList<Wearer>(Arrays.asList(ann)));
			MimeMessage[] sent = mail.getReceivedMessages();
			assertEquals("ann@hospital.example Your login Welcome ann@hospital.example pw77", sent[0].getAllRecipients()[0] + " " + sent[0].getSubject()
					+ " " + String.valueOf(((Multipart) sent[0].getContent()).getBodyPart(0).getContent()).trim().replaceAll("\\s+", " "));
			// After the mail is sent, the wearer's EMAILSTATUS is set to 2.
			assertEquals("2", server.query("select EMAILSTATUS from WEARER where WEARER_ID = 40"));

			// These helpers run in this order on the same server and data; the later ones insert
			// rows whose IDs must not clash with those of the earlier ones.
			wearerMovesWithACustomerOwnedGarment(server);
			pricesReplacementInvoicesPurchaseRequestsAndAssistantSettings(server);
			salesEmployeesComeFromTheCustomerElseFromThePostalCodeOfItsDebtor(server);
		} finally {
			mail.stop();
		}
	}

	/** @return a new contract price of the type, flagged for insertion */
	private static obvatia.bl.contract.ContractPrice contractPrice(int type, String startDate, double value) {
		obvatia.bl.contract.ContractPrice price = new obvatia.bl.contract.ContractPrice(type);
		price.setStartDate(java.sql.Date.valueOf(startDate));
		price.setPrice(value);
		price.setDbFlag('I');
		return price;
	}

	/**
	 * A customer-owned garment of a wearer gets its ID code (a code taken already gets none), then
	 * the wearer moves to another customer as a new wearer there, with the lines of products that
	 * customer has and their garments, and the open work order; the line of a product it lacks ends.
	 */
	private static void wearerMovesWithACustomerOwnedGarment(StartedServer server) throws Exception {
		String line = "insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, MAXINVENTORY, CIRCINVENTORY, DATEACTIVE)"
				+ " values ";
		execute(server.db, "insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID) values (70, 7)",
				"insert into WEARER (WEARER_ID, WEARERNUMBER, FULLNAME, CUSTOMER_ID, SEX, DUMMYFORPOOL, WEBWEARER) values (140, 177, 'Eve', 8, 'F', 'N', 'N')",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (141, 140, 1)",
				"insert into WEAREREMPLOYMENT_LINK (WEAREREMPLOYMENT_LINK_ID, WEAREREMPLOYMENT_ID) values (141, 141)",
				line + "(142, 141, 3, 4, 3, 1, DATE '2026-01-01')", line + "(143, 141, 13, 4, 2, 2, DATE '2026-01-01')",
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, STATUS_ID, ORIGIN, WEAREREMPLOYMENT_LINK_ID, CUSTOMER_LINK_ID) values (130, 600, 981, 1, 141, 8)");
		IGarmentMgr mgr = server.proxy.getGarmentMgr();
		obvatia.bl.plant.BusinessUnit bu = (obvatia.bl.plant.BusinessUnit) server.proxy.getPlantMgr().getBusinessUnitPerSystemUser().get(0);
		// The first call creates customer-owned garment C900 for wearer employment 141 and product
		// 3. The second call with the same code returns null instead of creating a second garment.
		assertEquals("C900", mgr.makeUniqueCustomerOwnedItem(8, 141, 3, -1, -1, "C900", false, 0, false, false, bu, -1).getPrimaryID());
		assertEquals(null, mgr.makeUniqueCustomerOwnedItem(8, 141, 3, -1, -1, "C900", false, 0, false, false, bu, -1));
		assertEquals("Y 8 141 142 2", server.query("select UI.CUSTOMEROWNED, UI.RELATEDCUSTOMER_ID, UINP.WEAREREMPLOYMENT_ID, UINP.WEARERINVENTORY_ID,"
				+ " (select CIRCINVENTORY from WEARERINVENTORY where WEARERINVENTORY_ID = 142) from UNIQUEITEM UI, UNIQUEITEMNONPOOL UINP"
				+ " where UI.PRIMARYID = 'C900' and UINP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID"));

		mgr.moveWearer(140, 141, 7, 88, "E88", 0, null, null, 0, 0, null, 0, 0, 0, new ArrayList<Object>(Arrays.asList(new WearerInventory(143))), 1,
				new ArrayList<Object>());
		// The new employment is found through the new wearer, which kept the name Eve.
		String moved = server.query("select WE.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT WE, WEARER W where W.CUSTOMER_ID = 7 and W.WEARERNUMBER = 88"
				+ " and W.CUSTOMEREMPLOYEENUMBER = 'E88' and W.FULLNAME = 'Eve' and WE.WEARER_ID = W.WEARER_ID");
		assertEquals(moved + " " + moved, server.query("select WI.WEAREREMPLOYMENT_ID, UINP.WEAREREMPLOYMENT_ID from WEARERINVENTORY WI, UNIQUEITEMNONPOOL UINP"
				+ " where WI.WEARERINVENTORY_ID = 142 and UINP.WEARERINVENTORY_ID = 142"));
		assertEquals("141 true true", server.query("select WEAREREMPLOYMENT_ID, DATEINACTIVE is not null, (select DATEINACTIVE is not null from WEARER"
				+ " where WEARER_ID = 140) from WEARERINVENTORY where WEARERINVENTORY_ID = 143"));
		// Work order 130 moves to the new employment, and its customer link becomes 70, the link
		// of customer 7.
		assertEquals(moved + " 70", server.query("select WEAREREMPLOYMENT_LINK_ID, CUSTOMER_LINK_ID from WORKORDER where WORKORDER_ID = 130"));
	}

	/**
	 * The sales employees that a sales note line of customer 90 proposes for the jacket, which neither its product list nor its
	 * activities name: the first is the customer's own, the second that of the postal code of its debtor's invoice address.
	 */
	private static void salesEmployeesComeFromTheCustomerElseFromThePostalCodeOfItsDebtor(StartedServer server) throws Exception {
		// Employee 71 is customer 90's first sales employee. Employee 72 is the second sales
		// employee of postal code 1234 AB, the zip code of the customer's invoice address 91.
		execute(server.db, "insert into EMPLOYEEFUNCTION (EMPLOYEEFUNCTION_ID, CODE) values (73, 'SALES')",
				"insert into EMPLOYEE (EMPLOYEE_ID, NAME, EMPLOYEENUMBER, PLANT_ID, EMPLOYEEFUNCTION_ID) values (71, 'Sam Seller', 71, 1, 73), (72, 'Pat Zip', 72, 1, 73)",
				"insert into ADDRESS (ADDRESS_ID, ZIPCODE) values (91, '1234 AB')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, DEBTOR_ID, INVOICEADDRESS_ID, COUNTRY_ID, SALESEMPLOYEE1_ID) values (90, 900, 90, 91, 1, 71)",
				"insert into POSTALCODE (POSTALCODE_ID, POSTALCODE, COUNTRY_ID, SALESEMPLOYEE2_ID) values (92, '1234 AB', 1, 72)");
		IGarmentMgr mgr = server.proxy.getGarmentMgr();
		// The last argument asks for the first or the second sales employee; the other arguments
		// give customer 90, product 3, size 4 and finishing method 12.
		Employee first = (Employee) mgr.findSalesEmployee(-1, 90, 3, 4, 12, 1);
		Employee second = (Employee) mgr.findSalesEmployee(-1, 90, 3, 4, 12, 2);
		// the step each was found at: 4 the customer, 6 the postal code
		assertEquals("Sam Seller 4, Pat Zip 6", first.getName() + " " + first.getPDANumber() + ", " + second.getName() + " " + second.getPDANumber());
	}

	/**
	 * The contract's prices of a wearer function and a supplier product's purchase prices, each with
	 * the one that holds today; the invoices of a work order that replaces a sold garment; the
	 * purchase request of a stock room whose free stock is below the minimum; the uniform
	 * assistant's settings and a customer's own value of one.
	 */
	private static void pricesReplacementInvoicesPurchaseRequestsAndAssistantSettings(StartedServer server) throws Exception {
		// Wearer function 60 has a price of 5 now and a price of 9 that starts far in the future.
		// Supplier product 61 has one purchase price of 12.5.
		execute(server.db,
				"insert into CONTRACTDEFAULTWEARERPRICE (CONTRACTDEFAULTWEARERPRICE_ID, CONTRACTWEARERFUNCTION_ID, STARTDATE, PRICE) values (1, 60, DATE '2026-01-01', 5)",
				"insert into CONTRACTDEFAULTWEARERPRICE (CONTRACTDEFAULTWEARERPRICE_ID, CONTRACTWEARERFUNCTION_ID, STARTDATE, PRICE) values (2, 60, DATE '2099-01-01', 9)",
				"insert into SUPPLIERPRODUCTPRICE (SUPPLIERPRODUCTPRICE_ID, SUPPLIERPRODUCT_ID, STARTDATE, PURCHASEPRICE) values (3, 61, DATE '2026-01-01', 12.5)",
				// work order 35 replaces garment 5, which work order 37 issued; each sale invoiced
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID) values (36, 35)", "insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID) values (38, 37)",
				"insert into WORKORDERLINEREPLACEMENT (WORKORDERLINE_ID, UNIQUEITEM_ID) values (36, 5)",
				"insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, ISSUEDBYWORKORDER_ID) values (5, 37)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER) values (90, 1001)", "insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER) values (91, 1002)",
				"insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, WORKORDERLINE_ID, INVOICEHEADER_ID) values (1, 38, 90)",
				"insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, WORKORDERLINE_ID, INVOICEHEADER_ID) values (2, 36, 91)",
				// stock room 70 keeps at least 5 jackets of supplier 72: 3 in stock, 2 of them reserved, 1 ordered
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, MINQTYNEW, DEFAULTSUPPLIER_ID)"
						+ " values (71, 70, 3, 4, 5, 72)",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QTYUNIQUERESERVED, QTYUNIQUEORDERED) values (73, 71, 2, 1)",
				"insert into STOCKQUANTITY (STOCKRESERVATIONPERGRADE_ID, QTYUNIQUE) values (73, 3)",
				"insert into MUACUSTOMERSETTINGS (MUACUSTOMERSETTINGS_ID, CUSTOMER_ID, MUASETTINGS_ID, SETTINGVALUE) values (1, 6, 1, '1')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (6, 600, 'Hospital')");
		IGarmentMgr mgr = server.proxy.getGarmentMgr();
		// getAllPrices returns both rows, the future one included, while getActualPrice picks the
		// one already in force, 5 rather than 9.
		assertEquals(2, mgr.getAllPrices(60, "CONTRACTDEFAULTWEARERPRICE").size());
		assertEquals(5.0, mgr.getActualPrice(60, "CONTRACTDEFAULTWEARERPRICE").getPrice());
		assertEquals(12.5, mgr.getActualPrice(61, "SUPPLIERPRODUCTPRICE").getPrice());

		// the plant's statement handling price saved with the plant, as the plant's invoice settings save it
		execute(server.db, "update PLANT set SYSTEMUSER_ID = 1, TIMESTAMP = CURRENT_TIMESTAMP where PLANT_ID = 1");
		obvatia.bl.plant.Plant plant = (obvatia.bl.plant.Plant) server.proxy.getPlantMgr().genericLoad(1, obvatia.bl.plant.Plant.class);
		obvatia.bl.plant.PlantStmtHandlingPrice handling = new obvatia.bl.plant.PlantStmtHandlingPrice();
		handling.setStartDate(java.sql.Date.valueOf("2026-01-01"));
		handling.setPrice(2.5);
		handling.setDbFlag('I');
		plant.setAllStmtHandlingPrices(new ArrayList<Object>(Arrays.asList(handling)));
		// The handling price flagged 'I' is stored when the plant is updated, and getActualPrice
		// finds it under plant ID 1.
		server.proxy.getPlantMgr().updatePlant(plant);
		assertEquals(2.5, mgr.getActualPrice(1, "PLANTSTMTHANDLINGPRICE").getPrice());

		// contract 80's name label layout prices (one still to come) and general preparation charge,
		// created with its garment settings and charges, as the contract's component screens save them
		obvatia.bl.contract.ContractComponentGrmSettings settings = new obvatia.bl.contract.ContractComponentGrmSettings();
		obvatia.bl.contract.ContractComponentGrmCharges charges = new obvatia.bl.contract.ContractComponentGrmCharges();
		settings.setID(80);
		charges.setID(80);
		settings.setAllNameLabelLayoutPrices(new ArrayList<Object>(Arrays.asList(contractPrice(2, "2026-01-01", 1.5), contractPrice(2, "2099-01-01", 3))));
		charges.setAllPrepChargePrices(new ArrayList<Object>(Arrays.asList(contractPrice(1, "2026-01-01", 4))));
		// Creating the components also stores their price lists: two name label layout prices and
		// one preparation charge.
		server.proxy.getContractMgr().createContractComponents(settings);
		server.proxy.getContractMgr().createContractComponents(charges);
		assertEquals(2, mgr.getAllPrices(80, "CONTRACTNAMELABELLAYOUTPRICE").size());
		// Of 1.5 and the future 3, the price in force is 1.5.
		assertEquals(1.5, mgr.getActualPrice(80, "CONTRACTNAMELABELLAYOUTPRICE").getPrice());
		assertEquals(4.0, mgr.getActualPrice(80, "CONTRACTPRICEGENERALPREPCHARGE").getPrice());
		// the customer's price of patching its residents' labels (label type 5)
		execute(server.db, "insert into CUSTOMERLABELLAYOUTPRICE (CUSTOMERLABELLAYOUTPRICE_ID, CUSTOMER_ID, LABELTYPE, PRICE, STARTDATE) values (81, 6, 5, 0.75, DATE '2026-01-01')");
		// The suffix after the table name selects the customer's price for label type 5, which
		// returns 0.75.
		assertEquals(0.75, mgr.getActualPrice(6, "CUSTOMERLABELLAYOUTPRICE_PWB_PATCHING").getPrice());

		assertEquals("[1001, 1, 1002]", mgr.getInfoAboutReplacementWO(35).toString());
		// Order 37 replaces no garment, so it gets an empty list.
		assertEquals("[]", mgr.getInfoAboutReplacementWO(37).toString());

		// Requests are generated for stock room 70 alone; all the other filters are off, null or
		// -1.
		mgr.generatePurchaseRequests(new CallbackObject(), new StockRoom(70), true, false, -1, -1, -1, null, 0, null, null, -1, null, false, false, false,
				null, -1, false, false);
		// The request of 3 matches the minimum of 5 less the free stock of 1 (3 in stock, 2
		// reserved) and the 1 already ordered. It is all for stock and none for direct issue, and
		// it goes to default supplier 72.
		assertEquals("3 0 3 72", server.query("select REQUESTEDSTOCK, REQUESTEDDIRECTISSUE, QUANTITYORDER, SUPPLIER_ID from PURCHASEREQUEST where STOCKROOM_ID = 70"));
		// the other external suppliers of the request's jackets, the stock room's own supplier first
		execute(server.db, "insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME, SUPPLIERTYPE) values (74, 740, 'Other', 0)",
				"insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME, SUPPLIERTYPE) values (72, 720, 'Cloth', 0)",
				"insert into SUPPLIERPRODUCT (SUPPLIERPRODUCT_ID, SUPPLIER_ID, ACTIVE) values (76, 74, 'Y')",
				"insert into SUPPLIERPRODUCT (SUPPLIERPRODUCT_ID, SUPPLIER_ID, ACTIVE) values (75, 72, 'Y')",
				"insert into PRODUCTSIZEPERSUPPRODUCT (SUPPLIERPRODUCT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (76, 3, 4)",
				"insert into PRODUCTSIZEPERSUPPRODUCT (SUPPLIERPRODUCT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (75, 3, 4)",
				"insert into STOCKROOMSUPPLIER (STOCKROOM_ID, SUPPLIER_ID) values (70, 74)", "insert into STOCKROOMSUPPLIER (STOCKROOM_ID, SUPPLIER_ID) values (70, 72)");
		// The condition limits the suppliers to external ones, and both suppliers inserted above
		// have supplier type 0.
		SelectionCriteria external = new SelectionCriteria();
		external.addCondition("filterOnSupplierType", 1, "Ext", 9);
		ArrayList<String> alternatives = new ArrayList<String>();
		for (Object o : mgr.getSupplierProductsAndPreffered(external, new StockRoom(70), null, new Product(3), new SizeDefinition(4)))
			alternatives.add(((obvatia.bl.product.SupplierProduct) o).getSupplier().getID() + " " + ((obvatia.bl.product.SupplierProduct) o).getSupplier().getName());
		// Supplier 72, the stock item's default supplier, comes first, although supplier 74 was
		// inserted and linked to the stock room before it.
		assertEquals("[72 Cloth, 74 Other]", alternatives.toString());

		// a work order reference number saved with a customer and read back with it
		WorkOrderReferenceNumber reference = new WorkOrderReferenceNumber(-1L);
		reference.setReferenceNumber("REF-9");
		WorkOrderReferenceCustomer customer = new WorkOrderReferenceCustomer();
		customer.setCustomer(new Customer(6));
		customer.setExpectedCompleteDate(java.sql.Date.valueOf("2027-05-01"));
		customer.setDbFlag('I');
		reference.setAllWorkOrderRefereceCustomers(new ArrayList<Object>(Arrays.asList(customer)));
		long referenceID = mgr.genericCreate(reference);
		// The loaded reference brings its customer rows along, and the first one holds customer 6
		// and the expected completion date that was set above.
		WorkOrderReferenceCustomer read = (WorkOrderReferenceCustomer) mgr.genericLoad(referenceID, WorkOrderReferenceNumber.class)
				.getAllWorkOrderRefereceCustomers().get(0);
		assertEquals("6 2027-05-01", read.getCustomer().getID() + " " + read.getExpectedCompleteDate());

		// Two assistant settings come back; this test inserts none of them itself.
		assertEquals(2, server.proxy.getApplicationAccessMgr().genericGetAll(new SelectionCriteria(), obvatia.bl.garment.mua.MUASettings.class).size());
		// Customer 6's own row for setting 1 has the value 1, which comes back keyed by the
		// setting's name.
		assertEquals("{WELCOMEMETHOD=1}", server.proxy.getAppServerMgr().getSettingsForCustomer(6).toString());
	}

	/**
	 * The statements run in order on one Statement, and the first one that fails throws and skips
	 * the rest.
	 */
	private static void execute(Connection con, String... rows) throws Exception {
		try (Statement stmt = con.createStatement()) {
			for (String row : rows)
				stmt.execute(row);
		}
	}

	/**
	 * The line is not stored and has no ID; it uses size 4, a maximum of 2 and a fixed active
	 * date, and the caller gives the employment and the product.
	 */
	private static WearerInventory line(long employmentID, long productID) {
		WearerInventory wi = new WearerInventory();
		wi.setWearerEmployment(new WearerEmployment(employmentID));
		wi.setProduct(new Product(productID));
		wi.setSizeDefinition(new SizeDefinition(4));
		wi.setMaxInventory(2);
		wi.setDateActive(java.sql.Date.valueOf("2026-01-01"));
		return wi;
	}

	private static String string(Connection con, String sql) throws Exception {
		try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			// Only the first column of the first row is read. No rows gives null, while a SQL NULL
			// value gives the string "null" through String.valueOf.
			return rs.next() ? String.valueOf(rs.getObject(1)) : null;
		}
	}
}
