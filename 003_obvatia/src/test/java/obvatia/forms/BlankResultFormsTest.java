/*
 * Drives four client forms and tables against one started server. The server is seeded with a
 * customer, a product list entry of that customer and two insurance prices, and each test inserts
 * the extra rows it needs through JDBC. Forms are either built and populated on the Swing event
 * thread through onEdt or opened from a menu item with FormDriver.fromMenu. Private fields are
 * reached by name with field. Results are checked in the table models, once in a rendered cell,
 * and for the saved price in the database row itself. All tests share the one server, so the rows
 * a test inserts stay for the tests that run after it.
 */
package obvatia.forms;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StockRoom;
import obvatia.forms.billing.JRouteCheckIn;
import obvatia.forms.billing.PLPCInsurancePriceTable;
import obvatia.forms.billing.RouteCheckInInvoiceAdjustmentsTable;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.JPriceListPerCustomer;
import obvatia.forms.customer.PostalCodeDefinitionsPerCountryTable;
import obvatia.forms.garment.JMaintainSalesNotes;
import obvatia.forms.garment.SalesNotesTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;

/**
 * The postal code definitions, a customer's insurance prices, the route check-in's invoice adjustments and the
 * sales notes' pick lists, each through its first-commit form or table against a started server.
 */
class BlankResultFormsTest {

