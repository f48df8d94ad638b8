package obvatia.dal.billing;

import obvatia.bl.billing.ActivityPerInvoice;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ActivityPerInvoice objects, implemented by PDActivityPerInvoice.
 */
public interface IPDActivityPerInvoice {

	public void create(ActivityPerInvoice activityPerInvoice) throws ServerArchipelException;
}
