/*
 * Starts a server seeded with one reader brand, its model and one antenna model, and opens a
 * client session. The tests drive the UHF table forms through the statically imported form driver
 * helpers: each table opens its add dialog, fields are filled on the EDT, the dialog is saved and
 * the result is checked by querying the database. After the table is repopulated, the same dialog
 * and form objects are reused for a modify. An emptied mandatory field must then make the save
 * refused and leave the stored value unchanged. The third test adds a second brand and removes it
 * again, so the other tests see only the seeded rows.
 */
package obvatia.forms.uhf;

import static obvatia.forms.FormDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import obvatia.bl.StartedServer;
import obvatia.forms.DataEntryDriver;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JDataEntryDialog;

/**
 * The UHF forms against a started application server: a concentrator, and a reader configuration with an antenna, are
 * added through their table's dialog, found in the table and changed; a mandatory field left empty is refused.
 */
class UhfFormsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		// Only one brand, one reader model and one antenna model exist, so picking the first entry
		// of a combo selects these rows, and the queries expect their ID 1.
		server = new StartedServer(install, "uhftest",
				"insert into UHFREADERBRAND (UHFREADERBRAND_ID, NAME) values (1, 'Impinj')",
				"insert into UHFREADERMODEL (UHFREADERMODEL_ID, UHFREADERBRAND_ID, NAME, MAXSENSITIVITY) values (1, 1, 'Speedway', -80)",
				"insert into UHFANTENNAMODEL (UHFANTENNAMODEL_ID, NAME, GAIN) values (1, 'Far field', 6)");
		clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void concentratorIsAddedFoundChangedAndRefusedWithoutHostName() throws Exception {
		AtomicReference<UHFConcentratorTable> table = new AtomicReference<UHFConcentratorTable>();
		edt(() -> {
			// The table is built and its add action run on the EDT; the dialog this opens is then
			// fetched from the table.
			table.set(new UHFConcentratorTable(null));
			table.get().actionAdd();
		});
		JDataEntryDialog dialog = dialog(table.get());
		JABSPresentationObjectGeneric<?> po = po(dialog);
		edt(() -> {
			text(po, "txtCode", "UHF1");
			text(po, "txtDescription", "Dock reader");
			text(po, "txtHostName", "uhfhost");
			text(po, "txtHttpPortNumber", "8080");
			// Picks the first plant offered in the combo.
			first(po, "cmbPlant");
		});
		save(dialog);
		// The expected text is the selected columns of the only row, separated by spaces.
		assertEquals("UHF1 Dock reader uhfhost 8080", server.query("select CODE, DESCRIPTION, HOSTNAME, HTTPPORTNUMBER from UHFCONCENTRATOR"));

		edt(() -> {
			dialog.dispose();
			// Repopulated after the dispose so the new row can be selected, then modified through
			// the same dialog and form objects used for the add.
			table.get().populate();
			selectRow(table.get(), 0, "UHF1");
			table.get().actionModify();
			text(po, "txtDescription", "Gate reader");
		});
		save(dialog);
		assertEquals("Gate reader", server.query("select DESCRIPTION from UHFCONCENTRATOR"));

		// the host name is mandatory
		edt(() -> text(po, "txtHostName", ""));
		saveRefused(dialog);
		// The refused save leaves the stored host name as it was.
		assertEquals("uhfhost", server.query("select HOSTNAME from UHFCONCENTRATOR"));
		edt(dialog::dispose);
	}


	@Test
	void readerIsAddedWithAnAntennaFoundChangedAndRefusedWithoutDescription() throws Exception {
		AtomicReference<UhfReaderConfigurationTable> table = new AtomicReference<UhfReaderConfigurationTable>();
		edt(() -> {
			table.set(new UhfReaderConfigurationTable(null));
			table.get().actionAdd();
		});
		JDataEntryDialog dialog = dialog(table.get());
		JABSPresentationObjectGeneric<?> po = po(dialog);
		// Read as a field declared on the reader form class, because the form object is a subclass
		// of it.
		UhfAntennaConfigurationTable antennas = (UhfAntennaConfigurationTable) field(JUhfReaderConfiguration.class, po, "antennasTable");
		edt(() -> {
			type(po, "txtDescription", "Dock reader");
			type(po, "txtIpAddress", "10.0.0.5");
			type(po, "txtPortNumber", "5084");
			((JComboBox<?>) DataEntryDriver.field(po, "cmbReaderModel")).setSelectedIndex(0);
			// Adding an antenna opens a second dialog from the antenna grid inside the reader
			// form.
			antennas.actionAdd();
		});
		// an antenna is added in the reader's grid and saved with the reader
		JDataEntryDialog antennaDialog = dialog(antennas);
		JABSPresentationObjectGeneric<?> antenna = po(antennaDialog);
		edt(() -> {
			((JABSSpinField) fieldOf(antenna, "spAntennaNumber")).setIntValue(2);
			first(antenna, "cmbAntennaModel");
			// The power is typed as 30 and the later query expects 3000 in TXPOWERACTUAL, so the
			// stored value is 100 times the typed one.
			text(antenna, "txtPower", "30");
		});
		save(antennaDialog);
		edt(antennaDialog::dispose);
		// The reader is saved after the antenna dialog, and the join query then confirms that the
		// antenna row belongs to the saved reader.
		save(dialog);
		// Plant 1 is expected even though this form picks no plant.
		assertEquals("Dock reader 10.0.0.5 5084 1 1", server.query("select DESCRIPTION, IPADDRESS, PORTNUMBER, PLANT_ID, UHFREADERMODEL_ID from UHFREADERCONFIGURATION"));
		assertEquals("2 1 3000", server.query("select a.ANTENNANUMBER, a.UHFANTENNAMODEL_ID, a.TXPOWERACTUAL from UHFANTENNACONFIGURATION a"
				+ " join UHFREADERCONFIGURATION r on r.UHFREADERCONFIGURATION_ID = a.UHFREADERCONFIGURATION_ID"));

		edt(() -> {
			dialog.dispose();
			table.get().populate();
			selectRow(table.get(), 4, "Dock reader");
			table.get().actionModify();
			type(po, "txtDescription", "Gate reader");
		});
		// The modified reader's antenna grid must already hold its one antenna before the save.
		assertEquals(1, antennas.getTableModel().getRowCount());
		save(dialog);
		assertEquals("Gate reader", server.query("select DESCRIPTION from UHFREADERCONFIGURATION"));
		// The antenna comes through the reader's modify unchanged.
		assertEquals("2", server.query("select ANTENNANUMBER from UHFANTENNACONFIGURATION"));

		edt(() -> type(po, "txtDescription", ""));
		saveRefused(dialog);
		assertEquals("Gate reader", server.query("select DESCRIPTION from UHFREADERCONFIGURATION"));
		edt(dialog::dispose);
	}

	@Test
	void readersModelIsChosenAmongTheModelsOfItsBrand() throws Exception {
		try (java.sql.Statement stmt = server.db.createStatement()) {
			// Inserted straight into the database rather than through a form, and deleted in the
			// finally block so the other tests keep finding a single brand and model.
			stmt.execute("insert into UHFREADERBRAND (UHFREADERBRAND_ID, NAME) values (2, 'Zebra')");
			stmt.execute("insert into UHFREADERMODEL (UHFREADERMODEL_ID, UHFREADERBRAND_ID, NAME, MAXSENSITIVITY) values (2, 2, 'FX9600', -82)");
		}
		try {
			AtomicReference<UhfReaderConfigurationTable> table = new AtomicReference<UhfReaderConfigurationTable>();
			edt(() -> {
				table.set(new UhfReaderConfigurationTable(null));
				table.get().actionAdd();
			});
			JDataEntryDialog dialog = dialog(table.get());
			JABSPresentationObjectGeneric<?> po = po(dialog);
			JComboBox<?> brands = (JComboBox<?>) fieldOf(po, "cmbReaderBrand");
			JComboBox<?> models = (JComboBox<?>) fieldOf(po, "cmbReaderModel");
			// the models follow the brand chosen
			obvatia.bl.uhf.UhfReaderBrand zebra = new obvatia.bl.uhf.UhfReaderBrand();
			zebra.setID(2);
			edt(() -> brands.setSelectedItem(zebra));
			java.util.ArrayList<String> offered = new java.util.ArrayList<String>();
			// Only entries of the model type are collected, so any other kind of entry in the
			// combo is left out of the comparison.
			for (int i = 0; i < models.getModel().getSize(); i++)
				if (models.getModel().getElementAt(i) instanceof obvatia.bl.uhf.UhfReaderModel)
					offered.add(((obvatia.bl.uhf.UhfReaderModel) models.getModel().getElementAt(i)).getName());
			assertEquals(java.util.List.of("FX9600"), offered);
			edt(dialog::dispose);
		} finally {
			try (java.sql.Statement stmt = server.db.createStatement()) {
				stmt.execute("delete from UHFREADERMODEL where UHFREADERMODEL_ID = 2");
				stmt.execute("delete from UHFREADERBRAND where UHFREADERBRAND_ID = 2");
			}
		}
	}

	/** Types the text into the reader form's field (the form is a subclass made by the reader's dialog). */
	private static void type(Object form, String name, String value) {
		((JTextComponent) DataEntryDriver.field(form, name)).setText(value);
	}

	private static Object fieldOf(Object owner, String name) {
		return DataEntryDriver.field(owner, name);
	}
}
