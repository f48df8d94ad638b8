package obvatia.forms;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.applicationaccess.EDILogMessage;
import obvatia.bl.applicationaccess.GridView;
import obvatia.bl.applicationaccess.ViewColumn;
import obvatia.forms.applicationaccess.EDILogMessagesTable;
import obvatia.forms.applicationaccess.JEDILogMessages;
import obvatia.forms.delivery.JABSConsumptionPointSearchDialog;
import obvatia.forms.delivery.JABSConsumptionPointSearchField;
import obvatia.forms.delivery.JABSDeliveryNoteSearchField;
import obvatia.forms.garment.JWorkOrderStatusControl;
import obvatia.forms.garment.WorkOrdersStatusControlTable;
import obvatia.forms.plant.JPlant;
import obvatia.forms.plant.PlantTable;
import obvatia.forms.product.FabricChargeButton;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.RemoteInvocation;
import obvatia.proxy.RemoteInvocationResult;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JDataEntryDialog;

/**
 * Buttons of the forms pressed as a user does against a started application server whose answers, in this test alone,
 * hold the SCRUTINY and AXAPTAWORKORDER modules: a search dialog reads back the grid view it stored, a plant opens with its
 * scrutiny checks, the consumption point search opens and the fabric charges ask for a product, the EDI log messages of
 * today load, a week report runs for the weeks typed, the work orders' export asks first.
 */
class FormButtonsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "formbuttons",
				"insert into ABSLOG (ABSLOG_ID, LOGSOURCE, MESSAGE, TIMESTAMP) values (900, 'EDI', 'Order file read', CURRENT_TIMESTAMP)",
				"insert into ABSLOG (ABSLOG_ID, LOGSOURCE, MESSAGE, TIMESTAMP) values (901, 'EDI', 'Old order file read', "
						+ "DATEADD('DAY', -3, CURRENT_TIMESTAMP))");
		// the clerk's main frame connects anew at its login: it comes first
		FormDriver.fromMenu(server, install, "Language", form -> {
		});
		FormDriver.clientSession();
		IRemoteBridge bridge = field(server.proxy, "remoteBridge");
		server.proxy.setRemoteBridge((IRemoteBridge) Proxy.newProxyInstance(IRemoteBridge.class.getClassLoader(),
				new Class<?>[] { IRemoteBridge.class }, (p, method, args) -> {
					RemoteInvocation call = method.getName().equals("invoke") ? (RemoteInvocation) args[0] : null;
					if (call != null && call.getLocalMethod().getName().equals("hasModule") && List.of("SCRUTINY", "AXAPTAWORKORDER").contains(call.getArguments().get(1)))
						return new RemoteInvocationResult(true);
					return method.invoke(bridge, args);
				}));
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** Closes the dialogs that a test leaves open. */
	@AfterEach
	void closeDialogs() throws Exception {
		FormDriver.edt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					w.dispose();
		});
	}

	/**
	 * The delivery note search, opened twice and cancelled, shows each time the columns of the grid view it stored, as the
	 * manager reads them back.
	 */
	@Test
	void aSearchDialogReadsBackTheColumnsItStored() throws Exception {
		// a column without a property under its position
		List<String> stored = List.of("noteNumber", "COLUMN_1", "productionDate", "deliveryDate", "COLUMN_4", "COLUMN_5", "COLUMN_6", "COLUMN_7");
		for (int opening = 0; opening < 2; opening++) {
			JABSDeliveryNoteSearchField search = onEdt(JABSDeliveryNoteSearchField::new);
			JABSSearchDialog dialog = shows(JABSSearchDialog.class, search::createDialog);
			GridView view = (GridView) FormDriver.field(JABSSearchDialog.class, dialog, "currentGridView");
			assertEquals(stored, columns(view.getViewColumns()));
			assertEquals(stored, columns(server.proxy.getApplicationAccessMgr().getViewColumnsForGridView(view.getID())));
			FormDriver.edt(((JButton) FormDriver.field(JABSSearchDialog.class, dialog, "btnCancel"))::doClick);
		}
	}

	/** @return the names of the grid columns of the view columns, in their order */
	static List<String> columns(List<ViewColumn> viewColumns) {
		List<ViewColumn> sorted = new ArrayList<ViewColumn>(viewColumns);
		sorted.sort((a, b) -> a.getSequenceNumber() - b.getSequenceNumber());
		List<String> names = new ArrayList<String>();
		for (ViewColumn column : sorted)
			names.add(column.getGridColumn() == null ? null : column.getGridColumn().getName());
		return names;
	}

	/** Modify on the seeded plant opens it with the scrutiny checks of the module. */
	@Test
	void aPlantOpensWithItsScrutinyChecks() throws Exception {
		FormDriver.fromMenu(server, install, "Plant", form -> {
			PlantTable table = (PlantTable) form;
			for (int i = 0; i < 100 && table.getTableModel().getRowCount() == 0; i++)
				Thread.sleep(100);
			JDataEntryDialog dialog = shows(JDataEntryDialog.class, () -> {
				table.getTable().setRowSelectionInterval(0, 0);
				table.actionModify();
			});
			JABSCheckBox[] checks = field((JPlant) FormDriver.po(dialog), "cbChecks");
			assertEquals("Exclude the customers from the delivery variation check", checks[0].getText());
		});
	}

	/** The consumption point search opens with its buttons; the fabric charges with no product chosen ask for one. */
	@Test
	void theConsumptionPointSearchOpensAndFabricChargesAskForAProduct() throws Exception {
		JABSConsumptionPointSearchField search = onEdt(JABSConsumptionPointSearchField::new);
		JABSSearchDialog dialog = shows(JABSConsumptionPointSearchDialog.class, search::createDialog);
		assertEquals("Load more", ((JButton) FormDriver.field(JABSSearchDialog.class, dialog, "btnLoadMore")).getText());
		FormDriver.edt(((JButton) FormDriver.field(JABSSearchDialog.class, dialog, "btnCancel"))::doClick);

		FabricChargeButton fabricCharges = onEdt(() -> new FabricChargeButton(null, "Issue pool garments"));
		SwingUtilities.invokeLater(fabricCharges::doClick);
		JOptionPane message = FormDriver.waitForPane();
		assertEquals("Please select a product.", message.getMessage());
		SwingUtilities.invokeAndWait(() -> message.setValue(JOptionPane.OK_OPTION));
	}

	/** Load lists the EDI log messages of today, the dates the form opens with. */
	@Test
	void theEdiLogMessagesOfTodayLoad() throws Exception {
		FormDriver.fromMenu(server, install, "EDILogMessages", form -> {
			JEDILogMessages messages = null;
			for (Component c : FormDriver.components((Container) form, new ArrayList<Component>(List.of(form))))
				if (c instanceof JEDILogMessages)
					messages = (JEDILogMessages) c;
			JButton load = field(messages, "btnLoad");
			onEdt(() -> {
				load.doClick();
				return null;
			});
			List<String> loaded = new ArrayList<String>();
			for (Object row : ((EDILogMessagesTable) field(messages, "ediLogMessagesTable")).getTableModel().getDataArray())
				loaded.add(((EDILogMessage) row).getText());
			assertEquals(List.of("Order file read"), loaded);
		});
	}

	/**
	 * Where the week starts on Sunday, OK on the delivered articles of all customers in week 10 of 2024 stores the dates of
	 * the report's run, from that first day, the week's Sunday, to the day before the first day a week on, and goes on to the
	 * report server.
	 */
	@Test
	void aWeekReportRunsFromTheFirstDayToTheDayBeforeTheNext() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		try {
			FormDriver.fromMenu(server, install, "ReportPeriodDeliveredArticles", form -> {
				FormDriver.edt(() -> {
					DataEntryDriver.<JABSSpinField> field(form, "dfYear").setIntValue(2024);
					DataEntryDriver.<JABSSpinField> field(form, "dfMinWeek").setIntValue(10);
					DataEntryDriver.<JABSSpinField> field(form, "dfNoOfWeeks").setIntValue(1);
					DataEntryDriver.<JABSCheckBox> field(form, "cbAllCustomers").doClick();
					DataEntryDriver.<JButton> field(form, "btnOk").doClick();
				});
				String shown = null;
				for (int i = 0; i < 300 && shown == null; i++, Thread.sleep(100))
					shown = FormDriver.closeShownDialog();
				// the report goes on to the report server, not started here
				assertTrue(shown.contains("Connection refused"), shown);
				assertEquals("2024-03-10 2024-03-16", server.query("select TO_CHAR(DATE_VALUE1, 'YYYY-MM-DD'), TO_CHAR(DATE_VALUE2, 'YYYY-MM-DD') from REPORTPARAM"));
			});
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** The work orders' export to Axapta asks first. */
	@Test
	void theWorkOrdersExportAsksFirst() throws Exception {
		FormDriver.fromMenu(server, install, "WorkOrderStatusControl", form -> {
			JWorkOrderStatusControl control = field(form, "presentation");
			JButton export = field(DataEntryDriver.<WorkOrdersStatusControlTable> field(control, "allGarmTable"), "btnExportToAxapta");
			SwingUtilities.invokeLater(export::doClick);
			JOptionPane question = FormDriver.waitForPane();
			assertEquals("Are you sure you want to export", question.getMessage());
			SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.NO_OPTION));
		});
	}

	/**
	 * Runs the action on the event thread as a user's press and waits for a window of the kind to show.
	 * @return that window; a dialog shown instead, or none, fails the test
	 */
	static <T extends Window> T shows(Class<T> kind, Runnable action) throws Exception {
		List<Window> before = List.of(Window.getWindows());
		FutureTask<Object> press = new FutureTask<Object>(action, null);
		SwingUtilities.invokeLater(press);
		for (int i = 0; i < 300; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w.isShowing() && kind.isInstance(w))
					return kind.cast(w);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && !before.contains(w))
					throw new AssertionError("shown: " + FormDriver.closeShownDialog());
			assertTrue(!press.isDone() || i < 20, "no " + kind.getSimpleName() + " shown");
		}
		throw new AssertionError("no " + kind.getSimpleName() + " shown");
	}
}
