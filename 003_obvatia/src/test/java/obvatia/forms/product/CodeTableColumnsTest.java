/*
 * Starts an application server once for all tests, seeded with one record per code table, and
 * opens a client session on it. Each test opens a code table from its menu item through FormDriver
 * and reads the table back as header=value strings with shownRows. Each result is compared with
 * the row that the seeded record should give. The install directory and the server are static and
 * shared by every test; the server is closed after the last one.
 */
package obvatia.forms.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.plant.Plant;
import obvatia.forms.FormDriver;
import obvatia.forms.delivery.DistrictTable;
import obvatia.forms.scan.QualityTestTypeTable;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;

/**
 * The code tables opened from their menu items list a record with the columns their tables lay out: code, description,
 * user and timestamp (machines, MRP codes, quality test types, districts), the sorting colours their colour, description and
 * number, and the provision groups their code, whether active, user, timestamp and (in the wide last column) description,
 * the contract types and contract amendment types their code, user, timestamp and (in the wide last column) description;
 * each column under its own header.
 */
public class CodeTableColumnsTest {

	/**
	 * JUnit fills this static directory once for the whole class, so the server installs into it
	 * and every fromMenu call reads from the same install.
	 */
	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		// Every record uses the same user 1 and timestamp, so expected rows differ only in code
		// and description; user 1 appears as ABSADM in the expected strings.
		server = new StartedServer(install, "codetablecolumns",
				"insert into MACHINE (MACHINE_ID, PLANT_ID, CODE, DESCRIPTION, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (900, 1, 'W1', 'Washer one', 'Y', 1, TIMESTAMP '2026-01-05 10:00:00')",
				"insert into MRPCODE (MRPCODE_ID, CODE, DESCRIPTION, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (900, 'M1', 'Weekly', 'Y', 1, TIMESTAMP '2026-01-05 10:00:00')",
				"insert into QUALITYTESTTYPE (QUALITYTESTTYPE_ID, CODE, SYSTEMUSER_ID, TIMESTAMP) values (900, 'VIS', 1, TIMESTAMP '2026-01-05 10:00:00')",
				"insert into QUALITYTESTTYPE_DESC (QUALITYTESTTYPE_ID, LANGUAGE_ID, DESCRIPTION) values (900, 1, 'Visual check')",
				"insert into SORTINGCOLOR (SORTINGCOLOR_ID, COLOR, DESCRIPTION, COLORNUMBER, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (900, '#FF0000', 'Red', '7', 1, TIMESTAMP '2026-01-05 10:00:00')",
				"insert into DISTRICT (DISTRICT_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) values (900, 'N', 'North', 1, TIMESTAMP '2026-01-05 10:00:00')",
				"insert into PROVISIONGROUP (PROVISIONGROUP_ID, CODE, DESCRIPTION, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (900, 'PG1', 'Hospital linen', 'N', 1, TIMESTAMP '2026-01-05 10:00:00')",
				"insert into CONTRACTTYPE (CONTRACTTYPE_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) values (900, 'RENT', 'Rental', 1, TIMESTAMP '2026-01-05 10:00:00')",
				"insert into CONTRACTAMENDMENTTYPE (CONTRACTAMENDMENTTYPE_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (900, 'PRICE', 'Price change', 1, TIMESTAMP '2026-01-05 10:00:00')");
		// The client session is opened only after the server has started and before any form is
		// opened from a menu.
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void codeTablesListCodeDescriptionUserAndTimestamp() throws Exception {
		// A template row that the later checks adapt by replacement: replacing W1 with M1 and
		// Washer one with Weekly gives the MRP code row.
		String row = "Code=W1, Description=Washer one, System user=ABSADM, Timestamp=2026-01-05 10:00:00.0";
		FormDriver.fromMenu(server, install, "Machine", shown -> {
			JMachinesPerPlant machines = ((MachineForm) shown).presentation;
			// The machine table lists the machines of the selected plant, so plant 1, the PLANT_ID
			// of the seeded machine, is selected on the event dispatch thread before the rows are
			// read.
			FormDriver.edt(() -> machines.cmbPlant.setSelectedItem(new Plant(1)));
			assertEquals(List.of(row), shownRows(machines.machineTable));
		});
		FormDriver.fromMenu(server, install, "MRPCodes",
				shown -> assertEquals(List.of(row.replace("W1", "M1").replace("Washer one", "Weekly")), shownRows((MRPCodesTable) shown)));
		FormDriver.fromMenu(server, install, "QualityTestType",
				shown -> assertEquals(List.of(row.replace("W1", "VIS").replace("Washer one", "Visual check")), shownRows((QualityTestTypeTable) shown)));
		FormDriver.fromMenu(server, install, "District",
				shown -> assertEquals(List.of(row.replace("W1", "N").replace("Washer one", "North")), shownRows((DistrictTable) shown)));
		// The colour column shows a Color, so the stored '#FF0000' is compared with Color.RED's
		// string form, and the number '7' appears as 7.
		FormDriver.fromMenu(server, install, "SortingColor", shown -> assertEquals(
				List.of("Color code=" + Color.RED + ", Description=Red, Color number=7"), shownRows((SortingColorTable) shown)));
	}

	@Test
	void provisionGroupsListCodeActiveUserTimestampAndDescription() throws Exception {
		// ACTIVE 'N' appears as false, and the description comes last, after the timestamp.
		FormDriver.fromMenu(server, install, "ProvisionGroup", shown -> assertEquals(
				List.of("Code=PG1, Active=false, System user=ABSADM, Timestamp=2026-01-05 10:00:00.0, Description=Hospital linen"),
				shownRows((ProvisionGroupTable) shown)));
	}

	@Test
	void contractTypesAndAmendmentTypesListCodeUserTimestampAndDescription() throws Exception {
		String row = "Code=RENT, System user=ABSADM, Timestamp=2026-01-05 10:00:00.0, Description=Rental";
		// Both contract tables are read through the base panel type, which is enough for
		// shownRows.
		FormDriver.fromMenu(server, install, "ContractType", shown -> assertEquals(List.of(row), shownRows((JABSTablePanel) shown)));
		FormDriver.fromMenu(server, install, "ContractAmendmentType",
				shown -> assertEquals(List.of(row.replace("RENT", "PRICE").replace("Rental", "Price change")), shownRows((JABSTablePanel) shown)));
	}

	/** @return each row of the table as its shown columns give it: header=value, separated by a comma */
	public static List<String> shownRows(JABSTablePanel panel) throws Exception {
		ArrayList<String> rows = new ArrayList<String>();
		// The row count, the headers and the values are all read in one task on the event dispatch
		// thread.
		FormDriver.edt(() -> {
			JABSTable table = panel.getTable();
			for (int row = 0; row < table.getRowCount(); row++) {
				StringBuilder sb = new StringBuilder();
				// Only the columns in the column model are iterated, so a column removed from it
				// does not appear; the first column gets no separator and each header is cast to
				// ABSHeaderValue for its column name.
				for (int col = 0; col < table.getColumnCount(); col++)
					sb.append(col == 0 ? "" : ", ").append(((JABSTable.ABSHeaderValue) table.getColumnModel().getColumn(col).getHeaderValue()).getColumnName())
							.append('=').append(table.getValueAt(row, col));
				rows.add(sb.toString());
			}
		});
		return rows;
	}
}
