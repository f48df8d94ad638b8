/*
 * Drives the billing forms of the client against an application server that is started once for
 * the class in a temporary install folder and seeded by SQL statements. Each case builds a form
 * directly or opens it by its menu item name through FormDriver.fromMenu. It reaches the form's
 * widgets by name with field, sets their values through edt, saves through the dialog or
 * DataEntryDriver, and compares what the grid shows and what server.query reads back with expected
 * strings. All cases share one database and one client session. Cases that add plant line types or
 * line type charges delete them again, so the cases that count those rows find only the seeded
 * ones. At the bottom, open and reopen pick a grid row by a predicate and return the object its
 * dialog shows; errorsShown reads and closes the error dialogs on screen.
 */
package obvatia.forms.billing;

import static obvatia.forms.billing.FormRobot.answer;
import static obvatia.forms.billing.FormRobot.edt;
import static obvatia.forms.billing.FormRobot.field;
import static obvatia.forms.billing.FormRobot.indexOf;
import static obvatia.forms.billing.FormRobot.row;
import static obvatia.forms.billing.FormRobot.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceCorrectionType;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.LedgerAccount;
import obvatia.bl.billing.MiscellaneousCharge;
import obvatia.bl.billing.PaymentTransaction;
import obvatia.bl.billing.PlantInvoiceLineType;
import obvatia.bl.billing.PlantTurnoverGroup;
import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransactionCategory;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerSpecialChargeTogDef;
import obvatia.forms.DataEntryDriver;
import obvatia.forms.FormDriver;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.customer.CountryComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.models.billing.TurnoverGroupTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRealRedisplayField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;

/**
 * The billing forms against a started application server: each record is added in the data entry dialog of its table,
 * found in the table and changed; an empty mandatory field is refused before anything is stored. The tables and forms
 * that host a record's form are opened from their menu items, as a clerk opens them.
 */
class BillingFormsTest {

	/**
	 * Static, so JUnit hands the whole class one temporary folder; the server and every
	 * FormDriver.fromMenu call receive it as the install location.
	 */
	@TempDir
	static Path install;
	/**
	 * Shared by every case. Its db connection adds rows that only some cases need. Its query
	 * method returns result rows as text, values joined by spaces and rows by ", ", as the
	 * expected strings such as "2, 1" show.
	 */
	static StartedServer server;

