package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.StartedServer;
import obvatia.bl.billing.CustomerInvoiceAppendix;
import obvatia.bl.billing.InvoiceAppendixDefinition;
import obvatia.bl.garment.BudgetUnit;
import obvatia.callback.CallbackObject;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.nio.file.Path;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The options and owners that the forms hand the customer manager, as the forms call it, on one started server. */
class CustomerMgrArgumentsTest {

	@TempDir
	static Path install;
	private static StartedServer server;
	private static ICustomerMgr mgr;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "customerarguments",
				"merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('LOGDESTINATION', 1, 'LOGIN', '0', 'I')",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (2, 'WEST', 'West', 1)",
				// 10 of business unit 1; 20, 30 and 40 of 2, 20 processed and 30 (a debtor) invoiced by 1; 40 active from 2024 only
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, ACTIVE, DATEACTIVE, DATEINACTIVE) "
						+ "values (10, 10, 'Ten', 1, 'Y', DATE '2020-01-01', DATE '2099-12-31')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, ACTIVE, DATEACTIVE, DATEINACTIVE) "
						+ "values (20, 20, 'Twenty', 2, 'Y', DATE '2020-01-01', DATE '2099-12-31')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, ACTIVE, DATEACTIVE, DATEINACTIVE, DEBTOR_ID) "
						+ "values (30, 30, 'Thirty', 2, 'Y', DATE '2020-01-01', DATE '2099-12-31', 30)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, ACTIVE, DATEACTIVE, DATEINACTIVE) "
						+ "values (40, 40, 'Forty', 2, 'Y', DATE '2024-01-01', DATE '2099-12-31')",
				"insert into CUSTOMERACTIVITIES (CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values (20, 1, 1, 2)",
				"insert into CUSTOMERACTIVITIES (CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values (30, 1, 2, 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE) values (11, 10, 1, 'Ward', 'Y')",
				"insert into BUDGETUNIT (BUDGETUNIT_ID, CODE) values (5, 'B5')",
				"insert into BUDGETUNIT (BUDGETUNIT_ID, CODE) values (6, 'B6')",
				"insert into TARGETUSAGEPERBUDGETUNIT (TARGETUSAGEPERBUDGETUNIT_ID, DEPARTMENT_ID, BUDGETUNIT_ID, STARTDATE, ENDDATE) "
						+ "values (1, 11, 5, DATE '2025-01-01', DATE '2025-12-31')",
				"insert into TARGETUSAGEPERBUDGETUNIT (TARGETUSAGEPERBUDGETUNIT_ID, DEPARTMENT_ID, BUDGETUNIT_ID, STARTDATE) values (2, 11, 5, DATE '2026-03-01')",
				"insert into CONTRACTPURCHASEORDERLINE (CONTRACTPURCHASEORDERLINE_ID, CONTRACTPURCHASEORDER_ID, LINENUMBER, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID) "
						+ "values (1, 3, 1, 9, 2)",
				"insert into CONTRACTPURCHASEORDERLINE (CONTRACTPURCHASEORDERLINE_ID, CONTRACTPURCHASEORDER_ID, LINENUMBER, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID) "
						+ "values (2, 3, 2, 9, 99)",
				"insert into CONTRACTPURCHASEORDERLINE (CONTRACTPURCHASEORDERLINE_ID, CONTRACTPURCHASEORDER_ID, LINENUMBER, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID) "
						+ "values (3, 3, 3, 8, 2)",
				// the owners: an appendix of customer 20, a budget definition of customer 10 for budget unit 5, a prep charge of 10,
				// the general default transport article 1 and customer 10's own default 2
				"insert into INVOICEAPPENDIXDEFINITION (INVOICEAPPENDIXDEFINITION_ID, INVOICEAPPENDIXTYPE) values (4, 1)",
				"insert into CUSTOMERINVOICEAPPENDIX (CUSTOMERINVOICEAPPENDIX_ID, CUSTOMER_ID, INVOICEAPPENDIXDEFINITION_ID) values (4, 20, 4)",
				"insert into CUSTOMERBUDGETDEFINITION (CUSTOMERBUDGETDEFINITION_ID, CODE, CUSTOMER_ID, BUDGETUNIT_ID, STARTDATE, ENDDATE) "
						+ "values (1, 'D1', 10, 5, DATE '2025-01-01', DATE '2025-12-31')",
				"insert into CUSTOMERPREPCHARGE (CUSTOMERPREPCHARGE_ID, CUSTOMER_ID, PRICE, STARTDATE) values (1, 10, 3, DATE '2025-01-01')",
				"insert into TRANSPORTARTICLE (TRANSPORTARTICLE_ID, CODE, DEFAULTTRANSPORTARTICLE) values (1, 'CART', 'Y')",
				"insert into TRANSPORTARTICLE (TRANSPORTARTICLE_ID, CODE, DEFAULTTRANSPORTARTICLE) values (2, 'BAG', 'N')",
				"insert into CUSTOMERTRANSPORTARTICLE (CUSTOMERTRANSPORTARTICLE_ID, CUSTOMER_ID, TRANSPORTARTICLE_ID, DEFAULTTRANSPORTARTICLE) values (1, 10, 2, 'Y')",
				// the wearer functions A and C of customer 10, each with a price
				"insert into WEARERFUNCTION (WEARERFUNCTION_ID, CODE, CUSTOMER_ID) values (1, 'A', 10)",
				"insert into WEARERFUNCTION (WEARERFUNCTION_ID, CODE, CUSTOMER_ID) values (2, 'C', 10)",
				"insert into DEFAULTWEARERPRICE (DEFAULTWEARERPRICE_ID, WEARERFUNCTION_ID, STARTDATE, PRICE) values (101, 1, DATE '2020-01-01', 10)",
				"insert into DEFAULTWEARERPRICE (DEFAULTWEARERPRICE_ID, WEARERFUNCTION_ID, STARTDATE, PRICE) values (102, 2, DATE '2020-01-01', 10)");
		mgr = server.proxy.getCustomerMgr();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/**
	 * The report forms' default customer ranges are those of their search fields: customers processed by, invoiced by or of
	 * the business unit by default, within the search field's own selection (ReportItemActivityForm: active on the from
	 * date); the targets that run on the start date or later; the purchase order lines of the combo's product and size or size "*".
	 */
	@Test
	void rangesAndFiltersSelect() throws Exception {
		assertEquals(20, mgr.getMinCustomer(true, false, 1, false, (SelectionCriteria) null).getNumber()); // CleanUpDeliveryVariationsForm
		assertEquals(30, mgr.getMaxCustomer(false, true, 1, false, true).getNumber()); // PrintAppendixesForm
		assertEquals(20, mgr.getMaxCustomer(true, false, 1, true, (SelectionCriteria) null).getNumber()); // ReportCirculatingInventoryForm
		SelectionCriteria activeOnFromDate = new SelectionCriteria();
		activeOnFromDate.addCondition("dateactive", 5, Date.valueOf("2021-01-01"), 9);
		activeOnFromDate.addCondition("dateinactive", 4, Date.valueOf("2021-01-01"), 9);
		assertEquals(30, mgr.getMaxCustomer(false, false, 0, false, activeOnFromDate).getNumber());
		assertEquals(30, mgr.getMinDebtor(false, true, 1).getNumber()); // GenerateStatementsForm

		List<Object> targets = new ArrayList<Object>(mgr.getTargetUsagePerBudgetUnitForCustomer(ABSUtil.fromDateToLong(Date.valueOf("2026-01-01")), 10, 5));
		assertEquals(1, targets.size());
		assertEquals(2, ((TargetUsagePerBudgetUnit) targets.get(0)).getID());

		SelectionCriteria line = new SelectionCriteria(); // as ContractPurchaseOrderLineComboBox.refresh asks, the size "*" being 99
		line.addCondition("PRODUCT_LINK_ID", 1, 9L, 9);
		line.addCondition("SIZEDEFINITION", 1, 2L, 9);
		line.addCondition("SIZEDEFINITION_LINK_ID", 1, 99L, 10);
		assertEquals("[1, 2]", mgr.getAllContractPurchaseOrderLinesForCombo(3, line).stream().map(l -> l.getID()).toList().toString());
	}

	/**
	 * Before the lost business form makes a debtor that is its own debtor (30) inactive at a date, it asks whether other
	 * customers billed to it are still active then: the debtor itself does not count, nor one inactive by that date.
	 */
	@Test
	void customersStillBilledToTheDebtorAreTheOthersActiveAtTheDate() throws Exception {
		long date = ABSUtil.fromDateToLong(Date.valueOf("2030-01-01"));
		assertFalse(mgr.existsCustomersForDebtor(30, true, date));
		server.db.createStatement().execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, ACTIVE, DATEACTIVE, "
				+ "DATEINACTIVE, DEBTOR_ID) values (31, 25, 'Twenty-five', 2, 'Y', DATE '2020-01-01', DATE '2029-12-31', 30)");
		assertFalse(mgr.existsCustomersForDebtor(30, true, date));
		assertTrue(mgr.existsCustomersForDebtor(30, true, ABSUtil.fromDateToLong(Date.valueOf("2029-06-01"))));
	}

	/** Appendixes, budget definitions, prices and transport articles are those of the customer that the call names. */
	@Test
	void ownerIsTheRecordNamed() throws Exception {
		CustomerInvoiceAppendix appendix = new CustomerInvoiceAppendix(); // as AvailableInvoiceAppendix hands it on
		appendix.setID(4);
		appendix.setInvoiceAppendixDefinition(new InvoiceAppendixDefinition());
		appendix.getInvoiceAppendixDefinition().setID(4);
		appendix.setDbFlag('I');
		ArrayList<CustomerInvoiceAppendix> appendixes = new ArrayList<CustomerInvoiceAppendix>();
		appendixes.add(appendix);
		mgr.storeAllCustomerInvoiceAppendixes(10, appendixes);
		mgr.deleteCustomerInvoiceAppendix(10, 4);
		assertEquals("10 4, 20 4", server.query("select CUSTOMER_ID, INVOICEAPPENDIXDEFINITION_ID from CUSTOMERINVOICEAPPENDIX order by CUSTOMER_ID"));

		assertTrue(mgr.existsCustomerBudgetDefinition(10, 5, ABSUtil.fromDateToLong(null))); // AvailableBudgetUnits
		assertFalse(mgr.existsCustomerBudgetDefinition(10, 6, ABSUtil.fromDateToLong(null)));

		CustomerPrepCharge charge = new CustomerPrepCharge(); // EnforcePrepChargePrice: the contract's price replaces the customer's
		charge.setCustomer(new Customer(10));
		charge.setPrice(5);
		charge.setStartDate(Date.valueOf("2026-01-01"));
		ArrayList<CustomerPrepCharge> charges = new ArrayList<CustomerPrepCharge>();
		charges.add(charge);
		mgr.enforceCustomerPrices(10, charges, CustomerPrepCharge.class);
		assertEquals("5", server.query("select PRICE from CUSTOMERPREPCHARGE where CUSTOMER_ID = 10"));

		assertEquals("BAG", mgr.getDefaultCustomerTransportArticle(10).getCode()); // TransportArticleComboBox
		assertEquals("CART", mgr.getDefaultCustomerTransportArticle(20).getCode());
	}

	/** PriceUpdateForm, wearer function prices (type 25) from A to B: only function A gets its new price. */
	@Test
	void priceUpdateKeepsToTheWearerFunctionRange() throws Exception {
		long start = ABSUtil.fromDateToLong(Date.valueOf("2026-01-01"));
		mgr.updatePrices(new CallbackObject("t"), 0, false, 25, true, "", "", true, "", "", true, "", "", true, "", "", false, 10, 10,
				true, true, true, true, true, true, true, true, false, "", "", "", "", "", "", "", "", "", "", 0, 0, 0, 0, "", "", "", "", "A", "B",
				false, false, true, 10, false, 0, false, -1, start, false, false, false, true, "PriceUpdate", true, 0, 4);
		assertEquals("1 10 2020-01-01, 1 11 2026-01-01, 2 10 2020-01-01", server.query("select WEARERFUNCTION_ID, PRICE, TO_CHAR(STARTDATE, 'YYYY-MM-DD') "
				+ "from DEFAULTWEARERPRICE order by WEARERFUNCTION_ID, STARTDATE"));
	}

	/** PriceUpdateForm, repair prices (type 9): a repair type whose per minute price changed gets one new price, from its newest one. */
	@Test
	void repairPriceUpdateStartsFromTheNewestPriceOnly() throws Exception {
		server.db.createStatement().execute("insert into CUSTOMERREPAIRPRICE (CUSTOMERREPAIRPRICE_ID, CUSTOMER_ID, REPAIRTYPE_ID, STARTDATE, PRICE, "
				+ "PRICEPERMINUTE) values (901, 10, 1, DATE '2020-01-01', 10, 1)");
		server.db.createStatement().execute("insert into CUSTOMERREPAIRPRICE (CUSTOMERREPAIRPRICE_ID, CUSTOMER_ID, REPAIRTYPE_ID, STARTDATE, PRICE, "
				+ "PRICEPERMINUTE) values (902, 10, 1, DATE '2024-01-01', 20, 2)");
		long start = ABSUtil.fromDateToLong(Date.valueOf("2026-01-01"));
		mgr.updatePrices(new CallbackObject("t"), 0, false, 9, true, "", "", true, "", "", true, "", "", true, "", "", false, 10, 10,
				true, true, true, true, true, true, true, true, true, "", "", "", "", "", "", "", "", "", "", 0, 0, 0, 0, "", "", "", "", "", "",
				true, false, true, 10, false, 0, false, -1, start, false, false, false, true, "PriceUpdate", true, 0, 4);
		assertEquals("10 1 2020-01-01, 20 2 2024-01-01, 22 2 2026-01-01", server.query("select PRICE, PRICEPERMINUTE, TO_CHAR(STARTDATE, 'YYYY-MM-DD') "
				+ "from CUSTOMERREPAIRPRICE order by STARTDATE, PRICE"));
	}

	/** TargetUsagePerBudgetUnitHistoryTable: the history of a target is its own periods, not the other targets of its budget unit. */
	@Test
	void targetHistoryIsThatOfTheTarget() throws Exception {
		server.db.createStatement().execute("insert into TARGETUSAGEPERBUDGETUNIT (TARGETUSAGEPERBUDGETUNIT_ID, DEPARTMENT_ID, BUDGETUNIT_ID, STARTDATE) "
				+ "values (3, 21, 5, DATE '2026-03-01')");
		TargetUsagePerBudgetUnit target = new TargetUsagePerBudgetUnit(); // as the history table's parent dialog holds it
		target.setID(2);
		target.setDepartment(new Department(11));
		target.setBudgetUnit(new BudgetUnit(5));
		assertEquals("[1, 2]", mgr.getTargetUsagePerBudgetUnitHistory(target).stream().map(t -> t.getID()).sorted().toList().toString());
	}

	/**
	 * JCustomerAction's switch from in advance to in arrear asks whether the business unit processed or invoiced the customer
	 * (false, false), then whether it invoiced it (false, true): unit 1 processed customer 20 and invoiced 30, and neither 10.
	 */
	@Test
	void processedOrInvoicedByTheBusinessUnitAsTheSwitchToInArrearAsks() throws Exception {
		server.db.createStatement().execute("insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (1, 'WASH', 'Y')");
		assertTrue(mgr.isCustomerProcessedOrInvoicedByBU(20, 1, false, false));
		assertFalse(mgr.isCustomerProcessedOrInvoicedByBU(20, 1, false, true));
		assertTrue(mgr.isCustomerProcessedOrInvoicedByBU(30, 1, false, true));
		assertFalse(mgr.isCustomerProcessedOrInvoicedByBU(10, 1, false, false));
	}
}
