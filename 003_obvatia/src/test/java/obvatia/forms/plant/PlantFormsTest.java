/*
 * Drives the Swing forms for plants, business units, employees, employee functions, cost price
 * lists and form layouts against one server that the whole class shares. Each test opens a table
 * or menu form, fills the form's components (looked up by their field names through field) on the
 * event thread, and saves. It then checks the stored rows through server.query and reopens the
 * record through modify or a table's actionModify. The install directory and the server are
 * static, so every row a test writes stays visible to the tests that run after it. Tests that
 * insert employees delete them again, because other tests count EMPLOYEE rows. openPlant and
 * openBusinessUnit open the seeded MAIN record, which the tests of depots, departments, companies,
 * sort fields, districts, pre-wash days, internal calculations and special scans build on.
 */
package obvatia.forms.plant;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.modify;
import static obvatia.forms.DataEntryDriver.onEdt;
import static obvatia.forms.DataEntryDriver.openAdd;
import static obvatia.forms.DataEntryDriver.refusedSave;
import static obvatia.forms.DataEntryDriver.save;
import obvatia.forms.DataEntryDriver;
import obvatia.forms.DeleteSelectedRowTest;
import obvatia.forms.FormDriver;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.IPlantMgr;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.SpecialScan;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.SelectionCriteria;
import obvatia.util.StringAsNumber;

/**
 * The forms of plants, business units, employees, depots, plant departments and cost price lists: each opened from its
 * table as the menu opens it (a depot and a department from the tables of its plant's form, opened from the Plant menu
 * item; pre-wash days, an internal calculation and a special scan from the tabs of a business unit's form; an authorization
 * rule and a function's dialogs from an employee function's form, opened from the Employee menu item), a record added in its data
 * entry dialog against the schema in H2, found again in the table and changed; an empty mandatory field is refused as
 * the form checks it. The employee search dialog of a district's manager, opened from its field, loads all employees
 * beyond its first page.
 */
class PlantFormsTest {

	/**
	 * One temporary directory for all tests. It is passed to the server, to every fromMenu call
	 * and to the search dialog's path.
	 */
	@TempDir
	static Path install;
	/**
	 * Started once for the class. Tests write seed rows straight through server.db and read
	 * results through server.query. The expected strings show that query joins columns with spaces
	 * and rows with ", ".
	 */
	static StartedServer server;

	/**
	 * The extra statement adds the function with code DRV. The employee inserts further down
	 * select their EMPLOYEEFUNCTION_ID by that code.
	 */
	@BeforeAll
	static void start() throws Exception {
		// the plant grid and form show the plant's country and address, both the seed's
		server = new StartedServer(install, "plantforms", "insert into EMPLOYEEFUNCTION (EMPLOYEEFUNCTION_ID, CODE, DESCRIPTION, ACTIVE) "
				+ "values (SEQ_EMPLOYEEFUNCTION.NEXTVAL, 'DRV', 'Driver', 'Y')");
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		// Closes the shared server only after every test has run, since all tests use the same
		// database.
		server.close();
	}

	@Test
	void businessUnitIsAddedFoundAndChanged() throws Exception {
		// The table is built on the event thread with no parent, as a standalone form rather than
		// from the menu.
		BusinessUnitTable table = onEdt(() -> new BusinessUnitTable(null));
		JDataEntryDialog dialog = openAdd(table);
		JBusinessUnit form = (JBusinessUnit) dialog.getPresentationObjectGeneric();
		// the code is mandatory
		refusedSave(dialog);
		// The refused save wrote nothing. The single row counted is the seeded unit that
		// openBusinessUnit selects as MAIN.
		assertEquals("1", server.query("select count(*) from BUSINESSUNIT"));
		onEdt(() -> {
			((JTextComponent) field(form, "txtCode")).setText("SOUTH");
			((JTextComponent) field(form, "txtDescription")).setText("South unit");
			((PlantComboBox) field(form, "cmbPlant")).setSelectedItemByID(1);
			// the number prefixes and lengths that the work order, purchase order and pick list search fields read
			((JTextComponent) field(form, "txtWorkOrderNumberPrefix")).setText("WO");
			((JTextComponent) field(form, "txtPurchaseOrderNumberPrefix")).setText("PO");
			((JABSSpinField) field(form, "spPurchaseOrderNumberLength")).setIntValue(8);
			((JTextComponent) field(form, "txtPickListNumberPrefix")).setText("PL");
			((JABSSpinField) field(form, "spPickListNumberLength")).setIntValue(6);
			// onEdt takes a block that returns a value, so blocks that only set fields return
			// null.
			return null;
		});
		assertTrue(save(dialog));
		// SOUTH was given plant 1 through cmbPlant, which is why the expected PLANT_ID is 1.
		assertEquals("SOUTH South unit 1", server.query("select CODE, DESCRIPTION, PLANT_ID from BUSINESSUNIT where CODE = 'SOUTH'"));
		// Collects the values the form shows when reopened. A builder is used because the lambda
		// passed to modify cannot assign a local variable.
		StringBuilder shown = new StringBuilder();
		modify(table, "SOUTH", dialog, () -> {
			// Names starting with sp are spin fields and are read as ints; the others are read as
			// text. A space follows each value, which gives the trailing space in the expected "WO
			// PO 8 PL 6 ".
			for (String name : new String[] { "txtWorkOrderNumberPrefix", "txtPurchaseOrderNumberPrefix", "spPurchaseOrderNumberLength", "txtPickListNumberPrefix",
					"spPickListNumberLength" })
				shown.append(name.startsWith("sp") ? ((JABSSpinField) field(form, name)).getIntValue() : ((JTextComponent) field(form, name)).getText()).append(' ');
			((JTextComponent) field(form, "txtDescription")).setText("Southern unit");
		});
		assertEquals("WO PO 8 PL 6 ", shown.toString());
		// Only the description was changed inside modify. The new text in the database shows that
		// the change was saved.
		assertEquals("Southern unit", server.query("select DESCRIPTION from BUSINESSUNIT where CODE = 'SOUTH'"));
	}

