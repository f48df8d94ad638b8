package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.Main;
import obvatia.bl.StartedServer;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.contract.CompliancyTemplate;
import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.spring.DependencyInjector;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * A customer as the customer screens keep it, through the manager bean on the program's schema (H2,
 * Oracle mode): created with a delivery point and a department with its distribution point, read
 * back, changed and found again by a selection.
 */
class CustomerMgrTest {

	interface ManagerJob {
		void run(ICustomerMgr mgr, Connection con) throws Exception;
	}

	/** runs the job on the manager bean of a fresh schema, in a session of the system user */
	private static void withManager(String db, ManagerJob job) throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:" + db + ";MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			RunScript.execute(con, new InputStreamReader(CustomerMgrTest.class.getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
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
				job.run(ctx.getBean(CustomerMgr.class), con);
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	@Test
	void customerWithDepartmentAndDistributionPointIsStoredChangedAndFound() throws Exception {
		withManager("customermgr", (mgr, con) -> {
				Customer customer = new Customer();
				customer.setNumber(4711);
				customer.setName("Hospital North");
				customer.setSearchName("HOSPITAL NORTH");
				customer.setActive(true);
				customer.setDefaultBU(new BusinessUnit(1));
				long customerID = mgr.genericCreate(customer);

				DeliveryPoint deliveryPoint = new DeliveryPoint();
				deliveryPoint.setCustomer(customer);
				deliveryPoint.setCode("DOCK");
				deliveryPoint.setActive(true);
				mgr.genericCreate(deliveryPoint);
				CostCenter costCenter = new CostCenter();
				costCenter.setCode("CC1");
				costCenter.setCustomer(customer);
				mgr.addCostCenter(costCenter);
				DistributionPoint distributionPoint = new DistributionPoint();
				distributionPoint.setDistributionPointNumber(1);
				distributionPoint.setDescription("Ward 1");
				distributionPoint.setActive(true);
				distributionPoint.setDeliveryPoint(deliveryPoint);
				distributionPoint.setCostCenter(costCenter);
				distributionPoint.setDbFlag('I');
				Department department = new Department();
				department.setCustomer(customer);
				department.setNumber(10);
				department.setDescription("Surgery");
				department.setActive(true);
				department.setCostCenter(costCenter);
				department.setDistributionPoints(new ArrayList<DistributionPoint>());
				department.getDistributionPoints().add(distributionPoint);
				distributionPoint.setDepartment(department);
				mgr.addDepartment(department);

				Customer read = mgr.getCustomerInfo(customerID);
				assertEquals("Hospital North", read.getName());
				ArrayList<?> departments = mgr.getAllDepartmentsPerCustomer(customerID, true, 0, false, 0, false, false);
				assertEquals(1, departments.size());
				assertEquals("Surgery", ((Department) departments.get(0)).getDescription());
				DistributionPoint readPoint = mgr.getDistributionPointInfo(distributionPoint.getID());
				assertEquals(departments.get(0), readPoint.getDepartment());
				assertEquals("Hospital North", readPoint.getDepartment().getCustomer().getName());

				read.setName("Hospital South");
				mgr.genericUpdate(read);
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("number", SelectionCriteria.EQUAL, Long.valueOf(4711), SelectionCriteria.AND);
				ArrayList<Customer> found = mgr.genericGetAll(sc, Customer.class);
				assertEquals(1, found.size());
				assertEquals("Hospital South", found.get(0).getName());
		});
	}

	/**
	 * The delivery scheme's future routes: the customer becomes a stop of the route controls of its
	 * route from the chosen date, once, and loses them again when the route is taken off the scheme;
	 * its business unit decides whether the user group may change it, its communication method whether
	 * an order form is printed for its stop.
	 */
	@Test
	void customerIsAddedToAndRemovedFromFutureRouteControls() throws Exception {
		withManager("customerstops", (mgr, con) -> {
			try (Statement st = con.createStatement()) {
				st.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, DEFAULTBUSINESSUNIT_ID, COMMUNICATIONMETHOD_ID) values (7, 7, 1, 1)");
				st.execute("insert into ROUTESTOP (ROUTESTOP_ID, STOPNUMBER, ROUTE_ID, CUSTOMER_ID, DATEACTIVE) values (70, 5, 3, 7, DATE '2026-01-01')");
				st.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE) values (31, 3, DATE '2026-03-02')");
				st.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE) values (32, 3, DATE '2026-03-09')");
				st.execute("update ROUTECONTROL set PLANT_ID = 1");
				st.execute("insert into ROUTE (ROUTE_ID, ROUTENUMBER) values (3, 30)");
				st.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE) values (33, 3, DATE '2026-03-16')");
				st.execute("insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STATUS) values (900, 5, 33, 8, 0)");
			}
			long march5 = java.sql.Date.valueOf("2026-03-05").getTime();
			mgr.createStopForCustomer(new CallbackObject("t"), 7, march5, 7, true, false);
			mgr.createStopForCustomer(new CallbackObject("t"), 7, march5, 7, true, false);
			assertEquals("32:5 33:0 ", stops(con));
			RouteControl routeControl = new RouteControl(32);
			assertEquals(List.of(new Customer(7)), mgr.getCustomersToPrintOrderForm(routeControl));
			assertEquals(List.of(new Customer(7)), mgr.getCustomersToPrintOrderForm(java.sql.Date.valueOf("2026-03-09").getTime(), 1, " ", "ZZZ", 0, 99, 0, 99,
					"A", "Z", -1, 1));
			assertTrue(mgr.isCustomerCommMethodOrder(new ArrayList<>(List.of(8L, 7L))));

			RouteStop routeStop = new RouteStop(70);
			mgr.deleteStopsForCustomer(java.sql.Date.valueOf("2026-03-10").getTime(), 7, new ArrayList<>(List.of(routeStop)));
			assertEquals("32:5 ", stops(con));

			assertTrue(mgr.isCustomerAccesibleForUserGroup(7, 1, false, false));
			assertFalse(mgr.isCustomerAccesibleForUserGroup(7, 2, false, false));
		});
	}

	/**
	 * The survey scores screen: the scores saved for the questions of a survey type are read back for
	 * the customer, date and type, in the order of the questions, and the names of people asked at
	 * random are offered again.
	 */
	@Test
	void surveyScoresAreSavedAndReadBackPerCustomerDateAndType() throws Exception {
		withManager("surveyscores", (mgr, con) -> {
			try (Statement st = con.createStatement()) {
				st.execute("insert into SURVEYTYPEQUESTIONCATEGORY (SURVEYTYPEQUESTIONCATEGORY_ID, SURVEYTYPE_ID) values (1, 5)");
				st.execute("insert into SURVEYTYPEQUESTIONCATEGORY (SURVEYTYPEQUESTIONCATEGORY_ID, SURVEYTYPE_ID) values (2, 6)");
				st.execute("insert into SURVEYTYPEQUESTION (SURVEYTYPEQUESTION_ID, SURVEYTYPEQUESTIONCATEGORY_ID, QUESTIONNUMBER, DESCRIPTION) values (11, 1, 2, 'Clean?')");
				st.execute("insert into SURVEYTYPEQUESTION (SURVEYTYPEQUESTION_ID, SURVEYTYPEQUESTIONCATEGORY_ID, QUESTIONNUMBER, DESCRIPTION) values (12, 1, 1, 'On time?')");
				st.execute("insert into SURVEYTYPEQUESTION (SURVEYTYPEQUESTION_ID, SURVEYTYPEQUESTIONCATEGORY_ID, QUESTIONNUMBER, DESCRIPTION) values (13, 2, 1, 'Other')");
			}
			java.sql.Date day = java.sql.Date.valueOf("2026-05-04");
			for (long question : new long[] { 11, 12, 13 }) {
				SurveyScore score = new SurveyScore();
				score.setCustomer(new Customer(7));
				score.setSurveyDate(day);
				score.setSurveyTypeQuestion(new SurveyTypeQuestion(question));
				score.setRandomSurveyContactPerson("Ann");
				score.setScore((int) question);
				mgr.genericCreate(score);
			}
			ArrayList<?> scores = mgr.getAllSurveyScores(day.getTime(), 7, 5, -1, true, "Ann");
			assertEquals(2, scores.size());
			assertEquals("On time?", ((SurveyScore) scores.get(0)).getSurveyTypeQuestion().getDescription());
			assertEquals(11, ((SurveyScore) scores.get(1)).getScore());
			assertEquals(List.of("Ann"), mgr.getRandomSurveyContactPerson(7));
		});
	}

	/** The speed notes table: swapping two notes stores each with the other's sequence number. */
	@Test
	void speedNotesSwitchSequenceNumbers() throws Exception {
		withManager("speednotes", (mgr, con) -> {
			PredefinedContactNotes first = new PredefinedContactNotes();
			first.setSequenceNumber((short) 1);
			PredefinedContactNotes second = new PredefinedContactNotes();
			second.setSequenceNumber((short) 2);
			mgr.genericCreate(first);
			mgr.genericCreate(second);
			mgr.switchSequenceSpeedNotes(first, second);
			assertEquals(2, mgr.genericLoad(first.getID(), PredefinedContactNotes.class).getSequenceNumber());
			assertEquals(1, mgr.genericLoad(second.getID(), PredefinedContactNotes.class).getSequenceNumber());
		});
	}

	/**
	 * Generating the usage targets of a budget unit over customer months, as the client starts it: the
	 * pieces delivered to a department per article in those months, per budget unit of its occupation
	 * and adjusted, become its target from the chosen date, the earlier target ends the day before,
	 * and the run is logged; the grid shows the target with the articles of the standard deliveries
	 * that have no target yet.
	 */
	@Test
	void usageTargetsAreGeneratedFromDeliveriesPerBudgetUnit(@TempDir Path install) throws Exception {
		String[] rows = { "merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('LOGDESTINATION', 1, 'LOGIN', '0', 'I')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DESCRIPTION, STANDARDPACKAMOUNT, ACTIVE, DELNOTETOEMAIL, BULKDELIVERIESDEPT,"
						+ " EXCLUDEFROMBULKDELIVERY) values (70, 7, 'Surgery', 'N', 'Y', 'N', 'N', 'N')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (700, 70)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (5, 'SHEET')", "insert into PRODUCT (PRODUCT_ID, CODE) values (6, 'TOWEL')",
				"insert into CUSTOMERMONTH values (7, 2026, 1, DATE '2025-12-26', DATE '2026-01-25')",
				"insert into CUSTOMERMONTH values (7, 2026, 2, DATE '2026-01-26', DATE '2026-02-25')",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE) values (1, 700, DATE '2026-01-10')",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE) values (2, 700, DATE '2026-03-01')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, DELIVEREDAMOUNT) values (1, 1, 5, 30)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, DELIVEREDAMOUNT) values (2, 2, 5, 100)",
				"insert into BUDGET2 (BUDGET2_ID, BUDGETUNIT_ID, CUSTOMER_ID, DEPARTMENT_ID, YEAR, MONTH, QUANTITY) values (1, 2, 7, 70, 2026, 1, 10)",
				"insert into BUDGET2 (BUDGET2_ID, BUDGETUNIT_ID, CUSTOMER_ID, DEPARTMENT_ID, YEAR, MONTH, QUANTITY) values (2, 2, 7, 70, 2026, 2, 5)",
				"insert into BUDGET2 (BUDGET2_ID, BUDGETUNIT_ID, CUSTOMER_ID, DEPARTMENT_ID, YEAR, MONTH, QUANTITY) values (3, 2, 7, 70, 2026, 3, 50)",
				"insert into TARGETUSAGEPERBUDGETUNIT (TARGETUSAGEPERBUDGETUNIT_ID, DEPARTMENT_ID, BUDGETUNIT_ID, PRODUCT_ID, STARTDATE, ENDDATE, TARGETUSAGE,"
						+ " SYSTEMUSER_ID, TIMESTAMP) values (100, 70, 2, 5, DATE '2025-01-01', DATE '2099-12-31', 1, 1, CURRENT_TIMESTAMP)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID) values (1, 700, 6)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE) values (1, 1, DATE '2026-01-01')" };
		try (StartedServer server = new StartedServer(install, "usagetargets", rows)) {
			ICustomerMgr mgr = server.proxy.getCustomerMgr();
			assertTrue(mgr.areMonthsDefinedforCustomer(7));
			assertEquals(List.of(2026), mgr.getYears(7));
			assertEquals(2, ((CustomerMonth) mgr.getMonthsPerYear(7, 2026).get(1)).getMonth());

			long start = java.sql.Date.valueOf("2026-03-01").getTime();
			long jobID = mgr.generateUsageTargets(7, 2, start, 10, 2, 2026, 2026, 1, 2);
			assertEquals("2026-02-28 1, 2099-12-31 2.2", server.query("select TO_CHAR(ENDDATE, 'YYYY-MM-DD'), TARGETUSAGE from TARGETUSAGEPERBUDGETUNIT order by STARTDATE"));
			File log = server.proxy.getApplicationAccessMgr().writeAbsLogProcessJob(new CallbackObject(), jobID, -1L);
			assertTrue(Files.readString(log.toPath()).contains("1 targets written"));

			List<TargetUsagePerBudgetUnit> grid = mgr.getTargetUsagePerBudgetUnit(7, start, start, 70, 2, 1, -1, -1, -1, -1);
			assertEquals(2, grid.size());
			assertEquals("Surgery", grid.get(0).getDepartment().getDescription());
			assertEquals("TOWEL", grid.get(1).getProduct().getCode());
			assertTrue(grid.get(1).getID() <= 0);
		}
	}

	/** a new customer of the CRM: listed for its plant, its chain and national account added once, then taken off the list */
	@Test
	void crmCustomerIsListedAddsItsChainAndLeavesTheListWithStatus2() throws Exception {
		withManager("crminterface", (mgr, con) -> {
			try (Statement st = con.createStatement()) {
				st.execute("insert into CUSTOMERINTERFACE (RECNUM, PLANTNUMBER, CUSTOMERNAME, CHAINCODE, CHAINDESC, NATIONALACCOUNTCODE, NATIONALACCOUNTDESC)"
						+ " values (5, 'P1', 'Hotel Quay', 'CH1', 'Hotels', 'NA1', 'Northern')");
			}
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("insertStatus", SelectionCriteria.EQUAL, 0, SelectionCriteria.AND);
			sc.addCondition("plantNumber", SelectionCriteria.EQUAL, "P1", SelectionCriteria.AND);
			ArrayList<CustomerInterface> open = mgr.genericGetAll(sc, CustomerInterface.class);
			assertEquals(1, open.size());
			CustomerInterface rec = open.get(0);
			assertEquals("Hotel Quay", rec.getCustomerName());
			mgr.addChainAndNationalAccount(rec);
			mgr.addChainAndNationalAccount(rec);
			mgr.updateStatusForCRMI(rec.getID(), rec.getPlantNumber(), rec.getRecNum(), 2);
			assertTrue(mgr.genericGetAll(sc, CustomerInterface.class).isEmpty());
			try (Statement st = con.createStatement();
					ResultSet rs = st.executeQuery("select (select count(*) from CHAIN where CODE = 'CH1' and NAME = 'Hotels'),"
							+ " (select count(*) from NATIONALACCOUNT where CODE = 'NA1' and DESCRIPTION = 'Northern') from DUAL")) {
				rs.next();
				assertEquals(1, rs.getInt(1));
				assertEquals(1, rs.getInt(2));
			}
		});
	}

	/** @return route control and stop number of the customer's stops */
	/**
	 * The sales person change for a ZIP code: a test run changes nothing; the change gives the active
	 * product list lines of the current sales person, of the customers whose visit address starts with
	 * the ZIP code, the new one, and leaves other persons' lines, ended lines and other ZIP codes alone.
	 */
	@Test
	void salesPersonIsReplacedOnActiveLinesOfCustomersWithTheZipCode() throws Exception {
		withManager("salesperson", (mgr, con) -> {
			try (Statement st = con.createStatement()) {
				st.execute("insert into ADDRESS (ADDRESS_ID, ZIPCODE) values (21, '1234 AB')");
				st.execute("insert into ADDRESS (ADDRESS_ID, ZIPCODE) values (22, '9999 ZZ')");
				st.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, VISITADDRESS_ID) values (7, 7, 'North', 21)");
				st.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, VISITADDRESS_ID) values (8, 8, 'South', 22)");
				st.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, SALESEMPLOYEE_ID) values (1, 7, 50)");
				st.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, SALESEMPLOYEE_ID) values (2, 7, 51)");
				st.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, SALESEMPLOYEE_ID, DATEINACTIVE) values (3, 7, 50, DATE '2020-01-01')");
				st.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, SALESEMPLOYEE_ID) values (4, 8, 50)");
			}
			con.setAutoCommit(false);
			mgr.updateSalesPerson(new CallbackObject("t"), 2, "1234", 2, 50, "Old", 60, "New", false, "ChangeSalesPerson");
			assertEquals("1:50 2:51 3:50 4:50 ", salesPersons(con));
			mgr.updateSalesPerson(new CallbackObject("t"), 2, "1234", 2, 50, "Old", 60, "New", true, "ChangeSalesPerson");
			assertEquals("1:60 2:51 3:50 4:50 ", salesPersons(con));
			mgr.updateSalesPerson(new CallbackObject("t"), 1, "1234", 1, -1, "", 61, "Other", true, "ChangeSalesPerson");
			assertEquals("1:60 2:51 3:50 4:50 ", salesPersons(con));
		});
	}

	/**
	 * The customer search dialog: the customers of a number range, only the debtors when the dialog
	 * searches for debtors, and with the numbers of the customer links that are no customer yet when
	 * it searches for those too.
	 */
	@Test
	void searchDialogFindsCustomersDebtorsAndNumbersNotYetCustomers() throws Exception {
		withManager("customersearch", (mgr, con) -> {
			try (Statement st = con.createStatement()) {
				st.execute("insert into ADDRESS (ADDRESS_ID, ZIPCODE) values (21, '1234 AB')");
				st.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, VISITADDRESS_ID, DEBTOR_ID, MASTERACCOUNT_ID, DEFAULTBUSINESSUNIT_ID, ACTIVE)"
						+ " values (7, 7, 'North', 21, 7, 7, 1, 'Y')");
				st.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, VISITADDRESS_ID, DEBTOR_ID, MASTERACCOUNT_ID, DEFAULTBUSINESSUNIT_ID, ACTIVE)"
						+ " values (8, 8, 'South', 21, 7, 8, 1, 'Y')");
				st.execute("insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME) values (90, 9, 'Coming')");
			}
			assertEquals("7 8 ", numbers(mgr.getCustomerSRCData(null, range(), false, false, null, null)));
			assertEquals("7 ", numbers(mgr.getCustomerSRCData(null, range(), true, false, null, null)));
			assertEquals("7 8 9 ", numbers(mgr.getCustomerSRCData(null, range(), false, true, null, null)));
		});
	}

	/**
	 * A customer saved by the program has its link row under its own ID, which its contacts name: the contact grid lists a
	 * contact with its name, also once it is renamed; deleted, the customer leaves its link row with its number and name.
	 */
	@Test
	void savedCustomerHasTheLinkRowThatItsContactsAreListedBy() throws Exception {
		withManager("customerlink", (mgr, con) -> {
			AppServer.getCurrentSession().setCurrentLanguage(new Language(1));
			Customer customer = new Customer();
			customer.setNumber(812);
			customer.setName("Clinic East");
			customer.setLanguage(new Language(1));
			customer.setDefaultBU(new BusinessUnit(1));
			long id = mgr.genericCreate(customer);
			con.createStatement().execute("insert into CONTACTCATEGORY (CONTACTCATEGORY_ID, CODE) values (3, 'COMPL')");
			con.createStatement().execute("insert into CONTACT (CONTACT_ID, CUSTOMER_LINK_ID, BUSINESSUNIT_ID, CONTACTCATEGORY_ID, CALLNUMBER, SHOWONROUTELIST) values (1, " + id + ", 1, 3, 1, 'N')");
			assertEquals("812 Clinic East", contactCustomers(mgr));
			customer = mgr.getCustomerInfo(id);
			customer.setName("Clinic East Wing");
			mgr.genericUpdate(customer);
			assertEquals("812 Clinic East Wing", contactCustomers(mgr));
			mgr.deleteCustomer(id);
			assertEquals("null 812 Clinic East Wing en", row(con, "select CUSTOMER_ID, CUSTOMERNUMBER, NAME, LANGUAGECODE from CUSTOMER_LINK where CUSTOMER_LINK_ID = " + id));
		});
	}

	/** the customer (number and name) of each contact of the contact grid */
	private static String contactCustomers(ICustomerMgr mgr) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Object o : mgr.genericGetAll(new SelectionCriteria(), obvatia.bl.applicationaccess.Contact.class)) {
			CustomerLink link = ((obvatia.bl.applicationaccess.Contact) o).getCustomerLink();
			sb.append(sb.length() == 0 ? "" : ", ").append(link.getNumber()).append(' ').append(link.getName());
		}
		return sb.toString();
	}

	/**
	 * A delivery point saved by the program has its link row under its own ID with its code and customer, as the consignment
	 * notes and delivery scans read it; a changed code goes with it; deleted, the delivery point leaves its link row.
	 */
	@Test
	void savedDeliveryPointHasItsLinkRow() throws Exception {
		withManager("deliverypointlink", (mgr, con) -> {
			con.createStatement().execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7, 7, 'North')");
			DeliveryPoint deliveryPoint = new DeliveryPoint();
			deliveryPoint.setCustomer(new Customer(7));
			deliveryPoint.setCode("DOCK");
			long id = mgr.genericCreate(deliveryPoint);
			String link = "select DELIVERYPOINT_ID, CODE, CUSTOMER_LINK_ID from DELIVERYPOINT_LINK where DELIVERYPOINT_LINK_ID = " + id;
			assertEquals(id + " DOCK 7", row(con, link));
			deliveryPoint.setCode("GATE");
			mgr.genericUpdate(deliveryPoint);
			assertEquals(id + " GATE 7", row(con, link));
			mgr.genericDelete(id, DeliveryPoint.class);
			assertEquals("null GATE 7", row(con, link));
		});
	}

	/** the columns of the first row of the query, or "none" */
	/** A contract link that lies wholly inside the period asked for overlaps it. */
	@Test
	void contractLinkInsideThePeriodIsFound() throws Exception {
		withManager("contractsinside", (mgr, con) -> {
			try (Statement st = con.createStatement()) {
				st.execute("insert into CONTRACT (CONTRACT_ID, CODE, CATEGORY) values (2, 'C-2', 1)");
				st.execute("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE) "
						+ "values (1, 2, 7, DATE '2026-03-01', DATE '2026-04-30')");
			}
			assertEquals("[2]", ids(mgr.getAllActiveContractAs(7, java.sql.Date.valueOf("2026-01-01").getTime(),
					java.sql.Date.valueOf("2026-12-31").getTime(), -1)).toString());
		});
	}

	/** The invoice budget of a period across the turn of the year sums the months of both years. */
	@Test
	void invoiceBudgetAcrossTheTurnOfTheYearIsSummed() throws Exception {
		withManager("budgetyearturn", (mgr, con) -> {
			try (Statement st = con.createStatement()) {
				st.execute("insert into CUSTOMERBUDGETDEFINITION (CUSTOMERBUDGETDEFINITION_ID, CUSTOMER_ID) values (3, 7)");
				st.execute("insert into CUSTOMERINVOICEBUDGET (CUSTOMERBUDGETDEFINITION_ID, YEAR, MONTH, QUANTITY) values (3, 2025, 11, 5)");
				st.execute("insert into CUSTOMERINVOICEBUDGET (CUSTOMERBUDGETDEFINITION_ID, YEAR, MONTH, QUANTITY) values (3, 2026, 2, 3)");
			}
			assertEquals(8, Main.getBean(obvatia.dal.customer.IPDCustomerInvoiceBudget.class).getQuantityForInvoice(7, 2025, 11, 2026, 2, 3));
		});
	}

	private static String row(Connection con, String sql) throws Exception {
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			if (!rs.next())
				return "none";
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				sb.append(i == 1 ? "" : " ").append(rs.getString(i));
			return sb.toString();
		}
	}

	private static SelectionCriteria range() {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customernumber", 4, Long.valueOf(1), 9);
		sc.addCondition("customernumber", 5, Long.valueOf(20), 9);
		// as the dialog asks: its visible columns (number, name) and the first page of rows
		sc.setVisibleColumns(new ArrayList<>(List.of(0, 1)));
		sc.setBeginRow(1);
		sc.setEndRow(100);
		return sc;
	}

	private static String numbers(List<?> customers) {
		StringBuilder sb = new StringBuilder();
		customers.stream().map(c -> ((Customer) c).getNumber()).sorted().forEach(n -> sb.append(n).append(' '));
		return sb.toString();
	}

	private static String salesPersons(Connection con) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select PRODUCTLISTPERCUSTOMER_ID, SALESEMPLOYEE_ID from PRODUCTLISTPERCUSTOMER order by 1")) {
			while (rs.next())
				sb.append(rs.getLong(1)).append(':').append(rs.getLong(2)).append(' ');
		}
		return sb.toString();
	}

	private static String stops(Connection con) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select ROUTECONTROL_ID, STOPNUMBER from STOP where CUSTOMER_LINK_ID = 7 order by ROUTECONTROL_ID")) {
			while (rs.next())
				sb.append(rs.getLong(1)).append(':').append(rs.getLong(2)).append(' ');
		}
		return sb.toString();
	}

	/**
	 * The checks of a customer's product list: the lines with no wash price on the reference date, and the budget
	 * products of a distribution point unless its department is taken out of the budget.
	 */
	@Test
	void productListLinesWithoutPriceAndBudgetProductsOfADistributionPoint() throws Exception {
		withManager("plpcchecks", (mgr, con) -> {
			try (Statement st = con.createStatement()) {
				st.execute("insert into PRODUCT (PRODUCT_ID, CODE) values (1, 'A')");
				st.execute("insert into PRODUCT (PRODUCT_ID, CODE) values (2, 'B')");
				st.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
						+ "CUSTOMERBUDGETDEFINITION_ID) values (1, 7, 1, 4, 20)");
				st.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (2, 7, 2, 4)");
				st.execute("insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (1, 1, 2, DATE '2020-01-01')");
				st.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (1, 30, 1, 4)");
			}
			long ref = java.sql.Date.valueOf("2021-01-01").getTime();
			List<MissingPricePlpc> missing = new ArrayList<MissingPricePlpc>(mgr.getCollectionForMissingPrices(7, 1, ref));
			assertEquals(1, missing.size());
			assertEquals("B", missing.get(0).getProductCode());
			assertEquals(2, mgr.getCollectionForMissingPrices(7, 1, java.sql.Date.valueOf("2019-01-01").getTime()).size());
			ArrayList products = mgr.getPLPCBudgetProducts(7, 30, 40, false);
			assertEquals(1, products.size());
			assertEquals("A", ((ProductListPerCustomer) products.get(0)).getProduct().getCode());
			try (Statement st = con.createStatement()) {
				st.execute("insert into NOBUDGETDEPARTMENT (DEPARTMENT_ID, CUSTOMERBUDGETDEFINITION_ID) values (40, 20)");
			}
			assertEquals(Integer.valueOf(0), mgr.getPLPCBudgetProducts(7, 30, 40, true).get(0));
		});
	}

	/** Ending a customer's contract: the contract customer, its purchase orders and the price lists from the contract end on the date. */
	@Test
	void endOfCustomerContractEndsItsPurchaseOrdersAndContractPriceLists() throws Exception {
		withManager("endcontract", (mgr, con) -> {
			try (Statement st = con.createStatement()) {
				st.execute("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID) values (1, 2, 7)");
				st.execute("insert into CONTRACTPOCUSTOMER (CONTRACTPOCUSTOMER_ID, CONTRACTCUSTOMER_ID) values (1, 1)");
				st.execute("insert into CONTRACTPOCUSTOMER (CONTRACTPOCUSTOMER_ID, CONTRACTCUSTOMER_ID, ENDDATE) values (2, 1, DATE '2020-01-01')");
				st.execute("insert into CONTRACTPRICELIST (CONTRACTPRICELIST_ID, CONTRACT_ID, GENERALPRICELIST_ID) values (1, 2, 5)");
				st.execute("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID) values (1, 7, 5)");
				st.execute("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID) values (2, 7, 6)");
			}
			mgr.processEndCustomerContract(new CallbackObject("t"), new ContractCustomer(1), java.sql.Date.valueOf("2026-06-30").getTime());
			StringBuilder ends = new StringBuilder();
			try (Statement st = con.createStatement();
					ResultSet rs = st.executeQuery("select ENDDATE from CONTRACTCUSTOMER union all select ENDDATE from (select ENDDATE from CONTRACTPOCUSTOMER "
							+ "order by CONTRACTPOCUSTOMER_ID) union all select DATEINACTIVE from (select DATEINACTIVE from PRICELISTPERCUSTOMER order by PRICELISTPERCUSTOMER_ID)")) {
				while (rs.next())
					ends.append(rs.getDate(1)).append(' ');
			}
			assertEquals("2026-06-30 2026-06-30 2020-01-01 2026-06-30 null ", ends.toString());
		});
	}

	/** Enforcing the contract's budget protection on a customer: made when the customer has none, changed when it has one. */
	@Test
	void contractBudgetProtectionIsPutOnTheCustomer() throws Exception {
		withManager("enforcebgp", (mgr, con) -> {
			ContractComponentBgProtection contract = new ContractComponentBgProtection();
			contract.setGarmentLoss(true);
			contract.setMBYOPercentage(5);
			long id = mgr.enforceCustomerBudgetProtection(7, contract).getID();
			contract.setGarmentLoss(false);
			contract.setGarmentRepair(true);
			assertEquals(id, mgr.enforceCustomerBudgetProtection(7, contract).getID());
			try (Statement st = con.createStatement();
					ResultSet rs = st.executeQuery("select CUSTOMER_ID, GARMENTLOSS, GARMENTREPAIR, MBYOPPERCENTAGE from CUSTOMERBUDGETPROTECTION")) {
				assertTrue(rs.next());
				assertEquals("7 N Y 5", rs.getLong(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getInt(4));
				assertFalse(rs.next());
			}
		});
	}

	/** A compliancy template is made with its lines, then stored again with the lines of the grid in place of the old ones. */
	@Test
	void compliancyTemplateIsStoredWithTheLinesOfTheGrid() throws Exception {
		withManager("compliancytemplate", (mgr, con) -> {
			CompliancyTemplate ct = new CompliancyTemplate();
			ct.setCode("CT");
			ArrayList<CompliancyTemplateLine> lines = new ArrayList<CompliancyTemplateLine>();
			for (int attribute = 1; attribute <= 2; attribute++) {
				CompliancyTemplateLine line = new CompliancyTemplateLine();
				ContractAttribute ca = new ContractAttribute();
				ca.setID(attribute);
				line.setContractAttribute(ca);
				line.setCompliancyRule(attribute * 10);
				lines.add(line);
			}
			long id = mgr.processCompliancyTemplateLines(ct, lines);
			ct.setID(id);
			lines.remove(0);
			assertEquals(id, mgr.processCompliancyTemplateLines(ct, lines));
			try (Statement st = con.createStatement();
					ResultSet rs = st.executeQuery("select CONTRACTATTRIBUTE_ID, COMPLIANCYRULE, COMPLIANCYTEMPLATE_ID from COMPLIANCYTEMPLATELINE")) {
				assertTrue(rs.next());
				assertEquals("2 20 " + id, rs.getLong(1) + " " + rs.getInt(2) + " " + rs.getLong(3));
				assertFalse(rs.next());
			}
		});
	}

	/**
	 * The customer lookups of the forms: the file the customer list opens (the document of the newest active contract),
	 * and the customers for a temporary assignment of a unique item (a wearer of theirs still waits for its product and size).
	 */
	@Test
	void contractDocumentAndCustomersForTemporaryAssignmentAreFound() throws Exception {
		withManager("customerlookups", (mgr, con) -> {
			try (Statement st = con.createStatement()) {
				st.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7, 7, 'North')");
				st.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (8, 8, 'South')");
				st.execute("insert into CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, DATEACTIVE, CONTRACTDOCUMENT) values (1, 7, DATE '2020-01-01', 'old.pdf')");
				st.execute("insert into CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, DATEACTIVE, CONTRACTDOCUMENT) values (2, 7, DATE '2021-01-01', 'new.pdf')");
				st.execute("insert into UNIQUEITEM (UNIQUEITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (1, 5, 6)");
				for (int c = 7; c <= 8; c++) {
					st.execute("insert into WEARER (WEARER_ID, CUSTOMER_ID) values (" + c + ", " + c + ")");
					st.execute("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (" + c + ", " + c + ")");
					st.execute("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (" + c + ", " + c + ", 5, 6)");
					st.execute("insert into DELIVERYLOADDETAIL (DELIVERYLOADDETAIL_ID, WEARERINVENTORY_ID, TODELIVERQUANTITY) values (" + c + ", " + c + ", 1)");
				}
				st.execute("insert into DELIVERYLOADDETAILSCAN (DELIVERYLOADDETAILSCAN_ID, DELIVERYLOADDETAIL_ID) values (1, 8)");
			}
			assertEquals("new.pdf", mgr.getPathToOpenFile(7));
			assertEquals(null, mgr.getPathToOpenFile(8));
			ArrayList customers = mgr.getCustomersForTemporaryAssignmentComboBox(1);
			assertEquals(1, customers.size());
			assertEquals(7, ((Customer) customers.get(0)).getNumber());
		});
	}

	/**
	 * The contract purchase order import: the new records are listed, a blank PO and its product line make the purchase
	 * order on the contract, a record of an unknown contract ends in error with the reason and is imported when
	 * reprocessed after its correction; an invoice line type record gives the order its own invoice line types.
	 */
	@Test
	void contractPurchaseOrderRecordsAreImportedAndErrorsReprocessed() throws Exception {
		withManager("impcontractpo", (mgr, con) -> {
			try (Statement st = con.createStatement()) {
				st.execute("insert into CONTRACT (CONTRACT_ID, CODE) values (2, 'C2')");
				st.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7, 7, 'North')");
				st.execute("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE) values (1, 2, 7, DATE '2020-01-01')");
				st.execute("insert into PRODUCT (PRODUCT_ID, CODE) values (3, 'SHIRT')");
				st.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (4, 'M')");
				st.execute("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (5, 'F')");
				st.execute("insert into IMP_CONTRACTPO (IMP_CONTRACTPO_ID, PONUMBER, CONTRACTCODE, CUSTOMERNUMBER, STARTDATE, VALUE, LINETYPE, WEARERNUMBER) "
						+ "values (1, 'PO1', 'C2', 7, DATE '2026-01-01', 500, 0, -999)");
				st.execute("insert into IMP_CONTRACTPO (IMP_CONTRACTPO_ID, PONUMBER, CONTRACTCODE, CUSTOMERNUMBER, LINETYPE, LINENUMBER, PRODUCTCODE, SIZECODE, "
						+ "FINISHINGMETHODCODE, WEARERNUMBER, QUANTITY, PRICE) values (2, 'PO1', 'C2', 7, 1, 1, 'SHIRT', 'M', 'F', -999, 10, 2.5)");
				st.execute("insert into IMP_CONTRACTPO (IMP_CONTRACTPO_ID, PONUMBER, CONTRACTCODE, CUSTOMERNUMBER, LINETYPE, WEARERNUMBER) values (3, 'PO2', 'XX', 7, 0, -999)");
				st.execute("insert into IMP_CONTRACTPOINVLINETYPE (IMP_CONTRACTPOINVLINETYPE_ID, PONUMBER, INVOICELINETYPE_ID) values (1, 'PO1', 6)");
			}
			StringBuilder statuses = new StringBuilder();
			for (Imp_ContractPO record : mgr.genericGetAll(statuses(true, false), Imp_ContractPO.class))
				statuses.append(mgr.processDirectImp_ContractPO(record.getID(), 1));
			assertEquals("113", statuses.toString());
			assertEquals(1, mgr.processDirectImp_ContractPOInvLnType(1, 1));
			List<Imp_ContractPO> errors = mgr.genericGetAll(statuses(false, true), Imp_ContractPO.class);
			assertEquals(1, errors.size());
			assertEquals("No contract with code XX", errors.get(0).getMessage());
			try (Statement st = con.createStatement()) {
				st.execute("update IMP_CONTRACTPO set CONTRACTCODE = 'C2' where IMP_CONTRACTPO_ID = 3");
			}
			mgr.reprocessImp_ContractPO("(0 ," + errors.get(0).getID() + ")");
			assertEquals(0, mgr.genericGetAll(statuses(true, true), Imp_ContractPO.class).size());
			StringBuilder orders = new StringBuilder();
			try (Statement st = con.createStatement();
					ResultSet rs = st.executeQuery("select PURCHASEORDERNUMBER, VALUE, INVOICELINETYPESPERPO, (select count(*) from CONTRACTPOCUSTOMER C where "
							+ "C.CONTRACTPURCHASEORDER_ID = P.CONTRACTPURCHASEORDER_ID), (select listagg(PRODUCT_LINK_ID || ' ' || QUANTITY || ' ' || PRICE) from "
							+ "CONTRACTPURCHASEORDERLINE L where L.CONTRACTPURCHASEORDER_ID = P.CONTRACTPURCHASEORDER_ID) from CONTRACTPURCHASEORDER P order by 1")) {
				while (rs.next())
					orders.append(rs.getString(1)).append(' ').append(rs.getInt(2)).append(' ').append(rs.getString(3)).append(' ').append(rs.getInt(4))
							.append(' ').append(rs.getString(5)).append(';');
			}
			assertEquals("PO1 500 Y 1 3 10 2.5;PO2 0 null 1 null;", orders.toString());
		});
	}

	/** the selection of the import screens: new records and/or those in error */
	private static SelectionCriteria statuses(boolean isNew, boolean isError) {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("statusNew", 1, isNew, 9);
		sc.addCondition("statusError", 1, isError, 9);
		sc.addCondition("statusImported", 1, false, 9);
		return sc;
	}

	/** Storing a master agreement keeps a history row per changed field, which the history tab lists. */
	@Test
	void masterAgreementChangesAreListedInItsHistory() throws Exception {
		withManager("masteragreementhistory", (mgr, con) -> {
			MasterAgreement agreement = new MasterAgreement(0);
			agreement.setCode("MA");
			agreement.setOwner("Ann");
			long id = mgr.genericCreate(agreement);
			MasterAgreement stored = mgr.genericLoad(id, MasterAgreement.class);
			stored.setOwner("Bob");
			stored.setDuration(12);
			mgr.genericUpdate(stored);
			List<String> changes = new ArrayList<String>();
			for (Object row : mgr.getMasterAgreementHistory(id)) {
				List<?> values = (List<?>) row;
				changes.add(values.get(2) + " " + values.get(3) + " " + values.get(4) + " " + values.get(5));
			}
			changes.sort(null);
			assertEquals("[ABSADM DURATION 0 12, ABSADM OWNER Ann Bob]", changes.toString());
		});
	}

	/**
	 * A cost center group's own invoice address, as JCostCenterGroup sets it for a customer that splits its invoices per
	 * group (a tab that only module COSTCENTERGROUP shows): created with the group, loaded with it and stored with it.
	 */
	@Test
	void costCenterGroupKeepsItsOwnInvoiceAddress() throws Exception {
		withManager("costcentergroupaddress", (mgr, con) -> {
			CostCenterGroup group = new CostCenterGroup();
			group.setCode("WARDS");
			group.setInvoiceAddress(new Address());
			group.getInvoiceAddress().setStreet("Ward lane 3");
			group.getInvoiceAddress().setCity("Ward city");
			long id = mgr.addCostCenterGroup(group);
			CostCenterGroup stored = mgr.genericLoad(id, CostCenterGroup.class);
			assertEquals("Ward lane 3 Ward city", stored.getInvoiceAddress().getStreet() + " " + stored.getInvoiceAddress().getCity());
			stored.getInvoiceAddress().setCity("New city");
			mgr.genericUpdate(stored);
			assertEquals("New city", mgr.genericLoad(id, CostCenterGroup.class).getInvoiceAddress().getCity());
		});
	}

	/**
	 * The checks of the customer's product list and EDI screens: another line of the customer that counts under the
	 * short code is found (not the line itself), and an identifier removed from an EDI info clears its customers' values.
	 */
	@Test
	void shortCountCodeOfAnotherLineIsFoundAndClearedEdiIdentifiersClearTheCustomersValues() throws Exception {
		withManager("shortcodeedi", (mgr, con) -> {
			try (Statement st = con.createStatement()) {
				st.execute("insert into PRODUCT (PRODUCT_ID, CODE) values (1, 'A')");
				st.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (4, 'M')");
				st.execute("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (5, 'F')");
				st.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
						+ "SHORTCOUNTCODE) values (1, 7, 1, 4, 5, 'AB')");
				st.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, EDIINFO_ID, EDIVALUE1, EDIVALUE2) values (7, 7, 3, 'x', 'y')");
			}
			ProductListPerCustomer other = mgr.getPLPCWithSameShortCountCode(7, "AB", 2, 4, 5);
			assertEquals("A-M-F AB", other.getProduct().getCode() + "-" + other.getSizeDefinition().getCode() + "-" + other.getFinishingMethod().getCode()
					+ " " + other.getShortCountCode());
			assertEquals(null, mgr.getPLPCWithSameShortCountCode(7, "AB", 1, 4, 5));
			mgr.updateCustomerEdiValues(3, true, false, false, false);
			try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("select EDIVALUE1, EDIVALUE2 from CUSTOMER where CUSTOMER_ID = 7")) {
				assertTrue(rs.next());
				assertEquals("null y", rs.getString(1) + " " + rs.getString(2));
			}
		});
	}

	/**
	 * The departments of a budget definition's customer, each in the budget unless taken out; and the distribution
	 * points and departments that the scans and counts of the delivery note generation name (a customer alone its
	 * active points).
	 */
	@Test
	void budgetDepartmentsAndDistributionPointsOfScansAreListed() throws Exception {
		withManager("budgetdepartments", (mgr, con) -> {
			try (Statement st = con.createStatement()) {
				st.execute("insert into CUSTOMERBUDGETDEFINITION (CUSTOMERBUDGETDEFINITION_ID, CUSTOMER_ID) values (20, 7)");
				st.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION) values (40, 7, 1, 'Surgery')");
				st.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION) values (41, 7, 2, 'Kitchen')");
				st.execute("insert into NOBUDGETDEPARTMENT (DEPARTMENT_ID, CUSTOMERBUDGETDEFINITION_ID) values (41, 20)");
				st.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, ACTIVE) values (30, 40, 'Y')");
				st.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, ACTIVE) values (31, 41, 'Y')");
				st.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, ACTIVE) values (32, 41, 'N')");
			}
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("customerBudgetDefinition", 1, Long.valueOf(20), 9);
			StringBuilder departments = new StringBuilder();
			for (Object o : mgr.getAllBudgetsOrNoBudgetsDepartment(sc)) {
				NoBudgetDepartment department = (NoBudgetDepartment) o;
				departments.append(department.getDepartment().getDescription()).append(' ').append(department.isInBudget()).append(';');
			}
			assertEquals("Surgery true;Kitchen false;", departments.toString());
			ArrayList<obvatia.bl.scan.ScanAndCount> scans = new ArrayList<obvatia.bl.scan.ScanAndCount>();
			for (DistributionPoint point : new DistributionPoint[] { null, new DistributionPoint(31) }) {
				obvatia.bl.scan.ScanAndCount scan = new obvatia.bl.scan.ScanAndCount();
				scan.setCustomer(new Customer(7));
				scan.setDistributionPoint(point);
				scans.add(scan);
			}
			obvatia.dto.delivery.DTOGenerateDeliveryNote points = mgr.getDistributionPointForCustomerDelPointDelivScan(scans, 1, 0);
			assertEquals("[30, 31] [40, 41]", ids(points.getDistributionPoints()) + " " + ids(points.getDepartments()));
			scans.remove(0);
			assertEquals("[31]", ids(mgr.getDistributionPointForCustomerDelPointDelivScan(scans, 1, 0).getDistributionPoints()).toString());
		});
	}

	private static List<Long> ids(List<?> objects) {
		List<Long> ids = new ArrayList<Long>();
		for (Object o : objects)
			ids.add(((obvatia.bl.PersistentObject) o).getID());
		return ids;
	}
}
