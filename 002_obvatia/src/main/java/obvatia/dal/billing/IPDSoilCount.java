/*
 * Declares persistence for SoilCount objects, with a get-or-create for bag tag scans and size
 * ratio methods that take a SoilCount and hand one back.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SoilCount;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of SoilCount objects, implemented by PDSoilCount.
 */
public interface IPDSoilCount extends IPersistenceDelegate<SoilCount> {

	/**
	 * Takes a bag tag ID and a distribution point ID and returns a SoilCount.
	 */
	public SoilCount getOrCreateSoilCountForBagTagScan(long bagTagID, long distributionPointID)
			throws ServerArchipelException;

	/**
	 * Takes a SoilCount with a customer ID and returns a SoilCount.
	 */
	public SoilCount getSoilLinesSizeRatio(SoilCount soilCount, long customerID) throws ServerArchipelException;

	public SoilCount getSoilLinesOrderedBySizeRatio(SoilCount soilCount) throws ServerArchipelException;

	/**
	 * Returns the size ratio lines of one product as a raw ArrayList.
	 */
	public ArrayList getSizeRatioLines(SoilCount soilCount, long productID) throws ServerArchipelException;
}
