/*
 * Declares supplier product lookups on top of the generic persistence operations. Many are keyed
 * by a supplier, product and size ID triple; others take a supplier product ID, a product ID or
 * selection criteria.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SupplierProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of SupplierProduct objects, implemented by PDSupplierProduct.
 */
public interface IPDSupplierProduct extends IPersistenceDelegate<SupplierProduct> {

	/**
	 * Returns a raw ArrayList, so callers cast its elements.
	 */
	public ArrayList getSuppliersFromProductSupplier(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Declared to return the PersistentObject supertype, so callers cast to the concrete type they
	 * expect.
	 */
	public PersistentObject getSupplierProductAndPriceForDate(long supplierID, long productID, long sizeID, Date date)
			throws ServerArchipelException;

	public ArrayList getCollectionForSupplierType(SelectionCriteria sc) throws ServerArchipelException;

	public SupplierProduct getSupplierProductForSuppProdSize(long supplierID, long productID, long sizeID)
			throws ServerArchipelException;

	/**
	 * Overloaded with the triple form below; this one takes the supplier product's own ID.
	 */
	public SupplierProduct getSupplierProductForPurchasing(long supplierProductID) throws ServerArchipelException;

	public SupplierProduct getSupplierProductForPurchasing(long supplierID, long productID, long sizeDefID)
			throws ServerArchipelException;

	/**
	 * Returns a boolean array rather than one flag; the meaning of each element is fixed by the
	 * implementation.
	 */
	public boolean[] isBestPriceAndTerm(long supplierID, long productID, long sizeDefID, long stockRoomID, double crtPrice, long crtDeliveryDays)
			throws ServerArchipelException;

	public int getTransportCostPercentage(long supplierID, long productID, long sizeID) throws ServerArchipelException;

	public SupplierProduct getSupplierProductForWeb(long productID) throws ServerArchipelException;

	public ArrayList getCollectionForALTIntSupplier(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes an int priority together with the sdiID.
	 */
	public SupplierProduct getSuppProdForPurchasingByPrio(long sdiID, int prio) throws ServerArchipelException;

	/**
	 * Unlike the other lookups, takes the product and size as objects and the supplier as an int
	 * number.
	 */
	public boolean isProductDefinedForSize(int supplierNumber, Product product, SizeDefinition size)
			throws ServerArchipelException;
}
