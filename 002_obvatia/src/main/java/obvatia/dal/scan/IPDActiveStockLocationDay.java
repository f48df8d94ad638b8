package obvatia.dal.scan;

import obvatia.bl.scan.ActiveStockLocationDay;
import obvatia.dal.IPDPOChild;

/**
 * Data access of ActiveStockLocationDay objects, implemented by PDActiveStockLocationDay.
 */
public interface IPDActiveStockLocationDay extends IPDPOChild<ActiveStockLocationDay> {
}
