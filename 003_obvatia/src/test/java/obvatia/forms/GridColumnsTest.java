package obvatia.forms;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Enumeration;

import javax.swing.JTabbedPane;
import javax.swing.table.TableColumn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.forms.contract.ContractPlantsTable;
import obvatia.forms.customer.CustomerInvoiceAppendixTable;
import obvatia.forms.product.JProductSizeSuppliers;
import obvatia.forms.scan.JMaintainGarmentCharges;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSTablePanel;
import obvatia.util.SelectionCriteria;

/**
 * Grids, as their forms build them against a started application server, show in their columns
 * the values of the row: a customer's invoice appendix its definition's type and report, a route assistant contract's
 * plant its code and name, a product size's supplier product its supplier's number and name, and a label of the
 * garment charges its layout, ID code, user, status, invoicing business unit, amount and cost center.
 */
class GridColumnsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "gridcolumns",
				"insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER, ACTIVE, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (500, 'Acme Care', 1001, 'Y', 1, 1)",
				"insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, NAME, CUSTOMERNUMBER) values (500, 500, 'Acme Care', 1001)",
				// an appendix of a user defined report, which the customer has
				"insert into USERDEFINEDREPORT (USERDEFINEDREPORT_ID, DESCRIPTION, RPTFILENAME, USEASINVOICEAPPENDIX) values (40, 'Wash list', 'WashList.rpt', 'Y')",
				"insert into INVOICEAPPENDIXDEFINITION (INVOICEAPPENDIXDEFINITION_ID, INVOICEAPPENDIXTYPE, USERDEFINEDREPORT_ID) values (41, -1, 40)",
				"insert into CUSTOMERINVOICEAPPENDIX (CUSTOMERINVOICEAPPENDIX_ID, CUSTOMER_ID, INVOICEAPPENDIXDEFINITION_ID, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (42, 500, 41, 1, CURRENT_TIMESTAMP)",
				// the main plant serves the route assistant contract 910
				"insert into PLANTSPERRSCONTRACT (CONTRACT_ID, PLANT_ID, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (910, 1, 'Y', 1, CURRENT_TIMESTAMP)",
				// size M of the shirt comes from supplier 7001
				"insert into PRODUCT (PRODUCT_ID, CODE) values (10, 'SHIRT')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (20, 'M')",
				"insert into SUPPLIER (SUPPLIER_ID, NAME, SUPPLIERNUMBER, CURRENCY_ID) values (70, 'Linen Supply', 7001, 1)",
				"insert into SUPPLIERPRODUCT (SUPPLIERPRODUCT_ID, SUPPLIER_ID, SUPPLIERPRODUCTCODE, SUPPLIERPRODUCTDESCRIPTION, SUPPLIERSIZECODE, ACTIVE, "
						+ "UNIQUEITEM) values (71, 70, 'LS-SHIRT', 'Shirt', 'M', 'Y', 'N')",
				"insert into PRODUCTSIZEPERSUPPRODUCT (SUPPLIERPRODUCT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (71, 10, 20)",
				// a name label of garment G100 of the customer, printed and charged, not invoiced; the customer's cost center
				"insert into LABELPRINTER (LABELPRINTER_ID, CODE, DESCRIPTION) values (80, 'LP1', 'Label printer')",
				"insert into LABELLAYOUT (LABELLAYOUT_ID, CODE, DESCRIPTION, LABELTYPE) values (81, 'NAME', 'Name label', 3)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID) values (82, 'G100')",
				"insert into UNIQUEITEM_LINK (UNIQUEITEM_LINK_ID, UNIQUEITEM_ID) values (83, 82)",
				"insert into COSTCENTER (COSTCENTER_ID, CODE, DESCRIPTION, CUSTOMER_ID) values (84, 'CC1', 'Kitchen', 500)",
				"insert into PRINTQUEUE (PRINTQUEUE_ID, LABELPRINTER_ID, CREATIONDATE, LABELLAYOUT_ID, LABELTYPE, PROCESSED, CUSTOMER_LINK_ID, QUANTITY, "
						+ "SYSTEMUSER_ID, TIMESTAMP, UNIQUEITEM_LINK_ID, BUSINESSUNIT_ID, STATUS, INVOICEBUSINESSUNIT_ID, AMOUNT, PRICE) values (85, 80, "
						+ "CURRENT_TIMESTAMP, 81, 3, 'Y', 500, 1, 1, TIMESTAMP '2024-05-01 10:00:00', 83, 1, 0, 1, 2.5, 2.5)");
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** @return the values of the model row in the columns that the grid shows, in their order */
	static String shown(JABSTablePanel table, int row) throws Exception {
		return onEdt(() -> {
			StringBuilder values = new StringBuilder();
			for (Enumeration<TableColumn> columns = table.getTable().getColumnModel().getColumns(); columns.hasMoreElements();)
				values.append(table.getTableModel().getValueAt(row, columns.nextElement().getModelIndex())).append('|');
			return values.toString();
		});
	}

	/**
	 * A customer's invoice appendix shows its definition's type and report, the user who added it and when (the grid's
	 * model columns 4 and 5); a route assistant contract's plant its code and name (the contract form builds the grid
	 * with the route assistant contract module); a size's supplier product its supplier's number and name.
	 */
	@Test
	void customerContractAndProductGridsShowTheirRows() throws Exception {
		Customer acme = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(500, Customer.class);
		CustomerInvoiceAppendixTable appendixes = onEdt(() -> {
			CustomerInvoiceAppendixTable table = new CustomerInvoiceAppendixTable(null);
			table.setParentObject(acme);
			table.populate();
			return table;
		});
		assertEquals("-1|WashList.rpt|" + ProxyAppServer.getInstance().getSysUserName(1) + "|"
				+ server.query("select TIMESTAMP from CUSTOMERINVOICEAPPENDIX") + "|", shown(appendixes, 0));

		ContractPlantsTable plants = onEdt(() -> {
			ContractPlantsTable table = new ContractPlantsTable(null);
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("contract", 1, Long.valueOf(910), 9);
			table.populate(sc);
			return table;
		});
		assertEquals("MAIN|Main plant|", shown(plants, 0));

		JABSTablePanel suppliers = onEdt(() -> {
			JProductSizeSuppliers form = new JProductSizeSuppliers();
			ProductSize size = new ProductSize(20);
			size.setCode("M");
			size.setProduct(new Product(10));
			form.setCurrentObject(size);
			return field(form, "supplierTable");
		});
		// supplier number and name, supplier product code, supplier size code
		assertEquals("7001|Linen Supply|LS-SHIRT|M|", shown(suppliers, 0));
	}

	/** The garment charges of a customer list its label with its cost center, business unit, user, layout, ID code and amount. */
	@Test
	void garmentChargesListALabelWithItsValues() throws Exception {
		Customer acme = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(500, Customer.class);
		FormDriver.fromMenu(server, install, "MaintainGarmentCharges", form -> {
			JMaintainGarmentCharges charges = (JMaintainGarmentCharges) form;
			JABSTablePanel labels = field(charges, "labelQueueTable");
			onEdt(() -> {
				charges.srfCustomer.returnToField(acme);
				((ABSRBBtnGroup) field(charges, "btnGroupShow")).setSelectedValue(2);
				((JTabbedPane) field(charges, "tablesPane")).setSelectedIndex(2);
				return null;
			});
			String user = ProxyAppServer.getInstance().getSysUserName(1);
			// cost center code, invoicing business unit (code, description), user, time, status, layout, ID code, amount, cost center
			assertEquals("CC1|MAIN|Main business unit|" + user + "|2024-05-01 10:00:00.0|0|Name label|G100|2.5|Kitchen|", shown(labels, 0));
		});
	}
}
