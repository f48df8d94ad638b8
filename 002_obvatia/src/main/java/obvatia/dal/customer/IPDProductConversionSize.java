/*
 * Adds three ProductConversionSize operations to IPDPOChild: a lookup by target id and size
 * definition id, a long-valued lookup, and a bulk load into a map that the caller supplies.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ProductConversionSize;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;

/**
 * Data access of ProductConversionSize objects, implemented by PDProductConversionSize.
 */
public interface IPDProductConversionSize extends IPDPOChild<ProductConversionSize> {

	public ProductConversionSize getProductConversionSize(long pc_toID, long sizeDefinitionID)
			throws ServerArchipelException;

	public long getSizeToConvertTo(long productConversionID, long size_id, long wearerInventoryId)
			throws ServerArchipelException;

	/**
	 * The map is raw and the method returns nothing, so whatever it loads can reach the caller
	 * only through the passed map or through stored data.
	 */
	public void loadInfoForAllProdConversionSizes(HashMap allProdConversions) throws ServerArchipelException;
}
