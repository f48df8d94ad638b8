package obvatia.dal.garment;

import obvatia.bl.garment.OOSRestriction;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of OOSRestriction objects.
 */
public interface IPDOOSRestriction extends IPersistenceDelegate<OOSRestriction> {
}
