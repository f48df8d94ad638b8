/*
 * Checks that working out an invoice again for a line added by hand updates its percentage charge
 * and tax lines in place, while the header it returns leaves the new line out. The helpers build
 * lines of a given type with a code, an amount, a tax group and the codes of the charges that
 * apply to them. The test runs inside a nested session that is opened before it and closed after
 * it.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import obvatia.bl.customer.Currency;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;

/**
 * The invoice as it would be after a line is added by hand: its special charge and tax lines
 * worked out again, the new line kept apart.
 */
class InvoiceManualMaintenanceTest {

	/**
	 * Each test gets a nested session of its own, and endSession closes it again so that sessions
	 * do not pile up across tests.
	 */
	@BeforeEach
	void startSession() {
		AppServer.startNestedSession(new Session());
	}

	@AfterEach
	void endSession() {
		AppServer.endNestedSession();
	}

	private static InvoiceLineType type(int type) {
		InvoiceLineType lineType = new InvoiceLineType();
		lineType.setType(type);
		return lineType;
	}

	private static SpecialCharge charge(String code) {
		SpecialCharge charge = new SpecialCharge();
		charge.setCode(code);
		return charge;
	}

	private static TaxGroup taxGroup(String code) {
		TaxGroup taxGroup = new TaxGroup();
		taxGroup.setCode(code);
		return taxGroup;
	}

	/**
	 * The generic return type gives back the same subtype that was passed in, so callers keep an
	 * InvoiceLineProduct or InvoiceLineVarious without a cast. Each charge code becomes a
	 * SpecialCharge with only its code set. A null taxGroup leaves the line without a group.
	 */
	private static <T extends InvoiceLine> T line(T line, int type, String code, double amount, String taxGroup, String... charges) {
		line.setInvoiceLineType(type(type));
		line.setCode(code);
		line.setAmount(amount);
		line.setExtend(true);
		line.setTaxGroup(taxGroup == null ? null : taxGroup(taxGroup));
		ArrayList all = new ArrayList();
		for (String c : charges) {
			all.add(charge(c));
		}
		line.setAllSpecialCharges(all);
		return line;
	}

	/**
	 * A percentage line starts with amount 0. Its amount is what getVirtualInvoiceHeader fills in
	 * from the percentage.
	 */
	private static InvoiceLineVarious various(int type, String code, double percentage, String taxGroup, String... charges) {
		InvoiceLineVarious line = line(new InvoiceLineVarious(), type, code, 0, taxGroup, charges);
		line.setPercentage(percentage);
		return line;
	}

	@Test
	void aNewLineChangesTheChargesAndTaxesButIsNotAddedToTheHeader() {
		InvoiceHeader header = new InvoiceHeader();
		Currency currency = new Currency();
		currency.setInvoiceAmountDecimals(2);
		header.setCurrency(currency);
		InvoiceLine rent = line(new InvoiceLineProduct(), 1, "P1", 100, "H", "ENV");
		// Environment charges ADM and is taxed in H, so it feeds both the administration line and
		// the tax line. Administration has no tax group and stays out of the tax base.
		InvoiceLineVarious environment = various(16, "ENV", 10, "H", "ADM");
		InvoiceLineVarious administration = various(16, "ADM", 50, null);
		InvoiceLineVarious tax = various(18, "H", 20, null);
		header.setInvoiceLines(new ArrayList<InvoiceLine>(List.of(rent, environment, administration, tax)));
		InvoiceLine added = line(new InvoiceLineProduct(), 1, "P2", 50, "H", "ENV");
		// The added line is linked to the header only through its own reference. It is not put
		// into the header's list.
		added.setInvoiceHeader(header);

		InvoiceHeader virtual = new InvoiceManualMaintenance().getVirtualInvoiceHeader(added, true);

		// 10% of the two charged lines, then 50% of that charge line
		assertEquals(15.0, environment.getAmount());
		assertEquals(7.5, administration.getAmount());
		// 20% of the lines of tax group H: 100 + 50 + 15
		assertEquals(33.0, tax.getAmount());
		// Only the four lines set on the header come back. The charges above already include the
		// added 50, yet the line itself is not among them.
		assertEquals(4, virtual.getInvoiceLines().size());
		assertFalse(virtual.getInvoiceLines().contains(added));
	}
}
