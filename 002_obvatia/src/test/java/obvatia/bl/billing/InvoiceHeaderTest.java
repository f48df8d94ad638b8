package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The rounding of an invoice's amount to pay by the currency's rounding method.
 */
class InvoiceHeaderTest {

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
}
