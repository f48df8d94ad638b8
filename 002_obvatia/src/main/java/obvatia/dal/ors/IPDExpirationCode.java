package obvatia.dal.ors;

import obvatia.bl.ors.ExpirationCode;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ExpirationCode objects.
 */
public interface IPDExpirationCode extends IPersistenceDelegate<ExpirationCode> {
}
