/*
 * Extends the generic delegate for packing note proof-of-delivery records with two operations. One
 * retrieval takes a plant id and a primitive array of packing note ids and returns a typed DTO
 * list. One update sets an int email status for a single DTO id.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNotePod;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.delivery.DTOPackingNotePOD;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of PackingNotePod objects, implemented by PDPackingNotePod.
 */
public interface IPDPackingNotePod extends IPersistenceDelegate<PackingNotePod> {

	public ArrayList<DTOPackingNotePOD> retrieveCollectionProofOfDeliveryProcess(long plantId, long[] packingNoteIds)
			throws ServerArchipelException;

	public void updateEmailStatus(long dtoID, int emailStatus) throws ServerArchipelException;
}
