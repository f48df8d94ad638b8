/*
 * Runs the contract manager and a few data beans against an in-memory H2 database in Oracle mode,
 * loaded from the program's schema script, with the Spring beans of the business and data packages
 * started on it. Most tests go through start: it loads the schema, inserts the rows given,
 * refreshes the context, wires the cyclic dependencies, creates the server singleton and opens a
 * nested session and transaction on the test's connection. In their finally blocks, those tests
 * end the transaction, then the session, then clear the application context. One test runs on a
 * StartedServer instead, and one only points the folder settings at a temporary directory. The
 * assertions read results back through the manager or with SqlHelper queries.
 */
package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralRentDiscount;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.PriceIndex;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.NoDataFoundException;
import obvatia.spring.DependencyInjector;
import obvatia.util.SelectionCriteria;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * A contract as the contract screens keep it, on the program's schema (H2, Oracle mode): stored,
 * given to a customer and a product, and read back through the contract manager bean.
 */
class ContractMgrTest {

	@Test
	void contractWithCustomerAndProductIsStoredAndReadBack() throws Exception {
		// Each test names its own in-memory database, so rows from one test never reach another.
		// try-with-resources closes the connection and the context even when an assertion fails.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:contractmgr;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// The schema has to exist before any insert, so the script runs first.
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				// These IDs are used later in the test: customer 5 for the link, and product 8,
				// size 7 and finishing method 3 for the contract product.
				stmt.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (5, 4711, 'Hospital North', 'Y')");
				stmt.execute("insert into CONTRACTTYPE (CONTRACTTYPE_ID, CODE, DESCRIPTION) values (1, 'RENT', 'Rental')");
				stmt.execute("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE) values (2, 'WEAR')");
				stmt.execute("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (8, 'JACKET', 2)");
				stmt.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (7, 'L')");
				stmt.execute("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (3, 'FOLD')");
			}
			// The order matters. Main gets the context before refresh, and the context must be
			// refreshed before getBean can be called on it. That is why
			// postInjectCyclicDependencies comes last.
			ctx.register(DependencyInjector.class);
			ctx.scan("obvatia.bl", "obvatia.dal");
			Main.setApplicationContext(ctx);
			ctx.refresh();
			ctx.getBean(DependencyInjector.class).postInjectCyclicDependencies();
			new AppServer("localhost", 0, 0, null, false); // the server singleton, without data source or modules
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(1));
			session.setCurrentLanguage(new Language(1));
			AppServer.startNestedSession(session);
			// The transaction wraps the test's own connection, so the manager's SQL sees the rows
			// inserted above.
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				ContractMgr mgr = ctx.getBean(ContractMgr.class);
				Contract contract = new Contract();
				contract.setCode("C-100");
				contract.setDescription("Workwear north");
				contract.setContractType(new ContractType(1));
				contract.setAgreedPriceIndex(new PriceIndex(1));
				contract.setStatus(new Status(1801));
				contract.setStartDate(Date.valueOf("2026-01-01"));
				// what ContractMgr.addContractAndBothPricelists runs in a transaction of its own (from the server's pool)
				assertEquals("", ctx.getBean(ContractService.class).addContractAndBothPricelists(contract));

				ContractCustomer link = new ContractCustomer();
				// The link uses the ID that the contract got when it was stored by the call above.
				link.setContractID(contract.getID());
				link.setCustomerID(5);
				link.setStartDateCustomerContract(Date.valueOf("2026-01-01"));
				ArrayList<ContractCustomer> links = new ArrayList<ContractCustomer>();
				links.add(link);
				// The list holds one link for customer 5, passed with that customer's ID.
				mgr.storeAllContractCustomer(5, links);
				ContractProduct contractProduct = new ContractProduct();
				contractProduct.setContract(contract);
				contractProduct.setProduct(new Product(8));
				contractProduct.setSizeDefinition(new SizeDefinition(7));
				contractProduct.setFinishingMethod(new FinishingMethod(3));
				contractProduct.setStartDate(Date.valueOf("2026-01-01"));
				mgr.genericCreate(contractProduct);

				// Reading the contract back by its new ID has to return the code it was stored
				// with.
				assertEquals("C-100", ((Contract) mgr.getContractAndBothPricelists(0, contract.getID())).getCode());
				ArrayList<?> customerContracts = mgr.loadAllContractCustomers(5, false);
				assertEquals(1, customerContracts.size());
				assertEquals(contract.getID(), ((ContractCustomer) customerContracts.get(0)).getContractID());
				SelectionCriteria sc = new SelectionCriteria();
				// Filters the generic read to rows of this contract, with the ID passed as a Long.
				sc.addCondition("contract_id", SelectionCriteria.EQUAL, Long.valueOf(contract.getID()), SelectionCriteria.AND);
				ArrayList<ContractProduct> products = mgr.genericGetAll(sc, ContractProduct.class);
				assertEquals(1, products.size());
				// Product 8 is the one set on the contract product before genericCreate.
				assertEquals(8, products.get(0).getProduct().getID());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/** A lost customer's running contract ends on the date given; one that ended before keeps its end date. */
	@Test
	void lostCustomerKeepsTheEndOfAnEarlierContract() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:lostcontracts;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// Customer 7 has two contract rows: one that ended long ago and one that runs far into
			// the future.
			ContractMgr mgr = start(con, ctx,
					"insert into CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, DATEACTIVE, DATEINACTIVE) values (1, 7, DATE '2019-01-01', DATE '2020-01-01')",
					"insert into CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, DATEACTIVE, DATEINACTIVE) values (2, 7, DATE '2025-01-01', DATE '2099-12-31')");
			try {
				// Only the customer, the flag after it and the end date are set here. The other
				// arguments are left null, false or 0.
				mgr.recordLostBusiness(new obvatia.callback.CallbackObject("t"), new obvatia.bl.customer.Customer(7), true, null,
						Date.valueOf("2026-06-30").getTime(), null, null, false, 0);
				// MIN and MAX over both rows show the two outcomes in one string: the old row
				// keeps its end date, and the running row's end becomes the date given.
				assertEquals("2020-01-01 2026-06-30", SqlHelper.value("select TO_CHAR(MIN(DATEINACTIVE), 'YYYY-MM-DD') || ' ' || "
						+ "TO_CHAR(MAX(DATEINACTIVE), 'YYYY-MM-DD') from CONTRACTSPERCUSTOMER"));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/** The schema loaded into the database, the beans started on it and a session of the system user in a transaction. */
	private ContractMgr start(Connection con, AnnotationConfigApplicationContext ctx, String... rows) throws Exception {
		RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
				StandardCharsets.UTF_8));
		try (Statement stmt = con.createStatement()) {
			// The rows run in the order given, so a row may refer to an ID inserted by an earlier
			// row.
			for (String row : rows)
				stmt.execute(row);
		}
		ctx.register(DependencyInjector.class);
		ctx.scan("obvatia.bl", "obvatia.dal");
		Main.setApplicationContext(ctx);
		ctx.refresh();
		ctx.getBean(DependencyInjector.class).postInjectCyclicDependencies();
		// The AppServer is built only for its side effect as the singleton. The instance itself is
		// not kept.
		new AppServer("localhost", 0, 0, null, false);
		Session session = new Session();
		session.setSysUserProfile(new SysUserProfile(1));
		session.setCurrentLanguage(new Language(1));
		AppServer.startNestedSession(session);
		AppServer.startNestedTransaction(new Transaction(con, true, true));
		// The session and transaction are left open. Callers have to end both, and clear Main's
		// context, in a finally block.
		return ctx.getBean(ContractMgr.class);
	}

	@Test
	void contractDiscountsAndQuantityControlAreKeptForTheContract() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:contractdiscounts;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			ContractMgr mgr = start(con, ctx);
			try {
				// No CONTRACT row exists for 40. The contract is built in memory with only its ID,
				// code and start date.
				Contract contract = new Contract(40);
				contract.setCode("C-40");
				contract.setStartDate(Date.valueOf("2026-01-01"));
				// the first rent discount makes the contract's rent discount list, the second goes into it
				ContractDiscountList cdl = mgr.saveAllGeneralContractDiscounts(2, contract, discounts(10, "2026-01-01"));
				// Calling again with price type 2 and a later discount has to return the same
				// general discount list ID, not a new list.
				assertEquals(cdl.getGeneralDiscountList().getID(),
						mgr.saveAllGeneralContractDiscounts(2, contract, discounts(15, "2026-07-01")).getGeneralDiscountList().getID());
				ArrayList<?> lists = mgr.getContractDiscountLists(null, 40);
				assertEquals(1, lists.size());
				assertEquals("C-40", ((GeneralDiscountList) lists.get(0)).getCode());
				// Both discounts, 10 and 15, end up in that one list, so it holds two rows.
				assertEquals(2, ((Number) SqlHelper.value("select count(*) from GENERALRENTDISCOUNT where GENERALDISCOUNTLIST_ID = ?",
						cdl.getGeneralDiscountList().getID())).intValue());

				// a contract without quantity control controls nothing; once stored, its flags are read back
				ContractComponentQtyCtrl ctrl = mgr.getContractComponentQtyControl(40);
				assertEquals(false, ctrl.isWearerQtyControl());
				ctrl.setWearerQtyControl(true);
				// An empty component list is passed, so only the control's own flags are stored.
				mgr.createContractComponentsForQuantityControl(ctrl, new ArrayList<>());
				assertEquals(true, mgr.getContractComponentQtyControl(40).isWearerQtyControl());
				// Only the wearer flag was set, so the other flag reads back false.
				assertEquals(false, mgr.getContractComponentQtyControl(40).isCplQtyControl());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * The contract's tree dialogs of garment settings and quantity control load their component by the contract's ID (none
	 * yet: the dialog creates it) and save it through the contract manager.
	 */
	@Test
	void contractComponentDialogsLoadAndSaveTheirSettings() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:contractcomponents;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			ContractMgr mgr = start(con, ctx);
			try {
				// Before anything is stored for contract 40, loading its garment settings throws.
				assertThrows(NoDataFoundException.class, () -> mgr.genericLoad(40, ContractComponentGrmSettings.class, false));
				ContractComponentGrmSettings settings = new ContractComponentGrmSettings();
				settings.setID(40);
				settings.setAllowAutomaticSales(true);
				mgr.createContractComponents(settings);
				settings.setNameLabelLayout(new LabelLayout(6));
				// The first store creates the row with automatic sales on. This second store
				// updates it with label layout 6, and the load below sees both values.
				mgr.storeContractComponents(settings);
				ContractComponentGrmSettings loaded = mgr.genericLoad(40, ContractComponentGrmSettings.class, false);
				assertEquals(true, loaded.isAllowAutomaticSales());
				assertEquals(6, loaded.getNameLabelLayout().getID());

				// These are the quantity-control settings of the same contract 40, stored with
				// only the CPL flag set.
				ContractComponentQtyCtrl ctrl = new ContractComponentQtyCtrl(40, false);
				ctrl.setCplQtyControl(true);
				mgr.createContractComponentsForQuantityControl(ctrl, new ArrayList<>());
				assertEquals(true, mgr.genericLoad(40, ContractComponentQtyCtrl.class, false).isCplQtyControl());

				// a new contract product's additional billing gets its row, under the product's ID, when it is first saved
				obvatia.bl.contract.ContractProductAddBilling billing = new obvatia.bl.contract.ContractProductAddBilling(70);
				billing.setSrcFrequency(2);
				mgr.storeContractProductAddBilling(billing);
				// The second store works on the reloaded object, so it updates the row created by
				// the first store. The frequency goes from 2 to 4.
				billing = mgr.loadContractProductAddBilling(70, true);
				billing.setSrcFrequency(4);
				mgr.storeContractProductAddBilling(billing);
				assertEquals(4, mgr.loadContractProductAddBilling(70, true).getSrcFrequency());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * A brand of the contract takes emblem templates and wearer functions that are in no brand yet and keeps them; a
	 * wearer function comes with its default inventory; the contract's emblem templates (with their emblems and prices)
	 * become the customer's.
	 */
	@Test
	void contractBrandAndEmblemTemplates() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:contractbrands;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// Contract 40 has templates LOGO (1) and NAME (2) and wearer functions NURSE (3) and
			// COOK (4). Default inventory 10 links NURSE to LOGO for product 8, and customer 5 is
			// on the contract.
			ContractMgr mgr = start(con, ctx, "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (5, 4711, 'Hospital North')",
					"insert into CONTRACT (CONTRACT_ID, CODE) values (40, 'C-40')",
					"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE) values (1, 40, 5, DATE '2026-01-01')",
					"insert into CONTRACTEMBTEMP (CONTRACTEMBTEMP_ID, CODE, DESCRIPTION, ACTIVE, CONTRACT_ID) values (1, 'LOGO', 'Logo', 'Y', 40)",
					"insert into CONTRACTEMBTEMP (CONTRACTEMBTEMP_ID, CODE, DESCRIPTION, ACTIVE, CONTRACT_ID) values (2, 'NAME', 'Name', 'Y', 40)",
					"insert into CONTRACTEMBTEMPLINE (CONTRACTEMBTEMPLINE_ID, CONTRACTEMBTEMP_ID, PRODUCT_ID, EMBLEMTYPE, PRICE) values (11, 1, 8, 1, 0.5)",
					"insert into CONTRACTEMBTEMPLINEPRICE (CONTRACTEMBTEMPLINEPRICE_ID, CONTRACTEMBTEMPLINE_ID, STARTDATE, PRICE) values (1, 11, DATE '2026-01-01', 0.7)",
					"insert into CONTRACTEMBTEMPPRICE (CONTRACTEMBTEMPPRICE_ID, CONTRACTEMBTEMP_ID, STARTDATE, PRICE) values (1, 1, DATE '2026-01-01', 2)",
					"insert into CONTRACTWEARERFUNCTION (CONTRACTWEARERFUNCTION_ID, CONTRACT_ID, CODE) values (3, 40, 'NURSE')",
					"insert into CONTRACTWEARERFUNCTION (CONTRACTWEARERFUNCTION_ID, CONTRACT_ID, CODE) values (4, 40, 'COOK')",
					"insert into CONTRACTSTDINVENTORY (CONTRACTSTDINVENTORY_ID, CONTRACTWEARERFUNCTION_ID, CONTRACTEMBTEMP_ID, PRODUCT_ID) values (10, 3, 1, 8)");
			try {
				// With brand -1, both of the contract's templates are still available.
				assertEquals(2, mgr.getAvailableContractEmblemTemplatesForBrand(40, -1).size());
				ContractBrand brand = new ContractBrand();
				brand.setCode("B1");
				brand.setContractID(40);
				brand.setContractEmblemTemplates(mgr.getAvailableContractEmblemTemplatesForBrand(40, -1));
				// Removing index 1 keeps the first entry, which the assertions below expect to be
				// LOGO, and flag 'I' marks it to be inserted with the brand.
				brand.getContractEmblemTemplates().remove(1);
				brand.getContractEmblemTemplates().get(0).setDbFlag('I');
				brand.setContractWearerFunctions(mgr.getAvailableContractWearerFunctionsForBrand(40, -1));
				// The same is done for wearer functions: only the first, NURSE, is kept and
				// flagged for insert.
				brand.getContractWearerFunctions().remove(1);
				brand.getContractWearerFunctions().get(0).setDbFlag('I');
				mgr.genericCreate(brand);

				ContractBrand stored = mgr.getContractBrandsForContract(40).get(0);
				assertEquals("LOGO", stored.getContractEmblemTemplates().get(0).getCode());
				assertEquals("NURSE", stored.getContractWearerFunctions().get(0).getContractWearerFunction().getCode());
				// Once the brand holds LOGO and NURSE, asking with its ID leaves NAME, and COOK
				// with ID 4, as the entries still available.
				assertEquals("NAME", mgr.getAvailableContractEmblemTemplatesForBrand(40, brand.getID()).get(0).getCode());
				assertEquals(4, mgr.getAvailableContractWearerFunctionsForBrand(40, brand.getID()).get(0).getID());
				// the brand's dialogs check a wearer function's default inventory against its emblem templates
				ContractWearerFunction nurse = mgr.genericLoad(stored.getContractWearerFunctions().get(0).getID(), ContractWearerFunction.class);
				// The wearer function loads with its default inventory, whose template is LOGO,
				// from row 10.
				assertEquals("LOGO", nurse.getDefaultInventories().get(0).getContractEmbTemp().getCode());

				// Both of contract 40's templates become emblem templates of customer 5. The query
				// reads them through the link table, ordered by code.
				mgr.updateEmblemTemplateGroupForCompliancy(5, 40);
				assertEquals("LOGO NAME", SqlHelper.value("select listagg(ET.CODE, ' ') within group (order by ET.CODE) from EMBLEMTEMPLATE ET, "
						+ "CONTRACTEMBTEMPCUST L where L.EMBLEMTEMPLATE_ID = ET.EMBLEMTEMPLATE_ID and ET.CUSTOMER_ID = 5"));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * The attributes a contract's compliancy takes into account per group, the template rules a user group maintains, a
	 * customer product linked by an enforced rule, and the end dates that a primary and its secondary contract hold each
	 * other to.
	 */
	@Test
	void compliancyAndPrimaryContractRules() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:contractcompliancy;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			ContractMgr mgr = start(con, ctx, "insert into CONTRACTATTRIBUTE (CONTRACTATTRIBUTE_ID, INTERNALNAME, GROUPNUMBER) values (1, 'cbDeliverReplaceQty', 10)",
					"insert into CONTRACTATTRIBUTE (CONTRACTATTRIBUTE_ID, INTERNALNAME, GROUPNUMBER) values (2, 'cmbResidualValueScheme', 11)",
					"insert into COMPLIANCYTEMPLATELINE (COMPLIANCYTEMPLATE_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (1, 1, 0)",
					"insert into COMPLIANCYTEMPLATELINE (COMPLIANCYTEMPLATE_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (2, 1, 2)",
					"insert into CONTRACT (CONTRACT_ID, CODE, CATEGORY, ENDDATE) values (40, 'PRIMARY', 3, DATE '2027-12-31')",
					"insert into CONTRACT (CONTRACT_ID, CODE, CATEGORY, ENDDATE) values (41, 'SECONDARY', 1, DATE '2027-06-30')",
					"insert into CONTRACTPRIMARYTOSECLINK (PRIMARYCONTRACT_ID, SECONDARYCONTRACT_ID) values (40, 41)",
					"insert into CONTRACTCOMPLIANCY (CONTRACTCOMPLIANCY_ID, CONTRACT_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (1, 40, 1, 2)",
					"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID) values (7, 40, 8)",
					"insert into CONTRACTPRODUCTPLPC (PRODUCTLISTPERCUSTOMER_ID, CONTRACTPRODUCT_ID) values (70, 7)");
			try {
				ArrayList<CompliancyGroupAttributes> lines = new ArrayList<CompliancyGroupAttributes>();
				// Builds one line per attribute for contract 40, each flagged 'I' so that the save
				// inserts it.
				for (long attribute = 1; attribute <= 2; attribute++) {
					CompliancyGroupAttributes line = new CompliancyGroupAttributes(attribute);
					line.setContract(new Contract(40));
					line.setDbFlag('I');
					lines.add(line);
				}
				mgr.saveAllCompliancyContractAttributes(lines, 40);
				assertEquals("cmbResidualValueScheme", mgr.loadAllForAttributeGroup(40, 11).get(0).getInternalName());
				lines.get(1).setDbFlag('D');
				// Only the second line goes in again, now flagged 'D'. Group 11 empties while
				// group 10 keeps attribute 1.
				mgr.saveAllCompliancyContractAttributes(new ArrayList<CompliancyGroupAttributes>(lines.subList(1, 2)), 40);
				assertEquals(0, mgr.loadAllForAttributeGroup(40, 11).size());
				assertEquals(1, mgr.loadAllForAttributeGroup(40, 10).size());

				// Template 1, whose line carries rule 0, gives false. Template 2, with rule 2,
				// gives true.
				assertEquals(false, mgr.getNonContractSuggestedRulesForTemplate(1));
				assertEquals(true, mgr.getNonContractSuggestedRulesForTemplate(2));
				assertEquals(true, mgr.isPLPCLinkedToContract(70));
				assertEquals(false, mgr.isPLPCLinkedToContract(71));

				// The third argument matches the category of the contract whose end date comes
				// back. From 41 with 3 comes 40's end, from 40 with 1 comes 41's end, and 40 asked
				// with its own category 3 gives 0.
				assertEquals(Date.valueOf("2027-12-31").getTime(), mgr.getRelatedEndDate(41, Date.valueOf("2027-06-30").getTime(), 3));
				assertEquals(Date.valueOf("2027-06-30").getTime(), mgr.getRelatedEndDate(40, Date.valueOf("2027-12-31").getTime(), 1));
				assertEquals(0, mgr.getRelatedEndDate(40, Date.valueOf("2027-12-31").getTime(), 3));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * A template applied to a contract: the row of the template's attribute takes the line's rule, the row of an attribute
	 * that the template does not have goes, and the contract keeps the template.
	 */
	@Test
	void aCompliancyTemplateReplacesTheContractsCompliancyRows() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:compliancytemplate;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// Before the template is applied, contract 40 holds attribute 1 with rule 0 and
			// attribute 2 with rule 1. Template 1 has only attribute 1, with rule 2.
			ContractMgr mgr = start(con, ctx, "insert into CONTRACTATTRIBUTE (CONTRACTATTRIBUTE_ID, INTERNALNAME, GROUPNUMBER) values (1, 'cbDeliverReplaceQty', 10)",
					"insert into CONTRACTATTRIBUTE (CONTRACTATTRIBUTE_ID, INTERNALNAME, GROUPNUMBER) values (2, 'cmbResidualValueScheme', 11)",
					"insert into COMPLIANCYTEMPLATE (COMPLIANCYTEMPLATE_ID, CODE) values (1, 'T1')",
					"insert into COMPLIANCYTEMPLATELINE (COMPLIANCYTEMPLATE_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (1, 1, 2)",
					"insert into CONTRACT (CONTRACT_ID, CODE) values (40, 'C-40')",
					"insert into CONTRACTCOMPLIANCY (CONTRACTCOMPLIANCY_ID, CONTRACT_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (1, 40, 1, 0), (2, 40, 2, 1)");
			try {
				mgr.applyCompliancyTemplateToContract(40, 1);
				// After applying, one row is left: attribute 1 now with rule 2. The row for
				// attribute 2, which is not in the template, is gone.
				assertEquals("1 2", SqlHelper.value("select LISTAGG(CONTRACTATTRIBUTE_ID || ' ' || COMPLIANCYRULE, ', ') from CONTRACTCOMPLIANCY"));
				assertEquals(1L, ((Number) SqlHelper.value("select COMPLIANCYTEMPLATE_ID from CONTRACT")).longValue());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/** The contract's budget protection prices go into a price list of the contract, made with the first. */
	@Test
	void budgetProtectionPricesOfTheContract() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:contractbgprotection;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// The contract row exists, and the in-memory contract below adds a currency for the
			// price list.
			ContractMgr mgr = start(con, ctx, "insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE) values (40, 'C-40', DATE '2026-01-01')");
			try {
				Contract contract = new Contract(40);
				contract.setCode("C-40");
				contract.setCurrency(new Currency(1));
				contract.setStartDate(Date.valueOf("2026-01-01"));
				// The first call with price type 14 creates the price list. The second adds its
				// price to that same list.
				ContractPriceList first = mgr.createOrUpdateGeneralBgProtectionPriceListForContract(14, contract, bgPrice(1.5, "2026-01-01"));
				ContractPriceList second = mgr.createOrUpdateGeneralBgProtectionPriceListForContract(14, contract, bgPrice(1.75, "2026-07-01"));
				assertEquals(first.getGeneralPriceList().getID(), second.getGeneralPriceList().getID());
				// Expected: the list coded with the contract's code, type 14, and the two prices
				// ordered by start date, 1.5 then 1.75.
				assertEquals("C-40 14: 1.5 1.75", SqlHelper.value("select GPL.CODE || ' ' || CPL.PRICETYPE || ': ' || listagg(P.PRICE, ' ') within group "
						+ "(order by P.STARTDATE) from CONTRACTPRICELIST CPL, GENERALPRICELIST GPL, GENERALBGPROTECTIONPRICE P where CPL.CONTRACT_ID = 40 and "
						+ "GPL.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID and P.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID group by GPL.CODE, CPL.PRICETYPE"));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * The scheduled contract processes: the price update (process 64) raises the rent prices of the contract's agreed price
	 * list by its price index's rent percentage, and the automatic extension (process 65) moves the end of a contract in its
	 * term of notice by whole extension periods.
	 */
	@Test
	void contractPricesFollowTheirPriceIndexAndContractsInTheirNoticeAreExtended() throws Exception {
		// The end date is one month from today, so the contract sits in its notice term whenever
		// the test runs.
		java.time.LocalDate end = java.time.LocalDate.now().plusMonths(1);
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:contractprocesses;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// The return value of start is not used here. Both processes are called on the data
			// bean taken from the context.
			start(con, ctx, "insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE, ENDDATE, TERMINATIONDATE, TERMOFNOTICE, AUTEXTENSIONPERIOD, UPDATEEVERY, "
					+ "NEXTSCHEDULEPRICEINCREASE, AGREEDPRICEINDEX_ID) values (41, 'C-41', DATE '2020-01-01', DATE '" + end + "', DATE '2099-12-31', 3, 12, 12, "
					+ "DATE '2020-01-01', 1)",
					"insert into PRICEINDEXHISTORY (PRICEINDEXHISTORY_ID, PRICEINDEX_ID, STARTDATE, PERCRENT) values (1, 1, DATE '2020-01-01', 10)",
					"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, CURRENCY_ID, USAGE, ACTIVE) values (5, 'RENT', 2, 1, 1, 'Y')",
					"insert into CONTRACTPRICELIST (CONTRACTPRICELIST_ID, CONTRACT_ID, GENERALPRICELIST_ID, AGREED, STARTDATE, ENDDATE) values (6, 41, 5, 'Y', "
							+ "DATE '2020-01-01', DATE '2099-12-31')",
					"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PRICE, STARTDATE, "
							+ "CHANGESPERWEEK, TYPEOFRENT, INVOICEFREQUENCYNUMBER) values (7, 5, 8, 7, 3, 10, DATE '2020-01-01', 1, 1, 110)");
			try {
				obvatia.bl.applicationaccess.PlantProcess process = new obvatia.bl.applicationaccess.PlantProcess();
				process.setProcess(new obvatia.bl.applicationaccess.Process(64));
				process.setPlant(new obvatia.bl.plant.Plant(1));
				obvatia.dal.contract.IPDContract pd = ctx.getBean(obvatia.dal.contract.IPDContract.class);
				// The index history gives 10 for rent. The price-update process adds a row 10%
				// higher, 11, and keeps the old price of 10, so both show in start-date order.
				pd.updateContractPrices(process);
				assertEquals("10 11", SqlHelper.value("select listagg(cast(PRICE as int), ' ') within group (order by STARTDATE) from GENERALRENTPRICE"));
				pd.automaticExtendContracts(process);
				// The extension period is 12. The new end is the last day of the month twelve
				// months after the old end.
				assertEquals(java.time.YearMonth.from(end.plusMonths(12)).atEndOfMonth().toString(),
						SqlHelper.value("select to_char(ENDDATE, 'YYYY-MM-DD') from CONTRACT where CONTRACT_ID = 41"));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/** The residual value schemes that the report of a customer's pool items offers: those its product lines use. */
	@Test
	void residualValueSchemesOfACustomer() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:contractresidual;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// Scheme 2 is used by customer 5's line. Scheme 1 is used only by customer 6.
			ContractMgr mgr = start(con, ctx, "insert into RESIDUALVALUESCHEME (RESIDUALVALUESCHEME_ID, CODE) values (1, 'LINEAR')",
					"insert into RESIDUALVALUESCHEME (RESIDUALVALUESCHEME_ID, CODE) values (2, 'WASHES')",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, RESIDUALVALUESCHEME_ID) values (1, 5, 8, 2)",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, RESIDUALVALUESCHEME_ID) values (2, 6, 8, 1)");
			try {
				ArrayList<?> schemes = mgr.getCollectionForReportResidualPoolItems(null, 5);
				// For customer 5, only WASHES comes back. LINEAR belongs to another customer's
				// line and is left out.
				assertEquals(1, schemes.size());
				assertEquals("WASHES", ((obvatia.bl.customer.ResidualValueScheme) schemes.get(0)).getCode());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * A product list line keeps what a contract gives it (ProcessAddCustomerToContract: billing, additional billing,
	 * ordering and miscellaneous settings, budget protection) and what the residential line form sets (specific
	 * finishing code, budget usage): created, stored again and loaded as the line's forms and the contract's copy of a
	 * line load it.
	 */
	@Test
	void productListLineKeepsItsContractAndFormSettings() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:contractplpc;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			ContractMgr mgr = start(con, ctx);
			try {
				obvatia.bl.customer.ProductListPerCustomer plpc = new obvatia.bl.customer.ProductListPerCustomer();
				plpc.setCustomer(new obvatia.bl.customer.Customer(5));
				plpc.setProduct(new Product(8));
				plpc.setSizeDefinition(new SizeDefinition(7));
				plpc.setFinishingMethod(new FinishingMethod(3));
				plpc.setDateActive(Date.valueOf("2026-01-01"));
				plpc.setChangesPerWeek(true);
				plpc.setReturnStockAllowed(true);
				plpc.setSeasonalRent(2);
				plpc.setSrcPercentageBilledQty(12.5f);
				plpc.setSrcChargeRent(1);
				plpc.setShowFOCRentOnInvoice(true);
				plpc.setResetRvUponReissue(1);
				plpc.setAllowReturnToStock(4);
				plpc.setNANNumber(4711);
				plpc.setCommissionPayable(true);
				plpc.setSalesEmployee2(new obvatia.bl.plant.Employee(9));
				plpc.setContractPurchaseOrder(new ContractPurchaseOrder(11));
				plpc.setContractPurchaseOrderLine(new ContractPurchaseOrderLine(12));
				plpc.setFinishingCode(new obvatia.bl.garment.FinishingCode(13));
				plpc.setBudgetUsage(2);
				obvatia.bl.customer.PLPCBudgetProtection protection = new obvatia.bl.customer.PLPCBudgetProtection();
				protection.setGarmentRepair(true);
				protection.setDbFlag('I');
				plpc.setPlpcBudgetProtection(protection);
				// genericCreate returns the ID of the new line, which the loads below use.
				long id = mgr.genericCreate(plpc);
				// Lists the values in the order that settings prints them, from changes per week
				// to the garment-repair flag of the budget protection.
				String kept = "true true 2 12.5 1 true 1 4 4711 true 9 11 12 13 2 true";
				assertEquals(kept, settings(mgr.genericLoad(id, obvatia.bl.customer.ProductListPerCustomer.class)));
				// Storing the loaded line again and reloading it has to give the same string, so
				// that an update keeps every one of these settings.
				mgr.genericUpdate(mgr.genericLoad(id, obvatia.bl.customer.ProductListPerCustomer.class));
				assertEquals(kept, settings(mgr.genericLoad(id, obvatia.bl.customer.ProductListPerCustomer.class)));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * The contract price list grid lists the contract's price list with its ID, under which a change of it is stored; the grid of
	 * a special size charge price list lists its prices with their IDs, which Modify and Delete act on.
	 */
	@Test
	void contractPriceListsAndSpecialSizeChargePricesAreListedWithTheirIDs() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:contractpricelistids;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			ContractMgr mgr = start(con, ctx, "insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE) values (41, 'C-41', DATE '2020-01-01')",
					"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, CURRENCY_ID, USAGE, ACTIVE, AUTOPRICEUPDATE, TIMESTAMP) values (5, 'RENT', 2, "
							+ "1, 1, 'Y', 'N', TIMESTAMP '2020-01-01 00:00:00'), (9, 'SIZES', 12, 1, 1, 'Y', 'N', null)",
					"insert into CONTRACTPRICELIST (CONTRACTPRICELIST_ID, CONTRACT_ID, GENERALPRICELIST_ID, AGREED, STARTDATE, ENDDATE, TIMESTAMP) values (6, 41, 5, "
							+ "'Y', DATE '2020-01-01', DATE '2099-12-31', TIMESTAMP '2020-01-01 00:00:00')",
					"insert into PRODUCT (PRODUCT_ID, CODE) values (8, 'JACKET')", "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (7, 'XXL')",
					"insert into GENERALSPECSIZECHARGEPRICE (GENERALSPECSIZECHARGEPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, "
							+ "STARTDATE) values (10, 9, 8, 7, 2.5, DATE '2020-01-01')");
			try {
				// Reads contract 41 with its price lists and takes the first general list, RENT
				// with ID 5, which carries its contract price list.
				obvatia.bl.customer.GeneralPriceList rent = (obvatia.bl.customer.GeneralPriceList) ((Contract) mgr.getContractAndBothPricelists(0, 41))
						.getContractGeneralPricelist().get(0);
				rent.getContractPriceList().setAgreed(false);
				mgr.updateGeneralAndContractPriceList(rent);
				// The change is stored on contract price list 6, the one inserted, so AGREED goes
				// from 'Y' to 'N'.
				assertEquals("6 N", SqlHelper.value("select CONTRACTPRICELIST_ID || ' ' || AGREED from CONTRACTPRICELIST"));
				obvatia.bl.customer.GeneralPriceList sizes = new obvatia.bl.customer.GeneralPriceList(9);
				sizes.setPriceType((short) 12);
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("memoryCheck", 1, "", 9); // as the price list's grid asks for them
				// The size charge price comes back with its row ID 10.
				assertEquals(10, ((obvatia.bl.PersistentObject) mgr.loadAllPriceLines(sizes, sc).get(0)).getID());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * A customer's weighing category is priced from the customer's own price and discount lists, each of its priority, with the
	 * amount and start date of its price and discount; the category's weight prices are listed with their IDs, and a weight discount
	 * saved from its form is found.
	 */
	@Test
	void aWeighingCategoryIsPricedFromTheCustomersOwnLists() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:contractweightprices;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// Customer 5 has a price list of priority 2 and a discount list of priority 3. Its
			// category 32 has one price, 1.25, and one discount, 10, both on unsoiled weight.
			ContractMgr mgr = start(con, ctx, "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (5, 4711, 'Hospital North')",
					"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE, PRIORITY, DATEACTIVE, DATEINACTIVE) values (30, 5, 5, 2, "
							+ "DATE '2020-01-01', DATE '2099-12-31')",
					"insert into DISCOUNTLISTPERCUSTOMER (DISCOUNTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE, PRIORITY, DATEACTIVE, DATEINACTIVE) values (31, 5, 5, "
							+ "3, DATE '2020-01-01', DATE '2099-12-31')",
					"insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, WEIGHINGCATEGORY_ID, CUSTOMER_ID, INVOICEMETHOD, DATEACTIVE, DATEINACTIVE) "
							+ "values (32, 1, 5, 1, DATE '2020-01-01', DATE '2099-12-31')",
					"insert into CUSTOMERWEIGHTPRICE (CUSTOMERWEIGHTPRICE_ID, WEIGHINGCATEGPERCUSTOMER_ID, PRICE, STARTDATE, SOIL) values (33, 32, 1.25, "
							+ "DATE '2026-01-01', 'N')",
					"insert into CUSTOMERWEIGHTDISCOUNT (CUSTOMERWEIGHTDISCOUNT_ID, WEIGHINGCATEGPERCUSTOMER_ID, DISCOUNT, STARTDATE, SOIL) values (34, 32, 10, "
							+ "DATE '2026-01-01', 'N')");
			try {
				obvatia.bl.plant.BusinessUnit bu = new obvatia.bl.plant.BusinessUnit(1);
				bu.setPlant(new obvatia.bl.plant.Plant(1));
				// The session gets a business unit on plant 1 before the category is priced.
				AppServer.getCurrentSession().setBusinessUnit(bu);
				obvatia.bl.customer.WeighingCategoryPerCustomer category = mgr.genericLoad(32, obvatia.bl.customer.WeighingCategoryPerCustomer.class);
				long day = Date.valueOf("2026-06-01").getTime();
				obvatia.bl.customer.GenericPrice price = mgr.findPrice(5, category, day);
				GenericDiscount discount = mgr.findDiscount(5, category, day);
				// Expected: the price and the discount, each with its start date and the priority
				// of the list it came from.
				assertEquals("1.25 2026-01-01 2 / 10.0 2026-01-01 3", price.getPrice() + " " + price.getStartDate() + " " + price.getPriority() + " / "
						+ discount.getDiscount() + " " + discount.getStartDate() + " " + discount.getPriority());
				// The category's one price is listed with its row ID 33.
				assertEquals(33, ((obvatia.bl.PersistentObject) mgr.getAllCustomerPrices(5, category).get(0)).getID());
				// a discount saved from the category's form on soiled weight (invoice method 2) is found, with its creation time
				category.setInvoiceMethod(2);
				obvatia.bl.customer.CustomerWeightDiscount soiled = new obvatia.bl.customer.CustomerWeightDiscount();
				soiled.setSoil(true);
				soiled.setDiscount(15.0);
				soiled.setStartDate(Date.valueOf("2026-03-01"));
				soiled.setWeighingCategoryPerCustomer(category);
				soiled.setCreationTimestamp(java.sql.Timestamp.valueOf("2026-03-01 08:00:00"));
				soiled.setDbFlag('I');
				// Flag 'I' makes the save insert the new soiled discount of 15 for customer 5.
				mgr.saveAllCustomerDiscounts(5, category, new ArrayList<Object>(java.util.List.of(soiled)));
				discount = mgr.findDiscount(5, category, day);
				// Once the category is on invoice method 2, the lookup returns the soiled discount
				// of 15 rather than the unsoiled row of 10, together with its creation time.
				assertEquals("15.0 2026-03-01 08:00:00.0", discount.getDiscount() + " " + discount.getCreationTimestamp());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/** The next delivery of a customer is on the route of its stop on that day. */
	@Test
	void theNextDeliveryOfACustomerIsOnTheRouteOfItsStop() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:contractnextdelivery;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// Customer 5 has delivery day 1 on a weekly scheme, and route 7 drives on day 1 with
			// stop 16 for the customer.
			ContractMgr mgr = start(con, ctx, "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (5, 4711, 'Hospital North')",
					"insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK, DEFAULTDELIVERYSCHEME) values (15, 'WEEKLY', 1, 0, 'Y')",
					"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DAY_ID, DELIVERYSCHEME_ID, ACTIVE) values (5, 1, 15, 'Y')",
					"insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, DAY_ID, TYPEOFMERCHADISE) values (5, 1, 1)",
					"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DRIVINGDAY_ID, PLANT_ID, ACTIVE) values (7, 70, 1, 1, 'Y')",
					"insert into ROUTESTOP (ROUTESTOP_ID, STOPNUMBER, ROUTE_ID, CUSTOMER_ID, DATEACTIVE) values (16, 1, 7, 5, DATE '2020-01-01')",
					"insert into DELIVERYSCHEMESPERSTOP (ROUTESTOP_ID, DELIVERYSCHEME_ID, DAY_ID) values (16, 15, 1)");
			try {
				obvatia.dto.customer.DTORouteDeliveryDateInfo next = mgr.getNextDeliveryDateAndRouteStop(Date.valueOf("2027-05-27").getTime(), 1, 5, 1,
						false, -1);
				// The DTO's ID carries route 7, and its delivery date is the route's next driving
				// day after the date given.
				assertEquals("7 2027-05-31", next.getID() + " " + next.getDeliveryDate());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * The customer forms' jobs on the started server, as the forms call ContractMgr: ConnectTemplateWizzardForm's Disconnect (which
	 * offers no overwrite) takes the product list line's emblem off the wearer's line that has it; RecordLostBusinessForm's lost
	 * customer with its wearers made inactive and "Flag items with customer inactive flag" gives the wearer automatic flag 18
	 * (flag 48) from the date chosen.
	 */
	@Test
	void emblemDisconnectedAndLostCustomersWearersFlagged(@org.junit.jupiter.api.io.TempDir java.nio.file.Path install) throws Exception {
		// The started server gets a temporary install folder and its own database name. Closing it
		// in try-with-resources shuts it down.
		try (obvatia.bl.StartedServer server = new obvatia.bl.StartedServer(install, "contractjobs",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (6, 600, 'Hospital', 1)",
				"insert into WEARER (WEARER_ID, WEARERNUMBER, FULLNAME, CUSTOMER_ID, SEX, DUMMYFORPOOL, WEBWEARER, DATEACTIVE, DATEINACTIVE) "
						+ "values (8, 1, 'J. Doe', 6, 'M', 'N', 'N', DATE '2020-01-01', DATE '2099-12-31')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (10, 6, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (11, 10, 1)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (9, 8, 1, 11)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, "
						+ "EMBLEMTEMPLATE_ID) values (7, 9, 3, 4, 12, DATE '2026-01-01', 13)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (3, 'JACKET')", "insert into EMBLEMTEMPLATE (EMBLEMTEMPLATE_ID) values (13)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE) "
						+ "values (31, 6, 3, 4, 12, DATE '2026-01-01')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (4, 'M', 'N', 'N')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRINTSTICKERATOUTSCAN, CHIPPED, CREDITFOAPALCODE, EMBLEMDEFAULT, "
						+ "STOCKREPLENISHMENTDEFAULT) values (12, 'F', 'Y', 'N', 'N', 'N', 'N', 'N')",
				"insert into FLAG (FLAG_ID, CODE, FLAGTYPE, PRIORITY, INCLUDEINCOMPLETNESSCHECK, SHOWALWAYS, EXPORTTOGARMENTDISPENSER, USEINWEBAPPLICATION, "
						+ "EXPORTTOPDA, SHOWONWASHLIST, RECALLITEMFROMGARMDISP, ASSIGNFLAGCANCELSCAN, PROHIBITDELIVERY, REPAIR) "
						+ "values (48, 'LOST', 1, 1, 'N', 0, 'N', 'N', 'N', 'N', 'N', 'N', 0, 'N')",
				"insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, FLAG_ID, EVENT, PLANT_ID, SELECTABLE, DELETABLE, TRANSFERABLE) values (49, 48, 'AUTOFLAG_18', 1, 'Y', "
						+ "'Y', 'Y')")) {
			// the customer's product list line with its size, as its grid hands it to the wizard
			obvatia.bl.customer.ProductListPerCustomer plpc = server.proxy.getCustomerMgr().genericLoad(31, obvatia.bl.customer.ProductListPerCustomer.class);
			plpc.setSizeDefinition(server.proxy.getProductMgr().genericLoad(4, SizeDefinition.class));
			obvatia.bl.customer.Department ward = new obvatia.bl.customer.Department(10);
			ward.setNumber(1);
			// No template is passed and the option flags are false. The department is passed
			// twice, and the line identifies the wearer inventory with product 3, size 4 and
			// finishing method 12.
			server.proxy.getContractMgr().connectTemplateMethod(new obvatia.callback.CallbackObject(), "ProductListPerCustomer", plpc, null, false, false,
					false, ward, ward, false);
			// The query gives the text "null" for an SQL null, so the wearer's emblem template is
			// cleared.
			assertEquals("null", server.query("select EMBLEMTEMPLATE_ID from WEARERINVENTORY"));

			// The wearers are made inactive on the first date given, and flagged from the second
			// date, one day later.
			server.proxy.getContractMgr().recordLostBusiness(new obvatia.callback.CallbackObject(), server.proxy.getCustomerMgr().getCustomerInfo(6), true,
					null, Date.valueOf("2030-01-01").getTime(), null, null, true, Date.valueOf("2030-01-02").getTime());
			// Expected: flag 48, which automatic flag 49 maps to AUTOFLAG_18, then the flag start
			// date and the inactive date.
			assertEquals("48 2030-01-02 2030-01-01", server.query("select FLAG_ID, TO_CHAR(FLAGSTARTDATE, 'YYYY-MM-DD'), TO_CHAR(DATEINACTIVE, 'YYYY-MM-DD') from WEARER"));
		}
	}

	/** Three log files made within a minute each get a name of their own, so none overwrites another. */
	@Test
	void logFilesMadeWithinAMinuteGetNamesOfTheirOwn(@org.junit.jupiter.api.io.TempDir java.nio.file.Path install) {
		// The folder settings point at the temporary directory while the test runs. The finally
		// block puts back the settings without an argument.
		obvatia.util.ABSFolders.getInstance().initFolderSettings(install.toString());
		try {
			java.util.Set<String> names = new java.util.HashSet<String>();
			for (int i = 0; i < 3; i++)
				names.add(ContractService.createLogFile("CopyProductListPerCustomer", "contract").getName());
			assertEquals(3, names.size());
		} finally {
			obvatia.util.ABSFolders.getInstance().initFolderSettings();
		}
	}

	/**
	 * Joins sixteen values with spaces in the order of the kept string. A null reference value
	 * throws a NullPointerException here rather than printing.
	 */
	private static String settings(obvatia.bl.customer.ProductListPerCustomer p) {
		return p.isChangesPerWeek() + " " + p.isReturnStockAllowed() + " " + p.getSeasonalRent() + " " + p.getSrcPercentageBilledQty() + " "
				+ p.getSrcChargeRent() + " " + p.isShowFOCRentOnInvoice() + " " + p.getResetRvUponReissue() + " " + p.getAllowReturnToStock() + " "
				+ p.getNANNumber() + " " + p.isCommissionPayable() + " " + p.getSalesEmployee2().getID() + " " + p.getContractPurchaseOrder().getID() + " "
				+ p.getContractPurchaseOrderLine().getID() + " " + p.getFinishingCode().getID() + " " + p.getBudgetUsage() + " "
				+ p.getPlpcBudgetProtection().isGarmentRepair();
	}

	/**
	 * Builds one budget protection price for product 8, flagged 'I' so that it is inserted.
	 */
	private static ArrayList<GeneralBgProtectionPrice> bgPrice(double price, String startDate) {
		GeneralBgProtectionPrice p = new GeneralBgProtectionPrice();
		p.setPrice(price);
		p.setStartDate(Date.valueOf(startDate));
		p.setProduct(new Product(8));
		p.setDbFlag('I');
		ArrayList<GeneralBgProtectionPrice> list = new ArrayList<GeneralBgProtectionPrice>();
		list.add(p);
		return list;
	}

	/**
	 * Builds one rent discount flagged 'I'. Each call with a new start date adds one more row.
	 */
	private static ArrayList<GenericDiscount> discounts(double discount, String startDate) {
		GeneralRentDiscount rentDiscount = new GeneralRentDiscount();
		rentDiscount.setDiscount(discount);
		rentDiscount.setStartDate(Date.valueOf(startDate));
		rentDiscount.setDbFlag('I');
		ArrayList<GenericDiscount> list = new ArrayList<GenericDiscount>();
		list.add(rentDiscount);
		return list;
	}

	/**
	 * A temporary stop that extends the overlapping ones: the line that has one keeps only that stop, widened; a line with an
	 * older stop elsewhere and a line that starts within the period each get a new stop.
	 */
	@Test
	void extendedTemporaryStopReachesEveryLineOnce() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:tempstops;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			ContractMgr mgr = start(con, ctx,
					"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, ACTIVE) values (10, 7, 'Y')",
					"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, ACTIVE) values (100, 10, 'Y')",
					"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID) values (1000, 100)",
					"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
							+ "FINISHINGMETHOD_ID) values (1, 100, 5, 6, 7)",
					"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE, "
							+ "DATEINACTIVE) values (11, 1000, 1, DATE '2026-01-01', DATE '2099-12-31')",
					"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE, "
							+ "DATEINACTIVE) values (12, 1000, 1, DATE '2026-01-01', DATE '2099-12-31')",
					"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE, "
							+ "DATEINACTIVE) values (13, 1000, 1, DATE '2026-03-15', DATE '2099-12-31')",
					"insert into TEMPORARYDELIVERYSTOP (TEMPORARYDELIVERYSTOP_ID, STANDARDDELIVERYLINE_ID, STARTDATE, ENDDATE, TEMPSTOPRENTFORDATE) "
							+ "values (50, 11, DATE '2026-03-01', DATE '2026-03-10', 'Y')",
					"insert into TEMPORARYDELIVERYSTOP (TEMPORARYDELIVERYSTOP_ID, STANDARDDELIVERYLINE_ID, STARTDATE, ENDDATE, TEMPSTOPRENTFORDATE) "
							+ "values (60, 12, DATE '2026-01-05', DATE '2026-01-09', 'Y')",
					"alter sequence SEQ_TEMPORARYDELIVERYSTOP restart with 100");
			try {
				TemporaryDeliveryStop stop = new TemporaryDeliveryStop();
				stop.setStartDate(Date.valueOf("2026-03-05"));
				stop.setEndDate(Date.valueOf("2026-03-20"));
				stop.setTempStopRentForDate(true);
				ArrayList<Object> overlapping = new ArrayList<Object>();
				overlapping.add(Boolean.FALSE); // extend, don't replace
				overlapping.add(Long.valueOf(50));
				mgr.addTempDelStops(stop, 7, 5, 6, 7, Date.valueOf("2026-03-05").getTime(), Date.valueOf("2026-03-20").getTime(), overlapping);
				String count = "select count(*) from TEMPORARYDELIVERYSTOP where STANDARDDELIVERYLINE_ID = ?";
				assertEquals(1, SqlHelper.queryLong(-1, count, 11L));
				assertEquals("2026-03-20", SqlHelper.value("select TO_CHAR(ENDDATE, 'YYYY-MM-DD') from TEMPORARYDELIVERYSTOP where TEMPORARYDELIVERYSTOP_ID = 50"));
				assertEquals(2, SqlHelper.queryLong(-1, count, 12L));
				assertEquals(1, SqlHelper.queryLong(-1, count, 13L));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/** The list of contracts reads each contract's document address. */
	@Test
	void listedContractsKeepTheirDocumentAddress() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:contractlist;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			start(con, ctx, "insert into CONTRACT (CONTRACT_ID, CODE, CONTRACTDOCUMENTURL) values (42, 'C-42', 'http://docs/c42.pdf')");
			try {
				// The data bean's collection read with empty criteria returns every contract, here
				// only 42.
				ArrayList<Contract> contracts = ctx.getBean(obvatia.dal.contract.IPDContract.class).getCollection(new SelectionCriteria());
				assertEquals(1, contracts.size());
				// The document address column comes back exactly as it was stored.
				assertEquals("http://docs/c42.pdf", contracts.get(0).getContractDocumentURL());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/** The rent price of a release product is the price of the general rent price row that applies. */
	@Test
	void rentPriceOfAReleaseProductIsThePriceOfItsRow() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:releaserentprice;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// The rent price row is for product 8 and size 3, with no finishing method set.
			start(con, ctx, "insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, CURRENCY_ID, USAGE, ACTIVE) values (5, 'RENT', 2, 1, 1, 'Y')",
					"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE, TYPEOFRENT) "
							+ "values (7, 5, 8, 3, 12.5, DATE '2020-01-01', 1)");
			try {
				obvatia.dal.customer.PricesPDHelper helper = ctx.getBean(obvatia.dal.customer.PricesPDHelper.class);
				obvatia.bl.applicationaccess.PlantProcess process = new obvatia.bl.applicationaccess.PlantProcess();
				process.setPlant(new obvatia.bl.plant.Plant(1));
				// The helper is given a plant process on plant 1 before the lookup.
				helper.setPlantProcess(process);
				obvatia.bl.customer.ProductListPerCustomer plpc = new obvatia.bl.customer.ProductListPerCustomer();
				plpc.setProduct(new Product(8));
				plpc.setSizeDefinition(new SizeDefinition(3));
				// Expected: the row's price of 12.5 for a line with product 8 and size 3.
				assertEquals(12.5, helper.getGeneralRentPriceForReleaseProduct(new obvatia.bl.customer.GeneralPriceList(5), plpc,
						Date.valueOf("2026-01-01"), true, false));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}
}