	@Test
	void formLayoutIsOpenedAgainWithItsDescriptionAndStatementUsage() throws Exception {
		FormLayoutTable table = onEdt(() -> new FormLayoutTable(null));
		JDataEntryDialog dialog = openAdd(table);
		JFormLayout form = (JFormLayout) dialog.getPresentationObjectGeneric();
		onEdt(() -> {
			((JTextComponent) field(form, "txtCode")).setText("STMT");
			((JTextComponent) field(form, "txtDescription")).setText("Statement");
			((JTextComponent) field(form, "txtType")).setText("ST");
			((JABSSpinField) field(form, "spStatementUsage")).setIntValue(2);
			return null;
		});
		assertTrue(save(dialog));
		StringBuilder shown = new StringBuilder();
		// The description and usage are read before the description is changed, so shown holds
		// what the reopened form loaded: "Statement 2".
		modify(table, "STMT", dialog, () -> {
			shown.append(((JTextComponent) field(form, "txtDescription")).getText()).append(' ').append(((JABSSpinField) field(form, "spStatementUsage")).getIntValue());
			((JTextComponent) field(form, "txtDescription")).setText("Monthly statement");
		});
		assertEquals("Statement 2", shown.toString());
		// The description is stored in FORMLAYOUT_DESC and the usage in FORMLAYOUTSTATEMENT, both
		// joined on FORMLAYOUT_ID. "Monthly statement 2" shows that changing the description kept
		// the usage of 2.
		assertEquals("Monthly statement 2", server.query("select D.DESCRIPTION, S.USAGE from FORMLAYOUT F join FORMLAYOUT_DESC D on D.FORMLAYOUT_ID = F.FORMLAYOUT_ID "
				+ "join FORMLAYOUTSTATEMENT S on S.FORMLAYOUT_ID = F.FORMLAYOUT_ID where F.CODE = 'STMT'"));
	}

	@Test
	void employeeIsAddedFoundAndChanged() throws Exception {
		EmployeeForm menuForm = onEdt(() -> new EmployeeForm(null));
		// The employee table is not opened on its own; it is reached inside the menu form's
		// presentation object.
		EmployeeTable table = field(menuForm.getPresentationObject(), "employeeTable");
		onEdt(() -> {
			((PlantComboBox) field(table, "cmbPlant")).setSelectedItemByID(1);
			return null;
		});
		JDataEntryDialog dialog = openAdd(table);
		JEmployee form = (JEmployee) dialog.getPresentationObjectGeneric();
		onEdt(() -> {
			((JTextComponent) field(form, "txtNumber")).setText("17");
			((JTextComponent) field(form, "txtName")).setText("Ann Miller");
			((EmployeeFunctionComboBox) field(form, "cmbEmployeeFunction")).setSelectedItemByID(1);
			((JABSDateField) field(form, "dfStartDate")).setDate(java.sql.Date.valueOf("2026-01-01"));
			((JABSDateField) field(form, "dfEndDate")).setDate(java.sql.Date.valueOf("2099-12-31"));
			return null;
		});
		// Number, name, function and both dates are filled and only the search name is empty. The
		// refusal must therefore return the text of that field's label.
		assertEquals(((JLabel) field(form, "lblSearchName")).getText(), refusedSave(dialog));
		onEdt(() -> {
			((JTextComponent) field(form, "txtSearchName")).setText("MILLER");
			return null;
		});
		assertTrue(save(dialog));
		// There is no where clause, so this expects EMPLOYEE to hold only this employee. That is
		// why other tests delete the employees they insert.
		assertEquals("17 Ann Miller 1 1", server.query("select EMPLOYEENUMBER, NAME, PLANT_ID, EMPLOYEEFUNCTION_ID from EMPLOYEE"));
		// Employees are found in their table by number, so the key is passed as a Long.
		modify(table, 17L, dialog, () -> ((JTextComponent) field(form, "txtName")).setText("Ann Miller-Smith"));
		assertEquals("Ann Miller-Smith", server.query("select NAME from EMPLOYEE"));
	}

