/*
 * Declares persistence for PaymentTransaction objects, adding one filtered collection query.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.PaymentTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of PaymentTransaction objects, implemented by PDPaymentTransaction.
 */
public interface IPDPaymentTransaction extends IPersistenceDelegate<PaymentTransaction> {

	/**
	 * Each of the four booleans is a separate flag passed with the criteria; the result is a raw
	 * ArrayList.
	 */
	public ArrayList getCollection(SelectionCriteria sc, boolean isNew, boolean isCorrected, boolean isError, boolean isProcessed)
			throws ServerArchipelException;
}
