package obvatia.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.Menu;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.forms.applicationaccess.AbsLogForm;
import obvatia.forms.applicationaccess.ContactManagerForm;
import obvatia.forms.customer.CountryTable;
import obvatia.forms.garment.ExtendedWearerSearchForm;
import obvatia.forms.garment.LockerForm;
import obvatia.forms.product.ReportDepositStockForm;
import obvatia.forms.pwb.ClientSwitchBoardForm;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSMenuBar;
import obvatia.util.ABSCripto;
import obvatia.util.ABSResourceBundle;

/**
 * The client's start as the README runs it, against a started application server: the login asks for the system user and
 * password, refuses a wrong password, lets the seeded user in, and the main frame shows the menus of the database and opens
 * the forms of their items: a report's selection dialog on its own, a data-entry form in a tab. The menu bar's own commands
 * act on the open form's grid, change the user's password, and open the licence information and the side bar's forms. A
 * clerk with pending contacts sees them after the login. The plant department is switched unless a process list is open on the
 * workstation.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainFrameTest {

	@TempDir
	static Path install;
	static StartedServer server;
	/** the clerk's client, started by the first test */
	static MainFrame frame;

	@BeforeAll
	static void start() throws Exception {
		// a clerk of the administrators' group (password "obvatia"): the system administrator only sees the business units of
		// the licence, and without a licence there are none
		server = new StartedServer(install, "clienttest", "insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, USERGROUP_ID, "
				+ "FULLNAME, LANGUAGE_ID, PASSWORD, ACTIVE, SYSADMIN, INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES) "
				+ "values (2, 'CLERK', 1, 'Clerk', 1, 'E0uMc59HlWj8Zv6FAaMjow==', 'Y', 'N', 0, 0, 0)",
				// the client finds its workstation by the computer's name
				"update WORKSTATION set DESCRIPTION = '" + InetAddress.getLocalHost().getHostName() + "' where WORKSTATION_ID = 1",
				// a new contact of the clerk, and one that needs the clerk's follow-up
				"insert into CONTACT (CONTACT_ID, BUSINESSUNIT_ID, STATUS, CREATEDBYUSER_ID) values (1, 1, 1, 2)",
				"insert into CONTACT (CONTACT_ID, BUSINESSUNIT_ID, STATUS, FOLLOWUPBYUSER_ID) values (2, 1, 2, 2)",
				// the plant's departments, which the menu bar switches between
				"insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE, DESCRIPTION, DEFAULTPLANTDEPARTMENT) values (1, 1, 'PACK', 'Packing', 'Y'), "
						+ "(2, 1, 'WASH', 'Washing', 'N')");
	}

	@AfterAll
	static void stop() throws Exception {
		if (frame != null)
			SwingUtilities.invokeAndWait(frame::dispose);
		server.close();
	}

	/** @return the clerk's main frame, logged in as the README's client run does */
	static MainFrame frame() throws Exception {
		if (frame == null)
			frame = FormDriver.client(install, "CLERK", "obvatia");
		return frame;
	}

	@Test
	@Order(1)
	void startRefusesAWrongPasswordThenShowsTheMenusAndOpensTheFormsOfTheirItems() throws Exception {
		Properties serverSettings = new Properties();
		serverSettings.load(Files.newBufferedReader(install.resolve("config/absserver.properties")));
		Files.writeString(install.resolve("config/absclient.properties"), "NSHost=localhost\nNSPort=" + serverSettings.getProperty("NSPort") + "\n");
		System.setProperty("user.dir", install.toString());
		FutureTask<MainFrame> start = new FutureTask<MainFrame>(MainFrame::start);
		new Thread(start).start();

		answerLogin(start, "CLERK", "wrong");
		JOptionPane refusal = waitForPane(start);
		assertEquals(JOptionPane.ERROR_MESSAGE, refusal.getMessageType());
		assertEquals(ABSResourceBundle.getBundle("MainFrame_Res").getString("msgLoginFailed"),
				((JDialog) SwingUtilities.getWindowAncestor(refusal)).getTitle());
		SwingUtilities.invokeAndWait(() -> refusal.setValue(JOptionPane.OK_OPTION));
		answerLogin(start, "CLERK", "obvatia");
		try { frame = start.get(40, TimeUnit.SECONDS); } catch (java.util.concurrent.TimeoutException te) {
			for (Window w : Window.getWindows()) if (w.isShowing()) { System.out.println("WINDOW " + w);
				for (Component c : components((Container) w, new ArrayList<Component>())) if (c instanceof JOptionPane) System.out.println("MSG " + ((JOptionPane) c).getMessage()); }
			for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { System.out.println("THREAD " + e.getKey().getName()); for (StackTraceElement el : e.getValue()) System.out.println("   " + el); }
			throw te; }

		// the workspots of the database stand in the menu bar
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 0; i < frame.getABSMenuBar().getMenuCount(); i++)
			collect(frame.getABSMenuBar().getMenu(i), texts);
		ArrayList<Menu> menus = ProxyAppServer.getInstance().getApplicationAccessMgr().getMenuTreePerUserGroup(1,
				ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		for (Menu menu : menus)
			assertTrue(texts.contains(menu.getFirstDescription().getDescription()), menu.getCode());

		// a menu holds the items whose dialogs the plant's licence names: without a licence none
		for (Menu menu : menus)
			for (MenuGroup group : menu.getMenuGroups())
				assertTrue(group.getMenuItems() == null || group.getMenuItems().isEmpty(), group.getCode());
		// so the seeded items of a report form and of a data-entry form built on the frame are built as a licensed menu holds
		// them, each under the program's code of its form
		MenuItem report = seededItem("PRODUCT", "ReportDepositStock");
		SwingUtilities.invokeAndWait(() -> frame.openMenuItem(report));
		assertEquals("ReportDepositStock", ABSSettings.getCurrentOpenedForm());
		Window dialog = Arrays.stream(Window.getWindows()).filter(w -> w instanceof ReportDepositStockForm && w.isShowing()).findFirst().get();
		SwingUtilities.invokeAndWait(dialog::dispose);
		MenuItem locker = seededItem("GARMENT", "Locker");
		SwingUtilities.invokeAndWait(() -> frame.openMenuItem(locker));
		assertTrue(frame.getTabPanes().getComponentAt(0) instanceof LockerForm);
		assertEquals("Locker", ABSSettings.getCurrentOpenedForm());
		// the server found the dialog of each of its predefined reports when it started
		try (Stream<Path> files = Files.walk(install)) {
			for (Path file : files.filter(Files::isRegularFile).toArray(Path[]::new))
				assertFalse(Files.readString(file, StandardCharsets.ISO_8859_1).contains("not inserted because dialog"), file.toString());
		}
	}

	@Test
	void aMenuGroupWhoseDescriptionEndsInAnAmpersandStandsInTheOperationsMenuWithTheGroupsAfterIt() throws Exception {
		JABSMenuBar bar = frame().getABSMenuBar();
		Menu workspot = (Menu) FormDriver.field(JABSMenuBar.class, bar, "defaultMenu");
		List<MenuGroup> groups = workspot.getMenuGroups();
		var description = groups.get(0).getFirstDescription();
		String old = description.getDescription();
		description.setDescription("Stock&");
		try {
			FormDriver.edt(() -> bar.actionWorkspotChanged(workspot));
			ArrayList<String> texts = new ArrayList<String>();
			collect((JMenu) FormDriver.field(JABSMenuBar.class, bar, "menuOperations"), texts);
			assertTrue(texts.contains("Stock&"), texts.toString());
			String last = groups.get(groups.size() - 1).getFirstDescription().getDescription();
			assertTrue(texts.contains(last.replaceFirst("&(?=.)", "")), texts.toString());
		} finally {
			description.setDescription(old);
			FormDriver.edt(() -> bar.actionWorkspotChanged(workspot));
		}
	}

	@Test
	void fileExportsTheGridTheOpenFormNamesAndChangesThePassword() throws Exception {
		frame();
		server.db.createStatement().execute("insert into ABSLOG (ABSLOG_ID, LOGSOURCE, LOGTYPE, MESSAGE, NOOFOCCURENCIES, PLANT_ID, "
				+ "PRIORITY, SYSTEMUSER_ID, TIMESTAMP) values (SEQ_ABSLOG.NEXTVAL, 'Test', 1, 'Washer 3 stopped', 1, 1, 1, 1, CURRENT_TIMESTAMP)");
		MenuItem log = seededItem("APPLICATIONACCESS", "AbsLog");
		SwingUtilities.invokeAndWait(() -> frame.openMenuItem(log));
		AbsLogForm form = (AbsLogForm) frame.getTabPanes().getSelectedComponent();
		// the log lines are listed as its button lists them
		SwingUtilities.invokeAndWait(form.getTableToExport()::populate);
		JTable grid = form.getTableToExport().getTable();
		// Ctrl+E in the form: the grid goes to the file the user chooses, the visible columns' names, then a line per row
		Path file = install.resolve("log.csv");
		SwingUtilities.invokeLater(() -> SwingUtilities.processKeyBindings(new KeyEvent(form, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
				InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_E, KeyEvent.CHAR_UNDEFINED)));
		JFileChooser chooser = fileChooser();
		FormDriver.edt(() -> {
			chooser.setSelectedFile(file.toFile());
			chooser.approveSelection();
		});
		FormDriver.edt(() -> {
		});
		List<String> lines = Files.readAllLines(file, StandardCharsets.ISO_8859_1);
		assertEquals(grid.getRowCount() + 1, lines.size());
		assertTrue(lines.get(0).startsWith(grid.getColumnName(0) + ";" + grid.getColumnName(1) + ";"), lines.get(0));
		assertTrue(lines.stream().anyMatch(line -> line.contains(";Washer 3 stopped")), lines.toString());

		// a wrong old password is refused with the server's message; with the right one the password is changed
		SwingUtilities.invokeLater(frame::fileChangePassword_action);
		answerPasswords("wrong", "Laundry2026", "Laundry2026");
		JOptionPane refusal = FormDriver.waitForPane();
		assertEquals(ABSResourceBundle.getBundle("ServerMessages_Res").getString("msgChangePwdInvalidUserOrPassword"), refusal.getMessage());
		SwingUtilities.invokeAndWait(() -> refusal.setValue(JOptionPane.OK_OPTION));
		answerPasswords("obvatia", "Laundry2026", "Laundry2026");
		FormDriver.edt(() -> {
		});
		// the login finds the user by its name and this password
		assertEquals(ABSCripto.encryptPassword("Laundry2026"), server.query("select PASSWORD from SYSTEMUSER where USERNAME = 'CLERK'"));
	}

	@Test
	void viewRefreshGridReloadsTheOpenTable() throws Exception {
		frame();
		MenuItem countries = seededItem("CUSTOMER", "Country");
		SwingUtilities.invokeAndWait(() -> frame.openMenuItem(countries));
		CountryTable table = (CountryTable) frame.getTabPanes().getSelectedComponent();
		server.db.createStatement().execute("insert into COUNTRY (COUNTRY_ID, DEFAULTCURRENCY_ID, CODE, DESCRIPTION, DEFINETAX, LANGUAGE_ID, "
				+ "SYSTEMUSER_ID, TIMESTAMP) values (2, 1, 'BE', 'Belgium', 'N', 1, 1, CURRENT_TIMESTAMP)");
		SwingUtilities.invokeAndWait(frame::viewRefreshGrid);
		FormDriver.selectRow(table, 1, "Belgium");
	}

	@Test
	void helpLicenceInformationShowsTheLicence() throws Exception {
		SwingUtilities.invokeLater(frame()::helpLicenseInfo);
		SwingUtilities.invokeAndWait(shown(JLicenseInfo.class)::dispose);
	}

	@Test
	void aClerkWithPendingContactsSeesThemAfterTheLogin() throws Exception {
		frame();
		// the window of the clerk's pending contacts: one new, one that needs follow-up, none in progress
		ContactManagerPendingContactFrame pending = shown(ContactManagerPendingContactFrame.class);
		StringJoiner counters = new StringJoiner(" ");
		for (String name : new String[] { "txtSystemUser", "txtNew", "txtNeedsFollowUp", "txtInProgress" })
			counters.add(((JTextField) FormDriver.field(ContactManagerPendingContactFrame.class, pending, name)).getText());
		assertEquals("Clerk 1 1 0", counters.toString());
		SwingUtilities.invokeAndWait(pending::dispose);
		// and the status bar counts them
		assertEquals("Contacts 2", ((javax.swing.JLabel) FormDriver.field(obvatia.swing.ABSStatusBar.class, frame.statusBarPanel, "countContacts")).getText().trim());
	}

	@Test
	void sideBarCommandsOpenTheirForms() throws Exception {
		SwingUtilities.invokeLater(frame()::actionContactManager);
		SwingUtilities.invokeAndWait(shown(ContactManagerForm.class)::dispose);
		SwingUtilities.invokeAndWait(frame::actionExtendedWearerSearch);
		assertTrue(frame.getTabPanes().getSelectedComponent() instanceof ExtendedWearerSearchForm);
		// the client switch board of the dashboard shows the delivery notes of every business unit
		SwingUtilities.invokeAndWait(frame::actionClientDashBoard);
		assertTrue(((ClientSwitchBoardForm) frame.getTabPanes().getSelectedComponent()).isCalledFromDashboard());
	}

	@Test
	void thePlantDepartmentIsSwitchedOnAWorkstationWithoutAnOpenProcessListAndRefusedWithOne() throws Exception {
		frame();
		JMenu departments = (JMenu) FormDriver.field(JABSMenuBar.class, frame.getABSMenuBar(), "menuPD");
		JMenuItem packing = null, washing = null;
		for (int i = 0; i < departments.getItemCount(); i++)
			if (departments.getItem(i).getText().equals("PACK Packing"))
				packing = departments.getItem(i);
			else if (departments.getItem(i).getText().equals("WASH Washing"))
				washing = departments.getItem(i);
		// no process list is open on the workstation: the switch is allowed
		FormDriver.edt(washing::doClick);
		assertEquals("WASH", ABSSettings.getCurrentPlantDepartment().getCode());
		// a customer process list of the workstation with a batch job content of the washing department: the switch is refused
		server.db.createStatement().execute("insert into BATCHJOB (BATCHJOB_ID, WORKSTATION_ID, PLANT_ID, PLANTDEPARTMENT_ID) values (1, 1, 1, 2)");
		server.db.createStatement().execute("insert into BATCHJOBCONTENT (BATCHJOBCONTENT_ID, BATCHJOB_ID) values (1, 1)");
		server.db.createStatement().execute("insert into CUSTOMERPROCESSLIST (CUSTOMERPROCESSLIST_ID, WORKSTATION_ID) values (1, 1)");
		server.db.createStatement().execute("insert into CUSTOMERPROCESSLISTDETAIL (CUSTOMERPROCESSLISTDETAIL_ID, BATCHJOBCONTENT_ID, CUSTOMERPROCESSLIST_ID) values (1, 1, 1)");
		SwingUtilities.invokeLater(packing::doClick);
		JOptionPane refusal = FormDriver.waitForPane();
		assertEquals(ABSResourceBundle.getBundle("JABSMenuBar_Res").getString("msgCannotChangeLine"), refusal.getMessage());
		SwingUtilities.invokeAndWait(() -> refusal.setValue(JOptionPane.OK_OPTION));
		assertEquals("WASH", ABSSettings.getCurrentPlantDepartment().getCode());
	}

	/** Types the old password and the new one twice into the change password dialog and presses OK. */
	private static void answerPasswords(String... passwords) throws Exception {
		JOptionPane pane = FormDriver.waitForPane();
		SwingUtilities.invokeAndWait(() -> {
			int i = 0;
			for (Component c : components(pane, new ArrayList<Component>()))
				if (c instanceof JPasswordField)
					((JPasswordField) c).setText(passwords[i++]);
			pane.setValue(JOptionPane.OK_OPTION);
		});
	}

	/** @return the file chooser of the dialog that is shown within 30 seconds */
	private static JFileChooser fileChooser() throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					for (Component c : components((JDialog) w, new ArrayList<Component>()))
						if (c instanceof JFileChooser)
							return (JFileChooser) c;
			Thread.sleep(100);
		}
		throw new AssertionError("no file chooser: " + FormDriver.closeShownDialog());
	}

	/** @return the window of the class that is shown within 30 seconds */
	private static <T extends Window> T shown(Class<T> type) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown: " + FormDriver.closeShownDialog());
	}

	/** @return the item of the menu group that opens the dialog of the code, as the menu of the database holds it */
	private static MenuItem seededItem(String group, String code) throws Exception {
		String[] ids = server.query("select m.MENUITEM_ID, d.DIALOG_ID from MENUITEM m join MENUGROUP g on g.MENUGROUP_ID = m.MENUGROUP_ID "
				+ "join DIALOGS d on d.DIALOG_ID = m.DIALOG_ID where g.CODE = '" + group + "' and d.CODE = '" + code + "'").split(" ");
		MenuItem item = new MenuItem();
		item.setID(Long.parseLong(ids[0]));
		Dialogs dialog = new Dialogs();
		dialog.setID(Long.parseLong(ids[1]));
		dialog.setCode(code);
		item.setDialogs(dialog);
		item.setVisible(true);
		return item;
	}

	/** Fills the user and password of the login dialog and presses OK. */
	private static void answerLogin(FutureTask<MainFrame> start, String user, String password) throws Exception {
		JOptionPane login = waitForPane(start);
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : components(login, new ArrayList<Component>())) {
				if (c instanceof JPasswordField)
					((JPasswordField) c).setText(password);
				else if (c instanceof JTextField)
					((JTextField) c).setText(user);
			}
			login.setValue(JOptionPane.OK_OPTION);
		});
	}

	/** @return the option pane of the dialog that is shown next; the start's failure when it ended before */
	private static JOptionPane waitForPane(FutureTask<MainFrame> start) throws Exception {
		for (int i = 0; i < 1200; i++) {
			if (start.isDone())
				start.get();
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					for (Component c : components((Container) w, new ArrayList<Component>()))
						if (c instanceof JOptionPane && ((JOptionPane) c).getValue() == JOptionPane.UNINITIALIZED_VALUE)
							return FormDriver.shown((JOptionPane) c);
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog shown");
	}

	private static ArrayList<Component> components(Container parent, ArrayList<Component> all) {
		for (Component c : parent.getComponents()) {
			all.add(c);
			if (c instanceof Container)
				components((Container) c, all);
		}
		return all;
	}

	private static void collect(JMenuItem item, ArrayList<String> texts) {
		texts.add(item.getText());
		if (item instanceof JMenu)
			for (int i = 0; i < ((JMenu) item).getItemCount(); i++)
				if (((JMenu) item).getItem(i) != null)
					collect(((JMenu) item).getItem(i), texts);
	}
}
