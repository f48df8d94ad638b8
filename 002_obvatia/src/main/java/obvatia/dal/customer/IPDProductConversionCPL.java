/*
 * Declares the lookups that a data-access class for ProductConversionCPL must offer, extending
 * IPDPOChild with its type parameter bound to that class. Most of its methods take a product
 * conversion id. One takes product, size, finishing method and distribution point ids plus a
 * java.sql.Date, and every method declares ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionCPL;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of ProductConversionCPL objects, implemented by PDProductConversionCPL.
 */
public interface IPDProductConversionCPL extends IPDPOChild<ProductConversionCPL> {

	public boolean existsRQAForPhaseInProducts(long productConversionId) throws ServerArchipelException;

	public boolean existsSDLAmountForPhaseInProducts(long productConversionId) throws ServerArchipelException;

	public ArrayList<Long> getAllPhaseInPLDPsForProductConversion(long productConversionId) throws ServerArchipelException;

	/**
	 * Returns a primitive long rather than an object, so there is no null result for a caller to
	 * test; the implementation decides how a missing match is encoded.
	 */
	public long getPhaseOutConversionProduct(long productID, long sizeDefinitionID, long finishingMethodID, long distributionPointID, Date deliveryDate)
			throws ServerArchipelException;

	public ArrayList<ProductConversionCPL> loadAllForPCCPLGrid(ProductConversion productConversion)
			throws ServerArchipelException;

	public ProductConversionCPL getUnique(long productConversionID, long productListPerDistributionPointID)
			throws ServerArchipelException;
}
