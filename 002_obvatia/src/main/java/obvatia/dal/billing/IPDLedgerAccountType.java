package obvatia.dal.billing;

import obvatia.bl.billing.LedgerAccountType;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of LedgerAccountType objects, implemented by PDLedgerAccountType.
 */
public interface IPDLedgerAccountType extends IPersistenceDelegate<LedgerAccountType> {
}
