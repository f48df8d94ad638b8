package obvatia.forms.billing;

import static obvatia.forms.billing.FormRobot.answer;
import static obvatia.forms.billing.FormRobot.edt;
import static obvatia.forms.billing.FormRobot.field;
import static obvatia.forms.billing.FormRobot.indexOf;
import static obvatia.forms.billing.FormRobot.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.billing.LedgerAccount;
import obvatia.bl.billing.TaxGroup;
import obvatia.forms.FormDriver;
import obvatia.forms.customer.CountryComboBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;

/**
 * The billing forms against a started application server: each record is added in the data entry dialog of its table,
 * found in the table and changed; an empty mandatory field is refused before anything is stored.
 */
class BillingFormsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "billingforms",
				"update COUNTRY set DEFINETAX = 'Y' where COUNTRY_ID = 1",
				"merge into SETTINGGROUP (GROUPNAME) key (GROUPNAME) values ('BILLING')",
				"merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT) key (NAME, PLANT_ID) values ('TAXDEFINITION', 1, 'BILLING', 'EU', 'S', 'EU')",
				"insert into TAXGROUP (TAXGROUP_ID, CODE, DESCRIPTION, COUNTRY_ID, TAXRATE, ACTIVE) values (90, 'LOW', 'Low rate', 1, 9, 'Y')");
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void taxGroupOfACountryIsAddedFoundAndChangedAndItsCodeIsRequired() throws Exception {
		TaxGroupTable table = edt(() -> new TaxGroupTable(null));
		CountryComboBox country = field(table, "cmbCountry");
		edt(() -> country.setSelectedIndex(indexOf(country, 1)));
		edt(table::actionAdd);
		TaxGroupDialog dialog = (TaxGroupDialog) table.getDataEntryFormIC();
		JTaxGroup form = (JTaxGroup) dialog.getPresentationObject();
		JABSStringTextField code = field(form, "txtCode");
		JABSDescriptionField description = field(form, "txtDescription");

		assertTrue(answer(dialog::actionSave, JOptionPane.OK_OPTION).contains("filled"));
		assertEquals("0", server.query("select count(*) from TAXGROUP where TAXGROUP_ID <> 90"));

		edt(() -> {
			code.setText("HIGH");
			description.setText("High rate");
			((JABSRealTextField) field(form, "txtNew")).setValue(21);
			((JABSStringTextField) field(form, "txtExportCode")).setText("H");
			assertTrue(dialog.actionSave());
		});
		assertEquals("HIGH High rate 21 1", server.query("select CODE, DESCRIPTION, TAXRATE, COUNTRY_ID from TAXGROUP where TAXGROUP_ID <> 90"));

		row(table, (TaxGroup t) -> "HIGH".equals(t.getCode()));
		edt(() -> {
			table.actionModify();
			description.setText("Higher rate");
			assertTrue(dialog.actionSave());
		});
		assertEquals("HIGH Higher rate", server.query("select CODE, DESCRIPTION from TAXGROUP where TAXGROUP_ID <> 90"));
	}

	@Test
	void ledgerAccountIsAddedWithItsTaxGroupFoundAndChangedAndItsDescriptionIsRequired() throws Exception {
		LedgerAccountTable table = edt(() -> new LedgerAccountTable(null));
		edt(table::actionAdd);
		JDataEntryDialog dialog = (JDataEntryDialog) table.getDataEntryFormIC();
		JLedgerAccount form = (JLedgerAccount) dialog.getPresentationObject();
		JABSStringTextField description = field(form, "txtDescription");
		TaxGroupComboBox taxGroup = field(form, "cmbTaxGroup");
		edt(() -> {
			((JABSNumberTextField) field(form, "txtAccountNumber")).setValue(8000);
			taxGroup.setSelectedIndex(indexOf(taxGroup, 90));
		});
		assertTrue(answer(dialog::actionSave, JOptionPane.OK_OPTION).contains("filled"));
		assertEquals("0", server.query("select count(*) from LEDGERACCOUNTS"));

		edt(() -> {
			description.setText("Rental sales");
			assertTrue(dialog.actionSave());
		});
		assertEquals("8000 Rental sales 90", server.query("select ACCOUNTNUMBER, DESCRIPTION, TAXGROUP_ID from LEDGERACCOUNTS"));

		row(table, (LedgerAccount l) -> l.getAccountNumber() == 8000);
		edt(() -> {
			table.actionModify();
			description.setText("Rental");
			assertTrue(dialog.actionSave());
		});
		assertEquals("8000 Rental", server.query("select ACCOUNTNUMBER, DESCRIPTION from LEDGERACCOUNTS"));
	}

	@Test
	void arTransactionTypeIsAddedFoundAndChangedAndItsShortDescriptionIsRequired() throws Exception {
		ARTransactionTypeTable table = edt(() -> new ARTransactionTypeTable(null));
		edt(table::actionAdd);
		JDataEntryDialog dialog = (JDataEntryDialog) table.getDataEntryFormIC();
		JARTransactionType form = (JARTransactionType) dialog.getPresentationObject();
		JABSStringTextField code = field(form, "txtShortDescription");
		JABSDescriptionField description = field(form, "txtDescription");
		edt(() -> {
			((JABSSpinField) field(form, "spNumber")).setIntValue(70);
			description.setText("Bank charges");
		});
		assertTrue(answer(dialog::actionSave, JOptionPane.OK_OPTION).contains("filled"));
		assertEquals("0", server.query("select count(*) from ARTRANSACTIONTYPE where TYPENUMBER = 70"));

		edt(() -> {
			code.setText("BC");
			assertTrue(dialog.actionSave());
		});
		assertEquals("70 BC", server.query("select TYPENUMBER, CODE from ARTRANSACTIONTYPE where TYPENUMBER = 70"));

		// the grid holds the columns of a type: ID, debit or credit, number, code, ...
		row(table, (java.util.List<?> t) -> Integer.valueOf(70).equals(t.get(2)));
		edt(() -> {
			table.actionModify();
			code.setText("BNK");
			assertTrue(dialog.actionSave());
		});
		assertEquals("70 BNK", server.query("select TYPENUMBER, CODE from ARTRANSACTIONTYPE where TYPENUMBER = 70"));
	}
}
