package obvatia.bl.billing;

import java.io.Serializable;
import obvatia.bl.applicationaccess.PlantProcess;

/**
 * Account Receivable Oracle of the billing domain, as its callers use it.
 */
public class AccountReceivableOracle implements Serializable {

	private static final long serialVersionUID = 1L;


	public AccountReceivableOracle() {
	}

	public void exportOracleAccountReceivableCustomerInfo() {
		// GENERATED: needs its rule
	}

	public void exportOracleAccountReceivableInvoiceInfo() {
		// GENERATED: needs its rule
	}

	public void importOracleAccountReceivableLateCharge() {
		// GENERATED: needs its rule
	}

	public void initialize(PlantProcess plantProcess) {
		// GENERATED: needs its rule
	}
}
