package obvatia.dal.billing;

import obvatia.bl.billing.StatesTaxRate;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of StatesTaxRate objects, implemented by PDStatesTaxRate.
 */
public interface IPDStatesTaxRate extends IPersistenceDelegate<StatesTaxRate> {
}
