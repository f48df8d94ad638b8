package obvatia.forms;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.onEdt;
import static obvatia.forms.GridColumnsTest.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;

/**
 * Grids opened from their menu items in a clerk's client show the values of their rows in the columns the first-commit
 * tables lay out, not only who saved each row and when: a language, a SIC code and a transaction type their code and
 * description, a competitor added in the grid its code and description, a purge configuration its plant, the weeks
 * kept and its purge table after a refresh; modification groups and user defined reports, and a general user
 * instruction's customers, theirs.
 */
class AuditGridsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "auditgrids",
				"insert into SICCODE (SICCODE_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) values (1, '7211', 'Power laundries', 1, CURRENT_TIMESTAMP)",
				"insert into TRANSACTIONTYPE_DESC (TRANSACTIONTYPE_ID, LANGUAGE_ID, DESCRIPTION) values (18, 1, 'Back to stock')",
				"insert into PURGETABLE (PURGETABLE_ID, DESCRIPTION) values (1, 'Scans')",
				"insert into PURGEPLANTCONFIG (PURGEPLANTCONFIG_ID, PLANT_ID, PURGETABLE_ID, NUMBEROFWEEKSTOKEEP, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (1, 1, 1, 26, 1, CURRENT_TIMESTAMP)",
				"insert into MODIFICATIONGROUP (MODIFICATIONGROUP_ID, CODE, SYSTEMUSER_ID, TIMESTAMP) values (900, 'MG1', 1, CURRENT_TIMESTAMP)",
				"insert into MODIFICATIONGROUP_DESC (MODIFICATIONGROUP_ID, LANGUAGE_ID, DESCRIPTION) values (900, 1, 'Sleeves')",
				"insert into USERDEFINEDREPORT (USERDEFINEDREPORT_ID, DESCRIPTION, RPTFILENAME, USEASINVOICEAPPENDIX, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (901, 'Monthly sales', 'sales.rpt', 'N', 1, CURRENT_TIMESTAMP)",
				"insert into USERGROUPPERUSERDEFINEDRPT (USERDEFINEDREPORT_ID, USERGROUP_ID) values (901, 1)",
				"insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER, ACTIVE, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (902, 'Acme Care', 1001, 'Y', 1, 1)",
				"insert into GENERALUSERINSTRUCTION (GENERALUSERINSTRUCTION_ID, CODE, DATEACTIVE, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (903, 'GUI1', DATE '2025-01-01', 1, CURRENT_TIMESTAMP)",
				"insert into GENERALUSERINSTRUCTION_DESC (GENERALUSERINSTRUCTION_ID, LANGUAGE_ID, DESCRIPTION) values (903, 1, 'Count twice')",
				"insert into GENERALUSERINSTRUCTIONPERCUST (GENERALUSERINSTRUCTIONPERCUST_ID, GENERALUSERINSTRUCTION_ID, CUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (904, 903, 902, 1, CURRENT_TIMESTAMP)");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** @return the values the grid of the menu item shows in its first row */
	static String firstRow(String code) throws Exception {
		String[] row = new String[1];
		FormDriver.fromMenu(server, install, code, form -> row[0] = shown((JABSTablePanel) form, 0));
		return row[0];
	}

	@Test
	void codeDescriptionGridsShowTheirRows() throws Exception {
		assertEquals("en|English|", firstRow("Language"));
		assertEquals("7211|Power laundries|", firstRow("SicCode"));
		assertEquals("18|Back to stock|", firstRow("TransactionType"));
		assertEquals("MG1|Sleeves|", firstRow("ModificationGroup"));
		assertEquals("Monthly sales|sales.rpt|", firstRow("UserDefinedReport"));
		FormDriver.fromMenu(server, install, "Competitor", form -> {
			JABSTablePanel competitors = (JABSTablePanel) form;
			RecordKindsFormsTest.addCodeAndDescription(competitors, "RIV", "Rival Linen");
			DataEntryDriver.onEdt(() -> {
				competitors.populate();
				return null;
			});
			assertEquals("RIV|Rival Linen|", shown(competitors, 0));
		});
	}

	@Test
	void purgeConfigurationShowsItsPlantWeeksAndTable() throws Exception {
		assertEquals("MAIN|26|Scans|", firstRow("PurgePlantConfig"));
	}

	/** A general user instruction opened with Modify lists in its tab "In use by" the number and name of its customer. */
	@Test
	void generalUserInstructionListsItsCustomers() throws Exception {
		FormDriver.fromMenu(server, install, "GeneralUserInstruction", form -> {
			JABSTablePanel instructions = (JABSTablePanel) form;
			JDataEntryDialog dialog = onEdt(() -> {
				instructions.getTable().setRowSelectionInterval(0, 0);
				instructions.actionModify();
				return (JDataEntryDialog) instructions.getDataEntryFormIC();
			});
			JABSTablePanel customers = field(dialog.getPresentationObjectGeneric(), "customersTable");
			assertEquals("1001|Acme Care|", shown(customers, 0));
		});
	}
}
