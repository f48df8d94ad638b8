package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransactionType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ARTransactionType objects, implemented by PDARTransactionType.
 */
public interface IPDARTransactionType extends IPersistenceDelegate<ARTransactionType> {

	public PersistentObject getARTransactionType(String debitCredit, int typeNo) throws ServerArchipelException;

	/** @return the type with the number on the side that is predefined ("Y") or defined by the users ("N"), or null */
	public ARTransactionType getARTransactionType(String debitCredit, int typeNo, String predefined) throws ServerArchipelException;

	public ARTransactionType getARTransactionTypeForUsage(int usage, String debitCredit, long excludingArTransactionTypeId)
			throws ServerArchipelException;

	public int getDefaultTypeNumber() throws ServerArchipelException;

	public ArrayList getARTransactionTypesForWriteOff(boolean credit) throws ServerArchipelException;

	public ARTransactionType getARTransactionTypeForUsage(int usage, boolean credit) throws ServerArchipelException;

	public long getARTransactionTypeID(String text, int number) throws ServerArchipelException;
}
