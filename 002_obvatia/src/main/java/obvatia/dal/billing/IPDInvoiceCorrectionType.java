/*
 * Adds to the generic delegate a map of correction type codes by ID and a resequencing of a
 * caller-supplied list.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceCorrectionType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data access of InvoiceCorrectionType objects, implemented by PDInvoiceCorrectionType.
 */
public interface IPDInvoiceCorrectionType extends IPersistenceDelegate<InvoiceCorrectionType> {

	/**
	 * The HashMap is raw, so keys and values reach the caller as Object and need casts.
	 */
	public HashMap allInvoiceCorrectionTypesCodePerID() throws ServerArchipelException;

	public void swapSequence(ArrayList invCorrectionTypes) throws ServerArchipelException;
}
