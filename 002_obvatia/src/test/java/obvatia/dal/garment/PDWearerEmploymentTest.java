/*
 * Tests the wearer employment data access as a Spring context wires it, against an H2 database in
 * Oracle mode built from the shared schema script. Each test registers the dependency injector,
 * scans the business and data packages, refreshes the context, completes the cyclic links and then
 * fetches beans by interface. The work runs in a nested session with user profile 7 and a nested
 * transaction on the test connection, and the finally block ends both. The first test stores,
 * changes, removes and renumbers employments with their inventory lines. The second writes garment
 * dispenser change and issue transactions and checks what the dispenser interface exports.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.spring.DependencyInjector;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The employments of a wearer as the wearer's delegate stores them (H2, Oracle mode): each with
 * its inventory lines and a link row that keeps the wearer's name; a removed employment takes its
 * lines along and the following employments close the gap in the sequence. A changed wearer at a
 * garment dispenser gets a change transaction for the dispenser, a garment issued there an item line;
 * the dispenser interface sends the customer's departments and distribution points once.
 */
class PDWearerEmploymentTest {

	@Test
	void employmentsStoredWithInventoryAndRemoved() throws Exception {
		// The try block closes both the connection and the context, which drops the in-memory
		// database and the beans.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:wearer;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			ctx.register(DependencyInjector.class);
			ctx.scan("obvatia.bl", "obvatia.dal");
			ctx.refresh();
			// This runs after refresh because the injector bean comes from the refreshed context.
			ctx.getBean(DependencyInjector.class).postInjectCyclicDependencies();
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				IPDWearerEmployment pdEmployment = ctx.getBean(IPDWearerEmployment.class);
				IPDWearerInventory pdInventory = ctx.getBean(IPDWearerInventory.class);
				Wearer wearer = new Wearer(5);
				wearer.setFullName("Jane Doe");
				wearer.setSearchName("DOE JANE");
				wearer.setWearerNumber(42);
				WearerEmployment first = employment(1);
				WearerEmployment second = employment(2);
				// Only the second employment gets an inventory line: product 10, size 20, maximum
				// 3.
				second.getWearerInventories().add(line(10, 20, 3));
				ArrayList<WearerEmployment> employments = new ArrayList<WearerEmployment>();
				employments.add(first);
				employments.add(second);
				// The wearer is handed to the delegate before storeAll, and its full name ends up
				// in the link row checked below.
				pdEmployment.setWearer(wearer);
				// storeAll gives the new employments their IDs, which the queries below use.
				pdEmployment.storeAll(5, employments);

				assertEquals("Jane Doe", string(con, "select WEARERNAME from WEAREREMPLOYMENT_LINK where WEAREREMPLOYMENT_LINK_ID = " + second.getID()));
				// The lookup with product 10, size 20 and 0 finds the line with maximum 3 under
				// the second employment, and the next one finds nothing under the first.
				WearerInventory found = pdInventory.loadInfoOutscanWearerInventory(second.getID(), 10, 20, 0);
				assertNotNull(found);
				assertEquals(3, found.getMaxInventory());
				assertNull(pdInventory.loadInfoOutscanWearerInventory(first.getID(), 10, 20, 0));

				ArrayList<WearerEmployment> loaded = pdEmployment.loadAll(5);
				// The first loaded entry is the first employment, as the ID check shows.
				WearerEmployment changed = loaded.get(0);
				assertEquals(first.getID(), changed.getID());
				changed.setWearerInventories(new ArrayList<WearerInventory>());
				changed.getWearerInventories().add(line(11, 20, 1));
				// The first employment's inventory is replaced by a single new line of product 11
				// and the employment is flagged 'U'. The second storeAll writes that line, which
				// leaves the first employment with exactly one line.
				changed.setDbFlag('U');
				pdEmployment.storeAll(5, loaded);
				assertEquals(1, pdInventory.loadAll(first.getID()).size());

				pdEmployment.remove(first.getID());
				// Once the first employment is removed, renumbering from 1 moves the second
				// employment from sequence 2 to 1, and no inventory lines remain under the removed
				// ID.
				pdEmployment.renumberEmployments(5, (short) 1);
				assertEquals(0, pdInventory.loadAll(first.getID()).size());
				ArrayList<WearerEmployment> left = pdEmployment.loadAll(5);
				assertEquals(1, left.size());
				assertEquals(second.getID(), left.get(0).getID());
				assertEquals(1, left.get(0).getSequenceNumber());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}

