package obvatia.dal.scan;

import obvatia.bl.scan.CleanUpScanConfiguration;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of CleanUpScanConfiguration objects.
 */
public interface IPDCleanUpScanConfiguration extends IPersistenceDelegate<CleanUpScanConfiguration> {
}
