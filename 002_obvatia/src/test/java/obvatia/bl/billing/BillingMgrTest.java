package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.CustomerProductTaxTurnoverDef;
import obvatia.bl.customer.CustomerProductTogDef;
import obvatia.bl.customer.CustomerSpecialChargeTogDef;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.spring.DependencyInjector;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.h2.tools.RunScript;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;


/**
 * An invoice generated for one customer at the application server, through ProxyAppServer as the generate invoices form
 * calls it: the customer's miscellaneous charge that is not invoiced yet becomes a line of the invoice with its amount and
 * a tax line of its tax group, and the charge is marked invoiced on that invoice; the test invoice is then selected for
 * printing and for the clean-up of test invoices. A route control's invoices with settlement, on the same server.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class) // the started server first: it opens the server's log, which the in-process checks write to
class BillingMgrTest {

	private static final String LINES = "select IL.AMOUNT, IL.TAXGROUPCODE, IH.TOTALAMOUNTEXCLVAT, IH.PAYTHISAMOUNT from INVOICELINE IL "
			+ "join INVOICEHEADER IH on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID order by IL.INVOICELINE_ID";

	@TempDir
	static Path install;
	/** the started server of the class: started by the first test that asks for it, with its rows */
	private static StartedServer server(List<String> rows) throws Exception {
		return StartedServer.once(install, "billingtest", rows.toArray(new String[0]));
	}

	@AfterAll
	static void stopServer() throws Exception {
		StartedServer.stopOnce();
	}

	@Test
	@Order(1)
	void aMiscellaneousChargeIsInvoicedWithItsTax() throws Exception {
		long invoiceDate = Date.valueOf("2027-01-31").getTime();
		ArrayList<String> rows = new ArrayList<String>();
		rows.add("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, LANGUAGE_ID, INVOICEFREQUENCY_ID, ACTIVE, TAXABLE, "
				+ "CURRENCY_ID, COUNTRY_ID) "
				+ "values (6, 600, 'Hospital', 1, 1, 1, 2, 'Y', 'Y', 1, 1)");
		rows.add("update COUNTRY set DEFINETAX = 'Y' where COUNTRY_ID = 1");
		rows.add("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, ACTIVE, DEFAULTPAYMENTTERM, NETPAYMENTDAYS, PAYMENTDISCOUNT) values (9, 'NET30', 'Y', 'N', 30, 0)");
		rows.add("insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, PAYMENTTERMS_ID, CONSOLIDATEDINVOICE, CONSOLIDATEDREPORTINV, "
				+ "SENDDIRECTINVOICEBYEMAIL, SENDSTATEMENTBYFAX, SENDDIRECTINVOICEBYFAX, SENDINVOICEBYEMAIL, SENDINVOICEBYFAX) values (6, 9, 'N', 'N', 'N', 'N', 'N', 'N', 'N')");
		rows.add("insert into CUSTOMERLOCKERMANAGEMENT (CUSTOMER_ID, CHARGERENT, CHARGESERVICE) values (6, 0, 0)");
		rows.add("insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (19, 'LINEN', 'Y')");
		rows.add("insert into CUSTOMERACTIVITIES (PROCESSBUSINESSUNIT_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, CUTOFFDATE, "
				+ "SEPARATEINVOICE, INCLUDENOTACTIVITYRELCHARGES) values (1, 6, 19, 1, DATE '2026-12-31', 'N', 'Y')");
		rows.add("insert into COSTCENTER (COSTCENTER_ID, CODE, CUSTOMER_ID, BUDGETRELEVANT, SPECIFICSPECIALCHARGE) values (17, 'CC', 6, 'N', 'N')");
		rows.add("insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, FACTORYDESCRIPTION, PRICEFREQUENCYNUMBER) "
				+ "values (2, 110, 'Monthly', 110)");
		// the plant invoices miscellaneous lines (the seeded type 15)
		rows.add("insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, INVOICELINETYPE_ID, PLANT_ID) values (16, 15, 1)");
		// and tax lines (type 18)
		rows.add("insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, INVOICELINETYPE_ID, PLANT_ID) values (17, 18, 1)");
		rows.add("insert into TAXGROUP (TAXGROUP_ID, CODE, TAXRATE, ACTIVE, COUNTRY_ID) values (8, 'HIGH', 21, 'Y', 1)");
		rows.add("insert into MISCELLANEOUSCHARGE (MISCELLANEOUSCHARGE_ID, CUSTOMER_ID, COSTCENTER_ID, BUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, CREATIONDATE, DESCRIPTION, "
				+ "QUANTITY, PRICE, DISCOUNT, AMOUNT, TAXGROUP_ID, CHARGESTATUS) values (30, 6, 17, 1, 1, DATE '2027-01-12', 'Extra run', 2, 50, 0, 100, 8, 0)");
		StartedServer server = server(rows);
		InvoiceFrequency monthly = (InvoiceFrequency) server.proxy.getBillingMgr().genericGetAll(null, InvoiceFrequency.class).stream()
				.filter(f -> ((InvoiceFrequency) f).getID() == 2).findFirst().get();
		BusinessUnit bu = (BusinessUnit) server.proxy.getPlantMgr().getBusinessUnitPerSystemUser().get(0);
		// cut-off and invoice date at the end of January, customers 600 to 600, customers (not clients) invoiced
		server.proxy.getBillingMgr().generateInvoices(new CallbackObject(), bu, null, monthly, 600, 600, false, invoiceDate, 0, 0, invoiceDate,
				false, 0, 0, false, true, 0, false, 0, 0, false, false, false, false, false, "GenerateInvoices", false, false, 0);
		// the charge's line, then the tax line of its group: 21 % of 100
		assertEquals("100 HIGH 100 121, 21 HIGH 100 121", server.query(LINES));
		assertEquals("1", server.query("select count(*) from MISCELLANEOUSCHARGE M join INVOICEHEADER IH "
				+ "on IH.INVOICEHEADER_ID = M.INVOICEHEADER_ID"));
		// the test invoice is the one to print of customer 600 on the invoice date, and the one to clean up; there is no final one
		assertEquals(1, server.proxy.getBillingMgr().getInvoicesToPrint(new CallbackObject(), 1, -1, -1, 600, 600, -1, -1, invoiceDate, invoiceDate,
				false, false, false, false, 0, false, false, false, -1, -1, false, false, false, bu, "PrintInvoices", false, false, false, false).size());
		assertEquals(0, server.proxy.getBillingMgr().getInvoicesToPrint(new CallbackObject(), 1, -1, -1, 601, 700, -1, -1, invoiceDate, invoiceDate,
				false, false, false, false, 0, false, false, false, -1, -1, false, false, false, bu, "PrintInvoices", false, false, false, false).size());
		assertEquals(1, server.proxy.getBillingMgr().countInvoicesToDelete(1, -1, -1, 600, 600, -1, -1, invoiceDate, -999, false, false, 0, false,
				false, false, -1, -1));
		assertEquals(0, server.proxy.getBillingMgr().countInvoicesToDelete(3, -1, -1, 600, 600, -1, -1, 0, invoiceDate, false, false, 0, false,
				false, false, -1, -1));
	}

	/**
	 * A route control's invoices with settlement (the US route invoicing): the customer of the stop, visited on the driving
	 * date, is invoiced the wash of its printed delivery note, its miscellaneous charge and its repairs, which are marked
	 * invoiced.
	 */
	@Test
	@Order(2)
	void theSettlementInvoiceOfARouteControlBillsTheWashChargeAndRepairsOfItsStop() throws Exception {
		ArrayList<String> rows = new ArrayList<String>();
		// a route control of 27 January 2027 whose stop is at customer 800, invoiced directly (frequency 0), delivered weekly on that
		// day: 10 towels washed at 1.50 on its printed delivery note, a charge of 2 x 50 and 3 repairs at 4; the plant invoices
		// washes (2) and repairs (6) too
		rows.add("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, LANGUAGE_ID, INVOICEFREQUENCY_ID, ACTIVE, "
				+ "TAXABLE, CURRENCY_ID, COUNTRY_ID, CHARGEREPAIRS) values (8, 800, 'Hotel', 1, 1, 1, 2, 'Y', 'N', 1, 1, 2)");
		rows.add("insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, PAYMENTTERMS_ID, CONSOLIDATEDINVOICE, CONSOLIDATEDREPORTINV, SENDDIRECTINVOICEBYEMAIL, SENDSTATEMENTBYFAX, "
				+ "SENDDIRECTINVOICEBYFAX, SENDINVOICEBYEMAIL, SENDINVOICEBYFAX) values (8, 9, 'N', 'N', 'N', 'N', 'N', 'N', 'N')");
		rows.add("insert into CUSTOMERACTIVITIES (PROCESSBUSINESSUNIT_ID, CUSTOMER_ID, INVOICEBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (1, 8, 1, 0)");
		rows.add("insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK, DEFAULTDELIVERYSCHEME) values (3, 'WEEKLY', 1, 0, 'N')");
		rows.add("insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DAY_ID, DELIVERYSCHEME_ID, ACTIVE) values (8, " + obvatia.util.ABSUtil.getABSDayOfWeek(
				Date.valueOf("2027-01-27")) + ", 3, 'Y')");
		rows.add("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID, ACTIVE, SPAREROUTE, PRINTORDERFORM) values (25, 8, 'Harbour', 1, 'Y', 'N', 0)");
		rows.add("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, PLANT_ID, SOILCOUNTSTATUS, PACKINGSTATUS, INVOICESGENERATED, "
				+ "POCKETPCSTATUS, STRAIGHTEVENRETURNSTATUS, SETTLEMENTSTATUS, ROUTESETTLEMENTPRINTED, ACTIVESTOCKCOMPLETED, BULKPUTUPROUTECOMPLETED) values "
				+ "(905, 25, DATE '2027-01-27', DATE '2027-01-27', 1, 1, 4, 1, 0, 0, 1, 'N', 'N', 'N')");
		rows.add("insert into ROUTESTOP (ROUTESTOP_ID, STOPNUMBER, ROUTE_ID, CUSTOMER_ID, DATEACTIVE) values (86, 1, 25, 8, DATE '2026-01-01')");
		rows.add("insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STATUS, STOPTYPE, ROUTESTOP_ID) values (96, 1, 905, 8, 0, 1, 86)");
		rows.add("insert into COSTCENTER (COSTCENTER_ID, CODE, CUSTOMER_ID, BUDGETRELEVANT, SPECIFICSPECIALCHARGE) values (18, 'CC', 8, 'N', 'N')");
		rows.add("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (11, 8)");
		rows.add("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, COSTCENTER_ID, ACTIVE) values (12, 11, 18, 'Y')");
		rows.add("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE) values (20, 'TOWEL', 1, 'Y')");
		rows.add("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM, RESERVEALTERNATIVESIZE) values (21, 'M', 'N', 'N', 'N')");
		rows.add("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, PRICEFACTOR, ACTIVE, PRINTSTICKERATOUTSCAN, CHIPPED, CREDITFOAPALCODE, EMBLEMDEFAULT, "
				+ "STOCKREPLENISHMENTDEFAULT) values (22, 'FOLD', 1, 'Y', 'N', 'N', 'N', 'N', 'N')");
		rows.add("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD) "
				+ "values (40, 8, 20, 21, 22, DATE '2026-01-01', 4)");
		rows.add("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, DATEACTIVE, DATEINACTIVE, PRICETYPE, PRIORITY) values "
				+ "(50, 8, DATE '2026-01-01', DATE '2099-12-31', 1, 1), (52, 8, DATE '2026-01-01', DATE '2099-12-31', 6, 1)");
		rows.add("insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRICE, STARTDATE, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE) values (51, 1.5, DATE '2026-01-01', 40, 1)");
		rows.add("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, DELIVERYDATE, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, "
				+ "ROUTECONTROL_ID, STOP_ID, INVOICESTATUS) values (60, 600, 630, DATE '2027-01-27', 12, 1, 1, 905, 96, 0)");
		rows.add("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (61, 60, 20, 21, 22, 10)");
		rows.add("insert into MISCELLANEOUSCHARGE (MISCELLANEOUSCHARGE_ID, CUSTOMER_ID, COSTCENTER_ID, BUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, CREATIONDATE, DESCRIPTION, "
				+ "QUANTITY, PRICE, DISCOUNT, AMOUNT, CHARGESTATUS) values (31, 8, 18, 1, 1, DATE '2027-01-12', 'Extra run', 2, 50, 0, 100, 0)");
		rows.add("insert into REPAIRTYPE (REPAIRTYPE_ID, CODE, ACTIVE, CATEGORY) values (70, 'SEAM', 'Y', 1)");
		rows.add("insert into CUSTOMERREPAIRPRICE (CUSTOMERREPAIRPRICE_ID, REPAIRTYPE_ID, CUSTOMER_ID, STARTDATE, PRICE, PRICEPERMINUTE) values (71, 70, 8, DATE '2026-01-01', 4, 0)");
		rows.add("insert into REPAIRHISTORY (REPAIRHISTORY_ID, REPAIRTYPE_ID, REPAIRDATE, BUSINESSUNIT_ID, INVOICEDBUSINESSUNIT_ID, CUSTOMER_ID, CUSTOMEROWNED, "
				+ "DISTRIBUTIONPOINT_ID, QUANTITY, MINUTES, STATUS) values (72, 70, DATE '2027-01-20', 1, 1, 8, 'N', 12, 3, 0, 0)");
		for (int type : new int[] { 2, 6 })
			rows.add("insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, INVOICELINETYPE_ID, PLANT_ID) values (" + (100 + type) + ", " + type + ", 1)");
		StartedServer server = server(rows);
		ArrayList<RouteControl> routeControls = new ArrayList<RouteControl>(List.of((RouteControl) server.proxy.getBillingMgr().genericLoad(905, RouteControl.class)));
		assertEquals(true, server.proxy.getBillingMgr().generateRCInvoices(new CallbackObject(), 0, routeControls, true, false, false, false, "RouteStatusControl"));
		// the wash (2), the repairs (6) and the charge (15)
		assertEquals("2 15, 6 12, 15 100", server.query("select IL.INVOICELINETYPE_ID, IL.AMOUNT from INVOICELINE IL join INVOICEHEADER IH "
				+ "on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID where IH.DELTOCUSTOMER_LINK_ID = 8 order by IL.INVOICELINETYPE_ID"));
		assertEquals("127", server.query("select PAYTHISAMOUNT from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 8"));
		// the note, the charge and the repairs are invoiced on it
		assertEquals("1 1 1", server.query("select P.INVOICESTATUS, (select count(*) from MISCELLANEOUSCHARGE M, INVOICEHEADER IH where IH.INVOICEHEADER_ID = "
				+ "M.INVOICEHEADER_ID and IH.DELTOCUSTOMER_LINK_ID = 8), (select count(*) from REPAIRHISTORY where INVOICEHEADER_ID is not null) from PACKINGNOTE P"));
	}

	/**
	 * The direct invoice of a route control with settlement (BillingMgr.generateRCInvoices): the customer on its stop rents 3
	 * coveralls of its wearer at 2.50 a week and did not return one of an ended line, so the invoice holds a rent line of 7.50, a
	 * loss line of 20 and a tax line of 21 % of the rent, and its total is their sum.
	 */
	@Test
	@Order(3)
	void aRouteControlsDirectInvoiceChargesRentLossAndTax() throws Exception {
		StartedServer server = server(List.of("update COUNTRY set DEFINETAX = 'Y' where COUNTRY_ID = 1",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, LANGUAGE_ID, ACTIVE, TAXABLE, "
						+ "CURRENCY_ID, COUNTRY_ID, DATEACTIVE, INVOICEADDRESS_ID, INVOICEFREQUENCY_ID, CHARGELOSSCHARGE) values (7, 900, 'Garage', 1, 1, 1, 'Y', 'Y', 1, 1, "
						+ "DATE '2026-01-01', 41, 42, 'Y')",
				"insert into ADDRESS (ADDRESS_ID, STREET, ZIPCODE, CITY) values (41, 'Dock 1', '1000', 'Harbour')",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, ACTIVE, DEFAULTPAYMENTTERM, NETPAYMENTDAYS, PAYMENTDISCOUNT) values (43, 'CASH', 'Y', 'N', 0, 0)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, PAYMENTTERMS_ID, CONSOLIDATEDINVOICE, CONSOLIDATEDREPORTINV, SENDDIRECTINVOICEBYEMAIL, "
						+ "SENDSTATEMENTBYFAX, SENDDIRECTINVOICEBYFAX, SENDINVOICEBYEMAIL, SENDINVOICEBYFAX) values (7, 43, 'N', 'N', 'N', 'N', 'N', 'N', 'N')",
				// visited every Wednesday, its activity invoiced directly (frequency 0)
				"insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK, DEFAULTDELIVERYSCHEME) values (40, 'WEEKLY', 1, 0, 'N')",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DAY_ID, DELIVERYSCHEME_ID, ACTIVE) values (7, 3, 40, 'Y')",
				"insert into CUSTOMERACTIVITIES (PROCESSBUSINESSUNIT_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (1, 7, 20, 1, 0)",
				"insert into COSTCENTER (COSTCENTER_ID, CODE, CUSTOMER_ID) values (21, 'CC', 7)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (22, 7)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, COSTCENTER_ID) values (23, 22, 21)",
				"insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE, RECORDPASSIVESTOCK, MODEL, SHOWONPICKLISTRSC, LOTNUMBERREQUIRED, OCCUPANCYRELATED, PACK, "
						+ "UNIQUEPOOLITEM, STOREACTIVESTOCKLOCATION, EXTRABAG, SALESONLY, CHARGELOSSFORPOOL) values (24, 'COVERALL', 'Y', 'N', 'N', 'N', 'N', 'N', 'N', 'N', "
						+ "'N', 'N', 'N', 'N')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM, RESERVEALTERNATIVESIZE) values (25, 'L', 'N', 'N', 'N')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, PRICEFACTOR, ACTIVE, PRINTSTICKERATOUTSCAN, CHIPPED, CREDITFOAPALCODE, EMBLEMDEFAULT, "
						+ "STOCKREPLENISHMENTDEFAULT) values (26, 'HANG', 1, 'Y', 'N', 'N', 'N', 'N', 'N')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, BILLINGMETHOD, "
						+ "DATEACTIVE, CODEUNIQUELY, STRAIGHTEVENEXCHANGE, BUDGETRELEVANT, CHANGESPERWEEK, FIXEDSTOCKROOM, CUSTOMERRELATED, AUTOMATICSALES, CLEANCOUNT) "
						+ "values (27, 7, 24, 25, 26, 1, DATE '2026-12-01', 'Y', 'N', 'N', 'N', 'N', 'N', 'N', 'N')",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE, PRIORITY, DATEACTIVE, DATEINACTIVE) "
						+ "values (28, 7, 2, 1, DATE '2026-01-01', DATE '2099-12-31')",
				"insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE, TYPEOFRENT) values (29, 27, 2.5, DATE '2026-12-01', 1)",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, SEX, DUMMYFORPOOL, WEBWEARER, DATEACTIVE) values (30, 7, 1, 'M', 'N', 'N', DATE '2026-12-01')",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, DISTRIBUTIONPOINT_ID) values (31, 30, 23)",
				// 3 coveralls rented; an earlier line ended with one not returned, charged for loss at its replacement price
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, CIRCINVENTORY, "
						+ "MAXINVENTORY, DATEACTIVE, DATEINACTIVE) values (32, 31, 24, 25, 26, 3, 3, DATE '2026-12-01', null), (44, 31, 24, 25, 26, 1, 1, "
						+ "DATE '2026-06-01', DATE '2026-12-01')",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE, PRIORITY, DATEACTIVE, DATEINACTIVE) "
						+ "values (45, 7, 3, 1, DATE '2026-01-01', DATE '2099-12-31')",
				"insert into CUSTOMERREPLACEMENTPRICE (CUSTOMERREPLACEMENTPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE) "
						+ "values (46, 7, 24, 25, 20, DATE '2026-01-01')",
				"insert into TAXGROUP (TAXGROUP_ID, CODE, TAXRATE, ACTIVE, COUNTRY_ID) values (33, 'VAT', 21, 'Y', 1)",
				"insert into PRODUCTTAX (PRODUCT_ID, COUNTRY_ID, TAXGROUP_ID) values (24, 1, 33)",
				// the plant invoices rent (the seeded type 1), loss (9) and taxes (18)
				"merge into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, INVOICELINETYPE_ID, PLANT_ID) key (INVOICELINETYPE_ID, PLANT_ID) "
						+ "values (34, 1, 1), (47, 9, 1), (35, 18, 1)",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID) values (36, 8, 1)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, ROUTESETTLEMENTPRINTED, ACTIVESTOCKCOMPLETED, "
						+ "BULKPUTUPROUTECOMPLETED) values (37, 36, DATE '2027-01-27', DATE '2027-01-27', 'N', 'N', 'N')",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, STOPNUMBER, CUSTOMER_ID, DATEACTIVE) values (38, 36, 1, 7, DATE '2026-01-01')",
				"insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, ROUTESTOP_ID, STATUS, STOPTYPE) values (39, 1, 37, 7, 38, 0, 1)"));
		server.proxy.getBillingMgr().generateRCInvoices(new CallbackObject(), 0, new ArrayList<RouteControl>(List.of(new RouteControl(37))), true, false,
				false, false, "GenerateRCInvoices");
		// the rent line (3 at 2.50), the loss line (1 at 20), the tax line of the rent's group, and the invoice's total with its tax
		assertEquals("1 3 2.5 7.5, 9 1 20 20, 18 0 21 1.58", server.query("select IL.INVOICELINETYPE_ID, IL.BILLEDQTY, IL.PRICE, IL.AMOUNT from INVOICELINE IL "
				+ "join INVOICEHEADER IH on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID where IH.DELTOCUSTOMER_LINK_ID = 7 order by IL.LINENUMBER"));
		assertEquals("27.5 29.08", server.query("select TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 7"));
		// the line charged for loss is linked to its loss line
		assertEquals("9", server.query("select IL.INVOICELINETYPE_ID from WEARERINVENTORY WI join INVOICELINE IL on IL.INVOICELINE_ID = WI.LOSSCHARGEINVOICELINE_ID "
				+ "where WI.WEARERINVENTORY_ID = 44"));
	}

	/**
	 * The periodic run of January (as the first test's) leaves out the customer whose credit note is not finalized yet and the
	 * customer whose rent is invoiced in advance (rent period 1), and invoices the repairs and emblems of the period only.
	 */
	@Test
	@Order(3) // before the Axapta import (4), after which the rows added on the test's connection stay uncommitted
	void theRunLeavesOutOpenCreditNotesAndOtherRentPeriodsAndTakesThePeriodsRepairsAndEmblems() throws Exception {
		ArrayList<String> rows = new ArrayList<String>();
		for (int id = 61; id <= 63; id++) {
			rows.add("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, LANGUAGE_ID, INVOICEFREQUENCY_ID, "
					+ "ACTIVE, TAXABLE, CURRENCY_ID, COUNTRY_ID, CHARGEREPAIRS, RENTPERIOD) values (" + id + ", " + id * 10 + ", 'Ward', 1, 1, 1, 2, 'Y', 'Y', 1, 1, 2, "
					+ (id == 62 ? 1 : 0) + ")");
			rows.add("insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, PAYMENTTERMS_ID, CONSOLIDATEDINVOICE, CONSOLIDATEDREPORTINV, SENDDIRECTINVOICEBYEMAIL, "
					+ "SENDSTATEMENTBYFAX, SENDDIRECTINVOICEBYFAX, SENDINVOICEBYEMAIL, SENDINVOICEBYFAX) values (" + id + ", 9, 'N', 'N', 'N', 'N', 'N', 'N', 'N')");
			rows.add("insert into CUSTOMERLOCKERMANAGEMENT (CUSTOMER_ID, CHARGERENT, CHARGESERVICE) values (" + id + ", 0, 0)");
			rows.add("insert into CUSTOMERACTIVITIES (PROCESSBUSINESSUNIT_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, CUTOFFDATE, SEPARATEINVOICE, "
					+ "INCLUDENOTACTIVITYRELCHARGES) values (1, " + id + ", 19, 1, DATE '2026-12-31', 'N', 'Y')");
			rows.add("insert into COSTCENTER (COSTCENTER_ID, CODE, CUSTOMER_ID, BUDGETRELEVANT, SPECIFICSPECIALCHARGE) values (" + id + ", 'CC', " + id + ", 'N', 'N')");
			rows.add("insert into MISCELLANEOUSCHARGE (MISCELLANEOUSCHARGE_ID, CUSTOMER_ID, COSTCENTER_ID, BUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, CREATIONDATE, "
					+ "DESCRIPTION, QUANTITY, PRICE, DISCOUNT, AMOUNT, TAXGROUP_ID, CHARGESTATUS) values (" + id + ", " + id + ", " + id + ", 1, 1, DATE '2027-01-12', "
					+ "'Extra run', 1, 50, 0, 50, 8, 0)");
		}
		// 610's manual invoice credited by a credit note not finalized yet
		rows.add("insert into INVOICEHEADER (INVOICEHEADER_ID, STATUS_ID, DOCUMENTTYPE, INVOICETYPE, INVOICEBUSINESSUNIT_ID, DELTOCUSTOMER_LINK_ID, "
				+ "BILLTOCUSTOMER_LINK_ID, CREDITEDINVOICEHEADER_ID, INVOICEDATE) values (6100, 1, 1, 2, 1, 61, 61, 6099, DATE '2027-01-10')");
		// 630's repairs and emblems of December (before the period) and of January
		rows.add("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (63, 63)");
		rows.add("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, COSTCENTER_ID, ACTIVE) values (63, 63, 63, 'Y')");
		rows.add("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, DATEACTIVE, DATEINACTIVE, PRICETYPE, PRIORITY) values "
				+ "(63, 63, DATE '2026-01-01', DATE '2099-12-31', 6, 1)");
		rows.add("insert into CUSTOMERREPAIRPRICE (CUSTOMERREPAIRPRICE_ID, REPAIRTYPE_ID, CUSTOMER_ID, STARTDATE, PRICE, PRICEPERMINUTE) values "
				+ "(63, 70, 63, DATE '2026-01-01', 4, 0)");
		for (String[] day : new String[][] { { "631", "2026-12-20" }, { "632", "2027-01-20" } }) {
			rows.add("insert into REPAIRHISTORY (REPAIRHISTORY_ID, REPAIRTYPE_ID, REPAIRDATE, BUSINESSUNIT_ID, INVOICEDBUSINESSUNIT_ID, CUSTOMER_ID, CUSTOMEROWNED, "
					+ "DISTRIBUTIONPOINT_ID, QUANTITY, MINUTES, STATUS) values (" + day[0] + ", 70, DATE '" + day[1] + "', 1, 1, 63, 'N', 63, 1, 0, 0)");
			rows.add("insert into EMBLEMHISTORY (EMBLEMHISTORY_ID, CUSTOMER_ID, ISSUEDATE, BUSINESSUNIT_ID, INVOICEDBUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, "
					+ "EMBLEMTEMPLATELINE_ID, EMBLEMTYPE, QUANTITY, STATUS) values (" + day[0] + ", 63, DATE '" + day[1] + "', 1, 1, 63, 63, 1, 1, 0)");
		}
		StartedServer server = server(rows);
		long invoiceDate = Date.valueOf("2027-01-31").getTime();
		InvoiceFrequency monthly = (InvoiceFrequency) server.proxy.getBillingMgr().genericGetAll(null, InvoiceFrequency.class).stream()
				.filter(f -> ((InvoiceFrequency) f).getID() == 2).findFirst().get();
		BusinessUnit bu = (BusinessUnit) server.proxy.getPlantMgr().getBusinessUnitPerSystemUser().get(0);
		server.proxy.getBillingMgr().generateInvoices(new CallbackObject(), bu, null, monthly, 610, 630, false, invoiceDate, 0, 0, invoiceDate,
				false, 0, 0, false, true, 0, false, 0, 0, false, false, false, false, false, "GenerateInvoices", false, false, 0);
		// 610 keeps only its credit note, 620 gets none
		assertEquals("61 1, 63 1", server.query("select DELTOCUSTOMER_LINK_ID, count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID between 61 and 63 "
				+ "group by DELTOCUSTOMER_LINK_ID order by 1"));
		assertEquals("632, 632", server.query("select REPAIRHISTORY_ID from REPAIRHISTORY where CUSTOMER_ID = 63 and INVOICEHEADER_ID is not null union all "
				+ "select EMBLEMHISTORY_ID from EMBLEMHISTORY where CUSTOMER_ID = 63 and INVOICEHEADER_ID is not null"));
	}

	/**
	 * A special order saved as its form sends it: each hand-entered line holds a header of its own that an earlier mapping made. The
	 * lines go on the order's invoice with its totals and tax, the note is a special order (origin 5, invoice status 2, PN status 5)
	 * numbered at the business unit, its product line linked to the invoice, and the order is found and read back. Opened again by its
	 * number, a line is added, one changed and one deleted through the line grid's calls, the totals and the tax line following.
	 */
	@Test
	@Order(3)
	void aNewSpecialOrderIsStoredOnItsInvoiceAndReadBack() throws Exception {
		StartedServer server = server(List.of("update COUNTRY set DEFINETAX = 'Y' where COUNTRY_ID = 1",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, LANGUAGE_ID, ACTIVE, TAXABLE, "
						+ "CURRENCY_ID, COUNTRY_ID, DEBTOR_ID, MASTERACCOUNT_ID, INVOICEFREQUENCY_ID, INVOICEADDRESS_ID) values (158, 810, 'Clinic West', 1, 1, 1, 'Y', "
						+ "'Y', 1, 1, 158, 158, 1580, 1580)",
				"insert into ADDRESS (ADDRESS_ID, STREET, ZIPCODE, CITY) values (1580, 'Main Street 1', '1000', 'Springfield')",
				"insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, PRICEFREQUENCYNUMBER) values (1580, 110, 110)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, ACTIVE, DEFAULTPAYMENTTERM, NETPAYMENTDAYS, PAYMENTDISCOUNT) values (1580, 'NET14', 'Y', 'N', 14, 0)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, PAYMENTTERMS_ID, CONSOLIDATEDINVOICE, CONSOLIDATEDREPORTINV, SENDDIRECTINVOICEBYEMAIL, "
						+ "SENDSTATEMENTBYFAX, SENDDIRECTINVOICEBYFAX, SENDINVOICEBYEMAIL, SENDINVOICEBYFAX) values (158, 1580, 'N', 'N', 'N', 'N', 'N', 'N', 'N')",
				"insert into TAXGROUP (TAXGROUP_ID, CODE, TAXRATE, ACTIVE, COUNTRY_ID) values (1580, 'LOW', 9, 'Y', 1)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVE, EXCLUDECORRSHORTAGES, EXCLUDECORROVERDELIVERIES, MOUNTINGPRODUCT, SHOWONMOUNTINGORDER, "
						+ "SHOWONDISMOUNTINGORDER, SHOWONPICKLISTRSC, USEGRADECATEGORYDEFECT, FIXEDSTOCKROOM, SPECIALSFIXEDSTOCKROOM, ALLOWBUNDLESORT) "
						+ "values (1580, 'COATS', 'Y', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N')",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (1580, 'CHEFCOAT', 1580)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM, RESERVEALTERNATIVESIZE) values (1580, 'M', 'N', 'N', 'N')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, PRICEFACTOR, ACTIVE, PRINTSTICKERATOUTSCAN, CHIPPED, CREDITFOAPALCODE, EMBLEMDEFAULT, "
						+ "STOCKREPLENISHMENTDEFAULT) values (1580, 'HANG', 1, 'Y', 'N', 'N', 'N', 'N', 'N')",
				"merge into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, INVOICELINETYPE_ID, PLANT_ID) key (INVOICELINETYPE_ID, PLANT_ID) "
						+ "values (1581, 1, 1), (1582, 15, 1), (1583, 18, 1)"));
		obvatia.bl.customer.Customer customer = server.proxy.getBillingMgr().loadCustomerInfoForInvoice(new obvatia.bl.customer.Customer(158));
		InvoiceHeader header = new InvoiceHeader();
		header.setCustomer(customer);
		header.setCurrency(customer.getCurrency());
		header.setInvoiceDate(Date.valueOf("2027-03-01"));
		header.setRealCollectionType(1);
		InvoiceLineProduct coats = new InvoiceLineProduct();
		coats.setProduct(new obvatia.bl.product.Product(1580));
		coats.setSizeDefinition(new obvatia.bl.product.SizeDefinition(1580));
		coats.setFinishingMethod(new obvatia.bl.product.FinishingMethod(1580));
		coats.setBilledQty(5);
		coats.setPrice(5);
		InvoiceLineVarious delivery = new InvoiceLineVarious();
		delivery.setDescription("Urgent delivery");
		delivery.setTaxGroup(server.proxy.getBillingMgr().genericLoad(1580, TaxGroup.class));
		delivery.setBilledQty(3);
		delivery.setPrice(20);
		coats.setInvoiceLineType(server.proxy.getBillingMgr().genericLoad(1, InvoiceLineType.class));
		delivery.setInvoiceLineType(server.proxy.getBillingMgr().genericLoad(15, InvoiceLineType.class));
		// as the line dialog sends them: each under a header of its own, that an earlier mapping of the order's screen made
		for (InvoiceLine line : List.of(coats, delivery)) {
			line.setDbFlag('I');
			line.setAmount(line.getBilledQty() * line.getPrice());
			line.setInvoiceHeader(new InvoiceHeader());
			line.getInvoiceHeader().setCustomer(customer);
			line.getInvoiceHeader().setCurrency(customer.getCurrency());
		}
		header.setInvoiceLines(new ArrayList<InvoiceLine>(List.of(coats, delivery)));
		obvatia.bl.delivery.PackingNote order = new obvatia.bl.delivery.PackingNote();
		order.setInvoiceHeaderShortCut(header);
		order.setDeliveryDate(Date.valueOf("2027-03-01"));
		order.setReturnDateLoan(Date.valueOf("2027-03-08"));
		order.setReferenceNumber("R158");
		obvatia.bl.delivery.PackingNote stored = server.proxy.getBillingMgr().createSpecialOrder(order, false, false, true);

		// the lines on the order's invoice, the tax line 9 % of the miscellaneous 60, and the totals counting them
		String ih = "(select INVOICEHEADER_ID from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 158)";
		assertEquals("1 25, 15 60, 18 5.4", server.query("select INVOICELINETYPE_ID, AMOUNT from INVOICELINE where INVOICEHEADER_ID = " + ih
				+ " order by LINENUMBER"));
		assertEquals("85 90.4", server.query("select TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 158"));
		// the note's one line (the coats) on the invoice; the note numbered, of invoice status 2, origin 5, PN status 5, business unit 1
		assertEquals("5 1 2 5 5 1 1", server.query("select PNL.DELIVEREDAMOUNT, sign(PN.NOTENUMBER), PN.INVOICESTATUS, PN.ORIGIN, S.CODE, "
				+ "PN.PROCESSBUSINESSUNIT_ID, PN.INVOICEBUSINESSUNIT_ID from PACKINGNOTE PN join PACKINGNOTELINE PNL on PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID "
				+ "join STATUS S on S.STATUS_ID = PN.STATUS_ID where PNL.INVOICEHEADER_ID = " + ih));
		// found by customer, date and reference, and read back with its status, totals and lines
		assertEquals(stored.getID(), server.proxy.getBillingMgr().getSpecialOrderID(158, Date.valueOf("2027-03-01").getTime(), "R158"));
		assertEquals("5 Special order 85.0 3", stored.getStatus().getCode() + " " + stored.getStatus().getFactoryDescription() + " " + stored.getInvoiceHeaderShortCut().getTotalAmountExclVAT() + " "
				+ stored.getInvoiceHeaderShortCut().getInvoiceLines().size());

		// opened again by its number; through the line grid a line added, one changed and one deleted, the totals following
		IBillingMgr mgr = server.proxy.getBillingMgr();
		obvatia.bl.delivery.PackingNote opened = mgr.getPackingNoteForSpecialOrder(stored.getID());
		InvoiceHeader shown = opened.getInvoiceHeaderShortCut();
		shown.setCurrency(shown.getCustomer().getCurrency()); // as the form maps its screen
		java.util.function.IntFunction<InvoiceLine> shownOfType = type -> shown.getInvoiceLines().stream()
				.filter(l -> l.getInvoiceLineType().getType() == type).findFirst().get();
		InvoiceLineVarious ironing = new InvoiceLineVarious();
		ironing.setInvoiceLineType(delivery.getInvoiceLineType());
		ironing.setTaxGroup(delivery.getTaxGroup());
		ironing.setDescription("Ironing");
		ironing.setBilledQty(2);
		ironing.setPrice(10);
		ironing.setAmount(20);
		ironing.setDbFlag('I');
		ironing.setInvoiceHeader(shown);
		mgr.createSpecialOrderLine(opened, ironing, false, false);
		String totals = "select TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 158";
		assertEquals("105 112.2", server.query(totals));
		// the form reads the header's new timestamp and totals after each change
		shown.setTimestamp((java.sql.Timestamp) mgr.getInvoiceInfoAfterUpdateOfSpecialOrder(shown.getID()).get(0));
		InvoiceLine coatsLine = (InvoiceLine) mgr.getInvoiceLine(shownOfType.apply(1).getID());
		coatsLine.setInvoiceHeader(shown);
		coatsLine.setDbFlag('U');
		coatsLine.setBilledQty(4);
		coatsLine.setPrice(6);
		coatsLine.setAmount(24);
		mgr.updateSpecialOrderLine(opened, coatsLine, false, false);
		assertEquals("104 111.2 4", server.query(totals) + " " + server.query("select DELIVEREDAMOUNT from PACKINGNOTELINE where PACKINGNOTE_ID = " + stored.getID()));
		shown.setTimestamp((java.sql.Timestamp) mgr.getInvoiceInfoAfterUpdateOfSpecialOrder(shown.getID()).get(0));
		InvoiceLine deliveryLine = shownOfType.apply(15);
		deliveryLine.setInvoiceHeader(shown);
		mgr.deleteSpecialOrderLine(opened, deliveryLine, true);
		assertEquals("1 24, 15 20, 18 1.8", server.query("select INVOICELINETYPE_ID, AMOUNT from INVOICELINE where INVOICEHEADER_ID = " + ih
				+ " order by LINENUMBER"));
		assertEquals("44 45.8 3", server.query(totals) + " " + mgr.getPackingNoteForSpecialOrder(stored.getID()).getInvoiceHeaderShortCut().getInvoiceLines().size());
	}

	/** Printed and cleaned up with both boxes ticked, customers' and clients' test invoices are selected. */
	@Test
	@Order(3)
	void theCustomersAndTheClientsInvoicesArePrintedAndCleanedUpTogether() throws Exception {
		String invoice = "insert into INVOICEHEADER (INVOICEHEADER_ID, STATUS_ID, DOCUMENTTYPE, INVOICENUMBER, INVOICEBUSINESSUNIT_ID, DELTOCUSTOMER_LINK_ID, "
				+ "DELTOCUSTOMERNUMBER, INVOICEDATE) values ";
		StartedServer server = server(List.of(invoice + "(6500, 1, 1, 6500, 1, 65, 650, DATE '2027-02-28')", invoice + "(6501, 1, 1, 6501, 1, 65, 650, "
				+ "DATE '2027-02-28')", "insert into INVOICEHEADERCLIENT (INVOICEHEADER_ID) values (6501)"));
		long date = Date.valueOf("2027-02-28").getTime();
		BusinessUnit bu = (BusinessUnit) server.proxy.getPlantMgr().getBusinessUnitPerSystemUser().get(0);
		assertEquals(2, server.proxy.getBillingMgr().getInvoicesToPrint(new CallbackObject(), 1, -1, -1, 650, 650, -1, -1, date, date, false, false, false,
				true, 0, false, true, true, -1, -1, false, false, false, bu, "PrintInvoices", false, false, false, false).size());
		assertEquals(2, server.proxy.getBillingMgr().countInvoicesToDelete(1, -1, -1, 650, 650, -1, -1, date, -999, false, true, 0, false, true, true, -1, -1));
	}

	@Test
	void theCustomersTaxAndTurnoverGroupsAreListedPerProduct() throws Exception {
		String[] rows = { "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (6, 600, 'Hospital', 'Y')",
				"insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (3, 'TOWEL', 'Y')",
				"insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (4, 'SHEET', 'Y')",
				"insert into TAXGROUP (TAXGROUP_ID, CODE, TAXRATE, ACTIVE) values (8, 'HIGH', 21, 'Y')",
				"insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, ACTIVE) values (5, 'RENTAL', 'Y')",
				// the towel's rent is taxed high and turned over as rental; the sheet has no definition
				"insert into CUSTOMERPRODUCTTAXDEF (TAXGROUP_ID, CUSTOMER_ID, PRODUCT_ID, TYPE) values (8, 6, 3, 1)",
				"insert into CUSTOMERPRODUCTTOGDEF (CUSTOMER_ID, PRODUCT_ID, TYPE, TURNOVERGROUP_ID) values (6, 3, 1, 5)" };
		withBillingMgr("taxdef", rows, mgr -> {
			ArrayList<?> defs = mgr.getAllCustomerProductTaxTurnoverDefs(6, 0);
			assertEquals(1, defs.size());
			CustomerProductTaxTurnoverDef def = (CustomerProductTaxTurnoverDef) defs.get(0);
			assertEquals("TOWEL", def.getProduct().getCode());
			assertEquals("HIGH", def.getRentTax().getCode());
			assertEquals(null, def.getWashTax());
			CustomerProductTogDef tog = (CustomerProductTogDef) def.getTurnoverGroups(1).get(0);
			assertEquals(1, tog.getType());
			assertEquals("RENTAL", tog.getTurnoverGroup().getCode());
			assertEquals(0, mgr.getAllCustomerProductTaxTurnoverDefs(6, 4).size());
		});
	}

	/**
	 * A statement printed with the invoices that its lines name (from the print invoice date on) and the last payment of its
	 * customer, as the statement forms ask the billing manager for them.
	 */
	@Test
	void aStatementIsPrintedWithItsInvoicesAndTheLastPayment() throws Exception {
		String[] rows = { "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (6, 600, 'Hospital', 'Y')",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, DOCUMENTTYPE, INVOICENUMBER, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, INVOICEDATE) "
						+ "values (70, 2, 7001, 6, 6, DATE '2027-01-31')",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, DOCUMENTTYPE, INVOICENUMBER, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, INVOICEDATE) "
						+ "values (71, 1, 7101, 6, 6, DATE '2027-01-10')",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, DOCUMENTTYPE, INVOICENUMBER, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, INVOICEDATE) "
						+ "values (72, 1, 7102, 6, 6, DATE '2026-12-10')",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT, INVOICEHEADER_ID) "
						+ "values (80, 6, 1, 'D', 40, 71)",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT, INVOICEHEADER_ID) "
						+ "values (81, 6, 1, 'D', 60, 72)",
				// two payments: the later one is the last
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT, REMITIDENTIFICATION, "
						+ "ARTRANSACTIONDATE) values (82, 6, 5, 'C', 25, 'R-1', DATE '2027-01-05')",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT, REMITIDENTIFICATION, "
						+ "ARTRANSACTIONDATE) values (83, 6, 5, 'C', 35, 'R-2', DATE '2027-01-20')",
				"insert into STATEMENTLINE (STATEMENTLINE_ID, INVOICEHEADER_ID, ARTRANSACTION_ID, DEBITCREDIT, AMOUNT) values (90, 70, 80, 'D', 40)",
				"insert into STATEMENTLINE (STATEMENTLINE_ID, INVOICEHEADER_ID, ARTRANSACTION_ID, DEBITCREDIT, AMOUNT) values (91, 70, 81, 'D', 60)" };
		withBillingMgr("statement", rows, mgr -> {
			assertEquals("[7101, 7102]", mgr.getInvoicesForStatement(70, null).stream().map(ih -> ((InvoiceHeader) ih).getInvoiceNumber())
					.collect(Collectors.toList()).toString());
			assertEquals("[7101]", mgr.getInvoicesForStatement(70, Date.valueOf("2027-01-01")).stream()
					.map(ih -> ((InvoiceHeader) ih).getInvoiceNumber()).collect(Collectors.toList()).toString());
			assertEquals("[35.0, R-2, 2027-01-20]", mgr.getLastPaymentInfoFromNr(7001).toString());
			assertEquals("[]", mgr.getLastPaymentInfoFromNr(7101).toString());
		});
	}

	/**
	 * The permanent stop change of a route assistant's transaction: the form shows the transaction's customer, stop, delivery
	 * address, plant and route, and the route's stops that are active on the chosen date, each at its delivery address.
	 */
	@Test
	void aPermanentStopChangeShowsTheTransactionAndTheRoutesStops() throws Exception {
		String[] rows = { "insert into ADDRESS (ADDRESS_ID, STREET, CITY, ZIPCODE) values (3, 'Dock 4', 'Harbour', '1000')",
				"insert into ADDRESS (ADDRESS_ID, STREET, CITY, ZIPCODE) values (2, 'Main 1', 'Springfield', '2000')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, VISITADDRESS_ID) values (6, 600, 'Hospital', 'Y', 2)",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DELIVERYADDRESS_ID) values (8, 6, 'DOCK', 3)",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID) values (25, 8, 'Harbour', 1)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, PLANT_ID) values (905, 25, DATE '2027-01-11', 1)",
				"insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, DELIVERYPOINT_ID, STATUS) values (3, 4, 905, 6, 8, 0)",
				"insert into ROUTEASSISTANTTRANSACTION (ROUTEASSISTANTTRANSACTION_ID, BUSINESSUNIT_ID, CUSTOMERLINK_ID, ROUTECONTROL_ID, STOP_ID, "
						+ "NEWSTOPNUMBER) values (40, 1, 6, 905, 3, 7)",
				// the route's stops: at the delivery point, at the customer's visit address, and one that ended before the date
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, STOPNUMBER, CUSTOMER_ID, DELIVERYPOINT_ID) values (50, 25, 4, 6, 8)",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, STOPNUMBER, CUSTOMER_ID) values (51, 25, 9, 6)",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, STOPNUMBER, CUSTOMER_ID, DATEINACTIVE) values (52, 25, 2, 6, DATE '2027-01-01')" };
		withBillingMgr("stopchange", rows, mgr -> {
			RouteAssistantTransaction rat = mgr.loadRATforPermanentStopChange(40);
			assertEquals("600 Hospital 4 Dock 4 Harbour 1000 MAIN 8 Harbour 7", rat.getCustomerLink().getCustomerNumber() + " " + rat.getCustomerLink().getName()
					+ " " + rat.getStop().getStopNumber() + " " + rat.getStop().getDeliveryPoint().getDeliveryAddress().getStreet() + " "
					+ rat.getStop().getDeliveryPoint().getDeliveryAddress().getCity() + " " + rat.getStop().getDeliveryPoint().getDeliveryAddress().getZipCode()
					+ " " + rat.getBusinessUnit().getPlant().getCode() + " " + rat.getRouteControl().getRoute().getRouteNumber() + " "
					+ rat.getRouteControl().getRoute().getDescription() + " " + rat.getNewStopNumber());
			assertEquals("4 600 Dock 4;9 600 Main 1;", ((ArrayList<RouteStop>) mgr.getRouteStops(25, Date.valueOf("2027-01-11").getTime())).stream()
					.map(rs -> rs.getStopNumber() + " " + rs.getCustomer().getNumber() + " "
							+ rs.getDeliveryPoint().getDeliveryAddress().getStreet() + ";").collect(Collectors.joining()));
		});
	}

	/**
	 * The route check-in asks whether contract transactions (types 500 to 507) of the route controls are still open: waiting for their
	 * approval, or approved and not processed; rejected, processed and other transactions are not.
	 */
	@Test
	void theCheckInFindsTheOpenContractTransactions() throws Exception {
		String row = "insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, ROUTETRANSACTIONTYPE_ID, APPROVALSTATUS, PROCESSSTATUS) values ";
		String[] rows = { row + "(1, 905, 500, 1, 2)", row + "(2, 905, 505, 2, 0)", row + "(3, 905, 300, 0, 0)", row + "(4, 906, 504, 1, 0)",
				row + "(5, 907, 507, 0, 0)" };
		withBillingMgr("checkin", rows, mgr -> {
			assertEquals(false, mgr.existOpenTransactionsForContract(List.of(905L)));
			assertEquals(true, mgr.existOpenTransactionsForContract(List.of(905L, 906L)));
			assertEquals(true, mgr.existOpenTransactionsForContract(List.of(907L)));
		});
	}

	/**
	 * The check-in's orders tab: the route control's transactions of the types of category 2 are counted (those that wait for a manual
	 * approval, for the approve-all button) and keep the settle button off while pending; the check-in delivery screen gives a contract
	 * adjustment's approval and reason to the others of its type and department on the route control.
	 */
	@Test
	void theCheckInCountsTheOrdersOfACategoryAndTakesTheDepartmentsAdjustmentsAlong() throws Exception {
		String type = "insert into ROUTETRANSACTIONTYPE (ROUTETRANSACTIONTYPE_ID, APPROVEMANUALLY_YN, ROUTETRANSACTIONCATEGORY_ID) values ";
		String row = "insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, ROUTETRANSACTIONTYPE_ID, APPROVALSTATUS, PROCESSSTATUS, CUSTOMERLINK_ID) values ";
		String[] rows = { type + "(310, 'Y', 2)", type + "(302, 'N', 2)", type + "(500, 'Y', 3)", row + "(1, 905, 310, 0, 0, 6)",
				row + "(2, 905, 302, 1, 2, 6)", row + "(3, 905, 302, 1, 0, 6)", row + "(4, 906, 310, 0, 0, 6)", row + "(5, 905, 500, 0, 0, 8)",
				row + "(6, 905, 500, 0, 0, 8)", row + "(7, 905, 500, 0, 0, 9)", "insert into REASONCODE (REASONCODE_ID, CODE) values (70, 'LATE')" };
		withBillingMgr("categories", rows, mgr -> {
			assertEquals("1 3 2", mgr.countRouteTransPerCategory(905, 2, true) + " " + mgr.countRouteTransPerCategory(905, 2, false) + " "
					+ mgr.hasOrdersPending(905, 2));
			assertEquals("0 3", mgr.hasOrdersPending(907, 2) + " " + mgr.countRouteTransPerCategory(905, 3, true));
			RouteTransaction adjustment = mgr.genericLoadInfo(5, RouteTransaction.class);
			adjustment.setApprovalStatus(2);
			adjustment.setReasonCode(new obvatia.bl.garment.ReasonCode(70));
			Main.getBean(obvatia.bl.contract.ContractMgr.class).updateContractAdjustmentsTransactionsForCheckInDeliveryScreen(adjustment);
			assertEquals("[5 2 70, 6 2 70, 7 0 null]", obvatia.dal.SqlHelper.rows("select ROUTETRANSACTION_ID, APPROVALSTATUS, REASONCODE_ID from ROUTETRANSACTION"
					+ " where ROUTETRANSACTIONTYPE_ID = 500 order by 1").stream().map(r -> r[0] + " " + r[1] + " " + r[2]).collect(Collectors.toList()).toString());
		});
	}

	/**
	 * The bag tags of the stops: a sorted bag tag's soil count sorts its stop (3) once all its bags are sorted; quitting the unloading
	 * scan of a day's pick-ups unloads their stops (3, or 2 while a bag is still to unload); a completed soil count (its stops' part, as
	 * the soil count processing ends it) starts the soil count of the open stops of its distribution point's customer.
	 */
	@Test
	void theStopsFollowTheirBagTagsAndSoilCounts() throws Exception {
		String bag = "insert into BAGTAG (BAGTAG_ID, STOP_ID, PICKUPSTOP_ID, PICKUPDATE, WORKSTATION_ID, UNLOADEDDATE, SORTEDDATE) values ";
		String stop = "insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STATUS, SORTINGSTATUS, UNLOADINGSTATUS) values ";
		String[] rows = { "insert into ROUTECONTROL (ROUTECONTROL_ID, DRIVINGDATE, PLANT_ID) values (905, DATE '2027-01-11', 1)", stop + "(1, 1, 905, 6, 0, 1, 1)",
				stop + "(2, 2, 905, 7, 0, 1, 1)", stop + "(3, 3, 905, 6, 5, 1, 1)", bag + "(10, 1, 1, DATE '2027-01-11', 4, SYSDATE, null)",
				bag + "(11, 2, 2, DATE '2027-01-11', 4, SYSDATE, SYSDATE)", bag + "(12, 2, 2, DATE '2027-01-11', 4, null, null)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (30, 6)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (31, 30)" };
		withBillingMgr("bagtags", rows, mgr -> {
			SoilCount count = new SoilCount();
			count.setBagTag(new obvatia.bl.delivery.BagTag(12));
			count.setAllSoilLines(new ArrayList());
			mgr.updateSoilCountLinesForTsBagTag(count, 7);
			Main.getBean(obvatia.bl.scan.ScanMgr.class).quitScanBagTag(Date.valueOf("2027-01-11").getTime(), 4);
			Main.getBean(obvatia.dal.billing.IPDStop.class).updateStopsForCompleteSoilCount(31);
			assertEquals("[1 1 3 true, 2 3 2 false, 3 1 1 false]", obvatia.dal.SqlHelper.rows("select STOP_ID, SORTINGSTATUS, UNLOADINGSTATUS,"
					+ " SOILCOUNTSTARTDATE from STOP order by 1").stream().map(r -> r[0] + " " + r[1] + " " + r[2] + " " + (r[3] != null))
					.collect(Collectors.toList()).toString());
		});
	}

	/** The PDS export of a route control: its stops of a route stop, with the customer and the delivery point that their header records write. */
	@Test
	void theRouteControlsStopsAreExportedToPDS() throws Exception {
		String[] rows = { "insert into ADDRESS (ADDRESS_ID, STREET, CITY, ZIPCODE) values (2, 'Main 1', 'Springfield', '2000')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, VISITADDRESS_ID) values (6, 600, 'Hospital', 'Y', 2)",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE) values (8, 6, 'DOCK')",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, STOPNUMBER, CUSTOMER_ID, DELIVERYPOINT_ID, STOPTYPE) values (50, 25, 4, 6, 8, 2)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, DRIVINGDATE, PLANT_ID) values (905, DATE '2027-01-11', 1)",
				"insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, ROUTESTOP_ID, STATUS) values (3, 4, 905, 6, 50, 0)",
				"insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STATUS) values (4, 5, 905, 6, 0)" };
		withBillingMgr("pds", rows, mgr -> {
			ArrayList<?> stops = Main.getBean(obvatia.dal.billing.IPDStop.class).getStopDeliveryNotesForExportPDS(new RouteControl(905));
			assertEquals("[3 600 Hospital Springfield 50 2 DOCK]", stops.stream().map(o -> (Stop) o).map(st -> st.getID() + " " + st.getCustomer().getNumber()
					+ " " + st.getCustomer().getName() + " " + st.getCustomer().getVisitAddress().getCity() + " " + st.getRouteStop().getID() + " "
					+ st.getRouteStop().getStopType() + " " + st.getRouteStop().getDeliveryPoint().getCode()).collect(Collectors.toList()).toString());
		});
	}

	/**
	 * The special charges that the forms offer and that an invoice line takes: those of a product group and finishing method, all for
	 * a client invoice category, those with a price of the customer under special charge control, and the customer's own charges
	 * (frequency 10) of a weighing category; those of an invoice line type.
	 */
	@Test
	void theSpecialChargesOfTheirGroupsAreOffered() throws Exception {
		String charge = "insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FREQUENCY) values ";
		String[] rows = { charge + "(1, 'PG', 1)", charge + "(2, 'FM', 1)", charge + "(3, 'OWN', 10)", charge + "(4, 'OTHER', 10)",
				"insert into PRODUCTGROUPCHARGE (PRODUCTGROUP_ID, SPECIALCHARGE_ID) values (11, 1)",
				"insert into FINISHINGMETHODCHARGE (FINISHINGMETHOD_ID, SPECIALCHARGE_ID) values (12, 2)",
				"insert into CUSTOMERSPECIALCHARGEPRICE (CUSTOMERSPECIALCHARGEPRICE_ID, SPECIALCHARGE_ID, CUSTOMER_ID, PRICE) values (1, 3, 6, 5)",
				"insert into WEIGHINGCATEGORYCHARGE (WEIGHINGCATEGORY_ID, SPECIALCHARGE_ID) values (13, 3)",
				"insert into WEIGHINGCATEGORYCHARGE (WEIGHINGCATEGORY_ID, SPECIALCHARGE_ID) values (13, 4)",
				"insert into CUSTOMERSPECIALCHARGE (CUSTOMER_ID, SPECIALCHARGE_ID) values (6, 3)",
				"insert into INVOICELINETYPECHARGE (INVOICELINETYPE_ID, SPECIALCHARGE_ID) values (21, 2)", "update SPECIALCHARGE set FIXEDAMOUNT = 'N'" };
		withBillingMgr("specialcharges", rows, mgr -> {
			java.util.function.Function<List<?>, String> codes = l -> l.stream().map(c -> ((SpecialCharge) c).getCode()).collect(Collectors.joining(","));
			assertEquals("FM,PG", codes.apply(mgr.getAllPGFMSpecialCharges(11, 12)));
			assertEquals("PG", codes.apply(mgr.getAllPGFMSpecialCharges(11, 99)));
			assertEquals("FM,OTHER,OWN,PG", codes.apply(mgr.getAllSpecialChargesForClientInvoiceCategory()));
			assertEquals("OWN", codes.apply(mgr.getAllSpecialChargesForSpecialChargeControl(6)));
			assertEquals("OWN", codes.apply(Main.getBean(obvatia.dal.billing.IPDWCPCSpecialCharge.class).loadSpecialChargesPerCsutomerWeghingCategory(13, 6)));
			// a line type loads with its charges (not of a fixed amount)
			assertEquals("FM", codes.apply(mgr.genericLoad(21, InvoiceLineType.class).getSpecialCharges()));
		});
	}

	/** The special charges chosen for a weighing category and for an invoice line type in their forms are kept with them. */
	@Test
	void theSpecialChargesChosenForAWeighingCategoryAndAnInvoiceLineTypeAreKept() throws Exception {
		String[] rows = { "insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FREQUENCY, FIXEDAMOUNT) values (1, 'FUEL', 3, 'N')",
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (13, 'KG', 'Y', 1, CURRENT_TIMESTAMP)" };
		withBillingMgr("chosencharges", rows, mgr -> {
			obvatia.bl.product.WeighingCategory category = mgr.genericLoad(13, obvatia.bl.product.WeighingCategory.class);
			InvoiceLineType lineType = mgr.genericLoad(21, InvoiceLineType.class);
			for (ISpecialCharge holder : new ISpecialCharge[] { category, lineType }) {
				SpecialCharge fuel = mgr.genericLoad(1, SpecialCharge.class);
				fuel.setDbFlag('I');
				holder.getSpecialCharges().add(fuel);
				mgr.genericUpdate((obvatia.bl.PersistentObject) holder);
			}
			assertEquals("FUEL", ((SpecialCharge) mgr.genericLoad(13, obvatia.bl.product.WeighingCategory.class).getSpecialCharges().get(0)).getCode());
			assertEquals("FUEL", ((SpecialCharge) mgr.genericLoad(21, InvoiceLineType.class).getSpecialCharges().get(0)).getCode());
		});
	}

	/**
	 * A customer's special charge opened again from the customer's special charges and changed there (its business unit), as
	 * JCustomerSpecialCharge loads and stores it; a special order line takes the customer's charge, or the special charge itself
	 * for a customer without it.
	 */
	@Test
	void aCustomersSpecialChargeIsOpenedAgainAndChanged() throws Exception {
		String[] rows = { "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (6, 600, 'Hospital', 'Y')",
				"insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FREQUENCY, FIXEDAMOUNT) values (3, 'FUEL', 2, 'Y')",
				"insert into CUSTOMERSPECIALCHARGE (CUSTOMER_ID, SPECIALCHARGE_ID, BUSINESSUNIT_ID, DATEACTIVE) values (6, 3, 1, DATE '2027-01-01')" };
		withBillingMgr("customercharge", rows, mgr -> {
			CustomerSpecialCharge charge = (CustomerSpecialCharge) mgr.getCustomerSpecialCharge(6, 3);
			assertEquals("FUEL 2 true 1 2027-01-01", charge.getCode() + " " + charge.getFrequency() + " " + charge.isFixedAmount() + " "
					+ charge.getBusinessUnit().getID() + " " + charge.getDateActive());
			charge.setBusinessUnit(null);
			mgr.genericUpdate(charge);
			assertEquals(null, ((CustomerSpecialCharge) mgr.getCustomerSpecialCharge(6, 3)).getBusinessUnit());
			assertEquals(CustomerSpecialCharge.class, mgr.getCustomerSpecialChargeORSpecialCharge(6, 3).getClass());
			assertEquals(SpecialCharge.class, mgr.getCustomerSpecialChargeORSpecialCharge(7, 3).getClass());
		});
	}

	/**
	 * A special charge keeps the amounts entered in its form (JSpecialCharge: the old one and the new one from its start date), which a
	 * special order line takes as the active amount of the charge or of the customer's; a customer's special charge keeps its own tax
	 * group (JCustomerSpecialChargeTax), also when opened again and changed in JCustomerSpecialCharge.
	 */
	@Test
	void aSpecialChargeKeepsItsAmountsAndACustomersChargeItsTaxGroup() throws Exception {
		String[] rows = { "insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FREQUENCY, FIXEDAMOUNT) values (3, 'FUEL', 2, 'Y')",
				"insert into CUSTOMERSPECIALCHARGE (CUSTOMER_ID, SPECIALCHARGE_ID, BUSINESSUNIT_ID) values (6, 3, 1)" };
		withBillingMgr("chargeamounts", rows, mgr -> {
			SpecialCharge fuel = (SpecialCharge) mgr.genericLoad(3, SpecialCharge.class);
			fuel.setOldAmount(2);
			fuel.setNewAmount(2.5);
			fuel.setStartDate(Date.valueOf("2027-01-01"));
			mgr.genericUpdate(fuel);
			assertEquals(2.5, ((SpecialCharge) mgr.getCustomerSpecialChargeORSpecialCharge(7, 3)).getActiveAmount(Date.valueOf("2027-02-01")));
			assertEquals(2.0, ((SpecialCharge) mgr.getCustomerSpecialChargeORSpecialCharge(6, 3)).getActiveAmount(Date.valueOf("2026-12-01")));
			CustomerSpecialCharge charge = (CustomerSpecialCharge) mgr.getCustomerSpecialCharge(6, 3);
			charge.setSpecialChargeTaxGroup(new TaxGroup(4));
			mgr.genericUpdate(charge);
			charge = (CustomerSpecialCharge) mgr.getCustomerSpecialCharge(6, 3);
			charge.setBusinessUnit(null);
			mgr.genericUpdate(charge);
			assertEquals(4L, obvatia.dal.SqlHelper.queryLong(-1, "select TAXGROUP_ID from CUSTOMERSPECIALCHARGE"));
			assertEquals(4L, ((CustomerSpecialCharge) mgr.getCustomerSpecialCharge(6, 3)).getTaxGroup().getID());
		});
	}

	/**
	 * A special charge keeps what JSpecialCharge enters besides its amounts: its minimum and maximum, whether it counts towards the
	 * invoice minimum and is added to new customers (as JCustomerAction asks for it), its tax group and its invoice line types; a
	 * customer's special charge keeps its turnover groups with their percentages (JCustomerSpecialChargeTax), and the customer's tax
	 * list shows the code of the charge's own tax group.
	 */
	@Test
	void aSpecialChargeKeepsItsLimitsTaxAndLineTypesAndACustomersChargeItsTurnoverGroups() throws Exception {
		String[] rows = { "update COUNTRY set DEFINETAX = 'Y' where COUNTRY_ID = 1",
				"insert into TAXGROUP (TAXGROUP_ID, CODE, TAXRATE, ACTIVE, COUNTRY_ID) values (8, 'HIGH', 21, 'Y', 1)",
				"insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, ACTIVE) values (5, 'RENTAL', 'Y')",
				"insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FREQUENCY, FIXEDAMOUNT) values (3, 'FUEL', 3, 'N')",
				"insert into CUSTOMERSPECIALCHARGE (CUSTOMER_ID, SPECIALCHARGE_ID, TAXGROUP_ID) values (6, 3, 8)" };
		withBillingMgr("chargelimits", rows, mgr -> {
			SpecialCharge fuel = (SpecialCharge) mgr.genericLoad(3, SpecialCharge.class);
			fuel.setHasMinim(true);
			fuel.setMinimumAmount(5);
			fuel.setHasMaxim(true);
			fuel.setMaximumAmount(50);
			fuel.setIncludeInInvoiceMinimum(true);
			fuel.setAutoAddToNewCustomer(true);
			fuel.setTaxGroup((TaxGroup) mgr.genericLoad(8, TaxGroup.class));
			fuel.setInvoiceLineTypes(new ArrayList<>(List.of(new InvoiceLineType(2))));
			mgr.genericUpdate(fuel);
			fuel = (SpecialCharge) mgr.genericLoad(3, SpecialCharge.class);
			assertEquals("true 5.0 true 50.0 true HIGH 2", fuel.isHasMinim() + " " + fuel.getMinimumAmount() + " " + fuel.isHasMaxim() + " "
					+ fuel.getMaximumAmount() + " " + fuel.isIncludeInInvoiceMinimum() + " " + fuel.getTaxGroup().getCode() + " "
					+ ((InvoiceLineType) fuel.getInvoiceLineTypes().get(0)).getType());
			obvatia.util.SelectionCriteria autoAdd = new obvatia.util.SelectionCriteria();
			autoAdd.addCondition("autoAddToNewCustomer", 1, "Y", 9);
			assertEquals(1, mgr.genericGetAll(autoAdd, SpecialCharge.class).size());
			CustomerSpecialCharge charge = (CustomerSpecialCharge) mgr.getCustomerSpecialChargeAndTaxes(6, 3);
			CustomerSpecialChargeTogDef rental = new CustomerSpecialChargeTogDef();
			rental.setTurnoverGroup(new TurnoverGroup(5));
			rental.setPercentage(100);
			rental.setDbFlag('I');
			charge.getAllTurnoverGroups().add(rental);
			mgr.genericUpdate(charge);
			charge = (CustomerSpecialCharge) mgr.getAllCustomerSpecialChargesTaxes(6).get(0);
			CustomerSpecialChargeTogDef def = (CustomerSpecialChargeTogDef) charge.getAllTurnoverGroups().get(0);
			assertEquals("HIGH RENTAL 100.0", charge.getTaxGroup().getCode() + " " + def.getTurnoverGroup().getCode() + " " + def.getPercentage());
			assertEquals(1, ((CustomerSpecialCharge) mgr.getCustomerSpecialChargeAndTaxes(6, 3)).getAllTurnoverGroups().size());
		});
	}

	/**
	 * The handheld's uploaded transactions: a garment transaction (300) of a stop joins the master that the route control already holds
	 * for it; a new contact person (214) is created and the replacement (216) that names it by the handheld's number gets its ID.
	 */
	@Test
	void theHandheldsTransactionsAreLinkedToTheirMasterAndNewPerson() throws Exception {
		String row = "insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, ROUTETRANSACTIONTYPE_ID, STOP_ID, CUSTOMERLINK_ID, NUMBERVALUE1,"
				+ " NUMBERVALUE3, NUMBERVALUE7, STRINGVALUE1, PROCESSSTATUS, DEVICETRANSACTION_ID, MASTERROUTETRANSACTION_ID, TIMESTAMP) values ";
		String[] rows = { "insert into ROUTETRANSACTIONTYPE (ROUTETRANSACTIONTYPE_ID, APPROVEMANUALLY_YN) values (300, 'N')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (6, 600, 'Hospital', 'Y')",
				"insert into CONTACTPERSONFUNCTION (CONTACTPERSONFUNCTION_ID, CODE) values (2, 'BUYER')",
				row + "(901, 905, 300, 3, null, 0, 0, 2, null, 0, 0, 901, SYSTIMESTAMP)",
				row + "(902, 905, 214, null, 6, 0, 2, 0, 'Ann', 0, 77, null, SYSTIMESTAMP)", row + "(903, 905, 216, null, 6, 40, 77, 0, null, 0, 78, null, SYSTIMESTAMP)" };
		withBillingMgr("handheld", rows, mgr -> {
			obvatia.dto.ra.TransactionDTO garment = transaction("type", 300, "routeID", 905L, "stopDtoID", 3L, "stopID", 3L, "long7", 2L);
			obvatia.bl.webservices.ra.RouteAssistantMobileWS ws = Main.getBean(obvatia.bl.webservices.ra.RouteAssistantMobileWS.class);
			ws.processAllGarmentTransactions(List.of(garment));
			assertEquals(901L, obvatia.dal.SqlHelper.queryLong(-1, "select MASTERROUTETRANSACTION_ID from ROUTETRANSACTION where ROUTETRANSACTIONTYPE_ID = 300"
					+ " and ROUTETRANSACTION_ID <> 901"));
			java.lang.reflect.Method newPersons = obvatia.bl.webservices.ra.RouteAssistantMobileWS.class.getDeclaredMethod("processNewContactPersonTransactions",
					List.class);
			newPersons.setAccessible(true);
			newPersons.invoke(ws, List.of(transaction("routeID", 905L)));
			long person = obvatia.dal.SqlHelper.queryLong(-1, "select CONTACTPERSON_ID from CONTACTPERSON where NAME = 'Ann'");
			assertEquals(person + " " + person, obvatia.dal.SqlHelper.queryLong(-1, "select NUMBERVALUE1 from ROUTETRANSACTION where ROUTETRANSACTION_ID = 902")
					+ " " + obvatia.dal.SqlHelper.queryLong(-1, "select NUMBERVALUE3 from ROUTETRANSACTION where ROUTETRANSACTION_ID = 903"));
		});
	}

	/**
	 * The route returns: the garments that the driver scanned and brought back (804) are counted, those still to take in per product; the
	 * ones the returns scan marks are counted as processed and listed with their product, size and, when shown, the route's code.
	 */
	@Test
	void theRouteReturnsAreCountedPerProductAndListedOnceTakenIn() throws Exception {
		String row = "insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, ROUTETRANSACTIONTYPE_ID, STRINGVALUE1) values ";
		String[] rows = { "insert into ROUTE (ROUTE_ID, ROUTECODE) values (4, 'R4')", "insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID) values (905, 4)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (7, 'COAT')", "insert into PRODUCT (PRODUCT_ID, CODE) values (8, 'VEST')",
				"insert into PRODUCT_DESC (PRODUCT_ID, DESCRIPTION, LANGUAGE_ID) values (7, 'Coat', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (3, 'XL')",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID) values (1, 'A1', 7, 3)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID) values (2, 'A2', 7, 3)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID) values (3, 'B1', 8, 3)",
				row + "(1, 905, 804, 'A1')", row + "(2, 905, 804, 'A2')", row + "(3, 905, 804, 'B1')", row + "(4, 905, 803, 'B2')", row + "(5, 906, 804, 'C1')" };
		withBillingMgr("routereturns", rows, mgr -> {
			mgr.updateRouteTransactionForRouteReturns(2, 1);
			assertEquals("3 1 [7 1 COAT, 8 1 VEST]", mgr.getNumberOfItemsScannedForReturn(905) + " " + mgr.getNumberOfItemsProcessedForRouteReturns(905) + " "
					+ mgr.getDisplayedToScanProductsForRouteReturns(905).stream().map(d -> d.getID() + " " + d.getNumber() + " " + d.getName())
							.collect(Collectors.toList()));
			obvatia.bl.scan.ScanMgr scanMgr = Main.getBean(obvatia.bl.scan.ScanMgr.class);
			assertEquals("A2 COAT Coat XL R4 null", scanMgr.getItemsReturned(905, 1, true).stream().map(d -> d.getIdCode() + " " + d.getProductCode() + " "
					+ d.getProductDescription() + " " + d.getSizeCode() + " " + d.getRouteCode()).collect(Collectors.joining()) + " "
					+ scanMgr.getItemsReturned(905, 1, false).get(0).getRouteCode());
		});
	}

	/** a transaction of the handheld with the fields (name, value, ...), as the web service's message fills them */
	private static obvatia.dto.ra.TransactionDTO transaction(Object... fields) throws Exception {
		obvatia.dto.ra.TransactionDTO dto = new obvatia.dto.ra.TransactionDTO();
		for (int i = 0; i < fields.length; i += 2) {
			java.lang.reflect.Field field = obvatia.dto.ra.TransactionDTO.class.getDeclaredField((String) fields[i]);
			field.setAccessible(true);
			field.set(dto, fields[i + 1]);
		}
		return dto;
	}

	/** the rows of a customer with an invoice address and EDI information, its finalized invoice 7001 and an invoice not finalized */
	private static List<String> invoiceRows(Path folder) {
		List<String> rows = new ArrayList<String>();
		for (String setting : new String[] { "EXPDIRCSV", "FINEXPORTDIRECTORY", "FINIMPORTDIRECTORY", "EXPDIREDIFAKT", "EXPDIRAXAPTA" })
			rows.add("merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('" + setting + "', 1, 'LOGIN', '"
					+ folder.resolve(setting).toString().replace("'", "''") + "', 'S')");
		rows.add("insert into ADDRESS (ADDRESS_ID, STREET, CITY, ZIPCODE) values (3, 'Dock 4', 'Harbour', '1000')");
		rows.add("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, INVOICEADDRESS_ID, DEFAULTBUSINESSUNIT_ID, MASTERACCOUNT_ID) values (6, 600, 'Hospital', 'Y', 3, 1, 5)");
		rows.add("insert into CUSTOMEREDIINFO (CUSTOMER_ID, EDIMETHOD) values (6, 1)");
		String invoice = "insert into INVOICEHEADER (INVOICEHEADER_ID, STATUS_ID, INVOICENUMBER, INVOICEBUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, DELTOCUSTOMERNUMBER, "
				+ "DELTOCUSTOMERNAME, INVOICEDATE, TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT) values ";
		rows.add(invoice + "(70, 2, 7001, 1, 6, 6, 600, 'Hospital', DATE '2027-01-31', 100, 121)");
		rows.add(invoice + "(71, 1, 7002, 1, 6, 6, 600, 'Hospital', DATE '2027-01-31', 50, 60.5)");
		rows.add("insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANT_ID) values (900, 1)");
		rows.add("insert into ABSLOGPROCESSJOBPART (ABSLOGPROCESSJOBPART_ID, ABSLOGPROCESSJOB_ID) values (900, 900)");
		return rows;
	}

	/** the lines of the one file PREFIX_MAIN_*.txt of the setting's folder, which is then deleted */
	private static List<String> exported(Path folder, String setting, String prefix) throws Exception {
		try (java.util.stream.Stream<Path> files = java.nio.file.Files.list(folder.resolve(setting))) {
			Path file = files.filter(f -> f.getFileName().toString().startsWith(prefix + "_MAIN_")).findFirst().get();
			List<String> lines = java.nio.file.Files.readAllLines(file);
			java.nio.file.Files.delete(file);
			return lines;
		}
	}

	/**
	 * The finalized invoices go to the outside systems whose layouts nothing defines, each once, as the billing manager runs the
	 * exports: customer and invoice data (the form's customer export, then the invoice export in its log job) and OIOUBL (the
	 * EDI-FAKT OIO dialog's run, logged in a part of a job of the plant) and the postings sent to Axapta again; Avenance (the invoices of a master account).
	 */
	@Test
	void theFinalizedInvoicesAreExportedOnceToTheOutsideSystems() throws Exception {
		Path folder = install.resolve("exports");
		String invoice = "7001;2027-01-31;600;Hospital;100;121";
		withBillingMgr("exports", invoiceRows(folder).toArray(new String[0]), mgr -> {
			long from = Date.valueOf("2027-01-01").getTime(), to = Date.valueOf("2027-12-31").getTime();
			long job = mgr.exportCustomerData(1, true, null, null, 0, 999999999999L, from, to);
			assertEquals(List.of("CUSTOMERNUMBER;NAME;STREET;ZIPCODE;CITY;PHONENO", "600;Hospital;Dock 4;1000;Harbour;"), exported(folder, "EXPDIRCSV", "CUSTOMERDATA"));
			mgr.exportInvoiceData(true, null, null, 0, 999999999999L, from, to, job);
			assertEquals(List.of(InvoiceExportFile.HEADER, invoice), exported(folder, "EXPDIRCSV", "INVOICEDATA"));
			mgr.exportInvoiceData(true, "MAIN", "MAIN", 0, 999999999999L, from, to, job);
			assertEquals(List.of(InvoiceExportFile.HEADER), exported(folder, "EXPDIRCSV", "INVOICEDATA"));
			EDIFaktSystem edi = Main.getBean(EDIFaktSystem.class);
			edi.exportInvoicesToEDIFaktOIO(null, null, 0, null, null, -1, -1, 0, 0, 0, 0, null, null, 900);
			assertEquals(List.of(InvoiceExportFile.HEADER, invoice), exported(folder, "EXPDIREDIFAKT", "OIOUBL"));
			edi.exportInvoicesToEDIFaktOIO(null, null, 0, null, null, -1, -1, 0, 0, 0, 0, null, null, 900);
			assertEquals(List.of(InvoiceExportFile.HEADER), exported(folder, "EXPDIREDIFAKT", "OIOUBL"));
			mgr.resendPostingsToAxapta(null, 0, 0, from, to, true);
			assertEquals(List.of(InvoiceExportFile.HEADER, invoice), exported(folder, "EXPDIRAXAPTA", "AXAPTAINV_7001"));
			java.io.ByteArrayOutputStream avenance = new java.io.ByteArrayOutputStream();
			Main.getBean(ExportInvoicesToAvenance.class).exportToAvenance(new obvatia.util.ProxyCallbackProgressListener(), new java.io.OutputStreamWriter(avenance),
					new java.io.OutputStreamWriter(new java.io.ByteArrayOutputStream()), new obvatia.bl.customer.Customer(5), new Date(from), new Date(to));
			assertEquals("000004611|000001900|656012463|", java.util.Arrays.stream(avenance.toString().split("\r\n")).map(r -> r.substring(0, 9)
					+ (r.contains("7001") && r.contains("Main plant") ? "|" : "?")).collect(Collectors.joining()));
		});
	}

	/**
	 * The EDI-FAKT OIO dialog exports the finalized invoices of its dates and bill-to customers to OIOUBL, the scheduled process (57)
	 * those of its plant.
	 */
	@Test
	void theOIOUBLExportTakesTheDialogsSelectionAndThePlantOfTheProcess() throws Exception {
		Path folder = install.resolve("oioubl");
		List<String> rows = invoiceRows(folder);
		rows.add("insert into INVOICEHEADER (INVOICEHEADER_ID, STATUS_ID, INVOICENUMBER, INVOICEBUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, "
				+ "DELTOCUSTOMERNUMBER, DELTOCUSTOMERNAME, INVOICEDATE, TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT) values (72, 2, 7003, 1, 6, 6, 600, 'Hospital', "
				+ "DATE '2027-02-15', 10, 12.1)");
		withBillingMgr("oioubl", rows.toArray(new String[0]), mgr -> {
			long from = Date.valueOf("2027-01-01").getTime(), to = Date.valueOf("2027-01-31").getTime();
			mgr.exportInvoicesToEDIFaktOIO(null, false, 3, from, to, 601, 700, 0, 999999999999L, 0, 9999, " ", "ZZZZZZ");
			assertEquals(List.of(InvoiceExportFile.HEADER), exported(folder, "EXPDIREDIFAKT", "OIOUBL"));
			mgr.exportInvoicesToEDIFaktOIO(null, false, 3, from, to, 600, 600, 0, 999999999999L, 0, 9999, " ", "ZZZZZZ");
			assertEquals(List.of(InvoiceExportFile.HEADER, "7001;2027-01-31;600;Hospital;100;121"), exported(folder, "EXPDIREDIFAKT", "OIOUBL"));
			obvatia.bl.applicationaccess.PlantProcess process = new obvatia.bl.applicationaccess.PlantProcess();
			process.setPlant(new obvatia.bl.plant.Plant(1));
			AppServer.getCurrentSession().getCurrentBusinessUnit().setPlant(new obvatia.bl.plant.Plant(2));
			Main.getBean(EDIFaktSystem.class).exportInvoicesToEDIFaktOIO(null, process, 0, null, null, -1, -1, -1, -1, -1, -1, null, null, -1);
			assertEquals(List.of(InvoiceExportFile.HEADER, "7003;2027-02-15;600;Hospital;10;12.1"), exported(folder, "EXPDIREDIFAKT", "OIOUBL"));
		});
	}

	/**
	 * The invoices reported again to the Hungarian tax authority: the regular request list takes the chosen finalized invoice that is
	 * neither a credit invoice nor consolidated, with its currency and amount.
	 */
	@Test
	void theChosenInvoicesAreReportedAgainToTheTaxAuthority() throws Exception {
		List<String> rows = invoiceRows(install.resolve("huntax"));
		rows.add("insert into CURRENCY (CURRENCY_ID, CODE, INVOICEAMOUNTDECIMALS) values (9, 'HUF', 0)");
		rows.add("insert into LANGUAGES (LANGUAGE_ID, CODE, TRANSLATEDESCRIPTION, USEFORSYSTEMUSER) values (36, 'HU_HU', 'N', 'N')");
		rows.add("update INVOICEHEADER set CURRENCY_ID = 9");
		rows.add("insert into INVOICEHEADER (INVOICEHEADER_ID, STATUS_ID, INVOICENUMBER, INVOICEBUSINESSUNIT_ID, CREDITEDINVOICEHEADER_ID, CURRENCY_ID, "
				+ "TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT) values (72, 2, 7003, 1, 70, 9, -100, -121)");
		withBillingMgr("huntax", rows.toArray(new String[0]), mgr -> {
			HungarianTaxExport export = Main.getBean(HungarianTaxExport.class);
			assertEquals("[7001 HUF 121.0]", export.processRegularInvoice(null, List.of(70L, 71L, 72L)).stream().map(r -> r.getInvoiceNumber() + " "
					+ r.getCurrencyCode() + " " + r.getPayThisAmount()).collect(Collectors.toList()).toString());
		});
	}

	/**
	 * An invoice in euros is reported to the Hungarian tax authority with its tax in forints: the amounts in the plant's currency (type 2)
	 * that the invoice generation stores for the header and its tax line, each under the ID of its header or line, are found by the export.
	 */
	@Test
	void theTaxAuthorityIsSentTheTaxInThePlantsCurrencyThatTheInvoiceStored() throws Exception {
		List<String> rows = invoiceRows(install.resolve("hufvat"));
		rows.add("insert into CURRENCY (CURRENCY_ID, CODE, INVOICEAMOUNTDECIMALS) values (9, 'HUF', 0)");
		rows.add("insert into LANGUAGES (LANGUAGE_ID, CODE, TRANSLATEDESCRIPTION, USEFORSYSTEMUSER) values (36, 'HU_HU', 'N', 'N')");
		rows.add("update COUNTRY set DEFAULTCURRENCY_ID = 9");
		rows.add("update INVOICEHEADER set CURRENCY_ID = 1");
		rows.add("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, AMOUNT, EXTEND) values (80, 70, 18, 21, 'Y')");
		rows.add("insert into INVOICELINEVARIOUS (INVOICELINE_ID, PERCENTAGE) values (80, 21)");
		withBillingMgr("hufvat", rows.toArray(new String[0]), mgr -> {
			// as the generation's currency pass makes them (InvoiceHeaderCreator, InvoiceManualMaintenance): 1 EUR is 400 HUF
			InvoiceHeaderCurrency header = new InvoiceHeaderCurrency(70);
			header.setCurrency(new Currency(9));
			header.setInvoiceCurrencyType(2);
			header.setPayThisAmount(48400.0);
			header.setTotalAmountExclVAT(40000.0);
			Main.getBean(obvatia.dal.billing.IPDInvoiceHeaderCurrency.class).create(header);
			InvoiceLineVariousCurrency tax = new InvoiceLineVariousCurrency(80);
			tax.setCurrency(new Currency(9));
			tax.setInvoiceCurrencyType(2);
			tax.setVatAmount(8400);
			Main.getBean(obvatia.dal.billing.IPDInvoiceLineVariousCurrency.class).create(tax);
			AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().setCountry(new obvatia.bl.customer.Country(1));
			obvatia.dto.ws.taxhu.DTOManageInvoiceRequest request = Main.getBean(HungarianTaxExport.class).processRegularInvoice(null, List.of(70L)).get(0);
			assertEquals("8400.0 8400.0", request.getInvoiceVatAmountHUF() + " " + request.getInvoiceTaxLines().get(0).getVatAmountHUF());
		});
	}

	/** The route control's stops grid with its box "only the stops to be visited": those not visited yet (status 0) and moved in (3). */
	@Test
	void theStopsGridShowsOnlyTheStopsStillToVisitWhenAsked() throws Exception {
		String[] rows = { "insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE) values (30, 7, DATE '2027-01-04')",
				"insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STATUS) values (31, 1, 30, 6, 0), (32, 2, 30, 6, 2), (33, 3, 30, 6, 3)" };
		withBillingMgr("stopstovisit", rows, mgr -> {
			obvatia.util.SelectionCriteria sc = new obvatia.util.SelectionCriteria();
			sc.addCondition("routeControl", 1, Long.valueOf(30), 9);
			assertEquals("[1, 3]", mgr.getAllStops(sc, false, 30, true).stream().map(s -> ((Stop) s).getStopNumber()).collect(Collectors.toList()).toString());
		});
	}

	/**
	 * The transactions chosen in the export to bookkeeping dialog go to Sun (after the period) and to PocWin4 with the account
	 * information of their customers, each then set exported (2).
	 */
	@Test
	void theChosenTransactionsAreExportedToBookkeeping() throws Exception {
		Path folder = install.resolve("bookkeeping");
		List<String> rows = invoiceRows(folder);
		rows.add("insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, DEBITCREDIT, AMOUNT, INVOICENUMBER, ARTRANSACTIONDATE, REMARK) "
				+ "values (80, 6, 'D', 121, 7001, DATE '2027-01-31', 'Jan')");
		withBillingMgr("bookkeeping", rows.toArray(new String[0]), mgr -> {
			ArrayList<ARTransaction> chosen = new ArrayList<>(List.of(new ARTransaction(80)));
			mgr.exportToFinanceSun(null, chosen, 3, 0);
			assertEquals(List.of("PERIOD;TRANSACTIONDATE;INVOICENUMBER;CUSTOMERNUMBER;DEBITCREDIT;AMOUNT;REMARK", "3;2027-01-31;7001;600;D;121;Jan"),
					exported(folder, "FINEXPORTDIRECTORY", "SUN"));
			mgr.exportToPocWin4(null, chosen, "Y", "Y");
			assertEquals(List.of("CUSTOMERNUMBER;NAME;STREET;ZIPCODE;CITY;PHONENO", "600;Hospital;Dock 4;1000;Harbour;"),
					exported(folder, "FINEXPORTDIRECTORY", "POCWIN4CUSTOMERS"));
			assertEquals(List.of("PERIOD;TRANSACTIONDATE;INVOICENUMBER;CUSTOMERNUMBER;DEBITCREDIT;AMOUNT;REMARK", ";2027-01-31;7001;600;D;121;Jan"),
					exported(folder, "FINEXPORTDIRECTORY", "POCWIN4"));
			assertEquals(2L, obvatia.dal.SqlHelper.queryLong(-1, "select EXPORTSTATUS from ARTRANSACTION"));
		});
	}

	/**
	 * The transactions that the AR transaction list selects go to Exact and are stored exported (2) under their own IDs, still in
	 * their remit batch.
	 */
	@Test
	@Order(5)
	void theSelectedTransactionsAreExportedToExactInTheirRemitBatch() throws Exception {
		StartedServer server = server(List.of("insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, NAME, CUSTOMERNUMBER) values (880, 'Clinic', 880)",
				"insert into REMITBATCH (REMITBATCH_ID, BATCHNUMBER) values (885, 3)",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, CURRENCY_ID, BUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, "
						+ "DEBITCREDIT, AMOUNT, REMITIDENTIFICATION, ARTRANSACTIONDATE, REMITBATCH_ID) values (880, 880, 1, 1, 1, 1, 'D', 121, 'EXACT', "
						+ "DATE '2027-01-31', 885)"));
		server.db.setAutoCommit(true); // commits the rows: a nested transaction of an earlier test leaves the connection without autocommit
		obvatia.bl.applicationaccess.SystemSetting dir = server.proxy.getConfigurationMgr().getAllSystemSettings(1, "File Locations", "EXPDIREXACT", false).get(0);
		dir.setValue(install.resolve("exact").toString());
		server.proxy.getConfigurationMgr().updateSystemSetting(dir);
		obvatia.util.SelectionCriteria sc = new obvatia.util.SelectionCriteria();
		sc.addCondition("RemitIdentification", 1, "EXACT", 9);
		server.proxy.getBillingMgr().exportTransactionsExact(new CallbackObject(), 3, 0, sc);
		assertEquals("2 885", server.query("select EXPORTSTATUS, REMITBATCH_ID from ARTRANSACTION where ARTRANSACTION_ID = 880"));
	}

	/**
	 * The Itella transfer (plant process 94) sends each finalized invoice of the plant once, a fax debtor's too: marked exported under
	 * ITELLA, the next run sends none again, and the debtor has no invoice left that was not sent to Itella.
	 */
	@Test
	@Order(6)
	void theItellaTransferSendsEachFinalizedInvoiceOnce() throws Exception {
		StartedServer server = server(List.of("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (940, 940, 'Hotel', 'Y', 1)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, SENDINVOICEBYFAX, CONSOLIDATEDINVOICE, CONSOLIDATEDREPORTINV, SENDDIRECTINVOICEBYEMAIL, "
						+ "SENDSTATEMENTBYFAX, SENDDIRECTINVOICEBYFAX, SENDINVOICEBYEMAIL) values (940, 'Y', 'N', 'N', 'N', 'N', 'N', 'N')",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, STATUS_ID, INVOICENUMBER, INVOICEBUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, "
						+ "DOCUMENTTYPE, FAXSTATUS, INVOICEDATE) values (940, 2, 9401, 1, 940, 940, 1, 1, DATE '2027-01-31')",
				"insert into APPSERVERCLUSTER (APPSERVERCLUSTER_ID, CLUSTERTYPE, CODE) values (94, 1, 'ITELLA')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, APPSERVERCLUSTER_ID) values (94, 1, 94, 1, 0, 'N', 94)"));
		server.db.setAutoCommit(true); // commits the rows: a nested transaction of an earlier test leaves the connection without autocommit
		obvatia.bl.applicationaccess.SystemSetting path = server.proxy.getConfigurationMgr().getAllSystemSettings(1, "File Locations", "PDFEXPORTPATH", false).get(0);
		path.setValue(install.toString());
		server.proxy.getConfigurationMgr().updateSystemSetting(path);
		// the report server: takes each export asked for and names its file in the folder given, which is noted
		List<Object> exports = new ArrayList<Object>();
		java.lang.reflect.Field reportServer = obvatia.newprintingengine.PrintingEngineManager.class.getDeclaredField("reportServer");
		reportServer.setAccessible(true);
		reportServer.set(obvatia.newprintingengine.PrintingEngineManager.getInstance(), java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { obvatia.reportserver.IReportServer.class }, (p, m, a) -> exports.add(a[2]) ? new ArrayList<Object>(List.of(a[2] + "/x.pdf", 1)) : null));
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new obvatia.bl.plant.Plant(1)));
		try {
			obvatia.bl.applicationaccess.ApplicationAccessMgr processes = Main.getBean(obvatia.bl.applicationaccess.ApplicationAccessMgr.class);
			processes.runPlantProcess(processes.getPlantProcessFromDB(94), false, null, null);
			int sent = exports.size();
			processes.runPlantProcess(processes.getPlantProcessFromDB(94), false, null, null);
			assertEquals(sent, exports.size());
			assertEquals(install.resolve("Itella").toString() + " 1", exports.get(0) + " " + server.query("select count(*) from INVOICEHEADEREXPORT "
					+ "where INVOICEHEADER_ID = 940 and EXPORTNAME = 'ITELLA'"));
			assertEquals(false, Main.getBean(BillingMgr.class).existNotExportedInvItella(940));
		} finally {
			AppServer.endNestedSession();
			obvatia.newprintingengine.PrintingEngineManager.getInstance().disconnectReportServer();
		}
	}

	/**
	 * The import payments form: the reconciled payments of the bank's file become new payment transactions of their invoice, an
	 * unknown invoice one in error, the payments without an invoice those of their customer; the files are then renamed to .done.
	 */
	@Test
	void theBanksPaymentsAreImported() throws Exception {
		Path folder = install.resolve("payments");
		Path in = java.nio.file.Files.createDirectories(folder.resolve("FINIMPORTDIRECTORY"));
		java.nio.file.Files.write(in.resolve("RECONCILIATION_1.txt"), List.of("INVOICENUMBER;PAYMENTDATE;AMOUNT;REFERENCE", "7001;2027-02-03;121,00;B-1",
				"9999;2027-02-03;5;B-2"));
		java.nio.file.Files.write(in.resolve("PAYMENTS_1.txt"), List.of("CUSTOMERNUMBER;PAYMENTDATE;AMOUNT;REFERENCE", "600;2027-02-04;10;B-3"));
		withBillingMgr("payments", invoiceRows(folder).toArray(new String[0]), mgr -> {
			mgr.importReconciliationFile("February", 1);
			mgr.importNotReconciliatedPayments("February", 1);
			assertEquals("[B-1 6 121 0 70, B-2 null 5 2 null, B-3 6 10 0 null]", obvatia.dal.SqlHelper.rows("select P.REFERENCE, P.CUSTOMER_LINK_ID, P.AMOUNT, "
					+ "P.STATUS, D.INVOICEHEADER_ID from PAYMENTTRANSACTION P left join PAYMENTTRANSACTIONDETAIL D on D.PAYMENTTRANSACTION_ID = "
					+ "P.PAYMENTTRANSACTION_ID order by P.REFERENCE").stream().map(r -> r[0] + " " + r[1] + " " + ((Number) r[2]).intValue() + " " + r[3] + " " + r[4])
					.collect(Collectors.toList()).toString());
			assertEquals(List.of("PAYMENTS_1.done", "RECONCILIATION_1.done"), java.nio.file.Files.list(in).map(f -> f.getFileName().toString()).sorted()
					.collect(Collectors.toList()));
		});
	}

	/**
	 * The plant process that imports Axapta's articles (an ART_ file of the folder of IMPDIRARTIKEL) makes a new article a product
	 * of its group, colour and size type, with the sizes of the size type and the finishing method "-", and moves the file to done.
	 */
	@Test
	@Order(4)
	void anAxaptaArticleBecomesAProduct() throws Exception {
		Path folder = java.nio.file.Files.createDirectories(install.resolve("axapta"));
		StringBuilder article = new StringBuilder("<Artikelen><Artikel>");
		for (String field : new String[] { "Soort mutatie=N", "Artikelnummer=A100", "Artikelnaam=Coat", "Artikelgroep=AXWEAR", "Stofkwaliteit=COT",
				"Kostprijs=12.5", "Eenheid=PCS", "Gewicht=0.8", "Kleur=WHITE", "Maat@=AXST", "Actief@=A", "Optima factor=2", "Waarde ABC-code=A",
				"Producttype=1", "Vermaking@=0", "Teruglevermethode=1", "Restwaardeschema=LIN" })
			article.append("<Veld name=\"").append(field.split("=")[0]).append("\">").append(field.split("=")[1]).append("</Veld>");
		java.nio.file.Files.writeString(folder.resolve("ART_20270101_120000.xml"), article.append("</Artikel></Artikelen>"));
		StartedServer server = server(List.of("insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, ACTIVE) values (790, 'AXRENT', 'Y')",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVE, RENTTURNOVERGROUP_ID, WASHTURNOVERGROUP_ID, REPLACEMENTTURNOVERGROUP_ID, "
						+ "SALESTURNOVERGROUP_ID, LOSSTURNOVERGROUP_ID, ADVANCETURNOVERGROUP_ID, CORRECTIONSTURNOVERGROUP_ID, EXCLUDECORRSHORTAGES, "
						+ "EXCLUDECORROVERDELIVERIES, MOUNTINGPRODUCT, SHOWONMOUNTINGORDER, SHOWONDISMOUNTINGORDER, SHOWONPICKLISTRSC, USEGRADECATEGORYDEFECT, "
						+ "FIXEDSTOCKROOM, SPECIALSFIXEDSTOCKROOM) values (790, 'AXWEAR', 'Y', 790, 790, 790, 790, 790, 790, 790, 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N')",
				"insert into WASHINGPROCESS (WASHINGPROCESS_ID, CODE) values (790, '-')", "insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (790, '-')",
				"insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME) values (790, 114, 'Axapta')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (790, '*', 'N', 'N'), (791, 'AXM', 'N', 'N'), "
						+ "(792, 'AXL', 'N', 'N')",
				"insert into SIZETYPE (SIZETYPE_ID, CODE) values (790, 'AXST')",
				"insert into SIZESPERSIZETYPE (SIZETYPE_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (790, 791, 1), (790, 792, 2)",
				"insert into FABRIC (FABRIC_ID, CODE) values (790, 'COT')", "insert into REGISTRATIONUNIT (REGISTRATIONUNIT_ID, CODE) values (790, 'PCS')",
				"insert into COLOR (COLOR_ID, CODE) values (790, 'WHITE')", "insert into RESIDUALVALUESCHEME (RESIDUALVALUESCHEME_ID, CODE) values (790, 'LIN')"));
		obvatia.bl.applicationaccess.SystemSetting dir = server.proxy.getConfigurationMgr().getAllSystemSettings(1, "File Locations", "IMPDIRARTIKEL", false).get(0);
		dir.setValue(folder.toString());
		server.proxy.getConfigurationMgr().updateSystemSetting(dir);
		// the plant process (49) runs in the server
		Session session = new Session();
		session.setSysUserProfile(new SysUserProfile(1));
		session.setBusinessUnit((BusinessUnit) server.proxy.getPlantMgr().getBusinessUnitPerSystemUser().get(0));
		session.setCurrentLanguage(server.proxy.getApplicationAccessMgr().getLanguageForCode("en"));
		AppServer.startNestedSession(session);
		AppServer.startNestedTransaction(new Transaction(server.db, true, true));
		try {
			obvatia.bl.applicationaccess.PlantProcess process = new obvatia.bl.applicationaccess.PlantProcess();
			process.setPlant(new obvatia.bl.plant.Plant(1));
			process.setProcess(new obvatia.bl.applicationaccess.Process(49));
			Main.getBean(AxaptaInterface.class).importProductsFromAxapta(process);
		} finally {
			AppServer.endNestedTransaction();
			AppServer.endNestedSession();
		}
		assertEquals("790 790 790", server.query("select PRODUCTGROUP_ID, COLOR_ID, SIZETYPE_ID from PRODUCT where CODE = 'A100'"));
		// with the sizes of its size type in their order and the finishing method "-"
		assertEquals("791 1, 792 2", server.query("select S.SIZEDEFINITION_ID, S.SEQUENCENUMBER from PRODUCTSIZE S join PRODUCT P on P.PRODUCT_ID = "
				+ "S.PRODUCT_ID where P.CODE = 'A100' order by S.SEQUENCENUMBER"));
		assertEquals("790", server.query("select F.FINISHINGMETHOD_ID from PRODUCTFINISHINGMETHOD F join PRODUCT P on P.PRODUCT_ID = F.PRODUCT_ID where P.CODE = 'A100'"));
		assertEquals(true, java.nio.file.Files.exists(folder.resolve("done").resolve("ART_20270101_120000.xml")));
	}

	/**
	 * Invoiced per activity, an activity's invoice takes the product entries (also those charged for loss), the weighing tickets and the
	 * ticket lines of that activity; of the tickets from before the period only the corrections (origin 2) are added to an invoice.
	 */
	@Test
	void anActivitysInvoiceTakesItsEntriesAndTicketsAndTheOlderCorrections() throws Exception {
		String ticket = "insert into WEIGHINGTICKET (WEIGHINGTICKET_ID, CUSTOMER_ID, DELIVERYDATE, STATUS_ID, SOILTICKET, TICKETNUMBER, ORIGIN) values ";
		String[] rows = { "insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (11, 'SHEETS', 1), (12, 'MATS', 2)",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (21, 'SHEET', 11), (22, 'MAT', 12)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE, CODEUNIQUELY) values "
						+ "(31, 6, 21, DATE '2026-01-01', 'Y'), (32, 6, 22, DATE '2026-01-01', 'Y')",
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVITY_ID) values (41, 'LINEN', 1), (42, 'MATS', 2)",
				ticket + "(51, 6, DATE '2027-01-10', 30, 'Y', 1, 0), (52, 6, DATE '2027-01-11', 30, 'Y', 2, 0)",
				ticket + "(53, 6, DATE '2026-12-10', 30, 'Y', 3, 2), (54, 6, DATE '2026-12-11', 30, 'Y', 4, 0)",
				"insert into WEIGHINGTICKETLINE (WEIGHINGTICKETLINE_ID, WEIGHINGTICKET_ID, WEIGHINGCATEGORY_ID) values (61, 51, 41), (62, 51, 42), (63, 52, 42)" };
		withBillingMgr("peractivity", rows, mgr -> {
			obvatia.bl.customer.CustomerActivities linen = new obvatia.bl.customer.CustomerActivities();
			linen.setActivity(new obvatia.bl.product.Activity(1));
			ArrayList<obvatia.bl.customer.CustomerActivities> activities = new ArrayList<>(List.of(linen));
			obvatia.bl.customer.Customer customer = new obvatia.bl.customer.Customer(6);
			Date start = Date.valueOf("2027-01-01"), end = Date.valueOf("2027-01-31");
			obvatia.dal.customer.IPDProductListPerCustomer plpcs = Main.getBean(obvatia.dal.customer.IPDProductListPerCustomer.class);
			assertEquals("[21, 21]", java.util.stream.Stream.concat(plpcs.getPLPCToInvoice(customer, start, end, 1, -1, false, activities, end, false).stream(),
					plpcs.getPLPCForLossChargesToInvoice(customer, end, 1, activities).stream()).map(p -> String.valueOf(((obvatia.bl.customer.ProductListPerCustomer) p)
					.getProduct().getID())).collect(Collectors.toList()).toString());
			obvatia.dal.delivery.IPDWeighingTicket tickets = Main.getBean(obvatia.dal.delivery.IPDWeighingTicket.class);
			ArrayList<?> found = tickets.getNotInvoicedTickets(6, 30, true, -1, start, end, false, activities);
			Main.getBean(obvatia.dal.delivery.IPDWeighingTicketLine.class).fillLinesToInvoice(found, activities, null);
			assertEquals("[51 [61]]", found.stream().map(t -> (obvatia.bl.delivery.WeighingTicket) t).map(t -> t.getID() + " " + t.getWeighingTicketLines()
					.stream().map(l -> String.valueOf(((obvatia.bl.delivery.WeighingTicketLine) l).getID())).collect(Collectors.toList())).collect(Collectors.toList())
					.toString());
			assertEquals("[53]", tickets.getOldNotInvoicedTickets(6, 30, true, -1, start, 2).stream().map(t -> String.valueOf(((obvatia.bl.delivery.WeighingTicket) t)
					.getID())).collect(Collectors.toList()).toString());
		});
	}

	/** The temporary rent stops of a route control invoice: the customer's wearer inventories stopped on the invoice date are not charged. */
	@Test
	void aWearerInventoryUnderATemporaryRentStopIsNotCharged() throws Exception {
		withBillingMgr("rentstop", new String[] { "insert into WEARER (WEARER_ID, CUSTOMER_ID) values (61, 6)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (62, 61)",
				// stopped and open, stopped but ended before the invoice date, never stopped
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, TEMPORARYRENTSTOPSTARTDATE, TEMPORARYRENTSTOPENDDATE) values "
						+ "(71, 62, DATE '2027-01-10', null), (72, 62, DATE '2027-01-01', DATE '2027-01-20'), (73, 62, null, null)" }, mgr -> {
			InvoiceHeader header = new InvoiceHeader();
			header.setCustomer(new obvatia.bl.customer.Customer(6));
			header.setInvoiceDate(Date.valueOf("2027-01-31"));
			obvatia.bl.invgen.InvoiceEntities entities = new obvatia.bl.invgen.InvoiceEntities();
			Main.getBean(obvatia.bl.invgen.cust.CustomerInvoice_UtillityBean.class).setGarmentRentStop(header, entities, null);
			assertEquals(List.of(71L), entities.getRentStoppedWearerInventoryIDs());
		});
	}

	/**
	 * US taxes (tax definition US): a line of a rent-taxed line type (tax type 2) is taxed by its customer's state and city at
	 * their rates for that tax type, one tax line each, where the tax lines were made per tax group at the group's rate.
	 */
	@Test
	void usTaxLinesAreTheStatesAndTheCitysTaxes() throws Exception {
		withBillingMgr("ustaxes", new String[] { "update COUNTRY set DEFINETAX = 'Y' where COUNTRY_ID = 1",
				"update INVOICELINETYPE set TAXTYPE = 2 where TYPE = 1",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, INVOICELINETYPE_ID, PLANT_ID) values (1, 1, 1), (2, 18, 1)",
				"insert into TAXGROUP (TAXGROUP_ID, CODE, TAXRATE, ACTIVE, COUNTRY_ID) values (8, 'RENT', 21, 'Y', 1)",
				"insert into STATES (STATES_ID, NAME, CODE, SPLITTAXONINVOICE) values (2, 'Texas', 'TX', 'N')",
				"insert into STATESTAXRATE (STATES_ID, TAXTYPE, NEWTAXRATE) values (2, 2, 6.25)",
				"insert into CITYCOUNTY (CITYCOUNTY_ID, NAME, TAXAUTHORITYCODE, TYPE, STATES_ID) values (3, 'Austin', 'AUS', 1, 2)",
				"insert into CITYCOUNTYTAXRATE (CITYCOUNTY_ID, TAXTYPE, NEWTAXRATE) values (3, 2, 2)" }, mgr -> {
			obvatia.bl.invgen.cust.CustomerInvoiceGeneratorPeriodical gen = Main.getBean(obvatia.bl.invgen.cust.CustomerInvoiceGeneratorPeriodical.class);
			gen.setParentAbstractInvoiceGenerator(new obvatia.bl.invgen.InvoiceGeneratorPeriodical() {
				{
					invoiceSettingAndModulesReader = new obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader() {
						@Override
						public String getTaxDefinition() {
							return "US";
						}
					};
				}
			});
			gen.setInvoiceEntities(new obvatia.bl.invgen.InvoiceEntities());
			obvatia.util.SessionCache.setSessionVariable(obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator.class, "CustomerInvoiceGenerator", gen);
			InvoiceHeader header = new InvoiceHeader();
			obvatia.bl.customer.Customer customer = new obvatia.bl.customer.Customer(6);
			customer.setTaxable(true);
			customer.setStates(new States(2));
			customer.setCityTaxAuthority(new CityCounty());
			customer.getCityTaxAuthority().setID(3);
			header.setCustomer(customer);
			header.setInvoiceDate(Date.valueOf("2027-01-27"));
			header.setInvoiceBusinessUnit(new BusinessUnit(1));
			header.setCurrency(new obvatia.bl.customer.Currency());
			header.getCurrency().setInvoiceAmountDecimals(2);
			InvoiceLineProduct rent = new InvoiceLineProduct();
			rent.setInvoiceLineType(gen.getInvoiceEntities().getInvoiceLineTypes().get(1));
			rent.setAmount(100);
			rent.setExtend(true);
			rent.setTaxGroup(new TaxGroup(8));
			header.setInvoiceLines(new ArrayList<InvoiceLine>(List.of(rent)));
			Main.getBean(obvatia.bl.invgen.line.InvoiceLineTaxes.class).createTAXInvoiceLines(gen, header);
			assertEquals("[TX 6.25 6.25, AUS 2.0 2.0]", header.getInvoiceLines().stream().skip(1).map(l -> l.getCode() + " " + l.getPrice() + " "
					+ l.getAmount()).collect(Collectors.toList()).toString());
		});
	}

	private static final String[] PREP_CHARGES = { "insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, INVOICELINETYPE_ID, PLANT_ID) values (2, 12, 1)",
			"insert into CUSTOMERPREPCHARGE (CUSTOMERPREPCHARGE_ID, CUSTOMER_ID, STARTDATE, REASONCODE_ID, PRICE) values "
					+ "(1, 6, DATE '2026-01-01', 4, 5), (2, 6, DATE '2026-01-01', null, 3)" };

	/** Prep charges of a customer whose invoices are split per cost center: each cost center's line charges the issues of that cost center alone. */
	@Test
	void eachCostCentersPrepChargeLineChargesItsOwnIssues() throws Exception {
		withBillingMgr("prepcharge", PREP_CHARGES, mgr -> assertEquals("[PREP CHARGE 1.0 5.0, PREP CHARGE 2.0 10.0]",
				prepChargeLines(new obvatia.bl.garment.ReasonCode(4), 17, 1, 18, 2).toString()));
	}

	/** An issue without a reason code is charged at the customer's prep charge price without one. */
	@Test
	void anIssueWithoutAReasonCodeIsChargedAtThePriceWithoutOne() throws Exception {
		withBillingMgr("prepchargenoreason", PREP_CHARGES, mgr -> assertEquals("[PREP CHARGE 1.0 3.0]", prepChargeLines(null, 17, 1).toString()));
	}

	/** the prep charge lines of the issues (reason code, then cost center and quantity of each) of customer 6, split per cost center */
	private static List<String> prepChargeLines(obvatia.bl.garment.ReasonCode reasonCode, long... costCentersAndQuantities) throws Exception {
		obvatia.bl.invgen.cust.CustomerInvoiceGeneratorPeriodical gen = Main.getBean(obvatia.bl.invgen.cust.CustomerInvoiceGeneratorPeriodical.class);
		gen.setParentAbstractInvoiceGenerator(new obvatia.bl.invgen.InvoiceGeneratorPeriodical() {
			{
				invoiceSettingAndModulesReader = new obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader() {
					@Override
					public boolean hasModule(String module) {
						return false;
					}
				};
			}
		});
		gen.setInvoiceEntities(new obvatia.bl.invgen.InvoiceEntities());
		obvatia.util.SessionCache.setSessionVariable(obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator.class, "CustomerInvoiceGenerator", gen);
		if (reasonCode != null)
			reasonCode.setAllowPrepCharges(true);
		ArrayList<obvatia.bl.scan.IssueHistory> issues = new ArrayList<>();
		for (int i = 0; i < costCentersAndQuantities.length; i += 2) {
			obvatia.bl.scan.IssueHistory issue = new obvatia.bl.scan.IssueHistory();
			issue.setReasonCode(reasonCode);
			issue.setProcessBusinessUnit(new BusinessUnit(1));
			issue.setAssignDate(java.sql.Timestamp.valueOf("2027-01-12 10:00:00"));
			issue.setQuantity((int) costCentersAndQuantities[i + 1]);
			issue.setDistributionPoint(new obvatia.bl.customer.DistributionPoint());
			issue.getDistributionPoint().setCostCenter(new obvatia.bl.customer.CostCenter(costCentersAndQuantities[i]));
			issues.add(issue);
		}
		gen.reduceDataToProcess(obvatia.bl.invgen.cust.CustomerCollection.ISSUEHISTORY, issues);
		gen.reduceDataToProcess(obvatia.bl.invgen.cust.CustomerCollection.EMBLEMHISTORY, new ArrayList<>());
		InvoiceHeader header = new InvoiceHeader();
		header.setCustomer(new obvatia.bl.customer.Customer(6));
		header.getCustomer().setSplitInvoices(2);
		header.getCustomer().setDateActive(Date.valueOf("2026-01-01"));
		header.setEndDate(Date.valueOf("2027-01-31"));
		header.setCurrency(new obvatia.bl.customer.Currency());
		header.getCurrency().setInvoiceAmountDecimals(2);
		header.setInvoiceLines(new ArrayList<InvoiceLine>());
		Main.getBean(obvatia.bl.invgen.line.InvoiceLineEmblem.class).doGeneratePeriodicalLines(header);
		return header.getInvoiceLines().stream().map(l -> l.getCode() + " " + l.getBilledQty() + " " + l.getAmount()).collect(Collectors.toList());
	}

	/** The residential rent line: the quantity a client holds of a product rented to residents on the end date, at its rent price. */
	@Test
	void theResidentialRentIsInvoicedForTheQuantityHeldAtTheEnd() throws Exception {
		withBillingMgr("residentialrent", new String[] { "insert into CLIENT (CLIENT_ID, CUSTOMER_ID) values (81, 6)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (20, 'SHEET')",
				"insert into RESIDENTIALRENT (RESIDENTIALRENT_ID, PRODUCT_ID, CUSTOMER_ID, STARTDATE, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values "
						+ "(91, 20, 6, DATE '2027-01-01', 21, 22)",
				// 3 rented, 1 back, 5 more after the end date
				"insert into CLIENTRENTADJUSTMENT (CLIENTRENTADJUSTMENT_ID, CLIENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, ADJUSTMENTDATE, "
						+ "QUANTITY) values (1, 81, 20, 21, 22, DATE '2027-01-05', 3), (2, 81, 20, 21, 22, DATE '2027-01-20', -1), "
						+ "(3, 81, 20, 21, 22, DATE '2027-02-10', 5)",
				"insert into CUSTOMERRESIDENTIALRENTPRICE (CUSTOMERRESIDENTIALRENTPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
						+ "STARTDATE, PRICE) values (1, 6, 20, 21, 22, DATE '2026-12-01', 2.5), (2, 6, 20, 21, 22, DATE '2027-03-01', 9)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, INVOICELINETYPE_ID, PLANT_ID) values (2, 1, 1)" }, mgr -> {
			obvatia.bl.invgen.cust.CustomerInvoiceGeneratorPeriodical gen = Main.getBean(obvatia.bl.invgen.cust.CustomerInvoiceGeneratorPeriodical.class);
			// the settings as read without a running server
			gen.setParentAbstractInvoiceGenerator(new obvatia.bl.invgen.InvoiceGeneratorPeriodical() {
				{
					invoiceSettingAndModulesReader = new obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader();
				}
			});
			gen.setInvoiceEntities(new obvatia.bl.invgen.InvoiceEntities());
			obvatia.util.SessionCache.setSessionVariable(obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator.class, "CustomerInvoiceGenerator", gen);
			InvoiceHeader header = new InvoiceHeader();
			header.setCustomer(new obvatia.bl.customer.Customer(6));
			header.setEndDate(Date.valueOf("2027-01-31"));
			header.setCurrency(new obvatia.bl.customer.Currency());
			header.getCurrency().setInvoiceAmountDecimals(2);
			Main.getBean(obvatia.bl.invgen.line.InvoiceLineResidentialRent.class).doGeneratePeriodicalLines(null, header);
			assertEquals("[SHEET 2.0 2.5 5.0]", header.getInvoiceLines().stream().map(l -> l.getCode() + " " + l.getBilledQty() + " " + l.getPrice() + " "
					+ l.getAmount()).collect(Collectors.toList()).toString());
		});
	}

	/** The route assistant's payment (of its stop's customer) and the cash collected at settlement are booked as credit shadow AR transactions. */
	@Test
	void thePaymentsAreBookedAsShadowARTransactions() throws Exception {
		withBillingMgr("shadow", new String[] { "insert into STOP (STOP_ID, CUSTOMER_LINK_ID) values (5, 6)" }, mgr -> {
			ProcessPaymentTransForArTransShadow shadow = Main.getBean(ProcessPaymentTransForArTransShadow.class);
			RouteTransaction payment = new RouteTransaction();
			payment.setStop(new Stop(5));
			payment.setDoubleValue1(40);
			assertEquals("", shadow.processApplyPaymentTrans(payment));
			// without an amount nothing is booked
			assertEquals(false, shadow.processApplyPaymentTrans(new RouteTransaction()).isEmpty());
			InvoiceHeader invoice = new InvoiceHeader();
			invoice.setID(70);
			invoice.setCashCollected(12);
			shadow.createPaymentTransForArTransShadow(null, false, 69, new obvatia.bl.customer.CustomerLink(6), null, null, 5, null, null, null, invoice);
			assertEquals("[40 6 5 0 0 Payment by route, 12 6 5 69 70 Settlement]", obvatia.dal.SqlHelper.rows("select AMOUNT, BILLTOCUSTOMER_LINK_ID, "
					+ "ARTRANSACTIONTYPE_ID, ARTRANSACTION_ID, INVOICEHEADER_ID, REMITIDENTIFICATION from ARTRANSACTIONSHADOW order by ARTRANSACTIONSHADOW_ID")
					.stream().map(r -> ((Number) r[0]).intValue() + " " + r[1] + " " + r[2] + " " + r[3] + " " + r[4] + " " + r[5]).collect(Collectors.toList())
					.toString());
		});
	}

	/**
	 * The selections of the financial periods, turnover forecasts and customer billing log forms: the latest periods of the
	 * business unit (as many as asked, the latest first), the forecasts of the invoicing business unit from a date on, the log
	 * without the grid's restriction.
	 */
	@Test
	void thePeriodsForecastsAndBillingLogAreSelectedAsTheirFormsAsk() throws Exception {
		String[] rows = { "insert into ARBALANCE (ARBALANCE_ID, BUSINESSUNIT_ID, ENDDATE) values (1, 1, DATE '2026-10-31')",
				"insert into ARBALANCE (ARBALANCE_ID, BUSINESSUNIT_ID, ENDDATE) values (2, 1, DATE '2026-12-31')",
				"insert into ARBALANCE (ARBALANCE_ID, BUSINESSUNIT_ID, ENDDATE) values (3, 1, DATE '2026-11-30')",
				"insert into ARBALANCE (ARBALANCE_ID, BUSINESSUNIT_ID, ENDDATE) values (4, 2, DATE '2027-01-31')",
				"insert into TURNOVERFORECASTHEADER (TURNOVERFORECASTHEADER_ID, INVOICEBU_ID, FORECASTDATE, WEEK, YEAR) values (5, 1, DATE '2027-01-04', 1, 2027)",
				"insert into TURNOVERFORECASTHEADER (TURNOVERFORECASTHEADER_ID, INVOICEBU_ID, FORECASTDATE, WEEK, YEAR) values (6, 1, DATE '2026-12-28', 53, 2026)",
				"insert into TURNOVERFORECASTHEADER (TURNOVERFORECASTHEADER_ID, INVOICEBU_ID, FORECASTDATE, WEEK, YEAR) values (7, 2, DATE '2027-01-04', 1, 2027)",
				"insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER) values (2, 110)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (6, 600, 'Hospital')",
				"insert into CUSTOMERBILLINGLOG (CUSTOMERBILLINGLOG_ID, CUSTOMER_ID, DEBTOR_ID, BUSINESSUNIT_ID, OLDINVOICEFREQUENCY_ID, "
						+ "NEWINVOICEFREQUENCY_ID, OLDRENTPERIOD, NEWRENTPERIOD) values (8, 6, 6, 1, 2, 2, 0, 1)" };
		withBillingMgr("selections", rows, mgr -> {
			obvatia.util.SelectionCriteria sc = new obvatia.util.SelectionCriteria();
			sc.addCondition("periods", 1, Integer.valueOf(2), 9);
			sc.addCondition("businessUnit", 1, Long.valueOf(1), 9);
			assertEquals("[2026-12-31, 2026-11-30]", mgr.getAllARBalances(sc).stream().map(b -> ((ARBalance) b).getEndDate().toString())
					.collect(Collectors.toList()).toString());
			sc = new obvatia.util.SelectionCriteria();
			sc.addCondition("date", 4, Date.valueOf("2027-01-01"), 9);
			sc.addCondition("invoiceBU", 1, Long.valueOf(1), 9);
			assertEquals("[5]", mgr.genericGetAll(sc, TurnoverForecastHeader.class).stream().map(h -> String.valueOf(((TurnoverForecastHeader) h).getID()))
					.collect(Collectors.toList()).toString());
			sc = new obvatia.util.SelectionCriteria();
			sc.addCondition("gridrestriction", 1, "", 9);
			CustomerBillingLog log = (CustomerBillingLog) mgr.genericGetAll(sc, CustomerBillingLog.class).get(0);
			assertEquals("600 Hospital 600 110 0 1", log.getCustomerLink().getNumber() + " " + log.getCustomerLink().getName() + " "
					+ log.getDebtor().getCustomerNumber() + " " + log.getNewInvoiceFrequency().getInvoiceFrequencyNumber() + " " + log.getOldRentPeriod()
					+ " " + log.getNewRentPeriod());
		});
	}

	interface BillingMgrCheck {
		void check(BillingMgr mgr) throws Exception;
	}

	/** runs the check against the billing manager of a Spring context on a new in-memory database with the rows */
	private void withBillingMgr(String database, String[] rows, BillingMgrCheck check) throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:" + database + ";MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				for (String row : rows)
					stmt.execute(row);
			}
			ctx.register(DependencyInjector.class);
			ctx.scan("obvatia.bl", "obvatia.dal");
			Main.setApplicationContext(ctx);
			ctx.refresh();
			ctx.getBean(DependencyInjector.class).postInjectCyclicDependencies();
			// the languages are kept for the JVM (the started server's database filled them): this database has its own
			ctx.getBean(obvatia.dal.customer.IPDLanguage.class).reset();
			new AppServer("localhost", 0, 0, null, false);
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(1));
			Language english = new Language(1);
			english.setCode("en");
			session.setCurrentLanguage(english);
			BusinessUnit bu = new BusinessUnit(1);
			bu.setPlant(new obvatia.bl.plant.Plant(1));
			session.setBusinessUnit(bu);
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				check.check(ctx.getBean(BillingMgr.class));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	/** The subject of the e-mailed invoices: a customer placeholder that begins the subject template is replaced by the customer's number. */
	@Test
	void aCustomerPlaceholderThatBeginsTheSubjectIsReplaced() {
		assertEquals("600 invoices", EmailInvoicesProcess.replaceCustomerInEmailSubjectTemplate("#D invoices", 600L, false, true, false));
	}

	/** The invoices reported again to the Hungarian tax authority by a plant that has no settings for it: the user is told so. */
	@Test
	@Order(7) // on the started server, before the in-process checks end the application context
	void aResendWithoutTheTaxAuthoritysSettingsIsReported() throws Exception {
		StartedServer server = server(List.of());
		obvatia.exceptions.ServerArchipelException e = org.junit.jupiter.api.Assertions.assertThrows(obvatia.exceptions.ServerArchipelException.class,
				() -> server.proxy.getBillingMgr().resendHuTaxInvoices(new CallbackObject(), new ArrayList<Long>(List.of(70L))));
		assertEquals("Error plant not configured for using HU tax export", e.getMessage());
	}

	/** a card payment without an AR transaction loads its own amount and web user */
	@Test
	void aCardPaymentWithoutARTransactionLoadsItsAmountAndWebUser() throws Exception {
		String[] rows = { "insert into WEBUSER (WEBUSER_ID, LOGINNAME) values (4, 'baker')",
				"insert into CREDITCARDTRANSACTION (CREDITCARDTRANSACTION_ID, BUSINESSUNIT_ID, STATUS, PROFILENUMBER, AMOUNT, WEBUSER_ID, TIMESTAMP) values (70, 1, 0, '"
						+ obvatia.util.ABSCripto.encryptPassword("4711") + "', 25, 4, CURRENT_TIMESTAMP)" };
		withBillingMgr("cardnoar", rows, mgr -> {
			CreditCardTransaction payment = (CreditCardTransaction) mgr.genericLoad(70, CreditCardTransaction.class);
			assertEquals(25.0, payment.getAmount());
			assertEquals("baker", payment.getWebUser().getLoginName());
		});
	}

	/** a customer's easy care price is found again under its product of the customer */
	@Test
	void anEasyCarePriceIsFoundUnderItsProductOfTheCustomer() throws Exception {
		withBillingMgr("easycare", new String[0], mgr -> {
			obvatia.dal.billing.IPDCustomerEasyCarePrice pd = Main.getBean(obvatia.dal.billing.IPDCustomerEasyCarePrice.class);
			CustomerEasyCarePrice price = new CustomerEasyCarePrice();
			price.setProductListPerCustomer(new obvatia.bl.customer.ProductListPerCustomer(9));
			price.setPrice(1.5);
			price.setStartDate(Date.valueOf("2027-01-01"));
			pd.create(price);
			assertEquals(1, pd.getAllCustomerEasyCarePrices(new obvatia.bl.customer.ProductListPerCustomer(9)).size());
		});
	}
}
