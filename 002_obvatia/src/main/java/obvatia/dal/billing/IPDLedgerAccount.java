package obvatia.dal.billing;

import obvatia.bl.billing.LedgerAccount;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of LedgerAccount objects, implemented by PDLedgerAccount.
 */
public interface IPDLedgerAccount extends IPersistenceDelegate<LedgerAccount> {
}
