package obvatia.dal.billing;

import obvatia.bl.billing.SalesJournalGroup;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of SalesJournalGroup objects, implemented by PDSalesJournalGroup.
 */
public interface IPDSalesJournalGroup extends IPersistenceDelegate<SalesJournalGroup> {
}
