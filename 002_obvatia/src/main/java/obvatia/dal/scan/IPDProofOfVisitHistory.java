/*
 * Adds one update, in two overloads, to the generic ProofOfVisitHistory delegate. One takes a
 * single stop ID as a long, the other a raw ArrayList of stops whose element type the signature
 * leaves open.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.ProofOfVisitHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ProofOfVisitHistory objects, implemented by PDProofOfVisitHistory.
 */
public interface IPDProofOfVisitHistory extends IPersistenceDelegate<ProofOfVisitHistory> {

	public void updateProofOfVisitForCancelStop(long stopID) throws ServerArchipelException;

	public void updateProofOfVisitForCancelStop(ArrayList stopList) throws ServerArchipelException;
}
