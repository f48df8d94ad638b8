package obvatia.dal.scan;

import obvatia.bl.scan.TransactionType;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of TransactionType objects, implemented by PDTransactionType.
 */
public interface IPDTransactionType extends IPersistenceDelegate<TransactionType> {
}
