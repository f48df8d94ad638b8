package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.StartedServer;
import obvatia.callback.CallbackObject;
import obvatia.util.SelectionCriteria;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The customer manager's logged jobs and exports, through one started server as the forms run them. */
class CustomerMgrServerTest {

	@TempDir
	static Path install;
	private static StartedServer server;
	private static ICustomerMgr mgr;

	@BeforeAll
	static void start() throws Exception {
		String proteus = install.resolve("proteus").toString().replace("'", "''");
		String[] rows = { "merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('LOGDESTINATION', 1, 'LOGIN', '0', 'I')",
				"merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('EXPDIRPROTEUS', 1, 'LOGIN', '" + proteus + "', 'S')",
				"insert into CHAIN (CHAIN_ID, CODE, NAME) values (3, 'CH', 'Chain')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, CHAIN_ID, ACTIVE, PRICEINDEXCODE) values (5, 'GPL', 3, 'Y', 'OLD')",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (9, 'SHIRT')",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE) "
						+ "values (100, 5, 9, 2, 10, DATE '2020-01-01')",
				"insert into ADDRESS (ADDRESS_ID, STREET, ZIPCODE, CITY) values (21, 'Main street 1', '1234', 'Town')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, VISITADDRESS_ID, ACTIVE, TIMESTAMP) values (7, 7, 'North', 21, 'Y', TIMESTAMP '2020-01-01 00:00:00')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, TIMESTAMP) values (8, 8, 'South', 'N', TIMESTAMP '2020-01-01 00:00:00')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE) values (70, 7, 1, 'Surgery', 'Y')",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (10, 'TIE')",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE) values (1, 40, 7, DATE '2020-01-01')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (50, 7, 9)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (51, 7, 10)",
				"insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (200, 50, 2, DATE '2020-01-01')",
				"insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (201, 51, 3, DATE '2020-01-01')",
				"insert into DWH_STRING (DWH_STRING_ID, TABLENAME, STRING) values (1, 'PRODUCT', 'Shirt')",
				"insert into DWH_STRING (DWH_STRING_ID, TABLENAME, STRING) values (2, 'PRODUCT', 'Tie')",
				"insert into DWH_STRINGDESC (DWH_STRING_ID, LANGUAGECODE, STRINGDESC) values (1, 'NL', 'Hemd')",
				"insert into CUSTOMERINVLINETYPETAXDEF (CUSTOMER_ID, INVOICELINETYPE_ID, TAXGROUP_ID) values (7, 6, 8)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (2, 'M')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (3, 'F')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DESCRIPTION) values (80, 70, 'Ward')",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
						+ "values (90, 80, 9, 2, 3)",
				"insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, QUANTITY, PRODUCTLISTPERDISTRIBPOINT_ID, ADJUSTMENTDATE) values (1, 20, 90, DATE '2026-01-01')",
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, AMOUNT, DELIVERYDATE) "
						+ "values (1, 80, 9, 2, 3, -2, DATE '2026-01-05')",
				"insert into UNRELATEDLOAN (UNRELATEDLOAN_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, DELIVEREDQTY, RETURNEDQTY) "
						+ "values (1, 7, 9, 2, DATE '2026-01-01', 5, 1)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE) values (1, 80, DATE '2026-02-01')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (1, 1, 9, 2, 3, 4)",
				"insert into SOILCOUNT (SOILCOUNT_ID, DISTRIBUTIONPOINT_LINK_ID, COUNTDATE) values (1, 80, DATE '2026-02-03')",
				"insert into SOILCOUNTLINE (SOILCOUNTLINE_ID, SOILCOUNT_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, COUNTKEYPAD, COUNTSHORTAGE) "
						+ "values (1, 1, 9, 2, 3, 6, 1)",
				"insert into CUSTOMERINVENTORYCOUNT (CUSTOMERINVENTORYCOUNT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, COUNT, ACTION, "
						+ "PROCESSED, COUNTDATE, CHECKEDDATES) values (1, 80, 9, 2, 3, 15, 2, 'N', DATE '2026-02-10', '101000')" };
		server = new StartedServer(install, "customerjobs", rows);
		mgr = server.proxy.getCustomerMgr();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	private static void insert(String... rows) throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			for (String row : rows)
				st.executeUpdate(row);
		}
	}

	/**
	 * The price update per chain: the chain's price list gets its wash price raised from the start date and a new
	 * price index code (nothing in a test run), and the price update history shows both changes of the chain.
	 */
	@Test
	void chainPriceListIsRaisedFromTheStartDateAndTheHistoryShowsIt() throws Exception {
		ArrayList<GeneralPriceList> types = new ArrayList<GeneralPriceList>();
		GeneralPriceList wash = new GeneralPriceList();
		wash.setPriceType(1);
		types.add(wash);
		long start = java.sql.Date.valueOf("2030-01-01").getTime();
		for (boolean commit : new boolean[] { false, true })
			mgr.updatePricePerChain(new CallbackObject("t"), 1, true, true, "", "", -1, true, 0, 0, null, types, true, "", true, 10, start,
					"NEW", -1, -1, false, false, commit);
		assertEquals("10 2020-01-01, 11 2030-01-01",
				server.query("select PRICE, TO_CHAR(STARTDATE, 'YYYY-MM-DD') from GENERALWASHPRICE where GENERALPRICELIST_ID = 5 order by STARTDATE"));
		assertEquals("NEW", server.query("select PRICEINDEXCODE from GENERALPRICELIST"));
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("chain", 1, Long.valueOf(3), 9);
		List<PriceUpdateHistory> history = new ArrayList<PriceUpdateHistory>(mgr.getDetailsPriceUpdateHistory(sc));
		assertEquals(2, history.size());
		assertEquals("SHIRT", history.get(0).getProductCode());
		assertEquals(11, history.get(0).getNewPrice(), 1e-9);
		assertEquals("1", history.get(0).getAdjustmentType());
		assertEquals("OLD NEW", history.get(1).getOldPriceIndexCode() + " " + history.get(1).getNewPriceIndexCode());
		sc.addCondition("adjustmentType", 1, Integer.valueOf(3), 9);
		assertEquals(1, mgr.getDetailsPriceUpdateHistory(sc).size());
	}

	/** The price update: the wash prices of the customer's products in the range get the percentage and then the fixed amount from the start date. */
	@Test
	void customerWashPricesOfTheProductRangeAreRaised() throws Exception {
		long start = java.sql.Date.valueOf("2030-01-01").getTime();
		mgr.updatePrices(new CallbackObject("t"), 0, false, 1, true, "", "", true, "", "", true, "", "", true, "", "", false, 7, 7,
				true, false, true, true, true, true, true, true, true, "", "", "SHIRT", "SHIRT", "", "", "", "", "", "", 0, 0, 0, 0, "", "", "", "", "", "",
				true, true, true, 10, true, 0.5, false, -1, start, false, false, false, true, "PriceUpdate", true, 0, 4);
		assertEquals("50 2 2020-01-01, 50 2.7 2030-01-01, 51 3 2020-01-01", server.query("select PRODUCTLISTPERCUSTOMER_ID, PRICE, "
				+ "TO_CHAR(STARTDATE, 'YYYY-MM-DD') from CUSTOMERWASHPRICE order by PRODUCTLISTPERCUSTOMER_ID, STARTDATE"));
	}

	/**
	 * The lost customer: the garment in circulation gets the residual value of its scheme (100% with no lines) of its historic
	 * replacement price, charged on a generated lost business invoice on a loss line linked to the garment, for the form to finalize.
	 */
	@Test
	void lostCustomersGarmentIsChargedAtItsResidualValueOnALostBusinessInvoice() throws Exception {
		String[] rows = { "insert into RESIDUALVALUESCHEME (RESIDUALVALUESCHEME_ID, CALCULATIONBASIS, CODE, REPLACEMENTPRICETYPE) values (95, 1, 'RV', 2)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, RESIDUALVALUESCHEME_ID, DATEACTIVE) "
						+ "values (96, 7, 10, 2, 3, 95, DATE '2020-01-01')",
				"insert into WEARER (WEARER_ID, WEARERNUMBER, FULLNAME, CUSTOMER_ID) values (97, 1, 'J. Doe', 7)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (98, 97, 1, 80)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, POOLITEM, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
						+ "values (99, 'L99', 20, 0, 10, 2, 3)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, FREEEXTRAGARMENT) values (99, 98, 'N')",
				"insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, DAYSINCIRCPREVISSUE, LASTISSUEDATE, HISTREPLACEMENTPRICEFIRSTISSUE) values (99, 0, DATE '2026-01-01', 40)",
				"insert into REASONCODE (REASONCODE_ID, CODE) values (89, 'LOST')",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID) values (94, 1, 9)",
				"update CUSTOMER set CURRENCY_ID = 1, COUNTRY_ID = 1 where CUSTOMER_ID = 7", "insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, CONSOLIDATEDINVOICE, CONSOLIDATEDREPORTINV, SENDDIRECTINVOICEBYEMAIL, SENDSTATEMENTBYFAX, "
						+ "SENDDIRECTINVOICEBYFAX, SENDINVOICEBYEMAIL, SENDINVOICEBYFAX) values (7, 'N', 'N', 'N', 'N', 'N', 'N', 'N')" };
		insert(rows);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customer", 1, new Customer(7), 1);
		sc.addCondition("action", 1, Integer.valueOf(2), 1);
		sc.addCondition("reasonCode", 1, new obvatia.bl.garment.ReasonCode(89), 1);
		sc.addCondition("contractEndDate", 1, java.sql.Date.valueOf("2030-01-01"), 1);
		sc.addCondition("lostDate", 1, java.sql.Date.valueOf("2029-01-01"), 1);
		sc.addCondition("weeksLeft", 1, Integer.valueOf(52), 1);
		SelectionCriteria result = mgr.recordLostCustomer_calcResValAndCreateInvoice(new CallbackObject("t"), sc);
		assertEquals("100 40", server.query("select RESIDUALVALUE, RESIDUALVALUEAMOUNT from UNIQUEITEM where UNIQUEITEM_ID = 99"));
		obvatia.bl.billing.InvoiceHeader invoice = (obvatia.bl.billing.InvoiceHeader) result.getConditionForField("generatedInvoiceHeader").value;
		assertEquals("5 1 40 9 TIE 1 40 52 99", server.query("select IH.INVOICETYPE, IH.STATUS_ID, IH.TOTALAMOUNTEXCLVAT, IL.INVOICELINETYPE_ID, IL.CODE, "
				+ "IL.BILLEDQTY, IL.AMOUNT, "
				+ "IL.LOSSWEEKSTOGO, UM.UNIQUEITEM_ID from INVOICEHEADER IH, INVOICELINE IL, UNIQUEITEMMBYO UM where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID "
				+ "and UM.INVOICELINE_ID = IL.INVOICELINE_ID and IH.INVOICEHEADER_ID = " + invoice.getID()));
		mgr.recordLostCust_FinalizeInvAndRagGarments(new CallbackObject("t"), result);
		assertEquals("2 L99", server.query("select IH.STATUS_ID, RI.PRIMARYID from INVOICEHEADER IH, RAGGEDITEM RI where RI.RAGGEDITEM_ID = 99 "
				+ "and IH.INVOICEHEADER_ID = " + invoice.getID()));
	}

	/**
	 * The ERP grids open the program's own object of a transfer row: the customer of its number (a new one with the row's
	 * number and name when there is none), the customer's cost center or delivery point of its code (new with the code when none).
	 */
	@Test
	void erpTransferRowsOpenTheCustomerAndItsCostCenterOrDeliveryPoint() throws Exception {
		String[] rows = { "insert into ERP_I_CUSTOMER (TRANSFER_ID, TRANSFER_STATUS, CUSTOMERNUMBER, CUSTOMERNAME) values (1, 0, 7, 'North')",
				"insert into ERP_I_CUSTOMER (TRANSFER_ID, TRANSFER_STATUS, CUSTOMERNUMBER, CUSTOMERNAME) values (2, 0, 55, 'Newco')",
				"insert into COSTCENTER (COSTCENTER_ID, CODE, DESCRIPTION, CUSTOMER_ID, BUDGETRELEVANT, SPECIFICSPECIALCHARGE) values (60, 'CC1', 'Ward costs', 7, 'N', 'N')",
				"insert into ERP_I_COSTCENTER (TRANSFER_ID, TRANSFER_STATUS, CUSTOMERNUMBER, CODE) values (3, 0, 7, 'CC1')",
				"insert into ERP_I_DELIVERYPOINT (TRANSFER_ID, TRANSFER_STATUS, CUSTOMERNUMBER, CODE, DESCRIPTION) values (4, 0, 7, 'DP9', 'Dock')" };
		insert(rows);
		assertEquals(7, mgr.getAbsObjectForErpObject(1, 3).getID());
		Customer newCustomer = (Customer) mgr.getAbsObjectForErpObject(2, 3);
		assertEquals("55 Newco", newCustomer.getNumber() + " " + newCustomer.getName());
		CostCenter costCenter = (CostCenter) mgr.getAbsObjectForErpObject(3, 2);
		assertEquals("60 7", costCenter.getID() + " " + costCenter.getCustomer().getID());
		DeliveryPoint deliveryPoint = (DeliveryPoint) mgr.getAbsObjectForErpObject(4, 4);
		assertEquals("DP9 Dock 7", deliveryPoint.getCode() + " " + deliveryPoint.getDescription() + " " + deliveryPoint.getCustomer().getID());
		assertEquals(null, mgr.getAbsObjectForErpObject(9, 3));
	}

	/** The contract's compliancy loads the contract's customers with their settings. */
	@Test
	void customersOfTheContractAreLoadedForItsCompliancy() throws Exception {
		List<obvatia.dto.contract.DTOCustomerContractCompliancy> customers = mgr.getAllCustomersForContract(40);
		assertEquals(1, customers.size());
		assertEquals("7 North", customers.get(0).getNumber() + " " + customers.get(0).getName());
	}

	/** The export to Proteus: the customers and departments of the range, then of all customers only those in no earlier export. */
	@Test
	void customersAndDepartmentsAreExportedToProteusOnce() throws Exception {
		Path folder = install.resolve("proteus");
		mgr.exportToProteus(new CallbackObject("t"), 7, 7, true, true, 0);
		assertEquals(List.of("TYPE;CUSTOMERNUMBER;NAME/DEPARTMENTNUMBER;FIELDS", "C;7;North;Main street 1;1234;Town;Y", "D;7;1;Surgery;Y"),
				Files.readAllLines(newest(folder)));
		// a later second of the file name
		Thread.sleep(1100);
		mgr.exportToProteus(new CallbackObject("t"), -1, -1, true, true, 1);
		assertEquals(List.of("TYPE;CUSTOMERNUMBER;NAME/DEPARTMENTNUMBER;FIELDS", "C;8;South;;;;N"), Files.readAllLines(newest(folder)));
	}

	/** The data translations tab: every data-warehouse string with its description in the language; new and changed descriptions are saved. */
	@Test
	void dataWarehouseStringsGetTheirDescriptionsPerLanguage() throws Exception {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("languageCode", 1, "NL", 9);
		ArrayList<Object> strings = new ArrayList<Object>(server.proxy.getApplicationAccessMgr().genericGetAll(sc, obvatia.bl.applicationaccess.Dwh_String.class));
		assertEquals(2, strings.size());
		obvatia.bl.applicationaccess.Dwh_StringDesc shirt = (obvatia.bl.applicationaccess.Dwh_StringDesc) strings.get(0),
				tie = (obvatia.bl.applicationaccess.Dwh_StringDesc) strings.get(1);
		assertEquals("Shirt NL Hemd Tie null null", shirt.getString() + " " + shirt.getLanguageCode() + " " + shirt.getStringDesc() + " " + tie.getString() + " "
				+ tie.getLanguageCode() + " " + tie.getStringDesc());
		shirt.setStringDesc("Overhemd");
		shirt.setDbFlag('U');
		tie.setLanguageCode("NL");
		tie.setStringDesc("Das");
		tie.setDbFlag('I');
		server.proxy.getApplicationAccessMgr().updateAllDwh_StringDesc(strings);
		assertEquals("1 NL Overhemd, 2 NL Das", server.query("select DWH_STRING_ID, LANGUAGECODE, STRINGDESC from DWH_STRINGDESC order by 1"));
	}

	/** The customer's invoice line types, each with the customer's own tax group. */
	@Test
	void invoiceLineTypeOfTheCustomerHasItsOwnTaxGroup() throws Exception {
		List<?> types = server.proxy.getBillingMgr().getCustomerInvLineTypeTaxTurnoverDef(7, 6);
		assertEquals(1, types.size());
		assertEquals(8, ((obvatia.bl.billing.CustomerInvLineTypeTaxTurnoverDef) types.get(0)).getTax().getTaxGroup().getID());
	}

	/**
	 * The customer inventory count of a date: a line per product of the customer's distribution points with its saved
	 * count and ticked dates, the circulating and chargeable inventory, the outstanding loans, the delivery of the first
	 * date and the pick-ups (with their shortages) of the next dates.
	 */
	@Test
	void customerInventoryCountLinesHaveTheQuantitiesOfTheDates() throws Exception {
		ArrayList<java.sql.Date> dates = new ArrayList<java.sql.Date>(List.of(java.sql.Date.valueOf("2026-02-01"), java.sql.Date.valueOf("2026-02-03")));
		List<?> lines = server.proxy.getStockCountingMgr().getCustomerInventoryCountForDates(dates, 7, java.sql.Date.valueOf("2026-02-10").getTime(), null);
		assertEquals(1, lines.size());
		CustomerInventoryCount line = (CustomerInventoryCount) lines.get(0);
		assertEquals("Ward SHIRT M F count 15 action 2 circ 20 chargeable 18 loans 4 delivered 4 picked up [6, 0, 0, 0, 0] short 1 ticked [1, 0, 1, 0, 0, 0]",
				line.getDistributionPoint().getDescription() + " " + line.getProduct().getCode() + " " + line.getSizeDefinition().getCode() + " "
						+ line.getFinishingMethod().getCode() + " count " + line.getCount() + " action " + line.getActionInCombo() + " circ " + line.getCirculatingQty()
						+ " chargeable " + line.getChargeableInvQty() + " loans " + line.getLoansQty() + " delivered " + line.getDeliveryQty() + " picked up "
						+ line.getPickUpQty() + " short " + line.getShortage() + " ticked " + line.getCheckedDates());
	}

	/**
	 * The search field's page of customers with all the columns of the search: the columns that the query selects
	 * twice go under aliases of their own, as the page's outer select takes each name once.
	 */
	@Test
	void customerSearchPagesTheCustomersWithAllTheirColumns() throws Exception {
		insert("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, VISITADDRESS_ID, DEBTOR_ID, MASTERACCOUNT_ID, DEFAULTBUSINESSUNIT_ID, ACTIVE, LOCKERMANAGEMENT, CHARGELOSSCHARGE, CURRENCY_ID, "
				+ "TIMESTAMP) values (11, 11, 'East', 21, 11, 11, 1, 'Y', 'N', 'N', 1, TIMESTAMP '2020-01-01 00:00:00')");
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.setOrderedColumns(new ArrayList<Integer>(List.of(1)));
			sc.setBeginRow(1);
			sc.setEndRow(100);
			List<?> customers = mgr.getAllCustomersForSearchField(null, sc, false, false);
			assertEquals("East", ((Customer) customers.get(0)).getName());
		} finally {
			insert("delete from CUSTOMER where CUSTOMER_ID = 11");
		}
	}

	/**
	 * The customer's transparency overview, as its tree asks for each node: the delivery points (node 3) and the products (node 5,
	 * once per customer) of the customers that share its common customer (type 1) with their number and business unit, by
	 * description; of its debtor's customers (type 2) only those.
	 */
	@Test
	void transparencyOverviewListsTheDeliveryPointsAndProductsOfTheCustomersOfItsCommonCustomer() throws Exception {
		insert("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, COMMONCUSTOMER_ID) values (30, 30, 'Group', 1, 30)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, COMMONCUSTOMER_ID, DEBTOR_ID) values (31, 31, 'Clinic', 1, 30, 30)",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION) values (32, 31, 'K', 'Kitchen')",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION) values (33, 30, 'E', 'Entrance')",
				"insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (9, 1, 'Shirt')",
				"insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (10, 1, 'Tie')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (60, 31, 10, 2)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (61, 31, 10, 3)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (62, 30, 9)");
		try {
			java.util.function.Function<List<?>, String> points = l -> l.stream().map(o -> (DeliveryPoint) o).map(dp -> dp.getDescription() + " "
					+ dp.getCustomer().getNumber() + "(" + dp.getCustomer().getDefaultBU().getDescription() + ")").collect(Collectors.toList()).toString();
			assertEquals("[Entrance 30(Main business unit), Kitchen 31(Main business unit)]", points.apply(mgr.getTransparencyOverview(31, 1, 3)));
			assertEquals("[Kitchen 31(Main business unit)]", points.apply(mgr.getTransparencyOverview(31, 2, 3)));
			assertEquals("[Shirt SHIRT 30, Tie TIE 31]", ((List<?>) mgr.getTransparencyOverview(31, 1, 5)).stream().map(o -> (ProductListPerCustomer) o)
					.map(p -> p.getProduct().getDescription(new Language(1)).getDescription() + " " + p.getProduct().getCode() + " " + p.getCustomer().getNumber())
					.collect(Collectors.toList()).toString());
		} finally {
			insert("delete from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID >= 60", "delete from PRODUCT_DESC", "delete from DELIVERYPOINT",
					"delete from CUSTOMER where CUSTOMER_ID >= 30");
		}
	}

	/**
	 * The sales areas of a combo: the flags of the criteria load only the description of the session's language and
	 * the responsible employee by its ID, and select no rows.
	 */
	@Test
	void salesAreasOfTheComboHaveTheDescriptionOfTheSessionsLanguage() throws Exception {
		SalesArea area = new SalesArea();
		area.setCode("NORTH");
		area.addDescription(new obvatia.bl.DescriptionObject('I', new Language(1), "North area"));
		area.addDescription(new obvatia.bl.DescriptionObject('I', new Language(2), "Noorden"));
		area.setResponsibleEmployee(new obvatia.bl.plant.Employee(4));
		mgr.genericCreate(area);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("loadOnlyCurrentDescription", 1, Boolean.TRUE, 9);
		sc.addCondition("doNotLoadEmployeeInfo", 1, Boolean.TRUE, 9);
		List<SalesArea> areas = mgr.genericGetAll(sc, SalesArea.class);
		assertEquals("NORTH North area [North area] employee 4", areas.get(0).getCode() + " " + areas.get(0).getDescription(new Language(1)).getDescription()
				+ " " + areas.get(0).getAllDescriptions().stream().map(d -> d.getDescription()).collect(Collectors.toList()) + " employee "
				+ areas.get(0).getResponsibleEmployee().getID());
	}

	/**
	 * A customer's repair price and the percentage price of a customer's special charge, made as their forms make them
	 * (JCustomerRepairPrice, the special charge's price dialog of type 10), keep what was set in the grids of the customer's prices.
	 */
	/** A discount list given to a customer in its priorities form is stored for that customer, so its list shows it again. */
	@Test
	void aCustomersDiscountListIsStoredForTheCustomer() throws Exception {
		DiscountListPerCustomer list = new DiscountListPerCustomer();
		list.setCustomer(new Customer(7));
		list.setDateActive(java.sql.Date.valueOf("2020-01-01"));
		server.proxy.getContractMgr().genericCreate(list);
		DiscountListPerCustomer stored = (DiscountListPerCustomer) server.proxy.getContractMgr().getAllDiscountListPerCustomers(new SelectionCriteria(), false).get(0);
		assertEquals("7 North", stored.getCustomer().getNumber() + " " + stored.getCustomer().getName());
	}

	@Test
	void customersRepairAndSpecialChargePricesKeepWhatTheirFormsSet() throws Exception {
		insert("insert into REPAIRTYPE (REPAIRTYPE_ID, CODE) values (61, 'HEM')");
		obvatia.bl.contract.IContractMgr contracts = server.proxy.getContractMgr();
		CustomerRepairPrice repair = new CustomerRepairPrice();
		repair.setCustomer(new Customer(7));
		repair.setRepairType(new obvatia.bl.scan.RepairType(61));
		repair.setPrice(4.5);
		repair.setPricePerMinute(0.5);
		repair.setStartDate(java.sql.Date.valueOf("2027-01-01"));
		repair.setRatificationStartDate(java.sql.Date.valueOf("2026-12-01"));
		repair.setRatificationUserID(0L);
		contracts.genericCreate(repair);
		obvatia.bl.billing.CustomerSpecialCharge charge = new obvatia.bl.billing.CustomerSpecialCharge(31);
		charge.setCustomer(new Customer(7));
		CustomerSpecialChargePrice price = new CustomerSpecialChargePrice();
		price.setCustomer(new Customer(7));
		price.setSpecialCharge(new obvatia.bl.billing.SpecialCharge(31));
		price.setStartDate(java.sql.Date.valueOf("2027-01-01"));
		price.setPercentage(12.5);
		price.setMinimumAmount(5);
		price.setMaximumAmount(50);
		price.setDbFlag('I');
		contracts.saveAllCustomerPrices(10, charge, new ArrayList<Object>(List.of(price)));
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customer", 1, Long.valueOf(7), 9);
		repair = contracts.genericGetAll(sc, CustomerRepairPrice.class).get(0);
		assertEquals("HEM 4.5 0.5 2027-01-01 2026-12-01", repair.getRepairType().getCode() + " " + repair.getPrice() + " " + repair.getPricePerMinute() + " "
				+ repair.getStartDate() + " " + repair.getRatificationStartDate());
		price = contracts.genericGetAll(sc, CustomerSpecialChargePrice.class).get(0);
		assertEquals("12.5 5.0 50.0", price.getPercentage() + " " + price.getMinimumAmount() + " " + price.getMaximumAmount());
	}

	/**
	 * The contract's "add products" (ProcessAddPLPCToContract) makes a contract product of a stored product list line
	 * with what the line holds: the competitors it was gained from and lost to, its second sales employee, its on-site inventory count, percentage
	 * after depreciation, the soil count and inventory percentages of its shortage charge, charge over use and automatic
	 * replacement after the life time.
	 */
	@Test
	void contractProductIsMadeFromAStoredProductListLine() throws Exception {
		insert("insert into COMPETITOR (COMPETITOR_ID, CODE, NAME) values (21, 'RIVAL', 'Rival laundry')",
				"insert into COMPETITOR (COMPETITOR_ID, CODE, NAME) values (22, 'OTHER', 'Other laundry')");
		ProductListPerCustomer plpc = new ProductListPerCustomer();
		plpc.setCustomer(new Customer(7));
		plpc.setProduct(new obvatia.bl.product.Product(10));
		plpc.setSizeDefinition(new obvatia.bl.product.SizeDefinition(2));
		plpc.setFinishingMethod(new obvatia.bl.product.FinishingMethod(3));
		plpc.setDateActive(java.sql.Date.valueOf("2026-01-01"));
		plpc.setGainedFrom(new obvatia.bl.contract.Competitor(21));
		plpc.setLostTo(new obvatia.bl.contract.Competitor(22));
		plpc.setSalesEmployee2(new obvatia.bl.plant.Employee(23));
		plpc.setOnSiteInventoryCount(true);
		plpc.setPercentageAfterDepreciation(40);
		plpc.setSrcPercentageSoilCount(5);
		plpc.setSrcPercentageInventory(6);
		plpc.setChargeOverUse(true);
		plpc.setAutoReplAfterLifeTime(true);
		ArrayList<Long> lines = new ArrayList<Long>(List.of(mgr.genericCreate(plpc)));
		server.proxy.getContractMgr().processAddProductsToContract(null, new obvatia.bl.contract.Contract(41), false, 1, lines);
		assertEquals("21 22 23", server.query("select M.GAINCOMPETITOR_ID, M.LOSTCOMPETITOR_ID, M.SALESEMPLOYEE2_ID from CONTRACTPRODUCTMISCELLANEOUS M"
				+ " join CONTRACTPRODUCT P on P.CONTRACTPRODUCT_ID = M.CONTRACTPRODUCT_ID where P.CONTRACT_ID = 41"));
		assertEquals("Y 40 Y 5 6 Y", server.query("select D.ONSITEINVENTORYCOUNT, B.PERCENTAGEAFTERDEPRECIATION, B.CHARGEOVERUSE, A.SRCPERCENTAGESOILCOUNT, "
				+ "A.SRCPERCENTAGEINVENTORY, D.AUTOREPLAFTERLIFETIME from CONTRACTPRODUCT P join CONTRACTPRODUCTBILLING B on B.CONTRACTPRODUCT_ID = P.CONTRACTPRODUCT_ID"
				+ " join CONTRACTPRODUCTADDBILLING A on A.CONTRACTPRODUCT_ID = P.CONTRACTPRODUCT_ID join CONTRACTPRODUCTORDERDELIVERY D"
				+ " on D.CONTRACTPRODUCT_ID = P.CONTRACTPRODUCT_ID where P.CONTRACT_ID = 41"));
	}

	/** A released contract product of the contract with its billing, additional billing and order and delivery settings. */
	private static obvatia.bl.contract.ContractProduct contractProduct(long contractID, long id) throws Exception {
		insert("insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE, ENDDATE) values (" + contractID + ", 'C', DATE '2020-01-01', DATE '2099-12-31')",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STARTDATE, ENDDATE, RELEASED) "
						+ "values (" + id + ", " + contractID + ", 10, 2, 3, DATE '2020-01-01', DATE '2099-12-31', 'Y')",
				"insert into CONTRACTPRODUCTBILLING (CONTRACTPRODUCT_ID, BILLINGMETHOD, PERCENTAGEAFTERDEPRECIATION, CHARGEOVERUSE) values (" + id + ", 1, 40, 'Y')",
				"insert into CONTRACTPRODUCTADDBILLING (CONTRACTPRODUCT_ID, SRCPERCENTAGESOILCOUNT, SRCPERCENTAGEINVENTORY) values (" + id + ", 5, 6)",
				"insert into CONTRACTPRODUCTORDERDELIVERY (CONTRACTPRODUCT_ID, ONSITEINVENTORYCOUNT, AUTOREPLAFTERLIFETIME) values (" + id + ", 'Y', 'Y')");
		obvatia.bl.contract.ContractProduct cp = new obvatia.bl.contract.ContractProduct(id);
		cp.setContract(new obvatia.bl.contract.Contract(contractID));
		cp.setProduct(new obvatia.bl.product.Product(10));
		cp.setSizeDefinition(new obvatia.bl.product.SizeDefinition(2));
		cp.setFinishingMethod(new obvatia.bl.product.FinishingMethod(3));
		cp.setStartDate(java.sql.Date.valueOf("2020-01-01"));
		cp.setEndDate(java.sql.Date.valueOf("2099-12-31"));
		return cp;
	}

	/** @return the copied settings of the customer's product list line of the contract product and its link */
	private static String copiedLine(long customerID) throws Exception {
		return server.query("select L.ONSITEINVENTORYCOUNT, L.PERCENTAGEAFTERDEPRECIATION, L.CHARGEOVERUSE, L.SRCPERCENTAGESOILCOUNT, L.SRCPERCENTAGEINVENTORY, "
				+ "L.AUTOREPLAFTERLIFETIME, C.CONTRACTPRODUCT_ID from PRODUCTLISTPERCUSTOMER L join CONTRACTPRODUCTPLPC C "
				+ "on C.PRODUCTLISTPERCUSTOMER_ID = L.PRODUCTLISTPERCUSTOMER_ID where L.CUSTOMER_ID = " + customerID);
	}

	/** The contract product's "add product to customers": the contract's available customer gets a product list line with the product's settings. */
	@Test
	void contractProductIsAddedToTheContractsCustomers() throws Exception {
		obvatia.bl.contract.ContractProduct cp = contractProduct(43, 60);
		insert("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (2, 43, 8, DATE '2020-01-01', DATE '2099-12-31')",
				"insert into CUSTOMERDELIVERYDAY (DAY_ID, CUSTOMER_ID, TYPEOFMERCHADISE) values (1, 8, 1)");
		obvatia.bl.contract.IContractMgr contracts = server.proxy.getContractMgr();
		contracts.processAddProductToCustomers(null, cp, contracts.getAvailableContractCustomersForAddingProduct(43, 60, false));
		assertEquals("Y 40 Y 5 6 Y 60", copiedLine(8));
	}

	/** The contract's "add customer to contract" with all its released products: the customer is on the contract and has the product's line. */
	@Test
	void customerAddedToAContractGetsItsProducts() throws Exception {
		contractProduct(44, 61);
		insert("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, TIMESTAMP) values (11, 11, 'East', 'Y', TIMESTAMP '2020-01-01 00:00:00')",
				"alter sequence SEQ_CONTRACTCUSTOMER restart with 100");
		long start = java.sql.Date.valueOf("2026-01-01").getTime(), end = java.sql.Date.valueOf("2030-12-31").getTime();
		server.proxy.getContractMgr().processAddCustomerToContract(null, new obvatia.bl.contract.Contract(44), new Customer(11), start, end, 1, null, 1, null, 0, null);
		assertEquals("2026-01-01", server.query("select TO_CHAR(STARTDATE, 'YYYY-MM-DD') from CONTRACTCUSTOMER where CONTRACT_ID = 44 and CUSTOMER_LINK_ID = 11"));
		assertEquals("Y 40 Y 5 6 Y 61", copiedLine(11));
	}

	private static Path newest(Path folder) throws Exception {
		try (Stream<Path> list = Files.list(folder)) {
			return list.max((a, b) -> a.getFileName().toString().compareTo(b.getFileName().toString())).get();
		}
	}
}
