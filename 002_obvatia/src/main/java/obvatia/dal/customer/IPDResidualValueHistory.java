package obvatia.dal.customer;

import obvatia.bl.customer.ResidualValueHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ResidualValueHistory objects, implemented by PDResidualValueHistory.
 */
public interface IPDResidualValueHistory extends IPersistenceDelegate<ResidualValueHistory> {
}
