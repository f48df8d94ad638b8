package obvatia.forms.billing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import obvatia.bl.PersistentObject;
import obvatia.forms.FormDriver;
import obvatia.swing.JABSTablePanel;

/** Works a form as a user does: on the EDT, with a time limit, and answers the message boxes it shows. */
public final class FormRobot {

	private FormRobot() {
	}

	/** @return what the task returns, run on the EDT; a message box that it leaves open fails the test */
	public static <T> T edt(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<T>(task);
		SwingUtilities.invokeLater(future);
		try {
			return future.get(60, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			JOptionPane pane = openPane();
			throw new AssertionError("the form waits on: " + (pane == null ? "nothing shown" : pane.getMessage()));
		}
	}

	public interface Action {
		void run() throws Exception;
	}

	public static void edt(Action action) throws Exception {
		edt(() -> {
			action.run();
			return null;
		});
	}

	/** Runs the action on the EDT that shows a message box, and closes the box. @return the message */
	public static String answer(Action action, Object value) throws Exception {
		FutureTask<Object> future = new FutureTask<Object>(() -> {
			action.run();
			return null;
		});
		SwingUtilities.invokeLater(future);
		JOptionPane pane = null;
		for (int i = 0; i < 600 && pane == null && !future.isDone(); i++) {
			Thread.sleep(100);
			pane = openPane();
		}
		if (pane == null)
			throw new AssertionError("no message shown");
		JOptionPane shown = pane;
		String message = String.valueOf(shown.getMessage());
		SwingUtilities.invokeAndWait(() -> shown.setValue(value));
		future.get(60, TimeUnit.SECONDS);
		return message;
	}

	private static JOptionPane openPane() throws Exception {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				for (Component c : components((Container) w, new ArrayList<Component>()))
					if (c instanceof JOptionPane && ((JOptionPane) c).getValue() == JOptionPane.UNINITIALIZED_VALUE)
						return FormDriver.shown((JOptionPane) c);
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

	/** @return the first row object of the table that passes the test, after the table loaded its rows again */
	public static <T> T row(JABSTablePanel table, Predicate<T> test) throws Exception {
		edt(() -> table.actionRefreshGrid());
		return shown(table, test);
	}

	/** @return the first row object that the table shows that passes the test, selected */
	@SuppressWarnings("unchecked")
	public static <T> T shown(JABSTablePanel table, Predicate<T> test) throws Exception {
		return edt(() -> {
			for (int i = 0; i < table.getTableModel().getRowCount(); i++)
				if (test.test((T) table.getTableModel().getObjectAt(i))) {
					table.setSelectedModelIndex(i);
					return (T) table.getTableModel().getObjectAt(i);
				}
			throw new AssertionError("no such row in " + table.getClass().getSimpleName());
		});
	}

	/** @return the index of the combo's item with the ID */
	public static int indexOf(JComboBox<?> combo, long id) {
		for (int i = 0; i < combo.getItemCount(); i++)
			if (combo.getItemAt(i) instanceof PersistentObject && ((PersistentObject) combo.getItemAt(i)).getID() == id)
				return i;
		throw new AssertionError("no item " + id);
	}

	/** @return the field of the form, found by its name in the form's class or a class above it */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object form, String name) throws Exception {
		for (Class<?> c = form.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(form);
			} catch (NoSuchFieldException e) {
				// look in the class above
			}
		}
		throw new NoSuchFieldException(name);
	}
}
