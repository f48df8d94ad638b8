package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of CGPSortBoxUniqueItem objects, implemented by PDCGPSortBoxUniqueItem.
 */
public interface IPDCGPSortBoxUniqueItem {

	public ArrayList getCGPSortBoxUniqueItemForSortBox(long cgpSortBoxID) throws ServerArchipelException;

	public void removeCGPSortBoxUniqueItem(long cgpSortBoxID, long uniqueItemID) throws ServerArchipelException;

	public int getCGPSortBoxUniqueItemForUIAndSortBox(long sortBoxID, long uniqueItemID) throws ServerArchipelException;
}
