/*
 * Tests product code against the program's schema, loaded from the classpath script into a named
 * in-memory H2 database in Oracle mode that each test opens and closes by itself, so no rows pass
 * from one test to the next. The conversion test only opens a nested transaction on the
 * connection. Every other test goes through start(), which seeds its rows, builds a Spring context
 * over the business and data packages, and opens a nested session and transaction. Each of those
 * tests asks for beans or managers inside that transaction and checks the rows or objects they
 * return. Their finally blocks end the transaction, then the session, and then clear Main's
 * context, undoing start() in reverse order.
 */
package obvatia.bl.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.la.LAProductDTO;
import obvatia.dto.ors.DTOProductLotNumber;
import obvatia.dto.ors.DTOProductLotNumberDetails;
import obvatia.bl.scan.ScanMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.spring.DependencyInjector;
import obvatia.dal.Transaction;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.stream.Collectors;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The product conversion of the product wizard on the program's schema (H2, Oracle mode): a test
 * run only counts, a real run moves the lines of the product size, the unique items only within
 * the plant.
 */
class ProductMgrTest {

	/**
	 * The conversion is run twice on the same rows: first as a test run, then as a real run. The
	 * real run's result is read back with products().
	 */
	@Test
	void conversionMovesTheProductSizeAndTheUniqueItemsOfThePlantOnly() throws Exception {
		// An H2 in-memory database lives only while a connection to it is open, so closing this
		// connection at the end of the try discards the seeded data.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:productmgr;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				// Business unit 901 belongs to plant 10, the value passed to convertProduct below;
				// business unit 902 belongs to plant 20.
				stmt.execute("insert into BUSINESSUNIT (BUSINESSUNIT_ID, PLANT_ID) values (901, 10)");
				stmt.execute("insert into BUSINESSUNIT (BUSINESSUNIT_ID, PLANT_ID) values (902, 20)");
				// The product list line has no business unit, so the conversion moves it whatever
				// the plant.
				stmt.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (1, 5, 7)");
				// Both unique items carry product 5 in size 7. Only item 1, whose business unit is
				// in plant 10, is expected to move.
				stmt.execute("insert into UNIQUEITEM (UNIQUEITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID, BUSINESSUNIT_ID) values (1, 5, 7, 901)");
				stmt.execute("insert into UNIQUEITEM (UNIQUEITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID, BUSINESSUNIT_ID) values (2, 5, 7, 902)");
			}
			// Only a transaction is opened here, with no session or Spring context, so the manager
			// is built with new instead of taken from a context.
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				ProductMgr mgr = new ProductMgr();
				// The last argument is true for this call, and the returned log counts the rows it
				// would touch. "UNIQUEITEM: 1" shows that item 2 of plant 20 is not counted.
				File log = mgr.convertProduct(null, 5, 6, 7, 8, 10, false, true);
				assertTrue(Files.readAllLines(log.toPath()).contains("UNIQUEITEM: 1"));
				// After the test run, the product list line and both items still read 5/7, so the
				// counting run changed nothing.
				assertEquals("5/7 5/7 5/7", products(con));

