package obvatia.forms.applicationaccess;

import static obvatia.forms.DataEntryDriver.modify;
import static obvatia.forms.DataEntryDriver.modifyWithMessage;
import static obvatia.forms.DataEntryDriver.onEdt;
import static obvatia.forms.DataEntryDriver.openAdd;
import static obvatia.forms.DataEntryDriver.refusedSave;
import static obvatia.forms.DataEntryDriver.save;
import static obvatia.forms.DataEntryDriver.saveWithMessage;
import obvatia.forms.FormDriver;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;

/**
 * The forms of application access: system users and workstations opened from their tables, a record added in the data
 * entry dialog against the schema in H2, found again in the table and changed; an empty mandatory field is refused as the
 * form checks it.
 */
class ApplicationAccessFormsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "t19access", "insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE, DESCRIPTION, "
				+ "DEFAULTPLANTDEPARTMENT) values (1, 1, 'PACK', 'Packing', 'Y')");
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void systemUserIsAddedFoundAndChanged() throws Exception {
		SystemUserTable table = onEdt(() -> new SystemUserTable(null));
		JDataEntryDialog dialog = openAdd(table);
		JSystemUser form = (JSystemUser) dialog.getPresentationObjectGeneric();
		onEdt(() -> {
			form.txtLoginName.setText("CLERK");
			form.txtPassword.setText("secret12");
			form.txtRetypePassword.setText("secret12");
			form.cmbUserGroup.setSelectedItemByID(1);
			form.cmbLanguage.setSelectedItemByID(1);
			return null;
		});
		assertEquals(form.lblFullName.getText(), refusedSave(dialog));
		onEdt(() -> {
			form.txtFullName.setText("Carl Clerk");
			return null;
		});
		assertTrue(save(dialog));
		assertEquals("Carl Clerk 1 1", server.query("select FULLNAME, USERGROUP_ID, LANGUAGE_ID from SYSTEMUSER where USERNAME = 'CLERK'"));
		modify(table, "Carl Clerk", dialog, () -> form.txtFullName.setText("Carla Clerk"));
		assertEquals("Carla Clerk", server.query("select FULLNAME from SYSTEMUSER where USERNAME = 'CLERK'"));
	}

	@Test
	void workstationIsAddedFoundAndChanged() throws Exception {
		WorkstationTable table = onEdt(() -> new WorkstationTable(null));
		JDataEntryDialog dialog = openAdd(table);
		JWorkstation form = (JWorkstation) dialog.getPresentationObjectGeneric();
		onEdt(() -> {
			form.txtDescription.setText("Packing table");
			form.cmbBusinessUnit.setSelectedItemByID(1);
			form.cmbPlantDepartment.setSelectedItemByID(1);
			return null;
		});
		assertEquals(form.lblCode.getText(), refusedSave(dialog));
		onEdt(() -> {
			form.txtCode.setText("WS2");
			return null;
		});
		// a saved workstation takes effect after a restart, as the user is told
		String restart = ABSResourceBundle.getBundle("Workstation_Res").getString("msgActionSave");
		assertEquals(restart, saveWithMessage(dialog));
		assertEquals("Packing table 1 1", server.query("select DESCRIPTION, BUSINESSUNIT_ID, PLANTDEPARTMENT_ID from WORKSTATION where CODE = 'WS2'"));
		assertEquals(restart, modifyWithMessage(table, "WS2", dialog, () -> form.txtDescription.setText("Packing table 2")));
		assertEquals("Packing table 2", server.query("select DESCRIPTION from WORKSTATION where CODE = 'WS2'"));
	}
}
