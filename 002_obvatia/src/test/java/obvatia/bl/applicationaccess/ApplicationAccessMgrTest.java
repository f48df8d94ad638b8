/*
 * Tests the application access manager against an in-memory H2 database in Oracle mode, loaded
 * with the program's schema. Each test except the last opens its own named database and Spring
 * context in try-with-resources and calls start, which loads the schema and extra rows, builds the
 * beans and opens a nested session and transaction for system user 1. The finally blocks then undo
 * this: the transaction ends first, then the session, and finally the context that Main holds is
 * cleared. The bundle product test goes through a StartedServer and its proxy instead, in the
 * shared temporary folder install. The helpers transfers and describe turn result lists into
 * strings that assertEquals can compare.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.bl.Main;
import obvatia.bl.StartedServer;
import obvatia.bl.product.BundleProduct;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.ProductSize;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.spring.DependencyInjector;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.nio.file.Path;
import java.util.ArrayList;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * A system user as the user maintenance keeps it, on the program's schema (H2, Oracle mode): stored
 * through the application access manager bean, found by name and password, changed; a wrong
 * password finds no user.
 */
class ApplicationAccessMgrTest {

	@Test
	void systemUserIsStoredFoundByPasswordAndChanged() throws Exception {
		// Each test names its own in-memory database, so rows from one test never reach another.
		// H2 drops the database when this last connection closes.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:applicationaccessmgr;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			start(con, ctx);
			try {
				ApplicationAccessMgr mgr = ctx.getBean(ApplicationAccessMgr.class);
				SysUserProfile user = new SysUserProfile();
				user.setName("JDOE");
				user.setFullName("Jane Doe");
				user.setPassword("secret");
				user.setActive(true);
				user.setUserGroup(new UserGroup(1));
				user.setLanguage(new Language(1));
				// what addSystemUser stores; its refresh of the running server's user list needs a started server
				long id = mgr.genericCreate(user);

				// The lookup by name and password returns the stored profile, so its ID must equal
				// the one genericCreate returned.
				SysUserProfile found = mgr.checkUserPassCombination("JDOE", "secret");
				assertEquals(id, found.getID());
				assertEquals("Jane Doe", found.getFullName());
				// A wrong password throws instead of returning null.
				assertThrows(InvalidSysUserException.class, () -> mgr.checkUserPassCombination("JDOE", "wrong"));

				found.setFullName("Jane Smith");
				found.setPassword("secret");
				mgr.genericUpdate(found);
				// The profile is read again by ID, so the changed full name is what the database
				// holds, not the object changed above.
				assertEquals("Jane Smith", mgr.getSysUserProfile(id).getFullName());
			} finally {
				// The transaction ends before the session it was started in. Clearing Main's
				// context keeps later tests from reaching beans of this closed context.
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/** A general user instruction keeps the day from which it is inactive, which its grid's active-only list compares. */
	@Test
	void generalUserInstructionKeepsItsInactiveDay() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:generaluserinstruction;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			start(con, ctx);
			try {
				ApplicationAccessMgr mgr = ctx.getBean(ApplicationAccessMgr.class);
				GeneralUserInstruction instruction = new GeneralUserInstruction();
				instruction.setCode("WASH");
				instruction.setDateActive(java.sql.Date.valueOf("2027-01-01"));
				instruction.setDateInactive(java.sql.Date.valueOf("2027-06-30"));
				long id = mgr.genericCreate(instruction);
				// String.valueOf of a java.sql.Date gives the yyyy-mm-dd form, so the stored
				// inactive day is compared as text.
				assertEquals("2027-06-30", String.valueOf(((GeneralUserInstruction) mgr.genericLoad(id, GeneralUserInstruction.class)).getDateInactive()));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * The EDI and ERP log screens: the messages of the interfaces' log tables and of the program's log, an incoming
	 * transfer without procedure, an outgoing one sent again and one marked done; the purge tables a plant can still
	 * configure; the values of the database's NLS settings; a new licence that can't be compared affects the plant.
	 */
	@Test
	void interfaceLogsPurgeTablesSettingsAndLicence() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:applicationaccesslogs;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// These rows create the ERP and EDI interface tables that the statements here need,
			// then fill them, the program's own log, the purge tables and two licence rows.
			start(con, ctx, "create table ERP_O_INVOICES (TRANSFER_ID NUMBER(19), TRANSFER_STATUS NUMBER)",
					"create table ERP_O_INVOICES_LOG (TRANSFER_ID NUMBER(19), TRANSFER_STATUS NUMBER, PROCESS_STATUS NUMBER, TEXT VARCHAR2(255), TIMESTAMP TIMESTAMP)",
					"create table EDI_I_ORDERS_LOG (TRANSFER_ID NUMBER(19), TRANSFER_STATUS NUMBER, PROCESS_STATUS NUMBER, TEXT VARCHAR2(255), TIMESTAMP TIMESTAMP)",
					"insert into ERP_O_INVOICES values (7, 1)",
					"insert into ERP_O_INVOICES_LOG values (7, 1, 1, 'Invoice rejected', TIMESTAMP '2026-03-02 10:00:00')",
					"insert into ERP_I_DIALOGFLEXFIELDS_LOG values (5, 1, 'Unknown field', 1, TIMESTAMP '2026-03-03 10:00:00')",
					"insert into EDI_I_ORDERS_LOG values (9, 1, 1, 'Unknown customer', TIMESTAMP '2026-03-01 10:00:00')",
					"insert into ABSLOG (ABSLOG_ID, LOGSOURCE, MESSAGE, TIMESTAMP) values (1, 'ERP', 'No connection', TIMESTAMP '2026-03-04 10:00:00')",
					"insert into PURGETABLE (PURGETABLE_ID, DESCRIPTION) values (1, 'Scans')", "insert into PURGETABLE (PURGETABLE_ID, DESCRIPTION) values (2, 'Logs')",
					"insert into PURGEPLANTCONFIG (PURGEPLANTCONFIG_ID, PLANT_ID, PURGETABLE_ID) values (1, 1, 1)",
					"insert into LICENSEINFO (LICENSEINFO_ID, LICENSEFILENAME) values (1, 'old.lic')",
					"insert into LICENSEINFO (LICENSEINFO_ID, LICENSEFILENAME) values (2, 'new.lic')");
			try {
				ApplicationAccessMgr mgr = ctx.getBean(ApplicationAccessMgr.class);
				SelectionCriteria sc = new SelectionCriteria();
				// The bound of 2 March admits all three ERP-side rows, dated 2, 3 and 4 March. The
				// EDI row of 1 March is read by a separate call.
				sc.addCondition("ERP_LOG_MESSAGE_TIMESTAMP", 4, java.sql.Timestamp.valueOf("2026-03-02 00:00:00"), 9);
				assertEquals("ABSLOG 1, ERP_I_DIALOGFLEXFIELDS_LOG 5, ERP_O_INVOICES_LOG 7", transfers(mgr.getAllERPLogMessages(sc)));
				// The incoming flexfield transfer gives false and the outgoing invoice transfer
				// gives true.
				assertEquals(false, mgr.callErpProcedure("ERP_I_DIALOGFLEXFIELDS_LOG", 5));
				assertEquals(true, mgr.callErpProcedure("ERP_O_INVOICES_LOG", 7));
				mgr.markToDeleteERPLogMessage("ERP_I_DIALOGFLEXFIELDS_LOG", 5);
				// One query joins three statuses. The outgoing transfer is back at 0 and its log
				// row at process status 2 after being sent again, and the flexfield log row marked
				// for deletion is at 0.
				assertEquals("0/2 0", obvatia.dal.SqlHelper.value("select (select TRANSFER_STATUS "
						+ "from ERP_O_INVOICES) || '/' || (select PROCESS_STATUS from ERP_O_INVOICES_LOG) || ' ' || PROCESS_STATUS from ERP_I_DIALOGFLEXFIELDS_LOG"));
				// Empty criteria return the only EDI log row.
				assertEquals("EDI_I_ORDERS_LOG 9", transfers(mgr.getAllEDILogMessages(new SelectionCriteria())));

				// Plant 1 already configures table 1, so only "Logs" remains. With the flag set
				// the list holds the ID 1 as a Long. Plant 2 configures none, so it gets both
				// tables.
				assertEquals("Logs", ((PurgeTable) mgr.getAvailablePurgeTablesForPlant(1, false).get(0)).getDescription());
				assertEquals(1L, mgr.getAvailablePurgeTablesForPlant(1, true).get(0));
				assertEquals(2, mgr.getAvailablePurgeTablesForPlant(2, false).size());
				assertEquals(1, mgr.getNlsValue("LANGUAGE").size());
				assertEquals(true, ctx.getBean(obvatia.dal.applicationaccess.IPDLicenseInfoAdjustment.class).isPlantAffectedByNewLicense(2, 1, 1));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * What the menu's selections ask for: the reports that a user group may run, the application server clusters of
	 * a type as the cluster combo names it (TYPE), the active dialogs with their description in the session's language,
	 * the local print servers of a plant as the workstation form asks for them, with the plant's code.
	 */
	@Test
	void reportsOfAUserGroupClustersOfATypeAndActiveDialogs() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:applicationaccessselections;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// User group 7 is given report ID 2. The two reports created below get their IDs in
			// creation order, so "Turnover", the second, is the one the group may run.
			start(con, ctx, "insert into USERGROUPPERUSERDEFINEDRPT (USERDEFINEDREPORT_ID, USERGROUP_ID) values (2, 7)",
					"insert into APPSERVERCLUSTER (APPSERVERCLUSTER_ID, CODE, CLUSTERTYPE) values (1, 'PHYSICAL', 1)",
					"insert into APPSERVERCLUSTER (APPSERVERCLUSTER_ID, CODE, CLUSTERTYPE) values (2, 'FUNCTIONAL', 0)",
					"insert into DIALOGS_DESC (DIALOG_ID, LANGUAGE_ID, DESCRIPTION) values ((select DIALOG_ID from DIALOGS where CODE = 'ProcessLog'), 1, 'Logs')");
			try {
				ApplicationAccessMgr mgr = ctx.getBean(ApplicationAccessMgr.class);
				for (String name : new String[] { "Stock list", "Turnover" }) {
					UserDefinedReport report = new UserDefinedReport();
					report.setDescription(name);
					report.setRptFileName(name + ".rpt");
					mgr.genericCreate(report);
				}
				SelectionCriteria group = new SelectionCriteria();
				// The group filter returns one report, while empty criteria return both.
				group.addCondition("usergroup", 1, Long.valueOf(7), 9);
				ArrayList<UserDefinedReport> reports = mgr.genericGetAll(group, UserDefinedReport.class);
				assertEquals("Turnover Turnover.rpt", reports.get(0).getDescription() + " " + reports.get(0).getRptFileName());
				assertEquals(1, reports.size());
				assertEquals(2, mgr.genericGetAll(new SelectionCriteria(), UserDefinedReport.class).size());

				SelectionCriteria functional = new SelectionCriteria();
				// Of the two cluster rows, only the one coded FUNCTIONAL matches this type.
				functional.addCondition("TYPE", 1, Integer.valueOf(AppServerCluster.FUNCTIONAL_AS_CLUSTER), 9);
				assertEquals("FUNCTIONAL", mgr.genericGetAll(functional, AppServerCluster.class).stream().map(AppServerCluster::getCode)
						.collect(java.util.stream.Collectors.joining(",")));

				SelectionCriteria active = new SelectionCriteria();
				active.addCondition("active", 1, "Y", 9);
				// The ProcessLog dialog comes from the schema's own rows. Its description in
				// language 1 was added above through a subselect on its code.
				Dialogs processLog = mgr.genericGetAll(active, Dialogs.class).stream().filter(d -> "ProcessLog".equals(d.getCode())).findFirst().get();
				assertEquals("Logs", processLog.getDescription(new Language(1)).getDescription());

				LocalPrintServer server = new LocalPrintServer();
				server.setCode("LPS1");
				server.setPlant(new obvatia.bl.plant.Plant(1));
				server.setWebsrvPort(8090);
				mgr.genericCreate(server);
				SelectionCriteria ofPlant = new SelectionCriteria();
				// The key names the column with its table prefix.
				ofPlant.addCondition("LocalPrintServer.plant_id", 1, Long.valueOf(1), 9);
				LocalPrintServer listed = mgr.genericGetAll(ofPlant, LocalPrintServer.class).get(0);
				// The plant's code MAIN comes from the schema's plant 1, joined in with the listed
				// server.
				assertEquals("LPS1 MAIN 8090", listed.getCode() + " " + listed.getPlant().getCode() + " " + listed.getWebsrvPort());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * The instructions that InstructionsScreenDialog shows at a screen (660) for a customer: the texts of its own and of the general
	 * ones given to it, popping up by themselves until the end of their automatic message; customer 8 has none, customer 7's own has ended its
	 * automatic message.
	 */
	@Test
	void theInstructionsAtAScreenAreThoseOfTheCustomer() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:instructionsperscreen;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			start(con, ctx, "insert into GENERALUSERINSTRUCTION (GENERALUSERINSTRUCTION_ID, CODE, DATEACTIVE, ENDDATEAUTOMSG) values (1, 'GEN', DATE '2020-01-01', "
					+ "DATE '2099-12-31')", "insert into GENERALUSERINSTRUCTIONPERCUST (GENERALUSERINSTRUCTIONPERCUST_ID, GENERALUSERINSTRUCTION_ID, CUSTOMER_ID) values (1, 1, 6)",
					"insert into CUSTOMERUSERINSTRUCTION (CUSTOMERUSERINSTRUCTION_ID, CUSTOMER_ID, DATEACTIVE, ENDDATEAUTOMSG) values (2, 7, DATE '2020-01-01', "
							+ "DATE '2020-01-31')",
					"insert into USERINSTRUCTIONPERSCREEN (USERINSTRUCTIONPERSCREEN_ID, GENERALUSERINSTRUCTION_ID, CUSTOMERUSERINSTRUCTION_ID, DIALOG_ID, "
							+ "SYSTEMUSER_ID, TIMESTAMP) values (1, 1, null, 660, 1, CURRENT_TIMESTAMP), (2, null, 2, 660, 1, CURRENT_TIMESTAMP)",
					"insert into CUSTOMERUSERINSTRUCTION_DESC (CUSTOMERUSERINSTRUCTION_ID, LANGUAGE_ID, DESCRIPTION) values (2, 1, 'Ring twice')",
					"insert into GENERALUSERINSTRUCTION_INSTR (GENERALUSERINSTRUCTION_ID, LANGUAGE_ID, DESCRIPTION) values (1, 1, 'Sort by size')");
			try {
				ApplicationAccessMgr mgr = ctx.getBean(ApplicationAccessMgr.class);
				// Customer 6 has the general instruction, whose automatic message runs until 2099.
				// Customer 7's own instruction ended its message on 31 January 2020. Customer 8
				// has no instruction at all.
				assertEquals("true false false", mgr.isAutomaticDisplay(new Customer(6), "ProcessLog") + " " + mgr.isAutomaticDisplay(new Customer(7),
						"ProcessLog") + " " + mgr.isAutomaticDisplay(new Customer(8), "ProcessLog"));
				// each the text zipped behind its mark, own "1" or general "0", as the dialog reads it; a null customer (the scans' maps) for all
				ArrayList<?> own = (ArrayList<?>) mgr.getInstructionsPerScreen(new Customer(7), "ProcessLog").get(7L);
				assertEquals("1Ring twice", ABSUtil.unzipString((byte[]) own.get(0)));
				assertEquals("0Sort by size", ABSUtil.unzipString((byte[]) ((ArrayList<?>) mgr.getInstructionsPerScreen(new Customer(6), "ProcessLog").get(6L)).get(0)));
				// A TreeSet sorts the keys, so the string does not depend on the map's order.
				assertEquals("[6, 7]", new java.util.TreeSet<Object>(mgr.getInstructionsPerScreen(null, "ProcessLog").keySet()).toString());
				// Customer 8 has no instruction on the ProcessLog screen.
				assertEquals(false, mgr.hasUserInstructionsDefinedForDialog(8, "ProcessLog"));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/** A date setting of a plant's debug copy (exportSystemSettings, read back by the import of the debug list) stays a date. */
	@Test
	void aDateSettingOfTheDebugCopyIsReadBackAsADate() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:debugsystemsettings;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			start(con, ctx);
			try {
				// The value is kept as a string with type 'D'. The round trip checks that it comes
				// back as a java.sql.Date.
				SystemSetting setting = new SystemSetting();
				setting.setName("STARTDATE");
				setting.setTypeOfValue('D');
				setting.setValue("2027-01-31");
				java.util.Hashtable<String, SystemSettingMin> ofPlant = new java.util.Hashtable<String, SystemSettingMin>();
				ofPlant.put("STARTDATE", new SystemSettingMin(null, setting));
				java.util.Hashtable<obvatia.bl.plant.Plant, java.util.Hashtable<String, SystemSettingMin>> settings = new java.util.Hashtable<>();
				settings.put(new obvatia.bl.plant.Plant(1), ofPlant);
				// The export writes into the temporary folder, with the separator appended to the
				// folder's path. It returns the written file names, and the first is plant 1's
				// file.
				String file = ctx.getBean(ApplicationAccessMgr.class).exportSystemSettings(settings, install.toString() + java.io.File.separator).get(0);
				Object value = Main.getBean(SystemSettingDebugProcessing.class).importSystemSettingsPerPlantForDebug(file).get("STARTDATE").getValue();
				// java.sql.Date.equals compares the millisecond values, so the imported value must
				// be midnight of 31 January 2027.
				assertEquals(java.sql.Date.valueOf("2027-01-31"), value);
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * The schema with the rows loaded into the database, the beans started on it and a session of the system user,
	 * in a transaction.
	 */
	private void start(Connection con, AnnotationConfigApplicationContext ctx, String... rows) throws Exception {
		// The schema is read as UTF-8 from the classpath before any rows, so the rows can refer to
		// its seeded data such as plant 1 and language 1.
		RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
				StandardCharsets.UTF_8));
		try (java.sql.Statement stmt = con.createStatement()) {
			for (String sql : rows)
				stmt.execute(sql);
		}
		ctx.register(DependencyInjector.class);
		// Both the business and data access packages are scanned, so managers and the persistence
		// beans they use land in one context.
		ctx.scan("obvatia.bl", "obvatia.dal");
		Main.setApplicationContext(ctx);
		ctx.refresh();
		// This runs only after refresh, once the context has created its beans.
		ctx.getBean(DependencyInjector.class).postInjectCyclicDependencies();
		Session session = new Session();
		session.setSysUserProfile(new SysUserProfile(1));
		session.setCurrentLanguage(new Language(1));
		// The session is opened before the transaction, the reverse of the order in which the
		// tests' finally blocks end them.
		AppServer.startNestedSession(session);
		AppServer.startNestedTransaction(new Transaction(con, true, true));
	}

	/** the table and transfer of each EDI or ERP log message */
	private static String transfers(ArrayList<?> messages) {
		StringBuilder sb = new StringBuilder();
		for (Object o : messages) {
			// Each message becomes "table transfer", separated by ", ". Any element that is not an
			// EDILogMessage is cast to ERPLogMessage.
			sb.append(sb.length() == 0 ? "" : ", ").append(o instanceof EDILogMessage ? ((EDILogMessage) o).getEDITableName() : ((ERPLogMessage) o)
					.getERPTableName()).append(' ').append(o instanceof EDILogMessage ? ((EDILogMessage) o).getTranferID() : ((ERPLogMessage) o).getTranferID());
		}
		return sb.toString();
	}

	/**
	 * JUnit creates this folder once for the class and deletes it after the last test. Both the
	 * debug export and the started server write into it.
	 */
	@TempDir
	static Path install;

	@Test
	void bundleProductsAreListedBySizeAndFinishingMethodAndCounted() throws Exception {
		String[] rows = { "insert into PRODUCT (PRODUCT_ID, CODE, SHORTDESCRIPTION, PACK, ACTIVE) values (3, 'TOWEL', 'Bath towel', 'N', 'Y')",
				"insert into PRODUCT_DESC (PRODUCT_ID, DESCRIPTION, LANGUAGE_ID) values (3, 'Towel', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, SHORTDESCRIPTION, PACK, ACTIVE) values (7, 'SHEET', 'Bed sheet', 'N', 'Y')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (4, 'S')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (5, 'M')",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, ACTIVE) values (3, 4, 'Y')",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, ACTIVE) values (3, 5, 'Y')",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, ACTIVE) values (7, 4, 'Y')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (12, 'F')",
				"insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (3, 12)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (6, 600, 'Hospital', 'Y')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
						+ "values (21, 6, 3, 5, 12)" };
		// The server is closed when the try block ends.
		try (StartedServer server = new StartedServer(install, "bundletest", rows)) {
			IApplicationAccessMgr mgr = server.proxy.getApplicationAccessMgr();
			SelectionCriteria count = new SelectionCriteria();
			// A begin row of 0 makes the call return the count as its first element, not the rows.
			count.setBeginRow(0);
			// the towels of the short description: a row per size, counted
			assertEquals(2L, mgr.getDetailsBundleProducts(count, 0, 0, true, "towel").get(0));
			SelectionCriteria page = new SelectionCriteria();
			// Rows 1 to 50 form one page that holds every row here.
			page.setBeginRow(1);
			page.setEndRow(50);
			ArrayList<?> all = mgr.getDetailsBundleProducts(page, 0, 0, true, null);
			// each size of the towel (by code) with its finishing method; the sheet has none and gives no row
			assertEquals("TOWEL M F, TOWEL S F", describe(all));
			// Customer 6's product list holds only the towel in size 5 (M) with finishing method
			// 12, so only that row remains.
			assertEquals("TOWEL M F", describe(mgr.getDetailsBundleProducts(page, 6, 0, true, null)));
		}
	}

	/**
	 * Each bundle product is described by its code, its first size and its first finishing method.
	 * A product without a size or finishing method would fail on get(0).
	 */
	private static String describe(ArrayList<?> bundleProducts) {
		StringBuilder sb = new StringBuilder();
		for (Object o : bundleProducts) {
			BundleProduct bp = (BundleProduct) o;
			// The separator is left out before the first entry, when the builder is still empty.
			sb.append(sb.length() == 0 ? "" : ", ").append(bp.getCode()).append(' ')
					.append(((ProductSize) bp.getAllProductSizes().get(0)).getCode()).append(' ')
					.append(((ProductFinishingMethod) bp.getAllProductFinishingMethods().get(0)).getCode());
		}
		return sb.toString();
	}
}
