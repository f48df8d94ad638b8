package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.Main;
import obvatia.bl.Module;
import obvatia.bl.PlantInfo;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.IApplicationAccessMgr;
import obvatia.bl.applicationaccess.Menu;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.webservices.ra.RouteAssistantMobileWS;
import obvatia.dal.Transaction;
import obvatia.dto.ra.MobileDeviceDataDTO;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.WebServicesException;
import obvatia.license.LicInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.proxy.ProxyAppServerCommon;
import obvatia.util.ABSCripto;

/**
 * The application server started as the README starts it (ServerMgr.main over an H2 server on this machine), with
 * its licence check in force and no licence: the seeded system user logs in through ProxyAppServer over RMI on
 * loopback and reaches each manager through the remote bridge; a wrong password is refused; a card payment is
 * declined by the payment gateway's stand-in; the route assistant logs in with its device; a licence's dialogs are stored.
 */
class AppServerRmiLoginTest {

	@TempDir
	static Path install;

	private static Server h2;
	private static Connection database;
	private static ProxyAppServer proxy;

	@BeforeAll
	static void startServer() throws Exception {
		int dbPort = freePort();
		int nsPort = freePort();
		h2 = Server.createTcpServer("-tcpPort", String.valueOf(dbPort), "-ifNotExists").start();
		database = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + dbPort
				+ "/mem:apptest;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE,YEAR,MONTH,DAY", "OBVATIA", "obvatia");
		try (Reader schema = new InputStreamReader(AppServerRmiLoginTest.class.getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
				StandardCharsets.UTF_8)) {
			RunScript.execute(database, schema);
		}
		Files.createDirectories(install.resolve("config"));
		Files.writeString(install.resolve("config/absserver.properties"), String.join("\n", "DBServerName=localhost", "DBPort=" + dbPort,
				"DBSID=mem:apptest", "DBUser=OBVATIA", "DBPassword=obvatia", "DBMinNumberofSessions=1", "DBMaxNumberofSessions=5",
				"NSHost=localhost", "NSPort=" + nsPort, ""));
		ServerMgr.main(new String[] { "-I", install.toString() });
		proxy = ProxyAppServer.getInstance();
		proxy.setRemoteBridge(ProxyAppServerCommon.retreiveRemoteBridge(false, "localhost", nsPort));
	}

	@AfterAll
	static void stopServer() throws Exception {
		ServerMgr.getInstance().stopServer();
		database.close();
		h2.stop();
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static UserSession login(String password) throws Exception {
		return proxy.getAppServerMgr().login("ABSADM", ABSCripto.encryptPassword(password), false, "1", "127.0.0.1", 0, null, false, false);
	}

	@Test
	void theSeededUserLogsInOverRmiAndReachesEachManager() throws Exception {
		UserSession session = login("obvatia");
		proxy.setUserSession(session);

		// the client picks its business unit and language after the login
		proxy.setCurrentBusinessUnit((BusinessUnit) proxy.getOrsMgr().getAllBusinessUnits().get(0));
		proxy.setCurrentLanguage(proxy.getApplicationAccessMgr().getLanguageForCode("en"));

		// one call on each manager, each answered by the server from the seeded database
		assertEquals(1L, proxy.getApplicationAccessMgr().getABSSysUser().getID());
		assertEquals(1L, proxy.getHelperMgr().getIDByCode("PLANT", "CODE", "PLANT_ID", "MAIN"));
		// the seeded setting groups: LOGIN, CUSTOMER, GARMENT and the eleven of the other settings
		assertEquals(14, proxy.getConfigurationMgr().getAllSettingGroups().size());
		assertEquals(1, proxy.getPlantMgr().getAllHeadOffices().size());
		assertTrue(proxy.getCustomerMgr().getFirstFreeCustomerNumber() > 0);
		assertFalse(proxy.getApplicationAccessHelperMgr().isAnyPrinterDefinedPerWorkStation(1L));
		assertFalse(proxy.getDeliveryMgr().hasMoreBU());
		assertFalse(proxy.getScanMgr().existsItemsLinkedToFlag(1L));
		assertTrue(proxy.getConfigurationMgrHelper().getAllUniqueIdConfigurations(1L, 1).isEmpty());
		assertTrue(proxy.getGarmentMgr().getAllLabelLayoutEngines(1L).isEmpty());
		assertTrue(proxy.getContractMgr().getAllProductsWithCOGPrice().isEmpty());
		assertTrue(proxy.getProductMgr().getAllSubcontractorsForCurrentPlant().isEmpty());
		assertTrue(proxy.getPWBMgr().getAllDepartmentRooms(1L).isEmpty());
		assertTrue(proxy.getStockRoomMgr().getAllLocationTypesStockroom(1L).isEmpty());
		assertTrue(proxy.getStockCountingMgr().getExpectedStockCountOrders(System.currentTimeMillis()).isEmpty());
		assertEquals(-1L, proxy.getReturnToStockMgr().determineCustomerID(new UniqueItem()));
		assertTrue(proxy.getBillingMgr().getReasonGroupsForCombo().isEmpty());

		// the client's menus come from the database; without a licence no dialog is licensed, so no menu item shows
		List<Menu> menus = proxy.getApplicationAccessMgr().getMenuTreePerUserGroup(1L, 1L);
		assertEquals(7, menus.size());
		assertFalse(menus.get(0).getMenuGroups().isEmpty());
		assertTrue(menus.get(0).getMenuGroups().get(0).getMenuItems().isEmpty());
	}

	@Test
	void aWrongPasswordIsRefused() {
		assertThrows(InvalidSysUserException.class, () -> login("not the password"));
	}

	@Test
	void aCardPaymentIsDeclinedByTheGatewayAndRecordedSo() throws Exception {
		proxy.setUserSession(login("obvatia"));
		proxy.setCurrentBusinessUnit((BusinessUnit) proxy.getOrsMgr().getAllBusinessUnits().get(0));
		proxy.setCurrentLanguage(proxy.getApplicationAccessMgr().getLanguageForCode("en"));
		try (Statement stmt = database.createStatement()) {
			stmt.execute("insert into PLANTCREDITCARDEBC (PLANT_ID, CLIENTIP, SOURCEKEY, PINCODE, VALID) values (1, '127.0.0.1', 'key', '1234', 'Y')");
			stmt.execute("insert into CURRENCY (CURRENCY_ID, CODE, INVOICEAMOUNTDECIMALS) values (2, 'USD', 2)");
			stmt.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (100, 1000, 'Bakery')");
			stmt.execute("insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID) values (100, 100)");
			stmt.execute("insert into ARTRANSACTION (ARTRANSACTION_ID, AMOUNT, BILLTOCUSTOMER_LINK_ID, CURRENCY_ID, BUSINESSUNIT_ID, DEBITCREDIT) "
					+ "values (50, 25, 100, 2, 1, 'C')");
			stmt.execute("insert into CREDITCARDTRANSACTION (CREDITCARDTRANSACTION_ID, BUSINESSUNIT_ID, ARTRANSACTION_ID, STATUS, PROFILENUMBER, AMOUNT, TIMESTAMP) "
					+ "values (70, 1, 50, 0, '" + ABSCripto.encryptPassword("4711") + "', 25, CURRENT_TIMESTAMP)");
		}
		HashMap<Long, ArrayList<Long>> transactionsPerRemitBatch = new HashMap<>();
		transactionsPerRemitBatch.put(0L, new ArrayList<>(List.of(70L)));

		// approval status 2: not approved; the transaction is stored as rejected (3) with the gateway's answer
		assertEquals(2, proxy.getBillingMgr().settleCreditCardTransactions(null, transactionsPerRemitBatch, 1L, "SETTLE"));
		try (Statement stmt = database.createStatement();
				ResultSet rs = stmt.executeQuery("select STATUS, APPROVALSTATUS, RESPCODEMESSAGE from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID = 70")) {
			assertTrue(rs.next());
			assertEquals("3 2", rs.getInt(1) + " " + rs.getInt(2));
			assertNotNull(rs.getString(3));
		}
	}

	/** The bridge removes a file of the server's log folder; a file outside it stays. */
	@Test
	void theBridgeRemovesTheFilesOfTheLogFolderOnly() throws Exception {
		Path logged = Files.writeString(install.resolve("log/fetched.txt"), "logged");
		Path kept = Files.writeString(install.resolve("kept.txt"), "kept");
		assertFalse(AppServer.getInstance().removeFile(kept.toString()));
		assertTrue(Files.exists(kept));
		assertTrue(AppServer.getInstance().removeFile(logged.toString()));
	}

	/** The route assistant's download starts with its login: a known device of the plant gets in, an unknown one doesn't. */
	@Test
	void theRouteAssistantLogsInWithAKnownDeviceOnly() throws Exception {
		try (Statement stmt = database.createStatement()) {
			stmt.execute("insert into MOBILEDEVICE (MOBILEDEVICE_ID, PLANT_ID, CODE, ROUTEASSISTANT, ACTIVE) values (3, 1, 'RA1', 'Y', 'Y')");
			stmt.execute("insert into EMPLOYEE (EMPLOYEE_ID, NAME, EMPLOYEENUMBER, PLANT_ID, MOBILEDEVICE_ID) values (4, 'Driver', 44, 1, 3)");
		}
		Session session = new Session();
		session.setSysUserProfile(new SysUserProfile(1));
		AppServer.startNestedSession(session);
		AppServer.startNestedTransaction(new Transaction(database, true, true));
		try {
			// logged in; the driver has no route to download yet
			MobileDeviceDataDTO data = Main.getBean(RouteAssistantMobileWS.class).downloadAllData("900", "downloadAllData", "ABSADM", "MAIN", "RA1");
			assertEquals("3 ERR_ROUTE_002", data.getMobileDeviceID() + " " + data.getErrorCode());
			WebServicesException refused = assertThrows(WebServicesException.class,
					() -> Main.getBean(RouteAssistantMobileWS.class).downloadAllData("900", "downloadAllData", "ABSADM", "MAIN", "RA2"));
			assertEquals("ERR_LOGIN_003", refused.getErrorCode());
		} finally {
			AppServer.endNestedTransaction();
			AppServer.endNestedSession();
		}
	}

	/**
	 * What activating a licence stores of it (AppServer.storeAllFromLicFile), run in release mode as the server window sets it,
	 * with a licence made here that the server's check never sees (no key, no file): the plant MAIN stays active, a new dialog
	 * of its module is inserted and the seeded DeliveryNote updated, each with its flex-field flag, and every other dialog is
	 * set inactive; the log shows the added dialog and no error.
	 */
	@Test
	void aLicencesDialogsAreStoredWithTheirFlexFieldFlags() throws Exception {
		Module module = new Module();
		for (String code : new String[] { "LicensedForm", "DeliveryNote" }) {
			Dialogs dialog = new Dialogs(0);
			dialog.setCode(code);
			dialog.setDescription(code + " of the licence");
			dialog.setActive(true);
			dialog.setFlexFields(code.equals("DeliveryNote"));
			module.addDialog(dialog);
		}
		PlantInfo plant = new PlantInfo();
		plant.setCode("MAIN");
		plant.setName("Main plant");
		plant.addModule(module);
		Path log = install.resolve("log/ServerErrorLog.log");
		long logged = Files.size(log);
		ExceptionHandlerBase.setWorkingMode(1);
		try {
			AppServer.getInstance().storeAllFromLicFile(new LicInfo("DB", "EN", List.of(), List.of(plant), "1"));
		} finally {
			ExceptionHandlerBase.setWorkingMode(0);
		}
		String added = "";
		for (int i = 0; i < 50 && !added.contains("Added Dialogs"); i++, Thread.sleep(100))
			added = Files.readString(log).substring((int) logged);
		assertTrue(added.contains("Added Dialogs:  LicensedForm") && !added.contains("Details:"), added);

		proxy.setUserSession(login("obvatia"));
		proxy.setCurrentBusinessUnit((BusinessUnit) proxy.getOrsMgr().getAllBusinessUnits().get(0));
		proxy.setCurrentLanguage(proxy.getApplicationAccessMgr().getLanguageForCode("en"));
		IApplicationAccessMgr mgr = proxy.getApplicationAccessMgr();
		StringBuilder stored = new StringBuilder(); // whether it is the seeded row (DIALOG_ID 953), description, flag
		for (Dialogs dialog : module.getDialogList()) {
			Dialogs loaded = mgr.genericLoad(dialog.getID(), Dialogs.class);
			stored.append(loaded.getID() == 953).append(' ').append(loaded.getDescription()).append(' ').append(loaded.isFlexFields()).append(", ");
		}
		assertEquals("false LicensedForm of the licence false, true DeliveryNote of the licence true, ", stored.toString());
		try (Statement stmt = database.createStatement(); ResultSet rs = stmt.executeQuery("select (select listagg(CODE || ' ' || FLEXFIELDS, ', ') "
				+ "within group (order by CODE) from DIALOGS where ACTIVE = 'Y'), (select ACTIVE from PLANT where CODE = 'MAIN') from DUAL")) {
			assertTrue(rs.next());
			assertEquals("DeliveryNote Y, LicensedForm N Y", rs.getString(1) + " " + rs.getString(2));
		}
	}
}
