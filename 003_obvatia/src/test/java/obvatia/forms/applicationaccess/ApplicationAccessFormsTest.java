/*
 * Drives the application access screens end to end against one test server that this class starts
 * once and shares across all its tests. Each test builds a form or opens it from its menu item,
 * sets its Swing fields on the event dispatch thread through the driver helpers, then saves or
 * triggers an action. It checks the outcome with a database query, whose result comes back as the
 * selected values joined by single spaces, with an SQL null shown as "null". Rows a test writes
 * stay for the tests after it unless that test deletes them in a finally block. Fields that the
 * forms keep private are reached by name through the field helper.
 */
package obvatia.forms.applicationaccess;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.modify;
import static obvatia.forms.DataEntryDriver.modifyWithMessage;
import static obvatia.forms.DataEntryDriver.onEdt;
import static obvatia.forms.DataEntryDriver.openAdd;
import static obvatia.forms.DataEntryDriver.refusedSave;
import static obvatia.forms.DataEntryDriver.save;
import static obvatia.forms.DataEntryDriver.saveWithMessage;
import obvatia.forms.DataEntryDriver;
import obvatia.forms.FormDriver;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.bl.session.AppServer;
import obvatia.bl.applicationaccess.SettingGroup;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.InstructionsScreenDialog;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSTimeField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.exceptions.InvalidLicenseException;
import obvatia.forms.JLicenseInfo;
import obvatia.forms.customer.ErpSettings;

/**
 * The forms of application access: system users, workstations, user groups and web menu groups opened from their tables,
 * a record added in the data entry dialog against the schema in H2, found again in the table and changed; an empty
 * mandatory field is refused as the form checks it; a workstation with its plant department, a general user instruction
 * and ID code ranges (one that generates its codes) entered from their menu items; a system setting changed in its form
 * from the settings overview; a plant process made in its form from a seeded process and started from it; the shutdown
 * message entered in its form and an uploaded licence's remark changed from the licence list, where a file that is no
 * licence is refused as it is uploaded; the licence information and the ERP integration stay refused without a genuine
 * licence; the process log lists the parts of the plant's jobs started from a date.
 */
class ApplicationAccessFormsTest {

