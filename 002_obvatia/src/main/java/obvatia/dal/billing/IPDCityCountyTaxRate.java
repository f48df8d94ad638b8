package obvatia.dal.billing;

import obvatia.bl.billing.CityCountyTaxRate;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of CityCountyTaxRate objects, implemented by PDCityCountyTaxRate.
 */
public interface IPDCityCountyTaxRate extends IPersistenceDelegate<CityCountyTaxRate> {
}
