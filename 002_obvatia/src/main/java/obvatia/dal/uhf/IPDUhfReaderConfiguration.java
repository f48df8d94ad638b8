package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of UhfReaderConfiguration objects, implemented by PDUhfReaderConfiguration.
 */
public interface IPDUhfReaderConfiguration extends IPersistenceDelegate<UhfReaderConfiguration> {
}
