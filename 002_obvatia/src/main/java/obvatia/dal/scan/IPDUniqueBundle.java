/*
 * Adds bundle lookups to the generic UniqueBundle delegate. A criteria query returns a raw
 * ArrayList, and two lookups take a business unit ID and an ID code string, the printing one also
 * taking two language IDs. One update takes an old and a new packing note number.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueBundle;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of UniqueBundle objects, implemented by PDUniqueBundle.
 */
public interface IPDUniqueBundle extends IPersistenceDelegate<UniqueBundle> {

	public ArrayList getCollectionPerf(SelectionCriteria sc) throws ServerArchipelException;

	public UniqueBundle getUniqueBundleIDCode(long businessUnitID, String IDCode) throws ServerArchipelException;

	public UniqueBundle getUniqueBundleForPrinting(long businessUnitID, String IDCode, long languageID, long italianLanguageID)
			throws ServerArchipelException;

	/**
	 * Both numbers are longs, old first, and swapping them compiles.
	 */
	public void updateDeliveryNoteNumberOnUniqueBundles(long oldPackingnoteNr, long newPackingnoteNr)
			throws ServerArchipelException;
}
