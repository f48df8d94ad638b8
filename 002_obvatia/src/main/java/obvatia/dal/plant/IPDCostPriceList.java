package obvatia.dal.plant;

import obvatia.bl.plant.CostPriceList;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of CostPriceList objects, implemented by PDCostPriceList.
 */
public interface IPDCostPriceList extends IPersistenceDelegate<CostPriceList> {
}
