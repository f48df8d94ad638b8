package obvatia.dal.customer;

import obvatia.bl.customer.CountryPostalInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CountryPostalInfo objects, implemented by PDCountryPostalInfo.
 */
public interface IPDCountryPostalInfo extends IPersistenceDelegate<CountryPostalInfo> {
}
