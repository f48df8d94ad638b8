/*
 * A Spring prototype service that passes a sample invoice request unchanged to the BillingMgr
 * bean's generateSampleInvoicesNew and then reports success.
 */
package obvatia.bl.billing;

import java.io.Serializable;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

@Service
@Scope(value = "prototype")
public class GenerateSampleInvoices implements Serializable {

	private static final long serialVersionUID = 1L;


	public GenerateSampleInvoices() {
	}

	/** the sample invoices of the selection's route controls, made as the manager's generator makes them */
	public boolean generateSampleInvoices(CallbackObject callbackObject, long minCustomerNo, long maxCustomerNo, long chainID,
			long masterAccountID, long deliveryDate) throws ServerArchipelException {
		// Looks up the manager through Main.getBean on each call rather than keeping it in a field
		// of this serializable service.
		Main.getBean(BillingMgr.class).generateSampleInvoicesNew(callbackObject, minCustomerNo, maxCustomerNo, chainID, masterAccountID,
				deliveryDate);
		// Always true: a failure from the delegate arrives as an exception, never as a false
		// result.
		return true;
	}
}
