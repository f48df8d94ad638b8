/*
 * Declares data access for Stay records. It returns an initial collection as nested Hashtables
 * keyed by two Integers down to a Long, a stay for print labels and a stay ID for a type and
 * number.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Stay;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.Hashtable;

/**
 * Data access of Stay objects.
 */
public interface IPDStay extends IPersistenceDelegate<Stay> {

	Hashtable<Integer, Hashtable<Integer, Long>> getInnitialCollection() throws ServerArchipelException;

	long getStayForPrintLabels() throws ServerArchipelException;

	long getStayID(int stayType, int stayNr) throws ServerArchipelException;
}
