package obvatia.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.contract.Contract;
import obvatia.forms.customer.JABSContractSearchDialog;
import obvatia.forms.customer.JABSContractSearchField;
import obvatia.forms.customer.JABSMasterAgreementSearchField;
import obvatia.forms.garment.JABSPurchaseOrderSearchField;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.forms.ors.JABSCleanroomBatchSearchField;
import obvatia.forms.pwb.JABSClientSearchDialog;
import obvatia.forms.pwb.JABSClientSearchField;
import obvatia.forms.product.JABSAggSupplierProductSearchField;
import obvatia.forms.product.JABSSupplierModelSearchField;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;

/**
 * A stored record is found in the search dialog of its first-commit search field, made as the forms make it, and once
 * selected fills the field with its code and description: a supplier model, an aggregated supplier product, a purchase
 * order, a cleanroom batch, a wearer's employment, a client, a master agreement, a contract.
 */
class SearchDialogChoiceTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "searchdialogchoice",
				"insert into SUPPLIER (SUPPLIER_ID, NAME, SUPPLIERNUMBER, FINEXPORT, CURRENCY_ID, COUNTRY_ID) values (800, 'Weaver', 12, 'N', 1, 1)",
				"insert into SUPPLIERMODEL (SUPPLIERMODEL_ID, CODE, DESCRIPTION, SUPPLIER_ID, DATEACTIVE) values (801, 'SM1', 'Model one', 800, DATE '2020-01-01')",
				"insert into AGGSUPPLIERPRODUCT (AGGSUPPLIERPRODUCT_ID, SUPPLIER_ID, CODE, DESCRIPTION, DATEACTIVE, SUPPLIERMODEL_ID) values (802, 800, 'ASP1', 'Agg one', DATE '2020-01-01', 801)",
				// a purchase order partially received, of the statuses its search lists at first (codes 25 to 30)
				"insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, MANAGEDBYBU_ID) values (830, 'MAIN', 'Main', 1)",
				"insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, SUPPLIER_ID, STATUS_ID, PURCHASEORDERNUMBER, BUSINESSUNIT_ID, STOCKROOM_ID, CURRENCY_ID) values (813, 800, 504, 14, 1, 830, 1)",
				"insert into CLEANROOMBATCH (CLEANROOMBATCH_ID, BATCHSTATUS, BUSINESSUNIT_ID, CLEANROOMBATCHNUMBER, CREATIONDATE) values (807, 0, 1, 9, TIMESTAMP '2024-01-02 10:00:00')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (6, 600, 'Hospital', 'Y', 1)",
				"insert into WEARER (WEARER_ID, WEARERNUMBER, FULLNAME, CUSTOMER_ID, SEX, DUMMYFORPOOL, WEBWEARER, DATEACTIVE) values (809, 11, 'Carl', 6, 'M', 'N', 'N', DATE '2020-01-01')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DESCRIPTION) values (810, 'Back door')",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, DISTRIBUTIONPOINT_ID, WEARER_ID, SEQUENCENUMBER) values (811, 810, 809, 1)",
				"insert into CLIENT (CLIENT_ID, CLIENTNUMBER, CUSTOMER_ID, NAME, SEARCHNAME, DATEACTIVE) values (820, 21, 6, 'Dora', 'DORA', DATE '2020-01-01')",
				"insert into CLIENTPRIVATEPERSON (CLIENT_ID, DISTRIBUTIONPOINT_ID) values (820, 810)",
				"insert into MASTERAGREEMENT (MASTERAGREEMENT_ID, CODE, DESCRIPTION, OWNER, CUSTOMERLINK_ID, COUNTRY_ID) values (812, 'MA1', 'Frame deal', 'Ann', 6, 1)",
				"insert into CONTRACTTYPE (CONTRACTTYPE_ID, CODE, DESCRIPTION) values (840, 'CT', 'Type')",
				"insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CONTRACTTYPE_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE, TERMINATIONDATE, CATEGORY, CURRENCY_ID) "
						+ "values (841, 'K1', 'Deal', 840, 6, DATE '2020-01-01', DATE '2099-01-01', DATE '2099-01-01', 3, 1)");
		// the clerk's main frame connects anew at its login: it comes first
		FormDriver.fromMenu(server, install, "Language", form -> {
		});
		FormDriver.clientSession();
		// the dialogs keep their last selections there
		JABSSearchDialog.setPath(install.toString() + java.io.File.separator);
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** Opens the field's search dialog, presses Find, selects the first row found and presses Select. @return the field's text */
	static String choose(Supplier<JABSSearchField> make) throws Exception {
		return choose(make, null);
	}

	/** @param prepare what is chosen in the dialog before Find, on the EDT (null: nothing) */
	static String choose(Supplier<JABSSearchField> make, Consumer<JABSSearchDialog> prepare) throws Exception {
		JABSSearchField field = DataEntryDriver.onEdt(make);
		JABSSearchDialog dialog = FormButtonsTest.shows(JABSSearchDialog.class, field::createDialog);
		if (prepare != null)
			FormDriver.edt(() -> prepare.accept(dialog));
		JButton find = (JButton) FormDriver.field(JABSSearchDialog.class, dialog, "btnFind");
		JButton select = (JButton) FormDriver.field(JABSSearchDialog.class, dialog, "btnOk");
		SwingUtilities.invokeLater(find::doClick);
		String shown = null;
		for (int i = 0; i < 100 && dialog.getTableModel().getRowCount() == 0; i++) {
			// what the dialog tells instead
			JOptionPane pane = FormDriver.shownPane();
			if (pane != null) {
				shown = String.valueOf(pane.getMessage());
				SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
			}
			Thread.sleep(100);
		}
		assertEquals(1, dialog.getTableModel().getRowCount(), shown);
		FormDriver.edt(() -> {
			dialog.getTable().setRowSelectionInterval(0, 0);
			select.doClick();
		});
		return field.getDisplayedCode() + " " + field.getDisplayedDescription();
	}

	@Test
	void aSupplierModelIsChosen() throws Exception {
		assertEquals("SM1 Model one", choose(JABSSupplierModelSearchField::new));
	}

	@Test
	void anAggregatedSupplierProductIsChosen() throws Exception {
		assertEquals("ASP1 Agg one", choose(JABSAggSupplierProductSearchField::new));
	}

	@Test
	void aPurchaseOrderIsChosen() throws Exception {
		assertEquals("14 ", choose(JABSPurchaseOrderSearchField::new));
	}

	@Test
	void aCleanroomBatchIsChosen() throws Exception {
		assertEquals("9 ", choose(JABSCleanroomBatchSearchField::new));
	}

	@Test
	void aWearerEmploymentIsChosen() throws Exception {
		assertEquals("11 Carl", choose(JABSWearerEmploymentSearchField::new));
	}

	/** "All" chosen: a client with no inactive date is active and found */
	@Test
	void aClientIsChosen() throws Exception {
		assertEquals("21 Dora", choose(JABSClientSearchField::new, d -> {
			try {
				((AbstractButton) FormDriver.field(JABSClientSearchDialog.class, d, "rbAll")).doClick();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}));
	}

	/** an active client without an inactive date, its number typed in the field, is taken without a warning */
	@Test
	void aClientIsTakenByItsNumber() throws Exception {
		JABSClientSearchField field = DataEntryDriver.onEdt(JABSClientSearchField::new);
		Object[] found = new Object[1];
		FormDriver.edt(() -> found[0] = field.getPersistentObjectForCode("21"));
		assertEquals(820L, ((obvatia.bl.pwb.Client) found[0]).getID());
	}

	@Test
	void aMasterAgreementIsChosen() throws Exception {
		assertEquals("MA1 Frame deal", choose(JABSMasterAgreementSearchField::new));
	}

	/** the contract comes with its category (primary), which the field's columns do not show */
	@Test
	void aContractIsChosen() throws Exception {
		JABSContractSearchField[] made = new JABSContractSearchField[1];
		assertEquals("K1 Deal", choose(() -> made[0] = new JABSContractSearchField(), d -> {
			try {
				((JABSDateField) FormDriver.field(JABSContractSearchDialog.class, d, "dfFromDate")).setDate(java.sql.Date.valueOf("2000-01-01"));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}));
		assertEquals(3, ((Contract) made[0].getPersistentObject()).getCategory());
	}
}
