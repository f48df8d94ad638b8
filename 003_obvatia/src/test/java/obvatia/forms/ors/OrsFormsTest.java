package obvatia.forms.ors;

import static obvatia.forms.FormDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;

/**
 * The sterile-set forms against a started application server: a record is added through its table's dialog, found in
 * the table and changed; a mandatory field left empty is refused.
 */
class OrsFormsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "orstest",
				"insert into CARTTYPE (CARTTYPE_ID, CODE, CATEGORY, MAXVOLUME) values (100, 'BATCH', 2, 5)");
		clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void cartTypeIsAddedFoundChangedAndRefusedWithoutDescription() throws Exception {
		AtomicReference<CartTypeTable> table = new AtomicReference<CartTypeTable>();
		edt(() -> {
			table.set(new CartTypeTable(null));
			table.get().actionAdd();
		});
		JDataEntryDialog dialog = dialog(table.get());
		JABSPresentationObjectGeneric<?> po = po(dialog);
		edt(() -> {
			text(po, "txtCode", "OR1");
			text(po, "txtDescription", "OR cart");
			text(po, "txtMaxVolume", "12");
		});
		save(dialog);
		assertEquals("OR1 0 12", server.query("select CODE, CATEGORY, MAXVOLUME from CARTTYPE where CARTTYPE_ID <> 100"));

		edt(() -> {
			dialog.dispose();
			table.get().populate();
			selectRow(table.get(), 0, "OR1");
			table.get().actionModify();
			text(po, "txtDescription", "Sterile cart");
		});
		save(dialog);
		assertEquals("Sterile cart", server.query("select DESCRIPTION from CARTTYPE_DESC"));

		edt(() -> text(po, "txtDescription", ""));
		saveRefused(dialog);
		assertEquals("Sterile cart", server.query("select DESCRIPTION from CARTTYPE_DESC"));
		edt(dialog::dispose);
	}

	@Test
	void cartIsAddedFoundChangedAndRefusedWithoutNumber() throws Exception {
		AtomicReference<CartTable> table = new AtomicReference<CartTable>();
		edt(() -> {
			table.set(new CartTable(null));
			table.get().actionAdd();
		});
		JDataEntryDialog dialog = dialog(table.get());
		JABSPresentationObjectGeneric<?> po = po(dialog);
		edt(() -> {
			text(po, "txtCartNumber", "17");
			first(po, "cmbCartType");
		});
		save(dialog);
		assertEquals("17 1", server.query("select CARTNUMBER, PLANT_ID from CART"));

		edt(() -> {
			dialog.dispose();
			table.get().populate();
			selectRow(table.get(), 0, 17);
			table.get().actionModify();
			text(po, "txtCartNumber", "18");
		});
		save(dialog);
		assertEquals("18", server.query("select CARTNUMBER from CART"));

		edt(() -> text(po, "txtCartNumber", ""));
		saveRefused(dialog);
		assertEquals("18", server.query("select CARTNUMBER from CART"));
		edt(dialog::dispose);
	}
}
