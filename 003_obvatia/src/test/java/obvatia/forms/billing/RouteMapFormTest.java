package obvatia.forms.billing;

import static obvatia.forms.FormDriver.components;
import static obvatia.forms.FormDriver.waitForPane;
import static obvatia.forms.billing.FormRobot.edt;
import static obvatia.forms.billing.FormRobot.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geocoding.GeocodingServer;
import obvatia.bl.StartedServer;
import obvatia.bl.billing.RouteControl;
import obvatia.forms.MainFrame;
import obvatia.maps.JABSMapsButton;
import obvatia.maps.MapMarker;
import obvatia.maps.MapsForm;
import obvatia.util.ABSUtil;

/**
 * The map view of a route control, opened with the map button of the route status control, against a started application server and the client's main frame (a setup of its own: the map
 * window takes the main frame's icon): the route's stops are shown as markers at their stored coordinates, and a stop without coordinates
 * is geocoded through the stand-in of the geocoding service (stubs/geocoding) that the client's setting GeocodingURL names.
 */
class RouteMapFormTest {

	@TempDir
	static Path install;
	static StartedServer server;
	static GeocodingServer geocoding;

	@BeforeAll
	static void start() throws Exception {
		ArrayList<String> rows = new ArrayList<String>();
		Date nextWeek = ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), 8);
		rows.add("insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK) values (3, 'WEEKLY', 1, 0)");
		rows.add("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, DRIVINGDAY_ID, PLANT_ID, ACTIVE, SPAREROUTE, PRINTORDERFORM, DELIVERYSCHEME_ID) "
				+ "values (25, 8, 'Harbour', " + ABSUtil.getABSDayOfWeek(nextWeek) + ", 1, 'Y', 'N', 0, 3)");
		rows.add("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, PLANT_ID, SOILCOUNTSTATUS, PACKINGSTATUS, "
				+ "INVOICESGENERATED, POCKETPCSTATUS, STRAIGHTEVENRETURNSTATUS, SETTLEMENTSTATUS, ROUTESETTLEMENTPRINTED, ACTIVESTOCKCOMPLETED, BULKPUTUPROUTECOMPLETED) values (902, 25, DATE '" + nextWeek + "', DATE '"
				+ nextWeek + "', 1, 1, 2, 1, 0, 0, 1, 'N', 'N', 'N')");
		// the maps key of the plant, the plant's address and two stops at customers' visit addresses, all with stored coordinates
		rows.add("insert into SETTINGGROUP (GROUPNAME) values ('MAPS')");
		rows.add("merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('GOOGLEAPIKEY', 1, 'MAPS', 'test-key', 'S')");
		rows.add("insert into ADDRESS (ADDRESS_ID, STREET, CITY, LATITUDE, LONGITUDE) values (601, 'Quay 1', 'Portsmouth', '50.8', '-1.09')");
		rows.add("update PLANT set ADDRESS_ID = 601 where PLANT_ID = 1");
		for (int c = 602; c <= 603; c++) {
			rows.add("insert into ADDRESS (ADDRESS_ID, STREET, CITY, LATITUDE, LONGITUDE) values (" + c + ", 'Dock " + c + "', 'Portsmouth', '50." + c + "', '-1." + c + "')");
			rows.add("insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER, VISITADDRESS_ID, ACTIVE) values (" + c + ", 'Hotel " + c + "', " + c + ", " + c + ", 'Y')");
			rows.add("insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STATUS) values (" + c + ", " + (c - 601) + ", 902, " + c + ", 0)");
		}
		// a route control a week later with two stops at addresses without coordinates: one the geocoding service knows, one it doesn't
		rows.add("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, PLANT_ID, SOILCOUNTSTATUS, PACKINGSTATUS, "
				+ "INVOICESGENERATED, POCKETPCSTATUS, STRAIGHTEVENRETURNSTATUS, SETTLEMENTSTATUS, ROUTESETTLEMENTPRINTED, ACTIVESTOCKCOMPLETED, BULKPUTUPROUTECOMPLETED) values (903, 25, DATE '" + ABSUtil.getDatePlusDays(nextWeek, 7)
				+ "', DATE '" + ABSUtil.getDatePlusDays(nextWeek, 7) + "', 1, 1, 2, 1, 0, 0, 1, 'N', 'N', 'N')");
		rows.add("insert into ADDRESS (ADDRESS_ID, STREET, HOUSENUMBER, CITY, SYSTEMUSER_ID, TIMESTAMP) values (604, 'Main Street', 1, 'Springfield', 1, SYSDATE)");
		rows.add("insert into ADDRESS (ADDRESS_ID, STREET, HOUSENUMBER, CITY, SYSTEMUSER_ID, TIMESTAMP) values (605, 'Lost Lane', 9, 'Nowhere', 1, SYSDATE)");
		for (int c = 604; c <= 605; c++) {
			rows.add("insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER, VISITADDRESS_ID, ACTIVE) values (" + c + ", 'Hotel " + c + "', " + c + ", " + c + ", 'Y')");
			rows.add("insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STATUS) values (" + c + ", " + (c - 603) + ", 903, " + c + ", 0)");
		}
		// a clerk of the administrators' group (password "obvatia") on the workstation of this computer
		rows.add("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, USERGROUP_ID, FULLNAME, LANGUAGE_ID, PASSWORD, ACTIVE, SYSADMIN, "
				+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES) values (2, 'CLERK', 1, 'Clerk', 1, 'E0uMc59HlWj8Zv6FAaMjow==', 'Y', 'N', 0, 0, 0)");
		rows.add("update WORKSTATION set DESCRIPTION = '" + InetAddress.getLocalHost().getHostName() + "' where WORKSTATION_ID = 1");
		server = new StartedServer(install, "routemapform", rows.toArray(new String[0]));
		Properties serverSettings = new Properties();
		serverSettings.load(Files.newBufferedReader(install.resolve("config/absserver.properties")));
		geocoding = new GeocodingServer(0, "Main Street 1, Springfield=52.1,4.3");
		Files.writeString(install.resolve("config/absclient.properties"), "NSHost=localhost\nNSPort=" + serverSettings.getProperty("NSPort")
				+ "\nGeocodingURL=http://localhost:" + geocoding.getPort() + GeocodingServer.PATH + "\n");
		System.setProperty("user.dir", install.toString());
		SwingUtilities.invokeLater(() -> MainFrame.main(new String[0]));
		JOptionPane login = waitForPane();
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : components(login, new ArrayList<Component>())) {
				if (c instanceof JPasswordField)
					((JPasswordField) c).setText("obvatia");
				else if (c instanceof JTextField)
					((JTextField) c).setText("CLERK");
			}
			login.setValue(JOptionPane.OK_OPTION);
		});
		for (int i = 0; i < 400 && (MainFrame.getInstance() == null || !MainFrame.getInstance().isShowing()); i++)
			Thread.sleep(100);
	}

	@AfterAll
	static void stop() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		server.close();
		geocoding.stop();
	}

	@Test
	@SuppressWarnings("unchecked")
	void theMapOfARouteControlShowsTheRoutesStopsAsMarkersAtTheirStoredLocations() throws Exception {
		RouteStatusControlTable table = edt(() -> new RouteStatusControlTable(null));
		// selecting the route control reloads it from the server, which enables the map button
		FormRobot.row(table, (RouteControl rc) -> rc.getID() == 902);
		JABSMapsButton button = field(table, "btnMapRoute");
		assertTrue(button.isEnabled());
		edt(() -> button.doClick());
		MapsForm map = field(table, "routeMappingDlg");
		ArrayList<String> shown = new ArrayList<String>();
		for (MapMarker m : (ArrayList<MapMarker>) field(map, "markersList"))
			shown.add(m.getMapLocation().getLatitude() + " " + m.getMapLocation().getLongitude() + " " + m.getCustomInfo());
		assertEquals("[50.602 -1.602 <b>Wrg stop 1</b><br>Hotel 602, 50.603 -1.603 <b>Wrg stop 2</b><br>Hotel 603]", shown.toString());
		assertEquals(50.8, ((MapMarker) field(map, "startMarker")).getMapLocation().getLatitude());
		assertTrue(map.isShowing());
		// the browser stand-in computes no route, so the map reports that none was found
		JOptionPane pane = waitForPane();
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
	}

	@Test
	@SuppressWarnings("unchecked")
	void aStopWithoutCoordinatesIsGeocodedAndAnUnknownAddressIsReported() throws Exception {
		RouteStatusControlTable table = edt(() -> new RouteStatusControlTable(null));
		FormRobot.row(table, (RouteControl rc) -> rc.getID() == 903);
		JABSMapsButton button = field(table, "btnMapRoute");
		// the stop the service does not know is listed in the confirmation, which is answered yes to show the map
		String unresolved = FormRobot.answer(button::doClick, JOptionPane.YES_OPTION);
		assertTrue(unresolved.contains("Hotel 605") && !unresolved.contains("Hotel 604"), unresolved.replace("\n", "|"));
		MapsForm map = field(table, "routeMappingDlg");
		ArrayList<String> shown = new ArrayList<String>();
		for (MapMarker m : (ArrayList<MapMarker>) field(map, "markersList"))
			shown.add(m.getMapLocation().getLatitude() + " " + m.getMapLocation().getLongitude() + " " + m.getCustomInfo());
		assertEquals("[52.1 4.3 <b>Wrg stop 1</b><br>Hotel 604]", shown.toString());
		// the found coordinates are stored with the address, the unknown address keeps none
		assertEquals("604 52.1 4.3, 605 null null", server.query("select ADDRESS_ID, LATITUDE, LONGITUDE from ADDRESS where ADDRESS_ID in (604, 605) order by 1"));
		JOptionPane pane = waitForPane();
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
	}
}
