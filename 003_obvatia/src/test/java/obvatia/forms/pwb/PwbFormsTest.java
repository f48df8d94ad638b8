package obvatia.forms.pwb;

import static obvatia.forms.FormDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;

/**
 * The private-laundry forms against a started application server, behind the licence check: a care home's categories
 * are shown without the invoice categories, which only the invoicing module of a licence opens; a client category of
 * the care home is added through its table's dialog, found in the table and changed; one without a code is refused; a
 * resident of the care home is added in a room through the clients form, found and changed; one without a name is refused.
 */
class PwbFormsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "pwbforms",
				"insert into CURRENCY (CURRENCY_ID, CODE, DESCRIPTION, DECIMALS) values (1, 'EUR', 'Euro', 2)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID, CURRENCY_ID) values (6, 600, 'Care home', 1, 1, 1)",
				"insert into CUSTOMERRESIDENTIALSETTINGS (CUSTOMER_ID, CUSTOMERCLIENTS) values (6, '0')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE, DELNOTETOEMAIL, STANDARDPACKAMOUNT, BULKDELIVERIESDEPT, EXCLUDEFROMBULKDELIVERY) values (60, 6, 1, 'East wing', 'Y', 'N', 'N', 'N', 'N')",
				"insert into DEPARTMENTROOM (DEPARTMENTROOM_ID, DEPARTMENT_ID, ROOMNUMBER, ACTIVE) values (61, 60, '101', 'Y')");
		clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void invoiceCategoriesStayClosedWithoutALicence() throws Exception {
		AtomicReference<ClientCategoryForm> form = new AtomicReference<ClientCategoryForm>();
		Customer careHome = (Customer) server.proxy.getCustomerMgr().getCustomerInfo(6);
		edt(() -> {
			form.set(new ClientCategoryForm(null));
			// the customer chosen in the search dialog
			form.get().presentation.srfCustomer.returnToField(careHome);
		});
		JClientCategories categories = form.get().presentation;
		assertEquals(6, categories.getObject().getID());
		ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");
		ArrayList<String> tabs = new ArrayList<String>();
		for (int i = 0; i < categories.mainPanel.getTabCount(); i++)
			tabs.add(categories.mainPanel.getTitleAt(i));
		assertEquals(java.util.List.of(res.getString("ClientCategories"), res.getString("InventoryCategories")), tabs);
	}

	@Test
	void clientCategoryIsAddedFoundChangedAndRefusedWithoutCode() throws Exception {
		AtomicReference<ClientCategoryForm> form = new AtomicReference<ClientCategoryForm>();
		Customer careHome = (Customer) server.proxy.getCustomerMgr().getCustomerInfo(6);
		edt(() -> {
			form.set(new ClientCategoryForm(null));
			form.get().presentation.srfCustomer.returnToField(careHome);
			form.get().presentation.clientCategoriesTable.actionAdd();
		});
		ClientCategoriesTable table = form.get().presentation.clientCategoriesTable;
		JDataEntryDialog dialog = dialog(table);
		JABSPresentationObjectGeneric<?> po = po(dialog);
		edt(() -> {
			text(po, "txtCategoryCode", "ROOM");
			text(po, "txtDescription", "Room laundry");
		});
		save(dialog);
		assertEquals("6 ROOM Room laundry", server.query("select CUSTOMER_ID, CATEGORYCODE, DESCRIPTION from CLIENTCATEGORY"));

		edt(() -> {
			dialog.dispose();
			table.populate();
			selectRow(table, 0, "ROOM");
			table.actionModify();
			text(po, "txtDescription", "Personal laundry");
		});
		save(dialog);
		assertEquals("Personal laundry", server.query("select DESCRIPTION from CLIENTCATEGORY"));

		edt(() -> text(po, "txtCategoryCode", ""));
		saveRefused(dialog);
		assertEquals("ROOM", server.query("select CATEGORYCODE from CLIENTCATEGORY"));
		edt(dialog::dispose);
	}

	@Test
	void residentIsAddedFoundChangedAndRefusedWithoutName() throws Exception {
		AtomicReference<ClientForm> form = new AtomicReference<ClientForm>();
		Customer careHome = (Customer) server.proxy.getCustomerMgr().getCustomerInfo(6);
		edt(() -> {
			form.set(new ClientForm(null));
			form.get().presentation.srfCustomer.returnToField(careHome);
		});
		ClientTable table = (ClientTable) field(JClients.class, form.get().presentation, "clientTableResidential");
		edt(table::actionAdd);
		JDataEntryDialog dialog = dialog(table);
		JABSPresentationObjectGeneric<?> po = po(dialog);
		Object tab = field(JClient.class, po, "tabResident");
		edt(() -> {
			text(po, "txtName", "Jansen");
			text(tab, "txtSearchName", "JANSEN");
			first(tab, "cmbDepartment");
			first(tab, "cmbDepartmentRoom");
		});
		save(dialog);
		assertEquals("6 Jansen 61", server.query("select c.CUSTOMER_ID, c.NAME, r.DEPARTMENTROOM_ID from CLIENT c join CLIENTRESIDENT r on r.CLIENT_ID = c.CLIENT_ID"));

		edt(() -> {
			dialog.dispose();
			table.populate();
			selectRow(table, 1, "Jansen");
			table.actionModify();
			text(po, "txtName", "Jansen-Smit");
		});
		save(dialog);
		assertEquals("Jansen-Smit", server.query("select NAME from CLIENT"));

		edt(() -> text(po, "txtName", ""));
		saveRefused(dialog);
		assertEquals("Jansen-Smit", server.query("select NAME from CLIENT"));
		edt(dialog::dispose);
	}
}
