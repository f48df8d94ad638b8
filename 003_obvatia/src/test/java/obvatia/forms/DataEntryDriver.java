package obvatia.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;


import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;

/**
 * Drives a table panel and its data entry dialog from a test thread as a user does: the modal dialogs that a form shows are
 * read and closed, so nothing hangs.
 */
public final class DataEntryDriver {

	private DataEntryDriver() {
	}

	/** @return the value of the form's field of that name */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object form, String name) {
		try {
			for (Class<?> c = form.getClass(); c != null; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
					if (f.getName().equals(name)) {
						f.setAccessible(true);
						return (T) f.get(form);
					}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalArgumentException(name);
	}

	public static <T> T onEdt(Supplier<T> work) throws Exception {
		FutureTask<T> task = new FutureTask<T>(work::get);
		SwingUtilities.invokeLater(task);
		for (int i = 0; i < 300 && !task.isDone(); i++) {
			String shown = closeShownDialog();
			if (shown != null)
				throw new AssertionError("shown: " + shown);
			Thread.sleep(100);
		}
		return task.get(1, TimeUnit.SECONDS);
	}

	/** Opens the table's data entry dialog for a new record. */
	public static JDataEntryDialog openAdd(JABSTablePanel table) throws Exception {
		return onEdt(() -> {
			table.actionAdd();
			return (JDataEntryDialog) table.getDataEntryFormIC();
		});
	}

	/** Selects the row that shows the key in a column, opens it, changes it and saves it. */
	public static void modify(JABSTablePanel table, Object key, JDataEntryDialog dialog, Runnable change) throws Exception {
		openRow(table, key, change);
		assertTrue(save(dialog));
	}

	/** As modify, for a form that tells the user something when it saved: @return what it told */
	public static String modifyWithMessage(JABSTablePanel table, Object key, JDataEntryDialog dialog, Runnable change) throws Exception {
		openRow(table, key, change);
		return saveWithMessage(dialog);
	}

	private static void openRow(JABSTablePanel table, Object key, Runnable change) throws Exception {
		onEdt(() -> {
			table.populate();
			int row = -1;
			for (int i = 0; i < table.getTable().getRowCount(); i++)
				for (int c = 0; c < table.getTable().getColumnCount(); c++)
					if (key.toString().equals(String.valueOf(table.getTable().getValueAt(i, c)).trim()))
						row = i;
			if (row < 0) {
				StringBuilder rows = new StringBuilder();
				for (int i = 0; i < table.getTable().getRowCount(); i++)
					for (int c = 0; c < table.getTable().getColumnCount(); c++)
						rows.append(c == 0 ? "\n" : " | ").append(table.getTable().getValueAt(i, c));
				throw new AssertionError("not in the table: " + key + rows);
			}
			table.getTable().setRowSelectionInterval(row, row);
			table.actionModify();
			change.run();
			return null;
		});
	}

	/** Saves; a dialog shown meanwhile fails the test. */
	public static boolean save(JDataEntryDialog dialog) throws Exception {
		String shown = trySave(dialog);
		assertEquals(null, shown);
		return true;
	}

	/** Saves with a mandatory field left empty: the warning names that field and nothing is saved. */
	public static String refusedSave(JDataEntryDialog dialog) throws Exception {
		String shown = trySave(dialog);
		assertTrue(shown != null && shown.endsWith(" should be filled."), shown);
		return shown.substring(0, shown.length() - " should be filled.".length());
	}

	/** @return the message of the dialog the save showed (which is closed), null when none was shown and it saved */
	public static String trySave(JDataEntryDialog dialog) throws Exception {
		String[] shown = new String[1];
		boolean saved = run(dialog::actionSave, shown);
		assertEquals(shown[0] == null, saved, shown[0]);
		return shown[0];
	}

	/** Saves, and the form tells the user so: @return what it told */
	public static String saveWithMessage(JDataEntryDialog dialog) throws Exception {
		String[] shown = new String[1];
		assertTrue(run(dialog::actionSave, shown), shown[0]);
		return shown[0];
	}

	/**
	 * Runs the action on the event thread; a modal dialog that it shows is closed and its message put in shown[0].
	 *
	 * @return the action's answer
	 */
	private static boolean run(Callable<Boolean> action, String[] shown) throws Exception {
		FutureTask<Boolean> task = new FutureTask<Boolean>(action);
		SwingUtilities.invokeLater(task);
		for (int i = 0; i < 300 && !task.isDone(); i++) {
			if (shown[0] == null)
				shown[0] = closeShownDialog();
			Thread.sleep(100);
		}
		return task.get(1, TimeUnit.SECONDS);
	}

	/** @return the message of a modal dialog that is shown (an option pane's message, or all texts of an error dialog), which is closed */
	public static String closeShownDialog() throws Exception {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
				StringBuilder texts = new StringBuilder();
				for (Component c : components((Container) w, new ArrayList<Component>())) {
					if (c instanceof JOptionPane) {
						JOptionPane pane = (JOptionPane) c;
						SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
						return String.valueOf(pane.getMessage());
					}
					if (c instanceof JLabel && ((JLabel) c).getText() != null)
						texts.append(((JLabel) c).getText()).append('\n');
					if (c instanceof JTextComponent)
						texts.append(((JTextComponent) c).getText()).append('\n');
				}
				SwingUtilities.invokeLater(w::dispose);
				return texts.toString();
			}
		return null;
	}

	private static ArrayList<Component> components(Container parent, ArrayList<Component> all) {
		for (Component c : parent.getComponents()) {
			all.add(c);
			if (c instanceof Container)
				components((Container) c, all);
		}
		return all;
	}
}
