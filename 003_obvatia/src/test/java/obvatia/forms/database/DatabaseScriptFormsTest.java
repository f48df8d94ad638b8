/*
 * Drives the database scripts screens against an H2-backed server that is started once and shared
 * by all tests. The setup lets the system user run scripts and seeds colour 900 plus a stored
 * script 901 that changes that colour's RAL code. Each test builds its own scripts table on the
 * event thread and works its dialogs through the shared driver helpers. It then checks the result
 * with SQL on the server. Rows written by one test, such as the CLOSE script or executions, stay
 * in the database for the others.
 */
package obvatia.forms.database;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.modify;
import static obvatia.forms.DataEntryDriver.onEdt;
import static obvatia.forms.DataEntryDriver.openAdd;
import static obvatia.forms.DataEntryDriver.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.forms.FormDriver;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;

/**
 * The database scripts: a script written in its data entry dialog from the scripts table as the menu opens it, saved
 * against the schema in H2, found again and changed (a script without text is refused as the form checks it); a stored
 * script executed now from the table runs on the server and its run is kept in the execution history.
 */
class DatabaseScriptFormsTest {

	/**
	 * JUnit creates this directory before start runs; it serves as the server's install location
	 * for the whole class.
	 */
	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		// without a licence no usage (integration toolkit, invoices) is offered: the screen keeps the scripts of none, -1
		server = new StartedServer(install, "databasescriptforms", "update SYSTEMUSER set MAYRUNDBSCRIPTS = 'Y'",
				"insert into COLOR (COLOR_ID, CODE, RALCODE) values (900, 'RED', '3000')",
				"insert into DATABASESCRIPT (DATABASESCRIPT_ID, CODE, USAGE, DESCRIPTION, SCRIPT, ACTIVE, EXECUTIONHISTORY) "
						+ "values (901, 'RAL', -1, 'Red to traffic red', 'update COLOR set RALCODE = ''3020'' where CODE = ''RED''', 'Y', 'Y')");
		// The client session is set up once, after the server and its seed rows exist.
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void scriptIsWrittenFoundAndChanged() throws Exception {
		DatabaseScriptsTable table = onEdt(() -> new DatabaseScriptsTable(null));
		JDataEntryDialog dialog = openAdd(table);
		JDatabaseScripts form = (JDatabaseScripts) dialog.getPresentationObjectGeneric();
		onEdt(() -> {
			((JTextComponent) field(form, "txtCode")).setText("CLOSE");
			((JTextComponent) field(form, "txtDescription")).setText("Close old orders");
			((JABSCheckBox) field(form, "cbActive")).setSelected(true);
			return null;
		});
		// a script without text is refused
		SwingUtilities.invokeLater(dialog::actionSave);
		// The save was queued with invokeLater because the refusal pane is modal and would block
		// the event thread. waitForPane picks the pane up from the test thread instead.
		JOptionPane refusal = FormDriver.waitForPane();
		assertEquals(ABSResourceBundle.getBundle("DatabaseScripts_Res").getString("msgScriptEmpty"), refusal.getMessage());
		// Setting the pane's value answers and closes it, so the queued actionSave can return.
		SwingUtilities.invokeAndWait(() -> refusal.setValue(JOptionPane.OK_OPTION));
		// A count of 0 shows that the refused save wrote nothing.
		assertEquals("0", server.query("select count(*) from DATABASESCRIPT where CODE = 'CLOSE'"));
		onEdt(() -> {
			((JTextComponent) field(form, "txtScript")).setText("update WORKORDER set STATUS = 9 where STATUS = 1");
			return null;
		});
		assertTrue(save(dialog));
		// The query joins the columns with single spaces. The cast turns the stored script into a
		// plain string so it can be compared with the others.
		assertEquals("Close old orders Y update WORKORDER set STATUS = 9 where STATUS = 1",
				server.query("select DESCRIPTION, ACTIVE, cast(SCRIPT as varchar2(4000)) from DATABASESCRIPT where CODE = 'CLOSE'"));
		// modify finds the CLOSE row in the table and edits it through the same dialog.
		modify(table, "CLOSE", dialog, () -> ((JTextComponent) field(form, "txtDescription")).setText("Close open orders"));
		assertEquals("Close open orders", server.query("select DESCRIPTION from DATABASESCRIPT where CODE = 'CLOSE'"));
	}

