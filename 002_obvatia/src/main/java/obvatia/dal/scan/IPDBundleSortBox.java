/*
 * Declares BundleSortBox storage operations, mainly loading a box with its contents by unique item
 * or by box number together with product, size and customer; every method can throw
 * ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItem;

import obvatia.bl.scan.BundleSortBox;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of BundleSortBox objects, implemented by PDBundleSortBox.
 */
public interface IPDBundleSortBox extends IPersistenceDelegate<BundleSortBox> {

	public BundleSortBox getBundleSortBoxWithContents(long uniqueItemID, long productID, long sizeID, long customerID)
			throws ServerArchipelException;

	public boolean existsBundleSortBoxContent(long uniqueItemID) throws ServerArchipelException;

	public void updateUIWhenRemoveBundleSortBox(long id) throws ServerArchipelException;

	/**
	 * Overloads the lookup above with an int box number in place of the long unique item ID and an
	 * extra loadContents flag; the arities differ, five arguments against four, so no call is
	 * ambiguous.
	 */
	public BundleSortBox getBundleSortBoxWithContents(int boxNumber, long productID, long sizeID, long customerID, boolean loadContents)
			throws ServerArchipelException;

	/**
	 * Returns nothing, so any result reaches the caller only through the passed UniqueItem or
	 * stored data.
	 */
	void getBundleSortBoxForScan(UniqueItem uniqueItem, long bundleSortBoxID) throws ServerArchipelException;
}
