package obvatia.dal.pwb;

import obvatia.bl.pwb.LTXSortingDevice;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of LTXSortingDevice objects.
 */
public interface IPDLTXSortingDevice extends IPersistenceDelegate<LTXSortingDevice> {
}
