package obvatia.dal.contract;

import obvatia.bl.contract.Competitor;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of Competitor objects, implemented by PDCompetitor.
 */
public interface IPDCompetitor extends IPersistenceDelegate<Competitor> {
}
