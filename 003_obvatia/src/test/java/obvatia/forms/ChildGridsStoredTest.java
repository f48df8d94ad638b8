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
import obvatia.forms.applicationaccess.WorkflowTable;
import obvatia.forms.customer.SurveyTypeTable;
import obvatia.forms.pwb.SortingDeviceTable;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;

/**
 * A row added in the child grid of a stored record opened with Modify (a workflow's step and user group, a survey type's
 * question, a sorting device's message, a web menu group's dialog) is stored with the record and shown again when the
 * record is opened again.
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
				"update WEBMENUGROUP set SYSTEMUSER_ID = 1, TIMESTAMP = CURRENT_TIMESTAMP");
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

	/** A dialog added to a stored web menu group (its users given nothing, the question's default) is stored and listed again. */
	@Test
	void webMenuGroupKeepsTheDialogAdded() throws Exception {
		FormDriver.fromMenu(server, install, "WebMenuGroup", form -> {
			WebMenuGroupTable groups = (WebMenuGroupTable) form;
			JDataEntryDialog dialog = modifyFirst(groups);
			JDataEntryDialog menuDialog = openAdd(field(dialog.getPresentationObjectGeneric(), "webMenuDialogTable"));
			FutureTask<Boolean> saved = new FutureTask<Boolean>(menuDialog::actionSave);
			SwingUtilities.invokeLater(saved);
			for (int i = 0; i < 300 && !saved.isDone(); i++) {
				for (Window w : Window.getWindows())
					if (w instanceof ABSSelectionDialog && w.isShowing())
						SwingUtilities.invokeLater(DataEntryDriver.<AbstractButton>field(w, "btnOk")::doClick);
				Thread.sleep(100);
			}
			if (!saved.isDone())
				throw new AssertionError("not saved: " + FormDriver.closeShownDialog());
			assertTrue(saved.get(1, TimeUnit.SECONDS));
			assertTrue(save(dialog));
			assertEquals("N", server.query("select SHOWFORGARMENTCUSTONLY from WEBMENUDIALOG where WEBMENUGROUP_ID = 930"));
			assertEquals("[" + server.query("select WEBMENUDIALOG_ID from WEBMENUDIALOG") + "]", reopened(groups, dialog, "webMenuDialogTable"));
		});
	}
}
