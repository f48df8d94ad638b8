package obvatia.dal.garment;

import obvatia.bl.garment.LockerSortGroup;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of LockerSortGroup objects, implemented by PDLockerSortGroup.
 */
public interface IPDLockerSortGroup extends IPersistenceDelegate<LockerSortGroup> {
}
