package obvatia.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.scan.UniqueItemRoute;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.PDPlantProcessNew;
import obvatia.dal.delivery.PDDeliveryHistory;
import obvatia.dal.scan.PDUniqueItemRoute;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * The stored procedures written in Java and registered in the schema (H2, Oracle mode), called through the
 * delegates that hold their {call}: the delivery dates of a customer from its route controls, delivery
 * variations added to an open packing note, the planned data and the recalculated standard delivery amounts of
 * standard delivery lines, and a delivery load initialized.
 */
class StoredProceduresTest {

	@Test
	void proceduresRunThroughTheirDelegates() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:procs;MODE=Oracle;NON_KEYWORDS=VALUE,YEAR,MONTH,DAY")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			LocalDate today = LocalDate.now();
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into BUSINESSUNIT (BUSINESSUNIT_ID, PLANT_ID) values (7, 1)");
				stmt.execute("insert into ROUTE (ROUTE_ID, PLANT_ID, ACTIVE) values (5, 1, 'Y')");
				stmt.execute("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER) values (10, 5, 1, 3)");
				stmt.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE) values (100, 5, DATE '" + today.minusDays(2) + "')");
				stmt.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE) values (101, 5, DATE '" + today.plusDays(1) + "')");
				stmt.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE) values (102, 5, DATE '" + today.plusDays(4) + "')");
				stmt.execute("insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_LINK_ID) values (1001, 101, 10, 1)");
				stmt.execute("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (1, '10', 'PN')");
				stmt.execute("insert into PACKINGNOTE (PACKINGNOTE_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, STATUS_ID, INVOICESTATUS, "
						+ "PROCESSBUSINESSUNIT_ID) values (50, 100, DATE '" + today + "', 1, 0, 7)");
				stmt.execute("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
						+ "FINISHINGMETHOD_ID, VARIATIONAMOUNT, TOBEDELIVEREDAMOUNT) values (500, 50, 5, 6, 7, 2, 12)");
				variation(stmt, 1, 5, 3, today);
				variation(stmt, 2, 8, 4, today);
				variation(stmt, 3, 8, 9, today.plusDays(1));
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDUniqueItemRoute pd = new PDUniqueItemRoute();
				UniqueItemRoute clean = pd.determineDeliveryDateRouteClean(1, 1, -1, -1, 0, Date.valueOf(today), -1, -1, "N", false);
				assertEquals(10, clean.getPlannedOutRS().getID());
				assertEquals(1001, clean.getLastOutStop().getID());
				assertEquals(101, clean.getPlannedOutRouteControl().getID());
				assertEquals(Date.valueOf(today.plusDays(1)), clean.getPlannedOutDate());
				// soil came in on the last driving before today and goes back on the next one
				UniqueItemRoute soil = pd.determineDeliveryDateRouteSoil(1, 1, -1, -1, 0, Date.valueOf(today), -1, -1, "N");
				assertEquals(100, soil.getPlannedRouteControl().getID());
				assertEquals(Date.valueOf(today.minusDays(2)), soil.getLastInDate());
				assertEquals(101, soil.getPlannedOutRouteControl().getID());

				new PDPlantProcessNew().processAddORDVToExistingPN(1);
				assertEquals("5/15 4/4", query(con, "select listagg(VARIATIONAMOUNT || '/' || TOBEDELIVEREDAMOUNT, ' ') "
						+ "within group (order by PRODUCT_ID) from PACKINGNOTELINE where PACKINGNOTE_ID = 50"));
				assertEquals("50Y 50Y N", query(con, "select listagg(PACKINGNOTE_ID || PROCESSED, ' ') within group "
						+ "(order by DELIVERYVARIATIONS_ID) from DELIVERYVARIATIONS"));
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}

	private static void variation(Statement stmt, long id, long productID, int amount, LocalDate date) throws Exception {
		stmt.execute("insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
				+ "FINISHINGMETHOD_ID, AMOUNT, DELIVERYDATE, ADDTOEXISTINGPN, PROCESSED) values (" + id + ", 100, " + productID
				+ ", 6, 7, " + amount + ", DATE '" + date + "', 'Y', 'N')");
	}

	private static String query(Connection con, String sql) throws Exception {
		try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}

	/** Two standard delivery lines of the plant's customer: only the one whose standard delivery allows it gets the planned data. */
	@Test
	void plannedDataTakesThePreviousYearsDeliveries() throws Exception {
		try (Connection con = database("planned")) {
			int prevYear = LocalDate.now().getYear() - 1;
			try (Statement stmt = con.createStatement()) {
				standardDeliveryLine(stmt, 1, 1, 'N');
				standardDeliveryLine(stmt, 2, 0, 'N');
				history(stmt, 1, 5, LocalDate.of(prevYear, 1, 1));
				history(stmt, 1, 7, LocalDate.of(prevYear, 12, 31));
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

	/** The marked line's daily amounts become the delivered quantity per delivery date of the last 24 weeks; the other line keeps its amounts. */
	@Test
	void markedStandardDeliveryLinesTakeTheAverageDelivered() throws Exception {
		try (Connection con = database("stddel")) {
			LocalDate today = LocalDate.now();
			try (Statement stmt = con.createStatement()) {
				standardDeliveryLine(stmt, 1, 0, 'Y');
				standardDeliveryLine(stmt, 2, 0, 'N');
				history(stmt, 1, 10, today.minusDays(1));
				history(stmt, 1, 8, today.minusWeeks(3));
				history(stmt, 1, 100, today.minusWeeks(25));
				// a delivery date of the distribution point without the product
				stmt.execute("insert into DELIVERYHISTORY (DELIVERYHISTORY_ID, DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
						+ "FINISHINGMETHOD_ID, AMOUNTDELIVERED, DELIVERYDATE) values (99, 1, 77, 6, 7, 4, DATE '" + today.minusWeeks(2) + "')");
			}
			try (CallableStatement call = con.prepareCall("{call recalculatestddeliveryqty(?, ?, ?, ?)}")) {
				call.setLong(1, 1);
				call.setLong(2, 1);
				call.setLong(3, 9);
				call.registerOutParameter(4, Types.NUMERIC);
				call.execute();
				assertEquals(0, call.getInt(4));
			}
			assertEquals("1:6 1:6 2:3 2:3", query(con, "select listagg(STANDARDDELIVERYLINE_ID || ':' || AMOUNT, ' ') within group "
					+ "(order by STANDARDDELIVERYLINE_ID, DAY_ID) from STANDARDDELIVERYAMOUNT"));
		}
	}

	/** A new delivery load becomes initialized by the user; a load already outscanning keeps its status. */
	@Test
	void deliveryLoadIsInitialized() throws Exception {
		try (Connection con = database("load")) {
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into DELIVERYLOAD (DELIVERYLOAD_ID, STATUS) values (1, 1)");
				stmt.execute("insert into DELIVERYLOAD (DELIVERYLOAD_ID, STATUS) values (2, 3)");
			}
			try (CallableStatement call = con.prepareCall("{call guaranteedminimumdelivery.initializedeliveryload(?, ?)}")) {
				for (long id = 1; id <= 2; id++) {
					call.setLong(1, id);
					call.setLong(2, 9);
					call.execute();
				}
			}
			assertEquals("1:2/9/Y 2:3//N", query(con, "select listagg(DELIVERYLOAD_ID || ':' || STATUS || '/' || INITIALIZATIONSYSTEMUSER_ID "
					+ "|| '/' || NVL2(INITIALIZATIONTIMESTAMP, 'Y', 'N'), ' ') within group (order by DELIVERYLOAD_ID) from DELIVERYLOAD"));
		}
	}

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
		stmt.execute("insert into CUSTOMER (CUSTOMER_ID, DEFAULTBUSINESSUNIT_ID) values (" + id + ", 1)");
		stmt.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (" + id + ", " + id + ")");
		stmt.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (" + id + ", " + id + ")");
		stmt.execute("insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, ALLOWRECALCPLANNEDDATA) values (" + id
				+ ", " + id + ", " + allowPlannedData + ")");
		stmt.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, "
				+ "SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (" + id + ", " + id + ", 5, 6, 7)");
		stmt.execute("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERDISTRIBPOINT_ID, "
				+ "DATEACTIVE, DATEINACTIVE, RECALCULATESTDDELIVERYQTY) values (" + id + ", " + id + ", " + id
				+ ", DATE '2000-01-01', DATE '2999-12-31', '" + recalculate + "')");
		for (int day = 1; day <= 2; day++)
			stmt.execute("insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT) values (" + id + ", " + day + ", 3)");
	}

	private static int historyID;

	/** A delivery of product 5 (size 6, finishing method 7) to the distribution point. */
	private static void history(Statement stmt, long distributionPointID, int amount, LocalDate date) throws Exception {
		stmt.execute("insert into DELIVERYHISTORY (DELIVERYHISTORY_ID, DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
				+ "FINISHINGMETHOD_ID, AMOUNTDELIVERED, DELIVERYDATE) values (" + (++historyID) + ", " + distributionPointID + ", 5, 6, 7, "
				+ amount + ", DATE '" + date + "')");
	}
}
