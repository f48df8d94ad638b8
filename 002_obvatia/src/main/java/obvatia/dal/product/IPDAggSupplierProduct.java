/*
 * Declares data access for AggSupplierProduct objects: existence checks per supplier model,
 * supplier product or supplier, lookups of DTOSupplierPerProductSizes lists, an int per supplier,
 * laundry product and size, and a collection for purchase order lines.
 */
package obvatia.dal.product;

import obvatia.bl.product.AggSupplierProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.product.DTOSupplierPerProductSizes;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of AggSupplierProduct objects, implemented by PDAggSupplierProduct.
 */
public interface IPDAggSupplierProduct extends IPersistenceDelegate<AggSupplierProduct> {

	public boolean existSupplierProductsForSupplierModel(long supplierModel_id) throws ServerArchipelException;

	/**
	 * The two overloads share the product, size, reference date and checkDate inputs; this one
	 * narrows by a supplier ID, and the next takes a boolean instead.
	 */
	public ArrayList<DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(long productID, long sizeDefinitionID, Date referenceDate, boolean checkDate, long supplierID)
			throws ServerArchipelException;

	public ArrayList<DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(long productID, long sizeDefinitionID, Date referenceDate, boolean checkDate, boolean forExternalSuppliers)
			throws ServerArchipelException;

	/**
	 * Returns an int rather than a boolean.
	 */
	public int getAggSuppProdCodeUniquelyPerSuppAndLaundryProd(long supplierID, long laundryProductID, long laundrySizeID)
			throws ServerArchipelException;

	/**
	 * Takes selection criteria, like the inherited collection query.
	 */
	public ArrayList<AggSupplierProduct> getAggSupplierProductCollectionForPurchaseOrderLine(SelectionCriteria sc)
			throws ServerArchipelException;

	public boolean hasOrderingTermsLinkedToSupplierProductSizes(long supplierProductID) throws ServerArchipelException;

	public boolean hasPriceTermsLinkedToSupplierProductSizes(long supplierProductID) throws ServerArchipelException;

	public boolean existsActiveSuppProdWithModificationsForSupplier(long supplier_id) throws ServerArchipelException;
}
