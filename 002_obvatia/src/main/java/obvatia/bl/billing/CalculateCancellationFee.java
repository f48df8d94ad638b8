package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Calculate Cancellation Fee of the billing domain, as its callers use it.
 */
public class CalculateCancellationFee implements Serializable {

	private static final long serialVersionUID = 1L;


	public CalculateCancellationFee() {
	}

	public ArrayList calculateCancellationFee(long id, long id2, long id3, long id4, long id5, long id6, String text, String text2, String text3, String text4, String text5, String text6) {
		return null; // GENERATED: needs its rule
	}
}
