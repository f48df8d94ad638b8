/*
 * Starts one application server seeded with a contract type, a price index and its history, makes
 * the user's first business unit current and creates one customer through the proxy. The tests
 * then drive the contract forms and dialogs against that shared state. Each test inserts its own
 * rows with plain SQL, works the forms on the event dispatch thread through DataEntryDriver.onEdt,
 * and checks the outcome by querying the database or reading the forms' tables. It then deletes
 * its rows in a finally block, because all tests share one database and some queries read whole
 * tables. newForm and chooseCustomer open the contract form and pick the shared customer in a
 * table opened from the menu.
 */
package obvatia.forms.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.contract.ContractBrand;
import obvatia.bl.contract.ContractEmbTempBrand;
import obvatia.bl.contract.ContractProductBrand;
import obvatia.bl.contract.ContractWearerFuncBrand;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerExtraInfo;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.forms.DataEntryDriver;
import obvatia.forms.FormDriver;
import obvatia.forms.customer.AvailableContractsPerCustomer;
import obvatia.forms.customer.ContractCustomerTable;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JDataEntryDialog;

/**
 * The contract form as a user works it against a started application server: a contract for a customer entered,
 * refused while a mandatory field is empty, saved, found again by its code and changed.
 */
class ContractFormsTest {

	@TempDir
	static Path install;
	static StartedServer server;
	/**
	 * Created once in start and used by every test as the customer. Tests that change its row put
	 * the changed columns back in their finally blocks.
	 */
	static Customer customer;

