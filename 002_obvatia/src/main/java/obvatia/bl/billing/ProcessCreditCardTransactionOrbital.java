package obvatia.bl.billing;

import java.io.Serializable;
import obvatia.bl.applicationaccess.PlantProcess;

/**
 * Process Credit Card Transaction Orbital of the billing domain, as its callers use it.
 */
public class ProcessCreditCardTransactionOrbital implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessCreditCardTransactionOrbital() {
	}

	public void exportTransactions(PlantProcess plantProcess) {
		// GENERATED: needs its rule
	}

	public void importTransactions(PlantProcess plantProcess) {
		// GENERATED: needs its rule
	}
}
