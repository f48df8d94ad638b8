/*
 * Declares invoice header queries on a PersistentObject-typed delegate: collections filtered by
 * SelectionCriteria with an order column and optional flags, and an invoice number step.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of its objects, implemented by PDClientInvoiceHeader.
 */
public interface IPDClientInvoiceHeader extends IPersistenceDelegate<PersistentObject> {

	/**
	 * missingPrice is a Boolean object and so may be null, unlike the plain boolean of the
	 * overload at 668.
	 */
	public ArrayList getCollection(SelectionCriteria sc, String orderByColumn, Boolean missingPrice)
			throws ServerArchipelException;

	/**
	 * Takes the same parameters as the getCollection above.
	 */
	public ArrayList getCollectionMemoryImprov(SelectionCriteria sc, String orderByColumn, Boolean missingPrice)
			throws ServerArchipelException;

	public ArrayList dynamicGetCollection(SelectionCriteria sc, String orderByColumn, boolean flag, String text, boolean flag2, int number, boolean flag3, String text2, Boolean missingPrice)
			throws ServerArchipelException;

	public ArrayList getCollection(SelectionCriteria sc, String orderByColumn, boolean flag)
			throws ServerArchipelException;

	/**
	 * Returns nothing, so its result reaches the caller only through the objects passed in or the
	 * database.
	 */
	public void getInvoiceNumber(InvoiceHeader ihAux, BusinessUnit startBusinessUnit) throws ServerArchipelException;
}
