package obvatia.bl.billing;

import java.io.IOException;
import java.io.Serializable;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Currency;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

/**
 * Accept Giro Reference Procedures of the billing domain, as its callers use it.
 */
public class AcceptGiroReferenceProcedures implements Serializable {

	private static final long serialVersionUID = 1L;


	public AcceptGiroReferenceProcedures() {
	}

	public void fillAcceptGiroFields(ABSResourceBundle absResourceBundle, InvoiceHeader invoiceHeader, int number, ScheduledProcessLogFile scheduledProcessLogFile, Currency currency)
			throws ServerArchipelException, IOException {
		// GENERATED: needs its rule
	}
}
