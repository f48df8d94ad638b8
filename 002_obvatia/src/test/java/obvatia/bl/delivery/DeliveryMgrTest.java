/*
 * Exercises the delivery manager and several delivery data-access beans against H2 in-memory
 * databases in Oracle mode, each built from the classpath script obvatia/dal/schema.sql plus the
 * rows a test inserts. The first test goes through a StartedServer and its proxy, two build their
 * context inline, and the rest pass a Job lambda to withDeliveryMgr. Each context is set up in one
 * order: schema, rows, register DependencyInjector, scan, hand to Main, refresh,
 * postInjectCyclicDependencies, then a nested session and transaction that are ended in reverse in
 * a finally block. Results are flattened into strings, so one assertEquals checks a whole table or
 * list.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.h2.tools.RunScript;

import obvatia.bl.Main;
import obvatia.bl.StartedServer;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SafetyCheck;
import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.bl.customer.DistributionPoint;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.util.SelectionCriteria;
import obvatia.spring.DependencyInjector;
import obvatia.dto.DTONumber;
import obvatia.bl.customer.Language;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Activity;
import obvatia.dal.delivery.IPDDeliveryAverage;
import obvatia.dal.delivery.IPDAllocationTransaction;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.product.IPDProduct;
import obvatia.bl.customer.Department;
import java.util.stream.Collectors;

/**
 * The packing note of a route stop generated at the application server, through ProxyAppServer as the generate packing
 * notes form calls it: the distribution point's standard delivery of the Monday becomes a numbered note of the stop of the
 * route that drives to the customer that day, with a line of the standard quantity; a second run for the day makes none.
 * The weighing tickets cleaned up by their kind and status, and the check for tickets not invoiced of a weighing category.
 */
class DeliveryMgrTest {

	/**
	 * Joins each packing note to its status code and its lines, one result row per line. Ordering
	 * by line ID keeps the flattened result in line-creation order, so a second note's line
	 * follows the first. Reading "1 11 7 1 10 3 25": note number 1, distribution point 11, route
	 * 7, stop 1, status code 10, product 3, and 25 to be delivered.
	 */
	private static final String NOTES = "select PN.NOTENUMBER, PN.DISTRIBUTIONPOINT_ID, PN.ROUTE_ID, PN.STOPNUMBER, S.CODE, PNL.PRODUCT_ID, "
			+ "PNL.TOBEDELIVEREDAMOUNT from PACKINGNOTE PN join STATUS S on S.STATUS_ID = PN.STATUS_ID "
			+ "join PACKINGNOTELINE PNL on PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID order by PNL.PACKINGNOTELINE_ID";

	/**
	 * Being static, JUnit creates this temporary directory once for the whole class and removes it
	 * afterwards. Only the first test uses it, as the install directory it hands to StartedServer.
	 */
	@TempDir
	static Path install;

