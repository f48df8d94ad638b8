package obvatia.dal.billing;

import obvatia.bl.billing.ActivityPerInvoice;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ActivityPerInvoice.
 */
@Repository
public class PDActivityPerInvoice implements IPDActivityPerInvoice {


	@Override
	public void create(ActivityPerInvoice activityPerInvoice) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
