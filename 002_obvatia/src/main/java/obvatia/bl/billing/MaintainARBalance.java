package obvatia.bl.billing;

import java.io.Serializable;
import obvatia.callback.CallbackObject;

/**
 * Maintain ARBalance of the billing domain, as its callers use it.
 */
public class MaintainARBalance implements Serializable {

	private static final long serialVersionUID = 1L;


	public MaintainARBalance() {
	}

	public void closeFinancialPeriod(CallbackObject callbackObject) {
		// GENERATED: needs its rule
	}

	public void initialize() {
		// GENERATED: needs its rule
	}

	public void reopenFinancialPeriod(CallbackObject callbackObject, long id) {
		// GENERATED: needs its rule
	}
}
