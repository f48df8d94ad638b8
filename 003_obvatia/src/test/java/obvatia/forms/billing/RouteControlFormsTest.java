package obvatia.forms.billing;

import static obvatia.forms.billing.FormRobot.answer;
import static obvatia.forms.billing.FormRobot.edt;
import static obvatia.forms.billing.FormRobot.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.nio.file.Path;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.FormDriver;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRealTextField;
import obvatia.util.ABSUtil;

/**
 * The route status control against a started application server (a setup of its own: a route of the plant that drives
 * tomorrow): route controls are added for the routes that drive on a date and listed, and deleted while nothing was done on them; the
 * settlement form and the soil count entry load the route control of a route and date.
 */
class RouteControlFormsTest {

	@TempDir
	static Path install;
	static StartedServer server;
	static final Date TOMORROW = ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), 1);
	static final Date YESTERDAY = ABSUtil.getDatePlusDays(TOMORROW, -2);

	@BeforeAll
	static void start() throws Exception {
		ArrayList<String> rows = new ArrayList<String>();
		rows.add("insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK) values (3, 'WEEKLY', 1, 0)");
		rows.add("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, DRIVINGDAY_ID, PLANT_ID, ACTIVE, SPAREROUTE, PRINTORDERFORM, DELIVERYSCHEME_ID) "
				+ "values (25, 8, 'Harbour', " + ABSUtil.getABSDayOfWeek(TOMORROW) + ", 1, 'Y', 'N', 0, 3)");
		// two route controls of the route next week: one still open, one whose packing has started (status 2)
		Date nextWeek = ABSUtil.getDatePlusDays(TOMORROW, 7);
		for (int rc = 901; rc <= 902; rc++)
			rows.add("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, PLANT_ID, SOILCOUNTSTATUS, PACKINGSTATUS, "
					+ "INVOICESGENERATED, POCKETPCSTATUS, STRAIGHTEVENRETURNSTATUS, SETTLEMENTSTATUS, ROUTESETTLEMENTPRINTED, ACTIVESTOCKCOMPLETED, BULKPUTUPROUTECOMPLETED) values (" + rc + ", 25, DATE '" + nextWeek + "', DATE '"
					+ nextWeek + "', 1, 1, " + (rc - 900) + ", 1, 0, 0, 1, 'N', 'N', 'N')");
		// a route control of yesterday for the settlement and the soil count: a stop of a customer with a soil ticket, and a delivery
		// note of the customer's delivery point, delivered two days before the driving date and linked to neither the route control nor the stop
		rows.add("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, DRIVINGDAY_ID, PLANT_ID, ACTIVE, SPAREROUTE, PRINTORDERFORM, DELIVERYSCHEME_ID) "
				+ "values (26, 9, 'Canal', " + ABSUtil.getABSDayOfWeek(YESTERDAY) + ", 1, 'Y', 'N', 0, 3)");
		rows.add("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, PLANT_ID, SOILCOUNTSTATUS, PACKINGSTATUS, "
				+ "INVOICESGENERATED, POCKETPCSTATUS, STRAIGHTEVENRETURNSTATUS, SETTLEMENTSTATUS, ROUTESETTLEMENTPRINTED, ACTIVESTOCKCOMPLETED, BULKPUTUPROUTECOMPLETED, "
				+ "ROUTELISTPRINTED, TIMESTAMP) values (905, 26, DATE '" + YESTERDAY + "', DATE '" + YESTERDAY + "', 1, 1, 2, 1, 0, 0, 1, 'N', 'N', 'N', 'Y', CURRENT_TIMESTAMP)");
		rows.add("insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER, ACTIVE) values (700, 'Hotel Canal', 700, 'Y')");
		rows.add("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE) values (710, 700, 'MAIN')");
		rows.add("insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, DELIVERYPOINT_ID, STATUS, STOPTYPE) values (705, 1, 905, 700, 710, 0, 1)");
		rows.add("insert into SOILTICKET (SOILTICKET_ID, SOILTICKETNUMBER, CUSTOMER_ID, ROUTECONTROL_ID, PROCESSBUSINESSUNIT_ID, STOP_ID, PROCESSED) values (730, 4711, 700, 905, 1, 705, 'N')");
		rows.add("insert into PACKINGNOTE (PACKINGNOTE_ID, STATUS_ID, DELIVERYDATE, PROCESSBUSINESSUNIT_ID, DELIVERYPOINT_ID, INVOICESTATUS) values (720, 610, DATE '"
				+ ABSUtil.getDatePlusDays(YESTERDAY, -2) + "', 1, 710, 0)");
		// the soil count entry's settings
		rows.add("merge into SETTINGGROUP (GROUPNAME) key (GROUPNAME) values ('BILLING')");
		for (String[] setting : new String[][] { { "CHECKOVERINVWHENSOIL", "0", "I" }, { "SOILDEVIATIONPERCENTAGE", "10", "F" }, { "SOILCOUNTCIRC", "0", "I" },
				{ "AUTOSOIL", "0", "I" }, { "RECORDCUSTOMERREJECTS", "N", "B" }, { "RECORDCUSTOMERSHORTAGES", "N", "B" }, { "RECORDCUSTOMERCOUNTS", "N", "B" },
				{ "SOILCOUNTSELECTION", "1", "I" }, { "SOILCOUNTROUTECHANGE", "0", "I" }, { "SOILTICKETCOPY", "0", "I" }, { "SHOWOVERINVENTORYMSG", "N", "B" },
				{ "SOILCOUNTLOSS", "N", "B" }, { "BATCHTOLERANCERULE", "0", "I" }, { "BATCHTOLERANCEPERCENTAGE", "0", "I" }, { "WEIGHTUNIT", "kg", "S" },
				{ "COUNTMODE", "0", "I" } })
			rows.add("merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('" + setting[0] + "', 1, 'BILLING', '" + setting[1] + "', '"
					+ setting[2] + "')");
		server = new StartedServer(install, "routecontrolforms", rows.toArray(new String[0]));
		FormDriver.clientSession();
		// the fonts of the forms' title labels, as the main frame's start puts them
		UIManager.put("ABSTitleLabel.font", UIManager.getFont("Label.font").deriveFont(Font.BOLD, 16f));
		UIManager.put("FaddingLabel.font", UIManager.getFont("Label.font"));
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void aRouteControlIsAddedForARouteThatDrivesOnTheDateAndListedInTheRouteStatusControl() throws Exception {
		RouteStatusControlTable table = edt(() -> new RouteStatusControlTable(null));
		edt(table::actionAdd);
		AvailableRoutesStatusControl add = (AvailableRoutesStatusControl) table.getDataEntryFormIC();
		edt(() -> {
			((JABSDateField) field(add, "dfDrivingDate")).setDate(TOMORROW);
			((JButton) field(add, "btnMoveAll")).doClick();
			assertTrue(add.actionSave());
		});
		assertEquals("25 " + TOMORROW + " 1", server.query("select ROUTE_ID, to_char(DRIVINGDATE, 'YYYY-MM-DD'), PLANT_ID from ROUTECONTROL where ROUTECONTROL_ID < 901"));
		String id = server.query("select ROUTECONTROL_ID from ROUTECONTROL where ROUTECONTROL_ID < 901");
		RouteControl listed = FormRobot.row(table, (RouteControl rc) -> String.valueOf(rc.getID()).equals(id));
		assertEquals(8, listed.getDTORoute().getRouteNumber());
	}

	@Test
	void anOpenRouteControlIsDeletedFromTheRouteStatusControlButNotOneWhosePackingHasStarted() throws Exception {
		RouteStatusControlTable table = edt(() -> new RouteStatusControlTable(null));
		FormRobot.row(table, (RouteControl rc) -> rc.getID() == 902);
		answer(table::actionDelete, JOptionPane.YES_OPTION);
		FormRobot.row(table, (RouteControl rc) -> rc.getID() == 901);
		answer(table::actionDelete, JOptionPane.YES_OPTION);
		assertEquals("902", server.query("select ROUTECONTROL_ID from ROUTECONTROL where ROUTECONTROL_ID in (901, 902)"));
	}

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
		assertTrue(obvatia.forms.DataEntryDriver.onEdt(form::actionSave));
		assertEquals("35", server.query("select EXPENSEFUEL from ROUTECONTROL where ROUTECONTROL_ID = 905"));
	}

	@Test
	void theSoilCountEntryListsTheSoilTicketsOfTheRouteControlOfTheRouteAndPickUpDate() throws Exception {
		JSoilCountEntry entry = edt(() -> new JSoilCountEntry());
		// the entry opens on yesterday's pick-ups, whose route controls' routes the route list holds
		RouteComboBox routes = field(entry, "cmbRoute");
		edt(() -> routes.setSelectedIndex(FormRobot.indexOf(routes, 26)));
		JComboBox<?> customers = field(entry, "cmbCustomer");
		assertEquals("Hotel Canal - 4711", edt(() -> ((Customer) customers.getItemAt(0)).getName() + (customers.getItemCount() == 1 ? "" : " and more")));
		assertEquals(905, ((RouteControl) field(entry, "routeControl")).getID());
	}
}
