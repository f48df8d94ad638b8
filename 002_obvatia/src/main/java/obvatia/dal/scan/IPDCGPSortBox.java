/*
 * Declares CGPSortBox storage operations that address boxes by box number, ID, customer and sort
 * string, including volume updates, removal and packing-screen lists; every method can throw
 * ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.CGPSortBox;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of CGPSortBox objects, implemented by PDCGPSortBox.
 */
public interface IPDCGPSortBox extends IPersistenceDelegate<CGPSortBox> {

	/**
	 * Volume is a float here and in updateVolume, so values carry only float precision.
	 */
	public int getMinBoxNumberWhereThisFits(long customerID, String sortString, float volume)
			throws ServerArchipelException;

	public int getMaxBoxNumber() throws ServerArchipelException;

	public int getBoxNumberWithFewestExtraBags(long customerID, String sortString) throws ServerArchipelException;

	/**
	 * Targets a box by its int box number, whereas removeIfEmpty and existsCGPSortBox take a long
	 * ID.
	 */
	public void updateVolume(float volumeToAdd, int boxNumber) throws ServerArchipelException;

	public void removeIfEmpty(long id) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList whose elements callers must cast.
	 */
	public ArrayList getSortBoxesForPackingScreen() throws ServerArchipelException;

	public boolean isCustomerLastBoxToPack(long customerID, long cgpSortBoxID) throws ServerArchipelException;

	public CGPSortBox getSortBoxForUniqueItem(long uniqueItemID) throws ServerArchipelException;

	public boolean existsCGPSortBox(long sortBoxID) throws ServerArchipelException;
}
