/*
 * Drives the sterile-set forms of the client against one application server started for the whole
 * class, and checks each result with SQL on that server's database. Each test builds its form on
 * the Swing event thread through edt, fills fields by name, saves, and then queries the tables
 * directly. The server and database are shared by all tests, and JUnit does not fix their order.
 * So tests that seed extra rows delete them in a finally block, and several queries read a whole
 * table on the assumption that only their own row is there. Dialogs that stay up while a click
 * runs are clicked from a queued event and found by polling the open windows.
 */
package obvatia.forms.ors;

import static obvatia.forms.FormDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.nio.file.Path;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.ors.CartInfo;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.Sterilizer;
import obvatia.dto.ors.DTOORPackStatusControlLabels;
import obvatia.forms.scan.CompleteTreatmentBatchDialog;
import obvatia.forms.scan.ExecuteTreatmentBatchJobDialog;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.SelectionCriteria;

/**
 * The sterile-set forms against a started application server: a record is added through its table's dialog, found in
 * the table and changed; a mandatory field left empty is refused; a cleanroom batch is started on an available cart; a cart
 * is confirmed as sterilized.
 */
class OrsFormsTest {

	/**
	 * JUnit fills this static directory once before start runs; the server installs into it, and
	 * fromMenu is handed it again.
	 */
	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		// Seeds cart type BATCH with id 100 for the cart tests, and moves workstation 1 into plant
		// department 30; the cleanroom batch test later expects both 30 and workstation 1 on the
		// stored batch.
		server = new StartedServer(install, "orstest",
				"insert into CARTTYPE (CARTTYPE_ID, CODE, CATEGORY, MAXVOLUME) values (100, 'BATCH', 2, 5)",
				"insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE, DESCRIPTION) values (30, 1, 'CR', 'Cleanroom')",
				"update WORKSTATION set PLANTDEPARTMENT_ID = 30 where WORKSTATION_ID = 1");
		clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void cartTypeIsAddedFoundChangedAndRefusedWithoutDescription() throws Exception {
		// The table is made inside the edt lambda, so an AtomicReference carries it back to the
		// test thread.
		AtomicReference<CartTypeTable> table = new AtomicReference<CartTypeTable>();
		edt(() -> {
			table.set(new CartTypeTable(null));
			table.get().actionAdd();
		});
		// dialog looks up the data entry dialog that actionAdd opened on the table, and po gives
		// its presentation object, whose fields are then set by name.
		JDataEntryDialog dialog = dialog(table.get());
		JABSPresentationObjectGeneric<?> po = po(dialog);
		edt(() -> {
			text(po, "txtCode", "OR1");
			text(po, "txtDescription", "OR cart");
			text(po, "txtMaxVolume", "12");
		});
		save(dialog);
		// The seeded BATCH type is excluded by its id; CATEGORY reads 0 because no category is
		// chosen.
		assertEquals("OR1 0 12", server.query("select CODE, CATEGORY, MAXVOLUME from CARTTYPE where CARTTYPE_ID <> 100"));

		// The same dialog and po are used again after dispose, so the test relies on actionModify
		// reopening the record in that dialog instance; populate reloads the table so the new OR1
		// row can be selected.
		edt(() -> {
			dialog.dispose();
			table.get().populate();
			selectRow(table.get(), 0, "OR1");
			table.get().actionModify();
			text(po, "txtDescription", "Sterile cart");
		});
		save(dialog);
		// The description is read from CARTTYPE_DESC, not CARTTYPE.
		assertEquals("Sterile cart", server.query("select DESCRIPTION from CARTTYPE_DESC"));

		// An emptied description must be refused, and the next query checks that the stored text
		// is unchanged.
		edt(() -> text(po, "txtDescription", ""));
		saveRefused(dialog);
		assertEquals("Sterile cart", server.query("select DESCRIPTION from CARTTYPE_DESC"));
		edt(dialog::dispose);
	}

