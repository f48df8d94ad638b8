package obvatia.dal.scan;

import obvatia.bl.scan.ActiveStockLocationDelScheme;
import obvatia.dal.IPDPOChild;

/**
 * Data access of ActiveStockLocationDelScheme objects, implemented by PDActiveStockLocationDelScheme.
 */
public interface IPDActiveStockLocationDelScheme extends IPDPOChild<ActiveStockLocationDelScheme> {
}
