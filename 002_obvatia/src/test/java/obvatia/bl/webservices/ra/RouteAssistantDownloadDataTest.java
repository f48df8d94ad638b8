package obvatia.bl.webservices.ra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.PDRouteControl;
import obvatia.dal.customer.PDCustomer;
import obvatia.dto.ra.CustomerDTO;
import obvatia.dto.ra.DeliveryDateDTO;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * What the route assistant's handheld downloads for its routes (H2, Oracle mode): the customers of
 * the downloaded route controls and the recent wearer accountability of those customers.
 */
class RouteAssistantDownloadDataTest {

	private Connection con;

	@BeforeEach
	void openDatabase() throws Exception {
		con = DriverManager.getConnection("jdbc:h2:mem:radownload;MODE=Oracle");
		RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
				StandardCharsets.UTF_8));
		Session session = new Session();
		session.setSysUserProfile(new SysUserProfile(7));
		AppServer.startNestedSession(session);
		AppServer.startNestedTransaction(new Transaction(con, true, true));
	}

	@AfterEach
	void closeDatabase() throws Exception {
		try {
			AppServer.endNestedTransaction();
			AppServer.endNestedSession();
		} finally {
			con.close();
		}
	}

	@Test
	void customersOfTheDownloadedRoutesThatAreActiveOnTheFirstRouteDate() throws Exception {
		try (Statement stmt = con.createStatement()) {
			stmt.execute("insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (1, 'Main 1', 'Springfield')");
			stmt.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, VISITADDRESS_ID) values (100, 1000, 'Bakery', 1)");
			stmt.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DATEINACTIVE) values (101, 1001, 'Closed', DATE '2026-12-01')");
			stmt.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DATEINACTIVE) values (102, 1002, 'Hotel', DATE '2026-12-31')");
			stmt.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (103, 1003, 'Other route')");
			// two stops of the bakery on the two downloaded routes, one of another route
			stmt.execute("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID) values (1, 5, 100)");
			stmt.execute("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID) values (2, 9, 100)");
			stmt.execute("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID) values (3, 5, 101)");
			stmt.execute("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID) values (4, 9, 102)");
			stmt.execute("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID) values (5, 6, 103)");
		}

		List<CustomerDTO> customers = new PDCustomer().getAllCustomersForRa("5,9", null, Date.valueOf("2026-12-14"));

		assertEquals("100 1000 Bakery Springfield;102 1002 Hotel null;", customers.stream()
				.map(c -> c.getId() + " " + c.getNumber() + " " + c.getName() + " " + c.getCity() + ";").collect(Collectors.joining()));
	}

	@Test
	void wearerAccountabilityOfTheLastDaysUpToTheDrivingDate() throws Exception {
		try (Statement stmt = con.createStatement()) {
			String row = "insert into WEARERACCOUNTABILITYHIST (WEARERACCOUNTABILITYHIST_ID, CUSTOMER_LINK_ID, WEAREREMPLOYMENT_LINK_ID, "
					+ "PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, DELIVERYDATE, DELIVEREDQTY) values ";
			stmt.execute(row + "(1, 100, 200, 300, 400, DATE '2026-12-10', 2)");
			// too old, another customer, after the driving date
			stmt.execute(row + "(2, 100, 200, 300, 400, DATE '2026-11-01', 5)");
			stmt.execute(row + "(3, 101, 201, 300, 400, DATE '2026-12-10', 1)");
			stmt.execute(row + "(4, 100, 200, 300, 400, DATE '2026-12-20', 3)");
		}

		List<DeliveryDateDTO> history = new PDRouteControl().getWearerAccoutabilityHistForRa(Arrays.asList(100L), 7,
				Date.valueOf("2026-12-14"));

		assertEquals("100 200 300 400 2026-12-10 2;", history.stream().map(h -> h.getCustomerID() + " " + h.getWearerEmploymentID() + " "
				+ h.getProductID() + " " + h.getSizeDefinitionID() + " " + new Date(h.getDeliveryDate()) + " " + h.getDeliveredQty() + ";")
				.collect(Collectors.joining()));
	}
}
