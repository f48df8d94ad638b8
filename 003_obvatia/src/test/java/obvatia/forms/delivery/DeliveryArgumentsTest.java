package obvatia.forms.delivery;

import static obvatia.forms.billing.FormRobot.edt;
import static obvatia.forms.billing.FormRobot.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ICustomerMgr;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.IDeliveryMgr;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.BatchJobContent;
import obvatia.callback.CallbackObject;
import obvatia.forms.FormDriver;
import obvatia.forms.billing.FormRobot;
import obvatia.forms.billing.FormRobot.Action;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSUtil;
import obvatia.util.JGenerationProgress;

/**
 * The options that the delivery forms hand to the delivery manager, against a started application server: the progress
 * windows of the clean-up and the reprint end with the server's process, the average delivery variations are made for the
 * chosen product group only, and the standard delivery's copy and zero lines take the chosen sequence and products; the
 * values that the outscan, route, reprint, cancel and customer forms hand to the manager, each taken as the form means it.
 */
class DeliveryArgumentsTest {

	@TempDir
	static Path install;
	static StartedServer server;
	static Date tomorrow = ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), 1);

	@BeforeAll
	static void start() throws Exception {
		int day = ABSUtil.getABSDayOfWeek(tomorrow);
		ArrayList<String> rows = new ArrayList<String>(Arrays.asList(
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, LANGUAGE_ID, ACTIVE, "
						+ "STANDARDQTYDEFINITION) values (6, 600, 'Hospital', 1, 1, 1, 'Y', 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE, STANDARDPACKAMOUNT, DELNOTETOEMAIL, "
						+ "BULKDELIVERIESDEPT, EXCLUDEFROMBULKDELIVERY) values (10, 6, 1, 'East wing', 'Y', 'N', 'N', 'N', 'N')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE, DESCRIPTION, BUDGETRELEVANT, SPECIFICSPECIALCHARGE) values (8, 6, 'WARD', 'Ward', 'N', 'N')",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION) values (9, 6, 'DOCK', 'Dock')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE, COSTCENTER_ID, DELIVERYPOINT_ID) "
						+ "values (11, 10, 1, 'Ward', 'Y', 8, 9)",
				// the customer's linen activity: sheets and gowns in the group FLAT, towels in the group TOWEL, each in size L
				"insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (50, 'LIN', 'Y')",
				"insert into CUSTOMERACTIVITIES (CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values (6, 50, 1, 1)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, ACTIVITY_ID, CODE, ACTIVE) values (51, 50, 'FLAT', 'Y'), (58, 50, 'TOWEL', 'Y')",
				"insert into PRODUCTGROUPPERCUSTOMER (CUSTOMER_ID, PRODUCTGROUP_ID, ACTIVE) values (6, 51, 'Y'), (6, 58, 'Y')",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, ACTIVE, PACKINGAMOUNT, OCCUPANCYRELATED, PACK, UNIQUEPOOLITEM) "
						+ "values (52, 'SHEET', 51, 1, 'Y', 1, 'N', 'N', 'N'), (59, 'TOWEL', 58, 1, 'Y', 1, 'N', 'N', 'N'), (60, 'GOWN', 51, 1, 'Y', 1, 'N', 'N', 'N')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRINTSTICKERATOUTSCAN, EMBLEMDEFAULT, STOCKREPLENISHMENTDEFAULT, CHIPPED) "
						+ "values (53, 'F', 'Y', 'N', 'N', 'N', 'N')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (902, 'L', 'N', 'N')",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (52, 902, 1), (59, 902, 1), (60, 902, 1)",
				// the customer's product list holds the three in every size, the ward's standard deliveries sheets (sequence 1) and towels (2)
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, "
						+ "DATEINACTIVE, BM4ALLOWSALES) values (54, 6, 52, 1, 53, DATE '2020-01-01', DATE '2099-12-31', 0), "
						+ "(61, 6, 59, 1, 53, DATE '2020-01-01', DATE '2099-12-31', 0), (62, 6, 60, 1, 53, DATE '2020-01-01', DATE '2099-12-31', 0)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
						+ "values (55, 11, 52, 902, 53), (63, 11, 59, 902, 53)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (30, 1, 11), (31, 2, 11)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, "
						+ "DATEACTIVE, DATEINACTIVE, AVERAGEBASEDSTANDARD, RENEWAL) values (56, 55, 30, 54, DATE '2020-01-01', DATE '2099-12-31', 'N', 'N'), "
						+ "(64, 63, 31, 61, DATE '2020-01-01', DATE '2099-12-31', 'N', 'N')",
				"insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT) values (56, " + day + ", 3), (64, " + day + ", 5)",
				// six sheets and eight towels delivered last time
				"insert into DELIVERYHISTORY (DELIVERYHISTORY_ID, DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, "
						+ "AMOUNTDELIVERED, TIMESTAMP) values (91, 11, 52, 902, 53, 6, SYSDATE - 7), (92, 11, 59, 902, 53, 8, SYSDATE - 7)",
				// a manual variation of four sheets for today, entered today
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVERYDATE, "
						+ "TIMESTAMP, ORIGIN, PROCESSED, AMOUNT, FIXEDAMOUNT) values (70, 11, 52, 902, 53, TRUNC(SYSDATE), SYSDATE, 3, 'N', 4, 'N')",
				// the plant's packing department, which the reprint selects by
				"insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE, DEFAULTPLANTDEPARTMENT) values (2, 1, 'PACK', 'Y')",
				// the forms work in the main frame of a clerk (password "obvatia") on the workstation of this computer
				"insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, USERGROUP_ID, FULLNAME, LANGUAGE_ID, PASSWORD, ACTIVE, SYSADMIN, "
						+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES) values (2, 'CLERK', 1, 'Clerk', 1, 'E0uMc59HlWj8Zv6FAaMjow==', 'Y', 'N', 0, 0, 0)",
				"update WORKSTATION set DESCRIPTION = '" + InetAddress.getLocalHost().getHostName() + "' where WORKSTATION_ID = 1",
				// the route planning export writes plan.txt into the folder planner
				"update SYSTEMSETTING set VALUE = '" + install.resolve("planner") + "', USEDASDEFAULT = 'N' where NAME = 'EXPDIRROUTEPLANNER'",
				"update SYSTEMSETTING set VALUE = 'plan.txt', USEDASDEFAULT = 'N' where NAME = 'EXPORTPLANNERFILENAME'"));
		server = new StartedServer(install, "deliveryarguments", rows.toArray(new String[0]));
		FormDriver.client(install, "CLERK", "obvatia");
	}

	@AfterAll
	static void stop() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		server.close();
	}

	/** The clean-up flags the manual variation and its window ends; the reprint finds no note and its progress stops following the server. */
	@Test
	void cleanUpAndReprintEndWithTheirProgressWindow() throws Exception {
		CleanUpDeliveryVariationsForm cleanUp = edt(() -> new CleanUpDeliveryVariationsForm(null));
		JGenerationProgress progress = progressWindow(() -> {
			((JABSCheckBox) field(cleanUp, "cbPositive")).setSelected(true);
			((JABSCheckBox) field(cleanUp, "cbManual")).setSelected(true);
			assertTrue(cleanUp.actionOk());
		});
		for (int i = 0; i < 300 && !progress.isProcessEnded(); i++)
			Thread.sleep(100);
		assertTrue(progress.isProcessEnded());
		assertEquals("Y", server.query("select PROCESSED from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID = 70"));

		ReprintDeliveryNotesForm reprint = edt(() -> new ReprintDeliveryNotesForm(null));
		edt(() -> assertTrue(reprint.actionOk()));
		List<Thread> following = null;
		for (int i = 0; i < 300 && !(following = callbackThreads()).isEmpty(); i++)
			Thread.sleep(100);
		assertEquals("[]", following.toString());
	}

	/**
	 * The generation from its form for the customer's one activity and the product group FLAT alone: the sheets get their last
	 * delivery as a variation for tomorrow, the towels nothing.
	 */
	@Test
	void averageDeliveryVariationsAreMadeForTheProductGroupRangeOnly() throws Exception {
		GenerateAverageDeliveryVariationsForm form = edt(() -> new GenerateAverageDeliveryVariationsForm(null));
		edt(() -> {
			((JABSDateField) field(form, "dfDeliveryDate")).setDate(tomorrow);
			((JABSCheckBox) field(form, "cbAllActivities")).doClick();
			((JABSCheckBox) field(form, "cbAllProductGroups")).doClick();
			// the groups run from FLAT to TOWEL: the range ends at FLAT
			((JComboBox<?>) field(form, "cmbToProductGroup")).setSelectedIndex(0);
			assertTrue(form.actionOk());
		});
		String made = "";
		for (int i = 0; i < 300 && made.isEmpty(); i++) {
			Thread.sleep(100);
			made = server.query("select DISTRIBUTIONPOINT_ID, PRODUCT_ID, AMOUNT from DELIVERYVARIATIONS where DELIVERYDATE = DATE '" + tomorrow + "'");
		}
		assertEquals("11 52 6", made);
	}

	/**
	 * The copy of the standard delivery of sequence 2 for tomorrow's day at 200 percent holds ten towels; the zero lines of the
	 * distribution point ("This CP") its sheets and towels, those of the customer's product list ("PLPC") its gowns too.
	 */
	@Test
	void standardDeliveryIsCopiedForItsSequenceAndZeroLinesForTheProductsChosen() throws Exception {
		long date = ABSUtil.fromDateToLong(tomorrow);
		int day = ABSUtil.getABSDayOfWeek(tomorrow);
		assertEquals("TOWEL 10", lines(ProxyAppServer.getInstance().getDeliveryMgr().copyDeliveryStandard(null, 6, 11, 2, day, 200, date, "", false, 1,
				false, 0, null, false)));
		assertEquals("SHEET 0, TOWEL 0", lines(ProxyAppServer.getInstance().getDeliveryMgr().addZeroLines(null, 11, date, "", false, 1, 6, true, false,
				-1, null, false)));
		assertEquals("GOWN 0, SHEET 0, TOWEL 0", lines(ProxyAppServer.getInstance().getDeliveryMgr().addZeroLines(null, 11, date, "", false, 1, 6, false,
				false, -1, null, false)));
	}

	/**
	 * The customer's stops and routes as the outscan (the planned route's stop, for a unique item or without a route date), the
	 * container stickers (stop number and route of the delivery date), the route combos (any day -99, a range of days -1) and
	 * the move stop dialog (to the route of the east depot) ask for them; the stops not ended (DATEINACTIVE by default
	 * 2099-12-31) as the route planning export and the route's transfer take them.
	 */
	@Test
	void theStopsAndRoutesOfTheCustomerAreTakenAsTheirFormsAsk() throws Exception {
		// (the customers of these cases are of business unit 2: the forms above take the first and the last customer of unit 1)
		seed("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID) values (106, 700, 'Clinic', 2, 1)",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, ACTIVE) values (113, 106, 'GATE', 'Y')",
				"insert into DEPOT (DEPOT_ID, CODE, PLANT_ID) values (141, 'WEST', 1), (142, 'EAST', 1)",
				"insert into DISTRICT (DISTRICT_ID, CODE) values (151, 'NORTH')",
				// the clinic is stop 1 of route 70 of the west depot on Mondays; route 90 of Tuesdays drives from either depot
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DRIVINGDAY_ID, PLANT_ID, DEPOT_ID, DISTRICT_ID, ACTIVE) values (107, 70, 1, 1, 141, 151, 'Y'),"
						+ " (109, 90, 2, 1, 141, 151, 'Y'), (119, 90, 2, 1, 142, 151, 'Y')",
				"insert into ROUTESTOP (ROUTESTOP_ID, STOPNUMBER, ROUTE_ID, CUSTOMER_ID, DELIVERYPOINT_ID, DATEACTIVE) values (116, 1, 107, 106, 113, "
						+ "DATE '2026-01-01')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE) values (130, 107, DATE '2031-01-06')",
				"insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, DELIVERYPOINT_ID, STATUS) values (131, 1, 130, 106, 113, 0)");
		IDeliveryMgr mgr = ProxyAppServer.getInstance().getDeliveryMgr();
		assertEquals(1, mgr.getRouteStopForCustomerForRoute_WithSetOutgoingRoute(5001, 106, 107).getStopNumber());
		assertEquals(1, mgr.getRouteStopForCustomerForRoute(106, 107, ABSUtil.fromDateToLong(null)).getStopNumber());
		// the delivery scheme forms warn of the customer's stop on a stop's return route
		RouteStop returning = new RouteStop();
		returning.setCustomer(new Customer(106));
		returning.setReturnRoute(new Route(107));
		assertEquals(1, mgr.getRouteStopForReturnRoute(returning).getStopNumber());
		// the container stickers print the stop number of the customer's stop on the route at the delivery point
		assertEquals(1, mgr.getRouteStopForCustRouteDelPoint(106, 107, 113, false).getStopNumber());
		// the route planning export writes the route and stop number of the clinic's Monday
		seed("update CUSTOMER set ACTIVE = 'Y', DATEACTIVE = DATE '2026-01-01', MARKETSEGMENT_ID = 1, SALESAREA_ID = 1 where CUSTOMER_ID = 106",
				"insert into ADDRESS (ADDRESS_ID, ZIPCODE, CITY) values (114, '1234', 'Town')",
				"update DELIVERYPOINT set DELIVERYADDRESS_ID = 114 where DELIVERYPOINT_ID = 113");
		ProxyAppServer.getInstance().getBillingMgr().exportRoutePlanningInfo(new CallbackObject(), 2031, 2, 2);
		String line = Files.readString(install.resolve("planner/plan.txt"));
		assertTrue(line.contains(";70;;;;;;;1;;;;;;;"), line);
		// the route's transfer refuses its customers of business units 2 (the clinic) and 3 (a shop)
		seed("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (2, 'SOUTH', 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID) values (120, 710, 'Shop', 3, 1)",
				"insert into ROUTESTOP (ROUTESTOP_ID, STOPNUMBER, ROUTE_ID, CUSTOMER_ID, DATEACTIVE) values (121, 2, 107, 120, DATE '2026-01-01')");
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();
		assertFalse(customers.transferRoute(new CallbackObject(), new Route(107), customers.genericLoad(2, BusinessUnit.class),
				customers.genericLoad(1, BusinessUnit.class), true, true));
		try (Stream<Path> logs = Files.list(install.resolve("log/processes"))) {
			Path log = logs.filter(f -> f.getFileName().toString().startsWith("TransferRoute_70")).findFirst().get();
			assertTrue(Files.readString(log).contains("Route customers not on same BU"));
		}
		assertEquals(Arrays.asList(1, 107L), mgr.getStopNumberAndRouteForDelDateCustDelPoint(Date.valueOf("2031-01-06").getTime(), 106, 113));
		assertEquals("70", routes(mgr.getAllRoutesForCustomerForDay(106, -99, 1, 113, true, Date.valueOf("2031-01-06").getTime())));
		assertEquals("70 90 90", routes(mgr.getAllRoutesForDayDistrictRouteManager(-1, 1, "Y", 0, "NORTH", "NORTH", -1, -1)));
		mgr.moveRouteStopProcedure(new CallbackObject(), Date.valueOf("2031-01-07").getTime(), Date.valueOf("2031-01-05").getTime(), 700, "GATE", 1, 70,
				"EAST", 1, "", 2, 90, 4, "", 2);
		assertEquals("119 4", server.query("select ROUTE_ID, STOPNUMBER from ROUTESTOP where MOVEDROUTESTOP_ID = 116"));
	}

	/**
	 * The reprint and cancel forms leave a distribution point or route bound unset as -1: the customer's delivery note, the
	 * depots' packing note are found and the packing note cancelled; the customer's soil ticket is reprinted and cancelled.
	 */
	@Test
	void theNotesAndTicketsToReprintOrCancelAreSelectedWithTheBoundsLeftOpen() throws Exception {
		long day = Date.valueOf("2031-01-06").getTime();
		seed("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID) values (206, 800, 'Hotel', 2, 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, STANDARDPACKAMOUNT, ACTIVE, DELNOTETOEMAIL, BULKDELIVERIESDEPT, "
						+ "EXCLUDEFROMBULKDELIVERY) values (210, 206, 1, 'N', 'Y', 'N', 'N', 'N')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE, BUDGETRELEVANT, SPECIFICSPECIALCHARGE) values (217, 206, 'BAR', 'N', 'N')",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, ACTIVE) values (213, 206, 'BACK', 'Y')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE, COSTCENTER_ID, DELIVERYPOINT_ID) "
						+ "values (211, 210, 1, 'Y', 217, 213)",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DRIVINGDAY_ID, PLANT_ID, ACTIVE) values (207, 80, 1, 1, 'Y')",
				// delivery note 201 processed and packing note 202, by route 80
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID, DELIVERYDATE, ROUTE_ID, "
						+ "PLANTDEPARTMENT_ID, TIMESTAMP) values (201, 201, 630, 211, 1, DATE '2031-01-06', 207, 2, SYSDATE), "
						+ "(202, 202, 610, 211, 1, DATE '2031-01-06', 207, 2, SYSDATE)",
				"insert into WEIGHINGTICKET (WEIGHINGTICKET_ID, STATUS_ID, SOILTICKET, CUSTOMER_ID, DELIVERYDATE, TICKETNUMBER) values (201, 1120, 'Y', 206, "
						+ "DATE '2031-01-06', 501)");
		IDeliveryMgr mgr = ProxyAppServer.getInstance().getDeliveryMgr();
		assertEquals("201", notes(mgr.reprintDeliveryNotes(new CallbackObject(), 3, day, day, " ", "ZZZZZZZZZZZZ", -1, -1, 800, 800, 0, 999999, -1, -1,
				0, 0, " ", "ZZZZZZ", false, 1)));
		assertEquals("202", notes(mgr.reprintPackingNotes(new CallbackObject(), 2, day, day, " ", "ZZZZZZZZZZZZ", -1, -1, -1, -1, 0, 999999, -1, -1, 0,
				0, " ", "ZZZZZZ", false, false, 1)));
		mgr.cancelPackingNotes(new CallbackObject(), 3, day, day, " ", "ZZZZZZZZZZZZ", -1, -1, 800, 800, 0, 999999, -1, -1, 0, 0, " ", "ZZZZZZ", true,
				false, false, false, 1);
		assertEquals("201 630, 202 640", server.query("select NOTENUMBER, STATUS_ID from PACKINGNOTE where DISTRIBUTIONPOINT_ID = 211 order by NOTENUMBER"));
		assertEquals(1, mgr.reprintWeighingTickets(new CallbackObject(), true, day, day, 800, 800, 0, 999999999999999999L).size());
		mgr.cancelWeighingTickets(new CallbackObject(), true, day, day, 800, 800, 0, 999999999999999999L, false);
		assertEquals("1140", server.query("select STATUS_ID from WEIGHINGTICKET where WEIGHINGTICKET_ID = 201"));
	}

	/**
	 * The outscan's standard quantity of the department and its note of the sort batch's delivery date, with the variation of
	 * that date (left in progress when not finalized; processed when finalized, as the outscan form asks, or later for the
	 * delivery point, as the scans and counts form asks); a bulk note's delivery history; the work order's invoicing business
	 * unit of the customer; the clean count grid's code of the product list entry; the customer's delivery scheme deleted from
	 * its grid for all its days.
	 */
	@Test
	void theQuantitiesCodesAndSchemesOfTheCustomerAreTakenAsTheirFormsMeanThem() throws Exception {
		long monday = Date.valueOf("2031-01-06").getTime();
		seed("insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (319, 'MATS', 'Y')",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, ACTIVITY_ID, CODE, ACTIVE, EXCLUDECORRSHORTAGES, EXCLUDECORROVERDELIVERIES, MOUNTINGPRODUCT, "
						+ "SHOWONMOUNTINGORDER, SHOWONDISMOUNTINGORDER, SHOWONPICKLISTRSC, USEGRADECATEGORYDEFECT, FIXEDSTOCKROOM, SPECIALSFIXEDSTOCKROOM) "
						+ "values (320, 319, 'MAT', 'Y', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N')",
				"insert into PRODUCT (PRODUCT_ID, CODE, PARENTPRODUCT_ID, MODEL, PRODUCTGROUP_ID, ACTIVE, OCCUPANCYRELATED, PACK, UNIQUEPOOLITEM) "
						+ "values (303, 'MAT', 303, 'N', 320, 'Y', 'N', 'N', 'N')",
				// a customer of business unit 2, invoiced by business unit 3
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, LANGUAGE_ID, "
						+ "STANDARDQTYDEFINITION, CURRENCY_ID) values (306, 900, 'School', 2, 3, 1, 1, 1)",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, ACTIVE) values (313, 306, 'DOOR', 'Y')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE, BUDGETRELEVANT, SPECIFICSPECIALCHARGE) values (317, 306, 'HALL', 'N', 'N')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID, STANDARDPACKAMOUNT, ACTIVE, DELNOTETOEMAIL, "
						+ "BULKDELIVERIESDEPT, EXCLUDEFROMBULKDELIVERY) values (310, 306, 1, 317, 'N', 'Y', 'N', 'N', 'N')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DELIVERYPOINT_ID, COSTCENTER_ID, ACTIVE) "
						+ "values (311, 310, 1, 313, 317, 'Y')",
				// mats charged for washes in the way of code 3, 25 a Monday of the scheme of Mondays and Tuesdays
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, "
						+ "CHARGEWASHESONLYFORCOG) values (321, 306, 303, 902, 53, DATE '2026-01-01', 3)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
						+ "values (322, 311, 303, 902, 53)",
				"insert into TRANSPORTARTICLE (TRANSPORTARTICLE_ID, CODE) values (318, 'CART')",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER, PLANTDEPARTMENT_ID, DELIVERSTERILE, CLEANRETURN, "
						+ "GENERATEZEROLINES, CORRECTSHORTAGES, CORRECTOVERDELIVERIES, TRANSPORTARTICLE_ID) values (314, 311, 1, 2, 'N', 'N', 'N', 'N', 'N', 318)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE, DATEINACTIVE, STANDARDDELIVERY_ID, "
						+ "PRODUCTLISTPERCUSTOMER_ID, DELIVERYSCHEME_ID, AVERAGEBASEDSTANDARD, RENEWAL, TIMESTAMP) values (323, 322, DATE '2026-01-01', "
						+ "DATE '2099-12-31', 314, 321, 315, 'N', 'N', SYSDATE)",
				"insert into STANDARDDELIVERYAMOUNT (AMOUNT, DAY_ID, STANDARDDELIVERYLINE_ID) values (25, 1, 323)",
				"insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK, DEFAULTDELIVERYSCHEME) values (315, 'WEEKLY', 1, 0, 'N')",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DAY_ID, DELIVERYSCHEME_ID, ACTIVE) values (306, 1, 315, 'Y'), (306, 2, 315, 'Y')",
				// 5 mats more ordered for the Monday
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVERYDATE, "
						+ "ORIGIN, PROCESSED, AMOUNT, FIXEDAMOUNT) values (370, 311, 303, 902, 53, DATE '2031-01-06', 1, 'N', 5, 'N')");
		IDeliveryMgr mgr = ProxyAppServer.getInstance().getDeliveryMgr();
		assertEquals(25, mgr.getStandardDeliveryProductAmountSum(-1L, 310, -1L, -1L, monday));
		assertEquals(3, mgr.getInvoiceBUForSalesNote(306, 303));
		assertEquals(3, mgr.getPLPCChargeWashOnlyForCog(monday, 306, 303, 902, 53));
		mgr.generateDeliveryNotesFromDeliveryScans(new CallbackObject(), -1, list(new RouteControl(-1L)), list(new CustomerLink(306)),
				list(new DepartmentLink(310)), list(new DistributionPointLink(-1L)), monday, 2, null, new BatchJobContent(), false, false, "OutScan", 1, false,
				-1L);
		assertEquals("303 5", server.query("select PNL.PRODUCT_ID, PNL.VARIATIONAMOUNT from PACKINGNOTE PN join PACKINGNOTELINE PNL on "
				+ "PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID where PN.DISTRIBUTIONPOINT_ID = 311"));
		// the outscan finalizes its notes: 2 mats more for the Tuesday make a processed note
		seed("insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "DELIVERYDATE, ORIGIN, PROCESSED, AMOUNT, FIXEDAMOUNT) values (371, 311, 303, 902, 53, DATE '2031-01-07', 1, 'N', 2, 'N')");
		mgr.generateDeliveryNotesFromDeliveryScans(new CallbackObject(), -1, list(new RouteControl(-1L)), list(new CustomerLink(306)),
				list(new DepartmentLink(310)), list(new DistributionPointLink(-1L)), Date.valueOf("2031-01-07").getTime(), 2, null, new BatchJobContent(),
				false, false, "OutScan", 1, true, -1L);
		assertEquals("630", server.query("select STATUS_ID from PACKINGNOTE where DISTRIBUTIONPOINT_ID = 311 and DELIVERYDATE = DATE '2031-01-07'"));
		// the scans and counts form finalizes the Monday for the customer's delivery point: its note left in progress above is processed
		HashMap<Long, ArrayList<DeliveryPoint>> points = new HashMap<Long, ArrayList<DeliveryPoint>>();
		points.put(306L, new ArrayList<DeliveryPoint>(Arrays.asList(new DeliveryPoint(313))));
		mgr.generateDeliveryNotesFromDeliveryScans(new CallbackObject(), -1, list(new RouteControl(-1L)), list(new CustomerLink(306)),
				list(new DepartmentLink(310)), list(new DistributionPointLink(-1L)), monday, 2, null, new BatchJobContent(-1), "ComplenenessCheckScansAndCounts",
				1, 1, 2, points, 1, true, 0, ABSUtil.fromDateToLong(null), null, 1, -1L);
		assertEquals("630", server.query("select STATUS_ID from PACKINGNOTE where DISTRIBUTIONPOINT_ID = 311 and DELIVERYDATE = DATE '2031-01-06'"));
		// the linen smoothener processes a bulk note: the note made for it (cancelled, code 40) gets its delivery history, delivered in full
		seed("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, DELIVERYDATE, "
				+ "TIMESTAMP, ORIGIN, BULKPACKINGNOTE_ID) values (380, 380, 620, 311, 1, 1, DATE '2031-01-08', SYSDATE, 7, null), "
				+ "(381, 381, 640, 311, 1, 1, DATE '2031-01-08', SYSDATE, 0, 380)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STANDARDAMOUNT, "
						+ "VARIATIONAMOUNT, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) values (382, 380, 303, 902, 53, 4, 0, 4, 4), (383, 381, 303, 902, 53, 4, 0, 4, 0)");
		mgr.processBulkPackingNotes(Arrays.asList(380L), false);
		assertEquals("4 4", server.query("select AMOUNTORDERED, AMOUNTDELIVERED from DELIVERYHISTORY where DISTRIBUTIONPOINT_LINK_ID = 311 and DELIVERYDATE = "
				+ "DATE '2031-01-08'"));
		mgr.deleteDeliveryScheme(306, 315, -1);
		assertEquals("0", server.query("select count(*) from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = 306"));
	}

	/** The undeliverable stop analysis: a plant range chosen again after "All plants" was ticked lets the route range be chosen too. */
	@Test
	void undeliverableStopAnalysisOffersTheRouteRangeAgainWhenAPlantRangeIsChosenAgain() throws Exception {
		ReportUndeliverableStopAnalysisForm form = edt(() -> new ReportUndeliverableStopAnalysisForm(null));
		JABSCheckBox allPlants = field(form, "cbAllPlants");
		JABSCheckBox allRoutes = field(form, "cbAllRoutes");
		edt(() -> {
			allPlants.doClick();
			allPlants.doClick();
			allPlants.doClick();
		});
		assertTrue(edt(() -> !allPlants.isSelected() && allRoutes.isEnabled()));
		edt(form::dispose);
	}

	/** The soil weight per day and route report labels its end date as a date, not as the end route. */
	@Test
	void soilWeightPerDayAndRouteLabelsItsEndDate() throws Exception {
		ReportSoilWeightPerDayAndRouteForm form = edt(() -> new ReportSoilWeightPerDayAndRouteForm(null));
		assertEquals("To date", edt(() -> ((javax.swing.JLabel) field(form, "lblToDate")).getText()));
		edt(form::dispose);
	}

	/** With the workstation's employee recording on and no employee chosen, the delivery note generation opens with its message. */
	@Test
	void deliveryNoteGenerationWithoutAnEmployeeSaysTheEmployeeIsNotFound() throws Exception {
		boolean recorded = ABSSettings.getWorkstationSettings().isDelNoteReqEmployeeNumber();
		ABSSettings.getWorkstationSettings().setDelNoteReqEmployeeNumber(true);
		try {
			assertEquals("Employee not found", FormRobot.answer(() -> new GenerationDeliveryNotes_ScansAndCountsForm(), javax.swing.JOptionPane.OK_OPTION));
		} finally {
			ABSSettings.getWorkstationSettings().setDelNoteReqEmployeeNumber(recorded);
			edt(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof GenerationDeliveryNotes_ScansAndCountsForm).forEach(Window::dispose));
		}
	}

	private static void seed(String... rows) throws Exception {
		try (Statement stmt = server.db.createStatement()) {
			for (String row : rows)
				stmt.execute(row);
		}
	}

	private static ArrayList<Object> list(Object o) {
		return new ArrayList<Object>(Arrays.asList(o));
	}

	private static String routes(ArrayList<?> routes) {
		return routes.stream().map(r -> String.valueOf(((Route) r).getRouteNumber())).collect(Collectors.joining(" "));
	}

	private static String notes(ArrayList<?> notes) {
		return notes.stream().map(n -> String.valueOf(((PackingNote) n).getNoteNumber())).collect(Collectors.joining(" "));
	}

	private static String lines(ArrayList<?> variations) {
		return variations.stream().map(o -> ((DeliveryVariations) o).getProduct().getCode() + " " + ((DeliveryVariations) o).getAmount()).sorted()
				.collect(Collectors.joining(", "));
	}

	/** @return the progress window that the action opens */
	private static JGenerationProgress progressWindow(Action action) throws Exception {
		List<Window> before = Arrays.asList(Window.getWindows());
		edt(action);
		return (JGenerationProgress) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JGenerationProgress && !before.contains(w)).findFirst().get();
	}

	/** @return the threads that still follow a server process for a progress window */
	private static List<Thread> callbackThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("CallbackThread") && t.isAlive())
				.collect(Collectors.toList());
	}
}