	@Test
	void costPriceListIsLinkedToThePlantFromItsMenuItem() throws Exception {
		// Both lists have price type 1 and currency 1, so the second competes with the first for
		// the same plant, price type and priority.
		server.db.createStatement().execute("insert into COSTPRICELIST (COSTPRICELIST_ID, ACTIVE, PRICETYPE, CODE, CURRENCY_ID) values (71, 'Y', 1, 'CPL', 1), "
				+ "(72, 'Y', 1, 'CPL2', 1)");
		FormDriver.fromMenu(server, install, "PlantCostPriceDefinition", menuForm -> {
			PlantCostPriceDefinitionFormPresentationObject plant = field(menuForm, "presentation");
			CostPriceListPerPlantTable lists = field(plant, "costPriceListPerPlantTable");
			// the plant chosen, the form's Modify and the grid's Add pressed as a user does (a disabled button ignores its click)
			JDataEntryDialog dialog = onEdt(() -> {
				((PlantComboBox) field(plant, "cmbPlant")).setSelectedItemByID(1);
				// Plant, then Modify, then Add, in that order. The assertions make a disabled
				// button fail here rather than later, at the cast of a dialog that never opened.
				AbstractButton modify = field(menuForm, "btnModify");
				assertTrue(modify.isEnabled());
				modify.doClick();
				AbstractButton add = field(lists, "btnAdd");
				assertTrue(add.isEnabled());
				add.doClick();
				return (JDataEntryDialog) lists.getDataEntryFormIC();
			});
			JCostPriceListPerPlant form = (JCostPriceListPerPlant) dialog.getPresentationObjectGeneric();
			// First list, 71, at priority 2.
			fillCostPriceList(form, 71);
			assertTrue(save(dialog));
			assertEquals(1, lists.getTableModel().getRowCount());
			// Expected: list 71, price type 1, priority 2 and the end date set by
			// fillCostPriceList.
			assertEquals("71 1 2 2027-12-31", server.query("select COSTPRICELIST_ID, PRICETYPE, PRIORITY, TO_CHAR(ENDDATE, 'YYYY-MM-DD') from COSTPRICELISTPERPLANT"));
			// a second list of the plant and price type is refused the priority the first holds, and saved with a free one
			JDataEntryDialog second = DataEntryDriver.openAdd(lists);
			JCostPriceListPerPlant secondForm = (JCostPriceListPerPlant) second.getPresentationObjectGeneric();
			fillCostPriceList(secondForm, 72);
			// The second list also asks for priority 2. The refusal message is returned, and the
			// count below shows that nothing was stored.
			assertEquals("Plant pricetype priority", DataEntryDriver.trySave(second));
			assertEquals("1", server.query("select count(*) from COSTPRICELISTPERPLANT"));
			onEdt(() -> {
				((JABSSpinField) field(secondForm, "spPriority")).setIntValue(4);
				return null;
			});
			assertTrue(save(second));
			// the listed rows changed, one keeping its own priority, and deleted in the same grid
			modify(lists, "CPL2", second, () -> { });
			// The first list is reopened in its original dialog and moved from priority 2 to 3.
			// Ordered by ID (71, then 72), the rows read "3, 4".
			modify(lists, "CPL", dialog, () -> ((JABSSpinField) field(form, "spPriority")).setIntValue(3));
			assertEquals("3, 4", server.query("select PRIORITY from COSTPRICELISTPERPLANT order by COSTPRICELIST_ID"));
			// Deletes grid row 0. The count of 1 checked after fromMenu returns shows that one of
			// the two rows was removed.
			DeleteSelectedRowTest.deleteRow(lists, 0);
		});
		assertEquals("1", server.query("select count(*) from COSTPRICELISTPERPLANT"));
	}

	/** Fills in the grid's dialog: price type 1, the list, priority 2, 2027-01-01 to 2027-12-31 */
	private static void fillCostPriceList(JCostPriceListPerPlant form, long listID) throws Exception {
		onEdt(() -> {
			((obvatia.swing.ABSRBBtnGroup) field(form, "priceTypeGroup")).getRBButton(1).doClick();
			javax.swing.JComboBox<?> lists = field(form, "cmbCostPriceList");
			// Selects the item whose ID equals listID. If no item matches, the combo's selection
			// is left as it was.
			for (int i = 0; i < lists.getItemCount(); i++)
				if (((obvatia.bl.plant.CostPriceList) lists.getItemAt(i)).getID() == listID)
					lists.setSelectedIndex(i);
			((JABSSpinField) field(form, "spPriority")).setIntValue(2);
			((JABSDateField) field(form, "dfStartDate")).setDate(java.sql.Date.valueOf("2027-01-01"));
			((JABSDateField) field(form, "dfEndDate")).setDate(java.sql.Date.valueOf("2027-12-31"));
			return null;
		});
	}

	@Test
	void depotIsAddedToItsPlantFromThePlantMenuItemFoundAndChanged() throws Exception {
		FormDriver.fromMenu(server, install, "Plant", menuForm -> {
			// For the Plant menu item, the form handed back is the plant table itself.
			PlantTable plants = (PlantTable) menuForm;
			JDataEntryDialog plantDialog = openPlant(plants);
			// The depot table is a component of the plant's dialog, so the depot belongs to the
			// plant being edited.
			DepotTable table = field(plantDialog.getPresentationObjectGeneric(), "depotsTable");
			JDataEntryDialog dialog = onEdt(() -> {
				table.actionAdd();
				return (JDataEntryDialog) table.getDataEntryFormIC();
			});
			JDepot form = (JDepot) dialog.getPresentationObjectGeneric();
			onEdt(() -> {
				form.txtCode.setText("NORTH");
				form.txtDescription.setText("North depot");
				form.txtAddress.setText("1 Mill Road");
				form.txtZipCode.setText("1000");
				return null;
			});
			// the city is mandatory
			assertEquals(form.lblCity.getText(), refusedSave(dialog));
			onEdt(() -> {
				form.txtCity.setText("Springfield");
				return null;
			});
			assertTrue(save(dialog));
			// Street, zip code and city are stored in an ADDRESS row that the depot references by
			// ADDRESS_ID.
			assertEquals("North depot 1 1 Mill Road 1000 Springfield", server.query("select D.DESCRIPTION, D.PLANT_ID, A.STREET, A.ZIPCODE, A.CITY "
					+ "from DEPOT D join ADDRESS A on A.ADDRESS_ID = D.ADDRESS_ID where D.CODE = 'NORTH'"));
			// the plant opened again lists its depot with its address, read back from the database
			DepotTable reopened = onEdt(() -> {
				// The first plant dialog is closed. actionModify then opens a new one, relying on
				// the row openPlant selected still being selected.
				plantDialog.dispose();
				plants.actionModify();
				return field(((JDataEntryDialog) plants.getDataEntryFormIC()).getPresentationObjectGeneric(), "depotsTable");
			});
			// Columns 0, 4 and 5 of the depot grid, read as code, zip code and city.
			assertEquals("NORTH 1000 Springfield", reopened.getTableModel().getValueAt(0, 0) + " " + reopened.getTableModel().getValueAt(0, 4) + " "
					+ reopened.getTableModel().getValueAt(0, 5));
			JDataEntryDialog change = onEdt(() -> {
				// A row must be selected before actionModify so the dialog opens the depot rather
				// than nothing.
				reopened.getTable().setRowSelectionInterval(0, 0);
				reopened.actionModify();
				JDataEntryDialog d = (JDataEntryDialog) reopened.getDataEntryFormIC();
				((JDepot) d.getPresentationObjectGeneric()).txtCity.setText("Shelbyville");
				return d;
			});
			assertTrue(save(change));
			// The last column is the total of ADDRESS rows less one. The city changed to
			// Shelbyville on the same street.
			assertEquals("1 Mill Road Shelbyville 1", server.query("select A.STREET, A.CITY, (select count(*) from ADDRESS) - 1 from DEPOT D "
					+ "join ADDRESS A on A.ADDRESS_ID = D.ADDRESS_ID"));
		});
	}

