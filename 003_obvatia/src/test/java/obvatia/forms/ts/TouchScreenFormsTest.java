/*
 * Seeds two customers whose only distribution points each have one container scan, one made now
 * and one two days back. The test opens the search dialog on the EDT and touches its single result
 * row. The reference is set only after the constructor returns, and the dialog blocks while it is
 * shown, so the reference filling in signals that the dialog has closed. The picked customer is
 * read from it afterwards.
 */
package obvatia.forms.ts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.dto.customer.DTOCustomerInfo;
import obvatia.forms.FormDriver;
import obvatia.forms.scan.SearchInscannedCustomersDialog;

/**
 * The touch-screen forms: the search of the customers inscanned today lists the customers whose containers were scanned
 * in at the business unit since yesterday, and a touch on a row picks that customer and closes the search.
 */
class TouchScreenFormsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		// Each scan reaches its customer through a distribution point and a department: scan 40
		// leads to customer 10 and scan 41 to customer 11.
		server = new StartedServer(install, "touchscreenforms",
				"insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER) values (10, 'Hotel Plaza', 1010)",
				"insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER) values (11, 'City Hospital', 1011)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION) values (20, 10, 1, 'Rooms')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION) values (21, 11, 1, 'Wards')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (30, 20, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (31, 21, 1)",
				"insert into CONTAINERSCAN (CONTAINERSCAN_ID, BUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, SCANTIMESTAMP) values (40, 1, 30, CURRENT_TIMESTAMP)",
				// scanned in two days ago: not offered
				"insert into CONTAINERSCAN (CONTAINERSCAN_ID, BUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, SCANTIMESTAMP) values (41, 1, 31, CURRENT_TIMESTAMP - 2)");
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void anInscannedCustomerIsPickedByTouch() throws Exception {
		AtomicReference<SearchInscannedCustomersDialog> closed = new AtomicReference<SearchInscannedCustomersDialog>();
		// Runs later on the EDT so this thread stays free to find and drive the dialog while its
		// constructor has not yet returned.
		SwingUtilities.invokeLater(() -> closed.set(new SearchInscannedCustomersDialog(null)));
		SearchInscannedCustomersDialog search = null;
		// Looks for the showing dialog up to 300 times, 100 ms apart.
		for (int i = 0; i < 300 && search == null; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof SearchInscannedCustomersDialog && w.isShowing())
					search = (SearchInscannedCustomersDialog) w;
			Thread.sleep(100);
		}
		SearchInscannedCustomersDialog shown = search;
		JTable table = shown.getResultsTable().getTable();
		SwingUtilities.invokeAndWait(() -> {
			// Only customer 10 may be listed, since scan 41 falls outside the period searched.
			assertEquals(1, table.getRowCount());
			table.setRowSelectionInterval(0, 0);
			// A single press with click count 1 at point 5,5 inside the selected row is the touch
			// that picks the customer.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false));
		});
		// Waits up to 100 times 50 ms for the constructor to return once the dialog has closed.
		for (int i = 0; i < 100 && closed.get() == null; i++)
			Thread.sleep(50);
		DTOCustomerInfo picked = closed.get().getSelectedCustomer();
		assertEquals("1010 Hotel Plaza", picked.getNumber() + " " + picked.getName());
	}
}
