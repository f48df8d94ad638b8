/*
 * Extends IPDPOChild, bound to ProductConversionLine, with one lookup that maps a source line id
 * and a target conversion id to a ProductConversionLine.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ProductConversionLine;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ProductConversionLine objects, implemented by PDProductConversionLine.
 */
public interface IPDProductConversionLine extends IPDPOChild<ProductConversionLine> {

	public ProductConversionLine getProductLineToConvertTo(long sourcePLPCID, long pc_toID) throws ServerArchipelException;
}