	@Test
	void scriptIsExecutedNowAndItsRunKept() throws Exception {
		DatabaseScriptsTable table = onEdt(() -> new DatabaseScriptsTable(null));
		JABSButton execute = field(table, "btnExecuteNow");
		onEdt(() -> {
			// Selecting the seeded script 901 in row 0 is what the test expects to enable the
			// execute button.
			FormDriver.selectRow(table, 0, "RAL");
			return null;
		});
		assertTrue(execute.isEnabled());
		// The click is queued because it opens a confirmation pane that must be answered from this
		// thread.
		SwingUtilities.invokeLater(execute::doClick);
		JOptionPane sure = FormDriver.waitForPane();
		SwingUtilities.invokeAndWait(() -> sure.setValue(JOptionPane.YES_OPTION));
		// The loop polls at most 100 times, 100 ms apart, so about 10 seconds, until the server
		// records an execution.
		for (int i = 0; i < 100 && server.query("select count(*) from DATABASESCRIPTEXECUTION").equals("0"); i++)
			Thread.sleep(100);
		// 3020 shows that script 901 really ran and changed colour 900.
		assertEquals("3020", server.query("select RALCODE from COLOR where COLOR_ID = 900"));
		assertEquals("901", server.query("select DATABASESCRIPT_ID from DATABASESCRIPTEXECUTION"));
	}

	@Test
	void executionIsDeletedFromTheHistoryNotAnEmployee() throws Exception {
		// The employee and the execution share id 902, so the check shows that deleting by id
		// touched only the history table.
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into EMPLOYEE (EMPLOYEE_ID, NAME) values (902, 'Ann')");
			st.execute("insert into DATABASESCRIPTEXECUTION (DATABASESCRIPT_ID, DATABASESCRIPTEXECUTION_ID, RESULT) values (901, 902, 0)");
		}
		DatabaseScriptsTable table = onEdt(() -> new DatabaseScriptsTable(null));
		JDatabaseScripts form = (JDatabaseScripts) openAdd(table).getPresentationObjectGeneric();
		DatabaseScriptExecutionTable executions = field(form, "databaseScriptExecutionTable");
		onEdt(() -> {
			try {
				executions.deleteRecord(902);
			} catch (Exception e) {
				// Any failure in the delete is rethrown so that the test fails instead of the
				// event thread swallowing it.
				throw new AssertionError(e);
			}
			return null;
		});
		assertEquals("0 1", server.query("select (select count(*) from DATABASESCRIPTEXECUTION where DATABASESCRIPTEXECUTION_ID = 902), "
				+ "(select count(*) from EMPLOYEE where EMPLOYEE_ID = 902) from DUAL"));
	}

	@Test
	void invoiceSettingsAreKeptWhenAScriptIsChangedWithoutTheirModule() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			// Script 903 carries file prefix, extension and location values that the form is never
			// used to set.
			st.execute("insert into DATABASESCRIPT (DATABASESCRIPT_ID, CODE, USAGE, DESCRIPTION, SCRIPT, ACTIVE, EXECUTIONHISTORY, "
					+ "SYSTEMUSER_ID, TIMESTAMP, FILENAMEPREFIX, FILENAMEEXTENSION, STORELOCATION, SPECIFICLOCATION) "
					+ "values (903, 'INVEXP', -1, 'Invoice export', 'select 1 from DUAL', 'Y', 'N', 1, SYSDATE, 'INV', 'CSV', '1', '/exports')");
		}
		DatabaseScriptsTable table = onEdt(() -> new DatabaseScriptsTable(null));
		JDataEntryDialog dialog = openAdd(table);
		JDatabaseScripts form = (JDatabaseScripts) dialog.getPresentationObjectGeneric();
		modify(table, "INVEXP", dialog, () -> ((JTextComponent) field(form, "txtDescription")).setText("Daily invoice export"));
		// The form changes only the description, so the file settings must come back unchanged.
		assertEquals("Daily invoice export INV CSV 1 /exports", server.query("select DESCRIPTION, FILENAMEPREFIX, FILENAMEEXTENSION, "
				+ "STORELOCATION, SPECIFICLOCATION from DATABASESCRIPT where CODE = 'INVEXP'"));
	}
}
