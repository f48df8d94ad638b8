package obvatia.forms.delivery;

import static obvatia.forms.billing.FormRobot.edt;
import static obvatia.forms.billing.FormRobot.field;
import static obvatia.forms.billing.FormRobot.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.delivery.DeliverySchemesPerStop;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.FormDriver;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.AvailableRoutesForCustomer;
import obvatia.forms.customer.CustomerTable;
import obvatia.forms.customer.JCustomerDeliveryScheme;
import obvatia.forms.customer.RouteForCustomerField;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;

/**
 * The stops of a customer on the plant's routes against a started application server, from the customer form on the main frame
 * (a setup of its own: the form asks on the main frame whether a new stop joins the route's future route controls).
 */
class RouteStopFormsTest {

	/** the customers' route stops: route, customer, return route, active today, day and delivery scheme */
	private static final String STOP = "select RS.ROUTE_ID, RS.CUSTOMER_ID, RS.RETURNROUTE_ID, case when RS.DATEACTIVE <= SYSDATE and RS.DATEINACTIVE > SYSDATE "
			+ "then 'Y' else 'N' end, D.DAY_ID, D.DELIVERYSCHEME_ID from ROUTESTOP RS left join DELIVERYSCHEMESPERSTOP D on D.ROUTESTOP_ID = RS.ROUTESTOP_ID";

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "routestopforms",
				// the plant's country and currency that the customer form shows
				"merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT) key (NAME, PLANT_ID) values ('TAXDEFINITION', 1, 'CUSTOMER', 'EU', 'S', 'EU')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, LANGUAGE_ID, ACTIVE, DATEACTIVE) "
						+ "values (6, 600, 'Hospital', 1, 1, 1, 'Y', DATE '2020-01-01')",
				// a weekly delivery scheme and two routes of the plant that drive on Monday
				"insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK, DEFAULTDELIVERYSCHEME) values (1, 'W', 1, 0, 'Y')",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, DRIVINGDAY_ID, PLANT_ID, ACTIVE) values (90, 9, 'Harbour', 1, 1, 'Y'), "
						+ "(91, 8, 'Dunes', 1, 1, 'Y')",
				// a clerk of the administrators' group (password "obvatia") on the workstation of this computer
				"insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, USERGROUP_ID, FULLNAME, LANGUAGE_ID, PASSWORD, ACTIVE, SYSADMIN, "
						+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES) values (2, 'CLERK', 1, 'Clerk', 1, 'E0uMc59HlWj8Zv6FAaMjow==', 'Y', 'N', 0, 0, 0)",
				"update WORKSTATION set DESCRIPTION = '" + InetAddress.getLocalHost().getHostName() + "' where WORKSTATION_ID = 1");
		Properties serverSettings = new Properties();
		serverSettings.load(Files.newBufferedReader(install.resolve("config/absserver.properties")));
		Files.writeString(install.resolve("config/absclient.properties"), "NSHost=localhost\nNSPort=" + serverSettings.getProperty("NSPort") + "\n");
		System.setProperty("user.dir", install.toString());
		// the client's start: its login, then the main frame
		SwingUtilities.invokeLater(() -> MainFrame.main(new String[0]));
		JOptionPane login = FormDriver.waitForPane();
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : FormDriver.components(login, new ArrayList<Component>())) {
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
	}

	@Test
	void stopOfTheCustomerIsAddedToARouteFoundAndChanged() throws Exception {
		// the customer form opened from the customers' table, its delivery schemes: a new weekly scheme on Monday
		CustomerTable customers = edt(() -> new CustomerTable(null));
		row(customers, (ArrayList<?> cells) -> cells.contains("Hospital"));
		edt(customers::actionModify);
		JDataEntryDialog customerDialog = (JDataEntryDialog) customers.getDataEntryFormIC();
		JABSTablePanel schemes = field(customerDialog.getPresentationObjectGeneric(), "deliverySchemesTable");
		// the schemes load for the customer when their tab is shown
		edt(() -> ((javax.swing.JTabbedPane) field(customerDialog.getPresentationObjectGeneric(), "tabs")).setSelectedComponent(schemes.getParent()));
		edt(schemes::actionAdd);
		JDataEntryDialog dialog = (JDataEntryDialog) schemes.getDataEntryFormIC();
		JCustomerDeliveryScheme scheme = (JCustomerDeliveryScheme) dialog.getPresentationObject();
		edt(() -> {
			((JComboBox<?>) field(scheme, "cmbDeliveryScheme")).setSelectedIndex(0);
			((JCheckBox[]) field(scheme, "cbDeliveryDay"))[0].doClick();
		});
		// the route "Harbour" chosen for the stop; the scheme saved, the form asks whether the customer joins the route's
		// future route controls: not now
		choose(scheme, 9);
		assertTrue(answering(dialog::actionSave));
		// a stop of the customer on the route from today on, its own return route, visited weekly on Monday
		assertEquals("90 6 90 Y 1 1", server.query(STOP));
		// the customer opened again shows it among its stops
		edt(() -> {
			dialog.actionClose();
			customerDialog.getPresentationObjectGeneric().setSomethingChanged(false);
			customerDialog.actionClose();
		});
		row(customers, (ArrayList<?> cells) -> cells.contains("Hospital"));
		edt(customers::actionModify);
		JABSTablePanel stops = field(((JDataEntryDialog) customers.getDataEntryFormIC()).getPresentationObjectGeneric(), "deliverySchemesPerStopTable");
		DeliverySchemesPerStop shown = row(stops, (DeliverySchemesPerStop d) -> d.getRouteStop().getRoute().getRouteNumber() == 9);
		assertEquals("Harbour 1", shown.getRouteStop().getRoute().getDescription() + " " + shown.getDay().getID());

		// changed: the scheme opened again, its stop moved from "Harbour" to "Dunes" (the user confirms the move)
		JDataEntryDialog reopened = (JDataEntryDialog) customers.getDataEntryFormIC();
		JABSTablePanel schemesAgain = field(reopened.getPresentationObjectGeneric(), "deliverySchemesTable");
		edt(() -> {
			schemesAgain.getTable().setRowSelectionInterval(0, 0);
			schemesAgain.actionModify();
		});
		JDataEntryDialog modify = (JDataEntryDialog) schemesAgain.getDataEntryFormIC();
		choose((JCustomerDeliveryScheme) modify.getPresentationObject(), 8);
		assertTrue(answering(modify::actionSave));
		// the customer's stop is now on "Dunes", keeping its return route; none is left on "Harbour"
		assertEquals("91 6 90 Y 1 1", server.query(STOP));
	}

	/** Chooses, in the route chooser of Monday, the route of the number instead of those chosen before. */
	private static void choose(JCustomerDeliveryScheme scheme, int routeNumber) throws Exception {
		edt(() -> ((RouteForCustomerField[]) field(scheme, "txtRoute"))[0].actionChooseRoute());
		AvailableRoutesForCustomer routes = (AvailableRoutesForCustomer) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof AvailableRoutesForCustomer && w.isShowing()).findFirst().get();
		edt(() -> {
			((JABSButton) field(routes, "btnDeselectAll")).doClick();
			JABSTable available = field(routes, "table");
			for (int row = 0; row < available.getRowCount(); row++)
				if (Integer.valueOf(routeNumber).equals(available.getValueAt(row, 0)))
					available.setRowSelectionInterval(row, row);
			((JABSButton) field(routes, "btnMoveOne")).doClick();
		});
		assertTrue(answering(routes::actionSave));
	}

	/** Runs the action on the EDT, confirming the questions it asks and not adding the customer to future route controls. */
	private static boolean answering(Callable<Boolean> action) throws Exception {
		FutureTask<Boolean> task = new FutureTask<Boolean>(action);
		SwingUtilities.invokeLater(task);
		for (int i = 0; i < 600 && !task.isDone(); i++, Thread.sleep(100)) {
			JOptionPane pane = FormDriver.shownPane();
			if (pane != null)
				SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.YES_OPTION));
			for (Window w : Window.getWindows())
				if (w instanceof ABSSelectionDialog && w.isShowing())
					SwingUtilities.invokeAndWait(() -> {
						try {
							((JABSCheckBox) field(w, "cbAddCustomer")).setSelected(false);
						} catch (Exception e) {
							throw new AssertionError(e);
						}
						((ABSSelectionDialog) w).actionOkPressed();
					});
		}
		return task.get(1, TimeUnit.SECONDS);
	}
}
