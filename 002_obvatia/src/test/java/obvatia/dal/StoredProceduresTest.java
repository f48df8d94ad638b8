package obvatia.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.scan.UniqueItemRoute;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.PDPlantProcessNew;
import obvatia.dal.scan.PDUniqueItemRoute;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * The stored procedures written in Java and registered in the schema (H2, Oracle mode), called through the
 * delegates that hold their {call}: the delivery dates of a customer from its route controls, and delivery
 * variations added to an open packing note.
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
}