	/**
	 * JUnit creates this folder once for the whole class, because the field is static. The server,
	 * the menu driver and the licence upload test all work inside it.
	 */
	@TempDir
	static Path install;
	/**
	 * Started in start and closed in stop; every test reads and writes its database through it, so
	 * state is shared between tests.
	 */
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		// The seed statements supply three things later tests rely on: the plant department with
		// ID 1 that the workstation test picks, the customer ERP integration setting stored as 0
		// with factory default 1, and the administrator's right that lets the plant process be
		// started.
		server = new StartedServer(install, "applicationaccessforms", "insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE, DESCRIPTION, "
				+ "DEFAULTPLANTDEPARTMENT) values (1, 1, 'PACK', 'Packing', 'Y')",
				"merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT, DESCRIPTION) key (NAME, PLANT_ID) "
						+ "values ('ERPCUSTOMERINTEGRATION', 1, 'CUSTOMER', '0', 'I', '1', 'Customers are added in ABS (1) or come from the ERP')",
				// the administrator may start the plant processes
				"update SYSTEMUSER set MAYRUNDBSCRIPTS = 'Y' where USERNAME = 'ABSADM'");
		// The one client session is opened after the server is up and is used by every test.
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		// Runs once after the last test, whatever the outcome of the tests.
		server.close();
	}

	@Test
	void systemUserIsAddedFoundAndChanged() throws Exception {
		// onEdt runs the builder on the event dispatch thread and hands its result back to the
		// test thread; the table gets a null parent.
		SystemUserTable table = onEdt(() -> new SystemUserTable(null));
		// openAdd opens the table's data entry dialog in add mode; the form inside it is then
		// fetched as its concrete type.
		JDataEntryDialog dialog = openAdd(table);
		JSystemUser form = (JSystemUser) dialog.getPresentationObjectGeneric();
		// Every mandatory value except the full name is filled, so the refusal that follows can
		// only be about the full name.
		onEdt(() -> {
			form.txtLoginName.setText("PACKER");
			form.txtPassword.setText("secret12");
			form.txtRetypePassword.setText("secret12");
			form.cmbUserGroup.setSelectedItemByID(1);
			form.cmbLanguage.setSelectedItemByID(1);
			return null;
		});
		// refusedSave hands back text equal to the label of the field the save was refused for,
		// here the full name label.
		assertEquals(form.lblFullName.getText(), refusedSave(dialog));
		onEdt(() -> {
			form.txtFullName.setText("Paul Packer");
			return null;
		});
		// With the full name in place the same dialog now saves.
		assertTrue(save(dialog));
		// The two 1s are the user group and language IDs that were selected in the combo boxes.
		assertEquals("Paul Packer 1 1", server.query("select FULLNAME, USERGROUP_ID, LANGUAGE_ID from SYSTEMUSER where USERNAME = 'PACKER'"));
		// modify is given the text to find in the table, the dialog to reuse and the change to
		// make; the query after it shows the change reached the database.
		modify(table, "Paul Packer", dialog, () -> form.txtFullName.setText("Paula Packer"));
		assertEquals("Paula Packer", server.query("select FULLNAME from SYSTEMUSER where USERNAME = 'PACKER'"));
	}

	@Test
	void workstationIsAddedWithItsPlantDepartmentFromItsMenuItemFoundAndChanged() throws Exception {
		// fromMenu opens the form behind the named menu item and passes it to the lambda, where it
		// is cast to the table it is.
		FormDriver.fromMenu(server, install, "Workstation", menuForm -> {
			WorkstationTable table = (WorkstationTable) menuForm;
			JDataEntryDialog dialog = openAdd(table);
			JWorkstation form = (JWorkstation) dialog.getPresentationObjectGeneric();
			onEdt(() -> {
				form.txtDescription.setText("Packing table");
				form.cmbBusinessUnit.setSelectedItemByID(1);
				form.cmbPlantDepartment.setSelectedItemByID(1);
				return null;
			});
			// Description, business unit and department are set but the code is empty, so the code
			// label is the expected refusal.
			assertEquals(form.lblCode.getText(), refusedSave(dialog));
			onEdt(() -> {
				form.txtCode.setText("WS2");
				return null;
			});
			// a saved workstation takes effect after a restart, as the user is told
			String restart = ABSResourceBundle.getBundle("Workstation_Res").getString("msgActionSave");
			// saveWithMessage returns the message shown on saving, and the same text is expected
			// again when the record is changed.
			assertEquals(restart, saveWithMessage(dialog));
			// The trailing 1 1 are the business unit and the seeded plant department selected
			// above.
			assertEquals("Packing table 1 1", server.query("select DESCRIPTION, BUSINESSUNIT_ID, PLANTDEPARTMENT_ID from WORKSTATION where CODE = 'WS2'"));
			assertEquals(restart, modifyWithMessage(table, "WS2", dialog, () -> form.txtDescription.setText("Packing table 2")));
			assertEquals("Packing table 2", server.query("select DESCRIPTION from WORKSTATION where CODE = 'WS2'"));
		});
	}

	@Test
	void printSettingOfAWorkstationIsAddedForAScreenAndOneOfItsReports() throws Exception {
		// Built without a menu; the seeded workstation is opened for change on the event thread.
		WorkstationTable table = onEdt(() -> new WorkstationTable(null));
		JWorkstation workstation = onEdt(() -> {
			// The table is loaded first, because rows are only there to search after populate.
			table.populate();
			// the seeded workstation, code 1
			for (int row = 0; row < table.getTable().getRowCount(); row++)
				if ("1".equals(String.valueOf(table.getTable().getValueAt(row, 0))))
					table.getTable().setRowSelectionInterval(row, row);
			// If no row showed code 1 nothing would be selected; if several did, the last match
			// stays selected.
			table.actionModify();
			return (JWorkstation) ((JDataEntryDialog) table.getDataEntryFormIC()).getPresentationObjectGeneric();
		});
		// The print configurations table nested in the workstation form gets its own add dialog,
		// so the new row belongs to workstation 1.
		JDataEntryDialog dialog = openAdd(workstation.formPrintConfigurations);
		JFormPrintConfiguration form = (JFormPrintConfiguration) dialog.getPresentationObjectGeneric();
		// a screen with predefined reports, and the first report that it offers then
		long report = onEdt(() -> {
			// The index goes up until an entry yields a selected object, skipping any that do not.
			for (int i = 0; form.cmbScreen.getObjectSelected() == null; i++)
				form.cmbScreen.setSelectedIndex(i);
			// The report combo is searched only after the screen is chosen, because it lists the
			// reports of that screen.
			for (int i = 0; form.cmbReport.getObjectSelected() == null; i++)
				form.cmbReport.setSelectedIndex(i);
			form.spNumberOfCopies.setIntValue(2);
			// The report's ID is passed out so the saved row can be found by it.
			return ((PredefinedReport) form.cmbReport.getObjectSelected()).getID();
		});
		assertTrue(save(dialog));
		// Workstation 1 and the two copies set in the spin field.
		assertEquals("1 2", server.query("select WORKSTATION_ID, NUMBEROFCOPIES from FORMPRINTCONFIGURATION where PREDEFINEDREPORT_ID = " + report));
	}

	@Test
	void userGroupIsAddedFoundAndChanged() throws Exception {
		// The user group table is built directly, without its menu item.
		UserGroupTable table = onEdt(() -> new UserGroupTable(null));
		JDataEntryDialog dialog = openAdd(table);
		JUserGroup form = (JUserGroup) dialog.getPresentationObjectGeneric();
		onEdt(() -> {
			form.txtName.setText("DRIVERS");
			return null;
		});
		// The expected refusal is the description label read from the group's bundle, since only
		// the name was given.
		assertEquals(ABSResourceBundle.getBundle("UserGroup_Res").getString("lblDescription_Text"), refusedSave(dialog));
		onEdt(() -> {
			form.txtDescription.setText("Drivers of the routes");
			return null;
		});
		assertTrue(save(dialog));
		// The group is looked up by the name typed into the form.
		assertEquals("Drivers of the routes", server.query("select DESCRIPTION from USERGROUP where GROUPNAME = 'DRIVERS'"));
		// The row is found by the group name shown in the table.
		modify(table, "DRIVERS", dialog, () -> form.txtDescription.setText("Route drivers"));
		assertEquals("Route drivers", server.query("select DESCRIPTION from USERGROUP where GROUPNAME = 'DRIVERS'"));
	}

	@Test
	void webMenuGroupIsAddedFoundAndChanged() throws Exception {
		WebMenuGroupTable table = onEdt(() -> new WebMenuGroupTable(null));
		JDataEntryDialog dialog = openAdd(table);
		JWebMenuGroup form = (JWebMenuGroup) dialog.getPresentationObjectGeneric();
		onEdt(() -> {
			((JTextComponent) field(form, "txtRemark")).setText("Orders and invoices");
			return null;
		});
		// Only the remark is filled, so the description label is expected as the reason for
		// refusal.
		assertEquals(ABSResourceBundle.getBundle("WebMenuGroupDlg_Res").getString("lblDescription"), refusedSave(dialog));
		onEdt(() -> {
			((JTextComponent) field(form, "txtDescription")).setText("Ordering");
			return null;
		});
		assertTrue(save(dialog));
		// The description lives in a separate table joined on the group ID; the query has no
		// filter, so the expected text rests on this being the only group there.
		assertEquals("Ordering Orders and invoices", server.query("select d.DESCRIPTION, g.REMARK from WEBMENUGROUP g join WEBMENUGROUP_DESC d on d.WEBMENUGROUP_ID = g.WEBMENUGROUP_ID"));
		// The row is found by its description, which is also the value being changed.
		modify(table, "Ordering", dialog, () -> ((JTextComponent) field(form, "txtDescription")).setText("Web ordering"));
		// Read from the description table alone, again with no filter.
		assertEquals("Web ordering", server.query("select DESCRIPTION from WEBMENUGROUP_DESC"));
	}

	@Test
	void aPlantProcessMadeFromASeededProcessRunsWhenStartedFromItsForm() throws Exception {
		// the cluster of application servers that the plant process belongs to: this server, its master, which takes it up as
		// a server does when it joins its cluster
		long appServer = Long.parseLong(server.query("select APPLICATIONSERVER_ID from APPLICATIONSERVER"));
		// Cluster 1 is made with this server as its master; the form below selects it by that ID.
		server.db.createStatement().execute("insert into APPSERVERCLUSTER (APPSERVERCLUSTER_ID, CLUSTERTYPE, CODE, DESCRIPTION, "
				+ "MASTERAPPLICATIONSERVER_ID) values (1, " + AppServerCluster.FUNCTIONAL_AS_CLUSTER + ", 'MAIN', 'Main cluster', " + appServer + ")");
		// The content row makes the server a member of cluster 1 as well as its master.
		server.db.createStatement().execute("insert into APPSERVERCLUSTERCONTENT (APPSERVERCLUSTER_ID, APPLICATIONSERVER_ID) values (1, " + appServer + ")");
		AppServer.getInstance().reStartLoadBalancerService(false);
		// the plant's process "Put items in circulation" (a seeded process), daily at 3 o'clock
		PlantProcessTable table = onEdt(() -> new PlantProcessTable(null));
		JDataEntryDialog dialog = openAdd(table);
		JPlantProcess form = (JPlantProcess) dialog.getPresentationObjectGeneric();
		// The process ID and the cluster ID are picked by ID; the frequency and start time make it
		// daily at three, and the box marks it active.
		onEdt(() -> {
			((ProcessComboBox) field(form, "cmbProcess")).setSelectedItemByID(12);
			((AppServerClusterComboBox) field(form, "cmbAppServerCluster")).setSelectedItemByID(1);
			((JABSOptionsComboBox) field(form, "cmbFrequency")).setSelectedOption(PlantProcess.FREQUENCY_DAILY);
			((JABSTimeField) field(form, "dfStartTime")).setTime(java.sql.Time.valueOf("03:00:00"));
			((JABSCheckBox) field(form, "cbActive")).setSelected(true);
			return null;
		});
		assertTrue(save(dialog));
		// Process 12, cluster 1, the stored value of the daily option, active, and status 0
		// because it has not run yet.
		assertEquals("12 1 20 Y 0", server.query("select PROCESS_ID, APPSERVERCLUSTER_ID, FREQUENCY, ACTIVE, STATUS from PLANTPROCESS"));
		// opened again from the table and started from its form, it runs once and ends with its success status
		onEdt(() -> {
			// The add dialog is closed, the table reloaded, and its first row, the only plant
			// process, opened for change.
			dialog.actionClose();
			table.populate();
			table.getTable().setRowSelectionInterval(0, 0);
			table.actionModify();
			return null;
		});
		// The button is taken from the same form object as before, so this relies on the table
		// reopening its dialog with that form. The click is queued rather than waited on, because
		// it shows a modal confirmation that would block until answered.
		SwingUtilities.invokeLater(((JButton) field(form, "btnStartNow"))::doClick);
		// waitForPane returns the option pane once it is shown, so the test thread can read and
		// answer it.
		JOptionPane confirm = FormDriver.waitForPane();
		// The confirmation must name the seeded process; the message is passed so a failure shows
		// it.
		assertTrue(String.valueOf(confirm.getMessage()).contains("Put items in circulation"), String.valueOf(confirm.getMessage()));
		// Setting the value answers and closes the pane, which lets the start go on.
		SwingUtilities.invokeAndWait(() -> confirm.setValue(JOptionPane.YES_OPTION));
		// Polls up to 300 times, 100 ms apart (about 30 seconds), until the status is 2. Each
		// round any dialog that appeared is closed and must be none, so an error dialog fails the
		// test at once.
		for (int i = 0; i < 300 && !server.query("select STATUS from PLANTPROCESS").equals("2"); i++) {
			String shown = DataEntryDriver.closeShownDialog();
			assertEquals(null, shown);
			Thread.sleep(100);
		}
		// Grouping by status gives one row: status 2, and a count of 1 because count skips nulls,
		// which proves a last run time was written.
		assertEquals("2 1", server.query("select STATUS, count(LASTRUN) from PLANTPROCESS group by STATUS"));
	}

	/**
	 * The access rights lists' menu item offers the dialogs with fields to give rights to: a list added for the Customer
	 * dialog takes its fields, each with full access.
	 */
	@Test
	void accessRightsListOfTheCustomerDialogTakesItsFields() throws Exception {
		FormDriver.fromMenu(server, install, "MaintainAccessRightsList", menuForm -> {
			// The menu form holds its presentation panel, through which the dialog combo and the
			// two tables are reached.
			JMaintainAccessRightsList lists = ((MaintainAccessRightsListForm) menuForm).presentation;
			// edt takes a plain runnable, while onEdt is used where a value is needed.
			FormDriver.edt(() -> lists.getCmbDialog().setSelectedIndex(0));
			// Choosing the first dialog loads its fields; the Customer dialog is expected with 14
			// of them.
			assertEquals("Customer 14", ((obvatia.bl.applicationaccess.Dialogs) lists.getCmbDialog().getSelectedItem()).getCode() + " " + lists.getListArfl().size());
			JDataEntryDialog dialog = openAdd(lists.getSarlTable());
			// This form is fetched with getPresentationObject rather than the generic variant the
			// other tests use.
			JSecurityAccessRightsList form = (JSecurityAccessRightsList) dialog.getPresentationObject();
			FormDriver.edt(() -> {
				form.txtCode.setText("CUST");
				form.txtDescription.setText("Customer clerks");
			});
			// Saving the list is what writes one row per field offered.
			assertTrue(save(dialog));
		});
		// The count covers the whole table, so it expects no other lists; 14 matches the fields
		// counted above and the maximum right of 0 covers every row.
		assertEquals("14 0", server.query("select count(*), max(ACCESSRIGHT) from ACCESSRIGHTFIELDLISTS"));
	}

	@Test
	void generalUserInstructionIsAddedFromItsMenuItemAndFoundAgain() throws Exception {
		FormDriver.fromMenu(server, install, "GeneralUserInstruction", menuForm -> {
			GeneralUserInstructionTable table = (GeneralUserInstructionTable) menuForm;
			JDataEntryDialog dialog = openAdd(table);
			JGeneralUserInstruction form = (JGeneralUserInstruction) dialog.getPresentationObjectGeneric();
			onEdt(() -> {
				((JTextComponent) field(form, "txtCode")).setText("WASH");
				((JTextComponent[]) field(form, "txtDescription"))[0].setText("Washing");
				((JTextComponent[]) field(form, "txtInstruction"))[0].setText("Wash at 60 degrees");
				return null;
			});
			// Code, description and instruction are all the test fills before saving.
			assertTrue(save(dialog));
			// The check is passed as the change, so modify reopens the saved instruction and the
			// stored text is read back from the form.
			modify(table, "WASH", dialog, () -> assertEquals("Wash at 60 degrees", ((JTextComponent[]) field(form, "txtInstruction"))[0].getText()));
		});
	}

	/**
	 * The instructions at the inscan, which InScanForm has the workstation load for every customer, show in a customer's
	 * instructions screen there: its own, then the general one given to it.
	 */
	@Test
	void aCustomersInstructionsShowInItsInstructionsScreenAtTheInscan() throws Exception {
		// The statement is closed by try-with-resources once the rows are in.
		try (java.sql.Statement stmt = server.db.createStatement()) {
			// Customer 70 gets its own instruction with ID 71.
			stmt.execute("insert into CUSTOMERUSERINSTRUCTION (CUSTOMERUSERINSTRUCTION_ID, CUSTOMER_ID, DATEACTIVE) values (71, 70, DATE '2020-01-01')");
			stmt.execute("insert into CUSTOMERUSERINSTRUCTION_DESC (CUSTOMERUSERINSTRUCTION_ID, LANGUAGE_ID, DESCRIPTION) values (71, 1, 'Ring twice')");
			// General instruction 72 is linked to customer 70 by row 73.
			stmt.execute("insert into GENERALUSERINSTRUCTION (GENERALUSERINSTRUCTION_ID, CODE, DATEACTIVE) values (72, 'SORT', DATE '2020-01-01')");
			stmt.execute("insert into GENERALUSERINSTRUCTION_INSTR (GENERALUSERINSTRUCTION_ID, LANGUAGE_ID, DESCRIPTION) values (72, 1, 'Sort by size')");
			stmt.execute("insert into GENERALUSERINSTRUCTIONPERCUST (GENERALUSERINSTRUCTIONPERCUST_ID, GENERALUSERINSTRUCTION_ID, CUSTOMER_ID) values (73, 72, 70)");
			// Rows 74 and 75 tie the customer's and the general instruction to the same dialog ID,
			// one each, with the other column left null.
			stmt.execute("insert into USERINSTRUCTIONPERSCREEN (USERINSTRUCTIONPERSCREEN_ID, CUSTOMERUSERINSTRUCTION_ID, GENERALUSERINSTRUCTION_ID, DIALOG_ID) "
					+ "values (74, 71, null, 2315), (75, null, 72, 2315)");
		}
		ABSSettings.setUseInstructionPerInscanDialog();
		// A lambda cannot assign a local variable, so the text is carried out of the event thread
		// in this holder.
		java.util.concurrent.atomic.AtomicReference<String> shown = new java.util.concurrent.atomic.AtomicReference<String>();
		FormDriver.edt(() -> {
			// A null owner, false, and the screen name the instructions are looked up for.
			InstructionsScreenDialog screen = InstructionsScreenDialog.createInstructionsScreen((javax.swing.JDialog) null, false, "InScan");
			screen.setManualDisplayInfo(true);
			screen.setCustomer(new obvatia.bl.customer.Customer(70));
			// The instructions area is private and is read through its document.
			javax.swing.text.Document text = ((JTextComponent) field(screen, "txtInstructions")).getDocument();
			try {
				// The range is the document's full length; BadLocationException is checked, so it
				// is wrapped even though this range is valid.
				shown.set(text.getText(0, text.getLength()));
			} catch (javax.swing.text.BadLocationException e) {
				throw new IllegalStateException(e);
			}
			screen.dispose();
		});
		// The customer's own text must come first and the general one last; the whole text is the
		// failure message.
		assertTrue(shown.get().startsWith("Ring twice") && shown.get().endsWith("Sort by size"), shown.get());
	}

	/** A customer's instructions show again when it comes back after a scan of no customer. */
	@Test
	void aCustomersInstructionsShowAgainAfterAScanOfNoCustomer() throws Exception {
		try (java.sql.Statement stmt = server.db.createStatement()) {
			// Customer 80 has one instruction, 81, tied by row 84 to the same dialog ID as the
			// test above.
			stmt.execute("insert into CUSTOMERUSERINSTRUCTION (CUSTOMERUSERINSTRUCTION_ID, CUSTOMER_ID, DATEACTIVE) values (81, 80, DATE '2020-01-01')");
			stmt.execute("insert into CUSTOMERUSERINSTRUCTION_DESC (CUSTOMERUSERINSTRUCTION_ID, LANGUAGE_ID, DESCRIPTION) values (81, 1, 'Knock first')");
			stmt.execute("insert into USERINSTRUCTIONPERSCREEN (USERINSTRUCTIONPERSCREEN_ID, CUSTOMERUSERINSTRUCTION_ID, GENERALUSERINSTRUCTION_ID, DIALOG_ID) "
					+ "values (84, 81, null, 2315)");
		}
		ABSSettings.setUseInstructionPerInscanDialog();
		java.util.concurrent.atomic.AtomicReference<String> shown = new java.util.concurrent.atomic.AtomicReference<String>();
		FormDriver.edt(() -> {
			InstructionsScreenDialog screen = InstructionsScreenDialog.createInstructionsScreen((javax.swing.JDialog) null, false, "InScan");
			screen.setManualDisplayInfo(true);
			screen.setCustomer(new obvatia.bl.customer.Customer(80));
			// Visibility is recorded after the customer, after no customer, and after the customer
			// again, all on the event thread in one go.
			boolean first = screen.isVisible();
			screen.setCustomer(null);
			boolean none = screen.isVisible();
			screen.setCustomer(new obvatia.bl.customer.Customer(80));
			shown.set(first + " " + none + " " + screen.isVisible());
			screen.dispose();
		});
		// Shown, hidden for no customer, shown again for the returning customer.
		assertEquals("true false true", shown.get());
	}

	@Test
	void idCodeRangeIsAddedFromItsMenuItemAndFoundAgain() throws Exception {
		FormDriver.fromMenu(server, install, "IDCodeRange", menuForm -> {
			IDCodeRangeTable table = (IDCodeRangeTable) menuForm;
			JDataEntryDialog dialog = openAdd(table);
			JIDCodeRange form = (JIDCodeRange) dialog.getPresentationObjectGeneric();
			onEdt(() -> {
				((JABSSpinField) field(form, "txtLength")).setIntValue(8);
				((JTextComponent) field(form, "txtMinimumRange")).setText("10000000");
				((JTextComponent) field(form, "txtMaximumRange")).setText("19999999");
				return null;
			});
			// Saving adds the range to the table opened from the menu.
			assertTrue(save(dialog));
			// The row is found by its maximum, and reopening must show the stored minimum.
			modify(table, "19999999", dialog, () -> assertEquals("10000000", ((JTextComponent) field(form, "txtMinimumRange")).getText()));
		});
	}

	/** A 24-digit barcode range that generates its ID codes is saved from its menu item; its codes go on after the highest in use. */
	@Test
	void idCodeRangeOf24DigitsGeneratesCodesAfterTheHighestInUse() throws Exception {
		// One item already uses the code ending in 150, so generated codes are expected to begin
		// at 151.
		server.db.createStatement().execute("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID) values (1, '000000000000000000000150', 1)");
		FormDriver.fromMenu(server, install, "IDCodeRange", menuForm -> {
			JDataEntryDialog dialog = openAdd((IDCodeRangeTable) menuForm);
			JIDCodeRange form = (JIDCodeRange) dialog.getPresentationObjectGeneric();
			onEdt(() -> {
				((ABSRBBtnGroup) field(form, "rbType")).setSelectedValue(1);
				((JABSSpinField) field(form, "txtLength")).setIntValue(24);
				((JTextComponent) field(form, "txtMinimumRange")).setText("000000000000000000000001");
				((JTextComponent) field(form, "txtMaximumRange")).setText("999999999999999999999999");
				((JABSCheckBox) field(form, "cbGenerateIDCodes")).doClick();
				return null;
			});
			assertTrue(save(dialog));
		});
		// Reading the sequence's next value proves saving set it to one past the highest code in
		// use.
		assertEquals("151", server.query("select SEQ_UNIQUEITEM_MAIN_1.NEXTVAL from DUAL"));
	}

	@Test
	void shutdownMessageIsEnteredFromItsMenuItemAndFoundAgain() throws Exception {
		FormDriver.fromMenu(server, install, "ShutdownAppServerClMsg", menuForm -> {
			// This menu form is the message form itself, not a table, and is saved straight from
			// it.
			ShutdownAppServerClMsgForm form = (ShutdownAppServerClMsgForm) menuForm;
			onEdt(() -> {
				((JTextComponent) field(form.getPresentationObject(), "txtDescription")).setText("The servers stop at 22:00");
				return null;
			});
			// actionSave reports success as a boolean, which the test asserts.
			assertTrue(onEdt(form::actionSave));
		});
		// A second, fresh opening from the menu must show the saved message, so it was stored and
		// not just kept in the first form.
		FormDriver.fromMenu(server, install, "ShutdownAppServerClMsg", menuForm -> assertEquals("The servers stop at 22:00",
				((JTextComponent) field(((ShutdownAppServerClMsgForm) menuForm).getPresentationObject(), "txtDescription")).getText()));
	}

	@Test
	void remarkOfAnUploadedLicenceIsChangedFromTheLicenceList() throws Exception {
		// a licence file as its upload stores it, here without licence content (which no check accepts): a licence is only
		// added by its upload
		server.db.createStatement().execute("insert into LICENSEINFO (LICENSEINFO_ID, LICENSEFILENAME, "
				+ "CREATIONTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP) values (1, 'License_PROD_MAIN_202601010000.ABS', CURRENT_TIMESTAMP, 1, CURRENT_TIMESTAMP)");
		// The finally block deletes the licence row, because later tests count LICENSEINFO rows
		// and expect none.
		try {
			FormDriver.fromMenu(server, install, "LicenseInfo", menuForm -> {
				LicenseInfoTable table = (LicenseInfoTable) menuForm;
				JDataEntryDialog dialog = onEdt(() -> {
					// selectRow selects the row showing the file name, and the row is opened for
					// change in the same event thread task.
					FormDriver.selectRow(table, 0, "License_PROD_MAIN_202601010000.ABS");
					table.actionModify();
					JDataEntryDialog d = (JDataEntryDialog) table.getDataEntryFormIC();
					((JTextComponent) field(d.getPresentationObjectGeneric(), "txtRemark")).setText("Licence of the new plant");
					return d;
				});
				// Only the remark is changed, so no licence content is checked on save.
				assertTrue(save(dialog));
				// The dialog is closed before modify reopens it, so it is read fresh.
				onEdt(() -> dialog.actionClose());
				// The check runs as the change, so reopening must show the remark saved above.
				modify(table, "License_PROD_MAIN_202601010000.ABS", dialog,
						() -> assertEquals("Licence of the new plant", ((JTextComponent) field(dialog.getPresentationObjectGeneric(), "txtRemark")).getText()));
			});
		} finally {
			server.db.createStatement().execute("delete from LICENSEINFO");
		}
	}

	@Test
	void licenceListUploadsAFileThroughTheServersLicenceCheckWhichRefusesAFileThatIsNoLicence() throws Exception {
		// a file named as a licence that holds none
		Path file = install.resolve("License_PROD_MAIN_202612010000.ABS");
		Files.writeString(file, "no licence");
		FormDriver.fromMenu(server, install, "LicenseInfo", menuForm -> {
			// Add of the licence list opens the upload dialog, which hands the file to the server's check
			SwingUtilities.invokeLater(((LicenseInfoTable) menuForm)::actionAdd);
			UploadLicenseDialog upload = null;
			// Polls all windows up to 300 times, 100 ms apart, for a showing upload dialog.
			for (int i = 0; i < 300 && upload == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows())
					if (w instanceof UploadLicenseDialog && w.isShowing())
						upload = (UploadLicenseDialog) w;
			}
			assertTrue(upload != null, "no upload dialog");
			// A final copy, because lambdas can only capture effectively final variables and
			// upload is reassigned in the loop.
			UploadLicenseDialog dialog = upload;
			FormDriver.edt(() -> ((JTextComponent) field(dialog, "txtFileName")).setText(file.toString()));
			// The click is queued, because the refusal it leads to is a modal pane.
			SwingUtilities.invokeLater(((JButton) field(dialog, "btnOk"))::doClick);
			JOptionPane refusal = FormDriver.waitForPane();
			// Only the start of the message is compared with the bundle text; the whole message is
			// given for a failure.
			assertTrue(String.valueOf(refusal.getMessage()).startsWith(ABSResourceBundle.getBundle("LicenseInfo_Res").getString("msgNotValidFile")),
					String.valueOf(refusal.getMessage()));
			// Answering OK closes the refusal pane.
			SwingUtilities.invokeAndWait(() -> refusal.setValue(JOptionPane.OK_OPTION));
			// After the refusal the upload dialog is still open for another file.
			assertTrue(dialog.isShowing());
		});
		// A refused file leaves no licence row behind.
		assertEquals("0", server.query("select count(*) from LICENSEINFO"));
	}

	@Test
	void contactOfTheBusinessUnitIsListedFromItsMenuItem() throws Exception {
		// customer 810 with contact 1 of its contact person 5 Mrs Jones and contact 2 naming Mr Brown, as ../shared/data/contacts.sql
		server.db.createStatement().execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID, ACTIVE, CURRENCY_ID, COUNTRY_ID) values (8, 810, 'Clinic West', 1, 1, 'Y', 1, 1);"
				+ "insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, NAME, CUSTOMERNUMBER) values (8, 8, 'Clinic West', 810);"
				+ "insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, CONTACTPERSONNUMBER, NAME, EMAIL, INVOICECONTACTPERSON, ACTIVE) values (5, 8, 1, 'Mrs Jones', 'jones@example.org', 'N', 'Y');"
				+ "insert into CONTACTCATEGORY (CONTACTCATEGORY_ID, CODE, DEFAULTCONTACTCATEGORY) values (3, 'COMPL', 'N');"
				+ "insert into CONTACT (CONTACT_ID, CUSTOMER_LINK_ID, BUSINESSUNIT_ID, CONTACTCATEGORY_ID, NEWDATE, CALLNUMBER, STATUS, CONTACTPERSONNAME, CONTACTPERSON_ID, FOLLOWUPBYUSERNAME, FOLLOWUPBYUSER_ID, CREATEDBYUSERNAME, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (1, 8, 1, 3, CURRENT_DATE, 1, 1, 'Mrs Jones', 5, 'ABSADM', 1, 'CLERK', 1, CURRENT_TIMESTAMP), (2, 8, 1, 3, CURRENT_DATE, 2, 2, 'Mr Brown', null, null, null, 'CLERK', 1, CURRENT_TIMESTAMP)");
		FormDriver.fromMenu(server, install, "Contact", menuForm -> {
			// The second contact carries a person's name but no contact person ID, so its person
			// object is expected to be null.
			ContactTable table = (ContactTable) menuForm;
			// what the table reads of a row: the date, call, status, customer name, category, business unit and, at 7, the ContactPerson
			String today = java.sql.Date.valueOf(java.time.LocalDate.now()).toString();
			// The business unit code is read from the database rather than written into the
			// expected text, and the date is built the same way the table formats it.
			assertEquals("[" + today + " 1 1 Clinic West COMPL " + server.query("select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = 1") + " Mrs Jones, "
					+ today + " 2 2 Clinic West COMPL " + server.query("select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = 1") + " null] true", onEdt(() -> {
				java.util.List<String> rows = new java.util.ArrayList<String>();
				for (int row = 0; row < table.getTableModel().getRowCount(); row++) {
					// Each row object is a list; the indexes used are the columns named in the
					// comment above, with the contact person at 7.
					java.util.List<?> c = (java.util.List<?>) table.getTableModel().getObjectAt(row);
					obvatia.bl.customer.ContactPerson person = (obvatia.bl.customer.ContactPerson) c.get(7);
					rows.add(c.get(2) + " " + c.get(3) + " " + c.get(4) + " " + c.get(6) + " " + c.get(9) + " " + c.get(17) + " " + (person == null ? null : person.getName()));
				}
				// the first contact selected, its contact person's e-mail may be written
				table.getTable().setRowSelectionInterval(0, 0);
				// The button's state is read after the first row is selected, the contact that has
				// a contact person with an e-mail.
				return rows + " " + ((JButton) field(table, "btnLaunchEmailForContactPerson")).isEnabled();
			}));
		});
	}

	@Test
	void processLogFromADateListsThePartsOfTheJobsOfThePlantStartedThen() throws Exception {
		// two jobs of no dialog, process or mobile device ("other") started on 1 January 2024, of this plant and of another
		server.db.createStatement().execute("insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANT_ID, STARTTIMESTAMP) values "
				+ "(901, 1, TIMESTAMP '2024-01-01 10:00:00'), (902, 2, TIMESTAMP '2024-01-01 11:00:00')");
		server.db.createStatement().execute("insert into ABSLOGPROCESSJOBPART (ABSLOGPROCESSJOBPART_ID, ABSLOGPROCESSJOB_ID, PROCESSNAME) values "
				+ "(901, 901, 'Invoice run'), (902, 902, 'Invoice run of plant 2')");
		FormDriver.fromMenu(server, install, "ProcessLog", menuForm -> {
			// field returns the value typed as the variable it is assigned to, so no cast is
			// needed here.
			JProcessLog log = field(menuForm, "presentation");
			AbsLogProcessJobPartTable parts = field(log, "absLogProcessJobPartTable");
			// from the date, "other" messages, the plant preselected; the grid takes the focus
			assertEquals("[Invoice run]", onEdt(() -> {
				((JABSDateField) field(log, "dfFromDate")).setDate(java.sql.Date.valueOf("2024-01-01"));
				((ABSRBBtnGroup) field(log, "btnGroupViewLogMessages")).setSelectedValue(JProcessLog.SELECT_OTHER);
				// The focus gain is handed straight to the grid's listeners rather than through
				// the focus system; the list read below depends on what those listeners load.
				for (FocusListener listener : parts.getTable().getFocusListeners())
					listener.focusGained(new FocusEvent(parts.getTable(), FocusEvent.FOCUS_GAINED));
				java.util.List<String> names = new java.util.ArrayList<String>();
				for (int row = 0; row < parts.getTableModel().getRowCount(); row++)
					names.add(((AbsLogProcessJobPart) parts.getTableModel().getObjectAt(row)).getProcessName());
				// Only plant 1's part is expected, so the other plant's part is filtered out.
				return names.toString();
			}));
		});
	}

	/** Put back on their defaults, the EDI and ERP log forms show today in both fields after a range of earlier days. */
	@Test
	void logMessagesFormsGoBackToTodayFromAnEarlierRange() throws Exception {
		// Both forms are built on the event thread, without a server action.
		JEDILogMessages edi = onEdt(JEDILogMessages::new);
		JERPLogMessages erp = onEdt(JERPLogMessages::new);
		// Each pair holds a form and its fillDefaults as a Runnable, so one loop tests both; the
		// casts give the method references their type.
		for (Object[] form : new Object[][] { { edi, (Runnable) edi::fillDefaults }, { erp, (Runnable) erp::fillDefaults } }) {
			// Both date fields are private and fetched by name.
			JABSDateField from = field(form[0], "dfFromDate"), to = field(form[0], "dfToDate");
			String today = java.sql.Date.valueOf(java.time.LocalDate.now()).toString();
			assertEquals(today + " " + today, onEdt(() -> {
				from.setDate(java.sql.Date.valueOf("2024-01-01"));
				to.setDate(java.sql.Date.valueOf("2024-01-05"));
				((Runnable) form[1]).run();
				// getSQLDate gives the same year-month-day form as the today string built above.
				return from.getSQLDate() + " " + to.getSQLDate();
			}));
		}
	}

	/** Closing the data warehouse settings on the data translations tab asks whether to save the translations changed there. */
	@Test
	void closingTheDataWarehouseSettingsAsksToSaveChangedDataTranslations() throws Exception {
		FormDriver.fromMenu(server, install, "DataWarehouseSettings", menuForm -> {
			JDataWarehouseSettings settings = null;
			// Walks the menu form and its parts to find the settings panel inside it.
			for (java.awt.Component c : FormDriver.components((java.awt.Container) menuForm, new java.util.ArrayList<java.awt.Component>(java.util.List.of(menuForm))))
				if (c instanceof JDataWarehouseSettings)
					settings = (JDataWarehouseSettings) c;
			JDataWarehouseSettings form = settings;
			onEdt(() -> {
				// Index 2 is the data translations tab named in the javadoc above.
				form.tab.setSelectedIndex(2);
				// a translation typed in the grid
				form.tabDataTranslations.setSomethingChanged(true);
				return null;
			});
			// Queued, because the save question is a modal pane that would block.
			SwingUtilities.invokeLater(form::canCloseChildDialogs);
			JOptionPane ask = FormDriver.waitForPane();
			// The question must be the standard save message from the form bundle.
			assertEquals(ABSResourceBundle.getBundle("Form_Res").getString("msgSave"), ask.getMessage());
			// Answering No lets the form close without saving the translations.
			SwingUtilities.invokeAndWait(() -> ask.setValue(JOptionPane.NO_OPTION));
		});
	}

	@Test
	void processLogOffersItsMobileDevicesWhenTheMobileDeviceChoiceIsTaken() throws Exception {
		FormDriver.fromMenu(server, install, "ProcessLog", menuForm -> {
			JProcessLog log = field(menuForm, "presentation");
			// Choosing the mobile device option must enable the device combo at once.
			assertTrue(onEdt(() -> {
				((ABSRBBtnGroup) field(log, "btnGroupViewLogMessages")).setSelectedValue(JProcessLog.SELECT_MOBILEDEVICE);
				return ((java.awt.Component) field(log, "cmbMobileDevice")).isEnabled();
			}));
		});
	}

	@Test
	void licenceInformationStaysRefusedWithoutAGenuineLicence() throws Exception {
		// without a licence no user and no module is licensed, and there is no licence management
		JLicenseInfo info = onEdt(() -> new JLicenseInfo(null));
		// Both licensed user counts are read as text and must be 0.
		assertEquals("0 0", ((JTextComponent) field(info, "dfSingleLicensed")).getText() + " " + ((JTextComponent) field(info, "dfFullLicensed")).getText());
		assertEquals(0, ((ModuleTable) field(info, "moduleTable")).getTableModel().getRowCount());
		// The flag is read by name and compared as an object with false.
		assertEquals(false, field(info, "isOnlineLicenseActivated"));
		// a file named as a licence but holding none is refused as the upload checks it, and nothing is stored
		assertThrows(InvalidLicenseException.class,
				() -> server.proxy.getApplicationAccessMgr().validateLicense("no licence".getBytes(), "License_PROD_MAIN_202612010000.ABS"));
		// The refused check stores nothing.
		assertEquals("0", server.query("select count(*) from LICENSEINFO"));
	}

	@Test
	void systemSettingIsChangedInItsFormAndReadBack() throws Exception {
		SystemSettingTable table = onEdt(() -> new SystemSettingTable(null));
		// the settings of one group: the login settings
		onEdt(() -> {
			// The group is found by its name, LOGIN, among the combo's items.
			SettingGroupComboBox groups = field(table, "cmbSettingGroup");
			for (int i = 0; i < groups.getItemCount(); i++)
				if ("LOGIN".equals(((SettingGroup) groups.getItemAt(i)).getGroupName()))
					groups.setSelectedIndex(i);
			return null;
		});
		// Every listed row must show LOGIN in column 7; an empty list would pass this loop.
		for (int row = 0; row < table.getTableModel().getRowCount(); row++)
			assertEquals("LOGIN", table.getTableModel().getValueAt(row, 7));
		JDataEntryDialog dialog = onEdt(() -> {
			// The row is selected by the setting's name and opened for change on the event thread.
			FormDriver.selectRow(table, 0, "MAXINVALIDPASSWRETRIES");
			table.actionModify();
			JDataEntryDialog d = (JDataEntryDialog) table.getDataEntryFormIC();
			((JABSSpinField) field(d.getPresentationObjectGeneric(), "spValue")).setIntValue(5);
			return d;
		});
		assertTrue(save(dialog));
		// The stored value and user ID 1, the user who saved it.
		assertEquals("5 1", server.query("select VALUE, SYSTEMUSER_ID from SYSTEMSETTING where NAME = 'MAXINVALIDPASSWRETRIES' and PLANT_ID = 1"));
		// the client reads the new value at once, and the table shows it when loaded again
		assertEquals(5, server.proxy.getIntegerSettingValue("MAXINVALIDPASSWRETRIES"));
		onEdt(() -> {
			table.populate();
			// After populate the selection is lost, so the row is selected again.
			FormDriver.selectRow(table, 0, "MAXINVALIDPASSWRETRIES");
			return null;
		});
		// The selected view row is turned into its model row before reading, since the two differ
		// once the table is sorted.
		assertEquals("5", table.getTableModel().getValueAt(table.getTable().convertViewRowToModelRow(table.getTable().getSelectedRow()), 1));
	}

	@Test
	void floatSettingTakesAValueBetweenItsFractionalBounds() throws Exception {
		// A float setting with bounds 0.5 and 1.5; 1.25 lies between them.
		server.db.createStatement().execute("insert into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT, "
				+ "MINVALUE, MAXVALUE, DESCRIPTION) values ('LOGINDELAYFACTOR', 1, 'LOGIN', '1', 'F', '1', 0.5, 1.5, 'Delay factor')");
		SystemSettingTable table = onEdt(() -> new SystemSettingTable(null));
		JDataEntryDialog dialog = onEdt(() -> {
			SettingGroupComboBox groups = field(table, "cmbSettingGroup");
			for (int i = 0; i < groups.getItemCount(); i++)
				if ("LOGIN".equals(((SettingGroup) groups.getItemAt(i)).getGroupName()))
					groups.setSelectedIndex(i);
			// The group is chosen first, so the new setting's row is in the list to select.
			FormDriver.selectRow(table, 0, "LOGINDELAYFACTOR");
			table.actionModify();
			JDataEntryDialog d = (JDataEntryDialog) table.getDataEntryFormIC();
			((obvatia.swing.JABSRealTextField) field(d.getPresentationObjectGeneric(), "txtRealValue")).setValue(1.25);
			return d;
		});
		assertTrue(save(dialog));
		// Parsed as a double, so the check does not depend on how the value's digits are written.
		assertEquals(1.25, Double.parseDouble(server.query("select VALUE from SYSTEMSETTING where NAME = 'LOGINDELAYFACTOR' and PLANT_ID = 1")));
	}

	@Test
	void erpIntegrationStaysOffWithoutALicence() throws Exception {
		// the plant is set to take its customers from the ERP, but the ERPINTEGRATION module is refused without a licence:
		// the ERP screens stay off, and customers are still added, changed and deleted in ABS
		ErpSettings erp = ErpSettings.getInstance();
		// Reloaded, so the seeded setting is read rather than a value read earlier.
		erp.reloadSettings();
		// 0 is the value the class seeded for the integration setting.
		assertEquals(0, erp.getErpCustomerIntegrationSysSetting());
		// No module is granted, as no licence is stored.
		assertFalse(erp.hasErpIntegrationModule());
		// Adding customers stays allowed.
		assertTrue(erp.isAllowingAdd());
	}

	@Test
	void copyingAWorkstationsSettingsReplacesTheComportsOfTheTarget() throws Exception {
		// Workstation 7 gets comport 4 and workstation 1 has comport 3, so the result tells which
		// comport survived.
		server.db.createStatement().execute("insert into WORKSTATION (WORKSTATION_ID, CODE, DESCRIPTION, PLANT_ID, BUSINESSUNIT_ID, DELNOTEPRINTANDPROCESS) values (7, '7', 'Workstation 7', 1, 1, 1);"
				+ "insert into COMPORTCONFIGURATION (COMPORTCONFIGURATION_ID, WORKSTATION_ID, COMPORT, SYSTEMUSER_ID) values (71, 1, 3, 1), (72, 7, 4, 1)");
		FormDriver.fromMenu(server, install, "Workstation", menuForm -> {
			WorkstationTable table = (WorkstationTable) menuForm;
			assertTrue(onEdt(() -> {
				// Workstation 7 is the target; the table is passed to the copy form with it.
				CopySettingsWorkstationForm form = new CopySettingsWorkstationForm(table.getParentFrame(), new obvatia.bl.applicationaccess.Workstation(7), table);
				// The source is chosen as workstation 1.
				form.cmbFromWorkstation.setSelectedItemByID(1);
				// actionOk reports whether the copy succeeded.
				return form.actionOk();
			}));
		});
		// the target's own comport goes, the source's is copied
		assertEquals("3", server.query("select COMPORT from COMPORTCONFIGURATION where WORKSTATION_ID = 7"));
	}

	@Test
	void aContactsDepartmentClearedInItsFormIsSavedCleared() throws Exception {
		// Contact 3 points at department link 91 of customer 9, so there is a department to clear.
		server.db.createStatement().execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID, ACTIVE, CURRENCY_ID, COUNTRY_ID) values (9, 910, 'Clinic East', 1, 1, 'Y', 1, 1);"
				+ "insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, NAME, CUSTOMERNUMBER) values (9, 9, 'Clinic East', 910);"
				+ "insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, DELNOTETOEMAIL, ACTIVE, STANDARDPACKAMOUNT, BULKDELIVERIESDEPT) values (91, 9, 1, 'Ward one', 'N', 'Y', 'N', 'N');"
				+ "insert into DEPARTMENT_LINK (DEPARTMENT_LINK_ID, CUSTOMER_LINK_ID, DEPARTMENT_ID, DEPARTMENTNUMBER, DESCRIPTION) values (91, 9, 91, 1, 'Ward one');"
				+ "insert into CONTACTCATEGORY (CONTACTCATEGORY_ID, CODE, DEFAULTCONTACTCATEGORY) values (4, 'WARD', 'N');"
				+ "insert into CONTACT (CONTACT_ID, CUSTOMER_LINK_ID, DEPARTMENT_LINK_ID, BUSINESSUNIT_ID, CONTACTCATEGORY_ID, NEWDATE, CALLNUMBER, STATUS, CREATEDBYUSER_ID, CREATEDBYUSERNAME, CONTACTNOTES, FOLLOWUPDATE, SHOWONROUTELIST, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (3, 9, 91, 1, 4, CURRENT_DATE, 3, 1, 1, 'ABSADM', 'Bed linen short', CURRENT_TIMESTAMP, 'N', 1, CURRENT_TIMESTAMP)");
		// The finally block removes the contact again, so tests that list every contact do not see
		// it.
		try {
			FormDriver.fromMenu(server, install, "Contact", menuForm -> {
				ContactTable table = (ContactTable) menuForm;
				JDataEntryDialog dialog = onEdt(() -> {
					// Every cell is searched for the customer's name, and the row with that name
					// is selected.
					for (int row = 0; row < table.getTable().getRowCount(); row++)
						for (int c = 0; c < table.getTable().getColumnCount(); c++)
							if ("Clinic East".equals(String.valueOf(table.getTable().getValueAt(row, c))))
								table.getTable().setRowSelectionInterval(row, row);
					table.actionModify();
					JDataEntryDialog d = (JDataEntryDialog) table.getDataEntryFormIC();
					((javax.swing.JComboBox<?>) field(d.getPresentationObjectGeneric(), "cmbDepartment")).setSelectedItem(null);
					return d;
				});
				assertTrue(save(dialog));
			});
			// The cleared department is stored as a null link, which the query shows as "null".
			assertEquals("null", server.query("select DEPARTMENT_LINK_ID from CONTACT where CONTACT_ID = 3"));
		} finally {
			server.db.createStatement().execute("delete from CONTACT where CONTACT_ID = 3");
		}
	}
}
