package obvatia.dal.garment;

import obvatia.bl.garment.FinishingCode;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of FinishingCode objects.
 */
public interface IPDFinishingCode extends IPersistenceDelegate<FinishingCode> {
}
