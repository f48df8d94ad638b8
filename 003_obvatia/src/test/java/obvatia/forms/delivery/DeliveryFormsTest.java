package obvatia.forms.delivery;

import static obvatia.forms.billing.FormRobot.answer;
import static obvatia.forms.billing.FormRobot.edt;
import static obvatia.forms.billing.FormRobot.field;
import static obvatia.forms.billing.FormRobot.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.PersistentObject;
import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.delivery.District;
import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Truck;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.plant.Employee;
import obvatia.forms.FormDriver;
import obvatia.forms.garment.DeliveryTermComboBox;
import obvatia.forms.billing.FormRobot;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.models.delivery.RouteTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTimeField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.JGenerationProgress;

/**
 * The delivery forms against a started application server: each record is added in the data entry dialog of its table,
 * found in the table of the plant and changed; an empty mandatory field is refused before anything is stored. A delivery
 * note and a container are entered in their own forms, found by their number or scanned ID and changed.
 */
class DeliveryFormsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		ArrayList<String> rows = new ArrayList<String>();
		// a customer's distribution point that the plant's packing department delivers
		rows.add("insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE, DEFAULTPLANTDEPARTMENT) values (2, 1, 'PACK', 'Y')");
		rows.add("update WORKSTATION set PLANTDEPARTMENT_ID = 2 where WORKSTATION_ID = 1");
		// a container type (the laundry's stay of a new container is the seed's 210)
		rows.add("insert into CONTAINERTYPE (CONTAINERTYPE_ID, CODE, ACTIVE) values (50, 'CAGE', 'Y')");
		rows.add("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, LANGUAGE_ID, ACTIVE) "
				+ "values (6, 600, 'Hospital', 1, 1, 1, 'Y')");
		rows.add("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE) values (10, 6, 1, 'East wing', 'Y')");
		rows.add("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE) values (11, 10, 1, 'Ward', 'Y')");
		// weighing tickets made today: one in progress (status 1120), one processed, one cancelled; one in progress of yesterday
		int id = 70;
		for (String[] t : new String[][] { { "501", "1120", "SYSDATE" }, { "502", "1130", "SYSDATE" }, { "503", "1140", "SYSDATE" }, { "504", "1120", "SYSDATE - 1" } })
			rows.add("insert into WEIGHINGTICKET (WEIGHINGTICKET_ID, CUSTOMER_ID, TICKETNUMBER, STATUS_ID, SOILTICKET, PROCESSBUSINESSUNIT_ID, DELIVERYDATE, "
					+ "CREATIONTIMESTAMP) values (" + id++ + ", 6, " + t[0] + ", " + t[1] + ", 'Y', 1, TRUNC(SYSDATE), " + t[2] + ")");
		// the ward's stock count schedule counts today a folded sheet of its product list (norm stock 30)
		int today = ABSUtil.getABSDayOfWeek(new java.sql.Date(System.currentTimeMillis()));
		rows.add("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE) values (900, 'SHEET', 1, 'Y')");
		rows.add("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (901, 'FOLD', 'Y')");
		rows.add("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (902, 'L')");
		rows.add("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "DATEACTIVE, DATEINACTIVE) values (903, 6, 900, 902, 901, DATE '2020-01-01', DATE '2099-12-31')");
		rows.add("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
				+ "FINISHINGMETHOD_ID, ORDERINGMETHOD, COUNTSEQUENCE) values (904, 11, 900, 902, 901, 1, 1)");
		rows.add("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE, "
				+ "DATEINACTIVE) values (905, 904, 903, DATE '2020-01-01', DATE '2099-12-31')");
		rows.add("insert into NORMSTOCKAMOUNT (PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, AMOUNT) values (904, " + today + ", 30)");
		rows.add("insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE, DESCRIPTION, BUDGETRELEVANT, SPECIFICSPECIALCHARGE) values (908, 6, 'WARD', 'Ward', 'N', 'N')");
		rows.add("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION) values (909, 6, 'DOCK', 'Dock')");
		rows.add("update DISTRIBUTIONPOINT set COSTCENTER_ID = 908, DELIVERYPOINT_ID = 909 where DISTRIBUTIONPOINT_ID = 11");
		rows.add("insert into STOCKCOUNTSCHEDULE (STOCKCOUNTSCHEDULE_ID, REPLENISHMENTTYPE, CUSTOMER_ID, CODE, DESCRIPTION, PACKONCOUNTDAY) values (906, 0, 6, 'WEEK', 'Weekly count', 'N')");
		rows.add("insert into STOCKCOUNTSCHEDULEDIST (STOCKCOUNTSCHEDULEDIST_ID, DISTRIBUTIONPOINT_ID, STOCKCOUNTSCHEDULE_ID) values (907, 11, 906)");
		rows.add("insert into STOCKCOUNTSCHEDULEDAY (STOCKCOUNTSCHEDULE_ID, DAY_ID) values (906, " + today + ")");
		// the client delivery notes are chosen by their route
		rows.add("update SYSTEMSETTING set VALUE = 'Y', USEDASDEFAULT = 'N' where NAME = 'PWBSCANBYROUTE'");
		// a sorting system takes the sort batches
		rows.add("update SYSTEMSETTING set VALUE = '1', USEDASDEFAULT = 'N' where NAME = 'SORTBATCHINTERFACE'");
		server = new StartedServer(install, "deliveryforms", rows.toArray(new String[0]));
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/**
	 * A route needs its driving day and district; saved with them, a depot, a driver and a start time, the grid shows its day
	 * (by the day's code) and district, and the route opened again shows what was entered.
	 */
	@Test
	void routeOfThePlantIsAddedWithItsDayAndDistrictShownInTheGridAndChanged() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into DISTRICT (DISTRICT_ID, CODE, DESCRIPTION) values (97, 'D1', 'Docks')");
			st.execute("insert into DISTRICTPLANT (DISTRICT_ID, PLANT_ID) values (97, 1)");
			st.execute("insert into DEPOT (DEPOT_ID, CODE, DESCRIPTION, PLANT_ID) values (98, 'DEP1', 'East depot', 1)");
			st.execute("insert into EMPLOYEEFUNCTION (EMPLOYEEFUNCTION_ID, CODE, DESCRIPTION, ACTIVE) values (96, 'DRIVE', 'Driver', 'Y')");
			st.execute("insert into EMPLOYEE (EMPLOYEE_ID, NAME, EMPLOYEENUMBER, PLANT_ID, EMPLOYEEFUNCTION_ID) values (99, 'Ann Driver', 41, 1, 96)");
		}
		RouteTable table = edt(() -> new RouteTable(null));
		edt(table::actionAdd);
		JDataEntryDialog dialog = (JDataEntryDialog) table.getDataEntryFormIC();
		JRoute form = (JRoute) dialog.getPresentationObject();
		JABSStringTextField description = field(form, "txtDescription");
		JComboBox<?> day = field(form, "cmbDrivingDay");
		JComboBox<?> depot = field(form, "cmbDepot");
		JABSTimeField start = field(form, "tfStartTime");
		JABSEmployeeSearchField driver = field(form, "srfDriver");
		edt(() -> {
			((JABSSpinField) field(form, "spRouteNumber")).setIntValue(12);
			description.setText("North");
		});
		assertEquals("Driving day", obvatia.forms.DataEntryDriver.refusedSave(dialog));
		Employee ann = (Employee) ProxyAppServer.getInstance().getPlantMgr().genericLoad(99, Employee.class);
		edt(() -> {
			day.setSelectedIndex(FormRobot.indexOf(day, 1));
			JComboBox<?> district = field(form, "cmbDistrict");
			district.setSelectedIndex(FormRobot.indexOf(district, 97));
			depot.setSelectedIndex(FormRobot.indexOf(depot, 98));
			start.setTime(java.sql.Time.valueOf("07:30:00"));
			driver.setPersistentObject(ann);
			assertTrue(dialog.actionSave());
		});
		assertEquals("12 North 1 1 97 98 99", server.query("select ROUTENUMBER, DESCRIPTION, PLANT_ID, DRIVINGDAY_ID, DISTRICT_ID, DEPOT_ID, DRIVER_ID from ROUTE where ROUTENUMBER = 12"));

		Route saved = row(table, (Route r) -> r.getRouteNumber() == 12);
		assertEquals("MO 07:30:00 DEP1 Ann Driver D1", edt(() -> {
			RouteTableModel m = (RouteTableModel) table.getTableModel();
			int i = m.getDataArray().indexOf(saved);
			return m.getValueAt(i, 0) + " " + m.getValueAt(i, 3) + " " + m.getValueAt(i, 5) + " " + m.getValueAt(i, 7) + " " + m.getValueAt(i, 26);
		}));
		edt(() -> {
			table.actionModify();
			assertEquals("07:30 98 99", new java.text.SimpleDateFormat("HH:mm").format(start.getTime()) + " "
					+ ((PersistentObject) depot.getSelectedItem()).getID() + " " + driver.getSelectedEmployee().getID());
			description.setText("North coast");
			assertTrue(dialog.actionSave());
		});
		assertEquals("12 North coast", server.query("select ROUTENUMBER, DESCRIPTION from ROUTE where ROUTENUMBER = 12"));
	}

	@Test
	void truckOfThePlantIsAddedFoundAndChangedAndItsCodeIsRequired() throws Exception {
		TruckTable table = edt(() -> new TruckTable(null));
		edt(table::actionAdd);
		JDataEntryDialog dialog = (JDataEntryDialog) table.getDataEntryFormIC();
		JTruck form = (JTruck) dialog.getPresentationObject();
		JABSStringTextField code = field(form, "txtCode");
		edt(() -> {
			((JABSSpinField) field(form, "spMaxContainers")).setIntValue(20);
			((JABSNumberTextField) field(form, "txtMaxWeight")).setValue(3500);
			((JABSDateField) field(form, "txtDueDate")).setDate(java.sql.Date.valueOf("2027-03-01"));
		});
		assertTrue(answer(dialog::actionSave, JOptionPane.OK_OPTION).contains("filled"));
		assertEquals("0", server.query("select count(*) from TRUCK"));

		edt(() -> {
			code.setText("TR1");
			assertTrue(dialog.actionSave());
		});
		assertEquals("TR1 20 3500 2027-03-01 1", server.query("select CODE, MAXCONTAINERS, MAXWEIGHT, TO_CHAR(NEXTSERVICEDUEDATE, 'YYYY-MM-DD'), PLANT_ID from TRUCK"));

		row(table, (Truck t) -> "TR1".equals(t.getCode()));
		edt(() -> {
			table.actionModify();
			((JABSSpinField) field(form, "spMaxContainers")).setIntValue(24);
			assertTrue(dialog.actionSave());
		});
		assertEquals("TR1 24", server.query("select CODE, MAXCONTAINERS from TRUCK"));
	}

	@Test
	void stockCountScheduleOfTheCustomerIsAddedFoundAndChanged() throws Exception {
		FormDriver.fromMenu(server, install, "StockCountSchedule", shown -> {
			StockCountScheduleTable table = (StockCountScheduleTable) shown;
			// the customer chosen in the header: its schedules are listed
			edt(() -> ((obvatia.forms.customer.JABSCustomerSearchField) field(table, "srfCustomer"))
					.returnToField(ProxyAppServer.getInstance().getCustomerMgr().genericLoad(6, Customer.class)));
			JDataEntryDialog dialog = obvatia.forms.DataEntryDriver.openAdd(table);
			assertEquals("WEEK", table.getTableModel().getValueAt(0, 0));
			JStockCountSchedule form = (JStockCountSchedule) dialog.getPresentationObject();
			JABSStringTextField description = field(form, "txtDescription");
			JABSCheckBox[] countDays = field(form, "cbCountDays");
			edt(() -> {
				((JABSStringTextField) field(form, "txtCode")).setText("TUE");
				description.setText("Tuesday count");
				countDays[1].setSelected(true);
			});
			assertTrue(obvatia.forms.DataEntryDriver.save(dialog));
			obvatia.forms.DataEntryDriver.modify(table, "TUE", dialog, () -> {
				assertTrue(countDays[1].isSelected());
				description.setText("Tuesday stock count");
			});
		});
		assertEquals("6 Tuesday stock count 2", server.query("select S.CUSTOMER_ID, S.DESCRIPTION, D.DAY_ID from STOCKCOUNTSCHEDULE S "
				+ "join STOCKCOUNTSCHEDULEDAY D on D.STOCKCOUNTSCHEDULE_ID = S.STOCKCOUNTSCHEDULE_ID where S.CODE = 'TUE'"));
	}

	/**
	 * The sales statistics open over a customer processed by the business unit with the bill range from the lowest to the
	 * highest customer and the delivery range empty and disabled; "All" beside the bill customers empties the bill range
	 * and opens the delivery range from the lowest to the highest, and unticked restores the bill range.
	 */
	@Test
	void salesStatisticsOpenOverCustomersAndTheirAllBoxSwapsTheRanges() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (95, 'LINEN', 'Y')");
			st.execute("insert into CUSTOMERACTIVITIES (PROCESSBUSINESSUNIT_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, SEPARATEINVOICE, "
					+ "INCLUDENOTACTIVITYRELCHARGES) values (1, 6, 95, 1, 'N', 'Y')");
		}
		FormDriver.fromMenu(server, install, "ReportSalesStatistics", form -> {
			java.util.concurrent.Callable<String> ranges = () -> {
				StringBuilder shown = new StringBuilder();
				for (String name : new String[] { "srfFromBillCustomer", "srfToBillCustomer", "srfFromDelCustomer", "srfToDelCustomer" }) {
					Customer c = ((obvatia.forms.customer.JABSCustomerSearchField) field(form, name)).getSelectedCustomer();
					shown.append(c == null ? "-" : String.valueOf(c.getNumber())).append(' ');
				}
				return shown + "delivery " + ((java.awt.Component) field(form, "srfFromDelCustomer")).isEnabled();
			};
			assertEquals("600 600 - - delivery false", edt(ranges));
			JABSCheckBox allBill = field(form, "cbAllBillCustomers");
			edt(() -> allBill.doClick());
			assertEquals("- - 600 600 delivery true", edt(ranges));
			edt(() -> allBill.doClick());
			assertEquals("600 600 - - delivery false", edt(ranges));
		});
	}

	/** The sort batch definitions' menu item lists the plant's sort batches of the day its header shows, the first day. */
	@Test
	void sortBatchDefinitionsOfTheFirstDayAreListed() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into SORTBATCHDEFINITION (SORTBATCHDEFINITION_ID, PLANT_ID, DAY_ID, BATCHNUMBER, DESCRIPTION) values "
					+ "(960, 1, 1, 1, 'Monday linen'), (961, 1, 2, 1, 'Tuesday linen')");
		}
		FormDriver.fromMenu(server, install, "SortBatchDefinition", shown -> {
			JABSTablePanel table = (JABSTablePanel) shown;
			assertEquals("1 Monday linen", edt(() -> table.getTableModel().getRowCount() + " " + table.getTableModel().getValueAt(0, 1)));
		});
	}

	@Test
	void internetOrderOfTheDaysCountGetsItsProductListLineInTheStockCountEntryAndTheCountEnteredInItsFormIsKept() throws Exception {
		Customer hospital = (Customer) server.proxy.getCustomerMgr().getCustomerInfo(6);
		StockCountEntryTable table = edt(() -> new StockCountEntryTable(null));
		// picking the customer brings its latest count day (today) and schedule, whose ward gets an order with a blank line
		edt(() -> { table.srfCustomer.returnToField(hospital); return null; });
		row(table, (InternetOrder o) -> o.getDistributionPoint().getID() == 11);
		assertEquals("1 900 902 901 1 -1 30", server.query("select IO.STATUS, IOL.PRODUCT_LINK_ID, IOL.SIZEDEFINITION_LINK_ID, IOL.FINISHINGMETHOD_ID, "
				+ "IOL.TYPE, IOL.STATUS, IOL.NORMSTOCKAMOUNT from INTERNETORDER IO, INTERNETORDERLINE IOL where IOL.INTERNETORDER_ID = IO.INTERNETORDER_ID"));

		edt(table::actionModify);
		JDataEntryDialog dialog = (JDataEntryDialog) table.getDataEntryFormIC();
		InternetOrderLineTable lines = field(dialog.getPresentationObject(), "orderLinesTable");
		edt(() -> {
			assertEquals("SHEET L FOLD 30", lines.getTableModel().getValueAt(0, 0) + " " + lines.getTableModel().getValueAt(0, 2) + " "
					+ lines.getTableModel().getValueAt(0, 4) + " " + lines.getTableModel().getValueAt(0, 7));
			// the counted stock
			lines.getTableModel().setValueAt(Integer.valueOf(12), 0, 9);
			assertTrue(dialog.actionSave());
		});
		assertEquals("2 12 0", server.query("select IO.STATUS, IOL.QUANTITY, IOL.STATUS from INTERNETORDER IO, INTERNETORDERLINE IOL "
				+ "where IOL.INTERNETORDER_ID = IO.INTERNETORDER_ID"));

		// Process (on a worker thread of the form) turns the counted order into a delivery of the norm stock less the count
		JABSButton process = field(table, "btnProcess");
		edt(() -> {
			assertTrue(process.isEnabled());
			process.doClick();
		});
		String variation = "select DV.DISTRIBUTIONPOINT_ID, DV.PRODUCT_ID, DV.AMOUNT, DV.ORIGIN, IO.STATUS from DELIVERYVARIATIONS DV, INTERNETORDER IO, "
				+ "INTERNETORDERLINE IOL where IOL.INTERNETORDER_ID = IO.INTERNETORDER_ID and IOL.DELIVERYVARIATIONS_ID = DV.DELIVERYVARIATIONS_ID";
		String found = null;
		for (int i = 0; i < 300 && (found = server.query(variation)).isEmpty(); i++)
			Thread.sleep(100);
		for (Window w : Window.getWindows())
			if (w instanceof JGenerationProgress)
				SwingUtilities.invokeAndWait(w::dispose);
		assertEquals("11 900 18 2 3", found);
	}

	@Test
	void containerTypeIsAddedFoundAndChangedAndItsCodeIsRequired() throws Exception {
		ContainerTypeTable table = edt(() -> new ContainerTypeTable(null));
		edt(table::actionAdd);
		JDataEntryDialog dialog = (JDataEntryDialog) table.getDataEntryFormIC();
		JContainerType form = (JContainerType) dialog.getPresentationObject();
		JABSStringTextField code = field(form, "txtCode");
		JABSStringTextField description = field(form, "txtDescription");
		edt(() -> description.setText("Roll cage"));
		assertTrue(answer(dialog::actionSave, JOptionPane.OK_OPTION).contains("filled"));
		assertEquals("0", server.query("select count(*) from CONTAINERTYPE where CODE <> 'CAGE'"));

		edt(() -> {
			code.setText("RC");
			((JABSRealTextField) field(form, "txtDefaultTareWeight")).setValue(42.5);
			((JABSCheckBox) field(form, "cbDisinfectBeforeDelivery")).setSelected(true);
			((JABSCheckBox) field(form, "cbActive")).setSelected(true);
			assertTrue(dialog.actionSave());
		});
		assertEquals("RC 42.5 Y Y", server.query("select CODE, DEFAULTTAREWEIGHT, DISINFECTBEFOREDELIVERY, ACTIVE from CONTAINERTYPE where CODE <> 'CAGE'"));

		row(table, (ContainerType t) -> "RC".equals(t.getCode()));
		edt(() -> {
			table.actionModify();
			description.setText("Roll cage, large");
			((JABSCheckBox) field(form, "cbActive")).setSelected(false);
			assertTrue(dialog.actionSave());
		});
		assertEquals("Roll cage, large", server.query("select DESCRIPTION from CONTAINERTYPE_DESC"));
		// the form shows what was stored: tare weight and disinfection kept, no longer active
		assertEquals("42.5 Y N", server.query("select DEFAULTTAREWEIGHT, DISINFECTBEFOREDELIVERY, ACTIVE from CONTAINERTYPE where CODE <> 'CAGE'"));
	}

	@Test
	void districtIsAddedFoundAndChangedAndItsDescriptionIsRequired() throws Exception {
		DistrictTable table = edt(() -> new DistrictTable(null));
		edt(table::actionAdd);
		JDataEntryDialog dialog = (JDataEntryDialog) table.getDataEntryFormIC();
		JDistrict form = (JDistrict) dialog.getPresentationObject();
		JABSStringTextField description = field(form, "txtDescription");
		edt(() -> ((JABSStringTextField) field(form, "txtCode")).setText("WEST"));
		assertTrue(answer(dialog::actionSave, JOptionPane.OK_OPTION).contains("filled"));
		assertEquals("0", server.query("select count(*) from DISTRICT where CODE = 'WEST'"));

		edt(() -> {
			description.setText("West side");
			assertTrue(dialog.actionSave());
		});
		assertEquals("WEST West side", server.query("select CODE, DESCRIPTION from DISTRICT where CODE = 'WEST'"));

		row(table, (District d) -> "WEST".equals(d.getCode()));
		edt(() -> {
			table.actionModify();
			description.setText("West and harbour");
			assertTrue(dialog.actionSave());
		});
		assertEquals("WEST West and harbour", server.query("select CODE, DESCRIPTION from DISTRICT where CODE = 'WEST'"));
	}

	@Test
	void deliveryNoteIsEnteredInTheDeliveryNoteFormNumberedFoundByItsNumberAndChanged() throws Exception {
		DeliveryNoteForm form = edt(() -> new DeliveryNoteForm(null));
		JDeliveryNote note = form.getPresentation();
		Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Customer.class).get(0);
		edt(() -> {
			form.actionAdd();
			note.srfCustomer.setPersistentObject(customer);
			note.cmbDistributionPoint.refreshForCustomer(customer.getID());
			note.cmbDistributionPoint.setSelectedIndex(FormRobot.indexOf(note.cmbDistributionPoint, 11));
			note.dfDeliveryDate.setDate(java.sql.Date.valueOf("2027-03-01"));
			// the next screen saves the new note with the next number of the business unit, in progress
			form.actionNextScreenPressed();
		});
		// (another test's note may hold an earlier number)
		String number = server.query("select NOTENUMBER from PACKINGNOTE where DELIVERYDATE = DATE '2027-03-01'");
		assertEquals(server.query("select count(*) from PACKINGNOTE") + " 20 2027-03-01 11 1 2", server.query("select PN.NOTENUMBER, S.CODE, "
				+ "TO_CHAR(PN.DELIVERYDATE, 'YYYY-MM-DD'), PN.DISTRIBUTIONPOINT_ID, PN.PROCESSBUSINESSUNIT_ID, PN.PLANTDEPARTMENT_ID from PACKINGNOTE PN, STATUS S "
				+ "where S.STATUS_ID = PN.STATUS_ID and PN.NOTENUMBER = " + number));

		// the note without lines is left in progress, then typed by its number it is shown in modify mode and changed
		ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryNote_Res");
		assertEquals(res.getString("msgNo_products"), answer(form::actionCancel, res.getString("lblExit_LeaveInProgress")));
		assertEquals("20", server.query("select S.CODE from PACKINGNOTE PN, STATUS S where S.STATUS_ID = PN.STATUS_ID and PN.NOTENUMBER = " + number));
		edt(() -> {
			note.srfNumber.setPersistentObject(note.srfNumber.getPersistentObjectForCode(number));
			form.actionEnterPressed();
			assertEquals(2, form.getMode());
			note.dfDeliveryDate.setDate(java.sql.Date.valueOf("2027-03-02"));
			assertTrue(form.actionSave());
		});
		assertEquals("2027-03-02", server.query("select TO_CHAR(DELIVERYDATE, 'YYYY-MM-DD') from PACKINGNOTE where NOTENUMBER = " + number));
	}

	/** Next note shows the delivery note numbered next at the workstation's plant department (2), past the one shown. */
	@Test
	void nextNoteShowsTheNextNoteOfTheWorkstationsPlantDepartment() throws Exception {
		// processed notes 8001 and 8003 of the packing department, 8002 of another (taken away after, the other tests count the notes)
		String notes = "insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID, PLANTDEPARTMENT_ID, "
				+ "DELIVERYDATE, ORIGIN) values (8101, 8001, 630, 11, 1, 2, DATE '2027-05-03', 0), (8102, 8002, 630, 11, 1, 3, DATE '2027-05-03', 0), "
				+ "(8103, 8003, 630, 11, 1, 2, DATE '2027-05-03', 0)";
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute(notes);
			try {
				DeliveryNoteForm form = edt(() -> new DeliveryNoteForm(null));
				JDeliveryNote note = form.getPresentation();
				edt(() -> {
					note.srfNumber.setPersistentObject(note.srfNumber.getPersistentObjectForCode("8001"));
					form.actionEnterPressed();
					form.actionNextNotePressed();
				});
				assertEquals(8003L, (long) field(form, "currentNoteID"));
			} finally {
				st.execute("delete from PACKINGNOTE where PACKINGNOTE_ID between 8101 and 8103");
			}
		}
	}

	/** A container that the hotel owns is refused for the note of the hospital. */
	@Test
	void aContainerOfAnotherCustomerIsRefusedForTheNote() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID, ACTIVE) values (7, 700, 'Hotel', 1, 1, 'Y')");
			st.execute("insert into CONTAINER (CONTAINER_ID, PRIMARYID, CONTAINERTYPE_ID, STAY_ID, OWNERCUSTOMER_ID) values (8201, 'C201', 50, 210, 7)");
			try {
				assertEquals(ABSResourceBundle.getBundle("ExchangeCart_Res").getString("errorContainerBelongsToOtherCustomer"), answer(() -> assertEquals(null,
						JPackingNoteContainer.determineContainer(null, "C201", "", null, new Customer(6))), JOptionPane.OK_OPTION));
			} finally {
				st.execute("delete from CONTAINER where CONTAINER_ID = 8201");
				st.execute("delete from CUSTOMER where CUSTOMER_ID = 7");
			}
		}
	}

	/**
	 * A delivery term's prices per weight are entered in its form: each needs a positive price, and they are kept with the term;
	 * the term of a currency is offered for the customers of that currency.
	 */
	@Test
	void deliveryTermGetsItsPricesPerWeightInItsFormFromItsMenuItem() throws Exception {
		FormDriver.fromMenu(server, install, "DeliveryTerm", shown -> {
			DeliveryTermTable table = (DeliveryTermTable) shown;
			JDataEntryDialog dialog = obvatia.forms.DataEntryDriver.openAdd(table);
			JDeliveryTerm form = (JDeliveryTerm) dialog.getPresentationObject();
			DeliveryTermPriceTable prices = field(form, "pricesTable");
			edt(() -> {
				((JABSStringTextField) field(form, "txtCode")).setText("EXW");
				((JABSCheckBox) field(form, "cbActive")).setSelected(true);
				((JComboBox<?>) field(form, "cmbCurrency")).setSelectedIndex(0);
				// a new price starts today
				prices.actionAdd();
				prices.getTableModel().setValueAt(25.0, 0, 0);
			});
			assertEquals(ABSResourceBundle.getBundle("DeliveryTerm_Res").getString("msgPriceShouldBePositive"), answer(dialog::actionSave, JOptionPane.OK_OPTION));
			assertEquals("0", server.query("select count(*) from DELIVERYTERMPRICE"));
			edt(() -> prices.getTableModel().setValueAt(12.5, 0, 2));
			assertTrue(obvatia.forms.DataEntryDriver.save(dialog));
			// opened again, the term shows its price, which is changed
			obvatia.forms.DataEntryDriver.modify(table, "EXW", dialog, () -> {
				assertEquals("1 25.0 12.5", prices.getTableModel().getRowCount() + " " + prices.getTableModel().getValueAt(0, 0) + " "
						+ prices.getTableModel().getValueAt(0, 2));
				prices.getTableModel().setValueAt(13.0, 0, 2);
			});
		});
		assertEquals("EXW 25 13 " + new java.sql.Date(System.currentTimeMillis()), server.query("select T.CODE, P.FROMWEIGHT, P.PRICE, "
				+ "TO_CHAR(P.STARTDATE, 'YYYY-MM-DD') from DELIVERYTERM T join DELIVERYTERMPRICE P on P.DELIVERYTERM_ID = T.DELIVERYTERM_ID"));
		// the customer form's delivery terms of the customer's currency (the seed's euro), and of another
		DeliveryTermComboBox terms = obvatia.forms.DataEntryDriver.onEdt(() -> DeliveryTermComboBox.createComboBox(true));
		assertEquals("1 0", obvatia.forms.DataEntryDriver.onEdt(() -> {
			terms.refreshCurency(1);
			int euro = terms.getItemCount();
			terms.refreshCurency(2);
			return euro + " " + terms.getItemCount();
		}));
	}

	/** The delivery note form offers the distribution point's outstanding variations of the note's day; those added go onto the note when it is saved. */
	@Test
	void outstandingVariationOfTheNotesDayIsAddedToTheDeliveryNote() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (900, 902, 1)");
			st.execute("update PRODUCTLISTPERCUSTOMER set CHARGEWASHESONLYFORCOG = 0 where PRODUCTLISTPERCUSTOMER_ID = 903");
			st.execute("update DEPARTMENT set STANDARDPACKAMOUNT = 'N', DELNOTETOEMAIL = 'N', BULKDELIVERIESDEPT = 'N', EXCLUDEFROMBULKDELIVERY = 'N' where DEPARTMENT_ID = 10");
			st.execute("insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
					+ "DELIVERYDATE, AMOUNT, PROCESSED, FIXEDAMOUNT, UPDATERENTQTY, ORIGIN, SYSTEMUSER_ID, TIMESTAMP) values (950, 11, 900, 902, 901, DATE '2027-04-05', 5, 'N', 'N', 'N', 1, 1, "
					+ "CURRENT_TIMESTAMP)");
		}
		DeliveryNoteForm form = edt(() -> new DeliveryNoteForm(null));
		JDeliveryNote note = form.getPresentation();
		Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(6, Customer.class);
		edt(() -> {
			form.actionAdd();
			note.srfCustomer.setPersistentObject(customer);
			note.cmbDistributionPoint.refreshForCustomer(customer.getID());
			note.cmbDistributionPoint.setSelectedIndex(FormRobot.indexOf(note.cmbDistributionPoint, 11));
			note.dfDeliveryDate.setDate(java.sql.Date.valueOf("2027-04-05"));
			form.actionNextScreenPressed();
		});
		// left in progress, the note is opened again by its number and its next screen shown
		ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryNote_Res");
		answer(form::actionCancel, res.getString("lblExit_LeaveInProgress"));
		String number = server.query("select NOTENUMBER from PACKINGNOTE where DELIVERYDATE = DATE '2027-04-05'");
		edt(() -> {
			note.srfNumber.setPersistentObject(note.srfNumber.getPersistentObjectForCode(number));
			form.actionEnterPressed();
			form.actionNextScreenPressed();
		});
		DeliveryNoteOutstandingVariationsTable outstanding = field(note, "outstandingVariationsTable");
		JABSButton add = field(outstanding, "btnAddToDeliveryNote");
		assertEquals("1 SHEET", edt(() -> outstanding.getTableModel().getRowCount() + " " + outstanding.getTableModel().getValueAt(0, 1)));
		obvatia.forms.DataEntryDriver.onEdt(() -> {
			add.doClick();
			return null;
		});
		assertEquals(0, outstanding.getTableModel().getRowCount());
		assertTrue(obvatia.forms.DataEntryDriver.onEdt(form::actionSave));
		assertEquals("900 5", server.query("select PNL.PRODUCT_ID, PNL.DELIVEREDAMOUNT from PACKINGNOTELINE PNL join PACKINGNOTE PN "
				+ "on PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID where PN.DELIVERYDATE = DATE '2027-04-05'"));
	}

	@Test
	void containerOfAContainerTypeIsRegisteredFoundByItsScannedIDAndChanged() throws Exception {
		ContainerForm form = edt(() -> new ContainerForm(null));
		JContainerReg reg = field(form, "jContainerReg");
		edt(() -> {
			form.actionAdd();
			reg.txtPrimaryID.setText("C100");
			reg.cmbContainerType.setSelectedIndex(FormRobot.indexOf(reg.cmbContainerType, 50));
			((JABSRealTextField) field(reg, "txtWeight")).setValue(12.5);
			((JABSDateField) field(reg, "dfDateActive")).setDate(java.sql.Date.valueOf("2027-01-01"));
			// owned by a business unit, not a customer
			((ABSRBBtnGroup) field(reg, "rbOwnedBy")).setSelectedValue(1);
			JComboBox<?> owner = field(reg, "cmbBusinessUnit");
			owner.setSelectedIndex(FormRobot.indexOf(owner, 1));
			assertTrue(form.actionSave());
		});
		// a new container is at the laundry (stay 2/10) of the current business unit
		assertEquals("C100 50 12.5 2027-01-01 1 1 210", server.query("select PRIMARYID, CONTAINERTYPE_ID, TAREWEIGHT, TO_CHAR(DATEACTIVE, 'YYYY-MM-DD'), "
				+ "OWNERBUSINESSUNIT_ID, BUSINESSUNIT_ID, STAY_ID from CONTAINER"));

		// scanned, the container is shown; modified, its tare weight is changed
		edt(() -> {
			form.actionScanPerformed(new ScanEvent("C100", true, null));
			assertEquals(12.5, ((JABSRealTextField) field(reg, "txtWeight")).getValue());
			((JABSButton) field(reg, "btnModify")).doClick();
			((JABSRealTextField) field(reg, "txtWeight")).setValue(13);
			assertTrue(form.actionSave());
		});
		assertEquals("C100 13", server.query("select PRIMARYID, TAREWEIGHT from CONTAINER"));
	}

	/**
	 * A form offers only the buttons whose action it performs: the weighing tickets' form, whose grids keep the tickets, opens the
	 * chosen one for changing but adds, copies and deletes none; the delivery notes' grid, which has no data entry dialog, adds none.
	 */
	@Test
	void aFormWithoutAddShowsNoAdd() throws Exception {
		java.util.function.Function<Object, String> onToolBar = form -> {
			ArrayList<String> shown = new ArrayList<String>();
			for (String button : new String[] { "btnAdd", "btnModify", "btnDuplicate", "btnDelete" })
				try {
					if (((JABSButton) field(form, button)).getParent() != null)
						shown.add(button);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			return shown.toString();
		};
		FormDriver.fromMenu(server, install, "MaintainWeighingTickets", form -> assertEquals("[btnModify]", onToolBar.apply(form)));
		FormDriver.fromMenu(server, install, "MaintainDeliveryNotes",
				form -> assertEquals("[]", onToolBar.apply(((JMaintainDeliveryNotes) ((MaintainDeliveryNotesForm) form).getPresentationObject()).notesTable)));
	}

	@Test
	void weighingTicketsOfTheDayInProgressOrProcessedAreShownInTheMaintainForm() throws Exception {
		// the form's defaults: all tickets made today, in progress or processed
		MaintainWeighingTicketsForm form = edt(() -> new MaintainWeighingTicketsForm(null));
		JMaintainWeighingTickets tickets = (JMaintainWeighingTickets) form.getPresentationObject();
		MaintainWeighingTicketSelectionPanel selection = field(tickets, "allSelection");
		JABSTablePanel table = field(tickets, "allTable");
		edt(() -> ((JABSButton) field(selection, "btnLoad")).doClick());
		ArrayList<Long> shown = new ArrayList<Long>();
		for (Object t : table.getTableModel().getDataArray())
			shown.add(((WeighingTicket) t).getTicketNumber());
		assertEquals("[501, 502]", shown.toString());
		// a ticket's detail shows it
		edt(() -> table.getTable().setRowSelectionInterval(table.getTable().convertModelRowToViewRow(0), table.getTable().convertModelRowToViewRow(0)));
		SwingUtilities.invokeLater(table::actionModify);
		JDataEntryDialog detail = shown(table, "dataEntryDialog");
		assertEquals("501", edt(() -> ((obvatia.swing.JABSRedisplayField) field(detail.getPresentationObjectGeneric(), "txtTicketNumber")).getText()));
		edt(detail::dispose);
	}

	/** A sort batch in production that is marked is sent to the sorting system again: it gets a new export time. */
	@Test
	void sortBatchInProductionIsExportedAgainFromTheSortBatchControlMenuItem() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into SORTBATCH (SORTBATCH_ID, STATUS, BATCHDATE, PLANT_ID, BATCHNUMBER, DESCRIPTION, SHAREBUFFERRAIL, BYPASSSORTING, SYSTEMUSER_ID, "
					+ "TIMESTAMP) values (965, 1, CURRENT_DATE, 1, 7, 'Linen', 'N', 'N', 1, CURRENT_TIMESTAMP)");
		}
		FormDriver.fromMenu(server, install, "SortBatchControl", form -> {
			SortBatchControlTableDetail production = field(field(form, "presentation"), "sortBatchTableProduction");
			edt(() -> {
				production.refreshAll();
				production.getTableModel().setValueAt(Boolean.TRUE, 0, 14);
			});
			assertEquals(ABSResourceBundle.getBundle("SortBatchControl_Res").getString("msgExportfinished"),
					answer(((JABSButton) field(production, "btnReprocess"))::doClick, JOptionPane.OK_OPTION));
		});
		assertEquals("1", server.query("select count(*) from SORTBATCH where SORTBATCH_ID = 965 and EXPORTTIME is not null"));
	}

	/** @return the window that the field of the table holds, once it is shown */
	static <T extends Window> T shown(Object table, String name) throws Exception {
		for (int i = 0; i < 300; i++) {
			T window = edt(() -> field(table, name));
			if (window != null && window.isShowing())
				return window;
			Thread.sleep(100);
		}
		throw new AssertionError(name + " not shown");
	}

	/** Takes the offered object with the ID (another test's may be offered too) into the window's chosen ones, and saves the choice. */
	static void choose(obvatia.swing.JABSAvailableOptions available, long id) throws Exception {
		edt(() -> {
			int row = 0;
			while (((obvatia.bl.PersistentObject) available.getTableModelAvailable().getObjectAt(row)).getID() != id)
				row++;
			obvatia.swing.JABSTable offered = field(available, "table");
			offered.setRowSelectionInterval(offered.convertModelRowToViewRow(row), offered.convertModelRowToViewRow(row));
			((JABSButton) field(available, "btnMoveOne")).doClick();
		});
		edt(() -> assertTrue(available.actionSave()));
	}

	/** A delivery note that no route control holds is put on its customer's stop of the route control chosen in the maintain delivery notes form. */
	@Test
	void deliveryNoteIsAssignedToItsCustomersStopOnTheChosenRouteFromTheMaintainDeliveryNotesMenuItem() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into ROUTE (ROUTE_ID, DESCRIPTION, ROUTENUMBER, PLANT_ID, ACTIVE) values (31, 'East', 8, 1, 'Y')");
			st.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, PLANT_ID) values (41, 31, CURRENT_DATE, 1)");
			st.execute("insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STATUS) values (42, 3, 41, 6, 0)");
			st.execute("update DEPARTMENT set STANDARDPACKAMOUNT = 'N', DELNOTETOEMAIL = 'N', BULKDELIVERIESDEPT = 'N', EXCLUDEFROMBULKDELIVERY = 'N' where DEPARTMENT_ID = 10");
			st.execute("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, DELIVERYDATE, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID, INVOICESTATUS, "
					+ "SYSTEMUSER_ID, TIMESTAMP) values (43, 9043, 630, CURRENT_DATE, 11, 1, 0, 1, CURRENT_TIMESTAMP)");
		}
		FormDriver.fromMenu(server, install, "MaintainDeliveryNotes", form -> {
			JMaintainDeliveryNotes notes = (JMaintainDeliveryNotes) ((MaintainDeliveryNotesForm) form).getPresentationObject();
			edt(() -> {
				notes.cbRoute.doClick();
				notes.dfDateRoute.setDate(new java.sql.Date(System.currentTimeMillis()));
				notes.cmbRoute.setSelectedIndex(FormRobot.indexOf(notes.cmbRoute, 31));
			});
			// the window that offers the notes is modal
			SwingUtilities.invokeLater(((JABSButton) field(notes.notesTable, "btnAssignToRouteControl"))::doClick);
			obvatia.swing.JABSAvailableOptions available = shown(notes.notesTable, "assignDialog");
			choose(available, 43);
		});
		assertEquals("41 42 3", server.query("select ROUTECONTROL_ID, STOP_ID, STOPNUMBER from PACKINGNOTE where PACKINGNOTE_ID = 43"));
	}

	/** A client delivery note that no route control holds is put on its customer's stop of the route control chosen in the maintain client delivery notes form. */
	@Test
	void clientDeliveryNoteIsAssignedToItsCustomersStopOnTheChosenRouteFromTheMaintainClientDeliveryNotesMenuItem() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("update CUSTOMER set CURRENCY_ID = 1 where CUSTOMER_ID = 6");
			st.execute("insert into ROUTE (ROUTE_ID, DESCRIPTION, ROUTENUMBER, PLANT_ID, ACTIVE) values (32, 'West', 9, 1, 'Y')");
			st.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, PLANT_ID) values (44, 32, CURRENT_DATE, 1)");
			st.execute("insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STATUS) values (45, 4, 44, 6, 0)");
			st.execute("insert into CLIENT (CLIENT_ID, CLIENTNUMBER, CUSTOMER_ID, NAME, DATEACTIVE, DATEINACTIVE) values (60, 1, 6, 'Ann', DATE '2020-01-01', "
					+ "DATE '2099-12-31')");
			st.execute("insert into CLIENT_LINK (CLIENT_LINK_ID, CUSTOMER_LINK_ID, CLIENT_ID, CLIENTNUMBER, NAME) values (60, 6, 60, 1, 'Ann')");
			// she lives in a room of the customer's department
			st.execute("insert into DEPARTMENTROOM (DEPARTMENTROOM_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID) values (66, 10, 11)");
			st.execute("insert into CLIENTRESIDENT (CLIENT_ID, DEPARTMENTROOM_ID, LAUNDRYSERVICESPARTICIPANT) values (60, 66, 'N')");
			st.execute("insert into BATCHCOLOR (BATCHCOLOR_ID, BATCHCOLORNUMBER, DESCRIPTION, ACTIVE) values (64, 1, 'Red', 'Y')");
			st.execute("insert into BATCH (BATCH_ID, STATUS, BUSINESSUNIT_ID, YEAR, WEEK, BATCHNUMBER, ORIGIN, BATCHCOLOR_ID, DAY_ID) values (63, 0, 1, 2026, 50, 1, 0, 64, 1)");
			st.execute("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, CLIENTDELIVERYNOTENUMBER, DELIVERYDATE, CUSTOMER_LINK_ID, CLIENT_LINK_ID, "
					+ "PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, BATCH_ID, STATUS, SYSTEMUSER_ID, TIMESTAMP, CREATIONDATE) values (62, 7062, CURRENT_DATE, 6, 60, "
					+ "1, 1, 63, 0, 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
		}
		FormDriver.fromMenu(server, install, "MaintainClientDeliveryNote", form -> {
			Object notes = field(form, "presentation");
			JABSTablePanel table = field(notes, "clientDeliveryNotesTable");
			edt(() -> {
				((JABSCheckBox) field(notes, "cbSelectRoute")).doClick();
				((JABSDateField) field(notes, "dfDateRoute")).setDate(java.sql.Date.valueOf(java.time.LocalDate.now()));
				JComboBox<?> route = field(notes, "cmbRoute");
				route.setSelectedIndex(FormRobot.indexOf(route, 32));
			});
			// the window that offers the notes is modal
			SwingUtilities.invokeLater(((JABSButton) field(table, "btnAssignToRouteControl"))::doClick);
			obvatia.swing.JABSAvailableOptions available = shown(table, "assignDialog");
			choose(available, 62);
		});
		assertEquals("44 45 4", server.query("select ROUTECONTROL_ID, STOP_ID, STOPNUMBER from CLIENTDELIVERYNOTE where CLIENTDELIVERYNOTE_ID = 62"));
	}

	/** A bag tag of the status control shows its soil count's lines, whose grid prints the bag tag's ID in its header. */
	@Test
	void bagTagShowsTheLinesOfItsSoilCountFromTheBagTagStatusControlMenuItem() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("update DEPARTMENT set STANDARDPACKAMOUNT = 'N', DELNOTETOEMAIL = 'N', BULKDELIVERIESDEPT = 'N', EXCLUDEFROMBULKDELIVERY = 'N' where DEPARTMENT_ID = 10");
			st.execute("insert into COLOR (COLOR_ID, CODE) values (73, 'WHITE')");
			st.execute("update PRODUCT set COLOR_ID = 73 where PRODUCT_ID = 900");
			st.execute("insert into BAGTAG (BAGTAG_ID, PRIMARYID, DISTRIBUTIONPOINT_ID, STATUS, STAY_ID) values (70, 'B70', 11, 0, 610)");
			st.execute("insert into SOILCOUNT (SOILCOUNT_ID, DISTRIBUTIONPOINT_LINK_ID, COUNTDATE, PROCESSBUSINESSUNIT_ID, BAGTAG_ID) values (71, 11, CURRENT_DATE, 1, 70)");
			st.execute("insert into SOILCOUNTLINE (SOILCOUNTLINE_ID, COUNTKEYPAD, SOILCOUNT_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, "
					+ "UNRELATEDLOAN) values (72, 5, 71, 900, 902, 901, 'N')");
		}
		FormDriver.fromMenu(server, install, "BagTagStatusControl", form -> {
			Object control = field(form, "presentation");
			JABSTablePanel table = field(control, "table");
			edt(() -> {
				((ABSRBBtnGroup) field(control, "rbSelection")).setSelectedValue(0);
				((JABSStringTextField) field(control, "txtPrimaryID")).setText("B70");
			});
			row(table, (obvatia.bl.delivery.DTOBagTag t) -> "B70".equals(t.getPrimaryID()));
			// its detail is modal
			SwingUtilities.invokeLater(table::actionModify);
			JDataEntryDialog detail = shown(table, "dataEntryDialog");
			JABSTablePanel lines = field(detail.getPresentationObject(), "soilCountLinesTable");
			assertEquals("1 SHEET L B70", edt(() -> lines.getTableModel().getRowCount() + " " + lines.getTableModel().getValueAt(0, 0) + " "
					+ lines.getTableModel().getValueAt(0, 2) + " " + ((obvatia.swing.ABSPrintGridHeaderRow) lines.getHeaderForPrint().get(0)).getValue1()));
		});
	}

	/** A new note started after a free-of-charge note was shown has no reason to keep, so it can be cancelled. */
	@Test
	void newNoteStartedAfterAFreeOfChargeNoteIsCancelled() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into REASONCODE (REASONCODE_ID, CODE) values (8310, 'FREE')");
			st.execute("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID, PLANTDEPARTMENT_ID, "
					+ "DELIVERYDATE, ORIGIN, FREEOFCHARGEREASON_ID) values (8311, 8311, 630, 11, 1, 2, DATE '2027-06-01', 0, 8310)");
			try {
				DeliveryNoteForm form = edt(() -> new DeliveryNoteForm(null));
				JDeliveryNote note = form.getPresentation();
				edt(() -> {
					note.srfNumber.setPersistentObject(note.srfNumber.getPersistentObjectForCode("8311"));
					form.actionEnterPressed();
					form.actionAdd();
					form.actionCancel();
				});
				assertEquals(3, (int) edt(note::getMode));
			} finally {
				st.execute("delete from PACKINGNOTE where PACKINGNOTE_ID = 8311");
				st.execute("delete from REASONCODE where REASONCODE_ID = 8310");
			}
		}
	}

	/** Made read only, the bag tag status control keeps the typed bag tag and leaves its field disabled. */
	@Test
	void bagTagStatusControlMadeReadOnlyKeepsTheTypedBagTagDisabled() throws Exception {
		FormDriver.fromMenu(server, install, "BagTagStatusControl", form -> {
			JABSPresentationObject control = field(form, "presentation");
			JABSStringTextField primaryID = field(control, "txtPrimaryID");
			assertEquals("false B71", edt(() -> {
				((ABSRBBtnGroup) field(control, "rbSelection")).setSelectedValue(0);
				primaryID.setText("B71");
				control.setAccessLevel(1);
				return primaryID.isEnabled() + " " + primaryID.getText();
			}));
		});
	}

	/** A sort batch definition that bypasses sorting keeps that flag when it is opened with Modify and saved with a new description. */
	@Test
	void sortBatchDefinitionKeepsItsBypassFlagWhenChanged() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into SORTBATCHDEFINITION (SORTBATCHDEFINITION_ID, PLANT_ID, DAY_ID, BATCHNUMBER, DESCRIPTION, BYPASSSORTING, SYSTEMUSER_ID, TIMESTAMP) values "
					+ "(962, 1, 1, 2, 'Monday mats', 'Y', 1, CURRENT_TIMESTAMP)");
		}
		try {
			FormDriver.fromMenu(server, install, "SortBatchDefinition", shown -> {
				JABSTablePanel table = (JABSTablePanel) shown;
				row(table, (obvatia.bl.delivery.SortBatchDefinition d) -> d.getID() == 962);
				// its detail is modal
				SwingUtilities.invokeLater(table::actionModify);
				JDataEntryDialog dialog = shown(table, "dataEntryDialog");
				edt(() -> {
					((javax.swing.text.JTextComponent) field(dialog.getPresentationObject(), "txtDescription")).setText("Monday floor mats");
					assertTrue(dialog.actionSave());
					dialog.dispose();
				});
			});
			assertEquals("Monday floor mats Y", server.query("select DESCRIPTION, BYPASSSORTING from SORTBATCHDEFINITION where SORTBATCHDEFINITION_ID = 962"));
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from SORTBATCHDEFINITION where SORTBATCHDEFINITION_ID = 962");
			}
		}
	}

	/** A count cleared in the on-site inventory check entry is dropped by Cancel, which reloads the stored count without asking to save it. */
	@Test
	void onSiteInventoryCountClearedIsDroppedByCancelWithoutAskingToSave() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("update DEPARTMENT set STANDARDPACKAMOUNT = 'N', DELNOTETOEMAIL = 'N', BULKDELIVERIESDEPT = 'N', EXCLUDEFROMBULKDELIVERY = 'N' where DEPARTMENT_ID = 10");
			// the ward's points are offered through its standard delivery
			st.execute("insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (981, 1, 11)");
			st.execute("insert into ONSITEINVENTORYADJUSTMENT (ONSITEINVENTORYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, INVENTORYDATE, QUANTITY, INVENTORYCOUNT, "
					+ "SYSTEMUSER_ID, TIMESTAMP) values (980, 904, TRUNC(SYSDATE) - 1, 0, 7, 1, CURRENT_TIMESTAMP)");
		}
		try {
			Customer hospital = (Customer) server.proxy.getCustomerMgr().getCustomerInfo(6);
			OnSiteInventoryCheckEntryTable table = edt(() -> new OnSiteInventoryCheckEntryTable(null));
			edt(() -> {
				((JABSDateField) field(table, "dfDate")).setDate(new java.sql.Date(System.currentTimeMillis()));
				((obvatia.forms.customer.JABSCustomerSearchField) field(table, "srfCustomer")).returnToField(hospital);
				JComboBox<?> department = field(table, "cmbDepartment");
				department.setSelectedIndex(FormRobot.indexOf(department, 10));
				JComboBox<?> point = field(table, "cmbDistributionPoint");
				point.setSelectedIndex(FormRobot.indexOf(point, 11));
			});
			assertEquals("1 7", edt(() -> table.getTableModel().getRowCount() + " " + table.getTableModel().getValueAt(0, 6)));
			edt(() -> {
				table.getTableModel().setValueAt(null, 0, 6);
				((JABSButton) field(table, "btnCancel")).doClick();
			});
			assertEquals("7 false", edt(() -> table.getTableModel().getValueAt(0, 6) + " " + table.isSomethingChanged()));
			assertEquals("7", server.query("select INVENTORYCOUNT from ONSITEINVENTORYADJUSTMENT where ONSITEINVENTORYADJUSTMENT_ID = 980"));
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from ONSITEINVENTORYADJUSTMENT where ONSITEINVENTORYADJUSTMENT_ID = 980");
				st.execute("delete from STANDARDDELIVERY where STANDARDDELIVERY_ID = 981");
			}
		}
	}

	/** The excess charged report opens over all customers, so the customer field is closed until "All" is unticked. */
	@Test
	void excessChargedOpensWithTheCustomerClosedUnderAll() throws Exception {
		FormDriver.fromMenu(server, install, "ReportExcessCharged", form -> {
			assertEquals("true false", edt(() -> ((JABSCheckBox) field(form, "cbAllCustomers")).isSelected() + " "
					+ ((java.awt.Component) field(form, "srfFromCustomer")).isEnabled()));
		});
	}

	/** A date typed in the delivery note balance tracking stays when the mouse passes over the "All" box of the dates. */
	@Test
	void balanceTrackingKeepsTheDateWhenTheMousePassesOverAll() throws Exception {
		FormDriver.fromMenu(server, install, "ReportDeliveryNoteBalanceTracking", form -> {
			JABSCheckBox allDates = field(form, "cbAllDates");
			JABSDateField from = field(form, "dfMinDate");
			edt(() -> allDates.doClick());
			edt(() -> from.setDate(java.sql.Date.valueOf("2024-01-01")));
			edt(() -> allDates.getModel().setRollover(true));
			assertEquals("2024-01-01", edt(() -> String.valueOf(from.getSQLDate())));
		});
	}

	/** The packing note remark of a distribution point without an end date shows no end date after one that had one. */
	@Test
	void remarkOfADistributionPointWithoutAnEndDateShowsNone() throws Exception {
		obvatia.bl.customer.DistributionPoint ward = new obvatia.bl.customer.DistributionPoint(11);
		ward.setRemarkOnPackingNote("Gate 2");
		ward.setPackRemarkEndDate(java.sql.Date.valueOf("2027-03-01"));
		obvatia.bl.customer.DistributionPoint kitchen = new obvatia.bl.customer.DistributionPoint(12);
		kitchen.setRemarkOnPackingNote("Back door");
		RemarkField remark = edt(() -> new RemarkField(null, RemarkField.TYPE_PACKINGNOTE));
		edt(() -> {
			remark.setDistributionPoint(ward);
			remark.setDistributionPoint(kitchen);
		});
		assertEquals("Back door null", edt(() -> remark.getText() + " " + ((JABSDateField) field(remark, "dfEndDate")).getSQLDate()));
	}

	/** The packing note reprint opens on today's delivery date, which its route lists are loaded for. */
	@Test
	void packingNoteReprintOpensOnTodaysDeliveryDate() throws Exception {
		FormDriver.fromMenu(server, install, "ReprintPackingNote", form -> {
			JABSDateField date = field(form, "dfDeliveryDate");
			assertEquals(String.valueOf(new java.sql.Date(System.currentTimeMillis())), edt(() -> String.valueOf(date.getSQLDate())));
		});
	}

	/** A delivery variation reprint whose to-date is cleared is refused with the date message, and the dialog stays open. */
	@Test
	void deliveryVariationsReprintWithoutItsToDateIsRefusedWithTheDateMessage() throws Exception {
		FormDriver.fromMenu(server, install, "ReprintDeliveryVariations", form -> {
			JABSDateField to = field(form, "dfToDeliveryDate");
			edt(() -> to.setDate(null));
			assertEquals(ABSResourceBundle.getBundle("ReprintDeliveryVariationsForm_Res").getString("msgMinimum_delivery_date"),
					answer(() -> assertTrue(!((ReprintDeliveryVariationsForm) form).actionOk()), JOptionPane.OK_OPTION));
		});
	}

	/** Reports run with their preview unticked are printed, not previewed. */
	@Test
	void reportsRunWithTheirPreviewUntickedArePrinted() throws Exception {
		for (String code : new String[] { "ReportDeliveryAndSoilCounted", "ReportFSTWorkAtFactory", "ReportRouteStopAnalysis", "ReportSacksNotGenerated",
				"ReprintDeliveryVariations" })
			FormDriver.fromMenu(server, install, code, form -> {
				edt(() -> {
					((JABSCheckBox) field(form, "cbPreview")).setSelected(false);
					if (form instanceof ReportSacksNotGeneratedForm)
						((JABSDateField) field(form, "dfDate")).setDate(java.sql.Date.valueOf("2024-01-15"));
					// it opens with all customers unticked and no customer chosen
					if (form instanceof ReportDeliveryAndSoilCountedForm)
						((JABSCheckBox) field(form, "cbAllCustomers")).setSelected(true);
				});
				assertTrue(runReport(form).contains("report="), code);
				assertTrue(!obvatia.newprintingengine.JReportPreviewFrameNew.getInstance().isShowing(), code);
			});
	}

	/** The yield per customer report stores its delivery dates in their order, from the from-date to the to-date. */
	@Test
	void yieldPerCustomerReportStoresItsDatesFromTheFromDate() throws Exception {
		// the seeded finishing method as the finishing methods form stores it, which the form lists
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("update FINISHINGMETHOD set PRINTSTICKERATOUTSCAN = 'N', EMBLEMDEFAULT = 'N', STOCKREPLENISHMENTDEFAULT = 'N', CHIPPED = 'N'");
		}
		FormDriver.fromMenu(server, install, "ReportYieldPerCustomer", form -> {
			edt(() -> {
				((JABSDateField) field(form, "dfFromDeliveryDate")).setDate(java.sql.Date.valueOf("2024-01-01"));
				((JABSDateField) field(form, "dfToDeliveryDate")).setDate(java.sql.Date.valueOf("2024-01-31"));
			});
			String run = runReport(form).replaceAll(".*param_report_run_id=(\\d+).*", "$1");
			assertEquals("2024-01-01 2024-01-31", server.query("select to_char(DATE_VALUE1, 'YYYY-MM-DD'), to_char(DATE_VALUE2, 'YYYY-MM-DD') from REPORTPARAM "
					+ "where REPORTPARAM_ID = " + run));
		});
	}

	/**
	 * Presses the report form's OK against a stand-in report server and waits for its report thread, closing the dialogs
	 * it opens (the print dialog, here that no printer is found).
	 * @return the request that reached the report server, empty when none did
	 */
	private static String runReport(java.awt.Component form) throws Exception {
		java.util.concurrent.CompletableFuture<String> query = new java.util.concurrent.CompletableFuture<String>();
		com.sun.net.httpserver.HttpServer reports = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", 0), 0);
		reports.createContext("/", exchange -> {
			query.complete(exchange.getRequestURI().getQuery());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		reports.start();
		java.lang.reflect.Field port = obvatia.newprintingengine.PrintingEngineManager.class.getDeclaredField("reportServerHTTPport");
		port.setAccessible(true);
		port.set(obvatia.newprintingengine.PrintingEngineManager.getInstance(), reports.getAddress().getPort());
		try {
			assertTrue(edt(((obvatia.forms.ABSSelectionDialog) form)::actionOk));
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getClass().getEnclosingClass() == form.getClass())
					for (int i = 0; i < 300 && t.isAlive(); i++) {
						for (Window w : Window.getWindows())
							if (w instanceof javax.swing.JDialog && w != form && w.isShowing())
								SwingUtilities.invokeAndWait(w::dispose);
						t.join(100);
					}
			SwingUtilities.invokeAndWait(() -> {
			});
			return query.getNow("");
		} finally {
			reports.stop(0);
		}
	}

	/** The linen smoothener lists the plant's pre-packing note of the delivery date, its reduce factor (B) under the reduce factor header. */
	@Test
	void linenSmoothenerShowsThePrePackingNoteWithItsReduceFactor() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, DELIVERYDATE, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID, ORIGIN, "
					+ "PLANTDEPARTMENT_ID, REDUCEFACTOR) values (980, 9801, 660, DATE '2024-02-01', 11, 1, 0, 2, 2)");
		}
		try {
			FormDriver.fromMenu(server, install, "LinenSmoothener", form -> {
				JABSTablePanel table = (JABSTablePanel) form;
				edt(() -> {
					((obvatia.swing.JABSOptionsComboBox) field(table, "cmbDateSelection")).setSelectedOption(3);
					((JABSDateField) field(table, "dfDate")).setDate(java.sql.Date.valueOf("2024-02-01"));
					table.populate();
				});
				assertEquals("9801 2", edt(() -> table.getTableModel().getValueAt(0, 0) + " " + table.getTableModel().getValueAt(0, 8)));
			});
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from PACKINGNOTE where PACKINGNOTE_ID = 980");
			}
		}
	}
}
