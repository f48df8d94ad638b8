package obvatia.forms.billing;

import static obvatia.forms.billing.FormRobot.edt;
import static obvatia.forms.billing.FormRobot.field;
import static obvatia.forms.billing.FormRobot.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;
import java.util.Enumeration;

import javax.swing.table.TableColumn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.applicationaccess.Workflow;
import obvatia.bl.billing.ARBalance;
import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.bl.billing.RouteControl;
import obvatia.forms.FormDriver;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSTablePanel;

/**
 * The billing grids, as their menu items open them against a started application server, show in each column the
 * value of the row that the column's header and renderer stand for: a closed financial period its transactions'
 * amounts, a route of the check-in its amounts, also those the grid renders without showing them; a workflow, a
 * code table, its user and timestamp; and the plant's invoice and statement frequencies the frequency's number and
 * description.
 */
class BillingGridColumnsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "billinggridcolumns",
				// two closed periods of the business unit: an invoice of 200 in the first; an invoice of 100, a finance charge
				// of 15 and a payment of 30 in the second
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, TYPENUMBER, DEBITCREDIT, PREDEFINED, CODE) values (9, 3, 'D', 'N', 'FIN')",
				"insert into ARBALANCE (ARBALANCE_ID, BUSINESSUNIT_ID, ENDDATE, SYSTEMUSER_ID, TIMESTAMP) values "
						+ "(1, 1, DATE '2024-01-31', 1, CURRENT_TIMESTAMP), (2, 1, DATE '2024-02-29', 1, CURRENT_TIMESTAMP)",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, AMOUNT, ARTRANSACTIONTYPE_ID, DEBITCREDIT, BUSINESSUNIT_ID, ARBALANCE_ID) values "
						+ "(11, 200, 1, 'D', 1, 1), (12, 100, 1, 'D', 1, 2), (13, 15, 9, 'D', 1, 2), (14, 30, 5, 'C', 1, 2)",
				// a route of a district of the plant, driven today, checked in with the cash collected, a voucher and a fuel expense
				"insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY) values (15, 'WEEKLY', 1)",
				"insert into DISTRICT (DISTRICT_ID, CODE, DESCRIPTION) values (1, 'N', 'North side')",
				"insert into EMPLOYEE (EMPLOYEE_ID, NAME, EMPLOYEENUMBER, PLANT_ID) values (3, 'Dan Manager', 3, 1)",
				"insert into DISTRICTPLANT (DISTRICT_ID, EMPLOYEE_ID, PLANT_ID) values (1, 3, 1)",
				"insert into ROUTE (ROUTE_ID, DESCRIPTION, ROUTENUMBER, PLANT_ID, DELIVERYSCHEME_ID, DRIVINGDAY_ID, DISTRICT_ID, PUTUPREPORTPERROUTE, PUTUPREPORTPERDEPOT, "
						+ "PRINTSOILTICKET, SPAREROUTE) values (30, 'North', 7, 1, 15, 1, 1, 'N', 'N', 'N', 'N')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, PLANT_ID, ROUTESETTLEMENTPRINTED, ACTIVESTOCKCOMPLETED, BULKPUTUPROUTECOMPLETED, "
						+ "POCKETPCSTATUS, SETTLEMENTSTATUS, TOTALCASHCOLLECTED, VOUCHERAMOUNT, EXPENSEFUEL, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (40, 30, CURRENT_DATE, 1, 'N', 'N', 'N', 2, 1, 40, 7, 3.25, 1, CURRENT_TIMESTAMP)",
				// a workflow
				"insert into WORKFLOW (WORKFLOW_ID, CODE, DISPLAYSEQUENCE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (5, 'ONBOARD', 1, 'Y', 1, TIMESTAMP '2024-03-01 10:00:00')",
				// the plant invoices four-weekly and sends its statements monthly
				"insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, FACTORYDESCRIPTION) values (61, 40, 'Four-weekly'), (62, 110, 'Monthly')",
				"insert into PLANTINVOICEFREQUENCY (PLANTINVOICEFREQUENCY_ID, PLANT_ID, INVOICEFREQUENCY_ID, DOCUMENTTYPE, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (63, 1, 61, 1, 1, CURRENT_TIMESTAMP), (64, 1, 62, 2, 1, CURRENT_TIMESTAMP)");
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** @return the values of the model row in the columns that the grid shows, in their order */
	static String shown(JABSTablePanel table, Object rowObject) throws Exception {
		return edt(() -> {
			int row = table.getTableModel().getDataArray().indexOf(rowObject);
			StringBuilder values = new StringBuilder();
			for (Enumeration<TableColumn> columns = table.getTable().getColumnModel().getColumns(); columns.hasMoreElements();)
				values.append(table.getTableModel().getValueAt(row, columns.nextElement().getModelIndex())).append('|');
			return values.toString();
		});
	}

	@Test
	void closedPeriodShowsTheAmountsOfItsTransactionsFromTheMaintainARBalanceMenuItem() throws Exception {
		FormDriver.fromMenu(server, install, "MaintainARBalance", form -> {
			MaintainARBalanceTable table = (MaintainARBalanceTable) form;
			ARBalance february = row(table, (ARBalance b) -> b.getID() == 2);
			// end date, transactions, opening balance, invoiced, other debits, payments, other credits, period total, closing balance
			assertEquals("2024-02-29|3|200.0|100.0|15.0|30.0|0.0|85.0|285.0|", shown(table, february));
		});
	}

	@Test
	void routeOfTheCheckInShowsItsStatusesAndAmountsAndHoldsTheAmountsItRendersFromItsMenuItem() throws Exception {
		FormDriver.fromMenu(server, install, "RouteCheckIn", form -> {
			RouteCheckInTable table = (RouteCheckInTable) form;
			edt(() -> ((JABSDateField) field(table, "dfDate")).setDate(new java.sql.Date(System.currentTimeMillis())));
			RouteControl north = row(table, (RouteControl rc) -> rc.getID() == 40);
			// route number, description, pocket PC status and settlement status (rendered as status texts), no driver, the amounts
			// of its invoices (none), mileage, charge collections, no original driving date, the cash collected
			assertEquals("7|North|2|1|null|null|0.0|0.0|0.0|0.0|0.0|0.0|0.0|0.0|0.0|0.0|0.0|null|40.0",
					String.join("|", java.util.Arrays.copyOf(shown(table, north).split("\\|"), 19)));
			// the voucher and fuel amounts, which the grid renders in columns 42 and 45
			assertEquals("7.0 3.25", edt(() -> table.getTableModel().getValueAt(0, 42) + " " + table.getTableModel().getValueAt(0, 45)));
		});
	}

	@Test
	void plantsInvoiceAndStatementFrequenciesShowTheirNumberAndDescriptionFromTheInvoiceSettingsMenuItem() throws Exception {
		FormDriver.fromMenu(server, install, "InvoiceSettingsPerPlant", form -> {
			Object settings = field(form, "presentation");
			JABSTablePanel invoiceFrequencies = field(settings, "invoiceFrequenciesTable");
			JABSTablePanel statementFrequencies = field(settings, "statementFrequenciesTable");
			assertEquals("40|Four-weekly|", shown(invoiceFrequencies, row(invoiceFrequencies, (PlantInvoiceFrequency f) -> f.getID() == 63)));
			assertEquals("110|Monthly|", shown(statementFrequencies, row(statementFrequencies, (PlantInvoiceFrequency f) -> f.getID() == 64)));
		});
	}

	@Test
	void workflowShowsItsUserAndTimestampFromItsMenuItem() throws Exception {
		FormDriver.fromMenu(server, install, "Workflow", form -> {
			JABSTablePanel table = (JABSTablePanel) form;
			Workflow onboard = row(table, (Workflow w) -> w.getID() == 5);
			// code, description (none), active, user, timestamp
			String user = ProxyAppServer.getInstance().getSysUserName(1);
			assertNotNull(user);
			assertEquals("ONBOARD|null|true|" + user + "|2024-03-01 10:00:00.0|", shown(table, onboard));
		});
	}
}