	@BeforeAll
	static void start() throws Exception {
		// Contract type 1 is also the type of every contract inserted by SQL later. The index
		// history starts on 2027-01-01, the same price increase date the first test enters.
		server = new StartedServer(install, "contractforms",
				"insert into CONTRACTTYPE (CONTRACTTYPE_ID, CODE, DESCRIPTION) values (1, 'RENT', 'Rental')",
				"insert into PRICEINDEX (PRICEINDEX_ID, CODE, DESCRIPTION) values (1, 'CPI', 'Consumer prices')",
				// the index has its percentages from the contract's price increase date, so saving it warns of none
				"insert into PRICEINDEXHISTORY (PRICEINDEXHISTORY_ID, PRICEINDEX_ID, STARTDATE) values (1, 1, DATE '2027-01-01')");
		// The business unit is set before any form is built, taken from the first entry of the
		// user's business units.
		ABSSettings.setCurrentBusinessUnit((BusinessUnit) server.proxy.getPlantMgr().getBusinessUnitPerSystemUser().get(0));
		customer = new Customer();
		customer.setNumber(4711);
		customer.setName("Hospital North");
		customer.setSearchName("HOSPITAL NORTH");
		customer.setActive(true);
		customer.setDefaultBU(new BusinessUnit(1));
		// genericCreate returns the new key, which is stored on the object so that later SQL
		// strings and forms can refer to the customer through getID().
		customer.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(customer));
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void contractForACustomerIsAddedFoundAndChanged() throws Exception {
		// The form is built on the event thread by newForm, and actionAdd must report true before
		// any field is filled.
		ContractForm form = newForm();
		JContract contract = DataEntryDriver.field(form, "jContract");
		assertTrue(DataEntryDriver.onEdt(form::actionAdd));
		DataEntryDriver.onEdt(() -> {
			contract.srfContract.setText("C100");
			DataEntryDriver.<JComboBox<?>>field(contract, "cmbContractType").setSelectedIndex(0);
			DataEntryDriver.<JABSOptionsComboBox>field(contract, "cmbOwner").setSelectedOption(1);
			// returnToField puts the shared customer into the search field as a chosen value.
			DataEntryDriver.<JABSCustomerSearchField>field(contract, "srfCustomer").returnToField(customer);
			DataEntryDriver.<JComboBox<?>>field(contract, "cmbContractAgreedPriceList").setSelectedIndex(0);
			DataEntryDriver.<JABSDateField>field(contract, "dfStartDatePriceIncrease").setDate(java.sql.Date.valueOf("2027-01-01"));
			ContractValidityPanel validity = DataEntryDriver.field(contract, "tabValidity");
			// Sign and start dates are the day the test runs, so the contract is valid from today.
			java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
			DataEntryDriver.<JABSDateField>field(validity, "dfSignDate").setDate(today);
			DataEntryDriver.<JABSDateField>field(validity, "dfStartDate").setDate(today);
			return null;
		});
		// the description is mandatory
		SwingUtilities.invokeLater(form::actionSave);
		// actionSave is posted with invokeLater instead of being waited for, because the warning
		// it opens is modal and holds the event thread until it is answered. waitForPane finds
		// that pane from the test thread.
		JOptionPane warning = FormDriver.waitForPane();
		assertEquals("Description should be filled.", warning.getMessage());
		SwingUtilities.invokeAndWait(() -> warning.setValue(JOptionPane.OK_OPTION));
		// The refused save wrote no contract, and the query yields an empty string when no rows
		// are found.
		assertEquals("", server.query("select CODE from CONTRACT"));
		DataEntryDriver.onEdt(() -> {
			DataEntryDriver.<JTextComponent>field(contract, "txtDescription").setText("Linen hospitals");
			return null;
		});
		// The same form is saved again, now with the description filled, and the save must report
		// true.
		assertTrue(DataEntryDriver.onEdt(form::actionSave));
		// saved approved, for the customer
		assertEquals("C100 Linen hospitals " + customer.getID() + " 20", server.query("select C.CODE, C.DESCRIPTION, C.CUSTOMER_LINK_ID, S.CODE "
				+ "from CONTRACT C, STATUS S where S.STATUS_ID = C.STATUS_ID"));

		// opened again, the contract is found by its code and changed
		ContractForm again = newForm();
		// A fresh form instance, so the fields read below come from the contract found by its code
		// and not from the first form.
		JContract found = DataEntryDriver.field(again, "jContract");
		DataEntryDriver.onEdt(() -> {
			// getPersistentObjectForCode looks up contract C100, and returnToField loads it into
			// the form as if it had been chosen.
			found.srfContract.returnToField(found.srfContract.getPersistentObjectForCode("C100"));
			return null;
		});
		JTextComponent description = DataEntryDriver.field(found, "txtDescription");
		assertEquals("Linen hospitals", description.getText());
		DataEntryDriver.onEdt(() -> {
			// actionModify switches the loaded contract to edit mode before the description
			// changes, both in one event-thread task.
			again.actionModify();
			description.setText("Linen clinics");
			return null;
		});
		assertTrue(DataEntryDriver.onEdt(again::actionSave));
		// The query reads every contract, so the modify must have updated the one row and not
		// added a second.
		assertEquals("C100 Linen clinics " + customer.getID(), server.query("select CODE, DESCRIPTION, CUSTOMER_LINK_ID from CONTRACT"));
		// its products are contract components: without the CONTRACTMANAGEMENT licence the form has no components tab
		JTabbedPane tabs = DataEntryDriver.field(found, "tabbedPane");
		// indexOfComponent returns -1 because the components panel is not one of the tabs.
		assertEquals(-1, tabs.indexOfComponent(DataEntryDriver.field(found, "tabComponents")));
	}