	@Test
	void departmentIsAddedToItsPlantFromThePlantMenuItemAndFoundAgain() throws Exception {
		FormDriver.fromMenu(server, install, "Plant", menuForm -> {
			PlantTable plants = (PlantTable) menuForm;
			JDataEntryDialog plantDialog = openPlant(plants);
			PlantDepartmentTable table = field(plantDialog.getPresentationObjectGeneric(), "plantDepartmentTable");
			JDataEntryDialog dialog = onEdt(() -> {
				table.actionAdd();
				return (JDataEntryDialog) table.getDataEntryFormIC();
			});
			JPlantDepartment form = (JPlantDepartment) dialog.getPresentationObjectGeneric();
			onEdt(() -> {
				form.txtCode.setText("SORT");
				form.txtDescription.setText("Sorting");
				return null;
			});
			assertTrue(save(dialog));
			// The department is stored under plant 1, the MAIN plant opened by openPlant.
			assertEquals("Sorting", server.query("select DESCRIPTION from PLANTDEPARTMENT where CODE = 'SORT' and PLANT_ID = 1"));
			// the plant opened again lists its department
			onEdt(() -> {
				plantDialog.dispose();
				return null;
			});
			// A department is looked up by its description in column 1; the company below is
			// looked up by its code in column 0.
			PlantDepartmentTable reopened = field(openPlant(plants).getPresentationObjectGeneric(), "plantDepartmentTable");
			FormDriver.selectRow(reopened, 1, "Sorting");
		});
	}

	@Test
	void companyIsAddedToItsPlantFromThePlantMenuItemAndFoundAgain() throws Exception {
		FormDriver.fromMenu(server, install, "Plant", menuForm -> {
			PlantTable plants = (PlantTable) menuForm;
			JDataEntryDialog plantDialog = openPlant(plants);
			PlantCompanyTable table = field(plantDialog.getPresentationObjectGeneric(), "plantCompanyTable");
			JDataEntryDialog dialog = onEdt(() -> {
				table.actionAdd();
				return (JDataEntryDialog) table.getDataEntryFormIC();
			});
			JPlantCompany form = (JPlantCompany) dialog.getPresentationObjectGeneric();
			onEdt(() -> {
				form.txtCode.setText("NORTHCO");
				form.txtDescription.setText("North Laundry Ltd");
				((obvatia.forms.GenericAddressPanel) field(form, "deliveryAddress")).txtCity.setText("Leeds");
				// The ticked box is stored as ACTIVE 'Y'.
				form.cbActive.setSelected(true);
				return null;
			});
			assertTrue(save(dialog));
			assertEquals("North Laundry Ltd 1 Y Leeds", server.query("select C.NAME, C.PLANT_ID, C.ACTIVE, A.CITY from PLANTCOMPANY C "
					+ "join ADDRESS A on A.ADDRESS_ID = C.ADDRESS_ID where C.CODE = 'NORTHCO'"));
			// the plant opened again lists its company
			onEdt(() -> {
				plantDialog.dispose();
				return null;
			});
			PlantCompanyTable reopened = field(openPlant(plants).getPresentationObjectGeneric(), "plantCompanyTable");
			FormDriver.selectRow(reopened, 0, "NORTHCO");
		});
	}

	/** The sort fields chosen in the plant's sort fields tab are its sorting definition, stored with the plant and shown again. */
	@Test
	void sortFieldsAreChosenForThePlantAndFoundAgain() throws Exception {
		FormDriver.fromMenu(server, install, "Plant", menuForm -> {
			PlantTable plants = (PlantTable) menuForm;
			JDataEntryDialog plantDialog = openPlant(plants);
			obvatia.forms.garment.SortingDefinitionPerPlantTable table = field(plantDialog.getPresentationObjectGeneric(), "sortingDefinitionTable");
			onEdt(() -> {
				table.actionAdd();
				// Add here opens an options chooser rather than a data entry dialog. Moving all
				// options across and pressing its own save returns the choice to the plant's
				// dialog.
				obvatia.swing.JABSAvailableOptions available = (obvatia.swing.JABSAvailableOptions) table.getDataEntryFormIC();
				DataEntryDriver.<javax.swing.JButton> field(available, "btnMoveAll").doClick();
				DataEntryDriver.<javax.swing.JButton> field(available, "btnSave").doClick();
				return null;
			});
			// The plant dialog is saved next, and SORTINGDEFINITION is checked right after that
			// save.
			assertTrue(save(plantDialog));
			// the sort fields 1 to 13 but 12, which needs the order based sorting module
			assertEquals("12 1 13", server.query("select count(*), min(SORTFIELD), max(SORTFIELD) from SORTINGDEFINITION where PLANT_ID = 1"));
			onEdt(() -> {
				plantDialog.dispose();
				return null;
			});
			obvatia.forms.garment.SortingDefinitionPerPlantTable reopened = field(openPlant(plants).getPresentationObjectGeneric(), "sortingDefinitionTable");
			// Reopened, the plant lists the same 12 sort fields that were counted in the database.
			assertEquals(12, reopened.getTableModel().getRowCount());
		});
	}

