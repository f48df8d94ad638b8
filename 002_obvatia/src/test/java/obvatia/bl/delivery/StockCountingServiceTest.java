/*
 * Checks the stock counting service and manager against a fresh in-memory H2 database that runs
 * the program's own schema script for each test. Every test seeds its rows with plain SQL, binds a
 * transaction on that connection to the app server (and a session, where the code needs one), and
 * calls the code under test. It then reads the tables back through small helpers that render rows
 * as compact strings, so one equality assertion can check a whole result. The three tests that use
 * managers first build a Spring context by scanning the business and data packages.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.WebPortalMgr;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.spring.DependencyInjector;
import obvatia.util.ABSUtil;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import obvatia.bl.customer.Language;
import obvatia.bl.product.WebOrderLine;

/**
 * The blank internet orders of a customer's stock count schedule on the program's schema (H2,
 * Oracle mode): one open order per scheduled distribution point on a counting day, none on other
 * days, none twice, and only the web user's departments; a department's counts cleared, an order reset, a confirmation
 * revoked and the open orders deleted through the stock counting manager; a web reallocation line with an on-hand count alone.
 */
class StockCountingServiceTest {

	/**
	 * Seeds two departments of customer 1, each with one distribution point, and a schedule that
	 * covers both points. Only the count day is a scheduled weekday; the day after is passed to
	 * the service but has none.
	 */
	@Test
	void blankOrdersForTheScheduledDistributionPointsOnCountingDays() throws Exception {
		// Each test names its own in-memory database, so the tests never see each other's rows;
		// Oracle mode lets the Oracle-flavoured schema script run on H2.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:stockcount;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			// A Monday. The schedule day row below is derived from this same date, so it matches
			// the count day and never the day after.
			Date countDay = Date.valueOf(LocalDate.of(2026, 3, 2));
			Date otherDay = Date.valueOf(LocalDate.of(2026, 3, 3));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (10, 1, 5)");
				stmt.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (11, 1, 6)");
				stmt.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (100, 10)");
				stmt.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (101, 11)");
				stmt.execute("insert into STOCKCOUNTSCHEDULE (STOCKCOUNTSCHEDULE_ID, CUSTOMER_ID) values (7, 1)");
				stmt.execute("insert into STOCKCOUNTSCHEDULEDIST (STOCKCOUNTSCHEDULEDIST_ID, DISTRIBUTIONPOINT_ID, STOCKCOUNTSCHEDULE_ID) values (1, 100, 7)");
				stmt.execute("insert into STOCKCOUNTSCHEDULEDIST (STOCKCOUNTSCHEDULEDIST_ID, DISTRIBUTIONPOINT_ID, STOCKCOUNTSCHEDULE_ID) values (2, 101, 7)");
				// The weekday goes through the program's own numbering rather than the JDK's, so
				// the stored day is the one the service compares against.
				stmt.execute("insert into STOCKCOUNTSCHEDULEDAY (STOCKCOUNTSCHEDULE_ID, DAY_ID) values (7, " + ABSUtil.getABSDayOfWeek(countDay) + ")");
				// web user 3 sees department 5 only
				stmt.execute("insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, CUSTOMER_ID, WEBUSER_ID) values (30, 1, 3)");
				stmt.execute("insert into WEBUSERDEPARTMENT (DEPARTMENT_ID, WEBUSERCUSTOMER_ID) values (10, 30)");
			}
			// The service finds its transaction through the app server, so the transaction is
			// bound before the call and ended in finally, even when an assertion fails.
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				StockCountingService service = new StockCountingService();
				// The run for web user 3 gives one open order, for point 100 on the count day
				// only, because that user is linked to department 10 and not to department 11.
				service.generateInternetOrders(new ArrayList<Date>(Arrays.asList(countDay, otherDay)), 1, -1, 1, 1, 3);
				assertEquals("100@" + countDay, orders(con));

