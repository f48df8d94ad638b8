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
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.billing.RouteControl;
import obvatia.forms.FormDriver;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSUtil;

/**
 * The route status control against a started application server (a setup of its own: a route of the plant that drives
 * tomorrow): route controls are added for the routes that drive on a date and listed, and deleted while nothing was done on them.
 */
class RouteControlFormsTest {

	@TempDir
	static Path install;
	static StartedServer server;
	static final Date TOMORROW = ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), 1);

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
					+ "INVOICESGENERATED, POCKETPCSTATUS, STRAIGHTEVENRETURNSTATUS, SETTLEMENTSTATUS) values (" + rc + ", 25, DATE '" + nextWeek + "', DATE '"
					+ nextWeek + "', 1, 1, " + (rc - 900) + ", 1, 0, 0, 1)");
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
		assertEquals("902", server.query("select ROUTECONTROL_ID from ROUTECONTROL where ROUTECONTROL_ID >= 901"));
	}
}