	@Test
	void costPriceListIsAddedFromItsMenuItemAndFoundAgain() throws Exception {
		// the form offers as internal processing units those defined for the activity that has the processing unit's ID
		server.db.createStatement().execute("insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (1, 'WASH', 'Y')");
		server.db.createStatement().execute("insert into BUSINESSUNITACTIVITIES (ACTIVITY_ID, BUSINESSUNIT_ID) values (1, 1)");
		FormDriver.fromMenu(server, install, "CostPriceList", menuForm -> {
			// the tab of the first price type, the merchandise price lists
			CostPriceList_Table table = (CostPriceList_Table) FormDriver.components((Container) menuForm, new ArrayList<Component>()).stream()
					.filter(c -> c instanceof CostPriceList_Table).findFirst().get();
			JDataEntryDialog dialog = openAdd(table);
			JCostPriceList form = (JCostPriceList) dialog.getPresentationObjectGeneric();
			onEdt(() -> {
				((JTextComponent) field(form, "txtCode")).setText("MERCH");
				((JTextComponent) field(form, "txtDescription")).setText("Merchandise prices");
				((BusinessUnitComboBox) field(form, "cmbProcessingBu")).setSelectedItemByID(1);
				((BusinessUnitComboBox) field(form, "cmbInternalProcessingBu")).setSelectedItemByID(1);
				((BusinessUnitComboBox) field(form, "cmbInvoicingBu")).setSelectedItemByID(1);
				return null;
			});
			assertTrue(save(dialog));
			// PRICETYPE 1 comes from the tab the table was taken from.
			assertEquals("Merchandise prices 1", server.query("select DESCRIPTION, PRICETYPE from COSTPRICELIST where CODE = 'MERCH'"));
			// Only checks that the reopened form shows the stored description; nothing is changed.
			modify(table, "MERCH", dialog, () -> assertEquals("Merchandise prices", ((JTextComponent) field(form, "txtDescription")).getText()));
		});
	}

	@Test
	void preWashDaysAreAddedToABusinessUnitFromItsMenuItemAndFoundAgain() throws Exception {
		FormDriver.fromMenu(server, install, "BusinessUnit", menuForm -> {
			// Opens MAIN, the seeded unit, so the definition gets BUSINESSUNIT_ID 1.
			JDataEntryDialog unit = openBusinessUnit((BusinessUnitTable) menuForm);
			PreWashDaysDefinitionTable table = field(unit.getPresentationObjectGeneric(), "preWashDaysTable");
			JDataEntryDialog dialog = onEdt(() -> {
				table.actionAdd();
				return (JDataEntryDialog) table.getDataEntryFormIC();
			});
			JPreWashDaysDefinition form = (JPreWashDaysDefinition) dialog.getPresentationObjectGeneric();
			onEdt(() -> {
				form.dfStartDate.setDate(java.sql.Date.valueOf("2099-01-05"));
				// The first checkbox is stored as PREWASHDAY1 'Y'. PREWASHDAY2 is left 'N'.
				form.cbPreWashDays[0].setSelected(true);
				return null;
			});
			assertTrue(save(dialog));
			assertEquals("1 Y N", server.query("select BUSINESSUNIT_ID, PREWASHDAY1, PREWASHDAY2 from BUPREWASHDAYSDEFINITION"));
			// the business unit opened again lists the definition with its day
			onEdt(() -> {
				// Both the definition dialog and the unit's dialog are closed, so openBusinessUnit
				// can open MAIN again from the table.
				dialog.dispose();
				unit.dispose();
				return null;
			});
			PreWashDaysDefinitionTable reopened = field(openBusinessUnit((BusinessUnitTable) menuForm).getPresentationObjectGeneric(), "preWashDaysTable");
			// Only the first ten characters of the date value's string form are kept, its
			// yyyy-mm-dd part, so any time part is cut off.
			assertEquals("2099-01-05 true", String.valueOf(reopened.getTableModel().getValueAt(0, 0)).substring(0, 10) + " "
					+ reopened.getTableModel().getValueAt(0, 1));
		});
	}

	@Test
	void internalCalculationIsAddedToABusinessUnitFromItsMenuItemAndFoundAgain() throws Exception {
		FormDriver.fromMenu(server, install, "BusinessUnit", menuForm -> {
			BusinessUnitInternalCalcInfoTable table = field(openBusinessUnit((BusinessUnitTable) menuForm).getPresentationObjectGeneric(), "internalCalcInfoTable");
			JDataEntryDialog dialog = onEdt(() -> {
				table.actionAdd();
				return (JDataEntryDialog) table.getDataEntryFormIC();
			});
			JBusinessUnitInternalCalcInfo form = (JBusinessUnitInternalCalcInfo) dialog.getPresentationObjectGeneric();
			onEdt(() -> {
				((BusinessUnitComboBox) field(form, "cmbInternalProcessBU")).setSelectedItemByID(1);
				((BusinessUnitComboBox) field(form, "cmbInvoiceBU")).setSelectedItemByID(1);
				// All six percentages are set to 10 first.
				for (String percentage : new String[] { "txtWashInternalCalcLOG", "txtWashInternalCalcCOG", "txtWashInternalCalcRes",
						"txtSplitInternalCalcLOG", "txtSplitInternalCalcCOG", "txtInternalCalcAllIn" })
					((JABSRealTextField) field(form, percentage)).setValue(10);
				((JABSRealTextField) field(form, "txtRentPriceFactor")).setValue(1.5);
				((JABSRealTextField) field(form, "txtWashInternalCalcLOG")).setValue(40);
				return null;
			});
			assertTrue(save(dialog));
			assertEquals("1 1 1 40", server.query("select BUSINESSUNIT_ID, INTERNALPROCESSINGBU_ID, INVOICEBUSINESSUNIT_ID, WASHINTERNCALCPERCENTLOG from BUINTERNALCALCINFO"));
			// Rows of this grid are found by the business unit code MAIN. The reopened field
			// returns the 40 as a double.
			modify(table, "MAIN", dialog, () -> assertEquals(40.0, ((JABSRealTextField) field(form, "txtWashInternalCalcLOG")).getValue()));
		});
	}

