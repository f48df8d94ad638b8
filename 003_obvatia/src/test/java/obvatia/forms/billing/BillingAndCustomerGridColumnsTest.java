package obvatia.forms.billing;

import static obvatia.forms.billing.FormRobot.edt;
import static obvatia.forms.billing.FormRobot.field;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.table.TableColumn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.FormDriver;
import obvatia.forms.customer.CustomerInvoiceBudgetTable;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.NewCustomerTable;
import obvatia.forms.customer.ProductListPerCustomerResidentialRentTable;
import obvatia.forms.customer.ProductListPerCustomerResidentialTable;
import obvatia.forms.customer.ProductListPerCustomersTable;
import obvatia.forms.product.JProduct;
import obvatia.forms.product.PackContentsTable;
import obvatia.forms.product.ProductFinishingMethodTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.button.JABSButton;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSTablePanel;

/**
 * Billing and customer grids, as their forms build them against a started application server,
 * show in each column the value of the row that the column's header and renderer stand for:
 * the route check-in's orders (and their edits saved), a route control's route assistant transactions, a
 * customer's invoice budgets per month (entered and kept), a customer's residential products and rents with their
 * prices; the new customers of the CRM interface, whose row is selected, the tax export's user, and the pack contents
 * and finishing methods of a product, which its form lists and orders.
 */
class BillingAndCustomerGridColumnsTest {

