package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.callback.CallbackObject;

/**
 * Print Bag Tags For Unitex of the billing domain, as its callers use it.
 */
public class PrintBagTagsForUnitex implements Serializable {

	private static final long serialVersionUID = 1L;


	public PrintBagTagsForUnitex() {
	}

	public void printBagTagsUnitext(CallbackObject callbackObject, ArrayList arrayList, String text) {
		// GENERATED: needs its rule
	}
}
