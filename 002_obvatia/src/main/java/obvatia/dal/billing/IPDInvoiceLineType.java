/*
 * Declares data access for InvoiceLineType records. It adds child listings, lookups by int type
 * code, tax and turnover group lookups and description queries. Some lookups take the int type
 * code, while others take the long invLineTypeID, so callers must pass the kind of key each method
 * names. Every method can throw the checked ServerArchipelException.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Data access of InvoiceLineType objects, implemented by PDInvoiceLineType.
 */
public interface IPDInvoiceLineType extends IPersistenceDelegate<InvoiceLineType> {

	/**
	 * The second overload appends a contractPurchaseOrderID. Both return a raw ArrayList.
	 */
	public ArrayList getAllInvoiceLineTypeChild(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getAllInvoiceLineTypeChild(SelectionCriteria sc, long contractPurchaseOrderID)
			throws ServerArchipelException;

	/**
	 * Adds a plant ID, a customer budget definition start and end date and a customer ID to the
	 * SelectionCriteria.
	 */
	public ArrayList getAllInvoiceLineTypeChildPerPlant(SelectionCriteria sc, long plantId, Date customerBudgetDefStartDate, Date customerBudgetDefEndDate, long customerID)
			throws ServerArchipelException;

	/**
	 * Keyed on the int type code, not a record ID. The overload below adds a loadAllObject flag.
	 */
	public InvoiceLineType getInvoiceLineTypeForType(int type) throws ServerArchipelException;

	public InvoiceLineType getInvoiceLineTypeForType(int type, boolean loadAllObject) throws ServerArchipelException;

	public TurnoverGroup getTurnoverGroupOfInvoiceLineType(int type) throws ServerArchipelException;

	public ArrayList getInvLineTypeSpecialCharges(int type) throws ServerArchipelException;

	/**
	 * Takes a line type ID and a new tax ID, and returns a long.
	 */
	public long getNoOfCustGDefTaxChangedForInvoiceLineType(long invLineTypeID, long newTaxID)
			throws ServerArchipelException;

	public ArrayList getCustomerInvLineTypeTaxTurnoverDef(long customerID, long invoiceLineTypeID)
			throws ServerArchipelException;

	/**
	 * Takes one int type and an int min and max subtype bound with a SelectionCriteria, and
	 * returns a raw Hashtable.
	 */
	public Hashtable getDescriptionForInvoiceLineSubtypeBasedOnTypes(int invoicelineType, int invoicelineSubTypeMin, int invoicelineSubTypeMax, SelectionCriteria sc)
			throws ServerArchipelException;

	public ArrayList getInvoiceLineSubtypePerType(long invLineTypeID) throws ServerArchipelException;

	public TaxGroup getDefaultMiscTaxGroup(long invLineTypeID) throws ServerArchipelException;

	/**
	 * Takes the int type code and a plant language ID, and returns a String.
	 */
	public String getDescriptionByType(int invoiceLineType, long plantLanguageID) throws ServerArchipelException;

	public int getTaxType(long invLineTypeID) throws ServerArchipelException;

	/**
	 * Unlike the other methods here, it receives the caller's java.sql.Connection as an argument.
	 * It maps a long type ID to an int type.
	 */
	public int getTypeForInvoiceLineTypeId(Connection conn, long invoiceLineTypeId) throws ServerArchipelException;
}
