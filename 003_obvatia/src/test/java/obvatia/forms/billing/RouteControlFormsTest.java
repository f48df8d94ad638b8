/*
 * Drives the route control forms of billing end to end against one application server started for
 * the whole class, whose database `start` seeds once with routes, route controls, customers,
 * prices, charges and settings. Each test builds a form on the event thread through `edt` and sets
 * controls it reaches by field name through `field`. Option panes are answered through `answer`.
 * The outcome is checked with SQL through `server.query`, or with the objects the form holds. The
 * tests share the seeded rows and some change them; the comparator test alone uses no server.
 */
package obvatia.forms.billing;

import static obvatia.forms.billing.FormRobot.answer;
import static obvatia.forms.billing.FormRobot.edt;
import static obvatia.forms.billing.FormRobot.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.Window;
import java.nio.file.Path;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.FormDriver;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRealTextField;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * The route status control against a started application server (a setup of its own: a route of the plant that drives
 * tomorrow): route controls are added for the routes that drive on a date and listed, and deleted while nothing was done on them; the
 * settlement form and the soil count entry load the route control of a route and date.
 */
class RouteControlFormsTest {

	/**
	 * Static because the static `start` method needs it, so one temporary install directory serves
	 * every test of the class.
	 */
	@TempDir
	static Path install;
	/**
	 * The single server all tests talk to; its rows persist between tests, so an added or deleted
	 * route control stays visible to later tests.
	 */
	static StartedServer server;
	/**
	 * Computed once when the class loads from the system clock, so every date in the seed and in
	 * the tests is relative to the day the tests run.
	 */
	static final Date TOMORROW = ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), 1);
	/**
	 * Two days back from tomorrow, which is today minus one; since it lies two days from
	 * `TOMORROW`, its weekday always differs from tomorrow's.
	 */
	static final Date YESTERDAY = ABSUtil.getDatePlusDays(TOMORROW, -2);

	@BeforeAll
	static void start() throws Exception {
		// Each entry is one SQL statement, handed in this order to the server when it starts;
		// later rows refer to ids inserted by earlier ones, so the order matters.
		ArrayList<String> rows = new ArrayList<String>();
		// Scheme 3 is the delivery scheme every seeded route refers to.
		rows.add("insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK) values (3, 'WEEKLY', 1, 0)");
		// Route 25 drives on tomorrow's weekday and is the only active route to do so, which the
		// add test relies on.
		rows.add("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, DRIVINGDAY_ID, PLANT_ID, ACTIVE, SPAREROUTE, PRINTORDERFORM, DELIVERYSCHEME_ID) "
				+ "values (25, 8, 'Harbour', " + ABSUtil.getABSDayOfWeek(TOMORROW) + ", 1, 'Y', 'N', 0, 3)");
		// two route controls of the route next week: one still open, one whose packing has started (status 2)
		Date nextWeek = ABSUtil.getDatePlusDays(TOMORROW, 7);
		// The packing status is `rc - 900`, so 901 gets 1 and 902 gets 2.
		for (int rc = 901; rc <= 902; rc++)
			rows.add("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, PLANT_ID, SOILCOUNTSTATUS, PACKINGSTATUS, "
					+ "INVOICESGENERATED, POCKETPCSTATUS, STRAIGHTEVENRETURNSTATUS, SETTLEMENTSTATUS, ROUTESETTLEMENTPRINTED, ACTIVESTOCKCOMPLETED, BULKPUTUPROUTECOMPLETED) values (" + rc + ", 25, DATE '" + nextWeek + "', DATE '"
					+ nextWeek + "', 1, 1, " + (rc - 900) + ", 1, 0, 0, 1, 'N', 'N', 'N')");
		// a route control of yesterday for the settlement and the soil count: a stop of a customer with a soil ticket, and a delivery
		// note of the customer's delivery point, delivered two days before the driving date and linked to neither the route control nor the stop
		rows.add("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, DRIVINGDAY_ID, PLANT_ID, ACTIVE, SPAREROUTE, PRINTORDERFORM, DELIVERYSCHEME_ID) "
				+ "values (26, 9, 'Canal', " + ABSUtil.getABSDayOfWeek(YESTERDAY) + ", 1, 'Y', 'N', 0, 3)");
		// Route control 905 of route 26 yesterday is the one the settlement and soil count tests
		// expect to load.
		rows.add("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, PLANT_ID, SOILCOUNTSTATUS, PACKINGSTATUS, "
				+ "INVOICESGENERATED, POCKETPCSTATUS, STRAIGHTEVENRETURNSTATUS, SETTLEMENTSTATUS, ROUTESETTLEMENTPRINTED, ACTIVESTOCKCOMPLETED, BULKPUTUPROUTECOMPLETED, "
				+ "ROUTELISTPRINTED, TIMESTAMP) values (905, 26, DATE '" + YESTERDAY + "', DATE '" + YESTERDAY + "', 1, 1, 2, 1, 0, 0, 1, 'N', 'N', 'N', 'Y', CURRENT_TIMESTAMP)");
		// Customer 700 has no billing data; it only serves the soil ticket and the stop of route
		// control 905.
		rows.add("insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER, ACTIVE) values (700, 'Hotel Canal', 700, 'Y')");
		rows.add("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE) values (710, 700, 'MAIN')");
		rows.add("insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, DELIVERYPOINT_ID, STATUS, STOPTYPE) values (705, 1, 905, 700, 710, 0, 1)");
		rows.add("insert into SOILTICKET (SOILTICKET_ID, SOILTICKETNUMBER, CUSTOMER_ID, ROUTECONTROL_ID, PROCESSBUSINESSUNIT_ID, STOP_ID, PROCESSED) values (730, 4711, 700, 905, 1, 705, 'N')");
		rows.add("insert into PACKINGNOTE (PACKINGNOTE_ID, STATUS_ID, DELIVERYDATE, PROCESSBUSINESSUNIT_ID, DELIVERYPOINT_ID, INVOICESTATUS) values (720, 610, DATE '"
				+ ABSUtil.getDatePlusDays(YESTERDAY, -2) + "', 1, 710, 0)");
		// a printed soil ticket of yesterday on an inactive route, which the soil count entry's route list leaves out
		rows.add("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, DRIVINGDAY_ID, PLANT_ID, ACTIVE, SPAREROUTE, PRINTORDERFORM, DELIVERYSCHEME_ID) "
				+ "values (28, 11, 'Old quay', " + ABSUtil.getABSDayOfWeek(YESTERDAY) + ", 1, 'N', 'N', 0, 3)");
		// Route control 908 sits on route 28, which the row above seeds inactive, so the soil
		// count entry's route list cannot offer it.
		rows.add("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, PLANT_ID, SOILCOUNTSTATUS, PACKINGSTATUS, "
				+ "INVOICESGENERATED, POCKETPCSTATUS, STRAIGHTEVENRETURNSTATUS, SETTLEMENTSTATUS, ROUTESETTLEMENTPRINTED, ACTIVESTOCKCOMPLETED, BULKPUTUPROUTECOMPLETED, "
				+ "ROUTELISTPRINTED, SOILTICKETSPRINTED, TIMESTAMP) values (908, 28, DATE '" + YESTERDAY + "', DATE '" + YESTERDAY + "', 1, 1, 2, 1, 0, 0, 1, 'N', 'N', 'N', 'Y', 'Y', CURRENT_TIMESTAMP)");
		// Ticket 4712 is tied to route control 908 but to no stop, unlike 4711, which is tied to
		// stop 705.
		rows.add("insert into SOILTICKET (SOILTICKET_ID, SOILTICKETNUMBER, CUSTOMER_ID, ROUTECONTROL_ID, PROCESSBUSINESSUNIT_ID, PROCESSED) values (731, 4712, 700, 908, 1, 'N')");
		// the soil count entry's settings
		rows.add("merge into SETTINGGROUP (GROUPNAME) key (GROUPNAME) values ('BILLING')");
		// Each triple is name, value and value type; for example `{ "SOILDEVIATIONPERCENTAGE",
		// "10", "F" }` becomes a merge of the values `'SOILDEVIATIONPERCENTAGE', 1, 'BILLING',
		// '10', 'F'`. Keying on name and plant updates a setting that already exists rather than
		// failing on a duplicate.
		for (String[] setting : new String[][] { { "CHECKOVERINVWHENSOIL", "0", "I" }, { "SOILDEVIATIONPERCENTAGE", "10", "F" }, { "SOILCOUNTCIRC", "0", "I" },
				{ "AUTOSOIL", "0", "I" }, { "RECORDCUSTOMERREJECTS", "N", "B" }, { "RECORDCUSTOMERSHORTAGES", "N", "B" }, { "RECORDCUSTOMERCOUNTS", "N", "B" },
				{ "SOILCOUNTSELECTION", "1", "I" }, { "SOILCOUNTROUTECHANGE", "0", "I" }, { "SOILTICKETCOPY", "0", "I" }, { "SHOWOVERINVENTORYMSG", "N", "B" },
				{ "SOILCOUNTLOSS", "N", "B" }, { "BATCHTOLERANCERULE", "0", "I" }, { "BATCHTOLERANCEPERCENTAGE", "0", "I" }, { "WEIGHTUNIT", "kg", "S" },
				{ "COUNTMODE", "0", "I" } })
			rows.add("merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('" + setting[0] + "', 1, 'BILLING', '" + setting[1] + "', '"
					+ setting[2] + "')");
		// a route control of 27 January 2027 whose route stops at two customers: the first has a printed delivery note of 10 towels
		// washed at 1.50, a miscellaneous charge of 2 x 50 (tax 21 %) and 3 repairs at 4; the second has nothing to invoice
		rows.add("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, DRIVINGDAY_ID, PLANT_ID, ACTIVE, SPAREROUTE, PRINTORDERFORM, DELIVERYSCHEME_ID) "
				+ "values (27, 10, 'Dunes', " + ABSUtil.getABSDayOfWeek(YESTERDAY) + ", 1, 'Y', 'N', 0, 3)");
		// Route control 906 is seeded with `INVOICESGENERATED` 1; the invoice test waits for it to
		// turn to 3.
		rows.add("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, PLANT_ID, SOILCOUNTSTATUS, PACKINGSTATUS, INVOICESGENERATED, POCKETPCSTATUS, "
				+ "STRAIGHTEVENRETURNSTATUS, SETTLEMENTSTATUS, ROUTESETTLEMENTPRINTED, ACTIVESTOCKCOMPLETED, BULKPUTUPROUTECOMPLETED) values (906, 27, DATE '2027-01-27', "
				+ "DATE '2027-01-27', 1, 1, 4, 1, 0, 0, 1, 'N', 'N', 'N')");
		// The customers below use frequency 2, whose number is 110; the invoice test still expects
		// frequency number 0 on the direct invoice.
		rows.add("insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, FACTORYDESCRIPTION, PRICEFREQUENCYNUMBER) values (2, 110, 'Monthly', 110)");
		// The 30 net payment days here are what the invoice test checks on the invoice's due date.
		rows.add("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, ACTIVE, DEFAULTPAYMENTTERM, NETPAYMENTDAYS, PAYMENTDISCOUNT, PAYMENTTERMTYPE) values (9, 'NET30', 'Y', 'N', 30, 0, 1)");
		// Ids are built by appending a digit to `c`. For `c = 76` this gives customer 760, route
		// stop 761 and stop 762 with stop number 76. For 77 it gives 770, 771 and 772.
		for (int c = 76; c <= 77; c++) {
			rows.add("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, LANGUAGE_ID, INVOICEFREQUENCY_ID, ACTIVE, "
					+ "TAXABLE, CURRENCY_ID, COUNTRY_ID, CHARGEREPAIRS) values (" + c + "0, " + c + "0, 'Hotel " + c + "', 1, 1, 1, 2, 'Y', 'Y', 1, 1, 2)");
			rows.add("insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, PAYMENTTERMS_ID, CONSOLIDATEDINVOICE, CONSOLIDATEDREPORTINV, SENDDIRECTINVOICEBYEMAIL, "
					+ "SENDSTATEMENTBYFAX, SENDDIRECTINVOICEBYFAX, SENDINVOICEBYEMAIL, SENDINVOICEBYFAX) values (" + c + "0, 9, 'N', 'N', 'N', 'N', 'N', 'N', 'N')");
			// Ties each customer's processing business unit 1 to invoice business unit 1.
			rows.add("insert into CUSTOMERACTIVITIES (PROCESSBUSINESSUNIT_ID, CUSTOMER_ID, INVOICEBUSINESSUNIT_ID) values (1, " + c + "0, 1)");
			rows.add("insert into ROUTESTOP (ROUTESTOP_ID, STOPNUMBER, ROUTE_ID, CUSTOMER_ID, DATEACTIVE) values (" + c + "1, " + c + ", 27, " + c + "0, DATE '2026-01-01')");
			rows.add("insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STATUS, STOPTYPE, ROUTESTOP_ID) values (" + c + "2, " + c + ", 906, " + c + "0, 0, 1, " + c + "1)");
		}
		// Cost center 763, department 764 and distribution point 765 chain to customer 760. The
		// delivery note and the repair point at 765, and the charge at 763.
		rows.add("insert into COSTCENTER (COSTCENTER_ID, CODE, CUSTOMER_ID, BUDGETRELEVANT, SPECIFICSPECIALCHARGE) values (763, 'CC', 760, 'N', 'N')");
		rows.add("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (764, 760)");
		rows.add("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, COSTCENTER_ID, ACTIVE) values (765, 764, 763, 'Y')");
		rows.add("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE) values (766, 'TOWEL', 1, 'Y')");
		rows.add("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM, RESERVEALTERNATIVESIZE) values (766, 'M', 'N', 'N', 'N')");
		rows.add("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRICEFACTOR, PRINTSTICKERATOUTSCAN, CHIPPED, CREDITFOAPALCODE, EMBLEMDEFAULT, "
				+ "STOCKREPLENISHMENTDEFAULT) values (766, 'F', 'Y', 1, 'N', 'N', 'N', 'N', 'N')");
		rows.add("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD) "
				+ "values (767, 760, 766, 766, 766, DATE '2026-01-01', 4)");
		// the customer's own wash (price type 1) and repair (6) prices
		rows.add("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, DATEACTIVE, DATEINACTIVE, PRICETYPE, PRIORITY) values "
				+ "(768, 760, DATE '2026-01-01', DATE '2099-12-31', 1, 1), (769, 760, DATE '2026-01-01', DATE '2099-12-31', 6, 1)");
		// The wash price 1.5 per piece is what turns the note's 10 pieces into the invoiced 15.
		rows.add("insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRICE, STARTDATE, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE) values (768, 1.5, DATE '2026-01-01', 767, 1)");
		// Dated on route control 906's driving day and linked to it and to stop 762, the first
		// customer's stop, so only customer 760 gets an invoice.
		rows.add("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, DELIVERYDATE, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, "
				+ "ROUTECONTROL_ID, STOP_ID, INVOICESTATUS) values (770, 770, 630, DATE '2027-01-27', 765, 1, 1, 906, 762, 0)");
		// The 10 delivered pieces are the quantity invoiced at the wash price.
		rows.add("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (771, 770, 766, 766, 766, 10)");
		// Turns tax on for country 1, which the seeded customers use, so the charge's tax group
		// 772 yields a tax line.
		rows.add("update COUNTRY set DEFINETAX = 'Y' where COUNTRY_ID = 1");
		rows.add("insert into TAXGROUP (TAXGROUP_ID, CODE, TAXRATE, ACTIVE, COUNTRY_ID) values (772, 'HIGH', 21, 'Y', 1)");
		// Quantity 2 at price 50 with no discount, stored as amount 100, and not yet invoiced with
		// status 0; its creation date lies before the driving date.
		rows.add("insert into MISCELLANEOUSCHARGE (MISCELLANEOUSCHARGE_ID, CUSTOMER_ID, COSTCENTER_ID, BUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, CREATIONDATE, DESCRIPTION, "
				+ "QUANTITY, PRICE, DISCOUNT, AMOUNT, TAXGROUP_ID, CHARGESTATUS) values (773, 760, 763, 1, 1, DATE '2027-01-12', 'Extra run', 2, 50, 0, 100, 772, 0)");
		// Repairs of this type cost 4 each for customer 760 at zero per minute, so 3 repairs make
		// the invoiced 12.
		rows.add("insert into REPAIRTYPE (REPAIRTYPE_ID, CODE, ACTIVE, CATEGORY) values (774, 'SEAM', 'Y', 1)");
		rows.add("insert into CUSTOMERREPAIRPRICE (CUSTOMERREPAIRPRICE_ID, REPAIRTYPE_ID, CUSTOMER_ID, STARTDATE, PRICE, PRICEPERMINUTE) values (775, 774, 760, DATE '2026-01-01', 4, 0)");
		// Three repairs on 20 January, before the driving date, with no invoice header yet; the
		// invoice test later finds one set.
		rows.add("insert into REPAIRHISTORY (REPAIRHISTORY_ID, REPAIRTYPE_ID, REPAIRDATE, BUSINESSUNIT_ID, INVOICEDBUSINESSUNIT_ID, CUSTOMER_ID, CUSTOMEROWNED, DISTRIBUTIONPOINT_ID, "
				+ "QUANTITY, MINUTES, STATUS) values (776, 774, DATE '2027-01-20', 1, 1, 760, 'N', 765, 3, 0, 0)");
		// the plant invoices washes (type 2), repairs (6), miscellaneous charges (15) and taxes (18)
		for (int type : new int[] { 2, 6, 15, 18 })
			rows.add("insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, INVOICELINETYPE_ID, PLANT_ID) values (" + (780 + type) + ", " + type + ", 1)");
		// The seed becomes the server's database under the name `routecontrolforms` in the
		// temporary install directory.
		server = new StartedServer(install, "routecontrolforms", rows.toArray(new String[0]));
		// Opened once the server is running, before any test builds a form.
		FormDriver.clientSession();
		// the fonts of the forms' title labels, as the main frame's start puts them
		UIManager.put("ABSTitleLabel.font", UIManager.getFont("Label.font").deriveFont(Font.BOLD, 16f));
		// Gives the fading label the plain label font, as the main frame would.
		UIManager.put("FaddingLabel.font", UIManager.getFont("Label.font"));
	}

	@AfterAll
	static void stop() throws Exception {
		// Releases the server when all tests have run.
		server.close();
	}

	/**
	 * Picks the driving date, moves every available route across and saves. Among the seeded
	 * routes only active route 25 drives on tomorrow's weekday, so exactly one route control is
	 * added.
	 */
	@Test
	void aRouteControlIsAddedForARouteThatDrivesOnTheDateAndListedInTheRouteStatusControl() throws Exception {
		RouteStatusControlTable table = edt(() -> new RouteStatusControlTable(null));
		edt(table::actionAdd);
		// `actionAdd` leaves the entry form in the table, and this test needs it as the available
		// routes form.
		AvailableRoutesStatusControl add = (AvailableRoutesStatusControl) table.getDataEntryFormIC();
		edt(() -> {
			((JABSDateField) field(add, "dfDrivingDate")).setDate(TOMORROW);
			((JButton) field(add, "btnMoveAll")).doClick();
			assertTrue(add.actionSave());
		});
		// The query assumes the added route control takes an id below the seeded 901. The expected
		// string shows that `query` joins a row's columns with spaces, here giving route, date and
		// plant.
		assertEquals("25 " + TOMORROW + " 1", server.query("select ROUTE_ID, to_char(DRIVINGDATE, 'YYYY-MM-DD'), PLANT_ID from ROUTECONTROL where ROUTECONTROL_ID < 901"));
		String id = server.query("select ROUTECONTROL_ID from ROUTECONTROL where ROUTECONTROL_ID < 901");
		// Finds the new route control among the table's rows by its id and checks it carries route
		// number 8, the number of route 25.
		RouteControl listed = FormRobot.row(table, (RouteControl rc) -> String.valueOf(rc.getID()).equals(id));
		assertEquals(8, listed.getDTORoute().getRouteNumber());
	}

	/**
	 * Route control 902, whose packing status is 2, is tried first and must stay. Then 901, still
	 * open, is deleted; both confirmations are answered yes.
	 */
	@Test
	void anOpenRouteControlIsDeletedFromTheRouteStatusControlButNotOneWhosePackingHasStarted() throws Exception {
		RouteStatusControlTable table = edt(() -> new RouteStatusControlTable(null));
		FormRobot.row(table, (RouteControl rc) -> rc.getID() == 902);
		answer(table::actionDelete, JOptionPane.YES_OPTION);
		FormRobot.row(table, (RouteControl rc) -> rc.getID() == 901);
		answer(table::actionDelete, JOptionPane.YES_OPTION);
		// Only 902 is left of the two, proving that the first delete was refused and the second
		// went through.
		assertEquals("902", server.query("select ROUTECONTROL_ID from ROUTECONTROL where ROUTECONTROL_ID in (901, 902)"));
	}

	/**
	 * Selecting route 26 in the route list loads route control 905, yesterday's control of that
	 * route.
	 */
	@Test
	void theSettlementFormLoadsTheRouteControlOfTheRouteAndDateWithItsUnlinkedDeliveryNotes() throws Exception {
		SettlementForm form = edt(() -> new SettlementForm(null));
		JRouteControl shown = field(form, "absPresentationObject");
		// the form opens on yesterday, whose route controls' routes the route list holds; the choice of the route counts as a change,
		// which is not saved when the route control is opened for the settlement
		answer(() -> shown.cmbRoute.setSelectedIndex(FormRobot.indexOf(shown.cmbRoute, 26)), JOptionPane.NO_OPTION);
		RouteControl rc = (RouteControl) shown.getCurrentObject();
		assertEquals(905, rc.getID());
		// a delivery note delivered before the driving date that is linked to neither the route control nor a stop
		assertEquals(2, rc.getDnNotAssignedInteger());
	}

	/**
	 * Loads route control 905 the same way as the settlement test, declining to save the pending
	 * change. It then enters 35 as fuel expenses in their dialog and saves the settlement form.
	 */
	@Test
	void theExpensesOfARouteControlAreEnteredInTheirDialogAndStoredWithItsSettlement() throws Exception {
		SettlementForm form = edt(() -> new SettlementForm(null));
		JRouteControl shown = field(form, "absPresentationObject");
		answer(() -> shown.cmbRoute.setSelectedIndex(FormRobot.indexOf(shown.cmbRoute, 26)), JOptionPane.NO_OPTION);
		ExpensesDialog expenses = edt(shown::showExpenses);
		edt(() -> {
			((JABSRealTextField) field(expenses.getPresentationObject(), "txtExpensefuel")).setValue(35);
			assertTrue(expenses.actionSave());
		});
		// The dialog's save alone is not checked in the database; the value is expected in
		// `ROUTECONTROL` only after the form's own save.
		assertTrue(obvatia.forms.DataEntryDriver.onEdt(form::actionSave));
		assertEquals("35", server.query("select EXPENSEFUEL from ROUTECONTROL where ROUTECONTROL_ID = 905"));
	}

	/**
	 * Opens the route status control through the menu, starts document generation for route
	 * control 906 and generates invoices without printing. It then checks the invoice lines,
	 * totals, due date and the invoiced source rows.
	 */
	@Test
	void theDeliveryDocumentsOfARouteControlInvoiceTheWashChargesAndRepairsOfItsCustomersStop() throws Exception {
		FormDriver.fromMenu(server, install, "RouteStatusControl", form -> {
			FormRobot.row((RouteStatusControlTable) form, (RouteControl rc) -> rc.getID() == 906);
			// Posted with `invokeLater` instead of run through `edt`, so this thread stays free to
			// look for the generation dialog the action opens.
			SwingUtilities.invokeLater(((RouteStatusControlTable) form)::actionGenerateDelDocs);
			GenerateRCInvoicesForm generate = null;
			// Looks every 100 ms for up to 300 rounds, about 30 seconds, for a showing generation
			// dialog.
			for (int i = 0; i < 300 && generate == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows())
					if (w instanceof GenerateRCInvoicesForm && w.isShowing())
						generate = (GenerateRCInvoicesForm) w;
			}
			// Copied to a local that is never reassigned so the lambda below can capture it.
			GenerateRCInvoicesForm dialog = generate;
			// the invoices are generated, nothing printed
			edt(() -> {
				// Clearing the three print options leaves only the invoice generation to run.
				for (String option : new String[] { "cbInvoices", "cbRouteSheet", "cbSoilTickets" })
					((JCheckBox) field(dialog, option)).setSelected(false);
				assertTrue(dialog.actionOk());
			});
			// Waits up to 600 rounds of 100 ms, about a minute, until route control 906 reports
			// generation status 3.
			for (int i = 0; i < 600 && !"3".equals(server.query("select INVOICESGENERATED from ROUTECONTROL where ROUTECONTROL_ID = 906")); i++)
				Thread.sleep(100);
		});
		// the wash (2), the repairs (6), the charge (15) and its tax (18); the second customer has no invoice
		assertEquals("2 15, 6 12, 15 100, 18 21", server.query("select IL.INVOICELINETYPE_ID, IL.AMOUNT from INVOICELINE IL join INVOICEHEADER IH "
				+ "on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID order by IL.INVOICELINETYPE_ID"));
		// Total excluding tax is 15 + 12 + 100 = 127, and with the 21 of tax the amount to pay is
		// 148.
		assertEquals("760 127 148", server.query("select DELTOCUSTOMER_LINK_ID, TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT from INVOICEHEADER"));
		// due in the 30 days of the customer's payment terms
		assertEquals("30 true", server.query("select IH.NETPAYMENTDAYS, E.PAYMENTTERMSDUEDATE = IH.INVOICEDATE + 30 from INVOICEHEADER IH join INVOICEHEADEREXTRAINFO E "
				+ "on E.INVOICEHEADER_ID = IH.INVOICEHEADER_ID"));
		// Maintain Invoices' grids list the direct invoice with its frequency (number 0), billed to its customer
		InvoiceHeader listed = (InvoiceHeader) server.proxy.getBillingMgr().getAllInvoiceHeaders(new SelectionCriteria(), "invoiceDate", Boolean.TRUE, 2).get(0);
		assertEquals("0 760", listed.getInvoiceFrequency().getInvoiceFrequencyNumber() + " " + listed.getDebtor().getNumber());
		// the note, the charge and the repairs are invoiced
		assertEquals("1 1 1", server.query("select P.INVOICESTATUS, (select count(*) from MISCELLANEOUSCHARGE where INVOICEHEADER_ID is not null), "
				+ "(select count(*) from REPAIRHISTORY where INVOICEHEADER_ID is not null) from PACKINGNOTE P where P.PACKINGNOTE_ID = 770"));
	}

	/** Invoices of stops 2 and 1 and one without a stop print in stop order, the one without a stop last. */
	@Test
	void invoicesPrintInStopOrderWithThoseWithoutAStopLast() {
		ArrayList<InvoiceHeader> invoices = new ArrayList<InvoiceHeader>();
		// The input order 2, null, 1 differs from the expected order, so the sort has to move all
		// three.
		for (Integer number : new Integer[] { 2, null, 1 }) {
			InvoiceHeader ih = new InvoiceHeader();
			if (number != null) {
				ih.setStop(new obvatia.bl.billing.Stop());
				ih.getStop().setStopNumber(number);
			}
			invoices.add(ih);
		}
		// The comparator built with `true` must place stop 1 before stop 2 and the invoice without
		// a stop at the end.
		java.util.Collections.sort(invoices, new GenerateRCInvoicesForm.MyInvoicesComparator(true));
		assertEquals("1 2 null", invoices.stream().map(ih -> ih.getStop() == null ? "null" : String.valueOf(ih.getStop().getStopNumber()))
				.collect(java.util.stream.Collectors.joining(" ")));
	}

	/**
	 * Choosing route 26 must load route control 905 and list the single soil ticket of its stop.
	 */
	@Test
	void theSoilCountEntryListsTheSoilTicketsOfTheRouteControlOfTheRouteAndPickUpDate() throws Exception {
		JSoilCountEntry entry = edt(() -> new JSoilCountEntry());
		// the entry opens on yesterday's pick-ups, whose route controls' routes the route list holds
		RouteComboBox routes = field(entry, "cmbRoute");
		edt(() -> routes.setSelectedIndex(FormRobot.indexOf(routes, 26)));
		JComboBox<?> customers = field(entry, "cmbCustomer");
		// The expected name shows the customer item carrying the ticket number 4711. The `" and
		// more"` suffix makes the check also fail when more than one customer is listed.
		assertEquals("Hotel Canal - 4711", edt(() -> ((Customer) customers.getItemAt(0)).getName() + (customers.getItemCount() == 1 ? "" : " and more")));
		assertEquals(905, ((RouteControl) field(entry, "routeControl")).getID());
	}

	@Test
	void theSoilCountEntryRefusesATicketWhoseRouteItsRouteListLeavesOut() throws Exception {
		// Entering ticket 4712, whose route control 908 lies on inactive route 28, must be refused
		// with a message starting "There are no route", which is acknowledged with OK.
		JSoilCountEntry entry = edt(() -> new JSoilCountEntry());
		edt(() -> entry.txtSoilTicket.setText("4712"));
		assertEquals("There are no route", answer(entry::actionSoilTicketSelected, JOptionPane.OK_OPTION));
	}
}
