package obvatia.dal.product;

import obvatia.bl.product.SizeGroupingCode;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of SizeGroupingCode objects, implemented by PDSizeGroupingCode.
 */
public interface IPDSizeGroupingCode extends IPersistenceDelegate<SizeGroupingCode> {
}
