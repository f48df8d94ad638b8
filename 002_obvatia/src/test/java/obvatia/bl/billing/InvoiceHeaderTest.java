package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.naming.Context;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import obvatia.bl.Main;
import obvatia.bl.StartedServer;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDGenericInvoiceHeaderForExport;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.DependencyInjector;
import obvatia.util.SelectionCriteria;

/**
 * The rounding of an invoice's amount to pay by the currency's rounding method; then, in a Spring context of the server on an
 * in-memory database, what the billing jobs read and keep of invoices: appendixes, specific ledger accounts, finalization,
 * customer transfer, print runs, plant processes and route invoicing.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class) // the started server's tests first: the in-process checks set and then clear the program's Spring context
class InvoiceHeaderTest {

	@TempDir
	static Path install;
	@AfterAll
	static void stopServer() throws Exception {
		StartedServer.stopOnce();
	}

	private static InvoiceHeader rounded(double amount, int method) {
		InvoiceHeader ih = new InvoiceHeader();
		ih.setPayThisAmount(amount);
		ih.roundEUAmounts(method);
		return ih;
	}

	@Test
	void roundsTheAmountToPayAndKeepsTheDifference() {
		InvoiceHeader cents = rounded(10.03, 1);
		assertEquals(10.05, cents.getPayThisAmount(), 1e-9);
		assertEquals(0.02, cents.getRoundingAmount(), 1e-9);

		InvoiceHeader units = rounded(10.49, 2);
		assertEquals(10.0, units.getPayThisAmount(), 1e-9);
		assertEquals(-0.49, units.getRoundingAmount(), 1e-9);

		InvoiceHeader fives = rounded(12.6, 3);
		assertEquals(15.0, fives.getPayThisAmount(), 1e-9);
		assertEquals(2.4, fives.getRoundingAmount(), 1e-9);

		InvoiceHeader none = rounded(10.03, 0);
		assertEquals(10.03, none.getPayThisAmount(), 1e-9);
		assertEquals(0.0, none.getRoundingAmount(), 1e-9);
	}
	interface Check {
		void check(AnnotationConfigApplicationContext ctx) throws Exception;
	}

	/** runs the check in a Spring context of the server on a new in-memory database with the rows (the seed holds the invoice statuses IN 1 to 3, IDs 1 to 3) */
	private static void withServer(String database, String[] rows, Check check) throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:" + database + ";MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			RunScript.execute(con, new InputStreamReader(InvoiceHeaderTest.class.getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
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
			AppServer server = new AppServer("localhost", 0, 0, null, false);
			// a running server is one bound in a naming context; this one only takes the binding
			server.setContext((Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class }, (p, m, a) -> null));
			// the statuses that a started server reads at its start-up: the invoice statuses of the rows
			java.util.Hashtable<String, Long> invoiceStatuses = new java.util.Hashtable<String, Long>();
			for (int code = 1; code <= 3; code++)
				invoiceStatuses.put(String.valueOf(code), Long.valueOf(code));
			java.lang.reflect.Field statuses = AppServer.class.getDeclaredField("statusesHT");
			statuses.setAccessible(true);
			statuses.set(server, new java.util.Hashtable<String, Object>(java.util.Map.of("IN", invoiceStatuses)));
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(1));
			Language english = new Language(1);
			english.setCode("en");
			session.setCurrentLanguage(english);
			BusinessUnit bu = new BusinessUnit(1);
			bu.setPlant(new Plant(1));
			session.setBusinessUnit(bu);
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				check.check(ctx);
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				server.setContext(null);
				Main.setApplicationContext(null);
			}
		}
	}

	private static final String CUSTOMER = "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values ";
	private static final String INVOICE = "insert into INVOICEHEADER (INVOICEHEADER_ID, STATUS_ID, INVOICENUMBER, INVOICEBUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, "
			+ "DELTOCUSTOMER_LINK_ID, DELTOCUSTOMERNUMBER, INVOICEDATE, ROUTECONTROL_ID, STOP_ID) values ";

	private static String codes(List<?> appendixesOrInvoices) {
		return appendixesOrInvoices.stream().map(o -> o instanceof InvoiceAppendix ? ((InvoiceAppendix) o).getCode()
				: String.valueOf(((InvoiceHeader) o).getInvoiceNumber())).collect(Collectors.joining(" "));
	}

	private static InvoiceAppendix appendix(long id) {
		InvoiceAppendix ia = new InvoiceAppendix();
		ia.setID(id);
		return ia;
	}

	/**
	 * The appendixes printed with an invoice are those of the types its customer has: the accept giro left out or alone, the
	 * delivery notes of direct invoices (also for a sales note and a direct invoice's export), and the chosen appendixes of a
	 * selection of final invoices, each after its invoice.
	 */
	@Test
	void theAppendixesOfAnInvoiceAreThoseOfItsCustomer() throws Exception {
		String[] rows = { CUSTOMER + "(6, 600, 'Hospital', 'Y', 1)", CUSTOMER + "(7, 700, 'Hotel', 'Y', 1)",
				INVOICE + "(70, 2, 7001, 1, 6, 6, 600, DATE '2027-01-31', null, null)", INVOICE + "(71, 2, 7002, 1, 7, 7, 700, DATE '2027-01-31', null, null)",
				"insert into INVOICEAPPENDIX (INVOICEAPPENDIX_ID, CODE, INVOICEAPPENDIXTYPE, REPORTTYPE) values (1, 'GIRO', 18, 1)",
				"insert into INVOICEAPPENDIX (INVOICEAPPENDIX_ID, CODE, INVOICEAPPENDIXTYPE, REPORTTYPE) values (2, 'DELNOTE', 11, 2)",
				"insert into INVOICEAPPENDIX (INVOICEAPPENDIX_ID, CODE, INVOICEAPPENDIXTYPE, REPORTTYPE) values (3, 'COSTS', 1, 2)",
				"insert into INVOICEAPPENDIXDEFINITION (INVOICEAPPENDIXDEFINITION_ID, INVOICEAPPENDIXTYPE) values (1, 18)",
				"insert into INVOICEAPPENDIXDEFINITION (INVOICEAPPENDIXDEFINITION_ID, INVOICEAPPENDIXTYPE) values (2, 11)",
				"insert into CUSTOMERINVOICEAPPENDIX (CUSTOMERINVOICEAPPENDIX_ID, CUSTOMER_ID, INVOICEAPPENDIXDEFINITION_ID) values (1, 6, 1)",
				"insert into CUSTOMERINVOICEAPPENDIX (CUSTOMERINVOICEAPPENDIX_ID, CUSTOMER_ID, INVOICEAPPENDIXDEFINITION_ID) values (2, 6, 2)" };
		withServer("appendixes", rows, ctx -> {
			BillingMgr mgr = ctx.getBean(BillingMgr.class);
			assertEquals("DELNOTE GIRO", codes(mgr.getAppendixesToPrintForInvoice(70, false, false)));
			assertEquals("DELNOTE", codes(mgr.getAppendixesToPrintForInvoice(70, false, true)));
			assertEquals("GIRO", codes(mgr.getAppendixesToPrintForInvoice(70, 18, true, false)));
			assertEquals("DELNOTE", codes(mgr.getAppendixesToPrintForInvoice(70, -18, true, false)));
			assertEquals("", codes(mgr.getAppendixesToPrintForInvoice(71, false, false)));
			assertEquals("DELNOTE", codes(mgr.getInvoiceInfoAppendixForExport(new InvoiceHeader(70)).getAllAppendixes()));
			assertEquals(true, mgr.hasInvoiceAppendixesForSalesNote(6));
			assertEquals(false, mgr.hasInvoiceAppendixesForSalesNote(7));
			ArrayList<InvoiceAppendix> chosen = new ArrayList<InvoiceAppendix>(List.of(appendix(2), appendix(3)));
			assertEquals("7001 DELNOTE", codes(mgr.getInvoiceAppendixesToPrint(chosen, new ArrayList<InvoiceHeader>(List.of(new InvoiceHeader(70),
					new InvoiceHeader(71))))));
			assertEquals("7001 DELNOTE", codes(mgr.getInvoiceAppendixesToPrint(-1, -1, 600, 700, -1, -1, -999, -999, chosen, false, false)));
		});
	}

	/**
	 * The specific ledger accounts of a turnover group for a country and market segment are stored as the form's table holds
	 * them (a deleted row goes) and loaded back for that country and market segment only.
	 */
	@Test
	void theSpecificLedgerAccountsAreKeptPerCountryAndMarketSegment() throws Exception {
		String[] rows = { "insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, ACTIVE) values (5, 'RENTAL', 'Y')",
				"insert into LEDGERACCOUNTS (LEDGERACCOUNTS_ID, ACCOUNTNUMBER, DESCRIPTION) values (11, '8000', 'Rental NL')",
				"insert into LEDGERACCOUNTS (LEDGERACCOUNTS_ID, ACCOUNTNUMBER, DESCRIPTION) values (12, '8100', 'Rental care')" };
		withServer("ledger", rows, ctx -> {
			BillingMgr mgr = ctx.getBean(BillingMgr.class);
			ArrayList<SpecificLedgerAccountLink> links = new ArrayList<SpecificLedgerAccountLink>();
			for (long account : new long[] { 11, 12 }) {
				SpecificLedgerAccountLink link = new SpecificLedgerAccountLink();
				link.setID(account);
				link.setCountry(new Country(4));
				link.setMarketSegment(new MarketSegment(3));
				link.setTurnOverGroup(new TurnoverGroup(5));
				link.setPercentage(50);
				link.setDbFlag('I');
				links.add(link);
			}
			mgr.storeAllSpecificLedgerAccounts(links);
			links.get(0).setDbFlag('D');
			links.get(1).setPercentage(100);
			mgr.storeAllSpecificLedgerAccounts(links);
			List<?> accounts = mgr.getTurnoverGroupWithSpLedgerAcc(4, 3, 5).getLedgerAccounts();
			assertEquals("8100 Rental care 100", accounts.stream().map(o -> (LedgerAcctsPerTurnovergroup) o)
					.map(a -> a.getAccountNumber() + " " + a.getDescription() + " " + a.getPercentage()).collect(Collectors.joining(";")));
			assertEquals(0, mgr.getTurnoverGroupWithSpLedgerAcc(4, 2, 5).getLedgerAccounts().size());
		});
	}

	/**
	 * What the finalization reads and keeps of an invoice: the EDI fields its customer still lacks, then those it was sent
	 * with; the US tax authorities it is taxed with, kept when the customer's change; its payment terms text with its number.
	 */
	@Test
	void theFinalizationKeepsTheEDIInfoTaxAuthoritiesAndPaymentTerms() throws Exception {
		String[] rows = { CUSTOMER + "(6, 600, 'Hospital', 'Y', 1)", INVOICE + "(70, 1, 0, 1, 6, 6, 600, DATE '2027-01-31', null, null)",
				"insert into CUSTOMEREDIINFO (CUSTOMER_ID, EDIMETHOD, EDIGROUP, ACCOUNTINGSTRING) values (6, 1, 'G1', 'ACC')",
				"insert into STATES (STATES_ID, CODE, NAME, TAXAUTHORITYCODE) values (2, 'TX', 'Texas', 'TX01')",
				"insert into CITYCOUNTY (CITYCOUNTY_ID, NAME, TAXAUTHORITYCODE, TYPE, STATES_ID) values (3, 'Austin', 'AUS', 1, 2)",
				"update CUSTOMER set STATES_ID = 2, CITYTAXAUTHORITY_ID = 3 where CUSTOMER_ID = 6" };
		withServer("finalization", rows, ctx -> {
			IPDInvoiceHeader pd = ctx.getBean(IPDInvoiceHeader.class);
			InvoiceHeader ih = new InvoiceHeader(70);
			assertEquals("requisition number, contact person", pd.getIncompleteEDIInformation(ih));
			SqlHelper.execute("update CUSTOMEREDIINFO set REQUISITIONNUMBER = 'R9', CONTACTPERSON_ID = 1");
			assertEquals("", pd.getIncompleteEDIInformation(ih));
			assertEquals(false, pd.existsEDIInfo(ih));
			pd.createEDIInfo(ih);
			assertEquals(true, pd.existsEDIInfo(ih));
			assertEquals("[1, G1, R9]", Arrays.toString(SqlHelper.row("select EDIMETHOD, EDIGROUP, REQUISITIONNUMBER from INVOICEEDIINFO")));

			assertEquals("TX AUS null", pd.getTaxAuthorities(ih).stream().map(a -> a == null ? "null" : a instanceof States ? ((States) a).getCode()
					: ((CityCounty) a).getTaxAuthorityCode()).collect(Collectors.joining(" ")));
			SqlHelper.execute("update CUSTOMER set CITYTAXAUTHORITY_ID = null");
			InvoiceHeader again = new InvoiceHeader(70);
			pd.loadUSInfo(again);
			assertEquals("Austin", again.getInvoiceHeaderUS().getTaxCity().getName());

			ih.setPaymentTermsDescription("Pay within 30 days, quoting [INV-NO]");
			pd.updateSubsetExtraInfo(ih, null);
			pd.updateInvHeaderPaymentTermsDescWithInvoiceNo(70, 7001);
			pd.getInvoiceExtraInfo(again);
			assertEquals("Pay within 30 days, quoting [7001]", again.getPaymentTermsDescription());
		});
	}

	/**
	 * The finalization of a plain generated invoice (status IN 1), on the started server with turnover groups: it becomes final
	 * (IN 2) with its AR transaction and cuts off the customer's activity; run again on the final invoice, it refuses and leaves it as it is.
	 */
	@Test
	@Order(1)
	void aGeneratedInvoiceIsFinalizedOnce() throws Exception {
		StartedServer server = StartedServer.once(install, "invoiceheader", "update COUNTRY set DEFINETAX = 'Y' where COUNTRY_ID = 1",
				CUSTOMER + "(6, 600, 'Hospital', 'Y', 1)", "update CUSTOMER set CURRENCY_ID = 1, COUNTRY_ID = 1 where CUSTOMER_ID = 6",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, CONSOLIDATEDINVOICE, CONSOLIDATEDREPORTINV, SENDDIRECTINVOICEBYEMAIL, SENDSTATEMENTBYFAX, "
						+ "SENDDIRECTINVOICEBYFAX, SENDINVOICEBYEMAIL, SENDINVOICEBYFAX) values (6, 'N', 'N', 'N', 'N', 'N', 'N', 'N')",
				"merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('USETURNOVERGROUP', 1, 'LOGIN', 'Y', 'B')",
				"insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, ACTIVE) values (92, 'RENT', 'Y')",
				"insert into TAXGROUP (TAXGROUP_ID, CODE, COUNTRY_ID, TURNOVERGROUP_ID, NOTALLOCATABLETURNOVER_ID, TAXRATE, ACTIVE) values (91, 'H', 1, 92, 92, 21, 'Y')",
				"update INVOICELINETYPE set TURNOVERGROUP_ID = 92 where INVOICELINETYPE_ID = 1",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID) values (94, 1, 1)",
				INVOICE + "(70, 1, 0, 1, 6, 6, 600, DATE '2027-01-31', null, null)",
				"update INVOICEHEADER set CURRENCY_ID = 1, TOTALAMOUNTEXCLVAT = 40, PAYTHISAMOUNT = 40, PREBILLAMOUNT = 40, INVOICETYPE = 1, ENDDATE = DATE '2027-01-31'",
				"insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (19, 'LINEN', 'Y')", "insert into CUSTOMERACTIVITIES (PROCESSBUSINESSUNIT_ID, CUSTOMER_ID, "
						+ "ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, CUTOFFDATE, SEPARATEINVOICE, INCLUDENOTACTIVITYRELCHARGES) values (1, 6, 19, 1, DATE '2026-12-31', 'N', 'Y')",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, INVOICELINETYPE_ID, BILLEDQTY, PRICE, AMOUNT) values (71, 70, 1, 1, 1, 40, 40)",
				"insert into PRODUCT (PRODUCT_ID, CODE, RENTTURNOVERGROUP_ID) values (9, 'SHIRT', 92)", "insert into INVOICELINEPRODUCT (INVOICELINE_ID, PRODUCT_LINK_ID) values (71, 9)");
		InvoiceHeader ih = new InvoiceHeader(70);
		ih.setInvoiceBusinessUnit(new BusinessUnit(1));
		server.proxy.getBillingMgr().finalizeInvoice(ih);
		String finalized = server.query("select STATUS_ID, INVOICENUMBER, TIMESTAMP from INVOICEHEADER where INVOICEHEADER_ID = 70");
		assertEquals("2 ", finalized.substring(0, 2));
		// its amount is owed on a debit AR transaction of the invoice (type INV)
		assertEquals("40 1", server.query("select AMOUNT, ARTRANSACTIONTYPE_ID from ARTRANSACTION where INVOICEHEADER_ID = 70"));
		// the customer's activity invoiced by the periodical invoice is cut off at the invoice's end, its final invoice made
		assertEquals("2027-01-31 Y", server.query("select to_char(CUTOFFDATE, 'YYYY-MM-DD'), FINALINVOICECREATED from CUSTOMERACTIVITIES"));
		assertThrows(ServerArchipelException.class, () -> server.proxy.getBillingMgr().finalizeInvoice(ih));
		assertEquals(finalized, server.query("select STATUS_ID, INVOICENUMBER, TIMESTAMP from INVOICEHEADER where INVOICEHEADER_ID = 70"));
	}

	/**
	 * A customer's charge whose tax group books on a turnover group, invoiced as the generate invoices form calls it: the charge's
	 * line and the tax line of its group, and the invoice's payment terms kept beside its header (INVOICEHEADEREXTRAINFO), which the
	 * AR transactions' grid shows with the AR transaction of the finalized invoice; credited from the invoices form, the credit note
	 * carries the invoice's totals negated.
	 */
	@Test
	@Order(2)
	void aGeneratedInvoiceKeepsItsTermsForItsARTransactionAndItsCreditNoteNegatesItsTotals() throws Exception {
		StartedServer server = StartedServer.once(install, "invoiceheader", "update COUNTRY set DEFINETAX = 'Y' where COUNTRY_ID = 1",
				"merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('USETURNOVERGROUP', 1, 'LOGIN', 'Y', 'B')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, LANGUAGE_ID, INVOICEFREQUENCY_ID, "
						+ "ACTIVE, TAXABLE, CURRENCY_ID, COUNTRY_ID) values (8, 810, 'Clinic West', 1, 1, 1, 86, 'Y', 'Y', 1, 1)",
				"insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, NAME, CUSTOMERNUMBER) values (8, 8, 'Clinic West', 810)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, ACTIVE, DEFAULTPAYMENTTERM, NETPAYMENTDAYS, PAYMENTDISCOUNT) values (98, 'NET14', 'Y', 'N', 14, 0)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, PAYMENTTERMS_ID, CONSOLIDATEDINVOICE, CONSOLIDATEDREPORTINV, SENDDIRECTINVOICEBYEMAIL, SENDSTATEMENTBYFAX, "
						+ "SENDDIRECTINVOICEBYFAX, SENDINVOICEBYEMAIL, SENDINVOICEBYFAX) values (8, 98, 'N', 'N', 'N', 'N', 'N', 'N', 'N')",
				"insert into CUSTOMERLOCKERMANAGEMENT (CUSTOMER_ID, CHARGERENT, CHARGESERVICE) values (8, 0, 0)",
				"insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (88, 'WORKWEAR', 'Y')", "insert into CUSTOMERACTIVITIES (PROCESSBUSINESSUNIT_ID, CUSTOMER_ID, "
						+ "ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, CUTOFFDATE, SEPARATEINVOICE, INCLUDENOTACTIVITYRELCHARGES) values (1, 8, 88, 1, DATE '2023-12-31', 'N', 'Y')",
				"insert into COSTCENTER (COSTCENTER_ID, CODE, CUSTOMER_ID, BUDGETRELEVANT, SPECIFICSPECIALCHARGE) values (87, 'KITCHEN', 8, 'N', 'N')",
				"insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, FACTORYDESCRIPTION, PRICEFREQUENCYNUMBER) values (86, 110, 'Monthly', 110)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID) values (84, 1, 15), (85, 1, 18)",
				"insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, ACTIVE) values (96, 'SERVICE', 'Y')",
				"insert into TAXGROUP (TAXGROUP_ID, CODE, COUNTRY_ID, TURNOVERGROUP_ID, NOTALLOCATABLETURNOVER_ID, TAXRATE, ACTIVE) values (97, 'LOW', 1, 96, 96, 9, 'Y')",
				"insert into MISCELLANEOUSCHARGE (MISCELLANEOUSCHARGE_ID, CUSTOMER_ID, COSTCENTER_ID, BUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, CREATIONDATE, DESCRIPTION, "
						+ "QUANTITY, PRICE, DISCOUNT, AMOUNT, TAXGROUP_ID, CHARGESTATUS) values (83, 8, 87, 1, 1, DATE '2024-01-09', 'Urgent delivery', 3, 20, 0, 60, 97, 0)");
		long invoiceDate = Date.valueOf("2024-01-31").getTime();
		InvoiceFrequency monthly = (InvoiceFrequency) server.proxy.getBillingMgr().genericGetAll(null, InvoiceFrequency.class).stream()
				.filter(f -> ((InvoiceFrequency) f).getID() == 86).findFirst().get();
		BusinessUnit bu = (BusinessUnit) server.proxy.getPlantMgr().getBusinessUnitPerSystemUser().get(0);
		server.proxy.getBillingMgr().generateInvoices(new CallbackObject(), bu, null, monthly, 810, 810, false, invoiceDate, 0, 0, invoiceDate,
				false, 0, 0, false, true, 0, false, 0, 0, false, false, false, false, false, "GenerateInvoices", false, false, 0);
		assertEquals("15 60 LOW, 18 5.4 LOW", server.query("select IL.INVOICELINETYPE_ID, IL.AMOUNT, IL.TAXGROUPCODE from INVOICELINE IL join INVOICEHEADER IH "
				+ "on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID where IH.DELTOCUSTOMER_LINK_ID = 8 order by IL.LINENUMBER"));
		String invoice = server.query("select INVOICEHEADER_ID from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 8");
		// due on the invoice date, without discount, paid by the customer itself
		assertEquals("2024-01-31 0 0 0 null", server.query("select to_char(PAYMENTTERMSDUEDATE, 'YYYY-MM-DD'), DISCOUNTDAYS, PAYMENTDISCOUNT, PAYMENTTYPE, "
				+ "PAYBYCUSTOMER_LINK_ID from INVOICEHEADEREXTRAINFO where INVOICEHEADER_ID = " + invoice));

		InvoiceHeader ih = new InvoiceHeader(Long.parseLong(invoice));
		ih.setInvoiceBusinessUnit(bu);
		server.proxy.getBillingMgr().finalizeInvoice(ih);
		// the AR transactions' grid (its debits) reads the invoice's due date with its AR transaction
		SelectionCriteria debits = new SelectionCriteria();
		debits.addCondition("DebitCredit", 1, "D", 9);
		ARTransaction debit = (ARTransaction) server.proxy.getBillingMgr().genericGetAll(debits, ARTransaction.class).stream()
				.filter(t -> ((ARTransaction) t).getInvoiceHeader() != null && ((ARTransaction) t).getInvoiceHeader().getID() == ih.getID()).findFirst().get();
		assertEquals("65.4 2024-01-31", debit.getAmount() + " " + debit.getInvoiceHeader().getPaymentTermsDueDate());

		// the invoices form credits the invoice with its comments
		InvoiceHeader toCredit = new InvoiceHeader(ih.getID());
		toCredit.setInvoiceComments("Credit of the urgent delivery");
		toCredit.setInternalRemark("charged twice");
		long credit = server.proxy.getBillingMgr().addManualCreditInvoiceHeader(new ArrayList<Object>(List.of(toCredit)), false, null);
		assertEquals("-65.4 -60 -65.4", server.query("select PREBILLAMOUNT, TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT from INVOICEHEADER where INVOICEHEADER_ID = " + credit));
	}

	/**
	 * A customer leaves its business unit only when its charges are invoiced: a charge on no invoice blocks, one on an invoice
	 * not finalized warns; free emblems count for neither.
	 */
	@Test
	void aCustomersTransferFindsItsChargesNotInvoiced() throws Exception {
		String[] rows = { INVOICE + "(70, 1, 7001, 1, 6, 6, 600, DATE '2027-01-31', null, null)",
				"insert into MISCELLANEOUSCHARGE (MISCELLANEOUSCHARGE_ID, CUSTOMER_ID, BUSINESSUNIT_ID, AMOUNT, INVOICEHEADER_ID) values (1, 6, 1, 10, 70)",
				"insert into EMBLEMHISTORY (EMBLEMHISTORY_ID, CUSTOMER_ID, BUSINESSUNIT_ID, AMOUNT) values (2, 6, 1, 0)",
				"insert into REPAIRHISTORY (REPAIRHISTORY_ID, CUSTOMER_ID, BUSINESSUNIT_ID, AMOUNT) values (3, 6, 1, 4)" };
		withServer("transfer", rows, ctx -> {
			IPDInvoiceHeader pd = ctx.getBean(IPDInvoiceHeader.class);
			assertEquals("false true", pd.existsNotInvoicedInfo("MISCELLANEOUSCHARGE", 6, 1, true, false, false) + " "
					+ pd.existsNotInvoicedInfo("MISCELLANEOUSCHARGE", 6, 1, false, false, false));
			assertEquals("false true false", pd.existsNotInvoicedInfo("EMBLEMHISTORY", 6, 1, true, true, false) + " "
					+ pd.existsNotInvoicedInfo("REPAIRHISTORY", 6, 1, true, true, false) + " " + pd.existsNotInvoicedInfo("REPAIRHISTORY", 6, 2, true, true, false));
		});
	}

	/**
	 * The invoices that the print runs select: the final invoices paid by another customer (pay-by lists), the direct invoices of
	 * PWB batches, and for the text printing each invoice with its stop, highest tax rate and lines without the taxes, and its
	 * special charges that are a percentage.
	 */
	@Test
	void thePrintRunsSelectTheirInvoicesAndLines() throws Exception {
		String line = "insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, INVOICELINETYPE_ID, CODE, AMOUNT, TAXGROUPCODE) values ";
		String[] rows = { CUSTOMER + "(6, 600, 'Hospital', 'Y', 1)", CUSTOMER + "(9, 900, 'Care group', 'Y', 1)",
				INVOICE + "(70, 2, 7001, 1, 6, 6, 600, DATE '2027-01-31', null, 3)", INVOICE + "(71, 2, 7002, 1, 6, 6, 600, DATE '2027-01-31', null, null)",
				"insert into INVOICEHEADEREXTRAINFO (INVOICEHEADER_ID, PAYBYCUSTOMER_LINK_ID) values (70, 9)",
				"insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, BATCH_ID, INVOICELINE_ID) values (1, 55, 81)",
				"insert into TAXGROUP (TAXGROUP_ID, CODE, TAXRATE) values (8, 'HIGH', 21)", "insert into TAXGROUP (TAXGROUP_ID, CODE, TAXRATE) values (9, 'LOW', 9)",
				line + "(80, 70, 1, 15, 'EXTRA', 100, 'LOW')", line + "(81, 71, 1, 15, 'RUN', 50, 'HIGH')", line + "(82, 70, 2, 18, 'TAX', 9, 'LOW')",
				line + "(83, 70, 3, 16, 'DISC', -5, 'LOW')", "insert into INVOICELINEVARIOUS (INVOICELINE_ID, PERCENTAGE) values (80, 0)",
				"insert into INVOICELINEVARIOUS (INVOICELINE_ID, PERCENTAGE) values (81, 0)", "insert into INVOICELINEVARIOUS (INVOICELINE_ID, PERCENTAGE) values (82, 0)",
				"insert into INVOICELINEVARIOUS (INVOICELINE_ID, PERCENTAGE) values (83, 5)",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID) values (25, 8, 1)",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, STOPNUMBER, CUSTOMER_ID, SOILTICKETS) values (50, 25, 4, 6, '2')",
				"insert into STOP (STOP_ID, STOPNUMBER, CUSTOMER_LINK_ID, ROUTESTOP_ID) values (3, 4, 6, 50)" };
		withServer("printing", rows, ctx -> {
			BillingMgr mgr = ctx.getBean(BillingMgr.class);
			long day = Date.valueOf("2027-01-31").getTime();
			assertEquals("7001", codes(mgr.getInvoiceInfoFromPayByListForPrinting(900, 900, day, day, " ", " ")));
			assertEquals("", codes(mgr.getInvoiceInfoFromPayByListForPrinting(600, 600, day, day, " ", " ")));
			assertEquals("7002", codes(mgr.getInvoicesToPrintForBatches(new ArrayList<Object>(List.of(new obvatia.bl.pwb.Batch(55))))));

			IPDGenericInvoiceHeaderForExport pd = ctx.getBean(IPDGenericInvoiceHeaderForExport.class);
			InvoiceHeader ih = (InvoiceHeader) pd.getInvoiceHeadersForUnitexPrinting(new ArrayList<Long>(List.of(7001L)), false).get(0);
			assertEquals("70 4 8 2 9.0 MAIN", ih.getID() + " " + ih.getRouteStop().getStopNumber() + " " + ih.getRouteStop().getRoute().getRouteNumber() + " "
					+ ih.getRouteStop().getSoilTickets() + " " + ih.getDummyDouble() + " " + ih.getInvoiceBusinessUnit().getPlant().getCode());
			assertEquals("EXTRA DISC", ((List<?>) pd.getInvoiceLinesForUnitexPrinting(70, -18, 1)).stream().map(o -> ((InvoiceLine) o).getCode())
					.collect(Collectors.joining(" ")));
			assertEquals("DISC", ((List<?>) pd.getSpecialChargeInvoiceLinesForUnitexPrinting(70)).stream().map(o -> ((InvoiceLine) o).getCode())
					.collect(Collectors.joining(" ")));
		});
	}

	/** The route settlement lists a route control's invoices by stop number, in the order chosen on the form, then by customer number. */
	@Test
	void theRouteSettlementListsTheInvoicesByStopThenCustomer() throws Exception {
		String[] rows = { INVOICE + "(70, 2, 7001, 1, 6, 6, 600, DATE '2027-01-27', 905, 1)", INVOICE + "(71, 2, 7002, 1, 7, 7, 700, DATE '2027-01-27', 905, 2)",
				INVOICE + "(72, 2, 7003, 1, 6, 6, 600, DATE '2027-01-27', 905, 2)", "update INVOICEHEADER set STOPNUMBER = STOP_ID" };
		withServer("settlement", rows, ctx -> {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("routeControl", 1, Long.valueOf(905), 9);
			IPDInvoiceHeader pd = ctx.getBean(IPDInvoiceHeader.class);
			assertEquals("7001 7003 7002", codes(pd.getCollection(sc, "routeStop", true, "deltocustomernumber", true, true)));
			assertEquals("7003 7002 7001", codes(pd.getCollection(sc, "routeStop", false, "deltocustomernumber", true, true)));
		});
	}

	/**
	 * What the generation reads of earlier invoices: the final invoice before the previous one in advance (for the BDE correction
	 * start), and the wash quantities billed to the cost center whose underuse is charged.
	 */
	@Test
	void theGenerationReadsTheInvoiceBeforeThePreviousAndTheCostCentersWash() throws Exception {
		String[] rows = { INVOICE + "(70, 2, 7001, 1, 6, 6, 600, DATE '2027-01-31', null, null)", INVOICE + "(71, 2, 7002, 1, 6, 6, 600, DATE '2026-12-31', null, null)",
				"update INVOICEHEADER set ENDDATE = INVOICEDATE", "update INVOICEHEADER set NEXTPERIODSTARTDATE = DATE '2027-02-01' where INVOICEHEADER_ID = 70",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, BILLEDQTY) values (81, 70, 2, 30)",
				"insert into INVOICELINEPRODUCT (INVOICELINE_ID, PRODUCT_LINK_ID, STARTDATE, ENDDATE) values (81, 9, DATE '2027-01-04', DATE '2027-01-10')",
				"insert into COSTREPORTINFO (INVOICELINE_ID, COSTCENTER_LINK_ID, YEAR, WEEK, QUANTITY) values (81, 5, 2027, 1, 10), (81, 4, 2027, 1, 20)" };
		withServer("earlierinvoices", rows, ctx -> {
			IPDInvoiceHeader pd = ctx.getBean(IPDInvoiceHeader.class);
			assertEquals(7002, pd.getPreviousFinalInvoice(6, Date.valueOf("2027-02-01"), 70).getInvoiceNumber());
			Date start = Date.valueOf("2027-01-01"), end = Date.valueOf("2027-01-31");
			assertEquals(10, pd.getWashBilledQuantity(6, 9, -1, -1, false, start, end, 5, true));
			assertEquals("{202701=10}", pd.getWashBilledQuantityPerYearWeek(6, 9, -1, -1, false, start, end, 5, null).toString());
		});
	}

	/**
	 * The invoice job marks the invoices it exported to e-mail (e-mail status 1) and to fax (fax status 1); the e-mail run sends those
	 * to e-mail and the pay-by lists of the debtors who get their invoices by e-mail, the fax run those to fax and the pay-by lists of
	 * the debtors who get them by fax, and once it marks the invoice it faxed sent (fax status 2) takes it no more; the PDF export run
	 * takes the settled invoices of any route control.
	 */
	@Test
	void theEmailAndFaxRunsSendToTheirDebtors() throws Exception {
		String info = "insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, SENDINVOICEBYEMAIL, SENDINVOICEBYFAX) values ";
		String[] rows = { CUSTOMER + "(6, 600, 'Hospital', 'Y', 1)", CUSTOMER + "(7, 700, 'Hotel', 'Y', 1)", CUSTOMER + "(8, 800, 'Ward', 'Y', 1)",
				CUSTOMER + "(9, 900, 'Bar', 'Y', 1)", "update CUSTOMER set DEBTOR_ID = CUSTOMER_ID - 2 where CUSTOMER_ID > 7", info + "(6, 'Y', 'N')",
				info + "(7, 'N', 'Y')", INVOICE + "(70, 2, 7001, 1, 6, 6, 600, DATE '2027-01-31', null, null)",
				INVOICE + "(71, 2, 7002, 1, 7, 7, 700, DATE '2027-01-31', null, null)", INVOICE + "(72, 2, 7003, 1, 6, 6, 600, DATE '2027-01-31', null, null)",
				"update INVOICEHEADER set DOCUMENTTYPE = 1" };
		withServer("sendruns", rows, ctx -> {
			IPDInvoiceHeader pd = ctx.getBean(IPDInvoiceHeader.class);
			// as InvoiceJobGenerator marks them: true for the invoices to e-mail, false for those to fax
			ctx.getBean(IPDGenericInvoiceHeaderForExport.class).updateInvoiceHeaderEmailFaxStatus(new ArrayList<Object>(List.of(70L)), true);
			ctx.getBean(IPDGenericInvoiceHeaderForExport.class).updateInvoiceHeaderEmailFaxStatus(new ArrayList<Object>(List.of(71L)), false);
			obvatia.dal.customer.IPDCustomer customers = ctx.getBean(obvatia.dal.customer.IPDCustomer.class);
			for (boolean email : new boolean[] { true, false })
				assertEquals(email ? "7001 600" : "7002 700", codes(pd.getInvoicesReadyToSend(1, 1, false, email)) + " "
						+ customers.getAllPayByCustomers(1, 1, false, email).stream().map(c -> String.valueOf(c.getNumber())).collect(Collectors.joining(" ")));
			assertEquals("7001 7002 7003", codes(pd.getInvoicesToExportToPDF(-1, false)));
			ctx.getBean(BillingMgr.class).updateColumn("INVOICEHEADER", "FAXSTATUS", 71, 2, java.sql.Types.INTEGER);
			assertEquals("", codes(pd.getInvoicesReadyToSend(1, 1, false, false)));
		});
	}

	/**
	 * The scheduled plant processes of billing: the pool garments that stayed at a customer too long become losses to invoice,
	 * and the generic purge deletes the rows of the configured tables older than the weeks to keep.
	 */
	@Test
	void thePlantProcessesChargePoolLossesAndPurge() throws Exception {
		String[] rows = { CUSTOMER + "(6, 600, 'Hospital', 'Y', 1)", "update CUSTOMER set CHARGELOSSFORPOOLITEMS = 1, CHARGELOSSUNIQUEPOOLDAYS = 10",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, RELATEDCUSTOMER_ID, STAY_ID, POOLITEM, LASTOUTSCANDATE) values (1, 6, 120, 1, TIMESTAMP '2020-01-01 00:00:00')",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, RELATEDCUSTOMER_ID, STAY_ID, POOLITEM, LASTOUTSCANDATE) values (2, 6, 120, 1, CURRENT_TIMESTAMP)",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID) values (104, 1)", "insert into PURGETABLE (PURGETABLE_ID, DESCRIPTION) values (1, 'DIALOGUSELOG')",
				"insert into PURGEPLANTCONFIG (PURGEPLANTCONFIG_ID, PLANT_ID, PURGETABLE_ID, NUMBEROFWEEKSTOKEEP) values (1, 1, 1, 4)",
				"insert into DIALOGUSELOG (DIALOGUSELOG_ID, TIMESTAMP) values (1, TIMESTAMP '2020-01-01 00:00:00')",
				"insert into DIALOGUSELOG (DIALOGUSELOG_ID, TIMESTAMP) values (2, CURRENT_TIMESTAMP)" };
		withServer("plantprocesses", rows, ctx -> {
			IPDInvoiceHeader pd = ctx.getBean(IPDInvoiceHeader.class);
			assertEquals(0, pd.processLossForPoolItems(104));
			assertEquals("[1, 6, 0]", SqlHelper.rows("select UNIQUEITEM_LINK_ID, CUSTOMER_LINK_ID, LOSSSTATUS from UNIQUEITEMLOSS").stream()
					.map(Arrays::toString).collect(Collectors.joining()));
			assertEquals(0, pd.genericPurge(1, 97));
			assertEquals("2", SqlHelper.longs("select DIALOGUSELOG_ID from DIALOGUSELOG").stream().map(String::valueOf).collect(Collectors.joining(" ")));
			SqlHelper.execute("update PURGETABLE set DESCRIPTION = 'X; drop table CUSTOMER'");
			assertEquals(1, pd.genericPurge(1, 97));
		});
	}

	/**
	 * What the route invoicing keeps beside its invoices: the costs per distribution point of a route control's invoices, the
	 * customer's and wearers' changes on a billing day's invoice (once), the goods put up for a cancelled invoice freed, and a
	 * budget's price while it is valid.
	 */
	@Test
	void theRouteInvoicingKeepsCostsChangesPutUpAndBudgetPrices() throws Exception {
		String[] rows = { CUSTOMER + "(6, 600, 'Hospital', 'Y', 1)", "update CUSTOMER set TIMESTAMP = TIMESTAMP '2026-01-02 00:00:00'",
				INVOICE + "(70, 1, 7001, 1, 6, 6, 600, DATE '2027-01-31', 905, null)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, DISTRIBUTIONPOINT_ID) values (30, 12)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, INVOICEHEADER_ID, DELIVEREDAMOUNT, PRICE, DISCOUNT) values (31, 30, 70, 4, 2.5, 10)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, INVOICEHEADER_ID, DELIVEREDAMOUNT, PRICE, DISCOUNT) values (32, 30, 70, 2, 5, 0)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (11, 6)", "insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (12, 11)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, DISTRIBUTIONPOINT_ID, TIMESTAMP) values (13, 12, TIMESTAMP '2026-01-03 00:00:00')",
				"insert into CUSTOMERBUDGETDEFINITION (CUSTOMERBUDGETDEFINITION_ID, CODE, CUSTOMER_ID, PRICE, STARTDATE, ENDDATE) "
						+ "values (14, 'BEDS', 6, 3.5, DATE '2027-01-01', DATE '2027-12-31')" };
		withServer("routeinvoicing", rows, ctx -> {
			IPDInvoiceHeader pd = ctx.getBean(IPDInvoiceHeader.class);
			assertEquals(true, pd.generateDpCostSpecification(905, 0));
			assertEquals("[905, 70, 12, 6, 19]", SqlHelper.rows("select ROUTECONTROL_ID, INVOICEHEADER_ID, DISTRIBUTIONPOINT_ID, QUANTITY, AMOUNT "
					+ "from DPCOSTSPECIFICATION").stream().map(r -> Arrays.stream(r).map(v -> String.valueOf(((Number) v).intValue())).collect(
							Collectors.joining(", ", "[", "]"))).collect(Collectors.joining()));
			assertEquals(false, pd.generateDpCostSpecification(906, 0));

			pd.updateChanges_Customer_Wearer(70, 6);
			pd.updateChanges_Customer_Wearer(70, 6);
			assertEquals("[null, 13]", SqlHelper.rows("select WEAREREMPLOYMENT_ID from INVOICECUSTOMERCHANGES order by WEAREREMPLOYMENT_ID nulls first")
					.stream().map(r -> String.valueOf(r[0])).collect(Collectors.joining(", ", "[", "]")));

			pd.restorePutUpForInvoice(70);
			assertEquals(0, SqlHelper.queryLong(-1, "select count(*) from PACKINGNOTELINE where INVOICEHEADER_ID = 70"));

			CustomerBudgetDefinition budget = new CustomerBudgetDefinition(14);
			InvoiceHeader ih = new InvoiceHeader(70);
			ih.setStartDate(Date.valueOf("2027-01-01"));
			ih.setEndDate(Date.valueOf("2027-01-31"));
			assertEquals(3.5, pd.callBudgetPrice(6, budget, ih), 1e-9);
			ih.setStartDate(Date.valueOf("2028-01-01"));
			ih.setEndDate(Date.valueOf("2028-01-31"));
			assertEquals(0, pd.callBudgetPrice(6, budget, ih), 1e-9);
		});
	}

	/** an invoice stored again keeps the rounding of its amount to pay */
	@Test
	void anInvoiceStoredAgainKeepsItsRounding() throws Exception {
		String[] rows = { CUSTOMER + "(6, 600, 'Hospital', 'Y', 1)", INVOICE + "(70, 2, 7001, 1, 6, 6, 600, DATE '2027-01-31', null, null)",
				"update INVOICEHEADER set ROUNDINGAMOUNT = 0.02, SYSTEMUSER_ID = 1, TIMESTAMP = TIMESTAMP '2027-01-31 10:00:00' where INVOICEHEADER_ID = 70" };
		withServer("rounding", rows, ctx -> {
			IPDInvoiceHeader pd = ctx.getBean(IPDInvoiceHeader.class);
			InvoiceHeader ih = new InvoiceHeader(70);
			pd.load(ih);
			pd.store(ih);
			assertEquals(2, SqlHelper.queryLong(-1, "select ROUNDINGAMOUNT * 100 from INVOICEHEADER where INVOICEHEADER_ID = 70"));
		});
	}
}
