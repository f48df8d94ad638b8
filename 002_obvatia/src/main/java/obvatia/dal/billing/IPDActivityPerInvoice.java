/*
 * Declares creating ActivityPerInvoice rows, on a delegate whose generic type is PersistentObject.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.billing.ActivityPerInvoice;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ActivityPerInvoice objects, implemented by PDActivityPerInvoice.
 */
public interface IPDActivityPerInvoice extends IPersistenceDelegate<PersistentObject> {

	/**
	 * Takes the concrete type directly, because the generic operations are typed on
	 * PersistentObject.
	 */
	public void create(ActivityPerInvoice activityPerInvoice) throws ServerArchipelException;
}
