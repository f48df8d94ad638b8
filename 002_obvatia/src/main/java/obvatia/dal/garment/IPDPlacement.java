package obvatia.dal.garment;

import obvatia.bl.garment.Placement;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of Placement objects.
 */
public interface IPDPlacement extends IPersistenceDelegate<Placement> {
}