	@Test
	void specialScanIsAddedToABusinessUnitFromItsMenuItemAndFoundAgain() throws Exception {
		// a special scan of the catalogue (to the residential items' stay 5/10), and the product it is invoiced as
		server.db.createStatement().execute("insert into SPECIALSCANS (SPECIALSCAN_ID, STAY_ID, TRANSACTIONTYPE_ID) values (1, 510, 18)");
		server.db.createStatement().execute("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE) values (71, 'LAUNDRYBAG', 5, 'Y')");
		FormDriver.fromMenu(server, install, "BusinessUnit", menuForm -> {
			BusinessUnitSpecialScansTable table = field(openBusinessUnit((BusinessUnitTable) menuForm).getPresentationObjectGeneric(), "specialScansTable");
			JDataEntryDialog dialog = onEdt(() -> {
				table.actionAdd();
				return (JDataEntryDialog) table.getDataEntryFormIC();
			});
			JBusinessUnitSpecialScan form = (JBusinessUnitSpecialScan) dialog.getPresentationObjectGeneric();
			onEdt(() -> {
				form.cmbSpecialScan.setSelectedItemByID(1);
				((JABSProductSearchField) field(form, "srfProduct")).setPersistentObject(ProxyAppServer.getInstance().getProductMgr()
						.loadProdForSearchField("LAUNDRYBAG", false));
				return null;
			});
			assertTrue(save(dialog));
			assertEquals("1 1 71", server.query("select BUSINESSUNIT_ID, SPECIALSCAN_ID, PRODUCT_ID from BUSINESSUNITSPECIALSCAN"));
			// The row is found by the product's code, and the reopened combo must show scan 1.
			modify(table, "LAUNDRYBAG", dialog, () -> assertEquals(1L, ((SpecialScan) form.cmbSpecialScan.getSelectedItem()).getID()));
		});
	}

	@Test
	void authorizationRuleIsAddedToAnEmployeeFunctionFromTheEmployeeMenuItemAndFoundAgain() throws Exception {
		FormDriver.fromMenu(server, install, "Employee", menuForm -> {
			EmployeeFunctionTable functions = field(((EmployeeForm) menuForm).getPresentationObject(), "employeeFunctionTable");
			JDataEntryDialog dialog = openAdd(functions);
			JEmployeeFunction form = (JEmployeeFunction) dialog.getPresentationObjectGeneric();
			JDataEntryDialog ruleDialog = onEdt(() -> {
				form.txtCode.setText("BUYER");
				form.rbApprovalAuthorization.getRBButton(1).doClick();
				// The rule grid belongs to the unsaved function's form, so rules are added before
				// the function exists in the database.
				form.authorizationRulesTable.actionAdd();
				return (JDataEntryDialog) form.authorizationRulesTable.getDataEntryFormIC();
			});
			JAuthorizationRulePerEmployeeFunction rule = (JAuthorizationRulePerEmployeeFunction) ruleDialog.getPresentationObjectGeneric();
			onEdt(() -> {
				rule.dfStartDate.setDate(java.sql.Date.valueOf("2099-02-01"));
				rule.rbPriorityCategory.getRBButton(1).doClick();
				rule.rbAuthorizationLevel.getRBButton(1).doClick();
				// the budget in the plant's currency, the only one
				rule.budgetPerCurrencyTable.getTableModel().setValueAt(500.0, 0, 2);
				return null;
			});
			assertTrue(save(ruleDialog));
			// a second rule saved, and a third started and cancelled: the function is made with both saved rules
			onEdt(() -> {
				// actionAdd clears the same rule dialog for a new rule, so the panel named rule is
				// filled again.
				ruleDialog.actionAdd();
				rule.dfStartDate.setDate(java.sql.Date.valueOf("2099-03-01"));
				rule.rbPriorityCategory.getRBButton(1).doClick();
				rule.rbAuthorizationLevel.getRBButton(1).doClick();
				rule.budgetPerCurrencyTable.getTableModel().setValueAt(700.0, 0, 2);
				return null;
			});
			assertTrue(save(ruleDialog));
			onEdt(() -> {
				ruleDialog.actionAdd();
				// The third rule is cancelled before any save, so it must not appear among the
				// function's rules.
				ruleDialog.actionCancel();
				return null;
			});
			// Closing the rule dialog must succeed, which it reports as true, before the function
			// itself is saved.
			assertTrue(onEdt(ruleDialog::actionClose));
			// the new function is made with its authorization and the rules with their budgets
			assertTrue(save(dialog));
			// Two rows ordered by start date: the February rule with 500 and the March rule with
			// 700, both in currency EUR.
			assertEquals("1 1 2099-02-01 1 EUR 500, 1 1 2099-03-01 1 EUR 700", server.query("select A.ORDERTYPE, A.AUTHORIZATIONLEVEL, TO_CHAR(D.STARTDATE, 'YYYY-MM-DD'), "
					+ "D.AUTHORIZATIONTYPE, C.CODE, B.AMOUNT from EMPLOYEEFUNCTION F join EMPLOYEEFUNCTIONAUTH A on A.EMPLOYEEFUNCTION_ID = "
					+ "F.EMPLOYEEFUNCTION_ID join EMPLOYEEFUNCTIONAUTHDEF D on D.EMPLOYEEFUNCTIONAUTH_ID = A.EMPLOYEEFUNCTIONAUTH_ID join "
					+ "EMPLOYEEFUNCTIONAUTHDEFDET B on B.EMPLOYEEFUNCTIONAUTHDEF_ID = D.EMPLOYEEFUNCTIONAUTHDEF_ID join CURRENCY C on "
					+ "C.CURRENCY_ID = B.CURRENCY_ID where F.CODE = 'BUYER' order by D.STARTDATE"));
			// the function opened again from the list shows its authorization and its first rule, whose budget opens read-only
			modify(functions, "BUYER", dialog, () -> {
				assertEquals(1, form.rbApprovalAuthorization.getSelectedValue());
				// Rules are found by start date in column 0. actionModify then fills the same rule
				// panel with that rule.
				FormDriver.selectRow(form.authorizationRulesTable, 0, java.sql.Date.valueOf("2099-02-01"));
				form.authorizationRulesTable.actionModify();
				assertEquals("2099-02-01 500.0", rule.dfStartDate.getSQLDate() + " " + rule.budgetPerCurrencyTable.getTableModel().getValueAt(0, 2));
			});
		});
	}