	/**
	 * Runs once before any case. The IDs seeded here are named throughout: tax group 90, turnover
	 * group 70, customer 6 with customer link 6, route control 40, payment 60, invoices 91 and 92,
	 * special charge 80, and customers 17 and 18.
	 */
	@BeforeAll
	static void start() throws Exception {
		// The statements are listed so that each row comes after the rows it refers to:
		// TURNOVERGROUP 70 after TAXGROUP 90 and SALESJOURNALGROUP 71, CUSTOMERACTIVITIES after
		// CUSTOMER 6 and ACTIVITY 19, and ROUTECONTROL 40 after ROUTE 30. The second ARTRANSACTION
		// has an amount of 40 and an applied amount of 10, so 30 of it stays open; the financial
		// details case later expects exactly these numbers.
		server = new StartedServer(install, "billingforms",
				"update COUNTRY set DEFINETAX = 'Y' where COUNTRY_ID = 1",
				"merge into SETTINGGROUP (GROUPNAME) key (GROUPNAME) values ('BILLING')",
				"merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT) key (NAME, PLANT_ID) values ('TAXDEFINITION', 1, 'BILLING', 'EU', 'S', 'EU')",
				"insert into TAXGROUP (TAXGROUP_ID, CODE, DESCRIPTION, COUNTRY_ID, TAXRATE, ACTIVE) values (90, 'LOW', 'Low rate', 1, 9, 'Y')",
				// a predefined appendix report and a turnover group
				"insert into INVOICEAPPENDIXDEFINITION (INVOICEAPPENDIXDEFINITION_ID, INVOICEAPPENDIXTYPE) values (5, 1)",
				"insert into SALESJOURNALGROUP (SALESJOURNALGROUP_ID, CODE, ACTIVE) values (71, 'SJ', 'Y')",
				"insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, ACTIVE, TAXGROUP_ID, SALESJOURNALGROUP_ID) values (70, 'LINEN', 'Y', 90, 71)",
				"insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, FACTORYDESCRIPTION, PRICEFREQUENCYNUMBER) values (2, 110, 'Monthly', 110)",
				// a customer served by the seeded business unit
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, LANGUAGE_ID, INVOICEFREQUENCY_ID, ACTIVE, "
						+ "TAXABLE, CURRENCY_ID, COUNTRY_ID) values (6, 600, 'Hospital', 1, 1, 1, 2, 'Y', 'Y', 1, 1)",
				"insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (19, 'LINEN', 'Y')",
				"insert into CUSTOMERACTIVITIES (PROCESSBUSINESSUNIT_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, CUTOFFDATE, SEPARATEINVOICE, "
						+ "INCLUDENOTACTIVITYRELCHARGES) values (1, 6, 19, 1, DATE '2023-12-31', 'N', 'Y')",
				// a route transaction category with one type of its own
				"insert into ROUTETRANSACTIONCATEGORY (ROUTETRANSACTIONCATEGORY_ID, FACTORYDESCRIPTION, SHOWTAB_YN, SYSTEMUSER_ID, TIMESTAMP) values (2, 'Orders', 'N', 1, CURRENT_TIMESTAMP)",
				"insert into ROUTETRANSACTIONTYPE (ROUTETRANSACTIONTYPE_ID, APPROVEMANUALLY_YN, ROUTETRANSACTIONCATEGORY_ID, SYSTEMUSER_ID, TIMESTAMP) values (5, 'N', 2, 1, CURRENT_TIMESTAMP)",
				// a route driven today with a transaction of the route assistant
				"insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY) values (15, 'WEEKLY', 1)",
				"insert into ROUTE (ROUTE_ID, DESCRIPTION, ROUTENUMBER, PLANT_ID, DELIVERYSCHEME_ID, DRIVINGDAY_ID, DISTRICT_ID, PUTUPREPORTPERROUTE, PUTUPREPORTPERDEPOT, "
						+ "PRINTSOILTICKET, SPAREROUTE) values (30, 'North', 7, 1, 15, 1, 1, 'N', 'N', 'N', 'N')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, PLANT_ID, ROUTESETTLEMENTPRINTED, ACTIVESTOCKCOMPLETED, BULKPUTUPROUTECOMPLETED, SYSTEMUSER_ID, "
						+ "TIMESTAMP) values (40, 30, CURRENT_DATE, 1, 'N', 'N', 'N', 1, CURRENT_TIMESTAMP)",
				"insert into ROUTEASSISTANTTRANSACTION (ROUTEASSISTANTTRANSACTION_ID, ROUTECONTROL_ID, BUSINESSUNIT_ID, STATUS, TRANSACTIONTYPE, NEWSTOPNUMBER) values (50, 40, 1, 0, 1, 12)",
				// its district, managed in the plant
				"insert into DISTRICT (DISTRICT_ID, CODE, DESCRIPTION) values (1, 'N', 'North side')",
				"insert into EMPLOYEE (EMPLOYEE_ID, NAME, EMPLOYEENUMBER, PLANT_ID) values (3, 'Dan Manager', 3, 1)",
				"insert into DISTRICTPLANT (DISTRICT_ID, EMPLOYEE_ID, PLANT_ID) values (1, 3, 1)",
				// a new payment of the customer, and two invoices of the customer settled today: one not reported to the tax authority yet, one refused
				"insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, NAME, CUSTOMERNUMBER) values (6, 6, 'Hospital', 600)",
				"insert into PAYMENTTRANSACTION (PAYMENTTRANSACTION_ID, BATCHNUMBER, PAYMENTDATE, BUSINESSUNIT_ID, CUSTOMER_LINK_ID, AMOUNT, STATUS, MESSAGENUMBER, "
						+ "REFERENCE) values (60, 12, CURRENT_DATE, 1, 6, 80, 0, 0, 'CHK-7')",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICEDATE, STATUS_ID, BILLTOCUSTOMERNUMBER) values (91, CURRENT_DATE, 2, 600), (92, CURRENT_DATE, 2, 600)",
				"insert into INVOICEHEADERTAXEXPORT (INVOICEHEADERTAXEXPORT_ID, EXPORTSTATUS, ERRORCODE, MESSAGE) values (92, 2, 'INVALID', 'Tax number missing')",
				// a special charge in percent without limits of the invoice amount, taxed low
				"insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FREQUENCY, FIXEDAMOUNT, MININVOICEAMOUNT, MAXINVOICEAMOUNT) values (80, 'FUEL', 3, 'N', -999, -999)",
				"insert into SPECIALCHARGE_DESC (SPECIALCHARGE_ID, LANGUAGE_ID, DESCRIPTION) values (80, 1, 'Fuel surcharge')",
				"insert into SPECIALCHARGETAX (SPECIALCHARGE_ID, COUNTRY_ID, TAXGROUP_ID) values (80, 1, 90)",
				// the customer's, all its turnover in one group
				"insert into CUSTOMERSPECIALCHARGE (CUSTOMER_ID, SPECIALCHARGE_ID) values (6, 80)",
				"insert into CUSTOMERSPECIALCHARGETOGDEF (CUSTOMERSPECIALCHARGETOGDEF_ID, SPECIALCHARGE_ID, CUSTOMER_ID, TURNOVERGROUP_ID, PERCENTAGE) values (81, 80, 6, 70, 100)",
				// its weighing categories: two billed by weight, one not (invoice method 0)
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVITY_ID, ACTIVE) values (21, 'SHEETS', 19, 'Y'), (22, 'TOWELS', 19, 'Y'), (23, 'MOPS', 19, 'Y')",
				"insert into WEIGHINGCATEGORY_DESC (WEIGHINGCATEGORY_ID, LANGUAGE_ID, DESCRIPTION) values (21, 1, 'Sheets'), (22, 1, 'Towels'), (23, 1, 'Mops')",
				"insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, WEIGHINGCATEGORY_ID, CUSTOMER_ID, INVOICEMETHOD, DATEACTIVE, SYSTEMUSER_ID, TIMESTAMP) values "
						+ "(31, 21, 6, 1, DATE '2024-01-01', 1, CURRENT_TIMESTAMP), (32, 22, 6, 2, DATE '2024-01-01', 1, CURRENT_TIMESTAMP), (33, 23, 6, 0, DATE '2024-01-01', 1, CURRENT_TIMESTAMP)",
				// customers that name no debtor: one with two open invoices, the second partly paid, and one with nothing open
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, LANGUAGE_ID, INVOICEFREQUENCY_ID, "
						+ "ACTIVE, TAXABLE, CURRENCY_ID, COUNTRY_ID) values (18, 1800, 'Clinic', 1, 1, 1, 2, 'Y', 'Y', 1, 1), (17, 1700, 'Laboratory', 1, 1, 1, 2, 'Y', 'Y', 1, 1)",
				"insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, NAME, CUSTOMERNUMBER) values (18, 18, 'Clinic', 1800), (17, 17, 'Laboratory', 1700)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, DEFAULTPAYMENTTERM, ACTIVE, NETPAYMENTDAYS, PAYMENTDISCOUNT) values (19, 'NET14', 'N', 'Y', 14, 0)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, PAYMENTTERMS_ID, CONSOLIDATEDINVOICE, CONSOLIDATEDREPORTINV, SENDDIRECTINVOICEBYEMAIL, SENDSTATEMENTBYFAX, "
						+ "SENDDIRECTINVOICEBYFAX, SENDINVOICEBYEMAIL, SENDINVOICEBYFAX) values (18, 19, 'N', 'N', 'N', 'N', 'N', 'N', 'N'), (17, 19, 'N', 'N', 'N', 'N', 'N', 'N', 'N')",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, TYPENUMBER, DEBITCREDIT, PREDEFINED, CODE) values (58, 1, 'D', 'N', 'INV')",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, ARTRANSACTIONDATE, AMOUNT, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, "
						+ "DEBITCREDIT, INVOICENUMBER, ISOPEN_YN, BUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CURRENCY_ID, TOTALAPPLIEDAMOUNT, ORIGINALTRANSACTION_ID, ORIGIN, "
						+ "EXPORTSTATUS) values (9301, DATE '2024-01-20', 75, 18, 18, 58, 'D', 1801, 'Y', 1, 1, 1, 0, 9301, 5, 0), "
						+ "(9302, DATE '2024-02-20', 40, 18, 18, 58, 'D', 1802, 'Y', 1, 1, 1, 10, 9302, 5, 0)");
		// Called once, after the seed data is in place and before any form is built or any
		// ProxyAppServer call is made.
		FormDriver.clientSession();
	}

	/**
	 * Runs once after the last case and closes the shared server.
	 */
	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/**
	 * The tax group table filters by country, and a new group takes the country chosen in it. The
	 * first save has empty fields, so it must be refused before anything reaches the database.
	 */
	@Test
	void taxGroupOfACountryIsAddedFoundAndChangedAndItsCodeIsRequired() throws Exception {
		// Built with a null parent; the table's own widgets are then reached by their field names.
		TaxGroupTable table = edt(() -> new TaxGroupTable(null));
		CountryComboBox country = field(table, "cmbCountry");
		// Selects the country of ID 1, which the seed marked DEFINETAX 'Y'; the stored row must
		// later show COUNTRY_ID 1.
		edt(() -> country.setSelectedIndex(indexOf(country, 1)));
		// Opens the add dialog. getDataEntryFormIC then returns that dialog, and its presentation
		// object is the tax group form whose fields are filled below.
		edt(table::actionAdd);
		TaxGroupDialog dialog = (TaxGroupDialog) table.getDataEntryFormIC();
		JTaxGroup form = (JTaxGroup) dialog.getPresentationObject();
		// Taken once here and used again after actionModify. This only works because the table
		// shows the modified row in this same dialog and form.
		JABSStringTextField code = field(form, "txtCode");
		JABSDescriptionField description = field(form, "txtDescription");

		// Save with the code and description still empty. answer runs the save, dismisses the
		// message it raises with OK, and returns that message's text, which must mention filling
		// in a field.
		assertTrue(answer(dialog::actionSave, JOptionPane.OK_OPTION).contains("filled"));
		// The refused save stored nothing: apart from the seeded 90, no tax group exists yet.
		assertEquals("0", server.query("select count(*) from TAXGROUP where TAXGROUP_ID <> 90"));

		// Once the mandatory fields are filled, the same dialog saves; actionSave returns true
		// when the record is stored.
		edt(() -> {
			code.setText("HIGH");
			description.setText("High rate");
			((JABSRealTextField) field(form, "txtNew")).setValue(21);
			((JABSStringTextField) field(form, "txtExportCode")).setText("H");
			assertTrue(dialog.actionSave());
		});
		// One row beside 90, with rate 21 and the country chosen in the table.
		assertEquals("HIGH High rate 21 1", server.query("select CODE, DESCRIPTION, TAXRATE, COUNTRY_ID from TAXGROUP where TAXGROUP_ID <> 90"));

		// Selects the grid row whose TaxGroup has code HIGH, so that actionModify below opens that
		// row.
		row(table, (TaxGroup t) -> "HIGH".equals(t.getCode()));
		edt(() -> {
			table.actionModify();
			description.setText("Higher rate");
			assertTrue(dialog.actionSave());
		});
		// The query still returns a single row, now with the new description. A second row would
		// change the string, so the modify updated the row instead of adding one.
		assertEquals("HIGH Higher rate", server.query("select CODE, DESCRIPTION from TAXGROUP where TAXGROUP_ID <> 90"));
	}

	/**
	 * The same add, refuse, save, find and modify sequence for a ledger account, here with the
	 * description as the missing mandatory field.
	 */
	@Test
	void ledgerAccountIsAddedWithItsTaxGroupFoundAndChangedAndItsDescriptionIsRequired() throws Exception {
		LedgerAccountTable table = edt(() -> new LedgerAccountTable(null));
		edt(table::actionAdd);
		JDataEntryDialog dialog = (JDataEntryDialog) table.getDataEntryFormIC();
		JLedgerAccount form = (JLedgerAccount) dialog.getPresentationObject();
		JABSStringTextField description = field(form, "txtDescription");
		TaxGroupComboBox taxGroup = field(form, "cmbTaxGroup");
		// Account number and tax group are set, the description is not, so the first save can only
		// be refused for the description.
		edt(() -> {
			((JABSNumberTextField) field(form, "txtAccountNumber")).setValue(8000);
			taxGroup.setSelectedIndex(indexOf(taxGroup, 90));
		});
		assertTrue(answer(dialog::actionSave, JOptionPane.OK_OPTION).contains("filled"));
		// The seed has no LEDGERACCOUNTS rows, so any row stored by the refused save would show up
		// here.
		assertEquals("0", server.query("select count(*) from LEDGERACCOUNTS"));

		edt(() -> {
			description.setText("Rental sales");
			assertTrue(dialog.actionSave());
		});
		// Account 8000 is stored with the tax group picked in the combo.
		assertEquals("8000 Rental sales 90", server.query("select ACCOUNTNUMBER, DESCRIPTION, TAXGROUP_ID from LEDGERACCOUNTS"));

		// The grid's row object is a LedgerAccount here, so the row is found by its account
		// number.
		row(table, (LedgerAccount l) -> l.getAccountNumber() == 8000);
		edt(() -> {
			table.actionModify();
			description.setText("Rental");
			assertTrue(dialog.actionSave());
		});
		// Still one row, which proves the modify updated the stored account.
		assertEquals("8000 Rental", server.query("select ACCOUNTNUMBER, DESCRIPTION from LEDGERACCOUNTS"));
	}

	/**
	 * The short description is the code column; the grid's rows are value lists, not typed
	 * objects.
	 */
	@Test
	void arTransactionTypeIsAddedFoundAndChangedAndItsShortDescriptionIsRequired() throws Exception {
		ARTransactionTypeTable table = edt(() -> new ARTransactionTypeTable(null));
		edt(table::actionAdd);
		JDataEntryDialog dialog = (JDataEntryDialog) table.getDataEntryFormIC();
		JARTransactionType form = (JARTransactionType) dialog.getPresentationObject();
		JABSStringTextField code = field(form, "txtShortDescription");
		JABSDescriptionField description = field(form, "txtDescription");
		// Number and long description are set, the short description is not, so the save below is
		// refused.
		edt(() -> {
			((JABSSpinField) field(form, "spNumber")).setIntValue(70);
			description.setText("Bank charges");
		});
		assertTrue(answer(dialog::actionSave, JOptionPane.OK_OPTION).contains("filled"));
		// TYPENUMBER 70 is used by no seeded type (the seed holds type 1), so a count of 0 proves
		// the refused save stored nothing.
		assertEquals("0", server.query("select count(*) from ARTRANSACTIONTYPE where TYPENUMBER = 70"));

		// Taken after the refusal and filled together with the code, so the value read back after
		// the modify must have come from storage.
		JABSStringTextField legacyCode = field(form, "txtLegacyCode");
		edt(() -> {
			code.setText("BC");
			legacyCode.setText("L70");
			assertTrue(dialog.actionSave());
		});
		assertEquals("70 BC", server.query("select TYPENUMBER, CODE from ARTRANSACTIONTYPE where TYPENUMBER = 70"));

		// the grid holds the columns of a type: ID, debit or credit, number, code, ...; opened again it shows its legacy code
		row(table, (java.util.List<?> t) -> Integer.valueOf(70).equals(t.get(2)));
		edt(() -> {
			table.actionModify();
			// The legacy code is checked before anything is typed over it.
			assertEquals("L70", legacyCode.getText());
			code.setText("BNK");
			assertTrue(dialog.actionSave());
		});
		// The number stays 70 and the code changes from BC to BNK, so the stored type was updated
		// in place.
		assertEquals("70 BNK", server.query("select TYPENUMBER, CODE from ARTRANSACTIONTYPE where TYPENUMBER = 70"));
	}

	/**
	 * The rental line type is opened from its menu item and given the seeded tax group; the tax
	 * group is read back from both the form and the database.
	 */
	@Test
	void invoiceLineTypeFromItsMenuItemGetsItsTaxGroup() throws Exception {
		// The lambda receives the form opened for the menu item. The database check after fromMenu
		// runs once that lambda has finished.
		FormDriver.fromMenu(server, install, "InvoiceLineType", form -> {
			InvoiceLineTypeTable table = (InvoiceLineTypeTable) form;
			// the grid's rows are the values of its columns: the ID, the type, ...
			java.util.function.Predicate<java.util.List<?>> rental = r -> Integer.valueOf(1).equals(r.get(1));
			// Opens the row of line type number 1 in its data entry dialog.
			open(table, rental);
			JDataEntryDialog dialog = (JDataEntryDialog) table.getDataEntryFormIC();
			TaxGroupComboBox taxGroup = field(dialog.getPresentationObject(), "cmbTaxGroup");
			// Tax group 90 is the only tax group the seed adds.
			edt(() -> taxGroup.setSelectedIndex(indexOf(taxGroup, 90)));
			DataEntryDriver.save(dialog);
			// reopen reloads the grid before opening the row again, so the tax group is read from
			// the stored line type, not from the form's memory.
			assertEquals(90, ((InvoiceLineType) reopen(table, rental)).getTaxGroup().getID());
		});
		// The line type's tax group is kept in INVOICELINETYPETAX, keyed by the line type.
		assertEquals("90", server.query("select TAXGROUP_ID from INVOICELINETYPETAX where INVOICELINETYPE_ID = 1"));
	}

	/**
	 * A plant line type added in a child dialog and the finance charge typed on the page are saved
	 * together by the settings form's own save.
	 */
	@Test
	void plantsInvoiceLineTypeIsChosenAndItsSettingsSavedFromTheInvoiceSettingsMenuItem() throws Exception {
		FormDriver.fromMenu(server, install, "InvoiceSettingsPerPlant", form -> {
			InvoiceSettingsPerPlantForm settings = (InvoiceSettingsPerPlantForm) form;
			PlantInvoiceLineTypeTable lineTypes = field(settings.presentation, "invoiceLineTypeTable");
			// openAdd opens the add dialog of the plant's line type grid and returns it.
			JDataEntryDialog dialog = DataEntryDriver.openAdd(lineTypes);
			InvoiceLineTypeComboBox lineType = field(dialog.getPresentationObject(), "cmbInvoiceLineType");
			// Line type 15 is picked by ID; the expected line type description later identifies it
			// as the miscellaneous charges.
			edt(() -> lineType.setSelectedIndex(indexOf(lineType, 15)));
			// This saves only the child dialog. The settings are stored by actionSave below.
			DataEntryDriver.save(dialog);
			edt(() -> ((JABSRealTextField) field(settings.presentation, "txtFinanceCharge")).setValue(1.5));
			// Run through DataEntryDriver.onEdt, which hands back actionSave's result, true when
			// the settings were stored.
			assertTrue(DataEntryDriver.onEdt(settings::actionSave));
			// populate reloads the page from storage, so the finance charge and line type checked
			// next are the stored values.
			DataEntryDriver.onEdt(() -> {
				settings.populate();
				return null;
			});
			// The finance charge of 1.5 survives the reload.
			assertEquals(1.5, ((JABSRealTextField) field(settings.presentation, "txtFinanceCharge")).getValue());
			// row must find line type 15 in the reloaded grid.
			row(lineTypes, (PlantInvoiceLineType p) -> p.getInvoiceLineType().getID() == 15);
		});
		// The query returns exactly "15", so plant 1 must hold no other line type at this point.
		// The cases that seed plant line types therefore delete them again.
		assertEquals("15", server.query("select INVOICELINETYPE_ID from PLANTINVOICELINETYPE where PLANT_ID = 1"));
	}

	/** The invoice settings open, without a remark field, where no language is marked for translated descriptions. */
	@Test
	void invoiceSettingsOpenWithoutALanguageForTranslatedDescriptions() throws Exception {
		// LANGUAGE_ID 1 is switched to no translated descriptions just for this form. The finally
		// block below puts 'Y' back even if the form fails to open.
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("update LANGUAGES set TRANSLATEDESCRIPTION = 'N' where LANGUAGE_ID = 1");
			try {
				// field returns the label that the form holds; null means the form never created
				// the remark label.
				FormDriver.fromMenu(server, install, "InvoiceSettingsPerPlant",
						form -> assertTrue(field(((InvoiceSettingsPerPlantForm) form).presentation, "lblRemark") == null));
			} finally {
				st.execute("update LANGUAGES set TRANSLATEDESCRIPTION = 'Y' where LANGUAGE_ID = 1");
			}
		}
	}

	/** The plant's rent line type moved down below its wash line type with Down is stored after it and listed after it again. */
	@Test
	void plantsInvoiceLineTypeMovedDownIsStoredAndListedAfterTheNextFromTheInvoiceSettingsMenuItem() throws Exception {
		// Reads the two plant line types in stored order. Other line types of the plant are left
		// out, so only the relative order of 1 and 2 is compared.
		String order = "select INVOICELINETYPE_ID from PLANTINVOICELINETYPE where PLANT_ID = 1 and INVOICELINETYPE_ID in (1, 2) order by SEQUENCENUMBER";
		try (java.sql.Statement st = server.db.createStatement()) {
			// Line type 1 comes first and 2 second. After moving 1 down the expected order is
			// reversed.
			st.execute("insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER, SUPPRESSPRINTING, SYSTEMUSER_ID, TIMESTAMP) "
					+ "values (95, 1, 1, 1, 0, 1, CURRENT_TIMESTAMP), (96, 1, 2, 2, 0, 1, CURRENT_TIMESTAMP)");
		}
		try {
			FormDriver.fromMenu(server, install, "InvoiceSettingsPerPlant", form -> {
				InvoiceSettingsPerPlantForm settings = (InvoiceSettingsPerPlantForm) form;
				PlantInvoiceLineTypeTable lineTypes = field(settings.presentation, "invoiceLineTypeTable");
				// Selects line type 1 so that Down moves it below line type 2.
				row(lineTypes, (PlantInvoiceLineType p) -> p.getInvoiceLineType().getID() == 1);
				// The button is clicked, as a user would, instead of calling the table's move
				// method.
				edt(() -> ((javax.swing.AbstractButton) field(lineTypes, "btnDown")).doClick());
				// The new sequence numbers reach the database only through the settings save.
				assertTrue(DataEntryDriver.onEdt(settings::actionSave));
				// Stored order after the save: 2 before 1.
				assertEquals("2, 1", server.query(order));
				// populate reloads the grid. It is then read in view order, each view row
				// converted to its model row, so the check follows the order the user sees.
				assertEquals("[2, 1]", edt(() -> {
					settings.populate();
					java.util.List<Long> listed = new java.util.ArrayList<Long>();
					for (int i = 0; i < lineTypes.getTable().getRowCount(); i++) {
						long id = ((PlantInvoiceLineType) lineTypes.getTableModel().getObjectAt(lineTypes.getTable().convertViewRowToModelRow(i))).getInvoiceLineType().getID();
						// Skips any other plant line type that another case left, such as 15, so
						// only 1 and 2 are compared.
						if (id <= 2)
							listed.add(id);
					}
					return listed.toString();
				}));
			});
		} finally {
			// the line type test finds the plant's line types alone
			try (java.sql.Statement st = server.db.createStatement()) {
				// Deletes both seeded rows, whether or not the assertions passed.
				st.execute("delete from PLANTINVOICELINETYPE where INVOICELINETYPE_ID in (1, 2)");
			}
		}
	}

	/**
	 * The special charge's line types are picked in an available-options dialog. Because of that,
	 * the loop looks up the option by ID and selects it in view coordinates.
	 */
	@Test
	void specialChargeGetsAnInvoiceLineTypeChosenInItsFormFromItsMenuItem() throws Exception {
		FormDriver.fromMenu(server, install, "SpecialCharge", form -> {
			SpecialChargeTable table = (SpecialChargeTable) form;
			// Opens the seeded FUEL charge, ID 80.
			open(table, (SpecialCharge c) -> c.getID() == 80);
			JDataEntryDialog dialog = (JDataEntryDialog) table.getDataEntryFormIC();
			// The charge form's child grid of invoice line types.
			InvoiceLineTypeChildTable lineTypes = field(dialog.getPresentationObject(), "invoiceTable");
			edt(() -> {
				// actionAdd on this child grid opens a JABSAvailableOptions dialog listing the
				// line types that can be chosen.
				lineTypes.actionAdd();
				JABSAvailableOptions available = (JABSAvailableOptions) lineTypes.getDataEntryFormIC();
				JABSTable offered = field(available, "table");
				// Checks every available option and selects the one of ID 15. The model index is
				// converted to a view index because the option table may show its rows in another
				// order.
				for (int i = 0; i < offered.getRowCount(); i++)
					if (((InvoiceLineType) available.getTableModelAvailable().getObjectAt(i)).getID() == 15)
						offered.setRowSelectionInterval(offered.convertModelRowToViewRow(i), offered.convertModelRowToViewRow(i));
				((javax.swing.AbstractButton) field(available, "btnMoveOne")).doClick();
				assertTrue(available.actionSave());
			});
			// Saves the charge, which stores the chosen line type with it.
			DataEntryDriver.save(dialog);
			// Reloads and reopens charge 80. The child grid then shows the stored choice, checked
			// in its first row.
			reopen(table, (SpecialCharge c) -> c.getID() == 80);
			// The first two columns show the line type's number and description.
			assertEquals("15 Miscellaneous charges", lineTypes.getTableModel().getValueAt(0, 0) + " " + lineTypes.getTableModel().getValueAt(0, 1));
		});
		// The link between line type and charge is kept in INVOICELINETYPECHARGE.
		assertEquals("15", server.query("select INVOICELINETYPE_ID from INVOICELINETYPECHARGE where SPECIALCHARGE_ID = 80"));
	}

	/** With the plant's invoice line types (repair, miscellaneous, taxes), special orders open, and the clinic's order gets a line on its manual invoice. */
	@Test
	void specialOrdersOpenAndAnOrdersManualInvoiceGetsALineFromItsMenuItemOnceThePlantDefinesItsInvoiceLineTypes() throws Exception {
		// Plant 1 gets line types 6, 15 and 18, and invoice 93 is added as a draft for customer
		// link 18 (Clinic), dated 2024-03-01.
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID) values (97, 1, 6), (98, 1, 15), (99, 1, 18)");
			st.execute("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICEDATE, STATUS_ID, DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, "
					+ "CURRENCY_ID, TIMESTAMP) values (93, DATE '2024-03-01', 1, 18, 18, 1, 1, CURRENT_TIMESTAMP)");
		}
		// The plant rows are deleted in the finally block. Invoice 93 stays.
		try {
			FormDriver.fromMenu(server, install, "SpecialOrders", form -> {
				// The menu item must open exactly a SpecialOrdersForm, not a subclass.
				assertEquals(SpecialOrdersForm.class, form.getClass());
				// The order is built in code and given invoice 93 as its invoice header. The line
				// is then added through the billing manager, not through the form.
				obvatia.bl.delivery.PackingNote order = new obvatia.bl.delivery.PackingNote(93);
				order.setInvoiceHeaderShortCut((obvatia.bl.billing.InvoiceHeader) ProxyAppServer.getInstance().getBillingMgr().getInvoiceHeader(93));
				obvatia.bl.billing.InvoiceLineVarious line = new obvatia.bl.billing.InvoiceLineVarious();
				line.setInvoiceLineType(ProxyAppServer.getInstance().getBillingMgr().genericLoad(15, InvoiceLineType.class));
				// 2 at 50 each, so the stored line amount must be 100.
				line.setBilledQty(2);
				line.setPrice(50);
				// Adds the line to invoice 93 through the billing manager; the last two arguments
				// are passed as false.
				ProxyAppServer.getInstance().getBillingMgr().createSpecialOrderLine(order, line, false, false);
			});
			// The single line of invoice 93 has line type 15 and amount 2 × 50 = 100.
			assertEquals("15 100", server.query("select INVOICELINETYPE_ID, AMOUNT from INVOICELINE where INVOICEHEADER_ID = 93"));
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from PLANTINVOICELINETYPE where PLANTINVOICELINETYPE_ID in (97, 98, 99)");
			}
		}
	}

	/**
	 * A clerk adds a special order from its menu item: the customer, a line of a product with its size and finishing method and a
	 * miscellaneous line, Save. The order is stored on its invoice with its lines, tax line and totals, and shown as stored; after
	 * Cancel it is opened again by its number, and Modify lets its lines be changed through the line grid, the total following.
	 */
	@Test
	void aSpecialOrderIsSavedFromItsMenuItemAndOpenedAgainByItsNumber() throws Exception {
		// Seeds Clinic West (158), which is its own debtor and master account, with billing info
		// that uses payment terms 19 from the class seed.
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, LANGUAGE_ID, INVOICEFREQUENCY_ID, "
					+ "ACTIVE, TAXABLE, CURRENCY_ID, COUNTRY_ID, DEBTOR_ID, MASTERACCOUNT_ID) values (158, 1580, 'Clinic West', 1, 1, 1, 2, 'Y', 'Y', 1, 1, 158, 158)");
			st.execute("insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, PAYMENTTERMS_ID, CONSOLIDATEDINVOICE, CONSOLIDATEDREPORTINV, SENDDIRECTINVOICEBYEMAIL, "
					+ "SENDSTATEMENTBYFAX, SENDDIRECTINVOICEBYFAX, SENDINVOICEBYEMAIL, SENDINVOICEBYFAX) values (158, 19, 'N', 'N', 'N', 'N', 'N', 'N', 'N')");
			// Product group, product CHEFCOAT, size M and finishing method FOLD, all with ID 158,
			// are linked so that the order line can offer the coat with its size and finishing
			// method.
			st.execute("insert into PRODUCTGROUP (PRODUCTGROUP_ID, ACTIVITY_ID, CODE, ACTIVE, EXCLUDECORRSHORTAGES, EXCLUDECORROVERDELIVERIES, "
					+ "MOUNTINGPRODUCT, SHOWONMOUNTINGORDER, SHOWONDISMOUNTINGORDER, SHOWONPICKLISTRSC, USEGRADECATEGORYDEFECT, FIXEDSTOCKROOM, SPECIALSFIXEDSTOCKROOM, "
					+ "ALLOWBUNDLESORT) values (158, 19, 'COATS', 'Y', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N')");
			st.execute("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, ACTIVE) values (158, 'CHEFCOAT', 158, 'Y')");
			st.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (158, 'M', 'N', 'N')");
			st.execute("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE, SPECIALSIZE) values (158, 158, 1, 'Y', 'N')");
			st.execute("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRICEFACTOR, PRINTSTICKERATOUTSCAN, CHIPPED, CREDITFOAPALCODE, EMBLEMDEFAULT, "
					+ "STOCKREPLENISHMENTDEFAULT) values (158, 'FOLD', 'Y', 1, 'N', 'N', 'N', 'N', 'N')");
			st.execute("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (158, 158)");
			// The plant line types for rent (1), miscellaneous (15) and taxes (18) that the order
			// needs. They are deleted in the finally block.
			st.execute("insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID) values (1581, 1, 1), (1582, 1, 15), (1583, 1, 18)");
		}
		try {
			FormDriver.fromMenu(server, install, "SpecialOrders", form -> {
				SpecialOrdersForm orders = (SpecialOrdersForm) form;
				JSpecialOrder order = (JSpecialOrder) orders.getPresentationObject();
				// Customer and product are loaded by ID and handed to the search fields with
				// returnToField, instead of going through their search dialogs.
				Customer clinic = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(158, Customer.class);
				obvatia.bl.product.Product coat = ProxyAppServer.getInstance().getProductMgr().genericLoad(158, obvatia.bl.product.Product.class);
				// actionAdd empties the order form for a new order before the customer is set.
				edt(orders::actionAdd);
				edt(() -> order.srfCustomer.returnToField(clinic));
				// The order's line grid. Each of its adds opens a JSpecialOrderLine dialog.
				SpecialOrderLineTable lines = field(order, "invoiceLineTable");
				JDataEntryDialog dialog = DataEntryDriver.openAdd(lines);
				JSpecialOrderLine line = (JSpecialOrderLine) dialog.getPresentationObject();
				// 5 coats at 5 each: a line amount of 25.
				edt(() -> {
					((obvatia.forms.product.JABSProductSearchField) field(line, "srfProduct")).returnToField(coat);
					((JABSRealTextField) field(line, "txtQuantity")).setValue(5);
					((JABSRealTextField) field(line, "txtPrice")).setValue(5);
				});
				// DataEntryDriver.save returns true when the line was taken over into the grid.
				assertTrue(DataEntryDriver.save(dialog));
				dialog = DataEntryDriver.openAdd(lines);
				JSpecialOrderLine misc = (JSpecialOrderLine) dialog.getPresentationObject();
				// The service is picked by its index 7 in the combo. The stored lines below show
				// that it becomes line type 15. 3 at 20 gives 60.
				edt(() -> {
					((javax.swing.JComboBox<?>) field(misc, "cmbService")).setSelectedIndex(7);
					((JABSStringTextField) field(misc, "txtDescription")).setText("Urgent delivery");
					javax.swing.JComboBox<?> taxGroups = field(misc, "cmbTaxGroup");
					// The tax group must be chosen for a miscellaneous line; 90 is taxed at 9 %.
					taxGroups.setSelectedIndex(indexOf(taxGroups, 90));
					((JABSRealTextField) field(misc, "txtQuantity")).setValue(3);
					((JABSRealTextField) field(misc, "txtPrice")).setValue(20);
				});
				assertTrue(DataEntryDriver.save(dialog));
				// Saving the order stores the packing note, its invoice, the lines and the tax
				// line.
				edt(() -> assertTrue(orders.actionSave()));
				// Finds the order's invoice through its packing note line of product 158, which no
				// other case seeds.
				String ih = "(select INVOICEHEADER_ID from PACKINGNOTELINE where PRODUCT_ID = 158)";
				// a positive tax line (9 % of the miscellaneous line, and of the coats where the line type's tax test ran first), to pay with the 85
				assertEquals("1 25, 15 60, 18 1", server.query("select INVOICELINETYPE_ID, decode(INVOICELINETYPE_ID, 18, sign(AMOUNT), AMOUNT) from INVOICELINE where INVOICEHEADER_ID = "
						+ ih + " order by LINENUMBER"));
				// 25 + 60 = 85 without tax. PAYTHISAMOUNT minus 85 minus the tax line is 0, so the
				// amount to pay is 85 plus tax. The packing note line was delivered 5 coats. The
				// last two values are the packing note's invoice status and origin.
				assertEquals("85 0 5 2 5", server.query("select IH.TOTALAMOUNTEXCLVAT, IH.PAYTHISAMOUNT - IH.TOTALAMOUNTEXCLVAT - (select AMOUNT from INVOICELINE where INVOICEHEADER_ID = "
						+ ih + " and INVOICELINETYPE_ID = 18), PNL.DELIVEREDAMOUNT, PN.INVOICESTATUS, PN.ORIGIN from INVOICEHEADER IH, "
						+ "PACKINGNOTELINE PNL, PACKINGNOTE PN where IH.INVOICEHEADER_ID = PNL.INVOICEHEADER_ID and PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID and PNL.PRODUCT_ID = 158"));
				// Reads the status text, the total shown and the number of grid lines, so the same
				// check can run before and after the reload.
				java.util.concurrent.Callable<String> shownOrder = () -> ((JABSRedisplayField) field(order, "txtStatus")).getText() + " "
						+ ((JABSRealRedisplayField) field(order, "txtTotalAmount")).getValue() + " " + lines.getTableModel().getRowCount();
				// Three lines: coats, miscellaneous and the tax line; total 85.0.
				assertEquals("Special order 85.0 3", edt(shownOrder));
				// after Cancel the order is chosen again by its number; Modify lets lines be added to it
				String number = server.query("select NOTENUMBER from PACKINGNOTE where PACKINGNOTE_ID = (select PACKINGNOTE_ID from PACKINGNOTELINE where PRODUCT_ID = 158)");
				edt(() -> {
					// After Cancel the note number field must be enabled. Typing the number and
					// firing its action with a null event loads that order.
					orders.actionCancel();
					assertTrue(order.srfNoteNumber.isEnabled());
					order.srfNoteNumber.setText(number);
					order.srfNoteNumber.actionPerformed(null);
				});
				// The same status, total and line count after loading by number show the order was
				// read back as stored.
				assertEquals("Special order 85.0 3", edt(shownOrder));
				// the stored lines show their service by the line type's description
				assertEquals("Unrelated Rent;Miscellaneous charges;Taxes;", edt(() -> {
					String services = "";
					for (int i = 0; i < lines.getTableModel().getRowCount(); i++)
						services += lines.getTableModel().getValueAt(i, 18) + ";";
					return services;
				}));
				// The Add button is enabled only once the order is in modify mode.
				edt(orders::actionModify);
				assertTrue(edt(() -> ((javax.swing.JButton) field(lines, "btnAdd")).isEnabled()));
				// Modify on the coats' line: 4 coats, the stored line and the total shown follow
				shown(lines, (obvatia.bl.billing.InvoiceLine l) -> l.getInvoiceLineType().getType() == 1);
				// Run through onEdt so the opened dialog is handed back to this thread.
				JDataEntryDialog coats = DataEntryDriver.onEdt(() -> {
					lines.actionModify();
					return (JDataEntryDialog) lines.getDataEntryFormIC();
				});
				// Down to 4 coats. At 5 each the coat line becomes 20, and the total becomes 20 +
				// 60 = 80.0.
				edt(() -> ((JABSRealTextField) field(coats.getPresentationObject(), "txtQuantity")).setValue(4));
				assertTrue(DataEntryDriver.save(coats));
				// Both the stored coat line and the total field must follow the changed quantity.
				assertEquals("20 80.0", server.query("select AMOUNT from INVOICELINE where INVOICELINETYPE_ID = 1 and INVOICEHEADER_ID = " + ih) + " "
						+ edt(() -> ((JABSRealRedisplayField) field(order, "txtTotalAmount")).getValue()));
			});
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				// Removes 1581 to 1583 again, so other cases see the plant's own line types.
				st.execute("delete from PLANTINVOICELINETYPE where PLANTINVOICELINETYPE_ID between 1581 and 1583");
			}
		}
	}

	@Test
	void turnoverGroupDeletedFromACustomersSpecialChargeIsGoneOnceSavedFromTheSpecificTaxMenuItem() throws Exception {
		// Turnover group 81 is the only split seeded for the customer's FUEL charge. It is deleted
		// in the charge's dialog and saved.
		FormDriver.fromMenu(server, install, "SpecificTaxAndTurnoverDefinition", form -> {
			JSpecificTaxAndTurnoverDefinition definition = ((SpecificTaxAndTurnoverDefinitionForm) form).presentation;
			Customer hospital = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(6, Customer.class);
			// Setting the customer fills the definition's tabs, among them the special charges
			// grid.
			edt(() -> definition.srfCustomer.returnToField(hospital));
			// The grid's rows are value lists, with the charge code at index 1.
			reopen(definition.specialChargesTable, (java.util.List<?> c) -> "FUEL".equals(c.get(1)));
			JDataEntryDialog dialog = (JDataEntryDialog) definition.specialChargesTable.getDataEntryFormIC();
			CustomerSpecialChargeTurnoverTable groups = field(dialog.getPresentationObject(), "tgTable");
			// Selects turnover split 81, which puts all of FUEL's turnover on group 70.
			row(groups, (CustomerSpecialChargeTogDef g) -> g.getID() == 81);
			// The delete asks for confirmation; answer dismisses it with Yes.
			answer(groups::actionDelete, JOptionPane.YES_OPTION);
			DataEntryDriver.save(dialog);
		});
		// No split is left at all, because 81 was the only row seeded.
		assertEquals("0", server.query("select count(*) from CUSTOMERSPECIALCHARGETOGDEF"));
	}

	@Test
	void weighingCategoryBilledByWeightGetsATaxGroupAndATurnoverGroupFromTheSpecificTaxMenuItem() throws Exception {
		// The weighing categories tab gets a tax group and a turnover split on SHEETS. The stored
		// split is checked both in the reloaded grid and in the database.
		FormDriver.fromMenu(server, install, "SpecificTaxAndTurnoverDefinition", form -> {
			JSpecificTaxAndTurnoverDefinition definition = ((SpecificTaxAndTurnoverDefinitionForm) form).presentation;
			Customer hospital = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(6, Customer.class);
			// choosing the customer fills every tab and shows no error
			DataEntryDriver.onEdt(() -> {
				definition.srfCustomer.returnToField(hospital);
				return null;
			});
			// The tab's grid of the customer's weighing categories.
			CustomerWeighingCategTaxTable categories = definition.weighingsTable;
			// the grid's rows are the values of its columns: the ID, the weighing category's code, ...
			assertEquals("[SHEETS, TOWELS]", edt(() -> {
				java.util.List<Object> codes = new java.util.ArrayList<Object>();
				for (int i = 0; i < categories.getTableModel().getRowCount(); i++)
					codes.add(((java.util.List<?>) categories.getTableModel().getObjectAt(i)).get(1));
				return codes.toString();
			}));

			java.util.function.Predicate<java.util.List<?>> sheets = c -> "SHEETS".equals(c.get(1));
			// Modify pressed, the row opened: a disabled box or button ignores its click
			edt(() -> ((javax.swing.AbstractButton) field(form, "btnModify")).doClick());
			reopen(categories, sheets);
			JDataEntryDialog dialog = (JDataEntryDialog) categories.getDataEntryFormIC();
			JCustomerWeighingCategTax tax = (JCustomerWeighingCategTax) dialog.getPresentationObject();
			edt(() -> {
				// The specific tax group box is ticked before the combo gets tax group 90.
				tax.cbSpecificTaxGroup.doClick();
				tax.cmbTaxGroup.setSelectedIndex(indexOf(tax.cmbTaxGroup, 90));
				((javax.swing.AbstractButton) field(tax.tgTable, "btnAdd")).doClick();
			});
			JDataEntryDialog groupDialog = (JDataEntryDialog) tax.tgTable.getDataEntryFormIC();
			JCustomerWeighingCategTurnover group = (JCustomerWeighingCategTurnover) groupDialog.getPresentationObject();
			edt(() -> {
				group.cmbTurnoverGroup.setSelectedIndex(indexOf(group.cmbTurnoverGroup, 70));
				// The single group takes 100 percent of the turnover.
				group.txtPercentage.setValue(100);
			});
			// The inner dialog is saved before the category dialog, so the split is part of what
			// the category saves.
			DataEntryDriver.save(groupDialog);
			DataEntryDriver.save(dialog);
			// The saved row's values at indexes 3 to 5: tax group code, tax group description and
			// turnover group code.
			java.util.List<?> saved = row(categories, sheets);
			assertEquals("LOW Low rate LINEN", saved.get(3) + " " + saved.get(4) + " " + saved.get(5));

			// Opening SHEETS again reads the tax group and split from storage.
			reopen(categories, sheets);
			assertEquals("90 LINEN 100.0", edt(() -> ((TaxGroup) tax.cmbTaxGroup.getSelectedItem()).getID() + " " + tax.tgTable.getTableModel().getValueAt(0, 0) + " "
					+ tax.tgTable.getTableModel().getValueAt(0, 2)));
		});
		// Category row 31 is the customer's SHEETS. The join proves the split is stored against
		// that category row.
		assertEquals("90 70 100", server.query("select W.TAXGROUP_ID, T.TURNOVERGROUP_ID, T.PERCENTAGE from WEIGHINGCATEGPERCUSTOMER W join CUSTOMERWEIGHINGCATEGTOGDEF T "
				+ "on T.WEIGHINGCATEGPERCUSTOMER_ID = W.WEIGHINGCATEGPERCUSTOMER_ID where W.WEIGHINGCATEGPERCUSTOMER_ID = 31"));
	}

	/** The turnover groups' menu item: a group needs its sales journal group, and the grid shows it and its tax group once saved. */
	@Test
	void turnoverGroupIsSavedWithItsSalesJournalGroupAndTaxGroupFromItsMenuItem() throws Exception {
		// A new turnover group is refused without a sales journal group. With one and a tax group
		// it saves.
		FormDriver.fromMenu(server, install, "TurnoverGroup", form -> {
			TurnoverGroupTable table = (TurnoverGroupTable) form;
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			JTurnoverGroup group = (JTurnoverGroup) dialog.getPresentationObject();
			edt(() -> ((JABSStringTextField) field(group, "txtCode")).setText("WASH"));
			// refusedSave returns the refusal message; it must name the sales journal.
			assertEquals("Sales journal", DataEntryDriver.refusedSave(dialog));
			edt(() -> {
				SalesJournalGroupComboBox journal = field(group, "cmbSalesJournalGroup");
				journal.setSelectedIndex(indexOf(journal, 71));
				TaxGroupComboBox tax = field(group, "cmbTaxGroup");
				tax.setSelectedIndex(indexOf(tax, 90));
			});
			DataEntryDriver.save(dialog);
			assertEquals("WASH SJ LOW", edt(() -> {
				// Reloads the grid so the new group is read from storage.
				table.actionRefreshGrid();
				// the row's values by the model's columns: code, sales journal group code, tax group code
				obvatia.swing.table.ABSDefaultTableModel m = (obvatia.swing.table.ABSDefaultTableModel) table.getTableModel();
				for (int i = 0; i < m.getRowCount(); i++)
					if ("WASH".equals(m.getValueAtForNotVisibleColumn(i, 1)))
						return "WASH " + m.getValueAtForNotVisibleColumn(i, 3) + " " + m.getValueAtForNotVisibleColumn(i, 8);
				// A readable value that makes the assertion fail when WASH is not among the rows.
				return "no row";
			}));
		});
	}

	/** Outside the EU the turnover groups' grid hides the tax group columns and still shows each group's ledger accounts. */
	@Test
	void turnoverGroupShowsItsLedgerAccountsWithoutTheEUTaxDefinition() throws Exception {
		// The constructor is passed false; the case's description says this stands for working
		// without the EU tax definition.
		TurnoverGroupTableModel model = new TurnoverGroupTableModel(false);
		// Fills the model with every stored turnover group.
		model.populate(ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null, TurnoverGroup.class));
		// The model's row order is not assumed: LINEN's row is looked up by the code in column 0.
		int linen = 0;
		while (!"LINEN".equals(model.getValueAt(linen, 0)))
			linen++;
		// Columns 7 and 8 are not to be shown and column 9 is. LINEN has no ledger account, so
		// column 9 shows "<Not defined>".
		assertEquals("false false true <Not defined>", model.isColumnSuposeToShow(7) + " " + model.isColumnSuposeToShow(8) + " "
				+ model.isColumnSuposeToShow(9) + " " + model.getValueAt(linen, 9));
	}

	@Test
	void invoiceAppendixIsAddedFromItsMenuItem() throws Exception {
		// An appendix saved with code and description is read back together with the appendix type
		// it gets.
		FormDriver.fromMenu(server, install, "InvoiceAppendix", form -> {
			InvoiceAppendixTable table = (InvoiceAppendixTable) form;
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			edt(() -> {
				((JABSStringTextField) field(dialog.getPresentationObject(), "txtCode")).setText("COST");
				((JABSStringTextField) field(dialog.getPresentationObject(), "txtDescription")).setText("Costs per wearer");
			});
			DataEntryDriver.save(dialog);
			InvoiceAppendix appendix = reopen(table, (InvoiceAppendix a) -> "COST".equals(a.getCode()));
			// The new appendix has appendix type 1, which was never set in the form.
			assertEquals("Costs per wearer 1", appendix.getDescription() + " " + appendix.getInvoiceAppendixType());
		});
	}

	@Test
	void invoiceCorrectionTypeIsAddedFromItsMenuItem() throws Exception {
		// A correction type with its factory description, sequence number and debit or credit
		// choice, read back after reload.
		FormDriver.fromMenu(server, install, "InvoiceCorrectionTypes", form -> {
			InvoiceCorrectionTypesTable table = (InvoiceCorrectionTypesTable) form;
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			JInvoiceCorrectionTypes type = (JInvoiceCorrectionTypes) dialog.getPresentationObject();
			edt(() -> {
				((JABSStringTextField) field(type, "txtCode")).setText("RET");
				((JABSDescriptionField) field(type, "txtDescription")).setText("Returned goods");
				((JABSStringTextField) field(type, "txtFactoryDescription")).setText("Return");
				((JABSSpinField) field(type, "sfSequenceNumber")).setIntValue(3);
				// Value 1 of the debit or credit group gives isDebit() false in the assertion
				// below.
				type.rbDebitCredit.setSelectedValue(1);
			});
			DataEntryDriver.save(dialog);
			InvoiceCorrectionType saved = reopen(table, (InvoiceCorrectionType t) -> "RET".equals(t.getCode()));
			assertEquals("Return 3 false", saved.getFactoryDescription() + " " + saved.getSequenceNumber() + " " + saved.isDebit());
		});
	}

	@Test
	void invoiceJobIsAddedInTheSchedulerFromItsMenuItem() throws Exception {
		// The job grid sits on the scheduler form's presentation object under the name
		// tabInvoiceJobTable.
		FormDriver.fromMenu(server, install, "InvoiceJobScheduler", form -> {
			InvoiceJobsTable jobs = field(((InvoiceJobSchedulerForm) form).getPresentationObject(), "tabInvoiceJobTable");
			JDataEntryDialog dialog = DataEntryDriver.openAdd(jobs);
			edt(() -> {
				((JABSStringTextField) field(dialog.getPresentationObject(), "txtCode")).setText("MONTH");
				((JABSStringTextField) field(dialog.getPresentationObject(), "txtDescription")).setText("Monthly run");
				InvoiceFrequencyComboBox frequency = field(dialog.getPresentationObject(), "cmbInvoiceFrequency");
				// Invoice frequency 2 is the seeded monthly one.
				frequency.setSelectedIndex(indexOf(frequency, 2));
			});
			// a job for no business unit is saved once the user confirms it
			assertEquals("Inv job no BU", DataEntryDriver.saveWithMessage(dialog));
			// Reopened by code, the job keeps the description typed.
			assertEquals("Monthly run", ((InvoiceJob) reopen(jobs, (InvoiceJob j) -> "MONTH".equals(j.getCode()))).getDescription());
		});
	}

	@Test
	void plantTurnoverGroupIsAddedWithItsCommissionFromItsMenuItem() throws Exception {
		// The plant's turnover group is stored with a commission percentage, read back after
		// reload.
		FormDriver.fromMenu(server, install, "PlantTurnoverGroups", form -> {
			PlantTurnoverGroupsTable table = (PlantTurnoverGroupsTable) form;
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			TurnoverGroupComboBox group = field(dialog.getPresentationObject(), "cmbTurnoverGroup");
			edt(() -> {
				group.setSelectedIndex(indexOf(group, 70));
				((JABSRealTextField) field(dialog.getPresentationObject(), "txtCommission")).setValue(2.5);
			});
			DataEntryDriver.save(dialog);
			// The row is found by its turnover group 70. The commission of 2.5 comes back from
			// storage.
			assertEquals(2.5, ((PlantTurnoverGroup) reopen(table, (PlantTurnoverGroup g) -> g.getTurnoverGroup().getID() == 70)).getCommissionPercentage());
		});
	}

	/** The banking institutions' menu item: the address typed on Add is shown again on Modify, and a correction of it is saved. */
	@Test
	void bankingInstitutionShowsItsAddressOnModifyAndSavesACorrection() throws Exception {
		// The address fields are taken once. The same widgets then show the stored bank in the
		// modify dialog.
		FormDriver.fromMenu(server, install, "BankingInstitution", form -> {
			BankingInstitutionTable table = (BankingInstitutionTable) form;
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			JBankInstitution bank = (JBankInstitution) dialog.getPresentationObject();
			// Captured before the save and read again inside modify. That requires the modify to
			// show the bank in this same dialog.
			JABSStringTextField street = field(bank, "txtAddress"), zip = field(bank, "txtZipCode"), city = field(bank, "txtCity");
			edt(() -> {
				((JABSStringTextField) field(bank, "txtCode")).setText("MAINBANK");
				((JABSStringTextField) field(bank, "txtName")).setText("Main bank");
				((JABSStringTextField) field(bank, "txtInternalCode")).setText("MB");
				street.setText("Main street 1");
				zip.setText("1000 AA");
				city.setText("Main city");
				CountryComboBox country = field(bank, "cmbCountry");
				country.setSelectedIndex(indexOf(country, 1));
			});
			DataEntryDriver.save(dialog);
			// A one-element array, because a value computed inside the lambda cannot be assigned
			// to a local variable.
			String[] shown = new String[1];
			// modify opens the MAINBANK row and runs the block in its dialog. The city typed there
			// is the one the query reads, so the block runs before that dialog is saved.
			DataEntryDriver.modify(table, "MAINBANK", dialog, () -> {
				shown[0] = street.getText() + ", " + zip.getText() + " " + city.getText();
				city.setText("New city");
			});
			// The address typed on Add is what the modify dialog showed.
			assertEquals("Main street 1, 1000 AA Main city", shown[0]);
			// Street and zip are kept, and the city is the corrected one.
			assertEquals("Main street 1 1000 AA New city", server.query("select A.STREET, A.ZIPCODE, A.CITY from BANKINSTITUTION B join ADDRESS A "
					+ "on A.ADDRESS_ID = B.ADDRESS_ID where B.IDCODE = 'MAINBANK'"));
		});
	}

	/** The banking institutions' menu item: a bank saved with its address, corrected and saved again in its open dialog, keeps one address. */
	@Test
	void bankingInstitutionSavedAgainInItsOpenDialogKeepsOneAddress() throws Exception {
		// Saving the same dialog twice must update the bank's address, not add a second one.
		FormDriver.fromMenu(server, install, "BankingInstitution", form -> {
			JDataEntryDialog dialog = DataEntryDriver.openAdd((BankingInstitutionTable) form);
			JBankInstitution bank = (JBankInstitution) dialog.getPresentationObject();
			edt(() -> {
				// Code, name, street and city all get SECONDBANK, so the address can be found by
				// its street.
				for (String name : new String[] { "txtCode", "txtName", "txtAddress", "txtCity" })
					((JABSStringTextField) field(bank, name)).setText("SECONDBANK");
				((JABSStringTextField) field(bank, "txtInternalCode")).setText("SB");
				((JABSStringTextField) field(bank, "txtZipCode")).setText("2000 BB");
				CountryComboBox country = field(bank, "cmbCountry");
				country.setSelectedIndex(indexOf(country, 1));
			});
			DataEntryDriver.save(dialog);
			// A second save in the still open dialog, after only the city changed.
			edt(() -> ((JABSStringTextField) field(bank, "txtCity")).setText("Second city"));
			DataEntryDriver.save(dialog);
		});
		// One address row carries the new city, so the second save updated the first address.
		assertEquals("1 Second city", server.query("select count(*), max(CITY) from ADDRESS where STREET = 'SECONDBANK'"));
	}

	/** The legal entities' menu item: the company's and the send-invoice-to addresses typed on Add are shown again on Modify. */
	@Test
	void legalEntityShowsItsAddressesOnModify() throws Exception {
		// Bank 95 is marked as a laundry bank and uses ADDRESS_ID 1. The legal entity's bank combo
		// then has a bank to pick.
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into BANKINSTITUTION (BANKINSTITUTION_ID, IDCODE, DESCRIPTION, COUNTRY_ID, LAUNDRYBANK, ADDRESS_ID) values (95, 'OWNBANK', 'Own bank', 1, 'Y', 1)");
		}
		FormDriver.fromMenu(server, install, "LegalEntity", form -> {
			LegalEntityTable table = (LegalEntityTable) form;
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			JLegalEntity entity = (JLegalEntity) dialog.getPresentationObject();
			// The company address panel and the send-invoice-to panel. Their text fields are used
			// directly.
			GenericAddressPanel address = field(entity, "addressInfo"), sendTo = field(entity, "sendToInvoicePanel");
			edt(() -> {
				// Code, name, legal name and Chamber of Commerce number all get LAUNDRY, which
				// modify and the query use to find the entity.
				for (String name : new String[] { "txtCode", "txtName", "txtLegalName", "txtCocNumber" })
					((JABSStringTextField) field(entity, name)).setText("LAUNDRY");
				for (String name : new String[] { "cmbCountry", "cmbCountrySendTo" })
					((CountryComboBox) field(entity, name)).setSelectedIndex(indexOf(field(entity, name), 1));
				BankInstitutionComboBox bank = field(entity, "cmbBankInstitution");
				bank.setSelectedIndex(indexOf(bank, 95));
				address.txtAddress1.setText("Main street 1");
				address.txtZipCode.setText("1000 AA");
				address.txtCity.setText("Main city");
				sendTo.txtAddress1.setText("Post box 5");
				sendTo.txtCity.setText("Post city");
			});
			DataEntryDriver.save(dialog);
			String[] shown = new String[1];
			// Reads both addresses in the modify dialog, then changes the company city for the
			// save.
			DataEntryDriver.modify(table, "LAUNDRY", dialog, () -> {
				shown[0] = address.txtAddress1.getText() + ", " + address.txtZipCode.getText() + " " + address.txtCity.getText() + "; " + sendTo.txtAddress1.getText()
						+ ", " + sendTo.txtCity.getText();
				address.txtCity.setText("New city");
			});
			assertEquals("Main street 1, 1000 AA Main city; Post box 5, Post city", shown[0]);
			// The company address, not the send-to address, is stored with the new city.
			assertEquals("New city", server.query("select A.CITY from LEGALENTITY L join ADDRESS A on A.ADDRESS_ID = L.ADDRESS_ID where L.CODE = 'LAUNDRY'"));
		});
	}

	@Test
	void miscellaneousChargeOfACustomerIsAddedFromItsMenuItem() throws Exception {
		// A charge added after the customer is chosen belongs to that customer. Its amount is
		// quantity times price.
		FormDriver.fromMenu(server, install, "MiscellaneousCharge", form -> {
			MiscellaneousChargeTable table = (MiscellaneousChargeTable) form;
			JABSCustomerSearchField customer = field(table, "srfCustomer");
			// the customer is chosen in the field's search dialog
			Customer hospital = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(6, Customer.class);
			// The customer is chosen before Add, so the new charge takes it.
			edt(() -> customer.returnToField(hospital));
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			JMiscellaneousCharge charge = (JMiscellaneousCharge) dialog.getPresentationObject();
			TaxGroupComboBox taxGroup = field(charge, "cmbTaxGroup");
			edt(() -> {
				((JABSStringTextField) field(charge, "txtDescription")).setText("Extra run");
				((JABSNumberTextField) field(charge, "txtQuantity")).setValue(2);
				((JABSRealTextField) field(charge, "txtPrice")).setValue(50);
				taxGroup.setSelectedIndex(indexOf(taxGroup, 90));
			});
			DataEntryDriver.save(dialog);
			assertEquals(100.0, ((MiscellaneousCharge) reopen(table, (MiscellaneousCharge c) -> "Extra run".equals(c.getDescription()))).getAmount());
		});
		// the charge is the customer's, open until it is invoiced
		assertEquals("6 0 100", server.query("select CUSTOMER_ID, CHARGESTATUS, AMOUNT from MISCELLANEOUSCHARGE"));
	}

	@Test
	void routeTransactionCategoryGetsItsDescriptionAndTabFromItsMenuItem() throws Exception {
		// The seeded Orders category gets a description and its tab shown, and keeps its one route
		// transaction type.
		FormDriver.fromMenu(server, install, "RouteTransactionCategory", form -> {
			RouteTransactionCategoryTable table = (RouteTransactionCategoryTable) form;
			// The category is found by its factory description, since the seed gives it no
			// description of its own.
			open(table, (RouteTransactionCategory c) -> "Orders".equals(c.getFactoryDescription()));
			JDataEntryDialog dialog = (JDataEntryDialog) table.getDataEntryFormIC();
			edt(() -> {
				((JABSDescriptionField) field(dialog.getPresentationObject(), "txtDescription")).setText("Orders taken on the route");
				((JABSCheckBox) field(dialog.getPresentationObject(), "cbShowTab_YN")).setSelected(true);
			});
			DataEntryDriver.save(dialog);
			RouteTransactionCategory saved = reopen(table, (RouteTransactionCategory c) -> "Orders".equals(c.getFactoryDescription()));
			// The description is read in the current language. The type count is 1: type 5, seeded
			// in this category.
			assertEquals("Orders taken on the route true 1", saved.getDescription(ABSSettings.getCurrentLanguage()).getDescription() + " "
					+ saved.isShowTab_YN() + " " + saved.getRouteTransactionTypes().size());
		});
	}

	@Test
	void routeControlOfTheRouteAssistantOpensWithItsTransactions() throws Exception {
		// Route control 40, driven today, opens with the route assistant transaction 50.
		FormDriver.fromMenu(server, install, "RouteAssistantTransaction", form -> {
			// The form's presentation object, read from its field, holds the route control grid
			// and the pending selection.
			Object assistant = field(form, "presentation");
			RouteControlAssistantTable routeControls = field(assistant, "rcTable");
			// every route control driven since a week ago
			edt(() -> ((ABSRBBtnGroup) field(assistant, "rbPending")).getRBButton(2).doClick());
			// Reloads with the new selection and opens route control 40.
			reopen(routeControls, (RouteControl rc) -> rc.getID() == 40);
			// The dialog of a route control shows a RouteControlTransactions, whose transactions
			// grid is read directly.
			RouteControlAssistantTable.RouteControlTransactions transactions = (RouteControlAssistantTable.RouteControlTransactions) ((JDataEntryDialog) routeControls
					.getDataEntryFormIC()).getPresentationObject();
			// The predicate passes every row, so the first row's transaction is taken; it must be
			// 50.
			assertEquals(50L, ((RouteAssistantTransaction) row(transactions.transactions, (RouteAssistantTransaction t) -> true)).getID());
		});
	}

	@Test
	void newPaymentOfTheBusinessUnitIsListedWithItsCustomerFromItsMenuItem() throws Exception {
		// The new payments of business unit 1 are loaded with the Load button; payment 60 shows
		// its batch, unit, customer and reference.
		FormDriver.fromMenu(server, install, "PaymentTransactions", form -> {
			PaymentTransactionsTable table = (PaymentTransactionsTable) form;
			BusinessUnitComboBox unit = field(table, "cmbBusinessUnit");
			edt(() -> {
				((JABSCheckBox) field(table, "cbNew")).setSelected(true);
				unit.setSelectedIndex(indexOf(unit, 1));
				((javax.swing.AbstractButton) field(table, "btnLoad")).doClick();
			});
			// shown selects payment 60 in the grid and returns it.
			PaymentTransaction payment = FormRobot.shown(table, (PaymentTransaction p) -> p.getID() == 60);
			// Batch 12, amount 80 and reference CHK-7 come from the payment seed. Number 600 and
			// name Hospital come from customer link 6.
			assertEquals("12 MAIN 600 Hospital 80.0 CHK-7", payment.getBatchNumber() + " " + payment.getBusinessUnit().getCode() + " "
					+ payment.getCustomerLink().getCustomerNumber() + " " + payment.getCustomerLink().getName() + " " + payment.getAmount() + " " + payment.getReference());
		});
	}

	/** A payment transaction's form lists the invoices it pays, each with the amount paid on it. */
	@Test
	void paymentTransactionShowsTheInvoicesItPaysInItsFormFromItsMenuItem() throws Exception {
		// Invoice 94 of 120 is paid with 80 by payment 60, through one payment detail.
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICEDATE, INVOICENUMBER, PAYTHISAMOUNT) values (94, DATE '2024-01-05', 7001, 120)");
			st.execute("insert into PAYMENTTRANSACTIONDETAIL (PAYMENTTRANSACTIONDETAIL_ID, PAYMENTTRANSACTION_ID, INVOICEHEADER_ID, AMOUNT) values (1, 60, 94, 80)");
		}
		FormDriver.fromMenu(server, install, "PaymentTransactions", form -> {
			PaymentTransactionsTable table = (PaymentTransactionsTable) form;
			BusinessUnitComboBox unit = field(table, "cmbBusinessUnit");
			edt(() -> {
				((JABSCheckBox) field(table, "cbNew")).setSelected(true);
				unit.setSelectedIndex(indexOf(unit, 1));
				((javax.swing.AbstractButton) field(table, "btnLoad")).doClick();
			});
			// Opens payment 60 in its dialog; its form holds the detail grid.
			open(table, (PaymentTransaction p) -> p.getID() == 60);
			JABSTablePanel details = field(((JDataEntryDialog) table.getDataEntryFormIC()).getPresentationObject(), "detailTable");
			// One detail: invoice number, date, invoice amount 120 and the 80 paid on it.
			assertEquals("1 7001 2024-01-05 120.0 80.0", edt(() -> details.getTableModel().getRowCount() + " " + details.getTableModel().getValueAt(0, 0) + " "
					+ details.getTableModel().getValueAt(0, 1) + " " + details.getTableModel().getValueAt(0, 2) + " " + details.getTableModel().getValueAt(0, 3)));
		});
	}

	/** An invoice's form, opened from the unsettled invoices, lists its amounts in the other currencies it is shown in. */
	@Test
	void invoiceShowsItsAmountsInAForeignCurrencyInItsFormFromTheMaintainInvoicesMenuItem() throws Exception {
		// USD (77) at exchange rate 1.1 is added as a second currency of invoice 96.
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into CURRENCY (CURRENCY_ID, CODE, DESCRIPTION, DECIMALS, INVOICEAMOUNTDECIMALS, EXCHANGERATE) values (77, 'USD', 'Dollar', 2, 2, 1.1)");
			st.execute("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICEDATE, STATUS_ID, INVOICENUMBER, INVOICETYPE, CURRENCY_ID, PAYTHISAMOUNT, "
					+ "BILLTOCUSTOMERNUMBER, INVOICEBUSINESSUNIT_ID) values (96, DATE '2024-01-08', 1, 7002, 1, 1, 100, 600, 1)");
			// Currency type 0 is the invoice's own currency 1, with 100 to pay. Type 1 is USD: 100
			// × 1.1 = 110 to pay and 80 × 1.1 = 88 without tax.
			st.execute("insert into INVOICEHEADERCURRENCY (INVOICEHEADER_ID, CURRENCY_ID, INVOICECURRENCYTYPE, EXCHANGERATE, PAYTHISAMOUNT, TOTALAMOUNTEXCLVAT) "
					+ "values (96, 1, 0, 1, 100, 80), (96, 77, 1, 1.1, 110, 88)");
		}
		FormDriver.fromMenu(server, install, "MaintainInvoices", form -> {
			// The unsettled invoices grid lies on the form's presentation object. Both are reached
			// by field name.
			JABSTablePanel unsettled = field(field(form, "presentation"), "allUnsettledTable");
			reopen(unsettled, (obvatia.bl.billing.InvoiceHeader h) -> h.getID() == 96);
			JABSTablePanel currencies = field(((JDataEntryDialog) unsettled.getDataEntryFormIC()).getPresentationObject(), "foreignCurrenciesTable");
			// Only the USD row is listed. It shows 88 without tax and 110 to pay; the invoice's
			// own currency is not in this grid.
			assertEquals("1 USD 88.0 110.0", edt(() -> currencies.getTableModel().getRowCount() + " " + currencies.getTableModel().getValueAt(0, 0) + " "
					+ currencies.getTableModel().getValueAt(0, 2) + " " + currencies.getTableModel().getValueAt(0, 5)));
		});
	}

	/** A state's tax groups are chosen among those of its country, and kept with the state and the invoice line types they tax when it is saved. */
	@Test
	void stateGetsATaxGroupOfItsCountryChosenInItsFormFromTheStateMenuItem() throws Exception {
		// State Ohio (95) of country 1, without a split tax.
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into STATES (STATES_ID, NAME, CODE, COUNTRY_ID, SPLITTAXONINVOICE, SYSTEMUSER_ID, TIMESTAMP) values (95, 'Ohio', 'OH', 1, 'N', 1, "
					+ "CURRENT_TIMESTAMP)");
		}
		FormDriver.fromMenu(server, install, "State", form -> {
			Object states = field(form, "presentation");
			CountryComboBox country = field(states, "cmbCountry");
			// the country's states, modified
			edt(() -> {
				// Selecting the country lists its states, and the form's modify mode lets a state
				// be opened and changed.
				country.setSelectedIndex(indexOf(country, 1));
				((StateForm) form).actionModify();
			});
			StatesTable table = field(states, "statesTable");
			// The state grid's rows are value lists; the state is found by its code OH.
			open(table, (java.util.List<?> s) -> s.contains("OH"));
			JDataEntryDialog dialog = (JDataEntryDialog) table.getDataEntryFormIC();
			TaxDefinitionsTable taxGroups = field(dialog.getPresentationObject(), "taxGroupsTable");
			edt(() -> {
				// actionAdd on the tax group grid opens the options of the country's tax groups,
				// with LOW first.
				taxGroups.actionAdd();
				JABSAvailableOptions available = (JABSAvailableOptions) taxGroups.getDataEntryFormIC();
				// The first available option must be LOW, tax group 90.
				assertEquals("LOW", ((TaxGroup) available.getTableModelAvailable().getObjectAt(0)).getCode());
				((JABSTable) field(available, "table")).setRowSelectionInterval(0, 0);
				((javax.swing.AbstractButton) field(available, "btnMoveOne")).doClick();
				assertTrue(available.actionSave());
				// its wash lines (invoice line type 2) are taxable in the state
				taxGroups.getTableModel().setValueAt(Boolean.TRUE, 0, 6);
			});
			// Saving the state stores the chosen tax group and its wash lines flag.
			DataEntryDriver.save(dialog);
		});
		// The row without a line type links state 95 to tax group 90.
		assertEquals("95 90", server.query("select STATES_ID, TAXGROUP_ID from TAXDEFINITION where INVOICELINETYPE_ID is null"));
		// the tax groups that the invoice's US taxes allow the state's wash lines
		assertEquals("LOW", server.query("select TG.CODE from TAXDEFINITION, TAXGROUP TG where TAXDEFINITION.STATES_ID = 95 and TG.TAXGROUP_ID = "
				+ "TAXDEFINITION.TAXGROUP_ID and TAXDEFINITION.INVOICELINETYPE_ID = 2"));
	}

	/** The stock types offered for a product's ledger account leave out those it has one for, product after product. */
	@Test
	void stockTypesOfferedForAProductAreNotNarrowedByTheProductBefore() throws Exception {
		// Two stock types. Product 174 already has a ledger account for type 171, product 175 has
		// none.
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into STOCKTYPE (STOCKTYPE_ID, CODE, ACTIVE) values (171, '1', 'Y'), (172, '2', 'Y')");
			st.execute("insert into LEDGERACCOUNTSPERPRODUCT (LEDGERACCOUNTSPERPRODUCT_ID, PRODUCT_ID, STOCKTYPE_ID) values (173, 174, 171)");
		}
		assertEquals("1 2", edt(() -> {
			// One combo is reused for both products, so the second count shows whether the first
			// product's exclusion carries over.
			StockTypeComboBox types = StockTypeComboBox.createComboBox();
			types.refresh();
			types.setProduct(new obvatia.bl.product.Product(174));
			// Product 174 is offered type 172 only, because 171 is excluded: a count of 1.
			int first = types.getItemCount();
			// Product 175 is offered both types: a count of 2.
			types.setProduct(new obvatia.bl.product.Product(175));
			return first + " " + types.getItemCount();
		}));
	}

	@Test
	void routeDrivenOnTheChosenDayIsListedForItsCheckInFromItsMenuItem() throws Exception {
		// Route control 40 is dated CURRENT_DATE, so choosing today lists it.
		FormDriver.fromMenu(server, install, "RouteCheckIn", form -> {
			RouteCheckInTable table = (RouteCheckInTable) form;
			// Today's date, taken from the clock when the case runs.
			edt(() -> ((JABSDateField) field(table, "dfDate")).setDate(new java.sql.Date(System.currentTimeMillis())));
			// The null check skips rows that hold no route control.
			RouteControl north = row(table, (RouteControl rc) -> rc != null && rc.getID() == 40);
			// Route 7 North, whose district N is managed in plant 1 by Dan Manager, through
			// DISTRICTPLANT.
			assertEquals("7 North N Dan Manager", north.getRoute().getRouteNumber() + " " + north.getRoute().getDescription() + " "
					+ north.getRoute().getDistrictPlant().getCode() + " " + north.getRoute().getDistrictPlant().getEmployee().getName());
		});
	}

	/**
	 * The adjustment verification report opens from its menu item, with a route of the plant, without an error: both dates
	 * empty, in the user's business unit, all routes. For a single day, a Monday, with "all routes" unticked, its route range
	 * offers the plant's route driven on Mondays, and OK with the detail report ticked hands the report on to the report
	 * server (not started here).
	 */
	@Test
	void adjustmentVerificationReportOpensFromItsMenuItemAndOkRunsItForADay() throws Exception {
		FormDriver.fromMenu(server, install, "AdjustmentVerificationReport", form -> {
			// No error dialog is on screen just after the report form opened.
			assertEquals("", errorsShown());
			AdjustmentVerificationReportForm report = (AdjustmentVerificationReportForm) form;
			// Defaults: the user's business unit 1, both dates null, and all routes ticked.
			assertEquals("1 null null true", edt(() -> ((obvatia.bl.PersistentObject) report.cmbBusinessUnit.getSelectedItem()).getID() + " "
					+ report.txtFromDate.getSQLDate() + " " + report.txtToDate.getSQLDate() + " " + report.cbAll.isSelected()));
			edt(() -> {
				report.txtFromDate.setDate(java.sql.Date.valueOf("2024-03-04"));
				report.txtToDate.setDate(java.sql.Date.valueOf("2024-03-04"));
				// Unticks all routes, so the route range combos are filled for the day.
				report.cbAll.doClick();
			});
			// From and to both offer route 7, the seeded route.
			assertEquals("7 7", edt(() -> ((obvatia.bl.delivery.Route) report.cmbFromRoute.getSelectedItem()).getRouteNumber() + " "
					+ ((obvatia.bl.delivery.Route) report.cmbToRoute.getSelectedItem()).getRouteNumber()));
			edt(() -> {
				// Ticks the detail report and presses OK.
				report.cbDetail.doClick();
				((javax.swing.AbstractButton) field(report, "btnOk")).doClick();
			});
			// Polls up to 300 times, 100 ms apart, about 30 seconds, until an error dialog shows.
			// The sleep in the loop's update runs after each look.
			String shown = "";
			for (int i = 0; i < 300 && shown.isEmpty(); i++, Thread.sleep(100))
				shown = errorsShown();
			// the report goes on to the report server, not started here
			assertTrue(shown.contains("Connection refused"), shown);
		});
	}

	/** @return the texts of the error dialogs shown, closed */
	private static String errorsShown() throws Exception {
		// Collects the text of every label and text component of each showing DlgError, space
		// separated. It returns an empty string when none shows.
		StringBuilder shown = new StringBuilder();
		// Window.getWindows lists every window of the application, so dialogs opened by other code
		// are found as well.
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof obvatia.util.DlgError && w.isShowing()) {
				for (java.awt.Component c : FormDriver.components(w, new java.util.ArrayList<java.awt.Component>()))
					if (c instanceof javax.swing.JLabel || c instanceof javax.swing.text.JTextComponent)
						shown.append(c instanceof javax.swing.JLabel ? ((javax.swing.JLabel) c).getText() : ((javax.swing.text.JTextComponent) c).getText()).append(' ');
				// Each dialog read is closed, so a later call does not find it again.
				// invokeAndWait throws when called on the event dispatch thread, so this method
				// runs on the calling thread.
				javax.swing.SwingUtilities.invokeAndWait(w::dispose);
			}
		return shown.toString();
	}

	@Test
	void invoicesNotReportedYetAndRefusedByTheTaxAuthorityAreListedFromTheTaxExportMenuItem() throws Exception {
		// Invoice 91 has no tax export row and is pending; invoice 92's export was refused and is
		// listed under errors.
		FormDriver.fromMenu(server, install, "TaxExportStatusControl", form -> {
			JTaxExportStatusControl control = ((TaxExportStatusControlForm) form).presentation;
			// Refreshes the grid with the current selection and lists each row's invoice ID
			// (column 0) and status text (column 7).
			java.util.concurrent.Callable<String> rows = () -> {
				control.refreshGrid();
				StringBuilder shown = new StringBuilder();
				for (int i = 0; i < control.table.getTableModel().getRowCount(); i++)
					shown.append(control.table.getTableModel().getValueAt(i, 0)).append(' ').append(control.table.getTableModel().getValueAt(i, 7)).append(';');
				return shown.toString();
			};
			// pending, of all customers, in the last week
			assertEquals("91 Pending;", edt(rows));
			// The errors selection lists only the refused export.
			edt(() -> ((ABSRBBtnGroup) field(control, "rbSelection")).setSelectedValue(JTaxExportStatusControl.SelectionRBModel.ERRORS));
			assertEquals("92 Tax export error;", edt(rows));
		});
	}

	/** A finishing method's special charges are chosen among the percentage and per-piece charges in its form, and kept with it. */
	@Test
	void finishingMethodGetsASpecialChargeInItsFormFromItsMenuItem() throws Exception {
		// Finishing method HANG (991) starts without special charges.
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRICEFACTOR, PRINTSTICKERATOUTSCAN, CHIPPED, CREDITFOAPALCODE, EMBLEMDEFAULT, "
					+ "STOCKREPLENISHMENTDEFAULT) values (991, 'HANG', 'Y', 1, 'N', 'N', 'N', 'N', 'N')");
		}
		FormDriver.fromMenu(server, install, "FinishingMethod", form -> {
			JABSTablePanel methods = (JABSTablePanel) form;
			// Refreshes the finishing methods grid, selects the row with HANG in column 0 and
			// opens it for modify.
			edt(() -> {
				methods.actionRefreshGrid();
				FormDriver.selectRow(methods, 0, "HANG");
				methods.actionModify();
			});
			// The dialog opened by actionModify, whose form holds the special charges grid.
			JDataEntryDialog dialog = (JDataEntryDialog) methods.getDataEntryFormIC();
			SpecialChargeChildTable charges = field(dialog.getPresentationObject(), "specialChargesTable");
			edt(() -> {
				// the charges the finishing method holds
				charges.actionRefreshGrid();
				charges.actionAdd();
				JABSAvailableOptions available = (JABSAvailableOptions) charges.getDataEntryFormIC();
				// FUEL (80) is the first special charge offered.
				assertEquals("FUEL", ((SpecialCharge) available.getTableModelAvailable().getObjectAt(0)).getCode());
				((JABSTable) field(available, "table")).setRowSelectionInterval(0, 0);
				((javax.swing.AbstractButton) field(available, "btnMoveOne")).doClick();
				assertTrue(available.actionSave());
			});
			DataEntryDriver.save(dialog);
		});
		// The only stored link puts charge 80 on finishing method 991.
		assertEquals("991 80", server.query("select FINISHINGMETHOD_ID, SPECIALCHARGE_ID from FINISHINGMETHODCHARGE"));
	}

	/** The special charges' invoice line type (16) gets its one special charge in its form, whose window shows the line type. */
	@Test
	void specialChargesLineTypeGetsItsSpecialChargeInItsFormFromTheInvoiceLineTypeMenuItem() throws Exception {
		// Line type 16 is opened by the type in column 1 of its value list row.
		FormDriver.fromMenu(server, install, "InvoiceLineType", form -> {
			InvoiceLineTypeTable table = (InvoiceLineTypeTable) form;
			open(table, (java.util.List<?> r) -> Integer.valueOf(16).equals(r.get(1)));
			JDataEntryDialog dialog = (JDataEntryDialog) table.getDataEntryFormIC();
			SpecialChargeChildTable charges = field(dialog.getPresentationObject(), "specialChargesTable");
			edt(() -> {
				charges.actionRefreshGrid();
				charges.actionAdd();
				JABSAvailableOptions available = (JABSAvailableOptions) charges.getDataEntryFormIC();
				// The options dialog shows its parent, the line type, and the text begins with 16.
				assertTrue(((obvatia.swing.JABSRedisplayField) field(available, "txtParentField")).getText().startsWith("16"));
				((JABSTable) field(available, "table")).setRowSelectionInterval(0, 0);
				((javax.swing.AbstractButton) field(available, "btnMoveOne")).doClick();
				assertTrue(available.actionSave());
				// its tax group is asked for
				TaxGroupComboBox taxGroup = field(dialog.getPresentationObject(), "cmbTaxGroup");
				// The line type also needs a tax group before its form saves.
				taxGroup.setSelectedIndex(indexOf(taxGroup, 90));
			});
			DataEntryDriver.save(dialog);
		});
		// FUEL is stored as line type 16's charge.
		assertEquals("80", server.query("select SPECIALCHARGE_ID from INVOICELINETYPECHARGE where INVOICELINETYPE_ID = 16"));
		// the other tests' invoices take no charge or tax of the line type
		try (java.sql.Statement st = server.db.createStatement()) {
			// Both the charge link and the tax of line type 16 are deleted.
			st.execute("delete from INVOICELINETYPECHARGE where INVOICELINETYPE_ID = 16");
			st.execute("delete from INVOICELINETYPETAX where INVOICELINETYPE_ID = 16");
		}
	}

	/** A customer that names no debtor, chosen in its financial details, shows its own billing info and its oldest open invoice. */
	@Test
	void customerShowsItsOldestOpenInvoiceFromTheCustomerFinancialDetailsMenuItem() throws Exception {
		// Clinic (18) names no debtor. The billing info shown is its own, with payment terms 19.
		FormDriver.fromMenu(server, install, "CustomerFinancialDetails", form -> {
			JCustomerFinancialDetails details = ((CustomerFinancialDetailsForm) form).presentation;
			Customer clinic = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(18, Customer.class);
			// Choosing the clinic loads its financial details.
			edt(() -> details.srfCustomer.returnToField(clinic));
			// 1801 is dated 2024-01-20, before 1802, so it is the oldest open invoice. Payment
			// terms 19 come from the clinic's own CUSTOMERBILLINGINFO.
			assertEquals("1801 19", edt(() -> ((obvatia.swing.JABSRedisplayField) field(details, "txtOldestOpenInvoice")).getText() + " "
					+ ((CustomerFinancialDetailsForm) form).mainCustomer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getID()));
		});
	}

	/**
	 * The clinic's open invoices are listed with their open amounts, both selected are handed to the card payment; a
	 * customer with nothing open lists none.
	 */
	@Test
	void openInvoicesAreListedAndPaidByCardFromTheCustomerFinancialDetailsMenuItem() throws Exception {
		// Both of the clinic's open invoices are selected and handed to the card payment form.
		// Afterwards the laboratory, with nothing open, lists no invoices.
		FormDriver.fromMenu(server, install, "CustomerFinancialDetails", form -> {
			JCustomerFinancialDetails details = ((CustomerFinancialDetailsForm) form).presentation;
			// The invoices and charges grid of the financial details, read directly.
			InvoicesChargeTable invoices = details.invoicesChargesTable;
			Customer clinic = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(18, Customer.class);
			edt(() -> details.srfCustomer.returnToField(clinic));
			// date, number, billed, paid and the open amount (aged over 120 days)
			assertEquals("2024-01-20 1801 75.0 0.0 75.0 | 2024-02-20 1802 40.0 10.0 30.0 | ", edt(() -> {
				String cells = "";
				for (int r = 0; r < invoices.getTableModel().getRowCount(); r++)
					for (int c : new int[] { 0, 1, 4, 5, 10 })
						cells += invoices.getTableModel().getValueAt(r, c) + (c == 10 ? " | " : " ");
				return cells;
			}));
			// Selects both rows of the invoice grid so that both are paid.
			edt(() -> ((JABSTable) field(invoices, "table")).selectAll());
			javax.swing.AbstractButton cardPayment = field(invoices, "btnCardPayment");
			// the card payment form is modal: it is looked for while it shows
			javax.swing.SwingUtilities.invokeLater(cardPayment::doClick);
			CardPaymentForm payment = null;
			// Looks up to 300 times, 100 ms apart, for a showing CardPaymentForm among all
			// windows.
			for (int i = 0; i < 300 && payment == null; i++) {
				Thread.sleep(100);
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w instanceof CardPaymentForm && w.isShowing())
						payment = (CardPaymentForm) w;
			}
			// Copied into a variable that is not reassigned, so the lambdas below can use it.
			CardPaymentForm shown = payment;
			assertTrue(shown != null, "no card payment form shown");
			// Invoice value 75 + 40 = 115 and owed 75 + 30 = 105, the two open amounts added up.
			assertEquals("115.00 105.00", edt(() -> ((JABSRealTextField) field(shown, "txtInvoiceValue")).getText() + " "
					+ ((JABSRealTextField) field(shown, "txtAmountOwed")).getText()));
			// Closes the card payment form on the event thread, which ends its modal wait.
			edt(() -> shown.dispose());
			Customer laboratory = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(17, Customer.class);
			// The laboratory (17) has no AR transaction, so the grid empties.
			edt(() -> details.srfCustomer.returnToField(laboratory));
			assertEquals(0, (int) edt(() -> invoices.getTableModel().getRowCount()));
		});
	}

	/** Maintain AR invoices loads the invoices not processed yet of the dates chosen: the clinic's two, each with its amount. */
	@Test
	void notProcessedInvoicesAreLoadedFromTheMaintainARInvoicesMenuItem() throws Exception {
		// The not processed invoices of 2024 load both of the clinic's AR invoices.
		FormDriver.fromMenu(server, install, "MaintainARInvoices", form -> {
			JMaintainARInvoices ar = ((MaintainARInvoicesForm) form).presentation;
			edt(() -> {
				((JABSDateField) field(ar, "dfShowFromNotProcessed")).setDate(java.sql.Date.valueOf("2024-01-01"));
				((JABSDateField) field(ar, "dfShowToNotProcessed")).setDate(java.sql.Date.valueOf("2024-12-31"));
				((javax.swing.AbstractButton) field(ar, "btnLoadNotProcessed")).doClick();
			});
			// invoice number, bill-to customer, date and amount
			assertEquals("1801 1800 2024-01-20 75.00 | 1802 1800 2024-02-20 40.00 | ", edt(() -> {
				String cells = "";
				for (int r = 0; r < ar.notProcessedTable.getTableModel().getRowCount(); r++)
					for (int c : new int[] { 3, 4, 0, 1 })
						cells += ar.notProcessedTable.getTableModel().getValueAt(r, c) + (c == 1 ? " | " : " ");
				return cells;
			}));
		});
	}

	/**
	 * The billing combos list what their refresh asks: the turnover groups of invoice line types leave out those that the
	 * tax groups book their taxes on, or are those of a tax group's code; the cities of a state come with their tax rates
	 * unless the combo does without them.
	 */
	@Test
	void billingCombosListWhatTheirRefreshAsks() throws Exception {
		// Turnover group 72 is the one on which tax group 91 books its taxes. State 81 gets the
		// city Dayton with tax rate 2.5 of tax type 1.
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, ACTIVE) values (72, 'VAT', 'Y')");
			st.execute("insert into TAXGROUP (TAXGROUP_ID, CODE, DESCRIPTION, COUNTRY_ID, TAXRATE, ACTIVE, TURNOVERGROUP_ID) values (91, 'HIGH', 'High rate', 1, 21, 'Y', 72)");
			st.execute("insert into STATES (STATES_ID, NAME, CODE, COUNTRY_ID) values (81, 'Ohio', 'OH', 1)");
			st.execute("insert into CITYCOUNTY (CITYCOUNTY_ID, NAME, TYPE, STATES_ID) values (82, 'Dayton', 1, 81)");
			st.execute("insert into CITYCOUNTYTAXRATE (CITYCOUNTY_ID, TAXTYPE, NEWTAXRATE) values (82, 1, 2.5)");
		}
		assertEquals("false true [70]", edt(() -> {
			// The combo leaves out turnover groups that a tax group books its taxes on.
			TurnoverGroupComboBox groups = TurnoverGroupComboBox.createComboBoxExcludingDefinedForTaxes();
			java.util.ArrayList<Long> listed = new java.util.ArrayList<Long>();
			for (int i = 0; i < groups.getItemCount(); i++)
				if (groups.getItemAt(i) != null)
					listed.add(((obvatia.bl.PersistentObject) groups.getItemAt(i)).getID());
			TurnoverGroupComboBox ofTaxGroup = TurnoverGroupComboBox.createComboBoxExcludingDefinedForTaxes();
			// refresh with the code LOW lists the turnover groups of tax group LOW. Turnover group
			// 70, seeded with TAXGROUP_ID 90, is the only one.
			ofTaxGroup.refresh("LOW");
			java.util.ArrayList<Long> low = new java.util.ArrayList<Long>();
			for (int i = 0; i < ofTaxGroup.getItemCount(); i++)
				if (ofTaxGroup.getItemAt(i) != null)
					low.add(((obvatia.bl.PersistentObject) ofTaxGroup.getItemAt(i)).getID());
			// 72 is left out, 70 is listed, and the LOW refresh yields [70].
			return listed.contains(72L) + " " + listed.contains(70L) + " " + low;
		}));
		assertEquals("2.5 0", edt(() -> {
			CityCountyComboBox cities = CityCountyComboBox.createComboBox();
			// Dayton is the state's only city and the combo's last item, so its rates are read
			// there: 2.5 for tax type 1.
			cities.refreshCity(81);
			String rates = ((obvatia.bl.billing.CityCounty) cities.getItemAt(cities.getItemCount() - 1)).getActiveTaxRateValue(1, null) + " ";
			// With false the cities come without their tax rates: a size of 0.
			cities.refreshCity(81, false);
			return rates + ((obvatia.bl.billing.CityCounty) cities.getItemAt(cities.getItemCount() - 1)).getAllTaxRates().size();
		}));
	}

	/** A city and county combo asked for a state's counties after the same state's cities lists the counties. */
	@Test
	void cityCountyComboListsTheCountiesAfterTheCitiesOfTheSameState() throws Exception {
		// Iowa (83) has the city Ames (type 1) and the county Story (type 2).
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into STATES (STATES_ID, NAME, CODE, COUNTRY_ID) values (83, 'Iowa', 'IA', 1)");
			st.execute("insert into CITYCOUNTY (CITYCOUNTY_ID, NAME, TYPE, STATES_ID) values (84, 'Ames', 1, 83), (85, 'Story', 2, 83)");
		}
		assertEquals("Story", edt(() -> {
			CityCountyComboBox combo = CityCountyComboBox.createComboBox();
			// Cities first, then counties of the same state. The last item must be the county, so
			// the second refresh replaced the cities.
			combo.refreshCity(83);
			combo.refreshCounty(83);
			return ((obvatia.bl.billing.CityCounty) combo.getItemAt(combo.getItemCount() - 1)).getName();
		}));
	}

	/** Aging by calendar month: an open amount dated the first day of a month's bucket stays in that bucket, not the older one. */
	@Test
	void agingByCalendarMonthKeepsTheFirstDayOfAMonthInItsBucket() {
		// The first day of the current month, built from today's month and year.
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		java.sql.Date first = AgingControl.getStartDate(1, obvatia.util.ABSUtil.getMonthNumber(today), obvatia.util.ABSUtil.getYearNumber(today));
		// An amount of 10 dated that first day falls in the current bucket, in full.
		assertEquals(10.0, AgingControl.getAmount(2, 10.0, first, null, AgingControl.AGE_CURRENT).doubleValue());
		// The same amount gives 0 in the 30 days bucket.
		assertEquals(0.0, AgingControl.getAmount(2, 10.0, first, null, AgingControl.AGE_30).doubleValue());
	}

	/** A state's new sales rate typed over and then typed back to the loaded one keeps the stored old rate. */
	@Test
	void stateKeepsItsStoredOldSalesRateWhenTheNewRateIsTypedBackToTheLoadedOne() throws Exception {
		// The form is built through edt; the state and its rates are plain objects.
		JState form = edt(() -> new JState());
		obvatia.bl.billing.States state = new obvatia.bl.billing.States();
		obvatia.bl.billing.StatesTaxRate sales = new obvatia.bl.billing.StatesTaxRate();
		// Stored old rate 5 and new rate 6; typing moves the rates through the focus handler.
		sales.setNewTaxRate(6);
		sales.setOldTaxRate(5);
		sales.setStartDateTaxRate(java.sql.Date.valueOf("2024-01-01"));
		// Rate type 1 holds the sales rates checked at the end.
		state.setTaxRate(1, sales);
		JABSRealTextField newRate = field(form, "txtNewSalesTaxRate");
		edt(() -> {
			form.mapObjectToScreen(state);
			// Typing 7 and then 6 is played by setting the value and calling each focus listener's
			// focusLost, since no real focus change takes place.
			for (double typed : new double[] { 7, 6 }) {
				newRate.setValue(typed);
				for (java.awt.event.FocusListener l : newRate.getFocusListeners())
					l.focusLost(new java.awt.event.FocusEvent(newRate, java.awt.event.FocusEvent.FOCUS_LOST));
			}
			// Writes the form back into the state; the old rate must not take the 7 or the 6
			// typed.
			form.mapScreenToObject(state);
		});
		// The old rate is still the stored 5.
		assertEquals(5.0, state.getTaxRate(1).getOldTaxRate());
	}

	/** As open, after the table loaded its rows again. */
	static <T> T reopen(JABSTablePanel table, java.util.function.Predicate<?> test) throws Exception {
		// Reloads the grid first, so the row found is read from storage.
		edt(() -> table.actionRefreshGrid());
		return open(table, test);
	}

	/** Opens the row that the table shows that passes the test in its data entry dialog, as a double click does. @return the object it shows */
	@SuppressWarnings("unchecked")
	static <T> T open(JABSTablePanel table, java.util.function.Predicate<?> test) throws Exception {
		// shown selects the first shown row that passes the test. actionModify then opens it, and
		// its dialog's current object is returned, cast unchecked to the caller's type.
		FormRobot.shown(table, test);
		return (T) DataEntryDriver.onEdt(() -> {
			table.actionModify();
			return ((JDataEntryDialog) table.getDataEntryFormIC()).getPresentationObject().getCurrentObject();
		});
	}
}
