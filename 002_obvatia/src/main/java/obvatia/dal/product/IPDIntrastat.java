package obvatia.dal.product;

import obvatia.bl.product.Intrastat;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of Intrastat objects, implemented by PDIntrastat.
 */
public interface IPDIntrastat extends IPersistenceDelegate<Intrastat> {
}
