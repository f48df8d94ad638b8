package obvatia.forms.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.forms.DataEntryDriver;
import obvatia.forms.FormDriver;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;

/**
 * The status control grids against a started application server, as their forms build them: the columns a row shows,
 * as the grid's renderers show them.
 */
class StatusControlGridsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "statuscontrolgrids",
				"insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (900, 'Mill Lane 1', 'Leeds')",
				"insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, MANAGEDBYBU_ID, DELIVERYADDRESS_ID, SERVICEGARMENT, REGISTERPICKINGFROMSTOCK, REGISTERPICKINGFORWORKORDER, "
						+ "REGISTERPICKINGFORGENERALPOOL, REGISTERPICKINGFORCUSTOMERPOOL, REGISTERPICKINGFORSALESNOTE, REGISTERPICKINGFORSTOCKDELIVER, "
						+ "REGISTERPICKINGFORMOUNTING, SERVICETOOTHERBU) values (900, 'CENTRAL', 'Central stock', 1, 900, 'Y', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N')",
				"insert into STOCKROOMSSERVICINGBU (STOCKROOM_ID, BUSINESSUNIT_ID, PRIORITY) values (900, 1, 1)",
				"insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER, ACTIVE, DATEINACTIVE) values (500, 'Acme Care', 1001, 'Y', DATE '2099-12-31')",
				// a new order of the customer, processed in the business unit's stock room
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, PROCESSINGSTOCKROOM_ID, ORIGIN, NEEDEDDATE, BUSINESSUNIT_ID, STATUS_ID, "
						+ "DELIVERFROM, CUSTOMEROWNED, CREATIONTIMESTAMP) values (1101, 110, 500, 900, 1, DATE '2030-03-01', 1, 981, 2, 'N', CURRENT_TIMESTAMP)",
				// a new mounting order of the customer
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, PROCESSINGSTOCKROOM_ID, ORIGIN, NEEDEDDATE, BUSINESSUNIT_ID, STATUS_ID, "
						+ "DELIVERFROM, CUSTOMEROWNED, CREATIONTIMESTAMP) values (1102, 120, 500, 900, 10, DATE '2030-03-01', 1, 310, 2, 'N', CURRENT_TIMESTAMP)");
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** @return the text that the grid shows in the row's cell of the model column */
	static String shown(JABSTablePanel grid, int row, int column) throws Exception {
		return DataEntryDriver.onEdt(() -> {
			JABSTable table = grid.getTable();
			int viewRow = table.convertModelRowToViewRow(row);
			int viewColumn = table.convertColumnIndexToView(column);
			return ((JLabel) table.prepareRenderer(table.getCellRenderer(viewRow, viewColumn), viewRow, viewColumn)).getText();
		});
	}

	@Test
	void theWorkOrderStatusControlShowsAWorkOrdersStatusInWords() throws Exception {
		FormDriver.fromMenu(server, install, "WorkOrderStatusControl", form -> {
			JWorkOrderStatusControl control = DataEntryDriver.field(form, "presentation");
			WorkOrdersStatusControlTable orders = DataEntryDriver.field(control, "allGarmTable");
			// the grid loads as it gets the focus
			FormDriver.edt(() -> control.populateTableForSelectedType(0));
			assertEquals(1, orders.getTableModel().getRowCount());
			// the order's number, its status in words, its customer and processing stock room
			assertEquals("110 New 1001 Acme Care CENTRAL", shown(orders, 0, 0) + " " + shown(orders, 0, 1) + " " + shown(orders, 0, 2) + " "
					+ shown(orders, 0, 3) + " " + shown(orders, 0, 9));
		});
	}

	@Test
	void theMountingOrderStatusControlShowsAMountingOrdersColumns() throws Exception {
		FormDriver.fromMenu(server, install, "MountingOrderStatusControl", form -> {
			JMountingOrderStatusControl control = DataEntryDriver.field(form, "presentation");
			MountingOrdersStatusControlTable orders = DataEntryDriver.field(control, "allTable");
			FormDriver.edt(() -> control.populateTableForSelectedTabIndex(0));
			// the order's number, status code, customer and origin
			assertEquals("120 10 1001 Acme Care 10", shown(orders, 0, 0) + " " + shown(orders, 0, 1) + " " + shown(orders, 0, 2) + " "
					+ shown(orders, 0, 3) + " " + shown(orders, 0, 4));
		});
	}
}