	@Test
	void cartTypeShowsItsCarts() throws Exception {
		try (Statement stmt = server.db.createStatement()) {
			// min(STATUS_ID) gives the cart a status id that exists in STATUS without naming one.
			stmt.execute("insert into CART (CART_ID, PLANT_ID, CARTNUMBER, CARTTYPE_ID, STATUS_ID) select 900, 1, 55, 100, min(STATUS_ID) from STATUS");
		}
		try {
			// the batch cart type opened from its table: its carts below its fields
			AtomicReference<CartTypeTable> table = new AtomicReference<CartTypeTable>();
			edt(() -> {
				table.set(new CartTypeTable(null));
				table.get().populate();
				selectRow(table.get(), 0, "BATCH");
				table.get().actionModify();
			});
			JDataEntryDialog dialog = dialog(table.get());
			// field reads the cartsTable member declared in JCartType by name from the dialog's
			// presentation object.
			CartsTable carts = (CartsTable) field(JCartType.class, po(dialog), "cartsTable");
			// The grid holds just cart 900, showing its number 55 in model column 0.
			assertEquals("1 55", carts.getTableModel().getRowCount() + " " + carts.getTableModel().getValueAt(0, 0));
			edt(dialog::dispose);
		} finally {
			// Deleted in finally so that other tests which read all of CART still see only their
			// own cart.
			try (Statement stmt = server.db.createStatement()) {
				stmt.execute("delete from CART where CART_ID = 900");
			}
		}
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
			// first picks whichever cart type the combo lists first; the checks below look only at
			// number and plant.
			first(po, "cmbCartType");
		});
		save(dialog);
		// PLANT_ID reads 1 although the test sets no plant.
		assertEquals("17 1", server.query("select CARTNUMBER, PLANT_ID from CART"));

		edt(() -> {
			dialog.dispose();
			table.get().populate();
			// The cart number is matched as the integer 17, unlike the codes matched as text in
			// the other tests.
			selectRow(table.get(), 0, 17);
			table.get().actionModify();
			text(po, "txtCartNumber", "18");
		});
		save(dialog);
		assertEquals("18", server.query("select CARTNUMBER from CART"));

		// A cart without a number is refused, and 18 stays stored.
		edt(() -> text(po, "txtCartNumber", ""));
		saveRefused(dialog);
		assertEquals("18", server.query("select CARTNUMBER from CART"));
		edt(dialog::dispose);
	}

	@Test
	void sterilizerIsAddedFoundChangedAndRefusedWithoutCode() throws Exception {
		AtomicReference<SterilizerTable> table = new AtomicReference<SterilizerTable>();
		edt(() -> {
			table.set(new SterilizerTable());
			table.get().actionAdd();
		});
		JDataEntryDialog dialog = dialog(table.get());
		JABSPresentationObjectGeneric<?> po = po(dialog);
		edt(() -> {
			text(po, "txtCode", "ST1");
			text(po, "txtDescription", "Autoclave");
		});
		save(dialog);
		// PLANT_ID reads 1 although no plant was entered.
		assertEquals("ST1 Autoclave 1", server.query("select CODE, DESCRIPTION, PLANT_ID from STERILIZER"));

		edt(() -> {
			dialog.dispose();
			table.get().populate();
			selectRow(table.get(), 0, "ST1");
			table.get().actionModify();
			text(po, "txtDescription", "Steam autoclave");
		});
		save(dialog);
		assertEquals("Steam autoclave", server.query("select DESCRIPTION from STERILIZER"));

		// Here the code, not the description, is emptied, and the query checks that ST1 is still
		// stored.
		edt(() -> text(po, "txtCode", ""));
		saveRefused(dialog);
		assertEquals("ST1", server.query("select CODE from STERILIZER"));
		edt(dialog::dispose);
	}

	@Test
	void cleanroomBatchIsStartedOnAnAvailableCart() throws Exception {
		try (Statement stmt = server.db.createStatement()) {
			// Status 2201 is the status that cartIsConfirmedAsSterilized expects a cart to return
			// to after sterilization.
			stmt.execute("insert into CART (CART_ID, PLANT_ID, CARTNUMBER, CARTTYPE_ID, STATUS_ID) values (200, 1, 5, 100, 2201)");
			// washing process 60 runs on machine 62 of the plant, whose type is allowed on cleanroom batches, with compartment 63
			stmt.execute("insert into WASHINGPROCESS (WASHINGPROCESS_ID, CODE) values (60, 'WP')");
			stmt.execute("insert into MACHINETYPE (MACHINETYPE_ID, CODE, ALLOWONCLEANROOMBATCHES) values (61, 'MT', 'Y')");
			stmt.execute("insert into MACHINE (MACHINE_ID, CODE, MACHINETYPE_ID, PLANT_ID, ACTIVE) values (62, 'M1', 61, 1, 'Y')");
			stmt.execute("insert into MACHINECOMPARTMENT (MACHINECOMPARTMENT_ID, CODE, MACHINE_ID) values (63, 'C1', 62)");
			stmt.execute("insert into MACHINEWASHINGPROCESS (MACHINEWASHINGPROCESS_ID, MACHINE_ID, WASHINGPROCESS_ID) values (64, 62, 60)");
		}
		// the cart is taken away again, for the cart test
		try {
			AtomicReference<CleanroomBatchForm> form = new AtomicReference<CleanroomBatchForm>();
			edt(() -> {
				form.set(new CleanroomBatchForm(null));
				form.get().actionAdd();
			});
			// Kept as Object because first and text take it as it is; it is cast to
			// JCleanroomBatch only after the save.
			Object batch = field(CleanroomBatchForm.class, form.get(), "presentation");
			AtomicReference<Boolean> saved = new AtomicReference<Boolean>();
			edt(() -> {
				first(batch, "cmbCart");
				// the compartments offered are those of the washing process chosen
				first(batch, "cmbWashingProcess");
				first(batch, "cmbMachineCompartment");
				text(batch, "txtRemark", "First load");
				// actionSave's result leaves the event thread through saved and is asserted to be
				// true.
				saved.set(form.get().actionSave());
			});
			assertEquals(true, saved.get());
			// Traced: status 0, cart 200, business unit 1, plant department 30 and workstation 1
			// from start's update, the remark, process 60 and compartment 63. None of the unit,
			// department or workstation values was entered on the form.
			assertEquals("0 200 1 30 1 First load 60 63", server.query("select BATCHSTATUS, INTERNALCART_ID, BUSINESSUNIT_ID, PLANTDEPARTMENT_ID,"
					+ " CREATIONWORKSTATION_ID, REMARK, WASHINGPROCESS_ID, MACHINECOMPARTMENT_ID from CLEANROOMBATCH"));
			// shown again with the batch
			JCleanroomBatch po = (JCleanroomBatch) batch;
			// load fetches the batch by the id the save gave it; the fields are cleared first, so
			// the combo shows only what setCurrentObject restores.
			CleanroomBatch stored = po.load(po.getObject().getID());
			edt(() -> {
				po.clearAllFields();
				po.setCurrentObject(stored);
			});
			// The selected item's string form names compartment 63, which shows that the restored
			// batch reselects it.
			assertEquals("MachineCompartment[63]", String.valueOf(((JComboBox<?>) field(JCleanroomBatch.class, po, "cmbMachineCompartment")).getSelectedItem()));
			// the cart holds the batch
			assertEquals(server.query("select CLEANROOMBATCH_ID from CLEANROOMBATCH"), server.query("select CLEANROOMBATCH_ID from CART where CART_ID = 200"));
		} finally {
			try (Statement stmt = server.db.createStatement()) {
				stmt.execute("delete from CART where CART_ID = 200");
			}
		}
	}

	/** A closed batch, chosen in the cleanroom batch form, has its treatment executed and is completed. */
	@Test
	void closedBatchHasItsTreatmentExecutedAndIsCompleted() throws Exception {
		try (Statement stmt = server.db.createStatement()) {
			// Type 80 is not deleted afterwards, which is why the wash cycle test merges it
			// instead of inserting.
			stmt.execute("insert into TREATMENTTYPE (TREATMENTTYPE_ID, CODE, ACTIVE) values (80, 'STEAM', 'Y')");
			// Batch 710 is numbered 81 with status 1, and treatmentDialog picks it by those two
			// values.
			stmt.execute("insert into CLEANROOMBATCH (CLEANROOMBATCH_ID, CLEANROOMBATCHNUMBER, BATCHSTATUS, BUSINESSUNIT_ID, CREATIONDATE) "
					+ "values (710, 81, 1, 1, CURRENT_TIMESTAMP)");
			stmt.execute("update CLEANROOMBATCH set SYSTEMUSER_ID = 1, TIMESTAMP = CURRENT_TIMESTAMP where CLEANROOMBATCH_ID = 710");
		}
		try {
			AtomicReference<CleanroomBatchForm> form = new AtomicReference<CleanroomBatchForm>();
			edt(() -> form.set(new CleanroomBatchForm(null)));
			JCleanroomBatch po = (JCleanroomBatch) field(CleanroomBatchForm.class, form.get(), "presentation");
			// the treatment chosen is executed on the batch
			treatmentDialog(form.get(), po, "btnExecuteTreatment", ExecuteTreatmentBatchJobDialog.class, dlg -> {
				((JButton[]) field(ExecuteTreatmentBatchJobDialog.class, dlg, "btnDataObject"))[0].doClick();
				((JButton) field(ExecuteTreatmentBatchJobDialog.class, dlg, "btnOK")).doClick();
			});
			// After execution the batch carries treatment type 80 and still has status 1.
			assertEquals("80 1", server.query("select TREATMENTTYPE_ID, BATCHSTATUS from CLEANROOMBATCH where CLEANROOMBATCH_ID = 710"));
			treatmentDialog(form.get(), po, "btnCompleteBatch", CompleteTreatmentBatchDialog.class,
					dlg -> ((JButton) field(CompleteTreatmentBatchDialog.class, dlg, "btnCompleteBatch")).doClick());
			// Completing sets status 2 and fills a completion date, which the query turns into
			// true.
			assertEquals("2 true", server.query("select BATCHSTATUS, COMPLETIONDATE is not null from CLEANROOMBATCH where CLEANROOMBATCH_ID = 710"));
		} finally {
			try (Statement stmt = server.db.createStatement()) {
				// Batch 710 is deleted so the wash cycle test can insert its own batch with the
				// same id.
				stmt.execute("delete from CLEANROOMBATCH where CLEANROOMBATCH_ID = 710");
			}
		}
	}

	/** Chooses batch 81 in the form, presses the button and acts in the dialog it opens. */
	private void treatmentDialog(CleanroomBatchForm form, JCleanroomBatch po, String button, Class<?> dialogType, MenuJob job) throws Exception {
		// Only id 710 and number 81 are set; the search field is given this object, and then Enter
		// is pressed on the form.
		CleanroomBatch chosen = new CleanroomBatch(710);
		chosen.setCleanRoomBatchNumber(81);
		edt(() -> {
			po.srfBatch.setPersistentObject(chosen);
			form.actionEnterPressed();
		});
		JButton btn = (JButton) field(JCleanroomBatch.class, po, button);
		assertEquals(true, btn.isEnabled());
		// The click is queued instead of run through edt, so the test thread is not held while the
		// dialog it opens stays up.
		SwingUtilities.invokeLater(btn::doClick);
		Window dialog = null;
		// Polls up to 100 times, 100 ms apart (about 10 seconds), for a showing window of the
		// requested dialog type; the last match in a pass wins.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (dialogType.isInstance(w) && w.isShowing())
					dialog = w;
		}
		// A separate final variable is needed because the lambda cannot capture dialog, which is
		// reassigned in the loop.
		Window shownDialog = dialog;
		edt(() -> {
			// The job may throw checked exceptions, so they are wrapped to let it run inside the
			// edt lambda.
			try {
				job.run(shownDialog);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// This empty task is queued after the events the job's clicks raised. The other tests
		// query the database right after edt returns, so edt evidently waits for its task, which
		// means those events are handled before the caller's checks.
		edt(() -> {
		});
	}

	/** The cleanroom batch packing, from its menu item, lists the business unit's batches that are ready to be packed (status 7 or 8). */
	@Test
	void cleanroomBatchPackingListsTheBatchesToPackFromItsMenuItem() throws Exception {
		try (Statement stmt = server.db.createStatement()) {
			// Batch 77 with status 7 should be listed, and batch 78 with status 3 should not, so
			// the grid must hold exactly one row.
			stmt.execute("insert into CLEANROOMBATCH (CLEANROOMBATCH_ID, CLEANROOMBATCHNUMBER, BATCHSTATUS, BUSINESSUNIT_ID) values (700, 77, 7, 1)");
			stmt.execute("insert into CLEANROOMBATCH (CLEANROOMBATCH_ID, CLEANROOMBATCHNUMBER, BATCHSTATUS, BUSINESSUNIT_ID) values (701, 78, 3, 1)");
		}
		// the batches are taken away again, for the batch test
		try {
			// fromMenu opens the form as its menu item does and hands it to the lambda.
			fromMenu(server, install, "CleanroomBatchPacking", menuForm -> {
				CleanroomBatchPackingTable table = (CleanroomBatchPackingTable) field(CleanroomBatchPackingForm.class, menuForm, "contentsTable");
				AtomicReference<String> rows = new AtomicReference<String>();
				// Row count and first cell are read on the event thread; "1 77" shows that the
				// status 3 batch is left out.
				edt(() -> rows.set(table.getTableModel().getRowCount() + " " + table.getTableModel().getValueAt(0, 0)));
				assertEquals("1 77", rows.get());
			});
		} finally {
			try (Statement stmt = server.db.createStatement()) {
				stmt.execute("delete from CLEANROOMBATCH where CLEANROOMBATCH_ID in (700, 701)");
			}
		}
	}

	@Test
	void cartIsConfirmedAsSterilized() throws Exception {
		// pack 300 (status OR 20) on cart 210 (in use); the cart and the sterilizer are taken away again, for the other tests
		try (Statement stmt = server.db.createStatement()) {
			// PARENTPRODUCT_ID points at product 3 itself.
			stmt.execute("insert into PRODUCT (PRODUCT_ID, CODE, PARENTPRODUCT_ID, MODEL) values (3, 'SET', 3, 'N')");
			stmt.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (4, 'S4', 'N', 'N')");
			// Pack 300 starts with status 420 and stay 340; confirm later expects status 430 with
			// the stay unchanged.
			stmt.execute("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, STAY_ID, POOLITEM, BUSINESSUNIT_ID, PRODUCT_ID, SIZEDEFINITION_ID) "
					+ "values (300, 'P300', 420, 340, 1, 1, 3, 4)");
			stmt.execute("insert into UNIQUEORPACK (UNIQUEITEM_ID) values (300)");
			stmt.execute("insert into CART (CART_ID, PLANT_ID, CARTNUMBER, CARTTYPE_ID, STATUS_ID) values (210, 1, 21, 100, 2202)");
			// This link puts pack 300 on cart 210, and confirm expects the link to be gone
			// afterwards.
			stmt.execute("insert into UNIQUEORPACKCART (UNIQUEITEM_ID, CART_ID) values (300, 210)");
			stmt.execute("insert into STERILIZER (STERILIZER_ID, CODE, PLANT_ID, BUSINESSUNIT_ID) values (40, 'AC', 1, 1)");
		}
		try {
			// The steps and checks live in confirm, so the cleanup below runs even when one of
			// them fails.
			confirm();
		} finally {
			try (Statement stmt = server.db.createStatement()) {
				stmt.execute("delete from CART where CART_ID = 210");
				stmt.execute("delete from STERILIZER where STERILIZER_ID = 40");
			}
		}
	}

	@Test
	void aLabelRowOfThePackStatusControlOpensWithItsCountsAndOrders() throws Exception {
		AtomicReference<ORPackStatusControlForm> form = new AtomicReference<ORPackStatusControlForm>();
		edt(() -> form.set(new ORPackStatusControlForm(null)));
		ORPackStatusControlLabelsTable labels = (ORPackStatusControlLabelsTable) field(JORPackStatusControl.class,
				field(ORPackStatusControlForm.class, form.get(), "presentation"), "labelsTable");
		// a row of the labels tab: the pack with 3 ordered, 1 labelled, 2 assembled and 4 sterilized
		DTOORPackStatusControlLabels row = new DTOORPackStatusControlLabels();
		row.setProductCode("OKSET");
		row.setProductDescription("OR set");
		row.setOrdered(3);
		row.setLabels(1);
		row.setAssembled(2);
		row.setSterilized(4);
		edt(() -> {
			// The row goes straight into the model instead of being loaded from the server, and is
			// then selected by its code and opened with Modify.
			labels.getTableModel().setDataArray(new java.util.ArrayList<Object>(java.util.List.of(row)));
			selectRow(labels, 0, "OKSET");
			labels.actionModify();
		});
		JABSPresentationObjectGeneric<?> orders = po(dialog(labels));
		// txtPack joins the product code and description with " | ".
		assertEquals("OKSET | OR set", ((javax.swing.text.JTextComponent) field(JORPackStatusControlShowOrders.class, orders, "txtPack")).getText());
		// The expected 7 equals 1 labelled + 2 assembled + 4 sterilized; the 3 ordered are not
		// part of it.
		assertEquals("7", ((javax.swing.text.JTextComponent) field(JORPackStatusControlShowOrders.class, orders, "txtTotalAvailable")).getText());
		assertEquals(3, orders.getMode());
		// dialog(labels) is looked up again to dispose the same dialog.
		edt(dialog(labels)::dispose);
	}

	@Test
	void theDayOfThePackStatusControlEndsAtItsLastMillisecond() throws Exception {
		AtomicReference<ORPackStatusControlForm> form = new AtomicReference<ORPackStatusControlForm>();
		edt(() -> form.set(new ORPackStatusControlForm(null)));
		JORPackStatusControl presentation = (JORPackStatusControl) field(ORPackStatusControlForm.class, form.get(), "presentation");
		// the day 2026-03-03: a pack stamped at 23:59:59.500 of that day is in it
		SelectionCriteria sc = new SelectionCriteria();
		// With three arguments, the end of the day is the second condition added to the criteria,
		// set at the day's last millisecond.
		presentation.setCondition(java.sql.Date.valueOf("2026-03-03"), "orPackLabelGeneratedDate", sc);
		assertEquals(Timestamp.valueOf("2026-03-03 23:59:59.999"), sc.getConditions().get(1).value);
		// A fresh criteria object, so the index counts only this call's conditions.
		sc = new SelectionCriteria();
		// With the extra true argument, the same end bound is the first condition.
		presentation.setCondition(java.sql.Date.valueOf("2026-03-03"), "orPackLabelGeneratedDate", sc, true);
		assertEquals(Timestamp.valueOf("2026-03-03 23:59:59.999"), sc.getConditions().get(0).value);
	}

	@Test
	void aScannedCartWithoutCartTypeIsAddedToTheCharge() throws Exception {
		AtomicReference<ConfirmSterilizationForm> form = new AtomicReference<ConfirmSterilizationForm>();
		edt(() -> {
			try {
				form.set(new ConfirmSterilizationForm(null));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// The cart has id 211 and number 22 but no cart type.
			CartInfo cart = new CartInfo(-1);
			cart.setID(211);
			cart.setCartNumber(22);
			try {
				// currentCart is a private field declared in JGenericScanPanelORS, so it is set by
				// reflection on the form before the scan is mapped.
				java.lang.reflect.Field current = obvatia.scan.JGenericScanPanelORS.class.getDeclaredField("currentCart");
				current.setAccessible(true);
				current.set(form.get(), cart);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			form.get().mapScanInfoToScreen(0);
		});
		// One cart in the charge list and one row in the charge table show the cart was taken in
		// although it has no type.
		assertEquals(1, form.get().cartsToProcessDTO.getCartList().size());
		assertEquals(1, form.get().chargeTable.getTableModel().getRowCount());
		edt(form.get()::actionDestroy);
	}

	private void confirm() throws Exception {
		AtomicReference<ConfirmSterilizationForm> form = new AtomicReference<ConfirmSterilizationForm>();
		edt(() -> {
			try {
				form.set(new ConfirmSterilizationForm(null));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// the charge as the scans of the form leave it: one cart, sterilizer and charge number
			form.get().cartsToProcessDTO.getCartList().add(new CartInfo(-1));
			((CartInfo) form.get().cartsToProcessDTO.getCartList().get(0)).setID(210);
			form.get().cartsToProcessDTO.setSterilizer(new Sterilizer(40));
			form.get().cartsToProcessDTO.setChargeNr("C1");
			form.get().txtChargeNumber.setText("C1");
		});
		// Queued because completing the charge shows a selection dialog; the loop below finds that
		// dialog.
		SwingUtilities.invokeLater(form.get()::actionChargeComplete);
		JButton approve = null;
		// Polls about 10 seconds for the selection dialog. Its approve button is found by
		// position, as the first component of the content pane's second component, so a change to
		// that layout breaks this lookup.
		for (int i = 0; i < 100 && approve == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof ConfirmSterilizationSelectionDlg && w.isShowing())
					approve = (JButton) ((JPanel) ((JDialog) w).getContentPane().getComponent(1)).getComponent(0);
		}
		JButton button = approve;
		edt(button::doClick);
		// the run is stored, the pack is sterile and out of the cart, the cart is available again
		assertEquals("C1 1 40", server.query("select CHARGENUMBER, STATUS, STERILIZER_ID from STERILIZATIONRUN"));
		// The sterile record of pack 300 names cart 210 and the run just stored.
		assertEquals("210 " + server.query("select STERILIZATIONRUN_ID from STERILIZATIONRUN"),
				server.query("select CART_ID, STERILIZATIONRUN_ID from UNIQUEORPACKSTERILE where UNIQUEITEM_ID = 300"));
		// A scan of transaction type 630 with batch number C1 is logged for the pack.
		assertEquals("630 C1", server.query("select TRANSACTIONTYPE_ID, BATCHNUMBER from SCAN where UNIQUEITEM_LINK_ID = 300"));
		assertEquals("", server.query("select CART_ID from UNIQUEORPACKCART"));
		// The pack's status moves from 420 to 430, stay 340 is kept, and the charge number is
		// copied.
		assertEquals("430 340 C1", server.query("select STATUS_ID, STAY_ID, BATCHNUMBER from UNIQUEITEM where UNIQUEITEM_ID = 300"));
		// Cart 210 moves from its seeded status 2202 to 2201.
		assertEquals("2201", server.query("select STATUS_ID from CART where CART_ID = 210"));
		edt(form.get()::actionDestroy);
	}

	/** A closed batch that already holds a wash cycle number opens its complete dialog and keeps that number when completed. */
	@Test
	void aBatchWithAWashCycleNumberIsCompletedWithIt() throws Exception {
		try (Statement stmt = server.db.createStatement()) {
			// merge with a key inserts type 80 only if the execute test has not already left it in
			// place.
			stmt.execute("merge into TREATMENTTYPE (TREATMENTTYPE_ID, CODE, ACTIVE) key (TREATMENTTYPE_ID) values (80, 'STEAM', 'Y')");
			// This batch already holds treatment type 80 and wash cycle 7 when it is opened.
			stmt.execute("insert into CLEANROOMBATCH (CLEANROOMBATCH_ID, CLEANROOMBATCHNUMBER, BATCHSTATUS, BUSINESSUNIT_ID, CREATIONDATE, TREATMENTTYPE_ID, "
					+ "WASHCYCLENUMBER, SYSTEMUSER_ID, TIMESTAMP) values (710, 81, 1, 1, CURRENT_TIMESTAMP, 80, 7, 1, CURRENT_TIMESTAMP)");
		}
		try {
			AtomicReference<CleanroomBatchForm> form = new AtomicReference<CleanroomBatchForm>();
			edt(() -> form.set(new CleanroomBatchForm(null)));
			JCleanroomBatch po = (JCleanroomBatch) field(CleanroomBatchForm.class, form.get(), "presentation");
			treatmentDialog(form.get(), po, "btnCompleteBatch", CompleteTreatmentBatchDialog.class,
					dlg -> ((JButton) field(CompleteTreatmentBatchDialog.class, dlg, "btnCompleteBatch")).doClick());
			// Completion sets status 2, and the wash cycle stays 7.
			assertEquals("2 7", server.query("select BATCHSTATUS, WASHCYCLENUMBER from CLEANROOMBATCH where CLEANROOMBATCH_ID = 710"));
		} finally {
			try (Statement stmt = server.db.createStatement()) {
				stmt.execute("delete from CLEANROOMBATCH where CLEANROOMBATCH_ID = 710");
			}
		}
	}
}
