package obvatia.forms;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.onEdt;
import static obvatia.forms.DataEntryDriver.openAdd;
import static obvatia.forms.DataEntryDriver.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.PersistentObject;
import obvatia.bl.StartedServer;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.pwb.Client;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitActivitiesTable;
import obvatia.forms.plant.BusinessUnitTable;
import obvatia.forms.plant.JPlantDepartment;
import obvatia.forms.plant.PlantDepartmentFinMethodTable;
import obvatia.forms.product.ModificationGroupTable;
import obvatia.forms.product.ModificationsPerGroupTable;
import obvatia.forms.pwb.ClientFinishingMethodTable;
import obvatia.forms.pwb.ClientInvoiceCategoryProductTable;
import obvatia.forms.pwb.ClientInvoiceCategoryTable;
import obvatia.forms.pwb.JClient;
import obvatia.forms.pwb.JClientCategories;
import obvatia.forms.pwb.TouchScreenButtonPerPageTable;
import obvatia.forms.pwb.TouchScreenButtonTable;
import obvatia.forms.scan.ActiveStockLocationDayTable;
import obvatia.forms.scan.ActiveStockLocationTable;
import obvatia.forms.scan.WorkstationSpecialScansTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.SelectionCriteria;

/**
 * The child grids of the first commit's forms take their rows into a child table model (ABSPOChildTableModel, a
 * modification group's a sequence model), as the tables cast their model: a modification group, an active stock
 * location and a client invoice category open in their dialogs, a touch screen page lists its buttons, a business
 * unit's activities tab refreshes, and a plant department's
 * finishing methods and a workstation's special scans (tabs behind licensed modules, built on the form as it builds
 * them) take what their form hands them. Each grid shows the cells that its columns ask for, from the rows that the server
 * loads for its form and stores from it.
 */
class ChildModelCastsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "childmodelcasts",
				// a modification group with a hem before a zip
				"insert into MODIFICATION (MODIFICATION_ID, CODE, STOCKWITHSTANDARDSIZE, USEINWEBAPPLICATION) values (950, 'HEM', 'N', 'N')",
				"insert into MODIFICATION (MODIFICATION_ID, CODE, STOCKWITHSTANDARDSIZE, USEINWEBAPPLICATION) values (951, 'ZIP', 'N', 'N')",
				"insert into MODIFICATIONGROUP (MODIFICATIONGROUP_ID, CODE) values (952, 'MG1')",
				"insert into MODIFICATIONGROUP_DESC (MODIFICATIONGROUP_ID, LANGUAGE_ID, DESCRIPTION) values (952, 1, 'Repairs')",
				"insert into MODIFICATIONSPERGROUP (MODIFICATIONGROUP_ID, MODIFICATION_ID, SEQUENCENUMBER) values (952, 950, 1)",
				"insert into MODIFICATIONSPERGROUP (MODIFICATIONGROUP_ID, MODIFICATION_ID, SEQUENCENUMBER) values (952, 951, 2)",
				// a touch screen page of the first application with a button in row 1, column 2
				"insert into TOUCHSCREENPAGE (TOUCHSCREENPAGE_ID, APPLICATION, PAGENUMBER, COLOR) values (960, 1, 1, 'ffffff')",
				"insert into TOUCHSCREENBUTTON (TOUCHSCREENBUTTON_ID, TOUCHSCREENPAGE_ID, ROWNUMBER, COLUMNNUMBER, CUSTOMEROWNED) values (961, 960, 1, 2, 'N')",
				// an activity of the business unit MAIN
				"insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (965, 'WASH', 'Y')",
				"insert into BUSINESSUNITACTIVITIES (BUSINESSUNIT_ID, ACTIVITY_ID) values (1, 965)",
				"insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (966, 'DRY', 'Y')",
				// a special scan of the seeded workstation
				"insert into WORKSTATIONSPECIALSCANS (WORKSTATIONSPECIALSCANS_ID, WORKSTATION_ID, SPECIALSCAN_ID, SYSTEMUSER_ID) values (970, 1, 971, 1)",
				// a plant department that folds
				"insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE, DESCRIPTION) values (980, 1, 'L1', 'Line 1')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (981, 'FOLD')",
				"insert into FINISHINGMETHOD_DESC (FINISHINGMETHOD_ID, LANGUAGE_ID, DESCRIPTION) values (981, 1, 'Folded')",
				"insert into PLANTDEPARTMENTFINMETHOD (FINISHINGMETHOD_ID, PLANTDEPARTMENT_ID) values (981, 980)",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (982, 'HANG')",
				// as the finishing method form stores them
				"update FINISHINGMETHOD set ACTIVE = 'Y', PRINTSTICKERATOUTSCAN = 'N', EMBLEMDEFAULT = 'N', STOCKREPLENISHMENTDEFAULT = 'N', CHIPPED = 'N'",
				// a residential customer
				"insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER, ACTIVE, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (990, 'Acme Care', 1001, 'Y', 1, 1)",
				"insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, NAME, CUSTOMERNUMBER) values (990, 990, 'Acme Care', 1001)",
				"insert into CUSTOMERRESIDENTIALSETTINGS (CUSTOMER_ID) values (990)",
				// a shirt of size M folded on its product list, and a client that has its shirts folded
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (992, 'SHIRT', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (993, 'M')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (994, 990, 992, 993, 981)",
				"insert into CLIENTFINISHINGMETHOD (CLIENT_ID, FINISHINGMETHOD_ID) values (995, 981)");
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** @return the IDs of the rows that the grid shows */
	static String ids(JABSTablePanel table) throws Exception {
		return onEdt(() -> {
			ArrayList<Long> ids = new ArrayList<Long>();
			for (int row = 0; row < table.getTableModel().getRowCount(); row++)
				ids.add(((PersistentObject) table.getTableModel().getObjectAt(row)).getID());
			return ids.toString();
		});
	}

	/** @return the code and the description that the grid shows in its first row */
	static String cells(JABSTablePanel table) throws Exception {
		return onEdt(() -> table.getTable().getValueAt(0, 0) + " " + table.getTable().getValueAt(0, 1));
	}

	/** Opens the grid's picker with Add and saves the item of that ID moved to the chosen ones. */
	static void pick(JABSTablePanel table, long id) throws Exception {
		onEdt(() -> {
			table.actionAdd();
			JABSAvailableOptions chooser = (JABSAvailableOptions) table.getDataEntryFormIC();
			for (int row = 0; row < chooser.getTableModelAvailable().getRowCount(); row++)
				if (((PersistentObject) chooser.getTableModelAvailable().getObjectAt(row)).getID() == id)
					DataEntryDriver.<javax.swing.JTable>field(chooser, "table").setRowSelectionInterval(row, row);
			DataEntryDriver.<AbstractButton>field(chooser, "btnMoveOne").doClick();
			DataEntryDriver.<AbstractButton>field(chooser, "btnSave").doClick();
			return null;
		});
	}

	/** A modification group opened from its grid lists its modifications in order; the hem moved down is stored after the zip. */
	@Test
	void modificationGroupListsItsModificationsAndStoresTheirNewOrder() throws Exception {
		ModificationGroupTable groups = onEdt(() -> new ModificationGroupTable(null));
		JDataEntryDialog dialog = onEdt(() -> {
			groups.getTable().setRowSelectionInterval(0, 0);
			groups.actionModify();
			return (JDataEntryDialog) groups.getDataEntryFormIC();
		});
		ModificationsPerGroupTable modifications = field(dialog.getPresentationObjectGeneric(), "modificationTable");
		assertEquals("[950, 951]", ids(modifications));
		onEdt(() -> {
			modifications.getTable().setRowSelectionInterval(0, 0);
			DataEntryDriver.<AbstractButton>field(modifications, "btnDown").doClick();
			return null;
		});
		assertTrue(save(dialog));
		assertEquals("951, 950", server.query("select MODIFICATION_ID from MODIFICATIONSPERGROUP where MODIFICATIONGROUP_ID = 952 order by SEQUENCENUMBER"));
	}

	/** An active stock location is added from its grid with Monday chosen in its days tab, which lists it; it is stored with it and shows it on Modify. */
	@Test
	void activeStockLocationIsAddedWithADay() throws Exception {
		ActiveStockLocationTable locations = onEdt(() -> new ActiveStockLocationTable(null));
		JDataEntryDialog dialog = openAdd(locations);
		ActiveStockLocationDayTable days = field(dialog.getPresentationObjectGeneric(), "tableDays");
		onEdt(() -> {
			days.actionAdd();
			JABSAvailableOptions chooser = (JABSAvailableOptions) days.getDataEntryFormIC();
			DataEntryDriver.<javax.swing.JTable>field(chooser, "table").setRowSelectionInterval(0, 0);
			DataEntryDriver.<AbstractButton>field(chooser, "btnMoveOne").doClick();
			DataEntryDriver.<AbstractButton>field(chooser, "btnSave").doClick();
			DataEntryDriver.<JTextComponent>field(dialog.getPresentationObjectGeneric(), "txtSection").setText("A");
			DataEntryDriver.<JTextComponent>field(dialog.getPresentationObjectGeneric(), "txtLocation").setText("A1");
			return null;
		});
		assertEquals("[1]", ids(days));
		assertTrue(save(dialog));
		assertEquals("A A1", server.query("select SECTION, LOCATION from ACTIVESTOCKLOCATION"));
		assertEquals("1", server.query("select DAY_ID from ACTIVESTOCKLOCATIONDAY"));
		String[] shown = new String[1];
		DataEntryDriver.modify(locations, "A1", dialog, () -> shown[0] = String.valueOf(days.getTable().getValueAt(0, 0)));
		assertEquals("Monday", shown[0]);
		assertEquals("1", server.query("select DAY_ID from ACTIVESTOCKLOCATIONDAY"));
	}

	/**
	 * A client invoice category added for a residential customer chosen in the client categories opens in its dialog with
	 * no products yet; split between customer and clients, it is stored with the product chosen, which it lists on Modify.
	 */
	@Test
	void clientInvoiceCategoryIsAddedWithAProduct() throws Exception {
		Customer acme = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(990, Customer.class);
		JClientCategories categories = onEdt(() -> {
			JClientCategories form = new JClientCategories();
			DataEntryDriver.<JABSCustomerSearchField>field(form, "srfCustomer").returnToField(acme);
			return form;
		});
		ClientInvoiceCategoryTable table = field(categories, "clientInvoiceCategoryTable");
		JDataEntryDialog dialog = openAdd(table);
		ClientInvoiceCategoryProductTable products = field(dialog.getPresentationObjectGeneric(), "productsTable");
		assertEquals("[]", ids(products));
		onEdt(() -> {
			DataEntryDriver.<JTextComponent>field(dialog.getPresentationObjectGeneric(), "txtCode").setText("SPLIT");
			DataEntryDriver.<JTextComponent>field(dialog.getPresentationObjectGeneric(), "txtDescription").setText("Split");
			DataEntryDriver.<ABSRBBtnGroup>field(dialog.getPresentationObjectGeneric(), "btnInvoiceTo").setSelectedValue(2);
			products.actionAdd();
			JABSAvailableOptions chooser = (JABSAvailableOptions) products.getDataEntryFormIC();
			DataEntryDriver.<javax.swing.JTable>field(chooser, "table").setRowSelectionInterval(0, 0);
			DataEntryDriver.<AbstractButton>field(chooser, "btnMoveOne").doClick();
			DataEntryDriver.<AbstractButton>field(chooser, "btnSave").doClick();
			return null;
		});
		assertTrue(save(dialog));
		assertEquals("992 993 981", server.query("select PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID from CLIENTINVOICECATEGORYPRODUCT"));
		String[] shown = new String[1];
		DataEntryDriver.modify(table, "SPLIT", dialog, () -> shown[0] = products.getTableModel().getRowCount() + " " + products.getTable().getValueAt(0, 0));
		assertEquals("1 SHIRT", shown[0]);
		assertEquals("1", server.query("select count(*) from CLIENTINVOICECATEGORYPRODUCT"));
	}

	/** A touch screen page of the first application (chosen in its grid behind the PWB module) opened from its grid lists its button. */
	@Test
	void touchScreenPageListsItsButtons() throws Exception {
		TouchScreenButtonTable pages = onEdt(() -> new TouchScreenButtonTable(null));
		JDataEntryDialog dialog = onEdt(() -> {
			SelectionCriteria firstApplication = new SelectionCriteria();
			firstApplication.addEqualCondition("application", 1);
			pages.populate(firstApplication);
			pages.getTable().setRowSelectionInterval(0, 0);
			pages.actionModify();
			return (JDataEntryDialog) pages.getDataEntryFormIC();
		});
		TouchScreenButtonPerPageTable buttons = field(dialog.getPresentationObjectGeneric(), "btnsTable");
		assertEquals("1 2", onEdt(() -> buttons.getTableModel().getValueAt(0, 1) + " " + buttons.getTableModel().getValueAt(0, 2)));
	}

	/**
	 * A business unit opened from its grid lists its activity, with its code, in its form's activities tab, which keeps it
	 * when refreshed; an activity picked there is stored at once and listed when the unit is opened again.
	 */
	@Test
	void businessUnitListsItsActivities() throws Exception {
		BusinessUnitTable units = onEdt(() -> new BusinessUnitTable(null));
		JDataEntryDialog dialog = onEdt(() -> {
			units.populate();
			units.getTable().setRowSelectionInterval(0, 0);
			units.actionModify();
			return (JDataEntryDialog) units.getDataEntryFormIC();
		});
		BusinessUnitActivitiesTable activities = field(dialog.getPresentationObjectGeneric(), "activitiesTable");
		assertEquals("[965] WASH", ids(activities) + " " + onEdt(() -> activities.getTable().getValueAt(0, 0)));
		onEdt(() -> {
			activities.actionRefreshGrid();
			return null;
		});
		assertEquals("[965]", ids(activities));
		pick(activities, 966);
		assertEquals("965, 966", server.query("select ACTIVITY_ID from BUSINESSUNITACTIVITIES where BUSINESSUNIT_ID = 1 order by ACTIVITY_ID"));
		onEdt(() -> {
			dialog.actionClose();
			units.populate();
			units.getTable().setRowSelectionInterval(0, 0);
			units.actionModify();
			return null;
		});
		assertEquals("[965, 966]", ids(activities));
	}

	/**
	 * A plant department, as the plant manager loads it for its form, lists its finishing methods with their codes and
	 * descriptions in the table that its form builds with the PWB module, as the form hands them on; a finishing method
	 * picked there with the form in Modify is stored at once and listed when the department is loaded again.
	 */
	@Test
	void plantDepartmentListsItsFinishingMethods() throws Exception {
		PlantDepartment department = ProxyAppServer.getInstance().getPlantMgr().genericLoad(980, PlantDepartment.class);
		PlantDepartmentFinMethodTable methods = onEdt(() -> {
			JPlantDepartment form = new JPlantDepartment();
			form.setCurrentObject(department);
			form.setMode(2);
			PlantDepartmentFinMethodTable table = new PlantDepartmentFinMethodTable(form);
			table.populate(department.getAllFinishingMethods());
			return table;
		});
		assertEquals("[981] FOLD Folded", ids(methods) + " " + cells(methods));
		pick(methods, 982);
		assertEquals("981, 982", server.query("select FINISHINGMETHOD_ID from PLANTDEPARTMENTFINMETHOD where PLANTDEPARTMENT_ID = 980 order by 1"));
		PlantDepartment reloaded = ProxyAppServer.getInstance().getPlantMgr().genericLoad(980, PlantDepartment.class);
		onEdt(() -> {
			methods.populate(reloaded.getAllFinishingMethods());
			return null;
		});
		assertEquals("[981, 982]", ids(methods));
	}

	/** A client's finishing methods, as the server loads them for the client's form, show their codes and descriptions in its finishing methods tab. */
	@Test
	void clientListsItsFinishingMethods() throws Exception {
		Client client = new Client(995);
		client.setAllFinishingMethods(ProxyAppServer.getInstance().getPWBMgr().getAllClientFinishingMethods(995));
		ClientFinishingMethodTable methods = onEdt(() -> {
			ClientFinishingMethodTable table = field(new JClient(), "clientFinishingMethodTable");
			table.setClient(client);
			return table;
		});
		assertEquals("FOLD Folded", cells(methods));
	}

	/** A workstation's special scans, in the table that its form builds with the special residential scans module, are listed. */
	@Test
	void workstationListsItsSpecialScans() throws Exception {
		Workstation workstation = (Workstation) ProxyAppServer.getInstance().getConfigurationMgr().getWorkstation(1);
		WorkstationSpecialScansTable scans = onEdt(() -> {
			WorkstationSpecialScansTable table = new WorkstationSpecialScansTable(null);
			table.clearTable();
			table.populate(workstation.getWorkstationSpecialScans());
			return table;
		});
		assertEquals("[970]", ids(scans));
	}
}
