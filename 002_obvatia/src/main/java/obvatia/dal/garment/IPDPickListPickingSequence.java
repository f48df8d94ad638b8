/*
 * Extends the persistence delegate for PickListPickingSequence with one boolean check over the
 * picking sequences of a pick list line ID.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PickListPickingSequence;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of PickListPickingSequence objects.
 */
public interface IPDPickListPickingSequence extends IPersistenceDelegate<PickListPickingSequence> {

	boolean existLinesNotConfirmedForPickLine(long picklistLineID) throws ServerArchipelException;
}
