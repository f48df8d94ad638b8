package obvatia.forms;

import static obvatia.forms.ChildModelCastsTest.ids;
import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.onEdt;
import static obvatia.forms.DataEntryDriver.openAdd;
import static obvatia.forms.DataEntryDriver.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.forms.applicationaccess.WebMenuGroupTable;
import obvatia.forms.applicationaccess.WorkstationTable;
import obvatia.forms.applicationaccess.WorkflowTable;
import obvatia.forms.customer.SurveyTypeTable;
import obvatia.forms.pwb.SortingDeviceTable;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;

/**
 * A row added in the child grid of a stored record opened with Modify (a workflow's step and user group, a survey type's
 * question, a sorting device's message, a web menu group's dialog, a workstation's print setting), or of a new web menu
 * group, is stored with the record and shown again when the record is opened again; two rows added one after the other
 * stay two, as each Add, in a main grid too, starts on a new object.
 */
class ChildGridsStoredTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "childgridsstored",
				"insert into WORKFLOW (WORKFLOW_ID, CODE) values (900, 'WF1')",
				"insert into SURVEYTYPE (SURVEYTYPE_ID, CODE, DESCRIPTION, FREQUENCY, ACTIVE, AUTOADDNEWCUSTOMER) values (910, 'ST9', 'Quality', 4, 'Y', 'N')",
				"insert into SURVEYTYPEQUESTIONCATEGORY (SURVEYTYPEQUESTIONCATEGORY_ID, SURVEYTYPE_ID, DESCRIPTION) values (911, 910, 'Hygiene')",
				"insert into LTXSORTINGDEVICE (LTXSORTINGDEVICE_ID, CODE, DESCRIPTION, IOTYPE, CHECKDIGIT, MAXLOCATIONS, PRESORTALLOWED, SERIALBAUDRATE, "
						+ "SERIALDATABITS, SERIALPARITY, SERIALSTOPBITS) values (920, 'SD1', 'Sorter', 0, 0, 10, 'N', 9600, 8, 0, 1)",
				"insert into WEBMENUGROUP (WEBMENUGROUP_ID, ACTIVE, SEQUENCENUMBER) values (930, 'Y', 1)",
				"insert into WEBMENUGROUP_DESC (WEBMENUGROUP_ID, LANGUAGE_ID, DESCRIPTION) values (930, 1, 'Orders')",
				// as their forms store them
				"update WORKFLOW set SYSTEMUSER_ID = 1, TIMESTAMP = CURRENT_TIMESTAMP",
				"update SURVEYTYPE set SYSTEMUSER_ID = 1, TIMESTAMP = CURRENT_TIMESTAMP",
				"update LTXSORTINGDEVICE set SYSTEMUSER_ID = 1, TIMESTAMP = CURRENT_TIMESTAMP",
				"update WEBMENUGROUP set SYSTEMUSER_ID = 1, TIMESTAMP = CURRENT_TIMESTAMP",
				// a web menu group with two screens in order, inactive as the licence holds no web dialog
				"insert into WEBMENUGROUP (WEBMENUGROUP_ID, ACTIVE, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP) values (935, 'Y', 2, 1, CURRENT_TIMESTAMP)",
				"insert into WEBMENUGROUP_DESC (WEBMENUGROUP_ID, LANGUAGE_ID, DESCRIPTION) values (935, 1, 'Reports')",
				"insert into WEBMENUDIALOG (WEBMENUDIALOG_ID, WEBMENUGROUP_ID, DIALOG_ID, SEQUENCENUMBER, ACTIVE, SHOWFORGARMENTCUSTONLY, SHOWFORRESIDENTIALCUSTONLY) "
						+ "values (936, 935, 118, 1, 'N', 'N', 'N'), (937, 935, 119, 2, 'N', 'N', 'N')",
				"insert into WEBUSER (WEBUSER_ID, LOGINNAME, ACTIVE) values (940, 'laundry@home', 'Y')",
				"insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE, DESCRIPTION, DEFAULTPLANTDEPARTMENT) values (1, 1, 'PACK', 'Packing', 'Y')",
				"update WORKSTATION set PLANTDEPARTMENT_ID = 1");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** Opens the grid's first record with Modify. */
	static JDataEntryDialog modifyFirst(JABSTablePanel table) throws Exception {
		return onEdt(() -> {
			table.getTable().setRowSelectionInterval(0, 0);
			table.actionModify();
			return (JDataEntryDialog) table.getDataEntryFormIC();
		});
	}

	/** Opens the record that the grid's first column shows by that text with Modify. */
	static JDataEntryDialog modify(JABSTablePanel table, String shown) throws Exception {
		return onEdt(() -> {
			FormDriver.selectRow(table, 0, shown);
			table.actionModify();
			return (JDataEntryDialog) table.getDataEntryFormIC();
		});
	}

	/** Opens the record again from its grid: @return the IDs of the rows of its child grid of that name */
	static String reopened(JABSTablePanel table, JDataEntryDialog dialog, String grid) throws Exception {
		return ids(reopenedGrid(table, dialog, grid));
	}

	/** Opens the record again from its grid: @return its child grid of that name */
	static JABSTablePanel reopenedGrid(JABSTablePanel table, JDataEntryDialog dialog, String grid) throws Exception {
		onEdt(() -> dialog.actionClose());
		return field(modifyFirst(table).getPresentationObjectGeneric(), grid);
	}

	/** A step added to a stored workflow and a user group chosen for it are stored with it and shown again. */
	@Test
	void workflowKeepsTheStepAndUserGroupAdded() throws Exception {
		FormDriver.fromMenu(server, install, "Workflow", form -> {
			WorkflowTable workflows = (WorkflowTable) form;
			JDataEntryDialog dialog = modifyFirst(workflows);
			JDataEntryDialog step = openAdd(field(dialog.getPresentationObjectGeneric(), "workflowStepTable"));
			onEdt(() -> {
				DataEntryDriver.<JTextComponent>field(step.getPresentationObjectGeneric(), "txtDescription").setText("Scan in");
				DataEntryDriver.<JABSSpinField>field(step.getPresentationObjectGeneric(), "spStepType").setIntValue(2);
				return null;
			});
			assertTrue(save(step));
			ChildModelCastsTest.pick(field(dialog.getPresentationObjectGeneric(), "userGroupTable"), 1);
			assertTrue(save(dialog));
			assertEquals("2 1, 1", server.query("select STEPTYPE, SEQUENCENUMBER from WORKFLOWSTEP where WORKFLOW_ID = 900") + ", "
					+ server.query("select USERGROUP_ID from USERGROUPPERWORKFLOW where WORKFLOW_ID = 900"));
			assertEquals("[" + server.query("select WORKFLOWSTEP_ID from WORKFLOWSTEP") + "]", reopened(workflows, dialog, "workflowStepTable"));
			assertEquals("[1]", ids(field(((JDataEntryDialog) workflows.getDataEntryFormIC()).getPresentationObjectGeneric(), "userGroupTable")));
		});
	}

	/** A question of a category added to a stored survey type is stored, listed again and opens in its dialog. */
	@Test
	void surveyTypeKeepsTheQuestionAdded() throws Exception {
		FormDriver.fromMenu(server, install, "SurveyType", form -> {
			SurveyTypeTable types = (SurveyTypeTable) form;
			JDataEntryDialog dialog = modifyFirst(types);
			JDataEntryDialog question = openAdd(field(dialog.getPresentationObjectGeneric(), "questionsTable"));
			onEdt(() -> {
				DataEntryDriver.<JABSSpinField>field(question.getPresentationObjectGeneric(), "spNumber").setIntValue(1);
				DataEntryDriver.<JTextComponent>field(question.getPresentationObjectGeneric(), "txtDescription").setText("Clean?");
				DataEntryDriver.<JABSComboBox>field(question.getPresentationObjectGeneric(), "cmbCategory").setSelectedIndex(0);
				return null;
			});
			assertTrue(save(question));
			assertTrue(save(dialog));
			assertEquals("Clean?", server.query("select DESCRIPTION from SURVEYTYPEQUESTION where SURVEYTYPEQUESTIONCATEGORY_ID = 911"));
			JABSTablePanel questions = reopenedGrid(types, dialog, "questionsTable");
			assertEquals("[" + server.query("select SURVEYTYPEQUESTION_ID from SURVEYTYPEQUESTION") + "]", ids(questions));
			JDataEntryDialog shown = modifyFirst(questions);
			assertEquals("Clean?", onEdt(() -> DataEntryDriver.<JTextComponent>field(shown.getPresentationObjectGeneric(), "txtDescription").getText()));
		});
	}

	/** A message added to a stored sorting device is stored with it and shown again. */
	@Test
	void sortingDeviceKeepsTheMessageAdded() throws Exception {
		FormDriver.fromMenu(server, install, "SortingDevice", form -> {
			SortingDeviceTable devices = (SortingDeviceTable) form;
			JDataEntryDialog dialog = modifyFirst(devices);
			JDataEntryDialog message = openAdd(field(dialog.getPresentationObjectGeneric(), "messagesTable"));
			onEdt(() -> {
				DataEntryDriver.<JTextComponent>field(message.getPresentationObjectGeneric(), "txtCommand").setText("OPEN 1");
				return null;
			});
			assertTrue(save(message));
			assertTrue(save(dialog));
			assertEquals("OPEN 1", server.query("select COMMAND from LTXSORTINGDEVICEMESSAGE where LTXSORTINGDEVICE_ID = 920"));
			assertEquals("[" + server.query("select LTXSORTINGDEVICEMESSAGE_ID from LTXSORTINGDEVICEMESSAGE") + "]", reopened(devices, dialog, "messagesTable"));
		});
	}

	/** A message added to a stored sorting device is stored by its own dialog, and so is a change to it. */
	@Test
	void sortingDeviceMessageIsStoredByItsDialog() throws Exception {
		try {
			FormDriver.fromMenu(server, install, "SortingDevice", form -> {
				JDataEntryDialog dialog = modifyFirst((SortingDeviceTable) form);
				JDataEntryDialog message = openAdd(field(dialog.getPresentationObjectGeneric(), "messagesTable"));
				JTextComponent command = field(message.getPresentationObjectGeneric(), "txtCommand");
				onEdt(() -> {
					command.setText("SHUT 1");
					return null;
				});
				assertTrue(save(message));
				assertEquals("SHUT 1", server.query("select COMMAND from LTXSORTINGDEVICEMESSAGE where COMMAND like 'SHUT%'"));
				onEdt(() -> {
					command.setText("SHUT 2");
					return null;
				});
				assertTrue(save(message));
				assertEquals("SHUT 2", server.query("select COMMAND from LTXSORTINGDEVICEMESSAGE where COMMAND like 'SHUT%'"));
			});
		} finally {
			// the device's other test reads its one message
			server.db.createStatement().execute("delete from LTXSORTINGDEVICEMESSAGE where COMMAND like 'SHUT%'");
		}
	}

	/** A dialog of a screen added to a stored web menu group (its users given nothing, the question's default) is stored and listed again. */
	@Test
	void webMenuGroupKeepsTheDialogAdded() throws Exception {
		FormDriver.fromMenu(server, install, "WebMenuGroup", form -> {
			WebMenuGroupTable groups = (WebMenuGroupTable) form;
			JDataEntryDialog dialog = modify(groups, "Orders");
			addWebMenuDialog(dialog, 119, 1);
			assertTrue(save(dialog));
			assertEquals("N", server.query("select SHOWFORGARMENTCUSTONLY from WEBMENUDIALOG where WEBMENUGROUP_ID = 930"));
			onEdt(() -> dialog.actionClose());
			assertEquals("[" + server.query("select WEBMENUDIALOG_ID from WEBMENUDIALOG where WEBMENUGROUP_ID = 930") + "]",
					ids(field(modify(groups, "Orders").getPresentationObjectGeneric(), "webMenuDialogTable")));
		});
	}

	/**
	 * The screen chosen for a dialog of a new web menu group is stored with the group and named in its grid when reopened;
	 * the dialog goes to all web users, as answered before the group was stored.
	 */
	@Test
	void newWebMenuGroupKeepsTheDialogChosen() throws Exception {
		FormDriver.fromMenu(server, install, "WebMenuGroup", form -> {
			WebMenuGroupTable groups = (WebMenuGroupTable) form;
			JDataEntryDialog dialog = openAdd(groups);
			onEdt(() -> {
				DataEntryDriver.<JTextComponent>field(dialog.getPresentationObjectGeneric(), "txtDescription").setText("Invoices");
				return null;
			});
			addWebMenuDialog(dialog, 118, 3);
			assertTrue(save(dialog));
			assertEquals("118 940", server.query("select M.DIALOG_ID, U.WEBUSER_ID from WEBMENUDIALOG M join WEBMENUGROUP_DESC G on "
					+ "G.WEBMENUGROUP_ID = M.WEBMENUGROUP_ID left join WEBUSERDIALOG U on U.WEBMENUDIALOG_ID = M.WEBMENUDIALOG_ID where G.DESCRIPTION = 'Invoices'"));
			onEdt(() -> dialog.actionClose());
			JABSTablePanel menuDialogs = field(modify(groups, "Invoices").getPresentationObjectGeneric(), "webMenuDialogTable");
			assertEquals("Web User Customer", onEdt(() -> menuDialogs.getTable().getValueAt(0, 0)));
		});
	}

	/** Two dialogs of different screens added one after the other to a new web menu group are both stored with it. */
	@Test
	void newWebMenuGroupKeepsBothDialogsAdded() throws Exception {
		FormDriver.fromMenu(server, install, "WebMenuGroup", form -> {
			JDataEntryDialog dialog = openAdd((WebMenuGroupTable) form);
			onEdt(() -> {
				DataEntryDriver.<JTextComponent>field(dialog.getPresentationObjectGeneric(), "txtDescription").setText("Accounts");
				return null;
			});
			addWebMenuDialog(dialog, 118, 3);
			addWebMenuDialog(dialog, 119, 3);
			assertTrue(save(dialog));
			assertEquals("118, 119", server.query("select M.DIALOG_ID from WEBMENUDIALOG M join WEBMENUGROUP_DESC G on G.WEBMENUGROUP_ID = "
					+ "M.WEBMENUGROUP_ID where G.DESCRIPTION = 'Accounts' order by M.DIALOG_ID"));
		});
	}

	/** The Add of a main grid after a competitor was saved starts on a new, empty competitor; both are stored. */
	@Test
	void secondAddStartsOnANewCompetitor() throws Exception {
		FormDriver.fromMenu(server, install, "Competitor", form -> {
			for (String code : new String[] { "C1", "C2" }) {
				JDataEntryDialog dialog = openAdd((JABSTablePanel) form);
				JTextComponent txtCode = field(dialog.getPresentationObjectGeneric(), "txtCode");
				assertEquals("", onEdt(() -> txtCode.getText()));
				onEdt(() -> {
					txtCode.setText(code);
					DataEntryDriver.<JTextComponent>field(dialog.getPresentationObjectGeneric(), "txtDescription").setText("Rival " + code);
					return null;
				});
				assertTrue(save(dialog));
				onEdt(() -> dialog.actionClose());
			}
			assertEquals("C1 Rival C1, C2 Rival C2", server.query("select CODE, NAME from COMPETITOR order by CODE"));
		});
	}

	/** A dialog of a stored web menu group moved up keeps its new place when the group is saved. */
	@Test
	void webMenuGroupKeepsTheOrderOfItsDialogs() throws Exception {
		FormDriver.fromMenu(server, install, "WebMenuGroup", form -> {
			JDataEntryDialog dialog = modify((WebMenuGroupTable) form, "Reports");
			JABSTablePanel menuDialogs = field(dialog.getPresentationObjectGeneric(), "webMenuDialogTable");
			onEdt(() -> {
				menuDialogs.getTable().setRowSelectionInterval(1, 1);
				DataEntryDriver.<AbstractButton>field(menuDialogs, "btnUp").doClick();
				return null;
			});
			assertTrue(save(dialog));
			assertEquals("937, 936", server.query("select WEBMENUDIALOG_ID from WEBMENUDIALOG where WEBMENUGROUP_ID = 935 order by SEQUENCENUMBER"));
		});
	}

	/** Adds a dialog of the screen to the group open in its dialog and saves it, answering which web users get it. */
	static void addWebMenuDialog(JDataEntryDialog group, long screen, int answer) throws Exception {
		JDataEntryDialog menuDialog = openAdd(field(group.getPresentationObjectGeneric(), "webMenuDialogTable"));
		onEdt(() -> {
			DataEntryDriver.<JABSComboBox>field(menuDialog.getPresentationObjectGeneric(), "cmbDialog").setSelectedItemByID(screen);
			return null;
		});
		FutureTask<Boolean> saved = new FutureTask<Boolean>(menuDialog::actionSave);
		SwingUtilities.invokeLater(saved);
		for (int i = 0; i < 300 && !saved.isDone(); i++) {
			for (Window w : Window.getWindows())
				if (w instanceof ABSSelectionDialog && w.isShowing())
					SwingUtilities.invokeLater(() -> {
						DataEntryDriver.<ABSRBBtnGroup>field(w, "rbActionAdd").setSelectedValue(answer);
						DataEntryDriver.<AbstractButton>field(w, "btnOk").doClick();
					});
			Thread.sleep(100);
		}
		if (!saved.isDone())
			throw new AssertionError("not saved: " + FormDriver.closeShownDialog());
		assertTrue(saved.get(1, TimeUnit.SECONDS));
		onEdt(() -> menuDialog.actionClose());
	}

	/** A print setting added to a stored workstation is stored, listed again and opens in its dialog. */
	@Test
	void workstationKeepsThePrintSettingAdded() throws Exception {
		FormDriver.fromMenu(server, install, "Workstation", form -> {
			WorkstationTable workstations = (WorkstationTable) form;
			JDataEntryDialog dialog = modifyFirst(workstations);
			JDataEntryDialog setting = openAdd(field(dialog.getPresentationObjectGeneric(), "formPrintConfigurations"));
			onEdt(() -> {
				// a screen with predefined reports, and the first report that it offers then
				for (String combo : new String[] { "cmbScreen", "cmbReport" })
					for (int i = 0; DataEntryDriver.<JABSComboBox>field(setting.getPresentationObjectGeneric(), combo).getObjectSelected() == null; i++)
						DataEntryDriver.<JABSComboBox>field(setting.getPresentationObjectGeneric(), combo).setSelectedIndex(i);
				DataEntryDriver.<JABSSpinField>field(setting.getPresentationObjectGeneric(), "spNumberOfCopies").setIntValue(2);
				return null;
			});
			assertTrue(save(setting));
			DataEntryDriver.saveWithMessage(dialog);
			assertEquals("2", server.query("select NUMBEROFCOPIES from FORMPRINTCONFIGURATION where WORKSTATION_ID = 1"));
			JABSTablePanel settings = reopenedGrid(workstations, dialog, "formPrintConfigurations");
			assertEquals("[" + server.query("select FORMPRINTCONFIGURATION_ID from FORMPRINTCONFIGURATION") + "]", ids(settings));
			JDataEntryDialog shown = modifyFirst(settings);
			assertEquals(2, onEdt(() -> DataEntryDriver.<JABSSpinField>field(shown.getPresentationObjectGeneric(), "spNumberOfCopies").getIntValue()));
		});
	}
}
