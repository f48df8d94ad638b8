/*
 * Tests that drive the packing note generation form through the real Swing client, against a
 * server started in a temporary install seeded with its own rows. start seeds one customer whose
 * route drives today and two whose shared route drives tomorrow, boots the server and the client,
 * logs in, and waits for the main frame. Each test opens the form the way its menu item does,
 * fills fields and calls actionOk on the event thread, then polls the database until note rows
 * appear and compares them as one string. The server, the client and every note already made are
 * shared by both tests, so they run in name order and the second test filters by date to keep the
 * first test's note out.
 */
package obvatia.forms.delivery;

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
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.bl.customer.Customer;
import obvatia.forms.FormDriver;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSUtil;
import obvatia.util.JGenerationProgress;

/**
 * Packing notes generated in the packing note generation form against a started application server, from the route stops that
 * the plant's routes drive on the delivery date (a setup of its own: its routes and notes would show in the other delivery tests), in the
 * order of their names: the notes are numbered in the order they are made.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class GeneratePackingNoteFormTest {

	/**
	 * Static so that every test shares one install directory; JUnit creates it before start and
	 * removes it after stop.
	 */
	@TempDir
	static Path install;
	/**
	 * Started once in start and closed in stop; both tests query it.
	 */
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		// The day id of the current date, used as both the route's driving day and the standard
		// amount's day, so that the customer 600 rows take part in a generation for today.
		int today = ABSUtil.getABSDayOfWeek(new Date(System.currentTimeMillis()));
		// The day id of tomorrow, used the same way for route 25 and customers 700 and 800.
		int tomorrow = ABSUtil.getABSDayOfWeek(ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), 1));
		// customers 700 and 800, each with a ward of three sheets a day, visited by a route that drives tomorrow: 800 first
		ArrayList<String> rows = new ArrayList<String>();
		// Route 25 drives tomorrow and has no stops yet; the loop below adds one stop per
		// customer.
		rows.add("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, DRIVINGDAY_ID, PLANT_ID, ACTIVE) values (25, 8, 'Harbour', " + tomorrow + ", 1, 'Y')");
		for (int c = 7; c <= 8; c++) {
			rows.add("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, LANGUAGE_ID, ACTIVE, "
					+ "STANDARDQTYDEFINITION) values (" + c + ", " + c + "00, 'Clinic " + c + "', 1, 1, 1, 'Y', 1)");
			// The department id is c followed by 0, so 70 or 80; the distribution point inserted
			// below points at it.
			rows.add("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE, STANDARDPACKAMOUNT, DELNOTETOEMAIL, "
					+ "BULKDELIVERIESDEPT, EXCLUDEFROMBULKDELIVERY) values (" + c + "0, " + c + ", 1, 'Main', 'Y', 'N', 'N', 'N', 'N')");
			rows.add("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION, ACTIVE) values (" + c + "3, " + c + ", 'MAIN', 'Gate', 'Y')");
			rows.add("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, DELIVERYPOINT_ID, ACTIVE) "
					+ "values (" + c + "1, " + c + "0, 1, 'Ward', " + c + "3, 'Y')");
			// Packed in plant department 2, the packing department that the shared rows give to
			// workstation 1.
			rows.add("insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, SEQUENCENUMBER, DELIVERSTERILE, PLANTDEPARTMENT_ID, CLEANRETURN, GENERATEZEROLINES, "
					+ "NUMBEROFTRANSPORTARTICLES, DISTRIBUTIONPOINT_ID, CORRECTSHORTAGES, CORRECTOVERDELIVERIES, TRUCKLOADPOSITION, RECALCULATEMINSTOCKQTY, "
					+ "RECALCULATESTDDELIVERYQTY, ALLOWRECALCPLANNEDDATA) values (" + c + "2, 1, 'N', 2, 'N', 'Y', 1, " + c + "1, 'N', 'N', 'N', 'N', 'N', 0)");
			// Activity 50, product 52, finishing method 53 and delivery scheme 57 used in this
			// loop are inserted by the shared rows added below.
			rows.add("insert into CUSTOMERACTIVITIES (CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values (" + c + ", 50, 1, 1)");
			rows.add("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE) "
					+ "values (" + c + "4, " + c + ", 52, 1, 53, DATE '2020-01-01')");
			rows.add("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
					+ "FINISHINGMETHOD_ID) values (" + c + "5, " + c + "1, 52, 1, 53)");
			rows.add("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, "
					+ "DATEACTIVE, DATEINACTIVE, AVERAGEBASEDSTANDARD, RENEWAL, DELIVERYSCHEME_ID) values (" + c + "6, " + c + "5, " + c + "2, " + c + "4, "
					+ "DATE '2020-01-01', DATE '2099-12-31', 'N', 'N', 57)");
			// Three sheets on tomorrow's day id only, so these customers get nothing in a
			// generation for today.
			rows.add("insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT) values (" + c + "6, " + tomorrow + ", 3)");
			// The stop number is 9 - c, so customer 800 gets stop 1 and customer 700 gets stop 2
			// on route 25.
			rows.add("insert into ROUTESTOP (ROUTESTOP_ID, STOPNUMBER, ROUTE_ID, CUSTOMER_ID, STOPTYPE) values (" + c + "7, " + (9 - c) + ", 25, " + c + ", 1)");
		}
		// Added at index 0 so that the settings, plant department, activity, product, finishing
		// method and delivery scheme come ahead of the loop's rows that refer to them in the list
		// handed to the server.
		rows.addAll(0, Arrays.asList(
				// the form's settings: all routes of the date, by route and stop; route controls made as needed
				"merge into SETTINGGROUP (GROUPNAME) key (GROUPNAME) values ('DELIVERY')",
				"merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT, USEDASDEFAULT) key (NAME, PLANT_ID) values "
						+ "('DEFAULT_PACKINGNOTE_SEL', 1, 'DELIVERY', '1', 'I', '1', 'Y'), ('DEFAULT_PACKINGNOTE_SORT', 1, 'DELIVERY', '1', 'I', '1', 'Y'), "
						+ "('SETDFWSPLANTDEPALLDIALOGS', 1, 'DELIVERY', '0', 'I', '0', 'Y'), ('RESTRICTGENERATEPN', 1, 'DELIVERY', '0', 'I', '0', 'N'), "
						+ "('ROUTECONTROLCREATION', 1, 'DELIVERY', '2', 'I', '2', 'N'), ('DAYSPRIORTODELTOGENPACN', 1, 'DELIVERY', 'N', 'B', 'N', 'N'), "
						+ "('ALLOWDELVARWITHOUTRQA', 1, 'DELIVERY', 'Y', 'B', 'Y', 'N')",
				"insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE, DEFAULTPLANTDEPARTMENT) values (2, 1, 'PACK', 'Y')",
				"update WORKSTATION set PLANTDEPARTMENT_ID = 2 where WORKSTATION_ID = 1",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, LANGUAGE_ID, ACTIVE, "
						+ "STANDARDQTYDEFINITION) values (6, 600, 'Hospital', 1, 1, 1, 'Y', 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE, STANDARDPACKAMOUNT, DELNOTETOEMAIL, BULKDELIVERIESDEPT, "
						+ "EXCLUDEFROMBULKDELIVERY) values (10, 6, 1, 'East wing', 'Y', 'N', 'N', 'N', 'N')",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION, ACTIVE) values (12, 6, 'MAIN', 'Main entrance', 'Y')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, DELIVERYPOINT_ID, ACTIVE) "
						+ "values (11, 10, 1, 'Ward', 12, 'Y')",
				// the distribution point's standard delivery, packed in the plant's packing department
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, SEQUENCENUMBER, DELIVERSTERILE, PLANTDEPARTMENT_ID, CLEANRETURN, GENERATEZEROLINES, "
						+ "NUMBEROFTRANSPORTARTICLES, DISTRIBUTIONPOINT_ID, CORRECTSHORTAGES, CORRECTOVERDELIVERIES, TRUCKLOADPOSITION, RECALCULATEMINSTOCKQTY, "
						+ "RECALCULATESTDDELIVERYQTY, ALLOWRECALCPLANNEDDATA) values (30, 1, 'N', 2, 'N', 'Y', 1, 11, 'N', 'N', 'N', 'N', 'N', 0)",
				// a product of the customer's linen activity, delivered to the distribution point: five a day
				"insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (50, 'LIN', 'Y')",
				"insert into CUSTOMERACTIVITIES (CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values (6, 50, 1, 1)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, ACTIVITY_ID, CODE, ACTIVE) values (51, 50, 'FLAT', 'Y')",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, ACTIVE, PACKINGAMOUNT, OCCUPANCYRELATED, PACK, UNIQUEPOOLITEM) "
						+ "values (52, 'SHEET', 51, 1, 'Y', 1, 'N', 'N', 'N')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (53, 'F', 'Y')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE) "
						+ "values (54, 6, 52, 1, 53, DATE '2020-01-01')",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
						+ "values (55, 11, 52, 1, 53)",
				"insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK) values (57, 'WEEK', 1, 0)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE, "
						+ "DATEINACTIVE, AVERAGEBASEDSTANDARD, RENEWAL, DELIVERYSCHEME_ID) values (56, 55, 30, 54, DATE '2020-01-01', DATE '2099-12-31', 'N', 'N', 57)",
				"insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT) values (56, " + today + ", 5)",
				// a route of the plant that drives today, visiting the customer
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, DRIVINGDAY_ID, PLANT_ID, ACTIVE) values (20, 7, 'City', " + today + ", 1, 'Y')",
				"insert into ROUTESTOP (ROUTESTOP_ID, STOPNUMBER, ROUTE_ID, CUSTOMER_ID, STOPTYPE) values (21, 1, 20, 6, 1)",
				// a clerk of the administrators' group (password "obvatia") on the workstation of this computer
				"insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, USERGROUP_ID, FULLNAME, LANGUAGE_ID, PASSWORD, ACTIVE, SYSADMIN, "
						+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES) values (2, 'CLERK', 1, 'Clerk', 1, 'E0uMc59HlWj8Zv6FAaMjow==', 'Y', 'N', 0, 0, 0)",
				"update WORKSTATION set DESCRIPTION = '" + InetAddress.getLocalHost().getHostName() + "' where WORKSTATION_ID = 1"));
		// The rows are passed to the server at start; the server's properties file read next is
		// found under the same install directory.
		server = new StartedServer(install, "generatepackingnote", rows.toArray(new String[0]));
		Properties serverSettings = new Properties();
		// NSPort is taken from the started server's own settings, so the client connects to the
		// same port without hard-coding it.
		serverSettings.load(Files.newBufferedReader(install.resolve("config/absserver.properties")));
		// The client's settings name only the name service host and port, pointing it at the
		// server started above.
		Files.writeString(install.resolve("config/absclient.properties"), "NSHost=localhost\nNSPort=" + serverSettings.getProperty("NSPort") + "\n");
		// Set before the client starts in this same JVM, so its working directory is the install
		// holding the file just written.
		System.setProperty("user.dir", install.toString());
		// the client's start: its login, then the main frame that the form opens on
		SwingUtilities.invokeLater(() -> MainFrame.main(new String[0]));
		// Blocks until the client shows an option pane, here its login.
		JOptionPane login = FormDriver.waitForPane();
		SwingUtilities.invokeAndWait(() -> {
			// JPasswordField is a subclass of JTextField, so it must be tested first; in the other
			// order the user name would also land in the password field.
			for (Component c : FormDriver.components(login, new ArrayList<Component>())) {
				if (c instanceof JPasswordField)
					((JPasswordField) c).setText("obvatia");
				else if (c instanceof JTextField)
					((JTextField) c).setText("CLERK");
			}
			// Setting the value closes the pane as if OK were pressed.
			login.setValue(JOptionPane.OK_OPTION);
		});
		// Polls every 100 ms for up to 400 rounds, about 40 seconds, until the main frame exists
		// and is on screen.
		for (int i = 0; i < 400 && (MainFrame.getInstance() == null || !MainFrame.getInstance().isShowing()); i++)
			Thread.sleep(100);
	}

	/**
	 * Windows are disposed on the event thread before the server closes.
	 */
	@AfterAll
	static void stop() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		server.close();
	}

	/**
	 * Runs before the other test because "packingNoteIs" sorts before "packingNotesAre", so its
	 * note is the first one numbered.
	 */
	@Test
	void packingNoteIsGeneratedForTheCustomerOnTheRouteOfTheDay() throws Exception {
		// opened as its menu item opens it
		MenuItem item = new MenuItem();
		// The dialog code is what openMenuItem uses to pick the form, so the form opens with its
		// defaults exactly as from the menu.
		Dialogs dialogs = new Dialogs();
		dialogs.setCode("GeneratePackingNote");
		item.setDialogs(dialogs);
		edt(() -> MainFrame.getInstance().openMenuItem(item));
		// Takes the first showing window of the form's type; get throws if the form did not open.
		GeneratePackingNoteForm form = (GeneratePackingNoteForm) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof GeneratePackingNoteForm && w.isShowing()).findFirst().get();
		// the form's defaults: all routes of today, packed in the workstation's packing department; the production date is today
		edt(() -> {
			((JABSDateField) field(form, "dfProductionDate")).setDate(new Date(System.currentTimeMillis()));
			// actionOk must return true for generation to start; the notes appear only later.
			assertTrue(form.actionOk());
		});
		// the server generates on a worker thread of the form: the note of the distribution point, with its line of five sheets
		String line = "select PN.NOTENUMBER, S.CODE, PN.DISTRIBUTIONPOINT_ID, PN.PLANTDEPARTMENT_ID, PN.ROUTE_ID, PN.STOPNUMBER, L.PRODUCT_ID, "
				+ "L.STANDARDAMOUNT, L.TOBEDELIVEREDAMOUNT from PACKINGNOTE PN join STATUS S on S.STATUS_ID = PN.STATUS_ID join PACKINGNOTELINE L on L.PACKINGNOTE_ID = PN.PACKINGNOTE_ID "
				+ "where PN.DISTRIBUTIONPOINT_ID = 11";
		// Polls every 100 ms for up to 300 rounds, about 30 seconds, until the query returns any
		// row.
		String found = null;
		for (int i = 0; i < 300 && (found = server.query(line)).isEmpty(); i++)
			Thread.sleep(100);
		// Progress windows left open would still be showing during the next test, so they are
		// closed here.
		for (Window w : Window.getWindows())
			if (w instanceof JGenerationProgress)
				SwingUtilities.invokeAndWait(w::dispose);
		// Traced from the rows: note number 1, status code 10, distribution point 11, plant
		// department 2, route 20, stop 1, product 52, standard amount 5 and amount to deliver 5.
		assertEquals("1 10 11 2 20 1 52 5 5", found);
	}

	@Test
	void packingNotesAreGeneratedForTheCustomersOfTheRangeOnTheirRouteStops() throws Exception {
		MenuItem item = new MenuItem();
		Dialogs dialogs = new Dialogs();
		dialogs.setCode("GeneratePackingNote");
		item.setDialogs(dialogs);
		// Opened again in the same way, since the client keeps running between tests.
		edt(() -> MainFrame.getInstance().openMenuItem(item));
		GeneratePackingNoteForm form = (GeneratePackingNoteForm) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof GeneratePackingNoteForm && w.isShowing()).findFirst().get();
		// tomorrow's deliveries of the customers 600 to 700: customer 800 on the same route is left out
		Date tomorrow = ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), 1);
		edt(() -> {
			((ABSRBBtnGroup) field(form, "btnGroupSelectionOn")).setSelectedValue(3);
			((JABSDateField) field(form, "dfDeliveryDate")).setDate(tomorrow);
			((JABSDateField) field(form, "dfProductionDate")).setDate(tomorrow);
			((JABSCustomerSearchField) field(form, "srfFromCustomer")).returnToField(customer(6));
			((JABSCustomerSearchField) field(form, "srfToCustomer")).returnToField(customer(7));
			assertTrue(form.actionOk());
		});
		// Only tomorrow's notes are read, so the note for today from the first test is not
		// counted; customer 600 is in the range but has no amount and no route tomorrow, so it
		// adds no row.
		String notes = "select PN.DISTRIBUTIONPOINT_ID, PN.ROUTE_ID, PN.STOPNUMBER, L.PRODUCT_ID, L.TOBEDELIVEREDAMOUNT from PACKINGNOTE PN "
				+ "join PACKINGNOTELINE L on L.PACKINGNOTE_ID = PN.PACKINGNOTE_ID where PN.DELIVERYDATE = DATE '" + tomorrow + "' order by PN.DISTRIBUTIONPOINT_ID";
		String found = null;
		for (int i = 0; i < 300 && (found = server.query(notes)).isEmpty(); i++)
			Thread.sleep(100);
		for (Window w : Window.getWindows())
			if (w instanceof JGenerationProgress)
				SwingUtilities.invokeAndWait(w::dispose);
		// Unlike the first test, this one also disposes the form itself.
		SwingUtilities.invokeAndWait(form::dispose);
		// the note of customer 700 at its stop; customer 800, generated before it when selected, has none
		assertEquals("71 25 2 52 3", found);
	}

	/**
	 * Loads a customer by id through the client's application server proxy, as the search fields
	 * expect a Customer object.
	 */
	private static Customer customer(long id) {
		return (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, Customer.class);
	}
}
