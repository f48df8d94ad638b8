package obvatia.forms.uhf;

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
 * The UHF forms against a started application server: a concentrator is added through its table's dialog, found in the
 * table and changed; a mandatory field left empty is refused.
 */
class UhfFormsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "uhftest");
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
			first(po, "cmbPlant");
		});
		save(dialog);
		assertEquals("UHF1 Dock reader uhfhost 8080", server.query("select CODE, DESCRIPTION, HOSTNAME, HTTPPORTNUMBER from UHFCONCENTRATOR"));

		edt(() -> {
			dialog.dispose();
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
		assertEquals("uhfhost", server.query("select HOSTNAME from UHFCONCENTRATOR"));
		edt(dialog::dispose);
	}

}
