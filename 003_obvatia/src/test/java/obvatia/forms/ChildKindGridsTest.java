/*
 * Drives three forms, opened from the menu of a started server, against rows seeded in its
 * database: each test acts on fields on the event thread, then reads a grid, a field or the stored
 * rows. The server and install folder are created once before the tests and shared by them. The
 * weighing and lost customer tests both work on customer 950 and its seeded weighing and contract.
 * The remark test adds a new customer, and its join finds only the remark it stored, as none are
 * seeded.
 */
package obvatia.forms;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.pwb.CustomerClientDelNoteRemarksDialog;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;

/**
 * A child grid whose first-commit model casts its rows to a kind (IPOChild) shows the rows of its record: a reference
 * weighing of a customer opened with Modify lists its detail; a customer's active contract (PDPOChild) is loaded by its own load.
 */
class ChildKindGridsTest {

	/**
	 * The field is static, so JUnit creates this folder once for the class; the server installs
	 * into it and each form opened from the menu is given it.
	 */
	@TempDir
	static Path install;
	/**
	 * Opened in start and closed in stop; tests read its database back with query.
	 */
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		// Seeds customer 950 with weighing 960, whose one detail links product, size and finishing
		// method 10 (SHIRT, M, quantity 4), and contract C1 ending 2099-12-31: the values the
		// tests below expect.
		server = new StartedServer(install, "childkindgrids",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID, CURRENCY_ID) values (950, 9500, 'Hotel Star', 'Y', 1, 1, 1)",
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVE) values (954, 'TOWEL', 'Y')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRINTSTICKERATOUTSCAN, EMBLEMDEFAULT, STOCKREPLENISHMENTDEFAULT, CHIPPED) "
						+ "values (10, 'HANG', 'Y', 'N', 'N', 'N', 'N')",
				"insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (10, 'SHIRT', 'Y')",
				"insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (10, 1, 'Shirt')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (10, 'M', 'N', 'N')",
				"insert into REFERENCEWEIGHING (REFERENCEWEIGHING_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, WEIGHINGDATE, WEIGHT, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (960, 950, 954, DATE '2024-01-01', 20, 1, CURRENT_TIMESTAMP)",
				"insert into REFERENCEWEIGHINGDETAILS (REFERENCEWEIGHINGDETAILS_ID, PRODUCTLINK_ID, SIZEDEFINITIONLINK_ID, FINISHINGMETHOD_ID, QUANTITY, PIECEWEIGHT, REFERENCEWEIGHING_ID, "
						+ "SYSTEMUSER_ID, TIMESTAMP) values (961, 10, 10, 10, 4, 0.5, 960, 1, CURRENT_TIMESTAMP)",
				"insert into CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, CODE, DATEACTIVE, DATEINACTIVE, COMMISSIONPAYABLESALES, COMMISSIONPAYABLEACCMNGR) "
						+ "values (970, 950, 'C1', DATE '2020-01-01', DATE '2099-12-31', 'N', 'N')");
		// Runs once after the server starts, before any form is opened.
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** Reference Weighing Per Customer: the weighing of the customer chosen lists its detail with its product, size and quantity. */
	@Test
	void aReferenceWeighingListsItsDetail() throws Exception {
		// Loaded from the server outside the form, so it can be handed to the search field as if
		// the user had picked it.
		Customer customer = (Customer) server.proxy.getCustomerMgr().getCustomerInfo(950);
		FormDriver.fromMenu(server, install, "ReferenceWeighingPerCustomer", form -> {
			JABSTablePanel weighings = (JABSTablePanel) form;
			onEdt(() -> {
				((JABSCustomerSearchField) field(weighings, "srfCustomer")).returnToField(customer);
				return null;
			});
			JDataEntryDialog dialog = ChildGridsStoredTest.modifyFirst(weighings);
			JABSTablePanel details = field(dialog.getPresentationObjectGeneric(), "referenceWeighingDetailsTable");
			// Columns 0, 2 and 4 of the detail's first row give code, size and quantity, joined as
			// "SHIRT" + " M" + " 4".
			assertEquals("SHIRT M 4", onEdt(() -> details.getTable().getValueAt(0, 0) + " " + details.getTable().getValueAt(0, 2) + " "
					+ details.getTable().getValueAt(0, 4)));
		});
	}

	/** Record Lost Customer: the customer chosen brings the end of its active contract (a child of the customer) as the legal contract end date. */
	@Test
	void aLostCustomerGetsTheEndOfItsActiveContract() throws Exception {
		Customer customer = (Customer) server.proxy.getCustomerMgr().getCustomerInfo(950);
		FormDriver.fromMenu(server, install, "RecordLostCustomer", form -> {
			// Queued with invokeLater, the choice runs on the event thread before the onEdt read
			// below, which is queued after it, so the date field is read once the choice has run.
			SwingUtilities.invokeLater(() -> ((JABSCustomerSearchField) field(form, "srfCustomer")).returnToField(customer));
			String end = onEdt(() -> String.valueOf(((JABSDateField) field(form, "dfLegalContractEndDate")).getSQLDate()));
			// A null from closeShownDialog means the choice left no dialog showing; the expected
			// text joins the date with that result.
			assertEquals("2099-12-31 null", end + " " + DataEntryDriver.closeShownDialog());
		});
	}
	/** Customer: a remark on client delivery notes added in its dialog while a new customer is entered is stored with the customer. */
	@Test
	void aNewCustomerKeepsTheRemarkAddedForItsDeliveryNotes() throws Exception {
		FormDriver.fromMenu(server, install, "Customer", form -> {
			JDataEntryDialog dialog = DataEntryDriver.openAdd((JABSTablePanel) form);
			// as its button (of the licence's PWBBASIS) opens it
			JABSPresentationObject jpo = (JABSPresentationObject) dialog.getPresentationObjectGeneric();
			// Built on the event thread around the unsaved customer of the add dialog, so remarks
			// added there belong to that in-memory customer.
			SwingUtilities.invokeLater(() -> new CustomerClientDelNoteRemarksDialog(null, (Customer) jpo.getCurrentObject(), jpo, null));
			Window remarks = null;
			// Polls up to 100 times at 100 ms, about ten seconds; if the window never shows,
			// remarks stays null and the lookup below fails.
			for (int i = 0; i < 100 && remarks == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows())
					if (w instanceof CustomerClientDelNoteRemarksDialog && w.isShowing())
						remarks = w;
			}
			JDataEntryDialog remark = DataEntryDriver.openAdd(field(remarks, "customerClientDelNoteRemarkTable"));
			onEdt(() -> {
				DataEntryDriver.<JTextComponent>field(remark.getPresentationObjectGeneric(), "txtRemark").setText("Dock 3");
				return null;
			});
			DataEntryDriver.save(remark);
			// A copy of remarks that the lambda below can capture, since remarks is reassigned in
			// the loop.
			Window shown = remarks;
			onEdt(() -> {
				remark.actionClose();
				// The closing event goes out before dispose so the window's close handling runs as
				// if the user had closed it.
				shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING));
				shown.dispose();
				DataEntryDriver.<JTextComponent>field(dialog.getPresentationObjectGeneric(), "txtName").setText("Motel Moon");
				DataEntryDriver.<JTextComponent>field(dialog.getPresentationObjectGeneric(), "txtSearchName").setText("MOTEL MOON");
				DataEntryDriver.<JComboBox<?>>field(dialog.getPresentationObjectGeneric(), "cmbDefaultBU").setSelectedIndex(0);
				return null;
			});
			DataEntryDriver.save(dialog);
		});
		// Runs after fromMenu returns; the join finds the remark only if it was stored with the
		// new customer's ID.
		assertEquals("Motel Moon Dock 3", server.query("select c.NAME, r.REMARK from CUSTOMERCLIENTDELNOTEREMARK r join CUSTOMER c on c.CUSTOMER_ID = r.CUSTOMER_ID"));
	}
}