	@Test
	void dialogsOfAnEmployeeFunctionAreListedOnceAndLimitTheDialogsEmployeeList() throws Exception {
		// Read before the form opens, as the number of rows the dialogs tab must list.
		String dialogs = server.query("select count(*) from DIALOGS");
		// Counts the new function's dialog lines, their distinct dialogs and the selectable ones.
		// Equal first and second counts mean no dialog is listed twice.
		String lines = "select count(*), count(distinct L.DIALOG_ID), sum(case when L.SELECTABLE = 'Y' then 1 else 0 end) from "
				+ "EMPLOYEEFUNCTIONDIALOG L join EMPLOYEEFUNCTION F on F.EMPLOYEEFUNCTION_ID = L.EMPLOYEEFUNCTION_ID where F.CODE = 'PACK'";
		FormDriver.fromMenu(server, install, "Employee", menuForm -> {
			EmployeeFunctionTable functions = field(((EmployeeForm) menuForm).getPresentationObject(), "employeeFunctionTable");
			JDataEntryDialog dialog = openAdd(functions);
			JEmployeeFunction form = (JEmployeeFunction) dialog.getPresentationObjectGeneric();
			// a new function's dialogs tab lists every dialog, saved with the function: the Employee dialog ticked
			assertEquals(dialogs, String.valueOf(form.dialogsTable.getTableModel().getRowCount()));
			onEdt(() -> {
				form.txtCode.setText("PACK");
				clickEmployeeDialog(form);
				return null;
			});
			assertTrue(save(dialog));
			// Every dialog is stored once, and one of them is selectable.
			assertEquals(dialogs + " " + dialogs + " 1", server.query(lines));
			// An employee of the new function in plant 1, so listed can look for number 18.
			server.db.createStatement().execute("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, SEARCHNAME, PLANT_ID, EMPLOYEEFUNCTION_ID, "
					+ "DATEACTIVE, DATEINACTIVE) select SEQ_EMPLOYEE.NEXTVAL, 18, 'Bo Packer', 'PACKER', 1, EMPLOYEEFUNCTION_ID, DATE '2026-01-01', "
					+ "DATE '2099-12-31' from EMPLOYEEFUNCTION where CODE = 'PACK'");
			assertEquals("true true", listed(18));
			// opened again, the stored function is filled again and still lists each dialog once; the Employee dialog unticked
			modify(functions, "PACK", dialog, () -> {
				// The view's row count, not the model's, so this shows the rows as displayed after
				// reloading.
				assertEquals(Integer.parseInt(dialogs), form.dialogsTable.getTable().getRowCount());
				// The same click as before toggles the flag back, so no line is selectable
				// afterwards.
				clickEmployeeDialog(form);
			});
			assertEquals(dialogs + " " + dialogs + " 0", server.query(lines));
			// With the flag cleared, neither lookup in listed finds employee 18 any more.
			assertEquals("false false", listed(18));
		});
		// the other tests count the employees
		server.db.createStatement().execute("delete from EMPLOYEE where EMPLOYEENUMBER = 18");
	}

	@Test
	void employeeSearchDialogOfADistrictsManagerLoadsAllEmployeesWithLoadAll() throws Exception {
		// more employees than a page of a search dialog: 1000 rows, as the client sets no chunk size
		server.db.createStatement().execute("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, SEARCHNAME, PLANT_ID, EMPLOYEEFUNCTION_ID, DATEACTIVE, "
				+ "DATEINACTIVE) select SEQ_EMPLOYEE.NEXTVAL, 5000 + X, 'Ironer ' || X, 'IRONER', 1, EMPLOYEEFUNCTION_ID, DATE '2026-01-01', DATE '2099-12-31' "
				+ "from EMPLOYEEFUNCTION, SYSTEM_RANGE(1, 1001) where CODE = 'DRV'");
		// The search dialog is given the install directory with a trailing separator.
		JABSSearchDialog.setPath(install.toString() + java.io.File.separator);
		try {
			FormDriver.fromMenu(server, install, "Plant", menuForm -> {
				DistrictPlantTable districts = field(openPlant((PlantTable) menuForm).getPresentationObjectGeneric(), "districtPlantTable");
				JABSEmployeeSearchField manager = field(openAdd(districts).getPresentationObjectGeneric(), "srfEmployee");
				// invokeLater rather than onEdt: the test thread goes on to poll for the dialog
				// instead of waiting for the click's handler to return.
				SwingUtilities.invokeLater(((AbstractButton) field(manager.getUI(), "startSearchButton"))::doClick);
				// Polls for a showing employee search dialog every 100 ms, up to 300 times, about
				// 30 seconds.
				for (int i = 0; i < 300 && !Stream.of(Window.getWindows()).anyMatch(w -> w instanceof JABSEmployeeSearchDialog && w.isShowing()); i++)
					Thread.sleep(100);
				JABSSearchDialog dialog = manager.getDialog();
				assertTrue(dialog.isShowing());
				FormDriver.edt(() -> {
					((JTextComponent) field(dialog, "txtStartsWith")).setText("IRONER");
					((AbstractButton) field(dialog, "btnFind")).doClick();
				});
				// Find shows only the first page: 1000 of the 1001 IRONER rows.
				assertEquals(1000, dialog.getTableModel().getRowCount());
				FormDriver.edt(((AbstractButton) field(dialog, "btnLoadAll"))::doClick);
				// Find is expected to be enabled again once loading has finished. The loop waits
				// for that, for at most about 30 seconds.
				for (int i = 0; i < 300 && !((AbstractButton) field(dialog, "btnFind")).isEnabled(); i++)
					Thread.sleep(100);
				// Read on the event thread, after loading, as all 1001 rows.
				FormDriver.edt(() -> assertEquals(1001, dialog.getTableModel().getRowCount()));
				FormDriver.edt(((AbstractButton) field(dialog, "btnCancel"))::doClick);
			});
		} finally {
			// the other tests count the employees
			server.db.createStatement().execute("delete from EMPLOYEE where SEARCHNAME = 'IRONER'");
		}
	}

