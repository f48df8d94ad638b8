package obvatia.dal.billing;

import obvatia.bl.billing.SafetyCheckHistory;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of SafetyCheckHistory objects (the safety checks done on a truck), written by the route assistant.
 */
public interface IPDSafetyCheckHistory extends IPersistenceDelegate<SafetyCheckHistory> {
}
