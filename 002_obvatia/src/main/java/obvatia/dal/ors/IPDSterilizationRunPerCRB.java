package obvatia.dal.ors;

import obvatia.bl.ors.SterilizationRunPerCRB;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of SterilizationRunPerCRB objects, implemented by PDSterilizationRunPerCRB.
 */
public interface IPDSterilizationRunPerCRB extends IPersistenceDelegate<SterilizationRunPerCRB> {
}