	@TempDir
	static Path install;
	static StartedServer server;
	static Customer acme;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "billingcustomergridcolumns",
				"insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER, ACTIVE, DATEINACTIVE, CURRENCY_ID) values (500, 'Acme Care', 1001, 'Y', DATE '2099-12-31', 1)",
				"insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (11, 'RESIDENTS', 'Y')",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (12, 'WEAR', 11)",
				"insert into COLOR (COLOR_ID, CODE) values (13, 'WHITE')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE, RECORDPASSIVESTOCK, USEGRADECATEGORYDEFECT, PRODUCTGROUP_ID, COLOR_ID, "
						+ "OCCUPANCYRELATED, PACK, MODEL, UNIQUEPOOLITEM) values (10, 'SHIRT', 5, 'Y', 'N', 0, 12, 13, 'N', 'N', 'N', 'N')",
				"insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (10, 1, 'Resident shirt')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (20, 'M', 'N', 'N')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, COLOR, ACTIVE, PRINTSTICKERATOUTSCAN, EMBLEMDEFAULT, STOCKREPLENISHMENTDEFAULT, CHIPPED) "
						+ "values (30, 'FOLD', 'FF0000', 'Y', 'N', 'N', 'N', 'N')",
				// the route control 60: an order of stop 4 (add a product to a wearer, approved by hand) and an invoice line adjustment
				"insert into ROUTETRANSACTIONTYPE (ROUTETRANSACTIONTYPE_ID, APPROVEMANUALLY_YN, ROUTETRANSACTIONCATEGORY_ID, FACTORYDESCRIPTION) values "
						+ "(302, 'Y', 2, 'Add product'), (701, 'N', 1, 'Adjust invoice line')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, SETTLEMENTSTATUS) values (60, 1, 1)",
				"insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID) values (61, 4, 60, 500)",
				"insert into WEARER (WEARER_ID, WEARERNUMBER, FULLNAME, CUSTOMER_ID) values (70, 12, 'Jo Smith', 500)",
				"insert into QUALITYGRADE (QUALITYGRADE_ID, CODE) values (80, 'B')",
				"insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, ROUTETRANSACTIONTYPE_ID, STOP_ID, CUSTOMERLINK_ID, WEARER_ID, NUMBERVALUE1, "
						+ "NUMBERVALUE2, NUMBERVALUE3, DOUBLEVALUE1, DOUBLEVALUE3, APPROVALSTATUS, SYSTEMUSER_ID, TIMESTAMP) values "
						+ "(62, 60, 302, 61, 500, 70, 3, 2, 10, 1.5, 80, 0, 1, CURRENT_TIMESTAMP), (63, 60, 701, 61, 500, null, -2, 0, 0, 3.5, 0, 1, 1, CURRENT_TIMESTAMP)",
				// a new product of the customer for stop 4, which the route assistant brought
				"insert into ROUTEASSISTANTTRANSACTION (ROUTEASSISTANTTRANSACTION_ID, ROUTECONTROL_ID, BUSINESSUNIT_ID, STATUS, TRANSACTIONTYPE, CUSTOMERLINK_ID, "
						+ "STOP_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, CIRCQUANTITY, DATEACTIVE) values (64, 60, 1, 0, 1, 500, 61, 10, 20, 30, 6, "
						+ "DATE '2024-05-01')",
				// the customer's invoicing budget of pieces, with January and February of 2024
				"insert into BUDGETUNIT (BUDGETUNIT_ID, CODE) values (85, 'PCS')",
				"insert into CUSTOMERBUDGETDEFINITION (CUSTOMERBUDGETDEFINITION_ID, CODE, DESCRIPTION, STARTDATE, ENDDATE, BUDGETUNIT_ID, CUSTOMER_ID, "
						+ "USEDFORINVOICING) values (86, 'LINEN', 'Linen budget', DATE '2024-01-01', DATE '2099-12-31', 85, 500, 'Y')",
				"insert into CUSTOMERINVOICEBUDGET (CUSTOMERBUDGETDEFINITION_ID, MONTH, YEAR, QUANTITY, SYSTEMUSER_ID, TIMESTAMP) values "
						+ "(86, 1, 2024, 100, 1, CURRENT_TIMESTAMP), (86, 2, 2024, 120, 1, CURRENT_TIMESTAMP)",
				// the customer's own wash and rent prices, and the residential shirt's rent with its price
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, DATEACTIVE, DATEINACTIVE, PRICETYPE, PRIORITY) values "
						+ "(38, 500, DATE '2000-01-01', DATE '2099-12-31', 1, 1), (39, 500, DATE '2000-01-01', DATE '2099-12-31', 2, 1)",
				"insert into RESIDENTIALRENT (RESIDENTIALRENT_ID, PRODUCT_ID, CUSTOMER_ID, STARTDATE, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values "
						+ "(91, 10, 500, DATE '2024-01-01', 20, 30)",
				"insert into CUSTOMERRESIDENTIALRENTPRICE (CUSTOMERRESIDENTIALRENTPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
						+ "STARTDATE, PRICE) values (92, 500, 10, 20, 30, DATE '2023-12-01', 2.5)",
				// a new customer of the CRM interface for the business unit
				"insert into CUSTOMERINTERFACE (RECNUM, PLANTNUMBER, CUSTOMERNAME, ADDRESS, ZIPCODE, CITY, COUNTRYCODE, CHAINCODE, NATIONALACCOUNTCODE, "
						+ "NATIONALACCOUNTDESC, INSERTSTATUS) values (7, 'MAIN', 'New Co', 'Dock 1', '1234', 'Leeds', 'GB', 'CH', 'NA', 'National', 0)",
				// an invoice of today that the tax authority refused, as the user exported it
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICEDATE, STATUS_ID, BILLTOCUSTOMERNUMBER) values (93, CURRENT_DATE, 2, 1001)",
				"insert into INVOICEHEADERTAXEXPORT (INVOICEHEADERTAXEXPORT_ID, EXPORTSTATUS, ERRORCODE, SYSTEMUSER_ID, TIMESTAMP) values (93, 2, 'INVALID', 1, "
						+ "CURRENT_TIMESTAMP)");
		FormDriver.clientSession();
		acme = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(500, Customer.class);
		// the residential shirt as its form stores it, billed per wash (4) at its wash price
		ProductListPerCustomer shirt = new ProductListPerCustomer();
		shirt.setBillingMethod(4);
		shirt.setCustomerID(500);
		shirt.setProduct(new Product(10));
		shirt.setSizeDefinition(new SizeDefinition(20));
		shirt.setFinishingMethod(new FinishingMethod(30));
		shirt.setDateActive(java.sql.Date.valueOf("2020-01-01"));
		shirt.setDateInactive(java.sql.Date.valueOf("2099-12-31"));
		long shirtID = ProxyAppServer.getInstance().getContractMgr().addProductListPerCustomer(shirt, false);
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE, PRICETYPE) values (41, " + shirtID
					+ ", 0.8, DATE '2020-01-01', 1)");
		}
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** @return the values of the model row in the columns that the grid shows, in their order (a price as its amount) */
	static String shown(JABSTablePanel table, int row) throws Exception {
		return edt(() -> {
			StringBuilder values = new StringBuilder();
			for (Enumeration<TableColumn> columns = table.getTable().getColumnModel().getColumns(); columns.hasMoreElements();) {
				Object value = table.getTableModel().getValueAt(row, columns.nextElement().getModelIndex());
				values.append(value instanceof GenericPrice ? ((GenericPrice) value).getPrice() : value).append('|');
			}
			return values.toString();
		});
	}

	/** The route check-in lists the route control's orders with their values, and saves the approval and quantity entered. */
	@Test
	void checkInOrdersShowTheirValuesAndKeepTheirEdits() throws Exception {
		RouteCheckInOrdersTable orders = edt(() -> {
			JRouteCheckIn checkIn = new JRouteCheckIn();
			checkIn.setCurrentObject(new RouteControl(60));
			RouteCheckInOrdersTable table = field(checkIn, "routeCheckInOrdersTable");
			table.populate();
			return table;
		});
		String user = ProxyAppServer.getInstance().getSysUserName(1);
		// stop, approved, rejected, customer number and name, order, reason, wearer, product, quantity, changes, price, total, user
		assertEquals("4|false|false|1001|Acme Care|Add product|null|Jo Smith|SHIRT|3|2|1.5|4.5|" + user + "|", shown(orders, 0));
		assertEquals("1 B", edt(() -> orders.getTableModel().getRowCount() + " " + orders.getTableModel().getValueAt(0, 50)));
		edt(() -> {
			orders.getTableModel().setValueAt(true, 0, 1);
			orders.getTableModel().setValueAt(5L, 0, 9);
			orders.actionSave();
		});
		assertEquals("1 5", server.query("select APPROVALSTATUS, NUMBERVALUE1 from ROUTETRANSACTION where ROUTETRANSACTION_ID = 62"));
	}

	/** A route control's route assistant transaction shows its stop, customer, type, status, product, size, quantity and date. */
	@Test
	void routeAssistantTransactionShowsItsStopCustomerAndProduct() throws Exception {
		RouteAssistantTransactionListTable transactions = edt(() -> {
			RouteControlAssistantTable.RouteControlTransactions form = new RouteControlAssistantTable.RouteControlTransactions();
			form.setCurrentObject(new RouteControl(60));
			return form.transactions;
		});
		assertEquals("4|1001|Acme Care|1|0|SHIRT|M|6|2024-05-01|", shown(transactions, 0));
	}

	/** A customer's invoicing budget shows its months of the year; a month entered is kept. */
	@Test
	void invoiceBudgetShowsItsMonthsAndKeepsAMonthEntered() throws Exception {
		CustomerInvoiceBudgetTable budgets = edt(() -> {
			CustomerInvoiceBudgetTable table = new CustomerInvoiceBudgetTable(null);
			((JABSSpinField) field(table, "spYear")).setIntValue(2024);
			((JABSCustomerSearchField) field(table, "srfCustomer")).setPersistentObject(acme);
			table.populate();
			return table;
		});
		// code, description, January to December
		assertEquals("LINEN|Linen budget|100|120|null|null|null|null|null|null|null|null|null|null|", shown(budgets, 0));
		edt(() -> {
			budgets.getTableModel().setValueAt(130L, 0, 7);
			budgets.getTableModel().setValueAt(110L, 0, 5);
			// as the cell editor's text tells the table
			budgets.setSomethingChanged(true);
			((JABSButton) field(budgets, "btnSave")).doClick();
		});
		assertEquals("1 110, 2 120, 3 130", server.query("select MONTH, QUANTITY from CUSTOMERINVOICEBUDGET where YEAR = 2024 order by MONTH"));
	}

	/** A customer's residential product shows its finishing method with its colour and its wash price; its rent the rent price. */
	@Test
	void residentialProductsAndRentsShowTheirPrices() throws Exception {
		ProductListPerCustomerResidentialTable products = edt(() -> {
			ProductListPerCustomerResidentialTable table = new ProductListPerCustomerResidentialTable(new JRouteCheckIn());
			((JCheckBox) field(table, "cbShowPrices")).setSelected(true);
			table.populate(acme);
			return table;
		});
		// product, description, start date, finishing method with its colour, wash price, wash discount (none)
		assertEquals("SHIRT|Resident shirt|2020-01-01|FOLD,FF0000|0.8|null|", shown(products, 0));
		ProductListPerCustomerResidentialRentTable rents = edt(() -> {
			ProductListPerCustomerResidentialRentTable table = new ProductListPerCustomerResidentialRentTable(new JRouteCheckIn());
			table.populate(acme);
			return table;
		});
		// product, description, start date, finishing method, price, discount (none applies), size, end date
		assertEquals("SHIRT|Resident shirt|2024-01-01|FOLD|2.5|0|M|null|", shown(rents, 0));
	}

	/** A customer's product list shows its product's colour, activity and product group, which its page holds in the product's DTO. */
	@Test
	void productListShowsItsProductsColourActivityAndGroup() throws Exception {
		ProductListPerCustomersTable products = edt(() -> {
			ProductListPerCustomersTable table = new ProductListPerCustomersTable(new JRouteCheckIn());
			table.populate(acme);
			return table;
		});
		assertEquals("SHIRT WHITE RESIDENTS WEAR", edt(() -> products.getTableModel().getValueAt(0, 1) + " " + products.getTableModel().getValueAt(0, 63) + " "
				+ products.getTableModel().getValueAt(0, 127) + " " + products.getTableModel().getValueAt(0, 129)));
	}

	/**
	 * A new customer of the CRM interface is selected in its grid to be added; the tax export lists who changed an export
	 * by name; a product's form lists its finishing methods and pack contents, and orders the pack contents.
	 */
	@Test
	void newCustomerTaxExportAndProductGridsTakeTheirRows() throws Exception {
		NewCustomerTable customers = edt(() -> new NewCustomerTable(null));
		assertEquals("New Co|National|Dock 1|1234|Leeds|GB|", shown(customers, 0));
		assertEquals("true", edt(() -> {
			customers.getTable().setRowSelectionInterval(0, 0);
			return String.valueOf(((JABSButton) field(customers, "btnAdd")).isEnabled());
		}));

		FormDriver.fromMenu(server, install, "TaxExportStatusControl", form -> {
			JTaxExportStatusControl control = ((TaxExportStatusControlForm) form).presentation;
			edt(() -> {
				((ABSRBBtnGroup) field(control, "rbSelection")).setSelectedValue(JTaxExportStatusControl.SelectionRBModel.ERRORS);
				control.refreshGrid();
			});
			// the refused export's user
			assertEquals("93 " + ProxyAppServer.getInstance().getSysUserName(1), edt(() -> control.table.getTableModel().getValueAt(0, 0) + " "
					+ control.table.getTableModel().getValueAt(0, 5)));
		});

		assertEquals("FOLD 2 SHIRT", edt(() -> {
			JProduct product = new JProduct(null);
			ProductFinishingMethodTable methods = field(product, "productFinishingMethodTable");
			ProductFinishingMethod fold = new ProductFinishingMethod();
			fold.setCode("FOLD");
			methods.populate(new ArrayList<>(List.of(fold)));
			PackContentsTable pack = field(product, "packContentsTable");
			PackContents first = new PackContents();
			first.setSequenceNumber((short) 1);
			PackContents second = new PackContents();
			second.setSequenceNumber((short) 2);
			second.setProduct(new Product(10));
			second.getProduct().setCode("SHIRT");
			pack.populate(new ArrayList<>(List.of(first, second)));
			// the second moved up
			pack.getTable().setRowSelectionInterval(1, 1);
			((JABSButton) field(pack, "btnUp")).doClick();
			return methods.getTableModel().getValueAt(0, 0) + " " + pack.getTableModel().getRowCount() + " " + pack.getTableModel().getValueAt(0, 0);
		}));
	}
}
