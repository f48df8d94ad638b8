package obvatia.bl.customer;

import java.io.Serializable;

/**
 * EDIFact Number of the customer domain, as its callers use it.
 */
public class EDIFactNumber implements Serializable {

	private static final long serialVersionUID = 1L;


	public EDIFactNumber() {
	}

	public static long calculateCheckDigit(long id) {
		return 0; // GENERATED: needs its rule
	}
}
