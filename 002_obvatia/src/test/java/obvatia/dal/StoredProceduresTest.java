/*
 * Runs the Java stored procedures that the schema registers, and the delegates that call them,
 * against fresh in-memory H2 databases in Oracle mode, then checks the rows and files they leave
 * behind. Each test loads schema.sql into a database with a name of its own, seeds rows with plain
 * SQL through the helpers below, and reads results back through query, usually as a single listagg
 * row. Delegate calls sit between AppServer.startNestedTransaction, which is given a Transaction
 * on the test's own connection, and endNestedTransaction in a finally block. Calls that read the
 * user, business unit or workstation also need startNestedSession(session()) before the
 * transaction and endNestedSession after it. The helpers hard-code ids such as plant and business
 * unit 1, product 5, size 6, finishing method 7, distribution point 1, route 5 and log job 900, so
 * seeds and asserts must agree on them.
 */
package obvatia.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.PickList;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.PDContact;
import obvatia.dal.applicationaccess.PDPlantProcessNew;
import obvatia.dal.contract.PDContractPurchaseOrder;
import obvatia.dal.contract.PDEDI_I_ContractPO;
import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;
import obvatia.dal.customer.PDGeneralPriceList;
import obvatia.dal.customer.PDTemporaryDeliveryStop;
import obvatia.dal.delivery.PDDeliveryHistory;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.dal.garment.PDMobileDevice;
import obvatia.dal.garment.PDPickList;
import obvatia.dal.garment.PDPurchaseOrderHeader;
import obvatia.dal.garment.PDShipmentList;
import obvatia.dal.garment.PDStockRoom;
import obvatia.dal.scan.PDDeliveryScan;
import obvatia.dal.scan.PDScan;
import obvatia.dal.scan.PDUniqueItemRoute;
import obvatia.exceptions.UniqueOptimizedPickListException;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stored procedures written in Java and registered in the schema (H2, Oracle mode), called through the
 * delegates that hold their {call}: the delivery dates of a customer from its route controls, delivery
 * variations added to an open packing note, the planned data and the recalculated standard delivery amounts of
 * standard delivery lines, a delivery load initialized; the scheduled plant processes that run a procedure, the stock
 * room and purchasing jobs, and the exports and imports of outside systems.
 */
class StoredProceduresTest {

