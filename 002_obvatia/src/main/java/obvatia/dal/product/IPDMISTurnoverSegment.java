package obvatia.dal.product;

import obvatia.bl.product.MISTurnoverSegment;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of MISTurnoverSegment objects, implemented by PDMISTurnoverSegment.
 */
public interface IPDMISTurnoverSegment extends IPersistenceDelegate<MISTurnoverSegment> {
}
