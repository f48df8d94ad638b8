/*
 * Adds one query to the generic TreatmentScan delegate, which takes a SelectionCriteria and an int
 * maxNoOfRecords and returns a raw ArrayList.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.TreatmentScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of TreatmentScan objects, implemented by PDTreatmentScan.
 */
public interface IPDTreatmentScan extends IPersistenceDelegate<TreatmentScan> {

	public ArrayList getCollectionForMaintainTreatmentScan(SelectionCriteria sc, int maxNoOfRecords)
			throws ServerArchipelException;
}
