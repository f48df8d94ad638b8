package obvatia.forms.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.FirstDeliverySchemeSplit;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.DataEntryDriver;
import obvatia.forms.FormDriver;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.ProxyAppServer;
import obvatia.proxy.RemoteInvocation;
import obvatia.proxy.RemoteInvocationResult;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;

/**
 * The customer forms as a user works them against a started application server: a record added in the form's dialog
 * is found again in the form's table and changed there, and an empty mandatory field is refused with a warning.
 */
class CustomerFormsTest {

	/** a product's group, colour and flags, which the product list screen reads */
	static final String PRODUCT = "PRODUCTGROUP_ID, COLOR_ID, OCCUPANCYRELATED, PACK, UNIQUEPOOLITEM";

	@TempDir
	static Path install;
	static StartedServer server;
	static Customer customer;
	static CostCenter costCenter;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "customerforms",
				"insert into CONTACTPERSONFUNCTION (CONTACTPERSONFUNCTION_ID, CODE) values (SEQ_CONTACTPERSONFUNCTION.NEXTVAL, 'BUYER')",
				"insert into CONTACTPERSONFUNCTION_DESC (CONTACTPERSONFUNCTION_ID, LANGUAGE_ID, DESCRIPTION) values (1, 1, 'Buyer')",
				"merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT) key (NAME, PLANT_ID) values ('TAXDEFINITION', 1, 'CUSTOMER', 'EU', 'S', 'EU')",
				"insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK, DEFAULTDELIVERYSCHEME) values (1, 'W', 1, 0, 'Y')",
				"insert into DELIVERYSCHEME_DESC (DELIVERYSCHEME_ID, LANGUAGE_ID, DESCRIPTION) values (1, 1, 'Weekly')",
				// a product as the product list screen lists it: of a product group of an activity, with a colour
				"insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (10, 'RENT', 'Y')",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (10, 'WEAR', 10)",
				"insert into COLOR (COLOR_ID, CODE) values (10, 'WHITE')",
				"insert into PRODUCT (PRODUCT_ID, CODE, PARENTPRODUCT_ID, MODEL, ACTIVE, " + PRODUCT + ") values (10, 'SHIRT', 10, 'N', 'Y', 10, 10, 'N', 'N', 'N')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (10, 'M', 'N', 'N')",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (10, 10, 1, 'Y')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRINTSTICKERATOUTSCAN, CHIPPED, CREDITFOAPALCODE, EMBLEMDEFAULT, "
						+ "STOCKREPLENISHMENTDEFAULT) values (10, 'HANG', 'Y', 'N', 'N', 'N', 'N', 'N')",
				"insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (10, 10)",
				"insert into REPAIRTYPE (REPAIRTYPE_ID, CODE, ACTIVE, CATEGORY, DESCRIPTION, LANGUAGE_ID) values (1, 'HEM', 'Y', 1, 'Hem', 1)",
				"insert into REPAIRTYPE_DESC (REPAIRTYPE_ID, LANGUAGE_ID, CODE, DESCRIPTION) values (1, 1, 'HEM', 'Hem')",
				"insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, NEWGARMENT, DEFAULTQUALITYGRADE, DEFECTITEM) values (1, 'NEW', 1, 'Y', 'Y', 'N'), (2, 'USED', 2, 'N', 'N', 'N')",
				"insert into LABELLAYOUT (LABELLAYOUT_ID, CODE, DESCRIPTION, LABELTYPE, DEFAULTLAYOUT) values (1, 'CODE', 'Code label', 1, 'Y')");
		// the business unit the menu bar chooses
		ABSSettings.setCurrentBusinessUnit((BusinessUnit) server.proxy.getPlantMgr().getBusinessUnitPerSystemUser().get(0));
		customer = new Customer();
		customer.setNumber(4711);
		customer.setName("Hospital North");
		customer.setSearchName("HOSPITAL NORTH");
		customer.setActive(true);
		customer.setDefaultBU(new BusinessUnit(1));
		customer.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(customer));
		DeliveryPoint deliveryPoint = new DeliveryPoint();
		deliveryPoint.setCustomer(customer);
		deliveryPoint.setCode("DOCK");
		deliveryPoint.setActive(true);
		ProxyAppServer.getInstance().getCustomerMgr().genericCreate(deliveryPoint);
		costCenter = new CostCenter();
		costCenter.setCode("CC1");
		costCenter.setDescription("Main");
		costCenter.setCustomer(customer);
		costCenter.setID(ProxyAppServer.getInstance().getCustomerMgr().addCostCenter(costCenter));
	}

	@AfterAll
	static void stop() throws Exception {
		// no dialog left to call the server while it stops
		edt(() -> {
			closeDialogs();
			return null;
		});
		server.close();
	}

	@Test
	void departmentIsAddedFoundInTheCustomersTableAndChanged() throws Exception {
		JDepartments form = edt(JDepartments::new);
		// the user picks the customer in the search field
		edt(() -> { ((JABSCustomerSearchField) field(form, "srfCustomer")).returnToField(customer); return null; });
		JABSTablePanel table = form.getDepartemntsTable();
		JDataEntryDialog dialog = add(table);
		JABSPresentationObjectGeneric<?> jpo = dialog.getPresentationObjectGeneric();
		edt(() -> {
			((obvatia.swing.JABSNumberTextField) field(jpo, "txtCode")).setValue(10);
			return null;
		});
		// the description is mandatory
		refused(dialog, "Description");
		edt(() -> {
			((obvatia.swing.JABSStringTextField) field(jpo, "txtDescription")).setText("Surgery");
			// the customer's cost center
			JComboBox<?> costCenters = (JComboBox<?>) field(jpo, "cmbDefaultCostCenter");
			assertEquals(1, costCenters.getItemCount());
			costCenters.setSelectedIndex(0);
			return null;
		});
		assertTrue(edt(dialog::actionSave));
		assertEquals("10 Surgery", server.query("select DEPARTMENTNUMBER, DESCRIPTION from DEPARTMENT where DEPARTMENTNUMBER = 10"));
		// stored with its first distribution point at the customer's delivery point
		assertEquals("1 DOCK", server.query("select DP.DISTRIBUTIONPOINTNUMBER, D.CODE from DISTRIBUTIONPOINT DP, DELIVERYPOINT D, DEPARTMENT DE "
				+ "where D.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID and DE.DEPARTMENT_ID = DP.DEPARTMENT_ID and DE.DEPARTMENTNUMBER = 10"));

		JDataEntryDialog modify = modify(table, 0, "Surgery");
		edt(() -> {
			((obvatia.swing.JABSStringTextField) field(modify.getPresentationObjectGeneric(), "txtDescription")).setText("Surgery A");
			return modify.actionSave();
		});
		assertEquals("10 Surgery A", server.query("select DEPARTMENTNUMBER, DESCRIPTION from DEPARTMENT where DEPARTMENTNUMBER = 10"));
	}

	@Test
	void distributionPointIsAddedToTheDepartmentFoundAndChanged() throws Exception {
		Department department = new Department();
		department.setCustomer(customer);
		department.setNumber(20);
		department.setDescription("Pharmacy");
		department.setActive(true);
		department.setCostCenter(costCenter);
		department.setDistributionPoints(new ArrayList<DistributionPoint>());
		department.setID(ProxyAppServer.getInstance().getCustomerMgr().addDepartment(department));
		JDepartments form = edt(JDepartments::new);
		edt(() -> { ((JABSCustomerSearchField) field(form, "srfCustomer")).returnToField(customer); return null; });
		JDataEntryDialog departmentDialog = modify(form.getDepartemntsTable(), 0, "Pharmacy");
		JABSTablePanel table = (JABSTablePanel) field(departmentDialog.getPresentationObjectGeneric(), "distributionPointsTable");
		JDataEntryDialog dialog = add(table, false);
		JABSPresentationObjectGeneric<?> jpo = dialog.getPresentationObjectGeneric();
		edt(() -> {
			((obvatia.swing.JABSNumberTextField) field(jpo, "txtNumber")).setValue(2);
			((obvatia.swing.JABSTextField) field(jpo, "txtDescription")).setText("Counter");
			((JComboBox<?>) field(jpo, "cmbDeliveryPoint")).setSelectedIndex(0);
			return null;
		});
		// the cost center is mandatory
		refused(dialog, "Cost center");
		edt(() -> {
			((JComboBox<?>) field(jpo, "cmbCostCenter")).setSelectedIndex(0);
			return null;
		});
		assertTrue(edt(dialog::actionSave));
		assertEquals("2 Counter DOCK CC1", server.query("select DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION, D.CODE, C.CODE "
				+ "from DISTRIBUTIONPOINT DP, DELIVERYPOINT D, COSTCENTER C where D.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID "
				+ "and C.COSTCENTER_ID = DP.COSTCENTER_ID and DP.DEPARTMENT_ID = " + department.getID()));

		// the department's table shows it: opened again from its row and changed
		edt(dialog::actionClose);
		assertEquals("Counter", edt(() -> table.getTable().getValueAt(table.getTable().getSelectedRow(), 0)));
		edt(() -> {
			table.actionModify();
			return null;
		});
		JDataEntryDialog modify = edt(() -> (JDataEntryDialog) table.getDataEntryFormIC());
		edt(() -> {
			((obvatia.swing.JABSTextField) field(modify.getPresentationObjectGeneric(), "txtDescription")).setText("Counter east");
			return modify.actionSave();
		});
		assertEquals("2 Counter east", server.query("select DISTRIBUTIONPOINTNUMBER, DESCRIPTION from DISTRIBUTIONPOINT "
				+ "where DEPARTMENT_ID = " + department.getID()));
	}

	@Test
	void contactPersonIsAddedFoundInTheCustomersTableAndChanged() throws Exception {
		// the customer form hands its customer to the contact persons form
		obvatia.forms.applicationaccess.JContactPersons form = edt(() -> {
			obvatia.forms.applicationaccess.JContactPersons f = new obvatia.forms.applicationaccess.JContactPersons();
			f.setMode(2);
			f.setCurrentObject(customer);
			return f;
		});
		JABSTablePanel table = (JABSTablePanel) field(form, "personsTable");
		JDataEntryDialog dialog = add(table);
		JABSPresentationObjectGeneric<?> jpo = dialog.getPresentationObjectGeneric();
		edt(() -> {
			((obvatia.swing.JABSNumberTextField) field(jpo, "txtNumber")).setValue(1);
			((JComboBox<?>) field(jpo, "cmbFunction")).setSelectedIndex(0);
			return null;
		});
		// the name is mandatory
		refused(dialog, "Name");
		edt(() -> {
			((obvatia.swing.JABSStringTextField) field(jpo, "txtName")).setText("Miller");
			return null;
		});
		assertTrue(edt(dialog::actionSave));
		assertEquals("1 Miller 1", server.query("select CONTACTPERSONNUMBER, NAME, CONTACTPERSONFUNCTION_ID from CONTACTPERSON"));

		JDataEntryDialog modify = modify(table, 1, "Miller");
		edt(() -> {
			((obvatia.swing.JABSStringTextField) field(modify.getPresentationObjectGeneric(), "txtName")).setText("Miller-Smith");
			return modify.actionSave();
		});
		assertEquals("1 Miller-Smith", server.query("select CONTACTPERSONNUMBER, NAME from CONTACTPERSON"));
	}

	@Test
	void washPriceListIsAddedFoundInTheGeneralPriceListsAndChanged() throws Exception {
		JGeneralPriceLists form = edt(() -> {
			JGeneralPriceLists f = new JGeneralPriceLists();
			f.setMode(2);
			return f;
		});
		JABSTablePanel table = (JABSTablePanel) field(form, "washPricesTable");
		JDataEntryDialog dialog = add(table);
		JABSPresentationObjectGeneric<?> jpo = dialog.getPresentationObjectGeneric();
		edt(() -> {
			((obvatia.swing.JABSTextField) field(jpo, "txtDescription")).setText("Wash hospitals");
			((JComboBox<?>) field(jpo, "cmbCurrency")).setSelectedIndex(0);
			return null;
		});
		// the code is mandatory
		refused(dialog, "Code");
		edt(() -> {
			((obvatia.swing.JABSStringTextField) field(jpo, "txtCode")).setText("W1");
			return null;
		});
		assertTrue(edt(dialog::actionSave));
		assertEquals("W1 Wash hospitals 1 1", server.query("select CODE, DESCRIPTION, PRICETYPE, CURRENCY_ID from GENERALPRICELIST"));

		JDataEntryDialog modify = modify(table, 0, "W1");
		edt(() -> {
			((obvatia.swing.JABSTextField) field(modify.getPresentationObjectGeneric(), "txtDescription")).setText("Wash clinics");
			return modify.actionSave();
		});
		assertEquals("W1 Wash clinics", server.query("select CODE, DESCRIPTION from GENERALPRICELIST"));
		// the tab closes: the form destroys each of its price list grids once
		edt(() -> {
			form.actionDestroy();
			return null;
		});
		assertNull(table.getParentPresentationObjectGeneric());
	}

	/** The department switch board's Refresh lists the departments of the customer filled in, with the box "Only show active" too. */
	@Test
	void departmentSwitchBoardListsTheDepartmentsOfTheCustomerFilledIn() throws Exception {
		// customer 810 with department 5, its cost center and consumption point with a standard delivery, as ../shared/data/departments.sql
		String[] rows = { "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID, ACTIVE, CURRENCY_ID, COUNTRY_ID) values (808, 810, 'Clinic West', 1, 1, 'Y', 1, 1)",
				"insert into COSTCENTER (COSTCENTER_ID, CODE, CUSTOMER_ID, DESCRIPTION, BUDGETRELEVANT, SPECIFICSPECIALCHARGE) values (817, 'KITCHEN', 808, 'Kitchen', 'N', 'N')",
				"insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (821, 'Main Street 1', 'Springfield')",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, DESCRIPTION, DELIVERYADDRESS_ID) values (822, 808, 'Back door', 821)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, COSTCENTER_ID) values (823, 808, 5, 'Ward five', 817)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, DELIVERYPOINT_ID, COSTCENTER_ID) values (824, 823, 1, 'Linen room', 822, 817)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (825, 1, 824)" };
		for (String row : rows)
			server.db.createStatement().execute(row);
		try {
			FormDriver.fromMenu(server, install, "DepartmentSwitchBoard", form -> {
				JDepartmentSwitchBoard board = (JDepartmentSwitchBoard) FormDriver.components((Container) form, new ArrayList<Component>()).stream()
						.filter(c -> c instanceof JDepartmentSwitchBoard).findFirst().orElse(form);
				DepartmentSwichBoardTable table = (DepartmentSwichBoardTable) field(board, "departmentTable");
				Callable<String> shown = () -> {
					StringBuilder row = new StringBuilder();
					for (int c = 0; c < table.getTable().getColumnCount(); c++)
						row.append(table.getTable().getValueAt(0, c)).append('|');
					return table.getTableModel().getRowCount() + " " + row;
				};
				String listed = edt(() -> {
					((obvatia.swing.JABSNumberTextField) field(board, "txtCustomerNumber")).setValue(810);
					((obvatia.swing.button.JABSButton) FormDriver.components(board, new ArrayList<Component>()).stream()
							.filter(c -> c instanceof obvatia.swing.button.JABSButton && "Refresh".equals(((obvatia.swing.button.JABSButton) c).getText()))
							.findFirst().get()).doClick();
					return shown.call();
				});
				// the customer, its street and city, the cost center, the department and the consumption point
				assertEquals("1 true|null|Clinic West|810|Main Street 1|null|null|Springfield|KITCHEN|Kitchen|null|5|Ward five|1|Linen room|null|null|", listed);
				// the box "Only show active", checked, lists it too
				assertEquals(listed, edt(() -> {
					((javax.swing.JCheckBox) field(table, "cbOnlyShowActive")).doClick();
					((javax.swing.JCheckBox) field(table, "cbOnlyShowActive")).doClick();
					return shown.call();
				}));
			});
		} finally {
			for (String row : new String[] { "STANDARDDELIVERY where STANDARDDELIVERY_ID = 825", "DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = 824",
					"DEPARTMENT where DEPARTMENT_ID = 823", "DELIVERYPOINT where DELIVERYPOINT_ID = 822", "ADDRESS where ADDRESS_ID = 821",
					"COSTCENTER where COSTCENTER_ID = 817", "CUSTOMER where CUSTOMER_ID = 808" })
				server.db.createStatement().execute("delete from " + row);
		}
	}

	/** The customers' menu item opens their table: a customer added there is found in it again and changed. */
	@Test
	void customerIsAddedFromItsMenuItemFoundInTheCustomersTableAndChanged() throws Exception {
		FormDriver.fromMenu(server, install, "Customer", form -> {
			CustomerTable table = (CustomerTable) form;
			JDataEntryDialog dialog = add(table);
			JABSPresentationObjectGeneric<?> jpo = dialog.getPresentationObjectGeneric();
			// the name is mandatory
			refused(dialog, "Name");
			edt(() -> {
				((obvatia.swing.JABSStringTextField) field(jpo, "txtName")).setText("Clinic South");
				((obvatia.swing.JABSStringTextField) field(jpo, "txtSearchName")).setText("CLINIC SOUTH");
				// served by the current business unit
				((JComboBox<?>) field(jpo, "cmbDefaultBU")).setSelectedItem(ABSSettings.getCurrentBusinessUnit());
				return null;
			});
			assertTrue(edt(dialog::actionSave));
			// numbered after the highest customer number (DEFAULTCUSTOMERNR 1)
			assertEquals("4712 Clinic South CLINIC SOUTH", server.query("select CUSTOMERNUMBER, NAME, SEARCHNAME from CUSTOMER where NAME like 'Clinic%'"));

			JDataEntryDialog modify = modify(table, 2, "Clinic South");
			edt(() -> {
				((obvatia.swing.JABSStringTextField) field(modify.getPresentationObjectGeneric(), "txtName")).setText("Clinic South-East");
				return modify.actionSave();
			});
		});
		assertEquals("4712 Clinic South-East", server.query("select CUSTOMERNUMBER, NAME from CUSTOMER where NAME like 'Clinic%'"));
	}

	/**
	 * A customer saved through its form is stored with its visit address row and as its own debtor and master account, as
	 * the first-commit customer search joins them: the contact form's customer field finds it by its number.
	 */
	@Test
	void customerSavedThroughItsFormIsFoundByTheContactsCustomerField() throws Exception {
		FormDriver.fromMenu(server, install, "Customer", form -> {
			CustomerTable table = (CustomerTable) form;
			JDataEntryDialog dialog = add(table);
			JCustomer jpo = (JCustomer) dialog.getPresentationObjectGeneric();
			edt(() -> {
				jpo.txtName.setText("Depot North");
				jpo.cmbDefaultBU.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
				select(jpo.cmbCurrency, 1);
				jpo.visitAddressPanel.txtAddress1.setText("Dock Road 5");
				jpo.visitAddressPanel.txtZipCode.setText("2000");
				jpo.visitAddressPanel.txtCity.setText("Northport");
				return null;
			});
			assertTrue(edt(dialog::actionSave));
			// the open form keeps the number it stored
			assertEquals(server.query("select CUSTOMERNUMBER from CUSTOMER where NAME = 'Depot North'"), edt(() -> String.valueOf(((Customer) jpo.getCurrentObject()).getNumber())));
			JCustomer again = (JCustomer) modify(table, 2, "Depot North").getPresentationObjectGeneric();
			assertEquals("Dock Road 5 2000 Northport", again.visitAddressPanel.txtAddress1.getText() + " " + again.visitAddressPanel.txtZipCode.getText()
					+ " " + again.visitAddressPanel.txtCity.getText());
		});
		String number = server.query("select CUSTOMERNUMBER from CUSTOMER where NAME = 'Depot North'");
		server.db.createStatement().execute("insert into CONTACTCATEGORY (CONTACTCATEGORY_ID, CODE, DEFAULTCONTACTCATEGORY) values (951, 'COMPL', 'Y')");
		try {
			FormDriver.fromMenu(server, install, "Contact", form -> {
				JDataEntryDialog dialog = add((JABSTablePanel) form);
				JABSCustomerSearchField srf = (JABSCustomerSearchField) field(dialog.getPresentationObjectGeneric(), "srfCustomer");
				// the number typed, as leaving the field does
				Customer found = edt(() -> {
					srf.setText(number);
					srf.actionPerformed(new java.awt.event.ActionEvent(srf.getEditor().getEditorComponent(), 0, ""));
					return srf.getSelectedCustomer();
				});
				assertEquals(number + " Depot North", found == null ? null : found.getNumber() + " " + found.getName());
				// saved, the contact is listed with its customer's name, as the grid reads it through CUSTOMER_LINK
				edt(() -> {
					select((javax.swing.JComboBox<?>) field(dialog.getPresentationObjectGeneric(), "cmbContactCategory"), 951);
					((obvatia.swing.JABSTextArea) field(dialog.getPresentationObjectGeneric(), "txtContactNotes")).setText("Late delivery");
					return null;
				});
				assertTrue(edt(dialog::actionSave));
				JABSTablePanel contacts = (JABSTablePanel) form;
				assertTrue(edt(() -> {
					contacts.populate();
					for (int r = 0; r < contacts.getTable().getRowCount(); r++)
						for (int c = 0; c < contacts.getTable().getColumnCount(); c++)
							if ("Depot North".equals(String.valueOf(contacts.getTable().getValueAt(r, c))))
								return true;
					return false;
				}));
			});
			// and by the fields that offer the active customers only, as the report forms' do
			assertEquals(number, found(f -> f.setFilterForActive(true), number));
			assertEquals("Dock Road 5 2000 Northport", server.query("select A.STREET, A.ZIPCODE, A.CITY from CUSTOMER C, ADDRESS A where A.ADDRESS_ID = C.VISITADDRESS_ID "
					+ "and C.DEBTOR_ID = C.CUSTOMER_ID and C.MASTERACCOUNT_ID = C.CUSTOMER_ID and C.NAME = 'Depot North'"));
		} finally {
			// the other tests number their customers after the highest number
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from CONTACT where CUSTOMER_LINK_ID in (select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = " + number + ")");
				st.execute("delete from CUSTOMER_LINK where CUSTOMERNUMBER = " + number);
				st.execute("delete from CONTACTCATEGORY where CONTACTCATEGORY_ID = 951");
				st.execute("delete from CUSTOMER where CUSTOMERNUMBER = " + number);
			}
		}
	}

	/**
	 * A customer billed through a pay-by customer is entered from the customers' menu item: its billing info takes the
	 * payment terms, statement layout and invoice address (refused without it) and the pay-by customer, and the customer
	 * opened again shows its pay-by customer.
	 */
	@Test
	void customerBilledThroughAPayByCustomerIsSavedAndFoundWithIt() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, ACTIVE, DEFAULTPAYMENTTERM, NETPAYMENTDAYS, PAYMENTDISCOUNT) values (19, 'NET14', 'Y', 'N', 14, 0)");
			st.execute("insert into FORMLAYOUT (FORMLAYOUT_ID, CODE, FORMTYPE) values (19, 'STMT', 'ST')");
			// the pay-by customer, which sends its pay-by list with the invoices
			st.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (991, 4800, 'Care group', 'Y', 1)");
			st.execute("insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, PAYMENTTERMS_ID, STATEMENTLAYOUT_ID, PAYBYCUSTOMER, PRINTINVOICE, CONSOLIDATEDINVOICE, "
					+ "CONSOLIDATEDREPORTINV, SENDDIRECTINVOICEBYEMAIL, SENDSTATEMENTBYFAX, SENDDIRECTINVOICEBYFAX, SENDINVOICEBYEMAIL, SENDINVOICEBYFAX) "
					+ "values (991, 19, 19, 1, 1, 'N', 'N', 'N', 'N', 'N', 'N', 'N')");
		}
		Customer payer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(991, Customer.class);
		FormDriver.fromMenu(server, install, "Customer", form -> {
			CustomerTable table = (CustomerTable) form;
			JDataEntryDialog dialog = add(table);
			JCustomer jpo = (JCustomer) dialog.getPresentationObjectGeneric();
			edt(() -> {
				jpo.txtName.setText("Clinic West");
				jpo.cmbDefaultBU.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
				jpo.cmbPaymentType.setSelectedOption(7);
				jpo.srfPayByCustomer.returnToField(payer);
				select(jpo.cmbPaymentTerms, 19);
				select(jpo.cmbStatementLayout, 19);
				return null;
			});
			// the billing info needs its invoice address
			refused(dialog, "Address");
			edt(() -> {
				jpo.invoiceAddressPanel.txtAddress1.setText("Main Street 1");
				jpo.invoiceAddressPanel.txtZipCode.setText("1000");
				jpo.invoiceAddressPanel.txtCity.setText("Springfield");
				return null;
			});
			assertTrue(edt(dialog::actionSave));
			JCustomer again = (JCustomer) modify(table, 2, "Clinic West").getPresentationObjectGeneric();
			assertEquals("4800 Care group", again.srfPayByCustomer.getSelectedCustomer().getNumber() + " " + again.srfPayByCustomer.getSelectedCustomer().getName());
			assertEquals(7, again.cmbPaymentType.getSelectedOption());
			assertEquals("Main Street 1", again.invoiceAddressPanel.txtAddress1.getText());
		});
		// a customer without a master account (1)
		assertEquals("7 1 991 19 19 Main Street 1 1000 Springfield", server.query("select C.PAYMENTTYPE, C.MASTERACCOUNT, B.PAYBYCUSTOMER_LINK_ID, "
				+ "B.PAYMENTTERMS_ID, B.STATEMENTLAYOUT_ID, A.STREET, A.ZIPCODE, A.CITY from CUSTOMER C, CUSTOMERBILLINGINFO B, ADDRESS A "
				+ "where B.CUSTOMER_ID = C.CUSTOMER_ID and A.ADDRESS_ID = C.INVOICEADDRESS_ID and C.NAME = 'Clinic West'"));
	}

	/**
	 * A customer entered from the customers' menu item keeps what its form shows, its visiting months and
	 * garment insurance among them: the grid lists it as active, and a new form opened on it shows them. The
	 * plant's settings that are the customers' defaults leave their boxes to the user (the restocking fee, the consignment
	 * note), and with the US billing tab the customer has the county and city tax authorities of its state.
	 */
	@Test
	void customerKeepsTheSettingsOfItsForm() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into STATES (STATES_ID, CODE, NAME, SPLITTAXONINVOICE) values (7, 'TX', 'Texas', 'N')");
			st.execute("update STATES set COUNTRY_ID = 1 where STATES_ID = 7");
			st.execute("insert into CITYCOUNTY (CITYCOUNTY_ID, NAME, TYPE, STATES_ID) values (71, 'Travis', 2, 7)");
			st.execute("insert into CITYCOUNTY (CITYCOUNTY_ID, NAME, TYPE, STATES_ID) values (72, 'Austin', 1, 7)");
		}
		try (AutoCloseable restock = setting("INTERFACE", "RESTOCKFEEDEFAULT", "N", true);
				AutoCloseable consignment = setting("INTERFACE", "CONSIGNMENTNOTELEVEL", "0", true);
				AutoCloseable usBilling = setting("CUSTOMER", "BILLINGTAB", "2", true)) {
			customerKeepsItsSettings();
		}
	}

	private void customerKeepsItsSettings() throws Exception {
		FormDriver.fromMenu(server, install, "Customer", form -> {
			JDataEntryDialog dialog = add((CustomerTable) form);
			JCustomer jpo = (JCustomer) dialog.getPresentationObjectGeneric();
			edt(() -> {
				jpo.txtName.setText("Linen Depot");
				jpo.cmbDefaultBU.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
				jpo.cbUsesBundles.setSelected(true);
				select(jpo.cmbQualityGrade, 2);
				jpo.cbConsignmentNote.doClick();
				jpo.cmbConsignmentNoteLevel.setSelectedOption(3);
				// March and October in the visiting months' dialog, loss charges in the insurance's
				((javax.swing.AbstractButton[]) field(jpo.txtVisitingMonths, "cbMonth"))[2].setSelected(true);
				((javax.swing.AbstractButton[]) field(jpo.txtVisitingMonths, "cbMonth"))[9].setSelected(true);
				jpo.txtVisitingMonths.actionOk();
				jpo.cmbGarmentInsurance.cbLossCharges.setSelected(true);
				jpo.cmbGarmentInsurance.actionOk();
				// garments delivered on Mondays, in lockers whose occupied ones are charged at the rent of their price history
				((JTextComponent) jpo.garmentDeliveryDaysInputFields[0].getComponent()).setText("D");
				jpo.cmbReturnGarments.setSelectedIndex(0);
				jpo.cbLockerManagement.doClick();
				jpo.cbChargeRent.doClick();
				jpo.rbChargeRent.setSelectedValue(2);
				jpo.txtRentPrice.openDialog();
				jpo.txtRentPrice.getDialog().actionAdd();
				jpo.txtRentPrice.getDialog().getTableModel().setValueAt(12.5, 0, 1);
				jpo.txtRentPrice.getDialog().actionSaveAndExit();
				// its wearers order on the web portal with the customer's password
				jpo.cbWearerWebPortal.doClick();
				jpo.txtPassword.setText("secret");
				jpo.cbRestockingPrice.doClick();
				// the tax authorities of its state, of the states of its country
				select(jpo.cmbCountry, 1);
				select(jpo.cmbStates, 7);
				jpo.cbCountyUS.doClick();
				select(jpo.cmbCountyUS, 71);
				jpo.cbCityUS.doClick();
				select(jpo.cmbCityUS, 72);
				return null;
			});
			assertTrue(edt(dialog::actionSave));
			// saved again in the same form, as stored
			assertTrue(edt(dialog::actionSave));
		});
		FormDriver.fromMenu(server, install, "Customer", form -> {
			JCustomer again = (JCustomer) modify((CustomerTable) form, 2, "Linen Depot").getPresentationObjectGeneric();
			String months = new java.text.DateFormatSymbols().getMonths()[2] + ", " + new java.text.DateFormatSymbols().getMonths()[9];
			assertEquals("true 2 3 " + months + " 2", edt(() -> again.cbUsesBundles.isSelected() + " " + ((obvatia.bl.PersistentObject) again.cmbQualityGrade.getSelectedItem()).getID() + " "
					+ again.cmbConsignmentNoteLevel.getSelectedOption() + " " + again.txtVisitingMonths.getText() + " " + again.cmbGarmentInsurance.getSelectedOption()));
			assertEquals("true true 2 12.5 true secret", edt(() -> again.cbLockerManagement.isSelected() + " " + again.cbChargeRent.isSelected() + " "
					+ again.rbChargeRent.getSelectedValue() + " " + again.txtRentPrice.getValue() + " " + again.cbWearerWebPortal.isSelected() + " " + again.txtPassword.getText()));
			assertEquals("true 71 72", edt(() -> again.cbRestockingPrice.isSelected() + " " + ((obvatia.bl.PersistentObject) again.cmbCountyUS.getSelectedItem()).getID()
					+ " " + ((obvatia.bl.PersistentObject) again.cmbCityUS.getSelectedItem()).getID()));
		});
		// the other tests number their customers after the highest number
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("delete from CUSTOMER where NAME = 'Linen Depot'");
		}
	}

	/**
	 * The customer's form takes the settings of the plant as they are stored: with US delivery days (DELIVERYDAYS_US) its
	 * garment delivery days are ticked instead of typed.
	 */
	@Test
	void customerFormTakesThePlantsSettings() throws Exception {
		try (AutoCloseable usDays = setting("DELIVERY", "DELIVERYDAYS_US", "Y", false)) {
			FormDriver.fromMenu(server, install, "Customer", form -> {
				JCustomer jpo = (JCustomer) add((CustomerTable) form).getPresentationObjectGeneric();
				assertTrue(jpo.garmentDeliveryDaysInputFields[0].getComponent() instanceof javax.swing.JCheckBox);
			});
		}
	}

	/**
	 * Where the plant holds the residential laundry module (PWBBASIS, with invoicing, FAKT), Modify on a customer of the
	 * customers' menu item opens its dialog, whose residential tab offers the stored invoice layout (form layout type IC)
	 * and residential label layout (label type 3).
	 */
	@Test
	void customerOpensWithTheResidentialModuleAndOffersItsLayouts() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into FORMLAYOUT (FORMLAYOUT_ID, CODE, FORMTYPE) values (159, 'RESINV', 'IC')");
			st.execute("insert into LABELLAYOUT (LABELLAYOUT_ID, CODE, DESCRIPTION, LABELTYPE, DEFAULTLAYOUT) values (159, 'RES', 'Resident label', 3, 'N')");
			FormDriver.fromMenu(server, install, "Customer", form -> {
				// the clerk's session holds the modules
				IRemoteBridge bridge = DataEntryDriver.field(server.proxy, "remoteBridge");
				server.proxy.setRemoteBridge((IRemoteBridge) Proxy.newProxyInstance(IRemoteBridge.class.getClassLoader(), new Class<?>[] { IRemoteBridge.class },
						(p, method, args) -> method.getName().equals("invoke") && ((RemoteInvocation) args[0]).getLocalMethod().getName().equals("hasModule")
								&& java.util.Set.of("PWBBASIS", "FAKT").contains(((RemoteInvocation) args[0]).getArguments().get(1)) ? new RemoteInvocationResult(true)
										: method.invoke(bridge, args)));
				try {
					JCustomer jpo = (JCustomer) modify((CustomerTable) form, 2, "Hospital North").getPresentationObjectGeneric();
					assertEquals("[159] [159]", edt(() -> ids(jpo.cmbInvoiceLayoutPWB) + " " + ids(jpo.cmbLabelLayout)));
				} finally {
					server.proxy.setRemoteBridge(bridge);
				}
			});
			st.execute("delete from FORMLAYOUT where FORMLAYOUT_ID = 159");
			st.execute("delete from LABELLAYOUT where LABELLAYOUT_ID = 159");
		}
	}

	/**
	 * What a new customer's dialogs hand to the form is saved with the customer: its route description, comment on
	 * invoices and a special charge chosen in its tab; the customer opened again has them, and its EDI settings, for
	 * invoices sent by EDI to one of its contact persons, are stored from their dialog.
	 */
	@Test
	void customersRouteDescriptionCommentSpecialChargeAndEdiSettingsAreSaved() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FREQUENCY, FIXEDAMOUNT) values (31, 'FUEL', 3, 'Y')");
			st.execute("insert into SPECIALCHARGE_DESC (SPECIALCHARGE_ID, LANGUAGE_ID, DESCRIPTION) values (31, 1, 'Fuel surcharge')");
		}
		FormDriver.fromMenu(server, install, "Customer", form -> {
			CustomerTable table = (CustomerTable) form;
			JDataEntryDialog dialog = add(table);
			JCustomer jpo = (JCustomer) dialog.getPresentationObjectGeneric();
			edt(() -> {
				jpo.txtName.setText("Laundry East");
				jpo.cmbDefaultBU.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
				jpo.btnRouteDescription.doClick();
				jpo.routeInfo.mainPanel.txtDescription.setText("Gate 2, ring twice");
				assertTrue(jpo.routeInfo.actionOk());
				jpo.btnCommentOnInvoice.doClick();
				CustomerBillingCommentDialog comment = shown(CustomerBillingCommentDialog.class);
				comment.mainPanel.txtDescription.setText("Deliver to the back door");
				comment.mainPanel.dfStartDate.setDate(java.sql.Date.valueOf("2020-01-01"));
				comment.mainPanel.dfEndDate.setDate(java.sql.Date.valueOf("2099-12-31"));
				assertTrue(comment.actionOk());
				jpo.specialChargesTable.actionAdd();
				JABSAvailableOptions charges = shown(JABSAvailableOptions.class);
				((javax.swing.JTable) field(charges, "table")).setRowSelectionInterval(0, 0);
				((javax.swing.AbstractButton) field(charges, "btnMoveOne")).doClick();
				assertTrue(charges.actionSave());
				return null;
			});
			assertTrue(edt(dialog::actionSave));
			String id = server.query("select CUSTOMER_ID from CUSTOMER where NAME = 'Laundry East'");
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, CONTACTPERSONNUMBER, NAME, INVOICECONTACTPERSON, ACTIVE) values (941, "
						+ id + ", 1, 'Ed Buyer', 'N', 'Y')");
			}
			JCustomer again = (JCustomer) modify(table, 2, "Laundry East").getPresentationObjectGeneric();
			Customer c = (Customer) again.getObject();
			assertEquals("Gate 2, ring twice", c.getCustomerRouteInfo().getRouteDescription());
			assertEquals("Deliver to the back door", c.getInvoiceComment().getDescription());
			assertEquals("FUEL", again.specialChargesTable.getTable().getValueAt(0, 0));
			edt(() -> {
				// invoices sent by EDI have EDI settings
				again.cmbSendInvoiceBy.setSelectedOption(3);
				again.btnEDISettings.doClick();
				JCustomerEDISettings edi = again.ediSettingsDialog.mainPanel;
				edi.cmbEdiMethod.setSelectedOption(3);
				edi.txtRequisitionNumber.setText("R-77");
				edi.txtAccountingString.setText("CC-12");
				((JComboBox<?>) field(edi, "cmbContactPerson")).setSelectedIndex(0);
				return again.ediSettingsDialog.actionOk();
			});
			assertEquals("R-77 CC-12 941 31", server.query("select E.REQUISITIONNUMBER, E.ACCOUNTINGSTRING, E.CONTACTPERSON_ID, S.SPECIALCHARGE_ID from CUSTOMEREDIINFO E, "
					+ "CUSTOMERSPECIALCHARGE S where E.CUSTOMER_ID = " + id + " and S.CUSTOMER_ID = " + id));
		});
	}

	/** A comment on invoices closed by its window with unsaved text stays open when the user answers Cancel. */
	@Test
	void commentOnInvoicesClosedByItsWindowStaysOpenOnCancel() throws Exception {
		FormDriver.fromMenu(server, install, "Customer", form -> {
			JCustomer jpo = (JCustomer) add((CustomerTable) form).getPresentationObjectGeneric();
			CustomerBillingCommentDialog comment = edt(() -> {
				jpo.btnCommentOnInvoice.doClick();
				CustomerBillingCommentDialog c = shown(CustomerBillingCommentDialog.class);
				c.mainPanel.txtDescription.setText("Deliver to the back door");
				c.mainPanel.setSomethingChanged(true);
				return c;
			});
			assertTrue(closeCancelled(comment));
			edt(() -> {
				comment.dispose();
				closeDialogs();
				return null;
			});
		});
	}

	/**
	 * A customer added from the customers' menu item gets the plant's defaults (its soil count), the special charges added to
	 * every new customer and the active survey types added to new customers: they are stored with it and shown again.
	 */
	@Test
	void newCustomerGetsThePlantsDefaultsAndTheChargesAndSurveyTypesOfNewCustomers() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FREQUENCY, FIXEDAMOUNT, AUTOADDTONEWCUSTOMER) values (51, 'ENERGY', 3, 'Y', 'Y'), (52, 'TOLL', 3, 'Y', 'N')");
			st.execute("insert into SURVEYTYPE (SURVEYTYPE_ID, CODE, FREQUENCY, ACTIVE, AUTOADDNEWCUSTOMER) values (51, 'YEARLY', 52, 'Y', 'Y'), (52, 'SPOT', 4, 'Y', 'N'), (53, 'OLD', 8, 'N', 'Y')");
		}
		try (AutoCloseable soilCount = setting("INTERFACE", "SOILCOUNT", "Y", true)) {
			FormDriver.fromMenu(server, install, "Customer", form -> {
				CustomerTable table = (CustomerTable) form;
				JDataEntryDialog dialog = add(table);
				JCustomer jpo = (JCustomer) dialog.getPresentationObjectGeneric();
				edt(() -> {
					jpo.txtName.setText("Care Home North");
					jpo.cmbDefaultBU.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
					return null;
				});
				assertTrue(edt(dialog::actionSave));
				JCustomer again = (JCustomer) modify(table, 2, "Care Home North").getPresentationObjectGeneric();
				CustomerSurveyTypeDialog surveys = edt(() -> {
					again.btnSurveyTypes.doClick();
					return shown(CustomerSurveyTypeDialog.class);
				});
				assertEquals("true ENERGY 1 YEARLY 52", edt(() -> again.cbSoilCount.isSelected() + " " + again.specialChargesTable.getTable().getValueAt(0, 0) + " "
						+ surveys.surveyTypesTable.getTable().getRowCount() + " " + surveys.surveyTypesTable.getTable().getValueAt(0, 0) + " "
						+ surveys.surveyTypesTable.getTable().getValueAt(0, 1)));
				edt(() -> {
					surveys.dispose();
					return null;
				});
			});
		}
		assertEquals("Y 51 51", server.query("select C.SOILCOUNT, S.SPECIALCHARGE_ID, T.SURVEYTYPE_ID from CUSTOMER C, CUSTOMERSPECIALCHARGE S, CUSTOMERSURVEYTYPE T "
				+ "where S.CUSTOMER_ID = C.CUSTOMER_ID and T.CUSTOMER_ID = C.CUSTOMER_ID and C.NAME = 'Care Home North'"));
		// the other tests number their customers after the highest number, and their new customers get no charge or survey type
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("update CUSTOMER set CUSTOMERNUMBER = 9904 where NAME = 'Care Home North'");
			st.execute("update SPECIALCHARGE set AUTOADDTONEWCUSTOMER = 'N'");
			st.execute("update SURVEYTYPE set AUTOADDNEWCUSTOMER = 'N'");
		}
	}

	/**
	 * Stores a setting of the plant as the settings' form does: its value, and whether it is only the customers' default
	 * or fixes their value; the job returned puts it back.
	 */
	static AutoCloseable setting(String group, String name, String value, boolean usedAsDefault) throws Exception {
		obvatia.bl.applicationaccess.SystemSetting s = ProxyAppServer.getInstance().getConfigurationMgr().getAllSystemSettings(1, group, name, false).get(0);
		String oldValue = s.getValue();
		boolean oldAllowed = s.isDefaultAllowed(), oldUsed = s.isUseAsDefault();
		store(s, value, usedAsDefault, usedAsDefault);
		return () -> store(s, oldValue, oldAllowed, oldUsed);
	}

	private static void store(obvatia.bl.applicationaccess.SystemSetting s, String value, boolean defaultAllowed, boolean usedAsDefault) throws Exception {
		s.setValue(value);
		s.setDefaultAllowed(defaultAllowed);
		s.setUseAsDefault(usedAsDefault);
		ProxyAppServer.getInstance().getConfigurationMgr().updateSystemSetting(s);
		ProxyAppServer.getInstance().updateOneSSForCurrentPlantInClientCache(s);
	}

	/** chooses the record of the combo by its ID */
	static void select(JComboBox<?> combo, long id) {
		for (int i = 0; i < combo.getItemCount(); i++)
			if (combo.getItemAt(i) instanceof obvatia.bl.PersistentObject && ((obvatia.bl.PersistentObject) combo.getItemAt(i)).getID() == id) {
				combo.setSelectedIndex(i);
				return;
			}
		throw new AssertionError(id + " not in the combo");
	}

	/** @return the window of the type that shows */
	static <T extends Window> T shown(Class<T> type) {
		// the latest first: a main frame that a menu item's test left open is older
		Window[] windows = Window.getWindows();
		for (int i = windows.length - 1; i >= 0; i--)
			if (type.isInstance(windows[i]) && windows[i].isShowing())
				return type.cast(windows[i]);
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/** The market segments' menu item opens their table: a segment added there is found in it again. */
	@Test
	void marketSegmentIsAddedFromItsMenuItemAndFoundInItsTable() throws Exception {
		FormDriver.fromMenu(server, install, "MarketSegment", form -> {
			JABSTablePanel table = (JABSTablePanel) form;
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			edt(() -> {
				((obvatia.swing.JABSStringTextField) field(dialog.getPresentationObjectGeneric(), "txtCode")).setText("HOSP");
				((obvatia.swing.JABSDescriptionField) field(dialog.getPresentationObjectGeneric(), "txtDescription")).setText("Hospitals");
				return null;
			});
			DataEntryDriver.save(dialog);
			DataEntryDriver.modify(table, "HOSP", dialog, () -> assertEquals("Hospitals",
					((obvatia.swing.JABSDescriptionField) DataEntryDriver.field(dialog.getPresentationObjectGeneric(), "txtDescription")).getText()));
		});
		assertEquals("HOSP Hospitals", server.query("select M.CODE, D.DESCRIPTION from MARKETSEGMENT M, MARKETSEGMENT_DESC D where D.MARKETSEGMENT_ID = M.MARKETSEGMENT_ID"));
	}

	/** A cluster added from its menu item is stored with the description typed, and a changed description is shown. */
	@Test
	void clusterIsAddedFromItsMenuItemWithItsDescriptionAndChanged() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, FACTORYDESCRIPTION, PRICEFREQUENCYNUMBER) values (2, 110, 'Monthly', 110)");
			st.execute("insert into PLANTINVOICEFREQUENCY (PLANTINVOICEFREQUENCY_ID, INVOICEFREQUENCY_ID, PLANT_ID, DOCUMENTTYPE) values (3, 2, 1, 1)");
		}
		FormDriver.fromMenu(server, install, "Cluster", form -> {
			JABSTablePanel table = (JABSTablePanel) form;
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			JABSPresentationObjectGeneric<?> jpo = dialog.getPresentationObjectGeneric();
			edt(() -> {
				((JTextComponent) field(jpo, "txtCode")).setText("NORTH");
				((JTextComponent) field(jpo, "txtDescription")).setText("Northern hospitals");
				select((JComboBox<?>) field(jpo, "cmbInvoiceFrequency"), 2);
				return null;
			});
			DataEntryDriver.save(dialog);
			DataEntryDriver.modify(table, "Northern hospitals", dialog,
					() -> ((JTextComponent) DataEntryDriver.field(dialog.getPresentationObjectGeneric(), "txtDescription")).setText("North"));
		});
		assertEquals("NORTH North", server.query("select CODE, DESCRIPTION from CUSTOMERCLUSTER"));
	}

	/** A new market segment's default price list, chosen in its tab, is stored with it and listed there again. */
	@Test
	void marketSegmentIsStoredWithItsDefaultPriceList() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, PRICETYPE, CODE, DESCRIPTION, ACTIVE, AUTOPRICEUPDATE, USAGE, CURRENCY_ID) "
					+ "values (930, 1, 'WIND', 'Wash industry', 'Y', 'Y', 0, 1)");
		}
		try {
			FormDriver.fromMenu(server, install, "MarketSegment", form -> {
				JABSTablePanel table = (JABSTablePanel) form;
				JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
				JABSTablePanel priceLists = (JABSTablePanel) field(dialog.getPresentationObjectGeneric(), "priceListsTable");
				JDataEntryDialog priceList = DataEntryDriver.openAdd(priceLists);
				edt(() -> {
					((obvatia.swing.JABSStringTextField) field(dialog.getPresentationObjectGeneric(), "txtCode")).setText("IND");
					((obvatia.swing.JABSDescriptionField) field(dialog.getPresentationObjectGeneric(), "txtDescription")).setText("Industry");
					JABSPresentationObjectGeneric<?> jpo = priceList.getPresentationObjectGeneric();
					((obvatia.swing.JABSOptionsComboBox) field(jpo, "cmbPriceType")).setSelectedOption(1);
					select((JComboBox<?>) field(jpo, "cmbPriceList"), 930);
					((obvatia.swing.JABSDateField) field(jpo, "dfStartDate")).setDate(java.sql.Date.valueOf("2027-01-01"));
					return null;
				});
				DataEntryDriver.save(priceList);
				DataEntryDriver.save(dialog);
				DataEntryDriver.modify(table, "IND", dialog, () -> assertEquals("WIND", priceLists.getTableModel().getValueAt(0, 1)));
			});
			assertEquals("1 930 2027-01-01", server.query("select P.PRICETYPE, P.GENERALPRICELIST_ID, to_char(P.STARTDATE, 'YYYY-MM-DD') "
					+ "from PRICELISTPERMARKETSEGMENT P, MARKETSEGMENT M where M.MARKETSEGMENT_ID = P.MARKETSEGMENT_ID and M.CODE = 'IND'"));
		} finally {
			// the market segments' test counts the segments
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from PRICELISTPERMARKETSEGMENT");
				st.execute("delete from MARKETSEGMENT_DESC where MARKETSEGMENT_ID in (select MARKETSEGMENT_ID from MARKETSEGMENT where CODE = 'IND')");
				st.execute("delete from MARKETSEGMENT where CODE = 'IND'");
				st.execute("delete from GENERALPRICELIST where GENERALPRICELIST_ID = 930");
			}
		}
	}

	/**
	 * The prices of a budget protection price list (the insurance price lists' form with the BUDGETPROTECTION module) refuse a
	 * second price of a product, size and price component from the same date.
	 */
	@Test
	void budgetProtectionPriceListRefusesADuplicatePrice() throws Exception {
		JABSTablePanel prices = edt(() -> (JABSTablePanel) field(new JGeneralBudgetProtectionPriceList(), "productsTable"));
		java.util.function.Supplier<obvatia.bl.customer.GeneralBgProtectionPrice> price = () -> {
			obvatia.bl.customer.GeneralBgProtectionPrice p = new obvatia.bl.customer.GeneralBgProtectionPrice();
			obvatia.bl.product.Product product = new obvatia.bl.product.Product(10);
			product.setCode("SHIRT");
			obvatia.bl.product.SizeDefinition size = new obvatia.bl.product.SizeDefinition(10);
			size.setCode("M");
			p.setProduct(product);
			p.setSizeDefinition(size);
			p.setPriceComponent(1);
			p.setStartDate(java.sql.Date.valueOf("2027-01-01"));
			return p;
		};
		edt(() -> {
			prices.getTableModel().addObject(price.get());
			try {
				prices.getTableModel().addObject(price.get());
				throw new AssertionError("a second price of the same date was taken");
			} catch (obvatia.swing.table.TableModelConstraintException e) {
				assertEquals("Duplicate price", e.getMessage());
			}
			return null;
		});
	}

	/** A delivery instruction entered for a day of a standard delivery line, in the window its form opens, is stored with the line. */
	@Test
	void deliveryInstructionOfADayIsStoredWithTheStandardDeliveryLine() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE) values (950, " + customer.getID() + ", 95, 'West wing', 'Y')");
			st.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE) values (951, 950, 1, 'Ward', 'Y')");
			st.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
					+ "DATEACTIVE, DATEINACTIVE) values (952, " + customer.getID() + ", 10, 10, 10, DATE '2020-01-01', DATE '2099-12-31')");
			st.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
					+ "FINISHINGMETHOD_ID, ORDERINGMETHOD, COUNTSEQUENCE) values (953, 951, 10, 10, 10, 1, 1)");
			st.execute("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE, "
					+ "DATEINACTIVE, AVERAGEBASEDSTANDARD, RENEWAL, SYSTEMUSER_ID, TIMESTAMP) values (954, 953, 952, DATE '2020-01-01', DATE '2099-12-31', 'N', 'N', 1, "
					+ "CURRENT_TIMESTAMP)");
			st.execute("insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT) values (954, 1, 5)");
		}
		try {
			obvatia.bl.customer.StandardDeliveryLine sdl = (obvatia.bl.customer.StandardDeliveryLine) ProxyAppServer.getInstance().getContractMgr()
					.genericLoad(954, obvatia.bl.customer.StandardDeliveryLine.class);
			JStandardDeliveryHistory line = edt(() -> {
				JStandardDeliveryHistory form = new JStandardDeliveryHistory(null, false);
				form.setMode(2);
				form.setCurrentObject(sdl);
				form.actionDeliveryInstructions(0);
				return form;
			});
			javax.swing.JFrame window = shown(javax.swing.JFrame.class);
			StandardDeliveryAmntDetailsForm instructions = (StandardDeliveryAmntDetailsForm) window.getContentPane().getComponent(0);
			JDataEntryDialog dialog = add(((JStandardDeliveryProductDetails) field(instructions, "presentation")).getStandardDeliveryAmntDetailsTable(), false);
			edt(() -> {
				JABSPresentationObjectGeneric<?> jpo = dialog.getPresentationObjectGeneric();
				((obvatia.swing.JABSNumberTextField) field(jpo, "txtItemNumber")).setValue(7);
				((obvatia.swing.JABSNumberTextField) field(jpo, "txtQuantity")).setValue(2);
				((JTextComponent) field(jpo, "txtDeliveryInstructions")).setText("Behind the door");
				assertTrue(dialog.actionSave());
				dialog.actionClose();
				window.dispatchEvent(new java.awt.event.WindowEvent(window, java.awt.event.WindowEvent.WINDOW_CLOSING));
				return null;
			});
			// the line holds the day's instruction, and stores it
			assertEquals("Behind the door", edt(() -> ((obvatia.bl.customer.StandardDeliveryLine) line.getCurrentObject()).getAllAmountsDetails(1).get(0).getInstructions()));
			edt(() -> {
				line.store();
				return null;
			});
			assertEquals("7 2 Behind the door 1", server.query("select ITEMNUMBER, QUANTITY, INSTRUCTIONS, DAY_ID from STANDARDDELIVERYAMNTDETAILS where STANDARDDELIVERYLINE_ID = 954"));
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from STANDARDDELIVERYAMNTDETAILS");
				st.execute("delete from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = 954");
				st.execute("delete from STANDARDDELIVERYLINE where STANDARDDELIVERYLINE_ID = 954");
				st.execute("delete from PRODUCTLISTPERDISTRIBPOINT where PRODUCTLISTPERDISTRIBPOINT_ID = 953");
				st.execute("delete from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 952");
				st.execute("delete from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = 951");
				st.execute("delete from DEPARTMENT where DEPARTMENT_ID = 950");
			}
		}
	}

	/**
	 * A standard delivery line shown in the calendar (its grid's command, as the line table opens it) charts what its
	 * product and size are delivered to the consumption point in each week: 5 on Mondays of a weekly scheme.
	 */
	@Test
	void standardDeliveryLineInTheCalendarChartsItsWeeklyAmounts() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE, STANDARDPACKAMOUNT, DELNOTETOEMAIL, "
					+ "BULKDELIVERIESDEPT, EXCLUDEFROMBULKDELIVERY) values (970, " + customer.getID() + ", 96, 'East wing', 'Y', 'N', 'N', 'N', 'N')");
			st.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE, COSTCENTER_ID, "
					+ "DELIVERYPOINT_ID) select 971, 970, 1, 'Ward', 'Y', " + costCenter.getID() + ", DELIVERYPOINT_ID from DELIVERYPOINT where CODE = 'DOCK'");
			st.execute("insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, DELIVERSTERILE, CLEANRETURN, GENERATEZEROLINES, CORRECTSHORTAGES, "
					+ "CORRECTOVERDELIVERIES) values (972, 971, 'N', 'N', 'N', 'N', 'N')");
			st.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
					+ "FINISHINGMETHOD_ID, ORDERINGMETHOD, COUNTSEQUENCE) values (973, 971, 10, 10, 10, 1, 1)");
			st.execute("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DELIVERYSCHEME_ID, "
					+ "DATEACTIVE, DATEINACTIVE, AVERAGEBASEDSTANDARD, RENEWAL) values (974, 972, 973, 1, DATE '2020-01-01', DATE '2099-12-31', 'N', 'N')");
			st.execute("insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT) values (974, 1, 5)");
		}
		try {
			obvatia.bl.customer.StandardDeliveryLine sdl = (obvatia.bl.customer.StandardDeliveryLine) ProxyAppServer.getInstance().getContractMgr()
					.getStandardDeliveryLine(974);
			StandardDeliveryShowInCalendarForm calendar = edt(() -> {
				StandardDeliveryShowInCalendarForm form = new StandardDeliveryShowInCalendarForm();
				form.setStandardDeliveryLine(customer, sdl.getStandardDelivery().getDistributionPoint().getDepartment(), sdl);
				return form;
			});
			short[] weeks = (short[]) field(field(calendar, "calendar"), "amountPerWeek");
			assertEquals(5, weeks[9]);
			assertEquals(5, weeks[39]);
			edt(() -> {
				calendar.actionClose();
				return null;
			});
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = 974");
				st.execute("delete from STANDARDDELIVERYLINE where STANDARDDELIVERYLINE_ID = 974");
				st.execute("delete from PRODUCTLISTPERDISTRIBPOINT where PRODUCTLISTPERDISTRIBPOINT_ID = 973");
				st.execute("delete from STANDARDDELIVERY where STANDARDDELIVERY_ID = 972");
				st.execute("delete from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = 971");
				st.execute("delete from DEPARTMENT where DEPARTMENT_ID = 970");
			}
		}
	}

	/** The wash price history of a customer's price shows whether a price is for COG only; where COG is not charged it is not ticked there. */
	@Test
	void washPriceHistoryShowsTheCogOnlyTick() throws Exception {
		obvatia.forms.contract.GenericPriceTable history = edt(() -> new JGenericWashPriceField().createPriceTable(new JDialog()));
		obvatia.bl.customer.GenericWashPrice price = new obvatia.bl.customer.GenericWashPrice();
		price.setStartDate(java.sql.Date.valueOf("2027-01-01"));
		price.setPriceType(2);
		edt(() -> {
			history.getTableModel().setDataArray(new ArrayList<>(java.util.List.of(price)));
			assertEquals("COG only", history.getTableModel().getColumnName(9));
			assertEquals(Boolean.TRUE, history.getTableModel().getValueAt(0, 9));
			assertFalse(history.getTableModel().isCellEditable(0, 9));
			return null;
		});
	}

	/** The price type choice of the customer price ratification offers each price type of customer prices once, and no empty choice. */
	@Test
	void customerPriceRatificationOffersEachCustomerPriceTypeOnce() throws Exception {
		CustomerPriceRatificationTable ratification = edt(() -> new CustomerPriceRatificationTable());
		obvatia.swing.JABSOptionsComboBox types = (obvatia.swing.JABSOptionsComboBox) field(ratification, "cmbPriceListType");
		assertEquals(java.util.List.of(1, 2, 3, 4, 5, 6, 10, 106), edt(() -> {
			java.util.List<Integer> values = new ArrayList<>();
			for (int i = 0; i < types.getModel().getSize(); i++) {
				types.setSelectedIndex(i);
				values.add(types.getSelectedOption());
			}
			return values;
		}));
	}

	/** The customers' table whose user's rights fail to load offers no add, modify or delete. */
	@Test
	void customersTableWhoseRightsFailToLoadOffersNoAddModifyOrDelete() throws Exception {
		IRemoteBridge bridge = DataEntryDriver.field(server.proxy, "remoteBridge");
		server.proxy.setRemoteBridge((IRemoteBridge) Proxy.newProxyInstance(IRemoteBridge.class.getClassLoader(), new Class<?>[] { IRemoteBridge.class },
				(p, method, args) -> {
					if (method.getName().equals("invoke") && ((RemoteInvocation) args[0]).getLocalMethod().getName().equals("getFormControls"))
						throw new java.rmi.RemoteException("server not reached");
					return method.invoke(bridge, args);
				}));
		try {
			FutureTask<CustomerTable> open = new FutureTask<CustomerTable>(() -> new CustomerTable(null));
			SwingUtilities.invokeLater(open);
			// the error shown is closed
			for (int i = 0; i < 300 && !open.isDone(); i++, Thread.sleep(100))
				for (Window w : Window.getWindows())
					if (w instanceof obvatia.util.DlgError && w.isShowing())
						SwingUtilities.invokeAndWait(w::dispose);
			CustomerTable customers = open.get();
			assertEquals("false false false", edt(() -> ((java.awt.Component) field(customers, "btnAdd")).isEnabled() + " "
					+ ((java.awt.Component) field(customers, "btnModify")).isEnabled() + " " + ((java.awt.Component) field(customers, "btnDelete")).isEnabled()));
		} finally {
			server.proxy.setRemoteBridge(bridge);
		}
	}

	@Test
	void deliverySchemeOfTheCustomerIsAddedAndFound() throws Exception {
		// the customer form opened from the customers' table loads the customer's delivery schemes when their tab is shown
		CustomerTable customers = edt(() -> new CustomerTable(null));
		JDataEntryDialog customerDialog = modify(customers, 2, "Hospital North");
		JABSTablePanel table = (JABSTablePanel) field(customerDialog.getPresentationObjectGeneric(), "deliverySchemesTable");
		// shown with their tab
		edt(() -> {
			((javax.swing.JTabbedPane) field(customerDialog.getPresentationObjectGeneric(), "tabs")).setSelectedComponent(table.getParent());
			return null;
		});
		JDataEntryDialog dialog = add(table, false);
		JABSPresentationObjectGeneric<?> jpo = dialog.getPresentationObjectGeneric();
		edt(() -> {
			((JComboBox<?>) field(jpo, "cmbDeliveryScheme")).setSelectedIndex(0);
			return null;
		});
		// a delivery day must be chosen
		FutureTask<Boolean> save = new FutureTask<Boolean>(dialog::actionSave);
		SwingUtilities.invokeLater(save);
		JOptionPane error = waitForPane();
		assertEquals("Select one delivery day", error.getMessage());
		SwingUtilities.invokeAndWait(() -> error.setValue(JOptionPane.OK_OPTION));
		assertFalse(save.get());
		edt(() -> {
			((javax.swing.JCheckBox[]) field(jpo, "cbDeliveryDay"))[0].doClick();
			return null;
		});
		assertTrue(edt(dialog::actionSave));
		assertEquals(customer.getID() + " 1 1 Y", server.query("select CUSTOMER_ID, DAY_ID, DELIVERYSCHEME_ID, ACTIVE from CUSTOMERDELIVERYSCHEME"));
		// the customer's table shows the scheme on Monday
		edt(() -> {
			table.populate();
			assertEquals("W", table.getTable().getValueAt(0, 0));
			assertEquals(Boolean.TRUE, table.getTable().getValueAt(0, 1));
			assertEquals(Boolean.FALSE, table.getTable().getValueAt(0, 2));
			return null;
		});
		edt(() -> {
			closeDialogs();
			return null;
		});
	}

	@Test
	void rentPriceOfAProductIsAddedToARentPriceList() throws Exception {
		JGeneralPriceLists form = edt(() -> {
			JGeneralPriceLists f = new JGeneralPriceLists();
			f.setMode(2);
			return f;
		});
		JABSTablePanel lists = (JABSTablePanel) field(form, "rentPricesTable");
		JDataEntryDialog listDialog = add(lists);
		JABSPresentationObjectGeneric<?> list = listDialog.getPresentationObjectGeneric();
		edt(() -> {
			((obvatia.swing.JABSStringTextField) field(list, "txtCode")).setText("R1");
			((obvatia.swing.JABSTextField) field(list, "txtDescription")).setText("Rent hospitals");
			((JComboBox<?>) field(list, "cmbCurrency")).setSelectedIndex(0);
			return listDialog.actionSave();
		});
		JABSTablePanel prices = (JABSTablePanel) field(list, "productsTable");
		JDataEntryDialog dialog = add(prices, false);
		JABSPresentationObjectGeneric<?> jpo = dialog.getPresentationObjectGeneric();
		obvatia.bl.product.Product shirt = (obvatia.bl.product.Product) ProxyAppServer.getInstance().getProductMgr()
				.genericLoad(10, obvatia.bl.product.Product.class);
		edt(() -> {
			((obvatia.swing.JABSRealTextField) field(jpo, "txtPrice")).setValue(2.5);
			return null;
		});
		// the product is mandatory
		refused(dialog, "Product");
		edt(() -> {
			((obvatia.forms.product.JABSProductSearchField) field(jpo, "srfProduct")).returnToField(shirt);
			((JComboBox<?>) field(jpo, "cmbSizeDefinition")).setSelectedIndex(0);
			((JComboBox<?>) field(jpo, "cmbFinishingMethod")).setSelectedIndex(0);
			((obvatia.swing.JABSOptionsComboBox) field(jpo, "cmbTypeOfRent")).setSelectedOption(1);
			((obvatia.swing.JABSDateField) field(jpo, "dfStartDate")).setDate(java.sql.Date.valueOf("2027-01-01"));
			return null;
		});
		assertTrue(edt(dialog::actionSave));
		assertEquals("R1 10 10 10 2.5 1", server.query("select L.CODE, P.PRODUCT_ID, P.SIZEDEFINITION_ID, P.FINISHINGMETHOD_ID, P.PRICE, P.TYPEOFRENT "
				+ "from GENERALRENTPRICE P, GENERALPRICELIST L where L.GENERALPRICELIST_ID = P.GENERALPRICELIST_ID"));
		// the price list's table shows the product's price
		edt(() -> {
			prices.populate();
			assertEquals(1, prices.getTable().getRowCount());
			closeDialogs();
			return null;
		});
	}

	@Test
	void municipalityIsAddedFoundInTheMunicipalitiesTableAndChanged() throws Exception {
		// the menu item MunicipalityTable
		MunicipalityTable table = edt(() -> new MunicipalityTable(null));
		JDataEntryDialog dialog = add(table);
		JABSPresentationObjectGeneric<?> jpo = dialog.getPresentationObjectGeneric();
		edt(() -> {
			((obvatia.swing.JABSDescriptionField) field(jpo, "txtDescription")).setText("Utrecht");
			return null;
		});
		// the code is mandatory
		refused(dialog, "Code");
		edt(() -> {
			((obvatia.swing.JABSStringTextField) field(jpo, "txtCode")).setText("UT");
			return null;
		});
		assertTrue(edt(dialog::actionSave));
		assertEquals("UT Utrecht", server.query("select CODE, DESCRIPTION from MUNICIPALITY"));

		JDataEntryDialog modify = modify(table, 0, "UT");
		edt(() -> {
			((obvatia.swing.JABSDescriptionField) field(modify.getPresentationObjectGeneric(), "txtDescription")).setText("Utrecht city");
			return modify.actionSave();
		});
		assertEquals("UT Utrecht city", server.query("select CODE, DESCRIPTION from MUNICIPALITY"));
	}

	@Test
	void chainIsAddedFoundInTheChainsTableAndChanged() throws Exception {
		// the menu item ChainTable
		ChainTable table = edt(() -> new ChainTable(null));
		JDataEntryDialog dialog = add(table);
		JABSPresentationObjectGeneric<?> jpo = dialog.getPresentationObjectGeneric();
		edt(() -> {
			((obvatia.swing.JABSDescriptionField) field(jpo, "txtDescription")).setText("Care group");
			return null;
		});
		// the code is mandatory
		refused(dialog, "Code");
		edt(() -> {
			((obvatia.swing.JABSStringTextField) field(jpo, "txtCode")).setText("CARE");
			return null;
		});
		assertTrue(edt(dialog::actionSave));
		// without the INTERNALCALC module no percentage is set (-999)
		assertEquals("CARE Care group -999 -999", server.query("select CODE, NAME, INTERNALCALCPERCENTAGELOG, INTERNALCALCPERCENTAGECOG from CHAIN"));

		JDataEntryDialog modify = modify(table, 0, "CARE");
		edt(() -> {
			((obvatia.swing.JABSDescriptionField) field(modify.getPresentationObjectGeneric(), "txtDescription")).setText("Care group east");
			return modify.actionSave();
		});
		assertEquals("CARE Care group east", server.query("select CODE, NAME from CHAIN"));
	}

	@Test
	void ediInfoIsAddedFoundInTheEdiInfoTableAndChanged() throws Exception {
		// the menu item EdiInfoTable
		EdiInfoTable table = edt(() -> new EdiInfoTable(null));
		JDataEntryDialog dialog = add(table);
		JABSPresentationObjectGeneric<?> jpo = dialog.getPresentationObjectGeneric();
		edt(() -> {
			((obvatia.swing.JABSStringTextField) field(jpo, "txtCode")).setText("GLN");
			((obvatia.swing.JABSDescriptionField) field(jpo, "txtIdentifier1")).setText("8712345000004");
			return null;
		});
		// the description is mandatory
		refused(dialog, "Description");
		edt(() -> {
			((obvatia.swing.JABSDescriptionField) field(jpo, "txtDescription")).setText("Hospital group");
			return null;
		});
		assertTrue(edt(dialog::actionSave));
		assertEquals("GLN Hospital group 8712345000004", server.query("select CODE, DESCRIPTION, IDENTIFIER1 from EDIINFO"));

		JDataEntryDialog modify = modify(table, 0, "GLN");
		edt(() -> {
			((obvatia.swing.JABSDescriptionField) field(modify.getPresentationObjectGeneric(), "txtIdentifier2")).setText("NL01");
			return modify.actionSave();
		});
		assertEquals("GLN 8712345000004 NL01", server.query("select CODE, IDENTIFIER1, IDENTIFIER2 from EDIINFO"));
	}

	@Test
	void priceIndexIsAddedWithAStepShowsItsPercentageInTheTableAndTheStepIsDeleted() throws Exception {
		// the menu item PriceIndexTable
		PriceIndexTable table = edt(() -> new PriceIndexTable(null));
		JDataEntryDialog dialog = add(table);
		JABSPresentationObjectGeneric<?> jpo = dialog.getPresentationObjectGeneric();
		edt(() -> {
			((obvatia.swing.JABSStringTextField) field(jpo, "txtCode")).setText("CBS");
			((obvatia.swing.JABSStringTextField) field(jpo, "txtDescription")).setText("Wages");
			return null;
		});
		// a step from the first of this month: 3 % on the first price type
		JABSTablePanel steps = (JABSTablePanel) field(jpo, "historyTable");
		JDataEntryDialog stepDialog = add(steps, false);
		JABSPresentationObjectGeneric<?> step = stepDialog.getPresentationObjectGeneric();
		edt(() -> {
			((obvatia.swing.JABSDateField) field(step, "dfStartDate")).setDate(java.sql.Date.valueOf(java.time.LocalDate.now().withDayOfMonth(1)));
			((obvatia.swing.JABSRealTextField[]) field(step, "txtPercentages"))[0].setValue(3.0);
			return null;
		});
		assertTrue(edt(stepDialog::actionSave));
		edt(() -> {
			stepDialog.actionClose();
			return null;
		});
		assertTrue(edt(dialog::actionSave));
		assertEquals("CBS Wages 3 0", server.query("select I.CODE, I.DESCRIPTION, H.PERCWASHLOG, H.PERCRENT "
				+ "from PRICEINDEX I, PRICEINDEXHISTORY H where H.PRICEINDEX_ID = I.PRICEINDEX_ID"));
		// the index's table shows the percentage in force today, read back with its step
		edt(() -> {
			closeDialogs();
			table.populate();
			assertEquals("CBS", table.getTable().getValueAt(0, 0));
			assertEquals(3.0, table.getTable().getValueAt(0, 2));
			return null;
		});
		// the step is deleted from the opened index's steps after the user confirms
		JDataEntryDialog modify = modify(table, 0, "CBS");
		JABSTablePanel history = (JABSTablePanel) field(modify.getPresentationObjectGeneric(), "historyTable");
		FutureTask<Void> delete = new FutureTask<Void>(() -> {
			history.getTable().setRowSelectionInterval(0, 0);
			history.actionDelete();
			return null;
		});
		SwingUtilities.invokeLater(delete);
		JOptionPane confirm = waitForPane();
		SwingUtilities.invokeAndWait(() -> confirm.setValue(JOptionPane.YES_OPTION));
		delete.get(30, TimeUnit.SECONDS);
		assertEquals("0", server.query("select count(*) from PRICEINDEXHISTORY"));
		edt(() -> {
			closeDialogs();
			return null;
		});
	}

	@Test
	void repairPriceOfARepairTypeIsAddedToARepairPriceList() throws Exception {
		JGeneralPriceLists form = edt(() -> {
			JGeneralPriceLists f = new JGeneralPriceLists();
			f.setMode(2);
			return f;
		});
		JABSTablePanel lists = (JABSTablePanel) field(form, "repairPricesTable");
		JDataEntryDialog listDialog = add(lists);
		JABSPresentationObjectGeneric<?> list = listDialog.getPresentationObjectGeneric();
		edt(() -> {
			((obvatia.swing.JABSStringTextField) field(list, "txtCode")).setText("REP1");
			((obvatia.swing.JABSTextField) field(list, "txtDescription")).setText("Repairs hospitals");
			((JComboBox<?>) field(list, "cmbCurrency")).setSelectedIndex(0);
			return listDialog.actionSave();
		});
		assertEquals("REP1 6", server.query("select CODE, PRICETYPE from GENERALPRICELIST where CODE = 'REP1'"));
		JABSTablePanel prices = (JABSTablePanel) field(list, "productsTable");
		JDataEntryDialog dialog = add(prices, false);
		JABSPresentationObjectGeneric<?> jpo = dialog.getPresentationObjectGeneric();
		edt(() -> {
			((obvatia.swing.JABSRealTextField) field(jpo, "txtPrice")).setValue(4.5);
			((obvatia.swing.JABSRealTextField) field(jpo, "txtPricePerMinute")).setValue(0.5);
			((obvatia.swing.JABSDateField) field(jpo, "dfStartDate")).setDate(java.sql.Date.valueOf("2027-01-01"));
			return null;
		});
		// the repair type is mandatory
		refused(dialog, "Repair");
		edt(() -> {
			((JComboBox<?>) field(jpo, "cmbRepairType")).setSelectedIndex(0);
			return null;
		});
		assertTrue(edt(dialog::actionSave));
		assertEquals("REP1 1 4.5 0.5", server.query("select L.CODE, P.REPAIRTYPE_ID, P.PRICE, P.PRICEPERMINUTE "
				+ "from GENERALREPAIRPRICE P, GENERALPRICELIST L where L.GENERALPRICELIST_ID = P.GENERALPRICELIST_ID"));
		// the price list's table shows the repair type's price
		edt(() -> {
			prices.populate();
			assertEquals(1, prices.getTable().getRowCount());
			closeDialogs();
			return null;
		});
	}

	/**
	 * The ERP integration form, opened from its menu item as a licensed menu holds it, lists the transfer rows of each kind,
	 * and a row's dialog opens the program's customer, cost center or delivery point that the row stands for.
	 */
	@Test
	void erpTransferRowsAreListedAndOpenTheirCustomerCostCenterAndDeliveryPoint() throws Exception {
		String setting = "merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT) key (NAME, PLANT_ID) values ";
		try (java.sql.Statement stmt = server.db.createStatement()) {
			for (String row : new String[] { setting + "('ARAGINGMETHOD', 1, 'CUSTOMER', '1', 'I', '1')",
					setting + "('ERPCUSTOMERINTEGRATION', 1, 'CUSTOMER', '0', 'I', '0')",
					// the customer's billing info, which the cost center's dialog shows
					"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, ACTIVE, DEFAULTPAYMENTTERM, NETPAYMENTDAYS, PAYMENTDISCOUNT) values (9, 'NET30', 'Y', 'Y', 30, 0)",
					"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, PAYMENTTERMS_ID, CONSOLIDATEDINVOICE, CONSOLIDATEDREPORTINV, SENDDIRECTINVOICEBYEMAIL, "
							+ "SENDSTATEMENTBYFAX, SENDDIRECTINVOICEBYFAX, SENDINVOICEBYEMAIL, SENDINVOICEBYFAX) values (" + customer.getID()
							+ ", 9, 'N', 'N', 'N', 'N', 'N', 'N', 'N')",
					"insert into ERP_I_CUSTOMER (TRANSFER_ID, TRANSFER_STATUS, CUSTOMERNUMBER, CUSTOMERNAME) values (1, 0, 4711, 'Hospital North')",
					"insert into ERP_I_COSTCENTER (TRANSFER_ID, TRANSFER_STATUS, CUSTOMERNUMBER, CODE, DESCRIPTION) values (2, 0, 4711, 'CC1', 'Main')",
					"insert into ERP_I_DELIVERYPOINT (TRANSFER_ID, TRANSFER_STATUS, CUSTOMERNUMBER, CODE, DESCRIPTION) values (3, 0, 4711, 'DOCK', 'Dock')" })
				stmt.execute(row);
		}
		obvatia.forms.FormDriver.fromMenu(server, install, "ErpCustomerIntegration", form -> {
			obvatia.forms.erp.ErpTable[] tables = (obvatia.forms.erp.ErpTable[]) field(form, "tables");
			assertEquals(customer.getID(), ((Customer) modify(tables[0], 0, 4711L).getPresentationObjectGeneric().getCurrentObject()).getID());
			assertEquals(costCenter.getID(), ((CostCenter) modify(tables[1], 1, "CC1").getPresentationObjectGeneric().getCurrentObject()).getID());
			DeliveryPoint deliveryPoint = (DeliveryPoint) modify(tables[2], 1, "DOCK").getPresentationObjectGeneric().getCurrentObject();
			assertEquals("DOCK " + customer.getID(), deliveryPoint.getCode() + " " + deliveryPoint.getCustomer().getID());
		});
	}

	/**
	 * The predefined contact notes' menu item: two notes added take the sequence numbers 1 and 2 with their texts, and
	 * moving the first one down in the refreshed grid swaps them.
	 */
	@Test
	void predefinedContactNotesTakeTheNextSequenceNumbersAndMoveDown() throws Exception {
		FormDriver.fromMenu(server, install, "PredefinedContactNotes", form -> {
			JABSTablePanel table = (JABSTablePanel) form;
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			for (String note : new String[] { "Door locked", "Nobody present" }) {
				edt(() -> {
					dialog.actionAdd();
					((obvatia.swing.JABSDescriptionField) field(dialog.getPresentationObjectGeneric(), "txtDescription")).setText(note);
					return null;
				});
				DataEntryDriver.save(dialog);
			}
			assertEquals("1 Door locked, 2 Nobody present", notes());
			edt(() -> {
				dialog.actionClose();
				table.actionRefreshGrid();
				table.getTable().setRowSelectionInterval(0, 0);
				((javax.swing.AbstractButton) field(table, "btnDown")).doClick();
				return null;
			});
		});
		assertEquals("1 Nobody present, 2 Door locked", notes());
	}

	/** The communication methods' menu item: a method added there takes the number after the seeded ORDER (1) from its sequence. */
	@Test
	void communicationMethodIsAddedFromItsMenuItemAfterTheSeededOne() throws Exception {
		FormDriver.fromMenu(server, install, "CommunicationMethod", form -> {
			JABSTablePanel table = (JABSTablePanel) form;
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			edt(() -> {
				((obvatia.swing.JABSStringTextField) field(dialog.getPresentationObjectGeneric(), "txtCode")).setText("MAIL");
				((obvatia.swing.JABSDescriptionField) field(dialog.getPresentationObjectGeneric(), "txtDescription")).setText("By e-mail");
				return null;
			});
			DataEntryDriver.save(dialog);
		});
		assertEquals("1 ORDER, 2 MAIL", server.query("select COMMUNICATIONMETHOD_ID, CODE from COMMUNICATIONMETHOD order by 1"));
	}

	private static String notes() throws Exception {
		return server.query("select N.SEQUENCENUMBER, D.DESCRIPTION from PREDEFINEDCONTACTNOTES N join PREDEFINEDCONTACTNOTES_DESC D "
				+ "on D.PREDEFINEDCONTACTNOTES_ID = N.PREDEFINEDCONTACTNOTES_ID order by N.SEQUENCENUMBER");
	}

	/** The benchmark categories' menu item opens their table: a category added there is found in it again. */
	@Test
	void benchmarkCategoryIsAddedFromItsMenuItemAndFoundInItsTable() throws Exception {
		FormDriver.fromMenu(server, install, "BenchmarkCategory", form -> {
			JABSTablePanel table = (JABSTablePanel) form;
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			edt(() -> {
				((obvatia.swing.JABSStringTextField) field(dialog.getPresentationObjectGeneric(), "txtCode")).setText("ICU");
				((obvatia.swing.JABSDescriptionField) field(dialog.getPresentationObjectGeneric(), "txtDescription")).setText("Intensive care");
				return null;
			});
			DataEntryDriver.save(dialog);
			DataEntryDriver.modify(table, "Intensive care", dialog, () -> assertEquals("ICU",
					((obvatia.swing.JABSStringTextField) DataEntryDriver.field(dialog.getPresentationObjectGeneric(), "txtCode")).getText()));
		});
		assertEquals("ICU Intensive care", server.query("select CODE, DESCRIPTION from BENCHMARKCATEGORY"));
	}

	/** The contact person functions' menu item opens their table: a function added there is found in it again. */
	@Test
	void contactPersonFunctionIsAddedFromItsMenuItemAndFoundInItsTable() throws Exception {
		FormDriver.fromMenu(server, install, "ContactPersonFunction", form -> {
			JABSTablePanel table = (JABSTablePanel) form;
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			edt(() -> {
				((obvatia.swing.JABSStringTextField) field(dialog.getPresentationObjectGeneric(), "txtCode")).setText("CEO");
				((obvatia.swing.JABSDescriptionField) field(dialog.getPresentationObjectGeneric(), "txtDescription")).setText("Director");
				return null;
			});
			DataEntryDriver.save(dialog);
			DataEntryDriver.modify(table, "CEO", dialog, () -> assertEquals("Director",
					((obvatia.swing.JABSDescriptionField) DataEntryDriver.field(dialog.getPresentationObjectGeneric(), "txtDescription")).getText()));
		});
		assertEquals("CEO Director", server.query("select F.CODE, D.DESCRIPTION from CONTACTPERSONFUNCTION F, CONTACTPERSONFUNCTION_DESC D "
				+ "where D.CONTACTPERSONFUNCTION_ID = F.CONTACTPERSONFUNCTION_ID and F.CODE = 'CEO'"));
	}

	/**
	 * The web users' menu item opens their table: a web user added there gets a customer in its customers' table, and
	 * opened again from the list it shows that customer.
	 */
	@Test
	void webUserIsAddedFromItsMenuItemWithACustomerAndFoundInItsTable() throws Exception {
		FormDriver.fromMenu(server, install, "WebUser", form -> {
			JABSTablePanel table = (JABSTablePanel) form;
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			JWebUser user = (JWebUser) dialog.getPresentationObjectGeneric();
			edt(() -> {
				user.txtLoginName.setText("north.web");
				user.cmbLanguage.setSelectedIndex(0);
				return null;
			});
			// a new web user needs a password
			DataEntryDriver.refusedSave(dialog);
			edt(() -> {
				user.txtPassword.setText("secret");
				return null;
			});
			DataEntryDriver.save(dialog);
			JDataEntryDialog link = DataEntryDriver.openAdd(user.customersTable);
			edt(() -> {
				((JABSCustomerSearchField) field(link.getPresentationObjectGeneric(), "srfCustomer")).returnToField(customer);
				return null;
			});
			DataEntryDriver.save(link);
			DataEntryDriver.modify(table, "4711 Hospital North", dialog, () -> assertEquals(1, user.customersTable.getTable().getRowCount()));
		});
		assertEquals("north.web Y " + customer.getID(), server.query("select W.LOGINNAME, W.ACTIVE, C.CUSTOMER_ID from WEBUSER W, WEBUSERCUSTOMER C "
				+ "where C.WEBUSER_ID = W.WEBUSER_ID"));
	}

	/**
	 * The contracts of a customer, from the contract customer menu item: the contract selected shows its price lists,
	 * and the customer's contract is ended there.
	 */
	@Test
	void customersContractShowsItsPriceListsAndIsEnded() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("merge into CONTRACTTYPE (CONTRACTTYPE_ID, CODE, DESCRIPTION) key (CONTRACTTYPE_ID) values (1, 'RENT', 'Rental')");
			st.execute("insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CUSTOMER_LINK_ID, STATUS_ID, CONTRACTTYPE_ID, OWNER, CATEGORY, STARTDATE, "
					+ "ENDDATE, TERMINATIONDATE) values (904, 'C904', 'Mats', " + customer.getID() + ", 1801, 1, '1', 1, DATE '2020-01-01', "
					+ "DATE '2099-12-31', DATE '2099-12-31')");
			st.execute("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (905, 904, "
					+ customer.getID() + ", DATE '2020-01-01', DATE '2099-12-31')");
		}
		FormDriver.fromMenu(server, install, "ContractCustomer", form -> {
			ContractCustomerTable table = (ContractCustomerTable) form;
			JDataEntryDialog prices = contractForm(table, "btnPriceLists");
			assertEquals("C904 - Mats", ((obvatia.swing.JABSRedisplayField) field(prices.getPresentationObjectGeneric(), "txtContract")).getText());
			JDataEntryDialog end = contractForm(table, "btnRemove");
			edt(() -> {
				((obvatia.swing.JABSDateField) field(end.getPresentationObjectGeneric(), "dfEndDate")).setDate(java.sql.Date.valueOf("2098-12-31"));
				return null;
			});
			DataEntryDriver.save(end);
		});
		assertEquals("2098-12-31", server.query("select to_char(ENDDATE, 'YYYY-MM-DD') from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = 905"));
	}

	/** Chooses the test's customer in the contracts' table, selects its contract and presses the button: @return the dialog shown */
	static JDataEntryDialog contractForm(ContractCustomerTable table, String button) throws Exception {
		ArrayList<Window> open = new ArrayList<Window>();
		edt(() -> {
			((JABSCustomerSearchField) field(table, "srfCustomer")).returnToField(customer);
			table.getTable().setRowSelectionInterval(0, 0);
			for (Window w : Window.getWindows())
				if (w.isShowing())
					open.add(w);
			((javax.swing.AbstractButton) field(table, button)).doClick();
			return null;
		});
		for (Window w : Window.getWindows())
			if (w instanceof JDataEntryDialog && w.isShowing() && !open.contains(w))
				return (JDataEntryDialog) w;
		throw new AssertionError("no data entry dialog shown");
	}

	/**
	 * A budget definition of the customer chosen in the budget form's header, used for invoicing, with an invoice line type
	 * in its grid: opened again, it shows both.
	 */
	@Test
	void budgetDefinitionKeepsItsInvoiceLineTypesAndItsUseForInvoicing() throws Exception {
		Customer budgeted = new Customer();
		budgeted.setNumber(9901);
		budgeted.setName("Budget Hospital");
		budgeted.setActive(true);
		budgeted.setDefaultBU(new BusinessUnit(1));
		budgeted.setCurrency(new obvatia.bl.customer.Currency(1));
		budgeted.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(budgeted));
		CustomerBudgetDefinitionFormPresObject form = edt(() -> {
			CustomerBudgetDefinitionFormPresObject f = new CustomerBudgetDefinitionFormPresObject();
			((JABSCustomerSearchField) field(f, "srfCustomer")).returnToField(budgeted);
			return f;
		});
		JABSTablePanel table = (JABSTablePanel) field(form, "customerBudgetDefinitionTable");
		JDataEntryDialog dialog = add(table, false);
		JCustomerBudgetDefinition jpo = (JCustomerBudgetDefinition) dialog.getPresentationObjectGeneric();
		assertTrue(edt(() -> {
			jpo.txtCode.setText("B1");
			jpo.txtDescription.setText("Linen 2027");
			jpo.dfStartDate.setDate(java.sql.Date.valueOf("2027-01-01"));
			jpo.dfEndDate.setDate(java.sql.Date.valueOf("2027-12-31"));
			jpo.cbUsedForInvoicing.setSelected(true);
			// the wash line type (2), as the line types' picker hands it to the grid
			obvatia.bl.customer.CustomerBudgetInvLineType wash = new obvatia.bl.customer.CustomerBudgetInvLineType();
			wash.setCustomerBudgetDefinition((obvatia.bl.customer.CustomerBudgetDefinition) jpo.getCurrentObject());
			wash.setInvoiceLineType(ProxyAppServer.getInstance().getBillingMgr().genericLoad(2, obvatia.bl.billing.InvoiceLineType.class));
			jpo.invoiceLineTypesTable.getTableModel().setDataArray(new ArrayList<Object>(java.util.List.of(wash)));
			return dialog.actionSave();
		}));
		JCustomerBudgetDefinition again = (JCustomerBudgetDefinition) modify(table, 0, "B1").getPresentationObjectGeneric();
		assertEquals("true 2", again.cbUsedForInvoicing.isSelected() + " " + again.invoiceLineTypesTable.getTableModel().getValueAt(0, 0));
		edt(() -> {
			closeDialogs();
			return null;
		});
	}

	/**
	 * The line types' picker of a new budget definition offers the plant's sales and repair line types for the period entered,
	 * the repairs too, as the customer's definition that budgets them covers another year.
	 */
	@Test
	void lineTypePickerOfANewBudgetDefinitionOffersTheLineTypesFreeInItsPeriod() throws Exception {
		Customer budgeted = new Customer();
		budgeted.setNumber(9902);
		budgeted.setName("Budget Clinic");
		budgeted.setDefaultBU(new BusinessUnit(1));
		budgeted.setCurrency(new obvatia.bl.customer.Currency(1));
		budgeted.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(budgeted));
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into PLANTINVOICELINETYPE (INVOICELINETYPE_ID, PLANT_ID) values (5, 1), (6, 1)");
			stmt.execute("insert into CUSTOMERBUDGETDEFINITION (CUSTOMERBUDGETDEFINITION_ID, CODE, STARTDATE, ENDDATE, CUSTOMER_ID) values "
					+ "(990, 'OLD', DATE '2026-01-01', DATE '2026-12-31', " + budgeted.getID() + ")");
			stmt.execute("insert into CUSTOMERBUDGETINVLINETYPE (INVOICELINETYPE_ID, CUSTOMERBUDGETDEFINITION_ID) values (6, 990)");
		}
		CustomerBudgetDefinitionFormPresObject form = edt(() -> {
			CustomerBudgetDefinitionFormPresObject f = new CustomerBudgetDefinitionFormPresObject();
			((JABSCustomerSearchField) field(f, "srfCustomer")).returnToField(budgeted);
			return f;
		});
		JCustomerBudgetDefinition jpo = (JCustomerBudgetDefinition) add((JABSTablePanel) field(form, "customerBudgetDefinitionTable"), false)
				.getPresentationObjectGeneric();
		JABSAvailableOptions picker = edt(() -> {
			jpo.dfStartDate.setDate(java.sql.Date.valueOf("2027-01-01"));
			jpo.dfEndDate.setDate(java.sql.Date.valueOf("2027-12-31"));
			jpo.invoiceLineTypesTable.actionAdd();
			return (JABSAvailableOptions) field(jpo.invoiceLineTypesTable, "jABSAvailableOptions");
		});
		assertEquals("[5, 6]", picker.getTableModelAvailable().getDataArray().stream().map(t -> ((obvatia.bl.billing.InvoiceLineType) t).getType()).toList().toString());
		// a line type new to the grid gets a new row, not a stored row's id
		assertEquals(-1, picker.selectedObject2TableObject((obvatia.bl.PersistentObject) picker.getTableModelAvailable().getDataArray().get(0)).getID());
		edt(() -> {
			picker.actionCancel();
			closeDialogs();
			return null;
		});
	}

	/** An adjustment entered in the inventory count after a box is ticked is kept when the grid shows the line again. */
	@Test
	void inventoryCountKeepsAnAdjustmentEnteredAfterABoxIsTicked() throws Exception {
		assertEquals(3L, edt(() -> {
			JCustomerInventoryCount form = new JCustomerInventoryCount();
			obvatia.bl.customer.CustomerInventoryCount line = new obvatia.bl.customer.CustomerInventoryCount();
			line.setAction(2);
			line.setActionInCombo(2);
			line.setCirculatingQty(10);
			line.setCount(8);
			line.setPickUpQty(new ArrayList<Object>(java.util.List.of(0L, 0L, 0L, 0L, 0L)));
			form.table.populate(new ArrayList<Object>(java.util.List.of(line)));
			form.actionCheckBox();
			// the grid shows the line, then the user enters the adjustment
			form.table.getTableModel().getValueAt(0, 22);
			form.table.getTableModel().setValueAt(3L, 0, 22);
			return form.table.getTableModel().getValueAt(0, 22);
		}));
	}

	/** The cover page info closed by its window with unsaved changes stays open when the user answers Cancel. */
	@Test
	void coverPageInfoClosedByItsWindowStaysOpenOnCancel() throws Exception {
		FormDriver.fromMenu(server, install, "Customer", form -> {
			JCustomer jpo = (JCustomer) add((CustomerTable) form).getPresentationObjectGeneric();
			CustomerCoverPageDialog cover = edt(() -> {
				jpo.actionCoverPageAddress();
				CustomerCoverPageDialog c = shown(CustomerCoverPageDialog.class);
				c.mainPanel.setSomethingChanged(true);
				return c;
			});
			assertTrue(closeCancelled(cover));
			edt(() -> {
				cover.mainPanel.setSomethingChanged(false);
				cover.dispose();
				closeDialogs();
				return null;
			});
		});
	}

	/** Closes the window from its frame and answers Cancel to the prompt: @return whether the window still shows */
	static boolean closeCancelled(Window window) throws Exception {
		SwingUtilities.invokeLater(() -> window.dispatchEvent(new java.awt.event.WindowEvent(window, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		JOptionPane confirm = waitForPane();
		SwingUtilities.invokeAndWait(() -> confirm.setValue(JOptionPane.CANCEL_OPTION));
		return edt(window::isShowing);
	}

	/** The copy from a price list made for a frame alone, without a table, is cancelled. */
	@Test
	void copyFromPriceListWithoutATableIsCancelled() throws Exception {
		FormDriver.fromMenu(server, install, "Customer", form -> edt(() -> {
			new CopyFromPriceListForm(null).actionCancel();
			return null;
		}));
	}

	/**
	 * A survey type added in the survey types' table with a question category and a question of it in its tabs keeps the frequency
	 * of its surveys, whether it is active and added to new customers, the category and the question with its category and
	 * options when it is opened again.
	 */
	@Test
	void surveyTypeKeepsItsFrequencyQuestionCategoriesAndQuestions() throws Exception {
		SurveyTypeTable table = edt(() -> new SurveyTypeTable(null));
		JDataEntryDialog dialog = add(table);
		JSurveyType jpo = (JSurveyType) dialog.getPresentationObjectGeneric();
		edt(() -> {
			jpo.txtCode.setText("ST1");
			jpo.txtDescription.setText("Service quality");
			jpo.spFrequency.setIntValue(13);
			// added to new customers once it is active
			jpo.cbAutoAddNewCustomer.setSelected(true);
			return null;
		});
		JDataEntryDialog category = add(jpo.categoriesTable, false);
		edt(() -> {
			((obvatia.swing.JABSStringTextField) field(category.getPresentationObjectGeneric(), "txtDescription")).setText("Cleanliness");
			return category.actionSave();
		});
		JDataEntryDialog question = add(jpo.questionsTable, false);
		JSurveyTypeQuestion q = (JSurveyTypeQuestion) question.getPresentationObjectGeneric();
		edt(() -> {
			q.spNumber.setIntValue(1);
			q.txtDescription.setText("Are the garments clean?");
			q.cmbCategory.setSelectedIndex(0);
			q.txtOptions[0].setText("Poor");
			q.txtOptions[4].setText("Excellent");
			return question.actionSave();
		});
		assertTrue(edt(dialog::actionSave));
		JSurveyType again = (JSurveyType) modify(table, 0, "ST1").getPresentationObjectGeneric();
		obvatia.bl.customer.SurveyTypeQuestion stored = (obvatia.bl.customer.SurveyTypeQuestion) again.questionsTable.getTableModel().getObjectAt(0);
		assertEquals("false true 13 Cleanliness Are the garments clean? Poor Cleanliness Excellent", again.cbActive.isSelected() + " "
				+ again.cbAutoAddNewCustomer.isSelected() + " " + again.spFrequency.getIntValue() + " "
				+ again.categoriesTable.getTableModel().getValueAt(0, 0) + " " + again.questionsTable.getTableModel().getValueAt(0, 0) + " "
				+ again.questionsTable.getTableModel().getValueAt(0, 1) + " " + stored.getSurveyTypeQuestionCategory().getDescription() + " " + stored.getOption5());
		edt(() -> {
			closeDialogs();
			return null;
		});
	}

	/**
	 * The survey types' menu item: a question category added before the survey type's first save is stored once, when the
	 * survey type is corrected and saved again in its open dialog.
	 */
	@Test
	void surveyTypeSavedAgainInItsOpenDialogKeepsOneCategory() throws Exception {
		FormDriver.fromMenu(server, install, "SurveyType", form -> {
			JDataEntryDialog dialog = DataEntryDriver.openAdd((SurveyTypeTable) form);
			JSurveyType jpo = (JSurveyType) dialog.getPresentationObjectGeneric();
			edt(() -> {
				jpo.txtCode.setText("ST2");
				jpo.txtDescription.setText("Delivery");
				return null;
			});
			JDataEntryDialog category = add(jpo.categoriesTable, false);
			edt(() -> {
				((obvatia.swing.JABSStringTextField) field(category.getPresentationObjectGeneric(), "txtDescription")).setText("Punctuality");
				return category.actionSave();
			});
			FormDriver.save(dialog);
			edt(() -> {
				jpo.txtDescription.setText("Deliveries");
				return null;
			});
			FormDriver.save(dialog);
		});
		assertEquals("Deliveries 1", server.query("select S.DESCRIPTION, count(*) from SURVEYTYPE S join SURVEYTYPEQUESTIONCATEGORY C "
				+ "on C.SURVEYTYPE_ID = S.SURVEYTYPE_ID where S.CODE = 'ST2' group by S.DESCRIPTION"));
	}

	/** A survey type's description corrected with Modify is shown in its grid, in the wide column that SurveyTypeTable gives it. */
	@Test
	void surveyTypesGridShowsTheCorrectedDescription() throws Exception {
		SurveyTypeTable table = edt(() -> new SurveyTypeTable(null));
		JDataEntryDialog dialog = add(table);
		JSurveyType jpo = (JSurveyType) dialog.getPresentationObjectGeneric();
		assertTrue(edt(() -> {
			jpo.txtCode.setText("ST3");
			jpo.txtDescription.setText("Delivery");
			return dialog.actionSave();
		}));
		JDataEntryDialog modify = modify(table, 0, "ST3");
		assertTrue(edt(() -> {
			((JSurveyType) modify.getPresentationObjectGeneric()).txtDescription.setText("Delivery times");
			return modify.actionSave();
		}));
		// the grid loaded again shows the correction
		modify(table, 1, "Delivery times");
		edt(() -> {
			closeDialogs();
			return null;
		});
	}

	/** The customer's prices form lists in its wash tab the wash price of the customer's product list line, with the line's product. */
	@Test
	void washPriceOfTheCustomersProductListLineIsListedInItsPricesForm() throws Exception {
		Customer priced = new Customer();
		priced.setNumber(9903);
		priced.setName("Priced Home");
		priced.setDefaultBU(new BusinessUnit(1));
		priced.setCurrency(new obvatia.bl.customer.Currency(1));
		priced.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(priced));
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE) "
					+ "values (7000, " + priced.getID() + ", 10, 10, 10, DATE '2020-01-01')");
			stmt.execute("insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE, PRICETYPE) values (7001, 7000, 1.5, DATE '2020-01-01', 1)");
		}
		// the wash tab chosen, then the customer
		JABSTablePanel washPrices = edt(() -> {
			PriceListPerCustomerForm form = new PriceListPerCustomerForm(null);
			((javax.swing.JTabbedPane) field(form.presentation, "pricesPanel")).setSelectedIndex(1);
			form.presentation.srfCustomer.setPersistentObject(priced);
			form.actionEnterPressed();
			return (JABSTablePanel) field(form.presentation, "customerWashPriceTable");
		});
		assertEquals("1 SHIRT 1.5", washPrices.getTable().getRowCount() + " " + washPrices.getTable().getValueAt(0, 0) + " " + washPrices.getTable().getValueAt(0, 4));
	}

	/** The cost specifications' menu item lists the cost specifications of the customer chosen in its header. */
	@Test
	void costSpecificationsOfTheCustomerChosenAreListed() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into CUSTOMERCOSTSPECIFICATION (CUSTOMERCOSTSPECIFICATION_ID, CODE, DESCRIPTION, CUSTOMER_ID, ACTIVE) values "
					+ "(SEQ_CUSTOMERCOSTSPECIFICATION.NEXTVAL, 'CS1', 'Theatre linen', " + customer.getID() + ", 'Y')");
		}
		FormDriver.fromMenu(server, install, "CostSpecPerCustomer", form -> {
			CostSpecPerCustomerTable table = (CostSpecPerCustomerTable) form;
			edt(() -> {
				table.srfCustomer.returnToField(customer);
				assertEquals(1, table.getTableModel().getRowCount());
				assertEquals("CS1 Theatre linen true", table.getTableModel().getValueAt(0, 0) + " " + table.getTableModel().getValueAt(0, 1) + " "
						+ table.getTableModel().getValueAt(0, 2));
				return null;
			});
		});
	}

	/**
	 * The price ratification's menu item lists the general prices that wait for their ratification (start date the
	 * system's last day), and a price ticked and confirmed there starts at its ratification start date.
	 */
	@Test
	void generalPriceWaitingForItsRatificationIsListedAndRatified() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, PRICETYPE, CODE, DESCRIPTION, ACTIVE, CURRENCY_ID) values (920, 1, 'W9', 'Wash 2027', 'Y', 1)");
			st.execute("insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PRICE, "
					+ "PRICETYPE, STARTDATE, RATIFICATIONSTARTDATE) values (921, 920, 10, 10, 10, 3.5, 1, DATE '2099-12-31', DATE '2027-02-01')");
		}
		try {
			FormDriver.fromMenu(server, install, "PriceRatification", form -> {
				GeneralPriceRatificationTable prices = ((PriceRatificationForm) form).presentation.generalPricesTable;
				edt(() -> {
					assertEquals("W9 SHIRT 3.5", prices.getTableModel().getValueAt(0, 2) + " " + prices.getTableModel().getValueAt(0, 11) + " "
							+ prices.getTableModel().getValueAt(0, 4));
					prices.getTableModel().setValueAt(Boolean.TRUE, 0, 0);
					prices.btnConfirm.doClick();
					return null;
				});
			});
			assertEquals("2027-02-01", server.query("select to_char(STARTDATE, 'YYYY-MM-DD') from GENERALWASHPRICE where GENERALWASHPRICE_ID = 921"));
		} finally {
			// the other tests find their own price lists alone
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from GENERALWASHPRICE where GENERALWASHPRICE_ID = 921");
				st.execute("delete from GENERALPRICELIST where GENERALPRICELIST_ID = 920");
			}
		}
	}

	/**
	 * The master agreements' menu item opens their form: an agreement added there for the customer, chosen again by its
	 * code, shows what was entered, and a change of it is kept in its history.
	 */
	@Test
	void masterAgreementIsAddedFromItsMenuItemAndChosenAgainByItsCode() throws Exception {
		FormDriver.fromMenu(server, install, "MasterAgreement", form -> {
			MasterAgreementForm agreements = (MasterAgreementForm) form;
			JMasterAgreement ma = (JMasterAgreement) agreements.getPresentationObject();
			edt(() -> {
				agreements.actionAdd();
				ma.srfMasterAgreement.setText("MA1");
				((obvatia.swing.JABSStringTextField) field(ma, "txtDescription")).setText("Frame agreement");
				((JABSCustomerSearchField) field(ma, "srfCustomer")).returnToField(customer);
				// the start date follows the sign date, the scheduled end the duration
				((obvatia.swing.JABSDateField) field(ma, "dfSignDate")).setDate(java.sql.Date.valueOf("2030-01-01"));
				((obvatia.swing.JABSSpinField) field(ma, "spDuration")).setIntValue(24);
				((obvatia.swing.JABSDateField) field(ma, "dfRenegotiationDate")).setDate(java.sql.Date.valueOf("2031-06-01"));
				return null;
			});
			assertTrue(DataEntryDriver.onEdt(agreements::actionSave));
			java.util.function.Supplier<Boolean> choose = () -> {
				try {
					obvatia.util.SelectionCriteria sc = new obvatia.util.SelectionCriteria();
					sc.addEqualCondition("CODE", "MA1");
					ma.srfMasterAgreement.setPersistentObject(null);
					ma.srfMasterAgreement.returnToField(ProxyAppServer.getInstance().getCustomerMgr().getAllMasterAgreementsForSearchFieldByCode(sc).get(0));
					return true;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			};
			DataEntryDriver.onEdt(choose);
			edt(() -> {
				assertEquals("Frame agreement", ((obvatia.swing.JABSStringTextField) field(ma, "txtDescription")).getText());
				assertEquals(customer, ((JABSCustomerSearchField) field(ma, "srfCustomer")).getPersistentObject());
				assertEquals(java.sql.Date.valueOf("2032-01-01"), ((obvatia.swing.JABSDateField) field(ma, "dfScheduledEndDate")).getSQLDate());
				agreements.actionModify();
				((obvatia.swing.JABSStringTextField) field(ma, "txtDescription")).setText("Frame agreement 2030");
				return null;
			});
			assertTrue(DataEntryDriver.onEdt(agreements::actionSave));
			DataEntryDriver.onEdt(choose);
			// the history tab shows the change: field, old and new value
			JABSTablePanel history = (JABSTablePanel) field(ma, "masterAgreementHistoryTable");
			FormDriver.selectRow(history, 2, "DESCRIPTION");
			assertEquals("Frame agreement 2030", edt(() -> history.getTableModel().getValueAt(history.getTable().convertViewRowToModelRow(history.getTable().getSelectedRow()), 4)));
		});
		assertEquals("MA1 Frame agreement 2030 " + customer.getID(), server.query("select CODE, DESCRIPTION, CUSTOMERLINK_ID from MASTERAGREEMENT"));
	}

	/**
	 * The postal codes' menu item opens their table: a postal code added there and opened again gets the sales employee
	 * of an activity, which it shows when it is opened once more.
	 */
	@Test
	void postalCodeGetsTheSalesEmployeeOfAnActivity() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (910, 'MATS', 'Y')");
			st.execute("insert into ACTIVITY_DESC (ACTIVITY_ID, LANGUAGE_ID, DESCRIPTION) values (910, 1, 'Mat rental')");
			st.execute("insert into EMPLOYEE (EMPLOYEE_ID, NAME, EMPLOYEENUMBER, PLANT_ID) values (911, 'Sales Smith', 17, 1)");
		}
		// the employee the search field finds
		obvatia.bl.plant.Employee smith = new obvatia.bl.plant.Employee(911);
		smith.setEmployeeNumber(17);
		smith.setName("Sales Smith");
		FormDriver.fromMenu(server, install, "PostalCodesPerCountry", form -> {
			PostalCodesPerCountryTable table = (PostalCodesPerCountryTable) form;
			edt(() -> {
				table.cmbCountry.setSelectedIndex(0);
				return null;
			});
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			JPostalCodesPerCountry postalCode = (JPostalCodesPerCountry) dialog.getPresentationObjectGeneric();
			edt(() -> {
				postalCode.txtPostalCode.setText("2100");
				return null;
			});
			DataEntryDriver.save(dialog);
			// opened again, the stored postal code takes activities
			DataEntryDriver.modify(table, "2100", dialog, () -> {
			});
			JDataEntryDialog activity = DataEntryDriver.openAdd(postalCode.activitiesTable);
			edt(() -> {
				((JComboBox<?>) field(activity.getPresentationObjectGeneric(), "cmbActivity")).setSelectedItem(new obvatia.bl.product.Activity(910));
				((obvatia.forms.plant.JABSEmployeeSearchField) field(activity.getPresentationObjectGeneric(), "srfSalesEmpl1")).returnToField(smith);
				return null;
			});
			DataEntryDriver.save(activity);
			DataEntryDriver.modify(table, "2100", dialog, () -> {
				assertEquals(1, postalCode.activitiesTable.getTableModel().getRowCount());
				assertEquals("MATS", postalCode.activitiesTable.getTableModel().getValueAt(0, 0));
				assertEquals("Sales Smith", postalCode.activitiesTable.getTableModel().getValueAt(0, 2));
			});
		});
		assertEquals("2100 910 911", server.query("select P.POSTALCODE, A.ACTIVITY_ID, A.SALESEMPLOYEE1_ID from POSTALCODE P, POSTALCODEACTIVITIES A "
				+ "where A.POSTALCODE_ID = P.POSTALCODE_ID"));
	}

	/** The postal code definitions' menu item: a definition added for the country chosen is listed there. */
	@Test
	void postalCodeDefinitionOfTheCountryChosenIsListed() throws Exception {
		FormDriver.fromMenu(server, install, "PostalCodeDefinitionsPerCountryDialog", form -> {
			PostalCodeDefinitionsPerCountryTable table = (PostalCodeDefinitionsPerCountryTable) field(form, "postalCodeDefinitionsPerCountryTable");
			edt(() -> {
				table.cmbCountry.setSelectedItem(new obvatia.bl.customer.Country(1));
				return null;
			});
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			JPostalCodeDefinitionPerCountry definition = (JPostalCodeDefinitionPerCountry) dialog.getPresentationObjectGeneric();
			edt(() -> {
				definition.txtDefinitionID.setValue(2);
				definition.spPostalCodeLength.setIntValue(6);
				definition.txtPostalCodeFormat.setText("####@@");
				definition.cbDefaultFormattingMask.setSelected(true);
				return null;
			});
			DataEntryDriver.save(dialog);
			assertEquals("2 6 ####@@ true", edt(() -> {
				table.populate();
				return table.getTableModel().getValueAt(0, 0) + " " + table.getTableModel().getValueAt(0, 1) + " " + table.getTableModel().getValueAt(0, 2)
						+ " " + table.getTableModel().getValueAt(0, 3);
			}));
		});
		assertEquals("1 2 6", server.query("select COUNTRY_ID, DEFINITIONID, PCLENGTH from POSTALCODEDEFINITION"));
	}

	/** The first delivery schemes' menu item: a scheme added with two splits of 100 % in all is stored with them and shows them again. */
	@Test
	void firstDeliverySchemeIsAddedWithItsSplits() throws Exception {
		FormDriver.fromMenu(server, install, "FirstDeliveryScheme", form -> {
			FirstDeliverySchemeTable table = (FirstDeliverySchemeTable) form;
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			JFirstDeliveryScheme scheme = (JFirstDeliveryScheme) dialog.getPresentationObjectGeneric();
			FirstDeliverySchemeSplitTable splits = (FirstDeliverySchemeSplitTable) field(scheme, "deliverySplitsTable");
			edt(() -> {
				((JTextComponent) field(scheme, "txtCode")).setText("HALF");
				((JTextComponent) field(scheme, "txtDescription")).setText("Two halves");
				ArrayList<FirstDeliverySchemeSplit> rows = new ArrayList<FirstDeliverySchemeSplit>();
				for (int i = 1; i <= 2; i++) {
					FirstDeliverySchemeSplit split = new FirstDeliverySchemeSplit();
					split.setSequenceNumber((short) i);
					split.setPercentage(50);
					rows.add(split);
				}
				splits.getTableModel().setDataArray(rows);
				return null;
			});
			assertTrue(DataEntryDriver.save(dialog));
			DataEntryDriver.modify(table, "HALF", dialog, () -> assertEquals(2, splits.getTableModel().getRowCount()));
		});
		assertEquals("1 50, 2 50", server.query("select S.SEQUENCENUMBER, S.PERCENTAGE from FIRSTDELIVERYSCHEMESPLIT S, FIRSTDELIVERYSCHEME F "
				+ "where F.FIRSTDELIVERYSCHEME_ID = S.FIRSTDELIVERYSCHEME_ID and F.CODE = 'HALF' order by S.SEQUENCENUMBER"));
	}

	/**
	 * The postal codes' menu item: Add stays off while no country is chosen, after the grid's load and after a refresh
	 * (F5), is on once a country is chosen, and off again when the country is taken away (the rows and their selection
	 * go).
	 */
	@Test
	void postalCodesAreAddedOnlyForAChosenCountry() throws Exception {
		FormDriver.fromMenu(server, install, "PostalCodesPerCountry", form -> {
			PostalCodesPerCountryTable table = (PostalCodesPerCountryTable) form;
			javax.swing.JButton add = table.getButtonForOption(JABSTablePanel.CONFIG_ADD);
			assertFalse(edt(add::isEnabled));
			edt(() -> {
				table.actionRefreshGrid();
				return null;
			});
			assertFalse(edt(add::isEnabled));
			edt(() -> {
				table.cmbCountry.setSelectedIndex(0);
				return null;
			});
			assertTrue(edt(add::isEnabled));
			edt(() -> {
				table.cmbCountry.setSelectedItem(null);
				table.actionRefreshGrid();
				return null;
			});
			assertFalse(edt(add::isEnabled));
		});
	}

	/** The countries' menu item: a country saved in its dialog, corrected there and saved again, shows the correction in the grid. */
	@Test
	void countryIsCorrectedAndSavedAgainInItsOpenDialog() throws Exception {
		FormDriver.fromMenu(server, install, "Country", form -> {
			JDataEntryDialog dialog = newCountry((CountryTable) form, "BE", "Belgum");
			edt(() -> {
				((JCountry) dialog.getPresentationObjectGeneric()).txtDescription.setText("Belgium");
				return null;
			});
			FormDriver.save(dialog);
			FormDriver.selectRow((CountryTable) form, 1, "Belgium");
		});
		assertEquals("Belgium", server.query("select DESCRIPTION from COUNTRY where CODE = 'BE'"));
	}

	/** A country that another session changed after its save in the open dialog is refused there, and keeps that change. */
	@Test
	void countryChangedMeanwhileByAnotherSessionIsRefused() throws Exception {
		FormDriver.fromMenu(server, install, "Country", form -> {
			JDataEntryDialog dialog = newCountry((CountryTable) form, "LU", "Lux");
			server.db.createStatement().execute("update COUNTRY set DESCRIPTION = 'Luxembourg', TIMESTAMP = TIMESTAMP '2030-01-01 00:00:00' where CODE = 'LU'");
			edt(() -> {
				((JCountry) dialog.getPresentationObjectGeneric()).txtDescription.setText("Luxemburg");
				return null;
			});
			AssertionError refused = assertThrows(AssertionError.class, () -> FormDriver.save(dialog));
			assertTrue(refused.getMessage().contains("The record cannot be saved"), refused.getMessage());
		});
		assertEquals("Luxembourg", server.query("select DESCRIPTION from COUNTRY where CODE = 'LU'"));
	}

	/** @return the dialog of the countries' grid in which a new country was saved, open on it */
	private static JDataEntryDialog newCountry(CountryTable table, String code, String description) throws Exception {
		JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
		edt(() -> {
			((JCountry) dialog.getPresentationObjectGeneric()).txtCode.setText(code);
			((JCountry) dialog.getPresentationObjectGeneric()).txtDescription.setText(description);
			return null;
		});
		FormDriver.save(dialog);
		return dialog;
	}

	/**
	 * The product lists' menu item: a line added for the customer with its mat ordering info saves both; the stored
	 * line gets a period of fixed wearers, and opened again from the list it shows both.
	 */
	@Test
	void productListLineIsAddedWithItsMatOrderingInfoAndGetsFixedWearers() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, DEFAULTQUALITYGRADE, NEWGARMENT, DEFECTITEM) values (912, 'NEW', 1, 'Y', 'Y', 'N')");
			st.execute("insert into SUPPLIER (SUPPLIER_ID, NAME, SUPPLIERNUMBER, FINEXPORT, CURRENCY_ID, COUNTRY_ID) values (913, 'Mat Works', 913, 'N', 1, 1)");
			// the product lists show the customer's currency
			st.execute("update CUSTOMER set CURRENCY_ID = 1 where CUSTOMER_ID = " + customer.getID());
		}
		obvatia.bl.product.Product shirt = new obvatia.bl.product.Product(10);
		shirt.setCode("SHIRT");
		FormDriver.fromMenu(server, install, "ProductListPerCustomer", form -> {
			ProductListPerCustomerForm lists = (ProductListPerCustomerForm) form;
			ProductListPerCustomersTable lines = lists.presentation.plpcTable;
			edt(() -> {
				lists.presentation.srfCustomer.setPersistentObject(customer);
				lists.actionEnterPressed();
				return null;
			});
			JDataEntryDialog dialog = DataEntryDriver.openAdd(lines);
			JProductListPerCustomer line = (JProductListPerCustomer) dialog.getPresentationObjectGeneric();
			JDataEntryDialog mat = edt(() -> {
				line.srfProduct.returnToField(shirt);
				line.cmbSizeDefinition.setSelectedItem(new obvatia.bl.product.SizeDefinition(10));
				line.cmbFinishingMethod.setSelectedItem(new obvatia.bl.product.FinishingMethod(10));
				// a new line's fixed wearers are written at once: they wait until the line is stored
				assertFalse(line.btnFixedWearers.isEnabled());
				line.btnMatOrderingInfo.doClick();
				JABSPresentationObjectGeneric<?> info = line.matOrderingInfoDialog.getPresentationObjectGeneric();
				((JComboBox<?>) field(info, "cmbGrade")).setSelectedItem(new obvatia.bl.garment.QualityGrade(912));
				((JComboBox<?>) field(info, "cmbSupplier")).setSelectedItem(new obvatia.bl.product.Supplier(913));
				((obvatia.swing.JABSStringTextField) field(info, "txtBorderMaterial")).setText("Rubber");
				return line.matOrderingInfoDialog;
			});
			// kept by its dialog until the line is saved
			DataEntryDriver.save(mat);
			assertEquals("0", server.query("select count(*) from MATORDERINGINFO"));
			DataEntryDriver.save(dialog);
			PlpcFixedWearersTable fixedWearers = edt(() -> {
				line.btnFixedWearers.doClick();
				for (Window w : Window.getWindows())
					if (w.isShowing())
						for (Component c : components((Container) w, new ArrayList<Component>()))
							if (c instanceof PlpcFixedWearersTable)
								return (PlpcFixedWearersTable) c;
				throw new AssertionError("no fixed wearers shown");
			});
			JDataEntryDialog period = DataEntryDriver.openAdd(fixedWearers);
			edt(() -> {
				JABSPresentationObjectGeneric<?> wearers = period.getPresentationObjectGeneric();
				((JComboBox<?>) field(wearers, "cmbCostCenter")).setSelectedItem(costCenter);
				((obvatia.swing.JABSSpinField) field(wearers, "spNoOfWearers")).setIntValue(5);
				((obvatia.swing.JABSSpinField) field(wearers, "spNoOfChanges")).setIntValue(2);
				return null;
			});
			DataEntryDriver.save(period);
			DataEntryDriver.modify(lines, "SHIRT", dialog, () -> {
				assertEquals(1, line.getParentPLPC().getAllPlpcFixedWearers().size());
				line.btnMatOrderingInfo.doClick();
				assertEquals("Rubber", DataEntryDriver.<obvatia.swing.JABSStringTextField> field(line.matOrderingInfoDialog.getPresentationObjectGeneric(),
						"txtBorderMaterial").getText());
			});
		});
		assertEquals("Rubber 912 913", server.query("select M.BORDERMATERIAL, M.QUALITYGRADE_ID, M.SUPPLIER_ID from MATORDERINGINFO M, PRODUCTLISTPERCUSTOMER P "
				+ "where M.PRODUCTLISTPERCUSTOMER_ID = P.PRODUCTLISTPERCUSTOMER_ID and P.CUSTOMER_ID = " + customer.getID()));
		assertEquals("5 2 " + costCenter.getID(), server.query("select F.NROFWEARERS, F.NROFCHANGES, F.COSTCENTER_ID from PLPCFIXEDWEARERS F, "
				+ "PRODUCTLISTPERCUSTOMER P where F.PRODUCTLISTPERCUSTOMER_ID = P.PRODUCTLISTPERCUSTOMER_ID and P.CUSTOMER_ID = " + customer.getID()));
	}

	/**
	 * A stored product list line shows its circulating inventory per distribution point (department, distribution
	 * point, rental quantity) and their sum.
	 */
	@Test
	void productListLineShowsItsRentalQuantitiesPerDistributionPointAndTheirSum() throws Exception {
		Department wards = new Department();
		wards.setCustomer(customer);
		wards.setNumber(96);
		wards.setDescription("Wards");
		wards.setActive(true);
		wards.setCostCenter(costCenter);
		wards.setDistributionPoints(new ArrayList<DistributionPoint>());
		DeliveryPoint dock = new DeliveryPoint(Long.parseLong(server.query("select DELIVERYPOINT_ID from DELIVERYPOINT where CODE = 'DOCK'")));
		for (String description : new String[] { "Theatre", "Recovery" }) {
			DistributionPoint dp = new DistributionPoint();
			dp.setDistributionPointNumber(wards.getDistributionPoints().size() + 1);
			dp.setDescription(description);
			dp.setActive(true);
			dp.setCostCenter(costCenter);
			dp.setDeliveryPoint(dock);
			dp.setDbFlag('I');
			wards.getDistributionPoints().add(dp);
		}
		wards.setID(ProxyAppServer.getInstance().getCustomerMgr().addDepartment(wards));
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into PRODUCT (PRODUCT_ID, CODE, PARENTPRODUCT_ID, MODEL, ACTIVE, " + PRODUCT + ") values (11, 'TROUSERS', 11, 'N', 'Y', 10, 10, 'N', 'N', 'N')");
			st.execute("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (11, 10, 1, 'Y')");
			st.execute("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (11, 10)");
			st.execute("update CUSTOMER set CURRENCY_ID = 1 where CUSTOMER_ID = " + customer.getID());
			st.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
					+ "FINISHINGMETHOD_ID, COUNTSEQUENCE, HOLIDAYUSAGEFACTOR, ORDERINGMETHOD) select 962 + DISTRIBUTIONPOINTNUMBER, DISTRIBUTIONPOINT_ID, 11, 10, 10, "
					+ "DISTRIBUTIONPOINTNUMBER, 0, 0 from DISTRIBUTIONPOINT where DEPARTMENT_ID = " + wards.getID());
			st.execute("insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY, ADJUSTMENTDATE) values "
					+ "(965, 963, 4, SYSDATE - 1), (966, 964, 6, SYSDATE - 1)");
		}
		obvatia.bl.product.Product trousers = new obvatia.bl.product.Product(11);
		trousers.setCode("TROUSERS");
		FormDriver.fromMenu(server, install, "ProductListPerCustomer", form -> {
			ProductListPerCustomerForm lists = (ProductListPerCustomerForm) form;
			ProductListPerCustomersTable lines = lists.presentation.plpcTable;
			edt(() -> {
				lists.presentation.srfCustomer.setPersistentObject(customer);
				lists.actionEnterPressed();
				return null;
			});
			JDataEntryDialog dialog = DataEntryDriver.openAdd(lines);
			JProductListPerCustomer line = (JProductListPerCustomer) dialog.getPresentationObjectGeneric();
			edt(() -> {
				line.srfProduct.returnToField(trousers);
				line.cmbSizeDefinition.setSelectedItem(new obvatia.bl.product.SizeDefinition(10));
				line.cmbFinishingMethod.setSelectedItem(new obvatia.bl.product.FinishingMethod(10));
				return null;
			});
			DataEntryDriver.save(dialog);
			DataEntryDriver.modify(lines, "TROUSERS", dialog, () -> {
				JABSRentalQtysField circulating = line.getDfCircInventory1();
				circulating.openDialog();
				assertEquals("10", circulating.getText());
				obvatia.swing.JABSTable rows = circulating.getRentalQtysTable().getTable();
				ArrayList<String> shown = new ArrayList<String>();
				for (int row = 0; row < rows.getRowCount(); row++) {
					StringBuilder cells = new StringBuilder();
					for (int col = 0; col < rows.getColumnCount(); col++)
						cells.append(col == 0 ? "" : " ").append(rows.getValueAt(row, col));
					shown.add(cells.toString());
				}
				java.util.Collections.sort(shown);
				// department, distribution point, count sequence, rental quantity, free of charge quantity
				assertEquals("[96 Wards 1 Theatre 1 4 0, 96 Wards 2 Recovery 2 6 0]", shown.toString());
			});
		});
	}

	/**
	 * A stored product list line shows its standard delivery lines with their day amounts, here of the one consumption
	 * point its product stands at.
	 */
	@Test
	void productListLineShowsItsStandardDeliveryLines() throws Exception {
		Department ward = new Department();
		ward.setCustomer(customer);
		ward.setNumber(98);
		ward.setDescription("Ward 8");
		ward.setActive(true);
		ward.setCostCenter(costCenter);
		DistributionPoint dp = new DistributionPoint();
		dp.setDistributionPointNumber(1);
		dp.setDescription("Ward 8");
		dp.setActive(true);
		dp.setCostCenter(costCenter);
		dp.setDeliveryPoint(new DeliveryPoint(Long.parseLong(server.query("select DELIVERYPOINT_ID from DELIVERYPOINT where CODE = 'DOCK'"))));
		dp.setDbFlag('I');
		ward.setDistributionPoints(new ArrayList<DistributionPoint>(java.util.List.of(dp)));
		ward.setID(ProxyAppServer.getInstance().getCustomerMgr().addDepartment(ward));
		long dpID = Long.parseLong(server.query("select DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT where DEPARTMENT_ID = " + ward.getID()));
		product(12, "GOWN");
		FormDriver.fromMenu(server, install, "ProductListPerCustomer", form -> {
			ProductListPerCustomersTable lines = ((ProductListPerCustomerForm) form).presentation.plpcTable;
			JDataEntryDialog dialog = newLine((ProductListPerCustomerForm) form, 12, "GOWN");
			DataEntryDriver.save(dialog);
			String plpcID = server.query("select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where PRODUCT_ID = 12");
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
						+ "FINISHINGMETHOD_ID, COUNTSEQUENCE, HOLIDAYUSAGEFACTOR, ORDERINGMETHOD) values (982, " + dpID + ", 12, 10, 10, 1, 0, 0)");
				st.execute("insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (983, 1, " + dpID + ")");
				st.execute("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE, DATEINACTIVE, "
						+ "STANDARDDELIVERY_ID, FIXEDRENTQUANTITY, PRODUCTLISTPERCUSTOMER_ID, QTYFREEOFCHARGE, FREEQTYFREQUENCY, AVERAGEBASEDSTANDARD, RENEWAL) "
						+ "values (984, 982, SYSDATE - 7, DATE '2099-12-31', 983, 0, " + plpcID + ", 0, 0, 'N', 'N')");
				st.execute("insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT, PREVIOUSAMOUNT) values (984, 1, 4, 0), (984, 3, 6, 0)");
			}
			DataEntryDriver.modify(lines, "GOWN", dialog, () -> {
				SDLPerPLPDPTable deliveries = null;
				for (Component c : components(dialog, new ArrayList<Component>()))
					if (c instanceof SDLPerPLPDPTable && c.isVisible())
						deliveries = (SDLPerPLPDPTable) c;
				assertTrue(deliveries != null, "no standard delivery lines shown");
				ArrayList<Object> shown = new ArrayList<Object>();
				for (int col = 0; col < deliveries.getTable().getColumnCount(); col++)
					shown.add(deliveries.getTable().getValueAt(0, col));
				assertEquals(1, deliveries.getTable().getRowCount());
				// one consumption point (no columns of its own), no season or delivery scheme, Monday 4 and Wednesday 6, no flat charge
				assertEquals("[null, null, 4, null, 6, null, null, null, null]", shown.toString());
				// the line opened from there shows Wednesday's amount on Wednesday
				deliveries.getTable().setRowSelectionInterval(0, 0);
				deliveries.actionModify();
				obvatia.swing.JVerticalDayAmounts days = DataEntryDriver.field(
						((JDataEntryDialog) deliveries.getDataEntryFormIC()).getPresentationObjectGeneric(), "dayAmounts");
				assertEquals(6, days.spFields[2].getIntValue());
				((JDataEntryDialog) deliveries.getDataEntryFormIC()).actionClose();
			});
		});
	}

	/**
	 * A product list line's image care is chosen in the field of its form (repair and loss charges) and is shown again
	 * when the stored line is reopened.
	 */
	@Test
	void productListLineKeepsItsImageCare() throws Exception {
		product(13, "APRON");
		FormDriver.fromMenu(server, install, "ProductListPerCustomer", form -> {
			ProductListPerCustomerForm lists = (ProductListPerCustomerForm) form;
			JDataEntryDialog dialog = newLine(lists, 13, "APRON");
			JProductListPerCustomer line = (JProductListPerCustomer) dialog.getPresentationObjectGeneric();
			edt(() -> {
				assertEquals("Not charged", line.imageCareField.getText());
				line.imageCareField.openDialog();
				Object choices = field(line.imageCareField, "imageCarePanel");
				((javax.swing.AbstractButton) field(choices, "cbRepair")).doClick();
				((javax.swing.AbstractButton) field(choices, "cbLossCharges")).doClick();
				((javax.swing.AbstractButton) field(line.imageCareField, "btnOk")).doClick();
				return null;
			});
			DataEntryDriver.save(dialog);
			assertEquals("3", server.query("select IMAGECARE from PRODUCTLISTPERCUSTOMER where PRODUCT_ID = 13"));
			DataEntryDriver.modify(lists.presentation.plpcTable, "APRON", dialog, () -> assertEquals("For rep loss", line.imageCareField.getText()));
		});
	}

	/**
	 * The product list screen lists the customer's lines as the server reads them (ProductListPerCustomerPDHelper): a
	 * line saved from its form shows its product, size, finishing method and period when the screen is opened again.
	 */
	@Test
	void productListScreenListsTheLinesOfTheCustomer() throws Exception {
		product(14, "CAP");
		FormDriver.fromMenu(server, install, "ProductListPerCustomer", form -> {
			JDataEntryDialog dialog = newLine((ProductListPerCustomerForm) form, 14, "CAP");
			JProductListPerCustomer line = (JProductListPerCustomer) dialog.getPresentationObjectGeneric();
			edt(() -> {
				line.dfStartDate.setDate(java.sql.Date.valueOf("2024-03-01"));
				line.dfEndDate.setDate(java.sql.Date.valueOf("2099-12-31"));
				return null;
			});
			DataEntryDriver.save(dialog);
		});
		FormDriver.fromMenu(server, install, "ProductListPerCustomer", form -> {
			ProductListPerCustomerForm lists = (ProductListPerCustomerForm) form;
			String shown = edt(() -> {
				lists.presentation.srfCustomer.setPersistentObject(customer);
				lists.actionEnterPressed();
				javax.swing.table.TableModel rows = lists.presentation.plpcTable.getTableModel();
				for (int row = 0; row < rows.getRowCount(); row++)
					if ("CAP".equals(rows.getValueAt(row, 1)))
						return rows.getValueAt(row, 3) + " " + rows.getValueAt(row, 5) + " " + rows.getValueAt(row, 7) + " " + rows.getValueAt(row, 8);
				return "not listed";
			});
			// product, size, finishing method, start and end date
			assertEquals("M HANG 2024-03-01 2099-12-31", shown);
		});
	}

	/**
	 * A product saved from the product form with its colour is listed on the customer's product list screen, whose
	 * statement joins the product's colour.
	 */
	@Test
	void productSavedFromItsFormWithAColourIsListedOnTheProductListScreen() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			// an active group, as the form offers them
			st.execute("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID, ACTIVE) values (11, 'COATS', 10, 'Y')");
		}
		FormDriver.fromMenu(server, install, "Product", menuForm -> {
			obvatia.forms.product.ProductForm form = (obvatia.forms.product.ProductForm) menuForm;
			obvatia.forms.product.JProduct product = DataEntryDriver.field(form, "jProduct");
			edt(() -> {
				form.actionAdd();
				((javax.swing.text.JTextComponent) DataEntryDriver.field(product, "txtCode")).setText("COAT");
				((obvatia.swing.JABSComboBox) DataEntryDriver.field(product, "cmbProductGroup")).setSelectedItemByID(11);
				((obvatia.swing.JABSComboBox) DataEntryDriver.field(product, "cmbColor")).setSelectedItemByID(10);
				((javax.swing.AbstractButton) DataEntryDriver.field(product, "cbActive")).setSelected(true);
				// the first save asks for the plants the product is active in, whose save stores it
				form.actionSave();
				obvatia.forms.product.SelectActivePlants plants = DataEntryDriver.field(product, "activePlants");
				((javax.swing.AbstractButton) DataEntryDriver.field(plants, "btnMoveAll")).doClick();
				((javax.swing.AbstractButton) DataEntryDriver.field(plants, "btnSave")).doClick();
				return null;
			});
		});
		long id = Long.parseLong(server.query("select PRODUCT_ID from PRODUCT where CODE = 'COAT'"));
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (" + id + ", 10, 1, 'Y')");
			st.execute("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (" + id + ", 10)");
			st.execute("update CUSTOMER set CURRENCY_ID = 1 where CUSTOMER_ID = " + customer.getID());
		}
		FormDriver.fromMenu(server, install, "ProductListPerCustomer", form -> DataEntryDriver.save(newLine((ProductListPerCustomerForm) form, id, "COAT")));
		assertEquals("COAT", listed("COAT", 1));
	}

	/** A competitor saved in its form shows by its code and name on the product list screen, as the one a line was gained from. */
	@Test
	void competitorSavedInItsFormShowsOnTheProductListScreen() throws Exception {
		FormDriver.fromMenu(server, install, "Competitor", form -> {
			JDataEntryDialog dialog = DataEntryDriver.openAdd((JABSTablePanel) form);
			JCompetitor competitor = (JCompetitor) dialog.getPresentationObjectGeneric();
			edt(() -> {
				competitor.txtCode.setText("RIVAL");
				competitor.txtDescription.setText("Rival Linen");
				return null;
			});
			DataEntryDriver.save(dialog);
		});
		product(16, "VEST");
		FormDriver.fromMenu(server, install, "ProductListPerCustomer", form -> DataEntryDriver.save(newLine((ProductListPerCustomerForm) form, 16, "VEST")));
		try (java.sql.Statement st = server.db.createStatement()) {
			// no form of the program sets a line's competitor (the contract products hand theirs on)
			st.execute("update PRODUCTLISTPERCUSTOMER set GAINCOMPETITOR_ID = (select COMPETITOR_ID from COMPETITOR where CODE = 'RIVAL') where PRODUCT_ID = 16");
		}
		assertEquals("RIVAL Rival Linen", listed("VEST", 40, 41));
	}

	/** A line of a season type shows the season type's code and description on the product list screen. */
	@Test
	void productListScreenShowsTheSeasonTypeOfALine() throws Exception {
		product(18, "SCARF");
		FormDriver.fromMenu(server, install, "ProductListPerCustomer", form -> DataEntryDriver.save(newLine((ProductListPerCustomerForm) form, 18, "SCARF")));
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into SEASONTYPE (SEASONTYPE_ID, CODE, ACTIVE) values (18, 'WINTER', 'Y')");
			st.execute("insert into SEASONTYPE_DESC (SEASONTYPE_ID, LANGUAGE_ID, DESCRIPTION) values (18, 1, 'Winter season')");
			st.execute("update PRODUCTLISTPERCUSTOMER set SEASONTYPE_ID = 18 where PRODUCT_ID = 18");
		}
		assertEquals("WINTER Winter season", listed("SCARF", 57, 58));
	}

	/**
	 * A product list line's items are treated by a subcontractor: the subcontractor is chosen, then one of its
	 * treatments, and both show again on the stored line.
	 */
	@Test
	void productListLineKeepsItsSubcontractorsTreatment() throws Exception {
		product(15, "SCRUBS");
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into SUBCONTRACTOR (SUBCONTRACTOR_ID, NAME) values (15, 'Sterile Co')");
			st.execute("insert into TREATMENTTYPE (TREATMENTTYPE_ID, CODE, ACTIVE) values (15, 'STEAM', 'Y'), (16, 'GAS', 'Y')");
			st.execute("insert into TREATMENTSPERSUBCONTRACTOR (TREATMENTSPERSUBCONTRACTOR_ID, PLANT_ID, SUBCONTRACTOR_ID, TREATMENTTYPE_ID) "
					+ "select 15 + TREATMENTTYPE_ID, (select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = 1), 15, TREATMENTTYPE_ID from TREATMENTTYPE "
					+ "where TREATMENTTYPE_ID in (15, 16)");
		}
		FormDriver.fromMenu(server, install, "ProductListPerCustomer", form -> {
			ProductListPerCustomerForm lists = (ProductListPerCustomerForm) form;
			JDataEntryDialog dialog = newLine(lists, 15, "SCRUBS");
			JProductListPerCustomer line = (JProductListPerCustomer) dialog.getPresentationObjectGeneric();
			edt(() -> {
				line.cmbSubcontractor.setSelectedItemByID(15);
				line.cmbTreatment.setSelectedItemByID(31);
				return null;
			});
			DataEntryDriver.save(dialog);
			assertEquals("31", server.query("select TREATMENTSPERSUBCONTRACTOR_ID from PRODUCTLISTPERCUSTOMER where PRODUCT_ID = 15"));
			DataEntryDriver.modify(lists.presentation.plpcTable, "SCRUBS", dialog, () -> {
				assertEquals("Sterile Co", ((obvatia.bl.product.Subcontractor) line.cmbSubcontractor.getObjectSelected()).getName());
				assertEquals("GAS", ((obvatia.bl.product.TreatmentsPerSubcontractor) line.cmbTreatment.getObjectSelected()).getTreatmentType().getCode());
			});
		});
	}

	/**
	 * A product list line's delivery days are typed on the days the customer is delivered its linen (Monday and
	 * Wednesday, offered with the customer's types; Tuesday is not), stored with the line and shown again on reopening.
	 */
	@Test
	void productListLineKeepsItsDeliveryDays() throws Exception {
		product(17, "TABARD");
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into CUSTOMERDELIVERYDAY (DAY_ID, CUSTOMER_ID, DELIVERYTYPE, TYPEOFMERCHADISE) values (1, " + customer.getID() + ", 'B', 1), (3, "
					+ customer.getID() + ", 'D', 1)");
		}
		try {
			FormDriver.fromMenu(server, install, "ProductListPerCustomer", form -> {
				ProductListPerCustomerForm lists = (ProductListPerCustomerForm) form;
				JDataEntryDialog dialog = newLine(lists, 17, "TABARD");
				JProductListPerCustomer line = (JProductListPerCustomer) dialog.getPresentationObjectGeneric();
				JTextComponent[] days = (JTextComponent[]) field(line.deliveryDaysField, "txtDeliveryDay");
				assertEquals("B false D", edt(() -> days[0].getText() + " " + days[1].isEnabled() + " " + days[2].getText()));
				edt(() -> {
					days[0].setText("P");
					return null;
				});
				DataEntryDriver.save(dialog);
				assertEquals("1 P, 3 D", server.query("select D.DAY_ID, D.DELIVERYTYPE from PRODUCTDELIVERYDAY D, PRODUCTLISTPERCUSTOMER P "
						+ "where D.PRODUCTLISTPERCUSTOMER_ID = P.PRODUCTLISTPERCUSTOMER_ID and P.PRODUCT_ID = 17 order by D.DAY_ID"));
				JTextComponent[] shown = (JTextComponent[]) field(line.deliveryDaysField, "txtDeliveryDay");
				DataEntryDriver.modify(lists.presentation.plpcTable, "TABARD", dialog, () -> assertEquals("P  D", shown[0].getText() + " " + shown[1].getText() + " " + shown[2].getText()));
			});
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from CUSTOMERDELIVERYDAY where CUSTOMER_ID = " + customer.getID());
			}
		}
	}

	/**
	 * The rental quantities of a distribution point list its products, the positive rental quantities only, with the
	 * quantity of the first delivery, the on-site inventory and the rental quantity in their last three columns.
	 */
	@Test
	void rentalQuantitiesOfADistributionPointShowItsQuantities() throws Exception {
		Department ward = new Department();
		ward.setCustomer(customer);
		ward.setNumber(97);
		ward.setDescription("Ward 7");
		ward.setActive(true);
		ward.setCostCenter(costCenter);
		DistributionPoint dp = new DistributionPoint();
		dp.setDistributionPointNumber(1);
		dp.setDescription("Ward 7");
		dp.setActive(true);
		dp.setCostCenter(costCenter);
		dp.setDeliveryPoint(new DeliveryPoint(Long.parseLong(server.query("select DELIVERYPOINT_ID from DELIVERYPOINT where CODE = 'DOCK'"))));
		dp.setDbFlag('I');
		ward.setDistributionPoints(new ArrayList<DistributionPoint>(java.util.List.of(dp)));
		ward.setID(ProxyAppServer.getInstance().getCustomerMgr().addDepartment(ward));
		long dpID = Long.parseLong(server.query("select DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT where DEPARTMENT_ID = " + ward.getID()));
		try (java.sql.Statement st = server.db.createStatement()) {
			// a shirt rented (5, 2 of them in the first delivery, 3 on site) and a shirt in another size not rented
			st.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (11, 'L', 'N', 'N')");
			st.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
					+ "FINISHINGMETHOD_ID, COUNTSEQUENCE, HOLIDAYUSAGEFACTOR, ORDERINGMETHOD) values (971, " + dpID + ", 10, 10, 10, 3, 0, 0), "
					+ "(972, " + dpID + ", 10, 11, 10, 4, 0, 0)");
			st.execute("insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY, QUANTITYFIRSTDELIVERY, "
					+ "ADJUSTMENTDATE) values (971, 971, 5, 2, SYSDATE - 1)");
			st.execute("insert into ONSITEINVENTORYADJUSTMENT (ONSITEINVENTORYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY, INVENTORYDATE) "
					+ "values (971, 971, 3, SYSDATE - 1)");
		}
		FormDriver.fromMenu(server, install, "RentalQuantities", form -> {
			RentalQuantitiesTable table = (RentalQuantitiesTable) form;
			obvatia.swing.JABSTable rows = table.getTable();
			ArrayList<Object> shown = edt(() -> {
				table.setDistributionPoint(new DistributionPoint(dpID));
				table.actionRefreshGrid();
				ArrayList<Object> cells = new ArrayList<Object>();
				for (int row = 0; row < rows.getRowCount(); row++)
					for (int col = 0; col < rows.getColumnCount(); col++)
						cells.add(col == 1 || col >= 7 ? rows.getValueAt(row, col) : null);
				return cells;
			});
			assertEquals("[null, SHIRT, null, null, null, null, null, 2, 3, 5]", shown.toString());
		});
	}

	// ----- driving the forms

	/** a product of the product list tests, of size M and finishing method HANG; the customer's currency is set */
	/**
	 * The customer search field finds a typed customer number as its options ask: the locker main customers alone, the
	 * customer with its quality grade or whether it has rag reasons, customers related to another customer, debtors only.
	 */
	@Test
	void customerSearchFieldFindsTheCustomerAsItsOptionsSay() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into ADDRESS (ADDRESS_ID, STREET, ZIPCODE, CITY) values (951, 'Quay 1', '1000', 'Harbour')");
			for (String c : new String[] { "951, 4601, 'Locker hall', 2, 951, 952", "952, 4602, 'Locker west', 3, 951, null" })
				st.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, MAINCUSTOMERTYPE, DEBTOR_ID, OTHERCUSTOMER_ID, MASTERACCOUNT_ID, "
						+ "VISITADDRESS_ID, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID, ACTIVE, LOCKERMANAGEMENT, CHARGELOSSCHARGE, CUSTOMERRELATED, QUALITYGRADE_ID) "
						+ "values (" + c + ", 951, 951, 1, 1, 'Y', 'N', 'N', 5, 2)");
			st.execute("insert into CUSTOMERRAGREASON (CUSTOMER_ID, RAGREASON_ID) values (951, 1)");
		}
		assertEquals("4601 null", found(f -> f.setFilterForLockerMainCustomer(true), "4601", "4602"));
		Customer graded = (Customer) edt(() -> {
			JABSCustomerSearchField f = new JABSCustomerSearchField();
			f.setSearchForQualityGrade(true);
			return f.getPersistentObjectForCode("4601");
		});
		assertEquals(2, graded.getQualityGrade().getID());
		assertEquals(2, graded.getQualityGrade().getPriority());
		assertEquals("true false", edt(() -> {
			JABSCustomerSearchField f = new JABSCustomerSearchField();
			f.setCustomerRagReason(true);
			return ((Customer) f.getPersistentObjectForCode("4601")).isHasRagReasons() + " " + ((Customer) f.getPersistentObjectForCode("4602")).isHasRagReasons();
		}));
		// related to another customer: the one whose other customer is set
		assertEquals("4601 null", found(f -> f.setFilterForCustomerRelated(5), "4601", "4602"));
		assertEquals("4601 null", found(f -> f.setSearchForDebtor(true), "4601", "4602"));
	}

	/**
	 * The combos list what their refresh asks: the garment dispenser customers the business unit processes, the soil
	 * weighing categories of the activities a business unit invoices and those weighed for reference, the thinner
	 * communication methods with the description of the user's language.
	 */
	@Test
	void customerCombosListWhatTheirRefreshAsks() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (2, 'EAST', 'East', 1)");
			for (String c : new String[] { "961, 4661, 'Y', 2", "962, 4662, 'Y', 2", "963, 4663, 'N', 1" })
				st.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, USESGARMENTDISPENSER, DEFAULTBUSINESSUNIT_ID, NAME, ACTIVE, DATEACTIVE, DATEINACTIVE) "
						+ "values (" + c + ", 'Dispenser', 'Y', DATE '2000-01-01', DATE '2999-12-31')");
			st.execute("insert into CUSTOMERACTIVITIES (CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values (962, 10, 1, 1), "
					+ "(" + customer.getID() + ", 10, 1, 1), (" + customer.getID() + ", 11, 1, 2)");
			st.execute("insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (11, 'WASH', 'Y')");
			st.execute("insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, ACTIVITY_ID, CODE, ACTIVE) values (61, 10, 'MATS', 'Y'), (62, 11, 'TOWELS', 'Y')");
			st.execute("insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, WEIGHINGCATEGORY_ID, CUSTOMER_ID, DATEACTIVE, DATEINACTIVE, "
					+ "WEIGHTSOILED, WEIGHTCLEAN, REFERENCEWEIGHINGSOIL) values (61, 61, " + customer.getID() + ", DATE '2000-01-01', DATE '2999-12-31', 'Y', 'N', 'N'), "
					+ "(62, 62, " + customer.getID() + ", DATE '2000-01-01', DATE '2999-12-31', 'Y', 'N', 'Y')");
		}
		assertEquals("[962]", edt(() -> {
			CustomerComboBox combo = new CustomerComboBox();
			combo.refreshForGD();
			return ids(combo);
		}));
		assertEquals("[61] [62] [62]", edt(() -> {
			obvatia.forms.product.WeighingCategoryComboBox combo = obvatia.forms.product.WeighingCategoryComboBox.createEmptyComboBox();
			combo.refreshSoil(customer.getID(), 1);
			String listed = ids(combo);
			combo.refreshSoil(customer.getID(), 2);
			listed += " " + ids(combo);
			combo.refresh(false, customer.getID(), false, true);
			return listed + " " + ids(combo);
		}));
		obvatia.bl.customer.CommunicationMethod method = edt(() -> {
			CommunicationMethodComboBox methods = CommunicationMethodComboBox.createThinnerComboBox();
			for (int i = 0; i < methods.getItemCount(); i++)
				if (methods.getItemAt(i) != null && "ORDER".equals(((obvatia.bl.customer.CommunicationMethod) methods.getItemAt(i)).getCode()))
					return (obvatia.bl.customer.CommunicationMethod) methods.getItemAt(i);
			return null;
		});
		assertEquals("ORDER Order form 1", method.getCode() + " " + method.getDescription(ABSSettings.getCurrentLanguage()).getDescription() + " "
				+ method.getAllDescriptions().size());
	}

	/** @return the IDs of the combo's items */
	static String ids(JComboBox<?> combo) {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < combo.getItemCount(); i++)
			if (combo.getItemAt(i) != null)
				ids.add(((obvatia.bl.PersistentObject) combo.getItemAt(i)).getID());
		return ids.toString();
	}

	/** @return the numbers of the customers that a search field with the option finds for the typed numbers, null where none */
	static String found(java.util.function.Consumer<JABSCustomerSearchField> option, String... numbers) throws Exception {
		return edt(() -> {
			StringBuilder found = new StringBuilder();
			for (String number : numbers) {
				JABSCustomerSearchField f = new JABSCustomerSearchField();
				option.accept(f);
				Customer c = (Customer) f.getPersistentObjectForCode(number);
				found.append(found.length() == 0 ? "" : " ").append(c == null ? null : String.valueOf(c.getNumber()));
			}
			return found.toString();
		});
	}

	static void product(long id, String code) throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into PRODUCT (PRODUCT_ID, CODE, PARENTPRODUCT_ID, MODEL, ACTIVE, " + PRODUCT + ") values (" + id + ", '" + code + "', " + id
					+ ", 'N', 'Y', 10, 10, 'N', 'N', 'N')");
			st.execute("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (" + id + ", 10, 1, 'Y')");
			st.execute("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (" + id + ", 10)");
			st.execute("update CUSTOMER set CURRENCY_ID = 1 where CUSTOMER_ID = " + customer.getID());
		}
	}

	/** @return the cells of the columns, separated by a blank, in the row of the product on the customer's product list screen */
	static String listed(String code, int... columns) throws Exception {
		StringBuilder shown = new StringBuilder("not listed");
		FormDriver.fromMenu(server, install, "ProductListPerCustomer", form -> {
			ProductListPerCustomerForm lists = (ProductListPerCustomerForm) form;
			edt(() -> {
				lists.presentation.srfCustomer.setPersistentObject(customer);
				lists.actionEnterPressed();
				javax.swing.table.TableModel rows = lists.presentation.plpcTable.getTableModel();
				for (int row = 0; row < rows.getRowCount(); row++)
					if (code.equals(rows.getValueAt(row, 1))) {
						shown.setLength(0);
						for (int column : columns)
							shown.append(shown.length() == 0 ? "" : " ").append(rows.getValueAt(row, column));
					}
				return null;
			});
		});
		return shown.toString();
	}

	/** Shows the customer's product lists in the form and opens a new line of the product in size M, finishing method HANG. @return its dialog */
	static JDataEntryDialog newLine(ProductListPerCustomerForm lists, long productID, String code) throws Exception {
		edt(() -> {
			lists.presentation.srfCustomer.setPersistentObject(customer);
			lists.actionEnterPressed();
			return null;
		});
		JDataEntryDialog dialog = DataEntryDriver.openAdd(lists.presentation.plpcTable);
		JProductListPerCustomer line = (JProductListPerCustomer) dialog.getPresentationObjectGeneric();
		obvatia.bl.product.Product product = new obvatia.bl.product.Product(productID);
		product.setCode(code);
		edt(() -> {
			line.srfProduct.returnToField(product);
			line.cmbSizeDefinition.setSelectedItem(new obvatia.bl.product.SizeDefinition(10));
			line.cmbFinishingMethod.setSelectedItem(new obvatia.bl.product.FinishingMethod(10));
			return null;
		});
		return dialog;
	}

	/** Presses the add button of the table and returns the data entry dialog it shows. */
	static JDataEntryDialog add(JABSTablePanel table) throws Exception {
		return add(table, true);
	}

	/** As {@link #add(JABSTablePanel)}, leaving the dialogs open (the table's parent dialog) when close is not set. */
	static JDataEntryDialog add(JABSTablePanel table, boolean close) throws Exception {
		ArrayList<Window> open = new ArrayList<Window>();
		edt(() -> {
			if (close)
				closeDialogs();
			for (Window w : Window.getWindows())
				if (w.isShowing())
					open.add(w);
			table.actionAdd();
			return null;
		});
		for (Window w : Window.getWindows())
			if (w instanceof JDataEntryDialog && w.isShowing() && !open.contains(w))
				return (JDataEntryDialog) w;
		throw new AssertionError("no data entry dialog shown");
	}

	/**
	 * Closes the open dialog, loads the table again, finds the record in its row by the value of the column and opens it
	 * with the modify button.
	 */
	static JDataEntryDialog modify(JABSTablePanel table, int column, Object value) throws Exception {
		edt(() -> {
			closeDialogs();
			table.populate();
			for (int row = 0; row < table.getTable().getRowCount(); row++)
				if (value.equals(table.getTable().getValueAt(row, column))) {
					table.getTable().setRowSelectionInterval(row, row);
					table.actionModify();
					return null;
				}
			throw new AssertionError(value + " not in the table");
		});
		for (Window w : Window.getWindows())
			if (w instanceof JDataEntryDialog && w.isShowing())
				return (JDataEntryDialog) w;
		throw new AssertionError("no data entry dialog shown");
	}

	/** Closes the data entry dialogs still open. */
	static void closeDialogs() {
		for (Window w : Window.getWindows())
			if (w instanceof JDataEntryDialog && w.isShowing()) {
				((JDataEntryDialog) w).getPresentationObjectGeneric().setSomethingChanged(false);
				((JDataEntryDialog) w).actionClose();
			}
	}

	/** Saves the dialog with the mandatory field left empty: the warning names it and nothing is saved. */
	static void refused(JDataEntryDialog dialog, String field) throws Exception {
		FutureTask<Boolean> save = new FutureTask<Boolean>(dialog::actionSave);
		SwingUtilities.invokeLater(save);
		JOptionPane warning = waitForPane();
		assertEquals(JOptionPane.WARNING_MESSAGE, warning.getMessageType());
		assertTrue(String.valueOf(warning.getMessage()).startsWith(field), String.valueOf(warning.getMessage()));
		SwingUtilities.invokeAndWait(() -> warning.setValue(JOptionPane.OK_OPTION));
		assertFalse(save.get());
	}

	/** Runs the task on the event thread; a dialog that blocks it fails the test with its text. */
	static <T> T edt(Callable<T> task) throws Exception {
		FutureTask<T> f = new FutureTask<T>(task);
		SwingUtilities.invokeLater(f);
		try {
			return f.get(30, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			// a message on the event thread blocks it: report what it says and close it
			StringBuilder text = new StringBuilder();
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					for (Component c : components((Container) w, new ArrayList<Component>()))
						if (c instanceof JLabel || c instanceof JTextComponent)
							text.append(c instanceof JLabel ? ((JLabel) c).getText() : ((JTextComponent) c).getText()).append(' ');
					SwingUtilities.invokeLater(w::dispose);
				}
			throw new AssertionError(text.toString());
		}
	}

	/** @return the control of the form by its field name */
	static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** @return the option pane shown next */
	static JOptionPane waitForPane() throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					for (Component c : components((Container) w, new ArrayList<Component>()))
						if (c instanceof JOptionPane && ((JOptionPane) c).getValue() == JOptionPane.UNINITIALIZED_VALUE)
							return FormDriver.shown((JOptionPane) c);
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog shown");
	}

	static ArrayList<Component> components(Container parent, ArrayList<Component> all) {
		for (Component c : parent.getComponents()) {
			all.add(c);
			if (c instanceof Container)
				components((Container) c, all);
		}
		return all;
	}

	/** A stored customer's route description cleared is deleted, and one entered again then is stored. */
	@Test
	void routeDescriptionClearedIsDeletedAndEnteredAgainIsStored() throws Exception {
		FormDriver.fromMenu(server, install, "Customer", form -> {
			JCustomer jpo = (JCustomer) modify((CustomerTable) form, 2, "Hospital North").getPresentationObjectGeneric();
			for (String text : new String[] { "Gate 1", "", "Gate 3" }) {
				assertTrue(edt(() -> {
					jpo.btnRouteDescription.doClick();
					jpo.routeInfo.mainPanel.txtDescription.setText(text);
					return jpo.routeInfo.actionOk();
				}));
				assertEquals(text, server.query("select ROUTEDESCRIPTION from CUSTOMERROUTEINFO where CUSTOMER_ID = " + customer.getID()));
			}
		});
	}

	/** The department switch board with "Only show active" unchecked lists the active departments too. */
	@Test
	void departmentSwitchBoardWithoutOnlyActiveListsTheActiveDepartmentsToo() throws Exception {
		String[] rows = { "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID, ACTIVE, CURRENCY_ID, COUNTRY_ID) values (838, 811, 'Clinic East', 1, 1, 'Y', 1, 1)",
				"insert into COSTCENTER (COSTCENTER_ID, CODE, CUSTOMER_ID, DESCRIPTION, BUDGETRELEVANT, SPECIFICSPECIALCHARGE) values (839, 'LAUNDRY', 838, 'Laundry', 'N', 'N')",
				"insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (841, 'Main Street 2', 'Springfield')",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, DESCRIPTION, DELIVERYADDRESS_ID) values (842, 838, 'Front door', 841)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, COSTCENTER_ID) values (843, 838, 6, 'Ward six', 839)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, DELIVERYPOINT_ID, COSTCENTER_ID) values (844, 843, 1, 'Linen room', 842, 839)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (845, 1, 844)" };
		for (String row : rows)
			server.db.createStatement().execute(row);
		try {
			FormDriver.fromMenu(server, install, "DepartmentSwitchBoard", form -> {
				JDepartmentSwitchBoard board = (JDepartmentSwitchBoard) FormDriver.components((Container) form, new ArrayList<Component>()).stream()
						.filter(c -> c instanceof JDepartmentSwitchBoard).findFirst().orElse(form);
				DepartmentSwichBoardTable table = (DepartmentSwichBoardTable) field(board, "departmentTable");
				assertEquals("1 Ward six", edt(() -> {
					((obvatia.swing.JABSNumberTextField) field(board, "txtCustomerNumber")).setValue(811);
					((javax.swing.JCheckBox) field(table, "cbOnlyShowActive")).doClick();
					return table.getTableModel().getRowCount() + " " + table.getTable().getValueAt(0, 12);
				}));
			});
		} finally {
			for (String row : new String[] { "STANDARDDELIVERY where STANDARDDELIVERY_ID = 845", "DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = 844",
					"DEPARTMENT where DEPARTMENT_ID = 843", "DELIVERYPOINT where DELIVERYPOINT_ID = 842", "ADDRESS where ADDRESS_ID = 841",
					"COSTCENTER where COSTCENTER_ID = 839", "CUSTOMER where CUSTOMER_ID = 838" })
				server.db.createStatement().execute("delete from " + row);
		}
	}

	/** The customers using a general discount list are listed with their number and name. */
	@Test
	void customersUsingADiscountListAreListedWithTheirNumberAndName() throws Exception {
		server.db.createStatement().execute("insert into DISCOUNTLISTPERCUSTOMER (DISCOUNTLISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALDISCOUNTLIST_ID, PRICETYPE, PRIORITY, "
				+ "DATEACTIVE, DATEINACTIVE) values (851, " + customer.getID() + ", 852, 1, 1, DATE '2020-01-01', DATE '2099-12-31')");
		assertEquals("4711 Hospital North", edt(() -> {
			CustomersInUseByDiscountListTable table = new CustomersInUseByDiscountListTable(null);
			table.setGeneralList(new obvatia.bl.customer.GeneralDiscountList(852));
			table.populate();
			return table.getTable().getValueAt(0, 0) + " " + table.getTable().getValueAt(0, 1);
		}));
	}

	/** A contract owner's address edited and refused on save for an empty street is put back as it was when the user cancels. */
	@Test
	void ownerAddressIsPutBackOnCancelAfterARefusedSave() throws Exception {
		JABSOwnerSearchField owner = edt(() -> {
			JABSOwnerSearchField f = new JABSOwnerSearchField();
			f.setDialog(new JDialog());
			obvatia.bl.customer.Address address = new obvatia.bl.customer.Address();
			address.setStreet("Main 1");
			address.setZipCode("0150");
			address.setState("OS");
			address.setCity("Oslo");
			f.setAddress(address);
			f.setCountry(new obvatia.bl.customer.Country(1));
			f.setName("Owner");
			((JTextComponent) field(f, "txtCity")).setText("Bergen");
			((JTextComponent) field(f, "txtAddress")).setText("");
			return f;
		});
		SwingUtilities.invokeLater(owner::actionSave);
		JOptionPane refusal = waitForPane();
		SwingUtilities.invokeAndWait(() -> refusal.setValue(JOptionPane.OK_OPTION));
		assertEquals("Main 1 Oslo", edt(() -> {
			owner.actionClose();
			return owner.getAddress().getStreet() + " " + owner.getAddress().getCity();
		}));
	}

	/** The period time frame of the target generation, opened over its form, labels its end selector "To period". */
	@Test
	void targetGenerationLabelsTheEndPeriod() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("merge into PERIOD (YEAR, PERIOD, STARTDATE, ENDDATE) key (YEAR, PERIOD) values (2026, 1, DATE '2026-01-01', DATE '2026-01-31')");
		}
		FormDriver.fromMenu(server, install, "TargetUsagePerBudgetUnit", form -> {
			SwingUtilities.invokeLater(() -> new GenerateTargetsForm(null, customer, null));
			GenerateTargetsForm generate = null;
			for (int i = 0; i < 100 && generate == null; i++) {
				Thread.sleep(100);
				generate = edt(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof GenerateTargetsForm && w.isShowing())
							return (GenerateTargetsForm) w;
					return null;
				});
			}
			GenerateTargetsForm shown = generate;
			assertEquals("From period To period", edt(() -> {
				((obvatia.swing.JABSOptionsComboBox) field(shown, "cmbTimeFrame")).setSelectedOption(3);
				return ((JLabel) field(shown, "lblFromMonth")).getText() + " " + ((JLabel) field(shown, "lblToMonth")).getText();
			}));
		});
	}

	/** Of the budget protection prices entered for a new product list, the one that started last before today is its current price, though a future one is listed first. */
	@Test
	void budgetProtectionPriceOfANewProductListIsTheLatestStarted() throws Exception {
		assertEquals("-30", edt(() -> {
			JBudgetProtectionPriceField field = new JBudgetProtectionPriceField(9);
			obvatia.bl.customer.ProductListPerCustomer plpc = new obvatia.bl.customer.ProductListPerCustomer();
			plpc.setID(-1);
			field.parentPO = plpc;
			ArrayList<obvatia.bl.customer.GenericPrice> prices = new ArrayList<obvatia.bl.customer.GenericPrice>();
			for (int days : new int[] { 30, -60, -30 }) {
				obvatia.bl.customer.GenericPrice price = new obvatia.bl.customer.GenericPrice();
				price.setStartDate(obvatia.util.ABSUtil.getDatePlusDays(new java.sql.Date(System.currentTimeMillis()), days));
				price.setPrice(days);
				prices.add(price);
			}
			field.saveChanges(prices);
			return String.valueOf((int) plpc.getCurrentPrice(9).getPrice());
		}));
	}

	/** The patient days of the customer chosen in the search field are loaded when their table gains the focus. */
	@Test
	void patientDaysAreLoadedForTheChosenCustomer() throws Exception {
		JPatientDaysPerMonth form = edt(JPatientDaysPerMonth::new);
		Customer shown = edt(() -> {
			form.srfCustomer.returnToField(customer);
			form.patientTableFocusGained();
			return (Customer) field(form.patientDaysTable, "customer");
		});
		assertEquals(4711, shown.getNumber());
	}

	/** The missing prices form offers the sales prices (type 4) beside wash, rent and easy care. */
	@Test
	void missingPricesOfferTheSalesPriceType() throws Exception {
		obvatia.swing.JABSOptionsComboBox types = edt(() -> new JMissingPrices.PriceTypeForMissingPricesRBBtnGroup().createComboBox());
		assertEquals(4, edt(() -> {
			types.setSelectedOption(4);
			return types.getSelectedOption();
		}));
	}

	/**
	 * A yearly stop over the year end, weeks 50 to 3, is refused in both stop forms beside a stored stop in weeks 1 to 2 and
	 * beside one over the year end, weeks 52 to 1, as it meets both; beside one in weeks 10 to 20 it is taken.
	 */
	@Test
	void yearlyStopOverTheYearEndIsRefusedBesideTheStopsItMeets() throws Exception {
		for (boolean rent : new boolean[] { false, true }) {
			String overlap = obvatia.util.ABSResourceBundle.getBundle(rent ? "TemporaryRentStop_Res" : "StandardDelivery_Res").getString("msgPermanentStop");
			assertEquals(overlap, stopRefused(rent, 1, 2, 50, 3));
			assertEquals(overlap, stopRefused(rent, 52, 1, 50, 3));
			assertNull(stopRefused(rent, 10, 20, 50, 3));
		}
	}

	/** Checks a yearly stop of weeks c1 to c2 in the stop form beside a stored one of weeks w1 to w2: @return the message shown, or null */
	static String stopRefused(boolean rent, int w1, int w2, int c1, int c2) throws Exception {
		FutureTask<Boolean> check = new FutureTask<Boolean>(() -> {
			JTemporaryRentStopDates rentForm = null;
			JTemporaryStopDates deliveryForm = null;
			if (rent) {
				obvatia.models.customer.TemporaryRentStopTableModel rows = new obvatia.models.customer.TemporaryRentStopTableModel();
				obvatia.bl.customer.TemporaryRentStop stored = new obvatia.bl.customer.TemporaryRentStop();
				stored.setID(1);
				stored.setTemporaryStopStartWeek(w1);
				stored.setTemporaryStopEndWeek(w2);
				rows.addObject(stored);
				rentForm = new JTemporaryRentStopDates(rows);
			} else {
				obvatia.models.customer.TemporaryDeliveryStopTableModel rows = new obvatia.models.customer.TemporaryDeliveryStopTableModel();
				obvatia.bl.customer.TemporaryDeliveryStop stored = new obvatia.bl.customer.TemporaryDeliveryStop();
				stored.setID(1);
				stored.setTemporaryStopStartWeek(w1);
				stored.setTemporaryStopEndWeek(w2);
				rows.addObject(stored);
				deliveryForm = new JTemporaryStopDates(rows);
			}
			// the user ticks the yearly stop and enters its weeks
			Object form = rent ? rentForm : deliveryForm;
			((javax.swing.AbstractButton) field(form, "cbTemporaryStopFromWeek")).doClick();
			((obvatia.swing.JABSSpinField) field(form, "spFromWeek")).setIntValue(c1);
			((obvatia.swing.JABSSpinField) field(form, "spToWeek")).setIntValue(c2);
			return rent ? rentForm.validateObject() : deliveryForm.validateObject();
		});
		SwingUtilities.invokeLater(check);
		for (int i = 0; i < 200 && !check.isDone(); i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					for (Component c : components((Container) w, new ArrayList<Component>()))
						if (c instanceof JOptionPane && ((JOptionPane) c).getValue() == JOptionPane.UNINITIALIZED_VALUE) {
							JOptionPane pane = (JOptionPane) c;
							SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
							assertFalse(check.get(30, TimeUnit.SECONDS));
							return String.valueOf(pane.getMessage());
						}
			Thread.sleep(100);
		}
		assertTrue(check.get(30, TimeUnit.SECONDS));
		return null;
	}

	/**
	 * A price list of the contract proposes the later of its own start and the contract customer's as the start date, which
	 * its validation asks for: 15 March both for a price list from 15 March in a contract customer from 1 March and the
	 * other way round.
	 */
	@Test
	void priceListOfAContractCustomerProposesTheLaterStartDate() throws Exception {
		assertEquals("2024-03-15", proposedStart("2024-03-01", "2024-03-15"));
		assertEquals("2024-03-15", proposedStart("2024-03-15", "2024-03-01"));
	}

	/** @return the start date that the form proposes for a price list from the date in a contract customer from the date */
	static String proposedStart(String contractCustomerStart, String priceListStart) throws Exception {
		return edt(() -> {
			JPriceListPerContractCustomer form = new JPriceListPerContractCustomer();
			obvatia.bl.contract.ContractCustomer contractCustomer = new obvatia.bl.contract.ContractCustomer();
			contractCustomer.setStartDateCustomerContract(java.sql.Date.valueOf(contractCustomerStart));
			contractCustomer.setEndDateCustomerContract(java.sql.Date.valueOf("2024-12-31"));
			obvatia.bl.contract.ContractPriceList priceList = new obvatia.bl.contract.ContractPriceList();
			priceList.setStartDate(java.sql.Date.valueOf(priceListStart));
			priceList.setEndDate(java.sql.Date.valueOf("2024-12-31"));
			form.setContractCustomer(contractCustomer);
			form.updateDefaultStartAndEndDate(priceList);
			return String.valueOf(((obvatia.swing.JABSDateField) field(form, "dfStartDate")).getSQLDate());
		});
	}

	/** The price update per chain opens on its defaults: the percentage ticked and, beside it, skip ticked. */
	@Test
	void priceUpdatePerChainOpensWithSkipTickedBesideThePercentage() throws Exception {
		FormDriver.fromMenu(server, install, "PriceUpdatePerChain", form -> edt(() -> {
			assertTrue(((javax.swing.JCheckBox) field(form, "cbPercentage")).isSelected());
			assertTrue(((javax.swing.JCheckBox) field(form, "cbSkip")).isSelected());
			return null;
		}));
	}

	/** Choosing the weekly period of the costs per benchmark category fills the current week, which the report accepts. */
	@Test
	void costsPerBenchmarkCategoryFillsTheCurrentWeekWhenTheWeeklyPeriodIsChosen() throws Exception {
		FormDriver.fromMenu(server, install, "ReportCostsPerBenchmarkCategory", form -> edt(() -> {
			((obvatia.swing.ABSRBBtnGroup) field(form, "btnGroupPeriod")).getRBButton(2).doClick();
			int week = obvatia.util.ABSUtil.getWeekNumber(new java.util.Date());
			assertEquals(week, ((obvatia.swing.JABSSpinField) field(form, "dfMinWeek")).getIntValue());
			assertEquals(week, ((obvatia.swing.JABSSpinField) field(form, "dfMaxWeek")).getIntValue());
			return null;
		}));
	}

	/**
	 * The pieces per benchmark category report offers the current week when weeks are chosen, and the current month again
	 * when months are chosen back.
	 */
	@Test
	void piecesPerBenchmarkCategoryReportOffersTheCurrentWeekAndMonth() throws Exception {
		java.util.Date now = new java.util.Date();
		FormDriver.fromMenu(server, install, "ReportPiecesPerBenchmarkCategory", form -> assertEquals(
				obvatia.util.ABSUtil.getWeekNumber(now) + " " + obvatia.util.ABSUtil.getMonthNumber(now), edt(() -> {
					obvatia.swing.ABSRBBtnGroup period = (obvatia.swing.ABSRBBtnGroup) field(form, "btnGroupPeriod");
					period.getRBButton(2).doClick();
					int week = ((obvatia.swing.JABSSpinField) field(form, "dfMinWeek")).getIntValue();
					period.getRBButton(1).doClick();
					return week + " " + ((obvatia.swing.JABSSpinField) field(form, "dfMinMonth")).getIntValue();
				})));
	}

	/** The customer pool age analysis report lets the departments be chosen for a customer picked again after the field was emptied. */
	@Test
	void custPoolAgeAnalysisReportOffersDepartmentsForACustomerPickedAgain() throws Exception {
		FormDriver.fromMenu(server, install, "ReportCustPoolAgeAnalysis", form -> assertTrue(edt(() -> {
			JABSCustomerSearchField customers = (JABSCustomerSearchField) field(form, "srfFromCustomer");
			customers.clearField();
			((ReportCustPoolAgeAnalysisForm) form).checkCustomerSelection();
			customers.returnToField(customer);
			return ((obvatia.swing.JABSCheckBox) field(form, "cbAllDepartments")).isEnabled();
		})));
	}

	/**
	 * The customer detail recap report keeps its status when a business unit is chosen: with "active" chosen, its customer
	 * fields look for the active customers of the business unit.
	 */
	@Test
	void customerDetailRecapReportKeepsTheStatusWhenABusinessUnitIsChosen() throws Exception {
		FormDriver.fromMenu(server, install, "ReportCustomerDetailRecap", form -> assertEquals("Y 1", edt(() -> {
			((obvatia.swing.ABSRBBtnGroup) field(form, "rbStatus")).getRBButton(1).doClick();
			select((JComboBox<?>) field(form, "cmbBusinessUnit"), 1);
			obvatia.util.SelectionCriteria sc = ((JABSCustomerSearchField) field(form, "srfFromCustomer")).getAdditionalSelectionCriteria();
			obvatia.util.SelectionCriteria.ConditionObject status = sc.getConditionForField("active_YN");
			return (status == null ? null : status.value) + " " + sc.getConditionForField("defaultbu_id").value;
		})));
	}

	/** A month ticked in the visiting months' dialog and then cancelled is not left ticked for a later OK. */
	@Test
	void cancelledVisitingMonthIsNotKept() throws Exception {
		VisitingMonthsField field = edt(() -> new VisitingMonthsField(null));
		obvatia.bl.customer.VisitingMonth march = new obvatia.bl.customer.VisitingMonth();
		march.setMonth(3);
		javax.swing.AbstractButton[] months = (javax.swing.AbstractButton[]) field(field, "cbMonth");
		assertEquals("true false", edt(() -> {
			field.setVisitingMonths(customer, new ArrayList<Object>(java.util.List.of(march)));
			months[9].setSelected(true);
			field.actionClose();
			return months[2].isSelected() + " " + months[9].isSelected();
		}));
	}

	/** Saving target usages checks each row for an end before its start, also the rows after one outside the valid-at date. */
	@Test
	void targetUsageEndingBeforeItsStartIsRefusedAfterARowOutsideTheValidAtDate() throws Exception {
		TargetUsagePerBudgetUnitByDepTable grid = edt(() -> new TargetUsagePerBudgetUnitByDepTable(null, "Target usages"));
		ArrayList<Object> rows = new ArrayList<Object>();
		// the first row lies before the valid-at date, the second ends before it starts
		for (String[] period : new String[][] { { "2026-01-01", "2026-01-31" }, { "2026-08-01", "2026-07-01" } }) {
			obvatia.bl.customer.TargetUsagePerBudgetUnit row = new obvatia.bl.customer.TargetUsagePerBudgetUnit();
			row.setDepartment(new Department(993));
			row.setProduct(new obvatia.bl.product.Product(10));
			row.setSizeDefinition(new obvatia.bl.product.SizeDefinition(10));
			row.setFinishingMethod(new obvatia.bl.product.FinishingMethod(10));
			row.setStartDate(java.sql.Date.valueOf(period[0]));
			row.setEndDate(java.sql.Date.valueOf(period[1]));
			row.setTargetUsage(2.0);
			rows.add(row);
		}
		edt(() -> {
			DepartmentComboBox departments = (DepartmentComboBox) field(grid, "cmbDepartment");
			departments.setModelData(new ArrayList<Object>(java.util.List.of(new Department(993))));
			select(departments, 993);
			grid.dfValidAtDate.setDate(java.sql.Date.valueOf("2026-06-01"));
			grid.getTableModel().setDataArray(rows);
			return null;
		});
		SwingUtilities.invokeLater(grid::actionSaveChanges);
		JOptionPane refusal = waitForPane();
		String message = String.valueOf(refusal.getMessage());
		SwingUtilities.invokeAndWait(() -> refusal.setValue(JOptionPane.OK_OPTION));
		assertTrue(message.startsWith(obvatia.util.ABSResourceBundle.getBundle("TargetUsagePerBudgetUnit_Res").getString("msgSelectedDateError")), message);
		assertEquals("0", server.query("select count(*) from TARGETUSAGEPERBUDGETUNIT where DEPARTMENT_ID = 993"));
	}

	/** The delivery statistics report, with every type of merchandise chosen as the form opens, is asked for every type. */
	@Test
	void deliveryStatisticsReportIsAskedForEveryTypeOfMerchandise() throws Exception {
		java.util.concurrent.CompletableFuture<String> query = new java.util.concurrent.CompletableFuture<String>();
		com.sun.net.httpserver.HttpServer reports = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", 0), 0);
		reports.createContext("/", exchange -> {
			query.complete(exchange.getRequestURI().getQuery());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		reports.start();
		Field port = obvatia.newprintingengine.PrintingEngineManager.class.getDeclaredField("reportServerHTTPport");
		port.setAccessible(true);
		port.set(obvatia.newprintingengine.PrintingEngineManager.getInstance(), reports.getAddress().getPort());
		try {
			FormDriver.fromMenu(server, install, "ReportDeliveryStatistics", form -> {
				assertTrue(edt(((ReportDeliveryStatisticsForm) form)::actionOk));
				assertTrue(query.get(60, TimeUnit.SECONDS).contains("param_param_type_of_merchandise=2,1,4,3"), query.get());
				for (int i = 0; i < 100 && !obvatia.newprintingengine.JReportPreviewFrameNew.getInstance().isShowing(); i++)
					Thread.sleep(100);
			});
		} finally {
			reports.stop(0);
		}
	}

	/** An imported contract purchase order line whose quantity is emptied is taken with no quantity. */
	@Test
	void importedContractPOLineWithItsQuantityEmptiedIsTakenWithNone() throws Exception {
		assertEquals(0, (int) edt(() -> {
			JImp_ContractPO form = new JImp_ContractPO();
			obvatia.bl.customer.Imp_ContractPO line = new obvatia.bl.customer.Imp_ContractPO();
			line.setQuantity(5);
			line.setLineNumber(1);
			form.mapObjectToScreen(line);
			((obvatia.swing.JABSStringTextField) field(form, "txtQuantity")).setText("");
			form.mapScreenToObject(line);
			return line.getQuantity();
		}));
	}

	/** A contact person's phone number, checked when its field is left, is kept where a mask came without its list of masks. */
	@Test
	void contactPersonsPhoneIsKeptWhereAMaskCameWithoutItsList() throws Exception {
		assertEquals("040 123", edt(() -> {
			JContactPerson person = new JContactPerson();
			person.setPhoneFaxMask("(###) ###");
			obvatia.swing.JABSStringTextField phone = (obvatia.swing.JABSStringTextField) field(person, "txtPhone");
			phone.setText("040 123");
			for (java.awt.event.FocusListener l : phone.getFocusListeners())
				l.focusLost(new java.awt.event.FocusEvent(phone, java.awt.event.FocusEvent.FOCUS_LOST));
			return phone.getText();
		}));
	}

	/** The totals under the standard delivery lines of a product list line add up the lines shown, only the active ones. */
	@Test
	void standardDeliveryTotalsOfAProductListLineAddUpTheActiveLinesShown() throws Exception {
		ArrayList<Object> lines = new ArrayList<Object>();
		for (String[] line : new String[][] { { "2020-01-01", "2099-12-31", "4" }, { "2020-01-01", "2021-12-31", "3" } }) {
			obvatia.bl.customer.StandardDeliveryLine sdl = new obvatia.bl.customer.StandardDeliveryLine();
			sdl.setDateActive(java.sql.Date.valueOf(line[0]));
			sdl.setDateInactive(java.sql.Date.valueOf(line[1]));
			sdl.setAllAmounts(new ArrayList<obvatia.bl.AmountPerDay>(java.util.List.of(new obvatia.bl.AmountPerDay(1, 1, Integer.parseInt(line[2])))));
			lines.add(sdl);
		}
		try {
			assertEquals("1 4", edt(() -> {
				SDLPerPLPDPTable table = new SDLPerPLPDPTable(true);
				obvatia.models.customer.StandardDeliveryHistoryTableModel.getInstance().setDataArray(lines);
				return table.getTable().getRowCount() + " " + ((JTextComponent[]) field(table, "txtSumQty"))[0].getText();
			}));
		} finally {
			edt(() -> {
				obvatia.models.customer.StandardDeliveryHistoryTableModel.getInstance().setDataArray(new ArrayList<Object>());
				return null;
			});
		}
	}

	/** A lowering adjustment of another origin than 0 and 2 is checked on the adjustments of the grid: the first date whose total turns negative. */
	@Test
	void rentalQuantityAdjustmentOfAnotherOriginGivesTheFirstDateItsTotalTurnsNegative() throws Exception {
		obvatia.models.customer.RentalQuantityAdjustmentTableModel model = edt(obvatia.models.customer.RentalQuantityAdjustmentTableModel::new);
		model.setDataArray(new ArrayList<Object>(java.util.List.of(adjustment(1, "2030-01-01", 3), adjustment(2, "2030-02-01", -2))));
		// a new adjustment of -1 in March leaves 0; one of -2 in mid-January leaves 1 then, and -1 from February
		assertEquals("null 2030-02-01", model.getFirstDateWithNegativeRentalAmount(adjustment(0, "2030-03-01", -1), 1, 4) + " "
				+ model.getFirstDateWithNegativeRentalAmount(adjustment(0, "2030-01-15", -2), 1, 4));
	}

	/** @return an adjustment of origin 1 (a conversion) */
	static obvatia.bl.customer.RentalQuantityAdjustment adjustment(long id, String date, int quantity) {
		obvatia.bl.customer.RentalQuantityAdjustment rqa = new obvatia.bl.customer.RentalQuantityAdjustment(id);
		rqa.setAdjustmentDate(java.sql.Date.valueOf(date));
		rqa.setQuantity(quantity);
		rqa.setOrigin(1);
		return rqa;
	}
}