	/**
	 * Seeds one route with three drivings, two days back, tomorrow and in four days, and gives
	 * tomorrow's driving a stop of customer 1. It adds an open packing note of today for
	 * distribution point 100, then checks the route's clean and soil dates and the variations that
	 * are added to that packing note.
	 */
	@Test
	void proceduresRunThroughTheirDelegates() throws Exception {
		// NON_KEYWORDS lets H2 accept the schema's columns named VALUE, YEAR, MONTH and DAY; the
		// in-memory database procs lasts only as long as this connection stays open.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:procs;MODE=Oracle;NON_KEYWORDS=VALUE,YEAR,MONTH,DAY")) {
			// The script creates the tables and registers the procedures, and it also provides the
			// seed rows that the later inserts point to, such as plant 1.
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			// Every date here is relative to today, so the drivings and variations keep the same
			// position around the run date whatever day the test runs.
			LocalDate today = LocalDate.now();
			try (Statement stmt = con.createStatement()) {
				// Business unit 7 of plant 1 is the processing business unit of packing note 50
				// below.
				stmt.execute("insert into BUSINESSUNIT (BUSINESSUNIT_ID, PLANT_ID) values (7, 1)");
				// Route 5 of plant 1, marked active, reaches customer 1 at stop number 3 through
				// route stop 10.
				stmt.execute("insert into ROUTE (ROUTE_ID, PLANT_ID, ACTIVE) values (5, 1, 'Y')");
				stmt.execute("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER) values (10, 5, 1, 3)");
				// Driving 100, two days back, is the one the soil lookup returns as its planned
				// route control and last in date.
				stmt.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE) values (100, 5, DATE '" + today.minusDays(2) + "')");
				// Driving 101, tomorrow, is the next driving after today; both lookups give it as
				// the planned out route control.
				stmt.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE) values (101, 5, DATE '" + today.plusDays(1) + "')");
				// Driving 102 in four days also lies after today, so the asserts on 101 show that
				// the lookups take the nearest later driving.
				stmt.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE) values (102, 5, DATE '" + today.plusDays(4) + "')");
				// Only driving 101 gets a stop row; the soil lookup still returns driving 100,
				// which has no stop at all.
				stmt.execute("insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_LINK_ID) values (1001, 101, 10, 1)");
				// Packing note 50, dated today, for distribution point 100 and processing business
				// unit 7, is the note that today's variations are joined to.
				stmt.execute("insert into PACKINGNOTE (PACKINGNOTE_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, STATUS_ID, INVOICESTATUS, "
						+ "PROCESSBUSINESSUNIT_ID) values (50, 100, DATE '" + today + "', 610, 0, 7)");
				// Its one line, product 5 with size 6 and finishing method 7, starts at 2 varied
				// and 12 to be delivered.
				stmt.execute("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
						+ "FINISHINGMETHOD_ID, VARIATIONAMOUNT, TOBEDELIVEREDAMOUNT) values (500, 50, 5, 6, 7, 2, 12)");
				// Variation 1 adds 3 of product 5 today, so the line becomes 2+3=5 varied and
				// 12+3=15 to deliver.
				variation(stmt, 1, 5, 3, today);
				// Variation 2 is for product 8, which the note does not have, so it becomes a new
				// line of 4/4.
				variation(stmt, 2, 8, 4, today);
				// Variation 3 is for tomorrow, so it is not joined to today's note; it stays
				// unprocessed with no packing note.
				variation(stmt, 3, 8, 9, today.plusDays(1));
			}
			// Delegates find the connection through AppServer rather than through arguments, so
			// the nested transaction must be open before the first delegate call.
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDUniqueItemRoute pd = new PDUniqueItemRoute();
				// Clean lookup for customer 1 from today. The route stop, stop, driving and date
				// asserted below all come from the rows seeded above.
				UniqueItemRoute clean = pd.determineDeliveryDateRouteClean(1, 1, -1, -1, 0, Date.valueOf(today), -1, -1, "N", false);
				assertEquals(10, clean.getPlannedOutRS().getID());
				assertEquals(1001, clean.getLastOutStop().getID());
				assertEquals(101, clean.getPlannedOutRouteControl().getID());
				// The planned out date is the driving date of route control 101, tomorrow, and not
				// the today's date that was passed in.
				assertEquals(Date.valueOf(today.plusDays(1)), clean.getPlannedOutDate());
				// soil came in on the last driving before today and goes back on the next one
				UniqueItemRoute soil = pd.determineDeliveryDateRouteSoil(1, 1, -1, -1, 0, Date.valueOf(today), -1, -1, "N");
				// The planned driving is 100, two days back, while the planned out driving is 101,
				// tomorrow.
				assertEquals(100, soil.getPlannedRouteControl().getID());
				assertEquals(Date.valueOf(today.minusDays(2)), soil.getLastInDate());
				assertEquals(101, soil.getPlannedOutRouteControl().getID());

				// For distribution point 100 this joins today's unprocessed add-to-existing
				// variations to packing note 50 and marks them processed; variation 3, dated
				// tomorrow, is left as it is.
				new PDPlantProcessNew().processAddORDVToExistingPN(1);
				// listagg orders by product, so product 5's line comes first as 5/15, from 2+3 and
				// 12+3, and the new product 8 line follows as 4/4.
				assertEquals("5/15 4/4", query(con, "select listagg(VARIATIONAMOUNT || '/' || TOBEDELIVEREDAMOUNT, ' ') "
						+ "within group (order by PRODUCT_ID) from PACKINGNOTELINE where PACKINGNOTE_ID = 50"));
				// Variations 1 and 2 give 50Y. Variation 3 has a null packing note, which
				// Oracle-mode concatenation treats as empty, so only its N remains.
				assertEquals("50Y 50Y N", query(con, "select listagg(PACKINGNOTE_ID || PROCESSED, ' ') within group "
						+ "(order by DELIVERYVARIATIONS_ID) from DELIVERYVARIATIONS"));
			} finally {
				// Runs even when an assert fails, so AppServer's nesting stays balanced for the
				// tests that run after this one in the same JVM.
				AppServer.endNestedTransaction();
			}
		}
	}

	/**
	 * Inserts a variation for distribution point 100 with size 6 and finishing method 7, marked to
	 * be added to an existing packing note and not yet processed.
	 */
	private static void variation(Statement stmt, long id, long productID, int amount, LocalDate date) throws Exception {
		stmt.execute("insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
				+ "FINISHINGMETHOD_ID, AMOUNT, DELIVERYDATE, ADDTOEXISTINGPN, PROCESSED) values (" + id + ", 100, " + productID
				+ ", 6, 7, " + amount + ", DATE '" + date + "', 'Y', 'N')");
	}

	/**
	 * Returns the first column of the first row only, so the callers fold many rows into one with
	 * listagg or count. With no row at all, getString throws an SQLException; an aggregate without
	 * group by always yields its one row.
	 */
	private static String query(Connection con, String sql) throws Exception {
		try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}

	/** Two standard delivery lines of the plant's customer: only the one whose standard delivery allows it gets the planned data. */
	@Test
	void plannedDataTakesThePreviousYearsDeliveries() throws Exception {
		// The database named planned is separate from those of the other tests, so rows seeded
		// elsewhere never reach it.
		try (Connection con = database("planned")) {
			// The previous calendar year; deliveries on its first and its last day count, and
			// those one day outside it do not.
			int prevYear = LocalDate.now().getYear() - 1;
			try (Statement stmt = con.createStatement()) {
				standardDeliveryLine(stmt, 1, 1, 'N');
				standardDeliveryLine(stmt, 2, 0, 'N');
				// For distribution point 1, the 5 on the year's first day and the 7 on its last
				// day sum to 12.
				history(stmt, 1, 5, LocalDate.of(prevYear, 1, 1));
				history(stmt, 1, 7, LocalDate.of(prevYear, 12, 31));
				// The 100 one day after the year and the 50 one day before it fall outside the
				// year and add nothing.
				history(stmt, 1, 100, LocalDate.of(prevYear + 1, 1, 1));
				history(stmt, 1, 50, LocalDate.of(prevYear - 1, 12, 31));
				history(stmt, 2, 9, LocalDate.of(prevYear, 6, 1));
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				new PDDeliveryHistory().processDeliveredQuantitiesPlannedData(1, 1, 9);
			} finally {
				AppServer.endNestedTransaction();
			}
			assertEquals("1:12/" + prevYear + " 2:/", query(con, "select listagg(PRODUCTLISTPERDISTRIBPOINT_ID || ':' || DELQTYPREVYEAR "
					+ "|| '/' || PREVYEAR, ' ') within group (order by PRODUCTLISTPERDISTRIBPOINT_ID) from PRODUCTLISTPERDISTRIBPOINT"));
		}
	}

	/**
	 * The marked line's daily amounts become the delivered quantity per delivery date of the last 24 weeks, the other line keeps
	 * its amounts (process 128); the norm stock of a line marked for it becomes the quantity used in the consumption days (127).
	 */
	@Test
	void markedStandardDeliveryLinesTakeTheAverageDelivered() throws Exception {
		try (Connection con = database("stddel")) {
			LocalDate today = LocalDate.now();
			try (Statement stmt = con.createStatement()) {
				standardDeliveryLine(stmt, 1, 0, 'Y');
				standardDeliveryLine(stmt, 2, 0, 'N');
				// The deliveries of 10 yesterday and 8 three weeks ago fall in the last 24 weeks;
				// the 100 from 25 weeks ago does not.
				history(stmt, 1, 10, today.minusDays(1));
				history(stmt, 1, 8, today.minusWeeks(3));
				// The history counter starts at 1 for each new database's rows, so the hand-picked
				// ID 99 below stays clear of it.
				history(stmt, 1, 100, today.minusWeeks(25));
				// a delivery date of the distribution point without the product
				stmt.execute("insert into DELIVERYHISTORY (DELIVERYHISTORY_ID, DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
						+ "FINISHINGMETHOD_ID, AMOUNTDELIVERED, DELIVERYDATE) values (99, 1, 77, 6, 7, 4, DATE '" + today.minusWeeks(2) + "')");
			}
			// Called straight through JDBC rather than a delegate: three numeric inputs 1, 1 and
			// 9, and an out parameter in the fourth place that is registered as NUMERIC.
			try (CallableStatement call = con.prepareCall("{call recalculatestddeliveryqty(?, ?, ?, ?)}")) {
				call.setLong(1, 1);
				call.setLong(2, 1);
				call.setLong(3, 9);
				call.registerOutParameter(4, Types.NUMERIC);
				call.execute();
				// An out value of 0 is what this successful run returns.
				assertEquals(0, call.getInt(4));
			}
			assertEquals("1:6 1:6 2:3 2:3", query(con, "select listagg(STANDARDDELIVERYLINE_ID || ':' || AMOUNT, ' ') within group "
					+ "(order by STANDARDDELIVERYLINE_ID, DAY_ID) from STANDARDDELIVERYAMOUNT"));
			// the norm stock of the line marked for it: 18 delivered in 24 weeks, used in 28 consumption days
			try (Statement stmt = con.createStatement()) {
				sql(stmt, "update STANDARDDELIVERYLINE set RECALCULATEMINSTOCKQTY = 'Y' where STANDARDDELIVERYLINE_ID = 1",
						"update STANDARDDELIVERY set CONSUMPTIONDAYS = 28", "insert into NORMSTOCKAMOUNT (PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, AMOUNT) values (1, 1, 9)",
						"insert into NORMSTOCKAMOUNT (PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, AMOUNT) values (2, 1, 9)");
			}
			// Same parameter shape and out code as the delivery recalculation above.
			try (CallableStatement call = con.prepareCall("{call recalculatenormstockqty(?, ?, ?, ?)}")) {
				call.setLong(1, 1);
				call.setLong(2, 1);
				call.setLong(3, 9);
				call.registerOutParameter(4, Types.NUMERIC);
				call.execute();
				assertEquals(0, call.getInt(4));
			}
			assertEquals("1:3/9 2:9/", query(con, "select listagg(PRODUCTLISTPERDISTRIBPOINT_ID || ':' || AMOUNT || '/' || PREVIOUSAMOUNT, ' ') within group "
					+ "(order by PRODUCTLISTPERDISTRIBPOINT_ID) from NORMSTOCKAMOUNT"));
		}
	}

	/** A new delivery load becomes initialized by the user; a load already outscanning keeps its status. */
	@Test
	void deliveryLoadIsInitialized() throws Exception {
		try (Connection con = database("load")) {
			try (Statement stmt = con.createStatement()) {
				// Load 1 is the new load at status 1, and load 2 is the one at status 3 that must
				// keep its status.
				stmt.execute("insert into DELIVERYLOAD (DELIVERYLOAD_ID, STATUS) values (1, 1)");
				stmt.execute("insert into DELIVERYLOAD (DELIVERYLOAD_ID, STATUS) values (2, 3)");
			}
			// One prepared call serves both loads, with its parameters set again before each
			// execute; the second parameter, 9, comes back as the initializing user.
			try (CallableStatement call = con.prepareCall("{call guaranteedminimumdelivery.initializedeliveryload(?, ?)}")) {
				for (long id = 1; id <= 2; id++) {
					call.setLong(1, id);
					call.setLong(2, 9);
					call.execute();
				}
			}
			// Load 1 moves to status 2 with user 9 and a timestamp. Load 2 stays at 3 with
			// neither, so NVL2 gives N and the null user concatenates as empty.
			assertEquals("1:2/9/Y 2:3//N", query(con, "select listagg(DELIVERYLOAD_ID || ':' || STATUS || '/' || INITIALIZATIONSYSTEMUSER_ID "
					+ "|| '/' || NVL2(INITIALIZATIONTIMESTAMP, 'Y', 'N'), ' ') within group (order by DELIVERYLOAD_ID) from DELIVERYLOAD"));
		}
	}

	/**
	 * Opens an in-memory database under the given name and loads the schema into it. The caller
	 * owns the connection; since the URL sets no DB_CLOSE_DELAY, closing it drops the database.
	 */
	private Connection database(String name) throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=Oracle;NON_KEYWORDS=VALUE,YEAR,MONTH,DAY");
		RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
				StandardCharsets.UTF_8));
		return con;
	}

	/**
	 * Customer, department, distribution point, standard delivery (allowing planned data or not), product line (product
	 * 5, size 6, finishing method 7) and standard delivery line (marked to be recalculated or not, with an amount of 3
	 * on two days), all with the same ID, of the seeded business unit of plant 1.
	 */
	private static void standardDeliveryLine(Statement stmt, long id, int allowPlannedData, char recalculate) throws Exception {
		// Default business unit 1 is the one that the schema script seeds.
		stmt.execute("insert into CUSTOMER (CUSTOMER_ID, DEFAULTBUSINESSUNIT_ID) values (" + id + ", 1)");
		stmt.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (" + id + ", " + id + ")");
		stmt.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (" + id + ", " + id + ")");
		// allowPlannedData goes into the SQL unquoted, as a number: 1 allows planned data and 0
		// does not.
		stmt.execute("insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, ALLOWRECALCPLANNEDDATA) values (" + id
				+ ", " + id + ", " + allowPlannedData + ")");
		stmt.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, "
				+ "SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (" + id + ", " + id + ", 5, 6, 7)");
		// The active range, from the year 2000 to 2999, covers any day the test is run on;
		// recalculate goes in as a quoted one-letter flag.
		stmt.execute("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERDISTRIBPOINT_ID, "
				+ "DATEACTIVE, DATEINACTIVE, RECALCULATESTDDELIVERYQTY) values (" + id + ", " + id + ", " + id
				+ ", DATE '2000-01-01', DATE '2999-12-31', '" + recalculate + "')");
		// Days 1 and 2 each get an amount of 3, which the recalculation asserts start from.
		for (int day = 1; day <= 2; day++)
			stmt.execute("insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT) values (" + id + ", " + day + ", 3)");
	}

	/**
	 * The counter for DELIVERYHISTORY ids is static and never reset, so ids keep rising across the
	 * tests of the class; since each test gets a new database, they only need to be unique within
	 * one database.
	 */
	private static int historyID;

	/** A delivery of product 5 (size 6, finishing method 7) to the distribution point. */
	private static void history(Statement stmt, long distributionPointID, int amount, LocalDate date) throws Exception {
		// The pre-increment makes the first id 1; amount and date are the only columns the callers
		// vary besides the distribution point.
		stmt.execute("insert into DELIVERYHISTORY (DELIVERYHISTORY_ID, DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
				+ "FINISHINGMETHOD_ID, AMOUNTDELIVERED, DELIVERYDATE) values (" + (++historyID) + ", " + distributionPointID + ", 5, 6, 7, "
				+ amount + ", DATE '" + date + "')");
	}

	/** Runs the statements. */
	private static void sql(Statement stmt, String... statements) throws Exception {
		// Runs the statements in order on the one Statement; the first one that fails throws and
		// the rest are skipped.
		for (String s : statements)
			stmt.execute(s);
	}

	/**
	 * A SQL date literal for today plus the given number of days, negative for the past; day(-1)
	 * is yesterday, spliced straight into insert text.
	 */
	private static String day(int days) {
		return "DATE '" + LocalDate.now().plusDays(days) + "'";
	}

	/** A session of the system user in the seeded business unit of plant 1, as the delegates read it. */
	private static Session session() throws Exception {
		Session session = new Session();
		// System user 1, business unit 1 of plant 1, and workstation 1; the workstation is what
		// the scrutiny log job below records.
		session.setSysUserProfile(new SysUserProfile(1));
		BusinessUnit bu = new BusinessUnit(1);
		bu.setPlant(new Plant(1));
		session.setBusinessUnit(bu);
		session.setWorkstation(new Workstation(1));
		return session;
	}

	/** Plant process 1 of plant 1 with its log job 900, as the scheduler hands it to the plant process delegate. */
	private static PlantProcess plantProcess(Statement stmt) throws Exception {
		// Log job 900 must exist as a row, because StoredProcedures.logPart adds parts to job 900
		// in the tests that use it.
		sql(stmt, "insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID) values (1, 1)",
				"insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANT_ID, PLANTPROCESS_ID) values (900, 1, 1)");
		// The object mirrors the rows just inserted: plant process 1, plant 1 and log job 900.
		PlantProcess pp = new PlantProcess(1);
		pp.setPlant(new Plant(1));
		pp.setAbsLogProcessJob(new AbsLogProcessJob(900));
		return pp;
	}

	/**
	 * Customer 1 (number 100) of plant 1 with department, distribution point 1 and route 5, driven tomorrow (route control
	 * 101, stop 1001) and the day after (102, stop 1002 of customer 2); the seed's stays 120 (at the customer) and 130 (laundry).
	 */
	private static void customerOnRoute(Statement stmt) throws Exception {
		// Customer 1 charges loss for pool items after 10 days, which splits the delivery test's
		// garments: the one 20 days out is charged and the one 3 days out is not. Route controls
		// 101 and 102 start at scrutiny status 10, and stop 1002 has no route stop.
		sql(stmt, "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CHARGELOSSFORPOOLITEMS, CHARGELOSSUNIQUEPOOLDAYS) "
						+ "values (1, 100, 'North', 1, 1, 10)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (2, 200, 'South', 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (1, 1, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (1, 1, 1)",
				"insert into ROUTE (ROUTE_ID, PLANT_ID, ACTIVE, ROUTENUMBER) values (5, 1, 'Y', 12)",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER, SORTSEQUENCE) values (10, 5, 1, 3, 'A7')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, SCRUTINYSTATUS) values (101, 5, 1, " + day(1) + ", 10)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, SCRUTINYSTATUS) values (102, 5, 1, " + day(2) + ", 10)",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_LINK_ID, STOPNUMBER) values (1001, 101, 10, 1, 3)",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER) values (1002, 102, 2, 4)");
	}

	/**
	 * Inserts a pool garment (POOLITEM 1) of business unit 1 and customer 1, with product 5, size
	 * 6 and finishing method 7, at the given stay. more and values are spliced in as they are:
	 * more lists extra columns, each with a leading comma, and values gives as many values in the
	 * same form; both are empty together.
	 */
	private static void garment(Statement stmt, long id, String code, long stay, String more, String values) throws Exception {
		sql(stmt, "insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID, RELATEDCUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "STAY_ID, POOLITEM" + more + ") values (" + id + ", '" + code + "', 1, 1, 5, 6, 7, " + stay + ", 1" + values + ")");
	}

	/**
	 * The scheduled plant processes of the deliveries: loss for pool (118) charges the pool garment too long at the customer
	 * at its replacement price and credits a charged one that came back; late delivery variations move to the next driving;
	 * scrutiny (119) stops a stop with an unchecked variation and approves the others, and the stops table's scrutiny
	 * approves a chosen stop once its variation is approved; the weight-based delivery history
	 * (129) sums a packing note's containers; the delivery efficiency check (132) logs the customer below its minimum;
	 * charge to product (134) makes a packing note of yesterday's unbilled outscans; delivery loads (148) are made for the
	 * next driving with the wearer's inventory; the buffer snapshot (136) counts the garments per buffer.
	 */
	@Test
	void scheduledDeliveryProcesses() throws Exception {
		// Both the connection and the statement close at the end; the statement also seeds between
		// delegate calls inside the transaction.
		try (Connection con = database("deliveryprocesses"); Statement stmt = con.createStatement()) {
			PlantProcess pp = plantProcess(stmt);
			customerOnRoute(stmt);
			// Customer 1's replacement price of 12.5 for product 5 is the amount that garment 1's
			// loss is charged at.
			sql(stmt, "insert into CUSTOMERREPLACEMENTPRICE (CUSTOMERREPLACEMENTPRICE_ID, PRICE, STARTDATE, CUSTOMER_ID, PRODUCT_ID) "
					+ "values (1, 12.5, DATE '2000-01-01', 1, 5)");
			// Garment 1 has been at the customer (stay 120) for 20 days, which is more than
			// customer 1's 10 days.
			garment(stmt, 1, "A1", 120, ", LASTOUTSCANDATE", ", " + day(-20));
			// Garment 2 has been at the customer for 3 days only, so it gets no loss row.
			garment(stmt, 2, "A2", 120, ", LASTOUTSCANDATE", ", " + day(-3));
			// Garment 3 is back at the laundry (stay 130), inscanned yesterday after 30 days out.
			garment(stmt, 3, "A3", 130, ", LASTOUTSCANDATE, LASTINSCANDATE", ", " + day(-30) + ", " + day(-1));
			// Garment 3 already has a charged loss of 7 from five days ago. Variation 1 is late
			// and unprocessed, variation 2 is processed, and variation 3 is tomorrow's at scrutiny
			// 11. Packing note 50 of yesterday delivered 5. The two containers, the efficiency
			// check, the delivery scans, the wearer's inventory of 4 and the buffer scans feed the
			// later processes.
			sql(stmt, "insert into UNIQUEITEMLOSS (UNIQUEITEMLOSS_ID, UNIQUEITEM_LINK_ID, CUSTOMER_LINK_ID, LOSSSTATUS, LOSSAMOUNT, LOSSCHARGEDATE) "
					+ "values (10, 3, 1, 1, '7', " + day(-5) + ")",
					"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, PROCESSED, DELIVERYDATE) values (1, 1, 'N', " + day(-2) + ")",
					"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, PROCESSED, DELIVERYDATE) values (2, 1, 'Y', " + day(-2) + ")",
					"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, PROCESSED, DELIVERYDATE, SCRUTINYSTATUS) values (3, 1, 'N', "
							+ day(1) + ", 11)",
					"insert into PACKINGNOTE (PACKINGNOTE_ID, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID, DELIVERYDATE) values (50, 1, 1, " + day(-1) + ")",
					"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, DELIVEREDAMOUNT) values (500, 50, 5, 5)",
					"insert into PACKINGNOTECONTAINER (PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT, PRICE, AMOUNT) "
							+ "values (1, 50, 4, 12, 2, 1.5, '15')",
					"insert into PACKINGNOTECONTAINER (PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT, PRICE, AMOUNT) "
							+ "values (2, 50, 4, 8, 1, 1.5, '10.5')",
					"insert into CUSTOMEREFFICIENCYCHECK (CUSTOMER_ID, CHECKACTIVE, MINITEMSPERDELIVERY) values (1, 'Y', 20)",
					"insert into DELIVERYSCAN (UNIQUEITEM_LINK_ID, BUSINESSUNIT_ID, DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
							+ "FINISHINGMETHOD_ID, SCANTIMESTAMP) values (1, 1, 1, 5, 6, 7, " + day(-1) + ")",
					"insert into DELIVERYSCAN (UNIQUEITEM_LINK_ID, BUSINESSUNIT_ID, DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
							+ "FINISHINGMETHOD_ID, SCANTIMESTAMP) values (2, 1, 1, 5, 6, 7, " + day(-1) + ")",
					"insert into DELIVERYSCAN (UNIQUEITEM_LINK_ID, BUSINESSUNIT_ID, DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
							+ "FINISHINGMETHOD_ID, SCANTIMESTAMP) values (3, 1, 1, 5, 6, 7, CURRENT_TIMESTAMP)",
					"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE) values (3, 1, 'DP3')",
					"insert into WEARER (WEARER_ID, WEARERNUMBER, CUSTOMER_ID) values (1, 77, 1)",
					"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, DISTRIBUTIONPOINT_ID, WEARER_ID, DELIVERYPOINT_ID) values (1, 1, 1, 3)",
					"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, MAXINVENTORY, DATEACTIVE) "
							+ "values (1, 1, 5, 6, 4, DATE '2000-01-01')",
					"insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID) values (3, 1)",
					"insert into UNIQUEITEMBUFFERINFO (UNIQUEITEMBUFFERINFO_ID, UNIQUEITEM_ID, PLANT_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID) values (1, 1, 1, 5, 6)",
					"insert into PRODUCTIONPROCESSSCAN (UNIQUEITEM_LINK_ID, TOPRODPROCESSBUFFER_ID, SCANTIMESTAMP) values (1, 8, " + day(-1) + ")",
					"insert into PRODUCTIONPROCESSSCAN (UNIQUEITEM_LINK_ID, TOPRODPROCESSBUFFER_ID, SCANTIMESTAMP) values (1, 9, CURRENT_TIMESTAMP)");
			// The session is started before the transaction and ended after it, in reverse order.
			AppServer.startNestedSession(session());
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDPlantProcessNew pd = new PDPlantProcessNew();
				// Garment 1 gets a loss of status 0 at its replacement price 12.5 with no credit,
				// and garment 2 gets none. Garment 3's charged loss of 7 is credited in full with
				// status 2, since the garment came back yesterday.
				pd.processUpdateDeliveryDate(1);
				assertEquals("1:0/12.5/ 3:2/7/7", query(con, "select listagg(UNIQUEITEM_LINK_ID || ':' || LOSSSTATUS || '/' || LOSSAMOUNT || '/' || CREDITAMOUNT, "
						+ "' ') within group (order by UNIQUEITEM_LINK_ID) from UNIQUEITEMLOSS"));
				// Variation 1, unprocessed and dated two days back, moves to tomorrow, the next
				// driving; variation 2, already processed, keeps its old date.
				pd.processUpdateDeliveryVariationsLLG(1);
				assertEquals(LocalDate.now().plusDays(1) + " " + LocalDate.now().minusDays(2), query(con, "select listagg(TO_CHAR(DELIVERYDATE, 'YYYY-MM-DD'), "
						+ "' ') within group (order by DELIVERYVARIATIONS_ID) from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID < 3"));
				// Stop 1001, on tomorrow's driving 101, belongs to customer 1, whose distribution
				// point has variation 3 at the unchecked status 11. That stop gets 21 and its
				// driving stays at 10, while stop 1002 and driving 102 become 30.
				pd.processScrutiny(1, 1);
				assertEquals("101:10 102:30 1001:21 1002:30", query(con, "select listagg(ID || ':' || CAST(S AS INT), ' ') within group (order by ID) from ("
						+ "select STOP_ID ID, SCRUTINYSTATUS S from STOP union all select ROUTECONTROL_ID, SCRUTINYSTATUS from ROUTECONTROL)"));
				// the stops table's scrutiny of chosen stops, logged in a job of its own that it returns
				sql(stmt, "update DELIVERYVARIATIONS set SCRUTINYSTATUS = 30 where DELIVERYVARIATIONS_ID = 3");
				// Only stop 1001 is passed. The returned id is the new log job, which stores 366
				// as its DIALOG_ID and takes its workstation from the session.
				long job = pd.processScrutiny(new long[] { 1001 }, 0, 366, false);
				assertEquals("30 366 1", query(con, "select (select CAST(SCRUTINYSTATUS AS INT) from STOP where STOP_ID = 1001) || ' ' || DIALOG_ID || ' ' "
						+ "|| WORKSTATION_ID from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID = " + job));
				// Packing note 50's two containers give nets of 12−2=10 and 8−1=7, 17 in all, and
				// amounts of 15 and 10.5, 25.5 in all; both containers are linked to the new
				// history row.
				pd.processFillWeightBasedDeliveryHistory(1, 1, 1);
				assertEquals("17/25.5/2", query(con, "select NETWEIGHT || '/' || AMOUNT || '/' || (select count(*) from PACKINGNOTECONTAINER C "
						+ "where C.WEIGHTBASEDDELHISTORY_ID = H.WEIGHTBASEDDELHISTORY_ID) from WEIGHTBASEDDELHISTORY H"));
				// Customer 1 has the check on with a minimum of 20. Its only packing note line
				// delivered 5, so the log reads 5.0 items per delivery; this runs before the
				// charge to product makes another packing note.
				pd.processDeliveryEfficiencyCheck(1);
				assertEquals("Customer 100 North: 5.0 items per delivery, minimum 20", query(con, "select MESSAGE from ABSLOG where LOGSOURCE = 'CUSTOMERS_CHECK'"));
				// Yesterday's delivery scans of garments 1 and 2 become one line of product 5,
				// size 6 and finishing method 7, with 2 delivered, on a new note of origin 15, and
				// both scans point to it. Garment 3's scan from today is left out.
				pd.processChargeToProductDaily(pp);
				assertEquals("15:5/6/7/2 2", query(con, "select PN.ORIGIN || ':' || PNL.PRODUCT_ID || '/' || PNL.SIZEDEFINITION_ID || '/' || PNL.FINISHINGMETHOD_ID "
						+ "|| '/' || PNL.DELIVEREDAMOUNT || ' ' || (select count(*) from DELIVERYSCAN where PACKINGNOTE_ID = PN.PACKINGNOTE_ID) from PACKINGNOTE PN, "
						+ "PACKINGNOTELINE PNL where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PN.ORIGIN = 15"));
				// The load for delivery point DP3 is coded with the date of the next driving,
				// tomorrow's route control 101. Its detail for wearer inventory 1 asks for the
				// maximum of 4 and counts 1 personalized garment, garment 3, which is tied to the
				// wearer's employment.
				pd.processGenerateDeliveryLot(pp);
				assertEquals("DP3 " + LocalDate.now().plusDays(1) + "/1: 1/4/1", query(con, "select L.CODE || '/' || L.STATUS || ': ' || D.WEARERINVENTORY_ID "
						+ "|| '/' || D.TODELIVERQUANTITY || '/' || D.PERSONALIZEDAVAILABLEQTY from DELIVERYLOAD L, DELIVERYLOADDETAIL D "
						+ "where D.DELIVERYLOAD_ID = L.DELIVERYLOAD_ID"));
				// Garment 1 was scanned into buffer 8 yesterday and into buffer 9 now; only the
				// latest scan counts, so buffer 9 holds 1 of product 5, size 6.
				pd.processFillProdProcBufferSnapshot(pp);
				assertEquals("9/5/6/1", query(con, "select PRODUCTIONPROCESSBUFFER_ID || '/' || PRODUCT_LINK_ID || '/' || SIZEDEFINITION_LINK_ID || '/' || QUANTITY "
						+ "from PRODPROCBUFFERSNAPSHOT"));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}

	/**
	 * The stock room and purchasing jobs: slow and fast movers (process 120) by what left stock; an open clean-room charge
	 * whose program ended is completed (123); the optimized pick list takes the work orders' pool reservations of the area
	 * once; the requisitions of the stock room are linked to the work order lines and split into purchase orders per
	 * supplier; a new order loses its box rounding; a shipment list gives its customs file and is received; an order goes
	 * out by EDI; a work order out of service gives a contact.
	 */
	@Test
	void stockRoomAndPurchasingJobs(@TempDir Path folder) throws Exception {
		try (Connection con = database("stockroom"); Statement stmt = con.createStatement()) {
			// The log job 900 it inserts is what logPart adds a part to below; the returned
			// PlantProcess is not needed in this test.
			plantProcess(stmt);
			// merge with a key keeps one row per name and plant whether or not the schema already
			// seeds it, and points the purchase order export at the temporary folder.
			sql(stmt, "merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('EXPDIRPURCHASEORDER', 1, 'GARMENT', '"
					+ folder + "', 'S')",
					"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, DEFAULTBUSINESSUNIT_ID) values (1, 100, 1)",
					"insert into PRODUCT (PRODUCT_ID, CODE) values (5, 'JACKET')", "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (6, 'L')",
					"insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID) values (1, 'S1', 1)");
			// Three stock definitions of product 5 in stock room 1, each with one grade
			// reservation whose id is 1 followed by the index: 11, 12 and 13.
			for (int i = 1; i <= 3; i++)
				sql(stmt, "insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID) values (" + i + ", 1, 5)",
						"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID) values (1" + i + ", " + i + ")");
			// Reservation 11 lost 90 and reservation 12 lost 10 ten days ago, while reservation 13
			// only received 50. Charge C1's program ended an hour ago and C2's ends in an hour.
			// Work order 7001 reserves from 11 and 12, location 31 in area A holds 4 of
			// reservation 11, and there are three requisitions for two suppliers.
			sql(stmt, "insert into STOCKTRANSACTION (STOCKTRANSACTION_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY, TRANSACTIONDATE) values (1, 11, -90, " + day(-10) + ")",
					"insert into STOCKTRANSACTION (STOCKTRANSACTION_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY, TRANSACTIONDATE) values (2, 12, -10, " + day(-10) + ")",
					"insert into STOCKTRANSACTION (STOCKTRANSACTION_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY, TRANSACTIONDATE) values (3, 13, 50, " + day(-5) + ")",
					"insert into STERILIZATIONRUN (STERILIZATIONRUN_ID, CHARGETYPE, STATUS, BUSINESSUNIT_ID, CHARGENUMBER, PROGRAMENDTIME) "
							+ "values (1, 1, 0, 1, 'C1', CURRENT_TIMESTAMP - INTERVAL '1' HOUR)",
					"insert into STERILIZATIONRUN (STERILIZATIONRUN_ID, CHARGETYPE, STATUS, BUSINESSUNIT_ID, CHARGENUMBER, PROGRAMENDTIME) "
							+ "values (2, 1, 0, 1, 'C2', CURRENT_TIMESTAMP + INTERVAL '1' HOUR)",
					"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, STATUS_ID, PROCESSINGSTOCKROOM_ID) values (1, 7001, 981, 1)",
					"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUANTITYORDERED) values (1, 1, 5, 6, 3)",
					"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUANTITYORDERED) values (2, 1, 5, 9, 1)",
					"insert into WORKORDERLINERESERVATION (WORKORDERLINE_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QUANTITY) values (1, 11, 2, 2)",
					"insert into WORKORDERLINERESERVATION (WORKORDERLINE_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QUANTITY) values (2, 11, 2, 1)",
					"insert into WORKORDERLINERESERVATION (WORKORDERLINE_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QUANTITY) values (2, 12, 1, 1)",
					"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, AREACODE, PICKINGSEQUENCE) values (31, 1, 'A', 5)",
					"insert into STOCKQUANTITY (STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYUNIQUE) values (11, 31, 4)",
					"insert into PURCHASEREQUISITION (PURCHASEREQUISITION_ID, STOCKROOM_ID, SUPPLIER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QTYTOORDER, PURCHASEPRICE) "
							+ "values (1, 1, 8, 5, 6, 10, 2)",
					"insert into PURCHASEREQUISITION (PURCHASEREQUISITION_ID, STOCKROOM_ID, SUPPLIER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QTYTOORDER, PURCHASEPRICE) "
							+ "values (2, 1, 8, 5, 7, 5, 2)",
					"insert into PURCHASEREQUISITION (PURCHASEREQUISITION_ID, STOCKROOM_ID, SUPPLIER_ID, PRODUCT_ID, QTYTOORDER, PURCHASEPRICE) values (3, 1, 9, 5, 1, 4)",
					"insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, STOCKROOM_ID, SUPPLIER_ID, STATUS_ID, BUSINESSUNIT_ID) "
							+ "values (60, 60, 1, 8, 502, 1)",
					"insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, STOCKROOM_ID, STATUS_ID) values (61, 61, 1, 503)",
					"insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUANTITYORDERED, "
							+ "QUANTITYORDEREDSTOCK, PURCHASEPRICE) values (601, 60, 5, 6, 12, 10, 2)",
					"insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, QUANTITYORDERED, QUANTITYORDEREDSTOCK) values (611, 61, 12, 10)",
					"insert into SHIPMENTLIST (SHIPMENTLIST_ID, SHIPMENTLISTNUMBER, STATUS_ID) values (70, 4, 2002)",
					"insert into SHIPMENTLISTLINE (SHIPMENTLISTLINE_ID, QUANTITYSHIPPED, SHIPMENTLIST_ID, WORKORDERLINE_ID) values (1, '3', 70, 1)");
			AppServer.startNestedSession(session());
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				// Only stock that left counts: definition 1, with 90 out, ranks 2, definition 2,
				// with 10 out, ranks 1, and definition 3, with only stock received, ranks 1.
				new PDPlantProcessNew().processDetermineSlowFastMovers(1);
				assertEquals("1:2 2:1 3:1", query(con, "select listagg(STOCKDEFINITIONPERITEM_ID || ':' || PRODUCTCONSUMPTIONRANKING, ' ') within group "
						+ "(order by STOCKDEFINITIONPERITEM_ID) from STOCKDEFINITIONPERITEM"));
				// The second parameter is a log part that StoredProcedures.logPart opens on job
				// 900; the procedure's message lands in ABSLOGPROCESSJOBLINE.
				try (CallableStatement call = con.prepareCall("{call autocompletecleanroomcharges(?, ?, ?)}")) {
					call.setLong(1, 1);
					call.setLong(2, StoredProcedures.logPart(con, 900L, "AutoCompleteCleanroomCharges", 1L));
					call.setLong(3, 1);
					call.execute();
				}
				// C1 gets status 1 and C2 stays at 0; the scalar subselect needs exactly one log
				// line, so a second message would make this query fail.
				assertEquals("C1:1 C2:0 Clean-room charge C1 completed", query(con, "select listagg(CHARGENUMBER || ':' || CAST(STATUS AS INT), ' ') within group "
						+ "(order by CHARGENUMBER) || ' ' || (select MESSAGE from ABSLOGPROCESSJOBLINE) from STERILIZATIONRUN"));

				PickList pickList = new PDPickList().generateUniqueOptimizedPickListFromPool(1, 1, "A", -1);
				assertEquals(1, pickList.getPicklistNumber());
				// One line of 3 for reservation 11 is picked from location 31, which holds 4, and
				// records its two work order lines as origins.
				assertEquals("A: 1/11/3/31/3 origins 2", query(con, "select PL.AREACODE || ': ' || PLL.LINENUMBER || '/' || PLL.STOCKRESERVATIONPERGRADE_ID || '/' "
						+ "|| PLL.QTYTOPICK || '/' || L.STOCKROOMLOCATION_ID || '/' || L.QTYTOPICK || ' origins ' || (select count(*) from PICKLISTLINEORIGIN O "
						+ "where O.PICKLISTLINE_ID = PLL.PICKLISTLINE_ID) from PICKLIST PL, PICKLISTLINE PLL, PICKLISTLINELOCATION L where PLL.PICKLIST_ID = "
						+ "PL.PICKLIST_ID and L.PICKLISTLINE_ID = PLL.PICKLISTLINE_ID and PL.PICKLIST_ID = " + pickList.getID()));
				// A second run for the same area finds nothing left to pick and throws, with
				// exception type 1.
				assertEquals(1, assertThrows(UniqueOptimizedPickListException.class,
						() -> new PDPickList().generateUniqueOptimizedPickListFromPool(1, 1, "A", -1)).getExceptionType());

				PDStockRoom pdStockRoom = new PDStockRoom(null);
				pdStockRoom.recalculatePrWoLinks();
				assertEquals("1:1 2:", query(con, "select listagg(WORKORDERLINE_ID || ':' || PURCHASEREQUEST_ID, ' ') within group (order by WORKORDERLINE_ID) "
						+ "from WORKORDERLINE"));
				// Splits the stock room's requisitions into purchase orders; the third argument,
				// 42, comes back as POSPLITADDITIONALINFO.
				try (CallableStatement call = con.prepareCall("{call PACK_POSPLIT.CREATEPOS(?,?,?,?)}")) {
					call.setLong(1, 1);
					call.setLong(2, 1);
					call.setLong(3, 42);
					call.setInt(4, 1);
					call.execute();
				}
				// Supplier 8 gets 2 lines worth 10×2+5×2=30 and supplier 9 gets 1 line worth
				// 1×4=4, both unexported (N), and no requisition remains. The filter on status 501
				// leaves out orders 60 and 61.
				assertEquals("8:2/30/42/N 9:1/4/42/N 0", query(con, "select listagg(SUPPLIER_ID || ':' || (select count(*) from PURCHASEORDERLINE L where "
						+ "L.PURCHASEORDERHEADER_ID = H.PURCHASEORDERHEADER_ID) || '/' || CAST(ORDERAMOUNT AS INT) || '/' || POSPLITADDITIONALINFO || '/' || ERPEXPORT, ' ') "
						+ "within group (order by SUPPLIER_ID) || ' ' || (select count(*) from PURCHASEREQUISITION) from PURCHASEORDERHEADER H where STATUS_ID = 501"));
				pdStockRoom.resetPOBoxQuantityCorrections(1);
				assertEquals("601:10 611:12", query(con, "select listagg(PURCHASEORDERLINE_ID || ':' || CAST(QUANTITYORDERED AS INT), ' ') within group "
						+ "(order by PURCHASEORDERLINE_ID) from PURCHASEORDERLINE where PURCHASEORDERLINE_ID > 600"));

				PDShipmentList pdShipmentList = new PDShipmentList();
				// The customs file comes back as a Clob rather than being written, so the folder
				// asserted below still holds only the EDI file.
				Clob customs = pdShipmentList.generateCustomsFile(70);
				// Shipment list number 4, work order number 7001, the product and size codes and
				// the 3 shipped, ending in CRLF.
				assertEquals("4;7001;JACKET;L;3\r\n", customs.getSubString(1, (int) customs.length()));
				pdShipmentList.receiveShipmentListOnStock(70);
				assertEquals("2003 3 " + LocalDate.now(), query(con, "select STATUS_ID || ' ' || (select QUANTITYFILLED || ' ' || TO_CHAR(COMPLETIONDATE, 'YYYY-MM-DD') "
						+ "from WORKORDERLINE where WORKORDERLINE_ID = 1) from SHIPMENTLIST"));

				// Order 60 moves from 502 to 503, is marked as exported, and writes one file into
				// the export folder.
				new PDPurchaseOrderHeader().updateEDIPurchasingOrderHeaderAndLines(60);
				assertEquals("503 Y", query(con, "select STATUS_ID || ' ' || EXPORTEDTOEDI from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = 60"));
				File[] sent = folder.toFile().listFiles();
				assertEquals(1, sent.length);
				// The line after the header holds order 60, four empty fields, the codes, 10 and
				// the price 2; 10 is both the reset ordered quantity and the stock quantity.
				assertEquals("60;;;;JACKET;L;10;2", Files.readAllLines(sent[0].toPath()).get(1));

				new PDContact().createWoOOSContact(1, 1, 1, 1);
				// The contact is for customer 1, at status 0, and its notes name work order 7001.
				assertEquals("1/0: Work order 7001: garments taken out of service", query(con, "select CUSTOMER_LINK_ID || '/' || STATUS || ': ' || CONTACTNOTES "
						+ "from CONTACT"));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}

	/**
	 * The merge keeps one row per name and plant, so a folder setting that the schema seeds is
	 * replaced and not doubled.
	 */
	private static void setting(Statement stmt, String name, Path folder) throws Exception {
		sql(stmt, "merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('" + name + "', 1, 'GARMENT', '" + folder + "', 'S')");
	}

	/** Writes a file (a header line, then the lines) into the folder. */
	private static void file(Path folder, String name, String... lines) throws Exception {
		// A header line comes first, and every line, the last one included, ends in CRLF.
		Files.write(folder.resolve(name), ("HEADER\r\n" + String.join("\r\n", lines) + "\r\n").getBytes(StandardCharsets.UTF_8));
	}

	/** The lines after the header of the one file of the folder whose name starts with the prefix. */
	private static String exported(Path folder, String prefix) throws Exception {
		// Only .txt files whose names start with the prefix count, and exactly one must exist; the
		// prefix doubles as the assert's message.
		File[] files = folder.toFile().listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(".txt"));
		assertEquals(1, files.length, prefix);
		java.util.List<String> lines = Files.readAllLines(files[0].toPath());
		// The lines after the first are joined with '|' so that a single string compares a whole
		// file; readAllLines drops the line ends.
		return String.join("|", lines.subList(1, lines.size()));
	}

	/**
	 * The exports to and imports from outside systems, in the plain ';'-separated files of the plant's folders: soil scans
	 * are scanned in; the PDA's stock count orders go out and its counts come back; a general price list goes to Excel and
	 * its changed price comes back from today; Great Plains (CIW) gets the finalized invoices and the dispatched sales
	 * items and sends customers on hold, sales item costs and direct sales; the revenue growth goes to business
	 * intelligence; an incidental inventory is received and one sent; contract purchase orders are imported and one
	 * replaced.
	 */
	@Test
	void exportsAndImportsOfOutsideSystems(@TempDir Path folder) throws Exception {
		try (Connection con = database("interfaces"); Statement stmt = con.createStatement()) {
			// pp is needed here because the finance and revenue processes take the PlantProcess
			// itself.
			PlantProcess pp = plantProcess(stmt);
			customerOnRoute(stmt);
			// Each setting names a folder of its own under the temporary folder, so each
			// exported() call sees only its own files.
			for (String name : new String[] { "IMPDIRSOILSCAN", "EXPDIRPDA", "IMPDIRSTOCKCOUNT", "EXPDIRCSV", "FINEXPORTDIRECTORY", "FINIMPORTDIRECTORY",
					"EXPDIRREVENUE" }) {
				Files.createDirectory(folder.resolve(name));
				setting(stmt, name, folder.resolve(name));
			}
			// Garment A1 starts at the customer (stay 120), so the soil scan can be seen moving it
			// to 130.
			garment(stmt, 1, "A1", 120, "", "");
			// The seed covers a PDA order of today with a norm stock of 8, wash prices of 2.5 and
			// an older 2.0, invoices of 10 this year and 8 last year, work order 901 with a
			// dispatched sales line, a cost price list, and employee 4. It also adds contract
			// purchase order 20, linked through customer link 900, and order 21 starting later.
			sql(stmt, "insert into PRODUCT (PRODUCT_ID, CODE) values (5, 'JACKET')", "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (6, 'L')",
					"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (1, 1, 5, 6)",
					"insert into MOBILEDEVICE (MOBILEDEVICE_ID, PLANT_ID, CODE) values (3, 1, 'PDA1')",
					"insert into INTERNETORDER (INTERNETORDER_ID, MOBILEDEVICE_ID, ORDERDATE, DISTRIBUTIONPOINT_LINK_ID, STATUS) values (1, 3, " + day(0) + ", 1, 1)",
					"insert into INTERNETORDERLINE (INTERNETORDERLINE_ID, INTERNETORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, NORMSTOCKAMOUNT) "
							+ "values (1, 1, 5, 6, 8)",
					"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE) values (1, 'GPL')",
					"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, PRICE, STARTDATE, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID) "
							+ "values (101, 2.5, DATE '2000-01-01', 1, 5, 6)",
					"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, PRICE, STARTDATE, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID) "
							+ "values (102, 2.0, DATE '1999-01-01', 1, 5, 6)",
					"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, STATUS_ID, INVOICEBUSINESSUNIT_ID, INVOICEDATE, DELTOCUSTOMER_LINK_ID, "
							+ "DELTOCUSTOMERNUMBER, DELTOCUSTOMERNAME, TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT) values (1, 555, 2, 1, " + day(0) + ", 1, 100, 'North', 10, 12.1)",
					"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, STATUS_ID, INVOICEBUSINESSUNIT_ID, INVOICEDATE, DELTOCUSTOMER_LINK_ID, "
							+ "TOTALAMOUNTEXCLVAT) values (2, 444, 2, 1, DATE '" + LocalDate.now().minusYears(1) + "', 1, 8)",
					"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, BUSINESSUNIT_ID) values (901, 7001, 1, 1)",
					"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUANTITYFILLED, SALESPRICE, SALESITEM, "
							+ "COMPLETIONDATE) values (901, 901, 5, 6, 2, 9.5, 'Y', " + day(-1) + ")",
					"insert into COSTPRICELIST (COSTPRICELIST_ID, CODE) values (1, 'CPL')",
					"insert into COSTPRICELISTPERPLANT (COSTPRICELISTPERPLANT_ID, PLANT_ID, COSTPRICELIST_ID) values (1, 1, 1)",
					"insert into EMPLOYEE (EMPLOYEE_ID, NAME, EMAIL) values (4, 'Clerk', 'clerk@plant.example')",
					"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE) values (1, 3, 1, DATE '2025-01-01')",
					"insert into CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE) values (20, 'OLD', "
							+ "DATE '2025-01-01', DATE '2099-12-31')",
					"insert into CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE) values (21, 'NEW', "
							+ "DATE '2026-06-01', DATE '2027-05-31')",
					"insert into CONTRACTPOCUSTOMER (CONTRACTPOCUSTOMER_ID, CONTRACTPURCHASEORDER_ID, CONTRACTCUSTOMER_ID, STARTDATE, ENDDATE) values (900, 20, 1, "
							+ "DATE '2025-01-01', DATE '2099-12-31')");
			// The UNKNOWN line matches no garment, so the join below finds only garment 1's scan.
			file(folder.resolve("IMPDIRSOILSCAN"), "SOILSCAN_MAIN_1.ABS", "A1;2026-03-02 10:00:00", "UNKNOWN");
			file(folder.resolve("FINIMPORTDIRECTORY"), "CUSTOMERSONHOLD_1.txt", "100;Y");
			// The cost is written with a decimal comma, and it comes back as 4.75.
			file(folder.resolve("FINIMPORTDIRECTORY"), "SALESITEMCOST_1.txt", "JACKET;L;4,75");
			// Customer 999 does not exist; only customer 100's direct sale is asserted.
			file(folder.resolve("FINIMPORTDIRECTORY"), "DIRECTSALESITEMS_1.txt", "100;JACKET;L;2;9.5", "999;JACKET;L;1;1");
			// Left for the contract purchase order import near the end of this test.
			file(folder.resolve("FINIMPORTDIRECTORY"), "POCONTRACT_1.txt", "100;PO-9;2026-01-01;2026-12-31;500");
			AppServer.startNestedSession(session());
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				// The file is named by the call; its garment gets a scan at the file's timestamp
				// and moves to stay 130.
				new PDScan().callImportSoilScan(new Plant(1), "SOILSCAN_MAIN_1.ABS");
				assertEquals("1 2026-03-02 10:00:00 130", query(con, "select S.UNIQUEITEM_LINK_ID || ' ' || TO_CHAR(S.SCANTIMESTAMP, 'YYYY-MM-DD HH24:MI:SS') || ' ' "
						+ "|| UI.STAY_ID from SCAN S, UNIQUEITEM UI where UI.UNIQUEITEM_ID = S.UNIQUEITEM_LINK_ID"));

				// Device code PDA1 selects mobile device 3 and its order of today; the exported
				// file's name starts with STOCKCOUNT_PDA1.
				new PDMobileDevice().callExportBGGStockCount(new Plant(1), "PDA1", "MAIN", System.currentTimeMillis());
				// Order 1, customer number 100, distribution point number 1, the codes, an empty
				// field and the norm stock of 8.
				assertEquals("1;100;1;JACKET;L;;8", exported(folder.resolve("EXPDIRPDA"), "STOCKCOUNT_PDA1"));
				// The returned file repeats the exported line with the counted 6 appended.
				file(folder.resolve("IMPDIRSTOCKCOUNT"), "STOCKCOUNT_PDA1.txt", "1;100;1;JACKET;L;;8;6");
				PDPlantProcessNew pd = new PDPlantProcessNew();
				pd.processImportPERLStockCounts(1);
				// The order moves to status 3 with PDA export status 1, and its line gets the
				// counted quantity of 6.
				assertEquals("3/1: 6", query(con, "select IO.STATUS || '/' || IO.PDAEXPORTSTATUS || ': ' || IOL.QUANTITY from INTERNETORDER IO, INTERNETORDERLINE IOL "
						+ "where IOL.INTERNETORDER_ID = IO.INTERNETORDER_ID"));

				// One log part on job 900 serves both the price export and the import.
				long part = StoredProcedures.logPart(con, 900L, "Price lists", 1L);
				PDGeneralPriceList pdPriceList = new PDGeneralPriceList();
				pdPriceList.externalUpdatePrices(1, -1, -1, -1, -1, -1, part);
				// Only the current wash price of 2.5 is exported; the older 2.0 one is not.
				assertEquals("WASH;1;5;6;;2.5", exported(folder.resolve("EXPDIRCSV"), "PRICELIST"));
				// The export is deleted so that the folder holds only the edited file when the
				// import reads it.
				for (File f : folder.resolve("EXPDIRCSV").toFile().listFiles())
					Files.delete(f.toPath());
				file(folder.resolve("EXPDIRCSV"), "PRICELIST_edited.txt", "WASH;1;5;6;;3.25");
				pdPriceList.importExternalPrices(part);
				// The changed price 3.25 is added from today, next to the 2.5; the 1999 price is
				// filtered out by the date condition.
				assertEquals("2.5 3.25", query(con, "select listagg(PRICE, ' ') within group (order by STARTDATE) from GENERALWASHPRICE where STARTDATE > DATE '1999-12-31'"));

				pd.processExportInvoicesToGP(pp);
				// Invoice 444, with no customer number or name and no pay amount, gives empty
				// fields and 0.00. Invoice 555 gives 10.00 and 12.10; amounts are written with two
				// decimals.
				assertEquals("444;" + LocalDate.now().minusYears(1) + ";;;8.00;0.00|555;" + LocalDate.now() + ";100;North;10.00;12.10",
						exported(folder.resolve("FINEXPORTDIRECTORY"), "CIWINVOICES"));
				pd.processImportCustomersOnHoldFromGP(pp);
				pd.processImportSalesItemCostFromGP(pp);
				pd.processImportDirectSalesItemFromGP(pp);
				// Customer 100 on hold blocks work order 901, the cost becomes 4.75, and the
				// direct sale makes a new work order for direct invoicing with 2 at 9.5.
				assertEquals("Y 4.75 Y:2/9.5", query(con, "select (select BLOCKEDFORINVOICING from WORKORDER where WORKORDER_ID = 901) || ' ' || (select PRICE "
						+ "from COSTPRICELISTDETAIL) || ' ' || WO.DIRECTINVOICE || ':' || WOL.QUANTITYORDERED || '/' || WOL.SALESPRICE from WORKORDER WO, "
						+ "WORKORDERLINE WOL where WOL.WORKORDER_ID = WO.WORKORDER_ID and WO.WORKORDER_ID <> 901"));
				pd.processExportDispatchedSalesItemToGP(pp);
				// Work order 901's line, filled with 2 at 9.5 and completed yesterday, goes out
				// with work order number 7001 and customer number 100.
				assertEquals("7001;100;JACKET;L;2;9.5", exported(folder.resolve("FINEXPORTDIRECTORY"), "DISPATCHEDSALESITEMS"));

				pd.runRevenueGrowthProcess(pp);
				// This year's 10.00 against last year's 8.00 gives a growth of (10−8)/8 = 25.00
				// percent.
				assertEquals("100;North;10.00;8.00;25.00", exported(folder.resolve("EXPDIRREVENUE"), "GROWTH"));

				new PDTemporaryDeliveryStop().processReceiveIncidentalInventory("1;JACKET;L;3\r\n9;X;;1\r\n", 1, Date.valueOf(LocalDate.now()), 2, 1, 900, 1);
				// A single adjustment row results, with quantity 6; the line for product X, which
				// was never seeded, adds none.
				assertEquals("6", query(con, "select listagg(QUANTITY, ' ') from ONSITEINVENTORYADJUSTMENT"));
				new PDPackingNoteLine().sendIncidentalInventory(100, 100, 4, 1, 900, true);
				// The file carries customer number 100, distribution point number 1, the codes, an
				// empty field and 6.
				assertEquals("100;1;JACKET;L;;6", exported(folder.resolve("EXPDIRCSV"), "INCIDENTALINVENTORY"));
				// The only employee seeded, 4, supplies the address of the queued mail at status
				// 1.
				assertEquals("clerk@plant.example", query(con, "select TOADDRESS from EMAILDOCUMENT where STATUS = 1"));

				new PDPurchaseOrderHeader().processImportContractPurchaseOrder();
				// PO-9 from the finance folder is linked to contract customer 1, which belongs to
				// customer number 100.
				assertEquals("PO-9: 1", query(con, "select CPO.PURCHASEORDERNUMBER || ': ' || CPC.CONTRACTCUSTOMER_ID from CONTRACTPURCHASEORDER CPO, "
						+ "CONTRACTPOCUSTOMER CPC where CPC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID and CPO.PURCHASEORDERNUMBER = 'PO-9'"));
				// Customer link 900 on order 20 ends where order 21 starts, and a new link to 21
				// covers 21's own start to its expiry.
				new PDContractPurchaseOrder().replacePONumber(20, 21, 1);
				assertEquals("20:2025-01-01/2026-06-01 21:2026-06-01/2027-05-31", query(con, "select listagg(CONTRACTPURCHASEORDER_ID || ':' || TO_CHAR(STARTDATE, "
						+ "'YYYY-MM-DD') || '/' || TO_CHAR(ENDDATE, 'YYYY-MM-DD'), ' ') within group (order by CONTRACTPURCHASEORDER_ID) from CONTRACTPOCUSTOMER "
						+ "where CONTRACTPURCHASEORDER_ID in (20, 21)"));
				// All four finance import files have been read by now, and none of them is left
				// behind as a .txt file.
				assertEquals(0, folder.resolve("FINIMPORTDIRECTORY").toFile().listFiles((dir, name) -> name.endsWith(".txt")).length);
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}

	/**
	 * USPS purchase orders by EDI (PACK_CONTRACT): the orders received per FedStrip number become contract purchase
	 * orders of the store's contract, with the contract's products; those of an unknown FedStrip number, with an unknown
	 * product or an order number in use stay, with their error, until imported from the dialog or deleted.
	 */
	@Test
	void uspsPurchaseOrdersByEDIAreImported(@TempDir Path folder) throws Exception {
		try (Connection con = database("usps"); Statement stmt = con.createStatement()) {
			// The import folder is the temporary folder itself.
			setting(stmt, "IMPDIRORDERS", folder);
			// Store number FS1 ties the file's orders to customer 1 and so to contract 3, whose
			// only product at first is the jacket, with finishing method 7 and size 6.
			sql(stmt, "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (1, 100, 'North', 1)",
					"insert into CUSTOMEREXTRAINFO (CUSTOMER_ID, STORENUMBER) values (1, 'FS1')",
					"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE) values (1, 3, 1, DATE '2025-01-01')",
					"insert into PRODUCT (PRODUCT_ID, CODE) values (5, 'JACKET')", "insert into PRODUCT (PRODUCT_ID, CODE) values (8, 'SHIRT')",
					"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, FINISHINGMETHOD_ID, SIZEDEFINITION_ID) values (1, 3, 5, 7, 6)");
			// PO1 has two jacket lines for FS1, PO2 names the unknown store FS9, and PO3 is for
			// shirts, which contract 3 does not have yet.
			file(folder, "USPSPO_1.txt", "PO1;FS1;North store;2026-01-05;1;JACKET;1;4;2.5", "PO1;FS1;North store;2026-01-05;2;JACKET;2;2;3",
					"PO2;FS9;Elsewhere;2026-01-05;1;JACKET;1;1;1", "PO3;FS1;North store;2026-02-01;1;SHIRT;1;2;1.5");
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDContractPurchaseOrder pd = new PDContractPurchaseOrder();
				pd.importEDIFedStripPO(1, 1);
				// PO1 becomes one contract order worth 4×2.5+2×3=16 for contract customer 1, with
				// finishing and size taken from the contract product.
				assertEquals("PO1 16 1: 1/5/7/6/4/2.5 2/5/7/6/2/3", query(con, "select CPO.PURCHASEORDERNUMBER || ' ' || CPO.VALUE || ' ' || CPC.CONTRACTCUSTOMER_ID "
						+ "|| ': ' || listagg(L.LINENUMBER || '/' || L.PRODUCT_LINK_ID || '/' || L.FINISHINGMETHOD_ID || '/' || L.SIZEDEFINITION_LINK_ID || '/' "
						+ "|| L.QUANTITY || '/' || L.PRICE, ' ') within group (order by L.LINENUMBER) from CONTRACTPURCHASEORDER CPO, CONTRACTPOCUSTOMER CPC, "
						+ "CONTRACTPURCHASEORDERLINE L where CPC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID and L.CONTRACTPURCHASEORDER_ID = "
						+ "CPO.CONTRACTPURCHASEORDER_ID group by CPO.PURCHASEORDERNUMBER, CPO.VALUE, CPC.CONTRACTCUSTOMER_ID"));
				PDEDI_I_ContractPO edi = new PDEDI_I_ContractPO();
				java.util.List<DTOEDI_I_ContractPOHeader> awaiting = edi.getContractPOsAwaitingImport();
				// PO2 and PO3 wait; PO1 was imported and so does not.
				assertEquals(2, awaiting.size());
				// PO2 shows processed 1, error 0 and no customer name, since no customer has store
				// FS9.
				assertEquals("PO2 1 0 null", awaiting.get(0).getUspsOrderNumber() + " " + awaiting.get(0).getProcessed() + " " + awaiting.get(0).getError()
						+ " " + awaiting.get(0).getAbssoluteCustomerName());
				// PO3 has error 2 at header level, is known to be for North, and is worth
				// 2×1.5=3.0.
				assertEquals("PO3 2 North 3.0", awaiting.get(1).getUspsOrderNumber() + " " + awaiting.get(1).getError() + " "
						+ awaiting.get(1).getAbssoluteCustomerName() + " " + awaiting.get(1).getValue());
				// PO3's line itself carries error 0.
				assertEquals(0, edi.getContractPOLinessAwaitingImport("PO3").get(0).getError());

				// The shirt joins contract 3, and a new EDI row reuses the order number PO1, which
				// is already imported.
				sql(stmt, "insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID) values (2, 3, 8)",
						"insert into EDI_I_CONTRACTPO (EDI_I_CONTRACTPO_ID, PLANT_ID, USPSORDERNUMBER, FEDSTRIPNUMBER, USPSORDERLINE, USPSPRODUCTCODE, "
								+ "QUANTITY, PRICE) values (100, 1, 'PO1', 'FS1', 1, 'JACKET', 1, 1)");
				// PO3 now imports, since its product belongs to the contract.
				pd.importEDIContractPO(1, "PO3", 1);
				// With null, this pass covers every waiting order; the new PO1 row stays, because
				// its order number is in use.
				pd.importEDIContractPO(1, null, 1);
				edi.deleteEDI_I_ContractPO("PO2");
				// Only the PO1 rows remain, all with processed 1 and error 1; PO2 is gone after
				// the delete.
				assertEquals("PO1 1 1", query(con, "select listagg(distinct USPSORDERNUMBER || ' ' || PROCESSED || ' ' || ERROR) from EDI_I_CONTRACTPO"));
				assertEquals("PO1 PO3", query(con, "select listagg(PURCHASEORDERNUMBER, ' ') within group (order by PURCHASEORDERNUMBER) from CONTRACTPURCHASEORDER"));
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}

	/**
	 * The sort string of a garment inscanned into a sort batch, by its customer's sorting (delivery point, bank and locker)
	 * and with the sorting support module (by wearer); today's sort batch prepared (process 32's SORTBATCHPREPARATION,
	 * called as the stand-in runs the delegate's PL/SQL block); the functions that the program's statements name: the outscans of
	 * a day (GETDATEONLY) removed from a sort batch, day numbers and dates of weeks, day differences, a string aggregate,
	 * a customer's rental quantity and a route stop's code.
	 */
	@Test
	void sortStringsAndDatabaseFunctions() throws Exception {
		try (Connection con = database("functions"); Statement stmt = con.createStatement()) {
			customerOnRoute(stmt);
			// Garment A1 is at the laundry (stay 130) and, through UNIQUEITEMNONPOOL, belongs to
			// wearer 77's employment with locker 1.
			garment(stmt, 1, "A1", 130, "", "");
			// Customer 1 sorts by delivery point, bank and locker (GARMENTBATCHSORTING 3) through
			// locker B2/14 at delivery point DP3. The two delivery scans fall yesterday at three
			// o'clock and two days back. Rental adjustments of 5, open ended, and 3, expiring
			// after about a month, start on the same day.
			sql(stmt, "update CUSTOMER set GARMENTBATCHSORTING = 3 where CUSTOMER_ID = 1",
					"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE) values (3, 1, 'DP3')",
					"insert into LOCKER (LOCKER_ID, CUSTOMER_ID, BANK, LOCKER, DELIVERYPOINT_ID) values (1, 1, 'B2', '14', 3)",
					"insert into WEARER (WEARER_ID, WEARERNUMBER, CUSTOMER_ID) values (1, 77, 1)",
					"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, DISTRIBUTIONPOINT_ID, WEARER_ID, LOCKER_ID) values (1, 1, 1, 1)",
					"insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID) values (1, 1)",
					"insert into DELIVERYSCAN (UNIQUEITEM_LINK_ID, BUSINESSUNIT_ID, SCANTIMESTAMP) values (1, 1, " + day(-1) + " + INTERVAL '3' HOUR)",
					"insert into DELIVERYSCAN (UNIQUEITEM_LINK_ID, BUSINESSUNIT_ID, SCANTIMESTAMP) values (1, 1, " + day(-2) + ")",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (1, 1, 5, 6)",
					"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (1, 1, 5, 6)",
					"insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY, ADJUSTMENTDATE) values (1, 1, 5, DATE '2026-01-05')",
					"insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY, ADJUSTMENTDATE, EXPIRATIONDATE) "
							+ "values (2, 1, 3, DATE '2026-01-05', DATE '2026-02-01')");
			AppServer.startNestedSession(session());
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDScan pdScan = new PDScan();
				// Fixed-width, space-padded fields: route stop sort sequence A7, customer number
				// 100, delivery point DP3, bank B2 and locker 14.
				assertEquals("    A7       100DP3   B2    14    ", pdScan.getSortStringFromDB(1, 1, 10, false));
				// With the sorting support module the delivery point drops out and the wearer
				// number 77 is appended.
				assertEquals("    A7       100B2    14              77", pdScan.getSortStringFromDB(1, 1, 10, true));
				// Yesterday at nine, yet yesterday's scan from three o'clock is removed, since
				// whole days are compared; the scan from two days back stays.
				new PDDeliveryScan().deleteOrUpdateDeliveryScansFromOutscanSortBatch(1, java.sql.Timestamp.valueOf(LocalDate.now().minusDays(1).atTime(9, 0)), 0);
				assertEquals("1", query(con, "select count(*) from DELIVERYSCAN"));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
			// the sort batch of today's definition, prepared with the garments of its route's customers times the forecast correction
			sql(stmt, "insert into SORTBATCHDEFINITION (SORTBATCHDEFINITION_ID, PLANT_ID, DAY_ID, BATCHNUMBER) values (1, 1, "
					+ LocalDate.now().getDayOfWeek().getValue() + ", 3)", "update ROUTE set SORTBATCHDEFINITION_ID = 1",
					"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (103, 5, 1, " + day(0) + ")", "call SORTBATCHPREPARATION(1, 1.5)");
			// Today's definition uses the ISO weekday, Monday=1, from getDayOfWeek, and route
			// control 103 makes today a driving of route 5. Its one garment times the correction
			// of 1.5 comes to 2, and the batch keeps number 3 at status 0.
			assertEquals("1/3/0: 2", query(con, "select SORTBATCHDEFINITION_ID || '/' || BATCHNUMBER || '/' || STATUS || ': ' || NUMBEROFGARMENTSTOTAL from SORTBATCH"));
			// The literal date is a Wednesday and so day 3; day 3 of ISO week 10 is that same
			// date. STRAGG joins 1 and 2 with a comma. The rental quantity is 5+3=8 while both
			// adjustments are open and 5 after the second expires. Route 5's number 12 followed by
			// the sort sequence A7 gives 12A7.
			assertEquals("3 2026-03-04 14 1,2 8/5 12A7", query(con, "select GETABSDAYNUMBER(DATE '2026-03-04') || ' ' || TO_CHAR(GETDATEFORWEEKYEAR(3, 10, 2026), "
					+ "'YYYY-MM-DD') || ' ' || GETDATEDIFF(DATE '2026-03-15', TIMESTAMP '2026-03-01 23:00:00') || ' ' || (select STRAGG(ID) from (select 1 ID "
					+ "from DUAL union all select 2 from DUAL)) || ' ' || F_GET_RQA(1, DATE '2026-01-10') || '/' || F_GET_RQA_FORRELLOANBILLING(1, DATE '2026-03-01') "
					+ "|| ' ' || GETROUTESTOPCODE(10) from DUAL"));
		}
	}
}
