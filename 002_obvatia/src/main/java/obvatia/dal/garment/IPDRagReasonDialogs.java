/*
 * Declares data access for RagReasonDialogs records. It inherits the generic delegate operations
 * and adds one lookup keyed by a rag reason ID, which returns a raw ArrayList that callers must
 * cast element by element.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.RagReasonDialogs;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of RagReasonDialogs objects, implemented by PDRagReasonDialogs.
 */
public interface IPDRagReasonDialogs extends IPersistenceDelegate<RagReasonDialogs> {

	public ArrayList getDialogsForNewRagReason(long ragReasonID) throws ServerArchipelException;
}
