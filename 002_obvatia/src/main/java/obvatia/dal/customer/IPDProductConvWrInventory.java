/*
 * Declares access to the wearer inventory lines of a product conversion on top of the inherited
 * child-object operations: loads including wearer details, checks on phase-in products, id lists
 * and single-record lookups.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ProductConvWrInventory;
import obvatia.bl.customer.ProductConversion;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of ProductConvWrInventory objects, implemented by PDProductConvWrInventory.
 */
public interface IPDProductConvWrInventory extends IPDPOChild<ProductConvWrInventory> {

	/**
	 * Overloaded: this form takes a ProductConversion object, the next its id plus customer
	 * selection, customer, product and start date.
	 */
	public ArrayList loadAllIncludingWearerDetails(ProductConversion productConversion) throws ServerArchipelException;

	public ArrayList loadAllIncludingWearerDetails(long productConversionId, int customerSelection, long customerId, long productId, Date startDate)
			throws ServerArchipelException;

	public boolean existsWearerInventoryChanesForPhaseInProducts(long productConversionId) throws ServerArchipelException;

	public boolean hasOutstandingWorkOrdersForPhaseInProduct(ProductConversion productConversion)
			throws ServerArchipelException;

	public ArrayList<Long> getAllPhaseInWearerInventoriesForProductConversion(long productConversionId)
			throws ServerArchipelException;

	/**
	 * Looks up one record by the pair of conversion id and wearer inventory id.
	 */
	public ProductConvWrInventory getUnique(long productConversionId, long wearerInventoryId)
			throws ServerArchipelException;

	public void removeProductConvWrInventory(long pcID) throws ServerArchipelException;
}