	@TempDir
	static Path install;
	/**
	 * Started once in start and closed in stop, shared by every test of the class.
	 */
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		// After the install folder and a name, the remaining strings are the insert statements
		// that seed the database.
		server = new StartedServer(install, "blankresults",
				"insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER, ACTIVE, DATEINACTIVE) values (500, 'Acme Care', 1001, 'Y', DATE '2099-12-31')",
				// a product list entry of the customer with two insurance prices
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE, RECORDPASSIVESTOCK, USEGRADECATEGORYDEFECT) values (10, 'SHIRT', 1, 'Y', 'N', 0)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (20, 'M', 'N', 'N')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRINTSTICKERATOUTSCAN, EMBLEMDEFAULT, STOCKREPLENISHMENTDEFAULT, CHIPPED) "
						+ "values (30, 'FOLD', 'Y', 'N', 'N', 'N', 'N')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, "
						+ "DATEINACTIVE) values (40, 500, 10, 20, 30, DATE '2020-01-01', DATE '2099-12-31')",
				"insert into PLPCINSURANCEPRICE (PLPCINSURANCEPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (41, 40, 1.5, DATE '2020-01-01', 1, CURRENT_TIMESTAMP), (42, 40, 2.5, DATE '2021-01-01', 1, CURRENT_TIMESTAMP)");
		// Runs only after the server is up, before any test builds a form outside fromMenu or
		// calls ProxyAppServer directly.
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** A country with the definitions 1 and 2 offers 3 for a new one. */
	@Test
	void newPostalCodeDefinitionIsOfferedTheNextNumberOfItsCountry() throws Exception {
		// Keys 901 and 902 are table ids. DEFINITIONID holds the numbers 1 and 2 that the offered
		// number must follow.
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into POSTALCODEDEFINITION (POSTALCODEDEFINITION_ID, COUNTRY_ID, DEFINITIONID, PCLENGTH, PCMASK, DEFAULTMASK) "
					+ "values (901, 1, 1, 4, '####', 'Y'), (902, 1, 2, 6, '######', 'N')");
		}
		FormDriver.fromMenu(server, install, "PostalCodeDefinitionsPerCountryDialog", form -> {
			PostalCodeDefinitionsPerCountryTable table = field(form, "postalCodeDefinitionsPerCountryTable");
			// Country 1 is chosen before Add, so the new definition is numbered within that
			// country.
			FormDriver.edt(() -> DataEntryDriver.<JComboBox<?>> field(table, "cmbCountry").setSelectedItem(new Country(1)));
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			// The offered number is read from the field of the dialog's presentation object, not
			// from the table.
			assertEquals(3, DataEntryDriver.<JABSNumberTextField> field(dialog.getPresentationObjectGeneric(), "txtDefinitionID").getValue());
		});
	}

	/** A customer's two insurance prices are listed, a row is selected, and a changed price is shown again once reloaded. */
	@Test
	void insurancePricesOfTheCustomerAreListedAndAChangedPriceIsSaved() throws Exception {
		// Customer 500 is the seeded customer that owns product list entry 40 and, through it,
		// prices 41 and 42.
		Customer customer = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(500, Customer.class);
		// The form is built on the event thread, as Swing requires, and only the table is returned
		// for the checks made off that thread.
		PLPCInsurancePriceTable prices = onEdt(() -> {
			JPriceListPerCustomer form = new JPriceListPerCustomer();
			form.setCurrentObject(customer);
			PLPCInsurancePriceTable table = field(form, "plpcInsurancePriceTable");
			// the insurance tab (shown with the licence's CUSTOMERINSURANCEPRICEPRODUCT module) as it takes the focus, all prices shown
			DataEntryDriver.<javax.swing.JCheckBox> field(table, "cbOnlyShowActive").setSelected(false);
			table.populate();
			return table;
		});
		// Model columns checked below: 0 product code, 3 size, 8 finishing method and 6 price. Row
		// 0 holds 1.5 and row 1 holds 2.5.
		IABSTableModel rows = prices.getTableModel();
		assertEquals("2 SHIRT M FOLD 1.5 2.5", rows.getRowCount() + " " + rows.getValueAt(0, 0) + " " + rows.getValueAt(0, 3) + " "
				+ rows.getValueAt(0, 8) + " " + rows.getValueAt(0, 6) + " " + rows.getValueAt(1, 6));
		onEdt(() -> {
			// Selects the view row whose column 6 holds 1.5, so the edit lands on price 41
			// whatever the grid's sort order.
			FormDriver.selectRow(prices, 6, 1.5);
			// The selected view row is converted to its model row, because sorting can make the
			// two differ.
			rows.setValueAt(1.75, prices.getTable().convertViewRowToModelRow(prices.getTable().getSelectedRow()), 6);
			// actionSave must report success before the table is reloaded from the server.
			assertTrue(prices.actionSave());
			prices.populate();
			return null;
		});
		// Reading the database confirms that the new price reached row 41, not only the client
		// model.
		assertEquals("1.75", server.query("select PRICE from PLPCINSURANCEPRICE where PLPCINSURANCEPRICE_ID = 41"));
		// After populate, the model holds freshly loaded rows, and row 0 shows the saved 1.75.
		assertEquals(1.75, rows.getValueAt(0, 6));
	}

	/** A route control's invoice line adjustment is listed with its values, its order is not. */
	@Test
	void checkInListsTheInvoiceLineAdjustmentsOfTheRouteControlWithTheirValues() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			// Type 701 is of category 1 and type 301 of category 2. Only transaction 62, of type
			// 701, is expected in the grid.
			st.execute("insert into ROUTETRANSACTIONTYPE (ROUTETRANSACTIONTYPE_ID, APPROVEMANUALLY_YN, ROUTETRANSACTIONCATEGORY_ID) values (701, 'N', 1), "
					+ "(301, 'N', 2)");
			st.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID) values (60, 1)");
			st.execute("insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID) values (61, 4, 60, 500)");
			// Transaction 62 carries the number -2 and the double 3.5. Transaction 63 shares the
			// stop and customer but must not be listed.
			st.execute("insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, ROUTETRANSACTIONTYPE_ID, STOP_ID, CUSTOMERLINK_ID, NUMBERVALUE1, "
					+ "DOUBLEVALUE1, APPROVALSTATUS) values (62, 60, 701, 61, 500, -2, 3.5, 1), (63, 60, 301, 61, 500, 5, 1, 1)");
		}
		// Built directly rather than from a menu. Route control 60 as the current object decides
		// which transactions the table loads.
		RouteCheckInInvoiceAdjustmentsTable adjustments = onEdt(() -> {
			JRouteCheckIn checkIn = new JRouteCheckIn();
			checkIn.setCurrentObject(new RouteControl(60));
			RouteCheckInInvoiceAdjustmentsTable table = field(checkIn, "routeCheckInInvoiceAdjustmentsTable");
			table.populate();
			return table;
		});
		IABSTableModel rows = adjustments.getTableModel();
		// One row is expected with stop 4, customer number 1001, the customer name, -2 and 3.5,
		// and in column 8 their product, -2 × 3.5 = -7.0.
		assertEquals("1 4 1001 Acme Care -2 3.5 -7.0", rows.getRowCount() + " " + rows.getValueAt(0, 0) + " " + rows.getValueAt(0, 1) + " "
				+ rows.getValueAt(0, 2) + " " + rows.getValueAt(0, 6) + " " + rows.getValueAt(0, 7) + " " + rows.getValueAt(0, 8));
	}

	/** A sales note shows its status in words and the numbers of its active and confirmed pick lists. */
	@Test
	void salesNoteShowsItsStatusAndItsPickLists() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			// Employee 1 and address 900 are referenced by stock room 900, which serves business
			// unit 1 through STOCKROOMSSERVICINGBU below.
			st.execute("insert into EMPLOYEE (EMPLOYEE_ID, NAME, EMPLOYEENUMBER, PLANT_ID) values (1, 'Ann Keeper', 7, 1)");
			st.execute("insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (900, 'Mill Lane 1', 'Leeds')");
			st.execute("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, MANAGEDBYBU_ID, RESPONSIBLEEMPLOYEE_ID, SERVICEGARMENT, DELIVERYADDRESS_ID, "
					+ "REGISTERPICKINGFROMSTOCK, REGISTERPICKINGFORWORKORDER, REGISTERPICKINGFORGENERALPOOL, REGISTERPICKINGFORCUSTOMERPOOL, "
					+ "REGISTERPICKINGFORSALESNOTE, REGISTERPICKINGFORSTOCKDELIVER, REGISTERPICKINGFORMOUNTING, SERVICETOOTHERBU) "
					+ "values (900, 'CENTRAL', 'Central stock', 1, 1, 'Y', 900, 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N')");
			st.execute("insert into STOCKROOMSSERVICINGBU (STOCKROOM_ID, BUSINESSUNIT_ID, PRIORITY) values (900, 1, 1)");
			// Work order 7001 belongs to customer 500 and is processed by stock room 900. The grid
			// shows its number in column 5.
			st.execute("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, PROCESSINGSTOCKROOM_ID, ORIGIN, BUSINESSUNIT_ID, STATUS_ID, "
					+ "CREATIONTIMESTAMP) values (70, 7001, 500, 900, 6, 1, 981, CURRENT_TIMESTAMP)");
			st.execute("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUANTITYORDERED) values (71, 70, 10, 20, 3)");
			// pick lists 12 and 14 in picking, 13 confirmed
			st.execute("insert into PICKLIST (PICKLIST_ID, PICKLISTNUMBER, STATUS_ID) values (72, 12, 720), (73, 13, 730), (74, 14, 710)");
			st.execute("insert into PICKLISTLINE (PICKLISTLINE_ID, PICKLIST_ID) values (75, 72), (76, 73), (77, 74)");
			st.execute("insert into PICKLISTLINEORIGIN (PICKLISTLINEORIGIN_ID, PICKLISTLINE_ID, BASELINETABLE, BASELINETABLE_LINK_ID) values "
					+ "(78, 75, 'WORKORDERLINE', 71), (79, 76, 'WORKORDERLINE', 71), (80, 77, 'WORKORDERLINE', 71)");
		}
		FormDriver.fromMenu(server, install, "MaintainSalesNotes", shown -> {
			// fromMenu hands over the shown container, and the sales notes form sits in its
			// presentation field.
			JMaintainSalesNotes notes = field(shown, "presentation");
			Customer customer = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(500, Customer.class);
			SalesNotesTable table = field(notes, "salesNotesTable");
			String status = onEdt(() -> {
				// The customer and the stock room set the filter that the refresh below loads the
				// grid with.
				DataEntryDriver.<JABSCustomerSearchField> field(notes, "srfCustomer").setPersistentObject(customer);
				DataEntryDriver.<JComboBox<?>> field(notes, "cmbStockRoom").setSelectedItem(new StockRoom(900));
				try {
					// refreshGrid is private, so it is called by reflection with argument 0. A
					// reflective failure is rethrown unchecked so that the test fails.
					Method refresh = JMaintainSalesNotes.class.getDeclaredMethod("refreshGrid", int.class);
					refresh.setAccessible(true);
					refresh.invoke(notes, 0);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				// the status column as the grid shows it
				int column = table.getTable().convertColumnIndexToView(1);
				// prepareRenderer yields the label the grid paints for row 0, which is where the
				// status appears in words.
				return ((JLabel) table.getTable().prepareRenderer(table.getTable().getCellRenderer(0, column), 0, column)).getText();
			});
			IABSTableModel rows = table.getTableModel();
			// Column 58 holds the pick list numbers 12 and 14 joined by a comma and a space, and
			// column 61 holds 13.
			assertEquals("1 7001 New 12, 14 13", rows.getRowCount() + " " + rows.getValueAt(0, 5) + " " + status + " " + rows.getValueAt(0, 58) + " "
					+ rows.getValueAt(0, 61));
		});
	}
}
