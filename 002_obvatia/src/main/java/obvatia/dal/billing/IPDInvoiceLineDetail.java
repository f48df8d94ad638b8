/*
 * Declares data access for InvoiceLineDetail records and adds one parameterless query.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineDetail;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of InvoiceLineDetail objects, implemented by PDInvoiceLineDetail.
 */
public interface IPDInvoiceLineDetail extends IPersistenceDelegate<InvoiceLineDetail> {

	/**
	 * Takes no arguments and returns a raw ArrayList whose element type is set by the implementing
	 * class.
	 */
	public ArrayList getInvLineDetailForCreateInvLine() throws ServerArchipelException;
}
