/*
 * Seeds a started server with two child rows under each of four parents, opens the form for each
 * parent from the menu through FormDriver, deletes one row in its grid and checks by SQL which row
 * is left. deleteRow is the shared step: it selects and deletes on the event thread, answers the
 * confirmation pane with Yes and fails on any other modal dialog. All tests share the one server,
 * but each deletes from its own table, so the queries of one test never see another's rows.
 */
package obvatia.forms;

import static obvatia.forms.DataEntryDriver.field;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;
import obvatia.forms.customer.CostSpecPerCustomerTable;
import obvatia.forms.ors.CartTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;

/**
 * Delete in a grid whose table is handed the ID of the selected row's record removes that record: the second of a plant's
 * two statement frequencies, of a customer's two cost specifications, of the two packs a cart holds, of a survey type's two
 * question categories.
 */
public class DeleteSelectedRowTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		// Two rows per parent mean that deleting one leaves exactly one ID for each query to
		// compare; the cost specifications are seeded inactive, as their comment notes.
		server = new StartedServer(install, "deleteselectedrow",
				"insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, FACTORYDESCRIPTION) values (601, 1, 'Weekly')",
				"insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, FACTORYDESCRIPTION) values (602, 4, 'Monthly')",
				"insert into PLANTINVOICEFREQUENCY (PLANTINVOICEFREQUENCY_ID, PLANT_ID, INVOICEFREQUENCY_ID, DOCUMENTTYPE) values (611, 1, 601, 2)",
				"insert into PLANTINVOICEFREQUENCY (PLANTINVOICEFREQUENCY_ID, PLANT_ID, INVOICEFREQUENCY_ID, DOCUMENTTYPE) values (612, 1, 602, 2)",
				"insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER, ACTIVE, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (500, 'Acme Care', 1001, 'Y', 1, 1)",
				"insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, NAME, CUSTOMERNUMBER) values (500, 500, 'Acme Care', 1001)",
				// inactive, so the grid lets them be deleted
				"insert into CUSTOMERCOSTSPECIFICATION (CUSTOMERCOSTSPECIFICATION_ID, CODE, DESCRIPTION, CUSTOMER_ID, ACTIVE) values (621, 'CS1', 'Theatre', 500, 'N')",
				"insert into CUSTOMERCOSTSPECIFICATION (CUSTOMERCOSTSPECIFICATION_ID, CODE, DESCRIPTION, CUSTOMER_ID, ACTIVE) values (622, 'CS2', 'Kitchen', 500, 'N')",
				"insert into CARTTYPE (CARTTYPE_ID, CODE, CATEGORY, MAXVOLUME) values (630, 'OR', 1, 5)",
				"insert into CART (CART_ID, PLANT_ID, CARTNUMBER, CARTTYPE_ID, STATUS_ID) values (631, 1, 31, 630, 2202)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID) values (641, 'P641')",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID) values (642, 'P642')",
				"insert into UNIQUEORPACK (UNIQUEITEM_ID) values (641)",
				"insert into UNIQUEORPACK (UNIQUEITEM_ID) values (642)",
				"insert into UNIQUEORPACKCART (UNIQUEITEM_ID, CART_ID) values (641, 631)",
				"insert into UNIQUEORPACKCART (UNIQUEITEM_ID, CART_ID) values (642, 631)",
				"insert into SURVEYTYPE (SURVEYTYPE_ID, CODE, DESCRIPTION, FREQUENCY, ACTIVE, AUTOADDNEWCUSTOMER, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (650, 'ST5', 'Yearly', 4, 'Y', 'N', 1, CURRENT_TIMESTAMP)",
				"insert into SURVEYTYPEQUESTIONCATEGORY (SURVEYTYPEQUESTIONCATEGORY_ID, SURVEYTYPE_ID, DESCRIPTION) values (651, 650, 'Service'), (652, 650, 'Quality')");
		// The client session is set up only once the server is running and seeded, before any test
		// opens a form.
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** Selects the grid's row and deletes it as the user does, answering Yes; a message shown instead fails the test. */
	public static void deleteRow(JABSTablePanel table, int row) throws Exception {
		// The selection and delete are queued with invokeLater, not invokeAndWait, because
		// actionDelete blocks on the modal confirmation and the test thread must stay free to
		// answer it.
		FutureTask<Void> delete = new FutureTask<Void>(() -> {
			table.getTable().setRowSelectionInterval(row, row);
			table.actionDelete();
			return null;
		});
		SwingUtilities.invokeLater(delete);
		// Answering Yes on the event thread closes the confirmation and lets actionDelete go on.
		JOptionPane confirm = FormDriver.waitForPane();
		SwingUtilities.invokeAndWait(() -> confirm.setValue(JOptionPane.YES_OPTION));
		// Polls up to 300 times at 100 ms, about 30 seconds; any modal dialog shown after the
		// confirmation is closed, and its text fails the test.
		for (int i = 0; i < 300 && !delete.isDone(); i++) {
			String shown = DataEntryDriver.closeShownDialog();
			if (shown != null)
				throw new AssertionError("shown: " + shown);
			Thread.sleep(100);
		}
		// get rethrows an exception from the delete, or times out after one second if it is still
		// running.
		delete.get(1, TimeUnit.SECONDS);
	}

	@Test
	void plantsSecondStatementFrequencyIsDeleted() throws Exception {
		FormDriver.fromMenu(server, install, "InvoiceSettingsPerPlant", form -> {
			deleteRow(field(field(form, "presentation"), "statementFrequenciesTable"), 1);
		});
		// Deleting row 1 removes 612, so only 611 is left in the table.
		assertEquals("611", server.query("select PLANTINVOICEFREQUENCY_ID from PLANTINVOICEFREQUENCY"));
	}

	@Test
	void customersSecondCostSpecificationIsDeleted() throws Exception {
		Customer acme = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(500, Customer.class);
		FormDriver.fromMenu(server, install, "CostSpecPerCustomer", form -> {
			CostSpecPerCustomerTable table = (CostSpecPerCustomerTable) form;
			// Choosing the customer in its search field fills the grid with its two cost
			// specifications before row 1 is deleted.
			FormDriver.edt(() -> table.srfCustomer.returnToField(acme));
			deleteRow(table, 1);
		});
		assertEquals("621", server.query("select CUSTOMERCOSTSPECIFICATION_ID from CUSTOMERCOSTSPECIFICATION"));
	}

	@Test
	void cartsSecondPackIsUnloaded() throws Exception {
		FormDriver.fromMenu(server, install, "Cart", form -> {
			CartTable carts = (CartTable) form;
			// The first cart row is opened with Modify so that its contents grid, which lists the
			// packs, can be reached.
			JDataEntryDialog dialog = DataEntryDriver.onEdt(() -> {
				carts.getTable().setRowSelectionInterval(0, 0);
				carts.actionModify();
				return (JDataEntryDialog) carts.getDataEntryFormIC();
			});
			deleteRow(field(dialog.getPresentationObject(), "contentsTable"), 1);
		});
		// Only the link of pack 642 to the cart is removed; pack 641 stays on cart 631, shown as
		// "641 631".
		assertEquals("641 631", server.query("select UNIQUEITEM_ID, CART_ID from UNIQUEORPACKCART"));
	}

	/** The survey type's grid, loaded again by the category's own delete, shows the category that remains stored. */
	@Test
	void surveyTypesFirstCategoryIsDeleted() throws Exception {
		FormDriver.fromMenu(server, install, "SurveyType", form -> {
			JDataEntryDialog dialog = ChildGridsStoredTest.modifyFirst((JABSTablePanel) form);
			JABSTablePanel categories = field(dialog.getPresentationObjectGeneric(), "categoriesTable");
			deleteRow(categories, 0);
			// The IDs listed in the grid after the delete must match the one ID still stored, so
			// the grid was reloaded rather than left as it was.
			assertEquals("[" + server.query("select SURVEYTYPEQUESTIONCATEGORY_ID from SURVEYTYPEQUESTIONCATEGORY") + "]", ChildModelCastsTest.ids(categories));
		});
		// A count of 1 confirms that only one of the two categories was removed.
		assertEquals("1", server.query("select count(*) from SURVEYTYPEQUESTIONCATEGORY"));
	}
}