	/**
	 * Seeds a full customer chain: department, distribution point, standard delivery with its line
	 * and a day amount, delivery scheme, and a route stop. It then runs packing note generation
	 * twice for the same Monday, and once more for the next Monday after a delivery variation has
	 * been stored.
	 */
	@Test
	void aPackingNoteIsGeneratedForTheStopOfTheDistributionPoint() throws Exception {
		// Date.valueOf gives local midnight, so this is the Monday's start in the JVM's default
		// zone. The rows below use day ID 1 for it, both as the route's driving day and as the day
		// of the standard amount.
		long monday = Date.valueOf("2027-01-04").getTime();
		// These statements are collected and handed to StartedServer as one array when the server
		// is built below.
		ArrayList<String> rows = new ArrayList<String>();
		rows.add("insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE, DEFAULTPLANTDEPARTMENT) values (2, 1, 'PACK', 'Y')");
		rows.add("insert into TRANSPORTARTICLE (TRANSPORTARTICLE_ID, CODE) values (18, 'CART')");
		rows.add("insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (19, 'LINEN', 'Y')");
		rows.add("insert into PRODUCTGROUP (PRODUCTGROUP_ID, ACTIVITY_ID, CODE, ACTIVE) values (20, 19, 'FLAT', 'Y')");
		// The towel names itself (3) as its parent product.
		rows.add("insert into PRODUCT (PRODUCT_ID, CODE, PARENTPRODUCT_ID, MODEL, PRODUCTGROUP_ID, ACTIVE, OCCUPANCYRELATED, PACK, UNIQUEPOOLITEM) "
				+ "values (3, 'TOWEL', 3, 'N', 20, 'Y', 'N', 'N', 'N')");
		rows.add("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRINTSTICKERATOUTSCAN, CHIPPED, CREDITFOAPALCODE, EMBLEMDEFAULT, "
				+ "STOCKREPLENISHMENTDEFAULT) values (12, 'F', 'Y', 'N', 'N', 'N', 'N', 'N')");
		// Size 4 and finishing method 12 form the article together with product 3. The product
		// lists below refer to that article.
		rows.add("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (4, 'S4', 'N', 'N')");
		// customer 6 (standard quantities per day) with its delivery point 13, department 10 and distribution point 11
		rows.add("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID, STANDARDQTYDEFINITION) "
				+ "values (6, 600, 'Hospital', 1, 1, 1)");
		// Delivery point 13 is the one that route stop 16 drives to.
		rows.add("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, ACTIVE) values (13, 6, 'DOCK', 'Y')");
		rows.add("insert into COSTCENTER (COSTCENTER_ID, CODE, CUSTOMER_ID, BUDGETRELEVANT, SPECIFICSPECIALCHARGE) values (17, 'CC', 6, 'N', 'N')");
		// Department 10 refers to cost center 17, which the row just above creates.
		rows.add("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID, STANDARDPACKAMOUNT, ACTIVE, DELNOTETOEMAIL, "
				+ "BULKDELIVERIESDEPT, EXCLUDEFROMBULKDELIVERY) values (10, 6, 1, 17, 'N', 'Y', 'N', 'N', 'N')");
		// Distribution point 11 is the only one handed to generation below. Its note is expected
		// to carry this ID.
		rows.add("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DELIVERYPOINT_ID, COSTCENTER_ID, ACTIVE) "
				+ "values (11, 10, 1, 13, 17, 'Y')");
		// Standard delivery 14 belongs to point 11 at plant department 2, whose code 'PACK' is the
		// one passed to generation as both department codes. It has one transport article, 18.
		rows.add("insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER, PLANTDEPARTMENT_ID, DELIVERSTERILE, "
				+ "CLEANRETURN, GENERATEZEROLINES, CORRECTSHORTAGES, CORRECTOVERDELIVERIES, TRANSPORTARTICLE_ID, NUMBEROFTRANSPORTARTICLES) "
				+ "values (14, 11, 1, 2, 'N', 'N', 'N', 'N', 'N', 18, 1)");
		// 25 towels a Monday on the product lists of the customer and the distribution point
		rows.add("insert into CUSTOMERACTIVITIES (PROCESSBUSINESSUNIT_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID) values (1, 6, 19, 1)");
		// The customer's product list entry is active from 2026 and exchanged straight even.
		// Per-scheme quantities are asserted for that kind of line below.
		rows.add("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "DATEACTIVE, STRAIGHTEVENEXCHANGE) values (21, 6, 3, 4, 12, DATE '2026-01-01', 'Y')");
		rows.add("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
				+ "FINISHINGMETHOD_ID) values (22, 11, 3, 4, 12)");
		rows.add("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE, DATEINACTIVE, "
				+ "STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, DELIVERYSCHEME_ID, AVERAGEBASEDSTANDARD, RENEWAL) "
				+ "values (23, 22, DATE '2026-01-01', DATE '2099-12-31', 14, 21, 15, 'N', 'N')");
		// Gives 25 on day 1. This is the amount that becomes the note line's quantity.
		rows.add("insert into STANDARDDELIVERYAMOUNT (AMOUNT, DAY_ID, STANDARDDELIVERYLINE_ID) values (25, 1, 23)");
		// delivered every week on Mondays by stop 1 of route 70
		rows.add("insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK, DEFAULTDELIVERYSCHEME) values (15, 'WEEKLY', 1, 0, 'Y')");
		rows.add("insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DAY_ID, DELIVERYSCHEME_ID, ACTIVE) values (6, 1, 15, 'Y')");
		// Route 7 (number 70) drives on day 1 at plant 1. The note's ROUTE_ID 7 comes from here.
		rows.add("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DRIVINGDAY_ID, PLANT_ID, ACTIVE) values (7, 70, 1, 1, 'Y')");
		// Stop 16 has stop number 1 and is active since 2026. The note takes that stop number.
		rows.add("insert into ROUTESTOP (ROUTESTOP_ID, STOPNUMBER, ROUTE_ID, CUSTOMER_ID, DELIVERYPOINT_ID, DATEACTIVE) values (16, 1, 7, 6, 13, DATE '2026-01-01')");
		// The try-with-resources closes the server when the test ends, whether it passes or fails.
		try (StartedServer server = new StartedServer(install, "deliverytest", rows.toArray(new String[0]))) {
			// Wrapping point 11 in the list restricts generation to that one distribution point.
			ArrayList<DistributionPoint> points = new ArrayList<>(Arrays.asList(new DistributionPoint(11)));
			// The from and to dates are both the same Monday, so only that one day is generated.
			server.proxy.getDeliveryMgr().generatePackingNotes(new CallbackObject(), 1, points, monday, monday, 0, false, false, 0, 0, "PACK", "PACK",
					false, false);
			// Exactly one line is expected: note 1 for point 11 on route 7, stop 1, with 25
			// towels.
			assertEquals("1 11 7 1 10 3 25", server.query(NOTES));
			// exchanged straight even: the line's quantity per delivery scheme, to be delivered as the stop's note export reads it
			assertEquals("15 25 25", server.query("select DELIVERYSCHEME_ID, DELIVEREDQTY, TOBEDELIVEREDQTY from PACKINGNOTELINEPERDELSCHEME"));

			// Repeats the identical call for the same day and the same point.
			server.proxy.getDeliveryMgr().generatePackingNotes(new CallbackObject(), 1, points, monday, monday, 0, false, false, 0, 0, "PACK", "PACK",
					false, false);
			// The table still holds one unchanged line, so the repeated run added no second note.
			assertEquals("1 11 7 1 10 3 25", server.query(NOTES));

			// 5 towels more on the next Monday, entered in the delivery variations grid and stored, then that day's note generated from it
			Date nextMonday = Date.valueOf("2027-01-11");
			// Builds a grid row of 14 cells, all null except the ones set below. The values 3, 4
			// and 12 match product list 22's product, size and finishing method. Cell 9 holds the
			// date and cell 10 holds the amount of 5.
			ArrayList<Object> row = new ArrayList<Object>(Collections.nCopies(14, null));
			row.set(0, -1L);
			row.set(1, 3L);
			row.set(2, 4L);
			row.set(3, 12L);
			row.set(9, nextMonday);
			row.set(10, 5);
			row.set(11, Boolean.FALSE);
			// The distribution point is passed separately from the row, as 11. The row list is a
			// fresh ArrayList holding that one row.
			server.proxy.getDeliveryMgr().storeDeliveryVariations(11, new ArrayList<Object>(Arrays.asList(row)));
			// The stored variation keeps point 11, product 3 and amount 5, with PROCESSED still
			// 'N' before any note is generated from it.
			assertEquals("11 3 5 N", server.query("select DISTRIBUTIONPOINT_ID, PRODUCT_ID, AMOUNT, PROCESSED from DELIVERYVARIATIONS"));
			// Generates from the stored variations for point 11 on the next Monday only.
			server.proxy.getDeliveryMgr().generatePackingNotesFromDeliveryVariations(11, 1, -1, nextMonday, false, 1, null, false, null, null, false, false,
					-1);
			// The new note 2 on the same route and stop carries 30. That is the Monday's standard
			// 25 plus the variation's 5, while note 1 stays as it was.
			assertEquals("1 11 7 1 10 3 25, 2 11 7 1 10 3 30", server.query(NOTES));

			// the route's business unit comes with its plant, which the route transfer shows
			assertEquals(server.query("select CODE from PLANT where PLANT_ID = 1"), server.proxy.getDeliveryMgr().getBusinessUnitForRoute(7).getPlant().getCode());
		}
	}
	/**
	 * Seeds four weighing tickets of customer 6 and one ticket line. It checks the not-invoiced
	 * query around the tickets' delivery date, then the clean-up of tickets by kind and status.
	 */
	@Test
	void processedAndCancelledSoilTicketsAreCleanedUpAndOpenOnesStayNotInvoiced() throws Exception {
		// A named in-memory database lives as long as this connection is open. Holding the
		// connection in the try block keeps the schema and rows available for the whole test.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:weighingtickets;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// The schema script is read from the classpath as UTF-8 and executed on the connection
			// before any row is inserted.
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				// tickets of customer 6 delivered in January: soil 1 processed, 2 cancelled, 3 in progress; clean 4 processed (seeded statuses WN 30, 40, 20)
				for (String t : new String[] { "1, 1130, 'Y'", "2, 1140, 'Y'", "3, 1120, 'Y'", "4, 1130, 'N'" })
					stmt.execute("insert into WEIGHINGTICKET (WEIGHINGTICKET_ID, STATUS_ID, SOILTICKET, CUSTOMER_ID, DELIVERYDATE) values (" + t
							+ ", 6, DATE '2027-01-04')");
				// This is the only ticket line: it belongs to ticket 3, which is in progress, and
				// has category 9 and gross weight 40. The existence check below finds it.
				stmt.execute("insert into WEIGHINGTICKETLINE (WEIGHINGTICKETLINE_ID, WEIGHINGTICKET_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT) values (5, 3, 9, 40)");
			}
			// Follows the same setup order as withDeliveryMgr: register the injector, scan both
			// packages, pass the context to Main, then refresh it.
			ctx.register(DependencyInjector.class);
			ctx.scan("obvatia.bl", "obvatia.dal");
			Main.setApplicationContext(ctx);
			ctx.refresh();
			// Called on the injector bean only after refresh, once every bean exists.
			ctx.getBean(DependencyInjector.class).postInjectCyclicDependencies();
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(1));
			// The nested session with system user profile 1 is started before the transaction. The
			// finally block ends them in the opposite order.
			AppServer.startNestedSession(session);
			// The transaction wraps the test's own connection, so the manager sees the rows
			// inserted above through plain JDBC.
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				DeliveryMgr mgr = ctx.getBean(DeliveryMgr.class);
				long endOfJanuary = Date.valueOf("2027-01-31").getTime();
				// the ticket in progress has a line of category 9, delivered after 2026 but not after January
				assertEquals(true, mgr.existsNotInvoicedWeighingTicket(6, 9, Date.valueOf("2026-12-31").getTime(), 2));
				// With the end of January as the date, the same call finds nothing. Ticket 3 was
				// delivered on the 4th, before that date.
				assertEquals(false, mgr.existsNotInvoicedWeighingTicket(6, 9, endOfJanuary, 2));
				// The flags are passed as they stand, with the end of January as the limit date.
				// The result query below shows which tickets remain.
				mgr.cleanUpWeighingTickets(new CallbackObject(), true, false, true, false, true, endOfJanuary);
				try (Statement stmt = con.createStatement();
						ResultSet rs = stmt.executeQuery("select listagg(WEIGHINGTICKET_ID, ',') within group (order by WEIGHINGTICKET_ID) from WEIGHINGTICKET")) {
					// listagg yields a single aggregate row, so one next() reaches it.
					rs.next();
					// Ticket 1 (soil, processed) and ticket 2 (soil, cancelled) are gone. Ticket 3
					// (soil, in progress) and ticket 4 (not soil) remain.
					assertEquals("3,4", rs.getString(1));
				}
			} finally {
				// Runs even when an assertion fails, so the nested transaction and session do not
				// outlive the test.
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}

	/**
	 * Seeds a rental of 5 towels on the 4th and a return of 3 on the 11th for product list 22. It
	 * then asks for the first day a new or changed adjustment on the 6th would drive the
	 * circulating quantity below zero, where 0 means no such day.
	 */
	@Test
	void aNegativeAdjustmentIsRefusedFromTheDayTheCirculatingInventoryWouldGoBelowZero() throws Exception {
		// 5 towels rented at distribution point 11 on the 4th of January, 3 taken back on the 11th
		String[] rows = { "insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
				+ "FINISHINGMETHOD_ID) values (22, 11, 3, 4, 12)",
				"insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY, ADJUSTMENTDATE, ORIGIN, SAMPLEITEM) "
						+ "values (1, 22, 5, DATE '2027-01-04', 0, 'N')",
				"insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY, ADJUSTMENTDATE, ORIGIN, SAMPLEITEM) "
						+ "values (2, 22, -3, DATE '2027-01-11', 0, 'N')" };
		// The 6th falls between the two seeded adjustments. Every check below is dated on it.
		long sixth = Date.valueOf("2027-01-06").getTime();
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:circinv;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				for (String row : rows)
					stmt.execute(row);
			}
			ctx.register(DependencyInjector.class);
			ctx.scan("obvatia.bl", "obvatia.dal");
			Main.setApplicationContext(ctx);
			ctx.refresh();
			ctx.getBean(DependencyInjector.class).postInjectCyclicDependencies();
			// An AppServer is constructed here and not kept in a variable. withDeliveryMgr does
			// the same, while the weighing-ticket test runs without one.
			new AppServer("localhost", 0, 0, null, false);
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(1));
			// Language 1 is set as the session's current language, in addition to the user
			// profile.
			session.setCurrentLanguage(new Language(1));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				DeliveryMgr mgr = ctx.getBean(DeliveryMgr.class);
				// 3 more taken back on the 6th (a new adjustment, action 1) leave 2 there, but -1 from the 11th on
				assertEquals(Date.valueOf("2027-01-11").getTime(), mgr.checkCirculatingInvLimit(11, 3, 4, 12, -3, sixth, 0, true, new DTONumber(-1, 1), 4, false));
				// Trace: 5 minus 2 on the 6th leaves 3, and minus 3 on the 11th leaves 0. Nothing
				// drops below zero, so 0 is returned.
				assertEquals(0, mgr.checkCirculatingInvLimit(11, 3, 4, 12, -2, sixth, 0, true, new DTONumber(-1, 1), 4, false));
				// the adjustment of the 11th changed (action 2) to -3 on the 6th: its old quantity no longer counts
				assertEquals(0, mgr.checkCirculatingInvLimit(11, 3, 4, 12, -3, sixth, 0, true, new DTONumber(2, 2), 4, false));
				// 6 back on the 6th is too many on that day already; sample items are counted apart
				assertEquals(sixth, mgr.checkCirculatingInvLimit(11, 3, 4, 12, -6, sixth, 0, true, new DTONumber(-1, 1), 4, false));
				// The seeded adjustments are not sample items (SAMPLEITEM 'N'). Taking back one
				// sample item on the 6th therefore already counts below zero, so the 6th is
				// returned.
				assertEquals(sixth, mgr.checkCirculatingInvLimit(11, 3, 4, 12, -1, sixth, 0, true, new DTONumber(-1, 1), 4, true));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				// Clears Main's context once the job is done, after the transaction and the
				// session have ended.
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * Sets up two customers on route control 30: stop 1 for the hospital with status 0, and stop 2
	 * for the hotel with status 2. There are three cages: one at the hospital's point 11, one at
	 * the hotel's point 21, and one with no distribution point.
	 */
	@Test
	void theContainersAtTheCustomersOfTheRouteControlAreToBePickedUpOnce() throws Exception {
		String[] rows = { "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID) values (6, 600, 'Hospital', 1, 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID) values (8, 800, 'Hotel', 1, 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID, STANDARDPACKAMOUNT, ACTIVE, DELNOTETOEMAIL, "
						+ "BULKDELIVERIESDEPT, EXCLUDEFROMBULKDELIVERY) values (10, 6, 1, 17, 'N', 'Y', 'N', 'N', 'N')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (20, 8, 1, 'Y')",
				"insert into COSTCENTER (COSTCENTER_ID, CODE, CUSTOMER_ID, BUDGETRELEVANT, SPECIFICSPECIALCHARGE) values (17, 'CC', 6, 'N', 'N')",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, ACTIVE) values (13, 6, 'DOCK', 'Y')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DELIVERYPOINT_ID, COSTCENTER_ID, ACTIVE) "
						+ "values (11, 10, 1, 13, 17, 'Y')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (21, 20, 1, 'Y')",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DRIVINGDAY_ID, PLANT_ID, ACTIVE) values (7, 70, 1, 1, 'Y')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE) values (30, 7, DATE '2027-01-04')",
				// the hospital is stop 1; the hotel's stop 2 was cancelled
				"insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STATUS) values (31, 1, 30, 6, 0)",
				"insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STATUS) values (32, 2, 30, 8, 2)",
				"insert into CONTAINERTYPE (CONTAINERTYPE_ID, CODE) values (40, 'CAGE')",
				"insert into CONTAINER (CONTAINER_ID, PRIMARYID, CONTAINERTYPE_ID, DISTRIBUTIONPOINT_ID) values (41, 'C41', 40, 11)",
				"insert into CONTAINER (CONTAINER_ID, PRIMARYID, CONTAINERTYPE_ID, DISTRIBUTIONPOINT_ID) values (42, 'C42', 40, 21)",
				"insert into CONTAINER (CONTAINER_ID, PRIMARYID, CONTAINERTYPE_ID) values (43, 'C43', 40)" };
		// The name "pickup" gives this test its own in-memory database.
		withDeliveryMgr("pickup", rows, (mgr, con) -> {
			RouteControl rc = new RouteControl(30);
			// The second call on the same route control must leave the table as the first call
			// left it.
			mgr.addContainerPickedUpsIfNeededAtInitialization(rc);
			mgr.addContainerPickedUpsIfNeededAtInitialization(rc);
			// A single row remains: stop 31 at distribution point 11 with container type 40.
			// Neither a duplicate nor the hotel's cage (on stop 32) is present.
			assertEquals("31 11 40", query(con, "select STOP_ID, DISTRIBUTIONPOINT_LINK_ID, CONTAINERTYPE_ID from PICKEDUPCONTAINERS"));
			PickedUpContainers container = mgr.findPickedUpContainersForRouteControl(rc).get(0);
			// The loaded record resolves its links. It gives stop number 1, distribution point
			// number 1 (not ID 11) and the type's code CAGE.
			assertEquals("1 1 CAGE", container.getStop().getStopNumber() + " " + container.getDistributionPoint().getDistributionPointNumber() + " "
					+ container.getContainerType().getCode());
		});
	}

	/**
	 * Creates a delivery stop for exchange cart 5 through the generic create. It loads the stop
	 * back by the cart's ID and checks that both dates survive the round trip.
	 */
	@Test
	void anExchangeCartsDeliveryStopKeepsItsPeriod() throws Exception {
		withDeliveryMgr("deliverystop", new String[0], (mgr, con) -> {
			// a stop of exchange cart 5 from the 4th to the 11th of January, as its dialog saves it under the cart
			ExchangeCartDeliveryStop stop = new ExchangeCartDeliveryStop();
			// The cart is only referenced by ID 5. No cart row is inserted for it.
			stop.setExchangeCart(new ExchangeCart(5));
			stop.setStartDate(Date.valueOf("2027-01-04"));
			stop.setEndDate(Date.valueOf("2027-01-11"));
			mgr.genericCreate(stop);
			// the stops grid of the cart, which the carts' delivery queries compare with the day
			ExchangeCartDeliveryStop loaded = mgr.genericLoadAll(5, ExchangeCartDeliveryStop.class).get(0);
			// java.sql.Date prints as yyyy-mm-dd, so the string compares the stored start and end
			// dates directly.
			assertEquals("2027-01-04 2027-01-11", loaded.getStartDate() + " " + loaded.getEndDate());
		});
	}

	/** runs the job on the delivery manager of a server context over an in-memory database with the schema and the rows */
	private void withDeliveryMgr(String name, String[] rows, Job job) throws Exception {
		// The name becomes the H2 database name. Text after a semicolon in it adds further URL
		// settings, as the move-stop test does with NON_KEYWORDS. Distinct names keep each test's
		// data apart.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// The schema is loaded first, so the rows a test passes can refer to the seeded data.
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			// Rows run one at a time in array order. A failing insert throws before the context is
			// built.
			try (Statement stmt = con.createStatement()) {
				for (String row : rows)
					stmt.execute(row);
			}
			ctx.register(DependencyInjector.class);
			ctx.scan("obvatia.bl", "obvatia.dal");
			Main.setApplicationContext(ctx);
			ctx.refresh();
			ctx.getBean(DependencyInjector.class).postInjectCyclicDependencies();
			// The AppServer is constructed before the session starts, matching the inline setup of
			// the circulating-inventory test.
			new AppServer("localhost", 0, 0, null, false);
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(1));
			session.setCurrentLanguage(new Language(1));
			AppServer.startNestedSession(session);
			// The transaction uses the same connection that the job receives. The manager's writes
			// are therefore visible to the job's own query calls.
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				// The job gets the DeliveryMgr bean from this context together with the raw
				// connection, so it can both call the manager and read tables directly.
				job.run(ctx.getBean(DeliveryMgr.class), con);
			} finally {
				// Runs whether the job passes or throws. It ends the transaction before the
				// session, then drops Main's reference to the context.
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * A functional interface for the test lambdas. Unlike Runnable, it lets them throw checked
	 * exceptions such as SQLException.
	 */
	private interface Job {
		void run(DeliveryMgr mgr, Connection con) throws Exception;
	}

	/**
	 * Flattens a result set into one string: columns are joined by a space, and rows are separated
	 * by ", ". For example, three one-column rows give "102, 104, 105". Values print through
	 * getObject's toString, a SQL null prints as "null", and an empty result gives "".
	 */
	private static String query(Connection con, String sql) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			// Within a row, the first column gets ", " only when earlier rows exist. Every later
			// column gets a single space.
			while (rs.next())
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					sb.append(i > 1 ? " " : sb.length() == 0 ? "" : ", ").append(rs.getObject(i));
		}
		return sb.toString();
	}

	/**
	 * Seeds five packing notes. Four are dated the 4th, with differing statuses and one of origin
	 * 6; one is dated in February. Two clean-up runs up to the end of January then differ only in
	 * their flags.
	 */
	@Test
	void processedAndCancelledNotesUpToTheDateAreCleanedUpBulkNotesOnlyWhenAsked() throws Exception {
		// notes 1 processed, 2 in progress, 3 cancelled, 4 a processed bulk note (origin 6), all of the 4th; 5 processed after the date
		String[] rows = { "insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, ORIGIN, DELIVERYDATE) values (1, 101, 630, 0, DATE '2027-01-04'),"
				+ " (2, 102, 620, 0, DATE '2027-01-04'), (3, 103, 640, 0, DATE '2027-01-04'), (4, 104, 630, 6, DATE '2027-01-04'),"
				+ " (5, 105, 630, 0, DATE '2027-02-01')" };
		long endOfJanuary = Date.valueOf("2027-01-31").getTime();
		withDeliveryMgr("cleanup", rows, (mgr, con) -> {
			assertEquals(true, mgr.checkBeforeCleanUpDeliveryNotes(6, true, false, false, endOfJanuary));
			assertEquals(false, mgr.checkBeforeCleanUpDeliveryNotes(7, true, true, true, endOfJanuary));
			// The first run removes 101 (processed) and 103 (cancelled). It keeps 102 (in
			// progress), 104 (origin 6) and 105 (dated after the limit).
			mgr.cleanUpDeliveryNotes(new CallbackObject(), true, false, true, endOfJanuary, false, false);
			assertEquals("102, 104, 105", query(con, "select NOTENUMBER from PACKINGNOTE order by NOTENUMBER"));
			// With the other flag values, the origin-6 note 104 goes as well. 102 and 105 still
			// stay.
			mgr.cleanUpDeliveryNotes(new CallbackObject(), true, false, false, endOfJanuary, true, false);
			assertEquals("102, 105", query(con, "select NOTENUMBER from PACKINGNOTE order by NOTENUMBER"));
		});
	}

	/**
	 * Seeds four bag tags. Three are at the hospital's distribution point 11 (point number 4),
	 * scanned in January, in March and never. The fourth has no distribution point.
	 */
	@Test
	void theStatusControlShowsTheCustomersBagTagsLastScannedBetweenTheDatesOrNever() throws Exception {
		String[] rows = { "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID) values (6, 600, 'Hospital', 1, 1)",
				"insert into COSTCENTER (COSTCENTER_ID, CODE, CUSTOMER_ID, BUDGETRELEVANT, SPECIFICSPECIALCHARGE) values (17, 'CC', 6, 'N', 'N')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID, STANDARDPACKAMOUNT, ACTIVE, DELNOTETOEMAIL, "
						+ "BULKDELIVERIESDEPT, EXCLUDEFROMBULKDELIVERY) values (10, 6, 1, 17, 'N', 'Y', 'N', 'N', 'N')",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, ACTIVE) values (13, 6, 'DOCK', 'Y')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DELIVERYPOINT_ID, COSTCENTER_ID, ACTIVE) "
						+ "values (11, 10, 4, 13, 17, 'Y')",
				// bag 7001 scanned in January, 7002 in March, 7003 never; 7004 is another customer's
				"insert into BAGTAG (BAGTAG_ID, PRIMARYID, DISTRIBUTIONPOINT_ID, STATUS, LASTSCANTIMESTAMP) values (1, '7001', 11, 0, TIMESTAMP '2027-01-20 10:00:00'),"
						+ " (2, '7002', 11, 0, TIMESTAMP '2027-03-02 10:00:00'), (3, '7003', 11, 0, null), (4, '7004', null, 0, null)" };
		withDeliveryMgr("bagtags", rows, (mgr, con) -> {
			SelectionCriteria sc = new SelectionCriteria();
			// Each condition takes a name, an operator number, a value and a final 9, as the
			// criteria API is called throughout this class. The date limits use operators 4 and 5.
			sc.addCondition("SELECTION", 1, 2, 9);
			sc.addCondition("CUSTOMER_ID", 1, 6L, 9);
			sc.addCondition("FROM_DATE", 4, Date.valueOf("2027-01-01"), 9);
			sc.addCondition("TO_DATE", 5, Date.valueOf("2027-01-31"), 9);
			StringBuilder shown = new StringBuilder();
			// The manager returns plain objects, so each is cast to DTOBagTag to read its fields.
			for (Object o : mgr.getBagTagsForStatusControl(sc)) {
				DTOBagTag tag = (DTOBagTag) o;
				shown.append(tag.getPrimaryID()).append(' ').append(tag.getCustomerNumber()).append(' ').append(tag.getDistributionPointNr()).append(", ");
			}
			// Only 7001, scanned on 20 January, lies within the dates. It is shown with customer
			// number 600 and distribution point number 4.
			assertEquals("7001 600 4, ", shown.toString());
			// The NOT_SCANNED condition is added to the same criteria, so the earlier conditions
			// still apply.
			sc.addCondition("NOT_SCANNED", 1, Date.valueOf("2027-01-31"), 9);
			assertEquals(2, mgr.getBagTagsForStatusControl(sc).size());
		});
	}

	/**
	 * Seeds five notes over two customers, with statuses 610, 620 and 630. It compares the
	 * delivery note reprint, filtered by customer number, with the packing note reprint with and
	 * without its in-progress flag.
	 */
	@Test
	void theNotesToReprintAreTheProcessedOnesOfTheCustomersOrThePackingNotesAlsoInProgress() throws Exception {
		String[] rows = { "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID) values (6, 600, 'Hospital', 1, 1),"
						+ " (8, 800, 'Hotel', 1, 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (10, 6, 1, 'Y'), (20, 8, 1, 'Y')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (11, 10, 1, 'Y'), (21, 20, 1, 'Y')",
				// of the hospital on the 4th: 101 processed, 103 a packing note, 104 in progress; 102 the hotel's; 105 processed in February
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID, DELIVERYDATE) values"
						+ " (1, 101, 630, 11, 1, DATE '2027-01-04'), (2, 102, 630, 21, 1, DATE '2027-01-04'), (3, 103, 610, 11, 1, DATE '2027-01-04'),"
						+ " (4, 104, 620, 11, 1, DATE '2027-01-04'), (5, 105, 630, 11, 1, DATE '2027-02-01')" };
		long fourth = Date.valueOf("2027-01-04").getTime();
		long endOfJanuary = Date.valueOf("2027-01-31").getTime();
		withDeliveryMgr("reprint", rows, (mgr, con) -> {
			// The customer number range is 600 to 600, and the dates run from the 4th to the end
			// of January.
			ArrayList<?> notes = mgr.reprintDeliveryNotes(new CallbackObject(), 3, fourth, endOfJanuary, null, null, 0, 0, 600, 600, 0, 99, 0, 99, 0, 0,
					null, null, false, 1);
			// Only note 101 qualifies. 102 belongs to customer 800, 103 and 104 are not processed,
			// and 105 is dated in February.
			assertEquals(1, notes.size());
			PackingNote note = (PackingNote) notes.get(0);
			assertEquals("101 600", note.getNoteNumber() + " " + note.getCustomer().getNumber());
			// The dates run from the 4th to the 4th. Only the flag differs between this call and
			// the next one.
			assertEquals(1, mgr.reprintPackingNotes(new CallbackObject(), 1, fourth, fourth, null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, null,
					false, false, 1).size());
			// Turning the flag to true raises the count from 1 to 2. This shows that one more of
			// the hospital's notes of the 4th is included.
			assertEquals(2, mgr.reprintPackingNotes(new CallbackObject(), 1, fourth, fourth, null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, null,
					true, false, 1).size());
		});
	}

	@Test
	void theRoutesOfADayAreListedByDistrictAndRouteManagerAndForTheUserWhoManagesThem() throws Exception {
		// The manager's system user is made by copying the seeded ABSADM user's password in an
		// insert-select. Employee 61 also manages the south district (52) at plant 1.
		String[] rows = { "insert into DISTRICT (DISTRICT_ID, CODE) values (51, 'NORTH'), (52, 'SOUTH')",
				"insert into EMPLOYEE (EMPLOYEE_ID, NAME, EMPLOYEENUMBER, PLANT_ID) values (61, 'Manager', 5, 1), (62, 'Other', 9, 1)",
				// the manager's user, who also manages the south district of the plant
				"insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, USERGROUP_ID, FULLNAME, LANGUAGE_ID, PASSWORD, ACTIVE, SYSADMIN, "
						+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES, EMPLOYEE_ID) "
						+ "select 5, 'MGR', 1, 'Manager', 1, PASSWORD, 'Y', 'N', 0, 0, 0, 61 from SYSTEMUSER where USERNAME = 'ABSADM'",
				"insert into DISTRICTPLANT (DISTRICT_ID, EMPLOYEE_ID, PLANT_ID) values (52, 61, 1)",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DRIVINGDAY_ID, PLANT_ID, DISTRICT_ID, ROUTEMANAGER_ID, ACTIVE) values (71, 10, 1, 1, 51, 61, 'Y'),"
						+ " (72, 20, 1, 1, 52, 62, 'Y'), (73, 30, 2, 1, 51, 61, 'Y'), (74, 40, 1, 1, 51, 62, 'Y'), (75, 10, 2, 1, 51, 61, 'Y')" };
		// Routes are printed by their route numbers, not their IDs.
		withDeliveryMgr("routes", rows, (mgr, con) -> {
			// Day 1 in district NORTH (51) gives routes 71 (number 10) and 74 (number 40). Routes
			// 73 and 75 drive on day 2.
			assertEquals("10 40", numbers(mgr.getAllRoutesForDayDistrictRouteManager(1, 1, "Y", 0, "NORTH", "NORTH", 0, 0)));
			// Route manager 9 to 9 selects employee 62, whose day-1 routes are 72 (number 20) and
			// 74 (number 40).
			assertEquals("20 40", numbers(mgr.getAllRoutesForDayDistrictRouteManager(1, 1, "Y", 0, "", "", 9, 9)));
			// User 5 is employee 61. That gives route 71 (number 10), which 61 manages, and route
			// 72 (number 20) in district 52, which 61 manages at plant 1. The distinct numbers of
			// plant 1 then list 10 only once, although routes 71 and 75 share it.
			assertEquals("10 20", numbers(mgr.getAllRoutesForDayAndSystemUser(1, 5, "Y")));
			// the route combos of the garment delivery report: each number of the plant once
			assertEquals("10 20 30 40", numbers(mgr.getAllDistinctRouteNumbersForCombo(1)));
		});
	}

	/**
	 * Seeds the hospital's stop 1 on route 70 (Mondays) and the hotel's stops 3 and 5 on route 90
	 * (Tuesdays), where stop 5 ended in June 2026. It checks which stop numbers are taken, moves
	 * the hospital to route 90, and reads the stops back.
	 */
	@Test
	void aStopMovesToAnotherRouteAfterItsLastVisitWhenTheStopNumberThereIsFree() throws Exception {
		String[] rows = { "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID) values (6, 600, 'Hospital', 1, 1),"
				+ " (8, 800, 'Hotel', 1, 1)",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, ACTIVE) values (13, 6, 'DOCK', 'Y')",
				"insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY) values (15, 'WEEKLY', 1), (25, 'BIWEEKLY', 2)",
				// the hospital is stop 1 of route 70 on Mondays; on route 90 of Tuesdays the hotel is stop 3 and was stop 5 until June
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DRIVINGDAY_ID, PLANT_ID, ACTIVE) values (7, 70, 1, 1, 'Y'), (9, 90, 2, 1, 'Y')",
				"insert into ROUTESTOP (ROUTESTOP_ID, STOPNUMBER, ROUTE_ID, CUSTOMER_ID, DELIVERYPOINT_ID, DATEACTIVE) values (16, 1, 7, 6, 13, DATE '2026-01-01'),"
						+ " (17, 3, 9, 8, null, DATE '2026-01-01')",
				"insert into ROUTESTOP (ROUTESTOP_ID, STOPNUMBER, ROUTE_ID, CUSTOMER_ID, DATEACTIVE, DATEINACTIVE) values (18, 5, 9, 8, DATE '2026-01-01', DATE '2026-06-01')",
				"insert into DELIVERYSCHEMESPERSTOP (DAY_ID, CUSTOMER_ID, ROUTESTOP_ID, DELIVERYSCHEME_ID) values (1, 6, 16, 15)" };
		// The last visit on the old route is the 3rd. The move takes effect from the 5th.
		long lastVisit = Date.valueOf("2027-01-03").getTime();
		// NON_KEYWORDS is an H2 setting that lets VALUE, YEAR, MONTH and DAY be used as plain
		// identifiers in this database.
		withDeliveryMgr("movestop;NON_KEYWORDS=VALUE,YEAR,MONTH,DAY", rows, (mgr, con) -> {
			// On route 9 the calls give 1 for number 3 and 5 for number 5, with lastVisit as the
			// date. Number 4 gives 0, the free number chosen as the target below. Route 7's number
			// 1, held by the hospital itself, gives 3.
			assertEquals("1 5 0 3", mgr.isRouteStopDefined(6, 9, 3, 13, lastVisit) + " " + mgr.isRouteStopDefined(6, 9, 5, 13, lastVisit) + " "
					+ mgr.isRouteStopDefined(6, 9, 4, 13, lastVisit) + " " + mgr.isRouteStopDefined(6, 7, 1, 13, lastVisit));
			// Moves customer 600 at delivery point DOCK from route 70, stop 1, weekly to route 90,
			// stop 4, biweekly, effective the 5th.
			mgr.moveRouteStopProcedure(new CallbackObject(), Date.valueOf("2027-01-05").getTime(), lastVisit, 600, "DOCK", 1, 70, "", 1, "WEEKLY", 2, 90, 4,
					"BIWEEKLY", 2);
			// Old stop 16 now ends on the 4th, the day before the new stop begins. The new stop 4
			// on route 9 runs to 2099-12-31 and links back to 16 through MOVEDROUTESTOP_ID.
			assertEquals("7 1 2026-01-01 2027-01-04 null, 9 4 2027-01-05 2099-12-31 16", query(con, "select ROUTE_ID, STOPNUMBER, to_char(DATEACTIVE,"
					+ " 'YYYY-MM-DD'), to_char(DATEINACTIVE, 'YYYY-MM-DD'), MOVEDROUTESTOP_ID from ROUTESTOP where CUSTOMER_ID = 6 order by DATEACTIVE"));
			// The new stop's delivery scheme is the biweekly 25 on day 2, while stop 16 keeps its
			// own row.
			assertEquals("2 25", query(con, "select DAY_ID, DELIVERYSCHEME_ID from DELIVERYSCHEMESPERSTOP where ROUTESTOP_ID <> 16"));
			// From the 10th, stop number 4 on route 9 is taken, and the check now gives 3.
			assertEquals(3, mgr.isRouteStopDefined(6, 9, 4, 13, Date.valueOf("2027-01-10").getTime()));
			// the route form's stops tab lists the stops of the route through the generic read
			SelectionCriteria sc = new SelectionCriteria();
			// The "route" condition carries route ID 9 as a Long.
			sc.addCondition("route", 1, Long.valueOf(9), 9);
			StringBuilder stops = new StringBuilder();
			for (obvatia.bl.delivery.RouteStop stop : mgr.genericGetAll(sc, obvatia.bl.delivery.RouteStop.class))
				stops.append(stop.getStopNumber()).append(' ');
			// All three stops of route 9 come back in the order the generic read returns them: the
			// new 4, then 3 and 5.
			assertEquals("4 3 5 ", stops.toString());
		});
	}

	/**
	 * Seeds four notes of point 11 on the 4th at plant department 2. They are split over business
	 * units 1 and 2, with statuses 620 and 630, and one has STRAIGHTEVENRETURN 'Y'. Two overloads
	 * of the in-progress lookup and the straight-even lookup are then queried.
	 */
	@Test
	void aNoteInProgressIsFoundForItsProcessBusinessUnitAndANoteOfTheDateForItsStraightEvenReturnKind() throws Exception {
		// notes of distribution point 11 on the 4th at plant department 2: 100 in progress of business unit 2; of business unit 1 101
		// processed, 102 in progress and exchanged straight even, 103 in progress
		String[] rows = { "insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID, DELIVERYDATE, ORIGIN,"
				+ " PLANTDEPARTMENT_ID, STRAIGHTEVENRETURN) values (4, 100, 620, 11, 2, DATE '2027-01-04', 0, 2, 'N'), (1, 101, 630, 11, 1, DATE '2027-01-04', 0, 2, 'N'),"
				+ " (2, 102, 620, 11, 1, DATE '2027-01-04', 0, 2, 'Y'), (3, 103, 620, 11, 1, DATE '2027-01-04', 0, 2, 'N')" };
		Date fourth = Date.valueOf("2027-01-04");
		withDeliveryMgr("inprogress", rows, (mgr, con) -> {
			// Main.getBean works here because withDeliveryMgr handed this context to Main before
			// running the job. Both in-progress calls print 2, and the straight-even lookup
			// returns note 102 for true and note 100 for false.
			IPDPackingNote notes = Main.getBean(IPDPackingNote.class);
			// the note in progress that the delivery scans finalize, and that a new note of the plant department is added to
			assertEquals("2 2", notes.getPackingNoteInProgress(11, -1, 1, fourth, -1, -1, false) + " " + notes.getPackingNoteInProgress(11, -1, 1, fourth, 2, -1));
			// the note that takes the lines exchanged straight even of the product list, and the one that takes the others
			assertEquals("102 100", notes.getPackingNoteFound(11, fourth, 0, 2, true).getNoteNumber() + " " + notes.getPackingNoteFound(11, fourth, 0, 2, false)
					.getNoteNumber());
		});
	}

	/**
	 * Seeds three stops of the hospital's dock across route controls 30, 31 and 32. It checks that
	 * only the stop on route 7 at the given delivery date is returned.
	 */
	@Test
	void theContainerStickersInAdvanceAreForTheCustomersStopsOnTheRouteOfTheDeliveryDate() throws Exception {
		// the hospital's dock is stop 1 of route 7 and stop 2 of route 8 on the 4th, stop 3 of route 7 a week before
		String[] rows = { "insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, PLANT_ID) values (30, 7, DATE '2027-01-04', 1),"
				+ " (31, 8, DATE '2027-01-04', 1), (32, 7, DATE '2026-12-28', 1)",
				"insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, DELIVERYPOINT_ID, STATUS) values (41, 1, 30, 6, 13, 0),"
						+ " (42, 2, 31, 6, 13, 0), (43, 3, 32, 6, 13, 0)" };
		// Only stop 41 matches: stop 42 is on route 8, and stop 43 is on route 7 but on 28
		// December. The list of stop numbers is therefore [1].
		withDeliveryMgr("stickers", rows, (mgr, con) -> assertEquals("[1]", mgr.getStopListOfCustomerAndDeliveryPoint(1, 7, 6, Date.valueOf("2027-01-04")
				.getTime(), 13).stream().map(RouteStop::getStopNumber).collect(Collectors.toList()).toString()));
	}

	/**
	 * Seeds one allocation transaction of type 1 that moves towels of size 4 and finishing method
	 * 12 from point 21 to point 11 on the 4th.
	 */
	@Test
	void aHandheldCountFindsTheAllocationOfItsProductWhicheverSizeAndFinishingMethod() throws Exception {
		// towels (size 4, finishing method 12) reallocated from distribution point 21 to 11 on the 4th, by a first count
		String[] rows = { "insert into ALLOCATIONTRANSACTION (ALLOCATIONTRANSACTION_ID, ALLOCATIONDATE, TODISTRIBUTIONPOINT_LINK_ID, FROMDISTRIBUTIONPOINT_LINK_ID,"
				+ " PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, TRANSACTIONTYPE, STOCKED) values (5, DATE '2027-01-04', 11, 21, 3, 4, 12, 1, 2)" };
		Date fourth = Date.valueOf("2027-01-04");
		withDeliveryMgr("allocation", rows, (mgr, con) -> {
			IPDAllocationTransaction transactions = Main.getBean(IPDAllocationTransaction.class);
			// the handheld sends the product alone (size and finishing method -1), the web the article
			assertEquals(5, transactions.getAllocationTransactionForTransactionType(fourth, -1, 11, 21, 3, -1, -1, 1, false).getID());
			// Size 5 differs from the stored size 4, so with the last flag set nothing matches and
			// null comes back.
			assertEquals(null, transactions.getAllocationTransactionForTransactionType(fourth, -1, 11, 21, 3, 5, 12, 1, true));
		});
	}

	@Test
	void theLastVisitOfADelayedEvenExchangeIsOnARouteStopOfItsDeliveryScheme() throws Exception {
		// the hospital is stop 1 of route 70 and stop 2 of route 90 on Mondays; only the latter delivers in scheme 25
		String[] rows = { "insert into ROUTE (ROUTE_ID, ROUTENUMBER, DRIVINGDAY_ID, PLANT_ID, ACTIVE) values (7, 70, 1, 1, 'Y'), (9, 90, 1, 1, 'Y')",
				"insert into ROUTESTOP (ROUTESTOP_ID, STOPNUMBER, ROUTE_ID, CUSTOMER_ID, DATEACTIVE) values (16, 1, 7, 6, DATE '2026-01-01'),"
						+ " (17, 2, 9, 6, DATE '2026-01-01')",
				"insert into DELIVERYSCHEMESPERSTOP (DAY_ID, CUSTOMER_ID, ROUTESTOP_ID, DELIVERYSCHEME_ID) values (1, 6, 17, 25)" };
		withDeliveryMgr("lastin", rows, (mgr, con) -> {
			// The customer is 6, the date is the 5th and the delivery scheme is 25. The result
			// list holds the route at index 0 and the date at index 1.
			ArrayList<?> last = Main.getBean(IPDRoute.class).getLastInRouteAndRouteStopAndDateOfCustomer(6, Date.valueOf("2027-01-05"), 1, -1, false, 1, true, 25);
			// Route 9 on the 4th wins: it is the only one of the two routes with a scheme-25 row
			// per stop, and the 4th is the Monday before the 5th.
			assertEquals("9 2027-01-04", ((Route) last.get(0)).getID() + " " + last.get(1));
		});
	}

	@Test
	void aNoteTakesTheInternalProcessingUnitOfTheCustomersActivityAtItsProcessBusinessUnit() throws Exception {
		String[] rows = { "insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (19, 'LINEN', 'Y')",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, ACTIVITY_ID, CODE, ACTIVE) values (20, 19, 'FLAT', 'Y')",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, ACTIVE) values (3, 'TOWEL', 20, 'Y')",
				// the customer's linen processed by business unit 1 internally at 5, by 2 at 8
				"insert into CUSTOMERACTIVITIES (PROCESSBUSINESSUNIT_ID, CUSTOMER_ID, ACTIVITY_ID, INTERNALPROCESSINGBU_ID) values (1, 6, 19, 5), (2, 6, 19, 8)" };
		// For process business unit 2, customer 6 and product 3, the activity row of unit 2 is
		// chosen. It gives internal unit 8 rather than unit 1's 5.
		withDeliveryMgr("internalbu", rows, (mgr, con) -> assertEquals(8, Main.getBean(IPDProduct.class).getInternalProcessingBusinessUnitForProduct(2, 6, 3)
				.getID()));
	}

	/**
	 * Two departments (numbers 5 and 6) have points 100 and 101 on one web order for the 4th. Web
	 * user 3 is linked to department 10 only, and web user 9 has no link.
	 */
	@Test
	void aWebUserLimitedToADepartmentSeesItAloneOfTheDepartmentsOfTheDaysWebOrders() throws Exception {
		String[] rows = { "insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (10, 6, 5), (11, 6, 6)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (100, 10), (101, 11)",
				"insert into WEBORDER (WEBORDER_ID, CUSTOMER_ID, DELIVERYDATE) values (50, 6, DATE '2027-01-04')",
				"insert into WEBORDERLINE (WEBORDERLINE_ID, WEBORDER_ID, DISTRIBUTIONPOINT_LINK_ID) values (51, 50, 100), (52, 50, 101)",
				// web user 3 is limited to department 5, web user 9 to none
				"insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, CUSTOMER_ID, WEBUSER_ID) values (30, 6, 3)",
				"insert into WEBUSERDEPARTMENT (DEPARTMENT_ID, WEBUSERCUSTOMER_ID) values (10, 30)" };
		long fourth = Date.valueOf("2027-01-04").getTime();
		withDeliveryMgr("webdepartments", rows, (mgr, con) -> {
			StockCountingMgr counting = Main.getBean(StockCountingMgr.class);
			// User 3 sees only department number 5. User 9, having no department limit, sees both
			// 5 and 6.
			assertEquals("[5] [5, 6]", counting.getAllWebOrderDepartmentsMinInfoForWeb(6, 3, fourth).stream().map(Department::getDepartmentNumber)
					.collect(Collectors.toList()) + " " + counting.getAllWebOrderDepartmentsMinInfoForWeb(6, 9, fourth).stream()
					.map(Department::getDepartmentNumber).collect(Collectors.toList()));
		});
	}

	/**
	 * Seeds five towel deliveries of 40, 3, 4, 4 and 4 at point 11 by unit 1, one delivery at
	 * another plant, and a stale average for point 99. It then refills the averages of plant 1.
	 */
	@Test
	void theDeliveryAveragesOfThePlantAreTheRoundedUpAveragesOfTheLatestFourDeliveries() throws Exception {
		// five deliveries of towels at distribution point 11 by business unit 1 of plant 1, the oldest (of 40) left out; one of another plant
		String[] rows = { "insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (2, 'OTHER', 2)",
				"insert into DELIVERYHISTORY (DELIVERYHISTORY_ID, DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID,"
						+ " AMOUNTDELIVERED, DELIVERYDATE, PROCESSBUSINESSUNIT_ID) values (1, 11, 3, 4, 12, 40, DATE '2027-01-04', 1),"
						+ " (2, 11, 3, 4, 12, 3, DATE '2027-01-11', 1), (3, 11, 3, 4, 12, 4, DATE '2027-01-18', 1), (4, 11, 3, 4, 12, 4, DATE '2027-01-25', 1),"
						+ " (5, 11, 3, 4, 12, 4, DATE '2027-02-01', 1), (6, 21, 3, 4, 12, 9, DATE '2027-02-01', 2)",
				"insert into DELIVERYAVERAGE (PLANT_ID, DISTRIBUTIONPOINT_ID, AVERAGEAMOUNT) values (1, 99, 1)" };
		withDeliveryMgr("average", rows, (mgr, con) -> {
			PlantProcess process = new PlantProcess();
			process.setPlant(new Plant(1));
			// The process only carries plant 1, which selects the deliveries of business units at
			// that plant.
			Main.getBean(IPDDeliveryAverage.class).processFillDeliveryAverage(process);
			// The four latest deliveries are 3, 4, 4 and 4, so 15 / 4 = 3.75 rounds up to 4 over 4
			// deliveries. The 40 is left out, plant 2's delivery is absent, and the old point-99
			// row is gone.
			assertEquals("1 11 3 4 12 4 4", query(con, "select PLANT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " AVERAGEAMOUNT, NUMBEROFDELIVERIES from DELIVERYAVERAGE"));
		});
	}

	/**
	 * Creates an active term FREE with a maximum of 250 and an inactive term OLD. It then lists
	 * terms with an active filter and without one.
	 */
	@Test
	void aDeliveryTermKeepsItsCodeAndMaximumAndTheActiveOnesAreListedAsTheTableAndTheComboAsk() throws Exception {
		withDeliveryMgr("terms", new String[0], (mgr, con) -> {
			DeliveryTerm free = new DeliveryTerm();
			free.setCode("FREE");
			free.setActive(true);
			// The maximum is set as an int but compared as the double 250.0 once loaded.
			free.setMaxNetOrderValue(250);
			DeliveryTerm old = new DeliveryTerm();
			old.setCode("OLD");
			mgr.genericCreate(free);
			mgr.genericCreate(old);
			// the transport costs of a sales order are charged up to the term's maximum net order value
			assertEquals(250.0, mgr.genericLoad(free.getID(), DeliveryTerm.class).getMaxNetOrderValue());
			// The active condition is given once as "Y" and once as Boolean.TRUE. Each form must
			// return only FREE.
			for (Object active : new Object[] { "Y", Boolean.TRUE }) {
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("active", 1, active, 9);
				assertEquals("FREE", codes(mgr.getAllDeliveryTerms(sc)));
			}
			// Null criteria lists both terms in the order they were created.
			assertEquals("FREE OLD", codes(mgr.getAllDeliveryTerms(null)));
		});
	}

	/**
	 * Seeds three cages, one each in stays 210, 220 and 230. It counts them with the stay
	 * condition in or not in a list.
	 */
	@Test
	void theContainerInquirySelectsTheContainersInOrNotInAListOfStays() throws Exception {
		// the seeded container stays 210, 220 and 230
		String[] rows = { "insert into CONTAINERTYPE (CONTAINERTYPE_ID, CODE) values (40, 'CAGE')",
				"insert into CONTAINER (CONTAINER_ID, PRIMARYID, CONTAINERTYPE_ID, STAY_ID) values (41, 'C41', 40, 210), (42, 'C42', 40, 220), (43, 'C43', 40, 230)" };
		withDeliveryMgr("inquiry", rows, (mgr, con) -> {
			// the tab of the containers at the customers (stays 210 and 220) and the tab of the others; an empty list holds none
			assertEquals("[2]", containers(mgr, 17, Arrays.asList(210L, 220L)));
			// Not in 210 and 220 leaves only the cage in 230.
			assertEquals("[1]", containers(mgr, 18, Arrays.asList(210L, 220L)));
			// An empty list with operator 17 matches no container, giving a count of 0.
			assertEquals("[0]", containers(mgr, 17, Collections.emptyList()));
			// An empty list with operator 18 matches all three cages.
			assertEquals("[3]", containers(mgr, 18, Collections.emptyList()));
		});
	}

	/**
	 * Seeds three activities, with OLD inactive, linked to business units 1 and 2.
	 */
	@Test
	void theBundlesReportListsTheActiveActivitiesOfTheBusinessUnit() throws Exception {
		String[] rows = { "insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (19, 'LINEN', 'Y'), (20, 'MATS', 'Y'), (21, 'OLD', 'N')",
				"insert into BUSINESSUNITACTIVITIES (ACTIVITY_ID, BUSINESSUNIT_ID) values (19, 1), (21, 1), (20, 2)" };
		withDeliveryMgr("activities", rows, (mgr, con) -> {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("businessUnitId", 1, Long.valueOf(1), 9);
			sc.addCondition("active", 1, "Y", 9);
			ArrayList<Activity> activities = mgr.genericGetAll(sc, Activity.class);
			// Unit 1 has LINEN and OLD, and the active filter drops OLD. MATS belongs to unit 2.
			assertEquals("1 LINEN", activities.size() + " " + activities.get(0).getCode());
		});
	}

	/**
	 * Creates a truck with two safety checks, reloads it, marks one check for deletion and updates
	 * it. Only the remaining check's row should then be left.
	 */
	@Test
	void aTruckKeepsItsSafetyChecksWithTheirFrequencyAndLosesTheOnesTakenOff() throws Exception {
		String[] rows = { "insert into SAFETYCHECK (SAFETYCHECK_ID, CODE, DESCRIPTION, ACTIVE, FREQUENCY) values (1, 'BRAKES', 'Brakes', 'Y', 1),"
				+ " (2, 'TYRES', 'Tyres', 'Y', 2)" };
		withDeliveryMgr("trucksafety", rows, (mgr, con) -> {
			Truck truck = new Truck();
			truck.setCode("T1");
			// The checks carry only their IDs. Their codes and frequencies come from the seeded
			// SAFETYCHECK rows when the truck is reloaded.
			truck.setAllSafetyChecks(new ArrayList<Object>(Arrays.asList(check(1, "2027-01-04"), check(2, null))));
			mgr.genericCreate(truck);
			Truck loaded = mgr.genericLoad(truck.getID(), Truck.class);
			StringBuilder checks = new StringBuilder();
			for (Object o : loaded.getAllSafetyChecks()) {
				SafetyCheckPerTruck sct = (SafetyCheckPerTruck) o;
				checks.append(sct.getSafetyCheck().getCode()).append(' ').append(sct.getSafetyCheck().getFrequency()).append(' ')
						.append(sct.getLastCheckDate()).append(", ");
			}
			// The tyre check has no date, so its null prints as "null".
			assertEquals("BRAKES 1 2027-01-04, TYRES 2 null, ", checks.toString());
			// stored again with the tyres taken off
			((SafetyCheckPerTruck) loaded.getAllSafetyChecks().get(1)).setDbFlag('D');
			mgr.genericUpdate(loaded);
			// Only check 1 remains. Its date column prints with a time part through getObject.
			assertEquals("1 2027-01-04 00:00:00.0", query(con, "select SAFETYCHECK_ID, LASTCHECKDATE from SAFETYCHECKPERTRUCK"));
		});
	}

	/**
	 * The sort batch contents of a Sunday stop moved to a Monday stop (a day not after today, whichever today is) go to the
	 * open batch of the Monday after the source batch's Sunday: the date shifts by 1 + 7 - 7 = 1 day.
	 */
	@Test
	void sortBatchContentsMovedToAnEarlierDrivingDayGoToTheBatchOfTheNextSuchDay() throws Exception {
		// Batch 20 is the Sunday (day 7, the 10th) and batch 21 the Monday (day 1, the 11th). Both
		// have batch number 3 at plant 1 and status 0. Contents 40 sit in batch 20 for route stop
		// 50.
		String[] rows = { "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, INSCANBASEDFORECAST) values (5, 500, 'Hospital', 'Y')",
				"insert into SORTBATCHDEFINITION (SORTBATCHDEFINITION_ID, PLANT_ID, DAY_ID, BATCHNUMBER, BYPASSSORTING, SHAREDBUFFERRAIL) "
						+ "values (30, 1, 1, 3, 'N', 'N')",
				"insert into SORTBATCH (SORTBATCH_ID, STATUS, BATCHDATE, PLANT_ID, BATCHNUMBER, DAY_ID, SHAREBUFFERRAIL, BYPASSSORTING, "
						+ "NUMBEROFGARMENTSNOINSCAN) values (20, 0, DATE '2027-01-10', 1, 3, 7, 'N', 'N', 0), (21, 0, DATE '2027-01-11', 1, 3, 1, 'N', 'N', 0)",
				"insert into SORTBATCHCONTENTS (SORTBATCHCONTENTS_ID, SORTBATCH_ID, ROUTESTOP_ID, EXPECTATIONLEVEL) values (40, 20, 50, 1)" };
		withDeliveryMgr("movesortbatch", rows, (mgr, con) -> {
			// The stops and routes exist only as objects here, carrying IDs, driving days and the
			// shared definition 30. Only the batches and contents are rows.
			RouteStop from = new RouteStop(50);
			from.setRoute(new Route(60));
			from.getRoute().setDrivingDay(new obvatia.bl.customer.Day(7));
			from.getRoute().setSortBatchDefinition(new SortBatchDefinition(30));
			RouteStop to = new RouteStop(51);
			to.setRoute(new Route(61));
			to.getRoute().setDrivingDay(new obvatia.bl.customer.Day(1));
			to.getRoute().setSortBatchDefinition(new SortBatchDefinition(30));
			// Customer 5 is the one seeded with INSCANBASEDFORECAST 'Y'.
			to.setCustomer(new obvatia.bl.customer.Customer(5));
			Main.getBean(DeliveryService.class).moveSortBatchContents(from, to, false);
			// Contents 40 now sit in batch 21 and point at route stop 51.
			assertEquals("21 51", query(con, "select SORTBATCH_ID, ROUTESTOP_ID from SORTBATCHCONTENTS"));
		});
	}

	/**
	 * Wraps a SafetyCheck holding only its ID. A null date string leaves the last check date null
	 * instead of parsing it.
	 */
	private static SafetyCheckPerTruck check(long safetyCheckID, String lastCheckDate) {
		SafetyCheckPerTruck sct = new SafetyCheckPerTruck();
		SafetyCheck check = new SafetyCheck();
		check.setID(safetyCheckID);
		sct.setSafetyCheck(check);
		sct.setLastCheckDate(lastCheckDate == null ? null : Date.valueOf(lastCheckDate));
		return sct;
	}

	/** @return the number of containers in (17) or not in (18) the stays, counted as the inquiry's grid counts them */
	private static String containers(DeliveryMgr mgr, int relOperator, java.util.List<Long> stays) throws Exception {
		// Operator 17 selects containers in the listed stays and 18 those not in them. The list is
		// copied into an ArrayList before it is added.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("stay", relOperator, new ArrayList<Long>(stays), 9);
		// Row 0 is given as the begin row.
		sc.setBeginRow(0);
		// The result's toString is compared, as in "[2]" for a list holding one count.
		return mgr.getAllDTOContainers(sc).toString();
	}

	/**
	 * Joins the codes of the terms with single spaces, casting each element to DeliveryTerm. An
	 * empty list gives "".
	 */
	private static String codes(ArrayList<?> terms) {
		StringBuilder sb = new StringBuilder();
		for (Object t : terms)
			sb.append(sb.length() == 0 ? "" : " ").append(((DeliveryTerm) t).getCode());
		return sb.toString();
	}

	/**
	 * Joins route numbers with single spaces, casting each element to Route, so "10 40" lists two
	 * routes.
	 */
	private static String numbers(ArrayList<?> routes) {
		StringBuilder sb = new StringBuilder();
		for (Object r : routes)
			sb.append(sb.length() == 0 ? "" : " ").append(((Route) r).getRouteNumber());
		return sb.toString();
	}
}