	@Test
	void garmentDispenserTransactionsOfAChangedWearerAndAnIssuedGarment() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:wearergd;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				// Dispensers 30 and 31 supply the codes GD1 and GD0, which the change transaction
				// reports as the new and old dispenser.
				stmt.execute("insert into GARMENTDISPENSER (GARMENTDISPENSER_ID, CODE, CUSTOMER_ID) values (30, 'GD1', 6)");
				stmt.execute("insert into GARMENTDISPENSER (GARMENTDISPENSER_ID, CODE, CUSTOMER_ID) values (31, 'GD0', 6)");
				stmt.execute("insert into WEARERFUNCTION (WEARERFUNCTION_ID, CODE, CUSTOMER_ID) values (40, 'NURSE', 6)");
				stmt.execute("insert into PRODUCT (PRODUCT_ID, CODE) values (3, 'P3')");
				stmt.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (4, 'S4')");
				// Customer 6 has default business unit 1 and interface 2 on its dispenser row,
				// plus active department 12 with distribution point 10, which are the rows the
				// export reads further down.
				stmt.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (6, 600, 'Hospital', 1)");
				stmt.execute("insert into CUSTOMERGARMENTDISPENSER (CUSTOMER_ID, INTERFACE) values (6, 2)");
				stmt.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE) values (8, 6, 12, 'Ward', 'Y')");
				stmt.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE) values (10, 8, 1, 'Floor', 'Y')");
			}
			ctx.register(DependencyInjector.class);
			ctx.scan("obvatia.bl", "obvatia.dal");
			ctx.refresh();
			ctx.getBean(DependencyInjector.class).postInjectCyclicDependencies();
			// The context is published through Main for the calls below and set back to null in
			// the finally block.
			Main.setApplicationContext(ctx);
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				IPDWearerEmployment pdEmployment = ctx.getBean(IPDWearerEmployment.class);
				// Business unit 1 on the session matches the customer's default business unit.
				session.setBusinessUnit(new BusinessUnit(1));
				Wearer wearer = new Wearer(5);
				wearer.setCustomer(new Customer(6));
				wearer.setFullName("Jane Doe");
				wearer.setWearerNumber(42);
				WearerEmployment we = new WearerEmployment(1);
				we.setGarmentDispenser(new GarmentDispenser(30));
				we.setPrevGarmentDispenser(new GarmentDispenser(31));
				we.setWearerFunction(new WearerFunction(40));
				Department department = new Department(8);
				department.setNumber(12);
				// Cost center 9 exists only in memory, yet its code CC9 appears in the transaction
				// row, so that value comes from the objects passed in.
				CostCenter costCenter = new CostCenter(9);
				costCenter.setCode("CC9");
				department.setCostCenter(costCenter);
				DistributionPoint dp = new DistributionPoint(10);
				dp.setDepartment(department);
				we.setDistributionPoint(dp);
				pdEmployment.setWearer(wearer);
				pdEmployment.createGDTransactionsForChangeWearer(we);
				// The expected fields, in order, are type 11, status 210, customer 6, the codes of
				// dispensers 30 and 31, wearer number 42, the wearer's name, function code NURSE,
				// department number 12 and cost center CC9. Concatenating them in SQL checks all
				// of them in one assertion.
				assertEquals("11 210 6 GD1 GD0 42 Jane Doe NURSE 12 CC9", string(con, "select GDTRANSCTIONTYPE || ' ' || STATUS_ID || ' ' || CUSTOMER_LINK_ID"
						+ " || ' ' || GARMENTDISPENSERCODE || ' ' || OLD_GDCODE || ' ' || WEARERNUMBER || ' ' || WEARERNAME || ' ' || FUNCTIONCODE || ' '"
						+ " || DEPARTMENTNUMBER || ' ' || COSTCENTERCODE from GDTRANSACTION"));

				UniqueItemNonPool item = new UniqueItemNonPool(5);
				item.setPrimaryID("A100");
				item.setProduct(new Product(3));
				item.setSizeDefinition(new SizeDefinition(4));
				// The issue call gets null as its second argument, and the resulting row of type
				// 20 carries dispenser GD1, primary ID A100, product code P3, size code S4 and Y.
				pdEmployment.createGDTransactionsIssueUniqueItems(we, null, item);
				assertEquals("20 GD1 A100 P3 S4 Y", string(con, "select GDTRANSCTIONTYPE || ' ' || GARMENTDISPENSERCODE || ' ' || PRIMARYID || ' ' || PRODUCTCODE"
						+ " || ' ' || SIZECODE || ' ' || PERSONALIZEDITEM from GDTRANSACTION where GDTRANSCTIONTYPE = 20"));

				// the interface exports the customer's new departments and distribution points once
				IPDCustomerGarmentDispenser pdCGD = ctx.getBean(IPDCustomerGarmentDispenser.class);
				// With 1, 2, 2 customer 6 is found, and with 1, 3, 4 it is not.
				assertEquals(1, pdCGD.getCustomersToExport(1, 2, 2).size());
				assertEquals(0, pdCGD.getCustomersToExport(1, 3, 4).size());
				assertEquals(12, pdCGD.getDepartmentsNotExported(6).get(0).getNumber());
				assertEquals("Floor", pdCGD.getDistributionPointsNotExported(6).get(0).getDescription());
				// The two reads above leave nothing to export, so repeating them yields empty
				// lists, which is the send-once rule.
				assertEquals(0, pdCGD.getDepartmentsNotExported(6).size() + pdCGD.getDistributionPointsNotExported(6).size());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * Builds a new employment with the given sequence number, flag 'I' and an empty inventory
	 * list, so callers can add lines to it.
	 */
	private static WearerEmployment employment(int sequenceNumber) {
		WearerEmployment we = new WearerEmployment();
		we.setSequenceNumber((short) sequenceNumber);
		we.setDbFlag('I');
		we.setWearerInventories(new ArrayList<WearerInventory>());
		return we;
	}

	/**
	 * Builds a new inventory line for the given product, size and maximum, with a fixed active
	 * date and flag 'I'.
	 */
	private static WearerInventory line(long productID, long sizeID, int max) {
		WearerInventory wi = new WearerInventory();
		wi.setProduct(new Product(productID));
		wi.setSizeDefinition(new SizeDefinition(sizeID));
		wi.setMaxInventory(max);
		wi.setDateActive(Date.valueOf("2020-01-01"));
		wi.setDbFlag('I');
		return wi;
	}

	/**
	 * Returns the first column of the first row, or null when the query finds no row.
	 */
	private static String string(Connection con, String sql) throws Exception {
		try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
