package obvatia.forms.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitsPerColor;
import obvatia.bl.product.Color;
import obvatia.forms.FormDriver;
import obvatia.swing.ABSSettings;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSLastButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSResourceBundle;

/**
 * The data entry dialog of a table panel (the colors' ColorTable opening its ColorDialog on JColor) against a started
 * application server: what is typed is saved through the presentation object and shown in the table; an empty mandatory
 * field is reported and keeps the object from being saved; a stored row is shown in the fields, changed or cancelled,
 * duplicated as a new object, and shown read-only row after row.
 */
class ColorDialogTest {

	@TempDir
	static Path install;
	static StartedServer server;
	static ColorTable table;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "dataentrytest",
				"insert into COLOR (COLOR_ID, CODE, RALCODE, COUNTRY_ID, USEDFOREMBLEM, SYSTEMUSER_ID, TIMESTAMP) values (900, 'RED', '3000', -1, 'N', 1, CURRENT_TIMESTAMP)",
				"insert into COLOR_DESC (COLOR_ID, LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) values (900, 1, 'Red', 1, CURRENT_TIMESTAMP)",
				"insert into COLOR (COLOR_ID, CODE, RALCODE, COUNTRY_ID, USEDFOREMBLEM, SYSTEMUSER_ID, TIMESTAMP) values (901, 'GREY', '7000', -1, 'N', 1, CURRENT_TIMESTAMP)");
		// the session's business unit and language, as the main frame's menu bar sets them after the login
		ABSSettings.setCurrentBusinessUnit((BusinessUnit) server.proxy.getPlantMgr().getBusinessUnitPerSystemUser().get(0));
		Language english = server.proxy.getApplicationAccessMgr().getLanguageForCode("en");
		ArrayList<Language> languages = new ArrayList<Language>();
		languages.add(english);
		ABSSettings.setAllConfiguredLanguagesForMenu(languages);
		ABSSettings.setCurrentLanguageForMenu(english);
		table = onEdt(() -> new ColorTable(null));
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
	void aNewColorTypedInTheDialogIsSavedAndShownInTheTable() throws Exception {
		int rows = table.getTableModel().getRowCount();
		JDataEntryDialog dialog = onEdt(() -> {
			table.actionAdd();
			return (JDataEntryDialog) table.getDataEntryFormIC();
		});
		JColor color = (JColor) dialog.getPresentationObject();
		assertTrue(dialog.isVisible());
		assertEquals(1, color.getMode());
		onEdt(() -> {
			type(color.txtCode, "blue");
			type(color.txtDescription, "Blue");
			type(color.txtRalcode, "5000");
			button(dialog, JABSSaveAndExitButton.class).doClick();
			return null;
		});

		assertFalse(dialog.isVisible());
		assertEquals("BLUE Blue 5000", server.query("select c.CODE, d.DESCRIPTION, c.RALCODE from COLOR c join COLOR_DESC d on d.COLOR_ID = c.COLOR_ID where c.CODE = 'BLUE'"));
		assertEquals(rows + 1, table.getTableModel().getRowCount());
		// the columns shown (the ID is hidden): code, description, RAL code
		assertEquals("BLUE", table.getTableModel().getValueAt(rows, 0));
		assertEquals("Blue", String.valueOf(table.getTableModel().getValueAt(rows, 1)));
		assertEquals("5000", table.getTableModel().getValueAt(rows, 2));
	}

	@Test
	void anEmptyMandatoryFieldIsReportedAndNothingIsSaved() throws Exception {
		int rows = table.getTableModel().getRowCount();
		JDataEntryDialog dialog = onEdt(() -> {
			table.actionAdd();
			return (JDataEntryDialog) table.getDataEntryFormIC();
		});
		JColor color = (JColor) dialog.getPresentationObject();
		SwingUtilities.invokeAndWait(() -> type(color.txtRalcode, "6000"));
		SwingUtilities.invokeLater(() -> button(dialog, JABSSaveAndExitButton.class).doClick());

		JOptionPane warning = waitForPane();
		ABSResourceBundle res = ABSResourceBundle.getBundle("JABSPresentationObject_Res");
		assertEquals(JOptionPane.WARNING_MESSAGE, warning.getMessageType());
		assertEquals(ABSResourceBundle.getBundle("Color_Res").getString("lblCode_Text") + res.getString("msgshould_be_filled_"),
				warning.getMessage());
		SwingUtilities.invokeAndWait(() -> warning.setValue(JOptionPane.OK_OPTION));

		assertTrue(onEdt(dialog::isVisible));
		assertEquals("", server.query("select CODE from COLOR where RALCODE = '6000'"));
		assertEquals(rows, table.getTableModel().getRowCount());
		// the changes are dropped as the dialog closes without saving
		SwingUtilities.invokeLater(dialog::actionClose);
		JOptionPane question = waitForPane();
		SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.NO_OPTION));
		for (int i = 0; i < 100 && onEdt(dialog::isVisible); i++)
			Thread.sleep(50);
		assertFalse(onEdt(dialog::isVisible));
		assertEquals(rows, table.getTableModel().getRowCount());
	}

	@Test
	void aStoredRowIsShownInTheFieldsAndItsChangeWrittenBackOrCancelled() throws Exception {
		int row = rowOf("RED");
		JDataEntryDialog dialog = open(row, table::actionModify);
		JColor color = (JColor) dialog.getPresentationObject();
		assertEquals(2, color.getMode());
		assertEquals("RED", onEdt(color.txtCode::getText));
		assertEquals("Red", onEdt(color.txtDescription::getText));
		assertEquals("3000", onEdt(color.txtRalcode::getText));

		// cancel shows the stored values again and writes nothing
		onEdt(() -> {
			type(color.txtRalcode, "9999");
			button(dialog, JABSCancelButton.class).doClick();
			return null;
		});
		assertEquals("3000", onEdt(color.txtRalcode::getText));
		assertEquals("3000", server.query("select RALCODE from COLOR where COLOR_ID = 900"));

		onEdt(() -> {
			type(color.txtRalcode, "3020");
			button(dialog, JABSSaveAndExitButton.class).doClick();
			return null;
		});
		assertEquals("RED Red 3020", server.query("select c.CODE, d.DESCRIPTION, c.RALCODE from COLOR c join COLOR_DESC d on d.COLOR_ID = c.COLOR_ID where c.COLOR_ID = 900"));
		assertEquals("3020", table.getTableModel().getValueAt(row, 2));
	}

	@Test
	void aDuplicatedRowIsSavedAsANewColor() throws Exception {
		int rows = table.getTableModel().getRowCount();
		JDataEntryDialog dialog = open(rowOf("RED"), table::actionDuplicate);
		JColor color = (JColor) dialog.getPresentationObject();
		assertEquals(4, color.getMode());
		onEdt(() -> {
			type(color.txtCode, "pink");
			button(dialog, JABSSaveAndExitButton.class).doClick();
			return null;
		});
		assertEquals("PINK Red, RED Red", server.query("select c.CODE, d.DESCRIPTION from COLOR c join COLOR_DESC d on d.COLOR_ID = c.COLOR_ID "
				+ "where c.CODE in ('RED', 'PINK') order by c.CODE"));
		assertEquals(rows + 1, table.getTableModel().getRowCount());
		assertEquals("PINK", table.getTableModel().getValueAt(rows, 0));
	}

	@Test
	void readOnlyTheDialogShowsTheRowsWithoutSavingAndStepsThroughThem() throws Exception {
		onEdt(() -> {
			table.setAccessLevel(1);
			return null;
		});
		try {
			JDataEntryDialog dialog = open(table.getTable().convertViewRowToModelRow(0), table::actionModify);
			JColor color = (JColor) dialog.getPresentationObject();
			assertEquals(3, color.getMode());
			assertFalse(onEdt(() -> button(dialog, JABSSaveAndExitButton.class).isVisible()));
			assertFalse(onEdt(color.txtCode::isEnabled));
			assertEquals(table.getTableModel().getValueAt(table.getTable().convertViewRowToModelRow(0), 0), onEdt(color.txtCode::getText));

			onEdt(() -> {
				button(dialog, JABSLastButton.class).doClick();
				return null;
			});
			int last = table.getTable().convertViewRowToModelRow(table.getTable().getRowCount() - 1);
			assertEquals(table.getTableModel().getValueAt(last, 0), onEdt(color.txtCode::getText));
			assertEquals(table.getTable().getRowCount() - 1, table.getTable().getSelectedRow());
			onEdt(dialog::actionClose);
			assertFalse(onEdt(dialog::isVisible));
		} finally {
			onEdt(() -> {
				table.setAccessLevel(0);
				return null;
			});
		}
	}

	/**
	 * A color kept for business units, with the business units that its form stores, is offered to a customer's emblems
	 * (the emblem color combo) only where the customer's default business unit is one of them; a color kept for none to
	 * every customer.
	 */
	@Test
	void aColorKeptForABusinessUnitIsOfferedOnlyToTheEmblemsOfItsCustomers() throws Exception {
		long buID = ABSSettings.getCurrentBusinessUnit().getID();
		try (java.sql.Statement st = server.db.createStatement()) {
			for (String values : new String[] { "910, 'GOLD', 'Y'", "911, 'NAVY', 'N'" })
				st.execute("insert into COLOR (COLOR_ID, CODE, ONLYAVAILABLEFORBUS, USEDFOREMBLEM, FORBACKGROUND, COUNTRY_ID, SYSTEMUSER_ID, TIMESTAMP) values ("
						+ values + ", 'Y', 'Y', -1, 1, CURRENT_TIMESTAMP)");
			st.execute("insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER, DEFAULTBUSINESSUNIT_ID) values (970, 'Hotel', 970, " + buID + ")");
			st.execute("insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER, DEFAULTBUSINESSUNIT_ID) values (971, 'Clinic', 971, " + (buID + 1) + ")");
		}
		try {
			Color gold = server.proxy.getProductMgr().genericLoad(910, Color.class);
			BusinessUnitsPerColor kept = new BusinessUnitsPerColor();
			kept.setID(buID);
			kept.setDbFlag('I');
			gold.setAllBusinesssUnitsPerColor(new ArrayList<Object>(java.util.List.of(kept)));
			server.proxy.getProductMgr().genericUpdate(gold);
			assertEquals("[" + buID + "]", String.valueOf(server.proxy.getProductMgr().genericLoad(910, Color.class).getAllBusinesssUnitsPerColor().stream()
					.map(bu -> ((BusinessUnitsPerColor) bu).getID()).toList()));
			assertEquals("GOLD NAVY ", emblemColorsOf(970));
			assertEquals("NAVY ", emblemColorsOf(971));
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from BUSINESSUNITSPERCOLOR");
				st.execute("delete from COLOR where COLOR_ID in (910, 911)");
				st.execute("delete from CUSTOMER where CUSTOMER_ID in (970, 971)");
			}
		}
	}

	/** @return the codes of the emblem background colors that the combo offers to the customer's emblems */
	static String emblemColorsOf(long customerID) throws Exception {
		return onEdt(() -> {
			ColorComboBox colors = ColorComboBox.createComboBox(true);
			colors.refreshForEmblemTypeAndCustomer(ColorComboBox.EMBLEMBACKGROUND, customerID);
			StringBuilder codes = new StringBuilder();
			for (int i = 0; i < colors.getModel().getSize(); i++)
				if (colors.getModel().getElementAt(i) instanceof Color)
					codes.append(((Color) colors.getModel().getElementAt(i)).getCode()).append(' ');
			return codes.toString();
		});
	}

	/** @return the model row of the table that shows the color code */
	static int rowOf(String code) throws Exception {
		return onEdt(() -> {
			for (int i = 0; i < table.getTableModel().getRowCount(); i++)
				if (code.equals(table.getTableModel().getValueAt(i, 0)))
					return i;
			return -1;
		});
	}

	/** @return the data entry dialog that the action of the table panel opens on the selected row */
	static JDataEntryDialog open(int row, Runnable action) throws Exception {
		return onEdt(() -> {
			int view = table.getTable().convertModelRowToViewRow(row);
			table.getTable().setRowSelectionInterval(view, view);
			action.run();
			return (JDataEntryDialog) table.getDataEntryFormIC();
		});
	}

	/** @return what the call answers, run on the event dispatch thread; fails when it does not end (a dialog left open) */
	static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeLater(task);
		try {
			return task.get(60, TimeUnit.SECONDS);
		} catch (java.util.concurrent.TimeoutException te) {
			for (Window w : Window.getWindows())
				for (Component c : components(w, new ArrayList<Component>()))
					if (c instanceof JOptionPane && w.isShowing())
						System.out.println("OPEN MESSAGE " + ((JOptionPane) c).getMessage());
			throw te;
		}
	}

	/** Types the text into the field as a person does: the field gets the focus, the keys are typed, the focus leaves. */
	static void type(JTextField field, String text) {
		field.dispatchEvent(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
		for (char c : text.toCharArray())
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
		field.dispatchEvent(new FocusEvent(field, FocusEvent.FOCUS_LOST));
	}

	/** @return the button of the class in the dialog's tool bar */
	static JABSButton button(JDataEntryDialog dialog, Class<? extends JABSButton> type) {
		for (Component c : components(dialog.getToolBar(), new ArrayList<Component>()))
			if (type.isInstance(c))
				return (JABSButton) c;
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** @return the option pane of the dialog that is shown next */
	static JOptionPane waitForPane() throws Exception {
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					for (Component c : components(w, new ArrayList<Component>()))
						if (c instanceof JOptionPane && ((JOptionPane) c).getValue() == JOptionPane.UNINITIALIZED_VALUE)
							return FormDriver.shown((JOptionPane) c);
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog shown");
	}

	static ArrayList<Component> components(Container parent, ArrayList<Component> all) {
		for (Component c : parent.getComponents()) {
			all.add(c);
			if (c instanceof Container)
				components((Container) c, all);
		}
		return all;
	}
}
