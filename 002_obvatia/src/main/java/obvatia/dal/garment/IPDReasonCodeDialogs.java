/*
 * Declares data access for ReasonCodeDialogs records. It adds to the inherited delegate operations
 * one query that returns a typed list of dialogs for a given reason code ID.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.ReasonCodeDialogs;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ReasonCodeDialogs objects, implemented by PDReasonCodeDialogs.
 */
public interface IPDReasonCodeDialogs extends IPersistenceDelegate<ReasonCodeDialogs> {

	public ArrayList<ReasonCodeDialogs> getDialogsForNewReasonCode(long reasonCodeID) throws ServerArchipelException;
}
