package obvatia.dal.customer;

import obvatia.bl.customer.ProductConversionFM;
import obvatia.dal.IPDPOChild;

/**
 * Data access of ProductConversionFM objects, the children of a product conversion, implemented by
 * PDProductConversionFM.
 */
public interface IPDProductConversionFM extends IPDPOChild<ProductConversionFM> {
}