				// The same arguments with false as the last argument perform the conversion:
				// product 5 becomes 6 and size 7 becomes 8.
				mgr.convertProduct(null, 5, 6, 7, 8, 10, false, false);
				// The product list line and item 1 now read 6/8, while item 2, outside plant 10,
				// keeps 5/7.
				assertEquals("6/8 6/8 5/7", products(con));
			} finally {
				// Ending the transaction in finally keeps a failed assertion from leaving it open.
				AppServer.endNestedTransaction();
			}
		}
	}

	/**
	 * The treatment types offered for a garment scanned into a cleanroom batch: those of the check scheme of its
	 * customer's product line for its number of washes, else those of its product's scheme in the plant.
	 */
	@Test
	void treatmentTypesOfAGarmentComeFromItsProductLineElseItsProduct() throws Exception {
		// Both resources are closed in reverse order: the context first, then the connection that
		// holds the database.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:producttreatments;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// Scheme 1 gives STERILE for 0 to 10 washes and CHECK for 11 to 99. Scheme 2 has one
			// detail with no wash range, giving CHECK. The line of customer 6 for product 5 in
			// size 7 uses scheme 1, and plant 1, the session's plant, uses scheme 2 for product 5.
			start(con, ctx, new String[] { "insert into TREATMENTTYPE (TREATMENTTYPE_ID, CODE, ACTIVE) values (1, 'STERILE', 'Y')",
						"insert into TREATMENTTYPE (TREATMENTTYPE_ID, CODE, ACTIVE) values (2, 'CHECK', 'Y')",
						"insert into TREATMENTCHECKSCHEME (TREATMENTCHECKSCHEME_ID, CODE, ACTIVE) values (1, 'LINE', 'Y')",
						"insert into TREATMENTCHECKSCHEME (TREATMENTCHECKSCHEME_ID, CODE, ACTIVE) values (2, 'PRODUCT', 'Y')",
						"insert into TREATMENTCHECKSCHEMEDETAIL (TREATMENTCHECKSCHEMEDETAIL_ID, TREATMENTCHECKSCHEME_ID, NUMBEROFWASHESFROM, NUMBEROFWASHESTO, "
								+ "TREATMENTTYPE_ID) values (1, 1, 0, 10, 1)",
						"insert into TREATMENTCHECKSCHEMEDETAIL (TREATMENTCHECKSCHEMEDETAIL_ID, TREATMENTCHECKSCHEME_ID, NUMBEROFWASHESFROM, NUMBEROFWASHESTO, "
								+ "TREATMENTTYPE_ID) values (2, 1, 11, 99, 2)",
						"insert into TREATMENTCHECKSCHEMEDETAIL (TREATMENTCHECKSCHEMEDETAIL_ID, TREATMENTCHECKSCHEME_ID, TREATMENTTYPE_ID) values (3, 2, 2)",
						"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, TREATMENTCHECKSCHEME_ID) "
								+ "values (1, 6, 5, 7, 1)",
						"insert into PLANTPRODUCTSETTINGS (PRODUCT_ID, PLANT_ID, TREATMENTCHECKSCHEME_ID) values (5, 1, 2)",
						"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, RELATEDCUSTOMER_ID, WASHESTOTAL) values (1, 'A1', 5, 7, 6, 3)",
						"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, RELATEDCUSTOMER_ID, WASHESTOTAL) values (2, 'B2', 5, 7, 8, 3)" });
			try {
				// The bean is taken from the context that start() refreshed, so its data access
				// runs on the seeded connection.
				ScanMgr scanMgr = ctx.getBean(ScanMgr.class);
				// Garment A1 belongs to customer 6 and has 3 washes. Its product line's scheme 1
				// applies, and 3 falls in the range 0 to 10, giving STERILE.
				assertEquals("STERILE", scanMgr.getTreatmentTypesForUIForInscanInCleanroomBatch("A1").get(0).getCode());
				// Garment B2 belongs to customer 8, which has no product list line, so it falls
				// back to scheme 2 of product 5 in plant 1.
				assertEquals("CHECK", scanMgr.getTreatmentTypesForUIForInscanInCleanroomBatch("B2").get(0).getCode());
				// A single type for B2 shows that nothing from scheme 1 is added to the product's
				// scheme.
				assertEquals(1, scanMgr.getTreatmentTypesForUIForInscanInCleanroomBatch("B2").size());
			} finally {
				// Teardown runs in the reverse order of start(), and clearing Main's context keeps
				// this context from reaching the next test.
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * The aggregate purchase requisitions of a stockroom per ordering term of a supplier's product and of its size; a
	 * product as a customer's count sends it (its first size and finishing method), its finishing method with its charges; the products of the
	 * article export.
	 */
	@Test
	void purchaseRequisitionTermsAndProductsForInterfaces() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:productterms;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// Requisitions 1 and 2 of stockroom 9 and supplier 4 point at product-level term 10,
			// with quantities 6 and 4. Requisition 3 points at size-level term 11, with quantity
			// 2.
			start(con, ctx, new String[] { "insert into SUPPLIER (SUPPLIER_ID, NAME) values (4, 'Textiles')",
						"insert into AGGSUPPLIERPRODUCT (AGGSUPPLIERPRODUCT_ID, SUPPLIER_ID, CODE, DESCRIPTION) values (2, 4, 'SP1', 'Shirt')",
						"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (7, 'L')", "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (8, 'M')",
						"insert into AGGSUPPLIERPRODUCTSIZE (AGGSUPPLIERPRODUCTSIZE_ID, AGGSUPPLIERPRODUCT_ID, SIZEDEFINITION_ID) values (3, 2, 7)",
						"insert into SUPPLIERDELDAY (SUPPLIERDELDAY_ID, SUPPLIER_ID, DELIVERYDAYS) values (1, 4, 5)",
						"insert into AGGSUPPLIERORDERINGTERMS (SUPPLIERORDERINGTERMS_ID, ORDERTERMSLEVEL, AGGSUPPLIERPRODUCT_ID, MINORDERQUANTITY, PACKAGEQUANTITY, "
								+ "SUPPLIERDELDAY_ID) values (10, 2, 2, 10, 5, 1)",
						"insert into AGGSUPPLIERORDERINGTERMS (SUPPLIERORDERINGTERMS_ID, ORDERTERMSLEVEL, AGGSUPPLIERPRODUCTSIZE_ID) values (11, 3, 3)",
						"insert into PURCHASEREQUISITION (PURCHASEREQUISITION_ID, STOCKROOM_ID, SUPPLIER_ID, QTYTOORDER, SUPPLIERORDERINGTERMS_ID) values (1, 9, 4, 6, 10)",
						"insert into PURCHASEREQUISITION (PURCHASEREQUISITION_ID, STOCKROOM_ID, SUPPLIER_ID, QTYTOORDER, SUPPLIERORDERINGTERMS_ID) values (2, 9, 4, 4, 10)",
						"insert into PURCHASEREQUISITION (PURCHASEREQUISITION_ID, STOCKROOM_ID, SUPPLIER_ID, QTYTOORDER, SUPPLIERORDERINGTERMS_ID) values (3, 9, 4, 2, 11)",
						"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE) values (2, 'WEAR')", "insert into REGISTRATIONUNIT (REGISTRATIONUNIT_ID, CODE) values (3, 'PCS')",
						"insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE, PRODUCTGROUP_ID, REGISTRATIONUNIT_ID) values (5, 'SHIRT', 'Y', 2, 3)",
						"insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE, PRODUCTGROUP_ID) values (6, 'CAP', 'Y', 2)",
						"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (5, 7, 2, 'Y')",
						"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (5, 8, 1, 'Y')",
						"insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (5, 12)",
						"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (12, 'PRESS', 'Y')",
						"insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FREQUENCY) values (1, 'STARCH', 1)",
						"insert into PRODUCTFINISHINGMETHODCHARGE (SPECIALCHARGE_ID, PRODUCT_ID, FINISHINGMETHOD_ID) values (1, 5, 12)" });
			try {
				// what the purchase requisition aggregation lists before it looks for the prices (of the running server's settings)
				obvatia.dal.product.IPDAggSupplierOrderingTerms terms = ctx.getBean(obvatia.dal.product.IPDAggSupplierOrderingTerms.class);
				// The product-level aggregate sums 6 + 4 = 10 and carries term 10's minimum of 10
				// and package of 5. It also carries the 5 delivery days reached through
				// SUPPLIERDELDAY 1.
				DTOSupplierOrderingTerm product = terms.getSupplierProductOrderingTermsForPurchaseRequisition(9, 4).get(0);
				assertEquals("SP1 Textiles 10 10/5 5", product.getSupplierProductCode() + " " + product.getSupplierName() + " " + product.getQtyOrdered() + " "
						+ product.getMinOrderQuantity() + "/" + product.getPackageQuantity() + " " + product.getDeliveryDays());
				DTOSupplierOrderingTerm size = terms.getSupplierProductSizeOrderingTermsForPurchaseRequisition(9, 4).get(0);
				// The size-level term 11 reaches size L through supplier product size 3, which
				// belongs to supplier product SP1. Its one requisition gives a quantity of 2.
				assertEquals("L SP1 2", size.getSupplierProductSizeCode() + " " + size.getSupplierProductCode() + " " + size.getQtyOrdered());

				obvatia.dal.product.IPDProduct pdProduct = ctx.getBean(obvatia.dal.product.IPDProduct.class);
				LAProductDTO la = pdProduct.getProductForLACustomerProduct(5);
				// Size 8 has sequence number 1 and size 7 has sequence number 2, so size 8 comes
				// back as the product's first size. Finishing method 12 is the product's only one.
				assertEquals("8/12", la.getSizeDefinitionID() + "/" + la.getFinishingMethodID());
				// the product's finishing method with its special charges
				ProductFinishingMethod fm = (ProductFinishingMethod) ctx.getBean(ProductMgr.class).getAllFinishingMethodsForProduct(5).get(0);
				assertEquals("PRESS STARCH 1", fm.getCode() + " " + ((obvatia.bl.billing.SpecialCharge) fm.getSpecialCharges().get(0)).getCode() + " "
						+ ((obvatia.bl.billing.SpecialCharge) fm.getSpecialCharges().get(0)).getFrequency());
				// Both seeded products are active in group 2, but only SHIRT is returned, carrying
				// its group and registration unit codes.
				ArrayList<?> articles = pdProduct.getProductsForExportToIndaut(1);
				assertEquals(1, articles.size());
				assertEquals("SHIRT WEAR PCS", ((Product) articles.get(0)).getCode() + " " + ((Product) articles.get(0)).getProductGroup().getCode() + " "
						+ ((Product) articles.get(0)).getRegistrationUnit().getCode());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/** A catalogue line whose price is no number is warned about like other malformed lines; the lines after it are imported. */
	@Test
	void aCatalogueLineWithABadPriceIsSkipped() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:productcatalogue;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// Product SHIRT and size L exist, so both catalogue lines refer to known rows and
			// differ only in their last field.
			start(con, ctx, new String[] { "insert into SUPPLIER (SUPPLIER_ID, NAME) values (4, 'Textiles')",
						"insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (5, 'SHIRT', 'Y')", "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (7, 'L')" });
			try {
				ArrayList<String> lines = new ArrayList<String>();
				// The price field "n/a" cannot be read as a number.
				lines.add("SP1;L;Shirt;SHIRT;L;n/a");
				// The price here is written with a decimal comma, and it is read back below as
				// 12.5.
				lines.add("SP1;L;Shirt;SHIRT;L;12,50");
				// Both lines are passed in one call, so the second line is imported only if the
				// first is skipped rather than ending the import.
				ctx.getBean(ProductMgr.class).importSupplierCatalog(null, 4, 2, "catalogue.csv", System.currentTimeMillis(), lines);
				// One stored price of 12.5 shows that the bad line was dropped and that the line
				// after it was still imported with its comma price parsed.
				try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery("select count(*), max(PURCHASEPRICE) from SUPPLIERPRODUCTPRICE")) {
					rs.next();
					assertEquals("1 12.5", rs.getInt(1) + " " + rs.getDouble(2));
				}
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * The schema with the rows loaded into the database, the beans started on it and a session of the system user in the
	 * seeded business unit, in a transaction.
	 */
	private void start(Connection con, AnnotationConfigApplicationContext ctx, String[] rows) throws Exception {
		// Every test that calls start() gets a fresh schema in its own database, and the rows are
		// applied after the schema in the given order.
		RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
				StandardCharsets.UTF_8));
		try (Statement stmt = con.createStatement()) {
			for (String sql : rows)
				stmt.execute(sql);
		}
		// The DependencyInjector class is registered together with the scanned packages, so the
		// context can build their beans.
		ctx.register(DependencyInjector.class);
		ctx.scan("obvatia.bl", "obvatia.dal");
		// Main is given the context before refresh(). The tests' teardown sets it back to null.
		Main.setApplicationContext(ctx);
		ctx.refresh();
		// This call is made only after refresh(), when the beans it links to each other exist.
		ctx.getBean(DependencyInjector.class).postInjectCyclicDependencies();
		// The session is for system user 1 in language 1, in business unit 1 of plant 1. The
		// seeded rows use the same IDs, such as PLANTPRODUCTSETTINGS for plant 1 and receipts by
		// business unit 1.
		Session session = new Session();
		session.setSysUserProfile(new SysUserProfile(1));
		session.setCurrentLanguage(new Language(1));
		BusinessUnit bu = new BusinessUnit(1);
		bu.setPlant(new obvatia.bl.plant.Plant(1));
		session.setBusinessUnit(bu);
		// The session is opened before the transaction, and the tests end them in the opposite
		// order.
		AppServer.startNestedSession(session);
		AppServer.startNestedTransaction(new Transaction(con, true, true));
	}

	/**
	 * The lot numbers received in stock and packed into packs: those of a product, those still available, and the
	 * receipts and packs of one.
	 */
	@Test
	void lotNumbersReceivedAndPacked() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:productlots;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// Lot 4711 has 2 units received on 2 March, and lot 4712 has 1 unit received on 3
			// March, both of product 5 in size 7 into stockroom ST. One unit of lot 4712 is
			// packed.
			start(con, ctx, new String[] { "insert into PRODUCT (PRODUCT_ID, CODE, SHORTDESCRIPTION) values (5, 'GAUZE', 'Gauze')",
					"insert into STOCKROOM (STOCKROOM_ID, CODE, NAME) values (3, 'ST', 'Sterile store')",
					"insert into RECEIVEINSTOCKHISTORY (RECEIVEINSTOCKHISTORY_ID, RECEIVEDATE, PROCESSBUSINESSUNIT_ID, STOCKROOM_ID, QUANTITY, PRODUCT_LINK_ID, "
							+ "SIZEDEFINITION_LINK_ID, LOTNUMBER) values (1, TIMESTAMP '2026-03-02 10:00:00', 1, 3, 2, 5, 7, '4711')",
					"insert into RECEIVEINSTOCKHISTORY (RECEIVEINSTOCKHISTORY_ID, RECEIVEDATE, PROCESSBUSINESSUNIT_ID, STOCKROOM_ID, QUANTITY, PRODUCT_LINK_ID, "
							+ "SIZEDEFINITION_LINK_ID, LOTNUMBER) values (2, TIMESTAMP '2026-03-03 10:00:00', 1, 3, 1, 5, 7, '4712')",
					"insert into UNIQUEORPACKCONTENTS (UNIQUEORPACKCONTENTS_ID, PRODUCT_ID, SIZEDEFINITION_ID, LOTNUMBER, QTYNONUNIQUE) values (1, 5, 7, 4712, 1)" });
			try {
				obvatia.bl.ors.OrsMgr orsMgr = ctx.getBean(obvatia.bl.ors.OrsMgr.class);
				// With an empty filter and false as the flag, both received lots of product 5 are
				// listed.
				assertEquals(2, orsMgr.getCollectionForProductLotNumber(5, "", false, -1).size());
				// "47%" is a LIKE pattern that matches both lots. With the flag true, only 4711 is
				// left, because the single received unit of 4712 is packed.
				ArrayList<?> available = orsMgr.getCollectionForProductLotNumber(5, "47%", true, 1);
				assertEquals("4711 Gauze", ((DTOProductLotNumber) available.get(0)).getLotNumber() + " "
						+ ((DTOProductLotNumber) available.get(0)).getProductDescription());
				assertEquals(1, available.size());
				// The details of lot 4711 with 1 as the last argument give its receipt, with the
				// receipt date and the stockroom code.
				DTOProductLotNumberDetails received = (DTOProductLotNumberDetails) orsMgr.getCollectionForProductLotNumberDetails(1, 5, "4711", 7, 1).get(0);
				assertEquals("2026-03-02 ST", received.getDate() + " " + received.getStockRoomCode());
				// With 2 as the last argument, lot 4712 gives one row, matching its one pack line.
				assertEquals(1, orsMgr.getCollectionForProductLotNumberDetails(-1, 5, "4712", 7, 2).size());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * The product form's size types of one usage; a catalogue stored and changed with its type, dates and descriptions
	 * per language, listed by its type; the catalogue types that a selection by an active flag keeps.
	 */
	@Test
	void sizeTypesOfAUsageAndCataloguesWithTypeDatesAndDescriptions() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:productcatalogues;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// Size type GARMENT has usage type 1 and FLAT has usage type 2.
			start(con, ctx, new String[] { "insert into SIZETYPE (SIZETYPE_ID, CODE, USAGETYPE) values (1, 'GARMENT', 1)",
					"insert into SIZETYPE (SIZETYPE_ID, CODE, USAGETYPE) values (2, 'FLAT', 2)" });
			try {
				ProductMgr mgr = ctx.getBean(ProductMgr.class);
				SelectionCriteria flat = new SelectionCriteria();
				// The condition is on usage type 2, so only FLAT passes.
				flat.addCondition("usagetype", 1, Integer.valueOf(2), 9);
				ArrayList<?> sizeTypes = new ArrayList<Object>(mgr.getAllSizeTypes(flat));
				assertEquals("FLAT 2", ((SizeType) sizeTypes.get(0)).getCode() + " " + ((SizeType) sizeTypes.get(0)).getUsageType());
				assertEquals(1, sizeTypes.size());

				CatalogueType summer = new CatalogueType();
				summer.setCode("SUMMER");
				// Only SUMMER is set active; OLD is created without setting it, which lets the
				// active filter below tell the two apart.
				summer.setActive(true);
				long summerID = mgr.genericCreate(summer);
				CatalogueType old = new CatalogueType();
				old.setCode("OLD");
				mgr.genericCreate(old);
				Catalogue catalogue = new Catalogue();
				catalogue.setCode("C26");
				// The catalogue refers to its type only by the ID returned from genericCreate.
				catalogue.setCatalogueType(new CatalogueType(summerID));
				catalogue.setStartDate(java.sql.Date.valueOf("2026-04-01"));
				catalogue.addDescription(new DescriptionObject('I', new Language(1), "Summer 2026"));
				long id = mgr.genericCreate(catalogue);
				// The catalogue is loaded again before it is changed, so the update starts from
				// what was stored, including the first description.
				Catalogue stored = mgr.genericLoad(id, Catalogue.class);
				stored.setEndDate(java.sql.Date.valueOf("2026-09-30"));
				stored.addDescription(new DescriptionObject('I', new Language(2), "Zomer 2026"));
				// The end date and the second language's description are added only in this
				// update, so reading them back shows that the update stored them.
				mgr.genericUpdate(stored);

				SelectionCriteria ofType = new SelectionCriteria();
				ofType.addCondition("catalogueType", 1, Long.valueOf(summerID), 9);
				// Selecting by SUMMER's type ID returns the catalogue with both dates and both
				// descriptions.
				Catalogue listed = mgr.genericGetAll(ofType, Catalogue.class).get(0);
				assertEquals("C26 " + summerID + " 2026-04-01 2026-09-30 Summer 2026/Zomer 2026", listed.getCode() + " " + listed.getCatalogueType().getID() + " "
						+ listed.getStartDate() + " " + listed.getEndDate() + " " + listed.getDescription(new Language(1)).getDescription() + "/"
						+ listed.getDescription(new Language(2)).getDescription());
				SelectionCriteria active = new SelectionCriteria();
				active.addCondition("active", 1, Boolean.TRUE, 9);
				// The joined codes read "SUMMER" alone, so OLD, never set active, is left out.
				assertEquals("SUMMER", mgr.genericGetAll(active, CatalogueType.class).stream().map(CatalogueType::getCode).collect(Collectors.joining(",")));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * A product's settings that the product table shows and selects on (garment set, special size, maximum washes,
	 * exchange method, optima factor) are stored with it and found again by the table's criteria.
	 */
	@Test
	void aProductsSettingsAreStoredAndSelectedOnInTheProductTable() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:productsettings;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// CAP is seeded directly without any of the settings set below, so the criteria must
			// exclude it.
			start(con, ctx, new String[] { "insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE, MODEL) values (6, 'CAP', 'Y', 'N')" });
			try {
				ProductMgr mgr = ctx.getBean(ProductMgr.class);
				Product shirt = new Product();
				shirt.setCode("SHIRT");
				shirt.setGarmentSet(true);
				shirt.setSpecialSize(true);
				shirt.setMaxWashes(50);
				shirt.setExchangeMethod(2);
				shirt.setOptimaFactor(4);
				// Garment set, special size, maximum washes, exchange method and optima factor are
				// all stored by genericCreate.
				mgr.genericCreate(shirt);
				SelectionCriteria sc = new SelectionCriteria();
				// SHIRT matches both conditions, while CAP matches neither.
				sc.addCondition("garmentSet", 1, Boolean.TRUE, 9);
				sc.addCondition("maxWashes", 1, Integer.valueOf(50), 9);
				// The table asks for rows 1 to 100, a window wide enough for every seeded product.
				sc.setBeginRow(1);
				sc.setEndRow(100);
				ArrayList<?> found = new ArrayList<Object>(mgr.getAllDetailsProducts(sc));
				Product p = (Product) found.get(0);
				// The trailing 1 is the result size, showing that only SHIRT was found.
				assertEquals("SHIRT true true 50 2 4 1", p.getCode() + " " + p.isGarmentSet() + " " + p.isSpecialSize() + " " + p.getMaxWashes() + " "
						+ p.getExchangeMethod() + " " + p.getOptimaFactor() + " " + found.size());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/**
	 * A product saved by the program has its link row under its own ID with its code, its product group's code and its
	 * descriptions, as the first-commit queries read it; its new code goes into it, and once the product is deleted the
	 * product search that also offers codes of no product offers it by its link, with its description.
	 */
	@Test
	void savedProductHasItsLinkRowWithItsGroupCodeAndDescriptions() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:productlink;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// Group 2, WEAR, is the group whose code the link row is expected to copy.
			start(con, ctx, new String[] { "insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE) values (2, 'WEAR')" });
			try {
				ProductMgr mgr = ctx.getBean(ProductMgr.class);
				Product product = new Product();
				product.setCode("SHIRT");
				product.setProductGroup(new ProductGroup(2));
				product.addDescription(new DescriptionObject('I', new Language(1), "Work shirt"));
				long id = mgr.genericCreate(product);
				// The product is loaded again before its code is changed, as a form would do.
				product = mgr.genericLoad(id, Product.class);
				product.setCode("SHIRTS");
				mgr.genericUpdate(product);
				// The product row is deleted; the link row under the same ID is expected to
				// remain.
				mgr.deleteProduct(id);
				try (Statement stmt = con.createStatement();
						ResultSet rs = stmt.executeQuery("select PRODUCT_ID, CODE, PRODUCTGROUPCODE from PRODUCT_LINK where PRODUCT_LINK_ID = " + id)) {
					assertTrue(rs.next());
					// getString returns null for the now-empty PRODUCT_ID, so the text starts with
					// "null". It is followed by the new code SHIRTS and the group code.
					assertEquals("null SHIRTS WEAR", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
				}
				// This search also offers codes of no product, so it finds the deleted product
				// through its link row.
				Product link = (Product) mgr.getAllProductsForSearchFieldTable(new SelectionCriteria(), -1, -1, -1, -1, 'B', 0, null, null, true).get(0);
				// The description comes back as "WORK SHIRT" in upper case, although it was stored
				// as "Work shirt".
				assertEquals(id + " SHIRTS WORK SHIRT", link.getID() + " " + link.getCode() + " " + ((DescriptionObject) link.getAllDescriptions().get(0)).getDescription());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/** A weighing category saved by the program has its link row under its own ID with its code, as the weight reports read it. */
	@Test
	void savedWeighingCategoryHasItsLinkRowWithItsCode() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:weighinglink;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// No rows are seeded; the category and its link row come only from the program.
			start(con, ctx, new String[0]);
			try {
				ProductMgr mgr = ctx.getBean(ProductMgr.class);
				WeighingCategory category = new WeighingCategory();
				category.setCode("SOIL");
				long id = mgr.genericCreate(category);
				category = mgr.genericLoad(id, WeighingCategory.class);
				// The changed code must reach the link row, so the query below reads SOILED rather
				// than SOIL.
				category.setCode("SOILED");
				mgr.genericUpdate(category);
				try (Statement stmt = con.createStatement();
						ResultSet rs = stmt.executeQuery("select CODE from WEIGHINGCATEGORY_LINK where WEIGHINGCATEGORY_LINK_ID = " + id)) {
					assertTrue(rs.next());
					assertEquals("SOILED", rs.getString(1));
				}
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/** The link description of a product, as the dispenser export reads it, comes from its link row, also once the product is gone. */
	@Test
	void linkDescriptionOfAProductComesFromItsLinkRow() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:productlinkdesc;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// Only a PRODUCT_LINK_DESC row is seeded, with no product or link row, so the
			// description comes from that row alone.
			start(con, ctx, new String[] { "insert into PRODUCT_LINK_DESC (PRODUCT_LINK_ID, LANGUAGE_ID, DESCRIPTION) values (9, 1, 'Old towel')" });
			try {
				assertEquals("Old towel", ctx.getBean(obvatia.dal.product.IPDProduct.class).getLinkDescription(9, 1));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/** The supplier products of a size whose product is not given are those linked to that size. */
	@Test
	void supplierProductsOfASizeWithoutItsProduct() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:supplierproductsize;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// Supplier product T-40 is linked to product 5 in size 7 only through
			// PRODUCTSIZEPERSUPPRODUCT.
			start(con, ctx, new String[] { "insert into SUPPLIERPRODUCT (SUPPLIERPRODUCT_ID, SUPPLIER_ID, SUPPLIERPRODUCTCODE, ACTIVE) values (4, 2, 'T-40', 'Y')",
					"insert into PRODUCTSIZEPERSUPPRODUCT (SUPPLIERPRODUCT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (4, 5, 7)" });
			try {
				SelectionCriteria sc = new SelectionCriteria();
				// The condition names only the size, 7, and no product, and one supplier product
				// is found.
				sc.addCondition("sizeDefinition", 1, Long.valueOf(7), 9);
				assertEquals(1, ctx.getBean(obvatia.dal.product.IPDSupplierProduct.class).getCollection(sc).size());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/** @return product/size of the product list line and of unique items 1 and 2 */
	private static String products(Connection con) throws Exception {
		// products() lists, in order, the product list line and unique items 1 and 2, each as
		// product/size.
		StringBuilder sb = new StringBuilder();
		// The product list line gets sort key 0 and each unique item sorts by its own ID, so the
		// order is the line, then item 1, then item 2.
		try (Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select PRODUCT_ID, SIZEDEFINITION_ID from (select 0 K, PRODUCT_ID, SIZEDEFINITION_ID "
						+ "from PRODUCTLISTPERCUSTOMER union all select UNIQUEITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID from UNIQUEITEM) order by K")) {
			// A space goes only between entries, so after the real run the text reads "6/8 6/8
			// 5/7".
			while (rs.next())
				sb.append(sb.length() == 0 ? "" : " ").append(rs.getLong(1)).append('/').append(rs.getLong(2));
		}
		return sb.toString();
	}
}
