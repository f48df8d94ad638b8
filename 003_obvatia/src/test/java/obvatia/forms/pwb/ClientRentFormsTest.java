package obvatia.forms.pwb;

import static obvatia.forms.FormDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;
import obvatia.forms.DataEntryDriver;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;

/**
 * A resident's rent lines in the rent tab of the client form (module PWBRENT: the test answers the module as held for
 * the form, which then builds the tab itself), against a started server: a new resident of a care home with two rents
 * starts with a line of each, takes an adjustment before it is saved, and is stored (and stored again) with its lines,
 * which the tab sums per product; an adjustment deleted before the resident is saved is not stored.
 */
class ClientRentFormsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "clientrentforms", PwbFormsTest.careHome(
				"update CUSTOMERRESIDENTIALSETTINGS set RENTFORCLIENTS = 1 where CUSTOMER_ID = 6",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (10, 'SHIRT'), (11, 'TOWEL')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (10, 'M')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (12, 'FOLD')",
				// the care home's two rents
				"insert into RESIDENTIALRENT (RESIDENTIALRENT_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STARTDATE) values "
						+ "(1, 6, 10, 10, 12, date '2020-01-01'), (2, 6, 11, 10, 12, date '2020-01-01')",
				"insert into REASONCODE (REASONCODE_ID, CODE) values (5, 'MORE')"));
		clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void newResidentIsStoredWithItsRentLinesSummedInTheRentTab() throws Exception {
		JDataEntryDialog dialog = newResident("Jansen");
		ClientRentTable rent = rentTab(dialog);
		assertEquals("SHIRT 0, TOWEL 0", cells(rent, 0, 3));

		// two shirts more from today, before the resident is saved
		edt(() -> {
			selectRow(rent, 0, "SHIRT");
			rent.actionAdd();
		});
		JDataEntryDialog adjustment = dialog(rent);
		adjust(adjustment, 0, 2);
		edt(adjustment::dispose);
		assertEquals("", server.query("select QUANTITY from CLIENTRENTADJUSTMENT"));
		assertEquals("SHIRT 2, TOWEL 0", cells(rent, 0, 3));

		save(dialog);
		save(dialog);
		assertEquals("10 0, 10 2, 11 0", stored("Jansen"));
		assertEquals("SHIRT 2, TOWEL 0", cells(rent, 0, 3));
		edt(dialog::dispose);
	}

	/** An adjustment from tomorrow added to a new resident's line and deleted again before the resident is saved is not stored. */
	@Test
	void adjustmentDeletedBeforeTheNewResidentIsSavedIsNotStored() throws Exception {
		JDataEntryDialog dialog = newResident("Bakker");
		ClientRentTable rent = rentTab(dialog);
		edt(() -> {
			selectRow(rent, 0, "SHIRT");
			rent.actionModify();
		});
		JABSPresentationObjectGeneric<?> shirt = po(dialog(rent));
		ClientRentAdjustmentsTable adjustments = DataEntryDriver.<ClientRentAdjustmentsTable>field(shirt, "dataTable");
		edt(adjustments::actionAdd);
		JDataEntryDialog adjustment = dialog(adjustments);
		adjust(adjustment, 1, 3);
		edt(adjustment::dispose);
		assertEquals("0, 3", cells(adjustments, 2));
		edt(() -> selectRow(adjustments, 2, 3));
		SwingUtilities.invokeLater(adjustments::actionDelete);
		JOptionPane ask = waitForPane();
		SwingUtilities.invokeAndWait(() -> ask.setValue(JOptionPane.YES_OPTION));
		assertEquals("0", cells(adjustments, 2));
		edt(dialog(rent)::dispose);

		save(dialog);
		assertEquals("10 0, 11 0", stored("Bakker"));
		edt(dialog::dispose);
	}

	/** A stored resident's stored adjustment, opened with Modify from the adjustments of its line, shows its quantity. */
	@Test
	void storedAdjustmentOpensWithItsQuantity() throws Exception {
		JDataEntryDialog dialog = newResident("Visser");
		ClientRentTable rent = rentTab(dialog);
		edt(() -> {
			selectRow(rent, 0, "SHIRT");
			rent.actionAdd();
		});
		adjust(dialog(rent), 0, 4);
		edt(dialog(rent)::dispose);
		save(dialog);
		edt(() -> {
			selectRow(rent, 0, "SHIRT");
			rent.actionModify();
		});
		ClientRentAdjustmentsTable adjustments = DataEntryDriver.<ClientRentAdjustmentsTable>field(po(dialog(rent)), "dataTable");
		edt(() -> {
			selectRow(adjustments, 2, 4);
			adjustments.actionModify();
		});
		assertEquals(4, DataEntryDriver.<JABSNumberTextField>field(po(dialog(adjustments)), "txtQuantity").getValue());
		edt(dialog(adjustments)::dispose);
		edt(dialog(rent)::dispose);
		edt(dialog::dispose);
	}

	/** @return the client form's dialog on a new resident of the care home, named, in a room, with its rent tab */
	static JDataEntryDialog newResident(String name) throws Exception {
		ClientTable table = PwbFormsTest.residents();
		edt(table::actionAdd);
		JDataEntryDialog dialog = dialog(table);
		JClient client = (JClient) po(dialog);
		edt(() -> {
			// the module held: the form builds the rent tab for the care home and starts the new resident with its rents
			client.hasPWBRENT = true;
			client.setCustomer(DataEntryDriver.<Customer>field(client, "customer"));
			dialog.actionAdd();
			PwbFormsTest.nameAndRoom(client, name);
		});
		return dialog;
	}

	static ClientRentTable rentTab(JDataEntryDialog dialog) throws Exception {
		return (ClientRentTable) field(JClient.class, po(dialog), "clientRentTable");
	}

	/** Saves the adjustment dialog with the quantity from the day that many days from today. */
	static void adjust(JDataEntryDialog adjustment, int days, int quantity) throws Exception {
		JABSPresentationObjectGeneric<?> line = po(adjustment);
		edt(() -> {
			DataEntryDriver.<JABSDateField>field(line, "dfAdjustmentDate").setDate(new Date(System.currentTimeMillis() + days * 86400000L));
			DataEntryDriver.<JABSNumberTextField>field(line, "txtQuantity").setValue(quantity);
			first(line, "cmbReasonCode");
		});
		save(adjustment);
	}

	/** @return the product and quantity of each stored rent line of the client of that name */
	static String stored(String name) throws Exception {
		return server.query("select A.PRODUCT_ID, A.QUANTITY from CLIENTRENTADJUSTMENT A join CLIENT C on C.CLIENT_ID = A.CLIENT_ID where C.NAME = '"
				+ name + "' order by A.PRODUCT_ID, A.QUANTITY");
	}

	/** @return each row of the grid as the cells of the columns, the rows sorted */
	static String cells(JABSTablePanel grid, int... columns) throws Exception {
		return DataEntryDriver.onEdt(() -> {
			ArrayList<String> rows = new ArrayList<String>();
			for (int row = 0; row < grid.getTableModel().getRowCount(); row++) {
				ArrayList<String> cells = new ArrayList<String>();
				for (int column : columns)
					cells.add(String.valueOf(grid.getTableModel().getValueAt(row, column)));
				rows.add(String.join(" ", cells));
			}
			Collections.sort(rows);
			return String.join(", ", rows);
		});
	}
}
