/*
 * Declares storage of the links between CGP sort boxes and unique items, with lookup, removal and
 * creation keyed by sort box ID and unique item ID.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.scan.CGPSortBoxUniqueItem;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of CGPSortBoxUniqueItem objects, implemented by PDCGPSortBoxUniqueItem.
 */
public interface IPDCGPSortBoxUniqueItem extends IPersistenceDelegate<PersistentObject> {

	public ArrayList getCGPSortBoxUniqueItemForSortBox(long cgpSortBoxID) throws ServerArchipelException;

	public void removeCGPSortBoxUniqueItem(long cgpSortBoxID, long uniqueItemID) throws ServerArchipelException;

	/**
	 * Returns an int for a sort box and unique item pair, not the link record itself.
	 */
	public int getCGPSortBoxUniqueItemForUIAndSortBox(long sortBoxID, long uniqueItemID) throws ServerArchipelException;

	void create(CGPSortBoxUniqueItem cgpSortBoxUniqueItem) throws ServerArchipelException;
	/**
	 * Table and column names are passed as Strings and the match values as boxed Long, so a value
	 * may be null, which a primitive long could not be.
	 */
	void removeRecords(String tableName, String columnWhere, Long valueWhere, String columnWhere2, Long valueWhere2) throws ServerArchipelException;
}
