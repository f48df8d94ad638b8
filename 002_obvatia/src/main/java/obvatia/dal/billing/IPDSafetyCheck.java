package obvatia.dal.billing;

import obvatia.bl.billing.SafetyCheck;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of SafetyCheck objects (the safety checks that a truck gets, each with its frequency).
 */
public interface IPDSafetyCheck extends IPersistenceDelegate<SafetyCheck> {
}
