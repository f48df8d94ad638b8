package obvatia.forms;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;

/**
 * First-commit grids whose model was written since show their rows' own values in the columns they lay out, not who
 * saved each row and when: opened from the clerk's menu against a started server over seeded records.
 */
class RowValuesGridsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "rowvalues",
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

	/** @return the cells of the table's first row, in the columns the table lays out */
	static String firstRow(JTable table) throws Exception {
		return onEdt(() -> {
			StringBuilder row = new StringBuilder();
			for (int c = 0; c < table.getColumnCount(); c++)
				row.append(c == 0 ? "" : " | ").append(table.getValueAt(0, c));
			return row.toString();
		});
	}

	/** The modification groups list a group's code and description; the user defined reports a report's description and file. */
	@Test
	void codeAndDescriptionGridsShowTheirRecords() throws Exception {
		FormDriver.fromMenu(server, install, "ModificationGroup", form -> assertEquals("MG1 | Sleeves", firstRow(((JABSTablePanel) form).getTable())));
		FormDriver.fromMenu(server, install, "UserDefinedReport", form -> assertEquals("Monthly sales | sales.rpt", firstRow(((JABSTablePanel) form).getTable())));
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
			assertEquals("1001 | Acme Care", firstRow(customers.getTable()));
		});
	}
}