	@Test
	void amendmentsOfAContractAreListedInItsForm() throws Exception {
		// Contract 900 and its single amendment are inserted directly, without going through the
		// form.
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CUSTOMER_LINK_ID, STATUS_ID, CONTRACTTYPE_ID, OWNER, CATEGORY) "
					+ "values (900, 'C900', 'Mats', " + customer.getID() + ", 1801, 1, '1', 1)");
			st.execute("insert into CONTRACTAMENDMENT (CONTRACTAMENDMENT_ID, CONTRACT_ID, DESCRIPTION, DATEACTIVE) "
					+ "values (1, 900, 'Extra mats', DATE '2027-01-01')");
		}
		try {
			ContractForm form = newForm();
			JContract contract = DataEntryDriver.field(form, "jContract");
			DataEntryDriver.onEdt(() -> {
				contract.srfContract.returnToField(contract.srfContract.getPersistentObjectForCode("C900"));
				return null;
			});
			// the contract's amendment in the amendments tab
			ContractAmendmentsTable amendments = DataEntryDriver.field(contract, "contractAmendmentsTable");
			// Exactly one row, with the amendment's description in column 1. Both reads run on the
			// event thread.
			assertEquals(1, DataEntryDriver.onEdt(() -> amendments.getTable().getRowCount()));
			assertEquals("Extra mats", DataEntryDriver.onEdt(() -> amendments.getTable().getValueAt(0, 1)));
		} finally {
			// the other test counts the contracts
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from CONTRACTAMENDMENT");
				st.execute("delete from CONTRACT where CONTRACT_ID = 900");
			}
		}
	}

	/**
	 * A wearer function of the contract that is in no brand yet is offered to a brand, and may be chosen when the emblem
	 * templates of its default inventory are the brand's; the contract form finds its print configurations under the code
	 * of its dialog.
	 */
	@Test
	void wearerFunctionIsOfferedToTheContractsBrand() throws Exception {
		// Emblem template 1 and wearer function NURSE (id 3) belong to contract 901. The
		// function's default inventory row 10 ties it to that template and to product 8.
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into CONTRACTEMBTEMP (CONTRACTEMBTEMP_ID, CODE, DESCRIPTION, ACTIVE, CONTRACT_ID) values (1, 'LOGO', 'Logo', 'Y', 901)");
			st.execute("insert into CONTRACTWEARERFUNCTION (CONTRACTWEARERFUNCTION_ID, CONTRACT_ID, CODE) values (3, 901, 'NURSE')");
			st.execute("insert into CONTRACTSTDINVENTORY (CONTRACTSTDINVENTORY_ID, CONTRACTWEARERFUNCTION_ID, CONTRACTEMBTEMP_ID, PRODUCT_ID) "
					+ "values (10, 3, 1, 8)");
		}
		try {
			// Besides the name check, this builds one form; the dialog below does not use it.
			assertEquals("Contract", newForm().getFormName());
			// An unsaved brand of contract 901 whose emblem templates hold only template 1, the
			// template used by NURSE's inventory row.
			ContractBrand brand = new ContractBrand();
			brand.setContractID(901);
			ContractEmbTempBrand logo = new ContractEmbTempBrand();
			logo.setID(1);
			brand.setContractEmblemTemplates(new java.util.ArrayList<>(java.util.List.of(logo)));
			// The dialog is built on the event thread. Contract 901 has a single wearer function,
			// so entry 0 of the available list is the one offered, and it must be selectable.
			AvailableContractWearerFuncForBrand dialog = DataEntryDriver.onEdt(() -> new AvailableContractWearerFuncForBrand(0, null, brand));
			Object offered = dialog.getInitialCollectionAvailable().get(0);
			assertTrue(DataEntryDriver.onEdt(() -> dialog.isOkToSelect((ContractWearerFuncBrand) offered)));
			SwingUtilities.invokeAndWait(dialog::dispose);
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from CONTRACTSTDINVENTORY");
				st.execute("delete from CONTRACTWEARERFUNCTION");
				st.execute("delete from CONTRACTEMBTEMP");
			}
		}
	}

	/** A product of the brand that a wearer function of the brand holds in its default inventory is deselected only when confirmed. */
	@Test
	void productOfTheBrandsWearerFunctionIsDeselectedOnlyWhenConfirmed() throws Exception {
		// Wearer function 3 of contract 901 holds product 8 in its default inventory, this time
		// without an emblem template.
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into CONTRACTWEARERFUNCTION (CONTRACTWEARERFUNCTION_ID, CONTRACT_ID, CODE) values (3, 901, 'NURSE')");
			st.execute("insert into CONTRACTSTDINVENTORY (CONTRACTSTDINVENTORY_ID, CONTRACTWEARERFUNCTION_ID, PRODUCT_ID) values (10, 3, 8)");
		}
		try {
			// The brand's wearer functions contain function 3, so product 8 is held by a wearer
			// function of the brand.
			ContractBrand brand = new ContractBrand();
			brand.setContractID(901);
			ContractWearerFuncBrand nurse = new ContractWearerFuncBrand();
			nurse.setID(3);
			brand.setContractWearerFunctions(new java.util.ArrayList<>(java.util.List.of(nurse)));
			// The anonymous subclass returns the brand as the parent object, so the dialog sees
			// the brand without a parent form.
			AvailableContractProductsForBrand dialog = DataEntryDriver.onEdt(() -> new AvailableContractProductsForBrand(0, null, 0, 901, new java.util.ArrayList<>()) {
				@Override
				public obvatia.bl.PersistentObject getParentObject() {
					return brand;
				}
			});
			ContractProductBrand product = new ContractProductBrand();
			product.setProduct(new obvatia.bl.product.Product(8));
			// actionsBeforeDeselect runs on the event thread inside a FutureTask because it opens
			// a confirmation that blocks until answered. The test thread answers it and then
			// collects the result.
			java.util.concurrent.FutureTask<Boolean> deselect = new java.util.concurrent.FutureTask<Boolean>(() -> dialog.actionsBeforeDeselect(product));
			SwingUtilities.invokeLater(deselect);
			JOptionPane ask = FormDriver.waitForPane();
			// Answering no refuses the deselection, so the task's result must be false. get waits
			// at most 60 seconds for it.
			SwingUtilities.invokeAndWait(() -> ask.setValue(JOptionPane.NO_OPTION));
			assertFalse(deselect.get(60, java.util.concurrent.TimeUnit.SECONDS));
			SwingUtilities.invokeAndWait(dialog::dispose);
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from CONTRACTSTDINVENTORY");
				st.execute("delete from CONTRACTWEARERFUNCTION");
			}
		}
	}

	/**
	 * The contract customer menu item opens the contracts of the customer chosen in its header: a contract of its master
	 * account is linked to it in the available contracts, stored, and listed again; the link opens with its contract.
	 */
	@Test
	void contractOfTheMasterAccountIsLinkedToItsCustomer() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			// Customer 990 becomes the shared customer's master account, and both are active from
			// 2020.
			st.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (990, 4700, 'Hospital group', 'Y', 1)");
			st.execute("update CUSTOMER set MASTERACCOUNT_ID = 990, DATEACTIVE = DATE '2020-01-01' where CUSTOMER_ID = " + customer.getID());
			// Contract C902 is owned by the master account and runs from 2020 to 2099.
			st.execute("insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, STATUS_ID, CONTRACTTYPE_ID, OWNER, CATEGORY, STARTDATE, ENDDATE, "
					+ "TERMINATIONDATE) values (902, 'C902', 'Aprons', 1801, 1, 'Hospital group', 1, DATE '2020-01-01', DATE '2099-12-31', DATE '2099-12-31')");
			// Link 900 ties contract 902 to the master account only. The shared customer has no
			// link yet.
			st.execute("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE) "
					+ "values (900, 902, 990, DATE '2020-01-01', DATE '2099-12-31')");
		}
		try {
			// The form passed to the lambda is cast to ContractCustomerTable by chooseCustomer.
			FormDriver.fromMenu(server, install, "ContractCustomer", form -> {
				ContractCustomerTable table = chooseCustomer(form);
				AvailableContractsPerCustomer available = DataEntryDriver.onEdt(() -> {
					// actionAdd opens the available contracts, and the same event-thread task
					// fetches them through getDataEntryFormIC.
					table.actionAdd();
					return (AvailableContractsPerCustomer) table.getDataEntryFormIC();
				});
				DataEntryDriver.onEdt(() -> {
					// C902 must be the first available contract for the customer.
					assertEquals("C902", available.getTableModelAvailable().getValueAt(0, 0));
					DataEntryDriver.<JTable>field(available, "table").setRowSelectionInterval(0, 0);
					// The first row is selected and moved across with btnMoveOne, and actionSave's
					// result is what the task returns.
					DataEntryDriver.<JButton>field(available, "btnMoveOne").doClick();
					return available.actionSave();
				});
			});
			// The new link ties contract 902 to the shared customer itself.
			assertEquals("902", server.query("select CONTRACT_ID from CONTRACTCUSTOMER where CUSTOMER_LINK_ID = " + customer.getID()));
			FormDriver.fromMenu(server, install, "ContractCustomer", form -> {
				ContractCustomerTable table = chooseCustomer(form);
				JContractPurchaseOrdersCustomer link = DataEntryDriver.onEdt(() -> {
					// In the reopened table, column 2 of the first row shows the linked contract's
					// description.
					assertEquals("Aprons", table.getTable().getValueAt(0, 2));
					table.getTable().setRowSelectionInterval(0, 0);
					table.actionModify();
					// actionModify opens the link in a data entry dialog whose presentation object
					// is a JContractPurchaseOrdersCustomer.
					return (JContractPurchaseOrdersCustomer) ((JDataEntryDialog) table.getDataEntryFormIC()).getPresentationObjectGeneric();
				});
				// The contract field shows the code and the description joined by " - ".
				assertEquals("C902 - Aprons", DataEntryDriver.<JABSRedisplayField>field(link, "txtContract").getText());
			});
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from CONTRACTCUSTOMER");
				st.execute("delete from CONTRACT where CONTRACT_ID = 902");
				// The master account reference is cleared first, so no row refers to customer 990
				// when it is deleted.
				st.execute("update CUSTOMER set MASTERACCOUNT_ID = null where CUSTOMER_ID = " + customer.getID());
				st.execute("delete from CUSTOMER where CUSTOMER_ID = 990");
			}
		}
	}

	/**
	 * A customer without a master account (MASTERACCOUNT 1, as its form stores it) is offered the contracts linked to no
	 * customer in the available contracts of the contract customer menu item, and one is linked to it.
	 */
	@Test
	void contractIsLinkedToACustomerWithoutMasterAccount() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			// The shared customer is flagged as having no master account and made active from
			// 2020, the start date of contract 906.
			st.execute("update CUSTOMER set MASTERACCOUNT = 1, DATEACTIVE = DATE '2020-01-01' where CUSTOMER_ID = " + customer.getID());
			// Contract 906 has no CUSTOMER_LINK_ID and no CONTRACTCUSTOMER row, so it is linked to
			// no customer.
			st.execute("insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, STATUS_ID, CONTRACTTYPE_ID, OWNER, CATEGORY, STARTDATE, ENDDATE, "
					+ "TERMINATIONDATE) values (906, 'C906', 'Mops', 1801, 1, 'Laundry', 1, DATE '2020-01-01', DATE '2099-12-31', DATE '2099-12-31')");
		}
		try {
			FormDriver.fromMenu(server, install, "ContractCustomer", form -> {
				ContractCustomerTable table = chooseCustomer(form);
				AvailableContractsPerCustomer available = DataEntryDriver.onEdt(() -> {
					table.actionAdd();
					return (AvailableContractsPerCustomer) table.getDataEntryFormIC();
				});
				DataEntryDriver.onEdt(() -> {
					// C906 is searched for by code among the available rows because other
					// contracts may be offered too. If it is missing, no row is selected.
					for (int row = 0; row < available.getTableModelAvailable().getRowCount(); row++)
						if ("C906".equals(available.getTableModelAvailable().getValueAt(row, 0)))
							DataEntryDriver.<JTable>field(available, "table").setRowSelectionInterval(row, row);
					DataEntryDriver.<JButton>field(available, "btnMoveOne").doClick();
					return available.actionSave();
				});
			});
			assertEquals("906", server.query("select CONTRACT_ID from CONTRACTCUSTOMER where CUSTOMER_LINK_ID = " + customer.getID()));
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from CONTRACTCUSTOMER where CONTRACT_ID = 906");
				st.execute("delete from CONTRACT where CONTRACT_ID = 906");
				// Only the flag this test set is reset.
				st.execute("update CUSTOMER set MASTERACCOUNT = null where CUSTOMER_ID = " + customer.getID());
			}
		}
	}

	/** A customer's link to a contract opens from the contract's customers, and its end date is changed there. */
	@Test
	void customersLinkIsChangedInTheContractsCustomers() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			// Contract 903 and its link 901 to the shared customer, which runs from 2090 to 2099.
			st.execute("insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CUSTOMER_LINK_ID, STATUS_ID, CONTRACTTYPE_ID, OWNER, CATEGORY) "
					+ "values (903, 'C903', 'Gowns', " + customer.getID() + ", 1801, 1, '1', 1)");
			st.execute("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE) "
					+ "values (901, 903, " + customer.getID() + ", DATE '2090-01-01', DATE '2099-12-31')");
		}
		try {
			ContractForm form = newForm();
			JContract contract = DataEntryDriver.field(form, "jContract");
			// Loading the contract, switching it to modify, selecting the single customer row and
			// opening it all run in one event-thread task that returns the link's dialog.
			JDataEntryDialog dialog = DataEntryDriver.onEdt(() -> {
				contract.srfContract.returnToField(contract.srfContract.getPersistentObjectForCode("C903"));
				form.actionModify();
				obvatia.forms.customer.ContractCustomersTable customers = DataEntryDriver.field(contract, "contractCustomersTable");
				customers.getTable().setRowSelectionInterval(0, 0);
				customers.actionModify();
				return (JDataEntryDialog) customers.getDataEntryFormIC();
			});
			JContractCustomer link = (JContractCustomer) dialog.getPresentationObjectGeneric();
			DataEntryDriver.onEdt(() -> {
				// The end date moves from 2099 to 2095, still after the start date in 2090.
				DataEntryDriver.<JABSDateField>field(link, "dfEndDate").setDate(java.sql.Date.valueOf("2095-12-31"));
				return null;
			});
			// The dialog's save must succeed before the stored date is checked.
			assertTrue(DataEntryDriver.save(dialog));
			// to_char turns the stored date into text so it compares against a plain string.
			assertEquals("2095-12-31", server.query("select to_char(ENDDATE, 'YYYY-MM-DD') from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = 901"));
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from CONTRACTCUSTOMER");
				st.execute("delete from CONTRACT where CONTRACT_ID = 903");
			}
		}
	}

	/**
	 * A purchase order of a contract opens from the contract's purchase orders with the customers that buy under it and
	 * the invoices that used it, each with the amount invoiced and its status (finalized, where settlement is not active).
	 */
	@Test
	void purchaseOrderShowsItsCustomersAndTheInvoicesThatUsedIt() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CUSTOMER_LINK_ID, STATUS_ID, CONTRACTTYPE_ID, OWNER, CATEGORY) "
					+ "values (904, 'C904', 'Towels', " + customer.getID() + ", 1801, 1, '1', 1)");
			// Purchase order PO-77 of contract 904 has a value of 1000 and is valid from 2020 to
			// 2099.
			st.execute("insert into CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, CONTRACT_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE, "
					+ "VALUE, CLOSEACTION) values (904, 904, 'PO-77', DATE '2020-01-01', DATE '2099-12-31', 1000, 1)");
			st.execute("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE) "
					+ "values (904, 904, " + customer.getID() + ", DATE '2020-01-01', DATE '2099-12-31')");
			// The shared customer buys under PO-77 through its contract link 904.
			st.execute("insert into CONTRACTPOCUSTOMER (CONTRACTPOCUSTOMER_ID, CONTRACTPURCHASEORDER_ID, CONTRACTCUSTOMER_ID, STARTDATE, ENDDATE) "
					+ "values (904, 904, 904, DATE '2020-01-01', DATE '2099-12-31')");
			// Invoice 5001 for the shared customer takes its status from the STATUS row of type IN
			// and code 2, found by a subquery instead of a fixed key.
			st.execute("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, STATUS_ID, DELTOCUSTOMER_LINK_ID, DELTOCUSTOMERNUMBER, "
					+ "DELTOCUSTOMERNAME) values (904, 5001, DATE '2024-03-01', (select STATUS_ID from STATUS where STATUSTYPE = 'IN' and CODE = '2'), "
					+ customer.getID() + ", 4711, 'Hospital North')");
			// One invoice line of 250 is charged to PO-77.
			st.execute("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, AMOUNT, CONTRACTPURCHASEORDER_ID, EXTEND) values (904, 904, 250, 904, 'Y')");
		}
		try {
			ContractForm form = newForm();
			JContract contract = DataEntryDriver.field(form, "jContract");
			JContractPurchaseOrder po = DataEntryDriver.onEdt(() -> {
				contract.srfContract.returnToField(contract.srfContract.getPersistentObjectForCode("C904"));
				form.actionModify();
				ContractPurchaseOrdersTable orders = DataEntryDriver.field(contract, "contractPurchaseOrdersTable");
				orders.getTable().setRowSelectionInterval(0, 0);
				orders.actionModify();
				return (JContractPurchaseOrder) ((JDataEntryDialog) orders.getDataEntryFormIC()).getPresentationObjectGeneric();
			});
			ContractPOCustomersTable customers = DataEntryDriver.field(po, "customersTable");
			ContractPurchaseOrderUsageTable usage = DataEntryDriver.field(po, "usageTable");
			DataEntryDriver.onEdt(() -> {
				// One customer row, with customer number 4711 in column 1 and the 250.0 invoiced
				// in column 6.
				assertEquals(1, customers.getTableModel().getRowCount());
				assertEquals(4711L, customers.getTableModel().getValueAt(0, 1));
				assertEquals(250.0, customers.getTableModel().getValueAt(0, 6));
				// One usage row for invoice 5001. The total including unsettled invoices equals
				// the single line's 250.
				assertEquals(1, usage.getTableModel().getRowCount());
				assertEquals(5001L, usage.getTableModel().getValueAt(0, 0));
				assertEquals(250.0, usage.getAllAmountInclUnsettledInvAmount());
				// Model column 7 is converted to its view index because getCellRenderer and
				// prepareRenderer take view columns.
				int status = usage.getTable().convertColumnIndexToView(7);
				// The rendered status text must equal the invFinalizedStatus entry of
				// Contract_Res.
				assertEquals(obvatia.util.ABSResourceBundle.getBundle("Contract_Res").getString("invFinalizedStatus"), ((javax.swing.JLabel) usage.getTable()
						.prepareRenderer(usage.getTable().getCellRenderer(0, status), 0, status)).getText());
				return null;
			});
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				// Rows are deleted in reverse order of insertion: the invoice line and header
				// first, then the order's customer rows, the link and the order, and the contract
				// last.
				st.execute("delete from INVOICELINE where INVOICELINE_ID = 904");
				st.execute("delete from INVOICEHEADER where INVOICEHEADER_ID = 904");
				st.execute("delete from CONTRACTPOCUSTOMER");
				st.execute("delete from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = 904");
				st.execute("delete from CONTRACTPURCHASEORDER");
				st.execute("delete from CONTRACT where CONTRACT_ID = 904");
			}
		}
	}

	/** The wash price history of a contract product shows whether a price is for COG only, and the tick sets its price type. */
	@Test
	void contractWashPriceHistoryShowsAndSetsTheCogOnlyTick() throws Exception {
		// The field and its price history table are built on the event thread, the table for a new
		// JDialog.
		JGenericContractWashPriceField field = DataEntryDriver.onEdt(JGenericContractWashPriceField::new);
		GenericPriceTable history = DataEntryDriver.onEdt(() -> field.createPriceTable(new javax.swing.JDialog()));
		obvatia.bl.customer.GenericWashPrice price = new obvatia.bl.customer.GenericWashPrice();
		price.setStartDate(java.sql.Date.valueOf("2027-01-01"));
		// Price type 2 is shown ticked in column 9, headed "COG only".
		price.setPriceType(2);
		DataEntryDriver.onEdt(() -> {
			history.getTableModel().setDataArray(new java.util.ArrayList<>(java.util.List.of(price)));
			assertEquals("COG only", history.getTableModel().getColumnName(9));
			assertEquals(Boolean.TRUE, history.getTableModel().getValueAt(0, 9));
			// Unticking column 9 writes back into the same price object, whose type is read as 1
			// after the task returns.
			history.getTableModel().setValueAt(Boolean.FALSE, 0, 9);
			return null;
		});
		assertEquals(1, price.getPriceType());
	}

	@Test
	void enforcedBuyoutChargeIsStoredForACustomerWithoutExtraInfo() throws Exception {
		// The buyout charge field is enforced as true for the shared customer, which has no extra
		// info yet. Loading CustomerExtraInfo afterwards must show the flag set.
		new EnforceMerchandiseBuyoutCharge().enforceContractCustomers("cbMerchandiseBuyoutCharge",
				new DTOCustomerContractCompliancy(customer.getID()), true, null, 0);
		assertTrue(ProxyAppServer.getInstance().getApplicationAccessMgr()
				.genericLoad(customer.getID(), CustomerExtraInfo.class, false).isMerchandiseBuyoutCharge());
	}

	/** Without the EDIFAKT module the EAN and NAN fields are hidden, and saving keeps the numbers that are stored. */
	@Test
	void contractProductKeepsItsEanAndNanWhereTheirFieldsAreHidden() throws Exception {
		// Product 7 serves only as the panel's parent object, returned by the anonymous override.
		obvatia.bl.contract.ContractProduct product = new obvatia.bl.contract.ContractProduct(7);
		JContractProductMiscellaneous misc = DataEntryDriver.onEdt(() -> new JContractProductMiscellaneous() {
			@Override
			public obvatia.bl.PersistentObject getParentObject() {
				return product;
			}
		});
		// The numbers already stored: EAN 12345 and NAN 4012345000009.
		obvatia.bl.contract.ContractProductMiscellaneous stored = new obvatia.bl.contract.ContractProductMiscellaneous();
		stored.setEanNumber(12345);
		stored.setNanNumber(4012345000009L);
		DataEntryDriver.onEdt(() -> {
			// mapScreenToObject copies the screen into the stored object, and the assertions
			// expect both numbers unchanged.
			misc.mapScreenToObject(stored);
			return null;
		});
		assertEquals(12345, stored.getEanNumber());
		assertEquals(4012345000009L, stored.getNanNumber());
	}

	/** @return the customer's contracts, of the test's customer chosen in the header of the table that the menu opened */
	static ContractCustomerTable chooseCustomer(java.awt.Component form) throws Exception {
		// The menu's form is cast to ContractCustomerTable, and the shared customer is put into
		// its header search field on the event thread.
		ContractCustomerTable table = (ContractCustomerTable) form;
		DataEntryDriver.onEdt(() -> {
			DataEntryDriver.<JABSCustomerSearchField>field(table, "srfCustomer").returnToField(customer);
			return null;
		});
		return table;
	}

	/** @return the contract form as the menu opens it */
	static ContractForm newForm() throws Exception {
		// Any exception from the constructor is rethrown as an AssertionError, which fails the
		// test with the exception as its cause.
		return DataEntryDriver.onEdt(() -> {
			try {
				return new ContractForm(null);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