	@Test
	void employeeComboListsThePlantsEmployeesAgainAfterNoPlantWasChosen() throws Exception {
		// Gives plant 1 at least one employee, so the first count below cannot be zero for lack of
		// data.
		server.db.createStatement().execute("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, SEARCHNAME, PLANT_ID, EMPLOYEEFUNCTION_ID, DATEACTIVE, "
				+ "DATEINACTIVE) select SEQ_EMPLOYEE.NEXTVAL, 19, 'Al Sorter', 'SORTER', 1, EMPLOYEEFUNCTION_ID, DATE '2026-01-01', DATE '2099-12-31' "
				+ "from EMPLOYEEFUNCTION where CODE = 'DRV'");
		try {
			// Plant 1 is loaded through the client's plant manager, as the combo would get it.
			Plant plant = (Plant) ProxyAppServer.getInstance().getPlantMgr().genericLoad(1, Plant.class);
			EmployeeComboBox combo = onEdt(EmployeeComboBox::createComboBox);
			// a plant chosen, then none, then the same plant again
			String counts = onEdt(() -> {
				// Counts once for the plant, then refreshes with no plant and again with the same
				// plant, and returns both counts separated by a space.
				combo.refresh(plant);
				int first = combo.getItemCount();
				combo.refresh(null);
				combo.refresh(plant);
				return first + " " + combo.getItemCount();
			});
			// A zero first count would make the equality below hold trivially, so it is rejected
			// first.
			assertTrue(!counts.startsWith("0 "), counts);
			assertEquals(counts.split(" ")[0], counts.split(" ")[1]);
		} finally {
			// the other tests count the employees
			server.db.createStatement().execute("delete from EMPLOYEE where EMPLOYEENUMBER = 19");
		}
	}

	/** clicks the selectable flag of the Employee dialog in the function's dialogs tab */
	private static void clickEmployeeDialog(JEmployeeFunction form) {
		// View rows are turned into model rows before reading, so a sorted view still maps to the
		// right data.
		JABSTable tab = form.dialogsTable.getTable();
		for (int row = 0; row < tab.getRowCount(); row++)
			if ("552".equals(String.valueOf(((ArrayList<?>) form.dialogsTable.getTableModel().getObjectAt(tab.convertViewRowToModelRow(row))).get(1)))) {
				// Starts editing column 1 and clicks the editor's button. Each call therefore
				// toggles the flag, so two calls tick it and then untick it.
				tab.editCellAt(row, 1);
				((AbstractButton) tab.getEditorComponent()).doClick();
			}
	}

	/**
	 * @return whether the employee search field of the Employee dialog finds the employee by its number, and whether its
	 *         search dialog lists it on its first page
	 */
	private static String listed(long number) throws Exception {
		// A page of rows 1 to 100 for the dialog's detail lookup.
		SelectionCriteria page = new SelectionCriteria();
		page.setBeginRow(1);
		page.setEndRow(100);
		IPlantMgr plants = ProxyAppServer.getInstance().getPlantMgr();
		// The field lookup gets no plant and empty criteria; the dialog lookup gets the page. Each
		// result becomes "true" or "false" depending on whether an employee with that number is in
		// it, joined with a space.
		return Stream.of(plants.getAllEmployeesForSearchField(null, new SelectionCriteria(), "'Employee'"), plants.getDetailsEmployeesForSearchField(page,
				"'Employee'")).map(rows -> String.valueOf(rows.stream().anyMatch(e -> ((Employee) e).getEmployeeNumber() == number)))
				.collect(Collectors.joining(" "));
	}

	/** opens the seeded business unit of the business unit table, which loaded its rows when it was shown, in its dialog */
	private static JDataEntryDialog openBusinessUnit(BusinessUnitTable units) throws Exception {
		return onEdt(() -> {
			// Row 0 of the table is selected by its code before Modify, so the dialog opens MAIN.
			FormDriver.selectRow(units, 0, "MAIN");
			units.actionModify();
			return (JDataEntryDialog) units.getDataEntryFormIC();
		});
	}

	/** opens the seeded plant MAIN of the plant table, which loaded its rows when it was shown, in its dialog */
	private static JDataEntryDialog openPlant(PlantTable plants) throws Exception {
		return onEdt(() -> {
			// The plant table's column 0 holds StringAsNumber values, so MAIN is wrapped before
			// the row is selected.
			FormDriver.selectRow(plants, 0, new StringAsNumber("MAIN"));
			plants.actionModify();
			return (JDataEntryDialog) plants.getDataEntryFormIC();
		});
	}
}
