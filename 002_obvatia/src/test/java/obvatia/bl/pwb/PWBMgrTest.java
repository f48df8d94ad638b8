package obvatia.bl.pwb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.IABSServer;
import obvatia.bl.Main;
import obvatia.bl.StartedServer;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

/**
 * A resident of a care home (a client of the private laundry) at the application server, through ProxyAppServer as the
 * client maintenance form calls it: created with its room, read back with the room's number, stored under a new name;
 * the finishing methods that a client keeps to, alone or among the customer's clients; the rent of a client adjusted
 * over time and summed per product, and the care home's rents that a new client starts with; a sorting device kept with
 * the commands it is sent, and a sorting scheme with the fields of its sort strings; the scans of a resident's item.
 */
class PWBMgrTest {

	@TempDir
	static Path install;

	/** the server starts once in a JVM, so the tests share it */
	private static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "pwbtest",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID) values (6, 600, 'Care home', 1, 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, STANDARDPACKAMOUNT, ACTIVE, DELNOTETOEMAIL, BULKDELIVERIESDEPT, "
						+ "EXCLUDEFROMBULKDELIVERY) values (10, 6, 1, 'N', 'Y', 'N', 'N', 'N')",
				"insert into DEPARTMENTROOM (DEPARTMENTROOM_ID, DEPARTMENT_ID, ROOMNUMBER, ACTIVE) values (30, 10, '12', 'Y')",
				// client 20 of the care home keeps to finishing method 2 of product 40, which the customer has in size 50 with 1 and 2
				"insert into CLIENT (CLIENT_ID, CLIENTNUMBER, CUSTOMER_ID, NAME) values (20, 2, 6, 'Jones')",
				"insert into CLIENTRESIDENT (CLIENT_ID, DEPARTMENTROOM_ID, LAUNDRYSERVICESPARTICIPANT) values (20, 30, 'Y')",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (40, 'SHIRT')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (50, 'M')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (1, 'FOLD'), (2, 'HANG')",
				"insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (40, 1), (40, 2)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
						+ "DATEACTIVE, DATEINACTIVE) values (60, 6, 40, 50, 1, DATE '2000-01-01', DATE '2999-12-31'), "
						+ "(61, 6, 40, 50, 2, DATE '2000-01-01', DATE '2999-12-31')",
				"insert into CLIENTPRODFINISHINGMETHOD (CLIENT_ID, PRODUCT_ID, FINISHINGMETHOD_ID) values (20, 40, 2)",
				// unique residential item 70 of client 20 was scanned in and out at business unit 1
				"insert into TRANSACTIONTYPE (TRANSACTIONTYPE_ID, FACTORYDESCRIPTION) values (71, 'Inscan'), (72, 'Outscan')",
				"insert into RESIDENTIALITEMSCAN (RESIDENTIALITEMSCAN_ID, UNIQUERESIDENTIALITEM_LINK_ID, TRANSACTIONTYPE_ID, BUSINESSUNIT_ID, SCANTIMESTAMP, "
						+ "SCANSTATION, CLIENTDELIVERYNOTENUMBER) values (80, 70, 71, 1, TIMESTAMP '2026-03-01 08:00:00', 'WS1', null), "
						+ "(81, 70, 72, 1, TIMESTAMP '2026-03-02 09:00:00', 'WS2', 501)",
				// the client delivery notes are chosen by their route
				"update SYSTEMSETTING set VALUE = 'Y', USEDASDEFAULT = 'N' where NAME = 'PWBSCANBYROUTE'");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void aResidentOfACareHomeIsStoredAndReadAsItsClient() throws Exception {
		ClientResident resident = new ClientResident();
		resident.setCustomer(new Customer(6));
		resident.setClientNumber(1);
		resident.setName("Smith");
		resident.setFirstName("Anna");
		resident.setDepartmentRoom(new DepartmentRoom(30));
		resident.setDateActive(Date.valueOf("2026-01-01"));
		resident.setBillingInfo(new ClientBillingInfo(-1L));
		long id = server.proxy.getPWBMgr().genericCreate(resident);
		ClientResident read = (ClientResident) server.proxy.getPWBMgr().getClient(id);
		assertEquals("Smith Anna 12", read.getName() + " " + read.getFirstName() + " " + read.getDepartmentRoom().getRoomNumber());

		read.setName("Smith-Jones");
		server.proxy.getPWBMgr().updateClient(read);
		assertEquals("Smith-Jones", ((ClientResident) server.proxy.getPWBMgr().getClient(id)).getName());
	}

	/**
	 * A client delivery note given a new stop (stop number), route control and route, as Change delivery date reroutes it,
	 * gives them to its residential delivery note (packing note) as well, with the plant holding RESIDENTDELNOTE (answered as
	 * held by this test alone).
	 */
	@Test
	void aReroutedClientDeliveryNoteGivesItsPackingNoteTheSameStopAndRoute() throws Exception {
		server.db.createStatement().execute("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, PACKINGNOTE_ID) values (90, 91)");
		server.db.createStatement().execute("insert into PACKINGNOTE (PACKINGNOTE_ID) values (91)");
		ClientDeliveryNote cdn = new ClientDeliveryNote(90);
		cdn.setDeliveryDate(Date.valueOf("2026-03-04"));
		cdn.setStop(new Stop(92));
		cdn.setStopNumber(4);
		cdn.setRouteControl(new RouteControl(93));
		cdn.setRoute(new Route(94));
		cdn.setPackingNote(new PackingNote(91));
		Field field = AppServer.class.getDeclaredField("serverManager");
		field.setAccessible(true);
		IABSServer licence = (IABSServer) field.get(AppServer.getInstance());
		field.set(AppServer.getInstance(), Proxy.newProxyInstance(IABSServer.class.getClassLoader(), new Class<?>[] { IABSServer.class }, (p, m, args) -> {
			if (m.getName().equals("hasModule") && "RESIDENTDELNOTE".equals(args[1]))
				return 0;
			try {
				return m.invoke(licence, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}));
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(
				((BusinessUnit) server.proxy.getPlantMgr().getBusinessUnitPerSystemUser().get(0)).getPlant()));
		AppServer.startNestedTransaction(new Transaction(server.db, true, true));
		try {
			Main.getBean(ClientDeliveryNoteProcessing.class).updateCDNAndRDNrouteInfoInDB(cdn, null, false, true);
		} finally {
			AppServer.endNestedTransaction();
			AppServer.endNestedSession();
			field.set(AppServer.getInstance(), licence);
		}
		String columns = "select STOP_ID, STOPNUMBER, ROUTECONTROL_ID, ROUTE_ID from ";
		assertEquals("92 4 93 94 / 92 4 93 94", server.query(columns + "CLIENTDELIVERYNOTE where CLIENTDELIVERYNOTE_ID = 90") + " / "
				+ server.query(columns + "PACKINGNOTE where PACKINGNOTE_ID = 91"));
	}

	/**
	 * The labels of a resident's item of a product are queued in the business unit that processes the product for the care
	 * home (the unit of the product's activity), where the reprint from the web then looks the item up.
	 */
	@Test
	void aProductsLabelsArePrintedInTheBusinessUnitThatProcessesIt() throws Exception {
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (2, 'EAST', 'East', 1)");
			stmt.execute("insert into PRODUCTGROUP (PRODUCTGROUP_ID, ACTIVITY_ID, CODE) values (44, 43, 'LINEN')");
			stmt.execute("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (42, 'SOCKS', 44)");
			stmt.execute("insert into CUSTOMERACTIVITIES (CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (6, 43, 2)");
		}
		// the session of the client at workstation 1
		obvatia.bl.session.Session session = AppServer.getInstance().createDummySession(
				((BusinessUnit) server.proxy.getPlantMgr().getBusinessUnitPerSystemUser().get(0)).getPlant());
		session.setWorkstation(new obvatia.bl.applicationaccess.Workstation(1));
		session.getWorkstation().setCode("1");
		AppServer.startNestedSession(session);
		AppServer.startNestedTransaction(new Transaction(server.db, true, true));
		try {
			assertEquals("EAST", Main.getBean(PWBMgr.class).calculateBusinessUnitForPrintingLabels(new Customer(6), new Product(42)).getCode());
		} finally {
			AppServer.endNestedTransaction();
			AppServer.endNestedSession();
		}
	}

	/**
	 * The delivery notes of a resident in one department and of a private person in another, as Change delivery date
	 * asks of them, are not of the same department.
	 */
	@Test
	void notesOfAResidentAndAPrivatePersonInTwoDepartmentsAreNotOfTheSameDepartment() throws Exception {
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (33, 10), (34, 11)");
			stmt.execute("insert into DEPARTMENTROOM (DEPARTMENTROOM_ID, DEPARTMENT_ID, ROOMNUMBER, DISTRIBUTIONPOINT_ID) values (31, 10, '14', 33)");
			stmt.execute("insert into CLIENTRESIDENT (CLIENT_ID, DEPARTMENTROOM_ID) values (21, 31)");
			stmt.execute("insert into CLIENTPRIVATEPERSON (CLIENT_ID, DISTRIBUTIONPOINT_ID) values (22, 34)");
			stmt.execute("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, CLIENT_LINK_ID) values (95, 21), (96, 22)");
		}
		ArrayList<Long> notes = new ArrayList<Long>();
		notes.add(95L);
		notes.add(96L);
		assertEquals(false, server.proxy.getPWBMgr().clientsHaveSameDepartment(notes));
	}

	/** A presort customer's batches, asked for with no other condition, include the open batch of no customer. */
	@Test
	void aPresortCustomerIsOfferedTheOpenBatchOfNoCustomer() throws Exception {
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into BATCHCOLOR (BATCHCOLOR_ID, BATCHCOLORNUMBER) values (98, 1)");
			stmt.execute("insert into BATCH (BATCH_ID, BATCHNUMBER, STATUS, BATCHCOLOR_ID, DAY_ID) values (97, 1, 0, 98, 1)");
		}
		obvatia.util.SelectionCriteria sc = new obvatia.util.SelectionCriteria();
		sc.addCondition("batchForPresortCustomer", 1, Long.valueOf(6), 9);
		assertEquals("97", server.proxy.getPWBMgr().genericGetAll(sc, Batch.class).stream().map(b -> String.valueOf(b.getID()))
				.collect(Collectors.joining(",")));
	}

	@Test
	void aClientsFinishingMethodsAreThoseItKeepsTo() throws Exception {
		ArrayList<FinishingMethod> fms = server.proxy.getPWBMgr().getFinishingMethodsForClient(20, 40, 50);
		assertEquals("2", fms.stream().map(fm -> String.valueOf(fm.getID())).collect(Collectors.joining(",")));
		fms = server.proxy.getPWBMgr().getFinishingMethodsForClientFilter(6, 40, -1, -1);
		assertEquals("2", fms.stream().map(fm -> String.valueOf(fm.getID())).collect(Collectors.joining(",")));
	}

	@Test
	void theScansOfAResidentialItemAreShownTheLatestFirst() throws Exception {
		assertEquals("81 Outscan WS2 501, 80 Inscan WS1 0", server.proxy.getPWBMgr().getScansForUniqueItem(70).stream().map(scan -> scan.getID() + " "
				+ scan.getTransactionTypeDesc() + " " + scan.getScanStation() + " " + scan.getClientDeliveryNoteNumber()).collect(Collectors.joining(", ")));
	}

	/**
	 * A product given to a resident's unassigned item in the item's form is kept with the item's own colour and washing
	 * process and the day of assignment; the item, delayed, is listed among the client's delayed products.
	 */
	@Test
	void anItemGivenAProductIsListedWithItsColourWashingProcessAndAssignDate() throws Exception {
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into UNIQUERESIDENTIALITEM (UNIQUERESIDENTIALITEM_ID, BUSINESSUNIT_ID, PRIMARYID, CLIENT_ID, STATUS_ID, STAY_ID, "
					+ "TIMESTAMP) values (90, 1, 'R90', 20, 1020, 560, TIMESTAMP '2026-01-05 08:00:00')");
			stmt.execute("insert into COLOR (COLOR_ID, CODE) values (5, 'BL')");
			stmt.execute("insert into WASHINGPROCESS (WASHINGPROCESS_ID, CODE) values (6, 'DEL')");
		}
		UniqueResidentialItemProduct item = (UniqueResidentialItemProduct) server.proxy.getPWBMgr().getAllUniqueResidentialItems(20).stream()
				.filter(i -> ((UniqueResidentialItem) i).getID() == 90).findFirst().get();
		item.setProduct(new Product(40));
		item.setSizeDefinition(new SizeDefinition(50));
		item.setFinishingMethod(new FinishingMethod(2));
		item.setSpecificColor(new obvatia.bl.product.Color(5));
		item.setSpecificWashingProcess(new obvatia.bl.product.WashingProcess(6));
		server.proxy.getPWBMgr().updateResidentialItem(item);
		UniqueResidentialItemProduct read = (UniqueResidentialItemProduct) server.proxy.getPWBMgr().getAllUniqueResidentialItemProducts(20, 40).get(0);
		assertEquals("5 6", read.getSpecificColor().getID() + " " + read.getSpecificWashingProcess().getID());
		obvatia.dto.pwb.DTOUniqueResidentialItemWeb listed = (obvatia.dto.pwb.DTOUniqueResidentialItemWeb) server.proxy.getPWBMgr()
				.getGarmentsPerClient(20, true, 1).get(0);
		assertEquals("R90 " + new Date(System.currentTimeMillis()), listed.getPrimaryID() + " " + listed.getAssignDate());
	}

	@Test
	void aClientsRentIsAdjustedOverTimeAndSummedPerProduct() throws Exception {
		long first = adjust("2026-01-01", 3);
		long second = adjust("2026-02-01", -1);
		adjust("2999-01-01", 5);
		ArrayList<ClientRentAdjustmentView> rents = server.proxy.getPWBMgr().loadAllForClientScreen(20);
		assertEquals("1 SHIRT 2 2999-01-01", rents.size() + " " + rents.get(0).getProduct().getCode() + " " + rents.get(0).getQuantity() + " "
				+ rents.get(0).getAdjustmentDate());
		assertEquals(2, server.proxy.getPWBMgr().loadClientRentAdjustmentView(first).getQuantity());
		ArrayList<ClientRentAdjustment> adjustments = server.proxy.getPWBMgr().loadAllForClientRentAdjustmentsScreen(20, 40, 50, 2);
		assertEquals(first + " " + second + " 3", adjustments.get(0).getID() + " " + adjustments.get(1).getID() + " " + adjustments.size());
		assertEquals("true false", server.proxy.getPWBMgr().existsClientRentAdjustment(6, 40, -1, -1) + " "
				+ server.proxy.getPWBMgr().existsClientRentAdjustment(6, 41, -1, -1));
	}

	/** creates an adjustment of client 20's rent of product 40 in size 50, finishing method 2 */
	private static long adjust(String date, int quantity) throws Exception {
		ClientRentAdjustment adjustment = new ClientRentAdjustment();
		adjustment.setClient(new Client(20));
		adjustment.setProduct(new Product(40));
		adjustment.setSizeDefinition(new SizeDefinition(50));
		adjustment.setFinishingMethod(new FinishingMethod(2));
		adjustment.setAdjustmentDate(Date.valueOf(date));
		adjustment.setQuantity(quantity);
		return server.proxy.getPWBMgr().genericCreate(adjustment);
	}

	@Test
	void aNewClientStartsWithTheRentsOfItsCareHomeRunningThatDay() throws Exception {
		rent(1, "2020-01-01");
		rent(2, "2027-01-01");
		long day = Date.valueOf("2026-06-01").getTime();
		ArrayList<ClientRentAdjustmentView> rents = server.proxy.getPWBMgr().loadResidentialRentForNewClient(6, day);
		assertEquals("1 SHIRT 1 2026-06-01", rents.size() + " " + rents.get(0).getProduct().getCode() + " " + rents.get(0).getFinishingMethod().getID()
				+ " " + rents.get(0).getAdjustmentDate());
		assertEquals("40 50", ((Product) server.proxy.getPWBMgr().loadResidentialRentProducts(6, day).get(0)).getID() + " "
				+ ((SizeDefinition) server.proxy.getPWBMgr().loadResidentialRentSizeDefinitionsForProduct(6, day, 40).get(0)).getID());
		assertEquals(2, server.proxy.getPWBMgr().loadResidentialRentForNewClient(6, Date.valueOf("2027-06-01").getTime()).size());
	}

	/** creates the care home's rent of product 40 in size 50 with the finishing method from the start date */
	private static void rent(long finishingMethodID, String start) throws Exception {
		ResidentialRent rent = new ResidentialRent();
		rent.setCustomer(new Customer(6));
		rent.setProduct(new Product(40));
		rent.setSizedefinition(new SizeDefinition(50));
		rent.setFinishingMethod(new FinishingMethod(finishingMethodID));
		rent.setStartDate(Date.valueOf(start));
		server.proxy.getPWBMgr().genericCreate(rent);
	}

	@Test
	void aSortingDeviceIsKeptWithTheCommandsItIsSent() throws Exception {
		LTXSortingDevice device = new LTXSortingDevice();
		device.setCode("SORT1");
		device.setMaxLocations(40);
		device.getAllSortingDeviceMessages().add(message(1, 2, "OPEN"));
		device.getAllSortingDeviceMessages().add(message(1, 3, "CLOSE"));
		long id = server.proxy.getPWBMgr().genericCreate(device);
		LTXSortingDevice read = (LTXSortingDevice) server.proxy.getPWBMgr().genericLoad(id, LTXSortingDevice.class);
		ArrayList messages = read.getAllSortingDeviceMessages();
		assertEquals("SORT1 40 2 OPEN", read.getCode() + " " + read.getMaxLocations() + " " + messages.size() + " "
				+ ((LTXSortingDeviceMessage) messages.get(0)).getCommand());

		((LTXSortingDeviceMessage) messages.get(0)).setCommand("OPEN2");
		((LTXSortingDeviceMessage) messages.get(0)).setActive(true);
		((LTXSortingDeviceMessage) messages.get(0)).setDbFlag('U');
		((LTXSortingDeviceMessage) messages.get(1)).setDbFlag('D');
		server.proxy.getPWBMgr().genericUpdate(read);
		messages = ((LTXSortingDevice) server.proxy.getPWBMgr().genericLoad(id, LTXSortingDevice.class)).getAllSortingDeviceMessages();
		assertEquals("1 OPEN2", messages.size() + " " + ((LTXSortingDeviceMessage) messages.get(0)).getCommand());
		// workstation 9 sorts on the device: it is sent the active commands, until the message is deleted from the device's table
		server.db.createStatement().execute("insert into LTXSORTINGSTATION (LTXSORTINGSTATION_ID, WORKSTATION_ID, LTXSORTINGDEVICE_ID) values (1, 9, " + id + ")");
		assertEquals("[OPEN2]", server.proxy.getPWBMgr().getCommandForMovingDevice(9).toString());
		// a message changed by itself, and the device's messages selected
		((LTXSortingDeviceMessage) messages.get(0)).setCommand("OPEN3");
		server.proxy.getPWBMgr().genericUpdate((LTXSortingDeviceMessage) messages.get(0));
		obvatia.util.SelectionCriteria ofDevice = new obvatia.util.SelectionCriteria();
		ofDevice.addCondition("ltxSortingDevice", 1, id, 9);
		assertEquals("OPEN3", server.proxy.getPWBMgr().genericGetAll(ofDevice, LTXSortingDeviceMessage.class).stream().map(LTXSortingDeviceMessage::getCommand)
				.collect(Collectors.joining(",")));
		server.proxy.getPWBMgr().genericDelete(((LTXSortingDeviceMessage) messages.get(0)).getID(), LTXSortingDeviceMessage.class);
		assertEquals("[]", server.proxy.getPWBMgr().getCommandForMovingDevice(9).toString());
	}

	@Test
	void aSortingSchemeKeepsTheFieldsOfItsSortStringsByPriority() throws Exception {
		LTXSortingScheme scheme = new LTXSortingScheme();
		scheme.setCode("ROOMS");
		long id = server.proxy.getPWBMgr().genericCreate(scheme);
		scheme.setID(id);
		for (int field : new int[] { 2, 3 }) {
			LTXSortingSchemeDetail detail = new LTXSortingSchemeDetail();
			detail.setLtxSortingScheme(scheme);
			detail.setFieldNumber(field);
			detail.setPriority(field == 2 ? 2 : 1);
			server.proxy.getPWBMgr().genericCreate(detail);
		}
		ArrayList<LTXSortingSchemeDetail> details = server.proxy.getPWBMgr().genericLoadAll(id, LTXSortingSchemeDetail.class);
		assertEquals("3,2", details.stream().map(d -> String.valueOf(d.getFieldNumber())).collect(Collectors.joining(",")));
	}

	/** the weight of a residential delivery note line reads back the weighing time it was read with */
	@Test
	void aResidentialDeliveryNoteWeightKeepsItsWeighingTime() {
		ResidentialDeliveryNoteLineWeight weight = new ResidentialDeliveryNoteLineWeight();
		weight.setWeighingtimestamp(Timestamp.valueOf("2026-03-02 09:00:00"));
		assertEquals(Timestamp.valueOf("2026-03-02 09:00:00"), weight.getWeighingTimestamp());
	}

	/** a new message of the type and action with the command */
	private static LTXSortingDeviceMessage message(int type, int action, String command) {
		LTXSortingDeviceMessage message = new LTXSortingDeviceMessage();
		message.setMessageType(type);
		message.setAction(action);
		message.setCommand(command);
		message.setDbFlag('I');
		return message;
	}
}
