package obvatia.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.Menu;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.forms.customer.JCountry;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;

/**
 * The client's start as the README runs it, against a started application server: the login asks for the system user and
 * password, refuses a wrong password, lets the seeded user in, and the main frame shows the menus of the database and opens
 * the form of a menu item in a tab.
 */
class MainFrameTest {

	@TempDir
	static Path install;

	@Test
	void startRefusesAWrongPasswordThenShowsTheMenusAndOpensAForm() throws Exception {
		// a clerk of the administrators' group (password "obvatia"): the system administrator only sees the business units of
		// the licence, and without a licence there are none
		try (StartedServer server = new StartedServer(install, "clienttest", "insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, USERGROUP_ID, "
				+ "FULLNAME, LANGUAGE_ID, PASSWORD, ACTIVE, SYSADMIN, INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES) "
				+ "values (2, 'CLERK', 1, 'Clerk', 1, 'E0uMc59HlWj8Zv6FAaMjow==', 'Y', 'N', 0, 0, 0)",
				// the client finds its workstation by the computer's name
				"update WORKSTATION set DESCRIPTION = '" + InetAddress.getLocalHost().getHostName() + "' where WORKSTATION_ID = 1")) {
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
			MainFrame frame;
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
			// so the item of the country form is built as a menu holds it
			MenuItem chosen = new MenuItem();
			Dialogs dialog = new Dialogs();
			dialog.setCode("JCountry");
			chosen.setDialogs(dialog);
			SwingUtilities.invokeAndWait(() -> frame.openMenuItem(chosen));
			assertTrue(frame.getTabPanes().getComponentAt(0) instanceof JCountry);
			SwingUtilities.invokeAndWait(frame::dispose);
		}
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
							return (JOptionPane) c;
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
