package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The accept giro payment reference: check digit (weighted sum modulo 11) and the invoice number
 * in 15 digits.
 */
class AcceptGiroReferenceProceduresTest {

	@Test
	void checkDigitOfTheInvoiceNumber() {
		// 5*2 + 4*4 + 3*8 + 2*5 + 1*10 = 70, 70 mod 11 = 4, 11 - 4 = 7
		assertEquals("7000000000012345", AcceptGiroReferenceProcedures.getReference(12345));
		// 3*2 + 2*4 + 1*8 = 22, a multiple of 11: check digit 0, not 11
		assertEquals("0000000000000123", AcceptGiroReferenceProcedures.getReference(123));
		// 6*2 = 12, 12 mod 11 = 1: check digit 1, not 10
		assertEquals("1000000000000006", AcceptGiroReferenceProcedures.getReference(6));
	}
}
