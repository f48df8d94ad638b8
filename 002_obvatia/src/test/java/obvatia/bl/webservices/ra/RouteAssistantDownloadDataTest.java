package obvatia.bl.webservices.ra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.Main;
import obvatia.bl.StartedServer;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.bl.customer.Customer;
import obvatia.dal.billing.PDRouteControl;
import obvatia.dal.billing.PDStop;
import obvatia.dal.customer.PDCustomer;
import obvatia.dto.ra.CustomerDTO;
import obvatia.dto.ra.DeliveryDateDTO;
import obvatia.dto.ra.MobileDeviceDataDTO;
import obvatia.util.ABSUtil;
import oracle.jdbc.pool.OracleDataSource;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the route assistant's handheld downloads for its routes (H2, Oracle mode): the customers of
 * the downloaded route controls and the recent wearer accountability of those customers; the routes of the download through its web service.
 */
class RouteAssistantDownloadDataTest {

	@TempDir
	Path install;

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

	/**
	 * The handheld's whole download through the route assistant's web service against a started application server, its statements
	 * handed to the database through the Oracle driver's stand-in as the server's pool does: the device and the plant's settings, the
	 * driver's route control that is ready for the handheld (with its count of delivery notes that are not linked, Oracle date
	 * arithmetic) with its stops, the statements of its customers and the reason codes that each route transaction type may be given.
	 */
	@Test
	void theRouteAssistantDownloadsTheRouteControlsOfItsDriver() throws Exception {
		Date today = new Date(System.currentTimeMillis());
		// started outside this test's nested session and transaction of the in-memory database, as the program starts it
		try (StartedServer server = Executors.newSingleThreadExecutor().submit(() -> new StartedServer(install, "radownloadws",
				"insert into MOBILEDEVICE (MOBILEDEVICE_ID, PLANT_ID, CODE, ROUTEASSISTANT, ACTIVE) values (3, 1, 'RA1', 'Y', 'Y')",
				"insert into EMPLOYEE (EMPLOYEE_ID, NAME, EMPLOYEENUMBER, PLANT_ID, MOBILEDEVICE_ID) values (4, 'Driver', 44, 1, 3)",
				"insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK) values (3, 'WEEKLY', 1, 0)",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, DRIVINGDAY_ID, PLANT_ID, ACTIVE, SPAREROUTE, PRINTORDERFORM, DELIVERYSCHEME_ID) "
						+ "values (25, 8, 'Harbour', " + ABSUtil.getABSDayOfWeek(today) + ", 1, 'Y', 'N', 0, 3)",
				// ready for the handheld (status 3) and driven by the device's driver
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, PLANT_ID, DRIVERNUMBER, POCKETPCSTATUS, SOILCOUNTSTATUS, "
						+ "PACKINGSTATUS, INVOICESGENERATED, STRAIGHTEVENRETURNSTATUS, SETTLEMENTSTATUS, ROUTESETTLEMENTPRINTED, ACTIVESTOCKCOMPLETED, BULKPUTUPROUTECOMPLETED) values (905, 25, DATE '" + today + "', DATE '" + today
						+ "', 1, 44, 3, 1, 2, 1, 0, 1, 'N', 'N', 'N')",
				"insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (21, 'Main 1', 'Springfield')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, VISITADDRESS_ID, COUNTRY_ID) values (100, 1000, 'Bakery', 'Y', 21, 1)",
				"insert into CUSTOMERROUTEINFO (CUSTOMER_ID, ROUTEDESCRIPTION) values (100, 'Back door')",
				"insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STATUS, STOPTYPE) values (1, 1, 905, 100, 0, 1)",
				// the customer's statement (document type 2) beside an invoice
				"insert into INVOICEHEADER (INVOICEHEADER_ID, DOCUMENTTYPE, INVOICENUMBER, BILLTOCUSTOMER_LINK_ID, PAYTHISAMOUNT) values (60, 2, 6001, 100, 12.5)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, DOCUMENTTYPE, INVOICENUMBER, BILLTOCUSTOMER_LINK_ID, PAYTHISAMOUNT) values (61, 1, 6002, 100, 3)",
				// the reason codes that a route transaction of type 5 may be given
				"insert into REASONCODE (REASONCODE_ID, CODE) values (70, 'LOST')",
				"insert into ROUTETRANSTYPEREASONCODE (ROUTETRANSTYPEREASONCODE_ID, ROUTETRANSACTIONTYPE_ID, REASONCODE_ID) values (1, 5, 70)")).get()) {
			Properties settings = new Properties();
			settings.load(Files.newBufferedReader(install.resolve("config/absserver.properties")));
			OracleDataSource dataSource = new OracleDataSource();
			dataSource.setURL("jdbc:oracle:thin:@localhost:" + settings.getProperty("DBPort") + ":" + settings.getProperty("DBSID"));
			try (Connection oracle = dataSource.getConnection("OBVATIA", "obvatia")) {
				// the web service's session as the handheld's login gives it: the system user in the plant's business unit and the user's language
				Session session = new Session();
				session.setSysUserProfile(new SysUserProfile(1));
				session.setBusinessUnit((BusinessUnit) server.proxy.getPlantMgr().getBusinessUnitPerSystemUser().get(0));
				session.setCurrentLanguage(server.proxy.getApplicationAccessMgr().getLanguageForCode("en"));
				AppServer.startNestedSession(session);
				AppServer.startNestedTransaction(new Transaction(oracle, true, true));
				try {
					MobileDeviceDataDTO data = Main.getBean(RouteAssistantMobileWS.class).downloadAllData("900", "downloadAllData", "ABSADM", "MAIN", "RA1");
					assertEquals("OK 3", data.getErrorCode() + " " + data.getMobileDeviceID());
					// the routes: the driver's route control that is ready for the handheld
					assertEquals("905 8 " + today, data.getRouteList().stream().map(r -> r.getOriginalRouteID() + " " + r.getRouteNumber() + " " + new Date(r.getDrivingDate()))
							.collect(Collectors.joining(";")));
					// its stop: the customer with its driving instructions
					assertEquals("100 Back door", data.getRouteList().get(0).getStopList().stream().map(st -> st.getCustomerID() + " " + st.getDrivingInstructions())
							.collect(Collectors.joining(";")));
					// the plant's settings as the handheld's configuration
					assertEquals("N", data.getConfigurationList().stream().filter(c -> c.getName().equals("SETTLEMENTACTIVE")).map(c -> c.getValue())
							.collect(Collectors.joining(";")));
					// then the statements of the routes' customers, not their invoices
					assertEquals("60 6001 100 12.5", data.getStatementList().stream()
							.map(h -> h.getID() + " " + h.getInvoiceNumber() + " " + h.getBillToCustomer().getID() + " " + h.getPayThisAmount())
							.collect(Collectors.joining(";")));
					// the reason codes per route transaction type
					assertEquals("5 70", data.getTransTypeReasonList().stream()
							.map(r -> r.getRouteTransactionTypeID() + " " + r.getReasonCode().getID()).collect(Collectors.joining(";")));
				} finally {
					AppServer.endNestedTransaction();
					AppServer.endNestedSession();
				}
			}
		}
	}

	@Test
	void customersOfTheDownloadedRoutesThatAreActiveOnTheFirstRouteDate() throws Exception {
		try (Statement stmt = con.createStatement()) {
			stmt.execute("insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (21, 'Main 1', 'Springfield')");
			stmt.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, VISITADDRESS_ID) values (100, 1000, 'Bakery', 21)");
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

	/**
	 * At the download, the stops of a route control take the container usage report e-mail status from their customer's
	 * choice, saved with the customer: 1 (needs its PDF) for the customer that has the report e-mailed, else 0; a report
	 * already sent keeps its status, and the route control records that a stop needs its PDF.
	 */
	@Test
	void theStopsOfTheDownloadedRouteTakeTheUsageReportEmailStatusOfTheirCustomer() throws Exception {
		try (Statement stmt = con.createStatement()) {
			stmt.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, CNTUSAGEREPORTTOEMAIL, SYSTEMUSER_ID, TIMESTAMP) "
					+ "values (100, 1000, 'Bakery', 'N', 7, TIMESTAMP '2026-12-01 10:00:00')");
			stmt.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, CNTUSAGEREPORTTOEMAIL) values (101, 1001, 'Hotel', 'Y')");
			stmt.execute("insert into ROUTECONTROL (ROUTECONTROL_ID) values (5)");
			stmt.execute("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, EMAILSTATUSCNTUSAGERPT) values (1, 5, 100, 0), (2, 5, 101, 0), "
					+ "(3, 5, 100, 3), (4, 6, 100, 0)");
		}
		PDCustomer pdCustomer = new PDCustomer();
		Customer bakery = new Customer(100);
		pdCustomer.loadInfo(bakery);
		bakery.setcNTUsageReportToEmail(true);
		pdCustomer.store(bakery);
		Customer read = new Customer(100);
		pdCustomer.loadInfo(read);
		PDStop pdStop = new PDStop();

		pdStop.updateEmailStatusForStops(5);
		boolean needsPDF = pdStop.hasRCStopsWithEmailStatusNeedsToCreatePDF(5);
		new PDRouteControl().updateRouteControlEmailCNTUsageRpt(5, needsPDF ? 1 : 0);

		try (Statement stmt = con.createStatement(); java.sql.ResultSet rs = stmt.executeQuery("select listagg(EMAILSTATUSCNTUSAGERPT, ' ') within group "
				+ "(order by STOP_ID) || ', ' || (select EMAILSTATUSCNTUSAGERPT from ROUTECONTROL where ROUTECONTROL_ID = 5) from STOP")) {
			rs.next();
			assertEquals("true: 1 1 3 0, 1", read.iscNTUsageReportToEmail() + ": " + rs.getString(1));
		}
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
