/*
 * Starts one server seeded with child rows kept in sequence, then drives the clerk's forms opened
 * from the menu to check that their child grids list those rows in stored order, and that moving
 * or adding rows is saved in the new order. Each test opens a form with FormDriver.fromMenu,
 * touches Swing components only on the event thread through onEdt or edt, saves the dialog and
 * then checks both the database via server.query and the grid of the record opened again. The
 * helpers column and down are shared by the tests, as are the ChildGridsStoredTest and
 * ChildModelCastsTest helpers for modifying, reopening and picking.
 */
package obvatia.forms;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.onEdt;
import static obvatia.forms.DataEntryDriver.openAdd;
import static obvatia.forms.DataEntryDriver.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.forms.applicationaccess.JMaintainAccessRightsList;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.JProduct;
import obvatia.forms.product.JSupplierProductRange;
import obvatia.forms.product.ProductForm;
import obvatia.forms.pwb.SortingSchemeTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;

/**
 * The grids of children in sequence list their rows in order: a new sorting scheme's details, a stored product's sizes; a row
 * moved down in one is stored in its new place.
 */
class SequenceChildGridsTest {

	/**
	 * One temporary install directory for the whole class, handed both to the server and to every
	 * form opened from the menu.
	 */
	@TempDir
	static Path install;
	/**
	 * Shared by all tests, so its database keeps what each test saves; the unfiltered queries
	 * below rely on each queried table being changed by one test only.
	 */
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		// The seeds put size 952 (L) at sequence 1 before 951 (S), the reverse of ID order; splits
		// 971 and 972 hold 30 and 70 percent at sequences 1 and 2; schedule 964 counts only point
		// 962, leaving 963 of the same department to be added.
		server = new StartedServer(install, "sequencechildgrids",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (951, 'S', 'N', 'N'), (952, 'L', 'N', 'N')",
				"insert into PRODUCT (PRODUCT_ID, CODE, MODEL, ACTIVE) values (950, 'SIZES', 'N', 'Y')",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE, SPECIALSIZE) values (950, 952, 1, 'Y', 'N'), (950, 951, 2, 'Y', 'N')",
				"insert into ACCESSRIGHTSLIST (ACCESSRIGHTSLIST_ID, CODE, NAME, DIALOG_ID, TIMESTAMP) values (953, 'CLERKS', 'Customer clerks', 30, CURRENT_TIMESTAMP)",
				"insert into ACCESSRIGHTFIELDLISTS (ACCESSRIGHTSLIST_ID, FIELDNAME, ACCESSRIGHT) values (953, 'txtName', 2)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID, ACTIVE, CURRENCY_ID, COUNTRY_ID) values (960, 9600, 'Clinic East', 1, 1, 'Y', 1, 1)",
				"insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, NAME, CUSTOMERNUMBER) values (960, 960, 'Clinic East', 9600)",
				"insert into COSTCENTER (COSTCENTER_ID, CODE, CUSTOMER_ID, BUDGETRELEVANT, SPECIFICSPECIALCHARGE) values (966, 'WARD', 960, 'N', 'N')",
				"insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (967, 'Main Street 1', 'Springfield')",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, DESCRIPTION, DELIVERYADDRESS_ID) values (968, 960, 'Back door', 967)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, COSTCENTER_ID, STANDARDPACKAMOUNT, ACTIVE, DELNOTETOEMAIL, "
						+ "BULKDELIVERIESDEPT, EXCLUDEFROMBULKDELIVERY) values (961, 960, 5, 'Ward five', 966, 'N', 'Y', 'N', 'N', 'N')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, DELIVERYPOINT_ID, COSTCENTER_ID, ACTIVE) "
						+ "values (962, 961, 1, 'Linen room', 968, 966, 'Y'), (963, 961, 2, 'Sluice room', 968, 966, 'Y')",
				"insert into STOCKCOUNTSCHEDULE (STOCKCOUNTSCHEDULE_ID, REPLENISHMENTTYPE, CUSTOMER_ID, CODE, DESCRIPTION, PACKONCOUNTDAY, DELIVERYDAYDETERMINATION, TIMESTAMP) "
						+ "values (964, 0, 960, 'SC1', 'Weekly', 'N', 0, CURRENT_TIMESTAMP)",
				"insert into STOCKCOUNTSCHEDULEDIST (STOCKCOUNTSCHEDULEDIST_ID, COUNTSEQUENCE, DISTRIBUTIONPOINT_ID, STOCKCOUNTSCHEDULE_ID, TIMESTAMP) "
						+ "values (965, 1, 962, 964, CURRENT_TIMESTAMP)",
				// a first delivery scheme of two splits, a supplier product of two sizes
				"insert into FIRSTDELIVERYSCHEME (FIRSTDELIVERYSCHEME_ID, CODE, ACTIVE, BASIS, SYSTEMUSER_ID, TIMESTAMP) values (970, 'SPLIT', 'Y', 1, 1, CURRENT_TIMESTAMP)",
				"insert into FIRSTDELIVERYSCHEMESPLIT (FIRSTDELIVERYSCHEMESPLIT_ID, FIRSTDELIVERYSCHEME_ID, SEQUENCENUMBER, PERCENTAGE, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (971, 970, 1, 30, 1, CURRENT_TIMESTAMP), (972, 970, 2, 70, 1, CURRENT_TIMESTAMP)",
				"insert into SUPPLIER (SUPPLIER_ID, NAME, SUPPLIERNUMBER, FINEXPORT, CURRENCY_ID, COUNTRY_ID) values (976, 'Weavers', 96, 'N', 1, 1)",
				"insert into SIZETYPE (SIZETYPE_ID, CODE, USAGETYPE) values (980, 'JACKETS', 2)",
				"insert into AGGSUPPLIERPRODUCT (AGGSUPPLIERPRODUCT_ID, SUPPLIER_ID, CODE, SIZETYPE_ID, SYSTEMUSER_ID, TIMESTAMP) values (977, 976, 'J-100', 980, 1, CURRENT_TIMESTAMP)",
				"insert into AGGSUPPLIERPRODUCTSIZE (AGGSUPPLIERPRODUCTSIZE_ID, AGGSUPPLIERPRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (978, 977, 951, 1, 1, CURRENT_TIMESTAMP), (979, 977, 952, 2, 1, CURRENT_TIMESTAMP)",
				// a characteristics template of two lines, a third characteristic
				"insert into CHARACTERISTIC (CHARACTERISTIC_ID, CODE, ACTIVE, DATATYPE, MANDATORY, KEEPVALUE) values (981, 'COLLAR', 'Y', 1, 'N', 'N'), (982, 'SLEEVE', 'Y', 1, 'N', 'N'), (984, 'CUFF', 'Y', 1, 'N', 'N')",
				"insert into CHARACTERISTICSTEMPLATE (CHARACTERISTICSTEMPLATE_ID, TYPE, CODE, ACTIVE) values (983, 1, 'SHIRT', 'Y')",
				"insert into CHARACTERISTICSTEMPLATE_DESC (CHARACTERISTICSTEMPLATE_ID, LANGUAGE_ID, DESCRIPTION) values (983, 1, 'Shirts')",
				"insert into CHARACTERISTICSTEMPLINE (CHARACTERISTICSTEMPLATE_ID, CHARACTERISTIC_ID, SEQUENCENUMBER) values (983, 981, 1), (983, 982, 2)");
	}

	@AfterAll
	static void stop() throws Exception {
		// Runs once after every test of the class has finished.
		server.close();
	}

	/** @return the grid's cells of that column, row by row */
	static String column(JABSTablePanel table, int col) throws Exception {
		// Reads the model on the event thread and joins rows with ", ", the shape the assertions
		// also expect from server.query; a grid showing L then S in this column gives "L, S", and
		// an empty grid gives "".
		return onEdt(() -> {
			StringBuilder shown = new StringBuilder();
			for (int row = 0; row < table.getTableModel().getRowCount(); row++)
				shown.append(row == 0 ? "" : ", ").append(table.getTableModel().getValueAt(row, col));
			return shown.toString();
		});
	}

	/** Selects the grid's first row and moves it down with the Down button, as a user does. */
	static void down(JABSTablePanel grid) throws Exception {
		// Down acts on the selected row, so row 0 is selected first; the enabled check makes the
		// test fail here rather than later if the grid offers no move for that row.
		onEdt(() -> {
			grid.getTable().setRowSelectionInterval(0, 0);
			AbstractButton down = field(grid, "btnDown");
			assertTrue(down.isEnabled());
			down.doClick();
			return null;
		});
	}

	/**
	 * The first row of a grid of children in sequence, moved down with Down, is stored after the next with its record and
	 * listed after it when the record is opened again: a first delivery scheme's splits, a supplier product's sizes, a
	 * characteristics template's lines.
	 */
	@Test
	void rowMovedDownIsStoredAndListedAfterTheNext() throws Exception {
		// Split 971 (sequence 1, 30 percent) is moved below 972, so after saving 972 comes first
		// by SEQUENCENUMBER and the reopened grid's column 1 reads "70, 30".
		FormDriver.fromMenu(server, install, "FirstDeliveryScheme", form -> {
			JABSTablePanel schemes = (JABSTablePanel) form;
			JDataEntryDialog dialog = ChildGridsStoredTest.modify(schemes, "SPLIT");
			down(field(dialog.getPresentationObjectGeneric(), "deliverySplitsTable"));
			assertTrue(save(dialog));
			assertEquals("972, 971", server.query("select FIRSTDELIVERYSCHEMESPLIT_ID from FIRSTDELIVERYSCHEMESPLIT order by SEQUENCENUMBER"));
			assertEquals("70, 30", column(ChildGridsStoredTest.reopenedGrid(schemes, dialog, "deliverySplitsTable"), 1));
		});
		FormDriver.fromMenu(server, install, "SupplierProductRange", form -> {
			JSupplierProductRange range = field(form, "presentation");
			// Supplier, all products, the second tab and Load grid are set in this order in one
			// event-thread step, which fills the products grid that modifyFirst then opens.
			onEdt(() -> {
				DataEntryDriver.<JABSComboBox>field(range, "cmbSupplier").setSelectedItemByID(976);
				DataEntryDriver.<AbstractButton>field(range, "cbAllSupplierProducts").doClick();
				DataEntryDriver.<JTabbedPane>field(range, "workPanel").setSelectedIndex(1);
				DataEntryDriver.<AbstractButton>field(range, "btnLoadGrid").doClick();
				return null;
			});
			JABSTablePanel products = field(range, "aggSupplierProductsTable");
			JDataEntryDialog dialog = ChildGridsStoredTest.modifyFirst(products);
			down(field(dialog.getPresentationObjectGeneric(), "supplierProductSizeTable"));
			assertTrue(save(dialog));
			// Size 978 (S) moved below 979 (L), so the stored order and the reopened grid both
			// read L before S.
			assertEquals("979, 978", server.query("select AGGSUPPLIERPRODUCTSIZE_ID from AGGSUPPLIERPRODUCTSIZE order by SEQUENCENUMBER"));
			assertEquals("L, S", column(ChildGridsStoredTest.reopenedGrid(products, dialog, "supplierProductSizeTable"), 1));
		});
		FormDriver.fromMenu(server, install, "Characteristics", form -> {
			JABSTablePanel templates = field(field(form, "presentation"), "templatesTable");
			// The templates grid is refreshed first so that modifyFirst finds template 983 in its
			// first row.
			FormDriver.edt(() -> templates.actionRefreshGrid());
			JDataEntryDialog dialog = ChildGridsStoredTest.modifyFirst(templates);
			JABSTablePanel lines = field(dialog.getPresentationObjectGeneric(), "characteristicsTemplateLineTable");
			down(lines);
			// the third chosen in the template's picker follows the lines in their new order
			ChildModelCastsTest.pick(lines, 984);
			// CUFF, picked after the move, is stored third behind the two reordered lines: 982,
			// 981, 984.
			assertTrue(save(dialog));
			assertEquals("982, 981, 984", server.query("select CHARACTERISTIC_ID from CHARACTERISTICSTEMPLINE order by SEQUENCENUMBER"));
			assertEquals("SLEEVE, COLLAR, CUFF", column(ChildGridsStoredTest.reopenedGrid(templates, dialog, "characteristicsTemplateLineTable"), 0));
		});
	}

	/** Two details added to a new sorting scheme are stored with it and listed in the order added when it is opened again. */
	@Test
	void newSortingSchemeKeepsItsDetailsInOrder() throws Exception {
		// A new sorting scheme gets two details, each through its own Add dialog, before the
		// scheme itself is saved.
		FormDriver.fromMenu(server, install, "SortingScheme", form -> {
			SortingSchemeTable schemes = (SortingSchemeTable) form;
			JDataEntryDialog dialog = openAdd(schemes);
			onEdt(() -> {
				DataEntryDriver.<JTextComponent>field(dialog.getPresentationObjectGeneric(), "txtCode").setText("SS1");
				DataEntryDriver.<JTextComponent>field(dialog.getPresentationObjectGeneric(), "txtDescription").setText("By room");
				return null;
			});
			JABSTablePanel details = field(dialog.getPresentationObjectGeneric(), "detailsTable");
			// Option 2 is added before option 3, so the priorities given to them follow the order
			// added.
			for (int option : new int[] { 2, 3 }) {
				JDataEntryDialog detail = openAdd(details);
				onEdt(() -> {
					DataEntryDriver.<JABSOptionsComboBox>field(detail.getPresentationObjectGeneric(), "cmbField").setSelectedOption(option);
					return null;
				});
				assertTrue(save(detail));
				// Each detail dialog is closed after saving, before the next Add opens a new one
				// on the same grid.
				onEdt(() -> detail.actionClose());
			}
			assertTrue(save(dialog));
			// Field 2 gets priority 1 and field 3 priority 2, hence "2 1, 3 2".
			assertEquals("2 1, 3 2", server.query("select FIELDNUMBER, PRIORITY from LTXSORTINGSCHEMEDETAIL order by PRIORITY"));
			// The scheme's dialog is closed before the scheme is looked up again by its code SS1.
			onEdt(() -> dialog.actionClose());
			JDataEntryDialog reopened = ChildGridsStoredTest.modify(schemes, "SS1");
			// Column 0 of the reopened details grid shows the priorities, "1, 2".
			assertEquals("1, 2", column(field(reopened.getPresentationObjectGeneric(), "detailsTable"), 0));
		});
	}

	/** A stored product with two sizes opens with both in its sizes grid, in their order. */
	@Test
	void storedProductOpensWithItsSizes() throws Exception {
		// The product is loaded before the form opens and set into its search field in the same
		// event-thread step as Modify, so Modify acts on product 950.
		Product product = ProxyAppServer.getInstance().getProductMgr().genericLoad(950, Product.class);
		FormDriver.fromMenu(server, install, "Product", form -> {
			JProduct jProduct = field(form, "jProduct");
			onEdt(() -> {
				DataEntryDriver.<JABSProductSearchField>field(jProduct, "srfProduct").setPersistentObject(product);
				((ProductForm) form).actionModify();
				return null;
			});
			// The sizes grid lists 952 before 951, following SEQUENCENUMBER rather than ID.
			assertEquals("[952, 951]", ChildModelCastsTest.ids(field(jProduct, "productSizeTable")));
		});
	}

	/** A stored access rights list opens with its field's right in its fields and rights grid, and saves again. */
	@Test
	void storedAccessRightsListOpensWithItsFieldsRight() throws Exception {
		FormDriver.fromMenu(server, install, "MaintainAccessRightsList", form -> {
			JMaintainAccessRightsList lists = field(form, "presentation");
			// Choosing the first dialog fills the lists grid, and the seeded list 953 is expected
			// in its first row.
			FormDriver.edt(() -> lists.getCmbDialog().setSelectedIndex(0));
			JDataEntryDialog dialog = ChildGridsStoredTest.modifyFirst(lists.getSarlTable());
			JABSTablePanel rights = field(dialog.getPresentationObjectGeneric(), "frTable");
			// The one seeded field right of list 953 is expected as a single row, its column 0 and
			// column 1 cells joined by a space.
			assertEquals("Tab General - Name Not visible all modes", column(rights, 0) + " " + column(rights, 1));
			// Saving again must succeed with the field rights as loaded.
			assertTrue(save(dialog));
		});
	}

	/** A consumption point chosen for a stored stock count schedule is counted after the one it had, and listed after it when the schedule is opened again. */
	@Test
	void consumptionPointChosenForAScheduleIsCountedAfterItsOthers() throws Exception {
		// Customer 960 is loaded through the server's proxy; returnToField puts it in the
		// schedules form's search field as a choice from its dialog would, so the grid lists
		// schedule 964.
		Customer customer = (Customer) server.proxy.getCustomerMgr().getCustomerInfo(960);
		FormDriver.fromMenu(server, install, "StockCountSchedule", form -> {
			JABSTablePanel schedules = (JABSTablePanel) form;
			onEdt(() -> {
				DataEntryDriver.<JABSCustomerSearchField>field(schedules, "srfCustomer").returnToField(customer);
				return null;
			});
			JDataEntryDialog dialog = ChildGridsStoredTest.modifyFirst(schedules);
			// the point offered is a new row of the schedule (not stored: ID -1)
			ChildModelCastsTest.pick(field(dialog.getPresentationObjectGeneric(), "consumptionPointTable"), -1);
			// Point 963, picked as a new row, is stored with count sequence 2 after 962's 1.
			assertTrue(save(dialog));
			assertEquals("962 1, 963 2", server.query("select DISTRIBUTIONPOINT_ID, COUNTSEQUENCE from STOCKCOUNTSCHEDULEDIST order by COUNTSEQUENCE"));
			// Column 3 of the reopened grid shows the points' descriptions in count order.
			assertEquals("Linen room, Sluice room", column(ChildGridsStoredTest.reopenedGrid(schedules, dialog, "consumptionPointTable"), 3));
		});
	}
}
