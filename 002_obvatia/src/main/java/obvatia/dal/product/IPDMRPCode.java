package obvatia.dal.product;

import obvatia.bl.product.MRPCode;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of MRPCode objects, implemented by PDMRPCode.
 */
public interface IPDMRPCode extends IPersistenceDelegate<MRPCode> {
}
