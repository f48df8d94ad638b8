/*
 * Declares the UniqueItemLink persistence delegate: the generic IPersistenceDelegate operations
 * plus one update that takes a raw list of link IDs and returns a raw list.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of UniqueItemLink objects, implemented by PDUniqueItemLink.
 */
public interface IPDUniqueItemLink extends IPersistenceDelegate<UniqueItemLink> {

	public ArrayList updateForLCTTransaction(ArrayList uniqueLinkIDs) throws ServerArchipelException;
}
