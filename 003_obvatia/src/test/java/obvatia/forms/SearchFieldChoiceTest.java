package obvatia.forms;

import static obvatia.forms.DataEntryDriver.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;

/**
 * A record found in the search dialog of a first-commit search field, as its form builds it, and chosen with Select fills
 * the field; a typed number does too.
 */
class SearchFieldChoiceTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "searchfields", "insert into ADDRESS (ADDRESS_ID, STREET, ZIPCODE, CITY) values (31, 'Main Street 1', '1000', 'Springfield')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, SEARCHNAME, VISITADDRESS_ID, DEBTOR_ID, MASTERACCOUNT_ID, DEFAULTBUSINESSUNIT_ID, "
						+ "CURRENCY_ID, ACTIVE, LOCKERMANAGEMENT, CHARGELOSSCHARGE, DATEACTIVE, DATEINACTIVE) values (8, 810, 'Clinic West', 'CLINIC', 31, 8, 8, 1, 1, 'Y', 'N', 'N', "
						+ "DATE '2020-01-01', DATE '2099-12-31')",
				"insert into WEIGHINGTICKET (WEIGHINGTICKET_ID, CUSTOMER_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, ORIGIN, SOILTICKET, STATUS_ID, "
						+ "TICKETNUMBER, WEIGHINGDATE) values (50, 8, 1, 1, 1, 'Y', 1130, 7001, DATE '2024-01-10')");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** The customer search lists 810 with its zip code; Select fills the field with it, and so does its typed number. */
	@Test
	void theCustomerFoundIsChosen() throws Exception {
		FormDriver.fromMenu(server, install, "ProductListPerCustomer", form -> {
			JABSSearchField srf = field(field(form, "presentation"), "srfCustomer");
			assertEquals("810 Clinic West CLINIC Main Street 1 1000 Springfield", choose(srf, 0, 810L, 0, 1, 2, 3, 4, 5));
			Customer chosen = (Customer) srf.getPersistentObject();
			assertEquals("810 Clinic West", chosen.getNumber() + " " + chosen.getName());
			FormDriver.edt(() -> {
				// cleared, then typed, each as leaving the field does
				for (String typed : new String[] { "", "810" }) {
					srf.setText(typed);
					srf.actionPerformed(new ActionEvent(srf.getEditor().getEditorComponent(), 0, ""));
				}
			});
			assertEquals(810, ((Customer) srf.getPersistentObject()).getNumber());
		});
	}

	/** A processed weighing ticket, chosen in the search dialog of the ticket to reprint, fills the field. */
	@Test
	void theWeighingTicketFoundIsChosen() throws Exception {
		FormDriver.fromMenu(server, install, "ReprintWeighingTicket", form -> {
			JABSSearchField srf = field(form, "srfFromTicket");
			assertEquals("7001 810 Clinic West", choose(srf, 0, 7001L, 0, 1));
			assertEquals(50, srf.getPersistentObject().getID());
		});
	}

	/**
	 * Opens the field's search dialog as its button does, presses Find, selects the row whose column shows the value and
	 * presses Select. @return the cells of the columns in that row
	 */
	static String choose(JABSSearchField srf, int column, Object value, int... columns) throws Exception {
		SwingUtilities.invokeLater(srf::createDialog);
		JABSSearchDialog dialog = null;
		for (int i = 0; i < 300 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof JABSSearchDialog && w.isShowing())
					dialog = (JABSSearchDialog) w;
		}
		JABSSearchDialog shown = dialog;
		AtomicReference<String> cells = new AtomicReference<String>("");
		FormDriver.edt(() -> {
			DataEntryDriver.<AbstractButton> field(shown, "btnFind").doClick();
		});
		AtomicInteger rows = new AtomicInteger();
		for (int i = 0; i < 100 && rows.get() == 0; i++) {
			Thread.sleep(100);
			FormDriver.edt(() -> rows.set(shown.getTable().getRowCount()));
		}
		FormDriver.edt(() -> {
			javax.swing.table.TableModel model = shown.getTable().getModel();
			for (int row = 0; row < model.getRowCount(); row++)
				if (value.equals(model.getValueAt(row, column))) {
					StringBuilder b = new StringBuilder();
					for (int c : columns)
						b.append(b.length() == 0 ? "" : " ").append(model.getValueAt(row, c));
					cells.set(b.toString());
					shown.getTable().setRowSelectionInterval(row, row);
				}
			DataEntryDriver.<AbstractButton> field(shown, "btnOk").doClick();
		});
		assertNull(FormDriver.shownPane());
		return cells.get();
	}
}
