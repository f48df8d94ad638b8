/*
 * Child delegate for district plants, with removal, a route check and lookups by business unit or
 * by district.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.DistrictPlant;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of DistrictPlant objects, implemented by PDDistrictPlant.
 */
public interface IPDDistrictPlant extends IPDPOChild<DistrictPlant> {

	/**
	 * Keyed by the ID and the plant ID together, as checkExistRoute is.
	 */
	public void removeDistrictPlant(long id, long plantID) throws ServerArchipelException;

	public boolean checkExistRoute(long id, long plantID) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, unlike the typed list returned further below.
	 */
	public ArrayList getDistrictPlantsForBU(long buID) throws ServerArchipelException;

	public void removeAllDistrictPlantsForDistrictIDNotUsedForRoute(long districtID) throws ServerArchipelException;

	public ArrayList<DistrictPlant> getAllDistrictPlantsForDistrictID(long districtID) throws ServerArchipelException;
}
