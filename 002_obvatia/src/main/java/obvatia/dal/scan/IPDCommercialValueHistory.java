package obvatia.dal.scan;

import obvatia.bl.scan.CommercialValueHistory;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of CommercialValueHistory objects.
 */
public interface IPDCommercialValueHistory extends IPersistenceDelegate<CommercialValueHistory> {
}
