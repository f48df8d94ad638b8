package obvatia.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import obvatia.bl.StartedServer;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.bl.customer.Language;
import obvatia.bl.session.UserSession;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.SelectionCriteria;

/**
 * Drives a table panel's data entry dialog as a user does: fills the fields of its presentation object, saves, and
 * answers or reads the dialogs shown instead, from the test thread so no modal dialog blocks.
 */
public final class FormDriver {

	private FormDriver() {
	}

	/** The client's session settings as the main frame and its menu bar set them after the login. */
	public static void clientSession() throws Exception {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("useforsystemuser", 1, "Y", 9);
		ArrayList<Language> languages = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Language.class);
		languages.removeIf(p -> !p.isActive());
		ABSSettings.setAllConfiguredLanguagesForMenu(languages);
		ABSSettings.setCurrentBusinessUnit(ProxyAppServer.getInstance().getUserSession().getBusinessUnit());
		ABSSettings.setCurrentLanguageForMenu(ProxyAppServer.getInstance().getUserSession().getCurrentLanguage());
		ABSSettings.setWorkstationSettings(ProxyAppServer.getInstance().getUserSession().getWorkstation());
	}

	/**
	 * Starts the client as the README does, against the server started in the install folder, and logs the user in.
	 * @return its main frame
	 */
	public static MainFrame client(Path install, String user, String password) throws Exception {
		Properties serverSettings = new Properties();
		serverSettings.load(Files.newBufferedReader(install.resolve("config/absserver.properties")));
		Files.writeString(install.resolve("config/absclient.properties"), "NSHost=localhost\nNSPort=" + serverSettings.getProperty("NSPort") + "\n");
		System.setProperty("user.dir", install.toString());
		FutureTask<MainFrame> start = new FutureTask<MainFrame>(MainFrame::start);
		new Thread(start).start();
		JOptionPane login = waitForPane();
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : components(login, new ArrayList<Component>()))
				if (c instanceof JPasswordField)
					((JPasswordField) c).setText(password);
				else if (c instanceof JTextField)
					((JTextField) c).setText(user);
			login.setValue(JOptionPane.OK_OPTION);
		});
		return start.get(60, TimeUnit.SECONDS);
	}

	/** A form opened from a menu item, driven by a test. */
	public interface MenuJob {
		void run(Component form) throws Exception;
	}

	private static MainFrame menuFrame;
	private static UserSession clerk;

	/**
	 * Opens the seeded menu item of the dialog code as a licensed menu holds it, in the main frame of a clerk (password
	 * "obvatia") of the seeded group, started once beside the administrator's session of the server, and hands the form
	 * that came up (the new tab's, or the window opened) to the job; then closes it and goes on in the administrator's
	 * session.
	 */
	public static void fromMenu(StartedServer server, Path install, String code, MenuJob job) throws Exception {
		UserSession admin = ProxyAppServer.getInstance().getUserSession();
		if (menuFrame == null) {
			try (java.sql.Statement stmt = server.db.createStatement()) {
				stmt.execute("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, USERGROUP_ID, FULLNAME, LANGUAGE_ID, PASSWORD, ACTIVE, SYSADMIN, "
						+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES) select SEQ_SYSTEMUSER.NEXTVAL, 'CLERK', 1, 'Clerk', 1, "
						+ "'E0uMc59HlWj8Zv6FAaMjow==', 'Y', 'N', 0, 0, 0 from DUAL where not exists (select 1 from SYSTEMUSER where USERNAME = 'CLERK')");
				stmt.execute("update WORKSTATION set DESCRIPTION = '" + java.net.InetAddress.getLocalHost().getHostName() + "' where WORKSTATION_ID = 1");
			}
			menuFrame = client(install, "CLERK", "obvatia");
			clerk = ProxyAppServer.getInstance().getUserSession();
		}
		ProxyAppServer.getInstance().setUserSession(clerk);
		try {
			String dialog = server.query("select D.DIALOG_ID from MENUITEM M join DIALOGS D on D.DIALOG_ID = M.DIALOG_ID where D.CODE = '" + code + "'");
			assertTrue(!dialog.isEmpty(), "no menu item opens " + code);
			MenuItem item = new MenuItem();
			item.setDialogs(new Dialogs());
			item.getDialogs().setID(Long.parseLong(dialog));
			item.getDialogs().setCode(code);
			item.setVisible(true);
			ArrayList<Window> shown = new ArrayList<Window>();
			for (Window w : Window.getWindows())
				if (w.isShowing())
					shown.add(w);
			SwingUtilities.invokeLater(() -> menuFrame.openMenuItem(item));
			Component form = null;
			for (int i = 0; i < 300 && form == null; i++) {
				Thread.sleep(100);
				FutureTask<Component> tab = new FutureTask<Component>(() -> menuFrame.countTabsWithoutTabPlus() > 0 ? menuFrame.getTabPanes().getComponentAt(0) : null);
				SwingUtilities.invokeLater(tab);
				form = tab.get(60, TimeUnit.SECONDS);
				for (Window w : Window.getWindows())
					if (form == null && w.isShowing() && !shown.contains(w) && !(w instanceof JDialog && shownPane() != null))
						form = w;
			}
			if (form == null)
				throw new AssertionError("the menu item " + code + " opened no form: " + closeShownDialog());
			// a dialog shown over a form in a tab is closed before the job, as it was (Contact's opening error); a form that
			// is itself a window is handed on open
			if (!(form instanceof Window))
				closeShownDialog();
			job.run(form);
		} finally {
			for (Window w : Window.getWindows())
				if (w instanceof JDataEntryDialog && w.isShowing())
					((JDataEntryDialog) w).getPresentationObjectGeneric().setSomethingChanged(false);
			edt(() -> {
				for (Window w : Window.getWindows())
					if (w != menuFrame && w.isShowing())
						w.dispose();
				while (menuFrame.countTabsWithoutTabPlus() > 0) {
					menuFrame.getTabPanes().setSelectedIndex(0);
					if (menuFrame.getTabPanes().getComponentAt(0) instanceof JABSPresentationObjectGeneric)
						((JABSPresentationObjectGeneric<?>) menuFrame.getTabPanes().getComponentAt(0)).setSomethingChanged(false);
					menuFrame.emptyRightPanel();
				}
			});
			ProxyAppServer.getInstance().setUserSession(admin);
		}
	}

	/** Runs the action on the EDT; a dialog that it leaves open fails the test with the dialog's text. */
	public static void edt(Runnable action) throws Exception {
		FutureTask<Object> future = new FutureTask<Object>(action, null);
		SwingUtilities.invokeLater(future);
		try {
			future.get(60, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			throw new AssertionError("the form waits on: " + closeShownDialog());
		}
	}

	/** Closes the dialog shown. @return its text, null when none is shown */
	static String closeShownDialog() throws Exception {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) {
				StringBuilder text = new StringBuilder();
				for (Component c : components((Container) w, new ArrayList<Component>()))
					if (c instanceof JTextComponent)
						text.append(((JTextComponent) c).getText()).append(' ');
					else if (c instanceof JLabel)
						text.append(((JLabel) c).getText()).append(' ');
					else if (c instanceof JOptionPane)
						text.append(((JOptionPane) c).getMessage()).append(' ');
				SwingUtilities.invokeAndWait(w::dispose);
				return text.toString();
			}
		return null;
	}

	/** Selects the table's row whose column shows the value, as a user clicks it; fails when no row shows it. */
	public static void selectRow(JABSTablePanel table, int column, Object value) {
		for (int row = 0; row < table.getTableModel().getRowCount(); row++)
			if (value.equals(table.getTableModel().getValueAt(row, column))) {
				int viewRow = table.getTable().convertModelRowToViewRow(row);
				table.getTable().setRowSelectionInterval(viewRow, viewRow);
				return;
			}
		StringBuilder rows = new StringBuilder();
		for (int row = 0; row < table.getTableModel().getRowCount(); row++)
			for (int c = 0; c < table.getTableModel().getColumnCount(); c++)
				rows.append(c == 0 ? " | " : " ").append(table.getTableModel().getValueAt(row, c));
		throw new AssertionError("no row shows " + value + ":" + rows);
	}

	/** Saves with a mandatory field left empty: the form's warning is shown and answered, nothing is saved. */
	public static void saveRefused(JDataEntryDialog dialog) throws Exception {
		SwingUtilities.invokeLater(dialog::actionSave);
		JOptionPane warning = waitForPane();
		assertEquals(JOptionPane.WARNING_MESSAGE, warning.getMessageType());
		SwingUtilities.invokeAndWait(() -> warning.setValue(JOptionPane.OK_OPTION));
	}

	/** Saves the dialog's object; fails with the text of a dialog shown instead. */
	public static void save(JDataEntryDialog dialog) throws Exception {
		AtomicReference<Boolean> saved = new AtomicReference<Boolean>();
		SwingUtilities.invokeLater(() -> saved.set(dialog.actionSave()));
		for (int i = 0; i < 300 && saved.get() == null; i++) {
			String shown = closeShownDialog();
			if (shown != null)
				throw new AssertionError("not saved: " + shown);
			Thread.sleep(100);
		}
		assertTrue(saved.get());
	}

	public static JDataEntryDialog dialog(JABSTablePanel table) throws Exception {
		return (JDataEntryDialog) field(JABSTablePanel.class, table, "dataEntryDialog");
	}

	public static JABSPresentationObjectGeneric<?> po(JDataEntryDialog dialog) throws Exception {
		return (JABSPresentationObjectGeneric<?>) field(JDataEntryDialog.class, dialog, "absPresentationObject");
	}

	/** Types the text into the form's text field of that name. */
	public static void text(Object form, String name, String value) {
		try {
			((JTextComponent) field(form.getClass(), form, name)).setText(value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Chooses the first item of the form's combo box of that name. */
	public static void first(Object form, String name) {
		try {
			((JComboBox<?>) field(form.getClass(), form, name)).setSelectedIndex(0);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** @return the option pane of the dialog that is shown next */
	public static JOptionPane waitForPane() throws Exception {
		for (int i = 0; i < 300; i++) {
			JOptionPane pane = shownPane();
			if (pane != null)
				return pane;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog shown");
	}

	public static JOptionPane shownPane() throws Exception {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				for (Component c : components((Container) w, new ArrayList<Component>()))
					if (c instanceof JOptionPane && ((JOptionPane) c).getValue() == JOptionPane.UNINITIALIZED_VALUE)
						return shown((JOptionPane) c);
		return null;
	}

	/**
	 * @return the pane once the showing of its dialog has been dispatched: the dialog clears its pane's value then, so an
	 *         answer given before would be lost
	 */
	public static JOptionPane shown(JOptionPane pane) throws Exception {
		synchronized (pane.getTreeLock()) {
			// the dialog posts its showing while it holds the lock
		}
		SwingUtilities.invokeAndWait(() -> {
		});
		return pane;
	}

	public static ArrayList<Component> components(Container parent, ArrayList<Component> all) {
		for (Component c : parent.getComponents()) {
			all.add(c);
			if (c instanceof Container)
				components((Container) c, all);
		}
		return all;
	}
}
