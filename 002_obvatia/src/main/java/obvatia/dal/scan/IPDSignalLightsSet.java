package obvatia.dal.scan;

import obvatia.bl.scan.SignalLightsSet;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of SignalLightsSet objects.
 */
public interface IPDSignalLightsSet extends IPersistenceDelegate<SignalLightsSet> {
}
