package obvatia.forms.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.contract.ContractQM;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.DataEntryDriver;
import obvatia.forms.FormDriver;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;

/**
 * The quantity management groups and the brands of a contract, in the grids of the contract form (their tabs stand
 * behind licensed modules, so the tests build the grids on the form as it builds them), against a started server: a
 * group lists its contract's products and keeps a limit saved for one, a customer moved to another group is listed
 * there, and the brands of a contract are listed and open with their products.
 */
class ContractQMFormsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "contractqmforms",
				"insert into CONTRACTTYPE (CONTRACTTYPE_ID, CODE, DESCRIPTION) values (1, 'RENT', 'Rental')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (990, 4700, 'Hospital North', 'Y', 1)",
				"insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CUSTOMER_LINK_ID, STATUS_ID, CONTRACTTYPE_ID, OWNER, CATEGORY) "
						+ "values (910, 'C910', 'Linen', 990, 1801, 1, '1', 1)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE) values (2, 'WEAR')",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (8, 'JACKET', 2)",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (9, 'TROUSERS', 2)",
				"insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (8, 1, 'Jacket')",
				"insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (9, 1, 'Trousers')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (7, 'L', 'N', 'N')",
				"insert into SIZEDEFINITION_DESC (SIZEDEFINITION_ID, LANGUAGE_ID, DESCRIPTION) values (7, 1, 'Large')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (3, 'FOLD')",
				"insert into FINISHINGMETHOD_DESC (FINISHINGMETHOD_ID, LANGUAGE_ID, DESCRIPTION) values (3, 1, 'Folded')",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, RELEASED) values (911, 910, 8, 7, 3, 'Y')",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, RELEASED) values (912, 910, 9, 7, 3, 'Y')",
				"insert into CONTRACTQMGROUP (CONTRACTQMGROUP_ID, CODE, DESCRIPTION, CONTRACT_ID) values (1, 'QM1', 'Wards', 910)",
				"insert into CONTRACTQMGROUP (CONTRACTQMGROUP_ID, CODE, DESCRIPTION, CONTRACT_ID) values (2, 'QM2', 'Theatres', 910)",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID) values (913, 910, 990)",
				"insert into CONTRACTCUSTOMERQMGROUP (CONTRACTCUSTOMER_ID, CONTRACTQMGROUP_ID) values (913, 1)",
				"insert into CONTRACTBRAND (CONTRACTBRAND_ID, CODE, DESCRIPTION, CONTRACT_ID) values (1, 'BLUE', 'Blue line', 910)",
				"insert into CONTRACTBRAND (CONTRACTBRAND_ID, CODE, DESCRIPTION, CONTRACT_ID) values (2, 'RED', 'Red line', 910)",
				"insert into CONTRACTPRODUCTBRAND (CONTRACTPRODUCT_ID, CONTRACTBRAND_ID) values (911, 1)");
		ABSSettings.setCurrentBusinessUnit((BusinessUnit) server.proxy.getPlantMgr().getBusinessUnitPerSystemUser().get(0));
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** The first group lists both products of its contract; a delivery maximum saved for one is shown after reopening. */
	@Test
	void groupListsTheContractsProductsAndKeepsALimit() throws Exception {
		JABSTablePanel products = openChild(new ContractQMTable(openContract()), "QM1", "contractProductChildTable");
		JDataEntryDialog limit = DataEntryDriver.onEdt(() -> {
			assertEquals(List.of("JACKET", "TROUSERS"), column(products, 0));
			products.getTable().setRowSelectionInterval(1, 1);
			products.actionModify();
			JDataEntryDialog dialog = (JDataEntryDialog) products.getDataEntryFormIC();
			DataEntryDriver.<JABSSpinField>field(dialog.getPresentationObjectGeneric(), "sfDelQty").setIntValue(40);
			return dialog;
		});
		DataEntryDriver.save(limit);
		JABSTablePanel again = openChild(new ContractQMTable(openContract()), "QM1", "contractProductChildTable");
		assertEquals(List.of(0, 40), DataEntryDriver.onEdt(() -> column(again, 13)));
	}

	/**
	 * A customer moved from the first group to the second is listed under the second and not under the first (the move
	 * dialog stands over the main frame, so the contract form opens from its menu).
	 */
	@Test
	void movedCustomerIsListedUnderItsNewGroup() throws Exception {
		FormDriver.fromMenu(server, install, "Contract", form -> moveCustomer(new ContractQMTable(openContract((ContractForm) form))));
	}

	static void moveCustomer(ContractQMTable groups) throws Exception {
		ContractCustomerQMTable customers = (ContractCustomerQMTable) openChild(groups, "QM1", "contractCustomerChildTable");
		DataEntryDriver.onEdt(() -> {
			customers.getTable().setRowSelectionInterval(0, 0);
			DataEntryDriver.<javax.swing.JButton>field(customers, "btnMove").doClick();
			MoveQMDialog move = DataEntryDriver.field(customers, "dialogMoveQM");
			QMComboBox newGroup = DataEntryDriver.field(move, "cmbNewQM");
			for (int i = 0; i < newGroup.getItemCount(); i++)
				if (newGroup.getItemAt(i) instanceof ContractQM && "QM2".equals(((ContractQM) newGroup.getItemAt(i)).getCode()))
					newGroup.setSelectedIndex(i);
			assertEquals(true, move.actionOk());
			move.dispose();
			return null;
		});
		DataEntryDriver.onEdt(() -> {
			groups.populate();
			List<Object> counts = new ArrayList<>();
			for (Object group : groups.getTableModel().getDataArray())
				counts.add(((ContractQM) group).getCode() + " " + ((ContractQM) group).getContractCustomers().size());
			assertEquals(List.of("QM1 0", "QM2 1"), counts);
			return null;
		});
	}

	/** Both brands of the contract are listed, and one opened shows its products. */
	@Test
	void brandsAreListedAndOpenWithTheirProducts() throws Exception {
		ContractBrandTable brands = new ContractBrandTable(openContract());
		JABSTablePanel products = openChild(brands, "BLUE", "contractProductChildTable");
		assertEquals(List.of("BLUE", "RED"), DataEntryDriver.onEdt(() -> column(brands, 0)));
		assertEquals(1, DataEntryDriver.onEdt(() -> products.getTableModel().getRowCount()));
	}

	/** @return the contract form's JContract on contract C910, in modify mode */
	static JContract openContract() throws Exception {
		return openContract(DataEntryDriver.onEdt(() -> {
			try {
				return new ContractForm(null);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}));
	}

	static JContract openContract(ContractForm form) throws Exception {
		return DataEntryDriver.onEdt(() -> {
			try {
				JContract contract = DataEntryDriver.field(form, "jContract");
				contract.srfContract.returnToField(contract.srfContract.getPersistentObjectForCode("C910"));
				form.actionModify();
				return contract;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** @return the grid of the child of that code, opened with Modify from the contract's grid of children */
	static JABSTablePanel openChild(JABSTablePanel children, String code, String grid) throws Exception {
		return DataEntryDriver.onEdt(() -> {
			children.populate();
			children.getTable().setRowSelectionInterval(column(children, 0).indexOf(code), column(children, 0).indexOf(code));
			children.actionModify();
			return DataEntryDriver.field(((JDataEntryDialog) children.getDataEntryFormIC()).getPresentationObjectGeneric(), grid);
		});
	}

	static List<Object> column(JABSTablePanel table, int column) {
		List<Object> values = new ArrayList<>();
		for (int row = 0; row < table.getTableModel().getRowCount(); row++)
			values.add(table.getTableModel().getValueAt(row, column));
		return values;
	}
}