				// With no web user (-1) and schedule 7, point 101 is added. Point 100 keeps its
				// single order from the first run and gets no second one.
				service.generateInternetOrders(new ArrayList<Date>(Arrays.asList(countDay, otherDay)), 1, 7, 1, 1, -1);
				assertEquals("100@" + countDay + ",101@" + countDay, orders(con));
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}

	/**
	 * Seeds two confirmed orders (status 2) of department 10, one per point. Each order has a
	 * counted line of quantity 7 and an ordered line of quantity 4, and every line has status 0.
	 */
	@Test
	void aDepartmentsCountsAreClearedAndOrdersAreResetRevokedAndDeleted() throws Exception {
		// The context is closed by try-with-resources together with the connection.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:stockcountclear;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			Date countDay = Date.valueOf(LocalDate.of(2026, 3, 2));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (10, 1, 5)");
				stmt.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (100, 10, 1)");
				stmt.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (101, 10, 2)");
				// confirmed orders of both points with a counted line (type 1) and an ordered line (type 2)
				for (int dp = 100; dp <= 101; dp++) {
					stmt.execute("insert into INTERNETORDER (INTERNETORDER_ID, STATUS, DISTRIBUTIONPOINT_LINK_ID, ORDERDATE) values (" + dp + ", 2, "
							+ dp + ", DATE '2026-03-02')");
					stmt.execute("insert into INTERNETORDERLINE (INTERNETORDERLINE_ID, INTERNETORDER_ID, TYPE, QUANTITY, STATUS) values (" + dp + "1, "
							+ dp + ", 1, 7, 0)");
					stmt.execute("insert into INTERNETORDERLINE (INTERNETORDERLINE_ID, INTERNETORDER_ID, TYPE, QUANTITY, STATUS) values (" + dp + "2, "
							+ dp + ", 2, 4, 0)");
				}
			}
			// The context is handed to Main before refresh, so lookups through Main during bean
			// creation find it. The cyclic dependencies are wired after refresh, once the beans
			// exist.
			ctx.register(DependencyInjector.class);
			ctx.scan("obvatia.bl", "obvatia.dal");
			Main.setApplicationContext(ctx);
			ctx.refresh();
			ctx.getBean(DependencyInjector.class).postInjectCyclicDependencies();
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(1));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				StockCountingMgr mgr = ctx.getBean(StockCountingMgr.class);
				// only the count line of point 100 is not counted any more
				mgr.clearCountsForDepartment(1, 10, 100, countDay.getTime());
				assertEquals("2 1001 0 -1, 2 1002 4 0, 2 1011 7 0, 2 1012 4 0", lines(con));
				// the order of point 101 is open again, none of its lines counted
				mgr.resetStockCountOrder(101);
				// The reset reopens order 101 (status 1) and clears both of its lines, including
				// the ordered line of quantity 4.
				assertEquals("2 1001 0 -1, 2 1002 4 0, 1 1011 0 -1, 1 1012 0 -1", lines(con));
				// both are not processed; the confirmation of 100 is revoked, then the open orders of the day are deleted
				ArrayList<InternetOrder> orders = mgr.getNotProcessedForCustomer(1, -1, false);
				// Both seeded orders are returned as not processed.
				assertEquals(2, orders.size());
				// The first order returned is that of point 100, as the next assertion shows.
				mgr.revokeConfirmationPerInternetOrders(new ArrayList<InternetOrder>(orders.subList(0, 1)));
				// Revoking the confirmation changes only the order status, from 2 to 1; the line
				// quantities and statuses stay as they were.
				assertEquals("1 1001 0 -1, 1 1002 4 0, 1 1011 0 -1, 1 1012 0 -1", lines(con));
				// The manager reports the number of deleted orders as a string. An empty render
				// afterwards means no order is left with any line.
				assertEquals("2", mgr.deleteNotConfirmedForCustomer(1, countDay.getTime(), true, false, -1, -1));
				assertEquals("", lines(con));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}

	/**
	 * Seeds customer 6 with a department and points 11 and 21. It also seeds a stored reallocation
	 * of towels from point 21 to point 11 on 2027-01-04, which has 2 stocked.
	 */
	@Test
	void aWebReallocationLineWithOnHandAloneKeepsItsStockedQuantity() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:reallocation;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID, CURRENCY_ID) values (6, 600, 'Hospital', 1, 1, 1)");
				stmt.execute("insert into PRODUCT (PRODUCT_ID, CODE, PARENTPRODUCT_ID, ACTIVE) values (3, 'TOWEL', 3, 'Y')");
				stmt.execute("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, ACTIVE) values (13, 6, 'DOCK', 'Y')");
				stmt.execute("insert into COSTCENTER (COSTCENTER_ID, CODE, CUSTOMER_ID, BUDGETRELEVANT, SPECIFICSPECIALCHARGE) values (17, 'CC', 6, 'N', 'N')");
				stmt.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID, STANDARDPACKAMOUNT, ACTIVE, DELNOTETOEMAIL, "
						+ "BULKDELIVERIESDEPT, EXCLUDEFROMBULKDELIVERY) values (10, 6, 1, 17, 'N', 'Y', 'N', 'N', 'N')");
				// The point IDs are concatenated in the same way: 1 then "1" gives 11, and 2 then
				// "1" gives 21.
				for (int dp = 1; dp <= 2; dp++)
					stmt.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DELIVERYPOINT_ID, COSTCENTER_ID, "
							+ "ACTIVE) values (" + dp + "1, 10, " + dp + ", 13, 17, 'Y')");
				// towels reallocated from distribution point 21 to 11 on the 4th, 2 stocked
				stmt.execute("insert into ALLOCATIONTRANSACTION (ALLOCATIONTRANSACTION_ID, ALLOCATIONDATE, TODISTRIBUTIONPOINT_LINK_ID, "
						+ "FROMDISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, TRANSACTIONTYPE, STOCKED, TIMESTAMP) "
						+ "values (5, DATE '2027-01-04', 11, 21, 3, 4, 12, 1, 2, TIMESTAMP '2027-01-03 08:00:00')");
			}
			ctx.register(DependencyInjector.class);
			ctx.scan("obvatia.bl", "obvatia.dal");
			Main.setApplicationContext(ctx);
			ctx.refresh();
			ctx.getBean(DependencyInjector.class).postInjectCyclicDependencies();
			// The references are not kept; these objects are built only for what their
			// constructors set up.
			new AppServer("localhost", 0, 0, null, false);
			new ServerMgr();
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(1));
			// Language 1 is the customer's seeded language.
			session.setCurrentLanguage(new Language(1));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				// the web sends the towels' line with 6 on hand and no stocked quantity
				AllocationTransaction line = new AllocationTransaction();
				Date fourth = Date.valueOf("2027-01-04");
				line.setAllocationDate(fourth);
				line.setProduct(new ProductLink(3));
				line.setSizeDefinitionLink(new SizeDefinitionLink(4));
				line.setFinishingMethod(new FinishingMethod(12));
				line.setOnHand(6);
				// The call carries the same date and the same points, 11 and 21, as the stored
				// transaction. The web line brings 6 on hand and leaves stocked unset.
				ctx.getBean(WebPortalMgr.class).processReallocateWeb(new ArrayList<AllocationTransaction>(Arrays.asList(line)), -1, fourth.getTime(), 11, 21,
						0, 6, null);
				// Only the first row is read. The pair "6 2" shows that the on-hand count was
				// taken over and the stocked quantity of 2 was kept.
				try (Statement stmt = con.createStatement();
						ResultSet rs = stmt.executeQuery("select ONHAND, STOCKED from ALLOCATIONTRANSACTION")) {
					rs.next();
					assertEquals("6 2", rs.getInt(1) + " " + rs.getInt(2));
				}
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				// The static context is cleared, so nothing that runs later reaches a context that
				// the try block has closed.
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * Renders each order line joined to its order as "order status, line ID, quantity, line
	 * status", in line ID order and separated by ", ". With no rows it gives "".
	 */
	private static String lines(Connection con) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select IO.STATUS, IOL.INTERNETORDERLINE_ID, IOL.QUANTITY, IOL.STATUS from INTERNETORDER IO "
						+ "join INTERNETORDERLINE IOL on IOL.INTERNETORDER_ID = IO.INTERNETORDER_ID order by IOL.INTERNETORDERLINE_ID")) {
			while (rs.next())
				sb.append(sb.length() == 0 ? "" : ", ").append(rs.getInt(1) + " " + rs.getLong(2) + " " + rs.getInt(3) + " " + rs.getInt(4));
		}
		return sb.toString();
	}

	/**
	 * Renders the orders as "point@date" in point and date order. java.sql.Date prints as
	 * yyyy-mm-dd, which is the same text the tests concatenate from countDay.
	 */
	private static String orders(Connection con) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select DISTRIBUTIONPOINT_LINK_ID, ORDERDATE, STATUS from INTERNETORDER "
						+ "order by DISTRIBUTIONPOINT_LINK_ID, ORDERDATE")) {
			while (rs.next()) {
				// Every generated order is also checked to be still open.
				assertEquals(StockCountingService.ORDER_OPEN, rs.getInt(3));
				sb.append(sb.length() == 0 ? "" : ",").append(rs.getLong(1)).append("@").append(rs.getDate(2));
			}
		}
		return sb.toString();
	}

	/**
	 * Seeds point 100 with a product list of two products, 3 and 5, in the same size and finishing
	 * method.
	 */
	@Test
	void webOrderLinesOfADistributionPointComeFromItsProductListOnce() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:weborders;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (10, 1, 5)");
				stmt.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (100, 10)");
				stmt.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
						+ "FINISHINGMETHOD_ID) values (22, 100, 3, 4, 12)");
				stmt.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
						+ "FINISHINGMETHOD_ID) values (23, 100, 5, 4, 12)");
			}
			ctx.register(DependencyInjector.class);
			ctx.scan("obvatia.bl", "obvatia.dal");
			Main.setApplicationContext(ctx);
			ctx.refresh();
			ctx.getBean(DependencyInjector.class).postInjectCyclicDependencies();
			new AppServer("localhost", 0, 0, null, false);
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(1));
			session.setCurrentLanguage(new Language(1));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				StockCountingMgr mgr = ctx.getBean(StockCountingMgr.class);
				// Midnight of the 4th, in the JVM's time zone, as epoch milliseconds.
				long day = Date.valueOf("2027-01-04").getTime();
				// web user 9 opens the order of the 4th for distribution point 100: a line per product of its list
				ArrayList<WebOrderLine> lines = mgr.getAllWebOrdersLinesForDistributionPoint(1, 100, 0, null, day, 9, 1, true, true);
				assertEquals(2, lines.size());
				// Asking a second time still gives two lines, so the lines of an order are created
				// once and then reused.
				lines = mgr.getAllWebOrdersLinesForDistributionPoint(1, 100, 0, null, day, 9, 1, true, true);
				assertEquals(2, lines.size());
				// The order found for user 9 on that delivery date is the one that the returned
				// lines belong to.
				long orderID = mgr.getWebOrderIDForDeliveryDate(1, 9, day);
				assertEquals(orderID, lines.get(0).getWebOrder().getID());

				lines.get(0).setQuantityOrdered(4);
				mgr.updateWebOrdersByDate(lines);
				// Quantities are read in product order, 3 then 5, so "4,0" means the first
				// returned line is product 3's. It was saved with 4, and the other line was left
				// at 0.
				assertEquals("4,0", quantities(con, orderID));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * Renders the ordered quantities of one web order, comma-separated and in product link order.
	 */
	private static String quantities(Connection con, long orderID) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select QUANTITYORDERED from WEBORDERLINE where WEBORDER_ID = " + orderID + " order by PRODUCT_LINK_ID")) {
			while (rs.next()) {
				sb.append(sb.length() == 0 ? "" : ",").append(rs.getInt(1));
			}
		}
		return sb.toString();
	}
}
