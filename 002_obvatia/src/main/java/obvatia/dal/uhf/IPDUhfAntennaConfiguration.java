package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfAntennaConfiguration;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of UhfAntennaConfiguration objects, implemented by PDUhfAntennaConfiguration.
 */
public interface IPDUhfAntennaConfiguration extends IPersistenceDelegate<UhfAntennaConfiguration> {
}
