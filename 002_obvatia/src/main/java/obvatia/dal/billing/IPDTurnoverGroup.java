/*
 * Declares TurnoverGroup persistence with criteria queries, existence checks and code lookups that
 * return a String.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of TurnoverGroup objects, implemented by PDTurnoverGroup.
 */
public interface IPDTurnoverGroup extends IPersistenceDelegate<TurnoverGroup> {

	public TurnoverGroup getTurnoverGroupForInvoiceLineSubType(long id, int invoiceLineSubType)
			throws ServerArchipelException;

	/**
	 * The two getCollection overloads differ only by a second boolean, and both return raw lists.
	 */
	public ArrayList getCollection(SelectionCriteria sc, boolean flag, boolean flag2) throws ServerArchipelException;

	public ArrayList getTurnoverGroupsNotAllocatable() throws ServerArchipelException;

	public ArrayList getCollection(SelectionCriteria sc, boolean flag) throws ServerArchipelException;

	/**
	 * Overloaded with and without a customerID.
	 */
	public boolean existsTurnoverGroupOnCustomerLevel() throws ServerArchipelException;

	public boolean existsTurnoverGroupOnCustomerLevel(long customerID) throws ServerArchipelException;

	/**
	 * Takes an int line type, like the int sub type of getTurnoverGroupForInvoiceLineSubType.
	 */
	public String getTurnoverGroupCodeForInvoiceLineType(int invLineType) throws ServerArchipelException;

	public String getRentTurnoverGroupCodeForProduct(long productID) throws ServerArchipelException;
}
