/*
 * Declares data access for CityCounty child rows, plus listing cities and counties by state.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CityCounty;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of CityCounty objects, implemented by PDCityCounty.
 */
public interface IPDCityCounty extends IPDPOChild<CityCounty> {

	/**
	 * Both lists are raw and keyed by a state ID.
	 */
	public ArrayList loadAllCities(long statesID) throws ServerArchipelException;

	public ArrayList loadAllCounties(long statesID) throws ServerArchipelException;
}
