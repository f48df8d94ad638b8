package obvatia.dal.billing;

import obvatia.bl.billing.ARTransLedgerAccounts;
import obvatia.dal.IPDPOChild;

/**
 * Data access of ARTransLedgerAccounts objects, implemented by PDARTransLedgerAccounts.
 */
public interface IPDARTransLedgerAccounts extends IPDPOChild<ARTransLedgerAccounts> {
}
